package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Applies amount through character to one unit (type 0) or to every unit in the list (type 1).
 * Negative amounts do nothing.
 */
public final class ActionTrigger {

	public byte eventType;
	public byte target;
	public short amount;

	public ActionTrigger(DataInputStream stream) {
		this.read(stream);
	}

	private void read(DataInputStream stream) {
		try {
			this.eventType = stream.readByte();
			this.target = stream.readByte();
			this.amount = stream.readShort();
			// Trailing boolean, read only to keep the stream aligned.
			stream.readBoolean();

		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}

	public final void apply() {
		BattleCanvas unit;
		int i;
		switch (this.eventType) {
		case 0:
			unit = CharacterScreen.instance2.party.findMember(this.target);
			if (this.amount >= 0) {
				CharacterScreen.instance2.moveCursor(unit.gridX, unit.gridY);
				// Applies the amount only when isAlive returns true. The cursor moves to the
				// unit either way.
				if (unit.isAlive()) {
					unit.character.gainExp(this.amount, unit);
				}
			}
			break;
		case 1:
			for (i = 0; i < CharacterScreen.instance2.party.objects.size(); i++) {
				unit = (BattleCanvas) CharacterScreen.instance2.party.objects.elementAt(i);
				if (this.amount >= 0) {
					CharacterScreen.instance2.moveCursor(unit.gridX, unit.gridY);
					if (unit.isAlive()) {
						unit.character.gainExp(this.amount, unit);
					}
				}
			}
			break;
		default:
			break;
		}
	}
}
