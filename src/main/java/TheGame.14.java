import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import net.rim.device.api.system.KeyListener;

public class TheGame extends Canvas implements Runnable, CommandListener, KeyListener
{
	int system_nCanvasWidth;
	int system_nCanvasHeight;
	
	//timing
	int scene_timer;
	
	//Screens
	GameText m_gameText;
	SplashScreen m_splashScreen;
	MenuManager m_menuMgr;
	StoryScreen m_storyScreen;
	public static TheGame m_g;
	
	Anim game_starAnim; 
	short[] game_sin_Table;
	
	///////////////////////////////////////////////////////////////
	//Global game variables
	///////////////////////////////////////////////////////////////
	final Variables variables = new Variables();
	
	//Game State
	int game_state;
	int game_prevState;
	int game_loadingIndex;
	boolean game_loadingPaused;
	
	int game_nMusicTrack;
	int game_nMusicLastTrack;
	
	//Misc
	int game_nextState;
	boolean game_bIniting;
	
	///////////////////////////////////////////////////////////
	//PLAY GAME VARIABLES
	//////////////////////////////////////////////////////////
	int game_nLevelPackFile;
	int game_nLevelPackID;
	
	int game_gameOverStage;
	
	int game_state_before_pause;
	
	///////////////////////////////////////////////////////////
	//Profile
	//////////////////////////////////////////////////////////
	int game_profilerCurFrame;
	
	int[] game_profilerColours;
	long[] game_profilerTmpTotals;
	long[][] game_profilerTotalTimes;
	long[][] game_profilerStartTimes;
	long[][] game_profilerEndTimes;
	
	Vec3 game_worldPos = new Vec3();
	Vec3 game_worldImpulse = new Vec3();
	Vec3 game_worldVel = new Vec3();
	Vec3 axis = new Vec3();
	Quat currRot = new Quat();
	
	int game_mode;
	boolean game_bVictory;
	int game_keysDown;
	int game_goalSize;
	int game_goalTime;
	int game_currentLevel;
	boolean game_over;
	int gameover_slideY;
	boolean game_playAddOn;
	boolean game_kingSpeech;
	boolean game_missionBrief;
	boolean game_waitKeyTriggered;
	int game_waitKeyCode;
	boolean game_gameOverSpeech;
	int game_camDeltaX;
	int game_nCutscene;
	boolean game_gameOverWait;
	int game_keysBeforePause;
	int game_maxSpeed;
	int game_maxTurnrate;
	
	///////////////////////////////////////////////////////
	// Scroller code
	///////////////////////////////////////////////////////
	int scroller_rowsToDraw;
	int scroller_colsToDraw;
	int scroller_preferWidth;
	int scroller_preferHeight;
	
	int scroller_xMap;
	int scroller_yMap;
	
	int scroller_cxMap;
	int scroller_cyMap;
	
	int game_xWin1;
	int game_cxWin1;
	
	int game_xWin2;
	int game_cxWin2;
	
	int game_yWin1;
	int game_cyWin1;
	
	int game_yWin2;
	int game_cyWin2;
	
	int scroller_maxMapRows;
	int scroller_maxMapCols;
	
	static Graphics m_CurrentGraphics;
 
