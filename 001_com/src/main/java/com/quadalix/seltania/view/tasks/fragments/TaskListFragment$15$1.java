/*
 * Runnable that scrolls the list to its saved position, removes the calendar tabs from layout and
 * clears the fragment's animating flag.
 */
package com.quadalix.seltania.view.tasks.fragments;

class TaskListFragment$15$1 implements Runnable {

    final TaskListFragment$15 listener;

    public void run()
    {
       listener.fragment.taskListView.getListView().setSelectionFromTop(listener.fragment.listPosition, listener.fragment.listTop);
       // 8 is View.GONE, so the tabs take no space.
       listener.fragment.calendarTabs.setVisibility(8);
       listener.fragment.animating = false;
    }

    TaskListFragment$15$1(TaskListFragment$15 animationListener) {
        listener = animationListener;
    }
}
