/*
 * Centres the map through the given controller on activity.lastLocation. Before any fix has
 * arrived lastLocation is null and the click does nothing; the zoom level is never changed.
 */
package id.my.kaharman.pombensin;

import android.view.View;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;

/**
 * The location button: centres the map on the last location fix, when there is one.
 */
class SearchClickListener implements View.OnClickListener {
	final MainActivity activity;
	final IMapController mapController;

	SearchClickListener(MainActivity activity, IMapController mapController) {
		this.activity = activity;
		this.mapController = mapController;
	}

	@Override
	public void onClick(View v) {
		if (activity.lastLocation != null) {
			mapController.setCenter(new GeoPoint(activity.lastLocation));
		}
	}
}
