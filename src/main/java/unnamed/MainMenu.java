/*
 * Drives the overworld command menu. run places the party's lead unit at the saved column, row and
 * facing, runs the board's start events unless loadGame ran first, then loops drawing a row of six
 * command icons and dispatching the confirmed one. Sub-loops let the player walk the lead unit to
 * a chosen cell, or pick a party member and then a status, equipment or forge action. saveGame
 * writes five records to the bigmaprms store behind a progress bar, and loadGame reads record 5
 * back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.rms.RecordStore;

public final class MainMenu {
    public CharacterScreen battle;
    /**
     * The board of the screen passed in; its highlight flag, event lists, size and floor layer are
     * used for moving and saving.
     */
    public GameMap back;
    public CommandCursor cursor;
    public GameScreen canvas;
    public Graphics g;
    public BattleCanvas unit;
    public boolean running = true;
    /**
     * Starts true and is cleared only by loadGame, so loadGame must be called before run to
     * suppress the start events.
     */
    public boolean needsSave = true;

    public MainMenu(CharacterScreen screen) {
        // battle is set to the screen first and back to that screen's board.
        this.back = (this.battle = screen).board;
        this.canvas = screen.canvas2;
        this.cursor = screen.cursor;
        this.g = screen.graphics;
    }

    public final void run() {
        // The lead unit is the first party object; firstElement throws NoSuchElementException when
        // the party vector is empty.
        this.unit = (BattleCanvas)this.battle.party.objects.firstElement();
        // reserved holds the saved column, row and facing; moveSelectedUnit rewrites the first two
        // after each walk.
        this.unit.placeAt(CharacterScreen.instance2.party.reserved[0], CharacterScreen.instance2.party.reserved[1]);
        this.unit.setDirection(CharacterScreen.instance2.party.reserved[2]);
        this.battle.canvas.addElement(this.unit);
        if (this.unit != null) {
            // The cursor's offsetX and maxRange are set to the unit's grid column and row here and
            // again after each move.
            this.cursor.offsetX = this.unit.gridX;
            this.cursor.maxRange = this.unit.gridY;
        }

        // needsSave is cleared by loadGame, so the start events run only on a fresh start.
        if (this.needsSave) {
            this.back.startEvents.run();
        }

        // Only a result of 2, which means the options menu returned 6, sets quitToTitle before run
        // returns.
        if (this.runMainMenu() == 2) {
            this.battle.quitToTitle = true;
        }

    }

    /**
     * Returns 2 when the options menu returns 6. It returns 0 only if running becomes false,
     * since nothing in this loop clears it.
     */
    private byte runMainMenu() {
        int selected = 0;
        // Six icon slots sit 22 pixels apart, from left to left+110. top is two thirds of the
        // screen height with the division done first, so a screen 320 high gives 106*2 = 212.
        int left = GameScreen.offsetX2 + 13;
        int top = GameScreen.screenHeight / 3 * 2;
        this.canvas.clearKey();

        while(this.running) {
            // Reset on every frame, because moveSelectedUnit sets it and clears it itself only
            // when a target is confirmed.
            this.back.highlight = false;
            this.battle.updateFrame();
            this.battle.drawCommandIcon(10, left, top);
            this.battle.drawCommandIcon(11, left + 22, top);
            // When trading is off, a placeholder icon fills slot 2, and confirming that slot only
            // shows a message.
            if (GameScreen.isTradeEnabled()) {
                this.battle.drawCommandIcon(12, left + 44, top);
            } else {
                this.battle.drawNoIcon(1, left + 44, top);
            }

            if (GameScreen.isHuntEnabled()) {
                this.battle.drawCommandIcon(13, left + 66, top);
            } else {
                this.battle.drawNoIcon(2, left + 66, top);
            }

            this.battle.drawCommandIcon(9, left + 88, top);
            this.battle.drawCommandIcon(15, left + 110, top);
            // Icon 0 is drawn over the selected slot as the marker, so selection 3 puts it at
            // left+66; the slot's label goes 20 pixels below the row.
            this.battle.drawCommandIcon(0, left + selected * 22, top);
            String label;
            switch(selected) {
                case 0:
                    label = "移動";
                    MenuDraw.drawLabel(label, top + 20);
                    break;
                case 1:
                    label = "部隊";
                    MenuDraw.drawLabel(label, top + 20);
                    break;
                case 2:
                    label = "交易";
                    MenuDraw.drawLabel(label, top + 20);
                    break;
                case 3:
                    label = "獵捕";
                    MenuDraw.drawLabel(label, top + 20);
                    break;
                case 4:
                    label = "設定";
                    MenuDraw.drawLabel(label, top + 20);
                    break;
                case 5:
                    label = "上傳";
                    MenuDraw.drawLabel(label, top + 20);
            }

            this.battle.drawMoneyBar();
            ((GameCanvas)this.canvas).flushGraphics();
            if (this.canvas.pollKey()) {
                // -5 runs the selected command, and -4 and -3 move the selection up or down by
                // one, clamped to 0..5; other key states do nothing.
                switch(this.canvas.getKeyStates()) {
                    case -5:
                        // The key state is cleared before and after the command, so the confirming
                        // press neither carries into the sub-screen nor fires again on return.
                        this.canvas.clearKey();
                        switch(selected) {
                            case 0:
                                this.moveSelectedUnit();
                                break;
                            case 1:
                                this.manageParty();
                                break;
                            case 2:
                                if (GameScreen.isTradeEnabled()) {
                                    (new TradeScreen(this.battle, this.g)).run();
                                } else {
                                    MenuDraw.showMessage("目前無法使用");
                                }
                                break;
                            case 3:
                                if (GameScreen.isHuntEnabled()) {
                                    (new HuntingScreen(this.canvas, this.g)).confirmShow();
                                } else {
                                    MenuDraw.showMessage("目前無法使用");
                                }
                                break;
                            case 4:
                                // Returning 2 here is the only way out of the loop while running
                                // stays true.
                                if (new OptionsMenu(this).runMenu() == 6) {
                                    return 2;
                                }
                                break;
                            case 5:
                                // The upload screen is only constructed, with false, and nothing
                                // is read back from it.
                                new UploadScreen(false);
                        }

                        this.canvas.clearKey();
                        break;
                    case -4:
                        ++selected;
                        if (selected >= 6) {
                            selected = 5;
                        }
                        break;
                    case -3:
                        --selected;
                        if (selected < 0) {
                            selected = 0;
                        }
                }
            }

            // Pauses between frames; the menu redraws even when no key is pressed.
            GameUtil.pause(30);
        }

        return 0;
    }

    /**
     * Lets the player pick a target cell and walks the lead unit there, running the board's step
     * events after each step. It then stores the new cell as the saved position and as the cursor
     * origin.
     */
    private void moveSelectedUnit() {
        this.back.highlight = true;
        // Called from the unit's own cell with four times the board size as the first argument, so
        // a board size of 20 gives 80.
        this.unit.spreadCost((short)(this.back.size * 4), (byte)99, this.unit.gridX, this.unit.gridY);
        // Only a result of 1 moves the unit; any other result leaves the position and reserved
        // untouched, but clearFlags still runs.
        if (this.cursor.runSelectionLoop() == 1) {
            this.back.highlight = false;
            this.unit.buildPath(this.cursor.confirmedX, this.cursor.confirmedY);

            // The step events run once after each step, until walkStep returns false.
            while(this.unit.walkStep()) {
                this.back.stepEvents.run();
            }

            // Writing reserved means a later run places the unit on this cell.
            this.battle.party.reserved[0] = this.unit.gridX;
            this.battle.party.reserved[1] = this.unit.gridY;
            this.battle.cursor.offsetX = this.unit.gridX;
            this.battle.cursor.maxRange = this.unit.gridY;
        }

        this.back.clearFlags();
    }

    /**
     * Shows the party card list until the -7 key. -5 picks an action for the selected member
     * through pickAction, and -2 and -1 move the selection by one within the list size.
     */
    private void manageParty() {
        int selected = 0;
        this.canvas.clearKey();

        while(true) {
            this.battle.drawCardList(CharacterScreen.instance2.party.objects, selected);
            ((GameCanvas)this.canvas).flushGraphics();
            if (this.canvas.pollKey()) {
                BattleCanvas member;
                switch(this.canvas.getKeyStates()) {
                    case -7:
                        return;
                    case -5:
                        int action = this.pickAction(selected);
                        // The member is fetched even when pickAction returned -1; that value
                        // matches no case, so the list simply redraws.
                        member = (BattleCanvas)CharacterScreen.instance2.party.objects.elementAt(selected);
                        switch(action) {
                            case 0:
                                this.battle.runCharacterMenu(member);
                                break;
                            case 1:
                                (new EquipMenu(this.battle, member)).pickItem();
                                break;
                            case 2:
                                if (GameScreen.isForgeEnabled()) {
                                    (new ForgeScreen(this.battle, member)).run();
                                } else {
                                    MenuDraw.showMessage("目前不可使用");
                                }
                        }
                        break;
                    case -2:
                        ++selected;
                        // Clamped to the last index, so with three members the selection stops at
                        // 2.
                        if (selected >= CharacterScreen.instance2.party.objects.size()) {
                            selected = CharacterScreen.instance2.party.objects.size() - 1;
                        }
                        break;
                    case -1:
                        --selected;
                        if (selected < 0) {
                            selected = 0;
                        }
                }
            }

            GameUtil.pause(30);
        }
    }

    /**
     * Returns 0, 1 or 2 for status, equipment or forge on key -5, or -1 on key -7, while the card
     * list stays drawn behind with memberIndex passed to it.
     */
    private int pickAction(int memberIndex) {
        int selected = 0;
        this.canvas.clearKey();
        // Centres three icons, each as wide as battleState: a screen 240 wide with 30-pixel icons
        // gives (240-90)/2 = 75.
        int left = (GameScreen.screenWidth - this.battle.battleState.getWidth() * 3) / 2;
        int top = GameScreen.screenHeight / 2;

        while(true) {
            this.battle.drawCardList(CharacterScreen.instance2.party.objects, memberIndex);
            this.battle.drawCommandIcon(5, left, top);
            this.battle.drawCommandIcon(6, left + 1 * ((Layer)this.battle.battleState).getWidth(), top);
            // Forge can still be chosen when it is disabled; manageParty then shows a message
            // instead of opening it.
            if (GameScreen.isForgeEnabled()) {
                this.battle.drawCommandIcon(14, left + 2 * ((Layer)this.battle.battleState).getWidth(), top);
            } else {
                this.battle.drawNoIcon(0, left + 2 * ((Layer)this.battle.battleState).getWidth(), top);
            }

            this.battle.drawCommandIcon(0, left + selected * ((Layer)this.battle.battleState).getWidth(), top);
            String label;
            switch(selected) {
                case 0:
                    label = "狀態";
                    MenuDraw.drawLabel(label, top + 20);
                    break;
                case 1:
                    label = "裝備";
                    MenuDraw.drawLabel(label, top + 20);
                    break;
                case 2:
                    label = "煉武";
                    MenuDraw.drawLabel(label, top + 20);
            }

            ((GameCanvas)this.canvas).flushGraphics();
            if (this.canvas.pollKey()) {
                switch(this.canvas.getKeyStates()) {
                    case -7:
                        return -1;
                    case -5:
                        return selected;
                    case -4:
                        ++selected;
                        if (selected >= 3) {
                            selected = 2;
                        }
                        break;
                    case -3:
                        --selected;
                        if (selected < 0) {
                            selected = 0;
                        }
                }
            }

            GameUtil.pause(30);
        }
    }

    /**
     * Writes five records to bigmaprms in a fixed order, redrawing the progress bar after each:
     * floor layer bytes to 1, flag table to 2, counter table to 3, party bytes to 4 and the
     * startMap output to 5. Any exception stops the remaining writes and skips the finished image.
     */
    public final void saveGame() {
        try {
            Image bar = GameUtil.loadImage("/images/title/savebar.png");
            Image barDone = GameUtil.loadImage("/images/title/savebar_ok.png");
            int x = GameUtil.centerX(bar.getWidth());
            int y = GameUtil.centerY(bar.getHeight());
            this.g.drawImage(bar, x, y, 0);
            ((GameCanvas)this.canvas).flushGraphics();
            GameUtil.saveRecord("bigmaprms", this.back.floorLayer.getBytes(), 1);
            // The bar steps through 14, 28, 42, 57 and 100 as records 1 to 5 are written.
            MenuDraw.drawProgressBar(14, x, y);
            ((GameCanvas)this.canvas).flushGraphics();
            GameUtil.saveRecord("bigmaprms", GameScreen.instance.flagTable, 2);
            MenuDraw.drawProgressBar(28, x, y);
            ((GameCanvas)this.canvas).flushGraphics();
            GameUtil.saveRecord("bigmaprms", GameScreen.instance.counterTable, 3);
            MenuDraw.drawProgressBar(42, x, y);
            ((GameCanvas)this.canvas).flushGraphics();
            GameUtil.saveRecord("bigmaprms", CharacterScreen.instance2.party.toBytes(), 4);
            MenuDraw.drawProgressBar(57, x, y);
            ((GameCanvas)this.canvas).flushGraphics();
            GameUtil.saveRecord("bigmaprms", startMap(), 5);
            MenuDraw.drawProgressBar(100, x, y);
            ((GameCanvas)this.canvas).flushGraphics();
            MenuDraw.drawImageUntilKey(barDone, x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Record 5 layout is one byte of event flag bits followed by the BGM name as modified UTF-8;
     * loadGame reads it back in the same order. Returns null if writing fails.
     */
    private static byte[] startMap() {
        try {
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytesOut);
            // writeByte keeps only the low 8 bits of blocks, so loadGame reads back the same value
            // only if it fits in a byte.
            out.writeByte(CharacterScreen.instance2.board.stepEvents.blocks);
            out.writeUTF(CharacterScreen.instance2.board.eventScript);
            out.flush();
            // The array is taken after the flush and before the close, so it holds both fields.
            byte[] bytes = bytesOut.toByteArray();
            out.close();
            bytesOut.close();
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Restores only record 5 here. Clearing needsSave makes run() skip the start events.
     */
    public final void loadGame() {
        // Cleared before the read, so the start events stay skipped even if record 5 is missing or
        // unreadable.
        this.needsSave = false;

        try {
            RecordStore store = GameUtil.openRecordStore("bigmaprms");
            try {
                byte[] record = store.getRecord(5);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                // Fields are read in the order startMap wrote them: the flag byte, then the script
                // string.
                this.battle.board.stepEvents.blocks = in.readByte();
                this.battle.board.eventScript = in.readUTF();
                in.close();
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
