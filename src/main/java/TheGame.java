import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import net.rim.device.api.system.KeyListener;

public class TheGame extends Canvas implements Runnable, CommandListener , KeyListener 
{

    // BlackBerry menu bar keys and softkeys
    Image bb_app_key = null;
    Image bb_back_key = null; 
    int softkeyRightID=0,softkeyLeftID=0;
    

/********************************************************************************
*          						ASSET DATA                                      *
********************************************************************************/
	int[] asset_DataArray;
        Image[] asset_ImageArray = new Image[30];
        byte[][] asset_TileMapArray = new byte[1][];

        byte[][] asset_DataBufArray = new byte[ 27 ][];
        Image[] asset_FlippedImageArray = new Image[30];
        int asset_nTileImageID;

/********************************************************************************
*          					    SYSTEM DATA                                     *
********************************************************************************/
	int system_nCouncurentSounds;

	int system_nSoundTypes;
	
	int system_bHasMMAPI;

	long system_nLastTime;
	int system_nCanvasWidth, system_nCanvasHeight,system_xClip,system_yClip,system_nClipWidth,system_nClipHeight;
	int system_nSysVolume;

	boolean system_bMoreGames;
	String system_sMoreGamesURL;

	boolean system_bAssetLoading = false;
	long system_nTimeStart;

	Thread system_ThreadRunner;
	
	int system_cheatPosition;
	int system_nCheatFlags;
	int[] system_cheatKeysPressed = new int[5];

/********************************************************************************
*          							SCENE DATA                                  *
********************************************************************************/
	int scene_nCurrentScene;
	int scene_timer;
	boolean scene_timerUpdate;
	boolean scene_started;
	boolean scene_soundStopped;

	CFont font_text;

	boolean scene_FPSshow;
	long scene_FPSstart,scene_FPSend,scene_FPSndt;

	int scene_optionToggle;
	int scene_optionToggleTimer;

	GameText m_gameText;
	SplashScreen m_splashScreen;
	MenuManager m_menuMgr;
	StoryScreen m_storyScreen;
    
	public static TheGame m_g;
	
	Image game_imageMapBuffer;
	Graphics game_gMapBuffer;
	
	String game_msg[];
	Image game_pTileMapImage;
	Image[] game_pPickupImages;
	short[][] game_pPickupImageSize;
    short[][] game_pPickupTypes;
	byte[] game_pTileMapArray;
	String[] game_pPickupNames;
	Anim game_starAnim;
	
	short[] game_sin_Table;

	final Variables variables = new Variables();
	int game_state;
	int game_prevState;
	int game_nKeyPressed;
	short game_nTimeKeyHeld;
	int game_Time;
	long game_TimeUpdate;
	int game_frameCount;
	int game_language;
	int map_dataPointer;
	int game_loadingIndex;
	boolean game_loadingPaused;
	int game_nMusicTrack;
	int game_nMusicLastTrack;
	int game_nextState;
	boolean game_bIniting;
	int game_nLevelPackFile;
	int game_nLevelPackID;
	int game_nPickupImgs;
	int game_gameOverStage;
	int game_paused_action;
	int game_paused_arrow_movement;
	boolean game_console_exit;
	int game_state_before_pause;
	boolean gameover_pause;
	int game_currentSong;
	int pause_numDrawnItems;
	int pause_topItem;
	int pause_curSelection;
	int pause_curShowMode;
	int console_bControlMode;
	int game_tipID;
	int game_tipsShown;
	int game_popupTimer;
	int game_popupImg;
	boolean game_popupPriority;
	int[] game_hudNumbers;
	String game_popupString;
	int game_profilerCurFrame;
	int[] game_profilerColours;
	long[] game_profilerTmpTotals;
	long[][] game_profilerTotalTimes;
	long[][] game_profilerStartTimes;
	long[][] game_profilerEndTimes;
		
