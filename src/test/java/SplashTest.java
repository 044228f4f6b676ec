import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A first launch goes through the splash to the main menu: language, music question, the two logo
 * screens and the title with its music.
 */
public class SplashTest
{
	static int splashState() throws Exception
	{
		return (Integer)Emulator.get(Emulator.get(Emulator.game(), "m_splashScreen"), "nState");
	}

	static boolean waitState(int state, long millis) throws Exception
	{
		return Emulator.waitFor(() -> splashState() == state, millis);
	}

	@Test
	public void firstLaunchReachesMainMenu() throws Exception
	{
		Emulator.start();
		// Scene 0x4000 is expected straight after start, before any splash state is polled.
		assertEquals(0x4000, Emulator.scene());
		assertTrue("language choice on first launch", waitState(2, 10000));

		Emulator.press(Emulator.OK);
		assertTrue("music question", waitState(3, 2000));
		// Choosing a language clears the first-launch flag.
		assertFalse((Boolean)Emulator.getStatic("Variables", "system_bFirstLaunch"));

		Emulator.press(Emulator.SOFT_LEFT);
		assertTrue("first logo screen", waitState(4, 2000));
		// The left soft key answers the music question with music on.
		assertTrue((Boolean)Emulator.getStatic("Variables", "system_bMusicOn"));

		// The logo screen ignores keys before its minimum time
		Emulator.press(Emulator.OK);
		assertEquals(4, splashState());

		assertTrue("second logo screen", waitState(5, 8000));
		assertTrue("title", waitState(6, 8000));
		// No audio device here: the track asked for is checked, not the player
		assertEquals(841, Emulator.get(Emulator.game(), "game_nMusicLastTrack"));

		Emulator.press(Emulator.OK);
		assertTrue("main menu", Emulator.waitFor(() -> Emulator.scene() == 0x1001, 5000));
		Object menus = Emulator.get(Emulator.game(), "m_menuMgr");
		assertTrue(Emulator.get(menus, "m_menuCurrent") == Emulator.get(menus, "m_menuRoot"));
		// Reaching the menu changes the requested track from 841 to 838.
		assertEquals(838, Emulator.get(Emulator.game(), "game_nMusicLastTrack"));
	}
}
