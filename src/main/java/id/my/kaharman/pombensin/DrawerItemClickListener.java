/*
 * Reacts to a click on a drawer row. It first has the activity flip that row's selection, then
 * reloads the "fuel" markers with false, so the reload always follows the flip.
 */
package id.my.kaharman.pombensin;

import android.view.View;
import android.widget.AdapterView;

/**
 * Ticks or unticks the clicked operator and reloads the markers for the new choice.
 */
class DrawerItemClickListener implements AdapterView.OnItemClickListener {
	final MainActivity activity;

	DrawerItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectDrawerItem(view, position);
		activity.loadFuels("fuel", false);
	}
}
