/*
 * Drives the party menu, the equip menu, the trade screen and the forge from the field menu,
 * checking party and hero state after each, then tests PartyData's limits and its byte round trip
 * directly. The tests depend on each other in name order: c_ buys the ore that d_ forges with, c_
 * leaves 45 money that f_ expects, d_ sets the forge count that f_ reads back, and h_ finds its
 * leather among the entries c_ added.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Party status, equipment, the shop (whose ore the forge then uses) and the forge. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PartyTest extends GameTest {
   @BeforeClass
   public static void start() throws Exception {
      startGame();
      showText();
      newGame();
   }

   static CharacterData hero() {
      return ((BattleCanvas)party().objects.elementAt(0)).character;
   }

   /** Field menu, party, the hero, then the action (0 status, 1 equip, 2 forge). */
   static void heroAction(int action) throws InterruptedException {
      command(1);
      at("manageParty");
      press(FIRE);
      at("pickAction");
      press(RIGHT, action);
      press(FIRE);
   }

   static void backToField() throws InterruptedException {
      // Each SOFT_RIGHT leaves one nested menu level, with at most five presses. If runMainMenu is
      // still not reached, at fails.
      for (int i = 0; i < 5 && (isIn("manageParty") || isIn("TradeScreen.run")); ++i) {
         press(SOFT_RIGHT);
      }
      at("runMainMenu");
   }

   @Test
   public void a_statusShowsTheHeroWeaponAndArmour() throws Exception {
      heroAction(0);
      at("runCharacterMenu");
      assertTrue(waitShown("勇者"));
      press(RIGHT);
      assertTrue(waitShown("鐵劍"));
      press(RIGHT);
      assertTrue(waitShown("皮甲"));
      backToField();
   }

   @Test
   public void b_equipTakesOffAndPutsOnTheLeather() throws Exception {
      int maxHp = hero().getMaxHp();
      heroAction(1);
      at("EquipMenu.pickItem");
      press(FIRE);
      at("showChoiceDialog");
      press(FIRE);
      Thread.sleep(200);
      assertNull(hero().equipped.elementAt(0));
      assertArrayEquals(new byte[]{0, 1}, (byte[])party().equipments.elementAt(0));
      // Taking off the leather puts one piece (item 0, count 1) into the equipment list and lowers
      // max HP by 10.
      assertEquals(maxHp - 10, hero().getMaxHp());
      press(FIRE);
      at("pickItem2");
      press(RIGHT, 2);
      press(FIRE);
      Thread.sleep(200);
      assertTrue(hero().equipped.elementAt(0) instanceof ObjectDef);
      // Putting it back on takes that single piece out again, which empties the list.
      assertEquals(0, party().equipments.size());
      assertEquals(maxHp, hero().getMaxHp());
      backToField();
   }

   @Test
   public void c_tradeBuysUntilTheMoneyRunsOut() throws Exception {
      command(2);
      at("TradeScreen.run");
      press(DOWN);
      press(FIRE);
      at("showConfirm");
      press(FIRE);
      Thread.sleep(200);
      // One ore costs 5, bringing the money from 100 to 95.
      assertEquals(95, party().money);
      assertArrayEquals(new byte[]{1, 1}, party().findItem((byte)1));
      // Two rows down, the first buy costs 50 (95 to 45). The second fails with 金錢不足 because 45 is
      // below 50, leaving one piece bought.
      press(DOWN, 2);
      for (int i = 0; i < 2; ++i) {
         press(FIRE);
         at("showConfirm");
         press(FIRE);
      }
      assertTrue(waitShown("金錢不足"));
      fireWhileIn("showMessageUntilBack");
      assertEquals(45, party().money);
      assertArrayEquals(new byte[]{1, 1}, (byte[])party().equipments.elementAt(0));
      backToField();
   }

   @Test
   public void d_forgeSpendsTheOreOnTheWeapon() throws Exception {
      // The attack value is read before forging so that the one added point can be checked.
      int attack = hero().job.effectKey2;
      heroAction(2);
      at("ForgeScreen.run");
      press(FIRE);
      at("selectMaterial");
      press(FIRE);
      at("confirmFusion");
      press(FIRE);
      at("showConfirm");
      press(FIRE);
      fireWhileIn("drawImageUntilKey");
      assertEquals(1, hero().job.usageCount);
      assertEquals(attack + 1, hero().job.effectKey2);
      // The single ore bought in c_ is used up, and an item whose count drops to zero is no longer
      // found.
      assertNull(party().findItem((byte)1));
      backToField();
   }

   @Test
   public void e_countsAndMoneyStayInTheirBounds() throws Exception {
      PartyData p = new PartyData();
      assertEquals(100, p.money);
      // 100 + 99950 = 100050, which is capped at 99999. Spending 100000 then stops at 0 instead of
      // going negative.
      p.addMoney(99950);
      assertEquals(99999, p.money);
      p.spendMoney(100000);
      assertEquals(0, p.money);
      // 98 + 5 = 103, which is capped at the per-item limit of 99.
      p.addItem((byte)1, (byte)98);
      p.addItem((byte)1, (byte)5);
      assertArrayEquals(new byte[]{1, 99}, p.findItem((byte)1));
      p.addItem(GameScreen.instance.database.loadEquipment((byte)1));
      // One piece plus 120 still reads 99 for the equipment.
      p.addEquipment((byte)1, (byte)120);
      assertEquals(99, p.getAmount(GameScreen.instance.database.loadEquipment((byte)1)));
      assertEquals(99, p.getAmount(GameScreen.instance.database.getThing((byte)1)));
      // Removing 99 items and 100 equipment pieces, more than the 99 held, empties both lists.
      p.removeItem((byte)1, (byte)99);
      p.removeEquipment((byte)1, (byte)100);
      assertEquals(0, p.items.size());
      assertEquals(0, p.equipments.size());
   }

   @Test
   public void f_partyAndMembersSaveAndLoadBack() throws Exception {
      PartyData copy = new PartyData();
      // The test works on a copy so that the changed HP and the added poison never touch the live
      // party used by g_ and h_.
      copy.fromBytes(party().toBytes(), CharacterScreen.instance2);
      CharacterData hero = ((BattleCanvas)copy.objects.elementAt(0)).character;
      hero.setCurHp(33);
      Hazard poison = GameScreen.instance.database.loadState(0);
      poison.elapsed = 2;
      hero.recentActions.addElement(poison);
      byte[] bytes = copy.toBytes();
      PartyData back = new PartyData();
      back.fromBytes(bytes, CharacterScreen.instance2);
      // Writing the loaded copy again must give the same bytes, so every field the format carries
      // survives a load.
      assertArrayEquals(bytes, back.toBytes());
      assertEquals(45, back.money);
      assertEquals(2, back.objects.size());
      assertArrayEquals(party().reserved, back.reserved);
      assertArrayEquals((byte[])party().equipments.elementAt(0), (byte[])back.equipments.elementAt(0));
      hero = ((BattleCanvas)back.objects.elementAt(0)).character;
      assertEquals(33, hero.curHp);
      assertEquals(2, ((Hazard)hero.recentActions.elementAt(0)).elapsed);
      assertEquals(1, hero.job.usageCount);
      assertTrue(hero.equipped.elementAt(0) instanceof ObjectDef);
      assertNull(hero.equipped.elementAt(1));
   }

   @Test
   public void g_statusDebugKeysSetTheMoneyAndRaiseTheLevel() throws Exception {
      // The debug keys below rely on debug mode being on.
      assertTrue(GameScreen.debugEnabled);
      int level = hero().level;
      heroAction(0);
      at("runCharacterMenu");
      // On the status screen, '7' sets the money to the cap and UP raises the hero one level.
      press('7');
      assertEquals(99999, party().money);
      press(UP);
      assertEquals(level + 1, hero().level);
      backToField();
   }

   @Test
   public void h_equipSwapsTheLeatherForAnotherOfItsKind() throws Exception {
      // A second leather (item 0) is added so that a swap target exists. c_ left item 1 at the
      // front of the list, so the loop looks up the index of the leather entry.
      party().addEquipment((byte)0, (byte)1);
      int leather = 0;
      while (((byte[])party().equipments.elementAt(leather))[0] != 0) {
         ++leather;
      }
      heroAction(1);
      at("EquipMenu.pickItem");
      press(FIRE);
      at("showChoiceDialog");
      // LEFT picks the dialog's other choice rather than the taking-off used in b_.
      press(LEFT);
      press(FIRE);
      at("pickItem2");
      press(RIGHT, 2);
      press(DOWN, leather);
      press(FIRE);
      Thread.sleep(300);
      assertFalse(where(), isIn("showMessageUntilBack"));
      assertTrue(hero().equipped.elementAt(0) instanceof ObjectDef);
      // After the swap, the leather entry at the same index still counts one: the worn piece went
      // back into the list while the other one came out.
      assertArrayEquals(new byte[]{0, 1}, (byte[])party().equipments.elementAt(leather));
      backToField();
   }
}
