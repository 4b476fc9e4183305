package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class BattleScratchTest extends BattleTestBase {
   static void dump() {
      for (int i = 0; i < screen().canvas.size(); ++i) {
         BattleCanvas u = (BattleCanvas)screen().canvas.elementAt(i);
         System.out.println("UNIT " + u.homeTile.name + " id" + u.homeTile.id + " side" + u.integrityTokenH + " at " + u.gridX + "," + u.elapsedTime + " dir" + u.direction + " hp" + u.homeTile.curHp + "/" + u.homeTile.getMaxHp() + " mp" + u.homeTile.curMp + " lv" + u.homeTile.level + " exp" + u.homeTile.exp);
      }
      System.out.println("CURSOR " + scene().cursor + " round " + scene().round);
   }

   @Test
   public void explore() throws Exception {
      long t = System.currentTimeMillis();
      enterBattle();
      System.out.println("TIME " + (System.currentTimeMillis() - t));
      dump();
      System.out.println(where());
   }
}
