/*
 * One-shot layout listener. On the first global layout of the calendar list, it unregisters
 * itself, marks the fragment's layout as ready and calls onLayoutReady.
 */
package com.quadalix.seltania.view.tasks.fragments;

import android.view.ViewTreeObserver;

class TaskListFragment$9 implements ViewTreeObserver.OnGlobalLayoutListener {
    final TaskListFragment fragment;

    TaskListFragment$9(TaskListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // Removing the listener first keeps later layouts from calling onLayoutReady again.
        this.fragment.calendarListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        this.fragment.layoutReady = true;
        this.fragment.onLayoutReady();
    }
}
