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
     * Scripted attack: it runs only if the target lies within the weapon's range shape, and always
     * resets the turn phase and flags afterwards.
     */
    public final void execute(BattleCanvas canvas){
        Item item = GameScreen.instance.database.lookupItem(this.itemId);
        BattleCanvas other = UnitFinder.findUnit(this.characterId, this.formation, this.posX, this.posY);
        canvas.enemySide = canvas.homeTile.calcMoveSet();
        RangeShape shape;
        if((shape = canvas.enemySide.getShape()).covers(
                    canvas.gridX,
                    canvas.elapsedTime,
                    other.gridX,
                    other.elapsedTime,
                    CharacterScreen.instance2.board,
                    canvas.homeTile.weapon.createSprite2())){
            // Phase 2 marks targeting while the area is laid out. It returns to 0 at the end
            // whether or not the attack happened.
            CharacterScreen.instance2.board2.turnPhase = 2;
            shape.markAreaAt(
                    canvas,
                    canvas.enemySide,
                    other.gridX,
                    other.elapsedTime);
            if(CharacterScreen.instance2.board2.canTarget(
                        canvas,
                        canvas.enemySide)){
                CharacterScreen.instance2.entries.actionLog.applyAttacks(
                        canvas,
                        CharacterScreen.instance2.board2.cursorTarget,
                        canvas.appliedItem);
                BattleCalculator.browseUnits(
                        0,
                        0,
                        canvas,
                        CharacterScreen.instance2.board2.cursorTarget);
                canvas.performAttack(
                        canvas.enemySide,
                        CharacterScreen.instance2.board2.cursorTarget,
                        other.gridX,
                        other.elapsedTime,
                        item);
            }
            CharacterScreen.instance2.board2.turnPhase = 0;
            CharacterScreen.instance2.board.clearFlags();
       }
    }
}
