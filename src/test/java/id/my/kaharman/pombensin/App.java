/*
 * Helpers shared by the Robolectric tests. A JUnit rule runs a StationsServer with the stub
 * stations file on the port named by service_url. launch starts MainActivity from the launcher
 * intent and blocks until the static fuelList is filled. touch, slide and waitFor each idle the
 * main looper themselves, so results that background work posts to it actually get delivered.
 */
package id.my.kaharman.pombensin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stations.StationsServer;

/** Starts the stations stand-in and the app the way Android does, and waits for its work. */
final class App {

	/** The port of the address that R.string.service_url names. */
	static int servicePort() {
		// URI.getPort gives -1 when the address names no port.
		return URI.create(RuntimeEnvironment.getApplication().getString(R.string.service_url)).getPort();
	}

	/** The stations stand-in at that address, up for the length of each test. */
	static class Service extends ExternalResource {
		StationsServer server;

		@Override
		protected void before() throws Exception {
			// A new server is started before each test, and ExternalResource calls after even when
			// the test fails.
			server = new StationsServer(servicePort(), "stubs/stations/stations.json");
		}

		@Override
		protected void after() {
			server.stop();
		}
	}

	/** Launches the launcher activity through its whole start-up and waits for the stations. */
	static ActivityController<MainActivity> launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails at once if the launcher intent does not name MainActivity.
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// fuelList is static and outlives an activity, so it is cleared first; otherwise an
		// earlier load would end the wait below at once.
		MainActivity.fuelList = null;
		// setup drives the activity through create, start, post-create, resume and visible.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		waitFor(() -> MainActivity.fuelList != null);
		return controller;
	}

	/** The app's own preferences file, where the dates and the map state are kept. */
	static SharedPreferences prefs() {
		// This named file is separate from the default preferences that SettingsActivity writes.
		return RuntimeEnvironment.getApplication().getSharedPreferences("PomBensin", Context.MODE_PRIVATE);
	}

	/** The date the given number of days from today, as the app stores it. */
	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		// An offset of 0 gives today and -1 gives yesterday, in yyyy-MM-dd form.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** A finger's tap at (x, y); held for holdMillis before it is lifted, then the gesture settles. */
	static void touch(View view, float x, float y, long holdMillis) {
		long down = SystemClock.uptimeMillis();
		// Both events share the same down time so that they form one gesture; the meta state is 0.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling the looper for the hold time lets delayed gesture callbacks fire while the finger
		// is down, which is what separates a short tap from a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Lets the drawer slide to its end. Robolectric draws no frames, and the slide moves on draws. */
	static void slide(MainActivity activity, boolean open) throws InterruptedException {
		// A 1 by 1 bitmap is enough, because only the act of drawing matters, not the pixels.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		waitFor(() -> {
			activity.getWindow().getDecorView().draw(canvas);
			return activity.drawerLayout.isDrawerOpen(activity.drawerPane) == open;
		});
	}

	/** Lets background tasks run and the main looper deliver their results until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The limit is ten seconds of wall-clock time, after which the test fails.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			// The real sleep gives background threads time to work; the idle then delivers
			// whatever they posted to the main thread.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}
}
