/*
 * Refreshes the local station list from FuelService when needed, then returns the stations
 * matching the activity's operator selections. A sync runs when the activity's stored update day
 * is before today or the caller forces one; it upserts each station with addFuel and saves the new
 * date only if the service returned a list. The final query always runs, so without a sync or
 * network the cached rows are returned. onPostExecute publishes the list in MainActivity.fuelList,
 * shows a toast and passes the list with the type to the activity.
 */
package id.my.kaharman.pombensin;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

class PoiLoadingTask extends AsyncTask {
    final MainActivity activity;
    /**
     * Kept from params[0] until showPois uses it.
     */
    String type;
    boolean forceRefresh;

    PoiLoadingTask(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * params[0] is the type later passed to updateUiWithFuels. params[1] must be a non-null
     * Boolean, because it is unboxed.
     */
    protected List loadPois(Object... params) {
        String refreshDate = activity.getUpdateDate();
        this.type = (String) params[0];
        this.forceRefresh = (Boolean) params[1];

        // Midnight today; a date stored today parses to this same instant, so before() below is
        // false and no sync runs unless forced.
        Calendar currentDate = Calendar.getInstance();
        currentDate.set( Calendar.HOUR_OF_DAY, 0 );
        currentDate.clear( Calendar.MINUTE );
        currentDate.clear( Calendar.SECOND );
        currentDate.clear( Calendar.MILLISECOND );

        // Stays at this fallback if the stored string fails to parse.
        Calendar lastUpdate = Calendar.getInstance();
        lastUpdate.set(2015, 01, 01);
        try {
            lastUpdate.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(refreshDate));
            Log.d("POILoadingTask", "Success parsing date " + refreshDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Log.d("POILoadingTask", "currentDate: " + new SimpleDateFormat("yyyy-MM-dd").format(currentDate.getTime()));
        Log.d("POILoadingTask", "refreshDate: " + refreshDate);

        if(lastUpdate.before(currentDate) || forceRefresh) {
            activity.runOnUiThread(new PoiProgressShow(this));

            FuelService fuelService = new FuelService(activity.getApplicationContext());
            List<Fuel> fuelList;
            if(forceRefresh) {
                // A forced sync passes null rather than the last update date.
                fuelList = fuelService.getAllFuel(null);
            } else {
                fuelList = fuelService.getAllFuel(activity.getLastUpdateDate());
            }

            // A null list skips saveDatePrefs, so the old date stays and the next run tries again.
            if(fuelList != null){

                PomBensinDatabase db = new PomBensinDatabase(activity.getApplicationContext());

                String operators[] = new String[3];
                operators[0] = "Pertamina";
                operators[1] = "Shell";
                operators[2] = "Total";

                for (Fuel fuel : fuelList) {
                    // addFuel also resets each row's last_update, so FuelLoadingTask refetches
                    // details for every synced station.
                    db.addFuel(fuel.fuel_id, fuel.active, fuel.name, fuel.operator, fuel.latitude, fuel.longitude);
                }

                activity.saveDatePrefs();
                fuelList.clear();
            }

            activity.runOnUiThread(new PoiProgressHide(this));
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // Defaults to true when the preference was never set.
        boolean showUnknownOperator = prefs.getBoolean("showUnknownOperator", true);
        PomBensinDatabase db = new PomBensinDatabase(activity.getApplicationContext());
        return db.getFuelForMarker(activity.selections, showUnknownOperator);
    }

    protected void showPois(List pois) {

        // Stored in a static field shared through MainActivity.
        MainActivity.fuelList = pois;
        if(pois == null)
            Toast.makeText(activity.getApplicationContext(), "Tidak dapat menampilkan posisi Pom Bensin. Cek koneksi internet Anda.", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(activity.getApplicationContext(), "Ditemukan " + pois.size() + " pom bensin", Toast.LENGTH_SHORT).show();

        activity.updateUiWithFuels(MainActivity.fuelList, type);
    }

    /**
     * @see android.os.AsyncTask#doInBackground(Object[])
     */
    @Override
    protected List doInBackground(Object[] params) {
        return loadPois(params);
    }

    /**
     * @see android.os.AsyncTask#onPostExecute(Object)
     */
    @Override
    protected void onPostExecute(Object places) {
        showPois((List) places);
    }
}
