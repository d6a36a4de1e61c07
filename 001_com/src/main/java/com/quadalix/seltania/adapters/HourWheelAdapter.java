/*
 * Feeds hour numbers to a wheel picker. Count and gravity can be changed, so one class serves both
 * 24-hour and 12-hour wheels. Labels are plain numbers with no padding.
 */
package com.quadalix.seltania.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.widgets.wheel.adapters.AbstractWheelTextAdapter;

public class HourWheelAdapter extends AbstractWheelTextAdapter {

    int gravity = Gravity.RIGHT;
    /**
     * Defaults to a 24-hour wheel labelled 0 to 23.
     */
    int count = 24;

    public HourWheelAdapter(Context context) {
        super(context);
    }


    public HourWheelAdapter(Context context, int itemResource) {
        super(context, itemResource);
    }


    public HourWheelAdapter(Context context, int itemResource, int itemTextResource) {
        super(context, itemResource, itemTextResource);
    }

    @Override
    public int getItemsCount() {
        return count;
    }

    /**
     * With count 24, index 9 shows "9"; with count 12, index 11 shows "12".
     */
    @Override
    protected CharSequence getItemText(int index) {
        // A 12-hour wheel shows 1..12 instead of 0..11
        return "" + (index + (count == 12 ? 1 : 0));
    }

    @Override
    protected void configureTextView(TextView textView) {
        super.configureTextView(textView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.wheel_text_font_size));
        // Gravity is read here, so setGravity only affects text views configured after the call.
        textView.setGravity(gravity);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setCount(int count) {
        // Any count other than 12 shows raw indexes, so count 10 gives labels 0 to 9.
        this.count = count;
    }
}
