/*
 * Maps an inclusive integer range onto wheel positions and shows each number as centered text;
 * valueAt and indexOf convert between positions and values.
 */
package com.quadalix.seltania.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.widgets.wheel.adapters.AbstractWheelTextAdapter;

public class SimpleNumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;
	
    // Constructors
    public SimpleNumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive, so min 5 and max 10 give 6 items.
        return maxValue - minValue + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return "" + valueAt(index);
    }

    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.date_picker_wheel_text_size));
        view.setGravity(Gravity.CENTER);
    }

    public int valueAt(int index) {
        // Index 0 is minValue; with min 5, index 3 gives 8.
        return minValue + index;
    }
    public int indexOf(int value) {
      // This is the inverse of valueAt and has no range check: with min 5, value 7 gives 2, and
      // any value below min gives a negative index.
      return value - minValue;
    }
}
