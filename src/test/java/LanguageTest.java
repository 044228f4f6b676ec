import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

/**
 * The language chosen at the first launch, and again in Options, turns the texts and the help
 * pages into that language.
 */
public class LanguageTest
{
	static List<String> lines(String language, String file) throws Exception
	{
		// The path is relative to the working directory of the test run. Line n of a text file is
		// m_Text[n].
		return Files.readAllLines(Paths.get("res/text", language, file), StandardCharsets.UTF_8);
	}

	@Test
	public void switchingLanguageChangesTextsAndHelp() throws Exception
	{
		Emulator.start();
		assertTrue(SplashTest.waitState(2, 10000));
		// DOWN moves the selection from English (0) to 1.
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.OK);
		assertTrue(SplashTest.waitState(3, 2000));
		assertEquals(1, Emulator.getStatic("SplashScreen", "langSelectedNumber"));
		// Language 1 reads its text from the fr directory.
		assertEquals(lines("fr", "text_eng.txt").get(3), Emulator.text(3));

		Emulator.press(Emulator.SOFT_RIGHT);
		assertTrue(SplashTest.waitState(6, 12000));
		Emulator.press(Emulator.OK);
		assertTrue(Emulator.waitFor(() -> Emulator.scene() == 0x1001, 5000));

		// Options, then its language item (the last one), one step right
		for (int i = 0; i < 3; i++)
			Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.OK);
		for (int i = 0; i < 6; i++)
			Emulator.key(Emulator.DOWN);
		// RIGHT moves the language item from 1 to 2, and the texts are reloaded at once.
		Emulator.key(Emulator.RIGHT);
		assertEquals(2, Emulator.getStatic("SplashScreen", "langSelectedNumber"));
		assertEquals(lines("de", "text_eng.txt").get(3), Emulator.text(3));

		// Back to the root menu, then Help and its first page
		Emulator.key(Emulator.SOFT_RIGHT);
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.OK);
		Emulator.key(Emulator.OK);
		Object menus = Emulator.get(Emulator.game(), "m_menuMgr");
		// The help pages arrive some time after the key press, so the test waits for them.
		assertTrue(Emulator.waitFor(() -> Emulator.get(menus, "m_docArray") != null, 3000));
		assertEquals(lines("de", "intro.txt").get(1), ((String[])Emulator.get(menus, "m_docArray"))[1]);
	}
}
