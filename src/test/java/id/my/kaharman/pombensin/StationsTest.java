/*
 * Robolectric tests of how MainActivity gets and shows station data: whether a start downloads
 * stations, how the "update" and "last_update" preferences move after a good or failed download,
 * the refresh menu's busy indicator, operator filtering from the drawer, and the operator filter
 * of PomBensinDatabase.getFuelForMarker. Each test gets the stations service from the App.Service
 * rule, launches MainActivity through App.launch, and checks toasts, preferences and the
 * clusterer's markers. Tests that wait for a background load first set MainActivity.fuelList to
 * null and then wait until it is set again. The counts 12, 5 and 9 come from the service's data.
 */
package id.my.kaharman.pombensin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CheckBox;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StationsTest {
	/**
	 * The Robolectric application; saveDatePrefsMovesTheUpdateByTheRateOrByAMonthFromThirtyDays
	 * writes the default shared preferences through it.
	 */
	Context context = RuntimeEnvironment.getApplication();
	@Rule
	public final App.Service service = new App.Service();

	@Test
	public void secondStartTheSameDayDownloadsNothing() throws Exception {
		// A first full launch and teardown leaves stored stations and moved dates behind, and the
		// toast reset keeps its download toast out of the check below.
		App.launch().pause().stop().destroy();
		ShadowToast.reset();

		MainActivity activity = App.launch().get();

		assertFalse(ShadowToast.showedToast("Mengunduh data pom bensin"));
		assertEquals(12, activity.clusterer.getItems().size());
	}

	@Test
	public void dueDownloadFetchesStationsChangedSinceLastUpdateAndMovesTheDates() throws Exception {
		// Yesterday's "update" makes the download due, and "last_update" is set to a fixed day so
		// that only 5 of the 12 stations count as changed.
		App.prefs().edit().putString("update", App.day(-1)).putString("last_update", "2026-08-01").commit();

		App.launch();

		assertEquals("Ditemukan 5 pom bensin", ShadowToast.getTextOfLatestToast());
		assertEquals(App.day(0), App.prefs().getString("last_update", null));
		assertEquals(App.day(7), App.prefs().getString("update", null));
	}

	@Test
	public void refreshAsksForEveryStationWithTheBusyIndicatorOnWhileItRuns() throws Exception {
		// Stopping the rule's server frees its port, so that the bare socket below can take the
		// request and hold it unanswered.
		service.server.stop();
		App.prefs().edit().putString("update", App.day(1)).commit();
		MainActivity activity = App.launch().get();
		MenuItem refresh = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_refresh);

		// The 10-second accept timeout makes a refresh that never connects fail the test with an
		// exception instead of hanging it.
		try (ServerSocket stalled = new ServerSocket(App.servicePort(), 50, InetAddress.getLoopbackAddress())) {
			stalled.setSoTimeout(10000);
			MainActivity.fuelList = null;
			shadowOf(activity).clickMenuItem(R.id.action_refresh);
			Socket request = stalled.accept();
			// Checked while the request is still open, so the indicator is seen during the
			// download and not after it.
			App.waitFor(() -> refresh.getActionView() != null);
			// The request line has no since query, so a refresh asks for every station.
			assertEquals("GET /fuel HTTP/1.1", new BufferedReader(new InputStreamReader(request.getInputStream())).readLine());
			// Closing without an answer makes the download fail; the indicator must still be
			// cleared afterwards.
			request.close();
		}
		App.waitFor(() -> MainActivity.fuelList != null);

		assertNull(refresh.getActionView());
		assertFalse(App.prefs().getBoolean("refreshProgress", true));
	}

	@Test
	public void failedDownloadKeepsTheDatesAndShowsTheStoredStations() throws Exception {
		// The first launch stores the 12 stations; the server is then stopped so the due download
		// on the next launch fails.
		App.launch().pause().stop().destroy();
		service.server.stop();
		App.prefs().edit().putString("update", App.day(-1)).commit();
		String lastUpdate = App.prefs().getString("last_update", null);

		App.launch();

		assertEquals("Ditemukan 12 pom bensin", ShadowToast.getTextOfLatestToast());
		// On failure neither date moves, so "update" stays in the past.
		assertEquals(App.day(-1), App.prefs().getString("update", null));
		assertEquals(lastUpdate, App.prefs().getString("last_update", null));
	}

	@Test
	public void untickingShellHidesExactlyTheShellStations() throws Exception {
		MainActivity activity = App.launch().get();

		MainActivity.fuelList = null;
		// Row 1 of the drawer is the Shell checkbox; one click unticks it and leaves 12 − 3 = 9
		// markers.
		activity.navList.performItemClick(activity.navList.getChildAt(1), 1, 1);
		App.waitFor(() -> MainActivity.fuelList != null);

		assertEquals(9, activity.clusterer.getItems().size());
		for (Marker marker : activity.clusterer.getItems()) {
			assertNotEquals("Shell", marker.getSnippet());
		}
		assertFalse(((CheckBox) activity.navList.getChildAt(1).findViewById(R.id.checkBox)).isChecked());
	}

	@Test
	public void markerQueryIncludesOrExcludesOtherOperators() {
		PomBensinDatabase db = new PomBensinDatabase(context);
		// The null operator stands for a station with no operator.
		String[] operators = {"Pertamina", "Shell", "Total", "Vivo", null};
		for (int i = 0; i < operators.length; i++) {
			db.addFuel(i + 1, 1, "SPBU " + i, operators[i], -6.5, 106.9);
		}
		// The three flags pick Pertamina, Shell and Total in that order; the boolean argument of
		// getFuelForMarker adds the other operators, here Vivo and the null one.
		List<Boolean> selections = Arrays.asList(true, false, true);

		assertEquals(Arrays.asList("Pertamina", "Total"), operators(db.getFuelForMarker(selections, false)));
		assertEquals(Arrays.asList("Pertamina", "Total", "Vivo", null), operators(db.getFuelForMarker(selections, true)));
	}

	@Test
	public void saveDatePrefsMovesTheUpdateByTheRateOrByAMonthFromThirtyDays() throws Exception {
		MainActivity activity = App.launch().get();
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, 1);

		// "29" in the default preferences gives today plus 29 days, while "30" gives today plus
		// one calendar month, which Calendar works out from the month's length.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("update", "29").commit();
		activity.saveDatePrefs();
		assertEquals(App.day(29), App.prefs().getString("update", null));

		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("update", "30").commit();
		activity.saveDatePrefs();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(month.getTime()), App.prefs().getString("update", null));
		assertEquals(App.day(0), App.prefs().getString("last_update", null));
	}

	/**
	 * Keeps the order of the query's rows, so the assertions check order as well as content.
	 */
	private static List<String> operators(List fuels) {
		List<String> operators = new ArrayList<String>();
		for (Object fuel : fuels) {
			operators.add(((Fuel) fuel).operator);
		}
		return operators;
	}
}
