package com.seltania.vcalendar;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Watches the touches of a bottom sheet and reports a downward swipe over it: a swipe of a third
 * of the sheet's height (at least a few touch slops) asks for the sheet to hide.
 */
public class SwipeHidingListener {
    public interface OnSwipeHideListener {
        void onSwipeHide();
    }

    private final View view;
    private final OnSwipeHideListener listener;
    private final int touchSlop;
    private float downY = Float.NaN;

    public SwipeHidingListener(View view, OnSwipeHideListener listener) {
        this.view = view;
        this.listener = listener;
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    public void handleTouchEvent(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (!Float.isNaN(downY)) {
                    float distance = event.getRawY() - downY;
                    if (distance > Math.max(view.getHeight() / 3f, 4 * touchSlop) && listener != null)
                        listener.onSwipeHide();
                }
                downY = Float.NaN;
                break;
            case MotionEvent.ACTION_CANCEL:
                downY = Float.NaN;
                break;
            default:
                break;
        }
    }
}
