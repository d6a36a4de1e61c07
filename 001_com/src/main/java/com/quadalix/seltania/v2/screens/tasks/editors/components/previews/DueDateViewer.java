/*
 * Shows a task's due date in the editor and offers one-tap presets for the date and the time.
 * onTaskUpdated renders the date label and its overdue colour. Outside the editing case it also
 * shows a descriptive or countdown line, and it bolds whichever date and time preset matches the
 * task. initViews must run first: it binds the views, tints the preset buttons, loads four preset
 * times from settings into both fields and view tags, and routes every preset to onClick. Date
 * presets write through the DAO, time presets set the task's due time in memory, and the two pick
 * entries hand off to a DatesViewerListener.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.previews;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.drawable.DrawableCompat;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.types.DateFormatType;
import com.quadalix.seltania.model.types.DateType;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.screens.tasks.editors.mvc.ITaskEditorDataViewer;
import com.quadalix.seltania.v2.utils.TimeUtils;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import hugo.weaving.DebugLog;

import java.util.Collections;
import java.util.List;

/**
 * Property viewer for TaskPropertyType.DUE; task, primaryLabel, secondaryLabel and clickListener
 * are inherited, not declared here.
 */
public class DueDateViewer extends AbstractPropertyViewer implements ITaskEditorDataViewer, View.OnClickListener {
    /**
     * Container for the four date buttons; shown only for a temporary task that is not a recurring
     * instance.
     */
    @BindView(R.id.newTaskQuickPresetDatesRoot)
    ViewGroup newTaskQuickPresetDatesRoot;
    @BindView(R.id.newTaskQuickPresetDateToday)
    AppCompatButton dueDateShortcutToday;
    @BindView(R.id.newTaskQuickPresetDateTomorrow)
    AppCompatButton dueDateShortcutTomorrow;
    @BindView(R.id.newTaskQuickPresetDateDayAfterTomorrow)
    AppCompatButton dueDateShortcutDayAfterTomorrow;
    @BindView(R.id.newTaskQuickPresetDatePick)
    AppCompatButton dueDateShortcutPick;
    /**
     * Container for the time presets; shown only in that same case, and only once the task already
     * has a due date.
     */
    @BindView(R.id.newTaskQuickPresetTimesRoot)
    ViewGroup newTaskQuickPresetTimesRoot;
    @BindView(R.id.newTaskQuickPresetTime1)
    TextView dueTimeShortcut1;
    @BindView(R.id.newTaskQuickPresetTime2)
    TextView dueTimeShortcut2;
    @BindView(R.id.newTaskQuickPresetTime3)
    TextView dueTimeShortcut3;
    @BindView(R.id.newTaskQuickPresetTime4)
    TextView dueTimeShortcut4;
    /**
     * Fifth time entry opens the time picker; its tag is -1 rather than a preset time.
     */
    @BindView(R.id.newTaskQuickPresetTime5)
    TextView dueTimeShortcut5;

    /**
     * Used only below API 23, to tint the start icon of the primary label.
     */
    @BindColor(R.color.v2_editor_icon_color)
    int editorIconColor;
    @BindDrawable(R.drawable.vector_taskaddeditdueiconsmall)
    Drawable editorIconDrawable;
    /**
     * Tint applied to the backgrounds of the four date buttons.
     */
    @BindColor(R.color.v2_editor_shortcut_button_bg)
    int shortcutButtonBgColor;

    /**
     * Preset times read from settings in initViews, in the form TimeUtils.durationToLocalTime and
     * millisToTimeInt take; they hold 0 until initViews runs.
     */
    private long shortcutTime1;
    private long shortcutTime2;
    private long shortcutTime3;
    private long shortcutTime4;

    /**
     * Receives date and time picker requests; may be null, and then those two entries do nothing.
     */
    DatesViewerListener datesViewerListener;

    /**
     * Each constructor chains down to the three-argument one with null attrs and defStyleAttr 0 as
     * needed, so all setup goes through super.
     */
    public DueDateViewer(Context context) {
        this(context, null);
    }

