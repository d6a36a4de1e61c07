package com.quadalix.seltania.view.tasks;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.OnNavigationListener;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.quadalix.seltania.R;
import com.quadalix.seltania.adapters.AMPMWheelAdapter;
import com.quadalix.seltania.adapters.HourWheelAdapter;
import com.quadalix.seltania.adapters.MinuteWheelAdapter;
import com.quadalix.seltania.model.entity.TaskType;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.AppSettings;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.TimeUtils;
import com.quadalix.seltania.view.Abstract2DoActivity;
import com.quadalix.seltania.widgets.clock.DraggableAnalogClock;
import com.quadalix.seltania.widgets.clock.DraggableAnalogClock.HandMoveListener;
import com.quadalix.seltania.widgets.clock.DraggableAnalogClock.TimeChangeListener;
import com.quadalix.seltania.widgets.clock.DraggableAnalogClock.TouchUpListener;
import com.quadalix.seltania.widgets.wheel.OnWheelChangedListener;
import com.quadalix.seltania.widgets.wheel.WheelView;

import java.util.Calendar;

public class DueTimeEditorActivity extends Abstract2DoActivity implements View.OnClickListener, OnNavigationListener, HandMoveListener, TimeChangeListener, TouchUpListener, OnWheelChangedListener {
  public static final int REQUEST_DUE_TIME     = 915;

  /**
   * Long extra carrying the time in milliseconds both ways: it is read from the starting intent
   * and written to the result intent on save or remove.
   */
  public static final String EXTRA_TIME        = "sde.TIME";
  public static final String EXTRA_TYPE        = "sde.TYPE";
  /**
   * Action bar title; without it the CHANGE_DUE_TIME string resource is shown.
   */
  public static final String EXTRA_TITLE       = "sde.TITLE";

  private static final String CLOCK_MODE_KEY   = DueTimeEditorActivity.class.getCanonicalName() + ".CLK_MODE";
  private TextView            digitalTimeView;

  private WheelView           hourWheel;
  private WheelView           minuteWheel;
  private WheelView           amPmWheel;

  private View                digitalContainer;
  private View                analogContainer;
  private DraggableAnalogClock analogClock;

  private boolean             timeCleared;
  /**
   * Raised while the code itself changes the displayed values, so updateDisplay leaves the text
   * view alone.
   */
  private boolean             updatingText;
  /**
   * Taken from the system setting in onCreate; it decides 24 or 12 hour wheel items, AM/PM wheel
   * visibility and the text format.
   */
  private boolean             is24HourFormat;
  /**
   * True from onCreate until the end of onResume, so navigation selections made during setup are
   * not treated as mode switches.
   */
  private boolean             initializing;

  /**
   * Replaced in onResume by the saved mode, so this initial value only matters before the first
   * resume.
   */
  private ClockMode           clockMode        = ClockMode.DIGITATL;

  /**
   * Its date part is kept by getSelectedTime; only hour and minute are replaced.
   */
  private long                dueTime          = System.currentTimeMillis();

  public enum ClockMode {
    ANALOG,
    DIGITATL;
  }

  @Override
  public void refreshUi() {

  }

