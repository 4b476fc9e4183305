/*
 * Holds one character's stats and builds them from a definition stream through the constructor and
 * readBase; save and load then write and read its changing state in the same field order. Each
 * effective stat is a base field plus bonuses from two sources: the ObjectDef entries in equipped
 * and the Hazard entries in recentActions. levelUp and undoLevelUp change the base stats and share
 * statHistory. recalculate must run after HP or recentActions change, so that threatLevel keeps
 * up. All lookups go through GameScreen.instance.database.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

public final class CharacterData {

    /**
     * Reads the definition record in a fixed field order, and curHp and curMp start full at the
     * maxima just read. equipSlots must already be a four-byte array, because readFully fills
     * exactly its length. An IOException is printed and stops the read, so the later fields keep
     * their defaults.
     */
    private void readBase(DataInputStream dis) {
        try {
            this.name = dis.readUTF();
            this.description = dis.readUTF();
            this.level = dis.readByte();
            this.rateTier = dis.readByte();
            this.maxHp = dis.readShort();
            this.maxMp = dis.readShort();
            this.curHp = this.maxHp;
            this.curMp = this.maxMp;
            this.strength = dis.readByte();
            this.magic = dis.readByte();
            this.skill = dis.readByte();
            this.speed = dis.readByte();
            this.fireResist = dis.readByte();
            this.iceResist = dis.readByte();
            this.thunderResist = dis.readByte();
            // read twice, the first value is overwritten
            this.traitBase = dis.readByte();
            this.traitBase = dis.readByte();
            this.trait = dis.readByte();

            // This byte is read and dropped, but it must still be consumed so the following fields
            // line up.
            dis.readByte();
            // The vocation is loaded and its rewards granted without messages before the rest of
            // the record is read.
            this.growth = GameScreen.instance.database.loadVocation(dis.readByte());
            this.growth.grantRewards(this, false);
            // Four equipment indices, which the constructor turns into equipped entries after
            // readBase returns.
            dis.readFully(this.equipSlots);
            this.job = GameScreen.instance.database.loadWeapon(dis.readByte());
            this.spellA = dis.readByte();
            this.attackSkillId = dis.readByte();
            this.itemSkillId = dis.readByte();
            this.thirdSkillId = dis.readByte();
            this.skillSlot1 = dis.readByte();
            this.skillSlot2 = dis.readByte();
            this.skillSlot3 = dis.readByte();
            this.skillSlot4 = dis.readByte();
            this.weaponSlot = dis.readByte();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes state in the exact order load reads it: id, level, exp, the two maxima and the
     * current HP and MP as shorts, seven stat bytes, the vocation level, the equipment tags, the
     * item skill indices, the recent actions with their elapsed time, and finally the WeaponData's
     * own state. curHp and curMp are ints written as shorts, so only values in short range read
     * back intact. Any exception is printed and output stops at the failing field.
     */
    public final void save(DataOutputStream dos) {
        try {
            dos.writeInt(this.id);
            dos.writeByte(this.level);
            dos.writeInt(this.exp);
            dos.writeShort(this.maxHp);
            dos.writeShort(this.maxMp);
            dos.writeShort(this.curHp);
            dos.writeShort(this.curMp);
            dos.writeByte(this.strength);
            dos.writeByte(this.magic);
            dos.writeByte(this.skill);
            dos.writeByte(this.speed);
            dos.writeByte(this.fireResist);
            dos.writeByte(this.iceResist);
            dos.writeByte(this.thunderResist);

            // The vocation is stored by its level field, which load passes back to loadVocation.
            dos.writeByte(this.growth.level);

            // One tag byte per slot: 0 for an Item followed by its elementType, 1 for an ObjectDef
            // followed by its index, -1 for an empty slot. A slot holding any other type writes
            // no byte.
            for (int pos = 0; pos < this.equipped.size(); ++pos) {
                Object entry = this.equipped.elementAt(pos);

                if (entry != null) {
                    if (entry instanceof Item) {
                        Item item = (Item) entry;
                        dos.writeByte(0);
                        dos.writeByte(item.elementType);
                    } else if (entry instanceof ObjectDef) {
                        ObjectDef currentObj = (ObjectDef) entry;
                        dos.writeByte(1);
                        dos.writeByte(currentObj.index);
                    }
                } else {
                    dos.writeByte(-1);
                }
            }

            // Each list count is a single byte, so a list must hold at most 127 entries to read
            // back intact.
            dos.writeByte(this.items.size());

            for (int pos = 0; pos < this.items.size(); ++pos) {
                SkillData element = (SkillData) this.items.elementAt(pos);
                dos.writeByte(element.skillIndex);
            }

            dos.writeByte(this.recentActions.size());

            for (int pos = 0; pos < this.recentActions.size(); ++pos) {
                Hazard effect = (Hazard) this.recentActions.elementAt(pos);
                dos.writeByte(effect.index);
                dos.writeInt(effect.elapsed);
            }

            this.job.writeState(dos);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Reads what save writes into an object the constructor has already built. equipped must
     * already hold its six slots, because the loop runs over the existing size and overwrites
     * entries in place. recalculate runs before the WeaponData reads its tail. Any exception is
     * printed and the rest of the read is skipped.
     */
    public final void load(DataInputStream dis) {
        try {
            this.id = dis.readInt();
            this.level = dis.readByte();
            this.exp = dis.readInt();
            this.maxHp = dis.readShort();
            this.maxMp = dis.readShort();
            this.curHp = dis.readShort();
            this.curMp = dis.readShort();
            this.strength = dis.readByte();
            this.magic = dis.readByte();
            this.skill = dis.readByte();
            this.speed = dis.readByte();
            this.fireResist = dis.readByte();
            this.iceResist = dis.readByte();
            this.thunderResist = dis.readByte();
            this.growth = GameScreen.instance.database.loadVocation(dis.readByte());
            // Rewards are reapplied silently for the restored vocation.
            this.growth.grantRewards(this, false);

            byte t;

            for (int pos = 0; pos < this.equipped.size(); ++pos) {
                t = dis.readByte();
                // Tag 0 restores an Item through getThing, tag 1 an ObjectDef through
                // loadEquipment, and tag -1 clears the slot. Any other tag reads no further byte
                // and leaves the slot as it was.
                switch (t) {
                    case 0:
                        this.equipped.setElementAt(GameScreen.instance.database.getThing((dis.readByte())), pos);
                        break;

                    case 1:
                        this.equipped.setElementAt(GameScreen.instance.database.loadEquipment(dis.readByte()), pos);
                        break;

                    case -1:
                        this.equipped.setElementAt((Object) null, pos);
                        break;
                }
            }

            t = dis.readByte();

            byte count;

            for (count = 0; count < t; ++count) {
                // addItem skips ids that are already present, so a saved id that repeats yields
                // only one entry.
                this.addItem(dis.readByte());
            }

            t = dis.readByte();

            for (count = 0; count < t; ++count) {
                // Each saved effect is loaded again from the database, and only its elapsed
                // counter is restored from the stream.
                Hazard effect = GameScreen.instance.database.loadState(dis.readByte());
                effect.elapsed = dis.readInt();
                this.recentActions.addElement(effect);
            }

            this.recalculate();
            this.job.readFrom(dis);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks the avatar up by weaponSlot on every call; this object keeps no reference to it.
     */
    public final AvatarData getAvatar() {
        return GameScreen.instance.database.loadManImage(this.weaponSlot);
    }

    /**
     * Adds the database SkillData for this index unless findItem already finds one with the same
     * skillIndex, which keeps items unique by index. findItem returns null at once while
     * BattleCanvas.enableCriticalTargeting() is true, and the skill is then added even if it is
     * already present.
     */
    public final void addItem(int skillIconSprite) {
        if (this.findItem(skillIconSprite) == null) {
            this.items.addElement(GameScreen.instance.database.loadSkill(skillIconSprite));
        }
    }

    /**
     * Removes only the first entry whose skillIndex matches, then returns. With no match, items is
     * unchanged.
     */
    public final void removeItem(int skillIconSprite) {
        for (int pos = 0; pos < this.items.size(); ++pos) {
            SkillData element;

            element = (SkillData) this.items.elementAt(pos);
            if (element.skillIndex == skillIconSprite) {
                this.items.removeElement(element);
                return;
            }
        }

    }

    /**
     * Runs levelUp silently once per level of difference, so stats grow as if the levels were
     * earned, then assigns the argument to level directly. A target at or below the current level
     * runs no level-up but still sets level. Example: going from 3 to 6 runs three levelUp calls,
     * and level ends at 6.
     */
    public final void setLevel(byte level) {
        int t = level - this.level;

        for (int pos = 0; pos < t; ++pos) {
            this.levelUp(false);
        }

        this.level = level;
    }

    /**
     * Shows the gain, adds it to exp, turns each full 100 into one level-up with messages, and
     * keeps the remainder. Example: exp 70 plus 250 gives 320, so levelUps is 3 and exp becomes
     * 20.
     */
    public final void gainExp(int exp, BattleCanvas owner) {
        MenuDraw.showMessageUntilBack("經驗值：" + exp, GameUtil.centerY(GameUtil.fontHeight()));

        this.exp += exp;

        int levelUps = this.exp / 100;

        // The remainder lies within -99 to 99, so the byte cast keeps its value.
        this.exp = (byte) (this.exp % 100);

        for (int pos = 0; pos < levelUps; ++pos) {
            // One animation per level gained, placed from the owner's getMapX() and
            // getMapY() values shifted by the camera.
            MenuDraw.slideInSprites(levelUpSprite, owner.getMapX() + CharacterScreen.cameraX,
                    owner.getMapY() + CharacterScreen.cameraY);
            this.levelUp(true);
        }
    }


    /**
     * The new effect goes to index 0, so recentActions runs newest first, and setSize drops the
     * oldest entries beyond three. The same index may appear more than once.
     */
    public final void addRecentAction(byte index) {
        this.recentActions.insertElementAt(GameScreen.instance.database.loadState(index), 0);

        if (this.recentActions.size() > 3) {
            this.recentActions.setSize(3);
        }

        this.recalculate();
    }

    /**
     * threatLevel starts at 4 when curHp is below 20% of the stored maxHp field, which leaves out
     * equipment HP, and at 0 otherwise. It then rises to the highest startFrame among the recent
     * actions. Example: maxHp 200 and curHp 39 give 3900 < 4000, so the start is 4; a Hazard with
     * startFrame 6 lifts it to 6.
     */
    public final void recalculate() {
        byte priority;

        if (this.curHp * 100 < this.maxHp * 20) {
            priority = 4;
        } else {
            priority = 0;
        }

        this.threatLevel = priority;

        for (int pos = 0; pos < this.recentActions.size(); ++pos) {
            Hazard effect = (Hazard) this.recentActions.elementAt(pos);
            if (effect.startFrame > this.threatLevel) {
                this.threatLevel = effect.startFrame;
            }
        }

    }

    /**
     * Sets HP without clamping, unlike addHp, and refreshes threatLevel.
     */
    public final void setCurHp(int curHp) {
        this.curHp = curHp;
        this.recalculate();
    }

    public final void setCurMp(int curMp) {
        // While BattleCanvas.clearTargeting() returns true, the call changes nothing.
        if (BattleCanvas.clearTargeting()) {
            return;
        }

        this.curMp = curMp;
        this.recalculate();
    }

    /**
     * Clamps the result to the range 0 to getMaxHp(), so equipment HP counts toward the cap. Only
     * a total that goes below zero clears the recent actions; landing exactly on 0 keeps them.
     * Example: curHp 10 and addHp(-15) give 0 and clear them.
     */
    public final void addHp(int hp) {
        if ((this.curHp += hp) > this.getMaxHp()) {
            this.curHp = this.getMaxHp();
        }

        if (this.curHp < 0) {
            this.curHp = 0;
            this.clearRecentActions();
        }

        this.recalculate();
    }

    /**
     * Clamps to the range 0 to getMaxMp() as addHp does, but leaves recent actions alone and does
     * not call recalculate.
     */
    public final void addMp(int mp) {
        if ((this.curMp += mp) > this.getMaxMp()) {
            this.curMp = this.getMaxMp();
        }

        if (this.curMp < 0) {
            this.curMp = 0;
        }
    }

    /**
     * Searches items in order by skillIndex and returns the first match, or null if none matches.
     */
    public final SkillData findItem(int itemId) {
        // Returns null without searching while BattleCanvas.enableCriticalTargeting() is true.
        if (BattleCanvas.enableCriticalTargeting()) {
            return null;
        }

        SkillData itemData;

        for (int pos = 0; pos < this.items.size(); ++pos) {
            itemData = (SkillData) this.items.elementAt(pos);
            if (itemData.skillIndex == itemId) {
                return itemData;
            }
        }

        return null;
    }

    /**
     * This getter and the six below ask the database on every call, using the id stored in their
     * field.
     */
    public final SkillData getAttackSkill() {
        return GameScreen.instance.database.loadSkill(this.attackSkillId);
    }

    public final SkillData getItemSkill() {
        return GameScreen.instance.database.loadSkill(this.itemSkillId);
    }

    public final SkillData getThirdSkill() {
        return GameScreen.instance.database.loadSkill(this.thirdSkillId);
    }

    public final EffectDefinition getEffectDef1() {
        return GameScreen.instance.database.loadEffectDef(this.skillSlot1);
    }

    public final EffectDefinition getEffectDef2() {
        return GameScreen.instance.database.loadEffectDef(this.skillSlot2);
    }

    public final EffectDefinition getEffectDef3() {
        return GameScreen.instance.database.loadEffectDef(this.skillSlot3);
    }

    public final EffectDefinition getEffectDef4() {
        return GameScreen.instance.database.loadEffectDef(this.skillSlot4);
    }

    /**
     * Maps rateTier 0, 1 and 2 to 50, 75 and 100; any other tier gives 0.
     */
    public final int getRateBonus() {
        switch (this.rateTier) {
            case 0:
                return 50;
            case 1:
                return 75;
            case 2:
                return 100;
            default:
                return 0;
        }
    }

    /**
     * Returns the value of the resistance that getDominantResistIndex picks, which is the highest
     * of the three.
     */
    public final int getDefense() {
        switch (this.getDominantResistIndex()) {
            case 0:
                return this.fireResist;
            case 1:
                return this.iceResist;
            case 2:
                return this.thunderResist;
            default:
                return 0;
        }
    }

    /**
     * The highest value always equals one of the three resistances, and ties go to fire, then ice.
     * Example: fire 10, ice 10, thunder 5 gives 0; fire 3, ice 8, thunder 8 gives 1.
     */
    public final byte getDominantResistIndex() {
        byte highest = (byte) Math.max(Math.max(this.fireResist, this.iceResist), this.thunderResist);
        return (byte) (highest == this.fireResist ? 0 : (highest == this.iceResist ? 1 : (highest == this.thunderResist ? 2 : 0)));
    }

    /**
     * After this, threatLevel depends only on HP.
     */
    public final void clearRecentActions() {
        this.recentActions.removeAllElements();
        this.recalculate();
    }

    /**
     * Walks from the end, so a removal does not shift entries not yet checked; every Hazard with
     * this index is removed.
     */
    public final void removeActionsOfType(byte type) {
        for (int pos = this.recentActions.size() - 1; pos >= 0; --pos) {
            Hazard effect = (Hazard) this.recentActions.elementAt(pos);
            if (effect.index == type) {
                this.recentActions.removeElement(effect);
            }
        }

        this.recalculate();
    }

    /**
     * Uses the same backward walk, removing each Hazard whose isExpired(justExpired) is true, then
     * refreshes threatLevel.
     */
    public final void removeExpiredActions(boolean justExpired) {
        for (int pos = this.recentActions.size() - 1; pos >= 0; --pos) {
            Hazard effect = (Hazard) this.recentActions.elementAt(pos);
            if (effect.isExpired(justExpired)) {
                this.recentActions.removeElement(effect);
            }
        }

        this.recalculate();
    }

    /**
     * Stored maxHp plus the duration of every ObjectDef in equipped; Item entries and empty slots
     * add nothing. Each sumEquip method below follows this pattern with its own ObjectDef field.
     */
    public final int getMaxHp() {
        return this.maxHp + this.sumEquipHp();
    }

    private int sumEquipHp() {
        int total = 0;

        for (int pos = 0; pos < this.equipped.size(); ++pos) {
            Object equipment = this.equipped.elementAt(pos);

            if (equipment instanceof ObjectDef) {
                total += ((ObjectDef) equipment).duration;
            }
        }

        return total;
    }

    /**
     * Stored maxMp plus the offsetX of each equipped ObjectDef.
     */
    public final int getMaxMp() {
        return this.maxMp + this.sumEquipMp();
    }

    private int sumEquipMp() {
        int total = 0;

        for (int pos = 0; pos < this.equipped.size(); ++pos) {
            Object equipment = this.equipped.elementAt(pos);

            if (equipment instanceof ObjectDef) {
                total += ((ObjectDef) equipment).offsetX;
            }
        }

        return total;
    }

    /**
     * strength plus the recent-action and equipment bonuses, or 0 outright while
     * BattleCanvas.enableCriticalTargeting() is true.
     */
    public final int getAttack() {
        return BattleCanvas.enableCriticalTargeting() ? 0 : this.strength + this.sumActionAttack() + this.sumEquipAttack();
    }

    /**
     * Totals hpBonus over the recent actions, and gives 0 while BattleCanvas.clearTargeting() is
     * true. Each sumAction method likewise totals one Hazard field across recentActions.
     */
    public final int sumActionAttack() {
        if (BattleCanvas.clearTargeting()) {
            return 0;
        }

        int total = 0;

        for (int pos = 0; pos < this.recentActions.size(); ++pos) {
            total += ((Hazard) this.recentActions.elementAt(pos)).hpBonus;
        }

        return total;
    }

    public final int sumEquipAttack() {
        int total = 0;

        for (int pos = 0; pos < this.equipped.size(); ++pos) {
            Object equipment = this.equipped.elementAt(pos);

            if (equipment instanceof ObjectDef) {
                total += ((ObjectDef) equipment).offsetY;
            }
        }

        return total;
    }

    /**
     * magic plus the atkBonus of the recent actions and the layer of the equipped ObjectDefs.
     */
    public final int getDefenseTotal() {
        return this.magic + this.sumActionDefense() + this.sumEquipDefense();
    }

    public final int sumActionDefense() {
        int total = 0;

        for (int pos = 0; pos < this.recentActions.size(); ++pos) {
            total += ((Hazard) this.recentActions.elementAt(pos)).atkBonus;
        }

        return total;
    }

    public final int sumEquipDefense() {
        int total = 0;

        for (int pos = 0; pos < this.equipped.size(); ++pos) {
            Object equipment = this.equipped.elementAt(pos);

            if (equipment instanceof ObjectDef) {
                total += ((ObjectDef) equipment).layer;
            }
        }

        return total;
    }

    /**
     * skill plus the damage of the recent actions and the kind of the equipped ObjectDefs.
     */
    public final int getAgility() {
        return this.skill + this.sumActionAgility() + this.sumEquipAgility();
    }

    public final int sumActionAgility() {
        int total = 0;

        for (int pos = 0; pos < this.recentActions.size(); ++pos) {
            total += ((Hazard) this.recentActions.elementAt(pos)).damage;
        }

        return total;
    }

    public final int sumEquipAgility() {
        int total = 0;

        for (int pos = 0; pos < this.equipped.size(); ++pos) {
            Object equipment = this.equipped.elementAt(pos);

            if (equipment instanceof ObjectDef) {
                total += ((ObjectDef) equipment).kind;
            }
        }

        return total;
    }

    /**
     * speed plus the knockback of the recent actions and the speed of the equipped ObjectDefs, or
     * 0 while BattleCanvas.enableCriticalTargeting() is true.
     */
    public final int getMagicPower() {
        return BattleCanvas.enableCriticalTargeting() ? 0 : this.speed + this.sumActionMagic() + this.sumEquipMagic();
    }

    public final int sumActionMagic() {
        int total = 0;

        for (int pos = 0; pos < this.recentActions.size(); ++pos) {
            total += ((Hazard) this.recentActions.elementAt(pos)).knockback;
        }

        return total;
    }

    public final int sumEquipMagic() {
        int total = 0;

        for (int pos = 0; pos < this.equipped.size(); ++pos) {
            Object equipment = this.equipped.elementAt(pos);

            if (equipment instanceof ObjectDef) {
                total += ((ObjectDef) equipment).speed;
            }
        }

        return total;
    }

    /**
     * No getter in this class adds these remaining sums to a base stat.
     */
    public final int sumActionSkill() {
        int total = 0;

        for (int pos = 0; pos < this.recentActions.size(); ++pos) {
            total += ((Hazard) this.recentActions.elementAt(pos)).hitDelay;
        }

        return total;
    }

    public final int sumEquipSkill() {
        int total = 0;

        for (int pos = 0; pos < this.equipped.size(); ++pos) {
            Object equipment = this.equipped.elementAt(pos);

            if (equipment instanceof ObjectDef) {
                total += ((ObjectDef) equipment).priority;
            }
        }

        return total;
    }

    public final int sumActionSpeed() {
        int total = 0;

        for (int pos = 0; pos < this.recentActions.size(); ++pos) {
            total += ((Hazard) this.recentActions.elementAt(pos)).duration;
        }

        return total;
    }

    public final int sumEquipSpeed() {
        int total = 0;

        for (int pos = 0; pos < this.equipped.size(); ++pos) {
            Object equipment = this.equipped.elementAt(pos);

            if (equipment instanceof ObjectDef) {
                total += ((ObjectDef) equipment).group;
            }
        }

        return total;
    }

    public final int sumActionTrait() {
        int total = 0;

        for (int pos = 0; pos < this.recentActions.size(); ++pos) {
            total += ((Hazard) this.recentActions.elementAt(pos)).evadeBonus;
        }

        return total;
    }

    public final int sumEquipTrait() {
        int total = 0;

        for (int pos = 0; pos < this.equipped.size(); ++pos) {
            Object equipment = this.equipped.elementAt(pos);

            if (equipment instanceof ObjectDef) {
                total += ((ObjectDef) equipment).rotation;
            }
        }

        return total;
    }

    /**
     * traitBase plus the count of each recent action, cast to byte, so a total outside -128 to 127
     * wraps.
     */
    public final byte getTotalTrait() {
        return (byte) (this.traitBase + this.sumActionFlags());
    }

    private int sumActionFlags() {
        int total = 0;

        for (int i = 0; i < this.recentActions.size(); ++i) {
            total += ((Hazard) this.recentActions.elementAt(i)).count;
        }

        return total;
    }

    /**
     * For each of nine stats, in a fixed order, it asks growth for a random gain and applies only
     * positive gains. It trims each gain so HP and MP stay at most 999 and the byte stats at most
     * 127. Example: strength 120 with a roll of 10 gains 7. Level then rises by one, and
     * grantRewards runs last.
     */
    public final void levelUp(boolean showMessages) {
        // level never goes past GameScreen.instance.maxLevel; at that cap nothing changes.
        if (this.level + 1 > GameScreen.instance.maxLevel) {
            if (showMessages) {
                MenuDraw.showMessage("已達等級上限");
            }
            return;
        }

        if (showMessages) {
            GameUtil.playMusic("bgm004.mid", 1);
        }

        // per-stat gains, kept so that the level-up can be undone
        byte[] diffHistory = null;

        // History is only kept while GameScreen.debugEnabled is set, so undoLevelUp only finds
        // entries for level-ups made then.
        if (GameScreen.debugEnabled) {
            // Indices 0 to 8 hold the gains for maxHp, maxMp, strength, magic, skill, speed, fire,
            // ice and thunder in that order, matching what undoLevelUp subtracts.
            diffHistory = new byte[9];
        }

        int messageY = GameUtil.centerY(GameUtil.fontHeight());
        int statBonus = this.growth.randomHp();
        byte maxBonus;

        if (statBonus > 0) {
            // Example: maxHp 990 and a roll of 20 give a gain of 9.
            if (this.maxHp + statBonus > 999) {
                statBonus = 999 - this.maxHp;
            }

            this.maxHp += statBonus;
            if (statBonus > 0 && showMessages) {
                MenuDraw.showMessageUntilBack("最大HP上升" + statBonus, messageY);
            }
        }

        if (GameScreen.debugEnabled) {
            // Records the gain actually applied, or the roll itself when that roll was not
            // positive.
            diffHistory[0] = (byte) statBonus;
        }

        statBonus = this.growth.randomMp();
        if (statBonus > 0) {
            if (this.maxMp + statBonus > 999) {
                statBonus = 999 - this.maxMp;
            }

            this.maxMp += statBonus;
            if (statBonus > 0 && showMessages) {
                MenuDraw.showMessageUntilBack("最大MP上升" + statBonus, messageY);
            }
        }

        // Refills both HP and MP to the new totals, equipment included, once both maxima have
        // grown.
        this.curHp = this.getMaxHp();
        this.curMp = this.getMaxMp();

        if (GameScreen.debugEnabled) {
            diffHistory[1] = (byte) statBonus;
        }

        statBonus = this.growth.randomAtk();
        if (statBonus > 0) {
            // The byte stats are capped at 127, the largest byte value, so the addition below
            // cannot wrap.
            if (this.strength + statBonus > 127) {
                statBonus = 127 - this.strength;
            }

            this.strength += statBonus;
            if (statBonus > 0 && showMessages) {
                MenuDraw.showMessageUntilBack("力量上升" + statBonus, messageY);
            }
        }

        if (GameScreen.debugEnabled) {
            diffHistory[2] = (byte) statBonus;
        }

        statBonus = this.growth.randomDef();
        maxBonus = 127;
        if (statBonus > 0) {
            if (this.magic + statBonus > maxBonus) {
                statBonus = maxBonus - this.magic;
            }

            this.magic += statBonus;
            if (statBonus > 0 && showMessages) {
                MenuDraw.showMessageUntilBack("魔力上升" + statBonus, messageY);
            }
        }

        if (GameScreen.debugEnabled) {
            diffHistory[3] = (byte) statBonus;
        }

        statBonus = this.growth.randomMag();
        maxBonus = 127;
        if (statBonus > 0) {
            if (this.skill + statBonus > maxBonus) {
                statBonus = maxBonus - this.skill;
            }

            this.skill += statBonus;
            if (statBonus > 0 && showMessages) {
                MenuDraw.showMessageUntilBack("技巧上升" + statBonus, messageY);
            }
        }

        if (GameScreen.debugEnabled) {
            diffHistory[4] = (byte) statBonus;
        }

        statBonus = this.growth.randomSpd();
        if (statBonus > 0) {
            if (this.speed + statBonus > 127) {
                statBonus = 127 - this.speed;
            }

            this.speed += statBonus;
            if (statBonus > 0 && showMessages) {
                MenuDraw.showMessageUntilBack("速度上升" + statBonus, messageY);
            }
        }

        if (GameScreen.debugEnabled) {
            diffHistory[5] = (byte) statBonus;
        }

        statBonus = this.growth.randomRes();
        if (statBonus > 0) {
            if (this.fireResist + statBonus > 127) {
                statBonus = 127 - this.fireResist;
            }

            this.fireResist += statBonus;
            if (statBonus > 0 && showMessages) {
                MenuDraw.showMessageUntilBack("火屬性上升" + statBonus, messageY);
            }
        }

        if (GameScreen.debugEnabled) {
            diffHistory[6] = (byte) statBonus;
        }

        statBonus = this.growth.randomLuk();
        if (statBonus > 0) {
            if (this.iceResist + statBonus > 127) {
                statBonus = 127 - this.iceResist;
            }

            this.iceResist += statBonus;
            if (statBonus > 0 && showMessages) {
                MenuDraw.showMessageUntilBack("冰屬性上升" + statBonus, messageY);
            }
        }

        if (GameScreen.debugEnabled) {
            diffHistory[7] = (byte) statBonus;
        }

        statBonus = this.growth.randomDex();
        if (statBonus > 0) {
            if (this.thunderResist + statBonus > 127) {
                statBonus = 127 - this.thunderResist;
            }

            this.thunderResist += statBonus;
            if (statBonus > 0 && showMessages) {
                MenuDraw.showMessageUntilBack("雷屬性上升" + statBonus, messageY);
            }
        }

        if (GameScreen.debugEnabled) {
            diffHistory[8] = (byte) statBonus;
        }

        if (GameScreen.debugEnabled) {
            // Pushes one entry per level-up, shown or silent, for undoLevelUp to pop in reverse
            // order.
            this.statHistory.push(diffHistory);
        }

        ++this.level;
        // Runs after the increment, so rewards are granted for the level just reached.
        this.growth.grantRewards(this, showMessages);
    }

    /**
     * Pops the latest recorded gains and subtracts each from its stat; curHp and curMp are not
     * lowered along with the maxima. With an empty history it only shows a message.
     */
    public final void undoLevelUp() {
        if (this.statHistory.size() > 0) {
            byte[] history = (byte[]) ((byte[]) this.statHistory.pop());
            this.maxHp -= history[0];
            this.maxMp -= history[1];
            this.strength -= history[2];
            this.magic -= history[3];
            this.skill -= history[4];
            this.speed -= history[5];
            this.fireResist -= history[6];
            this.iceResist -= history[7];
            this.thunderResist -= history[8];
            // Lowered first, so grantRewards then forgets the skills of the undone level.
            --this.level;
            this.growth.grantRewards(this, false);
        } else {
            MenuDraw.showMessage("未升級前不可使用");
        }

    }

    /**
     * The collections and the four-slot equipSlots array are created before readBase, which fills
     * equipSlots and passes this object to grantRewards. equipped then gets six null slots. The
     * first four are filled through loadEquipment from the non-negative equipSlots entries, and
     * the last two start empty. equipSlots is set to null at the end.
     */
    public CharacterData(int id, DataInputStream dis) {
        this.threatLevel = 0;
        this.statHistory = new Stack();
        this.equipSlots = new byte[]{-1, -1, -1, -1};
        this.equipped = new Vector();
        this.recentActions = new Vector();
        this.learnedSpells = new Vector();
        this.items = new Vector();
        this.id = id;
        this.readBase(dis);

        this.equipped.addElement((Object) null);
        this.equipped.addElement((Object) null);
        this.equipped.addElement((Object) null);
        this.equipped.addElement((Object) null);
        this.equipped.addElement((Object) null);
        this.equipped.addElement((Object) null);


        for (int i = 0; i < this.equipSlots.length; ++i) {
            if (this.equipSlots[i] >= 0) {
                this.equipped.setElementAt(
                        GameScreen.instance.database.loadEquipment(this.equipSlots[i]), i);
            }
        }

        this.equipSlots = null;
    }

    /**
     * Passed in by the constructor and written first by save.
     */
    public int id;
    public String name;
    public String description;
    public byte level;
    public byte rateTier;
    /**
     * The base maxima without equipment; getMaxHp and getMaxMp add the equipment bonuses.
     */
    private short maxHp;
    private short maxMp;
    public byte strength;
    public byte magic;
    public byte skill;
    public byte speed;
    public byte fireResist;
    public byte iceResist;
    public byte thunderResist;
    private byte traitBase;
    public byte trait;
    public byte[] equipSlots;
    public byte spellA;
    public byte attackSkillId;
    public byte itemSkillId;
    public byte thirdSkillId;
    public byte skillSlot1;
    public byte skillSlot2;
    public byte skillSlot3;
    public byte skillSlot4;
    public byte weaponSlot;
    /**
     * Six slots, each holding an Item, an ObjectDef or null; only ObjectDef entries add to the
     * stat totals.
     */
    public Vector equipped;
    public int exp;
    /**
     * Held as an int, though save writes it as a short.
     */
    public int curHp;
    public int curMp;
    /**
     * Hazard entries whose fields feed the sumAction totals and threatLevel.
     */
    public Vector recentActions;
    public Vector learnedSpells;
    /**
     * SkillData entries, kept unique by skillIndex through addItem.
     */
    public Vector items;
    public RangedStats growth;
    public WeaponData job;
    /**
     * Set only by recalculate, and not saved.
     */
    public byte threatLevel;
    public static Sprite levelUpSprite;
    /**
     * A stack of nine-byte gain arrays, filled by levelUp only while GameScreen.debugEnabled is
     * set.
     */
    public Stack statHistory;

    static {
        // Loaded once when the class initializes and shared by every instance for the level-up
        // animation.
        levelUpSprite =
                GameUtil.loadSprite("/images/title/lvup.png", 3, 1);
    }

}
