/*
 * Animation listener that acts only at the end: if no task detail is shown by then, it recomputes
 * the layout and rebuilds the options menu.
 */
package com.quadalix.seltania.view.tasks.fragments;

import android.view.animation.Animation;

class TaskListFragment$14 implements Animation.AnimationListener {

    final TaskListFragment fragment;

    public void onAnimationEnd(Animation animation)
    {
        // If a detail was opened during the animation, both steps are skipped.
        if(fragment.taskDetail == null)
        {
           fragment.updateLayout();
           fragment.getSherlockActivity().invalidateOptionsMenu();
        }
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }

    TaskListFragment$14(TaskListFragment taskList) {
        fragment = taskList;
    }
}
