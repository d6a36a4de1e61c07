/*
 * Vertical list for the location rows, set up entirely in its constructor with a linear layout,
 * default item animations and a divider. The divider has no left inset and is also drawn after the
 * last row.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.location;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.workaround.RecyclerViewWithOverscroll;
import com.quadalix.seltania.v2.components.TaskListItemDivider;

public class LocationsRecyclerView extends RecyclerViewWithOverscroll {
    public LocationsRecyclerView(Context context) {
        this(context, null);
    }

    public LocationsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationsRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor leads here, so instances built in code and inflated ones get the same
        // setup.
        setupList();
    }

    private void setupList() {
        setLayoutManager(new LinearLayoutManager(getContext()));
        setItemAnimator(new DefaultItemAnimator());

        TaskListItemDivider divider = new TaskListItemDivider(getContext(), null, null, true, -1 );
        divider.setLeftInset(0);
        divider.setDrawAfterLastChild(true);
        addItemDecoration(divider);
    }
}
