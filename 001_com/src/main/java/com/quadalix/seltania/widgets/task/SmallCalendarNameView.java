/*
 * Label that shows a calendar name in the calendar's color, either as white text on a colored
 * gradient or as colored text with no backdrop. setCalendarColor stores the color and fill mode
 * and rebuilds the gradient, and onDraw paints that gradient under the text only in fill mode.
 */
package com.quadalix.seltania.widgets.task;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quadalix.seltania.util.ColorUtils;

public class SmallCalendarNameView extends TextView {

	/**
	 * Defaults to blue with fill on, but no gradient exists until setCalendarColor is first
	 * called, so onDraw paints none before that.
	 */
	private int calendarColor = Color.BLUE;
	private boolean filled = true;
	
	private GradientDrawable highlightDrawable;
	
	public SmallCalendarNameView(Context context) {
		super(context);
		init();
	}

	public SmallCalendarNameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SmallCalendarNameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
	}
	
	private void updateColors() {
		if (filled) {
			// When the view switches to unfilled, the previous gradient is kept, and the filled
			// check in onDraw then skips it.
			highlightDrawable = ColorUtils.getGradientDrawable(calendarColor, 50, 5);
			setTextColor(Color.WHITE);
		} else {
			setTextColor(calendarColor);
		}
	}

	public void setCalendarColor(int color, boolean fill) {		
		this.calendarColor = color;
		this.filled = fill;
		updateColors();
	}
	
	public int getCalendarColor() {
		return this.calendarColor;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if ((highlightDrawable != null) && filled) {
			highlightDrawable.setBounds(0, 0, getWidth(), getHeight());
			highlightDrawable.draw(canvas);			
		}
		super.onDraw(canvas);    	
	}
	
	/**
	 * In fill mode the text stays white either way. Unfilled labels turn white when highlighted
	 * and go back to the calendar color otherwise.
	 */
	public void setHighlighted(boolean value) {
		if (filled) {
			setTextColor(Color.WHITE);
		} else {
			if (value)
				setTextColor(Color.WHITE);
			else
				setTextColor(calendarColor);			
		}
	}
}
