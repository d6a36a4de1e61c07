/*
 * Animation listener tied to a TaskListFragment. When the animation starts it clears the date
 * selector and scrolls the list to its saved position, and when it ends it rebuilds the activity's
 * options menu.
 */
package com.quadalix.seltania.view.tasks.fragments;

import android.view.animation.Animation;

class TaskListFragment$1 implements Animation.AnimationListener {

    final TaskListFragment fragment;

    public void onAnimationEnd(Animation animation)
    {
       fragment.getSherlockActivity().invalidateOptionsMenu();
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
       fragment.dateSelector.setSelectedDate(-1L);
       // Scrolls the list to the saved row index listPosition, with that row's top offset listTop.
       fragment.taskListView.getListView().setSelectionFromTop(fragment.listPosition, fragment.listTop);
    }

    TaskListFragment$1(TaskListFragment taskListFragment) {
        fragment = taskListFragment;
    }
}
