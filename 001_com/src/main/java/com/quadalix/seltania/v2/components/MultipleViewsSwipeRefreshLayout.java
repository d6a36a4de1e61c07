/*
 * A SwipeRefreshLayout that decides whether the refresh gesture may start by checking a chosen set
 * of descendant views instead of its single direct child.
 */
package com.quadalix.seltania.v2.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MultipleViewsSwipeRefreshLayout extends SwipeRefreshLayout {

    private View[] swipeableChildren;

    public MultipleViewsSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultipleViewsSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        // With no children registered, this reports that a child can scroll up, so the refresh
        // gesture never starts.
        if (swipeableChildren == null || swipeableChildren.length == 0) {
            return true;
        }

        for (View view : swipeableChildren) {
            // Null entries and hidden views are skipped; if all are skipped, refresh is blocked.
            if (view != null && view.isShown()) {
                if (!canViewScrollUp(view)) {
                    // a visible child already at its top lets the refresh gesture through
                    return false;
                }
            }
        }

        return true;
    }

    private static boolean canViewScrollUp(View view) {
        return ViewCompat.canScrollVertically(view, -1);
    }

    /**
     * Looks up each id among this layout's descendants, so it must be called after they exist. Ids
     * not found leave null entries, which canChildScrollUp ignores.
     */
    public void setSwipeableChildren(final int... resIds) {
        swipeableChildren = new View[resIds.length];
        for (int i=0; i< resIds.length;i++) {
            swipeableChildren[i] = findViewById(resIds[i]);
        }
    }
}