    public DueDateViewer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DueDateViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing; all rendering happens in onTaskUpdated.
     */
    @Override
    public void onTaskChanged(Task task) {

    }

    @Override
    public void onTaskUpdated(Task task, List<Integer> changedProperties, AbstractEventTaskType.EventTaskUpdateScope updateScope) {
        // changedProperties must not be null whenever the display branch below runs, since that
        // branch reads it.
        super.onTaskUpdated(task, changedProperties, updateScope);

        // The overdue colour is used only for a non-null, incomplete task that
        // isDynTaskOverdue(true) reports as overdue; every other case, null included, gets the
        // normal due-date colour.
        if ((task == null) || (task.isCompleted()) || (!task.isDynTaskOverdue(true))) {
            primaryLabel.setTextColor(getResources().getColor(R.color.v2_tasklist_task_duedate));
        } else {
            primaryLabel.setTextColor(getResources().getColor(R.color.v2_taskslist_task_overdue));
        }

        // A subtask whose getDynParentType() is 1 counts as a recurring instance and never gets
        // the preset rows, even when temporary.
        boolean isRecurringInstance = ((task != null) && (task.isSubTask()) && (task.getDynParentType() == 1));

        // Editing branch: the viewer is always made visible so the presets stay reachable before a
        // due date exists, and changedProperties is not consulted here.
        if ((task != null) && (task.isTemporary()) && (!isRecurringInstance)) {

            setVisibility(VISIBLE);

            newTaskQuickPresetDatesRoot.setVisibility(VISIBLE);
            // Time presets need a date to apply to, so they appear only once DUE has a value.
            if (task.doesHaveValueForProperty(TaskPropertyType.DUE))
                newTaskQuickPresetTimesRoot.setVisibility(VISIBLE);
            else
                newTaskQuickPresetTimesRoot.setVisibility(GONE);

            if (task.doesHaveValueForProperty(getPropertyViewerType())) {
                primaryLabel.setText(task.getFormattedStringToDisplay(
                        DateType.DUE_DATE,
                        DateFormatType.LONG_EXACT_DATE,
                        0
                ));

            } else {
                // No due date yet: the label is emptied but the viewer stays visible.
                primaryLabel.setText("");
            }

            // Only show the prettify date for non-completed tasks
        } else {
            // Display branch: presets are hidden, and the labels are rebuilt only when one of the
            // date-related properties below changed; otherwise the previous text stays.
            newTaskQuickPresetDatesRoot.setVisibility(GONE);
            newTaskQuickPresetTimesRoot.setVisibility(GONE);

            if ((changedProperties.contains(TaskPropertyType.EMPTY)) ||
                    (changedProperties.contains(TaskPropertyType.DURATION)) ||
                    (changedProperties.contains(TaskPropertyType.DUE)) ||
                    (changedProperties.contains(TaskPropertyType.TIME)) ||
                    (changedProperties.contains(TaskPropertyType.START)) ||
                    (changedProperties.contains(TaskPropertyType.TIME_ZONE)) ||
                    (changedProperties.contains(TaskPropertyType.REPEAT)) ||
                    (changedProperties.contains(TaskPropertyType.ALARM)) ||
                    (changedProperties.contains(TaskPropertyType.TIME_ZONE))) {

                if ((task != null) && (task.doesHaveValueForProperty(getPropertyViewerType()))) {
                    setVisibility(VISIBLE);

                    primaryLabel.setText(task.getFormattedStringToDisplay(
                            DateType.DUE_DATE,
                            DateFormatType.LONG_EXACT_DATE,
                            0
                    ));

                    // A due time that TimeUtils.isNoTimeValue reports as unset gets the
                    // DESCRIPTIVE format; a real time gets DESCRIPTIVE_COUNTDOWN.
                    String dynDescription = task.getFormattedStringToDisplay(DateType.DUE_DATE,
                            TimeUtils.isNoTimeValue(task.getDueTime()) ? DateFormatType.DESCRIPTIVE : DateFormatType.DESCRIPTIVE_COUNTDOWN,
                            0);
                    // The secondary line is hidden for completed tasks and whenever the formatter
                    // returns null or an empty string.
                    if ((!task.isCompleted()) && (!TextUtils.isEmpty(dynDescription))) {
                        secondaryLabel.setText(dynDescription);
                        secondaryLabel.setVisibility(VISIBLE);
                    } else {
                        secondaryLabel.setText("");
                        secondaryLabel.setVisibility(GONE);
                    }

                } else {
                    // No due date: the whole viewer is hidden and both labels are emptied.
                    setVisibility(GONE);
                    primaryLabel.setText("");
                    secondaryLabel.setText("");
                }
            }
        }
        // All four date buttons are reset first so at most one is bold after this update; this
        // runs on both branches.
        dueDateShortcutToday.setTypeface(null, Typeface.NORMAL);
        dueDateShortcutTomorrow.setTypeface(null, Typeface.NORMAL);
        dueDateShortcutDayAfterTomorrow.setTypeface(null, Typeface.NORMAL);
        dueDateShortcutPick.setTypeface(null, Typeface.NORMAL);

        // One button is picked by day distance in the task's own time zone. For example, a due
        // date at tomorrow's start gives daysBetween 1 and bolds Tomorrow, and any date that is
        // not today, +1 or +2 bolds Pick. With no due date none is bold.
        if ((task != null) && (task.doesHaveValueForProperty(getPropertyViewerType()))) {
            if (TimeUtils.isToday(task.getDueDate(), task.getDynTimeZone())) {
                dueDateShortcutToday.setTypeface(null, Typeface.BOLD);
            } else if (TimeUtils.daysBetween(TimeUtils.todayStartMillis(task.getDynTimeZone()), task.getDueDate(), task.getDynTimeZone()) == 1) {
                dueDateShortcutTomorrow.setTypeface(null, Typeface.BOLD);
            } else if (TimeUtils.daysBetween(TimeUtils.todayStartMillis(task.getDynTimeZone()), task.getDueDate(), task.getDynTimeZone()) == 2) {
                dueDateShortcutDayAfterTomorrow.setTypeface(null, Typeface.BOLD);
            } else {
                dueDateShortcutPick.setTypeface(null, Typeface.BOLD);
            }
        }

        // dueTimeShortcut5 is neither reset nor passed to highlightSelectedTime; only the four
        // preset views carry long tags.
        dueTimeShortcut1.setTypeface(null, Typeface.NORMAL);
        dueTimeShortcut2.setTypeface(null, Typeface.NORMAL);
        dueTimeShortcut3.setTypeface(null, Typeface.NORMAL);
        dueTimeShortcut4.setTypeface(null, Typeface.NORMAL);

        highlightSelectedTime(dueTimeShortcut1, dueTimeShortcut2, dueTimeShortcut3, dueTimeShortcut4);
    }

