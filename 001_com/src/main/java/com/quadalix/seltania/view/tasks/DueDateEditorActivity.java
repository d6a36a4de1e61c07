/*
 * Lets the user pick a due date through day, month and year wheels, a month calendar, and quick
 * buttons for today, tomorrow, next week and next month. selectedDate holds the working value:
 * onResume loads it from the intent, and refreshDisplay pushes it to the label, wheels and
 * calendar. The wheels are read back through getDateFromWheels. Done returns the start of that day
 * under dueDateKey. Removing the date sets dateCleared, so the far-future value is returned
 * instead. updatingWheels lets clearDate move the wheels without onChanged resetting dateCleared.
 */
package com.quadalix.seltania.view.tasks;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.quadalix.seltania.R;
import com.quadalix.seltania.adapters.MonthWheelAdapter;
import com.quadalix.seltania.adapters.SimpleNumericWheelAdapter;
import com.quadalix.seltania.model.entity.TaskType;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.Log;
import com.quadalix.seltania.util.TimeUtils;
import com.quadalix.seltania.view.Abstract2DoActivity;
import com.quadalix.seltania.widgets.calendar.MonthCalendar.MonthCalendarAdapter;
import com.quadalix.seltania.widgets.calendar.MonthCalendar.MonthCalendarView;
import com.quadalix.seltania.widgets.calendar.MonthCalendar.MonthCalendarView.MonthCalendarEventsListener;
import com.quadalix.seltania.widgets.wheel.OnWheelChangedListener;
import com.quadalix.seltania.widgets.wheel.WheelView;

import java.util.Calendar;

