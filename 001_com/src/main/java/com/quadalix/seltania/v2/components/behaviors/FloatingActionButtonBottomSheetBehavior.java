/*
 * Moves a FloatingActionButton up when a BottomOverlappingSheetInterface view overlaps it, on top
 * of the stock FloatingActionButton.Behavior handling. Each change of such a view recomputes the
 * button's translationY from that view's height and translation, and removing it resets the
 * translation to 0.
 */
package com.quadalix.seltania.v2.components.behaviors;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quadalix.seltania.v2.components.BottomOverlappingSheetInterface;

public class FloatingActionButtonBottomSheetBehavior extends FloatingActionButton.Behavior {

	private Rect tempRect;
	private ValueAnimator animator;
	private float lastOffset;

	public FloatingActionButtonBottomSheetBehavior(Context context, AttributeSet attrs) {

	}

	private float computeTranslationY(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
		float offset = 0;

		if (dependency instanceof BottomOverlappingSheetInterface) {
			if (parent.doViewsOverlap(child, dependency)) {
				// The visible part of the sheet as a negative value, capped at 0.
				offset = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
			}
		}

		// The button moves only once the offset exceeds 82% of its height. Example: a 56px button
		// (45.92) over a 200px sheet at translation 0 gets -154.08; the same sheet at translation
		// 180 gives offset -20, and the button stays at 0.
		if (child.getHeight() * 0.82 + offset <= 0) {
			return (float)(offset + child.getHeight() * 0.82);
		} else {
			return 0;
		}

	}

	private void updateTranslation(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
		child.setTranslationY(computeTranslationY(parent, child, dependency));

	}

	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
		return super.layoutDependsOn(parent, child, dependency) || (dependency instanceof BottomOverlappingSheetInterface);
	}

	@Override
	public void onDependentViewRemoved(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
		super.onDependentViewRemoved(parent, child, dependency);
		if (dependency instanceof BottomOverlappingSheetInterface)
			child.setTranslationY(0);
	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
		super.onDependentViewChanged(parent, child, dependency);
		if (dependency instanceof BottomOverlappingSheetInterface) {
			updateTranslation(parent, child, dependency);
		}
		// Returns false because only the translation changes, not the button's layout.
		return false;
	}
}
