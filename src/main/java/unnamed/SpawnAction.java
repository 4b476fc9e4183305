/*
 * Brings units of one group onto the battle board. The stream holds a group id and a byte-counted
 * list of four-byte rows. spawn looks the group up in the current entries, loading it from the
 * database and appending it when absent. Then, for each cell whose row has 1 in its last byte and
 * whose unit is not already on the canvas, it restores the unit and plays its appearance before
 * moving on.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpawnAction {

    public byte groupId;

    public byte[][] spawnData;

    public SpawnAction(DataInputStream input) {
        readFrom(input);
    }

    private void readFrom(DataInputStream input) {
        try {
            groupId = input.readByte();
            // Row layout: two bytes passed to placeAt, a direction byte, and a spawn flag.
            spawnData = new byte[input.readByte()][4];
            for (int i = 0; i < spawnData.length; i++) {
                input.readFully(spawnData[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void spawn() {
        CharacterScreen.instance2.board.highlight = false;
        LayerData layer = CharacterScreen.instance2.entries
            .findGroupById(groupId);
        if (layer == null) {
            layer = GameScreen.instance.database
                .loadTeam(groupId);
            CharacterScreen.instance2.entries.groups
                .addElement(layer);
        }
        // Rows are matched to cells by index, so spawnData needs a row for every cell in the
        // group.
        for (int i = 0; i < layer.cells.size(); i++) {
            BattleCanvas unit = (BattleCanvas) layer.cells.elementAt(i);
            if (spawnData[i][3] == 1
                && !CharacterScreen.instance2.canvas
                    .contains(unit)) {
                unit.character.setCurHp(unit.character
                    .getMaxHp());
                unit.character.setCurMp(unit.character
                    .getMaxMp());
                unit.character.clearRecentActions();
                unit.placeAt(spawnData[i][0],
                    spawnData[i][1]);
                unit.setDirection(spawnData[i][2]);
                // This runs after placeAt, so it indexes the tile by the unit's grid position as
                // placeAt left it.
                CharacterScreen.instance2.board.tileFlags[unit.gridY][unit.gridX][5] = 1;
                CharacterScreen.instance2.canvas
                    .addElement(unit);
                unit.appearCountdown = 5;
                CharacterScreen.instance2.moveCursor(
                    unit.gridX, unit.gridY);
                // The loop waits for the unit's appear animation, which counts appearCountdown
                // down to 0. Cell flag 5 is held during this and cleared afterward.
                while (unit.appearCountdown != 0) {
                    CharacterScreen.instance2.syncFrame();
                    GameUtil.pause(30);
                }
                CharacterScreen.instance2.board.tileFlags[unit.gridY][unit.gridX][5] = 0;
            }
        }
    }
}
