package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Three two-byte fields read back to back from one stream.
 */
public final class ByteTriple {
  public byte[] firstBytes = new byte[2];
  public byte[] middleBytes = new byte[2];
  public byte[] endBytes = new byte[2];
  
  public ByteTriple(DataInputStream dis) {
    readFrom(dis);
  }
  
  private void readFrom(DataInputStream dis) {
    try {
      // read may return fewer bytes than asked for; any missing bytes stay 0.
      dis.read(firstBytes);
      dis.read(middleBytes);
      dis.read(endBytes);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
