/*
 * When a CancellableTranslateAnimation on a task list item ends, resets the item and works with
 * the fragment's reset handler and reset runnable. Unless the animation was cancelled, the view is
 * set to GONE and the reset is scheduled 1.5 seconds out.
 */
package com.quadalix.seltania.view.tasks.fragments;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import com.quadalix.seltania.animations.CancellableTranslateAnimation;
import com.quadalix.seltania.widgets.task.TaskListItem;

class TaskListFragment$33 implements Animation.AnimationListener {
    final TaskListFragment fragment;
    final TaskListItem item;
    final View view;

    TaskListFragment$33(TaskListFragment fragment, TaskListItem item, View view) {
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
        // Any exception from resetting the item is ignored so the scheduling below still happens.
        try {
            this.item.resetAnimation();
        } catch (Exception e) {
        }

        // The handler is created lazily on the fragment and reused afterwards.
        if (this.fragment.resetHandler == null) {
            this.fragment.resetHandler = new Handler();
        }

        // The pending reset is removed before the cancel check, so a cancelled animation also
        // drops any reset already queued and posts none.
        this.fragment.resetHandler.removeCallbacks(this.fragment.resetRunnable);
        if (!((CancellableTranslateAnimation) animation).isCancelled()) {
            this.view.setVisibility(8);
            // Posted only for a completed animation. The view is hidden first, and the reset
            // follows 1500 ms later.
            this.fragment.resetHandler.postDelayed(this.fragment.resetRunnable, 1500L);
        }

    }
}
