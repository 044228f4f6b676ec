import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.app.ui.Message;

/**
 * More games: the main-menu item opens GameStore module 0 on the catalogue tools/StoreGen.java
 * wrote; left / right between the categories, up / down in a list, a game's page, Back to the menu
 * and its music, and a link's confirm handed to platformRequest, which the headless emulator
 * reports as a message. The GameStore canvas takes the keypad: 2 4 6 8 up left right down, 5 OK.
 * Conditions polled in a loop read fields only: a method called often by reflection gets a generated
 * accessor, which MicroEmulator's MIDlet class loader cannot link.
 */
public class MoreGamesTest
{
	static final int UP = '2', LEFT = '4', OK = '5', RIGHT = '6', DOWN = '8';
	/**
	 * Values of the module's state field.
	 */
	static final byte CATEGORY = 2, GAME = 3, CONFIRM = 4;

	/**
	 * Static fields so the waitFor lambdas can assign module; a lambda cannot assign a local.
	 */
	static Object store, module;

	@Test
	public void browseTheCatalogue() throws Exception
	{
		// A Vector, since the message listener may be called from the emulator's thread while the
		// test reads the list.
		List<String> requests = new Vector<String>();
		Message.addListener((level, title, text, t) -> requests.add(text));
		Emulator.start();
		Emulator.toMainMenu(Emulator.SOFT_LEFT);
		Object mm = Emulator.get(Emulator.game(), "m_menuMgr");
		store = Emulator.getStatic("com.cyreria.gamestore.common.GameStore", "instance");

		openMoreGames(mm);
		Display display = Display.getDisplay((MIDlet)Emulator.midlet);
		assertTrue("on the GameStore canvas", display.getCurrent() == store);
		assertEquals(13, Emulator.get(module, "currentStep"));
		// A width over 50 px shows that the store fonts loaded.
		assertTrue("fonts", (Integer)Emulator.call(store, "getStringWidth", "Puzzle games", Emulator.get(module, "fontBig")) > 50);
		assertShows("Puzzle games", "Block Garden", "Tile Tower", "More puzzle games");

		key(RIGHT, CATEGORY);
		assertShows("Action games", "Rocket Rally", "Ninja Post");
		key(LEFT, CATEGORY);
		assertShows("Puzzle games", "Block Garden", "Tile Tower", "More puzzle games");
		key(DOWN, CATEGORY);
		assertEquals(1, Emulator.get(module, "currentItem"));
		key(UP, CATEGORY);
		assertEquals(0, Emulator.get(module, "currentItem"));

		key(OK, GAME);
		String[] text = (String[])Emulator.get(module, "text");
		assertEquals("Block Garden", text[0]);
		assertTrue(String.join(" ", text).contains("Slide coloured blocks"));
		assertTrue("press 5", (Boolean)Emulator.get(module, "drawPress5Message"));
		key(RIGHT, GAME);
		assertEquals("Tile Tower", ((String[])Emulator.get(module, "text"))[0]);
		// Back from a game page returns to the category with the last game shown (Tile Tower, item
		// 1) selected.
		key(Emulator.SOFT_RIGHT, CATEGORY);
		assertEquals(1, Emulator.get(module, "currentItem"));

		// Wrapping: a first word that just fits keeps its first letter; a word wider than the line
		// is cut into pieces that fit
		byte font = (Byte)Emulator.get(module, "fontSmall");
		// The line width is exactly the width of "Garden", so "Garden Garden" must split into two
		// whole words.
		int width = (Integer)Emulator.call(store, "getStringWidth", "Garden", font);
		assertArrayEquals(new String[] {"Garden", "Garden"}, (String[])Emulator.call(store, "divideBreaker", "Garden Garden", width, font));
		// This word is wider than the line; joining the pieces must give back every letter.
		String[] pieces = (String[])Emulator.call(store, "divideBreaker", "Flowerbedgardening", width, font);
		assertEquals("Flowerbedgardening", String.join("", pieces));
		for (String piece : pieces)
			assertTrue(piece, (Integer)Emulator.call(store, "getStringWidth", piece, font) <= width);

		// The host starts More games again while it is shown: the catalogue is built again
		Emulator.call(store, "startModule", 0, null);
		assertTrue("catalogue again", Emulator.waitFor(() -> (Byte)Emulator.get(module, "state") == CATEGORY, 10000));
		assertShows("Puzzle games", "Block Garden", "Tile Tower", "More puzzle games");

		// Back on the list leaves the module; the next key restarts the menu music
		Emulator.press(Emulator.SOFT_RIGHT);
		assertTrue("back on the game", Emulator.waitFor(() -> display.getCurrent() == Emulator.game(), 3000));
		assertEquals(0x1001, Emulator.scene());
		Thread.sleep(500);
		Emulator.press(Emulator.UP);
		// 838 is also the track SplashTest expects on the main menu.
		assertTrue("menu music", Emulator.waitFor(() -> (Integer)Emulator.get(Emulator.game(), "game_nMusicTrack") == 838, 3000));

		openMoreGames(mm);
		key(OK, GAME);
		key(OK, CONFIRM);
		assertTrue(String.join(" ", (String[])Emulator.get(module, "text")).startsWith("Open this game's page"));
		// The message must carry exactly this JAD property's URL.
		String url = ((MIDlet)Emulator.midlet).getAppProperty("Mg-link-bgarden");
		Emulator.press(OK);
		assertTrue("platformRequest", Emulator.waitFor(() -> requests.contains("MIDlet requests that the device handle the following URL: " + url), 5000));
	}

	/** Moves to the root menu's More games item and opens it; waits for the first category */
	static void openMoreGames(Object mm) throws Exception
	{
		Object menu = Emulator.get(mm, "m_menuCurrent");
		Object[] items = (Object[])Emulator.get(menu, "m_items");
		int target = 0;
		// Finds the first item with bit 0x2000000 in m_type. It throws
		// ArrayIndexOutOfBoundsException when no item has that bit.
		while (((Integer)Emulator.get(items[target], "m_type") & 0x2000000) == 0)
			target++;
		// At most 10 presses, 500 ms apart. OK is pressed even if the target was not reached, and
		// the wait then fails.
		for (int i = 0; i < 10 && (Integer)Emulator.get(menu, "m_selected") != target; i++)
		{
			Thread.sleep(500);
			Emulator.press((Integer)Emulator.get(menu, "m_selected") < target ? Emulator.DOWN : Emulator.UP);
		}
		Thread.sleep(500);
		Emulator.press(Emulator.OK);
		// Assigns module inside the poll, reading fields only, as the class comment requires.
		assertTrue("catalogue", Emulator.waitFor(() -> (module = Emulator.get(store, "currentModule")) != null
			&& (Byte)Emulator.get(module, "state") == CATEGORY, 10000));
	}

	/**
	 * Presses a key, gives it 300 ms to be handled, then requires the given module state.
	 */
	static void key(int code, byte state) throws Exception
	{
		Emulator.press(code);
		Thread.sleep(300);
		assertEquals(state, Emulator.get(module, "state"));
	}

	/**
	 * Each menu item is its wrapped lines joined by spaces, so a wrapped name compares as one
	 * string.
	 */
	static void assertShows(String title, String... items) throws Exception
	{
		assertEquals(title, String.join(" ", (String[])Emulator.get(module, "text")));
		String[][] menu = (String[][])Emulator.get(module, "menuItems");
		String[] shown = new String[menu.length];
		for (int i = 0; i < menu.length; i++)
			shown[i] = String.join(" ", menu[i]);
		assertArrayEquals(items, shown);
	}
}
