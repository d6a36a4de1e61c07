/*
 * Raises the child's bottom padding by however far a BottomContainerRelativeLayout covers it, so
 * the child's content can stay clear of it. The behavior listens to every
 * BottomOverlappingSheetInterface view but changes padding only for BottomContainerRelativeLayout
 * ones. The child's own bottom padding is captured on the first change and serves as the base from
 * then on.
 */
package com.quadalix.seltania.v2.components.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.quadalix.seltania.v2.components.BottomContainerRelativeLayout;
import com.quadalix.seltania.v2.components.BottomOverlappingSheetInterface;

public class BottomSheetOverlappingBehavior extends CoordinatorLayout.Behavior {
	private int cachedPaddingBottom = -1;
	/**
	 * Reused buffers, so computeOverlap allocates nothing per callback.
	 */
	private final int[] viewLocation = new int[2];
    private final int[] dependencyLocation = new int[2];

    public BottomSheetOverlappingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int computeOverlap(View view, View dependency) {
        int[] location = viewLocation;
        view.getLocationInWindow(location);
        final int viewBottom = location[1] + view.getHeight();

        location = dependencyLocation;
        dependency.getLocationInWindow(location);
        final int dependencyTop = location[1];
        // Example: a child at window y 100 with height 800 ends at 900; a dependency whose top is
        // at 750 gives 150, and one at 950 gives 0.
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

            if (cachedPaddingBottom == -1)
                cachedPaddingBottom = child.getPaddingBottom();

            // overlap is never negative, so this is base plus overlap, recomputed from the base
            // each time rather than added to the current padding.
            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), Math.max(cachedPaddingBottom, cachedPaddingBottom + overlap));
        }
        return result;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
	    super.onDependentViewRemoved(parent, child, dependency);
    }
}
