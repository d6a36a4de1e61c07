/*
 * Animation listener that applies the saved list position when the animation starts. At the end it
 * posts a runnable that applies the position again, hides the calendar tabs and clears animating.
 */
package com.quadalix.seltania.view.tasks.fragments;

import android.view.animation.Animation;

class TaskListFragment$15 implements Animation.AnimationListener {

    final TaskListFragment fragment;

    public void onAnimationEnd(Animation animation)
    {
        // The end work is queued behind messages already waiting on the list's thread instead of
        // running inside this callback.
        fragment.taskListView.getListView().post(new TaskListFragment$15$1(this));
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
       fragment.taskListView.getListView().setSelectionFromTop(fragment.listPosition, fragment.listTop);
    }

    TaskListFragment$15(TaskListFragment taskList) {
        fragment = taskList;
    }
}
