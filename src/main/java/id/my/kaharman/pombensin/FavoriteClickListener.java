/*
 * Turns a click on the menu button into a synthetic menu-key press sent to the activity's
 * onKeyDown, so the button and the hardware menu key share one open-or-close path.
 */
package id.my.kaharman.pombensin;

import android.view.KeyEvent;
import android.view.View;

/**
 * The menu button: opens the drawer, or closes it when it is open, as the menu key does.
 */
class FavoriteClickListener implements View.OnClickListener {
	final MainActivity activity;

	FavoriteClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
	}
}
