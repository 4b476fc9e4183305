/*
 * Stores one weapon: its fixed definition (name, type id2, label, image and effect keys) and its
 * forging progress (level in imageName, use count and eight stats). The constructor reads the full
 * definition, while readFrom and writeState handle only id and the progress fields, in the same
 * order. applyMaterial advances the use count and level and adds a material's bonuses. canUse and
 * isLeveled gate forging, and sprite paths are built from a key plus the current level.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class WeaponData{
    // 武器編號
    public int id;
    public String name = "";
    public byte id2;
    public String label = "";
    public String imageKey = "";
    public String effectKey = "";
    // 武器完成等級
    public byte imageName;
    // 武器累加的使用次數
    public byte usageCount;
    public byte effectKey2;
    public byte armor;
    public byte agility;
    public byte speed;
    public byte intellect;
    public byte charm;
    public byte spirit;
    public byte statH;

    public WeaponData (int id, DataInputStream in) {
        super ();
        this.id = id;
        this.readFields (in);
    }

    /**
     * This field order is the definition format. On an IOException, the fields read so far keep
     * their values and the rest keep their defaults: empty strings or 0.
     */
    private void readFields (DataInputStream in) {
        try {
            this.name = in.readUTF ();
            this.id2 = in.readByte ();
            this.label = in.readUTF ();
            this.imageKey = in.readUTF ();
            this.effectKey = in.readUTF ();
            this.imageName = in.readByte ();
            this.usageCount = in.readByte ();
            this.effectKey2 = in.readByte ();
            this.armor = in.readByte ();
            this.agility = in.readByte ();
            this.speed = in.readByte ();
            this.intellect = in.readByte ();
            this.charm = in.readByte ();
            this.spirit = in.readByte ();
            this.statH = in.readByte ();
            return;
        }
        catch (IOException wep) {
            wep.printStackTrace ();
            return;
        }
    }

    /**
     * Builds the path /images/weapon/ + imageKey + level + .png, so key k at level 3 loads
     * /images/weapon/k3.png. Types 0, 1 and 2 cut the image into 6 equal frames across its width;
     * any other type returns null after the image is loaded.
     */
    public final Sprite createSprite () {
        Image image = null;
        Sprite sprite = null;
        StringBuffer buf = new StringBuffer ();
        buf.append ("/images/weapon/");
        buf.append (this.imageKey);
        buf.append (this.imageName);
        buf.append (".png");
        image = GameUtil.loadImage (buf.toString ());
        switch (this.id2) {
            default: {
                return sprite;
            }
            case 0: {
                sprite = new Sprite (image, image.getWidth () / 6, image.getHeight ());
                break;
            }
            case 1: {
                sprite = new Sprite (image, image.getWidth () / 6, image.getHeight ());
                break;
            }
            case 2: {
                sprite = new Sprite (image, image.getWidth () / 6, image.getHeight ());
            }
        }
        return sprite;
    }

    /**
     * Uses the same path scheme under /images/effect/ with effectKey, splitting the image into
     * frameCount frames in one row.
     */
    public final Sprite createEffect (int frameCount) {
        StringBuffer buf = new StringBuffer ();
        buf.append ("/images/effect/");
        buf.append (this.effectKey);
        buf.append (this.imageName);
        buf.append (".png");
        return GameUtil.loadSprite (buf.toString (), frameCount, 1);
    }

    /**
     * The value range checks receive as the height reach: 2 for types 0 and 2, 100 for type 1, and
     * 0 otherwise.
     */
    public final int getHeightReach () {
        switch (this.id2) {
            default: {
                return 0;
            }
            case 0: {
                return 2;
            }
            case 1: {
                return 100;
            }
            case 2: {
                return 2;
            }
        }
    }

    /**
     * Levels outside 1..7 have a limit of 0, so a non-negative use count fails there.
     */
    public final boolean canUse () {
        if (this.usageCount < this.getMaxUsage ()) {
            return true;
        }
        return false;
    }

    /**
     * True only for levels 1 through 7.
     */
    public final boolean isLeveled () {
        if (this.imageName <= 0 || this.imageName >= 8) {
            return false;
        }
        return true;
    }

    /**
     * Uses per level: 12 at level 1, then 10, 8 and 6, then 5 for levels 5 to 7, and 0 for any
     * other level.
     */
    private int getMaxUsage () {
        switch (this.imageName) {
            case 1: {
                return 12;
            }
            case 2: {
                return 10;
            }
            case 3: {
                return 8;
            }
            case 4: {
                return 6;
            }
            case 5: {
                return 5;
            }
            case 6: {
                return 5;
            }
            case 7: {
                return 5;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Reads back what writeState writes, in the same order, so the two must change together or
     * saved data misaligns. Name, type and keys are not in this record and keep their definition
     * values.
     */
    public final void readFrom (DataInputStream in) {
        try {
            this.id = in.readInt ();
            this.imageName = in.readByte ();
            this.usageCount = in.readByte ();
            this.effectKey2 = in.readByte ();
            this.armor = in.readByte ();
            this.agility = in.readByte ();
            this.speed = in.readByte ();
            this.intellect = in.readByte ();
            this.charm = in.readByte ();
            this.spirit = in.readByte ();
            this.statH = in.readByte ();
            return;
        }
        catch (IOException obj) {
            obj.printStackTrace ();
            return;
        }
    }

    public final void writeState (DataOutputStream dos) {
        try {
            dos.writeInt (this.id);
            dos.writeByte (this.imageName);
            dos.writeByte (this.usageCount);
            dos.writeByte (this.effectKey2);
            dos.writeByte (this.armor);
            dos.writeByte (this.agility);
            dos.writeByte (this.speed);
            dos.writeByte (this.intellect);
            dos.writeByte (this.charm);
            dos.writeByte (this.spirit);
            dos.writeByte (this.statH);
            return;
        }
        catch (Exception wep) {
            wep.printStackTrace ();
            return;
        }
    }

    /**
     * Each forge adds one use. Reaching the level's limit resets the count to 0 and raises the
     * level by one, up to 7. At level 1 with 11 uses, the twelfth makes 12 >= 12, so the count
     * becomes 0 and the level 2. At level 7 the count still resets but the level stays.
     */
    public final void applyMaterial (Item item) {
        this.usageCount ++;
        if (this.usageCount >= this.getMaxUsage ()) {
            this.usageCount = 0;
            if (this.imageName < 7) {
                this.imageName ++;
            }
        }
        // Each positive bonus is added to one stat, capped at 127: armor 120 with attackBonus 10
        // gives value 7 and armor 127. Zero or negative bonuses change nothing. The pairs are
        // level to effectKey2, attackBonus to armor, defenseBonus to agility, agility to speed,
        // dodgeBonus to intellect, subtype to charm, rarity to spirit and slot to statH.
        int value;
        if ((value = item.level) > 0) {
            if (this.effectKey2 + value > 127) {
                value = 127 - this.effectKey2;
            }
            this.effectKey2 += value;
        }
        if ((value = item.attackBonus) > 0) {
            if (this.armor + value > 127) {
                value = 127 - this.armor;
            }
            this.armor += value;
        }
        if ((value = item.defenseBonus) > 0) {
            if (this.agility + value > 127) {
                value = 127 - this.agility;
            }
            this.agility += value;
        }
        if ((value = item.agility) > 0) {
            if (this.speed + value > 127) {
                value = 127 - this.speed;
            }
            this.speed += value;
        }
        if ((value = item.dodgeBonus) > 0) {
            if (this.intellect + value > 127) {
                value = 127 - this.intellect;
            }
            this.intellect += value;
        }
        if ((value = item.subtype) > 0) {
            if (this.charm + value > 127) {
                value = 127 - this.charm;
            }
            this.charm += value;
        }
        if ((value = item.rarity) > 0) {
            if (this.spirit + value > 127) {
                value = 127 - this.spirit;
            }
            this.spirit += value;
        }
        if ((value = item.slot) > 0) {
            if (this.statH + value > 127) {
                value = 127 - this.statH;
            }
            this.statH += value;
        }
    }
}
