/*
 * Fetches stations from the web service and turns the JSON into Fuel objects. getAllFuel reads the
 * list and also writes the fuel type, other product, store and ATM lookup rows into
 * PomBensinDatabase. getFuelDetail reads one station. Both use get, which returns the whole
 * response body as text, and toFuel, which maps the JSON keys onto the Fuel constructor. Every IO
 * or JSON failure is logged and turned into null.
 */
package id.my.kaharman.pombensin;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the stations web service, whose base address is R.string.service_url.
 * GET fuel[?since=yyyy-MM-dd] gives {"fuel": [stations], "fuel_type": [...], "other_products":
 * [...], "store": [...], "atm": [...]}; GET fuel/{id} gives one station with every detail.
 * Both methods return null on any failure, so callers keep what the database holds.
 */
class FuelService {
	final Context context;

	FuelService(Context context) {
		this.context = context;
	}

	/**
	 * Stations changed since the given yyyy-MM-dd date, or every station when since is null. The
	 * lookup rows delivered with them are stored in the database.
	 */
	List<Fuel> getAllFuel(String since) {
		try {
			// The path is appended directly to service_url, so that address must end with "/".
			// since is sent as given, without URL encoding.
			JSONObject answer = new JSONObject(get(since == null ? "fuel" : "fuel?since=" + since));
			JSONArray stations = answer.getJSONArray("fuel");
			List<Fuel> fuelList = new ArrayList<Fuel>();
			for (int i = 0; i < stations.length(); i++) {
				fuelList.add(toFuel(stations.getJSONObject(i)));
			}

			// Every station is parsed before any lookup row is written, so a malformed station
			// leaves the database untouched. All four lookup arrays are required; if a later one
			// is missing or bad, the rows already written from earlier arrays stay stored while
			// null is returned.
			PomBensinDatabase db = new PomBensinDatabase(context);
			JSONArray rows = answer.getJSONArray("fuel_type");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				// id must be present; optInt gives 0 for a missing ron, color or price.
				db.addFuelType(row.getInt("id"), text(row, "type"), row.optInt("ron"), row.optInt("color"),
						row.optInt("price"), text(row, "picture"), text(row, "description"));
			}
			rows = answer.getJSONArray("other_products");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				db.addOtherProducts(row.getInt("id"), text(row, "name"), text(row, "picture"), text(row, "description"));
			}
			rows = answer.getJSONArray("store");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				db.addStore(row.getInt("id"), text(row, "name"), text(row, "picture"), text(row, "description"));
			}
			rows = answer.getJSONArray("atm");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				db.addAtm(row.getInt("id"), text(row, "name"), text(row, "picture"), text(row, "description"));
			}
			return fuelList;
		} catch (IOException | JSONException e) {
			Log.e("FuelService", "getAllFuel failed", e);
			return null;
		}
	}

	/**
	 * One station with every detail, or null when the service fails or does not know the id.
	 */
	Fuel getFuelDetail(long fuelId) {
		try {
			return toFuel(new JSONObject(get("fuel/" + fuelId)));
		} catch (IOException | JSONException e) {
			Log.e("FuelService", "getFuelDetail failed", e);
			return null;
		}
	}

	private String get(String path) throws IOException {
		URL url = new URL(context.getString(R.string.service_url) + path);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Ten seconds each for connecting and for reading. A timeout surfaces as an IOException,
		// which the public methods turn into null.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			// Any status other than 200 counts as a failure, including other 2xx codes, and the
			// body is then not read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + " answered " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4 KB chunks into memory until read no longer returns a positive count.
			for (int n; (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The bytes are decoded as UTF-8 whatever charset the response header names.
			return body.toString("UTF-8");
		} finally {
			// Runs on both the success and the failure path, releasing the connection.
			connection.disconnect();
		}
	}

	private static Fuel toFuel(JSONObject o) throws JSONException {
		// id, latitude and longitude are required and throw JSONException when absent. The other
		// numbers fall back to 0 through optInt and the texts to null through text. The JSON key
		// fuel_type fills fuelTypes, the id list the dialog resolves.
		return new Fuel(o.getLong("id"), o.optInt("active"), text(o, "last_update"), text(o, "name"),
				text(o, "operator"), text(o, "tenant"), o.getDouble("latitude"), o.getDouble("longitude"),
				text(o, "address"), text(o, "phone"), text(o, "email"), text(o, "website"),
				o.optInt("open"), o.optInt("close"), text(o, "fuel_type"), text(o, "other_products"),
				o.optInt("pasti_pas"), o.optInt("toilet"), o.optInt("prayer_room"), text(o, "store"),
				text(o, "atm"));
	}

	// A missing key or a JSON null gives null, not the text "null".
	private static String text(JSONObject o, String key) throws JSONException {
		// A number is returned as its text, so 5 gives "5".
		return o.isNull(key) ? null : o.getString(key);
	}
}
