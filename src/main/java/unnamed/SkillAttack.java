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
    
    public final void applyTo(Unit unit) {
        // The four key bytes pick the target unit; the range test below measures from the acting
        // unit's own cell to that target.
        Unit target = UnitFinder.findUnit(this.keyA, this.keyB, this.keyC, this.keyD);
        RangeShape shape;
        if((shape = unit.range.getShape()).covers(unit.gridX, unit.gridY, target.gridX, target.gridY, Game.instance.map, unit.stats.info.getLevel())) {
            // Phase 2 is held only while the area is applied and the hits resolved; it is reset to
            // 0 below whether or not any target was valid.
            Game.instance.battle.phase = 2;
            shape.applyAt(unit, unit.range, target.gridX, target.gridY);
            if(Game.instance.battle.isValidTarget(unit, unit.range)) {
                Game.instance.battleScreen.animator.playAll(unit, Game.instance.battle.targets, unit.range);
                for(int i = 0; i < Game.instance.battle.targets.size(); ++i) {
                    Unit hitUnit = (Unit)Game.instance.battle.targets.elementAt(i);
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
                unit.performAttackNoItem(null, Game.instance.battle.targets, target.gridX, target.gridY);
            }

            Game.instance.battle.phase = 0;
            // Clears the range flags set by applyAt so the next frame draws no leftover area.
            Game.instance.map.clearFlags();
        }
    }
}
