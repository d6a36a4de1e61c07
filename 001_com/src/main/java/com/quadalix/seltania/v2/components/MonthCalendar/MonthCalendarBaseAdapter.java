/*
 * Abstract grid adapter contract that MonthCalendarView drives: it moves the displayed month, sets
 * or clears the selection, highlights a tapped cell and reads back the selected instant.
 */
package com.quadalix.seltania.v2.components.MonthCalendar;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.Calendar;

public abstract class MonthCalendarBaseAdapter extends BaseAdapter {

    public abstract void setSelectedView(View v);

    public abstract void setDisplayedMonth(Calendar someDayInMonth);

    public abstract void setSelectedDate(Calendar selectedDate);

    public abstract void setToday(Calendar today);

    public abstract long getSelectedTime();
}
