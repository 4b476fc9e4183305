package unnamed;

public final class UnitFinder {
    /**
     * For kind 0 it finds a party member by its character id, or the first board unit on boss maps.
     * For kind 1 it matches posX and posY against the unit's token fields. Otherwise, or when
     * nothing matches, it returns null.
     */
    public static BattleCanvas findUnit(byte kind, byte id, byte posX, byte posY) {
        if (kind == 0) {
            if (CharacterScreen.instance2.board.bossMap) {
                return (BattleCanvas)CharacterScreen.instance2.canvas.firstElement();
            }

            for(int i = 0; i < CharacterScreen.instance2.party.objects.size(); ++i) {
                BattleCanvas member;
                member = (BattleCanvas)CharacterScreen.instance2.party.objects.elementAt(i);
                if (member.character.id == id) {
                    return member;
                }
            }
        } else if (kind == 1) {
            for(int i = 0; i < CharacterScreen.instance2.canvas.size(); ++i) {
                BattleCanvas unit;
                unit = (BattleCanvas)CharacterScreen.instance2.canvas.elementAt(i);
                if (unit.team == posX && unit.teamIndex == posY) {
                    return unit;
                }
            }
        }

        return null;
    }
}
