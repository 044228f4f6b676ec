/**
 * Holds one menu entry's text ID, type, command code and optional submenu; new items start
 * unselected and visible.
 */
class MenuItem
{
	public boolean m_selected;
	public boolean m_hidden;
	public int m_text;
	public int m_type;
	public int m_cmd;
	public Menu m_subMenu;
	
	public MenuItem(int iText, int iType, int iCmd, Menu iSubmenu)
	{
		m_text = iText;
		m_type = iType;
		m_cmd = iCmd;
		m_subMenu = iSubmenu;
		m_selected = false;
		m_hidden = false;
	}
}
