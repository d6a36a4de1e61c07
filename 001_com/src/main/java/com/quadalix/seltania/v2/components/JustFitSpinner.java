/*
 * A spinner that, when its parent gives an AT_MOST width, shrinks its measured width to fit the
 * currently selected item plus the background's padding. It also lets callers change the selection
 * while the item-selected listener is detached.
 */
package com.quadalix.seltania.v2.components;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

public class JustFitSpinner extends AppCompatSpinner {

    /**
     * While true, onMeasure narrows the width. setShouldFit toggles it.
     */
    boolean shouldFit = true;
    /**
     * Listener held aside while setSelectionWithoutCallingListener runs; it is non-null only until
     * the posted restore runs.
     */
    OnItemSelectedListener savedItemSelectedListener;

    public JustFitSpinner(Context context) {
        super(context);
    }

    public JustFitSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JustFitSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public JustFitSpinner(Context context, int mode) {
        super(context, mode);
    }

    public JustFitSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    /**
     * Returns 0 when there is no adapter or no selection. Otherwise it inflates a fresh item view
     * (no convertView) and measures it with UNSPECIFIED specs to get its natural width, then adds
     * the background's left and right padding.
     */
    private int measureSelectedItemWidth(SpinnerAdapter adapter, Drawable background) {
        int newWidth = 0;

        if (adapter != null && this.getSelectedItemPosition() != INVALID_POSITION) {
            View itemView = adapter.getView(this.getSelectedItemPosition(), null, this);

            if (itemView.getLayoutParams() == null)
                itemView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            itemView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(
                    0, MeasureSpec.UNSPECIFIED));

            newWidth = itemView.getMeasuredWidth();

            // Add background padding to measured width
            if (background != null) {
                Rect tempRect = new Rect();
                background.getPadding(tempRect);
                newWidth += tempRect.left + tempRect.right;
            }
        }

        return newWidth;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Exact and unspecified width specs keep super's measurement. For example, an item of 180
        // with padding 16 and 16 gives 212, which becomes 200 if the spec size is 200.
        if (shouldFit && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            // we specify in measured width the maximum possible width
            // we want to reduce it to the size needed to display the selected item view
            int ourWidth = measureSelectedItemWidth(getAdapter(), getBackground());
            int currentWidth = getMeasuredWidth();
            currentWidth = ourWidth;
            // never exceed the maximum width allowed by the parent
            currentWidth = Math.min(currentWidth, MeasureSpec.getSize(widthMeasureSpec));
            setMeasuredDimension(currentWidth, getMeasuredHeight());
        }
    }

    /**
     * The listener is captured only if none is already held, so repeated calls before the post
     * runs still restore the original listener. Restoration is posted to run after the current
     * message.
     */
    public void setSelectionWithoutCallingListener(int position) {
        if (savedItemSelectedListener == null)
            savedItemSelectedListener = getOnItemSelectedListener();

        setOnItemSelectedListener(null);
        setSelection(position);
        post(new Runnable() {
            @Override
            public void run() {
                if (savedItemSelectedListener != null) {
                    setOnItemSelectedListener(savedItemSelectedListener);
                    savedItemSelectedListener = null;
                }
            }
        });
    }

    public void setShouldFit(boolean shouldFit) {
        this.shouldFit = shouldFit;
        // Marks the view for re-measure on the next layout pass without scheduling a layout.
        forceLayout();
    }
}
