/*
 * Hosts pluggable store modules on one full-screen canvas created once at class load. A background
 * loop runs about every 100 ms: it ticks the current module, hands it the last translated key
 * press or repeat, and repaints. Key events only record state in fields that the loop later reads.
 * setCurrentModule fetches or creates a cached module, initialises it, and shows this canvas when
 * the module paints itself; destroyModule puts back the screen remembered at that moment.
 * Resources are read from binary classpath files as key, type, length and payload records, and
 * bitmap fonts are built from them. Helpers also keep one string per RMS store and wrap text to a
 * width.
 */
package com.cyreria.gamestore.common;

import com.cyreria.gamestore.hiscores.HiScoresModule;
import com.cyreria.gamestore.moregames.MoreGamesModule;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * The main class for the game store.
 * 
 */
public class GameStore extends Canvas implements Runnable, Resources, Params, CommandListener {
	
	/**
	 * Chooses the locale resource file in getResource(int, boolean); null falls back to "en".
	 */
	public static String lang; // Language of the locale resources
	/**
	 * Set in the constructor from "/gs_resources.bin" to "/gs_resources", so the locale file
	 * becomes "/gs_resources_en.bin".
	 */
	public static String resourcesFileName; // Resource file name without extension
	public static String resourcesFileExt;  // Resource file extension

	/**
	 * The screen that was showing before this canvas was put on display; destroyModule restores
	 * it.
	 */
	private Displayable gameCanvas;
	/**
	 * Points to this canvas when the running module paints itself, otherwise to gameCanvas;
	 * removeCommand acts only once it is non-null.
	 */
	private Displayable currentDisplayable;
	    
	/**
	 * Set on the event thread and cleared by run(), so at most one press per cycle reaches the
	 * module, namely the latest.
	 */
	private boolean keyPressedFlag = false;
	private boolean keyRepeatedFlag = false;
	
	private boolean pointerPressedFlag;
	private boolean pointerDraggedFlag;
	
	/**
	 * Translated code from defineKey, shared by press and repeat delivery.
	 */
	private int keyPressed;
	private int pointerX, pointerY;
	
	/**
	 * Time of the last press; keyRepeated ignores repeats within 200 ms of it.
	 */
	private long keyPressedTime = 0;
	
	//keyCodes
	public static final int SK_OK = 1;
	public static final int SK_CANCEL = 2;
	
	public static final int KEY_RIGHT = 3;
	public static final int KEY_LEFT = 4;
	public static final int KEY_UP = 5;
	public static final int KEY_DOWN = 6;
	public static final int KEY_SELECT = 7;
	public static final int KEY_BACK = 8;
	
	public IGamesStore parent;
	
	/**
	 * Built eagerly, so the loop thread is already running before setParent is called; run()
	 * itself never uses parent.
	 */
	public static final GameStore instance = new GameStore();
	    
	private Image backBufferImg;
	
	/**
	 * Store names are built as "GRS" + 12345 + "." + name, e.g. "GRS12345.Scores".
	 */
	private final String GAME_STORE_RECORD_STORE = "GRS";
	private final int RANDOM_NUMBER = 12345; 
	/**
	 * Each store keeps its single string at record ID 1, and the first addRecord in a new store
	 * receives ID 1.
	 */
	private final byte RECORD_ID = 1;
	
	/**
	 * Keys are the decimal module index ("1") in getModule and setCurrentModule, or the class name
	 * in getModuleForName, all in one table.
	 */
	private final Hashtable modules = new Hashtable();
	private Module currentModule;
	
	public int currentModuleIndex = -1;
	
	public int realScreenW, realScreenH;
	
	/**
	 * Index 0 is reserved for the device default font; bitmap fonts are numbered from 1 by
	 * lastFontIndex.
	 */
	public static final byte SYSTEM_FONT = 0;
	
	// system font
	private Font systemFontFont;
	
	/**
	 * Filled at index 0 in the constructor and at other indexes by the common loadFont.
	 */
	public int[] fontsHeights;
	
	public int[] fontsBaselines;
	
	/**
	 * For each font index, the glyph-sheet images chosen by imageId in drawString.
	 */
	private Image[][] fontsImages;
	
	private Image[][] fontsImagesLocale;
	
	/**
	 * One long per glyph, sorted ascending by the char in bits 48–63 for getIndex's binary search;
	 * bits 40–47 and 32–39 hold the source x and y in the sheet, 24–31 width, 16–23 height, 8–15
	 * signed spacing and 0–7 signed vertical offset.
	 */
	private long[][] fontsLetters;
	
	private long[][] fontsLettersLocale;
	
	/**
	 * Next index handed out by the common loadFont; cleanFonts resets it to 1.
	 */
	private byte lastFontIndex = 1;
	
	private final int ADDITIONAL_LETTER_SPACING = 0;
	
	private final int MAX_FONTS = 10;
	
