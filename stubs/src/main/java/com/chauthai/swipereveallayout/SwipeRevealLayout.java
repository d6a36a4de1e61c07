/* Stand-in for swipe-reveal-layout (not served). Children: the first is the secondary view, the
 * last is the main view. The secondary view sits at the drag edge (1 = left, 2 = right) and is
 * revealed by dragging the main view away from that edge; released past half way it opens. */
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class SwipeRevealLayout extends ViewGroup {

    private static final int DRAG_EDGE_LEFT = 1;

    private final ViewDragHelper dragHelper;
    private int dragEdge = 2;
    private boolean lockDrag;
    /* Left of the main view: 0 = closed, +/- width of the secondary view = open. */
    private int mainLeft;

    /**
     * The layout's own XML attributes, such as its drag edge and mode, are not read here, unlike
     * the library; the drag edge changes only through setDragEdge.
     */
    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return !lockDrag && child == getMainView() && getSecondaryView() != null;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getRevealWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                int open = getOpenLeft();
                return Math.max(Math.min(0, open), Math.min(Math.max(0, open), left));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return child.getTop();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                mainLeft = left;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Only the position at release decides here, and the release speed is ignored; the
                // library also opens or closes on a fling faster than its minimum velocity.
                boolean open = Math.abs(mainLeft) > getRevealWidth() / 2;
                dragHelper.settleCapturedViewAt(open ? getOpenLeft() : 0, releasedChild.getTop());
                ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
            }
        });
    }

    public void setDragEdge(int dragEdge) {
        this.dragEdge = dragEdge;
        requestLayout();
    }

    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    public boolean isOpened() {
        return mainLeft != 0 && mainLeft == getOpenLeft();
    }

    public void open(boolean animate) {
        moveMainTo(getOpenLeft(), animate);
    }

    public void close(boolean animate) {
        moveMainTo(0, animate);
    }

    private void moveMainTo(int left, boolean animate) {
        View main = getMainView();
        if (main == null)
            return;
        if (animate && dragHelper.smoothSlideViewTo(main, left, main.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            dragHelper.abort();
            main.offsetLeftAndRight(left - main.getLeft());
            mainLeft = left;
        }
    }

    private View getMainView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getSecondaryView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    private int getRevealWidth() {
        View secondary = getSecondaryView();
        return secondary == null ? 0 : secondary.getMeasuredWidth();
    }

    private int getOpenLeft() {
        return dragEdge == DRAG_EDGE_LEFT ? getRevealWidth() : -getRevealWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            width = Math.max(width, getChildAt(i).getMeasuredWidth());
            height = Math.max(height, getChildAt(i).getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        // The main view fills the layout.
        View main = getMainView();
        if (main != null)
            main.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == getMainView()) {
                child.layout(left + mainLeft, top, left + mainLeft + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            } else if (dragEdge == DRAG_EDGE_LEFT) {
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            } else {
                child.layout(right - child.getMeasuredWidth(), top, right, top + child.getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !lockDrag && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        dragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true))
            ViewCompat.postInvalidateOnAnimation(this);
    }
}
