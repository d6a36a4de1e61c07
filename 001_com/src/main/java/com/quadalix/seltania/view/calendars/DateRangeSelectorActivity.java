/*
 * Lets the user choose a date range and returns it to the caller as two long extras that can be
 * read in several ways. The selection has four modes: a start date, an end date, an upcoming
 * period made of a count and a unit, or no range. The buttons switch modes, the two month
 * calendars and the two wheels supply the values, and updateViews redraws the panels, the buttons
 * and the summary label from the fields. setupViews decodes the incoming extras, finishWithRange
 * encodes the result the same way, and the suppressUpdates flag stops calendar callbacks from
 * redrawing while syncCalendarSelection moves the selections.
 */
package com.quadalix.seltania.view.calendars;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.quadalix.seltania.R;
import com.quadalix.seltania.adapters.CalendarIntervalPeriodWheelAdapter;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.TimeUtils;
import com.quadalix.seltania.view.Abstract2DoActivity;
import com.quadalix.seltania.widgets.calendar.MonthCalendar.MonthCalendarAdapter;
import com.quadalix.seltania.widgets.calendar.MonthCalendar.MonthCalendarView;
import com.quadalix.seltania.widgets.calendar.MonthCalendar.MonthCalendarView.MonthCalendarEventsListener;
import com.quadalix.seltania.widgets.wheel.OnWheelChangedListener;
import com.quadalix.seltania.widgets.wheel.WheelView;
import com.quadalix.seltania.widgets.wheel.adapters.NumericWheelAdapter;

public class DateRangeSelectorActivity extends Abstract2DoActivity implements View.OnClickListener, MonthCalendarEventsListener, OnWheelChangedListener {
    /**
     * Long extra that the intent and the result both use. It holds -1 for no range, a count from 1
     * to 99 in upcoming mode, or the start time in milliseconds.
     */
    public static final String extraFrom = "drs.FROM";
    /**
     * Long extra that pairs with extraFrom. It holds -1 for no range, a period from 1 to 4 in
     * upcoming mode, or the end time in milliseconds.
     */
    public static final String extraTo = "drs.TO";
    public static final int requestCode = 906;

    private TextView rangeLabel;
    private Button noneButton;
    private Button comingButton;
    private Button fromButton;
    private Button toButton;
    private MonthCalendarView fromCalendar;
    private MonthCalendarView toCalendar;
    private WheelView countWheel;
    private WheelView periodWheel;
    private View fromPanel;
    private View toPanel;
    private View comingPanel;
    private View nonePanel;
    private long fromMillis = System.currentTimeMillis();
    private long toMillis = System.currentTimeMillis();
    /**
     * True only while syncCalendarSelection runs, so date and wheel callbacks made during that
     * time skip updateViews.
     */
    private boolean suppressUpdates = false;
    /**
     * Both values are 1-based and are refreshed from the wheels by readWheelValues before they are
     * displayed or returned.
     */
    private int comingCount = 1;
    private int comingPeriod = 1;
    private SelectionMode selectionMode = SelectionMode.FROM;

    /**
     * Shows only the panel for the current mode, marks the matching button as selected, and writes
     * the summary label. For example, count 3 with period 2 uses the plural weeks string, and
     * count 1 with period 2 uses the singular week string.
     */
    private void updateViews() {

        fromPanel.setVisibility(selectionMode == SelectionMode.FROM ? View.VISIBLE : View.GONE);
        toPanel.setVisibility(selectionMode == SelectionMode.TO ? View.VISIBLE : View.GONE);
        comingPanel.setVisibility(selectionMode == SelectionMode.COMING ? View.VISIBLE : View.GONE);
        nonePanel.setVisibility(selectionMode == SelectionMode.NONE ? View.VISIBLE : View.GONE);

        // Runs before the label is built, so the upcoming text matches the current wheel
        // positions.
        readWheelValues();

        noneButton.setSelected(selectionMode == SelectionMode.NONE);
        fromButton.setSelected(selectionMode == SelectionMode.FROM);
        toButton.setSelected(selectionMode == SelectionMode.TO);
        comingButton.setSelected(selectionMode == SelectionMode.COMING);

        noneButton.setSelected(selectionMode == SelectionMode.NONE);

        if (selectionMode == SelectionMode.COMING) {
            // comingPeriod is the 1-based position of the interval wheel
            if (comingCount > 1)
                switch (comingPeriod) {
                    case 1:
                        rangeLabel.setText(getString(R.string.drs_next_num_days, comingCount));
                        break;
                    case 2:
                        rangeLabel.setText(getString(R.string.drs_next_num_weeks, comingCount));
                        break;
                    case 3:
                        rangeLabel.setText(getString(R.string.drs_next_num_months, comingCount));
                        break;
                    case 4:
                        rangeLabel.setText(getString(R.string.drs_next_num_years, comingCount));
                        break;
                }
            else
                switch (comingPeriod) {
                    case 1:
                        rangeLabel.setText(getString(R.string.drs_next_day));
                        break;
                    case 2:
                        rangeLabel.setText(getString(R.string.drs_next_week));
                        break;
                    case 3:
                        rangeLabel.setText(getString(R.string.drs_next_month));
                        break;
                    case 4:
                        rangeLabel.setText(getString(R.string.drs_next_year));
                        break;
                }
        } else if (selectionMode == SelectionMode.NONE) {
            rangeLabel.setText(R.string.caption_dr_none);
        } else {
            // FROM and TO share this label, which always shows both stored dates whichever mode is
            // active.
            rangeLabel.setText(String.format("%s - %s", TimeUtils.formatMillis(fromMillis, "dd MMM"), TimeUtils.formatMillis(toMillis, "dd MMM")));
        }
    }

