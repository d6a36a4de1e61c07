/*
 * Holds a FrameLayout's bit mask of the panels it sits above, along with a vertical top offset and
 * the layout height read from its XML attributes. The mask starts as the start-panel flag, and the
 * sliding_position attribute or the setter can replace it. The three isAbove checks each test one
 * bit, so more than one can be true at once.
 */
package com.quadalix.seltania.v2.components.slidingpanels.toolbars;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.quadalix.seltania.R;

/**
 * This class implements a toolbar that can be aligned to different positions in the sliding panel.
 * It subclasses FrameLayout so that developers also have the flexibility to align items inside
 * the toolbar
 */
public class SlidingPanelToolbar extends FrameLayout {
    /**
     * Stays -1 when no attribute set is given or when the layout height cannot be read as a
     * dimension.
     */
    private int wantedHeight = -1;
    public int toolbarPosition = SlidingPanelToolbarPosition.ABOVE_START_PANEL.getFlag();
    public float topOffsetY = 0;

    public boolean isAboveCenterPanel() {
        // True whenever the center bit is set, whatever other bits hold; with mask 3 this and
        // isAboveStartPanel both return true.
        return (getToolbarPosition() & SlidingPanelToolbarPosition.ABOVE_CENTER_PANEL.getFlag()) ==
                SlidingPanelToolbarPosition.ABOVE_CENTER_PANEL.getFlag();
    }

    public boolean isAboveEndPanel() {
        return (getToolbarPosition() & SlidingPanelToolbarPosition.ABOVE_END_PANEL.getFlag()) ==
                SlidingPanelToolbarPosition.ABOVE_END_PANEL.getFlag();
    }

    public boolean isAboveStartPanel() {
        return (getToolbarPosition() & SlidingPanelToolbarPosition.ABOVE_START_PANEL.getFlag()) ==
                SlidingPanelToolbarPosition.ABOVE_START_PANEL.getFlag();
    }

    /**
     * Flags that control the position of the toolbar above the panelset
     */
    public enum SlidingPanelToolbarPosition {
        ABOVE_START_PANEL,
        ABOVE_CENTER_PANEL,
        ABOVE_END_PANEL;

        public int getFlag() {
            // Each constant maps to one bit (start 1, center 2, end 4), so positions can be OR-ed
            // together; start plus end gives 5.
            return 1 << ordinal();
        }
    }

    public SlidingPanelToolbar(Context context) {
        this(context, null);
    }

    public SlidingPanelToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingPanelToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    new int[]{android.R.attr.layout_height});

            try {
                // If the value cannot be read as a dimension, the read throws and the catch falls
                // back to -1; the array is recycled either way.
                wantedHeight = a.getDimensionPixelSize(0, -1);
            } catch (Exception ex) {
                wantedHeight = -1;
            } finally {
                a.recycle();
            }

            a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.SlidingPanelToolbar,
                    0, 0
            );

            if (a != null) {
                // The start-panel default applies only when the attribute is absent; a value that
                // is present replaces the whole mask.
                if (a.hasValue(R.styleable.SlidingPanelToolbar_sliding_position))
                    toolbarPosition = a.getInt(R.styleable.SlidingPanelToolbar_sliding_position, SlidingPanelToolbarPosition.ABOVE_START_PANEL.getFlag());

                a.recycle();
            }
        }
    }

    public int getToolbarPosition() {
        return toolbarPosition;
    }

    public void setToolbarPosition(int toolbarPosition) {
        // Takes a raw mask that callers build from getFlag values; nothing here checks it.
        this.toolbarPosition = toolbarPosition;
    }

    public int getWantedHeight() {
        return wantedHeight;
    }

    public float getTopOffsetY() {
        return topOffsetY;
    }

    public void setTopOffsetY(float topOffsetY) {
        this.topOffsetY = topOffsetY;
    }
}
