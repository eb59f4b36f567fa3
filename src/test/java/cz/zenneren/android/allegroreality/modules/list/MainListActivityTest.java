/*
 * Drives MainListActivity under Robolectric against TestSupport's local server, opening it as a
 * user would: each test starts the app, clicks the map's list button and builds the list from the
 * intent the map started for a result. Helpers read rows through the adapter, read drawables back
 * as resource ids through shadows, and cut the logged /get/adverts requests down to their query
 * strings so that searches, sort orders and pages compare as text. Searches and detail loads run
 * asynchronously behind the list's progress dialog, so tests wait until it closes before
 * asserting. Static state in DataService and LocationTools is reset before each test.
 */
package cz.zenneren.android.allegroreality.modules.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.maps.model.LatLngBounds;

import cz.zenneren.android.allegroreality.AppFactory;
import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.TestSupport;
import cz.zenneren.android.allegroreality.dialogs.MortgageDialog;
import cz.zenneren.android.allegroreality.dialogs.SortDialog;
import cz.zenneren.android.allegroreality.modules.SortEnum;
import cz.zenneren.android.allegroreality.modules.StartActRequestEnum;
import cz.zenneren.android.allegroreality.modules.detail.advertdetail.AdvertDetailActivity;
import cz.zenneren.android.allegroreality.modules.map.locations.LocationTools;
import cz.zenneren.android.allegroreality.modules.map.mainmap.ExtendSupportMapFragment;
import cz.zenneren.android.allegroreality.modules.map.mainmap.MainMapActivity;
import cz.zenneren.android.allegroreality.modules.map.objects.MapRectangle;
import cz.zenneren.android.allegroreality.search.SearchActivity;
import cz.zenneren.android.allegroreality.services.DataService;
import cz.zenneren.android.allegroreality.services.FavDataService;

