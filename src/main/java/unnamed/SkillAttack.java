/*
 * Reads six bytes for a scripted attack and, in applyTo, makes a unit attack the unit matching the
 * four keys. When the skill's shape reaches the target, it marks the area, collects targets,
 * computes the attacks, then sets each hit unit's reaction and overrides its damage so its HP
 * falls to a percentage of its maximum before the attack plays. Cursor state and board flags are
 * reset afterward.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SkillAttack {
	public byte keyA;
	public byte keyB;
	public byte keyC;
	public byte keyD;
	public byte action;
	public byte percent;

    public SkillAttack(DataInputStream stream) {
    	this.readFields(stream);
    }

    private void readFields(DataInputStream stream) {
        try {
	        this.keyA = stream.readByte();
	        this.keyB = stream.readByte();
	        this.keyC = stream.readByte();
	        this.keyD = stream.readByte();
	        this.action = stream.readByte();
	        this.percent = stream.readByte();
        } catch (IOException e) {
        	e.printStackTrace();
        }
    }
    
    public final void applyTo(BattleCanvas unit) {
        // No matching unit means nothing happens.
        BattleCanvas target = UnitFinder.findUnit(this.keyA, this.keyB, this.keyC, this.keyD);
        if (target == null) {
            return;
        }
        RangeShape shape;
        shape = unit.attackSkill.getAction();
        // Out of reach, including by the job's height reach, nothing changes, not even the cursor
        // state.
        if(shape.covers(unit.gridX, unit.gridY, target.gridX, target.gridY, CharacterScreen.instance2.board, unit.character.job.getHeightReach())) {
            // State 2 is held while the area is marked and targets collected, and is reset to 0
            // below.
            CharacterScreen.instance2.cursor.cursorState = 2;
            shape.markAreaAt(unit, unit.attackSkill, target.gridX, target.gridY);
            if(CharacterScreen.instance2.cursor.collectTargets(unit, unit.attackSkill)) {
                // The calculator runs first; the damage it produces is then replaced below.
                CharacterScreen.instance2.entries.calculator.applyAttacks(unit, CharacterScreen.instance2.cursor.candidates, unit.attackSkill);
                for(int i = 0; i < CharacterScreen.instance2.cursor.candidates.size(); ++i) {
                    BattleCanvas hitUnit = (BattleCanvas)CharacterScreen.instance2.cursor.candidates.elementAt(i);
                    hitUnit.hitKind = 1;
                    // Action 0, 1 or 2 picks the reaction; other values leave it unchanged.
                    switch(this.action) {
                        case 0: {
                            hitUnit.markAttacked();
                            break;
                        }
                        case 1: {
                            hitUnit.markIdle();
                            break;
                        }
                        case 2: {
                            hitUnit.markCountered();
                            break;
                        }
                        default:
                            break;
                    }

                    //剩餘HP下限 (最大HP的百分比)
                    int threshold = hitUnit.character.getMaxHp() * this.percent / 100;
                    int amount;
                    if(hitUnit.character.curHp > threshold) {
                        amount = hitUnit.character.curHp - threshold;
                    } else {
                        amount = 0;
                    }

                    hitUnit.damage = amount;
                }

                unit.performAttackNoItem(null, CharacterScreen.instance2.cursor.candidates, target.gridX, target.gridY);
            }

            // Runs whether or not targets were collected, so the cursor and board flags never stay
            // marked.
            CharacterScreen.instance2.cursor.cursorState = 0;
            CharacterScreen.instance2.board.clearFlags();
        }
    }
}
