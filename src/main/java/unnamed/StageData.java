/*
 * Reads one stage record from a stream: name, conditions byte, hidden flag and three difficulty
 * bytes. Then comes a count byte and that many LevelData entries, each built from the same stream
 * in order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StageData {
   public String name = "";
   /**
    * These defaults stay in place when reading fails before the field is reached.
    */
   public byte conditions = 1;
   public boolean hidden;
   public byte difficultyA;
   public byte difficultyB;
   public byte difficultyC;
   public LevelData[] stageLevel;

   public StageData(DataInputStream inputStream) {
      this.readFields(inputStream);
   }

   private void readFields(DataInputStream inputStream) {
      try {
         this.name = inputStream.readUTF();
         this.conditions = inputStream.readByte();
         this.hidden = inputStream.readBoolean();
         this.difficultyA = inputStream.readByte();
         this.difficultyB = inputStream.readByte();
         this.difficultyC = inputStream.readByte();
         this.stageLevel = new LevelData[inputStream.readByte()];

         for(int index = 0; index < this.stageLevel.length; ++index) {
            this.stageLevel[index] = new LevelData(inputStream);
         }
      } catch (IOException ex) {
         ex.printStackTrace();
      }

   }
}
