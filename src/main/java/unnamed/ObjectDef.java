/*
 * Holds one object definition read from a stream in a fixed field order, ending with a list of
 * three-byte actions. runActions rolls each action's chance and then adds or removes that state on
 * the character. draw paints the shared Item.iconSprite at a given point.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;

public final class ObjectDef {
    public byte index, frame, layer, kind, speed, priority, group, rotation;
    public String label = "", description = "";
    public short duration, offsetX, delay;
    public byte[][] actions;

    public ObjectDef(byte index, DataInputStream data) {
    	this.index = index;
        readData(data);
	}
	private void readData(DataInputStream data) {
		try {
			label = data.readUTF();
			frame = data.readByte();
			description = data.readUTF();
			duration = data.readShort();
			offsetX = data.readShort();
			offsetY = data.readByte();
			layer = data.readByte();
			kind = data.readByte();
			speed = data.readByte();
			priority = data.readByte();
			group = data.readByte();
			rotation = data.readByte();
			// A byte and a boolean are read and dropped to keep the stream aligned for the fields
			// after them.
			data.readByte();
			data.readBoolean();

			delay = data.readShort();
			// The count is a signed byte, so values above 127 are negative and throw. Each action
			// is three bytes: state id, type, chance in percent.
			actions = new byte[data.readByte()][3];
			for (int i = 0; i < actions.length; i++) {
				data.readFully(actions[i]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public final void runActions(CharacterData character) {
		for (int i = 0; i < actions.length; i++) {
			// An action fires when its chance byte is greater than GameUtil.randomInt(100);
			// unknown type values do nothing.
			if(actions[i][2] > GameUtil.randomInt(100))
			switch (actions[i][1]) {
				case 0:
					character.addRecentAction(actions[i][0]);
					break;
				case 1:
					character.removeActionsOfType(actions[i][0]);
					break;
			}
		}
	}
	public final void draw(Graphics g, int px, int py) {
		// The icon frame is offset by 4 from this definition's frame.
		Item.iconSprite.setFrame(frame + 4);
		((Layer)Item.iconSprite).setPosition(px, py);
		Item.iconSprite.paint(g);
	}

	public byte offsetY;

	public final String toString() {
		return label;
	}
};
