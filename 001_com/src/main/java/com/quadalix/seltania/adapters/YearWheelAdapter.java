/*
 * Lists every year from MIN_YEAR to MAX_YEAR as right-aligned wheel text, sized like the other
 * date picker wheels.
 */
package com.quadalix.seltania.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.widgets.wheel.adapters.AbstractWheelTextAdapter;

public class YearWheelAdapter extends AbstractWheelTextAdapter {

    public static final int MIN_YEAR = 1975;
    public static final int MAX_YEAR = 9999;

	
    // Constructors
    public YearWheelAdapter(Context context) {
        super(context);
    }

    public YearWheelAdapter(Context context, int itemResource) {
        super(context, itemResource);
    }

    public YearWheelAdapter(Context context, int itemResource, int itemTextResource) {
        super(context, itemResource, itemTextResource);
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive: 9999 - 1975 + 1 gives 8025 items.
        return MAX_YEAR - MIN_YEAR + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Each position maps straight to a year: index 0 shows 1975 and index 50 shows 2025.
        return "" + (MIN_YEAR + index);
    }

    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.date_picker_wheel_text_size));
        view.setGravity(Gravity.RIGHT);
    }
}
