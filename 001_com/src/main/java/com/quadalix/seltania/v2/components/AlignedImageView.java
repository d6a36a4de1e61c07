/*
 * Draws the drawable at its intrinsic size, placed by a bit mask of alignment flags rather than a
 * scale type. The mask comes from the alignment_position XML attribute and defaults to top plus
 * center. onDraw turns the mask into an x/y offset and translates the canvas before drawing.
 */
package com.quadalix.seltania.v2.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.quadalix.seltania.R;

public class AlignedImageView extends androidx.appcompat.widget.AppCompatImageView {

    public enum ImageAlignmentPosition {
        TOP,
        LEFT,
        RIGHT,
        BOTTOM,
        CENTER;

        /**
         * Each constant maps to its own bit (TOP=1, LEFT=2, RIGHT=4, BOTTOM=8, CENTER=16), so
         * flags can be OR-ed into one int.
         */
        public int bitMask() {
            return 1 << ordinal();
        }
    }

    /**
     * Default 1|16 = 17 pins the image to the top; the CENTER bit is never tested, so horizontally
     * the centered fallback is used.
     */
    public int alignmentPosition =
            ImageAlignmentPosition.TOP.bitMask() |
                    ImageAlignmentPosition.CENTER.bitMask();

    public AlignedImageView(Context context) {
        this(context, null);
    }

    public AlignedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlignedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AlignedImageView);
            alignmentPosition = ta.getInt(R.styleable.AlignedImageView_alignment_position, alignmentPosition);
            ta.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;     // nothing to draw (empty bounds)
        }

        // Centered offsets are the fallback. For example, width 100, drawable 40 and padding 5+5
        // give x = 5 + (100 - 50) / 2 = 30.
        int x = getPaddingLeft() + (getWidth() - (getDrawable().getIntrinsicWidth() + getPaddingLeft() + getPaddingRight())) / 2;
        int y = getPaddingTop() + (getHeight() - (getDrawable().getIntrinsicHeight() + getPaddingTop() + getPaddingBottom())) / 2;

        // TOP wins over BOTTOM when both bits are set, and LEFT over RIGHT below; with neither bit
        // set, the centered value stays.
        if ((alignmentPosition & ImageAlignmentPosition.TOP.bitMask()) == ImageAlignmentPosition.TOP.bitMask()) {
            y = getPaddingTop();
        } else if ((alignmentPosition & ImageAlignmentPosition.BOTTOM.bitMask()) == ImageAlignmentPosition.BOTTOM.bitMask()) {
            // Example: height 200, drawable 40 and bottom padding 5 give y = 155.
            y = getHeight() - getDrawable().getIntrinsicHeight() - getPaddingBottom();
        }

        if ((alignmentPosition & ImageAlignmentPosition.LEFT.bitMask()) == ImageAlignmentPosition.LEFT.bitMask()) {
            x = getPaddingLeft();
        } else if ((alignmentPosition & ImageAlignmentPosition.RIGHT.bitMask()) == ImageAlignmentPosition.RIGHT.bitMask()) {
            x = getWidth() - getPaddingRight() - getDrawable().getIntrinsicWidth();
        }

        // Save and restore keep the translation from affecting later drawing on the same canvas.
        canvas.save();
        canvas.translate(x, y);
        getDrawable().draw(canvas);
        canvas.restore();
    }
}