    private void readWheelValues() {
        // Wheel positions start at 0, so position 0 on the count wheel becomes a count of 1, and
        // position 3 on the period wheel becomes period 4.
        comingPeriod = periodWheel.getCurrentItem() + 1;
        comingCount = countWheel.getCurrentItem() + 1;
    }


    private void setupViews() {
        rangeLabel = (TextView)findViewById(R.id.vtRangeLabel);
        noneButton = (Button)findViewById(R.id.btNone);
        comingButton = (Button)findViewById(R.id.btComing);
        fromButton = (Button)findViewById(R.id.btFrom);
        toButton = (Button)findViewById(R.id.btTo);


        fromCalendar = (MonthCalendarView)findViewById(R.id.vtFromCalendar);
        toCalendar = (MonthCalendarView)findViewById(R.id.vtToCalendar);

        fromCalendar.setMonthCalendarAdapter(new MonthCalendarAdapter(this, System.currentTimeMillis(), true));
        toCalendar.setMonthCalendarAdapter(new MonthCalendarAdapter(this, System.currentTimeMillis(), true));
        fromCalendar.setTopShortcutButtonsVisibility(View.GONE);
        toCalendar.setTopShortcutButtonsVisibility(View.GONE);

        fromCalendar.setMonthCalendarEventsListener(this);
        toCalendar.setMonthCalendarEventsListener(this);

        fromCalendar.setCalendarBackgroundColor(Color.TRANSPARENT);
        toCalendar.setCalendarBackgroundColor(Color.TRANSPARENT);

        countWheel = (WheelView)findViewById(R.id.vtNumber);
        periodWheel = (WheelView)findViewById(R.id.vtInterval);

        fromPanel = findViewById(R.id.pnFrom);
        toPanel = findViewById(R.id.pnTo);
        comingPanel = findViewById(R.id.pnComing);
        nonePanel = findViewById(R.id.pnNone);

        // The count wheel lists 1 to 99, so its position plus one always gives a count within the
        // range that setupViews decodes.
        countWheel.setViewAdapter(new NumericWheelAdapter(this, 1, 99));
        periodWheel.setViewAdapter(new CalendarIntervalPeriodWheelAdapter(this));

        setClickListeners(this, new View[] { comingButton, fromButton, noneButton, toButton });

        long argFrom = getIntent().getLongExtra(extraFrom, 0);
        long argTo = getIntent().getLongExtra(extraTo, 0);

        // -1/-1 means no range, small values are a count (1-99) and a period (1-4), anything else are timestamps
        if (argFrom == -1 && argTo == -1) {
            // NONE
            selectionMode = SelectionMode.NONE;
            fromMillis = System.currentTimeMillis();
            toMillis = System.currentTimeMillis();
        } else if (argFrom >= 1 && argFrom <= 99 && argTo >= 1 && argTo <= 4) {
            selectionMode = SelectionMode.COMING;
            comingCount = (int)argFrom;
            comingPeriod = (int)argTo;
            // Positions the wheels before the change listeners are added below, so this setup does
            // not call updateViews.
            periodWheel.setCurrentItem(comingPeriod - 1, false);
            countWheel.setCurrentItem(comingCount - 1, false);
            fromMillis = System.currentTimeMillis();
            toMillis = System.currentTimeMillis();
        } else {
            selectionMode = SelectionMode.FROM;
            // Values of 50000000 or less are not accepted as timestamps, so small values such as 0
            // or a period that is out of range become the current time.
            fromMillis = argFrom > 50000000 ? argFrom : System.currentTimeMillis();
            toMillis = argTo > 50000000 ? argTo : System.currentTimeMillis();
        }

        periodWheel.addChangingListener(this);
        countWheel.addChangingListener(this);
    }

