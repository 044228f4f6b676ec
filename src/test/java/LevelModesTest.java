import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One level of each mode won and one lost by the mode's own rule in the game's victory check, each played by key presses
 * from level select through loading, briefing, objectives and results. Steering the ball to objects blindly is
 * impractical: the test sets what the rule reads (the clock, the ball size or the score) and the game applies the rule.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelModesTest
{
	/**
	 * BACK, the right soft key, refuses music at the splash and leaves results and story scenes.
	 */
	static final int OK = Emulator.OK, LEFT_SOFT = Emulator.SOFT_LEFT, BACK = Emulator.SOFT_RIGHT;
	static Object game;
	interface Step { void go() throws Exception; }

	@BeforeClass
	public static void start() throws Exception
	{
		Emulator.start();
		Emulator.toMainMenu(BACK);
		// OK on the root menu's first item, Play, opens level select.
		Emulator.key(OK);
		game = Emulator.game();
	}

	static int i(String f) throws Exception { return (Integer)Emulator.get(game, f); }
	static boolean b(String f) throws Exception { return (Boolean)Emulator.get(game, f); }
	static void set(String f, int v) throws Exception { Emulator.set(game, f, v); }
	static void waitFor(String what, Emulator.Condition c) throws Exception { assertTrue(what, Emulator.waitFor(c, 20000)); }

	static void pressUntil(String what, java.util.concurrent.Callable<Integer> key, Emulator.Condition done) throws Exception
	{
		// Repeats a 100 ms hold every 150 ms, for up to 40 s, since a screen may not yet take keys
		// when the first press comes.
		for (long end = System.currentTimeMillis() + 40000; !done.holds() && System.currentTimeMillis() < end; Thread.sleep(150))
			Emulator.hold(key.call(), 100);
		assertTrue(what, done.holds());
	}

	/** From level select (its unlock bit set, its row selected, OK; -1: already loading) through loading, briefing (OK
	 * turns pages), objectives (OK); the rule's state set; the results, a win saved as completed; left by OK or lossKey */
	static void level(int level, Step rule, boolean won, int lossKey) throws Exception
	{
		// -1 means the level is already loading, as after Retry.
		if (level >= 0)
		{
			assertTrue("level select", Emulator.menuIs("m_menuLevelSel"));
			set("game_levelsUnlocked", i("game_levelsUnlocked") | 1 << level);
			// Rows are offset by 2: level n is row n + 2.
			Emulator.set(Emulator.get(Emulator.get(game, "m_menuMgr"), "m_menuLevelSel"), "m_selected", level + 2);
			Emulator.key(OK);
		}
		// game_state 2 is loading, 1 playing, 3 paused and 4 results.
		waitFor("loading", () -> Emulator.scene() == 0x2000 && i("game_state") == 2);
		waitFor("briefing", () -> i("game_state") == 1 && b("game_kingSpeech"));
		pressUntil("objectives", () -> OK, () -> !b("game_kingSpeech") && b("game_briefObjectives"));
		pressUntil("playing", () -> OK, () -> !b("game_briefObjectives") && !b("game_paused"));
		// With no rule the level is left in play, for tests that pause, retry or quit instead.
		if (rule == null) return;
		rule.go();
		waitFor("results", () -> i("game_state") == 4);
		assertEquals(won, b("game_bVictory"));
		javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("config", false);
		int saved = java.nio.ByteBuffer.wrap(rs.getRecord(1)).getInt(28); // int 7 of the config: levels completed
		rs.closeRecordStore();
		// Only a win must be saved: the current level's bit must be set both in the record and in
		// memory.
		assertTrue("saved", !won || (saved & i("game_levelsCompleted") & 1 << i("game_currentLevel")) != 0);
		// After a win, or while the king speaks, OK goes on. Otherwise lossKey chooses: the left
		// soft key retries and BACK leaves.
		pressUntil("left results", () -> won || b("game_kingSpeech") ? OK : lossKey, () -> i("game_state") != 4);
	}

	/** The clock set 300 ms short of the level's time limit */
	static void timeOut() throws Exception { set("game_Time", i("game_goalTime") - 300); }

	/** Sets the ball size and the HUD's size (what the rule reads) to the goal: the king's line 1 (OK), then time-out */
	static void goalSize() throws Exception
	{
		set("game_kataSize", i("game_goalSize") << 8);
		set("game_kataLastSize", i("game_goalSize") << 8);
		// Reaching the goal size sets bVictory and starts the king's speech. Play then runs on to
		// the time-out before the results.
		waitFor("goal speech", () -> b("game_bVictory") && b("game_kingSpeech"));
		pressUntil("goal speech read", () -> OK, () -> !b("game_kingSpeech"));
		timeOut();
	}

	/** A won batch: the next batch unlocked and the story scene, which the right soft key leaves for level select */
	static void batchDone(int nextBatch, int story) throws Exception
	{
		// nextBatch is a mask of unlock bits. For example, 0x3C is levels 2 to 5.
		assertEquals(nextBatch, i("game_levelsUnlocked") & nextBatch);
		waitFor("story", () -> Emulator.scene() == 0x20000);
		assertEquals(story, Emulator.get(Emulator.get(game, "m_storyScreen"), "m_nCutsceneID"));
		Emulator.key(BACK);
		waitFor("level select", () -> Emulator.scene() == 0x1000 && Emulator.menuIs("m_menuLevelSel"));
	}

	/** The pause menu (left soft key), then keys in it */
	static void pause(int... keys) throws Exception
	{
		// Held rather than pressed, so a frame of the game loop sees it.
		Emulator.hold(LEFT_SOFT, 100);
		waitFor("paused", () -> i("game_state") == 3);
		for (int key : keys) Emulator.key(key);
	}

	/**
	 * Tests run in name order on one game. a ends in level select and b in the root menu, where c
	 * starts.
	 */
	@Test
	public void a_everyModeWonAndLost() throws Exception
	{
		level(0, LevelModesTest::timeOut, false, LEFT_SOFT); // mode 0 size: lost at time-out under the goal, retried
		level(-1, LevelModesTest::goalSize, true, 0); // and won
		level(1, LevelModesTest::goalSize, true, 0); // unlocked by that win (batch 1); ends batch 1
		batchDone(0x3C, 1);
		level(2, LevelModesTest::timeOut, true, 0); // mode 1, a count goal: won at time-out, even with no item
		level(19, LevelModesTest::timeOut, false, BACK); // mode 1, the biggest item (T1 < 0): lost at time-out, score 0
		level(27, LevelModesTest::timeOut, true, 0); // mode 2 pairs: won at time-out; no losing rule, so the lose cheat
		level(27, () -> { for (int key : new int[] { '#', '3', '3', '8', '4' }) Emulator.press(key); }, false, BACK);
		level(13, LevelModesTest::timeOut, false, BACK); // mode 3 checkpoints: lost at time-out; won below
		level(8, LevelModesTest::goalSize, true, 0); // mode 4 size+avoid: won as mode 0
		level(17, () -> set("game_score", -1), false, BACK); // lost on touching a hazard, which sets the score to -1
	}

	@Test
	public void b_pauseMenuResizeAndCheckpointsWon() throws Exception
	{
		level(6, null, false, 0); // mode 3 on a level with a zoom map
		pause(OK); // Resume
		waitFor("resumed", () -> i("game_state") == 1);
		Object map = Emulator.get(game, "game_pTileMapImage");
		int prince = i("game_princeSize");
		set("game_kataSize", ((int[][])Emulator.get(Emulator.get(game, "variables"), "game_levelTweakables"))[6][5] + 1 << 8);
		waitFor("resized", () -> b("game_resized") && !b("game_overlayRender")); // ball past T5: rainbow, zoom map
		assertNotSame(map, Emulator.get(game, "game_pTileMapImage"));
		// Resizing lowers princeSize by one.
		assertEquals(prince - 1, i("game_princeSize"));
		pause(Emulator.DOWN, OK, LEFT_SOFT); // Retry, confirmed: a fresh level
		level(-1, () -> { // levels 7-9 set completed; every checkpoint taken in order makes the score 1 << T1
			assertTrue(!b("game_resized") && i("game_princeSize") == prince);
			set("game_levelsCompleted", i("game_levelsCompleted") | 0x380);
			set("game_score", 1 << i("game_goalSize"));
		}, true, 0);
		batchDone(0x3C00, 2);
		level(13, null, false, 0);
		pause(Emulator.UP, OK, LEFT_SOFT); // Quit (the last row), confirmed: the root menu
		waitFor("root menu", () -> Emulator.scene() == 0x1001 && Emulator.menuIs("m_menuRoot"));
	}

	@Test
	public void c_level21IsLostWithoutItsItem() throws Exception
	{
		// 0x1C marks levels 2 to 4 completed, so level 5 ends batch 2.
		Emulator.key(OK); // Play: level select
		set("game_levelsCompleted", i("game_levelsCompleted") | 0x1C);
		level(5, LevelModesTest::timeOut, true, 0); // ends batch 2, which has no story scene
		// Bit 31 stays clear because batch 2 unlocks no story scene.
		assertEquals(0, i("game_unlockedCutscenes") & 0x80000000);
		waitFor("level select", () -> Emulator.menuIs("m_menuLevelSel"));
		level(21, LevelModesTest::goalSize, false, BACK); // grown to its goal, but without the level-21 item
	}
}
