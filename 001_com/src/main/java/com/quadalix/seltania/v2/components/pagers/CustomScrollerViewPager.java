/*
 * Gates ViewPager's touch handling on a single flag. When paging is off, both touch hooks return
 * false without calling the superclass, so drags neither start nor continue a swipe. Page changes
 * made in code are not affected.
 */
package com.quadalix.seltania.v2.components.pagers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping between pages can be turned off; setCurrentItem works either way.
 */
public class CustomScrollerViewPager extends ViewPager {
	private boolean pagingEnabled = true;

	public CustomScrollerViewPager(Context context) {
		super(context);
	}

	public CustomScrollerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onTouchEvent(event);
	}
}
