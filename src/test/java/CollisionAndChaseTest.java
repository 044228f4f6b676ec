import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The geometry the levels rest on, run on the live game: a wall line against a collision cell of a
 * map whose grid is not square, and a chaser walking home.
 */
public class CollisionAndChaseTest
{
	/**
	 * create passes the live game to Vec3's constructor. Only x and y are set; the other
	 * components keep the constructor's values.
	 */
	static Object vec(Object game, int x, int y) throws Exception
	{
		Object v = Emulator.create("Vec3");
		int[] val = (int[])Emulator.get(v, "val");
		val[0] = x;
		val[1] = y;
		return v;
	}

	@BeforeClass
	public static void start() throws Exception
	{
		Emulator.start();
	}

	@Test
	public void lineThroughTheLowerPartOfATallCellHitsIt() throws Exception
	{
		Object game = Emulator.game();
		// With this grid a cell is twice as tall as it is wide.
		Emulator.set(game, "game_nGridSizeX", 256);
		Emulator.set(game, "game_nGridSizeY", 512);
		// Enters by the left side at y 435 and leaves by the bottom, below the cell's first 256 rows
		Object hit = Emulator.call(game, "LineIntersectsRect", vec(game, -40, 384), vec(game, 96, 560), vec(game, 0, 0), vec(game, 256, 512));
		assertTrue((Boolean)hit);
	}

	@Test
	public void chaserAwayFromThePlayerStepsHomeAtPathSpeed() throws Exception
	{
		// Entity 0 and vertex 0 at the origin make the origin home. The player, at x 1000 in the
		// same 8.8 fixed point as m_x, is far from the chaser.
		Object game = Emulator.game();
		((short[][])Emulator.getStatic("TheGame", "game_map_entities"))[0][0] = 0;
		((short[][])Emulator.getStatic("TheGame", "game_map_vertices"))[0][0] = 0;
		((short[][])Emulator.getStatic("TheGame", "game_map_vertices"))[0][1] = 0;
		((int[])Emulator.get(Emulator.get(game, "game_worldPos"), "val"))[0] = 1000 << 8;

		Object chaser = Emulator.create("GameObject");
		Emulator.set(chaser, "m_x", 10 << 8);
		Emulator.set(chaser, "m_y", 10 << 8);
		Emulator.call(chaser, "chase_Update", 50);

		// Home is the map origin; 50 ms at the path code's 8 units a millisecond is about 400
		int dx = (10 << 8) - (Integer)Emulator.get(chaser, "m_x");
		int dy = (10 << 8) - (Integer)Emulator.get(chaser, "m_y");
		// Both components must be positive, so the step points toward the origin. The squares fit
		// in an int, since neither component exceeds 10 << 8.
		int step = (int)Math.sqrt(dx * dx + dy * dy);
		assertTrue("step " + step, dx > 0 && dy > 0 && step > 300 && step < 450);
	}
}
