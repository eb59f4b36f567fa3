/*
 * Robolectric tests of the search screen, driven through the map and list headers. `start()`
 * launches the map, and `openSearch()` clicks the search button and builds `SearchActivity` from
 * the intent it started, keeping that intent in `started`. `ok()` presses OK and returns the
 * result, and `returnTo()` hands it back to the caller and returns the advert request this
 * triggers. These tests check per-tab filters, address geocoding, position and visible-area
 * sources, Cancel, the error dialogs, and the static helpers `SearchFactory` and `DataService`
 * autocomplete. They share the TestSupport server log, the static `DataService.adverts` list and
 * the app preferences.
 */
package cz.zenneren.android.allegroreality.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.model.LatLngBounds;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.TestSupport;
import cz.zenneren.android.allegroreality.keys.service.KeysService;
import cz.zenneren.android.allegroreality.modules.list.MainListActivity;
import cz.zenneren.android.allegroreality.modules.map.mainmap.MainMapActivity;
import cz.zenneren.android.allegroreality.modules.map.objects.MapRectangle;
import cz.zenneren.android.allegroreality.services.DataService;
import cz.zenneren.android.allegroreality.special.Preferences;

/**
 * The search screen, opened from the map (and from the list) as a user does: tabs and filters,
 * the location sources, OK and Cancel.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SearchActivityTest {

	/**
	 * The intent the caller started for the search screen. `openSearch` sets it, and `returnTo`
	 * and the Cancel test answer that same intent with `receiveResult`.
	 */
	private Intent started;

	/** The app, created once the server replacement and the proxy setting are up. */
	private static Context app() {
		// With `LazyApplication` ON, Robolectric builds the application on the first call, so the
		// order of the first call matters.
		return RuntimeEnvironment.getApplication();
	}

	/** The app's start, with the code lists loaded from the server. */
	private static MainMapActivity start() throws Exception {
		TestSupport.server();
		app();
		MainMapActivity map = TestSupport.startApp().get();
		// `$1` is the first anonymous class inside KeysService. The test waits for threads of that
		// class so the code lists, such as dispositions, are loaded before a dialog reads them.
		TestSupport.joinThreads(Class.forName(KeysService.class.getName() + "$1"));
		return map;
	}

	/** The search button of the map or list header opens the search screen. */
	private SearchActivity openSearch(Activity caller) {
		caller.findViewById(R.id.btnSearch).performClick();
		// `getNextStartedActivity` takes the intent from the caller's queue, so each open must be
		// matched by exactly one click.
		started = shadowOf(caller).getNextStartedActivity();
		// `setup()` runs create, start and resume, so the tabs exist when this returns.
		return Robolectric.buildActivity(SearchActivity.class, started).setup().get();
	}

	private static BaseSearchItemActivity tab(SearchActivity search) {
		// The filter views belong to the tab's own activity, not to `SearchActivity`, so lookups
		// go through here.
		return (BaseSearchItemActivity) search.getCurrentActivity();
	}

	private static String label(SearchActivity search, int id) {
		return ((TextView) tab(search).findViewById(id)).getText().toString();
	}

	/** Taps a filter row (or the source button) and returns the dialog it opens. */
	private static Dialog open(SearchActivity search, int rowId) {
		tab(search).findViewById(rowId).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static void tapRow(Dialog dialog, int position) {
		// The dialog's list must have the id `R.id.list`; the click goes through the ListView's
		// item-click path.
		shadowOf((ListView) dialog.findViewById(R.id.list)).performItemClick(position);
	}

	private static void press(Dialog dialog, int buttonId) {
		dialog.findViewById(buttonId).performClick();
	}

	/** OK, then the screen's result once it has finished (a position is polled every 0.5 s). */
	private static Intent ok(SearchActivity search) throws Exception {
		search.findViewById(R.id.search_btnOk).performClick();
		// One second covers two 0.5 s polls before waiting for the screen to finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestSupport.idleUntil(search::isFinishing);
		// Any result code other than `RESULT_OK` fails the test here.
		assertEquals(Activity.RESULT_OK, shadowOf((Activity) search).getResultCode());
		return shadowOf((Activity) search).getResultIntent();
	}

	/** Hands the result to the caller, which searches, and returns the request the server got. */
	private String returnTo(Activity caller, Intent result) throws Exception {
		// Clearing first makes `adverts().get(0)` the search this result triggers, not an earlier
		// one.
		TestSupport.server().clearRequests();
		shadowOf(caller).receiveResult(started, Activity.RESULT_OK, result);
		// Waits for an advert request and for no ProgressDialog to be showing, so the adverts and
		// the map reflect the answer before asserts.
		TestSupport.idleUntil(() -> !adverts().isEmpty() && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		return adverts().get(0);
	}

	private static List<String> adverts() throws Exception {
		return TestSupport.server().getRequests().stream().filter(r -> r.contains("/get/adverts?")).toList();
	}

	/** Waits for the error dialog with the given message and closes it. */
	private static void awaitAlert(int messageId) throws Exception {
		String message = app().getString(messageId);
		TestSupport.idleUntil(() -> {
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			// `String.valueOf` turns a null message into "null", which does not match instead of
			// throwing.
			return alert != null && alert.isShowing() && message.equals(String.valueOf(shadowOf(alert).getMessage()));
		});
		// Dismissing lets the next alert in a loop become the latest one.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	@Test
	public void eachTabKeepsItsOwnFiltersAndTheLastTabReopens() throws Exception {
		MainMapActivity map = start();
		SearchActivity search = openSearch(map);
		assertEquals("0 Kč ~ 10,000,000+  Kč", label(search, R.id.search_edtPriceRange));

		// price: the dialog opens on 0 - 10,000,000; raising "from" leaves "to" at the maximum
		Dialog price = open(search, R.id.search_layoutPriceRange);
		EditText to = price.findViewById(R.id.priceRangeDlg_edtPriceTo);
		assertEquals("10,000,000", to.getText().toString());
		((EditText) price.findViewById(R.id.priceRangeDlg_edtPriceFrom)).setText("2500000");
		assertEquals("2,500,000", ((EditText) price.findViewById(R.id.priceRangeDlg_edtPriceFrom)).getText().toString());
		assertEquals("10,000,000", to.getText().toString());
		assertEquals(25, ((SeekBar) price.findViewById(R.id.priceRangeDlg_seekBarPriceFrom)).getProgress());
		assertEquals(100, ((SeekBar) price.findViewById(R.id.priceRangeDlg_seekBarPriceTo)).getProgress());
		press(price, R.id.btn_footer_accept);
		// trade type: a tap chooses; disposition: the list from the server, OK saves
		tapRow(open(search, R.id.search_layoutAdvertType), 1);
		Dialog disposition = open(search, R.id.search_layoutDisposition);
		tapRow(disposition, 0);
		// After these three taps the label below lists two dispositions.
		tapRow(disposition, 3);
		tapRow(disposition, 8);
		press(disposition, R.id.btn_footer_accept);
		// ownership: Close keeps the old value
		Dialog ownership = open(search, R.id.search_layoutOwnership);
		// Close discards the tap on row 0, so the label stays "Vše".
		tapRow(ownership, 0);
		press(ownership, R.id.btn_footer_close);
		// sort: a tap checks a row, accept reports it (no position lookup here)
		Dialog sort = open(search, R.id.search_layoutSort);
		tapRow(sort, 0);
		press(sort, R.id.btn_footer_accept);

		assertEquals("2,500,000 Kč ~ 10,000,000+  Kč", label(search, R.id.search_edtPriceRange));
		assertEquals("Poptávka", label(search, R.id.search_edtAdvertType));
		assertEquals("2+kk, 7+kk", label(search, R.id.search_edtDisposition));
		assertEquals("Vše", label(search, R.id.search_edtOwnership));
		assertEquals(app().getString(R.string._DISTANCE_ASC), label(search, R.id.search_edtSort));

		// the Rent tab has its own filters and maximum
		search.getTabWidget().getChildTabViewAt(1).performClick();
		assertEquals("0 Kč ~ 30,000+  Kč", label(search, R.id.search_edtPriceRange));
		assertEquals("Nabídka", label(search, R.id.search_edtAdvertType));
		search.findViewById(R.id.search_btnCancel).performClick();

		SearchActivity again = openSearch(map);
		// Reopening shows tab 1, the last tab shown, while tab 0 still holds its filters.
		assertEquals(1, again.getTabHost().getCurrentTab());
		again.getTabWidget().getChildTabViewAt(0).performClick();
		assertEquals("2,500,000 Kč ~ 10,000,000+  Kč", label(again, R.id.search_edtPriceRange));
		assertEquals("2+kk, 7+kk", label(again, R.id.search_edtDisposition));
		// There is no `priceTo` because "to" stayed at the tab's maximum. The dispositions are
		// indexed from 0, and `tradetype=poptavka` follows the advert type chosen above.
		assertEquals("priceFrom=2500000&surfaceFrom=0&disposition[0]=2-kk&disposition[1]=7-kk&tradetype=poptavka", tab(again).getSearchRequest());
	}

	@Test
	public void searchByAddressShowsThePlaceOnTheMapAndJoinsTheAutocompleteList() throws Exception {
		MainMapActivity map = start();
		SearchActivity search = openSearch(map);
		((TextView) tab(search).findViewById(R.id.search_edtAddress)).setText("plzen");
		Intent result = ok(search);

		assertTrue(TestSupport.server().getRequests().contains("maps.googleapis.com/maps/api/geocode/json?address=plzen&sensor=false"));
		String request = returnTo(map, result);
		// The area in the request is the box of the geocoder's answer, and the filters follow it.
		assertTrue(request, request.contains("?gpsNelat=49.7946&gpsNelng=13.4649&gpsSwlat=49.6759&gpsSwlng=13.2689&priceFrom=0&"));
		LatLngBounds shown = map.getMap().getProjection().getVisibleRegion().latLngBounds;
		// the place's box fits the view
		assertEquals((13.4649 + 13.2689) / 2, (shown.southwest.longitude + shown.northeast.longitude) / 2, 0.001);
		assertTrue(shown.northeast.latitude >= 49.794 && shown.southwest.latitude <= 49.676);
		assertEquals(1, DataService.adverts.getAdvertList().size());
		assertEquals("2017", DataService.adverts.getAdvertList().get(0).getId());

		// the next search starts from the newest address
		assertEquals("plzen", tab(openSearch(map)).getAddressText());
	}

	@Test
	public void searchAroundMyPositionCoversOneKilometreAndTellsOfANetworkFix() throws Exception {
		MainMapActivity map = start();
		LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, only the simulated network fix at 50.08, 14.42 is available.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(50.08);
		fix.setLongitude(14.42);
		shadowOf(locations).simulateLocation(fix);
		SearchActivity search = openSearch(map);
		tapRow(open(search, R.id.search_btnAddress), 1);
		String request = returnTo(map, ok(search));

		// The box is the fix ±0.012 degrees on each axis. The expected text is built from the same
		// double sums, so it matches Java's formatting of them.
		assertTrue(request, request.contains("?gpsNelat=" + (50.08 + 0.012) + "&gpsNelng=" + (14.42 + 0.012)
				+ "&gpsSwlat=" + (50.08 - 0.012) + "&gpsSwlng=" + (14.42 - 0.012) + "&"));
		assertEquals(3, DataService.adverts.getAdvertList().size());
		// The toast names the network provider as the source of the fix.
		assertEquals(app().getString(R.string.search_sourceLocation_Provider), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void okSearchesTheVisibleMapAreaWithTheTabsOfferType() throws Exception {
		MainMapActivity map = start();
		SearchActivity search = openSearch(map);
		search.getTabWidget().getChildTabViewAt(1).performClick();
		// Row 0 of the source dialog searches the visible map area.
		tapRow(open(search, R.id.search_btnAddress), 0);
		Intent result = ok(search);

		// The result holds only the filters, with `offertype=pronajem` from tab 1. The caller adds
		// the area in front and paging and order after it.
		assertEquals("priceFrom=0&surfaceFrom=0&tradetype=nabidka&offertype=pronajem", result.getStringExtra(SearchActivity.SEARCH_REQUEST));
		String area = SearchFactory.getGoogleMapRectSearchString(map.getMap().getProjection().getVisibleRegion().latLngBounds);
		assertTrue(returnTo(map, result).endsWith("?" + area + "&priceFrom=0&surfaceFrom=0&tradetype=nabidka&offertype=pronajem&limit=25&offset=0&orderKey=age&orderDirection=desc"));
		// the rent adverts in the visible area
		assertEquals(14, DataService.adverts.getAdvertList().size());
	}

	@Test
	public void cancelReturnsNothingAndTheMapStaysAsItWas() throws Exception {
		MainMapActivity map = start();
		// The area and advert count are captured before opening, to compare after Cancel.
		String area = SearchFactory.getGoogleMapRectSearchString(map.getMap().getProjection().getVisibleRegion().latLngBounds);
		int adverts = DataService.adverts.getAdvertList().size();
		SearchActivity search = openSearch(map);
		search.findViewById(R.id.search_btnCancel).performClick();

		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf((Activity) search).getResultCode());
		assertNull(shadowOf((Activity) search).getResultIntent());
		TestSupport.server().clearRequests();
		// The map is answered with `RESULT_CANCELED` and no intent. After idling, it must send no
		// search and keep its adverts and area.
		shadowOf(map).receiveResult(started, Activity.RESULT_CANCELED, null);
		TestSupport.idle(200);
		assertTrue(adverts().isEmpty());
		assertEquals(adverts, DataService.adverts.getAdvertList().size());
		assertEquals(area, SearchFactory.getGoogleMapRectSearchString(map.getMap().getProjection().getVisibleRegion().latLngBounds));
	}

	@Test
	public void lastCoordinatesFromTheListSearchThePreviousArea() throws Exception {
		TestSupport.server();
		// The stored request is written after the server is up and before the app starts, so the
		// list's search reuses its box.
		Preferences.writePreference(app(), "SEARCH_HTTP_REQUEST", "gpsNelat=50.1&gpsNelng=14.5&gpsSwlat=50.0&gpsSwlng=14.4&priceFrom=0");
		MainMapActivity map = start();
		map.findViewById(R.id.btnList).performClick();
		// The list screen is built from the intent the map's list button started.
		MainListActivity list = Robolectric.buildActivity(MainListActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
		SearchActivity search = openSearch(list);
		// The list has no map, so row 0's area comes from the stored request, and tab 0 adds
		// `offertype=prodej`.
		tapRow(open(search, R.id.search_btnAddress), 0);

		assertTrue(returnTo(list, ok(search)).endsWith("?gpsNelat=50.1&gpsNelng=14.5&gpsSwlat=50.0&gpsSwlng=14.4&priceFrom=0&surfaceFrom=0&tradetype=nabidka&offertype=prodej&limit=25&offset=0&orderKey=age&orderDirection=desc"));
		// The list shows every loaded advert, and at least one exists.
		assertEquals(DataService.adverts.getAdvertList().size(), list.getListView().getCount());
		assertTrue(list.getListView().getCount() > 0);
	}

	// The rules and error paths the jobs rest on

	@Test
	public void addressErrorsShowTheirDialogsAndTheScreenStays() throws Exception {
		SearchActivity search = openSearch(start());
		TextView address = tab(search).findViewById(R.id.search_edtAddress);
		// Each case pairs with the message at the same index: empty with NO_ADDRESS, spaces only
		// with INVALID_REQUEST, and an unknown place with ZERO_RESULTS.
		String[] addresses = { "", "  ", "Atlantida" };
		int[] messages = { R.string.search_sourceLocation_NO_ADDRESS, R.string.search_sourceLocation_INVALID_REQUEST,
				R.string.search_sourceLocation_ZERO_RESULTS };
		for (int i = 0; i < addresses.length; i++) {
			address.setText(addresses[i]);
			search.findViewById(R.id.search_btnOk).performClick();
			awaitAlert(messages[i]);
		}
		// None of the three errors closes the screen.
		assertFalse(search.isFinishing());
	}

	@Test
	public void noPositionWithinAMinuteShowsTheNoGpsDialog() throws Exception {
		SearchActivity search = openSearch(start());
		tapRow(open(search, R.id.search_btnAddress), 1);
		search.findViewById(R.id.search_btnOk).performClick();
		// No fix is simulated, and 61 s passes the one-minute limit for a position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

		awaitAlert(R.string.search_sourceLocation_NO_GPS);
		assertFalse(search.isFinishing());
	}

	@Test
	public void tabRequestSendsOnlyBoundsInsideTheRangeAndHousingsOwnAdvertiser() throws Exception {
		SearchActivity search = openSearch(start());
		search.getTabWidget().getChildTabViewAt(1).performClick();
		Dialog price = open(search, R.id.search_layoutPriceRange);
		((EditText) price.findViewById(R.id.priceRangeDlg_edtPriceTo)).setText("20000");
		press(price, R.id.btn_footer_accept);
		assertEquals("priceFrom=0&priceTo=20000&surfaceFrom=0&tradetype=nabidka", tab(search).getSearchRequest());

		search.getTabWidget().getChildTabViewAt(2).performClick();
		// Tab 2 adds `advertisertype[0]=bezrealitky`, and tab 1's `priceTo` does not carry over to
		// it.
		assertEquals("priceFrom=0&surfaceFrom=0&tradetype=nabidka&advertisertype[0]=bezrealitky", tab(search).getSearchRequest());
	}

	@Test
	public void searchAreaIsTheSameWhateverOrderTheCornersCome() {
		String expected = "gpsNelat=50.1&gpsNelng=14.5&gpsSwlat=50.0&gpsSwlng=14.4";
		// (N,E,S,W) from the geocoder's viewport, (S,W,N,E) as the default box, (N,W,S,E) as its fallback
		for (MapRectangle corners : new MapRectangle[] { new MapRectangle(50.1, 14.5, 50.0, 14.4),
				new MapRectangle(50.0, 14.4, 50.1, 14.5), new MapRectangle(50.1, 14.4, 50.0, 14.5) }) {
			assertEquals(expected, SearchFactory.getViewPortRectSearchString(new Intent().putExtra(SearchActivity.SEARCH_RECTANGLE, corners)));
		}
	}

	@Test
	public void autocompleteKeepsTheLastFiveAddressesNewestFirst() {
		// Called once before the writes; its result is not used.
		DataService.loadSearchAutoComplete(app());
		for (String address : new String[] { "Brno", "Praha", "Ostrava", "Plzeň", "Liberec", "Olomouc", "praha" }) {
			DataService.writeSearchAutoComplete(app(), address);
		}
		// Seven writes keep only the five newest, newest first, so "Brno" and "Praha" drop out.
		assertArrayEquals(new String[] { "praha", "Olomouc", "Liberec", "Plzeň", "Ostrava" }, DataService.loadSearchAutoComplete(app()));
	}
}
