/*
 * Hosts the task editor screen. On creation and on each new intent it first reads the incoming
 * intent into taskToAdd, taskToEditId and sharedImageUri; the intent may be shared text, selected
 * text, a create-note voice action, a shared image, an app shortcut or a new-task flag.
 * setupEditorFragment then creates or reuses the TaskEditorFragment and hands it those values.
 * Intent extras and saved state are applied before that pair of calls, so both methods see them.
 * The activity forwards back presses, configuration changes, window attachment and keyboard
 * visibility to the fragment, and marks the application's editor as open from onCreate until
 * onDestroy.
 */
package com.quadalix.seltania.v2.screens.tasks.editors;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.svc.broadcastevents.KeyboardVisibilityEvent;
import com.quadalix.seltania.v2.base.activity.AbstractBase2DoAppCompatActivity;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import hugo.weaving.DebugLog;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.Required;
import in.workarounds.bundler.annotations.State;
import in.workarounds.bundler.parceler.ParcelerSerializer;

import java.net.MalformedURLException;
import java.net.URL;

@RequireBundler (requireAll = false)
public class TaskEditorActivity extends AbstractBase2DoAppCompatActivity {

	private static final String appLinkUri   = "android-app://com.quadalix.seltania/TaskEditorActivity";
	// Read from the "appWidgetId" extra only when setupEditorFragment creates a new task from
	// scratch; otherwise it keeps the invalid id.
	private              int    appWidgetId  = AppWidgetManager.INVALID_APPWIDGET_ID;

	public static final String NEW_TASK_EXTRA = "EXTRA_NEW_TASK";
	public static final String CALENDAR_ID_EXTRA = "EXTRA_CALENDAR_ID";

	// Task being created, taken from the launch arguments or built from a share, and kept in saved
	// state so an unsaved task survives recreation.
	@Arg(serializer = ParcelerSerializer.class)
	@Required(false)
	@State
	Task taskToAdd;
	// Id of an existing task to edit; null or empty means the editor is in create mode.
	@Arg
	@Required(false)
	@State
	String taskToEditId;
	// Set at the end of each setup so the open transition plays only on the first one, not after a
	// restore or a new intent.
	@State
	boolean activityCreatedOnce;
	// True when the fragment's root view is right-to-left; it selects the side from which
	// existing-task edits slide in and out.
	private boolean leftSideAnimation;

	// Registered in onStart and removed in onStop; the flag below stops a second registration
	// within one start/stop cycle.
	ViewTreeObserver.OnGlobalLayoutListener keyboardListener = null;
	private boolean keyboardListenerRegistered;
	// Set by setupEditorFragment and read in onPause to decide whether the side exit transition is
	// used.
	private boolean editingExistingTask;

	protected TaskEditorFragment editorFragment;

	// Returns true for text, selected-text, voice-note and image intents, even when they carried
	// nothing usable, and false for every other intent. For text it creates a task through the DAO
	// and fills in its title, notes or link action. A voice note is saved straight away and the
	// activity finishes.
	private boolean                          handleIncomingIntent() {
		Intent     intent = getIntent();
		String     action = intent.getAction();
		String     type   = intent.getType();

		// true for shared text and shared image intents
		boolean result = true;

		// The create-note voice action is tracked on its own because it saves the task without
		// showing the editor.
		boolean googleNow = action != null && action.equals("com.google.android.gms.actions.CREATE_NOTE");

		// ACTION_PROCESS_TEXT only exists from Android M, hence the SDK check before comparing it.
		boolean processText = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				action != null &&
				action.equals(Intent.ACTION_PROCESS_TEXT)) && !googleNow;

		if ((Intent.ACTION_SEND.equals(action) || googleNow || processText) && type != null &&
				type.equals("text/plain")) {
			String text = intent.getStringExtra(Intent.EXTRA_TEXT);
			String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
			// The NAME extra is only consulted for the voice action.
			String nameExtra = intent.getStringExtra("com.google.android.gms.actions.extra.NAME");

			if (googleNow) {
				text = intent.getStringExtra("com.google.android.gms.actions.extra.TEXT");
				if (TextUtils.isEmpty(text))
					text = intent.getStringExtra(Intent.EXTRA_TEXT);
			} else {
				if (processText)
					text = String.valueOf(intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT));
			}

