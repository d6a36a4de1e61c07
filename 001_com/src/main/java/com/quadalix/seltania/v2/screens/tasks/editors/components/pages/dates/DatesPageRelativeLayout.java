/*
 * Edits a task's due date, due time, start date and duration on a three-page tabbed pager, keeping
 * the working values in fields and passing changes to an IDatesPageListener. Calendar and duration
 * tabs call back into the on...Selected and onDaySelected methods, which store the value, notify
 * the listener and call refreshPage. refreshPage redraws the header indicators for whichever pager
 * item is showing, then updates the clear menu item and the four shortcut buttons. Most methods
 * dereference the bound views, so initViews must have run first. bindTask loads values from a
 * Task, while setBatchEditMode resets them and locks the pager to a single page.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.dates;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.seltania.vcalendar.SingleDateCalendarRecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.components.pagers.NonSwipeableViewPager;
import com.quadalix.seltania.v2.dialogs.TimePickerDialog;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.AbstractTaskPropertyPageRelativeLayout;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.TimeUtils;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import hugo.weaving.DebugLog;

import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Acts as the listener for its own buttons and indicators, the pager's page changes, the calendar
 * and duration tabs, and the clear menu item. The view itself is the single place where the edited
 * values live.
 */
public class DatesPageRelativeLayout extends AbstractTaskPropertyPageRelativeLayout implements View.OnClickListener, AdapterView.OnItemSelectedListener, SingleDateCalendarRecyclerView.SingleCalendarViewListener, ViewPager.OnPageChangeListener, DatesPageTabDuration.DurationTabListener, DatesPageTabStart.StartTabListener, DatesPageTabDue.DueTabListener, MenuItem.OnMenuItemClickListener {

    /**
     * These constants are 1-based and are read only by setBatchEditMode, which maps them to pager
     * indexes 0 (due), 1 (start) and 2 (duration).
     */
    public static int PAGE_DUE = 1;
    public static int PAGE_START = 2;
    public static int PAGE_DURATION = 3;
    /**
     * Dates are epoch milliseconds, and TimeUtils.isUnset decides whether one counts as set. The
     * start date may also carry a time of day, while the due time is kept apart in dueTime.
     */
    private long dueDate = TimeUtils.NO_DATE_MILLIS;
    private long startDate = TimeUtils.NO_DATE_MILLIS;
    /**
     * Holds the integer made by TimeUtils.timeToInt, which updateDueTab turns back into a time
     * with intToLocalTime and applies to dueDate.
     */
    private int dueTime = TimeUtils.NO_TIME_VALUE;
    /**
     * Stays null until bindTask receives a non-null task. When set, loadTask copies from it and
     * its isEditable flag can disable the clear menu item.
     */
    private Task task;
    @BindView(R.id.taskDatesTabSelector)
    TabLayout tabBar;
    @BindView(R.id.viewPager)
    NonSwipeableViewPager pager;
    @BindView(R.id.taskDatesCurrentDateIndicator)
    TextView currentDateIndicator;
    @BindView(R.id.taskDatesCurrentTimeIndicator)
    TextView currentTimeIndicator;

    @BindView(R.id.bottomShortcutFirst)
    AppCompatButton bottomShortcutFirst;
    @BindView(R.id.bottomShortcutSecond)
    AppCompatButton bottomShortcutSecond;
    @BindView(R.id.bottomShortcutThird)
    AppCompatButton bottomShortcutThird;
    @BindView(R.id.bottomShortcutFourth)
    AppCompatButton bottomShortcutFourth;
    @BindView(R.id.bottomSeparator)
    View bottomSeparator;

    @BindView(R.id.topBatchEditTitle)
    TextView topBatchEditTitle;

    /**
     * All day arithmetic and formatting uses this zone. initViews sets it from the user's zone and
     * loadTask replaces it with the task's zone, but each tab receives it only when the adapter
     * first creates that tab.
     */
    private TimeZone timeZone;
    /**
     * Duration in seconds; 0 means no duration, which is the value clearDuration and the "None"
     * shortcut store.
     */
    private int duration;
    /**
     * The three tabs below stay null until the adapter first instantiates them, which is why each
     * use of them is null-checked.
     */
    private DatesPageInternalPagerAdapter pagerAdapter;
    private DatesPageTabDuration durationTab;
    private DatesPageTabStart startTab;
    private DatesPageTabDue dueTab;
    /**
     * These icons are mutated in initViews so that tinting them does not change other drawables
     * loaded from the same resources.
     */
    private Drawable startIcon;
    private Drawable dueIcon;
    private Drawable durationIcon;
    private Drawable dueTimeIcon;

