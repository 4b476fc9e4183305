/*
 * Runs the title sequence and main menu on a full-screen GameCanvas, and holds the game-wide
 * settings and key input. The constructor reads /file/initdata into static and instance fields,
 * opens a MIDI player, loads the title sprites and starts a thread. That thread plays the logo,
 * fades in the title, then loops over a five-entry menu. Menu entries hand control to a
 * CharacterScreen (new game, map save, battle save), to an OptionsMenu, or to exit. Title sprites
 * are released before each CharacterScreen run and reloaded after it. Key events store one pending
 * code, which pollKey and getKeyStates read and remap by inputMode.
 */
package unnamed;

import core.GameMIDlet;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements Runnable {
   public Graphics graphics = this.getGraphics();
   public Sprite titleSprite;
   public Sprite selectSprite;
   public Sprite textSprite;
   public Sprite cursorSprite;
   public Sprite pushKeySprite;
   public static GameScreen instance;
   /**
    * Default layout size; readConfig replaces both values with the sizes from /file/initdata.
    */
   public static short screenWidth = 176;
   public static short screenHeight = 220;
   public static int offsetX2;
   public static int offsetY;
   public boolean canContinue;
   public String titleName;
   public String storeName;
   public String recordKey;
   public byte inputMode;
   public int startMoney;
   public int maxMoney;
   public byte maxLevel;
   /**
    * Sized from the config file and replaced with zeroed arrays at each new game; flagIndexG and
    * flagIndexH pick entries in flagTable.
    */
   public byte[] flagTable;
   public byte[] counterTable;
   public static boolean debugEnabled;
   public byte levelCap;
   public byte startFacing;
   public String firstMapName;
   public PngPatcher pngPatcher = new PngPatcher();
   public Font font = Font.getFont(0, 0, 8);
   public Image backBuffer;
   public Graphics backGraphics;
   public ResourceLoader database = new ResourceLoader();
   /**
    * Last key code delivered by keyPressed or keyRepeated; 0 means no key is pending.
    */
   public int pendingKey;
   public int pollCount = 0;
   public byte startX;
   public byte startY;
   public byte flagIndexG;
   public byte flagIndexH;

   static {
      // These offsets centre a 176 by 220 layout on the real screen. A width of 240 gives offsetX2
      // = (240 - 176) / 2 = 32; at the default size both are 0.
      offsetX2 = (screenWidth - 176) / 2;
      offsetY = (screenHeight - 220) / 2;
   }

   public GameScreen() {
      // Passing false keeps key events going to keyPressed and keyRepeated, the only places where
      // pendingKey is set.
      super(false);
      this.setFullScreenMode(true);
      // The full-screen buffer replaces the one the field initialiser drew into.
      this.graphics = this.getGraphics();
      instance = this;
      Display.getDisplay(GameMIDlet.instance).setCurrent(this);
      // initGame runs before the thread starts, so the title sprites that run paints are already
      // loaded.
      this.initGame();
      (new Thread(this)).start();
   }

   private void initGame() {
      // Config is read first because the clip below and the back buffer depend on the screen size
      // it reads.
      this.readConfig();

      try {
         GameUtil.player = Manager.createPlayer("device://midi");
         GameUtil.player.realize();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      GameUtil.setGraphics(this.graphics);
      MenuDraw.setGraphics(this.graphics);
      this.graphics.setClip(0, 0, screenWidth, screenHeight);
      this.graphics.setFont(this.font);
      this.loadTitleAssets();
   }

   /**
    * Fields are read in a fixed order that must match the layout of /file/initdata; one unused
    * byte sits between startY and flagIndexG.
    */
   private void readConfig() {
      try {
         DataInputStream in = new DataInputStream(BattleCanvas.openResource(this.getClass(), "/file/initdata"));
         GameMap.tileWidth = in.readByte();
         GameMap.TILE_HEIGHT = in.readByte();
         GameMap.LAYER_OFFSET = in.readByte();
         GameMap.SPRITE_HEIGHT = in.readByte();
         screenWidth = in.readShort();
         screenHeight = in.readShort();
         this.backBuffer = Image.createImage(screenWidth, screenHeight);
         this.backGraphics = this.backBuffer.getGraphics();
         offsetX2 = (screenWidth - 176) / 2;
         offsetY = (screenHeight - 220) / 2;
         this.canContinue = in.readBoolean();
         this.titleName = in.readUTF();
         this.storeName = in.readUTF();
         this.recordKey = in.readUTF();
         this.inputMode = in.readByte();
         this.startMoney = in.readInt();
         this.maxMoney = in.readInt();
         this.maxLevel = in.readByte();
         this.levelCap = in.readByte();
         this.startFacing = in.readByte();
         this.startX = in.readByte();
         this.startY = in.readByte();
         in.readByte();
         this.flagIndexG = in.readByte();
         this.flagIndexH = in.readByte();
         this.flagTable = new byte[in.readInt()];
         this.counterTable = new byte[in.readInt()];
         debugEnabled = in.readBoolean();
         this.firstMapName = in.readUTF();
         in.close();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   public final void run() {
      // Logo, then title, then the menu loop, which never returns, so this thread stays in the
      // menu for the life of the app.
      this.playLogo();
      this.playTitle();
      this.runMainLoop();
   }

   private void playLogo() {
      GameUtil.playMusic("logo.mid", 1);
      Sprite logo = GameUtil.loadSprite("/images/title/e7play.png", 17, 1);
      logo.setPosition(GameUtil.centerX(logo.getWidth()), GameUtil.centerY(logo.getHeight()));

      for (int i = 0; i < logo.getFrameSequenceLength(); ++i) {
         MenuDraw.clearScreen(16777215);
         logo.paint(this.graphics);
         this.flushGraphics();
         logo.nextFrame();
         GameUtil.pause(100);
      }

      MenuDraw.fadeToBlack(10);
   }

   private void playTitle() {
      // The top byte starts at 255 and drops by 25 each pass, so the 11 passes draw alpha 255,
      // 230, ... 30, 5 and the title ends almost uncovered.
      int alpha = -16777216;

      int tick;
      for (tick = 0; tick < 11; ++tick) {
         MenuDraw.clearScreen(0);
         this.titleSprite.paint(this.graphics);
         MenuDraw.drawPixelBuffer(this.graphics, MenuDraw.pixelBuffer, alpha);
         instance.flushGraphics();
         GameUtil.pause(100);
         // lower the overlay's alpha byte step by step
         alpha = alpha >> 24;
         alpha -= 25;
         alpha <<= 24;
      }

      GameUtil.playMusic("bgm000.mid", -1);

      // Clearing first means only a key pressed after the fade ends the title; getKeyStates
      // consumes that key, so it does not reach the menu.
      this.clearKey();
      for (tick = 0; this.getKeyStates() == 0; GameUtil.pause(30)) {
         MenuDraw.clearScreen(0);
         this.titleSprite.paint(this.graphics);
         tick += 2;
         if (tick >= 10) {
            this.pushKeySprite.paint(this.graphics);
            tick = 0;
         } else {
            this.pushKeySprite.paint(this.graphics);
         }

         this.flushGraphics();
      }

   }

   private static boolean hasSavedGame() {
      return GameUtil.recordStoreExists(CharacterScreen.uploadStoreName);
   }

   private void runMainLoop() {
      this.clearKey();
      int index1 = 0;
      // While the record store named by CharacterScreen.uploadStoreName exists, a red banner shows
      // at the top left; the check is repeated after each selection.
      boolean isFinished = hasSavedGame();

      while (true) {
         MenuDraw.clearScreen(0);
         // Cursor and highlighted text sit one text-row height per index below selectSprite. With
         // a row 16 high, index 2 puts them 32 pixels down, and the text frame equals the index.
         this.cursorSprite.setPosition(this.selectSprite.getX() - this.cursorSprite.getWidth() - 2, this.selectSprite.getY() + this.textSprite.getHeight() * index1);
         this.textSprite.setFrame(index1);
         this.textSprite.setPosition(this.selectSprite.getX() - 1, this.selectSprite.getY() + this.textSprite.getHeight() * index1 - 1);
         this.titleSprite.paint(this.graphics);
         this.selectSprite.paint(this.graphics);
         this.textSprite.paint(this.graphics);
         this.cursorSprite.paint(this.graphics);
         if (isFinished) {
            this.graphics.setColor(16711680);
            this.graphics.drawString("本章已經全破", 0, 0, 0);
         }

         this.flushGraphics();
         if (this.pollKey()) {
            switch (this.getKeyStates()) {
               case -5:
                  this.onMenuSelect(index1);
                  isFinished = hasSavedGame();
                  break;
               case -2:
                  // -2 moves to the next of the five entries and -1 to the previous, wrapping from
                  // 4 to 0 and from 0 to 4.
                  if (++index1 > 4) {
                     index1 = 0;
                  }
                  break;
               case -1:
                  if (--index1 < 0) {
                     index1 = 4;
                  }
            }
         }

         GameUtil.pause(30);
      }
   }

   private void onMenuSelect(int menuIndex) {
      switch (menuIndex) {
         case 0:
            this.fadeOut();
            this.startNewGame();
            break;
         case 1:
            this.fadeOut();
            this.loadBigMap();
            break;
         case 2:
            this.fadeOut();
            this.loadBattle();
            break;
         case 3:
            this.openOptions();
            break;
         case 4:
            exitApp();
      }

      // Entries 0 to 2 hand control to a game screen, so the title music is started again when
      // they return.
      if (menuIndex == 0 || menuIndex == 1 || menuIndex == 2) {
         GameUtil.playMusic("bgm000.mid", -1);
      }

      // Drops any key still pending from the screen that just ran.
      this.clearKey();
   }

   private void fadeOut() {
      // Opposite of the title fade: the top byte rises by 25 per pass, drawing alpha 0, 25, ...
      // 250 over the menu.
      int alpha = 0;

      for (int i = 0; i < 11; ++i) {
         MenuDraw.clearScreen(0);
         this.titleSprite.paint(this.graphics);
         this.selectSprite.paint(this.graphics);
         this.textSprite.paint(this.graphics);
         this.cursorSprite.paint(this.graphics);
         MenuDraw.drawPixelBuffer(this.graphics, MenuDraw.pixelBuffer, alpha);
         instance.flushGraphics();
         GameUtil.pause(30);
         alpha = alpha >> 24;
         alpha += 25;
         alpha <<= 24;
      }

   }

   private void startNewGame() {
      if (!BattleCanvas.isInputLocked()) {
         // Title sprites are dropped so their memory is free while the game screen runs, and they
         // must be reloaded on every path back to the menu.
         this.releaseTitleAssets();
         // A new game starts with cleared flag tables, not with those of the game played before.
         this.flagTable = new byte[this.flagTable.length];
         this.counterTable = new byte[this.counterTable.length];
         CharacterScreen character = new CharacterScreen(this, this.graphics);
         // If canContinue is off or the player declines the prompt, the party is built from
         // database team 0 with each unit's team set to -1. Otherwise it is read from the saved
         // record store.
         if (!this.canContinue || !MenuDraw.showConfirm("是否要繼承上回存檔？")) {
            LayerData manImage = this.database.loadTeam(0);

            for (int i = 0; i < manImage.cells.size(); ++i) {
               BattleCanvas block = (BattleCanvas)manImage.cells.elementAt(i);
               block.team = -1;
               character.party.objects.addElement(block);
            }
         } else {
            RecordStore store;
            store = GameUtil.openRecordStoreFrom(CharacterScreen.uploadStoreName, this.storeName, this.titleName);
            // Returning here skips the game, so the title assets are reloaded first, because the
            // menu paints them.
            if (store == null) {
               MenuDraw.showMessage("上一語還沒全破");
               this.loadTitleAssets();
               return;
            }

            PartyData partyData = new PartyData();

            try {
               try {
                  // The store is closed even if parsing throws. party is replaced only when
                  // parsing succeeds; on failure, the party the CharacterScreen already had is
                  // kept.
                  partyData.fromBytes(store.getRecord(1), character);
               } finally {
                  store.closeRecordStore();
               }
               character.party = partyData;
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }

         // Both paths start at the position and facing configured in /file/initdata.
         character.party.reserved[0] = this.startX;
         character.party.reserved[1] = this.startY;
         character.party.reserved[2] = this.startFacing;
         // run is called on this thread, so it returns only when the game session ends; the title
         // assets are then reloaded.
         character.run();
         this.loadTitleAssets();
      }
   }

   private void loadBigMap() {
      // The save is opened only when its record store exists; otherwise a message is shown and the
      // menu continues, the same rule loadBattle uses.
      if (GameUtil.recordStoreExists("bigmaprms")) {
         this.releaseTitleAssets();
         (new CharacterScreen(this, this.graphics, "bigmaprms")).run();
         this.loadTitleAssets();
      } else {
         MenuDraw.showMessage("沒有地圖畫面的存檔");
      }

   }

   private void loadBattle() {
      if (GameUtil.recordStoreExists("battlerms")) {
         this.releaseTitleAssets();
         (new CharacterScreen(this, this.graphics, "battlerms")).run();
         this.loadTitleAssets();
      } else {
         MenuDraw.showMessage("沒有戰鬥畫面的存檔");
      }

   }

   private static void exitApp() {
      GameMIDlet.instance.exit();
   }

   private void openOptions() {
      new OptionsMenu(this, this.graphics).runMenu();
   }

   private void loadTitleAssets() {
      this.titleSprite = GameUtil.loadSprite("/images/title/title.png", 1, 1);
      this.titleSprite.setPosition(GameUtil.centerX(this.titleSprite.getWidth()), GameUtil.centerY(this.titleSprite.getHeight()));
      this.selectSprite = GameUtil.loadSprite("/images/title/select.png", 1, 1);
      this.selectSprite.setPosition(this.titleSprite.getX() + 162, this.titleSprite.getY() + 173);
      this.textSprite = GameUtil.loadSprite("/images/title/text.png", 5, 1);
      this.cursorSprite = GameUtil.loadSprite("/images/title/info_cursor.png", 1, 1);
      this.pushKeySprite = GameUtil.loadSprite("/images/title/pushanykey.png", 1, 1);
      this.pushKeySprite.setPosition(115, 208);
      // Clearing the static CharacterScreen reference lets the finished game screen be
      // garbage-collected.
      CharacterScreen.instance2 = null;
      System.gc();
   }

   private void releaseTitleAssets() {
      this.titleSprite = null;
      this.selectSprite = null;
      this.textSprite = null;
      this.cursorSprite = null;
      this.pushKeySprite = null;
      System.gc();
   }

   public static boolean isTradeEnabled() {
      // Only a flag value of exactly 1 counts as on.
      return instance.flagTable[instance.flagIndexG] == 1 ? true : false;
   }

   public static boolean isForgeEnabled() {
      return instance.flagTable[instance.flagIndexG] == 1 ? true : false;
   }

   public static boolean isHuntEnabled() {
      return instance.flagTable[instance.flagIndexH] == 1 ? true : false;
   }

   public final void clearKey() {
      this.pendingKey = 0;
   }

   /**
    * Returns false on the first call after a reset and true on every call after that; pollCount goes
    * back to 0 only once a key is pending.
    */
   public final boolean pollKey() {
      if (this.pollCount++ > 0) {
         if (this.pendingKey != 0) {
            this.pollCount = 0;
         }

         return true;
      } else {
         return false;
      }
   }

   // Consumes the pending key and maps device-specific codes to the standard ones
   public final synchronized int getKeyStates() {
      int keyCode = this.pendingKey;
      this.pendingKey = 0;
      // Modes 1 and 4 share one table, and mode 3 swaps the two soft keys. A code that no table
      // matches falls through to the keypad mapping below. Example: in mode 1, -20 returns -5 and
      // -3 comes back as -3 unchanged.
      if (this.inputMode == 1) {
         switch (keyCode) {
            case -22:
               return -7;
            case -21:
               return -6;
            case -20:
               return -5;
            case -6:
               return -2;
            case -5:
               return -4;
            case -2:
               return -3;
            case -1:
               return -1;
         }
      }

      if (this.inputMode == 3) {
         switch (keyCode) {
            case -7:
               return -6;
            case -6:
               return -7;
         }
      } else if (this.inputMode == 4) {
         switch (keyCode) {
            case -22:
               return -7;
            case -21:
               return -6;
            case -20:
               return -5;
            case -6:
               return -2;
            case -5:
               return -4;
            case -2:
               return -3;
            case -1:
               return -1;
         }
      }

      // Keypad characters * 2 4 5 6 8 (codes 42 to 56) are mapped in every input mode onto the
      // codes the other keys produce; any other code passes through.
      switch (keyCode) {
         case 42:
            return -7;
         case 50:
            return -1;
         case 52:
            return -3;
         case 53:
            return -5;
         case 54:
            return -4;
         case 56:
            return -2;
         default:
            return keyCode;
      }
   }

   public final synchronized void keyPressed(int keyCode) {
      if (!BattleCanvas.isInputLocked()) {
         // A new press overwrites any unread one, so only the most recent key is kept; presses are
         // dropped while BattleCanvas reports input as locked.
         this.pendingKey = keyCode;
      }
   }

   public final synchronized void keyRepeated(int keyCode) {
      // Auto-repeat while a key is held also sets pendingKey, so holding a key keeps moving
      // cursors.
      this.pendingKey = keyCode;
   }
}