	// interpolating lookup table sin (8 fractional bits)
	int fm_Sin(int x)
	{
		// Input is a fixed-point angle: the top bits (x>>8) index a 256-entry table and the low 8
		// bits interpolate, so one full turn is 65536 and indices wrap with &255.
		int xa = x>>8;
		int a,b;
		
		a = game_sin_Table[xa&255];
		b = game_sin_Table[(xa+1)&255];	
		
		// Keeps only the low 8 bits of x as the interpolation weight; e.g. x=0x1280 gives table
		// index 0x12 and weight 0x80, so the result lies halfway between entries 18 and 19.
		xa = x - (x&(~(256-1)));
		int ret = a + (((b-a)*xa)>>8);	
		return ret;
	}

	int fm_Cos(int x)
	{
		// 16384 is a quarter of the 65536 full turn, so cosine is sine shifted by 90 degrees.
		int ret = fm_Sin(x+16384);
		return ret;
	}
	// --------------------------------------------------------
	
	// table lookup sin/cos without interpolation
	int fm_FSin(int x)
	{
		int ret = game_sin_Table[x&255];
		return ret;
	}

	int fm_FCos(int x)
	{
		// Here one full turn is 256 table steps, so 64 is the quarter-turn offset; callers must
		// pass angles in this coarser unit, not the 65536 unit of fm_Sin.
		int ret = game_sin_Table[(x+64)&255];	// shift one quarter
		return ret;
	}

	// --------------------------------------------------------
	// Squarerooter integer sqrt function
	// --------------------------------------------------------

	int fm_Sqrt(int x)
	{
		int t = 0;
		int sh = 0, a, b, dx;
		int mask = 1 << 30;
		int fract = x&0xffff;
		
		// Zero and negative inputs return 0 before any table lookup, so the search loop below
		// never runs on them.
		if (x <= 0)
			return 0;

		// find base
		if (x <= 0xff0000 && x >= (1<<15))
			t = x>>16;
		else
		{
			// Scans down two bits at a time for the highest even bit pair holding a set bit; the
			// mask covers both bits of the pair, and stepping by two keeps the later shift of the
			// root exactly half the shift of the input.
			int bit = 30;
			while (bit >= 0 && (x&(mask)) == 0)
			{
				mask = ((mask>>1)|(mask>>2));
				bit -= 2;
			}
			// Each two bits of input shift correspond to one bit of root shift; e.g. bit=30 gives
			// sh=4, so the interpolated table root is scaled up by 16.
			sh = (bit-22)>>1;
			
			// Normalises x into a small table index taken from the bits just below the found pair,
			// shifting right for large values and left for small ones.
			if(bit>=8)
				t = (x>>(bit-6));
			else
				t = (x<<(6-bit));
		}
		// interpolate
		a = (int)variables.game_sqrtTable[t];
		// Reads entry t+1, so the table must hold at least one entry beyond the largest t produced
		// above.
		b = (int)variables.game_sqrtTable[t+1];
			
		// Uses the top 4 bits of the original low 16 bits as a weight in sixteenths between the
		// two table entries; e.g. fract=0x8000 gives dx=8, an even blend of a and b.
		dx = fract>>12;
			
		// Blends a and b by dx/16 before rescaling by sh.
		x = ((a*(16-dx))+(b*dx))/16;

		if (sh > 0)
			x <<= sh;
		else if (sh < 0)
			x >>= -sh;
		return x;
	}

