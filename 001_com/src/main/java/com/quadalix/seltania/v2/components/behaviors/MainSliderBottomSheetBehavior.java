/*
 * Pads the bottoms of a MainSliderFrameLayout's left, center and right panel lists by the height
 * of a BottomOverlappingSheetInterface sheet while that sheet sits fully in place. Each change or
 * removal of such a sheet goes through updatePanelPaddings, which computes the overlap, stops if
 * it equals lastTranslation, and otherwise sets each panel's bottom padding to its base plus the
 * overlap. Each panel's base padding is captured once, when that panel is first adjusted, so later
 * updates always start from the original value.
 */
package com.quadalix.seltania.v2.components.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.quadalix.seltania.v2.components.BottomOverlappingSheetInterface;
import com.quadalix.seltania.v2.components.slidingpanels.MainSliderFrameLayout;

public class MainSliderBottomSheetBehavior extends AppBarLayout.ScrollingViewBehavior {
	/**
	 * The last overlap applied; it starts at 0, so a first update with no overlap returns early
	 * and captures no base padding.
	 */
	private float lastTranslation;
	private int leftPanelBasePadding = -1;
	private int centerPanelBasePadding = -1;
	private int rightPanelBasePadding = -1;


	public MainSliderBottomSheetBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
    }

	private float computeSheetOverlap(CoordinatorLayout parent, MainSliderFrameLayout sliderLayout, View bottomSheet) {
        float offset = 0;

        // Only a sheet whose translationY is exactly 0 counts; while it slides the overlap is 0,
        // so padding jumps between the two values rather than following the slide.
        if (
                (bottomSheet instanceof BottomOverlappingSheetInterface)
                    &&
                        (bottomSheet.getTranslationY() == 0)
            )
            offset = bottomSheet.getHeight();

        return offset;
    }

    private void updatePanelPaddings(CoordinatorLayout parent, MainSliderFrameLayout sliderFrameLayout, View dependency) {
		// Example: a base padding of 16 and a 120px sheet at rest give 136 on each panel; once the
		// sheet moves to translationY 5 the offset is 0 and the panels go back to 16.
		float offset = Math.abs(computeSheetOverlap(parent, sliderFrameLayout, dependency));

		if (lastTranslation == offset) {
		    return;
        }

        if ((sliderFrameLayout.getLeftPanelAdjustableScrolllistProvider() != null) &&
                (sliderFrameLayout.getLeftPanelAdjustableScrolllistProvider() instanceof MainSliderFrameLayout.ISliderPanelChildAdjustableScollableListProvider)
        ) {
            final View child = (View) sliderFrameLayout.getLeftPanelAdjustableScrolllistProvider().getChildScrollViewToAdjust();
            // -1 marks the base padding as not yet captured. It is read from the list's current
            // bottom padding.
            if (leftPanelBasePadding < 0)
                leftPanelBasePadding = child.getPaddingBottom();

            int adjustment = leftPanelBasePadding;

            // offset is not negative after Math.abs, so the result is the base plus the truncated
            // offset.
            if (offset != 0)
                adjustment = (int) Math.max(adjustment, adjustment + offset);

            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), adjustment);
        }

        if ((sliderFrameLayout.getCenterPanelAdjustableScrolllistProvider() != null) &&
                (sliderFrameLayout.getCenterPanelAdjustableScrolllistProvider() instanceof MainSliderFrameLayout.ISliderPanelChildAdjustableScollableListProvider)
        ) {
            final View child = (View) sliderFrameLayout.getCenterPanelAdjustableScrolllistProvider().getChildScrollViewToAdjust();
            if (centerPanelBasePadding < 0)
                centerPanelBasePadding = child.getPaddingBottom();

            int adjustment = centerPanelBasePadding;

            if (offset != 0)
                adjustment = (int) Math.max(adjustment, adjustment + offset);

            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), adjustment);
        }

        if ((sliderFrameLayout.getRightPanelAdjustableScrolllistProvider() != null) &&
                (sliderFrameLayout.getRightPanelAdjustableScrolllistProvider() instanceof MainSliderFrameLayout.ISliderPanelChildAdjustableScollableListProvider)
        ) {
            final View child = (View) sliderFrameLayout.getRightPanelAdjustableScrolllistProvider().getChildScrollViewToAdjust();

            // The right panel is skipped when its provider returns no scroll view.
            if (child  != null) {
                if (rightPanelBasePadding < 0)
                    rightPanelBasePadding = child.getPaddingBottom();

                int adjustment = rightPanelBasePadding;

                if (offset != 0)
                    adjustment = (int) Math.max(adjustment, adjustment + offset);

                child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), adjustment);
            }
        }

        lastTranslation = offset;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
	    return super.layoutDependsOn(parent, child, dependency) || ((dependency instanceof BottomOverlappingSheetInterface));
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
	    super.onDependentViewChanged(parent, child, dependency);
		if (dependency instanceof BottomOverlappingSheetInterface) {
			// The cast expects this behavior to be attached only to a MainSliderFrameLayout; any
			// other view type throws ClassCastException.
			updatePanelPaddings(parent, (MainSliderFrameLayout) child, dependency);
		}
        return false;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
	    super.onDependentViewRemoved(parent, child, dependency);
		if (dependency instanceof BottomOverlappingSheetInterface) {
			// Removal runs the same calculation, using the removed sheet's last height and
			// translation.
			updatePanelPaddings(parent, (MainSliderFrameLayout) child, dependency);
		}
    }
}
