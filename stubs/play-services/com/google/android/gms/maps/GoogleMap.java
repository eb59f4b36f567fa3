// Stands in for Google Play services (com.google.android.gms), which this build does not ship.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * The map of one SupportMapFragment: camera (target and zoom), markers, map type and the
 * my-location source. The world is Web Mercator, 256 dp wide at zoom 0. Camera moves apply at
 * once; the camera-change listener is then called through the main looper. The view is a plain
 * colour with the markers' icons; a drag pans the camera and a tap on a marker reports it.
 */
public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	private static final double MAX_LATITUDE = 85.05112878;
	private static final float MIN_ZOOM = 2;
	private static final float MAX_ZOOM = 21;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Entry> markers = new ArrayList<Entry>();
	private int nextMarkerId = 0;
	private LatLng target = new LatLng(0, 0);
	private float zoom = MIN_ZOOM;
	private int mapType = MAP_TYPE_NORMAL;
	private OnMarkerClickListener markerClickListener;
	private OnCameraChangeListener cameraChangeListener;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private MapView view;

	/** Takes the fixes of the location source; the stand-in draws no location dot. */
	private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
		}
	};

	GoogleMap() {
	}

	/**
	 * Makes a new view showing this map; it replaces the previous one.
	 */
	View createView(Context context) {
		view = new MapView(context);
		return view;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/**
	 * Enabling activates the location source, disabling deactivates it.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled != myLocationEnabled && locationSource != null) {
			if (enabled) {
				locationSource.activate(locationListener);
			} else {
				locationSource.deactivate();
			}
		}
		myLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(target, zoom);
	}

	/**
	 * A box is fitted into the view; before the view has a size, into the screen's size.
	 */
	public void moveCamera(CameraUpdate update) {
		if (update.bounds == null) {
			setCamera(update.target, update.zoom);
			return;
		}
		LatLngBounds b = update.bounds;
		int w = view.getWidth();
		int h = view.getHeight();
		if (w == 0 || h == 0) {
			DisplayMetrics metrics = view.getResources().getDisplayMetrics();
			w = metrics.widthPixels;
			h = metrics.heightPixels;
		}
		double tile = 256 * view.getResources().getDisplayMetrics().density;
		double x1 = x(b.southwest.longitude);
		double x2 = x(b.northeast.longitude);
		double yTop = y(b.northeast.latitude);
		double yBottom = y(b.southwest.latitude);
		double scale = Math.min((w - 2 * update.padding) / (tile * (x2 - x1)),
				(h - 2 * update.padding) / (tile * (yBottom - yTop)));
		setCamera(new LatLng(latitude((yTop + yBottom) / 2), longitude((x1 + x2) / 2)),
				(float) (Math.log(scale) / Math.log(2)));
	}

	/**
	 * Applies the update at once, as moveCamera does.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/**
	 * Removes every marker. Marker ids keep counting.
	 */
	public void clear() {
		markers.clear();
		view.invalidate();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + nextMarkerId++);
		markers.add(new Entry(marker, options.getPosition(), options.getIcon()));
		view.invalidate();
		return marker;
	}

	/**
	 * The projection of the current camera on the current view size. Before the view has a size,
	 * the visible region is an empty box at the camera's target.
	 */
	public Projection getProjection() {
		double s = worldSize();
		double cx = x(target.longitude);
		double cy = y(target.latitude);
		double halfWidth = view.getWidth() / 2.0 / s;
		double halfHeight = view.getHeight() / 2.0 / s;
		LatLng southwest = new LatLng(latitude(Math.min(1, cy + halfHeight)), longitude(cx - halfWidth));
		LatLng northeast = new LatLng(latitude(Math.max(0, cy - halfHeight)), longitude(cx + halfWidth));
		return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
	}

	private void setCamera(LatLng newTarget, float newZoom) {
		target = newTarget;
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
		view.invalidate();
		final CameraPosition position = getCameraPosition();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(position);
				}
			}
		});
	}

	/** The world's width in pixels at the current zoom. */
	private double worldSize() {
		return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
	}

	private static double x(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double y(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static double longitude(double x) {
		return 360 * x - 180;
	}

	private static double latitude(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}

	/** A placed marker with what the view needs to draw it. */
	private static final class Entry {
		final Marker marker;
		final LatLng position;
		final BitmapDescriptor icon;
		Bitmap bitmap;

		Entry(Marker marker, LatLng position, BitmapDescriptor icon) {
			this.marker = marker;
			this.position = position;
			this.icon = icon;
		}
	}

	/**
	 * The map's view: a plain colour with each marker's icon, anchored at its bottom centre.
	 */
	private final class MapView extends View {

		private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int touchSlop;
		private float downX, downY, lastX, lastY;
		private boolean dragging;

		MapView(Context context) {
			super(context);
			setBackgroundColor(0xFFD8E0D0);
			pinPaint.setColor(0xFFD23C2C);
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			for (Entry entry : markers) {
				RectF rect = iconRect(entry);
				if (entry.bitmap != null) {
					canvas.drawBitmap(entry.bitmap, rect.left, rect.top, null);
				} else {
					// default pin: a circle over a point
					float r = rect.width() / 2;
					Path path = new Path();
					path.moveTo(rect.left, rect.top + r);
					path.lineTo(rect.right, rect.top + r);
					path.lineTo(rect.centerX(), rect.bottom);
					path.close();
					canvas.drawPath(path, pinPaint);
					canvas.drawCircle(rect.centerX(), rect.top + r, r, pinPaint);
				}
			}
		}

		/**
		 * Where the marker's icon lies on the view; decodes the icon on first use.
		 */
		private RectF iconRect(Entry entry) {
			if (entry.bitmap == null && entry.icon != null) {
				entry.bitmap = entry.icon.getBitmap(getResources());
			}
			double s = worldSize();
			float px = (float) ((x(entry.position.longitude) - x(target.longitude)) * s + getWidth() / 2.0);
			float py = (float) ((y(entry.position.latitude) - y(target.latitude)) * s + getHeight() / 2.0);
			float w, h;
			if (entry.bitmap != null) {
				w = entry.bitmap.getWidth();
				h = entry.bitmap.getHeight();
			} else {
				w = 16 * getResources().getDisplayMetrics().density;
				h = w * 3 / 2;
			}
			return new RectF(px - w / 2, py - h, px + w / 2, py);
		}

		/**
		 * A move beyond the touch slop drags the map with the finger; an up without one is a tap
		 * on the topmost marker under it.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = event.getX();
				downY = lastY = event.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
					dragging = true;
				}
				if (dragging && uiSettings.scrollGesturesEnabled) {
					double s = worldSize();
					double cx = x(target.longitude) - (event.getX() - lastX) / s;
					double cy = y(target.latitude) - (event.getY() - lastY) / s;
					lastX = event.getX();
					lastY = event.getY();
					setCamera(new LatLng(latitude(cy), longitude(cx)), zoom);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!dragging) {
					tap(event.getX(), event.getY());
				}
				break;
			}
			return true;
		}

		private void tap(float x, float y) {
			for (int i = markers.size() - 1; i >= 0; i--) {
				Entry entry = markers.get(i);
				if (iconRect(entry).contains(x, y)) {
					if (markerClickListener != null) {
						markerClickListener.onMarkerClick(entry.marker);
					}
					return;
				}
			}
		}
	}
}