    /**
     * Shows the stored start and end dates on the calendars in FROM and TO modes, and passes 0 in
     * the other modes. The flag keeps any date callback made during this from calling updateViews
     * halfway through.
     */
    private void syncCalendarSelection() {
        suppressUpdates = true;
        if (selectionMode == SelectionMode.FROM || selectionMode == SelectionMode.TO) {
            fromCalendar.setSelectedDate(fromMillis);
            toCalendar.setSelectedDate(toMillis);
        } else {
            fromCalendar.setSelectedDate(0);
            toCalendar.setSelectedDate(0);
        }
        suppressUpdates = false;
    }

    @Override
    public void refreshUi() {

    }

    @Override
    public void onTodoServiceConnected(TodoService todoSrv) {

    }

    @Override
    public void onDateSelected(MonthCalendarView view, long dateMillis) {
        // Dates reported while updates are suppressed are ignored, so clearing the calendars keeps
        // the stored dates.
        if (suppressUpdates) return;
        if (view == fromCalendar)
            fromMillis = dateMillis;
        else if (view == toCalendar)
            toMillis = dateMillis;
        if (!suppressUpdates) updateViews();
    }

    @Override
    public void onMessageReceived(String message, Intent data) {

    }

    @Override
    public void onTodayClicked(MonthCalendarView view, long dateMillis) {
        // Treats the today shortcut as an ordinary date pick on that calendar.
        onDateSelected(view, dateMillis);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Any turn of either wheel refreshes the label and the stored count and period through
        // updateViews.
        if (!suppressUpdates)
            updateViews();
    }


    /**
     * Encodes the result in the same form that setupViews decodes, so the caller can send it back
     * to reopen the same selection. TO mode falls into the default case and returns both
     * timestamps, just like FROM.
     */
    private void finishWithRange() {
        // Reads the wheels again so the returned count and period match what is shown, even if no
        // change callback has arrived.
        readWheelValues();

        Intent result = new Intent();

        switch (selectionMode) {
            case NONE:
                result.putExtra(extraFrom, -1L);
                result.putExtra(extraTo, -1L);
                break;
            case COMING:
                result.putExtra(extraFrom, (long)comingCount);
                result.putExtra(extraTo, (long)comingPeriod);
                break;
            default:
                result.putExtra(extraFrom, fromMillis);
                result.putExtra(extraTo, toMillis);
                break;
        }

        setResult(Activity.RESULT_OK, result);

        finish();
        overridePendingTransition(R.anim.push_in_top, R.anim.push_out_bottom);
    }

    /**
     * Returns 0 for both extras with RESULT_OK. If those values were sent back to this activity,
     * setupViews would open in FROM mode with today's date.
     */
    private void finishWithoutRange() {
        Intent result = new Intent();
        result.putExtra(extraFrom, 0L);
        result.putExtra(extraTo, 0L);
        setResult(Activity.RESULT_OK, result);

        fromCalendar.setSelectedDate(0);
        toCalendar.setSelectedDate(0);
        finish();
        overridePendingTransition(R.anim.push_in_top, R.anim.push_out_bottom);
    }

    @Override
    public void onBackPressed() {
        // The result is still the RESULT_CANCELED set in onCreate; the custom transition is
        // applied after the activity finishes.
        super.onBackPressed();

        overridePendingTransition(R.anim.push_in_top, R.anim.push_out_bottom);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btNone:
                selectionMode = SelectionMode.NONE;
                break;
            case R.id.btComing:
                selectionMode = SelectionMode.COMING;
                break;
            case R.id.btFrom:
                selectionMode = SelectionMode.FROM;
                // Moves the calendars back to the stored dates, which the NONE and COMING modes
                // had cleared to 0.
                syncCalendarSelection();
                break;
            case R.id.btTo:
                selectionMode = SelectionMode.TO;
                syncCalendarSelection();
                break;
        }

        // Called for every click, so the panel, the buttons and the label always match the new
        // mode.
        updateViews();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ||
                newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppTools.applyActionBarBackground(this);
            getSupportActionBar().show();
        }


        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_range_selector);
        AppTools.applyActionBarBackground(this);
        setResult(Activity.RESULT_CANCELED);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // setupViews must run first, because both of the following calls need the mode and the
        // millisecond values that it decodes from the intent.
        setupViews();
        syncCalendarSelection();
        updateViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.date_range_selector, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like back and reports a cancel. The two done actions finish with either the
        // 0/0 result or the encoded range.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_drs_no_range:
                finishWithoutRange();
                break;
            case R.id.action_drs_set_range:
                finishWithRange();
                break;
        }
        return true;
    }

    /**
     * FROM and TO both edit timestamps, each on its own calendar, COMING uses the count and period
     * wheels, and NONE means no range.
     */
    public enum SelectionMode {
        FROM, TO, COMING, NONE
    }

}
