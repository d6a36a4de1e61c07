/*
 * Hosts a month calendar made of a title with previous and next arrows, shortcut buttons, a
 * weekday header row and a month grid. The grid's contents come from a MonthCalendarBaseAdapter.
 * That adapter must be supplied through setMonthCalendarAdapter before setSelectedDate is called
 * or any button or cell is tapped, because those paths call it directly. Each navigation step
 * updates displayedMonth, passes it to the adapter and rewrites the title. Date choices go to the
 * optional MonthCalendarEventsListener as start-of-day milliseconds.
 */
package com.quadalix.seltania.v2.components.MonthCalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.util.Calendar;

public class MonthCalendarView extends FrameLayout implements View.OnClickListener,
                                                              GridView.OnItemClickListener {

    /**
     * Callbacks for a chosen date (a tapped cell or a shortcut button) and for a tap on the month
     * title; both receive the start-of-day milliseconds of that date.
     */
    public interface MonthCalendarEventsListener {
        public void onDateSelected(MonthCalendarView calendarView, long date);
        public void onMonthTitleClicked(MonthCalendarView calendarView, long date);
    }

    private Context context;
    /**
     * Holds the month whose title is shown; MonthCalendarAdapter copies its instant, so this
     * object can be changed or replaced afterwards.
     */
    private Calendar displayedMonth;
    private TextView monthTitle;
    private MonthCalendarEventsListener eventsListener;
    private MonthCalendarBaseAdapter adapter;

    public MonthCalendarView(Context context) {
        super(context);

        this.context = context;
        initViews();
    }

    /**
     * Inflates the layout into this frame, then wires every header and shortcut button to onClick
     * and the month grid to onItemClick. The weekday row is fixed to a Monday start.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                                                 (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_month_calendar, this, true);

        displayedMonth = TimeUtils.newCalendar();

        monthTitle = (TextView) findViewById(R.id.calCurrMonth);
        monthTitle.setText(TimeUtils.formatDate(displayedMonth.getTimeInMillis(), "MMMMM yyyy"));
        monthTitle.setOnClickListener(this);
        findViewById(R.id.calPrevMonth).setOnClickListener(this);
        findViewById(R.id.calNextMonth).setOnClickListener(this);

        findViewById(R.id.cal_sde_btn_today).setOnClickListener(this);
        findViewById(R.id.cal_sde_btn_tomorrow).setOnClickListener(this);
        findViewById(R.id.cal_sde_btn_next_week).setOnClickListener(this);
        findViewById(R.id.cal_sde_btn_next_month).setOnClickListener(this);

        GridView weekDays = (GridView) findViewById(R.id.gridWeekDays);
        weekDays.setAdapter(new MonthCalendarWeekdaysAdapter(context, true));
        GridView monthView = (GridView) findViewById(R.id.gridMonthView);
        monthView.setOnItemClickListener(this);
    }

    public MonthCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();

    }

    public MonthCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * A time of 0 means now; a negative time clears the selection and shows the current month.
     */
    public void setSelectedDate(long time){
        if (time == 0) time = System.currentTimeMillis();

        if (time >= 0) {
            displayedMonth.setTimeInMillis(time);
            adapter.setSelectedDate(displayedMonth);
            monthTitle.setText(TimeUtils.formatDate(displayedMonth.getTimeInMillis(), "MMMMM yyyy"));
        } else {
            adapter.setSelectedDate(null);
            displayedMonth.setTimeInMillis(System.currentTimeMillis());
            monthTitle.setText(TimeUtils.formatDate(displayedMonth.getTimeInMillis(), "MMMMM yyyy"));
        }
    }

    public void setTopShortcutButtonsVisibility(int visibility){
        findViewById(R.id.top_shortcut_buttons).setVisibility(visibility);
    }

    public void setProgressVisibility(int visibility){
    }

    public void setTopHeaderHeight(int topHeaderHeightPx) {
        // Replaces the header's layout params with full width and the given height in pixels.
        findViewById(R.id.calTopHeader).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, topHeaderHeightPx));
    }

    public void setTopHeaderFontSize(int topHeaderFontSizePx) {
        TextView header = (TextView) findViewById(R.id.calCurrMonth);
        // The size is in raw pixels, not scaled units.
        header.setTextSize(TypedValue.COMPLEX_UNIT_PX, topHeaderFontSizePx);
    }

    public void setCalendarBackgroundColor(int calendarBackgroundColor) {
        findViewById(R.id.cal_root).setBackgroundColor(calendarBackgroundColor);
    }

    public void setBottomCalendarShadowVisibility(int visibility) {
        findViewById(R.id.calBottomShadow).setVisibility(visibility);
    }

    public void setMonthCalendarAdapter(MonthCalendarBaseAdapter adapter) {
        // The same adapter is attached to the grid, so state set through it shows up there.
        this.adapter = adapter;
        GridView gridView = (GridView) findViewById(R.id.gridMonthView);
        gridView.setAdapter(adapter);
    }

    public void setMonthCalendarEventsListener(MonthCalendarEventsListener eventsListener){
        this.eventsListener = eventsListener;
    }

    @Override
    public void onClick(View v) {
        // Each branch updates displayedMonth, hands it to the adapter and refreshes the title, so
        // all three stay on the same month.
        if (v.getId() == R.id.calPrevMonth){
            // Moving to the 1st before stepping keeps the day from drifting. Without it, 31
            // January plus one month becomes 28 or 29 February, and the next step lands on that
            // day of March.
            displayedMonth.set(Calendar.DAY_OF_MONTH,1);
            displayedMonth.add(Calendar.MONTH, -1);

            adapter.setDisplayedMonth(displayedMonth);

            monthTitle.setText(TimeUtils.formatDate(displayedMonth.getTimeInMillis(), "MMMMM yyyy"));

        } else if (v.getId() == R.id.calNextMonth){
            displayedMonth.set(Calendar.DAY_OF_MONTH, 1);
            displayedMonth.add(Calendar.MONTH, 1);

            adapter.setDisplayedMonth(displayedMonth);
            monthTitle.setText(TimeUtils.formatDate(displayedMonth.getTimeInMillis(), "MMMMM yyyy"));

        } else if (v.getId() == R.id.calCurrMonth){
            // A new Calendar holding now replaces displayedMonth; in MonthCalendarAdapter,
            // setToday selects this date and shows its month.
            displayedMonth = TimeUtils.newCalendar();

            adapter.setToday(displayedMonth);

            monthTitle.setText(TimeUtils.formatDate(displayedMonth.getTimeInMillis(), "MMMMM yyyy"));

            if (eventsListener != null) eventsListener.onMonthTitleClicked(this,TimeUtils.startOfDayMillis(displayedMonth.getTimeInMillis()));

        } else if (v.getId() == R.id.cal_sde_btn_today){
            displayedMonth = TimeUtils.newCalendar();
            adapter.setSelectedDate(displayedMonth);
            monthTitle.setText(TimeUtils.formatDate(displayedMonth.getTimeInMillis(), "MMMMM yyyy"));

            if (eventsListener != null) eventsListener.onDateSelected(this, TimeUtils.startOfDayMillis(displayedMonth.getTimeInMillis()));
        }
        else if (v.getId() == R.id.cal_sde_btn_tomorrow){
            displayedMonth = TimeUtils.newCalendar();
            displayedMonth.add(Calendar.DATE, 1);
            adapter.setSelectedDate(displayedMonth);
            monthTitle.setText(TimeUtils.formatDate(displayedMonth.getTimeInMillis(), "MMMMM yyyy"));

            if (eventsListener != null) eventsListener.onDateSelected(this,TimeUtils.startOfDayMillis(displayedMonth.getTimeInMillis()));
        }
        else if (v.getId() == R.id.cal_sde_btn_next_week){
            displayedMonth = TimeUtils.newCalendar();
            // Adding one week of the month moves seven days ahead, for example from a Tuesday to
            // the next Tuesday.
            displayedMonth.add(Calendar.WEEK_OF_MONTH, 1);
            adapter.setSelectedDate(displayedMonth);
            monthTitle.setText(TimeUtils.formatDate(displayedMonth.getTimeInMillis(), "MMMMM yyyy"));

            if (eventsListener != null) eventsListener.onDateSelected(this, TimeUtils.startOfDayMillis(displayedMonth.getTimeInMillis()));
        }
        else if (v.getId() == R.id.cal_sde_btn_next_month){
            displayedMonth = TimeUtils.newCalendar();
            // Calendar clamps the day when the next month is shorter, so 31 January becomes the
            // last day of February.
            displayedMonth.add(Calendar.MONTH, 1);
            adapter.setSelectedDate(displayedMonth);
            monthTitle.setText(TimeUtils.formatDate(displayedMonth.getTimeInMillis(), "MMMMM yyyy"));

            if (eventsListener != null) eventsListener.onDateSelected(this, TimeUtils.startOfDayMillis(displayedMonth.getTimeInMillis()));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // setSelectedView first restores the previously highlighted cell, then records this cell's
        // tagged instant as the selection.
        view.setBackgroundResource(R.drawable.btn_calendar_picker_duedate_today);
        adapter.setSelectedView(view);

        // The cell's tag holds the instant set by the adapter, which is truncated here to the
        // start of that day.
        if (eventsListener != null) eventsListener.onDateSelected(this, TimeUtils.startOfDayMillis((Long) view.getTag()));
    }
}
