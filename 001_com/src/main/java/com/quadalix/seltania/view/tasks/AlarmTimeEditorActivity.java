/*
 * Lets the user choose when an alarm fires, either as a time of day on a chosen date or as an
 * offset from the task's due date, and returns the result to the caller. A single long, alarmTime,
 * holds both forms: values under the isRelative threshold are seconds from dueDate, and larger
 * ones are epoch milliseconds, so the mode follows the value. loadFromIntent reads the launch
 * extras, updateViews pushes them into the wheels, and readWheels pulls them back before any
 * button action or save. Saving returns RESULT_OK with the time and pass-through extras; every
 * other exit leaves RESULT_CANCELED.
 */
package com.quadalix.seltania.view.tasks;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.quadalix.seltania.R;
import com.quadalix.seltania.adapters.AMPMWheelAdapter;
import com.quadalix.seltania.adapters.AbsoluteDateWheelAdapter;
import com.quadalix.seltania.adapters.BeforeAfterWheelAdapter;
import com.quadalix.seltania.adapters.HourWheelAdapter;
import com.quadalix.seltania.adapters.MinuteWheelAdapter;
import com.quadalix.seltania.model.entity.TaskType;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.TimeUtils;
import com.quadalix.seltania.view.Abstract2DoActivity;
import com.quadalix.seltania.widgets.wheel.OnWheelChangedListener;
import com.quadalix.seltania.widgets.wheel.WheelView;
import com.quadalix.seltania.widgets.wheel.adapters.NumericWheelAdapter;

import java.util.Calendar;

public class AlarmTimeEditorActivity extends Abstract2DoActivity implements View.OnClickListener, OnWheelChangedListener {

	/**
	 * Extra keys shared with the caller; the alarm time, new flag, alarm id and alarm type keys
	 * are also written into the result intent.
	 */
	public static final String EXTRA_TITLE = "ate.TITLE";
	public static final String EXTRA_TYPE = "ate.TYPE";
	public static final String EXTRA_NEW = "ate.NEW";

	public static final String EXTRA_DUE_DATE = "ate.DDATE";
	public static final String EXTRA_START_DATE = "ate.SDATE";
	public static final String EXTRA_ALARM_TYPE = "ate.ALARMTYPE";
	public static final String EXTRA_ALARM_TIME = "ate.ALARMTIME";
	public static final String EXTRA_ALARM_ID = "ate.ALARMID";

	public static final int REQUEST_CODE = 917;

	/**
	 * Kept as a field because updateViews and readWheels both convert between date-wheel indices
	 * and timestamps through it.
	 */
	private AbsoluteDateWheelAdapter dateAdapter;

	private View absoluteButton;
	private View relativeButton;
	private View dueDateOptions;
	private View relativePanel;
	private View absolutePanel;

    private View sameDayButton;
    private View nextDayButton;
    private View todayButton;
    private View previousDayButton;
    private TextView dateLabel;

    private WheelView dateWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private WheelView amPmWheel;

    private WheelView daysWheel;
    private WheelView beforeAfterWheel;
    private WheelView relativeHourWheel;
    private WheelView relativeMinuteWheel;
    private TextView relativeDateLabel;

	/**
	 * Read from EXTRA_NEW, which defaults to true; false makes the menu item read as editing an
	 * existing alarm.
	 */
	private boolean isNew;
    /**
     * Set in onResume from the system 12/24-hour setting. It decides the hour wheel's size,
     * whether the AM/PM wheel is shown, and how hours are mapped in both directions.
     */
    private boolean is24Hour;

