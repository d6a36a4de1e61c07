/*
 * A vertical RecyclerView of months in which one day is picked. The constructor fixes the year
 * range from the current year and installs a SimpleMonthAdapter that is given this view. Through
 * IDatePickerController the view supplies the year range, the week start and a callback for a
 * picked date. The week start and the callback both go through the optional
 * SingleCalendarViewListener, which can be absent.
 */
package com.seltania.vcalendar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.joda.time.LocalDate;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Vertical list of months in which the user taps one day. The listener tells the first day of
 * the week and hears about the tapped day.
 */
public class SingleDateCalendarRecyclerView extends RecyclerView implements IDatePickerController {

    public interface SingleCalendarViewListener {
        int getStartOfWeek();

        void onDaySelected(LocalDate day);
    }

    private static final int YEARS_BACK = 2;
    /**
     * The range is fixed from the year at construction: from that year minus 2 through that year
     * plus 10.
     */
    private static final int YEARS_AHEAD = 10;

    private final SimpleMonthAdapter adapter;
    private final int minYear;
    private SingleCalendarViewListener listener;

    public SingleDateCalendarRecyclerView(Context context) {
        this(context, null);
    }

    public SingleDateCalendarRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleDateCalendarRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Read once through Calendar's default zone; the range does not move if the view outlives
        // the year.
        minYear = Calendar.getInstance().get(Calendar.YEAR) - YEARS_BACK;
        setLayoutManager(new LinearLayoutManager(context));
        setVerticalScrollBarEnabled(false);
        adapter = new SimpleMonthAdapter(context, this);
        setAdapter(adapter);
    }

    public void setCalendarViewListener(SingleCalendarViewListener listener) {
        this.listener = listener;
        // Rebinds every month so that a week start from the new listener can take effect.
        adapter.notifyDataSetChanged();
    }

    /** Marks the day as selected; null clears the selection. */
    public void setSelectedDay(LocalDate day) {
        adapter.setSelectedDay(day);
    }

    public void setTimeZone(TimeZone timeZone) {
        adapter.setTimeZone(timeZone);
    }

    /** Scrolls to the month of the day. */
    public void scrollToDay(LocalDate day, boolean smooth) {
        int position = adapter.getPositionForDate(day);
        // A day outside the adapter's range throws instead of scrolling nowhere.
        if (position < 0 || position >= adapter.getItemCount())
            throw new IllegalArgumentException("Day out of the calendar's range: " + day);
        if (smooth)
            smoothScrollToPosition(position);
        else
            scrollToPosition(position);
    }

    @Override
    public void onDateSelected(LocalDate day) {
        // With no listener set, picked days are dropped.
        if (listener != null)
            listener.onDaySelected(day);
    }

    @Override
    public int getMinYear() {
        return minYear;
    }

    @Override
    public int getMaxYear() {
        // minYear + 2 + 10, i.e. ten years after the year at construction.
        return minYear + YEARS_BACK + YEARS_AHEAD;
    }

    @Override
    public int getStartOfWeek() {
        // Without a listener the week starts on 1, Monday in the month view's 1..7 numbering.
        return listener != null ? listener.getStartOfWeek() : 1;
    }
}
