/*
 * Holds a byte-counted list of GameEvent objects and a four-bit flag mask in blocks. run always
 * fires the first event, then, unless CharacterScreen.instance2 has set quitToTitle, tries the
 * rest from last down to index 1 and stops at the first tryRun that returns true.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ActionGroup {

    public GameEvent[] actions;

    public byte blocks;

    public ActionGroup(DataInputStream input) {
        readActions(input);
    }

    private void readActions(DataInputStream input) {
        try {
            // On an IOException the trace is printed and any slots not yet read stay null.
            actions = new GameEvent[input.readByte()];
            for (int i = 0; i < actions.length; i++) {
                actions[i] = new GameEvent(input);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void run() {
        actions[0].tryRun(this);
        if (!CharacterScreen.instance2.quitToTitle) {
            for (int i = actions.length - 1; i >= 1; i--) {
                if (actions[i].tryRun(this))
                    break;
            }
        }
    }

    /**
     * -1 always passes; 0 to 3 test bits 0x01 to 0x08, so blocks 0x05 passes 0 and 2; any other
     * value fails.
     */
    public final boolean checkFlag(int flag) {
        if (flag == -1)
            return true;
        switch (flag) {
            case 0 :
                if ((blocks & 0x01) != 0)
                    return true;
                break;
            case 1 :
                if ((blocks & 0x02) != 0)
                    return true;
                break;
            case 2 :
                if ((blocks & 0x04) != 0)
                    return true;
                break;
            case 3 :
                if ((blocks & 0x08) != 0)
                    return true;
                break;
        }
        return false;
    }
}
