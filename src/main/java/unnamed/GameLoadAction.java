/*
 * Reads a map name from a data stream. On reset it stops the current battle mode, loads that map
 * on the shared board, clears cursor and unit state, and requests garbage collection.
 */
package unnamed;

import java.io.DataInputStream;

public final class GameLoadAction{
    public String name;

    public GameLoadAction(DataInputStream in){
        super();
        this.readFrom(in);
    }

    private void readFrom(DataInputStream in){
        try{
            this.name = in.readUTF();
            return;
        }catch(Exception exception){
            exception.printStackTrace();
            return;
        }
    }

    public final void reset(){
        // bossMap is read before load is called. On a boss map the battle menu loop stops and the
        // shared walk path is emptied; otherwise only the battle flag is turned off.
        if(CharacterScreen.instance2.board.bossMap){
            CharacterScreen.instance2.battleMenu.running = false;
            BattleCanvas.walkPath.removeAllElements();
        }else{
            CharacterScreen.instance2.entries.battleActive = false;
        }
        CharacterScreen.instance2.board.load(this.name);
        CharacterScreen.instance2.cursor.offsetX = 0;
        CharacterScreen.instance2.cursor.maxRange = 0;
        CharacterScreen.instance2.canvas.removeAllElements();
        System.gc();
    }
}
