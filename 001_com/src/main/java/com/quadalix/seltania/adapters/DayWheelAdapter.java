/*
 * Supplies a thirty-row numeric wheel that shows index i as i+1, so the values run from 1 to 30
 * and the selected index is one less than the shown number.
 */
package com.quadalix.seltania.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.widgets.wheel.adapters.AbstractWheelTextAdapter;

public class DayWheelAdapter extends AbstractWheelTextAdapter {
	/**
	 * Constructor
	 */
	public DayWheelAdapter(Context context) {
		super(context);
	}

	/**
	 * Constructor
	 */
	public DayWheelAdapter(Context context, int itemResource) {
		super(context, itemResource);
	}

	/**
	 * Constructor
	 */
	public DayWheelAdapter(Context context, int itemResource, int itemTextResource) {
		super(context, itemResource, itemTextResource);
	}

	@Override
	public int getItemsCount() {
		return 30;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// Index 0 shows 1 and index 29 shows 30. There is no bounds check, so a larger index keeps
		// counting upward.
		return "" + (index + 1);
	}

	@Override
	protected void configureTextView(TextView view) {
		super.configureTextView(view);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textSizeMedium));
		view.setGravity(Gravity.RIGHT);		
	}

}