    /**
     * Only read here and never set, so onDaySelected always applies the calendar's pick.
     */
    private boolean dateCallbackSuppressed;
    private IDatesPageListener listener;
    /**
     * dateChanged and timeChanged are set to true by the change paths and are not reset in this
     * class. Callers read them through isDateChanged and isTimeChanged.
     */
    private boolean dateChanged;
    private boolean timeChanged;
    /**
     * A value of 0 means normal mode. setBatchEditMode stores one of the PAGE_ constants here.
     */
    private int batchEditPage = 0;

    public DatesPageRelativeLayout(Context context) {
        this(context, null);
    }

    public DatesPageRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatesPageRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The clear item is enabled when at least one of the due date, start date or duration is set
     * and the task, if any, is editable. A due time by itself does not count. A disabled item is
     * drawn at alpha 64 of 255 and loses its click listener, so onMenuItemClick cannot open the
     * dialog.
     */
    private void updateClearMenuItem(boolean justInit) {
        if (listener != null) {
            MenuItem deleteMenuItem = listener.getClearMenuItem(justInit);

            if (deleteMenuItem != null) {
                boolean enabled = !TimeUtils.isUnset(dueDate) || !TimeUtils.isUnset(startDate) || duration != 0;

                if (task != null && !task.isEditable())
                    enabled = false;

                deleteMenuItem.setEnabled(enabled);
                deleteMenuItem.getIcon().setAlpha((enabled) ? 0xFF : 64);

                deleteMenuItem.setOnMenuItemClickListener((enabled) ? this : null);
            }
        }
    }

    /**
     * Dispatches on the pager's current item (0 due, 1 start, 2 duration). The update methods do
     * not read justInit, and the clear item is refreshed with justInit false in every case.
     */
    private void refreshPage(boolean justInit) {
        // The pager is null until ButterKnife has bound the views in initViews.
        if (pager != null) {
            switch (pager.getCurrentItem()) {
                case 0:
                    updateDueTab(justInit);
                    break;
                case 1:
                    updateStartTab(justInit);
                    break;
                case 2:
                    updateDurationTab(justInit);
                    break;
            }
        }

        updateClearMenuItem(false);
        updateShortcutButtons();
    }

