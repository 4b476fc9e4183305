package unnamed;

import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Runs the real MIDlet headless in this JVM (one JVM a test class) and plays it through the
 * game's own screen: keys go to GameScreen.keyPressed, and where the game is is read from the
 * stack of its own thread.
 */
public abstract class GameTest {
   public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

   protected static void startGame() throws Exception {
      Headless.main(new String[]{"--usesystemclassloader", "core.GameMIDlet", "--propertiesjad", "target/game.jad"});
      waitIn("playTitle");
      for (int i = 0; i < 50 && !isIn("runMainLoop"); ++i) {
         press(FIRE);
      }
      waitIn("runMainLoop");
   }

   protected static Thread gameThread() {
      Thread[] threads = new Thread[Thread.activeCount() + 8];
      int n = Thread.enumerate(threads);
      for (int i = 0; i < n; ++i) {
         StackTraceElement[] stack = threads[i].getStackTrace();
         for (int j = 0; j < stack.length; ++j) {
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
         String full = stack[i].getClassName().substring(stack[i].getClassName().lastIndexOf('.') + 1) + "." + m;
         if (m.equals(method) || full.equals(method)) {
            return true;
         }
      }
      return false;
   }

   protected static void waitIn(String method) throws InterruptedException {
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
         RecordStore.deleteRecordStore(name);
      } catch (Exception ex) {
      }
   }
}
