/*
 * Reads a kind byte, an index byte and a count byte, in that order, from a stream at construction,
 * and turns them into a display line whose name part comes from the game database according to the
 * kind. If reading fails, the error is printed and any fields not yet read stay zero.
 */
package unnamed;

import java.io.DataInputStream;

public final class CountedItem {
    public byte kind;
    public byte itemIndex;
    public byte count;

    public CountedItem(HuntRecord record, DataInputStream in) {
        this.readFrom(in);
    }

    private void readFrom(DataInputStream in) {
        try {
            this.kind = in.readByte();
            this.itemIndex = in.readByte();
            this.count = in.readByte();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final String toString() {
        StringBuffer text = new StringBuffer();
        // Kind 0 shows an item name and kind 1 a skill name; any other kind gives only
        // the count.
        switch(this.kind) {
            case 0:
                text.append(GameScreen.instance.database.getThing(this.itemIndex).name);
                break;
            case 1:
                text.append(GameScreen.instance.database.loadSkill(this.itemIndex).name);
        }

        // The count label goes straight after the name with no separator, so kind 5 with count 3
        // gives only the label followed by 3.
        text.append("數量：");
        text.append(this.count);
        return text.toString();
    }
}
