/*
 * Runnable posted to the UI thread before the station sync: it shows a short toast, calls
 * setActionButtonState(true) on the activity and stores true under refreshProgress in the
 * PomBensin preferences.
 */
package id.my.kaharman.pombensin;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

class PoiProgressShow implements Runnable {
	final PoiLoadingTask task;
	
	PoiProgressShow(PoiLoadingTask task) {
		this.task = task;
	}
	
    @Override
	public void run() {
    	SharedPreferences appPrefs = task.activity.getSharedPreferences("PomBensin", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = appPrefs.edit();
		Toast.makeText(task.activity.getApplicationContext(), "Mengunduh data pom bensin", Toast.LENGTH_SHORT).show();
		task.activity.setActionButtonState(true);
		
		// refresh is started
		editor.putBoolean("refreshProgress", true);
		editor.commit();
	}
}
