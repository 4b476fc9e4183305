/*
 * Reads a target row and column and moves a battle unit there. A negative row places the unit on
 * the tile returned by nextTile without walking. Otherwise the unit's movement costs are spread
 * over the board from its current cell, and it walks to the stored cell.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SceneJump{
    public byte row;
    public byte col;

    public SceneJump(DataInputStream in){
        super();
        this.readFrom(in);
    }

    private void readFrom(DataInputStream in){
        try{
            this.row = in.readByte();
            this.col = in.readByte();
            return;
        }catch(IOException iOException){
            iOException.printStackTrace();
        }
    }

    public final void execute(BattleCanvas canvas){
        if(this.row < 0){
            byte[] coords = canvas.nextTile();
            canvas.placeAt(coords[0], coords[1]);
            BattleCanvas.walkPath.removeAllElements();
            return;
        }
        // Flags are cleared before spreading costs and again after the walk, and the shared walk
        // path is emptied first, so no earlier route or marks carry over.
        CharacterScreen.instance2.board.clearFlags();
        BattleCanvas.walkPath.removeAllElements();
        canvas.spreadCost(
                (short) CharacterScreen.instance2.board.tileFlags.length,
                canvas.character.getTotalTrait(),
                canvas.gridX,
                canvas.gridY);
        CharacterScreen.instance2.cursor.cursorState = 0;
        canvas.walkTo(this.row, this.col);
        CharacterScreen.instance2.board.clearFlags();
    }
}