	void game_KeyPressedGameOver(int nGameCode) throws Exception
	{
		// Keys are ignored for the first 400 timer units of the game-over screen so a held key
		// cannot skip it.
		if (this.scene_timer < 400)
		{
			return;
		}
		// These two key bits pause instead of advancing the game-over stages.
		if ((nGameCode & 512) == 512 || (nGameCode & 1024) == 1024)
		{
			system_StartDelay();
			game_Pause();
		}
		else
		{
			
			switch (this.game_gameOverStage)
			{
			case 0:
				if (!game_kingSpeech)
				{
					if (game_bVictory)
					{
						game_gameOverStage++;
					}
					else if (!game_gameOverWait)
					{
						// Retry on defeat: frees the level, reloads the same level and goes to the
						// loading state with the mission brief shown.
						if ((nGameCode & 128) == 128)
						{
							this.game_gameOverStage++;
							this.game_loadingIndex = 0;
							game_ClearGameOver(2);
							game_Free();
							game_missionBrief = true;
							game_InitLevel(this.game_currentLevel);
							system_StartDelay();
							game_InitState(2);
						}
						else if (((nGameCode & 64) == 64) && !game_bVictory)
						{
							if (!game_gameOverWait)
							{
								game_ClearGameOver(131072);
								game_Free();
								scene_Transition(4096);
								if (game_playAddOn)
								{
									m_menuMgr.setCurrentMenu(m_menuMgr.m_menuDownloads);
								}
								else
								{
									m_menuMgr.setCurrentMenu(m_menuMgr.m_menuLevelSel);
								}
							}
						}
					}
				}
				break;
			// Stage 1 waits for any key other than bit 64 before starting the closing speech;
			// stage 2 waits for the speech to end.
			case 1:
				if (((nGameCode & 64) != 64))
				{
					this.scene_timer = 0;
					this.game_over = true;
					this.game_gameOverSpeech = true;
					this.game_gameOverStage++;
				}
				break;
			case 2:
				if ((!game_kingSpeech) && ((nGameCode & 64) != 64))
				{
					this.game_gameOverStage++;
					this.gameover_slideY = 0;
				}
				break;
			case 3:
				if (((nGameCode & 64) != 64))
				{
					game_ClearGameOver(131072);
					game_Free();
					// A positive cutscene id plays the story screen; otherwise it returns to the
					// download or level-select menu, depending on where the level came from.
					if (this.game_nCutscene > 0)
					{
						this.m_storyScreen.m_nCutsceneID = game_nCutscene;
						scene_Transition(131072);
					}
					else
					{
						scene_Transition(4096);
						if (game_playAddOn)
						{
							m_menuMgr.setCurrentMenu(m_menuMgr.m_menuDownloads);
						}
						else
						{
							m_menuMgr.setCurrentMenu(m_menuMgr.m_menuLevelSel);
						}
					}
				}
				break;
			}
			
			if (game_waitKeyCode > 0)
			{
				if ((nGameCode & game_waitKeyCode) != 0)
					game_waitKeyTriggered = true;
				else
					game_waitKeyTriggered = false;
				
			}		
		}
	}
	
	void game_drawBG()
	{
		system_SetClip(0, 0, system_nCanvasWidth, system_nCanvasHeight);
		system_SetClip(0, 0, system_nCanvasWidth, system_nCanvasHeight);
		system_FillRect(0, 0, system_nCanvasWidth, system_nCanvasHeight, 0x067BB8);
		system_drawSoftKeyBG();
	}
	
	void game_ClearGameOver(int scene) throws Exception
	{
		asset_FreeImage(460);
		
		asset_FreeAnim(1379);
		asset_FreeImage(474);
		asset_FreeImage(470);
	
		// -1 matches no handled state, so update, keys and render all go idle until a new state is
		// set.
		game_state = -1;
	}
	
	
	void game_Construct() throws Exception
	{
		m_g = this;	
		
		game_nMusicTrack = -1;
		game_nMusicLastTrack = 838;
		
		m_gameText = new GameText(this);
		m_splashScreen = new SplashScreen(this);
		m_storyScreen = new StoryScreen(this);
		
		axis.m_g = this;
		currRot.m_g = this;
    	game_worldPos.m_g = this;
    	game_worldVel.m_g = this;
    	game_worldImpulse.m_g = this;
    	
    	game_nLevelPackFile = 895;
    	game_nLevelPackID = 3;
    	 
    	game_mode = 0;
    	
    	game_mode = 0;
    	game_goalSize = 30;
    	game_goalTime = (50 * 1000);
    	
    	game_maxSpeed = 4000;
    	game_maxTurnrate = 35;
    	
    	asset_LoadImage(510,false);
    	asset_LoadImage(506,false);
    	asset_LoadImage(518,false);
    	asset_LoadImage(514,false);
    	
    	asset_LoadImage(268,false);
    	asset_LoadImage(264,false);
    	asset_LoadImage(260,false);
    	asset_LoadImage(272,false);
	}

	void game_Destroy()
	{
		asset_FreeImage(514);
		asset_FreeImage(518);
		asset_FreeImage(506);
		asset_FreeImage(510);
		
		
		asset_FreeImage(268);
		asset_FreeImage(264);
		asset_FreeImage(260);
		asset_FreeImage(272);
		
		
		m_storyScreen = null;
		m_gameText = null;
		m_splashScreen = null;
	}
	
	
	void game_Start() throws Exception
	{
		if (game_starAnim == null)
			game_starAnim = new Anim();
		
		game_starAnim.m_g = m_g;
		game_starAnim.Construct();
		game_state = 2;
		game_InitState(2);
	}
	
