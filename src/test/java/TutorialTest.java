import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Both tutorials played to their end by key presses: the king's speeches (OK turns a page),
 * "continue" (left soft key) and each lesson's keys, held for a few frames as the lesson stages read
 * the held keys. Tutorial 1 unlocks level 1 and tutorial 2; each end saves and shows level select.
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
	public void bothTutorialsRunToTheirEnd() throws Exception
	{
		Emulator.start();
		Emulator.toMainMenu(Emulator.SOFT_RIGHT);
		Emulator.key(Emulator.OK);
		assertTrue(Emulator.menuIs("m_menuLevelSel"));
		Emulator.key(Emulator.OK);
		assertTrue("tutorial running", Emulator.waitFor(() -> Emulator.scene() == 0x2000
			&& (Integer)Emulator.get(Emulator.game(), "game_state") == 1, 20000));
		assertTrue(is("game_tutorialMode"));

		// Lesson timing starts at stage 4, and tutorial 1 must end at stage 14.
		long lessons = play(4, 14, (stage) ->
		{
			if (stage >= 4 && stage <= 6)
				Emulator.hold(Emulator.UP, 300); // roll forward
			else if (stage == 10 || stage == 11)
				Emulator.hold(Emulator.LEFT, 300); // steer
		});
		// Each lesson gives a hint and moves on by itself after 10 s; three of them would take 30 s
		assertTrue("lessons by keys", lessons < 20000);
		assertTrue(Emulator.waitFor(() -> Emulator.scene() == 0x1001, 5000));
		assertTrue("level select", Emulator.menuIs("m_menuLevelSel"));
		Object game = Emulator.game();
		// Only bit 0 is checked; other bits of the unlock mask are left free.
		assertEquals(1, (Integer)Emulator.get(game, "game_levelsUnlocked") & 1);
		assertEquals(1, Emulator.get(game, "game_tutorialsCompleted"));

		// Saved: config record 1, ints 6 (levels unlocked) and 8 (tutorials completed)
		RecordStore rs = RecordStore.openRecordStore("config", false);
		// ByteBuffer reads big-endian, so int 6 is bytes 24 to 27 and int 8 is bytes 32 to 35.
		java.nio.IntBuffer saved = java.nio.ByteBuffer.wrap(rs.getRecord(1)).asIntBuffer();
		rs.closeRecordStore();
		assertEquals(1, saved.get(6) & 1);
		assertEquals(1, saved.get(8));

		// Tutorial 2, now listed above level 1: strafing (1 / 3), turning round (OK) and the dash
		Emulator.key(Emulator.UP);
		Emulator.key(Emulator.OK);
		// Tutorial 2 starts at stage 666; timing is counted from 668.
		assertTrue(Emulator.waitFor(() -> Emulator.scene() == 0x2000 && stage() == 666, 20000));
		lessons = play(668, 682, (stage) ->
		{
			if (stage == 668 || stage == 669)
				Emulator.hold('1', 300);
			else if (stage == 673 || stage == 674)
				Emulator.hold(Emulator.OK, 300);
			else if (stage == 678 || stage == 679)
				for (int i = 0; i < 3; i++)
					Emulator.hold(Emulator.UP, 120); // three taps
		});
		assertTrue("lessons by keys", lessons < 20000);
		assertTrue(Emulator.waitFor(() -> Emulator.menuIs("m_menuLevelSel"), 5000));
		assertEquals(2, Emulator.get(game, "game_tutorialsCompleted"));
	}

	/**
	 * keys may throw, so the lambdas can call Emulator.hold without a catch.
	 */
	interface Lesson
	{
		void keys(int stage) throws Exception;
	}

	/**
	 * Plays a running tutorial to its last stage: OK turns a speech page, the left soft key
	 * continues where the king asks, the lesson keys do the rest. Returns how long the lessons
	 * from stage first on took.
	 */
	static long play(int first, int last, Lesson lesson) throws Exception
	{
		int lastStage = -1;
		long start = 0;
		// A 2-minute bound. The loop ends as soon as the scene leaves 0x2000.
		long end = System.currentTimeMillis() + 120000;
		while (Emulator.scene() == 0x2000 && System.currentTimeMillis() < end)
		{
			int stage = stage();
			// If stage first is never seen, start stays 0 and the returned time is the clock
			// itself, which fails the 20 s assert.
			if (stage == first && start == 0)
				start = System.currentTimeMillis();
			if (is("game_kingSpeech"))
				Emulator.hold(Emulator.OK, 100); // next page of the speech
			else if (is("game_tutorialContinue"))
				Emulator.hold(Emulator.SOFT_LEFT, 300); // continue
			else
				lesson.keys(stage);
			// Polls every 250 ms, after the key hold.
			Thread.sleep(250);
			lastStage = stage;
		}
		// lastStage is the stage seen in the last poll before the scene changed.
		assertEquals("last stage", last, lastStage);
		return System.currentTimeMillis() - start;
	}
}
