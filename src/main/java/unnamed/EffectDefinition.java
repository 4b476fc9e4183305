/*
 * Reads an int cell value, skips one byte, then reads a signed count byte and that many
 * MapObjectSet records in order from the same stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class EffectDefinition {

	public MapObjectSet effects[];
	public int cells;

	public EffectDefinition(DataInputStream stream) {
		this.read(stream);
	}

	private void read(DataInputStream stream) {
		try {
			this.cells = stream.readInt();
			stream.readByte();

			// A negative count byte makes the array allocation throw, and that is not caught here.
			int count = stream.readByte();
			this.effects = new MapObjectSet[count];

			for (int i = 0; i < this.effects.length; i++)
				this.effects[i] = new MapObjectSet(stream);

		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}
}
