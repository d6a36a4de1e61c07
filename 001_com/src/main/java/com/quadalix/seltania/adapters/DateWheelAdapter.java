/*
 * Builds a fixed list of day starts running from about 300 days before to 300 days after the
 * moment of construction, and serves them as wheel rows. The list is computed once, so row indices
 * do not move later, but the today label is checked against the clock on each call. indexOfDate
 * and getDateForItem convert between timestamps and rows. Every method uses one shared Calendar as
 * scratch space, so calls must not overlap across threads.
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateWheelAdapter extends AbstractWheelTextAdapter {
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EE dd MM");
    private Calendar calendar = Calendar.getInstance();
    private List dates = new ArrayList();

    public DateWheelAdapter(Context context) {
        super(context);
        // Both bounds keep the current time of day. populateDates truncates only the start to
        // midnight.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.DAY_OF_YEAR, -300);
        long start = calendar.getTimeInMillis();

        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.DAY_OF_YEAR, 300);
        long end = calendar.getTimeInMillis();

        populateDates(start, end);
    }

    private void populateDates(long start, long end) {
        dates.clear();

        calendar.setTimeInMillis(start);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // The do-while always adds at least one entry. Stepping a day at a time from midnight 300
        // days back up to the last midnight not past now plus 300 days gives 601 entries.
        do {
            dates.add(Long.valueOf(calendar.getTimeInMillis()));
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        } while (calendar.getTimeInMillis() <= end);
    }

    @Override
    public int getItemsCount() {
        return dates.size();
    }

    public int indexOfDate(long date) {
        calendar.setTimeInMillis(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The date is truncated to midnight first, so any time within a listed day matches.
        // indexOf compares boxed Long values with equals and returns -1 for a day outside the
        // range.
        return dates.indexOf(calendar.getTimeInMillis());
    }

    @Override
    protected CharSequence getItemText(int index) {
        long date = (Long) dates.get(index);

        String text = "";

        // Each label is checked against the current clock, so the today label can move to another
        // row without the list changing.
        if (TimeUtils.isToday(date)) {
            text = context.getString(R.string.single_today);
        } else {
            text = dateFormat.format(date);
        }

        return text;
    }

    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textSizeMedium));
        view.setGravity(Gravity.CENTER);
    }

    public long getDateForItem(int index) {
        return ((Long) dates.get(index)).longValue();
    }

}
