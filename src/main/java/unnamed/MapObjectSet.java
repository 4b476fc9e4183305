/*
 * Reads, at construction, two count-prefixed arrays of ByteTriple entries from a stream, enabled
 * and then allies, followed by a skipped short and a retry flag.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MapObjectSet {
    public ByteTriple[] enabled;
    public ByteTriple[] allies;
    public boolean canRetry;

    public MapObjectSet(DataInputStream in) {
        this.readFrom(in);
    }

    private void readFrom(DataInputStream in) {
        try {
            // Each count is a signed byte; a value above 127 reads as negative, and the allocation
            // then throws NegativeArraySizeException, which the IOException catch does not handle.
            this.enabled = new ByteTriple[in.readByte()];

            int i;
            for(i = 0; i < this.enabled.length; ++i) {
                this.enabled[i] = new ByteTriple(in);
            }

            this.allies = new ByteTriple[in.readByte()];

            for(i = 0; i < this.allies.length; ++i) {
                this.allies[i] = new ByteTriple(in);
            }

            // These two bytes are read only to stay aligned with the retry flag that follows.
            in.readShort();
            this.canRetry = in.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
