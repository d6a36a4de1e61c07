/*
 * Drives the task list home-screen widgets: system callbacks and click broadcasts become
 * updateWidget calls posted to the main thread, each of which resolves the widget's stored list
 * id, applies the security checks, and builds a RemoteViews with the title, undone count and tap
 * targets. The collection itself is filled by the factory behind TaskListWidgetService, which is
 * either given a fresh adapter intent or told to reload. Taps inside rows come back here as
 * CLICK_ACTION broadcasts whose extras come from the factory's fill-in intents, so the extra keys
 * below are shared with it. The class passed as cls picks the solid or transparent layout and
 * service.
 */
package com.quadalix.seltania.appwidget.list;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.appwidget.configuration.OutsideAppActivity;
import com.quadalix.seltania.appwidget.list.transparent.TaskListTransparentWidgetProvider;
import com.quadalix.seltania.appwidget.list.transparent.TaskListTransparentWidgetService;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.v2.screens.MainAppActivity;
import com.quadalix.seltania.v2.utils.AppSettings;
import com.quadalix.seltania.v2.utils.AuthManager;
import com.quadalix.seltania.v2.utils.Log;

public class TaskListWidgetProvider extends AppWidgetProvider {
 	/**
 	 * Extra holding an int array of widget ids; a broadcast carrying it refreshes exactly those
 	 * widgets with a full adapter rebuild.
 	 */
 	public static final String WIDGET_IDS_EXTRA = "mywidgetproviderwidgetids";
	public static String CLICK_ACTION = "com.quadalix.seltania.appwidget.list.CLICK";
	/**
	 * Used as a boolean extra key, not as an action: its presence on a CLICK_ACTION broadcast
	 * marks a checkbox tap rather than a row tap.
	 */
	public static String CHECKBOX_CLICK_ACTION = "com.quadalix.seltania.appwidget.list.CHECKBOXCLICK";
	public static String TASK_ID_EXTRA = "com.quadalix.seltania.appwidget.list.TaskID";
	public static String TASK_POS_EXTRA = "com.quadalix.seltania.appwidget.list.TaskPOS";
	public static String CAL_ID_EXTRA = "com.quadalix.seltania.appwidget.list.CalID";

