/*
 * Hides the parent listener's image view when the animation it is attached to ends.
 */
package com.quadalix.seltania.view.tasks.fragments;

import android.view.animation.Animation;

class TaskListFragment$34$1 implements Animation.AnimationListener {
    final TaskListFragment$34 parent;

    TaskListFragment$34$1(TaskListFragment$34 parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // setVisibility(8) is View.GONE, so the image no longer takes layout space after its exit
        // animation.
        this.parent.imageView.setVisibility(8);
    }
}
