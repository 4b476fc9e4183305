/*
 * Reads three bytes from a stream into a slot index, an amount and a flag; a read error is printed
 * and leaves later fields at zero.
 */
package unnamed;

import java.io.DataInputStream;

public final class ItemSlot {
	public byte index;  //身上的第幾欄
	public byte amount;  //數量
	public byte flag;

    public ItemSlot(AwardResult party, DataInputStream stream) {
    	this.readFields(stream);
    }

    private void readFields(DataInputStream stream) {
        try {
	        this.index = stream.readByte();
	        this.amount = stream.readByte();
	        this.flag = stream.readByte();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
