/*
 * Reads a tile-set record and turns it into a StatRowSprite. loadTiles passes the map image path,
 * the int and the byte block to the shared pngPatcher, then cuts the resulting image into
 * equal-width frames.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class TileSetInfo {
    public int data;
    public String fileName;
    public byte[] data2;
    public byte layer;
    /**
     * Divides the image width in loadTiles and defaults to 1. For example, an image 96 px wide
     * with a value of 4 gives 24 px frames, while 0 would throw ArithmeticException.
     */
    public byte fileName2 = 1;

    public TileSetInfo(DataInputStream data) {
        readFrom(data);
    }

    private void readFrom(DataInputStream data) {
        try {
            this.fileName = data.readUTF();
            this.fileName2 = data.readByte();
            data.readByte();
            this.layer = data.readByte();
            this.data = data.readInt();
            // The byte block is length-prefixed, and readFully either fills it completely or
            // throws EOFException.
            this.data2 = new byte[data.readInt()];
            data.readFully(this.data2);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final StatRowSprite loadTiles() {
        // embedData must run before locateChunks, which returns the image built from the data
        // embedded here.
        GameScreen.instance.pngPatcher.embedData("/images/map/" + this.fileName, this.data, this.data2);
        Image image = GameScreen.instance.pngPatcher.locateChunks();
        return new StatRowSprite(image, image.getWidth() / this.fileName2, image.getHeight(), this.layer);
    }
}
