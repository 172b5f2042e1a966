/*
 * Runnable posted to the UI thread after a detail fetch: it calls setActionButtonState(false) on
 * the activity and stores false under refreshProgress in the PomBensin preferences.
 */
package id.my.kaharman.pombensin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

class FuelProgressHide implements Runnable {
	final FuelLoadingTask task;
	
	FuelProgressHide(FuelLoadingTask task) {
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
		// commit writes the flag before returning.
		editor.commit();
	}
}
