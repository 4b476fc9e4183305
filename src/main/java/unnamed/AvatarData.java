/*
 * Holds two portrait images read from a data stream and turns them into Images through the shared
 * GameScreen pngPatcher. Each image is stored as a path suffix under /images/man/, an int passed
 * to the loader, and a byte payload. The primary image is built once and cached; the alternate one
 * is rebuilt on every call.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class AvatarData{
    public String imageWidth;
    public int frameCount;
    public byte image[];
    public Image cachedImage;
    public String altImageWidth;
    public int altFrameCount;
    public byte altImageBytes[];

    public AvatarData(DataInputStream in){
        super();
        this.readFrom(in);
    }

    /**
     * On an IOException the remaining fields are left null or 0.
     */
    private void readFrom(DataInputStream in){
        try{
            this.imageWidth = in.readUTF();
            this.frameCount = in.readInt();
            // The payload length is read as an int just before the bytes. readFully blocks until
            // exactly that many bytes arrive, or throws at end of stream.
            this.image = new byte[in.readInt()];
            in.readFully(this.image);
            this.altImageWidth = in.readUTF();
            this.altFrameCount = in.readInt();
            this.altImageBytes = new byte[in.readInt()];
            in.readFully(this.altImageBytes);
            return;
        }catch(IOException exception){
            exception.printStackTrace();
            return;
        }
    }

    public final Image getImage(){
        // The first call builds the image from the shared pngPatcher loader, and later calls
        // reuse it.
        if(this.cachedImage == null){
            GameScreen.instance.pngPatcher.embedData(
                    new StringBuffer()
                    .append("/images/man/")
                    .append(this.imageWidth)
                    .toString(),
                    this.frameCount,
                    this.image);
            this.cachedImage =
                GameScreen.instance.pngPatcher.locateChunks();
        }
        return this.cachedImage;
    }

    /**
     * There is no cache here, so each call runs embedData and locateChunks again. As in getImage,
     * embedData runs right before locateChunks with no other pngPatcher call between them.
     */
    public final Image getAltImage(){
        GameScreen.instance.pngPatcher.embedData(
                new StringBuffer()
                .append("/images/man/")
                .append(this.altImageWidth)
                .toString(),
                this.altFrameCount,
                this.altImageBytes);
        return
            GameScreen.instance.pngPatcher.locateChunks();
    }
}
