package com.quadalix.seltania.appwidget.list;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.FilteredTasksSet;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.model.entity.SortBy;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.util.AppSettings;
import com.quadalix.seltania.util.Log;
import com.quadalix.seltania.util.TimeUtils;
import com.quadalix.seltania.view.main.MainActivityFragments;
import com.quadalix.seltania.view.tasks.NewTaskActivity;

public class TaskListWidgetReceiver extends AppWidgetProvider {
    /**
     * An incoming intent carrying an int array under this key refreshes exactly those widget ids.
     */
    public static final String WIDGET_IDS_EXTRA = "mywidgetproviderwidgetids";
    public static String ACTION_CLICK = "com.quadalix.seltania.appwidget.list.CLICK";
    public static String ACTION_FOCUS = "com.quadalix.seltania.appwidget.list.FOCUS";
    public static String ACTION_SORT = "com.quadalix.seltania.appwidget.list.SORT";
    public static String ACTION_CHECKBOX_CLICK = "com.quadalix.seltania.appwidget.list.CHECKBOXCLICK";
    public static String EXTRA_TASK_ID = "com.quadalix.seltania.appwidget.list.TaskID";
    public static String EXTRA_CAL_ID = "com.quadalix.seltania.appwidget.list.CalID";
    /**
     * Created when the receiver is constructed, so posted refreshes run on that thread's looper
     * after the current callback has returned.
     */
    private Handler handler = new Handler();

    /**
     * Refreshes every placed instance of this provider.
     */
    public static void updateTaskListWidget(Context context) {
        Log.debug("WIDGET", "updateTaskListWidget called [1]");
        ComponentName thisWidget = new ComponentName(context, TaskListWidgetReceiver.class);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        updateWidgets(context, appWidgetManager, allWidgetIds, true);
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId) {

        Log.debug("WIDGET", "updateTaskListWidget called: " + appWidgetId);
        SharedPreferences mReleaseDb = AppSettings.getPreferences(context);
        // The key is formatted with the widget id, so each widget remembers its own calendar; the
        // literal is the fallback id when none is stored.
        final String calId = mReleaseDb.getString(context
                .getString(R.string.key_widgetl_cal_id, appWidgetId), "com.quadalix.a2do.cal.all");

        FilteredTasksSet filteredTasksSet = null;
        final TodoDAO todoDAO = A2DOApplication.getTodoDAO();

        final Calendar mCalendar;

        // With no DAO, mCalendar and filteredTasksSet stay null. The widget still gets a title of
        // "All", its click handlers and its list adapter, but no dataset decorations.
        if (todoDAO != null) {
            mCalendar = todoDAO.getCalendar(calId);
            if (mCalendar != null) {
                filteredTasksSet = todoDAO.getFilteredTasks(mCalendar, null, null,
                        mCalendar.getSortBy(), mCalendar.getSortOrder(), mCalendar.getIsFocused(),
                        mCalendar.getSmartSearch(), true, mCalendar.getSmartRangeFrom(),
                        mCalendar.getSmartRangeTo(),
                        30, false, null, true);
            }
        } else {
            Log.error("WIDGET", "DAO IS NULL when trying to reload data!");
            mCalendar = null;
        }

        // Intent for the service that gets the data
        Intent serviceIntent = new Intent(context, TaskListWidgetService.class);

        // Intent.filterEquals ignores extras, so a timestamp action and a data URI built from the
        // intent's own extras make each widget's service intent distinct.
        serviceIntent.setAction(Long.toString(System.currentTimeMillis()));

        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        serviceIntent.putExtra("randomNumber", Long.toString(System.currentTimeMillis()));

        // The URI is built after the extras are added, so the widget id and timestamp are part of
        // the data.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

        // Get the "regular" RemoteViews for the widget
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widgetlist);

        views.setEmptyView(R.id.widgetlLoadingView, R.id.emptyText);

        if (mCalendar != null) {
            views.setTextViewText(R.id.calTitle, mCalendar.getTitle());

            // A positive count is shown as "N undone", for example 3 gives "3 undone"; zero hides
            // the label.
            int notifCount = mCalendar.getNotificationCount(A2DOApplication.getTodoDAO(), true);

            if (notifCount > 0) {
                views.setViewVisibility(R.id.notifCount, View.VISIBLE);
                if (notifCount == 1)
                    views.setTextViewText(R.id.notifCount, notifCount + " undone");
                else
                    views.setTextViewText(R.id.notifCount, notifCount + " undone");
            } else
                views.setViewVisibility(R.id.notifCount, View.GONE);
        } else
            views.setTextViewText(R.id.calTitle, "All");

