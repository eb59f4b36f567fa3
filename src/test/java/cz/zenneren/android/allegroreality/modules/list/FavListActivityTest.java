/*
 * Robolectric tests of favourites stored through FavDataService. They cover the stars in the map
 * popup, list rows and detail page, and the detail menu items that add and remove. They also cover
 * the favourites list opened offline and then updated from the server, tapping active and inactive
 * entries, sorting by price and by distance, and the search and map buttons on the favourites
 * screen. start deletes every stored advert before the app starts, so each test counts only what
 * it stars. follow checks the started class, builds the activity and idles the main looper. row
 * scrolls a position into view before returning its child. menu re-prepares the options menu so
 * that item visibility reflects the current stored state.
 */
package cz.zenneren.android.allegroreality.modules.list;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cz.zenneren.android.allegroreality.AppFactory;
import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.TestSupport;
import cz.zenneren.android.allegroreality.host.ShadowArrayListGeocoder;
import cz.zenneren.android.allegroreality.adverts.AdvertList;
import cz.zenneren.android.allegroreality.adverts.AdvertListObject;
import cz.zenneren.android.allegroreality.adverts.AdvertObject;
import cz.zenneren.android.allegroreality.modules.ClientEnum;
import cz.zenneren.android.allegroreality.modules.SortEnum;
import cz.zenneren.android.allegroreality.modules.detail.advertdetail.AdvertDetailActivity;
import cz.zenneren.android.allegroreality.modules.detail.base.BaseDetailActivity;
import cz.zenneren.android.allegroreality.modules.detail.favoritedetail.FavoriteDetailActivity;
import cz.zenneren.android.allegroreality.modules.detail.favoritedetail.FavoriteDetailContactActivity;
import cz.zenneren.android.allegroreality.modules.map.mainmap.ExtendSupportMapFragment;
import cz.zenneren.android.allegroreality.modules.map.mainmap.MainMapActivity;
import cz.zenneren.android.allegroreality.modules.map.locations.SourceLocationEnum;
import cz.zenneren.android.allegroreality.modules.map.objects.MapRectangle;
import cz.zenneren.android.allegroreality.search.SearchActivity;
import cz.zenneren.android.allegroreality.services.DataService;
import cz.zenneren.android.allegroreality.services.FavDataService;