        String globalI2Str="";


/********************************************************************************
*          					SMALL BODY HASHTABLE                                 *
********************************************************************************/
        CapturedPoint[] stuckObjs = new CapturedPoint[ 75 ];

/********************************************************************************
*          					DYNAMIC MATH CLASS                                 *
********************************************************************************/
	Vec3 game_worldPos = new Vec3();
	Vec3 game_worldImpulse = new Vec3();
	Vec3 game_worldVel = new Vec3();
	Vec3 axis = new Vec3();
	Quat currRot = new Quat();
	Vec3 AB = new Vec3();
	Vec3 AC = new Vec3();
	Vec3 H = new Vec3();
	Vec3 vecRotateTo = new Vec3();
	Vec3 displacement = new Vec3();
    int [] currMatrix = new int[16];
/********************************************************************************
*          					KATAMARI VARIABLES                                  *
********************************************************************************/
	int game_kataSize;
	int game_kataLastSize;
	int game_kataScreenSize; // on screen kataSize
	int game_kataInitSize;
	int game_kataJumpState;
	int game_kataJumpY;
	
	int game_kataTurnTimer;
	int game_kataDashTimeoutTimer = 0;
	int game_kataDashTimer;
	int game_kataDashCounter;
	int game_kataDashKey;
	int game_kataDashSpeed;
	
	int game_sizeDelta;

	int game_nKadaVel;
	int nStuckObjs;
	int game_kataColour_R;
	int game_kataColour_G;
	int game_kataColour_B;



/********************************************************************************
*          					Y-GAME STUFF                                  *
********************************************************************************/

	int game_mode;

	int game_score;
	int game_timeCompleted;
	boolean game_bVictory;
	boolean game_resized;
	boolean game_paused;
	int game_keysDown;
	int game_elapsedTime;
	int game_goalSize;
	int game_goalTime;
	int game_lastPickupTime;
	int game_lastPickupImg;
	int game_currentLevel;

	int game_levelsUnlocked;
	int game_levelsCompleted;

	 int game_rainbowSize;
	 int game_rainbowInc;
	 boolean game_overlayRender;
	 int game_overlayTimer;
	 int game_overlayStage;
	 
	 Anim game_animPrince;
	 Anim game_animPrinceHUD;
	 
	 int game_animPrinceType;
	 boolean game_princeFlipped;
	 int game_princeSize;
	 boolean game_princePuffed;
	 int game_rewards;
	 int reward_order;
	 
	 boolean game_over;
	 int game_highScores[][];
	 int gameover_slideY;
	 int game_lastDash;
	 int game_dashStrikes;
	 boolean game_bResortObjs;

	 boolean game_playAddOn;
	 boolean game_tutorialMode;
	 int game_tutorialStage;
	 int game_tutorialLastStageTime;
	 boolean game_tutorialContinue;
	 int game_tutorialsCompleted;
	 boolean game_kingSpeech;
	 String game_kingSpeechString;
	 int game_kingSpeechStart,game_kingSpeechEnd;
	 int game_kingSpeechXPos,game_kingSpeechYPos;

	 int game_kingSpeechWidth;
	 boolean game_princeCollided;
         int game_kingSpeechSkipContinueTimer;
	 
	 Anim game_kingTalkAnim;
	 boolean game_missionBrief;
	 boolean game_briefObjectives;
	 boolean game_drawObjectives;
	 
	 int game_waitKeyTimer;
	 boolean game_waitKeyTriggered;
	 int game_waitKeyCode;
         boolean game_gameOverSpeech;
	 int game_keyPressLoading;
	 String[] game_levelScript;
	 boolean game_kingInterrupted;

	char[] game_pairs;
	int game_camDeltaX;
	int game_camDeltaY;
	boolean game_drawDirArrow;
	int game_nCutscene;
	boolean game_tutorialStageComplete;
	boolean game_difficultyHard;
	int game_unlockedCutscenes;
	
	boolean game_gameOverWait;
	int game_gameOverSlideY;
	
	int game_gameOverMakeStarTimer;
	int game_numObjects;
	boolean game_newBestScore;
	boolean game_newBestTime;
	boolean game_newBestNumObjects;

	int game_keysBeforePause;
	boolean game_tutorialSkipVibration;
	int game_controlScheme;
	int game_maxSpeed;
	int game_maxTurnrate;
	int game_timedPause;
	int game_biggestCowBearId;
	int game_sirenTimer;
	boolean game_skipKingSpeech;
	int[] game_addonTweakables;
	short[] game_addonColours;