	@Override
	public void refreshUi() {

	}
	@Override
	public void onTodoServiceConnected(TodoService svc) {
        // Reloads from the intent and repaints whenever the service connects, so the wheels show
        // the launch values.
        loadFromIntent();
        updateViews();
	}

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Wheel changes made by updateViews are ignored. Any change made by the user clears the
        // other day buttons and selects the today button.
        if (!updatingViews) {
            todayButton.setSelected(true);
            previousDayButton.setSelected(false);
            nextDayButton.setSelected(false);
            sameDayButton.setSelected(false);
        }
    }

    @Override
	public void onMessageReceived(String type, Intent data) {

	}

	@Override
	public void onBackPressed() {
        // Back and the up arrow both end here, so leaving without saving reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
	}

    @Override
    public void onClick(View view) {
	    // Reads the wheels into alarmTime first, so mode switches and day shifts start from what
	    // the user currently sees.
	    readWheels();

        if ((absoluteButton == view) && (!isRelative())) {
            // The current value is stored as the relative one and savedAbsoluteTime is restored.
            // Because isRelative reads only alarmTime, the restored value alone decides which
            // panel updateViews shows next.
            savedRelativeTime = alarmTime;
            alarmTime = savedAbsoluteTime;
            updateViews();
        }

        if ((relativeButton == view) && (isRelative())) {
            // Mirror of the branch above: the current value is stored as the absolute one and the
            // saved relative value is restored.
            savedAbsoluteTime = alarmTime;
            alarmTime = savedRelativeTime;
            updateViews();
        }


        // The day buttons are checked independently of the mode branches; each shift method
        // recomputes alarmTime from dueDate and then repaints.
        if ((previousDayButton == view)) {
            selectPreviousDay();
        }

        if ((sameDayButton == view)) {
            selectSameDay();
        }

        if (nextDayButton == view) {
            selectNextDay();
        }

        if (todayButton == view) {
            selectToday(0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if ((newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) ||
                (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            AppTools.applyActionBarBackground(this);
            getSupportActionBar().show();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_time_editor);
		AppTools.applyActionBarBackground(this);
        // Cancel is the result from creation onward; only saveAndFinish replaces it.
        setResult(RESULT_CANCELED);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		// Only finds views and assigns adapters and listeners; the values arrive later through
		// loadFromIntent and updateViews.
		initViews();
	}

	private void initViews() {
        dateWheel = (WheelView) findViewById(R.id.datePicker);
        hourWheel = (WheelView) findViewById(R.id.hoursPicker);
        minuteWheel = (WheelView) findViewById(R.id.minutePicker);
        amPmWheel = (WheelView) findViewById(R.id.amPmPicker);

        daysWheel = (WheelView) findViewById(R.id.daysPicker);
        beforeAfterWheel = (WheelView) findViewById(R.id.beforeAfterPicker);
        relativeHourWheel = (WheelView) findViewById(R.id.relativeHoursPicker);
        relativeMinuteWheel = (WheelView) findViewById(R.id.relativeMinutePicker);

        absoluteButton = findViewById(R.id.absoluteButton);
        relativeButton = findViewById(R.id.relativeButton);
        relativeDateLabel = (TextView) findViewById(R.id.relativeDateLabel);
        dueDateOptions = findViewById(R.id.dueDateOptions);
        relativePanel = findViewById(R.id.relativeLayout);
        absolutePanel = findViewById(R.id.absoluteLayout);

        previousDayButton = findViewById(R.id.previousDayButton);
        sameDayButton = findViewById(R.id.sameDayButton);
        nextDayButton = findViewById(R.id.nextDayButton);
        todayButton = findViewById(R.id.todayButton);

        dateLabel = (TextView) findViewById(R.id.dueDateLabel);

        relativeButton.setOnClickListener(this);
        absoluteButton.setOnClickListener(this);

        previousDayButton.setOnClickListener(this);
        sameDayButton.setOnClickListener(this);
        nextDayButton.setOnClickListener(this);
        todayButton.setOnClickListener(this);

        dateAdapter = new AbsoluteDateWheelAdapter(this);
        dateWheel.setViewAdapter(dateAdapter);
        // The date wheel starts at today's index until updateViews moves it to the alarm's date.
        dateWheel.setCurrentItem(dateAdapter.getIndexForTime(System.currentTimeMillis()),false);
        minuteWheel.setViewAdapter(new MinuteWheelAdapter(this));
        amPmWheel.setViewAdapter(new AMPMWheelAdapter(this));

        // Given the range 0 to 99; readWheels reads its index directly as a day count.
        daysWheel.setViewAdapter(new NumericWheelAdapter(this,0,99));
        beforeAfterWheel.setViewAdapter(new BeforeAfterWheelAdapter(this));
        // The relative hour wheel keeps default adapter settings, while the absolute hour wheel's
        // adapter is built in onResume once is24Hour is known.
        relativeHourWheel.setViewAdapter(new HourWheelAdapter(this));
        relativeMinuteWheel.setViewAdapter(new MinuteWheelAdapter(this));

        // Every wheel reports to onChanged, which switches the day buttons unless updatingViews is
        // set.
        dateWheel.addChangingListener(this);
        daysWheel.addChangingListener(this);
        hourWheel.addChangingListener(this);
        relativeHourWheel.addChangingListener(this);
        minuteWheel.addChangingListener(this);
        amPmWheel.addChangingListener(this);
        relativeMinuteWheel.addChangingListener(this);
        beforeAfterWheel.addChangingListener(this);
    }

    /**
     * When the date branch runs, the alarm moves to the day after the moment given by offset,
     * keeping its own hour and minute with seconds cleared. For example, offset Tue 18:00 with an
     * alarm at 07:15 gives Wed 07:15.
     */
    private void selectToday(final int offset) {
        todayButton.setSelected(true);
        previousDayButton.setSelected(false);
        nextDayButton.setSelected(false);
        sameDayButton.setSelected(false);

        // The shift applies only in absolute mode, and only when offset is itself large enough to
        // be a timestamp rather than a seconds offset.
        if ((!isRelative()) && (offset > 50000000L)) {
            Calendar dueDateCal = Calendar.getInstance();
            Calendar refCal = Calendar.getInstance();

            dueDateCal.setTimeInMillis(offset);
            refCal.setTimeInMillis(alarmTime);

            dueDateCal.add(Calendar.DAY_OF_YEAR, 1 );
            dueDateCal.set(Calendar.HOUR_OF_DAY, refCal.get(Calendar.HOUR_OF_DAY));
            dueDateCal.set(Calendar.MINUTE, refCal.get(Calendar.MINUTE));
            dueDateCal.set(Calendar.SECOND, 0);
            dueDateCal.set(Calendar.MILLISECOND, 0);

            alarmTime = dueDateCal.getTimeInMillis();
            updateViews();
        }
    }

    /**
     * Hold the value for the mode not currently shown; loadFromIntent seeds them and onClick swaps
     * them with alarmTime.
     */
    private long savedAbsoluteTime;
    private long savedRelativeTime;

    private void selectPreviousDay() {
        todayButton.setSelected(false);
        previousDayButton.setSelected(true);
        nextDayButton.setSelected(false);
        sameDayButton.setSelected(false);

        // Rebuilds the alarm's wall-clock moment as dueDate plus the offset, then puts the same
        // hour and minute on the day before the due date and stores the new offset. Example: due
        // 10:00 with offset 3600 (11:00 the same day) gives the previous day at 11:00, an offset
        // of -82800 seconds if no clock change lies between.
        if (isRelative()) {
            Calendar dueDateCal = Calendar.getInstance();
            Calendar refCal = Calendar.getInstance();

            dueDateCal.setTimeInMillis(dueDate);
            refCal.setTimeInMillis(dueDate + (alarmTime * 1000L));

            dueDateCal.add(Calendar.DAY_OF_YEAR,-1);
            dueDateCal.set(Calendar.HOUR_OF_DAY, refCal.get(Calendar.HOUR_OF_DAY));
            dueDateCal.set(Calendar.MINUTE, refCal.get(Calendar.MINUTE));
            dueDateCal.set(Calendar.SECOND, 0);
            dueDateCal.set(Calendar.MILLISECOND, 0);

            alarmTime = (dueDateCal.getTimeInMillis() - dueDate) / 1000;
        } else {
            Calendar dueDateCal = Calendar.getInstance();
            Calendar alarmTimeCal = Calendar.getInstance();

            dueDateCal.setTimeInMillis(dueDate);
            alarmTimeCal.setTimeInMillis(alarmTime);

            dueDateCal.add(Calendar.DAY_OF_YEAR,-1);
            dueDateCal.set(Calendar.HOUR_OF_DAY, alarmTimeCal.get(Calendar.HOUR_OF_DAY));
            dueDateCal.set(Calendar.MINUTE, alarmTimeCal.get(Calendar.MINUTE));
            dueDateCal.set(Calendar.SECOND, 0);
            dueDateCal.set(Calendar.MILLISECOND, 0);

            alarmTime = dueDateCal.getTimeInMillis();
        }
        updateViews();
    }

    private boolean unusedFlag;

    /**
     * Puts the alarm's hour and minute on the due date itself. In relative mode the offset
     * therefore becomes less than a day either way; for example, due 10:00 with an alarm at 08:30
     * two days later gives -5400.
     */
    private void selectSameDay() {
        todayButton.setSelected(false);
        previousDayButton.setSelected(false);
        nextDayButton.setSelected(false);
        sameDayButton.setSelected(true);

        if (isRelative()) {
            Calendar dueDateCal = Calendar.getInstance();
            Calendar refCal = Calendar.getInstance();

            dueDateCal.setTimeInMillis(dueDate);
            refCal.setTimeInMillis(dueDate + (alarmTime * 1000L));

            dueDateCal.set(Calendar.HOUR_OF_DAY, refCal.get(Calendar.HOUR_OF_DAY));
            dueDateCal.set(Calendar.MINUTE, refCal.get(Calendar.MINUTE));
            dueDateCal.set(Calendar.SECOND, 0);
            dueDateCal.set(Calendar.MILLISECOND, 0);

            alarmTime = (dueDateCal.getTimeInMillis() - dueDate) / 1000;
        } else {
            Calendar dueDateCal = Calendar.getInstance();
            Calendar alarmTimeCal = Calendar.getInstance();

            dueDateCal.setTimeInMillis(dueDate);
            alarmTimeCal.setTimeInMillis(alarmTime);

            dueDateCal.set(Calendar.HOUR_OF_DAY, alarmTimeCal.get(Calendar.HOUR_OF_DAY));
            dueDateCal.set(Calendar.MINUTE, alarmTimeCal.get(Calendar.MINUTE));
            dueDateCal.set(Calendar.SECOND, 0);
            dueDateCal.set(Calendar.MILLISECOND, 0);

            alarmTime = dueDateCal.getTimeInMillis();
        }
        updateViews();
    }

    /**
     * Works like the previous-day shift but one day after the due date. Example: due Mon 17:00
     * with an alarm at 09:00 gives Tue 09:00, which is offset 57600 in relative mode or that
     * timestamp in absolute mode.
     */
    private void selectNextDay() {
        todayButton.setSelected(false);
        previousDayButton.setSelected(false);
        nextDayButton.setSelected(true);
        sameDayButton.setSelected(false);

        if ((isRelative()) && (alarmTime < 50000000L)) {
            Calendar dueDateCal = Calendar.getInstance();
            Calendar refCal = Calendar.getInstance();

            dueDateCal.setTimeInMillis(dueDate);
            refCal.setTimeInMillis(dueDate + (alarmTime * 1000L));

            dueDateCal.add(Calendar.DAY_OF_YEAR, 1 );
            dueDateCal.set(Calendar.HOUR_OF_DAY, refCal.get(Calendar.HOUR_OF_DAY));
            dueDateCal.set(Calendar.MINUTE, refCal.get(Calendar.MINUTE));
            dueDateCal.set(Calendar.SECOND, 0);
            dueDateCal.set(Calendar.MILLISECOND, 0);

            alarmTime = (dueDateCal.getTimeInMillis() - dueDate) / 1000;
        } else {
            Calendar dueDateCal = Calendar.getInstance();
            Calendar refCal = Calendar.getInstance();

            dueDateCal.setTimeInMillis(dueDate);
            refCal.setTimeInMillis(alarmTime);

            dueDateCal.add(Calendar.DAY_OF_YEAR, 1 );
            dueDateCal.set(Calendar.HOUR_OF_DAY, refCal.get(Calendar.HOUR_OF_DAY));
            dueDateCal.set(Calendar.MINUTE, refCal.get(Calendar.MINUTE));
            dueDateCal.set(Calendar.SECOND, 0);
            dueDateCal.set(Calendar.MILLISECOND, 0);

            alarmTime = dueDateCal.getTimeInMillis();
        }
        updateViews();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_alarm_time_editor, menu);
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs again after invalidateOptionsMenu in loadFromIntent, so the first menu item's title
		// follows the isNew value just read.
		if (!isNew)
			menu.getItem(0).setTitle(R.string.edit_alarm);
		else
			menu.getItem(0).setTitle(R.string.newAlarm);
		return true;
	}

    private void updateViews() {
        // Raised for the whole repaint, so the setCurrentItem calls below do not trigger
        // onChanged's day-button logic.
        updatingViews = true;
        absoluteButton.setEnabled(hasDueDate());
        absoluteButton.setSelected((hasDueDate()) && (isRelative()));
        relativeButton.setSelected(!isRelative());

        // Without a due date only the notice label shows, and the day-shift buttons are hidden.
        relativeDateLabel.setVisibility(hasDueDate() ? View.GONE : View.VISIBLE);
        dueDateOptions.setVisibility((hasDueDate()) ? View.VISIBLE : View.GONE);

        absolutePanel.setVisibility(isRelative() ? View.GONE : View.VISIBLE);
        relativePanel.setVisibility(isRelative() ? View.VISIBLE : View.GONE);

        if (isRelative()) {
            Calendar cal = Calendar.getInstance();
            // The alarm moment is dueDate plus the offset in seconds; the wheels show its hour and
            // minute, and a negative offset selects item 0 (before).
            cal.setTimeInMillis(dueDate + (alarmTime * 1000));

            beforeAfterWheel.setCurrentItem(alarmTime < 0 ? 0 : 1);

            relativeHourWheel.setCurrentItem(cal.get(Calendar.HOUR_OF_DAY));
            relativeMinuteWheel.setCurrentItem(cal.get(Calendar.MINUTE));

            // The day count comes from TimeUtils.daysBetween, taken from the due date to the alarm
            // moment.
            int days = (int) TimeUtils.daysBetween(dueDate,cal.getTimeInMillis());
            daysWheel.setCurrentItem(days);
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(alarmTime);

            if (is24Hour)
                hourWheel.setCurrentItem(cal.get(Calendar.HOUR_OF_DAY));
            else {
                // Calendar.HOUR gives 0 for both noon and midnight, which is shown as 12, and the
                // wheel index is the hour minus 1. Example: 15:40 gives HOUR 3, hour index 2 and
                // AM/PM index 1.
                int hour = cal.get(Calendar.HOUR);
                if (hour == 0)
                    hour = 12;
                hourWheel.setCurrentItem(hour - 1);
            }
            minuteWheel.setCurrentItem(cal.get(Calendar.MINUTE));
            dateWheel.setCurrentItem(dateAdapter.getIndexForTime(cal.getTimeInMillis()));

            if (!is24Hour) {
                int amPm = cal.get(Calendar.AM_PM);
                if (amPm == Calendar.AM)
                    amPmWheel.setCurrentItem(0);
                else
                    amPmWheel.setCurrentItem(1);
            }
        }
        updatingViews = false;
    }

    /**
     * True only while updateViews is running.
     */
    private boolean updatingViews;

    /**
     * Placeholders until loadFromIntent overwrites them from the extras.
     */
    private long dueDate = System.currentTimeMillis();
    private long startDate = System.currentTimeMillis();
    /**
     * Either epoch milliseconds or seconds relative to dueDate, as judged by isRelative.
     */
    private long alarmTime;
    private String alarmId = "";
	private boolean hasDueDate() {
        // Delegates the unset test to TimeUtils, which also judges the alarm extra in
        // loadFromIntent.
        return !TimeUtils.isUnset(dueDate);
	}

    // values below this are offsets in seconds from the due date, not timestamps
    private boolean isRelative() {
        // Mode is derived from the value alone, so any method that writes alarmTime can change
        // which panel is shown.
        return alarmTime < 50000000L;
    }

    private void loadFromIntent() {
        TaskType type = TaskType.TODO;
        if (getIntent().hasExtra(EXTRA_TYPE))
            type = (TaskType) getIntent().getSerializableExtra(EXTRA_TYPE);

        if (getIntent().hasExtra(EXTRA_TITLE)) {
            String title = getIntent().getStringExtra(EXTRA_TITLE);
            getSupportActionBar().setTitle(title);
        } else {
            getSupportActionBar().setTitle(R.string.alarmTime);
        }

        // 6406192800000L marks an unset date
        dueDate = getIntent().getLongExtra(EXTRA_DUE_DATE, 6406192800000L);
        startDate = getIntent().getLongExtra(EXTRA_START_DATE, 6406192800000L);
        alarmTime = getIntent().getLongExtra(EXTRA_ALARM_TIME, 6406192800000L);

        // The label shows the due date in the form EEE dd MMM yyyy, or a prompt to set one when it
        // is unset.
        if (TimeUtils.isUnset(dueDate))
            dateLabel.setText(R.string.setDueDate);
        else
            dateLabel.setText(getString(R.string.due_label, TimeUtils.formatMillis(dueDate,"EEE dd MMM yyyy")));

        if (TimeUtils.isUnset(alarmTime)) {
            // An unset alarm starts at the current time in absolute mode; savedRelativeTime gets
            // the same value and savedAbsoluteTime gets 1.
            alarmTime = System.currentTimeMillis();
            savedAbsoluteTime = 1L;
            savedRelativeTime = alarmTime;
        } else {
            // A relative alarm from the caller is also copied into savedAbsoluteTime, and
            // savedRelativeTime is set to now; an absolute alarm leaves both saved values as they
            // were.
            if (alarmTime < 50000000L) {
                savedAbsoluteTime = alarmTime;
                savedRelativeTime = System.currentTimeMillis();
            }
        }


        isNew = getIntent().getBooleanExtra(EXTRA_NEW, true);
        alarmId = getIntent().getStringExtra(EXTRA_ALARM_ID);

        // Makes onPrepareOptionsMenu run again, so the menu title matches the isNew just read.
        invalidateOptionsMenu();
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
            onBackPressed();
            break;
		}
        case R.id.menu_save: {
            saveAndFinish();
            break;
        }
		}
		return true;
	}
	/**
	 * Reads the wheels one last time, then returns the time in the current mode's unit together
	 * with isNew, plus the alarm id and alarm type copied unchanged from the launching intent.
	 */
	private void saveAndFinish() {
        readWheels();

        Intent alarmIntent = new Intent();
        alarmIntent.putExtra(EXTRA_ALARM_TIME, alarmTime);
        alarmIntent.putExtra(EXTRA_NEW, isNew);
        alarmIntent.putExtra(EXTRA_ALARM_ID, getIntent().getStringExtra(EXTRA_ALARM_ID));
        alarmIntent.putExtra(EXTRA_ALARM_TYPE, getIntent().getSerializableExtra(EXTRA_ALARM_TYPE));

        setResult(RESULT_OK, alarmIntent);
        finish();
	}

    private void readWheels() {
        // Builds the alarm moment as dueDate shifted by the signed day count and set to the wheel
        // hour and minute, keeping the due date's seconds, then stores the difference in seconds.
        // Example: due Fri 10:00, before, 2 days, 09:30 gives Wed 09:30, an offset of -174600.
        if (isRelative()) {
            int days  = daysWheel.getCurrentItem();
            int beforeAfter = beforeAfterWheel.getCurrentItem();
            int hour = relativeHourWheel.getCurrentItem();
            int minute = relativeMinuteWheel.getCurrentItem();

            // Item 0 of the before/after wheel means before, so the day count is negated.
            if (beforeAfter == 0)
                days = days * -1;

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(dueDate);
            cal.add(Calendar.DAY_OF_YEAR,days);
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            alarmTime = (cal.getTimeInMillis() - dueDate) / 1000;
        } else {
            int date = dateWheel.getCurrentItem();
            int hour = hourWheel.getCurrentItem();
            int minute = minuteWheel.getCurrentItem();

            // In 12-hour mode, index 2 becomes 3, and with PM it becomes 15. Index 11 becomes 12,
            // which PM keeps and AM turns into 0. In 24-hour mode the index is used directly as
            // the hour.
            if (!is24Hour) {
                hour++; // to map from 0'ish' to 1'ish'
                int amPm = amPmWheel.getCurrentItem();
                if (amPm == 1) { // PM
                    if (hour == 12)
                        hour = 12; // 12 PM
                    else
                        hour = (hour + 12) % 24; // 1 PM to 11 PM
                } else {
                    if (hour == 12)
                        hour = 0; // 00 AM
                }
            }

            Calendar cal = Calendar.getInstance();
            // Only the hour and minute are set on the adapter's time, so seconds and milliseconds
            // come from getTimeForItem.
            cal.setTimeInMillis(dateAdapter.getTimeForItem(dateWheel.getCurrentItem()));
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            alarmTime = cal.getTimeInMillis();
        }
    }

    /**
     * Set once the launch extras have been read, so later resumes keep the user's edits.
     */
    private boolean loadedFromIntent;

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume, so a change to the system clock format takes effect.
        is24Hour = android.text.format.DateFormat.is24HourFormat(this);

        HourWheelAdapter hourWheelAdapter = new HourWheelAdapter(this);
        hourWheelAdapter.setGravity(Gravity.CENTER_HORIZONTAL);
        // The absolute hour wheel gets 24 or 12 entries; readWheels and updateViews then treat its
        // index as hour 0 to 23, or as hour 1 to 12 minus one.
        hourWheelAdapter.setCount(is24Hour ? 24 : 12);
        hourWheel.setViewAdapter(hourWheelAdapter);

        if (is24Hour)
            amPmWheel.setVisibility(View.GONE);
        else
            amPmWheel.setVisibility(View.VISIBLE);

        // Loads the launch values on the first resume only and does not repaint; the wheels are refreshed
        // by updateViews when the service connects or a button calls it.
        if (!loadedFromIntent) {
            loadFromIntent();
            loadedFromIntent = true;
        }
    }
}
