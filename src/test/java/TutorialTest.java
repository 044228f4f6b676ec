import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Tutorial 1 played to its end by key presses: the king's speeches (OK turns a page), rolling
 * forward (UP), steering (LEFT) and "continue" (left soft key), each key held for a few frames as
 * the lesson stages read the held keys. The end unlocks level 1, saves and shows level select.
 */
public class TutorialTest
{
	static int stage() throws Exception
	{
		return (Integer)Emulator.get(Emulator.game(), "game_tutorialStage");
	}

	static boolean is(String flag) throws Exception
	{
		return (Boolean)Emulator.get(Emulator.game(), flag);
	}

	@Test
	public void firstTutorialUnlocksLevelOne() throws Exception
	{
		Emulator.start();
		Emulator.toMainMenu(Emulator.SOFT_RIGHT);
		Emulator.key(Emulator.OK);
		assertTrue(Emulator.menuIs("m_menuLevelSel"));
		Emulator.key(Emulator.OK);
		assertTrue("tutorial running", Emulator.waitFor(() -> Emulator.scene() == 0x2000
			&& (Integer)Emulator.get(Emulator.game(), "game_state") == 1, 20000));
		assertTrue(is("game_tutorialMode"));

		int lastStage = -1;
		long lessons = 0;
		boolean[] seen = new boolean[15];
		long end = System.currentTimeMillis() + 120000;
		while (Emulator.scene() == 0x2000 && System.currentTimeMillis() < end)
		{
			int stage = stage();
			if (stage >= 0 && stage < 15)
				seen[stage] = true;
			if (stage == 4 && lessons == 0)
				lessons = System.currentTimeMillis();
			if (is("game_kingSpeech"))
				Emulator.hold(Emulator.OK, 100); // next page of the speech
			else if (stage >= 4 && stage <= 6)
				Emulator.hold(Emulator.UP, 300); // roll forward
			else if (stage == 10 || stage == 11)
				Emulator.hold(Emulator.LEFT, 300); // steer
			else if ((stage == 7 || stage == 12 || stage == 14) && is("game_tutorialContinue"))
				Emulator.hold(Emulator.SOFT_LEFT, 300); // continue
			Thread.sleep(250);
			lastStage = stage;
		}
		assertEquals("last stage", 14, lastStage);
		// Each lesson stage gives a hint and moves on by itself after 10 s: quicker, the keys moved them
		assertTrue("lessons by keys", System.currentTimeMillis() - lessons < 10000);
		// The stages that wait for a key (the others last one frame or a speech)
		for (int s : new int[] { 4, 7, 10, 12, 14 })
			assertTrue("stage " + s, seen[s]);

		assertTrue(Emulator.waitFor(() -> Emulator.scene() == 0x1001, 5000));
		assertTrue("level select", Emulator.menuIs("m_menuLevelSel"));
		Object game = Emulator.game();
		assertEquals(1, (Integer)Emulator.get(game, "game_levelsUnlocked") & 1);
		assertEquals(1, Emulator.get(game, "game_tutorialsCompleted"));

		// Saved: config record 1, ints 6 (levels unlocked) and 8 (tutorials completed)
		RecordStore rs = RecordStore.openRecordStore("config", false);
		java.nio.IntBuffer saved = java.nio.ByteBuffer.wrap(rs.getRecord(1)).asIntBuffer();
		rs.closeRecordStore();
		assertEquals(1, saved.get(6) & 1);
		assertEquals(1, saved.get(8));
	}
}
