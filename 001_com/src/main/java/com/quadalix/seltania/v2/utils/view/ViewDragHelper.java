/*
 * Wraps androidx's ViewDragHelper and forwards each call unchanged. The only added logic is in
 * Callback, whose clamp methods consult the two enable switches on every drag step.
 */
package com.quadalix.seltania.v2.utils.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Drag helper of the main slider: androidx's ViewDragHelper, with a callback that can switch
 * each drag direction off (a disabled direction keeps the captured view where it is).
 */
public class ViewDragHelper {

    /**
     * Subclasses override the switches; both default to true, so without overrides the view drags
     * freely both ways.
     */
    public static abstract class Callback extends androidx.customview.widget.ViewDragHelper.Callback {
        public boolean isHorizontalDragEnabled() {
            return true;
        }

        public boolean isVerticalDragEnabled() {
            return true;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Returning the child's current left makes the step's horizontal offset zero, so the
            // view stays put on that axis.
            return isHorizontalDragEnabled() ? left : child.getLeft();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return isVerticalDragEnabled() ? top : child.getTop();
        }
    }

    private final androidx.customview.widget.ViewDragHelper helper;

    private ViewDragHelper(androidx.customview.widget.ViewDragHelper helper) {
        this.helper = helper;
    }

    /**
     * androidx scales the touch slop inversely by sensitivity: 2.0 halves the distance a finger
     * must move before a drag starts.
     */
    public static ViewDragHelper create(ViewGroup forParent, float sensitivity, Callback callback) {
        return new ViewDragHelper(androidx.customview.widget.ViewDragHelper.create(forParent, sensitivity, callback));
    }

    public void abort() {
        helper.abort();
    }

    public void processTouchEvent(MotionEvent event) {
        helper.processTouchEvent(event);
    }

    public boolean shouldInterceptTouchEvent(MotionEvent event) {
        return helper.shouldInterceptTouchEvent(event);
    }

    public boolean smoothSlideViewTo(View child, int finalLeft, int finalTop) {
        return helper.smoothSlideViewTo(child, finalLeft, finalTop);
    }

    /**
     * Returns true while a settle started by smoothSlideViewTo is still running; callers keep
     * calling it each frame until it returns false.
     */
    public boolean continueSettling(boolean deferCallbacks) {
        return helper.continueSettling(deferCallbacks);
    }

    public int getTouchSlop() {
        return helper.getTouchSlop();
    }
}
