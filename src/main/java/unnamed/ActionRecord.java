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
        // value picks the action on the finished record: 0 stores type in name, 1 passes type to
        // addItem, 2 passes it to removeItem; any other value does nothing.
        switch (this.value) {
            case 0:
                CharacterScreen.instance2.finished.name = this.type;
                break;

            case 1:
                CharacterScreen.instance2.finished.addItem(this.type);
                break;

            case 2:
                CharacterScreen.instance2.finished.removeItem(this.type);
                break;
        }
    }

    public ActionRecord(DataInputStream is) {
        readFields(is);
    }

    public int type;
    public byte value;
}
