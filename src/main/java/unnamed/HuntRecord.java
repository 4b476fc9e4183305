/*
 * Reads one hunt entry from a stream and serves it to a listing. It gives the entry's monster, two
 * flags looked up in GameScreen.instance.flagTable, and a set of display lines. The monster's
 * CharacterData is built on the first request and reused after that.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class HuntRecord {

    /**
     * The short between flagA and flagB is read and discarded so the layout stays aligned. A count
     * byte then gives how many CountedItem conditions follow, and each one reads itself from the
     * same stream.
     */
    private void readFields(DataInputStream dis) {
        try {
            this.type = dis.readByte();
            this.mapId = dis.readByte();
            this.name = dis.readUTF();
            this.location = dis.readUTF();
            this.gold = dis.readShort();
            this.flagA = dis.readShort();
            dis.readShort();
            this.flagB = dis.readShort();
            byte count = dis.readByte();

            for (int i = 0; i < count; i++) {
                CountedItem ci = new CountedItem(this, dis);
                this.conditions.addElement(ci);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final CharacterData getMonster() {
        if (this.monster == null) {
            this.monster = GameScreen.instance.database.loadCharacter(this.type);
        }

        return this.monster;
    }

    /**
     * True only when flagTable holds exactly 1 at index flagA; isCaught does the same with flagB.
     */
    public final boolean isListed() {
        byte flag;

        byte[] flags = GameScreen.instance.flagTable;
        flag = flags[this.flagA];
        return flag == 1;
    }

    public final boolean isCaught() {
        byte flag;

        byte[] flags = GameScreen.instance.flagTable;
        flag = flags[this.flagB];
        return flag == 1;
    }

    public final Vector describe() {
        Vector desc = new Vector();
        int charsPerPage = GameUtil.charsFitting(GameScreen.screenWidth - 8, '\u5929');
        int linesNeeded = this.name.length() / charsPerPage;
        int remainder;

        if ((remainder = this.name.length() % charsPerPage) > 0) {
            ++linesNeeded;
        }

        for (int i = 0; i < linesNeeded; ++i) {
            if (remainder > 0 && i == linesNeeded - 1) {
                desc.addElement(this.name.substring(i * charsPerPage, i * charsPerPage + remainder));
            } else {
                desc.addElement(this.name.substring(i * charsPerPage, i * charsPerPage + charsPerPage));
            }
        }

        desc.addElement((new StringBuffer()).append("出現地點：").append(this.location).toString());
        desc.addElement((new StringBuffer()).append("金額：").append(this.gold).toString());

        for (int i = 0; i < this.conditions.size(); ++i) {
            desc.addElement(((CountedItem) this.conditions.elementAt(i)).toString());
        }

        return desc;
    }

    /**
     * Defaults are set first, so the fields are still usable if readFields stops partway.
     */
    public HuntRecord(DataInputStream is) {
        this.name = "";
        this.location = "";
        this.conditions = new Vector();
        readFields(is);
    }

    public byte type;
    public byte mapId;
    public String name;
    public String location;
    public short gold;
    public short flagA;
    public short flagB;
    private CharacterData monster;
    public Vector conditions;
}
