/*
 * Binds each drawer row to its view: the icon and title come from the DrawerItem at that position,
 * but the tick comes from activity.selections at the same index, not from the item's own selected
 * field. The two lists must therefore stay the same length and in the same order.
 */
package id.my.kaharman.pombensin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer: the operator's icon, its title and a check box showing whether
 * its stations are shown.
 */
class DrawerAdapter extends ArrayAdapter<DrawerItem> {
	final MainActivity activity;

	DrawerAdapter(MainActivity activity, ArrayList<DrawerItem> drawerItems) {
		super(activity, R.layout.drawer_item, drawerItems);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when the list offers one, and drawer_item is inflated only
		// otherwise. Passing parent without attaching lets the list attach the row itself.
		View view = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(R.layout.drawer_item, parent, false);
		DrawerItem item = getItem(position);

		((ImageView) view.findViewById(R.id.icon)).setImageResource(item.icon);
		((TextView) view.findViewById(R.id.title)).setText(item.title);
		// The choice lives in activity.selections, which selectDrawerItem flips on each click.
		((CheckBox) view.findViewById(R.id.checkBox)).setChecked((Boolean) activity.selections.get(position));
		return view;
	}
}
