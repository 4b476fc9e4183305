/*
 * The three tests run in name order on one battle, each starting where the last one stopped, so
 * none can run alone. setUp removes the battlerms store before entering the battle, so the save
 * test's check proves this run wrote it. The defeat test then plays on the battle loaded back from
 * that save.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The battle menu, a battle save loaded again from the title, and the defeat, in one battle on s1. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleSaveTest extends BattleTestBase {
   @BeforeClass
   public static void setUp() throws Exception {
      deleteStore("battlerms");
      enterBattle();
   }

   @Test
   public void a_menu() throws Exception {
      press(SOFT_LEFT);
      pressIn("openMainMenu", FIRE);
      waitIn("BattleScene.browseUnits");
      // turn order: by speed, hero 12, ally 10, goblin 2, slime 1
      int[] order = {0, 1, 3, 2};
      for (int i = 0; i < order.length; ++i) {
         assertEquals(order[i], ((BattleCanvas)screen().canvas.elementAt(i)).character.id);
      }
      press(SOFT_RIGHT);
      pressIn("openMainMenu", DOWN);
      press(FIRE);
      waitIn("browseList");
      assertEquals(2, scene().storage.size());
      press(SOFT_RIGHT);
      pressIn("openMainMenu", DOWN);
      press(FIRE);
      waitIn("showInfoScreen");
      assertEquals("勝利：擊敗全部敵人", scene().battleState[0]);
      press(FIRE);
      pressIn("openMainMenu", DOWN);
      press(FIRE);
      waitIn("OptionsMenu.runMenu");
      press(SOFT_RIGHT);
      pressIn("openMainMenu", SOFT_RIGHT);
      skipTo("BattleScene.browseMap");
      assertTrue(scene().battleActive);
   }

   @Test
   public void b_saveAndContinue() throws Exception {
      press(UP);
      // UP then FIRE moves the hero from (0,1) to (1,1), since cursor up is +x; DOWN then FIRE in
      // the command list waits. These are the values checked after the reload.
      press(FIRE);
      pressIn("runTargetSelect", DOWN);
      press(FIRE);
      pressIn("adjustUnitState", FIRE);
      // '#' on the map starts the battle save, which asks for confirmation and then shows the done
      // bar until a key is pressed.
      pressIn("BattleScene.browseMap", '#');
      pressIn("showConfirm", FIRE);
      pressIn("drawImageUntilKey", FIRE);
      assertTrue(GameUtil.recordStoreExists("battlerms"));
      // settings, last row (back to the title), confirm
      pressIn("BattleScene.browseMap", SOFT_LEFT);
      pressIn("openMainMenu", DOWN);
      press(DOWN, 2);
      press(FIRE);
      pressIn("OptionsMenu.runMenu", UP);
      press(FIRE);
      pressIn("showConfirm", FIRE);
      waitTitle();
      // No CharacterScreen is left on the title, so the state checked below comes from the save.
      assertNull(CharacterScreen.instance2);
      title(2);
      skipTo("BattleScene.browseMap");
      // The hero has already acted, so the loaded battle is still in round 1 with the ally to
      // move.
      assertEquals(1, scene().round);
      assertSame(unit(1), scene().currentUnit());
      assertEquals(1, unit(0).gridX);
      assertEquals(1, unit(0).gridY);
      assertEquals(4, unit(3).gridX);
      assertEquals(3, unit(3).gridY);
   }

   @Test
   public void c_defeat() throws Exception {
      // debug key 1 takes the unit under the cursor out: the hero falls
      cursorTo(1, 1);
      press('1');
      assertNull(unit(0));
      cursorTo(0, 3);
      press(FIRE);
      pressIn("runTargetSelect", DOWN);
      press(FIRE);
      pressIn("adjustUnitState", FIRE);
      skipTo("matchesTurn");
      assertFalse(scene().battleActive);
      press(FIRE);
      waitTitle();
   }
}
