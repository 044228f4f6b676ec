/*
 * Drives the game's front-end menus: it builds a tree of Menu objects, turns key presses into
 * selection moves and item actions, and draws the animated backgrounds, item list, soft keys,
 * dialog boxes and scrolling text pages. Construct builds the menus, then Start sets layout values
 * and enters the root; after that Update and Render run each frame and share the current menu,
 * show mode and dialog state with KeyPressed. Level packs are fetched on a WebTransaction thread
 * that fills a shared WebBuffer, and Update polls that buffer's status on the menu thread to
 * rebuild the browse menu or store a pack in a record store. Unlock bit masks on the game object
 * decide which items are hidden.
 */
import com.cyreria.gamestore.common.GameStore;
import com.cyreria.gamestore.common.IGamesStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Passed to the GameStore module as its parent in startGetMoreGames; the public getJadAttribute,
 * getDisplay, terminateApp and connectBuyURI methods give that module access to the running
 * MIDlet.
 */
class MenuManager implements IGamesStore{
	
	/**
	 * State for auto_scroll_text: the character where the selected label's visible window starts,
	 * and the item index that offset belongs to (-1 when the selected label fits). When the
	 * selected index changes, the offset and timer restart at 0.
	 */
	public int menu_charOffset;
	public int menu_autoScrollTimer;
	public int menu_autoScrollItem = -1;
	/**
	 * Cleared by auto_scroll_text once the window shows the last character of the label, and set
	 * back to true when the offset goes negative.
	 */
	public boolean menu_autoScrollLeft2Right = true;
	 /**
	  * Holds the system flags (exit, music, vibration, save-area-full) and the present layout
	  * table that this class reads and writes.
	  */
	 final Variables variables = new Variables();
	TheGame				m_g;		/* master game reference */
	/**
	 * Most recently started download thread; web_CancelTransaction goes through it, so cancelling
	 * needs web_StreamGet to have run at least once.
	 */
	WebTransaction		web_transaction;
	
	public MenuManager(TheGame pGlobal)
	{
		m_g = pGlobal;
	}
	
	/**
	 * Hand-off record between a WebTransaction thread and the menu thread. Before the request,
	 * length 0 asks the thread to size the buffer from the reply and a positive length fixes the
	 * size; afterwards length is the bytes received plus one spare slot, data holds them, progress
	 * counts bytes read so far for the progress bar, and status carries one of the WEB_STATUS
	 * values.
	 */
	class WebBuffer
	{
		public		byte[]		data;
		public		int			length;
		/**
		 * Volatile because the download thread and its timer thread write it while Update and
		 * OnBack read it on the menu thread.
		 */
		public  volatile	int			status;
		public		int			progress;
	};
	
	/**
	 * Runs one HTTP request on its own thread: opens the connection, sends the POST body or a GET,
	 * requires a 200 reply and reads the body into the WebBuffer, leaving a final status there. A
	 * ThreadTimer started alongside closes the connection after its time limit, and Cancel or
	 * CloseConnections stop the read loop through the cancelled flag.
	 */
	static class WebTransaction extends Thread
	{		
		//Enum's for status:
		private final static byte WEB_STATUS_SUCCESS =         1;
		private final static byte WEB_STATUS_REJECTED =        2;
		private final static byte WEB_STATUS_TIMEOUT =         3;
		private final static byte WEB_STATUS_COMMS_FAILURE =   4;
		private final static byte WEB_STATUS_CONTACTING =      5;
		/**
		 * CANCELLED is written only when the read loop stops on the cancelled flag without a
		 * timeout; OnBack leaves the progress menu only after seeing it.
		 */
		private final static byte WEB_STATUS_CANCELLED =       6;
		////////////////////////
		
		private		WebBuffer	buffer;
		private		String		url;
		private 	String		postData;
		/**
		 * These are written from other threads (Cancel, the timer, Dropout) while run is blocked
		 * in I/O, so volatile makes each thread see the latest connection, streams and flag.
		 */
		private  volatile	boolean			cancelled;
		private  volatile	HttpConnection  	connection;
		private  volatile	InputStream			inStream;
		private  volatile	OutputStream		outStream;
		private final MenuManager menuManager;
		
		/**
		 * Status is set to CONTACTING here, before the thread starts, so the menu thread sees an
		 * in-progress value as soon as web_StreamGet returns; Update has no case for it, so the
		 * progress menu simply stays up.
		 */
		public WebTransaction(MenuManager manager, WebBuffer pBuffer, String pUrl, String pPostData)
		{
			menuManager = manager;
			buffer = pBuffer;
			url = pUrl;
			postData = pPostData;
			cancelled = false;
			connection = null;
			inStream = null;
			outStream = null;
			buffer.status = WEB_STATUS_CONTACTING;
			
		}
		
		/**
		 * Only raises the flag and shows the hourglass; the read loop tests the flag between
		 * reads, so a read already blocked keeps the thread waiting until data, end of stream or a
		 * close arrives.
		 */
		public void Cancel()
		{
			cancelled = true;
			menuManager.m_g.system_ShowHourglass();			
		}
		
	////////////////////////////////////////////////////////
		private static class Dropout extends TimerTask
		{
			/**
			 * When run while dropout is still true, this task cancels the transaction and closes
			 * its connections; setting dropout to false beforehand disarms it.
			 */
			public boolean dropout;
			private final WebTransaction transaction;
			
			Dropout(WebTransaction transaction)
			{
				this.transaction = transaction;
				dropout = true;
			}
			
			public final void run()
			{
				if(dropout)
				{
					transaction.Cancel();
					transaction.CloseConnections();
				}
			}
			
		}
	/////////////////////////////////////////////////////////
		public void run()
		{
			//Create a new thread to time the connection:
			ThreadTimer timer = new ThreadTimer(this);
			// Records whether the saved screen has been put back; the catch blocks restore it only
			// when Connector.open failed before that happened.
			boolean setDisplay = false;
			
			// The current screen is swapped for an empty DummyCanvas while Connector.open runs and
			// restored right after it returns.
			Displayable savedDisp = Display.getDisplay(TheGame.m_Midlet).getCurrent();
			
			try
			{
				Display.getDisplay(TheGame.m_Midlet).setCurrent(new DummyCanvas(menuManager));
				// Connection parameters are appended to the request URL, and the third argument of
				// Connector.open asks for timeout exceptions.
				url += ";deviceside=false;ConnectionType=mds-public";
				connection = (HttpConnection)Connector.open(url,Connector.READ_WRITE,true);
				setDisplay = true;
				Display.getDisplay(TheGame.m_Midlet).setCurrent(savedDisp);
				
				//start the timer thread after the display is restored
				timer.start();
				
			
				// Because the timer starts only after the open, its limit covers sending, the
				// response code and reading, not Connector.open. A non-empty postData selects a
				// form-encoded POST whose Content-Length is the byte count of postData; an empty
				// string sends a GET.
				if(postData.length() > 0)
				{
					connection.setRequestMethod(HttpConnection.POST);
					connection.setRequestProperty("User-Agent","Profile/MIDP-2.0 Configuration/CLDC-1.0");
					connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
					connection.setRequestProperty("Content-Length",""+postData.getBytes().length);
	
					outStream = connection.openOutputStream();
					outStream.write(postData.getBytes());					
				}
				else
				{
					connection.setRequestMethod(HttpConnection.GET);	
				}
				
				// Any reply other than 200 becomes an IOException, which the general handler below
				// reports as COMMS_FAILURE.
				int rc = connection.getResponseCode();
				if(rc != HttpConnection.HTTP_OK)
				{
					throw new IOException("HTTP response code: " + rc);
				}
				
				inStream = connection.openInputStream();
				
				// A preset length (a pack download) gains one byte so the expected body fits
				// without filling the buffer. With length 0 the size is Content-Length plus one,
				// or 131082 when the server sends no length or one not below that; for example
				// Content-Length 5000 gives a 5001-byte buffer.
				if(buffer.length > 0)	//fixed size 
				{
					buffer.length++;	//leave room for terminator
				}
				else 					//dynamic size
				{
					int MAXSIZE = 131082;
					long contentLength = connection.getLength();
					if(contentLength > 0 && contentLength < MAXSIZE)
					{
						buffer.length = (int)contentLength + 1;
					}
					else
					{
						buffer.length = MAXSIZE;
					}
				}
				
				buffer.data = new byte[buffer.length];		
			
				// Reads into the free tail until end of stream (-1) or cancellation. Reaching
				// progress == length means the body filled even the spare byte and counts as too
				// large. Example: length 1001 for a 1000-byte pack reads 1000 bytes, the next read
				// of 1 byte returns -1 and length becomes 1001; a 1001-byte body instead throws
				// and ends as COMMS_FAILURE.
				int bytesRead = 0;
				while(((bytesRead != -1)) && (!cancelled))
				{
					buffer.progress += bytesRead;				
					if(buffer.progress == buffer.length)
						throw new IOException("Response larger than the buffer");
					bytesRead = inStream.read(buffer.data, buffer.progress, buffer.length - buffer.progress);
				}
				// length becomes bytes read plus one, so readers such as ParsePackList and the
				// record store write use length - 1 as the body size.
				buffer.length = buffer.progress + 1;
			
				// A stop caused by the timer has already written TIMEOUT, which is kept; a stop
				// from Cancel becomes CANCELLED.
				if(cancelled)
				{
					if(buffer.status != WEB_STATUS_TIMEOUT)
						buffer.status = WEB_STATUS_CANCELLED;			
				}
				else
				{
					buffer.status = WEB_STATUS_SUCCESS;
				}
			}
			catch(InterruptedIOException ioe)
			{
				// InterruptedIOException, a timeout raised by the connection itself, is caught
				// before the general handler because it is also an IOException.
				ioe.printStackTrace();
				buffer.status = WEB_STATUS_TIMEOUT;
				if(!setDisplay)
				{
					Display.getDisplay(TheGame.m_Midlet).setCurrent(savedDisp);
				}
				return;
			}
			catch(IllegalArgumentException iae)
			{
				// IllegalArgumentException, which Connector.open raises for an invalid parameter,
				// marks the request REJECTED.
				iae.printStackTrace();
				buffer.status = WEB_STATUS_REJECTED;
				if(!setDisplay)
				{
					Display.getDisplay(TheGame.m_Midlet).setCurrent(savedDisp);
				}
				return;
			}
			catch(Exception e)
			{
				e.printStackTrace();			
				// TIMEOUT is kept because the timer's close is what made the read fail.
				if(buffer.status != WEB_STATUS_TIMEOUT)
					buffer.status = WEB_STATUS_COMMS_FAILURE;
				if(!setDisplay)
				{
					Display.getDisplay(TheGame.m_Midlet).setCurrent(savedDisp);
				}
				return;
			}
			finally
			{
				//Cancel the timing thread
				timer.isStarted = false;
				// Stops the timer's polling loop and releases the connection on every path,
				// including success; a close that throws here can still overwrite the final status
				// with COMMS_FAILURE.
				CloseConnections();								
			}
		}
		
