/*
 * Builds the view animations used across the app and a gesture listener that flips a ViewFlipper
 * on horizontal swipes. The show methods install a matching in/out animation pair before switching
 * children, so each transition slides consistently. Slide animations are measured relative to the
 * parent width, and popup animations relative to the view's own size. DetailGestureDetector
 * decides whether a fling counts as a swipe, flips via showAnimationNext or showAnimationPrev,
 * then notifies an optional change listener. A separate optional listener receives single taps.
 */
package cz.zenneren.android.allegroreality.special;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

public class ViewFlipperFactory {
	
	/**
	 * The animations must be set before showNext, because ViewFlipper uses whatever in/out
	 * animations are current when it switches children.
	 */
	public static void showAnimationNext(ViewFlipper paFlipper) {
		paFlipper.setInAnimation(inFromRightAnimation());
		paFlipper.setOutAnimation(outToLeftAnimation());
		paFlipper.showNext();
	}
	
	public static void showAnimationPrev(ViewFlipper paFlipper) {
		paFlipper.setInAnimation(inFromLeftAnimation());
		paFlipper.setOutAnimation(outToRightAnimation());
		paFlipper.showPrevious();
	}
	
	public static Animation inFromRightAnimation() {

		// X runs from +1.0 to 0.0 of the parent width, so the view starts one full width off to
		// the right and ends in place. Y never moves.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		
		inFromRight.setDuration(300);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	public static Animation outToLeftAnimation() {
		// The mirror of the incoming slide: the leaving view moves from its place to one full
		// parent width to the left.
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		
		outtoLeft.setDuration(300);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}
	
	public static Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(300);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	public static Animation outToRightAnimation() {
		
		
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(300);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	public static Animation showMapPopup() {
		// Y runs from -1.0 to 0.0 of the view's own height, so it drops in from directly above its
		// final position. It waits 300 ms before a 750 ms move, with the default interpolator
		// since none is set.
		Animation animation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		
		animation.setStartOffset(300);
		animation.setDuration(750);
		
		return animation;
	}
	
	public static Animation hideMapPopup() {
		// The reverse of showMapPopup: the view slides up by its own height over 750 ms with no
		// start delay.
		Animation animation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		
		animation.setDuration(750);
		
		return animation;
	}
	
	public static Animation showPopup() {
		
		// The view grows from its centre.
		Animation animation = new ScaleAnimation(0.0f, 1f, 0.0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		animation.setDuration(1000);
		
		return animation;
	}
	
	public static class DetailGestureDetector extends GestureDetector.SimpleOnGestureListener {
		
		/**
		 * Distances compare raw MotionEvent pixels and velocity is in pixels per second as
		 * GestureDetector reports it, so the thresholds do not scale with screen density.
		 */
		private static final int SWIPE_MIN_DISTANCE = 60;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;
		
		private ViewFlipper mViewFlipper = null;
		private OnViewFlipperChangeListener mViewFlipperChangeListener = null;
		
		private OnSingleTapUpListener mSingleTapUpListener = null;
		
		public DetailGestureDetector(ViewFlipper paViewFlipper) {
			this.mViewFlipper = paViewFlipper;
		}
		
		 @Override
		 public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// With one child or none there is nothing to flip, so the fling goes straight to the
			// superclass.
			if (mViewFlipper.getChildCount() > 1) {
				
				// too much vertical movement, not a horizontal swipe
			    if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
			    	// Example: a drag from y=100 to y=400 drifts 300 px, which is over 250, so no
			    	// flip happens whatever the horizontal motion.
			    	return false;
			    }
			    
			    // right to left swipe
		        if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
		        	// flipping next
		        	ViewFlipperFactory.showAnimationNext(mViewFlipper);
		        	// Called after the switch, so the listener already sees the new displayed
		        	// child.
		        	if (mViewFlipperChangeListener != null)
		        		mViewFlipperChangeListener.onChange(mViewFlipper);
		        }  
		        // left to right swipe
		        else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
		        	// flipping previous
		        	ViewFlipperFactory.showAnimationPrev(mViewFlipper);
		        	if (mViewFlipperChangeListener != null)
		        		mViewFlipperChangeListener.onChange(mViewFlipper);
		        }
			}
					
			// Returns the superclass result, which is false for SimpleOnGestureListener, even when
			// a flip happened.
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		 
		public void setOnViewFlipperChangeListener(OnViewFlipperChangeListener paListener) {
			this.mViewFlipperChangeListener = paListener;
		}
		 
		public static interface OnViewFlipperChangeListener {
			public void onChange(ViewFlipper paViewFlipper);
		}
		
		public void setOnSingleTapUpListener(OnSingleTapUpListener paSingleTapUpListener) {
			this.mSingleTapUpListener = paSingleTapUpListener;
		}
		
		public static interface OnSingleTapUpListener {
			public void onSingleTapUp(MotionEvent paMotionEvent);
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// The superclass returns false. The tap is reported as consumed only when a listener
			// is set and has been called.
			boolean result = super.onSingleTapUp(e);
			
			if (mSingleTapUpListener != null) {
				mSingleTapUpListener.onSingleTapUp(e);
				result = true;
			}
			
			return result;
		}
	}
	
}
