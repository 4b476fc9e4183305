package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ActionRecord {

    private void readFields(DataInputStream inputstream) {
        try {
            // Record layout is a short, a byte, then a boolean. On an IOException the fields read
            // so far are kept.
            this.type = inputstream.readShort();
            this.value = inputstream.readByte();
            // trailing flag, not used
            inputstream.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    public final void apply() {
        // value picks the action on the party's money: 0 sets it to type, 1 adds type with
        // addMoney, 2 takes it away with spendMoney; any other value does nothing.
        switch (this.value) {
            case 0:
                CharacterScreen.instance2.party.money = this.type;
                break;

            case 1:
                CharacterScreen.instance2.party.addMoney(this.type);
                break;

            case 2:
                CharacterScreen.instance2.party.spendMoney(this.type);
                break;
        }
    }

    public ActionRecord(DataInputStream is) {
        readFields(is);
    }

    public int type;
    public byte value;
}
