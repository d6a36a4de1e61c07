package com.jalvoto.android.commontools.animation.technique;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The animations RTAnimator can play. Slides move the view by its own height (or its parent's
 * while it has none yet): SlideInUp from below into place, SlideOutDown from its place to below.
 */
public enum Technique {
    SlideInUp,
    SlideOutDown;

    public Animator getAnimator(View target) {
        float distance = target.getHeight();
        if (distance == 0 && target.getParent() instanceof View)
            distance = ((View) target.getParent()).getHeight();

        if (this == SlideInUp)
            return ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, distance, 0f);
        return ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, 0f, distance);
    }
}