        // filteredTasksSet is non-null only when a calendar was found, so the calendar passed here
        // is non-null.
        if (filteredTasksSet != null)
            updateWidgetWithDataset(context, appWidgetManager, views,
                    filteredTasksSet, mCalendar, appWidgetId);

        // The request code is the current time in seconds; with FLAG_UPDATE_CURRENT a matching
        // PendingIntent gets these extras instead of keeping stale ones.
        views.setOnClickPendingIntent(R.id.headersContainer, PendingIntent.getActivity(context, (int) (System.currentTimeMillis() / 1000),
                new Intent(context, MainActivityFragments.class).putExtra("WIDGET_APP_ICON", true).putExtra("LAUNCH_CAL", calId)
                        .setAction(Long.toString(System.currentTimeMillis())), PendingIntent.FLAG_UPDATE_CURRENT));

        // With no calendar, an empty string is passed as the calendar id.
        views.setOnClickPendingIntent(R.id.widgetlAddTask, PendingIntent.getActivity(context, (int) (System.currentTimeMillis() / 1000),
                new Intent(context, NewTaskActivity.class).putExtra("WIDGET_ADD_ICON", true).putExtra("calendar.ID", (mCalendar != null ? mCalendar.getId() : ""))
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .setAction(Long.toString(System.currentTimeMillis())), PendingIntent.FLAG_UPDATE_CURRENT));

        // Focus and sort share the widget id as request code but differ in action, so they stay
        // separate PendingIntents.
        views.setOnClickPendingIntent(R.id.widgetlFocus, PendingIntent.getBroadcast(context, appWidgetId,
                new Intent(context, TaskListWidgetReceiver.class).setAction(TaskListWidgetReceiver.ACTION_FOCUS).putExtra(TaskListWidgetReceiver.EXTRA_CAL_ID, calId),
                        PendingIntent.FLAG_UPDATE_CURRENT));

        views.setOnClickPendingIntent(R.id.widgetlSort, PendingIntent.getBroadcast(context, appWidgetId,
                new Intent(context, TaskListWidgetReceiver.class).setAction(TaskListWidgetReceiver.ACTION_SORT).putExtra("LAUNCH_CAL",
                        calId),
                PendingIntent.FLAG_UPDATE_CURRENT));

