/*
 * Feeds each touch event that this layout intercepts or handles to a ScaleGestureDetector. The
 * detector's callbacks keep three shared values: the scaling flag, the cumulative scale and the
 * pinch focus x. Both touch overrides return that flag, so once a pinch begins this layout claims
 * the rest of the gesture. The scale listener hears the begin, each step and any cancellation. The
 * HUD listener gets the final values and may take over a finger lift.
 */
package com.quadalix.seltania.v2.components.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Coordinator layout that watches two-finger pinches over its children and reports the running
 * scale (1.0 at the start of a pinch) to a scale listener, and the end of the pinch or a tap during
 * it to a HUD listener. While a pinch runs the children get no touch events.
 */
public class GWPinchToZoomCoordinatorLayout extends CoordinatorLayout {

    public interface ScaleEventListener {
        void onScale(GWPinchToZoomCoordinatorLayout layout, float scaleFactor, float pinchOriginX, float newScale);

        void onScaleBegin(GWPinchToZoomCoordinatorLayout layout);

        void onScaleCancel(GWPinchToZoomCoordinatorLayout layout);
    }

    public interface ScaleHudEventListener {
        boolean onScaleHudTapped(GWPinchToZoomCoordinatorLayout layout);

        void onScaleHudEnd(float pinchOriginX, float newScale);
    }

    private ScaleEventListener scaleEventListener;
    private ScaleHudEventListener scaleHudEventListener;
    private ScaleGestureDetector scaleDetector;
    private boolean scaling;
    /**
     * The running product of the detector's step factors since the pinch began; onScaleBegin
     * resets it to 1.0.
     */
    private float currentScale = 1.0f;
    /**
     * Captured once when the pinch starts and passed unchanged to every later callback, even if
     * the fingers' focus moves.
     */
    private float pinchOriginX;

    public GWPinchToZoomCoordinatorLayout(Context context) {
        this(context, null);
    }

    public GWPinchToZoomCoordinatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GWPinchToZoomCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                currentScale = 1.0f;
                pinchOriginX = detector.getFocusX();
                if (scaleEventListener != null)
                    scaleEventListener.onScaleBegin(GWPinchToZoomCoordinatorLayout.this);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // With step factors 1.1 and then 1.2, currentScale becomes 1.32. Each onScale call
                // reports both the step factor and this running product.
                currentScale *= detector.getScaleFactor();
                if (scaleEventListener != null)
                    scaleEventListener.onScale(GWPinchToZoomCoordinatorLayout.this, detector.getScaleFactor(), pinchOriginX, currentScale);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                scaling = false;
                if (scaleHudEventListener != null)
                    scaleHudEventListener.onScaleHudEnd(pinchOriginX, currentScale);
            }
        });
    }

    public void setScaleEventListener(ScaleEventListener scaleEventListener) {
        this.scaleEventListener = scaleEventListener;
    }

    public void setScaleHudEventListener(ScaleHudEventListener scaleHudEventListener) {
        this.scaleHudEventListener = scaleHudEventListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        // The detector sees the event first. If a cancel still finds the flag set, it is cleared
        // and the scale listener is told the pinch was cancelled.
        if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL && scaling) {
            scaling = false;
            if (scaleEventListener != null)
                scaleEventListener.onScaleCancel(this);
        }
        // Returning true while scaling takes the stream away from the children. The rest of the
        // gesture then arrives in onTouchEvent.
        return scaling || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // During a pinch, a finger lift is first offered to the HUD listener. If the listener
        // accepts it, the detector still receives the event so its pinch state stays in step, and
        // the event is consumed.
        if (scaling && ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP && scaleHudEventListener != null
                && scaleHudEventListener.onScaleHudTapped(this)) {
            scaleDetector.onTouchEvent(ev);
            return true;
        }
        scaleDetector.onTouchEvent(ev);
        // Outside a pinch, touch handling falls back to CoordinatorLayout.
        return scaling || super.onTouchEvent(ev);
    }
}
