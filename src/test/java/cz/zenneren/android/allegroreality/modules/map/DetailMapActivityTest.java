/*
 * Tests the detail map screen. One test opens it from an advert detail's map button and checks
 * three things against the camera and the drawn view: where the map is centred, the zoom worked
 * out from the visible bounds, and the single marker. The other test picks the satellite type from
 * the menu dialog. It then checks that a new detail map keeps that type while the main map still
 * starts normal, so the two screens keep their map types apart.
 */
package cz.zenneren.android.allegroreality.modules.map;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.TestSupport;
import cz.zenneren.android.allegroreality.modules.detail.AdvertDetailActivityTest;
import cz.zenneren.android.allegroreality.modules.detail.advertdetail.AdvertDetailActivity;
import cz.zenneren.android.allegroreality.modules.map.mainmap.MainMapActivity;
import cz.zenneren.android.allegroreality.modules.map.objects.MapLocation;

/**
 * The detail map: the advert's place with the client's marker.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailMapActivityTest {

	/**
	 * Looks the fragment up by R.id.map on every call, so each assertion reads the map of the
	 * activity it is given.
	 */
	private static SupportMapFragment mapOf(DetailMapActivity activity) {
		return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
	}

	@Test
	public void mapButtonShowsTheAdvertWithTheClientsMarkerAtZoom17() throws Exception {
		// Opens the detail of the advert at list position 19; the centre asserted below is that
		// advert's place.
		AdvertDetailActivity detail = AdvertDetailActivityTest.openFromList(19);
		AdvertDetailActivityTest.page(detail).findViewById(R.id.listitemDetail_btnMap).performClick();
		// The intent the map button started is replayed as this activity's launch intent, so it
		// gets exactly the extras the detail screen put in.
		DetailMapActivity activity = Robolectric.buildActivity(DetailMapActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		TestSupport.idle(100);

		View view = mapOf(activity).getView();
		LatLngBounds shown = mapOf(activity).getMap().getProjection().getVisibleRegion().latLngBounds;
		assertEquals(50.0899, (shown.northeast.latitude + shown.southwest.latitude) / 2, 0.0001);
		assertEquals(14.4188, (shown.northeast.longitude + shown.southwest.longitude) / 2, 0.0001);
		// Pixels that the full 360 degrees of longitude would take at the current scale, worked
		// out from the view width and the visible longitude span.
		double worldWidth = view.getWidth() * 360 / (shown.northeast.longitude - shown.southwest.longitude);
		// At zoom z the world is 256 * density * 2^z pixels wide, so log2(worldWidth / (256 *
		// density)) gives z. For example, with density 1 and zoom 17 the world is 256 * 131072 =
		// 33554432 px.
		assertEquals(17, Math.log(worldWidth / (256 * view.getResources().getDisplayMetrics().density)) / Math.log(2), 0.01);

		// one marker, wikireality's, standing on the advert's place
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		Bitmap marker = BitmapFactory.decodeResource(view.getResources(), R.drawable.mark_wikireality);
		// Robolectric's shadow bitmap records a text line for each thing drawn on it, and the
		// drawn marker's line names its drawable resource and its offset.
		String[] drawn = shadowOf(screen).getDescription().split("\n");
		// Two lines means the bitmap's own entry plus exactly one drawing, so no other marker was
		// drawn.
		assertEquals(2, drawn.length);
		// The marker is centred horizontally and its bottom edge sits on the view's vertical
		// middle. For example, a 480x800 view with a 40x60 icon gives (220,340).
		assertEquals("Bitmap for resource:" + activity.getPackageName() + ":drawable/mark_wikireality at ("
				+ (view.getWidth() - marker.getWidth()) / 2 + "," + (view.getHeight() / 2 - marker.getHeight()) + ")", drawn[1]);
	}

	@Test
	public void mapTypeIsStoredApartFromTheMainMaps() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Built straight from a MapLocation extra, so no detail screen is needed for this test.
		Intent intent = new Intent(context, DetailMapActivity.class).putExtra(MapLocation.MAP_LOCATION, new MapLocation(50.0899, 14.4188));
		DetailMapActivity activity = Robolectric.buildActivity(DetailMapActivity.class, intent).setup().get();

		shadowOf(activity).clickMenuItem(R.id.menuDetailMapType);
		Dialog types = ShadowDialog.getLatestDialog();
		ListView rows = (ListView) types.findViewById(R.id.list);
		// Row 1 is the satellite type, as the assertion right after it shows.
		rows.performItemClick(null, 1, 1);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mapOf(activity).getMap().getMapType());

		// A fresh instance with the same intent has to read the type from storage, because nothing
		// is carried over from the first instance.
		DetailMapActivity again = Robolectric.buildActivity(DetailMapActivity.class, intent).setup().get();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mapOf(again).getMap().getMapType());
		MainMapActivity main = TestSupport.startApp().get();
		// The main map reads its own stored type, so the detail map's choice leaves it at normal.
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, main.getMap().getMapType());
	}
}
