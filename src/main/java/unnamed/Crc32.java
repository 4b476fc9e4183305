/*
 * Computes the standard CRC-32 (reflected polynomial 0xEDB88320) over a slice of a byte array,
 * building the 256-entry lookup table lazily on first use.
 */
package unnamed;

public final class Crc32{
    private static int[] crcTable;

    private static void buildCrcTable(){
        crcTable = new int[256];
        for(int n = 0; n < 256; ++n){
            int crc = n;
            for(int k = 0; k < 8; ++k){
                if((crc & 1) == 1){
                    crc = (0xEDB88320 ^ (crc >>> 1));
                }else{
                    crc >>>= 1;
                }
            }
            Crc32.crcTable[n] = crc;
        }
    }

    private static int computeCrc(byte[] byteArray, int startIndex, int numBytes){
        int crc = -1;
        if(crcTable == null){
            buildCrcTable();
        }
        for(int n = startIndex; n < numBytes + startIndex; ++n){
            // Masking with 0xFF drops the sign extension of negative bytes, so the table index
            // stays within 0..255.
            crc=crcTable[(crc ^ byteArray[n]) & 0xFF] ^ (crc >>> 8);
        }
        return crc;
    }

    public static int checksum(byte[] byteArray, int startIndex, int numBytes){
        // The register starts at -1 and is inverted at the end, so an empty slice (numBytes 0)
        // gives ~(-1) = 0.
        return (~computeCrc(byteArray, startIndex, numBytes));
    }
}
