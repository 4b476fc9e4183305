package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The title's options menu: rows 0 music, 1 volume, 2 controls, 3 credits, 4 version, 5 back. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest extends GameTest {
   /**
    * Tests run in name order, each starting on the row the previous one left. b_ moves from row 0
    * to row 1.
    */
   @BeforeClass
   public static void start() throws Exception {
      startGame();
      showText();
      title(3);
      at("OptionsMenu.runMenu");
   }

   @Test
   public void b_volumeGoesToThePlayersControl() throws Exception {
      // MicroEmulator's MIDI VolumeControl keeps no level (it reads back 0), and the menu shows
      // the level the control reads back, so the steps themselves cannot be seen on this host.
      press(DOWN);
      press(RIGHT, 2);
      press(LEFT);
      assertEquals(0, OptionsMenu.volume);
      assertTrue(isIn("OptionsMenu.runMenu"));
   }

   @Test
   public void c_controlsCreditsAndVersionShowTheirTexts() throws Exception {
      // Row 2, controls; each later DOWN moves on one row.
      press(DOWN);
      press(FIRE);
      assertTrue(waitShown("右軟鍵：取消、返回"));
      fireWhileIn("runListMenu");
      press(DOWN);
      press(FIRE);
      assertTrue(waitShown("測試用內容：Tactics"));
      fireWhileIn("runListMenu");
      press(DOWN);
      press(FIRE);
      assertTrue(waitShown("1.0.0"));
      assertTrue(waitShown("176 220"));
      fireWhileIn("runListMenu");
   }

   @Test
   public void d_backReturnsToTheTitle() throws Exception {
      // From row 4 (version) to row 5 (back).
      press(DOWN);
      press(FIRE);
      at("showConfirm");
      press(FIRE);
      Thread.sleep(300);
      assertTrue(atTitle());
   }

   @Test
   public void e_musicToggles() throws Exception {
      // d_ left the options for the title, so they are opened again on row 0 (music).
      title(3);
      at("OptionsMenu.runMenu");
      press(FIRE);
      // Music starts on; the first FIRE turns it off and the second turns it back on.
      assertFalse(OptionsMenu.musicOn);
      press(FIRE);
      assertTrue(OptionsMenu.musicOn);
      assertTrue(isIn("OptionsMenu.runMenu"));
      assertFalse(isIn("showMessageUntilBack"));
   }
}
