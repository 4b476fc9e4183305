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
        // The four key bytes pick the target unit; the range test below measures from the acting
        // unit's own cell to that target.
        BattleCanvas target = UnitFinder.findUnit(this.keyA, this.keyB, this.keyC, this.keyD);
        RangeShape shape;
        if((shape = unit.range.getShape()).covers(unit.gridX, unit.gridY, target.gridX, target.gridY, CharacterScreen.instance.map, unit.stats.info.getLevel())) {
            // Phase 2 is held only while the area is applied and the hits resolved; it is reset to
            // 0 below whether or not any target was valid.
            CharacterScreen.instance.battle.phase = 2;
            shape.applyAt(unit, unit.range, target.gridX, target.gridY);
            if(CharacterScreen.instance.battle.isValidTarget(unit, unit.range)) {
                CharacterScreen.instance.battleScreen.animator.playAll(unit, CharacterScreen.instance.battle.targets, unit.range);
                for(int i = 0; i < CharacterScreen.instance.battle.targets.size(); ++i) {
                    BattleCanvas hitUnit = (BattleCanvas)CharacterScreen.instance.battle.targets.elementAt(i);
                    // Every hit unit is set to state 1 before the action byte picks a mark; action
                    // values outside 0 to 2 leave only this state change.
                    hitUnit.state = 1;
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
                    int threshold = hitUnit.stats.getMaxHp() * this.percent / 100;
                    int amount;
                    if(hitUnit.stats.hp > threshold) {
                        amount = hitUnit.stats.hp - threshold;
                    } else {
                        amount = 0;
                    }

                    hitUnit.damage = amount;
                }

                // Runs after every target has its damage set, so the whole hit list resolves with
                // the precomputed amounts.
                unit.performAttackNoItem(null, CharacterScreen.instance.battle.targets, target.gridX, target.gridY);
            }

            CharacterScreen.instance.battle.phase = 0;
            // Clears the range flags set by applyAt so the next frame draws no leftover area.
            CharacterScreen.instance.map.clearFlags();
        }
    }
}