	/** Constructor */
	private GameStore() {
		super();

		// Split the resource file name into name and extension
		final int index = "/gs_resources.bin".lastIndexOf('.');
		resourcesFileName = "/gs_resources.bin".substring(0, index);
		resourcesFileExt = "/gs_resources.bin".substring(index + 1, "/gs_resources.bin".length());

		setFullScreenMode(true);
		
		fontsImages = new Image[MAX_FONTS][];
		fontsImagesLocale = new Image[MAX_FONTS][];
		fontsLetters = new long[MAX_FONTS][];
		fontsLettersLocale = new long[MAX_FONTS][];
		
		systemFontFont = Font.getDefaultFont();
		fontsHeights = new int[MAX_FONTS];
		fontsHeights[SYSTEM_FONT] = systemFontFont.getHeight();
		
		fontsBaselines = new int[MAX_FONTS];
		fontsBaselines[SYSTEM_FONT] = systemFontFont.getBaselinePosition();

		// Commands on this canvas go to commandAction, which forwards them to the current module.
		setCommandListener(this);
		new Thread(this).start();
	}

	public void setParent(IGamesStore parent) {
		this.parent = parent;
	}
	
	public static String debugOut = null;
	
	/**
	 * Clearing it ends the loop, either at the next loop test or at the check before repaint.
	 */
	public boolean isRunning = true;
	
	/**
	 * While set, paint draws nothing and isPainted reports true.
	 */
	public boolean dontRepaint = false;
	
	/**
	 * Set by getIndexOfChar to whichever table the lookup hit, so callers must read the glyph from
	 * it before making another lookup.
	 */
	private long[][] fontsLettersCurrent;
	

