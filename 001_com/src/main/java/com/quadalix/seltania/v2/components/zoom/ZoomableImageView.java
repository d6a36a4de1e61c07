/*
 * Image view that zooms with a pinch between 1x and 4x and pans with one finger while zoomed. On
 * the first pinch, the current image matrix is copied as the 1x base and the view switches to
 * matrix scaling. After that, each scale step and drag changes the working matrix, and a return to
 * 1x snaps back to the base.
 */
package com.quadalix.seltania.v2.components.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view the user can pinch to zoom (1x to 4x) and drag while zoomed.
 */
public class ZoomableImageView extends AppCompatImageView {
	private static final float MAX_SCALE = 4f;
	private final Matrix matrix = new Matrix();
	/**
	 * Image matrix at 1x, captured when matrix scaling starts. Reaching scale 1 restores it, so
	 * panning done while zoomed is undone.
	 */
	private final Matrix baseMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float scale = 1f;
	private float lastX, lastY;

	public ZoomableImageView(Context context) {
		this(context, null);
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Clamps the total scale, then rescales the step to fit. At 3.5x a factor of 1.5
				// would give 5.25, so the scale becomes 4 and the step about 1.143.
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
				factor = newScale / scale;
				scale = newScale;
				useMatrix();
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				// Back at 1x, the whole matrix resets to the base, which also removes any pan.
				if (scale == 1f) {
					matrix.set(baseMatrix);
				}
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	/**
	 * Runs only until the scale type is MATRIX. The first call copies the fitted matrix so zooming
	 * starts from the view's current look.
	 */
	private void useMatrix() {
		if (getScaleType() != ScaleType.MATRIX) {
			baseMatrix.set(getImageMatrix());
			matrix.set(baseMatrix);
			setScaleType(ScaleType.MATRIX);
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Panning only while zoomed and no pinch is in progress, so the two gestures do
				// not both move the image.
				if (scale > 1f && !scaleDetector.isInProgress()) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					setImageMatrix(matrix);
				}
				// The last position is updated on every move, even when not panning, so the next
				// drag has no jump.
				lastX = event.getX();
				lastY = event.getY();
				break;
		}
		// Consumes every touch, so the view keeps getting the rest of each gesture.
		return true;
	}
}
