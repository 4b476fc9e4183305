/*
 * Drives the MIDlet life cycle. The first startApp only calls startThread on a new BattleCanvas.
 * Later startApp calls and resume build the Display and a single GameScreen, whose constructor
 * shows itself and starts its own thread. exit runs destroyApp and then tells the platform the
 * MIDlet has finished.
 */
package core;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BattleCanvas;
import unnamed.GameScreen;

public class GameMIDlet extends MIDlet {
   public static GameMIDlet instance;
   public Display display;
   // 0 until the first startApp call has launched the intro canvas
   public static int startCount = 0;

   public void startApp() {
      if (startCount == 0) {
         (new BattleCanvas(this, 0, 0, 0, 0)).startThread();
         ++startCount;
      } else {
         this.initDisplay();
      }

   }

   public void pauseApp() {
   }

   public void destroyApp(boolean arg) {
   }

   public final void exit() {
      this.destroyApp(true);
      this.notifyDestroyed();
   }

   public void onCreate() {
   }

   public void initDisplay() {
      if (this.display == null) {
         instance = this;
         this.display = Display.getDisplay(this);
         new GameScreen();
      }

   }

   public void restart() {
      this.onCreate();
   }

   public void resume() {
      this.initDisplay();
   }
}
