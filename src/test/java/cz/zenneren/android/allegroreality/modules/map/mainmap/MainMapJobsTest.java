/*
 * Robolectric tests of the main map screen's jobs, driven through the map fragment's touch view,
 * its menu, its dialogs and the popup window. Each test starts the app through TestSupport against
 * a test server whose recorded advert requests are the main evidence of what was searched. Many
 * tests clear those requests first, so counts cover only their own steps. Timing-sensitive checks
 * move the main looper's clock by hand to show when the delayed silent search after a map move
 * starts. State shared across screens and restarts (DataService.adverts, favourites, stored map
 * type) is read directly to confirm what the screen did.
 */
package cz.zenneren.android.allegroreality.modules.map.mainmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.TestSupport;
import cz.zenneren.android.allegroreality.adverts.AdvertListArrayObject;
import cz.zenneren.android.allegroreality.adverts.AdvertListObject;
import cz.zenneren.android.allegroreality.adverts.AdvertObject;
import cz.zenneren.android.allegroreality.adverts.AdvertsFactory;
import cz.zenneren.android.allegroreality.dialogs.MortgageDialog;
import cz.zenneren.android.allegroreality.modules.detail.advertdetail.AdvertDetailActivity;
import cz.zenneren.android.allegroreality.modules.list.FavListActivity;
import cz.zenneren.android.allegroreality.modules.list.MainListActivity;
import cz.zenneren.android.allegroreality.modules.map.locations.SourceLocationEnum;
import cz.zenneren.android.allegroreality.modules.map.objects.MapRectangle;
import cz.zenneren.android.allegroreality.modules.map.mainmap.services.MainMapService;
import cz.zenneren.android.allegroreality.search.SearchActivity;
import cz.zenneren.android.allegroreality.services.DataService;
import cz.zenneren.android.allegroreality.services.FavDataService;
import cz.zenneren.android.allegroreality.special.Preferences;

