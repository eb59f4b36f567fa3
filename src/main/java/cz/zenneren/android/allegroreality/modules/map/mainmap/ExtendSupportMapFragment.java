/*
 * Wraps a Google map fragment so that camera moves caused by the user can be told apart from other
 * moves. A FrameLayout placed around the map view watches each touch down and up, while the
 * fragment itself receives every camera change from the map. Both paths share the touchedUp,
 * cameraChanged and touchDownCameraPosition fields. A down clears them, an up marks whether the
 * camera moved since the down, and camera changes seen during the gesture or while that mark is
 * set go to the by-user listener. Every camera change also goes to the plain camera listener.
 */
package cz.zenneren.android.allegroreality.modules.map.mainmap;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

public class ExtendSupportMapFragment extends SupportMapFragment implements
		GoogleMap.OnCameraChangeListener {
	
	public static final String LOG_TAG = "ALLEGRO_ESMF:";

	//MAP and kamera
	private GoogleMap map = null;
	/**
	 * Last position passed to onCameraChange, reported again on touch up when the camera moved
	 * during the gesture.
	 */
	private CameraPosition cameraPosition;

	//LISTENEERS
	private OnMapTouchListener mapTouchListener = null;
	private OnCameraChangeByUserListener cameraChangeByUserListener = null;
	private OnCameraChangeListener cameraChangeListener = null;

	//view
	public TouchableWrapper touchView;
	public View originalContentView;
	
	//check
	private boolean touchedUp = false;
	/**
	 * Set by each camera change and cleared on touch down or after it is reported on touch up.
	 */
	private boolean cameraChanged = false;
	/**
	 * Camera position at the last touch down, or null if the map was not ready then; compared on
	 * touch up.
	 */
	private CameraPosition touchDownCameraPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpMapIfNeeded();
	}

	@Override
	public void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	/**
	 * getMap can give null before the map view exists, so onResume tries again; the camera
	 * listener is registered once, when map first becomes non-null.
	 */
	private void setUpMapIfNeeded() {
		if (map == null) {
			map = getMap();
			if (map != null)
				map.setOnCameraChangeListener(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		originalContentView = super.onCreateView(inflater, container,
				savedInstanceState);
		touchView = new TouchableWrapper(getActivity());
		touchView.addView(originalContentView);
		return touchView;
	}

	/**
	 * Returns the inner map view, not the wrapper that onCreateView hands to the framework.
	 */
	@Override
	public View getView() {
		return originalContentView;
	}

	public class TouchableWrapper extends FrameLayout {

		public TouchableWrapper(Context context) {
			super(context);
		}

		// Tracks touch down/up so camera changes can be attributed to the user
		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchedUp = false;
				cameraChanged = false;
				touchDownCameraPosition = map != null ? map.getCameraPosition() : null;
				Log.v(LOG_TAG, "Touched Down");
				if (mapTouchListener != null) {
					mapTouchListener.onMapTouch(event);
				}
				break;

			case MotionEvent.ACTION_UP:
				// A tap that left the camera where it was brings no change of the user's.
				touchedUp = map == null || !map.getCameraPosition().equals(touchDownCameraPosition);
				Log.v(LOG_TAG, "Touched Up");
				if (mapTouchListener != null) {
					mapTouchListener.onMapTouch(event);
				}
				// A camera change seen between down and up is reported here, with the latest
				// stored position.
				if (cameraChanged) {
					if (cameraChangeByUserListener != null) {
						cameraChangeByUserListener
								.onCameraChangeByUser(cameraPosition);
					}
					cameraChanged = false;
				}
				break;
			}
			// Events are always passed on to the children, so the map still receives every
			// gesture.
			return super.dispatchTouchEvent(event);
		}
	}

	public void setOnMapTouchListener(OnMapTouchListener mapTouchListener) {
		this.mapTouchListener = mapTouchListener;
	}

	public void setOnCameraChangeByUserListener(
			OnCameraChangeByUserListener cameraChangeByUserListener) {
		this.cameraChangeByUserListener = cameraChangeByUserListener;
	}
	
	public void setOnCameraChangeListener(
			OnCameraChangeListener cameraChangeListener) {
		this.cameraChangeListener = cameraChangeListener;
	}

	public static interface OnMapTouchListener {
		void onMapTouch(MotionEvent event);
	}

	public static interface OnCameraChangeByUserListener {
		void onCameraChangeByUser(CameraPosition cameraPosition);
	}

	public static interface OnCameraChangeListener {
		void onCameraChange(CameraPosition cameraPosition);
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		Log.v(LOG_TAG, "Camera Change");
		this.cameraPosition = cameraPosition;
		cameraChanged = true;
		// Only the first change after a touch up that moved the camera is reported here, because
		// touchedUp is cleared at once.
		if (touchedUp) {
			Log.v(LOG_TAG, "Camera Change by User");
			touchedUp = false;
			if (cameraChangeByUserListener != null) {
				cameraChangeByUserListener.onCameraChangeByUser(cameraPosition);
			}
		}
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(cameraPosition);
		}
	}
}
