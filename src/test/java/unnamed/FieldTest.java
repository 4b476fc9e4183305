package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Field walk with a step event, the field and battle saves and continuing from each. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FieldTest extends GameTest {
   @BeforeClass
   public static void start() throws Exception {
      startGame();
      newGame();
   }

   static BattleCanvas hero() {
      return (BattleCanvas)party().objects.elementAt(0);
   }

   /** Field menu, options, row 6 (back to the start) confirmed. */
   static void quitToTitle() throws InterruptedException {
      at("OptionsMenu.runMenu");
      press(UP);
      press(FIRE);
      at("showConfirm");
      press(FIRE);
      // Waits up to 5 s without asserting; callers check atTitle() themselves.
      for (int i = 0; i < 100 && !atTitle(); ++i) {
         Thread.sleep(50);
      }
   }

   @Test
   public void a_walkToTheChestAndTakeTheMoney() throws Exception {
      command(0);
      at("runSelectionLoop");
      press(RIGHT, 2);
      press(FIRE);
      at("Menu.runMenu");
      press(DOWN);
      press(FIRE);
      at("runMainMenu");
      assertEquals(150, party().money);
      assertEquals(0, hero().gridX);
      assertEquals(2, hero().gridY);
      assertEquals(2, party().reserved[1]);
   }

   static DataInputStream stream(int[] bytes) {
      byte[] b = new byte[bytes.length];
      for (int i = 0; i < b.length; ++i) {
         // Each int is cast to byte, so -1 becomes 0xFF and scripts can be written with -1 for
         // unused fields.
         b[i] = (byte)bytes[i];
      }
      return new DataInputStream(new ByteArrayInputStream(b));
   }

   /** Whether an event with these conditions (flag, group bit, counter >= threshold, cell) runs. */
   static boolean runs(int flag, int bit, int counter, int threshold, int x, int y, ActionGroup group) {
      // Eight bytes: a leading -1, flag, bit, counter, threshold, the cell x and y, then 0. As the
      // asserts below show, -1 in a condition leaves it unchecked.
      return new GameEvent(stream(new int[]{-1, flag, bit, counter, threshold, x, y, 0})).tryRun(group);
   }

   @Test
   public void b_eventConditionsAndFlagBits() throws Exception {
      // On the field after the chest: the hero on (0,2), flag 4 set by the intro, flag 3 and all counters 0.
      ActionGroup group = new ActionGroup(stream(new int[]{0}));
      assertTrue(runs(4, -1, -1, 0, 0, 2, group));
      assertFalse(runs(3, -1, -1, 0, -1, 0, group));
      // Counter 0 passes threshold 0 but not threshold 1.
      assertTrue(runs(-1, -1, 0, 0, -1, 0, group));
      assertFalse(runs(-1, -1, 0, 1, -1, 0, group));
      // Cell (2,0) is not the hero's (0,2).
      assertFalse(runs(-1, -1, -1, 0, 2, 0, group));
      assertFalse(runs(-1, 1, -1, 0, -1, 0, group));
      // blocks = 2 sets bit 1 (1 << 1), which the bit-1 condition above lacked.
      group.blocks = 2;
      assertTrue(runs(-1, 1, -1, 0, -1, 0, group));
      assertTrue(group.checkFlag(-1));
      assertFalse(group.checkFlag(4));
      // Event 0 always runs; then the others from the last back, stopping at the first that runs.
      // Each event here holds one FlagEffect (action 26) that sets bit 0, 1 or 2.
      int[] script = {3, -1, -1, -1, -1, 0, -1, 0, 1, 26, 0, 1, -1, -1, -1, -1, 0, -1, 0, 1, 26, 1, 1,
            -1, -1, -1, -1, 0, -1, 0, 1, 26, 2, 1};
      group = new ActionGroup(stream(script));
      group.run();
      // Event 0 sets bit 0 and event 2, the first from the back, sets bit 2; event 1 never runs: 1
      // + 4 = 5.
      assertEquals(5, group.blocks);
      // A second byte of 0 clears the bit and 1 sets it: 5 minus bit 2 is 1, plus bit 3 is 9.
      new FlagEffect(stream(new int[]{2, 0})).applyTo(group);
      new FlagEffect(stream(new int[]{3, 1})).applyTo(group);
      assertEquals(9, group.blocks);
   }

   @Test
   public void c_fieldSaveAndContinue() throws Exception {
      command(4);
      at("OptionsMenu.runMenu");
      press(FIRE);
      fireWhileIn("drawImageUntilKey");
      RecordStore store = RecordStore.openRecordStore("bigmaprms", false);
      assertEquals(5, store.getNumRecords());
      store.closeRecordStore();
      quitToTitle();
      assertTrue(atTitle());
      title(1);
      at("runMainMenu");
      // Continuing from the field save does not replay the intro dialog.
      assertFalse(isIn("DialogBox.play"));
      assertEquals(150, party().money);
      assertArrayEquals(new byte[]{0, 2}, (byte[])party().items.elementAt(0));
      assertEquals(2, hero().gridY);
      assertEquals(1, GameScreen.instance.flagTable[4]);
   }

   /** The bytes as a stream that hands out one byte a read call. */
   static DataInputStream trickle(int[] bytes) {
      return new DataInputStream(new FilterInputStream(stream(bytes)) {
         public int read(byte[] b, int off, int len) throws IOException {
            // Each read returns at most one byte, so a block is only complete if the reader loops
            // until it is filled.
            return super.read(b, off, Math.min(len, 1));
         }
      });
   }

   @Test
   public void d_tileAndPortraitBlocksAreReadWholeFromAStreamInPieces() throws Exception {
      // name "g", 1 frame, a skipped byte, layer 0, offset 0, then a block of 3 bytes
      TileSetInfo tiles = new TileSetInfo(trickle(new int[]{0, 1, 'g', 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 7, 8, 9}));
      assertArrayEquals(new byte[]{7, 8, 9}, tiles.data2);
      // two sets of name, offset and block
      AvatarData face = new AvatarData(trickle(new int[]{0, 1, 'a', 0, 0, 0, 0, 0, 0, 0, 2, 5, 6,
            0, 1, 'b', 0, 0, 0, 0, 0, 0, 0, 1, 7}));
      assertArrayEquals(new byte[]{5, 6}, face.image);
      assertEquals("b", face.altImageWidth);
      assertArrayEquals(new byte[]{7}, face.altImageBytes);
   }
}
