/*
 * Supplies a two-row wheel offering before and after. Its row indices match the BEFORE and AFTER
 * constants, so the selected index can be compared to them directly.
 */
package com.quadalix.seltania.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.widgets.wheel.adapters.AbstractWheelTextAdapter;

public class BeforeAfterWheelAdapter extends AbstractWheelTextAdapter {

    public static final int BEFORE = 0x00;
    public static final int AFTER = 0x01;

    /**
     * Constructor
     */
    public BeforeAfterWheelAdapter(Context context) {
        super(context);
    }


    @Override
    public int getItemsCount() {
        return 2;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Index 0 shows the before label. Every other index, not only 1, shows the after label.
        return context.getString(index == 0x00 ? R.string.single_before : R.string.single_after);
    }

    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textSizeMedium));
        view.setGravity(Gravity.LEFT);
    }
}
