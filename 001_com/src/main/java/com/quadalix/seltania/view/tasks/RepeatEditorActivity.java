package com.quadalix.seltania.view.tasks;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.DayOfWeek;
import com.quadalix.seltania.model.entity.TaskType;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.DateUtils;
import com.quadalix.seltania.util.TimeUtils;
import com.quadalix.seltania.view.Abstract2DoActivity;
import com.quadalix.seltania.widgets.calendar.DaysOfWeekSelectionOverlay;
import com.quadalix.seltania.widgets.calendar.DaysOfWeekSelectionOverlay.DaysSelectionListener;
import com.quadalix.seltania.widgets.calendar.GivenPeriodSelectionOverlay;
import com.quadalix.seltania.widgets.calendar.GivenPeriodSelectionOverlay.GivenPeriodSelectionListener;
import com.quadalix.seltania.widgets.calendar.OnDayOrEachMonthSelectionOverlay;
import com.quadalix.seltania.widgets.calendar.OnDayOrEachMonthSelectionOverlay.OnDayOfEachMonthChangeSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as click listener for every option view and as selection listener for all three overlays,
 * so every callback lands in this one instance's fields.
 */
public class RepeatEditorActivity extends Abstract2DoActivity implements View.OnClickListener, DaysSelectionListener, GivenPeriodSelectionListener, OnDayOfEachMonthChangeSelector {

    public static final int REQUEST_CODE_REPEAT = 918;

    /**
     * Title and type are only read from the caller; the recurrence keys below are both read by
     * loadFromIntent and written back by putRecurrenceExtras.
     */
    public static final String EXTRA_TITLE = "rpt.TITLE";
    public static final String EXTRA_TYPE = "rpt.TYPE";
    public static final String EXTRA_TIME = "rpt.TIME";
    public static final String EXTRA_TASK_ID = "rpt.TASKID";

    /**
     * One int encodes the mode: 0 is no repeat, 1 to 127 a weekday bitmask, 256 to 259 every N
     * days, weeks, months or years, and 260 to 266 a monthly weekday from Monday to Sunday.
     */
    public static final String EXTRA_REC = "rpt.REC"; // Recurrence Range
    /**
     * Holds N for the period codes and, for the monthly codes, the ordinal 1 to 5, or 6 for the
     * last one.
     */
    public static final String EXTRA_REC_VALUE = "rpt.REC_VALUE";
    public static final String EXTRA_REC_ENDS = "rpt.REC_ENDS";
    /**
     * Current and original count get the same value when saving; loadFromIntent reads only the
     * current one, defaulting to 1.
     */
    public static final String EXTRA_REC_RPT_CURR = "rpt.REC_RPT_CURR";
    public static final String EXTRA_REC_RPT_ORIG = "rpt.REC_RPT_ORIG";
    /**
     * Epoch millis of the end date; written from endValue for every end mode but read back only
     * when ends is 1.
     */
    public static final String EXTRA_REC_END_DATE = "rpt.REC_END_DATE";

    public static final String EXTRA_REC_FROM = "rpt.REC_FROM";

    private TextView                                   summaryText;
    private TextView                                   endText;

    private DaysOfWeekSelectionOverlay                 daysOfWeekOverlay;
    private GivenPeriodSelectionOverlay                givenPeriodOverlay;
    private OnDayOrEachMonthSelectionOverlay           eachMonthOverlay;
    private TaskType                                   taskType                     = TaskType.TODO;
    /**
     * Null means none of the three shortcut icons is selected; updateLabels recomputes it on every
     * redraw.
     */
    private ShortcutMode                               shortcutMode                 = ShortcutMode.NONE;
    /**
     * Null means no repeat, in which case putRecurrenceExtras writes only zeros.
     */
    private RangeMode                                  rangeMode                    = null;
    /**
     * Filled in Monday-to-Sunday order by loadFromIntent; each days-overlay selection replaces it
     * wholesale.
     */
    private List<DayOfWeek>                            selectedDays                 = new ArrayList<DayOfWeek>();
    private GivenPeriod                                givenPeriod                  = null;
    /**
     * Count of givenPeriod units, 0 while no period is chosen.
     */
    private int                                        periodValue                  = 0;
    private EachMonthDay                               eachMonthDay                 = null;
    private DayOfWeek                                  dayOfWeek                    = null;

