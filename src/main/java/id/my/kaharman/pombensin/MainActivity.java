package id.my.kaharman.pombensin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.NetworkLocationIgnorer;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.infowindow.InfoWindow;
import org.osmdroid.views.overlay.mylocation.DirectedLocationOverlay;

public class MainActivity extends AppCompatActivity
implements MapEventsReceiver {

	// Id for this class for logging purpose.
	static String TAG = MainActivity.class.getSimpleName();

	// Fuel stations to show again when the activity is recreated.
	public  static List          fuelList;

	// Menu operations and Options Menu related variables.
	private Menu                 optionsMenu;
	private Toolbar              toolbar;

	// Navigational drawer related variables. 
	DrawerLayout                 drawerLayout;
	RelativeLayout               drawerPane;
	private ActionBarDrawerToggle drawerToggle;
	ListView                     navList;
	ArrayList<DrawerItem>        drawerItems = new ArrayList<DrawerItem>();
	List                         selections  = new ArrayList();

	// Location related variables.
	protected LocationManager    locationManager;
	protected boolean            locationEnabled = false;
	protected LocationListener   locationListener;
	protected Location           lastLocation = null;
	// Overlay showing the user's current position on the map.
	protected DirectedLocationOverlay locationOverlay;
	private final NetworkLocationIgnorer networkLocationIgnorer = new NetworkLocationIgnorer();
	long                   lastUpdateTime = 0;
	double                 accumulator = 0;
	GeoPoint               tappedPoint;

	// MapView related variables.
	MapView                      mapView;
	RadiusMarkerClusterer        clusterer;

	// Density for this mobile device. Used to convert from dp to pixel and vice versa.
	private float density;

	private int dpToPx(int dp) {
		// Rounds to the nearest pixel instead of truncating. For example, 15 dp at density 1.5 is
		// 22.5, which becomes 23 px.
		return Math.round(dp * density);
	}

	void selectDrawerItem(View view, int position) {
		Log.d("selectItemFromDrawer", "position: " + position);

		// Update selected item and title, then toggle its selection state.
		navList.setItemChecked(position, true);
		setTitle(drawerItems.get(position).title);

		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		// selections holds Boolean objects, and position is assumed to be a valid index into it.
		// The list and the row's checkbox are flipped together so they stay in step.
		if ((Boolean)selections.get(position) == true) {
			selections.set(position, false);
			checkBox.setChecked(false);
		}
		else {
			selections.set(position, true);
			checkBox.setChecked(true);
		}
	}

	// Updates the current location marker if the new location is better than the last one.
	void updateLocation(Location newLocation) {
		// The map is re-centred only for readings that isBetterLocation accepts.
		if (isBetterLocation(lastLocation, newLocation)) {
			lastLocation = newLocation;
			centerMapOn(lastLocation);
		}
	}

	// This function will update and show a detail dialog for a particular fuel station.
	void updateDetailDialog(Fuel fuel) {
		double dialogWidth;
		double dialogHeight;

		FuelDetailDialog fuelDetailDialog = new FuelDetailDialog(this, fuel, density);

		// Get device configuration.
		Configuration configuration = getResources().getConfiguration();

		// Calculate the window width and height occupied by a Dialog based on the screen size.
		int screenWidthDp = configuration.screenWidthDp;
		int screenHeightDp = configuration.screenHeightDp;

		// Make sure the window width and height are fit within our screen.
		dialogWidth  = (screenWidthDp*0.9 > 400.0? 400.0: screenWidthDp*0.9);
		dialogHeight = (screenHeightDp*0.9 > 600.0? 600.0: screenHeightDp*0.9);

		Log.d("updateDetailDialog", "screenWidthDp = " + screenWidthDp 
				+ ", screenHeightDp = " + screenHeightDp 
				+ ", dialogWidth = " + dialogWidth 
				+ ", dialogHeight = " + dialogHeight);

		Log.d("updateDetailDialog", "dpToPx(dialogWidht) = " + dpToPx((int)dialogWidth) 
				+ ", dpToPx(dialogWidht) = " + dpToPx((int)dialogHeight));

		// Dialog width and height are in dp, so convert them to px.
		fuelDetailDialog.getWindow().setLayout(dpToPx((int)dialogWidth),
				dpToPx((int)dialogHeight));

		// Set the dialog animation and show it.
		fuelDetailDialog.getWindow().getAttributes().windowAnimations=R.style.DetailDialogAnimation;
		fuelDetailDialog.show();

		// Set operator-specific logo.
		Drawable logo;
		// A null or unrecognised operator gets the generic logo, because equals is called on the
		// literal.
		if ("Pertamina".equals(fuel.operator)) {
			logo = getResources().getDrawable(R.drawable.pertamina);
		}
		else if ("Shell".equals(fuel.operator)) {
			logo = getResources().getDrawable(R.drawable.shell);
		}
		else if ("Total".equals(fuel.operator)) {
			logo = getResources().getDrawable(R.drawable.total);
		}
		else {
			logo = getResources().getDrawable(R.drawable.unknown);
		}
		fuelDetailDialog.setFeatureDrawable(Window.FEATURE_LEFT_ICON, logo);
	}

	void loadFuels(final String type, boolean forceRefresh) {
		// Existing clusterer content is cleared before the asynchronous load adds markers again.
		clusterer.getItems().clear();
		PoiLoadingTask poiLoadingTask = new PoiLoadingTask(this);
		poiLoadingTask.execute(type, forceRefresh);
	}

	void updateUiWithFuels(final List fuels, final String type) {
		Log.d("updateUiWithFuels", "in");

		// fuels may be null. Even if so, we still need to repaint the map.
		if (fuels != null) {
			Log.d("updateUiWithFuels", "fuels is not null");

			for (Fuel fuel: (List<Fuel>)fuels) {
				Marker marker = new Marker(mapView);
				marker.setTitle(fuel.name);
				marker.setSubDescription(String.valueOf(fuel.fuel_id));
				marker.setPosition(new GeoPoint(fuel.latitude, fuel.longitude));

				Drawable logo;
				// Same operator-to-drawable rule as the detail dialog, using the map pin variants.
				if ("Pertamina".equals(fuel.operator)) {
					logo = getResources().getDrawable(R.drawable.place_pertamina);
				}
				else if ("Shell".equals(fuel.operator)) {
					logo = getResources().getDrawable(R.drawable.place_shell);
				}
				else if ("Total".equals(fuel.operator)) {
					logo = getResources().getDrawable(R.drawable.place_total);
				}
				else {
					logo = getResources().getDrawable(R.drawable.place_unknown);
				}

				marker.setSnippet(fuel.operator);
				marker.setAnchor(0.5f, 1.0f);
				marker.setIcon(logo);
				marker.setRelatedObject(fuels);
				marker.setOnMarkerClickListener(new MarkerClickListener(this));

				clusterer.add(marker);
			}
		}

		clusterer.setName(type);
		clusterer.invalidate();
		mapView.invalidate();
	}

	void loadStationDetail(Marker stationMarker)  {
		// Long.valueOf throws NumberFormatException if the marker's string is not a decimal
		// number.
		long fuelId = Long.valueOf(stationMarker.getSubDescription());
		FuelLoadingTask fuelLoadingTask = new FuelLoadingTask(this);
		fuelLoadingTask.execute(fuelId);
	}

	/* Determines whether one Location reading is better than the current Location fix
	 * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	 * @param location  The new Location that you want to evaluate
	 */
	boolean isBetterLocation(Location currentBestLocation, Location location) {
		// A missing current fix always wins. Otherwise the new reading must be strictly more
		// accurate, since a lower getAccuracy() is a tighter radius, and it may be at most one
		// minute older. For example, a reading 30 s older has a difference of -30000, which is
		// above -60000, so it is accepted; one 90 s older is rejected. A less accurate reading is
		// never accepted, however new it is.
		boolean newPosition = true;

		if(currentBestLocation!= null) {
			boolean currentNewer = location.getTime() > currentBestLocation.getTime();
			boolean moreAccurate = location.getAccuracy() < currentBestLocation.getAccuracy();

			// This location is more accurate, and newer.
			if((moreAccurate && currentNewer) 
					// Or this location is more accurate and less than a minute older.
					|| (moreAccurate && !currentNewer && (location.getTime()
							- currentBestLocation.getTime() > -60000))) {
				newPosition = true;
			}
			else {
				newPosition = false;
			}
		}
		return newPosition;
	}

	@Override
	public boolean singleTapConfirmedHelper(GeoPoint point) {
		tappedPoint = point;
		return true;
	}

	public void centerMapOn(Location location)  {
		GeoPoint point = new GeoPoint(location);

		if(!locationOverlay.isEnabled())  {
			locationOverlay.setEnabled(true);
		}

		locationOverlay.setLocation(point);
		// The accuracy radius in metres is truncated to an int, so 12.7 becomes 12.
		locationOverlay.setAccuracy((int)location.getAccuracy());
	}

	public void setActionButtonState(boolean actionInProgress) {
		if (optionsMenu != null) {
			Log.d("setActionButtonState", "optionMenu != null");

			MenuItem refreshItem = optionsMenu.findItem(R.id.action_refresh);
			if (refreshItem != null) {
				if (actionInProgress) {
					Log.d("setActionButtonState", "refreshItem != null");
					refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
				}
				else {
					Log.d("setActionButtonState", "refreshItem == null");
					refreshItem.setActionView(null);
				}
			}
		}
	}

	@Override
	public boolean longPressHelper(GeoPoint point) {
		InfoWindow.closeAllInfoWindowsOn(mapView);
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyevent) {
		int keyCode = keyevent.getKeyCode();
		// The menu key is routed to onKeyDown/onKeyUp directly so that onKeyDown can toggle the
		// drawer. Every other key takes the default path.
		boolean keyDown = keyevent.getAction() == KeyEvent.ACTION_DOWN;

		if(keyCode == KeyEvent.KEYCODE_MENU) {
			if (keyDown)  {
				return onKeyDown(keyCode, keyevent);
			}
			else {
				return onKeyUp(keyCode, keyevent);
			}
		}
		else {
			// Call super's function with the event parameter.
			return super.dispatchKeyEvent(keyevent);
		}
	}

	/**
	 * @return The name of the best enabled provider for location updates.
	 */
	String findBestProvider() {
		LocationManager locationManager = (LocationManager) 
				getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// Only enabled providers are considered, because getBestProvider is called with true.
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setSpeedRequired(true);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		return locationManager.getBestProvider(criteria, true);
	}

	protected void showAboutDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.about, null, false);

		TextView credits = (TextView) view.findViewById(R.id.about_credits);
		credits.setTextColor(credits.getTextColors().getDefaultColor());

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setIcon(R.drawable.pom_bensin);
		builder.setTitle(R.string.app_name_version);
		builder.setNeutralButton("OK", new NoOpDialogListener(this));
		builder.setView(view);

		builder.create();
		builder.show();
	}

	void savePreferences() {
		SharedPreferences mSharedPrefs = getSharedPreferences("PomBensin", MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPrefs.edit();

		mEditor.putInt("mapZoomLevel", mapView.getZoomLevel());
		GeoPoint mapCenter = (GeoPoint) mapView.getMapCenter();
		// Coordinates are stored as float. Near 100 degrees a float step is about 7.6e-6 degrees,
		// which is under a metre.
		mEditor.putFloat("mapCenterLatitude", (float)mapCenter.getLatitude());
		mEditor.putFloat("mapCenterLongitude", (float)mapCenter.getLongitude());

		// These indexes rely on the fixed order set up in onCreate, so selections must hold at
		// least three Boolean entries here.
		mEditor.putBoolean("selectPertamina", (Boolean)selections.get(0));
		mEditor.putBoolean("selectShell",     (Boolean)selections.get(1));
		mEditor.putBoolean("selectTotal",     (Boolean)selections.get(2));

		mEditor.commit();
	}

	// Save last and current loading date. These dates are used to let user know
	// when was the last time the map was updated and when should the map be
	// updated next time.
	void saveDatePrefs() {
		SharedPreferences sharedPreferences =
				PreferenceManager.getDefaultSharedPreferences(this);
		// The computed dates go to the "PomBensin" file, while the update rate is read from the
		// default preferences.
		SharedPreferences mSharedPrefs = getSharedPreferences("PomBensin", MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPrefs.edit();

		// Calculate the next update date from the update rate.
		Calendar c = Calendar.getInstance();
		int updateRate = Integer.parseInt(sharedPreferences.getString("update", "7"));
		// A rate of 30 or more days is treated as one calendar month rather than a day count. A
		// stored value that is not an integer makes parseInt throw NumberFormatException.
		if(updateRate >= 30) {
			c.add(Calendar.MONTH, 1);
		}
		else {
			c.add(Calendar.DAY_OF_MONTH, updateRate);
		}

		// Both dates are stored as yyyy-MM-dd strings, and getUpdateDate and getLastUpdateDate
		// read them back by the same keys.
		mEditor.putString("last_update", (new SimpleDateFormat("yyyy-MM-dd"))
				.format(System.currentTimeMillis()));
		mEditor.putString("update", (new SimpleDateFormat("yyyy-MM-dd")).format(c.getTime()));

		mEditor.commit();
		Log.d("saveDatePrefs", (new SimpleDateFormat("yyyy-MM-dd"))
				.format(System.currentTimeMillis()));
		Log.d("saveDatePrefs", (new SimpleDateFormat("yyyy-MM-dd")).format(c.getTime()));
	}

	String getUpdateDate() {
		SharedPreferences mSharedPrefs = getSharedPreferences("PomBensin", MODE_PRIVATE);
		// Returns the fixed fallback string when no update date has been saved yet.
		return mSharedPrefs.getString("update", "2015-01-01");
	}

	String getLastUpdateDate() {
		SharedPreferences mSharedPrefs = getSharedPreferences("PomBensin", MODE_PRIVATE);
		return mSharedPrefs.getString("last_update", "2015-01-01");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode) {
		// Request code 1 is the one passed when the settings screen is started. The result code is
		// ignored, so stations are reloaded however settings was left.
		case 1: {
			// Reload fuel stations after returning from the settings.
			loadFuels("fuel", false);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if(drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			drawerLayout.closeDrawer(Gravity.LEFT);
		}
		else {
			// Default back handling runs only when the left-gravity drawer check fails.
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		SharedPreferences mSharedPrefs = getSharedPreferences("PomBensin", MODE_PRIVATE);
		SharedPreferences sharedPreferences =
				PreferenceManager.getDefaultSharedPreferences(this);

		// Get current instance of this page's Toolbar. Set its title and menu items.
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if(toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			toolbar.inflateMenu(R.menu.main);
		}

		// Get current device's density. This information will be used as a scaling factor to convert
		// from dp to px and vice versa.
		density = getApplicationContext().getResources().getDisplayMetrics().density;

		// Initialize drawer items and their selection states.
		selections.add(0, mSharedPrefs.getBoolean("selectPertamina", true));
		selections.add(1, mSharedPrefs.getBoolean("selectShell", true));
		selections.add(2, mSharedPrefs.getBoolean("selectTotal", true));
		drawerItems.add(new DrawerItem("Pertamina", R.drawable.pertamina, (boolean)selections.get(0)));
		drawerItems.add(new DrawerItem("Shell", R.drawable.shell, (boolean)selections.get(1)));
		drawerItems.add(new DrawerItem("Total", R.drawable.total, (boolean)selections.get(2)));

		// Get current instance of this page's DrawerLayout that contains the Map View.
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		// Set the drawer shadow.
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		drawerPane = (RelativeLayout)findViewById(R.id.drawerPane);
		navList = (ListView) findViewById(R.id.navList);

		// Initialize drawer items and the view.
		DrawerAdapter drawerAdapter =
				new DrawerAdapter(this, drawerItems);
		navList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		navList.setAdapter(drawerAdapter);
		navList.setOnItemClickListener(new DrawerItemClickListener(this));

		// Set up the drawer toggle and let it listen to the drawer layout.
		drawerToggle =
				new DrawerToggle(this, this, drawerLayout, toolbar, R.string.drawer_open,
						R.string.drawer_close);
		drawerLayout.setDrawerListener(drawerToggle);

		// Show the home button on ActionBar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Initialize map and related functionalities.
		mapView = (MapView) findViewById(R.id.map);
		mapView.setBuiltInZoomControls(true);
		mapView.setMultiTouchControls(true);
		IMapController mapViewController = mapView.getController();
		MapEventsOverlay eventsOverlay = new MapEventsOverlay(this, this);
		mapView.getOverlays().add(eventsOverlay);

		// Find the current location only if it is enabled in the settings.
		locationEnabled = sharedPreferences.getBoolean("findCurrentLocation", true);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if(locationEnabled) {
			locationListener = new LocationUpdateListener(this);
			// Set up a provider for location service.
			String provider = findBestProvider();
			// Request updates with a minimum of 5 seconds and 10 meters between them. With every
			// provider disabled there is none to ask.
			if(provider != null) {
				locationManager.requestLocationUpdates(provider, 5000, 10, locationListener);
			}
		}

		// Set map zoom level and center to the last saved preference.
		mapViewController.setZoom(mSharedPrefs.getInt("mapZoomLevel", 9));
		mapViewController.setCenter(new GeoPoint(
				mSharedPrefs.getFloat("mapCenterLatitude", -6.574574f),
				mSharedPrefs.getFloat("mapCenterLongitude", 106.97113f)));

		// The overlay must be created before centerMapOn is first called below, because
		// centerMapOn dereferences it.
		locationOverlay = new DirectedLocationOverlay(this);
		mapView.getOverlays().add(locationOverlay);

		// Use the last saved location information from its saved bundle. If the map is started from
		// fresh, then use the information returned by the location service. Though chances are the
		// information is not as recent as it can possibly be hopefully it is good enough just for
		// the purpose to show the approximate current location.
		if(savedInstanceState == null) {
			lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		else {
			lastLocation = (Location)savedInstanceState.getParcelable("location");
		}

		// getLastKnownLocation returns null when the provider has no cached fix, and the bundle
		// may not hold one either, so centering is skipped then.
		if(lastLocation != null) {
			centerMapOn(lastLocation);
		}

		// Set up the location and menu buttons.
		View locationButton = findViewById(R.id.locationButton);
		locationButton.setOnClickListener(new SearchClickListener(this, mapViewController));

		ImageButton menuButton = (ImageButton) findViewById(R.id.menuButton);
		menuButton.setOnClickListener(new FavoriteClickListener(this));

		// The clusterer must exist before updateUiWithFuels and loadFuels run below, because both
		// of them use it.
		clusterer = new RadiusMarkerClusterer(this);
		Bitmap bmBadge = ((BitmapDrawable) getResources().getDrawable(R.drawable.place_cluster))
				.getBitmap();
		clusterer.setIcon(bmBadge);
		// Set text offsets to match anchor of cluster marker drawable.
		clusterer.mAnchorV = 0.5f;
		clusterer.mTextAnchorV = 0.48f;
		clusterer.mTextAnchorU = 0.5f;
		// Set text attributes.
		clusterer.getTextPaint().setTextSize(13f);
		clusterer.getTextPaint().setColor(Color.WHITE);
		clusterer.setRadius(50);
		mapView.getOverlays().add(clusterer);

		// Load fuel stations from the previous session if there is one. Basically this is the case
		// where the app was suddenly killed by the OS.
		if(savedInstanceState != null) {
			// fuelList is static, so it outlives the activity instance while the process lives. It
			// can still be null here, and updateUiWithFuels accepts null and just repaints the
			// map.
			updateUiWithFuels(fuelList, "");
		}

		loadFuels("fuel", false);

		// Initialize Google Admob.
		AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		getMenuInflater();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(drawerLayout.isDrawerOpen(drawerPane)) {
			return super.onCreateOptionsMenu(menu);
		}
		else {
			SharedPreferences mSharedPrefs = getSharedPreferences("PomBensin", MODE_PRIVATE);

			// The menu is kept so that setActionButtonState can find the refresh item later. Until
			// this runs, setActionButtonState does nothing.
			optionsMenu = menu;
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main, menu);

			// This restores the progress indicator after the activity is recreated while a refresh
			// flagged in preferences is still running.
			if(mSharedPrefs.getBoolean("refreshProgress", false) == true) {
				setActionButtonState(true);
			}

			return true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The flag is cleared only when the activity is really finishing, so a recreation keeps
		// the progress indicator state.
		if(isFinishing()) {
			// Clear the refresh progress flag when the activity is finishing.
			SharedPreferences mSharedPrefs = getSharedPreferences("PomBensin", MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPrefs.edit();
			mEditor.putBoolean("refreshProgress", false);
			mEditor.commit();
		}

		// Stop location updates, also on a recreation, whose new activity asks for its own.
		if(locationEnabled) {
			locationManager.removeUpdates(locationListener);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("onKeyDown", "OK");
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			Log.d("onKeyDown", "KEYCODE_MENU");
			// Toggle menu display depending on its current state.
			if(!drawerLayout.isDrawerOpen(drawerPane)) {
				drawerLayout.openDrawer(drawerPane);
			}
			else {
				drawerLayout.closeDrawer(drawerPane);
			}

			return(true);
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if(drawerToggle.onOptionsItemSelected(menuItem)) {
			return true;
		}
		else {
			switch(menuItem.getItemId()) {
			case R.id.action_refresh: {
				loadFuels("fuel", true);
				break;
			}
			case R.id.action_settings: {
				// Request code 1 is matched in onActivityResult.
				startActivityForResult(new Intent(this, SettingsActivity.class), 1);
				closeOptionsMenu();
				break;
			}
			case R.id.action_about: {
				showAboutDialog();
				closeOptionsMenu();
				break;
			}
			default:
				return super.onOptionsItemSelected(menuItem);
			}
			return true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		savePreferences();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back under the same key in onCreate when the activity is recreated.
		outState.putParcelable("location", lastLocation);
		savePreferences();
	}
}
