/*
 * Draws a centred row of dots, one for each page of a ViewPager, and fills the dot of the current
 * page. setViewPager registers the indicator as the pager's page-change listener. onPageSelected
 * then updates currentPage and redraws, and every page event is also passed on to the listener
 * given to setOnPageChangeListener. The dot count is read from the adapter at each draw, so
 * nothing is drawn until a pager with a non-empty adapter is bound.
 */
package com.quadalix.seltania.v2.components.pagers.vpi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of the bound ViewPager; the current page's dot is filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Dot radius in pixels: 3 dp, so 9 px at density 3. The spacing in onDraw derives from it.
	 */
	private final float radius;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 3 * getResources().getDisplayMetrics().density;
		fillPaint.setColor(Color.GRAY);
		strokePaint.setColor(Color.LTGRAY);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Unregisters from the old pager first, so a replaced pager no longer moves the dots.
		if (viewPager != null)
			viewPager.removeOnPageChangeListener(this);
		viewPager = view;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(this);
			// Takes the pager's current page so the right dot is filled before any page event
			// arrives.
			currentPage = viewPager.getCurrentItem();
		}
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		if (viewPager != null)
			viewPager.setCurrentItem(item);
		// Set even without a pager, so the fill still follows the requested page.
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void bindPage(ViewPager viewPager, int page) {
		setViewPager(viewPager);
		setCurrentItem(page);
	}

	@Override
	public void reset() {
		// With no pager bound, the first dot becomes the current one.
		currentPage = viewPager != null ? viewPager.getCurrentItem() : 0;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The indicator occupies the pager's listener slot, so it forwards every event to the
		// outside listener.
		if (listener != null)
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null)
			listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null)
			listener.onPageScrollStateChanged(state);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null || viewPager.getAdapter() == null)
			return;
		int count = viewPager.getAdapter().getCount();
		if (count == 0)
			return;
		// Dot centres stand gap = 3r apart, and the row spans count*2r + (count-1)*r. With r = 3,
		// 3 dots and a width of 100: total is 18 + 6 = 24, the first centre is (100-24)/2 + 3 =
		// 41, and the centres are 41, 50 and 59.
		float gap = radius * 3;
		float totalWidth = count * radius * 2 + (count - 1) * (gap - radius * 2);
		float x = (getWidth() - totalWidth) / 2f + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * gap, y, radius, i == currentPage ? fillPaint : strokePaint);
		}
	}
}