	int scroller_yOffset;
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

	static short[][] game_map_vertices = new short[778][4];
	static short[][] game_map_lines = new short[128][6];
	static short[][] game_map_entities = new short[650][3];

	static int[] game_objectIDs = new int[190];
	static GameObject[] game_objects = new GameObject[190];

	static short[][][] game_nGridLines = new short[16][16][16];
        
	short game_objectCount;

	short game_map_verticeCount;
	short game_map_lineCount;
	short game_map_initialLineCount;
	short game_map_entityCount;
	int game_nGridSizeX;
	int game_nGridSizeY;

	boolean game_bEntSpawned;

	// --------------------------------------------------------
	//    Anim - handles animation data for game
	// --------------------------------------------------------
	class Anim
	{
		TheGame m_g;
		boolean m_bReverse;
		boolean m_bLoop;
		boolean m_bAnimating;
		short m_pFrameArray;
		byte m_nCurrentFrame;
		short m_nTimeInFrame;
                byte m_segDisabled;


		public void Construct()
		{
			m_bAnimating = false;
                        m_segDisabled = -1;
		}

		void Draw(int x, int y, boolean bFlipped)
		{
			int pCurrentFrame = m_g.asset_GetArrayElement(m_pFrameArray, m_nCurrentFrame);
			if (bFlipped)
				m_g.asset_DrawFrameFlipped(pCurrentFrame, x, y,m_segDisabled);
			else
				m_g.asset_DrawFrame(pCurrentFrame, x, y,m_segDisabled);
		}

		void Start(int pAnim, boolean bLoop, boolean bReverse)
		{
			// The animation record holds the frame-array pointer in its upper 16 bits.
			m_pFrameArray = (short)((m_g.asset_DataArray[pAnim+0] & 0xffff0000)>>16);
			m_bLoop = bLoop;
			m_bReverse = bReverse;
			m_bAnimating = true;
			m_nTimeInFrame = 0;
			m_nCurrentFrame = 0;
			if (m_bReverse)
			{
				// The frame array stores its frame count in the upper half of its first word, so a
				// reverse start begins on the last frame.
				int nTotalFrames = (short)((m_g.asset_DataArray[m_pFrameArray+0] & 0xffff0000)>>16);
				m_nCurrentFrame = (byte)(nTotalFrames-1);
			}
		}

		void Update(int nDt, boolean bSkipTo)
		{
			int pCurrentFrame;
			int nFrameTime;
			int nTotalFrames;


			if (m_bAnimating)
			{
				nTotalFrames = (short)((m_g.asset_DataArray[m_pFrameArray+0] & 0xffff0000)>>16);
				m_nTimeInFrame += nDt;


				// With bSkipTo the loop keeps advancing while enough time remains; without it at
				// most one frame advances per call.
				do
				{
					if (!m_bAnimating)
						return;

					pCurrentFrame = m_g.asset_GetArrayElement(m_pFrameArray, m_nCurrentFrame);
					// The first word of a frame record is its display time in the same unit as
					// nDt.
					nFrameTime = (m_g.asset_DataArray[pCurrentFrame+0] & 0xffffffff) >> 0;

					// Stops once the remaining time is less than the current frame's duration; the
					// leftover carries into the next Update.
					if (m_nTimeInFrame < nFrameTime)
						return;

					m_nTimeInFrame -= nFrameTime;

					// don't carry over time between frames
					if (!bSkipTo)
						if (m_nTimeInFrame > 500)
							m_nTimeInFrame = 500;

					// A non-looping animation ends on its last-shown frame: frame 0 when reversed,
					// the final frame when playing forwards, with m_bAnimating cleared.
					if (m_bReverse)
					{
						m_nCurrentFrame--;
						if (m_nCurrentFrame < 0)
						{
							m_nCurrentFrame = (byte)(nTotalFrames-1);
							if (!m_bLoop)
							{
								m_nCurrentFrame = 0;
								m_bAnimating = false;
							}
						}
					}
					else
					{
						m_nCurrentFrame++;
						if (m_nCurrentFrame >= nTotalFrames)
						{
							m_nCurrentFrame = 0;
							if (!m_bLoop)
							{
								m_nCurrentFrame = (byte)(nTotalFrames-1);
								m_bAnimating = false;
							}
						}
					}
				} while (bSkipTo);
			}
			else
			{
				// Time does not build up while stopped, so a later Start begins from zero.
				m_nTimeInFrame = 0;
			}
		}
	};

