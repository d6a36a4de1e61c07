/*
 * A LinearLayout whose height can be tied to another view: once setMeasureTarget supplies that
 * view, every measure pass replaces the height spec with an exact one equal to the target's
 * measured height, while the width spec passes through unchanged.
 */
package com.jalvoto.android.commontools.app.design.bottomsheet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomSheetFillerView extends LinearLayout {

    private View measureTarget;

    public BottomSheetFillerView(Context context) {
        this(context, null);
    }

    public BottomSheetFillerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Forces this view's height to the measured height of the target view, if one is set.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View measureTarget = this.measureTarget;
        if (measureTarget != null) {
            // The target's height comes from its last measure pass, so the target has to be
            // measured before this view to give a current value; a target that has not been
            // measured yet gives 0.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(measureTarget.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMeasureTarget(View measureTarget) {
        this.measureTarget = measureTarget;
    }
}
