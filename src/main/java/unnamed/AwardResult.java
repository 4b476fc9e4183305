/*
 * Reads a point total and a list of reward slots from a stream, then plays a reward screen. The
 * points count up one digit at a time and are added to the party's money. Each reward is then
 * named on screen and added to the party, and the code waits for a key. A slot's index picks its
 * kind (0 for a database thing, 1 for equipment), amount is the database id, and flag is the count
 * passed to the party.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.game.Sprite;

public final class AwardResult {
	
	public short points;	
	public ItemSlot[] rewards;
	
	public AwardResult(DataInputStream instream){
		load(instream);
	}	
	
	private void load(DataInputStream instream){
		try{
			points = instream.readShort();
			// A count byte comes before the slots, and each ItemSlot reads its own fields from the
			// same stream, so the stored order must match.
			rewards = new ItemSlot[ instream.readByte() ];
			for ( int i  = 0 ; i < rewards.length; i ++ )
				rewards[i] = new ItemSlot(this , instream);
		}catch( Exception e) { e.printStackTrace(); }			
	}
		
	public final void show() {
		Sprite number = GameUtil.loadSprite("/images/title/white_number_m.png", 10, 1);
		Sprite award = GameUtil.loadSprite("/images/title/award.png",4,1);
		int order;
		// Digits run right to left; each counts from 0 up to its value, with settled digits to its
		// right drawn at their final value. For 250, the last digit shows one frame (0), the
		// middle six (0..5) and the first three (0..2), each 30 ms apart.
		char[] capes = String.valueOf( points ).toCharArray();
		byte[] states = new byte[ capes.length ];
		for ( order = states.length - 1; order >= 0 ; order -- ){
			while ( states[order]  <= capes[order] - '0' ){
				drawBanner(award , 15);	
				for ( int k = states.length - 1; k > order  ; k -- )					
					MenuDraw.drawDigits(number, capes[k] - '0' , award.getX() +  ( k * number.getWidth() )   , 40 + award.getHeight() );
				MenuDraw.drawDigits(number, states[order] , award.getX() +  ( order * number.getWidth() )  , 40 + award.getHeight() );
				
				GameScreen.instance.flushGraphics();				
				GameUtil.pause(30);
				states[order]++;
			}
		}
		
		// order is reused here as the line height for the reward rows.
		order = GameUtil.fontHeight();
		
		drawBanner(award , 15);
		// The final frame draws the whole total in one call, placed from the last digit's column.
		MenuDraw.drawDigits(number, points , award.getX() +  ( (states.length - 1 )* number.getWidth() )  , 40 + award.getHeight() );
		// Points are added as money, so the party's money cap applies.
		CharacterScreen.instance2.party.addMoney(points);
		
		GameScreen.instance.graphics.setColor(255 , 255, 255 );		
		// Row i sits i font lines below the banner, and each reward gets its own flush and 500 ms
		// pause.
		for ( int i = 0 ; i < rewards.length  ; i++){
			// Any index other than 0 or 1 draws and adds nothing, but the flush and pause still
			// run.
			switch( rewards[i].index ){
			case 0:
				Item item = GameScreen.instance.database.getThing( rewards[i].amount );
				GameScreen.instance.graphics.drawString(item.name , 15 , award.getY() + award.getHeight() + ( order * i )  , 0 );
				CharacterScreen.instance2.party.addItem( rewards[i].amount , rewards[i].flag );
				break;
			case 1:
				ObjectDef equipment = GameScreen.instance.database.loadEquipment( rewards[i].amount );
				GameScreen.instance.graphics.drawString(equipment.label , 15 , award.getY() + award.getHeight() + ( order * i )  , 0 );
				CharacterScreen.instance2.party.addEquipment( rewards[i].amount , rewards[i].flag );				
				break;
			}
			GameScreen.instance.flushGraphics();	
			GameUtil.pause( 500 );
		}			
		// Keys are cleared first so an earlier press can't end the screen; it then polls every 30
		// ms until getKeyStates returns -5.
		GameScreen.instance.clearKey();
		while ( GameScreen.instance.getKeyStates() !=  -5 )
			GameUtil.pause(30);		
	}
	
	/**
	 * Calls updateFrame, then paints two three-tile rows of the award strip at y 30 and 70 from x.
	 * The top row ends with frame 3, the bottom with frame 2, and every animation step starts with
	 * this call.
	 */
	private static void drawBanner(Sprite award , int x ){
		CharacterScreen.instance2.updateFrame();		
		award.setFrame( 0 );
		award.setPosition(x,30);		
		award.paint(GameScreen.instance.graphics);
		award.setFrame( 1 );
		award.setPosition(x + award.getWidth(),30);
		award.paint(GameScreen.instance.graphics);	 
		award.setFrame( 3 );
		award.setPosition(x + award.getWidth() * 2, 30);
		award.paint(GameScreen.instance.graphics);

		award.setFrame( 0 );
		award.setPosition(x,70);
		award.paint(GameScreen.instance.graphics);
		award.setFrame( 1 );
		award.setPosition(x + award.getWidth(),70);
		award.paint(GameScreen.instance.graphics);
		award.setFrame( 2 );
		award.setPosition(x + award.getWidth() * 2, 70);
		award.paint(GameScreen.instance.graphics);
		
	}
}
