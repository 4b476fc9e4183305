/*
 * Reads one dialog entry from a data stream and plays it as a typewriter-style text box over the
 * current screen. The constructor fills every field from the stream in a fixed order. play() then
 * reveals the text one character per frame by calling drawPage with a growing end index, and it
 * waits for a key whenever a three-line page is full and once more at the end. drawPage sizes and
 * draws the box, the optional face image and the characters, and drawChar picks each character's
 * color from the alignment ranges.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class DialogBox {
    // each entry: color, first and end character index
    public int[][] alignment;
    public String text;
    public String faceName;
    /**
     * Vertical placement used by play(): 0 puts the box at the top, 1 centers it and 2 puts it at
     * the bottom; any other value leaves it at the top.
     */
    public byte alignment2;
    public boolean showBox = true;
    /**
     * Typing delay per character in play(): 0, 1 and 2 pause 10, 50 and 100 ms, and any other
     * value adds no pause.
     */
    public byte faceName2;

    public DialogBox(DataInputStream inputStream) {
        this.readFields(inputStream);
    }

    private void readFields(DataInputStream inputStream) {
        try {
            // The entry count is a single byte, followed by three ints per entry, so the read
            // order must match the resource layout. On IOException the trace is printed and fields
            // not yet read keep their defaults, so showBox stays true.
            this.alignment = new int[(byte)inputStream.readByte()][3];
            for (int i = 0; i < this.alignment.length; ++i) {
                this.alignment[i][0] = inputStream.readInt();
                this.alignment[i][1] = inputStream.readInt();
                this.alignment[i][2] = inputStream.readInt();
            }
            this.text = inputStream.readUTF();
            this.faceName = inputStream.readUTF();
            this.alignment2 = inputStream.readByte();
            this.showBox = inputStream.readBoolean();
            this.faceName2 = inputStream.readByte();
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
    }

    public final void play() {
        // Hides the board cursor while the dialog runs.
        CharacterScreen.instance2.board.highlight = false;
        GameScreen.instance.clearKey();
        int pageStart = 0;
        Image faceImage = null;
        int faceWidth = 0;
        // An empty faceName means no portrait: faceImage stays null and faceWidth stays 0, so the
        // text starts near the left edge.
        if (!this.faceName.equals("")) {
            faceImage = GameUtil.loadImage(new StringBuffer().append("/images/face/").append(this.faceName).toString());
            faceWidth = faceImage.getWidth();
        }
        Image waitImage = GameUtil.loadImage("/images/title/speakwait.png");
        // The line length is the screen width less the portrait and 8 pixels of padding, counted
        // in widths of one CJK character.
        int charsPerLine = GameUtil.charsFitting(GameScreen.screenWidth - faceWidth - 8, '\u5929');
        int iX2 = faceWidth;
        int iY = 0;
        switch (this.alignment2) {
            case 0: {
                iY = 0;
                break;
            }
            case 1: {
                iY = (GameScreen.screenHeight - MenuDraw.measureWidth(3)) / 2;
                break;
            }
            case 2: {
                iY = GameScreen.screenHeight - MenuDraw.measureWidth(3);
                break;
            }
        }
        // The wait arrow sits just past the last text column, and iY2 puts it 13 pixels above the
        // bottom of the box as measured by measureWidth(3).
        int iX = iX2 + charsPerLine * GameUtil.cjkCharWidth();
        int iY2 = iY + MenuDraw.measureWidth(3) - 13;
        // Each pass draws the text from pageStart through counter, so one more character appears
        // per frame.
        for (int counter = 0; counter < this.text.length(); ++counter) {
            CharacterScreen.instance2.updateFrame();
            boolean pageDone = this.drawPage(faceImage, iY, iX2, pageStart, counter, charsPerLine);
            ((GameCanvas)CharacterScreen.instance2.canvas2).flushGraphics();
            switch (this.faceName2) {
                case 0: {
                    GameUtil.pause(10);
                    break;
                }
                case 1: {
                    GameUtil.pause(50);
                    break;
                }
                case 2: {
                    GameUtil.pause(100);
                    break;
                }
            }
            // the select key jumps to the end of the current page
            if (CharacterScreen.instance2.canvas2.getKeyStates() == -5) {
                // A page holds charsPerLine * 3 - 1 characters because drawPage gives the third
                // row one column fewer. Text that fits on one page ends the loop at once and goes
                // to the final wait.
                if (this.text.length() <= charsPerLine * 3 - 1) break;
                // This rounds to the next page boundary. With charsPerLine 10 a page holds 29, so
                // select at counter 5 gives skipTo 34 and counter 34 - 5 = 29. If that is past the
                // end of the text, counter is capped and the loop stops.
                int skipTo = counter + (charsPerLine * 3 - 1);
                if ((counter = skipTo - skipTo % (charsPerLine * 3 - 1)) >= this.text.length()) {
                    counter = this.text.length();
                    break;
                }
                pageDone = true;
            }
            if (!pageDone) continue;
            // wait for a key while the arrow bobs
            int waitFrame = 0;
            int waitY = iY2;
            while (CharacterScreen.instance2.canvas2.getKeyStates() == 0) {
                // The arrow stays at iY2 for frames 1 to 10 and drops 3 pixels for frames 11 to
                // 20, then the cycle restarts. At 30 ms per frame that is about 0.3 s per
                // position.
                if (++waitFrame > 10) {
                    waitY = iY2 + 3;
                }
                if (waitFrame > 20) {
                    waitFrame = 0;
                    waitY = iY2;
                }
                CharacterScreen.instance2.updateFrame();
                this.drawPage(faceImage, iY, iX2, pageStart, counter, charsPerLine);
                CharacterScreen.instance2.graphics.drawImage(waitImage, iX, waitY, 0);
                ((GameCanvas)CharacterScreen.instance2.canvas2).flushGraphics();
                GameUtil.pause(30);
            }
            // The character that overflowed the page becomes the first character of the next page.
            pageStart = counter;
        }
        // After the last character, the final page stays on screen until any key is held.
        while (CharacterScreen.instance2.canvas2.getKeyStates() == 0) {
            CharacterScreen.instance2.updateFrame();
            this.drawPage(faceImage, iY, iX2, pageStart, this.text.length() - 1, charsPerLine);
            ((GameCanvas)CharacterScreen.instance2.canvas2).flushGraphics();
            GameUtil.pause(30);
        }
        System.gc();
    }

    // returns true when the characters do not fit into the three lines
    private boolean drawPage(Image faceImage, int containerY, int iX, int iStartIndex, int iEndIndex, int charsPerLine) {
        int row = 0;
        int col = 0;
        int charW = GameUtil.cjkCharWidth();
        int charH = GameUtil.fontHeight();
        short boxW = GameScreen.screenWidth;
        int height = 0;
        // The box is tall enough for three text lines or the portrait, whichever is larger, plus 8
        // pixels of padding; the portrait is centered vertically within it.
        height = faceImage != null ? Math.max(charH * 3 + 8, faceImage.getHeight() + 8) : charH * 3 + 8;
        boolean needsScroll = false;
        if (this.showBox) {
            MenuDraw.drawSpriteAt(MenuDraw.menuFrame1, 0, containerY, boxW, height);
        }
        if (faceImage != null) {
            CharacterScreen.instance2.graphics.drawImage(faceImage, 2, containerY + (height - faceImage.getHeight()) / 2, 0);
        }
        for (int i = iStartIndex; i <= iEndIndex; ++i) {
            // Rows 0 and 1 take charsPerLine characters and row 2 takes one fewer. Once row
            // reaches 3, each remaining index only marks the page as full.
            if (row < 3) {
                this.drawChar(i, 4 + iX + col * charW, 4 + containerY + row * GameUtil.fontHeight());
                ++col;
                if (row == 2) {
                    if (col < charsPerLine - 1) continue;
                    ++row;
                    col = 0;
                    continue;
                }
                if (col < charsPerLine) continue;
                ++row;
                col = 0;
                continue;
            }
            needsScroll = true;
        }
        return needsScroll;
    }

    private void drawChar(int charIndex, int iX, int iY) {
        CharacterScreen.instance2.graphics.setColor(68, 52, 50);
        for (int i = 0; i < this.alignment.length; ++i) {
            // Ranges are half-open, from first up to but not including end. When ranges overlap,
            // the last matching entry sets the color, and characters in no range keep the default
            // set just above.
            if (charIndex < this.alignment[i][1] || charIndex >= this.alignment[i][2]) continue;
            CharacterScreen.instance2.graphics.setColor(this.alignment[i][0]);
        }
        CharacterScreen.instance2.graphics.drawChar(this.text.charAt(charIndex), iX, iY, 0);
    }
}
