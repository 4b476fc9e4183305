/*
 * Holds the stat ranges and skill-learning list for one level, read from a stream: a string, HP
 * and MP ranges as short pairs, seven byte pairs, then a count-prefixed list of two-byte skill
 * entries. Each random method draws one stat from its min and max pair. grantRewards adds or
 * removes skills by comparing the character's level with each entry's required level.
 */
package unnamed;

import java.io.DataInputStream;

public final class RangedStats {
    public short[] hpRange = new short[2];
    public short[] mpRange = new short[2];
    public byte[] atkRange = new byte[2];
    public byte[] defRange = new byte[2];
    public byte[] magRange = new byte[2];
    public byte[] hitRange = new byte[2];
    public byte[] evaRange = new byte[2];
    public byte[] luckRange = new byte[2];
    public byte[] critRange = new byte[2];
    // pairs of skill id and required level
    public byte[][] id;
    public int level;
    public String learnTable;

    public RangedStats(int level, DataInputStream in) {
        this.level = level;
        this.readFrom(in);
    }

    private void readFrom(DataInputStream in) {
        try {
            // The string comes first, as modified UTF-8, so every later field depends on its
            // length prefix being read correctly.
            this.learnTable = in.readUTF();

            int i;
            for(i = 0; i < this.hpRange.length; ++i) {
                this.hpRange[i] = in.readShort();
            }

            for(i = 0; i < this.mpRange.length; ++i) {
                this.mpRange[i] = in.readShort();
            }

            in.readFully(this.atkRange);
            in.readFully(this.defRange);
            in.readFully(this.magRange);
            in.readFully(this.hitRange);
            in.readFully(this.evaRange);
            in.readFully(this.luckRange);
            in.readFully(this.critRange);
            // Each row takes two bytes, skill id then required level; a count above 127 reads as
            // negative, and the allocation throws, which the catch prints.
            this.id = new byte[in.readByte()][2];

            for(i = 0; i < this.id.length; ++i) {
                in.readFully(this.id[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Brings learned skills in line with the level, in list order. An entry (7, 5) adds skill 7 at
     * level 5 or higher when the character lacks it, announcing it if asked, and removes it at
     * level 4 or lower.
     */
    public final void grantRewards(CharacterData character, boolean announce) {
        for(int i = 0; i < this.id.length; ++i) {
            if (character.level >= this.id[i][1]) {
                // The findItem check keeps a skill from being added twice when this runs again at
                // the same level.
                if (character.findItem(this.id[i][0]) == null) {
                    SkillData skill = GameScreen.instance.database.loadSkill(this.id[i][0]);
                    character.items.addElement(skill);
                    if (announce) {
                        MenuDraw.showMessageUntilBack(new StringBuffer().append("習得").append(skill.name).toString(), 0);
                    }
                }
            } else {
                // Removal goes by the loaded skill's skillIndex rather than the raw id byte used
                // for the lookup.
                character.removeItem(GameScreen.instance.database.loadSkill(this.id[i][0]).skillIndex);
            }
        }

    }

    /**
     * Adds the minimum to randomInt of the width max-min+1: a range of 10..15 calls randomInt(6)
     * and adds 10, which stays within 10..15 if randomInt returns 0 up to one less than its
     * argument. The other random methods work the same way on their own pairs.
     */
    public final int randomHp() {
        return GameUtil.randomInt(this.hpRange[1] - this.hpRange[0] + 1) + this.hpRange[0];
    }

    public final int randomMp() {
        return GameUtil.randomInt(this.mpRange[1] - this.mpRange[0] + 1) + this.mpRange[0];
    }

    public final int randomAtk() {
        return GameUtil.randomInt(this.atkRange[1] - this.atkRange[0] + 1) + this.atkRange[0];
    }

    public final int randomDef() {
        return GameUtil.randomInt(this.defRange[1] - this.defRange[0] + 1) + this.defRange[0];
    }

    public final int randomMag() {
        return GameUtil.randomInt(this.magRange[1] - this.magRange[0] + 1) + this.magRange[0];
    }

    /**
     * Draws from hitRange, the fourth byte pair read.
     */
    public final int randomRes() {
        return GameUtil.randomInt(this.hitRange[1] - this.hitRange[0] + 1) + this.hitRange[0];
    }

    /**
     * Draws from evaRange, the fifth byte pair read.
     */
    public final int randomSpd() {
        return GameUtil.randomInt(this.evaRange[1] - this.evaRange[0] + 1) + this.evaRange[0];
    }

    public final int randomLuk() {
        return GameUtil.randomInt(this.luckRange[1] - this.luckRange[0] + 1) + this.luckRange[0];
    }

    /**
     * Draws from critRange, the seventh byte pair read.
     */
    public final int randomDex() {
        return GameUtil.randomInt(this.critRange[1] - this.critRange[0] + 1) + this.critRange[0];
    }
}
