/*
 * A view that fills itself with a flat color strip whose corners on the trailing side (the right
 * in LTR, the left in RTL) are rounded according to State. For the three rounded states, it draws
 * a rounded rectangle extended past the leading edge by half the width, and past the bottom or top
 * by the corner radius where needed, so those corners fall outside the view. The color comes from
 * setBackgroundColor, which is redirected to the paint rather than the background.
 */
package com.quadalix.seltania.v2.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quadalix.seltania.v2.utils.view.ViewUtils;

public class RoundedColorStripView extends View {

    /**
     * The corner radius in dp; it is converted to pixels once in initialize.
     */
    private static final float CORNER_RADIUS_DP = 4.0f;

    public enum State {
        ROUNDED_TOP, ROUNDED_BOTTOM, ROUNDED_TOP_BOTTOM, SQUARE
    }

    private Paint paint;
    private float density;
    private RectF bounds;
    private float cornerRadius;
    private int stripColor;
    /**
     * Default shape: both trailing corners rounded.
     */
    private State state = State.ROUNDED_TOP_BOTTOM;
    private boolean isRtl;

    public RoundedColorStripView(Context context) {
        this(context, null);
    }

    private void initialize(Context context){
        isRtl = ViewUtils.isRtl(this);

        Resources r = context.getResources();

        density = r.getDisplayMetrics().density;

        // Rounds to the nearest whole pixel, but the result is stored as a float. For example, at
        // density 2, 4 × 2 + 0.5 = 8.5, which becomes 8.
        cornerRadius = (int) ((CORNER_RADIUS_DP * density) + 0.5f);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bounds = new RectF(0f, 0f, 0f, 0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == State.SQUARE) {
            bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            canvas.drawRect(bounds, paint);
            return;
        }

        if (state == State.ROUNDED_TOP) {
            if (isRtl)
                bounds.set(0, 0, getMeasuredWidth() + (getMeasuredWidth() / 2), getMeasuredHeight() + cornerRadius);
            else
                bounds.set(-(getMeasuredWidth() / 2), 0, getMeasuredWidth(), getMeasuredHeight() + cornerRadius);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
            return;
        }

        if (state == State.ROUNDED_BOTTOM) {
            if (isRtl)
                bounds.set(0, -cornerRadius, getMeasuredWidth() + (getMeasuredWidth() / 2), getMeasuredHeight());
            else
                bounds.set(-(getMeasuredWidth() / 2), -cornerRadius, getMeasuredWidth(), getMeasuredHeight());
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
            return;
        }

        if (state == State.ROUNDED_TOP_BOTTOM) {
            if (isRtl)
                bounds.set(0, 0, getMeasuredWidth() + (getMeasuredWidth() / 2), getMeasuredHeight());
            else
                bounds.set(-(getMeasuredWidth() / 2), 0, getMeasuredWidth(), getMeasuredHeight());
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
            return;
        }

        super.onDraw(canvas);
    }

    public RoundedColorStripView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedColorStripView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reads the layout direction again once the view has a nonzero width, and redraws.
        if (w > 0) {
            isRtl = ViewUtils.isRtl(this);
            invalidate();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        stripColor = color;
        paint.setColor(color);
        invalidate();
    }

    public void setState(State state) {
        // Redraws only when the state actually changes.
        if (state != this.state) {
            this.state = state;
            invalidate();
        }
    }
}
