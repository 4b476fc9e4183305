/*
 * Static helpers that draw menu panels, dialogs, scrolling text and short animations onto a MIDP
 * game canvas, all sharing the sprites loaded when the class initialises. Most methods draw
 * through currentGraphics, so setGraphics must run before them. The interactive methods
 * (runOptionMenu, showMessageUntilBack, runListMenu, showConfirm, showChoiceDialog,
 * drawImageUntilKey) block in a loop that redraws, flushes through GameScreen.instance, pauses,
 * then reads a key code. drawNumber and slideInSprites both keep their animation positions in the
 * shared digitY array, so one must finish before the other starts. The fades reuse pixelBuffer as
 * a one-row overlay of a single ARGB colour.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class MenuDraw {
   /**
    * Target for every method that takes no Graphics argument; it stays null until setGraphics is
    * called.
    */
   public static Graphics currentGraphics;
   /**
    * Each panel sprite is cut into 3x3 frames, the layout drawTiledSprite expects; only menuFrame1
    * is drawn by the methods here.
    */
   public static Sprite menuFrame1 = GameUtil.loadSprite("/images/title/menu01.png", 3, 3);
   public static Sprite menuFrame2 = GameUtil.loadSprite("/images/title/menu02.png", 3, 3);
   public static Sprite menuFrame3 = GameUtil.loadSprite("/images/title/menu05.png", 3, 3);
   public static Sprite menuFrame4 = GameUtil.loadSprite("/images/title/menu06.png", 3, 3);
   /**
    * Frame 0 marks content above the list and frame 1 content below it, as runListMenu uses them.
    */
   public static Sprite arrowSprite = GameUtil.loadSprite("/images/title/arrow.png", 4, 1);
   public static Sprite softKeySprite = GameUtil.loadSprite("/images/title/soft_key.png", 2, 1);
   /**
    * X that puts the right soft-key frame flush with the right screen edge; softKeyY puts both
    * keys flush with the bottom.
    */
   public static short softKeyRightX = (short)(GameScreen.screenWidth - softKeySprite.getWidth());
   public static short softKeyY = (short)(GameScreen.screenHeight - softKeySprite.getHeight());
   public static Sprite barSprite = GameUtil.loadSprite("/images/title/bar_orange.png", 3, 1);
   public static Sprite okCancelSprite = GameUtil.loadSprite("/images/title/ok_cancel.png", 4, 1);
   /**
    * Kept between calls so drawScrollingBanner continues its scroll from one frame to the next.
    */
   public static int scrollOffset = 0;
   /**
    * One screen-width row of ARGB pixels that drawPixelBuffer repeats down the clip area.
    */
   public static int[] pixelBuffer = new int[GameScreen.screenWidth];
   /**
    * Digits of the number drawNumber animates, right-aligned so the last digit is always at index
    * 3.
    */
   public static byte[] digitBuffer = new byte[4];
   /**
    * Current y of each animated digit or sprite; drawNumber uses all four slots and slideInSprites
    * the first three.
    */
   public static int[] digitY = new int[4];

   public static void setGraphics(Graphics graphics) {
      currentGraphics = graphics;
   }

   // Draws a 3x3 framed panel by tiling the sprite's corner, edge and centre frames.
   public static void drawTiledSprite(Graphics g, Sprite sprite, int x, int y, int width, int height) {
      // Frames are picked row by row: 0-2 for the top edge, 3-5 for the middle and 6-8 for the
      // bottom. A width or height smaller than one tile gives 0 columns or rows, and nothing is
      // drawn.
      int cols = width / sprite.getWidth();
      int rows = height / sprite.getHeight();
      int restWidth = width % sprite.getWidth();
      int restHeight = height % sprite.getHeight();

      for(int row = 0; row < rows; ++row) {
         int rowY = row * sprite.getHeight();

         for(int col = 0; col < cols; ++col) {
            int colX = col * sprite.getWidth();
            // The first row takes top-edge frames and every later row takes middle frames; the
            // last row is repainted in the block below.
            if(row == 0) {
               if(col == 0) {
                  sprite.setFrame(0);
               } else if(col == cols - 1) {
                  sprite.setFrame(2);
               } else {
                  sprite.setFrame(1);
               }
            } else if(col == 0) {
               sprite.setFrame(3);
            } else if(col == cols - 1) {
               sprite.setFrame(5);
            } else {
               sprite.setFrame(4);
            }

            sprite.setPosition(x + colX, y + rowY);
            sprite.paint(g);
         }

         // The leftover width is covered by repainting the frame last set, the right-edge one,
         // further right. With 8-pixel tiles and width 35 (4 columns, rest 3) it lands at x+28, 4
         // pixels right of the last full tile at x+24.
         if(restWidth > 0) {
            sprite.setPosition(cols * sprite.getWidth() - 1 - restWidth + x, y + rowY);
            sprite.paint(g);
         }

         // The last row is painted again with bottom-edge frames, or with middle frames when a
         // leftover height still has to be closed below it.
         if(row == rows - 1) {
            for(int col = 0; col < cols; ++col) {
               int colX = col * sprite.getWidth();
               if(col == 0) {
                  if(restHeight > 0) {
                     sprite.setFrame(3);
                  } else {
                     sprite.setFrame(6);
                  }
               } else if(col == cols - 1) {
                  if(restHeight > 0) {
                     sprite.setFrame(5);
                  } else {
                     sprite.setFrame(8);
                  }
               } else if(restHeight > 0) {
                  sprite.setFrame(4);
               } else {
                  sprite.setFrame(7);
               }

               sprite.setPosition(x + colX, y + rowY);
               sprite.paint(g);
            }

            if(restWidth > 0) {
               sprite.setPosition(cols * sprite.getWidth() - 1 - restWidth + x, y + rowY);
               sprite.paint(g);
            }

            // The bottom edge is placed restHeight below the last full row, overlapping it. With
            // 8-pixel tiles and height 20 (2 rows, rest 4), the bottom frames sit at y+12 and end
            // exactly at y+20.
            if(restHeight > 0) {
               int bottomY = rowY + restHeight;

               for(int col = 0; col < cols; ++col) {
                  int colX = col * sprite.getWidth();
                  if(col == 0) {
                     sprite.setFrame(6);
                  } else if(col == cols - 1) {
                     sprite.setFrame(8);
                  } else {
                     sprite.setFrame(7);
                  }

                  sprite.setPosition(x + colX, y + bottomY);
                  sprite.paint(g);
               }

               if(restWidth > 0) {
                  sprite.setPosition(cols * sprite.getWidth() - 1 - restWidth + x, y + bottomY);
                  sprite.paint(g);
               }
            }
         }
      }

   }

   /**
    * Same as drawTiledSprite, but draws into currentGraphics.
    */
   public static void drawSpriteAt(Sprite sprite, int x, int y, int width, int height) {
      drawTiledSprite(currentGraphics, sprite, x, y, width, height);
   }

   public static void drawArrow(int frame, int x, int y) {
      arrowSprite.setFrame(frame);
      arrowSprite.setPosition(x, y);
      arrowSprite.paint(currentGraphics);
   }

   public static void drawSoftKeys() {
      drawSoftKey(0);
      drawSoftKey(1);
   }

   /**
    * Frame 0 is drawn in the bottom-left corner and frame 1 in the bottom-right corner.
    */
   private static void drawSoftKey(int key) {
      switch(key) {
      case 0:
         softKeySprite.setPosition((short)0, softKeyY);
         break;
      case 1:
         softKeySprite.setPosition(softKeyRightX, softKeyY);
      }

      softKeySprite.setFrame(key);
      softKeySprite.paint(currentGraphics);
   }

   public static int runOptionMenu(Image image, String title, String option1, String option2) {
      int selected = 0;
      // The highlight bar is three wide CJK characters wide, and each option sits one font line
      // below the previous one.
      int highlightWidth = 3 * GameUtil.cjkCharWidth();
      int lineHeight = GameUtil.fontHeight();

      while(true) {
         drawBackdrop(image);
         // The bar uses the same colour as the text, so the selected option only shows once it is
         // drawn again in white below.
         currentGraphics.setColor(68, 52, 50);
         switch(selected) {
         case 0:
            currentGraphics.fillRect(56, 4 + lineHeight, highlightWidth, lineHeight);
            break;
         case 1:
            currentGraphics.fillRect(56, 4 + 2 * lineHeight, highlightWidth, lineHeight);
         }

         currentGraphics.setColor(68, 52, 50);
         currentGraphics.drawString(title, 56, 4, 0);
         currentGraphics.drawString(option1, 56, 4 + lineHeight, 0);
         currentGraphics.drawString(option2, 56, 4 + 2 * lineHeight, 0);
         // 16777215 is 0xFFFFFF, opaque white, used for the selected option.
         currentGraphics.setColor(16777215);
         switch(selected) {
         case 0:
            currentGraphics.drawString(option1, 56, 4 + lineHeight, 0);
            break;
         case 1:
            currentGraphics.drawString(option2, 56, 4 + 2 * lineHeight, 0);
         }

         // Key readiness is polled through CharacterScreen's canvas, but the code itself is read
         // from GameScreen.instance. -7 returns -1, -5 returns the index, and -2/-1 move the
         // index, clamped to 0..1.
         if(CharacterScreen.instance2.canvas2.pollKey()) {
            switch(GameScreen.instance.getKeyStates()) {
            case -7:
               return -1;
            case -5:
               return selected;
            case -2:
               ++selected;
               if(selected >= 2) {
                  selected = 1;
               }
               break;
            case -1:
               --selected;
               if(selected < 0) {
                  selected = 0;
               }
            }
         }

         GameScreen.instance.flushGraphics();
         GameUtil.pause(30);
      }
   }

   public static void drawBackdrop(Image image) {
      // The backdrop is three font lines plus 8 pixels of padding, at least 65 pixels tall.
      int height = measureWidth(3);
      drawSpriteAt(menuFrame1, 0, 0, GameScreen.screenWidth, height);
      // The image is centred vertically at x 2 and drawn through CharacterScreen's graphics, not
      // currentGraphics. A 65-high backdrop with a 48-high image puts it at y 8.
      CharacterScreen.instance2.graphics.drawImage(image, 2, (height - image.getHeight()) / 2, 0);
   }

   public static int measureWidth(int lines) {
      // This returns a height, not a width. A 16-pixel font gives 56, raised to 65; a 20-pixel
      // font gives 68.
      int size = GameUtil.fontHeight() * lines + 8;
      return Math.max(65, size);
   }

   public static void drawTextPair(String title, String text) {
      currentGraphics.setColor(68, 52, 50);
      // Every character is assumed to be as wide as the glyph '天', so lines are wrapped by a fixed
      // character count.
      int charsPerLine = GameUtil.charsFitting(GameScreen.screenWidth - 56, '天');
      int lineCount = text.length() / charsPerLine;
      int lastLineChars = text.length() % charsPerLine;
      int lineHeight = GameUtil.fontHeight();
      // A partial last line adds one more line. For 25 characters at 12 per line this gives 3
      // lines, the last holding 1 character.
      if(lastLineChars > 0) {
         ++lineCount;
      }

      currentGraphics.drawString(title, 56, 4, 0);

      for(int line = 0; line < lineCount; ++line) {
         // Text lines start one font line below the title, leaving room for it.
         if(lastLineChars > 0 && line == lineCount - 1) {
            currentGraphics.drawSubstring(text, line * charsPerLine, lastLineChars, 56, 4 + lineHeight * (line + 1), 0);
         } else {
            currentGraphics.drawSubstring(text, line * charsPerLine, charsPerLine, 56, 4 + lineHeight * (line + 1), 0);
         }
      }

   }

   public static void drawScrollingBanner(Image image, Graphics g, String text, int x, int y) {
      int charsFitting = GameUtil.charsFitting(image.getWidth(), '天');
      drawTiledSprite(g, menuFrame1, 0, 0, image.getWidth(), GameUtil.fontHeight() + 8);
      int charWidth = GameUtil.cjkCharWidth();
      // Text wider than the image scrolls left 2 pixels per call; text that fits stays at offset
      // 0.
      if(text.length() > charsFitting) {
         scrollOffset -= 2;
         // Once the text has fully passed its own width, for example 20 characters of 12 pixels
         // below -240, it restarts at x + 176.
         if(scrollOffset < -text.length() * charWidth) {
            scrollOffset = x + 176;
         }
      } else {
         scrollOffset = 0;
      }

      g.setColor(68, 52, 50);
      g.drawString(text, scrollOffset + 2, 2, 0);
      currentGraphics.drawImage(image, x, y, 0);
   }

   public static int drawTextPanel(String text, int y, boolean drawFrame) {
      // Wraps like drawTextPair, but across the full width minus 4-pixel margins on both sides.
      int charsPerLine = GameUtil.charsFitting(GameScreen.screenWidth - 8, '天');
      int lineCount = text.length() / charsPerLine;
      int lastLineChars = text.length() % charsPerLine;
      int lineHeight = GameUtil.fontHeight();
      if(lastLineChars > 0) {
         ++lineCount;
      }

      // The panel is as tall as its lines plus 4 pixels of padding above and below; 3 lines of a
      // 16-pixel font make it 56.
      int panelHeight = lineCount * lineHeight + 8;
      if(drawFrame) {
         drawSpriteAt(menuFrame1, 0, y, GameScreen.screenWidth, panelHeight);
      }

      currentGraphics.setColor(68, 52, 50);

      for(int line = 0; line < lineCount; ++line) {
         if(lastLineChars > 0 && line == lineCount - 1) {
            currentGraphics.drawSubstring(text, line * charsPerLine, lastLineChars, 4, y + 4 + line * lineHeight, 0);
         } else {
            currentGraphics.drawSubstring(text, line * charsPerLine, charsPerLine, 4, y + 4 + line * lineHeight, 0);
         }
      }

      // The line count is returned so callers can place content below the panel.
      return lineCount;
   }

   public static void drawLabel(String text, int y) {
      // The frame is the text width plus 10 pixels each side, centred, and the text sits inset by
      // 10 horizontally and 4 vertically.
      int width = GameUtil.stringWidth(text) + 20;
      int height = GameUtil.fontHeight() + 8;
      int x = GameUtil.centerX(width);
      drawSpriteAt(menuFrame1, x, y, width, height);
      currentGraphics.setColor(68, 52, 50);
      currentGraphics.drawString(text, x + 10, y + 4, 0);
   }

   public static void showMessage(String text) {
      // The message is centred vertically as if it were two lines high.
      showMessageUntilBack(text, GameUtil.centerY(2 * GameUtil.fontHeight()));
   }

   public static void showMessageUntilBack(String text, int y) {
      // Clearing first keeps the key press that opened the message from dismissing it at once;
      // only code -5 returns.
      GameScreen.instance.clearKey();

      while(true) {
         drawTextPanel(text, y, true);
         GameScreen.instance.flushGraphics();
         GameUtil.pause(30);
         if(GameScreen.instance.pollKey()) {
            switch(GameScreen.instance.getKeyStates()) {
            case -5:
               return;
            default:
            }
         }
      }
   }

   public static void runListMenu(Vector lines, int y, int height, boolean centered, int color) {
      int firstLine = 0;
      int lineHeight = GameUtil.fontHeight();
      // Only whole lines that fit inside the frame's 4-pixel padding are shown. A height of 72
      // with a 16-pixel font shows 4 lines.
      int visibleLines = (height - 8) / lineHeight;
      GameScreen.instance.clearKey();

      while(true) {
         drawSpriteAt(menuFrame1, 0, y, GameScreen.screenWidth, height);
         currentGraphics.setColor(color);

         for(int i = 0; i < visibleLines; ++i) {
            if(firstLine + i < lines.size()) {
               String line = (String)lines.elementAt(firstLine + i);
               if(centered) {
                  currentGraphics.drawString(line, (GameScreen.screenWidth - GameUtil.stringWidth(line)) / 2, y + 4 + lineHeight * i, 0);
               } else {
                  currentGraphics.drawString(line, 4, y + 4 + lineHeight * i, 0);
               }
            }
         }

         // The up marker is drawn while lines are hidden above, and the down marker while lines
         // remain below.
         if(firstLine > 0) {
            drawArrow(0, GameScreen.screenWidth - 10, y);
         }

         if(firstLine + visibleLines < lines.size()) {
            drawArrow(1, GameScreen.screenWidth - 10, y + height - 10);
         }

         // Key states are read every frame without pollKey. Both -7 and -5 leave the list, and
         // -2/-1 scroll one line.
         switch(GameScreen.instance.getKeyStates()) {
         case -7:
            return;
         case -5:
            return;
         case -2:
            ++firstLine;
            if(firstLine + visibleLines > lines.size()) {
               --firstLine;
            }
            break;
         case -1:
            --firstLine;
            if(firstLine < 0) {
               firstLine = 0;
            }
         }

         GameScreen.instance.flushGraphics();
         GameUtil.pause(30);
      }
   }

   public static void drawImageUntilKey(Image image, int x, int y) {
      // Clearing on entry and exit keeps the -5 press from carrying into the caller's next key
      // read.
      GameScreen.instance.clearKey();

      while(true) {
         currentGraphics.drawImage(image, x, y, 0);
         GameScreen.instance.flushGraphics();
         GameUtil.pause(30);
         if(GameScreen.instance.pollKey()) {
            switch(GameScreen.instance.getKeyStates()) {
            case -5:
               GameScreen.instance.clearKey();
               return;
            default:
            }
         }
      }
   }

   public static boolean showConfirm(String text) {
      GameScreen.instance.clearKey();
      // OK is preselected. -4 moves the choice to cancel, -3 back to OK, and -5 returns it.
      boolean confirmed = true;

      while(true) {
         drawTextPanel(text, GameScreen.screenHeight / 2, true);
         drawChoiceButtons(GameScreen.screenHeight / 2 + 50, confirmed);
         GameScreen.instance.flushGraphics();
         GameUtil.pause(30);
         if(GameScreen.instance.pollKey()) {
            switch(GameScreen.instance.getKeyStates()) {
            case -5:
               return confirmed;
            case -4:
               confirmed = false;
               break;
            case -3:
               confirmed = true;
            }
         }
      }
   }

   public static boolean showChoiceDialog(String left, String right) {
      GameScreen.instance.clearKey();
      // The right option starts selected. -3 selects the left one, -4 the right one, and -5
      // returns true only for the left.
      boolean leftSelected = false;

      while(true) {
         drawChoicePair(left, right, GameScreen.screenHeight / 2 + 50, leftSelected);
         GameScreen.instance.flushGraphics();
         GameUtil.pause(30);
         if(GameScreen.instance.pollKey()) {
            switch(GameScreen.instance.getKeyStates()) {
            case -5:
               return leftSelected;
            case -4:
               leftSelected = false;
               break;
            case -3:
               leftSelected = true;
            }
         }
      }
   }

   private static void drawChoicePair(String left, String right, int y, boolean leftSelected) {
      // Each box fits two CJK characters plus 7 pixels of padding on each side; the boxes sit 10
      // pixels either side of the screen centre.
      int boxWidth = GameUtil.cjkCharWidth() * 2 + 14;
      int boxHeight = GameUtil.fontHeight() + 8;
      int centerX = GameScreen.screenWidth / 2;
      drawSpriteAt(menuFrame1, centerX - boxWidth - 10, y, boxWidth, boxHeight);
      drawSpriteAt(menuFrame1, centerX + 10, y, boxWidth, boxHeight);
      currentGraphics.setColor(68, 52, 50);
      currentGraphics.drawString(left, centerX - boxWidth - 10 + 7, y + 4, 0);
      currentGraphics.drawString(right, centerX + 10 + 7, y + 4, 0);
      // The selected label is drawn again in red over its normal-coloured copy.
      currentGraphics.setColor(255, 0, 0);
      if(leftSelected) {
         currentGraphics.drawString(left, centerX - boxWidth - 10 + 7, y + 4, 0);
      } else {
         currentGraphics.drawString(right, centerX + 10 + 7, y + 4, 0);
      }

   }

   public static void drawChoiceButtons(int y, boolean okSelected) {
      int centerX = GameScreen.screenWidth / 2;
      okCancelSprite.setFrame(0);
      // Frames 0 and 2 are the plain OK and cancel buttons, placed with a 2-pixel gap around the
      // centre. Frame 1 or 3 is then painted over the chosen one.
      okCancelSprite.setPosition(centerX - 1 - okCancelSprite.getWidth(), y);
      okCancelSprite.paint(currentGraphics);
      okCancelSprite.setFrame(2);
      okCancelSprite.setPosition(centerX + 1, y);
      okCancelSprite.paint(currentGraphics);
      if(okSelected) {
         okCancelSprite.setFrame(1);
         okCancelSprite.setPosition(centerX - 1 - okCancelSprite.getWidth(), y);
      } else {
         okCancelSprite.setFrame(3);
         okCancelSprite.setPosition(centerX + 1, y);
      }

      okCancelSprite.paint(currentGraphics);
   }

   public static void drawProgressBar(int length, int x, int y) {
      for(int i = 0; i < length; ++i) {
         if(i == 0) {
            barSprite.setFrame(0);
         } else if(i == length - 1) {
            barSprite.setFrame(2);
         } else {
            barSprite.setFrame(1);
         }

         // Each segment moves only 1 pixel, so the segments overlap: frame 0 starts the bar, frame
         // 2 ends it and frame 1 fills between. A length of 1 draws only frame 0.
         barSprite.setPosition(x + 7 + i, y + 15);
         barSprite.paint(currentGraphics);
      }

   }

   public static void fadeToBlack(int steps) {
      int color = 0;

      for(int step = 0; step < steps; ++step) {
         drawPixelBuffer(currentGraphics, pixelBuffer, color);
         GameScreen.instance.flushGraphics();
         GameUtil.pause(30);
         // Only the alpha byte is kept, and 255/steps is added to it. With 5 steps the overlays
         // have alpha 0, 51, 102, 153 and 204. The scene is not redrawn, so each overlay darkens
         // the one before. 0 steps draws nothing, and more than 255 steps leaves alpha at 0.
         color = color >> 24 << 24;
         color += 255 / steps << 24;
      }

   }

   public static void fadeFromBlack(int steps) {
      // Starts from opaque black, 0xFF000000.
      int color = -16777216;

      for(int step = 0; step < steps; ++step) {
         // The scene is redrawn before each overlay, so the alpha falls step by step. With 5 steps
         // it goes 255, 204, 153, 102, 51.
         CharacterScreen.instance2.updateFrame();
         drawPixelBuffer(currentGraphics, pixelBuffer, color);
         GameScreen.instance.flushGraphics();
         GameUtil.pause(30);
         color = color >> 24 << 24;
         color -= 255 / steps << 24;
      }

   }

   public static void drawPixelBuffer(Graphics g, int[] buffer, int color) {
      fillArray(buffer, color);

      for(int row = 0; row < g.getClipHeight(); ++row) {
         // One buffer row is repeated for every clip row with alpha processing on, which blends
         // the colour over what is already drawn. It starts at (0,0) whatever the clip origin, and
         // the clip width must not exceed the buffer length.
         g.drawRGB(buffer, 0, buffer.length, 0, row, g.getClipWidth(), 1, true);
      }

   }

   public static void clearScreen(int color) {
      currentGraphics.setColor(color);
      currentGraphics.fillRect(0, 0, currentGraphics.getClipWidth(), currentGraphics.getClipHeight());
   }

   private static void fillArray(int[] array, int value) {
      // The fill is skipped when the first slot already holds the value, which relies on the array
      // being uniform, as this method leaves it.
      if(array[0] != value) {
         for(int i = array.length - 1; i >= 0; --i) {
            array[i] = value;
         }
      }

   }

   // Animates the digits of a number: each digit rises, then drops back into place one after another.
   public static void drawNumber(Sprite sprite, int value, int x, int baseY) {
      // Zero still takes one slot. Each further digit starts half a sprite height higher than the
      // digit to its right, so more significant digits reach the top first.
      int digitCount = 0;
      if(value == 0) {
         ++digitCount;
         digitBuffer[3] = 0;
         digitY[3] = baseY - 1 * sprite.getHeight() / 2;
      }

      int digit;
      // For 305 this gives digitBuffer[1..3] = 3, 0, 5 and start heights of 3h/2, h and h/2 above
      // baseY. The four slots hold at most four digits.
      for(; value > 0; value /= 10) {
         ++digitCount;
         digit = value % 10;
         digitBuffer[4 - digitCount] = (byte)digit;
         digitY[4 - digitCount] = baseY - digitCount * sprite.getHeight() / 2;
      }

      // Both indexes start at the most significant digit. A negative value gives digitCount 0, so
      // the loop is skipped.
      int risingIndex = 4 - digitCount;
      int settledIndex = 4 - digitCount;
      // Terrain is painted into the back buffer once; each frame copies it to the screen and
      // paints units over it, so the digits never leave trails.
      CharacterScreen.instance2.board.paintTerrain(GameScreen.instance.backGraphics);

      while(settledIndex != 4) {
         GameScreen.instance.graphics.drawImage(GameScreen.instance.backBuffer, 0, 0, 0);
         CharacterScreen.instance2.board.paintUnits();

         for(int i = 3; i >= 4 - digitCount; --i) {
            int drawX = x + i * (sprite.getWidth() - 3);
            // Digits overlap by 3 pixels and are shifted by count. With step s = width - 3, three
            // digits start at x, one digit sits at x+s, two digits start at x+10, and four digits
            // start at x-s.
            switch(digitCount) {
            case 1:
               drawX -= 2 * (sprite.getWidth() - 3);
               break;
            case 2:
               drawX -= 2 * (sprite.getWidth() - 3) - 10;
               break;
            case 3:
               drawX -= sprite.getWidth() - 3;
               break;
            case 4:
               drawX -= sprite.getWidth() - 3;
            }

            drawDigits(sprite, digitBuffer[i], drawX, digitY[i]);
         }

         int j;
         // Every digit not yet at the top (2 sprite heights above baseY) rises 2 pixels.
         // risingIndex moves past each digit that has arrived, in order from the left.
         for(j = risingIndex; j < digitY.length; ++j) {
            if(digitY[j] <= baseY - 4 * sprite.getHeight() / 2) {
               risingIndex = j + 1;
            } else {
               digitY[j] = digitY[j] - 2;
            }
         }

         // Only digits that have finished rising fall 2 pixels per frame back to baseY. The
         // animation ends once the rightmost digit, index 3, has landed.
         for(j = settledIndex; j < digitY.length; ++j) {
            if(j < risingIndex) {
               if(digitY[j] >= baseY) {
                  settledIndex = j + 1;
               } else {
                  digitY[j] = digitY[j] + 2;
               }
            }
         }

         GameScreen.instance.flushGraphics();
         GameUtil.pause(10);
      }

   }

   public static void drawDigits(Sprite sprite, int value, int x, int y) {
      sprite.setPosition(x, y);
      // Digits are drawn right to left, with sprite frames 0-9 as glyphs, moving left one sprite
      // width each. Zero draws frame 0 and a negative value draws nothing.
      if(value == 0) {
         sprite.setFrame(0);
         sprite.paint(currentGraphics);
      }

      for(; value > 0; value /= 10) {
         int digit = value % 10;
         sprite.setFrame(digit);
         sprite.paint(currentGraphics);
         sprite.move(-sprite.getWidth(), 0);
      }

   }

   public static void slideInSprites(Sprite sprite, int x, int baseY) {
      // Frames 0, 1 and 2 start staggered at h, h/2 and 0 above baseY and are drawn a full sprite
      // width apart. They reuse drawNumber's rise-and-settle steps: up to 2h above baseY, then
      // back down.
      digitY[0] = baseY - 2 * sprite.getHeight() / 2;
      digitY[1] = baseY - 1 * sprite.getHeight() / 2;
      digitY[2] = baseY - 0 * sprite.getHeight() / 2;
      int risingIndex = 0;
      int settledIndex = 0;
      CharacterScreen.instance2.board.paintTerrain(GameScreen.instance.backGraphics);

      while(settledIndex != 3) {
         GameScreen.instance.graphics.drawImage(GameScreen.instance.backBuffer, 0, 0, 0);
         CharacterScreen.instance2.board.paintUnits();

         for(int i = 2; i >= 0; --i) {
            sprite.setFrame(i);
            sprite.setPosition(x + i * sprite.getWidth(), digitY[i]);
            sprite.paint(currentGraphics);
         }

         for(int i = risingIndex; i < 3; ++i) {
            if(digitY[i] <= baseY - 4 * sprite.getHeight() / 2) {
               risingIndex = i + 1;
            } else {
               digitY[i] = digitY[i] - 2;
            }
         }

         for(int i = settledIndex; i < 3; ++i) {
            if(i < risingIndex) {
               if(digitY[i] >= baseY) {
                  settledIndex = i + 1;
               } else {
                  digitY[i] = digitY[i] + 2;
               }
            }
         }

         GameScreen.instance.flushGraphics();
         GameUtil.pause(30);
      }

   }

   public static void scrollCredits(Vector lines) {
      int lineCount = lines.size();
      int charWidth = GameUtil.cjkCharWidth();
      int lineHeight = GameUtil.fontHeight();
      // Scrolling ends once the whole block has moved above the top. For 10 lines of 16 pixels on
      // a 208-high screen, scrollY runs from 208 to -160, which takes 368 frames.
      int endY = -GameUtil.fontHeight() * lineCount;
      int scrollY = GameScreen.screenHeight;
      GameScreen.instance.clearKey();

      // The screen is cleared through currentGraphics, but the text and masks are drawn through
      // GameScreen.instance.graphics.
      while(scrollY > endY) {
         clearScreen(0);
         GameScreen.instance.graphics.setColor(255, 255, 255);

         for(int i = 0; i < lineCount; ++i) {
            String line = (String)lines.elementAt(i);
            GameScreen.instance.graphics.drawString(line, GameScreen.offsetX2 + charWidth, GameScreen.offsetY + lineHeight * i + scrollY, 0);
         }

         // Black bands one line high at the top and bottom hide lines as they enter and leave.
         GameScreen.instance.graphics.setColor(0, 0, 0);
         GameScreen.instance.graphics.fillRect(0, 0, GameScreen.screenWidth, lineHeight);
         GameScreen.instance.graphics.fillRect(0, GameScreen.screenHeight - lineHeight, GameScreen.screenWidth, lineHeight);
         --scrollY;
         GameScreen.instance.flushGraphics();
         GameUtil.pause(33);
         // Any key held ends the scroll early; the pause after the loop runs in both cases.
         if(GameScreen.instance.getKeyStates() != 0) {
            break;
         }
      }

      GameUtil.pause(1000);
   }
}
