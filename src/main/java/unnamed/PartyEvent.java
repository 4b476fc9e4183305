/*
 * Reads an action byte, a parameter byte and a notify flag. execute either builds a unit from the
 * character whose id is param and adds it to the party (0), or removes the member with id param
 * (1). When notify is set, it then shows the character's name followed by a fixed suffix. Other
 * action types do nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class PartyEvent {

	public byte actionType;
	public byte param;
	public boolean notify;

	public PartyEvent(DataInputStream stream) {
		this.read(stream);
	}

	private void read(DataInputStream stream) {
		try {
			this.actionType = stream.readByte();
			this.param = stream.readByte();
			this.notify = stream.readBoolean();

		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}

	public final void execute() {
		BattleCanvas unit;
		StringBuffer msg;
		String action;
		switch (this.actionType) {
		case 0:
			// The byte param is used as the id passed to loadCharacter. A missing file yields null and
			// then fails inside the constructor.
			unit = new BattleCanvas(CharacterScreen.instance2, (byte) -1, (byte) -1, GameScreen.instance.database.loadCharacter(this.param));
			CharacterScreen.instance2.party.addMember(unit);
			if (!this.notify) {
				break;
			}
			msg = new StringBuffer();
			msg.append(unit.character.name);
			action = "\u52a0\u5165";
			MenuDraw.showMessageUntilBack(msg.append(action).toString(), 0);
			break;
		case 1:
			// The member is fetched before removal because its name is still needed for the
			// message afterwards.
			unit = CharacterScreen.instance2.party.findMember(this.param);
			CharacterScreen.instance2.party.removeMember(this.param);
			if (!this.notify) {
				break;
			}
			msg = new StringBuffer();
			msg.append(unit.character.name);
			action = "\u96e2\u958b";
			MenuDraw.showMessageUntilBack(msg.append(action).toString(), 0);
		}
	}
}
