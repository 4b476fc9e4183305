/*
 * Builds a list of hunt records once, at construction, and shows it as a scrollable menu headed by
 * a capture percentage. The constructor reads the record count from a resource, loads each record
 * through the game database, keeps those whose isListed holds and counts those whose isCaught
 * holds. confirmShow asks first and then runs showCatchList, whose loop draws the rows with
 * drawCatchRows and opens drawDetail for the row under the cursor. cursor and scrollOffset are
 * fields, so a later call resumes at the same row.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class HuntingScreen {
    public GameScreen canvas;
    public Graphics g;
    public Vector catchList = new Vector();
    public Image backdropImage;
    public int rowHeight = GameUtil.fontHeight();
    public int listHeight;
    public int rowsPerPage;
    public int scrollOffset;
    public int cursor;
    public int captureRate;
    /**
     * Top of the record's line list in drawDetail; that list ends above the soft-key bar.
     */
    public int detailHeight = 65;

    public HuntingScreen(GameScreen canvas, Graphics canvas2) {
        this.canvas = canvas;
        this.g = canvas2;
        loadCatchData();
    }

    private void loadCatchData() {
        byte bKillCount;
        // The list fills the screen between the band measured by measureWidth(3) and the soft-key
        // sprite. For example, 200 pixels with 16-pixel rows gives 12 rows per page.
        this.listHeight = GameScreen.screenHeight - MenuDraw.measureWidth(3) - ((Layer)MenuDraw.softKeySprite).getHeight();
        this.rowsPerPage = this.listHeight / this.rowHeight;
        try {
            DataInputStream inputStream = new DataInputStream(BattleCanvas.openResource(this.getClass(), "/file/hunting/hunting"));
            // Only the count comes from this resource; the records themselves come from the
            // database by index, from 0 to count - 1.
            bKillCount = inputStream.readByte();
            inputStream.close();
            int iCaptureCount = 0;
            int mmrAdjustment = 0;
            while (mmrAdjustment < bKillCount) {
                HuntRecord record = GameScreen.instance.database.loadHuntRecord(mmrAdjustment);
                if (record.isListed()) {
                    this.catchList.addElement(record);
                }
                // A caught record counts toward the rate even when it is not listed.
                if (record.isCaught()) {
                    ++iCaptureCount;
                }
                ++mmrAdjustment;
            }
            // This gives an integer percentage rounded down, so 7 caught of 20 gives 35. A count
            // of zero throws here, and the catch prints it with backdropImage still unloaded.
            this.captureRate = (int)(iCaptureCount * 100 / bKillCount);
            this.backdropImage = GameUtil.loadImage("/images/face/face.png");
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void confirmShow() {
        // A result of 0 means the first of the two options was chosen; any other result returns
        // without showing the list.
        if (MenuDraw.runOptionMenu(this.backdropImage, "\u662f\u5426\u8981\u770b\u3010\u7375\u6355\u3011\u540d\u55ae", "\u662f", "\u5426") == 0) {
            this.showCatchList();
        }
    }

    private void showCatchList() {
        int mouseKeyStatus;
        this.canvas.clearKey();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("\u7375\u6355\u7387\uff1a");
        stringBuffer.append(this.captureRate);
        stringBuffer.append("%");
        // Built once, because captureRate does not change after loading.
        String capturedMark = stringBuffer.toString();
        do {
            CharacterScreen.instance2.updateFrame();
            MenuDraw.drawBackdrop(this.backdropImage);
            MenuDraw.drawTextPair("\u7375\u6355\u540d\u55ae", capturedMark);
            this.drawCatchRows();
            ((GameCanvas)this.canvas).flushGraphics();
            if (this.canvas.pollKey()) {
                mouseKeyStatus = CharacterScreen.instance2.canvas2.getKeyStates();
                switch (mouseKeyStatus) {
                    case -7: {
                        return;
                    }
                    case -2: {
                        ++this.cursor;
                        // The cursor stops at the last row, and the page scrolls so that it
                        // becomes the bottom visible row.
                        if (this.cursor >= this.catchList.size()) {
                            this.cursor = this.catchList.size() - 1;
                        }
                        if (this.cursor >= this.scrollOffset + this.rowsPerPage) {
                            this.scrollOffset = this.cursor - this.rowsPerPage + 1;
                        }
                        break;
                    }
                    case -1: {
                        --this.cursor;
                        if (this.cursor < 0) {
                            this.cursor = 0;
                        }
                        if (this.cursor < this.scrollOffset) {
                            this.scrollOffset = this.cursor;
                        }
                        break;
                    }
                    case -5: {
                        HuntRecord record;
                        // Select on an empty list leaves the screen. Otherwise the detail is drawn
                        // and keys are cleared before the list loop resumes, so a press left over
                        // from the detail view does not act on the list.
                        if (!this.catchList.isEmpty()) {
                            this.drawDetail(record = (HuntRecord)this.catchList.elementAt(this.cursor));
                            this.canvas.clearKey();
                            break;
                        }
                        return;
                    }
                }
            }
            GameUtil.pause(30);
        } while (true);
    }

    private void drawCatchRows() {
        int top = MenuDraw.measureWidth(3);
        MenuDraw.drawSpriteAt(MenuDraw.menuFrame1, 0, top, GameScreen.screenWidth, this.listHeight);
        int i = 0;
        while (i < this.rowsPerPage) {
            // Indices past the end of the list are skipped, so a short final page leaves blank
            // rows.
            if (this.scrollOffset + i >= 0 && this.scrollOffset + i < this.catchList.size()) {
                HuntRecord record = (HuntRecord)this.catchList.elementAt(this.scrollOffset + i);
                int rowY = top + 8 + i * GameUtil.fontHeight();
                if (record != null) {
                    this.g.setColor(4369);
                    // Only the cursor row gets the filled bar, and the text is white on every row.
                    if (this.scrollOffset + i == this.cursor) {
                        this.g.fillRect(4, rowY - 2, GameScreen.screenWidth - 8, this.rowHeight);
                    }
                    this.g.setColor(0xFFFFFF);
                    this.drawRank(record, 15, rowY - 2);
                    this.g.drawString(record.getMonster().name, 15 + this.rowHeight * 2, rowY - 2, 0);
                    // The caught label's x position is taken from the right edge, less the width
                    // of the monster's name.
                    this.drawCaughtFlag(record, GameScreen.screenWidth - GameUtil.stringWidth(record.getMonster().name) - 20, rowY - 2);
                }
            }
            ++i;
        }
        if (this.catchList.size() == 0) {
            this.g.drawString("\uff08\u7a7a\uff09", 22, top + 24, 0);
        }
    }

    private void drawDetail(HuntRecord record) {
        CharacterData character = record.getMonster();
        // Shows a 40 by 52 frame cut from the avatar image; with no setFrame call the Sprite
        // displays frame 0.
        Sprite sprite = new Sprite(character.getAvatar().getImage(), 40, 52);
        // The portrait file name is taken from the character's description field.
        Image image = GameUtil.loadImage(new StringBuffer().append("/images/face/").append(character.description).toString());
        RangedStats stats = character.growth;
        this.canvas.clearKey();
        Vector team = record.describe();
        MenuDraw.drawBackdrop(image);
        this.g.setColor(0);
        this.g.drawString(character.name, 52, 4, 0);
        this.g.drawString(stats.learnTable, 130, 4, 0);
        this.drawRank(record, 54, 4 + this.rowHeight);
        this.drawCaughtFlag(record, 54, 4 + this.rowHeight * 2);
        sprite.setPosition(127, 13);
        sprite.paint(this.g);
        // The lines from record.describe() are listed in the area between detailHeight and the
        // soft-key bar.
        MenuDraw.runListMenu(team, this.detailHeight, GameScreen.screenHeight - this.detailHeight - ((Layer)MenuDraw.softKeySprite).getHeight(), false, 3294260);
    }

    private void drawRank(HuntRecord record, int iX, int iY) {
        // mapId values 0, 1 and 2 pick one of three rank labels, and any other value draws
        // nothing.
        switch (record.mapId) {
            case 0: {
                this.g.drawString("\u7532\u7d1a", iX, iY, 0);
                break;
            }
            case 1: {
                this.g.drawString("\u4e59\u7d1a", iX, iY, 0);
                break;
            }
            case 2: {
                this.g.drawString("\u4e19\u7d1a", iX, iY, 0);
                break;
            }
        }
    }

    private void drawCaughtFlag(HuntRecord record, int iX, int iY) {
        if (record.isCaught()) {
            this.g.drawString("\u7375\u6355", iX, iY, 0);
        } else {
            this.g.drawString("\u672a\u7375\u6355", iX, iY, 0);
        }
    }
}
