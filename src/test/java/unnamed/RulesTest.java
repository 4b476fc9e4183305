package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules the battle rests on, called on the program's classes while battle s1 waits for the
 * hero's first move. Units made here are off the map's list, so the running game does not see them.
 */
public class RulesTest extends BattleTestBase {
   /**
    * Entering the battle once for the whole class keeps every test on the same waiting scene. Each
    * test builds its own units, so the order the tests run in does not matter.
    */
   @BeforeClass
   public static void setUp() throws Exception {
      enterBattle();
   }

   /**
    * The unit is built straight from the loaded character and placed by hand. Side -1 is the
    * hero's side and side 1 the goblin's. Callers may move the unit or change its stats freely.
    */
   private static BattleCanvas make(int man, int side, int x, int y, int facing) {
      BattleCanvas u = new BattleCanvas(screen(), (byte)side, (byte)0, GameScreen.instance.database.loadCharacter(man));
      u.gridX = (byte)x;
      u.gridY = (byte)y;
      u.setDirection((byte)facing);
      return u;
   }

   private static Vector list(Object... items) {
      Vector v = new Vector();
      for (int i = 0; i < items.length; ++i) {
         v.addElement(items[i]);
      }
      return v;
   }

   /** Hero at (1,2) hits the goblin at (2,2) (side 0 of the hero) facing the given way; returns the damage. */
   private static int heroHits(int goblinFacing, int heroZ, int heroLevel) {
      // Facing 1 is the goblin's front, 2 its side and 0 its back, as damageAndHit reads them.
      BattleCanvas hero = make(0, -1, 1, 2, 0), goblin = make(3, 1, 2, 2, goblinFacing);
      hero.gridZ = (byte)heroZ;
      hero.character.level = (byte)heroLevel;
      scene().calculator.applyAttacks(hero, list(goblin), hero.attackSkill);
      return goblin.damage;
   }

   @Test
   public void damageAndHit() {
      BattleCalculator calc = scene().calculator;
      int front = heroHits(1, 0, 1), side = heroHits(2, 0, 1), back = heroHits(0, 0, 1);
      assertTrue(front + " < " + side + " < " + back, 0 < front && front < side && side < back);
      // Standing one level higher must add damage to the side hit.
      assertTrue(heroHits(2, 1, 1) > side);
      // A higher level must also add damage over the level-1 side hit.
      assertTrue(heroHits(2, 0, 3) > side);

      // a sure hit shows 100; the adjacent goblin strikes back, one two cells off does not
      BattleCanvas hero = make(0, -1, 1, 2, 0), goblin = make(3, 1, 2, 2, 1);
      Vector targets = list(goblin);
      calc.applyAttacks(hero, targets, hero.attackSkill);
      assertEquals(100, goblin.hitChance);
      assertTrue(goblin.canAttack);
      assertEquals(1, goblin.hitKind);
      assertSame(goblin, calc.counterAttacker);
      assertTrue(hero.damage > 0);
      // the goblin that struck back then hits the hero with the facing factors, not the counter's
      int[] hurt = new int[2];
      for (int facing = 0; facing < 2; ++facing) {
         // The hero's attack is replayed before each goblin attack so both facings are measured
         // from the same state.
         calc.applyAttacks(hero, targets, hero.attackSkill);
         hero.setDirection((byte)facing);
         calc.applyAttacks(goblin, list(hero), goblin.attackSkill);
         hurt[facing] = hero.damage;
      }
      assertTrue(hurt[0] + " < " + hurt[1], hurt[0] < hurt[1]);
      // At x=3 the goblin is two cells from the hero, out of reach for a counter.
      goblin.gridX = 3;
      calc.applyAttacks(hero, targets, hero.attackSkill);
      assertNull(calc.counterAttacker);

      // the item skill (direct amount) is a sure support hit worth its power
      SkillData itemSkill = hero.character.getItemSkill();
      BattleCanvas ally = make(1, -1, 1, 3, 0);
      // The target is swapped inside the same Vector, so the list still holds one unit.
      targets.setElementAt(ally, 0);
      calc.applyAttacks(hero, targets, itemSkill);
      assertEquals(0, ally.hitKind);
      assertEquals(itemSkill.power, ally.damage);
      assertTrue(ally.canAttack);
   }

