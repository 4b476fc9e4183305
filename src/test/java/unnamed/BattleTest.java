/*
 * Seven tests run in name order on one shared battle, each continuing from the state the previous
 * one left, so they are not independent. Each drives the game through key presses and waits for
 * named methods to be reached. It then checks unit cells, facing, turn, HP, MP, experience and
 * rewards.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One battle on s1 played through, a job a step: hero (0,1) and ally (0,3) against slime (4,1)
 * and goblin (4,3). On the map cursor up is +x, down -x, right +y, left -y.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest extends BattleTestBase {
   @BeforeClass
   public static void setUp() throws Exception {
      enterBattle();
   }

   @Test
   public void a_move() throws Exception {
      BattleCanvas hero = unit(0);
      assertSame(hero, scene().currentUnit());
      // LEFT is -y, so the hero moves from (0,1) to (0,0).
      press(LEFT);
      press(FIRE);
      waitIn("runTargetSelect");
      assertEquals(0, hero.gridX);
      assertEquals(0, hero.gridY);
   }

   @Test
   public void b_waitAndFacing() throws Exception {
      press(DOWN);
      press(FIRE);
      // RIGHT on the facing choice is +y, which is direction 3.
      pressIn("adjustUnitState", RIGHT);
      assertEquals(3, unit(0).direction);
      press(FIRE);
      skipTo("BattleScene.browseMap");
      assertSame(unit(1), scene().currentUnit());
      assertEquals(3, unit(0).direction);
   }

   @Test
   public void c_item() throws Exception {
      BattleCanvas ally = unit(1);
      assertTrue(ally.character.equipped.elementAt(4) instanceof Item);
      // The ally moves from (0,3) to (0,2) before using the item.
      press(LEFT);
      press(FIRE);
      pressIn("runTargetSelect", RIGHT);
      press(FIRE);
      pressIn("chooseItem", DOWN);
      press(DOWN, 3);
      press(FIRE);
      pressIn("chooseTarget", FIRE);
      pressIn("showConfirm", FIRE);
      waitIn("adjustUnitState");
      // The used slot is emptied, and the item's effect adds one state to the ally.
      assertNull(ally.character.equipped.elementAt(4));
      assertEquals(1, ally.character.recentActions.size());
      press(FIRE);
   }

   @Test
   public void d_enemyAiTurn() throws Exception {
      skipTo("BattleScene.browseMap");
      assertEquals(2, scene().round);
      assertSame(unit(0), scene().currentUnit());
      // each enemy walks its move of 3 toward its nearest foe: goblin (4,3) to the ally at (0,2),
      // slime (4,1) to the hero at (0,0); neither gets in reach, so nobody is hurt
      BattleCanvas goblin = unit(3), slime = unit(2);
      // One position that fits both checks: a goblin at (2,2) is 2 + 1 = 3 steps from (4,3) and 2
      // from the ally at (0,2). A slime at (1,1) is 3 + 0 = 3 steps from (4,1) and 1 + 1 = 2 from
      // the hero at (0,0).
      assertEquals(3, Math.abs(goblin.gridX - 4) + Math.abs(goblin.gridY - 3));
      assertEquals(2, Math.abs(goblin.gridX - 0) + Math.abs(goblin.gridY - 2));
      assertEquals(3, Math.abs(slime.gridX - 4) + Math.abs(slime.gridY - 1));
      assertEquals(2, slime.gridX + slime.gridY);
      assertEquals(70, unit(0).character.curHp);
   }

   @Test
   public void e_attack() throws Exception {
      actOn(unit(2), UP);
      assertNull(unit(2));
      // The hero is still standing after the attack, so it gains the attack's experience, 10.
      assertEquals(10, unit(0).character.exp);
      press(FIRE);
   }

   @Test
   public void f_skill() throws Exception {
      skipTo("BattleScene.browseMap");
      BattleCanvas ally = unit(1);
      assertSame(ally, scene().currentUnit());
      actOn(unit(3), LEFT);
      assertNull(unit(3));
      // The skill costs 5 MP, counted from full MP.
      assertEquals(ally.character.getMaxMp() - 5, ally.character.curMp);
   }

   @Test
   public void g_victory() throws Exception {
      press(FIRE);
      skipTo("runMainMenu");
      PartyData party = screen().party;
      assertEquals(200, party.money);
      assertEquals(1, GameScreen.instance.flagTable[2]);
      BattleCanvas hero = (BattleCanvas)party.objects.elementAt(0);
      BattleCanvas ally = (BattleCanvas)party.objects.elementAt(1);
      assertEquals(2, hero.character.level);
      assertEquals(2, ally.character.level);
      assertEquals(2, ally.character.items.size());
      assertEquals(2, hero.gridX);
      assertEquals(0, hero.gridY);
   }
}
