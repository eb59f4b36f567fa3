/*
 * Robolectric tests of the advert detail screen. Helpers start the app through TestSupport and
 * reach the detail in one of two ways: a map marker, then its popup page, or a row of the result
 * list. The helpers then build AdvertDetailActivity from the intent that was started. Tests read
 * the pager's current page view, move between adverts, and drive favourites, street view,
 * directions, search and the menu dialogs. They compare the requests logged by the server
 * replacement.
 */
package cz.zenneren.android.allegroreality.modules.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.google.gson.Gson;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.TestSupport;
import cz.zenneren.android.allegroreality.adverts.AdvertDetailObject;
import cz.zenneren.android.allegroreality.adverts.AdvertListObject;
import cz.zenneren.android.allegroreality.dialogs.MortgageDialog;
import cz.zenneren.android.allegroreality.modules.detail.advertdetail.AdvertDetailActivity;
import cz.zenneren.android.allegroreality.modules.detail.base.BaseDetailActivity;
import cz.zenneren.android.allegroreality.modules.list.MainListActivity;
import cz.zenneren.android.allegroreality.modules.map.mainmap.ExtendSupportMapFragment;
import cz.zenneren.android.allegroreality.modules.map.mainmap.MainMapActivity;
import cz.zenneren.android.allegroreality.modules.map.objects.MapRectangle;
import cz.zenneren.android.allegroreality.search.SearchActivity;
import cz.zenneren.android.allegroreality.services.DataService;
import cz.zenneren.android.allegroreality.services.FavDataService;

