/*
 * Reads an item id, a signed amount and a message flag from a stream. apply then changes the
 * party's inventory by that amount and, when the flag is set, reports the change with the item's
 * database name and the amount.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ItemChange2 {
    public byte itemId;
    public byte amount;
    public boolean showMessage;

    public ItemChange2(DataInputStream in) {
        this.readFrom(in);
    }

    private void readFrom(DataInputStream in) {
        try {
            this.itemId = in.readByte();
            // Signed byte, so amounts run from -128 to 127.
            this.amount = in.readByte();
            this.showMessage = in.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * A non-negative amount adds items and a negative one removes them. The negative value is
     * negated for removeItem, and the message shows it with its minus sign.
     */
    public final void apply() {
        StringBuffer message;
        // Zero counts as a gain, so a zero amount calls addItem and, with the flag set, reports a
        // gain of 0.
        if (this.amount >= 0) {
            CharacterScreen.instance2.party.addItem(this.itemId, this.amount);
            // The party is updated before this check, so a change without a message still takes
            // effect, and the name lookup happens only when a message will be shown.
            if (!this.showMessage) {
                return;
            }

            Item item = GameScreen.instance.database.getThing(this.itemId);
            (message = new StringBuffer("獲得物品：")).append(item.name);
            message.append(" 數量");
            message.append(this.amount);
        } else {
            CharacterScreen.instance2.party.removeItem(this.itemId, (byte) -this.amount);
            if (!this.showMessage) {
                return;
            }

            Item item = GameScreen.instance.database.getThing(this.itemId);
            (message = new StringBuffer("失去物品：")).append(item.name);
            message.append(" 數量");
            message.append(this.amount);
        }

        // Reached only when showMessage is true, since both branches return early otherwise.
        MenuDraw.showMessage(message.toString());
    }
}
