/*
 * An image view that measures itself with its width spec used for both dimensions, so an exact
 * width gives an equal height.
 */
package com.jalvoto.android.commontools.graphics;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RTSquareImageView extends AppCompatImageView {

    public RTSquareImageView(Context context) {
        this(context, null);
    }

    public RTSquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RTSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With an exact width of 200px the height is also fixed at 200px; with a wrap-content width
     * the height gets the same upper bound but need not equal the final width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /* Override the measured height to match the measured width */
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
