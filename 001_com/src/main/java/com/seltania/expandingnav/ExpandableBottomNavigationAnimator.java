/*
 * Builds unstarted animators, one per animated property, for a caller to combine and start. Each
 * one either drives a view property by name or writes the animated value into the view on every
 * frame.
 */
package com.seltania.expandingnav;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The animators the bar plays together when an item is selected or released.
 */
class ExpandableBottomNavigationAnimator {
    /**
     * In milliseconds, shared by every animator here so they finish together when played as a set.
     */
    private static final long DURATION = 200;

    static Animator alphaAnimator(TextView view, float from, float to) {
        // ObjectAnimator resolves "alpha" to setAlpha by name, so the property string must match a
        // setter on the view.
        return ObjectAnimator.ofFloat(view, "alpha", from, to).setDuration(DURATION);
    }

    static Animator translationYAnimator(View view, float from, float to) {
        return ObjectAnimator.ofFloat(view, "translationY", from, to).setDuration(DURATION);
    }

    /** Moves the view's top margin from one value to the other. */
    static Animator marginAnimator(final ImageView view, int fromTop, int toTop) {
        ValueAnimator animator = ValueAnimator.ofInt(fromTop, toTop).setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Views whose layout params carry no margins are skipped; writing the field alone
                // moves nothing, hence requestLayout.
                if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = (Integer) animation.getAnimatedValue();
                    view.requestLayout();
                }
            }
        });
        return animator;
    }

    static Animator textColorAnimator(final TextView view, int fromColor, int toColor) {
        // ofArgb blends each colour channel separately; ofInt over two packed colours would pass
        // through unrelated hues.
        ValueAnimator animator = ValueAnimator.ofArgb(fromColor, toColor).setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTextColor((Integer) animation.getAnimatedValue());
            }
        });
        return animator;
    }

    static Animator tintAnimator(Context context, final ImageView view, int fromColor, int toColor) {
        ValueAnimator animator = ValueAnimator.ofArgb(fromColor, toColor).setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Replaces the icon's tint list on each frame with one built from the current
                // colour.
                view.setImageTintList(Utils.toColorStateList((Integer) animation.getAnimatedValue()));
            }
        });
        return animator;
    }

    static Animator widthAnimator(final FrameLayout view, float from, float to) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to).setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Params are null until the view has been given layout params, so frames before
                // that change nothing.
                if (params != null) {
                    // The boxed Float is unboxed and truncated to whole pixels: 120.7 becomes a
                    // width of 120.
                    params.width = (int) (float) (Float) animation.getAnimatedValue();
                    view.requestLayout();
                }
            }
        });
        return animator;
    }
}
