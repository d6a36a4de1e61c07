/*
 * Supplies the rows of one task list widget. The widget id comes from the adapter intent built in
 * TaskListWidgetProvider.updateWidget; on every reload the stored list id is read again from
 * preferences and the list's tasks are fetched into a cached result that getCount, getItemId and
 * getViewAt read. Each row gets two fill-in intents that merge into the provider's click template,
 * one for opening the task and one for toggling it.
 */
package com.quadalix.seltania.appwidget.list;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.annotation.LayoutRes;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.loading.FetchedResultList;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.v2.utils.AppSettings;
import com.quadalix.seltania.v2.utils.AuthManager;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.WidgetTools;

public class TaskListWidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {

	private final Context context;
	private int widgetId;
	/**
	 * Same "all" default the provider uses when no list id is stored.
	 */
	private String calendarId = "all";
	/**
	 * Null until a reload succeeds, and whenever the lock or a missing list blocks loading; the
	 * count is then 0.
	 */
	private FetchedResultList<Task> tasks = null;
	private TaskList taskList = null;

	public TaskListWidgetViewsFactory(Context context, Intent intent) {
		this.context = context;
		widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		loadCalendarId();
		if (Log.FILE_LOGGING_ENABLED) {
			Log.debug("WIDGET", "WidgetView Factory Init, Widget UID: " + widgetId);
		}
	}

	/**
	 * Any exception leaves the previous id in place.
	 */
	private void loadCalendarId() {
		try {
			this.calendarId = AppSettings.getPreferences(context).getString(context.getString(R.string.pref_appwidget_tasklist_calendar, String.valueOf(widgetId)), "all");
		} catch(Exception e) { }
	}

	@Override
	public int getCount() {
		Log.debug("WIDGET", "WidgetView Factory Count: " + (tasks == null ? 0 : tasks.getAllFetchedItems().size()));
		if (tasks == null) return 0;
		if (tasks.getAllFetchedItems() == null) return 0;
		return tasks.getAllFetchedItems().size(); 
	}

	@Override
	public long getItemId(int pos) {
		// Missing or out-of-range positions return the position itself; otherwise the task's
		// primary key is returned, which hasStableIds relies on.
		if (tasks == null) return pos;
		if (tasks.getAllFetchedItems() == null) return pos;
		if (tasks.getAllFetchedItems().size() <= pos) return pos;
		return tasks.getAllFetchedItems().get(pos).getPk();
	}

	@Override
	public RemoteViews getLoadingView() {
		if (Log.FILE_LOGGING_ENABLED) {
			Log.debug("WIDGET", "Get Loading View: " + widgetId);
		}
		// Returning null lets the system show its default loading view.
		return null;
	}

	@Override
	public RemoteViews getViewAt(int pos) {
		// Any failure, such as no loaded tasks, still returns this unbound row.
		RemoteViews rv = new RemoteViews(context.getPackageName(), getRowLayoutId());
		try {
			Task task = tasks.getAllFetchedItems().get(pos);
			WidgetTools.bindTaskItem(context, rv, task, taskList, shouldShowDetails());
			// Row tap: only the task id, so the provider opens the app on that task.
			Intent opIntent = new Intent();
			Bundle opData = new Bundle();
			opData.putString(TaskListWidgetProvider.TASK_ID_EXTRA, tasks.getAllFetchedItems().get(pos).getId());
			opIntent.putExtras(opData);
			rv.setOnClickFillInIntent(R.id.widget_task_item_row_container, opIntent);

			// Checkbox tap: the CHECKBOX_CLICK_ACTION flag makes the provider toggle completion;
			// the position reaches the provider only as a logged index.
			Intent opIntentDetails = new Intent();
			Bundle opDataDetails = new Bundle();
			opDataDetails.putString(TaskListWidgetProvider.TASK_ID_EXTRA, tasks.getAllFetchedItems().get(pos).getId());
			opDataDetails.putInt(TaskListWidgetProvider.TASK_POS_EXTRA, pos);
			opDataDetails.putBoolean(TaskListWidgetProvider.CHECKBOX_CLICK_ACTION, true);
			opIntentDetails.putExtras(opDataDetails);
			rv.setOnClickFillInIntent(R.id.widget_task_item_type, opIntentDetails);

		} catch(Exception e) {
			e.printStackTrace();
		}

		return rv;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void onCreate() {
		loadCalendarId();
		if (Log.FILE_LOGGING_ENABLED) {
			Log.debug("WIDGET", "Widget Created: " + widgetId);
		}
	}
	
	@Override
	public void onDataSetChanged() {
		loadCalendarId();
		// Cleared first so a blocked or failed load shows no stale rows.
		tasks = null;
		
		if (Log.FILE_LOGGING_ENABLED) {
			Log.debug("WIDGET", "DATASET CHANGED: " + calendarId);
		}

		TodoDAO dao = A2DOApplication.getTodoDAO();
		if (dao != null) {
			// The widget access setting also goes into the fetch as its last argument.
			boolean widgetAccess = AppSettings.getBooleanSetting(context, R.string.pref_widget_access);

			// with the biometric lock on, tasks are only shown when widget access is allowed
			if (!AuthManager.isBiometricLockEnabled() || widgetAccess) {
				// taskList is kept for binding rows; when no list matches, tasks stays null.
				taskList = dao.getTaskListById(calendarId);
				if (taskList != null) {
					tasks = dao.fetchTasks(taskList,
							null,
								taskList.getSortBy(), taskList.getSortOrder(),
								taskList.isInFocusMode(), true, true,
								taskList.getSmartSearch(),
								taskList.getSmartRangeFrom(),
								taskList.getSmartRangeTo(),
								taskList.isSmartRangeExcludesScheduled(),
								true, true, 30, widgetAccess);
				}
			}
		} else {
			Log.error("WIDGET", "DAO IS NULL when trying to reload data!");
		}
	}

	@Override
	public void onDestroy() {
		if (Log.FILE_LOGGING_ENABLED) {
			Log.debug("WIDGET", "On Destroy Factory: " + widgetId);
		}

	}

	/**
	 * Overridable hooks for the row layout and for whether rows show details.
	 */
	@LayoutRes
	protected int getRowLayoutId() {
		return R.layout.appwidget_2do_task_list_row;
	}

	protected boolean shouldShowDetails() {
		return false;
	}
}
