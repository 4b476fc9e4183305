package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Writes the party as record 1 of the store named by CharacterScreen.uploadStoreName, which a new game
 * reads back when it inherits the last save; the constructor does the whole job.
 */
public final class UploadScreen {

    public UploadScreen(boolean ending) {
        try {
            Image bar = GameUtil.loadImage("/images/title/savebar.png");
            Image barDone = GameUtil.loadImage("/images/title/savebar_ok.png");
            int x = GameUtil.centerX(bar.getWidth());
            int y = GameUtil.centerY(bar.getHeight());
            GameScreen.instance.graphics.drawImage(bar, x, y, 0);
            GameScreen.instance.flushGraphics();
            // Any exception from here on skips the rest and is only printed, so the done image is
            // not shown.
            GameUtil.saveRecord(CharacterScreen.uploadStoreName, CharacterScreen.instance2.party.toBytes(), 1);
            MenuDraw.drawProgressBar(100, x, y);
            GameScreen.instance.flushGraphics();
            // Waits for a key before the screen is left.
            MenuDraw.drawImageUntilKey(barDone, x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
