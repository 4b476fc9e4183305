/*
 * Reads two flags and a tile coordinate. When applied, it writes flag slot 5 of that board tile,
 * turns off the board highlight and can move the cursor.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Switch {
	
	public boolean col;
	public boolean row;
	public byte notify;
	public byte on;
		
	public Switch( EventList list, DataInputStream instream ){
		load( instream );
	}
	
	private void load(DataInputStream instream){
		try {
				col = instream.readBoolean();
				row = instream.readBoolean();
				notify = instream.readByte();
				on = instream.readByte();															
		} catch( IOException e ) {  e.printStackTrace(); }
	}
	

	// sets flag 5 of the tile, optionally moving the cursor there
	public final void apply(){
		// tileFlags is indexed [on][notify], and row picks 1 or 0. When col is set, the cursor
		// moves to (notify, on).
		if ( row )
			CharacterScreen.instance2.board.tileFlags[on][notify][5] = 1;
		else 
			CharacterScreen.instance2.board.tileFlags[on][notify][5] = 0;
		CharacterScreen.instance2.board.highlight = false;
		if ( col )
			CharacterScreen.instance2.moveCursor( notify , on );	
	}
}
