/*
 * Holds an animated map effect whose image name and per-frame delays come from the stream. update
 * draws the sprite over its board cell on each call and advances frames by accumulated frame time.
 * It returns true only on the call where the animation wraps back to frame 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.game.Sprite;

public final class MapEffect {

	public short[] frameDelays;
		
	public Sprite sprite;
	
	public byte col;
	public byte row;
	public int elapsed;
	
	public MapEffect(DataInputStream instream ){ 
		load( instream );
	}
	
	public final void setCell(byte col , byte row ){
		this.col = col;
		this.row = row;
	}
	
	private void load(DataInputStream instream){
		try{
			String fileName = instream.readUTF();
			frameDelays = new short[ instream.readByte() ];
			// The strip is cut into as many frames as there are delays, so the delay count must
			// match the image.
			sprite = GameUtil.loadSprite( new StringBuffer().append("/images/mapeffect/").append( fileName ).toString() , frameDelays.length, 1 );
			for ( int i = 0 ; i < frameDelays.length; i ++)
				frameDelays[i] = instream.readShort();			
		}catch( IOException e) {  e.printStackTrace(); }		
	}
	
	public final boolean update(){
		int x = GameMap.isoX(  col  , row  ) + CharacterScreen.cameraX;
		int y = CharacterScreen.instance2.board.toScreenY(  col  , row, CharacterScreen.instance2.board.getTopLayer( col  , row )  ) + CharacterScreen.cameraY;
		// Centres the sprite on the tile horizontally and puts its bottom SPRITE_HEIGHT below the
		// tile's top y.
		x -= ( sprite.getWidth() - GameMap.tileWidth ) / 2;
		y -= ( sprite.getHeight() - GameMap.SPRITE_HEIGHT  );
		sprite.setPosition( x, y );
		sprite.paint(CharacterScreen.instance2.graphics);
		elapsed += CharacterScreen.instance2.frameTime;
		// A frame advances only once elapsed exceeds its delay. With a delay of 100 and 40 ms
		// frames, it moves on at the third call (120).
		if ( elapsed > frameDelays[ sprite.getFrame() ] ){
			elapsed = 0;
			sprite.nextFrame();
			if ( sprite.getFrame() == 0 )//animation finished one cycle
				return true;
		}		
		return false;
	}
}
