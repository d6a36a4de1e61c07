/*
 * Touch input reaches the ViewPager only after setSwipingEnabled(true); with swiping off, which is
 * the default, pages change only through calls such as setCurrentItem.
 */
package com.quadalix.seltania.v2.components.pagers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose pages change only from code while swiping is disabled (the default).
 */
public class NonSwipeableViewPager extends ViewPager {
	private boolean swipingEnabled = false;

	public NonSwipeableViewPager(Context context) {
		super(context);
	}

	public NonSwipeableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipingEnabled(boolean enabled) {
		this.swipingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The && skips the pager's own gesture handling while swiping is off, so touches are
		// neither taken from child views nor consumed here.
		return swipingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipingEnabled && super.onTouchEvent(event);
	}
}
