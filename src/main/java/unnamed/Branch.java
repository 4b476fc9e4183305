/*
 * Reads a conditional branch: a condition type and argument, a unit mask, an HP percentage
 * threshold and two action lists. execute tests the condition against
 * CharacterScreen.instance2.entries and hands list 0 to GameEvent.runActions when it holds and
 * list 1 when it does not, passing the caller's ActionGroup along.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class Branch {

    public byte conditionType;

    public byte conditionArg;

    public byte[] unitMask;

    public byte threshold;

    public Vector[] actionLists;

    public Branch(DataInputStream input) {
        actionLists = new Vector[2];
        readBranches(input);
    }

    private void readBranches(DataInputStream input) {
        try {
            conditionType = input.readByte();
            conditionArg = input.readByte();
            unitMask = new byte[input.readByte()];
            input.readFully(unitMask);
            threshold = input.readByte();
            // Both lists share one layout: a count byte, then, for each action, a type byte that
            // GameEvent.readAction uses to parse the rest and append it.
            for (int i = 0; i < actionLists.length; i++) {
                actionLists[i] = new Vector();
                byte actionCount = input.readByte();
                for (int j = 0; j < actionCount; j++) {
                    byte actionType = input.readByte();
                    GameEvent.readAction(actionLists[i], input,
                        actionType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void execute(ActionGroup parentAction) {
        Vector actions;
        int pass;
        switch (conditionType) {
            case 0 :
                if (CharacterScreen.instance2.entries
                    .noneDeployed()) {
                    actions = actionLists[0];
                } else {
                    actions = actionLists[1];
                }
                break;
            case 1 :
                if (CharacterScreen.instance2.entries
                    .isSideClear(conditionArg)) {
                    actions = actionLists[0];
                } else {
                    actions = actionLists[1];
                }
                break;
            case 2 :
                // passes when every masked unit is at or below the HP percentage threshold
                pass = 1;
                LayerData layerData = CharacterScreen.instance2.entries
                    .findGroupById(conditionArg);
                // unitMask is indexed by cell position, so it needs an entry for each cell in the
                // group; if no entry is 1, the condition passes.
                for (int j = 0; j < layerData.cells.size(); j++) {
                    if (unitMask[j] == 1) {
                        BattleCanvas unit = (BattleCanvas) layerData.cells
                            .elementAt(j);
                        // Compares curHp/maxHp with threshold/100 in integer math: with threshold
                        // 40 and maxHp 100, curHp 40 gives 4000 > 4000, false, so it still passes,
                        // while curHp 41 fails.
                        if (unit.character.curHp * 100 > unit.character
                            .getMaxHp()
                            * threshold) {
                            pass = 0;
                        }
                    }
                }
                if (pass != 0) {
                    actions = actionLists[0];
                } else {
                    actions = actionLists[1];
                }
                break;
            // Unknown condition types run neither list.
            default :
                return;
        }
        GameEvent.runActions(actions, parentAction);
    }
}
