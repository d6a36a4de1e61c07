/*
 * Supplies the item texts for a wheel that picks how often something repeats: a fixed list of 100
 * localized labels, left-aligned and sized like the date picker wheels.
 */
package com.quadalix.seltania.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.widgets.wheel.adapters.AbstractWheelTextAdapter;

public class RepetitionsWheelAdapter extends AbstractWheelTextAdapter {

    // Constructors
    public RepetitionsWheelAdapter(Context context) {
        super(context);
    }

    public RepetitionsWheelAdapter(Context context, int itemResource) {
        super(context, itemResource);
    }

    public RepetitionsWheelAdapter(Context context, int itemResource, int itemTextResource) {
        super(context, itemResource, itemTextResource);
    }

    @Override
    public int getItemsCount() {
        // The list is fixed at 100 entries: index 0 plus the indexes 1 to 99.
        return 100;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Index 0 stands for endless repetition rather than for a count.
        if (index == 0) return context.getString(R.string.text_label_repeat_forever);
        // Other indexes show one more than the index, so index 1 reads as 2 times and index 99 as
        // 100 times. The number is passed as the format argument of the string resource.
        return context.getString(R.string.text_label_repeat_times, index + 1);
    }

    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.date_picker_wheel_text_size));
        view.setGravity(Gravity.LEFT);
    }
}
