/*
 * A GridView that keeps its own copies of the column count, column width and horizontal spacing.
 * Each setter stores the value before passing it on to GridView, and the matching getters return
 * only that stored copy instead of asking the superclass. getAvailableWidth reports a width for
 * callers and uses the view's laid-out width when no value of its own is held.
 */
package com.jalvoto.android.commontools.app.design.bottomsheet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import androidx.annotation.VisibleForTesting;

@VisibleForTesting
public class BottomSheetPinnedSectionGridView extends GridView {

    // Local copies of the values passed to the corresponding setters
    private int numColumns;

    private int columnWidth;

    private int horizontalSpacing;

    // Falls back to getWidth() while zero
    private int availableWidth;

    public BottomSheetPinnedSectionGridView(Context context) {
        this(context, null);
    }

    public BottomSheetPinnedSectionGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomSheetPinnedSectionGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getAvailableWidth() {
        // While availableWidth is 0 this returns the laid-out width, which is itself 0 until the
        // first layout pass has run.
        return availableWidth == 0 ? getWidth() : availableWidth;
    }

    @Override
    public int getColumnWidth() {
        return columnWidth;
    }

    @Override
    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    @Override
    public int getNumColumns() {
        // Returns the value stored by the override below, so it is 0 if setNumColumns has never
        // run on this instance.
        return numColumns;
    }

    @Override
    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
        // The local copy is stored first, so the getter above agrees with what was most recently
        // handed to GridView.
        super.setColumnWidth(columnWidth);
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        super.setHorizontalSpacing(horizontalSpacing);
    }

    @Override
    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        super.setNumColumns(numColumns);
    }
}
