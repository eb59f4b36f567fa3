package cz.zenneren.android.allegroreality;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cz.zenneren.android.allegroreality.modules.map.mainmap.MainMapActivity;
import cz.zenneren.android.allegroreality.services.DataService;

import stubs.server.RealityServer;

/**
 * Starts the server replacement once, points the JVM proxy setting at it, and waits for the app's
 * threads.
 */
public final class TestSupport {

	private static RealityServer server;

	public static RealityServer server() throws java.io.IOException {
		if (server == null) {
			server = RealityServer.start(0);
		}
		proxyTo(server.getPort());
		return server;
	}

	public static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	/**
	 * Idles the main looper until the condition holds, at most ten seconds.
	 */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}

	/**
	 * Idles the main looper for the given time, so that background work can post its results.
	 */
	public static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * Waits for the app's threads of the given class to end.
	 */
	public static void joinThreads(Class<?> type) throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (type.isInstance(thread)) {
				thread.join(10000);
			}
		}
	}

	/**
	 * Launches the manifest's launcher activity as Android's launcher does and waits for the first
	 * search's result on the map.
	 */
	@SuppressWarnings("unchecked")
	public static ActivityController<MainMapActivity> startApp() throws Exception {
		server();
		DataService.adverts.getAdvertList().clear();
		DataService.searchAdvertsStartIndex = 0;
		DataService.searchAdvertsLastRequest = "";
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<MainMapActivity> launcher = (Class<MainMapActivity>) Class.forName(launch.getComponent().getClassName());
		final ActivityController<MainMapActivity> controller = Robolectric.buildActivity(launcher, launch).setup();
		idleUntil(() -> DataService.adverts.getAdvertList().size() > 0 && !controller.get().searchProgressDialog.isShowing());
		return controller;
	}

	/**
	 * Where a place shows on the map's view, from the map's visible region (Web Mercator).
	 */
	public static Point screenPoint(GoogleMap map, View mapView, double lat, double lng) {
		LatLngBounds b = map.getProjection().getVisibleRegion().latLngBounds;
		double x = (x(lng) - x(b.southwest.longitude)) / (x(b.northeast.longitude) - x(b.southwest.longitude)) * mapView.getWidth();
		double y = (y(lat) - y(b.northeast.latitude)) / (y(b.southwest.latitude) - y(b.northeast.latitude)) * mapView.getHeight();
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	private static double x(double lng) {
		return (lng + 180) / 360;
	}

	private static double y(double lat) {
		double sin = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	/**
	 * A finger's tap at (x, y) of the view.
	 */
	public static void tap(View view, float x, float y) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A finger's drag from (x, y) by (dx, dy) on the view.
	 */
	public static void drag(View view, float x, float y, float dx, float dy) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