    /**
     * Bolds each view whose tag, after TimeUtils.millisToTimeInt, equals the task's due time. Does
     * nothing when task is null. Two presets that convert to the same due time are both bolded.
     */
    private void highlightSelectedTime(TextView... views) {
        if (task != null) {
            for (TextView view : views) {
                // Needs initViews to have run: the tag must hold a boxed long, as set there for
                // the four presets.
                long shortcutTime = (long) view.getTag();
                if (task.getDueTime() == TimeUtils.millisToTimeInt(shortcutTime)) {
                    view.setTypeface(null, Typeface.BOLD);
                }
            }
        }
    }

    /**
     * DUE is used both for the doesHaveValueForProperty checks and as the id sent to listeners.
     */
    @Override
    public int getPropertyViewerType() {
        return TaskPropertyType.DUE;
    }

    /**
     * The layout must contain every id bound in initViews.
     */
    @Override
    public int getLayoutToLoad() {
        return R.layout.v2_view_task_properties_viewer_dates;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Binding follows super.initViews; the ids it looks up are required, so they must exist in
        // the view tree by then.
        ButterKnife.bind(this);

        // Below API 23 the icon is tinted in code and set as the start drawable; mutate keeps the
        // tint off other users of the same drawable resource.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            Drawable drawable = editorIconDrawable.mutate();
            //noinspection deprecation
            DrawableCompat.setTint(drawable, editorIconColor);

            ViewUtils.setStartDrawable(primaryLabel,
                    drawable);
        }


