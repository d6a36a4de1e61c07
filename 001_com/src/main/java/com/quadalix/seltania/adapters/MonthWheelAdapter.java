/*
 * Lists the twelve month names on a wheel, each formatted through one Calendar and one
 * SimpleDateFormat held by the adapter instance. Each getItemText call moves the shared Calendar
 * to the requested month before formatting, so its state only matters within a single call.
 */
package com.quadalix.seltania.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.widgets.wheel.adapters.AbstractWheelTextAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MonthWheelAdapter extends AbstractWheelTextAdapter {

    private Calendar calendar = Calendar.getInstance();
    /**
     * The MMMM pattern gives the full month name in the default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM");

    public MonthWheelAdapter(Context context) {
        super(context);
    }


    public MonthWheelAdapter(Context context, int itemResource) {
        super(context, itemResource);
    }


    public MonthWheelAdapter(Context context, int itemResource, int itemTextResource) {
        super(context, itemResource, itemTextResource);
    }

    @Override
    public int getItemsCount() {
        return 12;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Avoid rolling over into the next month when today's day doesn't exist in that month
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar months count from zero, so index 0 gives January and 11 gives December, both in
        // the calendar's current year.
        calendar.set(Calendar.MONTH, index);
        return dateFormat.format(calendar.getTime());
    }

    @Override
    protected void configureTextView(TextView textView) {
        super.configureTextView(textView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.wheel_text_font_size));
        // Month names are left-aligned, unlike the centred minute and weekday wheels.
        textView.setGravity(Gravity.LEFT);
    }

}
