/*
 * Contract for a page indicator that also listens to ViewPager page changes, is bound to a pager,
 * moves to items and resets.
 */
package com.quadalix.seltania.v2.components.pagers.vpi;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	public void setViewPager(ViewPager view);

	public void setCurrentItem(int item);

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	public void bindPage(ViewPager viewPager, int page);

	public void reset();
}
