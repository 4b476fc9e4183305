/*
 * Holds one item definition read from a stream in a fixed field order, including its list of
 * effects. It draws its icon from a shared nine-frame sprite, loads an effect sprite named by
 * description2, and applies its effects to a character by adding or removing states.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class Item {
	public byte elementType;
	public String name;
	public byte iconFrame;
	public String description;
	public String description2;
	public short price;
	public short attackBonus;
	public byte defenseBonus;
	public byte agility;
	public byte dodgeBonus;
	public byte rarity;
	public byte slot;
	public byte subtype;
	public byte category;
	public byte quality;
	public byte type;
	public short level;
	public byte[][] effects;       //效果
    /**
     * Shared by all items and loaded when the class initialises; drawIcon sets frame and position
     * on every call, and the frame must be 0 to 8 or setFrame throws.
     */
    public static Sprite iconSprite = GameUtil.loadSprite("/images/title/item_icon.png", 9, 1);

    /**
     * elementType comes from the caller, not from the stream; the empty strings stand until the
     * read replaces them.
     */
    public Item(byte elementType, DataInputStream stream) {
    	this.name = "";
        this.description = "";
        this.description2 = "";
        this.elementType = elementType;
    	this.readFields(stream);
    }

    private void readFields(DataInputStream stream) {
        // Read order must match the file layout; the reads without an assignment skip bytes that
        // are not kept. A failure is printed and the remaining fields keep their earlier values.
        try {
	        this.name = stream.readUTF();
	        this.iconFrame = stream.readByte();        //圖示
	        this.description = stream.readUTF();
	        this.description2 = stream.readUTF();
	        stream.readByte();
	        this.price = stream.readShort();
	        this.attackBonus = stream.readShort();
	        this.type = stream.readByte();	        
	        this.defenseBonus = stream.readByte();
	        this.agility = stream.readByte();
	        this.dodgeBonus = stream.readByte();
	        this.rarity = stream.readByte();
	        this.slot = stream.readByte();
	        this.subtype = stream.readByte();
	        this.category = stream.readByte();
	        this.quality = stream.readByte();
	        stream.readBoolean();
	        this.level = stream.readShort();
	        stream.readByte();
	        stream.readByte();
	        
	        // Each effect is a pair of bytes: a state id, then the kind, where 0 adds the state and 1
	        // removes it.
	        this.effects = new byte[stream.readByte()][2];
	        for(int i = 0; i < this.effects.length; ++i) {
	            stream.readFully(this.effects[i]);
	        }
        } catch (IOException e) {
        	e.printStackTrace();
        }
    }

    public final void drawIcon(Graphics graphics, int x, int y) {
        iconSprite.setFrame(iconFrame);
        ((Layer)iconSprite).setPosition(x, y);
        iconSprite.paint(graphics);
    }
    
    /**
     * Loads /images/effect/ plus description2 as a sprite of frameCount frames in one row.
     */
    public final Sprite createEffect(int frameCount) {
    	StringBuffer buffer = new StringBuffer();
        buffer.append("/images/effect/");
        buffer.append(this.description2);
        return GameUtil.loadSprite(buffer.toString(), frameCount, 1);
    }

    public final void applyEffects(CharacterData target) {
        for(int i = 0; i < this.effects.length; ++i) {
            // Effect kinds other than 0 and 1 are skipped.
            switch(this.effects[i][1]) {
                case 0: {
                    target.addRecentAction(this.effects[i][0]);
                    break;
                }
                case 1: {
                    target.removeActionsOfType(this.effects[i][0]);
                    break;
                }
                default:
                    break;
            }
        }
    }

    public final String toString() {
        return this.name;
    }
}
