/*
 * Hosts a MoveToListPickerFragment that fills the screen and turns the user's pick into an
 * activity result. onCreate gathers launch values from injected arguments and raw extras, then
 * passes them to the fragment. The fragment calls back with a TaskList, or with a Task that stands
 * for a project. The result defaults to cancelled and becomes OK only when a non-null pick
 * arrives. When launched with a home-screen widget ID, the pick is stored per widget in
 * preferences instead of being returned as data.
 */
package com.quadalix.seltania.v2.screens.lists.editors.lists;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.v2.utils.AppSettings;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;
import com.quadalix.seltania.v2.utils.WidgetTools;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.Required;

@RequireBundler
public class MoveToListPickerActivity extends AppCompatActivity implements MoveToListPickerFragment.IListPickerListener {
	
	private MoveToListPickerFragment pickerFragment;
	/**
	 * onCreate reads this extra directly, and when present it overrides the injected selectedList.
	 */
	public static final String EXTRA_SELECTED_LIST = "selectedlist";
	public static final String EXTRA_DATA = "data";
	public static final String EXTRA_IS_PROJECT = "isproj";

	/**
	 * Returns the ID of the picked list or task, or an empty string when the result carries no
	 * data extra.
	 */
	public static String getDataExtra(Intent data) {
		if (data.hasExtra(EXTRA_DATA)) return data.getStringExtra(EXTRA_DATA);
		return "";
	}

	/**
	 * True only when the extra exists and holds true, meaning the returned ID belongs to a Task
	 * chosen as a project.
	 */
	public static boolean isProjectResult(Intent data) {
		return data.hasExtra(EXTRA_IS_PROJECT) && data.getBooleanExtra(EXTRA_IS_PROJECT, false);
	}

	@Arg @Required(false) String selectedList;
	@Arg @Required(false) public String selectedProjectId;
	@Arg @Required(false) public String taskId;
	/**
	 * Modes 0 and 1 update the picked list's last-used date, and mode 3 means widget
	 * configuration; onCreate forces mode 3 whenever a valid widget ID is present.
	 */
	@Arg @Required(false) int listPickingMode;

	/**
	 * Stays invalid unless the launch extras carry a widget ID, and the widget branch in
	 * onListPicked depends on this.
	 */
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	public MoveToListPickerActivity() {
	}

	@Override
	public void onListPicked(Object listOrProject) {
		// A pick that is neither a TaskList nor a Task keeps these defaults, so the result is
		// still OK but carries empty data and isProject false.
		String data = "";
		boolean isProject = false;
		TaskList list = null;

		if (listOrProject != null) {
			if (listOrProject instanceof TaskList) {
				list = (TaskList) listOrProject;
				data = list.getId();
				isProject = false;
			} else if (listOrProject instanceof Task) {
				Task task = (Task) listOrProject;
				data = task.getId();
				list = A2DOApplication.getTodoDAO().getTaskListById(task.getTaskListID());
				isProject = true;
			}

			if (list != null) {
				// Only modes 0 and 1 record use, and system lists and smart lists are never
				// stamped or saved.
				if ((listPickingMode == 0) ||
						(listPickingMode == 1)) {
					if ((!SystemListUtils.isSystemList(list)) && (!list.isSmartList())) {
						list.setLastUsedDate(TimeUtils.nowMillis());
						list.save(A2DOApplication.getTodoDAO().getEntityManager());
					}
				}
			}

			// Both conditions are required: mode 3 without a valid widget ID falls through to the
			// normal data result.
			if ((appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) && (listPickingMode == 3)) {
				SharedPreferences.Editor editor = AppSettings.getPreferences(MoveToListPickerActivity.this).edit();
				// The preference key is the resource string formatted with the widget ID, so each
				// widget keeps its own list; for example, widget 42 gets a key built from "42".
				editor.putString(getString(R.string.pref_appwidget_tasklist_calendar, String.valueOf(appWidgetId)), data);
				// commit finishes the write synchronously, before the widget update is triggered.
				editor.commit();
				WidgetTools.updateWidget(MoveToListPickerActivity.this, appWidgetId);

				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				// In the widget branch the result carries only the widget ID, not the picked ID.
				setResult(RESULT_OK, resultValue);
			} else {
				setResult(RESULT_OK, new Intent()
					.putExtra(EXTRA_DATA, data)
					.putExtra(EXTRA_IS_PROJECT, isProject));
			}
		}
		
		// Runs even for a null pick, which leaves in place the result set earlier: RESULT_CANCELED
		// from onCreate or onPickerCancelled.
		finish();
	}

	@Override
	public void finish() {
		// Has the fragment hide the keyboard before the activity closes.
		pickerFragment.hideKeyboard();
		
		super.finish();
		// Called after super.finish so the close animation replaces the default exit transition.
		overridePendingTransition(R.anim.hold, R.anim.activity_close_exit);
	}

	@Override
	public void onBackPressed() {
		// Lets the fragment report the cancellation before the default back handling finishes the
		// activity.
		pickerFragment.notifyPickerCancelled();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the window and the fragment's views are
		// created with it.
		if (!ViewUtils.hasCustomTheme(this)) this.setTheme(R.style.A2DOV2_Theme);

		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.color.v2_taskslist_bg);
		Bundler.inject(this);

		if ((getIntent() != null) && (getIntent().getExtras() != null)) {
			// Falls back to the invalid ID when the extra is absent, so a normal launch keeps its
			// injected mode.
			appWidgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				// Launched to configure a home screen widget
				listPickingMode = 3;
			}
			if (getIntent().hasExtra(EXTRA_SELECTED_LIST)) {
				selectedList = getIntent().getStringExtra(EXTRA_SELECTED_LIST);
			}
		}

		// A new fragment is created on each onCreate, and replace puts it into the content area in
		// place of any fragment already there.
		pickerFragment = new MoveToListPickerFragment();
		Bundle args = Bundler.moveToListPickerFragment()
				.setSelectedList(selectedList)
				.setSelectedProject(selectedProjectId)
				.setTask(taskId)
				.setListPickingMode(listPickingMode)
				.build();

		pickerFragment.setArguments(args);
		pickerFragment.setListener(this);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, pickerFragment).commit();

		// Defaults the result to cancelled, so leaving without a pick reports cancellation.
		setResult(RESULT_CANCELED);
		overridePendingTransition(R.anim.activity_open_enter, R.anim.hold);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.debug("MOVE LIST", "onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.debug("MOVE LIST", "onResume");
	}

	@Override
	public void onPickerCancelled() {
		// Resets the result to cancelled, which undoes any earlier result from this session.
		setResult(RESULT_CANCELED);
	}
}