  /**
   * Set the clock and the wheel's time
   *
   * @param time   time in msec
   * @param update passed on to the wheels when their items are set
   */
  private void setDisplayedTime(final long time, final boolean update) {
    // Set the wheels; values at or past this mark carry no time, so today's date is shown instead
    Calendar calendar = Calendar.getInstance();
    if (time >= 6306192800000L)
      calendar.setTimeInMillis(TimeUtils.stripTime(System.currentTimeMillis()));
    else
      calendar.setTimeInMillis(time);

    // Wheel items are zero based: in 24-hour mode the item equals HOUR_OF_DAY, in 12-hour mode it
    // is hour minus 1 with hour 0 shown as 12, so 3:45 PM gives Calendar.HOUR 3, hour item 2,
    // minute item 45 and AM/PM item 1.
    int hour;
    if (is24HourFormat)
      hour = calendar.get(Calendar.HOUR_OF_DAY);
    else
      hour = calendar.get(Calendar.HOUR);

    int minute = calendar.get(Calendar.MINUTE);

    if (is24HourFormat)
      hourWheel.setCurrentItem(hour, update);
    else {
      if (hour == 0) {
        hour = 12;
      }
      hourWheel.setCurrentItem(hour - 1, update);
    }
    minuteWheel.setCurrentItem(minute, update);

    if (!is24HourFormat)
      if (calendar.get(Calendar.AM_PM) == Calendar.AM)
        amPmWheel.setCurrentItem(0, update);
      else
        amPmWheel.setCurrentItem(1, update);

    // Set the clock
    if (!is24HourFormat) {
      // The analog clock receives a 24-hour value in the PM branch: 3 PM becomes 15, while a PM
      // hour of 12 stays 12.
      if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
        analogClock.setTime(hour % 12, minute);
      } else {
        if (hour != 12) {
          hour = hour + 12;
          hour = hour % 24;
        }
        analogClock.setTime(hour, minute);
      }
    } else {
      analogClock.setTime(hour, minute);
    }

  }

  /**
   * Empties the text and resets the controls without leaving the screen or touching the result;
   * dueTime is set beyond the threshold checked in setDisplayedTime, so the wheels and clock fall
   * back to the stripped current time.
   */
  private void clearDueTime() {
    // Raised so any updateDisplay call caused by moving the wheels leaves the emptied text in
    // place.
    updatingText = true;
    timeCleared = true;
    dueTime = 6406192800000L;
    digitalTimeView.setText("");
    setDisplayedTime(dueTime, false);
    updatingText = false;
  }

  /**
   * Load the saved clock mode
   *
   * @return saved mode, analog if none can be read
   */
  private ClockMode loadClockMode() {
    // Any failure, such as a stored name matching no enum constant, falls back to ANALOG, which is
    // also the default when nothing is stored.
    try {
      return ClockMode.valueOf(AppSettings.getString(this, 2131492929, ClockMode.ANALOG.name()));
    } catch (Exception e) {
      return ClockMode.ANALOG;
    }
  }

  /**
   * Saves the current clock mode as default
   */
  private void saveClockMode() {
    // Stored under the same settings key that loadClockMode reads.
    AppSettings.putString(this, 2131492929, clockMode.name());
  }

  /**
   * Refresh the view
   */
  private void refreshView() {
    TaskType taskType = TaskType.TODO;
    if (getIntent().hasExtra(EXTRA_TYPE) ) {
      taskType = (TaskType) getIntent().getSerializableExtra(EXTRA_TYPE);
    }

    if (getIntent().hasExtra(EXTRA_TITLE) ) {
      getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_TITLE));
    } else {
      getSupportActionBar().setTitle(R.string.CHANGE_DUE_TIME);
    }

    // Time
    if (!TimeUtils.isNoDate(dueTime)) {
      if (is24HourFormat)
        digitalTimeView.setText(TimeUtils.formatTime24(dueTime));
      else
        digitalTimeView.setText(TimeUtils.format(dueTime, "hh:mm a"));
    } else
      digitalTimeView.setText("");
    setDisplayedTime(dueTime, false);
    // Only the container for the current mode is visible; the other is GONE and takes no space.
    analogContainer.setVisibility((clockMode == ClockMode.ANALOG ? View.VISIBLE : View.GONE));
    digitalContainer.setVisibility((clockMode == ClockMode.DIGITATL ? View.VISIBLE : View.GONE));

  }

  /**
   * Initialize the controls
   */
  private void initViews() {
    digitalTimeView = (TextView) findViewById(R.id.timeTxt);

    hourWheel = (WheelView) findViewById(R.id.hourWheel);
    minuteWheel = (WheelView) findViewById(R.id.minuteWheel);
    amPmWheel = (WheelView) findViewById(R.id.amPmWheel);

    digitalContainer = findViewById(R.id.digitalContainer);
    analogContainer = findViewById(R.id.analogContainer);
    analogClock = (DraggableAnalogClock) findViewById(R.id.analogClock);
    // Clock time changes and wheel changes both end in updateDisplay.
    analogClock.setTimeChangeListener(this);
    analogClock.setTouchUpListener(this);
    analogClock.setHandMoveListener(this);

    // The hour wheel adapter is set in onResume instead, because its count depends on the hour
    // format.
    minuteWheel.setViewAdapter(new MinuteWheelAdapter(this));
    amPmWheel.setViewAdapter(new AMPMWheelAdapter(this));

    hourWheel.addChangingListener(this);
    minuteWheel.addChangingListener(this);
    amPmWheel.addChangingListener(this);

  }

  /**
   * Gets the selected time
   *
   * @return selected time in msec
   */
  private long getSelectedTime() {
    // Wheel values are read first and are replaced below when the analog clock is the active
    // control.
    int hour = hourWheel.getCurrentItem();
    int minute = minuteWheel.getCurrentItem();

    // Converts the zero-based 12-hour item back to 24 hours: item 2 with PM becomes 3 then 15,
    // item 11 with PM stays 12, and item 11 with AM becomes 0.
    if (!is24HourFormat) {
      hour += 1;

      if (amPmWheel.getCurrentItem() == 1) {
        if (hour == 12) {
          hour = 12;
        } else {
          hour += 12;
          hour = hour % 24;
        }
      } else {
        if (hour == 12) {
          hour = 0;
        }
      }
    }

    if (clockMode == ClockMode.ANALOG) {
      hour = analogClock.getHour();
      minute = analogClock.getMinutes();
    }

    // Starting from dueTime keeps its date and replaces only hour and minute; seconds and
    // milliseconds in dueTime are left as they were.
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(dueTime);
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, minute);
    return calendar.getTimeInMillis();
  }

  /**
   * Update the displayed time.
   */
  private void updateDisplay() {
    // Any change made by the user marks the time as set again.
    if (!updatingText) {
      // A time picked after a clear goes on today's date instead of the no-date mark.
      if (timeCleared)
        dueTime = TimeUtils.stripTime(System.currentTimeMillis());
      timeCleared = false;
      if (is24HourFormat) {
        digitalTimeView.setText(TimeUtils.formatTime24(getSelectedTime()));
      } else {
        digitalTimeView.setText(TimeUtils.format(getSelectedTime(), "hh:mm a"));
      }
    }

  }

  @Override
  public void onTimeChanged() {
    int hour = analogClock.getHour();
    int minutes = analogClock.getMinutes();
    updateDisplay();
  }

  @Override
  public void onHandMoved() {
  }

  @Override
  public void onTouchUp() {

  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onClick(final View view) {

  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {

    // Window setup is reapplied and the action bar shown again only for portrait or landscape,
    // before the framework handling in super.
    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ||
        newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      AppTools.setupWindow(this);
      getSupportActionBar().show();
    }

    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_date_time_time);

    AppTools.setupWindow(this);
    // Leaving by back or up returns RESULT_CANCELED; only saving or removing replaces it with
    // RESULT_OK.
    setResult(RESULT_CANCELED);

    // Show the Up button in the action bar.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle("");

    // Set before the list navigation is registered, so onNavigationItemSelected ignores selections
    // until onResume finishes.
    initializing = true;
    final ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(this, R.array.dueTimeMode, R.layout.abs__simple_dropdown_item_1line);
    list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
    getSupportActionBar().setListNavigationCallbacks(list, this);

    is24HourFormat = DateFormat.is24HourFormat(this);

    initViews();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The remove entry is offered only when a time was passed in that TimeUtils does not treat as
    // no date and that differs from its stripped form, meaning it carries a time of day.
    if (getIntent().hasExtra(EXTRA_TIME) && !TimeUtils.isNoDate(getIntent().getLongExtra(EXTRA_TIME, 6406192800000L))
        && getIntent().getLongExtra(EXTRA_TIME, 6406192800000L) != TimeUtils.stripTime(getIntent().getLongExtra(EXTRA_TIME, 6406192800000L))) {
      getSupportMenuInflater().inflate(R.menu.activity_due_time_editor_with_remove, menu);
    } else {
      getSupportMenuInflater().inflate(R.menu.activity_due_time_editor, menu);
    }
    return true;
  }

  @Override
  public boolean onNavigationItemSelected(int itemPos, long itemId) {
    // Item 0 is analog and item 1 digital, matching the selection made in onResume; the time is
    // read before clockMode changes, so it comes from the control that was visible and is then
    // copied onto both controls.
    if (!initializing) {
      if (itemPos == 0) {
        long currentTime = getSelectedTime();
        dueTime = currentTime;
        clockMode = ClockMode.ANALOG;
        setDisplayedTime(currentTime,false);
      } else if (itemPos == 1){
        long currentTime = getSelectedTime();
        dueTime = currentTime;
        clockMode = ClockMode.DIGITATL;
        setDisplayedTime(currentTime,false);
      }
      // refreshView shows the matching container, updateDisplay rewrites the text from the new
      // control, and the mode is saved at once.
      refreshView();
      updateDisplay();
      saveClockMode();
      return true;
    }
    // Returning false during setup leaves the selection unhandled.
    return false;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        break;
      case R.id.menu_saveTime:
        // The saved value keeps the incoming date (today's once a cleared time is picked again)
        // and takes hour and minute from the active control.
        dueTime = getSelectedTime();
        setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_TIME, dueTime));
        finish();
        break;
      case R.id.menu_clearTime:
        clearDueTime();
        break;
      case R.id.menu_removeTime:
        // Unlike clearTime, this returns the no-time value to the caller and closes the screen
        // instead of resetting the controls.
        updatingText = true;
        timeCleared = true;
        dueTime = 6406192800000L;
        digitalTimeView.setText("");
        updatingText = false;
        setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_TIME, dueTime));
        finish();
        break;
    }
    return true;
  }

  @Override
  protected void onPause() {
    // The mode is persisted on leaving as well as on each switch.
    saveClockMode();
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Selecting the navigation item here is ignored by onNavigationItemSelected because
    // initializing is still true.
    clockMode = loadClockMode();
    if (clockMode == ClockMode.ANALOG) {
      getSupportActionBar().setSelectedNavigationItem(0);
    } else {
      getSupportActionBar().setSelectedNavigationItem(1);
    }

    // A new adapter is built on every resume with 24 or 12 items, matching the zero-based hour
    // items used by setDisplayedTime and getSelectedTime.
    HourWheelAdapter hourAdapter = new HourWheelAdapter(this);
    hourAdapter.setGravity(Gravity.CENTER_HORIZONTAL);
    hourAdapter.setCount(is24HourFormat ? 24 : 12);
    hourWheel.setViewAdapter(hourAdapter);

    if (is24HourFormat)
      amPmWheel.setVisibility(View.GONE);
    else
      amPmWheel.setVisibility(View.VISIBLE);

    // The time is drawn with the hour adapter in place before initializing is cleared; later
    // resumes keep the time the user has set.
    if (initializing)
      refreshView();
    initializing = false;

  }

  @Override
  public void onTodoServiceConnected(TodoService todoService) {
    timeCleared = false;

    if (getIntent().hasExtra(EXTRA_TIME)) {
      // The incoming time replaces dueTime only when the extra exists; values at or beyond the
      // threshold become the stripped current time, so the editor opens on today instead of a
      // no-time value.
      dueTime = getIntent().getLongExtra(EXTRA_TIME, 6406192800000L);
      if (dueTime >= 6306192800000L)
        dueTime = TimeUtils.stripTime(System.currentTimeMillis());
    }

    refreshView();
  }

  @Override
  public void onMessageReceived(String taskMessage, Intent message) {

  }

  @Override
  public void onChanged(final WheelView wheel, final int oldValue, final int newValue) {
    updateDisplay();
  }
}
