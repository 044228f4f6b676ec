/**
 * One node of a menu tree; the constructor points each listed item's submenu back at this menu
 * through m_parent, so navigation can climb back up.
 */
class Menu
{
	public int m_title;
	public MenuItem[] m_items;
	public Menu m_parent;
	public int m_selected = 0;
	public int m_itemCount;
	public int m_backgroundStyle;
	public boolean m_loaded;

	public Menu(int iTitle, MenuItem[] iItems, int iItemCount, int iBackgroundStyle)
	{
		m_parent = null;
		m_backgroundStyle = iBackgroundStyle;

		m_items = iItems;
		m_itemCount = iItemCount;
		m_title = iTitle;

		m_loaded = false;

		for (int i = 0; i < m_itemCount; ++i)
			if (m_items[i] != null && m_items[i].m_subMenu != null)
				m_items[i].m_subMenu.m_parent = this;
	}		

	/**
	 * Sets m_selected to the first item whose command equals cmd; with no match it keeps its old
	 * value.
	 */
	public void select(int cmd)
	{
		for (int i = 0; i < m_itemCount; ++i)
			if (m_items[i].m_cmd == cmd)
			{
				m_selected = i;

				break;
			}
	}
}
