import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the packaged MIDlet (target/Katamari.jad) in MicroEmulator headless on a 320x240 screen
 * and reaches into it. The MIDlet's classes are loaded by MicroEmulator's MIDlet class loader, so
 * the game is read by reflection. Each test class runs in its own JVM (see the pom).
 */
final class Emulator
{
	// MIDP key codes
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static Object midlet;

	static void start() throws Exception
	{
		// The JAD under target must already be built when the tests start.
		Headless.main(new String[] { "--resizableDevice", "320", "240", "target/Katamari.jad" });
		midlet = MIDletBridge.getCurrentMIDlet();
		// Waits until the game object exists and has finished initialising; game() returns null
		// until then.
		waitFor(() -> game() != null && (Boolean)getStatic("Variables", "bAppInitialised"), 20000);
	}

	/** Starts the MIDlet again after it has quit; the record stores are kept. */
	static void relaunch() throws Exception
	{
		Object old = midlet;
		Method instance = Common.class.getDeclaredMethod("getInstance");
		instance.setAccessible(true);
		((Common)instance.invoke(null)).initMIDlet(true);
		// Waits for a new instance of the game's MIDlet class, not just any change of the current
		// MIDlet.
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != old && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("Katamari"), 10000);
		midlet = MIDletBridge.getCurrentMIDlet();
		waitFor(() -> game() != null && (Boolean)getStatic("Variables", "bAppInitialised"), 20000);
	}

	static Class<?> type(String name) throws Exception
	{
		// Classes must come from the MIDlet's loader. The test's own loader would give different
		// Class objects that the running game does not use.
		return Class.forName(name, true, midlet.getClass().getClassLoader());
	}

	/** A new object of one of the game's classes, built with the game as its only argument. */
	static Object create(String cls) throws Exception
	{
		java.lang.reflect.Constructor<?> c = type(cls).getDeclaredConstructor(type("TheGame"));
		c.setAccessible(true);
		return c.newInstance(game());
	}

	static Object game()
	{
		try
		{
			// Any failure, including a null midlet before start, counts as no game yet, so waitFor
			// keeps polling.
			return getStatic("TheGame", "m_g");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	static Field field(Class<?> c, String name) throws Exception
	{
		// Walks up the superclasses so inherited fields are found. The most derived declaration
		// wins.
		for (; c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			}
			catch (NoSuchFieldException e)
			{
			}
		}
		throw new NoSuchFieldException(name);
	}

	static Object get(Object target, String name) throws Exception
	{
		return field(target.getClass(), name).get(target);
	}

	static void set(Object target, String name, Object value) throws Exception
	{
		field(target.getClass(), name).set(target, value);
	}

	static Object getStatic(String cls, String name) throws Exception
	{
		return field(type(cls), name).get(null);
	}

	static void setStatic(String cls, String name, Object value) throws Exception
	{
		field(type(cls), name).set(null, value);
	}

	static Object call(Object target, String name, Object... args) throws Exception
	{
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
		{
			for (Method m : c.getDeclaredMethods())
			{
				// Matches on name and argument count only. Among overloads with the same count,
				// whichever getDeclaredMethods lists first is called.
				if (m.getName().equals(name) && m.getParameterCount() == args.length)
				{
					m.setAccessible(true);
					return m.invoke(target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	static int scene() throws Exception
	{
		return (Integer)get(game(), "scene_nCurrentScene");
	}

	static String text(int index) throws Exception
	{
		return ((String[])get(get(game(), "m_gameText"), "m_Text"))[index];
	}

	/** Waits until a menu takes keys: it ignores them for 400 ms after it opens. */
	static void menuReady() throws Exception
	{
		waitFor(() -> (Integer)get(game(), "scene_timer") >= 400, 3000);
	}

	/** A key press once the menu takes keys, then time to act on it */
	static void key(int code) throws Exception
	{
		menuReady();
		press(code);
		Thread.sleep(300);
	}

	static boolean menuIs(String menu) throws Exception
	{
		Object menus = get(game(), "m_menuMgr");
		return get(menus, "m_menuCurrent") == get(menus, menu);
	}

	/** Splash: language (OK), music (musicKey: left soft key yes, right no), logos (wait), title (OK) */
	static void toMainMenu(int musicKey) throws Exception
	{
		// Each 50 ms poll reads the state afresh and presses the key that state wants. States 4
		// and 5 get no key and end on their own timeouts.
		if (!waitFor(() ->
		{
			if (scene() == 0x4000)
			{
				int state = (Integer)get(get(game(), "m_splashScreen"), "nState");
				if (state == 2 || state == 6)
					press(OK);
				if (state == 3)
					press(musicKey);
			}
			return scene() == 0x1001;
		}, 40000))
			throw new AssertionError("main menu");
	}

	/** Presses and releases a key on the running MIDlet's display, as the emulator's keypad does. */
	static void press(int keyCode) throws Exception
	{
		// Press then release, so the game sees one press and no held key.
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		Thread.sleep(150);
	}

	/** Holds a key down for a while, across several frames of the game loop, then releases it. */
	static void hold(int keyCode, long millis) throws Exception
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		Thread.sleep(millis);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		Thread.sleep(150);
	}

	interface Condition
	{
		boolean holds() throws Exception;
	}

	static boolean waitFor(Condition condition, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
		{
			if (condition.holds())
				return true;
			Thread.sleep(50);
		}
		// Checked once more after the deadline, so a condition that turns true during the last
		// sleep still counts.
		return condition.holds();
	}
}
