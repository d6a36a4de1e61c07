/*
 * Provides the start-date tab as a single-date calendar: it inflates its layout, keeps the chosen
 * day as epoch milliseconds in the user's time zone and reports each picked day to a
 * StartTabListener. setDate marks a day from outside, and scrollToSelectedDate brings that day, or
 * today when unset, into view. onDaySelected converts a tapped day back to millis. The one stored
 * time zone serves the week start, both directions of conversion and scrolling.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.dates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.seltania.vcalendar.SingleDateCalendarRecyclerView;
import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.utils.TimeUtils;

import hugo.weaving.DebugLog;

import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class DatesPageTabStart extends FrameLayout implements SingleDateCalendarRecyclerView.SingleCalendarViewListener {
    private StartTabListener startTabListener;
    private TimeZone timeZone;
    /**
     * Package-visible; updated by both setDate and onDaySelected, and may hold the unset value.
     */
    long selectedMillis;

    SingleDateCalendarRecyclerView calendarView;

    public DatesPageTabStart(Context context) {
        this(context, null);
    }

    public DatesPageTabStart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatesPageTabStart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @DebugLog
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.v2_view_task_propertypage_dates_page_start, this, true);

        timeZone = TimeUtils.getUserTimeZone();
        calendarView = (SingleDateCalendarRecyclerView) findViewById(R.id.calendar);
        calendarView.setCalendarViewListener(this);
        calendarView.setTimeZone(timeZone);
    }

    @Override
    public int getStartOfWeek() { return TimeUtils.getWeekStartIndex(timeZone); }

    public StartTabListener getStartTabListener() {
        return startTabListener;
    }

    public void setDate(long date) {
        selectedMillis = date;
        // An unset date clears the calendar's selection instead of turning that value into a day.
        if (TimeUtils.isUnset(selectedMillis))
            calendarView.setSelectedDay(null);
        else
            calendarView.setSelectedDay(new LocalDate(selectedMillis, DateTimeZone.forTimeZone(timeZone)));
    }

    public void setStartTabListener(StartTabListener startTabListener) {
        this.startTabListener = startTabListener;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public void scrollToSelectedDate(boolean smooth) {
        if (TimeUtils.isUnset(selectedMillis)) {
            calendarView.scrollToDay(new LocalDate(TimeUtils.nowMillis(), DateTimeZone.forTimeZone(timeZone)), smooth);
        } else {
            try {
                calendarView.scrollToDay(new LocalDate(selectedMillis, DateTimeZone.forTimeZone(timeZone)), smooth);
            }
            // a date outside the calendar's years leaves the calendar where it is
            catch (IllegalArgumentException ex) {}
        }
    }

    @Override
    public void onDaySelected(LocalDate calendarDay) {
        selectedMillis = TimeUtils.dateToMillis(calendarDay, timeZone);
        // Passes the converted millis with timeSetOnly fixed at true and addToCurrentdate at
        // false; the due tab passes false for its own timeSetOnly.
        if (startTabListener != null)
            startTabListener.onStartDateSelected(selectedMillis, true, false);
    }

    public interface StartTabListener {
        void onStartDateSelected(long dateChanged, boolean timeSetOnly, boolean addToCurrentdate);
    }
}
