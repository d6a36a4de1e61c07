/*
 * Counts this app's placed home-screen widgets, refreshes them, and fills one task row of a
 * widget's RemoteViews. updateWidgetsInBackground first calls countWidgets and returns without
 * starting a thread when none are placed. Otherwise a new thread holds a partial wake lock while
 * updateAllWidgets runs. updateAllWidgets tries the icon widget first, then either the task list
 * widget (API 11 and later) or the four fixed-size simple widgets (below 11). countWidgets uses
 * the same API split. bindTaskToViews stands apart: it maps a Task and the Calendar being shown
 * onto view ids for indicators, type icon, due text, title, notes and priority.
 */
package com.quadalix.seltania.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.quadalix.seltania.R;
import com.quadalix.seltania.appwidget.icon.UndoneIconWidgetReceiver;
import com.quadalix.seltania.appwidget.list.TaskListWidgetReceiver;
import com.quadalix.seltania.appwidget.simple.SimpleTaskListWidgetReceiver3x3;
import com.quadalix.seltania.appwidget.simple.SimpleTaskListWidgetReceiver4x2;
import com.quadalix.seltania.appwidget.simple.SimpleTaskListWidgetReceiver4x3;
import com.quadalix.seltania.appwidget.simple.SimpleTaskListWidgetReceiver4x4;
import com.quadalix.seltania.model.entity.ActionType;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.model.entity.Priority;
import com.quadalix.seltania.model.entity.SortBy;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskType;

