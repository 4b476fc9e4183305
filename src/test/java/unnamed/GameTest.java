package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Runs the real MIDlet headless in this JVM (one JVM a test class) and plays it through the
 * game's own screen: keys go to GameScreen.keyPressed, and where the game is is read from the
 * stack of its own thread.
 */
public abstract class GameTest {
   /**
    * These negative key codes go straight to keyPressed. Printable keys use their character code,
    * as press('7') and press(49) do.
    */
   public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

   protected static void startGame() throws Exception {
      // With the system class loader, the game shares this JVM's classes, so the tests read and
      // write the same static fields the game uses.
      Headless.main(new String[]{"--usesystemclassloader", "core.GameMIDlet", "--propertiesjad", "target/game.jad"});
      waitIn("playTitle");
      // Up to 50 FIRE presses get past the title screens into the main loop.
      for (int i = 0; i < 50 && !isIn("runMainLoop"); ++i) {
         press(FIRE);
      }
      waitIn("runMainLoop");
   }

   protected static Thread gameThread() {
      // The 8 spare slots are for threads started after activeCount(); Thread.enumerate silently
      // drops threads that do not fit.
      Thread[] threads = new Thread[Thread.activeCount() + 8];
      int n = Thread.enumerate(threads);
      for (int i = 0; i < n; ++i) {
         StackTraceElement[] stack = threads[i].getStackTrace();
         for (int j = 0; j < stack.length; ++j) {
            // The game thread is found by GameScreen.run on its stack; null is returned before the
            // game starts or after the thread ends.
            if (stack[j].getClassName().equals("unnamed.GameScreen") && stack[j].getMethodName().equals("run")) {
               return threads[i];
            }
         }
      }
      return null;
   }

   /** True while the game's thread runs the named method (Class.method or method). */
   protected static boolean isIn(String method) {
      Thread t = gameThread();
      if (t == null) {
         return false;
      }
      StackTraceElement[] stack = t.getStackTrace();
      for (int i = 0; i < stack.length; ++i) {
         String m = stack[i].getMethodName();
         // The simple class name is joined to the method, so both "OptionsMenu.runMenu" and
         // "runMenu" match. Any frame counts, including callers further up the stack.
         String full = stack[i].getClassName().substring(stack[i].getClassName().lastIndexOf('.') + 1) + "." + m;
         if (m.equals(method) || full.equals(method)) {
            return true;
         }
      }
      return false;
   }

   protected static void waitIn(String method) throws InterruptedException {
      // Up to 300 × 50 ms = 15 s, then fails with the game's stack in the message.
      for (int i = 0; i < 300 && !isIn(method); ++i) {
         Thread.sleep(50);
      }
      if (!isIn(method)) {
         throw new AssertionError("the game never reached " + method + "; it is in " + where());
      }
   }

   protected static String where() {
      Thread t = gameThread();
      if (t == null) {
         return "no game thread";
      }
      StringBuffer sb = new StringBuffer();
      StackTraceElement[] stack = t.getStackTrace();
      for (int i = 0; i < stack.length; ++i) {
         sb.append(stack[i]).append('\n');
      }
      return sb.toString();
   }

   /** Presses a key and waits until the game has taken it. */
   protected static void press(int key) throws InterruptedException {
      GameScreen screen = GameScreen.instance;
      screen.keyPressed(key);
      // A pendingKey of 0 means the game took the key. The wait is capped at 200 × 20 ms = 4 s and
      // never fails; the 120 ms after it always runs.
      for (int i = 0; i < 200 && screen.pendingKey != 0; ++i) {
         Thread.sleep(20);
      }
      Thread.sleep(120);
   }

   protected static void press(int key, int times) throws InterruptedException {
      for (int i = 0; i < times; ++i) {
         press(key);
      }
   }

   protected static void deleteStore(String name) {
      try {
         // A missing store throws, and that is ignored on purpose so tests can clear a store
         // unconditionally.
         RecordStore.deleteRecordStore(name);
      } catch (Exception ex) {
      }
   }

   /** Texts the game has drawn since showText() or the last shown.clear(). */
   protected static final Set shown = Collections.synchronizedSet(new HashSet());

   /** From here on every string the game draws is also recorded in shown. */
   protected static void showText() {
      // All three graphics fields point at the same logger, so text drawn through any of them is
      // recorded.
      Graphics g = new TextLog(GameScreen.instance.graphics);
      GameScreen.instance.graphics = g;
      MenuDraw.currentGraphics = g;
      GameUtil.graphics = g;
   }

   /** Waits until the game has drawn the text (or a line that contains it). */
   protected static boolean waitShown(String text) throws InterruptedException {
      // Up to 150 × 50 ms = 7.5 s. Matching is by substring over everything recorded, so text from
      // earlier screens still matches until shown.clear().
      for (int i = 0; i < 150; ++i) {
         synchronized (shown) {
            for (java.util.Iterator it = shown.iterator(); it.hasNext();) {
               if (((String)it.next()).indexOf(text) >= 0) {
                  return true;
               }
            }
         }
         Thread.sleep(50);
      }
      return false;
   }

   /** Waits for the method and then a little longer, so that the screen's clearKey has run. */
   protected static void at(String method) throws InterruptedException {
      waitIn(method);
      Thread.sleep(150);
   }

