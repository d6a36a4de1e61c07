/*
 * Lets an upward drag pull the content up with damping once this NestedScrollView can scroll no
 * further down, moving the first child and an optional footer view together and easing them back
 * on release. onTouchEvent captures the drag start in touchStartY, translates both views on later
 * moves, and on up or cancel animates them back to 0 and clears touchStartY; each event is then
 * still handed to NestedScrollView. setIsOverscrolling reports only real state changes to the
 * callback.
 */
package com.quadalix.seltania.v2.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.widget.NestedScrollView;

import com.quadalix.seltania.R;

public class SpringingNestedScrollView extends NestedScrollView {


	/** The view that moves along with the content */
	private View footerView;

	/** The y position where the overscroll drag started */
	private float touchStartY = 0;

	/**
	 * Starts true, so the first pull at the bottom fires no callback; the first notification comes
	 * when a downward move or the end of the settle-back animation sets it false.
	 */
	private boolean isOverscrolling = true;

	private static final float OVERSCROLL_DAMPING = 0.80f;
	private static final float DRAG_FRACTION = 0.05f;
	private float maxOverScroll;

	private OverScrollCallback overScrollCallback;

	public interface OverScrollCallback {
		void onOverscrollChanged(boolean isOverscrolling);
	}

	/** Construct this view with the given context */
	public SpringingNestedScrollView(Context context) {
		this(context, null);
	}

	/** Construct this view with the given context and attributes */
	public SpringingNestedScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/** Construct this view with the given context, attributes and default style */
	public SpringingNestedScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setOverScrollMode(View.OVER_SCROLL_NEVER);

		// read the styled attributes
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SpringingNestedScrollView);

		// Without the attribute the limit is Float.MAX_VALUE, so the undamped window is huge and
		// the drag is applied one to one.
		maxOverScroll = a.getDimension(R.styleable.SpringingNestedScrollView_maxOverScroll, Float.MAX_VALUE);

		a.recycle();

	}

	/**
	 *  @return a delta value computed based on the delta of
	 *          touch event y coordinate
	 */
	private float computeDampedDelta(MotionEvent event) {
		// Example with maxOverScroll 400px: the limit is 20, a drag of -100 gives -(20 + 80 * 0.2)
		// = -36, and a drag of -15 is returned unchanged. Callers pass only upward drags, so the
		// result is negative either way.
		float deltaY = event.getY() - touchStartY;
		float limit = maxOverScroll * DRAG_FRACTION;
		if (Math.abs(deltaY) >= limit) {
			return -1*(limit + (Math.abs(deltaY) - limit) * (1 - OVERSCROLL_DAMPING));
		}
		return deltaY;

	}

	private void setIsOverscrolling(boolean isOverscrolling) {
		if (this.isOverscrolling != isOverscrolling) {
			this.isOverscrolling = isOverscrolling;
			if (overScrollCallback != null) {
				overScrollCallback.onOverscrollChanged(this.isOverscrolling);
			}
		}
	}

	public boolean isAtTop() {
		return !canScrollVertically(-1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE: {

				if (isAtBottom()){
					// 0 means no overscroll drag is in progress; the first move at the bottom
					// captures the start and stops any running settle-back animation so it doesn't
					// fight the new drag.
					if (touchStartY == 0) {
						touchStartY = event.getY();
						if (getChildAt(0) != null){
							getChildAt(0).animate().cancel();
						}
						if (footerView != null) {
							footerView.animate().cancel();
						}
					}

					// A drag further than maxOverScroll from the start leaves the views where they
					// were last set.
					if (event.getY() < touchStartY && Math.abs(event.getY() - touchStartY) <= maxOverScroll) {
						setIsOverscrolling(true);
						final float delta = computeDampedDelta(event);

						if (getChildAt(0) != null){
							getChildAt(0).setTranslationY(delta);
						}
						if (footerView != null) {
							footerView.setTranslationY(delta);
						}
					} else if (event.getY() >= touchStartY) {
						setIsOverscrolling(false);
					}
				}
			break;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				//
				// reset the swiping animation and touch states
				//
				if (getChildAt(0) != null && getChildAt(0).getTranslationY() != 0) {
					getChildAt(0).animate()
							.setDuration(170)
							.translationY(0)
							.setInterpolator(new DecelerateInterpolator())
							.withEndAction(() -> setIsOverscrolling(false));

					if (footerView != null){
						footerView.animate()
								.setDuration(170)
								.setInterpolator(new DecelerateInterpolator())
								.translationY(0);
					}

				}

                // Cleared on every up or cancel, even when nothing moved, so the next drag
                // captures a fresh start.
                touchStartY = 0;
		}

		return super.onTouchEvent(event);
	}

	/** Set the footer view to move down/up */
	public void setFooterView(View footer) {
		footerView = footer;
	}


	public void setOverScrollCallback(OverScrollCallback callback) {
		this.overScrollCallback = callback;
	}

	public boolean isAtBottom() {
		return !canScrollVertically(1);
	}
}
