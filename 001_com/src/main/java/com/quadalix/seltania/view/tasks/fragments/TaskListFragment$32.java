/*
 * When an item animation finishes, resets the item and starts the next step through a fragment
 * method. The stored offsets are passed on, with the x offset lowered by 0.1.
 */
package com.quadalix.seltania.view.tasks.fragments;

import android.view.animation.Animation;

import com.quadalix.seltania.widgets.task.TaskListItem;

class TaskListFragment$32 implements Animation.AnimationListener {
    final TaskListFragment fragment;
    final TaskListItem item;
    final float finalXOffset;
    final float finalYOffset;
    final float finalRotOffset;

    TaskListFragment$32(TaskListFragment fragment, TaskListItem item, float xOffset, float yOffset, float rotOffset) {
        this.fragment = fragment;
        this.item = item;
        this.finalXOffset = xOffset;
        this.finalYOffset = yOffset;
        this.finalRotOffset = rotOffset;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            this.item.resetAnimation();
        } catch (Exception e) {
        }

        // Example: with a stored x offset of 0.5 the next call receives 0.4, while y and rotation
        // pass through unchanged and the last argument is false.
        TaskListFragment.access$4000(this.fragment, this.item, this.finalXOffset - 0.1F, this.finalYOffset, this.finalRotOffset, false);
    }
}
