package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Represents a text message displayed in the game's message box.
 */
public final class MessageAction {

    /** The message text displayed to the player. */
    public String text = "";

    /**
     * Creates a new message action from binary data.
     *
     * @param input the data input stream
     */
    public MessageAction(DataInputStream input) {
        readFrom(input);
    }

    /**
     * Reads the message text and skips two trailing bytes.
     *
     * @param input data input stream
     */
    private void readFrom(DataInputStream input) {
        try {
            text = input.readUTF();
            // Two bytes follow the text in the record; they are skipped to keep the stream
            // aligned.
            input.readByte();
            input.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes this music name to the board and plays it.
     */
    public final void show() {
        // The board plays whatever name is stored, so the text is set before playMusic.
        CharacterScreen.instance2.board.eventScript = text;
        CharacterScreen.instance2.board.playMusic();
    }
}
