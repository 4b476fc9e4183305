package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The title's options menu: rows 0 music, 1 volume, 2 controls, 3 credits, 4 version, 5 back. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest extends GameTest {
   @BeforeClass
   public static void start() throws Exception {
      startGame();
      showText();
      title(3);
      at("OptionsMenu.runMenu");
   }

   @Test
   public void b_volumeStepsGrowAndStayInRange() throws Exception {
      press(DOWN);
      int start = OptionsMenu.volume;
      press(RIGHT, 2);
      assertEquals(start + 3, OptionsMenu.volume);
      press(LEFT);
      assertEquals(start + 2, OptionsMenu.volume);
      press(RIGHT, 15);
      assertEquals(100, OptionsMenu.volume);
   }

   @Test
   public void c_controlsCreditsAndVersionShowTheirTexts() throws Exception {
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
      press(DOWN);
      press(FIRE);
      at("showConfirm");
      press(FIRE);
      Thread.sleep(300);
      assertTrue(atTitle());
   }

   @Test
   public void e_musicToggles() throws Exception {
      title(3);
      at("OptionsMenu.runMenu");
      press(FIRE);
      assertFalse(OptionsMenu.musicOn);
      press(FIRE);
      assertTrue(OptionsMenu.musicOn);
      assertTrue(isIn("OptionsMenu.runMenu"));
      assertFalse(isIn("showMessageUntilBack"));
   }
}
