import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Music refused at the splash, Exit from the root menu, and a second launch that skips the
 * language choice and keeps the saved settings.
 */
public class ExitAndRelaunchTest
{
	@Test
	public void exitSavesAndSecondLaunchSkipsLanguage() throws Exception
	{
		Emulator.start();
		// Expects the first-launch language screen, since this JVM starts without saved settings.
		assertTrue(SplashTest.waitState(2, 10000));
		Emulator.press(Emulator.OK);
		assertTrue(SplashTest.waitState(3, 2000));
		// The right soft key answers no to music, so state 3 stores false.
		Emulator.press(Emulator.SOFT_RIGHT);
		assertTrue(SplashTest.waitState(4, 2000));
		assertFalse((Boolean)Emulator.getStatic("Variables", "system_bMusicOn"));

		assertTrue(SplashTest.waitState(6, 12000));
		// -1 means no track is playing: with music off, the title starts none.
		assertEquals("no music on the title", -1, Emulator.get(Emulator.game(), "game_nMusicTrack"));
		Emulator.press(Emulator.OK);
		assertTrue(Emulator.waitFor(() -> Emulator.scene() == 0x1001, 5000));

		// Root menu: the right soft key is Exit, which asks first
		Emulator.menuReady();
		Emulator.press(Emulator.SOFT_RIGHT);
		Object menus = Emulator.get(Emulator.game(), "m_menuMgr");
		// Show mode 3 is the confirmation that Exit asks for, and the left soft key confirms it.
		assertEquals((byte)3, Emulator.get(menus, "m_show_mode"));
		Object first = Emulator.midlet;
		Emulator.press(Emulator.SOFT_LEFT);
		assertTrue("quits", Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != first, 5000));

		Emulator.relaunch();
		// Going straight to state 3 shows that the saved bFirstLaunch false skipped the language
		// screen.
		assertTrue("no language choice", SplashTest.waitState(3, 10000));
		assertFalse((Boolean)Emulator.getStatic("Variables", "system_bFirstLaunch"));
		assertFalse("music setting kept", (Boolean)Emulator.getStatic("Variables", "system_bMusicOn"));
	}
}
