package com.quadalix.seltania.widgets.wheel;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds item views taken out of the wheel layout for reuse, in two pools: real items and empty
 * filler items.
 */
public class WheelRecycle {
    // Cached items
    private List recycledItems;

    // Cached items that can be rendered as empty
    private List recycledEmptyItems;

    // Wheel view
    private WheelView wheel;

    /**
     * Constructor
     *
     * @param wheel the wheel view
     */
    public WheelRecycle(WheelView wheel) {
        this.wheel = wheel;
    }

    // Recycles items from specified layout.
    // Extra items are stored into the cache.
    public int recycleViews(LinearLayout layout, int position, ItemsRange range) {
        // pos is the position of the first child that stays. Each removal at index 0 moves it on
        // by one.
        int pos = position;

        for (int i = 0; i < layout.getChildCount();) {
            // position steps past every child, kept or removed, because children sit at
            // consecutive positions. E.g. start 5, range 7..9, children 5,6,7: the first two go,
            // and 7 is returned.
            if (!range.contains(position)) {
                recycleView(layout.getChildAt(i), position);
                layout.removeViewAt(i);
                if (i == 0) {
                    pos++;
                }
            } else {
                i++;
            }
            position++;
        }

        return pos;
    }

    // Adds view to specified cache. Creates a cache list if it is null.
    private List addToList(View view, List list) {
        if (list == null) {
            list = new LinkedList();
        }
        list.add(view);

        return list;
    }

    // Puts view to cache.
    // Views inside the adapter range (or any view of a cyclic wheel) go to the simple cache,
    // the others to the empty cache
    private void recycleView(View view, int index) {
        int count = wheel.getViewAdapter().getItemsCount();
        if ((index < 0 || index >= count) && !wheel.isCyclic()) {
            recycledEmptyItems = addToList(view, recycledEmptyItems);
        } else {
            // A cyclic wheel wraps a negative index into range. E.g. count 10, index -3 gives 7.
            while (index < 0) {
                index = count + index;
            }
            index %= count;
            recycledItems = addToList(view, recycledItems);
        }
    }

    /**
     * Removes and returns the head of the list. Gives null when the list was never created or is
     * empty.
     */
    private View pollView(List list) {
        View view = null;
        if (list != null && list.size() > 0) {
            view = (View) list.get(0);
            list.remove(0);
        }
        return view;
    }

    // Gets view from simple cache
    public View getRecycledView() {
        return pollView(recycledItems);
    }

    // Gets view from empty cache
    public View getEmptyRecycledView() {
        return pollView(recycledEmptyItems);
    }

    // Clear all caches
    public void clearAll() {
        // Both lists are created on first use, so either may still be null.
        if (recycledItems != null) {
            recycledItems.clear();
        }
        if (recycledEmptyItems != null) {
            recycledEmptyItems.clear();
        }
    }
}