/**
 * The advert detail, opened from a popup page on the map or a row of the result list.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertDetailActivityTest {

	/**
	 * Set only by openFromMap. The search test needs them to hand the detail's result back to the
	 * map that started it.
	 */
	private static Activity opener;
	private static Intent openIntent;

	/**
	 * Start → tap the marker in Brno → tap the popup's first page: the detail of advert 1015.
	 */
	static AdvertDetailActivity openFromMap() throws Exception {
		MainMapActivity map = TestSupport.startApp().get();
		View touchView = ((ExtendSupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).touchView;
		// Converts Brno's coordinates to a pixel of the map's touch view through the visible
		// region's Mercator projection.
		Point brno = TestSupport.screenPoint(map.getMap(), touchView, 49.1951, 16.6082);
		// The tap lands slightly above the point, because a marker's image by default stands above
		// its anchor at the bottom centre.
		TestSupport.tap(touchView, brno.x, brno.y - 5);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Cleared between the marker tap and the page tap, so later checks see only requests made
		// from the popup page onwards.
		TestSupport.server().clearRequests();
		TestSupport.tap(popup.getContentView().findViewById(R.id.mainmap_popup_AdvertViewFlipper), 50, 50);
		// The page tap starts the detail through the main looper, so the loop idles until an
		// intent appears. peek leaves the intent in place, and getNextStartedActivity then takes
		// it.
		TestSupport.idleUntil(() -> shadowOf(map).peekNextStartedActivity() != null);
		opener = map;
		openIntent = shadowOf(map).getNextStartedActivity();
		// setup drives the detail through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(AdvertDetailActivity.class, openIntent).setup().get();
	}

	/**
	 * Start → list button → tap the row: the detail opened on that row's advert, its page loaded.
	 */
	public static AdvertDetailActivity openFromList(int row) throws Exception {
		MainMapActivity map = TestSupport.startApp().get();
		map.findViewById(R.id.btnList).performClick();
		// The list button only records an intent, so the list activity is built from it by hand,
		// as Robolectric starts no activity on its own.
		MainListActivity list = Robolectric.buildActivity(MainListActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
		// The row view is passed as null, and the row index serves as both position and id.
		list.getListView().performItemClick(null, row, row);
		TestSupport.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		AdvertDetailActivity detail = Robolectric.buildActivity(AdvertDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// The description is filled once the page's advert has loaded, so non-empty text means the
		// page is ready.
		TestSupport.idleUntil(() -> text(page(detail), R.id.listitemDetail_Description).length() > 0);
		return detail;
	}

	/** The view of the page the pager shows. */
	public static View page(BaseDetailActivity detail) {
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		// The page view belongs to the adapter's fragment for the current item, so it exists only
		// once that fragment has created its view.
		return ((BaseDetailActivity.CustomAdvertPageAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem()).getView();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Whether the view shows the picture loaded from the url. */
	static boolean shows(View view, int id, String url) {
		Drawable drawable = ((ImageView) view.findViewById(id)).getDrawable();
		// The check compares identity: the shown bitmap must be the very object cached under that
		// url, not just an equal picture.
		return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() == DataService.memoryBitmapCache.get(url);
	}

	private static int starOf(View page) {
		// The resource id the star's drawable was created from tells the active star from the
		// inactive one.
		return shadowOf(((ImageView) page.findViewById(R.id.listitemDetail_Fav)).getDrawable()).getCreatedFromResId();
	}

	private static boolean shownInMenu(AdvertDetailActivity detail, int id) {
		Menu menu = shadowOf(detail).getOptionsMenu();
		// The menu is prepared again before it is read, so each item's visibility reflects the
		// current favourite state.
		detail.onPrepareOptionsMenu(menu);
		return menu.findItem(id).isVisible();
	}

	@Test
	public void popupPageShowsTheAdvertLoadedFromTheServer() throws Exception {
		AdvertDetailActivity detail = openFromMap();
		assertTrue(TestSupport.server().getRequests().contains("server.example/reality-server/public/admin/get/detail?id=1015&type=bezrealitky"));

		View page = page(detail);
		// the main picture and the advertiser's picture
		TestSupport.idleUntil(() -> shows(page, R.id.listitemDetail_Picture, "http://server.example/images/flat2.png")
				&& shows(page, R.id.listitemDetail_ContactPicture, "http://server.example/images/broker1.png"));
		assertEquals(R.drawable.logo_bezrealitky, shadowOf(((ImageView) page.findViewById(R.id.listitemDetail_Logo)).getDrawable()).getCreatedFromResId());
		assertEquals(0x4064933D, ((ColorDrawable) page.findViewById(R.id.listitemDetail_LogoBkg).getBackground()).getColor());
		assertEquals(R.drawable.list_fav_inactive, starOf(page));
		assertEquals("Byt 2+kk, 55 m2", text(page, R.id.listitemDetail_Description));
		assertEquals("náměstí Svobody 7, Brno - střed", text(page, R.id.listitemDetail_Address));
		// The price is followed by the charges in brackets.
		assertEquals("13,000 Kč (+ 3,000 Kč)", text(page, R.id.listitemDetail_Price));
		assertEquals("Podlaží: 3\nZařízený: ano\nVolný: ihned\nVýtah: ano", text(page, R.id.listitemDetail_textDetailInfo));
		assertEquals("Byt přímo na náměstí, vhodný pro pár.", text(page, R.id.listitemDetail_textPopisNemovitosti));
		assertEquals("Galerie (2)", text(page, R.id.listitemDetail_btnGalery));
		assertEquals("Lenka Musilová", text(page, R.id.listitemDetail_ContactName));
		assertEquals("+420 608 454 545", text(page, R.id.listitemDetail_ContactPhone));
		assertEquals("lenka.musilova@example.cz", text(page, R.id.listitemDetail_ContactEmail));
		// Contact rows show only for the fields this advert has: name, phone and email, with no
		// ICQ or Skype.
		int[] rows = { R.id.detail_contactName, R.id.detail_contactTel, R.id.detail_contactEmail, R.id.detail_contactIcq, R.id.detail_contactSkype };
		int[] shown = { View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(shown[i], page.findViewById(rows[i]).getVisibility());
		}

		// the headers fold their sections
		page.findViewById(R.id.listitemDetail_hdrDetailInfo).performClick();
		page.findViewById(R.id.listitemDetail_hdrPopisNemovistosti).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.listitemDetail_textDetailInfo).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.listitemDetail_textPopisNemovitosti).getVisibility());
		// A second click on the same header shows its section again, so each header toggles.
		page.findViewById(R.id.listitemDetail_hdrDetailInfo).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.listitemDetail_textDetailInfo).getVisibility());
	}

	@Test
	public void prevNextAndSwipeMoveThroughTheSearchsAdverts() throws Exception {
		AdvertDetailActivity detail = openFromList(17);
		assertEquals("Byt 3+kk, 84 m2", text(page(detail), R.id.listitemDetail_Description));

		detail.findViewById(R.id.listitemDetail_btnNext).performClick();
		// Next shows another advert; two previous clicks then leave the pager one step before the
		// advert it opened on.
		TestSupport.idleUntil(() -> text(page(detail), R.id.listitemDetail_Description).equals("Byt 2+kk, 61 m2"));
		detail.findViewById(R.id.listitemDetail_btnPrev).performClick();
		detail.findViewById(R.id.listitemDetail_btnPrev).performClick();
		TestSupport.idleUntil(() -> text(page(detail), R.id.listitemDetail_Description).equals("Byt 4+kk, 118 m2"));
		View pager = detail.findViewById(R.id.pager);
		// A drag from 80% of the width, 60% of the width to the left, swipes forward one page,
		// back to the advert the detail opened on.
		TestSupport.drag(pager, pager.getWidth() * 0.8f, pager.getHeight() / 2f, -pager.getWidth() * 0.6f, 0);
		TestSupport.idleUntil(() -> text(page(detail), R.id.listitemDetail_Description).equals("Byt 3+kk, 84 m2"));
	}

	@Test
	public void advertWithoutPicturesOffersNoGallery() throws Exception {
		AdvertDetailActivity detail = openFromList(16);
		View page = page(detail);

		// An advert without pictures gets a placeholder picture. Its gallery button is disabled
		// and shows no count, and tapping the picture starts nothing.
		assertFalse(page.findViewById(R.id.listitemDetail_btnGalery).isEnabled());
		assertEquals("Galerie", text(page, R.id.listitemDetail_btnGalery));
		assertEquals(R.drawable.ideveloper_small, shadowOf(((ImageView) page.findViewById(R.id.listitemDetail_Picture)).getDrawable()).getCreatedFromResId());
		page.findViewById(R.id.listitemDetail_Picture).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void priceShowsThePriceElseTheRangeElseNone() {
		// A price of '0' falls back to the min–max range with its currency. An empty price with
		// only priceMax shows that value in Kč. With no price fields, the on-request text appears,
		// since charges alone do not count.
		assertEquals("1,000 EUR - 3,000 EUR", price("'price':'0','priceMin':'1000','priceMax':'3000','currency':'EUR'"));
		assertEquals("3,000 Kč", price("'price':'','priceMax':'3000'"));
		assertEquals("Cena na vyžádání", price("'charges':500"));
	}

	private static String price(String text) {
		// Gson reads the single-quoted JSON leniently; the fragment is wrapped as the text object
		// of an AdvertDetailObject.
		return new Gson().fromJson("{'text':{" + text + "}}", AdvertDetailObject.class).getFullPrice();
	}

	@Test
	@Config(shadows = RecordingWebView.class)
	public void streetViewWaitsForThePanoramaAndDirectionsGoToTheMapsApp() throws Exception {
		// pages is static, so it is cleared first and then holds only this test's web views.
		RecordingWebView.pages.clear();
		AdvertDetailActivity detail = openFromList(19);
		View button = page(detail).findViewById(R.id.listitemDetail_btnStreetView);
		// The street view button stays disabled until the page reports a panorama.
		assertFalse(button.isEnabled());

		// the page asks about the advert's place and answers through the bridge, as its script would
		RecordingWebView check = RecordingWebView.pages.stream()
				.filter(w -> w.getLastLoadDataWithBaseURL().data.contains("LatLng(50.0899, 14.4188)")).findFirst().get();
		assertTrue(check.getLastLoadDataWithBaseURL().data.contains("Android.hasStreetView("));
		Object bridge = check.getJavascriptInterface("Android");
		// The bridge's class need not be public, so its method is made accessible before the
		// reflective call.
		Method hasStreetView = bridge.getClass().getMethod("hasStreetView", boolean.class);
		hasStreetView.setAccessible(true);
		// Answers true, as the page's script would on finding a panorama; the button is enabled
		// through the main looper, hence the wait.
		hasStreetView.invoke(bridge, true);
		TestSupport.idleUntil(button::isEnabled);

		button.performClick();
		Intent streetView = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, streetView.getAction());
		// The URI carries the advert's coordinates followed by fixed view parameters.
		assertEquals("google.streetview:cbll=50.0899,14.4188&cbp=1,99.56,,1,-5.27&mz=21", streetView.getDataString());
		detail.findViewById(R.id.btnNavi).performClick();
		Intent directions = shadowOf(detail).getNextStartedActivity();
		assertEquals("http://maps.google.com/maps?f=d&daddr=50.0899,14.4188", directions.getDataString());
		// Directions are addressed explicitly to the maps app's package.
		assertEquals("com.google.android.apps.maps", directions.getComponent().getPackageName());

		// no app takes them
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		button.performClick();
		assertEquals(detail.getString(R.string.street_view_not_available), ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.btnNavi).performClick();
		assertEquals(detail.getString(R.string.direction_not_available), ShadowToast.getTextOfLatestToast());
	}

	/** Keeps the web views that load a page, so that a test can answer their bridge. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		static final List<RecordingWebView> pages = new ArrayList<>();

		@Override
		@Implementation
		protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
			// super stores the data first, so getLastLoadDataWithBaseURL can read it from the
			// recorded view; a view that loads twice is recorded twice.
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
			pages.add(this);
		}
	}

	@Test
	public void starAndMenuStoreAndDropTheFavourite() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Removes the advert from favourites first, so the test starts with it not a favourite.
		FavDataService.deleteAdvert(context, "2002", "wikireality");
		AdvertDetailActivity detail = openFromList(19);
		View page = page(detail);
		AdvertListObject advert = DataService.adverts.getAdvertListObject(19);
		assertTrue(shownInMenu(detail, R.id.menuAddFavorites));

		page.findViewById(R.id.listitemDetail_Fav).performClick();
		assertTrue(FavDataService.isAdvertFavorite(context, advert));
		assertEquals(R.drawable.list_fav_active, starOf(page));
		assertTrue(shownInMenu(detail, R.id.menuRemoveFavorites));
		assertFalse(shownInMenu(detail, R.id.menuAddFavorites));

		// Removing through the menu also switches the page's star back to inactive.
		shadowOf(detail).clickMenuItem(R.id.menuRemoveFavorites);
		assertFalse(FavDataService.isAdvertFavorite(context, advert));
		assertEquals(R.drawable.list_fav_inactive, starOf(page));
		assertFalse(shownInMenu(detail, R.id.menuRemoveFavorites));

		shadowOf(detail).clickMenuItem(R.id.menuAddFavorites);
		assertTrue(FavDataService.isAdvertFavorite(context, advert));
		// The star also removes a favourite that the menu added, so the star and the menu act on
		// one stored state.
		page.findViewById(R.id.listitemDetail_Fav).performClick();
		assertFalse(FavDataService.isAdvertFavorite(context, advert));
	}

	@Test
	public void searchFromTheDetailGoesBackToTheMapWhichSearches() throws Exception {
		AdvertDetailActivity detail = openFromMap();
		// The menu item and the search button both start the search screen.
		shadowOf(detail).clickMenuItem(R.id.menuSearch);
		assertEquals(SearchActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		detail.findViewById(R.id.btnSearch).performClick();
		Intent search = shadowOf(detail).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());

		// the search screen's answer: the sale adverts around Brno
		Intent found = new Intent().putExtra(SearchActivity.SEARCH_SOURCE_LOCATION, "_ADDRESS")
				.putExtra(SearchActivity.SEARCH_RECTANGLE, new MapRectangle(49.25, 16.7, 49.15, 16.5))
				.putExtra("SEARCH_REQUEST", "priceFrom=0&surfaceFrom=0&tradetype=nabidka&offertype=prodej");
		// The detail receives the search screen's answer and finishes with a result of its own.
		shadowOf(detail).receiveResult(search, Activity.RESULT_OK, found);
		assertTrue(detail.isFinishing());
		TestSupport.server().clearRequests();
		// That result is fed by hand to the map that started the detail, which must then search.
		shadowOf(opener).receiveResult(openIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());

		// The answer's area holds two adverts, which arrive once the map's new search completes.
		TestSupport.idleUntil(() -> DataService.adverts.getCount() == 2);
		// The request joins the rectangle's corners, the search screen's request string, and
		// paging and ordering parameters. Clearing the log before it leaves only this search.
		assertEquals(List.of("server.example/reality-server/public/admin/get/adverts?gpsNelat=49.25&gpsNelng=16.7&gpsSwlat=49.15&gpsSwlng=16.5"
				+ "&priceFrom=0&surfaceFrom=0&tradetype=nabidka&offertype=prodej&limit=25&offset=0&orderKey=age&orderDirection=desc"),
				TestSupport.server().getRequests().stream().filter(r -> r.contains("/get/adverts?")).toList());
	}

	@Test
	public void mortgageGetsTheShownAdvertsPriceAndAboutOffersItsDialogs() throws Exception {
		AdvertDetailActivity detail = openFromList(19);
		detail.findViewById(R.id.listitemDetail_btnNext).performClick();
		// Waits for the next advert's page to load before the menu reads its price.
		TestSupport.idleUntil(() -> text(page(detail), R.id.listitemDetail_Description).length() > 0);

		shadowOf(detail).clickMenuItem(R.id.menuMortgage);
		Dialog mortgage = ShadowDialog.getLatestDialog();
		assertTrue(mortgage instanceof MortgageDialog && mortgage.isShowing());
		// The mortgage dialog opens with the shown advert's price, grouped.
		assertEquals("32,000", ((TextView) mortgage.findViewById(R.id.mortgageDlg_edtPrice)).getText().toString());

		shadowOf(detail).clickMenuItem(R.id.menuAbout);
		Dialog about = ShadowDialog.getLatestDialog();
		ListView items = (ListView) about.findViewById(R.id.list);
		assertTrue(about.isShowing());
		// The about item opens the same two-row chooser as on the map.
		assertEquals(List.of("O aplikaci", "Napište nám"), List.of(items.getItemAtPosition(0), items.getItemAtPosition(1)));
	}
}
