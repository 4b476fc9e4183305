/*
 * Runs one tactical battle: the turn loop, the player's command menus, the pause menu, and saving
 * and loading the battle's progress. run() fires the board's start events and sorts the shared
 * turn list game.canvas. It then calls handleUnitTurn, or browseMap while running is set, until
 * battleActive turns false. A team -1 unit's turn goes from browseMap to runTargetSelect and
 * executeCommand, which dispatches to performAttack, chooseSkill or chooseItem and then to the
 * facing picker adjustUnitState; units with team 0 or above act through runAi, and advanceTurn
 * then ticks effects, moves cursor and starts new rounds. saveGame writes records 1 to 6 of the
 * "battlerms" store and loadGame reads back records 5 and 6, so each writer and its reader must
 * keep the same field order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Keeps the board, screen, map cursor and graphics of the CharacterScreen passed to the
 * constructor as fields, and reads and changes that game's unit list game.canvas as the turn
 * order.
 */
public final class BattleScene {
  public CharacterScreen game;
  public GameMap battle;
  public GameScreen canvas;
  public CommandCursor mapCursor;
  public Graphics graphics2;
  /**
   * Groups of units, matched by layerIndex in findGroupById; buildSaveData records each unit
   * outside team -1 as a position in this vector plus a position in its group's cells, so the
   * order of groups and of their members is part of the save format.
   */
  public Vector groups = new Vector();
  /**
   * List browsed by the pause menu's second entry ("部隊列表", unit list) through browseList.
   */
  public Vector storage = new Vector();

  /**
   * When true, run() calls browseMap for free map browsing instead of handleUnitTurn;
   * handleUnitTurn sets it when browseMap returns 0, and the soft-right key in browseMap clears it
   * again.
   */
  public boolean running;
  public BattleCalculator calculator = new BattleCalculator();
  /**
   * Text lines shown in the top half of showInfoScreen; helpLines fill the bottom half. Both are
   * saved with their lengths, so buildSaveData needs them non-null even though showInfoScreen
   * tolerates null.
   */
  public String[] battleState = new String[0];
  public String[] helpLines = new String[0];
  /**
   * Round counter starting at 1, raised by advanceTurn each time cursor wraps past the last unit,
   * and saved as a short.
   */
  public short round = 1;
  /**
   * Index into game.canvas of the unit whose turn it is; currentUnit reads it and removeUnit
   * re-points it when the list shrinks.
   */
  public int cursor;
  /**
   * Condition of the main loop in run(); cleared when no team -1 unit remains or when the player
   * quits to the title.
   */
  public boolean battleActive;
  /**
   * True for a battle started fresh. loadGame sets it false, which makes run() skip the start
   * events, the initial sort and the opening banner, so the restored turn order stays as saved.
   */
  public boolean canSave;
  /**
   * Starts false here; if it is true when the main loop ends, run() fires the board's end events.
   */
  public boolean endRequested;
  // offsets of the four command icons around a unit, one entry per animation step
  public byte[] spriteDx1;
  public byte[] spriteDy1;
  public byte[] spriteDx2;
  public byte[] spriteDy2;
  public byte[] spriteDx3;
  public byte[] spriteDy3;
  public byte[] spriteDx4;
  public byte[] spriteDy4;

  public BattleScene(CharacterScreen game) {
    GameUtil.loadImage("/images/title/comma.png");
    this.battleActive = true;
    this.canSave = true;
    this.endRequested = false;
    // Each of the eight arrays holds nine steps. Steps 0 and 8 sit at (9, 19) from the unit
    // sprite, steps 0 to 5 spread the icons out to the rest positions runTargetSelect draws, and
    // steps 6 to 8 pull them back; for example spriteDx1[5], spriteDy1[5] = 9, -8 equals the up
    // icon's +9, -8, and the step-5 entries of the other pairs match the down, left and right
    // icons.
    this.spriteDx1 = new byte[] {9, 4, -1, 1, 10, 9, 9, 9, 9};
    this.spriteDy1 = new byte[] {19, 15, 11, -2, -9, -8, 0, 9, 19};
    this.spriteDx2 = new byte[] {9, 17, 21, 18, 8, 9, 9, 9, 9};
    this.spriteDy2 = new byte[] {19, 26, 30, 43, 47, 46, 36, 27, 19};
    this.spriteDx3 = new byte[] {9, 3, -2, -15, -19, -18, -9, 1, 9};
    this.spriteDy3 = new byte[] {19, 28, 32, 29, 18, 19, 19, 19, 19};
    this.spriteDx4 = new byte[] {9, 17, 22, 31, 38, 37, 28, 16, 9};
    this.spriteDy4 = new byte[] {19, 13, 9, 16, 20, 19, 19, 19, 19};
    // The fields below copy the game's current references, so assigning a new board, cursor or
    // graphics to the game afterwards does not reach this scene.
    this.game = game;
    this.battle = game.board;
    this.canvas = game.canvas2;
    this.mapCursor = game.cursor;
    this.graphics2 = game.graphics;
  }

  // bubble sort, highest countItems() first
  private static void sortByPriority(Vector vector) {
    // Sorts in place by character.getMagicPower(), highest first. The flag named sorted is set
    // when a pass swaps anything, so the outer loop stops after the first pass with no swap, and
    // the strict < leaves equal values in their current order. Example: powers 3, 7, 5 become 7,
    // 3, 5 and then 7, 5, 3 in the first pass; the second pass swaps nothing and ends the sort.
    boolean sorted = true;

    for (int i = 0; i < vector.size() - 1 && sorted; ++i) {
      sorted = false;

      for (int j = 0; j < vector.size() - i - 1; ++j) {
        BattleCanvas unit1 = (BattleCanvas) vector.elementAt(j);
        BattleCanvas unit2 = (BattleCanvas) vector.elementAt(j + 1);
        if (unit1.character.getMagicPower() < unit2.character.getMagicPower()) {
          vector.setElementAt(unit1, j + 1);
          vector.setElementAt(unit2, j);
          sorted = true;
        }
      }
    }

  }

  /**
   * Appends every unit with team -1 from CharacterScreen.instance2's unit list to that screen's
   * entries.storage without clearing the target vector first, so a second call adds the same units
   * again.
   */
  private static void collectReserve() {
    for (int i = 0; i < CharacterScreen.instance2.canvas.size(); ++i) {
      BattleCanvas unit = (BattleCanvas) CharacterScreen.instance2.canvas.elementAt(i);
      if (unit.team == -1) {
        CharacterScreen.instance2.entries.storage.addElement(unit);
      }
    }

  }

  /**
   * Linear search over groups for the first one whose layerIndex equals groupId; returns null when
   * none matches, so callers have to check the result.
   */
  public final LayerData findGroupById(int groupId) {
    for (int i = 0; i < this.groups.size(); ++i) {
      LayerData group = (LayerData) this.groups.elementAt(i);
      if (group.layerIndex == groupId) {
        return group;
      }
    }

    return null;
  }

  /**
   * Blocks until the battle ends; each pass of the main loop handles one unit turn or one stretch
   * of free map browsing, and the loop exits only when battleActive is false.
   */
  public final void run() {
    if (this.canSave) {
      // Start events run before the first sort, and both run only for a fresh battle; a battle
      // restored by loadGame keeps the turn order it was saved with.
      this.battle.startEvents.run();
      sortByPriority(this.game.canvas);
    }

    collectReserve();
    // The opening banner, frame 0 of start_win.png, plays only for a fresh battle that is still
    // active at this point.
    if (this.canSave && this.battleActive) {
      this.playFadeAnimation(0);
    }

    while (this.battleActive) {
      if (this.running) {
        this.browseMap();
      } else {
        this.handleUnitTurn();
      }
    }

    // End events fire only when endRequested was set; the defeat path in advanceTurn and the quit
    // paths in this class clear battleActive without setting it.
    if (this.endRequested) {
      CharacterScreen.instance2.board.endEvents.run();
    }

  }

