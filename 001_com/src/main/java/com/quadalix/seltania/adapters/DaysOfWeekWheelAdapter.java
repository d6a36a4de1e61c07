/*
 * Feeds a wheel picker the seven weekday names from string resources in the current locale, with
 * index 0 as Monday and 6 as Sunday. Each text view gets the shared wheel font size and centred
 * text.
 */
package com.quadalix.seltania.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.widgets.wheel.adapters.AbstractWheelTextAdapter;

public class DaysOfWeekWheelAdapter extends AbstractWheelTextAdapter {

    public DaysOfWeekWheelAdapter(Context context) {
        super(context);
    }


    public DaysOfWeekWheelAdapter(Context context, int itemResource) {
        super(context, itemResource);
    }


    public DaysOfWeekWheelAdapter(Context context, int itemResource, int itemTextResource) {
        super(context, itemResource, itemTextResource);
    }

    @Override
    public int getItemsCount() {
        // Fixed at seven, matching cases 0 to 6 in getItemText.
        return 7;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // An index outside 0..6 matches no case in the switch and shows this placeholder.
        String date = "n/a";
        switch (index) {
            case 0:
                date = context.getString(R.string.monday);
                break;
            case 1:
                date = context.getString(R.string.tuesday);
                break;
            case 2:
                date = context.getString(R.string.wednesday);
                break;
            case 3:
                date = context.getString(R.string.thursday);
                break;
            case 4:
                date = context.getString(R.string.friday);
                break;
            case 5:
                date = context.getString(R.string.saturday);
                break;
            case 6:
                date = context.getString(R.string.sunday);
                break;

        }
        return date;
    }

    @Override
    protected void configureTextView(TextView textView) {
        super.configureTextView(textView);
        // getDimension returns pixels, so the size is passed to setTextSize in pixel units.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.wheel_text_font_size));
        // Runs after super.configureTextView, so the size and gravity set here override whatever
        // the base class applied.
        textView.setGravity(Gravity.CENTER);
    }
}
