/*
 * A conditional event rule read from a data stream. A trigger type, an int value and a byte
 * argument select a check; list 0 runs when the check passes and list 1 when it fails. GameEvent
 * parses and runs the actions.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class TriggerRule{
    public byte triggerType;
    public int triggerValue;
    public byte triggerArg;
    public Vector actionLists[];

    public TriggerRule(DataInputStream in){
        // Exactly two lists are allocated, so the read loop expects two action blocks.
        this.actionLists = new Vector[2];
        this.readFrom(in);
    }

    private void readFrom(DataInputStream in){
        try{
            this.triggerType = in.readByte();
            this.triggerValue = in.readInt();
            this.triggerArg = in.readByte();
            for(int i = 0; i < this.actionLists.length; i++){
                this.actionLists[i] = new Vector();
                // Each block is a count byte followed by that many actions. A count of 0 or a
                // negative byte leaves the list empty.
                byte count = in.readByte();
                for(int j = 0; j < count; j++){
                    byte action = in.readByte();
                    GameEvent.readAction(
                            this.actionLists[i],
                            in,
                            action);
                }
            }
            return;
        }catch(Exception exception){
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Type 0 tests a global flag, type 1 a count against triggerArg, and type 2 a flag checked
     * with the group; any other type runs nothing. The chosen list runs with the same group.
     */
    public final void apply(ActionGroup group){
        Vector vector;
        switch(this.triggerType){
            case 0:
                if(GameEvent.hasFlag(this.triggerValue)){
                    vector = this.actionLists[0];
                }else{
                    vector = this.actionLists[1];
                }
                break;
            case 1:
                if(GameEvent.checkCount(this.triggerValue, this.triggerArg)){
                    vector = this.actionLists[0];
                }else{
                    vector = this.actionLists[1];
                }
                break;
            case 2:
                if(GameEvent.checkFlag(group, this.triggerValue)){
                    vector = this.actionLists[0];
                }else{
                    vector = this.actionLists[1];
                }
                break;
            default:
                return;
        }
        GameEvent.runActions(vector, group);
    }
}
