/*
 * Feeds the sixty minutes of an hour to a wheel picker as two-digit labels, centred and sized from
 * the shared wheel font dimension.
 */
package com.quadalix.seltania.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.widgets.wheel.adapters.AbstractWheelTextAdapter;

public class MinuteWheelAdapter extends AbstractWheelTextAdapter {

    public MinuteWheelAdapter(Context context) {
        super(context);
    }


    public MinuteWheelAdapter(Context context, int itemResource) {
        super(context, itemResource);
    }


    public MinuteWheelAdapter(Context context, int itemResource, int itemTextResource) {
        super(context, itemResource, itemTextResource);
    }

    @Override
    public int getItemsCount() {
        // Sixty items, indexes 0 to 59.
        return 60;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Pads single digits with a leading zero: index 5 gives "05", and index 42 gives "42".
        return (index < 10 ? "0" : "") + index;
    }

    @Override
    protected void configureTextView(TextView textView) {
        super.configureTextView(textView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.wheel_text_font_size));
        textView.setGravity(Gravity.CENTER);
    }
}
