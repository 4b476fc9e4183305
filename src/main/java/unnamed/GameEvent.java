/*
 * Holds one scripted trigger, made of up to five conditions and a list of actions read from a
 * stream. tryRun checks the side against the battle round, a flag-table entry, an ActionGroup
 * flag, a counter threshold and the current unit's cell. A condition is skipped when its index is
 * negative. When every condition passes, the actions run in order through runActions. readAction
 * turns a type code into an action object that reads its own data, or into one of three marker
 * strings, and runActions dispatches on the element's runtime type.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameEvent {
    /**
     * Required value of entries.round; a negative value allows any round.
     */
    public byte side;
    /**
     * Index into GameScreen flagTable, whose entry must be at least 1; negative skips the check.
     */
    public byte flagId;
    /**
     * Passed to ActionGroup.checkFlag; negative skips the check.
     */
    public byte itemId;
    /**
     * Index into GameScreen counterTable, compared against threshold; negative skips the check.
     */
    public byte countIndex;
    /**
     * Minimum counter value, read as a signed byte. It is consulted only when countIndex is not
     * negative.
     */
    public byte threshold;
    /**
     * Required grid column of the current unit. A negative value turns off the whole position
     * check, and posY is then ignored.
     */
    public byte posX;
    public byte posY;
    /**
     * Parsed action objects and marker strings, run in list order.
     */
    public Vector actions;

    public GameEvent(final DataInputStream dataInputStream) {
        // The -1 defaults mean no condition, so if reading fails partway, the conditions not yet
        // read stay disabled.
        this.side = -1;
        this.flagId = -1;
        this.itemId = -1;
        this.countIndex = -1;
        this.posX = -1;
        this.posY = -1;
        this.actions = new Vector();
        this.readEvent(dataInputStream);
    }

    private void readEvent(final DataInputStream dataInputStream) {
        try {
            // Layout is seven signed bytes in field order, then an action count byte, then for
            // each action a type byte followed by that action's own data.
            this.side = dataInputStream.readByte();
            this.flagId = dataInputStream.readByte();
            this.itemId = dataInputStream.readByte();
            this.countIndex = dataInputStream.readByte();
            this.threshold = dataInputStream.readByte();
            this.posX = dataInputStream.readByte();
            this.posY = dataInputStream.readByte();
            // The count is a signed byte, so zero or a negative count reads no actions and at most
            // 127 are read. Each type byte is read just before its data.
            for (byte byte1 = dataInputStream.readByte(), b = 0; b < byte1; ++b) {
                readAction(this.actions, dataInputStream, dataInputStream.readByte());
            }
        }
        catch (IOException ex) {
            ((Exception)ex).printStackTrace();
        }
    }

    /**
     * Each constructor consumes its own bytes, so actions must be read strictly in sequence. Codes
     * 23, 29 and 32 add marker strings and read nothing more. Unknown codes add nothing and read
     * nothing.
     */
    public static void readAction(final Vector vector, final DataInputStream dataInputStream, final byte b) {
        switch (b) {
            case 0: {
                vector.addElement(new SpawnAction(dataInputStream));
                break;
            }
            case 1: {
                vector.addElement(new BattleScript(dataInputStream));
                break;
            }
            case 2: {
                vector.addElement(new DialogBox(dataInputStream));
                break;
            }
            case 3: {
                vector.addElement(new EventAction(dataInputStream));
                break;
            }
            case 4: {
                vector.addElement(new SceneData(dataInputStream));
                break;
            }
            case 5: {
                vector.addElement(new LocaleStrings(dataInputStream));
                break;
            }
            case 6: {
                vector.addElement(new EventList(dataInputStream));
                break;
            }
            case 7: {
                vector.addElement(new PartyEvent(dataInputStream));
                break;
            }
            case 8: {
                vector.addElement(new EquipmentLoadout(dataInputStream));
                break;
            }
            case 9: {
                vector.addElement(new ObjectSetting(dataInputStream));
                break;
            }
            case 10: {
                vector.addElement(new UnitPlacement(dataInputStream));
                break;
            }
            case 11: {
                vector.addElement(new ActionCommand(dataInputStream));
                break;
            }
            case 12: {
                vector.addElement(new ActionRule(dataInputStream));
                break;
            }
            case 13: {
                vector.addElement(new ItemChange2(dataInputStream));
                break;
            }
            case 14: {
                vector.addElement(new ItemChange(dataInputStream));
                break;
            }
            case 15: {
                vector.addElement(new ActionRecord(dataInputStream));
                break;
            }
            case 16: {
                vector.addElement(new ActionTrigger(dataInputStream));
                break;
            }
            case 17: {
                vector.addElement(new SkillBinding(dataInputStream));
                break;
            }
            case 18: {
                vector.addElement(new FlagSetter(dataInputStream));
                break;
            }
            case 19: {
                vector.addElement(new ArrayPatch(dataInputStream));
                break;
            }
            case 20: {
                vector.addElement(new Menu(dataInputStream));
                break;
            }
            case 21: {
                vector.addElement(new MessageAction(dataInputStream));
                break;
            }
            case 22: {
                vector.addElement(new AwardResult(dataInputStream));
                break;
            }
            case 23: {
                vector.addElement("overbattle");
                break;
            }
            case 24: {
                vector.addElement(new EntryTable(dataInputStream));
                break;
            }
            case 25: {
                vector.addElement(new GameLoadAction(dataInputStream));
                break;
            }
            case 26: {
                vector.addElement(new FlagEffect(dataInputStream));
                break;
            }
            case 27: {
                vector.addElement(new Branch(dataInputStream));
                break;
            }
            case 28: {
                vector.addElement(new TriggerRule(dataInputStream));
                break;
            }
            case 29: {
                vector.addElement("PASSALL");
                break;
            }
            case 30: {
                vector.addElement(new EffectTrigger(dataInputStream));
                break;
            }
            case 31: {
                vector.addElement(new DropTable(dataInputStream));
                break;
            }
            case 32: {
                vector.addElement("GameOver");
                break;
            }
        }
    }

    public final boolean tryRun(final ActionGroup actionGroup) {
        // Conditions are tested left to right and stop at the first failure. Example: side 1,
        // flagId -1, itemId -1, countIndex 2, threshold 3 and posX -1 fire in round 1 once
        // counterTable[2] reaches 3. The result is true only when the actions ran.
        if (this.checkSide() && hasFlag(this.flagId) && checkFlag(actionGroup, this.itemId) && checkCount(this.countIndex, this.threshold) && this.checkPosition()) {
            runActions(this.actions, actionGroup);
            return true;
        }
        return false;
    }

    private boolean checkSide() {
        if (this.side >= 0) {
            if (this.side == CharacterScreen.instance2.entries.round) {
                return true;
            }
            return false;
        }
        return true;
    }

    public static boolean hasFlag(final int i) {
        if (i >= 0) {
            // A flag counts as set at any value of 1 or more.
            if (GameScreen.instance.flagTable[i] >= 1) {
                return true;
            }
            return false;
        }
        return true;
    }

    public static boolean checkFlag(final ActionGroup actionGroup, final int i) {
        if (i >= 0) {
            return actionGroup.checkFlag(i);
        }
        return true;
    }

    public static boolean checkCount(final int i, final int n) {
        if (i >= 0) {
            // Example: a counter of 3 against threshold 3 passes, and 2 fails.
            if (GameScreen.instance.counterTable[i] >= n) {
                return true;
            }
            return false;
        }
        return true;
    }

    private boolean checkPosition() {
        if (this.posX >= 0) {
            BattleCanvas unit = null;
            // With no battle entries the check uses battleMenu.unit; otherwise it uses the unit
            // whose turn it is.
            if (CharacterScreen.instance2.entries == null) {
                unit = CharacterScreen.instance2.battleMenu.unit;
            }
            else {
                unit = CharacterScreen.instance2.entries.currentUnit();
            }
            // Both coordinates must match exactly.
            if (this.posX == unit.gridX && this.posY == unit.gridY) {
                return true;
            }
            return false;
        }
        return true;
    }

    public static void runActions(final Vector vector, final ActionGroup actionGroup) {
        // Once quitToTitle is set, no action in any list runs.
        if (!CharacterScreen.instance2.quitToTitle) {
            for (int i = 0; i < vector.size(); ++i) {
                final Object o;
                // Elements run one at a time in list order, each finishing before the next.
                if ((o = vector.elementAt(i)) instanceof SpawnAction) {
                    ((SpawnAction)o).spawn();
                }
                else if (o instanceof BattleScript) {
                    ((BattleScript)o).playTurn();
                }
                else if (o instanceof DialogBox) {
                    ((DialogBox)o).play();
                }
                else if (o instanceof EventAction) {
                    ((EventAction)o).apply();
                }
                else if (o instanceof SceneData) {
                    ((SceneData)o).apply();
                }
                else if (o instanceof LocaleStrings) {
                    ((LocaleStrings)o).apply();
                }
                else if (o instanceof EventList) {
                    ((EventList)o).runAll();
                }
                else if (o instanceof PartyEvent) {
                    ((PartyEvent)o).execute();
                }
                else if (o instanceof EquipmentLoadout) {
                    ((EquipmentLoadout)o).applyToCharacter();
                }
                else if (o instanceof ObjectSetting) {
                    ((ObjectSetting)o).apply();
                }
                else if (o instanceof UnitPlacement) {
                    ((UnitPlacement)o).placeUnit();
                }
                else if (o instanceof ActionCommand) {
                    ((ActionCommand)o).execute();
                }
                else if (o instanceof ActionRule) {
                    ((ActionRule)o).apply();
                }
                else if (o instanceof ItemChange2) {
                    ((ItemChange2)o).apply();
                }
                else if (o instanceof ItemChange) {
                    ((ItemChange)o).apply();
                }
                else if (o instanceof ActionRecord) {
                    ((ActionRecord)o).apply();
                }
                else if (o instanceof ActionTrigger) {
                    ((ActionTrigger)o).apply();
                }
                else if (o instanceof SkillBinding) {
                    ((SkillBinding)o).applyBinding();
                }
                else if (o instanceof FlagSetter) {
                    ((FlagSetter)o).apply();
                }
                else if (o instanceof ArrayPatch) {
                    ((ArrayPatch)o).apply();
                }
                else if (o instanceof Menu) {
                    ((Menu)o).runMenu(actionGroup);
                }
                else if (o instanceof MessageAction) {
                    ((MessageAction)o).show();
                }
                else if (o instanceof AwardResult) {
                    ((AwardResult)o).show();
                }
                else if (o instanceof EntryTable) {
                    ((EntryTable)o).addItem(actionGroup);
                }
                else if (o instanceof GameLoadAction) {
                    ((GameLoadAction)o).reset();
                    // A GameLoadAction ends this call, so actions after it in the list do not run.
                    return;
                }
                if (o instanceof FlagEffect) {
                    ((FlagEffect)o).applyTo(actionGroup);
                }
                else if (o instanceof Branch) {
                    ((Branch)o).execute(actionGroup);
                }
                else if (o instanceof TriggerRule) {
                    ((TriggerRule)o).apply(actionGroup);
                }
                else if (o instanceof EffectTrigger) {
                    ((EffectTrigger)o).play();
                }
                else if (o instanceof DropTable) {
                    ((DropTable)o).dispatch(actionGroup);
                }
                else if (o instanceof String) {
                    final String s;
                    // With no battle entries this only stops battleMenu. Otherwise it ends the
                    // battle, switches music, plays the fade and requests the end. Both paths
                    // return and skip later actions.
                    if ((s = (String)o).equals("overbattle")) {
                        if (CharacterScreen.instance2.entries == null) {
                            CharacterScreen.instance2.battleMenu.running = false;
                            return;
                        }
                        CharacterScreen.instance2.entries.battleActive = false;
                        GameUtil.closeMusic();
                        GameUtil.playMusic("bgm002.mid", 1);
                        CharacterScreen.instance2.entries.playFadeAnimation(1);
                        CharacterScreen.instance2.entries.endRequested = true;
                        return;
                    }
                    else if (s.equals("PASSALL")) {
                        // Unlike the other two markers this one does not return, so later actions
                        // still run. quitToTitle stops any further runActions calls.
                        MenuDraw.scrollCredits(OptionsMenu.readLines("maker.txt"));
                        MenuDraw.clearScreen(0);
                        new UploadScreen(true);
                        if (CharacterScreen.instance2.entries == null) {
                            CharacterScreen.instance2.battleMenu.running = false;
                        }
                        else {
                            CharacterScreen.instance2.entries.battleActive = false;
                        }
                        CharacterScreen.instance2.quitToTitle = true;
                        MenuDraw.showMessage("結束儲存，現在將回到標題畫面。");
                    }
                    else if (s.equals("GameOver")) {
                        // Outside a battle this stops the menu and shows a message; inside one it
                        // ends the battle and shows the game-over picture.
                        if (CharacterScreen.instance2.entries == null) {
                            CharacterScreen.instance2.battleMenu.running = false;
                            MenuDraw.showMessage("遊戲結束");
                        }
                        else {
                            CharacterScreen.instance2.entries.battleActive = false;
                            matchesTurn();
                        }
                        // Setting quitToTitle makes every later runActions call do nothing.
                        CharacterScreen.instance2.quitToTitle = true;
                        return;
                    }
                }
            }
        }
    }

    // Shows the game-over picture until any key is pressed.
    private static void matchesTurn() {
        // Loads the picture once and redraws it centred every 100 ms.
        final Image image = GameUtil.loadImage("/images/title/over.png");
        GameUtil.playMusic("bgm003.mid", -1);
        // clearKey runs before the loop polls getKeyStates for a nonzero value.
        GameScreen.instance.clearKey();
        while (GameScreen.instance.getKeyStates() == 0) {
            MenuDraw.clearScreen(0);
            GameScreen.instance.graphics.drawImage(image, GameUtil.centerX(image.getWidth()), GameUtil.centerY(image.getHeight()), 0);
            ((GameCanvas)GameScreen.instance).flushGraphics();
            GameUtil.pause(100);
        }
    }
}
