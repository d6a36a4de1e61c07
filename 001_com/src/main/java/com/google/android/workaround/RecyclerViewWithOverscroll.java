/*
 * Keeps RecyclerView's scrolling but replaces dispatchNestedScroll with a stub, so leftover scroll
 * distance from this list is never passed on to a nested-scrolling parent.
 */
package com.google.android.workaround;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewWithOverscroll extends RecyclerView {
    public RecyclerViewWithOverscroll(Context context) {
        this(context,null);
    }

    public RecyclerViewWithOverscroll(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RecyclerViewWithOverscroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        // Skips super entirely and reports that nothing was dispatched to a parent.
        return false;
    }
}