        // Devices before Ice Cream Sandwich need the variant of setRemoteAdapter that takes the
        // widget id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            views.setRemoteAdapter(appWidgetId, R.id.listView,
                    // Add the service intent to call the service that provides our data
                    serviceIntent);
        else
            views.setRemoteAdapter(R.id.listView, serviceIntent);


        // Template that list rows complete with their own fill-in extras; a tap arrives back here
        // as ACTION_CLICK with the widget id.
        Intent clickIntentTemplate = new Intent(context,
                TaskListWidgetReceiver.class);
        clickIntentTemplate.setAction(TaskListWidgetReceiver.ACTION_CLICK);
        clickIntentTemplate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Uses the service intent's data URI, so templates for different widgets are not treated
        // as the same intent.
        clickIntentTemplate.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent clickPendingIntentTemplate = PendingIntent
                .getBroadcast(context,
                        (int) (System.currentTimeMillis() / 1000),
                        clickIntentTemplate,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        views.setPendingIntentTemplate(R.id.listView, clickPendingIntentTemplate);

        // If the update fails, the stack trace is printed and the widget keeps its previous views.
        try {
            appWidgetManager.updateAppWidget(appWidgetId, views);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decorates the header from the calendar's state; does nothing when context or calendar is
     * null.
     */
    public static void updateWidgetWithDataset(Context context,
                                               AppWidgetManager appWidgetManager, RemoteViews views, FilteredTasksSet filteredTasksSet,
                                               Calendar calendar, int appWidgetId) {

        Log.debug("WIDGET", "updateWidgetWithDataset called: " + appWidgetId);

        if (context == null || calendar == null)
            return;

        views.setImageViewResource(R.id.widgetlFocus,
                calendar.getIsFocused() ? R.drawable.ic_small_focus
                        : R.drawable.ic_small_focus_off);

        // The focus tip is shown only when the filter hid tasks, with the hidden count formatted
        // into the string.
        if (filteredTasksSet == null
                || filteredTasksSet.getHiddenCount() == 0) {
            views.setViewVisibility(R.id.widgetlFocusTip, View.GONE);
        } else {
            views.setViewVisibility(R.id.widgetlFocusTip, View.VISIBLE);
            views.setTextViewText(R.id.widgetlFocusTip,
                    context.getString(R.string.focus_is_on_tip_short,
                            filteredTasksSet.getHiddenCount()));
        }

        SortBy sortBy = calendar.getSortBy();

        // Each sort mode has its own icon; any other value falls back to the title icon.
        switch (sortBy) {
            case CALENDAR:
                views.setImageViewResource(R.id.widgetlSortImage,
                        R.drawable.ic_opt_sort_calendar);
                break;
            case DUE:
                views.setImageViewResource(R.id.widgetlSortImage,
                        R.drawable.ic_opt_sort_due);
                break;
            case MANUAL:
                views.setImageViewResource(R.id.widgetlSortImage,
                        R.drawable.ic_opt_sort_manual);
                break;
            case NOTE:
                views.setImageViewResource(R.id.widgetlSortImage,
                        R.drawable.ic_opt_sort_note);
                break;
            case PRIORITY:
                views.setImageViewResource(R.id.widgetlSortImage,
                        R.drawable.ic_opt_sort_priority);
                break;
            case STATUS:
                views.setImageViewResource(R.id.widgetlSortImage,
                        R.drawable.ic_opt_sort_status);
                break;
            case TITLE:
                views.setImageViewResource(R.id.widgetlSortImage,
                        R.drawable.ic_opt_sort_title);
                break;
            case START:
                views.setImageViewResource(R.id.widgetlSortImage,
                        R.drawable.ic_opt_sort_start);
                break;
            case URL:
                views.setImageViewResource(R.id.widgetlSortImage,
                        R.drawable.ic_opt_sort_url);
                break;
            default:
                views.setImageViewResource(R.id.widgetlSortImage,
                        R.drawable.ic_opt_sort_title);
                break;
        }

        // The period label appears only when both range ends are nonzero.
        if (calendar != null && calendar.getSmartRangeFrom() != 0
                && calendar.getSmartRangeTo() != 0) {

            views.setViewVisibility(R.id.calPeriod, View.VISIBLE);

            // Both ends at -1 mean the whole period.
            if (calendar.getSmartRangeFrom() == -1
                    && calendar.getSmartRangeTo() == -1) {
                views.setTextViewText(R.id.calPeriod,
                        context.getString(R.string.whole_period));
            } else if (calendar.getSmartRangeFrom() >= 1
                    && calendar.getSmartRangeFrom() <= 99
                    && calendar.getSmartRangeTo() >= 1
                    && calendar.getSmartRangeTo() <= 4) {

                if (calendar.getSmartRangeTo() == 1) {
                    if (calendar.getSmartRangeFrom() == 1)
                        views.setTextViewText(R.id.calPeriod,
                                context.getString(
                                        R.string.this_day_singular,
                                        calendar.getSmartRangeFrom()));
                    else
                        views.setTextViewText(R.id.calPeriod,
                                context.getString(R.string.this_day,
                                        calendar.getSmartRangeFrom()));
                } else if (calendar.getSmartRangeTo() == 2) {
                    if (calendar.getSmartRangeFrom() == 1)
                        views.setTextViewText(R.id.calPeriod,
                                context.getString(
                                        R.string.this_week_singular,
                                        calendar.getSmartRangeFrom()));
                    else
                        views.setTextViewText(R.id.calPeriod,
                                context.getString(R.string.this_week,
                                        calendar.getSmartRangeFrom()));
                } else if (calendar.getSmartRangeTo() == 3) {
                    if (calendar.getSmartRangeFrom() == 1)
                        views.setTextViewText(R.id.calPeriod,
                                context.getString(
                                        R.string.this_month_singular,
                                        calendar.getSmartRangeFrom()));
                    else
                        views.setTextViewText(R.id.calPeriod,
                                context.getString(R.string.this_month,
                                        calendar.getSmartRangeFrom()));
                } else {
                    if (calendar.getSmartRangeFrom() == 1)
                        views.setTextViewText(R.id.calPeriod,
                                context.getString(
                                        R.string.this_year_singular,
                                        calendar.getSmartRangeFrom()));
                    else
                        views.setTextViewText(R.id.calPeriod,
                                context.getString(R.string.this_year,
                                        calendar.getSmartRangeFrom()));
                }
            } else {
                // Any other pair is treated as two timestamps in milliseconds and shown as a "dd
                // MMM - dd MMM" span.
                views.setTextViewText(R.id.calPeriod,
                        TimeUtils.formatMillis(calendar.getSmartRangeFrom(), "dd MMM") + " - " +
                                TimeUtils.formatMillis(calendar.getSmartRangeTo(), "dd MMM"));
            }
        } else
            views.setViewVisibility(R.id.calPeriod, View.GONE);

    }

    /**
     * A null or empty id array does nothing; otherwise each id is rebuilt in turn.
     */
    public static void updateWidgets(Context context,
                                     AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean broadcast) {
        Log.debug("WIDGET", "updateTaskListWidgets called");

        if (appWidgetIds == null || appWidgetIds.length == 0)
            return;

        for (int i = 0; i < appWidgetIds.length; i++) {
            updateWidget(context, appWidgetManager, appWidgetIds[i]);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.debug("WIDGET", "On Deleted");
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        Log.debug("WIDGET", "On Disabled");
    }

    /**
     * The first refresh is posted rather than run inline, so it happens after this callback
     * returns.
     */
    @Override
    public void onEnabled(final Context context) {
        super.onEnabled(context);
        Log.debug("WIDGET", "On Enabled");
        handler.post(new Runnable() {

            @Override
            public void run() {
                updateTaskListWidget(context);
            }
        });

    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // This branch never calls super.onReceive, so an intent with this extra is not dispatched
        // to the standard callbacks.
        if (intent.hasExtra(WIDGET_IDS_EXTRA)) {
            Log.debug("WIDGET", "GOT KEYS");
            final int[] intArray = intent.getExtras().getIntArray(WIDGET_IDS_EXTRA);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateWidgets(context,
                            AppWidgetManager.getInstance(context), intArray, true);
                }
            });
            super.onUpdate(context,
                    AppWidgetManager.getInstance(context), intArray);
        } else {

            if (ACTION_CLICK.equals(intent.getAction())) {

                // A checkbox tap toggles completion of the task whose id is in the extras, then
                // reposts a full refresh so the list shows the new state.
                if (intent.hasExtra(ACTION_CHECKBOX_CLICK)) {
                    A2DOApplication.getTodoDAO().toggleTaskCompleted(
                            intent.getExtras().getString(EXTRA_TASK_ID), false, true);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateTaskListWidget(context);
                        }
                    });
                } else {

                    // Any other row tap opens the main screen with the tapped task's id.
                    Intent actualSearchIntent = new Intent(
                            A2DOApplication.getContext(),
                            MainActivityFragments.class).putExtra(
                            "ALARM_TASK_ID", (intent.getExtras().getString(EXTRA_TASK_ID))
                    );

                    // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                    // activity; the timestamp action keeps each launch intent distinct.
                    actualSearchIntent
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    actualSearchIntent.setAction(Long.toString(System
                            .currentTimeMillis()));
                    context.startActivity(actualSearchIntent);

                }
            } else if (ACTION_FOCUS.equals(intent.getAction())) {
                Calendar a2DOCalendar = null;
                // If the calendar can't be loaded and any exception is thrown, a2DOCalendar stays
                // null and nothing is toggled.
                try {
                    a2DOCalendar = A2DOApplication.getTodoDAO().getCalendar(
                            intent.getExtras().getString(EXTRA_CAL_ID));

                } catch (Exception e) {
                    // calendar stays null and nothing is toggled
                }
                if (a2DOCalendar != null) {
                    // Flips the calendar's focus state, saves it and reposts a refresh, so the
                    // widget shows the new focus icon and filtering.
                    a2DOCalendar.setIsFocused(!a2DOCalendar.getIsFocused());
                    A2DOApplication.getTodoDAO().saveCalendar(a2DOCalendar, true);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateTaskListWidget(context);
                        }
                    });
                }

            } else if (ACTION_SORT.equals(intent.getAction())) {

                // The sort button only opens the main screen with the calendar id and a sort
                // request; the sort itself is not changed here.
                Intent actualSearchIntent = new Intent(
                        A2DOApplication.getContext(), MainActivityFragments.class)
                        .putExtra("LAUNCH_CAL",
                                (intent.getExtras().getString("LAUNCH_CAL")))
                        .putExtra("SORT_REQUEST", true);

                actualSearchIntent
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                actualSearchIntent.setAction(Long.toString(System
                        .currentTimeMillis()));

                context.startActivity(actualSearchIntent);
            }

            // Every intent without the id-array extra, custom or not, reaches the superclass,
            // which routes standard widget broadcasts to onUpdate and the other callbacks.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // Final copies let the posted Runnable capture the arguments; the rebuild runs after
        // onUpdate returns.
        final int[] widgetIds = appWidgetIds;
        final Context ctx = context;
        final AppWidgetManager manager = appWidgetManager;
        Log.debug("WIDGET", "List Widget OnUpdate");
        handler.post(new Runnable() {

            @Override
            public void run() {
                updateWidgets(ctx, manager, widgetIds, false);
            }
        });

    }
}
