/*
 * Loads one fuel station's details in the background: when the stored last-update day is before
 * today it fetches the station from FuelService, saves it stamped with today, and returns the row
 * from the local database, which onPostExecute shows in the activity's detail dialog. params[0]
 * must be a boxed Long id, because the cast to long unboxes it.
 */
package id.my.kaharman.pombensin;

import android.os.AsyncTask;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

class FuelLoadingTask extends AsyncTask {
	final MainActivity activity;
	long fuelId;
	
	FuelLoadingTask(MainActivity activity) {
		this.activity = activity;
	}

	protected Fuel loadFuel(Object... params) {
		PomBensinDatabase db = new PomBensinDatabase(activity.getApplicationContext());
		fuelId = (long) params[0];
		
		String refreshDate = db.getFuelLastUpdate(fuelId);
		
		// Today at midnight, like the zero time a parsed date-only string carries, so the checks
		// below compare whole days.
		Calendar currentDate = Calendar.getInstance();
		currentDate.set( Calendar.HOUR_OF_DAY, 0 );
		currentDate.clear( Calendar.MINUTE );
		currentDate.clear( Calendar.SECOND );
		currentDate.clear( Calendar.MILLISECOND );
	
		// Kept at this fallback when refreshDate fails to parse; the exception is only printed.
		Calendar lastUpdate = Calendar.getInstance();
		lastUpdate.set(2015, 01, 01);
		try {
			lastUpdate.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(refreshDate));
			Log.d("FuelLoadingTask", "Success parsing date " + refreshDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		Log.d("FuelLoadingTask", "currentDate: " + new SimpleDateFormat("yyyy-MM-dd").format(currentDate.getTime()));
		Log.d("FuelLoadingTask", "refreshDate: " + refreshDate);
		
		// True only when the stored day is earlier than today, so a row already stamped today
		// skips the network.
		if(!(lastUpdate.equals(currentDate)) && !(lastUpdate.after(currentDate)) && !refreshDate.equals(new SimpleDateFormat("yyyy-MM-dd").format(currentDate.getTime()))) {
			Log.d("FuelLoadingTask", "last update before today");
			activity.runOnUiThread(new FuelProgressShow(this));
		
			FuelService fuelService = new FuelService(activity.getApplicationContext());
			Fuel fuel = fuelService.getFuelDetail(fuelId);
			// On a null result the stored row stays as it was, and the progress state is still
			// cleared below.
			if(fuel != null) {
				fuel.last_update = new SimpleDateFormat("yyyy-MM-dd").format(currentDate.getTime());
				if(db.updateFuel(fuel) == 0) {
					Log.d("FuelLoadingTask", "Failed to update fuel database");
				}
			}
			
			activity.runOnUiThread(new FuelProgressHide(this));
		}
		
		Log.d("FuelLoadingTask", "fuel.last_update = " + new SimpleDateFormat("yyyy-MM-dd").format(currentDate.getTime()));
		
		// Stamps today whether or not a fetch ran or succeeded, except for rows still holding the
		// literal that addFuel writes.
		if(!refreshDate.equals("2015-01-01")) {
			db.updateLastUpdate(fuelId, new SimpleDateFormat("yyyy-MM-dd").format(currentDate.getTime()));
		}
		
		return db.getFuelDetail(fuelId);
	}
	
	protected void showFuel(Fuel fuel) {
		activity.updateDetailDialog(fuel);
	}
	
	/**
     * @see android.os.AsyncTask#doInBackground(Object[])
     */
    @Override
    protected Fuel doInBackground(Object[] params) {
        return loadFuel(params);
    }

    /**
     * @see android.os.AsyncTask#onPostExecute(Object)
     */
    @Override
    protected void onPostExecute(Object fuel) {
        showFuel((Fuel) fuel);
    }
}