	/**
	 * Main-looper handler; every refresh is posted through it, so updates run after the current
	 * callback returns.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public TaskListWidgetProvider() {
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.debug("WIDGET", "On Deleted");
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		Log.debug("WIDGET", "On Disabled");
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Log.debug("WIDGET", "On Enabled");
		// getClass() is the runtime class, so a subclass such as the transparent provider
		// refreshes only its own widgets; currentIndex is used only in log output.
		handler.post(() -> updateAllWidgets(getClass(), -1, true));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Log.FILE_LOGGING_ENABLED) {
			Log.debug("WIDGET", "WIDGET LIST ON RECEIVE: " + intent.getAction());
		}
		// Checked before the action, so any intent carrying widget ids takes this path whatever
		// its action is.
		if(intent.hasExtra(WIDGET_IDS_EXTRA)) {
			Log.debug("WIDGET", "GOT KEYS");
			int[] ids = intent.getIntArrayExtra(WIDGET_IDS_EXTRA);
			handler.post( () -> updateWidgetArray(getClass(), ids, -1, true));
		} else if(CLICK_ACTION.equals(intent.getAction())) {
			// Checkbox taps carry the flag added by the factory's second fill-in intent; row taps
			// carry only the task id.
			if (intent.hasExtra(CHECKBOX_CLICK_ACTION)) {
				int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				int taskPos = intent.getIntExtra(TASK_POS_EXTRA, -1);
				String taskId = intent.getStringExtra(TASK_ID_EXTRA);

				// A missing task id, or the 0 default for the widget id, leaves the tap ignored.
				if ((!TextUtils.isEmpty(taskId))&&(widgetId != 0)) {
					A2DOApplication.getTodoDAO().toggleTaskCompleted(taskId, true, true);
					// dataChanged false means that, when the list still resolves, only
					// notifyAppWidgetViewDataChanged runs, so the factory reloads instead of the
					// adapter being replaced.
					handler.post( () -> updateWidget(getClass(), widgetId, taskPos, false));
				}
			} else {
				// A row tap opens the app on that task; NEW_TASK is required to start an activity
				// from a broadcast context, and the time-based action keeps each launch intent
				// distinct.
				Intent appIntent = new Intent(A2DOApplication.getContext(), MainAppActivity.class)
						.putExtra("TASK_ID", intent.getStringExtra(TASK_ID_EXTRA))
						.setAction(String.valueOf(System.currentTimeMillis()))
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

				context.startActivity(appIntent);
			}

		}
		// The base class still dispatches the standard widget actions to onUpdate, onDeleted and
		// the others.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.debug("WIDGET", "List Widget OnUpdate: " + getClass().toString());
		// Every id the system passes gets a full adapter rebuild.
		handler.post(() -> updateWidgetArray(getClass(), appWidgetIds, -1, true));
	}

	static public void updateAllWidgets(Class cls, int currentIndex, boolean dataChanged){

		Log.debug("WIDGET", "updateTaskListWidget called [1]");
		ComponentName componentName = new ComponentName(A2DOApplication.getContext(), cls);
		// Only widgets registered for cls are returned, so solid and transparent widgets refresh
		// separately; an empty or null array makes updateWidgetArray do nothing.
		int widgetIDs[] = AppWidgetManager.getInstance(A2DOApplication.getContext()).getAppWidgetIds(componentName);
		updateWidgetArray(cls, widgetIDs, currentIndex, dataChanged);
	}
	
	static private void updateWidgetArray(Class cls, int[] widgetIds, int currentIndex, boolean dataChanged) {
		Log.debug("WIDGET", "updateTaskListWidgets called: " + cls);

		if ((widgetIds != null)&&(widgetIds.length > 0)) {
			if (Log.FILE_LOGGING_ENABLED) {
				Log.debug("WIDGET", "Update task lists: " + widgetIds.length + "  dataChanged: " + dataChanged);
			}
			for (int widgetId : widgetIds) {
				updateWidget(cls, widgetId, currentIndex, dataChanged);
			}
		}

	}

	/**
	 * Rebuilds one widget: picks the list, decides whether it must be locked, sets the header and
	 * taps, then either refreshes or replaces the collection adapter. With a null DAO no list is
	 * loaded and the title shows All.
	 */
	@SuppressLint("ApplySharedPref")
	static public void updateWidget(Class cls, int widgetId, int currentIndex, boolean dataChanged){
		Log.debug("WIDGET", "updateTaskListWidget called: " + widgetId + ", class: " + cls);

		Context context = A2DOApplication.getContext();
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Each widget stores its list id under a key formatted with its own id; without a stored
		// value the widget uses "all".
		String calId = AppSettings.getPreferences(context).getString(context.getString(R.string.pref_appwidget_tasklist_calendar, String.valueOf(widgetId)), "all");
		TaskList list = null;
		boolean requiredLoading = false;
		boolean requiresAuthentication = false;
		TodoDAO dao = A2DOApplication.getTodoDAO();
		if (dao != null) {
			list = dao.getTaskListById(calId);

			if ((list == null)||(list.isDeleted())||(list.isHidden())||(list.isArchived())) {
				// fall back to another list when the stored one is no longer shown
				list = dao.getTaskListByType(1);
				// The replacement id is saved only when a fallback list exists; dataChanged is
				// forced so the factory gets a new adapter for the new list.
				requiredLoading = (list != null);
				dataChanged = true;
			} else {
				// Locking applies only when security is on and either the biometric lock is set or
				// this list needs unlocking, and only while the widget access setting is off.
				// Under the biometric lock the whole widget shows as secured; otherwise only a
				// secured list is swapped for the fallback and any other list stays.
				if (A2DOApplication.getSettings().hasPin()
						&& (AuthManager.isBiometricLockEnabled() || AuthManager.INSTANCE.requiresUnlock(list))) {
					if(!AppSettings.getBooleanSetting(context, R.string.pref_widget_access)) {
						if(AuthManager.isBiometricLockEnabled()) {
							requiresAuthentication= true;
						} else if(list.isSecured()) {
							list = dao.getTaskListByType(1);
							requiredLoading = (list != null);
							dataChanged = true;
						}
					}
				}
			}

			if (requiredLoading) {
				// commit writes the new id synchronously, so the factory's loadCalendarId, run
				// when the collection reloads, reads the replacement list.
				SharedPreferences.Editor editor = AppSettings.getPreferences(context).edit();
				editor.putString(context.getString(R.string.pref_appwidget_tasklist_calendar, String.valueOf(widgetId)), list.getId());
				editor.commit();
			}

		}

		Class provider = TaskListWidgetService.class;
		RemoteViews views;


		// Identity comparison on the provider class picks both the layout and the service that
		// fills the list.
		if (cls == TaskListTransparentWidgetProvider.class) {
			provider = TaskListTransparentWidgetService.class;
			Log.debug("WIDGET", ".... [" + currentIndex + "] is transparent");
			views = new RemoteViews(context.getPackageName(), R.layout.appwidget_2do_task_list_transparent);
		} else {
			Log.debug("WIDGET", ".... [" + currentIndex + "] is solid");
			views = new RemoteViews(context.getPackageName(), R.layout.appwidget_2do_task_list);
		}

		if (requiresAuthentication) {
			views.setTextViewText(R.id.appwidget_tasks_list_title, context.getString(R.string.secured));
			views.setViewVisibility(R.id.appwidget_tasks_list_title_overdue, View.GONE);
		} else {
			if (list == null) {
				views.setTextViewText(R.id.appwidget_tasks_list_title, "All");
			} else {
				views.setTextViewText(R.id.appwidget_tasks_list_title, list.getTitle());
				// Not-done count for the subtitle; zero hides it. Example: 5 shows "5 undone",
				// 1500 shows "> 1500 undone".
				int undoneCount = list.getDynNotDoneTaskCount(A2DOApplication.getTodoDAO(), false);
				if (undoneCount > 0) {
					views.setViewVisibility(R.id.appwidget_tasks_list_title_overdue, View.VISIBLE);
					if (undoneCount == 1) {
						views.setTextViewText(R.id.appwidget_tasks_list_title_overdue, undoneCount + " undone");
					} else if (undoneCount < 1000) {
						views.setTextViewText(R.id.appwidget_tasks_list_title_overdue, undoneCount + " undone");
					} else {
						views.setTextViewText(R.id.appwidget_tasks_list_title_overdue, "> " + undoneCount + " undone");
					}
				} else {
					views.setViewVisibility(R.id.appwidget_tasks_list_title_overdue, View.GONE);
				}
			}
		}

		// Request codes are offset per widget (111, 222 and 333 added to the id) so each widget's
		// three activity PendingIntents stay separate and FLAG_UPDATE_CURRENT only refreshes that
		// widget's extras.
		PendingIntent launchMainActivity = PendingIntent.getActivity(
					context, widgetId + 111,
						new Intent(context, MainAppActivity.class)
							.putExtra("EXTRA_LAUNCH_TO_SHOW_LIST", calId)
							.setAction(String.valueOf(System.currentTimeMillis()))
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// The app icon stays active even when the widget is secured.
		views.setOnClickPendingIntent(R.id.appwidget_tasks_list_app_icon, launchMainActivity);
 		views.setImageViewResource(R.id.appwidget_tasks_add_icon, R.drawable.vector_addnewtask);

		// A secured widget gets no list picker or new-task tap; the null intents in the else
		// branch clear any set by an earlier update.
		if (!requiresAuthentication) {
				views.setOnClickPendingIntent(R.id.appwidget_tasks_list_title_container,
						PendingIntent.getActivity(context, widgetId + 222,
								new Intent(context, OutsideAppActivity.class)
										.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
										.putExtra("selectedlist", calId)
										.setAction("com.quadalix.seltania.appwidget.ACTION_PICK_LIST")
										.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				views.setOnClickPendingIntent(R.id.appwidget_tasks_add_icon,
						PendingIntent.getActivity(context, widgetId + 333,
								new Intent(context, OutsideAppActivity.class)
										.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
										.putExtra("EXTRA_CALENDAR_ID", list != null ? list.getId() : "")
										.putExtra("EXTRA_NEW_TASK", true)
										.setAction("com.quadalix.seltania.appwidget.ACTION_NEW_TASK")
										.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

		} else {
			views.setOnClickPendingIntent(R.id.appwidget_tasks_list_title_container, null);
			views.setOnClickPendingIntent(R.id.appwidget_tasks_add_icon, null);
		}


		// With a resolved list and no change, the existing adapter is only asked to reload, which
		// calls the factory's onDataSetChanged; otherwise a new adapter intent is bound.
		if ((list != null)&&(!dataChanged)) {
			appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.appwidget_tasks_list);
		} else {
			// The timestamp action and extra make this intent differ from earlier ones.
			Intent intent = new Intent(context, provider)
				.setAction(String.valueOf(System.currentTimeMillis()))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
				.putExtra("randomNumber", String.valueOf(System.currentTimeMillis()));

			// Intent equality ignores extras but compares data, so putting the intent's own URI
			// into its data keeps the service from reusing a factory bound to an older intent and
			// widget id.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
	
			views.setRemoteAdapter(R.id.appwidget_tasks_list, intent);

		    views.setEmptyView(R.id.appwidget_tasks_list, R.id.widget_empty_title);
	
			// Template for all row taps: each row's fill-in intent merges its extras into this
			// broadcast, which returns to onReceive as CLICK_ACTION on cls.
			PendingIntent clickPI = PendingIntent.getBroadcast(context, 444,
				new Intent(context, cls)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
					.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)))
					.setAction(CLICK_ACTION),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
	
			views.setPendingIntentTemplate(R.id.appwidget_tasks_list, clickPI);
		}

		// Update failures are logged and swallowed, so one widget's error does not stop the loop
		// in updateWidgetArray.
		try {
			appWidgetManager.updateAppWidget(widgetId, views);
		} catch(Exception e) {
			Log.error("WIDGET", "error: " + e.toString());
			e.printStackTrace();
		}
	}

}