    /**
     * Resets all four buttons to normal weight, relabels them for the current page, and bolds the
     * button whose value matches the stored one.
     */
    private void updateShortcutButtons() {

        // Returns early while the views are not yet bound.
        if (bottomShortcutFirst == null)
            return;

        bottomShortcutFirst.setTypeface(null, Typeface.NORMAL);
        bottomShortcutSecond.setTypeface(null, Typeface.NORMAL);
        bottomShortcutThird.setTypeface(null, Typeface.NORMAL);
        bottomShortcutFourth.setTypeface(null, Typeface.NORMAL);

        // The due and duration pages use this default color, and the start page switches to the
        // start-date color.
        int color = R.color.v2_editor_shortcut_button;

        if (pager.getCurrentItem() == 0) {
            bottomShortcutFirst.setText(getContext().getString(R.string.today));
            bottomShortcutSecond.setText(getContext().getString(R.string.tomorrow));
            // The "EEEE" pattern labels the third button with the weekday name of the day two days
            // ahead, which is the date applyInTwoDaysShortcut sets.
            bottomShortcutThird.setText(TimeUtils.formatDate(timeZone, TimeUtils.dayOffsetMillis(2, timeZone), "EEEE"));
            bottomShortcutFourth.setText(getContext().getString(R.string.none));

            // Both sides are day starts, so the comparison ignores the time of day.
            long dueDateWOTime = TimeUtils.startOfDayMillis(dueDate, timeZone);
            if (dueDateWOTime == TimeUtils.todayStartMillis(timeZone)) {
                bottomShortcutFirst.setTypeface(null, Typeface.BOLD);
            } else if (dueDateWOTime == TimeUtils.tomorrowStartMillis(timeZone)) {
                bottomShortcutSecond.setTypeface(null, Typeface.BOLD);
            } else if (dueDateWOTime == TimeUtils.dayOffsetMillis(2, timeZone)) {
                bottomShortcutThird.setTypeface(null, Typeface.BOLD);
            }
        } else if (pager.getCurrentItem() == 1) {
            bottomShortcutFirst.setText(getContext().getString(R.string.today));
            bottomShortcutSecond.setText(getContext().getString(R.string.tomorrow));
            bottomShortcutThird.setText(TimeUtils.formatDate(timeZone, TimeUtils.dayOffsetMillis(2, timeZone), "EEEE"));
            bottomShortcutFourth.setText(getContext().getString(R.string.none));

            // Stripping the time matters here because startDate can hold one: a start of today at
            // 14:30 still bolds "Today".
            long startDateWOTime = TimeUtils.startOfDayMillis(startDate, timeZone);
            if (startDateWOTime == TimeUtils.todayStartMillis(timeZone)) {
                bottomShortcutFirst.setTypeface(null, Typeface.BOLD);
            } else if (startDateWOTime == TimeUtils.tomorrowStartMillis(timeZone)) {
                bottomShortcutSecond.setTypeface(null, Typeface.BOLD);
            } else if (startDateWOTime == TimeUtils.dayOffsetMillis(2, timeZone)) {
                bottomShortcutThird.setTypeface(null, Typeface.BOLD);
            }
            color = R.color.v2_taskslist_task_startdate;
        } else if (pager.getCurrentItem() == 2) {
            bottomShortcutFirst.setText(getContext().getString(R.string.thirty_mins));
            bottomShortcutSecond.setText(getContext().getString(R.string.one_hour));
            bottomShortcutThird.setText(getContext().getString(R.string.two_hours));
            bottomShortcutFourth.setText(getContext().getString(R.string.none));

            // duration is in seconds
            if (duration == 1800) {
                bottomShortcutFirst.setTypeface(null, Typeface.BOLD);
            } else if (duration == 3600) {
                bottomShortcutSecond.setTypeface(null, Typeface.BOLD);
            } else if (duration == 7200) {
                bottomShortcutThird.setTypeface(null, Typeface.BOLD);
            }
        }

        bottomShortcutFirst.setTextColor(getContext().getResources().getColor(color));
        bottomShortcutSecond.setTextColor(getContext().getResources().getColor(color));
        bottomShortcutThird.setTextColor(getContext().getResources().getColor(color));
        bottomShortcutFourth.setTextColor(getContext().getResources().getColor(color));
    }

    /**
     * Returns the pager index: 0 is due, 1 is start and 2 is duration.
     */
    public int getCurrentlyShowingPage() {
        return pager.getCurrentItem();
    }

    public IDatesPageListener getDatesPageListener() {
        return this.listener;
    }

    public long getDueDate() {
        return dueDate;
    }

    public int getDueTime() {
        return dueTime;
    }

    public int getDuration() {
        return duration;
    }

    public long getStartDate() {
        return startDate;
    }

    @Override
    public int getStartOfWeek() {
        // Computed from this view's timeZone field, so it follows the zone loaded from the task.
        return TimeUtils.getWeekStartIndex(timeZone);
    }

    /**
     * Handles the fourth ("None") button. On the start page, applyExistingTime is false, so the
     * constant is stored without any time merging. On the duration page, 0 is stored.
     */
    public void clearCurrentDate() {
        if (pager.getCurrentItem() == 0)
            onDueDateSelected(TimeUtils.NO_DATE_MILLIS, true);
        else if (pager.getCurrentItem() == 1)
            onStartDateSelected(6406192800000L, false, true);
        else if (pager.getCurrentItem() == 2)
            onDurationSelected(0);
    }

    /**
     * Sets tomorrow's day start on the due page, or on the start page with applyExistingTime true.
     * On the duration page it sets 3600 seconds.
     */
    public void applyTomorrowShortcut() {
        if (pager.getCurrentItem() == 0)
            onDueDateSelected(TimeUtils.tomorrowStartMillis(timeZone), true);
        else if (pager.getCurrentItem() == 1)
            onStartDateSelected(TimeUtils.tomorrowStartMillis(timeZone), true, true);
        else if (pager.getCurrentItem() == 2)
            onDurationSelected(3600);
    }