	void game_End()
	{
		game_nextState = -1;
		game_starAnim = null;
	}
	
	
	
	void game_Update(int nDT) throws Exception
	{
		if (!game_bIniting )
		{
			if (game_state == 1 )
				game_UpdatePlay(nDT);
			else if (game_state == 2)
				game_UpdateLevelLoading(nDT);
			else if (game_state == 3)
				game_UpdatePaused(nDT);
			else if (game_state == 4)
				game_UpdateGameOver(nDT);
		}
	}

	void game_KeyPressed(int nGameCode) throws Exception
	{
		if (!game_bIniting )
		{
			if (game_state == 1 )
			{
				game_KeyPressedPlay(nGameCode);
			}
			else if (game_state == 2)
			{
				game_KeyPressedLevelLoading(nGameCode);
			}
			else if (game_state == 3)
			{
				game_KeyPressedPaused(nGameCode);
			}
			else if (game_state == 4)
			{
				game_KeyPressedGameOver(nGameCode);
			}
		}
	}

	void game_KeyReleased(int nGameCode)
	{
		if (!game_bIniting )
		{
			if (game_state == 1 )
				game_KeyReleasedPlay(nGameCode);
			else if (game_state == 3)
				game_KeyReleasedPaused(nGameCode);
		}
	}

	void game_Render()
	{
		if (!game_bIniting)
		{
			if (game_state == 1)
			{
				game_RenderPlay(true);
			}
			else if (game_state == 4 )
				game_RenderGameOver();
			else if (game_state == 3)
				game_RenderPaused();
			else if (game_state == 2)
				game_RenderLevelLoading();
		}
	}
	
	void game_profileStart( int id )
	{
		if( id >= 14 )
		{
			return;
		}
		// Ids of 14 or more are ignored, matching the 14 rows drawn by game_renderProfiler.
		game_profilerStartTimes[id][game_profilerCurFrame] = System.currentTimeMillis();
	}
	
	void game_profileEnd( int id )
	{
		if( id >= 14 )
		{
			return;
		}
		
		if( game_profilerEndTimes == null ||
			game_profilerTotalTimes == null )
		{
			return;
		}
		
		game_profilerEndTimes[id][game_profilerCurFrame] = System.currentTimeMillis();
		game_profilerTotalTimes[id][game_profilerCurFrame] += game_profilerEndTimes[id][game_profilerCurFrame] - game_profilerStartTimes[id][game_profilerCurFrame];		
	}

	void game_renderProfiler()
	{
		
		if( game_profilerTmpTotals == null ||
			m_CurrentGraphics == null )
		{
			return;
		}
		system_SetClip(0,0,system_nCanvasWidth,system_nCanvasHeight);
		m_CurrentGraphics.setClip(0,0,system_nCanvasWidth,system_nCanvasHeight);
		
		int posy = 50;
		
		int i=0;
		for( ; i<14; i++ )
		{
			game_profilerTmpTotals[i] = 0;
			for( int j=0; j<2; j++ )
			{
				game_profilerTmpTotals[i] += game_profilerTotalTimes[i][j];
			}
			// Only two frame slots are summed, yet the total is divided by 3; the bar width is
			// this value in milliseconds plus one pixel.
			game_profilerTmpTotals[i] /= 3;
		}
		
		for( i=0; i<14; i++ )
		{		
			system_FillRect( 5, posy, (int)(game_profilerTmpTotals[i] + 1), 4, game_profilerColours[i] );
			posy += 5;
		}
		
		// Advances the two-slot ring and zeroes the slot that the next frame will accumulate into,
		// so totals never carry over.
		game_profilerCurFrame = (game_profilerCurFrame + 1) % 2;
		for( i=0; i<14; i++ )
		{
			game_profilerTotalTimes[i][game_profilerCurFrame] = 0;
		}
	}