   @Test
   public void rangeAndArea() {
      BattleCanvas hero = make(0, -1, 0, 1, 0);
      RangeShape sword = hero.attackSkill.getAction(), item = hero.character.getItemSkill().getAction();
      GameMap map = screen().board;
      // The sword reaches only the four cells beside the caster. It never reaches the caster's own
      // cell, a diagonal, a cell two away, or a cell off the map.
      assertTrue(sword.covers(2, 2, 3, 2, map, 0));
      assertTrue(sword.covers(2, 2, 2, 1, map, 0));
      assertFalse(sword.covers(2, 2, 2, 2, map, 0));
      assertFalse(sword.covers(2, 2, 3, 3, map, 0));
      assertFalse(sword.covers(2, 2, 4, 2, map, 0));
      assertFalse(sword.covers(0, 0, -1, 0, map, 0));
      // The item skill includes the caster's own cell.
      assertTrue(item.covers(2, 2, 2, 2, map, 0));
      assertTrue(item.covers(2, 2, 2, 3, map, 0));

      short[][][] flags = map.tileFlags;
      // Flags are indexed [y][x][layer] and this copy assumes a square map. Layer 0 holds range
      // marks and layer 1 holds area marks.
      short[][][] saved = new short[flags.length][flags.length][];
      for (int y = 0; y < flags.length; ++y) {
         for (int x = 0; x < flags.length; ++x) {
            // Each cell is cloned so that both layers can be put back after marking.
            saved[y][x] = (short[])flags[y][x].clone();
            flags[y][x][0] = 0;
            flags[y][x][1] = 0;
         }
      }
      sword.markArea(hero, hero.attackSkill);
      sword.markAreaAt(hero, hero.attackSkill, 1, 1);
      String marks = "", area = "";
      for (int y = 0; y < flags.length; ++y) {
         for (int x = 0; x < flags.length; ++x) {
            marks += flags[y][x][0] == 1 ? "(" + x + "," + y + ")" : "";
            area += flags[y][x][1] == 1 ? "(" + x + "," + y + ")" : "";
            // Restoring the saved cells leaves the shared map as it was for the running game.
            flags[y][x] = saved[y][x];
         }
      }
      // the cross around (0,1) cut at the map's edge; the 1x1 area on the chosen cell only
      assertEquals("(0,0)(1,1)(0,2)", marks);
      assertEquals("(1,1)", area);
   }

   /**
    * This takes the first declared method with the name and invokes it as static. The name must be
    * unique and the method must be static.
    */
   private static Object call(String name, Object[] args) throws Exception {
      Method[] methods = ActionRunner.class.getDeclaredMethods();
      for (int i = 0; i < methods.length; ++i) {
         if (methods[i].getName().equals(name)) {
            methods[i].setAccessible(true);
            return methods[i].invoke(null, args);
         }
      }
      throw new AssertionError(name);
   }

   @Test
   public void aiTargetOrderAndFilters() throws Exception {
      // groups: 0 own side but not itself, 1 itself, 2 the other side
      BattleCanvas goblin = unit(3);
      Vector v = new Vector();
      call("collectCandidates", new Object[]{goblin, v, Integer.valueOf(0)});
      // Group 0 holds the goblin's own side without the goblin itself.
      assertEquals(list(unit(2)), v);
      v.removeAllElements();
      call("collectCandidates", new Object[]{goblin, v, Integer.valueOf(1)});
      assertEquals(list(goblin), v);
      v.removeAllElements();
      call("collectCandidates", new Object[]{goblin, v, Integer.valueOf(2)});
      assertEquals(list(unit(0), unit(1)), v);

      BattleCanvas from = make(3, 1, 0, 0, 0);
      // From (0,0), near (1,1) is 2 cells away, mid (2,1) is 3 and far (4,4) is 8.
      BattleCanvas far = make(0, -1, 4, 4, 0), near = make(1, -1, 1, 1, 0), mid = make(1, -1, 2, 1, 0);
      v = list(far, near, mid);
      call("sortByDistanceAsc", new Object[]{from, v});
      assertEquals(list(near, mid, far), v);
      call("sortByDistanceDesc", new Object[]{from, v});
      assertEquals(list(far, mid, near), v);

      // weakest first, and the filter keeps only units at or below half their HP
      far.character.curHp = 10;
      near.character.curHp = 20;
      mid.character.curHp = 30;
      v = list(mid, near, far);
      call("sortByCost", new Object[]{v});
      assertEquals(list(far, near, mid), v);
      call("pruneByCostRatio", new Object[]{v, Integer.valueOf(50)});
      assertEquals(list(far, near), v);
   }

