/*
 * Reads three consecutive two-byte fields from a stream. If an IOException occurs, the arrays not
 * yet filled keep their zero initial contents.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ByteTriple {
  public byte[] firstBytes = new byte[2];
  public byte[] middleBytes = new byte[2];
  public byte[] endBytes = new byte[2];
  
  public ByteTriple(DataInputStream dis) {
    readFrom(dis);
  }
  
  private void readFrom(DataInputStream dis) {
    try {
      dis.readFully(firstBytes);
      dis.readFully(middleBytes);
      dis.readFully(endBytes);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
