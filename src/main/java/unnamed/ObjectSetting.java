/*
 * Reads six bytes in order, then apply passes the first four to UnitFinder.findUnit and changes
 * the found unit's character according to mode and value.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Finds the unit through UnitFinder and adds (mode 0) or removes (mode 1) a status effect of its character.
 */
public final class ObjectSetting {

	public byte mapX;
	public byte mapY;
	public byte width;
	public byte height;
	public byte mode;
	public byte value;

	public ObjectSetting(DataInputStream stream) {
		this.read(stream);
	}

	private void read(DataInputStream stream) {
		try {
			this.mapX = stream.readByte();
			this.mapY = stream.readByte();
			this.width = stream.readByte();
			this.height = stream.readByte();
			this.mode = stream.readByte();
			this.value = stream.readByte();

		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}

	public final void apply() {
		BattleCanvas unit = UnitFinder.findUnit(this.mapX, this.mapY, this.width, this.height);
		if (unit == null) {
			// When findUnit finds no unit, apply changes nothing.
			return;
		}
		switch (this.mode) {
		case 0:
			unit.character.addRecentAction(this.value);
			break;
		case 1:
			// Case 1 falls into the empty default, so only modes 0 and 1 have any effect.
			unit.character.removeActionsOfType(this.value);
		default:
		}
	}
}
