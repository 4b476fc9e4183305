package unnamed;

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
      for (int i = 0; i < screen().canvas.size(); ++i) {
         BattleCanvas u = (BattleCanvas)screen().canvas.elementAt(i);
         if (u.homeTile.id == man) {
            return u;
         }
      }
      return null;
   }

   /** Waits until the game's thread is in method, lets it settle, then presses key. */
   protected static void pressIn(String method, int key) throws InterruptedException {
      waitIn(method);
      Thread.sleep(150);
      press(key);
   }

   /** Confirms dialogs, messages and pictures that wait for a key until the game is in method. */
   protected static void skipTo(String method) throws InterruptedException {
      for (int i = 0; i < 600 && !isIn(method); ++i) {
         if (isIn("DialogBox.play") || isIn("showMessageUntilBack") || isIn("drawImageUntilKey") || isIn("matchesTurn")) {
            Thread.sleep(100);
            press(FIRE);
         } else {
            Thread.sleep(50);
         }
      }
      waitIn(method);
   }

   /** New game without the inherited party, the intro on b0, then onto cell (2,0): battle s1 until the hero's first turn. */
   protected static void enterBattle() throws Exception {
      startGame();
      press(FIRE);
      pressIn("showConfirm", RIGHT);
      press(FIRE);
      skipTo("runMainMenu");
      Thread.sleep(150);
      press(FIRE);
      pressIn("runSelectionLoop", UP);
      press(UP);
      press(FIRE);
      skipTo("BattleScene.browseMap");
   }
}
