/*
 * Reads a level record in a fixed order: counted lists of enemies, items and walls as ByteTriple
 * entries, then a short time limit and a mode byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class LevelData {
	public short timeLimit;
	public byte mode;

	public ByteTriple[] enemies;
	public ByteTriple[] items;
	public ByteTriple[] walls;

	public LevelData(DataInputStream data) {
		readLevel(data);
	}
	private void readLevel(DataInputStream data) {
		try {
			// Each count is a signed byte, so a value above 127 reads as negative and the array
			// allocation throws.
			enemies = new ByteTriple[data.readByte()];
			for (int i = 0; i < enemies.length; i++) {
				enemies[i] = new ByteTriple(data);
			}

			items = new ByteTriple[data.readByte()];
			for (int i = 0; i < items.length; i++) {
				items[i] = new ByteTriple(data);
			}

			walls = new ByteTriple[data.readByte()];
			for (int i = 0; i < walls.length; i++) {
				walls[i] = new ByteTriple(data);
			}

			timeLimit = data.readShort();
			mode = data.readByte();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
};
