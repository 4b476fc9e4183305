/*
 * Holds a unit kind, an HP percentage threshold and two lists of event actions read from a stream,
 * and runs one list depending on the matching unit's HP. readFrom fills both lists, each prefixed
 * with its action count. dispatch runs branch 0 while the unit's HP is at or below the threshold
 * and branch 1 when it is above.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class DropTable {
    public byte kind;
    public byte hpThreshold;
    /**
     * Index 0 runs while HP is at or below the threshold, index 1 otherwise.
     */
    public Vector[] branches = new Vector[2];

    public DropTable(DataInputStream in) {
        this.readFrom(in);
    }

    private void readFrom(DataInputStream in) {
        try {
            this.kind = in.readByte();
            this.hpThreshold = in.readByte();

            for(int i = 0; i < this.branches.length; ++i) {
                this.branches[i] = new Vector();
                // The count is a signed byte, so a value above 127 reads as negative and that
                // branch gets no actions.
                byte actionCount = in.readByte();

                for(int j = 0; j < actionCount; ++j) {
                    byte actionType = in.readByte();
                    // The type byte just read is handed to GameEvent.readAction with the stream,
                    // so later reads stay aligned only if that call consumes exactly this action's
                    // remaining bytes.
                    GameEvent.readAction(this.branches[i], in, actionType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void dispatch(ActionGroup group) {
        boolean useFirst = true;
        BattleCanvas unit;
        // kind is passed as the id with finder kind 0, so this finds a party member by character
        // id, or the first board unit on a boss map. With no unit, branch 0 is taken only when the
        // threshold is 0.
        if ((unit = UnitFinder.findUnit((byte)0, this.kind, (byte)0, (byte)0)) == null) {
            if (this.hpThreshold != 0) {
                useFirst = false;
            }
        } else if (unit.character.curHp * 100 > unit.character.getMaxHp() * this.hpThreshold) {
            useFirst = false;
        }

        Vector[] branches;
        boolean second;
        if (useFirst) {
            branches = this.branches;
            second = false;
        } else {
            branches = this.branches;
            second = true;
        }

        GameEvent.runActions(branches[second ? 1 : 0], group);
    }
}
