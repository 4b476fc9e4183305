package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Resource loader that reads game data files by ID, caching some of them.
 */
public final class ResourceLoader {

	/**
	 * Caches vocation (RangedStats) entries.
	 */
	private Hashtable vocationCache;
	private Hashtable rangeCache;
	private Hashtable manImageCache;
	private Hashtable skillCache;
	private Hashtable aiCache;
	private Hashtable thingCache;
	private Hashtable equipmentCache;

	public ResourceLoader() {
		this.vocationCache = new Hashtable();
		this.rangeCache = new Hashtable();
		this.manImageCache = new Hashtable();
		this.skillCache = new Hashtable();
		this.aiCache = new Hashtable();
		this.thingCache = new Hashtable();
		this.equipmentCache = new Hashtable();
	}

	public final void clearCaches() {
		this.vocationCache.clear();
		this.rangeCache.clear();
		this.manImageCache.clear();
		this.skillCache.clear();
		this.aiCache.clear();
		this.thingCache.clear();
		this.equipmentCache.clear();
	}

	/**
	 * [0] Load character data (not cached)
	 * 
	 * @param id
	 *            character ID
	 * @return CharacterData or null
	 */
	public final CharacterData loadCharacter(int id) {
		// This loader has no cache, so every call parses the file again and returns a separate
		// object. This is why BuildingTemplate can change the result freely.
		CharacterData characterData = null;
		InputStream streamObj = BattleCanvas.openResource(this.getClass(), "/file/man/" + id);
		if (streamObj != null) {
			DataInputStream inputStream = new DataInputStream(streamObj);
			characterData = new CharacterData(id, inputStream);
			try {
				inputStream.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		} else {
			MenuDraw.showMessage("人物編號" + id + "沒有資料");
		}
		return characterData;
	}

	/**
	 * [1] Load weapon data (not cached)
	 * 
	 * @param stageId
	 *            weapon ID
	 * @return WeaponData or null
	 */
	public final WeaponData loadWeapon(int stageId) {
		WeaponData weaponData = null;
		InputStream streamObj = BattleCanvas.openResource(this.getClass(), "/file/weapon/" + stageId);
		if (streamObj != null) {
			DataInputStream inputStream = new DataInputStream(streamObj);
			weaponData = new WeaponData(stageId, inputStream);
			try {
				inputStream.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		} else {
			MenuDraw.showMessage("武器編號" + stageId + "沒有資料");
		}
		return weaponData;
	}

	/**
	 * [2] Load team data (not cached)
	 * 
	 * @param tileSetId
	 *            team ID
	 * @return LayerData or null
	 */
	public final LayerData loadTeam(int tileSetId) {
		LayerData layerData = null;
		InputStream streamObj = BattleCanvas.openResource(this.getClass(), "/file/team/" + tileSetId);
		if (streamObj != null) {
			DataInputStream inputStream = new DataInputStream(streamObj);
			layerData = new LayerData(tileSetId, inputStream);
			try {
				inputStream.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			// Asks for garbage collection after loading team data. Without the call, the load
			// simply proceeds without that collection request.
			System.gc();
		} else {
			MenuDraw.showMessage("隊伍編號" + tileSetId + "沒有資料");
		}
		return layerData;
	}

	/**
	 * [3] Load status effect data (not cached)
	 * 
	 * @param stateId
	 *            state ID
	 * @return Hazard or null
	 */
	public final Hazard loadState(int stateId) {
		Hazard hazard = null;
		InputStream streamObj = BattleCanvas.openResource(this.getClass(), "/file/state/" + stateId);
		if (streamObj != null) {
			DataInputStream inputStream = new DataInputStream(streamObj);
			hazard = new Hazard(stateId, inputStream);
			try {
				inputStream.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		} else {
			MenuDraw.showMessage("狀態編號" + stateId + "沒有資料");
		}
		return hazard;
	}

	/**
	 * [4] Load attack effect data (not cached)
	 * 
	 * @param mapId
	 *            effect ID
	 * @return StageData or null
	 */
	public final StageData loadAttackEffect(int mapId) {
		StageData stageData = null;
		// Returns null with no message when the file is missing, unlike the kinds that show a
		// message.
		InputStream streamObj = BattleCanvas.openResource(this.getClass(), "/file/effectatk/" + mapId);
		if (streamObj != null) {
			DataInputStream inputStream = new DataInputStream(streamObj);
			stageData = new StageData(inputStream);
			try {
				inputStream.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		return stageData;
	}

	/**
	 * [5] Load effect data from /file/effectdef/ (not cached)
	 * 
	 * @param teamId
	 *            effect ID
	 * @return EffectDefinition or null
	 */
	public final EffectDefinition loadEffectDef(int teamId) {
		EffectDefinition effectDefinition = null;
		InputStream streamObj = BattleCanvas.openResource(this.getClass(), "/file/effectdef/" + teamId);
		if (streamObj != null) {
			DataInputStream inputStream = new DataInputStream(streamObj);
			effectDefinition = new EffectDefinition(inputStream);
			try {
				inputStream.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		return effectDefinition;
	}

	/**
	 * [6] Load vocation data (cached)
	 * 
	 * @param rangeId
	 *            vocation ID
	 * @return RangedStats or null
	 */
	public final RangedStats loadVocation(int rangeId) {
		String rangeIdStr = String.valueOf(rangeId);
		if (this.vocationCache.containsKey(rangeIdStr)) {
			return (RangedStats) this.vocationCache.get(rangeIdStr);
		}
		RangedStats rangedStats = null;
		InputStream streamObj = BattleCanvas.openResource(this.getClass(), "/file/vocation/" + rangeIdStr);
		if (streamObj != null) {
			DataInputStream inputStream = new DataInputStream(streamObj);
			rangedStats = new RangedStats(rangeId, inputStream);
			// Stored before close, so a close failure still leaves the object cached.
			this.vocationCache.put(rangeIdStr, rangedStats);
			try {
				inputStream.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		return rangedStats;
	}

	/**
	 * [7] Load range shape (cached)
	 * 
	 * @param rangeId
	 *            range shape ID
	 * @return RangeShape or null
	 */
	public final RangeShape loadRange(int rangeId) {
		String rangeIdStr = String.valueOf(rangeId);
		if (this.rangeCache.containsKey(rangeIdStr)) {
			return (RangeShape) this.rangeCache.get(rangeIdStr);
		}
		RangeShape rangeShape = null;
		InputStream streamObj = BattleCanvas.openResource(this.getClass(), "/file/range/" + rangeIdStr);
		if (streamObj != null) {
			DataInputStream inputStream = new DataInputStream(streamObj);
			rangeShape = new RangeShape(inputStream);
			this.rangeCache.put(rangeIdStr, rangeShape);
			try {
				inputStream.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		return rangeShape;
	}

	/**
	 * [8] Load character image data (cached)
	 * 
	 * @param characterTypeId
	 *            character image ID
	 * @return AvatarData or null
	 */
	public final AvatarData loadManImage(int characterTypeId) {
		String typeIdStr = String.valueOf(characterTypeId);
		if (this.manImageCache.containsKey(typeIdStr)) {
			return (AvatarData) this.manImageCache.get(typeIdStr);
		}
		AvatarData avatarData = null;
		InputStream streamObj = BattleCanvas.openResource(this.getClass(), "/file/manimage/" + typeIdStr);
		if (streamObj != null) {
			DataInputStream inputStream = new DataInputStream(streamObj);
			avatarData = new AvatarData(inputStream);
			this.manImageCache.put(typeIdStr, avatarData);
			try {
				inputStream.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		return avatarData;
	}

	/**
	 * [9] Load skill data (cached)
	 * 
	 * @param skillId
	 *            skill ID
	 * @return SkillData or null
	 */
	public final SkillData loadSkill(int skillId) {
		String skillIdStr = String.valueOf(skillId);
		if (this.skillCache.containsKey(skillIdStr)) {
			return (SkillData) this.skillCache.get(skillIdStr);
		}
		SkillData skillData = null;
		InputStream streamObj = BattleCanvas.openResource(this.getClass(), "/file/skill/" + skillIdStr);
		if (streamObj != null) {
			DataInputStream inputStream = new DataInputStream(streamObj);
			skillData = new SkillData(skillId, inputStream);
			this.skillCache.put(skillIdStr, skillData);
			try {
				inputStream.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		return skillData;
	}

	/**
	 * [10] Load AI definition (cached)
	 * 
	 * @param aiType
	 *            AI type ID
	 * @return ActionRunner or null
	 */
	public final ActionRunner getAi(int aiType) {
		String aiTypeStr = String.valueOf(aiType);
		if (this.aiCache.containsKey(aiTypeStr)) {
			return (ActionRunner) this.aiCache.get(aiTypeStr);
		}
		ActionRunner actionRunner = null;
		InputStream streamObj = BattleCanvas.openResource(this.getClass(), "/file/ai/" + aiTypeStr);
		if (streamObj != null) {
			DataInputStream inputStream = new DataInputStream(streamObj);
			actionRunner = new ActionRunner(inputStream);
			this.aiCache.put(aiTypeStr, actionRunner);
			try {
				inputStream.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		return actionRunner;
	}

	/**
	 * [11] Load item data (cached)
	 * 
	 * @param itemId
	 *            item ID
	 * @return Item or null
	 */
	public final Item getThing(byte itemId) {
		// The byte id can be negative. For example, -3 gives the path "/file/thing/-3".
		String itemIdStr = String.valueOf(itemId);
		if (this.thingCache.containsKey(itemIdStr)) {
			return (Item) this.thingCache.get(itemIdStr);
		}
		Item item = null;
		InputStream streamObj = BattleCanvas.openResource(this.getClass(), "/file/thing/" + itemIdStr);
		if (streamObj != null) {
			DataInputStream inputStream = new DataInputStream(streamObj);
			item = new Item(itemId, inputStream);
			this.thingCache.put(itemIdStr, item);
			try {
				inputStream.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		return item;
	}

	/**
	 * [12] Load equipment definition (cached)
	 * 
	 * @param equipmentId
	 *            equipment ID
	 * @return ObjectDef or null
	 */
	public final ObjectDef loadEquipment(byte equipmentId) {
		String equipmentIdStr = String.valueOf(equipmentId);
		if (this.equipmentCache.containsKey(equipmentIdStr)) {
			return (ObjectDef) this.equipmentCache.get(equipmentIdStr);
		}
		ObjectDef objectDef = null;
		InputStream streamObj = BattleCanvas.openResource(this.getClass(), "/file/equipment/" + equipmentIdStr);
		if (streamObj != null) {
			DataInputStream inputStream = new DataInputStream(streamObj);
			objectDef = new ObjectDef(equipmentId, inputStream);
			this.equipmentCache.put(equipmentIdStr, objectDef);
			try {
				inputStream.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		return objectDef;
	}

	/**
	 * [13] Load map effect definition (not cached)
	 * 
	 * @param effectDefId
	 *            map effect ID
	 * @return MapEffect or null
	 */
	public final MapEffect loadMapEffect(int effectDefId) {
		MapEffect mapEffect = null;
		InputStream streamObj = BattleCanvas.openResource(this.getClass(), "/file/mapeffect/" + effectDefId);
		if (streamObj != null) {
			DataInputStream inputStream = new DataInputStream(streamObj);
			mapEffect = new MapEffect(inputStream);
			try {
				inputStream.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		return mapEffect;
	}

	/**
	 * [14] Load hunt record definition (not cached)
	 * 
	 * @param huntingId
	 *            hunting ID
	 * @return HuntRecord or null
	 */
	public final HuntRecord loadHuntRecord(int huntingId) {
		String huntingIdStr = String.valueOf(huntingId);
		HuntRecord huntRecord = null;
		InputStream streamObj = BattleCanvas.openResource(this.getClass(), "/file/hunting/" + huntingIdStr);
		if (streamObj != null) {
			DataInputStream inputStream = new DataInputStream(streamObj);
			huntRecord = new HuntRecord(inputStream);
			try {
				inputStream.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		} else {
			MenuDraw.showMessage("獵捕名單" + huntingIdStr + "沒有資料");
		}
		return huntRecord;
	}

	/**
	 * [15] Load map content data (not cached)
	 * 
	 * @param tileSetId
	 *            map content ID
	 * @return TileSetInfo or null
	 */
	public final TileSetInfo loadMapContent(int tileSetId) {
		String tileSetIdStr = String.valueOf(tileSetId);
		TileSetInfo tileSetInfo = null;
		InputStream streamObj = BattleCanvas.openResource(this.getClass(), "/file/mapcontent/" + tileSetIdStr);
		if (streamObj != null) {
			DataInputStream inputStream = new DataInputStream(streamObj);
			tileSetInfo = new TileSetInfo(inputStream);
			try {
				inputStream.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		} else {
			MenuDraw.showMessage("地圖元件" + tileSetIdStr + "沒有資料");
		}
		return tileSetInfo;
	}
}