    /**
     * Only the due and start pages have a time, and the duration page hides the time indicator. A
     * listener is required because both pickers open through listener.getHostActivity().
     */
    public void pickTime() {
        if (listener != null) {
            switch (pager.getCurrentItem()) {
                case 0:
                    pickDueTime(dueDate, dueTime);
                    break;
                case 1:
                    pickStartTime(startDate);
                    break;
            }
        }
    }

    /**
     * Sets the day two days ahead on the date pages, or 7200 seconds on the duration page.
     */
    public void applyInTwoDaysShortcut() {
        if (pager.getCurrentItem() == 0)
            onDueDateSelected(TimeUtils.dayOffsetMillis(2, timeZone), true);
        else if (pager.getCurrentItem() == 1)
            onStartDateSelected(TimeUtils.dayOffsetMillis(2, timeZone), true, true);
        else if (pager.getCurrentItem() == 2)
            onDurationSelected(7200);
    }

    @Override
    public void onClick(View v) {
        // The shortcut buttons map first to today, second to tomorrow, third to in two days and
        // fourth to clear, and each applies to the current page.
        switch (v.getId()) {
            case R.id.bottomShortcutFirst:
                applyTodayShortcut();
                break;
            case R.id.bottomShortcutSecond:
                applyTomorrowShortcut();
                break;
            case R.id.bottomShortcutThird:
                applyInTwoDaysShortcut();
                break;
            case R.id.bottomShortcutFourth:
                clearCurrentDate();
                break;
            // Tapping the date indicator pushes the stored date back into the current calendar tab
            // and scrolls to it. On the duration page the indicator is made unclickable, and the
            // case falls through to break.
            case R.id.taskDatesCurrentDateIndicator:
                if (pager.getCurrentItem() == 0) {
                    if (dueTab != null) {
                        dueTab.setDate(dueDate);
                        dueTab.scrollToSelectedDate(true);
                    }
                    return;
                }

                if (pager.getCurrentItem() == 1) {
                    if (startTab != null) {
                        startTab.setDate(startDate);
                        startTab.scrollToSelectedDate(true);
                    }
                    return;
                }
                break;
            case R.id.taskDatesCurrentTimeIndicator:
                pickTime();
                break;
        }
    }

    /**
     * These three helpers ignore init and pass selectPage false, so the clear-all dialog does not
     * scroll a calendar. It refreshes once afterwards with refreshPage(true).
     */
    private void clearStartDate(boolean init) {
        onStartDateSelected(6406192800000L, false, false);
    }

    private void clearDueDate(boolean init) {
        // Passing 6406192800000L makes onDueDateSelected also reset dueTime to 999999 and report
        // it.
        onDueDateSelected(6406192800000L, false);
    }

    private void clearDuration(boolean init) {
        onDurationSelected(0);
    }

    /**
     * On the duration page this shortcut sets 1800 seconds.
     */
    public void applyTodayShortcut() {
        if (pager.getCurrentItem() == 0)
            onDueDateSelected(TimeUtils.todayStartMillis(timeZone), true);
        else if (pager.getCurrentItem() == 1)
            onStartDateSelected(TimeUtils.todayStartMillis(timeZone), true, true);
        else if (pager.getCurrentItem() == 2)
            onDurationSelected(1800);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Opens a confirmation dialog and returns true at once to consume the click. Only the
        // positive action clears the values, and each clear notifies the listener and refreshes
        // the page on its own.
        new MaterialDialog.Builder(getContext())
                .content(R.string.v2_clear_dates)
                .positiveText(R.string.clear_all)
                .negativeText(R.string.cancel)
                .onAny((dialog, which) -> {
                    if (which == DialogAction.POSITIVE) {

                        clearDueDate(false);
                        clearStartDate(false);
                        clearDuration(false);

                        refreshPage(true);
                    } else if (which == DialogAction.NEGATIVE) ;
                })
                .show();

        return true;
    }

