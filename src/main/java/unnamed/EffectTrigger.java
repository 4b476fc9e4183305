/*
 * Holds a map effect id, a layer and a cell, read as four bytes, and plays that effect on the
 * current board. play clears the board's effect when layer is -1; otherwise it installs the
 * database effect at the cell and blocks until its animation wraps.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class EffectTrigger {
	
	public byte effectId;
	public byte layer;
	public byte offsetX;
	public byte offsetY;
	
	public EffectTrigger( DataInputStream instream ){
		load(instream);
	}
	
	private void load(DataInputStream instream){
		try {
			effectId = instream.readByte();
			layer = instream.readByte();
			offsetX = instream.readByte();
			offsetY = instream.readByte();
		}catch(IOException e ) { e.printStackTrace(); }
	}
	
	// runs the effect until its animation has finished one cycle
	public final void play(){
		if ( layer == -1 )
			CharacterScreen.instance2.board.effectData = null;
		else{
			CharacterScreen.instance2.board.objectLayer = layer;
			CharacterScreen.instance2.board.effectData = GameScreen.instance.database.loadMapEffect(effectId);
			CharacterScreen.instance2.board.effectData.setCell(offsetX, offsetY);
			// syncFrame runs at least once, and the loop ends once the sprite is back at frame 0
			// with its timer reset.
			do{
				CharacterScreen.instance2.syncFrame();			
			}while( CharacterScreen.instance2.board.effectData.sprite.getFrame() != 0 || CharacterScreen.instance2.board.effectData.elapsed != 0 );				
		}
	}
}