  /**
   * Slides one frame of start_win.png up into the screen centre, holds it two seconds, then slides
   * it back down. Each step paints the sprite into an offscreen image shifted down by step *
   * stepY, turns its opaque black pixels transparent and draws the pixels over a freshly redrawn
   * scene with alpha processing.
   */
  public final void playFadeAnimation(int frameIndex) {
    Sprite sprite;
    sprite = GameUtil.loadSprite("/images/title/start_win.png", 2, 1);
    sprite.setFrame(frameIndex);
    Image image;
    Graphics graphics = (image = Image.createImage(sprite.getWidth(),
        sprite.getHeight())).getGraphics();
    int[] pixels = new int[image.getWidth() * image.getHeight()];
    // Ten equal slide steps: with a 50-pixel-high frame stepY is 5, so the sprite starts 50 pixels
    // down, fully clipped, and climbs to offset 0. Integer division makes the first offset fall
    // short of the height when it is not a multiple of 10: height 45 gives stepY 4 and a first
    // offset of 40.
    int stepY = image.getHeight() / 10;

    int pixel;
    for (int step = 10; step >= 0; --step) {
      // A Graphics from Image.getGraphics starts with black as its colour, so this clears the
      // image to opaque black; the loop below makes that black transparent, leaving only the
      // sprite visible, and any pure black pixel inside the sprite disappears as well.
      graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
      sprite.setPosition(0, step * stepY);
      sprite.paint(graphics);
      image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(),
          image.getHeight());

      // opaque black becomes transparent
      for (int i = 0; i < pixels.length; ++i) {
        // -16777216 is 0xFF000000, opaque black; 0 is fully transparent, which drawRGB honours
        // because its processAlpha argument is true.
        if ((pixel = pixels[i]) == -16777216) {
          pixels[i] = 0;
        }
      }

      // Redrawing the scene first erases the previous step's overlay before the new one is drawn
      // centred.
      this.game.updateFrame();
      this.graphics2.drawRGB(pixels, 0, image.getWidth(),
          GameUtil.centerX(image.getWidth()), GameUtil.centerY(image.getHeight()),
          image.getWidth(), image.getHeight(), true);
      ((GameCanvas) this.game.canvas2).flushGraphics();
      GameUtil.pause(30);
    }

    // Holds the fully shown banner for two seconds before it slides out.
    GameUtil.pause(2000);

    // Same steps in reverse order, moving the sprite down and out of the image.
    for (int step = 0; step <= 10; ++step) {
      graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
      sprite.setPosition(0, step * stepY);
      sprite.paint(graphics);
      image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(),
          image.getHeight());

      for (int i = 0; i < pixels.length; ++i) {
        if ((pixel = pixels[i]) == -16777216) {
          pixels[i] = 0;
        }
      }

