/*
 * Reads a fixed record from a stream (a type byte, an owner byte, six two-byte slots and one extra
 * byte), and build turns it into CharacterData. build loads the base data by type, sets the level
 * from owner, fills current HP and MP to their maxima and stores extra as spellA. It then fills
 * each equipped index whose slot holds a loaded item or equipment.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Stores the pre-built definition of a character.
 */
public final class BuildingTemplate {

	public byte characterType;

	public byte owner;

	public byte slots[][];

	public byte extra;

	public BuildingTemplate(LayerData layer, DataInputStream stream) {
		// 6格裝備欄 intially -1 is empty
		this.slots = new byte[6][2];
		for (int i = 0; i < this.slots.length; i++) {
			// Only column 0 is preset to -1, and column 1 stays 0. If read fails part-way, the
			// slots not yet read keep -1 and build skips them.
			this.slots[i][0] = -1;
		}
		this.read(stream);
	}

	private void read(DataInputStream stream) {
		try {
			this.characterType = stream.readByte();
			this.owner = stream.readByte();
			for (int i = 0; i < this.slots.length; i++) {
				// Each slot takes two bytes: [0] picks the source (0 item, 1 equipment) and [1] is
				// the id passed to that loader.
				stream.readFully(this.slots[i]);
			}
			this.extra = stream.readByte();
		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}

	public final CharacterData build() {
		// 依人物編號讀取這個人物的能力值
		CharacterData characterData = GameScreen.instance.database.loadCharacter(this.characterType);

		// 設定角色基本數值
		characterData.setLevel(this.owner);
		characterData.setCurHp(characterData.getMaxHp());
		characterData.setCurMp(characterData.getMaxMp());
		characterData.spellA = this.extra;

		for (int i = 0; i < this.slots.length; i++) { // 6格裝備欄
			// Any selector other than 0 or 1, such as the preset -1, leaves that index as
			// loadCharacter set it.
			switch (this.slots[i][0]) {
			case 0:
				characterData.equipped.setElementAt(GameScreen.instance.database.getThing(this.slots[i][1]), i);
				break;
			case 1:
				characterData.equipped.setElementAt(GameScreen.instance.database.loadEquipment(this.slots[i][1]), i);
				break;
			default:
			}
		}
		return characterData;
	}
}
