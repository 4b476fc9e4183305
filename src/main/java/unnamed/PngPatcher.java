/*
 * embedData must run before locateChunks. It copies a resource into a byte buffer, inserting
 * partByte1 just before byte index part1, appends the fixed IEND chunk and then finds the PLTE
 * chunk so that its data range is known. locateChunks writes a new CRC for that chunk, decodes the
 * buffer into an Image and drops the buffer, so each embedData call supports one locateChunks
 * call.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// Builds a PNG from a resource with extra bytes spliced in, then rewrites the PLTE chunk's CRC.
public final class PngPatcher {
    private int pixelStart;
    private int pixelEnd;
    private int pixelCount;
    /**
     * Holds the whole PNG buffer between embedData and locateChunks; it is null before the first
     * embedData call and after each locateChunks call.
     */
    private byte[] crcOffset;
    // IEND chunk appended to the end of the image data
    public static byte[] iendChunk = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};

    private void setData(byte[] data) {
        this.crcOffset = data;
        this.locatePlteChunk();
    }

    public final void embedData(String partStr1, int part1, byte[] partByte1) {
        InputStream inputStream = null;
        InputStream inputStream2 = null;
        try {
            int i;
            inputStream = BattleCanvas.openResource(this.getClass(), partStr1);
            inputStream2 = inputStream;
            if (inputStream == null) {
                System.out.println(new StringBuffer().append(partStr1).append("no find").toString());
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int count = 0;
            while ((i = inputStream2.read()) != -1) {
                // The insertion goes before the byte at index part1; an index at or past the
                // resource's length inserts nothing.
                if (count == part1) {
                    byteArrayOutputStream.write(partByte1);
                }
                byteArrayOutputStream.write(i);
                ++count;
            }
            byteArrayOutputStream.write(iendChunk);
            this.setData(byteArrayOutputStream.toByteArray());
            byteArrayOutputStream.close();
            inputStream2.close();
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
    }

    public final Image locateChunks() {
        this.updateCrc();
        Image image = Image.createImage(this.crcOffset, 0, this.crcOffset.length);
        this.crcOffset = null;
        return image;
    }

    // walks the chunks after the 8-byte signature until "PLTE"
    private void locatePlteChunk() {
        int offset = 8;
        int length = 0;
        // Each chunk has 4 length bytes, 4 type bytes, its data and a 4-byte CRC, hence the step
        // of 8 + length + 4.
        while (this.crcOffset[offset + 4] != 80 || this.crcOffset[offset + 5] != 76 || this.crcOffset[offset + 6] != 84 || this.crcOffset[offset + 7] != 69) {
            offset += 8 + this.readBigEndianInt(offset) + 4;
        }
        length = this.readBigEndianInt(offset);
        // For example, a PLTE chunk at offset 33 with length 48 gives pixelStart 41, pixelEnd 89
        // (where its CRC sits) and 16 palette entries of three bytes each.
        this.pixelCount = length / 3;
        this.pixelStart = offset + 8;
        this.pixelEnd = offset + 8 + length;
    }

    private int readBigEndianInt(int offset) {
        // Masking each byte with 0xFF keeps Java's signed bytes from sign-extending into the upper
        // bits.
        return (this.crcOffset[offset] & 0xFF) << 24 | (this.crcOffset[offset + 1] & 0xFF) << 16 | (this.crcOffset[offset + 2] & 0xFF) << 8 | this.crcOffset[offset + 3] & 0xFF;
    }

    // CRC covers the chunk type and the palette data
    private void updateCrc() {
        // Starting 4 bytes before the data takes in the type field, and the result is written
        // big-endian over the chunk's old CRC.
        int crc = Crc32.checksum(this.crcOffset, this.pixelStart - 4, this.pixelCount * 3 + 4);
        this.crcOffset[this.pixelEnd] = (byte)(crc >> 24 & 0xFF);
        this.crcOffset[this.pixelEnd + 1] = (byte)(crc >> 16 & 0xFF);
        this.crcOffset[this.pixelEnd + 2] = (byte)(crc >> 8 & 0xFF);
        this.crcOffset[this.pixelEnd + 3] = (byte)(crc & 0xFF);
    }
}
