/*
 * Forwards every location fix from the LocationManager to MainActivity.updateLocation. No other
 * LocationListener callback is overridden.
 */
package id.my.kaharman.pombensin;

import android.location.Location;
import android.location.LocationListener;

/**
 * Hands each location fix to the activity, which keeps it when it is better than the last one.
 */
class LocationUpdateListener implements LocationListener {
	final MainActivity activity;

	LocationUpdateListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLocationChanged(Location location) {
		activity.updateLocation(location);
	}
}
