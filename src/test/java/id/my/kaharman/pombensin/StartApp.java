/*
 * Runs on native graphics with a 360 by 640 dp screen, so the drawn screenshot shows real pixels.
 * It starts the stub server by hand, launches, prints the title, every toast text and the marker
 * count, and writes a PNG of the whole window.
 */
package id.my.kaharman.pombensin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The README's start command, an example and not a test (the default test run leaves it out):
 * starts the stations stand-in, launches MainActivity the way Android does, waits for the
 * stations, prints what the screen shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		// There is no @Rule in this class, so the resource is driven by hand. after runs in
		// finally, so the server stops even when launch fails.
		App.Service service = new App.Service();
		service.before();
		try {
			MainActivity activity = App.launch().get();

			System.out.println("Title: " + activity.getTitle());
			for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
				// The toast text is read from the shadow's "text" field by reflection.
				System.out.println("Toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
			}
			System.out.println("Markers on the map: " + activity.clusterer.getItems().size());

			View screen = activity.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size, which the qualifiers set.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// A relative path resolved against the working directory; FileOutputStream throws if
			// the target directory is missing.
			File png = new File("target/screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + png.getAbsolutePath());
		} finally {
			service.after();
		}
	}
}
