/**
 * The first scene (0x4000): the language choice on the first launch, the music question, the two
 * logo screens and the title with the theme music; then it hands over to the main menu.
 */
public class SplashScreen
{
	static int langSelectedNumber = 0;
	static String[] languages = { "English", "Fran\u00e7ais", "Deutsch", "Italiano", "Espa\u00f1ol", "Portugu\u00eas" };
	static String[] languagesShort = { "EN", "FR", "DE", "IT", "SP", "PT" };

	/**
	 * Value of scene_timer at which the title moves on by itself, with no key pressed.
	 */
	static final int SPLASH_TITLE_TIMEOUT	= 10000;

	TheGame m_g;
	int nState;
	boolean m_bLoaded;
	Anim m_princeAnim;

	public SplashScreen(TheGame g)
	{
		m_g = g;
		nState = 0;
	}

	/**
	 * Every change of state zeroes scene_timer, so each timeout and minimum time counts from entry
	 * into its own state. The theme starts again each time state 6 is entered.
	 */
	void SetState(int state)
	{
		nState = state;
		m_g.scene_timer = 0;
		// The title comes with the theme
		if (state == 6)
			m_g.game_StartMusic(841);
	}

	void Start()
	{
		SetState(0);
	}

	/**
	 * The m_bLoaded guard makes a second call, or a call before state 1 has run, do nothing. It
	 * frees the same 18 images (556 to 624, step 4) and the anim that state 1 loads.
	 */
	void End()
	{
		if (!m_bLoaded)
			return;
		m_bLoaded = false;
		m_g.asset_FreeAnim(1027);
		for (int p = 556; p <= 624; p += 4)
			m_g.asset_FreeImage(p);
		m_g.asset_FreeImage(242);
		m_g.asset_FreeImage(246);
	}

	// --------------------------------------------------------
	// 				Update
	// --------------------------------------------------------
	void Update(int nDT) throws Exception
	{
		// Only states 0 and 1 advance on their own. States 2 and 3 wait for keys in KeyPressed.
		// States 4 to 6 advance on a timeout or a key. State 7 hands over, and state 8 then does
		// nothing.
		switch (nState)
		{
		case 0:
			m_g.system_StartDelay();
			SetState(1);
			break;
		case 1:
			m_g.asset_LoadAnim(1027, false);
			for (int p = 556; p <= 624; p += 4)
				m_g.asset_LoadImage(p, false);
			m_g.asset_LoadImage(242, false);
			m_g.asset_LoadImage(246, false);
			m_bLoaded = true;
			m_princeAnim = new Anim();
			m_princeAnim.m_g = m_g;
			m_princeAnim.Construct();
			m_princeAnim.Start(1027, true, false);
			// Only the first launch shows the language choice; later launches go straight to the
			// music question.
			SetState(Variables.system_bFirstLaunch ? 2 : 3);
			break;
		case 4:
			if (m_g.scene_timer >= Device.SPLASH_TIMEOUT)
				SetState(5);
			break;
		case 5:
			m_princeAnim.Update(nDT, false);
			if (m_g.scene_timer >= Device.SPLASH_TIMEOUT)
				SetState(6);
			break;
		case 6:
			// Music stopped by an interruption is started again here
			if (m_g.scene_soundStopped)
			{
				m_g.scene_soundStopped = false;
				m_g.game_StartMusic(841);
			}
			if (m_g.scene_timer >= SPLASH_TITLE_TIMEOUT)
				SetState(7);
			break;
		// Moving to state 8 first, which has no case here, makes the save and the transition
		// happen once rather than on every later frame.
		case 7:
			SetState(8);
			m_g.system_SaveAllConfigs();
			m_g.scene_Transition(0x1001);
			break;
		}
	}

	// --------------------------------------------------------
	// 				KeyPressed
	// --------------------------------------------------------
	void KeyPressed(int nGameCode) throws Exception
	{
		// Any one of these three bits counts as select.
		boolean bSelect = (nGameCode & (0x80 | 0x100 | 0x200000)) != 0;
		switch (nState)
		{
		case 2:
			// Either bit steps back and the other pair steps forward, with wraparound: from 0 back
			// goes to 5, and from 5 forward goes to 0.
			if ((nGameCode & (1 | 4)) != 0 && --langSelectedNumber < 0)
				langSelectedNumber = languages.length - 1;
			if ((nGameCode & (2 | 8)) != 0 && ++langSelectedNumber == languages.length)
				langSelectedNumber = 0;
			if (bSelect)
			{
				// The argument is ignored; the text block comes from langSelectedNumber. Clearing
				// the first-launch flag before saving makes the choice stick across launches.
				m_g.m_gameText.LoadLanguage(0);
				m_g.preloadLangImages();
				Variables.system_bFirstLaunch = false;
				m_g.system_SaveAllConfigs();
				SetState(3);
			}
			break;
		case 3:
			// A select answers yes; the exact code 0x40, which lacks the select bits, stores
			// false.
			if (bSelect || nGameCode == 0x40)
			{
				Variables.system_bMusicOn = bSelect;
				m_g.system_SaveAllConfigs();
				SetState(4);
			}
			break;
		// Keys skip a logo only after SPLASH_MINTIME; before that they are ignored.
		case 4:
			if (m_g.scene_timer >= Device.SPLASH_MINTIME)
				SetState(5);
			break;
		case 5:
			if (m_g.scene_timer >= Device.SPLASH_MINTIME)
				SetState(6);
			break;
		case 6:
			if (bSelect)
				SetState(7);
			break;
		}
	}