/**
 * The result list, opened from the map's list button after the app's start: rows, detail, sort,
 * paging, back to the map, search and menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainListActivityTest {

	/**
	 * The Robolectric application, used for system services, strings and the favourites store.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Kept as a controller so the map can later be restarted, given the list's result and resumed.
	 */
	private ActivityController<MainMapActivity> map;
	private MainListActivity list;

	@Before
	public void reset() {
		// Both are static and outlive a test; without clearing, a picture loaded earlier would
		// show at once instead of the placeholder, and a distance sort could reuse an earlier
		// position.
		DataService.memoryBitmapCache.clear();
		LocationTools.setLastSortByLocation(null);
	}

	/** Starts the app and opens the list with the map header's list button, as a user does. */
	private MainListActivity openList() throws Exception {
		map = TestSupport.startApp();
		map.get().findViewById(R.id.btnList).performClick();
		ShadowActivity.IntentForResult started = shadowOf(map.get()).getNextStartedActivityForResult();
		// The map must start the list for a result, or the map-button test could not deliver it
		// back.
		assertEquals(MainMapActivity.LIST_ACT_REQUEST_CODE, started.requestCode);
		// Pauses and stops the map as the list covers it.
		map.pause().stop();
		// Drops the map's own requests, so adverts() sees only what the list sends.
		TestSupport.server().clearRequests();
		// setup runs create, start and resume, so the first page of results is already shown.
		list = Robolectric.buildActivity(MainListActivity.class, started.intent).setup().get();
		return list;
	}

	/**
	 * Keeps the requests containing /get/adverts? and returns the text after the first '?', for
	 * example limit=25&offset=0&orderKey=age&orderDirection=desc.
	 */
	private static List<String> adverts() throws Exception {
		return TestSupport.server().getRequests().stream().filter(r -> r.contains("/get/adverts?"))
				.map(r -> r.substring(r.indexOf('?') + 1)).toList();
	}

	private void awaitSearch() throws Exception {
		TestSupport.idleUntil(() -> !list.progressdialog.isShowing());
	}

	private ListView listView() {
		return list.getListView();
	}

	private View row(int position) {
		// Builds a fresh row from the adapter with no view to recycle, so it reflects the
		// adapter's current data, not what is on screen.
		return listView().getAdapter().getView(position, null, listView());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int resId(View row, int id) {
		// A drawable made from a resource reports its id; a picture loaded from the network does
		// not, which is how the loaded-image wait below tells them apart.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String bottomText() {
		return ((TextView) list.findViewById(R.id.mainlist_adverts_bottomText)).getText().toString();
	}

	private boolean shown(int id) {
		return list.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Opens the search screen and returns its result for an address search, as the screen builds it. */
	private void searchByAddress(MapRectangle viewport, String filters) throws Exception {
		// The button starts SearchActivity; the result is then built by hand with the extras that
		// screen returns.
		list.findViewById(R.id.btnSearch).performClick();
		Intent searched = new Intent();
		searched.putExtra(SearchActivity.SEARCH_SOURCE_LOCATION, "_ADDRESS");
		searched.putExtra(SearchActivity.SEARCH_RECTANGLE, viewport);
		searched.putExtra(SearchActivity.SEARCH_REQUEST, filters);
		// assertSearchScreenOpened also takes the started intent off the shadow's queue, and that
		// same intent carries the result.
		shadowOf(list).receiveResult(assertSearchScreenOpened(), Activity.RESULT_OK, searched);
		awaitSearch();
	}

	/** Opens the sort dialog, picks the given row and accepts. */
	private SortDialog sortBy(int position) {
		list.findViewById(R.id.btnSort).performClick();
		SortDialog dialog = (SortDialog) ShadowDialog.getLatestDialog();
		ListView rows = (ListView) dialog.findViewById(R.id.list);
		// A tap only checks the row; the accept click is what applies the order.
		rows.performItemClick(rows.getChildAt(position), position, position);
		dialog.findViewById(R.id.btn_footer_accept).performClick();
		return dialog;
	}

	@Test
	public void listShowsOneRowPerAdvertOfTheLastSearch() throws Exception {
		openList();

		// 25 rows, the page size the requests send as limit=25.
		assertEquals(25, listView().getAdapter().getCount());
		View first = row(0);
		// 1012: no picture, so the client's placeholder stays
		assertEquals("Hledám byt 2+kk, 50 m2", text(first, R.id.listitemDescription));
		Spanned description = (Spanned) ((TextView) first.findViewById(R.id.listitemDescription)).getText();
		// The one "m2" of the description is drawn with a superscript "2".
		assertEquals(1, description.getSpans(0, description.length(), SuperscriptSpan.class).length);
		assertEquals("Praha 2 - Vinohrady", text(first, R.id.listitemAddress));
		assertEquals("18,000 Kč", text(first, R.id.listitemPrice));
		assertEquals(R.drawable.bezrealitky_small, resId(first, R.id.listitemImage));
		assertEquals(R.drawable.logo_bezrealitky, resId(first, R.id.listitemLogo));
		assertEquals(R.drawable.mark_bezrealitky, resId(first, R.id.listitemMarker));
		// 1002: a rent with charges
		assertEquals("21,000 Kč (+ 4,000 Kč)", text(row(1), R.id.listitemPrice));
		// 3002: no price, a range; its picture replaces the placeholder once loaded
		View range = row(18);
		assertEquals("4,800,000 Kč - 5,400,000 Kč", text(range, R.id.listitemPrice));
		assertEquals(R.drawable.logo_ideveloper, resId(range, R.id.listitemLogo));
		assertEquals(R.drawable.ideveloper_small, resId(range, R.id.listitemImage));
		// Waits until the row's image is no longer the placeholder resource, that is, until the
		// picture has loaded from the server.
		TestSupport.idleUntil(() -> resId(range, R.id.listitemImage) != R.drawable.ideveloper_small);
		assertTrue(TestSupport.server().getRequests().contains("server.example/images/flat4.png?"));

		// the star marks the advert as a favourite
		assertEquals(R.drawable.list_fav_inactive, resId(first, R.id.listitemFav));
		// The star changes its icon and stores the advert, which the store lookup then confirms.
		first.findViewById(R.id.listitemFav).performClick();
		assertEquals(R.drawable.list_fav_active, resId(first, R.id.listitemFav));
		assertTrue(FavDataService.isAdvertFavorite(context, DataService.adverts.getAdvertListObject(0)));
	}

	@Test
	public void tapOnRowLoadsTheDetailAndOpensItAtThatPosition() throws Exception {
		openList();
		listView().performItemClick(listView().getChildAt(2), 2, 2);

		// The detail is fetched first, behind the progress dialog, before any screen opens.
		assertTrue(list.progressdialog.isShowing());
		TestSupport.idleUntil(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult detail = shadowOf(list).getNextStartedActivityForResult();
		assertFalse(list.progressdialog.isShowing());
		// Row 2 is the advert with id 1011, so its detail is requested by that id and type.
		assertTrue(TestSupport.server().getRequests().contains("server.example/reality-server/public/admin/get/detail?id=1011&type=bezrealitky"));
		assertEquals(AdvertDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(MainListActivity.DETAIL_ACT_REQUEST_CODE, detail.requestCode);
		Bundle params = detail.intent.getBundleExtra(AdvertDetailActivity.DETAIL_PARAMS);
		assertEquals(2, params.getInt(AdvertDetailActivity.LIST_POSITION));
		assertEquals(StartActRequestEnum._FROM_LIST.toString(), params.getString(StartActRequestEnum.START_ACT_REQUEST_ENUM));

		// the detail's star marks the advert (AdvertDetailActivity.doUpdateFavorite); back, the row shows it
		DataService.adverts.getAdvertObject(2).setFavorite(true);
		shadowOf(list).receiveResult(detail.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		// After the result is delivered and the looper idles, the row on screen shows the active
		// star.
		assertEquals(R.drawable.list_fav_active, resId(listView().getChildAt(2), R.id.listitemFav));
	}

	@Test
	public void searchFromADetailOpenedHereIsSearchedAndShownInTheList() throws Exception {
		openList();
		listView().performItemClick(listView().getChildAt(3), 3, 3);
		TestSupport.idleUntil(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
		// The intent the list used for the detail, needed both to build the detail and to address
		// its result.
		Intent opened = shadowOf(list).getNextStartedActivity();
		AdvertDetailActivity detail = Robolectric.buildActivity(AdvertDetailActivity.class, opened).setup().get();
		shadowOf(detail).clickMenuItem(R.id.menuSearch);
		Intent found = new Intent().putExtra(SearchActivity.SEARCH_SOURCE_LOCATION, "_ADDRESS")
				.putExtra(SearchActivity.SEARCH_RECTANGLE, new MapRectangle(49.25, 16.7, 49.15, 16.5))
				.putExtra(SearchActivity.SEARCH_REQUEST, "priceFrom=0&surfaceFrom=0&offertype=prodej");
		// Delivers the search result to the detail, which then finishes with a result for the
		// list.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, found);

		// the list redraws its rows for the detail's stars while the search loads
		shadowOf(list).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		TestSupport.idleUntil(() -> listView().getCount() == 2 && !list.progressdialog.isShowing());
		// The query puts the rectangle first (north-east, then south-west), then the filters, then
		// paging from offset 0 and the saved order, age descending.
		assertEquals("gpsNelat=49.25&gpsNelng=16.7&gpsSwlat=49.15&gpsSwlng=16.5&priceFrom=0&surfaceFrom=0&offertype=prodej&limit=25&offset=0&orderKey=age&orderDirection=desc",
				adverts().get(adverts().size() - 1));
	}

	@Test
	public void tapOnRowWithoutNetworkLoadsNothing() throws Exception {
		openList();
		// With no active network the list must refuse to load the detail.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		listView().performItemClick(listView().getChildAt(2), 2, 2);
		TestSupport.idle(200);

		// The progress dialog was never created, so no load started.
		assertNull(list.progressdialog);
		assertNull(shadowOf(list).getNextStartedActivityForResult());
		assertTrue(TestSupport.server().getRequests().stream().noneMatch(r -> r.contains("/get/detail?")));
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.no_internet_connection), shadowOf(error).getMessage().toString());
	}

	@Test
	public void sortButtonReSearchesInTheChosenOrder() throws Exception {
		openList();
		// Moves to page 2 first, to show that a new order starts again from offset 0.
		list.findViewById(R.id.mainlist_adverts_btnNext).performClick();
		awaitSearch();
		list.findViewById(R.id.btnSort).performClick();
		SortDialog dialog = (SortDialog) ShadowDialog.getLatestDialog();
		ListView rows = (ListView) dialog.findViewById(R.id.list);
		String[] captions = new String[rows.getCount()];
		for (int i = 0; i < captions.length; i++) {
			captions[i] = (String) rows.getItemAtPosition(i);
		}
		assertEquals(List.of("Od nejbližších", "Od nejnovějších", "Od nejlevnějších", "Od nejdražších", "Od nejstarších"),
				List.of(captions));
		// Row 1, the newest first, is checked, which matches the default
		// orderKey=age&orderDirection=desc.
		assertEquals(1, rows.getCheckedItemPosition());
		// a tap only checks the row; the accept button searches
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_footer_accept).performClick();
		awaitSearch();

		assertEquals(SortEnum._PRICE_ASC, AppFactory.getSortEnum(context));
		// again from the first page
		assertEquals("limit=25&offset=0&orderKey=price&orderDirection=asc", adverts().get(1));
		assertEquals("1 – 25 z 41", bottomText());
		long previous = 0;
		for (int i = 0; i < 25; i++) {
			// Cuts each price text to its number: "21,000 Kč (+ 4,000 Kč)" loses everything from
			// the first space and the commas, leaving 21000; the values must never fall.
			long price = Long.parseLong(text(row(i), R.id.listitemPrice).replaceAll(" .*|,", ""));
			assertTrue(price >= previous);
			previous = price;
		}
	}

	@Test
	public void distanceSortSendsThePositionAndListsNearestFirst() throws Exception {
		openList();
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the network provider is on, with a last known position in Brno, so that position is
		// what gets sent.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location brno = new Location(LocationManager.NETWORK_PROVIDER);
		brno.setLatitude(49.21);
		brno.setLongitude(16.58);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, brno);

		SortDialog dialog = sortBy(0);
		// Straight after accept the dialog still shows; it closes once the main looper has run for
		// 500 ms.
		assertTrue(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(dialog.isShowing());
		awaitSearch();

		// Distance order adds the position as orderLat and orderLng after the order key.
		assertEquals(List.of("limit=25&offset=0&orderKey=distance&orderDirection=asc&orderLat=49.21&orderLng=16.58"), adverts());
		assertTrue(text(row(0), R.id.listitemAddress).contains("Brno"));
		assertTrue(text(row(1), R.id.listitemAddress).contains("Brno"));
		assertTrue(text(row(2), R.id.listitemAddress).contains("Brno"));
		// the next page keeps the order and the position
		list.findViewById(R.id.mainlist_adverts_btnNext).performClick();
		awaitSearch();
		// The next page repeats the order and the position with offset=25.
		assertEquals("limit=25&offset=25&orderKey=distance&orderDirection=asc&orderLat=49.21&orderLng=16.58", adverts().get(1));
	}

	@Test
	public void pagingFetchesTheNeighbouringPagesInTheCurrentOrder() throws Exception {
		openList();
		assertTrue(shown(R.id.mainlist_adverts_btnPanel));
		assertEquals("1 – 25 z 41", bottomText());
		// On the first page there is no previous page, so its button is hidden.
		assertFalse(shown(R.id.mainlist_adverts_btnPrev));

		list.findViewById(R.id.mainlist_adverts_btnNext).performClick();
		awaitSearch();
		assertEquals("26 – 41 z 41", bottomText());
		// 41 results minus the first page's 25 leave 16 rows, shown as 26 – 41.
		assertEquals(16, listView().getAdapter().getCount());
		assertTrue(shown(R.id.mainlist_adverts_btnPrev));
		// On the last page the next button is hidden.
		assertFalse(shown(R.id.mainlist_adverts_btnNext));

		list.findViewById(R.id.mainlist_adverts_btnPrev).performClick();
		awaitSearch();
		assertEquals("1 – 25 z 41", bottomText());
		assertEquals(List.of("limit=25&offset=25&orderKey=age&orderDirection=desc", "limit=25&offset=0&orderKey=age&orderDirection=desc"),
				adverts());
	}

	@Test
	public void mapButtonReturnsToTheMapShowingTheLastSearch() throws Exception {
		openList();
		// "Brno" on the search screen's Sell tab
		searchByAddress(new MapRectangle(49.2947, 16.7278, 49.1096, 16.4280), "priceFrom=0&surfaceFrom=0&tradetype=nabidka&offertype=prodej");

		// The intent that started the list, needed later to hand the list's result to the map.
		Intent back = list.getIntent();
		list.findViewById(R.id.btnMap).performClick();
		// The map button finishes the list with RESULT_OK.
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// Restarts the map, delivers the result, then resumes, in the order the system uses on
		// return.
		map.restart();
		shadowOf(map.get()).receiveResult(back, Activity.RESULT_OK, null);
		map.resume();
		TestSupport.idle(200);

		LatLngBounds shown = map.get().getMap().getProjection().getVisibleRegion().latLngBounds;
		// Brno's box, fitted into the view
		assertEquals((16.7278 + 16.4280) / 2, (shown.northeast.longitude + shown.southwest.longitude) / 2, 0.001);
		assertEquals((49.2947 + 49.1096) / 2, (shown.northeast.latitude + shown.southwest.latitude) / 2, 0.01);
		assertTrue(shown.northeast.longitude - shown.southwest.longitude < 0.5);
		// only the sale at the Brno spot is left there (the first start had two adverts there)
		View touchView = ((ExtendSupportMapFragment) map.get().getSupportFragmentManager().findFragmentById(R.id.map)).touchView;
		Point spot = TestSupport.screenPoint(map.get().getMap(), touchView, 49.1951, 16.6082);
		// Taps 5 pixels above the spot's screen point, on its marker.
		TestSupport.tap(touchView, spot.x, spot.y - 5);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// "1 / 1": the popup holds a single advert.
		assertEquals("1 / 1", ((TextView) popup.getContentView().findViewById(R.id.mainmap_popup_bottomText)).getText().toString());
	}

	@Test
	public void searchFromTheListShowsItsResult() throws Exception {
		openList();
		// The button, the menu item and the search key must each open the search screen the same
		// way.
		list.findViewById(R.id.btnSearch).performClick();
		assertSearchScreenOpened();
		shadowOf(list).clickMenuItem(R.id.menuSearch);
		assertSearchScreenOpened();
		// the search key: the window calls onSearchRequested (the host's input pipeline does not)
		list.onSearchRequested();
		Intent started = assertSearchScreenOpened();

		// the real search screen: the address "Brno" on the Sell tab
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
		((TextView) search.getCurrentActivity().findViewById(R.id.search_edtAddress)).setText("Brno");
		search.findViewById(R.id.search_btnOk).performClick();
		// The real search screen resolves the address asynchronously and finishes with its result.
		TestSupport.idleUntil(search::isFinishing);
		// Forwards the search screen's result code and intent to the list.
		shadowOf(list).receiveResult(started, shadowOf((Activity) search).getResultCode(), shadowOf((Activity) search).getResultIntent());
		awaitSearch();

		// The rectangle comes from the search screen; 16.4280 is sent as 16.428.
		assertEquals(List.of("gpsNelat=49.2947&gpsNelng=16.7278&gpsSwlat=49.1096&gpsSwlng=16.428&priceFrom=0&surfaceFrom=0"
				+ "&tradetype=nabidka&offertype=prodej&limit=25&offset=0&orderKey=age&orderDirection=desc"), adverts());
		assertEquals(2, listView().getAdapter().getCount());
		assertEquals("Byt 3+kk, 80 m2", text(row(0), R.id.listitemDescription));
		assertTrue(text(row(1), R.id.listitemAddress).contains("Brno"));
		// With only two results the paging panel is hidden.
		assertFalse(shown(R.id.mainlist_adverts_btnPanel));
	}

	/**
	 * Takes the next started activity off the shadow's queue and checks its class, request code
	 * and the _FROM_LIST extra; returns the intent so a result can be addressed to it.
	 */
	private Intent assertSearchScreenOpened() {
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(SearchActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(MainListActivity.SEARCH_ACT_REQUEST_CODE, started.requestCode);
		assertEquals(StartActRequestEnum._FROM_LIST.toString(), started.intent.getStringExtra(StartActRequestEnum.START_ACT_REQUEST_ENUM));
		return started.intent;
	}

	@Test
	public void searchWithNothingFoundOffersANewSearch() throws Exception {
		openList();
		// "Liberec": no advert there
		searchByAddress(new MapRectangle(50.82, 15.14, 50.70, 14.98), "priceFrom=0&surfaceFrom=0");

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.search_afterDialogMsg), shadowOf(dialog).getMessage().toString());
		// The negative button of the no-result dialog opens the search screen again.
		dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSearchScreenOpened();

		// a search that can't reach the server says so
		try (ServerSocket closed = new ServerSocket(0)) {
			TestSupport.proxyTo(closed.getLocalPort());
		}
		try {
			searchByAddress(new MapRectangle(49.25, 16.7, 49.15, 16.5), "priceFrom=0&surfaceFrom=0");
		} finally {
			TestSupport.server();
		}
		// The failed load ends in the list's load error message.
		assertEquals(context.getString(R.string.loadAdvertsErrorMessage),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void menuOpensFavouritesMortgageAndAbout() throws Exception {
		openList();
		shadowOf(list).clickMenuItem(R.id.menuFavorites);
		// Favourites open FavListActivity for a result under the list's own request code.
		ShadowActivity.IntentForResult favourites = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(FavListActivity.class.getName(), favourites.intent.getComponent().getClassName());
		assertEquals(MainListActivity.FAV_ACT_REQUEST_CODE, favourites.requestCode);

		shadowOf(list).clickMenuItem(R.id.menuMortgage);
		assertTrue(ShadowDialog.getLatestDialog() instanceof MortgageDialog);
		ShadowDialog.getLatestDialog().dismiss();

		shadowOf(list).clickMenuItem(R.id.menuAbout);
		Dialog about = ShadowDialog.getLatestDialog();
		// The about dialog's list has two rows.
		assertEquals(2, ((ListView) about.findViewById(R.id.list)).getCount());
	}
}
