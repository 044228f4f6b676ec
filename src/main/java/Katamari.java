import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the game canvas on the first start and forwards pause and resume to it.
 */
public class Katamari extends MIDlet
{
	public static Katamari instance;

	TheGame game;
	boolean bPaused = false;

	protected void startApp()
	{
		// startApp is called again on every resume, so only the first call builds the game.
		if (game == null)
		{
			instance = this;
			game = new TheGame(this);
			try
			{
				game.Start();
			}
			catch (Exception e)
			{
				// A failed start is printed, not rethrown, so startApp still returns.
				e.printStackTrace();
			}
		}
		else if (bPaused)
		{
			// Only a resume after pauseApp restarts the game thread
			bPaused = false;
			game._showNotify();
		}
	}

	protected void pauseApp()
	{
		bPaused = true;
		game._hideNotify();
	}

	protected void destroyApp(boolean unconditional)
	{
		if (game != null)
			game.End();
	}
}
