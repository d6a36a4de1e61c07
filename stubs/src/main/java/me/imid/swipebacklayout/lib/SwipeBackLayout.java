/* Stand-in for swipebacklayout (not served): holds an activity's content; a drag that starts at a
 * tracked edge (only the left edge here) slides the content along, and released past a third of
 * the width the content slides out and the activity finishes. */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View content;
    private boolean enableGesture = true;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == content && dragHelper.isEdgeTouched(EDGE_LEFT, pointerId);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(0, Math.min(getWidth(), left));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                if (left >= getWidth() && SwipeBackLayout.this.activity != null && !SwipeBackLayout.this.activity.isFinishing())
                    SwipeBackLayout.this.activity.finish();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                boolean finish = xvel > 0 || releasedChild.getLeft() > getWidth() / 3;
                dragHelper.settleCapturedViewAt(finish ? getWidth() : 0, 0);
                ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
            }
        });
        dragHelper.setEdgeTrackingEnabled(EDGE_LEFT);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        // This stub keeps only the EDGE_LEFT bit and drops any other flags, unlike the
        // swipebacklayout library, which can also track swipes from the right and bottom edges.
        dragHelper.setEdgeTrackingEnabled(edgeFlags & EDGE_LEFT);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    public void scrollToFinishActivity() {
        if (content != null && dragHelper.smoothSlideViewTo(content, getWidth(), 0))
            ViewCompat.postInvalidateOnAnimation(this);
        else if (activity != null)
            activity.finish();
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enableGesture && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enableGesture)
            return false;
        dragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true))
            ViewCompat.postInvalidateOnAnimation(this);
    }
}
