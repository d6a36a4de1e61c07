/*
 * Animation listener that applies the saved list position when the animation starts. At the end it
 * posts a runnable that clears animating and applies the position again.
 */
package com.quadalix.seltania.view.tasks.fragments;

import android.view.animation.Animation;

class TaskListFragment$16 implements Animation.AnimationListener {

    final TaskListFragment fragment;

    public void onAnimationEnd(Animation animation)
    {
        // The end work is queued on the list's thread rather than run inside the animation
        // callback.
        fragment.taskListView.getListView().post(new TaskListFragment$16$1(this));
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
       fragment.taskListView.getListView().setSelectionFromTop(fragment.listPosition, fragment.listTop);
    }

    TaskListFragment$16(TaskListFragment taskList) {
        fragment = taskList;
    }
}
