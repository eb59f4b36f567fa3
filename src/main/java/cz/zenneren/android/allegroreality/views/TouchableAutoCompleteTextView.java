/*
 * An AutoCompleteTextView that notifies an optional listener each time a touch ends with
 * ACTION_UP. The listener is called before the normal text-view touch handling runs, and it cannot
 * consume the event.
 */
package cz.zenneren.android.allegroreality.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

public class TouchableAutoCompleteTextView extends AutoCompleteTextView {
	private OnTouchUpListener mOnTouchUpListener = null;
	/**
	 * This is the same object as this view, and it is passed to the listener as the touched view.
	 */
	private TouchableAutoCompleteTextView mView = this;
	
	public TouchableAutoCompleteTextView(final Context context) {
		super(context);
		init();
	}
	
	public TouchableAutoCompleteTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public TouchableAutoCompleteTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {

	}
	
	public OnTouchUpListener getOnTouchUpListener() {
		return mOnTouchUpListener;
	}

	public void setOnTouchUpListener(final OnTouchUpListener touchUpListener) {
		this.mOnTouchUpListener = touchUpListener;
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP :
                // The listener runs before the superclass sees the event, and calling it does not
                // change the value that is returned.
                if (mOnTouchUpListener != null) {
                        mOnTouchUpListener.onTouchUp(mView);
                }
        }
        
		return super.onTouchEvent(event);
	}
	
    //
    // Nested types
    //
	
    public interface OnTouchUpListener {
            public void onTouchUp(final View view);
    }

}
