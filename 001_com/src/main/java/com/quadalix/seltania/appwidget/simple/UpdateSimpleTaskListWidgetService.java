package com.quadalix.seltania.appwidget.simple;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.FilteredTasksSet;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.model.entity.SortBy;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.util.AppSettings;
import com.quadalix.seltania.util.Log;
import com.quadalix.seltania.util.TimeUtils;
import com.quadalix.seltania.util.WidgetTools;
import com.quadalix.seltania.view.main.MainActivityFragments;
import com.quadalix.seltania.view.tasks.NewTaskActivity;

public class UpdateSimpleTaskListWidgetService extends IntentService {

    /**
     * Action strings and extra key used both to build the header pending intents and to route
     * their clicks back into onHandleIntent.
     */
    public static String focusAction = "com.quadalix.seltania.appwidget.list.FOCUS";
    public static String sortAction = "com.quadalix.seltania.appwidget.list.SORT";
    public static String calendarIdExtra = "com.quadalix.seltania.appwidget.list.CalID";
    /**
     * Extra key carrying the task id of a done-button click; its presence selects the mark-done
     * branch.
     */
    private final String taskDoneExtra = "com.quadalix.seltania.appwidget.simple.TASK_DONE";

    /**
     * IntentService uses this name for the worker thread on which onHandleIntent runs.
     */
    public UpdateSimpleTaskListWidgetService() {
        super(UpdateSimpleTaskListWidgetService.class.getSimpleName());
    }