   @Test
   public void aiItemRuleEndsTheTurnOnceTheItemIsUsed() throws Exception {
      // kind 12 uses item slot 4; a target in reach is a success
      ActionRunner runner = new ActionRunner(FieldTest.stream(new int[25]));
      // the ally on (0,3) holds an item; nobody stands on (1,3), so nothing is spent
      BattleCanvas ally = unit(1), goblin = make(3, 1, 1, 3, 0);
      assertTrue(ally.character.equipped.elementAt(4) instanceof Item);
      Method tryAction = ActionRunner.class.getDeclaredMethod("tryAction", BattleCanvas.class, BattleCanvas.class, byte.class, byte.class);
      tryAction.setAccessible(true);
      // The goblin at (1,3) stands beside the ally on (0,3), so the item can reach it.
      assertEquals(Boolean.TRUE, tryAction.invoke(runner, ally, goblin, (byte)12, (byte)2));
      // At (3,3) the goblin is out of the item's reach, so the rule fails.
      goblin.gridX = 3;
      assertEquals(Boolean.FALSE, tryAction.invoke(runner, ally, goblin, (byte)12, (byte)2));
   }

   @Test
   public void scriptEntriesSkipAUnitThatIsNotThere() {
      // kind 0 with id 9 names a party member that the party does not have
      BattleCanvas hero = unit(0);
      int hp = hero.character.curHp;
      // Every entry kind must quietly skip the missing id 9, never throw, and leave the hero's HP
      // untouched.
      new SkillAttack(FieldTest.stream(new int[]{0, 9, 0, 0, 0, 50})).applyTo(hero);
      new UnitPlacement(FieldTest.stream(new int[]{0, 9, 0, 0, 0, -1})).placeUnit();
      new AttackAction(FieldTest.stream(new int[]{0, 9, 0, 0, 0})).execute(hero);
      new ObjectSetting(FieldTest.stream(new int[]{0, 9, 0, 0, 0, 1})).apply();
      new ActionRule(FieldTest.stream(new int[]{0, 9, 0, 0, 0, 0, 1, 0, 0})).apply();
      assertEquals(hp, hero.character.curHp);
   }

   @Test
   public void arrowArcPassesThroughItsThreePoints() {
      // start (10,100), end (70,40), middle (40,50): the linear term is -25/9
      ArcMover arc = new ArcMover();
      // Solving through the three points gives a = 1/45, b = -25/9 and c = 1130/9. At x = 40 that
      // is 35.56 - 111.11 + 125.56 = 50. The tolerance allows for the fractions.
      arc.setPath(10, 100, 70, 40, 40, 50);
      int[][] points = {{10, 100}, {40, 50}, {70, 40}};
      for (int i = 0; i < points.length; ++i) {
         int x = points[i][0];
         assertEquals(points[i][1], arc.coefA * x * x + arc.coefB * x + arc.coefC, 0.001);
      }
   }

   @Test
   public void unitSaveRoundTrip() throws Exception {
      BattleCanvas hero = make(0, -1, 3, 2, 2);
      hero.character.curHp = 33;
      hero.character.exp = 40;
      // A recent action is recorded so the list's size survives the round trip.
      hero.character.addRecentAction((byte)1);
      // Slot 4 is emptied so that a null slot is checked after reading back.
      hero.clearItem(4);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      hero.save(new DataOutputStream(bytes));
      BattleCanvas back = new BattleCanvas(screen(), new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
      assertEquals(3, back.gridX);
      assertEquals(2, back.gridY);
      assertEquals(2, back.direction);
      assertEquals(0, back.character.id);
      assertEquals(33, back.character.curHp);
      assertEquals(hero.character.curMp, back.character.curMp);
      assertEquals(hero.character.getMaxHp(), back.character.getMaxHp());
      assertEquals(40, back.character.exp);
      assertEquals(1, back.character.recentActions.size());
      assertNull(back.character.equipped.elementAt(4));
      assertTrue(back.character.equipped.elementAt(0) instanceof ObjectDef);
      assertEquals(hero.character.items.size(), back.character.items.size());
   }

   @Test
   public void levelUpCaps() {
      CharacterData hero = GameScreen.instance.database.loadCharacter(0);
      int hp = hero.getMaxHp();
      // At 126, one level-up pushes strength past 127, so the cap shows.
      hero.strength = 126;
      hero.levelUp(false);
      // the swordsman gains 5..8 HP a level, a stat stops at 127, and at level 2 he learns Heal
      assertEquals(2, hero.level);
      assertTrue(hero.getMaxHp() - hp >= 5 && hero.getMaxHp() - hp <= 8);
      assertEquals(127, hero.strength);
      assertEquals(2, hero.items.size());
      assertEquals(hero.getMaxHp(), hero.curHp);
      // Twelve more level-ups would reach 14 without the cap; the level stops at maxLevel, which
      // is 10.
      for (int i = 0; i < 12; ++i) {
         hero.levelUp(false);
      }
      assertEquals(GameScreen.instance.maxLevel, hero.level);
      assertEquals(10, hero.level);
   }
}
