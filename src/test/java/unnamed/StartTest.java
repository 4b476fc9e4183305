/*
 * Starts the game through to the menu, then checks the title sprite exists and the text sprite
 * holds five frames.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameTest {
   @Test
   public void introLogoAndTitleReachTheMenu() throws Exception {
      startGame();
      assertNotNull(GameScreen.instance.titleSprite);
      assertEquals(5, GameScreen.instance.textSprite.getFrameSequenceLength());
   }
}