@SuppressWarnings("deprecation")
public class WidgetTools {
    /**
     * Adds the icon widget's instances to either the task list widget's instances or the four
     * simple sizes' instances, picked by API level. For example, on API 10 with two 4x2 widgets
     * and one icon widget the result is 3, and task list instances are not counted there.
     */
    public static int countWidgets(Context context) {
        int numWidgets  = 0;

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, UndoneIconWidgetReceiver.class));
        // A null id array counts as zero, so a missing provider cannot throw here.
        numWidgets += (appWidgetIds != null ? appWidgetIds.length : 0);

        int count3x3 = 0;
        int count4x2 = 0;
        int count4x3 = 0;
        int count4x4 = 0;
        int countTaskList = 0;

        // This is the same API split as updateAllWidgets, so a positive count means at least one
        // widget that updateAllWidgets will try to refresh.
        if (Build.VERSION.SDK_INT >= 11) {
            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TaskListWidgetReceiver.class));
            countTaskList = (appWidgetIds != null ? appWidgetIds.length : 0);
        }
        else {
            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SimpleTaskListWidgetReceiver3x3.class));
            count3x3 = (appWidgetIds != null ? appWidgetIds.length : 0);

            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SimpleTaskListWidgetReceiver4x2.class));
            count4x2 = (appWidgetIds != null ? appWidgetIds.length : 0);

            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SimpleTaskListWidgetReceiver4x3.class));
            count4x3 = (appWidgetIds != null ? appWidgetIds.length : 0);

            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SimpleTaskListWidgetReceiver4x4.class));
            count4x4 = (appWidgetIds != null ? appWidgetIds.length : 0);
        }

        numWidgets += (count3x3 + count4x2 + count4x3 + count4x4 + countTaskList);

        return numWidgets;
    }


    /**
     * Sets nearly every indicator explicitly to visible or gone, and clears texts, on each call,
     * so state left in a reused RemoteViews does not leak into this row. Returns silently on a
     * null task or RemoteViews. context must be non-null for the 12/24-hour check and string
     * lookups. hasBackground picks between a coloured calendar title and a plain colour swatch.
     */
    public static void bindTaskToViews(Context context, RemoteViews remoteViews, Task task, Calendar cal, boolean hasBackground) {
        if (task == null || remoteViews == null)
            return;

        // Decides later whether a task due today shows only its time or the "due today" label plus
        // time.
        boolean isTodayList = SystemCalendarUtils.isTodayCalendar(cal);

        // Any action other than NONE makes the indicator visible. An action type with no case
        // below keeps whatever image the view already held.
        if (task.getActionType() != ActionType.NONE) {
            remoteViews.setViewVisibility(R.id.imgActionInd, View.VISIBLE);

            switch (task.getActionType()) {
                case CALL:
                case ENTERED_CALL:
                    remoteViews.setImageViewResource(R.id.imgActionInd, R.drawable.call_small);
                    break;

                case EMAIL:
                case ENTERED_MAIL:
                    remoteViews.setImageViewResource(R.id.imgActionInd, R.drawable.mail_small);
                    break;

                case GOOGLE:
                    remoteViews.setImageViewResource(R.id.imgActionInd, R.drawable.search_small);
                    break;

                case SMS:
                case ENTERED_SMS:
                    remoteViews.setImageViewResource(R.id.imgActionInd, R.drawable.sms_small);
                    break;

                case VISIT:
                case ENTERED_VISIT:
                    remoteViews.setImageViewResource(R.id.imgActionInd, R.drawable.visit_small);
                    break;


                case WWW:
                case ENTERED_WWW:
                    remoteViews.setImageViewResource(R.id.imgActionInd, R.drawable.url_small);
                    break;


                default:
                    break;
            }
        }
        else {
            remoteViews.setViewVisibility(R.id.imgActionInd, View.GONE);
        }

        // The parent label needs a non-empty parent title and a non-null parent type. Otherwise
        // its text is cleared and the view hidden.
        if (task.getParentTitle() != null && task.getParentTitle().length() > 0 && task.getParentType() != null) {
            remoteViews.setViewVisibility(R.id.txtParentInd, View.VISIBLE);
            remoteViews.setTextViewText(R.id.txtParentInd, task.getParentTitle());
        }
        else {
            remoteViews.setTextViewText(R.id.txtParentInd, "");
            remoteViews.setViewVisibility(R.id.txtParentInd, View.GONE);
        }

        if (cal != null) {
            // The calendar label appears only on built-in or smart calendar lists and is hidden on
            // any other list or a null calendar. Without a background it shows the calendar title
            // in the calendar's colour. With one, the text is emptied and the colour fills the
            // view, e.g. R=255, G=0, B=0 gives a red block.
            if (SystemCalendarUtils.isBuiltInCalendar(cal) || cal.isSmartCalendar()) {
                remoteViews.setViewVisibility(R.id.calIndLabel, View.VISIBLE);

                if (!hasBackground) {
                    remoteViews.setTextViewText(R.id.calIndLabel, task.getCalendarTitle());
                    remoteViews.setTextColor(R.id.calIndLabel, Color.rgb(task.getCalColorR(), task.getCalColorG(), task.getCalColorB()));
                }
                else {
                    remoteViews.setTextViewText(R.id.calIndLabel, "");
                    remoteViews.setInt(R.id.calIndLabel, "setBackgroundColor", Color.rgb(task.getCalColorR(), task.getCalColorG(), task.getCalColorB()));
                }
            }
            else
                remoteViews.setViewVisibility(R.id.calIndLabel, View.GONE);
        }
        else {
            remoteViews.setViewVisibility(R.id.calIndLabel, View.GONE);
        }

        boolean isScheduled = (!TimeUtils.isUnset(task.getStartDate()) &&
                task.getTaskType() == TaskType.TODO &&
                (task.getParentType() == null || task.getParentType() != TaskType.CHECKLIST) && !task.isCompleted() && !SystemCalendarUtils.isScheduledCalendar(cal) &&
                task.getStartDate() - System.currentTimeMillis() > 0);


        // Each handled type chooses scheduled, then completed, then undone, in that order. A type
        // with no case leaves the icon unchanged.
        switch (task.getTaskType()) {

            case TODO:
                if (isScheduled) {
                    remoteViews.setImageViewResource(R.id.imgTaskTypeItem, R.drawable.todo_sched);
                }
                else {
                    if (task.isCompleted())
                        remoteViews.setImageViewResource(R.id.imgTaskTypeItem, R.drawable.todo_comp);
                    else
                        remoteViews.setImageViewResource(R.id.imgTaskTypeItem, R.drawable.todo_undone);
                }
                break;


            case CHECKLIST:
                if (isScheduled) {
                    remoteViews.setImageViewResource(R.id.imgTaskTypeItem, R.drawable.todo_sched);
                }
                else {
                    if (task.isCompleted())
                        remoteViews.setImageViewResource(R.id.imgTaskTypeItem, R.drawable.checklist_comp);
                    else
                        remoteViews.setImageViewResource(R.id.imgTaskTypeItem, R.drawable.checklist_undone);
                }
                break;

            case PROJECT:
                if (isScheduled) {
                    remoteViews.setImageViewResource(R.id.imgTaskTypeItem, R.drawable.todo_sched);
                }
                else {
                    if (task.isCompleted())
                        remoteViews.setImageViewResource(R.id.imgTaskTypeItem, R.drawable.project_comp);
                    else
                        remoteViews.setImageViewResource(R.id.imgTaskTypeItem, R.drawable.project_undone);
                }
                break;

            default:
                break;

        }


        // Either a positive count or a non-empty string is enough to show the tag or location
        // indicator, so tasks carrying only one of the two forms still get it.
        boolean isTagged = task.getTagsCount() > 0 || !TextUtils.isEmpty(task.getTags());
        boolean isLocated = task.getLocationsCount() > 0 || !TextUtils.isEmpty(task.getLocations());
        remoteViews.setViewVisibility(R.id.imgTaggedInd, isTagged ? View.VISIBLE : View.GONE);
        remoteViews.setViewVisibility(R.id.imgLocatedInd, isLocated ? View.VISIBLE : View.GONE);
        // Any non-zero recurrence value, including a negative one, shows the recurring indicator.
        remoteViews.setViewVisibility(R.id.imgRecurringInd, task.getRecurrence() != 0 ? View.VISIBLE : View.GONE);

        java.util.Calendar currentCalendar = java.util.Calendar.getInstance();
        boolean is24 = DateFormat.is24HourFormat(context);
        // Projects show their children's due date rather than their own.
        long dueDateLong = task.getDueDate();

        if (task.getTaskType() == TaskType.PROJECT)
            dueDateLong = task.getChildDueDate();

        SortBy sortBy;
        try {
            sortBy = cal.getSortBy();
        } catch (Exception ex) {
            sortBy = SortBy.DUE;
        }

        // The done list always shows the completion time, prefixed with "@ ", in a 12- or 24-hour
        // pattern matching the device setting, and ignores due and start dates.
        if (SystemCalendarUtils.isDoneCalendar(cal)) {
            remoteViews.setViewVisibility(R.id.txtDueDate, View.VISIBLE);
            if (!is24)
                remoteViews.setTextViewText(R.id.txtDueDate, "@ " + TimeUtils.formatMillis(task.getCompletionDate(), "hh:mm a, EEE dd MMM"));
            else
                remoteViews.setTextViewText(R.id.txtDueDate, "@ " + TimeUtils.formatMillis(task.getCompletionDate(), "HH:mm, EEE dd MMM"));
        }
        else {
            // With no due date the start date is shown instead, taken from the children for a
            // project. If both are unset the date view is hidden below.
            if (TimeUtils.isUnset(dueDateLong)) {
                dueDateLong = task.getStartDate();
                if (task.getTaskType() == TaskType.PROJECT)
                    dueDateLong = task.getChildStartDate();
            }

            // Children of a checklist never show a date.
            if (!TimeUtils.isUnset(dueDateLong) && (task.getParent() == null || task.getParentType() != TaskType.CHECKLIST)) {
                remoteViews.setViewVisibility(R.id.txtDueDate, View.VISIBLE);

                long startOfTodayMillis;

                // The branches are tested in order and the first match wins: today, the two
                // tomorrow tests, within 2 days, within 7 days, then anything else. In each
                // branch, a date lying exactly on midnight counts as date-only and its time is
                // dropped. Due 00:00 today shows just the "due today" label, while due 09:15 adds
                // ", 09:15", or ", 09:15 AM" on a 12-hour device.
                if (TimeUtils.isToday(dueDateLong)) {
                    startOfTodayMillis = TimeUtils.startOfDay(dueDateLong, currentCalendar);
                    // Inside the today list the day is implied, so a timed task shows only its
                    // time. An untimed one falls through to the "due today" label.
                    if (isTodayList && dueDateLong - startOfTodayMillis > 0) {
                        if (is24)
                            remoteViews.setTextViewText(R.id.txtDueDate, TimeUtils.formatMillis(dueDateLong, "HH:mm"));
                        else
                            remoteViews.setTextViewText(R.id.txtDueDate, TimeUtils.formatMillis(dueDateLong, "hh:mm a"));
                    }
                    else {
                        if (dueDateLong - startOfTodayMillis > 0) {
                            if (is24)
                                remoteViews.setTextViewText(R.id.txtDueDate, context.getResources().getString(R.string.due_today) + ", " + TimeUtils.formatMillis(dueDateLong, "HH:mm"));
                            else
                                remoteViews.setTextViewText(R.id.txtDueDate, context.getResources().getString(R.string.due_today) + ", " + TimeUtils.formatMillis(dueDateLong, "hh:mm a"));
                        }
                        else
                            remoteViews.setTextViewText(R.id.txtDueDate, context.getResources().getString(R.string.due_today));
                    }
                }
                else if (TimeUtils.isInTomorrow(dueDateLong, currentCalendar)) {
                    // The two tomorrow branches differ only in which string resource heads the
                    // text.
                    startOfTodayMillis = TimeUtils.startOfDay(dueDateLong, currentCalendar);
                    if (dueDateLong - startOfTodayMillis > 0) {
                        if (is24)
                            remoteViews.setTextViewText(R.id.txtDueDate, context.getResources().getString(R.string.due_tomorrow_in) + ", " + TimeUtils.formatMillis(dueDateLong, "HH:mm"));
                        else
                            remoteViews.setTextViewText(R.id.txtDueDate, context.getResources().getString(R.string.due_tomorrow_in) + ", " + TimeUtils.formatMillis(dueDateLong, "hh:mm a"));
                    }
                    else
                        remoteViews.setTextViewText(R.id.txtDueDate, context.getResources().getString(R.string.due_tomorrow_in));
                }
                else if (TimeUtils.isTomorrowIn(dueDateLong, currentCalendar)) {
                    startOfTodayMillis = TimeUtils.startOfDay(dueDateLong, currentCalendar);
                    if (dueDateLong - startOfTodayMillis > 0) {
                        if (is24)
                            remoteViews.setTextViewText(R.id.txtDueDate, context.getResources().getString(R.string.due_tomorrow) + ", " + TimeUtils.formatMillis(dueDateLong, "HH:mm"));
                        else
                            remoteViews.setTextViewText(R.id.txtDueDate, context.getResources().getString(R.string.due_tomorrow) + ", " + TimeUtils.formatMillis(dueDateLong, "hh:mm a"));
                    }
                    else
                        remoteViews.setTextViewText(R.id.txtDueDate, context.getResources().getString(R.string.due_tomorrow));
                }
                else if (TimeUtils.isBeforeDayOffsetIn(dueDateLong, 2, currentCalendar)) {
                    startOfTodayMillis = TimeUtils.startOfDay(dueDateLong, currentCalendar);
                    if (dueDateLong - startOfTodayMillis > 0) {
                        if (is24)
                            remoteViews.setTextViewText(R.id.txtDueDate, TimeUtils.formatMillis(dueDateLong, "dd MMM, HH:mm"));
                        else
                            remoteViews.setTextViewText(R.id.txtDueDate, TimeUtils.formatMillis(dueDateLong, "dd MMM, hh:mm a"));
                    }
                    else {
                        remoteViews.setTextViewText(R.id.txtDueDate, TimeUtils.formatMillis(dueDateLong, "dd MMM"));
                    }
                }
                else if (TimeUtils.isUntilDayOffset(dueDateLong, 7, currentCalendar)) {
                    startOfTodayMillis = TimeUtils.startOfDay(dueDateLong, currentCalendar);
                    if (dueDateLong - startOfTodayMillis > 0) {
                        if (is24)
                            remoteViews.setTextViewText(R.id.txtDueDate, TimeUtils.formatMillis(dueDateLong, "EEE dd MMM, HH:mm"));
                        else
                            remoteViews.setTextViewText(R.id.txtDueDate, TimeUtils.formatMillis(dueDateLong, "EEE dd MMM, hh:mm a"));
                    }
                    else {
                        remoteViews.setTextViewText(R.id.txtDueDate, TimeUtils.formatMillis(dueDateLong, "EEE dd MMM"));
                    }
                }
                else {
                    if (dueDateLong < TimeUtils.startOfDayIn(false, currentCalendar)) {

                    }
                    // Every other date, past or far ahead, uses the same day-and-month form as the
                    // two-day branch.
                    startOfTodayMillis = TimeUtils.startOfDay(dueDateLong, currentCalendar);
                    if (dueDateLong - startOfTodayMillis > 0) {
                        if (is24)
                            remoteViews.setTextViewText(R.id.txtDueDate, TimeUtils.formatMillis(dueDateLong, "dd MMM, HH:mm"));
                        else
                            remoteViews.setTextViewText(R.id.txtDueDate, TimeUtils.formatMillis(dueDateLong, "dd MMM, hh:mm a"));
                    }
                    else {
                        remoteViews.setTextViewText(R.id.txtDueDate, TimeUtils.formatMillis(dueDateLong, "dd MMM"));
                    }
                }
            }
            else
                remoteViews.setViewVisibility(R.id.txtDueDate, View.GONE);
        }

        remoteViews.setTextViewText(R.id.txtTaskTitle, task.getTitle());

        // Full notes win. The stored preview is used only when notes are empty and the preview is
        // not. The notes indicator then shows for any text or for a drawing alone.
        String preview = (TextUtils.isEmpty(task.getNotes()) && !TextUtils.isEmpty(task.getNotesPreview()) ? task.getNotesPreview() : task.getNotes());

        if (TextUtils.isEmpty(preview) && !task.hasDrawing())
            remoteViews.setViewVisibility(R.id.notesIndGroup, View.GONE);
        else
            remoteViews.setViewVisibility(R.id.notesIndGroup, View.VISIBLE);

        // A separate star shows only above P0. A starred P0 task gets its star in the priority
        // slot instead, so the star never appears twice.
        if (task.isStarred() && task.getPriority() != Priority.P0)
            remoteViews.setViewVisibility(R.id.starInd, View.VISIBLE);
        else
            remoteViews.setViewVisibility(R.id.starInd, View.GONE);

        // Made visible first so that only the unstarred P0 case hides it. A priority with no case
        // keeps the view visible with its previous image.
        remoteViews.setViewVisibility(R.id.imgPriorityInd, View.VISIBLE);

        switch (task.getPriority()) {
            case P0:
                if (task.isStarred())
                    remoteViews.setImageViewResource(R.id.imgPriorityInd, R.drawable.starin_small);
                else
                    remoteViews.setViewVisibility(R.id.imgPriorityInd, View.GONE);

                break;

            case P1:
                remoteViews.setImageViewResource(R.id.imgPriorityInd, R.drawable.p1in_small);
                break;

            case P2:
                remoteViews.setImageViewResource(R.id.imgPriorityInd, R.drawable.p2in_small);
                break;

            case P3:
                remoteViews.setImageViewResource(R.id.imgPriorityInd, R.drawable.p3in_small);
                break;

            default:
                break;
        }
    }

    /**
     * Returns at once when no widget is placed or counting throws, so no thread or wake lock is
     * created for nothing. Otherwise it runs updateAllWidgets on a new thread and returns without
     * waiting for it.
     */
    public static void updateWidgetsInBackground(final Context context) {
        try {
            if (countWidgets(context) <= 0)
                return;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.debug("DEBUG", "Updating all widgets now...");

                PowerManager.WakeLock wl = null;

                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    // A partial wake lock keeps the CPU running with the screen off while the
                    // update works. A failure to acquire it is ignored and the update still runs.
                    wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "2DoSync");
                    if (wl != null) {
                        try {
                            wl.acquire();
                        }
                        catch (Exception ex) {}
                    }
                }

                try {
                    // Exceptions are caught here so the finally block still releases the wake lock
                    // and the thread ends normally.
                    updateAllWidgets(context);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    if (wl != null)
                        wl.release();
                }
            }
        });

        try {
            // If the thread cannot start, the failure is only printed and no widget is updated.
            thread.start();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the caller's thread and returns when all updates are done. Each widget group has its
     * own try, so a failure in the icon widget does not stop the list or simple widgets.
     */
    public static void updateAllWidgets(final Context context) {
        try {
            updateUndoneIconWidget(context);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= 11) {
            try {
                updateTaskListWidgets(context);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            try {
                updateSimpleWidgets(context);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

        }


    }

    /**
     * For each of the four sizes, fetches that receiver's ids and calls a fresh receiver's
     * onUpdate only when at least one instance exists. Each size sits in its own silent try, so a
     * null id array or a failing receiver skips just that size with no log.
     */
    public static void updateSimpleWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int[] appWidgetIds;

        try {
            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SimpleTaskListWidgetReceiver3x3.class));
            if (appWidgetIds.length > 0)
                new SimpleTaskListWidgetReceiver3x3().onUpdate(context, appWidgetManager, appWidgetIds);
        }
        catch (Exception ex) {}


        try {
            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SimpleTaskListWidgetReceiver4x2.class));
            if (appWidgetIds.length > 0)
                new SimpleTaskListWidgetReceiver4x2().onUpdate(context, appWidgetManager, appWidgetIds);
        }
        catch (Exception ex) {}

        try {
            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SimpleTaskListWidgetReceiver4x3.class));
            if (appWidgetIds.length > 0)
                new SimpleTaskListWidgetReceiver4x3().onUpdate(context, appWidgetManager, appWidgetIds);
        }
        catch (Exception ex) {}

        try {
            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SimpleTaskListWidgetReceiver4x4.class));
            if (appWidgetIds.length > 0)
                new SimpleTaskListWidgetReceiver4x4().onUpdate(context, appWidgetManager, appWidgetIds);
        }
        catch (Exception ex) {}
    }

    /**
     * Hands the whole refresh to TaskListWidgetReceiver, which finds its own widget ids.
     */
    public static void updateTaskListWidgets(Context context) {
        TaskListWidgetReceiver.updateTaskListWidget(context);
    }

    /**
     * Passes the fetched id array on unchecked, so UndoneIconWidgetReceiver.updateWidgets receives
     * it even when it is empty.
     */
    public static void updateUndoneIconWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, UndoneIconWidgetReceiver.class));
        UndoneIconWidgetReceiver.updateWidgets(context, appWidgetManager, appWidgetIds);
    }

}
