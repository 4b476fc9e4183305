/*
 * Loads groups of event actions from a stream and, on addItem, runs one group picked at random
 * through GameEvent.runActions. The stream holds a group count byte, then for each group an action
 * count byte and that many actions, each read by GameEvent.readAction after its type byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class EntryTable {
   public Vector[] entries;

   public EntryTable(DataInputStream inputStream) {
      this.loadEntries(inputStream);
   }

   private void loadEntries(DataInputStream inputStream) {
      try {
         this.entries = new Vector[inputStream.readByte()];

         byte numEntries;
         for(int i = 0; i < this.entries.length; ++i) {
            this.entries[i] = new Vector();
            numEntries = inputStream.readByte();

            for(int j = 0; j < numEntries; ++j) {
               GameEvent.readAction(this.entries[i], inputStream, inputStream.readByte());
            }
         }
      } catch (IOException ex) {
         ex.printStackTrace();
      }

   }

   // Runs one randomly chosen group of actions
   public final void addItem(ActionGroup characterScreen) {
      int randomIndex = GameUtil.randomInt(this.entries.length);
      GameEvent.runActions(this.entries[randomIndex], characterScreen);
   }
}
