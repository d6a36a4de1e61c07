/*
 * Supplies the seven weekday title cells shown above the month grid. The names are fetched once in
 * the constructor from TimeUtils, using the configured locale and the chosen first weekday. Each
 * cell shows the entry at its position.
 */
package com.quadalix.seltania.v2.components.MonthCalendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.utils.TimeUtils;

/*
This is the BaseAdapter implementation for the calendar weekday titles (M,T,W,T,F,S,S)
 */
public class MonthCalendarWeekdaysAdapter extends BaseAdapter {

    static final String TAG = MonthCalendarWeekdaysAdapter.class.getSimpleName();
    private boolean startOnMonday;
    private String[] weekdayNames;
    private LayoutInflater inflater;
    private Context context;

    public MonthCalendarWeekdaysAdapter(Context context, boolean startOnMonday){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.startOnMonday = startOnMonday;

        // The array must hold at least seven names, because getView indexes it with positions 0 to
        // 6.
        this.weekdayNames = TimeUtils.getWeekdayNames(startOnMonday, context.getResources().getConfiguration().locale, true);
    }

    @Override
    public int getCount() {
        return 7;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView weekDayView;

        // Reuses a recycled cell when the grid offers one and only replaces its text.
        if (convertView == null)
            weekDayView = (TextView) inflater.inflate(R.layout.widget_calendar_weekdays, parent, false);
        else
            weekDayView = (TextView) convertView;

        weekDayView.setText(weekdayNames[position]);

        return weekDayView;
    }
}
