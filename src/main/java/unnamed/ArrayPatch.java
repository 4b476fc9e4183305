package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One flag write, a short index and a byte value.
 */
public final class ArrayPatch {
	public short index;
	public byte value;

	public ArrayPatch(DataInputStream data) {
		readEntry(data);
	}
	private void readEntry(DataInputStream data) {
		try {
			index = data.readShort();
			value = data.readByte();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public final void apply() {
		// An index outside counterTable throws ArrayIndexOutOfBoundsException, and a negative short
		// is always outside.
		GameScreen.instance.counterTable[index] = value;
	}
};
