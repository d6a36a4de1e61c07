/*
 * Animation listener that scrolls the list to the saved listPosition and listTop when the
 * animation starts, and rebuilds the activity's options menu when it ends.
 */
package com.quadalix.seltania.view.tasks.fragments;

import android.view.animation.Animation;

class TaskListFragment$2 implements Animation.AnimationListener {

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
       fragment.taskListView.getListView().setSelectionFromTop(fragment.listPosition, fragment.listTop);
    }

    TaskListFragment$2(TaskListFragment taskList) {
        fragment = taskList;
    }
}
