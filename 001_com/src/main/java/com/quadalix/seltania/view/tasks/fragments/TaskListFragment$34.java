/*
 * After a first animation on an image ends, starts a one-second exit animation. The image slides
 * left across the parent while tilting 10 degrees, and it is hidden through a nested listener when
 * that listener's animation ends.
 */
package com.quadalix.seltania.view.tasks.fragments;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.widgets.task.TaskListItem;

class TaskListFragment$34 implements Animation.AnimationListener {
    final TaskListFragment fragment;
    final TaskListItem item;
    final ImageView imageView;

    TaskListFragment$34(TaskListFragment fragment, TaskListItem item, ImageView imageView) {
        this.fragment = fragment;
        this.item = item;
        this.imageView = imageView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Passing true makes both child animations share the set's interpolator.
        AnimationSet outAnim = new AnimationSet(true);
        // X runs from 0.55 to -0.25 of the parent's width (type 2, relative to parent). Y is
        // absolute (type 0) with equal start and end: a fragment-computed value for the item plus
        // 30 dp. The motion is therefore purely horizontal.
        TranslateAnimation trans = new TranslateAnimation(2, 0.55F, 2, -0.25F, 0, TaskListFragment.access$4800(this.fragment, this.item) + AppTools.dpToPx(this.fragment.getSherlockActivity(), 30.0F), 0, TaskListFragment.access$4800(this.fragment, this.item) + AppTools.dpToPx(this.fragment.getSherlockActivity(), 30.0F));
        trans.setDuration(1000L);
        // Pivots at 55% of the parent width and at the same absolute y as the slide, so the tilt
        // turns around the image's starting point.
        RotateAnimation rotate = new RotateAnimation(0.0F, 10.0F, 2, 0.55F, 0, TaskListFragment.access$4800(this.fragment, this.item) + AppTools.dpToPx(this.fragment.getSherlockActivity(), 30.0F));
        rotate.setDuration(1000L);
        outAnim.addAnimation(trans);
        outAnim.addAnimation(rotate);
        // The hiding listener is attached to the rotation, which lasts the same 1000 ms as the
        // slide.
        rotate.setAnimationListener(new TaskListFragment$34$1(this));
        this.imageView.startAnimation(outAnim);
    }
}
