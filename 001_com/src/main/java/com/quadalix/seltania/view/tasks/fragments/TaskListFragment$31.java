/*
 * Listens for the end of a slide animation on a task list item. Unless the animation was
 * cancelled, it hides the view and schedules the fragment's hide runnable 1.5 seconds later on a
 * handler the fragment shares.
 */
package com.quadalix.seltania.view.tasks.fragments;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import com.quadalix.seltania.animations.CancellableTranslateAnimation;
import com.quadalix.seltania.widgets.task.TaskListItem;

class TaskListFragment$31 implements Animation.AnimationListener {
    final TaskListFragment fragment;
    final TaskListItem item;
    final View view;

    TaskListFragment$31(TaskListFragment fragment, TaskListItem item, View view) {
        this.fragment = fragment;
        this.item = item;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Resetting the item's animation is best effort, and any exception is swallowed so the
        // hide step below still runs.
        try {
            this.item.resetAnimation();
        } catch (Exception e) {
        }

        // The handler is created on first use and stored on the fragment, so later calls reuse the
        // same one.
        if (this.fragment.hideHandler == null) {
            this.fragment.hideHandler = new Handler();
        }

        // The animation must be a CancellableTranslateAnimation, or this cast throws.
        CancellableTranslateAnimation anim = (CancellableTranslateAnimation) animation;
        if (!anim.isCancelled()) {
            this.view.setVisibility(8);
            // Removing before posting restarts the 1500 ms countdown. If several animations end
            // close together, the runnable runs once, 1.5 s after the last of them.
            this.fragment.hideHandler.removeCallbacks(this.fragment.hideRunnable);
            this.fragment.hideHandler.postDelayed(this.fragment.hideRunnable, 1500L);
        }
    }
}