public class DueDateEditorActivity extends Abstract2DoActivity implements
		View.OnClickListener, MonthCalendarEventsListener, OnWheelChangedListener {

	/**
	 * Result and input extra keys. The same dueDateKey carries the initial date in and the chosen
	 * date out.
	 */
	public static final String dueDateKey = "sde.TIME";
	public static final String typeKey = "sde.TYPE";
	public static final String titleKey = "sde.TITLE";
	public static final int DATE_PICK_REQUEST = 911;
	public static final int DATE_CLEAR_REQUEST = 912;	
	
	private View todayButton;
	private View tomorrowButton;
	private View nextWeekButton;
	private View nextMonthButton;
	private View clearButton;
	
	private TextView dateLabel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private WheelView yearWheel;
	private MonthCalendarView calendarView;
	private FrameLayout calendarContainer;
	private boolean dateCleared;
	private boolean updatingWheels;
	private boolean dateLoaded;

	private long selectedDate = System.currentTimeMillis();
	
	/**
	 * The time of day comes from defaultDate, and only year, month and day come from the wheels.
	 * Because Calendar is lenient by default, an impossible pick rolls forward; for example, April
	 * with day 31 yields May 1.
	 */
	private long getDateFromWheels(long defaultDate) {
		// 6406192800000L is the far-future value used when no date is set
		if (dateCleared)
			return 6406192800000L;
		
		// The day wheel index starts at 0 for day 1, and the month index matches Calendar's
		// zero-based MONTH.
		int day = dayWheel.getCurrentItem() + 1;
		int month = monthWheel.getCurrentItem();
		int year = ((SimpleNumericWheelAdapter)yearWheel.getViewAdapter()).valueAt(yearWheel.getCurrentItem());
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(defaultDate);
		
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		
		return cal.getTimeInMillis();						
	}

	private void setWheelsToDate(long date, boolean scroll) {
		Calendar cal = Calendar.getInstance();

		Log.debug("DEBUG", "Selected Date: " + date);
		// The far-future value cannot be shown on the year wheel, so the wheels show the start of
		// today instead.
		if (date >= 6406192800000L) {
			Log.debug("DEBUG", "FIXING DATE...");
			date = TimeUtils.startOfDayNow(System.currentTimeMillis());
		}
		
		cal.setTimeInMillis(date);
		
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		monthWheel.setCurrentItem(month, scroll);		
		dayWheel.setCurrentItem(day-1, scroll);
		// The year wheel is built in initViews with bounds of the current year minus one and plus
		// ten, widened here when the year falls outside them, and the adapter maps the year to its index.
		int nowYear = TimeUtils.getCalendarField(System.currentTimeMillis(), Calendar.YEAR);
		if (year < nowYear - 1 || year > nowYear + 10)
			yearWheel.setViewAdapter(new SimpleNumericWheelAdapter(this, Math.min(year, nowYear - 1), Math.max(year, nowYear + 10)));
		yearWheel.setCurrentItem(((SimpleNumericWheelAdapter)yearWheel.getViewAdapter()).indexOf(year), scroll);		
	}

	/**
	 * Holding updatingWheels true stops the wheel changes below from reaching onChanged, which
	 * would reset dateCleared and refill the label.
	 */
	private void clearDate() {
		updatingWheels = true;
		dateCleared = true;
		selectedDate = 6406192800000L;
		dateLabel.setText("");
		setWheelsToDate(selectedDate, false);
		calendarView.setSelectedDate(0L);		
		updatingWheels = false;
	}
	
	private void refreshDisplay() {

		// The type is read from the intent but not used further in this method.
		TaskType taskType = TaskType.TODO;
		
		if (getIntent().hasExtra(typeKey)) {
			taskType = (TaskType) getIntent().getSerializableExtra(typeKey);
		}
		
		if (getIntent().hasExtra(titleKey)) 
			getSupportActionBar().setTitle(getIntent().getStringExtra(titleKey));
		else
			getSupportActionBar().setTitle(R.string.due_date_editor);
						
		// An unset date leaves the label empty, while the wheels still show today through
		// setWheelsToDate.
		if (!TimeUtils.isUnset(selectedDate)) {
			dateLabel.setText(TimeUtils.formatLongDate(selectedDate));
		} else dateLabel.setText("");

		setWheelsToDate(selectedDate, false);
		calendarView.setSelectedDate(selectedDate);

	}

	private void initViews() {
		
		todayButton = findViewById(R.id.today_button);
		tomorrowButton = findViewById(R.id.tomorrow_button);
		nextWeekButton = findViewById(R.id.next_week_button);
		nextMonthButton = findViewById(R.id.next_month_button);
		
		clearButton = findViewById(R.id.clear_date_button);
				
		dateLabel = (TextView) findViewById(R.id.date_label);
		dayWheel = (WheelView) findViewById(R.id.day_wheel);
		monthWheel = (WheelView) findViewById(R.id.month_wheel);
		yearWheel = (WheelView) findViewById(R.id.year_wheel);
		
		calendarContainer = (FrameLayout) findViewById(R.id.calendar_container);
		calendarView = (MonthCalendarView) findViewById(R.id.calendar_view);
		
		boolean visible = true;
		
	    // The calendar is built around today and stays visible. The clear button is hidden, and
	    // clearing is offered only through the menu.
	    calendarView.setMonthCalendarAdapter(new MonthCalendarAdapter(this, System.currentTimeMillis(), visible)); 
	    calendarView.setMonthCalendarEventsListener(this);
	    calendarContainer.setVisibility(View.VISIBLE);
		clearButton.setVisibility(View.GONE);

        todayButton.setOnClickListener(this);
        tomorrowButton.setOnClickListener(this);
        nextWeekButton.setOnClickListener(this);
        nextMonthButton.setOnClickListener(this);
		
        dayWheel.setViewAdapter(new SimpleNumericWheelAdapter(this, 1, 31));
        monthWheel.setViewAdapter(new MonthWheelAdapter(this));
        yearWheel.setViewAdapter(new SimpleNumericWheelAdapter(this, TimeUtils.getCalendarField(System.currentTimeMillis(), Calendar.YEAR)-1, TimeUtils.getCalendarField(System.currentTimeMillis(), Calendar.YEAR)+10));

        dayWheel.addChangingListener(this);
        monthWheel.addChangingListener(this);
        yearWheel.addChangingListener(this);         
	}

	@Override
	public void refreshUi() {
		
	};	
	
	@Override
	public void onDateSelected(MonthCalendarView view, long date) {
		// A calendar pick only moves the wheels. selectedDate changes only if the wheels report a
		// change through onChanged or when Done reads them.
		setWheelsToDate(date, false);
	}

	@Override
	public void onTodoServiceConnected(TodoService todoService) {
		
	}

	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Any user wheel movement cancels a pending clear and refreshes the label from the wheels,
		// keeping selectedDate's time of day.
		if (!updatingWheels) {
			dateCleared = false;
			dateLabel.setText(TimeUtils.formatLongDate(getDateFromWheels(selectedDate)));
		}
	}

	@Override
	public void onMessageReceived(String message, Intent data) {
		
	}

	@Override
	public void onTodayClicked(MonthCalendarView view, long todayMillis) {
		onDateSelected(view, todayMillis);
	}	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// Each quick button sets selectedDate to the start of the target day, scrolls the wheels,
		// selects the day in the calendar and updates the label.
		if (todayButton == view) {
			dateCleared = false;
			selectedDate = TimeUtils.startOfDayNow(System.currentTimeMillis());			
			setWheelsToDate(selectedDate, true);
			calendarView.setSelectedDate(selectedDate);
			dateLabel.setText(TimeUtils.formatLongDate(getDateFromWheels(selectedDate)));
		} else if (tomorrowButton == view) {
			dateCleared = false;
			selectedDate = TimeUtils.startOfDayNow(TimeUtils.dayBoundaryFromNow(1, false));			
			setWheelsToDate(selectedDate, true);
			calendarView.setSelectedDate(selectedDate);
			dateLabel.setText(TimeUtils.formatLongDate(getDateFromWheels(selectedDate)));
		} else if (nextWeekButton == view) {
			dateCleared = false;
			selectedDate = TimeUtils.startOfDayNow(TimeUtils.boundaryAfterUnits(1, Calendar.WEEK_OF_MONTH, false, Calendar.getInstance()));
			setWheelsToDate(selectedDate, true);
			calendarView.setSelectedDate(selectedDate);
			dateLabel.setText(TimeUtils.formatLongDate(getDateFromWheels(selectedDate)));
		} else if (nextMonthButton == view) {
			dateCleared = false;
			selectedDate = TimeUtils.startOfDayNow(TimeUtils.boundaryAfterUnits(1, Calendar.MONTH, false, Calendar.getInstance()));
			setWheelsToDate(selectedDate, true);
			calendarView.setSelectedDate(selectedDate);
			dateLabel.setText(TimeUtils.formatLongDate(getDateFromWheels(selectedDate)));
		}	

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if ( (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) ||
			 (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
			AppTools.applyActionBarBackground(this);
			getSupportActionBar().show();
		}
		super.onConfigurationChanged(newConfig);		
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_due_date_editor);
		
		AppTools.applyActionBarBackground(this);
		
		setResult(RESULT_CANCELED);		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");

		initViews();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The menu with a clear action is used only when the intent carries a due date that
		// TimeUtils treats as set.
		if ( (!getIntent().hasExtra(dueDateKey)) ||
			 (TimeUtils.isUnset(getIntent().getLongExtra(dueDateKey, 6406192800000L)))) 
			getSupportMenuInflater().inflate(R.menu.due_date_editor, menu);
		else
			getSupportMenuInflater().inflate(R.menu.due_date_editor_with_clear, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
				onBackPressed();
				break;
		case R.id.action_due_date_done:
				// The wheels are the source of truth at Done time, and the returned value is cut
				// to the start of that day.
				selectedDate = getDateFromWheels(selectedDate);
				setResult(RESULT_OK, new Intent().putExtra(DueDateEditorActivity.dueDateKey, TimeUtils.startOfDayNow(selectedDate)));
				finish();				
				break;
		case R.id.action_clear_due_cate:
				clearDate();
				break;				
		case R.id.action_remove_due_date:
			// With dateCleared true, getDateFromWheels ignores the wheels and returns the
			// far-future value, which is then returned as the removed date.
			updatingWheels = true;
			dateCleared = true;
			selectedDate = 6406192800000L;
			updatingWheels = false;
			selectedDate = getDateFromWheels(selectedDate);
		
			setResult(RESULT_OK, new Intent().putExtra(DueDateEditorActivity.dueDateKey, TimeUtils.startOfDayNow(selectedDate)));
			finish();				
			break;		
		}
		
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// This runs on the first resume only, so when the intent carries a date, selectedDate is
		// set to it. Values at or above 6306192800000L are replaced with the start of today before
		// display.
		if (!dateLoaded) {
		dateCleared = false;
		if (getIntent().hasExtra(dueDateKey)) {
			selectedDate = getIntent().getLongExtra(dueDateKey, 6406192800000L);
			if (selectedDate>= 6306192800000L) {
				selectedDate = TimeUtils.startOfDayNow(System.currentTimeMillis());
			}
		}
		
		refreshDisplay();
		dateLoaded = true;
		}
		
	}

}