   /** Presses fire while the game stays in the named method (dialogs, messages). */
   protected static void fireWhileIn(String method) throws InterruptedException {
      at(method);
      // At most 20 presses, each followed by up to 500 ms for the game to leave the method.
      for (int i = 0; i < 20 && isIn(method); ++i) {
         press(FIRE);
         for (int j = 0; j < 10 && isIn(method); ++j) {
            Thread.sleep(50);
         }
      }
   }

   /** True while the title menu waits for a key. */
   protected static boolean atTitle() {
      // onMenuSelect above runMainLoop means a title entry is still being handled.
      return isIn("runMainLoop") && !isIn("onMenuSelect");
   }

   /** Moves the title cursor to the entry (0 new game, 1 field save, 2 battle save, 3 options, 4 exit) and picks it. */
   protected static void title(int entry) throws InterruptedException {
      for (int i = 0; i < 300 && !atTitle(); ++i) {
         Thread.sleep(50);
      }
      Thread.sleep(300);
      // The entry is read from textSprite's frame. After 5 DOWN presses FIRE is pressed anyway,
      // even if the frame never matched.
      for (int i = 0; i < 5 && GameScreen.instance.textSprite.getFrame() != entry; ++i) {
         press(DOWN);
      }
      press(FIRE);
   }

   /** From the title: a fresh new game (declining the inherit question) up to the field menu. */
   protected static void newGame() throws InterruptedException {
      title(0);
      at("showConfirm");
      // RIGHT then FIRE declines the inherit question, so the party starts fresh.
      press(RIGHT);
      press(FIRE);
      fireWhileIn("DialogBox.play");
      fireWhileIn("showMessageUntilBack");
      at("runMainMenu");
   }

   /** On the field menu: picks the command (0 move, 1 party, 2 trade, 3 hunt, 4 options, 5 upload). */
   protected static void command(int index) throws InterruptedException {
      at("runMainMenu");
      // Five LEFT presses bring the cursor back to command 0 before RIGHT counts index.
      press(LEFT, 5);
      press(RIGHT, index);
      press(FIRE);
   }

   protected static PartyData party() {
      return CharacterScreen.instance2.party;
   }

   /** A Graphics that draws through the game's own and records the strings drawn. */
   static class TextLog extends Graphics {
      Graphics g;

      TextLog(Graphics g) {
         this.g = g;
      }

      public void drawString(String s, int x, int y, int a) {
         shown.add(s);
         g.drawString(s, x, y, a);
      }

      public void drawSubstring(String s, int o, int n, int x, int y, int a) {
         // Only the drawn range o to o + n is recorded.
         shown.add(s.substring(o, o + n));
         g.drawSubstring(s, o, n, x, y, a);
      }

      public void drawChar(char c, int x, int y, int a) {
         g.drawChar(c, x, y, a);
      }

      public void drawChars(char[] c, int o, int n, int x, int y, int a) {
         shown.add(new String(c, o, n));
         g.drawChars(c, o, n, x, y, a);
      }

      public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
      public void drawArc(int x, int y, int w, int h, int s, int a) { g.drawArc(x, y, w, h, s, a); }
      public void drawImage(Image i, int x, int y, int a) { g.drawImage(i, x, y, a); }
      public void drawLine(int x, int y, int x2, int y2) { g.drawLine(x, y, x2, y2); }
      public void drawRect(int x, int y, int w, int h) { g.drawRect(x, y, w, h); }
      public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { g.drawRoundRect(x, y, w, h, aw, ah); }
      public void fillArc(int x, int y, int w, int h, int s, int a) { g.fillArc(x, y, w, h, s, a); }
      public void fillRect(int x, int y, int w, int h) { g.fillRect(x, y, w, h); }
      public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { g.fillRoundRect(x, y, w, h, aw, ah); }
      public int getBlueComponent() { return g.getBlueComponent(); }
      public int getClipHeight() { return g.getClipHeight(); }
      public int getClipWidth() { return g.getClipWidth(); }
      public int getClipX() { return g.getClipX(); }
      public int getClipY() { return g.getClipY(); }
      public int getColor() { return g.getColor(); }
      public Font getFont() { return g.getFont(); }
      public int getGrayScale() { return g.getGrayScale(); }
      public int getGreenComponent() { return g.getGreenComponent(); }
      public int getRedComponent() { return g.getRedComponent(); }
      public int getStrokeStyle() { return g.getStrokeStyle(); }
      public int getTranslateX() { return g.getTranslateX(); }
      public int getTranslateY() { return g.getTranslateY(); }
      public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
      public void setColor(int c) { g.setColor(c); }
      public void setColor(int r, int gr, int b) { g.setColor(r, gr, b); }
      public void setFont(Font f) { g.setFont(f); }
      public void setGrayScale(int v) { g.setGrayScale(v); }
      public void setStrokeStyle(int s) { g.setStrokeStyle(s); }
      public void translate(int x, int y) { g.translate(x, y); }
      public void drawRegion(Image i, int sx, int sy, int w, int h, int t, int x, int y, int a) { g.drawRegion(i, sx, sy, w, h, t, x, y, a); }
      public void drawRGB(int[] d, int o, int sl, int x, int y, int w, int h, boolean al) { g.drawRGB(d, o, sl, x, y, w, h, al); }
      public void fillTriangle(int x, int y, int x2, int y2, int x3, int y3) { g.fillTriangle(x, y, x2, y2, x3, y3); }
      public void copyArea(int x, int y, int w, int h, int dx, int dy, int a) { g.copyArea(x, y, w, h, dx, dy, a); }
      public int getDisplayColor(int c) { return g.getDisplayColor(c); }
   }
}
