/*
 * Builds and starts one animation per playOn call: the Technique supplies an animator for the
 * target view, which gets the stored duration and optional listener before it starts.
 */
package com.jalvoto.android.commontools.animation;

import android.animation.Animator;
import android.view.View;

import com.jalvoto.android.commontools.animation.technique.Technique;

/**
 * Plays a Technique on a view: RTAnimator.create(technique).setDuration(ms).setListener(l).playOn(view).
 */
public class RTAnimator {

    private final Technique technique;
    /**
     * Default duration in milliseconds, used when setDuration is never called.
     */
    private long duration = 300;
    private Animator.AnimatorListener listener;

    private RTAnimator(Technique technique) {
        this.technique = technique;
    }

    public static RTAnimator create(Technique technique) {
        return new RTAnimator(technique);
    }

    public RTAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public RTAnimator setListener(Animator.AnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each call asks the technique for a fresh animator, so one RTAnimator can play on several
     * views; the listener is added before start so it also sees the start event.
     */
    public Animator playOn(View target) {
        Animator animator = technique.getAnimator(target);
        animator.setDuration(duration);
        if (listener != null)
            animator.addListener(listener);
        animator.start();
        return animator;
    }
}
