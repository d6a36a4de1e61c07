/*
 * FrameLayout that adds two plain public child views, frontView and backView, for callers to style
 * or resize; both start with zero layout size.
 */
package com.quadalix.seltania.v2.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ColoredFrameLayout extends FrameLayout {
    public View frontView;
    public View backView;

    public ColoredFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public ColoredFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColoredFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        frontView = new View(getContext());
        backView = new View(getContext());

        // The two views share one LayoutParams object, so changing its fields resizes both.
        LayoutParams params = new LayoutParams(0, 0);
        frontView.setLayoutParams(params);
        backView.setLayoutParams(params);

        // After both inserts frontView sits at index 0 and backView at 1, so both draw beneath
        // later or XML children and backView draws over frontView.
        addView(backView, 0);
        addView(frontView, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        frontView.measure(widthMeasureSpec, heightMeasureSpec);
        backView.measure(widthMeasureSpec, heightMeasureSpec);
    }
}