/**
 * The favourites: stars store and drop adverts, the list of stored adverts, opening, sorting, and
 * search and map from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class FavListActivityTest {

	/**
	 * The application context, used both by the app code under test and to read the favourites
	 * store directly.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	private AdvertList storedAdverts() {
		// Starts empty and is filled from the store, so its size is the number of stored adverts.
		AdvertList stored = new AdvertList(0);
		FavDataService.fillAdvertList(context, stored);
		return stored;
	}

	/** Starts the app with no stored favourites. */
	private MainMapActivity start() throws Exception {
		for (AdvertObject advert : storedAdverts()) {
			// Adverts are deleted by id and type together, the same pair used to check whether one
			// is stored.
			FavDataService.deleteAdvert(context, advert.getId(), advert.getType());
		}
		return TestSupport.startApp().get();
	}

	/** Builds the activity that the given one started last. */
	private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		Intent started = shadowOf(from).getNextStartedActivity();
		// Asserting the class first makes a wrong start fail here, not later as a cast or a
		// missing view.
		assertEquals(type.getName(), started.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, started).setup();
		// Idling runs work posted during setup, such as adapter fills, before the test reads
		// views.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static MainListActivity openList(MainMapActivity map) {
		map.findViewById(R.id.btnList).performClick();
		return follow(map, MainListActivity.class).get();
	}

	private static FavListActivity openFavourites(Activity from) throws Exception {
		shadowOf(from).clickMenuItem(R.id.menuFavorites);
		FavListActivity favourites = follow(from, FavListActivity.class).get();
		TestSupport.idleUntil(() -> !favourites.progressdialog.isShowing());
		return favourites;
	}

	private static View row(ListView list, int position) {
		// Only laid-out rows have child views, so the list is scrolled to the position first; the
		// child index is the position minus the first visible one. For example, position 13 with
		// 10 first visible is child 3.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The options menu as the activity prepares it on opening. */
	private static Menu menu(Activity activity) {
		// Invalidating and idling makes the activity prepare the menu again, so visibility follows
		// changes made since it opened.
		activity.invalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getOptionsMenu();
	}

	/** The detail page on show. */
	private static View page(BaseDetailActivity detail) {
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		// Goes through the adapter's fragment for the current item rather than comparing scroll
		// offsets.
		return ((BaseDetailActivity.CustomAdvertPageAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem()).getView();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The resource an image view shows; -1 for a bitmap. */
	private static int shown(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Each row is scrolled into view in turn, so lists longer than the screen are read
		// completely.
		for (int i = 0; i < list.getCount(); i++) {
			names.add(text(row(list, i), R.id.favItemDescription));
		}
		return names;
	}

	private boolean stored(String id, String type) {
		// Only the id and type are set on the lookup object.
		AdvertListObject advert = new AdvertListObject();
		advert.id = id;
		advert.type = type;
		return FavDataService.isAdvertFavorite(context, advert);
	}

	@Test
	public void starsAndDetailMenuStoreAndDropAdvertsAndSearchesShowThemStarred() throws Exception {
		MainMapActivity map = start();
		// the star of the first page of the Brno marker's popup
		ExtendSupportMapFragment mapFragment = (ExtendSupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
		// Projects Brno's coordinates to a touch-view pixel; the tap goes 5 px above that point.
		Point brno = TestSupport.screenPoint(map.getMap(), mapFragment.touchView, 49.1951, 16.6082);
		TestSupport.tap(mapFragment.touchView, brno.x, brno.y - 5);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View popupStar = popup.getContentView().findViewById(R.id.mainmap_popup_fav);
		popupStar.performClick();
		assertEquals(R.drawable.list_fav_active, shown(popupStar));
		// Starring in the popup stores that advert and turns its star to the active drawable.
		assertTrue(stored("1015", "bezrealitky"));

		// a list row's star
		MainListActivity list = openList(map);
		View listStar = row(list.getListView(), 1).findViewById(R.id.listitemFav);
		listStar.performClick();
		assertEquals(R.drawable.list_fav_active, shown(listStar));
		assertTrue(stored("1002", "bezrealitky"));

		// the detail page's star and menu
		list.getListView().performItemClick(row(list.getListView(), 1), 1, 1);
		TestSupport.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		AdvertDetailActivity detail = follow(list, AdvertDetailActivity.class).get();
		// Remove is offered because the advert was starred from the list row.
		assertTrue(menu(detail).findItem(R.id.menuRemoveFavorites).isVisible());
		shadowOf(detail).clickMenuItem(R.id.menuRemoveFavorites);
		View detailStar = page(detail).findViewById(R.id.listitemDetail_Fav);
		assertEquals(R.drawable.list_fav_inactive, shown(detailStar));
		assertFalse(stored("1002", "bezrealitky"));
		assertTrue(menu(detail).findItem(R.id.menuAddFavorites).isVisible());
		assertFalse(menu(detail).findItem(R.id.menuRemoveFavorites).isVisible());
		detailStar.performClick();
		assertEquals(R.drawable.list_fav_active, shown(detailStar));
		assertTrue(stored("1002", "bezrealitky"));
		shadowOf(detail).clickMenuItem(R.id.menuAddFavorites);
		// Adding an advert that is already stored does not duplicate it: the count stays at the
		// popup's advert plus the list's.
		assertEquals(2, storedAdverts().size());
		detail.findViewById(R.id.btnMap).performClick();

		// a new search marks the stored adverts
		list.findViewById(R.id.btnSort).performClick();
		Dialog sort = ShadowDialog.getLatestDialog();
		((ListView) sort.findViewById(R.id.list)).performItemClick(null, 1, 1);
		sort.findViewById(R.id.btn_footer_accept).performClick();
		TestSupport.idleUntil(() -> !list.progressdialog.isShowing());
		// Row 1 is still starred and row 13 also shows a star, while row 0 is not.
		assertEquals(R.drawable.list_fav_active, shown(row(list.getListView(), 1).findViewById(R.id.listitemFav)));
		assertEquals(R.drawable.list_fav_inactive, shown(row(list.getListView(), 0).findViewById(R.id.listitemFav)));
		assertEquals(R.drawable.list_fav_active, shown(row(list.getListView(), 13).findViewById(R.id.listitemFav)));
	}

	@Test
	public void favouritesListTheStoredAdvertsNewestFirstOfflineThenTheirStateFromTheServer() throws Exception {
		MainMapActivity map = start();
		MainListActivity list = openList(map);
		// The test waits until row 1's picture is in the memory cache before starring, so it is
		// still available offline below after the cache is cleared.
		final String picture = DataService.adverts.getAdvertListObject(1).image;
		TestSupport.idleUntil(() -> DataService.memoryBitmapCache.get(picture) != null);
		String price = text(row(list.getListView(), 1), R.id.listitemPrice);
		// Starred in the order 2, 1, 0; the favourites list shows newest first, so row 0's advert
		// comes first.
		for (int position : new int[] { 2, 1, 0 }) {
			row(list.getListView(), position).findViewById(R.id.listitemFav).performClick();
		}
		// pictures gone from memory, no connection
		DataService.memoryBitmapCache.clear();
		// The socket is bound to a free port and closed again, so requests sent through the proxy
		// to that port are refused, which simulates no connection.
		try (ServerSocket closed = new ServerSocket(0)) {
			TestSupport.proxyTo(closed.getLocalPort());
		}
		FavListActivity favourites = openFavourites(list);

		ListView rows = favourites.getListView();
		assertEquals(List.of("Hledám byt 2+kk, 50 m2", "Byt 2+kk, 58 m2", "Pokoj v bytě 3+kk, 12 m2"), names(rows));
		View withPicture = row(rows, 1);
		assertEquals("Letenské náměstí 5, Praha 7 - Holešovice", text(withPicture, R.id.favItemAddress));
		assertEquals(price, text(withPicture, R.id.favItemPrice));
		// The logo follows the advert's client type, looked up through ClientEnum.
		assertEquals(ClientEnum.getEnumSimple("bezrealitky").getLogoId(), shown(withPicture.findViewById(R.id.favItemLogo)));
		// -1 means a bitmap: the picture comes from the stored favourite, since the memory cache
		// is empty.
		assertEquals(-1, shown(withPicture.findViewById(R.id.favItemImage)));
		// A favourite without a picture shows its client's small icon instead.
		assertEquals(ClientEnum.getEnumSimple("bezrealitky").getSmallIcon(), shown(row(rows, 0).findViewById(R.id.favItemImage)));
		// Without a connection the state cannot be fetched, and the rows show as inactive.
		assertEquals(context.getString(R.string.inactive), text(withPicture, R.id.favItem_Active));

		// connected again: an un-starred row leaves, the others are active
		TestSupport.server().clearRequests();
		// Un-starring on the favourites screen takes effect on update: that row leaves, and no
		// detail request is made for it.
		row(rows, 2).findViewById(R.id.favItemFav).performClick();
		shadowOf(favourites).clickMenuItem(R.id.menuUpdate);
		TestSupport.idleUntil(() -> !favourites.progressdialog.isShowing());
		assertEquals(List.of("Hledám byt 2+kk, 50 m2", "Byt 2+kk, 58 m2"), names(rows));
		assertEquals(context.getString(R.string.active), text(row(rows, 0), R.id.favItem_Active));
		assertEquals(context.getString(R.string.active), text(row(rows, 1), R.id.favItem_Active));
		// One detail request per remaining favourite, in the list's newest-first order.
		assertEquals(List.of("server.example/reality-server/public/admin/get/detail?id=1012&type=bezrealitky",
				"server.example/reality-server/public/admin/get/detail?id=1002&type=bezrealitky"), TestSupport.server().getRequests());
	}

	@Test
	public void tapOpensAnActiveFavouritesDetailAndWarnsOnAnInactiveOne() throws Exception {
		MainListActivity list = openList(start());
		row(list.getListView(), 0).findViewById(R.id.listitemFav).performClick();
		// Going to the next page before starring again gives favourites from two pages of results.
		list.findViewById(R.id.mainlist_adverts_btnNext).performClick();
		TestSupport.idleUntil(() -> !list.progressdialog.isShowing());
		row(list.getListView(), 7).findViewById(R.id.listitemFav).performClick();
		FavListActivity favourites = openFavourites(list);
		ListView rows = favourites.getListView();
		assertEquals(List.of("Hledám byt 2+kk, 50 m2", "Byt 1+kk, 30 m2"), names(rows));
		// The second favourite is reported inactive even though the server is reachable.
		assertEquals(context.getString(R.string.inactive), text(row(rows, 1), R.id.favItem_Active));

		// An inactive favourite opens a warning dialog and starts no detail.
		rows.performItemClick(row(rows, 1), 1, 1);
		assertEquals(context.getString(R.string.favDetail_noAdvert_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(favourites).getNextStartedActivity());

		rows.performItemClick(row(rows, 0), 0, 0);
		// Peeking leaves the intent for follow; it is kept so the result can be sent back later
		// under it.
		Intent started = shadowOf(favourites).peekNextStartedActivityForResult().intent;
		FavoriteDetailActivity detail = follow(favourites, FavoriteDetailActivity.class).get();
		assertEquals("Hledám byt 2+kk, 50 m2", text(page(detail), R.id.listitemDetail_Description));
		page(detail).findViewById(R.id.listitemDetail_btnContact).performClick();
		FavoriteDetailContactActivity contact = follow(detail, FavoriteDetailContactActivity.class).get();
		assertEquals("Petra Šťastná", ((TextView) contact.findViewById(R.id.contact_name)).getText().toString());
		shadowOf(detail).clickMenuItem(R.id.menuRemoveFavorites);
		assertEquals(R.drawable.list_fav_inactive, shown(page(detail).findViewById(R.id.listitemDetail_Fav)));
		assertFalse(stored("1012", "bezrealitky"));
		// Even a cancelled result makes the favourites screen refresh: the removed advert's star
		// turns inactive.
		shadowOf(favourites).receiveResult(started, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.list_fav_inactive, shown(row(rows, 0).findViewById(R.id.favItemFav)));
	}

	@Test
	public void sortButtonSortsTheStoredListAndNearestUsesThePosition() throws Exception {
		MainListActivity list = openList(start());
		// Stars the first three rows, so the favourites hold three adverts to sort.
		for (int position = 0; position < 3; position++) {
			row(list.getListView(), position).findViewById(R.id.listitemFav).performClick();
		}
		FavListActivity favourites = openFavourites(list);
		ListView rows = favourites.getListView();
		sortBy(favourites, SortEnum._PRICE_ASC);
		assertEquals(List.of("Pokoj v bytě 3+kk, 12 m2", "Hledám byt 2+kk, 50 m2", "Byt 2+kk, 58 m2"), names(rows));
		// The chosen sort is saved for favourites and can be read back through AppFactory.
		assertEquals(SortEnum._PRICE_ASC, AppFactory.getFavSortEnum(context));

		// nearest to a network fix at Letenské náměstí, whose address the geocoder knows
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off and the network provider on, the network fix is the only position
		// available.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(50.0990);
		fix.setLongitude(14.4250);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, "Letenské náměstí 5, Praha");
		// The shadow geocoder returns this address for the fix, so the toast can name it.
		ShadowArrayListGeocoder.addresses = List.of(address);
		try {
			sortBy(favourites, SortEnum._DISTANCE_ASC);
		} finally {
			// Reset in finally, because the static list would otherwise leak the address into
			// later tests.
			ShadowArrayListGeocoder.addresses = List.of();
		}
		assertEquals(List.of("Byt 2+kk, 58 m2", "Hledám byt 2+kk, 50 m2", "Pokoj v bytě 3+kk, 12 m2"), names(rows));
		assertEquals(context.getString(R.string.sortAddress) + " Letenské náměstí 5, Praha", ShadowToast.getTextOfLatestToast());

		// without an address the toast names the network source
		fix.setLatitude(50.1070);
		fix.setLongitude(14.4760);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		sortBy(favourites, SortEnum._DISTANCE_ASC);
		assertEquals(List.of("Pokoj v bytě 3+kk, 12 m2", "Hledám byt 2+kk, 50 m2", "Byt 2+kk, 58 m2"), names(rows));
		assertEquals(context.getString(R.string.search_sourceLocation_Provider), ShadowToast.getTextOfLatestToast());

		favourites.finish();
		// A fresh favourites screen lists in newest-first order, not in the last sort applied.
		FavListActivity again = openFavourites(list);
		assertEquals(List.of("Hledám byt 2+kk, 50 m2", "Byt 2+kk, 58 m2", "Pokoj v bytě 3+kk, 12 m2"), names(again.getListView()));
	}

	/** Picks the sort in the sort button's dialog and accepts it. */
	private static void sortBy(FavListActivity favourites, SortEnum sort) {
		favourites.findViewById(R.id.fav_btnSort).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ListView) dialog.findViewById(R.id.list)).performItemClick(null, Arrays.asList(DataService.sortEnums).indexOf(sort), 0);
		dialog.findViewById(R.id.btn_footer_accept).performClick();
		// One second of looper time lets the sort, and the position lookup for distance, finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void searchFromTheFavouritesGoesBackToTheCallerAndMapButtonReturns() throws Exception {
		MainMapActivity map = start();
		FavListActivity favourites = openFavourites(map);
		// The map started favourites for a result; the intent is kept so the map can receive that
		// result.
		Intent favouritesIntent = shadowOf(map).getNextStartedActivityForResult().intent;
		// Both the menu item and the button start SearchActivity.
		shadowOf(favourites).clickMenuItem(R.id.menuSearch);
		assertEquals(SearchActivity.class.getName(), shadowOf(favourites).getNextStartedActivity().getComponent().getClassName());
		favourites.findViewById(R.id.fav_btnSearch).performClick();
		Intent search = shadowOf(favourites).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());

		// A search result carrying the query, an address source and a bounding rectangle, as a
		// finished search would return.
		Intent searched = new Intent();
		searched.putExtra(SearchActivity.SEARCH_REQUEST, "offertype=pronajem");
		searched.putExtra(SearchActivity.SEARCH_SOURCE_LOCATION, SourceLocationEnum._ADDRESS.toString());
		searched.putExtra(SearchActivity.SEARCH_RECTANGLE, new MapRectangle(50.11, 14.45, 50.08, 14.40));
		shadowOf(favourites).receiveResult(search, Activity.RESULT_OK, searched);
		// A successful search finishes favourites with RESULT_OK, passing the search on to its
		// caller.
		assertTrue(favourites.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(favourites).getResultCode());
		TestSupport.server().clearRequests();
		// The map runs the forwarded search. The rectangle's corners become the gps bounds, 14.40
		// prints as 14.4, and paging and age-descending order are added.
		shadowOf(map).receiveResult(favouritesIntent, Activity.RESULT_OK, shadowOf(favourites).getResultIntent());
		TestSupport.idleUntil(() -> !map.searchProgressDialog.isShowing());
		assertEquals(List.of("server.example/reality-server/public/admin/get/adverts?gpsNelat=50.11&gpsNelng=14.45&gpsSwlat=50.08&gpsSwlng=14.4&offertype=pronajem&limit=25&offset=0&orderKey=age&orderDirection=desc"),
				TestSupport.server().getRequests());

		FavListActivity second = openFavourites(map);
		// The map button only closes favourites, with RESULT_CANCELED, so the map starts no
		// search.
		second.findViewById(R.id.fav_btnMap).performClick();
		assertTrue(second.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
	}
}
