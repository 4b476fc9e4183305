/*
 * Reads a list of labels, each with its own action list, followed by defaultIndex. runMenu draws
 * the labels in a framed box, highlights the selection, and loops polling keys until select is
 * pressed. It then runs the chosen label's actions through GameEvent.runActions with the given
 * ActionGroup, unless the chosen index equals defaultIndex, and returns.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;

public final class Menu {

    public String[] labels;
    
    public Vector[] actions;
    
    public byte defaultIndex;
    
    public Menu(DataInputStream input) {
        readFrom(input);
    }
    
    private void readFrom(DataInputStream input) {
        try {
            labels = new String[input.readByte()];
            actions = new Vector[labels.length];
            for (int i = 0; i < actions.length; i++) {
                // Stream order per label is the UTF text, an action count byte, then the actions;
                // defaultIndex follows the last label.
                labels[i] = input.readUTF();
                actions[i] = new Vector();
                byte actionCount = input.readByte();
                for (int j = 0; j < actionCount; j++) {
                    GameEvent.readAction(actions[i], input, input
                        .readByte());
                }
            }
            defaultIndex = input.readByte();
            
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    
    public final void runMenu(ActionGroup action) {
        int selected = 0;
        int fontHeight = GameUtil.fontHeight();
        GameScreen.instance.clearKey();
        for (;;) {
            // The frame is drawn on every pass, three font rows plus 8 pixels tall; the bar below
            // is drawn only for indices 0 to 2.
            MenuDraw.drawSpriteAt(MenuDraw.menuFrame1, 0, 0,
                GameScreen.screenWidth, GameUtil.fontHeight() * 3 + 8);
            GameScreen.instance.graphics.setColor(68, 52, 50);
            switch (selected) {
                case 0 :
                    GameScreen.instance.graphics
                        .fillRect(4, 4, GameScreen.screenWidth - 8,
                            fontHeight);
                    break;
                case 1 :
                    GameScreen.instance.graphics
                        .fillRect(4, 4 + fontHeight, GameScreen.screenWidth - 8,
                            fontHeight);
                    break;
                case 2 :
                    GameScreen.instance.graphics
                        .fillRect(4, 4 + fontHeight * 2,
                            GameScreen.screenWidth - 8, fontHeight);
                    break;
            }
            // Rows line up with the bar: with fontHeight 12 and selected 1, the bar and label 1
            // both sit at y 16, and the label is drawn white over it.
            for (int i = 0; i < labels.length; i++) {
                if (i == selected) {
                    GameScreen.instance.graphics.setColor(0xffffff);
                } else {
                    GameScreen.instance.graphics.setColor(68, 52, 50);
                }
                GameScreen.instance.graphics.drawString(
                    labels[i], 4, 4 + i * fontHeight, 0);
            }
            GameUtil.pause(30);
            ((GameCanvas)CharacterScreen.instance2
                .canvas2).flushGraphics();
            if (GameScreen.instance.pollKey()) {
                switch (GameScreen.instance.getKeyStates()) {
                    case -1 : // up
                        selected--;
                        // Up wraps from the first entry to the last.
                        if (selected < 0) {
                            selected = labels.length - 1;
                        }
                        break;
                    case -5 : // select
                        // Choosing defaultIndex closes the menu without running any actions.
                        if (selected != defaultIndex) {
                            GameEvent.runActions(actions[selected], action);
                        }
                        return;
                    case -2 : // down
                        // Down wraps by modulo: with three labels, index 2 becomes 0.
                        selected = (selected + 1) % labels.length;
                        break;
                }
            }
        }
    }
    
}
