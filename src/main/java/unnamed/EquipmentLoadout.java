/*
 * Reads one character's equipment record from a stream and applies it. Four ids locate the unit,
 * then each of six (kind, id) slot pairs replaces the item at that slot index, kind 0 through
 * getThing and kind 1 through loadEquipment.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class EquipmentLoadout {
	public byte characterId;
	public byte weaponId;
	public byte armorId;
	public byte accessoryId;
	public byte[][] slots = new byte[6][2];

	public EquipmentLoadout(DataInputStream data) {
		readLoadout(data);
	}
	private void readLoadout(DataInputStream data) {
		try {
			characterId = data.readByte();
			weaponId = data.readByte();
			armorId = data.readByte();
			accessoryId = data.readByte();
			for (int i = 0; i < slots.length; i++) {
				data.readFully(slots[i]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public final void applyToCharacter() {
		// Find character and set there stuff
		BattleCanvas unit = UnitFinder.findUnit(characterId, weaponId, armorId, accessoryId);
		if(unit != null) {
			for (int i = 0; i < slots.length; i++) {
				// Any other kind value leaves that slot's current item unchanged.
				switch (slots[i][0]) {
					case 0:
						unit.character.equipped.setElementAt(GameScreen.instance.database.getThing(slots[i][1]), i);
						break;
					case 1:
						unit.character.equipped.setElementAt(GameScreen.instance.database.loadEquipment(slots[i][1]), i);
						break;
				}
			}
		} else {
			// 顯示訊息
			MenuDraw.showMessage("設定人物裝備，沒有這個人");
		}
	}
};
