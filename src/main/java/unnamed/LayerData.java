/*
 * Holds one layer's cells, read from a stream as a count byte followed by that many building
 * records. Each record is built through BuildingTemplate and wrapped in a BattleCanvas tagged with
 * this layer index and the cell's position within the layer.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class LayerData {
    public int layerIndex;
    public Vector cells = new Vector();

    public LayerData(int layerIndex, DataInputStream data) {
        this.layerIndex = layerIndex;
        readFrom(data);
    }

    private void readFrom(DataInputStream data) {
        try {
            // The count is a signed byte, so a value above 127 reads as negative and no cells are
            // added. BuildingTemplate reads from the same stream, so it consumes its own record
            // before the next iteration.
            byte count = data.readByte();
            for (int index = 0; index < count; index++) {
                this.cells.addElement(new BattleCanvas(CharacterScreen.instance2, (byte) this.layerIndex, (byte) index, new BuildingTemplate(this, data).build()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