    /**
     * Writes the constants straight into the fields without notifying the listener. It then hides
     * the tab bar, shows the title and disables swiping, so the page chosen here stays in place.
     * For example, PAGE_START (2) shows pick_start_date and selects index 1, while a value outside
     * 1..3 leaves both the title text and the page unchanged.
     */
    public void setBatchEditMode(int batchEditPage) {
        this.batchEditPage = batchEditPage;

        this.dueDate = 6406192800000L;
        this.startDate = 6406192800000L;
        this.dueTime = 999999;
        this.duration = 0;

        bottomSeparator.setVisibility(View.VISIBLE);
        pager.setSwipingEnabled(false);
        tabBar.setVisibility(View.GONE);
        topBatchEditTitle.setVisibility(View.VISIBLE);

        if (this.batchEditPage == PAGE_DUE) {
            topBatchEditTitle.setText(R.string.pick_due_date);
            selectPage(0, false);
        } else if (this.batchEditPage == PAGE_START) {
            topBatchEditTitle.setText(R.string.pick_start_date);
            selectPage(1, false);
        } else if (this.batchEditPage == PAGE_DURATION) {
            topBatchEditTitle.setText(R.string.pick_duration);
            selectPage(2, false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * If the requested page is already showing, the method scrolls that page's calendar back to
     * its selected date instead, and does nothing for the duration page.
     */
    public void selectPage(int index, boolean smoothScroll) {
        if (getCurrentlyShowingPage() != index) {
            pager.setCurrentItem(index, smoothScroll);
        } else {
            if (index == 0) {
                if (dueTab != null)
                    dueTab.scrollToSelectedDate(true);
            }

            if (index == 1) {
                if (startTab != null)
                    startTab.scrollToSelectedDate(true);
            }
        }
    }

    public boolean isDateChanged() {
        return dateChanged;
    }

    public boolean isTimeChanged() {
        return timeChanged;
    }

    /**
     * Called by the duration tab and by the shortcuts with a value in seconds. Unlike the date
     * paths, it does not set dateChanged.
     */
    @Override
    public void onDurationSelected(int duration) {
        this.duration = duration;

        if (listener != null) {
            listener.onDurationChanged(duration);
        }

        refreshPage(false);
    }

    @Override
    @DebugLog
    protected void initViews() {
        Log.debug("DEBUG", "DATES EDITOR CREATED");
        // Binding must come first because every step below uses the bound views.
        ButterKnife.bind(this);

        topBatchEditTitle.setVisibility(GONE);

        // The zone must be set before refreshPage formats any dates.
        timeZone = TimeUtils.getUserTimeZone();

        pagerAdapter = new DatesPageInternalPagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);

        // The adapter is installed before this call so the tabs take their titles from
        // getPageTitle.
        tabBar.setupWithViewPager(pager);

        tabBar.setTabTextColors(getContext().getResources().getColor(R.color.v2_editorbar_page_tab_title_normal), getContext().getResources().getColor(R.color.v2_editorbar_page_tab_title_selected));
        tabBar.setSelectedTabIndicatorColor(getContext().getResources().getColor(R.color.v2_editorbar_page_tab_title_selected));

        // Both indicators and all four shortcut buttons share this view's onClick, which tells
        // them apart by view id.
        currentDateIndicator.setOnClickListener(this);
        currentTimeIndicator.setOnClickListener(this);

        bottomShortcutFirst.setOnClickListener(this);
        bottomShortcutSecond.setOnClickListener(this);
        bottomShortcutThird.setOnClickListener(this);
        bottomShortcutFourth.setOnClickListener(this);

        dueIcon = getResources().getDrawable(R.drawable.vector_taskaddeditdueiconsmall).mutate();
        startIcon = getResources().getDrawable(R.drawable.vector_taskaddeditstarticonsmall).mutate();
        durationIcon = getResources().getDrawable(R.drawable.vector_dateeditor_durationsmall).mutate();
        dueTimeIcon = getResources().getDrawable(R.drawable.vector_dateeditor_duetimesmall).mutate();

        // The time indicator always shows the due-time icon, and updateDueTab and updateStartTab
        // switch its tint between the due and start colors.
        ViewUtils.setStartDrawable(currentTimeIndicator, dueTimeIcon);

        // If no listener has been set yet, both clear-item updates here have no effect, and
        // setDatesPageListener later attaches the menu item.
        refreshPage(true);
        updateClearMenuItem(true);
    }

    @Override
    protected int getContentView() {
        return R.layout.v2_view_task_propertypage_dates;
    }

    @Override
    public boolean bindTask(Task task) {
        // A null task is ignored. Otherwise the task's values are loaded, and a simulated tap on
        // the date indicator syncs and scrolls the current calendar tab to the loaded date. It
        // returns true in both cases.
        if (task != null) {
            this.task = task;
            loadTask(true);
            onClick(currentDateIndicator);
        }

        return true;
    }

    @Override
    public boolean bindTaskChanges(Task task, List<Integer> updatedFields, AbstractEventTaskType.EventTaskUpdateScope scope) {
        // Reloads every field from the Task kept by bindTask rather than from the task argument.
        // justInit is true when the update list contains TaskPropertyType.EMPTY.
        loadTask(updatedFields.contains(TaskPropertyType.EMPTY));
        return false;
    }

    private void loadTask(boolean justInit) {
        // With no task bound, the current fields are only redrawn.
        if (task != null) {
            this.dueDate = task.getDueDate();
            this.dueTime = task.getDueTime();
            this.startDate = task.getStartDate();
            this.duration = task.getTaskDuration();
            this.timeZone = task.getDynTimeZone();
        }

        refreshPage(justInit);
    }

    /**
     * Shows the due icon and the due date label, plus either a "pick due time" prompt or the
     * formatted due date-time. It also tints the shared time icon with the shortcut color and
     * pushes the date into the due tab if that tab exists.
     */
    private void updateDueTab(boolean justInit) {
        currentDateIndicator.setClickable(true);
        currentTimeIndicator.setVisibility(View.VISIBLE);

        ViewUtils.setStartDrawable(currentDateIndicator, dueIcon);

        currentDateIndicator.setText(TimeUtils.relativeDayLabel(getContext(), dueDate, timeZone));

        if (TimeUtils.isNoTimeValue(dueTime)) {
            currentTimeIndicator.setText(getContext().getString(R.string.pick_due_time));
        } else {
            // The stored time integer is turned back into a LocalTime and applied to dueDate in
            // the task zone, giving the instant that formatTime prints.
            long dueDateTime = TimeUtils.withTimeMillis(dueDate, TimeUtils.intToLocalTime(dueTime), timeZone);
            currentTimeIndicator.setText(TimeUtils.formatTime(dueDateTime, timeZone));
        }

        DrawableCompat.setTint(startIcon, getResources().getColor(R.color.v2_editor_shortcut_button));
        DrawableCompat.setTint(dueTimeIcon, getResources().getColor(R.color.v2_editor_shortcut_button));

        if (dueTab != null)
            dueTab.setDate(dueDate);
    }

    /**
     * The start time is read from startDate itself. A start that is unset or falls exactly at the
     * start of the day shows the "pick start time" prompt, so a start at midnight reads as having
     * no time.
     */
    private void updateStartTab(boolean justInit) {
        currentDateIndicator.setClickable(true);
        currentTimeIndicator.setVisibility(View.VISIBLE);

        ViewUtils.setStartDrawable(currentDateIndicator, startIcon);

        currentDateIndicator.setText(TimeUtils.relativeDayLabel(getContext(), startDate, timeZone));

        if (TimeUtils.isUnset(startDate) || TimeUtils.isStartOfDay(startDate, timeZone)) {
            currentTimeIndicator.setText(getContext().getString(R.string.pick_start_time));
        } else {
            currentTimeIndicator.setText(TimeUtils.formatTime(startDate, timeZone));
        }

        DrawableCompat.setTint(startIcon, getResources().getColor(R.color.v2_taskslist_task_startdate));
        DrawableCompat.setTint(dueTimeIcon, getResources().getColor(R.color.v2_taskslist_task_startdate));

        if (startTab != null)
            startTab.setDate(startDate);
    }

    /**
     * Reuses the date indicator to show the formatted duration and makes it unclickable.
     * INVISIBLE, unlike GONE, keeps the time indicator's space in the layout.
     */
    private void updateDurationTab(boolean justInit) {
        currentDateIndicator.setClickable(false);
        currentTimeIndicator.setVisibility(View.INVISIBLE);

        ViewUtils.setStartDrawable(currentDateIndicator, durationIcon);

        int durationCount = TimeUtils.secondsToUnitCount(duration);
        // The unit code runs from 1 (minutes) to 4 (weeks), one above the tab's unit index, so it
        // is passed 1 lower and floored at 0.
        int durationUnit = TimeUtils.secondsToUnitCode(duration) - 1;

        currentDateIndicator.setText(TimeUtils.formatDuration(getContext(), this.duration, false));

        if (durationTab != null)
            durationTab.restoreSelection(durationCount, Math.max(durationUnit, 0));
    }

    @Override
    public void onDaySelected(LocalDate selectedDateTime) {
        if (!dateCallbackSuppressed) {
            if (listener != null) {
                switch (pager.getCurrentItem()) {
                    case 0:
                        dueDate = TimeUtils.dateToMillis(selectedDateTime, timeZone);
                        listener.onDueDateChanged(dueDate);
                        dateChanged = true;
                        break;
                    case 1:
                        startDate = TimeUtils.dateToMillis(selectedDateTime, timeZone);
                        listener.onStartDateChanged(startDate);
                        dateChanged = true;
                        break;
                }
            }
        }

        refreshPage(false);
        updateClearMenuItem(false);
    }

    /**
     * Clearing the listener detaches this view from the old clear item. Setting a listener
     * attaches this view to the new item, although updateClearMenuItem removes that click listener
     * again while nothing can be cleared.
     */
    public void setDatesPageListener(IDatesPageListener listener) {
        if ((listener == null) && (this.listener != null)) {
            MenuItem deleteMenuItem = this.listener.getClearMenuItem(true);
            if (deleteMenuItem != null) {
                deleteMenuItem.setOnMenuItemClickListener(null);
            }
        }

        this.listener = listener;

        if (listener != null) {
            MenuItem deleteMenuItem = listener.getClearMenuItem(true);
            if (deleteMenuItem != null) {
                deleteMenuItem.setOnMenuItemClickListener(this);
            }
        }
    }

    /**
     * The picker opens at today's day start when the date is unset, or at the date combined with
     * the stored time. A null result stores 999999. A picked time on a task with no due date first
     * sets the due date to today, so choosing 9:15 gives today's date with timeToInt(9:15). The
     * time change is reported after that.
     */
    public void pickDueTime(long date, int time) {

        // DateTimeZone.forTimeZone makes LocalTime read the milliseconds in the task zone rather
        // than the device zone.
        LocalTime tmpLocalTime = new LocalTime(TimeUtils.isUnset(date) ? TimeUtils.todayStartMillis(timeZone) : TimeUtils.withTimeMillis(date, TimeUtils.intToLocalTime(time), timeZone), DateTimeZone.forTimeZone(timeZone));

        TimePickerDialog timePickerDialogFragment = new TimePickerDialog();
        timePickerDialogFragment.show(listener.getHostActivity(), tmpLocalTime, android.text.format.DateFormat.is24HourFormat(getContext()), getContext().getString(R.string.set_due_time), localTime -> {
            if (localTime == null) {
                dueTime = 999999;
            } else {
                if (TimeUtils.isUnset(date))
                    onDueDateSelected(TimeUtils.todayStartMillis(timeZone), true);

                dueTime = TimeUtils.timeToInt(localTime);
            }
            timeChanged = true;

            if (listener != null)
                listener.onDueTimeChanged(dueTime);

            refreshPage(false);
            updateClearMenuItem(false);
        });
    }

    /**
     * The parameter shadows the field, so the callback works from the start date as it was when
     * the picker opened. A null result keeps only the day start, or stores 6406192800000L if there
     * was no date. A picked time goes onto that day, or onto today with dateChanged set, for
     * example today at 14:30. The result is stored with applyExistingTime false so the picked time
     * is used as given.
     */
    private void pickStartTime(long startDate) {
        LocalTime tmpLocalTime = new LocalTime(TimeUtils.isUnset(startDate) ? TimeUtils.todayStartMillis(timeZone) : startDate, DateTimeZone.forTimeZone(timeZone));

        TimePickerDialog timePickerDialogFragment = new TimePickerDialog();
        timePickerDialogFragment.show(listener.getHostActivity(), tmpLocalTime, android.text.format.DateFormat.is24HourFormat(getContext()), getContext().getString(R.string.set_start_time), localTime -> {
            long newDate;

            if (localTime == null) {
                newDate = (!TimeUtils.isUnset(startDate)) ? TimeUtils.startOfDayMillis(startDate, timeZone) : 6406192800000L;
            } else {
                long tmpDate;
                if (TimeUtils.isUnset(startDate)) {
                    tmpDate = TimeUtils.todayStartMillis(timeZone);
                    dateChanged = true;
                } else {
                    tmpDate = TimeUtils.startOfDayMillis(startDate, timeZone);
                }

                newDate = TimeUtils.withTimeMillis(tmpDate, localTime, timeZone);
            }

            timeChanged = true;
            onStartDateSelected(newDate, false, true);
        });
    }

    /**
     * dateChanged is set even if the date did not change. When the date equals 6406192800000L,
     * dueTime is reset to 999999 and reported before the date itself is.
     */
    @Override
    public void onDueDateSelected(long date, boolean selectPage) {
        dueDate = date;
        dateChanged = true;

        if (dueDate == 6406192800000L) {
            dueTime = 999999;
            if (listener != null)
                listener.onDueTimeChanged(dueTime);
        }

        if (listener != null)
            listener.onDueDateChanged(date);

        refreshPage(false);

        if (selectPage)
            dueTab.scrollToSelectedDate(true);
    }

    @Override
    public void onStartDateSelected(long date, boolean applyExistingTime, boolean selectPage) {
        if ((!TimeUtils.isUnset(date)) && applyExistingTime) {
            date = TimeUtils.combineDateAndTime(startDate, date, timeZone);
        }

        this.startDate = date;
        this.dateChanged = true;

        if (listener != null)
            listener.onStartDateChanged(date);

        refreshPage(false);
        if (selectPage)
            startTab.scrollToSelectedDate(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * A full refresh is needed because the header indicators, icon tints and shortcut labels all
     * depend on which page is showing.
     */
    @Override
    public void onPageSelected(int position) {
        refreshPage(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void refresh() {
    }

    /**
     * Each tab is created once and kept in its field. Later instantiations re-add the same
     * instance, and destroyItem only detaches it, so a tab keeps its scroll position and
     * selection.
     */
    class DatesPageInternalPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Must stay at 3 to match the three cases in instantiateItem and the page indexes used
            // throughout the class.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {

            switch (position) {
                case 0: {
                    // A new tab gets the listener, zone and current date, then scrolls without
                    // animation so it opens on the selected day.
                    if (dueTab == null) {
                        dueTab = new DatesPageTabDue(getContext());
                        dueTab.setDueTabListener(DatesPageRelativeLayout.this);
                        dueTab.setTimeZone(DatesPageRelativeLayout.this.timeZone);
                        dueTab.setDate(dueDate);
                        dueTab.scrollToSelectedDate(false);
                    }

                    collection.addView(dueTab);

                    return dueTab;
                }
                case 1: {
                    if (startTab == null) {
                        startTab = new DatesPageTabStart(getContext());
                        startTab.setStartTabListener(DatesPageRelativeLayout.this);
                        startTab.setTimeZone(DatesPageRelativeLayout.this.timeZone);
                        startTab.setDate(startDate);
                        startTab.scrollToSelectedDate(false);
                    }

                    collection.addView(startTab);

                    return startTab;
                }
                case 2: {
                    if (durationTab == null) {
                        durationTab = new DatesPageTabDuration(getContext());
                        durationTab.setDurationTabListener(DatesPageRelativeLayout.this);

                        // Uses the same conversion as updateDurationTab, with the unit index
                        // floored at 0.
                        int durationCount = TimeUtils.secondsToUnitCount(duration);
                        int durationUnit = TimeUtils.secondsToUnitCode(DatesPageRelativeLayout.this.duration) - 1;

                        durationTab.restoreSelection(durationCount, Math.max(durationUnit, 0));
                    }

                    collection.addView(durationTab);

                    return durationTab;
                }
                default:
                    // Positions beyond 2 cannot come from the pager while getCount returns 3.
                    throw new IllegalArgumentException("pager position is out of bounds [0..2]: " + position);
            }
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getContext().getString(R.string.v2_taskeditor_dates_tab_due);
                case 1:
                    return getContext().getString(R.string.v2_taskeditor_dates_tab_start);
                case 2:
                    return getContext().getString(R.string.v2_taskeditor_dates_tab_duration);
            }

            // Fallback title for positions outside 0..2, which getCount does not produce.
            return "Unknown Tab " + position;
        }
    }
}
