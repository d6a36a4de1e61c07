/*
 * Builds short animations for the dragged image, based on where the image sits and where the
 * pointer was when the helper was made. The image centre and the pointer's offset from it are
 * fixed at construction. Both public methods build a 200 ms slide-and-shrink that starts at that
 * offset.
 */
package com.quadalix.seltania.view.tasks.fragments;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.quadalix.seltania.drag.GWDragEvent;

class TaskListFragment$AnimationHelper {
    final TaskListFragment fragment;
    private int centerX;
    private int centerY;
    private float dragOffsetX;
    private float dragOffsetY;
    private Context context;
    ImageView imageView;

    TaskListFragment$AnimationHelper(TaskListFragment fragment, Context ctx, ImageView imageView, GWDragEvent event) {
        this.fragment = fragment;
        // The centre comes from the image's layout bounds, and integer division rounds down: left
        // 10 and right 25 give 17.
        this.centerX = (imageView.getLeft() + imageView.getRight()) / 2;
        this.centerY = (imageView.getTop() + imageView.getBottom()) / 2;
        // Example: a pointer at x=100 with centre 17 gives an offset of 83.
        this.dragOffsetX = event.getX() - this.centerX;
        this.dragOffsetY = event.getY() - this.centerY;
        this.context = ctx;
        this.imageView = imageView;
    }

    private Animation createAnimation(ImageView imageView, float mFromX, float mFromY, float mToX, float mToY) {
        AnimationSet set = new AnimationSet(true);
        set.setDuration(200L);
        set.setInterpolator(new AccelerateInterpolator(1.1F));
        // Type 0 means absolute pixel offsets from the view's own layout position.
        TranslateAnimation anim1 = new TranslateAnimation(0, mFromX, 0, mToX, 0, mFromY, 0, mToY);
        anim1.setDuration(200L);
        anim1.setInterpolator(new AccelerateInterpolator(1.1F));
        // Shrinks to 20% on both axes, pivoting at the image centre shifted by the target offset,
        // so the image shrinks toward where it ends up.
        ScaleAnimation anim2 = new ScaleAnimation(1.0F, 0.2F, 1.0F, 0.2F, 0, imageView.getWidth() / 2 + mToX, 0, imageView.getHeight() / 2 + mToY);
        set.addAnimation(anim1);
        set.addAnimation(anim2);
        return set;
    }

    public Animation getDragOutAnimation() {
        float toX = this.dragOffsetX;
        float toY = this.dragOffsetY;
        // Starts and ends at the same offset, so the image shrinks where it is without moving.
        return this.createAnimation(this.imageView, this.dragOffsetX, this.dragOffsetY, toX, toY);
    }

    public Animation getAnimationTo(int x, int y) {
        // Example: with centre 17 and x=40, toX is 23, so the image slides from the drag offset to
        // 23 px right of its layout position.
        float toX = x - this.centerX;
        float toY = y - this.centerY;
        return this.createAnimation(this.imageView, this.dragOffsetX, this.dragOffsetY, toX, toY);
    }
}