        // Each background is mutated before tinting so the colour change stays on that button
        // alone.
        Drawable dueDateShortcutTodayBG = dueDateShortcutToday.getBackground().mutate();
        DrawableCompat.setTint(dueDateShortcutTodayBG, shortcutButtonBgColor);
        dueDateShortcutToday.setBackgroundDrawable(dueDateShortcutTodayBG);

        Drawable dueDateShortcutTomorrowBG = dueDateShortcutTomorrow.getBackground().mutate();
        DrawableCompat.setTint(dueDateShortcutTomorrowBG, shortcutButtonBgColor);
        dueDateShortcutTomorrow.setBackgroundDrawable(dueDateShortcutTomorrowBG);

        Drawable dueDateShortcutDayAfterTomorrowBG = dueDateShortcutDayAfterTomorrow.getBackground().mutate();
        DrawableCompat.setTint(dueDateShortcutDayAfterTomorrowBG, shortcutButtonBgColor);
        dueDateShortcutDayAfterTomorrow.setBackgroundDrawable(dueDateShortcutDayAfterTomorrowBG);

        Drawable dueDateShortcutPickBG = dueDateShortcutPick.getBackground().mutate();
        DrawableCompat.setTint(dueDateShortcutPickBG, shortcutButtonBgColor);
        dueDateShortcutPick.setBackgroundDrawable(dueDateShortcutPickBG);

        // Only the third date button is relabelled, with the short weekday name of the date two
        // days ahead, e.g. Fri on a Wednesday; this is set once here.
        dueDateShortcutDayAfterTomorrow.setText(
                TimeUtils.formatDate(TimeUtils.dayOffsetMillis(2), "EEE"));

        // The four preset times are read from settings only here, so a later settings change shows
        // up only after initViews runs again.
        shortcutTime1 = A2DOApplication.getSettings().getDuetimeShortcut("v2_pref_duetime_shortcut_1");
        shortcutTime2 = A2DOApplication.getSettings().getDuetimeShortcut("v2_pref_duetime_shortcut_2");
        shortcutTime3 = A2DOApplication.getSettings().getDuetimeShortcut("v2_pref_duetime_shortcut_3");
        shortcutTime4 = A2DOApplication.getSettings().getDuetimeShortcut("v2_pref_duetime_shortcut_4");

        // Tags mirror the fields so highlightSelectedTime can compare each view without knowing
        // which preset it holds; the picker entry gets -1.
        dueTimeShortcut1.setTag(shortcutTime1);
        dueTimeShortcut2.setTag(shortcutTime2);
        dueTimeShortcut3.setTag(shortcutTime3);
        dueTimeShortcut4.setTag(shortcutTime4);
        dueTimeShortcut5.setTag(-1);

        // Each label is today's start plus the preset converted to local time, formatted as "h:mm
        // aa" or "H:mm" according to is24HourFormat, then upper-cased so any am/pm marker reads in
        // capitals.
        dueTimeShortcut1.setText(
                TimeUtils.formatDate(
                        TimeUtils.withTimeMillis(TimeUtils.todayStartMillis(), TimeUtils.durationToLocalTime(shortcutTime1)),
                        !A2DOApplication.is24HourFormat() ? "h:mm aa" : "H:mm").toUpperCase());
        dueTimeShortcut2.setText(TimeUtils.formatDate(
                TimeUtils.withTimeMillis(TimeUtils.todayStartMillis(), TimeUtils.durationToLocalTime(shortcutTime2)),
                !A2DOApplication.is24HourFormat() ? "h:mm aa" : "H:mm").toUpperCase());
        dueTimeShortcut3.setText(TimeUtils.formatDate(
                TimeUtils.withTimeMillis(TimeUtils.todayStartMillis(), TimeUtils.durationToLocalTime(shortcutTime3)),
                !A2DOApplication.is24HourFormat() ? "h:mm aa" : "H:mm").toUpperCase());
        dueTimeShortcut4.setText(TimeUtils.formatDate(
                TimeUtils.withTimeMillis(TimeUtils.todayStartMillis(), TimeUtils.durationToLocalTime(shortcutTime4)),
                !A2DOApplication.is24HourFormat() ? "h:mm aa" : "H:mm").toUpperCase());

