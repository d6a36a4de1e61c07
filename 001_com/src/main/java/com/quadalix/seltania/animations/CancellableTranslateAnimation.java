package com.quadalix.seltania.animations;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;

public class CancellableTranslateAnimation extends TranslateAnimation {

    private boolean cancelled;

    /**
     * Constructor to use when building a TranslateAnimation from code
     *
     * @param fromXDelta Change in X coordinate to apply at the start of the animation
     * @param toXDelta Change in X coordinate to apply at the end of the animation
     * @param fromYDelta Change in Y coordinate to apply at the start of the animation
     * @param toYDelta Change in Y coordinate to apply at the end of the animation
     */
    public CancellableTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
    }

    /**
     * Constructor to use when building a TranslateAnimation from code
     *
     * @param fromXType Specifies how fromXValue is interpreted. One of {@link Animation#ABSOLUTE},
     *        {@link Animation#RELATIVE_TO_SELF}, or {@link Animation#RELATIVE_TO_PARENT}.
     * @param fromXValue Change in X coordinate to apply at the start of the animation.
     *        This value can either be an absolute number if fromXType is ABSOLUTE,
     *        or a percentage (where 1.0 is 100%) otherwise.
     * @param toXType Specifies how toXValue is interpreted. One of {@link Animation#ABSOLUTE},
     *        {@link Animation#RELATIVE_TO_SELF}, or {@link Animation#RELATIVE_TO_PARENT}.
     * @param toXValue Change in X coordinate to apply at the end of the animation.
     *        This value can either be an absolute number if toXType is ABSOLUTE,
     *        or a percentage (where 1.0 is 100%) otherwise.
     * @param fromYType Specifies how fromYValue is interpreted.  One of {@link Animation#ABSOLUTE},
     *        {@link Animation#RELATIVE_TO_SELF}, or {@link Animation#RELATIVE_TO_PARENT}.
     * @param fromYValue Change in Y coordinate to apply at the start of the animation.
     *        This value can either be an absolute number if fromYType is ABSOLUTE,
     *        or a percentage (where 1.0 is 100%) otherwise.
     * @param toYType Specifies how toYValue is interpreted. One of {@link Animation#ABSOLUTE},
     *        {@link Animation#RELATIVE_TO_SELF}, or {@link Animation#RELATIVE_TO_PARENT}.
     * @param toYValue Change in Y coordinate to apply at the end of the animation.
     *        This value can either be an absolute number if toYType is ABSOLUTE,
     *        or a percentage (where 1.0 is 100%) otherwise.
     */
    public CancellableTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
        super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
    }


    /**
     * Constructor used by the layout inflater to create an animation from XML
     *
     * @param context Application context
     * @param attrs Collection of AttributeSet
     */
    public CancellableTranslateAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void markCancelled() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
