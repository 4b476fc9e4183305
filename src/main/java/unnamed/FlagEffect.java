/*
 * Reads a two-byte record from a stream and uses it to set or clear one bit of an ActionGroup's
 * blocks mask. Kind 0 to 3 selects the bit value 1, 2, 4 or 8. When enabled is true that bit is
 * ORed in, and when it is false the bit is masked out.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FlagEffect {
    public boolean enabled;
    public byte kind;

    public FlagEffect(DataInputStream data) {
        readFrom(data);
    }

    private void readFrom(DataInputStream data) {
        try {
            // The stream order is the kind byte first and then the boolean, so swapping these
            // reads would misparse every record.
            this.kind = data.readByte();
            this.enabled = data.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public final void applyTo(ActionGroup target) {
        switch (this.kind) {
            case 0:
                // For example, blocks 0x5 with kind 0 and enabled false gives 0x5 & ~1 = 0x4. A
                // kind outside 0..3 leaves blocks unchanged.
                target.blocks = (byte) (this.enabled ? target.blocks | 1 : target.blocks & ~0x1);
                break;
            case 1:
                target.blocks = (byte) (this.enabled ? target.blocks | 0x2 : target.blocks & ~0x2);
                break;
            case 2:
                target.blocks = (byte) (this.enabled ? target.blocks | 0x4 : target.blocks & ~0x4);
                break;
            case 3:
                target.blocks = (byte) (this.enabled ? target.blocks | 0x8 : target.blocks & ~0x8);
                break;
        }
    }
}
