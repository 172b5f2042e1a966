/*
 * Robolectric tests of MainActivity's screens and life cycle, each running against a fresh stub
 * stations server. They cover the settings screen and the return from it, the about dialog, the
 * four ways to open and close the drawer, and location fixes with the location button. They also
 * cover choosing the better fix, saving and restoring the map and drawer state, recreation, the
 * refresh flag, and taps on the map.
 */
package id.my.kaharman.pombensin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.infowindow.InfoWindow;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Rule
	public final App.Service service = new App.Service();

	@Test
	public void settingsKeepTheirChoicesAndTheStationsReloadOnReturn() throws Exception {
		MainActivity activity = App.launch().get();

		// The settings screen must be started for a result with request code 1; Robolectric
		// records it rather than starting it.
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		// The settings activity is built by hand from the captured intent.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
		ListPreference update = (ListPreference) settings.findPreference("update");
		// Expected defaults from the preference XML: update interval "7", "30" among the choices,
		// and current location on.
		assertEquals("7", update.getValue());
		assertTrue(Arrays.asList(update.getEntryValues()).contains("30"));
		assertTrue(((CheckBoxPreference) settings.findPreference("findCurrentLocation")).isChecked());
		((CheckBoxPreference) settings.findPreference("showUnknownOperator")).setChecked(false);
		// The close button must finish the settings screen.
		settings.findViewById(R.id.closeButton).performClick();
		assertTrue(settings.isFinishing());

		// Cleared so that the wait below sees the reload triggered by the return.
		MainActivity.fuelList = null;
		// Even a cancelled result must make the activity reload the stations.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		App.waitFor(() -> MainActivity.fuelList != null);
		// StartTest sees 12 stub stations; with showUnknownOperator off 10 remain, so 2 of them
		// have no known operator.
		assertEquals(10, activity.clusterer.getItems().size());
	}

	@Test
	public void aboutShowsTheCreditsUnderTheNameAndVersion() throws Exception {
		MainActivity activity = App.launch().get();

		shadowOf(activity).clickMenuItem(R.id.action_about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();

		// The title joins the app name and its version name.
		assertEquals("Pom Bensin 1.0", shadowOf(about).getTitle());
		assertNotNull(about.findViewById(R.id.about_credits));
		// The neutral button closes the dialog, and the wait allows for a dismissal that is posted
		// to the looper.
		about.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		App.waitFor(() -> !about.isShowing());
	}

	@Test
	public void drawerOpensAndClosesByToggleBackMenuKeyAndMenuButton() throws Exception {
		MainActivity activity = App.launch().get();
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		ArrayList<View> toggle = new ArrayList<View>();
		// The toggle has no id to find it by, so it is found through the navigation content
		// description that it sets on the toolbar.
		toolbar.findViewsWithText(toggle, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

		toggle.get(0).performClick();
		App.slide(activity, true);
		// With the drawer open the menu is empty, so refresh is absent; once the drawer closes the
		// item returns.
		assertNull(toolbar.getMenu().findItem(R.id.action_refresh));
		activity.onBackPressed();
		App.slide(activity, false);
		assertNotNull(toolbar.getMenu().findItem(R.id.action_refresh));

		// The menu key toggles: the first press opens the drawer and the second closes it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		App.slide(activity, true);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		App.slide(activity, false);

		// The menu button must behave exactly like the menu key.
		activity.findViewById(R.id.menuButton).performClick();
		App.slide(activity, true);
		activity.findViewById(R.id.menuButton).performClick();
		App.slide(activity, false);
	}

	@Test
	public void locationFixMovesTheOverlayAndTheButtonCentresTheMapOnIt() throws Exception {
		MainActivity activity = App.launch().get();

		// simulateLocation reaches only registered listeners, so this also shows that launch asked
		// for updates.
		shadowOf(activity.locationManager).simulateLocation(fix(-6.45, 10f, System.currentTimeMillis()));
		App.waitFor(() -> activity.lastLocation != null);
		// The first fix enables the location overlay and moves it to the fix.
		assertTrue(activity.locationOverlay.isEnabled());
		assertEquals(-6.45, activity.locationOverlay.getLocation().getLatitude(), 1e-9);

		activity.findViewById(R.id.locationButton).performClick();
		// The map centres to the nearest pixel, about 0.003 degrees at its zoom of 9.
		assertEquals(-6.45, activity.mapView.getMapCenter().getLatitude(), 0.003);
	}

	@Test
	public void noLocationUpdatesAreAskedForWhenTheSettingIsOff() throws Exception {
		// Written to the default preferences before launch, and commit writes synchronously, so
		// the activity reads false.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("findCurrentLocation", false).commit();

		MainActivity activity = App.launch().get();

		// Not a single listener may be registered.
		assertTrue(shadowOf(activity.locationManager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void startsWithoutLocationUpdatesWhenEveryProviderIsOff() throws Exception {
		LocationManager locations = (LocationManager)
				RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Every provider is turned off before launch; the activity must start and register no
		// listener rather than fail.
		for(String provider : locations.getAllProviders()) {
			shadowOf(locations).setProviderEnabled(provider, false);
		}

		MainActivity activity = App.launch().get();

		assertTrue(shadowOf(activity.locationManager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void betterLocationIsMoreAccurateAndAtMostAMinuteOlder() {
		// Built but not created, since isBetterLocation needs no life cycle.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
		// Reference fix: accuracy 10 at time 100000 ms.
		Location current = fix(-6.45, 10f, 100000);

		// Any fix is better than none.
		assertTrue(activity.isBetterLocation(null, current));
		// 30 s newer and more accurate (5 against 10): better.
		assertTrue(activity.isBetterLocation(current, fix(-6.45, 5f, 130000)));
		// 30 s older, which is within a minute, and more accurate: still better.
		assertTrue(activity.isBetterLocation(current, fix(-6.45, 5f, 70000)));
		// 90 s older, more than a minute: not better despite the accuracy.
		assertFalse(activity.isBetterLocation(current, fix(-6.45, 5f, 10000)));
		// Newer but less accurate (20 against 10): not better.
		assertFalse(activity.isBetterLocation(current, fix(-6.45, 20f, 130000)));
	}

	@Test
	public void mapStateIsSavedOnPauseAndRestoredAtTheNextStart() throws Exception {
		ActivityController<MainActivity> controller = App.launch();
		MainActivity activity = controller.get();
		activity.mapView.getController().setZoom(12);
		activity.mapView.getController().setCenter(new GeoPoint(-6.4, 106.9));
		// Cleared so that the wait sees the reload triggered by the drawer click.
		MainActivity.fuelList = null;
		// Clicking row 2 flips the third operator off, which gives true, true, false below.
		activity.navList.performItemClick(activity.navList.getChildAt(2), 2, 2);
		App.waitFor(() -> MainActivity.fuelList != null);
		// Pausing must save the state, and destroying ends this instance before the second launch.
		controller.pause().stop().destroy();

		// The second launch must read the zoom, centre and selections back from what the first one
		// saved.
		activity = App.launch().get();

		assertEquals(12, activity.mapView.getZoomLevel());
		assertEquals(-6.4, activity.mapView.getMapCenter().getLatitude(), 0.001);
		assertEquals(106.9, activity.mapView.getMapCenter().getLongitude(), 0.001);
		assertEquals(Arrays.asList(true, true, false), activity.selections);
		// With the third operator off only 10 of the 12 stations remain, so the restored selection
		// also filters the markers.
		assertEquals(10, activity.clusterer.getItems().size());
	}

	@Test
	public void recreationBringsBackTheLastFixAndTheStations() throws Exception {
		ActivityController<MainActivity> controller = App.launch();
		shadowOf(controller.get().locationManager).simulateLocation(fix(-6.45, 10f, System.currentTimeMillis()));
		App.waitFor(() -> controller.get().lastLocation != null);
		// Kept so that the check after recreation can show the old listener was unregistered.
		LocationManager oldManager = controller.get().locationManager;
		LocationListener oldListener = controller.get().locationListener;

		// recreate destroys this instance and builds a new one with its saved state.
		controller.recreate();
		MainActivity activity = controller.get();
		assertFalse(shadowOf(oldManager).getLocationUpdateListeners().contains(oldListener));

		// The new instance has the fix back without any new fix being simulated.
		assertEquals(-6.45, activity.lastLocation.getLatitude(), 1e-9);
		assertEquals(-6.45, activity.locationOverlay.getLocation().getLatitude(), 1e-9);
		// The markers reappear only after a wait, because they are loaded again; all 12 return.
		App.waitFor(() -> activity.clusterer.getItems().size() == 12);
	}

	@Test
	public void refreshFlagSurvivesARecreationButNotTheFinish() throws Exception {
		ActivityController<MainActivity> controller = App.launch();
		// Set directly in the preferences file, as if a refresh were under way.
		App.prefs().edit().putBoolean("refreshProgress", true).commit();

		controller.recreate();
		Toolbar toolbar = (Toolbar) controller.get().findViewById(R.id.toolbar);
		// After recreation the refresh item must show an action view, and the flag must stay true.
		App.waitFor(() -> toolbar.getMenu().findItem(R.id.action_refresh).getActionView() != null);
		assertTrue(App.prefs().getBoolean("refreshProgress", false));

		// Calling finish before destroy makes this a real end, which must clear the flag, unlike
		// the recreation above.
		controller.get().finish();
		controller.pause().stop().destroy();
		assertFalse(App.prefs().getBoolean("refreshProgress", true));
	}

	@Test
	public void tapIsRememberedAndLongPressClosesInfoWindows() throws Exception {
		MainActivity activity = App.launch().get();
		// One marker's info window is opened so that the test can see which touch closes it.
		activity.clusterer.getItems().get(0).showInfoWindow();
		int y = activity.mapView.getHeight() / 2;

		// A 50 ms touch is a tap: it is recorded in tappedPoint and leaves the info window open.
		App.touch(activity.mapView, 5, y, 50);
		assertNotNull(activity.tappedPoint);
		assertEquals(1, InfoWindow.getOpenedInfoWindowsOn(activity.mapView).size());

		// A 1000 ms hold is a long press and closes every open info window.
		App.touch(activity.mapView, 5, y, 1000);
		assertTrue(InfoWindow.getOpenedInfoWindowsOn(activity.mapView).isEmpty());
	}

	/**
	 * Builds a "gps" fix at the given latitude, with a fixed longitude of 106.95; time is in
	 * milliseconds, as Location uses.
	 */
	private static Location fix(double latitude, float accuracy, long time) {
		Location location = new Location("gps");
		location.setLatitude(latitude);
		location.setLongitude(106.95);
		location.setAccuracy(accuracy);
		location.setTime(time);
		return location;
	}
}
