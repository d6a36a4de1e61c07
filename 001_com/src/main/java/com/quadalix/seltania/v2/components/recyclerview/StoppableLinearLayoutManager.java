package com.quadalix.seltania.v2.components.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Custom Recyclerview Linear LayoutManager that allows the developer to stop all scrolls
 * by settings scrollEnabled to false.
 */
public class StoppableLinearLayoutManager extends LinearLayoutManager {

    /**
     * Defaults to false, so a new manager does not scroll vertically until setScrollEnabled(true)
     * is called.
     */
    private boolean scrollEnabled;

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    /**
     * Overriden to check if scroll is allowed
     *
     * @return true if scroll is allowed; false otherwise.
     */
    @Override
    public boolean canScrollVertically() {
        // Scrolling needs both a vertical orientation and the flag set.
        return super.canScrollVertically() && isScrollEnabled();
    }

    public StoppableLinearLayoutManager(Context context)
    {
        this(context, VERTICAL, false);
    }

    public StoppableLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Sets if the recyclerview should scroll
     * @param scrollEnabled False to stop scrolling in the recyclerview.
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
