package com.quadalix.seltania.v2.utils.animations;

import android.animation.Animator;

/**
 * A reveal animation as MainAppActivity starts it: a duration, then start().
 */
public class SupportAnimator {
    private final Animator animator;

    public SupportAnimator(Animator animator) {
        this.animator = animator;
    }

    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    public void start() {
        animator.start();
    }
}