	// --------------------------------------------------------
	//                   asset_InitSoundEngine
	// Create the sound player
	// --------------------------------------------------------
	void asset_InitSoundEngine()
	throws Exception
	{
		variables.soundPlayer = new MIDPSoundPlayer( this );
        } 

	// ---------------------------------------------------------
	//                  asset_FreeSoundEngine
	// Stop, dispose and release the sound player
	// ---------------------------------------------------------
	void asset_FreeSoundEngine()
	{
		variables.soundPlayer.StopAllSounds();
		variables.soundPlayer.DisposeAllSounds();
		variables.soundPlayer = null;
	}

	// --------------------------------------------------------
	//               asset_LoadSound
	// Load a sound with a specified index
	// --------------------------------------------------------
	void asset_LoadSound(int nSound)
	throws Exception
	{
		variables.soundPlayer.LoadSound(nSound);
	}

	// --------------------------------------------------------
	// 				asset_FreeSound
	// Free sound with a specified index
	// --------------------------------------------------------
	synchronized void asset_FreeSound(int nSound)
	{
		variables.soundPlayer.FreeSound(nSound);
	}

	// --------------------------------------------------------
	//              asset_PlaySound
	// Play a sound with a specified index
	// --------------------------------------------------------
	synchronized void asset_PlaySound(int nSound, int priority)
	{
                // Because asset_IsSoundPlaying reports whether any sound is playing, a request is
                // dropped while anything plays, and the priority check below only runs when
                // nothing is.
                if( asset_IsSoundPlaying( nSound ) ) {
                    return;
                }
		if (variables.system_nLastSound > 0)
		{
			if (variables.system_nLastSoundPriority >= priority)
			{
                                if( asset_IsSoundPlaying( variables.system_nLastSound ) ) {
                                    return;
                                }
			}
		}
		// Stops every other sound first, so only one one-shot effect plays at a time.
		variables.soundPlayer.StopAllSounds();
		variables.soundPlayer.PlaySound(nSound, false);
		variables.system_nLastSound = nSound;
		variables.system_nLastSoundPriority = priority;
	}

	// ---------------------------------------------------------------
	//				asset_PlaySoundLooped
	// Play a sound with a specified index and loop it
	// ---------------------------------------------------------------
	synchronized void asset_PlaySoundLooped(int nSound)
	{
		variables.soundPlayer.PlaySoundLooped(nSound);
	}
	
	// ---------------------------------------------------------------
	//				asset_SetVolume
	// Set the volume of a sound with a specified index
	// ---------------------------------------------------------------
		synchronized void asset_SetVolume(int nSound, int volume)
		{
			variables.soundPlayer.SetVolume( nSound, volume );

		}
	// ---------------------------------------------------------------
	//				asset_StopSound
	// Stop a sound with the specified index
	// ---------------------------------------------------------------
	void asset_StopSound(int nSound)
	{
		variables.soundPlayer.StopSound(nSound);
	}

