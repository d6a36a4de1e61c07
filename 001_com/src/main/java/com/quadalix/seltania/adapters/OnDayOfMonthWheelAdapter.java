/*
 * Supplies the ordinal choices for a monthly rule on a wheel picker: first through fifth, then
 * last, all read from string resources. Text is left-aligned at the shared wheel font size.
 */
package com.quadalix.seltania.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.widgets.wheel.adapters.AbstractWheelTextAdapter;

public class OnDayOfMonthWheelAdapter extends AbstractWheelTextAdapter {

    public OnDayOfMonthWheelAdapter(Context context) {
        super(context);
    }


    public OnDayOfMonthWheelAdapter(Context context, int itemResource) {
        super(context, itemResource);
    }


    public OnDayOfMonthWheelAdapter(Context context, int itemResource, int itemTextResource) {
        super(context, itemResource, itemTextResource);
    }

    @Override
    public int getItemsCount() {
        // Six entries. Indexes 0 to 4 are the ordinals first to fifth, and index 5 is "last"
        // instead of "sixth".
        return 6;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Indexes outside 0..5 match no case and leave this placeholder.
        String date = "n/a";
        switch (index) {
            case 0:
                date = context.getString(R.string.first);
                break;
            case 1:
                date = context.getString(R.string.second);
                break;
            case 2:
                date = context.getString(R.string.third);
                break;
            case 3:
                date = context.getString(R.string.fourth);
                break;
            case 4:
                date = context.getString(R.string.fifth);
                break;
            case 5:
                date = context.getString(R.string.last);
                break;

        }
        return date;
    }

    @Override
    protected void configureTextView(TextView textView) {
        super.configureTextView(textView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.wheel_text_font_size));
        // Applied after the base setup, so this size and gravity take precedence.
        textView.setGravity(Gravity.LEFT);
    }
}
