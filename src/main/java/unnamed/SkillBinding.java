/*
 * Reads a party slot and a vocation index from a stream. applyBinding finds the member for that
 * slot in the current CharacterScreen's party and replaces its growth data with the vocation the
 * database loads for the index.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SkillBinding {
   public byte slotIndex;
   public byte skillIndex;

   public SkillBinding(DataInputStream inputStream) {
      this.readFields(inputStream);
   }

   private void readFields(DataInputStream inputStream) {
      try {
         this.slotIndex = inputStream.readByte();
         this.skillIndex = inputStream.readByte();
      } catch (IOException ex) {
         ex.printStackTrace();
      }

   }

   public final void applyBinding() {
      BattleCanvas character = CharacterScreen.instance2.party.findMember(this.slotIndex);
      character.character.growth = GameScreen.instance.database.loadVocation(this.skillIndex);
   }
}