	// ---------------------------------------------------------------
	//				asset_StopAllSounds
	// Stop All Sounds
	// ---------------------------------------------------------------
	void asset_StopAllSounds()
	{
		variables.soundPlayer.StopAllSounds();
		// -1 marks no music track as active, so the next music request is not mistaken for one
		// already playing.
		game_nMusicTrack = -1;
	}
	// ---------------------------------------------------------------
	//				asset_DisposeAllSounds
	// stop all player and close it down
	// ---------------------------------------------------------------	
	void asset_DisposeAllSounds()
	{
		variables.soundPlayer.DisposeAllSounds();
		game_nMusicTrack = -1;
	}

	// ---------------------------------------------------------------
	//				asset_IsSoundPlaying
	// 		Returns true if any sound is playing
	// ---------------------------------------------------------------
	boolean asset_IsSoundPlaying(int nSound)
	{
		// Ignores nSound and reports whether any sound at all is playing.
		return variables.soundPlayer.IsAnotherSoundPlaying();
	}

	// --------------------------------------------------------
	// 					asset_UpdateVolume
	// Update the sound volume
	// --------------------------------------------------------
	void asset_UpdateVolume(boolean testVolume)
	{
		variables.soundPlayer.UpdateVolume(testVolume);
	}

	// --------------------------------------------------------
	//					asset_LoadData
	// Load binary data into this inits data array
	// --------------------------------------------------------
	 void asset_LoadData()
	throws Exception
	{
		String path= "/data.bin";

		DataInputStream dataStream = new DataInputStream(getClass().getResourceAsStream(path));

		// The file begins with a big-endian byte count, followed by that many bytes that are read
		// as big-endian ints.
		int nDataSize = dataStream.readInt();

		asset_DataArray = new int[nDataSize>>2];

		byte[] bytes = new byte[nDataSize];

		dataStream.readFully(bytes);

                // Converts the byte count into an int count; any trailing 1 to 3 bytes that do not
                // fill a whole int are read but not stored.
                nDataSize >>= 2;

		for(int i =0; i < nDataSize; i++)
		{
			int bIndex = i<<2;
			// Only the top byte is left signed, because it goes to bits 24..31; the lower bytes
			// are masked to avoid sign extension.
			asset_DataArray[i] = bytes[bIndex]<<24 |  (bytes[bIndex+1]&0xff)<<16 |  (bytes[bIndex+2]&0xff)<<8 | (bytes[bIndex+3]&0xff);
		} 

		dataStream.close();
	}

	// --------------------------------------------------------
	//				     asset_FreeData
	// Free objects in this inits data buffers
	// --------------------------------------------------------
	void asset_FreeData()
	{
		asset_DataArray = null;
	}

	// --------------------------------------------------------
	// 				asset_GetArrayElement
	// Gets an array element
	// --------------------------------------------------------
	 int asset_GetArrayElement(int pArray, int nElement)
	{
		// Element arrays pack two 16-bit values per int after a leading header half-word; element
		// n sits at half-word n+1. Odd half-words are in the low 16 bits, even ones in the high;
		// e.g. element 0 is the low half of pArray's word, and element 1 is the high half of the
		// next word.
		nElement+=1;
		pArray += (nElement>>1);
		if ((nElement&1)!=0)
			return asset_DataArray[pArray]&0xffff;
		return (asset_DataArray[pArray]>>16) & 0xffff;
	}

	// --------------------------------------------------------
	// 				asset_SetArrayElement
	// SETS an array element
	// --------------------------------------------------------

	 void asset_SetArrayElement(int pArray, int nElement, int value)
	{
		nElement+=1;
		pArray += (nElement>>1);
		if ((nElement&1)!=0)
			asset_DataArray[pArray] = (asset_DataArray[pArray]&0xffff0000) | ((int)value&0xffff);
		else
			asset_DataArray[pArray] = (asset_DataArray[pArray]&0x0000ffff) | ((int)value<<16);

	}

	// --------------------------------------------------------
	// 				preload Image
	// Image preloading, currently loads nothing
	// --------------------------------------------------------

	void preload_asset_ImageArray(){
		int i=0;
		for(;i<=12;i++)
		{
		}
	}

