/*
 * Builds a month calendar widget: a month-and-year header, previous and next buttons, shortcut
 * buttons, and a weekday row above a grid of day cells. The view keeps its own displayedDate for
 * the header and passes each change to a MonthCalendarBaseAdapter, which draws the cells and holds
 * the selection. A header click reports through onTodayClicked, and shortcut buttons and cell taps
 * report through onDateSelected; previous and next report nothing. setMonthCalendarAdapter must be
 * called before any click or setSelectedDate call, since these use the adapter directly.
 */
package com.quadalix.seltania.widgets.calendar.MonthCalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.util.TimeUtils;

import java.util.Calendar;

public class MonthCalendarView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	public interface MonthCalendarEventsListener {
		public void onTodayClicked(MonthCalendarView source, long todayTime);
		public void onDateSelected(MonthCalendarView source, long dateTime);
	}

	private Context context;
	private Calendar displayedDate;
	private TextView headerTitle;
	private MonthCalendarBaseAdapter adapter;

	private MonthCalendarEventsListener eventsListener;

	public MonthCalendarView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MonthCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public MonthCalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Shared by all three constructors; the weekday row is always built with true as its
	 * Monday-start flag.
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mcv_main_layout, this, true);

		displayedDate = TimeUtils.startOfTodayCalendar();
		headerTitle = (TextView) findViewById(R.id.mcv_month_year_label);
		headerTitle.setText(TimeUtils.formatMillis(displayedDate.getTimeInMillis(), "MMMMM yyyy"));
		headerTitle.setOnClickListener(this);
		findViewById(R.id.mcv_prev_btn).setOnClickListener(this);
		findViewById(R.id.mcv_next_btn).setOnClickListener(this);
		findViewById(R.id.mcv_today_btn).setOnClickListener(this);
		findViewById(R.id.mcv_tomorrow_btn).setOnClickListener(this);
		findViewById(R.id.mcv_next_week_btn).setOnClickListener(this);
		findViewById(R.id.mcv_shortcuts_month_btn).setOnClickListener(this);

		GridView weekdays = (GridView) findViewById(R.id.mcv_weekdays_grid);
		weekdays.setAdapter(new MonthCalendarWeekdaysAdapter(context, true));

		GridView cells = (GridView) findViewById(R.id.mcv_cells_grid);
		// The cell grid gets its adapter only later, in setMonthCalendarAdapter.
		cells.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mcv_prev_btn) {
			// Setting the day to the 1st keeps displayedDate on the first of each month it steps
			// to; only the shown month changes, and the selection stays.
			displayedDate.set(Calendar.DAY_OF_MONTH, 1);
			displayedDate.add(Calendar.MONTH, -1);
			adapter.setDisplayedMonth(displayedDate);
			headerTitle.setText(TimeUtils.formatMillis(displayedDate.getTimeInMillis(), "MMMMM yyyy"));
		} else if (v.getId() == R.id.mcv_next_btn) {
			displayedDate.set(Calendar.DAY_OF_MONTH, 1);
			displayedDate.add(Calendar.MONTH, 1);
			adapter.setDisplayedMonth(displayedDate);
			headerTitle.setText(TimeUtils.formatMillis(displayedDate.getTimeInMillis(), "MMMMM yyyy"));
		} else if (v.getId() == R.id.mcv_month_year_label) {
			// A fresh Calendar replaces displayedDate; selectDate both selects today and shows its
			// month.
			displayedDate = TimeUtils.startOfTodayCalendar();
			adapter.selectDate(displayedDate);
			headerTitle.setText(TimeUtils.formatMillis(displayedDate.getTimeInMillis(), "MMMMM yyyy"));
			if (eventsListener != null)
				eventsListener.onTodayClicked(this, TimeUtils.startOfDayNow(displayedDate.getTimeInMillis()));
		} else if (v.getId() == R.id.mcv_today_btn) {
			displayedDate = TimeUtils.startOfTodayCalendar();
			adapter.setSelectedDate(displayedDate);
			headerTitle.setText(TimeUtils.formatMillis(displayedDate.getTimeInMillis(), "MMMMM yyyy"));
			if (eventsListener != null)
				eventsListener.onDateSelected(this, TimeUtils.startOfDayNow(displayedDate.getTimeInMillis()));
		} else if (v.getId() == R.id.mcv_tomorrow_btn) {
			displayedDate = TimeUtils.startOfTodayCalendar();
			displayedDate.add(Calendar.DAY_OF_MONTH, 1);
			adapter.setSelectedDate(displayedDate);
			headerTitle.setText(TimeUtils.formatMillis(displayedDate.getTimeInMillis(), "MMMMM yyyy"));
			if (eventsListener != null)
				eventsListener.onDateSelected(this, TimeUtils.startOfDayNow(displayedDate.getTimeInMillis()));
		} else if (v.getId() == R.id.mcv_next_week_btn) {
			displayedDate = TimeUtils.startOfTodayCalendar();
			// Adding one WEEK_OF_MONTH moves seven days ahead, so a Tuesday gives the next
			// Tuesday, even across a month end.
			displayedDate.add(Calendar.WEEK_OF_MONTH, 1);
			adapter.setSelectedDate(displayedDate);
			headerTitle.setText(TimeUtils.formatMillis(displayedDate.getTimeInMillis(), "MMMMM yyyy"));
			if (eventsListener != null)
				eventsListener.onDateSelected(this, TimeUtils.startOfDayNow(displayedDate.getTimeInMillis()));
		} else if (v.getId() == R.id.mcv_shortcuts_month_btn) {
			displayedDate = TimeUtils.startOfTodayCalendar();
			// Calendar clamps the day when adding a month, so 31 January gives the last day of
			// February.
			displayedDate.add(Calendar.MONTH, 1);
			adapter.setSelectedDate(displayedDate);
			headerTitle.setText(TimeUtils.formatMillis(displayedDate.getTimeInMillis(), "MMMMM yyyy"));
			if (eventsListener != null)
				eventsListener.onDateSelected(this, TimeUtils.startOfDayNow(displayedDate.getTimeInMillis()));
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The background is also set by selectView, which first restyles the cell that was
		// selected before.
		view.setBackgroundResource(R.drawable.selected_bg);
		adapter.selectView(view);

		// The cell's tag must be a Long holding the date in milliseconds, as MonthCalendarAdapter
		// sets it.
		if (eventsListener != null)
			eventsListener.onDateSelected(this, TimeUtils.startOfDayNow((Long) view.getTag()));
	}

	public void setProgressVisibility(int visibility) {
	}

	public void setTopShortcutButtonsVisibility(int visibility) {
		findViewById(R.id.mcv_shortcuts_buttons_layout).setVisibility(visibility);
	}

	public void setBottomCalendarShadowVisibility(int visibility) {
		findViewById(R.id.mcv_cells_grid_shadow).setVisibility(visibility);
	}

	public void setCalendarBackgroundColor(int color) {
		findViewById(R.id.mcv_cells_grid_container).setBackgroundColor(color);
	}

	public void setTopHeaderHeight(int height) {
		// The height is in pixels and the width fills the parent; the container's earlier layout
		// params are replaced.
		findViewById(R.id.mcv_month_year_label_container).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
	}

	/**
	 * TextView.setTextSize(float) reads the value as scaled pixels.
	 */
	public void setTopHeaderFontSize(int fontSize) {
		((TextView) findViewById(R.id.mcv_month_year_label)).setTextSize(fontSize);
	}

	public void setMonthCalendarAdapter(MonthCalendarBaseAdapter adapter) {
		this.adapter = adapter;
		((GridView) findViewById(R.id.mcv_cells_grid)).setAdapter(this.adapter);
	}

	public void setMonthCalendarEventsListener(MonthCalendarEventsListener listener) {
		this.eventsListener = listener;
	}

	/**
	 * Zero means now, and a positive time selects that day and shows its month. A negative time
	 * clears the selection and shows the current month.
	 */
	public void setSelectedDate(long date) {
		if (date == 0)
			date = System.currentTimeMillis();
		if (date >= 0) {
			displayedDate.setTimeInMillis(date);
			adapter.setSelectedDate(displayedDate);
			headerTitle.setText(TimeUtils.formatMillis(displayedDate.getTimeInMillis(), "MMMMM yyyy"));
		}
		else {
			adapter.setSelectedDate(null);
			displayedDate.setTimeInMillis(System.currentTimeMillis());
			headerTitle.setText(TimeUtils.formatMillis(displayedDate.getTimeInMillis(), "MMMMM yyyy"));
		}

	}
}
