/*
 * Restarts background music when a track ends, based on GameUtil.playLoops. A value of -1 leaves
 * the player alone, 1 closes this player and replays currentMusicName through playMusic with -1,
 * and any other value does nothing.
 */
package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MusicEndListener implements PlayerListener {
    public final void playerUpdate(Player player, String eventName, Object eventData) {
        if (eventName.equals("endOfMedia")) {
            if (GameUtil.playLoops == -1) {
                return;
            }
            if (GameUtil.playLoops == 1) {
                // The finished player is closed before a new one is started for the same track
                // name.
                player.close();
                if (GameUtil.currentMusicName != null) {
                    GameUtil.playMusic(GameUtil.currentMusicName, -1);
                }
            }
        }
    }
}
