import com.cyreria.gamestore.common.GameStore;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;
import net.rim.device.api.system.KeyListener;

/**
 * Game canvas for a BlackBerry MIDlet: runs its own update/repaint loop on a thread, draws through
 * an off-screen back buffer, and maps BlackBerry keys, trackball and soft keys onto game key
 * codes.
 */
public class TheGame extends Canvas implements Runnable, CommandListener, KeyListener
{
  final Variables variables = new Variables();

	//BlackBerry soft key icons
	Image bb_app_key=null, bb_back_key=null;
	int softkeyRightID=0, softkeyLeftID=0;

	long	system_nLastTime;
	int		system_nCanvasWidth;
	int		system_nCanvasHeight;
	boolean	system_bAssetLoading;
	long	system_nTimeStart;
	Thread  system_ThreadRunner;

	int		scene_nCurrentScene;
	SplashScreen m_splashScreen;


	int		game_state;

	public static MIDlet m_Midlet;

	static Graphics m_CurrentGraphics;

	public boolean m_bPaintHourglass = false;
	boolean m_bNeedsRepaint = false;
	
	//Application key related stuff
	public static int storedBlackberryKey = -1;
	
	//BlackBerry key listener - soft keys are passed on to the game
    public boolean keyDown(int keyCode, int time)
    {

      // These platform key codes are consumed and forwarded as soft key presses; returning false
      // for any other code lets the normal Canvas keyPressed path handle it.
      switch(keyCode)
      {
      
        case 1245184   :
        case 17039360  :
        case 268566528 :
            //if we're using GameStore display, then pass through a softkey right
            if(GameStore.instance.parent != null && GameStore.instance.isModuleRunning(0))
            {
              // While GameStore module 0 is running it takes the right soft key as 1 and the left
              // as 2, and the game scene sees nothing.
              GameStore.instance.getModule(0).keyPressed(1);
            }
            else
            {
              try {
                // 0x80 is the right soft key code passed to the scene here; failures are swallowed
                // so the key listener never throws.
                scene_KeyPressed(0x80);
              } catch(Exception e) {}
            }
            
            return true;
          
            
        case 1769472 :

          //if we're using GameStore display, then pass through a softkey left
          if(GameStore.instance.parent != null && GameStore.instance.isModuleRunning(0))
          {
            GameStore.instance.getModule(0).keyPressed(2);
            
          }
          else
          {
            try {
              scene_KeyPressed(0x40);
            } catch(Exception e) {}
          }
          return true;
            
          
      }
      return(false);

    }
    
    public boolean keyRepeat(int keyCode, int time)
    {
      return(true);
    }

    public boolean keyStatus(int keyCode, int time)
    {
      return(true);
    }

    /**
     * The release is only recorded here and delivered to the scene at the end of paint, so a press
     * and its release never reach the scene in the same call.
     */
    public boolean keyUp(int keyCode, int time)
    {
    
      //the key is released later in the paint method
      if(GameStore.instance.parent == null || GameStore.instance.isModuleRunning(0) == false)
      {
        keycodeToRelease = keyCode;
      }
      
      return(true);
    }

    public boolean keyChar(char key, int status, int time)
    {
      return(true);
    }
	
	boolean keyForDash = false;

