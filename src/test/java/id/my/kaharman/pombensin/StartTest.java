/*
 * Smoke test: a launcher start against the stub server must put all 12 stub stations on the map
 * and show the count in a toast.
 */
package id.my.kaharman.pombensin;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public final App.Service service = new App.Service();

	@Test
	public void launcherStartShowsEveryStationOnTheMap() throws Exception {
		MainActivity activity = App.launch().get();

		assertEquals(12, activity.clusterer.getItems().size());
		// The toast reads "Ditemukan" followed by the number of stations, here 12.
		assertEquals("Ditemukan 12 pom bensin", ShadowToast.getTextOfLatestToast());
	}
}
