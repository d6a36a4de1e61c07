/*
 * Helpers for the app's home-screen widgets: finding which provider owns a widget ID, refreshing
 * every widget kind, and filling one task row's RemoteViews. updateWidget looks up the owning
 * provider through AppWidgetManager's per-provider ID lists and calls that provider's static
 * update. refreshAllWidgets first counts placed widgets across the three providers and, if any
 * exist, refreshes each kind inside its own try block; it then always refreshes the ongoing
 * notification. bindTaskItem is separate from the refresh path: it sets visibility, icons, text
 * and colors on a row from a Task and the list being viewed, and compact mode swaps colored text
 * for a color band.
 */
package com.quadalix.seltania.v2.utils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.alarm.AlertNotificationsHandler;
import com.quadalix.seltania.appwidget.icon.UndoneIconWidgetProvider;
import com.quadalix.seltania.appwidget.list.TaskListWidgetProvider;
import com.quadalix.seltania.appwidget.list.transparent.TaskListTransparentWidgetProvider;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.types.DateFormatType;
import com.quadalix.seltania.model.types.DateType;

import java.util.Locale;

/**
 * Stateless apart from a static flag; every method is static and takes its Context as an argument
 * or from A2DOApplication.
 */
public class WidgetTools {

    public static boolean enabled;

    /**
     * Refreshes one widget by ID. Both list providers go through
     * TaskListWidgetProvider.updateWidget, with the provider class as the first argument, so the
     * transparent variant shares the same rendering. The icon provider is passed a one-element ID
     * array. An unknown ID is only logged and nothing is drawn.
     */
    public static void updateWidget(Context context, int iWidgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        Class clsProvider = findWidgetProviderClass(context, appWidgetManager, iWidgetId);
        if (clsProvider == null) {
            Log.error("WIDGET_TOOLS", "Widget not found, ID: " + iWidgetId);
        } else {
            // Comparing Class objects with == works here because findWidgetProviderClass returns
            // the class literals themselves.
            if (clsProvider == TaskListWidgetProvider.class)
                TaskListWidgetProvider.updateWidget(clsProvider, iWidgetId, -1, true);
            else if (clsProvider == TaskListTransparentWidgetProvider.class)
                TaskListWidgetProvider.updateWidget(clsProvider, iWidgetId, -1, true);
            else if (clsProvider == UndoneIconWidgetProvider.class)
                UndoneIconWidgetProvider.updateWidgets(new int[]{iWidgetId});
        }
    }

    /**
     * The transparent list kind goes through the opaque list provider's updateAllWidgets, with its
     * own class and the same -1 and true arguments used for the opaque list.
     */
    private static void refreshTransparentListWidgets() {
        TaskListWidgetProvider.updateAllWidgets(TaskListTransparentWidgetProvider.class, -1, true);
    }

    private static void refreshTaskListWidgets() {
        TaskListWidgetProvider.updateAllWidgets(TaskListWidgetProvider.class, -1, true);
    }

    /**
     * Updates every placed undone-icon widget; the provider finds the IDs itself.
     */
    private static void refreshUndoneIconWidgets() {
        UndoneIconWidgetProvider.updateAllWidgets();
    }