	void game_Pause()
	{
		// Keys held at the moment of pausing are remembered only if no earlier pause already saved
		// them, so a repeated pause cannot overwrite the real state with zero.
		releaseAllKeys();
		if (game_keysBeforePause == 0)
			game_keysBeforePause = game_keysDown;
		
		// These bits are dropped from the saved set so they do not resume as held after unpausing.
		game_keysBeforePause &= ~(0x4 | 0x8 | 0x500000);
		game_keysDown = 0;
		
		game_prevState = game_state;
		// Pausing during level loading does not switch state: loading assets are freed and
		// game_loadingPaused makes the next non-pause game_InitState call pause again.
		if (game_state == 2)
		{
			asset_FreeImage(494);
			asset_FreeImage(490);
			asset_FreeImage(486);
			game_Free();
			System.gc();
			game_loadingPaused = true;
			game_StopMusic();
			asset_StopAllSounds();
		}
		else if (game_state != 3)
		{
			game_state_before_pause = game_state;
			game_InitState(3);
		}
	}
	
	void game_InitState(int newGameState)
	{
		// While this flag is set, update, key and render dispatch do nothing, so a
		// half-initialised state is never driven.
		game_bIniting = true;
		// The state is set before the init routine runs, so the routine sees its own state;
		// exceptions from it are swallowed and the state stays set.
		game_state = (byte)newGameState;

		try
		{ 
			if (newGameState == 1)
			{
				game_InitStatePlay();
			}
			else if (newGameState == 2)
			{
				game_InitStateLevelLoading();
			}
			else if (newGameState == 3)
			{
				game_InitStatePaused();
			}
			else if (newGameState == 4)
			{
				game_InitStateGameOver();
			}
		}
		catch (Exception e)
		{
		}
		// A pause requested during loading is delivered once the next real state starts.
		if (game_loadingPaused && newGameState != 3)
		{
			game_loadingPaused = false;
			game_Pause();
		}
		game_bIniting = false;
	}	
	
	void game_LoadSineTable()
	{
		//Load the sine table to memory
		int fileID = 904;
		int nID = scene_binLoad(fileID);
		
		// Each entry of asset_DataArray packs offset and size; the size sits in the high 16 bits
		// and is in bytes, so the table holds nSize/2 shorts.
		int nStart = (m_g.asset_DataArray[fileID + 0] & (~0)) >> 0;
		int nSize = (short)((m_g.asset_DataArray[fileID + 1] & (~0xffff)) >> 16);

		char byte1, byte2;
		game_sin_Table = new short[nSize >> 1];	
		
		for (int i = 0; i < nSize >> 1; i++)
		{
			byte1 = scene_binGetByte(nID);
			byte2 = scene_binGetByte(nID);
			// Entries are stored little-endian: the first byte read is the low byte.
			short value = (short)((byte2 << 8) | byte1);
			game_sin_Table[i] = value;
		}
		
		scene_binFree(fileID);
		
	}

	// Fixed-point atan2 approximation
	int game_arctan2( int y, int x )
	{
		final int OneQuarter = (1<<21);
		final int ThreeQuarters = (3*OneQuarter);
		
		int abs_y = y;
		// Bail if x<1, i.e. look at only the integer portion.
		if( x>>16==0 )
		{
			if( y>>16==0 ) return(0);
			return(y<0 ? -(1<<(16+6)) : (1<<(16+6)));
		}
		if( y<0 ) abs_y = -y;
		
		int r = 0;
		int angle = 0;

		if( x >= 0 )
		{
			if( (x + abs_y)>>16!=0 )
			{	
				// r is (x-|y|)/(x+|y|) scaled to 16 fractional bits; for y equal to x, r is 0 and
				// the angle is exactly OneQuarter.
				r = (x - abs_y)/ ((x + abs_y)>>16);
				angle = OneQuarter - (OneQuarter>>8) * (r>>8);
			}
		}
		else
		{
			if( (abs_y - x)>>16!=0 )
			{
				r = (x+abs_y)/ ((abs_y - x)>>16);
				// For negative x the ratio is (x+|y|)/(|y|-x), measured from ThreeQuarters; e.g.
				// y=-x gives r=0 and angle ThreeQuarters.
				angle = ThreeQuarters - (OneQuarter>>8)*(r>>8);
			}
		}
	  
	  	// The angle is symmetric in y, so only the sign is restored here; the result range runs
	  	// from -ThreeQuarters to ThreeQuarters-ish.
	  	if( y<0 ) return(-angle); else return(angle);
	}
	
