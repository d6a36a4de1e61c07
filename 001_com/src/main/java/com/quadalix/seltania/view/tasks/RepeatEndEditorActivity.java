package com.quadalix.seltania.view.tasks;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.quadalix.seltania.R;
import com.quadalix.seltania.adapters.DayWheelAdapter;
import com.quadalix.seltania.adapters.MonthWheelAdapter;
import com.quadalix.seltania.adapters.RepetitionsWheelAdapter;
import com.quadalix.seltania.adapters.YearWheelAdapter;
import com.quadalix.seltania.model.entity.TaskType;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.TimeUtils;
import com.quadalix.seltania.view.Abstract2DoActivity;
import com.quadalix.seltania.widgets.wheel.OnWheelChangedListener;
import com.quadalix.seltania.widgets.wheel.WheelView;

import java.util.Calendar;
import java.util.Date;

public class RepeatEndEditorActivity extends Abstract2DoActivity implements View.OnClickListener, OnWheelChangedListener {
  public static final String EXTRA_TYPE = "rpe.TYPE";
  public static final String EXTRA_TITLE = "rpe.TITLE";
  public static final String EXTRA_TIME = "rpe.TIME";

  public static final int REQUEST_CODE = 919;
  /**
   * Carries the end date as epoch milliseconds, both in the incoming intent and in the result
   * intent.
   */
  public static final String EXTRA_END_DATE = "rpe.ENDAD";
  /**
   * Carries the repetition count as a long, both in the incoming intent and in the result intent;
   * the result is always at least 1.
   */
  public static final String EXTRA_END_AFTER = "rpe.ENDAR";

  private TextView summaryText;

  private WheelView dayWheel;
  private WheelView monthWheel;
  private WheelView yearWheel;
  private WheelView repetitionsWheel;
  private View dateContainer;
  private View repetitionsContainer;
  private View neverButton;
  private View onDateButton;
  private View afterCountButton;

  /**
   * 0 = never, 1 = on endDate, 2 = after endCount repetitions. Every path that sets 1 also makes
   * endDate non-null, which updateSummary relies on.
   */
  private int endMode = 0;
  private long endCount = 0;
  private Date endDate;

  /**
   * Keeps the three mode buttons and the two pickers in step with endMode; only the picker for the
   * active mode is visible.
   */
  private void updateSelection() {
    neverButton.setSelected(0 == endMode);
    afterCountButton.setSelected(2 == endMode);
    onDateButton.setSelected(1 == endMode);

    repetitionsContainer.setVisibility(2 == endMode ? View.VISIBLE : View.GONE);
    dateContainer.setVisibility(1 == endMode ? View.VISIBLE : View.GONE);

    updateSummary();
  }

  private void updateSummary() {
    switch (endMode) {
      case 0:
        summaryText.setText(R.string.repeat_end_summary_never);
        break;
      case 1:
        // endDate is non-null here because mode 1 is only entered with a date set.
        if (TimeUtils.isTomorrow(endDate.getTime()))
          summaryText.setText(getString(R.string.repeat_end_summary_ondate_tomorrow));
        else
          summaryText.setText(getString(R.string.repeat_end_summary_ondate, TimeUtils.formatDate(endDate.getTime())));
        break;
      case 2:
        if (endCount == 1)
          summaryText.setText(getString(R.string.repeat_end_summary_after_one));
        else
          summaryText.setText(getString(R.string.repeat_end_summary_after, endCount));
        break;
      default:
        summaryText.setText("n/a");
    }
  }

