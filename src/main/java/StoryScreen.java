/**
 * Plays one of five scripted story cutscenes chosen by m_nCutsceneID. Start loads the shared
 * character and caption images plus that scene's own art, sets the scene length and primes every
 * field with Update(0). Each Update advances a timer and works out from it where each character,
 * cloud, plane, TV and prop sits, which head or body image it shows, and which caption text is
 * current. Render draws those fields back to front, then a filled caption band and the soft keys.
 * KeyPressed either leaves for the menu at once or sets a skip flag that the next Update turns
 * into a jump of the timer. End frees the images Start loaded for the same cutscene ID.
 */
class StoryScreen
{
	/**
	 * Shared game object that owns asset loading, drawing, fonts, text tables, menus and scene
	 * switching.
	 */
	TheGame m_g;
	/**
	 * Update and Render return at once until Start has set this.
	 */
	boolean m_bInitialized;

	/**
	 * Selects the scene script, 1 to 5; the caller must set it before Start, and it must not
	 * change before End, which frees by the same ID.
	 */
	int m_nCutsceneID;
	boolean m_viewCutscenes;
	/**
	 * Time elapsed in the scene, in the same units as nDT, which the duration formula treats as
	 * milliseconds; a caption skip can also jump it forward.
	 */
	int m_nTimer;

	/**
	 * m_nDuration is the scene length derived from the frame count and frame rate; Update ends the
	 * scene once m_nTimer exceeds it.
	 */
	int m_nNumFrames, m_nFPS, m_nDuration;

	//graphical elements
	int m_BG;
	boolean m_bDrawMushroom;
	int m_nMushroomX, m_nMushroomY;
	int m_Rabbit;
	boolean m_bDrawFather;
	int m_nFatherX, m_nFatherY;
	boolean m_bDrawPlanes;
	int m_nPlaneX, m_nPlaneY;
	boolean m_bDrawClouds;
	int m_nCloudsX, m_nCloudsY;
	boolean m_bDrawTV;
	boolean m_bTVStatic;
	int m_TV;
	int m_nTVX, m_nTVY;

	int m_BoyHead, m_BoyBody, m_BoyMouth;
	int m_nBoyX, m_nBoyMouthX;
	int m_nBoyY, m_nBoyMouthY;
	int m_GirlHead, m_GirlBody;
	int m_nGirlX, m_nGirlY;
	int m_MumBody, m_MumMouth;
	int m_nMumX, m_nMumMouthX;
	int m_nMumY, m_nMumMouthY;

	boolean m_bDrawCaption;
	String m_sCaption;
	
	/**
	 * True while the scene 2 rainbow and talking king are shown; the rainbow radius itself is kept
	 * on TheGame as game_rainbowSize.
	 */
	boolean m_bROYALRAINBOW;
	Anim m_kingAnim;

	//gameplay
	boolean m_bSkipToNextCaption;

	public StoryScreen( TheGame g )
	{
		m_g = g;
		m_bInitialized = false;
	}