	int game_ApproximateMagnitude(int dx, int dy)
	{
		// Estimates the magnitude of the vector (x,y).

		int approx = 0;
		
		if (dx < 0) dx = -dx;
		if (dy < 0) dy = -dy;
		
		int min, max;
		if (dx < dy)
		{
			min = dx;
			max = dy;
		}
		else
		{
			min = dy;
			max = dx;
		}

		// Alpha-max-plus-beta-min in 1/1024 units: about 0.983*max + 0.431*min, with 40/1024 taken
		// back when min exceeds max/16. For (3,4): 4*1007+3*441-160=4191, (4191+512)>>10 = 4.
		approx = max * 1007 + min * 441;
		if (max <(min << 4)) approx -= max * 40;	
	
		// Uses 16.16 fixed point: an x under 1.0 counts as zero, so the result is 0 or about a
		// quarter turn (1<<22 here) by the sign of y. Note OneQuarter is 1<<21, so this fallback
		// is twice it.
		return((approx+512)>>10);    
	}
	
	
	void game_CheatEntered(int cheatID) throws Exception
	{
		if (game_state == 1)
		{
			if (cheatID == 1 )
			{
				game_bVictory = true;
				game_EndLevel();
			}
			else if (cheatID == 2)
			{
				game_bVictory = false;
				game_EndLevel();
			}
			else if (cheatID == 5)
			{
				game_goalTime += (60*1000);
			}
		}
	}
	
	void DrawDialogBox(int yPos, int height)
	{
	    int topHeight = asset_GetImageHeight(260);
	    int topWidth = asset_GetImageWidth(260);
	    
	    int sideHeight = asset_GetImageHeight(268);
	    int sideWidth = asset_GetImageWidth(264);
	    
	    // The box is centred horizontally; the middle is filled from whole side sections, so any
	    // height left over beyond whole sections is not drawn.
	    int xPos = ((system_nCanvasWidth - topWidth) >> 1);
	    int numSections = ((height - (topHeight << 1)) / sideHeight);
	    
	    m_g.asset_DrawImage(260, xPos, yPos);
	    
	    yPos += topHeight;
	    
	    int rectY = yPos;
	    
	    int rightOffset = topWidth - sideWidth;
	    
	    for (int i = 0; i < numSections; i ++)
	    {
	        asset_DrawImage(268, xPos, yPos);
	        asset_DrawImage(264, xPos + rightOffset, yPos);
	        
	        yPos += sideHeight;
	    }
	    
	    asset_DrawImage(272, xPos, yPos);
	    
	    int rectHeight = yPos - rectY;
	    // The interior fill spans between the left and right border images and covers only the
	    // side sections.
	    system_FillRect(xPos + sideWidth, rectY, rightOffset - sideWidth, rectHeight, 0x4C9ECA);		
	}
	
	void scroller_Init()
	{
		//preferred width -- rounded up to a multiple of 16
		scroller_preferWidth = (system_nCanvasWidth >> 4) << 4;
		scroller_preferWidth += (system_nCanvasWidth % 16  == 0? 0 : 16);
		
		//preferred height -- rounded up to a multiple of 16
		scroller_preferHeight = (system_nCanvasHeight >> 4) << 4;		
		scroller_preferHeight += (system_nCanvasHeight % 16 == 0? 0 : 16);
		
		scroller_maxMapCols = scroller_preferWidth >> 4;
		scroller_maxMapRows = scroller_preferHeight >> 4;	
	}
	
