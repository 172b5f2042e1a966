/*
 * Toolbar drawer toggle. After the base class has handled each open or close, it asks MainActivity
 * to rebuild the options menu, so the menu always follows the drawer's latest state.
 */
package id.my.kaharman.pombensin;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * The drawer toggle on the toolbar. Opening or closing the drawer rebuilds the options menu,
 * which onCreateOptionsMenu leaves empty while the drawer is open.
 */
class DrawerToggle extends ActionBarDrawerToggle {
	final MainActivity activity;

	/**
	 * The plain Activity goes only to the base toggle. The MainActivity is kept for the menu
	 * calls.
	 */
	DrawerToggle(MainActivity mainActivity, Activity activity, DrawerLayout drawerLayout,
			Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
		this.activity = mainActivity;
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		// The base call runs first so that the toggle's own state and icon are updated before the
		// menu is rebuilt.
		super.onDrawerOpened(drawerView);
		activity.invalidateOptionsMenu();
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
		activity.invalidateOptionsMenu();
	}
}