    /**
     * Refreshes all widget kinds and then the ongoing notification. Widget work is skipped when
     * the count is zero. Each kind has its own try block, so an exception in one kind is printed
     * and swallowed and the remaining kinds still refresh. The order is icon widgets, then opaque
     * lists, then transparent lists.
     */
    public static void refreshAllWidgets() {
        if (getWidgetCount(A2DOApplication.getContext()) > 0) {
            try {
                refreshUndoneIconWidgets();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                refreshTaskListWidgets();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                refreshTransparentListWidgets();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This runs outside the count check, so the ongoing notification is refreshed even when no
        // widgets are placed.
        try {
            AlertNotificationsHandler.refreshOngoingNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums the placed-widget IDs of the three providers, and a null ID array counts as zero.
     * Example: 2 icon widgets, 1 opaque list and 0 transparent lists give 2 + 1 + 0 = 3.
     * refreshAllWidgets only checks whether the result is greater than zero.
     */
    private static int getWidgetCount(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int iIconWidgetCount = 0;
        int[] iIDs = appWidgetManager.getAppWidgetIds(new ComponentName(context, UndoneIconWidgetProvider.class));
        iIconWidgetCount += iIDs != null ? iIDs.length : 0;

        iIDs = appWidgetManager.getAppWidgetIds(new ComponentName(context, TaskListWidgetProvider.class));
        iIconWidgetCount += iIDs != null ? iIDs.length : 0;

        iIDs = appWidgetManager.getAppWidgetIds(new ComponentName(context, TaskListTransparentWidgetProvider.class));
        iIconWidgetCount += iIDs != null ? iIDs.length : 0;

        return iIconWidgetCount +
                0 +
                0;
    }

    /**
     * Searches the provider ID lists in a fixed order: opaque list, transparent list, then undone
     * icon. It returns the first provider whose list contains iWidgetId, or null when none does.
     * If an ID appeared in more than one list, this order decides which provider wins.
     */
    private static Class findWidgetProviderClass(Context context, AppWidgetManager appWidgetManager, int iWidgetId) {
        ComponentName navigationWidget = new ComponentName(context,
                TaskListWidgetProvider.class);
        ComponentName navigationTransparentWidget = new ComponentName(context,
                TaskListTransparentWidgetProvider.class);
        ComponentName singleTaskTransparentWidget = new ComponentName(context,
                UndoneIconWidgetProvider.class);

        int[] iNormalWidgetIDs = appWidgetManager.getAppWidgetIds(navigationWidget);

        for (int widget : iNormalWidgetIDs)
            if (widget == iWidgetId) return TaskListWidgetProvider.class;

        iNormalWidgetIDs = appWidgetManager.getAppWidgetIds(navigationTransparentWidget);

        for (int widget : iNormalWidgetIDs)
            if (widget == iWidgetId) return TaskListTransparentWidgetProvider.class;

        iNormalWidgetIDs = appWidgetManager.getAppWidgetIds(singleTaskTransparentWidget);

        for (int widget : iNormalWidgetIDs)
            if (widget == iWidgetId) return UndoneIconWidgetProvider.class;

        return null;
    }

    /**
     * Fills one task row. It returns without touching the views when the task or the RemoteViews
     * is null. Most views are set explicitly on both the shown and the hidden path, so the row
     * reflects only this task and not any earlier settings in the same RemoteViews. Its inputs are
     * the task's fields, the selected list (which may be null) and the app settings.
     */
    public static void bindTaskItem(Context context, RemoteViews rvContent, Task task, TaskList selectedTaskList, boolean compactMode) {
        if (task == null || rvContent == null)
            return;

        // These two flags, plus the tag, location, recurrence and date checks below, decide at the
        // end whether the detail container is shown.
        boolean displayCalendar = false;
        boolean displayParentTitle = false;
        boolean todayList = SystemListUtils.isTodayList(selectedTaskList);

        // An action type of -1 means the task has no action, so the indicator is removed. Types
        // are mapped in pairs: 0/5 call, 1/6 message, 2/7 mail, 3/8 visit, 4/9 browse. Type 10 has
        // its own icon and any other value falls back to browse. Example: type 7 shows the mail
        // icon.
        if (task.getActionType() != -1) {
            rvContent.setViewVisibility(R.id.widget_task_item_action, View.VISIBLE);

            switch (task.getActionType()) {
                case 0:
                case 5:
                    rvContent.setImageViewResource(R.id.widget_task_item_action, R.drawable.vector_taskindicatoractioncall);
                    break;

                case 1:
                case 6:
                    rvContent.setImageViewResource(R.id.widget_task_item_action, R.drawable.vector_taskindicatoractionmessage);
                    break;

                case 2:
                case 7:
                    rvContent.setImageViewResource(R.id.widget_task_item_action, R.drawable.vector_taskindicatoractionmail);
                    break;

                case 3:
                case 8:
                    rvContent.setImageViewResource(R.id.widget_task_item_action, R.drawable.vector_taskindicatoractionvisit);
                    break;

                case 4:
                case 9:
                    rvContent.setImageViewResource(R.id.widget_task_item_action, R.drawable.vector_taskindicatoractionbrowse);
                    break;

                case 10:
                    rvContent.setImageViewResource(R.id.widget_task_item_action, R.drawable.vector_taskindicatoractiongoogle);
                    break;

                default:
                    rvContent.setImageViewResource(R.id.widget_task_item_action, R.drawable.vector_taskindicatoractionbrowse);
                    break;

            }

        } else {
            rvContent.setViewVisibility(R.id.widget_task_item_action, View.GONE);
        }

        String dueDateText = "";

        // The parent title is shown only when it is non-null, non-empty and the parent type is
        // nonzero; otherwise the text is cleared and the view is removed.
        if (task.getDynParentTitle() != null && task.getDynParentTitle().length() > 0 && task.getDynParentType() != 0) {
            rvContent.setViewVisibility(R.id.widget_task_item_project_title, View.VISIBLE);
            rvContent.setTextViewText(R.id.widget_task_item_project_title, task.getDynParentTitle());
            displayParentTitle = true;
        } else {
            rvContent.setTextViewText(R.id.widget_task_item_project_title, "");
            rvContent.setViewVisibility(R.id.widget_task_item_project_title, View.GONE);
        }

        // The list name and list color are shown only when the selected list is a system list or a
        // smart list. A null selected list is treated like a regular list: the name is hidden and,
        // in compact mode, the band is hidden too.
        if (selectedTaskList != null) {
            if (SystemListUtils.isSystemList(selectedTaskList) || selectedTaskList.isSmartList()) {
                rvContent.setViewVisibility(R.id.widget_task_item_calendar_name, View.VISIBLE);
                rvContent.setTextViewText(R.id.widget_task_item_calendar_name, task.getDynListTitle());

                // Color.rgb packs the three channels into an opaque ARGB int; for example 255, 0,
                // 0 gives 0xFFFF0000.
                int listColor = Color.rgb(task.getListColorR(), task.getListColorG(), task.getListColorB());
                // In normal mode the list color tints the list name text. In compact mode the name
                // keeps its layout color and the color is applied instead as the background of the
                // band view through setInt.
                if (!compactMode)
                    rvContent.setTextColor(R.id.widget_task_item_calendar_name, listColor);
                else {
                    rvContent.setViewVisibility(R.id.widget_task_list_color_band, View.VISIBLE);
                    rvContent.setInt(R.id.widget_task_list_color_band, "setBackgroundColor", listColor);
                }

                displayCalendar = true;
            } else {
                rvContent.setViewVisibility(R.id.widget_task_item_calendar_name, View.GONE);
                if (compactMode)
                    rvContent.setViewVisibility(R.id.widget_task_list_color_band, View.GONE);
            }
        } else {
            rvContent.setViewVisibility(R.id.widget_task_item_calendar_name, View.GONE);
            if (compactMode)
                rvContent.setViewVisibility(R.id.widget_task_list_color_band, View.GONE);
        }

        // The subtask count view starts as INVISIBLE, which keeps its layout space. Only the
        // project and checklist branches that are not scheduled make it visible.
        rvContent.setViewVisibility(R.id.widget_task_item_type_subtasks, View.INVISIBLE);
        // For completed tasks the icon depends only on type: 0 normal, 2 project, 1 checklist.
        // Only type 0 has a compact variant. Any other type value leaves the icon as the layout
        // set it.
        if (task.isCompleted()) {
            if (task.getTaskType() == 0) {
                rvContent.setImageViewResource(R.id.widget_task_item_type, compactMode ? R.drawable.vector_widget_taskcheckmarknormal_completed : R.drawable.vector_taskcheckmarknormal_completed);
            } else if (task.getTaskType() == 2) {
                rvContent.setImageViewResource(R.id.widget_task_item_type, R.drawable.vector_taskcheckmarkproject_completed);
            } else if (task.getTaskType() == 1) {
                rvContent.setImageViewResource(R.id.widget_task_item_type, R.drawable.vector_taskcheckmarkchecklists_completed);
            }
        } else {
            // Open tasks are checked in this order: recurring and scheduled, recurring only,
            // scheduled only, then plain. A task that is both recurring and scheduled always gets
            // the combined icon.
            if (task.getTaskType() == 0) {
                if (task.getRecurrenceType() != 0 && task.isScheduledTask()) {
                    rvContent.setImageViewResource(R.id.widget_task_item_type, compactMode ? R.drawable.vector_widget_taskcheckmarknormal_schedrepeating : R.drawable.vector_taskcheckmarknormal_schedrepeating);
                } else if (task.getRecurrenceType() != 0) {
                    rvContent.setImageViewResource(R.id.widget_task_item_type, compactMode ? R.drawable.vector_widget_taskcheckmarknormal_repeating : R.drawable.vector_taskcheckmarknormal_repeating);
                } else if (task.isScheduledTask()) {
                    rvContent.setImageViewResource(R.id.widget_task_item_type, compactMode ? R.drawable.vector_widget_taskcheckmarknormal_scheduled : R.drawable.vector_taskcheckmarknormal_scheduled);
                } else {
                    rvContent.setImageViewResource(R.id.widget_task_item_type, compactMode ? R.drawable.vector_widget_taskcheckmarknormal_normal : R.drawable.vector_taskcheckmarknormal_normal);
                }

            } else if (task.getTaskType() == 2) {
                // Projects use an icon with a count marker when they have children, but only in
                // the recurring-only and plain branches. The scheduled branches show neither the
                // count icon nor the count text.
                if (task.getRecurrenceType() != 0 && task.isScheduledTask()) {
                    rvContent.setImageViewResource(R.id.widget_task_item_type, R.drawable.vector_taskcheckmarkproject_schedrepeating);
                } else if (task.getRecurrenceType() != 0) {
                    if (task.getDynChildTaskCount() > 0)
                        rvContent.setImageViewResource(R.id.widget_task_item_type, R.drawable.vector_taskcheckmarkproject_subcountsrepeat);
                    else
                        rvContent.setImageViewResource(R.id.widget_task_item_type, R.drawable.vector_taskcheckmarkproject_repeating);
                    rvContent.setViewVisibility(R.id.widget_task_item_type_subtasks, View.VISIBLE);
                    // The count string is used as the format pattern and has no format specifiers,
                    // so the result is just the number; for example, 3 children gives "3". With
                    // zero children the text is empty while the view is still visible.
                    rvContent.setTextViewText(R.id.widget_task_item_type_subtasks, task.getDynChildTaskCount() > 0 ? String.format(Locale.getDefault(), String.valueOf(task.getDynChildTaskCount())) : "");
                } else if (task.isScheduledTask()) {
                    rvContent.setImageViewResource(R.id.widget_task_item_type, R.drawable.vector_taskcheckmarkproject_scheduled);
                } else {
                    if (task.getDynChildTaskCount() > 0)
                        rvContent.setImageViewResource(R.id.widget_task_item_type, R.drawable.vector_taskcheckmarkproject_subcounts);
                    else
                        rvContent.setImageViewResource(R.id.widget_task_item_type, R.drawable.vector_taskcheckmarkproject_normal);
                    rvContent.setViewVisibility(R.id.widget_task_item_type_subtasks, View.VISIBLE);
                    rvContent.setTextViewText(R.id.widget_task_item_type_subtasks, task.getDynChildTaskCount() > 0 ? String.format(Locale.getDefault(), String.valueOf(task.getDynChildTaskCount())) : "");
                }

            } else if (task.getTaskType() == 1) {
                // Checklists follow the same icon and count rules as projects, using the checklist
                // drawables.
                if (task.getRecurrenceType() != 0 && task.isScheduledTask()) {
                    rvContent.setImageViewResource(R.id.widget_task_item_type, R.drawable.vector_taskcheckmarkchecklists_schedrepeating);
                } else if (task.getRecurrenceType() != 0) {
                    if (task.getDynChildTaskCount() > 0)
                        rvContent.setImageViewResource(R.id.widget_task_item_type, R.drawable.vector_taskcheckmarkchecklists_subcountsrepeat);
                    else
                        rvContent.setImageViewResource(R.id.widget_task_item_type, R.drawable.vector_taskcheckmarkchecklists_repeating);
                    rvContent.setViewVisibility(R.id.widget_task_item_type_subtasks, View.VISIBLE);
                    rvContent.setTextViewText(R.id.widget_task_item_type_subtasks, task.getDynChildTaskCount() > 0 ? String.format(Locale.getDefault(), String.valueOf(task.getDynChildTaskCount())) : "");
                } else if (task.isScheduledTask()) {
                    rvContent.setImageViewResource(R.id.widget_task_item_type, R.drawable.vector_taskcheckmarkchecklists_scheduled);
                } else {
                    if (task.getDynChildTaskCount() > 0)
                        rvContent.setImageViewResource(R.id.widget_task_item_type, R.drawable.vector_taskcheckmarkchecklists_subcounts);
                    else
                        rvContent.setImageViewResource(R.id.widget_task_item_type, R.drawable.vector_taskcheckmarkchecklists_normal);
                    rvContent.setViewVisibility(R.id.widget_task_item_type_subtasks, View.VISIBLE);
                    rvContent.setTextViewText(R.id.widget_task_item_type_subtasks, task.getDynChildTaskCount() > 0 ? String.format(Locale.getDefault(), String.valueOf(task.getDynChildTaskCount())) : "");
                }
            }
        }

        // A tag or location counts as present when either its count is positive or its stored text
        // is non-empty, so one source alone is enough to show the indicator.
        boolean hasTags = (task.getTagsCount() > 0) || (!TextUtils.isEmpty(task.getTags()));
        boolean hasLocations = (task.getLocationsCount() > 0) || (!TextUtils.isEmpty(task.getLocations()));

        rvContent.setViewVisibility(R.id.widget_task_item_tag, hasTags ? View.VISIBLE : View.GONE);
        rvContent.setViewVisibility(R.id.widget_task_item_location, hasLocations ? View.VISIBLE : View.GONE);

        boolean friendlyDates = A2DOApplication.getSettings().isFriendlyDates();

        // Only incomplete tasks can be overdue, so completed tasks never get the overdue color.
        boolean taskIsOverdue = (!task.isCompleted() && task.isDynTaskOverdue(true));

        // The title turns to the overdue color only when the task is overdue and the show-in-red
        // setting is on.
        int titleColor = (taskIsOverdue && A2DOApplication.getSettings().isShowInRed()) ? R.color.v2_taskslist_task_overdue : R.color.v2_taskslist_task_normal;
        int dateColor;

        // Due date is shown once the task has started (in the today list only if the setting allows it), otherwise the start date
        if (!TimeUtils.isUnset(task.getDueDate()) && (TimeUtils.isUnset(task.getStartDate()) || !TimeUtils.isUnset(task.getStartDate()) && TimeUtils.nowMillis() >= task.getStartDate() && (!todayList || A2DOApplication.getSettings().isShowDueDatesInToday()))) {
            // Example: the due date is set and the start date is set but still in the future. The
            // condition fails, so the start date branch shows the start date in its own color. The
            // same happens in the today list when the setting is off, even after the start date
            // has passed.
            dueDateText = task.getFormattedStringToDisplay(DateType.DUE_DATE, friendlyDates ? DateFormatType.FRIENDLY : DateFormatType.LONG, 0L, false);
            dateColor = (taskIsOverdue && A2DOApplication.getSettings().isShowInRed()) ? R.color.v2_taskslist_task_overdue : R.color.v2_tasklist_task_duedate;
        } else if (!TimeUtils.isUnset(task.getStartDate())) {
            dueDateText = task.getFormattedStringToDisplay(DateType.START_DATE, friendlyDates ? DateFormatType.FRIENDLY : DateFormatType.LONG, 0L, false);
            dateColor = R.color.v2_tasklist_task_startdate;
        } else {
            // With neither date set, dueDateText stays empty, so the date view is removed and this
            // color is never applied.
            dateColor = R.color.v2_tasklist_task_duedate;
        }

        rvContent.setTextViewText(R.id.widget_task_item_title, task.getTitle());
        // Compact mode skips text colors, so the overdue and date colors take effect only in
        // normal mode.
        if (!compactMode)
            rvContent.setTextColor(R.id.widget_task_item_title, ContextCompat.getColor(context, titleColor));
        if (!TextUtils.isEmpty(dueDateText)) {
            rvContent.setViewVisibility(R.id.widget_task_item_due_date, View.VISIBLE);
            rvContent.setTextViewText(R.id.widget_task_item_due_date, dueDateText);
            if (!compactMode)
                rvContent.setTextColor(R.id.widget_task_item_due_date, ContextCompat.getColor(context, dateColor));
        } else {
            rvContent.setViewVisibility(R.id.widget_task_item_due_date, View.GONE);
        }

        // The generated notes preview is used only when the notes are empty and the preview is
        // not; otherwise the notes are used. The indicator below depends only on whether the
        // chosen text is empty.
        String notesPreviewToDisplay = TextUtils.isEmpty(task.getNotes()) && !TextUtils.isEmpty(task.getDynNotesPreview(null)) ? task.getDynNotesPreview(null).toString() : task.getNotes();

        if (TextUtils.isEmpty(notesPreviewToDisplay)) {
            rvContent.setViewVisibility(R.id.widget_task_item_note_indicator, View.GONE);
        } else {
            rvContent.setViewVisibility(R.id.widget_task_item_note_indicator, View.VISIBLE);
        }


        // With priority 0 and no star, the view is set to INVISIBLE, so the row keeps the same
        // layout. In every branch below, both inner paths pass the same expression, so the star
        // ternary alone picks the drawable. Examples: priority 3 with a star gives starred-high.
        // Priority 0 with a star falls to the default branch and gives the plain starred icon.
        // Priority 5 without a star gives the options icon.
        if (task.getPriority() == 0 && !task.isStarred()) {
            rvContent.setViewVisibility(R.id.widget_task_item_pristar_dropdown, View.INVISIBLE);
        } else {
            rvContent.setViewVisibility(R.id.widget_task_item_pristar_dropdown, View.VISIBLE);
            switch (task.getPriority()) {
                case 3: {
                    if (task.isStarred()) {
                        rvContent.setImageViewResource(
                                R.id.widget_task_item_pristar_dropdown,
                                task.isStarred() ? R.drawable.vector_taskprioritystarredhigh_normal : R.drawable.vector_taskpriorityhigh_normal);
                    } else {
                        rvContent.setImageViewResource(R.id.widget_task_item_pristar_dropdown,
                                task.isStarred() ? R.drawable.vector_taskprioritystarredhigh_normal : R.drawable.vector_taskpriorityhigh_normal);
                    }
                    break;
                }

                case 2: {
                    if (task.isStarred()) {
                        rvContent.setImageViewResource(
                                R.id.widget_task_item_pristar_dropdown,
                                task.isStarred() ? R.drawable.vector_taskprioritystarredmed_normal : R.drawable.vector_taskprioritymedium_normal);
                    } else {
                        rvContent.setImageViewResource(R.id.widget_task_item_pristar_dropdown,
                                task.isStarred() ? R.drawable.vector_taskprioritystarredmed_normal : R.drawable.vector_taskprioritymedium_normal);
                    }
                    break;
                }

                case 1: {
                    if (task.isStarred()) {
                        rvContent.setImageViewResource(
                                R.id.widget_task_item_pristar_dropdown,
                                !task.isStarred() ? R.drawable.vector_taskprioritylow_normal : R.drawable.vector_taskprioritystarredlow_normal);
                    } else {
                        rvContent.setImageViewResource(R.id.widget_task_item_pristar_dropdown,
                                !task.isStarred() ? R.drawable.vector_taskprioritylow_normal : R.drawable.vector_taskprioritystarredlow_normal);
                    }
                    break;
                }

                default: {
                    if (task.isStarred()) {
                        rvContent.setImageViewResource(
                                R.id.widget_task_item_pristar_dropdown,
                                task.isStarred() ? R.drawable.vector_taskprioritystarred_normal : R.drawable.vector_taskpriorityoptions_normal);
                    } else {
                        rvContent.setImageViewResource(R.id.widget_task_item_pristar_dropdown,
                                task.isStarred() ? R.drawable.vector_taskprioritystarred_normal : R.drawable.vector_taskpriorityoptions_normal);
                    }
                    break;
                }
            }
        }
        // The detail container is removed when none of these is present: list name, tags,
        // locations, recurrence, date text or parent title. Example: a non-recurring task in a
        // regular list with no tags, no locations, no dates and no parent title gets a single-line
        // row.
        if (!(displayCalendar || hasTags || hasLocations || task.getRecurrenceType() != 0 || !TextUtils.isEmpty(dueDateText) || displayParentTitle)) {
            rvContent.setViewVisibility(R.id.widget_task_item_cal_detail_container, View.GONE);
        } else {
            rvContent.setViewVisibility(R.id.widget_task_item_cal_detail_container, View.VISIBLE);
        }
    }
}
