package cz.zenneren.android.allegroreality.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture of the gallery: fitted and centred at scale 1, pinch zoom up to the max zoom, drag
 * panning while zoomed. The listener hears onZoomed when the scale leaves 1 and onFitToScreen when
 * it returns to 1.
 */
public class TouchImageView extends ImageView {

	public interface OnScaleChangeListener {
		void onZoomed(TouchImageView view);

		void onFitToScreen(TouchImageView view);
	}

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private OnScaleChangeListener listener;
	private float maxZoom = 3f;
	/** Zoom relative to the fitted picture, in [1, maxZoom]. */
	private float scale = 1f;
	private float fitScale = 1f;
	private float lastX, lastY;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		fit();
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	public void setOnScaleChangeListener(OnScaleChangeListener listener) {
		this.listener = listener;
	}

	public float getCurrentScale() {
		return scale;
	}

	/**
	 * Back to the fitted picture; fires onFitToScreen.
	 */
	public void resetToOriginalZoom() {
		fit();
		if (listener != null) {
			listener.onFitToScreen(this);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		refit();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		refit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the remaining finger goes on panning from where it is
			int index = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(index);
			lastY = event.getY(index);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress() && scale > 1f) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				applyMatrix();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		return true;
	}

	/**
	 * Scales by factor around the focus, keeping the scale in [1, maxZoom].
	 */
	private void zoom(float factor, float focusX, float focusY) {
		float oldScale = scale;
		scale = Math.max(1f, Math.min(maxZoom, scale * factor));
		matrix.postScale(scale / oldScale, scale / oldScale, focusX, focusY);
		applyMatrix();
		if (listener != null) {
			if (oldScale == 1f && scale != 1f) {
				listener.onZoomed(this);
			} else if (oldScale != 1f && scale == 1f) {
				listener.onFitToScreen(this);
			}
		}
	}

	/**
	 * Fits a new picture or size; tells the listener if that ends a zoom.
	 */
	private void refit() {
		if (matrix == null) {
			// called by ImageView's constructor, before this class's fields exist
			return;
		}
		boolean wasZoomed = scale != 1f;
		fit();
		if (wasZoomed && listener != null) {
			listener.onFitToScreen(this);
		}
	}

	/**
	 * Scale 1: the whole picture fitted into the view and centred.
	 */
	private void fit() {
		scale = 1f;
		Drawable drawable = getDrawable();
		int viewWidth = getWidth(), viewHeight = getHeight();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| viewWidth == 0 || viewHeight == 0) {
			return;
		}
		fitScale = Math.min((float) viewWidth / drawable.getIntrinsicWidth(),
				(float) viewHeight / drawable.getIntrinsicHeight());
		matrix.setScale(fitScale, fitScale);
		applyMatrix();
	}

	/**
	 * Keeps the picture centred where it is smaller than the view, and the view covered where it is
	 * larger, then shows the matrix.
	 */
	private void applyMatrix() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			float[] values = new float[9];
			matrix.getValues(values);
			float width = drawable.getIntrinsicWidth() * fitScale * scale;
			float height = drawable.getIntrinsicHeight() * fitScale * scale;
			float dx = limit(values[Matrix.MTRANS_X], getWidth(), width) - values[Matrix.MTRANS_X];
			float dy = limit(values[Matrix.MTRANS_Y], getHeight(), height) - values[Matrix.MTRANS_Y];
			matrix.postTranslate(dx, dy);
		}
		setImageMatrix(matrix);
	}

	private static float limit(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			return (viewSize - contentSize) / 2;
		}
		return Math.max(viewSize - contentSize, Math.min(0, trans));
	}
}
