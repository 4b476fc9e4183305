/*
 * Moves a selection cursor over a GameMap and reports what the player picks, drawing through the
 * CharacterScreen it was built with. The cursor's x, y and layer live in the inherited offsetX,
 * maxRange and layer fields. The four move methods change them only onto cells where getUnitAt
 * finds something at the top layer. runSelectionLoop and chooseTarget each poll keys from the
 * CharacterScreen's canvas until a confirm or cancel, and store a confirmed cell in confirmedX and
 * confirmedY. chooseTarget also redraws the skill's area around the cursor each pass through the
 * tile mark flags, and fills candidates through collectTargets.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CommandCursor extends MapObject {
   public Graphics graphics;
   public GameMap mapData;
   public byte confirmedX;
   public byte confirmedY;
   /**
    * Set to 2 while chooseTarget runs and back to 0 when it returns; the cancel key in
    * runSelectionLoop also sets it to 0.
    */
   public byte cursorState = 0;
   /**
    * Units found by the last collectTargets call; it is emptied at the start of each call, so it
    * only holds the latest target set.
    */
   public Vector candidates;
   public CharacterScreen characterScreen;
   public Image cursorImage;

   public CommandCursor(Graphics graphics, GameMap gameMap, CharacterScreen characterScreen) {
      this.candidates = new Vector();
      this.cursorImage = GameUtil.loadImage("/images/title/cursor_a.png");
      this.graphics = graphics;
      this.mapData = gameMap;
      this.characterScreen = characterScreen;
      this.initCursor();
   }

   private void initCursor() {
      this.minRange = GameUtil.loadSprite("/images/title/cursor.png", 3, 1);
   }

   // Returns 0 on cancel, 1 on a confirmed tile, 2 on the other soft key
   public final byte runSelectionLoop() {
      // Discards a key that was already pending so it is not read as the first input of this loop.
      CharacterScreen.instance2.canvas2.clearKey();

      while(true) {
         if (this.characterScreen.canvas2.pollKey()) {
            switch(this.characterScreen.canvas2.getKeyStates()) {
               case -7:
                  this.cursorState = 0;
                  return 0;
               case -6:
                  return 2;
               case -5:
                  // Confirm needs an isBossTile cell and a unit there whose kind is not 0;
                  // otherwise the key is ignored and the loop keeps running.
                  if (this.mapData.isBossTile(this.offsetX, this.maxRange)) {
                     StatRowSprite unit;
                     if ((unit = this.mapData.getUnitAt(this.offsetX, this.maxRange, this.layer)) != null && unit.kind != 0) {
                        this.confirmedX = this.offsetX;
                        this.confirmedY = this.maxRange;
                        return 1;
                     }
                  }
                  break;
               case -4:
                  this.moveDown(1);
                  break;
               case -3:
                  this.moveUp(1);
                  break;
               case -2:
                  this.moveLeft(1);
                  break;
               case -1:
                  this.moveRight(1);
            }
         }

         // Runs on every pass whether or not a key arrived, so the screen keeps updating while the
         // cursor waits.
         this.characterScreen.syncFrame();
      }
   }

   public final boolean chooseTarget(BattleCanvas character, SkillData skill) {
      this.cursorState = 2;
      boolean result = false;
      RangeShape battleAction = skill.getAction();
      this.offsetX = character.gridX;
      this.maxRange = character.gridY;
      this.layer = character.gridZ;
      // markArea runs once before the loop; markAreaAt then runs on every pass for the cursor's
      // current cell.
      battleAction.markArea(character, skill);
      CharacterScreen.instance2.canvas2.clearKey();

      while(true) {
         // Slot 1 marks left from the previous cursor cell are wiped, so only the area for the
         // current cell stays marked.
         this.clearMarks();
         battleAction.markAreaAt(character, skill, this.offsetX, this.maxRange);
         this.characterScreen.updateFrame();
         BattleCanvas unit;
         StatRowSprite tile;
         Sprite sprite;
         int drawX;
         int drawY;
         boolean empty;
         unit = this.characterScreen.entries.findUnitAt(this.offsetX, this.maxRange);
         // With a unit under the cursor, its status is drawn at the top and the tile info moves
         // down to y 32; on an empty cell the tile info is drawn at y 0 with the empty flag set.
         if (unit != null) {
            this.characterScreen.entries.drawUnitStatus(unit, GameScreen.offsetX2, 0);
            tile = this.mapData.getUnitAt(this.offsetX, this.maxRange, this.layer);
            sprite = this.characterScreen.whiteNumberSmall;
            drawX = GameScreen.offsetX2;
            drawY = 32;
            empty = false;
         } else {
            tile = this.mapData.getUnitAt(this.offsetX, this.maxRange, this.layer);
            sprite = this.characterScreen.whiteNumberSmall;
            drawX = GameScreen.offsetX2;
            drawY = 0;
            empty = true;
         }

         tile.draw(sprite, drawX, drawY, empty);
         this.characterScreen.canvas2.flushGraphics();
         if (this.characterScreen.canvas2.pollKey()) {
            switch(this.characterScreen.canvas2.getKeyStates()) {
               case -7:
                  this.clearMarks();
                  this.cursorState = 0;
                  // Cancel returns false, because result is only set to true on the confirm path.
                  return result;
               case -5:
                  // Confirm needs slot 0 of the board's flags for the cursor cell to be 1 and at
                  // least one target; if either check fails, the pending key is cleared and
                  // selection goes on.
                  if (CharacterScreen.instance2.board.tileFlags[this.maxRange][this.offsetX][0] == 1 && this.collectTargets(character, skill)) {
                     this.confirmedX = this.offsetX;
                     this.confirmedY = this.maxRange;
                     if (this.candidates.size() > 0) {
                        result = true;
                        this.clearMarks();
                        this.cursorState = 0;
                        return result;
                     }
                  }

                  CharacterScreen.instance2.canvas2.clearKey();
                  break;
               case -4:
                  this.moveDown(1);
                  break;
               case -3:
                  this.moveUp(1);
                  break;
               case -2:
                  this.moveLeft(1);
                  break;
               case -1:
                  this.moveRight(1);
            }
         }

         GameUtil.pause(10);
      }
   }

   // Collects units on marked tiles that the skill's target kind accepts
   public final boolean collectTargets(BattleCanvas character, SkillData skill) {
      this.candidates.removeAllElements();

      // Scans every cell against every unit, so the work grows with the number of cells times the
      // number of units.
      for(int x = 0; x < this.mapData.tileFlags.length; ++x) {
         for(int y = 0; y < this.mapData.tileFlags.length; ++y) {
            for(int i = 0; i < this.characterScreen.canvas.size(); ++i) {
               BattleCanvas target;
               // The array is indexed [row][column], so a unit's gridX is compared with y and
               // gridY with x.
               target = (BattleCanvas)this.characterScreen.canvas.elementAt(i);
               if (target.gridX == y && target.gridY == x && this.mapData.tileFlags[x][y][1] == 1) {
                  // element 0 keeps only units on the acting unit's team, 1 only units on other
                  // teams, 2 any unit, and other values none; continue skips to the next unit
                  // without adding it.
                  switch(skill.element) {
                     case 0:
                        if (character.team != target.team) {
                           continue;
                        }
                        break;
                     case 1:
                        if (character.team == target.team) {
                           continue;
                        }
                        break;
                     case 2:
                        break;
                     default:
                        continue;
                  }

                  this.candidates.addElement(target);
               }
            }
         }
      }

      if (this.candidates.size() > 0) {
         return true;
      } else {
         return false;
      }
   }

   private void clearMarks() {
      // Only slot 1 of each cell is reset; slot 0, which chooseTarget checks on confirm, is left
      // as it was.
      for(int x = 0; x < this.mapData.tileFlags.length; ++x) {
         for(int y = 0; y < this.mapData.tileFlags.length; ++y) {
            this.mapData.tileFlags[x][y][1] = 0;
         }
      }

   }

   public final void moveRight(int step) {
      int nextX = this.offsetX + step;
      byte maxY = this.maxRange;
      // Moves only when the next x stays below the map size and that cell's top layer has
      // something; the layer then follows the new cell. Example: at x = size - 1, a step of 1
      // gives size and the move is refused.
      if (nextX < this.mapData.size && this.mapData.getUnitAt(nextX, maxY, this.mapData.getTopLayer(nextX, maxY)) != null) {
         this.offsetX = (byte)nextX;
         this.layer = this.mapData.getTopLayer(this.offsetX, this.maxRange);
      }

   }

   public final void moveDown(int step) {
      byte x = this.offsetX;
      int nextY;
      if ((nextY = this.maxRange + step) < this.mapData.size && this.mapData.getUnitAt(x, nextY, this.mapData.getTopLayer(x, nextY)) != null) {
         this.maxRange = (byte)nextY;
         this.layer = this.mapData.getTopLayer(this.offsetX, this.maxRange);
      }

   }

   public final void moveLeft(int step) {
      int nextX = this.offsetX - step;
      byte y = this.maxRange;
      // Same rule as moveRight, but with a lower bound of 0 instead of the map size.
      if (nextX >= 0 && this.mapData.getUnitAt(nextX, y, this.mapData.getTopLayer(nextX, y)) != null) {
         this.offsetX = (byte)nextX;
         this.layer = this.mapData.getTopLayer(this.offsetX, this.maxRange);
      }

   }

   public final void moveUp(int step) {
      byte maxY = this.offsetX;
      int nextX;
      if ((nextX = this.maxRange - step) >= 0 && this.mapData.getUnitAt(maxY, nextX, this.mapData.getTopLayer(maxY, nextX)) != null) {
         this.maxRange = (byte)nextX;
         this.layer = this.mapData.getTopLayer(this.offsetX, this.maxRange);
      }

   }

   public final int getCellValue() {
      return GameMap.isoX(this.offsetX, this.maxRange);
   }

   public final int getCellInfo() {
      return this.mapData.toScreenY(this.offsetX, this.maxRange, this.layer);
   }
}