/**
 * The map screen's jobs: the advert popup, the refresh after a map move, paging, my position, the
 * map type, nothing found, and the header and menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMapJobsTest {

	/**
	 * Keeps only the recorded requests for the advert list endpoint, in the order the server got
	 * them. Requests for other data, such as a detail, are left out.
	 */
	private static List<String> adverts() throws Exception {
		return TestSupport.server().getRequests().stream().filter(r -> r.contains("/get/adverts?")).toList();
	}

	private static View touchView(MainMapActivity activity) {
		// Taps and drags go to this touch view of ExtendSupportMapFragment, not to the map view
		// itself, so the screen's own touch handling sees them.
		return ((ExtendSupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).touchView;
	}

	/** Taps the marker at the place (its icon stands above the point). */
	private static void tapPlace(MainMapActivity activity, double lat, double lng) {
		Point p = TestSupport.screenPoint(activity.getMap(), touchView(activity), lat, lng);
		// Five pixels above the projected point lands on the icon's lower part rather than below
		// it.
		TestSupport.tap(touchView(activity), p.x, p.y - 5);
	}

	/**
	 * Runs the main looper's tasks one by one, at most for the given time, until the silent search
	 * shows its progress bar; one at a time, so that the search's quick answer can't hide it again.
	 */
	private static boolean searchStartsWithin(Duration time, View progress) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + time.toMillis();
		Duration next;
		// The loop stops in three cases: the progress bar is visible, no task is queued (the next
		// task time is zero), or the next task is due after the deadline. For example, with 100 ms
		// from uptime 1900, only tasks due by 2000 run, and runOneTask moves the clock to each
		// task's time.
		while (progress.getVisibility() != View.VISIBLE && !(next = looper.getNextScheduledTaskTime()).isZero() && next.toMillis() <= end) {
			looper.runOneTask();
		}
		return progress.getVisibility() == View.VISIBLE;
	}

	private static PopupWindow popup() {
		// Returns the latest popup the application has seen. It stays the latest after it is
		// dismissed, which is why tests can check isShowing on it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void markerTapOpensThePopupWhosePageOpensTheLoadedDetail() throws Exception {
		MainMapActivity activity = TestSupport.startApp().get();
		tapPlace(activity, 49.1951, 16.6082);

		View body = popup().getContentView();
		ViewFlipper flipper = body.findViewById(R.id.mainmap_popup_AdvertViewFlipper);
		// Two adverts share the Brno place, so one marker opens two pages.
		assertEquals(2, flipper.getChildCount());
		assertEquals("1 / 2", text(body, R.id.mainmap_popup_bottomText));
		assertEquals("náměstí Svobody 7, Brno - střed", text(flipper.getChildAt(0), R.id.mainmap_popup_Address));
		body.findViewById(R.id.mainmap_popup_btnNext).performClick();
		assertEquals("2 / 2", text(body, R.id.mainmap_popup_bottomText));
		// a swipe to the right shows the previous page
		long t = SystemClock.uptimeMillis();
		// A press at x=50 moved to x=250 within 40 ms is a rightward swipe of 200 px.
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 30, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 30, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 250, 30, 0));
		assertEquals("1 / 2", text(body, R.id.mainmap_popup_bottomText));

		TestSupport.tap(flipper, 100, 30);
		// The first tap waits until the detail screen is started, since the start may come only
		// after the detail has been fetched.
		TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdvertDetailActivity.class.getName(), detail.getComponent().getClassName());
		int position = detail.getBundleExtra(AdvertDetailActivity.DETAIL_PARAMS).getInt(AdvertDetailActivity.LIST_POSITION);
		// The page's description equals that of the advert at the passed position, so the position
		// indexes DataService.adverts.
		assertEquals(text(flipper.getChildAt(0), R.id.mainmap_popup_Description),
				DataService.adverts.getAdvertListObject(position).getBaseDescription().toString());
		assertTrue(DataService.adverts.getAdvertDetailObject(position) != null);

		// a loaded detail opens at once
		TestSupport.server().clearRequests();
		// The detail is now cached (asserted above), so this tap must start the screen at once and
		// send no request at all.
		TestSupport.tap(flipper, 100, 30);
		assertEquals(position, shadowOf(activity).getNextStartedActivity().getBundleExtra(AdvertDetailActivity.DETAIL_PARAMS)
				.getInt(AdvertDetailActivity.LIST_POSITION));
		assertEquals(List.of(), TestSupport.server().getRequests());
	}

	@Test
	public void aFourthAdvertAtAPlaceOfAllThreeClientsKeepsItsCombinedMarker() throws Exception {
		MainMapActivity activity = TestSupport.startApp().get();
		List<String> types = List.of("bezrealitky", "wikireality", "ideveloper", "wikireality");
		AdvertListArrayObject found = new AdvertListArrayObject();
		found.advertListObjects = new AdvertListObject[types.size()];
		for (int i = 0; i < types.size(); i++) {
			String type = types.get(i);
			// For each listed type this picks the first advert of that type not yet chosen. That
			// gives two distinct wikireality adverts, and get() throws if the loaded list lacks
			// one.
			found.advertListObjects[i] = DataService.adverts.getAdvertList().stream().map(AdvertObject::getAdvertListObject)
					.filter(a -> a.type.equals(type) && !Arrays.asList(found.advertListObjects).contains(a)).findFirst().get();
		}
		for (AdvertListObject advert : found.advertListObjects) {
			// All four adverts are moved onto the same place so they have to share one marker.
			advert.gpsLat = 49.1951;
			advert.gpsLng = 16.6082;
		}
		found.count = types.size();
		// The prepared list replaces the loaded adverts, and the markers are laid out again from
		// it.
		AdvertsFactory.fillAdverts(activity, found);
		DataService.adverts.applyLocationMarkersToMap(activity.getResources(), activity.getMap());

		tapPlace(activity, 49.1951, 16.6082);
		// "1 / 4" shows that the fourth advert at the place is kept on the combined marker rather
		// than dropped.
		assertEquals("1 / 4", text(popup().getContentView(), R.id.mainmap_popup_bottomText));
	}

	@Test
	public void recreatedScreenTakesOverTheRetainedMap() throws Exception {
		ActivityController<MainMapActivity> controller = TestSupport.startApp();
		// Recreates the activity, so the new instance has to take over the map fragment the old
		// one left.
		controller.recreate();
		MainMapActivity activity = controller.get();
		// Waits until the new instance's search has finished, so its progress dialog is not
		// covering the map when the marker is tapped.
		TestSupport.idleUntil(() -> activity.searchProgressDialog != null && !activity.searchProgressDialog.isShowing());

		// the marker opens this screen's popup, which Back closes
		tapPlace(activity, 49.835, 18.289);
		assertTrue(popup().isShowing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(popup().isShowing());
		// Back only closes the popup and leaves the screen open.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void popupStarMarksAFavouriteAndThePopupClosesByItsButtonByBackAndByAMapMove() throws Exception {
		MainMapActivity activity = TestSupport.startApp().get();
		// a single advert (Ostrava) has no prev/next
		tapPlace(activity, 49.835, 18.289);
		View body = popup().getContentView();
		// The prev/next panel is hidden because the Ostrava marker holds only one advert.
		assertEquals(View.GONE, body.findViewById(R.id.mainmap_popup_btnPanel).getVisibility());
		ImageView star = body.findViewById(R.id.mainmap_popup_fav);
		star.performClick();
		assertEquals(R.drawable.list_fav_active, shadowOf(star.getDrawable()).getCreatedFromResId());
		// The star has to both swap its drawable and store the advert with id 2015 as a favourite.
		assertTrue(FavDataService.isAdvertFavorite(activity, DataService.adverts.getAdvertList().stream()
				.map(AdvertObject::getAdvertListObject).filter(a -> "2015".equals(a.id)).findFirst().get()));
		body.findViewById(R.id.mainmap_popup_btnClose).performClick();
		assertFalse(popup().isShowing());

		tapPlace(activity, 49.835, 18.289);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(popup().isShowing());
		assertFalse(activity.isFinishing());

		tapPlace(activity, 49.835, 18.289);
		// A drag on the map closes the popup just as the close button and Back do.
		TestSupport.drag(touchView(activity), 100, 200, 60, 40);
		assertFalse(popup().isShowing());
	}

	@Test
	public void dragClosesPopupsAndSearchesTheVisibleAreaWithTheLastFilters() throws Exception {
		MainMapActivity activity = TestSupport.startApp().get();
		// Searching first with an offer-type filter makes those the last filters, so the refresh
		// after the drag has to reuse them.
		searchFromSearchScreen(activity, "priceFrom=0&surfaceFrom=0&offertype=prodej");
		tapPlace(activity, 49.1951, 16.6082);
		assertTrue(popup().isShowing());
		TestSupport.server().clearRequests();

		TestSupport.drag(touchView(activity), 100, 200, 60, 40);
		assertFalse(popup().isShowing());
		View progress = activity.getActivityHeader().getSilentProgressBar();
		// No search has started 1.9 s after the drag, and the next line shows it starts by 2 s, so
		// the refresh waits for the map to rest.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(View.GONE, progress.getVisibility());
		assertTrue(searchStartsWithin(Duration.ofMillis(100), progress));
		TestSupport.idleUntil(() -> progress.getVisibility() == View.GONE);

		LatLngBounds b = activity.getMap().getProjection().getVisibleRegion().latLngBounds;
		// The refresh sends the visible bounds, the last filters and limit=25&offset=0, so a move
		// always asks for the first page of the new area.
		assertEquals(List.of("server.example/reality-server/public/admin/get/adverts?gpsNelat=" + b.northeast.latitude
				+ "&gpsNelng=" + b.northeast.longitude + "&gpsSwlat=" + b.southwest.latitude + "&gpsSwlng=" + b.southwest.longitude
				+ "&priceFrom=0&surfaceFrom=0&offertype=prodej&limit=25&offset=0"), adverts());
	}

	@Test
	public void silentSearchWaitsForTheMapToRestAndNeverSaysNothingFound() throws Exception {
		MainMapActivity activity = TestSupport.startApp().get();
		TestSupport.server().clearRequests();
		View map = touchView(activity);
		TestSupport.drag(map, 100, 200, 60, 40);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// the finger comes down again and drags the map out of the country, to an empty area
		TestSupport.drag(map, 10, 200, map.getWidth() - 20, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		View progress = activity.getActivityHeader().getSilentProgressBar();
		assertEquals(View.GONE, progress.getVisibility());
		assertTrue(searchStartsWithin(Duration.ofMillis(500), progress));
		TestSupport.idleUntil(() -> progress.getVisibility() == View.GONE);

		// Exactly one request over both drags means the first drag's pending search was dropped
		// when the second drag started.
		assertEquals(1, adverts().size());
		assertEquals(0, DataService.adverts.getAdvertList().size());
		// The empty silent result clears the list and shows no nothing-found dialog, unlike a
		// search from the search screen.
		assertNull(nothingFoundDialog());
	}

	@Test
	public void aTapIsNoMoveOfTheUsersSoTheSearchesOwnCameraMoveRefreshesNothing() throws Exception {
		MainMapActivity activity = TestSupport.startApp().get();
		// A tap on the map must not count as the user moving it.
		TestSupport.tap(touchView(activity), 5, 5);
		TestSupport.server().clearRequests();

		// a search by address moves the camera to the address
		shadowOf(activity).clickMenuItem(R.id.menuSearch);
		Intent search = shadowOf(activity).getNextStartedActivity();
		// An address search with this rectangle moves the camera there on its own.
		shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent()
				.putExtra(SearchActivity.SEARCH_SOURCE_LOCATION, SourceLocationEnum._ADDRESS.name())
				.putExtra(SearchActivity.SEARCH_RECTANGLE, new MapRectangle(49.25, 16.7, 49.15, 16.5))
				.putExtra(SearchActivity.SEARCH_REQUEST, "priceFrom=0&surfaceFrom=0"));
		TestSupport.idleUntil(() -> adverts().size() == 1 && !activity.searchProgressDialog.isShowing());
		// Three seconds is longer than the wait before a silent search, so any refresh caused by
		// the camera move would have been sent by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		assertFalse(activity.isMapPositionChangedByUser());
		assertEquals(1, adverts().size());
	}

	@Test
	public void pagingFetchesTheNextAndThePreviousPage() throws Exception {
		MainMapActivity activity = TestSupport.startApp().get();
		// Of 41 matches the first page shows 25.
		assertEquals("1 – 25 z 41", text(activity.getWindow().getDecorView(), R.id.mainmap_adverts_bottomText));
		TestSupport.server().clearRequests();

		activity.findViewById(R.id.mainmap_adverts_btnNext).performClick();
		TestSupport.idleUntil(() -> adverts().size() == 1 && !activity.searchProgressDialog.isShowing());
		assertEquals("26 – 41 z 41", text(activity.getWindow().getDecorView(), R.id.mainmap_adverts_bottomText));
		// The next page at offset 25 holds the remaining 41 - 25 = 16 adverts.
		assertEquals(16, DataService.adverts.getAdvertList().size());

		activity.findViewById(R.id.mainmap_adverts_btnPrev).performClick();
		TestSupport.idleUntil(() -> adverts().size() == 2 && !activity.searchProgressDialog.isShowing());
		assertEquals("1 – 25 z 41", text(activity.getWindow().getDecorView(), R.id.mainmap_adverts_bottomText));
		// Next asks for offset 25 and Prev goes back to offset 0, both with the same page size of
		// 25.
		assertEquals(List.of("server.example/reality-server/public/admin/get/adverts?limit=25&offset=25",
				"server.example/reality-server/public/admin/get/adverts?limit=25&offset=0"), adverts());
	}

	@Test
	public void pagingOffersOnlyTheWaysThatLeadToMatchesAndACancelledPageKeepsThePlace() throws Exception {
		MainMapActivity activity = TestSupport.startApp().get();
		View panel = activity.findViewById(R.id.mainmap_adverts_btnPanel);
		View prev = activity.findViewById(R.id.mainmap_adverts_btnPrev);
		View next = activity.findViewById(R.id.mainmap_adverts_btnNext);
		// On the first page Prev is hidden and Next is shown.
		assertEquals(List.of(View.VISIBLE, View.GONE, View.VISIBLE), List.of(panel.getVisibility(), prev.getVisibility(), next.getVisibility()));

		// Back on the progress dialog cancels the page
		next.performClick();
		// Back on the progress dialog cancels the page request.
		activity.searchProgressDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestSupport.idle(300);
		// The cancelled page leaves the first 25 adverts in place.
		assertEquals(25, DataService.adverts.getAdvertList().size());
		TestSupport.server().clearRequests();
		next.performClick();
		TestSupport.idleUntil(() -> DataService.adverts.getAdvertList().size() == 16 && !activity.searchProgressDialog.isShowing());
		// After a cancel, Next still asks for offset 25, so the cancelled request did not move the
		// paging offset.
		assertTrue(adverts().get(0).endsWith("?limit=25&offset=25"));
		// On the last page Next is hidden and Prev is shown.
		assertEquals(List.of(View.VISIBLE, View.VISIBLE, View.GONE), List.of(panel.getVisibility(), prev.getVisibility(), next.getVisibility()));

		// 23 adverts for sale fit on one page
		searchFromSearchScreen(activity, "priceFrom=0&surfaceFrom=0&offertype=prodej");
		assertEquals(23, DataService.adverts.getAdvertList().size());
		// With every match on one page the whole paging panel is hidden.
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void myPositionAsksForGpsThenZoomsToThePositionAndSearchesAroundIt() throws Exception {
		// With GPS off, pressing the position button first shows the GPSDisabled dialog, and the
		// network provider's last known fix is then used.
		LocationManager lm = gpsOff();
		Location brno = new Location(LocationManager.NETWORK_PROVIDER);
		brno.setLatitude(49.1951);
		brno.setLongitude(16.6082);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, brno);
		MainMapActivity activity = TestSupport.startApp().get();
		TestSupport.server().clearRequests();

		activity.findViewById(R.id.btnPosition).performClick();
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.GPSDisabled), shadowOf(gps).getMessage().toString());
		// The positive button carries on without GPS, while the negative one opens the location
		// settings (next test).
		gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestSupport.idleUntil(() -> adverts().size() == 1 && activity.getActivityHeader().getSilentProgressBar().getVisibility() == View.GONE);

		LatLngBounds b = activity.getMap().getProjection().getVisibleRegion().latLngBounds;
		assertEquals(49.1951, (b.northeast.latitude + b.southwest.latitude) / 2, 0.001);
		assertEquals(16.6082, (b.northeast.longitude + b.southwest.longitude) / 2, 0.001);
		// At zoom 15 a degree of longitude spans 256 * density * 2^15 / 360 pixels, which is about
		// 23301.7 at density 1, and the visible span has to match that within 1 px per degree.
		assertEquals(256 * activity.getResources().getDisplayMetrics().density * Math.pow(2, 15) / 360,
				touchView(activity).getWidth() / (b.northeast.longitude - b.southwest.longitude), 1);
		// The search around the position uses the bounds now visible.
		assertTrue(adverts().get(0).contains("gpsNelat=" + b.northeast.latitude));
		assertEquals(activity.getString(R.string.search_sourceLocation_Provider), ShadowToast.getTextOfLatestToast());
		tapPlace(activity, 49.1951, 16.6082);
		// The map has been refilled around the position, so the Brno marker again holds two
		// adverts.
		assertEquals("1 / 2", text(popup().getContentView(), R.id.mainmap_popup_bottomText));
	}

	@Test
	public void myPositionOffersTheSettingsAndToastsWhenNoPositionIsFound() throws Exception {
		LocationManager lm = gpsOff();
		MainMapActivity activity = TestSupport.startApp().get();
		View position = activity.findViewById(R.id.btnPosition);

		position.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Opening the settings must not toast "location not found".
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertNull(ShadowToast.getLatestToast());

		// no fix within a minute
		position.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// With the network provider on but giving no fix, the toast comes only after the
		// one-minute wait runs out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(activity.getString(R.string.location_not_found), ShadowToast.getTextOfLatestToast());

		// no provider at all
		ShadowToast.reset();
		// With both providers off, the next press toasts at once instead of waiting.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		position.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.location_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapTypeChoiceSetsTheTypeAndKeepsItForTheNextStart() throws Exception {
		ActivityController<MainMapActivity> first = TestSupport.startApp();
		shadowOf(first.get()).clickMenuItem(R.id.menuMapType);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(first.get().getString(R.string.map_type), text(dialog.getWindow().getDecorView(), R.id.dlgTitle));
		ListView list = dialog.findViewById(R.id.list);
		// Row 1 of the dialog reads "Satelitní" and is the one clicked below.
		assertEquals("Satelitní", ((TextView) list.getChildAt(1).findViewById(R.id.text1)).getText().toString());
		shadowOf(list).performItemClick(1);
		assertFalse(dialog.isShowing());
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, first.get().getMap().getMapType());
		// Destroying the first screen and starting the app again proves the type was stored, not
		// only held in memory.
		first.pause().stop().destroy();

		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, TestSupport.startApp().get().getMap().getMapType());
	}

	@Test
	public void mapTypeDialogMarksTheTypeInUseAndCloseKeepsIt() throws Exception {
		MainMapActivity activity = TestSupport.startApp().get();
		shadowOf(activity).clickMenuItem(R.id.menuMapType);
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// The checked row reflects the type in use: 0 (normal) at the start.
		assertEquals(0, list.getCheckedItemPosition());
		shadowOf(list).performItemClick(3);

		shadowOf(activity).clickMenuItem(R.id.menuMapType);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(3, ((ListView) dialog.findViewById(R.id.list)).getCheckedItemPosition());
		dialog.findViewById(R.id.btn_footer_close).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, activity.getMap().getMapType());
		// The preference stores the GoogleMap constant (MAP_TYPE_HYBRID is 4), not the clicked row
		// index 3.
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, Preferences.readPreferenceInt(activity, MainMapService.MAIN_MAP_TYPE, 0));
	}

	@Test
	public void searchWithoutMatchesClearsTheMarkersAndOffersANewSearch() throws Exception {
		MainMapActivity activity = TestSupport.startApp().get();
		// a search that can't reach the server says so and keeps the markers
		try (ServerSocket closed = new ServerSocket(0)) {
			TestSupport.proxyTo(closed.getLocalPort());
		}
		try {
			shadowOf(activity).clickMenuItem(R.id.menuSearch);
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
					.putExtra(SearchActivity.SEARCH_SOURCE_LOCATION, SourceLocationEnum._MAP.name())
					.putExtra(SearchActivity.SEARCH_REQUEST, "priceFrom=0&surfaceFrom=0"));
			TestSupport.idleUntil(() -> !activity.searchProgressDialog.isShowing());
		} finally {
			TestSupport.server();
		}
		assertEquals(activity.getString(R.string.loadAdvertsErrorMessage),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A failed request shows the load error instead of the nothing-found dialog and keeps the
		// 25 loaded adverts.
		assertNull(nothingFoundDialog());
		assertEquals(25, DataService.adverts.getAdvertList().size());

		// A minimum price of 20000000 for sale matches nothing on the test server.
		searchFromSearchScreen(activity, "priceFrom=20000000&surfaceFrom=0&offertype=prodej");

		AlertDialog dialog = nothingFoundDialog();
		assertEquals(activity.getString(R.string.search_afterDialogTitle), shadowOf(dialog).getTitle().toString());
		// no marker is left under the finger
		boolean[] hit = new boolean[1];
		// Replaces the marker listener with one that only records a hit, so the tap below can
		// reveal whether any marker is left.
		activity.getMap().setOnMarkerClickListener(marker -> hit[0] = true);
		tapPlace(activity, 49.1951, 16.6082);
		assertFalse(hit[0]);
		// The negative button of the nothing-found dialog opens the search screen for a result.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
		assertEquals(MainMapActivity.SEARCH_ACT_REQUEST_CODE, search.requestCode);
	}

	@Test
	public void headerAndMenuOpenTheirScreensAndDialogs() throws Exception {
		MainMapActivity activity = TestSupport.startApp().get();
		activity.findViewById(R.id.btnList).performClick();
		assertStarted(activity, MainListActivity.class, MainMapActivity.LIST_ACT_REQUEST_CODE);
		activity.findViewById(R.id.btnSearch).performClick();
		assertStarted(activity, SearchActivity.class, MainMapActivity.SEARCH_ACT_REQUEST_CODE);
		shadowOf(activity).clickMenuItem(R.id.menuSearch);
		assertStarted(activity, SearchActivity.class, MainMapActivity.SEARCH_ACT_REQUEST_CODE);
		shadowOf(activity).clickMenuItem(R.id.menuFavorites);
		assertStarted(activity, FavListActivity.class, MainMapActivity.FAV_ACT_REQUEST_CODE);

		shadowOf(activity).clickMenuItem(R.id.menuMortgage);
		assertTrue(ShadowDialog.getLatestDialog() instanceof MortgageDialog);
		shadowOf(activity).clickMenuItem(R.id.menuAbout);
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.about), text(about.getWindow().getDecorView(), R.id.dlgTitle));
		assertEquals(2, ((ListView) about.findViewById(R.id.list)).getCount());

		int dialogs = ShadowDialog.getShownDialogs().size();
		// The service-center item reports the click as handled but starts no screen and shows no
		// new dialog.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menuServiceCenter));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	/**
	 * Checks the screen and request code of the next start-for-result. Robolectric keeps that
	 * start in a second queue too, so the final call drains it from there to keep later checks in
	 * step.
	 */
	private static void assertStarted(MainMapActivity activity, Class<?> screen, int requestCode) {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		shadowOf(activity).getNextStartedActivity();
	}

	/** The phone's location manager with GPS off and the network provider on. */
	private static LocationManager gpsOff() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		return lm;
	}

	/**
	 * Returns the first still-showing AlertDialog whose message is the nothing-found text, or
	 * null; String.valueOf keeps a dialog with no message from failing the comparison.
	 */
	private static AlertDialog nothingFoundDialog() {
		String message = RuntimeEnvironment.getApplication().getString(R.string.search_afterDialogMsg);
		return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing()
				&& message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).findFirst().orElse(null);
	}

	/**
	 * Answers the search screen with RESULT_OK, the map as the source and the given filters, as a
	 * user search would.
	 */
	private static void searchFromSearchScreen(MainMapActivity activity, String filters) throws Exception {
		shadowOf(activity).clickMenuItem(R.id.menuSearch);
		Intent search = shadowOf(activity).getNextStartedActivity();
		Intent result = new Intent().putExtra(SearchActivity.SEARCH_SOURCE_LOCATION, SourceLocationEnum._MAP.name())
				.putExtra(SearchActivity.SEARCH_REQUEST, filters);
		// The count is taken before the result is delivered, so the wait below needs a request
		// sent after it, not one from an earlier search.
		int before = adverts().size();
		shadowOf(activity).receiveResult(search, Activity.RESULT_OK, result);
		TestSupport.idleUntil(() -> adverts().size() > before && !activity.searchProgressDialog.isShowing());
	}
}
