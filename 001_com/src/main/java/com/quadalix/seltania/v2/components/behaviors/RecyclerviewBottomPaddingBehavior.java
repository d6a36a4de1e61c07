/*
 * Adds to a scrolling view's bottom padding however far a BottomContainerRelativeLayout covers it,
 * and puts the original padding back when that layout is removed. Dependencies come from the
 * AppBarLayout handling of the superclass plus any BottomOverlappingSheetInterface view, though
 * padding changes only for BottomContainerRelativeLayout. The starting bottom padding is captured
 * on the first change and is the base for every later value.
 */
package com.quadalix.seltania.v2.components.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.quadalix.seltania.v2.components.BottomContainerRelativeLayout;
import com.quadalix.seltania.v2.components.BottomOverlappingSheetInterface;

public class RecyclerviewBottomPaddingBehavior extends AppBarLayout.ScrollingViewBehavior {
	/**
	 * -1 means the base padding has not been captured yet.
	 */
	private int basePaddingBottom = -1;
	private final int[] viewLocation = new int[2];
    private final int[] dependencyLocation = new int[2];

    public RecyclerviewBottomPaddingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int computeOverlap(View view, View dependency) {
        int[] location = viewLocation;
        view.getLocationInWindow(location);
        final int viewBottom = location[1] + view.getHeight();

        location = dependencyLocation;
        dependency.getLocationInWindow(location);
        final int dependencyTop = location[1];
        // Example: a view bottom at 900 in the window and a container top at 780 give 120; a
        // container top at or below 900 gives 0.
        return dependencyTop < viewBottom ? viewBottom - dependencyTop : 0;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
	    return super.layoutDependsOn(parent, child, dependency) || ((dependency instanceof BottomOverlappingSheetInterface));
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        boolean result = super.onDependentViewChanged(parent, child, dependency);

        if (dependency instanceof BottomContainerRelativeLayout) {
            final int overlap = computeOverlap(child, dependency);

            if (basePaddingBottom == -1)
                basePaddingBottom = child.getPaddingBottom();

            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), Math.max(basePaddingBottom, basePaddingBottom + overlap));
        }
        return result;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
	    super.onDependentViewRemoved(parent, child, dependency);
	    // Restores only when a base was captured, so a container removed before any change leaves
	    // the padding alone.
	    if (dependency instanceof BottomContainerRelativeLayout && basePaddingBottom != -1)
	        child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), basePaddingBottom);
    }
}