	// --------------------------------------------------------
	// 				Render
	// --------------------------------------------------------
	void Render()
	{
		int w = m_g.system_nCanvasWidth;
		int h = m_g.system_nCanvasHeight;
		String[] text = m_g.m_gameText.m_Text;
		m_g.system_SetClip(0, 0, w, h);
		switch (nState)
		{
		case 2:
			m_g.game_drawBG();
			m_g.font_text.SetColour(0xFFFFFF);
			m_g.font_text.DrawSubstring(text[14], 0, text[14].length(), w >> 1, 20, 1);
			// Each language row is the font height plus 6 pixels below the one above. The selected
			// row is white and the others are black.
			int rowHeight = m_g.font_text.GetHeight() + 6;
			for (int i = 0; i < languages.length; i++)
			{
				m_g.font_text.SetColour(i == langSelectedNumber ? 0xFFFFFF : 0x000000);
				m_g.font_text.DrawSubstring(languages[i], 0, languages[i].length(), w >> 1, 50 + i * rowHeight, 1);
			}
			m_g.system_drawSoftKey(11, 0);
			break;
		case 3:
			m_g.game_drawBG();
			// The box starts at w/8 and spans three quarters of the width: for w = 240, x = 30 and
			// width 180.
			m_g.DrawWrappedTextbox(text[15], 0, text[15].length(), w >> 3, h / 3, w - (w >> 2));
			m_g.system_drawSoftKey(1, 0);
			m_g.system_drawSoftKey(2, 1);
			break;
		case 4:
			m_g.system_FillRect(0, 0, w, h, 0xFFFFFF);
			break;
		case 5:
			m_g.system_FillRect(0, 0, w, h, 0xFFFFFF);
			int y = (h >> 1) - Device.SPLASH_NAMCO_OFFSET;
			m_g.asset_DrawImage(556, (w - m_g.asset_GetImageWidth(556)) >> 1, y);
			y += m_g.asset_GetImageHeight(556) + 4;
			// The eight letters in a row, in the order of their ids
			int x = (w - 8 * m_g.asset_GetImageWidth(592)) >> 1;
			for (int p = 592; p >= 564; p -= 4, x += m_g.asset_GetImageWidth(592))
				m_g.asset_DrawImage(p, x, y);
			y += m_g.asset_GetImageHeight(592) + 4;
			m_g.asset_DrawImage(560, (w - m_g.asset_GetImageWidth(560)) >> 1, y);
			// The ball rolls across ahead of the running prince; its frame ids fall as the frame rises
			y = (h >> 1) + Device.SPLASH_NAMCO_OFFSET - 40;
			// x runs from -60 at timer 0 to w + 60 at SPLASH_TIMEOUT, so the pair crosses the
			// whole screen. At timer 350 the ball frame is 624 - 4 * 3 = 612.
			x = -60 + m_g.scene_timer * (w + 120) / Device.SPLASH_TIMEOUT;
			m_g.asset_DrawImage(624 - 4 * ((m_g.scene_timer / 100) & 7), x + 40, y);
			m_princeAnim.Draw(x, y, false);
			break;
		case 6:
		case 7:
		case 8:
			// States 7 and 8 keep the title drawn while it saves and waits for the transition.
			m_g.system_FillRect(0, 0, w, h, 0x067BB8);
			m_g.asset_DrawImage(242, (w - m_g.asset_GetImageWidth(242)) >> 1, (h - m_g.asset_GetImageHeight(242)) >> 1);
			m_g.asset_DrawImage(246, (w - m_g.asset_GetImageWidth(246)) >> 1, h - m_g.asset_GetImageHeight(246) - 4);
			break;
		default:
			// This covers the loading states 0 and 1.
			m_g.system_FillRect(0, 0, w, h, 0x000000);
			break;
		}
	}
}
