/*
 * Reads a scene record: four key bytes that pick a target unit, then a byte count of entries, each
 * led by a tag byte 0 to 4 that chooses which entry class parses the bytes after it. apply looks
 * up the target through UnitFinder.findUnit with the four keys. If a unit is found, it runs each
 * entry on it in stored order, dispatching on the entry's runtime class to that class's execute,
 * applyTo or apply method.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class SceneData {
    public byte keyA;
    public byte keyB;
    public byte keyC;
    public byte keyD;
    public Vector entries = new Vector();

    public SceneData(DataInputStream data) {
        readFrom(data);
    }

    private void readFrom(DataInputStream data) {
        try {
            this.keyA = data.readByte();
            this.keyB = data.readByte();
            this.keyC = data.readByte();
            this.keyD = data.readByte();
            // The count is signed, so a value above 127 reads as negative and the record gets no
            // entries.
            byte count = data.readByte();
            for (int index = 0; index < count; index++) {
                // A tag outside 0..4 adds no entry and consumes only the tag byte itself.
                switch (data.readByte()) {
                    case 0:
                        this.entries.addElement(new SceneJump(data));
                        break;
                    case 1:
                        this.entries.addElement(new SkillAttack(data));
                        break;
                    case 2:
                        this.entries.addElement(new PlayAction(data));
                        break;
                    case 3:
                        this.entries.addElement(new AttackAction(data));
                        break;
                    case 4:
                        this.entries.addElement(new Command(data));
                        break;
                }
            }
        } catch (IOException e) {
            // Entries parsed before the failure remain in the list.
            e.printStackTrace();
        }
    }

    public final void apply() {
        BattleCanvas target;
        // When no unit matches the four keys, no entry runs.
        if ((target = UnitFinder.findUnit(this.keyA, this.keyB, this.keyC, this.keyD)) == null) {
            return;
        }
        for (int index = 0; index < this.entries.size(); index++) {
            if (this.entries.elementAt(index) instanceof SceneJump) {
                ((SceneJump) this.entries.elementAt(index)).execute(target);
                continue;
            }
            if (this.entries.elementAt(index) instanceof SkillAttack) {
                ((SkillAttack) this.entries.elementAt(index)).applyTo(target);
                continue;
            }
            if (this.entries.elementAt(index) instanceof PlayAction) {
                ((PlayAction) this.entries.elementAt(index)).execute(target);
                continue;
            }
            if (this.entries.elementAt(index) instanceof AttackAction) {
                ((AttackAction) this.entries.elementAt(index)).execute(target);
                continue;
            }
            // An element of any other type is skipped.
            if (!(this.entries.elementAt(index) instanceof Command)) {
                continue;
            }
            ((Command) this.entries.elementAt(index)).apply(target);
        }
    }
}
