/* Stand-in for pinlockview (not served): a row of dots, one per pin digit, filled for the digits
 * entered so far. */
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorDots extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int pinLength = 4;
    private int filled;

    public IndicatorDots(Context context, AttributeSet attrs) {
        // Layout attributes such as dot diameter, spacing and pin length are ignored here, unlike
        // pinlockview's IndicatorDots, which reads them from attrs.
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(density);
    }

    void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        requestLayout();
        invalidate();
    }

    void updateDots(int filled) {
        this.filled = filled;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (pinLength * 24 * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) (24 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = 24 * density;
        float startX = (getWidth() - pinLength * step) / 2 + step / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < pinLength; i++) {
            paint.setStyle(i < filled ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(startX + i * step, y, 6 * density, paint);
        }
    }
}
