/*
 * Robolectric tests of how the map screen starts. `adverts()` filters the test server's request
 * log down to advert queries, and `mapTouchView()` gives the view that receives taps and drags.
 * The tests cover the first start's single request and default area, and a later start that
 * replays the last request and area. They also cover the dialog shown with no active network, and
 * a crash that is stored in preferences and offered as a mail on the next start. They share the
 * TestSupport server's request log and the app's preferences, and the crash test swaps the
 * JVM-wide uncaught-exception handler and restores it when it ends.
 */
package cz.zenneren.android.allegroreality.modules.map.mainmap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.maps.model.LatLngBounds;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.TestSupport;
import cz.zenneren.android.allegroreality.modules.map.MapFactory;
import cz.zenneren.android.allegroreality.special.Preferences;

/**
 * The start: the map screen with the first search's markers, the last area and request on a later
 * start, the no-connection dialog and the crash report.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMapStartTest {

	/**
	 * Keeps only requests whose text contains `/get/adverts?`, in the order of the server's list,
	 * so other calls made at start do not count.
	 */
	private static List<String> adverts() throws Exception {
		return TestSupport.server().getRequests().stream().filter(r -> r.contains("/get/adverts?")).toList();
	}

	/**
	 * The fragment in `R.id.map` is cast to `ExtendSupportMapFragment`, and its `touchView` is
	 * where these tests send taps and drags and map coordinates to pixels.
	 */
	private static View mapTouchView(MainMapActivity activity) {
		return ((ExtendSupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).touchView;
	}

	@Test
	public void firstStartShowsDefaultAreaAndTheFirstSearchsMarkers() throws Exception {
		// Clearing first leaves only this start's requests, so the list below must hold exactly
		// one.
		TestSupport.server().clearRequests();
		MainMapActivity activity = TestSupport.startApp().get();

		// The first search is the first page, 25 at offset 0, and it carries no area parameters.
		assertEquals(List.of("server.example/reality-server/public/admin/get/adverts?limit=25&offset=0"), adverts());
		LatLngBounds shown = activity.getMap().getProjection().getVisibleRegion().latLngBounds;
		// the default box fits the view's height; the view is wider
		assertEquals(MapFactory.CR_S_LAT, shown.southwest.latitude, 0.01);
		assertEquals(MapFactory.CR_N_LAT, shown.northeast.latitude, 0.01);
		// Both longitude edges lie outside the default box, while the latitudes match it within
		// 0.01 degrees.
		assertTrue(shown.southwest.longitude < MapFactory.CR_W_LNG && shown.northeast.longitude > MapFactory.CR_E_LNG);

		// the two adverts of the first page at one spot in Brno share one marker
		Point brno = TestSupport.screenPoint(activity.getMap(), mapTouchView(activity), 49.1951, 16.6082);
		// The tap lands 5 pixels above the spot's screen point, and it has to hit the marker for a
		// popup to open.
		TestSupport.tap(mapTouchView(activity), brno.x, brno.y - 5);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// "1 / 2" is the first of the two adverts sharing the marker.
		assertEquals("1 / 2", ((TextView) popup.getContentView().findViewById(R.id.mainmap_popup_bottomText)).getText().toString());
	}

	@Test
	public void laterStartBringsBackTheLastAreaAndRequest() throws Exception {
		ActivityController<MainMapActivity> first = TestSupport.startApp();
		View touchView = mapTouchView(first.get());
		// Drags from (100, 200) to (60, 40). Idling 2 s lets the search that follows the drag
		// start, and waiting for the silent progress bar to be GONE makes sure it has finished
		// before the area is read.
		TestSupport.drag(touchView, 100, 200, 60, 40);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.idleUntil(() -> first.get().getActivityHeader().getSilentProgressBar().getVisibility() == View.GONE);
		LatLngBounds left = first.get().getMap().getProjection().getVisibleRegion().latLngBounds;
		// The newest advert request belongs to the dragged area and carries its northeast
		// latitude.
		String lastRequest = adverts().get(adverts().size() - 1);
		assertTrue(lastRequest.contains("gpsNelat=" + left.northeast.latitude));
		// Runs the full pause, stop and destroy sequence, as when the user leaves the app, before
		// the second start.
		first.pause().stop().destroy();

		TestSupport.server().clearRequests();
		MainMapActivity second = TestSupport.startApp().get();

		// The second start must send the stored request exactly, and only that one.
		assertEquals(List.of(lastRequest), adverts());
		LatLngBounds shown = second.getMap().getProjection().getVisibleRegion().latLngBounds;
		// The restored view matches the left area's longitudes within 0.001 degrees.
		assertEquals(left.northeast.longitude, shown.northeast.longitude, 0.001);
		assertEquals(left.southwest.longitude, shown.southwest.longitude, 0.001);
	}

	@Test
	public void startWithoutConnectionShowsTheErrorDialog() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Passing null as the active network makes the connectivity check fail before the app
		// starts.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TestSupport.startApp();

		// Passes if any AlertDialog still showing carries the `no_internet_connection` text.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing()
				&& context.getString(R.string.no_internet_connection).equals(shadowOf((AlertDialog) d).getMessage().toString())));
	}

	@Test
	public void crashIsSavedAndOfferedByMailOnTheNextStart() throws Exception {
		// The current handler is kept for the finally block. Clearing it means the preference
		// checked below can only be written by a handler the app start installs.
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(null);
		try {
			ActivityController<MainMapActivity> first = TestSupport.startApp();
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			crashing.start();
			// `join` returns after the thread has died, and the uncaught handler runs in that
			// thread before it ends.
			crashing.join();
			Context context = RuntimeEnvironment.getApplication();
			assertTrue(Preferences.readPreferenceString(context, "AppException", "").contains("boom"));
			first.pause().stop().destroy();

			MainMapActivity second = TestSupport.startApp().get();

			// The next start empties `AppException`, so a crash is offered once.
			assertEquals("", Preferences.readPreferenceString(context, "AppException", ""));
			// The started activity is a chooser that wraps an `ACTION_SEND` mail whose text holds
			// the exception's class and message.
			Intent chooser = shadowOf(second).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom"));
			assertFalse(mail.getStringExtra(Intent.EXTRA_SUBJECT).isEmpty());
		} finally {
			// Restores the saved handler so later tests in the same JVM are not affected.
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}
