package unnamed;

import static org.junit.Assert.assertTrue;

/**
 * Battle helpers over the shared harness: play a new game onto the battle map s1 and pass the
 * texts the scripts show on the way.
 */
public abstract class BattleTestBase extends GameTest {
   protected static CharacterScreen screen() {
      return CharacterScreen.instance2;
   }

   protected static BattleScene scene() {
      return CharacterScreen.instance2.entries;
   }

   /** The unit of man id on the map, or null. */
   protected static BattleCanvas unit(int man) {
      // The first unit whose character id equals man is returned, so with duplicate ids the
      // earlier entry in the canvas list wins.
      for (int i = 0; i < screen().canvas.size(); ++i) {
         BattleCanvas u = (BattleCanvas)screen().canvas.elementAt(i);
         if (u.character.id == man) {
            return u;
         }
      }
      return null;
   }

   /** Waits until the game's thread is in method, lets it settle, then presses key. */
   protected static void pressIn(String method, int key) throws InterruptedException {
      at(method);
      press(key);
   }

   /**
    * Confirms dialogs, messages and pictures that wait for a key until the game is in method, then
    * lets it settle there.
    */
   protected static void skipTo(String method) throws InterruptedException {
      // At most 600 rounds of 50 to 150 ms. If method is never reached, the call to at() below
      // fails with the game's stack instead of the loop hanging.
      for (int i = 0; i < 600 && !isIn(method); ++i) {
         if (isIn("DialogBox.play") || isIn("showMessageUntilBack") || isIn("drawImageUntilKey") || isIn("AwardResult.show")) {
            Thread.sleep(100);
            press(FIRE);
         } else {
            Thread.sleep(50);
         }
      }
      at(method);
   }

   /** New game without the inherited party, the intro on b0, then onto cell (2,0): battle s1 until the hero's first turn. */
   protected static void enterBattle() throws Exception {
      startGame();
      newGame();
      command(0);
      pressIn("runSelectionLoop", UP);
      press(UP);
      press(FIRE);
      skipTo("BattleScene.browseMap");
   }

   /** Waits until the game is back in the title menu. */
   protected static void waitTitle() throws InterruptedException {
      for (int i = 0; i < 300 && !atTitle(); ++i) {
         Thread.sleep(50);
      }
      assertTrue(where(), atTitle());
   }

   /** Moves the map cursor to (x, y): up is +x, down -x, right +y, left -y. */
   protected static void cursorTo(int x, int y) throws InterruptedException {
      CommandCursor c = screen().cursor;
      // At most 20 presses, and the method never asserts. An unreachable cell leaves the cursor
      // short of it, and x (offsetX) is always settled before y (maxRange).
      for (int i = 0; i < 20 && (c.offsetX != x || c.maxRange != y); ++i) {
         press(c.offsetX < x ? UP : c.offsetX > x ? DOWN : c.maxRange < y ? RIGHT : LEFT);
      }
   }

   /**
    * The current unit walks next to target (staying if it already is) and uses the ring command
    * (UP attack, LEFT its first skill) on it, confirming the preview; returns in adjustUnitState.
    */
   protected static void actOn(BattleCanvas target, int command) throws InterruptedException {
      BattleCanvas u = scene().currentUnit();
      short[][][] flags = screen().board.tileFlags;
      int[][] sides = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
      int x = u.gridX, y = u.gridY;
      // A Manhattan distance of 1 means the unit is already adjacent and stays. Otherwise the
      // first neighbour of target in sides order (+x, -x, +y, -y) whose tile flag 4 is positive is
      // taken. If none qualifies, the cursor goes to the unit's own cell.
      if (Math.abs(x - target.gridX) + Math.abs(y - target.gridY) != 1) {
         for (int i = 0; i < 4; ++i) {
            int cx = target.gridX + sides[i][0], cy = target.gridY + sides[i][1];
            if (cx >= 0 && cy >= 0 && cx < flags.length && cy < flags.length && flags[cy][cx][4] > 0) {
               x = cx;
               y = cy;
               break;
            }
         }
      }
      cursorTo(x, y);
      press(FIRE);
      pressIn("runTargetSelect", command);
      press(FIRE);
      // Only the skill command opens a skill list, and FIRE takes its first entry.
      if (command == LEFT) {
         pressIn("chooseSkill", FIRE);
      }
      waitIn("chooseTarget");
      // This is the same settling time as at(), so the first cursor key is not lost.
      Thread.sleep(150);
      cursorTo(target.gridX, target.gridY);
      press(FIRE);
      pressIn("BattleCalculator.browseUnits", FIRE);
      skipTo("adjustUnitState");
   }
}
