/*
 * Local SQLite cache for fuel stations and the lookup tables fuel_type, other_products, store and
 * atm. Each public method opens the database, runs one query or write and closes it, so calls
 * share no state and need no order. Stations enter through addFuel with only list fields and a
 * fixed last_update literal, and updateFuel later fills the detail columns; the lookup writers use
 * the same update-then-insert by id. Readers move to the first row and read by column index, so
 * each SELECT's column order must match the constructor arguments it feeds.
 */
package id.my.kaharman.pombensin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PomBensinDatabase extends SQLiteOpenHelper {
	
    private static final String[] columns = {
	    "id",
	    "name",
	    "operator"
    };
	
    public PomBensinDatabase(Context context) {
        // Database file PomBensin, default cursor factory, schema version 1; raising the version
        // makes the helper call onUpgrade, which drops and recreates every table.
        super(context, "PomBensin", null, 1);
    }
	
    /**
     * Sets only last_update for the row with this id and returns the number of rows changed, which
     * is 0 when no such row exists.
     */
    public int updateLastUpdate(long fuelId, String lastUpdate) {
    	SQLiteDatabase db = this.getWritableDatabase();
    	
        ContentValues values = new ContentValues();
        values.put("last_update", lastUpdate);
        // updating row
        int result = db.update("fuel", values, "id = ?",
                new String[] { String.valueOf(fuelId) });
        db.close();
        return result;
    }
    
    /**
     * Overwrites every column except id from the given Fuel, matched on fuel.fuel_id. It never
     * inserts: a missing row gives 0, which FuelLoadingTask logs.
     */
    public int updateFuel(Fuel fuel) {
    	SQLiteDatabase db = this.getWritableDatabase();
    	
        ContentValues values = new ContentValues();
        values.put("active", fuel.active);
        values.put("last_update", fuel.last_update);
        values.put("name", fuel.name);
        values.put("operator", fuel.operator);
        values.put("tenant", fuel.tenant);
        values.put("latitude", fuel.latitude);
        values.put("longitude", fuel.longitude);
        values.put("address", fuel.address);
        values.put("phone", fuel.phone);
        values.put("email", fuel.email);
        values.put("website", fuel.website);
        values.put("open", fuel.open);
        values.put("close", fuel.close);
        values.put("fuel_type", fuel.fuelTypes);
        values.put("other_products", fuel.otherproducts);
        values.put("pasti_pas", fuel.pastiPas);
        values.put("toilet", fuel.toilet);
        values.put("prayer_room", fuel.prayerRoom);
        values.put("store", fuel.store);
        values.put("atm", fuel.atm);
    	
        // updating row
        int result = db.update("fuel", values, "id = ?",
                new String[] { String.valueOf(fuel.fuel_id) });
        db.close();
        return result;
    }
    
    /**
     * Reads all 21 columns of one station into a Fuel, passing them by index in SELECT order. The
     * row must exist: with an empty result moveToFirst returns false and the getters throw.
     */
    public Fuel getFuelDetail(long fuelId) {
        SQLiteDatabase db = this.getReadableDatabase();
 
        String sql = "SELECT id, active, last_update, name, operator, tenant, latitude, longitude, address, phone, email, website, open, close, fuel_type, other_products, pasti_pas, toilet, prayer_room, store, atm FROM fuel WHERE id = " + fuelId;
        Cursor cursor = db.rawQuery(sql, null);
        
        Log.d("getFuelDetail", sql);
        
        if (cursor != null) {
            cursor.moveToFirst();
        }
        
        Fuel fuel = new Fuel(
        	Long.parseLong(cursor.getString(0)),
        	cursor.getInt(1),
        	cursor.getString(2),
        	cursor.getString(3),
        	cursor.getString(4),
        	cursor.getString(5),
        	cursor.getDouble(6),
        	cursor.getDouble(7),
        	cursor.getString(8),
        	cursor.getString(9),
        	cursor.getString(10),
        	cursor.getString(11),
        	cursor.getInt(12),
        	cursor.getInt(13),
        	cursor.getString(14),
        	cursor.getString(15),
        	cursor.getInt(16),
        	cursor.getInt(17),
        	cursor.getInt(18),
        	cursor.getString(19),
        	cursor.getString(20));
        cursor.close();
        db.close();
        return fuel;
    }
    
    /**
     * Reads one fuel_type row by id into a FuelType, columns passed by index in SELECT order; as
     * with getFuelDetail the row must exist.
     */
    public FuelType getFuelType(int typeId) {
        SQLiteDatabase db = this.getReadableDatabase();
 
        String sql = "SELECT id, type, ron, color, price, picture, description FROM fuel_type WHERE id = " + typeId;
        Cursor cursor = db.rawQuery(sql, null);
        
        Log.d("getFuelTypeName", sql);
        
        if (cursor != null) {
            cursor.moveToFirst();
        }

        FuelType fuelType = new FuelType(
        	cursor.getInt(0),
        	cursor.getString(1),
        	cursor.getInt(2),
        	cursor.getInt(3),
        	cursor.getInt(4),
        	cursor.getString(5),
        	cursor.getString(6));
        cursor.close();
        db.close();
        return fuelType;
    }
    
    /**
     * Returns the stations to draw, with only id, active, last_update, name, operator and
     * coordinates set. selections holds three Booleans for Pertamina, Shell and Total in that
     * order and each is unboxed, so none may be null. The result is never null; no match gives an
     * empty list.
     */
    public List getFuelForMarker(List selections, boolean showUnknownOperator) {
		List<Fuel> fuelList = new LinkedList<Fuel>();
		List<String> operator = new ArrayList<String>();
		
		String sql;
		// Without unknown operators, each deselected name is swapped for the literal 555, so the
		// OR list matches only selected operators. Example: selections true, false, true gives
		// operator = 'Pertamina' OR operator = '555' OR operator = 'Total'.
		if(!showUnknownOperator) {
			

			operator.add(0, "Pertamina");
			operator.add(1, "Shell");
			operator.add(2, "Total");
			
			if (!(boolean) selections.get(0)) operator.set(0, "555");
			if (!(boolean) selections.get(1)) operator.set(1, "555");
			if (!(boolean) selections.get(2)) operator.set(2, "555");
			
			sql = "SELECT id, active, last_update, name, operator, latitude, longitude FROM fuel WHERE operator = '" + operator.get(0) + "' OR operator = '"  + operator.get(1) + "' OR operator = '"  + operator.get(2) + "'";	
		} else {
			
			// With unknown operators, the list starts as three 555 literals and each deselected
			// name takes its slot, so the AND chain excludes only deselected operators. AND binds
			// tighter than OR, and operator <> x is NULL for a NULL operator, so the trailing OR
			// terms are what bring in rows with no operator. Example: true, true, false gives
			// every station except Total ones, plus those with a NULL or empty operator.
			operator.add(0, "555");
			operator.add(1, "555");
			operator.add(2, "555");
			
			if (!(boolean) selections.get(0)) operator.set(0, "Pertamina");
			if (!(boolean) selections.get(1)) operator.set(1, "Shell");
			if (!(boolean) selections.get(2)) operator.set(2, "Total");
			
			sql = "SELECT id, active, last_update, name, operator, latitude, longitude FROM fuel WHERE operator <> '" + operator.get(0) + "' AND operator <> '"  + operator.get(1) + "' AND operator <> '"  + operator.get(2) + "' OR operator is NULL OR OPERATOR = ''";	
		}
		
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = db.rawQuery(sql, null);
		
		Log.d("getFuelForMarker", sql);

		// moveToFirst is false on an empty result, leaving the list empty.
		if (cursor.moveToFirst()) {
		    do {
		    	Fuel fuel = new Fuel();
				fuel.fuel_id = cursor.getLong(0);
				fuel.active = cursor.getInt(1);
				fuel.last_update = cursor.getString(2);
				fuel.name = cursor.getString(3);
				fuel.operator = cursor.getString(4);
				fuel.latitude = cursor.getDouble(5);
				fuel.longitude = cursor.getDouble(6);

				fuelList.add(fuel);
		    } while (cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
				
		return fuelList;
	}
    
    /**
     * Upserts one fuel_type row: update by id, and only if no row changed, insert. Calling it
     * twice with the same id leaves one row holding the later values. Each branch logs all values.
     */
    public void addFuelType(int typeId, String type, int ron, int color, int price, String picture, String description) {
    	SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id", typeId);
		values.put("type", type);
		values.put("ron", ron);
		values.put("color", color);
		values.put("price", price);
		values.put("picture", picture);
		values.put("description", description);
			
		int result = db.update("fuel_type", values, "id = ?", new String[] { String.valueOf(typeId) });
		if(result == 0) {
			Log.d("addFuelType", "INSERT id = " + values.get("id") + ", type = " + values.get("type") + ", ron = " + values.get("ron") + ", color = " + values.get("color") + ", price = " + values.get("price") + ", picture = " + values.get("picture")+ ", description = " + values.get("description"));
			db.insert("fuel_type", null, values);
		} else {
			Log.d("addFuelType", "UPDATE id = " + values.get("id") + ", type = " + values.get("type") + ", ron = " + values.get("ron") + ", color = " + values.get("color") + ", price = " + values.get("price") + ", picture = " + values.get("picture")+ ", description = " + values.get("description"));
		}
		
		db.close();
    }
    
    /**
     * Same update-then-insert by id as addFuelType, for the other_products table.
     */
    public void addOtherProducts(int id, String name, String picture, String description) {
    	SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("name", name);
		values.put("picture", picture);
		values.put("description", description);
			
		int result = db.update("other_products", values, "id = ?", new String[] { String.valueOf(id) });
		if(result == 0) {
			Log.d("addOtherProducts", "INSERT id = " + values.get("id") + ", name = " + values.get("name") + ", picture = " + values.get("picture")+ ", description = " + values.get("description"));
			db.insert("other_products", null, values);
		} else {
			Log.d("addOtherProducts", "UPDATE id = " + values.get("id") + ", name = " + values.get("name") + ", picture = " + values.get("picture")+ ", description = " + values.get("description"));
		}
		
		db.close();
    }
    
    /**
     * Upserts a station from list data. Both branches write the fixed last_update literal, so
     * every sync marks the row as due for a detail fetch, which FuelLoadingTask checks; an update
     * leaves detail columns such as address and phone untouched.
     */
    public void addFuel(long fuelId, int active, String name, String operator, double latitude, double longitude) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id", fuelId);
		values.put("active", active);
		values.put("last_update", "2015-01-01");
		values.put("name", name);
		values.put("operator", operator);
		values.put("latitude", latitude);
		values.put("longitude", longitude);

		// updating row
		int result = db.update("fuel", values, "id = ?", new String[] { String.valueOf(fuelId) });
		if(result == 0) {
			// Inserting Row
			db.insert("fuel", null, values);
		}
		
		db.close();
	}
    
    /**
     * Returns last_update passed through SQLite date(), which gives YYYY-MM-DD text for a value it
     * recognises and NULL otherwise. As with getFuelDetail, the row must exist for getString to
     * succeed.
     */
    public String getFuelLastUpdate(long fuelId) {
        SQLiteDatabase db = this.getReadableDatabase();
 
        String sql = "SELECT date(last_update) FROM fuel WHERE id = " + fuelId;
        Cursor cursor = db.rawQuery(sql, null);
        
        Log.d("getFuelLastUpdate", sql);
        
        if (cursor != null) {
        	cursor.moveToFirst();
        }
		
		String last_update = cursor.getString(0);
        cursor.close();
        db.close();
        return last_update;
	}
    
    /**
     * Same update-then-insert by id, for the store table.
     */
    public void addStore(int id, String name, String picture, String description) {
    	SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("name", name);
		values.put("picture", picture);
		values.put("description", description);
			
		int result = db.update("store", values, "id = ?", new String[] { String.valueOf(id) });
		if(result == 0) {
			Log.d("addStore", "INSERT id = " + values.get("id") + ", name = " + values.get("name") + ", picture = " + values.get("picture")+ ", description = " + values.get("description"));
			db.insert("store", null, values);
		} else {
			Log.d("addStore", "UPDATE id = " + values.get("id") + ", name = " + values.get("name") + ", picture = " + values.get("picture")+ ", description = " + values.get("description"));
		}
		
		db.close();
    }
    
    /**
     * Same update-then-insert by id, for the atm table.
     */
    public void addAtm(int id, String name, String picture, String description) {
    	SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("name", name);
		values.put("picture", picture);
		values.put("description", description);
			
		int result = db.update("atm", values, "id = ?", new String[] { String.valueOf(id) });
		if(result == 0) {
			Log.d("addAtm", "INSERT id = " + values.get("id") + ", name = " + values.get("name") + ", picture = " + values.get("picture")+ ", description = " + values.get("description"));
			db.insert("atm", null, values);
		} else {
			Log.d("addAtm", "UPDATE id = " + values.get("id") + ", name = " + values.get("name") + ", picture = " + values.get("picture")+ ", description = " + values.get("description"));
		}
		
		db.close();
    }

    /**
     * Runs once, when the database file is first created, making all five tables. Each id is an
     * INTEGER PRIMARY KEY, so it is the rowid and an insert with an existing id fails rather than
     * adding a duplicate.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
		String CREATE_FUEL_TABLE = "CREATE TABLE fuel(" +
									"id INTEGER PRIMARY KEY, " +
									"active TINYINT, " +
									"last_update DATETIME, " +
									"name VARCHAR(255), " +
									"operator VARCHAR(255), " +
									"tenant VARCHAR(255), " +
									"latitude REAL, " +
									"longitude REAL, " +
									"address VARCHAR(255), " +
									"phone VARCHAR(50), " +
									"email VARCHAR(100), " +
									"website VARCHAR(100), " +
									"open DATETIME, " +
									"close DATETIME, " +
									"fuel_type VARCHAR(255), " +
									"other_products VARCHAR(255), " +
									"pasti_pas TINYINT, " +
									"toilet TINYINT, " +
									"prayer_room TINYINT, " +
									"store VARCHAR(255), " +
									"atm VARCHAR(255)" +
									")";
		
		String CREATE_FUEL_TYPE_TABLE = "CREATE TABLE fuel_type(" +
										"id INTEGER PRIMARY KEY, " +
										"type VARCHAR(50), " +
										"ron TINYINT, " +
										"color TINYINT, " +
										"price INTEGER, " +
										"picture VARCHAR(100), " +
										"description VARCHAR(255)" +
										")";
		String CREATE_OTHER_PRODUCTS_TABLE = "CREATE TABLE other_products(" +
                "id INTEGER PRIMARY KEY, " +
                "name VARCHAR(50), " +
				"picture VARCHAR(100), " +
				"description VARCHAR(255)" +
				")";

		String CREATE_STORE_TABLE = "CREATE TABLE store(" +
									"id INTEGER PRIMARY KEY, " +
									"name VARCHAR(50), " +
									"picture VARCHAR(100), " +
									"description VARCHAR(255)" +
									")";
		
		String CREATE_ATM_TABLE = "CREATE TABLE atm(" +
									"id INTEGER PRIMARY KEY, " +
									"name VARCHAR(50), " +
									"picture VARCHAR(100), " +
									"description VARCHAR(255)" +
									")";
		
		db.execSQL(CREATE_FUEL_TABLE);
		db.execSQL(CREATE_FUEL_TYPE_TABLE);
		db.execSQL(CREATE_OTHER_PRODUCTS_TABLE);
		db.execSQL(CREATE_STORE_TABLE);
		db.execSQL(CREATE_ATM_TABLE);
    }

    /**
     * Runs when the stored version is below the one in the constructor; it drops all five tables
     * and calls onCreate, so cached stations and lookups are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS fuel");
		db.execSQL("DROP TABLE IF EXISTS fuel_type");
		db.execSQL("DROP TABLE IF EXISTS other_products");
		db.execSQL("DROP TABLE IF EXISTS store");
		db.execSQL("DROP TABLE IF EXISTS atm");
		
		// Create tables again
		onCreate(db);
    }
}