			if (text != null) {

				String noteText = text.trim();
				String noteSubject = subject != null ? subject.trim() : "";

				boolean isURL = false;

				// Text counts as a link only if it parses as a URL and a non-empty subject was
				// shared. A web address shared with the subject "Docs" becomes a link task titled
				// "Docs"; the same address with no subject becomes a plain title.
				try {
					//noinspection unused
					URL textURL = new URL(noteText);
					isURL = noteSubject.length() > 0;
				} catch (MalformedURLException ignored) {
				}

				try {
					// If creation throws, the message is shown, the activity finishes and
					// taskToAdd is cleared, so the filling below is skipped.
					taskToAdd = A2DOApplication.getTodoDAO().createNewTask(null, null, false, false);
				} catch (Exception e) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
					finish();
					taskToAdd = null;
				}
				if (taskToAdd != null) {
					TaskList taskList = A2DOApplication.getTodoDAO().getTaskListById(taskToAdd.getTaskListID());
					// A read-only target list aborts the share; the method still returns true.
					if (taskList != null && !taskList.isEditable()) {
						Log.warn("DEBUG", "Cannot add a new task, list is read-only: " + taskList.getTitle());
						Toast.makeText(this, getString(R.string.cannot_add_to_readonly_list), Toast.LENGTH_SHORT).show();
						finish();
						return true;
					}

					// Link shares store the address as the action value under action type 9, with
					// the subject as the title.
					if (isURL) {
						taskToAdd.setActionType(9);
						taskToAdd.setActionValue(noteText);
						taskToAdd.setTitle(noteSubject);

					} else if (googleNow) {
						// Without a NAME extra the text is the title. When a NAME extra is
						// present, it is the title and the text goes into the notes.
						if (TextUtils.isEmpty(nameExtra) || nameExtra.length() <= 0) {
							taskToAdd.setTitle(noteText);
						} else {
							taskToAdd.setTitle(nameExtra.trim());
							taskToAdd.setNotes(noteText);
						}
					} else {
						// Text longer than 300 characters goes to the notes instead of the title:
						// 301 characters become notes, 300 become the title.
						if (noteText.length() > 300)
							taskToAdd.setNotes(noteText);
						else
							taskToAdd.setTitle(noteText);
					}

					// The voice note is saved at once, its list is remembered as the last used
					// one, and a toast names the list. taskToAdd is cleared so the saved task is
					// not treated as one still to add.
					if (googleNow) {
						A2DOApplication.getTodoDAO().saveTask(taskToAdd, true);
						A2DOApplication.getSettings().setLastUsedListUid(taskToAdd.getTaskListID());
						Toast.makeText(this, getString(R.string.v2_task_created_in_list, taskToAdd.getDynListTitle()), Toast.LENGTH_SHORT).show();
						taskToAdd = null;
						finish();
					}
				}
			}

		} else if (Intent.ACTION_SEND.equals(action) && type != null && type.startsWith("image/")) {
			// Only the URI is kept; it reaches the fragment through its arguments when the
			// fragment is created.
			Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (imageUri != null) {
				sharedImageUri = imageUri;
			}
		} else {
			if ("com.quadalix.seltania.appshortcuts.CREATE_NEW_TASK".equals(action)) {
				// ShortcutManager exists from API 25 (N_MR1); reporting the use lets the system
				// rank the "new_task" shortcut.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
					ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
					if (shortcutManager != null) shortcutManager.reportShortcutUsed("new_task");
				}
			} else if (getIntent().getExtras() != null && getIntent().hasExtra(NEW_TASK_EXTRA) && getIntent().getExtras().getBoolean(NEW_TASK_EXTRA)) {
				// An explicit new-task request drops a leftover non-temporary task or edit id from
				// saved state or an earlier intent, so setup starts a fresh task.
				if ((taskToAdd != null && !taskToAdd.isTemporary()) || !TextUtils.isEmpty(taskToEditId)) {
					taskToAdd = null;
					taskToEditId = "";
				}
			}
			result = false;
		}

		return result;
	}

	// When there is neither a task nor an edit id, it creates a new task in the list named by
	// CALENDAR_ID_EXTRA, unless that list is read-only. It then reuses the fragment found under
	// the "taskEditorFragment" tag, updating its fields, or creates one with Bundler arguments.
	// Finally it picks the open transition and swipe edge for the edit or create mode.
	@DebugLog
	private void setupEditorFragment() {
		Task task = null;
		TaskList taskList;
		String calendarID = null;

		if ((taskToAdd == null) && TextUtils.isEmpty(taskToEditId)) {
			// Add New Task
			if (getIntent().hasExtra(CALENDAR_ID_EXTRA))
				calendarID = getIntent().getStringExtra(CALENDAR_ID_EXTRA);

			taskList = A2DOApplication.getTodoDAO().getTaskListById(calendarID);

			if (taskList != null && !taskList.isEditable()) {
				Log.warn("DEBUG", "Cannot add a new task, list is read-only: " + taskList.getTitle());
				Toast.makeText(this, getString(R.string.cannot_add_to_readonly_list), Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			appWidgetId = getIntent().getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);

			try {
				// The third argument is true when no list was found or the setting to always use
				// the default list is on.
				task = A2DOApplication.getTodoDAO().createNewTask(taskList, null, taskList == null || A2DOApplication.getSettings().isAlwaysUseDefaultList(), false);
			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
				finish();
			}
			taskToAdd = task;
		}

		// Still empty here only when task creation failed or produced nothing, so there is nothing
		// to edit and the activity closes.
		if ((taskToAdd == null) && TextUtils.isEmpty(taskToEditId)) {
			Toast.makeText(this, R.string.no_task_for_editing, Toast.LENGTH_SHORT).show();
			finish();
			activityCreatedOnce = true;
			return;
		}

		// After recreation the system has already restored the tagged fragment; reusing it keeps
		// its state, and only its task fields are refreshed.
		editorFragment = (TaskEditorFragment) findFragment("taskEditorFragment");

		if (editorFragment == null) {
			editorFragment = new TaskEditorFragment();
			Bundle bundle = Bundler.taskEditorFragment()
					.setTask(taskToAdd)
					.setTaskToEditId(taskToEditId)
					.setSharedImageUri(sharedImageUri)
					.build();
			editorFragment.setArguments(bundle);
			replaceFragment(editorFragment, "taskEditorFragment");
		} else {
			editorFragment.taskToAdd = taskToAdd;
			editorFragment.taskToEditId = taskToEditId;
		}

		leftSideAnimation = ViewUtils.isRtl(editorFragment.rootView);

		if (! TextUtils.isEmpty(taskToEditId)) {
			// Edit Existing task
			if (! activityCreatedOnce) {
				// Existing-task edits slide in from the side that matches the layout direction.
				overridePendingTransition(leftSideAnimation ? R.anim.activity_open_left_side_enter : R.anim.activity_open_right_side_enter, R.anim.hold);
			}

			// The swipe-back edge value follows the layout direction for edits and is 0 for new
			// tasks.
			if (getSwipeBackLayout() != null)
				getSwipeBackLayout().setEdgeTrackingEnabled(leftSideAnimation ? 2 : 1);

			editingExistingTask = true;
		} else {
			if (! activityCreatedOnce)
				overridePendingTransition(R.anim.activity_open_enter, R.anim.hold);
			if (getSwipeBackLayout() != null)
				getSwipeBackLayout().setEdgeTrackingEnabled(0);
			editingExistingTask = false;
		}

		activityCreatedOnce = true;
	}

	@Override
	protected boolean                              isSwipeBackEnabled() {
		return false;
	}

	@Override
	public void                                    finish() {
		// The fragment is notified after super.finish, and the close transition is applied only
		// when the fragment asks for it.
		super.finish();
		if (editorFragment != null) {
			editorFragment.onActivityFinishing();

			if (editorFragment.shouldAnimateClose()) {
				overridePendingTransition(R.anim.hold, R.anim.activity_close_exit);
			}
		}
	}

	@Override
	public void                                    onAttachedToWindow() {
		super.onAttachedToWindow();
		// Direction is read again once the window is attached, and the fragment is told about the
		// attachment.
		leftSideAnimation = ViewUtils.isRtl(editorFragment.rootView);
		editorFragment.onActivityAttachedToWindow();
	}

	@Override
	public void onBackPressed() {
		if (editorFragment != null) {
			// The fragment consumes the back press when handleBackPressed returns true; otherwise
			// the default behaviour runs.
			if (!editorFragment.handleBackPressed()) {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		getResources().getConfiguration();
		if (editorFragment != null) {
			editorFragment.onConfigurationChanged(newConfig);
			// A configuration change can change the layout direction, so the animation side is
			// recomputed.
			leftSideAnimation = ViewUtils.isRtl(editorFragment.rootView);
		}
		super.onConfigurationChanged(newConfig);
	}

	// Set only by image shares and passed into the fragment's arguments.
	private Uri sharedImageUri;

	@Override
	@DebugLog
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is chosen before super.onCreate so the window is built with it; tablets get
		// the dialog-when-large variant.
		if (ViewUtils.isTabletVersion(this)) {
			setTheme(R.style.A2DOV2_Theme_DialogWhenLarge_TransparentWindow);
		} else
			setTheme(R.style.A2DOV2_Theme_TransparentWindow);

		super.onCreate(savedInstanceState);
		// Phones open no second editor over this one while it is up.
		A2DOApplication.getInstance().setEditorOpen(true);
		setFinishOnTouchOutside(false);

		// Extras are injected before saved state is restored, so on recreation the saved values
		// replace those from the intent.
		Bundler.inject(this);
		Bundler.restoreState(this, savedInstanceState);

		handleIncomingIntent();

		setupEditorFragment();
	}

	@Override
	@DebugLog
	protected void onDestroy() {
		// Clears the flag set in onCreate.
		A2DOApplication.getInstance().setEditorOpen(false);
		super.onDestroy();
	}

	@Override
	@DebugLog
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (Log.FILE_LOGGING_ENABLED)
			Log.verbose("DEBUG", "onNewIntent Task Editor");
		// setIntent is needed because both following calls read getIntent().
		setIntent(intent);
		handleIncomingIntent();
		setupEditorFragment();
	}

	@Override
	@DebugLog
	protected void onPause() {
		// The side exit transition is used only when editing an existing task and the fragment
		// agrees.
		if (editingExistingTask && editorFragment.shouldAnimateSideExit()) {
			overridePendingTransition(R.anim.hold, leftSideAnimation ? R.anim.activity_close_left_side_exit : R.anim.activity_close_right_side_exit);
		}
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundler.saveState(this, outState);
	}

	@Override
	@DebugLog
	protected void onStart() {
		super.onStart();

		// Logs an analytics event on every start.
		Answers.getInstance().logCustom(new CustomEvent("Task Editor Started"));

		if (!keyboardListenerRegistered) {
			keyboardListenerRegistered = true;
			keyboardListener = KeyboardVisibilityEvent.registerEventListener(this, new KeyboardVisibilityEvent.KeyboardVisibilityEventListener() {
				@Override
				public void onVisibilityChanged(boolean isOpen) {
					// Both callbacks check the fragment because setup may have finished the
					// activity without creating one.
					if (editorFragment != null)
						editorFragment.onKeyboardVisibilityChanged(isOpen);
				}

				@Override
				public View getRootView(Activity activity) {
					if (editorFragment != null)
						return editorFragment.getView();
					else return null;
				}
			});
		}
	}

	@Override
	@DebugLog
	public void onStop() {
		super.onStop();

		if (keyboardListener != null) {
            // Unregisters against the fragment's view and resets the flag so the next onStart
            // registers again.
            KeyboardVisibilityEvent.unregisterEventListener(editorFragment.getView(), keyboardListener);
			keyboardListener = null;
			keyboardListenerRegistered = false;
		}
	}
}
