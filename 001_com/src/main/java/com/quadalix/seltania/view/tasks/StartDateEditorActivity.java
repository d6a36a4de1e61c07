/*
 * A screen that picks a task's start date and time on date, hour, minute and AM/PM wheels. It also
 * offers shortcut buttons for today, tomorrow, next week and next month. onCreate records the 12-
 * or 24-hour setting and builds the views. onResume adds the hour adapter sized to that setting;
 * the first resume loads the time from the intent and draws the summary and wheels. Wheel changes recompute the
 * time through getSelectedTime. The menu either returns EXTRA_TIME, returns the 6406192800000L
 * value after a clear, or clears the display in place.
 */
package com.quadalix.seltania.view.tasks;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.quadalix.seltania.R;
import com.quadalix.seltania.adapters.AMPMWheelAdapter;
import com.quadalix.seltania.adapters.AbsoluteDateWheelAdapter;
import com.quadalix.seltania.adapters.HourWheelAdapter;
import com.quadalix.seltania.adapters.MinuteWheelAdapter;
import com.quadalix.seltania.model.entity.TaskType;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.TimeUtils;
import com.quadalix.seltania.view.Abstract2DoActivity;
import com.quadalix.seltania.widgets.wheel.OnWheelChangedListener;
import com.quadalix.seltania.widgets.wheel.WheelView;

import java.util.Calendar;

public class StartDateEditorActivity extends Abstract2DoActivity implements View.OnClickListener, OnWheelChangedListener {
  public static final String EXTRA_TYPE = "sde.TYPE";
  public static final String EXTRA_TITLE = "sde.TITLE";
  public static final String EXTRA_TIME = "sde.TIME";

  public static final int REQUEST_DATE = 913;
  public static final int REQUEST_TIME = 914;

  private TextView summaryText;

  private View todayButton;
  private View tomorrowButton;
  private View nextWeekButton;
  private View nextMonthButton;
  private WheelView dateWheel;
  private WheelView hourWheel;
  private WheelView minuteWheel;
  private WheelView amPmWheel;

  private AbsoluteDateWheelAdapter dateAdapter;
  private HourWheelAdapter hourAdapter;
  private MinuteWheelAdapter minuteAdapter;

  /**
   * When true, getSelectedTime ignores the wheels and returns 6406192800000L. It is set by the
   * clear actions, and any wheel change or shortcut button resets it.
   */
  private boolean noDate;

  /**
   * onChanged ignores wheel changes while this is true, so moving the wheels from code in
   * clearDate doesn't undo noDate or rewrite the cleared summary.
   */
  private boolean updatingWheels;
  private boolean is24HourFormat;
  private boolean dateLoaded;

  /**
   * Holds the time the screen was loaded with or a shortcut set; it is refreshed from the wheels
   * only when Done is chosen.
   */
  private long selectedTime = System.currentTimeMillis();
  private EditText titleEditor;

  /**
   * In 12-hour mode, Calendar.HOUR runs 0 to 11, so 0 is shown as 12. The hour wheel item is the
   * hour minus 1: 12 o'clock is item 11 and 3 o'clock is item 2. The AM/PM wheel is touched only
   * in 12-hour mode, because it is hidden otherwise.
   */
  private void updateWheels(long time, boolean animated) {
    Calendar cal = Calendar.getInstance();
    // an unset (far future) time shows today on the wheels
    if (time >= 6306192800000L) {
      time = TimeUtils.startOfDayNow(System.currentTimeMillis());
    }
    cal.setTimeInMillis(time);

    dateWheel.setCurrentItem(dateAdapter.getIndexForTime(time), animated);

    int h = is24HourFormat ? cal.get(Calendar.HOUR_OF_DAY) : cal.get(Calendar.HOUR);
    int m = cal.get(Calendar.MINUTE);

    if (is24HourFormat) {
      hourWheel.setCurrentItem(h, animated);
    } else {
      h = h == 0 ? 12 : h;
      hourWheel.setCurrentItem(h - 1, animated);
    }

    minuteWheel.setCurrentItem(m, animated);

    if (!is24HourFormat) {
      int al = cal.get(Calendar.AM_PM);
      if (al == 0) {
        amPmWheel.setCurrentItem(0, animated);
      } else {
        amPmWheel.setCurrentItem(1, animated);
      }
    }
  }

  /**
   * Wheel changes are suppressed so that noDate stays set. Because the clear value is past the
   * threshold, updateWheels shows today, while the summary stays empty.
   */
  private void clearDate() {
    updatingWheels = true;
    noDate = true;
    selectedTime = 6406192800000L;
    summaryText.setText("");
    this.updateWheels(selectedTime, false);
    updatingWheels = false;
  }

