/*
 * Reads a level record: an index, a skipped string, the name, and then two byte-counted id lists.
 * Item ids are resolved through the game database's getThing and equipment ids through
 * loadEquipment. isAvailable gates the level on the global flag table.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class Level {
    public short index = -1;
    public String name = "";

    public Vector items = new Vector();
    public Vector extras = new Vector();

    public Level(DataInputStream data) {
        readFrom(data);
    }

    private void readFrom(DataInputStream data) {
        try {
            this.index = data.readShort();
            // This string is read only to advance the stream past it.
            data.readUTF();
            this.name = data.readUTF();
            byte itemCount = data.readByte();
            for (int index = 0; index < itemCount; index++) {
                // GameScreen.instance and its database must already exist before any Level is
                // read.
                this.items.addElement(GameScreen.instance.database.getThing(data.readByte()));
            }
            byte extraCount = data.readByte();
            for (int index = 0; index < extraCount; index++) {
                this.extras.addElement(GameScreen.instance.database.loadEquipment(data.readByte()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true for a negative index, which includes the default -1. Otherwise it returns true
     * only when flagTable[index] equals 1, so index 3 with flagTable[3] == 2 is unavailable.
     */
    public final boolean isAvailable() {
        if (this.index >= 0) {
            if (GameScreen.instance.flagTable[this.index] == 1) {
                return true;
            }
            return false;
        }
        return true;
    }


}
