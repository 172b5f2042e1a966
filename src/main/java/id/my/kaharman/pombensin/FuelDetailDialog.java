/*
 * Builds the whole detail view in the constructor. It requests the left-icon title feature, sets
 * the layout and title, and resolves the comma-separated fuel type ids to names through
 * PomBensinDatabase. It then writes every field as one labelled text block, using "-" for empty
 * text and Ya/Tidak for flags.
 */
package id.my.kaharman.pombensin;

import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

/**
 * Shows every detail of one station. The title row holds the station's name and, once the
 * dialog is shown, the operator's logo that MainActivity sets as FEATURE_LEFT_ICON.
 */
class FuelDetailDialog extends Dialog {

	FuelDetailDialog(MainActivity activity, Fuel fuel, float density) {
		// A dialog theme with a title row, so that the name and the logo show.
		super(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
		// Android requires requestWindowFeature to be called before setContentView and throws
		// otherwise, so these two lines must keep their order.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.fuel_detail);
		setTitle(fuel.name);

		// Names of the fuel types, looked up by the ids in fuel.fuelTypes.
		String fuelTypes = null;
		if (fuel.fuelTypes != null && fuel.fuelTypes.trim().length() > 0) {
			PomBensinDatabase db = new PomBensinDatabase(activity.getApplicationContext());
			// Each id is trimmed before parsing, so "1, 2" works like "1,2". A non-numeric id
			// throws NumberFormatException out of the constructor. Names are joined with ", ", so
			// two ids give "first, second".
			for (String typeId : fuel.fuelTypes.split(",")) {
				String type = db.getFuelType(Integer.parseInt(typeId.trim())).type;
				fuelTypes = (fuelTypes == null ? type : fuelTypes + ", " + type);
			}
		}

		TextView detail = (TextView) findViewById(R.id.fuelDetail);
		// 12 dp converted to pixels, rounded: at density 2.0 the padding is 24 px on every side.
		int padding = Math.round(12 * density);
		detail.setPadding(padding, padding, padding, padding);
		// The hours are printed as two-digit numbers, so open 6 and close 22 give "06.00 - 22.00".
		detail.setText("Operator: " + orDash(fuel.operator)
				+ "\nPengelola: " + orDash(fuel.tenant)
				+ "\nAlamat: " + orDash(fuel.address)
				+ "\nTelepon: " + orDash(fuel.phone)
				+ "\nEmail: " + orDash(fuel.email)
				+ "\nSitus web: " + orDash(fuel.website)
				+ "\nJam buka: " + String.format("%02d.00 - %02d.00", fuel.open, fuel.close)
				+ "\nBahan bakar: " + orDash(fuelTypes)
				+ "\nProduk lain: " + orDash(fuel.otherproducts)
				+ "\nToko: " + orDash(fuel.store)
				+ "\nATM: " + orDash(fuel.atm)
				+ "\nPasti Pas: " + yesNo(fuel.pastiPas)
				+ "\nToilet: " + yesNo(fuel.toilet)
				+ "\nMusala: " + yesNo(fuel.prayerRoom));
	}

	private static String orDash(String value) {
		return (value == null || value.length() == 0) ? "-" : value;
	}

	private static String yesNo(int value) {
		return value != 0 ? "Ya" : "Tidak";
	}
}
