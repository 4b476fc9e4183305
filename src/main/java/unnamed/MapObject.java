package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * Screen position derives from the tile coordinates offsetX and maxRange; computeX ignores the map
 * argument because isoX is static.
 */
public abstract class MapObject   {
	
	public byte offsetX = 2;//tile position on iso map
	
	public byte maxRange = 4;  //tile position on iso map
	
	public byte layer;
		
	public Sprite minRange; //link to sprite
		
	public final int computeX( GameMap map ){
		return GameMap.isoX( offsetX , maxRange );
	}
	
	public final int computeY( GameMap map){
		return map.toScreenY( offsetX , maxRange, layer );
	}		
	
}
