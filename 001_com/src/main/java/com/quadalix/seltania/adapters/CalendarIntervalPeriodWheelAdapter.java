/*
 * Supplies a four-row wheel for choosing a calendar period. Each row index equals one of the
 * PERIOD_DAY, PERIOD_WEEK, PERIOD_MONTH and PERIOD_YEAR constants, so the selected index can be
 * used directly as the period value. Only the count, the labels and the centred medium text differ
 * from the base wheel text adapter.
 */
package com.quadalix.seltania.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.widgets.wheel.adapters.AbstractWheelTextAdapter;

public class CalendarIntervalPeriodWheelAdapter extends AbstractWheelTextAdapter {
	public static final int PERIOD_DAY = 0;
	public static final int PERIOD_WEEK = 1;
	public static final int PERIOD_MONTH = 2;
	public static final int PERIOD_YEAR = 3;

	/**
	 * Constructor
	 */
	public CalendarIntervalPeriodWheelAdapter(Context context) {
		super(context);
	}

	/**
	 * Constructor
	 */
	public CalendarIntervalPeriodWheelAdapter(Context context, int itemResource) {
		super(context, itemResource);
	}

	/**
	 * Constructor
	 */
	public CalendarIntervalPeriodWheelAdapter(Context context, int itemResource, int itemTextResource) {
		super(context, itemResource, itemTextResource);
	}

	@Override
	public int getItemsCount() {
		return 4;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// Indices outside 0..3 match no case and keep this n/a label.
		String text = "n/a";
		
		switch (index) {
			// The case values must stay in step with the PERIOD_ constants above, or the labels
			// and the period values will disagree.
			case 0:
				text = context.getString(R.string.single_calendarStartDay);
				break;
			case 1:
				text = context.getString(R.string.single_calendarStartWeek);
				break;
			case 2:
				text = context.getString(R.string.single_calendarStartMonth);
				break;
			case 3:
				text = context.getString(R.string.single_calendarStartYear);
				break;
		}
		
		return text;
	}

	@Override
	protected void configureTextView(TextView view) {
		super.configureTextView(view);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textSizeMedium));
		view.setGravity(Gravity.CENTER);		
	}

}
