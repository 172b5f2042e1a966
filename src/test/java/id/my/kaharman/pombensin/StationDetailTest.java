/*
 * Tests the station detail path: a marker tap, a reopen on the same day served without the
 * network, a station the service does not know, and the operator logo in the dialog's title row.
 * setUp launches against the stub server. Markers are found by the station id in their
 * sub-description, and the opened dialog is awaited through ShadowDialog.
 */
package id.my.kaharman.pombensin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StationDetailTest {
	@Rule
	public final App.Service service = new App.Service();
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = App.launch().get();
	}

	@Test
	public void tapOnAStationMarkerFetchesAndShowsItsDetail() throws Exception {
		Marker marker = marker("201");
		MapView map = activity.mapView;
		// Zoomed in and centred so that the pin has a well-defined pixel position.
		map.getController().setZoom(15);
		map.getController().setCenter(marker.getPosition());
		// A draw first, so that the map's projection matches this zoom and centre before toPixels
		// is called.
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		Point point = map.getProjection().toPixels(marker.getPosition(), null);

		// The pin stands above its point, anchored at its bottom centre.
		App.touch(map, point.x, point.y - 10, 50);
		Dialog dialog = openedDialog();

		// The "Membuka..." toast shows the detail was fetched from the service.
		assertTrue(ShadowToast.showedToast("Membuka..."));
		assertEquals("Shell Cibubur", shadowOf(dialog).getTitle());
		String detail = detail(dialog);
		assertTrue(detail, detail.contains("Alamat: Jl. Alternatif Cibubur"));
		// The fuel names come from the lookup rows that the launch's station load stored.
		assertTrue(detail, detail.contains("Bahan bakar: Shell Super, Shell V-Power"));
		assertTrue(detail, detail.contains("Toilet: Ya"));
	}

	@Test
	public void secondOpenTheSameDayFetchesNothing() throws Exception {
		// The first open fetches and stores the detail; stopping the server afterwards proves the
		// second open reads only the database.
		activity.loadStationDetail(marker("102"));
		openedDialog().dismiss();
		service.server.stop();
		// Reset so that the checks below see only the second open's toast and dialog.
		ShadowToast.reset();
		ShadowDialog.reset();

		activity.loadStationDetail(marker("102"));
		Dialog dialog = openedDialog();

		// No "Membuka..." toast, so nothing was fetched.
		assertFalse(ShadowToast.showedToast("Membuka..."));
		assertTrue(detail(dialog).contains("Bahan bakar: Premium, Pertalite, Solar"));
	}

	@Test
	public void stationTheServiceDoesNotKnowShowsItsStoredRow() throws Exception {
		// A station stored only locally, under an id the stub service does not have; this addFuel
		// takes the list-level fields only.
		PomBensinDatabase db = new PomBensinDatabase(activity);
		db.addFuel(999, 1, "SPBU Lama", "Pertamina", -6.5, 106.9);
		Marker marker = new Marker(activity.mapView);
		marker.setSubDescription("999");

		activity.loadStationDetail(marker);
		Dialog dialog = openedDialog();

		assertTrue(ShadowToast.showedToast("Membuka..."));
		// The failed fetch falls back to the stored row: the title is its name and the empty
		// address shows "-".
		assertEquals("SPBU Lama", shadowOf(dialog).getTitle());
		assertTrue(detail(dialog).contains("Alamat: -"));
		// The failed fetch must leave the row's stored last update unchanged.
		assertEquals("2015-01-01", db.getFuelLastUpdate(999));
	}

	@Test
	public void titleRowShowsTheOperatorsLogo() {
		// null stands for an unknown operator, which must get the unknown logo.
		String[] operators = {"Pertamina", "Shell", "Total", null};
		int[] logos = {R.drawable.pertamina, R.drawable.shell, R.drawable.total, R.drawable.unknown};
		// The framework view that holds the FEATURE_LEFT_ICON image, looked up by name at run
		// time.
		int leftIcon = Resources.getSystem().getIdentifier("left_icon", "id", "android");
		for (int i = 0; i < operators.length; i++) {
			Fuel fuel = new Fuel();
			fuel.name = "SPBU";
			fuel.operator = operators[i];

			activity.updateDetailDialog(fuel);

			ImageView logo = (ImageView) ShadowDialog.getLatestDialog().getWindow().findViewById(leftIcon);
			assertEquals(logos[i], shadowOf(logo.getDrawable()).getCreatedFromResId());
		}
	}

	private Marker marker(String fuelId) {
		for (Marker marker : activity.clusterer.getItems()) {
			// Each marker carries its station id as text in its sub-description.
			if (marker.getSubDescription().equals(fuelId)) {
				return marker;
			}
		}
		throw new AssertionError("no marker for station " + fuelId);
	}

	private static Dialog openedDialog() throws InterruptedException {
		// The dialog may appear only after a background fetch, so the wait requires one that is
		// showing, not just created.
		App.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static String detail(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.fuelDetail)).getText().toString();
	}
}
