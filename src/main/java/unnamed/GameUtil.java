package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameUtil {

	public static Graphics graphics;

	// 音乐播放处理相关起始
	public static Player player;

	public static String currentMusicName;

	public static int playLoops;

	public static Random random = new Random();

	/** Cached class used to load music resources. */
	public static Class midletClass;

	/** Cached class used to load the transaction file. */
	public static Class utilClass;

	/**
	 * Set the graphics context to be used for subsequent rendering
	 * operations.
	 */
	public static void setGraphics(Graphics graphics) {
		GameUtil.graphics = graphics;
	}

	/**
	 * Calculate how many characters fit in the given pixel width.
	 */
	public static int charsFitting(int pixels, char sample) {
		Font font = GameUtil.graphics.getFont();
		int charWidth = font.charWidth(sample);
		// Integer division rounds down, so a partly fitting character is not counted. A charWidth
		// of zero throws ArithmeticException.
		return pixels / charWidth;
	}

	/**
	 * Measure the pixel width of the given string.
	 */
	public static int stringWidth(String text) {
		Font font = GameUtil.graphics.getFont();
		int width = font.stringWidth(text);
		return width;
	}

	/**
	 * Retrieve the height of the current font.
	 */
	public static int fontHeight() {
		Font font = GameUtil.graphics.getFont();
		int height = font.getHeight();
		return height;
	}

	/**
	 * Measure the width of a CJK character (e.g. '天').
	 */
	public static int cjkCharWidth() {
		Font font = GameUtil.graphics.getFont();
		int width = font.charWidth('天');
		return width;
	}

	/**
	 * Calculate the x-position needed to center an element of the given width
	 * on screen.
	 */
	public static int centerX(int elementWidth) {
		// The screen width is read from GameScreen.screenWidth; for example, a 176 pixel screen and
		// a 40 pixel element give x = 68.
		int screenWidth = GameScreen.screenWidth;
		int x = (screenWidth - elementWidth) / 2;
		return x;
	}

	/**
	 * Calculate the y-position needed to center an element of the given height
	 * on screen.
	 */
	public static int centerY(int elementHeight) {
		int screenHeight = GameScreen.screenHeight;
		int y = (screenHeight - elementHeight) / 2;
		return y;
	}

	/**
	 * Load an image from the given resource path.
	 *
	 * @return the loaded image, or null if it could not be loaded
	 */
	public static Image loadImage(String path) {
		try {
			Image image = Image.createImage(path);
			return image;
		} catch (IOException e) {
			MenuDraw.showMessage(new StringBuffer().append("image ")
					.append(path).append(" load error").toString());
			return null;
		}
	}

	/**
	 * Load a sprite from the given image resource path, dividing the sheet
	 * into a grid of (cols x rows) frames.
	 */
	public static Sprite loadSprite(String path, int cols, int rows) {
		Image image = GameUtil.loadImage(path);
		return new Sprite(image, image.getWidth() / cols, image.getHeight()
				/ rows);
	}

	/**
	 * Start playing a music file with the given loop count.
	 * Determines MIME type from the file extension.
	 */
	public static void playMusic(String path, int loopCount) {
		// 获得声音类型
		String mimeType = null;
		// Only the text after the first '.' is used, so "a.b.mid" yields "b.mid", and the check is
		// on its ending.
		String subMime = path.substring(path.indexOf(".") + 1, path.length());
		if (subMime.endsWith("mid")) {
			mimeType = "audio/midi";
		} else {
			if (subMime.endsWith("wav")) {
				mimeType = "audio/x-wav";
			} else {
				if (subMime.endsWith("mp3")) {
					mimeType = "audio/mpeg";
				} else {
					// An unknown extension passes a null MIME type to Manager.createPlayer, which
					// leaves the content type to the platform.
					mimeType = null;
				}
			}
		}

		// 获得输入音频流
		InputStream in = (GameUtil.midletClass == null ? (GameUtil.midletClass = GameUtil
				.classForName("core.GameMIDlet"))
				: GameUtil.midletClass).getResourceAsStream("/music/"
				+ path);
		try {
			// The states 200, 300 and 400 are Player.REALIZED, PREFETCHED and STARTED. An old
			// player in any of these is closed before it is replaced, so at most one player holds
			// the audio device.
			if ((GameUtil.player != null)
					&& ((GameUtil.player.getState() == 300)
							|| (GameUtil.player.getState() == 200) || (GameUtil.player
							.getState() == 400)))
				GameUtil.player.close();
			// 创建播放器
			if (in != null) {
				GameUtil.player = Manager.createPlayer(in, mimeType);
				GameUtil.player.addPlayerListener(new MusicEndListener());
				playLoops = loopCount;
				// Only endlessly looping music (-1) is remembered, so it can be restored later;
				// one-shot sounds leave currentMusicName unchanged.
				if (playLoops == -1)
					currentMusicName = path;

				// Realize and prefetch must come before startPlayback, because startPlayback
				// starts the player only in PREFETCHED or STARTED state.
				GameUtil.player.realize();
				GameUtil.player.prefetch();
				// 启动播放器
				GameUtil.startPlayback(playLoops);
			} else {
				System.out.println("no find" + "/music/" + path);
			}
		} catch (Exception e) {
			MenuDraw.showMessage(e.getMessage());
		}
	}

	/**
	 * Starts the current player with the given loop count if music is enabled. Any other player
	 * state is ignored, and a null player is caught and reported.
	 */
	public static void startPlayback(int loopCount) {
		try {
			if (!OptionsMenu.musicOn)
				return;

			// The states 0 and 100 are CLOSED and UNREALIZED, where no VolumeControl can be
			// obtained.
			if ((GameUtil.player.getState() != 0)
					&& (GameUtil.player.getState() != 100)) {
				VolumeControl control = (VolumeControl) ((Controllable) GameUtil.player)
						.getControl("VolumeControl");
				control.setLevel(OptionsMenu.volume);
			}
			switch (GameUtil.player.getState()) {
				case 300 : {
					GameUtil.player.setLoopCount(loopCount);
					GameUtil.player.start();
					break;
				}
				case 400 : {
					// A running player is stopped first so the new loop count can be set;
					// setLoopCount throws while the player is STARTED.
					GameUtil.player.stop();
					GameUtil.player.setLoopCount(loopCount);
					GameUtil.player.start();
					return;
				}
				default :
					return;
			}
		} catch (MediaException e) {
			MenuDraw.showMessage(e.toString());
		} catch (Exception e) {
			MenuDraw.showMessage(e.toString());
		}
	}

	/**
	 * Stops the player only if it is STARTED. A null player here throws NullPointerException,
	 * which is not caught.
	 */
	public static void stopMusic() {
		try {
			if (GameUtil.player.getState() == 400)
				GameUtil.player.stop();
		} catch (MediaException e) {
			MenuDraw.showMessage(e.toString());
		}
	}

	/**
	 * Stop and close the currently playing music player.
	 */
	public static void closeMusic() {
		try {
			// The name is cleared first, so it is reset even if closing the player fails.
			currentMusicName = null;
			if (GameUtil.player.getState() == 400)
				GameUtil.player.stop();
			GameUtil.player.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null both when the store is absent and when opening fails, and never creates a new
	 * store.
	 */
	public static RecordStore openRecordStore(String name) {
		RecordStore rms = null;
		try {
			if (recordStoreExists(name)) {
				rms = RecordStore.openRecordStore(name, false);
			}
		} catch (RecordStoreFullException e) {
			MenuDraw.showMessage(e.toString());
		} catch (RecordStoreNotFoundException e) {
			MenuDraw.showMessage(e.toString());
		} catch (RecordStoreException e) {
			MenuDraw.showMessage(e.toString());
		}
		return rms;
	}

	/**
	 * Compares against every store of this suite; a null list means the suite has no stores.
	 */
	public static boolean recordStoreExists(String name) {
		String[] stores = RecordStore.listRecordStores();
		if (stores != null) {
			for (int i = 0; i < stores.length; i++)
				if (stores[i].equals(name))
					return true;
		}
		return false;
	}

	/**
	 * Open a RecordStore belonging to the given vendor and suite.
	 */
	public static RecordStore openRecordStoreFrom(String name, String group,
			String suite) {
		try {
			RecordStore rms = RecordStore.openRecordStore(name, group, suite);
			return rms;
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Save a byte array to a RecordStore, creating or updating the record at
	 * the given index.
	 */
	public static void saveRecord(String name, byte[] data, int index) {
		try {
			// The store is created if missing. Record IDs start at 1, so an index beyond the
			// current count appends a new record, and an index inside the range overwrites that
			// record.
			RecordStore rms = RecordStore.openRecordStore(name, true, 1, false);
			try {
				if (index > rms.getNumRecords()) {
					rms.addRecord(data, 0, data.length);
				} else {
					rms.setRecord(index, data, 0, data.length);
				}
			} finally {
				rms.closeRecordStore();
			}
		} catch (Exception e) {
			MenuDraw.showMessage(e.toString());
		}
	}

	/**
	 * Sleep for the given number of milliseconds.
	 */
	public static void pause(int milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (Exception e) {
			MenuDraw.showMessage(e.toString());
		}
	}

	/**
	 * Return a random non-negative integer less than ceiling.
	 */
	public static int randomInt(int ceiling) {
		// Math.abs(Integer.MIN_VALUE) stays negative, so in that one case the result can be
		// negative or zero. A ceiling of zero throws ArithmeticException.
		int random = Math.abs(GameUtil.random.nextInt());
		int result = random % ceiling;
		return result;
	}

	/**
	 * Read the transaction file and return the first entry that is
	 * available, or null if there is none.
	 */
	public static Level findActiveTransaction() {
		Vector levels = new Vector();
		InputStream in = (GameUtil.utilClass == null ? (GameUtil.utilClass = GameUtil
				.classForName("unnamed.GameUtil")) : GameUtil.utilClass)
				.getResourceAsStream("/file/transaction");
		if (in != null) {
			DataInputStream data = new DataInputStream(in);
			try {
				// The first byte is the entry count. readByte is signed, so a count above 127
				// reads as negative and no entries are loaded.
				int count = data.readByte();
				for (int i = 0; i < count; i++) {
					Level level = new Level(data);
					levels.addElement(level);
				}
				data.close();
			} catch (Exception e) {
				// A read error keeps the entries parsed so far; they are still searched below.
				e.printStackTrace();
			}
		}
		for (int i = 0; i < levels.size(); i++) {
			Level level = (Level) levels.elementAt(i);
			if (level.isAvailable()) {
				return level;
			}
		}
		return null;
	}

	private static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// A missing class becomes an Error, so callers above see no checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
