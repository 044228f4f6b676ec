/*
 * Stand-in for the BlackBerry API class net.rim.device.api.system.Application, which is not
 * available outside the handset runtime. MicroEmulator sends MIDP key events only, so it just
 * holds the listener; no platform key event is ever delivered to it.
 */
package net.rim.device.api.system;

public class Application
{
	private static final Application application = new Application();
	private KeyListener listener;

	public static Application getApplication()
	{
		return application;
	}

	public void addKeyListener(KeyListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Empty here; on BlackBerry this turns keyUp delivery on or off.
	 */
	public void enableKeyUpEvents(boolean enable)
	{
	}
}