  /**
   * Needs the wheels from initViews, so it must run after onCreate. The date extra is read after
   * the count extra, so when both are present, mode 1 wins.
   */
  private void readIntentExtras() {
    TaskType type = TaskType.TODO;
    if (getIntent().hasExtra(EXTRA_TYPE)) {
      type = (TaskType) getIntent().getSerializableExtra(EXTRA_TYPE);
    }

    if (getIntent().hasExtra(EXTRA_TITLE)) {
      getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_TITLE));
    } else {
      getSupportActionBar().setTitle(R.string.action_bar_title_task_editor);
    }

    if (getIntent().hasExtra(EXTRA_END_AFTER)) {
      endCount = getIntent().getLongExtra(EXTRA_END_AFTER, 1);
      endMode = 2;

      // Wheel items are zero-based, so a count of 3 selects item 2; onChanged adds the 1 back.
      repetitionsWheel.setCurrentItem((int) (endCount - 1));

    }

    if (getIntent().hasExtra(EXTRA_END_DATE)) {
      endDate = new Date(getIntent().getLongExtra(EXTRA_END_DATE, System.currentTimeMillis()));
      endMode = 1;

      Calendar cal = Calendar.getInstance();
      cal.setTime(endDate);

      // Day of month 15 becomes item 14. Calendar.MONTH is already zero-based, so the month item
      // is used unchanged. The year item is the year minus the same 1975 offset that onChanged
      // adds back.
      dayWheel.setCurrentItem(cal.get(Calendar.DAY_OF_MONTH) - 1);
      monthWheel.setCurrentItem(cal.get(Calendar.MONTH));
      yearWheel.setCurrentItem(cal.get(Calendar.YEAR) - 1975);
    }
  }

  private void initViews() {
    summaryText = (TextView) findViewById(R.id.summary_txt);

    dayWheel = (WheelView) findViewById(R.id.day_wheel);
    monthWheel = (WheelView) findViewById(R.id.month_wheel);
    yearWheel = (WheelView) findViewById(R.id.year_wheel);
    repetitionsWheel = (WheelView) findViewById(R.id.repetitions_wheel);

    repetitionsContainer = findViewById(R.id.repetitions_container);
    dateContainer = findViewById(R.id.date_container);
    afterCountButton = findViewById(R.id.after_count_btn);
    neverButton = findViewById(R.id.never_btn);
    onDateButton = findViewById(R.id.on_date_btn);

    dayWheel.setViewAdapter(new DayWheelAdapter(this));
    monthWheel.setViewAdapter(new MonthWheelAdapter(this));
    yearWheel.setViewAdapter(new YearWheelAdapter(this));
    repetitionsWheel.setViewAdapter(new RepetitionsWheelAdapter(this));

    // year wheel starts at 1975
    yearWheel.setCurrentItem(35, false);

    afterCountButton.setOnClickListener(this);
    neverButton.setOnClickListener(this);
    onDateButton.setOnClickListener(this);

    repetitionsWheel.addChangingListener(this);
    dayWheel.addChangingListener(this);
    monthWheel.addChangingListener(this);
    yearWheel.addChangingListener(this);
  }

  @Override public void refreshUi() {

  }

  /**
   * Intent values are applied only once the service connects, and updateSelection then shows the
   * mode they chose.
   */
  @Override public void onTodoServiceConnected(TodoService todoService) {
    readIntentExtras();
    updateSelection();
  }

  /**
   * The repetitions wheel sets only endCount. Any other wheel rebuilds endDate from all three date
   * wheels, starting from the current time, so the time of day is kept. endDate updates even when
   * mode 1 is not active. The summary redraws in both cases.
   */
  @Override public void onChanged(WheelView wheel, int current, int newSelection) {
    if (repetitionsWheel == wheel) {
      endCount = newSelection + 1;
    } else {
      int d = dayWheel.getCurrentItem() + 1;
      int y = yearWheel.getCurrentItem() + 1975;
      int m = monthWheel.getCurrentItem();

      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(System.currentTimeMillis());
      cal.set(Calendar.DAY_OF_MONTH, 1);
      cal.set(Calendar.YEAR, y);
      cal.set(Calendar.MONTH, m);
      int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
      if (d > maxDay) {
        d = maxDay;
        dayWheel.setCurrentItem(d - 1);
      }
      cal.set(Calendar.DAY_OF_MONTH, d);

      endDate = cal.getTime();
    }

    updateSummary();
  }

  @Override public void onMessageReceived(String message, Intent intent) {

  }

  /**
   * "Never" is reported as RESULT_CANCELED rather than as an extra. Otherwise only the extra for
   * the active mode is set, with a fallback to now for the date or to 1 for the count.
   */
  @Override public void onBackPressed() {
    if (endMode == 0) {
      setResult(RESULT_CANCELED);
    } else {
      Intent intent = new Intent();
      if (1 == endMode) {
        intent.putExtra(EXTRA_END_DATE, endDate != null ? endDate.getTime() : System.currentTimeMillis());
      } else {
        intent.putExtra(EXTRA_END_AFTER, endCount > 0 ? endCount : 1);
      }
      setResult(RESULT_OK, intent);
    }

    finish();
  }

  /**
   * Choosing a mode also seeds its value (count 1, or today) when none is set yet, so
   * updateSummary and the back result always have something to show.
   */
  @Override public void onClick(View view) {
    if (neverButton == view) {
      endMode = 0;
    }

    if (afterCountButton == view) {
      endMode = 2;
      if (endCount <= 0) {
        endCount = 1;
      }
    }

    if (onDateButton == view) {
      endMode = 1;
      if (endDate == null) {
        endDate = new Date();
      }
    }

    updateSelection();
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    // Only definite orientations reapply the action bar background and show the bar again.
    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      AppTools.applyActionBarBackground(this);
      getSupportActionBar().show();
    }

    super.onConfigurationChanged(newConfig);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_repeat_end_editor);

    AppTools.applyActionBarBackground(this);

    // This is the default result, so finishing by any path other than onBackPressed reports a
    // cancel.
    setResult(RESULT_CANCELED);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle("");

    initViews();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Up navigation goes through onBackPressed so that it returns the same result as the back
      // key.
      case android.R.id.home:
        onBackPressed();
        break;
    }

    return true;
  }
}