    /**
     * Inflates one row layout, binds the task into it through WidgetTools.bindTaskRow, and wires
     * two clicks. The title panel opens MainActivityFragments at the task; the done button calls
     * back into this service with taskDoneExtra. An exception while binding or wiring is printed
     * and the row is still appended, possibly without click targets.
     */
    private void addTaskRow(Context context, Task task, RemoteViews widgetView, Calendar currentCalendar) {
        RemoteViews taskRow = new RemoteViews(context.getPackageName(), R.layout.widget_if_2do_simple_item);
        try {
            WidgetTools.bindTaskRow(context, taskRow, task, currentCalendar, true);
            // The request code is the current second, so rows built in one pass share it. Setting
            // the task id as the action keeps each row's PendingIntent distinct, because
            // PendingIntent matching compares the action and ignores extras. Without it, with
            // flags 0, every row would reuse the first row's intent and its task id.
            PendingIntent pi = PendingIntent.getActivity(context, (int) (System.currentTimeMillis() / 1000), new Intent(context, MainActivityFragments.class).putExtra("ALARM_TASK_ID", task.getId()).putExtra("COMING_FROM_WIDGET", true).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    .setAction(task.getId()), 0);
            taskRow.setOnClickPendingIntent(R.id.widget_if_title_panel, pi);

            // Same scheme for the done button: the task id goes in both the action and the extra,
            // and the target is this service, so the click lands in the taskDoneExtra branch.
            pi = PendingIntent.getService(context, (int) (System.currentTimeMillis() / 1000),
                    new Intent(context, UpdateSimpleTaskListWidgetService.class)
                        .putExtra(taskDoneExtra, task.getId())
                        .setAction(task.getId()), 0);
            taskRow.setOnClickPendingIntent(R.id.widget_if_done_button, pi);
        } catch (Exception e) {
            e.printStackTrace();
        }

        widgetView.addView(R.id.widget_if_tasks_layout, taskRow);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Refresh branch, taken for intents sent by the receivers' startServiceUpdate.
        if (intent != null && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
            int[] appWidgetIds = intent.getExtras().getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            // A missing "maxrows" defaults to 3, the 4x2 limit.
            final int maxRows = intent.getExtras().getInt("maxrows", 3);
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
            final TodoDAO db = A2DOApplication.getTodoDAO();
            for (int i = 0; i < appWidgetIds.length; i++) {
                // Each widget's calendar id is stored under a key formatted from
                // widget_cal_preference with the widget id. When none is stored, the fixed id
                // string shown here is used.
                final String calId = AppSettings.getPreferences(this).getString(getString(R.string.widget_cal_preference, appWidgetIds[i]), "com.quadalix.a2do.cal.all");
                final Calendar calendar = db.findCalendar(calId);
                // A widget whose calendar no longer resolves is skipped and keeps the views it
                // last received.
                if (calendar != null) {
                    Log.debug("WIDGET", "CALENDAR for Widget: " + appWidgetIds[i] + "  => " + calId + "  " + calendar.getTitle());
                    // Tasks are queried with the calendar's own sort, focus state, smart search
                    // and range, so the widget follows the calendar's configuration.
                    FilteredTasksSet filteredTasksSet = db.getFilteredTasks(calendar, null, null, calendar.getSortBy(), calendar.getSortOrder(), calendar.getIsFocused(), calendar.getSmartSearch(), true, calendar.getSmartRangeFrom(), calendar.getSmartRangeTo(), 30, false, null, true);
                    final RemoteViews taskListView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_if_2do_simple);
                    if (calendar != null) {
                        taskListView.setTextViewText(R.id.widget_il_calname_textview, calendar.getTitle());
                        // The header count comes from the calendar's notification count rather
                        // than from the filtered list, so it can differ from the rows shown; a
                        // count of zero hides the view.
                        int countUndone = calendar.getNotificationCount(A2DOApplication.getTodoDAO(), true);
                        if (countUndone > 0) {
                            taskListView.setViewVisibility(R.id.widget_if_header_count_textview, View.VISIBLE);
                            if (countUndone == 1)
                                taskListView.setTextViewText(R.id.widget_if_header_count_textview, countUndone + " undone");
                            else
                                taskListView.setTextViewText(R.id.widget_if_header_count_textview, countUndone + " undone");
                        } else {
                            taskListView.setViewVisibility(R.id.widget_if_header_count_textview, View.GONE);
                        }
                    }

                    PendingIntent pi;
                    // Request codes are offset per widget (111 to 444 added to the id), so each
                    // widget keeps its own intents and FLAG_UPDATE_CURRENT refreshes only its extras.
                    pi = PendingIntent.getActivity(getApplicationContext(), appWidgetIds[i] + 111, new Intent(getApplicationContext(), MainActivityFragments.class).putExtra("WIDGET_APP_ICON", true).putExtra("LAUNCH_CAL", calId), PendingIntent.FLAG_UPDATE_CURRENT);
                    // Tapping the header opens the app on this widget's calendar through
                    // "LAUNCH_CAL".
                    taskListView.setOnClickPendingIntent(R.id.widget_if_header_layout, pi);

                    // enable add button to invoke new input dialog
                    pi = PendingIntent.getActivity(getApplicationContext(), appWidgetIds[i] + 222, new Intent(getApplicationContext(), NewTaskActivity.class).putExtra("WIDGET_ADD_ICON", true).putExtra("calendar.ID", calendar != null ? calendar.getId() : "").setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    taskListView.setOnClickPendingIntent(R.id.widget_if_add_button, pi);

                    // focus button toggles the calendar's focus through this service
                    pi = PendingIntent.getService(getApplicationContext(), appWidgetIds[i] + 333, new Intent(getApplicationContext(), UpdateSimpleTaskListWidgetService.class).setAction(focusAction).putExtra(calendarIdExtra, calId), PendingIntent.FLAG_UPDATE_CURRENT);
                    // The click returns to this service's focusAction branch, carrying calId as
                    // calendarIdExtra.
                    taskListView.setOnClickPendingIntent(R.id.widget_if_focus_icon, pi);

                    // sort button opens the app with a sort request through this service
                    pi = PendingIntent.getService(getApplicationContext(), appWidgetIds[i] + 444, new Intent(getApplicationContext(), UpdateSimpleTaskListWidgetService.class).setAction(sortAction).putExtra("LAUNCH_CAL", calId), PendingIntent.FLAG_UPDATE_CURRENT);
                    taskListView.setOnClickPendingIntent(R.id.widget_if_sort_icon, pi);

                    // Clears the task container so that only the rows appended below appear in it.
                    taskListView.removeAllViews(R.id.widget_if_tasks_layout);
                    // The empty panel shows only when there are no visible tasks and none hidden.
                    // With 0 visible and 2 hidden tasks, the content panel shows with no rows plus
                    // the hidden count.
                    if (filteredTasksSet == null || filteredTasksSet.getTasks() == null || (filteredTasksSet.getTasks().size() < 1 && filteredTasksSet.getHiddenCount() < 1)) {
                        taskListView.setViewVisibility(R.id.widget_if_empty_panel, View.VISIBLE);
                        taskListView.setViewVisibility(R.id.widget_if_content_panel, View.GONE);
                    } else {
                        taskListView.setViewVisibility(R.id.widget_if_empty_panel, View.GONE);
                        taskListView.setViewVisibility(R.id.widget_if_content_panel, View.VISIBLE);

                        // Row count is min(maxRows, visible tasks): a limit of 9 on 4 tasks gives
                        // 4 rows, and a limit of 3 on 10 tasks gives 3.
                        int taskCount = maxRows;
                        if (taskCount > filteredTasksSet.getTasks().size())
                            taskCount = filteredTasksSet.getTasks().size();

                        // The focus icon is set only in this content branch; the empty branch
                        // leaves the layout's default image.
                        taskListView.setImageViewResource(R.id.widget_if_focus_icon, calendar.getIsFocused() ? R.drawable.icon_appwidget_focus_on : R.drawable.icon_appwidget_focus_off);

                        // hidden task count
                        if (filteredTasksSet != null && filteredTasksSet.getHiddenCount() != 0) {
                            taskListView.setViewVisibility(R.id.widget_if_header_count_hidden_textview, View.VISIBLE);
                            taskListView.setTextViewText(R.id.widget_if_header_count_hidden_textview, getString(R.string.hidden_count, filteredTasksSet.getHiddenCount()));
                        } else {
                            taskListView.setViewVisibility(R.id.widget_if_header_count_hidden_textview, View.GONE);
                        }

                        // Sort type
                        SortBy sortBy = calendar.getSortBy();
                        // Each listed SortBy value gets its own icon; any other value falls back
                        // to the title icon.
                        switch (sortBy) {
                            case CALENDAR:
                                taskListView.setImageViewResource(R.id.widget_if_sort_icon, R.drawable.sort_calendar_holo_dark);
                                break;
                            case DUE:
                                taskListView.setImageViewResource(R.id.widget_if_sort_icon, R.drawable.sort_date_holo_dark);
                                break;
                            case MANUAL:
                                taskListView.setImageViewResource(R.id.widget_if_sort_icon, R.drawable.sort_manual_holo_dark);
                                break;
                            case NOTE:
                                taskListView.setImageViewResource(R.id.widget_if_sort_icon, R.drawable.sort_note_holo_dark);
                                break;
                            case PRIORITY:
                                taskListView.setImageViewResource(R.id.widget_if_sort_icon, R.drawable.sort_priority_holo_dark);
                                break;
                            case STATUS:
                                taskListView.setImageViewResource(R.id.widget_if_sort_icon, R.drawable.sort_status_holo_dark);
                                break;
                            case TITLE:
                                taskListView.setImageViewResource(R.id.widget_if_sort_icon, R.drawable.sort_title_holo_dark);
                                break;
                            case START:
                                taskListView.setImageViewResource(R.id.widget_if_sort_icon, R.drawable.sort_start_holo_dark);
                                break;
                            case URL:
                                taskListView.setImageViewResource(R.id.widget_if_sort_icon, R.drawable.sort_url_holo_dark);
                                break;
                            default:
                                taskListView.setImageViewResource(R.id.widget_if_sort_icon, R.drawable.sort_title_holo_dark);
                                break;
                        }

                        // A zero in either range bound hides the range label.
                        if (calendar.getSmartRangeFrom() == 0 || calendar.getSmartRangeTo() == 0) {
                            taskListView.setViewVisibility(R.id.widget_if_range_textview, View.GONE);
                        } else {
                            taskListView.setViewVisibility(R.id.widget_if_range_textview, View.VISIBLE);
                            // -1 in both bounds selects the all-range text.
                            if (calendar.getSmartRangeFrom() == -1 && calendar.getSmartRangeTo() == -1) {
                                taskListView.setTextViewText(R.id.widget_if_range_textview, getString(R.string.smart_search_range_all_text));
                            } else if (calendar.getSmartRangeFrom() >= 1 && calendar.getSmartRangeFrom() <= 99 && calendar.getSmartRangeTo() >= 1 && calendar.getSmartRangeTo() <= 4) {
                                if (calendar.getSmartRangeTo() == 1) {
                                    taskListView.setTextViewText(R.id.widget_if_range_textview, getString(calendar.getSmartRangeFrom() == 1 ? R.string.smart_search_range_day_text : R.string.smart_search_range_days_text, calendar.getSmartRangeFrom()));
                                } else if (calendar.getSmartRangeTo() == 2) {
                                    taskListView.setTextViewText(R.id.widget_if_range_textview, getString(calendar.getSmartRangeFrom() == 1 ? R.string.smart_search_range_week_text : R.string.smart_search_range_weeks_text, calendar.getSmartRangeFrom()));
                                } else if (calendar.getSmartRangeTo() == 3) {
                                    taskListView.setTextViewText(R.id.widget_if_range_textview, getString(calendar.getSmartRangeFrom() == 1 ? R.string.smart_search_range_month_text : R.string.smart_search_range_months_text, calendar.getSmartRangeFrom()));
                                } else {
                                    taskListView.setTextViewText(R.id.widget_if_range_textview, getString(calendar.getSmartRangeFrom() == 1 ? R.string.smart_search_range_year_text : R.string.smart_search_range_years_text, calendar.getSmartRangeFrom()));

                                }
                            } else {
                                // Any other pair is formatted as two millisecond timestamps with
                                // the "dd MMM" pattern and shown as a span.
                                taskListView.setTextViewText(R.id.widget_if_range_textview, TimeUtils.formatMillis(calendar.getSmartRangeFrom(), "dd MMM") + " - " + TimeUtils.formatMillis(calendar.getSmartRangeTo(), "dd MMM"));
                            }
                        }

                        // Rows are appended in the order the query returned them.
                        for (int ridx = 0; ridx < taskCount; ridx++) {
                            Task task = filteredTasksSet.getTasks().get(ridx);
                            addTaskRow(getApplicationContext(), task, taskListView, calendar);
                        }
                    }
                    // The widget is updated in both the empty and the content case, and its whole
                    // view is replaced.
                    appWidgetManager.updateAppWidget(appWidgetIds[i], taskListView);
                }
            }
        } else if (intent != null && intent.hasExtra(taskDoneExtra)) {
            // Marks the task done through the DAO, then refreshes every widget so that the change
            // shows.
            Log.debug("WIDGET", "EXTRA TASK MARKED DONE");
            A2DOApplication.getTodoDAO().markTaskDone(intent.getExtras().getString(taskDoneExtra), false, true);
            WidgetTools.updateAllWidgets(this);

        } else if (intent != null && focusAction.equals(intent.getAction())) {
            // A failed lookup, including one caused by missing extras, is swallowed and leaves
            // calendar null, so nothing changes.
            Log.debug("WIDGET", "FOCUS CLICKED");
            Calendar calendar = null;
            try {
                calendar = A2DOApplication.getTodoDAO().findCalendar(intent.getExtras().getString(calendarIdExtra));
            } catch (Exception e) {
            }
            if (calendar != null) {
                // Flips the focus flag, saves the calendar, then re-renders all widgets so that
                // the focus icon and the filtered list follow.
                calendar.setIsFocused(!calendar.getIsFocused());
                A2DOApplication.getTodoDAO().updateCalendar(calendar, true);
                WidgetTools.updateAllWidgets(this);
            }
        } else if (intent != null && sortAction.equals(intent.getAction())) {
            // Nothing is changed here; the widget's calendar and SORT_REQUEST are handed to
            // MainActivityFragments.
            Log.debug("WIDGET", "SORT CLICKED");
            Intent i = new Intent(A2DOApplication.getContext(), MainActivityFragments.class).putExtra("LAUNCH_CAL", intent.getExtras().getString("LAUNCH_CAL")).putExtra("SORT_REQUEST", true);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
            // context, which has no task of its own.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // A timestamp action gives each launch intent a distinct action.
            i.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(i);
        }

    }

}
