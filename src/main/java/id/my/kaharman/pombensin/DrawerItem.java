/*
 * Holds one drawer row's title, icon resource id and selected flag, all set once by the
 * constructor.
 */
package id.my.kaharman.pombensin;

/**
 * One operator row of the navigation drawer.
 */
class DrawerItem {
	String  title;
	int     icon;
	boolean selected;

	DrawerItem(String title, int icon, boolean selected) {
		this.title = title;
		this.icon = icon;
		this.selected = selected;
	}
}
