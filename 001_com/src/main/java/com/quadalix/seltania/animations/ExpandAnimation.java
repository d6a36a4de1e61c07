/*
 * Animates a view sliding in or out of a LinearLayout by stepping one of its margins from its
 * current value to a target fixed when the animation is built. The constructor reads the start
 * margin and works out the target and whether to hide the view. It then makes the view visible.
 * applyTransformation writes the in-between margin each frame and calls requestLayout, then on the
 * final frame snaps to the target and applies the hide.
 */
package com.quadalix.seltania.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandAnimation extends Animation {

    /**
     * Direction codes compared against the constructor's direction argument; any other value
     * leaves every margin untouched.
     */
    public static int DIRECTION_RIGHT = 0;
    public static int DIRECTION_BOTTOM = 1;
    public static int DIRECTION_TOP = 2;
    public static int DIRECTION_LEFT = 3;

    private int direction;
    private View view;
    private LinearLayout.LayoutParams layoutParams;
    private int originalMargin;
    private int targetMargin;
    private boolean hideOnEnd = false;
    private boolean finished = false;

    /**
     * The view must already have LinearLayout.LayoutParams, or the cast below throws
     * ClassCastException. Its width or height is read now, so the view should be laid out first;
     * an unmeasured view reports 0, which makes the target equal the start.
     */
    public ExpandAnimation(View view, int direction, int duration) {
        this.direction = DIRECTION_RIGHT;
        setDuration(duration);
        this.view = view;
        this.direction = direction;

        layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
        if (this.direction == DIRECTION_RIGHT) {
            // A margin of 0 counts as shown, so the run collapses and hides. For example, width
            // 300 and rightMargin 0 give a target of -300. A nonzero margin runs back to 0 and
            // stays visible.
            hideOnEnd = layoutParams.rightMargin == 0;
            originalMargin = layoutParams.rightMargin;
            targetMargin = originalMargin == 0 ? 0 - view.getWidth() : 0;
        } else if (this.direction == DIRECTION_LEFT) {
            // LEFT also drives rightMargin, but treats any negative margin as hidden: a negative
            // margin expands to 0, and 0 or more collapses to -width and hides.
            hideOnEnd = layoutParams.rightMargin >= 0;
            originalMargin = layoutParams.rightMargin;
            targetMargin = originalMargin < 0 ? 0 : 0 - view.getWidth();
        } else if (this.direction == DIRECTION_BOTTOM) {
            hideOnEnd = layoutParams.bottomMargin == 0;
            originalMargin = layoutParams.bottomMargin;
            targetMargin = originalMargin == 0 ? 0 - view.getHeight() : 0;
        } else if (this.direction == DIRECTION_TOP) {
            hideOnEnd = layoutParams.topMargin == 0;
            originalMargin = layoutParams.topMargin;
            targetMargin = originalMargin == 0 ? 0 - view.getHeight() : 0;
        }
        // Shown up front so an expanding view can be seen while its margin grows.
        view.setVisibility(View.VISIBLE);
    }


    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);

        if(interpolatedTime < 1.0f) {
            if (direction == DIRECTION_RIGHT) {
                // Linear step between start and target. For 0 to -300 at interpolatedTime 0.5 this
                // gives 0 + (int)(-150.0) = -150.
                layoutParams.rightMargin = originalMargin + (int)((targetMargin - originalMargin) * interpolatedTime);
            } else if (direction == DIRECTION_LEFT) {
                layoutParams.rightMargin = originalMargin + (int)((targetMargin - originalMargin) * interpolatedTime);
            } else if (direction == DIRECTION_BOTTOM) {
                layoutParams.bottomMargin = originalMargin + (int)((targetMargin - originalMargin) * interpolatedTime);
            } else if (direction == DIRECTION_TOP) {
                layoutParams.topMargin = originalMargin + (int)((targetMargin - originalMargin) * interpolatedTime);
            }
            view.requestLayout();
        } else if (!finished) {
            if (direction == DIRECTION_RIGHT) {
                layoutParams.rightMargin = targetMargin;
            } else if (direction == DIRECTION_LEFT) {
                layoutParams.rightMargin = targetMargin;
            } else if (direction == DIRECTION_BOTTOM) {
                layoutParams.bottomMargin = targetMargin;
            } else if (direction == DIRECTION_TOP) {
                layoutParams.topMargin = targetMargin;
            }
            view.requestLayout();

            if (hideOnEnd)
                view.setVisibility(View.GONE);
            finished = true;
        }

    }
}