    // 1 = from the original date, 2 = from the completion date
    private int                                        repeatFrom                   = 1;
    // 0 = never, 1 = on a date, 2 = after a number of repeats
    private int                                        endsMode                     = 0;
    /**
     * Epoch millis when endsMode is 1, a repeat count when it is 2, otherwise 0.
     */
    private long                                       endValue                     = 0;
    private StringBuilder                              summaryBuilder               = new StringBuilder();

    // UI stuff
    private View                                       fromOriginalOption;
    private View                                       fromCompletionOption;

    private View                                       noneOption;
    private View                                       dailyOption;
    private View                                       weeklyOption;
    private View                                       daysOfWeekOption;
    private View                                       givenPeriodOption;
    private View                                       eachMonthOption;
    private View                                       endButton;

    /**
     * Any value without its own case, such as D0, falls to the default and reads as the 1st.
     */
    private String eachMonthDayLabel(final EachMonthDay day) {
        String result = "";

        switch (day) {
            case D1:
                result = getString(R.string.kCalendarOnThe1st);
                break;
            case D2:
                result = getString(R.string.kCalendarOnThe2nd);
                break;
            case D3:
                result = getString(R.string.kCalendarOnThe3rd);
                break;
            case D4:
                result = getString(R.string.kCalendarOnThe4th);
                break;
            case D5:
                result = getString(R.string.kCalendarOnThe5th);
                break;
            case LAST:
                result = getString(R.string.kCalendarOnTheLast);
                break;
            default:
                result = getString(R.string.kCalendarOnThe1st);
        }

        return result;
    }

    /**
     * With no range mode every extra is 0, so the caller sees no repeat and no end. Otherwise the
     * code and value follow the table on EXTRA_REC, e.g. every 3 months writes 258 and 3, and the
     * last Friday writes 264 and 6.
     */
    private void putRecurrenceExtras(Intent intent) {
        if (rangeMode == null) {
            intent.putExtra(EXTRA_REC, 0);
            intent.putExtra(EXTRA_REC_VALUE, 0);
            intent.putExtra(EXTRA_REC_END_DATE, 0);
            intent.putExtra(EXTRA_REC_ENDS, 0);
            intent.putExtra(EXTRA_REC_FROM, 0);
            intent.putExtra(EXTRA_REC_RPT_CURR, 0);
            intent.putExtra(EXTRA_REC_RPT_ORIG, 0);
        } else {
            switch (rangeMode) {
                case ON_SOME_DAYS_OF_THE_WEEK:
                    int recValue = 0;
                    // OR-ing makes a day listed twice set the same value only once.
                    for (DayOfWeek d : selectedDays) {
                        recValue |= d.toIntegerValue();
                    }
                    intent.putExtra(EXTRA_REC, recValue);
                    intent.putExtra(EXTRA_REC_VALUE, 0);
                    break;
                case ON_EVERY_GIVEN_PERIOD:
                    switch (givenPeriod) {
                        case DAYS:
                            intent.putExtra(EXTRA_REC, 256);
                            break;
                        case WEEKS:
                            intent.putExtra(EXTRA_REC, 257);
                            break;
                        case MONTHS:
                            intent.putExtra(EXTRA_REC, 258);
                            break;
                        case YEARS:
                            intent.putExtra(EXTRA_REC, 259);
                            break;
                    }
                    intent.putExtra(EXTRA_REC_VALUE, periodValue);
                    break;
                case ON_A_DAY_OF_EACH_MONTH:
                    switch (eachMonthDay) {
                        case D1:
                            intent.putExtra(EXTRA_REC_VALUE, 1);
                            break;
                        case D2:
                            intent.putExtra(EXTRA_REC_VALUE, 2);
                            break;
                        case D3:
                            intent.putExtra(EXTRA_REC_VALUE, 3);
                            break;
                        case D4:
                            intent.putExtra(EXTRA_REC_VALUE, 4);
                            break;
                        case D5:
                            intent.putExtra(EXTRA_REC_VALUE, 5);
                            break;
                        case LAST:
                            intent.putExtra(EXTRA_REC_VALUE, 6);
                            break;
                    }

                    switch (dayOfWeek) {
                        case MON:
                            intent.putExtra(EXTRA_REC, 260);
                            break;
                        case TUE:
                            intent.putExtra(EXTRA_REC, 261);
                            break;
                        case WED:
                            intent.putExtra(EXTRA_REC, 262);
                            break;
                        case THU:
                            intent.putExtra(EXTRA_REC, 263);
                            break;
                        case FRI:
                            intent.putExtra(EXTRA_REC, 264);
                            break;
                        case SAT:
                            intent.putExtra(EXTRA_REC, 265);
                            break;
                        case SUN:
                            intent.putExtra(EXTRA_REC, 266);
                            break;
                    }
                    break;
            }

            // Repeat-from and end settings are written for every mode; endValue is cast to int for
            // the two count extras and kept as long for the end date, so whichever endsMode says
            // applies.
            intent.putExtra(EXTRA_REC_FROM, repeatFrom);
            intent.putExtra(EXTRA_REC_ENDS, endsMode);
            intent.putExtra(EXTRA_REC_RPT_ORIG, (int) endValue);
            intent.putExtra(EXTRA_REC_RPT_CURR, (int) endValue);
            intent.putExtra(EXTRA_REC_END_DATE, endValue);
        }
    }

