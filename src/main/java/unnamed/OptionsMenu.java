/*
 * Runs a blocking options menu that draws its entries over the back buffer, moves a highlight with
 * up and down, changes music volume with left and right, and runs the chosen entry on select. The
 * constructor used decides the entry list. The MainMenu and BattleScene forms start with a save
 * entry, which shifts every later index by one. For that reason drawMenu, handleSelect and both
 * volume methods check gameScreen, then menuSource, to pick their index mapping. The volume and
 * the music flag are static and are shared by every menu instance.
 */
package unnamed;

import core.GameMIDlet;

import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class OptionsMenu {
    public static boolean musicOn = true;
    /**
     * Kept in 0..100, either by reading back the VolumeControl level or by the clamps in the
     * volume methods.
     */
    public static int volume = 50;
    public VolumeControl volumeControl;
    public GameScreen canvas;
    public Graphics graphics;
    /**
     * At most one of gameScreen and menuSource is set. When both are null, the menu uses the
     * six-entry list without the save entry.
     */
    public MainMenu gameScreen;
    public BattleScene menuSource;
    public String[] altMenuSource;
    /**
     * The step grows by one on each press in the same direction and resets when the other
     * direction is pressed. For example, three decreases from 50 give 49, 47 and 44.
     */
    public int decreaseStep = 0;
    public int increaseStep = 0;

    public OptionsMenu(GameScreen canvas, Graphics g) {
        this.canvas = canvas;
        this.graphics = g;
        // Without a save entry, the music toggle is row 0 and the volume row is 1.
        this.altMenuSource = new String[]{"音樂開關", "音樂音量", "操作說明", "製作人員", "版本說明", "回主選單"};
        initVolume();
    }

    public OptionsMenu(MainMenu gameScreen) {
        this.gameScreen = gameScreen;
        this.canvas = gameScreen.canvas;
        this.graphics = gameScreen.g;
        // With the save entry first, the music toggle is row 1 and the volume row is 2.
        this.altMenuSource = new String[]{"儲存進度", "音樂開關", "音樂音量", "操作說明", "製作人員", "版本說明", "回主選單"};
        initVolume();
    }

    public OptionsMenu(BattleScene altSource) {
        this.menuSource = altSource;
        this.canvas = altSource.canvas;
        this.graphics = altSource.graphics2;
        this.altMenuSource = new String[]{"儲存進度", "音樂開關", "音樂音量", "操作說明", "製作人員", "版本說明", "回主選單"};
        initVolume();
    }

    private void initVolume() {
        try {
            // Controls are queried only from a realized, prefetched or started player. Otherwise
            // volumeControl stays null and volume keeps its current static value.
            if (GameUtil.player.getState() == Player.REALIZED || GameUtil.player.getState() == Player.PREFETCHED || GameUtil.player.getState() == Player.STARTED) {
                this.volumeControl = (VolumeControl) ((Controllable) GameUtil.player).getControl("VolumeControl");
                volume = this.volumeControl.getLevel();
            }
        } catch (Exception ex) {
            // A failure is only printed, and the menu still opens.
            ex.printStackTrace();
        }
    }


    /**
     * Returns 0 when the -7 key is pressed. Otherwise it returns the last row's index once that
     * entry is confirmed, since that is the only way handleSelect reports an exit.
     */
    public final int runMenu() {
        boolean exitRequested = false;
        int selectedIndex = 0;
        // The menu frame is tiled into the back buffer once, and drawMenu copies that buffer at
        // the start of every frame.
        MenuDraw.drawTiledSprite(GameScreen.instance.backGraphics, MenuDraw.menuFrame1, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        // Clears any key still held from the previous screen so it is not taken as input.
        this.canvas.clearKey();
        while (true) {
            drawMenu(selectedIndex);
            ((GameCanvas) this.canvas).flushGraphics();
            // Key states not listed here, including no key at all, redraw the frame and poll
            // again, so the loop keeps spinning until a listed key arrives.
            switch (this.canvas.getKeyStates()) {
                case -7:
                    selectedIndex = 0;
                    return selectedIndex;
                case -5:
                    exitRequested = handleSelect(selectedIndex);
                    if (!exitRequested) {
                        continue;
                    } else {
                        return selectedIndex;
                    }
                case -4:
                    increaseVolume(selectedIndex);
                    continue;
                case -3:
                    decreaseVolume(selectedIndex);
                    continue;
                case -2:
                    selectedIndex++;
                    // The highlight wraps around. With seven entries, moving down from row 6 goes
                    // to row 0.
                    if (selectedIndex >= this.altMenuSource.length) {
                        selectedIndex = 0;
                    }
                    continue;
                case -1:
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = this.altMenuSource.length - 1;
                    }
                    continue;
            }
        }

    }

    private void decreaseVolume(int selectedIndex) {
        // Only the volume row reacts, which is row 2 when a save entry exists and row 1 otherwise.
        if (this.gameScreen != null) {
            if (selectedIndex != 2) {
                return;
            }
        } else if (this.menuSource != null) {
            if (selectedIndex != 2) {
                return;
            }
        } else if (selectedIndex != 1) {
            return;
        }
        this.increaseStep = 0;
        this.decreaseStep++;
        volume -= this.decreaseStep;
        if (this.volumeControl != null) {
            // VolumeControl clamps the level to 0..100, and reading it back keeps volume equal to
            // the level the control accepted.
            this.volumeControl.setLevel(volume);
            volume = this.volumeControl.getLevel();
        } else if (volume < 0) {
            volume = 0;
        }
    }

    private void increaseVolume(int selectedIndex) {
        if (this.gameScreen != null) {
            if (selectedIndex != 2) {
                return;
            }
        } else if (this.menuSource != null) {
            if (selectedIndex != 2) {
                return;
            }
        } else if (selectedIndex != 1) {
            return;
        }
        this.decreaseStep = 0;
        this.increaseStep++;
        volume += this.increaseStep;
        if (this.volumeControl != null) {
            this.volumeControl.setLevel(volume);
            volume = this.volumeControl.getLevel();
        } else if (volume > 100) {
            volume = 100;
        }
    }

    /**
     * Returns true only when the last entry is confirmed. Selecting the volume row does nothing
     * here.
     */
    private boolean handleSelect(int selectedIndex) {
        if (this.gameScreen != null) {
            if (selectedIndex == 0) {
                this.gameScreen.saveGame();
            } else if (selectedIndex == 1) {
                toggleMusic();
            } else if (selectedIndex == 3) {
                showControls();
            } else if (selectedIndex == 4) {
                showCredits();
            } else if (selectedIndex == 5) {
                showVersion();
            } else if (selectedIndex == 6 && MenuDraw.showConfirm("是否回到開頭?")) {
                return true;
            }
        } else if (this.menuSource != null) {
            if (selectedIndex == 0) {
                this.menuSource.saveGame();
            } else if (selectedIndex == 1) {
                toggleMusic();
            } else if (selectedIndex == 3) {
                showControls();
            } else if (selectedIndex == 4) {
                showCredits();
            } else if (selectedIndex == 5) {
                showVersion();
            } else if (selectedIndex == 6 && MenuDraw.showConfirm("是否回到開頭?")) {
                return true;
            }
        } else if (selectedIndex == 0) {
            toggleMusic();
        } else if (selectedIndex == 2) {
            showControls();
        } else if (selectedIndex == 3) {
            showCredits();
        } else if (selectedIndex == 4) {
            showVersion();
        } else if (selectedIndex == 5 && MenuDraw.showConfirm("是否回到開頭?")) {
            return true;
        }
        return false;
    }

    private static void toggleMusic() {
        musicOn = !musicOn;
        if (musicOn) {
            // Turning music on restarts playback with -1, and turning it off stops it.
            GameUtil.startPlayback(-1);
        } else {
            GameUtil.stopMusic();
        }
    }

    private static void showControls() {
        Vector lines = readLines("control.txt");
        // readLines has already shown a message when it returns null, so the method just returns.
        if (lines == null) {
            return;
        }
        MenuDraw.runListMenu(lines, 0, GameScreen.screenHeight, true, 0);
    }

    private static void showCredits() {
        Vector lines = readLines("maker.txt");
        if (lines == null) {
            return;
        }
        MenuDraw.runListMenu(lines, 0, GameScreen.screenHeight, true, 0);
    }

    /**
     * Shows the MIDlet-Version attribute, the record key, the script name and the screen
     * dimensions.
     */
    private static void showVersion() {
        Vector lines = new Vector();
        lines.addElement(((MIDlet) GameMIDlet.instance).getAppProperty("MIDlet-Version"));
        lines.addElement(GameScreen.instance.recordKey);
        // Other values of levelCap add no script line.
        switch (GameScreen.instance.levelCap) {
            case 0:
                lines.addElement("繁體");
                break;
            case 1:
                lines.addElement("簡体");
                break;
        }
        // Width and height are joined by a space, for example "240 320".
        lines.addElement("" + GameScreen.screenWidth + " " + GameScreen.screenHeight);
        MenuDraw.runListMenu(lines, 0, GameScreen.screenHeight, true, 0);
    }

    private void drawMenu(int selectedIndex) {
        int rowHeight = GameUtil.fontHeight();
        this.graphics.drawImage(GameScreen.instance.backBuffer, 0, 0, 0);
        for (int index = 0; index < this.altMenuSource.length; index++) {
            // Rows start three row heights plus 10 px from the top. With a row height of 16, row 0
            // is at y=58 and row 2 is at y=90.
            int anchorY = rowHeight * 3 + 10 + index * rowHeight;
            if (selectedIndex == index) {
                // The selected row is drawn in white on a black bar, and the other rows in brown.
                this.graphics.setColor(0);
                this.graphics.fillRect(4, anchorY, GameScreen.screenWidth - 8, rowHeight);
                this.graphics.setColor(16777215);
            } else {
                this.graphics.setColor(68, 52, 50);
            }
            this.graphics.drawString(this.altMenuSource[index], 10, anchorY, 0);
            // Red is used for the ON/OFF label, which appears only beside the music toggle row:
            // row 1 with a save entry, row 0 without.
            this.graphics.setColor(255, 0, 0);
            if (this.gameScreen != null) {
                if (index == 1) {
                    (this.graphics).drawString(musicOn ? "ON" : "OFF", 110, anchorY, 0);
                }
                continue;
            }
            if (this.menuSource != null) {
                if (index == 1) {
                    (this.graphics).drawString(musicOn ? "ON" : "OFF", 110, anchorY, 0);
                }
                continue;
            }
            if (index == 0) {
                (this.graphics).drawString(musicOn ? "ON" : "OFF", 110, anchorY, 0);
            }
        }
        // barTop equals 15 plus (rowIndex + 1) row heights, which places the bar 5 px below the
        // top of the volume row in both layouts. With a row height of 16 and the save entry, the
        // row is at 90 and the bar at 95.
        int rowIndex = this.gameScreen != null ? 4 : (this.menuSource != null ? 4 : 3);
        int barTop = 15 + rowHeight + rowHeight * rowIndex;
        this.graphics.setColor(5639951);
        this.graphics.fillRect(100, barTop, 50, 7);
        this.graphics.setColor(15256174);
        // The filled width is scaled to the 50 px track, so volume 50 fills 25 px.
        this.graphics.fillRect(100, barTop, volume * 50 / 100, 7);
        MenuDraw.drawSoftKeys();
    }

    /**
     * Reads /images/title/<filename> as UTF-8 one character at a time, splitting on '\n' and
     * dropping '\r' so CRLF files give the same lines. Any exception, including a missing
     * resource, shows a message and returns null, which the callers check.
     */
    public static Vector readLines(String filename) {
        try {
            InputStreamReader reader = new InputStreamReader(OptionsMenu.class
                    .getResourceAsStream("/images/title/" + filename), "utf-8");
            StringBuffer buffer = new StringBuffer();
            Vector lines = new Vector();
            int value;
            while ((value = reader.read()) != -1) {
                char symbol;
                if ((symbol = (char) value) == '\n') {
                    lines.addElement(buffer.toString());
                    buffer.delete(0, buffer.length());
                } else {
                    if (symbol == '\r') continue;
                    buffer.append(symbol);
                }
            }
            reader.close();
            return lines;
        } catch (Exception e) {
            MenuDraw.showMessage(filename + " no find");
            return null;
        }
    }
}
