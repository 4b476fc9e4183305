/*
 * Holds two square boolean masks, enabled2 and altShape, each laid over the board centred on a
 * point, and flags board tiles that hold a unit within a height reach. markArea sets layer 0 of
 * tileFlags around the source. markAreaAt sets layer 1 around a chosen point, then adds layer-1
 * cells from enabled2 on the side of the source facing that point, but only when enabled is true.
 * covers tests one cell against enabled2.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class RangeShape {

	public boolean enabled;

	public boolean enabled2[][];
	public boolean altShape[][];

	public RangeShape(DataInputStream stream) {
		this.read(stream);
	}

	private void read(DataInputStream stream) {
		try {
			stream.readByte();
			this.enabled = stream.readBoolean();

			int cols = stream.readByte();
			// Side length is a signed byte, so the mask is side×side and is read row by row as
			// side*side booleans.
			this.enabled2 = new boolean[cols][cols];
			for (int i = 0; i < this.enabled2.length; i++)
				for (int j = 0; j < this.enabled2[0].length; j++)
					this.enabled2[i][j] = stream.readBoolean();

			int size2 = stream.readByte();
			this.altShape = new boolean[size2][size2];
			for (int i = 0; i < this.altShape.length; i++)
				for (int j = 0; j < this.altShape[0].length; j++)
					this.altShape[i][j] = stream.readBoolean();

		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Static, so every instance shares it, and a returned offset is valid only until the next
	 * computeOffset call.
	 */
	private static int[] scratchOffset = new int[2];

	// Top-left corner of a square grid centred on (x, y); reuses a shared array
	private static int[] computeOffset(int gridSize, int x, int y) {
		// Example: gridSize 5 at (10, 7) gives half 2 and offset (8, 5), so mask cell [2][2] lands
		// on (10, 7).
		int half = gridSize / 2;
		scratchOffset[0] = x - half;
		scratchOffset[1] = y - half;
		return scratchOffset;
	}

	/**
	 * Sets layer 0 of tileFlags for each masked cell that holds a unit and whose height difference
	 * from the source is within range.
	 */
	public final void markArea(BattleCanvas source, SkillData skill) {
		int[] off = computeOffset(this.enabled2.length, source.gridX, source.gridY);
		int range = source.getHeightReach(source, skill);
		for (int y = 0; y < this.enabled2.length; y++) {
			for (int x = 0; x < this.enabled2[0].length; x++) {
				// The mask is indexed [row y][column x], and tileFlags is indexed [board y][board
				// x][layer].
				if (this.enabled2[y][x] && CharacterScreen.instance2.board.hasUnit(off[0] + x, off[1] + y)) {
					int diff = Math.abs(CharacterScreen.instance2.board.heightDiff(source.gridX, source.gridY, off[0] + x, off[1] + y));
					if (diff <= range) {
						// Flags are only set to 1 here and never cleared, so stale marks from
						// earlier calls remain.
						CharacterScreen.instance2.board.tileFlags[off[1] + y][off[0] + x][0] = 1;
					}
				}
			}
		}
	}

	public final boolean covers(int originX, int originY, int checkX, int checkY, GameMap map, int range) {
		int[] off = computeOffset(this.enabled2.length, originX, originY);
		for (int y = 0; y < this.enabled2.length; y++) {
			for (int x = 0; x < this.enabled2[0].length; x++) {
				// True only when (checkX, checkY) falls on an enabled mask cell around the origin,
				// holds a unit, and its height difference from the origin, taken from map rather
				// than the board, is within range. Example: origin (10, 7) with a 3×3 mask puts
				// (11, 7) at mask [1][2].
				if (this.enabled2[y][x] && off[0] + x == checkX && off[1] + y == checkY && CharacterScreen.instance2.board.hasUnit(off[0] + x, off[1] + y)) {
					int diff = Math.abs(map.heightDiff(originX, originY, off[0] + x, off[1] + y));
					if (diff <= range) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public final void markAreaAt(BattleCanvas source, SkillData skill, int px, int py) {
		// This mask is centred on the target point (px, py), and heights are measured from there,
		// not from the source.
		int[] off = computeOffset(this.altShape.length, px, py);
		int range = source.getHeightReach(source, skill);
		for (int y = 0; y < this.altShape.length; y++) {
			for (int x = 0; x < this.altShape[0].length; x++) {
				if (this.altShape[y][x] && CharacterScreen.instance2.board.hasUnit(off[0] + x, off[1] + y)) {
					int diff = Math.abs(CharacterScreen.instance2.board.heightDiff(px, py, off[0] + x, off[1] + y));
					if (diff <= range) {
						CharacterScreen.instance2.board.tileFlags[off[1] + y][off[0] + x][1] = 1;
					}
				}
			}
		}
		// The directional pass uses the same range, with the direction taken from the source
		// toward (px, py).
		this.markDirectional(source, source.directionTo(px, py), range);
	}

	private void markDirectional(BattleCanvas source, int direction, int range) {
		int[] off = computeOffset(this.enabled2.length, source.gridX, source.gridY);
		// The offset is computed first, but when enabled is false nothing is marked.
		if (!this.enabled) {
			return;
		}
		int x, y;
		switch (direction) {
		// Direction 0 keeps cells right of the source column, 1 left of it, 2 above the source row
		// and 3 below it. Cells in the source's own column or row are excluded. Example: source
		// (10, 7) with a 3×3 mask under direction 0 keeps only board x 11.
		case 0:
			for (y = 0; y < this.enabled2.length; y++) {
				for (x = 0; x < this.enabled2[0].length; x++) {
					if (this.enabled2[y][x] && x + off[0] > source.gridX && CharacterScreen.instance2.board.hasUnit(off[0] + x, off[1] + y)) {
						int diff = Math.abs(CharacterScreen.instance2.board.heightDiff(source.gridX, source.gridY, off[0] + x, off[1] + y));
						if (diff <= range) {
							CharacterScreen.instance2.board.tileFlags[off[1] + y][off[0] + x][1] = 1;
						}
					}
				}
			}
			break;
		case 1:
			for (y = 0; y < this.enabled2.length; y++) {
				for (x = 0; x < this.enabled2[0].length; x++) {
					if (this.enabled2[y][x] && x + off[0] < source.gridX && CharacterScreen.instance2.board.hasUnit(off[0] + x, off[1] + y)) {
						int diff = Math.abs(CharacterScreen.instance2.board.heightDiff(source.gridX, source.gridY, off[0] + x, off[1] + y));
						if (diff <= range) {
							CharacterScreen.instance2.board.tileFlags[off[1] + y][off[0] + x][1] = 1;
						}
					}
				}
			}
			break;
		case 2:
			for (y = 0; y < this.enabled2.length; y++) {
				for (x = 0; x < this.enabled2[0].length; x++) {
					if (this.enabled2[y][x] && y + off[1] < source.gridY && CharacterScreen.instance2.board.hasUnit(off[0] + x, off[1] + y)) {
						int diff = Math.abs(CharacterScreen.instance2.board.heightDiff(source.gridX, source.gridY, off[0] + x, off[1] + y));
						if (diff <= range) {
							CharacterScreen.instance2.board.tileFlags[off[1] + y][off[0] + x][1] = 1;
						}
					}
				}
			}
			break;
		case 3:
			for (y = 0; y < this.enabled2.length; y++) {
				for (x = 0; x < this.enabled2[0].length; x++) {
					if (this.enabled2[y][x] && y + off[1] > source.gridY && CharacterScreen.instance2.board.hasUnit(off[0] + x, off[1] + y)) {
						int diff = Math.abs(CharacterScreen.instance2.board.heightDiff(source.gridX, source.gridY, off[0] + x, off[1] + y));
						if (diff <= range) {
							CharacterScreen.instance2.board.tileFlags[off[1] + y][off[0] + x][1] = 1;
						}
					}
				}
			}
			break;
		// Any other direction value marks nothing.
		default:
			break;
		}
	}

}
