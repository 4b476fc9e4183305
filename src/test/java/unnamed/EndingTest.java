/*
 * Plays one game to its end in five steps, each starting where the previous one left off, so the
 * name-ascending method order is required: a battle is won, the hunting list is read, the party is
 * uploaded to a record store, the gate ends the chapter, and a new game from the title takes over
 * the uploaded party. Drawn text is recorded from the start so that later steps can wait for it.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * After a won battle (the debug key 1 removes both enemies, the hero waits): the hunting list, the
 * upload, the PASSALL ending at the gate and a new game that inherits the uploaded party.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndingTest extends GameTest {
   @BeforeClass
   public static void start() throws Exception {
      startGame();
      showText();
      newGame();
   }

   /** Presses fire on every screen that waits for a key until the game runs the method. */
   static void fireUntilIn(String method) throws InterruptedException {
      for (int i = 0; i < 600 && !isIn(method); ++i) {
         // scrollCredits counts as a screen that waits for a key, so the credits shown by the gate
         // in d_ are passed on the way to the closing message.
         if (isIn("DialogBox.play") || isIn("showMessageUntilBack") || isIn("drawImageUntilKey") || isIn("AwardResult.show") || isIn("scrollCredits")) {
            Thread.sleep(100);
            press(FIRE);
         } else {
            Thread.sleep(50);
         }
      }
      // If 600 rounds pass without reaching the method, at fails through waitIn's AssertionError,
      // which names where the game is.
      at(method);
   }

   @Test
   public void a_winTheBattle() throws Exception {
      command(0);
      at("runSelectionLoop");
      press(UP, 2);
      press(FIRE);
      fireWhileIn("DialogBox.play");
      fireWhileIn("DialogBox.play");
      at("browseMap");
      press(UP, 4);
      // 49 is the key code of '1'. It is pressed once with the cursor four cells up and again two
      // cells further right.
      press(49);
      press(RIGHT, 2);
      press(49);
      // Two units are left on the map after the two presses.
      assertEquals(2, CharacterScreen.instance2.canvas.size());
      press(DOWN, 4);
      press(LEFT, 2);
      press(FIRE);
      at("runTargetSelect");
      press(DOWN);
      press(FIRE);
      at("adjustUnitState");
      press(FIRE);
      fireUntilIn("runMainMenu");
      assertEquals(1, GameScreen.instance.flagTable[1]);
      assertEquals(1, GameScreen.instance.flagTable[2]);
      assertEquals(200, party().money);
      assertArrayEquals(new byte[]{1, 2}, party().findItem((byte)1));
   }

   @Test
   public void b_huntingListShowsTheCatches() throws Exception {
      command(3);
      at("runOptionMenu");
      press(FIRE);
      at("showCatchList");
      assertTrue(waitShown("獵捕率：50%"));
      assertTrue(waitShown("史萊姆"));
      assertTrue(waitShown("哥布林"));
      assertTrue(waitShown("未獵捕"));
      press(FIRE);
      assertTrue(waitShown("軟綿綿的魔物，弱。"));
      press(FIRE);
      at("showCatchList");
      press(SOFT_RIGHT);
      at("runMainMenu");
   }

   @Test
   public void c_uploadWritesTheParty() throws Exception {
      // Deleting the store first means the single record counted below can only come from this
      // upload, not from an earlier run.
      deleteStore("uprms");
      command(5);
      fireWhileIn("drawImageUntilKey");
      RecordStore store = RecordStore.openRecordStore("uprms", false);
      assertEquals(1, store.getNumRecords());
      store.closeRecordStore();
      at("runMainMenu");
   }

   @Test
   public void d_theGateEndsTheChapter() throws Exception {
      command(0);
      at("runSelectionLoop");
      press(UP, 2);
      press(RIGHT, 4);
      press(FIRE);
      fireWhileIn("DialogBox.play");
      at("scrollCredits");
      assertTrue(waitShown("製作群"));
      fireUntilIn("showMessageUntilBack");
      assertTrue(waitShown("結束儲存，現在將回到標題畫面。"));
      // Clearing the log means the next waitShown matches only text drawn after this press, not
      // the earlier message.
      shown.clear();
      press(FIRE);
      assertTrue(waitShown("本章已經全破"));
      assertTrue(atTitle());
   }

   @Test
   public void e_aNewGameInheritsTheUploadedParty() throws Exception {
      // FIRE on the inherit question accepts it, whereas newGame presses RIGHT first to decline.
      title(0);
      at("showConfirm");
      press(FIRE);
      fireWhileIn("DialogBox.play");
      fireWhileIn("showMessageUntilBack");
      at("runMainMenu");
      // 200 is the money a_ left before the upload, so it can only come from the inherited party.
      assertEquals(200, party().money);
      assertEquals(2, party().objects.size());
      assertEquals(2, ((BattleCanvas)party().objects.elementAt(0)).character.level);
   }
}
