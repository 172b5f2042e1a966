/*
 * On a marker tap, hands the marker to the activity to load its station detail. Returning true
 * marks the tap as handled, so the default marker handling does not run.
 */
package id.my.kaharman.pombensin;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

/**
 * Opens the detail of the tapped station.
 */
class MarkerClickListener implements Marker.OnMarkerClickListener {
	final MainActivity activity;

	MarkerClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMarkerClick(Marker marker, MapView mapView) {
		activity.loadStationDetail(marker);
		return true;
	}
}
