/*
 * A Sprite that carries a kind code and draws a row of five numbers for it: two status icons and
 * three element icons, each followed by a value from a fixed per-kind table. The tables cover
 * kinds 1 to 7; any other kind gives 0 for every value and -1 for the slot count.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class StatRowSprite extends Sprite{
    public byte kind;
    public byte yOffset;

    public StatRowSprite(Image image, int frameWidth, int frameHeight, byte kind){
        super(image, frameWidth, frameHeight);
        this.kind = kind;
        // yOffset is how much taller a frame is than GameMap.SPRITE_HEIGHT. With a 40 px frame and
        // a 32 px tile height it is 8; the byte cast keeps only the low 8 bits.
        this.yOffset = (byte)(frameHeight - GameMap.SPRITE_HEIGHT);
    }

    /**
     * When panel is true, a 16 px full-width strip is filled at the top first. Icons and digits
     * then sit at fixed x offsets from offset (3, 34, 43, 74, 84, 103, 115, 134, 142, 165), with
     * digits 4 px below y, using the digit sprite the caller passes in.
     */
    public final void draw(Sprite sprite, int offset, int y, boolean panel){
        if(panel){
            MenuDraw.drawSpriteAt(
                    MenuDraw.menuFrame1,
                    0,
                    0,
                    GameScreen.screenWidth,
                    16);
        }
        CharacterScreen.instance2.drawStatusIcon(5, offset + 3, y + 1);
        MenuDraw.drawDigits(sprite, this.frontOffsetX(), offset + 34, y + 4);
        CharacterScreen.instance2.drawStatusIcon(9, offset + 43, y + 1);
        MenuDraw.drawDigits(sprite, this.backOffsetX(), offset + 74, y + 4);
        CharacterScreen.instance2.drawElement(0, offset + 84, y + 2);
        MenuDraw.drawDigits(sprite, this.getRightOffset(), offset + 103, y + 4);
        CharacterScreen.instance2.drawElement(1, offset + 115, y + 2);
        MenuDraw.drawDigits(sprite, this.centerOffset(), offset + 134, y + 4);
        CharacterScreen.instance2.drawElement(2, offset + 142, y + 2);
        MenuDraw.drawDigits(sprite, this.getBottomOffset(), offset + 165, y + 4);
    }

    /**
     * Returns 1 for kinds 1, 2, 5 and 7, and 2 for kinds 3, 4 and 6.
     */
    public final int getSlotCount(){
        switch(this.kind){
            case 1:
                return 1;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 2;
            case 5:
                return 1;
            case 6:
                return 2;
            case 7:
                return 1;
        }
        return -1;
    }

    /**
     * This and the next four tables feed draw's five number slots in order. For kind 4, draw
     * prints 20, -20, -15, 20 and -15.
     */
    private int frontOffsetX(){
        switch(this.kind){
            case 1:
                return 0;
            case 2:
                return 10;
            case 3:
                return -10;
            case 4:
                return 20;
            case 5:
                return 15;
            case 6:
                return -10;
            case 7:
                return 10;
        }
        return 0;
    }

    private int backOffsetX(){
        switch(this.kind){
            case 1:
                return 10;
            case 2:
                return 0;
            case 3:
                return -10;
            case 4:
                return -20;
            case 5:
                return 10;
            case 6:
                return -10;
            case 7:
                return -10;
        }
        return 0;
    }

    public final int getRightOffset(){
        switch(this.kind){
            case 1:
                return 0;
            case 2:
                return 10;
            case 3:
                return -10;
            case 4:
                return -15;
            case 5:
                return 0;
            case 6:
                return 0;
            case 7:
                return 10;
        }
        return 0;
    }

    /**
     * Nonzero only for kinds 3 and 4, which both give 20.
     */
    public final int centerOffset(){
        switch(this.kind){
            case 1:
                return 0;
            case 2:
                return 0;
            case 3:
                return 20;
            case 4:
                return 20;
            case 5:
                return 0;
            case 6:
                return 0;
            case 7:
                return 0;
        }
        return 0;
    }

    public final int getBottomOffset(){
        switch(this.kind){
            case 1:
                return 10;
            case 2:
                return 0;
            case 3:
                return -10;
            case 4:
                return -15;
            case 5:
                return 15;
            case 6:
                return 0;
            case 7:
                return 10;
        }
       return 0;
    }
}
