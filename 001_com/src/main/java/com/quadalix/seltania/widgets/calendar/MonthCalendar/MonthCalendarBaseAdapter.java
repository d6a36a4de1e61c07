/*
 * Declares the calls MonthCalendarView makes on its cell adapter, on top of BaseAdapter, so a
 * different cell adapter can be plugged in.
 */
package com.quadalix.seltania.widgets.calendar.MonthCalendar;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.Calendar;

public abstract class MonthCalendarBaseAdapter extends BaseAdapter {
	public abstract void selectView(View view);
	public abstract void setDisplayedMonth(Calendar newDisplayedMonth);
	public abstract void selectDate(Calendar dateToSelect);
	public abstract long getSelectedTime();
	public abstract void setSelectedDate(Calendar dateToSelect);
}
