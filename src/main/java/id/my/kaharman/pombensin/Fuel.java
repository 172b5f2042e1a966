/*
 * Mutable record of one station. FuelService builds it in full from the service's JSON, while the
 * no-argument constructor leaves it empty for callers that set fields one by one.
 */
package id.my.kaharman.pombensin;

/**
 * One fuel station, with the columns of the "fuel" table. The marker list fills only the
 * list-level fields (id, active, last_update, name, operator, latitude, longitude).
 */
public class Fuel {
	long   fuel_id;
	/**
	 * Flag where zero means inactive; FuelService's optInt gives 0 when the key is missing.
	 */
	int    active;
	String last_update;
	String name;
	String operator;
	String tenant;
	double latitude;
	double longitude;
	String address;
	String phone;
	String email;
	String website;
	/**
	 * Opening and closing times as whole hours of the day, printed by the detail dialog as
	 * two-digit hours.
	 */
	int    open;
	int    close;
	// Comma-separated ids of fuel_type rows, for example "1,2".
	String fuelTypes;
	String otherproducts;
	/**
	 * pastiPas, toilet and prayerRoom are flags: 0 shows as "Tidak" and any other value as "Ya" in
	 * the detail dialog.
	 */
	int    pastiPas;
	int    toilet;
	int    prayerRoom;
	String store;
	String atm;

	/**
	 * Every field keeps its default here (null, 0 or 0.0), which the detail dialog shows as "-",
	 * "Tidak" or "00.00".
	 */
	Fuel() {
	}

	Fuel(long fuel_id, int active, String last_update, String name, String operator,
			String tenant, double latitude, double longitude, String address, String phone,
			String email, String website, int open, int close, String fuelTypes,
			String otherproducts, int pastiPas, int toilet, int prayerRoom, String store,
			String atm) {
		this.fuel_id = fuel_id;
		this.active = active;
		this.last_update = last_update;
		this.name = name;
		this.operator = operator;
		this.tenant = tenant;
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.phone = phone;
		this.email = email;
		this.website = website;
		this.open = open;
		this.close = close;
		this.fuelTypes = fuelTypes;
		this.otherproducts = otherproducts;
		this.pastiPas = pastiPas;
		this.toilet = toilet;
		this.prayerRoom = prayerRoom;
		this.store = store;
		this.atm = atm;
	}
}