      this.game.updateFrame();
      this.graphics2.drawRGB(pixels, 0, image.getWidth(),
          GameUtil.centerX(image.getWidth()), GameUtil.centerY(image.getHeight()),
          image.getWidth(), image.getHeight(), true);
      ((GameCanvas) this.game.canvas2).flushGraphics();
      GameUtil.pause(30);
    }

    System.gc();
  }

  /**
   * Lets the player move the map cursor until a result is chosen. Returns 1 after fire on an
   * eligible tile, with that tile stored in mapCursor.confirmedX and confirmedY, and 0 after soft
   * right or after a quit from the pause menu, which also clears battleActive.
   */
  private byte browseMap() {
    this.canvas.clearKey();
    this.mapCursor.cursorState = 1;
    this.battle.highlight = true;

    while (true) {
      this.game.updateFrame();
      // Looks up the unit on the cursor's tile, with mapCursor.offsetX and maxRange serving as the
      // cursor's x and y throughout this class; with a unit its status panel fills the top and the
      // tile info sits below at y 32, otherwise a walkable tile's info is drawn at y 0.
      BattleCanvas selectedUnit = this.findUnitAt(this.mapCursor.offsetX,
          this.mapCursor.maxRange);
      if (selectedUnit != null) {
        this.drawUnitStatus(selectedUnit, GameScreen.offsetX2, 0);
        this.battle.getUnitAt(this.mapCursor.offsetX, this.mapCursor.maxRange,
            this.mapCursor.layer).draw(this.game.whiteNumberSmall, GameScreen.offsetX2, 32, false);
      } else if (this.battle.getWalkableTile(this.mapCursor.offsetX,
          this.mapCursor.maxRange) != null) {
        this.battle.getUnitAt(this.mapCursor.offsetX, this.mapCursor.maxRange,
            this.mapCursor.layer).draw(this.game.whiteNumberSmall, GameScreen.offsetX2, 0, true);
      }

      ((GameCanvas) this.canvas).flushGraphics();
      switch (this.canvas.getKeyStates()) {
        // Soft right leaves free-browse mode, so run() goes back to handleUnitTurn for the current
        // unit.
        case -7: // soft right
          this.running = false;
          return 0;
        case -6: // soft left
          // openMainMenu returns true only when the options menu returned 6; that ends the battle
          // and flags a return to the title.
          if (this.openMainMenu()) {
            this.battleActive = false;
            this.game.quitToTitle = true;
            return 0;
          }
          break;
        case -5: { // fire
          StatRowSprite cellData;
          // Fire confirms only a tile for which battle.isBossTile is true and whose cell data
          // exists with a kind other than 0; on any other tile the loop keeps running.
          if (this.battle.isBossTile(this.mapCursor.offsetX, this.mapCursor.maxRange) && (cellData = this.battle.getUnitAt(this.mapCursor.offsetX, this.mapCursor.maxRange, this.mapCursor.layer)) != null && cellData.kind != 0) {
            this.mapCursor.confirmedX = this.mapCursor.offsetX;
            this.mapCursor.confirmedY = this.mapCursor.maxRange;
            return 1;
          }
          break;
        }
        // Each arrow key moves the cursor one step through the method paired with it here: right
        // with moveDown, left with moveUp, down with moveLeft and up with moveRight.
        case -4: // right
          this.mapCursor.moveDown(1);
          break;
        case -3: // left
          this.mapCursor.moveUp(1);
          break;
        case -2: // down
          this.mapCursor.moveLeft(1);
          break;
        case -1: // up
          this.mapCursor.moveRight(1);
          break;
        case 35: // #
          // '#' asks "是否存檔？" (save?) and writes the save through saveGame when confirmed.
          if (MenuDraw.showConfirm("是否存檔？")) {
            this.saveGame();
          }
          break;
        case 49: // 1
          // Setting HP to 0 and removing the unit only happens when GameScreen.debugEnabled
          // is set.
          if (GameScreen.debugEnabled && selectedUnit != null) {
            selectedUnit.character.setCurHp(0);
            this.removeUnit(selectedUnit);
          }
          break;
        case 51: // 3
          // '3' opens the character menu for the unit under the cursor; on a tile without a unit
          // nothing happens.
          if (selectedUnit != null) {
            this.game.runCharacterMenu(selectedUnit);
          }
      }

      GameUtil.pause(30);
    }
  }

  /**
   * Plays one turn for the unit at cursor: a team -1 unit is moved and given a command by the
   * player, a unit with team 0 or above is brought into view and acts through runAi, and a unit
   * for which canAttackNow() is false is skipped. battle.clearFlags() runs at the end of every
   * path except the quit return.
   */
  private void handleUnitTurn() {
    BattleCanvas currentUnit;
    if ((currentUnit = this.currentUnit()).canAttackNow()) {
      // The map cursor starts on the acting unit's tile, so browseMap and the camera both work
      // from there.
      this.mapCursor.offsetX = currentUnit.gridX;
      this.mapCursor.maxRange = currentUnit.gridY;
      this.mapCursor.layer = currentUnit.gridZ;
      if (currentUnit.team == -1) {
        // Position and facing are saved before the move so that a cancelled command can put the
        // unit back where it stood.
        currentUnit.prepareMove();
        byte originalX = currentUnit.gridX;
        byte originalY = currentUnit.gridY;
        byte originalZ = currentUnit.gridZ;
        byte originalFacing = currentUnit.direction;
        byte browseResult;
        if ((browseResult = this.browseMap()) == 1) {
          // The unit walks to the confirmed tile before the command ring opens; backing out of the
          // ring restores the saved grid position and facing, and since advanceTurn is not called
          // the same unit acts again on the next pass of run().
          currentUnit.walkTo(this.mapCursor.confirmedX, this.mapCursor.confirmedY);
          if (this.runTargetSelect(currentUnit.sprite)) {
            this.advanceTurn();
          } else {
            currentUnit.gridX = originalX;
            currentUnit.gridY = originalY;
            currentUnit.gridZ = originalZ;
            currentUnit.setDirection(originalFacing);
          }
        } else if (browseResult == 0) {
          // Result 0 switches run() into free browsing; soft right in browseMap clears it and this
          // unit's turn starts over.
          this.running = true;
        } else if (browseResult == 2 && this.openMainMenu()) {
          this.battleActive = false;
          this.game.quitToTitle = true;
          return;
        }
      } else if (currentUnit.team >= 0) {
        // scroll the camera onto the unit before it acts on its own
        int camTargetX = this.game.clampX(this.mapCursor.computeX(this.battle));
        int camTargetY = this.game.clampY(this.mapCursor.computeY(this.battle));
        this.battle.highlight = false;

        do {
          this.game.syncFrame();
        } while (Math.abs(CharacterScreen.cameraX - camTargetX) >= 10 || Math.abs(CharacterScreen.cameraY - camTargetY) >= 10);

        currentUnit.runAi();
        this.advanceTurn();
      }
    } else {
      // A unit that cannot act this turn is passed over at once.
      this.advanceTurn();
    }

    this.battle.clearFlags();
  }

  /**
   * Ends the current turn. If no team -1 unit is left the battle stops with a return to the title;
   * otherwise every unit's timed effects tick, the step events run and cursor moves to the next
   * unit, wrapping into a new round.
   */
  private void advanceTurn() {
    if (this.noPlayerUnitsLeft()) {
      this.game.quitToTitle = true;
      this.battleActive = false;
    } else {
      BattleCanvas unit;
      int i;
      // Each Hazard in a unit's recentActions gains one elapsed step and applies itself to that
      // unit on every unit's turn, not once per round; removeExpiredActions(false) follows for
      // each unit after its list has ticked.
      for (i = 0; i < this.game.canvas.size(); ++i) {
        unit = (BattleCanvas) this.game.canvas.elementAt(i);

        for (int j = 0; j < unit.character.recentActions.size(); ++j) {
          Hazard tileEffect = (Hazard) unit.character.recentActions.elementAt(j);
          tileEffect.elapsed++;
          tileEffect.applyEffect(unit);
        }

        unit.character.removeExpiredActions(false);
      }

      // Step events run after the effects tick and before cursor moves on.
      this.battle.stepEvents.run();
      ++this.cursor;
      // Example: with four units and cursor at 3, cursor becomes 4, wraps to 0 and round goes from
      // 1 to 2.
      if (this.cursor >= this.game.canvas.size()) {
        this.cursor = 0;
        ++this.round;

        for (i = 0; i < this.game.canvas.size(); ++i) {
          unit = (BattleCanvas) this.game.canvas.elementAt(i);
          // At each new round every unit gains MP equal to its job's spirit and the list is sorted
          // again by magic power, so the turn order can change between rounds.
          unit.character.addMp(unit.character.job.spirit);
        }

        sortByPriority(this.game.canvas);
      }

    }
  }

  /**
   * Pause menu with four entries: turn order ("行動順序"), unit list ("部隊列表"), the conditions screen
   * ("勝敗條件") and system settings ("系統設定"). Returns true only when the settings menu returned 6,
   * which callers treat as quitting to the title; soft right returns false.
   */
  private boolean openMainMenu() {
    String[] items = {"行動順序", "部隊列表", "勝敗條件", "系統設定"};

    int selected = 0;
    int charWidth = GameUtil.cjkCharWidth();
    int fontHeight = GameUtil.fontHeight();
    // The panel fits four CJK characters plus 4 pixels of padding on each side and one font line
    // per entry; 12-pixel characters and 14-pixel lines give a 56 by 64 panel centred on screen.
    int panelWidth = charWidth * 4 + 8;
    int panelHeight = fontHeight * items.length + 8;
    int panelX = GameUtil.centerX(panelWidth);
    int panelY = GameUtil.centerY(panelHeight);

    this.canvas.clearKey();

    while (true) {
      this.game.updateFrame();
      MenuDraw.drawSpriteAt(MenuDraw.menuFrame1,
          panelX, panelY, panelWidth, panelHeight);
      MenuDraw.drawSoftKeys();
      this.game.drawMoneyBar();

      for (int idx = 0; idx < items.length; idx++) {
        if (idx == selected) {
          this.graphics2.setColor(255, 0, 0);
        } else {
          this.graphics2.setColor(68, 52, 50);
        }
        this.graphics2.drawString(items[idx],
            panelX + 4,
            panelY + idx * fontHeight + 4,
            0);
      }
      ((GameCanvas) this.canvas).flushGraphics();

      // Keys are handled only when pollKey reports one, and up and down stop at the first and last
      // entries instead of wrapping.
      if (this.canvas.pollKey()) {
        switch (this.canvas.getKeyStates()) {
          case -1: // up
            selected--;
            if (selected < 0)
              selected = 0;
            break;
          case -2: // down
            selected++;
            if (selected >= items.length)
              selected = items.length - 1;
            break;
          case -5: // fire
            switch (selected) {
              case 0:
                this.browseUnits();
                break;
              case 1:
                this.browseList(this.storage);
                break;
              case 2:
                this.showInfoScreen();
                break;
              case 3:
                // A new OptionsMenu is built each time; only its return value 6 leaves this menu
                // with a quit.
                if (new OptionsMenu(this).runMenu() == 6) {
                  return true;
                }
                break;
            }
            // Runs after every confirmed entry, once its sub-screen has returned.
            System.gc();
            break;
          case -7: // soft right
            return false;
          case 35: // #
            if (MenuDraw.showConfirm("是否存檔？")) {

              this.saveGame();
            }
            break;
        }
      }

      GameUtil.pause(30);
    }
  }

  /**
   * Turn-order list: the selected unit's card sits in the middle with up to two neighbours above
   * and below, starting at the unit whose turn it is. Returns at once when
   * BattleCanvas.enableCriticalTargeting() is true.
   */
  private void browseUnits() {
    if (BattleCanvas.enableCriticalTargeting()) {
      return;
    }

    // Centres one 47-pixel card vertically; on a 320-pixel screen that is (320 - 47) / 2 = 136,
    // and the neighbours sit 47 pixels apart at 42, 89, 183 and 230.
    int listYOffset = (GameScreen.screenHeight - 47)/2;
    int selectedIndex = this.cursor;
    this.canvas.clearKey();

    while (true) {
      this.game.updateFrame();
      int stepIndex;
      this.drawUnitCard((BattleCanvas) this.game.canvas.elementAt(selectedIndex),
          GameScreen.offsetX2, listYOffset,
          true);

      for (stepIndex = 1; stepIndex < 3; ++stepIndex) {
        if (selectedIndex - stepIndex >= 0) {
          this.drawUnitCard((BattleCanvas) this.game.canvas.elementAt(selectedIndex - stepIndex),
              GameScreen.offsetX2, listYOffset - 47 * stepIndex,
              false);
        }
      }

      for (stepIndex = 1; stepIndex < 3; ++stepIndex) {
        if (selectedIndex + stepIndex < this.game.canvas.size()) {
          this.drawUnitCard((BattleCanvas) this.game.canvas.elementAt(selectedIndex + stepIndex),
              GameScreen.offsetX2,
              listYOffset + 47 * stepIndex, false);
        }
      }

      MenuDraw.drawSoftKeys();
      // The arrows sit just above and just below the selected card.
      MenuDraw.drawArrow(0, GameScreen.screenWidth / 2, listYOffset - 5);
      MenuDraw.drawArrow(1, GameScreen.screenWidth / 2, listYOffset + 46);
      ((GameCanvas) this.canvas).flushGraphics();
      GameUtil.pause(30);

      if (this.canvas.pollKey()) {
        switch (this.canvas.getKeyStates()) {
          case -1: // up
            --selectedIndex;
            if (selectedIndex < 0) {
              selectedIndex = 0;
            }
            break;
          case -2: // down
            ++selectedIndex;
            if (selectedIndex >= this.game.canvas.size()) {
              selectedIndex = this.game.canvas.size() - 1;
            }
            break;
          case -5: // fire
            // Fire opens the character menu for the selected unit, and the list stays open
            // afterwards.
            this.game.runCharacterMenu((BattleCanvas) this.game.canvas.elementAt(selectedIndex));
            break;
          case -7: // soft right
            return;
        }
      }
    }

  }

  /**
   * Scrollable card list over the given vector, starting at its first entry; the layout is left to
   * game.drawCardList, and fire opens the character menu for the selected entry.
   */
  private void browseList(Vector units) {
    int currentIndex = 0;
    this.canvas.clearKey();

    while (true) {
      this.game.updateFrame();
      this.game.drawCardList(units, currentIndex);
      ((GameCanvas) this.canvas).flushGraphics();
      GameUtil.pause(30);

      if (this.canvas.pollKey()) {
        switch (this.canvas.getKeyStates()) {
          case -7: // soft right
            return;
          case -1: // up
            --currentIndex;
            if (currentIndex < 0) {
              currentIndex = 0;
            }
            break;
          case -2: // down
            ++currentIndex;
            if (currentIndex >= units.size()) {
              currentIndex = units.size() - 1;
            }
            break;
          case -5: // fire
            this.game.runCharacterMenu((BattleCanvas) units.elementAt(currentIndex));
        }
      }
    }
  }

  /**
   * Shows battleState in the top half of the screen and helpLines in the bottom half until fire or
   * soft right is pressed. No scene is redrawn first; the two panels cover the screen between
   * them.
   */
  private void showInfoScreen() {
    this.canvas.clearKey();

    while (true) {
      MenuDraw.drawSpriteAt(MenuDraw.menuFrame1, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight / 2);
      int lineCount = 0;
      int lineHeight = GameUtil.fontHeight();
      if (this.battleState != null) {
        for (int i = 0; i < this.battleState.length; ++i) {
          // drawTextPanel's return value is added to lineCount, so each string starts below the
          // lines taken by the ones before it.
          lineCount += MenuDraw.drawTextPanel(this.battleState[i], lineCount * lineHeight, false);
        }
      }

      // The count restarts for the lower panel, whose lines are offset by half the screen height.
      lineCount = 0;

      MenuDraw.drawSpriteAt(MenuDraw.menuFrame2, 0, GameScreen.screenHeight / 2, GameScreen.screenWidth, GameScreen.screenHeight / 2);
      if (this.helpLines != null) {
        for (int i = 0; i < this.helpLines.length; ++i) {
          lineCount += MenuDraw.drawTextPanel(this.helpLines[i], GameScreen.screenHeight / 2 + lineCount * lineHeight, false);
        }
      }

      ((GameCanvas) this.canvas).flushGraphics();
      GameUtil.pause(30);

      if (this.canvas.pollKey()) {
        switch (this.canvas.getKeyStates()) {
          case -7:
            return;
          case -5:
            return;
        }
      }
    }
  }

  /**
   * Draws one 176 by 47 card, using frame 1 or 2 for a team -1 unit and frame 3 or 4 for others,
   * the first of each pair when selected, then the unit's sprite, name, growth.learnTable text,
   * level, experience, and HP and MP bars with their numbers.
   */
  private void drawUnitCard(BattleCanvas unit, int x, int y, boolean selected) {
    MenuDraw.drawSpriteAt(unit.team == -1 ? selected ? MenuDraw.menuFrame1 : MenuDraw.menuFrame2 :
        (selected ? MenuDraw.menuFrame3 : MenuDraw.menuFrame4),
        x, y, 176, 47);
    // The card paints the unit's own map sprite, moving it to the card position and setting pose 1
    // first; setDirection with the unit's current facing is called right after painting.
    unit.sprite.setPosition(x, y);
    unit.setPose((byte) 1);
    unit.sprite.paint(this.graphics2);
    unit.setDirection(unit.direction);
    this.graphics2.setColor(68, 52, 50);
    this.graphics2.drawString(unit.character.name,
        x + unit.sprite.getWidth(), y + 4,
        0);
    this.graphics2.drawString(unit.character.growth.learnTable,
        x + unit.sprite.getWidth(),
        y + 4 + GameUtil.fontHeight(),
        0);
    this.game.drawLevelExp(0, x + 113, y + 5);
    MenuDraw.drawDigits(this.game.whiteNumberSmall, unit.character.level, x + 133, y + 9);
    this.game.drawLevelExp(1, x + 148, y + 5);
    MenuDraw.drawDigits(this.game.whiteNumberSmall, unit.character.exp, x + 168, y + 9);
    this.game.drawBar(0, x + 114, y + 20, unit.character.curHp, unit.character.getMaxHp());
    MenuDraw.drawDigits(this.game.whiteNumberSmall, unit.character.curHp, x + 130, y + 19);
    MenuDraw.drawDigits(this.game.whiteNumberSmall, unit.character.getMaxHp(), x + 159, y + 19);
    this.game.drawBar(1, x + 114, y + 33, unit.character.curMp, unit.character.getMaxMp());
    MenuDraw.drawDigits(this.game.whiteNumberSmall, unit.character.curMp, x + 130, y + 33);
    MenuDraw.drawDigits(this.game.whiteNumberSmall, unit.character.getMaxMp(), x + 159, y + 33);
  }

  /**
   * Status panel for the unit under the map cursor. The background covers the full screen width
   * and 48 pixels from the top whatever x and y are; only the text, icons and bars follow x and y.
   */
  public final void drawUnitStatus(BattleCanvas unit, int x, int y) {
    MenuDraw.drawSpriteAt(MenuDraw.menuFrame1, 0, 0, GameScreen.screenWidth, 48);
    this.graphics2.setColor(0);
    this.graphics2.drawString(unit.character.name,
        x + 5, y + 4,
        0);
    this.game.drawLevelExp(0, x + 83, y + 4);
    MenuDraw.drawDigits(this.game.whiteNumberSmall, unit.character.level, x + 103, y + 8);
    this.game.drawLevelExp(1, x + 83, y + 18);
    MenuDraw.drawDigits(this.game.whiteNumberSmall, unit.character.exp, x + 103, y + 22);
    this.game.drawBar(0, x + 116, y + 5, unit.character.curHp, unit.character.getMaxHp());
    MenuDraw.drawDigits(this.game.whiteNumberSmall, unit.character.curHp, x + 132, y + 4);
    MenuDraw.drawDigits(this.game.whiteNumberSmall, unit.character.getMaxHp(), x + 161, y + 4);
    this.game.drawBar(1, x + 116, y + 19, unit.character.curMp, unit.character.getMaxMp());
    MenuDraw.drawDigits(this.game.whiteNumberSmall, unit.character.curMp, x + 132, y + 18);
    MenuDraw.drawDigits(this.game.whiteNumberSmall, unit.character.getMaxMp(), x + 161, y + 18);
    // The move icon is followed 14 pixels to its right by the number from getTotalTrait().
    this.graphics2.drawImage(this.game.moveIcon, x + 50, y + 22,
        0);
    MenuDraw.drawDigits(this.game.whiteNumberSmall, unit.character.getTotalTrait(), x + 64, y + 22);
  }

  /**
   * cursor has to lie within game.canvas, because elementAt throws for an index out of range.
   */
  public final BattleCanvas currentUnit() {
    return (BattleCanvas) this.game.canvas.elementAt(this.cursor);
  }

  /**
   * Returns the first unit in turn order whose gridX and gridY match, ignoring gridZ, or null when
   * none matches or when BattleCanvas.enableCriticalTargeting() is true.
   */
  public final BattleCanvas findUnitAt(int x, int y) {
    if (BattleCanvas.enableCriticalTargeting()) {
      return null;
    }

    for (int i = 0; i < this.game.canvas.size(); ++i) {
      BattleCanvas checkUnit = (BattleCanvas) this.game.canvas.elementAt(i);
      if (checkUnit.gridX == x && checkUnit.gridY == y) {
        return checkUnit;
      }
    }

    return null;
  }

  /**
   * Command ring around the acting unit: icons 1 to 4 sit above, left, right and below menuSprite,
   * and icon 0 is drawn over the selected one. Up, left, right and down choose normal attack,
   * skill, item and wait ("普通攻擊", "選擇技能", "選擇道具", "待命") as selection 0 to 3. Returns true once
   * executeCommand finishes a command, false when the player backs out or the battle ends
   * meanwhile.
   */
  private boolean runTargetSelect(Sprite menuSprite) {
    int selection = 0;
    this.battle.highlight = false;
    this.canvas.clearKey();
    // The icons fly out from the unit first; animateStepsOut pulls them back on both exits that
    // return false.
    this.animateStepsIn(menuSprite);

    while (this.battleActive) {
      this.game.updateFrame();
      this.game.drawCommandIcon(1, menuSprite.getX() + 9, menuSprite.getY() - 8);
      this.game.drawCommandIcon(2, menuSprite.getX() - 18, menuSprite.getY() + 19);
      this.game.drawCommandIcon(3, menuSprite.getX() + 37, menuSprite.getY() + 19);
      this.game.drawCommandIcon(4, menuSprite.getX() + 9, menuSprite.getY() + 46);
      switch (selection) {
        case 0:
          this.game.drawCommandIcon(0, menuSprite.getX() + 9, menuSprite.getY() - 8);
          MenuDraw.drawScrollingBanner(this.game.buffer, this.game.bufferGraphics, "普通攻擊", GameScreen.offsetX2,
              GameScreen.screenHeight - MenuDraw.softKeySprite.getHeight() - this.game.buffer.getHeight());
          break;
        case 1:
          this.game.drawCommandIcon(0, menuSprite.getX() - 18, menuSprite.getY() + 19);
          MenuDraw.drawScrollingBanner(this.game.buffer, this.game.bufferGraphics, "選擇技能", GameScreen.offsetX2,
              GameScreen.screenHeight - MenuDraw.softKeySprite.getHeight() - this.game.buffer.getHeight());
          break;
        case 2:
          this.game.drawCommandIcon(0, menuSprite.getX() + 37, menuSprite.getY() + 19);
          MenuDraw.drawScrollingBanner(this.game.buffer, this.game.bufferGraphics, "選擇道具", GameScreen.offsetX2,
              GameScreen.screenHeight - MenuDraw.softKeySprite.getHeight() - this.game.buffer.getHeight());
          break;
        case 3:
          this.game.drawCommandIcon(0, menuSprite.getX() + 9, menuSprite.getY() + 46);
          MenuDraw.drawScrollingBanner(this.game.buffer, this.game.bufferGraphics, "待命", GameScreen.offsetX2,
              GameScreen.screenHeight - MenuDraw.softKeySprite.getHeight() - this.game.buffer.getHeight());
      }

      ((GameCanvas) this.canvas).flushGraphics();
      switch (this.canvas.getKeyStates()) {
        case -7: // soft right
          this.animateStepsOut(menuSprite);
          return false;
        case -5: // fire
          // A cancelled or refused command keeps the ring open, and clearKey runs before the next
          // key is read.
          if (this.executeCommand(selection)) {
            return true;
          }

          this.canvas.clearKey();
          break;
        // Direction keys jump straight to a command instead of cycling, so pressing the same key
        // twice keeps the same selection.
        case -4: // right
          selection = 2;
          break;
        case -3: // left
          selection = 1;
          break;
        case -2: // down
          selection = 3;
          break;
        case -1: // up
          selection = 0;
      }

      GameUtil.pause(30);
    }

    // Reached only when battleActive turns false while the ring is open.
    this.animateStepsOut(menuSprite);
    return false;
  }

  /**
   * Plays steps 0 to 5 of the offset tables, one frame each; icon 2 uses the Dx3/Dy3 pair, icon 3
   * Dx4/Dy4 and icon 4 Dx2/Dy2, which end at the left, right and down rest positions.
   */
  private void animateStepsIn(Sprite menuSprite) {
    for (int step = 0; step < 6; ++step) {
      // The value from updateFrame is taken as the time the frame already used: after 20 ms the
      // step pauses 30 ms more, and at 50 ms or more it does not pause.
      int elapsed = this.game.updateFrame();
      this.game.drawCommandIcon(1, menuSprite.getX() + this.spriteDx1[step],
          menuSprite.getY() + this.spriteDy1[step]);
      this.game.drawCommandIcon(2, menuSprite.getX() + this.spriteDx3[step],
          menuSprite.getY() + this.spriteDy3[step]);
      this.game.drawCommandIcon(3, menuSprite.getX() + this.spriteDx4[step],
          menuSprite.getY() + this.spriteDy4[step]);
      this.game.drawCommandIcon(4, menuSprite.getX() + this.spriteDx2[step],
          menuSprite.getY() + this.spriteDy2[step]);
      ((GameCanvas) this.canvas).flushGraphics();
      // wait out the rest of a 50 ms frame
      if (50 > elapsed) {
        GameUtil.pause(50 - elapsed);
      }
    }

  }

  /**
   * Plays steps 6 to 8, moving the icons back to (9, 19), the spot where the fly-out began.
   */
  private void animateStepsOut(Sprite menuSprite) {
    for (int step = 6; step < 9; ++step) {
      int elapsed = this.game.updateFrame();
      this.game.drawCommandIcon(1, menuSprite.getX() + this.spriteDx1[step],
          menuSprite.getY() + this.spriteDy1[step]);
      this.game.drawCommandIcon(2, menuSprite.getX() + this.spriteDx3[step],
          menuSprite.getY() + this.spriteDy3[step]);
      this.game.drawCommandIcon(3, menuSprite.getX() + this.spriteDx4[step],
          menuSprite.getY() + this.spriteDy4[step]);
      this.game.drawCommandIcon(4, menuSprite.getX() + this.spriteDx2[step],
          menuSprite.getY() + this.spriteDy2[step]);
      ((GameCanvas) this.canvas).flushGraphics();
      if (50 > elapsed) {
        GameUtil.pause(50 - elapsed);
      }
    }

  }

  /**
   * After an attack, skill or item succeeds, a unit still alive also gets to pick its facing.
   * Wait (command 3) goes straight to picking the facing.
   */
  private boolean executeCommand(int selection) {
    BattleCanvas unit = this.currentUnit();
    switch (selection) {
      case 0: {
        // Returns true only when the chosen action went through while the battle is still active.
        // For commands 0 to 2 the facing picker's result is ignored, so backing out of it still
        // ends the turn; for wait, backing out returns to the ring.
        if (this.performAttack(unit) && this.battleActive) {
          if (unit.isAlive()) {
            this.adjustUnitState(unit);
          }
          return true;
        }
      }
      break;
      case 1:
        if (this.chooseSkill(unit) && this.battleActive) {
          if (unit.isAlive()) {
            this.adjustUnitState(unit);
          }

          return true;
        }
        break;
      case 2:
        if (this.chooseItem(unit) && this.battleActive) {
          if (unit.isAlive()) {
            this.adjustUnitState(unit);
          }

          return true;
        }
        break;
      case 3:
        if (this.adjustUnitState(unit) && this.battleActive) {
          return true;
        }
    }

    return false;
  }

  /**
   * Basic attack: the map cursor picks targets into mapCursor.candidates, the calculator works out
   * the results, and BattleCalculator.browseUnits shows a preview the player accepts or declines;
   * only on acceptance does the attack play and a possible counter follow. Returns false at once
   * when BattleCanvas.enableTargeting() is true.
   */
  private boolean performAttack(BattleCanvas unit) {
    if (BattleCanvas.enableTargeting()) {
      return false;
    }

    this.canvas.clearKey();
    if (this.mapCursor.chooseTarget(unit, unit.attackSkill)) {
      int unitIndex;
      // Every candidate is marked hitKind 1 before the calculator runs; chooseSkill sets 0 instead
      // for skills outside the attack path.
      for (unitIndex = 0; unitIndex < this.mapCursor.candidates.size(); ++unitIndex) {
        ((BattleCanvas) this.mapCursor.candidates.elementAt(unitIndex)).hitKind = 1;
      }

      this.calculator.applyAttacks(unit, this.mapCursor.candidates, unit.attackSkill);
      if (BattleCalculator.browseUnits(GameScreen.offsetX2, 55, unit, this.mapCursor.candidates)) {
        this.game.syncFrame();
        // A null skill selects the plain attack; the cursor's offsetX and maxRange give the target
        // tile.
        unit.performAttackNoItem(null, this.mapCursor.candidates, this.mapCursor.offsetX, this.mapCursor.maxRange);
        // A counter happens only when the calculator named a counterAttacker that is still alive
        // after the attack. Its attack area is marked around the attacker's tile and targets are
        // collected through CharacterScreen.instance2.cursor; the counter then hits whatever
        // mapCursor.candidates holds and is skipped when that vector is empty.
        if (this.calculator.counterAttacker != null && this.calculator.counterAttacker.isAlive()) {
          this.calculator.counterAttacker.attackSkill.getAction().markAreaAt(this.calculator.counterAttacker, this.calculator.counterAttacker.attackSkill, unit.gridX, unit.gridY);
          CharacterScreen.instance2.cursor.collectTargets(this.calculator.counterAttacker,
              this.calculator.counterAttacker.attackSkill);
          if (!this.mapCursor.candidates.isEmpty()) {
            for (unitIndex = 0; unitIndex < this.mapCursor.candidates.size(); ++unitIndex) {
              ((BattleCanvas) this.mapCursor.candidates.elementAt(unitIndex)).hitKind = 1;
            }

            this.calculator.counterAttacker.performAttackNoItem(null, this.mapCursor.candidates,
                unit.gridX, unit.gridY);
          }
        }

        // Returns true once the preview was accepted, whether or not a counter followed.
        return true;
      }
    }

    // Cancelled targeting or a declined preview returns false, and the command ring stays open.
    return false;
  }

  /**
   * Skill list from character.items in a centred 176 by 92 panel, scrolled one row at a time, with
   * the selected skill's description scrolling below the panel. Returns true after a skill is used
   * and its MP paid, false on soft right.
   */
  private boolean chooseSkill(BattleCanvas unit) {
    int x = (GameScreen.screenWidth - 176) / 2;
    int yOffset = (GameScreen.screenHeight - 92) / 2;
    int rangeStart = 0;
    int lineHeight = GameUtil.fontHeight();
    // 68 pixels of the panel hold rows, so a 16-pixel font gives 4 visible rows.
    int visibleRows = 68 / lineHeight;
    int selectionIndex = 0;
    SkillData selectedSkill = null;

    while (true) {
      this.game.updateFrame();
      MenuDraw.drawSpriteAt(MenuDraw.menuFrame1,
                            x,
                            yOffset,
                            176,
                            92);

      this.game.drawCommandIcon(2, x + 2, yOffset + 4);

      this.graphics2.setColor(68, 52, 50);

      this.graphics2.drawString(
          "技能",
          x + 25,
          yOffset + 4,
          0);

      int visibleItems = 0;
      for (int index = 0; index < visibleRows; ++index) {
        // Only indices inside the list are drawn, and visibleItems counts them, so rows pack from
        // the top and an empty list shows "（空）" (empty).
        if (rangeStart + index >= 0 && rangeStart + index < unit.character.items.size()) {
          SkillData s = (SkillData) unit.character.items.elementAt(rangeStart + index);
          int rowY = yOffset + 24 + visibleItems * lineHeight;

          this.graphics2.setColor(68, 52, 50);
          if (rangeStart + index == selectionIndex) {
            this.graphics2.fillRect(x + 4, rowY, 168, lineHeight);
            MenuDraw.drawScrollingBanner(this.game.buffer, this.game.bufferGraphics, s.description,
                GameScreen.offsetX2, yOffset + 92);
            this.graphics2.setColor(16777215);
          } else {
            this.graphics2.setColor(68, 52, 50);
          }

          s.drawIcon(this.graphics2, x + 7, rowY);

          byte action;

          // An element mark is drawn only when getBestStatIndex() returns something other than -1.
          action = s.getBestStatIndex();
          if (action != -1) {
            this.game.drawElement(action, x + 20, rowY);
          }

          this.graphics2.drawString(s.name,
                                    x + 30,
                                    rowY,
                                    0);

          // The right-hand number is the skill's range field, which this method also checks
          // against curMp and takes from it as the cost.
          MenuDraw.drawDigits(this.game.whiteNumberSmall,
                                        s.range,
                                        x + 140,
                                        rowY);
          visibleItems++;
        }
      }

      if (visibleItems == 0) {
        this.graphics2.drawString("（空）",
                                  x + 22,
                                  yOffset + 24,
                                  0);

      } else {
        if (rangeStart > 0) {
          MenuDraw.drawArrow(0,
                                    x + 163,
                                    yOffset);
        }

        // Arrows show when rows are hidden above or below the window.
        if (rangeStart + visibleRows < unit.character.items.size()) {
          MenuDraw.drawArrow(1,
                                    x + 163,
                                    yOffset + 92 - 10);
        }
      }

      ((GameCanvas) this.canvas).flushGraphics();

      if (this.canvas.pollKey()) {
        switch (this.canvas.getKeyStates()) {
          case -7: // soft right
            return false;
          case -5: // fire
            // Fire picks a skill only when at least one row is shown; the choice is handled after
            // the key switch in the same pass.
            if (visibleItems > 0) {
              selectedSkill = (SkillData) unit.character.items.elementAt(selectionIndex);
            }

            break;
          case -2: // down
            ++selectionIndex;
            if (selectionIndex >= unit.character.items.size()) {
              selectionIndex = unit.character.items.size() - 1;
            }

            // Keeps the selection inside the window: with 4 visible rows and rangeStart 0, moving
            // to index 4 sets rangeStart to 1 so the selection lands on the bottom row.
            if (selectionIndex >= rangeStart + visibleRows) {
              rangeStart = selectionIndex - visibleRows + 1;
            }
            break;
          case -1: // up
            --selectionIndex;
            if (selectionIndex < 0) {
              selectionIndex = 0;
            }

            // Moving above the window makes the selection its top row.
            if (selectionIndex < rangeStart) {
              rangeStart = selectionIndex;
            }
            break;
        }
      }

      // Loops on the chosen skill: clearFlags runs after each pass that neither returns nor
      // breaks, so a declined preview or confirmation goes back to target choice for the same
      // skill; only a cancelled target choice or too little MP returns to the list.
      for (; selectedSkill != null; this.battle.clearFlags()) {
        // Too little MP shows "「氣」不足，無法使用！" (not enough qi, cannot use) and drops the choice.
        if (unit.character.curMp < selectedSkill.range) {
          MenuDraw.showMessage("「氣」不足，無法使用！");
          selectedSkill = null;
          break;
        }

        if (this.mapCursor.chooseTarget(unit, selectedSkill)) {
          // Icon frames 0 and 3 go through the attack preview, which can be declined. Other skills
          // ask for confirmation and then apply power directly to every target.
          if (selectedSkill.iconFrame == 0 || selectedSkill.iconFrame == 3) {
            int unitIndex;
            for (unitIndex = 0; unitIndex < this.mapCursor.candidates.size(); ++unitIndex) {
              ((BattleCanvas) this.mapCursor.candidates.elementAt(unitIndex)).hitKind = 1;
            }

            this.calculator.applyAttacks(unit, this.mapCursor.candidates, selectedSkill);
            if (BattleCalculator.browseUnits(GameScreen.offsetX2, 55, unit, this.mapCursor.candidates)) {
              this.game.syncFrame();
              unit.performAttackNoItem(selectedSkill, this.mapCursor.candidates,
                  this.mapCursor.offsetX, this.mapCursor.maxRange);
              // MP is taken only after the skill has played.
              unit.character.addMp(-selectedSkill.range);
              return true;
            }
          } else if (MenuDraw.showConfirm("是否要使用：" + selectedSkill.name)) {
            // Skills outside frames 0 and 3 give every target damage equal to the skill's power
            // with hitKind 0, without the calculator or the preview.
            for (int unitIndex = 0; unitIndex < this.mapCursor.candidates.size(); ++unitIndex) {
              BattleCanvas unit3 = (BattleCanvas) this.mapCursor.candidates.elementAt(unitIndex);
              unit3.damage = selectedSkill.power;
              unit3.hitKind = 0;
              unit3.canAttack = true;
              unit3.bodySprite = false;
            }

            this.game.syncFrame();
            unit.performAttackNoItem(selectedSkill, this.mapCursor.candidates, this.mapCursor.offsetX,
                this.mapCursor.maxRange);
            unit.character.addMp(-selectedSkill.range);
            return true;
          }
        } else {
          selectedSkill = null;
        }
      }

      GameUtil.pause(30);
    }
  }

  /**
   * Item menu over the unit's six equipped slots, which may hold an Item, an ObjectDef or null;
   * only an Item can be used. Returns true after an item is used and its slot cleared, false on
   * soft right.
   */
  private boolean chooseItem(BattleCanvas unit) {
    int x = (GameScreen.screenWidth - 176) / 2;
    int yOffset = (GameScreen.screenHeight - 92) / 2;
    int rangeStart = 0;
    int lineHeight = GameUtil.fontHeight();
    int visibleRows = 68 / lineHeight;
    int selectionIndex = 0;
    Item selectedItem = null;

    while (true) {
      this.game.updateFrame();
      MenuDraw.drawSpriteAt(MenuDraw.menuFrame1,
                            x,
                            yOffset,
                            176,
                            92);
      this.game.drawCommandIcon(3, x + 2, yOffset + 4);
      this.graphics2.setColor(68, 52, 50);
      this.graphics2.drawString("道具",
                                x + 25,
                                yOffset + 4,
                                0);

      // the item list always has six slots
      for (int row = 0; row < visibleRows; ++row) {
        // The list has exactly six slots, so equipped needs at least six elements, since elementAt
        // throws beyond its size.
        if (rangeStart + row >= 0 && rangeStart + row < 6) {
          Object o = unit.character.equipped.elementAt(row + rangeStart);
          int rowY = yOffset +
                     24 +
                     row * lineHeight;
          if (rangeStart + row == selectionIndex) {
            this.graphics2.setColor(68, 52, 50);
            this.graphics2.fillRect(x + 4, rowY - 2, 168, lineHeight);
            this.graphics2.setColor(16777215);
          } else {
            this.graphics2.setColor(68, 52, 50);
          }

          String description = null;

          if (o != null) {
            if (o instanceof Item) {
              Item item = (Item) o;
              item.drawIcon(this.graphics2, x + 7, rowY);
              this.graphics2.drawString(item.name,
                  x + 22,
                  rowY,
                  0);
              description = item.description;
            } else if(o instanceof ObjectDef ){
              ObjectDef equipment = (ObjectDef) o;
              equipment.draw(this.graphics2,x + 7,rowY);
              this.graphics2.drawString(equipment.label,
                                        x + 22,
                                        rowY,
                                        0);
              description = equipment.description;
            }
          } else {
            this.graphics2.drawString("（空）",
                                      x + 22,
                                      rowY,
                                      0);
          }
          // The selected row's description scrolls below the panel, shown as "無" (none) for an
          // empty slot or a row without a description.
          if( rangeStart + row == selectionIndex ) {
            if( description == null) {
              description = "無";
            }
            MenuDraw.drawScrollingBanner( this.game.buffer , this.game.bufferGraphics , description, GameScreen.offsetX2 , yOffset + 92);
          }
        }
      }

      if (rangeStart > 0) {
        MenuDraw.drawArrow(0,
                                  x + 163,
                                  yOffset);
      }

      if (rangeStart + visibleRows < 6) {
        MenuDraw.drawArrow(1,
                                  x + 163,
                                  yOffset + 92 - 10);
      }

      ((GameCanvas) this.canvas).flushGraphics();

      if (this.canvas.pollKey()) {
        switch (this.canvas.getKeyStates()) {
          case -7: // soft right
            return false;
          case -5: { // fire
            Object o;
            // Fire on an ObjectDef or an empty slot picks nothing.
            o = unit.character.equipped.elementAt(selectionIndex);
            if (o instanceof Item) {
              selectedItem = (Item) o;
            }
            break;
          }
          case -2: // down
            // Scrolling works as in chooseSkill, but against the fixed count of six.
            if (++selectionIndex >= 6) {
              selectionIndex = 5;
            }

            if (selectionIndex >= rangeStart + visibleRows) {
              rangeStart = selectionIndex - visibleRows + 1;
            }
            break;
          case -1: // up
            if (--selectionIndex < 0) {
              selectionIndex = 0;
            }

            if (selectionIndex < rangeStart) {
              rangeStart = selectionIndex;
            }
            break;
        }
      }

      // Same retry loop as chooseSkill: a declined confirmation clears the map flags and goes back
      // to target choice for the same item, and a cancelled target choice returns to the list.
      while (selectedItem != null) {
        // The targeting skill comes from character.getItemSkill(), not from the item, and is
        // stored on the unit for useItem.
        unit.itemSkill = unit.character.getItemSkill();

        if (this.mapCursor.chooseTarget(unit, unit.itemSkill)) {
          if (MenuDraw.showConfirm("是否要使用：" + selectedItem.name)) {
            this.calculator.applyAttacks(unit, this.mapCursor.candidates, unit.itemSkill);

            this.game.syncFrame();

            unit.useItem(unit.itemSkill,
              this.mapCursor.candidates,
              this.mapCursor.offsetX, this.mapCursor.maxRange, selectedItem);

            // clearItem empties the slot at the selected index once the item has been used.
            unit.clearItem(selectionIndex);
            return true;
          }
        } else {
          selectedItem = null;
        }

        this.battle.clearFlags();
      }

      GameUtil.pause(30);
    }

  }

  /**
   * Facing picker: arrows turn the unit (0 up, 1 down, 2 left, 3 right) and its stand sprite is
   * redrawn each frame; fire keeps the facing and returns true, soft right returns false without
   * restoring the old facing.
   */
  private boolean adjustUnitState(BattleCanvas unit) {
    this.canvas.clearKey();

    while (true) {
      // The key is read before drawing, so a turn shows on the same frame.
      switch (this.canvas.getKeyStates()) {
        case -7: // soft right
          return false;
        case -5: // fire
          return true;
        case -4: // right
          unit.setDirection((byte) 3);
          break;
        case -3: // left
          unit.setDirection((byte) 2);
          break;
        case -2: // down
          unit.setDirection((byte) 1);
          break;
        case -1: // up
          unit.setDirection((byte) 0);
      }

      this.game.updateFrame();
      this.game.drawStandSprite(unit);
      ((GameCanvas) this.canvas).flushGraphics();
      GameUtil.pause(30);
    }
  }

  /**
   * True when no unit with team -1 is left, including when the list is empty; advanceTurn ends the
   * battle on it.
   */
  private boolean noPlayerUnitsLeft() {
    for (int index = 0; index < this.game.canvas.size(); ++index) {
      BattleCanvas unit = (BattleCanvas) this.game.canvas.elementAt(index);
      if (unit.team == -1) {
        return false;
      }
    }

    return true;
  }

  /**
   * True when no unit has team 0 or above; false at once when BattleCanvas.enableTargeting() is
   * true.
   */
  public final boolean noneDeployed() {
    if (BattleCanvas.enableTargeting()) {
      return false;
    }

    for (int index = 0; index < this.game.canvas.size(); ++index) {
      BattleCanvas unit = (BattleCanvas) this.game.canvas.elementAt(index);
      if (unit.team >= 0) {
        return false;
      }
    }

    return true;
  }

  /**
   * True when no unit in the turn list has the given team value; an empty list gives true.
   */
  public final boolean isSideClear(int group) {
    for (int index = 0; index < this.game.canvas.size(); ++index) {
      BattleCanvas unit = (BattleCanvas) this.game.canvas.elementAt(index);
      if (unit.team == group) {
        return false;
      }
    }

    return true;
  }

  /**
   * Removes unit and keeps cursor on the unit whose turn it was. Example: with A, B, C, D and
   * cursor 2 (C), removing A gives indexOf(C) = 1; removing C itself leaves cursor at 2, now D,
   * and when the removed current unit was last in the list cursor wraps to 0.
   */
  public final void removeUnit(BattleCanvas unit) {
    BattleCanvas current = this.currentUnit();
    this.game.canvas.removeElement(unit);
    this.cursor = unit.equals(current) ? (this.cursor < this.game.canvas.size()
        ? this.cursor : 0) : this.game.canvas.indexOf(current);
  }

  /**
   * Writes the battle to the record store "battlerms" as six records: 1 floor layer, 2 flag table,
   * 3 counter table, 4 party, 5 buildSaveData and 6 buildUnitData, advancing the progress bar in
   * sevenths. Any exception is printed and stops the save where it happened, so the final image
   * waiting for a key appears only when all six writes succeed.
   */
  public final void saveGame() {
    try {

      Image dataBar = GameUtil.loadImage("/images/title/savebar.png");
      Image doneBar = GameUtil.loadImage("/images/title/savebar_ok.png");
      int barX = GameUtil.centerX(dataBar.getWidth());
      int barY = GameUtil.centerY(dataBar.getHeight());

      this.graphics2.drawImage(dataBar, barX, barY,
          0);
      ((GameCanvas) this.canvas).flushGraphics();
      // Record ids 1 to 6 are fixed; loadGame here reads back only 5 and 6.
      GameUtil.saveRecord("battlerms", this.battle.floorLayer.getBytes(), 1);
      MenuDraw.drawProgressBar(14, barX, barY);
      ((GameCanvas) this.canvas).flushGraphics();
      GameUtil.saveRecord("battlerms", GameScreen.instance.flagTable, 2);
      MenuDraw.drawProgressBar(28, barX, barY);
      ((GameCanvas) this.canvas).flushGraphics();
      GameUtil.saveRecord("battlerms", GameScreen.instance.counterTable, 3);
      MenuDraw.drawProgressBar(42, barX, barY);
      ((GameCanvas) this.canvas).flushGraphics();
      GameUtil.saveRecord("battlerms", CharacterScreen.instance2.party.toBytes(), 4);
      MenuDraw.drawProgressBar(57, barX, barY);
      ((GameCanvas) this.canvas).flushGraphics();
      GameUtil.saveRecord("battlerms", this.buildSaveData(), 5);
      MenuDraw.drawProgressBar(71, barX, barY);
      ((GameCanvas) this.canvas).flushGraphics();
      GameUtil.saveRecord("battlerms", this.buildUnitData(), 6);
      MenuDraw.drawProgressBar(85, barX, barY);
      ((GameCanvas) this.canvas).flushGraphics();
      MenuDraw.drawProgressBar(100, barX, barY);
      ((GameCanvas) this.canvas).flushGraphics();
      MenuDraw.drawImageUntilKey(doneBar, barX, barY);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Layout of record 5: short round, UTF eventScript, byte stepEvents.blocks, int cursor, a byte
   * count with UTF strings for battleState and again for helpLines, a byte count with one
   * layerIndex byte per group, then a byte count and one entry per unit in turn order. Returns
   * null if writing fails.
   */
  private byte[] buildSaveData() {
    try {

      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream dataOutputStream;
      (dataOutputStream = new DataOutputStream(byteArrayOutputStream)).writeShort(this.round);
      dataOutputStream.writeUTF(this.battle.eventScript);
      dataOutputStream.writeByte(this.game.board.stepEvents.blocks);
      dataOutputStream.writeInt(this.cursor);
      // Counts go out through writeByte, which keeps only the low 8 bits, and loadGame reads them
      // with the signed readByte, so each count has to stay at 127 or below.
      dataOutputStream.writeByte(this.battleState.length);

      int unitIndex;
      for (unitIndex = 0; unitIndex < this.battleState.length; ++unitIndex) {
        dataOutputStream.writeUTF(this.battleState[unitIndex]);
      }

      dataOutputStream.writeByte(this.helpLines.length);

      for (unitIndex = 0; unitIndex < this.helpLines.length; ++unitIndex) {
        dataOutputStream.writeUTF(this.helpLines[unitIndex]);
      }

      dataOutputStream.writeByte(this.groups.size());

      for (unitIndex = 0; unitIndex < this.groups.size(); ++unitIndex) {
        dataOutputStream.writeByte(((LayerData) this.groups.elementAt(unitIndex)).layerIndex);
      }

      dataOutputStream.writeByte(this.game.canvas.size());

      // player units are stored by their roster index, others by group and member index
      for (unitIndex = 0; unitIndex < this.game.canvas.size(); ++unitIndex) {
        BattleCanvas unit = (BattleCanvas) this.game.canvas.elementAt(unitIndex);
        // Each entry starts with the team; a team -1 unit then gets its index in
        // game.party.objects, others the index of their group and their position in its cells.
        // loadGame reads one index or one pair per unit, so each unit must be found exactly once.
        dataOutputStream.writeByte(unit.team);
        int i1;
        if (unit.team == -1) {
          for (i1 = 0; i1 < this.game.party.objects.size(); ++i1) {
            BattleCanvas member = (BattleCanvas) this.game.party.objects.elementAt(i1);
            if (member.equals(unit)) {
              dataOutputStream.writeByte(i1);
            }
          }
        } else {
          for (i1 = 0; i1 < this.groups.size(); ++i1) {
            LayerData group = (LayerData) this.groups.elementAt(i1);

            for (int unitIndex3 = 0; unitIndex3 < group.cells.size();
                 ++unitIndex3) {
              BattleCanvas member = (BattleCanvas) group.cells.elementAt(unitIndex3);
              if (member
                  .equals(unit)) {
                dataOutputStream.writeByte(i1);
                dataOutputStream.writeByte(unitIndex3);
              }
            }
          }
        }
      }

      dataOutputStream.flush();
      byte[] data = byteArrayOutputStream.toByteArray();
      dataOutputStream.close();
      byteArrayOutputStream.close();
      return data;
    } catch (Exception exception) {
      exception.printStackTrace();
      return null;
    }
  }

  /**
   * Restores the turn state from record 5 and the group members' own data from record 6 of
   * "battlerms". It has to run before run(), since it clears canSave; groups are appended to
   * this.groups and units to game.canvas without clearing them, so both should be empty
   * beforehand. Exceptions are printed and leave whatever was read so far in place.
   */
  public final void loadGame() {
    this.canSave = false;

    try {
      RecordStore rms = GameUtil.openRecordStore("battlerms");
      ByteArrayInputStream bais;
      // Fields are read in the order buildSaveData wrote them; a change to one has to be made to
      // the other.
      DataInputStream dataInputStream1 = new DataInputStream(bais = new ByteArrayInputStream(rms.getRecord(5)));
      this.round = dataInputStream1.readShort();
      this.battle.eventScript = dataInputStream1.readUTF();
      this.game.board.stepEvents.blocks = dataInputStream1.readByte();
      this.cursor = dataInputStream1.readInt();
      this.battleState = new String[dataInputStream1.readByte()];

      int i1;
      for (i1 = 0; i1 < this.battleState.length; ++i1) {
        this.battleState[i1] = dataInputStream1.readUTF();
      }

      this.helpLines = new String[dataInputStream1.readByte()];

      for (i1 = 0; i1 < this.helpLines.length; ++i1) {
        this.helpLines[i1] = dataInputStream1.readUTF();
      }

      byte groupCount = dataInputStream1.readByte();

      for (i1 = 0; i1 < groupCount; ++i1) {
        // Each group is rebuilt from the database by its saved layerIndex, so its cells must come
        // back in the same number and order as when saved for the member indices below and record
        // 6 to line up.
        this.groups.addElement(GameScreen.instance.database.loadTeam(dataInputStream1.readByte()));
      }

      byte unitCount = dataInputStream1.readByte();

      for (i1 = 0; i1 < unitCount; ++i1) {
        byte group;
        Vector vector;
        BattleCanvas unit;
        // Team -1 resolves to a party member by index, other teams to a member of the restored
        // group; both go into game.canvas in the saved turn order.
        if ((group = dataInputStream1.readByte()) == -1) {
          unit = (BattleCanvas) this.game.party.objects.elementAt(dataInputStream1.readByte());
          vector = this.game.canvas;
        } else {
          LayerData teamDef = (LayerData) this.groups.elementAt(dataInputStream1.readByte());
          unit = (BattleCanvas) teamDef.cells.elementAt(dataInputStream1.readByte());
          vector = this.game.canvas;
        }

        vector.addElement(unit);
      }

      dataInputStream1.close();
      bais.close();
      // Record 6 is read only after the groups exist, since readUnitData walks this.groups.
      DataInputStream dataInputStream2 = new DataInputStream(bais = new ByteArrayInputStream(rms.getRecord(6)));
      this.readUnitData(dataInputStream2);
      dataInputStream2.close();
      bais.close();
      rms.closeRecordStore();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Record 6: every member of every group, in group and cell order, writes its own data through
   * writeTo; team -1 party units are not part of it. Returns null if writing fails.
   */
  private byte[] buildUnitData() {
    try {

      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

      for (int i1 = 0; i1 < this.groups.size(); ++i1) {
        LayerData group = (LayerData) this.groups.elementAt(i1);

        for (int unitIndex = 0; unitIndex < group.cells.size();
             ++unitIndex) {
          ((BattleCanvas) group.cells.elementAt(unitIndex))
              .writeTo(dataOutputStream);
        }
      }

      dataOutputStream.flush();
      byte[] data = byteArrayOutputStream.toByteArray();
      dataOutputStream.close();
      byteArrayOutputStream.close();
      return data;
    } catch (Exception exception) {
      exception.printStackTrace();
      return null;
    }
  }

  /**
   * Mirror of buildUnitData: walks groups and cells in the same order and lets each unit read its
   * data, so the groups must already be rebuilt with the same members.
   */
  private void readUnitData(DataInputStream dataInputStream) {
    for (int i = 0; i < this.groups.size(); ++i) {
      LayerData group = (LayerData) this.groups.elementAt(i);

      for (int unitIndex = 0; unitIndex < group.cells.size();
           ++unitIndex) {
        ((BattleCanvas) group.cells.elementAt(unitIndex))
            .readFrom(dataInputStream);
      }
    }

  }
}