	void camera_Update(int nDT)
	{
		// The camera moves toward its target by nDT/256 of the remaining distance, and never past
		// it; reaching the target zeroes the camera speed on that axis.
		game_camDeltaX = (nDT * (variables.scroller_xTarget - scroller_xMap));
		if ((Math.abs(variables.scroller_xTarget - scroller_xMap) << 8) < Math.abs(game_camDeltaX))
		{
			game_camDeltaX = (variables.scroller_xTarget - scroller_xMap) << 8;
			variables.scroller_dxCamera = 0;
		}
		game_camDeltaX >>= 8;
		
		int game_camDeltaY = (nDT * (variables.scroller_yTarget - scroller_yMap));
		if ((Math.abs(variables.scroller_yTarget - scroller_yMap) << 8) < Math.abs(game_camDeltaY))
		{
			game_camDeltaY = (variables.scroller_yTarget - scroller_yMap) << 8;
			variables.scroller_dyCamera = 0;
		}
		game_camDeltaY >>= 8;
		
		// clamp camera velocity
		if (game_camDeltaX > (10 << 8))
		{
			game_camDeltaX = (10 << 8);
		}
		if (game_camDeltaX < -(10 << 8))
		{
			game_camDeltaX = -(10 << 8);
		}
		if (game_camDeltaY > (10 << 8))
		{
			game_camDeltaY = (10 << 8);
		}
		if (game_camDeltaY < -(10 << 8))
		{
			game_camDeltaY = -(10 << 8);
		}
		
		
		if (game_camDeltaX < 0)
		{
			int limit = 0;
			// Left and up moves stop at map coordinate 0; right and down are limited by the map
			// size in 16-pixel tiles (<<12 = 16 pixels in 24.8).
			if ((scroller_xMap - Math.abs(game_camDeltaX)) < limit)
			{
				game_camDeltaX = (limit - scroller_xMap);
			}
			scroller_MapToLeft(Math.abs(game_camDeltaX));
		}
		else if (game_camDeltaX > 0)
		{
			// A rightward step that would overrun the map edge is skipped entirely rather than
			// shortened, unlike the downward case below.
			if ((scroller_xMap + game_camDeltaX) + (system_nCanvasWidth << 8) < (scroller_cxMap << 12))
			{
				scroller_MapToRight(game_camDeltaX);
			}
		}
		
		if (game_camDeltaY < 0)
		{
			if ((scroller_yMap - Math.abs(game_camDeltaY)) >> 8 >= 0)
			{
				scroller_MapToUp(Math.abs(game_camDeltaY));
			}
		}
		else if (game_camDeltaY > 0)
		{
			if ((scroller_yMap + game_camDeltaY) + (system_nCanvasHeight << 8) >= (scroller_cyMap << 12))
			{
				game_camDeltaY = (scroller_cyMap << 12) - scroller_yMap - (system_nCanvasHeight << 8);
			}
			scroller_MapToDown(game_camDeltaY);
		}
		
	}
	
	void camera_SetTarget(int x, int y)
	{
		// The target is the top-left corner that centres the given point in the view; changes of
		// two pixels or less are ignored to stop jitter.
		x -= ((scroller_maxMapCols << 4) << 8) / 2;
		y -= ((scroller_maxMapRows << 4) << 8) / 2;
	
		if (Math.abs(x - variables.scroller_xTarget) > (256 << 1))
		{
			variables.scroller_xTarget = x;
		}
	
		if (Math.abs(y - variables.scroller_yTarget) > (256 << 1))
		{
			variables.scroller_yTarget = y;
		}
	}
	
	void camera_Start(int x, int y)
	{
		// Negative start positions clamp to 0; the tile map is drawn one extra row and column to
		// cover partial tiles while scrolling.
		if (x < 0)
		{
			x = 0;
		}
		if (y < 0)
		{
			y = 0;
		}
		this.scroller_xMap = x;
		this.scroller_yMap = y;
		this.variables.scroller_xTarget = x;
		this.variables.scroller_yTarget = y;
	
		this.scroller_rowsToDraw = this.scroller_maxMapRows;
		this.scroller_colsToDraw = this.scroller_maxMapCols;
	
		int xx = scroller_xMap >> 8;
		int yy = scroller_yMap >> 8;
	
		scroller_DrawTileMap(game_nLevelPackFile, 0, 0, xx, yy, scroller_colsToDraw + 1, scroller_rowsToDraw + 1);
	
		// Window 1 starts just past the drawn area with a width of minus one tile, and window 2
		// covers the full view.
		this.game_xWin1 = ((scroller_colsToDraw + 1) << 4) << 8;
		this.game_cxWin1 = -(16 << 8);
		this.game_xWin2 = 0; //no clipping needed
		this.game_cxWin2 = (scroller_colsToDraw << 4) << 8; //the whole width.
	
		this.variables.game_currentTargetColumn = 0;
		// y stuff
		this.game_yWin1 = ((scroller_rowsToDraw + 1) << 4) << 8;
		this.game_cyWin1 = -(16 << 8);
		this.game_yWin2 = 0; //no clipping needed
		this.game_cyWin2 = (scroller_rowsToDraw << 4) << 8; //the whole height
		
		this.variables.game_currentTargetRow = 0;
	}
	
}
