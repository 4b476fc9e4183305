package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Scene entry type 2: one byte, the pose the unit plays, shown for one frame.
 */
public final class PlayAction {
    public byte pose;

    public PlayAction(DataInputStream in) {
        this.readFrom(in);
    }

    private void readFrom(DataInputStream in) {
        try {
            this.pose = in.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The pose holds for exactly one synced frame before the scene goes on.
     */
    public final void execute(BattleCanvas unit) {
        unit.setPose(this.pose);
        CharacterScreen.instance2.syncFrame();
    }
}