	/**
	 * Each cycle refreshes the screen size, ticks the module, delivers any pending press and then
	 * any pending repeat, and repaints if shown. The catch sits outside the while, so an exception
	 * from a module ends the loop.
	 */
	public void run() {
		try {
			while (isRunning) {
				long start = System.currentTimeMillis();
				
				realScreenW = getWidth();
				realScreenH = getHeight();
				
				if (currentModule != null) {
					currentModule.cycle();	
				}
				
				if (keyPressedFlag) {
					keyPressedFlag = false;
					if (currentModule != null) {
						currentModule.keyPressed(keyPressed);
					}
				}
				
				if (keyRepeatedFlag) {
					keyRepeatedFlag = false;
					if (currentModule != null) {
						currentModule.keyRepeated(keyPressed);
					}
				}
				
				// A module callback may have cleared isRunning; returning here skips the repaint.
				if (!isRunning) return;
				
				if (isShown()) {
					repaint();
				}

				long end = System.currentTimeMillis();
				try {
					// For example, a 30 ms cycle sleeps 70 ms, while a 120 ms cycle only yields.
					if (end - start < 100) { // one cycle takes at least 100ms
						Thread.sleep(100 - (end - start));
					} else {
						Thread.yield();
					}
				} catch (InterruptedException e) {
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * keyCodes - string keys, which are divided by ','
	 * key - key for definition
	 * @return true, if containe key key
	 */
	public static boolean isKey(String keyCodes, String key) {
		// Matches key only as a whole comma-separated item: the entire string, the first item, a
		// middle item or the last item. For "5,54,102" and key "102", ",102" is at 4 == 8-3-1, so
		// it matches; key "10" finds ",10" at 4, not 5, so a prefix of 102 does not match.
		return (keyCodes.equals(key) || (keyCodes.indexOf(key + ",") == 0)
				|| (keyCodes.indexOf("," + key + ",") != -1) 
				|| (keyCodes.length() > key.length() && keyCodes.indexOf("," + key) == keyCodes.length() - key.length() - 1));
	}
	
	public void keyRepeated(int key) {
		// Repeats are translated like presses but dropped within 200 ms of the last press.
		if (System.currentTimeMillis() - keyPressedTime > 200) {
			keyPressed = defineKey(key);
			keyRepeatedFlag = true;
		}
	}

	/**
	 * The code lists are checked first and the switch second; the mapped values 1–8 match no
	 * Canvas KEY_NUM case, so nothing is mapped twice. For example, 54 matches "5,54,102" and
	 * becomes KEY_RIGHT (3), and 53 matches ",53," and becomes SK_OK. Codes matching nothing are
	 * returned unchanged.
	 */
	public int defineKey(int key) {
		String strKey = key + "";
		if (isKey("-7", strKey)) {
			key = SK_CANCEL;
		} else if (isKey("-6", strKey)) {
			key = SK_OK;
		} else if (isKey("5,54,102", strKey)) {
			key = KEY_RIGHT;
		} else if (isKey("2,52,115", strKey)) {
			key = KEY_LEFT;
		} else if (isKey("1,50,101", strKey)) {
			key = KEY_UP;
		} else if (isKey("6,56,120", strKey)) {
			key = KEY_DOWN;
		} else if (isKey(",-8,53,100", strKey)) { //SK_OK	
			key = SK_OK;
		} else if (isKey("", strKey)) { //SK_CANCEL	
			key = SK_CANCEL;		
		} else if (isKey("48", strKey)) {
			key = Canvas.KEY_NUM0;
		}
		switch (key) {
		case Canvas.KEY_NUM6:
			key = KEY_RIGHT;
			break;
		case Canvas.KEY_NUM4:
			key = KEY_LEFT;
			break;
		case Canvas.KEY_NUM5:
			key = SK_OK;
			break;
		case Canvas.KEY_NUM2:
			key = KEY_UP;
			break;
		case Canvas.KEY_NUM8: 
			key = KEY_DOWN;
			break;
		}
		return key;
	}
	
	public void keyPressed(int key) {
		// Stamped so keyRepeated can suppress repeats that come soon after this press.
		keyPressedTime = System.currentTimeMillis();
		keyPressed = defineKey(key);
		keyPressedFlag = true;
	}
	 
	/**
	 * @param newModuleIndex
	 * @param params
	 * @param removeOldModule
	 * @return <code>true</code> if succeeds, <code>false</code> otherwise.
	 */
	public boolean setCurrentModule(int newModuleIndex, Object[] params, boolean removeOldModule) {
		// An unknown index returns false and changes nothing. With removeOldModule false, the new
		// module is initialised and may take the display, but the loop keeps ticking the old
		// currentModule.
		Module newModule = getModule(newModuleIndex);
		if (newModule == null) {
			return false;
		}
		if (currentModule != null && removeOldModule) {
			// Removed from the cache before destroy, so a later getModule builds a fresh instance.
			modules.remove("" + currentModuleIndex);
			currentModule.destroy();
		}
		if (removeOldModule) {
			currentModule = newModule;
			currentModuleIndex = newModuleIndex;
		}
		modules.put("" + newModuleIndex, newModule);
		// The module is initialised before the display is switched, so its first paint sees the
		// init state.
		newModule.initActive(params);
		
		if (newModule.needPaint()) {
			currentDisplayable = this;
			// The screen shown before switching is remembered so destroyModule can restore it; the
			// store itself is never taken for it.
			if (parent.getDisplay().getCurrent() != this) {
				gameCanvas = parent.getDisplay().getCurrent();
			}
			parent.getDisplay().setCurrent(this);	
		} else {
			// A module that does not paint leaves the current screen showing.
			currentDisplayable = gameCanvas;
		}			
		return true;
	}
		
	/**
	 * Change module.
	 * @param moduleType Index of the new module.
	 * @param params Parameter array for init of the new module.
	 * @return <code>true</code> if succeeds, <code>false</code> otherwise.
	 */
	public boolean startModule(int moduleType, Object[] params) {
		// Always replaces and destroys the current module.
		return setCurrentModule(moduleType, params, true);
	}
	
	/**
	 * @param moduleName
	 * @return <code>null</code> if can't get an instance from moduleName
	 */
	public Module getModuleForName(String moduleName) {
		// Modules built by reflection need a public no-argument constructor. An instance that is
		// not a Module is discarded without caching, and any failure returns null.
		try {
			Object moduleObject = modules.get(moduleName);
			if (moduleObject != null) { 
				return (Module) moduleObject;
			} else {
				Class moduleClass = Class.forName(moduleName);
				moduleObject = moduleClass.newInstance();
			
				if (!(moduleObject instanceof Module)) return null;
				Module module = ((Module) moduleObject);
				modules.put(moduleName, module);
				return module;
			}
		} catch (ClassNotFoundException e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}
	 
	/**
	 * Reads the stored record from RMS.
	 * 
	 * storeName name of the store; only the part after the last '.' is used
	 * @return the stored string or <code>null</code>
	 */
	public String readDataFromRMS(String storeName) {
		String data = null;
		boolean rmsIsOpen = false;		
		RecordStore recordstore = null;
		// Only the last dotted segment names the store, e.g. "a.b.Scores" gives "Scores".
		int lastPointPos = storeName.lastIndexOf('.');
		if (lastPointPos != -1) {
			storeName = storeName.substring(lastPointPos + 1, storeName.length());
		}
		try {
			// Opening with create set to true means that even a read creates an empty store.
			recordstore = RecordStore.openRecordStore(GAME_STORE_RECORD_STORE + RANDOM_NUMBER + "." 
					+ storeName, true);
			rmsIsOpen = true;		
		} catch (Exception ex) {}
	
		try {
			if (rmsIsOpen && recordstore != null) {
				// An empty store yields null.
				if (recordstore.getNumRecords() > 0) {
					byte[] byteInputData = recordstore.getRecord(RECORD_ID);
					if (byteInputData != null) {
						// Decoded with the platform default encoding, as the write path encodes;
						// trimming drops any leading or trailing whitespace that was stored.
						data = new String(byteInputData).trim();
					}
				}
			}
		} catch (Exception ex) {}
					
		try {
			if (recordstore != null) {
				recordstore.closeRecordStore();
			}
		} catch (Exception ex) {}
		return data;
	}

	/**
	 * Overwrites record 1 if it exists, otherwise adds it; all failures are swallowed, so callers
	 * cannot detect a failed write.
	 */
	public void writeDataToRMS(String storeName, String data) {
		boolean rmsIsOpen = false;
		int lastPointPos = storeName.lastIndexOf('.');
		if (lastPointPos != -1) {
			storeName = storeName.substring(lastPointPos + 1, storeName.length());
		}
		
		RecordStore recordstore = null;
		
		try {
			recordstore = RecordStore.openRecordStore(GAME_STORE_RECORD_STORE + RANDOM_NUMBER + "." 
					+ storeName, true);
			rmsIsOpen = true;		
		} catch (Exception ex) {}
		
		if (rmsIsOpen && recordstore != null) {			
			try {
				byte[] byteOutputData = data.getBytes();
				boolean recordExists = true;
				
				try {
					// The probe throws InvalidRecordIDException when record 1 is absent.
					recordstore.getRecord(RECORD_ID);
				} catch (InvalidRecordIDException e) {
					recordExists = false;
				}
				
				if (recordExists) {
					recordstore.setRecord(RECORD_ID, byteOutputData, 0, byteOutputData.length);
				} else {
					recordstore.addRecord(byteOutputData, 0, byteOutputData.length);
				}

			} catch (Exception ex) {}
		}
		
		try {
			if (recordstore != null) {
				recordstore.closeRecordStore();
			}
		} catch (Exception ex) {}
	}
	
	/**
	 * Paint game store
	 */
	public void paint(Graphics g) {  
		if (dontRepaint) {
			return;
		}
		paintModule(g);
	}
		
	public void paintModule(Graphics g) {
		// Exceptions from the module's paint are swallowed, so one failing frame does not stop
		// later repaints.
		realScreenW = getWidth();
		realScreenH = getHeight();
		try {
			if (currentModule != null) {
				currentModule.paint(g);
			}
		} 
		catch (Exception e) {}
	}
	
	/**
	 * Descriptor layout: height byte, baseline byte, unsigned glyph count (0–255), then one long
	 * per glyph. The locale variant reads and discards the metrics, so locale glyphs use the
	 * height and baseline of the common font at the same index.
	 */
	public void loadFont(Image[] images, byte[] data, byte fontIndex, boolean common) {
		DataInputStream descriptorInput = null;
		
		try {
			descriptorInput = new DataInputStream(new ByteArrayInputStream(data));
			if (common) {
				fontsImages[fontIndex] = images;
				
				fontsHeights[fontIndex] = descriptorInput.readByte();
				fontsBaselines[fontIndex] = descriptorInput.readByte();
				int quantity = descriptorInput.readUnsignedByte();
				
				fontsLetters[fontIndex] = new long[quantity];
				for (int i = 0; i < quantity; i++) {
					fontsLetters[fontIndex][i] = descriptorInput.readLong();
				}
			} else {
				fontsImagesLocale[fontIndex] = images;
				
				descriptorInput.readByte(); // font height
				descriptorInput.readByte(); // font base line
				int quantity = descriptorInput.readUnsignedByte();
				
				fontsLettersLocale[fontIndex] = new long[quantity];
				for (int i = 0; i < quantity; i++) {
					fontsLettersLocale[fontIndex][i] = descriptorInput.readLong();
				}
			}
		} catch (IOException ex) {
			// Do nothing in case of exception.
		} finally {
			try {
				if (descriptorInput != null) {
					descriptorInput.close();
				}
			} catch (IOException ee) {
				// Do nothing in case of exception.
			}
		}
	}
	
	/**
	 * Locale font.
	 */
	public void loadFont(int[] imagesIndexes, int rawIndex, byte font) {
		Image[] images = new Image[imagesIndexes.length];
		for (int i = 0; i < imagesIndexes.length; i++) {
			images[i] = (Image)getResource(imagesIndexes[i], false);
		}
		
		byte[] fontDescriptor = (byte[])getResource(rawIndex, false);
		// Without a descriptor the method returns and the loaded images are not stored.
		if (fontDescriptor == null) {
			return;
		}
		
		loadFont(images, fontDescriptor, font, false);
	}
	
	/**
	 * Common font.
	 * @return Font index.
	 */
	public byte loadFont(int[] imagesIndexes, int rawIndex) {
		// The index is taken before loading and incremented on every call; the returned value is
		// what drawString expects as fontIndex.
		byte resultIndex = lastFontIndex;
		
		Image[] images = new Image[imagesIndexes.length];
		for (int i = 0; i < imagesIndexes.length; i++) {
			images[i] = (Image)getResource(imagesIndexes[i], true);
		}
		
		byte[] fontDescriptor = (byte[])getResource(rawIndex, true);
	
		loadFont(images, fontDescriptor, resultIndex, true);
		lastFontIndex++;
		
		return resultIndex;
	}
	
	/**
	 * @return "Index" char in index table for the font with fontIndex.
	 * Return -1, if table of font index with fontIndex is <code>null</code> or contains
	 * no "index" char. Otherwise return the number/index (>= 0).
	 */
	private int getIndex(char c, byte fontIndex, long[][] letters) {
		// Binary search on the char in the top 16 bits. The midpoint (low+hi)/2 never reaches hi
		// once hi-low is 1, which is why hi is tested up front. For chars [A,C,E] and 'B': current
		// 1 ('C') sets hi=1, current 0, both ends differ from 'B', so the result is -1; for 'A'
		// the loop exits at current 0.
		if (letters[fontIndex] == null) {
			return -1;
		}
		
		int low = 0;
		int hi = letters[fontIndex].length - 1;
		
		// The char cast keeps exactly the 16 bits holding the character.
		int lowChar = (char) (letters[fontIndex][low] >> 48);
		int hiChar = (char) (letters[fontIndex][hi] >> 48);

		if (c < lowChar || c > hiChar) {
			return -1;
		}
		
		if (hiChar == c) {
			return hi;
		}
		
		int current = hi / 2;
		while ((char) (letters[fontIndex][current] >> 48) != c) {
			if ((char) (letters[fontIndex][current] >> 48) > c) {
				hi = current;
			} else {
				low = current;
			}
			current = (low + hi) / 2;
			if (hi - low <= 1
					&& ((char) (letters[fontIndex][hi] >> 48) != c)
					&& (char) (letters[fontIndex][low] >> 48) != c) {
				return -1;
			}
		}
		return current;
	}

	public void drawString(Graphics g, byte fontIndex, byte imageId, String strInp, 
			int iX, int iY, int pos, int clipX, int clipY, int clipW, int clipH) {	
		// Moves the anchor to top-left: BOTTOM subtracts the height, BASELINE the baseline and
		// VCENTER half the height; RIGHT and HCENTER subtract all or half of the measured width.
		if ((pos & Graphics.BOTTOM) != 0) {
			iY -= fontsHeights[fontIndex];
		} else if ((pos & Graphics.BASELINE) != 0) {
			iY -= fontsBaselines[fontIndex];
		} else if ((pos & Graphics.VCENTER) != 0) {
			iY -= fontsHeights[fontIndex] / 2;
		}
		if ((pos & Graphics.RIGHT) != 0) {
			iX -= getStringWidth(strInp, fontIndex);
		} else if ((pos & Graphics.HCENTER) != 0) {
			iX -= getStringWidth(strInp, fontIndex) / 2;
		}
		
		if (fontIndex == SYSTEM_FONT) { // the system font
			g.setClip(clipX, clipY, clipW, clipH);
			g.drawString(strInp, iX, iY, Graphics.LEFT | Graphics.TOP);			
		} else {
			// Each glyph is drawn by clipping to its cell and drawing the whole sheet shifted by
			// the glyph's source offset, so only that glyph shows. Characters with no glyph add no
			// advance.
			int iStrLngth = strInp.length();

			int iCharSpace = 0;
			int x;

			for (int i = 0; i < iStrLngth; i++) {
				x = iX + iCharSpace;
				
				char c = strInp.charAt(i);
				int index = getIndexOfChar(c, fontIndex);
				
				if (index != -1) {
					// Must come straight after getIndexOfChar, which picked the table this index
					// belongs to.
					long letter = fontsLettersCurrent[fontIndex][index];
					int charW = (int) ((letter >> 24) & 255);
					int charH = (int) ((letter >> 16) & 255);
					int charDy = (byte) (letter & 255);
					// With iY 10, charH 8, offset 0, baseline 9 and height 11: 10-8+0+9-(11-9) =
					// 9.
					int charY = iY - charH + charDy + fontsBaselines[fontIndex] - (fontsHeights[fontIndex] - fontsBaselines[fontIndex]);
					
					g.setClip(x, charY, charW, charH);
					
					// Comparing references tells which table the glyph came from, and so which
					// image set matches it.
					if (fontsLettersCurrent == fontsLetters) {
						g.drawImage(fontsImages[fontIndex][imageId], x - (int) ((letter >> 40) & 255), charY - (int) ((letter >> 32) & 255), 
								Graphics.LEFT | Graphics.TOP);	
					} else {
						g.drawImage(fontsImagesLocale[fontIndex][imageId], x - (int) ((letter >> 40) & 255), charY - (int) ((letter >> 32) & 255), 
								Graphics.LEFT | Graphics.TOP);
					}
					
					// The spacing byte is signed, so a glyph can pull the next one closer.
					iCharSpace += charW + (byte) ((letter >> 8) & 255) + ADDITIONAL_LETTER_SPACING;
					//-> char width + letter spacing + ADDITIONAL_LETTER_SPACING
					
				}
			}
			
			// Restores the caller's clip, which the per-glyph clipping overwrote.
			g.setClip(clipX, clipY, clipW, clipH);
		}
	}

	/**
	 * Returns the width of the String for the fontIndex.
	 * @param strInp Input string.
	 * @param fontIndex Font index.
	 * @return <code>int</code> Current width of the strInp.
	 */
	public int getStringWidth(String strInp, byte fontIndex) {
		// Bitmap widths are summed through charWidth, so characters with no glyph count as zero,
		// matching drawString's advance.
		if (fontIndex == SYSTEM_FONT) { // system font
			return systemFontFont.stringWidth(strInp);
		}
		
		int iStrLngth = strInp.length();
		int strWidth = 0;
		
		for (int i = 0; i < iStrLngth; i++) {
			strWidth += charWidth(strInp.charAt(i), fontIndex);
		}
		
		return strWidth;
	}

	/**
	 * @return -1, if can't get index.
	 */
	private int getIndexOfChar(char c, byte fontIndex) {
		// Lookup order: locale table, common table, then c-32 (ASCII lowercase to uppercase, 'a'
		// 97 to 'A' 65) in locale, then common. A hit in a locale table switches
		// fontsLettersCurrent.
		fontsLettersCurrent = fontsLetters;
		int index = getIndex(c, fontIndex, fontsLettersLocale);
		if (index == -1) {
			index = getIndex(c, fontIndex, fontsLetters);
			if (index == -1) {
				c -= 32;
				index = getIndex(c, fontIndex, fontsLettersLocale);
				if (index == -1) {
					index = getIndex(c, fontIndex, fontsLetters);
				} else {
					fontsLettersCurrent = fontsLettersLocale;
				}
			}
		} else {
			fontsLettersCurrent = fontsLettersLocale;
		}
		return index;
	}

	private int charWidth(char c, byte fontIndex) {
		if (fontIndex == SYSTEM_FONT) { // system font
			return systemFontFont.charWidth(c);
		}
		
		int index = getIndexOfChar(c, fontIndex);
		if (index == -1) {
			return 0;
		}
		
		long letter = fontsLettersCurrent[fontIndex][index];
		
		// Same advance that drawString adds per glyph.
		return (int) ((letter >> 24) & 255) + (byte) ((letter >> 8) & 255) + ADDITIONAL_LETTER_SPACING;
		//-> char width + letter spacing + ADDITIONAL_LETTER_SPACING
	}
	 
	/**
	 * Splits on newlines, then wraps each line greedily at spaces to viewportWidth. A word wider
	 * than the viewport is cut into pieces that fit, and lines that fit are kept unchanged.
	 */
	public String[] divideBreaker(String text, int viewportWidth, byte fontIndex) {
		Vector strings = splitByString(text, '\n');

	    final char WHITESPACE = ' ';
	    // Measured once and added per word, both when testing fit and when accumulating.
	    int whitespaceWidth = charWidth(WHITESPACE, fontIndex);

	    int stringIndex = 0;
	    while (stringIndex < strings.size()) {
	    	String s = (String) strings.elementAt(stringIndex);
	        if (getStringWidth(s, fontIndex) <= viewportWidth) {
	        	++stringIndex;
	        	continue;
	        }
	        
	        // Pieces are inserted where the line was, and stringIndex moves past them, so the next
	        // pass starts on the next original line.
	        strings.removeElementAt(stringIndex);
	        	        
	        int substringStart = 0;
	        int substringEnd = 0;
	        int substringWidth = 0;
	        int stringLength = s.length();
	        int currentWidth;
	        int currentEnd = -1;
	        
	        for (int currentStart = 0; currentStart < stringLength; 
	            currentStart = currentEnd + 1) {
	        	currentEnd = s.indexOf(WHITESPACE, currentStart);
	            if (currentEnd == -1) {
	                currentEnd = s.length();
	            }

	            currentWidth = getStringWidth(s.substring(currentStart, currentEnd), fontIndex);

	            // With viewport 50, space 5 and words of width 20: 25 fits, 50 fits, then 75 does
	            // not, so the first two words are emitted and the third starts a new piece of
	            // width 20.
	            if (substringWidth + whitespaceWidth + currentWidth > viewportWidth) {
	                if (substringEnd > substringStart) {
	                	strings.insertElementAt(s.substring(substringStart, substringEnd), stringIndex);
	                	++stringIndex;
	                }
	                substringWidth = currentWidth;
	                substringStart = currentStart;
	                substringEnd = currentEnd;
	                if (currentWidth > viewportWidth) {
	                    // The piece keeps at least one char, so the scan always moves on.
	                    currentEnd = currentStart + 2;
	                    while (currentEnd < substringEnd 
	                    		&& getStringWidth(s.substring(currentStart, currentEnd), fontIndex) <= viewportWidth) {
	                    	currentEnd = currentEnd + 1;
	                    }
	                    --currentEnd;
	                    strings.insertElementAt(s.substring(currentStart, currentEnd), stringIndex);
	                    ++stringIndex;
	                    // The rest of the word is scanned next as a word of its own, so it is cut
	                    // again while it is still too wide.
	                    substringStart = currentEnd;                                       	
	                    // The post-decrement lets the loop's currentEnd + 1 resume exactly at the
	                    // cut point.
	                    substringEnd = currentEnd--;
	                    substringWidth = 0;
	                }
	            } else {
	            	substringEnd = currentEnd;                    
	                substringWidth += currentWidth + whitespaceWidth;
	            }          
	        }
	        // Emits the last piece, which no later word pushed out.
	        if (substringStart < stringLength) {
	        	strings.insertElementAt(s.substring(substringStart, substringEnd), stringIndex);
	            ++stringIndex;
	        }     
	    }
	    return vectorToArray(strings);
	}
	
	public void drawChoiceScreen() {
	}

	/**
	 * Method goToUrl.
	 * @param url
	 */
	public void goToUrl(String url) throws Throwable {
		// Blocks the calling thread for about a second before connecting and terminating; anything
		// thrown by parent propagates.
		System.gc();
		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			// Do nothing in case of exception.
		}
		parent.connectBuyURI(url);
		parent.terminateApp();
	}

	protected void pointerPressed(int x, int y) {		
		pointerX = x;
		pointerY = y;
		pointerPressedFlag =  true;
	}
	
	protected void pointerDragged(int x, int y) {
		pointerX = x;
		pointerY = y;
		pointerDraggedFlag = true;
	}

	public void addCommand(javax.microedition.lcdui.Command cmd) {
		super.addCommand(cmd);
	}
	
	public void removeCommand(javax.microedition.lcdui.Command cmd) {
		// Ignored until setCurrentModule has set currentDisplayable.
		if (currentDisplayable != null) super.removeCommand(cmd);		
	}
	
	/**
	 * Destroys the module.
	 * @param moduleType Type of module to be destroyed.
	 */
	public void destroyModule(int moduleType) {
		// The display is restored even when no module of that type was cached. currentModuleIndex
		// is left unchanged, but isModuleRunning also requires currentModule.
		Module module = (Module) modules.remove("" + moduleType);
		if (module != null) {
			if (currentModule == module) {
				currentModule = null;
			}			
			module.destroy();
		}

		//restore game canvas
		if (currentDisplayable != gameCanvas) {
			parent.getDisplay().setCurrent(gameCanvas);
		}
	}
	
	public void setCurrentDisplayable(Displayable d) {
		if (d == this) {
			// Full-screen mode is re-applied before this canvas is shown again.
			setFullScreenMode(true);
		}
	
		parent.getDisplay().setCurrent(d);
	}
	
	public void commandAction(Command cmd, Displayable d) {
		// The source Displayable is not passed on; only the current module receives commands.
		if (currentModule != null) 
			currentModule.commandAction(cmd);
	}
	
	public final int MAX_COMMANDS = 10;
	public javax.microedition.lcdui.Command[] commands;	
	
	/* =============== methods for work with different modules =============== */
	
	public Module getModule(int moduleType) {
		// Known types are created lazily and cached; an unknown type returns null and caches
		// nothing.
		Module module = (Module) modules.get("" + moduleType);
		if (module != null) { 
			return module;
		}
		
		Object newModule = null;
		switch (moduleType) {
			case IGamesStore.MOREGAMES_MODULE:
				newModule = new MoreGamesModule();
				break;
	
			case IGamesStore.HISCORES_MODULE:
				newModule = new HiScoresModule();
				break;
		}	
		
		if (newModule != null && newModule instanceof Module) {
			modules.put("" + moduleType, newModule);
			return (Module)newModule;
		}
			
		return null;
	}
	
	public boolean isModuleEnabled(int moduleType) {
		Module module = getModule(moduleType);
		if (module == null) {
			return false;
		}
		
		return module.isEnabled();
	}
	
	public int getOperationResult(int moduleType) {
		Module module = getModule(moduleType);
		if (module == null) {
			// -100 marks an unknown module type.
			return -100;
		}
		
		return module.getOperationResult();
	}

	//getting client data
	public String getString(int moduleType, int index) {
		Module module = getModule(moduleType);
		if (module == null) {
			return null;
		}
		
		return module.getString(index);
	}
	
	/* =========================================================================== 
	 * Methods for resources
	 * =========================================================================== */
	
	/**
	 * Returns resource according to the language
	 * 
	 * @param resID
	 * @param resourceFileName
	 * @param lang
	 * @return Object The method returns one of the resource types
	 *         String, Image, byte[], Object[] or <code>null</code>
	 */
	public static Object getResource(int resID, String resourceFileName, String lang) {
		// The file holds per-language sections, each a language string object followed by an int
		// section length and then records. Records are an int key followed by an object;
		// readObject always writes a length after the type, even for arrays, which is what lets
		// the skip loops jump over any record. A missing language or key runs into end of stream,
		// and the IOException gives null.
		InputStream stream = "".getClass().getResourceAsStream(resourceFileName);
		if (stream == null) {
			return null;
		}
		DataInputStream input = new DataInputStream(stream);
		try {
			String language = (String) readObject(input);
			while (!language.equals(lang)) {
				int length = input.readInt();
				input.skipBytes(length);
				language = (String) readObject(input);
			}
			// Skips the section length, since the key walk does not need it.
			input.readInt();
			int key = input.readInt();
			while (key != resID) { // looking for appropriate key = resourceID
				input.skipBytes(1); // skip resource type
	
				int length = input.readInt();
				input.skipBytes(length);
	
				key = input.readInt();
			}
			return readObject(input);
		} catch (IOException e) {
			// Do nothing in case of exception.
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
				stream = null;
			} catch (IOException ee) {  }
		}
		return null;
	}
	
	public static Object getResource(int resID, boolean common) {
		// Common or locale.
		String resourceFileName = common ?
				resourcesFileName + "." + resourcesFileExt :
					resourcesFileName + "_"	+ (lang == null ? "en" : lang) + "." + resourcesFileExt;
				
		// Resolved against the String class, so the name is an absolute classpath path.
		InputStream stream = "".getClass().getResourceAsStream(resourceFileName);
		if (stream == null) {
			return null;
		}
		DataInputStream input = new DataInputStream(stream);
		
		try {
			int key = input.readInt();
			while (key != resID) { // looking for appropriate key = resourceID
				input.skipBytes(1); // skip resource type
				
				int length = input.readInt();
				input.skipBytes(length);
				
				key = input.readInt();
			}
			return readObject(input);
		} catch (IOException e) {
			// Do nothing in case of exception.
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
				stream = null;
			} catch (IOException ee) {  }
		}
		return null;
	}
	
	/**
	 * Types: 0 UTF-8 string, 1 image, 2 raw bytes, 3 array of nested objects. Any other type
	 * returns null after its type and length have been read.
	 */
	private static Object readObject(DataInputStream dis) throws IOException {
		try {
			byte type = dis.readByte();
			int length = dis.readInt();
			if (type == 0 || type == 1 || type == 2) {
				byte[] data = new byte[length];
				dis.readFully(data);
				if (type == 0) { // string
					return new String(data, 0, length, "UTF-8");
				} else if (type == 1) {
					Image image = null;
					try {
						image = Image.createImage(data, 0, length);
					} catch (Exception e) {
						// A payload of one byte or less that fails to decode gives null without a
						// stack trace.
						if (data.length > 1) {
							e.printStackTrace();
						}
					}
					return image;
				} else if (type == 2) {
					return data;
				}
			} else if (type == 3) {
				int arraySize = dis.readInt();
				Object[] array = new Object[arraySize];
				for (int i = 0; i < arraySize; i++) {
					array[i] = readObject(dis);
				}
				return array;
			}
		} catch (Error e) {
			e.printStackTrace();
		}
		System.out.println("readObject(), return null");
		return null;
	}

	/**
	 * Splits string-parameter according to parameter delimiter to Vector elements. 
	 * @param text - string to be splitted.
	 * @param delimiter - Token, according which spliting is executing.
	 */
	public static Vector splitByString(String text, char delimiter) {
		// Null gives an empty vector. Consecutive delimiters give empty strings, and only the
		// final piece is trimmed. For example, "a\n\nb" gives ["a","","b"] and "a\n" gives ["a"].
		Vector vector = new Vector();
		if (text == null) {
			return vector;
		}
		int startIndex = 0;
		int currentIndex;
		while ((currentIndex = text.indexOf(delimiter, startIndex)) >= 0) {
			vector.addElement ((text.substring(startIndex, currentIndex)));
			startIndex = currentIndex + 1;
		}
		if (startIndex < text.length()) {
			vector.addElement (text.substring(startIndex).trim());
		}
		return vector;
	}

	/**
	 * Converts Vector to array of strings.
	 * 
	 * @param vector to convert.
	 */
	public static String[] vectorToArray(Vector vector) {
		// As a side effect the argument vector is emptied.
		String[] resultArray = new String[vector.size()];
		vector.copyInto(resultArray);
		vector.removeAllElements();
		vector = null;
		return resultArray;
	}
	
	/**
	 * Method isModuleRunning. 
	 * @param moduleIndex
	 * @return boolean 
	 */
	public boolean isModuleRunning(int moduleIndex) { 
		return currentModule != null && currentModuleIndex == moduleIndex;
	}
	
	/**
	 * Method cleanFonts. Cleaning of all fonts' data and returning lastFontIndex
	 * to the initial state.
	 */
	public void cleanFonts() {
		// Heights and baselines are kept; the next common loadFont starts again at index 1.
		if (fontsImages != null) {
			for (int i = 0; i < fontsImages.length; i++) {
				fontsImages[i] = null;
			}
		}
		
		if (fontsImagesLocale != null) {
			for (int i = 0; i < fontsImagesLocale.length; i++) {
				fontsImagesLocale[i] = null;
			}
		}
		
		if (fontsLetters != null) {
			for (int i = 0; i < fontsLetters.length; i++) {
				fontsLetters[i] = null;
			}
		}
		
		if (fontsLettersLocale != null) {
			for (int i = 0; i < fontsLettersLocale.length; i++) {
				fontsLettersLocale[i] = null;
			}
		}
		
		lastFontIndex = 1;
	}
	
	/**
	 * Method isPainted. 
	 * @return true if the current module paints itself or repainting is suspended
	 */
	public boolean isPainted() { 
		return (currentModule != null && currentModule.needPaint()) || dontRepaint;
	}
	
	public String getFromJad(Object jadKey) {
		String key = (String) jadKey;
		// Non-String keys throw ClassCastException from the cast; empty values are treated as
		// absent.
		if (key == null || key.length() <= 0) {
			return null;
		}
		String result = parent.getJadAttribute(key);
		if (result != null && result.length() > 0) {
			return result;
		}
		return null;
	}
}