  /**
   * Refreshes the title, then shows the summary only for a set time. The wheels are always moved,
   * without animation.
   */
  private void updateDisplay() {
    TaskType type = TaskType.TODO;
    if (getIntent().hasExtra(EXTRA_TYPE)) {
      type = (TaskType) getIntent().getSerializableExtra(EXTRA_TYPE);
    }

    if (getIntent().hasExtra(EXTRA_TITLE)) {
      getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_TITLE));
    } else {
      getSupportActionBar().setTitle(R.string.action_bar_title_task_editor);
    }

    if (!TimeUtils.isUnset(selectedTime)) {
      if (is24HourFormat) {
        summaryText.setText(TimeUtils.formatLongDate(selectedTime));
      } else {
        summaryText.setText(TimeUtils.formatMillis(selectedTime, "EEE dd MMM yyyy, hh:mm a"));
      }
    } else {
      summaryText.setText("");
    }

    updateWheels(selectedTime, false);
  }

  private void initViews() {
    todayButton = findViewById(R.id.today_btn);
    tomorrowButton = findViewById(R.id.tomorrow_btn);
    nextWeekButton = findViewById(R.id.next_week_btn);
    nextMonthButton = findViewById(R.id.next_month_btn);

    summaryText = (TextView) findViewById(R.id.start_date_summary_txt);

    dateWheel = (WheelView) findViewById(R.id.start_date_wheel);
    hourWheel = (WheelView) findViewById(R.id.start_time_hour_wheel);
    minuteWheel = (WheelView) findViewById(R.id.start_time_minute_wheel);
    amPmWheel = (WheelView) findViewById(R.id.start_time_am_pm_wheel);

    todayButton.setOnClickListener(this);
    tomorrowButton.setOnClickListener(this);
    nextWeekButton.setOnClickListener(this);
    nextMonthButton.setOnClickListener(this);

    // The hour adapter is not built here; onResume adds it once the 12/24-hour count is known.
    dateAdapter = new AbsoluteDateWheelAdapter(this);
    minuteAdapter = new MinuteWheelAdapter(this);

    dateWheel.setViewAdapter(dateAdapter);
    dateWheel.setCurrentItem(dateAdapter.getIndexForTime(System.currentTimeMillis()), false);
    minuteWheel.setViewAdapter(minuteAdapter);
    amPmWheel.setViewAdapter(new AMPMWheelAdapter(this));

    hourWheel.addChangingListener(this);
    minuteWheel.addChangingListener(this);
    amPmWheel.addChangingListener(this);
    dateWheel.addChangingListener(this);
  }

  /**
   * Converts the 12-hour wheel back to 0 to 23. Item 0 gives 1, which stays 1 for AM or becomes 13
   * for PM. Item 11 gives 12, which stays 12 for PM and becomes 0 for AM. The day comes from the
   * date adapter; hour and minute replace its clock fields and the milliseconds are zeroed.
   */
  private long getSelectedTime() {
    if (noDate) return 6406192800000L;
    int h = hourWheel.getCurrentItem();

    if (!is24HourFormat) {
      h++;
      if (amPmWheel.getCurrentItem() == 1) { // PM
        if (h == 12) {
          h = 12;
        } else {
          h += 12;
          h = h % 24;
        }
      } else { // AM
        if (h == 12) {
          h = 0;
        }
      }
    }

    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(dateAdapter.getTimeForItem(dateWheel.getCurrentItem()));
    cal.set(Calendar.HOUR_OF_DAY, h);
    cal.set(Calendar.MINUTE, minuteWheel.getCurrentItem());
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTimeInMillis();
  }

  @Override public void refreshUi() {

  }

  @Override public void onTodoServiceConnected(TodoService todoService) {

  }

  /**
   * Any change the user makes cancels a pending clear and shows the time the wheels now give.
   */
  @Override public void onChanged(WheelView wheel, int current, int newSelection) {
    if (!updatingWheels) {
      noDate = false;
      if (is24HourFormat) {
        summaryText.setText(TimeUtils.formatLongDate(getSelectedTime()));
      } else {
        summaryText.setText(TimeUtils.formatMillis(getSelectedTime(), "EEE dd MMM yyyy, hh:mm a"));
      }
    }
  }

  @Override public void onMessageReceived(String message, Intent intent) {

  }

  /**
   * Returns the RESULT_CANCELED set in onCreate, so the caller keeps its old time.
   */
  @Override public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Each shortcut puts selectedTime at the start of its target day, animates the wheels there and
   * shows the summary. The summary is read back from the wheels, so it matches what they show.
   */
  @Override public void onClick(View view) {
    if (todayButton == view) {
      noDate = false;
      selectedTime = TimeUtils.startOfDayNow(System.currentTimeMillis());
      updateWheels(selectedTime, true);

      if (is24HourFormat) {
        summaryText.setText(TimeUtils.formatLongDate(getSelectedTime()));
      } else {
        summaryText.setText(TimeUtils.formatMillis(getSelectedTime(), "EEE dd MMM yyyy, hh:mm a"));
      }
    } else if (tomorrowButton == view) {
      noDate = false;
      selectedTime = TimeUtils.startOfDayNow(TimeUtils.dayBoundaryFromNow(1, false));
      updateWheels(selectedTime, true);

      if (is24HourFormat) {
        summaryText.setText(TimeUtils.formatLongDate(getSelectedTime()));
      } else {
        summaryText.setText(TimeUtils.formatMillis(getSelectedTime(), "EEE dd MMM yyyy, hh:mm a"));
      }
    } else if (nextWeekButton == view) {
      noDate = false;
      selectedTime = TimeUtils.startOfDayNow(TimeUtils.boundaryAfterUnits(1, Calendar.WEEK_OF_MONTH, false, Calendar.getInstance()));
      updateWheels(selectedTime, true);

      if (is24HourFormat) {
        summaryText.setText(TimeUtils.formatLongDate(getSelectedTime()));
      } else {
        summaryText.setText(TimeUtils.formatMillis(getSelectedTime(), "EEE dd MMM yyyy, hh:mm a"));
      }
    } else if (nextMonthButton == view) {
      noDate = false;
      selectedTime = TimeUtils.startOfDayNow(TimeUtils.boundaryAfterUnits(1, Calendar.MONTH, false, Calendar.getInstance()));
      updateWheels(selectedTime, true);

      if (is24HourFormat) {
        summaryText.setText(TimeUtils.formatLongDate(getSelectedTime()));
      } else {
        summaryText.setText(TimeUtils.formatMillis(getSelectedTime(), "EEE dd MMM yyyy, hh:mm a"));
      }
    }
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      AppTools.applyActionBarBackground(this);
      getSupportActionBar().show();
    }

    super.onConfigurationChanged(newConfig);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_start_date_editor);

    AppTools.applyActionBarBackground(this);

    setResult(RESULT_CANCELED);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle("");

    // Read once per creation; both the hour wheel size and the summary format depend on it.
    is24HourFormat = DateFormat.is24HourFormat(this);

    initViews();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Which menu is used depends on whether the caller passed a time that TimeUtils.isUnset treats
    // as set.
    if (getIntent().hasExtra(EXTRA_TIME) && !TimeUtils.isUnset(getIntent().getLongExtra(EXTRA_TIME, 6406192800000L))) {
      getSupportMenuInflater().inflate(R.menu.menu_clear_done, menu);
    } else {
      getSupportMenuInflater().inflate(R.menu.menu_clear, menu);
    }

    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_done:
        selectedTime = getSelectedTime();
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_TIME, selectedTime));
        finish();
        break;
      case R.id.menu_clear:
        clearDate();
        break;
      case android.R.id.home:
        onBackPressed();
        break;
      // Returns the clear value straight away, without moving the wheels or reading them.
      case R.id.menu_clear_and_done:
        updatingWheels = true;
        noDate = true;
        selectedTime = 6406192800000L;
        updatingWheels = false;
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_TIME, selectedTime));
        finish();
    }

    return true;
  }

  /**
   * Runs on every resume, so the hour adapter is rebuilt; selectedTime is loaded from the intent
   * on the first resume only, so wheel edits made before a pause are kept.
   */
  @Override public void onResume() {
    super.onResume();

    hourAdapter = new HourWheelAdapter(this);
    hourAdapter.setGravity(Gravity.CENTER_HORIZONTAL);
    hourAdapter.setCount(is24HourFormat ? 24 : 12);
    hourWheel.setViewAdapter(hourAdapter);

    if (is24HourFormat) {
      amPmWheel.setVisibility(View.GONE);
    } else {
      amPmWheel.setVisibility(View.VISIBLE);
    }

    if (!dateLoaded) {
    noDate = false;

    if (getIntent().hasExtra(EXTRA_TIME)) {
      selectedTime = getIntent().getLongExtra(EXTRA_TIME, 6406192800000L);
      // An incoming value at or above this threshold, including the clear value, opens the screen
      // on today's start instead.
      if (selectedTime >= 6306192800000L) {
        selectedTime = TimeUtils.startOfDayNow(System.currentTimeMillis());
      }
    }

    updateDisplay();
    dateLoaded = true;
    }
  }
}
