/*
 * Describes a timed state on a unit, read from a fixed record: an icon frame, a per-tick hp drain
 * (dx) and mp drain (dy), duration rules and flags. Many record fields are read and dropped. paint
 * draws the icon from a shared 23-frame strip, and isExpired decides removal from elapsed and the
 * limits. applyEffect drains the unit, shows one number and takes the unit off the board if it is
 * no longer alive. elapsed is never advanced here; callers count it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Hazard {
	
	public static Sprite icon = GameUtil.loadSprite("/images/title/state_icon.png", 23, 1);
	
	public byte index;
	
	public byte frame;
	public byte startFrame;
			
	public short dx;
	public short dy;
	
	public byte count;
	
	public byte hpBonus;
	public byte atkBonus;
	public byte damage;
	public boolean active;
	
	public byte evadeBonus;
	
	public byte knockback;
	public byte hitDelay;
	
	public byte interval = 1;
	public boolean hidden;
	
	/**
	 * -1 means no time limit; isExpired checks elapsed only when this is 0 or more.
	 */
	public byte durationLimit = -1;
	public byte duration;
	public boolean forceEnd;
	
	public int elapsed;
	
	public Hazard( int index , DataInputStream instream ){
		this.index = (byte) index;
		load( instream );
	}
	
	private void load(DataInputStream instream){
		try {
			// Every read, the dropped ones included, must stay in this order so the later fields
			// line up with the record.
			startFrame = instream.readByte();
			frame = instream.readByte();
			dx = instream.readShort();
			dy = instream.readShort();
			hpBonus = instream.readByte();
			atkBonus = instream.readByte();
			damage = instream.readByte();
			knockback = instream.readByte();
			hitDelay = instream.readByte();
			duration = instream.readByte();
			evadeBonus = instream.readByte();
			count = instream.readByte();			
			// skipped values are not used here
			instream.readByte();
			instream.readByte();
			instream.readByte();
			active = instream.readBoolean();
			interval = instream.readByte();
			
			instream.readInt();
			instream.readBoolean();
			instream.readByte();
			instream.readByte();
			instream.readBoolean();
			instream.readBoolean();
			instream.readBoolean();
			hidden = instream.readBoolean();
			instream.readBoolean();
			instream.readBoolean();
			instream.readBoolean();
			durationLimit = instream.readByte();
			forceEnd = instream.readBoolean();							
		} catch( IOException e ) {  e.printStackTrace(); }
	}
	
	public final void paint( Graphics graphics , int x, int y ){
		icon.setFrame(frame);
		icon.setPosition(x, y);
		icon.paint(graphics);
	}
	
	/**
	 * A reached limit ends the state whatever destroy is; with durationLimit 3, elapsed 3 returns
	 * true. forceEnd ends it only when destroy is true.
	 */
	public final boolean isExpired(boolean destroy){
		if ( durationLimit >= 0 ){
			if ( elapsed >= durationLimit )
				return true;
		}
		if ( destroy && forceEnd )
			return true;
		return false;
	}
	
	public final void applyEffect(BattleCanvas canvas){
		// Fires only on ticks where elapsed is a multiple of interval; with interval 2, that is
		// elapsed 0, 2, 4 and so on.
		if ( !active || elapsed % interval != 0 )
			return;
		
		// The values are subtracted, so positive dx or dy drains hp or mp and negative values
		// restore them.
		canvas.character.addHp( -dx );
		canvas.character.addMp( -dy );
		// Screen position is the unit's map position plus the camera offset.
		int tx = canvas.getMapX() + CharacterScreen.cameraX;
		int ty = canvas.getMapY() + CharacterScreen.cameraY;
		Sprite icon;
		short amount ;
		// Only one number is shown: dx if it is nonzero, else dy. Non-negative values use damage
		// digits and negative ones heal digits, so dx 0 and dy -4 shows 4 in heal digits.
		if ( dx != 0 ) {
			icon = dx >= 0  ? BattleCanvas.damageDigits : BattleCanvas.healDigits;
			amount = dx;
		}else{
			icon = dy >= 0  ? BattleCanvas.damageDigits : BattleCanvas.healDigits;
			amount = dy;
		}
		MenuDraw.drawNumber(icon, Math.abs(amount), tx, ty);
		// The unit is taken off the board when isAlive reports false after the shift.
		if (  !canvas.isAlive()  ) 
			CharacterScreen.instance2.entries.removeUnit(canvas);
		
	}
}