	protected synchronized void keyPressed(int code)
	{
		// Must be tested before the remap below turns 'e' into '2', otherwise the flag could never
		// be set.
		if (code == 'e') {
			keyForDash = true;
		} else {
			keyForDash = false;
		}

		switch (code)
		{
		case 'w': code = '1';break;
		case 'e': code = '2';break;
		case 'r': code = '3';break;
		case 's': code = '4';break;
		case 'd': code = '5';break;
		case 'f': code = '6';break;
		case 'z': code = '7';break;
		case 'x': code = '8';break;
		case 'c': code = '9';break;
		case 'a': code = '*';break;
		case 'q': code = '#';break;
		}

		/**Wheel / trackball directions **/
		boolean wheelPress = false;
		// Trackball events arrive as small raw codes (1, 6, 2, 5, -8) and become the keypad
		// directions '2', '8', '4', '6', '5'; only these set wheelPress, the letter keys do not.
		if (code==1) {
			code = '2';		wheelPress=true;
		}
		else
			//other code if we have keyboard on device
			if (code=='e') {
				code = '2';
			}
			else
				if (code==6) {
					code = '8';		wheelPress=true;
				}
				else
					if (code=='x') {
						code = '8';
					}
					else
						//so now we have 2,6,8 and 4
						if (code==2) {
							code = '4';		wheelPress=true;
						}
						else
							if (code=='s') {
								code = '4';
							}
							else
								if (code==5) {
									code = '6';		wheelPress=true;
								}
								else
									if (code=='f') {
										code = '6';
									}
									else
										if (code==-8) {
											code = '5';		wheelPress=true;
										}
										else
											if (code=='d') {
												code = '5';
											}
											else
												//so now we have also added the centre/enter key
												if (code==8) {
													// The enter key reaches the translator as -8.
													code = -8;
												}

		if(wheelPress)
		{
			// The trackball repeats the same direction; a repeat of the stored key is dropped so
			// one roll is not seen as many presses.
			if(storedBlackberryKey==code)
			{
				//so dont process as we have received this wheel event before
				return;
			}
			else
			{
				//direction pad press
				if(storedBlackberryKey!=code)
				{
					//so now we have received a new direction we need to release the old one
					keyReleased(storedBlackberryKey);
				}
				//store new key pressed as stored
				storedBlackberryKey=code;

				/* Start a thread to release a wheel click */
				new Thread()
				{
					// The release is only queued in keycodeToRelease, so the press still reaches
					// the scene below before paint delivers the release.
					public void run()
				{
						keyReleased(storedBlackberryKey);
						storedBlackberryKey = -1;
					}
				}.start();

			}
		}
		// Code -10 is dropped without going to the scene.
		if (code == -10) {
			return;
		}


		//first we must convert incoming code to the game code
		int nGameCode = 0;

		try
		{
			//codes in the 0x90000 range are not translated
			if((code & 0xffff0)!=0x90000)
			{
				// nGameCode stays 0 for codes whose bits 4-19 equal 0x90000, so the scene gets 0
				// for those codes.
				nGameCode = FMTranslateKey(code);
			}

			scene_KeyPressed(nGameCode);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (Error e)
		{
			
			// An Error from the scene, such as running out of memory, shuts the whole MIDlet down
			// instead of carrying on in an unknown state.
			End();
			m_Midlet.notifyDestroyed();
			return;
		}

		if (m_bNeedsRepaint)
			m_bNeedsRepaint = false;



		if(GameStore.instance.parent != null && GameStore.instance.isModuleRunning(0) == false)
		{
			// Music is started again after a key press whenever the GameStore parent is set but
			// its module 0 is not running.
			if(Variables.system_bMusicOn)
				game_StartMusic(-1);
		}
	}


	public static int keycodeToRelease = 0;
	int currMapID;

	protected synchronized void keyReleased(int code)
	{
	
	  
		keycodeToRelease = code;
	}




	int COMMAND_POSITIVE = 8,COMMAND_NEGATIVE = 2;





	/**
	 * Only sets up the splash screen and starts the game thread; system_Start runs on that thread,
	 * so loading does not block the caller.
	 */
	public void Start() throws Exception
	{
		Variables.bAppInitialised = false;

		system_bAssetLoading = true;
		system_nLastTime = System.currentTimeMillis();



		m_splashScreen = new SplashScreen(this);



		system_nTimeStart = System.currentTimeMillis();

		system_ThreadRunner = new Thread(this);
		 system_ThreadRunner.start();

	}


	long lastPaintTime = (long)0;
	long thisPaintTime = (long)0;

	public synchronized void paint(Graphics g)
  {
  
    thisPaintTime = System.currentTimeMillis();


		// The back buffer saves us having to update the screen each time
		if(Variables.backBuffer==null)
    {
      // Created on the first paint, sized to the canvas at that moment.
      Variables.backBuffer = Image.createImage(getWidth(),getHeight());
    }
   

		try
		{
			if (Variables.system_bExit)
			    return;

			m_CurrentGraphics = Variables.backBuffer.getGraphics();


			if (m_bPaintHourglass)
	      asset_DrawImage(806, (system_nCanvasWidth-16)>>1, (system_nCanvasHeight-24)>>1);
			else
			{

				if (!Variables.system_bExit)
				{

				    try
					{
						scene_Render();
					}
					catch (Exception e)
					{

					}
				}
			}



			//paint back buffer
			g.drawImage(Variables.backBuffer,0,0,Graphics.TOP|Graphics.LEFT);


			/**draw the soft key icons*/
			if(softkeyLeftID>0)
			{
				try
				{
					g.drawImage(bb_app_key,3,system_nCanvasHeight-17,0);
				}
				catch(Exception e)
				{

				}

			}
			if(softkeyRightID>0)
			{
				try
				{
					g.drawImage(bb_back_key,system_nCanvasWidth-20,(system_nCanvasHeight-17)+2,0);
				}
				catch(Exception e)
				{

				}
			}
			/**end soft key icons*/

			//reset soft key IDs
			softkeyRightID = 0;
			// Soft key icons last for one frame only; the scene has to set the IDs again every
			// render.
			softkeyLeftID  = 0;

		}
		catch (Exception e)
		{

		}
		// Key releases wait until after rendering, so the frame in which a key was pressed is
		// still drawn as pressed.
		if (this.keycodeToRelease != 0)
		{
			int nGameCodeToRelease = FMTranslateKey(keycodeToRelease);

			scene_KeyReleased(nGameCodeToRelease);

			keycodeToRelease = 0;
		}
	}




	static boolean bAssertionsStarted = false;
	static boolean bAssertionSet = false;

	static boolean exitViaPlatformRequest = false;

	public static void ReportError(String s1, String s2)
	{
		// Errors raised before the game thread has started are ignored.
		if (!bAssertionsStarted)
        {
       	 return;
        }

		// Only the first error is shown; bAssertionSet also stops the main loop from destroying
		// the MIDlet, so the TextBox stays on screen.
		if (!bAssertionSet)
		{
			String allStr = s2;

			long mem = Runtime.getRuntime().freeMemory();

			allStr +=  " free mem = ";
			allStr += Long.toString(mem);


			TextBox text = new TextBox(s1, allStr, 1000, 0);
			Display.getDisplay(m_Midlet).setCurrent(text);




			bAssertionSet = true;
		}
	}


	public static void Assert(int x, String szFile, int nLine)
	{
		if (x == 0)
		{
			String sFile = szFile;
			sFile = sFile + " Line="+nLine;
			ReportError("Assert", sFile);
		}
	}

	public static void Assert(boolean x, String szFile, int nLine)
	{
		if (x == false)
		{
			String sFile = szFile;
			sFile = sFile + " Line="+nLine;
			ReportError("Assert", sFile);
		}
	}

	public static void AssertExtra(boolean x, String szFile, int nLine, String sExtra)
	{
		if (x == false)
		{
			String sFile = szFile;
			sFile = sFile + " Line="+nLine + " Error: ";
			sFile = sFile + sExtra;
			ReportError("Assert", sFile);
		}
	}

	public static void AssertExtra(int x, String szFile, int nLine, String sExtra)
	{
		if (x == 0)
		{
			String sFile = szFile;
			sFile = sFile + " Line="+nLine + " Error: ";
			sFile = sFile + sExtra;
			ReportError("Assert", sFile);
		}
	}


	public static int nextSoundToPlay = -1;
	public static long manualSoundLoopTriggerTime = 0;

	static public long musicStartRequestTime = 0;

	public boolean kickOff = false;


  boolean doSaveOptions = false;

  public void run()
  {
    if (!Variables.bAppInitialised)
    {
      system_bAssetLoading = true;

      try
      {
        system_Start();
      }
      catch (Exception e)
      {
        e.printStackTrace();

        Variables.system_bExit = true;
        Variables.bAppInitialised = true;
        return;
      }

      system_bAssetLoading = false;

      system_nLastTime = System.currentTimeMillis();
      Variables.bAppInitialised = true;
    }

    if (!bAssertionsStarted)
    {
            bAssertionsStarted = true;
    }

    // Setting system_ThreadRunner to another thread or to null ends this loop.
    kickOff = (system_ThreadRunner == Thread.currentThread());

    while (system_ThreadRunner == Thread.currentThread())
    {

      try{


            //restart the canvas after a long gap between paints in the game scene
            if(lastPaintTime == 0)
            {
              lastPaintTime = thisPaintTime;
            }
            else
            {

              int tol = 6;
              tol *= 1000;

              // If more than 6000 ms pass between paints while in a 0x2000 scene with game_state
              // 1, hide/show is called to wake the canvas.
              if(thisPaintTime - lastPaintTime > tol)
              {

                lastPaintTime = thisPaintTime;

                if ((scene_nCurrentScene & 0x2000)!=0 && (game_state == 1))
                {
                  hideNotify();
                  Thread.sleep(100);
                  showNotify();
                }

              }
              else
              {
                //update the last paint time
                lastPaintTime = thisPaintTime;
              }
            }


			// keep looping while the canvas is not shown
            if (!isShown())
            {
            	// Spins without sleeping while the canvas is hidden.
            	continue;
            }

            // Pausing ends the thread; the loop only comes back through a new call to run.
            if (Variables.system_bAppPaused)
                return;


            if (Variables.system_bExit)
            {
                if (exitViaPlatformRequest)
                {
                    asset_FreeSoundEngine();
                    m_Midlet.notifyDestroyed();
                    return;
                }

                if (!bAssertionSet)
                {
                    hideNotify();
                    End();
                    m_Midlet.notifyDestroyed();
                }
                return;
            }


			try
			{
				// 'DT' delta time in milli-seconds
				int nDT = 0;
				int nTimes=0;
				long nTime = System.currentTimeMillis();
				long nLong = (long)(nTime - system_nLastTime);

				// Example: 250 ms since the last frame gives nDT 250, clamped to 100, so one long
				// stall moves the game at most 100 ms; a 0 ms gap skips the update.
				nDT = (int)nLong;
				system_nLastTime = nTime;

				nTimes=1;

				//clamp the frame time
				if(nDT>100) nDT=100;

				if(nDT==0) nTimes=0;


				if ((!system_bAssetLoading) && (!Variables.system_bExit))
				{
					int count;
				for (count=0; count<nTimes; count++){
                                scene_Update(nDT);
				}

				}

			}
			catch (Exception e)
			{

				Variables.system_bExit = true;
			}
			catch (Error e)
			{

				Variables.system_bExit = true;
			}

			if (!Variables.system_bExit)
			{
			 	try
				{
						try
						{
			    		// Two 50 ms sleeps around repaint give about 100 ms per frame plus update
			    		// time; the next nDT measures the whole gap.
			    		Thread.sleep(50);
			    	}
			    	catch(Exception e)
			    	{

			    	}
					repaint();

					try
					{
			    		Thread.sleep(50);
			    	}
			    	catch(Exception e)
			    	{

			    	}
				}
				catch (Exception e)
				{

				}
			}
			else
			{

				if (!bAssertionSet)
				{
					hideNotify();
					End();
					m_Midlet.notifyDestroyed();
				}
				return;
			}

		}
		catch (Throwable e)
		{

		}

	}
  }




	protected void sizeChanged (int a, int b)
	{
	}


	boolean doSizeChanged = false;



} // end class
