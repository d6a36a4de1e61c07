/*
 * Animation listener that hides the phone-layout panel as the animation starts and completes the
 * panel transition when it ends, passing true for both flags each time.
 */
package com.quadalix.seltania.view.tasks.fragments;

import android.view.animation.Animation;

class TaskListFragment$13 implements Animation.AnimationListener {

    final TaskListFragment fragment;

    public void onAnimationEnd(Animation animation)
    {
       fragment.completePanelTransition(true, true);
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
       TaskListFragment.hidePhoneViewPanel(fragment, true, true);
    }

    TaskListFragment$13(TaskListFragment taskList) {
        fragment = taskList;
    }
}