    /**
     * Clears range and shortcut but keeps repeatFrom; endsMode returns to 0 so the end reads
     * Never. Pass false when the activity is about to finish and needs no redraw.
     */
    private void resetRecurrence(boolean updateUi) {
        shortcutMode = ShortcutMode.NONE;
        rangeMode = null;
        selectedDays.clear();
        eachMonthDay = null;
        dayOfWeek = null;
        periodValue = 0;
        endsMode = 0;
        givenPeriod = null;

        if (updateUi)
            updateLabels();
    }

    /**
     * The only path that returns RESULT_OK; onCreate set RESULT_CANCELED for every other exit.
     */
    private void saveAndFinish() {
        Intent intent = new Intent();
        putRecurrenceExtras(intent);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Derives all on-screen state from the fields and also normalises repeatFrom and shortcutMode,
     * so callers set the fields first and call this last.
     */
    private void updateLabels() {
        fromOriginalOption.setSelected(false);
        fromCompletionOption.setSelected(false);

        fromOriginalOption.setSelected(1 == repeatFrom);
        fromCompletionOption.setSelected(2 == repeatFrom);

        // Any value other than 1 or 2, such as the 0 written when there is no repeat, falls back
        // to the original date.
        if ((repeatFrom != 2) && (repeatFrom != 1)) {
            repeatFrom = 1;
            fromOriginalOption.setSelected(1 == repeatFrom);
        }

        daysOfWeekOption.setSelected(RangeMode.ON_SOME_DAYS_OF_THE_WEEK == rangeMode);
        givenPeriodOption.setSelected(RangeMode.ON_EVERY_GIVEN_PERIOD == rangeMode);
        eachMonthOption.setSelected(RangeMode.ON_A_DAY_OF_EACH_MONTH == rangeMode);

        //*** SET SHORTCUT MODE IF NECESSARY ***//
        shortcutMode = null;
        // shortcutMode was just cleared, so only these branches set it again; with no repeat it
        // becomes NONE, otherwise with no matching branch it stays null and no shortcut icon is
        // selected.
        if ((RangeMode.ON_SOME_DAYS_OF_THE_WEEK == rangeMode) && (selectedDays.size() > 0)) {
            int recValue = 0;
            summaryBuilder.delete(0, summaryBuilder.length());
            summaryBuilder.append(getString(R.string.kCalendarRepeatsOn)).append(" ");
            for (DayOfWeek dow : selectedDays) {
                recValue |= dow.toIntegerValue();
                summaryBuilder.append(getString(DateUtils.getDayResourceId(dow, true)));
                if (selectedDays.indexOf(dow) < selectedDays.size() - 1)
                    summaryBuilder.append(", ");
            }

            // Seven selected days count as Daily, and the shortcut switch below then replaces the
            // day-list summary with the Daily label.
            if (selectedDays.size() == 7) {
                // all days of the week selected. Daily.
                shortcutMode = ShortcutMode.DAILY;
            }

            summaryText.setText(TimeUtils.recurrenceLabel(this, recValue, 0));
        } else if ((RangeMode.ON_EVERY_GIVEN_PERIOD == rangeMode) && (givenPeriod != null) && (periodValue > 0)) {
            // A count of 1 uses the single-word labels; larger counts go into a format string,
            // e.g. 3 with WEEKS gives kCalendarEveryWeeks filled with 3.
            if (periodValue == 1) {
                switch (givenPeriod) {
                    case DAYS:
                        summaryText.setText(R.string.kCalendarDaily);
                        break;
                    case WEEKS:
                        summaryText.setText(R.string.kCalendarWeekly);
                        break;
                    case MONTHS:
                        summaryText.setText(R.string.kCalendarMonthly);
                        break;
                    case YEARS:
                        summaryText.setText(R.string.kCalendarYearly);
                        break;
                }
            } else {
                switch (givenPeriod) {
                    case DAYS:
                        summaryText.setText(getString(R.string.kCalendarEveryDays, periodValue));
                        break;
                    case WEEKS:
                        summaryText.setText(getString(R.string.kCalendarEveryWeeks, periodValue));
                        break;
                    case MONTHS:
                        summaryText.setText(getString(R.string.kCalendarEveryMonths, periodValue));
                        break;
                    case YEARS:
                        summaryText.setText(getString(R.string.kCalendarEveryYears, periodValue));
                        break;
                }
            }


            // Only 1 day or 1 week maps to a shortcut; 1 month or 1 year shows its label but
            // leaves every shortcut icon off.
            if ((givenPeriod == GivenPeriod.DAYS) && (periodValue == 1)) {
                // daily
                shortcutMode = ShortcutMode.DAILY;
            } else if ((givenPeriod == GivenPeriod.WEEKS) && (periodValue == 1)) {
                // weekly
                shortcutMode = ShortcutMode.WEEKLY;
            } else {
                shortcutMode = null;
            }
        } else if ((RangeMode.ON_A_DAY_OF_EACH_MONTH == rangeMode) && (eachMonthDay != null) && (dayOfWeek != null)) {
            // Fills the month pattern with the ordinal label and the weekday name, e.g. the last
            // and Friday.
            summaryText.setText(getString(R.string.kCalendarMonthOn, eachMonthDayLabel(eachMonthDay), getString(DateUtils.getDayResourceId(dayOfWeek, false))));
        } else {
            summaryText.setText(R.string.kCalendarNoRepeat);
            if (rangeMode == null)
                shortcutMode = ShortcutMode.NONE;
        }

        noneOption.setSelected(ShortcutMode.NONE == shortcutMode);
        dailyOption.setSelected(ShortcutMode.DAILY == shortcutMode);
        weeklyOption.setSelected(ShortcutMode.WEEKLY == shortcutMode);

        // A non-null shortcut overrides whatever summary the branches above set.
        if (shortcutMode != null) {
            switch (shortcutMode) {
                case NONE:
                    summaryText.setText(R.string.kCalendarNoRepeat);
                    break;
                case DAILY:
                    summaryText.setText(R.string.kCalendarDaily);
                    break;
                case WEEKLY:
                    summaryText.setText(R.string.kCalendarWeekly);
                    break;
            }
        }

        //*** now the ends ***//

        switch (endsMode) {
            case 0:
                endText.setText(R.string.kCalendarNever);
                break;
            case 1:
                // endValue is treated as epoch millis and formatted with the weekday, day, month
                // and year.
                endText.setText(getString(R.string.kCalendarOnDate, TimeUtils.formatMillis(endValue, "EEE dd MMM, yyyy")));
                break;
            case 2:
                // A count of exactly 1 uses its own singular string.
                endText.setText(endValue == 1 ? getString(R.string.kCalendarOnTimes1) : getString(R.string.kCalendarOnTimes, endValue));
                break;
            default:
                // Unknown modes show a literal placeholder.
                endText.setText("n/a");
                break;
        }
    }

    /**
     * Decodes the caller's extras into the fields without touching the views, so updateLabels must
     * follow. A code matching no branch, such as 200 or 300, leaves rangeMode null, meaning no
     * repeat.
     */
    private void loadFromIntent() {
        if (getIntent().hasExtra(EXTRA_TYPE))
            taskType = (TaskType) getIntent().getSerializableExtra(EXTRA_TYPE);

        if (getIntent().hasExtra(EXTRA_TITLE))
            getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        else
            getSupportActionBar().setTitle(R.string.kRepeat);

        repeatFrom = getIntent().getIntExtra(EXTRA_REC_FROM, 1);
        endsMode = getIntent().getIntExtra(EXTRA_REC_ENDS, 0);
        // Only the extra that matches the mode is read; a missing count defaults to 1 and a
        // missing date to 0.
        switch (endsMode) {
            default:
                endValue = 0;
                break;
            case 1:
                endValue = getIntent().getLongExtra(EXTRA_REC_END_DATE, 0);
                break;
            case 2:
                endValue = getIntent().getIntExtra(EXTRA_REC_RPT_CURR, 1);
                break;
        }

        int savedRecurrence = getIntent().getIntExtra(EXTRA_REC, 0);
        if (savedRecurrence == 0) {
            rangeMode = null;
            shortcutMode = ShortcutMode.NONE;
        } else if (savedRecurrence <= 127) {
            rangeMode = RangeMode.ON_SOME_DAYS_OF_THE_WEEK;
            givenPeriod = null;
            periodValue = 0;
            eachMonthDay = null;
            dayOfWeek = null;

            // one bit per day, Monday in the highest bit
            selectedDays.clear();
            if ((savedRecurrence & 0x40) != 0)
                selectedDays.add(DayOfWeek.MON);
            if ((savedRecurrence & 0x20) != 0)
                selectedDays.add(DayOfWeek.TUE);

            if ((savedRecurrence & 0x10) != 0)
                selectedDays.add(DayOfWeek.WED);

            if ((savedRecurrence & 8) != 0)
                selectedDays.add(DayOfWeek.THU);

            if ((savedRecurrence & 4) != 0)
                selectedDays.add(DayOfWeek.FRI);

            if ((savedRecurrence & 2) != 0)
                selectedDays.add(DayOfWeek.SAT);

            if ((savedRecurrence & 1) != 0)
                selectedDays.add(DayOfWeek.SUN);

            if (selectedDays.size() == 7) {
                // 7 days selected (daily)
                shortcutMode = ShortcutMode.DAILY;
            }
        } else if ((savedRecurrence >= 260) && (savedRecurrence <= 266)) {
            rangeMode = RangeMode.ON_A_DAY_OF_EACH_MONTH;
            givenPeriod = null;
            periodValue = 0;
            shortcutMode = null;
            selectedDays.clear();

            switch (savedRecurrence) {
                case 260:
                    dayOfWeek = DayOfWeek.MON;
                    break;
                case 261:
                    dayOfWeek = DayOfWeek.TUE;
                    break;
                case 262:
                    dayOfWeek = DayOfWeek.WED;
                    break;
                case 263:
                    dayOfWeek = DayOfWeek.THU;
                    break;
                case 264:
                    dayOfWeek = DayOfWeek.FRI;
                    break;
                case 265:
                    dayOfWeek = DayOfWeek.SAT;
                    break;
                case 266:
                    dayOfWeek = DayOfWeek.SUN;
                    break;
                default:
                    dayOfWeek = DayOfWeek.MON;
            }

            switch (getIntent().getIntExtra(EXTRA_REC_VALUE, 1)) {
                case 1:
                    eachMonthDay = EachMonthDay.D1;
                    break;
                case 2:
                    eachMonthDay = EachMonthDay.D2;
                    break;
                case 3:
                    eachMonthDay = EachMonthDay.D3;
                    break;
                case 4:
                    eachMonthDay = EachMonthDay.D4;
                    break;
                case 5:
                    eachMonthDay = EachMonthDay.D5;
                    break;
                case 6:
                    eachMonthDay = EachMonthDay.LAST;
                    break;
                default:
                    eachMonthDay = EachMonthDay.D1;
                    break;
            }

        } else if ((savedRecurrence >= 256) && (savedRecurrence <= 259)) {
            rangeMode = RangeMode.ON_EVERY_GIVEN_PERIOD;
            selectedDays.clear();
            eachMonthDay = null;
            dayOfWeek = null;

            switch (savedRecurrence) {
                case 256:
                    givenPeriod = GivenPeriod.DAYS;
                    break;
                case 257:
                    givenPeriod = GivenPeriod.WEEKS;
                    break;
                case 258:
                    givenPeriod = GivenPeriod.MONTHS;
                    break;
                case 259:
                    givenPeriod = GivenPeriod.YEARS;
                    break;
                default:
                    givenPeriod = GivenPeriod.DAYS;
                    break;
            }

            // A missing count defaults to 1, so a bare 257 loads as weekly and selects the Weekly
            // shortcut.
            periodValue = getIntent().getIntExtra(EXTRA_REC_VALUE, 1);

            if ((givenPeriod == GivenPeriod.DAYS) && (periodValue == 1)) {
                // daily
                shortcutMode = ShortcutMode.DAILY;
            } else if ((givenPeriod == GivenPeriod.WEEKS) && (periodValue == 1)) {
                // weekly
                shortcutMode = ShortcutMode.WEEKLY;
            } else {
                shortcutMode = null;
            }
        }
    }

    /**
     * Needs the layout set and the three overlays constructed, because it registers this activity
     * as their listener; onCreate does both first.
     */
    private void bindViews() {
        summaryText = (TextView) findViewById(R.id.summary);
        endText = (TextView) findViewById(R.id.endsText);

        /* REPEAT FROM */
        fromOriginalOption = findViewById(R.id.from_original_date);
        fromCompletionOption = findViewById(R.id.from_completion_date);

        /*** SHORTCUTS ***/
        noneOption = findViewById(R.id.none_icon);
        dailyOption = findViewById(R.id.daily_icon);
        weeklyOption = findViewById(R.id.weekly_icon);

        /*** MORE OPTIONS ***/
        daysOfWeekOption = findViewById(R.id.on_some_days_of_the_week_icon);
        givenPeriodOption = findViewById(R.id.on_every_given_period_icon);
        eachMonthOption = findViewById(R.id.on_each_month_icon);

        fromOriginalOption.setOnClickListener(this);
        fromCompletionOption.setOnClickListener(this);
        dailyOption.setOnClickListener(this);
        noneOption.setOnClickListener(this);
        weeklyOption.setOnClickListener(this);
        eachMonthOption.setOnClickListener(this);
        daysOfWeekOption.setOnClickListener(this);
        givenPeriodOption.setOnClickListener(this);

        endButton = findViewById(R.id.end_icon);
        endButton.setOnClickListener(this);

        daysOfWeekOverlay.setSelectionListener(this);
        givenPeriodOverlay.setSelectionListener(this);
        eachMonthOverlay.setSelectionListener(this);
    }

    /**
     * Skips a second show while the overlay is already open, and hands it the current selection
     * list.
     */
    private void showDaysOfWeekSelector() {
        if (!daysOfWeekOverlay.isShowing()) {
            daysOfWeekOverlay.show(selectedDays);
        }
    }

    /**
     * The each-month click has already defaulted the ordinal and weekday to the 1st Monday, so the
     * overlay gets non-null values from that path.
     */
    private void showEachMonthSelector() {
        eachMonthOverlay.show(eachMonthDay, dayOfWeek);
    }

    private void showGivenPeriodSelector() {
        givenPeriodOverlay.show(givenPeriod, periodValue);
    }

    /**
     * Sends the end value under a key that names its mode, date or count, and nothing for Never;
     * the reply comes back in onActivityResult under request code 919.
     */
    private void openRepeatEnd() {
        Intent intent = new Intent(RepeatEditorActivity.this, RepeatEndEditorActivity.class);
        intent.putExtra("rpe.TITLE", getSupportActionBar().getTitle());
        intent.putExtra("rpe.TYPE", taskType);

        switch (endsMode) {
            case 1:
                intent.putExtra("rpe.ENDAD", endValue);
                break;
            case 2:
                intent.putExtra("rpe.ENDAR", endValue);
                break;
            default:
                break;
        }
        startActivityForResult(intent, 919);
    }

    @Override
    public void refreshUi() {
        // Do nothing.
    }

    /**
     * Stores the monthly pick and clears the period; rangeMode stays as the each-month click set
     * it.
     */
    @Override
    public void onDaySelected(DayOfWeek dayOfWeek, EachMonthDay dayOfMonth) {
        eachMonthDay = dayOfMonth;
        this.dayOfWeek = dayOfWeek;
        shortcutMode = null;
        givenPeriod = null;
        periodValue = 0;

        updateLabels();
    }

    /**
     * The intent is decoded only here, so the fields keep their initial defaults until this
     * callback runs.
     */
    @Override
    public void onTodoServiceConnected(TodoService todoService) {
        loadFromIntent();
        updateLabels();
    }

    /**
     * Value 1 with days or weeks picks the matching shortcut and other combinations clear it,
     * though updateLabels recomputes it regardless.
     */
    @Override
    public void onPeriodSelected(GivenPeriod period, int value) {
        givenPeriod = period;
        periodValue = value;
        if (value == 1) {
            if (period == GivenPeriod.DAYS) {
                shortcutMode = ShortcutMode.DAILY;
            } else if (period == GivenPeriod.WEEKS) {
                shortcutMode = ShortcutMode.WEEKLY;
            } else {
                shortcutMode = null;
            }
        } else
            shortcutMode = null;
        updateLabels();
    }

    @Override
    public void onMessageReceived(String messageName, Intent intent) {
        // Do nothing
    }

    /**
     * Copies from the overlay's own list rather than the argument, clearing first so days dropped
     * in the overlay disappear here too.
     */
    @Override
    public void onDaysSelected(List<DayOfWeek> daysOfTheWeek) {
        selectedDays.clear();
        selectedDays.addAll(daysOfWeekOverlay.getSelectedDays());

        updateLabels();
    }

    /**
     * Request 919 is the end editor: a count extra means ending after N repeats, otherwise an end
     * date defaulting to now; a non-OK result puts the end back to Never. Labels are redrawn for
     * any request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 919) {
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("rpe.ENDAR")) {
                    endsMode = 2;
                    endValue = data.getLongExtra("rpe.ENDAR", 1);
                } else {
                    endsMode = 1;
                    endValue = data.getLongExtra("rpe.ENDAD", System.currentTimeMillis());
                }
            } else {
                endsMode = 0;
                endValue = 0;
            }
        }
        updateLabels();
    }

    /**
     * Back closes an open overlay first, the days overlay by confirming its selection; only with
     * none open does it leave, returning RESULT_CANCELED so edits are dropped.
     */
    @Override
    public void onBackPressed() {
        if (daysOfWeekOverlay.isShowing()) {
            daysOfWeekOverlay.confirmSelection();
        } else if (givenPeriodOverlay.isShowing()) {
            givenPeriodOverlay.hide();
        } else if (eachMonthOverlay.isShowing()) {
            eachMonthOverlay.hide();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Each branch compares against one bound view and sets a consistent field combination for its
     * mode, and all end in the single updateLabels call. The three detail options also open their
     * overlay.
     */
    @Override
    public void onClick(View v) {
        if (fromOriginalOption == v) {
            repeatFrom = 1;
        }

        if (fromCompletionOption == v) {
            repeatFrom = 2;
        }

        if (noneOption == v) {
            shortcutMode = ShortcutMode.NONE;
            // reset recurrence;
            rangeMode = null;
            selectedDays.clear();
            eachMonthDay = null;
            dayOfWeek = null;
            periodValue = 0;
            givenPeriod = null;
        }

        // Daily and Weekly are stored as a one-unit given period, so they save as code 256 or 257
        // with value 1.
        if (dailyOption == v) {
            shortcutMode = ShortcutMode.DAILY;
            periodValue = 1;
            givenPeriod = GivenPeriod.DAYS;
            rangeMode = RangeMode.ON_EVERY_GIVEN_PERIOD;
            selectedDays.clear();
            eachMonthDay = null;
            dayOfWeek = null;
        }

        if (weeklyOption == v) {
            shortcutMode = ShortcutMode.WEEKLY;
            periodValue = 1;
            givenPeriod = GivenPeriod.WEEKS;
            rangeMode = RangeMode.ON_EVERY_GIVEN_PERIOD;
            selectedDays.clear();
            eachMonthDay = null;
            dayOfWeek = null;
        }

        // Also sets one day as the period, so a later tap on the given-period option opens at
        // every 1 day instead of resetting.
        if (daysOfWeekOption == v) {
            rangeMode = RangeMode.ON_SOME_DAYS_OF_THE_WEEK;
            shortcutMode = null;
            periodValue = 1;
            givenPeriod = GivenPeriod.DAYS;
            eachMonthDay = null;
            dayOfWeek = null;
            showDaysOfWeekSelector();
        }

        if (givenPeriodOption == v) {
            rangeMode = RangeMode.ON_EVERY_GIVEN_PERIOD;
            eachMonthDay = null;
            dayOfWeek = null;
            selectedDays.clear();

            // Defaults to every 1 day only when nothing valid is set; an existing choice such as
            // every 2 weeks is kept.
            if (periodValue <= 0) {
                periodValue = 1;
                shortcutMode = ShortcutMode.DAILY;
            }

            if (givenPeriod == null) {
                givenPeriod = GivenPeriod.DAYS;
                shortcutMode = ShortcutMode.DAILY;
            }

            showGivenPeriodSelector();
        }

        if (eachMonthOption == v) {
            rangeMode = RangeMode.ON_A_DAY_OF_EACH_MONTH;
            shortcutMode = null;
            givenPeriod = null;
            periodValue = 0;

            // Defaults to the 1st Monday so the overlay always opens with a value from this path.
            if (eachMonthDay == null) {
                eachMonthDay = EachMonthDay.D1;
            }

            if (dayOfWeek == null) {
                dayOfWeek = DayOfWeek.MON;
            }

            showEachMonthSelector();
        }

        if (endButton == v) {
            openRepeatEnd();
        }

        // Runs for every click, including the end button, whose result triggers another redraw
        // later.
        updateLabels();
    }

    /**
     * Reapplies the action bar background and shows the bar for both orientations before the
     * superclass handles the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if ((newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) || (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            AppTools.applyActionBarBackground(RepeatEditorActivity.this);
            getSupportActionBar().show();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Overlays are built before bindViews because it registers listeners on them; the result
     * starts as cancelled and the title blank until loadFromIntent sets it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rpt_edit);

        AppTools.applyActionBarBackground(this);

        daysOfWeekOverlay = new DaysOfWeekSelectionOverlay(this);
        givenPeriodOverlay = new GivenPeriodSelectionOverlay(this);
        eachMonthOverlay = new OnDayOrEachMonthSelectionOverlay(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        setResult(RESULT_CANCELED);

        bindViews();
    }

    /**
     * The reset menu appears only when the caller passed a non-zero recurrence code.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getIntent().hasExtra(EXTRA_REC) && getIntent().getIntExtra(EXTRA_REC, 0) != 0)
            getSupportMenuInflater().inflate(R.menu.repeat_reset_menu, menu);
        else
            getSupportMenuInflater().inflate(R.menu.repeat_no_reset_menu, menu);
        return true;
    }

    /**
     * OK closes any open overlay, the days one by confirming, then saves. Reset-none clears and
     * stays open. Delete clears and saves at once, returning all-zero recurrence extras.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_ok:
                if (daysOfWeekOverlay.isShowing()) {
                    daysOfWeekOverlay.confirmSelection();
                } else if (givenPeriodOverlay.isShowing()) {
                    givenPeriodOverlay.hide();
                } else if (eachMonthOverlay.isShowing()) {
                    eachMonthOverlay.hide();
                }

                saveAndFinish();
                break;

            case R.id.action_reset_none:
                resetRecurrence(true);
                break;

            case R.id.action_delete:
                resetRecurrence(false);
                saveAndFinish();
                break;

        }
        return true;
    }

    /**
     * For "on the x day of every month" option.
     */
    public enum EachMonthDay {D0, D1, D2, D3, D4, D5, LAST}

    /**
     * Declaration order matches codes 256 to 259 used in the extras.
     */
    public enum GivenPeriod {DAYS, WEEKS, MONTHS, YEARS}

    /**
     * Determines current repeat_overlay range mode.
     */
    public enum RangeMode {ON_SOME_DAYS_OF_THE_WEEK, ON_EVERY_GIVEN_PERIOD, ON_A_DAY_OF_EACH_MONTH}

    /**
     * Whether this task is recurring and how.
     */
    public enum Recurrence {NONE, ON_SOME_DAYS_OF_WEEK, ON_EVERY_GIVEN_PERIOD, ON_DAY_OF_EACH_MONTH}

    /**
     * The three non-overlay recurrence shortcuts: None, Daily, Weekly
     */
    public enum ShortcutMode {NONE, DAILY, WEEKLY}
}
