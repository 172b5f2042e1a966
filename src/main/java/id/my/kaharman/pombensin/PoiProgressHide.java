/*
 * Runnable posted to the UI thread when the station sync ends: it calls
 * setActionButtonState(false) on the activity and stores false under refreshProgress in the
 * PomBensin preferences.
 */
package id.my.kaharman.pombensin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

class PoiProgressHide implements Runnable {
	final PoiLoadingTask task;
	
	PoiProgressHide(PoiLoadingTask task) {
		this.task = task;
	}
	
    @Override
	public void run() {
    	SharedPreferences appPrefs = task.activity.getSharedPreferences("PomBensin", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = appPrefs.edit();
		
		Log.d("POILoadingTask", "setRefreshActionButtonState");
		task.activity.setActionButtonState(false);
		
		// refresh is finished
		editor.putBoolean("refreshProgress", false);
		editor.commit();
	}
}
