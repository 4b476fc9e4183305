package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Represents an action rule that can be applied to units on the map.
 */
public final class ActionRule {

    /**
     * Creates a new action rule from binary data.
     *
     * @param input the data input stream
     */
    public ActionRule(DataInputStream input) {
        // Fields are read in a fixed byte order and must match the data file layout exactly.
        readFields(input);
    }

    /* ========== Deserialization ========== */

    /** Target selector: 0/1 a single unit, 2 units whose token is -1, 3 all other units. */
    public byte kind;

    /** First lookup argument passed to the unit finder. */
    public byte arg1;

    /** Second lookup argument passed to the unit finder. */
    public byte arg2;

    /** Third lookup argument passed to the unit finder. */
    public byte arg3;

    /** Action mode: 0=modify HP, 1=modify MP. */
    public byte mode;

    /** Action amount (absolute value or percentage depending on mode2). */
    public short amount;

    /** Action sub-mode: 0=absolute, 1=percentage. */
    public byte mode2;

    /**
     * Reads all fields from the binary input stream.
     */
    private void readFields(DataInputStream input) {
        try {
            kind = input.readByte();
            arg1 = input.readByte();
            arg2 = input.readByte();
            arg3 = input.readByte();
            mode = input.readByte();
            amount = input.readShort();
            mode2 = input.readByte();
            // A trailing boolean is consumed to keep the stream aligned, and its value is not
            // used.
            input.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /* ========== Execution ========== */

    /**
     * Applies this action rule to all matching units on the board.
     * Selects target units based on the rule type, then dispatches
     * each to {@link #applyTo(Unit)}.
     */
    public final void apply() {
        if (kind == 0x00 || kind == 0x01) {
            // Apply to a single selected unit
            BattleCanvas unit = UnitFinder
                .findUnit(kind, arg1, arg2, arg3);
            if (unit != null) {
                applyTo(unit);
            }
        } else if (kind == 0x02) {
            // Apply to all units whose token is -1
            for (int i = CharacterScreen.instance2.canvas
                .size() - 1; i >= 0; i--) {
                BattleCanvas unit = (BattleCanvas) CharacterScreen.instance2.canvas
                    .elementAt(i);
                if (unit.team == -1) {
                    applyTo(unit);
                }
            }
        } else if (kind == 0x03) {
            // Apply to all units whose token is not -1
            for (int i = CharacterScreen.instance2.canvas
                .size() - 1; i >= 0; i--) {
                BattleCanvas unit = (BattleCanvas) CharacterScreen.instance2.canvas
                    .elementAt(i);
                if (unit.team != -1) {
                    applyTo(unit);
                }
            }
        }
    }

    /**
     * Apply the rule to a single unit.
     *
     * @param unit target unit
     */
    private void applyTo(BattleCanvas unit) {
        switch (mode) {
            case 0 :
                if (mode2 == 0) {
                    // In absolute mode the HP is set to amount, not added to it.
                    unit.character.setCurHp(amount);
                    // When isAlive returns false after the HP change, the unit is removed from
                    // the entries.
                    if (!unit.isAlive()) {
                        CharacterScreen.instance2.entries
                            .removeUnit(unit);
                    }
                } else if (mode2 == 1) {
                    // In percent mode amount is a percentage of max HP, using integer arithmetic;
                    // for example, max 250 at 40 gives 100.
                    unit.character.setCurHp((unit.character
                        .getMaxHp() * amount) / 100);
                    if (!unit.isAlive()) {
                        CharacterScreen.instance2.entries
                            .removeUnit(unit);
                    }
                }
                break;
            case 1 :
                if (mode2 == 0) {
                    unit.character.setCurMp(amount);
                } else if (mode2 == 1) {
                    unit.character.setCurMp((unit.character
                        .getMaxMp() * amount) / 100);
                }
                break;
        }
    }
}