		/**
		 * Closes the connection and both streams in separate try blocks so one failure does not
		 * skip the rest. It is called from the finally block, the timer thread and Dropout, so it
		 * may run more than once; setting cancelled last stops the read loop if it resumes.
		 */
		public void CloseConnections()
		{
			try
			{
				if(connection!=null)
				{
					connection.close();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				buffer.status = WEB_STATUS_COMMS_FAILURE;
			}
			
			try
			{
				if(inStream!=null)
				{
					inStream.close();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				buffer.status = WEB_STATUS_COMMS_FAILURE;
			}
			
			try
			{
				if(outStream!=null)
				{
					outStream.close();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				buffer.status = WEB_STATUS_COMMS_FAILURE;
			}
			cancelled = true;		
		}
		
		
		/**
		 * Watchdog thread: it polls every 50 ms and, once more than endTime milliseconds have
		 * passed since it started, marks the buffer TIMEOUT and closes the connections, which
		 * makes a blocked read fail. WebTransaction.run ends it by clearing isStarted.
		 */
		static class ThreadTimer extends Thread
		{
			public long startTime;
			public final long endTime;
			public boolean isStarted;
			private final WebTransaction transaction;
			
			ThreadTimer(WebTransaction transaction)
			{
				this.transaction = transaction;
				startTime = 0;
				endTime = 30000;	//30 seconds
				isStarted = true;			
			}
			
			/**
			 * An ordinary void method (it has a return type), not the constructor; it only sets
			 * isStarted again.
			 */
			public void ThreadTimer()
			{
				isStarted = true;
			}
			
			public void run()
			{
				startTime = System.currentTimeMillis();
				while(isStarted)
				{
					long currentTime = System.currentTimeMillis();
					// Status is written before the close so the run thread's catch block finds
					// TIMEOUT and keeps it.
					if((currentTime - startTime) > endTime)
					{
						transaction.buffer.status = WEB_STATUS_TIMEOUT;
						transaction.CloseConnections();
						isStarted = false;
					}
					try
					{
						Thread.sleep(50);
					}
					catch(Exception e)
					{
						
					}				
				}
			}
		
		
		}
	
	
	} /* end CLASS */
	
	void web_Init()
	{
	}
	
	void web_Release()
	{		
	}
	
	/**
	 * Starts a new WebTransaction on out_buffer and returns at once; results arrive asynchronously
	 * in out_buffer.status, which Update polls. An exception while creating or starting the thread
	 * is ignored.
	 */
	void web_StreamGet(WebBuffer out_buffer,String url,String postData)
	{
		try
		{
			
			web_transaction = new WebTransaction(this,out_buffer,url,postData);
			web_transaction.start();
			
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Requests cancellation of the last started transaction; OnBack then waits for its CANCELLED
	 * status.
	 */
	void web_CancelTransaction()
	{
		web_transaction.Cancel();
	}
	
	/* 0 menu, 1 doc page, 2 message text, 3 confirm dialog, 4/5 message dialog */
	byte		m_show_mode;
	/**
	 * Rows the plain list can show; Render sets it to 6 and OnSelectionChange uses it to keep the
	 * selection inside the visible window.
	 */
	short		m_nNumVisItems;		/* items displayable */
	
	
	int		goingToNextMenu;
	int 	menuTimer;
	int		lastMenuDirection;
	int		dialogItemCount;
	int		currentDialogItem;
	int		currentColour;
	byte	prevShowMode;
	/**
	 * Text id of the open dialog, or -1 when the dialog was opened with a raw string.
	 */
	int		currentConfirmString;
	int		numMenuItems;
    /**
     * First wrapped row shown on a doc page; rowHeight is the font height plus 2, set in Start.
     */
    int		yDocStart;
    int		rowHeight; 
    /**
     * True while a doc page auto-scrolls; Update then advances yOffset instead of reading held
     * keys.
     */
    boolean	scrolling;
    /**
     * Sub-row scroll offset in 1/256 pixel units.
     */
    int		yOffset;
    int		yScrollOffset;
    int		menu_docYPos;
    /**
     * docArrayCount is the number of source lines loaded; docLineCount is the total of their
     * wrapped rows plus one.
     */
    int		docArrayCount;
    int		docLineCount;
    int		canvasHeight;
    int		xOffset;
	boolean	playmusic;
	int		itemColour;
	int		selectedColour;
	/**
	 * Accumulated frame time from Update's nDT; cosmos transitions measure their progress against
	 * it.
	 */
	int		timeInMenu;
	int		timeLastKeyPress;
	int nKeyFlags;
    boolean	hourGlass;
    int		nItemsHeight;
    int		nItemsYSpacing;
    /**
     * Set by KeyPressed while it handles a key.
     */
    boolean	noRender;
	short	mode;
    short	mode_param;
    
    
	int		menu_topItem;
	
	String	msg;
	boolean	m_IsPaused;
	/**
	 * Total wrapped lines of the dialog text and the first one shown; KeyPressed scrolls between
	 * them and Render draws from the current one.
	 */
	int		m_dlgNumberOfTextLines;
	int		m_dlgCurrentTextLine;
	String m_dlgTempText;		//for scrolling if long
	
	int		MENU_TEXT_HICOLOUR; 
	int		MENU_TEXT_COLOUR; 
	int	 	MENU_TITLE_COLOUR;
	int		TEXT_Y_SPACING;
	
	/**
	 * Dialog geometry computed in Start from the frame image sizes.
	 */
	int		CONF_BORDER;
	int		CONF_WIDTH;
	int		CONF_HEIGHT;
	int		CONF_Y;
	int		CONF_X;
	int		CONF_SCROLL_NUM_LINES;
	
	/* global menu stuff */
		
	Anim	menu_sparkleAnim;
	/**
	 * Title image y, starting one image height above the screen and eased toward zero by Update.
	 */
	int		menu_nTitlePos;
	
	/**
	 * Balloon position and velocities in 1/256 pixel units: VelX/VelY are the targets kicked by
	 * gusts, RealVelX/RealVelY the smoothed values actually applied.
	 */
	int		menu_balloonX;
	int		menu_balloonY;
	int		menu_balloonVelX;
	int		menu_balloonVelY;
	int		menu_balloonRealVelX;
	int		menu_balloonRealVelY;
	int		menu_lastGustTime;
	Anim	menu_anmCousin;
	
	boolean	showingPadlock;
	
	/**
	 * Set by MenuPrev and MenuNext and consumed by the cosmos background, which slides the old
	 * star out and the new one in over two phases.
	 */
	boolean menu_scrollUpTransition;
	boolean menu_scrollDownTransition;
	boolean menu_scrollNextStar;
	int menu_transitionTime;
	int menu_transitionFromItem;
	
	/**
	 * Orbit angles advanced on each cosmos frame.
	 */
	int planet1Theta;
	int planet2Theta;
	int planet3Theta;
	int moonTheta;
	
	/* download */
	WebBuffer				menu_downloadBuffer;
	int						menu_downloadAction;		/* 0 for download, 1 for refresh */
	/**
	 * confirmDownload asks a second confirmation before a pack download when menu_currentPack is
	 * not negative; confirmDownloadBrowse marks that the browse confirmation has been shown.
	 */
	boolean					menu_confirmDownload;
	boolean					menu_confirmDownloadBrowse;		
	int						menu_currentPack;	/* index of menu_downloadPacks */
	int						menu_numPacks;
	/**
	 * Parsed pack list; only the first menu_numPacks entries are valid.
	 */
	DownloadPack[]			menu_downloadPacks;
	/**
	 * Pack server URL, read from a JAD property in Start.
	 */
	String					menu_downloadUrl;

	MenuItem[] m_menuRootItems;
	Menu m_menuRoot;
	MenuItem[] m_menuLevelSelItems;
	Menu m_menuLevelSel;
	MenuItem[] m_menuViewItems;
	Menu m_menuView;
	MenuItem[] m_menuOptionsItems;
	Menu m_menuOptions;
	/**
	 * Row indices into m_menuOptionsItems, assigned by UpdateOptionsMenu and the options refresh
	 * in Update.
	 */
	int VIB_OPTION;
	int MUS_OPTION;
	int SFX_OPTION;
	int ARR_OPTION;
	int DIF_OPTION;
	int CON_OPTION;
	int LANG_OPTION;
	MenuItem[] m_menuCosmosItems;
	Menu m_menuCosmos;
	MenuItem[] m_menuCousinsItems;
	Menu m_menuCousins;
	MenuItem[] m_menuPresentsItems;
	Menu m_menuPresents;
	MenuItem[] m_menuCutscenesItems;
	Menu m_menuCutscenes;
	MenuItem[] m_menuHelpItems;
	Menu m_menuHelp;
	MenuItem[] m_menuDownloadItems;
	Menu m_menuDownloads;
	MenuItem[] m_menuDownloadBrowseItems;
	Menu m_menuDownloadBrowse;
	MenuItem[] m_menuDownloadProgressItems;
	Menu m_menuDownloadProgress;
	/**
	 * Menu being shown; End sets it to null, and Render then draws nothing in its menu branch.
	 */
	Menu m_menuCurrent;
	
	/**
	 * Doc page text lines and, for each line, its alignment bits plus its wrapped row count kept
	 * in the DOC_NLINE_BITS bits.
	 */
	String[] m_docArray;
	int[] m_docLineAttr;
	
	
	void ShowConfirmDlg(int strID)
	{		
		GameText text = this.m_g.m_gameText;
		
		prevShowMode = m_show_mode;
		m_show_mode = Device.MENU_SHOW_DIALOG_CONFIRM;						
		currentConfirmString = strID;
		
		//create a global string with confirm text:
		m_dlgTempText = text.m_Text[strID];
		m_dlgNumberOfTextLines = m_g.font_text.GetSubstringWrappedNumLines(text.m_Text[strID],0,text.m_Text[strID].length(),CONF_WIDTH - (CONF_BORDER+CONF_BORDER),CONF_X,m_g.system_nCanvasHeight - CONF_HEIGHT,1,TEXT_Y_SPACING);		
		m_dlgCurrentTextLine = 0;
	}
	
	/**
	 * Same as ShowConfirmDlg but in message mode; KeyPressed closes it with any accept or cancel
	 * key.
	 */
	void ShowMessageDlg(int strID)
	{	
		GameText text = m_g.m_gameText;
		
		prevShowMode = m_show_mode;
		m_show_mode = Device.MENU_SHOW_DIALOG_MESSAGE;
		currentConfirmString = strID;
		
		//create a global string with confirm text:
		m_dlgTempText = text.m_Text[strID];
		m_dlgNumberOfTextLines = m_g.font_text.GetSubstringWrappedNumLines(text.m_Text[strID],0,text.m_Text[strID].length(),CONF_WIDTH - (CONF_BORDER+CONF_BORDER),CONF_X,m_g.system_nCanvasHeight - CONF_HEIGHT,1,TEXT_Y_SPACING);		
		m_dlgCurrentTextLine = 0;
	}
	
	/**
	 * Message dialog for a raw string; currentConfirmString -1 marks that no text id is behind it.
	 */
	void ShowMessageDlgStr(String s)
	{
		prevShowMode = m_show_mode;
		m_show_mode = Device.MENU_SHOW_DIALOG_MESSAGE;
		currentConfirmString = -1;
		
		//create a global string with confirm text:
		m_dlgTempText = s;
		m_dlgNumberOfTextLines = m_g.font_text.GetSubstringWrappedNumLines(m_dlgTempText,0,m_dlgTempText.length(),CONF_WIDTH - (CONF_BORDER+CONF_BORDER),CONF_X,m_g.system_nCanvasHeight - CONF_HEIGHT,1,TEXT_Y_SPACING);		
		m_dlgCurrentTextLine = 0;
	}
	
	/**
	 * Confirm dialog for a raw string, used for a pack description before downloading it.
	 */
	void ShowConfirmDlgStr(String s)
	{			
		prevShowMode = m_show_mode;
		m_show_mode = Device.MENU_SHOW_DIALOG_CONFIRM;						
		currentConfirmString = -1;
		
		//create a global string with confirm text:
		m_dlgTempText = s;
		m_dlgNumberOfTextLines = m_g.font_text.GetSubstringWrappedNumLines(m_dlgTempText,0,m_dlgTempText.length(),CONF_WIDTH - (CONF_BORDER+CONF_BORDER),CONF_X,m_g.system_nCanvasHeight - CONF_HEIGHT,1,TEXT_Y_SPACING);		
		m_dlgCurrentTextLine = 0;
	}
	
	/**
	 * Switches menus in three steps: frees the images and animations loaded for the menu being
	 * left, makes newMenu current with the list scrolled to the top, then picks a starting
	 * selection and loads the assets the new menu draws. OnSelectionChange runs last so the top
	 * row and the cousin animation match the chosen item.
	 */
	void setCurrentMenu(Menu newMenu)
	{
		m_g.system_HideHourglass();
		System.gc();
		
		if (m_menuCurrent == m_menuCousins)
		{
			this.m_g.asset_FreeAnim(1097);
			this.m_g.asset_FreeAnim(912);
			this.m_g.asset_FreeAnim(968);
			this.m_g.asset_FreeImage(282);
			this.m_g.asset_FreeAnim(992);
		}	
		else if (m_menuCurrent == m_menuPresents)
		{
			this.m_g.asset_FreeImage(334);
			this.m_g.asset_FreeImage(362);
			this.m_g.asset_FreeImage(354);
			this.m_g.asset_FreeImage(358);
			this.m_g.asset_FreeImage(342);
			this.m_g.asset_FreeImage(350);
			this.m_g.asset_FreeImage(330);
			this.m_g.asset_FreeImage(346);
			this.m_g.asset_FreeImage(366);
			this.m_g.asset_FreeImage(338);
			this.m_g.asset_FreeImage(292);
			this.m_g.asset_FreeImage(320);
			this.m_g.asset_FreeImage(312);
			this.m_g.asset_FreeImage(316);
			this.m_g.asset_FreeImage(300);
			this.m_g.asset_FreeImage(308);
			this.m_g.asset_FreeImage(288);
			this.m_g.asset_FreeImage(304);
			this.m_g.asset_FreeImage(324);
			this.m_g.asset_FreeImage(296);
			this.m_g.asset_FreeImage(282);
			this.m_g.asset_FreeAnim(992);
		}
		else if (m_menuCurrent == m_menuCosmos)
		{
			this.m_g.asset_FreeImage(192);
		}
		else if(m_menuCurrent == m_menuCutscenes)
		{
			
		}
		m_menuCurrent = newMenu;
		menu_topItem = 0;
	
		try
		{	
			// With no level unlocked, the first tutorial is chosen, or the second once a tutorial
			// is complete. Otherwise the selection is the index game_findFirstBit gives for the
			// inverted completion mask, plus 2 because items 0 and 1 are the tutorials; a result
			// at or past the item count falls back to item 0.
			if(m_menuCurrent == m_menuLevelSel)
			{
				if(this.m_g.game_levelsUnlocked == 0)
				{
					if(this.m_g.game_tutorialsCompleted == 0)
					{
						m_menuCurrent.m_selected = 0;
					}
					else
					{
						m_menuCurrent.m_selected = 1;
					}

				}
				else
				{
					int nextLevel = this.m_g.game_findFirstBit(~this.m_g.game_levelsCompleted);
					m_menuCurrent.m_selected = nextLevel + 2;
					
					if(m_menuCurrent.m_selected >= m_menuCurrent.m_itemCount)
					{
						m_menuCurrent.m_selected = 0;
					}
			
				}
			}
			else if(m_menuCurrent == m_menuCousins)
			{
			
				// Loads the background, the three cousin animations and the sparkle. The back item
				// is selected when no cousin reward bit is set; otherwise the index
				// game_findFirstBit gives for the low four bits of reward_order.
				this.m_g.asset_LoadImage(282, false);
				this.m_g.asset_LoadAnim(912, false);
				this.m_g.asset_LoadAnim(1097, false);
				this.m_g.asset_LoadAnim(968, false);	
				menu_anmCousin.Start(968, true, false);
				this.m_g.asset_LoadAnim(992, false);
				menu_sparkleAnim.Start(992, true, false);

				if((this.m_g.game_rewards & Device.GAME_REWARD_COUSINS) == 0)
				{
					m_menuCurrent.m_selected = 3;	//back, in case none unlocked!
				}
				else
				{
					m_menuCurrent.m_selected = this.m_g.game_findFirstBit(this.m_g.reward_order & 0xf);
				
				}
			
			
			}
			else if(m_menuCurrent == m_menuPresents)
			{
				// Loads the background, every present image and the sparkle. Present reward bits
				// begin at bit 4 (see UpdateUnlocks), so subtracting 4 turns the bit index into an
				// item index; a negative result selects item 10, the back item.
				this.m_g.asset_LoadImage(282, false);
				this.m_g.asset_LoadImage(334, false);
				this.m_g.asset_LoadImage(362, false);
				this.m_g.asset_LoadImage(354, false);
				this.m_g.asset_LoadImage(358, false);
				this.m_g.asset_LoadImage(342, false);
				this.m_g.asset_LoadImage(350, false);
				this.m_g.asset_LoadImage(330, false);
				this.m_g.asset_LoadImage(346, false);
				this.m_g.asset_LoadImage(366, false);
				this.m_g.asset_LoadImage(338, false);
				this.m_g.asset_LoadImage(292, false);
				this.m_g.asset_LoadImage(320, false);
				this.m_g.asset_LoadImage(312, false);
				this.m_g.asset_LoadImage(296, false);
				this.m_g.asset_LoadImage(324, false);
				this.m_g.asset_LoadImage(288, false);
				this.m_g.asset_LoadImage(304, false);
				this.m_g.asset_LoadImage(308, false);
				this.m_g.asset_LoadImage(300, false);		
				this.m_g.asset_LoadImage(316, false);		
				this.m_g.asset_LoadAnim(992, false);
				menu_sparkleAnim.Start(992, true, false);
		
			
				m_menuCurrent.m_selected = this.m_g.game_findFirstBit(this.m_g.game_rewards & Device.GAME_REWARD_PRESENTS);
				m_menuCurrent.m_selected -= 4;
				
				if(m_menuCurrent.m_selected < 0)
					m_menuCurrent.m_selected = 10;
		
			}
			else if(m_menuCurrent == m_menuCosmos)
			{
		
				// Starts on the index game_findLastBit gives for the level completion mask.
				this.m_g.asset_LoadImage(192, false);
				m_menuCurrent.m_selected = this.m_g.game_findLastBit(this.m_g.game_levelsCompleted);
		
		
			}
			else if(m_menuCurrent == m_menuCutscenes)
			{
		
				// Item 5 is the back item, selected when no cutscene bit among the low 28 is set.
				if((this.m_g.game_unlockedCutscenes & 0xFFFFFFF) == 0)
				{
					m_menuCutscenes.m_selected = 5;	//back, in case none unlocked!
				}
				else
				{
					m_menuCutscenes.m_selected = 0;
				}
			}
		}
		catch(Exception e)
		{
		
		}
		OnSelectionChange();
	}
	
	/**
	 * Opens the pause message only once; KeyPressed clears m_IsPaused when the message is
	 * dismissed.
	 */
	void showPauseScreen()
	{
		if(!m_IsPaused)
		{
			m_IsPaused = true;
			ShowMessageDlg(21);
		}
	}
	
	/**
	 * Runs the selected item's action. Type flags are tested one after another, not as
	 * alternatives, so an item with several bits set performs each matching action in this order;
	 * the browse item relies on this, being both DOWNLOADBROWSE and SUBMENU.
	 */
	void OnExecuteItem() throws Exception
	{
		GameText gameText = m_g.m_gameText;
		
		MenuItem mi = m_menuCurrent.m_items[m_menuCurrent.m_selected];
		int type = mi.m_type;
		// The first press on the browse item only asks for confirmation and returns; OnConfirmed
		// calls back in with the flag still set, which skips this block and reaches the submenu
		// branch that opens the progress menu.
		if((type & Device.MENU_TYPE_DOWNLOADBROWSE) != 0)
		{
			if(menu_confirmDownloadBrowse == false)			//need to go get it
			{
				ShowConfirmDlg(27);
				menu_confirmDownloadBrowse = true;
				return;
			}
		}
		
		if((type & Device.MENU_TYPE_EXIT) != 0)
			ShowConfirmDlg(17);

		if((type & Device.MENU_TYPE_BACK) != 0)
		{
			OnBack();
		}
		
		if((type & Device.MENU_TYPE_MOREGAMES) != 0)
		{
			startGetMoreGames();			
		}
		
		// Confirms with the pack's own description; OnConfirmed then either downloads or, with
		// menu_confirmDownload set, shows one more confirmation first.
		if((type & Device.MENU_TYPE_DOWNLOADPACK) != 0)
		{			
			ShowConfirmDlgStr(menu_downloadPacks[mi.m_cmd].packDesc);						
			if(menu_currentPack >= 0)
				menu_confirmDownload = true;
		}
		
		// Playing a downloaded pack starts level 0 in add-on mode; every other item clears the
		// add-on flag, which the cosmos background reads to choose its colours.
		if((type & Device.MENU_TYPE_DOWNLOADPLAY) != 0)
		{			
			if(menu_currentPack < 0)
			{
				ShowMessageDlgStr(gameText.m_Text[412]);
				return;
			}
			this.m_g.game_InitLevel(0);
			this.m_g.game_tutorialMode = false;			
			this.m_g.game_playAddOn = true;	
			this.m_g.game_missionBrief = true;
			this.m_g.game_tutorialStage = -1;			
			this.m_g.system_StartDelay();
			this.m_g.scene_Transition(Device.SCENE_GAME);
		}
		else
		{
			this.m_g.game_playAddOn = false;
		}
		
		if((type & Device.MENU_TYPE_START) != 0)
		{			
			// Commands 0 to 30 are the 31 levels; 31 and 32 are the two tutorials, set up directly
			// on the game object instead of through game_InitLevel.
			if(mi.m_cmd >= 0 && mi.m_cmd <= 30)
			{
				this.m_g.game_tutorialMode = false;
				
				this.m_g.game_missionBrief = true;
				this.m_g.game_InitLevel(mi.m_cmd);
				
				this.m_g.game_tutorialStage = -1;
				
				this.m_g.system_StartDelay();
				
				this.m_g.scene_Transition(Device.SCENE_GAME);
			}
			else
			if(mi.m_cmd == 31 || mi.m_cmd == 32)
			{				
				//tutorials
				this.m_g.game_mode = 1337;
				this.m_g.game_princeSize = 2;
				this.m_g.game_currentLevel = (mi.m_cmd == 31) ? 0 : 1;
				this.m_g.game_missionBrief = false;
			
				this.m_g.game_tutorialMode = true;
				this.m_g.game_tutorialStage = (mi.m_cmd == 31) ? 0 : 666;
				this.m_g.game_tutorialStageComplete = false;
				this.m_g.game_nLevelPackFile = 901;
				this.m_g.game_nLevelPackID = 100;
			
				this.m_g.system_StartDelay();
			
				this.m_g.scene_Transition(Device.SCENE_GAME);
			}
		}
		
		// Each help command selects a base text resource and 38 is added per language index; for
		// example the hints page (base 53) in language 2 loads 53 + 76 = 129.
		if((type & Device.MENU_TYPE_DOC) != 0)
		{
			int doc = 54;
			switch(mi.m_cmd)
			{
			case Device.DOC_ABOUT:	doc = 51;		break;
			case Device.DOC_CONTROLS:	doc = 52;		break;
			case Device.DOC_HINTS:	doc = 53;		break;
			case Device.DOC_INTRO:	doc = 54;		break;
			case Device.DOC_OPTIONS:	doc = 86;		break;
			case Device.DOC_RULES:	doc = 87;		break;
			default:	TheGame.Assert(0, "c:\\dvlproj\\studio\\dvl\\j2me\\katamari_2d\\katamari\\src\\menu_share.hpp", 210);		break;
			}					

			doc += 38 * SplashScreen.langSelectedNumber;			

			this.m_g.system_StartDelay();
			InitDoc(doc,true);
		}	
		
		// Option commands: 90 toggles vibration, 91 music, 93 asks to reset the profile (carried
		// out in OnConfirmed), 94 the direction arrow, 95 difficulty, 96 flips the control scheme
		// between 1 and 2, and 97 steps to the next language with wraparound, reloads text and
		// preloads language images.
		if((type & Device.MENU_TYPE_OPTION) != 0)
		{
			switch(mi.m_cmd)
			{
			case 90: this.m_g.system_toggleVibration(); break;
			case 91: this.m_g.system_toggleMusic(); break;
			case 93: ShowConfirmDlg(16); break; 
			case 94: this.m_g.game_drawDirArrow = !this.m_g.game_drawDirArrow; break; 
			case 95: this.m_g.game_difficultyHard = !this.m_g.game_difficultyHard; break;
			case 96: 
				if(this.m_g.game_controlScheme == 1)
					this.m_g.game_controlScheme = 2;
				else
					this.m_g.game_controlScheme = 1;
				break;	
			case 97:
				SplashScreen.langSelectedNumber++;
				if(SplashScreen.langSelectedNumber == SplashScreen.languages.length)
					SplashScreen.langSelectedNumber = 0;
				this.m_g.m_gameText.LoadLanguage(0);
				
				
				this.m_g.system_ShowHourglass();
				this.m_g.system_StartDelay();
				this.m_g.preloadLangImages();
				
				break;
			}
		}
		
		if((type & Device.MENU_TYPE_CUTSCENE) != 0)
		{
			// The cutscene id is the item's command; the story screen is flagged as viewed from
			// this menu after the transition is requested.
			this.m_g.m_storyScreen.m_nCutsceneID = mi.m_cmd;
			this.m_g.scene_Transition(Device.SCENE_STORY);
			this.m_g.m_storyScreen.m_viewCutscenes = true;
		}
		
		// A submenu records the current menu as its parent so OnBack can return to it.
		if((type & Device.MENU_TYPE_SUBMENU) != 0 && mi.m_subMenu != null)
		{
			mi.m_subMenu.m_parent = m_menuCurrent;
			setCurrentMenu(mi.m_subMenu);
		}
	}
	/**
	 * Keeps the selection visible by adjusting menu_topItem. When the selection is at or below the
	 * top, it walks upward counting non-hidden items; once m_nNumVisItems are counted that index
	 * becomes the top, and reaching the current top first leaves it alone. Example: 6 rows,
	 * nothing hidden, top 0 and selection 10 give top 5, showing items 5 to 10. A selection above
	 * the top becomes the top.
	 */
	void OnSelectionChange()
	{
		/* recalc top item */
		MenuItem mi = m_menuCurrent.m_items[m_menuCurrent.m_selected];
		
		if(menu_topItem <= m_menuCurrent.m_selected)
		{
			int c = 1;
			int nTop = m_menuCurrent.m_selected;
			do
			{
				nTop--;
				if(nTop < 0)
					break;
				mi = m_menuCurrent.m_items[nTop];
				if(mi.m_hidden)
					continue;
				c++;
				if(c >= m_nNumVisItems)
				{	
					menu_topItem = nTop;
					break;
				}
				
			} while(nTop > menu_topItem);
		}
		else 
		{	
			menu_topItem = m_menuCurrent.m_selected;
		}
		
		/* start new anim */
		if(m_menuCurrent == m_menuCousins)
		{		
			
			// Commands 1, 2 and 4 are the three cousin items; setCurrentMenu loaded their
			// animations on entry.
			switch(m_menuCurrent.m_items[m_menuCurrent.m_selected].m_cmd)
			{
				case 1: menu_anmCousin.Start(968, true,false); break;
				case 2: menu_anmCousin.Start(1097, true,false); break;
				case 4: menu_anmCousin.Start(912, true,false); break;
			}		
		}
	}
	
	/**
	 * Right or 6 on an option row: on/off options toggle just as on select, the control scheme
	 * counts up and wraps from 2 to 1, and the language steps forward with wraparound. The reset
	 * row (93) has no left/right action.
	 */
	void MenuInc() throws Exception
	{
		MenuItem mi = m_menuCurrent.m_items[m_menuCurrent.m_selected];
		int type = mi.m_type;
		
		if((type & Device.MENU_TYPE_OPTION) != 0)
		{
			switch(mi.m_cmd)
			{
			case 90: this.m_g.system_toggleVibration(); break;
			case 91: this.m_g.system_toggleMusic(); break;
			case 94: this.m_g.game_drawDirArrow = !this.m_g.game_drawDirArrow; break; 
			case 95: this.m_g.game_difficultyHard = !this.m_g.game_difficultyHard; break;
			case 96: 
				this.m_g.game_controlScheme++;
				if(this.m_g.game_controlScheme > 2)
					this.m_g.game_controlScheme = 1;
				break;
			case 97:
				SplashScreen.langSelectedNumber++;
				if(SplashScreen.langSelectedNumber == SplashScreen.languages.length)
					SplashScreen.langSelectedNumber = 0;
				this.m_g.m_gameText.LoadLanguage(0);
				
				this.m_g.system_ShowHourglass();
				this.m_g.system_StartDelay();
				this.m_g.preloadLangImages();
				break;
			}
		}
	}
	
	/**
	 * Mirror of MenuInc: the control scheme counts down and wraps from 1 to 2, and the language
	 * steps back, wrapping to the last entry.
	 */
	void MenuDec() throws Exception
	{
		MenuItem mi = m_menuCurrent.m_items[m_menuCurrent.m_selected];
		int type = mi.m_type;
		
		if((type & Device.MENU_TYPE_OPTION) != 0)
		{
			switch(mi.m_cmd)
			{
			case 90: this.m_g.system_toggleVibration(); break;
			case 91: this.m_g.system_toggleMusic(); break;
			case 94: this.m_g.game_drawDirArrow = !this.m_g.game_drawDirArrow; break; 
			case 95: this.m_g.game_difficultyHard = !this.m_g.game_difficultyHard; break;
			case 96: 
				this.m_g.game_controlScheme--;
				if(this.m_g.game_controlScheme < 1)
					this.m_g.game_controlScheme = 2;
				break;
			case 97:
				SplashScreen.langSelectedNumber--;
				if(SplashScreen.langSelectedNumber < 0)
					SplashScreen.langSelectedNumber = SplashScreen.languages.length-1;
				this.m_g.m_gameText.LoadLanguage(0);
				
				this.m_g.system_ShowHourglass();
				this.m_g.system_StartDelay();
				this.m_g.preloadLangImages();
				break;
			}
		}
	}
	
	/**
	 * Goes to the parent menu, saving settings when leaving options. On the progress menu it first
	 * cancels the download and returns until the thread reports CANCELLED; Update then calls
	 * OnBack again from its CANCELLED case, which completes the move.
	 */
	void OnBack() throws Exception
	{
		if(m_menuCurrent == m_menuDownloadProgress)
		{
			web_CancelTransaction();
			
			//Only go back once we know that the transfer has been cancelled
			if(this.menu_downloadBuffer.status != WebTransaction.WEB_STATUS_CANCELLED)
			{
				return;
			}
		}
		if(m_menuCurrent.m_parent != null)
		{
			//save config if on options menu..
			if(m_menuCurrent == m_menuOptions)
			{
				m_g.system_SaveAllConfigs();
			}
			setCurrentMenu(m_menuCurrent.m_parent);
		}
		else
		{
			// The root has no parent, so back selects the last root item, which constructMenu
			// always makes the exit item, forces its type to EXIT and asks the same exit
			// confirmation.
			m_menuRoot.m_selected = m_menuRoot.m_itemCount - 1; /* EXIT */
			OnSelectionChange();
			 
			MenuItem mi = m_menuCurrent.m_items[m_menuCurrent.m_selected];
			mi.m_type = Device.MENU_TYPE_EXIT;
			ShowConfirmDlg(17);
		}
	}
	
	void OnNotConfirmed()
	{
	  	// Declining a pack or browse confirmation returns to the downloads menu and clears the
	  	// matching pending flag; for other items KeyPressed has already closed the dialog and
	  	// nothing else happens.
	  	MenuItem mi = m_menuCurrent.m_items[m_menuCurrent.m_selected];
		int type = mi.m_type;  	
		if((type & Device.MENU_TYPE_DOWNLOADPACK) != 0)
		{        	
			setCurrentMenu(m_menuDownloads);
			menu_confirmDownload = false;
		}
		if((type & Device.MENU_TYPE_DOWNLOADBROWSE) != 0)
		{
			setCurrentMenu(m_menuDownloads);
			menu_confirmDownloadBrowse = false;
		}
	}
	
	public static boolean isInGetMoreGames = false;
	
	public void startGetMoreGames()
	{
		// Stops all sounds and waits 300 ms before handing control to the GameStore module with
		// the current language and this object as its parent.
		m_g.asset_StopAllSounds();
		try
		{
			Thread.sleep(300);
		}
		catch(Exception e)
		{
			
		}
		GameStore.lang = getLanguage();
		GameStore.instance.setParent(this);
	    GameStore.instance.startModule(0, null);
	}
	
	
	public String getLanguage()
	{
		// A code without a mapping is returned lower-cased as it stands; only the three listed
		// codes are rewritten.
		String langShort = SplashScreen.languagesShort[SplashScreen.langSelectedNumber].toLowerCase();
		
		// map the game's short codes to ISO-639-1
		if (langShort.equals("du"))
		{
		  // Dutch
		  return "nl";
		}
		else if (langShort.equals("sp"))
		{
		  // Spanish
		  return "es";
		}
		else if (langShort.equals("tu"))
		{
		  // Turkish
		  return "tr";
		}
		return langShort;
	}


	public String getJadAttribute(String attribute)
	{
		// Reads a JAD or manifest attribute of the running MIDlet; getAppProperty returns null
		// when the attribute is absent.
		return TheGame.m_Midlet.getAppProperty(attribute);
	}


	public Display getDisplay()
	{
		return Display.getDisplay(TheGame.m_Midlet);
	}

	public void terminateApp()
	{
		TheGame.m_Midlet.notifyDestroyed();
	}
	
	public void connectBuyURI(String uri)
	{
		try
		{
			// Asks the platform to open the URI; any exception, including a refused request, is
			// ignored.
			TheGame.m_Midlet.platformRequest(uri);
		}
		catch(Exception e)
		{
		}
	}
	
	void OnConfirmed() throws Exception
	{
		// Acts on a confirmed dialog for the selected item. A pending second pack confirmation is
		// shown first and returns, so a pack needs two confirmations when menu_confirmDownload was
		// set.
		MenuItem mi = m_menuCurrent.m_items[m_menuCurrent.m_selected];
		int type = mi.m_type;
				
		if(menu_confirmDownload)
		{
			ShowConfirmDlg(56);
			menu_confirmDownload = false;
			return;
		}
		
		if(menu_confirmDownloadBrowse)
		{
			// A confirmed browse starts the pack list request and reaches the progress menu
			// through OnExecuteItem before the flag is cleared.
			UpdateAllPacks();
			mi.m_subMenu = m_menuDownloadProgress;
			OnExecuteItem();
			menu_confirmDownloadBrowse = false;
		}

		if((type & Device.MENU_TYPE_EXIT) != 0)
		{								  			  		
			// Exit only sets the exit flag; the main loop acts on it.
			variables.system_bExit = true;
			this.m_g.system_StartDelay();
		}	
		else if((type & Device.MENU_TYPE_OPTION) != 0)	//reset config
		{
			// Profile reset: configs are re-initialised, saved and reloaded, but the music setting
			// in effect is carried across.
			boolean tempMusic = variables.system_bMusicOn;
			m_g.system_InitSaveGame(false);	/* reset all configs */
			m_g.system_SaveAllConfigs();
			m_g.system_LoadAllConfigs();
			variables.system_bMusicOn = tempMusic;
		}
		else if((type & Device.MENU_TYPE_DOWNLOADPACK) != 0)
		{
			// Starts the pack download and switches to the progress menu, which Update polls for
			// the result.
			DownloadLevelPack(mi.m_cmd);
			setCurrentMenu(m_menuDownloadProgress);
		}
		else if((type & Device.MENU_TYPE_MOREGAMES) != 0)
		{
			try
			{			    
				boolean res = true;				
			}
			catch (Exception e)
			{
			}
		}
	}
		
	void CheatEntered(int cheatID) throws Exception
	{
		// 0x7FFFFFFF sets bits 0 to 30, one per level, so this cheat unlocks and completes all 31
		// levels and gives each the maximum score; the rewards cheat sets every reward bit and the
		// low 28 cutscene bits.
		if(cheatID == Device.CHEAT_OPEN)
		{
			this.m_g.game_levelsUnlocked = 0x7FFFFFFF;
			this.m_g.game_levelsCompleted = this.m_g.game_levelsUnlocked;
			
			for(int i=0;i<31;i++)
			{
				this.m_g.game_highScores[i][0] = 0x7FFFFFFF;						
			}
		}
		else if(cheatID == Device.CHEAT_REWARDS)
		{
			/* enable all multimedia rewards */
			this.m_g.game_rewards = 0x7FFFFFFF;			
			this.m_g.game_unlockedCutscenes = 0x0FFFFFFF;
		}
	}
	
	void DrawReward(int reward_id, int reward_img_id)
	{
		// Draws the image centred only when every bit of reward_id is set; for example a 240-wide
		// canvas and a 100-wide image give x = 140 >> 1 = 70.
		if((m_g.game_rewards & reward_id) == reward_id)
		{
			int x = m_g.system_nCanvasWidth - this.m_g.asset_GetImageWidth(reward_img_id);
			int y = m_g.system_nCanvasHeight - this.m_g.asset_GetImageHeight(reward_img_id);
			this.m_g.asset_DrawImage(reward_img_id, x>>1, y>>1);
		}
	}
	
	/**
	 * Draws the background chosen by the menu's style: the cosmos, cousins or presents scenes, or,
	 * for plain and download-progress menus, a sky with ground layers, clouds, moving sprites, the
	 * balloon and the title.
	 */
	void DrawMenuBG(int canvasHeight)
	{
		GameText gameText = this.m_g.m_gameText;
		
		this.m_g.system_SetClip(0,0,this.m_g.system_nCanvasWidth,canvasHeight);
		MenuItem mi = m_menuCurrent.m_items[m_menuCurrent.m_selected];
		if(m_menuCurrent.m_backgroundStyle != Device.MENU_BACKGROUND_PLAIN && m_menuCurrent.m_backgroundStyle != Device.MENU_BACKGROUND_DOWNLOAD_PROGRESS)
		{	
			if(m_menuCurrent.m_backgroundStyle == Device.MENU_BACKGROUND_COSMOS)
			{
				this.m_g.system_FillRect(0,0,this.m_g.system_nCanvasWidth,this.m_g.system_nCanvasHeight, 0);
				this.m_g.asset_DrawImage(192, 0, 0);
				
				// The star text sits three font heights above the bottom edge.
				int textYPos = this.m_g.system_nCanvasHeight - this.m_g.font_text.GetHeight() * 3;
				
				if(this.m_g.game_levelsCompleted != 0)
				{
					int hSH = this.m_g.system_nCanvasHeight >> 1;
					int starX = this.m_g.system_nCanvasWidth >> 1;
					int starY = hSH;
					int currentStar = mi.m_cmd;
				
					// Command 666 is the back item, which has no star; the first item is selected
					// instead, which changes m_selected while drawing.
					if(currentStar == 666)
					{
						m_menuCurrent.m_selected = 0;
						mi = m_menuCurrent.m_items[m_menuCurrent.m_selected];
						currentStar = mi.m_cmd;
					}
				

					final int MAX_STAR_RADIUS = this.m_g.system_nCanvasWidth >> 2;
					// The star's radius is a quarter of the canvas width plus 0 to 3 pixels,
					// pulsing as timeInMenu advances.
					int starRadius = MAX_STAR_RADIUS + ((timeInMenu/4) % 4);
				
					// Transitions use a 16.16 fixed-point fraction of 333 time units; for example
					// 166 units in with hSH 160 gives interp 32669 (about one half) and dy 79.
					final int TRANSITION_SPEED = 333;
					// MenuNext sets the up transition: first the old star, found by stepping back
					// to the previous visible item, rises from the centre; once it passes a
					// quarter height above the top the phase flips and the new star rises from the
					// bottom until it reaches the centre.
					if(menu_scrollUpTransition)
					{
						int interp = ((timeInMenu - menu_transitionTime) * 65536) / TRANSITION_SPEED;
						int dy = interp * hSH;
						dy >>= 16;
					
						if(menu_scrollNextStar)
						{
							starY = (hSH << 1) - dy;
						}
						else
						{
							currentStar--;
							// Stepping back from item 0 wraps to 31, then moves down to the
							// nearest visible item, stopping at 0.
							if(currentStar < 0)
								currentStar = 31;	
							for (;currentStar > 0; --currentStar) if(!m_menuCosmos.m_items[currentStar].m_hidden) break;
							starY = hSH - dy;
						}
				
						// -H >> 2 binds as (-H) >> 2, a quarter of the height above the top edge.
						if(starY < -this.m_g.system_nCanvasHeight >> 2)
						{
					
							menu_transitionTime = timeInMenu;
							menu_scrollNextStar = true;
						}
						else if(menu_scrollNextStar)
						{
							if(starY < hSH)
							{
								starY = hSH;
								menu_scrollNextStar = false;
								menu_scrollUpTransition = false;
							}
						}
					
					}
					else if(menu_scrollDownTransition)
					{
						// MenuPrev sets the down transition, the mirror of the up one: the old
						// star sinks below H + H/4, then the new one falls in from the top until
						// it reaches the centre.
						int interp = ((timeInMenu - menu_transitionTime) * 65536) / TRANSITION_SPEED;
						int dy = interp * hSH;
						dy >>= 16;
					
						if(menu_scrollNextStar)
						{
							starY = dy;
						}
						else
						{
							currentStar++;
							// Stepping forward stops at the next visible item or at 31; if that
							// item is hidden, 0 is used.
							for (;currentStar < 31; currentStar++) if(!m_menuCosmos.m_items[currentStar].m_hidden) break;
							if (m_menuCosmos.m_items[currentStar].m_hidden) currentStar = 0;
							starY = hSH + dy;
						}
				
						if(starY > this.m_g.system_nCanvasHeight + (this.m_g.system_nCanvasHeight >> 2))
						{
					
							menu_transitionTime = timeInMenu;
							menu_scrollNextStar = true;
						}
						else if(menu_scrollNextStar)
						{
							if(starY > hSH)
							{
								starY = hSH;
								menu_scrollNextStar = false;
								menu_scrollDownTransition = false;
							}
						}
					}	
				
					// Clamped to the 31 levels because the colour table, text 102 + star and the
					// high scores are indexed by it.
					if(currentStar > 30)
						currentStar = 30;	
					else if(currentStar < 0)
						currentStar = 0;
				
					// Angles advance by fixed steps each frame, so orbit speed follows the frame
					// rate.
					this.planet1Theta += 777;
					this.planet2Theta += 333;
					this.planet3Theta += 1337;	
					this.moonTheta += 2550;	
				
					// Each planet's x comes from sin and its depth y from cos, with >> 14 as the
					// scale of fm_Sin and fm_Cos. The drawn offset squashes y to ±16 pixels (±20
					// and ±8 for the others) to make an ellipse, and the radius grows with depth:
					// for planet 1 it runs from 6 at the back (y = -R) through 12 at the side to
					// 18 at the front.
					int planet1OrbitRadius = starRadius + 15;
					int cosTheta = this.m_g.fm_Cos(planet1Theta);
					int sinTheta = this.m_g.fm_Sin(planet1Theta);
					int planet1X = (planet1OrbitRadius * sinTheta) >> 14;
					int planet1Y = (planet1OrbitRadius * cosTheta) >> 14;
					int planet1Radius = (6 * (planet1Y + planet1OrbitRadius + planet1OrbitRadius)) / planet1OrbitRadius;
					int planet1OffsetY = (planet1Y * 16) / planet1OrbitRadius;				

					int planet2OrbitRadius = starRadius + 20;
					cosTheta = this.m_g.fm_Cos(planet2Theta);
					sinTheta = this.m_g.fm_Sin(planet2Theta);
					int planet2X = (planet2OrbitRadius * sinTheta) >> 14;
					int planet2Y = (planet2OrbitRadius * cosTheta) >> 14;
					int planet2Radius = (4 * (planet2Y + planet2OrbitRadius + planet2OrbitRadius)) / planet2OrbitRadius;
					int planet2OffsetY = (planet2Y * 20) / planet2OrbitRadius;				
				
					int planet3OrbitRadius = starRadius + 5;
					cosTheta = this.m_g.fm_Cos(planet3Theta);
					sinTheta = this.m_g.fm_Sin(planet3Theta);
					int planet3X = (planet3OrbitRadius * sinTheta) >> 14;
					int planet3Y = (planet3OrbitRadius * cosTheta) >> 14;
					int planet3Radius = (2 * (planet3Y + planet3OrbitRadius + planet3OrbitRadius)) / planet3OrbitRadius;
					int planet3OffsetY = (planet3Y * 8) / planet3OrbitRadius;				

					int moonOrbitRadius, moonX, moonY, moonOffsetY, moonRadius;
					// The moon circles planet 1 at its radius plus 9 with a third of its size;
					// moonY only decides whether it is drawn behind or in front of the planet.
					moonOrbitRadius = planet1Radius + 9;
					cosTheta = this.m_g.fm_Cos(moonTheta);
					sinTheta = this.m_g.fm_Sin(moonTheta);
					moonX = (moonOrbitRadius * sinTheta) >> 14;
					moonY = (moonOrbitRadius * cosTheta) >> 14;
					moonRadius = planet1Radius / 3;
					moonOffsetY = 0;
				
					//back orbits
					if(planet2OffsetY <= 0)
						this.m_g.system_DrawCircle(starX + planet2X, starY + planet2OffsetY, planet2Radius, 0,255,0);
					// Painter's order: bodies with a non-positive offset are on the far side and
					// are drawn before the sun, the rest after it, so the sun hides the far halves
					// of the orbits.
					if(planet1OffsetY <= 0)
					{
						if(moonY < 0)
						{
							this.m_g.system_DrawCircle(starX + planet1X + moonX, starY + planet1OffsetY + moonOffsetY, moonRadius, 255,255,255);
							this.m_g.system_DrawCircle(starX + planet1X, starY + planet1OffsetY, planet1Radius,255,0,0);
						}
						else
						{
							this.m_g.system_DrawCircle(starX + planet1X, starY + planet1OffsetY, planet1Radius,255,0,0);
							this.m_g.system_DrawCircle(starX + planet1X + moonX, starY + planet1OffsetY + moonOffsetY, moonRadius, 255,255,255);
					
						}
					}
					if(planet3OffsetY <= 0)
						this.m_g.system_DrawCircle(starX + planet3X, starY + planet3OffsetY, planet3Radius, 0,0,255);
				
					// Sun rings: five concentric circles drawn largest first so each smaller one
					// covers the middle, taking the RGB triplets at indices 6-8, 3-5 and 0-2 of
					// the star's nine-entry colour row, or of the add-on colours while an add-on
					// pack is played.
					int r1 = starRadius - 28;
					int r2 = starRadius - 12;
					int r3 = starRadius - 8;
					int r4 = starRadius - 2;
				
					//sun				
					this.m_g.system_DrawCircle(starX,starY,starRadius,(this.m_g.game_playAddOn ? this.m_g.game_addonColours[6] : 	this.m_g.variables.game_kataColours[currentStar][6]),( this.m_g.game_playAddOn ? this.m_g.game_addonColours[7] : this.m_g.variables.game_kataColours[currentStar][7]),( this.m_g.game_playAddOn ? this.m_g.game_addonColours[8] : this.m_g.variables.game_kataColours[currentStar][8]));
					this.m_g.system_DrawCircle(starX,starY,r4,(this.m_g.game_playAddOn ? this.m_g.game_addonColours[3] : this.m_g.variables.game_kataColours[currentStar][3]), (this.m_g.game_playAddOn ? this.m_g.game_addonColours[4] : this.m_g.variables.game_kataColours[currentStar][4]), ( this.m_g.game_playAddOn ? this.m_g.game_addonColours[5] : this.m_g.variables.game_kataColours[currentStar][5]));
					this.m_g.system_DrawCircle(starX,starY,r3,(this.m_g.game_playAddOn ? this.m_g.game_addonColours[0] : this.m_g.variables.game_kataColours[currentStar][0]), (this.m_g.game_playAddOn ? this.m_g.game_addonColours[1] : this.m_g.variables.game_kataColours[currentStar][1]), ( this.m_g.game_playAddOn ? this.m_g.game_addonColours[2] : this.m_g.variables.game_kataColours[currentStar][2]));
					this.m_g.system_DrawCircle(starX,starY,r2,(this.m_g.game_playAddOn ? this.m_g.game_addonColours[6] : 	this.m_g.variables.game_kataColours[currentStar][6]),( this.m_g.game_playAddOn ? this.m_g.game_addonColours[7] : this.m_g.variables.game_kataColours[currentStar][7]),( this.m_g.game_playAddOn ? this.m_g.game_addonColours[8] : this.m_g.variables.game_kataColours[currentStar][8]));
					this.m_g.system_DrawCircle(starX,starY,r1,(this.m_g.game_playAddOn ? this.m_g.game_addonColours[0] : this.m_g.variables.game_kataColours[currentStar][0]), (this.m_g.game_playAddOn ? this.m_g.game_addonColours[1] : this.m_g.variables.game_kataColours[currentStar][1]), ( this.m_g.game_playAddOn ? this.m_g.game_addonColours[2] : this.m_g.variables.game_kataColours[currentStar][2]));
				
					//front orbits
					if(planet3OffsetY > 0)
						this.m_g.system_DrawCircle(starX + planet3X, starY + planet3OffsetY, planet3Radius, 0,0,255);
					if(planet1OffsetY > 0)
					{
						if(moonY < 0)
						{
							this.m_g.system_DrawCircle(starX + planet1X + moonX, starY + planet1OffsetY + moonOffsetY, moonRadius, 255,255,255);
							this.m_g.system_DrawCircle(starX + planet1X, starY + planet1OffsetY, planet1Radius,255,0,0);
						}
						else
						{	
							this.m_g.system_DrawCircle(starX + planet1X, starY + planet1OffsetY, planet1Radius,255,0,0);
							this.m_g.system_DrawCircle(starX + planet1X + moonX, starY + planet1OffsetY + moonOffsetY, moonRadius, 255,255,255);
						}
					}
					if(planet2OffsetY > 0)
						this.m_g.system_DrawCircle(starX + planet2X, starY + planet2OffsetY, planet2Radius, 0,255,0);
				

					/* Text */
					this.m_g.font_text.GetSubstringWrappedNumLines(this.m_g.m_gameText.m_Text[102 + currentStar],0,this.m_g.m_gameText.m_Text[102 + currentStar].length(),this.m_g.system_nCanvasWidth-10,this.m_g.system_nCanvasWidth>>1,textYPos,9,2);
					this.m_g.font_text.DrawSubstringWrapped(this.m_g.m_gameText.m_Text[102 + currentStar],0,this.m_g.m_gameText.m_Text[102 + currentStar].length(),this.m_g.system_nCanvasWidth - 10,this.m_g.system_nCanvasWidth>>1,textYPos,9,2,-1,-1);			
				
					// The size line sits one font height plus 2 below the description and shows
					// the star's best score.
					int sizeYOffset = textYPos + this.m_g.font_text.GetHeight()+2;
					this.m_g.PrintKatamariSize(this.m_g.system_nCanvasWidth>>1,sizeYOffset,9,false,this.m_g.game_highScores[currentStar][0]);
					// Up and down arrows blink with bit 9 of scene_timer, on for 512 units and off
					// for 512, once the completion mask exceeds 1.
					if( this.m_g.game_levelsCompleted > 1 && (((this.m_g.scene_timer>>9)&1) != 0) )
					{
						this.m_g.asset_DrawImage(400, (this.m_g.system_nCanvasWidth >> 1) - 4, textYPos - this.m_g.font_text.GetHeight() - this.m_g.asset_GetImageHeight(400) - 2);
						this.m_g.asset_DrawImage(436, (this.m_g.system_nCanvasWidth >> 1) - 4, textYPos + this.m_g.font_text.GetHeight() + 5);
					}
				
				} /* END COSMOS */
				else
				{
					/* draw that we can't view any planets if none completed */	
					this.m_g.font_text.DrawSubstringWrapped(gameText.m_Text[423],0,gameText.m_Text[423].length(),this.m_g.system_nCanvasWidth-16,this.m_g.system_nCanvasWidth >> 1,textYPos,5,0,-1,-1);
				}
			
			} /* END Cosmos Background */
			else if(m_menuCurrent.m_backgroundStyle == Device.MENU_BACKGROUND_COUSINS)
			{
				//cousins
				this.m_g.asset_DrawImage(282, 0, 0);
				// Sparkles are drawn at the top left and near the lower right.
				menu_sparkleAnim.Draw(0,0,false);
				menu_sparkleAnim.Draw(this.m_g.system_nCanvasWidth - 30,this.m_g.system_nCanvasHeight * 3 >> 2,false);
			
				final MenuItem selected = m_menuCurrent.m_items[m_menuCurrent.m_selected];
				final int hSW = this.m_g.system_nCanvasWidth >> 1;
				final int hSH = this.m_g.system_nCanvasHeight >> 1;
				int textYPos = this.m_g.system_nCanvasHeight - 19;
				
				//Draw cousin marny
				final int marnyX = hSW - 43;
				final int marnyY = hSH - 20;
				// Each cousin stands on an ellipse shadow at a fixed offset from the screen
				// centre; a visible cousin is drawn animated with its name when its command (1, 2
				// or 4) is selected, otherwise as a still image.
				this.m_g.system_DrawEllipse(hSW,hSH + 76,30,10,15,125,172);
				if(!m_menuCurrent.m_items[0].m_hidden)
				{	
					if(selected.m_cmd == 1)
					{
						menu_anmCousin.Draw(marnyX,marnyY,false);		
						this.m_g.font_text.DrawSubstring(gameText.m_Text[133],0,gameText.m_Text[133].length(),this.m_g.system_nCanvasWidth >> 1,textYPos,9);
					}
					else
					{
						this.m_g.asset_DrawImage(218,marnyX,marnyY);			
					}					
				}
			
				//Draw cousin dipp
				final int dippX = hSW + 27;
				final int dippY = hSH - 109;
				this.m_g.system_DrawEllipse(hSW + 68,hSH - 2,30,10,15,125,172);		
				if(!m_menuCurrent.m_items[2].m_hidden)
				{
					if(selected.m_cmd == 4)
					{
						menu_anmCousin.Draw(dippX,dippY,false);		
						this.m_g.font_text.DrawSubstring(gameText.m_Text[135],0,gameText.m_Text[135].length(),this.m_g.system_nCanvasWidth >> 1,textYPos,9);
					}
					else
					{
						this.m_g.asset_DrawImage(230,dippX,dippY);			
					}					
				}
			
				//Draw cousin odeko
				final int odekoX = hSW - 143;
				final int odekoY = hSH - 119;
				this.m_g.system_DrawEllipse(hSW - 106,hSH + 50,30,10,15,125,172);		
				if(!m_menuCurrent.m_items[1].m_hidden)
				{
					if(selected.m_cmd == 2)
					{
						menu_anmCousin.Draw(odekoX,odekoY,false);		
						this.m_g.font_text.DrawSubstring(gameText.m_Text[134],0,gameText.m_Text[134].length(),this.m_g.system_nCanvasWidth >> 1,textYPos,9);
					}
					else
					{
						this.m_g.asset_DrawImage(206,odekoX,odekoY);			
					}					
				}
			
				// Arrows blink when the cousin reward bits exceed 1; with none unlocked a wrapped
				// message is drawn 13 pixels higher instead.
				if((m_g.game_rewards & Device.GAME_REWARD_COUSINS) > 1)
				{
					if((((m_g.scene_timer>>9)&1) != 0) )
					{
						this.m_g.asset_DrawImage(400, (this.m_g.system_nCanvasWidth >> 1) - 4, textYPos - this.m_g.font_text.GetHeight() - this.m_g.asset_GetImageHeight(400) - 2);
						this.m_g.asset_DrawImage(436, (this.m_g.system_nCanvasWidth >> 1) - 4, textYPos + 5);
					}
				}
				else if((m_g.game_rewards & Device.GAME_REWARD_COUSINS) == 0)
				{
					textYPos -= 13;
					this.m_g.font_text.DrawSubstringWrapped(gameText.m_Text[422],0,gameText.m_Text[422].length(),this.m_g.system_nCanvasWidth - 16,hSW,textYPos,1,0,-1,-1);
				}		
			
			}
			else if(m_menuCurrent.m_backgroundStyle == Device.MENU_BACKGROUND_PRESENTS)
			{
				//presents
			
				this.m_g.asset_DrawImage(282, 0, 0);
				menu_sparkleAnim.Draw(0,0,false);
				menu_sparkleAnim.Draw(this.m_g.system_nCanvasWidth - 30,this.m_g.system_nCanvasHeight * 3 >> 2,false);
			
				int textYPos = this.m_g.system_nCanvasHeight - 38;
			
				// Rows 3 to 12 of game_rewardData are the ten presents; the columns are used as 0
				// name text, 1 locked image, 2 x, 3 y and 4 unlocked image.
				final int NUM_REWARDS = 10;
				final int PRESENT_OFFSET = 3; 	/* powers */
				for(int i = 0 + PRESENT_OFFSET;i < NUM_REWARDS + PRESENT_OFFSET;i++)
				{
					int y = variables.game_rewardData[i][3];
					final int img;
				
					if(!m_menuCurrent.m_items[i - PRESENT_OFFSET].m_hidden)
					{
						img = variables.game_rewardData[i][4];			
						if(m_menuCurrent.m_selected == (i - PRESENT_OFFSET))
						{
							textYPos += 5;
							// The selected present jitters: on every third menuTimer tick y shifts
							// by (menuTimer % 4) times -1 on even rows or 2 on odd rows, then
							// always 2 up. Example: menuTimer 6 on row 4 gives -2 - 2 = -4.
							y += ( (menuTimer % 3) == 0 ? ((menuTimer % 4)*(i%2==0 ? -1 : 2)) : 0) - 2;
							this.m_g.font_text.DrawSubstring(gameText.m_Text[variables.game_rewardData[i][0]],0,gameText.m_Text[variables.game_rewardData[i][0]].length(),this.m_g.system_nCanvasWidth >> 1,textYPos,9);
						}		
					}
					else
					{
						img = variables.game_rewardData[i][1];				
					}	
					this.m_g.asset_DrawImage(img,variables.game_rewardData[i][2],y);			
				}
			
				// Arrows blink once present reward bits above 32 are set; with none set a hint is
				// drawn instead.
				if((m_g.game_rewards & Device.GAME_REWARD_PRESENTS) > 32)
				{
					if((((m_g.scene_timer>>9)&1) != 0) )
					{
						this.m_g.asset_DrawImage(400, (this.m_g.system_nCanvasWidth >> 1) - 4, textYPos - this.m_g.font_text.GetHeight() - this.m_g.asset_GetImageHeight(400) - 2);
						this.m_g.asset_DrawImage(436, (this.m_g.system_nCanvasWidth >> 1) - 4, textYPos + 5);
					}
				}		
				else if((m_g.game_rewards & Device.GAME_REWARD_PRESENTS) == 0)
				{
					this.m_g.font_text.DrawSubstringWrapped(gameText.m_Text[424], 0 , gameText.m_Text[424].length(),this.m_g.system_nCanvasWidth - 16,this.m_g.system_nCanvasWidth>>1,textYPos,1,0,-1,-1);
				}		
			}
		}
		else
		{			
			// Plain and download-progress menus share this sky scene; the ground layers are
			// centred along the bottom edge.
			this.m_g.system_FillRect(0,0,this.m_g.system_nCanvasWidth,this.m_g.system_nCanvasHeight,0x067BB8);
			int x = (this.m_g.system_nCanvasWidth >> 1) - (this.m_g.asset_GetImageWidth(236) >> 1);
			int y = this.m_g.system_nCanvasHeight - this.m_g.asset_GetImageHeight(236);
			this.m_g.asset_DrawImage(236, x, y);			
			this.m_g.asset_DrawImage(254,x,y);
			this.m_g.asset_DrawImage(250,x,y);
			this.m_g.asset_DrawImage(276,x,y);

			//Top right cloud
			if(((this.m_g.scene_timer-500) & 2048) != 0)
			{
				// Each cloud swaps between two images every 2048 (top right, offset by 500) or
				// 4096 (mid left) scene_timer units.
				this.m_g.asset_DrawImage(444, this.m_g.system_nCanvasWidth - this.m_g.asset_GetImageHeight(444)*3 , this.m_g.system_nCanvasHeight - this.m_g.asset_GetImageHeight(444)*2);
			}
			else
			{
				this.m_g.asset_DrawImage(440, this.m_g.system_nCanvasWidth - this.m_g.asset_GetImageHeight(444)*3, this.m_g.system_nCanvasHeight - this.m_g.asset_GetImageHeight(444)*2 );
			}

			//Mid left cloud
			if((this.m_g.scene_timer & 4096) != 0)
			{
				this.m_g.asset_DrawImage(452, this.m_g.asset_GetImageWidth(452)*2, this.m_g.system_nCanvasHeight - this.m_g.asset_GetImageHeight(452) - 5 );
			}
			else
			{
				this.m_g.asset_DrawImage(448, this.m_g.asset_GetImageWidth(452)*2 , this.m_g.system_nCanvasHeight - this.m_g.asset_GetImageHeight(452) - 5  );
			}

			// Sprite 432 drifts left and up on an 850-step cycle: at scene_timer 8000, t = 500, so
			// x = width - 500 and y = H/4 - 62.
			int t = ((this.m_g.scene_timer>>4) % 850);
			x = this.m_g.system_nCanvasWidth - t;
			y = (this.m_g.system_nCanvasHeight >> 2) - ( t >> 3);
			this.m_g.asset_DrawImage(432,x,y);

			// Sprite 428 moves right and up on an 1825-step cycle starting 50 pixels left of the
			// edge, delayed by 3500 units; before that t is negative, since % keeps the sign, so
			// it stays off the left edge.
			t = ((this.m_g.scene_timer - 3500)>>3);
			t = t % 1825;
			x = t - 50;
			y = (this.m_g.system_nCanvasHeight >> 2) - (t >> 2);
			this.m_g.asset_DrawImage(428,x,y);

			// Balloon coordinates are stored in 1/256 pixel units, hence the shift.
			this.m_g.asset_DrawImage(456,menu_balloonX >> 8,menu_balloonY >> 8);
			this.m_g.asset_DrawImage(242,(this.m_g.system_nCanvasWidth - this.m_g.asset_GetImageWidth(242)) >> 1,menu_nTitlePos);
		
		}
	}
	
	/**
	 * True until UpdateOptionsMenu has run once.
	 */
	boolean update_options_menu = true;
	/**
	 * Refreshes option labels from current settings on the first call only and records each row's
	 * index. Row 6 is the reset item, so the language label goes to row 7 as 250 plus the language
	 * index; Render treats text ids from 250 up as a language name.
	 */
	void UpdateOptionsMenu()
	{
		if (update_options_menu)
		{
			   
	        /* VIBRATION */
			int count = 0;
	        m_menuOptionsItems[count].m_text = variables.system_bVibrationOn ? 34 : 35;
	        VIB_OPTION = count++;
	        
	        /* MUSIC */
	        m_menuOptionsItems[count].m_text = variables.system_bMusicOn ? 36 : 37;
	        MUS_OPTION = count++;
	        
	        /* SFX */
	        m_menuOptionsItems[count].m_text = 39;
	        SFX_OPTION = count++;
	        
	        /* ARROW */
	        m_menuOptionsItems[count].m_text = this.m_g.game_drawDirArrow ? 41 : 42;
	        ARR_OPTION = count++;
	        
	        /* DIFFICULTY */
	        m_menuOptionsItems[count].m_text = this.m_g.game_difficultyHard ? 177 : 176;
	        DIF_OPTION = count++;
	        
	        /* CONTROL SCHEME */
	        m_menuOptionsItems[count].m_text = (this.m_g.game_controlScheme == 1) ? 43 : 44;
	        CON_OPTION = count++;
	        
	        /* LANGUAGE (skips the reset item) */
	        m_menuOptionsItems[count + 1].m_text = SplashScreen.langSelectedNumber + 250;
	        
	        update_options_menu = false;
		}
	}
	
	/**
	 * Per-frame menu logic: animations, the title and the balloon always, then, when no message or
	 * dialog is up, doc auto-scroll or key repeat and the download status poll.
	 */
	void Update(int nDT) throws Exception
	{
		/* update options menus */
		UpdateOptionsMenu();
		
		timeInMenu+=nDT;
		menuTimer++;
		
		if(variables.system_bSaveMemFull)
		{
			// A full save area flagged elsewhere is shown once and the flag cleared.
			ShowMessageDlg(26);
			variables.system_bSaveMemFull = false;
		}
		
		menu_sparkleAnim.Update(nDT, false);
		
		/* scroll in title */
		int diff = 0 - menu_nTitlePos;
		// The title eases down by its distance to 0 times nDT / 256, plus 1; for example position
		// -80 with nDT 64 moves by 20 + 1 to -59.
		menu_nTitlePos += ((diff * nDT) >> 8) + 1;
		
		/* update balloons */
		boolean gust;
		
		diff = this.m_g.scene_timer - menu_lastGustTime;	
		// A gust always comes when the balloon is nearly still (|velX| < 10), never above 15, and
		// in between once the time since the last gust exceeds a random 0..4095.
		if(Math.abs(menu_balloonVelX) < 10)
			gust = true;
		else if(Math.abs(menu_balloonVelX) > 15)		
			gust = false;
		else 
			gust = diff > ((this.m_g.system_GetRandom()>>4)&0xFFF);
			
		if(gust)
		{
			// A gust adds -2047..2048 to a quartered x velocity, turned inward when the balloon is
			// already past the left or right edge, and -1279..768 to a halved y velocity.
			int vel = ((this.m_g.system_GetRandom()>>4)&0xFFF)-2047;
			if(menu_balloonX < 0 && vel < 0)
			{
				vel = -vel;
			}
			else if (menu_balloonX > (this.m_g.system_nCanvasWidth << 8) && vel > 0)
			{
				vel = -vel;
			}

			menu_balloonVelX >>= 2;
			menu_balloonVelX += vel;
			vel = ((this.m_g.system_GetRandom()>>4)&0x7FF)-1279;
			menu_balloonVelY >>= 1;
			menu_balloonVelY += vel;
			menu_lastGustTime = this.m_g.scene_timer;
		}
	
		menu_balloonVelX = this.m_g.game_reduceVal(menu_balloonVelX, nDT+1);
		menu_balloonVelY = this.m_g.game_reduceVal(menu_balloonVelY,nDT+1);
	
		//real velocity is a soft version..
		menu_balloonRealVelX = ((15*menu_balloonRealVelX) + menu_balloonVelX)>>4;
		// Each frame keeps 15/16 of the applied velocity and takes 1/16 of the target, so gusts
		// build up gradually.
		menu_balloonRealVelY = ((15*menu_balloonRealVelY) + menu_balloonVelY)>>4;
	
		menu_balloonX += (menu_balloonRealVelX * nDT) >> 7;
		menu_balloonY += ((menu_balloonRealVelY-300) * nDT) >> 7;//rising slowly
	
		//when off the screen, reset, and reset velocity
		if(menu_balloonY < -20000)
		{
			// Below -20000 (about 78 pixels above the top) the balloon restarts at bottom centre
			// with no vertical speed.
			menu_balloonX = (this.m_g.system_nCanvasWidth>>1) << 8;
			menu_balloonY = (this.m_g.system_nCanvasHeight+10) << 8;
			menu_balloonVelY = 0;
		}
		
		// Modes from MENU_SHOW_MSG up, which include the dialogs, stop here, so key repeat and
		// download polling pause while they are shown.
		if(m_show_mode >= Device.MENU_SHOW_MSG)
		{
			return;
		}

		if(scrolling)
		{
			// DOC_SCROLL_SPEED is 4608 in 1/256 pixel per 1000 time units, 18 pixels; nDT 50 gives
			// delta 230. Each time a full row has passed the offset resets and the next row
			// becomes the top, and after the last row the page closes as if the back soft key was
			// pressed.
			final int DOC_SCROLL_SPEED = 72*64;
			int delta = DOC_SCROLL_SPEED * nDT / 1000;
			yOffset -= delta;							  

			if(yOffset >> 8 <= -rowHeight)
			{
				yOffset = 0;
				yDocStart++;
				if(yDocStart >= docLineCount)
				{
					scrolling = false;
					KeyPressed(Device.GAME_KEY_NEGATIVE_SOFTKEY);
				}
			}
		}
		else
		{
			// Held-key repeat: the hold timer accumulates and, past KEY_REPEAT_TIME, resets and
			// replays the held direction; KeyPressed resets it to 0 on a menu press, so the first
			// repeat waits the full time.
			this.m_g.game_nTimeKeyHeld += nDT;      
	    	if( (m_show_mode != Device.MENU_SHOW_DOC) )
	    	{
	    		if(this.m_g.game_nTimeKeyHeld > Device.KEY_REPEAT_TIME)
	    		{
	    			this.m_g.game_nTimeKeyHeld = 0;

			        if( ((this.m_g.game_nKeyPressed & Device.GAME_KEY_DPAD_UP) == Device.GAME_KEY_DPAD_UP) ||
			        	((this.m_g.game_nKeyPressed & Device.GAME_KEY_NUM2) == Device.GAME_KEY_NUM2) )			        	
					{
				  		MenuPrev();
					}
					else if( ((this.m_g.game_nKeyPressed & Device.GAME_KEY_DPAD_DOWN) == Device.GAME_KEY_DPAD_DOWN) ||
						((this.m_g.game_nKeyPressed & Device.GAME_KEY_NUM8) == Device.GAME_KEY_NUM8) )
					{
						MenuNext();
					}
					else if( ((this.m_g.game_nKeyPressed & Device.GAME_KEY_DPAD_LEFT) == Device.GAME_KEY_DPAD_LEFT) ||
						((this.m_g.game_nKeyPressed & Device.GAME_KEY_NUM4) == Device.GAME_KEY_NUM4) )
				  	{
				  		MenuDec();
				  	}
				  	else if( ((this.m_g.game_nKeyPressed & Device.GAME_KEY_DPAD_RIGHT) == Device.GAME_KEY_DPAD_RIGHT) ||
				  		((this.m_g.game_nKeyPressed & Device.GAME_KEY_NUM6) == Device.GAME_KEY_NUM6) )
				  	{
				  		MenuInc();
				  	}
	    			
	    		}
	      		
	
	
				if(m_menuCurrent == m_menuDownloadProgress)
				{
					// Download progress is polled here on the menu thread; each finished status
					// leaves the progress menu, so it is handled once, while CONTACTING has no
					// case and keeps the menu up.
					switch(menu_downloadBuffer.status)
					{
					case WebTransaction.WEB_STATUS_SUCCESS:
						if(menu_downloadAction == Device.WEB_ACTION_UPDATE_PACKS)
						{
							// A valid pack list rebuilds the browse menu from the buffer and saves
							// configs; an empty list still opens browse but with a message.
							if(VerifyPackList())
							{
								DestroyPackMenu();
								ParsePackList();
								ConstructPackMenu();
								setCurrentMenu(m_menuDownloadBrowse);
								if(menu_numPacks == 0)
									ShowMessageDlg(175);
								m_g.system_SaveAllConfigs();
							}
							else
							{
								
								// The first four bytes are compared with a server error code to
								// choose between two messages.
								String errorCode = new String(menu_downloadBuffer.data,0,4);
								if(errorCode.equals("E011"))
								{
									ShowMessageDlg(175);
								}
								else
								{
									ShowMessageDlgStr(this.m_g.m_gameText.m_Text[171]);
								}
								setCurrentMenu(m_menuDownloads);
								m_menuCurrent.m_selected = 0;
							}
						}
						else if(menu_downloadAction == Device.WEB_ACTION_DOWNLOAD_PACK)
						{
							// A downloaded pack is stored as the only record of the download
							// store, added when the store is empty and replacing record 1
							// otherwise.
							RecordStore recordStore = null;
							
							try
							{
								// Open some record store
								recordStore = RecordStore.openRecordStore("download", true);
								if(recordStore.getNumRecords() == 0)
								{
									/* Insert a record */
									//-1 as we added 1 to buffer length for the terminator
									recordStore.addRecord(menu_downloadBuffer.data, 0, menu_downloadBuffer.length-1);									
								}
								else
								{
									/* Set a record */
									recordStore.setRecord(1, menu_downloadBuffer.data, 0, menu_downloadBuffer.length-1);
								}
								// The selected browse item's command is the pack index, which
								// becomes current.
								menu_currentPack = m_menuDownloadBrowse.m_items[m_menuDownloadBrowse.m_selected].m_cmd;
								setCurrentMenu(m_menuDownloads);
								m_menuCurrent.m_selected = 0;
								ShowMessageDlg(174);
								
							}
							catch(RecordStoreFullException rsfe)
							{
								// When the store is full it is closed, deleted and reopened empty,
								// and the pack is written only if the reported free space covers
								// the buffer.
								if(recordStore != null)
								{
									recordStore.closeRecordStore();
									recordStore = null;
								}

						        try
						        {
						        	RecordStore.deleteRecordStore("download");
						        }
						        catch(Exception onDelete)
						        {
						        }

						        //try again with an empty store

								RecordStore newRecordStore = RecordStore.openRecordStore("download",true);              		                
								int freeBytes = newRecordStore.getSizeAvailable();
								if(freeBytes < menu_downloadBuffer.length)
								{
									ShowMessageDlgStr(this.m_g.m_gameText.m_Text[170]);
								}
								else
								{
									try
									{
										newRecordStore.addRecord(menu_downloadBuffer.data, 0, menu_downloadBuffer.length-1);
										menu_currentPack = m_menuDownloadBrowse.m_items[m_menuDownloadBrowse.m_selected].m_cmd;
										ShowMessageDlg(174);
									}
									catch(RecordStoreException stillFull)
									{
										ShowMessageDlgStr(this.m_g.m_gameText.m_Text[170]);
									}
								}
								newRecordStore.closeRecordStore();

								setCurrentMenu(m_menuDownloads);
								m_menuCurrent.m_selected = 0;
							}
							catch(RecordStoreException rse)
							{
								ShowMessageDlgStr("Record Store error whilst saving downloaded level. Please contact Examplesoft for support.");
								setCurrentMenu(m_menuDownloads);
								m_menuCurrent.m_selected = 0;
							}
							finally
							{
								try
								{
									if(recordStore != null)
									{
										recordStore.closeRecordStore();
									}
								}
								catch(Exception e)
								{							
								}
							}
						}						
						break;
						
					case WebTransaction.WEB_STATUS_REJECTED:
						ShowMessageDlg(173);
						setCurrentMenu(m_menuDownloads);
						m_menuCurrent.m_selected = 0;
						break;
						
					case WebTransaction.WEB_STATUS_TIMEOUT:
						ShowMessageDlg(172);
						setCurrentMenu(m_menuDownloads);
						m_menuCurrent.m_selected = 0;
						break;
					
					case WebTransaction.WEB_STATUS_COMMS_FAILURE:
						ShowMessageDlg(171);
						setCurrentMenu(m_menuDownloads);
						m_menuCurrent.m_selected = 0;
						break;
					
					case WebTransaction.WEB_STATUS_CANCELLED:
						//the transfer has been cancelled, so leave the download progress menu
						OnBack();
						// The buffer is dropped after OnBack has left the progress menu, so this
						// case is not reached again.
						menu_downloadBuffer = null;							
						break;
					}
					
					
				}
				else if(m_menuCurrent == m_menuOptions)
				{
					// While the options menu is shown the labels are refreshed every frame, unlike
					// UpdateOptionsMenu, which runs once.
					int count = 0;
					m_menuOptionsItems[count].m_text = variables.system_bVibrationOn ? 34 : 35;
					VIB_OPTION = count++;
					m_menuOptionsItems[count].m_text = variables.system_bMusicOn ? 36 : 37;
					MUS_OPTION = count++;
					m_menuOptionsItems[count].m_text = 39;
					SFX_OPTION = count++;
					m_menuOptionsItems[count].m_text = this.m_g.game_drawDirArrow ? 41 : 42;
					ARR_OPTION = count++;
					m_menuOptionsItems[count].m_text = this.m_g.game_difficultyHard ? 177 : 176;
					DIF_OPTION = count++;
					m_menuOptionsItems[count].m_text = (this.m_g.game_controlScheme == 1) ? 43 : 44;
					CON_OPTION = count++;
					m_menuOptionsItems[count + 1].m_text = SplashScreen.langSelectedNumber + 250;
				}
				else if(m_menuCurrent == m_menuCousins)
				{
					menu_anmCousin.Update(nDT, false);
				}
				
		    }
		    else	//show doc page
		    {
		    	// On a doc page the held key moves one row each time DOC_KEY_REPEAT_TIME passes;
		    	// KeyPressed primes the timer past that so the first move happens on the next
		    	// frame.
		    	if(m_g.game_nTimeKeyHeld > Device.DOC_KEY_REPEAT_TIME)
			    {
			       m_g.game_nTimeKeyHeld = 0;
			       if( ((this.m_g.game_nKeyPressed & Device.GAME_KEY_DPAD_UP) == Device.GAME_KEY_DPAD_UP) ||
					   ((this.m_g.game_nKeyPressed & Device.GAME_KEY_NUM2) == Device.GAME_KEY_NUM2) )			   
			       {
			    	   if(yDocStart > 0)
			    	   {
			    		   yDocStart--;
			    		   if(yDocStart < 0)
			    		   {
			    			   yDocStart = 0;
			    		   }
			    	   }
			       }
			       else
				   if( ((this.m_g.game_nKeyPressed & Device.GAME_KEY_DPAD_DOWN) == Device.GAME_KEY_DPAD_DOWN) ||
					   ((this.m_g.game_nKeyPressed & Device.GAME_KEY_NUM8) == Device.GAME_KEY_NUM8) )
			       {
			    	   // Down stops when the last rows are in view: with canvasHeight 260 and
			    	   // rowHeight 13 there are 20 rows, less 2, so 30 lines allow yDocStart to
			    	   // reach 12.
			    	   if(yDocStart + ((canvasHeight/rowHeight)-2) < docLineCount)
			    	   {
			    		   yDocStart++;
			    	   }
			       }
			    }
		    }	

		}
	}
	
	/**
	 * Sets every item's hidden flag from the game's masks: level item i from unlock bit i-2 (items
	 * 0 and 1 are tutorials, the second shown after a tutorial is done), cosmos item i from
	 * completion bit i, cutscene items from bits 0-5, cousin items from reward bits 0-3 and
	 * present items from reward bits 4-14. In each view menu the back item is shown, and selected,
	 * only when nothing there is unlocked, overriding what the loop set for it.
	 */
	void UpdateUnlocks()
	{
		 m_menuLevelSelItems[0].m_hidden = false;		
	
		 if(this.m_g.game_tutorialsCompleted > 0)
			 m_menuLevelSelItems[1].m_hidden = false;
		 else
			 m_menuLevelSelItems[1].m_hidden = true;	
		
		for(int i=2;i<33;i++)
		{				
			int mask = 1 << (i-2);
			if((this.m_g.game_levelsUnlocked & mask) == mask)
			{
				m_menuLevelSelItems[i].m_hidden = false;
			}
			else
			{
				m_menuLevelSelItems[i].m_hidden = true;
			}
		}
			
		boolean showBack = true;
		for(int i=0;i<31;i++)
		{				
			if((this.m_g.game_levelsCompleted & (1<<i)) != 0)
			{
				m_menuCosmosItems[i].m_hidden = false;
				showBack = false;
			}
			else
			{
				m_menuCosmosItems[i].m_hidden = true;
			}
		}
		if(showBack)
		{
			m_menuCosmos.m_selected = 31;
			m_menuCosmosItems[31].m_hidden = false;
		}
		else
		{
			m_menuCosmosItems[31].m_hidden = true;
		}
		//
		for(int i=0;i<6;i++)
		{				
			if((this.m_g.game_unlockedCutscenes & (1<<i)) != 0)
			{
				m_menuCutscenesItems[i].m_hidden = false;
			}
			else
			{
				m_menuCutscenesItems[i].m_hidden = true;
			}
		}
		if((this.m_g.game_unlockedCutscenes & 0xFFFFFFF) == 0)
		{
			m_menuCutscenes.m_selected = 5;	//back, in case none unlocked!
			m_menuCutscenesItems[5].m_hidden = false;
		}
		else
		{
			m_menuCutscenesItems[5].m_hidden = true;
		}
		
		//
		for(int i=0;i<4;i++)
		{				
			int mask = 1 << i;
			if((this.m_g.game_rewards & mask) == mask)
			{
				m_menuCousinsItems[i].m_hidden = false;
			}
			else
			{
				m_menuCousinsItems[i].m_hidden = true;
			}			
		}
		if((this.m_g.game_rewards & Device.GAME_REWARD_COUSINS) == 0)
		{
			m_menuCousins.m_selected = 3;	//back, in case none unlocked!
			m_menuCousinsItems[3].m_hidden = false;
		}
		else
		{
			m_menuCousinsItems[3].m_hidden = true;
		}		
		//
		for(int i=0;i<11;i++)
		{				
			int mask = 1 << (i+4);
			if((this.m_g.game_rewards & mask) == mask)
			{
				m_menuPresentsItems[i].m_hidden = false;
			}
			else
			{
				m_menuPresentsItems[i].m_hidden = true;
			}			
		}
	
		if((this.m_g.game_rewards & Device.GAME_REWARD_PRESENTS) == 0)
		{
			m_menuPresents.m_selected = 10;	//back, in case none unlocked!
			m_menuPresentsItems[10].m_hidden = false;
		}
		else
		{
			m_menuPresentsItems[10].m_hidden = true;
		}			
	}
	
	/**
	 * Prepares the menu scene: restarts music, resets timers and key state, computes text and
	 * dialog layout, loads background images, creates the cousin animation, enters the root menu,
	 * places the balloon and refreshes unlocks. It uses the menus built by Construct, so Construct
	 * must run first.
	 */
	void Start() throws Exception
	{	
		  this.m_g.system_StartDelay();
		  GameText gameText = this.m_g.m_gameText;
	
		  this.m_g.scene_soundStopped = false;
		  this.m_g.game_StartMusic(838);
		  this.m_g.system_StartDelay();

		  this.m_g.scene_timer = 0;
		  this.m_g.game_nKeyPressed = 0;
		  nKeyFlags = 0;
	      menu_nTitlePos = -this.m_g.asset_GetImageHeight(242);
	
		 m_IsPaused = false;
		 m_show_mode = Device.MENU_SHOW_NOTHING;
	
	     nItemsHeight = this.m_g.font_text.GetHeight();
	     nItemsYSpacing = 2;
		 rowHeight = nItemsHeight + nItemsYSpacing;
		 // canvasHeight is the area between the heading and the soft keys that doc pages use.
		 canvasHeight = this.m_g.system_nCanvasHeight - Device.HEADING_HEIGHT - Device.SOFTKEY_HEIGHT;
	
		 menu_docYPos = 0;
		 xOffset = 3;
	
	     scrolling = false;
	     noRender = false;	
		 menu_topItem = 0;
		 menuTimer = 0;
	
		 TEXT_Y_SPACING = 2;
			
	     // The dialog is the frame image's width, centred, with a border twice the side image
	     // width. CONF_Y is the box centre, 125 pixels below the top of the ground image, and
	     // CONF_HEIGHT is twice the space from there to just above the soft keys, so a box centred
	     // on CONF_Y fits; CONF_SCROLL_NUM_LINES is how many text rows fit inside after the top
	     // and bottom images.
	     CONF_WIDTH = this.m_g.asset_GetImageWidth(260);
	     CONF_X = (this.m_g.system_nCanvasWidth - CONF_WIDTH) >> 1;
	     CONF_BORDER = this.m_g.asset_GetImageWidth(268) << 1;
	
	     CONF_Y = this.m_g.system_nCanvasHeight - this.m_g.asset_GetImageHeight(236) + 125;
	     CONF_HEIGHT = (this.m_g.system_nCanvasHeight - CONF_Y - Device.SOFTKEY_HEIGHT - 4) << 1;
	     CONF_SCROLL_NUM_LINES = (CONF_HEIGHT-this.m_g.asset_GetImageHeight(260)-this.m_g.asset_GetImageHeight(272))/(this.m_g.font_text.GetHeight()+TEXT_Y_SPACING);
	
		//vibration toggle
		m_menuOptionsItems[VIB_OPTION].m_text = variables.system_bVibrationOn ? 34 : 35;
		
		//music toggle
		m_menuOptionsItems[MUS_OPTION].m_text = variables.system_bMusicOn ? 36 : 37;
		
		//sfx toggle
		m_menuOptionsItems[SFX_OPTION].m_text = 39;
		     
		menu_scrollUpTransition = false;
		menu_scrollDownTransition = false;
		menu_scrollNextStar = false;
		
	  this.m_g.asset_LoadImage(236, false);
	  this.m_g.asset_LoadImage(276, false);
	  this.m_g.asset_LoadImage(456, false);
	  this.m_g.asset_LoadImage(428, false);	
	  this.m_g.asset_LoadImage(432, false);	  
	  this.m_g.asset_LoadImage(242, false);
	  this.m_g.asset_LoadImage(250, false);
	  this.m_g.asset_LoadImage(254, false);
	  this.m_g.asset_LoadImage(400, false);
	  this.m_g.asset_LoadImage(436, false);
	  this.m_g.asset_LoadImage(464, false);
	  this.m_g.asset_LoadImage(460, false);
	
	 	
		if(menu_anmCousin == null)
		{
			menu_anmCousin = new Anim();
		}
		menu_anmCousin.m_g = this.m_g;
		menu_anmCousin.Construct();
	
		setCurrentMenu(m_menuRoot);
	
     this.m_g.game_nKeyPressed = 0;
	 this.m_g.game_nTimeKeyHeld = 0;			
	
	 goingToNextMenu = 0;
	 lastMenuDirection = 0;
	
	// The balloon starts 10 pixels below the bottom centre, in 1/256 units, with an upward
	// velocity.
	menu_balloonX = (this.m_g.system_nCanvasWidth>>1) << 8;
	menu_balloonY = (this.m_g.system_nCanvasHeight+10) << 8;
	menu_balloonVelX = 0;
	menu_balloonVelY = -100;
	menu_lastGustTime = 0;
	menu_balloonRealVelX = 0;
	menu_balloonRealVelY = 0;
	
	planet1Theta = 0;
	planet2Theta = 1337;
	planet3Theta = 666;
	moonTheta = 333;
	
	hourGlass = false;
	
	menu_confirmDownloadBrowse = false;
	menu_confirmDownload = false;
	
	// The pack server URL comes from a JAD property, with a built-in default when the property is
	// absent.
	if((menu_downloadUrl = this.m_g.m_Midlet.getAppProperty("KatamariPackURL")) == null)
	{
		menu_downloadUrl = "http://levelpacks.example/query.php";	//default, normally set in the JAD
	}	
	
	UpdateUnlocks();
	
	}
	
	/**
	 * Releases the images Start loaded, stops music and clears the current menu, so Render draws
	 * nothing in its menu branch until Start runs again.
	 */
	void End()
	{
		//Free all ptrs..
		m_menuCurrent = null;
				
		this.m_g.asset_FreeImage(456);
		this.m_g.asset_FreeImage(428);		
		this.m_g.asset_FreeImage(432);
		this.m_g.asset_FreeImage(276);
		this.m_g.asset_FreeImage(236);
		this.m_g.asset_FreeImage(400);
	    this.m_g.asset_FreeImage(436);		
	    this.m_g.asset_FreeImage(242);
		this.m_g.asset_FreeImage(250);
		this.m_g.asset_FreeImage(254);
		this.m_g.asset_FreeImage(464);
		this.m_g.asset_FreeImage(460);
	
		this.m_g.game_StopMusic();	
		this.m_g.scene_timerUpdate = true;
	
		System.gc();
	}
	
	/**
	 * Loads at most 128 lines of a text resource and preprocesses them; docArrayCount is how many
	 * were loaded.
	 */
	void LoadDoc(int doc) throws Exception
	{		
		System.gc();		

		m_docArray = new String[128];
		m_docLineAttr = new int[128];
		docArrayCount = this.m_g.game_LoadText(m_docArray,doc,128);
		
		PreProcessDocPage();		
	}
	
	/**
	 * Drops the doc arrays and returns to the plain menu with default colours.
	 */
	void FreeDoc()
	{
		m_docArray = null;
		m_docLineAttr = null;
	
		scrolling = false;
		m_IsPaused = false;
    	m_show_mode = Device.MENU_SHOW_NOTHING;
		itemColour = MENU_TEXT_COLOUR;
		selectedColour = MENU_TEXT_HICOLOUR;
	}

	/**
	 * Loads the document and shows it from its first row with default colours.
	 */
	void InitDoc(int doc,boolean scrolling) throws Exception 
	{		
		xOffset = 3;		
		itemColour = MENU_TEXT_COLOUR;
		selectedColour = MENU_TEXT_HICOLOUR;
	
		LoadDoc(doc);
	  
		m_IsPaused = false;
    	m_show_mode = Device.MENU_SHOW_DOC;
    	
    	yOffset = 0;
    	yDocStart = 0;
	}
	
	/**
	 * Resolves two-character control prefixes and records, per line, the alignment bits and the
	 * wrapped row count. \a, \v, \n and \d replace the line with the MIDlet name, vendor, version
	 * text or internal version; \c, \l and \h set an alignment that following lines keep and are
	 * stripped from the line. A header lasts one line because the next iteration clears it.
	 */
	void PreProcessDocPage()
	{
		/* go through docArray and calculate docLineAttr, preformatting for alignment and num lines*/
		int		lineAtrib=0;

		docLineCount=1;
		for(int l=0;l<docArrayCount;l++)
		{
			/* clear header for first after heading(disables header) */
		   if((lineAtrib & Device.DOC_ATTR_HEADERC) ==  Device.DOC_ATTR_HEADERC)
				lineAtrib &= ~Device.DOC_ATTR_HEADERC;
				
			if(this.m_docArray[l].length() >= 2)
			{
				char c = this.m_docArray[l].charAt(0);
				if(c == '\\')
				{
					boolean clip = true;
					c = this.m_docArray[l].charAt(1);
					switch(c)
					{
					case 'a':					
						/* title */
						this.m_docArray[l] = this.m_g.m_Midlet.getAppProperty("MIDlet-Name");
						clip = false;
					 	break;
					case 'v':						
						/* vendor */
						this.m_docArray[l] = ""+this.m_g.m_Midlet.getAppProperty("MIDlet-Vendor");						
						clip = false;
						break;
					case 'n':
						/* version */					
						this.m_docArray[l] = this.m_g.m_gameText.m_Text[425] + " " + this.m_g.m_Midlet.getAppProperty("MIDlet-Version");					
						clip = false;
					break;					
					case 'd':					
						/* internal version */
						String internalVersion = Katamari.instance.getAppProperty("Internal-Version");
						if(internalVersion != null)
						{
							this.m_docArray[l] = "" + internalVersion;
						} else
						{
							// Without an internal version this line and the one before it are
							// blanked, so a line starting \d cannot be the first.
							this.m_docArray[l-1] = "";
							this.m_docArray[l] = "";
						}
						clip = false;
					break;
					case 'c':
						lineAtrib = Device.DOC_ATTR_CENTER;
						break;
					case 'l':
						lineAtrib = Device.DOC_ATTR_LEFT;
						break;
					case 'h':					
						lineAtrib = Device.DOC_ATTR_HEADERC;
						break;				
					}
				
					if(clip)
					{
						this.m_docArray[l] = this.m_docArray[l].substring(2);
					}
				}
			}

			// The previous line's row count is cleared before this line's count is added to the
			// kept attributes.
			lineAtrib &= ~Device.DOC_NLINE_BITS;		/* leave other attributes */
			int nLines = this.m_g.font_text.GetSubstringWrappedNumLines(this.m_docArray[l],0,this.m_docArray[l].length(),this.m_g.system_nCanvasWidth-8, this.m_g.system_nCanvasWidth/2,0,0,2);
			// Empty lines still take one row; docLineCount started at 1 and sums these counts.
			if(nLines < 1)
				nLines = 1;	//blank lines
			TheGame.Assert(nLines < 255, "c:\\dvlproj\\studio\\dvl\\j2me\\katamari_2d\\katamari\\src\\menu_share.hpp", 2914);
			docLineCount += nLines;
			lineAtrib |= nLines;
			m_docLineAttr[l] = lineAtrib;
		}
	}
	
	/**
	 * Draws from wrapped row row for rowsToDraw rows starting at pixel y (in 1/256 units). It
	 * finds the source line containing that row and moves the start up by the rows already
	 * consumed in it, so a line wrapped across the top is drawn partly clipped. Example: row
	 * counts 1, 3, 2 with row 2 select the second line with diff 1, starting one rowHeight higher.
	 */
	void ShowDocPage(int y,int row,int rowsToDraw)
	{
		int yDoc = y >> 8;
		int totalLines = 0;
		int arrayLine = 0;	  

		/* clamp in range */
		if(row < 0)
			row = 0;
		if(row >= docLineCount)
			row = docLineCount - 1;

		/* find start array line, adjusting rows to draw as well */
		for(arrayLine=0;arrayLine<docArrayCount;arrayLine++)
		{
			int nLines = m_docLineAttr[arrayLine] & Device.DOC_NLINE_BITS;
			if(totalLines + nLines > row)
			{
				int diff = row - totalLines;
				yDoc -= diff * rowHeight;
				rowsToDraw += diff;
				break;
			}
			totalLines += nLines;
		}

		/* go through all doc page lines */
		rowsToDraw += row;	/* rows to draw is currently the bottom row */
		this.m_g.font_text.SetColour(selectedColour);
		for(;row<rowsToDraw && arrayLine<docArrayCount;arrayLine++)
		{
			int nLines = m_docLineAttr[arrayLine] & Device.DOC_NLINE_BITS;
			if((m_docLineAttr[arrayLine] & Device.DOC_ATTR_HEADER) == Device.DOC_ATTR_HEADER)
			{
				// Header lines get a filled band as tall as their wrapped rows.
				this.m_g.system_FillRect(3,yDoc-2,this.m_g.system_nCanvasWidth-3-5,(rowHeight*nLines)+1,0x067BB8);
			}

			/* print line, take account of alignment */
			if(this.m_docArray[arrayLine] != null && this.m_docArray[arrayLine].length() > 0)
			{
				if((m_docLineAttr[arrayLine] & Device.DOC_ATTR_CENTER) == Device.DOC_ATTR_CENTER)	/* center string */
				{
					this.m_g.font_text.DrawSubstringWrapped(this.m_docArray[arrayLine],0,this.m_docArray[arrayLine].length(),this.m_g.system_nCanvasWidth - 6 - xOffset, (this.m_g.system_nCanvasWidth - 6) >> 1, yDoc - 2,1,2,-1,-1);
				}
				else
				{
					this.m_g.font_text.DrawSubstringWrapped(this.m_docArray[arrayLine],0,this.m_docArray[arrayLine].length(),this.m_g.system_nCanvasWidth - 6 - xOffset, xOffset,yDoc-2,0,2,-1,-1);
				}
			}
			yDoc += (rowHeight+2) * nLines;
			row += nLines;
		}  
	}	
	
	/**
	 * Any release stops key repeat by clearing the held key and its timer.
	 */
	void KeyReleased(int nGameCode)
	{
		nKeyFlags = 0;
		this.m_g.game_nKeyPressed = 0;
		this.m_g.game_nTimeKeyHeld = 0;
	}
	
	/**
	 * Moves the selection up, wrapping from the first item to the last and skipping NONE and
	 * hidden items; the menu needs at least one selectable item for the loop to end. It also
	 * starts the cosmos downward transition.
	 */
	void MenuPrev()
	{		
		if(m_menuCurrent.m_itemCount < 1)
			return;
		
		boolean done = false;
		menu_transitionFromItem = m_menuCurrent.m_selected;
		
		do
		{
			m_menuCurrent.m_selected--;
			if(m_menuCurrent.m_selected < 0)
				m_menuCurrent.m_selected = m_menuCurrent.m_itemCount - 1;
			MenuItem mi = m_menuCurrent.m_items[m_menuCurrent.m_selected];
			if(mi.m_type == Device.MENU_TYPE_NONE || mi.m_hidden)
				continue;
			done = true;
			this.menu_scrollDownTransition = true;
			this.menu_scrollUpTransition = false;
			this.menu_transitionTime = timeInMenu;
					
		} while (!done);		
		
		OnSelectionChange();
		return;
	}
	
	/**
	 * Mirror of MenuPrev that moves down with wraparound and starts the cosmos upward transition.
	 */
	void MenuNext()
	{			
		if(m_menuCurrent.m_itemCount < 1)
			return;
	
		boolean done = false;
		menu_transitionFromItem = m_menuCurrent.m_selected;
		
		do
		{
			m_menuCurrent.m_selected++;
			if(m_menuCurrent.m_selected >= m_menuCurrent.m_itemCount)
				m_menuCurrent.m_selected = 0;
			MenuItem mi = m_menuCurrent.m_items[m_menuCurrent.m_selected];
			if(mi.m_type == Device.MENU_TYPE_NONE || mi.m_hidden)
				continue;
			done = true;
			this.menu_scrollDownTransition = false;
			this.menu_scrollUpTransition = true;
			this.menu_transitionTime = timeInMenu;		
		} while (!done);				
		
		OnSelectionChange();
		return;	
	}
	
	/**
	 * Routes a key press by show mode: confirm dialog, message dialog, doc page, or the menu list.
	 * Presses before MIN_KEYPRESS_TIME are dropped and restart scene_timer, so the wait begins
	 * again; noRender is true while the key is handled.
	 */
	void KeyPressed(int nGameCode) throws Exception
	{		
		if(this.m_g.scene_timer < Device.MIN_KEYPRESS_TIME)
		{
			this.m_g.game_nKeyPressed = 0;
			nKeyFlags = 0;
			this.m_g.scene_timer = 0;
			return;
		}
		
		nKeyFlags = nGameCode;
		timeLastKeyPress = timeInMenu;
		noRender = true;
		
		if(this.m_g.scene_soundStopped)
		{
			this.m_g.game_StartMusic(838);
			this.m_g.scene_soundStopped = false;
		}
		if(m_show_mode == Device.MENU_SHOW_DIALOG_CONFIRM)	/* confirm dialog */
		{
			MenuItem mi = m_menuCurrent.m_items[m_menuCurrent.m_selected];
			// On a pack confirmation OK and 5 confirm too, as well as the positive soft key.
			if((mi.m_type & Device.MENU_TYPE_DOWNLOADPACK) != 0 &&
				((nGameCode & Device.GAME_KEY_OK) == Device.GAME_KEY_OK ||
			   	(nGameCode & Device.GAME_KEY_NUM5) == Device.GAME_KEY_NUM5))
			{
				m_show_mode = Device.MENU_SHOW_NOTHING;
				OnConfirmed();
			}		
			if((nGameCode & Device.GAME_KEY_POSITIVE_SOFTKEY) == Device.GAME_KEY_POSITIVE_SOFTKEY)
			{		
				m_show_mode = Device.MENU_SHOW_NOTHING;
				OnConfirmed();
			}
			else if((nGameCode & Device.GAME_KEY_NEGATIVE_SOFTKEY) == Device.GAME_KEY_NEGATIVE_SOFTKEY ||
					(nGameCode & Device.GAME_KEY_CANCEL) == Device.GAME_KEY_CANCEL ||
					(nGameCode & Device.GAME_KEY_C) == Device.GAME_KEY_C)
			{
				m_show_mode = Device.MENU_SHOW_NOTHING;
				OnNotConfirmed();
			}
				
			// Up and down scroll the dialog text one line within the lines that do not fit.
			if ((((nGameCode & Device.GAME_KEY_DPAD_UP) == Device.GAME_KEY_DPAD_UP) ||
					((nGameCode & Device.GAME_KEY_NUM2) == Device.GAME_KEY_NUM2)) &&
					m_dlgCurrentTextLine > 0)
		    {
            	m_dlgCurrentTextLine--;
		    }
            if ((((nGameCode & Device.GAME_KEY_DPAD_DOWN) == Device.GAME_KEY_DPAD_DOWN) || 
            			 ((nGameCode & Device.GAME_KEY_NUM8) == Device.GAME_KEY_NUM8)) && 
            			 (m_dlgCurrentTextLine + CONF_SCROLL_NUM_LINES < m_dlgNumberOfTextLines))
            {
            	m_dlgCurrentTextLine++;
            }	
		}
		else if(m_show_mode == Device.MENU_SHOW_DIALOG_MESSAGE)	/* message dialog */
		{
			// Any accept or cancel key closes the message and clears the pause flag set by
			// showPauseScreen.
			if((nGameCode & Device.GAME_KEY_POSITIVE_SOFTKEY) == Device.GAME_KEY_POSITIVE_SOFTKEY ||
					(nGameCode & Device.GAME_KEY_OK) == Device.GAME_KEY_OK ||
					(nGameCode & Device.GAME_KEY_NUM5) == Device.GAME_KEY_NUM5 ||
					(nGameCode & Device.GAME_KEY_CANCEL) == Device.GAME_KEY_CANCEL ||
					(nGameCode & Device.GAME_KEY_C) == Device.GAME_KEY_C)
			{
				for(int i = 0; i < CONF_SCROLL_NUM_LINES; i++)
				{
					if(m_dlgCurrentTextLine < m_dlgNumberOfTextLines - CONF_SCROLL_NUM_LINES - 1)
					{
						m_dlgCurrentTextLine++;
					}
				}
				m_show_mode = prevShowMode;
				m_show_mode = Device.MENU_SHOW_NOTHING;
				if(m_IsPaused)
				{
					m_IsPaused = false;
				}
			}

			if ((((nGameCode & Device.GAME_KEY_DPAD_UP) == Device.GAME_KEY_DPAD_UP) ||
					((nGameCode & Device.GAME_KEY_NUM2) == Device.GAME_KEY_NUM2)) &&
					m_dlgCurrentTextLine > 0)
		    {
            	m_dlgCurrentTextLine--;
		    }
            if ((((nGameCode & Device.GAME_KEY_DPAD_DOWN) == Device.GAME_KEY_DPAD_DOWN) ||
            			 ((nGameCode & Device.GAME_KEY_NUM8) == Device.GAME_KEY_NUM8)) &&
            			 (m_dlgCurrentTextLine + CONF_SCROLL_NUM_LINES < m_dlgNumberOfTextLines))
            {
            	m_dlgCurrentTextLine++;
            }
		}
		else if(m_show_mode == Device.MENU_SHOW_DOC)	/* doc page */
		{
	      // While not auto-scrolling, up and down set the held key with the timer already past
	      // DOC_KEY_REPEAT_TIME so Update moves one row next frame; other keys stop the repeat.
	      if(!scrolling)
		    {
				if (((nGameCode & Device.GAME_KEY_DPAD_UP) == Device.GAME_KEY_DPAD_UP) ||
						((nGameCode & Device.GAME_KEY_NUM2) == Device.GAME_KEY_NUM2))
				{
					this.m_g.game_nKeyPressed = Device.GAME_KEY_DPAD_UP;
					this.m_g.game_nTimeKeyHeld = Device.DOC_KEY_REPEAT_TIME+1;
				}
				else if (((nGameCode & Device.GAME_KEY_DPAD_DOWN) == Device.GAME_KEY_DPAD_DOWN) ||
						     ((nGameCode & Device.GAME_KEY_NUM8) == Device.GAME_KEY_NUM8))
				{	        
					this.m_g.game_nKeyPressed = Device.GAME_KEY_DPAD_DOWN;
					this.m_g.game_nTimeKeyHeld = Device.DOC_KEY_REPEAT_TIME+1;
				}
		        else
		        {
		    	  this.m_g.game_nKeyPressed = 0;
		    	  this.m_g.game_nTimeKeyHeld = 0;
				}
			}
	
			if(((nGameCode & Device.GAME_KEY_NEGATIVE_SOFTKEY) == Device.GAME_KEY_NEGATIVE_SOFTKEY) || 
			   ((nGameCode & Device.GAME_KEY_CANCEL) == Device.GAME_KEY_CANCEL) ||
				((nGameCode & Device.GAME_KEY_C) == Device.GAME_KEY_C))
			{
				// Back closes the page and returns to the menu scene.
				FreeDoc();
				this.m_g.scene_nCurrentScene = Device.SCENE_MENU;
			}
		}
		else
		{
			// Unlock flags are refreshed on each menu key press. The direction and action checks
			// are separate ifs, so a code with several bits set can trigger more than one.
			UpdateUnlocks();
	
			if (((nGameCode & Device.GAME_KEY_DPAD_LEFT) == Device.GAME_KEY_DPAD_LEFT) ||
					((nGameCode & Device.GAME_KEY_NUM4) == Device.GAME_KEY_NUM4))
			{
		    	MenuDec();
		      this.m_g.game_nKeyPressed = Device.GAME_KEY_DPAD_LEFT;
		      this.m_g.game_nTimeKeyHeld = 0;
			}		
		    else if (((nGameCode & Device.GAME_KEY_DPAD_RIGHT) == Device.GAME_KEY_DPAD_RIGHT) ||
		    		((nGameCode & Device.GAME_KEY_NUM6) == Device.GAME_KEY_NUM6))
		    {
		    	MenuInc();
		      this.m_g.game_nKeyPressed = Device.GAME_KEY_DPAD_RIGHT;
		      this.m_g.game_nTimeKeyHeld = 0;
		    }
		    
		    if (((nGameCode & Device.GAME_KEY_DPAD_UP) == Device.GAME_KEY_DPAD_UP) ||
		    		((nGameCode & Device.GAME_KEY_NUM2) == Device.GAME_KEY_NUM2))
		    {
		    	MenuPrev();
		      this.m_g.game_nKeyPressed = Device.GAME_KEY_DPAD_UP;
		      this.m_g.game_nTimeKeyHeld = 0;
		    }
		
			if (((nGameCode & Device.GAME_KEY_DPAD_DOWN) == Device.GAME_KEY_DPAD_DOWN) || 
					((nGameCode & Device.GAME_KEY_NUM8) == Device.GAME_KEY_NUM8))
			{
		    	MenuNext();	        
		      this.m_g.game_nKeyPressed = Device.GAME_KEY_DPAD_DOWN;
		      this.m_g.game_nTimeKeyHeld = 0;
			}
			
			if ((nGameCode & Device.GAME_KEY_POSITIVE_SOFTKEY) == Device.GAME_KEY_POSITIVE_SOFTKEY || 
				(nGameCode & Device.GAME_KEY_OK) == Device.GAME_KEY_OK ||
				(nGameCode & Device.GAME_KEY_NUM5) == Device.GAME_KEY_NUM5)
			{
				OnExecuteItem();								
			}

			if ((nGameCode & Device.GAME_KEY_NEGATIVE_SOFTKEY) == Device.GAME_KEY_NEGATIVE_SOFTKEY ||
				(nGameCode & Device.GAME_KEY_CANCEL) == Device.GAME_KEY_CANCEL ||
				(nGameCode & Device.GAME_KEY_C) == Device.GAME_KEY_C)
			{
				OnBack();				
			}
		}
		
		noRender = false;
	}
	
	/**
	 * Draws a menu label that may be wider than width; rows with left/right arrows lose 10 pixels.
	 * Labels that fit are drawn whole, while wider ones get a trailing space and show only the
	 * characters that fit, starting at menu_charOffset for the selected item and at 0 for others.
	 * Selecting another item resets the offset, and reaching the end of the text clears
	 * menu_autoScrollLeft2Right.
	 */
	public void auto_scroll_text(String text,int xx, int yy, int width, int curr_item_index, int menu_selected_index,int current_m_type)
	{
		int tmpCharOffset;
		String tmpString;
		int charCount;
		
		if((current_m_type & Device.MENU_TYPE_SCROLL_LR) != 0)
		{   			
			width -= 10;
		}
			
		if(this.m_g.font_text.GetSubstringWidth(text,0,text.length()) > width)
		{
			/* scrollable */
			tmpCharOffset = 0;
			tmpString = text + " ";
			charCount = tmpString.length();

			if(curr_item_index == menu_selected_index)
			{
				if(menu_autoScrollItem != menu_selected_index)
				{
					menu_autoScrollItem = menu_selected_index;
					menu_charOffset = 0;
					menu_autoScrollTimer = 0;
				}
				if(menu_charOffset <0)
				{
					menu_charOffset = 0;
					menu_autoScrollLeft2Right = true;
				}

			tmpCharOffset = menu_charOffset;
			charCount -= tmpCharOffset;
			}
			
			
			
			// Drops characters from the end of the window until its width fits.
			while(this.m_g.font_text.GetSubstringWidth(tmpString,tmpCharOffset,charCount) > width)
			{
				charCount--;
			}
				
			this.m_g.font_text.DrawSubstring(tmpString, tmpCharOffset,charCount,xx,yy+1,1);

			if(menu_charOffset > 0 && (charCount+menu_charOffset) == tmpString.length())
			{
				if(curr_item_index == menu_selected_index)
				{
					menu_autoScrollLeft2Right = false;
				}
			}
		}
		else
		{
			if(curr_item_index == menu_selected_index)
				menu_autoScrollItem = -1;
			this.m_g.font_text.DrawSubstring(text,0,text.length(),xx,yy+1,1);	
		}
	}

	/**
	 * Draws one frame for the current mode: a doc page with its scrollbar, or the menu background,
	 * soft keys and then a message, the item list or the download progress box, with any open
	 * dialog drawn last on top.
	 */
	void Render()
	{
		this.m_g.system_SetClip(0,0,this.m_g.system_nCanvasWidth,this.m_g.system_nCanvasHeight);
		GameText gameText = this.m_g.m_gameText;
		
		if(this.m_g.scene_nCurrentScene == Device.SCENE_MENU_CREDITS && (m_show_mode != Device.MENU_SHOW_DOC))
		{
			this.m_g.system_FillRect(0,0,this.m_g.system_nCanvasWidth,this.m_g.system_nCanvasHeight, 0);
			try
			{
				this.m_g.system_StartDelay();
				TheGame.Assert(0, "c:\\dvlproj\\studio\\dvl\\j2me\\katamari_2d\\katamari\\src\\menu_share.hpp", 3437); 
				yOffset += this.m_g.system_nCanvasHeight << 8;
			}
			catch(Exception e)
			{
				
			}
		}
		else if(m_show_mode == Device.MENU_SHOW_DOC)
		{
		    int row = yOffset >> 8;
		    this.m_g.system_FillRect(0,0,this.m_g.system_nCanvasWidth,this.m_g.system_nCanvasHeight, 0x4C9ED0);	      
		    this.m_g.system_SetClip(0,0,this.m_g.system_nCanvasWidth, canvasHeight);
		
		    int y = 0 + yOffset;
			ShowDocPage(y,yDocStart,  canvasHeight/rowHeight);
		            
		    // The scrollbar shows when the page is taller than canvasHeight and not
		    // auto-scrolling. The thumb starts at height × yDocStart / docLineCount and is height
		    // × visible rows / (docLineCount + 1) long, cut at the bar end; for example 260 high,
		    // 20 rows, 59 lines and yDocStart 12 give y 52 and length 86.
		    if((docLineCount*rowHeight) > canvasHeight && !scrolling)	/* need scrollbar */
		    {
		      int menubar_height = canvasHeight-0;
		      
		      this.m_g.system_SetClip(0,0,this.m_g.system_nCanvasWidth,this.m_g.system_nCanvasHeight);

		      this.m_g.system_FillRect(this.m_g.system_nCanvasWidth-5 , 0+menu_docYPos , 4, menubar_height, 0x2E5065);
		      y = (menubar_height*yDocStart)/docLineCount + 0;
		      int len= (menubar_height *(menubar_height/rowHeight)/(docLineCount+1));
		      if(y+len-0 > menubar_height)
		        len = menubar_height - y + 0;
		
		      this.m_g.system_FillRect(this.m_g.system_nCanvasWidth-4 , y+menu_docYPos , 2, len, 0xFFFFFF);	
		    }
			    
		    this.m_g.system_SetClip(0,0,this.m_g.system_nCanvasWidth,this.m_g.system_nCanvasHeight);
		
		    this.m_g.system_drawSoftKeyBG();
		    this.m_g.system_clearSoftKey(0);
		    this.m_g.system_drawSoftKey(13, 1);
		}
		else
		{
			if(m_menuCurrent == null)
				return;
			
			DrawMenuBG(this.m_g.system_nCanvasHeight);		
		    this.m_g.system_SetClip(0,0,this.m_g.system_nCanvasWidth,this.m_g.system_nCanvasHeight);
		
			MenuItem mi = m_menuCurrent.m_items[m_menuCurrent.m_selected];
			int type = mi.m_type;
			// Soft key labels depend on mode: a confirm dialog, the list (no select key on NONE or
			// REWARD items, and the right key chosen by menu), or a message dialog.
			if(m_show_mode == Device.MENU_SHOW_DIALOG_CONFIRM)
			{
				if(m_menuCurrent == m_menuDownloadBrowse)
				{
					this.m_g.system_drawSoftKey(169, 0);
					this.m_g.system_drawSoftKey(51, 1);
				}
				else
				{
					this.m_g.system_drawSoftKey(1, 0);
					this.m_g.system_drawSoftKey(2, 1);
				}
			}
			else if(m_show_mode != Device.MENU_SHOW_DIALOG_MESSAGE && m_show_mode != Device.MENU_SHOW_DIALOG_MESSAGE_SCROLLABLE)
			{
		
				if(type != Device.MENU_TYPE_NONE && (type & Device.MENU_TYPE_REWARD) ==0)
				{
					this.m_g.system_drawSoftKey(11, 0);
				}
				else
				{
					this.m_g.system_clearSoftKey(0);
				}
				
				
				if(m_menuCurrent == m_menuRoot)
				{
					this.m_g.system_drawSoftKey(10, 1);
				}
				else if(m_menuCurrent == m_menuDownloadProgress)
				{
					this.m_g.system_drawSoftKey(51, 1);
				}
				else
				{
					//back
					this.m_g.system_drawSoftKey(13, 1);
				}		
			}
			else
			{
				this.m_g.system_clearSoftKey(1);
				this.m_g.system_drawSoftKey(12, 0);
			} 
		
			if(m_show_mode == Device.MENU_SHOW_MSG)
			{
				this.m_g.font_text.SetColour(itemColour);				
				this.m_g.font_text.DrawSubstring(msg,0,msg.length(),this.m_g.system_nCanvasWidth / 2, (this.m_g.system_nCanvasHeight / 2) - this.rowHeight,1);
				return;
			}
			
			int xx =  (this.m_g.system_nCanvasWidth >> 1);
			int yy = this.m_g.system_nCanvasHeight - this.m_g.asset_GetImageHeight(236) + 66;
			
			// Six rows fit; OnSelectionChange reads this value.
			m_nNumVisItems = 6;

			if(m_menuCurrent.m_backgroundStyle == Device.MENU_BACKGROUND_PLAIN &&
				m_show_mode != Device.MENU_SHOW_DIALOG_CONFIRM &&
				m_show_mode != Device.MENU_SHOW_DIALOG_MESSAGE &&
				m_show_mode != Device.MENU_SHOW_DIALOG_MESSAGE_SCROLLABLE)
			{
				/* up arrow if scrolled */
				if(m_show_mode != Device.MENU_SHOW_DIALOG_CONFIRM &&
				   m_show_mode != Device.MENU_SHOW_DIALOG_MESSAGE &&
				   m_show_mode != Device.MENU_SHOW_DIALOG_MESSAGE_SCROLLABLE &&
				   menu_topItem != 0)
				{
					if(((this.m_g.scene_timer >> 9) & 1) != 0)
					{
						 this.m_g.asset_DrawImage(400, this.m_g.system_nCanvasWidth / 2 - 4, yy - 11);
					}
				}

				int menuItemCount = m_menuCurrent.m_itemCount;
				int count = 0;
				int i = menu_topItem;
				int text = 1;
				// Draws visible items from menu_topItem, skipping hidden ones, 21 pixels apart,
				// until six are drawn or the list ends.
				while((i < menuItemCount) && (count < m_nNumVisItems))
				{
					while((i < menuItemCount) && m_menuCurrent.m_items[i].m_hidden)
						i++;
					if(i >= menuItemCount)
						break;				
					text = m_menuCurrent.m_items[i].m_text;

					if(i != m_menuCurrent.m_selected)
					{
						this.m_g.font_text.SetColour(itemColour);
					}
					else
					{			
						this.m_g.font_text.SetColour(selectedColour);
						this.m_g.DrawSelection(yy,false);
					}

					/* scrollable left and right arrows */
					if( (m_menuCurrent.m_items[i].m_type & Device.MENU_TYPE_SCROLL_LR) != 0)
					{
						if(i == m_menuCurrent.m_selected)
						{
							if(((this.m_g.scene_timer >> 9) & 1) == 1)
							{
								this.m_g.game_DrawPrevIcon(57, yy + 7);
								this.m_g.game_DrawNextIcon((this.m_g.system_nCanvasWidth - 57) - 5, yy + 7);
							}											
						}							
					}	
					// Pack items show the parsed pack name; the play item shows a hint until a
					// pack is current, then "Play " and its name.
					if( (m_menuCurrent.m_items[i].m_type & Device.MENU_TYPE_DOWNLOADPACK) != 0)
					{
						this.m_g.font_text.DrawSubstring(menu_downloadPacks[m_menuCurrent.m_items[i].m_cmd].packName,0,menu_downloadPacks[m_menuCurrent.m_items[i].m_cmd].packName.length(),xx,yy+1,1);
					}
					else if((m_menuCurrent.m_items[i].m_type & Device.MENU_TYPE_DOWNLOADPLAY) != 0)
					{
						if(menu_currentPack < 0)
						{
							int tmpClipWidth;
							tmpClipWidth = this.m_g.system_nCanvasWidth - (57*2);
							auto_scroll_text(gameText.m_Text[411],xx,yy,tmpClipWidth, i, m_menuCurrent.m_selected,m_menuCurrent.m_items[i].m_type);								
						}
						else
						{
							String buff = "Play " + menu_downloadPacks[menu_currentPack].packName;
							this.m_g.font_text.DrawSubstring(buff,0,buff.length(),xx,yy+1,1);
						}
					}
					else
					{									
						// Text ids from 250 mark the language row, drawn as the selected language
						// name.
						if(text >= 250)	/* language item */
						{
							this.m_g.font_text.DrawSubstring(SplashScreen.languages[SplashScreen.langSelectedNumber],0,SplashScreen.languages[SplashScreen.langSelectedNumber].length(),xx,yy+1,1);
						}
						else
						{
							int tmpClipWidth;
							tmpClipWidth = this.m_g.system_nCanvasWidth - (57*2);						

							// Level select narrows the label and shifts it left to leave room for
							// the completion tick an eighth of the width from the right edge.
							if(m_menuCurrent == m_menuLevelSel)
							{	
								//align next to tick
								int tmpClipWidth2 = this.m_g.system_nCanvasWidth - (this.m_g.system_nCanvasWidth >> 3) - 12;
								tmpClipWidth2 -= 57;
								xx = (this.m_g.system_nCanvasWidth >> 1);										
								xx -= ((tmpClipWidth - tmpClipWidth2) >> 1);
								tmpClipWidth = tmpClipWidth2;
							}
							auto_scroll_text(gameText.m_Text[text],xx,yy,tmpClipWidth, i, m_menuCurrent.m_selected,m_menuCurrent.m_items[i].m_type);
						}
					}

					//Level selection menu.. draw completion ticks.
					if(m_menuCurrent == m_menuLevelSel)
					{
						// Tutorial rows count as done when game_tutorialsCompleted exceeds their
						// index, level rows when completion bit i-2 is set; images 460 and 464 are
						// the two tick states.
						if((m_menuCurrent.m_items[i].m_type & Device.MENU_TYPE_BACK) == 0)
						{
							int iconX = (this.m_g.system_nCanvasWidth - (this.m_g.system_nCanvasWidth >> 3)) - 12;
							if(i == 0 || i==1)	
							{
								//tutorials
								if(this.m_g.game_tutorialsCompleted > i)
									this.m_g.asset_DrawImage(460, iconX, yy - 2);
								else
									this.m_g.asset_DrawImage(464, iconX, yy - 2);
							}
							else
							{
								int mask = 1 << (i-2);
								if((this.m_g.game_levelsCompleted & mask) != 0)
								{
									this.m_g.asset_DrawImage(460, iconX, yy - 2);
								}
								else
								{
									this.m_g.asset_DrawImage(464, iconX, yy - 2);
								}
							}
						}
					}
					yy += 21;
					count++;

					i++;
				}
				if( (m_show_mode != Device.MENU_SHOW_DIALOG_CONFIRM) &&
				    (m_show_mode != Device.MENU_SHOW_DIALOG_MESSAGE) &&
				    (m_show_mode != Device.MENU_SHOW_DIALOG_MESSAGE_SCROLLABLE) )
				{
					// A blinking down arrow shows when drawing stopped before the end of the list;
					// on level select only when the next item is visible.
					if(i != m_menuCurrent.m_itemCount)
				    {
					    if(menuItemCount > 0)
					    {
					    	if( (m_menuCurrent != m_menuLevelSel) || !m_menuCurrent.m_items[i].m_hidden)
					    	{
						        if(((this.m_g.scene_timer >> 9) & 1) == 1)
						        {
								 this.m_g.asset_DrawImage(436, this.m_g.system_nCanvasWidth / 2 - 4, yy + 0);
						        }
					    	}
					    }
				    }
				}
			} 
			else if(m_menuCurrent.m_backgroundStyle == Device.MENU_BACKGROUND_DOWNLOAD_PROGRESS) /* download progress */
			{
				int boxTopHeight = this.m_g.asset_GetImageHeight(260);
				int boxTopWidth = this.m_g.asset_GetImageWidth(260);		
				int boxSideHeight = this.m_g.asset_GetImageHeight(268);	
				int boxSideWidth = this.m_g.asset_GetImageWidth(268);		
				int boxHeight = boxTopHeight + boxSideHeight + this.m_g.asset_GetImageHeight(272);
				int yPos = CONF_Y - (boxHeight  >> 1);
				int xPos = (this.m_g.system_nCanvasWidth - boxTopWidth) >> 1;		
			
				this.m_g.asset_DrawImage(260, xPos, yPos);	
				this.m_g.asset_DrawImage(268, xPos, yPos + boxTopHeight);	
				this.m_g.asset_DrawImage(264, xPos + boxTopWidth - boxSideWidth, yPos + boxTopHeight);
				this.m_g.asset_DrawImage(272, xPos, yPos + boxTopHeight + boxSideHeight);
				this.m_g.system_FillRect(xPos + boxSideWidth,yPos + boxTopHeight, boxTopWidth - boxSideWidth - 3,boxSideHeight,0x4C9ECA);
			
				int textY = yPos + ((boxTopHeight+boxTopHeight+boxSideHeight)>>1);

				if(menu_downloadAction == Device.WEB_ACTION_UPDATE_PACKS)
				{
					this.m_g.font_text.DrawSubstring(gameText.m_Text[208],0,gameText.m_Text[208].length(),this.m_g.system_nCanvasWidth >> 1, textY, 5);
					int w=this.m_g.font_text.GetSubstringWidth(gameText.m_Text[208],0,gameText.m_Text[208].length());
					// The dot steps right by 2 pixels every 500 scene_timer units, over four
					// positions.
					int px = ((this.m_g.system_nCanvasWidth+w)>>1) + ((this.m_g.scene_timer/500)%4)*2;
					this.m_g.font_text.DrawSubstring(".",0,".".length(),px+3, textY, 4);

				}
				else if(menu_downloadAction == Device.WEB_ACTION_DOWNLOAD_PACK)
				{
					int BW;
					int BW2;
					int barXPos;
					int barYPos;
					int barHeight;
					int barWidth;

					this.m_g.font_text.DrawSubstring("",0,"".length(),this.m_g.system_nCanvasWidth >> 1, textY, 5);

					int w=this.m_g.font_text.GetSubstringWidth("",0,"".length());
					int px = ((this.m_g.system_nCanvasWidth+w)>>1) + ((this.m_g.scene_timer/500)%4)*2;
					this.m_g.font_text.DrawSubstring(".",0,".".length(),px+4, textY, 4);

					BW = 2;
					BW2 = (BW<<1);
					barXPos = 64;
					barYPos = textY + 2*(this.m_g.font_text.GetHeight() + TEXT_Y_SPACING);
					barHeight = 16;
					barWidth = this.m_g.system_nCanvasWidth - (barXPos << 1);

					this.m_g.system_FillRect(barXPos - BW, barYPos - BW, barWidth + BW2, barHeight + BW2,0xFFFFFF);
					this.m_g.system_FillRect(barXPos,barYPos,barWidth,barHeight,0xB9);
					// Fill width is progress × barWidth / (length + 1); for example 500 bytes of a
					// 1001-byte buffer on a 112-pixel bar fill 55 pixels.
					this.m_g.system_FillRect(barXPos,barYPos,((((menu_downloadBuffer.progress*barWidth)/(menu_downloadBuffer.length+1)))),barHeight, 0x80D2E7);
				}
			}
		}
		if(m_show_mode == Device.MENU_SHOW_DIALOG_CONFIRM	||
		   m_show_mode == Device.MENU_SHOW_DIALOG_MESSAGE		||
		   m_show_mode == Device.MENU_SHOW_DIALOG_MESSAGE_SCROLLABLE
		)
		{			
			// The dialog shows at most CONF_SCROLL_NUM_LINES lines; its height is the text height
			// in whole side-image sections, at least one. Example: 3 lines of a 12-pixel font with
			// spacing 2 need 42 pixels, which with 16-pixel sections gives 2.
			int numLines = m_dlgNumberOfTextLines;
			if(numLines > CONF_SCROLL_NUM_LINES)
			{			    
				numLines = CONF_SCROLL_NUM_LINES;
			}
			
			int imgSideHeight = this.m_g.asset_GetImageHeight(268);
			
			int numSections = (numLines*(this.m_g.font_text.GetHeight()+TEXT_Y_SPACING))/imgSideHeight;
			
			if(numSections < 1)
			{
				numSections = 1;
			}
			
			int imgTopHeight = this.m_g.asset_GetImageHeight(260);
			int imgBottomHeight = this.m_g.asset_GetImageHeight(272);
			int imgSideWidth = this.m_g.asset_GetImageWidth(268);
			
			int dlgBoxHeight = imgTopHeight + imgBottomHeight + (numSections*imgSideHeight);			
			int dlgBoxY = CONF_Y - (dlgBoxHeight  >> 1);
			
			this.m_g.asset_DrawImage(260,CONF_X,dlgBoxY);
			
			for(int section = 0;section < numSections;section++)
			{
				int sectionY = dlgBoxY + imgTopHeight + (section*imgSideHeight);				
				this.m_g.asset_DrawImage(268,CONF_X,sectionY);				
				this.m_g.asset_DrawImage(264,CONF_X+CONF_WIDTH - imgSideWidth,sectionY);	
			}
			
			this.m_g.asset_DrawImage(272,CONF_X,dlgBoxY + imgTopHeight + (numSections*imgSideHeight));
		
			int rectX = CONF_X + imgSideWidth;
			int rectY = dlgBoxY + imgTopHeight;			
			int rectW = CONF_WIDTH - imgSideWidth - imgSideWidth;
			int rectH = (numSections*imgSideHeight);
		
			this.m_g.system_FillRect(rectX,rectY,rectW,rectH,0x4C9ECA);
			
			// add arrows as to not cover text	
			int textY = rectY;
			
			int arrowUpY = rectY - 2;
			int arrowDownY = rectY + rectH + 2;
			int arrowX = CONF_X + (CONF_WIDTH>>1);
			
			// Arrows blink when more text lies below or above the shown window.
			if((m_dlgCurrentTextLine + CONF_SCROLL_NUM_LINES) < m_dlgNumberOfTextLines)
	        {
		        if(((this.m_g.scene_timer >> 9) & 1) == 1)
		        { 
		        	this.m_g.game_DrawDownIcon(arrowX,arrowDownY);
		        }
	        }
			if(m_dlgCurrentTextLine > 0)
	        {
		        if(((this.m_g.scene_timer >> 9) & 1) == 1)
		        {
		        	this.m_g.game_DrawUpIcon(arrowX,arrowUpY);
		        }
	        }
			
			this.m_g.font_text.SetColour(MENU_TEXT_HICOLOUR);		

			// Draws only lines m_dlgCurrentTextLine through m_dlgCurrentTextLine + numLines - 1 of
			// the wrapped text.
			this.m_g.font_text.DrawSubstringWrapped(m_dlgTempText,0,m_dlgTempText.length(),CONF_WIDTH - CONF_BORDER - CONF_BORDER,CONF_X + (CONF_WIDTH>>1),textY,1,TEXT_Y_SPACING,m_dlgCurrentTextLine,m_dlgCurrentTextLine + numLines - 1);			
		} 
		return;
	}
	
	/**
	 * Puts the game canvas back as the current screen and saves configs when bStore is true.
	 */
	void EndDialogBox(boolean bStore, String sContent)
	{
		Display.getDisplay(TheGame.m_Midlet).setCurrent(this.m_g);
       
		if(bStore)
			this.m_g.system_SaveAllConfigs();
	}
	
	
	/**
	 * Builds every menu and its items once; each item's command selects its action in
	 * OnExecuteItem, and hidden flags are set later by UpdateUnlocks. Parent links are set when
	 * submenus are entered, except for browse and progress, which ConstructPackMenu links.
	 */
	void constructMenu()
	{	
		// Items 0 and 1 are the tutorials (commands 31 and 32) and items 2 to 32 are levels 0 to
		// 30; UpdateUnlocks and the tick drawing rely on this offset of 2.
		m_menuLevelSelItems = new MenuItem[33];
		//tutorials
		m_menuLevelSelItems[0] = new MenuItem(68, Device.MENU_TYPE_START, 31, null);
		m_menuLevelSelItems[1] = new MenuItem(69, Device.MENU_TYPE_START, 32, null);
		
		//levels
		m_menuLevelSelItems[2] = new MenuItem(70, Device.MENU_TYPE_START, 0, null);
		m_menuLevelSelItems[3] = new MenuItem(71, Device.MENU_TYPE_START, 1, null);
		m_menuLevelSelItems[4] = new MenuItem(72, Device.MENU_TYPE_START, 2, null);
		m_menuLevelSelItems[5] = new MenuItem(73, Device.MENU_TYPE_START, 3, null);
		m_menuLevelSelItems[6] = new MenuItem(74, Device.MENU_TYPE_START, 4, null);
		m_menuLevelSelItems[7] = new MenuItem(75, Device.MENU_TYPE_START, 5, null);
		m_menuLevelSelItems[8] = new MenuItem(76, Device.MENU_TYPE_START, 6, null);
		m_menuLevelSelItems[9] = new MenuItem(77, Device.MENU_TYPE_START, 7, null);
		m_menuLevelSelItems[10] = new MenuItem(78, Device.MENU_TYPE_START, 8, null);
		m_menuLevelSelItems[11] = new MenuItem(79, Device.MENU_TYPE_START, 9, null);
		m_menuLevelSelItems[12] = new MenuItem(80, Device.MENU_TYPE_START, 10, null);
		m_menuLevelSelItems[13] = new MenuItem(81, Device.MENU_TYPE_START, 11, null);
		m_menuLevelSelItems[14] = new MenuItem(82, Device.MENU_TYPE_START, 12, null);
		m_menuLevelSelItems[15] = new MenuItem(83, Device.MENU_TYPE_START, 13, null);
		m_menuLevelSelItems[16] = new MenuItem(84, Device.MENU_TYPE_START, 14, null);
		m_menuLevelSelItems[17] = new MenuItem(85, Device.MENU_TYPE_START, 15, null);
		m_menuLevelSelItems[18] = new MenuItem(86, Device.MENU_TYPE_START, 16, null);
		m_menuLevelSelItems[19] = new MenuItem(87, Device.MENU_TYPE_START, 17, null);
		m_menuLevelSelItems[20] = new MenuItem(88, Device.MENU_TYPE_START, 18, null);
		m_menuLevelSelItems[21] = new MenuItem(89, Device.MENU_TYPE_START, 19, null);
		m_menuLevelSelItems[22] = new MenuItem(90, Device.MENU_TYPE_START, 20, null);
		m_menuLevelSelItems[23] = new MenuItem(91, Device.MENU_TYPE_START, 21, null);
		m_menuLevelSelItems[24] = new MenuItem(92, Device.MENU_TYPE_START, 22, null);
		m_menuLevelSelItems[25] = new MenuItem(93, Device.MENU_TYPE_START, 23, null);
		m_menuLevelSelItems[26] = new MenuItem(94, Device.MENU_TYPE_START, 24, null);
		m_menuLevelSelItems[27] = new MenuItem(95, Device.MENU_TYPE_START, 25, null);
		m_menuLevelSelItems[28] = new MenuItem(96, Device.MENU_TYPE_START, 26, null);
		m_menuLevelSelItems[29] = new MenuItem(97, Device.MENU_TYPE_START, 27, null);
		m_menuLevelSelItems[30] = new MenuItem(98, Device.MENU_TYPE_START, 28, null);
		m_menuLevelSelItems[31] = new MenuItem(99, Device.MENU_TYPE_START, 29, null);
		m_menuLevelSelItems[32] = new MenuItem(100, Device.MENU_TYPE_START, 30, null);
		
		m_menuLevelSel = new Menu(3, m_menuLevelSelItems, 33, Device.MENU_BACKGROUND_PLAIN);
		
		m_menuOptionsItems = new MenuItem[8];
		int musicToggle = variables.system_bMusicOn ? 36 : 37;
		int sfxToggle = 39;
		int vibrationtoggle = variables.system_bVibrationOn ? 34 : 35;
		int arrowToggle = this.m_g.game_drawDirArrow ? 41 : 42; 
		int difficulty = this.m_g.game_difficultyHard ? 177 : 176;
		int controlScheme = (this.m_g.game_controlScheme == 1) ? 43 : 44;
		
		m_menuOptionsItems[0] = new MenuItem(vibrationtoggle, Device.MENU_TYPE_OPTION | Device.MENU_TYPE_SCROLL_LR, Device.MENU_OPTIONS_VIBRATION, null);
		m_menuOptionsItems[1] = new MenuItem(musicToggle, Device.MENU_TYPE_OPTION | Device.MENU_TYPE_SCROLL_LR, Device.MENU_OPTIONS_MUSIC, null);
		m_menuOptionsItems[2] = new MenuItem(sfxToggle, Device.MENU_TYPE_OPTION | Device.MENU_TYPE_SCROLL_LR, Device.MENU_OPTIONS_SFX, null);
		// The sound effects row is always hidden.
		m_menuOptionsItems[2].m_hidden = true;
		m_menuOptionsItems[3] = new MenuItem(arrowToggle, Device.MENU_TYPE_OPTION | Device.MENU_TYPE_SCROLL_LR, Device.MENU_OPTIONS_ARROW, null);
		m_menuOptionsItems[4] = new MenuItem(difficulty, Device.MENU_TYPE_OPTION | Device.MENU_TYPE_SCROLL_LR, Device.MENU_OPTIONS_DIFFICULTY, null);
		m_menuOptionsItems[5] = new MenuItem(controlScheme, Device.MENU_TYPE_OPTION | Device.MENU_TYPE_SCROLL_LR, Device.MENU_OPTIONS_CONTROLSCHEME, null);
		m_menuOptionsItems[6] = new MenuItem(101, Device.MENU_TYPE_OPTION, Device.MENU_OPTIONS_RESET_PROFILE, null);
		// The language row starts with the raw index; the option label refresh rewrites it as 250
		// plus the index.
		m_menuOptionsItems[7] = new MenuItem(SplashScreen.langSelectedNumber, Device.MENU_TYPE_OPTION | Device.MENU_TYPE_SCROLL_LR, Device.MENU_OPTIONS_LANGUAGE, null);
		
		m_menuOptions = new Menu(6, m_menuOptionsItems, 8, Device.MENU_BACKGROUND_PLAIN);
		m_menuCosmosItems = new MenuItem[32];
		m_menuCosmosItems[0] = new MenuItem(45, Device.MENU_TYPE_REWARD, 0, null);
		m_menuCosmosItems[1] = new MenuItem(45, Device.MENU_TYPE_REWARD, 1, null);
		m_menuCosmosItems[2] = new MenuItem(45, Device.MENU_TYPE_REWARD, 2, null);
		m_menuCosmosItems[3] = new MenuItem(45, Device.MENU_TYPE_REWARD, 3, null);
		m_menuCosmosItems[4] = new MenuItem(45, Device.MENU_TYPE_REWARD, 4, null);
		m_menuCosmosItems[5] = new MenuItem(45, Device.MENU_TYPE_REWARD, 5, null);
		m_menuCosmosItems[6] = new MenuItem(45, Device.MENU_TYPE_REWARD, 6, null);
		m_menuCosmosItems[7] = new MenuItem(45, Device.MENU_TYPE_REWARD, 7, null);
		m_menuCosmosItems[8] = new MenuItem(45, Device.MENU_TYPE_REWARD, 8, null);
		m_menuCosmosItems[9] = new MenuItem(45, Device.MENU_TYPE_REWARD, 9, null);
		m_menuCosmosItems[10] = new MenuItem(45, Device.MENU_TYPE_REWARD, 10, null);
		m_menuCosmosItems[11] = new MenuItem(45, Device.MENU_TYPE_REWARD, 11, null);
		m_menuCosmosItems[12] = new MenuItem(45, Device.MENU_TYPE_REWARD, 12, null);
		m_menuCosmosItems[13] = new MenuItem(45, Device.MENU_TYPE_REWARD, 13, null);
		m_menuCosmosItems[14] = new MenuItem(45, Device.MENU_TYPE_REWARD, 14, null);
		m_menuCosmosItems[15] = new MenuItem(45, Device.MENU_TYPE_REWARD, 15, null);
		m_menuCosmosItems[16] = new MenuItem(45, Device.MENU_TYPE_REWARD, 16, null);
		m_menuCosmosItems[17] = new MenuItem(45, Device.MENU_TYPE_REWARD, 17, null);
		m_menuCosmosItems[18] = new MenuItem(45, Device.MENU_TYPE_REWARD, 18, null);
		m_menuCosmosItems[19] = new MenuItem(45, Device.MENU_TYPE_REWARD, 19, null);
		m_menuCosmosItems[20] = new MenuItem(45, Device.MENU_TYPE_REWARD, 20, null);
		m_menuCosmosItems[21] = new MenuItem(45, Device.MENU_TYPE_REWARD, 21, null);
		m_menuCosmosItems[22] = new MenuItem(45, Device.MENU_TYPE_REWARD, 22, null);
		m_menuCosmosItems[23] = new MenuItem(45, Device.MENU_TYPE_REWARD, 23, null);
		m_menuCosmosItems[24] = new MenuItem(45, Device.MENU_TYPE_REWARD, 24, null);
		m_menuCosmosItems[25] = new MenuItem(45, Device.MENU_TYPE_REWARD, 25, null);
		m_menuCosmosItems[26] = new MenuItem(45, Device.MENU_TYPE_REWARD, 26, null);
		m_menuCosmosItems[27] = new MenuItem(45, Device.MENU_TYPE_REWARD, 27, null);
		m_menuCosmosItems[28] = new MenuItem(45, Device.MENU_TYPE_REWARD, 28, null);
		m_menuCosmosItems[29] = new MenuItem(45, Device.MENU_TYPE_REWARD, 29, null);
		m_menuCosmosItems[30] = new MenuItem(45, Device.MENU_TYPE_REWARD, 30, null);
		// Item 31 is back with command 666, which the cosmos background treats as having no star.
		m_menuCosmosItems[31] = new MenuItem(13, Device.MENU_TYPE_REWARD, 666, null);
		m_menuCosmos = new Menu(45, m_menuCosmosItems, 32, Device.MENU_BACKGROUND_COSMOS);

		
		m_menuCousinsItems = new MenuItem[4];
		// Cousin commands 1, 2 and 4 match reward bits 0 to 2 and the back item uses 8; present
		// commands below are their reward bits 16 to 0x4000.
		m_menuCousinsItems[0] = new MenuItem(46, Device.MENU_TYPE_REWARD, 1, null);
		m_menuCousinsItems[1] = new MenuItem(46, Device.MENU_TYPE_REWARD, 2, null);
		m_menuCousinsItems[2] = new MenuItem(46, Device.MENU_TYPE_REWARD, 4, null);
		m_menuCousinsItems[3] = new MenuItem(13, Device.MENU_TYPE_REWARD, 8, null);

		m_menuCousins = new Menu(46, m_menuCousinsItems, 4, Device.MENU_BACKGROUND_COUSINS);

		m_menuPresentsItems = new MenuItem[11];
	
		m_menuPresentsItems[0] = new MenuItem(47, Device.MENU_TYPE_REWARD, 16, null);
		m_menuPresentsItems[1] = new MenuItem(47, Device.MENU_TYPE_REWARD, 32, null);
		m_menuPresentsItems[2] = new MenuItem(47, Device.MENU_TYPE_REWARD, 64, null);
		m_menuPresentsItems[3] = new MenuItem(47, Device.MENU_TYPE_REWARD, 128, null);
		m_menuPresentsItems[4] = new MenuItem(47, Device.MENU_TYPE_REWARD, 256, null);
		m_menuPresentsItems[5] = new MenuItem(47, Device.MENU_TYPE_REWARD, 512, null);
		m_menuPresentsItems[6] = new MenuItem(47, Device.MENU_TYPE_REWARD, 1024, null);
		m_menuPresentsItems[7] = new MenuItem(47, Device.MENU_TYPE_REWARD, 2048, null);
		m_menuPresentsItems[8] = new MenuItem(47, Device.MENU_TYPE_REWARD, 4096, null);
		m_menuPresentsItems[9] = new MenuItem(47, Device.MENU_TYPE_REWARD, 8192, null);
		m_menuPresentsItems[10] = new MenuItem(13, Device.MENU_TYPE_REWARD, 0x4000, null);
		
		m_menuPresents = new Menu(47, m_menuPresentsItems, 11, Device.MENU_BACKGROUND_PRESENTS);
		
		/* cutscenes */
		m_menuCutscenesItems = new MenuItem[6];
		m_menuCutscenesItems[0] = new MenuItem(178, Device.MENU_TYPE_CUTSCENE, 1, null);
		m_menuCutscenesItems[1] = new MenuItem(179, Device.MENU_TYPE_CUTSCENE, 2, null);
		m_menuCutscenesItems[2] = new MenuItem(180, Device.MENU_TYPE_CUTSCENE, 3, null);		
		m_menuCutscenesItems[3] = new MenuItem(181, Device.MENU_TYPE_CUTSCENE, 4, null);		
		m_menuCutscenesItems[4] = new MenuItem(182, Device.MENU_TYPE_CUTSCENE, 5, null);		
		m_menuCutscenesItems[5] = new MenuItem(183, Device.MENU_TYPE_REWARD, 0, null);
		m_menuCutscenes = new Menu(48, m_menuCutscenesItems, 6, Device.MENU_BACKGROUND_PLAIN);
		
		m_menuViewItems = new MenuItem[4];
		m_menuViewItems[0] = new MenuItem(45, Device.MENU_TYPE_SUBMENU, 0, m_menuCosmos);
		m_menuViewItems[1] = new MenuItem(46, Device.MENU_TYPE_SUBMENU, 0, m_menuCousins);
		m_menuViewItems[2] = new MenuItem(47, Device.MENU_TYPE_SUBMENU, 0, m_menuPresents);
		m_menuViewItems[3] = new MenuItem(48, Device.MENU_TYPE_SUBMENU, 0, m_menuCutscenes);
	
		m_menuView = new Menu(5, m_menuViewItems, 4, Device.MENU_BACKGROUND_PLAIN);
		
		m_menuHelpItems = new MenuItem[6];
		m_menuHelpItems[0] = new MenuItem(28, Device.MENU_TYPE_DOC, 3, null);		
		m_menuHelpItems[1] = new MenuItem(29, Device.MENU_TYPE_DOC, 5, null);
		m_menuHelpItems[2] = new MenuItem(30, Device.MENU_TYPE_DOC, 1, null);
		m_menuHelpItems[3] = new MenuItem(31, Device.MENU_TYPE_DOC, 4, null);
		m_menuHelpItems[4] = new MenuItem(32, Device.MENU_TYPE_DOC, 2, null);
		m_menuHelpItems[5] = new MenuItem(33, Device.MENU_TYPE_DOC, 0, null);		
		
		m_menuHelp = new Menu(7, m_menuHelpItems, 6, Device.MENU_BACKGROUND_PLAIN);		
		
		m_menuDownloadProgressItems = new MenuItem[1];
		// The progress menu's single item is REWARD-typed, so no select soft key is drawn and
		// selecting it does nothing; back cancels the download.
		m_menuDownloadProgressItems[0] = new MenuItem(13, Device.MENU_TYPE_REWARD, 0, null);	
		m_menuDownloadProgress = new Menu(55, m_menuDownloadProgressItems, 1, Device.MENU_BACKGROUND_DOWNLOAD_PROGRESS);
		
		m_menuDownloadItems = new MenuItem[2];
		// The play item has text -1 because Render draws its label from the current pack.
		m_menuDownloadItems[0] = new MenuItem(-1, Device.MENU_TYPE_DOWNLOADPLAY, 0, null);
		m_menuDownloadItems[1] = new MenuItem(55, Device.MENU_TYPE_SUBMENU | Device.MENU_TYPE_DOWNLOADBROWSE, 0, m_menuDownloadProgress);
		
		m_menuDownloads = new Menu(4, m_menuDownloadItems, 2, Device.MENU_BACKGROUND_PLAIN);
		ConstructPackMenu();
		

		int i = 0;
		numMenuItems = 6;
		numMenuItems++;
		
		int i_download = 0;
		
		/* JAD download */
		String levelDownloadSetting = "";
		boolean levelDownload = false;
		// The downloads entry is hidden unless the LevelDownload attribute equals "on", and More
		// games is hidden unless the game enables it. Exit must stay the last root item because
		// OnBack selects it by position.
		if((levelDownloadSetting = this.m_g.m_Midlet.getAppProperty("LevelDownload")) != null && levelDownloadSetting.equals("on"))
			levelDownload = true;
		
		m_menuRootItems = new MenuItem[numMenuItems];
		
		/* KEEP THIS ORDER */
		
		m_menuRootItems[i++] = new MenuItem(3, Device.MENU_TYPE_SUBMENU, 0, m_menuLevelSel);		
		m_menuRootItems[i++] = new MenuItem(4, Device.MENU_TYPE_SUBMENU, 0, m_menuDownloads);
		if(!levelDownload) 
			i_download = (i-1);
		m_menuRootItems[i++] = new MenuItem(5, Device.MENU_TYPE_SUBMENU, 0, m_menuView);
		m_menuRootItems[i++] = new MenuItem(6, Device.MENU_TYPE_SUBMENU, 0, m_menuOptions);
		m_menuRootItems[i++] = new MenuItem(7, Device.MENU_TYPE_SUBMENU, 0, m_menuHelp);		
		m_menuRootItems[i++] = new MenuItem(8, Device.MENU_TYPE_MOREGAMES, 0, null);
		
		if(!levelDownload)
		{
			m_menuRootItems[i_download].m_hidden = true;		//hide the download option
		}
		if (!m_g.system_bMoreGames)
			m_menuRootItems[i-1].m_hidden = true;
		
		m_menuRootItems[i++] = new MenuItem(10, Device.MENU_TYPE_EXIT,0,null);

			
		m_menuRoot = new Menu(24, m_menuRootItems, numMenuItems, Device.MENU_BACKGROUND_PLAIN);
			
		m_menuCurrent = m_menuRoot;
	
	    m_IsPaused = false;
	}
	
	void destroyMenu()
	{	
	}
	
	/**
	 * Requests the pack list with a POST; the new buffer has length 0, so the download thread
	 * sizes it from the reply.
	 */
	void UpdateAllPacks()
	{
		menu_downloadBuffer = new WebBuffer();
		
	 	String url = menu_downloadUrl;
	 	String size = "jhigh";
	 	String post = "func=ListAllPacks&sizecode=" + size;	 		
	 	
	 	this.web_StreamGet(menu_downloadBuffer,url,post);
		menu_downloadAction = Device.WEB_ACTION_UPDATE_PACKS;		
	}
	
	/**
	 * Downloads one pack into a buffer preset to its listed size; the thread adds one spare byte,
	 * and a longer reply fails.
	 */
	void DownloadLevelPack(int packIndex)
	{
		menu_downloadBuffer = new WebBuffer();
		menu_downloadBuffer.length = menu_downloadPacks[packIndex].packSize;
	
		String url = menu_downloadUrl;
	 	String post = "func=DownloadPack&sizecode=" + this.menu_downloadPacks[packIndex].packSizeCode + "&packid=" + this.menu_downloadPacks[packIndex].packID; 

	 	this.web_StreamGet(menu_downloadBuffer,url,post);		
		menu_downloadAction = Device.WEB_ACTION_DOWNLOAD_PACK;
	}
	
	/**
	 * Parses the reply, without its spare final byte, as one pack per line with seven
	 * tab-separated fields: id, name, description, size code, size in bytes, date and unlock code
	 * (the rest of the line). Lines with fewer than six tabs are skipped; the array starts at 10
	 * entries and doubles when full.
	 */
	void ParsePackList()
	{		
		String packList = new String(menu_downloadBuffer.data,0,menu_downloadBuffer.length-1);
		if(!packList.endsWith("\n"))
			packList += "\n";
		int thisIndex, lastIndex, nextLine, lastLineIndex = 0;
		menu_numPacks = 0;
		menu_downloadPacks = new DownloadPack[10];
	
		/* one pack per line, fields separated by tabs */
		while((thisIndex = packList.indexOf('\n',lastLineIndex)) != -1)		
		{
			nextLine = thisIndex;
	
			String line = packList.substring(lastLineIndex,thisIndex);
			lastIndex = 0;
	
			/* a line without the 6 tabs of its fields holds no pack */
			int tabs = 0;
			for(int c = line.indexOf('\t'); c != -1; c = line.indexOf('\t',c+1))
				tabs++;
			if(tabs < 6)
			{
				lastLineIndex = nextLine+1;
				continue;
			}
	
			if(menu_numPacks == menu_downloadPacks.length)
			{
				DownloadPack[] grown = new DownloadPack[menu_downloadPacks.length * 2];
				System.arraycopy(menu_downloadPacks, 0, grown, 0, menu_numPacks);
				menu_downloadPacks = grown;
			}
	
			menu_downloadPacks[menu_numPacks] = new DownloadPack();
	
			thisIndex = line.indexOf('\t',lastIndex);		
			menu_downloadPacks[menu_numPacks].packID = Integer.valueOf(line.substring(lastIndex,thisIndex));
			lastIndex = thisIndex+1;
			thisIndex = line.indexOf('\t',lastIndex);		
			menu_downloadPacks[menu_numPacks].packName = line.substring(lastIndex,thisIndex);
			lastIndex = thisIndex+1;
			thisIndex = line.indexOf('\t',lastIndex);		
			menu_downloadPacks[menu_numPacks].packDesc = line.substring(lastIndex,thisIndex);
			lastIndex = thisIndex+1;
			thisIndex = line.indexOf('\t',lastIndex);		
			menu_downloadPacks[menu_numPacks].packSizeCode = line.substring(lastIndex,thisIndex);
			lastIndex = thisIndex+1;
			thisIndex = line.indexOf('\t',lastIndex);		
			menu_downloadPacks[menu_numPacks].packSize = Integer.valueOf(line.substring(lastIndex,thisIndex));
			lastIndex = thisIndex+1;
			thisIndex = line.indexOf('\t',lastIndex);
	
			String packDateStr = line.substring(lastIndex,thisIndex);
			
			// The date field is packed as year << 16 | month << 8 | day from characters 0-3, 5-6
			// and 8-9; an empty field gives 0.
			menu_downloadPacks[menu_numPacks].packDate = 0;
			if(packDateStr.length() > 0)
			{
				menu_downloadPacks[menu_numPacks].packDate = Integer.valueOf(packDateStr.substring(0,4)).intValue() << 16;
				menu_downloadPacks[menu_numPacks].packDate |= Integer.valueOf(packDateStr.substring(5,7)).intValue() << 8;
				menu_downloadPacks[menu_numPacks].packDate |= Integer.valueOf(packDateStr.substring(8,10)).intValue();
			}
			
			lastIndex = thisIndex+1;
			thisIndex = line.length();
			menu_downloadPacks[menu_numPacks].packUnlockCode = line.substring(lastIndex,thisIndex);
			lastIndex = thisIndex;	
			// lastIndex is the line length here, so this moves past the line and its newline.
			lastLineIndex += lastIndex+1;
			menu_numPacks++;
		}
	}
	
	/**
	 * Rejects replies shorter than 5 characters, those starting with 'E' (server error codes,
	 * which Update inspects) and those with no tab.
	 */
	boolean VerifyPackList()
	{
		/* error checking */
		String packList = new String(menu_downloadBuffer.data,0,menu_downloadBuffer.length-1);
	
		if(packList.length() < 5)
		{
			return false;
		}
		if(packList.charAt(0) == 'E')
		{
			return false;
		}
		if(packList.indexOf('\t') == -1)
		{
			return false;
		}
		return true;
	
	}
	
	/**
	 * Builds the browse menu from the parsed packs plus a back item that is hidden whenever packs
	 * exist, links browse under downloads and progress under browse, and hides packs larger than
	 * the record store could hold. Failures are ignored.
	 */
	void ConstructPackMenu()
	{
		try
		{			
			m_menuDownloadBrowseItems = new MenuItem[menu_numPacks+1];
			int i;
			for(i=0;i<menu_numPacks;i++)
			{
				m_menuDownloadBrowseItems[i] = new MenuItem(-1,Device.MENU_TYPE_DOWNLOADPACK,i,null);
			}
			m_menuDownloadBrowseItems[i] = new MenuItem(13, Device.MENU_TYPE_BACK, 0, null);
			m_menuDownloadBrowseItems[i].m_hidden = menu_numPacks > 0;
			
			m_menuDownloadBrowse = new Menu(55, m_menuDownloadBrowseItems, menu_numPacks+1, Device.MENU_BACKGROUND_PLAIN);
			
			m_menuDownloadBrowse.m_parent = m_menuDownloads;
			m_menuDownloadProgress.m_parent = m_menuDownloadBrowse; 
			
			if(menu_numPacks > 0)
				m_menuDownloadBrowse.m_selected = 0;
			else
				m_menuDownloadBrowse.m_selected = i;
			
			RecordStore recordStore = null;
			try
			{
				int availableBytes;
				
				// Open some record store
				recordStore = RecordStore.openRecordStore("download", true);
				// Room is the store's current size plus its free space, less a 256-byte margin.
				availableBytes = recordStore.getSize() + recordStore.getSizeAvailable() - 256;
				
				for(i=0;i<menu_numPacks;i++)
				{
					//Hide any menu items that are too large for the file system.
					if(availableBytes < menu_downloadPacks[i].packSize)
					{
						m_menuDownloadBrowseItems[i].m_hidden = true;
						
						// If the selected pack is hidden the selection moves on; packs are checked
						// in order, so it keeps moving past consecutive large packs and falls back
						// to the back item with a message.
						if(m_menuDownloadBrowse.m_selected == i)
						{												
							m_menuDownloadBrowse.m_selected++;

							if(m_menuDownloadBrowse.m_selected >= menu_numPacks)
							{
								m_menuDownloadBrowse.m_selected = menu_numPacks;		//back
								m_menuDownloadBrowseItems[menu_numPacks].m_hidden = false;
								
								ShowMessageDlg(175);
								break;
								
							}
						}
					}		
					
				}
			}			
			catch(Exception onRecord)
			{
			}
			finally
			{
				try
				{
					if(recordStore != null)
					{
						recordStore.closeRecordStore();	
					}
				}
				catch(Exception e)
				{
				}
	            
			}
			
		}
		catch(Exception e)
		{
			
		}
	}
	
	void DestroyPackMenu()
	{	
		//dereference to be rebuilt.
		m_menuDownloadBrowseItems = null;
		m_menuDownloadBrowse = null;	
	}

	/**
	 * One-time setup before Start: colours, the game message array, image 806, the sparkle
	 * animation and all menus.
	 */
	void Construct() throws Exception
	{
		MENU_TEXT_HICOLOUR = 0xffffff;
		MENU_TEXT_COLOUR = 0;
		MENU_TITLE_COLOUR = 0;
	
		this.m_g.game_msg = new String[Device.GAME_MAX_TEXT];	
	
		m_IsPaused = false;
	
		m_show_mode = Device.MENU_SHOW_NOTHING;
		
		this.m_g.asset_LoadImage(806, false);
		
		m_nNumVisItems = 0;
	
		if(menu_sparkleAnim == null)
		{
			menu_sparkleAnim = new Anim();
		}
		menu_sparkleAnim.m_g = this.m_g;
		menu_sparkleAnim.Construct();		 
		
		web_Init();	
		
		constructMenu();	/* creates menu */
	
		itemColour = MENU_TEXT_COLOUR;
		selectedColour = MENU_TEXT_HICOLOUR;
	}
	
	/**
	 * Counterpart of Construct: disposes sounds and frees image 806 and the message array.
	 */
	void Destroy()
	{
		this.m_g.asset_DisposeAllSounds();		
		this.m_g.asset_FreeImage(806);
		
		web_Release(); 
	
		destroyMenu();	
	
		this.m_g.game_msg = null;    
	}
	
	/**
	 * Canvas with an empty paint, shown while WebTransaction opens a connection.
	 */
	public static class DummyCanvas extends Canvas
	{
		private final MenuManager menuManager;
		
		public DummyCanvas(MenuManager manager)
		{
			menuManager = manager;
		}
		
		public void paint(Graphics g)
		{
		}
	}
}
