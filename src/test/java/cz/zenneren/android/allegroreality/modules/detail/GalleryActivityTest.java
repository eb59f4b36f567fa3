/*
 * Robolectric tests of the picture gallery that an advert's detail opens. Both the picture and the
 * gallery button start it with the same array of picture URLs. The pager holds one page per URL
 * and a counter shows "position / total". A pinch zooms the shown TouchImageView; while it is
 * zoomed a swipe pans the picture instead of turning the page, and back first resets the zoom
 * before it finishes the activity. swipeLeft and pinch build the touch input, and swipeLeft
 * advances the main looper frame by frame while drawing, so the pager's scroll settles.
 */
package cz.zenneren.android.allegroreality.modules.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.zenneren.android.allegroreality.R;
import cz.zenneren.android.allegroreality.TestSupport;
import cz.zenneren.android.allegroreality.modules.detail.advertdetail.AdvertDetailActivity;
import cz.zenneren.android.allegroreality.modules.detail.gallery.GalleryActivity;
import cz.zenneren.android.allegroreality.services.DataService;
import cz.zenneren.android.allegroreality.views.TouchImageView;

/**
 * The gallery of an advert's pictures, opened from the detail.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	/**
	 * Prefix that every picture URL in these tests starts with.
	 */
	private static final String IMAGES = "http://server.example/images/";

	/** The picture the pager shows. */
	private static TouchImageView shown(ViewPager pager) {
		// Returns null when no child lines up with the scroll offset.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return (TouchImageView) pager.getChildAt(i).findViewById(R.id.iv_gallery_body);
			}
		}
		return null;
	}

	private static String counter(GalleryActivity gallery) {
		return ((TextView) gallery.findViewById(R.id.tv_gallery_count)).getText().toString();
	}

	/** A swipe to the left, then the screen's frames for a second (the host draws none itself). */
	private static void swipeLeft(View pager) {
		// The drag starts at 80% of the width and moves left by 60% of it; on a 480 px pager that
		// is from 384 px to 96 px, at mid height.
		TestSupport.drag(pager, pager.getWidth() * 0.8f, pager.getHeight() / 2f, -pager.getWidth() * 0.6f, 0);
		// A 1×1 bitmap only gives draw a target; the frames are drawn to run the view's animation
		// work, not to be looked at.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// 60 frames of 16 ms each come to 960 ms of main-looper time.
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			pager.getRootView().draw(canvas);
		}
	}

	/** Two fingers, one above the other, moving from the given distance apart to the other. */
	private static void pinch(View view, float from, float to) {
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// The first pointer keeps the default id 0, and the second gets id 1.
		fingers[1].id = 1;
		for (int step = 0; step <= 6; step++) {
			// Half the finger gap moves linearly over steps 0 to 5, and step 6 repeats the end
			// value. From 200 to 400 that is 100, 120, 140, 160, 180, 200, 200.
			float half = (from + (to - from) * Math.min(step, 5) / 5) / 2;
			MotionEvent.PointerCoords top = new MotionEvent.PointerCoords(), bottom = new MotionEvent.PointerCoords();
			top.x = bottom.x = x;
			top.y = y - half;
			bottom.y = y + half;
			// Step 0 puts the second finger down, step 6 lifts it, and the steps between move both
			// fingers.
			int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN : step == 6 ? MotionEvent.ACTION_POINTER_UP : MotionEvent.ACTION_MOVE;
			if (step == 0) {
				// A gesture must start with a single-pointer ACTION_DOWN, here the top finger,
				// before the second finger can go down.
				view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, fingers, new MotionEvent.PointerCoords[] { top }, 0, 0, 1, 1, 0, 0, 0, 0));
			}
			// Pointer index 1 in the action marks the bottom finger as the one going down or up.
			action |= step == 0 || step == 6 ? 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : 0;
			// Events are 20 ms apart, so the two-finger part runs from 0 to 120 ms after the
			// start.
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, action, 2, fingers, new MotionEvent.PointerCoords[] { top, bottom }, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// The last finger goes up at 140 ms, ending the gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 140, MotionEvent.ACTION_UP, 1, fingers, new MotionEvent.PointerCoords[] { new MotionEvent.PointerCoords() }, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void galleryShowsOnePagePerPictureAndBackUndoesTheZoomFirst() throws Exception {
		AdvertDetailActivity detail = AdvertDetailActivityTest.openFromList(19);
		View page = AdvertDetailActivityTest.page(detail);
		page.findViewById(R.id.listitemDetail_Picture).performClick();
		// Each start is consumed as it is read, so the two intents come from the two different
		// clicks.
		Intent byPicture = shadowOf(detail).getNextStartedActivity();
		page.findViewById(R.id.listitemDetail_btnGalery).performClick();
		Intent byButton = shadowOf(detail).getNextStartedActivity();
		String[] pictures = { IMAGES + "flat1.png", IMAGES + "flat2.png", IMAGES + "flat3.png", IMAGES + "flat4.png" };
		assertArrayEquals(pictures, byPicture.getStringArrayExtra("GALLERY_ARRAY"));
		assertArrayEquals(pictures, byButton.getStringArrayExtra("GALLERY_ARRAY"));

		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, byButton).setup().get();
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("1 / 4", counter(gallery));
		swipeLeft(pager);
		assertEquals("2 / 4", counter(gallery));
		// The page counts as loaded once its bitmap is the very object cached for the second URL.
		TestSupport.idleUntil(() -> ((BitmapDrawable) shown(pager).getDrawable()).getBitmap() == DataService.memoryBitmapCache.get(pictures[1]));

		// zoomed, a swipe pans the picture and stays on it
		pinch(pager, 200, 400);
		// Pinching from 200 px apart to 400 px apart doubles the gap, so the scale ends well above
		// 1.5.
		assertTrue(shown(pager).getCurrentScale() > 1.5f);
		swipeLeft(pager);
		assertEquals("2 / 4", counter(gallery));

		// The first back only resets the zoom to 1 and keeps the gallery open; after a swipe to
		// page 3, the second back finishes it.
		gallery.onBackPressed();
		assertEquals(1f, shown(pager).getCurrentScale(), 0f);
		assertFalse(gallery.isFinishing());
		swipeLeft(pager);
		assertEquals("3 / 4", counter(gallery));
		gallery.onBackPressed();
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void pinchZoomStopsAtFourTimesAndFreesSwipingAgainAtOne() throws Exception {
		// The gallery is built straight from an intent with no app start, so the test server is
		// brought in first.
		TestSupport.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
				.putExtra("GALLERY_ARRAY", new String[] { IMAGES + "flat1.png", IMAGES + "flat2.png" }).putExtra("ADVERT_TYPE", "wikireality");
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
		TestSupport.idleUntil(() -> ((BitmapDrawable) shown(pager).getDrawable()).getBitmap() == DataService.memoryBitmapCache.get(IMAGES + "flat1.png"));
		TouchImageView picture = shown(pager);
		// At scale 1 the matrix's x scale is the factor that fits the picture to the view; the
		// zoom checks below are made relative to it.
		float fit = scaleOf(picture);

		// Each pinch from 200 px to 440 px is 2.2×, so three would reach about 10.6×; the scale
		// stops at 4.
		pinch(pager, 200, 440);
		pinch(pager, 200, 440);
		pinch(pager, 200, 440);
		assertEquals(4f, picture.getCurrentScale(), 0f);
		// The image matrix follows the scale: four times the fitted factor, within rounding.
		assertEquals(4 * fit, scaleOf(picture), 0.01f);
		// Three pinches back inward would go far below 1, but the scale stops at 1, the fitted
		// size.
		pinch(pager, 440, 200);
		pinch(pager, 440, 200);
		pinch(pager, 440, 200);
		assertEquals(1f, picture.getCurrentScale(), 0f);
		assertEquals(fit, scaleOf(picture), 0.01f);
		// At scale 1 a swipe turns the page again, to the last of the two.
		swipeLeft(pager);
		assertEquals("2 / 2", counter(gallery));
	}

	/**
	 * Reads the x-scale entry from the nine values of the 3×3 image matrix.
	 */
	private static float scaleOf(TouchImageView picture) {
		float[] values = new float[9];
		picture.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}
}
