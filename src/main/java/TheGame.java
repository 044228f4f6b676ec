import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import com.cyreria.gamestore.common.GameStore;
import net.rim.device.api.system.Application;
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
	int system_nConcurrentSounds;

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
		return a + (((b-a)*xa)>>8);	
	}

	int fm_Cos(int x)
	{
		// 16384 is a quarter of the 65536 full turn, so cosine is sine shifted by 90 degrees.
		return fm_Sin(x+16384);
	}
	// --------------------------------------------------------
	
	// table lookup sin/cos without interpolation
	int fm_FSin(int x)
	{
		return game_sin_Table[x&255];
	}

	int fm_FCos(int x)
	{
		// Here one full turn is 256 table steps, so 64 is the quarter-turn offset; callers must
		// pass angles in this coarser unit, not the 65536 unit of fm_Sin.
		return game_sin_Table[(x+64)&255];	// shift one quarter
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
        CapturedPoint[] stuckObjs = new CapturedPoint[ Device.MAX_STUCK_OBJS ];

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

	int game_nKataVel;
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
	boolean game_tutorialSkipSpeeches;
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

	static short[][] game_map_vertices = new short[Device.MAX_VERTICES][4];
	static short[][] game_map_lines = new short[Device.MAX_LINES][6];
	static short[][] game_map_entities = new short[Device.MAX_ENTITIES][3];

	static int[] game_objectIDs = new int[Device.GAME_MAX_OBJECTS];
	static GameObject[] game_objects = new GameObject[Device.GAME_MAX_OBJECTS];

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
			asset_DataArray[pArray] = (asset_DataArray[pArray]&0xffff0000) | (value&0xffff);
		else
			asset_DataArray[pArray] = (asset_DataArray[pArray]&0x0000ffff) | (value<<16);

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



	public static MIDlet	m_Midlet;

	static Graphics 	m_CurrentGraphics;

	public boolean		m_bPaintHourglass = false;
	boolean				m_bNeedsRepaint = false; //use for repainting after the hourglass is shown 

	// Programming Assets Interface
	
	void asset_DrawClipped( int nID, int dx, int dy, int x, int y, int nWidth, int nHeight, boolean bTransparent, boolean bFlipped )
	{
	// Clip
	if ( x < system_xClip )
	{
		nWidth -= ( system_xClip - x );									// Lessen the width by amount of x length clipped
		x = system_xClip;
	}

	if ( x + nWidth > system_xClip + system_nClipWidth )
	{
		nWidth = ( system_xClip + system_nClipWidth - x );
	}

	if ( y < system_yClip )
	{
		nHeight -= ( system_yClip - y );
		y = system_yClip;
	}

	if ( y + nHeight > system_yClip + system_nClipHeight )
	{
		nHeight = ( system_yClip + system_nClipHeight - y );
	}

	if ( ( nWidth <= 0 ) ||  ( nHeight <= 0 ) )
	{
		return;
	}

		m_CurrentGraphics.setClip( x, y, nWidth, nHeight );

	// The clip set above is left on the Graphics object, so the sheet drawn next shows only the
	// sub-rectangle at x,y.
	if ( asset_ImageArray[ nID ] == null )
	{
		// Image not loaded - nothing to draw
		return;
	}

	if ( bFlipped && ( asset_FlippedImageArray[ nID ] == null ) )
	{
		// No flipped copy of this image - nothing to draw
		return;
	}

	if ( bFlipped )
	{
		m_CurrentGraphics.drawImage( asset_FlippedImageArray[ nID ], dx, dy, Graphics.TOP|Graphics.LEFT );
	}
	else
	{
		m_CurrentGraphics.drawImage( asset_ImageArray[ nID ], dx, dy, Graphics.TOP|Graphics.LEFT );
	}
	}

	void asset_LoadCombinedData( int pCombinedData ) throws Exception
	{
	// Each word of asset_DataArray packs two 16-bit fields. The high half holds the data ID and
	// the low half holds the reference count, and the short cast sign-extends each half.
	int nRefCount  = ( short )((( m_g.asset_DataArray[ pCombinedData + 0 ] & 0x0000FFFF) ) >> 0x00000000);

	// Only load if ref count is zero
	if ( 0 == nRefCount++ )
	{
		int nID = ( short )((( m_g.asset_DataArray[ pCombinedData + 0 ] & 0xFFFF0000) ) >> 0x00000010);

		StringBuffer sb = new StringBuffer();
		sb.append("/").append(Integer.toString(nID)).append(".dat").toString();

		DataInputStream dataStream = new DataInputStream(Resources.getStream(0 + nID));

		// read the length of the buffer...
		int nDataSize = dataStream.readInt();

		// Allocate buffer
		asset_DataBufArray[ nID ] = new byte[nDataSize];

		// read the contents into the buffer
		dataStream.readFully( asset_DataBufArray[ nID ] );

		dataStream.close();
		}

	int intVal = ( m_g.asset_DataArray[ pCombinedData + 0 ] );
	// Only the low half is rewritten, which keeps the ID in the high half intact.
	intVal = ((intVal & 0xFFFF0000) | ( nRefCount << 0x00000000));
	 m_g.asset_DataArray[ pCombinedData + 0 ] = intVal;
	}

	void asset_FreeCombinedData( int pCombinedData )
	{
	int nRefCount  = ( short )((( m_g.asset_DataArray[ pCombinedData + 0 ] & 0x0000FFFF) ) >> 0x00000000);
	// The buffer is dropped only when the last user releases it. Every free must match an earlier
	// load, or the count goes out of step with the buffer.
	nRefCount--;

	// Only free if ref count is zero
	if ( 0 == nRefCount )
	{
		int nID = ( short )((( m_g.asset_DataArray[ pCombinedData + 0 ] & 0xFFFF0000) ) >> 0x00000010);
		asset_DataBufArray[ nID ] = null;
		System.gc();
	}

	int intVal = ( m_g.asset_DataArray[ pCombinedData + 0 ] );
	intVal = ((intVal & 0xFFFF0000) | ( nRefCount << 0x00000000));
	 m_g.asset_DataArray[ pCombinedData + 0 ] = intVal;
	}

	void asset_LoadData( int pData ) throws Exception
	{
	asset_LoadCombinedData( ( short )((( m_g.asset_DataArray[ pData + 1 ] & 0x0000FFFF) ) >> 0x00000000) );
	}

	void asset_FreeData( int pData )
	{
	asset_FreeCombinedData( ( short )((( m_g.asset_DataArray[ pData + 1 ] & 0x0000FFFF) ) >> 0x00000000) );
	}

	void asset_LoadDocument( int pDocument ) throws Exception
	{
	int pPageArray  =  ( short )((( m_g.asset_DataArray[ pDocument + 0 ] & 0xFFFF0000) ) >> 0x00000010);
	int nPages  =  ( short )((( m_g.asset_DataArray[ pPageArray + 0 ] & 0xFFFF0000) ) >> 0x00000010);

	// The first word of a page array holds the element count in its high half.
	for ( int i = 0; i < nPages; i++ )
	{
		asset_LoadData( asset_GetArrayElement( pPageArray, i ) );
	}
	}

	void asset_FreeDocument( int pDocument )
	{
	int pPageArray  =  ( short )((( m_g.asset_DataArray[ pDocument + 0 ] & 0xFFFF0000) ) >> 0x00000010);
	int nPages  =  ( short )((( m_g.asset_DataArray[ pPageArray + 0 ] & 0xFFFF0000) ) >> 0x00000010);

	for ( int i = 0; i < nPages; i++ )
	{
		asset_FreeData( asset_GetArrayElement( pPageArray, i ) );
	}
	}

	void asset_LoadImage( int pImage, boolean bFlipable ) throws Exception
	{
	// The high half of the image's third word points to the combined sheet entry, whose reference
	// count governs loading.
	asset_LoadCombinedImage( ( short )((( m_g.asset_DataArray[ pImage + 2 ] & 0xFFFF0000) ) >> 0x00000010), bFlipable );
	}

	void asset_FreeImage( int pImage )
	{
	asset_FreeCombinedImage( ( short )((( m_g.asset_DataArray[ pImage + 2 ] & 0xFFFF0000) ) >> 0x00000010) );
	}

	void asset_DrawImage( int pImage, int x, int y )
	{
	// Modify x/y with offset from image recording
	x += ( short )((( m_g.asset_DataArray[ pImage + 0 ] & 0xFFFF0000) ) >> 0x00000010);
	y += ( short )((( m_g.asset_DataArray[ pImage + 0 ] & 0x0000FFFF) ) >> 0x00000000);

	int nWidth  = asset_GetImageWidth( pImage );
	int nHeight = asset_GetImageHeight( pImage );

	int xOffsetInCombined =  ( short )((( m_g.asset_DataArray[ pImage + 2 ] & 0x0000FFFF) ) >> 0x00000000);
	int yOffsetInCombined =  ( short )((( m_g.asset_DataArray[ pImage + 3 ] & 0xFFFF0000) ) >> 0x00000010);
	boolean bTransparent =  ( short )((( m_g.asset_DataArray[ pImage + 4 ] & 0x0000FFFF) ) >> 0x00000000) != 0;
	int pCombined =  ( short )((( m_g.asset_DataArray[ pImage + 2 ] & 0xFFFF0000) ) >> 0x00000010);
	int nID =  ( short )((( m_g.asset_DataArray[ pCombined + 0 ] & 0xFFFF0000) ) >> 0x00000010);

	// The whole combined sheet is drawn shifted back by the sub-image's offset inside it, and the
	// clip shows only that sub-image. For example, a sub-image at 40,10 in the sheet drawn at
	// 100,50 puts the sheet at 60,40.
	asset_DrawClipped( nID, x - xOffsetInCombined, y - yOffsetInCombined, x, y, nWidth, nHeight, bTransparent, false );
	}

	int asset_GetImageWidth( int imageID )
	{
	return  ( short )((( m_g.asset_DataArray[ imageID + 1 ] & 0xFFFF0000) ) >> 0x00000010);
	}

	int asset_GetImageHeight( int imageID )
	{
	return  ( short )((( m_g.asset_DataArray[ imageID + 1 ] & 0x0000FFFF) ) >> 0x00000000);
	}

	void asset_DrawImageFlipped( int pImage, int x, int y )
	{
	// Modify x/y with offset from image recording
	x -= ( short )((( m_g.asset_DataArray[ pImage + 0 ] & 0xFFFF0000) ) >> 0x00000010);
	y += ( short )((( m_g.asset_DataArray[ pImage + 0 ] & 0x0000FFFF) ) >> 0x00000000);

	int nWidth  = asset_GetImageWidth( pImage );
	int nHeight = asset_GetImageHeight( pImage );

	int xOffsetInCombined =  ( short )((( m_g.asset_DataArray[ pImage + 2 ] & 0x0000FFFF) ) >> 0x00000000);
	int yOffsetInCombined =  ( short )((( m_g.asset_DataArray[ pImage + 3 ] & 0xFFFF0000) ) >> 0x00000010);
	boolean bTransparent =  ( short )((( m_g.asset_DataArray[ pImage + 4 ] & 0x0000FFFF) ) >> 0x00000000) != 0;
	int pCombined =  ( short )((( m_g.asset_DataArray[ pImage + 2 ] & 0xFFFF0000) ) >> 0x00000010);
	int nID =  ( short )((( m_g.asset_DataArray[ pCombined + 0 ] & 0xFFFF0000) ) >> 0x00000010);

	if ( asset_ImageArray[ nID ] == null )
	{
		// Image not loaded - nothing to draw
		return;
	}

	// The flipped sheet is mirrored, so the sub-image's offset is measured from the sheet's right
	// edge. The sheet is moved left by its full width, and the clip rectangle starts at x - nWidth
	// so the image extends leftwards from x.
	asset_DrawClipped( nID, ( x + xOffsetInCombined - asset_ImageArray[ nID ].getWidth() ), y - yOffsetInCombined, ( x - nWidth ), y, nWidth, nHeight, bTransparent, true );
	}

	void asset_LoadFrame( int pFrame, boolean bFlipable ) throws Exception
	{
	int pImageArray  =  ( short )((( m_g.asset_DataArray[ pFrame + 1 ] & 0xFFFF0000) ) >> 0x00000010);
	int nImages  =  ( short )((( m_g.asset_DataArray[ pImageArray + 0 ] & 0xFFFF0000) ) >> 0x00000010);

	for ( int i = 0; i < nImages; i++ )
	{
		asset_LoadImage( asset_GetArrayElement( pImageArray, i ), bFlipable );
	}
	}

	void asset_FreeFrame( int pFrame )
	{
	int pImageArray  =  ( short )((( m_g.asset_DataArray[ pFrame + 1 ] & 0xFFFF0000) ) >> 0x00000010);
	int nImages  =  ( short )((( m_g.asset_DataArray[ pImageArray + 0 ] & 0xFFFF0000) ) >> 0x00000010);

	for ( int i = 0; i < nImages; i++ )
	{
		asset_FreeImage( asset_GetArrayElement( pImageArray, i ) );
	}
	}

	void asset_ReplaceChildImage( int pAnim, int oldChild, int newChild )
	{
	int m_pFrameArray  =  ( short )((( m_g.asset_DataArray[ pAnim + 0 ] & 0xFFFF0000) ) >> 0x00000010);
	int nTotalFrames  =  ( short )((( m_g.asset_DataArray[ m_pFrameArray + 0 ] & 0xFFFF0000) ) >> 0x00000010);

	for ( int i = 0; i < nTotalFrames; i++ )
	{
		int pFrame  = asset_GetArrayElement( m_pFrameArray, i );
		int pImageArray  =  ( short )((( m_g.asset_DataArray[ pFrame + 1 ] & 0xFFFF0000) ) >> 0x00000010);
		int pOffsetArray  =  ( short )((( m_g.asset_DataArray[ pFrame + 1 ] & 0x0000FFFF) ) >> 0x00000000);
		int nImages  =  ( short )((( m_g.asset_DataArray[ pImageArray + 0 ] & 0xFFFF0000) ) >> 0x00000010);

		// Replace every use of the old child image in this frame
		for ( int j = 0; j < nImages; j++ )
		{
			int n =  asset_GetArrayElement( pImageArray, j );
			if ( n == oldChild )
			{
				// This edits the shared frame table, so every later draw of any frame of this
				// animation uses newChild.
				asset_SetArrayElement( pImageArray, j, newChild );
			}
		}
	}
	}

	void asset_DrawFrame( int pFrame, int x, int y )
	{
	// -1 matches no segment index, so every image in the frame is drawn.
	asset_DrawFrame( pFrame, x, y, -1 );
	}

	void asset_DrawFrame( int pFrame, int x, int y, int nAnimSegDisable )
	{
	int pImageArray  =  ( short )((( m_g.asset_DataArray[ pFrame + 1 ] & 0xffff0000) ) >> 0x00000010);
	int pOffsetArray  =  ( short )((( m_g.asset_DataArray[ pFrame + 1 ] & 0x0000ffff) ) >> 0x00000000);

	int nImages  =  ( short )((( m_g.asset_DataArray[ pImageArray + 0 ] & 0xffff0000) ) >> 0x00000010);
	for ( int i = 0; i < nImages; i++ )
	{
		// nAnimSegDisable skips one image of the frame by its index.
		if ( i != nAnimSegDisable )
		{
			int pOffset  =  asset_GetArrayElement( pOffsetArray, i );
			// Each offset entry packs x in its high half and y in its low half, both signed.
			asset_DrawImage( asset_GetArrayElement( pImageArray, i ), x + ( short )((( m_g.asset_DataArray[ pOffset + 0 ] & 0xffff0000) ) >> 0x00000010), y + ( short )((( m_g.asset_DataArray[ pOffset + 0 ] & 0x0000ffff) ) >> 0x00000000 ));
		}
	}
	}

	void asset_DrawFrameFlipped( int pFrame, int x, int y )
	{
	asset_DrawFrameFlipped( pFrame, x, y, -1 );
	}

	void asset_DrawFrameFlipped( int pFrame, int x, int y, int nAnimSegDisable )
	{
	int pImageArray =  ( short )((( m_g.asset_DataArray[ pFrame + 1 ] & 0xffff0000) ) >> 0x00000010);
	int pOffsetArray =  ( short )((( m_g.asset_DataArray[ pFrame + 1 ] & 0x0000ffff) ) >> 0x00000000);

	int nImages =  ( short )((( m_g.asset_DataArray[ pImageArray + 0 ] & 0xffff0000) ) >> 0x00000010);
	for ( int i = 0; i < nImages; i++ )
	{
		if ( i != nAnimSegDisable )
		{
			int pOffset =  asset_GetArrayElement( pOffsetArray, i );
			// The frame offset is subtracted in x because the frame is mirrored about x.
			asset_DrawImageFlipped( asset_GetArrayElement( pImageArray, i ), x - ( short )((( m_g.asset_DataArray[ pOffset + 0 ] & 0xffff0000) ) >> 0x00000010), y + ( short )((( m_g.asset_DataArray[ pOffset + 0 ] & 0x0000ffff) ) >> 0x00000000 ));
		}
	}
	}

	void asset_LoadAnim( int pAnim, boolean bFlipable ) throws Exception
	{
	int pFrameArray  =  ( short )((( m_g.asset_DataArray[ pAnim + 0 ] & 0xFFFF0000) ) >> 0x00000010);
	int nFrames  =  ( short )((( m_g.asset_DataArray[ pFrameArray + 0 ] & 0xFFFF0000) ) >> 0x00000010);

	for ( int i = 0; i < nFrames; i++ )
	{
		asset_LoadFrame( asset_GetArrayElement( pFrameArray, i ), bFlipable );
	}
	}

	void asset_FreeAnim( int pAnim )
	{
	int pFrameArray  =  ( short )((( m_g.asset_DataArray[ pAnim + 0 ] & 0xFFFF0000) ) >> 0x00000010);
	int nFrames  =  ( short )((( m_g.asset_DataArray[ pFrameArray + 0 ] & 0xFFFF0000) ) >> 0x00000010);

	for ( int i = 0; i < nFrames; i++ )
	{
		asset_FreeFrame( asset_GetArrayElement( pFrameArray, i ) );
	}
	}

	void asset_LoadFixedFontColor( int pFixedFontColor ) throws Exception
	{
	asset_LoadImage( ( short )((( m_g.asset_DataArray[ pFixedFontColor + 1 ] & 0x0000FFFF) ) >> 0x00000000), false );
	}

	void asset_FreeFixedFontColor( int pFixedFontColor )
	{
	asset_FreeImage( ( short )((( m_g.asset_DataArray[ pFixedFontColor + 1 ] & 0x0000FFFF) ) >> 0x00000000) );
	}

	void asset_LoadFixedFont( int pFixedFont ) throws Exception
	{
	int pFixedFontColorArray  =  ( short )((( m_g.asset_DataArray[ pFixedFont + 1 ] & 0x0000FFFF) ) >> 0x00000000);
	int nFixedFontColors  =  ( short )((( m_g.asset_DataArray[ pFixedFontColorArray + 0 ] & 0xFFFF0000) ) >> 0x00000010);

	for ( int i = 0; i < nFixedFontColors; i++ )
	{
		int pFixedFontColor  =  asset_GetArrayElement( pFixedFontColorArray, i );
		asset_LoadFixedFontColor( pFixedFontColor );
	}
	}

	void asset_FreeFixedFont( int pFixedFont )
	{
	int pFixedFontColorArray  =  ( short )((( m_g.asset_DataArray[ pFixedFont + 1 ] & 0x0000FFFF) ) >> 0x00000000);
	int nFixedFontColors  =  ( short )((( m_g.asset_DataArray[ pFixedFontColorArray + 0 ] & 0xFFFF0000) ) >> 0x00000010);

	for ( int i = 0; i < nFixedFontColors; i++ )
	{
		int pFixedFontColor  =  asset_GetArrayElement( pFixedFontColorArray, i );
		asset_FreeFixedFontColor( pFixedFontColor );
	}
	}

	// System Helper Functions
	void system_SeedRandom( int seed )
	{
	variables.system_Random.setSeed( seed );
	}

	int system_GetRandom()
	{
	return variables.system_Random.nextInt();
	}

	void system_Hide()
	{
	scene_Show( false );

	Variables.system_bAppPaused = true;
	}

	void system_Show()
	{
	// The pause flag is cleared and the clock is reset before the scene restarts, so the first
	// frame's time step does not include the time spent hidden.
	Variables.system_bAppPaused = false;

	// Reset last time
	system_nLastTime = System.currentTimeMillis();

	// Game Scene Start...
	scene_Show( true );

	system_nTimeStart = system_nLastTime;

	// Start thread runner
	system_ThreadRunner = new Thread(this);
	system_ThreadRunner.start();
	}

	void system_SetVolume( int nVolume )
	{
	system_nSysVolume = nVolume;
	}

	int system_GetVolume( )
	{
	return system_nSysVolume;
	}

	synchronized void system_StopSound()
	{
	}

	public void system_ShowHourglass()
	{
	m_bPaintHourglass = true;
	}

	public void system_HideHourglass()
	{
	m_bPaintHourglass = false;
	}

	void system_StartDelay()
	{
	// repaint only queues a paint, so the flag may already be cleared when the paint runs.
	// m_bNeedsRepaint asks for a later full repaint.
	m_bPaintHourglass = true;
	repaint();
	m_bPaintHourglass = false;
	m_bNeedsRepaint = true;
	}

	// ***************************************
	// Vibration trigger and vibration stop
	// ***************************************
	//
	void system_StartVibrate( int nDuration_MS )
	{
		if ( Variables.system_bVibrationOn == true )
		{
			//only vibrate if enough time has lapsed
			int dif = scene_timer - Variables.system_nVibrateTime;

			// A positive dif means the last vibration plus its 200 ms gap has passed. A dif below
			// -5000 means the stored end time lies well ahead of scene_timer, which also allows a
			// new vibration, so a stale value cannot block vibration for long.
			if (( dif > 0 ) || ( dif < -5*1000 ))
			{
				// The next vibration is blocked until this one ends plus 200 ms. For example, at
				// scene_timer 1000 with 300 ms the block lasts until 1500.
				Variables.system_nVibrateTime = scene_timer + nDuration_MS + 200;
				Display.getDisplay( m_Midlet ).vibrate( nDuration_MS );
			}
		}
	}

	//for vibrating every time, need to stop vibrate
	void system_StopVibrate()
	{
		if ( Variables.system_bVibrationOn == true )
		{
			// A zero duration stops any vibration in progress.
			Display.getDisplay( m_Midlet ).vibrate( 0 );
		}
	}

	// System Support Interface
	void system_SaveAllConfigs()
	{
	// The buffer holds up to 432 ints. This layout fills 15 header values plus 31*3 scores, which
	// is 108 ints or 432 bytes, and each field must keep its position for the loader.
	int data[] = new int[ 432 ];
	int nData = 0;

	// 37 is the layout version the loader checks before trusting the stored values.
	data[ nData++ ] = Device.SAVE_FILE_VERSION;
	data[ nData++ ] = Variables.system_bMusicOn ? 1 : 0;
	data[ nData++ ] = Variables.system_bVibrationOn ? 1 : 0;
	data[ nData++ ] = game_language;
	data[ nData++ ] = Variables.system_bFirstLaunch ? 1 : 0;
	data[ nData++ ] = SplashScreen.langSelectedNumber;
	data[ nData++ ] = game_levelsUnlocked;
	data[ nData++ ] = game_levelsCompleted;
	data[ nData++ ] = game_tutorialsCompleted;
	data[ nData++ ] = game_rewards;
	data[ nData++ ] = reward_order;
	data[ nData++ ] = game_unlockedCutscenes;
	data[ nData++ ] = game_drawDirArrow ? 1 : 0;
	data[ nData++ ] = game_difficultyHard ? 1 : 0;
	data[ nData++ ] = game_controlScheme;

	for (int i = 0; i < 31; i++){
		data[ nData++ ] = game_highScores[i][0];
		data[ nData++ ] = game_highScores[i][1];
		data[ nData++ ] = game_highScores[i][2];
	}

	byte[] byteData  = new byte[ nData<<2 ];

	for ( int i = 0; i < nData; i++ )
	{
		int n = data[i];
		int bi= i<<2;
		// Each int is stored big-endian. Shifting left and then arithmetically right by 24
		// isolates one byte, so 0x01020304 becomes 1,2,3,4.
		byteData[bi]		=(byte)( n      >>24);
		byteData[bi+1]	=(byte)((n<<8 ) >>24);
		byteData[bi+2]	=(byte)((n<<16) >>24);
		byteData[bi+3]	=(byte)((n<<24) >>24);
	}

	RecordStore store = null;
	try {
		store = RecordStore.openRecordStore( "config", true );

		if ( store.getNumRecords() == 0 ) {
			store.addRecord( byteData, 0, byteData.length );
		} else {
			// Record IDs start at 1, so record 1 is the one added on the first save and is
			// overwritten from then on.
			store.setRecord( 1, byteData, 0, byteData.length );
		}
	} catch ( Exception e ) {
		//ignore
	} finally {
		try {
			// A failed write still closes the store; store is null if the open threw.
			store.closeRecordStore();
		} catch ( Exception e ) {
			/*ignore*/
		}
	}
	}

	void system_LoadAllConfigs()
	{
		system_InitSaveGame( true );

		{
		int[] data = null;
		int nData     = 432;
		byte[] byteData = new byte[nData<<2];	//each int is 4 bytes
		data = new int[nData];

		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore( "config", true );

			if ( store == null ) {
				system_SaveAllConfigs();
				return;
			}

			// If the store is new and empty, this throws, and the catch writes the defaults set by
			// system_InitSaveGame.
			store.getRecord( 1, byteData, 0 );
		} catch ( Throwable e ) {
			system_InitSaveGame( true );
			system_SaveAllConfigs();
			return;
		} finally {
			try {
				// store is still null if openRecordStore threw. The exception this causes is
				// swallowed here.
				store.closeRecordStore();
			} catch ( Exception e ) {
				/*ignore*/
			}
		}

		for ( int i = 0; i < nData; i++ ) {
			int bi = i<<2;
			// Only the first byte is left unmasked, because shifting it by 24 keeps its sign as
			// the sign of the int. The other bytes are masked with 0xff so sign extension cannot
			// set the upper bits. Bytes 0xFF,0xFF,0xFF,0xFE give -2.
			data[i] = 0x00000000
								|   byteData[bi]  << 24
								| ( byteData[bi+1] & 0xff ) << 16
								| ( byteData[bi+2] & 0xff ) <<  8
								| ( byteData[bi+3] & 0xff );
		}

		nData = 0;

		// If version number doesn't match - write the default configs
		int version = data[ nData++ ];

		// On a version mismatch the stored values are not used. The defaults already set by
		// system_InitSaveGame are saved over the old record.
		if ( version != Device.SAVE_FILE_VERSION )
		{
			system_SaveAllConfigs();
			return;
		}

		Variables.system_bMusicOn					= (data[nData++]) == 0 ? false : true;
		Variables.system_bVibrationOn			= (data[nData++]) == 0 ? false : true;
		game_language                   = (byte)(data[nData++]);
		Variables.system_bFirstLaunch     				= (data[nData++]) == 0 ? false : true;
		SplashScreen.langSelectedNumber       = data[nData++];
		game_levelsUnlocked         = data[nData++];
		if (game_levelsUnlocked < 0){
			game_levelsUnlocked = 0;
		}
		game_levelsCompleted						= data[nData++];
		if (game_levelsCompleted < 0){
			game_levelsCompleted = 0;
		}
		game_tutorialsCompleted			= data[nData++];
		if (game_levelsCompleted < 0){
			game_levelsCompleted = 0;
		}
		game_rewards										= data[nData++];
		reward_order										= data[nData++];
		game_unlockedCutscenes					= data[nData++];
		game_drawDirArrow								= (data[nData++]) == 0 ? false : true;
		game_difficultyHard							= (data[nData++]) == 0 ? false : true;
		game_controlScheme								= data[nData++];

		for (int i = 0; i < 31; i++){
			game_highScores[i][0] = data[nData++];
			game_highScores[i][1] = data[nData++];
			game_highScores[i][2] = data[nData++];
		}
	}

	}

  void system_FillRect(int x, int y, int cx, int cy, int colour) {
    m_CurrentGraphics.setColor(colour);
    m_CurrentGraphics.setClip(system_xClip, system_yClip, system_nClipWidth, system_nClipHeight);
    m_CurrentGraphics.fillRect(x, y, cx, cy);
  }


  void system_DrawCircle(int x, int y, int rad, int r, int g, int b) {
    // r, g and b are each expected in 0..255. Larger values spill into the neighbouring channel.
    int colour = (r << 16) | (g << 8) | b;
    int rad2 = (rad << 1);
    m_CurrentGraphics.setColor(colour);
    m_CurrentGraphics.setClip(system_xClip, system_yClip, system_nClipWidth, system_nClipHeight);
    // fillArc takes the bounding box, so the centre (x, y) is shifted by the radius and the
    // diameter is passed.
    m_CurrentGraphics.fillArc(x - rad, y - rad, rad2, rad2, 0, 360);
  }


  void system_DrawEllipse(int x, int y, int radX, int radY, int r, int g, int b) {
    int colour = (r << 16) | (g << 8) | b;
    int radX2 = (radX << 1);
    int radY2 = (radY << 1);
    m_CurrentGraphics.setColor(colour);
    m_CurrentGraphics.setClip(system_xClip, system_yClip, system_nClipWidth, system_nClipHeight);
    m_CurrentGraphics.fillArc(x - radX, y - radY, radX2, radY2, 0, 360);
  }


  void system_DrawRect(int x, int y, int cx, int cy, int colour) {
    m_CurrentGraphics.setColor(colour);
    m_CurrentGraphics.setClip(system_xClip, system_yClip, system_nClipWidth, system_nClipHeight);
    m_CurrentGraphics.drawRect(x, y, cx, cy);
  }

  void system_DrawLine(int x1, int y1, int x2, int y2, int colour) {
    m_CurrentGraphics.setColor(colour);
    m_CurrentGraphics.setClip(system_xClip, system_yClip, system_nClipWidth, system_nClipHeight);
    m_CurrentGraphics.drawLine(x1, y1, x2, y2);
  }

  // Utility
  synchronized int system_FindFirst(String text, int nStartOffset, int nEndOffset, char ch) {
    // Returns nEndOffset when ch does not occur in the range.
    for (; nStartOffset < nEndOffset; nStartOffset++) {
      if (text.charAt(nStartOffset) == ch) {
        break;
      }
    }
    return nStartOffset;
  }

  // Replaces up to four "%d" / "%s" markers in inString and stores the result in game_kingSpeechString
   void system_sprintf(String outString, String inString, String value1, String value2, String value3, String value4) {
	    StringBuffer buffer = new StringBuffer();

	    String[] vars = new String[] {value1, value2, value3, value4};

	    // Starting at -2 makes the first search begin at index 0, since each search starts two
	    // past the last marker.
	    int  lastIndex  = -2;
	    int  thisIndex  = -1;

	    for (int i = 0; i < 4; i++) {
	        thisIndex = inString.indexOf("%d", lastIndex + 2);

	        // When only "%s" occurs, indexOf("%d") is -1, so the "%s" position is taken instead.
	        int otherIndex = inString.indexOf("%s", lastIndex + 2);

	        if (thisIndex == -1)
	            thisIndex = otherIndex;

	        // Whichever of "%d" and "%s" comes first is used, so mixed markers are filled in order
	        // of appearance.
	        if (otherIndex < thisIndex && otherIndex != -1)
	            thisIndex = otherIndex;

	        if (thisIndex != -1) {
	            buffer.append(inString.substring(lastIndex + 2, thisIndex));
	            buffer.append(vars[i]);
	            lastIndex = thisIndex;
	        }
	    }
	    // Copies the tail after the last replaced marker, or the whole input if no marker was
	    // found.
	    buffer.append(inString.substring(lastIndex + 2));
	    game_kingSpeechString = buffer.toString();
	}


  void system_SetClip(int x, int y, int nWidth, int nHeight) {
    system_xClip = x;
    system_yClip = y;
    system_nClipWidth = nWidth;
    system_nClipHeight = nHeight;
  }


  // ----------------------------------------------------------------------------------

  void system_Construct() {
    variables.system_bInitialised = false;
    variables.system_bAppPaused = true;
    variables.system_bExit = false;
    variables.system_bCheat = false;
    variables.system_cheatPosition = 0;
    variables.system_bFirstLaunch = true;
    variables.system_nLastSound = -1;
    variables.system_nLastSoundPriority = 666;

  }


  void system_Destroy() {
  }

  public boolean firstRun = true;
  // ----------------------------------------------------------------------------------

  void system_Start() throws Exception {
    if (!variables.system_bInitialised) {
    	
        m_menuMgr = new MenuManager(this);
        system_nCanvasWidth = getWidth();
        system_nCanvasHeight = getHeight();
        try {
			bb_app_key = Image.createImage(Resources.loadImage(279));
			bb_back_key = Image.createImage(Resources.loadImage(280));
		} 
        catch (Exception e) {
			System.out.println("error during loading bb images");
		};
        
        system_xClip = 0;
        system_yClip = 0;
        system_nClipWidth = system_nCanvasWidth;
        system_nClipHeight = system_nCanvasHeight;

        asset_InitSoundEngine();
        asset_LoadData();
        system_LoadAllConfigs();
        system_SetVolume(system_nSysVolume);

        scene_Construct();

        // The volume is set only after system_LoadAllConfigs, so the loaded system_nSysVolume is
        // the one used.
        setFullScreenMode(true);
        Display.getDisplay(m_Midlet).setCurrent(this);

        // The size is read again after setFullScreenMode, because the usable canvas can grow once
        // full screen is on. The clip is reset to match.
        system_nCanvasWidth = getWidth();
        system_nCanvasHeight = getHeight();
        system_xClip = 0;
        system_yClip = 0;
        system_nClipWidth = system_nCanvasWidth;
        system_nClipHeight = system_nCanvasHeight;
                
        variables.system_bInitialised = true;
        
    }
  }


  void system_End() {
    variables.system_bAppPaused = true;
    // Teardown runs only after a completed start, so calling this twice is harmless. The pause
    // flag is set either way.
    if (variables.system_bInitialised) {
      scene_End();
      scene_Destroy();
      asset_FreeData();
      variables.system_bInitialised = false;
      m_menuMgr = null;
    }
  }


  // ----------------------------------------------------------------------------------
  // System Save / Load
  // ----------------------------------------------------------------------------------
  void system_InitSaveGame(boolean bClearSys) {
    int i;

    // The table is allocated once and reused on later resets. Each of the 31 rows is reset to 0,
    // 999000, 0.
    if (game_highScores == null) {
      game_highScores = new int[31][3];
    }

    if (bClearSys) {
      variables.system_bFirstLaunch = true;
      variables.system_bMusicOn = false;
      variables.system_bVibrationOn = false;
      game_language = 0;
    }

    game_rewards = 0;
    reward_order = 0;
    game_levelsUnlocked = 0;
    game_levelsCompleted = 0;
    game_tutorialsCompleted = 0;
    game_unlockedCutscenes = 0;
    game_controlScheme = 1;

    for (i = 0; i < 31; i++) {
      game_highScores[i][0] = 0;
      game_highScores[i][1] = 999000;
      game_highScores[i][2] = 0;
    }

    // m_menuMgr must already exist. system_Start creates it, and system_End sets it to null.
    m_menuMgr.menu_numPacks = 0;
    m_menuMgr.menu_currentPack = -1;
  }


  int system_Abs(int n) {
    if (n < 0) {
      return -n;
    }
    return n;
  }


  void system_toggleVibration() {
    variables.system_bVibrationOn = !variables.system_bVibrationOn;
    variables.system_nVibrateTime = 0;
    system_StartVibrate(100);
  }

  void system_toggleMusic() {
    variables.system_bMusicOn = !variables.system_bMusicOn;
    game_StartMusic(-1);
  }

  boolean doAddCommandPos = false;
  boolean doAddCommandNeg = false;

  void system_drawSoftKey(int textID, int location) {
    font_text.SetColour(0xFFFFFF);
	
    if (location == 0) {
      softkeyLeftID = textID;
      font_text.DrawSubstring(m_gameText.m_Text[textID], 0, m_gameText.m_Text[textID].length(), Device.SOFTKEY_OFFSET, system_nCanvasHeight - Device.SOFTKEY_TEXT_HEIGHT, 0);
    }
    else {
      softkeyRightID = textID;
      font_text.DrawSubstring(m_gameText.m_Text[textID], 0, m_gameText.m_Text[textID].length(), system_nCanvasWidth - Device.SOFTKEY_OFFSET, system_nCanvasHeight - Device.SOFTKEY_TEXT_HEIGHT, 2);
    }
    
    
  }


  void system_drawSoftKeyBG() {
    int y = system_nCanvasHeight - Device.SOFTKEY_HEIGHT;
    system_FillRect(0, y, system_nCanvasWidth, 1, Device.COLOUR_BORDER1);
    y++;
    system_FillRect(0, y, system_nCanvasWidth, 1, Device.COLOUR_BORDER2);
    y++;
    system_FillRect(0, y, system_nCanvasWidth, system_nCanvasHeight - y, Device.COLOUR_BG);
  }


  void system_clearSoftKey(int location) {
  }


  void game_CreateBuffer() {
    // Each map cell is 16 pixels, plus one extra cell each way. Example: 20 columns give a width
    // of 336.
    int w = ((scroller_maxMapCols << 4) + 16) ;
    int h = ((scroller_maxMapRows << 4) + 16) ;
    game_imageMapBuffer = Image.createImage(w, h);
    game_gMapBuffer = game_imageMapBuffer.getGraphics();
  }

  void game_FreeBuffer() {
    m_CurrentGraphics = null;
    game_gMapBuffer = null;
    game_imageMapBuffer = null;
  }


  void game_drawPickupImg(int id, int x, int y) {
    int width = game_pPickupImageSize[id][0];
    int height = game_pPickupImageSize[id][1];
    m_CurrentGraphics.setClip(x, y, width, height);
    m_CurrentGraphics.drawImage(game_pPickupImages[id], x, y, Graphics.TOP | Graphics.LEFT);
  }


  void game_drawPickupImgCentered(int id, int x, int y) {
    int width = game_pPickupImageSize[id][0];
    int height = game_pPickupImageSize[id][1];
    // Shifting by half the size centres the image on (x, y). Example: a 16x10 image at (50, 50) is
    // drawn at (42, 45).
    x -= width >> 1;
    y -= height >> 1;
    m_CurrentGraphics.setClip(x, y, width, height);
    m_CurrentGraphics.drawImage(game_pPickupImages[id], x, y, Graphics.TOP | Graphics.LEFT);
  }


  void game_drawPickupImgRotated(int id, int x, int y, int rotation) {
    int width = game_pPickupImageSize[id][0];
    int height = game_pPickupImageSize[id][1];
    x -= width >> 1;
    y -= height >> 1;
    m_CurrentGraphics.setClip(x, y, width, height);
    // The whole image is used as the region. For 90-degree transforms the drawn size swaps width
    // and height, but the clip does not.
    m_CurrentGraphics.drawRegion(game_pPickupImages[id], 0, 0, width, height, rotation, x, y, Graphics.TOP | Graphics.LEFT);
  }


  int lastByteRead = 0;
  // --------------------------------------------------------------------------
  int game_GetByteAsInteger(int nID) {
    // Convert to positive if necessary
    int retVal = asset_DataBufArray[nID][map_dataPointer++];
    // Java bytes are signed, so 0x80..0xFF are read as -128..-1. Adding 256 maps them to 128..255.
    if(retVal < 0)
      retVal += 256;

    lastByteRead = retVal;

    return retVal;
  }

  // --------------------------------------------------------------------------
  // Reads a little-endian 32-bit value
  int game_GetInteger(int nID) {
    // Each call advances map_dataPointer, and Java evaluates the operands left to right, so the
    // bytes are read lowest first. Example: bytes 0x10 0x27 0 0 give 10000.
    return game_GetByteAsInteger(nID) + (game_GetByteAsInteger(nID) << 8) +
    (game_GetByteAsInteger(nID) << 16) + (game_GetByteAsInteger(nID) << 24);
  }

  // --------------------------------------------------------------------------
  byte game_GetChar(int nID) {
    return asset_DataBufArray[nID][map_dataPointer++];
  }

  // --------------------------------------------------------------------------
  short game_GetShort(int nID) {
    // Little-endian as well. The sum is cast back to short, so a high byte of 0x80 or more gives a
    // negative value.
    short n = (short)game_GetByteAsInteger(nID);
    n += (game_GetByteAsInteger(nID) << 8);
    return n;
  }

  // --------------------------------------------------------------------------
  void DrawSelection(int y, boolean fullWidth) {

    int ch = font_text.GetHeight() + Device.SELECTION_BORDER;
    int x = 0;
    int w = system_nCanvasWidth;

    if(fullWidth == false) {
      // In the narrow form, 57 pixels are left free on each side.
      w -= (Device.SELECTION_BUFFER << 1);
      x += Device.SELECTION_BUFFER;
    }

    // Three stacked bands: white at y-3, light blue 2px lower, and dark blue 1px lower again. Each
    // is shorter, so a lighter edge shows along the top and bottom.
    y -= 3;
    system_FillRect(x, y, w, ch, Device.COLOUR_BORDER1);

    y += 2;
    ch -= 4;
    system_FillRect(x, y, w, ch, Device.COLOUR_BORDER2);

    y++;
    ch -= 2;
    system_FillRect(x, y, w, ch, Device.COLOUR_BG);
  }
  
  // --------------------------------------------------------------------------
  void game_DrawNextIcon(int x, int y) {
	  m_CurrentGraphics.setClip(0,0,system_nCanvasWidth,system_nCanvasHeight);
	  m_CurrentGraphics.setColor(255,255,255);
	  m_CurrentGraphics.drawLine(x,y - 4,x + 0,y - 4);
	  m_CurrentGraphics.drawLine(x,y - 3,x + 1,y - 3);
	  m_CurrentGraphics.drawLine(x,y - 2,x + 2,y - 2);
	  m_CurrentGraphics.drawLine(x,y - 1,x + 3,y - 1);
	  m_CurrentGraphics.drawLine(x,y + 0,x + 4,y + 0);
	  m_CurrentGraphics.drawLine(x,y + 1,x + 3,y + 1);
	  m_CurrentGraphics.drawLine(x,y + 2,x + 2,y + 2);
	  m_CurrentGraphics.drawLine(x,y + 3,x + 1,y + 3);
	  m_CurrentGraphics.drawLine(x,y + 4,x + 0,y + 4);
  }


  void game_DrawPrevIcon(int x, int y) {
	  m_CurrentGraphics.setClip(0,0,system_nCanvasWidth,system_nCanvasHeight);
	  m_CurrentGraphics.setColor(255,255,255);
	  m_CurrentGraphics.drawLine(x + 4,y - 4,x + 4,y - 4);
	  m_CurrentGraphics.drawLine(x + 3,y - 3,x + 4,y - 3);
	  m_CurrentGraphics.drawLine(x + 2,y - 2,x + 4,y - 2);
	  m_CurrentGraphics.drawLine(x + 1,y - 1,x + 4,y - 1);
	  m_CurrentGraphics.drawLine(x + 0,y + 0,x + 4,y + 0);
	  m_CurrentGraphics.drawLine(x + 1,y + 1,x + 4,y + 1);
	  m_CurrentGraphics.drawLine(x + 2,y + 2,x + 4,y + 2);
	  m_CurrentGraphics.drawLine(x + 3,y + 3,x + 4,y + 3);
	  m_CurrentGraphics.drawLine(x + 4,y + 4,x + 4,y + 4);

  }
  
  void game_DrawDownIcon(int x, int y) {

	  m_CurrentGraphics.setClip(0,0,system_nCanvasWidth,system_nCanvasHeight);
	  m_CurrentGraphics.setColor(255,174,64);
	  m_CurrentGraphics.drawLine(x - 2,y,x + 2,y);
	  m_CurrentGraphics.drawLine(x - 2,y,x,y + 3);
	  m_CurrentGraphics.drawLine(x + 2,y,x,y + 3);
	  m_CurrentGraphics.drawLine(x,y + 1,x,y + 2);
  }


  void game_DrawUpIcon(int x, int y) {

	  m_CurrentGraphics.setClip(0,0,system_nCanvasWidth,system_nCanvasHeight);
	  m_CurrentGraphics.setColor(255,174,64);
	  m_CurrentGraphics.drawLine(x - 2,y,x + 2,y);
	  m_CurrentGraphics.drawLine(x - 2,y,x,y - 3);
	  m_CurrentGraphics.drawLine(x + 2,y,x,y - 3);
	  m_CurrentGraphics.drawLine(x,y - 1,x,y - 2);
  }


  // --------------------------------------------------------------------------
  String game_translateString(String str) {
    int i, len = str.length();
    char[] chars = str.toCharArray();
    for(i=0;i<len;i++) {
      chars[i] = (char)game_translateChar(chars[i]);
    }
    str = new String(chars);

    return str;

  }

  // --------------------------------------------------------------------------
  int game_translateChar(int c) {
    // Convert to positive if necessary
    if(c < 0)
      c += 256;

    final int ASCII_SPACE = 32; // ' '
    final int ASCII_ZLOWER = 122; // 'z'

    // The '<' and '>' codes are remapped before the ASCII range test. Otherwise 60 and 62 would
    // pass through unchanged.
    if(c == 60) // '<'
      return 124;
    if(c == 62) // '>'
      return 123;

    // Ascii
    if(c >= ASCII_SPACE && c <= ASCII_ZLOWER)
      return c;

    // Unicode
    final int UNICODE_CHAR_COUNT = 3;
    // Only the third entry can match a real char, and that gives 125. The sentinel entries never
    // equal a char code.
    int chars[] = {
      9999999, 9999999,  124
    };

    for(int i=0;i<UNICODE_CHAR_COUNT;i++){
      // Correct unicode
      if(chars[i] < 0)
        chars[i] += 256;


      // Check for match (convert result to suitable font look-up value)
      if(c == chars[i])
        return 123+i;
    }

    // otherwise, return ?
    return game_translateChar('?');
  }

  // --------------------------------------------------------------------------
  int game_LoadText(String tArray[], int rawId, int stringCount) throws Exception {
    // Returns -1 on failure, else the number of lines read ('\n' separated file)


    boolean done = false;
    int strID = 0;
    int ch_n;
    char c;
    InputStream inStream = null;
    DataInputStream dataStream = null;
    InputStreamReader isr = null;

    // Set count to 0
    for(int i=0;i<stringCount;i++) {
      tArray[i] = null;
    }

    try {
      dataStream = new DataInputStream(Resources.getStream(rawId));
      isr = new InputStreamReader(dataStream, "UTF-8");

      boolean more = true;
      // Reads the stream one char at a time. The loop stops at end of file or once stringCount
      // strings are filled.
      while(!done) {

        if (tArray[strID] == null)
          tArray[strID] = "";

        // At the start of the string .. if there is more to read..
        if(more) {

        // Read..
          ch_n = isr.read();
          c = (char)ch_n;
          if(ch_n <= -1) // EOF
          {
            done = true;
            more = false;
          }
          else //Not End of file
          if(c == '\n' || c == '\r')
          {
        		if(c == '\n')
        		{
        			if(tArray[strID].equals("Selecting More Example Games will exit the game. Do you want to Continue?")){
        				tArray[strID] = "Are you sure you want to Continue?";
        			}
        			
        			// Move on to the next string
        			strID++;
        			 // The guard stops a write past the array when the final line ends in '\n'.
        			 if(strID < stringCount){
                     	tArray[strID] = "";
                     }
        		}
        		
        		//Do nothing for \r
            
          }
          else 
          {
            // Append character onto string and store
        	c = (char)ch_n;
          	tArray[strID] = tArray[strID] +c ;
          }
        }
        else
        {
          // Previous string is the end, but increase ID and fill with an error msg as default

          tArray[strID++] = "String Missing!";

        }

        // Stop once all requested strings have been read

        if(strID >= stringCount)
          done = true;
      }
    }
    catch(Exception e) {
      // On any failure the result is -1, even if some strings were already read.
      strID = -1;
      e.printStackTrace();
    }
    catch (Error e ){
    	strID = -1;
    }
      finally {
      if (isr != null) {
        isr.close();
      }
    }

    // On success this is the number of lines read, at most stringCount; strings past the end of
    // the file stay null.
    return strID;

  }

  // --------------------------------------------------------------------------
  void game_createTimeString(int time) {
    int h, m, s;

    // A negative time is shown as zero.
    if(time < 0)
      time = 0;

    // The time is in milliseconds. This field is hundredths of a second. Example: 83450 gives m=1,
    // s=23, h=45, so the text is "01: 23.45".
    h = (time / 10) % 100;
    s = (time / 1000) % 60;
    // Minutes are not wrapped, so an hour or more shows three or more digits.
    m = (time / (1000 * 60));

    //Additional zeros after minutes.
    if(m < 10){
    	m_g.globalI2Str = "0";
    	m_g.globalI2Str = m_g.globalI2Str + m;
    }else{
    	m_g.globalI2Str = "" + m;
    }

    m_g.globalI2Str = m_g.globalI2Str + ": ";
    if(s < 10)
      m_g.globalI2Str = m_g.globalI2Str + 0;
    m_g.globalI2Str = m_g.globalI2Str + s;
    m_g.globalI2Str = m_g.globalI2Str + ".";
    if(h < 10)
      m_g.globalI2Str = m_g.globalI2Str + 0;
    m_g.globalI2Str = m_g.globalI2Str + h;
  }

  // --------------------------------------------------------------------------
  int game_reduceVal(int val, int delta) {
    // Moves val toward zero by delta and never past zero. Example: (5, 8) gives 0, and (-5, 3)
    // gives -2.
    if(val > 0) {
      val -= delta;
      if(val < 0)
        val = 0;
    } else if(val < 0) {
      val += delta;
      if(val > 0)
        val = 0;
    }

    return val;
  }

  // --------------------------------------------------------------------------
  int floorLog2(int in) {
    int i, out;
    out = 0;
    i = 16;

    // Binary search over bit positions: halves of 16, 8, 4, 2 and 1. Example: 1000 gives 9, since
    // 512 <= 1000 < 1024. Inputs of 1 or less, including 0 and negatives, return 0.
    if(in >= 65536) {
      in >>= i;
      out += i;
    }
    i = 8;
    if(in >= 256) {
      in >>= i;
      out += i;
    }
    i = 4;
    if(in >= 16) {
      in >>= i;
      out += i;
    }
    i = 2;
    if(in >= 4) {
      in >>= i;
      out += i;
    }
    i = 1;
    if(in >= 2) {
      in >>= i;
      out += i;
    }

    return out;
  }


   ///////////////////////////////////////////////////////////////
   // Global Functions
   ///////////////////////////////////////////////////////////////  
      
   int game_findFirstBit( int bitflag )                                                                                                                
   {                                                                                                                                                           
      // Keep only the lowest set bit.
      bitflag &= -bitflag;                                               
      // -bitflag is the two's complement, so the AND leaves only the lowest set bit; for 12
      // (binary 1100) that gives 4, whose log2 is 2.
      return floorLog2(bitflag);                                
   }                                                                                                                                                           
                                                                                                                                                                  
                                                                                                                                                                  
   int game_findLastBit( int bitflag )                                                                                                                
   {                                                                                                                                                           
      return floorLog2(bitflag);                                            
   } 
   
   void game_InitStateLevelLoading()throws Exception
   {
	  system_StartDelay();
      
      // Starts at -2 so that game_RenderLevelLoading draws two frames, adding one each time,
      // before game_UpdateLevelLoading does any loading work.
      game_loadingIndex = -2;
      game_keyPressLoading = 0;
      game_keysDown = 0;
      game_loadingPaused = false;
      scene_timer = 0;
      
      asset_LoadImage(RESGLOBALS.GB_IMG_MISC_LOADING_KING,false);
      asset_LoadImage(RESGLOBALS.GB_IMG_MISC_LOADING_SUN1,false);
      asset_LoadImage(RESGLOBALS.GB_IMG_MISC_LOADING_SUN2,false);
      
   }
   
   void game_KeyPressedLevelLoading(int nGameCode)throws Exception
   {
		// Codes 0x200 and 0x400 pause the loading screen.
		if(((nGameCode & Device.GAME_KEY_CANCEL) == Device.GAME_KEY_CANCEL)||((nGameCode & Device.GAME_KEY_C) == Device.GAME_KEY_C))
		{
			game_loadingPaused = true;
		}
		if(((nGameCode & Device.GAME_KEY_POSITIVE_SOFTKEY) == Device.GAME_KEY_POSITIVE_SOFTKEY)||((nGameCode & Device.GAME_KEY_OK) == Device.GAME_KEY_OK)||((nGameCode & Device.GAME_KEY_NUM5) == Device.GAME_KEY_NUM5))
		{
			// Records the loading step at which a continue key was pressed.
			game_keyPressLoading = game_loadingIndex;
		}
   }
	
   void game_RenderLevelLoading()
   {      
      system_SetClip(0,0,system_nCanvasWidth,system_nCanvasHeight);
      system_FillRect(0,0,system_nCanvasWidth,system_nCanvasHeight,0);

      font_text.SetColour(255,255,255);
      
      int nXPos = (system_nCanvasWidth - asset_GetImageWidth(RESGLOBALS.GB_IMG_MISC_LOADING_KING) )>> 1;
      // The logo is centred horizontally and placed a quarter of the way down the free vertical
      // space.
      int nYPos = (system_nCanvasHeight - asset_GetImageHeight(RESGLOBALS.GB_IMG_MISC_LOADING_KING) )>> 2;

      asset_DrawImage(RESGLOBALS.GB_IMG_MISC_LOADING_KING,nXPos,nYPos);

      final int SUN_OFFSET = 20;

      // Alternate between the two frames on each loading step.
      if((game_loadingIndex & 1) == 0)
      {
      	asset_DrawImage(RESGLOBALS.GB_IMG_MISC_LOADING_SUN1,system_nCanvasWidth - SUN_OFFSET,system_nCanvasHeight - SUN_OFFSET);
      }else{
      	asset_DrawImage(RESGLOBALS.GB_IMG_MISC_LOADING_SUN2,system_nCanvasWidth - SUN_OFFSET,system_nCanvasHeight - SUN_OFFSET);
      }
      
      nXPos = system_nCanvasWidth>> 1;
      nYPos = system_nCanvasHeight * 3 / 4;

      font_text.DrawSubstringWrapped(
    		  m_gameText.m_Text[20],
    		  0,m_gameText.m_Text[20].length(),
    		  system_nCanvasWidth-10,
    		  nXPos,
    		  nYPos,
    		  1,1,-1,-1);
      
      if(game_loadingIndex<0)
      {
    	  game_loadingIndex++;
      }
     
      system_clearSoftKey(1);
      system_clearSoftKey(0);
   }
   
   void game_UpdateLevelLoading( int nDT )throws Exception
   {
	   
      // While the index is negative, only rendering moves it forward; the update waits here.
      if(game_loadingIndex<0)
      {
         return;
      }else if(game_loadingIndex<Device.LOAD_STATE_MAX)
      {
    	  int i = 0;    	  
    	  // Each call does one step and then advances the index, so a loading frame is drawn
    	  // between heavy steps. Once the index reaches 15, the else branch ends loading.
    	  switch(game_loadingIndex)
          {
    	  	case (0):

    	  	game_loadingIndex++;

    	  	break;

            case (1):

            game_StartMusic(RESGLOBALS.GB_SND_THEME);
            
            System.gc();

            game_loadingIndex++;

            break;

            case (2):

            game_loadingIndex++;

            break;

            case (3):
                           
            try
            {
               game_LoadMapData(game_nLevelPackFile,game_nLevelPackID,false);
            }catch(Throwable t)
            {
            	t.printStackTrace();
            }
            
            for(i=0;i<Device.GAME_MAX_OBJECTS;i++)
            {
               game_objects[i] = new GameObject(this);
               game_objects[i].Construct();
            }
            System.gc();

            game_loadingIndex++;

            break;

            case (4):

            scroller_Init();
   
            // Create the game display buffers.
            game_CreateBuffer();

            System.gc();

            game_loadingIndex++;

            break;
            case (5):

            
            // Start coordinates are shifted left by 8 into the 8-bit fixed-point form that
            // game_worldPos uses; a tweakable of 100 becomes 25600.
            int startX = (game_playAddOn?
                    	  game_addonTweakables[Device.INDEX_LEVEL_START_X]:
                          variables.game_levelTweakables[game_currentLevel][Device.INDEX_LEVEL_START_X])<<8;
            int startY = (game_playAddOn?
                    	  game_addonTweakables[Device.INDEX_LEVEL_START_Y]:
                          variables.game_levelTweakables[game_currentLevel][Device.INDEX_LEVEL_START_Y])<<8;
            
            // A zero or negative coordinate means the level gives no start. Tutorial mode always
            // uses the default position.
            if(startX>0&&startY>0&&!game_tutorialMode)
            {
            	game_worldPos.val[0] = startX;
            	game_worldPos.val[1] = startY;
            }
            else
            {
			   // Default start position, centred horizontally.
			   game_worldPos.val[0] = (system_nCanvasWidth>>1)<<8;
			   // The Y position is scroller_cyMap times 16, in fixed point, less 10240 (40 << 8).
			   // With scroller_cyMap 20 this is 81920 - 10240 = 71680.
			   game_worldPos.val[1] = ((scroller_cyMap<<4)<<8) - 10240;
            }
            
            try
            {
               scroller_yMap = 0;
               scroller_xMap = 0;
               camera_Start(scroller_xMap,scroller_yMap);
            }catch(Exception e)
            {
               // Game can't start: free the resources and leave the level.
               
               asset_FreeImage(RESGLOBALS.GB_IMG_MISC_LOADING_KING);
               asset_FreeImage(RESGLOBALS.GB_IMG_MISC_LOADING_SUN1);
               asset_FreeImage(RESGLOBALS.GB_IMG_MISC_LOADING_SUN2);
                               
               game_Free();
               game_InitState( Device.GAME_STATE_LEVEL_LOADING );
            }

            // The camera leads the prince by the axis turned a quarter turn, scaled by 32 (<< 5).
            int camTargetX = game_worldPos.val[0] + (axis.val[1]<<5);
            int camTargetY = game_worldPos.val[1] - (axis.val[0]<<5);
            camera_SetTarget(camTargetX,camTargetY);
            
            game_loadingIndex++;
            break;

            case (6):
            
            for(i=0;i<Device.MAX_STUCK_OBJS;i++)
            {
               stuckObjs[i] = new CapturedPoint();
               stuckObjs[i].ballPos = new Vec3();
               stuckObjs[i].worldPos = new Vec3();
               stuckObjs[i].m_g = this;
            }
             System.gc();

            game_loadingIndex++;
            break;

            case (7):
               
               asset_LoadImage(RESGLOBALS.GB_IMG_HUD_TOP_WORLD,false);
               game_loadingIndex++;
            break;
            case (8):
              
               asset_LoadAnim(RESGLOBALS.GB_ANM_PRINCE_RUNA,true);
               asset_LoadAnim(RESGLOBALS.GB_ANM_PRINCE_RUNB,true);
               asset_LoadAnim(RESGLOBALS.GB_ANM_PRINCE_RUNC,true);
               asset_LoadAnim(RESGLOBALS.GB_ANM_PRINCE_RUND,true);
               asset_LoadAnim(RESGLOBALS.GB_ANM_PRINCE_RUNE,true);
               
               asset_LoadAnim(RESGLOBALS.GB_ANM_PRINCE_RUNA_S,true);
               asset_LoadAnim(RESGLOBALS.GB_ANM_PRINCE_RUNB_S,true);
               asset_LoadAnim(RESGLOBALS.GB_ANM_PRINCE_RUNC_S,true);
               asset_LoadAnim(RESGLOBALS.GB_ANM_PRINCE_RUND_S,true);
               asset_LoadAnim(RESGLOBALS.GB_ANM_PRINCE_RUNE_S,true);
                              
               // If either one is missing, both are created again, so the two always come from the
               // same step.
               if(game_animPrince == null || game_animPrinceHUD == null)
               {
                  game_animPrince = new Anim();
                  game_animPrinceHUD = new Anim();
               }

               game_animPrince.m_g = m_g;              
               game_animPrince.Construct();

               game_animPrinceHUD.m_g = m_g;              
               game_animPrinceHUD.Construct();
               
               System.gc();
               game_loadingIndex++;
            break;
            case (9):
              
               System.gc();

               game_loadingIndex++;
            break;
            case (10):

               // Init the game mapping of the objects.
               for(i=0;i<Device.GAME_MAX_OBJECTS;i++)
               {
                  // This restores the identity order, so object i is handled i-th until something
                  // reorders the table.
                  game_objectIDs[i] = i;
               }

               System.gc();

               game_loadingIndex++;
            break;
            case (11):
               
               if(!game_tutorialMode)
               {
               
	               if(game_playAddOn)
	               {
	            	   // Add-on levels load no level script.
	            	   game_loadingIndex++;
	                   break;
	               }
	               else
	               {
	            	   game_levelScript = new String[7];
		               
		               // The script text id is 55 plus the level for levels 0 to 30; any other
		               // level falls back to 55.
		               int script = 55;
		               
		                       switch(game_currentLevel)
		                       {
		                             case 0:script = 55;break;
		                             case 1:script = 56;break;
		                             case 2:script = 57;break;
		                             case 3:script = 58;break;
		                             case 4:script = 59;break;
		                             case 5:script = 60;break;
		                             case 6:script = 61;break;
		                             case 7:script = 62;break;
		                             case 8:script = 63;break;
		                             case 9:script = 64;break;
		                             case 10:script = 65;break;
		                             case 11:script = 66;break;
		                             case 12:script = 67;break;
		                             case 13:script = 68;break;
		                             case 14:script = 69;break;
		                             case 15:script = 70;break;
		                             case 16:script = 71;break;
		                             case 17:script = 72;break;
		                             case 18:script = 73;break;
		                             case 19:script = 74;break;
		                             case 20:script = 75;break;
		                             case 21:script = 76;break;
		                             case 22:script = 77;break;
		                             case 23:script = 78;break;
		                             case 24:script = 79;break;
		                             case 25:script = 80;break;
		                             case 26:script = 81;break;
		                             case 27:script = 82;break;
		                             case 28:script = 83;break;
		                             case 29:script = 84;break;
		                             case 30:script = 85;break;
		                             default:script = 55;break;
		                       }
		                       
		                       // Offset into the text of the selected language.
		                       script+=(38*SplashScreen.langSelectedNumber);
		                       
		               // Each language block is 38 texts long. Level 3 in language 2 loads seven
		               // texts starting at 58 + 76 = 134.
		               game_LoadText(game_levelScript,script,7);
	            
	               }
               
               }
               System.gc();
                      
               game_loadingIndex++;
            break;
            case (12):
            	
            game_loadingIndex++;
            break;
              
            case (13):
            	
            	asset_LoadAnim(RESGLOBALS.GB_ANM_KING_TALK,false);
            	
            	if(game_kingTalkAnim == null)
            	{
            		game_kingTalkAnim = new Anim();
            	}
            	
            	game_kingTalkAnim.m_g = m_g;
            	game_kingTalkAnim.Construct();
            	
                System.gc();

                game_loadingIndex++;
             break;
             case (14):
                              
                game_loadingIndex++;
                
                scene_timer = 0;
             
            break;
         }
      }else
      {
    	  // These are the three images loaded in game_InitStateLevelLoading; they are released
    	  // before switching state.
    	  asset_FreeImage(RESGLOBALS.GB_IMG_MISC_LOADING_KING);
          asset_FreeImage(RESGLOBALS.GB_IMG_MISC_LOADING_SUN1);
          asset_FreeImage(RESGLOBALS.GB_IMG_MISC_LOADING_SUN2);
          
          System.gc();
    	  
    	  game_InitState(Device.GAME_STATE_PLAY);
      }     
           
   }


   void game_Free()
   {
      asset_FreeAnim(RESGLOBALS.GB_ANM_KING_TALK);

      // In tutorial mode the script is kept across game_Free.
      if(!game_tutorialMode)game_levelScript = null;
      
      asset_FreeAnim(RESGLOBALS.GB_ANM_PRINCE_RUNE_S);
      asset_FreeAnim(RESGLOBALS.GB_ANM_PRINCE_RUND_S);
      asset_FreeAnim(RESGLOBALS.GB_ANM_PRINCE_RUNC_S);
      asset_FreeAnim(RESGLOBALS.GB_ANM_PRINCE_RUNB_S);
      asset_FreeAnim(RESGLOBALS.GB_ANM_PRINCE_RUNA_S);  
      asset_FreeAnim(RESGLOBALS.GB_ANM_PRINCE_RUNE);
      asset_FreeAnim(RESGLOBALS.GB_ANM_PRINCE_RUND);
      asset_FreeAnim(RESGLOBALS.GB_ANM_PRINCE_RUNC);
      asset_FreeAnim(RESGLOBALS.GB_ANM_PRINCE_RUNB);
      asset_FreeAnim(RESGLOBALS.GB_ANM_PRINCE_RUNA);
      asset_FreeImage(RESGLOBALS.GB_IMG_HUD_TOP_WORLD);

      int i;

      for(i=0;i<Device.MAX_STUCK_OBJS;i++)
      {
         stuckObjs[i] = null;
      }
      for(i=0;i<Device.GAME_MAX_OBJECTS;i++)
      {
         game_objects[i] = null;
      }
   	
      game_pPickupTypes = null;
      
      game_FreeBuffer();

	  game_FreeMap();

      System.gc();
   }

   void game_FreeMap()
   {
      game_pTileMapImage = null;

      // Only the first game_nPickupImgs entries are cleared, so that count must not exceed the
      // array length.
      for(int i=0;i<game_nPickupImgs;i++)
      {
         game_pPickupImages[i] = null;
      }

      game_pPickupImages = null;

      game_pPickupImageSize = null;

      game_pTileMapArray = null;
   }

   void game_resizeMap()
   {
      // The game stays paused while the map is freed and rebuilt; it is unpaused at the end even
      // if reloading throws.
      game_paused = true;

      game_FreeMap();

      int i;
      
      // The world shrinks to 2/3 of its size, or to 2/4 on levels 26 to 29. A coordinate of 300
      // becomes 200, or 150 on those levels.
      int scaleFactor = 3;

      if(game_currentLevel>=26&&game_currentLevel<=29)
      {
         scaleFactor = 4;
      }

      // The prince size steps down by one on each resize and stops at 0.
      game_princeSize--;

      if(game_princeSize<0)game_princeSize = 0;
      
      // resize and repos the vertices.
      for(i=0;i<game_map_verticeCount;i++)
      {
         // The doubled value is cast back to short before the divide, so it must stay within the
         // short range.
         game_map_vertices[i][0] = (short)(game_map_vertices[i][0]<<1);
         game_map_vertices[i][0] = (short)(game_map_vertices[i][0]/scaleFactor);

         game_map_vertices[i][1] = (short)(game_map_vertices[i][1]<<1);
         game_map_vertices[i][1] = (short)(game_map_vertices[i][1]/scaleFactor);
      }

      // resize and repos the objects.
      for(i=0;i<game_objectCount;i++)
      {
         game_objects[i].m_size = (game_objects[i].m_size<<1)/scaleFactor;

         game_objects[i].m_x = (game_objects[i].m_x<<1)/scaleFactor;
         game_objects[i].m_y = (game_objects[i].m_y<<1)/scaleFactor;
         game_objects[i].m_sortY = (game_objects[i].m_sortY<<1)/scaleFactor;
      }

      // resize the size and pos of the pinned objects.
      for(i=0;i<nStuckObjs;i++)
      {
         stuckObjs[i].ballPos.val[0] = ((stuckObjs[i].ballPos.val[0]<<1)/scaleFactor);
         stuckObjs[i].ballPos.val[1] = ((stuckObjs[i].ballPos.val[1]<<1)/scaleFactor);
         stuckObjs[i].ballPos.val[2] = ((stuckObjs[i].ballPos.val[2]<<1)/scaleFactor);
      }

      // resize and repos the prince.
      game_worldPos.val[0] = (game_worldPos.val[0]<<1)/scaleFactor;
      game_worldPos.val[1] = (game_worldPos.val[1]<<1)/scaleFactor;

      // Velocity is cleared instead of scaled, so the prince stops after the resize; the impulse
      // is scaled.
      game_worldVel.val[0] = 0;
      game_worldVel.val[1] = 0;
      game_worldImpulse.val[0] = (game_worldImpulse.val[0]<<1)/scaleFactor;
      game_worldImpulse.val[1] = (game_worldImpulse.val[1]<<1)/scaleFactor;

      game_kataScreenSize = (game_kataScreenSize<<1)/scaleFactor;

      try
      {
	      // The map for the current level is reloaded by its pack and map id from the level data.
	      final int pack = variables.game_levelData[game_currentLevel][Device.INDEX_LEVEL_SHRINK_PACKFILE];
	      final int mapid = variables.game_levelData[game_currentLevel][Device.INDEX_LEVEL_SHRINK_MAP];
	      
	      game_LoadMapData(pack,mapid,true);
	
	      scroller_xMap = 0;
	      scroller_yMap = 0;
			       	      
	      scroller_Init();
	
	      int camTargetX = game_worldPos.val[0] + (axis.val[1]<<5);
	      int camTargetY = game_worldPos.val[1] - (axis.val[0]<<5);
	      
	      camera_Start(0,0);
	      camera_SetTarget(camTargetX,camTargetY);
	       
	      // The camera is run for 50 updates of 100 so it reaches its target before play resumes.
	      for (i=0; i<50; i++)
	      {
	            //Cycle the display for the scroller.
	    	  camera_Update(100);
	      }
      }catch(Exception e)
      {
      }
            
      game_paused = false;
   }
    

	
	int currMapID;
	
	void game_LoadMapData(int nMapDataID, int nPackID, boolean bResizing) throws Exception {
    	// Remember current map; a resize keeps the first map's pickup types
		if (bResizing == false)
			currMapID = nMapDataID;

        // Initialise counts
        if (bResizing == false) {
            game_map_verticeCount   = 0;
            game_map_lineCount      = 0;
            game_map_entityCount    = 0;
        }
		int bufIndex = 0;
		int dataStart = 0; // start of the map data in the buffer
		// If playing add-on level data load from record store
		if( game_playAddOn )
		{
			RecordStore rec = null;
			try {
				// Open record store
				rec = RecordStore.openRecordStore( "download", false );
			
				// Get map data for referenced ID
				int map = (short)((m_g.asset_DataArray[ 902 ] & 0x0000FFFF ) >> 0 );

				// Get data buffer for existing loaded map data
				bufIndex = (short)((m_g.asset_DataArray[ map+0 ] & 0xFFFF0000 ) >> 16 );
			
				// If addon we know the data pointer
				dataStart = (m_g.asset_DataArray[ 901 ]&0xFFFFFFFF)>>0;			

				// Load map data into data buffer
				asset_DataBufArray[ bufIndex ] = new byte[ rec.getRecordSize(1)];
				rec.getRecord(1, asset_DataBufArray[ bufIndex ],0);
			
			}
			catch( Exception e )
			{
			}
			finally {
				try {
					if(rec != null ) rec.closeRecordStore();
				}
				catch( Exception e ){ }
			}
		}
		else {
			asset_LoadData( nMapDataID );
			
			// Get data buffer for existing loaded map data
			int map = (short)((m_g.asset_DataArray[ nMapDataID+1 ] & 0x0000FFFF ) >> 0 );
			
			// Get data buffer that is currently in-use for this map data
			bufIndex = (short)((m_g.asset_DataArray[ map+0 ] & 0xFFFF0000 ) >> 16 );

			// Get asset yield data pointer for map data
			dataStart = m_g.asset_DataArray[nMapDataID] & 0xFFFFFFFF;
			dataStart >>= 0;
		}
		
			
		map_dataPointer = dataStart;
        int nHeader = game_GetInteger( bufIndex ); // magic number
        if( nHeader != Device.DATA_MAGIC_NUMER ) {
            scene_Transition( Device.SCENE_MENU );
            m_menuMgr.ShowMessageDlg( 170 );
            return;
        }
        
        int nFiles = game_GetInteger( bufIndex ); // number of files
        game_nPickupImgs = game_GetInteger( bufIndex ); // num of images supplied
        int nCurPickup = 0;

        if(null != game_pPickupImages){
        	game_pPickupImages = null;
        	game_pPickupImageSize = null;
        }
        
        game_pPickupImages = new Image[game_nPickupImgs];
        game_pPickupImageSize = new short[game_nPickupImgs][2];
        
        // Check file IDs
        boolean bFoundMap       = false;
        int nMapTileID          = -1;
        int nMapID              = -1;

        if( bResizing ) {
            bFoundMap       = true;
            nMapTileID      = nPackID;
        }
        
		for (int i = 0; i < nFiles; i++) {
			int nAssetID = game_GetShort( bufIndex );
			int nLinkID = game_GetShort( bufIndex );
			int nAssetType = game_GetByteAsInteger( bufIndex );
			int nAssetOffset = game_GetInteger( bufIndex );
			int nAssetSize = game_GetInteger( bufIndex );
			
			if( bFoundMap == true ) {

				if( nAssetType == Device.DATA_TYPE_TILE_IMG ) {
                	game_pTileMapImage = Image.createImage( asset_DataBufArray[bufIndex], dataStart+nAssetOffset, nAssetSize );
	            }
	            else if( nAssetType == Device.DATA_TYPE_PICKUP_DATA ) {
	                // Remember cur pointer so we can continue to read data
	                
	            	if(!bResizing)
					{
		            	int nBackupMapPtr = map_dataPointer;

	            		map_dataPointer = dataStart + nAssetOffset;
		                
	                    int nNumPickups = game_GetShort( bufIndex );
	                    game_pPickupTypes = new short[nNumPickups][5];
	                    game_pPickupNames = new String[nNumPickups];
	                    byte[] szName1 = new byte[32];
	                    int nPos = 0;
	                    
	                    Hashtable elementsHash = new Hashtable();
	                    elementsHash.put("Africa", m_gameText.m_Text[227]);
	                    elementsHash.put("Africa - Egypt", m_gameText.m_Text[228]);
	                    elementsHash.put("Alaska", m_gameText.m_Text[229]);
	                    elementsHash.put("Angry Sumo Wrestler", m_gameText.m_Text[230]);
	                    elementsHash.put("Apartment Block", m_gameText.m_Text[231]);
	                    elementsHash.put("Argentina", m_gameText.m_Text[232]);
	                    elementsHash.put("Asia", m_gameText.m_Text[233]);
	                    elementsHash.put("Australia", m_gameText.m_Text[234]);
	                    elementsHash.put("Baby Bear", m_gameText.m_Text[235]);
	                    elementsHash.put("Baseball", m_gameText.m_Text[236]);
	                    elementsHash.put("Battery", m_gameText.m_Text[237]);
	                    elementsHash.put("Bed", m_gameText.m_Text[238]);
	                    elementsHash.put("Bench", m_gameText.m_Text[239]);
	                    elementsHash.put("Big Cow", m_gameText.m_Text[240]);
	                    elementsHash.put("Big Scary Dog", m_gameText.m_Text[241]);
	                    elementsHash.put("Big Tree", m_gameText.m_Text[242]);
	                    elementsHash.put("Bigger Cow", m_gameText.m_Text[243]);
	                    elementsHash.put("Bikini Billboard", m_gameText.m_Text[244]);
	                    elementsHash.put("Bin", m_gameText.m_Text[245]);
	                    elementsHash.put("Blue Car", m_gameText.m_Text[246]);
	                    elementsHash.put("Blue Flower", m_gameText.m_Text[247]);
	                    elementsHash.put("Blue Graffiti", m_gameText.m_Text[248]);
	                    elementsHash.put("Boat", m_gameText.m_Text[249]);
	                    elementsHash.put("Brazil", m_gameText.m_Text[250]);
	                    elementsHash.put("Breadboard", m_gameText.m_Text[251]);
	                    elementsHash.put("Breadcrumb", m_gameText.m_Text[252]);
	                    elementsHash.put("Bucket", m_gameText.m_Text[253]);
	                    elementsHash.put("Building", m_gameText.m_Text[254]);
	                    elementsHash.put("Cabinet", m_gameText.m_Text[255]);
	                    elementsHash.put("Canada", m_gameText.m_Text[256]);
	                    elementsHash.put("Capacitor", m_gameText.m_Text[257]);
	                    elementsHash.put("Cargo", m_gameText.m_Text[258]);
	                    elementsHash.put("Cat", m_gameText.m_Text[259]);
	                    elementsHash.put("Chair", m_gameText.m_Text[260]);
	                    elementsHash.put("Checkpoint Four", m_gameText.m_Text[261]);
	                    elementsHash.put("Checkpoint One", m_gameText.m_Text[262]);
	                    elementsHash.put("Checkpoint Three", m_gameText.m_Text[263]);
	                    elementsHash.put("Checkpoint Two", m_gameText.m_Text[264]);
	                    elementsHash.put("Cherry", m_gameText.m_Text[265]);
	                    elementsHash.put("Chile", m_gameText.m_Text[266]);
	                    elementsHash.put("China", m_gameText.m_Text[267]);
	                    elementsHash.put("Cockroach", m_gameText.m_Text[268]);
	                    elementsHash.put("Colombia - Venezuela", m_gameText.m_Text[269]);
	                    elementsHash.put("Corrupt Politician", m_gameText.m_Text[270]);
	                    elementsHash.put("Couch", m_gameText.m_Text[271]);
	                    elementsHash.put("Cousin Dipp", m_gameText.m_Text[272]);
	                    elementsHash.put("Cousin Marny", m_gameText.m_Text[273]);
	                    elementsHash.put("Cousin Odeko", m_gameText.m_Text[274]);
	                    elementsHash.put("Cow", m_gameText.m_Text[275]);
	                    elementsHash.put("CPU", m_gameText.m_Text[276]);
	                    elementsHash.put("Crab", m_gameText.m_Text[277]);
	                    elementsHash.put("Cup", m_gameText.m_Text[278]);
	                    elementsHash.put("Cup Cake", m_gameText.m_Text[279]);
	                    elementsHash.put("Cupboard", m_gameText.m_Text[280]);
	                    elementsHash.put("Cutting Board", m_gameText.m_Text[281]);
	                    elementsHash.put("Diode", m_gameText.m_Text[282]);
	                    elementsHash.put("Dog Bowl", m_gameText.m_Text[283]);
	                    elementsHash.put("Dog House", m_gameText.m_Text[284]);
	                    elementsHash.put("Don't cry", m_gameText.m_Text[285]);
	                    elementsHash.put("Drawers", m_gameText.m_Text[286]);
	                    elementsHash.put("Eiffel Tower", m_gameText.m_Text[287]);
	                    elementsHash.put("Europe", m_gameText.m_Text[288]);
	                    elementsHash.put("Even Bigger Cow", m_gameText.m_Text[289]);
	                    elementsHash.put("Female Dog", m_gameText.m_Text[290]);
	                    elementsHash.put("Fence", m_gameText.m_Text[291]);
	                    elementsHash.put("Flappy Fish", m_gameText.m_Text[292]);
	                    elementsHash.put("Flower", m_gameText.m_Text[293]);
	                    elementsHash.put("Football", m_gameText.m_Text[294]);
	                    elementsHash.put("Frog", m_gameText.m_Text[295]);
	                    elementsHash.put("Game Board", m_gameText.m_Text[296]);
	                    elementsHash.put("Gigantic Crown", m_gameText.m_Text[297]);
	                    elementsHash.put("Gnome", m_gameText.m_Text[298]);
	                    elementsHash.put("goal object", m_gameText.m_Text[299]);
	                    elementsHash.put("Grape", m_gameText.m_Text[300]);
	                    elementsHash.put("Grape bunch", m_gameText.m_Text[301]);
	                    elementsHash.put("Grape Juice", m_gameText.m_Text[302]);
	                    elementsHash.put("Grape Juice Carton", m_gameText.m_Text[303]);
	                    elementsHash.put("Green Graffiti", m_gameText.m_Text[304]);
	                    elementsHash.put("Greenland", m_gameText.m_Text[305]);
	                    elementsHash.put("Hamburger", m_gameText.m_Text[306]);
	                    elementsHash.put("Handbag Billboard", m_gameText.m_Text[307]);
	                    elementsHash.put("House", m_gameText.m_Text[308]);
	                    elementsHash.put("Iceland", m_gameText.m_Text[309]);
	                    elementsHash.put("India", m_gameText.m_Text[310]);
	                    elementsHash.put("Indonesia", m_gameText.m_Text[311]);
	                    elementsHash.put("Iran", m_gameText.m_Text[312]);
	                    elementsHash.put("Japan", m_gameText.m_Text[313]);
	                    elementsHash.put("Kazakhstan", m_gameText.m_Text[314]);
	                    elementsHash.put("King Crab", m_gameText.m_Text[315]);
	                    elementsHash.put("Korea", m_gameText.m_Text[316]);
	                    elementsHash.put("Large Boat", m_gameText.m_Text[317]);
	                    elementsHash.put("Large Crown", m_gameText.m_Text[318]);
	                    elementsHash.put("Large House", m_gameText.m_Text[319]);
	                    elementsHash.put("Large Swan", m_gameText.m_Text[320]);
	                    elementsHash.put("Lipstick Billboard", m_gameText.m_Text[321]);
	                    elementsHash.put("Madagascar", m_gameText.m_Text[322]);
	                    elementsHash.put("Malaysia", m_gameText.m_Text[323]);
	                    elementsHash.put("Mama Bear", m_gameText.m_Text[324]);
	                    elementsHash.put("Man", m_gameText.m_Text[325]);
	                    elementsHash.put("Manhole Cover", m_gameText.m_Text[326]);
	                    elementsHash.put("Medium Crown", m_gameText.m_Text[327]);
	                    elementsHash.put("Medium Tree", m_gameText.m_Text[328]);
	                    elementsHash.put("Mexico", m_gameText.m_Text[329]);
	                    elementsHash.put("Milk Carton", m_gameText.m_Text[330]);
	                    elementsHash.put("min", m_gameText.m_Text[331]);
	                    elementsHash.put("Mongolia", m_gameText.m_Text[332]);
	                    elementsHash.put("Mouse", m_gameText.m_Text[333]);
	                    elementsHash.put("Mushroom", m_gameText.m_Text[334]);
	                    elementsHash.put("New Zealand", m_gameText.m_Text[335]);
	                    elementsHash.put("Octopus", m_gameText.m_Text[336]);
	                    elementsHash.put("Office Block", m_gameText.m_Text[337]);
	                    elementsHash.put("Pakistan - Afghanistan", m_gameText.m_Text[338]);
	                    elementsHash.put("Papa Bear", m_gameText.m_Text[339]);
	                    elementsHash.put("Paraguay", m_gameText.m_Text[340]);
	                    elementsHash.put("Peru - Bolivia", m_gameText.m_Text[341]);
	                    elementsHash.put("Philippines", m_gameText.m_Text[342]);
	                    elementsHash.put("Phone", m_gameText.m_Text[343]);
	                    elementsHash.put("Pillow", m_gameText.m_Text[344]);
	                    elementsHash.put("Pineapple", m_gameText.m_Text[345]);
	                    elementsHash.put("Pink Billboard", m_gameText.m_Text[346]);
	                    elementsHash.put("Pink Car", m_gameText.m_Text[347]);
	                    elementsHash.put("Pink Graffiti", m_gameText.m_Text[348]);
	                    elementsHash.put("Pink Jeep", m_gameText.m_Text[349]);
	                    elementsHash.put("Pink Van", m_gameText.m_Text[350]);
	                    elementsHash.put("Potted Plant", m_gameText.m_Text[351]);
	                    elementsHash.put("Potted Plant", m_gameText.m_Text[352]);
	                    elementsHash.put("Present", m_gameText.m_Text[353]);
	                    elementsHash.put("pyramid", m_gameText.m_Text[354]);
	                    elementsHash.put("Raisin", m_gameText.m_Text[355]);
	                    elementsHash.put("Royal Rainbow", m_gameText.m_Text[356]);
	                    elementsHash.put("Russia", m_gameText.m_Text[357]);
	                    elementsHash.put("Sailboat", m_gameText.m_Text[358]);
	                    elementsHash.put("Saucer", m_gameText.m_Text[359]);
	                    elementsHash.put("Saudi Arabia", m_gameText.m_Text[360]);
	                    elementsHash.put("Say Cheese", m_gameText.m_Text[361]);
	                    elementsHash.put("Scandinavia", m_gameText.m_Text[362]);
	                    elementsHash.put("secs", m_gameText.m_Text[363]);
	                    elementsHash.put("Shark Fin", m_gameText.m_Text[364]);
	                    elementsHash.put("Shoe Billboard", m_gameText.m_Text[365]);
	                    elementsHash.put("Sky Scraper", m_gameText.m_Text[366]);
	                    elementsHash.put("Small Crab", m_gameText.m_Text[367]);
	                    elementsHash.put("Small Crown", m_gameText.m_Text[368]);
	                    elementsHash.put("Small Cute Dog", m_gameText.m_Text[369]);
	                    elementsHash.put("small island", m_gameText.m_Text[370]);
	                    elementsHash.put("Small Swan", m_gameText.m_Text[371]);
	                    elementsHash.put("Small Table", m_gameText.m_Text[372]);
	                    elementsHash.put("Small Tree", m_gameText.m_Text[373]);
	                    elementsHash.put("Socket", m_gameText.m_Text[374]);
	                    elementsHash.put("Solder", m_gameText.m_Text[375]);
	                    elementsHash.put("South Africa", m_gameText.m_Text[376]);
	                    elementsHash.put("Spoon", m_gameText.m_Text[377]);
	                    elementsHash.put("Stardust is born", m_gameText.m_Text[378]);
	                    elementsHash.put("Statue of Liberty", m_gameText.m_Text[379]);
	                    elementsHash.put("Stingray", m_gameText.m_Text[380]);
	                    elementsHash.put("Sugar", m_gameText.m_Text[381]);
	                    elementsHash.put("Sushi", m_gameText.m_Text[382]);
	                    elementsHash.put("Swan", m_gameText.m_Text[383]);
	                    elementsHash.put("Sydney Opera House", m_gameText.m_Text[384]);
	                    elementsHash.put("Table", m_gameText.m_Text[385]);
	                    elementsHash.put("Taiwan", m_gameText.m_Text[386]);
	                    elementsHash.put("Teenage Bear", m_gameText.m_Text[387]);
	                    elementsHash.put("Teeny Crab", m_gameText.m_Text[388]);
	                    elementsHash.put("Teeny Weeny Crab", m_gameText.m_Text[389]);
	                    elementsHash.put("The Bahamas", m_gameText.m_Text[390]);
	                    elementsHash.put("The Cow King", m_gameText.m_Text[391]);
	                    elementsHash.put("Tiny Crown", m_gameText.m_Text[392]);
	                    elementsHash.put("tiny island", m_gameText.m_Text[393]);
	                    elementsHash.put("Toaster", m_gameText.m_Text[394]);
	                    elementsHash.put("Toddler Bear", m_gameText.m_Text[395]);
	                    elementsHash.put("Toilet", m_gameText.m_Text[396]);
	                    elementsHash.put("Traffic Light", m_gameText.m_Text[397]);
	                    elementsHash.put("Transistor", m_gameText.m_Text[398]);
	                    elementsHash.put("Truck", m_gameText.m_Text[399]);
	                    elementsHash.put("Tug Boat", m_gameText.m_Text[400]);
	                    elementsHash.put("Turky - Syria - Iraq", m_gameText.m_Text[401]);
	                    elementsHash.put("TV", m_gameText.m_Text[402]);
	                    elementsHash.put("UK", m_gameText.m_Text[403]);
	                    elementsHash.put("Umbrella", m_gameText.m_Text[404]);
	                    elementsHash.put("Uruguay", m_gameText.m_Text[405]);
	                    elementsHash.put("USA", m_gameText.m_Text[406]);
	                    elementsHash.put("Warehouse", m_gameText.m_Text[407]);
	                    elementsHash.put("White House", m_gameText.m_Text[408]);
	                    elementsHash.put("Woman", m_gameText.m_Text[409]);
	                    elementsHash.put("Yellow Car", m_gameText.m_Text[410]);
	                    elementsHash.put("Basketball", m_gameText.m_Text[427]);
	                    elementsHash.put("Football", m_gameText.m_Text[428]);
	                    elementsHash.put("Baseball", m_gameText.m_Text[429]);
	                    

	                    for( int j = 0; j < nNumPickups; ++j ) {
	                        game_pPickupTypes[j][0] = game_GetShort( bufIndex );
	                        game_pPickupTypes[j][1] = game_GetShort( bufIndex );
	                        game_pPickupTypes[j][2] = game_GetShort( bufIndex );
	                        game_pPickupTypes[j][3] = game_GetShort( bufIndex );
	                        game_pPickupTypes[j][4] = game_GetShort( bufIndex );
	                        
	                        // Read the zero-terminated name, at most 31 characters
	                        nPos = 0;
	                        byte nCurChar = game_GetChar( bufIndex );
	                        
	                        while( nCurChar != 0 && nPos < 31) {
	                            szName1[nPos++] = nCurChar;
	                            nCurChar = game_GetChar( bufIndex );
	                        }
	                        
	                        game_pPickupNames[j] = new String(szName1,0,nPos);
	                        
	                        // Use the localised name where one exists
	                        if(elementsHash.get(game_pPickupNames[j]) != null)
	                        	 game_pPickupNames[j] = (String) elementsHash.get(game_pPickupNames[j]);
	                    }
		                
		                //
		                // Restore level pointer
		                //
		                
		                map_dataPointer = nBackupMapPtr;

		            }
	            }
	            else if( nAssetType == Device.DATA_TYPE_PICKUP_IMG ) {
	                game_pPickupImages[nCurPickup] = Image.createImage( asset_DataBufArray[bufIndex], dataStart+nAssetOffset, nAssetSize );
					
	                game_pPickupImageSize[nCurPickup][0] = (short)game_pPickupImages[nCurPickup].getWidth();
	                game_pPickupImageSize[nCurPickup][1] = (short)game_pPickupImages[nCurPickup].getHeight();

	                ++nCurPickup;
	            }
	            else if( nAssetType == Device.DATA_TYPE_LAYOUT_TILE ) {
	                // TILE MAP
	                // the 8 byte asset header needs to be stripped
	                if( nAssetID == nMapTileID ) {

	                	// Read map size from file header
	                	int nBackupPtr = map_dataPointer;
	                	map_dataPointer = dataStart + nAssetOffset;
	                	scroller_cxMap = game_GetShort( bufIndex );
	                	scroller_cyMap = game_GetShort( bufIndex );
	                	map_dataPointer = nBackupPtr;

	                	nAssetSize -= 8;
						nAssetOffset += 8;

						game_pTileMapArray = new byte[nAssetSize];
						for( int p = 0; p < nAssetSize; ++p )
							game_pTileMapArray[p] = asset_DataBufArray[bufIndex][dataStart + nAssetOffset + p];
					}

	            }
	               
	            
			}
	        else {
	            // Look for the level pack; once found, scan the file table again from the start
	        	if( nAssetType == Device.DATA_TYPE_LAYOUT_VERTS ) {
	                if( nAssetID == nPackID || game_playAddOn ) {
	                    bFoundMap = true;
	                    nMapID = dataStart + nAssetOffset;
	                    nMapTileID = nLinkID;
	                    nPackID = nAssetID;
	                    map_dataPointer = dataStart + 12;
	                    i = -1;
	                }
	            }
	        }
		}
        
		map_dataPointer = nMapID;
	        
		if (bResizing == false) {

			// Game mode
			short nGameMode = game_GetShort( bufIndex );
			if( game_playAddOn )
			{
				game_mode = nGameMode;
			}
        
			// Add-on tweakables
			if( game_addonTweakables == null ) game_addonTweakables = new int[9];
			if( game_addonColours == null ) game_addonColours = new short[9];	
		
			game_addonTweakables[ Device.INDEX_LEVEL_GOAL_TIME ] = game_GetShort( bufIndex );
			game_addonTweakables[ Device.INDEX_LEVEL_GOAL_SIZE ] = game_GetShort( bufIndex );
			game_addonTweakables[ Device.INDEX_LEVEL_INITSIZE ]= game_GetShort( bufIndex );
			game_addonTweakables[ Device.INDEX_LEVEL_SIZEMOD ] = game_GetShort( bufIndex );
			game_addonTweakables[ Device.INDEX_LEVEL_INITSCREENSIZE ] = game_GetShort( bufIndex );
			game_addonTweakables[ Device.INDEX_LEVEL_DELTASCREENSIZE ] = game_GetShort( bufIndex );
			game_addonTweakables[ Device.INDEX_LEVEL_START_X ] = game_GetShort( bufIndex );
			game_addonTweakables[ Device.INDEX_LEVEL_START_Y ] = game_GetShort( bufIndex );

        	short nSize = game_GetShort( bufIndex ); 						// Prince Size
			
			if( game_playAddOn )
			{
				if (nSize < 0 || nSize > 2)
					game_princeSize = 2;
				else 
					game_princeSize = nSize;
			}
		
			// Add-on colours
        
			game_addonColours[ 0 ] = game_GetShort( bufIndex );
			game_addonColours[ 1 ] = game_GetShort( bufIndex );
			game_addonColours[ 2 ] = game_GetShort( bufIndex );
			game_addonColours[ 3 ] = game_GetShort( bufIndex );
			game_addonColours[ 4 ] = game_GetShort( bufIndex );
			game_addonColours[ 5 ] = game_GetShort( bufIndex );
			game_addonColours[ 6 ] = game_GetShort( bufIndex );
			game_addonColours[ 7 ] = game_GetShort( bufIndex );
			game_addonColours[ 8 ] = game_GetShort( bufIndex );
		
			// Get number of lines in this level
			
			game_map_lineCount = game_GetShort( bufIndex );
			if (game_map_lineCount < 0 || game_map_lineCount > Device.MAX_LINES) {
				game_RejectMapData();
				return;
			}
			game_map_initialLineCount = game_map_lineCount;
			
			for( int i = 0; i < game_map_lineCount; ++i ) {
				int x;
				int y;
				int flags;
				int type;
				x     = game_GetShort( bufIndex );
				y     = game_GetShort( bufIndex );
				flags = game_GetByteAsInteger( bufIndex );
				type  = game_GetShort( bufIndex ) ;
			
				game_map_lines[i][0] = (short)x;
				game_map_lines[i][1] = (short)y;
				game_map_lines[i][2] = (short)flags;
				game_map_lines[i][3] = (short)type;
			}
        
			int nLevelVertices;
        
			// Add level vertices after the existing ones
			nLevelVertices = game_GetShort( bufIndex );
			if (nLevelVertices < 0 || game_map_verticeCount + nLevelVertices > Device.MAX_VERTICES) {
				game_RejectMapData();
				return;
			}
			
			for( int i = 0; i < nLevelVertices; ++i ) {
                int x;
                int y;
                int flags;
                int type;
                
                x     = game_GetShort( bufIndex );
                y     = game_GetShort( bufIndex );
                flags = game_GetByteAsInteger( bufIndex );
                type  = game_GetShort( bufIndex );

				game_map_vertices[game_map_verticeCount][0] = (short)x;
				game_map_vertices[game_map_verticeCount][1] = (short)y;
				game_map_vertices[game_map_verticeCount][2] = (short)flags;
				game_map_vertices[game_map_verticeCount][3] = (short)type;
            
				// Increase vertices
				game_map_verticeCount++;
			}
			
			
			// Get number of entities in this level
			game_map_entityCount = game_GetShort( bufIndex );

			// Too many entities or vertices
			if (game_map_entityCount < 0 || game_map_entityCount > Device.MAX_ENTITIES || game_map_entityCount + game_map_verticeCount > Device.MAX_VERTICES) {
				game_RejectMapData();
				return;
			}
			
			// For each entity
			for( int i = 0; i < game_map_entityCount; ++i ) {
                int x;
                int y;
                int flags;
                int type;
                
                x     = game_GetShort( bufIndex );
                y     = game_GetShort( bufIndex );
                flags = game_GetByteAsInteger( bufIndex );
                type  = game_GetShort( bufIndex );
				
				// Add entity vertex
				game_map_vertices[game_map_verticeCount][0] = (short)x;
				game_map_vertices[game_map_verticeCount][1] = (short)y;
				
				// Add entity
				game_map_entities[i][0] = (short)game_map_verticeCount;
				game_map_entities[i][1] = (short)flags;
				game_map_entities[i][2] = (short)type;
            
				// Increase vertices
				game_map_verticeCount++;
			}
			
		}
		
		// Calculate grid cell area
        game_nGridSizeX = ( ( scroller_cxMap << 4 ) / 16 );
        game_nGridSizeY = ( ( scroller_cyMap << 4 ) / 16 );

        // Create grid
		Vec3 vNorm = new Vec3(m_g);
		Vec3 vTL = new Vec3(m_g);
		Vec3 vBR = new Vec3(m_g);
		Vec3 vA = new Vec3(m_g);
		Vec3 vB = new Vec3(m_g);

		for (int nX = 0; nX < 16; nX++) {
			for (int nY = 0; nY < 16; nY++) {
				for (int i = 0; i < 16; i++)
					game_nGridLines[nX][nY][i] = -1;
                int nIndex = 0;
                
                // Calculate grid cell area
				vTL.val[0] = nX * game_nGridSizeX;
				vTL.val[1] = nY * game_nGridSizeY;
				vBR.val[0] = vTL.val[0] + game_nGridSizeX;
				vBR.val[1] = vTL.val[1] + game_nGridSizeY;
                				
				// For each line
				for (int i = 0; i < game_map_lineCount; ++i) {
					// Only lines with a property below 100
					int lineProperty = game_map_lines[i][2] & 0xFF;
					if (lineProperty < 100) {
						int n1 = game_map_lines[i][0];
						int n2 = game_map_lines[i][1];
						vA.val[0] = game_map_vertices[n1][0];
						vA.val[1] = game_map_vertices[n1][1];
						vB.val[0] = game_map_vertices[n2][0];
						vB.val[1] = game_map_vertices[n2][1];
					
						// Calculate normalised vector
						vNorm.val[0] = vB.val[1] - vA.val[1];
						vNorm.val[1] = vA.val[0] - vB.val[0];
						vNorm.val[2] = 0;
						vNorm.normalise();
						game_map_lines[i][4] = (short)vNorm.val[0];
						game_map_lines[i][5] = (short)vNorm.val[1];
						
						// Record the line in this cell if it crosses it
						if (LineIntersectsRect(vA, vB, vTL, vBR) && nIndex < 16) {
							game_nGridLines[nX][nY][nIndex++] = (short)i;
						}
					}
				}
			}
		}

        if (bResizing == false) {

			// Initialise level scripts
        	short nLevelScripts = game_GetShort( bufIndex );
		
			if( game_playAddOn )
			{
				if( nLevelScripts != 0 )
				{
	        		int MAX_LINE_LENGTH = 512;

					// Initialise level script
					if( game_levelScript == null )
	    	        	game_levelScript = new String[7];
				
					byte[] scriptLine = new byte[512];

					int j = 0;
					int len = game_GetShort( bufIndex );
					int k = 0;
					for ( int i = 0; i < len; i++ ) {

						scriptLine[k] = game_GetChar( bufIndex );
						
						// Force a line break when the buffer is full
						if (k >= MAX_LINE_LENGTH - 1) {
							k--;
							scriptLine[k] = 0x0A;
						}

						// If we found a new line
						if ( scriptLine[k] == 0x0A ) {
							// Terminate the line
							scriptLine[k] = 0;

							// Store script in levelscript array
							game_levelScript[j] = new String(scriptLine, 0, k-1);

							// Next script line
							++j;

							// Normalise string index
							k = -1;

							// If we are out of buffer
							if ( j >= 7 )
								break;
						}
						
						// Next string character
						++k;
					}
				}
				else
				{
					game_levelScript = new String[7];
					game_LoadText( game_levelScript, 56 + 38 * SplashScreen.langSelectedNumber, 7 );
				}
			}

        }

        if (!game_playAddOn)
            asset_FreeData( nMapDataID );
        else
            asset_DataBufArray[bufIndex] = null;

	}

	private void game_RejectMapData() throws Exception {
		game_map_verticeCount = 0;
		game_map_lineCount    = 0;
		game_map_entityCount  = 0;
		scene_Transition( Device.SCENE_MENU );
		m_menuMgr.ShowMessageDlg( 170 );
	}
 


	boolean LineIntersectLine(final Vec3 v1, final Vec3 v2, final Vec3 v3, final Vec3 v4) { 
		int denominator = ((v4.val[1] - v3.val[1]) * (v2.val[0] - v1.val[0])) - ((v4.val[0] - v3.val[0]) * (v2.val[1] - v1.val[1]));
		// The cross product is shifted down by 8 so that dividing the numerators by it leaves ua
		// and ub scaled so that 256 means 1.0. For example, a crossing halfway along a segment
		// gives 128.
		denominator >>= 8;
	
		int ua = ((v4.val[0] - v3.val[0]) * (v1.val[1] - v3.val[1])) - ((v4.val[1] - v3.val[1]) * (v1.val[0] - v3.val[0]));
		int ub = ((v2.val[0] - v1.val[0]) * (v1.val[1] - v3.val[1])) - ((v2.val[1] - v1.val[1]) * (v1.val[0] - v3.val[0]));
	
		// Lines are parallel
		if (denominator == 0)
			return false;
	
		ua /= denominator;
		ub /= denominator;
	
		// is the intersection along the segments
		return ua >= 0 && ua <= 256 && ub >= 0 && ub <= 256;
	}

	boolean LineIntersectsRect(final Vec3 v1, final Vec3 v2, final Vec3 vTL, final Vec3 vBR) {
		// detect if either end of the line lies inside the rect
		// point 1 in rect
		if (v1.val[0] > vTL.val[0] && v1.val[0] < vBR.val[0] && v1.val[1] > vTL.val[1] && v1.val[1] < vBR.val[1])
			return true;

		// point 2 in rect
		if (v2.val[0] > vTL.val[0] && v2.val[0] < vBR.val[0] && v2.val[1] > vTL.val[1] && v2.val[1] < vBR.val[1])
			return true;
	
		// generate remaining two corners of the rect
		Vec3 vBL = new Vec3(m_g);
		Vec3 vTR = new Vec3(m_g);
		vBL.val[0] = vTL.val[0];
		vBL.val[1] = vTL.val[1]+game_nGridSizeY;

		vTR.val[0] = vTL.val[0]+game_nGridSizeX;
		vTR.val[1] = vTL.val[1];

		// now test for lines x-ing all four sides of the rect
		if (LineIntersectLine(v1, v2, vTL, vBL))
			return true;
	
		if (LineIntersectLine(v1, v2, vBL, vBR))
			return true;
	
		if (LineIntersectLine(v1, v2, vTL, vTR))
			return true;
	
		if (LineIntersectLine(v1, v2, vTR, vBR))
			return true;

		return false;
	}

	void game_InitStatePlay( ) throws Exception
	{

		//Initialise play state
		if (game_playAddOn) game_InitLevel(0);

		game_keysDown = 0;
		game_frameCount = 0;
		// This uses the old game_Time before it is reset to 0 below.
		game_TimeUpdate = game_Time-1000;
		game_clearPopupText();
		game_waitKeyTimer = 0;

		game_tutorialLastStageTime = 0;

		game_Time = 0;
		scene_timer = 0;

		game_over = false;

		game_briefObjectives = false;

		//Camera
		axis.val[0] = 256;
		axis.val[1] = 0;
		axis.val[2] = 0;
		axis.normalise();

		game_sirenTimer = 0;

		displacement.m_g = this;

		game_animPrinceType = RESGLOBALS.GB_ANM_PRINCE_RUNA;
		game_princeFlipped = false;
		game_resized = false;

		// Kata
		game_nKataVel = 0;

		game_kataTurnTimer = 0;
		game_kataDashCounter = 0;
		game_kataDashSpeed = 1;
		game_lastDash = 0;
		game_dashStrikes = 0;
		game_bResortObjs = true;

		game_numObjects = 0;
		
		game_newBestScore = false;
		game_newBestTime = false;
		game_newBestNumObjects = false;

		game_lastPickupTime = -48000;
		game_lastPickupImg = 0;

		nStuckObjs = 0;
		// A zero initial size falls back to 240<<4 = 3840. Any other value carries over between
		// plays, and the last size starts equal to it.
		game_kataInitSize = game_kataLastSize = game_kataInitSize==0?(240<<4):game_kataInitSize;
		game_kataScreenSize = game_playAddOn?game_addonTweakables[Device.INDEX_LEVEL_INITSCREENSIZE]:variables.game_levelTweakables[game_currentLevel][Device.INDEX_LEVEL_INITSCREENSIZE];

		game_kataSize = game_kataInitSize;
		game_kataJumpState = 0;
		game_bVictory = false;

		game_overlayRender	= false;
		game_overlayStage		= 0;

		game_worldImpulse.val[0] = game_worldImpulse.val[1] = game_worldImpulse.val[2] = 0;
		game_worldVel.val[0] = game_worldVel.val[1] = game_worldVel.val[2] = 0;

		for (int i=0; i<Device.MAX_STUCK_OBJS; ++i)
		{
			stuckObjs[i].active = false;
			stuckObjs[i].img = 0;
		}

		game_kataColour_R = game_playAddOn?game_addonColours[0]:variables.game_kataColours[game_currentLevel][0];
		game_kataColour_G = game_playAddOn?game_addonColours[1]:variables.game_kataColours[game_currentLevel][1];
		game_kataColour_B = game_playAddOn?game_addonColours[2]:variables.game_kataColours[game_currentLevel][2];

		currRot.val[0] = currRot.val[1] = currRot.val[2] = 0;
		currRot.val[3] = 1;

		// This divides by game_kataScreenSize>>4, so the screen size tweakable must be at least
		// 16. For example, a value of 64 gives 256/4 = 64.
		int rot = (256 / (game_kataScreenSize>>4));

		Quat newRot = new Quat( m_g, displacement, rot );
		newRot.rotate( currRot );
		currRot.set(newRot);

		game_animPrince.Start(RESGLOBALS.GB_ANM_PRINCE_RUNC_S, true, true);
		game_animPrinceHUD.Start(RESGLOBALS.GB_ANM_PRINCE_RUNC, true, true);
		game_kingSpeech	= false;
		game_kingSpeechSkipContinueTimer = 0;
		game_kingInterrupted	= false;
		game_princeCollided = false;

		game_tutorialContinue = false;

		game_waitKeyTriggered = false;
		game_waitKeyCode = -1;

		// the 12 objects added below are not counted
		game_numObjects -= 12;

		Vec3 dotPos = new Vec3(m_g);
		
		dotPos.val[0] = 0;
		dotPos.val[1] = game_kataScreenSize;
		dotPos.val[2] = 0;

		// Objects 666 and 1337 are placed in pairs at plus and minus game_kataScreenSize on each
		// of the three axes. dotPos is reused between calls, so the order of the sign flips and resets
		// matters.
		game_AddObj(dotPos,666,0,0);
		game_AddObj(dotPos,1337,0,0);

		dotPos.val[1] *= -1;
		game_AddObj(dotPos,666,0,0);
		game_AddObj(dotPos,1337,0,0);

		dotPos.val[0] = game_kataScreenSize;
		dotPos.val[1] = 0;
		game_AddObj(dotPos,666,0,0);
		game_AddObj(dotPos,1337,0,0);

		dotPos.val[0] *= -1;
		game_AddObj(dotPos,666,0,0);
		game_AddObj(dotPos,1337,0,0);

		dotPos.val[0] = 0;
		dotPos.val[2] = game_kataScreenSize;
		game_AddObj(dotPos,666,0,0);
		game_AddObj(dotPos,1337,0,0);

		dotPos.val[2] *= -1;
		game_AddObj(dotPos,666,0,0);
		game_AddObj(dotPos,1337,0,0);

		// This undoes the 12 * 5 = 60 size added by the 12 calls above, because size 0 gives zero
		// growth.
		game_kataSize -= 60;

		if (game_mode == Device.GAME_MODE_OBJECT_PAIRS) {
			// clear out the pairs array
			game_pairs = new char[256];
			for (int i = 0; i < 256; i++)
				game_pairs[i] = 0x00;
		}

		// cutscene initialisations
		game_nCutscene = 0;
		
		game_tutorialSkipSpeeches	= false;
		
		game_biggestCowBearId = -1;
		
		if (game_difficultyHard)
		{
			game_maxSpeed = 5000;
			game_maxTurnrate = 43;
		}
		else
		{
			game_maxSpeed = 4000;
			game_maxTurnrate = 35;
		}

		game_prevState = Device.GAME_STATE_PLAY;

		// One step of 1000/60 = 16 ms runs at once, so the first frame is drawn from an updated
		// state.
		game_UpdatePlay(Device.GAME_MIN_NDT);


	}

	void game_AddObj(Vec3 vPoint, int img, int size, int flags )
	{
		// Any stuck object whose ball position magnitude is below half the current screen size is
		// replaced first.
		int minSize = game_kataScreenSize * 50/100;
		int minMag = 0x0fffffff;
		int minObj = 0;
		int nObj;
		int tmpMag = 0x0fffffff;

		game_numObjects++;

		for (nObj=0; nObj<nStuckObjs; ++nObj)
		{
			//Get smallest mag, or 1st overlapping object
			tmpMag = stuckObjs[nObj].ballPos.mag();
			if (tmpMag < minSize)
			{
				minObj = nObj;
				break;
			}

			if (tmpMag < minMag)
			{
				minMag  = tmpMag;
				minObj = nObj;
			}
		}

		// If there is no free slot, reuse the smallest one
		if (nObj == 74)
		{
			nObj = minObj;
		}

		// Transform position in world space to local space
		int mat[] = new int[16];
		Quat invRot = new Quat();
		invRot.set(currRot);
		invRot.inverse();
		invRot.getMatrix(mat);
		vPoint.transform3(mat);

		stuckObjs[nObj].active = true;
		stuckObjs[nObj].img = img;
		stuckObjs[nObj].ballPos.set(vPoint);
		
		// Growth scales the size (in sixteenths) by tweakable 8, divided by 5. The size is also
		// raised by a fixed 5 per object.
		int growth = ((size>>4) * (game_playAddOn?game_addonTweakables[Device.INDEX_LEVEL_SIZEMOD]:variables.game_levelTweakables[game_currentLevel][Device.INDEX_LEVEL_SIZEMOD]))/5; // increase kaja size
		game_kataSize += 5+growth;		
		if (game_resized)
		{
			// After a resize, levels 26 to 29 grow the screen size by half of tweakable 4, and
			// other levels by two thirds of it.
			if (game_currentLevel >=26 && game_currentLevel <= 29)
			game_kataScreenSize += (((game_playAddOn?game_addonTweakables[Device.INDEX_LEVEL_DELTASCREENSIZE]:variables.game_levelTweakables[game_currentLevel][Device.INDEX_LEVEL_DELTASCREENSIZE]) >> 1)); // increase kaja size
			else
				game_kataScreenSize += ((((game_playAddOn?game_addonTweakables[Device.INDEX_LEVEL_DELTASCREENSIZE]:variables.game_levelTweakables[game_currentLevel][Device.INDEX_LEVEL_DELTASCREENSIZE]) << 1) / 3));
		}
		else
		{
			game_kataScreenSize += (game_playAddOn?game_addonTweakables[Device.INDEX_LEVEL_DELTASCREENSIZE]:variables.game_levelTweakables[game_currentLevel][Device.INDEX_LEVEL_DELTASCREENSIZE]); // increase kaja size
		}

		// The count grows only when the object went into the next unused slot. It is capped at 74,
		// so index 74 of the 75-entry array is never counted as used.
		if ((nObj == nStuckObjs) && (nStuckObjs < 74))
		{
			nStuckObjs++;
		}

		game_bResortObjs = true;


	}

	// rotates vCross by 90 degrees in place, then tests which side of it vDir lies on
	boolean CalculateTurnDir( Vec3 vDir, Vec3 vCross )
	{
		int temp	= vCross.val[0];
			vCross.val[0]	= -vCross.val[1];
			vCross.val[1]	= temp;

		// A dot product of exactly zero, meaning vDir is parallel to vCross before rotation,
		// counts as counter clockwise.
		if (vDir.dot(vCross)>0)
			return false;	// clockwise
		else
			return true;	// counter clockwise
	}

	
	void UpdateKatamari(int nDT)
	{
		int strafeVel = 0;
		game_worldVel.val[0] = game_worldVel.val[1] = 0;
		
		if (((game_tutorialStage != 0) && (game_tutorialStage != 666)) && (game_kingSpeech == false) && (game_briefObjectives == false)) {
		// input affects katamari
			if (game_controlScheme == 1) {	//ME1 controls
				// handle left/right turning/steering
				if ((((game_keysDown & Device.GAME_KEY_DPAD_LEFT) == Device.GAME_KEY_DPAD_LEFT) || ((game_keysDown & Device.GAME_KEY_NUM4) == Device.GAME_KEY_NUM4))) {
					int turn = -game_maxTurnrate * nDT;
					axis.rotateZ(turn);
					axis.normalise();
				} else if ((((game_keysDown & Device.GAME_KEY_DPAD_RIGHT) == Device.GAME_KEY_DPAD_RIGHT) || ((game_keysDown & Device.GAME_KEY_NUM6) == Device.GAME_KEY_NUM6))) {
					int turn = game_maxTurnrate * nDT;
					axis.rotateZ(turn);
					axis.normalise();
				}
				
				// handle forward and back
				if ((((game_keysDown & Device.GAME_KEY_DPAD_UP) == Device.GAME_KEY_DPAD_UP) || ((game_keysDown & Device.GAME_KEY_NUM2) == Device.GAME_KEY_NUM2))) {
					// forward
					game_nKataVel += 64 * nDT;
					if (game_nKataVel > game_maxSpeed) {
						game_nKataVel = game_maxSpeed;
					}
				} else if ((((game_keysDown & Device.GAME_KEY_DPAD_DOWN) == Device.GAME_KEY_DPAD_DOWN) || ((game_keysDown & Device.GAME_KEY_NUM8) == Device.GAME_KEY_NUM8))) {
					// back
					game_nKataVel -= 64 * nDT;
					if (game_nKataVel < -game_maxSpeed) {
						game_nKataVel = -game_maxSpeed;
					}
				} else {
					// With no forward or back key, speed decays toward zero, more slowly while
					// dashing (dash speed above 1).
					game_nKataVel = (game_kataDashSpeed > 1) ? game_reduceVal(game_nKataVel, (1 + (nDT >> 1))) : game_reduceVal(game_nKataVel, (1 + (nDT << 1)));
				}
			} else {	// ME2 controls
				if ((((game_keysDown & Device.GAME_KEY_DPAD_UP) == Device.GAME_KEY_DPAD_UP) || ((game_keysDown & Device.GAME_KEY_NUM2) == Device.GAME_KEY_NUM2))) {
					// turn to face "up"
					vecRotateTo.val[0] = 256;
					vecRotateTo.val[1] = 0;
					vecRotateTo.val[2] = 0;
					boolean clockwise = CalculateTurnDir(axis, vecRotateTo);
					int turn = game_maxTurnrate * nDT;
					turn = (clockwise) ? turn : -turn;
					// Within a few units of the target heading, snap exactly to it so the turn
					// does not oscillate around the goal.
					if (axis.val[0] >= 250) {
						axis.val[0] = 256;
						axis.val[1] = 0;
					} else {
						axis.rotateZ(turn);
						axis.normalise();
					}
					game_nKataVel += 64 * nDT;
				} else if ((((game_keysDown & Device.GAME_KEY_DPAD_DOWN) == Device.GAME_KEY_DPAD_DOWN) || ((game_keysDown & Device.GAME_KEY_NUM8) == Device.GAME_KEY_NUM8))) {
					// turn to face "down"
					vecRotateTo.val[0] = -256;
					vecRotateTo.val[1] = 0;
					vecRotateTo.val[2] = 0;
					boolean clockwise = CalculateTurnDir(axis, vecRotateTo);
					int turn = game_maxTurnrate * nDT;
					turn = (clockwise) ? turn : -turn;
					if (axis.val[0] <= -250) {
						axis.val[0] = -256;
						axis.val[1] = 0;
					} else {
						axis.rotateZ(turn);
						axis.normalise();
					}
					game_nKataVel += 64 * nDT;
				} else if ((((game_keysDown & Device.GAME_KEY_DPAD_LEFT) == Device.GAME_KEY_DPAD_LEFT) || ((game_keysDown & Device.GAME_KEY_NUM4) == Device.GAME_KEY_NUM4))) {
					// turn to face "left"
					vecRotateTo.val[0] = 0;
					vecRotateTo.val[1] = -256;
					vecRotateTo.val[2] = 0;
					boolean clockwise = CalculateTurnDir(axis, vecRotateTo);
					int turn = game_maxTurnrate * nDT;
					turn = (clockwise) ? turn : -turn;
					if (axis.val[1] <= -250) {
						axis.val[1] = -256;
						axis.val[0] = 0;
					} else {
						axis.rotateZ(turn);
						axis.normalise();
					}
					game_nKataVel += 64 * nDT;
				} else if ((((game_keysDown & Device.GAME_KEY_DPAD_RIGHT) == Device.GAME_KEY_DPAD_RIGHT) || ((game_keysDown & Device.GAME_KEY_NUM6) == Device.GAME_KEY_NUM6))) {
					// turn to face "right"
					vecRotateTo.val[0] = 0;
					vecRotateTo.val[1] = 256;
					vecRotateTo.val[2] = 0;
					boolean clockwise = CalculateTurnDir(axis, vecRotateTo);
					int turn = game_maxTurnrate * nDT;
					turn = (clockwise) ? turn : -turn;
					if (axis.val[1] >= 250) {
						axis.val[1] = 256;
						axis.val[0] = 0;
					} else {
						axis.rotateZ(turn);
						axis.normalise();
					}
					game_nKataVel += 64 * nDT;
				}
				// ensure we're not exceeding our speed limit...
				if (game_nKataVel > game_maxSpeed) {
					game_nKataVel = game_maxSpeed;
				}
				// Clearing z keeps the heading flat so later rotateZ and normalise calls stay in
				// the ground plane.
				axis.val[2] = 0;	// ensure our katamari doesn't roll!
			}
			displacement.val[0] = displacement.val[1] = 0;
			if (game_nKataVel != 0) {
				displacement.val[0] += axis.val[0];
				displacement.val[1] += axis.val[1];
			}
			// Strafing adds a sideways component perpendicular to the heading; the side flips when
			// moving backward so the key keeps its screen direction.
			if ((game_keysDown & Device.GAME_KEY_NUM1) == Device.GAME_KEY_NUM1) {
				if (game_nKataVel < 0) {
					displacement.val[0] += -axis.val[1];
					displacement.val[1] += axis.val[0];
					strafeVel = -game_maxSpeed;
				} else {
					displacement.val[0] += axis.val[1];
					displacement.val[1] += -axis.val[0];
					strafeVel = game_maxSpeed;
				}
			} else if ((game_keysDown & Device.GAME_KEY_NUM3) == Device.GAME_KEY_NUM3) {
				if (game_nKataVel < 0) {
					displacement.val[0] += axis.val[1];
					displacement.val[1] += -axis.val[0];
					strafeVel = -game_maxSpeed;
				} else {
					displacement.val[0] += -axis.val[1];
					displacement.val[1] += axis.val[0];
					strafeVel = game_maxSpeed;
				}
			}
			// The turn key spins the heading by a fixed angle at most once per 1000 of turn timer.
			if (((game_keysDown & Device.GAME_KEY_OK) == Device.GAME_KEY_OK) || ((game_keysDown & Device.GAME_KEY_NUM5) == Device.GAME_KEY_NUM5)) {
				if (game_kataTurnTimer > 1000) {
					axis.rotateZ(360448);
					game_kataTurnTimer = 0;
					axis.normalise();
				}
				if (game_controlScheme == 2) {
					if (game_tutorialMode && ((game_tutorialStage == 674) || (game_tutorialStage == 673))) {
						game_tutorialStageComplete = true;
					}
					// In control scheme 2 the key state is cleared so a held turn key fires only
					// once.
					game_keysDown = 0;
				}
			}
			game_kataTurnTimer += nDT;
			
			if (game_kataDashTimer > 0) {
				game_kataDashTimer += nDT;
				// Dash multiplier decays over the dash: timer 200 gives 5, 600 gives 3, 1000 gives
				// 1, and the dash ends once the timer passes 1000.
				game_kataDashSpeed = ((1200 - game_kataDashTimer) / 200);
				if (game_kataDashTimer > 1000) {
					game_kataDashSpeed = 1;
					game_kataDashTimer = 0;
					game_kataDashCounter = 0;
					game_kataDashTimeoutTimer = 0;
				}
			} else {
				game_kataDashSpeed = 1;
			}
			// Dash timeout only runs while strikes are at most 3; once puffed, no new dash can
			// start until the 10 second reset clears the strikes.
			if ((game_kataDashTimeoutTimer > 0) && (game_dashStrikes <= Device.GAME_DASH_MAX_STRIKES)) {
				game_kataDashTimeoutTimer += nDT;
				if (game_kataDashTimeoutTimer > Device.GAME_DASH_TIMEOUT) {	//timed out
					game_kataDashTimeoutTimer = 0;
				} else if (game_kataDashCounter > 2) {
					game_kataDashTimeoutTimer = 0;
					// A dash within 3000 of the previous one counts as a strike; the fourth such
					// strike puffs the prince and starts the puff HUD anim.
					if (game_Time < (game_lastDash + Device.GAME_DASH_COOLDOWN)) {
						game_dashStrikes += 1;
						if (game_dashStrikes > Device.GAME_DASH_MAX_STRIKES) {
						// puff!
							game_animPrinceHUD.Start(RESGLOBALS.GB_ANM_PRINCE_PUFFED, true, true);
							game_princePuffed = true;
						}
					}
					game_lastDash = game_Time;
					game_kataDashTimer = 1;
					game_kataDashSpeed = game_resized ? 2 : 4;
				}
			}
			// After 10000 with no dash the strikes and counter reset, and setting
			// game_animPrinceType to 666 forces the facing anim below to restart on this frame.
			if (game_Time > (game_lastDash + 10000)) {
				game_dashStrikes = 0;
				game_kataDashCounter = 0;
				game_lastDash = game_Time;
				game_animPrinceType = 666;
			}
			
			if (game_dashStrikes <= Device.GAME_DASH_MAX_STRIKES) {
				game_princePuffed = false;
			}
		}

		int newVel = game_nKataVel + strafeVel;
		
		int zoomScale = 3;
		if ((game_currentLevel >= 26) && (game_currentLevel <= 29)) {
			zoomScale = 4;
		}
		// When resized, the speed cap is scaled down by the zoom, e.g. game_maxSpeed 3000 gives
		// 2000 at zoom 3 and 1500 at zoom 4.
		int maxSpeed = game_resized ? ((game_maxSpeed * 2) / zoomScale) : game_maxSpeed;
		if (newVel > maxSpeed)
			newVel = maxSpeed;
		else if (newVel < -maxSpeed)
			newVel = -maxSpeed;

		// Velocity is scaled from 8.8 fixed point by nDT and by the dash multiplier; e.g. newVel
		// 1024, nDT 50, dash speed 1 gives (4 * 50 * 1000 * 1) >> 8 = 781.
		newVel = (((newVel >> 8) * nDT * 1000) * game_kataDashSpeed) >> 8;
		
		if (newVel != 0) {
			displacement.normalise();
			// The multiplier is zero, so speedScale is always 0 here and the clamp below forces it
			// to 1; the division by it is then a no-op.
			int speedScale = ((game_kataScreenSize * 0) / game_kataInitSize);
			speedScale = (speedScale < 1) ? 1 : speedScale;
			game_worldVel.val[0] += (((displacement.val[1] * newVel) / speedScale) >> 8) >> 2;
			game_worldVel.val[1] += (((displacement.val[0] * -newVel) / speedScale) >> 8) >> 2;
			
			// Roll angle grows with travel and shrinks with katamari size; game_kataScreenSize
			// below 16 makes the divisor zero and throws.
			int rot = ((newVel << 8) / (game_kataScreenSize >> 4));
			Quat newRot = new Quat(m_g, displacement, rot);
			newRot.rotate(currRot);
			currRot.set(newRot);

			game_animPrince.Update(nDT, false);
			game_animPrinceHUD.Update(nDT, false);
		}

		// handle knockback objs?
		game_worldVel.val[0] += game_worldImpulse.val[0];
		game_worldVel.val[1] += game_worldImpulse.val[1];
		game_worldImpulse.val[0] = game_reduceVal(game_worldImpulse.val[0], nDT << 3);
		game_worldImpulse.val[1] = game_reduceVal(game_worldImpulse.val[1], nDT << 3);
		
		// World velocity is clamped to plus or minus 2100 on each axis, after impulse, so
		// knockback cannot exceed the cap either.
		if (game_worldVel.val[0] > Device.MAX_KATA_VEL)
			game_worldVel.val[0] = Device.MAX_KATA_VEL;
		if (game_worldVel.val[0] < -Device.MAX_KATA_VEL)
			game_worldVel.val[0] = -Device.MAX_KATA_VEL;
		if (game_worldVel.val[1] > Device.MAX_KATA_VEL)
			game_worldVel.val[1] = Device.MAX_KATA_VEL;
		if (game_worldVel.val[1] < -Device.MAX_KATA_VEL)
			game_worldVel.val[1] = -Device.MAX_KATA_VEL;
		
		//apply the velocities
		game_worldPos.val[0] += game_worldVel.val[0];
		game_worldPos.val[1] += game_worldVel.val[1];
		
		// see which direction the katamari is facing and thus which direction the prince should be facing
		Vec3 xaxis = new Vec3(m_g);
		xaxis.val[0] = 1;
		xaxis.val[1] = 0;
		xaxis.val[2] = 0;
		Vec3 yaxis = new Vec3(m_g);
		yaxis.val[0] = 0;
		yaxis.val[1] = 1;
		yaxis.val[2] = 0;
		// The names are crossed on purpose: dotX uses the y axis (sideways, picks the flip) and
		// dotY uses the x axis (forward, picks the facing anim).
		int dotX = axis.dot(yaxis);
		int dotY = axis.dot(xaxis);
		
		if (dotX < 0) {
			game_princeFlipped = true;
		} else {
			game_princeFlipped = false;
		}
		
		boolean small_prince = (game_princeSize == 1);
		// we might need to change direction!
		if (dotY > 192) {	// 256 == facing AWAY from camera
			// An anim restarts only when the type changes, so it is not reset every frame; the HUD
			// prince keeps the puff anim while puffed.
			if (game_animPrinceType != (small_prince ? RESGLOBALS.GB_ANM_PRINCE_RUNE_S : RESGLOBALS.GB_ANM_PRINCE_RUNE)) {
				game_animPrinceType = (small_prince ? RESGLOBALS.GB_ANM_PRINCE_RUNE_S : RESGLOBALS.GB_ANM_PRINCE_RUNE);
				game_animPrince.Start(game_animPrinceType, true, game_princeFlipped);
				if (!game_princePuffed) {
					game_animPrinceHUD.Start(RESGLOBALS.GB_ANM_PRINCE_RUNE, true, game_princeFlipped);	//face away HUD prince
				}
			}
		} else if (dotY > 64) {
			if (game_animPrinceType != (small_prince ? RESGLOBALS.GB_ANM_PRINCE_RUND_S : RESGLOBALS.GB_ANM_PRINCE_RUND)) {
				game_animPrinceType = (small_prince ? RESGLOBALS.GB_ANM_PRINCE_RUND_S : RESGLOBALS.GB_ANM_PRINCE_RUND);
				game_animPrince.Start(game_animPrinceType, true, game_princeFlipped);
				if (!game_princePuffed) {
					game_animPrinceHUD.Start(RESGLOBALS.GB_ANM_PRINCE_RUND, true, game_princeFlipped);	//diag away HUD prince
				}
			}
		} else if (dotY > -64) {
			if (game_animPrinceType != (small_prince ? RESGLOBALS.GB_ANM_PRINCE_RUNC_S : RESGLOBALS.GB_ANM_PRINCE_RUNC)) {
				game_animPrinceType = (small_prince ? RESGLOBALS.GB_ANM_PRINCE_RUNC_S : RESGLOBALS.GB_ANM_PRINCE_RUNC);
				game_animPrince.Start(game_animPrinceType, true, game_princeFlipped);
				if (!game_princePuffed) {
					game_animPrinceHUD.Start(RESGLOBALS.GB_ANM_PRINCE_RUNC, true, game_princeFlipped);	//side HUD prince
				}
			}
		} else if (dotY > -192) {
			if (game_animPrinceType != (small_prince ? RESGLOBALS.GB_ANM_PRINCE_RUNB_S : RESGLOBALS.GB_ANM_PRINCE_RUNB)) {
				game_animPrinceType = (small_prince ? RESGLOBALS.GB_ANM_PRINCE_RUNB_S : RESGLOBALS.GB_ANM_PRINCE_RUNB);
				game_animPrince.Start(game_animPrinceType, true, game_princeFlipped);
				if (!game_princePuffed) {
					game_animPrinceHUD.Start(RESGLOBALS.GB_ANM_PRINCE_RUNB, true, game_princeFlipped);	//diag toward HUD prince
				}
			}
		} else {
			if (game_animPrinceType != (small_prince ? RESGLOBALS.GB_ANM_PRINCE_RUNA_S : RESGLOBALS.GB_ANM_PRINCE_RUNA)) {
				game_animPrinceType = (small_prince ? RESGLOBALS.GB_ANM_PRINCE_RUNA_S : RESGLOBALS.GB_ANM_PRINCE_RUNA);
				game_animPrince.Start(game_animPrinceType, true, game_princeFlipped);
				if (!game_princePuffed) {
					game_animPrinceHUD.Start(RESGLOBALS.GB_ANM_PRINCE_RUNA, true, game_princeFlipped);	//face toward HUD prince
				}
			}
		}
	}
	
	void DrawPrinceAndKatamari()
	{
		// In state 4 a negative game_rainbowInc hides the prince and katamari entirely.
		if (((game_state == Device.GAME_STATE_LEVEL_COMPLETE)) && (game_rainbowInc < 0)) {
			return;
		}
		
		int px = (game_worldPos.val[0] >> 8) - (scroller_xMap >> 8);
		int py = (game_worldPos.val[1] >> 8) - (scroller_yMap >> 8);
		int shadowHeight = (game_kataScreenSize >> 8) >> 1;
		system_DrawEllipse(px, py + ((game_kataScreenSize >> 8)) - (shadowHeight >> 1), game_kataScreenSize >> 8, shadowHeight, 64, 64, 64);	//draw a shadow
		// Sideways offset is scaled by 1.5 so the prince sits visibly beside the ball; e.g. axis y
		// 256 and size 20 gives -30.
		int xOffset = -axis.val[1] * (game_kataScreenSize >> 8) * 3 >> 8 >> 1;
		int yOffset = (axis.val[0] * (game_kataScreenSize >> 8)) >> 8;
		int hKata = (game_kataScreenSize >> 8);
		// The prince is drawn before the katamari when behind it (yOffset at most 0) and after it
		// when in front, giving simple depth order.
		if ((yOffset <= 0) && (game_princeSize != 0)) {
			system_DrawEllipse(px + xOffset, py + yOffset + hKata, game_princeSize << 1, game_princeSize << 1, 64, 64, 64);	//draw shadow
			game_animPrince.Draw(px + xOffset, py + yOffset + hKata, game_princeFlipped);
		}
		DrawKatamari(px, py);
		if ((yOffset > 0) && (game_princeSize != 0)) {	//prince in front of katamari
			system_DrawEllipse(px + xOffset, py + yOffset + hKata, game_princeSize << 1, game_princeSize << 1, 64, 64, 64);	//draw shadow
			game_animPrince.Draw(px + xOffset, py + yOffset + hKata, game_princeFlipped);
		}
	}
	
	/**
	 * Stuck objects are expected in ascending z order; the ball body is drawn once, at the first
	 * object with z at least 0, so those behind it are covered.
	 */
	void DrawKatamari(int x, int y)
	{
		int lastZ = -1;
		int localSize = (game_kataScreenSize >> 8);
		for (int i = 0; i < this.nStuckObjs; i++) {
			if ((lastZ < 0) && (stuckObjs[i].worldPos.val[2] >= 0)) {
				system_DrawCircle(x, y, localSize, game_kataColour_R, game_kataColour_G, game_kataColour_B);
			}

			int axisX = (stuckObjs[i].worldPos.val[0] >> 8) +  x;
			int axisY = (stuckObjs[i].worldPos.val[1] >> 8) +  y;
			
			// Height lifts the object on screen by half its z, giving a simple tilted view.
			axisY -= stuckObjs[i].worldPos.val[2] >> 1 >> 8;
			
			int nipple1size = game_resized ? 4 : 8;
			int nipple2size = game_resized ? 2 : 4;
			
			// Image ids 666 and 1337 are plain dots in the dark and light level colours; any other
			// id indexes game_pPickupTypes for its graphic.
			if (stuckObjs[i].img == 666) {
				system_DrawCircle(axisX, axisY, nipple1size, game_playAddOn ? game_addonColours[3] : variables.game_kataColours[game_currentLevel][3], game_playAddOn ? game_addonColours[4] : variables.game_kataColours[game_currentLevel][4], game_playAddOn ? game_addonColours[5] : variables.game_kataColours[game_currentLevel][5]);
			} else if (stuckObjs[i].img == 1337) {
				system_DrawCircle(axisX, axisY, nipple2size, game_playAddOn ? game_addonColours[6] : variables.game_kataColours[game_currentLevel][6], game_playAddOn ? game_addonColours[7] : variables.game_kataColours[game_currentLevel][7], game_playAddOn ? game_addonColours[8] : variables.game_kataColours[game_currentLevel][8]);
			}
			
			if ((stuckObjs[i].img != 666) && (stuckObjs[i].img != 1337)) {
				int img = game_pPickupTypes[stuckObjs[i].img][1];			//gfxImg
				game_drawPickupImgCentered(img, axisX, axisY);
			}
			lastZ = stuckObjs[i].worldPos.val[2];
		}
		// draw inner circle here if no stuck object was drawn in front of it (z-value in this instance is just a drawing index)
		if (lastZ < 0) {
			system_DrawCircle(x, y, localSize, game_kataColour_R, game_kataColour_G, game_kataColour_B);
		}
		
		// draw arrow indicating current heading
		if (game_drawDirArrow && game_state == Device.GAME_STATE_PLAY) {
			int triWidth = 9;
			
			int forwardX = (axis.val[1] * triWidth) >> 8;
			int forwardY = (-axis.val[0] * triWidth) >> 8;
			int rightX = (axis.val[0] * triWidth) >> 8;
			int rightY = (axis.val[1] * triWidth) >> 8;
			
			// The arrow sits 1.5 ball radii out along the heading, with a 9 pixel half-width.
			int offsetX = x + (((axis.val[1] * (localSize + (localSize >> 1))) >> 8));
			int offsetY = y + ((-axis.val[0] * (localSize + (localSize >> 1))) >> 8);
			
			int x0 = offsetX + rightX;
			int y0 = offsetY + rightY;
			int x1 = offsetX + forwardX;
			int y1 = offsetY + forwardY;
			int x2 = offsetX + -rightX;
			int y2 = offsetY + -rightY;
			
			int darkR = game_playAddOn ? game_addonColours[3] : variables.game_kataColours[game_currentLevel][3];	
			int darkG = game_playAddOn ? game_addonColours[4] : variables.game_kataColours[game_currentLevel][4];
			int darkB = game_playAddOn ? game_addonColours[5] : variables.game_kataColours[game_currentLevel][5];
			
			int lightR = game_playAddOn ? game_addonColours[6] : variables.game_kataColours[game_currentLevel][6];
			int lightG = game_playAddOn ? game_addonColours[7] : variables.game_kataColours[game_currentLevel][7];
			int lightB = game_playAddOn ? game_addonColours[8] : variables.game_kataColours[game_currentLevel][8];
			
			// The clip is reset to the full canvas so the arrow is not cut by an earlier clip.
			m_CurrentGraphics.setClip(0, 0, system_nCanvasWidth, system_nCanvasHeight);
			m_CurrentGraphics.setColor(lightR, lightG, lightB);
			m_CurrentGraphics.fillTriangle(x0, y0, x1, y1, x2, y2);
			
			// The second, dark triangle is drawn 3 pixels higher over the light one, so the light
			// one shows as its lower edge.
			y0 -= 3;
			y1 -= 3;
			y2 -= 3;
			
			m_CurrentGraphics.setColor(darkR, darkG, darkB);
			m_CurrentGraphics.fillTriangle(x0, y0, x1, y1, x2, y2);
		}
	}
	
	/**
	 * Corner images are assumed 8 by 8; the two rects fill the cross between them, so width and
	 * height must be at least 16.
	 */
	void DrawRoundedBox(int x, int y, int width, int height)
	{
		//corners
		asset_DrawImage(RESGLOBALS.GB_IMG_MISC_BOX_CORNER_TOP_LEFT, x, y);									// TOP_LEFT
		asset_DrawImage(RESGLOBALS.GB_IMG_MISC_BOX_CORNER_TOP_RIGHT, x + width - 8, y);						// TOP_RIGHT
		asset_DrawImage(RESGLOBALS.GB_IMG_MISC_BOX_CORNER_BOTTOM_RIGHT, x + width - 8, y + height - 8);		// BOTTOM_RIGHT
		asset_DrawImage(RESGLOBALS.GB_IMG_MISC_BOX_CORNER_BOTTOM_LEFT, x, y + height - 8);					// BOTTOM_LEFT
		//fill region
		system_FillRect(x + 8, y, width - 16, height, 0x1C264C);
		system_FillRect(x, y + 8, width, height - 16, 0x1C264C);
	}



	/**
	 * Appends a size as "Xm Ycm" or "Xcm Ymm" to globalI2Str, then draws it. nSize of 0 means the
	 * current game_kataSize is used.
	 */
	void PrintKatamariSize( int x, int y, int anchor, boolean bContinue, int nSize )
	{
		// When bContinue is true the text is appended to the existing string, so a caller can
		// build a label and a size into one draw.
		if( !bContinue )
			m_g.globalI2Str = "";
		// Sizes are fixed point with 8 fraction bits, so the integer part is centimetres. For
		// example, 0x1A40 gives 26cm, and 0x40 (64) / 26 gives 2mm.
		int cm = nSize == 0 ? game_kataSize >> 8 : nSize >> 8;
		int m = cm / 100;
		if( m > 0 )
		{
			m_g.globalI2Str = new StringBuffer().append( m_g.globalI2Str ).append( (m) ).toString();
			m_g.globalI2Str = new StringBuffer().append( m_g.globalI2Str ).append( ("m ") ).toString();
			// At 100m or more only the metre count is shown, without centimetres.
			if( m < 100 )
			{
				m_g.globalI2Str = new StringBuffer().append( m_g.globalI2Str ).append( (cm - (m*100)) ).toString();
				m_g.globalI2Str = new StringBuffer().append( m_g.globalI2Str ).append( ("cm") ).toString();
			}
		}
		else
		{
			// The 8-bit fraction (0..255) divided by 26 gives 0..9, read as millimetres.
			int mm =  ((nSize == 0 ? game_kataSize : nSize) & 0xFF) / 26;
			m_g.globalI2Str = new StringBuffer().append( m_g.globalI2Str ).append( (cm) ).toString();
			m_g.globalI2Str = new StringBuffer().append( m_g.globalI2Str ).append( ("cm ") ).toString();
			m_g.globalI2Str = new StringBuffer().append( m_g.globalI2Str ).append( (mm) ).toString();
			m_g.globalI2Str = new StringBuffer().append( m_g.globalI2Str ).append( ("mm") ).toString();
		}

		font_text.DrawSubstring( globalI2Str, 0, globalI2Str.length(), x, y, anchor );
	}
		


	/**
	 * Draws a rounded box sized to fit the wrapped text between nStartChar and nEndChar, then
	 * draws the text centred horizontally.
	 */
	void DrawWrappedTextbox( String pString, int nStartChar, int nEndChar, int xpos, int ypos, int width ) {

		final int BOX_BORDER = 4;
		final int YSPACING = 2;
		final int textXOffset = 5;

		int fHeight = font_text.GetHeight() + YSPACING;

		// The wrap width excludes the left and right text margins. The line count sets the box
		// height, so it must be measured before DrawRoundedBox.
		int numLines = font_text.GetSubstringWrappedNumLines( pString, nStartChar, (nEndChar - nStartChar), width - (textXOffset << 1), xpos + textXOffset,  ypos + 66, 1, 2);
		// For example, 3 lines with a font height of 10 give 3*12 + 8 = 44 pixels.
		int height = ((numLines * fHeight) + (BOX_BORDER << 1));

		DrawRoundedBox( xpos, ypos, width, height);
		font_text.DrawSubstringWrapped( pString, nStartChar, (nEndChar - nStartChar), width - (textXOffset << 1),  xpos + (width >> 1), ypos + YSPACING, 1, 2, 0, numLines );

	}
	
	int currentTextIndex = -1;
	/**
	 * Clears the keys that dismiss speech so a press still held from earlier does not skip the new
	 * text at once, then pauses the game while the box is shown.
	 */
	void initTriggerKingSpeechValues(int xpos, int ypos, int width)
	{
			// This mask is also the set of keys cleared when the speech ends.
			game_waitKeyCode = 0x3FF01BF;
			game_keysDown &= ~(game_waitKeyCode);
			game_keysDown &= ~(0x240);

			game_waitKeyTimer = scene_timer;
			game_kingSpeechStart = 0;
			game_kingSpeechXPos = xpos;
			game_kingSpeechYPos = ypos;
			game_kingSpeechWidth = width;
			game_waitKeyTriggered = false;
			game_kingSpeech = true;
			game_paused = true;

	}
	/**
	 * Starts a speech made of '^'-separated pages. An empty pString reuses the previous
	 * game_kingSpeechString.
	 */
	void TriggerKingSpeech(String pString, int xpos, int ypos, int width)
	{
		currentTextIndex = -1;
		
		// This is a reference comparison. Only the same empty-string instance counts as "keep the
		// previous text".
		if( pString != "" )
		    game_kingSpeechString = pString;

		//Is the string null or empty?
		if( game_kingSpeechString == null || game_kingSpeechString.length() == 0){
	        // With no text, the speech is not started and the game is not paused.
	        return;
		}
		
		//Init speech values
		initTriggerKingSpeechValues( xpos, ypos, width );		
	
		// ***********************************************
		// find the next end position
		// ***********************************************
	    game_kingSpeechEnd = system_FindFirst(game_kingSpeechString, game_kingSpeechStart, game_kingSpeechString.length(), '^');
		// A '^' before the end means there are more pages, so the skip key is allowed.
		if (game_kingSpeechEnd < game_kingSpeechString.length()) {
			game_skipKingSpeech = true;
		}
		else {
			game_skipKingSpeech = false;
		}

		//Animate the king
		game_kingTalkAnim.Start(RESGLOBALS.GB_ANM_KING_TALK, true, false);
		
	}
	/**
	 * Advances the speech by one page each time game_waitKeyTriggered is set. The skip key (0x40)
	 * ends the whole speech, but only when skipping is allowed and the key was pressed more than
	 * 500ms after the last key wait.
	 */
	void UpdateKingSpeech(){

		// *****************************************************
		// King Speech Update
		// *****************************************************
		if (game_kingSpeech) {
			if(game_waitKeyTriggered) {
				int len = 0;
				len =  game_kingSpeechString.length();

				// Moves past the next '^'. Once the start reaches the string length, the last page
				// has been shown.
				game_kingSpeechStart = system_FindFirst(game_kingSpeechString, game_kingSpeechStart+1, game_kingSpeechString.length(), '^') + 1;

				// ***********************************************
				// find the next end position
				// ***********************************************
				game_kingSpeechEnd = system_FindFirst(game_kingSpeechString, game_kingSpeechStart+1, game_kingSpeechString.length(), '^');
                
				// ***********************************************
				// Reached the end of the string
				// ***********************************************
					
				if (game_kingSpeechStart >= len) {
					game_keysDown &= ~game_waitKeyCode;
					game_waitKeyCode = -1;
					game_kingSpeech = false;
					game_paused = false;
				}
				else if (game_kingSpeechEnd >= len){
					// On the final page skipping is disabled, so the last page must be read.
					game_skipKingSpeech = false;
				}
					
				// All held keys are dropped so one press advances only one page.
				game_keysDown = 0;
				game_waitKeyTriggered = false;
			}
			else if ((game_keysDown & Device.GAME_KEY_NEGATIVE_SOFTKEY) == Device.GAME_KEY_NEGATIVE_SOFTKEY && game_waitKeyTimer < (scene_timer - 500) && game_skipKingSpeech) {
				game_kingSpeech = false;
				game_paused = false;
				game_waitKeyTimer = scene_timer;
			}
		}
			
		// The world impulse is zeroed every frame while no speech is active.
		if (!game_kingSpeech)
			game_worldImpulse.val[0] = game_worldImpulse.val[1] = game_worldImpulse.val[2] = 0;


	}
	void DrawKingSpeech(boolean drawkingHead ) {
		
		if (drawkingHead)
		{
			game_kingTalkAnim.Update(game_elapsedTime, false);
			// The head is centred using the width of image 502.
			int width = asset_GetImageWidth(RESGLOBALS.GB_IMG_MISC_KING_HEAD_00);
			game_kingTalkAnim.Draw((system_nCanvasWidth-width)>>1, system_nCanvasHeight>>3, false);
		}
		
		DrawWrappedTextbox(game_kingSpeechString, game_kingSpeechStart, game_kingSpeechEnd, game_kingSpeechXPos, game_kingSpeechYPos, game_kingSpeechWidth);

	}
	// *****************************************************
	// *****************************************************
	// Core Game Methods
	// *****************************************************
	// *****************************************************

	

	
	void DebugRender()
	{

		return;
	}
	/**
	 * Advances the tutorial and restarts both the stage timer and the key-wait timer from
	 * scene_timer.
	 */
	void NextTutorialStage() {
		game_waitKeyTimer = scene_timer;
		game_tutorialLastStageTime = scene_timer;
		game_tutorialStage++;
	}

	/**
	 * This is the tutorial state machine, run each update. Stages 0..14 form one tutorial and
	 * 666..682 another. Most "do" stages wait for the matching input, show a hint after 10s
	 * without it, and move on. The following stage repeats the hint every 10s until the input is
	 * seen.
	 */
	void UpdateTutorial() {


		int speechXPos = 5;
		int speechYPos = (system_nCanvasHeight>>1);
		int speechWidth = system_nCanvasWidth - 10;




		// Once the skip key is seen, stages 1 and 2 jump past their speeches.
		if ((game_keysDown & Device.GAME_KEY_NEGATIVE_SOFTKEY) == Device.GAME_KEY_NEGATIVE_SOFTKEY) {
			game_tutorialSkipSpeeches = true;
		}


		switch (game_tutorialStage) {
		case 0:
			if (scene_timer > 500 + game_tutorialLastStageTime) {
	
				game_tutorialContinue = false;
				
				TriggerKingSpeech(m_gameText.m_Text[148],  speechXPos,  speechYPos,  speechWidth);
	
					
	            NextTutorialStage();
			}
			break;

		case 1:
			if (game_tutorialSkipSpeeches) {
			
				NextTutorialStage();
			}
			else {
				game_skipKingSpeech = true;
				
				//If kingspeech is false add some
				if( !game_kingSpeech ){
					
					TriggerKingSpeech( m_gameText.m_Text[149],  speechXPos,  speechYPos,  speechWidth );
					
					NextTutorialStage();	
			    }
			}
			break;
		case 2:
			if (game_tutorialSkipSpeeches ) {
				NextTutorialStage();
				// Ends any speech already shown, so skipping at this point unpauses the game at
				// once.
				game_kingSpeech = false;
				game_paused = false;
			}
			else {
				game_skipKingSpeech = true;
				//If kingspeech is false add some
				if( !game_kingSpeech ){
					
					TriggerKingSpeech(m_gameText.m_Text[150], speechXPos,  speechYPos,  speechWidth);
					
					NextTutorialStage();	
				    game_tutorialStageComplete = false;
				}
			}
			break;
		case 3:
			if (!game_kingSpeech)
			{
				//Let's review
			    NextTutorialStage();
			}
			break;
			

			case 4:
			    if (game_tutorialStageComplete)
			    {
			    	NextTutorialStage();
			    }
			    else if ((game_keysDown & Device.GAME_KEY_DPAD_UP) == Device.GAME_KEY_DPAD_UP || 
			    		 (game_keysDown & Device.GAME_KEY_NUM2) == Device.GAME_KEY_NUM2 )
			    {
			    	game_tutorialStageComplete = true;
			    }
				else if(scene_timer > Device.TUTORIAL_TIMEOUT + game_tutorialLastStageTime) {
					TriggerKingSpeech(m_gameText.m_Text[151], speechXPos,  speechYPos,  speechWidth);
					NextTutorialStage();
			    }	
			    break;
			case 5:
			    if (game_tutorialStageComplete)
			    {
			    	NextTutorialStage();
			    }
			    else if ((game_keysDown & Device.GAME_KEY_DPAD_UP) == Device.GAME_KEY_DPAD_UP || 
			    		 (game_keysDown & Device.GAME_KEY_NUM2) == Device.GAME_KEY_NUM2 )
			    {
			    	game_tutorialStageComplete = true;
			    }
				else if(scene_timer > (Device.TUTORIAL_TIMEOUT + game_tutorialLastStageTime)) {
					TriggerKingSpeech(m_gameText.m_Text[152], speechXPos,  speechYPos,  speechWidth);
					NextTutorialStage();
				}
				break;

			

			case 6:
			    if (game_tutorialStageComplete)
			    {
			    	NextTutorialStage();
			    }
			    else if ((game_keysDown & Device.GAME_KEY_DPAD_UP) == Device.GAME_KEY_DPAD_UP || 
			    		 (game_keysDown & Device.GAME_KEY_NUM2) == Device.GAME_KEY_NUM2 )
			    {
			    	game_tutorialStageComplete = true;
			    }
				else if(scene_timer > (Device.TUTORIAL_TIMEOUT + game_tutorialLastStageTime)) {
					TriggerKingSpeech(m_gameText.m_Text[153], speechXPos,  speechYPos,  speechWidth);
					// The stage is not advanced here, so the hint repeats every 10s until the
					// input is done.
					game_tutorialLastStageTime = scene_timer;
	            }
				break;
			case 7:
				if( !game_kingSpeech ){
					game_tutorialContinue = true;
					
					if( scene_timer > (game_tutorialLastStageTime + Device.TUTORIAL_TIMEOUT ) ){
						NextTutorialStage();
					}
	
					if ((game_keysDown & Device.GAME_KEY_POSITIVE_SOFTKEY) == Device.GAME_KEY_POSITIVE_SOFTKEY) {
					    NextTutorialStage();
					}
	
				}
	
				break;
			case 8:

		        // Marks 0x80 as pressed so stage 9 is not blocked by a press still held from stage
		        // 7.
		        game_keysDown |= Device.GAME_KEY_POSITIVE_SOFTKEY;
				game_tutorialContinue = false;
				TriggerKingSpeech(m_gameText.m_Text[154], speechXPos,  speechYPos,  speechWidth);

				NextTutorialStage();
				game_tutorialStageComplete = false;
				break;
			case 9:
				if( !game_kingSpeech ){
					//Let's review
				    NextTutorialStage();
				}
				break;
			case 10:
			    if (game_tutorialStageComplete)
			    {
			    	NextTutorialStage();
			    }
			    else if (((game_keysDown & Device.GAME_KEY_DPAD_LEFT) == Device.GAME_KEY_DPAD_LEFT || 
			    		  (game_keysDown & Device.GAME_KEY_NUM4) == Device.GAME_KEY_NUM4 ||  
			    		  (game_keysDown & Device.GAME_KEY_DPAD_RIGHT) == Device.GAME_KEY_DPAD_RIGHT || 
			    		  (game_keysDown & Device.GAME_KEY_NUM6) == Device.GAME_KEY_NUM6 )  )

			    {
			    	game_tutorialStageComplete = true;
			    }
				else if(scene_timer > Device.TUTORIAL_TIMEOUT + game_tutorialLastStageTime) {
					TriggerKingSpeech(m_gameText.m_Text[155], speechXPos,  speechYPos,  speechWidth);
					NextTutorialStage();
			    }
				else if(scene_timer > (5*1000) + game_tutorialLastStageTime) {
					// A collision after 5s backdates the stage timer, so the hint triggers on the
					// next update.
					if( game_princeCollided )
					{
						game_tutorialLastStageTime = scene_timer - Device.TUTORIAL_TIMEOUT;
						game_princeCollided = false;
					}
				}
			    	
					
			    break;
			case 11:
			    if (game_tutorialStageComplete)
			    {
			    	NextTutorialStage();
			    }
			    else if (((game_keysDown & Device.GAME_KEY_DPAD_LEFT) == Device.GAME_KEY_DPAD_LEFT || 
			    		  (game_keysDown & Device.GAME_KEY_NUM4) == Device.GAME_KEY_NUM4 ||  
			    		  (game_keysDown & Device.GAME_KEY_DPAD_RIGHT) == Device.GAME_KEY_DPAD_RIGHT || 
			    		  (game_keysDown & Device.GAME_KEY_NUM6) == Device.GAME_KEY_NUM6 )  )

			    {
			    	game_tutorialStageComplete = true;
			    }
				else if(scene_timer > Device.TUTORIAL_TIMEOUT + game_tutorialLastStageTime) {
					TriggerKingSpeech(m_gameText.m_Text[156], speechXPos,  speechYPos,  speechWidth);
					game_tutorialLastStageTime = scene_timer;
			    }
				else if(scene_timer > (5*1000) + game_tutorialLastStageTime) {
					if( game_princeCollided )
					{
						game_tutorialLastStageTime = scene_timer - Device.TUTORIAL_TIMEOUT;
						game_princeCollided = false;
					}
				}
					
			    break;
			case 12:
				if( !game_kingSpeech ){
					game_tutorialContinue = true;
					if( scene_timer > (game_tutorialLastStageTime + Device.TUTORIAL_TIMEOUT ) ){
						
						NextTutorialStage();
						
			    	}
					if ((game_keysDown & Device.GAME_KEY_POSITIVE_SOFTKEY) == Device.GAME_KEY_POSITIVE_SOFTKEY) {
					
	
	
					    NextTutorialStage();
					}
				}
				break;
	


			case 13:

				game_tutorialContinue = false;
				TriggerKingSpeech( m_gameText.m_Text[157], speechXPos,  speechYPos, speechWidth );

				NextTutorialStage();
				break;
			
			
			case 14:
				if( !game_kingSpeech ){
					
					// Completion needs 1s of idle time after the speech and then a press of 0x80.
					if( scene_timer > ( game_tutorialLastStageTime + 1000 ) ){
						game_tutorialContinue = true;
						
						if ((game_keysDown & Device.GAME_KEY_POSITIVE_SOFTKEY) == Device.GAME_KEY_POSITIVE_SOFTKEY) {
							
							
							try{
								system_StartDelay();
								
								// This raises the count to at least 1 and unlocks the first level.
								// The config is saved before the game data is freed.
								if( game_tutorialsCompleted < 1 ) 
								{
									game_tutorialsCompleted = 1;
		
								}
								if( game_tutorialsCompleted == 1 ) 
								{
									
									game_levelsUnlocked |= 1;	
									
								}
								system_SaveAllConfigs();
								game_Free();
								scene_Transition( Device.SCENE_MENU_MAIN );
								m_menuMgr.setCurrentMenu(m_menuMgr.m_menuLevelSel);
								
							}catch(Exception e){
							}
						}
					}
				}
				// The reminder repeats every 30s while the tutorial waits for its end.
				if( scene_timer >  30000 + game_tutorialLastStageTime) {
					game_tutorialContinue = false;
					TriggerKingSpeech(m_gameText.m_Text[158], speechXPos,  speechYPos,  speechWidth);
					game_tutorialLastStageTime = scene_timer;
				}
				break;
			 

			
			
			case 666:
			    if (scene_timer > 500 + game_tutorialLastStageTime)
			    {
			    	TriggerKingSpeech(m_gameText.m_Text[159], speechXPos,  speechYPos,  speechWidth );
			    	NextTutorialStage();
					game_tutorialStageComplete = false;
			    }
			    break;
			case 667:
				if( !game_kingSpeech ){
					//Let's review
				    NextTutorialStage();
				}
				break;
			case 668:
			    if (game_tutorialStageComplete)
			    {
			    	NextTutorialStage();
			    }
			    else if (((game_keysDown & Device.GAME_KEY_NUM1) == Device.GAME_KEY_NUM1)  || 
			    		 ((game_keysDown & Device.GAME_KEY_NUM3) == Device.GAME_KEY_NUM3))
			    {
			    	game_tutorialStageComplete = true;
			    }
				else if(scene_timer >  Device.TUTORIAL_TIMEOUT + game_tutorialLastStageTime) {
					TriggerKingSpeech(m_gameText.m_Text[160], speechXPos,  speechYPos,  speechWidth  );
					NextTutorialStage();
			    }	
			    break;
			case 669:
			    if (game_tutorialStageComplete)
			    {
			    	NextTutorialStage();
			    }
			    else if (((game_keysDown & Device.GAME_KEY_NUM1) == Device.GAME_KEY_NUM1)  || 
			    		 ((game_keysDown & Device.GAME_KEY_NUM3) == Device.GAME_KEY_NUM3))
			    {
			    	game_tutorialStageComplete = true;
			    }
				else if(scene_timer > Device.TUTORIAL_TIMEOUT + game_tutorialLastStageTime) {
					TriggerKingSpeech(m_gameText.m_Text[161], speechXPos,  speechYPos, speechWidth );
					game_tutorialLastStageTime = scene_timer;
			    }
					
			    break;
			case 670:
				if( !game_kingSpeech ){
					game_tutorialContinue = true;
					if( scene_timer > (game_tutorialLastStageTime + Device.TUTORIAL_TIMEOUT ) ){
						
						NextTutorialStage();
						
						
				    }
	
					if ((game_keysDown & Device.GAME_KEY_POSITIVE_SOFTKEY) == Device.GAME_KEY_POSITIVE_SOFTKEY) {
	
	
	
					    NextTutorialStage();
					}
				}
				break;
		case 671:
			
			game_tutorialContinue = false;
	        TriggerKingSpeech( m_gameText.m_Text[162], speechXPos,  speechYPos,  speechWidth );

	        // Stops the key that advanced to this stage from also counting as input for stage 673.
	        game_keysDown &= ~Device.GAME_KEY_OK; //Clear the key just pressed
			NextTutorialStage();
			game_tutorialStageComplete = false;
			break;
		case 672:
			if( !game_kingSpeech ){
				//Let's review
			    if( scene_timer >  250 + game_tutorialLastStageTime )
			    {
			    	NextTutorialStage();
				}
				

			}
			break;
		case 673:
			if (game_tutorialStageComplete) {
				NextTutorialStage();
			} else if ((game_keysDown & Device.GAME_KEY_OK) == Device.GAME_KEY_OK
					|| (game_keysDown & Device.GAME_KEY_NUM5) == Device.GAME_KEY_NUM5) {
				game_tutorialStageComplete = true;
			} else if (scene_timer > Device.TUTORIAL_TIMEOUT + game_tutorialLastStageTime) {
				TriggerKingSpeech(
						m_gameText.m_Text[163],
						 speechXPos,
						 speechYPos,  speechWidth);
				NextTutorialStage();
			}
			break;

		case 674:
			if (game_tutorialStageComplete) {
				NextTutorialStage();
			} else if ((game_keysDown & Device.GAME_KEY_OK) == Device.GAME_KEY_OK
					|| (game_keysDown & Device.GAME_KEY_NUM5) == Device.GAME_KEY_NUM5) {
				game_tutorialStageComplete = true;
			} else if (scene_timer > Device.TUTORIAL_TIMEOUT + game_tutorialLastStageTime) {
				TriggerKingSpeech(
						m_gameText.m_Text[164], 
						 speechXPos,
						 speechYPos,
						 speechWidth);
				game_tutorialLastStageTime = scene_timer;
			}

			break;
		case 675:
			if (!game_kingSpeech) {
			//Let's review
			game_tutorialContinue = true;
			if( scene_timer > (game_tutorialLastStageTime + Device.TUTORIAL_TIMEOUT ) ){
				
				NextTutorialStage();
				
				
			}

			if ((game_keysDown & Device.GAME_KEY_POSITIVE_SOFTKEY) == Device.GAME_KEY_POSITIVE_SOFTKEY) {



			    NextTutorialStage();
			}
			}
			break;
			
		case 676:

			game_tutorialContinue = false;
			TriggerKingSpeech( m_gameText.m_Text[165], speechXPos,  speechYPos,  speechWidth );
			NextTutorialStage();
			game_tutorialStageComplete = false;
			break;
			
		case 677:
			if( !game_kingSpeech ){
				//Let's review
			    NextTutorialStage();
			}
			break;
			
		case 678:
		    if (game_tutorialStageComplete)
		    {
		    	NextTutorialStage();
		    }
		    else if (game_kataDashSpeed > 1)
		    {
		    	game_tutorialStageComplete = true;
		    }
			else if(scene_timer > Device.TUTORIAL_TIMEOUT + game_tutorialLastStageTime) {
				TriggerKingSpeech( m_gameText.m_Text[166] , speechXPos,  speechYPos, speechWidth );
				NextTutorialStage();
		    }	
		    break;
		case 679:
		    if (game_tutorialStageComplete)
		    {
		    	NextTutorialStage();
		    }
		    else if (game_kataDashSpeed > 1)
		     {
		     	game_tutorialStageComplete = true;
		    }
			else if(scene_timer > Device.TUTORIAL_TIMEOUT + game_tutorialLastStageTime) {
				TriggerKingSpeech( m_gameText.m_Text[167] , speechXPos,  speechYPos, speechWidth   );
				game_tutorialLastStageTime = scene_timer;
	        }
				
		    break;
		    
		case 680:
			if( !game_kingSpeech ){
				//Let's review
				game_tutorialContinue = true;
				if( scene_timer > (game_tutorialLastStageTime + Device.TUTORIAL_TIMEOUT ) ){
					
					NextTutorialStage();
					
		    	}

				if ((game_keysDown & Device.GAME_KEY_POSITIVE_SOFTKEY) == Device.GAME_KEY_POSITIVE_SOFTKEY) {
				    NextTutorialStage();
				}
		    }
			break;
			

			
		case 681:

			game_tutorialContinue = false;
			TriggerKingSpeech(m_gameText.m_Text[168], speechXPos,  speechYPos, speechWidth);
			NextTutorialStage();
			break;

		case 682:

			// This runs once the last speech ends. Here the count is incremented rather than set,
			// and the menu changes even if the transition throws.
			if (!game_kingSpeech ){
				system_StartDelay();
				game_tutorialsCompleted++;
				system_SaveAllConfigs();
				game_Free();
				try{
					scene_Transition( Device.SCENE_MENU_MAIN );
				}catch(Exception e){
				}
				m_menuMgr.setCurrentMenu(m_menuMgr.m_menuLevelSel);
			}
			break;
		}
	}


	
	/** Games asks the level whether we've beaten it */
	void CheckVictoryConditions() {
		switch(game_mode) {
		case Device.GAME_MODE_SIZE:
			// If we have no goalTime we must want it "at least" and never ends until we get it
			if (game_goalTime < 1) {
				// Size is stored with 8 extra fractional bits, so it is shifted down before
				// comparison with the goal size.
				if ((game_kataSize>>8) >= game_goalSize) {
					game_score = game_kataSize>>8;
					game_timeCompleted = game_Time;
					game_bVictory = true;
					game_EndLevel();
				}
			} else {
				if (game_Time > game_goalTime) {
					game_score = game_kataSize>>8;
					game_EndLevel();
				} else if (((game_kataLastSize>>8) >= game_goalSize) && !game_kingInterrupted) {
					String size = SizeToString(game_goalSize);
					m_g.system_sprintf(game_kingSpeechString, game_levelScript[1], "" + size, "-1", "-1", "-1");
					TriggerKingSpeech("", 5, system_nCanvasHeight>>1, system_nCanvasWidth-10);
					game_kingInterrupted = true;
					game_timeCompleted = game_Time;
					game_bVictory = true;
					game_timedPause = 500;
				}
			}
			break;

		case Device.GAME_MODE_OBJECT:
			if (game_goalSize < 0) {
				if (game_Time > game_goalTime) {
					game_timeCompleted = game_Time;
					if (game_score != 0) {
						game_bVictory = true;
					} else {
						game_bVictory = false;
					}
					game_EndLevel();
				} else if ((game_score & 0x8000) != 0) {
					game_timeCompleted = game_Time;
					game_bVictory = true;
					game_EndLevel();
				}
			} else {
				if (game_Time > game_goalTime) {
					game_timeCompleted = game_Time;
					game_bVictory = true;
					game_EndLevel();
				} else if(variables.game_levelData[game_currentLevel][6] == 0 && game_score >= 60) {
					game_timeCompleted = game_Time;
					game_bVictory = true;
					game_EndLevel();
				}
			}
			break;

		case Device.GAME_MODE_OBJECT_PAIRS:
			if (game_Time > game_goalTime) {
				game_timeCompleted = game_Time;
				game_numObjects = game_score;
				game_bVictory = true;
				game_EndLevel();
			}
			break;

		case Device.GAME_MODE_CHECKPOINTS:
			if (game_Time > game_goalTime) {
				// time up
				game_bVictory = false;
				game_EndLevel();
			} else if (game_score == (1<<(game_goalSize))) {
				game_timeCompleted = game_Time;
				// Example: goal time 60000 and finish at 20000 give 100000, so finishing sooner
				// scores more.
				game_score = (game_goalTime<<1)-game_Time;	// score grows with the time left
				game_bVictory = true;
				game_EndLevel();
			}
			break;

		case Device.GAME_MODE_DONT_TOUCH:
			if (game_Time > game_goalTime) {
				game_score = game_kataSize>>8;
				game_EndLevel();
			} else if (((game_kataLastSize>>8) >= game_goalSize) && !game_kingInterrupted) {
				String size = SizeToString(game_goalSize);
				m_g.system_sprintf(game_kingSpeechString, game_levelScript[1], "" + size, "-1", "-1", "-1");
				TriggerKingSpeech("", 5, system_nCanvasHeight>>1, system_nCanvasWidth-10);
				game_timeCompleted = game_Time;
				game_bVictory = true;
				game_kingInterrupted = true;
				game_timedPause = 500;
			}
			// A negative score ends the level as a loss even after the goal was reached in this
			// update.
			if (game_score < 0) {
				game_bVictory = false;
				game_EndLevel();
			}
			break;
		}
	}
	

	/** 
	 * Function handles the game loop grunt work
	 * Things like collision detection, object updates ect.
	 */
	void game_UpdatePlay(final int nDT) throws Exception {
		if(game_over)
			return;
		
		if (game_kingSpeech) {
			UpdateKingSpeech();
		}
		
		// While a timed pause runs, nothing else in the update advances, including the game clock
		// and objects.
		if (game_timedPause > 0) {
			game_timedPause -= nDT;
			return;
		}

		// The siren timer is reset every frame once less than 10 seconds remain, so it never
		// accumulates.
		if(game_goalTime - game_Time < Device.GAME_SIREN_DURATION)
		{
			game_sirenTimer += nDT;
			game_sirenTimer = 0;
		}
		if (!game_paused && (game_state != Device.GAME_STATE_LEVEL_COMPLETE) && !game_kingSpeech) {
			game_Time += nDT;
			game_elapsedTime = nDT;
			UpdateKatamari(nDT);
			game_collidePlayer();
		}
		game_CheckSpawning();

		if (!game_paused || game_kingSpeech) {
			for (int i = 0; i < game_objectCount; i++) {
				if (game_objects[i].m_active)
					game_objects[i].Update(nDT);
			}
		}

		// The camera aims 32 units ahead along the direction perpendicular to the rotation axis,
		// that is the direction of travel.
		int camTargetX = game_worldPos.val[0] + (axis.val[1] * 32);
		int camTargetY = game_worldPos.val[1] - (axis.val[0] * 32);

		camera_SetTarget(camTargetX, camTargetY);

		camera_Update(nDT);

		currRot.getMatrix(currMatrix);

		// Depth sort the stuck objects...
		int i;
		for(i = 0; i < nStuckObjs; i++) {
			stuckObjs[i].worldPos.set(stuckObjs[i].ballPos);
			stuckObjs[i].worldPos.transform3(currMatrix);
		}

		CapturedPoint tmp;
		int j;
		for(i = 1; i < nStuckObjs; i++) {
			tmp = stuckObjs[i];
			// Insertion sort by rotated depth (z) so stuck objects are drawn back to front; equal
			// depths keep their previous order.
			for(j = i - 1; j >= 0 && stuckObjs[j].worldPos.val[2] > tmp.worldPos.val[2]; j--) {
				stuckObjs[j + 1] = stuckObjs[j];
			}
			stuckObjs[j + 1] = tmp;
		}

		int currLevel = game_currentLevel;

		// The tweak value is in whole size units, so it is shifted up 8 bits to compare with the
		// fixed-point katamari size.
		if (game_kataSize > ((game_playAddOn ? game_addonTweakables[Device.INDEX_LEVEL_SHRINK_SIZE] : variables.game_levelTweakables[currLevel][Device.INDEX_LEVEL_SHRINK_SIZE]) << 8)) {
			if(		!game_playAddOn 
					&& 	!game_resized 
					&& !game_overlayRender
					&&	variables.game_levelData[currLevel][Device.INDEX_LEVEL_SHRINK_PACKFILE] > 0) {
				game_TriggerOverlay(2);
			}
		}

			
		if (game_tutorialMode) {
			UpdateTutorial();
		} else {
			CheckVictoryConditions();
		}
		
		if (game_missionBrief) {
			// hold 1 sec before showing the mission briefing
			if (scene_timer > 1000) {
				if (game_playAddOn) {
					String time = TimeToString(game_goalTime);
					String size = SizeToString(game_goalSize);
					m_g.system_sprintf(game_kingSpeechString, game_levelScript[0], "" + size, "" + time, "-1", "-1");
				} else {
					String time = TimeToString(game_goalTime);
					String size = SizeToString(game_goalSize);
					// Each level's briefing text takes its fill-in values in its own order; a
					// level not listed gets no text formatted.
					switch (game_currentLevel) {
					case 0:
						m_g.system_sprintf(game_kingSpeechString, game_levelScript[0], "" + time, "" + size, "-1", "-1");
						break;
					case 1:
					case 4:
					case 7:
					case 8:
						m_g.system_sprintf(game_kingSpeechString, game_levelScript[0], "" + size, "" + time, "" + time, "-1");
						break;
					case 2:
					case 3:
					case 5:
					case 6:
					case 9:
					case 10:
					case 12:
					case 13:
					case 15:
					case 18:
					case 19:
					case 20:
					case 22:
					case 25:
					case 27:
					case 28:
					case 30:
						m_g.system_sprintf(game_kingSpeechString, game_levelScript[0], "" + time, "" + time, "-1", "-1");
						break;
					case 11:
					case 14:
					case 16:
					case 17:
					case 21:
					case 23:
					case 24:
					case 26:
					case 29:
						m_g.system_sprintf(game_kingSpeechString, game_levelScript[0], "" + size, "" + time, "" + time, "-1");
						break;
					}
				}

				TriggerKingSpeech("", 5, system_nCanvasHeight>>1, system_nCanvasWidth-10);

				game_missionBrief = false;
				// Starting the clock slightly negative gives a short grace period once the
				// briefing ends.
				game_Time = -100;
				game_elapsedTime = -100;
				game_briefObjectives = true;

				game_keysDown = 0;
			}
		}		// if (game_missionBrief)
	}


	String SizeToString(int cmSize) {
		StringBuffer sizeString = new StringBuffer();

		// Example: 250 cm gives "2m 50cm", 200 gives "2m", and 40 gives "40cm".
		int metres = cmSize / 100;
		int cm = cmSize - (metres*100);

		if (metres > 0) {
			sizeString.append("" + metres + "m");
			if (cm > 0)
				sizeString.append(" " + cm + "cm");
		} else {
			sizeString.append("" + cm + "cm");
		}

		return sizeString.toString();
	}



	String TimeToString(int ms) {
		StringBuffer timeString = new StringBuffer();

		// Example: 90000 ms gives 1 minute and 30 seconds; the minute and second units come from
		// the game's text table.
		int seconds = ms / 1000;
		int minutes = seconds / 60;
		seconds = seconds - (minutes*60);

		if (minutes > 0) {
			timeString.append("" + minutes);
			if (minutes > 1)
				timeString.append(m_gameText.m_Text[331] + " ");
			else
				timeString.append(m_gameText.m_Text[331] + " ");
			if (seconds > 0)
				timeString.append(" " + seconds + m_gameText.m_Text[363] + " ");
		} else {
			timeString.append("" + seconds + m_gameText.m_Text[363] + " ");
		}

		return timeString.toString();
	}

	void game_TriggerOverlay(int overlayID) {
		game_rainbowSize = 0;
		game_rainbowInc = 1;

		// Start the overlay
		game_overlayTimer = 0;
		game_overlayRender = true;
	}
	int CircleSegmentIntersect(Vec3 C, int r, Vec3 A, Vec3 B, Vec3 P) {
		int ret = 1;

		AC.set(C);
		AC.val[0] -= A.val[0];
		AC.val[1] -= A.val[1];
		AC.val[2] -= A.val[2];

		AB.set(B);
		AB.val[0] -= A.val[0];
		AB.val[1] -= A.val[1];
		AB.val[2] -= A.val[2];

		int ab2 = (AB.dot(AB));
		// A zero-length segment cannot be projected onto, so it counts as no hit rather than
		// dividing by zero.
		if(ab2 == 0)
			return 0;

		int acab = (AC.dot(AB));
		// t is the projection of C onto AB as a fraction in 8.8 fixed point: 0 is A, 256 is B.
		// Example: AC.AB = 50 and AB.AB = 100 give t = 128, the midpoint.
		int t = (acab << 8) / ab2;

		// A projection outside the segment is clamped to its nearer end and reported as 2, an
		// end-point hit, rather than 1, a hit along the segment.
		if(t < 0) {
			t = 0;
			ret = 2;
		} else if(t > 256) {
			t = 256;
			ret = 2;
		}

		P.set(A);
		P.val[0] += ((t * AB.val[0]) >> 8);
		P.val[1] += ((t * AB.val[1]) >> 8);
		P.val[2] += ((t * AB.val[2]) >> 8);

		H.set(P);
		H.val[0] -= C.val[0];
		H.val[1] -= C.val[1];
		H.val[2] -= C.val[2];

		int h2 = (H.dot(H));
		int r2 = r * r;

		// Squared distances are compared to avoid a square root; returns 0 for no hit, otherwise 1
		// or 2, with P holding the closest point on the segment.
		return h2 > r2 ? 0 : ret;
	}
	void game_collidePlayer() {
		// Clamps the player inside the map edges, inset by the katamari size; the map size in
		// tiles is shifted up 12 bits to world units.
		if(game_worldPos.val[0] < game_kataScreenSize) {
			game_worldPos.val[0] = game_kataScreenSize;
			game_worldImpulse.val[0] = 0;
			game_princeCollided = true;
		}

		if(game_worldPos.val[1] < game_kataScreenSize) {
			game_worldPos.val[1] = game_kataScreenSize;
			game_worldImpulse.val[1] = 0;
			game_princeCollided = true;
		}

		if(game_worldPos.val[0] > (scroller_cxMap << 12) - game_kataScreenSize) {
			game_worldPos.val[0] = (scroller_cxMap << 12) - game_kataScreenSize;
			game_worldImpulse.val[0] = 0;
			game_princeCollided = true;
		}

		if(game_worldPos.val[1] > (scroller_cyMap << 12) - game_kataScreenSize) {
			game_worldPos.val[1] = (scroller_cyMap << 12) - game_kataScreenSize;
			game_worldImpulse.val[1] = 0;
			game_princeCollided = true;
		}


		Vec3 col = new Vec3(m_g); 
		Vec3 norm = new Vec3(m_g); 
		Vec3 A = new Vec3(m_g);
		Vec3 B = new Vec3(m_g);
		Vec3 wp   = new Vec3(m_g);
		Vec3 wpTmp   = new Vec3(m_g);
		Vec3 wpDiff = new Vec3(m_g);
		Vec3 toKata = new Vec3(m_g);

		int colType;
		int dot, mag;
		int nX;
		int nY;
		int nI;
		int nStartX;
		int nStartY;		
		int nEndX;
		int nEndY;	
		int wSize;		
		int wSizeDiff;

		B.val[2] = A.val[2] = col.val[2] = 0;

		// World position is kept 8 bits finer than map vertices, so it is shifted down to map
		// units before testing against lines.
		wp.val[0] = (game_worldPos.val[0]>>8);
		wp.val[1] = (game_worldPos.val[1]>>8);
		wpTmp.val[2] = wpDiff.val[2] = wp.val[2] = 0;
		
		// Query the grid to find all possible lines to collide with.
		wSize = (game_kataScreenSize>>8);
		wSize >>= 1;
		
		// The test circle's centre is offset by half the katamari size from the stored position.
		wp.val[0] += wSize;
		wp.val[1] += wSize;
				
		// Grid cells covered by the circle's bounding box; the indices must stay within the 16 by
		// 16 grid.
		nStartX = (wp.val[0]-wSize)/game_nGridSizeX;
		nEndX = (wp.val[0]+wSize)/game_nGridSizeX;
		nStartY = (wp.val[1]-wSize)/game_nGridSizeY;
		nEndY = (wp.val[1]+wSize)/game_nGridSizeY;

		// Extra reach of the test circle, taken from the speed
		wSizeDiff = (game_worldVel.normalise()>>6);

				
		for(nX = nStartX; nX <= nEndX; nX++) {
			for(nY = nStartY; nY <= nEndY; nY++) {
				
				for(nI=0; nI < 16; nI++) {
					int i = game_nGridLines[nX][nY][nI];
					if(i < 0)
						break;
									
					int v1 = game_map_lines[i][0];
					int v2 = game_map_lines[i][1];
	
					A.val[0] = game_map_vertices[v1][0];
					A.val[1] = game_map_vertices[v1][1];
					B.val[0] = game_map_vertices[v2][0];
					B.val[1] = game_map_vertices[v2][1];
					
					// adjust for the diff
					wpDiff.val[0] = (wSizeDiff*game_map_lines[i][4])>>8;
					wpDiff.val[1] = (wSizeDiff*game_map_lines[i][5])>>8;
					
					wpTmp.val[0] = wp.val[0] + wpDiff.val[0];
					wpTmp.val[1] = wp.val[1] + wpDiff.val[1];
					
					colType = CircleSegmentIntersect(wpTmp, wSize+wSizeDiff, A, B, col);
					if(colType != 0) { 
						toKata.val[0] = wpTmp.val[0] - A.val[0];
						toKata.val[1] = wpTmp.val[1] - A.val[1];
						toKata.val[2] = 0;

						norm.val[0] = game_map_lines[i][4];
						norm.val[1] = game_map_lines[i][5];
						norm.val[2] = 0;
						dot = (toKata.dot(norm)); 
						
						// Only pushes out when the circle centre lies on the normal's side of the
						// line, so lines are one-sided.
						if(dot > 0) {
							col.val[0] -= wpTmp.val[0];
							col.val[1] -= wpTmp.val[1];
							col.val[2] = 0; 

							// The offset to the contact point is scaled up by 8 bits before
							// normalising so the push-out stays in world-position units.
							col.val[0]<<=8; 
							col.val[1]<<=8;
	
							mag = col.normalise();
							
							// mag becomes contact distance minus radius, which is negative or zero
							// when overlapping; scaling the direction by it moves the player back
							// out to the circle's edge.
							mag -= (wSize+wSizeDiff)<<8; 
	
							col.val[0] = (col.val[0] * mag) >> 8; 
							col.val[1] = (col.val[1] * mag) >> 8;
	
							game_worldPos.val[0] += col.val[0]; 
							game_worldPos.val[1] += col.val[1];
	
							game_worldImpulse.val[0] = 0; 
							game_worldImpulse.val[1] = 0; 
							game_worldImpulse.val[2] = 0;
						}
					}
				}
			}
		}
	}

	
	boolean game_ObjInfront(int obj, int test) {		
		// Sort on the stored sort Y, then on X
		if (game_objects[obj].m_sortY > game_objects[test].m_sortY) {
			return true;
		} else if (game_objects[obj].m_sortY == game_objects[test].m_sortY) {
			if(game_objects[obj].m_x > game_objects[test].m_x)
				return true;
		}
		return false;
	}
	
	/** Game play rendering functions */
	void game_RenderPlay(final boolean bDrawSoftKeys) {
		if(game_over)
			return;

		// Clip to the whole canvas
		system_SetClip(0,0,system_nCanvasWidth,system_nCanvasHeight);

		// Render the local landscape,trees and that
		scroller_Render();

		// re-sort the objects
		int i;
		int j;
		int tmpID;

		if(game_bResortObjs) {
			for(i = 0; i < 190; i++) {
				TheGame.game_objectIDs[i] = i;
			}
			game_bResortObjs = false;
		}

		for(i = 1; i < game_objectCount; i++) {
			tmpID = TheGame.game_objectIDs[i];

			// Insertion sort of draw order: an object moves behind earlier ones while
			// game_ObjInfront says they lie in front, ordering by sort Y then X. Only the first
			// game_objectCount IDs are sorted.
			for(j = i - 1; j >= 0 && game_ObjInfront(TheGame.game_objectIDs[j], tmpID); j--) {
				TheGame.game_objectIDs[j + 1] = TheGame.game_objectIDs[j];
			}
			TheGame.game_objectIDs[j + 1] = tmpID;
		}

		boolean kataDrawn = false;
		for(i = 0; i < game_objectCount; i++) {
			// The prince and katamari are drawn once, just before the first object whose sort Y
			// lies below the player, so nearer objects overlap them; the check runs whether or not
			// that object is active.
			if(!kataDrawn && game_objects[TheGame.game_objectIDs[i]].m_sortY > game_worldPos.val[1]) {
				DrawPrinceAndKatamari();
				kataDrawn = true;
			}

			if(game_objects[TheGame.game_objectIDs[i]].m_active) {
				game_objects[TheGame.game_objectIDs[i]].Draw();
			}
		}

		// If no object lies below the player, or there are no objects, the player is drawn last on
		// top.
		if(!kataDrawn) {
			DrawPrinceAndKatamari();
			kataDrawn = true;
		}

		if (game_state == Device.GAME_STATE_PLAY) {
			RenderHUD(bDrawSoftKeys);
		}
	}


    /**
     * Also advances overlay state each frame: it sets game_paused, moves game_rainbowSize and can
     * reset the map, so skipping this call while the overlay runs stalls that sequence.
     */
    void RenderHUD(boolean bDrawSoftKeys) {
        // Smoothly animate size increase on the kata indicator
        if (game_kataLastSize < game_kataSize)
            game_kataLastSize += (game_kataSize - game_kataLastSize) / 10;

        // Draw size indicator
        if (!game_tutorialMode && !game_missionBrief) {
            // Base radius is a quarter of the shorter screen side, e.g. 240x320 gives 60.
            int nRadius = ((system_nCanvasWidth < system_nCanvasHeight) ? system_nCanvasWidth >> 2
                    : system_nCanvasHeight >> 2);

            {
                ////////////////////////////////////
                final int game_rectX = 0;
                final int game_rectY = 0;

                // Draw Progress Bar
                system_DrawCircle(game_rectX, game_rectY, nRadius, 70, 70, 70);
                system_DrawCircle(game_rectX, game_rectY, nRadius - 3, 0, 0, 0);
                {
                    {
                        // Radius in 8.8 fixed point so the divide below keeps a fraction; 60
                        // becomes 15360.
                        int nTopRadius = nRadius << 8;

                        int nDenom;
                        if (game_mode == 1 || game_mode == 2) {
                            // Collect modes scale against 1.25 times the goal. With goal 8 and
                            // score 4, nDenom = (10<<8)/5 = 512, so the inner circle is half the
                            // outer one. The +1 keeps a zero score from dividing by zero.
                            nDenom = ((game_goalSize + (game_goalSize >> 2)) << 8) / (game_score + 1);
                        } else if (game_mode == 3) {
                            // Checkpoint mode measures progress by the bit position
                            // game_findFirstBit returns for game_score; a result of zero or less
                            // falls back to nDenom = nTopRadius, which draws a one-pixel circle.
                            int num = game_findFirstBit(game_score);
                            if (num > 0)
                                nDenom = (game_goalSize << 8) / num;
                            else
                                nDenom = nTopRadius;
                        } else {
                            // Size mode takes the whole part of the 8.8 animated size; a size
                            // below 256 makes the divisor zero and throws.
                            nDenom = (game_goalSize << 8) / (game_kataLastSize >> 8);
                        }
                        // Clamping to 256 (1.0) keeps the filled circle from ever growing past the
                        // outer ring.
                        if (nDenom < 256)
                            nDenom = 256;
                        nRadius = (nTopRadius / nDenom);
                    }

                    // The filled circle is split into quarter-radius bands drawn from largest to
                    // smallest, so each smaller circle paints over the middle of the one before
                    // it.
                    int nSlice1 = (1 * nRadius) >> 2;
                    int nSlice2 = nSlice1 * 2;
                    int nSlice3 = nSlice1 * 3;

                    // Colour rows hold three RGB triples: entries 0-2, 3-5 and 6-8. Add-on play
                    // reads game_addonColours in place of the level row.
                    system_DrawCircle(game_rectX, game_rectY, nRadius,
                            (game_playAddOn ? game_addonColours[6]
                                    : variables.game_kataColours[game_currentLevel][6]),
                            (game_playAddOn ? game_addonColours[7]
                                    : variables.game_kataColours[game_currentLevel][7]),
                            (game_playAddOn ? game_addonColours[8]
                                    : variables.game_kataColours[game_currentLevel][8]));
                    system_DrawCircle(game_rectX, game_rectY, nRadius - 2,
                            (game_playAddOn ? game_addonColours[3]
                                    : variables.game_kataColours[game_currentLevel][3]),
                            (game_playAddOn ? game_addonColours[4]
                                    : variables.game_kataColours[game_currentLevel][4]),
                            (game_playAddOn ? game_addonColours[5]
                                    : variables.game_kataColours[game_currentLevel][5]));
                    system_DrawCircle(game_rectX, game_rectY, nSlice3,
                            (game_playAddOn ? game_addonColours[0]
                                    : variables.game_kataColours[game_currentLevel][0]),
                            (game_playAddOn ? game_addonColours[1]
                                    : variables.game_kataColours[game_currentLevel][1]),
                            (game_playAddOn ? game_addonColours[2]
                                    : variables.game_kataColours[game_currentLevel][2]));
                    system_DrawCircle(game_rectX, game_rectY, nSlice2,
                            (game_playAddOn ? game_addonColours[6]
                                    : variables.game_kataColours[game_currentLevel][6]),
                            (game_playAddOn ? game_addonColours[7]
                                    : variables.game_kataColours[game_currentLevel][7]),
                            (game_playAddOn ? game_addonColours[8]
                                    : variables.game_kataColours[game_currentLevel][8]));
                    system_DrawCircle(game_rectX, game_rectY, nSlice1,
                            (game_playAddOn ? game_addonColours[0]
                                    : variables.game_kataColours[game_currentLevel][0]),
                            (game_playAddOn ? game_addonColours[1]
                                    : variables.game_kataColours[game_currentLevel][1]),
                            (game_playAddOn ? game_addonColours[2]
                                    : variables.game_kataColours[game_currentLevel][2]));
                    PrintKatamariSize(game_rectX, game_rectY, 0, false, game_kataLastSize);
                }

                // Draw Goal Text
                if (game_mode == 1) {
                    // A goal size of zero or less means the level tracks its biggest item rather
                    // than a count.
                    if (game_goalSize > 0) {
                        TheGame.m_g.globalI2Str = "";
                        TheGame.m_g.globalI2Str += game_score;
                        TheGame.m_g.globalI2Str += " ";
                        TheGame.m_g.globalI2Str += m_gameText.m_Text[variables.game_levelData[game_currentLevel][8]];

                        font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), 0, font_text.GetHeight(), 0);
                    } else {
                        TheGame.m_g.globalI2Str = "";
                        {
                            // A negative id means nothing has been picked up yet, so "No" plus the
                            // objective name is shown instead.
                            if (game_biggestCowBearId >= 0) {
                                TheGame.m_g.globalI2Str += game_pPickupNames[game_biggestCowBearId];
                            } else {
                                TheGame.m_g.globalI2Str += "No ";
                                String objective = m_gameText.m_Text[variables.game_levelData[game_currentLevel][8]];
                                TheGame.m_g.globalI2Str += objective;
                            }
                        }
                        font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), 0, font_text.GetHeight(), 0);
                    }
                } else if (game_mode == 2) {
                    TheGame.m_g.globalI2Str = "";
                    TheGame.m_g.globalI2Str += game_score;
                    TheGame.m_g.globalI2Str += " pairs";

                    font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), 0, font_text.GetHeight(), 0);
                }
                if (game_goalTime > 0) {
                    {
                        TheGame.m_g.globalI2Str = "";
                        // Remaining time in milliseconds, clamped at zero once the limit passes.
                        int time = game_goalTime - game_Time;
                        if (time < 0) {
                            time = 0;
                        }
                        // Converts to whole seconds; 125400 ms becomes 125, shown as "2: 05".
                        time /= 1000;
                        int minutes = time / 60;
                        int seconds = time - (minutes * 60);
                        TheGame.m_g.globalI2Str += minutes;
                        TheGame.m_g.globalI2Str += ": ";
                        // Pads single-digit seconds with a leading zero.
                        if (seconds < 10) {
                            TheGame.m_g.globalI2Str += 0;
                            TheGame.m_g.globalI2Str += seconds;
                        } else {
                            TheGame.m_g.globalI2Str += seconds;
                        }
                    }
                    int nCenterX = system_nCanvasWidth;
                    int nCenterY = 0;
                    int nRadiusPie = 30;

                    // Elapsed fraction of the time limit in 8.8; half the time gives 128.
                    // game_goalTime is known to be positive here.
                    int nProgress = (game_Time << 8) / game_goalTime;
                    // Sweep angle in 8.8 fixed point, up to 90 degrees
                    int nAngle = 90 * nProgress;

                    int r1 = (game_playAddOn ? game_addonColours[3]
                            : variables.game_kataColours[game_currentLevel][3]);
                    int g1 = (game_playAddOn ? game_addonColours[4]
                            : variables.game_kataColours[game_currentLevel][4]);
                    int b1 = (game_playAddOn ? game_addonColours[5]
                            : variables.game_kataColours[game_currentLevel][5]);

                    int r = (game_playAddOn ? game_addonColours[6]
                            : variables.game_kataColours[game_currentLevel][6]);
                    int g = (game_playAddOn ? game_addonColours[7]
                            : variables.game_kataColours[game_currentLevel][7]);
                    int b = (game_playAddOn ? game_addonColours[8]
                            : variables.game_kataColours[game_currentLevel][8]);

                    // fillArc takes a bounding box, so the diameter is doubled from the radius and
                    // the box is centred on the top-right corner, leaving a quarter pie visible.
                    nRadiusPie <<= 1;
                    m_CurrentGraphics.setClip(0, 0, system_nCanvasWidth, system_nCanvasHeight);
                    m_CurrentGraphics.setColor(r1, g1, b1);
                    m_CurrentGraphics.fillArc(nCenterX - (nRadiusPie >> 1),
                            nCenterY - (nRadiusPie >> 1), nRadiusPie, nRadiusPie, -90, -90);
                    m_CurrentGraphics.setColor(r, g, b);
                    // The arc starts at -90 degrees like the background and sweeps by nAngle >> 8,
                    // at most 90 degrees when nProgress reaches 256.
                    m_CurrentGraphics.fillArc(nCenterX - (nRadiusPie >> 1),
                            nCenterY - (nRadiusPie >> 1), nRadiusPie, nRadiusPie, -90, -nAngle >> 8);

                    font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth - 1, 0, 2);
                }
            }
        }
        ////////////////////////////////////////////////////////////////////////
        // Last picked-up item
        {
            // Shows the last pickup for three seconds after it is collected.
            if (game_Time < game_lastPickupTime + Device.HUD_LAST_STUCK_TIMEOUT) {
                {
                    {
                        final int game_rectX = 25;
                        final int game_rectY = 15;
                        final int game_rectWidth = game_rectX;
                        final int game_rectHeight = game_rectY;

                        final int x = (game_rectX + 1);
                        final int y = (system_nCanvasHeight - game_rectHeight - 19 - 5);

                        system_DrawEllipse(x, y, game_rectWidth, game_rectHeight, 25, 152, 40);
                        // Column 1 of a pickup type row is the image id drawn in the bubble.
                        int imgID = game_pPickupTypes[game_lastPickupImg][1];
                        game_drawPickupImgCentered(imgID, x, y - 3);
                        font_text.DrawSubstring(game_pPickupNames[game_lastPickupImg], 0,
                                game_pPickupNames[game_lastPickupImg].length(), 3, y + 3, 0);
                    }
                }
            }
        }
        ////////////////////////////////////////////////////////////////////////
        // prince draw
        final int hud_world_width = asset_GetImageWidth(RESGLOBALS.GB_IMG_HUD_TOP_WORLD);
        final int hud_world_height = asset_GetImageHeight(RESGLOBALS.GB_IMG_HUD_TOP_WORLD);
        asset_DrawImage(RESGLOBALS.GB_IMG_HUD_TOP_WORLD, system_nCanvasWidth - hud_world_width, system_nCanvasHeight - hud_world_height);

        boolean flip;
        // A puffed prince is always drawn flipped, whatever game_princeFlipped says.
        if (game_princePuffed) {
            flip = true;
        } else {
            flip = game_princeFlipped;
        }
        game_animPrinceHUD.Draw(system_nCanvasWidth - (hud_world_width >> 1), system_nCanvasHeight - (hud_world_height >> 1), flip);

        // Update rainbow?
        if (game_overlayRender) {
            // The game stays paused for as long as the overlay runs; it is unpaused only when the
            // rainbow has shrunk below zero.
            game_paused = true;
            game_overlayTimer += game_elapsedTime;

            // The rainbow grows by at least one pixel per frame, faster on slow frames;
            // game_rainbowInc holds the direction.
            game_rainbowSize += (1 + (game_elapsedTime >> 2)) * game_rainbowInc;
            // Once the circles cover the screen height the growth reverses, and the level is
            // rebuilt while the view is hidden.
            if (game_rainbowSize >= system_nCanvasHeight) {
                game_rainbowInc = -1;

                // Reset level and camera, set values and render
                game_bIniting = true;
                game_resizeMap();
                // Clears held-key bits so no movement carries over into the rebuilt level.
                game_keysDown &= ~0x50000c;

                // Camera pos, we slide dependent on axis movement
                int new_x_cam = game_worldPos.val[0] + (axis.val[1] * 32);
                int new_z_cam = game_worldPos.val[1] - (axis.val[0] * 32);

                camera_SetTarget(new_x_cam, new_z_cam);

                // Fast forward blocks till stable
                for (int t = 0; t < 100; t++)
                    camera_Update(40);
                game_bIniting = false;
                // Signals that the map has been resized.
                game_resized = true;
            }

            // Screen position of the player: world and scroll positions are 8.8 fixed point.
            int nRainbowX = (game_worldPos.val[0] >> 8) - (scroller_xMap >> 8);
            int nRainbowY = (game_worldPos.val[1] >> 8) - (scroller_yMap >> 8);

            // Six circles from full size down to one sixth, each darker than the last, drawn
            // outermost first.
            if (game_rainbowSize > 0) {
                int nSize = game_rainbowSize;
                system_DrawCircle(nRainbowX, nRainbowY, nSize, 0, 0, 255);
                nSize = (game_rainbowSize * 5) / 6;
                system_DrawCircle(nRainbowX, nRainbowY, nSize, 0, 0, 200);
                nSize = (game_rainbowSize * 4) / 6;
                system_DrawCircle(nRainbowX, nRainbowY, nSize, 0, 0, 170);
                nSize = (game_rainbowSize * 3) / 6;
                system_DrawCircle(nRainbowX, nRainbowY, nSize, 0, 0, 130);
                nSize = (game_rainbowSize * 2) / 6;
                system_DrawCircle(nRainbowX, nRainbowY, nSize, 0, 0, 92);
                nSize = (game_rainbowSize * 1) / 6;
                system_DrawCircle(nRainbowX, nRainbowY, nSize, 0, 0, 30);
            } else if (game_rainbowSize < 0) {
                game_overlayRender = false;
                // Bit 2 of game_overlayStage records that the overlay has finished.
                game_overlayStage |= 2;
                game_paused = false;
            }
        }
        // king draw
        if (game_kingSpeech) {
            DrawKingSpeech(true);
        }
        // Objectives wait until the king's speech is over and keep the game paused while they
        // show.
        if (game_briefObjectives && !game_kingSpeech) {
            game_paused = true;
            DrawObjectives();
        }

        //////////////////////////////////////
        // Soft Key Text
        if (bDrawSoftKeys) {
            // Objectives and tutorial pauses show only a continue key, with the second key
            // cleared.
            if (game_tutorialContinue || (game_briefObjectives && !game_kingSpeech)) {
                {
                    system_clearSoftKey(1);
                    system_drawSoftKey(50, 0);
                }
            } else if (game_kingSpeech) {
                {
                    system_drawSoftKey(50, 0);
                    if (game_skipKingSpeech) {
                        // The skip key appears only when game_skipKingSpeech allows it.
                        system_drawSoftKey(52, 1);
                    } else {
                        system_clearSoftKey(1);
                    }
                }
            } else if (game_tutorialMode) {
                {
                    system_clearSoftKey(1);
                    // Tutorial stages 0 and 666 show no soft keys at all.
                    if (game_tutorialStage == 0 || game_tutorialStage == 666) {
                        system_clearSoftKey(0);
                    } else {
                        system_drawSoftKey(21, 0);
                    }
                }
            } else if (!game_missionBrief) {
                {
                    system_clearSoftKey(1);
                    system_drawSoftKey(21, 0);
                }
            }
        }
        //////////////////////////////////////
    }

    /**
     * Draws the mission brief box centred below mid-screen: a header, one or two goal lines and a
     * time line.
     */
    void DrawObjectives() {
        final int game_rectX = 4;
        final int game_rectY = system_nCanvasHeight >> 1;

        final int game_rectWidth = system_nCanvasWidth - (game_rectX << 1);

        final int nBorder = 4;
        final int nFontYSpace = 5;

        // How many lines?
        int nLineCount = 3;
        // Mode 4 and level 21 each draw an extra goal line, so the box gets one more row.
        if (game_mode == 4 || game_currentLevel == 21) {
            nLineCount++;
        }
        // Height is rows times (font height plus 5) plus a 4-pixel border top and bottom.
        final int game_rectHeight = ((font_text.GetHeight() + nFontYSpace) * nLineCount) + (nBorder << 1);

        DrawRoundedBox(game_rectX, game_rectY, game_rectWidth, game_rectHeight);

        int nCurLine = 0;
        int nYOffset = (font_text.GetHeight() + nFontYSpace);

        TheGame.m_g.globalI2Str = "";
        TheGame.m_g.globalI2Str += m_gameText.m_Text[418];
        TheGame.m_g.globalI2Str += " ";

        font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, game_rectY +
                nBorder, 1);
        nCurLine++;
        TheGame.m_g.globalI2Str = "";
        switch(game_mode) {
            case 0:
                // Level 21 adds its own line above the size goal.
                if (game_currentLevel == 21) {
                    TheGame.m_g.globalI2Str += m_gameText.m_Text[432];
                    TheGame.m_g.globalI2Str += " Michiru";
                    font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, game_rectY +
                            nBorder + (nCurLine * nYOffset), 1);
                    TheGame.m_g.globalI2Str = "";
                    nCurLine++;
                }
                {
                    TheGame.m_g.globalI2Str += m_gameText.m_Text[209];
                    TheGame.m_g.globalI2Str += ": ";
                    TheGame.m_g.globalI2Str += SizeToString(game_goalSize);
                }
                break;
            case 1:
            case 2:
                // Both branches build the same text, so the goal count does not change this line.
                if (game_goalSize < 1) {
                    TheGame.m_g.globalI2Str += ("" + m_gameText.m_Text[426] + " ");
                } else {
                    TheGame.m_g.globalI2Str += ("" + m_gameText.m_Text[426] + " ");
                }
                {
                    TheGame.m_g.globalI2Str += m_gameText.m_Text[variables.game_levelData[game_currentLevel][8]];
                }
                break;
            case 3:
                TheGame.m_g.globalI2Str += ("" + m_gameText.m_Text[433] + " ");
                TheGame.m_g.globalI2Str += game_goalSize;
                TheGame.m_g.globalI2Str += " checkpoints";
                break;
            case 4:
                TheGame.m_g.globalI2Str += (m_gameText.m_Text[430] + " ");
                String objectiveName = m_gameText.m_Text[variables.game_levelData[game_currentLevel][8]];
                TheGame.m_g.globalI2Str += objectiveName;
                // Mode 4 draws its first goal line here and leaves the size line to the shared
                // draw below.
                font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, game_rectY +
                        nBorder + (nCurLine * nYOffset), 1);
                nCurLine++;
                TheGame.m_g.globalI2Str = "";
                {
                    TheGame.m_g.globalI2Str += m_gameText.m_Text[431];
                    TheGame.m_g.globalI2Str += " ";
                    TheGame.m_g.globalI2Str += SizeToString(game_goalSize);
                }
                break;
        }
        // Draws the last goal line built by the switch; a mode with no case draws an empty line.
        font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, game_rectY + nBorder +
                (nCurLine * nYOffset), 1);

        nCurLine++;
        TheGame.m_g.globalI2Str = "";
        {
            TheGame.m_g.globalI2Str += m_gameText.m_Text[212];
            TheGame.m_g.globalI2Str += ": ";
            TheGame.m_g.globalI2Str += TimeToString(game_goalTime);
        }

        font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, game_rectY + nBorder +
                (nCurLine * nYOffset), 1);
    }


	boolean keyForDash = false;

	void game_KeyPressedPlay(int nGameCode) throws Exception {
		int i;

		if (game_timedPause > 0 || game_missionBrief)
			return;
		game_nTimeKeyHeld = 0;
		// In Tutorial Mode, no pausing on the welcome screen or after the lesson is finished
		if ((nGameCode & 0x80) == 0x80 && !game_kingSpeech
				&& !game_tutorialContinue && !game_briefObjectives
				&& (!game_tutorialMode || game_tutorialStage != 0 && game_tutorialStage != 666)) {
			system_StartDelay();
			game_Pause();
			return;
		}
		// Softkeys also pause the game
		if ((nGameCode & 0x200) == 0x200
                || (nGameCode & 0x400) == 0x400) {
			system_StartDelay();
			game_Pause();
			return;
		}

		// Process Game Key
		// UP
		if ((nGameCode & 1) == 1 || (nGameCode & 0x40000) == 0x40000) {
			// Ignore UP while DOWN is held
			if (game_controlScheme == 1
					&& ((game_keysDown & 2) == 2 || (game_keysDown & 0x1000000) == 0x1000000)) {
				// Under control scheme 1, an UP press arriving while DOWN is still held is dropped
				// from the code before it is merged into game_keysDown.
				nGameCode &= ~1;
				nGameCode &= ~0x40000;
			}
			// A new UP press always cancels any held DOWN, so game_keysDown never carries both
			// vertical directions at once.
			game_keysDown &= ~2;
			game_keysDown &= ~0x1000000;
			// Scheme 2 keeps a single direction active, so an UP press also clears LEFT and RIGHT.
			if (game_controlScheme == 2) {
				game_keysDown &= ~4;
				game_keysDown &= ~0x100000;
				game_keysDown &= ~8;
				game_keysDown &= ~0x400000;
			}
			// DOWN
		} else if ((nGameCode & 2) == 2 || (nGameCode & 0x1000000) == 0x1000000) {
			// Ignore DOWN while UP is held
			if (game_controlScheme == 1
					&& ((game_keysDown & 1) == 1 || (game_keysDown & 0x40000) == 0x40000)) {
				// Mirror of the UP case: under scheme 1, a DOWN press is dropped while UP is held.
				nGameCode &= ~2;
				nGameCode &= ~0x1000000;
			}
			game_keysDown &= ~1;
			game_keysDown &= ~0x40000;
			if (game_controlScheme == 2) {
				game_keysDown &= ~4;
				game_keysDown &= ~0x100000;
				game_keysDown &= ~8;
				game_keysDown &= ~0x400000;
			}
			// Control Scheme 2 - only one direction key held at a time
		} else if (game_controlScheme == 2) {
			// Scheme 2 allows one direction at a time, so a sideways press clears both vertical
			// bits and the opposite sideways bit.
			if ((nGameCode & 4) == 4 || (nGameCode & 0x100000) == 0x100000) {
				game_keysDown &= ~1;
				game_keysDown &= ~0x40000;
				game_keysDown &= ~2;
				game_keysDown &= ~0x1000000;
				game_keysDown &= ~8;
				game_keysDown &= ~0x400000;
			} else if ((nGameCode & 8) == 8 || (nGameCode & 0x400000) == 0x400000) {
				game_keysDown &= ~1;
				game_keysDown &= ~0x40000;
				game_keysDown &= ~2;
				game_keysDown &= ~0x1000000;
				game_keysDown &= ~4;
				game_keysDown &= ~0x100000;
			}
		} else {
			// Other schemes let a sideways key combine with a vertical one; only the opposite
			// sideways bit is cleared, and only its low bit, not the 0x100000/0x400000 alias.
			if ((nGameCode & 4) == 4 || (nGameCode & 0x100000) == 0x100000) {
				game_keysDown &= ~8;
			} else if ((nGameCode & 8) == 8 || (nGameCode & 0x400000) == 0x400000) {
				game_keysDown &= ~4;
			}
		}

        // Merge happens after the clearing above, so the pressed bits always survive even if they
        // were cleared as opposites.
        game_keysDown |= nGameCode;

		// Check If Player Responding To Tutorial
		if (game_waitKeyCode > 0) {
			if ((nGameCode & game_waitKeyCode) != 0) {
				// Ignore Double Taps
				if (game_waitKeyTimer < (scene_timer - 250)
						&& !game_tutorialContinue) {
					game_waitKeyTriggered = true;
					game_waitKeyTimer = scene_timer;
				}
			}
		}

		// Check if continuing from level objective
		if (((nGameCode & 0x80) == 0x80 || (nGameCode & 0x100) == 0x100 || (nGameCode & 0x200000) == 0x200000)
				&& game_briefObjectives && !game_kingSpeech) {
			// Override Game Paused. Its Just Effectively The Same Thing
			// Roll Camera To its Position
			for (i = 0; i < 400; i++)
				camera_Update(20);
			game_briefObjectives = false;
			game_paused = false;
			// Zero Katamari Key State
			game_keysDown = 0;
			game_kataDashCounter = 1;
			game_kataDashTimeoutTimer = 1;
			game_worldVel.val[0] = 0;
			game_worldVel.val[1] = 0;
			game_worldImpulse.val[0] = 0;
			game_worldImpulse.val[1] = 0;
		}
	}

	void game_KeyReleasedPlay(int nGameCode) {
		if (game_missionBrief)
			return;

		if (game_controlScheme == 1) {
			boolean clearKeys = false;
			// clearKeys is always true here, so the switch below has no effect and every release
			// in scheme 1 rebuilds the key state.
			clearKeys = true;
			switch (nGameCode) {
                case 1:
                case 2:
                case 4:
                case 8:
                case 131072:
                case 262144:
                case 524288:
                case 1048576:
                case 2097152:
                case 4194304:
                case 8388608:
                case 16777216:
                case 33554432:
                    clearKeys = true;
                    break;
			default:
				break;
			}

			if (clearKeys) {
				// Direction Released Override
				int direction = 0;

				// UP
                if ((game_keysDown & 1) == 1
                        || (game_keysDown & 0x40000) == 0x40000) {
					direction = 1;
                    // DOWN
				} else if ((game_keysDown & 2) == 2
						|| (game_keysDown & 0x1000000) == 0x1000000) {
					direction = -1;
				}

				// Zero the key state
				game_keysDown = 0;

				// Keep only the held direction
				game_keysDown = (direction == 0) ? 0
						: (direction == 1) ? 1 : 2;
			}

			// Clear Released Keys
			if ((nGameCode & 1) != 1
                    && (nGameCode & 0x40000) != 0x40000
                    && (nGameCode & 2) != 2
                    && (nGameCode & 0x1000000) != 0x1000000) {
				game_keysDown &= ~nGameCode;
			}
			// Control Scheme 2 - Dual Action Directional Keys
		} else if (game_controlScheme == 2) {
			// In scheme 2 only non-directional releases clear bits. A released direction stays in
			// game_keysDown until another direction press clears it.
			if ((nGameCode & 1) != 1
                    && (nGameCode & 0x40000) != 0x40000
                    && (nGameCode & 2) != 2
                    && (nGameCode & 0x1000000) != 0x1000000
                    && (nGameCode & 4) != 4
                    && (nGameCode & 0x100000) != 0x100000
                    && (nGameCode & 8) != 8
                    && (nGameCode & 0x400000) != 0x400000) {
				game_keysDown &= ~nGameCode;
			}
		}

		// A pending keyForDash turns this release into an UP release with game_kataDashKey already
		// set to 1, so the block below counts it as a repeat.
		if (keyForDash) {
			nGameCode = 1;
			game_kataDashKey = 1;
			keyForDash = false;
		}

		// Key To Be Used For Katamari Dash Manipulation
		if ((nGameCode & 1) == 1 || (nGameCode & 0x40000) == 0x40000) {
            // Player still pressing the same key, increment # presses in a row
			if ((game_kataDashKey == 1 || (game_kataDashKey == 0x40000))
					&& game_kataDashTimeoutTimer > 0) {
				game_kataDashCounter++;
				// Record First Press With Timer
			} else {
                // The stored key is always the low bit, even when the 0x40000 alias was released.
                game_kataDashKey = 1;
				game_kataDashCounter = 1;
				game_kataDashTimeoutTimer = 1;
			}
		}

		// Other directions only count outside Control Scheme 1
		if (game_controlScheme != 1) {
			if ((nGameCode & 4) == 4 || (nGameCode & 0x100000) == 0x100000) {
				// Player still pressing the same key, increment # presses in a row
				if ((game_kataDashKey == 4 || (game_kataDashKey == 0x100000))
						&& game_kataDashTimeoutTimer > 0) {
					game_kataDashCounter++;
					// Record First Press With Timer
				} else {
					game_kataDashKey = 4;
					game_kataDashCounter = 1;
					game_kataDashTimeoutTimer = 1;
				}
			} else if ((nGameCode & 8) == 8 || (nGameCode & 0x400000) == 0x400000) {
				// Player still pressing the same key, increment # presses in a row
				if ((game_kataDashKey == 8 || (game_kataDashKey == 0x400000))
						&& game_kataDashTimeoutTimer > 0) {
					game_kataDashCounter++;
					// Record First Press With Timer
				} else {
					game_kataDashKey = 8;
					game_kataDashCounter = 1;
					game_kataDashTimeoutTimer = 1;
				}
				// DOWN
			} else if ((nGameCode & 2) == 2 || (nGameCode & 0x1000000) == 0x1000000) {
				// Player still pressing the same key, increment # presses in a row
				if ((game_kataDashKey == 2 || (game_kataDashKey == 0x1000000))
						&& game_kataDashTimeoutTimer > 0) {
					game_kataDashCounter++;
					// Record First Press With Timer
				} else {
					game_kataDashKey = 2;
					game_kataDashCounter = 1;
					game_kataDashTimeoutTimer = 1;
				}
			}
		}

		game_nKeyPressed = 0;
		game_nTimeKeyHeld = 0;
	}

	// Level End
	void game_EndLevel() {
		// Add-on play skips progress saving. game_InitState(4) is expected to set game_state to 4,
		// so the block below is skipped.
		if (game_playAddOn) {
			game_InitState(Device.GAME_STATE_LEVEL_COMPLETE);
		}

		if (game_state != Device.GAME_STATE_LEVEL_COMPLETE) {
			// Level 21 only counts once the 0xF0000000 cutscene bits are set
			if (game_currentLevel == 21) {
				// Victory on level 21 is revoked unless at least one of the top four cutscene bits
				// has been set.
				if ((game_unlockedCutscenes & 0xF0000000) == 0)
					game_bVictory = false;
			}
			// Successful Completion Of Level
			if (game_bVictory) {
				// Save progress
				game_levelsCompleted |= (1 << game_currentLevel);
				// Unlock Next Objective Group if Level group complete
				for (int i = 0; i < 12; i++) {
					if ((variables.game_levelBatches[i] & (1 << game_currentLevel)) > 0) {
						if ((variables.game_levelBatches[i] & game_levelsCompleted) == variables.game_levelBatches[i]) {
							// Level 30 doesn't unlock the next group
							if (game_currentLevel != 30) {
								// Indexes batch i + 1, so a fully completed batch at index 11
								// would read past a 12-entry table.
								game_levelsUnlocked |= variables.game_levelBatches[i + 1];

								// Set Cutscene ID
								switch (i) {
									case 1:
										game_nCutscene = 1;
										break;
									case 3:
										game_nCutscene = 2;
										break;
									case 5:
										game_nCutscene = 3;
										break;
									case 7:
										game_nCutscene = 4;
										break;
									case 10:
										game_nCutscene = 5;
										break;
								}

								// Setup Cutscene For End Level If Not Yet
								// Viewed
								if ((game_unlockedCutscenes & (1 << (game_nCutscene - 1))) != 0)
									game_nCutscene = -1;
								else if (game_nCutscene > 0)
									game_unlockedCutscenes |= (1 << (game_nCutscene - 1));
								break;
							}
						}
					}
				}

				// Save High Score/Best Time
				if (game_kataSize > game_highScores[game_currentLevel][0]) {
					game_highScores[game_currentLevel][0] = game_kataSize;
					game_newBestScore = true;
				}
				// A lower time counts as better, so the stored best time must start high for the
				// first completion to register.
				if (game_timeCompleted < game_highScores[game_currentLevel][1]) {
					game_highScores[game_currentLevel][1] = game_timeCompleted;
					game_newBestTime = true;
				}
				if (game_numObjects > game_highScores[game_currentLevel][2]) {
					game_highScores[game_currentLevel][2] = game_numObjects;
					game_newBestNumObjects = true;
				}

				system_SaveAllConfigs();
			}
			game_InitState(Device.GAME_STATE_LEVEL_COMPLETE);
		}
	}

	// -----------------------------------------------
	// GAME MISC

	boolean requestSoundPlayerStart = false;
	boolean requestSoundPlayerStop = false;

	// "-1" if you want last track to be resumed
	public void game_StartMusic(int song) {

		try {
			if (song < 0)
				song = game_nMusicLastTrack;
			else
				game_nMusicLastTrack = song;

			// A negative song resumes game_nMusicLastTrack. A non-negative song is remembered even
			// when music ends up not playing.
			boolean bPlayMusic = variables.system_bMusicOn;

			if ((scene_nCurrentScene & Device.SCENE_GAME) != 0 && game_state == Device.GAME_STATE_PAUSED)
				bPlayMusic = false;

            // Sound effects are switched off here
            variables.system_bSfxOn = false;

			if ((scene_nCurrentScene & Device.SCENE_SPLASH) != 0 && m_splashScreen.nState < Device.SPLASH_STATE_KATAMARI)
				bPlayMusic = false;
			if ((scene_nCurrentScene & Device.SCENE_GAME) != 0 && game_state == Device.GAME_STATE_LEVEL_COMPLETE)
				bPlayMusic = false;

            if (variables.system_bSfxOn && (scene_nCurrentScene & Device.SCENE_GAME) == 0)
                bPlayMusic = true;

			if ((scene_nCurrentScene & Device.SCENE_SPLASH) != 0 && m_splashScreen.nState < Device.SPLASH_STATE_KATAMARI)
				bPlayMusic = false;

			if (!bPlayMusic) {
				game_StopMusic();
				return;
			}

			// Play The Song
			if (game_nMusicTrack == song)
				return;
			game_StopMusic();
			asset_LoadSound(song);
			m_g.asset_PlaySoundLooped(song);
			game_nMusicTrack = song;
		} catch (Exception e) {
		}
	}

	// Stop music if it is playing
	public void game_StopMusic() {
		// When game_nMusicTrack is -1, nothing is playing and the stop and free calls are skipped.
		if (game_nMusicTrack < 0)
			return;
		asset_StopSound(RESGLOBALS.GB_SND_THEME);
		asset_StopSound(RESGLOBALS.GB_SND_MUSIC_MENU);
		asset_StopSound(RESGLOBALS.GB_SND_LOOSE);
		asset_StopSound(RESGLOBALS.GB_SND_WIN);
		asset_StopAllSounds();
		asset_FreeSound(RESGLOBALS.GB_SND_THEME);
		asset_FreeSound(RESGLOBALS.GB_SND_MUSIC_MENU);
		asset_FreeSound(RESGLOBALS.GB_SND_LOOSE);
		asset_FreeSound(RESGLOBALS.GB_SND_WIN);
		game_nMusicTrack = -1;
	}

	// Popup Message
	void game_popupTextID(int msg, boolean highPriority) {
		game_popupText(m_gameText.m_Text[msg], highPriority);
	}

	void game_popupText(String msg, boolean highPriority) {
		// A high-priority popup cannot be replaced by a normal one until game_clearPopupText
		// resets the priority flag.
		if (game_popupPriority && !highPriority)
			return;

		game_popupPriority = highPriority;
		// Popups last 1500 game-time units from now. game_popupImage does not reset
		// game_popupPriority.
		game_popupTimer = game_Time + Device.POPUP_TEXT_TIMEOUT;
		game_popupImg = -1;
		game_popupString = msg;
	}

	void game_clearPopupText() {
		game_popupTimer = 0;
		game_popupImg = -1;
		game_popupPriority = false;
		game_popupString = null;
	}

	void game_popupImage(int id) {
		game_popupTimer = game_Time + Device.POPUP_TEXT_TIMEOUT;
		game_popupImg = id;
		game_popupString = null;
	}

	// Initialize Level Specifics
	void game_InitLevel(int level_id) {
		game_nLevelPackFile = variables.game_levelData[level_id][0];
		game_nLevelPackID = variables.game_levelData[level_id][1];

		// Don't Update These During Play
		if (!game_playAddOn) {
			game_mode = variables.game_levelData[level_id][2];
			game_princeSize = variables.game_levelData[level_id][5];
		}

		game_goalSize = game_playAddOn ? game_addonTweakables[1] : variables.game_levelTweakables[level_id][1];
		// Tweakable times are in seconds and converted to 1/1000 sec. For example, 90 becomes
		// 90000.
		game_goalTime = (game_playAddOn ? game_addonTweakables[0] : variables.game_levelTweakables[level_id][0]) * 1000;

		// Hard Mode cuts a quarter off the goal time
		if (game_difficultyHard)
			game_goalTime -= (game_goalTime >> 2);

		// Init Katamari Defaults
		game_kataInitSize = (game_playAddOn ? game_addonTweakables[2] : variables.game_levelTweakables[level_id][2]) << 8;

		// Update Game State Vars
		game_currentLevel = level_id;
		game_score = 0;
		// Objective type 3 starts its score at 1 instead of 0.
		if (game_mode == 3) {
			game_score = 1;
		}
	}

	// Game Paused -> Sets Up Screen
	void game_InitStatePaused() throws Exception {
		releaseAllKeys();

		game_paused_action = Device.PAUSED_ACTION_NONE;
		game_paused_arrow_movement = 0;

		game_StopMusic();
		asset_StopAllSounds();

		pause_topItem = 0;
		pause_curSelection = 0;
		pause_curShowMode = Device.PAUSED_SHOW_NOTHING;

		game_drawObjectives = false;

		// Paused Menu
		asset_LoadImage(RESGLOBALS.GB_IMG_MENU_OVERLAY_UP1, false);
		asset_LoadImage(RESGLOBALS.GB_IMG_MENU_OVERLAY_DOWN1, false);
	}

	void game_UpdatePaused(int nDT) throws Exception {
		// Update Sparkle Icon Animations
		m_menuMgr.menu_sparkleAnim.Update(nDT, false);

		// Process Paused Action
		if (game_paused_action != Device.PAUSED_ACTION_NONE) {
			// TOP MENU DESELECTION
			if (game_paused_action == Device.PAUSED_ACTION_CANCEL) {
				// Deselecting from a confirm sub-screen (modes 1 and 2) or the help list (mode 3)
				// returns to the main pause list, the help list at its first item as its Back key
				// does; otherwise it becomes selection 0, which resumes play.
				if (pause_curShowMode != Device.PAUSED_SHOW_NOTHING) {
					if (pause_curShowMode == Device.PAUSED_SHOW_HELP_MENU)
						pause_curSelection = 0;
					pause_curShowMode = Device.PAUSED_SHOW_NOTHING;
				} else {
					pause_curSelection = 0;
					game_paused_action = Device.PAUSED_ACTION_SELECT;
				}
			}

			// TOP MENU SELECTION
			if (game_paused_action == Device.PAUSED_ACTION_SELECT) {
				// Quit Level
				if (pause_curShowMode == Device.PAUSED_SHOW_EXIT_CONFIRMATION) {
					// Level data and the pause images 400 and 436 must be freed before leaving for
					// another scene.
					game_Free();
					// Free Pause Menu
					asset_FreeImage(RESGLOBALS.GB_IMG_MENU_OVERLAY_UP1);
					asset_FreeImage(RESGLOBALS.GB_IMG_MENU_OVERLAY_DOWN1);
					system_StartDelay();
					scene_Transition(Device.SCENE_MENU_MAIN);
					game_prevState = Device.GAME_STATE_PAUSED;
				} else if (pause_curShowMode == Device.PAUSED_SHOW_RESTART_CONFIRMATION) {
					// Retry Level
					game_Free();
					// Free Pause Menu
					asset_FreeImage(RESGLOBALS.GB_IMG_MENU_OVERLAY_UP1);
					asset_FreeImage(RESGLOBALS.GB_IMG_MENU_OVERLAY_DOWN1);
					if (game_tutorialMode) {
						// In tutorial mode, retry goes back to stage 0 for level 0 and to stage
						// 666 otherwise, instead of reloading the level definition.
						game_tutorialStage = (game_currentLevel == 0) ? 0 : 666;
					} else {
						game_missionBrief = true;
						game_InitLevel(game_currentLevel);
					}
					game_loadingIndex = 0;
					game_InitState(Device.GAME_STATE_LEVEL_LOADING);
					game_prevState = Device.GAME_STATE_PAUSED;
				} else if (pause_curShowMode == Device.PAUSED_SHOW_HELP_MENU) {
					switch (pause_curSelection) {
						case 9:
							system_StartDelay();
							m_menuMgr.InitDoc(54 + 38 * SplashScreen.langSelectedNumber, true);
							break;
						case 10:
							system_StartDelay();
							m_menuMgr.InitDoc(87 + 38 * SplashScreen.langSelectedNumber, true);
							break;
						case 11:
							system_StartDelay();
							m_menuMgr.InitDoc(52 + 38 * SplashScreen.langSelectedNumber, true);
							break;
						case 12:
							system_StartDelay();
							m_menuMgr.InitDoc(86 + 38 * SplashScreen.langSelectedNumber, true);
							break;
						case 13:
							system_StartDelay();
							m_menuMgr.InitDoc(53 + 38 * SplashScreen.langSelectedNumber, true);
							break;
						case 14:
							system_StartDelay();
							m_menuMgr.InitDoc(51 + 38 * SplashScreen.langSelectedNumber, true);
							break;
						default:
							break;
					}
				} else { // Pause Window
					switch (pause_curSelection) {
						// RESUME PLAY
						case 0:
							// Free Pause Menu
							asset_FreeImage(RESGLOBALS.GB_IMG_MENU_OVERLAY_UP1);
							asset_FreeImage(RESGLOBALS.GB_IMG_MENU_OVERLAY_DOWN1);
							// Resume restores the key mask saved before pausing, then clears it so
							// a later resume cannot reuse it.
							game_state = game_state_before_pause;
							game_keysDown = game_keysBeforePause;
							game_keysBeforePause = 0;
							// Start Music, If It Was Playing
							game_StartMusic(-1);
							game_prevState = Device.GAME_STATE_PAUSED;
							break;
						// RETRY PLAY
						case 1:
							// Retry is not offered while the game was still loading (state 2).
							if (game_state_before_pause != Device.GAME_STATE_LEVEL_LOADING)
								pause_curShowMode = Device.PAUSED_SHOW_RESTART_CONFIRMATION;
							break;
						// SHOW/HIDE LEVEL OBJECTIVES
						case 2:
							// Toggle Drawing System Objectives
							game_drawObjectives = !game_drawObjectives;
							break;
						// MUSIC TOGGLE
						case 3:
							system_toggleMusic();
							break;
						case 4:
							system_toggleVibration();
							break;
							// ARROW TOGGLE
						case 5:
							// Toggle Drawing King Directional Arrow
							game_drawDirArrow = !game_drawDirArrow;
							break;
							// CONTROL TOGGLE
						case 6:
							if (game_controlScheme == 1)
								game_controlScheme = 2;
							else
								game_controlScheme = 1;
							break;
							// HELP LIST - Set Page Mode To Options
						case 7:
							pause_curShowMode = Device.PAUSED_SHOW_HELP_MENU;
							pause_curSelection = 9;
							break;
							// QUIT LEVEL
						case 8:
							pause_curShowMode = Device.PAUSED_SHOW_EXIT_CONFIRMATION;
							break;
						default:
							break;
					}
				}

				// Reset Action Selection
				game_paused_action = Device.PAUSED_ACTION_NONE;
			} else
				game_paused_action = Device.PAUSED_ACTION_NONE;
		}

		// Update game engine if is scrolling window
		if (m_menuMgr.m_show_mode == 1) {
			game_nTimeKeyHeld += nDT;
			if (game_nTimeKeyHeld > 100) {
				game_nTimeKeyHeld = 0;

				// UP
				if ((game_nKeyPressed & 1) == 1
						|| (game_nKeyPressed & 0x40000) == 0x40000) {
					if (m_menuMgr.yDocStart > 0) {
						// The following check for a value below 0 cannot trigger after the guard
						// above.
						m_menuMgr.yDocStart--;
						if (m_menuMgr.yDocStart < 0)
							m_menuMgr.yDocStart = 0;
					}
					// DOWN
				} else if ((game_nKeyPressed & 2) == 2
						|| (game_nKeyPressed & 0x1000000) == 0x1000000) {
					// Scrolls down only while lines remain below the visible rows minus two. Other
					// shown code does not set a scroll interval; 100 ms here gives about 10 rows
					// per second.
					if (m_menuMgr.yDocStart + (m_menuMgr.canvasHeight / m_menuMgr.rowHeight) - 2 < m_menuMgr.docLineCount)
						m_menuMgr.yDocStart++;
				}
			}
		}

	}



	void game_RenderPaused()
    {
		GameText gameText = m_gameText;

		if(m_menuMgr.m_show_mode == 1)
		{
			system_FillRect(0, 0, system_nCanvasWidth, system_nCanvasHeight,
			                0x4C9ED0);
			system_SetClip(0, 0, system_nCanvasWidth, m_menuMgr.canvasHeight);
			int tmpPosY = 0;
			tmpPosY  += m_menuMgr.yOffset;
			m_menuMgr.ShowDocPage(tmpPosY, m_menuMgr.yDocStart, m_menuMgr.canvasHeight / m_menuMgr.rowHeight);

			// scroll bar when the document is taller than the view
			if(m_menuMgr.docLineCount * m_menuMgr.rowHeight > m_menuMgr.canvasHeight)
			{
				tmpPosY = 0;
				int menubar_height = m_menuMgr.canvasHeight - tmpPosY;
				system_SetClip(0, 0, system_nCanvasWidth, system_nCanvasHeight);
				system_FillRect(system_nCanvasWidth - 5, tmpPosY, 4, menubar_height, 0x2E5065);
				// The thumb offset is proportional to the first shown line; e.g. a 200-pixel bar,
				// yDocStart 10 and 40 lines put it at 50.
				tmpPosY = tmpPosY + (menubar_height * m_menuMgr.yDocStart/m_menuMgr.docLineCount);
				// The thumb length is the visible-row fraction of the document; it is clamped
				// below so it never runs past the bar.
				int lenBar = menubar_height * (menubar_height / m_menuMgr.rowHeight)/(m_menuMgr.docLineCount + 1);
				if((tmpPosY + lenBar - 0) > menubar_height)
				    lenBar = (menubar_height - tmpPosY + 0);
				system_FillRect(system_nCanvasWidth - 4, tmpPosY, 2, lenBar, 0xFFFFFF);
			}
			system_drawSoftKeyBG();
			system_drawSoftKey(13, 1);
		}
		else
		{
			system_SetClip(0, 0, system_nCanvasWidth, system_nCanvasHeight);
			system_FillRect(0, 0, system_nCanvasWidth, system_nCanvasHeight, 0x000000);

			if(pause_curShowMode == Device.PAUSED_SHOW_EXIT_CONFIRMATION)
			{
				font_text.DrawSubstringWrapped(gameText.m_Text[19], 0, gameText.m_Text[19].length(), system_nCanvasWidth, system_nCanvasWidth>>1, system_nCanvasHeight>>1, 5, 2, -1, -1);
			    system_drawSoftKeyBG();
			    system_drawSoftKey(2, 1);
			    system_drawSoftKey(1, 0);

			}
			else if (pause_curShowMode == Device.PAUSED_SHOW_RESTART_CONFIRMATION)
			{
				font_text.DrawSubstringWrapped(gameText.m_Text[18], 0, gameText.m_Text[18].length(), system_nCanvasWidth, system_nCanvasWidth>>1, system_nCanvasHeight>>1, 5, 2, -1, -1);
				system_drawSoftKeyBG();
			    system_drawSoftKey(2, 1);
			    system_drawSoftKey(1, 0);
			}
			else
			{
				int yy = 20;

				DrawDialogBox(yy - 18, 216);

				if (pause_curShowMode != Device.PAUSED_SHOW_HELP_MENU)
					font_text.DrawSubstring(gameText.m_Text[21], 0,
					                        (gameText.m_Text[21]).length(), system_nCanvasWidth>>1,
					                        yy - 3,	 5);
				else
					font_text.DrawSubstring(gameText.m_Text[7], 0,
					                        (gameText.m_Text[7]).length(), system_nCanvasWidth>>1,
					                        yy - 3, 5);
				int pauseTitleWidth = font_text.GetSubstringWidth(gameText.m_Text[21], 0, (gameText.m_Text[21]).length()) + 5;
				system_DrawLine((m_g.system_nCanvasWidth - pauseTitleWidth)>>1, yy + (font_text.GetHeight()>>1) - 1,
					(m_g.system_nCanvasWidth + pauseTitleWidth)>>1 , yy + (font_text.GetHeight()>>1) - 1, 0xFFFFFFFF);

				yy += 18;

				// Rows that fit below the title, 18 pixels each, after reserving 18 for the soft
				// key bar and 19 for the margin; e.g. a 320-high canvas gives (320 - 38 - 18 - 19)
				// / 18 = 13.
				pause_numDrawnItems = system_nCanvasHeight - yy - 18;
				pause_numDrawnItems -=  19;
				pause_numDrawnItems /= 18;

				int selectionOffset = 0;

				// the level sub-menu uses items 9..14
				if(pause_curShowMode == Device.PAUSED_SHOW_HELP_MENU)
				{
					selectionOffset = 9;
					pause_topItem = 0;
					pause_curSelection -= 9;
				}

				// Keeps the selection inside the visible window by scrolling the top item just far
				// enough up or down.
				if(pause_topItem > pause_curSelection)
				{
					pause_topItem = pause_curSelection;
				}
				else if((pause_curSelection - pause_topItem) > (pause_numDrawnItems - 1) )
				{
					pause_topItem = pause_curSelection - pause_numDrawnItems +1;
				}

				if(((scene_timer >> 9) & 1) == 1)
				{
					// The up arrow means items sit above the visible window; the down arrow below
					// means items remain past pause_topItem + pause_numDrawnItems (9 items in the
					// main menu, 6 in the level sub-menu).
					if(pause_topItem > 0)
					{
						asset_DrawImage(RESGLOBALS.GB_IMG_MENU_OVERLAY_UP1, (system_nCanvasWidth>>1) - 4, yy - 11);
					}

					int numItems = (pause_curShowMode == Device.PAUSED_SHOW_HELP_MENU) ? 6 : 9;
					if((pause_topItem + pause_numDrawnItems) < numItems)
					{
						int yPos = yy + 0 + ((pause_numDrawnItems) * (18));
						asset_DrawImage(RESGLOBALS.GB_IMG_MENU_OVERLAY_DOWN1, (system_nCanvasWidth>>1) - 4, yPos);
					}

				}

				int i = pause_curSelection - pause_topItem;

			    DrawSelection(yy + (18 * i), false);
			    if(		(pause_curSelection == 3 || pause_curSelection == 4 || pause_curSelection == 6 || pause_curSelection == 5)
			    		&& pause_curShowMode != Device.PAUSED_SHOW_HELP_MENU && ((scene_timer >> 9) & 1) == 1)
			    {
			    	game_DrawPrevIcon(60, yy + (18 * i) + 7);
			    	game_DrawNextIcon(system_nCanvasWidth - 60 - 4, yy + (18 * i) + 7);
			    }

				// The loop stops at the end of the window or at the last item of the active list,
				// whichever comes first.
				for (i = selectionOffset; i < selectionOffset + pause_numDrawnItems &&
									     ((pause_curShowMode == Device.PAUSED_SHOW_HELP_MENU) ? (i + pause_topItem < 15) : (i + pause_topItem < 9)); i++)
				{
					// yy is nudged down one pixel for the text and back up after it, so each row
					// still advances exactly 18.
					yy++;
					int tmpClipWidth = m_g.system_nCanvasWidth - 114;
					int xx = system_nCanvasWidth>>1;
					String menuBuffer = "";
		            switch(i + pause_topItem)
		            {
						case 0:
							menuBuffer = gameText.m_Text[23];
							break;
						case 1:
		                	menuBuffer = gameText.m_Text[25];
		                	break;

		               case 2:
							menuBuffer = gameText.m_Text[417];
		                	break;
		                case 3:
		                {
		                	int musicTxt = (Variables.system_bMusicOn) ? 36 : 37;
		                	menuBuffer = gameText.m_Text[musicTxt];
		                	// Toggle rows are narrowed by 20 pixels to leave room for the
		                	// prev/next icons drawn beside them.
		                	tmpClipWidth = tmpClipWidth - 20;
		                }
		                	break;
		                case 4:
		                {
		                	int vTxt = (Variables.system_bVibrationOn) ? 34 : 35;
		                	menuBuffer = gameText.m_Text[vTxt];
		                	tmpClipWidth = tmpClipWidth - 20;
		                }
		                	break;
		                case 5:
		                {
		                	int arrowsText = (game_drawDirArrow) ? 41 : 42;
		                	menuBuffer = gameText.m_Text[arrowsText];
		                	tmpClipWidth = tmpClipWidth - 20;
		                }
		                	break;
		                case 6:
		                {
		                	int controls = (game_controlScheme == 1) ? 43 : 44;
		                	menuBuffer = gameText.m_Text[controls];
		                	tmpClipWidth = tmpClipWidth - 20;
		                }
		                	break;

		                case 7:
		                	menuBuffer = gameText.m_Text[7];
		                	break;

		                case 8:
		                	menuBuffer = gameText.m_Text[24];
		                	break;

		                case 9:
		                	menuBuffer = gameText.m_Text[28];
		                	break;
		                case 10:
		                	menuBuffer = gameText.m_Text[29];
		                	break;
		                case 11:
		                	menuBuffer = gameText.m_Text[30];
		                	break;
		                case 12:
		                	menuBuffer = gameText.m_Text[31];
		                	break;
		                case 13:
		                	menuBuffer = gameText.m_Text[32];
		                	break;
		                case 14:
		                	menuBuffer = gameText.m_Text[33];
		                	break;

		                default:
		                	yy--;
		                    continue;
		           	}
			           	m_menuMgr.auto_scroll_text(menuBuffer, xx, yy, tmpClipWidth, i, pause_curSelection, 0);
			           	yy--;
			           	yy += 18;
		           }

					system_SetClip(0, 0, system_nCanvasWidth, system_nCanvasHeight);
					system_drawSoftKeyBG();

					if(pause_curShowMode == Device.PAUSED_SHOW_HELP_MENU)
					{
						system_drawSoftKey(11, 0);
						system_drawSoftKey(13, 1);
						// Restores the +9 offset removed before drawing, so key handling again
						// sees values 9..14.
						pause_curSelection += 9;
					}
					else
					{
						system_drawSoftKey(23, 1);
						if(game_drawObjectives)
							system_drawSoftKey(12, 0);
						else
							system_drawSoftKey(11, 0);
					}
      	  	}
		}
		if(game_drawObjectives)
        	DrawObjectives();
    }

	void game_KeyPressedPaused(int nGameCode) throws Exception
	{
		// Input is ignored until scene_timer reaches 400, so a held key from before the pause
		// cannot act at once.
		if(scene_timer < 400)
			return;

		if(m_menuMgr.m_show_mode == 1)
		{
			// help text: hold up / down to scroll
			if (!m_menuMgr.scrolling )
			{
				if(	(nGameCode & 0x1) == 0x1 || (nGameCode & 0x40000) == 0x40000)
				{
					game_nKeyPressed = 1;
					// A starting hold time above 100 seeds the scroll timer so that held scrolling
					// starts without the usual delay.
					game_nTimeKeyHeld = 101;
				}
				else if( (nGameCode & 0x2) == 0x2 || (nGameCode & 0x1000000) == 0x1000000)
				{
					game_nKeyPressed = 2;
					game_nTimeKeyHeld = 101;
				}
				else
				{
					game_nKeyPressed = 0;
					game_nTimeKeyHeld = 0;
				}
			}

			// Any back/select key closes the help document and frees it before returning to the
			// pause menu.
			if((nGameCode & 0x40) == 0x40 ||
				(nGameCode & 0x200) == 0x200 ||
				(nGameCode & 0x400) == 0x400)
			{
				m_menuMgr.FreeDoc();
				m_menuMgr.m_show_mode = 0;
			}
		}
		else if((nGameCode & 0x40) == 0x40 || (nGameCode & 0x200) == 0x200 || (nGameCode & 0x400) == 0x400)
		{
			// Back from the level sub-menu returns to the main pause list at the first item rather
			// than leaving the pause.
			if(pause_curShowMode == Device.PAUSED_SHOW_HELP_MENU)
			{
				pause_curShowMode = Device.PAUSED_SHOW_NOTHING;
				pause_curSelection = 0;
			}
			else
				game_paused_action = Device.PAUSED_ACTION_CANCEL;
		}
		else if(pause_curShowMode == Device.PAUSED_SHOW_EXIT_CONFIRMATION || pause_curShowMode == Device.PAUSED_SHOW_RESTART_CONFIRMATION)
		{
			if((nGameCode & 0x80) == 0x80)
				game_paused_action = Device.PAUSED_ACTION_SELECT;
		}
		else if((nGameCode & 0x80) == 0x80 ||
				(nGameCode & 0x100) == 0x100 ||
				(nGameCode & 0x200000) == 0x200000 ||
				(nGameCode & 0x200) == 0x200 ||
				(nGameCode & 0x400) == 0x400)
		{
			game_paused_action = Device.PAUSED_ACTION_SELECT;
		}
		else if((nGameCode & 0x1) == 0x1 || (nGameCode & 0x40000) == 0x40000)
		{
			// Up wraps within the active list: 9..14 in the level sub-menu, 0..8 otherwise.
			pause_curSelection--;
			if(pause_curShowMode == Device.PAUSED_SHOW_HELP_MENU)
			{
				if (pause_curSelection <  9)
	            	pause_curSelection = 14;
			}
			else
			{
				if (pause_curSelection < 0)
	            	pause_curSelection = 8;
			}

		}
		else if( (nGameCode & 0x2) == 0x2 || (nGameCode & 0x1000000) == 0x1000000 )
		{
            pause_curSelection++;
			if(pause_curShowMode == Device.PAUSED_SHOW_HELP_MENU)
			{
				if(pause_curSelection >= 15)
					pause_curSelection = 9;
			}
			else
			{
				if (pause_curSelection >= 9)
	            	pause_curSelection = 0;
			}

		}
		else if( (nGameCode & 0x4) == 0x4 ||
					(nGameCode & 0x100000) == 0x100000 ||
					(nGameCode & 0x8) == 0x8 ||
					(nGameCode & 0x400000) == 0x400000 )
		{
			// left / right changes the option on the selected line
			if(pause_curSelection == 3)
			{
				system_toggleMusic();
			}
			else if(pause_curSelection == 4)
			{
				system_toggleVibration();
			}
			else if(pause_curSelection == 5)
			{
				game_drawDirArrow = !game_drawDirArrow;
			}
			else if(pause_curSelection == 6)
			{
				game_controlScheme = (game_controlScheme == 1) ? 2 : 1;
			}
		}

		// Objectives are shown only while row 2 stays selected; any other selection hides them.
		if(pause_curSelection != 2)
			game_drawObjectives = false;
	}

	void game_KeyReleasedPaused(int nGameCode)
    {
    	game_nKeyPressed = 0;
        game_nTimeKeyHeld = 0;
    }

	void game_InitStateGameOver() throws Exception
	{
		scene_timer = 0;
		game_gameOverStage = 0;
		game_keysDown = 0;
		game_gameOverWait = false;
		game_gameOverSlideY = 0;
		game_gameOverMakeStarTimer = 0;

		asset_LoadImage(RESGLOBALS.GB_IMG_MISC_GAMEOVER_KING, false);
		asset_LoadImage(RESGLOBALS.GB_IMG_MISC_GAMEOVER_EARTH, false);

		game_animPrinceHUD.Start(RESGLOBALS.GB_ANM_PRINCE_PUFFED, true, true);
		game_rainbowSize = 0;
		if(game_bVictory == false)
		{
			// A loss grows the rainbow twice as fast as a win.
			game_rainbowInc = 1 << 1;
		}
		else
		{
			game_rainbowInc = 1 << 0;
		}

		game_kingSpeech = false;
		game_gameOverSpeech = true;
		asset_LoadAnim(RESGLOBALS.GB_ANM_STAR_TWINKLE, false);
		game_starAnim.Start(RESGLOBALS.GB_ANM_STAR_TWINKLE, true, false);

		asset_LoadImage(460, false);

		game_StopMusic();

		// Reset again after game_StopMusic, in case any step above changed it.
		game_rainbowSize = 0;
	}

	void game_UpdateGameOver(int nDT) throws Exception
	{
		if(game_kingSpeech)
			UpdateKingSpeech();

		switch (game_gameOverStage)
		{

		case 0:
			if(game_bVictory == false)
			{
				// On a loss the rainbow oscillates between half and three times the canvas height,
				// and this stage never advances on its own.
				if((game_rainbowSize > (system_nCanvasHeight * 3)))
					game_rainbowInc = -1;
				else if(game_rainbowSize < (system_nCanvasHeight >> 1))
					game_rainbowInc = 2;

				// Growth scales with the frame time; e.g. nDT 40 adds (10 + 1) * 2 = 22, and the
				// +1 keeps it moving on very short frames.
				game_rainbowSize += ((nDT >> 2) + 1) * game_rainbowInc;
			}
			else
			{
				if(game_gameOverSpeech)
				{
					m_g.system_sprintf(game_kingSpeechString, game_levelScript[2], "-1", "-1", "-1", "-1");
					TriggerKingSpeech("", 5, (system_nCanvasHeight>>1), system_nCanvasWidth - 10);
					game_gameOverSpeech = false;
				}
				// The win path advances only once the king has finished speaking.
				if(!game_kingSpeech)
				{
					game_gameOverStage++;
					game_rainbowSize = 0;
				}
			}

			game_animPrinceHUD.Update(nDT, false);

			break;
		case 1:
			game_rainbowSize += ((nDT >> 2) + 1) * game_rainbowInc;

			if(game_rainbowSize >= system_nCanvasHeight)
				game_rainbowInc = -1;

			// After 10000 ms the next stage starts, and gameOverSpeech is re-armed for the rating
			// line.
			if(scene_timer > 10000)
			{
				 game_gameOverSpeech = true;
				 game_gameOverStage++;
				 scene_timer = 0;
			}
			break;

		case 2:
			{
				if(game_gameOverSpeech)
				{
					// The rating picks a script line: 3 is the default, 4 and 5 are better
					// results.
					int rating = 3;
					// A negative goal size in mode 1 means the rating comes from bits in the
					// score, not from a target.
					if(game_mode == 1 && game_goalSize < 0)
					{
						if((game_score&49152) != 0)
							rating = 5;
						else if((game_score&12288) != 0)
							rating = 4;
						m_g.system_sprintf(game_kingSpeechString, game_levelScript[rating], "" + m_gameText.m_Text[variables.game_levelData[game_currentLevel][8]], "-1", "-1", "-1");
						TriggerKingSpeech("", 5, ((9 * system_nCanvasHeight)>>4), system_nCanvasWidth - 10);
						game_gameOverSpeech = false;
					}
					else
					{
						// Above 125% of the goal rates 5 and above 110% rates 4; e.g. goal 400
						// gives thresholds 500 and 440.
						if(game_score > (game_goalSize + (game_goalSize >> 2)))
							rating = 5;
						else if(game_score > (game_goalSize + ((game_goalSize / 10))))
							rating = 4;

						String size = null;
						String time = null;

						if(game_mode == 3)
						{
							// In mode 3 the score becomes whole seconds away from the goal time,
							// in either direction.
							game_score -= game_goalTime;
							game_score = Math.abs(game_score / 1000);
						}

						if(game_mode == 1 || game_mode == 2)
						{
							m_g.system_sprintf(game_kingSpeechString, game_levelScript[rating], "" + game_score, "" + m_gameText.m_Text[variables.game_levelData[game_currentLevel][8]], "-1", "-1");
						}
						else
						{
							if(game_mode == 3)
							{
								time = TimeToString(game_goalTime - game_Time);
								m_g.system_sprintf(game_kingSpeechString, game_levelScript[rating], "" + time, "-1", "-1", "-1");
							}
							else
							{
								size = SizeToString(game_score);
								m_g.system_sprintf(game_kingSpeechString, game_levelScript[rating], "" + size, "-1", "-1", "-1");
							}
						}

						TriggerKingSpeech("", 5, ((9 * system_nCanvasHeight)>>4), system_nCanvasWidth - 10);
						game_gameOverSpeech = false;
					}

				}

				// spin the ball of stuck objects and sort them back to front
				axis.rotateZ(868);
				Quat newRot = new Quat(m_g, axis, 1024);
				newRot.rotate(currRot);
				currRot.set(newRot);
				currRot.getMatrix(currMatrix);
				// Each stuck object is rotated from its ball position by the current matrix,
				// starting from the stored position every frame so errors do not build up.
				for(int i = 0; i < nStuckObjs; i++)
            	{
	                stuckObjs[i].worldPos.set( stuckObjs[i].ballPos);
                	stuckObjs[i].worldPos.transform3(currMatrix);
            	}
            	// Insertion sort on z so that objects are drawn back to front; it is cheap because
            	// the order barely changes between frames.
            	for(int i = 1; i < nStuckObjs; i++)
           		{
                	CapturedPoint tmp = stuckObjs[ i ];
                	int j;
                	for(j = i - 1; j >= 0 && (stuckObjs[j].worldPos.val[2] > tmp.worldPos.val[2]); j--)
                    	stuckObjs[ j + 1 ] = stuckObjs[ j ];
                	stuckObjs[ j + 1 ] = tmp;
            	}

            }
            break;

		case 3:
			{
				game_gameOverMakeStarTimer += nDT;
				// A 16.16 fraction of a 4000 ms slide; e.g. 2000 ms gives 32768, half the image
				// height.
				int interp = (game_gameOverMakeStarTimer << 16 ) / 4000;
				game_gameOverSlideY = ((asset_GetImageHeight(RESGLOBALS.GB_IMG_MISC_GAMEOVER_KING) * interp) >> 16);

				// Past the 4000 ms of the slide it is pinned to the full height, its end position.
				if ( game_gameOverMakeStarTimer > 4000)
				{
					game_gameOverSlideY = asset_GetImageHeight(RESGLOBALS.GB_IMG_MISC_GAMEOVER_KING);
				}

				axis.rotateZ(868);
				Quat newRot = new Quat(m_g, axis, 1024);
				newRot.rotate(currRot);
				currRot.set(newRot);
				currRot.getMatrix(currMatrix);
				for(int i = 0; i < nStuckObjs; i++)
				{
		        	stuckObjs[i].worldPos.set( stuckObjs[i].ballPos);
		        	stuckObjs[i].worldPos.transform3(currMatrix);
				}
				for(int i = 1; i < nStuckObjs; i++)
				{
					CapturedPoint tmp = stuckObjs[ i ];
					int j;
					for(j = i - 1; j >= 0 && (stuckObjs[j].worldPos.val[2] > tmp.worldPos.val[2]); j--)
						stuckObjs[ j + 1 ] = stuckObjs[ j ];
					stuckObjs[ j + 1 ] = tmp;
				}

				game_starAnim.Update(nDT, false);

			}
			break;

		default:
			break;
		}

		// This call runs every frame, so while game_kingSpeech is set UpdateKingSpeech runs twice
		// per frame.
		UpdateKingSpeech();
	}

	
	/**
	 * Draws the game-over screen for the current game_gameOverStage (0 to 3); any other stage
	 * draws nothing. Each stage sets its own full-canvas clip first, so it never depends on a clip
	 * left by earlier drawing.
	 */
	void game_RenderGameOver()
	{
		switch(game_gameOverStage)
		{
		// rainbow stage
		case 0:
		{
			//  Set the clipping region
			system_SetClip(0,0, system_nCanvasWidth, system_nCanvasHeight);	
			
			if(game_bVictory == false)
			{
				int rainbowX = system_nCanvasWidth >> 1;
				int rainbowY = system_nCanvasHeight >> 2;
				
				if(game_rainbowSize > 0)
				{	
					// Rings whose radius reaches the canvas height are skipped. Each ring is a
					// fixed fraction of game_rainbowSize, so the outer ring drops out first as the
					// size grows, and the inner ones later (the innermost only once the size
					// reaches six canvas heights).
					int maxRainbowRadius = system_nCanvasHeight;
					
					// Rings go from largest to smallest, so each smaller circle is painted over
					// the bigger one before it. Example: game_rainbowSize 120 gives radii 120,
					// 100, 80, 60, 40, 20.
					int s = game_rainbowSize;
					if(s < maxRainbowRadius)
						system_DrawCircle(rainbowX, rainbowY, s, 180, 180, 180);
					s = game_rainbowSize * 5 / 6;
					if(s < maxRainbowRadius)
						system_DrawCircle(rainbowX, rainbowY, s, 150, 150, 150);
					s = game_rainbowSize * 4 / 6;
					if(s < maxRainbowRadius)
						system_DrawCircle(rainbowX, rainbowY, s, 120, 120, 120);
					s = game_rainbowSize * 3 / 6;
					if(s < maxRainbowRadius)
						system_DrawCircle(rainbowX, rainbowY, s, 90, 90, 90);
					s = game_rainbowSize * 2 / 6;
					if(s < maxRainbowRadius)
						system_DrawCircle(rainbowX, rainbowY, s, 60, 60, 60);
					s = game_rainbowSize  / 6;
					if(s < maxRainbowRadius)
					{
						system_DrawCircle(rainbowX, rainbowY, s, 30, 30, 30);
					}
					
					// Only a positive rainbow size clears the wait flag here. Until then the soft
					// keys below are not drawn.
					game_gameOverWait = false;
					
					if(game_gameOverSpeech == true && game_bVictory == false)
					{
						// The top nibble of game_unlockedCutscenes is tested only on level 21.
						// When those bits are all clear, text 414 is used in place of the level
						// script line.
						if(game_currentLevel == 21 && (game_unlockedCutscenes & 0xf0000000) == 0)
							game_kingSpeechString = m_gameText.m_Text[414];
						else
							TheGame.m_g.system_sprintf(game_kingSpeechString, game_levelScript[6], ""+m_gameText.m_Text[variables.game_levelData[game_currentLevel][8]], ""+m_gameText.m_Text[variables.game_levelData[game_currentLevel][8]], "-1", "-1");
						
						// The speech is placed a quarter of the canvas height below the king's
						// centre and is 10 pixels narrower than the canvas.
						TriggerKingSpeech("", 5, rainbowY + (system_nCanvasHeight >> 2), system_nCanvasWidth - 10);
						
						// Cleared so the speech text is built and triggered once, not on every
						// frame.
						game_gameOverSpeech = false;
					}
				}
				
				// draw the king
				int nImgWidth = asset_GetImageWidth(RESGLOBALS.GB_IMG_MISC_KING_HEAD_00);
				int nImgHeight = asset_GetImageHeight(RESGLOBALS.GB_IMG_MISC_KING_HEAD_00);
				// Centred horizontally, with the image's vertical centre on a quarter of the
				// canvas height, the same point as the rainbow centre.
				asset_DrawImage(RESGLOBALS.GB_IMG_MISC_KING_HEAD_00, (system_nCanvasWidth - nImgWidth) >> 1, (system_nCanvasHeight >> 2) - (nImgHeight >> 1));
				
				// draw the king's speech, if necessary
				if(game_kingSpeech)
				{
					DrawKingSpeech(false);
				}
				
				// HUD prince
				game_animPrinceHUD.Draw(system_nCanvasWidth - 30, system_nCanvasHeight - 35, true);
			}
			else
			{
				// show the level they just completed
				game_RenderPlay(false);
				
				// On victory the finished level is drawn first, so the speech appears on top of
				// it.
				if(game_kingSpeech)
				{
					DrawKingSpeech(true);
				}
			}
			
			if(!game_gameOverWait)
			{
				// draw the soft keys
				system_drawSoftKeyBG();
				// While the king is speaking, or after a win, only soft key 0 is offered and slot
				// 1 is cleared. Otherwise both keys are shown.
				if(game_bVictory || game_kingSpeech)
				{
					system_clearSoftKey(1);
					system_drawSoftKey(50, 0);
				}
				else
				{
					system_drawSoftKey(24, 1);
					system_drawSoftKey(22, 0);
				}
			}
			
			break;
		}
		case 1:
		{
			font_text.SetColour(255,255,255);

			//  Set the clipping region
			system_SetClip(0,0, system_nCanvasWidth, system_nCanvasHeight);	
			
			game_RenderPlay(false);
			
			int nImgHeight = asset_GetImageHeight(RESGLOBALS.GB_IMG_MISC_KING_HEAD_00) >> 1;
			// The king's centre sits an eighth of the canvas height down plus half the image
			// height, so the top of the image lands at height/8.
			int kingX = system_nCanvasWidth >> 1, kingY = (system_nCanvasHeight >> 3) + nImgHeight;
			
			// The coloured rings are drawn before the king, so the image covers their centre.
			// These rings have no size cap, unlike the grey ones in stage 0.
			if(game_rainbowSize > 0 && game_bVictory)
			{
				int s = game_rainbowSize;
				system_DrawCircle(kingX, kingY, s, 255, 0, 0);
				s = game_rainbowSize * 5 / 6;
				system_DrawCircle(kingX, kingY, s, 255, 128, 64);
				s = game_rainbowSize * 4 / 6;
				system_DrawCircle(kingX, kingY, s, 255, 255, 0);
				s = game_rainbowSize * 3 / 6;
				system_DrawCircle(kingX, kingY, s, 0, 255, 64);
				s = game_rainbowSize * 2 / 6;
				system_DrawCircle(kingX, kingY, s, 0, 128, 92);
				s = game_rainbowSize * 1 / 6;
				system_DrawCircle(kingX, kingY, s, 0, 0, 255);
			}
			
			// draw the king
			int nImgWidth = asset_GetImageWidth(RESGLOBALS.GB_IMG_MISC_KING_HEAD_00) >> 1;
			asset_DrawImage(RESGLOBALS.GB_IMG_MISC_KING_HEAD_00, kingX - nImgWidth, kingY - nImgHeight);
			
			font_text.DrawSubstring(m_gameText.m_Text[356]+"!", 0, (m_gameText.m_Text[356]+"!").length(), system_nCanvasWidth >> 1, system_nCanvasHeight >> 1, 1);
			
			// draw the soft keys
			system_drawSoftKeyBG();
			system_clearSoftKey(1);
			system_drawSoftKey(50, 0);
			
			break;
		}
		case 2:
		{
			//  Set the clipping region
			system_SetClip(0,0, system_nCanvasWidth, system_nCanvasHeight);	
			
			system_FillRect(0, 0, system_nCanvasWidth, system_nCanvasHeight, 0x000000);
			
			// draw the ground and the house
			int y = system_nCanvasHeight - 19 - asset_GetImageHeight(RESGLOBALS.GB_IMG_MISC_GAMEOVER_EARTH);
			int x = system_nCanvasWidth - asset_GetImageWidth(RESGLOBALS.GB_IMG_MISC_GAMEOVER_EARTH);
			y += 20;
			asset_DrawImage(RESGLOBALS.GB_IMG_MISC_GAMEOVER_EARTH, x, y);
			
			y = system_nCanvasHeight - asset_GetImageHeight(RESGLOBALS.GB_IMG_MISC_GAMEOVER_KING);
			y -= 19;
			asset_DrawImage(RESGLOBALS.GB_IMG_MISC_GAMEOVER_KING, 0, y);
			
			// render the katamari sat looking forlorn
			x = (system_nCanvasWidth << 1) / 3;
			y = system_nCanvasHeight / 3;
			DrawKatamari(x, y);
			
			int nCurrentLine = 0;
			int nLineSpacing = 18;
			int nScoreBoxBorder = 6;
			
			// The score box is three quarters of the width and starts at one eighth, so it is
			// centred. It is 144 pixels tall and centred in the height above the bottom 19 pixels.
			int nScoreBoxX = system_nCanvasWidth >> 3;
			int nScoreBoxWidth = (system_nCanvasWidth * 3) >> 2;
			int nScoreBoxHeight = 144;
			
			int nScoreBoxY = ((system_nCanvasHeight - nScoreBoxHeight - 19) >> 1);
			

			// draw the king's speech, if necessary
			if(game_kingSpeech)
			{
				DrawKingSpeech(false);
				
				// draw the soft keys
				system_drawSoftKeyBG();
				system_clearSoftKey(1);
				system_drawSoftKey(50, 0);
				
				// While the king speaks, the score box is left out and the case ends early.
				break;
			}
			
			if(!game_gameOverSpeech)	
			{
				// nScoreBoxY is at most (height - 163) / 2, which is below height for any height
				// that is not negative, so this test only guards odd sizes.
				if(nScoreBoxY < system_nCanvasHeight)
				{
					DrawRoundedBox(nScoreBoxX, nScoreBoxY, nScoreBoxWidth, nScoreBoxHeight);
					
					m_g.globalI2Str = "";
					switch(game_mode)
					{
					case 0:
					case 4:
						
						m_g.globalI2Str += m_gameText.m_Text[209];
						
						font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, nScoreBoxY + nScoreBoxBorder + nCurrentLine*nLineSpacing, 1);
						nCurrentLine++;
						
						// if the player has achieved a best score then let them know
						if(game_newBestScore)
							asset_DrawImage(460, nScoreBoxX + 2, nScoreBoxY + nCurrentLine*nLineSpacing);
						
						PrintKatamariSize(system_nCanvasWidth >> 1, nScoreBoxY + nScoreBoxBorder + nCurrentLine*nLineSpacing, 1, false, 0);
						nCurrentLine++;
						
						break;
					case 1:
					case 2:
						
						m_g.globalI2Str += m_gameText.m_Text[299];
						m_g.globalI2Str += ": ";
						font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, nScoreBoxY + nScoreBoxBorder + nCurrentLine*nLineSpacing, 1);
						nCurrentLine++;
						
						// if the player has achieved a best score then let them know
						if(game_newBestScore)
							asset_DrawImage(460, nScoreBoxX + 2, nScoreBoxY + nCurrentLine*nLineSpacing);
						
						
						m_g.globalI2Str = "";
						// A goal size below 1 shows the name of the largest object picked up
						// instead of the score. game_biggestCowBearId must then be a valid index
						// into game_pPickupNames.
						if(game_goalSize < 1)
						{
							// show the name of the biggest object instead
							m_g.globalI2Str += game_pPickupNames[game_biggestCowBearId];
							
							font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, nScoreBoxY + nScoreBoxBorder + nCurrentLine*nLineSpacing, 1);
							nCurrentLine++;
						}
						else
						{
							m_g.globalI2Str += game_score;
							m_g.globalI2Str += " ";
							m_g.globalI2Str += m_gameText.m_Text[variables.game_levelData[game_currentLevel][8]];
							
							font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, nScoreBoxY + nScoreBoxBorder + nCurrentLine*nLineSpacing, 1);
							nCurrentLine++;
						}

						break;
					case 3:
						
						m_g.globalI2Str += "Checkpoints: ";
						font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, nScoreBoxY + nScoreBoxBorder + nCurrentLine*nLineSpacing, 1);
						nCurrentLine++;
						
						// if the player has achieved a best score then let them know
						if(game_newBestScore)
							asset_DrawImage(460, nScoreBoxX + 2, nScoreBoxY + nCurrentLine*nLineSpacing);
						
						
						m_g.globalI2Str = "";
						m_g.globalI2Str += game_goalSize;
						m_g.globalI2Str += " checkpoints";
						
						font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, nScoreBoxY + nScoreBoxBorder + nCurrentLine*nLineSpacing, 1);
						nCurrentLine++;
						
						break;
					}
					
					m_g.globalI2Str = "";
					m_g.globalI2Str += m_gameText.m_Text[212];
					m_g.globalI2Str += ": ";
					// The time, object and count rows add 12 and 24 pixels of extra offset, which
					// widens the gap between the groups beyond the plain line spacing.
					font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, nScoreBoxY + nScoreBoxBorder + 12 + nCurrentLine*nLineSpacing, 1);
					nCurrentLine++;
					
					// if the player beat their best time then let them know
					if(game_newBestTime)
						asset_DrawImage(460, nScoreBoxX + 6, nScoreBoxY + nScoreBoxBorder + 6 + nCurrentLine*nLineSpacing);
					
					m_g.globalI2Str = "";
					// game_timeCompleted is in milliseconds and is shown in whole seconds, rounded
					// down. For example 65400 shows as 65.
					m_g.globalI2Str += (game_timeCompleted / 1000);
					m_g.globalI2Str += " ";
					m_g.globalI2Str += m_gameText.m_Text[363];
					
					font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, nScoreBoxY + nScoreBoxBorder + 12 + nCurrentLine*nLineSpacing, 1);
					nCurrentLine++;
					
					// number of objects
					m_g.globalI2Str = "";
					m_g.globalI2Str += m_gameText.m_Text[211];
					m_g.globalI2Str += ": ";
					font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, nScoreBoxY + nScoreBoxBorder + 24 + nCurrentLine*nLineSpacing, 1);
					nCurrentLine++;
					
					// if the player beat their best #objects then let them know
					if(game_newBestNumObjects)
						asset_DrawImage(460, nScoreBoxX + 6, nScoreBoxY + nScoreBoxBorder + 18 + nCurrentLine*nLineSpacing);
					
					m_g.globalI2Str = "";
					m_g.globalI2Str += game_numObjects;

					font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth >> 1, nScoreBoxY + nScoreBoxBorder + 24 + nCurrentLine*nLineSpacing, 1);
					nCurrentLine++;
					
					// draw the soft keys
					system_drawSoftKeyBG();
					system_clearSoftKey(1);
					system_drawSoftKey(50, 0);
				}
			}
			
			break;
		}
		case 3:
		{
			//  Set the clipping region
			system_SetClip(0,0, system_nCanvasWidth, system_nCanvasHeight);	
			
			system_FillRect(0, 0, system_nCanvasWidth, system_nCanvasHeight, 0x000000);
			
			
			/*
			 * Show the new katamari growing over the background
			 */
			
			// draw the ground and the house
			int y = system_nCanvasHeight - 19 - asset_GetImageHeight(RESGLOBALS.GB_IMG_MISC_GAMEOVER_EARTH);
			int x = system_nCanvasWidth - asset_GetImageWidth(RESGLOBALS.GB_IMG_MISC_GAMEOVER_EARTH);
			// game_gameOverSlideY shifts both background images together, so they slide as one.
			asset_DrawImage(RESGLOBALS.GB_IMG_MISC_GAMEOVER_EARTH, x, y + game_gameOverSlideY);
			
			y = system_nCanvasHeight - asset_GetImageHeight(RESGLOBALS.GB_IMG_MISC_GAMEOVER_KING);
			y -= 19;
			asset_DrawImage(RESGLOBALS.GB_IMG_MISC_GAMEOVER_KING, 0, y + game_gameOverSlideY);
			
			x = (system_nCanvasWidth << 1) / 3;
			y = system_nCanvasHeight / 3;
			
			// Below 5250 the katamari is drawn. From 5250 on, the star and the result text replace
			// it. Between 5000 and 5250 the screen is filled white, which hides the katamari, so
			// the swap is covered by a flash.
			if(game_gameOverMakeStarTimer < 5250)
			{
				DrawKatamari(x, y);
			}
			else
			{
				game_starAnim.Draw(x, y, false);
			
				m_g.globalI2Str = "";
				
				if(game_newBestScore)
				{
					// The text index is offset by the level number, so text 102 + level must exist
					// for every level that can set a new best score.
					m_g.globalI2Str += m_gameText.m_Text[102 + game_currentLevel];
					m_g.globalI2Str += " ";
					m_g.globalI2Str += m_gameText.m_Text[210];
					m_g.globalI2Str += "!";
				}
				else
					m_g.globalI2Str += m_gameText.m_Text[378] + ".";
				
				int boxW = (system_nCanvasWidth * 3) >> 2;
				int boxY = (9*system_nCanvasHeight) >> 4;
				
				// One line is added to the wrapped count to leave room for the size line drawn
				// under the text.
				int numLines = font_text.GetSubstringWrappedNumLines(globalI2Str, 0, globalI2Str.length(), boxW, system_nCanvasWidth >> 1, boxY, 1, 2) + 1;
				
				// The box is one more line tall than numLines, plus 12 pixels of padding, and it
				// starts 6 pixels above the text.
				DrawRoundedBox(5, boxY - 6, system_nCanvasWidth-5-5, (numLines+1) * (font_text.GetHeight() + 2) + 12);
				
				font_text.DrawSubstringWrapped(globalI2Str, 0, globalI2Str.length(), boxW, system_nCanvasWidth >> 1, boxY, 1, 2, -1, -1);
				
				PrintKatamariSize(system_nCanvasWidth >> 1, boxY + numLines * (font_text.GetHeight() + 2), 1, false, 0);
			}
			
			// flash the background
			if(game_gameOverMakeStarTimer > 5000 && game_gameOverMakeStarTimer < 5250)
				system_FillRect(0, 0, system_nCanvasWidth, system_nCanvasHeight, 0xffffff);
			
			system_drawSoftKeyBG();
			system_clearSoftKey(1);
			system_drawSoftKey(50, 0);
			break;
		}
		}
	}
	

 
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
							game_InitState(Device.GAME_STATE_LEVEL_LOADING);
						}
						else if (((nGameCode & 64) == 64) && !game_bVictory)
						{
							if (!game_gameOverWait)
							{
								game_ClearGameOver(131072);
								game_Free();
								scene_Transition(Device.SCENE_MENU);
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
						scene_Transition(Device.SCENE_STORY);
					}
					else
					{
						scene_Transition(Device.SCENE_MENU);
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
		
		asset_FreeAnim(RESGLOBALS.GB_ANM_STAR_TWINKLE);
		asset_FreeImage(RESGLOBALS.GB_IMG_MISC_GAMEOVER_EARTH);
		asset_FreeImage(RESGLOBALS.GB_IMG_MISC_GAMEOVER_KING);
	
		// -1 matches no handled state, so update, keys and render all go idle until a new state is
		// set.
		game_state = -1;
	}
	
	
	void game_Construct() throws Exception
	{
		m_g = this;	
		
		game_nMusicTrack = -1;
		game_nMusicLastTrack = RESGLOBALS.GB_SND_MUSIC_MENU;
		
		m_gameText = new GameText(this);
		m_splashScreen = new SplashScreen(this);
		m_storyScreen = new StoryScreen(this);
		
		axis.m_g = this;
		currRot.m_g = this;
    	game_worldPos.m_g = this;
    	game_worldVel.m_g = this;
    	game_worldImpulse.m_g = this;
    	
    	game_nLevelPackFile = RESGLOBALS.GB_MISC_HOUSE;
    	game_nLevelPackID = 3;
    	 
    	game_mode = 0;
    	
    	game_mode = 0;
    	game_goalSize = 30;
    	game_goalTime = (50 * 1000);
    	
    	game_maxSpeed = 4000;
    	game_maxTurnrate = 35;
    	
    	asset_LoadImage(RESGLOBALS.GB_IMG_MISC_BOX_CORNER_TOP_LEFT,false);
    	asset_LoadImage(RESGLOBALS.GB_IMG_MISC_BOX_CORNER_TOP_RIGHT,false);
    	asset_LoadImage(RESGLOBALS.GB_IMG_MISC_BOX_CORNER_BOTTOM_LEFT,false);
    	asset_LoadImage(RESGLOBALS.GB_IMG_MISC_BOX_CORNER_BOTTOM_RIGHT,false);
    	
    	asset_LoadImage(RESGLOBALS.GB_IMG_MENU_POPUP_LEFT,false);
    	asset_LoadImage(RESGLOBALS.GB_IMG_MENU_POPUP_RIGHT,false);
    	asset_LoadImage(RESGLOBALS.GB_IMG_MENU_POPUP_TOP,false);
    	asset_LoadImage(RESGLOBALS.GB_IMG_MENU_POPUP_BOTTOM,false);
	}

	void game_Destroy()
	{
		asset_FreeImage(RESGLOBALS.GB_IMG_MISC_BOX_CORNER_BOTTOM_RIGHT);
		asset_FreeImage(RESGLOBALS.GB_IMG_MISC_BOX_CORNER_BOTTOM_LEFT);
		asset_FreeImage(RESGLOBALS.GB_IMG_MISC_BOX_CORNER_TOP_RIGHT);
		asset_FreeImage(RESGLOBALS.GB_IMG_MISC_BOX_CORNER_TOP_LEFT);
		
		
		asset_FreeImage(RESGLOBALS.GB_IMG_MENU_POPUP_LEFT);
		asset_FreeImage(RESGLOBALS.GB_IMG_MENU_POPUP_RIGHT);
		asset_FreeImage(RESGLOBALS.GB_IMG_MENU_POPUP_TOP);
		asset_FreeImage(RESGLOBALS.GB_IMG_MENU_POPUP_BOTTOM);
		
		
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
		game_state = Device.GAME_STATE_LEVEL_LOADING;
		game_InitState(Device.GAME_STATE_LEVEL_LOADING);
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
			if (game_state == Device.GAME_STATE_PLAY )
				game_UpdatePlay(nDT);
			else if (game_state == Device.GAME_STATE_LEVEL_LOADING)
				game_UpdateLevelLoading(nDT);
			else if (game_state == Device.GAME_STATE_PAUSED)
				game_UpdatePaused(nDT);
			else if (game_state == Device.GAME_STATE_LEVEL_COMPLETE)
				game_UpdateGameOver(nDT);
		}
	}

	void game_KeyPressed(int nGameCode) throws Exception
	{
		if (!game_bIniting )
		{
			if (game_state == Device.GAME_STATE_PLAY )
			{
				game_KeyPressedPlay(nGameCode);
			}
			else if (game_state == Device.GAME_STATE_LEVEL_LOADING)
			{
				game_KeyPressedLevelLoading(nGameCode);
			}
			else if (game_state == Device.GAME_STATE_PAUSED)
			{
				game_KeyPressedPaused(nGameCode);
			}
			else if (game_state == Device.GAME_STATE_LEVEL_COMPLETE)
			{
				game_KeyPressedGameOver(nGameCode);
			}
		}
	}

	void game_KeyReleased(int nGameCode)
	{
		if (!game_bIniting )
		{
			if (game_state == Device.GAME_STATE_PLAY )
				game_KeyReleasedPlay(nGameCode);
			else if (game_state == Device.GAME_STATE_PAUSED)
				game_KeyReleasedPaused(nGameCode);
		}
	}

	void game_Render()
	{
		if (!game_bIniting)
		{
			if (game_state == Device.GAME_STATE_PLAY)
			{
				game_RenderPlay(true);
			}
			else if (game_state == Device.GAME_STATE_LEVEL_COMPLETE )
				game_RenderGameOver();
			else if (game_state == Device.GAME_STATE_PAUSED)
				game_RenderPaused();
			else if (game_state == Device.GAME_STATE_LEVEL_LOADING)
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
		if (game_state == Device.GAME_STATE_LEVEL_LOADING)
		{
			asset_FreeImage(RESGLOBALS.GB_IMG_MISC_LOADING_KING);
			asset_FreeImage(RESGLOBALS.GB_IMG_MISC_LOADING_SUN1);
			asset_FreeImage(RESGLOBALS.GB_IMG_MISC_LOADING_SUN2);
			game_Free();
			System.gc();
			game_loadingPaused = true;
			game_StopMusic();
			asset_StopAllSounds();
		}
		else if (game_state != Device.GAME_STATE_PAUSED)
		{
			game_state_before_pause = game_state;
			game_InitState(Device.GAME_STATE_PAUSED);
		}
	}
	
	void game_InitState(int newGameState)
	{
		// While this flag is set, update, key and render dispatch do nothing, so a
		// half-initialised state is never driven.
		game_bIniting = true;
		// The state is set before the init routine runs, so the routine sees its own state;
		// exceptions from it are swallowed and the state stays set.
		game_state = newGameState;

		try
		{ 
			if (newGameState == Device.GAME_STATE_PLAY)
			{
				game_InitStatePlay();
			}
			else if (newGameState == Device.GAME_STATE_LEVEL_LOADING)
			{
				game_InitStateLevelLoading();
			}
			else if (newGameState == Device.GAME_STATE_PAUSED)
			{
				game_InitStatePaused();
			}
			else if (newGameState == Device.GAME_STATE_LEVEL_COMPLETE)
			{
				game_InitStateGameOver();
			}
		}
		catch (Exception e)
		{
		}
		// A pause requested during loading is delivered once the next real state starts.
		if (game_loadingPaused && newGameState != Device.GAME_STATE_PAUSED)
		{
			game_loadingPaused = false;
			game_Pause();
		}
		game_bIniting = false;
	}	
	
	void game_LoadSineTable()
	{
		//Load the sine table to memory
		int fileID = RESGLOBALS.GB_MISC_SINTABLE;
		int nID = scene_binLoad(fileID);
		
		// Each entry of asset_DataArray packs offset and size; the size sits in the high 16 bits
		// and is in bytes, so the table holds nSize/2 shorts.
		int nSize = (short)((m_g.asset_DataArray[fileID + 1] & (~0xffff)) >> 16);

		char byte1, byte2;
		game_sin_Table = new short[nSize >> 1];	
		
		for (int i = 0; i < nSize >> 1; i++)
		{
			byte1 = scene_binGetByte(nID);
			byte2 = scene_binGetByte(nID);
			// Entries are stored little-endian: the first byte read is the low byte.
			game_sin_Table[i] = (short)((byte2 << 8) | byte1);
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
		// Uses 16.16 fixed point: an x under 1.0 counts as zero, so the result is 0 or about a
		// quarter turn (1<<22 here) by the sign of y. Note OneQuarter is 1<<21, so this fallback
		// is twice it.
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
	
		return((approx+512)>>10);    
	}
	
	
	void game_CheatEntered(int cheatID) throws Exception
	{
		if (game_state == Device.GAME_STATE_PLAY)
		{
			if (cheatID == Device.CHEAT_WIN)
			{
				game_bVictory = true;
				game_EndLevel();
			}
			else if (cheatID == Device.CHEAT_LOSE)
			{
				game_bVictory = false;
				game_EndLevel();
			}
			else if (cheatID == Device.CHEAT_TIME)
			{
				game_goalTime += (60*1000);
			}
		}
	}
	
	void DrawDialogBox(int yPos, int height)
	{
	    int topHeight = asset_GetImageHeight(RESGLOBALS.GB_IMG_MENU_POPUP_TOP);
	    int topWidth = asset_GetImageWidth(RESGLOBALS.GB_IMG_MENU_POPUP_TOP);
	    
	    int sideHeight = asset_GetImageHeight(RESGLOBALS.GB_IMG_MENU_POPUP_LEFT);
	    int sideWidth = asset_GetImageWidth(RESGLOBALS.GB_IMG_MENU_POPUP_RIGHT);
	    
	    // The box is centred horizontally; the middle is filled from whole side sections, so any
	    // height left over beyond whole sections is not drawn.
	    int xPos = ((system_nCanvasWidth - topWidth) >> 1);
	    int numSections = ((height - (topHeight << 1)) / sideHeight);
	    
	    m_g.asset_DrawImage(RESGLOBALS.GB_IMG_MENU_POPUP_TOP, xPos, yPos);
	    
	    yPos += topHeight;
	    
	    int rectY = yPos;
	    
	    int rightOffset = topWidth - sideWidth;
	    
	    for (int i = 0; i < numSections; i ++)
	    {
	        asset_DrawImage(RESGLOBALS.GB_IMG_MENU_POPUP_LEFT, xPos, yPos);
	        asset_DrawImage(RESGLOBALS.GB_IMG_MENU_POPUP_RIGHT, xPos + rightOffset, yPos);
	        
	        yPos += sideHeight;
	    }
	    
	    asset_DrawImage(RESGLOBALS.GB_IMG_MENU_POPUP_BOTTOM, xPos, yPos);
	    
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
		
		game_camDeltaY = (nDT * (variables.scroller_yTarget - scroller_yMap));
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
			// A rightward step that would overrun the map edge is shortened to end at it, as the
			// downward case below is.
			if ((scroller_xMap + game_camDeltaX) + (system_nCanvasWidth << 8) >= (scroller_cxMap << 12))
			{
				game_camDeltaX = (scroller_cxMap << 12) - scroller_xMap - (system_nCanvasWidth << 8);
			}
			scroller_MapToRight(game_camDeltaX);
		}
		
		if (game_camDeltaY < 0)
		{
			if ((scroller_yMap - Math.abs(game_camDeltaY)) >> 8 < 0)
			{
				game_camDeltaY = -scroller_yMap;
			}
			scroller_MapToUp(Math.abs(game_camDeltaY));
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
	


    /**
     * Draws the map buffer to the screen as up to four clipped pieces, because the buffer wraps
     * around in both directions. Win1 is the part before the wrap seam and Win2 the part after it;
     * x/cx pick the column and y/cy pick the row of each piece. All window values are 8-bit fixed
     * point, so >> 8 gives pixels and (v + 255) >> 8 rounds up, so a part-pixel edge still gets
     * drawn.
     */
    void scroller_Render() {
        int height = system_nCanvasHeight;
        if (game_cxWin1 >> 8 > 0) {
            if (game_cyWin1 >> 8 > 0) {
                int cyClip = (game_cyWin1 + 255) >> 8;
                int y = scroller_yOffset + (((game_yWin1 + 255) >> 8));
                if (y < height) {
                    // The clip height is cut so the piece ends at the canvas bottom. For example,
                    // a height of 320, y = 300 and cyClip = 40 give a clip of 20.
                    if (y + cyClip > height) {
                        cyClip = height - y;
                    }
                    m_CurrentGraphics.setClip(((game_xWin1 + 255) >> 8),
                            y,
                            ((game_cxWin1 + 255) >> 8),
                            cyClip);
                    m_CurrentGraphics.drawImage(game_imageMapBuffer,
                            ((game_xWin1 + 255) >> 8),
                            scroller_yOffset + (((game_yWin1 + 255) >> 8)),
                            Graphics.TOP | Graphics.LEFT);
                }

            }
            if (game_cyWin2 >> 8 > 0) {
                int cyClip = (game_cyWin2 + 255) >> 8;
                if (scroller_yOffset + cyClip > height) {
                    cyClip = height - scroller_yOffset;
                }
                m_CurrentGraphics.setClip(((game_xWin1 + 255) >> 8),
                        scroller_yOffset,
                        ((game_cxWin1 + 255) >> 8),
                        cyClip);
                // The buffer is drawn shifted up by yWin2, so the rows after the wrap seam start
                // at scroller_yOffset.
                m_CurrentGraphics.drawImage(game_imageMapBuffer,
                        ((game_xWin1 + 255) >> 8),
                        scroller_yOffset - (game_yWin2 >> 8),
                        Graphics.TOP | Graphics.LEFT);
            }
        }
        if (game_cxWin2 >> 8 > 0) {
            if (game_cyWin1 >> 8 > 0) {
                int cyClip = (game_cyWin1 + 255) >> 8;
                int y = scroller_yOffset + (((game_yWin1 + 255) >> 8));
                if (y < height) {
                    if (y + cyClip > height) {
                        // This equals height - y, written out in full.
                        cyClip = height - scroller_yOffset - (((game_yWin1 + 255) >> 8));
                    }
                    m_CurrentGraphics.setClip(0, y,
                            ((game_cxWin2 + 255) >> 8),
                            cyClip);
                    // A negative x shifts the buffer left so the columns after the horizontal seam
                    // start at screen x 0.
                    m_CurrentGraphics.drawImage(game_imageMapBuffer,
                            -(game_xWin2 >> 8),
                            scroller_yOffset + (((game_yWin1 + 255) >> 8)),
                            Graphics.TOP | Graphics.LEFT);
                }

            }
            if (game_cyWin2 >> 8 > 0) {
                int cyClip = (game_cyWin2 + 255) >> 8;
                if (scroller_yOffset + cyClip > height) {
                    cyClip = height - scroller_yOffset;
                }
                m_CurrentGraphics.setClip(0, scroller_yOffset, ((game_cxWin2 + 255) >> 8), cyClip);
                m_CurrentGraphics.drawImage(game_imageMapBuffer, -(game_xWin2 >> 8),
                        scroller_yOffset - (game_yWin2 >> 8),
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Scrolls right by a fixed-point velocity (pixels << 8). Win1 shrinks from the left as Win2
     * grows. A new tile column is drawn only when the map position crosses a 16-pixel boundary.
     */
    void scroller_MapToRight(int xVelocity) {
        // variables used for scroll
        int oldCol = (scroller_xMap >> 8) >> 4;
        scroller_xMap += xVelocity;
        // Two shifts: >> 8 leaves fixed point and >> 4 turns pixels into a 16-pixel tile index.
        boolean drawCol = oldCol != (scroller_xMap >> 8) >> 4;

        game_xWin1 -= xVelocity;
        game_cxWin1 += xVelocity;
        game_xWin2 += xVelocity;
        if (game_cxWin1 >> 8 > 0) {
            // Win2 takes up whatever width Win1 leaves out of the preferred screen width.
            game_cxWin2 = (scroller_preferWidth << 8) - game_cxWin1;
            // Once Win2 is a full tile or more negative, the buffer has wrapped. 1 << 12 is one
            // 16-pixel tile in fixed point. Win1 then restarts at the far end, carrying the
            // leftover delta, and the target column goes back to 0.
            if (game_cxWin2 >> 8 <= -16) {
                // Wraparound the map
                int delta = -(game_cxWin2 + (1 << 12));
                game_xWin1 = (scroller_preferWidth << 8) - delta;
                game_cxWin1 = delta;
                game_xWin2 = (1 << 12) + delta;
                game_cxWin2 = (scroller_preferWidth << 8) - delta;
                variables.game_currentTargetColumn = 0;
            }
        }

        if (game_cxWin1 >> 8 >= 0 && drawCol) {
            if (game_cyWin1 >> 8 >= 0 && game_yWin1 >> 8 >= 0) {
                // The column is split at the vertical wrap row: firstCount rows run from firstRow
                // to the end of the buffer, and secondCount rows start again at buffer row 0.
                // Together they always make rowsToDraw + 1.
                int firstRow = (game_yWin2 >> 8) >> 4;
                firstRow = firstRow << 4;
                int firstCount = (scroller_rowsToDraw + 1) - (firstRow >> 4);
                int secondCount = (scroller_rowsToDraw + 1) - firstCount;
                // two calls are used : update portion of the map
                scroller_DrawTileMap(game_nLevelPackFile,
                        variables.game_currentTargetColumn, firstRow,
                        (scroller_xMap >> 8)
                        + ((scroller_colsToDraw) << 4),
                        scroller_yMap >> 8,
                        1, firstCount);
                // The second part continues in the map firstCount tiles lower, but is written at
                // the top of the buffer.
                scroller_DrawTileMap(game_nLevelPackFile,
                        variables.game_currentTargetColumn, 0,
                        (scroller_xMap >> 8)
                        + ((scroller_colsToDraw) << 4),
                        (scroller_yMap >> 8) + (firstCount << 4),
                        1, secondCount);
            } else {
                scroller_DrawTileMap(game_nLevelPackFile,
                        variables.game_currentTargetColumn, 0,
                        (scroller_xMap >> 8) + scroller_preferWidth,
                        scroller_yMap >> 8,
                        1, scroller_rowsToDraw + 1);
            }
            // The next column to fill moves on by one tile (16 pixels).
            variables.game_currentTargetColumn += (1 << 4);
        }
    }

    /**
     * This mirrors scroll right. Win2 grows from the left up to the preferred width, and the wrap
     * happens when xWin2 reaches 0 or below.
     */
    void scroller_MapToLeft(int xVelocity) {
        // variables used for scroll
        int oldCol = (scroller_xMap >> 8) >> 4;
        scroller_xMap -= xVelocity;
        boolean drawCol = oldCol != (scroller_xMap >> 8) >> 4;
        // The old xWin2 is kept because the column to fill is the one just before the old seam.
        int old_xWin2 = game_xWin2;

        game_xWin1 += xVelocity;
        game_cxWin1 -= xVelocity;
        game_xWin2 -= xVelocity;
        if (game_cxWin2 < (scroller_preferWidth << 8)) {
            game_cxWin2 += xVelocity;
        }
        if (game_xWin2 >> 8 <= 0) {
            // Wraparound the map
            int delta = -game_xWin2;
            game_xWin1 = delta;
            game_cxWin1 = (scroller_preferWidth << 8) - delta;
            // After wrapping, Win2 restarts one tile past the preferred width, because the buffer
            // holds one extra column.
            game_xWin2 = ((scroller_preferWidth + 16)
                    << 8) - delta;
            game_cxWin2 = delta;
            variables.game_currentTargetColumn = scroller_preferWidth;
        }
        if (drawCol) {
            // The value is snapped to a 16-pixel boundary, then moved back one tile. If it goes
            // below 0, it wraps to the last buffer column (colsToDraw << 4).
            variables.game_currentTargetColumn = (old_xWin2
                    >> 8) >> 4 << 4;
            variables.game_currentTargetColumn = variables.game_currentTargetColumn
                    - (1 << 4);
            if (variables.game_currentTargetColumn < 0) {
                variables.game_currentTargetColumn = scroller_colsToDraw
                        << 4;
            }
            if (game_cyWin1 >> 8 >= 0 && game_yWin1 >> 8 >= 0) {
                int firstRow = (game_yWin2 >> 8) >> 4;
                firstRow = firstRow << 4;
                int firstCount = (scroller_rowsToDraw + 1) - (firstRow >> 4);
                int secondCount = (scroller_rowsToDraw + 1) - firstCount;

                // two calls are used : update portion of the map
                scroller_DrawTileMap(game_nLevelPackFile,
                        variables.game_currentTargetColumn, firstRow,
                        scroller_xMap >> 8,
                        scroller_yMap >> 8,
                        1, firstCount);
                scroller_DrawTileMap(game_nLevelPackFile,
                        variables.game_currentTargetColumn, 0,
                        (scroller_xMap >> 8),
                        (scroller_yMap >> 8) + (firstCount << 4),
                        1, secondCount);
            } else {
                scroller_DrawTileMap(game_nLevelPackFile,
                        variables.game_currentTargetColumn, 0,
                        scroller_xMap >> 8,
                        scroller_yMap >> 8,
                        1,
                        scroller_rowsToDraw + 1);
            }
        }
    }

    /**
     * Vertical version of scroll right. Heights use rowsToDraw << 12, which is rows × 16 pixels in
     * fixed point.
     */
    void scroller_MapToDown(int yVelocity) {
        // variables used for scroll
        int oldRow = (scroller_yMap >> 8) >> 4;
        scroller_yMap += yVelocity;
        boolean drawRow = oldRow != ((scroller_yMap >> 8) >> 4);

        game_yWin1 -= yVelocity;
        game_cyWin1 += yVelocity;
        game_yWin2 += yVelocity;
        if (game_cyWin1 >> 8 > 0) {
            game_cyWin2 = (scroller_rowsToDraw << 12) - game_cyWin1;
            if (game_cyWin2 >> 8 <= -16) {
                // Wraparound the map
                int delta = -(game_cyWin2 + (1 << 12));
                game_yWin1 = (scroller_rowsToDraw << 12) - delta;
                game_cyWin1 = delta;
                game_yWin2 = (1 << 12) + delta;
                game_cyWin2 = (scroller_rowsToDraw << 12) - delta;
                variables.game_currentTargetRow = 0;
            }
        }

        if (game_cyWin1 >> 8 >= 0 && drawRow) {
            if (game_cxWin1 >> 8 >= 0 && game_xWin1 >> 8 >= 0) {
                // The row is split at the horizontal wrap column: firstCount tiles start at
                // firstCol, and the rest start again at buffer column 0.
                int firstCol = (game_xWin2 >> 8) >> 4;
                firstCol = firstCol << 4;
                int firstCount = (scroller_colsToDraw + 1) - (firstCol >> 4);
                int secondCount = (scroller_colsToDraw + 1) - firstCount;
                // two calls are used : update portion of the map
                scroller_DrawTileMap(game_nLevelPackFile,
                        firstCol, variables.game_currentTargetRow,
                        (scroller_xMap >> 8),
                        (scroller_yMap >> 8)
                        + ((scroller_rowsToDraw) << 4),
                        firstCount, 1);
                scroller_DrawTileMap(game_nLevelPackFile,
                        0, variables.game_currentTargetRow,
                        (scroller_xMap >> 8) + (firstCount << 4),
                        (scroller_yMap >> 8)
                        + ((scroller_rowsToDraw) << 4),
                        secondCount, 1);
            } else {
                scroller_DrawTileMap(game_nLevelPackFile,
                        0, variables.game_currentTargetRow,
                        scroller_xMap >> 8,
                        (scroller_yMap >> 8)
                        + ((scroller_rowsToDraw) << 4),
                        scroller_colsToDraw + 1, 1);
            }
            variables.game_currentTargetRow += (1 << 4);
        }
    }

    /**
     * Vertical version of scroll left, keeping the old yWin2 to find the row to refill.
     */
    void scroller_MapToUp(int yVelocity) {
        int oldRow = (scroller_yMap >> 8) >> 4;
        scroller_yMap -= yVelocity;
        boolean drawRow = oldRow != ((scroller_yMap >> 8) >> 4);
        int old_yWin2 = game_yWin2;

        game_yWin1 += yVelocity;
        game_cyWin1 -= yVelocity;
        game_yWin2 -= yVelocity;
        if (game_cyWin2 < (scroller_rowsToDraw << 12)) {
            game_cyWin2 += yVelocity;
        }
        if (game_yWin2 >> 8 <= 0) {
            // Wraparound the map
            int delta = -game_yWin2;
            game_yWin1 = delta;
            game_cyWin1 = (scroller_rowsToDraw << 12) - delta;
            game_yWin2 = ((scroller_rowsToDraw + 1)
                    << 12) - delta;
            game_cyWin2 = delta;
            variables.game_currentTargetRow = scroller_rowsToDraw << 4;
        }
        // The row just before the old seam, on a 16-pixel boundary, is refilled. It wraps to the
        // last buffer row when it goes below 0.
        if (drawRow) {
            variables.game_currentTargetRow = ((old_yWin2
                    >> 8) >> 4 << 4) - (1 << 4);
            if (variables.game_currentTargetRow < 0) {
                variables.game_currentTargetRow = scroller_rowsToDraw << 4;
            }
            if (game_cxWin1 >> 8 >= 0 && game_xWin1 >> 8 >= 0) {
                int firstCol = (game_xWin2 >> 8) >> 4;
                firstCol = firstCol << 4;
                int firstCount = (scroller_colsToDraw + 1) - (firstCol >> 4);
                int secondCount = (scroller_colsToDraw + 1) - firstCount;

                // two calls are used : update portion of the map
                scroller_DrawTileMap(game_nLevelPackFile,
                        firstCol, variables.game_currentTargetRow,
                        scroller_xMap >> 8,
                        scroller_yMap >> 8,
                        firstCount, 1);
                scroller_DrawTileMap(game_nLevelPackFile,
                        0, variables.game_currentTargetRow,
                        (scroller_xMap >> 8) + (firstCount << 4),
                        (scroller_yMap >> 8),
                        secondCount, 1);
            } else {
                scroller_DrawTileMap(game_nLevelPackFile,
                        0, variables.game_currentTargetRow,
                        scroller_xMap >> 8,
                        scroller_yMap >> 8,
                        scroller_colsToDraw + 1, 1);
            }
        }
    }

    /**
     * Copies a block of tiles from the tile map into the map buffer at pixel (xDest, yDest). Here
     * x and y are map pixel positions; the column wraps modulo scroller_cxMap and the row does
     * not. Each tile is 16×16 pixels.
     */
    void scroller_DrawTileMap(int pTileMap,
            int xDest, int yDest,
            int x, int y,
            int colsToDraw, int rowsToDraw) {
        // Set source tile map
        byte[] TileMapData = game_pTileMapArray;

        int col = (x >> 4) % scroller_cxMap;
        int row = (y >> 4);
        int nRow = col + (row * scroller_cxMap);
        int nCol;
        int sLeft, sTop;
        int nIndex;
        int oldX = xDest;

        for (int i = 0; i < rowsToDraw; i++) {
            nCol = 0;
            xDest = oldX;
            for (int j = 0; j < colsToDraw; j++) {
                // An index outside the map array gives -1, and that tile is skipped. Stored bytes
                // are signed, so 256 is added to read them as 0–255; for example, the byte -1
                // becomes tile 255.
                nIndex = (nRow + nCol < 0
                        || nRow + nCol >= TileMapData.length) ? -1 : TileMapData[nRow + nCol] < 0 ? TileMapData[nRow + nCol] + 256 : TileMapData[nRow + nCol];

                if ((nIndex) != -1) {
                    // Source tile column in the tile set (8 tiles per row)
                    sLeft = ((nIndex & ((1 << 3) - 1)) << 4);
                    // Source tile row in the tile set
                    sTop = (((nIndex >> 3) << 4));
                    // The clip limits the whole tile-set image to one 16×16 cell.
                    game_gMapBuffer.setClip(xDest, yDest,
                            16, 16);
                    game_gMapBuffer.drawImage(game_pTileMapImage,
                            xDest - (sLeft),
                            yDest - (sTop),
                            Graphics.TOP | Graphics.LEFT);
                }
                xDest += (1 << 4);
                nCol++;
            }
            yDest += (1 << 4);
            // Moves to the same column in the next map row.
            nRow += scroller_cxMap;
        }
    }


    /*
     * 	SCENE MANAGEMENT
     */
    void scene_Construct() throws Exception {
        scene_started = false;
        scene_soundStopped = false;
        game_LoadSineTable();
        game_LoadSineTable();
        system_bMoreGames = false;
        system_sMoreGamesURL = null;
        // More games is enabled from the JAD properties
        if (TheGame.m_Midlet.getAppProperty("Mg-navigation") != null && TheGame.m_Midlet.getAppProperty("Mg-Impl") != null) {
            if (!TheGame.m_Midlet.getAppProperty("Mg-Impl").equals("Off")) {
                system_bMoreGames = true;
            }
        }
        font_text = new CFont(this);
        font_text.Construct();
        font_text.SetCustom(RESGLOBALS.GB_FFT_FONT_HEADINGS);
        m_menuMgr.Construct();
        game_Construct();
        // The game starts on the splash screen scene.
        scene_nCurrentScene = Device.SCENE_SPLASH; // splash screen
        scene_timer = 0;
        scene_timerUpdate = true;
        scene_Start();

        scene_FPSstart = System.currentTimeMillis();
        scene_FPSend = 0;
        // Starts at 1, not 0, so any later division by the frame delta stays non-zero.
        scene_FPSndt = 1;
        scene_FPSshow = false;

        scene_optionToggle = -1;
        scene_optionToggleTimer = 0;

    }

    void scene_Destroy() {
        m_g.game_language = 0;
        // Configs are saved only when bit 31 of game_levelsCompleted is clear.
        if ((game_levelsCompleted & (1 << 31)) == 0) {
            system_SaveAllConfigs();
        }



        font_text.Free();
        m_gameText.freeLanguage();

        game_Destroy();
        m_menuMgr.Destroy();
    }

    // Scene bits: 0x2000 in game, 0x1000 menu, 0x4000 splash screen, 0x20000 story screen
    void scene_Start() throws Exception {
        try {
            if ((scene_nCurrentScene & Device.SCENE_GAME) != 0) {
                game_Start();
            } else if ((scene_nCurrentScene & Device.SCENE_MENU) != 0) {
                m_menuMgr.Start();
            } else if ((scene_nCurrentScene & Device.SCENE_SPLASH) != 0) {
                m_splashScreen.Start();
            } else if ((scene_nCurrentScene & Device.SCENE_STORY) != 0) {
                m_storyScreen.Start();
            }
            scene_started = true;
        } catch (Exception e) {
        }
    }

    void scene_End() {
        // Updates are stopped before ending, so scene_Update skips the scene while it is torn
        // down.
        scene_started = false;
        try {
            if ((scene_nCurrentScene & Device.SCENE_GAME) != 0) {
                game_End();
            } else if ((scene_nCurrentScene & Device.SCENE_MENU) != 0) {
                m_menuMgr.End();
            } else if ((scene_nCurrentScene & Device.SCENE_SPLASH) != 0) {
                m_splashScreen.End();
            } else if ((scene_nCurrentScene & Device.SCENE_STORY) != 0) {
                m_storyScreen.End();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Holding a key is cleared so a key held when pausing does not repeat on resume. In game, the
     * game's own pause handles the rest; in other scenes, all audio is stopped and sound 841 is
     * silenced and freed.
     */
    void scene_Pause(boolean bPause) {
        if (Variables.system_bExit) {
            return;
        }

        try {
            game_nKeyPressed = 0;
            game_nTimeKeyHeld = 0;
            if ((scene_nCurrentScene & Device.SCENE_GAME) != 0) {
                if (bPause) {
                    game_Pause();
                }
            } else {
                if (bPause) {
                    game_StopMusic();
                    asset_StopAllSounds();
                    scene_soundStopped = true;
                    asset_SetVolume(RESGLOBALS.GB_SND_THEME, 0);
                    asset_FreeSound(RESGLOBALS.GB_SND_THEME);
                }
            }
        } catch (Exception e) {
        }

    }

    void scene_Show(boolean bShow) {
        game_nKeyPressed = 0;
        game_nTimeKeyHeld = 0;
        if (m_g != null) {
            if (m_menuMgr != null) {
                m_menuMgr.nKeyFlags = 0;
            }
        }

        if (bShow == false) {
            try {
                scene_Pause(true);
            } catch (Exception e) {
            }
        } else {
            // Game state 2 is re-initialised when the game is shown again
            if (((scene_nCurrentScene & Device.SCENE_GAME) != 0) && game_state == Device.GAME_STATE_LEVEL_LOADING) {
                game_InitState(Device.GAME_STATE_LEVEL_LOADING);
            }
        }

    }

    void scene_Transition(int nNewScene) throws Exception {
        // When bits 11 and 12 are both set in the current scene, End is skipped and the new scene
        // starts straight over it.
        if ((scene_nCurrentScene & ((1 << 11) | (1 << 12))) != (1 << 11 | 1 << 12)) {
            scene_End();
        }
        // The old scene's resources are collected before the new scene loads its own.
        System.gc();
        scene_nCurrentScene = nNewScene;
        scene_Start();
    }

    void scene_Update(int nDT) throws Exception {
        if (scene_started == false) {
            return;
        }

        // The scene timer runs only while scene_timerUpdate is true.
        if (scene_timerUpdate) {
            scene_timer += nDT;
        }

        try {
            if ((scene_nCurrentScene & Device.SCENE_GAME) != 0) {
                game_Update(nDT);
            } else if ((scene_nCurrentScene & Device.SCENE_MENU) != 0) {
                m_menuMgr.Update(nDT);
            } else if ((scene_nCurrentScene & Device.SCENE_SPLASH) != 0) {
                m_splashScreen.Update(nDT);
            } else if ((scene_nCurrentScene & Device.SCENE_STORY) != 0) {
                m_storyScreen.Update(nDT);
            }
        } catch (Exception e) {
        }

        // An option toggle resets to -1 after more than 1.5 s in total delta time.
        if (scene_optionToggle > 0) {
            scene_optionToggleTimer += nDT;
            if (scene_optionToggleTimer > 1500) {
                scene_optionToggle = -1;
                scene_optionToggleTimer = 0;
            }
        }

        // Menu text auto-scrolls one character every 200 ms or so while an item is selected for
        // auto-scroll (index >= 0).
        if (m_menuMgr.menu_autoScrollItem >= 0) {
            m_menuMgr.menu_autoScrollTimer += nDT;
            if (m_menuMgr.menu_autoScrollTimer > 200) {

                if (m_menuMgr.menu_autoScrollLeft2Right) {
                    m_menuMgr.menu_charOffset++;
                } else {
                    m_menuMgr.menu_charOffset--;
                }
                m_menuMgr.menu_autoScrollTimer = 0;
            }

        }
    }

    
    
    int COMMAND_POSITIVE = 8;
    int COMMAND_NEGATIVE = 2;
    
    /**
     * Cheat 3 toggles the FPS counter in any scene. Other cheats go to the game scene (bit 0x2000)
     * or the menu scene (bit 0x1000) and are ignored elsewhere.
     */
    void scene_CheatEntered(int nCheat) throws Exception
    {
        if (nCheat == Device.CHEAT_FPS)
        {
            scene_FPSshow = !scene_FPSshow;
        }
        else if ((scene_nCurrentScene & Device.SCENE_GAME) != 0)
        {
            game_CheatEntered(nCheat);
        }
        else if ((scene_nCurrentScene & Device.SCENE_MENU) != 0)
        {
            m_menuMgr.CheatEntered(nCheat);
        }
    }
    
    /**
     * Ignored until the scene has started. Scene bits are tested in order, so only the first set
     * bit among 0x2000, 0x1000, 0x4000 and 0x20000 receives the key.
     */
    void scene_KeyPressed(int nGameCode) throws Exception
    {
        if (!scene_started) return;
        // A position of 1 or more means the shared cheatCode prefix has been entered and keys are
        // now being buffered to pick a specific cheat. At position 0 the keys are still being
        // checked against the prefix below.
        if (system_cheatPosition >= 1)
        {
            int index = system_cheatPosition - 1;
            boolean found = false;
            int cheat = -1;
            system_cheatKeysPressed[index] = nGameCode;
            ++system_cheatPosition;
            // Try each of the six cheat sequences against the keys entered so far. A sequence
            // matches only when every entered key agrees and its next slot holds -1, meaning the
            // sequence ends at this length.
            for (int i = 0; i < 6; ++i)
            {
                found = true;
                for (int j = 0; j <= index; ++j)
                {
                    if (variables.cheatSpecificCodes[i][j] != system_cheatKeysPressed[j])
                    {
                        found = false;
                        break;
                    }
                }
                if (found && variables.cheatSpecificCodes[i][index + 1] == -1)
                {
                    cheat = i;
                    break;
                }
                // Cleared after each row so that running out of rows leaves found false; only the
                // break above keeps it true.
                found = false;
            }
            if (found)
            {
                scene_CheatEntered(cheat);
                system_cheatPosition = 0;
                return;
            }
            // Five keys are stored at most (system_cheatKeysPressed has five slots), so the
            // attempt is dropped once the fifth key fails to complete a cheat.
            if (index >= 4)
            {
                system_cheatPosition = 0;
            }
        }
        else if (nGameCode == variables.cheatCode[system_cheatPosition])
        {
            ++system_cheatPosition;
        }
        else
        {
            system_cheatPosition = 0;
        }
        // Keys still reach the active scene while a cheat is being typed; cheat tracking never
        // swallows a key except when it completes a cheat.
        if ((scene_nCurrentScene & Device.SCENE_GAME) != 0)
        {
            game_KeyPressed(nGameCode);
        }
        else if ((scene_nCurrentScene & Device.SCENE_MENU) != 0)
        {
            m_menuMgr.KeyPressed(nGameCode);
        }
        else if ((scene_nCurrentScene & Device.SCENE_SPLASH) != 0)
        {
            m_splashScreen.KeyPressed(nGameCode);
        }
        else if ((scene_nCurrentScene & Device.SCENE_STORY) != 0)
        {
            m_storyScreen.KeyPressed(nGameCode);
        }
        
        // Code 32 toggles music. The sleep gives a short pause before the toggle, and the toggle
        // is skipped while the splash screen is in state 4, 5 or 6.
        if (nGameCode == Device.GAME_KEY_STAR)
        {
            
            try
            {
                Thread.sleep(300L);
            }
            catch (Exception e)
            {
            }
            
            if (((scene_nCurrentScene & Device.SCENE_SPLASH) == 0) || ((m_splashScreen.nState != Device.SPLASH_STATE_KATAMARI) && (m_splashScreen.nState != Device.SPLASH_STATE_NAMCO) && (m_splashScreen.nState != Device.SPLASH_STATE_BANDAI)))
            {
                // Sound effects are forced off on every path here, so turning music on or off
                // never turns effects back on.
                variables.system_bSfxOn = false;
                if (Variables.system_bMusicOn)
                {
                    game_StopMusic();
                    Variables.system_bMusicOn = false;
                    variables.system_bSfxOn = false;
                }
                else
                {
                    Variables.system_bMusicOn = true;
                    variables.system_bSfxOn = false;
                    game_StartMusic(-1);
                }
                
                // Picks the confirmation text drawn by scene_Render: 1 when music is now on, 3
                // when it is off.
                scene_optionToggle = Variables.system_bMusicOn ? 1 : 3;
                variables.system_bSfxOn = false;
                scene_optionToggleTimer = 0;
            }
        }
        else if (nGameCode == Device.GAME_KEY_POUND)
        {
            if (((scene_nCurrentScene & Device.SCENE_SPLASH) == 0) || ((m_splashScreen.nState != Device.SPLASH_STATE_KATAMARI) && (m_splashScreen.nState != Device.SPLASH_STATE_NAMCO) && (m_splashScreen.nState != Device.SPLASH_STATE_BANDAI)))
            {
                system_toggleVibration();
                scene_optionToggle = (Variables.system_bVibrationOn ? 5 : 6);
                scene_optionToggleTimer = 0;
            }
        }
    }
    
    void scene_KeyReleased(int nGameCode)
    {
        if (!scene_started)
        {
            return;
        }
        if ((scene_nCurrentScene & Device.SCENE_GAME) != 0)
        {
            game_KeyReleased(nGameCode);
        }
        else if ((scene_nCurrentScene & Device.SCENE_MENU) != 0)
        {
            m_menuMgr.KeyReleased(nGameCode);
        }
    }
    
    void scene_Render()
    {
        if (!scene_started)
        {
            return;
        }
        try
        {
            if ((scene_nCurrentScene & Device.SCENE_GAME) != 0)
            {
                game_Render();
            }
            else if ((scene_nCurrentScene & Device.SCENE_MENU) != 0)
            {
                m_menuMgr.Render();
            }
            else if ((scene_nCurrentScene & Device.SCENE_SPLASH) != 0)
            {
                m_splashScreen.Render();
            }
            else if ((scene_nCurrentScene & Device.SCENE_STORY) != 0)
            {
                m_storyScreen.Render();
            }
            scene_FPSend = System.currentTimeMillis();
            if (scene_FPSshow)
            {
                // The frame time is taken between two consecutive FPS draws and clamped to at
                // least 1 ms to avoid dividing by zero. For example, 40 ms gives 25 FPS.
                scene_FPSndt = scene_FPSend - scene_FPSstart;
                if (scene_FPSndt <= 0L)
                {
                    scene_FPSndt = 1L;
                }
                int realFPS = (int) (1000L / scene_FPSndt);
                int FPS_WIDTH = 32;
                int FPS_HEIGHT = 14;
                int FPS_Y_OFFSET = 8;
                // Black 32x14 box at the top-right corner, 8 px down. The number is drawn at the
                // box's centre, width - 16.
                system_FillRect(system_nCanvasWidth - FPS_WIDTH, FPS_Y_OFFSET, FPS_WIDTH, FPS_HEIGHT, 0);
                font_text.SetColour(255, 255, 255);
                m_g.globalI2Str = "" + realFPS;
                font_text.DrawSubstring(globalI2Str, 0, globalI2Str.length(), system_nCanvasWidth - 16, 8, 1);
                scene_FPSstart = System.currentTimeMillis();
            }
        }
        
        catch (Exception e)
        {
        }
        
        // Any positive toggle value shows its text. Values not listed in the switch leave an empty
        // string.
        if (scene_optionToggle > 0)
        {
            String str = new String();
            switch (scene_optionToggle)
            {
                case 1:
                    str = m_gameText.m_Text[36];
                    break;
                case 3:
                    str = m_gameText.m_Text[37];
                    break;
                case 5:
                    str = m_gameText.m_Text[34];
                    break;
                case 6:
                    str = m_gameText.m_Text[35];
                    break;
                case 2:
                    str = m_gameText.m_Text[38];
                    break;
            }
            font_text.SetColour(m_menuMgr.selectedColour);
            // The box starts at one eighth of the width and spans three quarters of it, centred
            // vertically. For example, a width of 240 gives x = 30 and a box width of 180.
            DrawWrappedTextbox(str, 0, str.length(), system_nCanvasWidth >> 3,
            (system_nCanvasHeight - 18) >> 1, (3 * system_nCanvasWidth) >> 2);
        }
    }
    
    /**
     * Returns the resource ID and sets map_dataPointer to the data start; returns -1 if loading
     * throws. The entry at dataID holds the start offset, and the low half of the next entry
     * points to the word whose high half is the ID.
     */
    int scene_binLoad(int dataID)
    {
        try
        {
            asset_LoadData(dataID);
            int nID = 0;
            int nStart = 0;
            int pCombined = (short) ((m_g.asset_DataArray[(dataID + 1)] & 0xFFFF) >> 0);
            nID = (short) ((m_g.asset_DataArray[(pCombined + 0)] & 0xFFFF0000) >> 16);
            nStart = ((m_g.asset_DataArray[(dataID + 0)] & 0xFFFFFFFF) >> 0);
            map_dataPointer = nStart;
            return nID;
        }
        catch (Exception e)
        {
        }
        return -1;
    }
    
    void scene_binFree(int dataID)
    {
        asset_FreeData(dataID);
    }
    
    /**
     * Reads a little-endian 16-bit value and advances the pointer by 2. For example, the bytes
     * 0x34 then 0x12 give 0x1234.
     */
    short scene_binGetShort(int nID)
    {
        int lowByte = asset_DataBufArray[nID][map_dataPointer];
        int highByte = asset_DataBufArray[nID][(map_dataPointer + 1)];
        if (lowByte < 0)
        {
            lowByte += 256;
        }
        if (highByte < 0)
        {
            highByte += 256;
        }
        map_dataPointer += 2;
        return (short) ((lowByte & 0xFF) | ((highByte & 0xFF) << 8));
    }
    
    /**
     * Reads one unsigned byte in the range 0..255 and advances the pointer by 1.
     */
    char scene_binGetByte(int nID)
    {
        byte rawByte = asset_DataBufArray[nID][map_dataPointer];
        ++map_dataPointer;
        char value = 0;
        if (rawByte < 0)
        {
            value = (char) (rawByte + 256);
        }
        else
        {
            value = (char) rawByte;
        }
        return value;
    }
    
    /**
     * Positions are 24.8 fixed point, so half the image width and the full height are shifted by 8
     * before comparing with the scroll window.
     */
    boolean game_CheckOnScreen(int img, int x, int y)
    {
        int extra_x = game_pPickupImageSize[img][0] >> 1;
        int extra_y = game_pPickupImageSize[img][1];
        if (x + (extra_x << 8) > scroller_xMap && x - (extra_x << 8) < scroller_xMap + (system_nCanvasWidth << 8) && y +
        (extra_y << 8) > scroller_yMap && y - (extra_y << 8) < scroller_yMap + (system_nCanvasHeight << 8))
        {
            return true;
        }
        return false;
    }
    
    /**
     * A positive type marks an entity that can spawn. Once spawned, its type is negated so it is
     * skipped until a despawn restores it.
     */
    void game_CheckSpawning() throws Exception
    {
        for (int i = 0; i < game_map_entityCount; ++i)
        {
            if (game_map_entities[i][1] > 0)
            {
                int type = game_map_entities[i][1];
                int flags = game_pPickupTypes[type - 1][0];
                // Flag 0x4 limits an entity to mode 3.
                if (game_mode != 3 && (flags & 0x4) != 0x0)
                {
                    continue;
                }
                boolean objectIsPresent = (flags & 0x20) != 0x0;
                boolean objectIsCousin = (flags & 0x10) != 0x0;
                int levelRewards = variables.game_levelData[game_currentLevel][7];
                // Level reward value 16 or more means the level has a present; 1 to 4 means a
                // cousin. Presents and cousins are skipped when the level lacks one or the reward
                // bit is already set in game_rewards.
                boolean levelHasPresent = levelRewards >= 16;
                boolean levelHasCousin = levelRewards <= 4 && levelRewards != 0;
                if (objectIsPresent ? (!levelHasPresent || (game_rewards & levelRewards) != 0x0) : (objectIsCousin &&
                (!levelHasCousin || (game_rewards & levelRewards) != 0x0)))
                {
                    continue;
                }
                int img = game_pPickupTypes[type - 1][1];
                int x = game_map_vertices[game_map_entities[i][0]][0];
                int y = game_map_vertices[game_map_entities[i][0]][1];
                if (!game_CheckOnScreen(img, x << 8, y << 8))
                {
                    continue;
                }
                // Cleared first so a failed reservation, such as a full object table, leaves the
                // entity unspawned and able to try again on a later call.
                game_bEntSpawned = false;
                game_CreatePickupEntity(x, y, type, (short) i);
                if (!game_bEntSpawned)
                {
                    continue;
                }
                game_map_entities[i][1] = (short) (-type);
                game_bResortObjs = true;
            }
        }
    }
    
    /**
     * Compacts inactive objects first, then hands out the next slot. Returns -1 when all 190 slots
     * are in use.
     */
    int game_ReserveObjectSpot()
    {
        int ret = -1;
        for (int i = 0; i < game_objectCount; ++i)
        {
            if (!game_objects[i].m_active)
            {
                // Removing shifts later objects down, so the object moved into slot i is not
                // checked on this pass.
                game_RemoveItem(i);
            }
        }
        if (game_objectCount < 190)
        {
            ret = game_objectCount++;
            game_objects[ret].m_id = (byte) ret;
        }
        return ret;
    }
    
    /**
     * Shifts the later objects down one place and renumbers their m_id. The removed object is
     * parked in the last slot so the array never holds null.
     */
    void game_RemoveItem(int index)
    {
        GameObject obj = game_objects[index];
        for (int i = index; i < 189; ++i)
        {
            game_objects[i] = game_objects[i + 1];
            game_objects[i].m_id = (byte) i;
        }
        --game_objectCount;
        game_objects[189] = obj;
        obj.m_id = -67;
        game_bResortObjs = true;
    }
    
    /**
     * Restores the entity's positive type so it can spawn again. Outside mode 2 it may also save
     * the object's current position, converted from fixed point, as the new spawn point, moved
     * down by half the image height.
     */
    void game_DespawnEntity(GameObject obj, boolean storeCurrentPos)
    {
        if (obj.m_spawnpt >= 0)
        {
            if (game_map_entities[obj.m_spawnpt][1] < 0)
            {
                game_map_entities[obj.m_spawnpt][1] = (short) (-game_map_entities[obj.m_spawnpt][1]);
            }
            if (storeCurrentPos && game_mode != 2)
            {
                int imgID = game_pPickupTypes[obj.m_type - 1][1];
                int hHeight = game_pPickupImageSize[imgID][1] >> 1;
                game_map_vertices[game_map_entities[obj.m_spawnpt][0]][0] = (short) (obj.m_x >> 8);
                game_map_vertices[game_map_entities[obj.m_spawnpt][0]][1] = (short) (obj.m_y >> 8);
                game_map_vertices[game_map_entities[obj.m_spawnpt][0]][1] += hHeight;
            }
            obj.m_active = false;
        }
        else
        {
            obj.m_active = false;
        }
        game_bResortObjs = true;
    }
    
    /**
     * Outside mode 2, a non-zero entity tag binds the object to the first map line carrying that
     * tag. The path runs until a line of type 102 (loop to start) or 103 (no loop).
     */
    void game_CreatePickupEntity(int x, int y, int type, short spawnPoint)
    {
        int newPickup = game_ReserveObjectSpot();
        if (newPickup >= 0)
        {
            game_objects[newPickup].Init(type, newPickup, 0, x, y);
            GameObject newObject = game_objects[newPickup];
            int entityTag = game_map_entities[spawnPoint][2];
            if (game_mode != 2)
            {
                if (entityTag != 0)
                {
                    for (int i = 0; i < game_map_lineCount; ++i)
                    {
                        if (game_map_lines[i][3] == entityTag)
                        {
                            newObject.m_pathCurrentIndex = i;
                            newObject.m_pathStartIndex = i;
                            int mag = Integer.MAX_VALUE;
                            for (; i < game_map_lineCount; ++i)
                            {
                                if (game_map_lines[i][2] == 102)
                                {
                                    newObject.m_pathLoopToStart = true;
                                    break;
                                }
                                if (game_map_lines[i][2] == 103)
                                {
                                    newObject.m_pathLoopToStart = false;
                                    break;
                                }
                                int vertexX = game_map_vertices[game_map_lines[i][0]][0];
                                int vertexY = game_map_vertices[game_map_lines[i][0]][1];
                                int dx = vertexX - x;
                                int dy = vertexY - y;
                                int len;
                                // Cheap distance estimate: the larger axis plus half the smaller.
                                if (Math.abs(dx) > Math.abs(dy))
                                {
                                    len = Math.abs(dx) + (Math.abs(dy) >> 1);
                                }
                                else
                                {
                                    len = Math.abs(dy) + (Math.abs(dx) >> 1);
                                }
                                if (len < mag)
                                {
                                    mag = len;
                                    // Records the line before the nearest vertex. This is clamped
                                    // to the path start below.
                                    newObject.m_pathCurrentIndex = i - 1;
                                }
                            }
                            if (newObject.m_pathCurrentIndex < newObject.m_pathStartIndex)
                            {
                                newObject.m_pathCurrentIndex = newObject.m_pathStartIndex;
                            }
                            newObject.m_pathEndIndex = i;
                            newObject.m_pathLoopingForward = true;
                            break;
                        }
                    }
                }
                // If no path was set up, the tag is cleared so later spawns skip the search.
                if (newObject.m_pathStartIndex < 0 || newObject.m_pathEndIndex < 0)
                {
                    game_map_entities[spawnPoint][2] = 0;
                }
            }
            if (spawnPoint >= 0)
            {
                game_objects[newPickup].m_spawnpt = spawnPoint;
            }
            else
            {
                game_objects[newPickup].m_spawnpt = -1;
            }
            game_bEntSpawned = true;
        }
    }
    boolean m_bWait = false;
    public static TheGame instance;
    
    /**
     * Registers a key listener and key-up events with the application so key releases are
     * reported.
     */
    public TheGame(final Katamari midlet)
    {
        instance = this;
        Application.getApplication().addKeyListener(instance);
        Application.getApplication().enableKeyUpEvents(true);
        
        m_Midlet = midlet;
        system_bAssetLoading = false;
        m_g = this;
        this.setFullScreenMode(true);
    }
    
    static boolean posPressed = false;
    static boolean negPressed = false;
    static boolean okPressed = false;
    
    /**
     * Command types map to key codes: type 4 to OK (-5), the negative type to -7, and the positive
     * type to -6.
     */
    public synchronized void commandAction(final Command c, final Displayable d)
    {
        if (c.getCommandType() == Command.OK)
        {
            keyPressed(-5);
        }
        else if (c.getCommandType() == COMMAND_NEGATIVE)
        {
            keyPressed(-7);
        }
        else if (c.getCommandType() == COMMAND_POSITIVE)
        {
            keyPressed(-6);
        }
    }
    
    public synchronized void _showNotify()
    {
        instance = this;
        Application.getApplication().addKeyListener(instance);
        Application.getApplication().enableKeyUpEvents(true);
        
        hideNotifyCalled = false;
        system_Show();
        if (m_bNeedsRepaint)
        {
            m_bNeedsRepaint = false;
            repaint();
        }
    }
    
    public static boolean hideNotifyCalled = false;
    
    /**
     * Stops sounds and clears held keys so no key stays pressed after the canvas is hidden. Music
     * is stopped even if an earlier step throws.
     */
    public synchronized void _hideNotify()
    {
        try
        {
            if (m_splashScreen != null && m_splashScreen.nState > 3)
            {
                variables.soundPlayer.StopAllSounds();
                game_nMusicTrack = -1;
            }
            hideNotifyCalled = true;
            asset_StopAllSounds();
            releaseAllKeys();
            system_Hide();
        }
        catch (Throwable ex)
        {
        }
        game_StopMusic();
    }
    
    public void releaseAllKeys()
    {
        game_keysDown = 0;
        game_nKeyPressed = 0;
        game_nTimeKeyHeld = 0;
        m_menuMgr.nKeyFlags = 0;
        m_menuMgr.KeyReleased(0);
    }
    
    public synchronized void End()
    {
        system_End();
    }
    
    /**
     * Maps phone key codes to single-bit game codes so they can be combined as flags. Unmapped
     * keys give 0.
     */
    private int FMTranslateKey(final int nKeyCode)
    {
        final int PHONE_KEYCODE_NUM0 = 48;
        final int PHONE_KEYCODE_NUM1 = 49;
        final int PHONE_KEYCODE_NUM2 = 50;
        final int PHONE_KEYCODE_NUM3 = 51;
        final int PHONE_KEYCODE_NUM4 = 52;
        final int PHONE_KEYCODE_NUM5 = 53;
        final int PHONE_KEYCODE_NUM6 = 54;
        final int PHONE_KEYCODE_NUM7 = 55;
        final int PHONE_KEYCODE_NUM8 = 56;
        final int PHONE_KEYCODE_NUM9 = 57;
        final int PHONE_KEYCODE_C = -8;
        final int PHONE_KEYCODE_STAR = 42;
        final int PHONE_KEYCODE_POUND = 35;
        final int PHONE_KEYCODE_DPAD_UP = -1;
        final int PHONE_KEYCODE_DPAD_DOWN = -2;
        final int PHONE_KEYCODE_DPAD_LEFT = -3;
        final int PHONE_KEYCODE_DPAD_RIGHT = -4;
        final int PHONE_KEYCODE_OK = -5;
        final int PHONE_KEYCODE_SOFTKEY1 = -6;
        final int PHONE_KEYCODE_SOFTKEY2 = -7;
        final int PHONE_KEYCODE_SEND = -10;
        if (nKeyCode == PHONE_KEYCODE_NUM0)
        {
            return Device.GAME_KEY_NUM0;
        }
        if (nKeyCode == PHONE_KEYCODE_NUM1)
        {
            return Device.GAME_KEY_NUM1;
        }
        if (nKeyCode == PHONE_KEYCODE_NUM2)
        {
            return Device.GAME_KEY_NUM2;
        }
        if (nKeyCode == PHONE_KEYCODE_NUM3)
        {
            return Device.GAME_KEY_NUM3;
        }
        if (nKeyCode == PHONE_KEYCODE_NUM4)
        {
            return Device.GAME_KEY_NUM4;
        }
        if (nKeyCode == PHONE_KEYCODE_NUM5)
        {
            return Device.GAME_KEY_NUM5;
        }
        if (nKeyCode == PHONE_KEYCODE_NUM6)
        {
            return Device.GAME_KEY_NUM6;
        }
        if (nKeyCode == PHONE_KEYCODE_NUM7)
        {
            return Device.GAME_KEY_NUM7;
        }
        if (nKeyCode == PHONE_KEYCODE_NUM8)
        {
            return Device.GAME_KEY_NUM8;
        }
        if (nKeyCode == PHONE_KEYCODE_NUM9)
        {
            return Device.GAME_KEY_NUM9;
        }
        if (nKeyCode == PHONE_KEYCODE_DPAD_UP)
        {
            return Device.GAME_KEY_DPAD_UP;
        }
        if (nKeyCode == PHONE_KEYCODE_DPAD_DOWN)
        {
            return Device.GAME_KEY_DPAD_DOWN;
        }
        if (nKeyCode == PHONE_KEYCODE_DPAD_LEFT)
        {
            return Device.GAME_KEY_DPAD_LEFT;
        }
        if (nKeyCode == PHONE_KEYCODE_DPAD_RIGHT)
        {
            return Device.GAME_KEY_DPAD_RIGHT;
        }
        if (nKeyCode == PHONE_KEYCODE_SOFTKEY1)
        {
            return Device.GAME_KEY_POSITIVE_SOFTKEY;
        }
        if (nKeyCode == PHONE_KEYCODE_SOFTKEY2)
        {
            return Device.GAME_KEY_NEGATIVE_SOFTKEY;
        }
        if (nKeyCode == PHONE_KEYCODE_STAR)
        {
            return Device.GAME_KEY_STAR;
        }
        if (nKeyCode == PHONE_KEYCODE_POUND)
        {
            return Device.GAME_KEY_POUND;
        }
        if (nKeyCode == PHONE_KEYCODE_OK)
        {
            return Device.GAME_KEY_OK;
        }
        if (nKeyCode == PHONE_KEYCODE_C)
        {
            return Device.GAME_KEY_C;
        }
        if(nKeyCode == PHONE_KEYCODE_SEND)
        {
            return Device.GAME_KEY_SEND;
        }
        return Device.GAME_KEY_UNKNOWN;
    }
    
    public static int storedBlackberryKey = -1;
    static final int MENU_BUTTON = 268566528;
    static final int BACK_BUTTON = 1769472;
    static final int GREEN_BUTTON = 1114112;
    static final int RED_BUTTON = 1179648;
    static final int KEY_PLUS = 268435456;
    static final int KEY_MINUS = 268500992;
    static final int SIDE_LEFT_BUTTON = 1376256;
    static final int CENTER_BUTTON = 1245184;
    static final int TRACKWHEEL_CLICK = 17039360;

	
	//BlackBerry key listener - soft keys are passed on to the game
    public boolean keyDown(int keyCode, int time)
    {

      // These platform key codes are consumed and forwarded as soft key presses; returning false
      // for any other code lets the normal Canvas keyPressed path handle it.
      switch(keyCode)
      {
      
        case CENTER_BUTTON :
        case TRACKWHEEL_CLICK :
        case MENU_BUTTON :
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
          
            
        case BACK_BUTTON :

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

	protected synchronized void keyReleased(int code)
	{
	
	  
		keycodeToRelease = code;
	}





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


	long lastPaintTime = 0;
	long thisPaintTime = 0;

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
	      asset_DrawImage(RESGLOBALS.GB_IMG_HOURGLASS, (system_nCanvasWidth-16)>>1, (system_nCanvasHeight-24)>>1);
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

	public static void ReportError(String sTitle, String sMessage)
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
			String allStr = sMessage;

			long mem = Runtime.getRuntime().freeMemory();

			allStr +=  " free mem = ";
			allStr += Long.toString(mem);


			TextBox text = new TextBox(sTitle, allStr, 1000, 0);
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

                if ((scene_nCurrentScene & Device.SCENE_GAME)!=0 && (game_state == Device.GAME_STATE_PLAY))
                {
                  _hideNotify();
                  Thread.sleep(100);
                  _showNotify();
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
            	// Yields while the canvas is hidden, so the display's change is seen when it comes.
            	Thread.yield();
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
                    _hideNotify();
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
				long nElapsed = nTime - system_nLastTime;

				// Example: 250 ms since the last frame gives nDT 250, clamped to 100, so one long
				// stall moves the game at most 100 ms; a 0 ms gap skips the update.
				nDT = (int)nElapsed;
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
					_hideNotify();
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




	protected void sizeChanged (int w, int h)
	{
	}


	boolean doSizeChanged = false;
}
