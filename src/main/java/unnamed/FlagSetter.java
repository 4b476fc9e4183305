/*
 * Reads a short index and a boolean, and apply writes 1 or 0 into the shared GameScreen flag table
 * at that index. An index outside the table throws.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FlagSetter {

	public short index;
	public boolean value;

	public FlagSetter(DataInputStream stream) {
		this.read(stream);
	}

	private void read(DataInputStream stream) {
		try {
			this.index = stream.readShort();
			this.value = stream.readBoolean();

		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}

	public final void apply() {
		if (this.value) {
			GameScreen.instance.flagTable[this.index] = 1;
		} else {
			GameScreen.instance.flagTable[this.index] = 0;
		}
	}
}
