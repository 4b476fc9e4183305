/*
 * Resolves one unit's skill against a list of targets. For each target it sets a hit chance and a
 * hit roll, rolls the bodySprite flag and computes damage, then applies skill-specific overrides.
 * When the skill is the attacker's own attackSkill, targets standing orthogonally next to the
 * attacker may strike back. The formulas multiply percentage factors for height, distance, facing,
 * terrain and level, dividing by 100 as they go, so every intermediate result truncates. The
 * counterAttacker field is the only instance state the calculations share. browseUnits displays
 * the stored damage and hit values and returns the player's yes/no choice.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;

public final class BattleCalculator {
  /**
   * While a unit is stored here, the formulas give it fixed factors instead of facing-based ones:
   * 70 in applyDamage and 100 in computeDamage. applyAttacks clears it at the start and does not
   * reset it afterwards.
   */
  public BattleCanvas counterAttacker;

  /**
   * True when canAttackNow() holds for the target and it stands orthogonally
   * next to the attacker; otherwise the target's hit values are reset.
   */
  private static boolean canCounter(final BattleCanvas attacker, final BattleCanvas target) {
    // The target fails canAttackNow(), so its hit is reset to a certain hit: chance 100, canAttack
    // true, bodySprite false.
    if (!target.canAttackNow()) {
      target.canAttack = true;
      target.bodySprite = false;
      target.hitChance = 100;
      return false;
    }
    // This checks orthogonal adjacency only; diagonals and the attacker's own tile do not count.
    if (attacker.gridX - target.gridX ==  1 && attacker.gridY - target.gridY ==  0) return true;
    if (attacker.gridX - target.gridX == -1 && attacker.gridY - target.gridY ==  0) return true;
    if (attacker.gridX - target.gridX ==  0 && attacker.gridY - target.gridY ==  1) return true;
    if (attacker.gridX - target.gridX ==  0 && attacker.gridY - target.gridY == -1) return true;
    return false;
  }
  
  /** Resolves a skill against the targets, then lets adjacent targets counter-attack. */
  public final void applyAttacks(final BattleCanvas attacker, final Vector targets, final SkillData skill) {
    BattleCanvas target;
    // Cleared first so the initial pass uses facing factors for every target, including one that
    // countered in an earlier call.
    counterAttacker = null;
    // Targets are walked from last to first. The three calls write separate fields of the target:
    // hitChance and canAttack, then bodySprite, then damage.
    for (int i = targets.size() - 1; i >= 0; i--) {
      target = (BattleCanvas) targets.elementAt(i);
      applyDamage(attacker, target, skill);
      isAdjacent(attacker, target);
      computeDamage(attacker, target, skill);
    }

    // Element 0, or icon frames 1, 2, 4 and 5, turn the rolled result into a certain hit with zero
    // damage. For frames 2 and 5, applyActionToUnits then replaces the zero with skill.power, so
    // that call must stay after this block.
    if (skill.element == 0 ||
        skill.iconFrame == 1 || skill.iconFrame == 4 ||
        skill.iconFrame == 2 || skill.iconFrame == 5)
      for (int i = targets.size() - 1; i >= 0; i--) {
        target = (BattleCanvas) targets.elementAt(i);
        target.damage = 0;
        target.hitChance = 100;
        target.canAttack = true;
        target.bodySprite = false;
      }

    // A cost-1 skill on icon frame 0 or 3 keeps its rolled hit and damage but always clears
    // bodySprite.
    if(skill.cost == 1 && (skill.iconFrame == 0 || skill.iconFrame == 3))
      for (int i = targets.size() - 1; i >= 0; i--) {
        target = (BattleCanvas) targets.elementAt(i);
        target.bodySprite = false;
      }

    applyActionToUnits(skill, targets);

    // Counters happen only for a plain attackSkill use, and never when the attacker's job has id2
    // == 1.
    if (!skill.equals(attacker.attackSkill) || attacker.character.job.id2 == 1)
      return;

    for (int i = targets.size() - 1; i >= 0; i--) {
      target = (BattleCanvas) targets.elementAt(i);

      // Short-circuit order matters. canCounter runs only for targets whose job id2 is not 1, and
      // when canAttackNow() fails it resets that target's hit values as it rejects it. The
      // target's own attack action must also reach the attacker's tile, given the target job's
      // height reach.
      if (target.character.job.id2 == 1 || !canCounter(attacker, target)
          || !target.attackSkill.getAction().covers(target.gridX, target.gridY, attacker.gridX,
              attacker.gridY, CharacterScreen.instance2.board,
              target.character.job.getHeightReach()))
        continue;

      // Set before the calls so that applyDamage and computeDamage use the fixed counter factors
      // for this unit. Each counter overwrites the attacker's damage and hit fields. Because the
      // loop runs downward, the lowest-index counterer's values and identity are the ones left.
      counterAttacker = target;
      counterAttacker.willCounter = true;
      applyDamage(counterAttacker, attacker, counterAttacker.attackSkill);
      isAdjacent(counterAttacker, attacker);
      computeDamage(counterAttacker, attacker, counterAttacker.attackSkill);
      // A fresh one-element vector makes applyActionToUnits touch only the original attacker.
      Vector counterTargets = new Vector();
      counterTargets.addElement(attacker);
      applyActionToUnits(target.attackSkill, counterTargets);
    }
  }
  
  /**
   * Icon frames 2 and 5 set damage to skill.power and hitKind to 0. Every other frame just
   * sets hitKind to 1.
   */
  private static void applyActionToUnits(SkillData skill, final Vector units) {
    if(skill.iconFrame != 2 && skill.iconFrame != 5) {
      for(int i = units.size()-1; i >= 0; i--) {
        BattleCanvas unit = (BattleCanvas) units.elementAt(i);
        unit.hitKind = 1;
      }
      return;
    }
    for(int i = units.size()-1; i >= 0; i--) {
      BattleCanvas unit = (BattleCanvas) units.elementAt(i);
      unit.hitKind = 0;
      unit.damage = skill.power;
    }
  }

  /** Shows the attack preview for each target; returns whether the player confirmed. */
  public static boolean browseUnits(int x, int y, final BattleCanvas attacker, final Vector targets) {
    // The move-range overlay is hidden while the preview panel is shown and restored just before
    // returning.
    CharacterScreen.instance2.board.moveRangeVisible = false;
    // i selects the shown target, so targets must be non-empty or elementAt(0) throws. yes is the
    // highlighted choice and starts on confirm.
    int i = 0;
    boolean yes = true;

    CharacterScreen.instance2.canvas2.clearKey();
    while(true) {
      CharacterScreen.instance2.updateFrame();

      // Draws a 176-by-67 panel. The attacker's sprite, HP and projected damage and hit against
      // the target fill the left side, and the target fills the right side.
      MenuDraw.drawSpriteAt(
          MenuDraw.menuFrame1, x, y, 176, 67);

      BattleCanvas target = (BattleCanvas) targets.elementAt(i);

      CharacterScreen.instance2.drawAttackDef(0, x + 5, y + 5);
      ((Layer) attacker.sprite).setPosition(x, 68);
      attacker.sprite.paint(CharacterScreen.instance2.graphics);
      CharacterScreen.instance2.drawBar(0, x + 22, y + 6, attacker.character.curHp,
          attacker.character.getMaxHp());
      MenuDraw.drawDigits(CharacterScreen.instance2.whiteNumberSmall, attacker.character.curHp, x + 38, y + 5);
      MenuDraw.drawDigits(CharacterScreen.instance2.whiteNumberSmall, attacker.character.getMaxHp(), x + 67, y + 5);
      CharacterScreen.instance2.drawAttackHit(0, x + 39, y + 23);
      MenuDraw.drawDigits(CharacterScreen.instance2.whiteNumberSmall, target.damage, x + 77, y + 26);
      CharacterScreen.instance2.drawAttackHit(1, x + 39, y + 36);
      MenuDraw.drawDigits(CharacterScreen.instance2.whiteNumberSmall, target.hitChance, x + 77, y + 39);

      CharacterScreen.instance2.drawAttackDef(1, x + 161, y + 5);
      ((Layer) target.sprite).setPosition(x + 136, 68);
      target.sprite.paint(CharacterScreen.instance2.graphics);
      CharacterScreen.instance2.drawBar(0, x + 101, y + 6, target.character.curHp,
          target.character.getMaxHp());
      MenuDraw.drawDigits(CharacterScreen.instance2.whiteNumberSmall, target.character.curHp, x + 117, y + 5);
      MenuDraw.drawDigits(CharacterScreen.instance2.whiteNumberSmall, target.character.getMaxHp(), x + 146, y + 5);
      // Counter figures come from the attacker's own damage and hitChance, which applyAttacks
      // fills in when this target counters.
      if (target.willCounter) {
        CharacterScreen.instance2.drawAttackHit(0, x + 92, y + 23);
        MenuDraw.drawDigits(CharacterScreen.instance2.whiteNumberSmall, attacker.damage, x + 130, y + 26);
        CharacterScreen.instance2.drawAttackHit(1, x + 92, y + 36);
        MenuDraw.drawDigits(CharacterScreen.instance2.whiteNumberSmall, attacker.hitChance, x + 130, y + 39);
      }

      MenuDraw.drawChoiceButtons(y + 67 + 2, yes);

      // Up and down arrows appear only when there is a previous or next target to scroll to.
      if (targets.size() > 1) {
        if (i > 0)
          MenuDraw.drawArrow(0, x + 161, y);
        if (i < targets.size() - 1)
          MenuDraw.drawArrow(1, x + 161, y + 67 - 10);
      }
      ((GameCanvas) CharacterScreen.instance2.canvas2).flushGraphics();
      GameUtil.pause(30);
      // Keys -4 and -3 switch the choice between no and yes. Keys -2 and -1 step the target index,
      // clamped to 0..size-1.
      switch (CharacterScreen.instance2.canvas2.getKeyStates()) {
      // No break here, so -7 sets the answer to no and falls into -5's break. Both leave the
      // switch and reach the break that ends the loop, and every other case continues it.
      case -7:
        yes = false;
      case -5:
        break;
      case -4:
        yes = false;
        continue;
      case -3:
        yes = true;
        continue;
      case -2:
        i++;
        if(i > targets.size()-1)
          i = targets.size()-1;
        continue;
      case -1:
        i--;
        if (i < 0)
          i = 0;
        continue;
      // Keys 51, 49 and 55 do anything only when GameScreen.debugEnabled is set. They force every
      // target to a certain miss, a certain hit with bodySprite cleared, or a certain hit with
      // bodySprite set.
      case 51:
        if(!GameScreen.debugEnabled) continue;
        for(int i2 = targets.size()-1; i2 >= 0; i2--) {
          BattleCanvas unit = (BattleCanvas) targets.elementAt(i2);
          unit.hitChance = 0;
          unit.canAttack = false;
        }
        continue;
      case 49:
        if(!GameScreen.debugEnabled) continue;
        for(int i2 = targets.size()-1; i2 >= 0; i2--) {
          BattleCanvas unit = (BattleCanvas) targets.elementAt(i2);
          unit.hitChance = 100;
          unit.canAttack = true;
          unit.bodySprite = false;
        }
        continue;
      case 55:
        if(!GameScreen.debugEnabled) continue;
        for(int i2 = targets.size()-1; i2 >= 0; i2--) {
          BattleCanvas unit = (BattleCanvas) targets.elementAt(i2);
          unit.bodySprite = true;
          unit.hitChance = 100;
          unit.canAttack = true;
        }
        continue;
      default:
        continue;
      }
      break;
    }
    CharacterScreen.instance2.board.moveRangeVisible = true;
    return yes;
  }
  
  /**
   * Attacking strength by skill cost: cost 0 adds attack, the job's effectKey2, skill power and
   * agility, and cost 1 adds the defense total, the job's intellect and defense. Any other cost
   * yields 0.
   */
  private static int attackPower(final BattleCanvas actor, final SkillData skill) {
    if (skill.cost == 0)
      return actor.character.getAttack() + actor.character.job.effectKey2 + skill.power
          + actor.character.getAgility();
    else if (skill.cost == 1)
      return actor.character.getDefenseTotal() + actor.character.job.intellect
          + actor.character.getDefense();
    else
      return 0;
  }
  
  /**
   * Resisting strength, the divisor in computeDamage, so it must be nonzero for costs 0 and 1 or
   * the division throws ArithmeticException.
   */
  private static int attackPower2(final BattleCanvas target, final SkillData skill) {
    if (skill.cost == 0)
      return target.character.getAttack() + target.character.job.armor + target.character.getAgility();
    else if(skill.cost == 1) {
      StatRowSprite tile = CharacterScreen.instance2.board.getUnitAt(target.gridX, target.gridY, target.gridZ);
      int j = 0;
      // terrain bonus depends on the target's element
      switch(target.character.getDominantResistIndex()) {
      case 0: j = tile.getRightOffset(); break;
      case 1: j = tile.centerOffset(); break;
      case 2: j = tile.getBottomOffset(); break;
      }
      return target.character.getDefenseTotal() + target.character.job.charm + target.character.getDefense() + j;
    } else {
      return 0;
    }
  }

  /**
   * 15 points per level of difference: levels 12 against 10 give 130, while 3 against 10 give -5,
   * which makes cost-0 damage negative.
   */
  private static int levelDifferenceBonus(final CharacterData attacker, final CharacterData victim) {
    return 100 + 15 * (attacker.level - victim.level);
  }

  /**
   * The difference of dominant resist indices picks the factor. For example, 0 against 1 gives -1
   * and 2 against 0 gives 2, both 100; equal indices give 80; 1 against 0 gives 1, which falls to
   * 60.
   */
  private static int terrainAdvantage(final CharacterData attacker, final CharacterData victim) {
    int i = attacker.getDominantResistIndex() - victim.getDominantResistIndex();
    if (i == -1 || i == 2) return 100;
    if (i == 0) return 80;
    return 60;
  }
  
  private static int attackBase(final BattleCanvas unit) {
    return 20 + unit.character.job.agility + unit.character.getAgility();
  }

  /**
   * Divisor in applyDamage; a zero value makes that division throw.
   */
  private static int defenseBase(final BattleCanvas unit) {
    return unit.character.getMagicPower() + unit.character.job.speed;
  }
  
  /**
   * 10 points per height step: a unit two levels above its target gets 120, and one level below
   * gets 90.
   */
  private static int heightAdvantage(final BattleCanvas attacker, final BattleCanvas target) {
    return 100 + 10 * (attacker.gridZ - target.gridZ);
  }

  /**
   * Loses 5 points per tile: an adjacent target (distance 1) gives 95 and a distance of 3 gives
   * 85.
   */
  private int distanceModifier(final BattleCanvas attacker, final BattleCanvas target) {
    return 100 - 5 * manhattanDistance(attacker, target);
  }

  private static int manhattanDistance(final BattleCanvas attacker, final BattleCanvas target) {
    return Math.abs(attacker.gridX - target.gridX)
        + Math.abs(attacker.gridY - target.gridY);
  }

  /**
   * side is the attacker's direction toward the target. The result is 120 when side equals the
   * target's facing, 80 for the one paired value listed per facing, and 100 otherwise. A facing
   * outside 0..3 returns 0, which zeroes cost-0 damage.
   */
  private static int facingBonus(final BattleCanvas attacker, final BattleCanvas target) {
    byte side = attacker.directionTo(target.gridX, target.gridY);
    switch(target.direction) {
      case 0: if(side == 1) return 80;   if(side == 0) return 120; return 100;
      case 1: if(side == 0) return 80;   if(side == 1) return 120; return 100;
      case 2: if(side == 3) return 80;   if(side == 2) return 120; return 100;
      case 3: if(side == 2) return 80;   if(side == 3) return 120; return 100;
    }
    return 0;
  }

  /**
   * Same pairing as facingBonus, but with 75 instead of 80. It is used for hit chance, and a
   * facing outside 0..3 leaves the hit chance at the skill's attackPower alone.
   */
  private static int facingPenalty(final BattleCanvas attacker, final BattleCanvas target) {
    byte side = attacker.directionTo(target.gridX, target.gridY);
    switch(target.direction) {
      case 0: if(side == 1) return 75;   if(side == 0) return 120; return 100;
      case 1: if(side == 0) return 75;   if(side == 1) return 120; return 100;
      case 2: if(side == 3) return 75;   if(side == 2) return 120; return 100;
      case 3: if(side == 2) return 75;   if(side == 3) return 120; return 100;
    }
    return 0;
  }

  /** Sets the victim's hit chance (0..100) and rolls whether the attack hits. */
  private void applyDamage(final BattleCanvas actor, final BattleCanvas victim, final SkillData action) {
    // Worked example: attackBase 50 and defenseBase 50 give 50; rate bonus 100 and height 100 keep
    // 50; facing 100 and distance 95 give 47; plus an attackPower of 0 makes 47.
    int i =
        attackBase(actor)
            * attackBase(actor)
            / defenseBase(victim)
            * victim.character.getRateBonus()
            * heightAdvantage(actor, victim)
            / 100
            / 100
            * (actor.equals(counterAttacker) ? 70
                : facingPenalty(actor, victim))
            * distanceModifier(actor, victim) / 100 / 100 + action.attackPower;

    victim.hitChance = i;
    if (victim.hitChance < 0) {
      victim.hitChance = 0;
    } else if (victim.hitChance > 100) {
      victim.hitChance = 100;
    }

    // The roll compares the unclamped value, so anything above 100 hits whenever the roll is at
    // most that value, and a negative value hits only if the roll is lower still.
    victim.canAttack = i >= GameUtil.randomInt(100);
  }

  /**
   * Rolls bodySprite. For example, target armor 40 and agility 20, attacker effectKey2 10 and
   * agility 10 give (40+20-10+10)/2 = 30, so the flag is set when the roll is at most 30.
   */
  private static void isAdjacent(final BattleCanvas attacker, final BattleCanvas target) {
    target.bodySprite = (target.character.job.armor + target.character.getAgility()
        - attacker.character.job.effectKey2 + attacker.character.getAgility()) / 2 >= GameUtil
        .randomInt(100);
  }
  
  /** Computes the damage the attacker's skill deals to the target. */
  private void computeDamage(final BattleCanvas attacker, final BattleCanvas target, final SkillData skill) {
    int i = attackPower(attacker, skill);
    int j = attackPower2(target, skill);

    // Cost-0 example: i=30 and j=20 give 45. Height and terrain at 100 keep 45. Distance 95 with
    // facing 100 gives 42, and a level factor of 100 leaves 42. Costs other than 0 and 1 leave
    // damage unchanged.
    if (skill.cost == 0) {
      target.damage = i
          * i
          / j
          * heightAdvantage(attacker, target)
          * terrainAdvantage(attacker.character, target.character)
          / 100
          / 100
          * distanceModifier(attacker, target)
          * (attacker.equals(counterAttacker) ? 100 : facingBonus(attacker, target))
          / 100
          / 100
          * levelDifferenceBonus(attacker.character, target.character)
          / 100;
    } else if (skill.cost == 1) {
      // Cost-1 example: i=30, j=20 and power 10 give 55, and a terrain factor of 60 yields 33.
      target.damage = (i * i / j + skill.power)
          * terrainAdvantage(attacker.character, target.character) / 100;
    }
  }
}
