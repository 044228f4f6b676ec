/**
 * The interface text of the selected language: line n of its text file is m_Text[n].
 */
public class GameText
{
	static final int TEXT_COUNT = 436;

	TheGame m_g;
	public String[] m_Text;

	public GameText(TheGame g) throws Exception
	{
		m_g = g;
		LoadLanguage(0);
	}

	// --------------------------------------------------------
	// 				LoadLanguage
	// Loads text_eng of the language block SplashScreen.langSelectedNumber;
	// the argument is left over from the one-language build and not used
	// --------------------------------------------------------
	public void LoadLanguage(int nLanguage) throws Exception
	{
		String[] text = new String[TEXT_COUNT];
		// Language blocks are 38 file ids apart, starting at 88. For example, language 2 reads
		// file 88 + 76 = 164.
		m_g.game_LoadText(text, 88 + 38 * SplashScreen.langSelectedNumber, TEXT_COUNT);
		for (int i = 0; i < TEXT_COUNT; i++)
		{
			// Missing lines become empty, so callers can call length() on any index below
			// TEXT_COUNT.
			if (text[i] == null)
				text[i] = "";
		}
		// Assigned only after the load returns, so a load that throws keeps the previous language.
		m_Text = text;
	}

	public void freeLanguage()
	{
		m_Text = null;
	}
}
