/*
 * Maps a fixed range of wheel indices to days counted from the current moment. getItemText labels
 * an index, getIndexForTime turns a timestamp into an index, and getTimeForItem turns an index
 * back into local midnight of that day. All three read the clock on each call, so the mapping
 * moves forward when the date changes.
 */
package com.quadalix.seltania.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.util.TimeUtils;
import com.quadalix.seltania.widgets.wheel.adapters.AbstractWheelTextAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AbsoluteDateWheelAdapter extends AbstractWheelTextAdapter {
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE d MMM");
    private Calendar calendar = Calendar.getInstance();

    public AbsoluteDateWheelAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemsCount() {
        // The 10000 rows give 4999 days before today at indices 0..4998 and 5000 days after it at
        // indices 5000..9999.
        return 10000;
    }

    // Item 4999 is today; items before it are past days, items after it future days
    public int getIndexForTime(long time) {
        long now = System.currentTimeMillis();
        long diff = TimeUtils.daysBetween(time, now);
        // The offset is negated for times at or before now, so a time two days back, where
        // daysBetween gives 2, maps to index 4997.
        if (time <= now)
            diff = -diff;

        return (int) diff + (int) 4999;
    }

    @Override
    protected CharSequence getItemText(int index) {
        index = index - 4999;

        String text = "";

        if (index == 0) {
            text = context.getString(R.string.single_today);
        } else {
            // The shared calendar is reset to now before each offset is added, so one label never
            // builds on the offset of an earlier call.
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.DAY_OF_YEAR, index);
            text = dateFormat.format(calendar.getTime());
        }

        return text;
    }

    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textSizeMedium));
        view.setGravity(Gravity.RIGHT);
    }

    public long getTimeForItem(int index) {
        index = index - 4999;

        java.util.Calendar localC = java.util.Calendar.getInstance();
        localC.setTimeInMillis(System.currentTimeMillis());
        // Clearing the time fields returns midnight of the chosen day. For example, index 5000
        // gives offset 1, which is the start of tomorrow.
        localC.set(java.util.Calendar.HOUR_OF_DAY, 0);
        localC.set(java.util.Calendar.MINUTE, 0);
        localC.set(java.util.Calendar.SECOND, 0);
        localC.set(java.util.Calendar.MILLISECOND, 0);

        if (index != 0)
            localC.add(java.util.Calendar.DAY_OF_YEAR, index);

        return localC.getTimeInMillis();
    }

}
