/* Stand-in for daimajia's swipe layout (not served). Children: the first is the bottom view
 * (e.g. a delete action), the last is the surface. Dragging the surface to the left uncovers the
 * bottom view at the right edge; released past half way it opens, else it closes. */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class SwipeLayout extends FrameLayout {

    public enum Status { Middle, Open, Close }

    private final ViewDragHelper dragHelper;
    private boolean swipeEnabled = true;
    private boolean clickToClose;
    /* Left of the surface: 0 = closed, -width of the bottom view = open. */
    private int surfaceLeft;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    /**
     * The layout's own XML attributes, such as its drag edge and show mode, are not read here,
     * unlike the library; this stub always uncovers the bottom view at the right edge.
     */
    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return swipeEnabled && child == getSurfaceView() && getBottomView() != null;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getRevealWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(-getRevealWidth(), Math.min(0, left));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return child.getTop();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                surfaceLeft = left;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                boolean open = xvel < 0 || (xvel == 0 && surfaceLeft < -getRevealWidth() / 2);
                dragHelper.settleCapturedViewAt(open ? -getRevealWidth() : 0, releasedChild.getTop());
                ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
            }
        });
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    /* When on, a tap on the opened surface closes it instead of reaching the surface. */
    public void setClickToClose(boolean clickToClose) {
        this.clickToClose = clickToClose;
    }

    public Status getOpenStatus() {
        if (surfaceLeft == 0)
            return Status.Close;
        return surfaceLeft == -getRevealWidth() ? Status.Open : Status.Middle;
    }

    public void close(boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null)
            return;
        if (smooth && dragHelper.smoothSlideViewTo(surface, 0, surface.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            dragHelper.abort();
            surface.offsetLeftAndRight(-surface.getLeft());
            surfaceLeft = 0;
        }
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    private int getRevealWidth() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            int width = bottomView.getMeasuredWidth();
            bottomView.layout(getWidth() - width, bottomView.getTop(), getWidth(), bottomView.getBottom());
        }
        View surface = getSurfaceView();
        if (surface != null)
            surface.offsetLeftAndRight(surfaceLeft - surface.getLeft());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (clickToClose && getOpenStatus() == Status.Open && isOnSurface(ev))
            return true;
        return swipeEnabled && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasOpen = getOpenStatus() == Status.Open;
        dragHelper.processTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && clickToClose && wasOpen
                && dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE && isOnSurface(ev))
            close(true);
        return true;
    }

    private boolean isOnSurface(MotionEvent ev) {
        View surface = getSurfaceView();
        return surface != null && ev.getX() >= surface.getLeft() && ev.getX() < surface.getRight();
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true))
            ViewCompat.postInvalidateOnAnimation(this);
    }
}
