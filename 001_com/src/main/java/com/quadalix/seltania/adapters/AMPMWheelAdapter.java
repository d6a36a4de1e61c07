/*
 * Supplies a two-row wheel labelled AM and PM. It extends the base wheel text adapter and
 * overrides only the row count, the label for each index and the text size.
 */
package com.quadalix.seltania.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.widgets.wheel.adapters.AbstractWheelTextAdapter;

public class AMPMWheelAdapter extends AbstractWheelTextAdapter {
    /**
     * Constructor
     */
    public AMPMWheelAdapter(Context context) {
        super(context);
    }

    /**
     * Constructor
     */
    public AMPMWheelAdapter(Context context, int itemResource) {
        super(context, itemResource);
    }

    /**
     * Constructor
     */
    public AMPMWheelAdapter(Context context, int itemResource, int itemTextResource) {
        super(context, itemResource, itemTextResource);
    }

    @Override
    public int getItemsCount() {
        // The count is fixed at two, with index 0 as AM and index 1 as PM.
        return 2;
    }

    @Override
    protected CharSequence getItemText(int index) {
        switch (index) {
            case 0:
                return "AM";
            case 1:
                return "PM";
        }
        // Any index outside 0..1 gets an empty label instead of throwing.
        return "";
    }

    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textSizeMedium));
    }
}