	/**
	 * Start loads the images that every scene shares. The per-scene block then loads that scene's
	 * extra art and sets the frame rate and frame count.
	 */
	void Start() throws Exception
	{
		m_nTimer = 0;
		m_bDrawCaption = false;

		//load images
		m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_TEXTBOX, false );
		m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_MUM_MOUTH_RIGHT, false );
		m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_MUM_FRONT_LEFT, false );
		m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_MUM_FRONT_RIGHT, false );
		m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_GIRL_HEAD_BACK_LEFT, false );
		m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_GIRL_HEAD_BACK_RIGHT, false );
		m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_GIRL_HEAD_FRONT_LEFT, false );
		m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_GIRL_BODY_FRONT_LEFT, false );
		m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_GIRL_BODY_BACK_LEFT, false );
		m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_BOY_MOUTH_LEFT, false );
		m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_FRONT_RIGHT_SHOCKED, false );
		m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_FRONT_RIGHT_HAPPY, false );
		m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_FRONT_LEFT_SHOCKED, false );
		m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_FRONT_LEFT_HAPPY, false );
		m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_BACK_LEFT, false );
		m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_BOY_BODY_FRONT_LEFT, false );
		m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_BOY_BODY_BACK_LEFT, false );
		m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_CLOUDS, false );
		m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_FF, false );
		m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_STOP, false );
		//
		m_bDrawFather = false;
		m_bDrawMushroom = false;
		// No rabbit frame is drawn until scene 5 picks one partway through.
		m_Rabbit = 0;
		//
		m_bROYALRAINBOW = false;
		// The rainbow size lives on TheGame and only grows in scene 2, so it is reset here so a
		// replay starts with no rainbow.
		m_g.game_rainbowInc = 1;
		m_g.game_rainbowSize = 0;
		//
		m_g.font_text.SetColour( m_g.m_menuMgr.selectedColour );

		if(m_nCutsceneID == 1)
		{
			m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_1_BACKGROUND, false );
			m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_1_TV_STATIC, false );
			m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_1_TV_SHOW, false );
			m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_1_TV_NEWS, false );
		
			//
			m_BG = RESGLOBALS.GB_IMG_CUTSCENE_1_BACKGROUND;

			m_nFPS = 15;
			m_nNumFrames = 360;
		}
		else if(m_nCutsceneID == 2)
		{
			m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_2_BACKGROUND, false );
			m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_2_PLANE, false );
			m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_1_TV_STATIC, false );
			m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_1_TV_SHOW, false );
			m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_1_TV_NEWS, false );
			//
			m_BG = RESGLOBALS.GB_IMG_CUTSCENE_2_BACKGROUND;

			m_nFPS = 15;
			m_nNumFrames = 330;

			m_g.asset_LoadAnim( RESGLOBALS.GB_ANM_KING_TALK, false );

			// The king animation object is created once and reused on later runs; it is rebuilt
			// and restarted each time so it plays from its first frame.
			if(m_kingAnim == null) m_kingAnim = new Anim();
			m_kingAnim.m_g = m_g;
			m_kingAnim.Construct();
			m_kingAnim.Start(RESGLOBALS.GB_ANM_KING_TALK, true, false);

		}
		else if(m_nCutsceneID == 3)
		{
			m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_3_BACKGROUND, false );
			m_BG = RESGLOBALS.GB_IMG_CUTSCENE_3_BACKGROUND;

			m_nFPS = 15;
			m_nNumFrames = 250;
		}
		else if(m_nCutsceneID == 4)
		{
			m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_4_BACKGROUND, false );
			m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_3_BACKGROUND, false );
			m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_1_TV_STATIC, false );
			m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_1_TV_NEWS, false );

			//
			m_BG = RESGLOBALS.GB_IMG_CUTSCENE_4_BACKGROUND;

			m_nFPS = 15;
			m_nNumFrames = 400;
		}
		else if(m_nCutsceneID == 5)
		{
			m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_5_BACKGROUND, false );
			m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_5_DAD, false );
			m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_5_RABBIT1, false );
			m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_5_RABBIT2, false );
			m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_5_RABBIT3, false );
			m_g.asset_LoadImage( RESGLOBALS.GB_IMG_CUTSCENE_5_MUSHROOM, false );
			//
			m_BG = RESGLOBALS.GB_IMG_CUTSCENE_5_BACKGROUND;

			m_nFPS = 15;
			m_nNumFrames = 270;
			m_bDrawFather = true;
			m_bDrawMushroom = true;
			m_bDrawPlanes = false;
			m_TV = 0;
			m_bDrawClouds = false;
		}

		// Integer division truncates first. Scene 1 gives 360/15 = 24, so 24000; scene 3 gives
		// 250/15 = 16, so 16000 rather than 16666.
		m_nDuration = (m_nNumFrames/m_nFPS)*1000;

		m_bSkipToNextCaption = false;
		// Start clears this, so a caller that wants the scene to return to the cutscene menu must
		// set it after Start.
		m_viewCutscenes = false;
		m_bInitialized = true;
		// This runs one Update with no elapsed time, so every position and image field is set
		// before the first Render.
		Update(0);
	}

	/**
	 * End frees the per-scene images for the current ID first, then the shared set that Start
	 * loads for every scene.
	 */
	void End()
	{
		if(m_nCutsceneID == 1)
		{
			m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_1_TV_NEWS );
			m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_1_TV_SHOW );
			m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_1_TV_STATIC );
			m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_1_BACKGROUND );
		}
		else if(m_nCutsceneID == 2)
		{
			m_g.asset_FreeAnim( RESGLOBALS.GB_ANM_KING_TALK );
			m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_1_TV_NEWS );
			m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_1_TV_SHOW );
			m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_1_TV_STATIC );
			m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_2_PLANE );
			m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_2_BACKGROUND );
		}
		else if(m_nCutsceneID == 3)
		{
			m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_3_BACKGROUND );
		}
		else if(m_nCutsceneID == 4)
		{
			m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_1_TV_NEWS );
			m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_1_TV_STATIC );
			m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_3_BACKGROUND );
			m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_4_BACKGROUND );
		}
		else if(m_nCutsceneID == 5)
		{
			m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_5_MUSHROOM );
			m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_5_RABBIT3 );
			m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_5_RABBIT2 );
			m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_5_RABBIT1 );
			m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_5_DAD );
			m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_5_BACKGROUND );
		}

		m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_STOP );
		m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_FF );
		m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_CLOUDS );
		m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_BOY_BODY_BACK_LEFT );
		m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_BOY_BODY_FRONT_LEFT );
		m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_BACK_LEFT );
		m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_FRONT_LEFT_HAPPY );
		m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_FRONT_LEFT_SHOCKED );
		m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_FRONT_RIGHT_HAPPY );
		m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_FRONT_RIGHT_SHOCKED );
		m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_BOY_MOUTH_LEFT );
		m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_GIRL_BODY_BACK_LEFT );
		m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_GIRL_BODY_FRONT_LEFT );
		m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_GIRL_HEAD_FRONT_LEFT );
		m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_GIRL_HEAD_BACK_RIGHT );
		m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_GIRL_HEAD_BACK_LEFT );
		m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_MUM_FRONT_RIGHT );
		m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_MUM_FRONT_LEFT );
		m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_MUM_MOUTH_RIGHT );
		m_g.asset_FreeImage( RESGLOBALS.GB_IMG_CUTSCENE_TEXTBOX );
	}

	// interp is a 16.16 fixed-point fraction
	int interpolate( int start, int finish, int interp ) {
		// The two 8-bit shifts divide by 65536. With start 10, finish 110 and interp 32768 (one
		// half), the result is 10 + (100*32768 >> 16) = 60. An interp above 65536 carries the
		// value past finish, and the product must fit in an int.
		return start + ((finish - start) * interp >> 8 >> 8);
	}

	void Update( int nDT ) throws Exception
	{
		if(!m_bInitialized) return;//cannot do much if no data is loaded

		m_nTimer += nDT;	
		
		int SW = m_g.system_nCanvasWidth;int hSW = SW>>1;
		int SH = m_g.system_nCanvasHeight;
		// Only the scene 1 background height is read, whatever the scene. With a 320-pixel canvas
		// and a 240-pixel background, the anchor below is 160 - 40 - 19 = 101.
		int bgHeight = m_g.asset_GetImageHeight(RESGLOBALS.GB_IMG_CUTSCENE_1_BACKGROUND);
		// The vertical anchor centres the scene 1 background in the canvas for every scene, and
		// shifts it up by 19 pixels.
		int hSH = (SH>>1)-((m_g.system_nCanvasHeight-bgHeight)>>1)-19;

		//
		//update based on the scene
		//
		
		if(m_nCutsceneID == 1)
		{
			m_bDrawPlanes = false;
			m_bDrawClouds = true;
			int cloudsStartX = hSW-39;
			int cloudsEndX = hSW-139;
			// This is the fraction of the scene elapsed in 16.16 form. At 12000 of 24000 it is
			// 32768, so the clouds sit halfway, at hSW-89.
			int interp = (m_nTimer<<8<<8)/m_nDuration;
			m_nCloudsX = interpolate(cloudsStartX, cloudsEndX, interp);
			m_nCloudsY = hSH-124;
			//
			int mumStartX = -m_g.asset_GetImageWidth(RESGLOBALS.GB_IMG_CUTSCENE_MUM_FRONT_RIGHT);
			int mumEndX = hSW-102;
			int mumStopTime = 2000;
			int mumTurnTime = (8500+3000);
			int mumGoneTime = (10500+3000);
			// Mum slides in from just off the left edge over the first 2000. She then stands until
			// 11500, walks back out past her start over the next 2000, and is then hidden.
			if(m_nTimer<mumStopTime)
			{
				m_nMumX = interpolate(mumStartX, mumEndX, (m_nTimer<<8<<8)/mumStopTime);
				m_MumBody = RESGLOBALS.GB_IMG_CUTSCENE_MUM_FRONT_RIGHT;
			}
			else if(m_nTimer<mumTurnTime)
			{
				m_nMumX = mumEndX;
				m_MumBody = RESGLOBALS.GB_IMG_CUTSCENE_MUM_FRONT_RIGHT;
			}
			else if(m_nTimer<mumGoneTime)
			{
				m_nMumX = interpolate(mumEndX, mumStartX-10, ((m_nTimer-mumTurnTime)<<8<<8)/(mumGoneTime-mumTurnTime));
				m_MumBody = RESGLOBALS.GB_IMG_CUTSCENE_MUM_FRONT_LEFT;
			}
			else
			{
				m_MumBody = 0;//none
			}
			//
			m_nMumY = hSH-21;
			m_nMumMouthX = hSW-65;
			m_nMumMouthY = hSH+13;
			//
			m_GirlBody = RESGLOBALS.GB_IMG_CUTSCENE_GIRL_BODY_BACK_LEFT;
			m_GirlHead = RESGLOBALS.GB_IMG_CUTSCENE_GIRL_HEAD_BACK_LEFT;
			m_nGirlX = hSW+7;m_nGirlY = hSH+73;
			//
			m_nBoyX = hSW+61;m_nBoyMouthX = hSW+65;
			m_nBoyY = hSH+61;m_nBoyMouthY = hSH+54;
			m_BoyBody = RESGLOBALS.GB_IMG_CUTSCENE_BOY_BODY_BACK_LEFT;
			// The boy's head is happy from 8000 to 12750, shocked after 17500, and shows its back
			// otherwise.
			if(m_nTimer>8000 && m_nTimer<(9000+3750))
			{
				m_BoyHead = RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_FRONT_LEFT_HAPPY;
			}
			else
			{
				if(m_nTimer>17500)
				{
					m_BoyHead = RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_FRONT_LEFT_SHOCKED;
				}
				else
				{
					m_BoyHead = RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_BACK_LEFT;
				}
			}
			//
			m_nTVY = hSH-17;
			// The TV shows the news from 12500 to 20000, with static over its first 1000, and
			// static over the show from 20000 to 21000; otherwise it shows the show alone.
			if(m_nTimer>20000 && m_nTimer<21000)
			{
				m_TV = RESGLOBALS.GB_IMG_CUTSCENE_1_TV_SHOW;
				m_bTVStatic = true;
			}
			else if(m_nTimer>12500 && m_nTimer<20000)
			{
				m_TV = RESGLOBALS.GB_IMG_CUTSCENE_1_TV_NEWS;
				if(m_nTimer<13500)
				{
					m_bTVStatic = true;
				}
				else
				{
					m_bTVStatic = false;
				}
			}
			else
			{
				m_TV = RESGLOBALS.GB_IMG_CUTSCENE_1_TV_SHOW;
				m_bTVStatic = false;
			}
			//
			//
			//add text
			//
			m_bDrawCaption = true;
			m_MumMouth = 0;
			m_BoyMouth = 0;
			// The nested tests define three caption windows: text 218 from 2000 to 9000 with mum's
			// mouth, text 215 from 9250 to 11500 with the boy's mouth, and text 225 from 12800 to
			// 21500. The skip flag disables the "not yet started" half of each test, so a pending
			// skip falls into the first window that has not ended.
			if((m_nTimer<=2000 && !m_bSkipToNextCaption) || m_nTimer>=9000)
			{
				if((m_nTimer<=9250 && !m_bSkipToNextCaption) || m_nTimer>=11500)
				{			
					if((m_nTimer<=12800 && !m_bSkipToNextCaption) || m_nTimer>=21500)
					{
						m_bDrawCaption = false;
					}
					else
					{
						if(m_bSkipToNextCaption)
						{
							// Skipping during the last caption sets the timer far beyond any
							// duration, so the end check at the bottom of this same Update leaves
							// the scene.
							if(m_nTimer>12800 ) m_nTimer = 1337666;
							else m_nTimer = 12800;
							m_bSkipToNextCaption = false;
						}						
						m_sCaption = m_g.m_gameText.m_Text[225];
						m_bSkipToNextCaption = false;
					}
				}
				else
				{
					if(m_bSkipToNextCaption)
					{
						if(m_nTimer>9250 ) m_nTimer = 12800;
						else m_nTimer = 9250;
						m_bSkipToNextCaption = false;
					}						
					m_sCaption = m_g.m_gameText.m_Text[215];
					m_BoyMouth = RESGLOBALS.GB_IMG_CUTSCENE_BOY_MOUTH_LEFT;
					m_bSkipToNextCaption = false;
				}
			}
			else
			{
				if(m_bSkipToNextCaption)
				{
					// A skip before this caption starts jumps to its start; during it, the timer
					// jumps to the next caption's start. The caption text set below still belongs
					// to the window entered this frame.
					if(m_nTimer>2000 ) m_nTimer = 9250;
					else m_nTimer = 2000;
					m_bSkipToNextCaption = false;
				}
				m_sCaption = m_g.m_gameText.m_Text[218];
				m_MumMouth = RESGLOBALS.GB_IMG_CUTSCENE_MUM_MOUTH_RIGHT;
				m_bSkipToNextCaption = false;
			}
		}
		else if(m_nCutsceneID == 2)
		{
			//
			m_bDrawClouds = true;
			int cloudsStartX = hSW-87;
			int cloudsEndX = hSW-127;
			int interp = (m_nTimer<<8<<8)/m_nDuration;
			m_nCloudsX = interpolate(cloudsStartX, cloudsEndX, interp);
			m_nCloudsY = hSH-211-32;
			m_bDrawPlanes = true;
			int planeStartX = hSW+122;
			int planeEndX = hSW-118;
			int planeStartY = hSH-46;
			int planeEndY = hSH-156;
			// Doubling interp makes the planes cross in half the scene. At 11000 of 22000,
			// interp<<1 is 65536, so they reach planeEnd exactly, then keep moving beyond it.
			m_nPlaneX = interpolate(planeStartX, planeEndX, interp<<1);
			m_nPlaneY = interpolate(planeStartY, planeEndY, interp<<1)-32;
			//
			m_nTVX = hSW-38;
			m_nTVY = hSH-21-32;
			// Static plays over the show from 15000 to 17000. The news runs from 3750 to 15000,
			// with static over its first 1500.
			if(m_nTimer>15000 && m_nTimer<17000)
			{
				m_TV = RESGLOBALS.GB_IMG_CUTSCENE_1_TV_SHOW;
				m_bTVStatic = true;
			}
			else if(m_nTimer>3750 && m_nTimer<15000)
			{
				m_TV = RESGLOBALS.GB_IMG_CUTSCENE_1_TV_NEWS;
				if(m_nTimer<5250)
				{
					m_bTVStatic = true;
				}
				else
				{
					m_bTVStatic = false;
				}
			}
			else
			{
				m_TV = RESGLOBALS.GB_IMG_CUTSCENE_1_TV_SHOW;
				m_bTVStatic = false;
			}
			//
			int mumStartX = -m_g.asset_GetImageWidth(RESGLOBALS.GB_IMG_CUTSCENE_MUM_FRONT_RIGHT);
			int mumEndX = hSW-102;
			int mumStopTime = 3500;
			// Mum is hidden for the first 2000, slides in over the next 1500, then stays at
			// mumEndX.
			if(m_nTimer<2000)
			{
				m_MumBody = 0;//none
			}
			else if(m_nTimer<mumStopTime)
			{
				m_nMumX = interpolate(mumStartX, mumEndX, ((m_nTimer-2000)<<8<<8)/(mumStopTime-2000));
				m_MumBody = RESGLOBALS.GB_IMG_CUTSCENE_MUM_FRONT_RIGHT;
			}
			else
			{
				m_nMumX = mumEndX;
				m_MumBody = RESGLOBALS.GB_IMG_CUTSCENE_MUM_FRONT_RIGHT;
			}
			m_nMumY = hSH+3-32;
			//
			int girlStartX = hSW+50;
			int girlEndX = hSW+10;
			int girlStartY = hSH+97-32;
			int girlEndY = hSH+101-32;
			int girlStopTime = 1800;
			// After 10000 only the girl's head changes. Her position and body keep the end values
			// set by the later else branch on earlier frames.
			if(m_nTimer>17000)
			{
				m_GirlHead = RESGLOBALS.GB_IMG_CUTSCENE_GIRL_HEAD_BACK_RIGHT;
			}
			else if(m_nTimer>13400)
			{
				m_GirlHead = RESGLOBALS.GB_IMG_CUTSCENE_GIRL_HEAD_BACK_LEFT;
			}
			else if(m_nTimer>10000)
			{
				m_GirlHead = RESGLOBALS.GB_IMG_CUTSCENE_GIRL_HEAD_BACK_RIGHT;
			}
			else if(m_nTimer<girlStopTime)
			{
				m_nGirlX = interpolate(girlStartX, girlEndX, (m_nTimer<<8<<8)/girlStopTime);
				m_nGirlY = interpolate(girlStartY, girlEndY, (m_nTimer<<8<<8)/girlStopTime);
				m_GirlBody = RESGLOBALS.GB_IMG_CUTSCENE_GIRL_BODY_FRONT_LEFT;
				m_GirlHead = RESGLOBALS.GB_IMG_CUTSCENE_GIRL_HEAD_FRONT_LEFT;
			}
			else
			{
				m_nGirlX = girlEndX;
				m_nGirlY = girlEndY;
				m_GirlBody = RESGLOBALS.GB_IMG_CUTSCENE_GIRL_BODY_BACK_LEFT;
				m_GirlHead = RESGLOBALS.GB_IMG_CUTSCENE_GIRL_HEAD_BACK_LEFT;
			}
			//
			int boyStartX = hSW+102;
			int boyEndX = hSW+62;
			int boyStartY = hSH+90-32;
			int boyEndY = hSH+101-32;
			int boyStopTime = 2000;
			// The boy walks in over the first 2000. Later branches only swap his head: shocked
			// after 9850, back after 12900, shocked again after 17000.
			if(m_nTimer>17000)
			{
				m_BoyHead = RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_FRONT_LEFT_SHOCKED;
			}
			else if(m_nTimer>12900)
			{
				m_BoyHead = RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_BACK_LEFT;
			}
			else if(m_nTimer>9850)
			{
				m_BoyHead = RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_FRONT_LEFT_SHOCKED;
			}
			else if(m_nTimer<boyStopTime)
			{
				m_nBoyX = interpolate(boyStartX, boyEndX, (m_nTimer<<8<<8)/boyStopTime);
				m_nBoyY = interpolate(boyStartY, boyEndY, (m_nTimer<<8<<8)/boyStopTime);
				m_BoyBody = RESGLOBALS.GB_IMG_CUTSCENE_BOY_BODY_FRONT_LEFT;
				m_BoyHead = RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_FRONT_LEFT_HAPPY;
			}
			else
			{
				m_nBoyX = boyEndX;
				m_nBoyY = boyEndY;
				m_BoyBody = RESGLOBALS.GB_IMG_CUTSCENE_BOY_BODY_BACK_LEFT;
				m_BoyHead = RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_BACK_LEFT;
			}
			//
			//
			//add text
			//
			m_bDrawCaption = true;
			m_MumMouth = 0;
			m_BoyMouth = 0;
			// Thresholds are written as frame number times 1000 over m_nFPS. At 15 FPS they are
			// 4133, 7666, 14000 and 20666, so text 222 runs from 4133 to 7666, text 435 to 14000,
			// and an empty caption to 20666.
			if((m_nTimer<=(62000/m_nFPS) && !m_bSkipToNextCaption) || m_nTimer>=(310000/m_nFPS))
			{
				m_sCaption = "";
				// A skip before 4133 goes to the else branch and snaps to 4133. A skip at or after
				// 20666 ends the scene through the huge timer value.
				if(m_bSkipToNextCaption) m_nTimer = 1337666;
				m_bDrawCaption = false;
			}
			else
			{
				if(m_bSkipToNextCaption)
				{
					// A skip inside the first caption jumps to the second; from the second or the
					// empty stretch it jumps to 20666, where captions stop.
					if(m_nTimer>(62000/m_nFPS) && m_nTimer<(115000/m_nFPS)  ) m_nTimer = (115000/m_nFPS);
					else if(m_nTimer > (115000/m_nFPS)) m_nTimer = (310000/m_nFPS);
					else m_nTimer = (62000/m_nFPS);
					m_bSkipToNextCaption = false;
				}
				if(m_nTimer<(115000/m_nFPS))
				{
				m_sCaption = m_g.m_gameText.m_Text[222] + ".";
				}
				else if(m_nTimer > (115000/m_nFPS) && m_nTimer<(210000/m_nFPS))
				{
				m_sCaption = m_g.m_gameText.m_Text[435] + ".";
				}
				else
				{
				m_sCaption = "";
				}
				m_bSkipToNextCaption = false;
			}
			//
			if(m_nTimer > 14000 )
			{
				// Each frame after 14000 this is set again before the size checks. Once the
				// shrinking size goes below zero it is cleared again in the same Update, so Render
				// no longer shows the rainbow.
				m_bROYALRAINBOW = true;
				m_kingAnim.Update( nDT, false );
				// Growth scales with the frame step: nDT 40 adds (10+1)*1 = 11 per frame while
				// growing. It subtracts the same amount once game_rainbowInc is -1.
				m_g.game_rainbowSize += (((nDT >> 2) + 1) * m_g.game_rainbowInc);
				// When the rainbow reaches the canvas height the girl is hidden, and the increment
				// flips so the rainbow shrinks back.
				if(m_g.game_rainbowSize >= m_g.system_nCanvasHeight)
				{
					m_GirlBody = 0;
					m_GirlHead = 0;
					m_g.game_rainbowInc = -1;
				}
				if(m_g.game_rainbowSize < 0)
				{
					m_bROYALRAINBOW = false;
				}
			}
		}
		else if(m_nCutsceneID == 3)
		{
			m_bDrawPlanes = false;
			// Scene 3 shows no girl and no TV, so these are zeroed every frame.
			m_GirlBody = 0;
			m_TV = 0;
			//
			m_bDrawClouds = true;
			int cloudsStartX = hSW-89;
			int cloudsEndX = hSW-129;
			int interp = (m_nTimer<<8<<8)/m_nDuration;
			m_nCloudsX = interpolate(cloudsStartX, cloudsEndX, interp);
			m_nCloudsY = hSH-144;
			//
			int mumStartX = SW+80;
			int mumEndX = hSW+30;
			int mumStartTime = (500+900);
			int mumStopTime = (1700+1000);
			// Mum enters from beyond the right edge between 1400 and 2700. Past mumStopTime only
			// her position is pinned, and m_MumBody keeps whatever an earlier frame set.
			if(m_nTimer>mumStartTime && m_nTimer<mumStopTime)
			{
				m_nMumX = interpolate(mumStartX, mumEndX, ((m_nTimer-mumStartTime)<<8<<8)/(mumStopTime-mumStartTime));
				m_MumBody = RESGLOBALS.GB_IMG_CUTSCENE_MUM_FRONT_LEFT;
			}
			else if(m_nTimer>mumStopTime){
				m_nMumX = mumEndX;
			}
			else if(m_nTimer<mumStartTime)
			{
				m_MumBody = 0;
			}

			m_nMumY = hSH-21;
			m_nMumMouthX = hSW+37;
			m_nMumMouthY = hSH+14;
			//
			m_nBoyX = hSW-99;m_nBoyMouthX = hSW-65;
			m_nBoyY = hSH+60;m_nBoyMouthY = hSH+55;
			// From 12750 to 14000 the shocked head swaps between right- and left-facing every 250,
			// after which it stays right-facing.
			m_BoyBody = RESGLOBALS.GB_IMG_CUTSCENE_BOY_BODY_FRONT_RIGHT;
			//		
			if(m_nTimer>14000){m_BoyHead = RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_FRONT_RIGHT_SHOCKED;}
			else if(m_nTimer>13750){m_BoyHead = RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_FRONT_LEFT_SHOCKED;}
			else if(m_nTimer>13500){m_BoyHead = RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_FRONT_RIGHT_SHOCKED;}
			else if(m_nTimer>13250){m_BoyHead = RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_FRONT_LEFT_SHOCKED;}
			else if(m_nTimer>13000){m_BoyHead = RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_FRONT_RIGHT_SHOCKED;}
			else if(m_nTimer>12750){m_BoyHead = RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_FRONT_LEFT_SHOCKED;}
			else if(m_nTimer>11700){m_BoyHead = RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_FRONT_RIGHT_SHOCKED;}
			else if(m_nTimer>8100){m_BoyHead = RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_BACK_RIGHT;}
			else if(m_nTimer>2000){m_BoyHead = RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_FRONT_RIGHT_HAPPY;}
			else {m_BoyHead = RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_BACK_RIGHT;}
			//
			//
			//add text
			//
			m_bDrawCaption = true;
			m_MumMouth = 0;
			m_BoyMouth = 0;
			// Captions: text 223 from 2000 to 7000, text 217 from 7800 to 11500 with mum's mouth,
			// text 216 from 14200 to 15800 with the boy's mouth. A skip moves to the next window's
			// start, or past the end from the last one.
			if((m_nTimer<=2000 && !m_bSkipToNextCaption) || m_nTimer>=7000)
			{
				if((m_nTimer<=7800 && !m_bSkipToNextCaption) || m_nTimer>=11500)
				{			
					if((m_nTimer<=14200 && !m_bSkipToNextCaption) || m_nTimer >=15800)
					{
						m_bDrawCaption = false;
					}
					else
					{
						if(m_bSkipToNextCaption)
						{
							if(m_nTimer>14200 ) m_nTimer = 1337666;
							else m_nTimer = 14200;
							m_bSkipToNextCaption = false;
						}
						m_sCaption = m_g.m_gameText.m_Text[216];
						m_BoyMouth = RESGLOBALS.GB_IMG_CUTSCENE_BOY_MOUTH_RIGHT;
					}
				}
				else
				{
					if(m_bSkipToNextCaption)
					{
						if(m_nTimer>7800) m_nTimer = 14200;
						else m_nTimer = 7800;
						m_bSkipToNextCaption = false;
					}
					m_sCaption = m_g.m_gameText.m_Text[217];
					m_MumMouth = RESGLOBALS.GB_IMG_CUTSCENE_MUM_MOUTH_LEFT;
				}
			}
			else
			{
				if(m_bSkipToNextCaption)
				{
					if(m_nTimer>2000) m_nTimer = 7800;
					else m_nTimer = 2000;
					m_bSkipToNextCaption = false;
				}
				m_sCaption = m_g.m_gameText.m_Text[223] + ".";
				m_BoyMouth = RESGLOBALS.GB_IMG_CUTSCENE_BOY_MOUTH_RIGHT;
			}
		}
		else if(m_nCutsceneID == 4)
		{
			m_bDrawPlanes = false;
			//
			m_bDrawClouds = true;
			int cloudsStartX = hSW-89;
			int cloudsEndX = hSW-189;
			int interp = (m_nTimer<<8<<8)/m_nDuration;
			m_nCloudsX = interpolate(cloudsStartX, cloudsEndX, interp);
			m_nCloudsY = hSH-14;
			//
			int mumStartX = -m_g.asset_GetImageWidth(RESGLOBALS.GB_IMG_CUTSCENE_MUM_FRONT_RIGHT);
			int mumEndX = hSW-102;
			int mumStopTime = 2000;
			// The turn and exit times are 15000 and 18000, later than in scene 1, so mum stays
			// through the first two captions.
			int mumTurnTime = (6000+9000);
			int mumGoneTime = (9000+9000);
			if(m_nTimer<mumStopTime)
			{
				m_nMumX = interpolate(mumStartX, mumEndX, (m_nTimer<<8<<8)/mumStopTime);
				m_MumBody = RESGLOBALS.GB_IMG_CUTSCENE_MUM_FRONT_RIGHT;
			}
			else if(m_nTimer<mumTurnTime)
			{
				m_nMumX = mumEndX;
				m_MumBody = RESGLOBALS.GB_IMG_CUTSCENE_MUM_FRONT_RIGHT;
			}
			else if(m_nTimer<mumGoneTime)
			{
				m_nMumX = interpolate(mumEndX, mumStartX-10, ((m_nTimer-mumTurnTime)<<8<<8)/(mumGoneTime-mumTurnTime));
				m_MumBody = RESGLOBALS.GB_IMG_CUTSCENE_MUM_FRONT_LEFT;
			}
			else
			{
				m_MumBody = 0;//none
			}
			//
			m_nMumY = hSH-21;
			m_nMumMouthX = hSW-65;
			m_nMumMouthY = hSH+13;
			//
			m_GirlBody = RESGLOBALS.GB_IMG_CUTSCENE_GIRL_BODY_BACK_LEFT;
			// The girl looks right from 5400 to 11250.
			if(m_nTimer>5400 && m_nTimer<11250)
			{
				m_GirlHead = RESGLOBALS.GB_IMG_CUTSCENE_GIRL_HEAD_BACK_RIGHT;
			}
			else
			{
				m_GirlHead = RESGLOBALS.GB_IMG_CUTSCENE_GIRL_HEAD_BACK_LEFT;
			}
			m_nGirlX = hSW+7;m_nGirlY = hSH+73;
			//
			m_nBoyX = hSW+61;m_nBoyMouthX = hSW+65;
			m_nBoyY = hSH+61;m_nBoyMouthY = hSH+54;
			m_BoyBody = RESGLOBALS.GB_IMG_CUTSCENE_BOY_BODY_BACK_LEFT;
			// The shocked head covers 5350 to 10750, since the earlier branch already takes every
			// time after 10750. It shows again after 17800.
			if(m_nTimer>17800)
			{
				m_BoyHead = RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_FRONT_LEFT_SHOCKED;
			}
			else if(m_nTimer>10750)
			{
				m_BoyHead = RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_BACK_LEFT;
			}
			else if(m_nTimer>5350 && m_nTimer<12750)
			{
				m_BoyHead = RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_FRONT_LEFT_SHOCKED;
			}
			else
			{
				m_BoyHead = RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_BACK_LEFT;
			}
			//
			m_nTVX = hSW-58;
			m_nTVY = hSH-74;
			// m_TV is only assigned in the last two branches. The static windows (15000 to 16000,
			// 18000 to 19000, 23500 to 24000 and after 26000) reuse the news image picked after
			// 15000; before 15000 no TV is drawn.
			m_bTVStatic = false;
			if(m_nTimer>26000) {m_bTVStatic = true;}
			else if(m_nTimer>(23000+500) && m_nTimer<(23000+1000)) {m_bTVStatic = true;}
			else if(m_nTimer>(15000+3000) && m_nTimer<19000) {m_bTVStatic = true;}
			else if(m_nTimer>(15000))
			{
				m_TV = RESGLOBALS.GB_IMG_CUTSCENE_1_TV_NEWS;
				if(m_nTimer<(15000+1000))
				{
					m_bTVStatic = true;
				}
			}
			else
			{
				m_TV = 0;
			}
			//
			//
			//add text
			//
			m_bDrawCaption = true;
			m_MumMouth = 0;
			m_BoyMouth = 0;
			// Captions: text 219 from 2000 to 9000, text 226 from 9750 to 14500, text 224 from
			// 16000 to 24500. The first two show mum's mouth.
			if((m_nTimer<=2000 && !m_bSkipToNextCaption) || m_nTimer>=9000)
			{
				if((m_nTimer<=9750 && !m_bSkipToNextCaption) || m_nTimer>=14500)
				{			
					if((m_nTimer<=16000 && !m_bSkipToNextCaption) || m_nTimer>=24500)
					{
						m_bDrawCaption = false;
					}
					else
					{
						if(m_bSkipToNextCaption)
						{
							if(m_nTimer>16000 ) m_nTimer = 1337666;
							else m_nTimer = 16000;
							m_bSkipToNextCaption = false;
						}
						m_sCaption = m_g.m_gameText.m_Text[224];
					}
				}
				else
				{
					if(m_bSkipToNextCaption)
					{
						if(m_nTimer>9750) m_nTimer = 16000;
						else m_nTimer = 9750;
						m_bSkipToNextCaption = false;
					}
					m_sCaption = m_g.m_gameText.m_Text[226];
					m_MumMouth = RESGLOBALS.GB_IMG_CUTSCENE_MUM_MOUTH_RIGHT;
				}
			}
			else
			{
				if(m_bSkipToNextCaption)
				{
					if(m_nTimer>2000 ) m_nTimer = 9750;
					else m_nTimer = 2000;
					m_bSkipToNextCaption = false;
				}
				m_sCaption = m_g.m_gameText.m_Text[219];
				m_MumMouth = RESGLOBALS.GB_IMG_CUTSCENE_MUM_MOUTH_RIGHT;
			}
		}
		else if(m_nCutsceneID == 5)
		{
			//mushroom
			int shroomStartX = hSW+98;
			int shroomEndX = hSW-172;
			// The mushroom drifts right to left across the whole 18000 scene.
			int interp = (m_nTimer<<8<<8)/m_nDuration;
			m_nMushroomX = interpolate(shroomStartX, shroomEndX, interp);
			m_nMushroomY = hSH-64;
			// The rabbit appears in three frames 250 apart from 12250, and the last frame stays;
			// before 12250 m_Rabbit remains the 0 set in Start.
			if(m_nTimer>12750)
			{
				m_Rabbit = RESGLOBALS.GB_IMG_CUTSCENE_5_RABBIT3;
			}
			else if(m_nTimer>12500)
			{
				m_Rabbit = RESGLOBALS.GB_IMG_CUTSCENE_5_RABBIT2;
			}
			else if(m_nTimer>12250)
			{
				m_Rabbit = RESGLOBALS.GB_IMG_CUTSCENE_5_RABBIT1;
			}
			//mum
			int mumStartX = -m_g.asset_GetImageWidth(RESGLOBALS.GB_IMG_CUTSCENE_MUM_FRONT_RIGHT)-30;
			int mumEndX = hSW-142;
			m_nMumMouthX = hSW-105;
			int mumStopTime = 2000;
			if(m_nTimer<mumStopTime)
			{
				m_nMumX = interpolate(mumStartX, mumEndX, (m_nTimer<<8<<8)/mumStopTime);
			}
			else
			{
				m_nMumX = mumEndX;
			}
			m_MumBody = RESGLOBALS.GB_IMG_CUTSCENE_MUM_FRONT_RIGHT;
			m_nMumY = hSH-20;
			m_nMumMouthY = hSH+14;
			//father
			int fatherStartX = -m_g.asset_GetImageWidth(RESGLOBALS.GB_IMG_CUTSCENE_MUM_FRONT_RIGHT)-30;
			int fatherEndX = hSW-128;
			int fatherStopTime = 1900;
			if(m_nTimer<fatherStopTime)
			{
				m_nFatherX = interpolate(fatherStartX, fatherEndX, (m_nTimer<<8<<8)/fatherStopTime);
			}
			else
			{
				m_nFatherX = fatherEndX;
			}
			m_nFatherY = hSH-40;
			//
			m_nBoyX = hSW+92;m_nBoyMouthX = hSW+85;
			m_nBoyY = hSH+60;m_nBoyMouthY = hSH+55;
			m_BoyBody = RESGLOBALS.GB_IMG_CUTSCENE_BOY_BODY_FRONT_LEFT;
			if(m_nTimer>12000 && m_nTimer<16000)
			{
				m_BoyHead = RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_BACK_LEFT;
			}
			else
			{
				m_BoyHead = RESGLOBALS.GB_IMG_CUTSCENE_BOY_HEAD_FRONT_LEFT_HAPPY;
			}
			//
			m_nGirlX = hSW+46;m_nGirlY = hSH+70;
			m_GirlBody = RESGLOBALS.GB_IMG_CUTSCENE_GIRL_BODY_FRONT_LEFT;
			m_GirlHead = RESGLOBALS.GB_IMG_CUTSCENE_GIRL_HEAD_FRONT_LEFT;
			//
			//
			//add text
			//
			m_bDrawCaption = true;
			m_MumMouth = 0;
			m_BoyMouth = 0;
			// Text 220 shows from 2000 to 9000 with mum's mouth, and text 221 from 12750 to 15750.
			if((m_nTimer<=2000 && !m_bSkipToNextCaption) || m_nTimer>=9000)
			{
				if((m_nTimer<=(10750+2000) && !m_bSkipToNextCaption) || m_nTimer>=15750)
				{			
					m_bDrawCaption = false;
				}
				else
				{
					if(m_bSkipToNextCaption)
					{
						if(m_nTimer>(10750+2000) ) m_nTimer = 1337666;
						else m_nTimer = (10750+2000);
						m_bSkipToNextCaption = false;
					}
					m_sCaption = m_g.m_gameText.m_Text[221];
				}
			}
			else
			{
				if(m_bSkipToNextCaption)
				{
					// Skipping the first caption jumps to 12000, in the silent gap before the
					// second one starts at 12750.
					if(m_nTimer>2000) m_nTimer = 12000;
					else m_nTimer = 2000;
					m_bSkipToNextCaption = false;
				}
				m_sCaption = m_g.m_gameText.m_Text[220];
				m_MumMouth = RESGLOBALS.GB_IMG_CUTSCENE_MUM_MOUTH_RIGHT;
			}
		}

		//if the animation is finished
		if(m_nTimer>m_nDuration)
		{
			// The scene ends once the timer passes m_nDuration, or the huge value set by a final
			// skip. The menu shown depends on m_viewCutscenes; menu music is not restarted here,
			// unlike the negative soft key path.
			m_g.scene_Transition( Device.SCENE_MENU );
			if(m_viewCutscenes) {
				m_g.m_menuMgr.setCurrentMenu(m_g.m_menuMgr.m_menuCutscenes);
			}
			else {
				m_g.m_menuMgr.setCurrentMenu(m_g.m_menuMgr.m_menuLevelSel);
			}
		}
	}

	void Render()
	{
		if(!m_bInitialized) return;//cannot do much if no data is loaded

		int SW = m_g.system_nCanvasWidth;int hSW = SW >> 1;
		// Render uses its own fixed vertical anchor, 110, unlike the background-derived hSH in
		// Update. Offsets on the rabbit, the rainbow and the caption band use this value and
		// yOffset.
		int SH = m_g.system_nCanvasHeight;int hSH = 110;
		int yOffset = -10;
		
		//draw background to prevent visual clutter
		m_g.system_FillRect(0, 0, SW, SH, 0x73C4DF);//blue sky

		//main image - backgrounds
		if(m_bDrawPlanes){
		// Two planes are drawn, the second 50 left of and 70 above the first.
		m_g.asset_DrawImage(RESGLOBALS.GB_IMG_CUTSCENE_2_PLANE, m_nPlaneX, m_nPlaneY+yOffset);
		m_g.asset_DrawImage(RESGLOBALS.GB_IMG_CUTSCENE_2_PLANE, m_nPlaneX-50, m_nPlaneY-70+yOffset);
		}
		// In scene 4, the scene 3 background and the clouds are drawn before the scene's own
		// background, so they show only through its see-through areas. In every other scene the
		// background is drawn later, over the TV.
		if(m_nCutsceneID == 4) m_g.asset_DrawImage(RESGLOBALS.GB_IMG_CUTSCENE_3_BACKGROUND, hSW-72,hSH-32+yOffset);
		if(m_bDrawClouds) {m_g.asset_DrawImage(RESGLOBALS.GB_IMG_CUTSCENE_CLOUDS, m_nCloudsX, m_nCloudsY+yOffset);}
		if(m_nCutsceneID == 4) m_g.asset_DrawImage(m_BG, 0, 0+yOffset);

		//main image - overlay
		if(m_TV != 0)
		{
			// In scene 1 the TV's X is forced to 0 and shifted 76 right, overriding any m_nTVX
			// value.
			int screen_of_tv_offset = 0;
			if(m_nCutsceneID == 1) {
				screen_of_tv_offset = 88-12;
				m_nTVX = 0;
			}
			m_g.asset_DrawImage(m_TV, m_nTVX+screen_of_tv_offset, m_nTVY+yOffset);
			// Static is drawn only when the timer is even, so it flickers as the timer's parity
			// changes.
			if((m_nTimer%2)==0 && m_bTVStatic) {m_g.asset_DrawImage(RESGLOBALS.GB_IMG_CUTSCENE_1_TV_STATIC, m_nTVX+screen_of_tv_offset, m_nTVY+yOffset);}
		}
		// Drawing the background after the TV lets its see-through window frame the screen, while
		// the characters drawn next appear in front of it.
		if(m_nCutsceneID != 4) {
			m_g.asset_DrawImage(m_BG, 0, 0+yOffset);
		}
		// Each rabbit frame has its own offset so the frames line up as it rises.
		if(m_Rabbit == RESGLOBALS.GB_IMG_CUTSCENE_5_RABBIT1) {
			m_g.asset_DrawImage(m_Rabbit, hSW-4, hSH+20+yOffset);
		}
		else if(m_Rabbit == RESGLOBALS.GB_IMG_CUTSCENE_5_RABBIT2) {
			m_g.asset_DrawImage(m_Rabbit, hSW-4, hSH+1+yOffset);
		}
		else if(m_Rabbit == RESGLOBALS.GB_IMG_CUTSCENE_5_RABBIT3) {
			m_g.asset_DrawImage(m_Rabbit, hSW-5, hSH-9+yOffset);
		}
		if(m_bDrawMushroom) {m_g.asset_DrawImage(RESGLOBALS.GB_IMG_CUTSCENE_5_MUSHROOM, m_nMushroomX, m_nMushroomY+yOffset);}
		if(m_bDrawFather) {m_g.asset_DrawImage(RESGLOBALS.GB_IMG_CUTSCENE_5_DAD, m_nFatherX, m_nFatherY+yOffset);}
		if(m_MumBody != 0) {m_g.asset_DrawImage(m_MumBody, m_nMumX, m_nMumY+yOffset);
		// Mouths show for 250 and hide for 250: at timer 600, 600/250 = 2 is even, so the mouth is
		// drawn.
		if(m_MumMouth != 0 && ((m_nTimer/250)%2)==0){m_g.asset_DrawImage(m_MumMouth, m_nMumMouthX, m_nMumMouthY+yOffset);}
		}
		// The girl's head goes 3 left of and 35 above her body.
		if(m_GirlBody != 0){m_g.asset_DrawImage(m_GirlBody, m_nGirlX, m_nGirlY+yOffset); m_g.asset_DrawImage(m_GirlHead, m_nGirlX-3, m_nGirlY-35+yOffset);}
		if(m_BoyBody != 0)
		{
			m_g.asset_DrawImage(m_BoyBody, m_nBoyX, m_nBoyY+yOffset);
			// The front-right body uses a different head offset from the other boy bodies.
			if(m_BoyBody == RESGLOBALS.GB_IMG_CUTSCENE_BOY_BODY_FRONT_RIGHT)
			{
				m_g.asset_DrawImage(m_BoyHead, m_nBoyX+11, m_nBoyY-42+yOffset);
			}
			else
			{
				m_g.asset_DrawImage(m_BoyHead, m_nBoyX+1, m_nBoyY-43+yOffset);
			}
			// The boy's mouth blinks on the same 250 cycle as mum's.
			if(m_BoyMouth != 0 && ((m_nTimer/250)%2)==0){m_g.asset_DrawImage(m_BoyMouth, m_nBoyMouthX, m_nBoyMouthY+yOffset);}
		}
		if( m_bROYALRAINBOW )
		{
			// The king is centred horizontally and at three eighths of the canvas height: with
			// height 320, 3*320 >> 3 = 120, then 110 after yOffset.
			int kingX = m_g.system_nCanvasWidth>>1;
			int kingY = (3*m_g.system_nCanvasHeight>>3)+yOffset;
			if(m_g.game_rainbowSize > 0) {
				// Six concentric circles shrink by sixths and are drawn largest first, so each
				// smaller one paints over the centre of the last. A size of 120 gives radii 120,
				// 100, 80, 60, 40 and 20.
				int s = m_g.game_rainbowSize;		m_g.system_DrawCircle( kingX, kingY, s, 0xFF, 0x00, 0x00 );//red
				s = m_g.game_rainbowSize*5/6;		m_g.system_DrawCircle( kingX, kingY, s, 0xFF, 0x80, 0x40 );
				s = m_g.game_rainbowSize*4/6;		m_g.system_DrawCircle( kingX, kingY, s, 0xFF, 0xFF, 0x00 );
				s = m_g.game_rainbowSize*3/6;		m_g.system_DrawCircle( kingX, kingY, s, 0x00, 0xFF, 0x40 );
				s = m_g.game_rainbowSize*2/6;		m_g.system_DrawCircle( kingX, kingY, s, 0x00, 0x80, 0x5C );
				s = m_g.game_rainbowSize*1/6;		m_g.system_DrawCircle( kingX, kingY, s, 0x00, 0x00, 0xFF );//blue
			}

			//draw king over rainbow
			int nImgWidth = m_g.asset_GetImageWidth( RESGLOBALS.GB_IMG_MISC_KING_HEAD_00 )>>1;
			// Half of a king head image's size is subtracted so the animation is centred on the
			// rainbow.
			int nImgHeight = m_g.asset_GetImageHeight( RESGLOBALS.GB_IMG_MISC_KING_HEAD_00 )>>1;
			m_kingAnim.Draw( kingX-nImgWidth,kingY-nImgHeight, false);

            // Text entry 356 with "!" added is centred across the canvas at mid-height.
            m_g.font_text.DrawSubstring(m_g.m_gameText.m_Text[356]+"!",
									0, (m_g.m_gameText.m_Text[356]+"!").length(), m_g.system_nCanvasWidth>> 1,
									(m_g.system_nCanvasHeight>> 1)+yOffset, Device.CFONT_ANCHOR_HCENTER);
		}

		//text caption
		int bgHeight = m_g.asset_GetImageHeight(m_BG);
		// The band starts 29 above the bottom of the current background and is textOffset tall.
		// With a 320 canvas and a 240 background it runs from 211, 90 high.
		int textOffset = m_g.system_nCanvasHeight-bgHeight+10;
		m_g.system_FillRect( 0, bgHeight-19-10, m_g.system_nCanvasWidth, textOffset, 0 );
		// The caption wraps to the canvas width less 10 on each side, and is centred on the middle
		// of the band, raised by 22.
		if(m_bDrawCaption)
		m_g.font_text.DrawSubstringWrapped( m_sCaption, 0, m_sCaption.length(), SW-10*2, hSW, SH-(textOffset>>1)-3-19, Device.CFONT_ANCHOR_HCENTER | Device.CFONT_ANCHOR_VCENTER, 2, -1, -1 );

		// The soft-key bar is drawn last so it stays on top of the scene.
		m_g.system_drawSoftKeyBG();
		m_g.system_drawSoftKey( 50, Device.SOFTKEY_LEFT_POS );
		m_g.system_drawSoftKey( 52, Device.SOFTKEY_RIGHT_POS );
	}

	void KeyPressed(int nGameCode) throws Exception
	{
		// The negative soft key leaves for the menu at once and restarts the menu music.
		if( (nGameCode & Device.GAME_KEY_NEGATIVE_SOFTKEY) == Device.GAME_KEY_NEGATIVE_SOFTKEY ) {
			m_g.scene_Transition( Device.SCENE_MENU );

			if(m_viewCutscenes) {
				m_g.m_menuMgr.setCurrentMenu(m_g.m_menuMgr.m_menuCutscenes);
			}
			else {
				m_g.m_menuMgr.setCurrentMenu(m_g.m_menuMgr.m_menuLevelSel);
			}
			
			m_g.game_StartMusic( RESGLOBALS.GB_SND_MUSIC_MENU );
		}
		else
		{
			// Any other key only requests a caption skip; the next Update applies it.
			m_bSkipToNextCaption = true;
		}
	}
}
