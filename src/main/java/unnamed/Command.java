/*
 * Reads one byte from the stream, and apply later hands it unchanged to setDirection of whichever
 * unit it is given.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Command {

	public byte param;

	public Command(DataInputStream stream) {
		this.read(stream);
	}

	private void read(DataInputStream stream) {
		try {
			this.param = stream.readByte();

		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}

	public final void apply(BattleCanvas unit) {
		unit.setDirection(this.param);
	}
}
