/*
 * Reads six bytes from a stream and uses them to restyle one unit. placeUnit finds the unit
 * through UnitFinder with the kind, the id and the two position bytes, and gives it a new sprite
 * built from a database image. When animIndex is not negative, it then plays a map effect on the
 * unit's cell one frame at a time, redrawing the screen and sleeping for each frame's delay.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class UnitPlacement {
    public byte kind;
    public byte id;
    public byte posX;
    public byte posY;
    public byte spriteIndex;
    public byte animIndex;

    public UnitPlacement(DataInputStream in) {
        this.readFrom(in);
    }

    private void readFrom(DataInputStream in) {
        try {
            this.kind = in.readByte();
            this.id = in.readByte();
            this.posX = in.readByte();
            this.posY = in.readByte();
            this.spriteIndex = in.readByte();
            this.animIndex = in.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public final void placeUnit() {
        BattleCanvas unit = UnitFinder.findUnit(this.kind, this.id, this.posX, this.posY);
        // With no matching unit, nothing changes and no effect plays.
        if (unit == null) {
            return;
        }
        // The image is cut into 40 by 52 frames; the MIDP Sprite constructor throws
        // IllegalArgumentException if the image size is not a multiple of that.
        unit.sprite = new Sprite(GameScreen.instance.database.loadManImage(this.spriteIndex).getImage(), 40, 52);
        // A negative index skips the effect; as a signed byte, stored values above 127 also read
        // as negative.
        if (this.animIndex >= 0) {
            MapEffect effect;
            effect = GameScreen.instance.database.loadMapEffect(this.animIndex);
            effect.setCell(unit.gridX, unit.gridY);

            // The call blocks for the sum of frameDelays, redrawing the whole screen before each
            // delay.
            for(int frame = 0; frame < effect.frameDelays.length; ++frame) {
                CharacterScreen.instance2.updateFrame();
                effect.update();
                ((GameCanvas)CharacterScreen.instance2.canvas2).flushGraphics();

                try {
                    Thread.sleep(effect.frameDelays[frame]);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
