/*
 * Pager whose swipe paging can be switched off and on again with setSwipeEnabled; the flag starts
 * true and keeps the last value set.
 */
package cz.zenneren.android.allegroreality.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The gallery's pager; swiping can be turned off while a picture is zoomed.
 */
public class GalleryViewPager extends ViewPager {

	private boolean swipeEnabled = true;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeEnabled(boolean swipeEnabled) {
		this.swipeEnabled = swipeEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With the flag false, the && skips super entirely. The pager then never takes a gesture
		// away from its children, and ViewPager's own drag handling receives none of these events.
		return swipeEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipeEnabled && super.onTouchEvent(event);
	}
}