    void preloadLangImages() 
    {
        try {
            asset_ImageArray[12] = Resources.loadImage( 281 );
            asset_ImageArray[21] = Image.createImage( "/splash2_.png" );
        } catch (Exception ex) {}
    }

	// --------------------------------------------------------
	// 				asset_LoadCombinedImage
	// Loads an image into memory
	// --------------------------------------------------------

	 void asset_LoadCombinedImage(int pCombined,boolean bFlipable)
	throws Exception

	{
		// Each combined image record keeps its reference count in the low 16 bits and the image
		// slot in the high 16 bits of its first word, with the asset id in the next word.
		int nRefCount = (short)((m_g.asset_DataArray[pCombined+0] & 0x0000ffff) >> 0);
		int nID = (short)((m_g.asset_DataArray[pCombined+0] & 0xffff0000) >> 16);
		int nAssetID = (short)((m_g.asset_DataArray[pCombined+0+1] & 0x0000ffff) >> 0);

		// The image is loaded only on the first reference; later calls only bump the count stored
		// back below.
		if (0 == nRefCount++)
		{
			// load asset ID into ID array
			String path= "/" + Integer.toString(nAssetID) + ".png";

			// Assets 12 and 21 come from special sources, so resource ids for the others are
			// shifted down by one after 12 and by two after 21 to close those gaps.
			if( nAssetID == 12 ) {
				asset_ImageArray[nID] = Resources.loadImage( 281 );
			} else if( nAssetID == 21 ) {
                            	asset_ImageArray[nID] = Image.createImage( "/splash2_.png" );
                        } else  if( nAssetID < 12 ) {
				asset_ImageArray[nID] = Resources.loadImage( 26 + nAssetID );
			} else{
				if(  nAssetID > 12 && nAssetID < 21 )
				{
					asset_ImageArray[nID] = Resources.loadImage( 26 + nAssetID - 1 );
				}
				else
				{
					asset_ImageArray[nID] = Resources.loadImage( 26 + nAssetID - 2 );
				}
			}
                       

			// The flipped copy is loaded only when first loaded with bFlipable; a later flipable
			// request for an image that is already loaded does not add one.
			if (bFlipable){
				path= "/f/" + Integer.toString(nAssetID) + ".png";
				asset_FlippedImageArray[nID] = Image.createImage(path);
			}
		}

		int intVal = m_g.asset_DataArray[pCombined+0];
		// Writes the updated count back while keeping the slot id in the upper half.
		intVal = (intVal & 0xffff0000) | (nRefCount << 0);
		m_g.asset_DataArray[pCombined+0] = intVal;

		nRefCount = (short)((m_g.asset_DataArray[pCombined+0] & 0x0000ffff) >> 0);
	}

	// --------------------------------------------------------
	// 				asset_FreeCombinedImage
	// Frees an image from memory
	// --------------------------------------------------------

	void asset_FreeCombinedImage(int pCombined)
	{

		int nRefCount = (short)((m_g.asset_DataArray[pCombined+0] & 0x0000ffff) >> 0);
		int nID = (short)((m_g.asset_DataArray[pCombined+0] & 0xffff0000) >> 16);

		// The image slot is cleared only when the last reference is released.
		if (--nRefCount == 0)
		{
			if (asset_ImageArray[nID] == null)
			{
				// error image not loaded
			}

			// free image
			asset_ImageArray[nID] = null;
		}

		// An extra free clamps the count at zero, so it never wraps into the slot-id bits.
		if (nRefCount < 0) nRefCount = 0;

		int intVal = m_g.asset_DataArray[pCombined+0];
		intVal = (intVal & 0xffff0000) | (nRefCount << 0);
		m_g.asset_DataArray[pCombined+0] = intVal;

		nRefCount = (short)((m_g.asset_DataArray[pCombined+0] & 0x0000ffff) >> 0);
	}

}