        // All nine entries route through onClick, which dispatches by view id.
        dueDateShortcutToday.setOnClickListener(this);
        dueDateShortcutTomorrow.setOnClickListener(this);
        dueDateShortcutDayAfterTomorrow.setOnClickListener(this);
        dueDateShortcutPick.setOnClickListener(this);

        dueTimeShortcut1.setOnClickListener(this);
        dueTimeShortcut2.setOnClickListener(this);
        dueTimeShortcut3.setOnClickListener(this);
        dueTimeShortcut4.setOnClickListener(this);
        dueTimeShortcut5.setOnClickListener(this);
    }

    /**
     * Sets the due time to 999999 and the date to the fixed value below through the DAO, then
     * reports the property as cleared; the listener is notified even when task is null.
     */
    @Override
    public void onDeleteActionClicked() {
        super.onDeleteActionClicked();

        if (task != null) {
            // Set on the task before the DAO call, so updateTaskDate receives the task already
            // carrying this time.
            task.setDueTime(999999);

            // The third argument is whether this viewer's type equals 4, and the last flag is true
            // only for non-temporary tasks; the three date presets pass the same pattern.
            A2DOApplication.getTodoDAO().updateTaskDate(task,
                    6406192800000L,
                    getPropertyViewerType() == 4,
                    false,
                    true,
                    true,
                    AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR,
                    !task.isTemporary());
        }
        if (clickListener != null)
            clickListener.onPropertyCleared(getPropertyViewerType());
    }

    /**
     * Re-renders by replaying a DUE change with UPDATED_FROM_OTHER; DUE is in the display branch's
     * list, so the labels get rebuilt. Skipped when hidden or when there is no task.
     */
    public void refreshIfShown() {
        if (getVisibility() == View.VISIBLE) {
            if (task != null) {
                onTaskUpdated(
                        task,
                        Collections.singletonList(TaskPropertyType.DUE),
                        AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_OTHER
                );
            }
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every click; unknown ids fall through to default.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.newTaskQuickPresetDateToday:
                setDueDateToday();
                break;
            case R.id.newTaskQuickPresetDateTomorrow:
                setDueDateTomorrow();
                break;
            case R.id.newTaskQuickPresetDateDayAfterTomorrow:
                setDueDateDayAfterTomorrow();
                break;
            case R.id.newTaskQuickPresetDatePick:
                openDatePicker();
                break;
            case R.id.newTaskQuickPresetTime1:
                applyTimeShortcut1();
                break;
            case R.id.newTaskQuickPresetTime2:
                applyTimeShortcut2();
                break;
            case R.id.newTaskQuickPresetTime3:
                applyTimeShortcut3();
                break;
            case R.id.newTaskQuickPresetTime4:
                applyTimeShortcut4();
                break;
            case R.id.newTaskQuickPresetTime5:
                openTimePicker();
                break;
            default:
                break;
        }
    }

    /**
     * Date presets need a non-null task, as nothing here checks it. Each computes a day start in
     * the task's time zone, writes it through the DAO with the same flags as
     * onDeleteActionClicked, then calls onPropertyCleared.
     */
    @DebugLog
    public void setDueDateToday() {
        A2DOApplication.getTodoDAO().updateTaskDate(task,
                TimeUtils.todayStartMillis(task.getDynTimeZone()),
                getPropertyViewerType() == 4,
                false,
                true,
                true,
                AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR,
                !task.isTemporary());

        if (clickListener != null)
            clickListener.onPropertyCleared(getPropertyViewerType());

    }

    @DebugLog
    public void setDueDateTomorrow() {
        // Tomorrow here matches the daysBetween == 1 check in onTaskUpdated that bolds this
        // button.
        A2DOApplication.getTodoDAO().updateTaskDate(task,
                TimeUtils.tomorrowStartMillis(task.getDynTimeZone()),
                getPropertyViewerType() == 4,
                false,
                true,
                true,
                AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR,
                !task.isTemporary());

        if (clickListener != null)
            clickListener.onPropertyCleared(getPropertyViewerType());
    }

    @DebugLog
    public void setDueDateDayAfterTomorrow() {
        // Two days ahead in the task's zone, matching the daysBetween == 2 check in onTaskUpdated.
        A2DOApplication.getTodoDAO().updateTaskDate(task,
                TimeUtils.dayOffsetMillis(2, task.getDynTimeZone()),
                getPropertyViewerType() == 4,
                false,
                true,
                true,
                AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR,
                !task.isTemporary());

        if (clickListener != null)
            clickListener.onPropertyCleared(getPropertyViewerType());
    }

    /**
     * Date picking is delegated: the host receives DUE as dateType and does the rest; without a
     * listener the click is dropped.
     */
    @DebugLog
    public void openDatePicker() {
        if (getDatesViewerListener() != null)
            getDatesViewerListener().onDatePickRequested(getPropertyViewerType());
    }

    /**
     * Time presets need a non-null task and change it only in memory. The preset is converted with
     * millisToTimeInt, an automatic alert is attempted for incomplete tasks, and the listener is
     * told; no DAO call is made here.
     */
    @DebugLog
    public void applyTimeShortcut1() {
        int dueTime = TimeUtils.millisToTimeInt(shortcutTime1);
        task.setDueTime(dueTime);

        if (!task.isCompleted()) {
            task.createAutomaticAlertIfPossible();
        }

        if (clickListener != null)
            clickListener.onPropertyCleared(getPropertyViewerType());
    }

    @DebugLog
    public void applyTimeShortcut2() {
        // Same steps as applyTimeShortcut1, using the second preset.
        int dueTime = TimeUtils.millisToTimeInt(shortcutTime2);
        task.setDueTime(dueTime);

        if (!task.isCompleted()) {
            task.createAutomaticAlertIfPossible();
        }

        if (clickListener != null)
            clickListener.onPropertyCleared(getPropertyViewerType());
    }

    @DebugLog
    public void applyTimeShortcut3() {
        // Same steps, using the third preset.
        int dueTime = TimeUtils.millisToTimeInt(shortcutTime3);
        task.setDueTime(dueTime);

        if (!task.isCompleted()) {
            task.createAutomaticAlertIfPossible();
        }

        if (clickListener != null)
            clickListener.onPropertyCleared(getPropertyViewerType());
    }

    @DebugLog
    public void applyTimeShortcut4() {
        // Same steps, using the fourth preset.
        int dueTime = TimeUtils.millisToTimeInt(shortcutTime4);
        task.setDueTime(dueTime);

        if (!task.isCompleted()) {
            task.createAutomaticAlertIfPossible();
        }

        if (clickListener != null)
            clickListener.onPropertyCleared(getPropertyViewerType());
    }

    @DebugLog
    public void openTimePicker() {
        // Time picking is delegated the same way as date picking, again with DUE as dateType.
        if (getDatesViewerListener() != null)
            getDatesViewerListener().onTimePickRequested(getPropertyViewerType());
    }

    /**
     * Host callbacks for the two picker entries; dateType is the viewer's property type,
     * TaskPropertyType.DUE here.
     */
    public interface DatesViewerListener {
        void onDatePickRequested(int dateType);

        void onTimePickRequested(int dateType);
    }

    public void setDatesViewerListener(DatesViewerListener datesViewerListener) {
        this.datesViewerListener = datesViewerListener;
    }

    public DatesViewerListener getDatesViewerListener() {
        return datesViewerListener;
    }
}
