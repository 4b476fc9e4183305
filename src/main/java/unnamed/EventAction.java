/*
 * Holds one fade event read as a type byte and an int; apply fades from black for type 0, to black
 * for type 1, and does nothing for other types.
 */
package unnamed;

import java.io.DataInputStream;

public final class EventAction {
   public byte eventType;
   public int durationFrames;

   public EventAction(DataInputStream inputStream) {
      this.readFields(inputStream);
   }

   private void readFields(DataInputStream inputStream) {
      try {
         this.eventType = inputStream.readByte();
         this.durationFrames = inputStream.readInt();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   public final void apply() {
      switch (this.eventType) {
         case 0:
            // Dividing by 30 turns 90 into 3; values under 30 give 0.
            MenuDraw.fadeFromBlack(this.durationFrames / 30);
            return;
         case 1:
            MenuDraw.fadeToBlack(this.durationFrames / 30);
            break;
      }

   }
}
