/*
 * Runs one computer-controlled unit's turn from five rule slots read from a stream. execute goes
 * through the slots in order. Each enabled slot gathers a group of units into the shared static
 * list acted, may filter or sort that list, then tries the slot's action on each listed unit until
 * one try succeeds. A success with any action code other than 1 ends the turn, while a
 * move-and-act success still lets later slots act. If no slot succeeded, the unit walks toward the
 * nearest unit of another side.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ActionRunner {
    /**
     * Enable flag for each rule slot; a false slot is skipped. All five per-slot arrays share the
     * same slot index.
     */
    public boolean[] candidates;
    /**
     * For each slot, the group collectCandidates builds (0 same side, 1 self, 2 other sides).
     * dispatchAction and moveAndAct also branch on this value.
     */
    public byte[] actor;
    /**
     * For each slot, 0 runs dispatchAction before the tries and 1 calls resetTargets; any other
     * value goes straight to the tries.
     */
    public byte[] blocked;
    /**
     * For each slot, the argument dispatchAction hands to the filter or sort that the slot's group
     * selects.
     */
    public byte[] actionArgs;
    /**
     * For each slot, the action code given to tryAction. Code 1 also changes how execute treats a
     * success.
     */
    public byte[] ranges;
    /**
     * Scratch list shared by every instance. execute empties it before each slot and after the
     * loop, and the filter and sort helpers change it in place.
     */
    public static Vector acted;
    /**
     * Set when a slot succeeds with an action code other than 1; it stops the slot loop and
     * suppresses the fallback move.
     */
    private boolean acted2;
    /**
     * Set after a move-and-act success. moveAndAct refuses a second move while it is true, and it
     * also suppresses the fallback move.
     */
    private boolean selectorTypes;
    /**
     * Unit whose turn execute is running, kept for applyEffect and findMoveCell, which take no
     * unit parameter.
     */
    private BattleCanvas actionTypes;

    static {
        acted = new Vector();
    }

    /**
     * Every array has room for exactly five slots, so each runner consumes 25 bytes of the stream.
     */
    public ActionRunner(final DataInputStream dataInputStream) {
        this.candidates = new boolean[5];
        this.actor = new byte[5];
        this.blocked = new byte[5];
        this.actionArgs = new byte[5];
        this.ranges = new byte[5];
        this.readData(dataInputStream);
    }

    private void readData(final DataInputStream dataInputStream) {
        // Expected layout is five boolean bytes, then five bytes each for actor, blocked,
        // actionArgs and ranges, in that order. On IOException the trace is printed and entries
        // not yet read keep their defaults of false or 0.
        try {
            for (int i = 0; i < this.candidates.length; ++i) {
                this.candidates[i] = dataInputStream.readBoolean();
            }
            final byte[] actor = this.actor;
            final DataInputStream dataInputStream2 = dataInputStream;
            final byte[] array = actor;
            dataInputStream2.readFully(array);
            final byte[] blocked = this.blocked;
            final DataInputStream dataInputStream3 = dataInputStream;
            final byte[] array2 = blocked;
            dataInputStream3.readFully(array2);
            final byte[] actionArgs = this.actionArgs;
            final DataInputStream dataInputStream4 = dataInputStream;
            final byte[] array3 = actionArgs;
            dataInputStream4.readFully(array3);
            final byte[] ranges = this.ranges;
            final DataInputStream dataInputStream5 = dataInputStream;
            final byte[] array4 = ranges;
            dataInputStream5.readFully(array4);
        }
        catch (IOException ex) {
            ((Exception)ex).printStackTrace();
        }
    }

    /**
     * Both flags are reset because the same runner can be executed on many turns. Example: slot 0
     * has code 1 and its move succeeds, so selectorTypes is set and slot 1 is tried next; if slot
     * 1 has code 0 and its attack hits, acted2 ends the loop and no fallback move happens.
     */
    public final void execute(final BattleCanvas unit) {
        this.actionTypes = unit;
        this.acted2 = false;
        this.selectorTypes = false;
        rules:
        for (int i = 0; i < this.candidates.length; ++i) {
            // Emptied for every slot, so a disabled slot or an empty group tries nothing and no
            // units carry over from an earlier slot.
            ActionRunner.acted.removeAllElements();
            if (this.candidates[i]) {
                collectCandidates(unit, ActionRunner.acted, this.actor[i]);
                if (ActionRunner.acted.size() > 0) {
                    // A filter run here can empty the list, in which case the loop below tries
                    // nobody.
                    switch (this.blocked[i]) {
                        case 0: {
                            this.dispatchAction(this.actor[i], this.actionArgs[i]);
                            break;
                        }
                        case 1: {
                            resetTargets();
                            break;
                        }
                    }
                    // Targets are tried in list order, so any sort chosen by dispatchAction
                    // decides who is tried first, and only the first success counts.
                    for (int j = 0; j < ActionRunner.acted.size(); ++j) {
                        if (this.tryAction(unit, (BattleCanvas)ActionRunner.acted.elementAt(j), this.ranges[i], this.actor[i])) {
                            // Code 1 ends only this slot, so later slots can still attack after
                            // the move.
                            if (this.ranges[i] == 1) {
                                this.selectorTypes = true;
                                break;
                            }
                            this.acted2 = true;
                            break rules;
                        }
                    }
                }
            }
        }
        // Fallback when no slot succeeded: move toward the nearest unit of another side.
        if (!this.acted2 && !this.selectorTypes) {
            moveTo(unit, (BattleCanvas)null);
        }
        // Leaves the shared list empty for the next runner.
        ActionRunner.acted.removeAllElements();
    }

    /**
     * Group 0 holds same-side units other than the unit itself, group 1 the unit alone, and group
     * 2 every unit on another side. Side is compared through team. Any other group
     * value adds nothing, so that slot is skipped.
     */
    private static void collectCandidates(final BattleCanvas unit, final Vector vector, final int n) {
        switch (n) {
            case 0: {
                for (int i = 0; i < CharacterScreen.instance2.canvas.size(); ++i) {
                    final BattleCanvas other = (BattleCanvas)CharacterScreen.instance2.canvas.elementAt(i);
                    if (!unit.equals(other) && unit.team == other.team) {
                        vector.addElement(other);
                    }
                }
                break;
            }
            case 1: {
                vector.addElement(unit);
                break;
            }
            case 2: {
                for (int j = 0; j < CharacterScreen.instance2.canvas.size(); ++j) {
                    final BattleCanvas other = (BattleCanvas)CharacterScreen.instance2.canvas.elementAt(j);
                    if (!unit.equals(other) && unit.team != other.team) {
                        vector.addElement(other);
                    }
                }
                break;
            }
        }
    }

    /**
     * Picks the filter family by the slot's group, not by blocked: same side uses applyAction,
     * self uses removeFarTargets and other sides use applyEffect. Any other group leaves the list
     * as collected.
     */
    private void dispatchAction(final byte b, final byte b2) {
        switch (b) {
            case 0: {
                this.applyAction(b2);
                break;
            }
            case 1: {
                this.removeFarTargets(b2);
                break;
            }
            case 2: {
                this.applyEffect(b2);
            }
        }
    }

    /**
     * When clearTargeting returns true the list stays as collected. Otherwise argument 0 orders by
     * current hp, lowest first, and argument 1 keeps only units at or below half of their max hp.
     */
    private void applyAction(final byte b) {
        if (BattleCanvas.clearTargeting()) {
            return;
        }
        switch (b) {
            case 0: {
                sortByCost(ActionRunner.acted);
                break;
            }
            case 1: {
                pruneByCostRatio(ActionRunner.acted, 50);
                break;
            }
        }
    }

    /**
     * Only argument 0 has an effect: it keeps units at or below half of their max hp.
     */
    private static void removeFarTargets(final byte b) {
        switch (b) {
            case 0: {
                pruneByCostRatio(ActionRunner.acted, 50);
            }
        }
    }

    /**
     * Argument 0 keeps the collected order. 1 and 2 order by distance from the acting unit, 3 by
     * current hp, and 4 and 5 by threatLevel, ascending and descending.
     */
    private void applyEffect(final byte b) {
        switch (b) {
            case 0: {
                break;
            }
            case 1: {
                sortByDistanceAsc(this.actionTypes, ActionRunner.acted);
                break;
            }
            case 2: {
                sortByDistanceDesc(this.actionTypes, ActionRunner.acted);
                break;
            }
            case 3: {
                sortByCost(ActionRunner.acted);
                break;
            }
            case 4: {
                sortByPriorityAsc(ActionRunner.acted);
                break;
            }
            case 5: {
                sortByPriorityDesc(ActionRunner.acted);
                break;
            }
        }
    }

    /**
     * Bubble sort with early exit once a pass makes no swaps, ordered by Manhattan distance over
     * gridX and gridY. Equal distances keep their order. Example: from (2,3), a unit at
     * (5,1) scores 3+2=5 and one at (2,7) scores 0+4=4, so the second comes first.
     */
    private static void sortByDistanceAsc(final BattleCanvas unit, final Vector vector) {
        boolean b = true;
        for (int i = 0; i < vector.size() - 1 && b; ++i) {
            b = false;
            for (int j = 0; j < vector.size() - i - 1; ++j) {
                final BattleCanvas first = (BattleCanvas)vector.elementAt(j);
                final BattleCanvas second = (BattleCanvas)vector.elementAt(j + 1);
                if (Math.abs(unit.gridX - first.gridX) + Math.abs(unit.gridY - first.gridY) > Math.abs(unit.gridX - second.gridX) + Math.abs(unit.gridY - second.gridY)) {
                    vector.setElementAt(first, j + 1);
                    vector.setElementAt(second, j);
                    b = true;
                }
            }
        }
    }

    /**
     * Same early-exit bubble sort with the comparison reversed, so the farthest unit comes first
     * and equal distances keep their order. Example: from (2,3), the unit at (5,1) scores 5 and
     * goes before the one at (2,7), which scores 4.
     */
    private static void sortByDistanceDesc(final BattleCanvas unit, final Vector vector) {
        boolean b = true;
        for (int i = 0; i < vector.size() - 1 && b; ++i) {
            b = false;
            for (int j = 0; j < vector.size() - i - 1; ++j) {
                final BattleCanvas first = (BattleCanvas)vector.elementAt(j);
                final BattleCanvas second = (BattleCanvas)vector.elementAt(j + 1);
                if (Math.abs(unit.gridX - first.gridX) + Math.abs(unit.gridY - first.gridY) < Math.abs(unit.gridX - second.gridX) + Math.abs(unit.gridY - second.gridY)) {
                    vector.setElementAt(first, j + 1);
                    vector.setElementAt(second, j);
                    b = true;
                }
            }
        }
    }

    /**
     * Orders by character.curHp, lowest first, with ties kept in place. Example: hp 40, 10, 25
     * becomes 10, 25, 40.
     */
    private static void sortByCost(final Vector vector) {
        boolean b = true;
        for (int i = 0; i < vector.size() - 1 && b; ++i) {
            b = false;
            for (int j = 0; j < vector.size() - i - 1; ++j) {
                final BattleCanvas first = (BattleCanvas)vector.elementAt(j);
                final BattleCanvas second = (BattleCanvas)vector.elementAt(j + 1);
                if (first.character.curHp > second.character.curHp) {
                    vector.setElementAt(first, j + 1);
                    vector.setElementAt(second, j);
                    b = true;
                }
            }
        }
    }

    // Drops every unit whose hp is above the given percentage of its maximum.
    private static void pruneByCostRatio(final Vector vector, final int n) {
        // Walks backwards so that removing index i does not shift units that have not been checked
        // yet.
        for (int i = vector.size() - 1; i >= 0; --i) {
            final BattleCanvas unit = (BattleCanvas)vector.elementAt(i);
            // Cross-multiplies to avoid division. With n 50, curHp 30 of max 50 gives 3000 > 2500
            // and is dropped, while 25 of 50 gives 2500 and is kept.
            if (unit.character.curHp * 100 > unit.character.getMaxHp() * n) {
                vector.removeElementAt(i);
            }
        }
    }

    /**
     * Orders by character.threatLevel, lowest first; equal values keep their order.
     */
    private static void sortByPriorityAsc(final Vector vector) {
        boolean b = true;
        for (int i = 0; i < vector.size() - 1 && b; ++i) {
            b = false;
            for (int j = 0; j < vector.size() - i - 1; ++j) {
                final BattleCanvas first = (BattleCanvas)vector.elementAt(j);
                final BattleCanvas second = (BattleCanvas)vector.elementAt(j + 1);
                if (first.character.threatLevel > second.character.threatLevel) {
                    vector.setElementAt(first, j + 1);
                    vector.setElementAt(second, j);
                    b = true;
                }
            }
        }
    }

    /**
     * Orders by character.threatLevel, highest first; equal values keep their order.
     */
    private static void sortByPriorityDesc(final Vector vector) {
        boolean b = true;
        for (int i = 0; i < vector.size() - 1 && b; ++i) {
            b = false;
            for (int j = 0; j < vector.size() - i - 1; ++j) {
                final BattleCanvas first = (BattleCanvas)vector.elementAt(j);
                final BattleCanvas second = (BattleCanvas)vector.elementAt(j + 1);
                if (first.character.threatLevel < second.character.threatLevel) {
                    vector.setElementAt(first, j + 1);
                    vector.setElementAt(second, j);
                    b = true;
                }
            }
        }
    }

    private static void resetTargets() {
        for (int i = 0; i < ActionRunner.acted.size(); ++i) {}
    }

    /**
     * Range 0 is a plain weapon attack, 1 is move-and-act, 2 is a move that always counts as
     * success, 3 to 6 use skill slots 0 to 3, and 7 to 9 and 11 to 13 use item slots 0 to 5. 10
     * matches nothing.
     */
    private boolean tryAction(final BattleCanvas unit, final BattleCanvas target, final byte b, final byte b2) {
        switch (b) {
            case 0: {
                return attackDirect(unit, target);
            }
            case 1: {
                return this.moveAndAct(unit, target, b2);
            }
            case 2: {
                moveTo(unit, target);
                return true;
            }
            case 3: {
                // Each skill slot is checked against the size of items, so a unit with fewer
                // skills fails that code without trying anything.
                if (0 < unit.character.items.size()) {
                    return tryUseAttack(unit, target, (SkillData)unit.character.items.elementAt(0));
                }
                return false;
            }
            case 4: {
                if (1 < unit.character.items.size()) {
                    return tryUseAttack(unit, target, (SkillData)unit.character.items.elementAt(1));
                }
                return false;
            }
            case 5: {
                if (2 < unit.character.items.size()) {
                    return tryUseAttack(unit, target, (SkillData)unit.character.items.elementAt(2));
                }
                return false;
            }
            case 6: {
                if (3 < unit.character.items.size()) {
                    return tryUseAttack(unit, target, (SkillData)unit.character.items.elementAt(3));
                }
                return false;
            }
            // Item codes pass their slot number straight to tryUseSkill, which indexes equipped.
            case 7: {
                return tryUseSkill(unit, target, 0);
            }
            case 8: {
                return tryUseSkill(unit, target, 1);
            }
            case 9: {
                return tryUseSkill(unit, target, 2);
            }
            case 11: {
                return tryUseSkill(unit, target, 3);
            }
            case 12: {
                return tryUseSkill(unit, target, 4);
            }
            case 13: {
                return tryUseSkill(unit, target, 5);
            }
        }
        // Codes that no case handles, including 10, negatives and anything above 13, count as
        // failure.
        return false;
    }

    /**
     * b is the slot's group value, not an action argument.
     */
    private boolean moveAndAct(final BattleCanvas unit, final BattleCanvas target, final byte b) {
        if (!this.selectorTypes) {
            // Cursor state is 1 for the duration of the move and is set back to 0 before
            // returning.
            CharacterScreen.instance2.cursor.cursorState = 1;
            final RangeShape shape = unit.attackSkill.getAction();
            unit.prepareMove();
            byte[] array;
            // Default destination is findNearest(target, true). The returned array is overwritten
            // in place when the unit is already in reach.
            byte[] array2 = unit.findNearest(target, true);
            // If the attack shape already reaches the target from the current cell, the
            // destination becomes the unit's own cell, so the unit stays put.
            if (shape.covers(unit.gridX, unit.gridY, target.gridX, target.gridY, CharacterScreen.instance2.board, unit.character.job.getHeightReach())) {
                array2[0] = unit.gridX;
                array2[1] = unit.gridY;
            }
            else if (b == 2) {
                array = findMoveCell(shape, target.gridX, target.gridY);
                if (array != null) {
                    array2 = array;
                }
            }
            else {
                array2 = unit.findNearest(target, false);
            }
            // Only walks. It succeeds whatever cell it reaches, and any attack is left to later
            // slots.
            unit.walkTo(array2[0], array2[1]);
            CharacterScreen.instance2.board.clearFlags();
            CharacterScreen.instance2.cursor.cursorState = 0;
            return true;
        }
        // A second move within the same execute is refused.
        return false;
    }

    // First marked cell from which the given position is within reach.
    private byte[] findMoveCell(final RangeShape j, final byte b, final byte b2) {
        // Both loops are bounded by tileFlags.length, so the scan covers a square of that side. i
        // is the row (y) and j2 the column (x), so the first match in row-major order wins. A cell
        // qualifies when its layer 4 is positive, and the result is {x, y} cast to bytes.
        for (int i = 0; i < CharacterScreen.instance2.board.tileFlags.length; ++i) {
            for (int j2 = 0; j2 < CharacterScreen.instance2.board.tileFlags.length; ++j2) {
                if (CharacterScreen.instance2.board.tileFlags[i][j2][4] > 0 && j.covers(j2, i, b, b2, CharacterScreen.instance2.board, this.actionTypes.character.job.getHeightReach())) {
                    return new byte[] { (byte)j2, (byte)i };
                }
            }
        }
        return null;
    }

    /**
     * With a target, the goal is that unit's cell. With null, the goal is the nearest unit of
     * another side by Manhattan distance.
     */
    private static void moveTo(final BattleCanvas unit, final BattleCanvas target) {
        byte gridX;
        byte gridY;
        if (target != null) {
            gridX = target.gridX;
            gridY = target.gridY;
        }
        else {
            final Vector vector = new Vector();
            for (int i = 0; i < vector.size(); ++i) {
                vector.addElement(CharacterScreen.instance2.canvas.elementAt(i));
            }
            collectCandidates(unit, vector, 2);
            // With no unit on another side there is no goal, so the unit does not move.
            if (vector.size() <= 0) {
                return;
            }
            sortByDistanceAsc(unit, vector);
            final BattleCanvas nearest = (BattleCanvas)vector.firstElement();
            gridX = nearest.gridX;
            gridY = nearest.gridY;
        }
        unit.moveToward(gridX, gridY);
    }

    /**
     * Attacks with the equipped item when the target is within its reach. Success means at least
     * one target was collected. Every target gets hitKind set to 1 before the damage
     * calculation.
     */
    private static boolean attackDirect(final BattleCanvas unit, final BattleCanvas target) {
        RangeShape rangeShape;
        rangeShape = unit.attackSkill.getAction();
        if (rangeShape.covers(unit.gridX, unit.gridY, target.gridX, target.gridY, CharacterScreen.instance2.board, unit.character.job.getHeightReach())) {
            // The area is marked around the target's cell before collectTargets is asked whether
            // any units were caught.
            rangeShape.markAreaAt(unit, unit.attackSkill, target.gridX, target.gridY);
            if (CharacterScreen.instance2.cursor.collectTargets(unit, unit.attackSkill)) {
                for (int i = 0; i < CharacterScreen.instance2.cursor.candidates.size(); ++i) {
                    ((BattleCanvas)CharacterScreen.instance2.cursor.candidates.elementAt(i)).hitKind = 1;
                }
                // Damage is calculated for every caught unit before the attack is played with a
                // null skill.
                CharacterScreen.instance2.entries.calculator.applyAttacks(unit, CharacterScreen.instance2.cursor.candidates, unit.attackSkill);
                unit.performAttackNoItem(null, CharacterScreen.instance2.cursor.candidates, target.gridX, target.gridY);
                // The target strikes back if it survived.
                if (CharacterScreen.instance2.entries.calculator.counterAttacker != null && CharacterScreen.instance2.entries.calculator.counterAttacker.character.curHp > 0) {
                    // The counter uses the target's own attack shape, aimed at the attacker's
                    // cell.
                    rangeShape = target.attackSkill.getAction();
                    rangeShape.markAreaAt(target, target.attackSkill, unit.gridX, unit.gridY);
                    // Its result is ignored here; the emptiness check below decides whether the
                    // counter is played.
                    CharacterScreen.instance2.cursor.collectTargets(target, target.attackSkill);
                    if (!CharacterScreen.instance2.cursor.candidates.isEmpty()) {
                        for (int j = 0; j < CharacterScreen.instance2.cursor.candidates.size(); ++j) {
                            ((BattleCanvas)CharacterScreen.instance2.cursor.candidates.elementAt(j)).hitKind = 1;
                        }
                        // The counter is performed by the calculator's counterAttacker, while the
                        // area came from the target's skill.
                        CharacterScreen.instance2.entries.calculator.counterAttacker.performAttackNoItem(null, CharacterScreen.instance2.cursor.candidates, unit.gridX, unit.gridY);
                    }
                }
                // Once an area has been marked, flags are cleared on both outcomes. An
                // out-of-reach target returns false without marking anything.
                CharacterScreen.instance2.board.clearFlags();
                return true;
            }
            CharacterScreen.instance2.board.clearFlags();
            return false;
        }
        return false;
    }

    /**
     * ad.range serves both as the MP needed and as the MP spent.
     */
    private static boolean tryUseAttack(final BattleCanvas unit, final BattleCanvas target, final SkillData ad) {
        final RangeShape rangeShape = ad.getAction();
        // Example: curMp 8 with range 10 is refused before any reach check.
        if (unit.character.curMp < ad.range) {
            return false;
        }
        if (rangeShape.covers(unit.gridX, unit.gridY, target.gridX, target.gridY, CharacterScreen.instance2.board, unit.character.job.getHeightReach())) {
            rangeShape.markAreaAt(unit, ad, target.gridX, target.gridY);
            if (CharacterScreen.instance2.cursor.collectTargets(unit, ad)) {
                // For icon frames other than 0 and 3, targets get status fields (damage is set to
                // the skill power) instead of the flag that the damage path sets.
                if (ad.iconFrame != 0 && ad.iconFrame != 3) {
                    for (int i = 0; i < CharacterScreen.instance2.cursor.candidates.size(); ++i) {
                        final BattleCanvas affected = (BattleCanvas)CharacterScreen.instance2.cursor.candidates.elementAt(i);
                        affected.damage = ad.power;
                        affected.hitKind = 0;
                        affected.canAttack = true;
                        affected.bodySprite = false;
                    }
                }
                else {
                    for (int j = 0; j < CharacterScreen.instance2.cursor.candidates.size(); ++j) {
                        ((BattleCanvas)CharacterScreen.instance2.cursor.candidates.elementAt(j)).hitKind = 1;
                    }
                }
                CharacterScreen.instance2.entries.calculator.applyAttacks(unit, CharacterScreen.instance2.cursor.candidates, ad);
                unit.performAttackNoItem(ad, CharacterScreen.instance2.cursor.candidates, target.gridX, target.gridY);
                // MP is spent only after the attack has been played. Example: curMp 12 with range
                // 10 leaves 2.
                unit.character.addMp(-ad.range);
                CharacterScreen.instance2.board.clearFlags();
                return true;
            }
            CharacterScreen.instance2.board.clearFlags();
            return false;
        }
        return false;
    }

    /**
     * n indexes equipped directly, and Vector.elementAt throws when n is not below its size. A
     * null slot or a non-Item slot returns false.
     */
    private static boolean tryUseSkill(final BattleCanvas unit, final BattleCanvas target, final int n) {
        final Object o;
        o = unit.character.equipped.elementAt(n);
        if (o != null && o instanceof Item) {
            // The item skill is stored on the unit first, so the shape, the damage calculation and
            // useItem all use the same skill.
            unit.itemSkill = unit.character.getItemSkill();
            RangeShape rangeShape;
            rangeShape = unit.itemSkill.getAction();
            if (rangeShape.covers(unit.gridX, unit.gridY, target.gridX, target.gridY, CharacterScreen.instance2.board, unit.character.job.getHeightReach())) {
                rangeShape.markAreaAt(unit, unit.itemSkill, target.gridX, target.gridY);
                if (CharacterScreen.instance2.cursor.collectTargets(unit, unit.itemSkill)) {
                    CharacterScreen.instance2.entries.calculator.applyAttacks(unit, CharacterScreen.instance2.cursor.candidates, unit.itemSkill);
                    BattleCalculator.browseUnits(GameScreen.offsetX2, 0, unit, CharacterScreen.instance2.cursor.candidates);
                    unit.useItem(unit.itemSkill, CharacterScreen.instance2.cursor.candidates, target.gridX, target.gridY, (Item)o);
                    // The used slot is emptied, so each equipped item is spent once.
                    unit.clearItem(n);
                }
                CharacterScreen.instance2.board.clearFlags();
                return true;
            }
            CharacterScreen.instance2.board.clearFlags();
            return false;
        }
        return false;
    }
}
