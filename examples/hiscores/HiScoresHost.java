import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import com.cyreria.gamestore.common.GameStore;
import com.cyreria.gamestore.common.IGamesStore;

/**
 * An example host of the hiscores module (GameStore module 1): it sends a score, asks for the table
 * nearest to it and prints the status and what getString returns, then quits. HiScoresHost.jad
 * beside it names the server (Hs-URL) and the application (Hs-App).
 */
public class HiScoresHost extends MIDlet implements IGamesStore, Runnable
{
	protected void startApp()
	{
		// startApp must return promptly, and run blocks while it polls the module, so the requests
		// run on their own thread.
		new Thread(this).start();
	}

	public void run()
	{
		// The parent is set before the first startModule so the module has a host to ask for its
		// JAD attributes and display.
		GameStore.instance.setParent(this);
		request(HISCORES_SEND_SCORES, "ann", 1200);
		request(HISCORES_REQUEST_NEAREST, "ann", 1200);
		System.out.println("table:\n" + GameStore.instance.getString(HISCORES_MODULE, 1));
		notifyDestroyed();
	}

	void request(int kind, String name, int score)
	{
		// The last value is the number of table rows asked for.
		GameStore.instance.startModule(HISCORES_MODULE, new Object[] {new Integer(kind), name, new Integer(score), new Integer(5)});
		// Polls every 200 ms. Any status other than in progress, success or error, ends the wait.
		while (GameStore.instance.getOperationResult(HISCORES_MODULE) == HISCORES_UPLOAD_IN_PROGRESS)
		{
			try
			{
				Thread.sleep(200);
			}
			catch (InterruptedException e)
			{
			}
		}
		System.out.println("request " + kind + ": status " + GameStore.instance.getOperationResult(HISCORES_MODULE));
	}

	public String getLanguage()
	{
		return "en";
	}

	public String getJadAttribute(String key)
	{
		return getAppProperty(key);
	}

	public Display getDisplay()
	{
		return Display.getDisplay(this);
	}

	public void terminateApp()
	{
		notifyDestroyed();
	}

	public void connectBuyURI(String url)
	{
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}
}
