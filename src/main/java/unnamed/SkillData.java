/*
 * Holds one skill read from a stream in a fixed field order. Its helpers draw the icon, load the
 * RangeShape from the database by actionId, name the highest stat, and roll the effect rows onto a
 * character.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class SkillData {
   public byte skillIndex;
   public String name;
   public String description;
   public byte cost;
   public byte iconFrame;
   public byte range;
   public int power;
   public byte attackPower;
   public byte strength;
   public byte agilityStat;
   public byte agility;
   public byte element;
   public byte actionId;
   public byte learnLevel;
   public int experience;
   public byte[][] effects;
   /**
    * One sprite is shared by all skills, so drawIcon sets the frame and position each time before
    * painting.
    */
   public static Sprite iconSprite = GameUtil.loadSprite("/images/title/skill_icon.png", 6, 1);

   public SkillData(int skillIndex, DataInputStream inputStream) {
      this.skillIndex = (byte)skillIndex;
      this.readFields(inputStream);
   }

   private void readFields(DataInputStream inputStream) {
      try {
         this.name = inputStream.readUTF();
         this.description = inputStream.readUTF();
         this.cost = inputStream.readByte();
         this.iconFrame = inputStream.readByte();
         // One byte between iconFrame and range is read and dropped to keep the later fields
         // aligned.
         inputStream.readByte();
         this.range = inputStream.readByte();
         this.power = inputStream.readInt();
         this.attackPower = inputStream.readByte();
         this.strength = inputStream.readByte();
         this.agilityStat = inputStream.readByte();
         this.agility = inputStream.readByte();
         this.element = inputStream.readByte();
         this.actionId = inputStream.readByte();
         this.learnLevel = inputStream.readByte();
         this.experience = inputStream.readInt();
         // A count byte gives the number of effect rows, and readFully fills each row with exactly
         // 3 bytes.
         this.effects = new byte[inputStream.readByte()][3];

         for(int i = 0; i < this.effects.length; ++i) {
            inputStream.readFully(this.effects[i]);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public final void drawIcon(Graphics graphics, int x, int y) {
      iconSprite.setFrame(this.iconFrame);
      iconSprite.setPosition(x, y);
      iconSprite.paint(graphics);
   }

   public final RangeShape getAction() {
      return GameScreen.instance.database.loadRange(this.actionId);
   }

   public final byte getBestStatIndex() {
      byte maxStat;
      // Ties go to the first of strength, agilityStat, agility: values 3, 5, 5 give a max of 5 and
      // return 1. When all three are 0, the result is -1.
      if ((maxStat = (byte)Math.max(Math.max(this.strength, this.agilityStat), this.agility)) != 0) {
         if (maxStat == this.strength) {
            return 0;
         }

         if (maxStat == this.agilityStat) {
            return 1;
         }

         if (maxStat == this.agility) {
            return 2;
         }
      }

      return -1;
   }

   // Each effect row: stat id, 0 = raise / 1 = lower, chance in percent
   public final void applyEffects(CharacterData objectData) {
      for(int i = 0; i < this.effects.length; ++i) {
         int randomValue = GameUtil.randomInt(100);
         // Each row is rolled on its own: a chance of 30 applies when the draw is below 30, and a
         // change type other than 0 or 1 does nothing.
         if (this.effects[i][2] > randomValue) {
            switch(this.effects[i][1]) {
               case 0:
                  objectData.addRecentAction(this.effects[i][0]);
                  break;
               case 1:
                  objectData.removeActionsOfType(this.effects[i][0]);
            }
         }
      }

   }
}
