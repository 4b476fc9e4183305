/*
 * Reads a kind byte and a list of UTF strings from a data stream. apply installs the array on the
 * shared entries object: kind 0 sets the battle-state texts, kind 1 the help lines, and other
 * kinds are ignored.
 */
package unnamed;

import java.io.DataInputStream;

public final class LocaleStrings{
    public byte kind;
    public String strings[];

    public LocaleStrings(DataInputStream in){
        super();
        this.readFrom(in);
    }

    private void readFrom(DataInputStream in){
        try{
            this.kind = in.readByte();
            // The count is a signed byte, so at most 127 strings. A negative count makes the
            // allocation throw; the catch absorbs it and strings stays null.
            this.strings = new String[in.readByte()];
            for(int i = 0; i < this.strings.length; i++){
                this.strings[i] = in.readUTF();
            }
            return;
        }catch(Exception exception){
            exception.printStackTrace();
            return;
        }
    }

    public final void apply(){
        switch(this.kind){
            case 0:
                CharacterScreen.instance2.entries.battleState =
                    this.strings;
                return;
            case 1:
                CharacterScreen.instance2.entries.helpLines =
                    this.strings;
                return;
            default:
                return;
        }
    }
}
