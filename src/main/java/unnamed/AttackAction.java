/*
 * Reads a five-byte item-use command from a data stream and replays it for one battle unit. It
 * looks up the item and the target unit, checks that the target lies inside the unit's item-skill
 * range, then collects targets, applies the attack and uses the item. The shared cursor and board
 * on CharacterScreen.instance2 are set up before these calls and reset after them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class AttackAction{
    public byte characterId;
    public byte formation;
    public byte posX;
    public byte posY;
    public byte itemId;

    public AttackAction(DataInputStream in){
        super();
        this.readFrom(in);
    }

    /**
     * Bytes are read in field order. On an IOException, the fields already read keep their values
     * and the rest stay 0.
     */
    private void readFrom(DataInputStream in){
        try{
            this.characterId = in.readByte();
            this.formation = in.readByte();
            this.posX = in.readByte();
            this.posY = in.readByte();
            this.itemId = in.readByte();
            return;
        }catch(IOException iOException){
            iOException.printStackTrace();
            return;
        }
    }

    /**
     * Nothing happens when no unit matches the stored id, formation and position, or when the
     * target is outside the range shape. In those cases the cursor state is left as it was.
     */
    public final void execute(BattleCanvas canvas){
        Item item = GameScreen.instance.database.getThing(this.itemId);
        BattleCanvas other = UnitFinder.findUnit(this.characterId, this.formation, this.posX, this.posY);
        if(other == null){
            return;
        }
        canvas.itemSkill = canvas.character.getItemSkill();
        RangeShape shape;
        shape = canvas.itemSkill.getAction();
        if(shape.covers(
                    canvas.gridX,
                    canvas.gridY,
                    other.gridX,
                    other.gridY,
                    CharacterScreen.instance2.board,
                    canvas.character.job.getHeightReach())){
            // State 2 is set before marking and collecting. It goes back to 0, and the board flags
            // are cleared, whether or not collectTargets found anything.
            CharacterScreen.instance2.cursor.cursorState = 2;
            shape.markAreaAt(
                    canvas,
                    canvas.itemSkill,
                    other.gridX,
                    other.gridY);
            if(CharacterScreen.instance2.cursor.collectTargets(
                        canvas,
                        canvas.itemSkill)){
                CharacterScreen.instance2.entries.calculator.applyAttacks(
                        canvas,
                        CharacterScreen.instance2.cursor.candidates,
                        canvas.attackSkill);
                BattleCalculator.browseUnits(
                        0,
                        0,
                        canvas,
                        CharacterScreen.instance2.cursor.candidates);
                canvas.useItem(
                        canvas.itemSkill,
                        CharacterScreen.instance2.cursor.candidates,
                        other.gridX,
                        other.gridY,
                        item);
            }
            CharacterScreen.instance2.cursor.cursorState = 0;
            CharacterScreen.instance2.board.clearFlags();
       }
    }
}
