/*
 * Reads an item change (item id, signed count, notice flag) and applies it to the party. A count
 * of zero or more adds that many, a negative count removes its absolute value, and when the flag
 * is set a notice with the equipment's label and the count is shown.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

//項目改變
public final class ItemChange {
    public byte itemId;     //道具編號
    public byte count;     //數量 (正:獲得,負:失去)
    public boolean showMessage; //是否顯示通知

    public ItemChange(DataInputStream stream) {
    	this.readFields(stream);
    }

    private void readFields(DataInputStream stream) {
        try {
	        this.itemId = stream.readByte();
	        this.count = stream.readByte();
	        this.showMessage = stream.readBoolean();
        } catch (IOException e) {
        	e.printStackTrace();
        }
    }
    
    //執行道具數量變更並顯示通知
    public final void apply() {
    	StringBuffer buffer;
    	// Zero goes down the gain branch, so a shown notice reads a count of 0.
    	if(this.count >= 0) {
    		CharacterScreen.instance2.party.addEquipment(this.itemId, this.count);
    		// With the notice off, the method returns before the database lookup.
    		if(this.showMessage == false) {
    			return;
    		}
    		
    		ObjectDef equipment = GameScreen.instance.database.loadEquipment(this.itemId);
    		buffer = new StringBuffer("獲得裝備：");
    		buffer.append(equipment.label);
    		buffer.append(" 數量");
            buffer.append(this.count);
    	} else {
    		// The count is negated for the removal; the notice below shows it with its minus sign.
    		CharacterScreen.instance2.party.removeEquipment(this.itemId, (byte) -this.count);
    		if(this.showMessage == false) {
    			return;
    		}
    		
    		ObjectDef equipment = GameScreen.instance.database.loadEquipment(this.itemId);
    		buffer = new StringBuffer("失去裝備：");
    		buffer.append(equipment.label);
    		buffer.append(" 數量");
            buffer.append(this.count);
    	}
    	
    	MenuDraw.showMessage(buffer.toString());
    }
}
