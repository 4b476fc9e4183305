/*
 * Reads one action record from a stream (five bytes and a boolean, two of them read and dropped)
 * and, when executed, looks up targetId through the party's findMember and changes that unit's hit
 * points. Mode 0 adds amount and mode 1 subtracts it; any other mode or action type does nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

//執行動作
public final class ActionCommand {
	public byte targetId;
	public byte actionType;     //類型
	public byte amount;     //數值
	public byte mode;

    public ActionCommand(DataInputStream stream) {
    	this.readFields(stream);
    }

    /**
     * Read order must match the record layout. If a read fails, the error is printed and any field
     * not yet read stays zero.
     */
    private void readFields(DataInputStream stream) {
        try {
        	//目標角色
	        this.targetId = stream.readByte();
	        //要素
	        this.actionType = stream.readByte();
	        //數值A
	        this.amount = stream.readByte();
	        //數值B
	        stream.readByte();
	        //模式
	        this.mode = stream.readByte();
	        //訊息通知
	        stream.readBoolean();
        } catch (IOException e) {
        	e.printStackTrace();
        }
    }
    
    //執行動作
    public final void execute() {
    	BattleCanvas target = CharacterScreen.instance2.party.findMember(this.targetId);
    	switch(this.actionType) {
    		case 0: {
    			if(this.mode == 0) {
    				target.character.addHp(this.amount);
    				return;
    			}
    			if(this.mode == 1) {
    				target.character.addHp(-this.amount);
    			}
    			
    			break;
    		}
    		default:
    			break;
    	}
    }
}
