/*
 * Reads a map trigger: two byte coordinates and a UTF message, which GameMap shows when the cursor
 * is on that cell of a boss map.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

//地圖事件
public final class MapEvent {
    public byte row;       //座標x
	public byte col;        //座標y
	public String message;     //訊息

    public MapEvent(DataInputStream stream) {
    	this.readFields(stream);
    }

    private void readFields(DataInputStream stream) {
        try {
        	this.row = stream.readByte();
	        this.col = stream.readByte();
	        this.message = stream.readUTF();
        } catch (IOException e) {
        	e.printStackTrace();
        }
    }
}
