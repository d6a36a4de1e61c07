/*
 * Wraps a single-date calendar as the due-date tab: it inflates its layout, keeps the selected day
 * as epoch milliseconds in the user's time zone, and reports each picked day to a DueTabListener.
 * Callers push a date in with setDate, which marks the day on the calendar, and may then call
 * scrollToSelectedDate to bring it, or today when unset, into view. Picking a day goes the other
 * way through onDaySelected. The stored time zone is shared by the week start, setDate, scrolling
 * and the day-to-millis conversion.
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

public class DatesPageTabDue extends FrameLayout implements SingleDateCalendarRecyclerView.SingleCalendarViewListener {
    private DueTabListener dueTabListener;
    private TimeZone timeZone;
    /**
     * Package-visible; holds whatever setDate or onDaySelected last stored, including the unset
     * value that TimeUtils.isUnset recognises.
     */
    long selectedMillis;

    SingleDateCalendarRecyclerView calendarView;

    public DatesPageTabDue(Context context) {
        this(context, null);
    }

    public DatesPageTabDue(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatesPageTabDue(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @DebugLog
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.v2_view_task_propertypage_dates_page_due, this, true);

        // Read before the calendar is set up, so the calendar and the later conversions start with
        // the same zone.
        timeZone = TimeUtils.getUserTimeZone();

        calendarView = (SingleDateCalendarRecyclerView) findViewById(R.id.calendar);
        calendarView.setCalendarViewListener(this);
        calendarView.setTimeZone(timeZone);
    }

    public DueTabListener getDueTabListener() {
        return dueTabListener;
    }

    @Override
    public int getStartOfWeek() {
        return TimeUtils.getWeekStartIndex(timeZone);
    }

    public void setDate(long date) {
        selectedMillis = date;
        // Halts any running scroll before the selection changes.
        calendarView.stopScroll();
        if (TimeUtils.isUnset(selectedMillis))
            calendarView.setSelectedDay(null);
        else
            calendarView.setSelectedDay(new LocalDate(selectedMillis, DateTimeZone.forTimeZone(timeZone)));
    }

    public void setDueTabListener(DueTabListener dueTabListener) {
        this.dueTabListener = dueTabListener;
    }

    public void setTimeZone(TimeZone timeZone) {
        // Only the field changes; later week-start, selection and scroll conversions here use the
        // new zone.
        this.timeZone = timeZone;
    }

    public void scrollToSelectedDate(boolean smooth) {
        if (TimeUtils.isUnset(selectedMillis)) {
            calendarView.scrollToDay(new LocalDate(TimeUtils.nowMillis(), DateTimeZone.forTimeZone(timeZone)), smooth);
        } else {
            try {
                calendarView.scrollToDay(new LocalDate(selectedMillis, DateTimeZone.forTimeZone(timeZone)), smooth);
            }
            // an invalid date leaves the calendar where it is
            catch (IllegalArgumentException ex) {}
        }
    }

    @Override
    public void onDaySelected(LocalDate calendarDay) {
        selectedMillis = TimeUtils.dateToMillis(calendarDay, timeZone);
        // Passes the converted millis with timeSetOnly false, unlike the start tab, which passes
        // true.
        if (dueTabListener != null)
            dueTabListener.onDueDateSelected(selectedMillis, false);
    }

    public interface DueTabListener {
        void onDueDateSelected(long date, boolean timeSetOnly);
    }
}
