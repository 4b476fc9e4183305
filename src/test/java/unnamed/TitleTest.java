/*
 * Drives the title menu through its choices on one running game, which is started once before all
 * tests and then shared by them. The tests run in name order, so both continue choices are tried
 * before any save exists. The broken field save comes next, then the failed inherit, then a new
 * game. Exit runs last because it ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import core.GameMIDlet;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest extends GameTest {
   @BeforeClass
   public static void start() throws Exception {
      startGame();
      showText();
   }

   @Test
   public void a_continueWithoutSavesSaysSo() throws Exception {
      title(1);
      assertTrue(waitShown("沒有地圖畫面的存檔"));
      fireWhileIn("showMessageUntilBack");
      title(2);
      assertTrue(waitShown("沒有戰鬥畫面的存檔"));
      fireWhileIn("showMessageUntilBack");
      assertTrue(atTitle());
   }

   @Test
   public void ab_continueFromAFieldSaveThatLacksRecordsSaysSoAndStays() throws Exception {
      // Opening the field save store with one two-byte record gives continue something to try to
      // load.
      RecordStore store = RecordStore.openRecordStore("bigmaprms", true);
      store.addRecord("b0".getBytes(), 0, 2);
      store.closeRecordStore();
      title(1);
      at("showMessageUntilBack");
      fireWhileIn("showMessageUntilBack");
      // The pause lets the screen settle before it is checked for the title.
      Thread.sleep(300);
      assertTrue(where(), atTitle());
      // the failed load left the store closed, so it can be deleted
      RecordStore.deleteRecordStore("bigmaprms");
   }

   @Test
   public void b_inheritWithoutUploadSaysSo() throws Exception {
      title(0);
      at("showConfirm");
      press(FIRE);
      assertTrue(waitShown("上一語還沒全破"));
      fireWhileIn("showMessageUntilBack");
      Thread.sleep(300);
      assertTrue(atTitle());
   }

   @Test
   public void c_newGameRunsTheIntroOnTheField() throws Exception {
      newGame();
      PartyData party = party();
      assertEquals(2, party.objects.size());
      assertEquals(100, party.money);
      assertEquals(1, party.items.size());
      assertArrayEquals(new byte[]{0, 2}, (byte[])party.items.elementAt(0));
      byte[] flags = GameScreen.instance.flagTable;
      assertEquals(1, flags[0]);
      assertEquals(1, flags[4]);
      assertEquals(0, flags[2]);
      BattleCanvas hero = (BattleCanvas)party.objects.elementAt(0);
      assertEquals(0, hero.gridX);
      assertEquals(0, hero.gridY);
   }

   @Test
   public void d_exitEndsTheMidlet() throws Exception {
      // The new game test leaves play on the field, so the game is taken back to the title before
      // exit can be chosen.
      command(4);
      FieldTest.quitToTitle();
      MIDlet game = GameMIDlet.instance;
      assertSame(game, MIDletBridge.getCurrentMIDlet());
      title(4);
      // Polls up to 100 times, 50 ms apart (about five seconds), for the MIDlet's context to be
      // cleared.
      for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(game) != null; ++i) {
         Thread.sleep(50);
      }
      assertNull(MIDletBridge.getMIDletContext(game));
      assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
   }
}
