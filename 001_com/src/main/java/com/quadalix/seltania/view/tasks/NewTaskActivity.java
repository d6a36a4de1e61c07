/*
 * Builds the screen for creating a new task, checklist or project. onCreate binds views and fills
 * the task from share extras, a widget flag or a saved draft; initFromIntent then resolves the
 * target calendar and parent and builds one property editor per configured property. Tapping an
 * editor opens a sub-activity under a numbered request code. onActivityResult only stores the
 * reply, and onResume applies it to the shared task field and pushes the task back into every
 * editor through refreshPropertyEditors. Saving writes the task, photo, pending drawing and alarms
 * through the application database, while backing out keeps a non-blank task as a JSON draft in
 * shared preferences.
 */
package com.quadalix.seltania.view.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.ActionType;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.model.entity.Priority;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskProperty;
import com.quadalix.seltania.model.entity.TaskPropertyType;
import com.quadalix.seltania.model.entity.TaskType;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.AppSettings;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.ContactUtils;
import com.quadalix.seltania.util.ContactUtils.PhoneContact;
import com.quadalix.seltania.util.ExternalStorageUtils;
import com.quadalix.seltania.util.ImageUtils;
import com.quadalix.seltania.util.Log;
import com.quadalix.seltania.util.SystemCalendarUtils;
import com.quadalix.seltania.util.TimeUtils;
import com.quadalix.seltania.util.WidgetTools;
import com.quadalix.seltania.view.Abstract2DoActivity;
import com.quadalix.seltania.view.tasks.editors.TaskPropertiesFactory;
import com.quadalix.seltania.view.tasks.editors.TaskPropertyEditor;
import com.quadalix.seltania.view.tasks.editors.TaskPropertyEditorLifecycleListener;
import com.quadalix.seltania.view.tasks.editors.TaskPropertyEditorMode;
import com.quadalix.seltania.widgets.calendar.CalendarSelectionOverlay;
import com.quadalix.seltania.widgets.task.TapForDetailsOverlay;
import com.quadalix.seltania.widgets.task.TapForDetailsOverlay.TapForDetailsOverlayEventListener;
import com.quadalix.seltania.widgets.task.TaskPriorityPopup;
import com.quadalix.seltania.widgets.task.TaskPriorityPopup.TaskChangedViaPopupEvent;
import com.quadalix.seltania.widgets.text.ClearableEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Acts as its own listener for clicks, keys, focus, editor lifecycle, overlay taps and priority
 * popup changes, so every callback below works directly on the one task field.
 */
public class NewTaskActivity extends Abstract2DoActivity implements TextWatcher, View.OnClickListener,
		View.OnFocusChangeListener, View.OnKeyListener, TaskPropertyEditorLifecycleListener, TapForDetailsOverlayEventListener,
		TaskChangedViaPopupEvent {

	// REQUEST CODES FOR CONTACTS

	// - Request codes
	private static final int PICK_CONTACT_REQUEST = 0x5B23;
	/**
	 * Both contact request codes are routed to applyContactResult and differ from the three-digit
	 * codes used for the editor sub-activities, so the switch in handleActivityResult keeps them
	 * apart.
	 */
	private static final int NEW_CONTACT_REQUEST = 0x5B24;

	// EXTRAS, KEYS FOR SAVED INSTANCE STATE AND DRAFTS
	
	public static final String CALENDAR_ID_EXTRA = "calendar.ID";
	/**
	 * Read in initFromIntent as the id of the parent task that the new item is created under.
	 */
	public static final String TASK_ID_EXTRA = "task.ID";
	/**
	 * Holds the same key string as TASK_ID_EXTRA and labels the id handed back in result intents
	 * when the screen finishes.
	 */
	public static final String TASK_ID_ALT_EXTRA = "task.ID";
	/**
	 * Due date in milliseconds. initFromIntent applies it once and then removes it from the
	 * intent, so a later re-init does not apply it again.
	 */
	public static final String TASK_DUE_DATE_EXTRA = "task.DueDate";

	/**
	 * These keys are shared by the preference-backed draft (saveDraft, restoreDraft,
	 * clearDraftPrefs) and by the instance-state bundle (onSaveInstanceState,
	 * onRestoreInstanceState); the bundle never uses the back-photo key.
	 */
	public static final String DRAFT_TASK_KEY = "nta.TASK";
	public static final String DRAFT_ALARMS_KEY = "nta.ALRS";
	public static final String DRAFT_PARENT_ID_KEY = "nta.TASK_PARENT_ID";
	public static final String DRAFT_CALENDAR_ID_KEY = "nta.CAL_ID";
	public static final String DRAFT_PROPERTIES_VISIBLE_KEY = "nta.PLAE";
	public static final String DRAFT_SCROLL_KEY = "nta.PLSP";
	public static final String DRAFT_EXTRA_PROPS_KEY = "nta.EXTRAPROPS";
	public static final String DRAFT_PHOTO_KEY = "nta.PHOTO";
	public static final String DRAFT_BACK_PHOTO_KEY = "nta.BPHOTO";
	
	// REQUEST CODES
	public static final int ACTION_REQUEST = 0x0385;

	// - UI Elements
	private LinearLayout titleContainer;
	/**
	 * Dimming layer shown beneath the priority popup; a tap on it dismisses the popup in onClick.
	 */
	private FrameLayout overlayLayout;
	ScrollView scrollView;
	/**
	 * Created lazily by ensureCalendarOverlay and set back to null after every selection or
	 * cancel, so each calendar pick builds a fresh overlay.
	 */
	private CalendarSelectionOverlay calendarOverlay;
	/**
	 * Non-null only while the priority popup is up. onBackPressed checks it before saving a draft,
	 * so back closes the popup first.
	 */
	private TaskPriorityPopup priorityPopup;
	/**
	 * Action kind chosen in one of the action dialogs and held until the contact screen replies;
	 * applyContactResult copies it onto the task and then resets it to null.
	 */
	ActionType actionType;
	boolean pendingSave;
	private TapForDetailsOverlay tapDetailsOverlay;

	// - Tracking data
	private File photoFile; 
	/**
	 * Set from photoFile after a camera or gallery result. saveTaskToDb attaches it to the stored
	 * task, and its presence makes onSaveClicked run the save as a long task.
	 */
	private File backPhotoFile; 

	/**
	 * The last onActivityResult arguments, kept until onResume hands them to handleActivityResult.
	 */
	private int requestCode;
	private int resultCode;
	private Intent resultIntent;
	/**
	 * Cleared at the start of handleActivityResult, so a stored result is applied at most once
	 * even if onResume runs again.
	 */
	private boolean hasResult;
	
	// - Activity data
	private Calendar calendar;
	/**
	 * When set, the new item is created under this task. Its type decides which editors are hidden
	 * and, for a checklist, whether the screen resets for another entry after saving.
	 */
	private Task parentTask;
	/**
	 * The item being built. Every editor, dialog and result handler writes into this one instance,
	 * and it is replaced by a new Task after a checklist save or a draft clear.
	 */
	Task task;

	private ImageView typeIcon;

	private ImageView priorityIcon;

	private ImageView starIcon;

	ClearableEditText titleEdit;

	private Button visibilityToggle;

	private LinearLayout propertiesContainer;
	/**
	 * Whether properties configured as not visible are shown as well; flipped by the toggle
	 * button.
	 */
	private boolean propertiesVisible;

	/**
	 * True right after onCreate so the first onResume can skip initFromIntent. onResume resets it,
	 * so every later resume rebuilds the editors.
	 */
	private boolean initialized;
	/**
	 * Id of the last item saved while adding entries under a checklist. It is returned as the
	 * result on leaving, so the caller learns what was added.
	 */
	private String checklistParentId;

	/**
	 * Scroll offset to restore; onResume applies it only when it is above zero.
	 */
	int scrollPosition;

	/**
	 * Keeps the calendar editor visible under a parent task. initFromIntent forces it on whenever
	 * there is no parent.
	 */
	private boolean showHiddenProperties;

	/**
	 * Raw list of Alarm objects from the alarms editor. saveTaskToDb stores them one by one after
	 * the task has an id.
	 */
	private ArrayList alarms;
	
	/**
	 * Set when the screen is launched with the WIDGET_ADD_ICON extra. In that mode no draft is
	 * read or written, and finishing refreshes the widgets.
	 */
	private boolean widgetMode = false;

	/**
	 * Defaults are set here, before onCreate runs, so share-intent extras can be written into task
	 * straight away.
	 */
	public NewTaskActivity() {
		task = new Task();
		propertiesVisible = true;
		initialized = false;
		scrollPosition = 0;
		alarms = new ArrayList();
		widgetMode = false;
	}

	/**
	 * Sends every recurrence field of the task to RepeatEditorActivity under request 918, and
	 * applyRepeatResult reads the same keys back. As in the other launchers, the title falls back
	 * to the hint when the field is empty.
	 */
	private void openRepeatEditor() {
		Intent iRepeatActivity = new Intent(NewTaskActivity.this, RepeatEditorActivity.class);
		iRepeatActivity.putExtra("rpt.TITLE", TextUtils.isEmpty(this.titleEdit.getText().toString()) ? this.titleEdit.getHint() : this.titleEdit.getText().toString());
		iRepeatActivity.putExtra("rpt.TYPE", this.task.getTaskType());
		iRepeatActivity.putExtra("rpt.REC", this.task.getRecurrence());
		iRepeatActivity.putExtra("rpt.REC_END_DATE", this.task.getRecurrenceEndDate());
		iRepeatActivity.putExtra("rpt.REC_ENDS", this.task.getRecurrenceEnds());
		iRepeatActivity.putExtra("rpt.REC_FROM", this.task.getRecurrenceFrom());
		iRepeatActivity.putExtra("rpt.REC_VALUE", this.task.getRecurrenceValue());	
		iRepeatActivity.putExtra("rpt.REC_RPT_CURR", this.task.getRecurrenceRepetitions());	
		iRepeatActivity.putExtra("rpt.REC_RPT_ORIG", this.task.getRecurrenceRepetitionsOrig());	
		startActivityForResult(iRepeatActivity, 918);
	}

	/**
	 * Reloads calendar and parent from the ids stored on the task instead of reusing the fields.
	 * It disables the title field while the overlay is up, and each handled overlay callback
	 * enables it again.
	 */
	private void selectCalendar() {
		hideKeyboard(titleEdit);		
		calendar = A2DOApplication.getDatabase().getCalendar(this.task.getCalendarId());
		parentTask = TextUtils.isEmpty(this.task.getParent()) ? null : A2DOApplication.getDatabase().getTask(this.task.getParent());
		titleEdit.setEnabled(false);
		ensureCalendarOverlay();
		calendarOverlay.show(calendar, parentTask, this.task.getTaskType() == TaskType.TODO);
	}

	/**
	 * Builds the overlay at most once per selection. Every handled callback nulls the field, so
	 * the next selectCalendar gets a new overlay.
	 */
	private void ensureCalendarOverlay() {
		if (calendarOverlay == null) {
			calendarOverlay = new CalendarSelectionOverlay(NewTaskActivity.this, A2DOApplication.getDatabase());
			calendarOverlay.setEventListener(new CalendarSelectionOverlay.CalendarSelectionOverlayEventListener() {

				@Override
				public void onSelectSameCalendar() {

				}

				@Override
				public void onSelectNoCalendar() {

				}

				@Override
				public void onSelectRootTask(Task selectedRootTask) {

				}

				@Override
				public void onSelectRootCalendar(Calendar selectedCalendar) {

				}

				@Override
				public void onSelectSameRootTask(Task selectedTask) {
					// Keeps the current calendar if one is loaded, otherwise uses the default one,
					// and makes the picked task the parent.
					if (calendar != null ) 
						setCalendarAndParent(calendar, selectedTask);
					else
						setCalendarAndParent(getDefaultCalendar(), selectedTask);
					calendarOverlay = null;
					titleEdit.setEnabled(true);
				}

				@Override
				public void onSelectSameRootCalendar(Calendar selectedCalendar) {
					// When a current calendar exists, the picked calendar is ignored and only the
					// current parent is kept.
					if (calendar != null ) 
						setCalendarAndParent(calendar, parentTask);
					else
						setCalendarAndParent(selectedCalendar, parentTask);
					calendarOverlay = null;
					titleEdit.setEnabled(true);
				}

				@Override
				public void onSelectCalendar(Calendar selectedCalendar) {
					// Picking a calendar directly drops any parent task.
					setCalendarAndParent(selectedCalendar, null);
					calendarOverlay = null;
					titleEdit.setEnabled(true);
				}

				@Override
				public void onSelectTask(Task selectedTask) {
					if (calendar != null ) 
						setCalendarAndParent(calendar, selectedTask);
					else
						setCalendarAndParent(getDefaultCalendar(), selectedTask);
					calendarOverlay = null;
					titleEdit.setEnabled(true);
				}

				@Override
				public void onCancelSelection() {
					calendarOverlay = null;
					titleEdit.setEnabled(true);
				}
			});
		}
	}

	/**
	 * Passes the normalized due and start dates along with the current alarm list. The reply comes
	 * back under request 916 and is handled by applyAlarmsResult.
	 */
	private void openAlarmsEditor() {
		Intent iAlarmsActivity = new Intent(NewTaskActivity.this, AlarmsEditorActivity.class);
		iAlarmsActivity.putExtra("alr.DUE_DATE", TimeUtils.normalizeDate(task.getDueDate()));
		iAlarmsActivity.putExtra("alr.START_DATE", TimeUtils.normalizeDate(task.getStartDate()));
		iAlarmsActivity.putExtra("alr.TYPE", task.getTaskType());
		iAlarmsActivity.putExtra("alr.ALARMS", alarms);
		iAlarmsActivity.putExtra("alr.TITLE", TextUtils.isEmpty(this.titleEdit.getText().toString()) ? this.titleEdit.getHint() : this.titleEdit.getText().toString());		
		startActivityForResult(iAlarmsActivity, 916);
	}

	/**
	 * Request 911. applyDueDateResult reads the reply under the same sde.TIME key.
	 */
	private void openDueDateEditor() {
		Intent iDueDateActivity = new Intent(NewTaskActivity.this, DueDateEditorActivity.class);
		iDueDateActivity.putExtra("sde.TIME", this.task.getDueDate());
		iDueDateActivity.putExtra("sde.TYPE", this.task.getTaskType());
		iDueDateActivity.putExtra("sde.TITLE", TextUtils.isEmpty(this.titleEdit.getText().toString()) ? this.titleEdit.getHint() : this.titleEdit.getText().toString());		
		startActivityForResult(iDueDateActivity, 911);
	}


	/**
	 * The URL goes out under the urle.TIME key, and applyUrlResult reads it back under the same
	 * key for request 920.
	 */
	private void openUrlEditor() {
		Intent iUrlActivity = new Intent(NewTaskActivity.this, URLEditorActivity.class);
		iUrlActivity.putExtra("urle.TIME", this.task.getUrl());
		iUrlActivity.putExtra("urle.TYPE", this.task.getTaskType());
		iUrlActivity.putExtra("urle.TITLE", TextUtils.isEmpty(this.titleEdit.getText().toString()) ? this.titleEdit.getHint() : this.titleEdit.getText().toString());		
		startActivityForResult(iUrlActivity, 920);
	}
	

	/**
	 * Shares the sde.* keys with the date editor but uses request 915, so applyDueTimeResult
	 * merges the reply into the time of the due date.
	 */
	private void openDueTimeEditor() {
		Intent iDueTimeEditor = new Intent(NewTaskActivity.this, DueTimeEditorActivity.class);
		iDueTimeEditor.putExtra("sde.TIME", this.task.getDueDate());
		iDueTimeEditor.putExtra("sde.TYPE", this.task.getTaskType());
		iDueTimeEditor.putExtra("sde.TITLE", TextUtils.isEmpty(this.titleEdit.getText().toString()) ? this.titleEdit.getHint() : this.titleEdit.getText().toString());		
		startActivityForResult(iDueTimeEditor, 915);		
	}
	

	/**
	 * Request 913; the reply is handled by applyStartDateResult.
	 */
	private void openStartDateEditor() {
		Intent iStartDateActivity = new Intent(NewTaskActivity.this, StartDateEditorActivity.class);
		iStartDateActivity.putExtra("sde.TIME", this.task.getStartDate());
		iStartDateActivity.putExtra("sde.TYPE", this.task.getTaskType());
		iStartDateActivity.putExtra("sde.TITLE", TextUtils.isEmpty(this.titleEdit.getText().toString()) ? this.titleEdit.getHint() : this.titleEdit.getText().toString());		
		startActivityForResult(iStartDateActivity, 913);
	}

	
	/**
	 * Request 903; the reply is handled by applyNotesResult.
	 */
	private void openNoteEditor() {
		Intent iNoteActivity = new Intent(NewTaskActivity.this, NoteEditorActivity.class);
		iNoteActivity.putExtra("note.TEXT", this.task.getNotes());
		iNoteActivity.putExtra("note.TYPE", this.task.getTaskType());
		iNoteActivity.putExtra("note.TITLE", TextUtils.isEmpty(this.titleEdit.getText().toString()) ? this.titleEdit.getHint() : this.titleEdit.getText().toString());		
		startActivityForResult(iNoteActivity, 903);
	}

	/**
	 * The option order must match the switch below: indexes 0 to 5 map to call, SMS, email, web,
	 * visit and search.
	 */
	final void showActionPicker() {
		final String[] options = { getString(R.string.aca_call), getString(R.string.aca_sms), getString(R.string.aca_email),
				getString(R.string.aca_www), getString(R.string.aca_visit), getString(R.string.aca_google) };

		hideKeyboard(titleEdit);
		AlertDialog.Builder builder = new AlertDialog.Builder(NewTaskActivity.this);
		builder.setTitle(getString(R.string.dli_title));
		// Passing -1 pre-checks no item, so any tap counts as a choice.
		builder.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				switch (item) {
				case 0:
					showCallActionDialog();
					break;
				case 1:
					showSmsActionDialog();
					break;
				case 2:
					showEmailActionDialog();
					break;
				case 3:
					showWwwActionDialog();
					break;
				case 4:
					showVisitActionDialog();
					break;
				case 5:
					showGoogleAction();
					break;
				}
			}			
		});
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Sets actionType first, so openContactPicker can narrow the picker and applyContactResult can
	 * store the kind. Cancelling the dialog only drops the pending kind and leaves the task
	 * untouched.
	 */
	final void showCallActionDialog() {
		actionType = ActionType.CALL;

		final String[] options = { getString(R.string.nealb_title), getString(R.string.nealn_title), getString(R.string.nealph_title),
				getString(R.string.aca_cancel) };

		hideKeyboard(titleEdit);

		AlertDialog.Builder builder = new AlertDialog.Builder(NewTaskActivity.this);
		builder.setTitle(getString(R.string.aca_call));
		builder.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				switch (item) {
				case 0:
					pickNearbyLocation();
					break;
				case 1:
					createContact();
					break;
				case 2:
					openContactPicker();
					break;
				case 3:
					// The cancel option only drops the pending kind and leaves the task untouched.
					actionType = null;
					break;
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				actionType = null;
			}
		});
		dialog.show();

	}

	/**
	 * Offers the same choices as the call dialog; only the contact picker differs, asking for
	 * email entries.
	 */
	final void showEmailActionDialog() {
		actionType = ActionType.EMAIL;

		final String[] options = { getString(R.string.nealb_title), getString(R.string.nealn_title), getString(R.string.nealEm_title),
				getString(R.string.aca_cancel) };

		hideKeyboard(titleEdit);

		AlertDialog.Builder builder = new AlertDialog.Builder(NewTaskActivity.this);
		builder.setTitle(getString(R.string.aca_email));
		builder.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				switch (item) {
				case 0:
					pickNearbyLocation();
					break;
				case 1:
					createContact();
					break;
				case 2:
					openContactPicker();
					break;
				case 3:
					actionType = null;
					break;
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				actionType = null;
			}
		});
		dialog.show();
	}

	/**
	 * Only shows a message. Dismissing it clears the pending kind, so no action is stored on the
	 * task.
	 */
	final void showGoogleAction() {
		actionType = ActionType.GOOGLE;

		AppTools.showDialog(this, 2131493116, R.string.negu_title, "", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				actionType = null;
			}
		});
	}

	/**
	 * For SMS the picker gets the phone content type, as for calls.
	 */
	final void showSmsActionDialog() {
		actionType = ActionType.SMS;

		final String[] options = { getString(R.string.nealb_title), getString(R.string.nealn_title), getString(R.string.nealph_title),
				getString(R.string.aca_cancel) };

		hideKeyboard(titleEdit);

		AlertDialog.Builder builder = new AlertDialog.Builder(NewTaskActivity.this);
		builder.setTitle(getString(R.string.aca_sms));
		builder.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				switch (item) {
				case 0:
					pickNearbyLocation();
					break;
				case 1:
					createContact();
					break;
				case 2:
					openContactPicker();
					break;
				case 3:
					actionType = null;
					break;
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				actionType = null;
			}
		});
		dialog.show();
	}

	/**
	 * Sets the visit kind and offers the nearby, new-contact and contact-pick routes, as the other
	 * action dialogs do.
	 */
	final void showVisitActionDialog() {
		actionType = ActionType.VISIT;

		final String[] options = { getString(R.string.nealb_title), getString(R.string.nealn_title), getString(R.string.nealpl_title), getString(R.string.nealad_title),
				getString(R.string.aca_cancel) };

		hideKeyboard(titleEdit);

		AlertDialog.Builder builder = new AlertDialog.Builder(NewTaskActivity.this);
		builder.setTitle(getString(R.string.aca_visit));
		builder.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				switch (item) {
				case 0:
					pickNearbyLocation();
					break;
				case 1:
					createContact();
					break;
				case 2:
				case 3:
					openContactPicker();
					break;
				case 4:
					actionType = null;
					break;
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				actionType = null;
			}
		});
		dialog.show();

	}

	/**
	 * Web action. openContactPicker leaves the picker type unset for this kind, so the picker
	 * lists contacts in general.
	 */
	final void showWwwActionDialog() {
		actionType = ActionType.WWW;

		final String[] options = { getString(R.string.nealb_title), getString(R.string.nealn_title), getString(R.string.nealBM_title), getString(R.string.aca_cancel) };

		hideKeyboard(titleEdit);

		AlertDialog.Builder builder = new AlertDialog.Builder(NewTaskActivity.this);
		builder.setTitle(getString(R.string.aca_www));
		builder.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				switch (item) {
				case 0:
					pickNearbyLocation();
					break;
				case 1:
					createContact();
					break;
				case 2:
					openContactPicker();
					break;
				case 3:
					actionType = null;
					break;
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				actionType = null;
			}
		});
		dialog.show();
	}

	final void pickNearbyLocation() {
		final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		final long startTime = System.currentTimeMillis();
		final LocationListener nearbyListener = new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(Location location) {

			}
		};
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, nearbyListener);

		AppTools.runLongTask(NewTaskActivity.this, new AppTools.LongTask() {

			@Override
			public void doTask() {
				while (System.currentTimeMillis() - startTime < 5000) {

				}
				locationManager.removeUpdates(nearbyListener);
			}
		});

	}

	/**
	 * Narrows the pick to phone entries for call and SMS, or to email entries for email. If
	 * launching with a type throws, it retries with the plain contacts pick; the reply comes back
	 * under PICK_CONTACT_REQUEST.
	 */
	final void openContactPicker() {
		try {
			Intent i = new Intent(Intent.ACTION_PICK, android.provider.ContactsContract.Contacts.CONTENT_URI);
			if (actionType == ActionType.CALL || actionType == ActionType.SMS) {
				i.setType(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
			} else if (actionType == ActionType.EMAIL) {
				i.setType(android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
			} else if (actionType == ActionType.WWW) {
				
			}
			startActivityForResult(i, PICK_CONTACT_REQUEST);
		} catch (Exception e) {
			Intent i2 = new Intent(Intent.ACTION_PICK, android.provider.ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(i2, PICK_CONTACT_REQUEST);
		}
	}

	/**
	 * Opens the contacts insert screen; its reply is handled exactly like a picked contact.
	 */
	final void createContact() {
		Intent i = new Intent(Intent.ACTION_INSERT, android.provider.ContactsContract.Contacts.CONTENT_URI);
		try {
			startActivityForResult(i, NEW_CONTACT_REQUEST);
		} catch (Exception e) {
			AppTools.showToast(NewTaskActivity.this, "Could not find a suitable app for creating a new contact entry", false);
		}
	}

	/**
	 * Fills the title only when the user has left it blank, so a typed title is never overwritten.
	 * Any exception is swallowed.
	 */
	final void updateActionTitle() {
		try {
			if (task == null)
				return;
			if (task.getActionType() == null) return;
			if ((titleEdit.getText() == null || titleEdit.getText().toString().trim().length() == 0)) {
				switch (task.getActionType()) {
				case NONE:
					break;
				case CALL:
				case ENTERED_CALL:
					titleEdit.setText(String.format("%s: %s", getString(R.string.aca_call), buildActionLabel()));
					break;
				case EMAIL:
				case ENTERED_MAIL:
					titleEdit.setText(String.format("%s: %s", getString(R.string.aca_email), buildActionLabel()));
					break;
				case GOOGLE:
					titleEdit.setText(String.format("%s: %s", getString(R.string.aca_google), buildActionLabel()));
					break;
				case SMS:
				case ENTERED_SMS:
					titleEdit.setText(String.format("%s: %s", getString(R.string.aca_sms), buildActionLabel()));
					break;
				case VISIT:
				case ENTERED_VISIT:
					titleEdit.setText(String.format("%s: %s", getString(R.string.aca_visit), buildActionLabel()));
					break;
				case WWW:
				case ENTERED_WWW:
					titleEdit.setText(String.format("%s: %s", getString(R.string.aca_www), buildActionLabel()));
					break;
				default:
					titleEdit.setText(String.format("%s: %s", task.getActionType().name(), buildActionLabel()));
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Prefers the action title, such as a contact's display name, and falls back to the action
	 * value.
	 */
	private String buildActionLabel() {
		if (task == null)
			return "";
		else
			return "" + (task.getActionTitle() != null && !TextUtils.isEmpty(task.getActionTitle()) ? task.getActionTitle() : task.getActionValue());

	}

	/**
	 * Sets the task's action to none, empties the stored value and title, then clears
	 * the pending kind and hands the task back to the editors.
	 */
	final void clearAction() {
		task.setActionType(ActionType.NONE);
		task.setActionValue("");
		task.setActionTitle("");
		updateActionTitle();

		actionType = null;
		refreshPropertyEditors();

	}

	/**
	 * Writes a draft only when isTaskEmpty returns true, meaning the task holds content; otherwise
	 * it removes every draft key so an old draft cannot come back. Gson stores the task and the
	 * alarm list as JSON, and the TypeToken keeps the list's Alarm element type. Photos are stored
	 * as absolute paths.
	 */
	private void saveDraft() {
		if (widgetMode == true) return ;
		
		SharedPreferences prefs = AppSettings.getPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();
		if (task != null && isTaskEmpty()) {
			Gson gson = new Gson();
			edit.putString(DRAFT_TASK_KEY, gson.toJson(task));
			if (parentTask != null) edit.putString(DRAFT_PARENT_ID_KEY, parentTask.getId());
				else edit.remove(DRAFT_PARENT_ID_KEY);
			edit.putString(DRAFT_CALENDAR_ID_KEY, calendar.getId());
			edit.putBoolean(DRAFT_PROPERTIES_VISIBLE_KEY, propertiesVisible);
			java.lang.reflect.Type listType = new TypeToken<ArrayList<Alarm>>() {}.getType();			
			edit.putString(DRAFT_ALARMS_KEY, gson.toJson(alarms,listType));		
			edit.putInt(DRAFT_SCROLL_KEY, scrollView.getScrollY());
			edit.putBoolean(DRAFT_EXTRA_PROPS_KEY, showHiddenProperties);
			edit.putString(DRAFT_PHOTO_KEY, photoFile != null ? photoFile.getAbsolutePath() : null);
			edit.putString(DRAFT_BACK_PHOTO_KEY, backPhotoFile != null ? backPhotoFile.getAbsolutePath() : null);		
			AppTools.showToast(this, getString(R.string.neol_draft_saved), false);
		} else {
			edit.remove(DRAFT_TASK_KEY); 
			edit.remove(DRAFT_PARENT_ID_KEY); 
			edit.remove(DRAFT_CALENDAR_ID_KEY); 
			edit.remove(DRAFT_PROPERTIES_VISIBLE_KEY); 
			edit.remove(DRAFT_ALARMS_KEY);
			edit.remove(DRAFT_SCROLL_KEY);
			edit.remove(DRAFT_EXTRA_PROPS_KEY);
			edit.remove(DRAFT_PHOTO_KEY);
			edit.remove(DRAFT_BACK_PHOTO_KEY);
		}
		// commit writes synchronously, so the draft is stored before the activity finishes.
		edit.commit();
	}

		/**
		 * Decides whether the clear-draft menu item shows; widget launches never see a draft.
		 */
		private boolean hasSavedDraft() {
			if (widgetMode == true) return false;

		try {
			SharedPreferences prefs = AppSettings.getPreferences(this);
			return prefs.contains(DRAFT_TASK_KEY);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Mirrors saveDraft key by key. It sets initialized to false, so the next onResume rebuilds
	 * the editors around the restored task, and it recomputes the alarm count from the restored
	 * list.
	 */
	private void restoreDraft() {
		if (widgetMode == true) return ;

		SharedPreferences prefs = AppSettings.getPreferences(this);
		if (prefs.contains(DRAFT_TASK_KEY)) {
			initialized = false;
			Gson gson = new Gson();
			task = gson.fromJson(prefs.getString(DRAFT_TASK_KEY,""), Task.class);
			if (prefs.contains(DRAFT_PARENT_ID_KEY)) parentTask = A2DOApplication.getDatabase().getTask(prefs.getString(DRAFT_PARENT_ID_KEY,""));
			calendar = A2DOApplication.getDatabase().getCalendar(prefs.getString(DRAFT_CALENDAR_ID_KEY,""));
			// Held inverted here, because onCreate toggles it once after the restore.
			propertiesVisible = !prefs.getBoolean(DRAFT_PROPERTIES_VISIBLE_KEY, false);
			try {
				java.lang.reflect.Type listType = new TypeToken<ArrayList<Alarm>>() {}.getType();
				// A missing or unreadable alarms entry falls back to an empty list. Gson returns
				// null for an empty string, which the count below treats as zero alarms.
				alarms = gson.fromJson(prefs.getString(DRAFT_ALARMS_KEY,""), listType);
			} catch (Exception e) {
				alarms = new ArrayList();
			}
			task.setAlarmCount(alarms == null ? 0 : alarms.size());
			scrollPosition = prefs.getInt(DRAFT_SCROLL_KEY,0);
			showHiddenProperties = prefs.getBoolean(DRAFT_EXTRA_PROPS_KEY, false);
			// Photo paths are stored as null when there is no photo; the empty default then leaves
			// the file fields unset.
			if (!TextUtils.isEmpty(prefs.getString(DRAFT_PHOTO_KEY,""))) photoFile = new File(prefs.getString(DRAFT_PHOTO_KEY,""));
			if (!TextUtils.isEmpty(prefs.getString(DRAFT_BACK_PHOTO_KEY,""))) backPhotoFile = new File(prefs.getString(DRAFT_BACK_PHOTO_KEY,""));						
			AppTools.showToast(this, getString(R.string.neol_editing_draft), false);

		}
	}

	// Returns true when the task holds something worth keeping as a draft
	private boolean isTaskEmpty() {
		// Every listed field must be at its default for the task to count as blank, and even then
		// a non-empty image keeps it. An exception while reading the fields counts as blank.
		try {
			if (TextUtils.isEmpty(task.getTitle()) &&
				TextUtils.isEmpty(task.getTags()) &&
				TextUtils.isEmpty(task.getNotes()) &&
				task.getTaskType() == TaskType.TODO &&
				task.getActionType() == ActionType.NONE &&
				task.getPriority() == Priority.P0 &&
				TimeUtils.isNoDate(task.getStartDate()) &&
				TimeUtils.isNoDate(task.getDueDate()) &&
				task.getAlarmCount() == 0 &&
				task.getRecurrence() == 0 && 
				TextUtils.isEmpty(task.getUrl()) ) 					
				if (task.getImage() == null) return false;
				else if (task.getImage() != null && task.getImage().length <= 0) return false;				
			
			return true;
		} catch (Exception e) {
			return false;
		}		
	}

	private void showMessageDialog(int msgId) {
		AppTools.showDialog(this, msgId, 0, "", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		});
	}

	/**
	 * A null calendar falls back to the default. The parent is stored on the task as its id, or as
	 * an empty string for none. Afterwards the editors get the task, the visibility rules are
	 * reapplied for the new parent, and the menu is rebuilt because the checklist item depends on
	 * the parent.
	 */
	private void setCalendarAndParent(Calendar newCalendar, Task newParent) {		
		if (newCalendar == null) newCalendar = getDefaultCalendar();
		
		calendar = newCalendar;
		parentTask = newParent;
		if (newCalendar != null) task.setCalendarId(newCalendar.getId());
		task.setParent(newParent == null ? "" : newParent.getId());
		refreshPropertyEditors();
		applyVisibilityRules();
		invalidateOptionsMenu();
	}
	
	/**
	 * Handles request 921. getPhotoPath prefers the file prepared by capturePhoto and otherwise
	 * resolves the path from the result intent. A thumbnail compressed at
	 * quality 100 becomes the task image; a failure there leaves the image unchanged.
	 */
	private void applyCameraPhoto(Intent resultData) {
		if (photoFile != null || resultData != null) {
			photoFile = new File(getPhotoPath(resultData));
			if (photoFile != null) {
				try {
					Bitmap thumb = ImageUtils.createThumbnailFromFile(photoFile.getAbsolutePath());
					task.setImage(ImageUtils.compressBitmapToJpeg(thumb,100));
				} catch (Exception e) {
				}
			}
		}
		backPhotoFile = photoFile;
		// Now refresh the UI!
		refreshPropertyEditors();
	}
	
	/**
	 * Handles request 922. It looks up the file path of the picked image through the media DATA
	 * column. Any failure, such as a null cursor or a missing column, leaves photoFile and
	 * backPhotoFile null and keeps the old task image.
	 */
	private void applyGalleryPhoto(Intent resultData) {
		photoFile = null;
		// Load our image file, check if good and assign...
		if (resultData != null) {
			try {
				Uri selectedImage = resultData.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				String picturePath;
				try {
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					picturePath = cursor.getString(columnIndex);
				} finally {
					cursor.close();
				}
				photoFile = new File(picturePath);

				Bitmap thumb = ImageUtils.createThumbnailFromFile(photoFile.getAbsolutePath());

				task.setImage(ImageUtils.compressBitmapToJpeg(thumb,100));
			} catch (Exception e) { 
				photoFile = null;
			}					
		}
		backPhotoFile = photoFile;
		
		// Now refresh the UI!
		refreshPropertyEditors();
	}

	/**
	 * Closes any open popup first so only one exists, shows the dim overlay, and anchors the new
	 * popup under the tapped icon. The popup edits task directly and reports back through
	 * onTaskChanged.
	 */
	private void showPriorityPopup(View v) {
		if (priorityPopup != null) {
			priorityPopup.dismiss();
			priorityPopup = null;
		}
		if (overlayLayout != null)
			overlayLayout.setVisibility(View.VISIBLE);

		priorityPopup = new TaskPriorityPopup(NewTaskActivity.this, task, true);
		priorityPopup.setAnimationStyle(0);
		priorityPopup.showAsDropDown(v);
		priorityPopup.setTaskChangedListener(this);
		priorityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				overlayLayout.setVisibility(View.GONE);
			}
		});
	}


	@Override
	public void refreshUi() {

	}

	/**
	 * Handles request 918. Each recurrence field is copied back, with a fallback when its extra is
	 * missing; a task that has no due date is then given today's date.
	 */
	private void applyRepeatResult(Intent resultData) {
		task.setRecurrence(resultData.getIntExtra("rpt.REC", 0));
		task.setRecurrenceFrom(resultData.getIntExtra("rpt.REC_FROM", 1));
		task.setRecurrenceEnds(resultData.getIntExtra("rpt.REC_ENDS", 0));
		task.setRecurrenceEndDate(resultData.getLongExtra("rpt.REC_END_DATE", 6406192800000L));
		task.setRecurrenceRepetitions(resultData.getIntExtra("rpt.REC_RPT_CURR", 0));
		task.setRecurrenceRepetitionsOrig(resultData.getIntExtra("rpt.REC_RPT_ORIG", 0));
		task.setRecurrenceValue(resultData.getIntExtra("rpt.REC_VALUE", 0));
		if (TimeUtils.isNoDate(task.getDueDate())) task.setDueDate(TimeUtils.today());
		refreshPropertyEditors();
	}
	
	/**
	 * Handles request 916 and replaces the whole list. If the extra is absent the list becomes
	 * null, and the old alarm count stays on the task.
	 */
	private void applyAlarmsResult(Intent resultData) {
		this.alarms = (ArrayList) resultData.getSerializableExtra("alr.ALARMS");
		if (this.alarms != null) {
			try {
				task.setAlarmCount(this.alarms.size());
			} catch (Exception e) {
				task.setAlarmCount(0);
			}
		}
		refreshPropertyEditors();		
	}

	/**
	 * Dispatches the stored result by request code to the matching apply method. A result that is
	 * not OK is dropped after hasResult is cleared. Picked and newly created contacts share one
	 * handler.
	 */
	private void handleActivityResult() {
		this.hasResult = false;
		if (this.resultCode != Activity.RESULT_OK) return;
		
		switch (requestCode) {
		case 918:
			applyRepeatResult(this.resultIntent);
			break;

		case 916:
			applyAlarmsResult(this.resultIntent);
			break;

		case 903:
			applyNotesResult(this.resultIntent);
			break;

		case 913:
			applyStartDateResult(this.resultIntent);
			break;

		case 915:
			applyDueTimeResult(this.resultIntent);
			break;

		case 911:
			applyDueDateResult(this.resultIntent);
			break;

		case 907:
			applyTagsResult(this.resultIntent);
			break;

		case 909:
			applyLocationsResult(this.resultIntent);
			break;

		case 920:
			applyUrlResult(this.resultIntent);
			break;

		case 921:
			applyCameraPhoto(this.resultIntent);
			break;
			
		case 922:
			{
				applyGalleryPhoto(this.resultIntent);
				break;		
			}
		case (PICK_CONTACT_REQUEST):
		case (NEW_CONTACT_REQUEST):
			applyContactResult(this.resultIntent);
			break;
		}			
	}

	/**
	 * Stores the raw tag string under the same tge.TGRAW key that openTagsEditor sent out.
	 */
	private void applyTagsResult(Intent resultData) {
		if (resultData != null && task != null) task.setTags(resultData.getStringExtra("tge.TGRAW"));
		refreshPropertyEditors();
	}

	/**
	 * Editors are tagged with their TaskProperty in initFromIntent, and that tag drives these
	 * rules. Under a parent, the type editor is always hidden and the calendar editor is hidden
	 * unless showHiddenProperties is set; under a checklist parent the start, due, time and repeat
	 * editors are hidden too. Otherwise an editor is hidden only when its property is marked not
	 * visible and the extra properties are collapsed.
	 */
	private void applyVisibilityRules() {
		if (propertiesContainer == null) return;
		for (int i = 0; i < propertiesContainer.getChildCount(); i++) {
			View v = propertiesContainer.getChildAt(i);						
			if (v == null || !(v instanceof TaskPropertyEditor)) continue;
			TaskPropertyEditor editor = (TaskPropertyEditor) v;
			TaskProperty property = (TaskProperty) editor.getView().getTag();
			
			if (property == null) continue;
			if (parentTask != null) {
				if (property.getPropertyType() == TaskPropertyType.TYPE)
					v.setVisibility(View.GONE);
				else if (property.getPropertyType() == TaskPropertyType.CALENDAR && !showHiddenProperties)
					v.setVisibility(View.GONE);
				else if (parentTask.getTaskType() == TaskType.CHECKLIST) {
					if (property.getPropertyType() == TaskPropertyType.START ||
						property.getPropertyType() == TaskPropertyType.DUE ||
						property.getPropertyType() == TaskPropertyType.TIME ||
						property.getPropertyType() == TaskPropertyType.REPEAT)
					v.setVisibility(View.GONE);
					else v.setVisibility(!property.isVisible() && !propertiesVisible ? View.GONE : View.VISIBLE);
				} else
					v.setVisibility(!property.isVisible() && !propertiesVisible ? View.GONE : View.VISIBLE);
			} else
				v.setVisibility(!property.isVisible() && !propertiesVisible ? View.GONE : View.VISIBLE);
		}
		
	}
	
	/**
	 * In widget mode it resets the flag and asks the widgets to refresh in the background before
	 * finishing.
	 */
	private void finishEditing() {
		if (widgetMode) {
			widgetMode = false;
			WidgetTools.updateWidgetsInBackground(this);
			finish();
		} else finish();
	}

	/**
	 * Handles request 909 and stores the raw locations string under the key openLocationsEditor
	 * used.
	 */
	private void applyLocationsResult(Intent resultData) {
		if (resultData != null && task != null) task.setLocations(resultData.getStringExtra("loe.TGRAW"));
		refreshPropertyEditors();
	}

	/**
	 * Resolves calendar first. A built-in or smart calendar from the intent is not kept as the
	 * target: it becomes a due date of today or a star, and the default calendar replaces it,
	 * while a normal calendar becomes the remembered account. The parent, calendar id and optional
	 * due date then go onto the task. Finally the editor list is rebuilt from the database's
	 * property list, with each editor tagged by its property and using this activity as its
	 * lifecycle listener.
	 */
	private void initFromIntent() {
		if (getIntent() != null &&
				getIntent().hasExtra(CALENDAR_ID_EXTRA)) {
			calendar = A2DOApplication.getDatabase().getCalendar(getIntent().getStringExtra(CALENDAR_ID_EXTRA));
			getIntent().removeExtra(CALENDAR_ID_EXTRA);
			if (task != null &&
					calendar != null && 
					(SystemCalendarUtils.isBuiltInCalendar(calendar) || calendar.isSmartCalendar()) ) {
				if (SystemCalendarUtils.isTodayCalendar(calendar)) task.setDueDate(TimeUtils.today(),false);
				if (SystemCalendarUtils.isStarredCalendar(calendar)) task.setStarred(true);				
				calendar = getDefaultCalendar();				
			} else if (calendar != null) {
				AppSettings.setAccountId(this, calendar.getId());
			}
		}

		if (calendar == null) {
			calendar = getDefaultCalendar();
		}
		
		if (getIntent().hasExtra(TASK_ID_EXTRA)) {
			parentTask = A2DOApplication.getDatabase().getTask(getIntent().getStringExtra(TASK_ID_EXTRA));
			getIntent().removeExtra(TASK_ID_EXTRA);
		}
				
		if (task == null) task = new Task();
		task.setCalendarId(calendar.getId());
		task.setParent(parentTask == null ? "" : parentTask.getId());
		
		if (getIntent().hasExtra("task.DueDate")) {
			task.setDueDate(getIntent().getLongExtra("task.DueDate", 0), false);
			getIntent().removeExtra("task.DueDate");
		}
		
		// Rebuilding from scratch lets repeated calls from onResume, a draft clear or a checklist
		// reset replace editors that are bound to an older task instance.
		propertiesContainer.removeAllViews();
		List<TaskProperty> propertiesList = A2DOApplication.getDatabase().getTaskProperties(false); 		
		for (TaskProperty property : propertiesList) {
			TaskPropertyEditor editor = TaskPropertiesFactory.create(this, A2DOApplication.getDatabase(), task, property.getPropertyType(), TaskPropertyEditorMode.CREATE);
			if (editor == null) continue;
			if (parentTask != null) {
				if (editor.getPropertyType() == TaskPropertyType.TYPE) {
					editor.getView().setVisibility(View.GONE);
					continue;
				} else if (editor.getPropertyType() == TaskPropertyType.CALENDAR && !showHiddenProperties) {
					editor.getView().setVisibility(View.GONE);
					continue;
				} else if (parentTask.getTaskType() == TaskType.CHECKLIST) {
					if (editor.getPropertyType() == TaskPropertyType.START ||
							editor.getPropertyType() == TaskPropertyType.DUE ||
							editor.getPropertyType() == TaskPropertyType.TIME ||
							editor.getPropertyType() == TaskPropertyType.REPEAT)
						editor.getView().setVisibility(View.GONE);
					else editor.getView().setVisibility(property.isVisible() ? View.VISIBLE : View.GONE);
				} else
					editor.getView().setVisibility(property.isVisible() ? View.VISIBLE : View.GONE);
			} else {
				// With no parent the flag is forced on, so if a parent is chosen later through the
				// calendar overlay, applyVisibilityRules still shows the calendar editor.
				showHiddenProperties = true;
				editor.getView().setVisibility(property.isVisible() ? View.VISIBLE : View.GONE);
			}
			editor.getView().setTag(property);
			editor.setEditorLifecycleListener(this);
			propertiesContainer.addView(editor.getView());
		}		
		// The toggle button is added back as the last child, because removeAllViews dropped it.
		propertiesContainer.addView(visibilityToggle);		
		// refreshViews also clears the parent when the task is a checklist or project.
		refreshViews();
		invalidateOptionsMenu();
	}

	private void applyUrlResult(Intent resultData) {
		if (resultData != null && task != null) task.setUrl(resultData.getStringExtra("urle.TIME"));
		refreshPropertyEditors();	 
	}

	/**
	 * Uses the remembered account id when it names a regular calendar. If that id is missing,
	 * built-in or smart, it falls back to the database default and remembers that default for next
	 * time. It returns null when the database has no default.
	 */
	private Calendar getDefaultCalendar() {
		Calendar cal;
		String accountId = AppSettings.getAccountId(this);
		if (accountId == null || TextUtils.isEmpty(accountId)) {
			cal = A2DOApplication.getDatabase().getDefaultCalendar();
		} else {
			cal = A2DOApplication.getDatabase().getCalendar(accountId);
			if (cal == null || SystemCalendarUtils.isBuiltInCalendar(cal) || cal.isSmartCalendar()) {
				cal = A2DOApplication.getDatabase().getDefaultCalendar();
				if (cal != null) AppSettings.setAccountId(this, cal.getId());
			}
		}
		return cal;
	}

	/**
	 * Handles request 913. When the extra is missing, the start date is set to the constant
	 * default.
	 */
	private void applyStartDateResult(Intent resultData) {
		if (resultData != null && task != null) 
			task.setStartDate(resultData.getLongExtra("sde.TIME", 6406192800000L));
		refreshPropertyEditors();		
	}

	/**
	 * Syncs the header with task: title text, type-specific title, hint and icon, star and
	 * priority icon. Checklists and projects are made top-level here, so both clear parentTask and
	 * the task's parent id.
	 */
	final void refreshViews() {
		onTextUpdated();
		try {
			titleEdit.setText(TextUtils.isEmpty(task.getTitle()) ? "" : task.getTitle());
			titleEdit.updateClearIcon();
			switch (task.getTaskType()) {
			case CHECKLIST:
				setTitle(R.string.neol_checklist_title);
				titleEdit.setHint(R.string.neol_checklist_title);
				typeIcon.setImageResource(R.drawable.tlo_checklist);
				parentTask = null;
				task.setParent("");
				break;
			case PROJECT:
				setTitle(R.string.neol_project_title);
				titleEdit.setHint(R.string.neol_project_title);
				typeIcon.setImageResource(R.drawable.tlo_project);
				parentTask = null;
				task.setParent("");
				break;
			case TODO:
				setTitle(R.string.neol_task_title);
				titleEdit.setHint(R.string.neol_task_title);
				typeIcon.setImageResource(R.drawable.tlo_task);
				break;
			}

			// The separate star icon shows only with a priority above P0; at P0 the priority icon
			// itself shows the star.
			if (task.isStarred() && task.getPriority() != Priority.P0) {
				starIcon.setVisibility(View.VISIBLE);
			} else
				starIcon.setVisibility(View.GONE);

			// Priority icons run in reverse order: P1 shows ti_priority_3 and P3 shows
			// ti_priority_1.
			switch (task.getPriority()) {
			case P0:
				if (task.isStarred()) {
					priorityIcon.setImageResource(R.drawable.tlo_star);					
				} else {
					priorityIcon.setImageResource(R.drawable.ti_priority_0);										
				}
				
				break;
				
			case P1:
				priorityIcon.setImageResource(R.drawable.ti_priority_3);				
				break;
			case P2:				
				priorityIcon.setImageResource(R.drawable.ti_priority_2);
				break;
			case P3:
				priorityIcon.setImageResource(R.drawable.ti_priority_1);		
				break;
			}
		} catch (Exception e) {}
	}

	/**
	 * Handles request 915. When the reply carries the default constant, the due date is kept but
	 * normalized; otherwise mergeDateAndTime merges the returned time of day into the existing due
	 * date.
	 */
	private void applyDueTimeResult(Intent resultData) {
		if (resultData != null && task != null) {
			long time = resultData.getLongExtra("sde.TIME", 6406192800000L);
			long date = time == 6406192800000L ? task.getDueDate() : TimeUtils.mergeDateAndTime( task.getDueDate(), time);
			long safeDate = time == 6406192800000L ? TimeUtils.normalizeDate(task.getDueDate()) : date;
			task.setDueDate(safeDate,false);
		}
		refreshPropertyEditors();
	}

	private void onTextUpdated() {
	}	

	/**
	 * Handles request 911. It stores the returned due date, or the default constant when the extra
	 * is absent.
	 */
	private void applyDueDateResult(Intent resultData) {
		if (resultData != null && task != null) {
			long time = resultData.getLongExtra("sde.TIME", 6406192800000L);
			task.setDueDate(time == 6406192800000L ? 6406192800000L : time);
		}
		refreshPropertyEditors();
	}

	/**
	 * Looks up every view by id and wires this activity as the listener. onCreate runs this inside
	 * a try, so a missing view leaves later fields null. The inner watcher resizes the title
	 * container before each text change.
	 */
	private void bindViews() {
		titleEdit = (ClearableEditText) findViewById(R.id.new_edit_title);
		visibilityToggle = (Button) findViewById(R.id.new_visibility_toggle);
		priorityIcon = (ImageView) findViewById(R.id.new_priority_type_icon);
		starIcon = (ImageView) findViewById(R.id.new_star_icon);
		typeIcon = (ImageView) findViewById(R.id.new_task_type_icon);
		scrollView = (ScrollView) findViewById(R.id.new_editor_scroller);
		propertiesContainer = (LinearLayout) findViewById(R.id.new_properties_editor);
		overlayLayout = (FrameLayout) findViewById(R.id.overlay_layout);
		titleContainer = (LinearLayout) findViewById(R.id.new_edit_title_container);
		overlayLayout.setOnClickListener(this);
		priorityIcon.setOnClickListener(this);
		starIcon.setOnClickListener(this);
		visibilityToggle.setOnClickListener(this);
		titleEdit.setOnFocusChangeListener(this);
		titleEdit.setOnKeyListener(this);
		titleEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				onTextUpdated();				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				adjustTitleHeight();
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
	}

	/**
	 * Handles request 903 and stores the note text under the key openNoteEditor sent.
	 */
	private void applyNotesResult(Intent resultData) {
		if (resultData != null && task != null) task.setNotes(resultData.getStringExtra("note.TEXT"));		
		refreshPropertyEditors();
	}
	
	/**
	 * Switches the title container to the three-line height from resources once the field reaches
	 * three lines, and uses the two-line height otherwise. Any error, such as layout params that
	 * are not LinearLayout ones, is swallowed.
	 */
	final void adjustTitleHeight() {	
		try {
			if (titleEdit != null && titleEdit.getLineCount() >= 3) ((LinearLayout.LayoutParams)titleContainer.getLayoutParams()).height = (int) getResources().getDimension(R.dimen.new_edit_title_3lines_height);						
			else if (titleEdit != null) ((LinearLayout.LayoutParams)titleContainer.getLayoutParams()).height =  (int) getResources().getDimension(R.dimen.new_edit_title_2lines_height);						
		} catch (Exception e) {
			
		}
	}

	/**
	 * Shared by both contact requests. The pending actionType goes onto the task, with the
	 * contact's display name as the title and its URI as the value. If the contact can't be read,
	 * both are emptied and a toast says so. Afterwards the title is filled if blank and the
	 * pending kind is cleared.
	 */
	private void applyContactResult(Intent resultData) {
		if (resultData != null && task != null) {
			PhoneContact contact = ContactUtils.getContactFromUri(NewTaskActivity.this, resultData.getData());
			task.setActionType(actionType);
			if (contact != null) {
				task.setActionTitle(contact.getDisplayName());
				task.setActionValue(contact.getUri());
			} else {
				task.setActionTitle("");
				task.setActionValue("");
				AppTools.showToast(NewTaskActivity.this, getString(R.string.nct_could_not_pick), false);
			}
		}
		
		updateActionTitle();
		refreshPropertyEditors();
		actionType = null;
		refreshViews();
	}

	/**
	 * Trims the title, or uses the hint (the type label set by refreshViews) when the title is
	 * empty. With a photo to copy, the save runs through AppTools.runLongTask; otherwise it runs
	 * inline. finishCreate runs only when saveTaskToDb reports success.
	 */
	private void onSaveClicked() {
		showHiddenProperties = false;
		if (task != null) {
			if (task.getTitle() != null && !TextUtils.isEmpty(task.getTitle()))
				task.setTitle(task.getTitle().trim());
			else
				task.setTitle(titleEdit.getHint().toString());
		}
		if (backPhotoFile != null) {			
			AppTools.runLongTask(this, new AppTools.LongTask() {

				@Override
				public void doTask() {
					if (saveTaskToDb()) {
						finishCreate();
					}
				}
			});
		} else if (saveTaskToDb()) {
			finishCreate();
		}
	}

	/**
	 * Clears the draft, then branches. Under a checklist it remembers the saved id, starts a fresh
	 * Task and rebuilds the screen so the next entry can be typed at once; otherwise it returns
	 * the new id with RESULT_OK and closes.
	 */
	final void finishCreate() {
		clearDraftPrefs();
		if (parentTask != null && parentTask.getTaskType() == TaskType.CHECKLIST) {
			backPhotoFile = null;
			if (task != null) 
				checklistParentId = task.getId();
			else
				checklistParentId = null;
			task = new Task();
			alarms = new ArrayList();
			initFromIntent();
			
			if (titleEdit != null) {
				titleEdit.requestFocus();
				showKeyboard(titleEdit);
			};
		} else {
			backPhotoFile = null;
			// task is read before it is nulled, so the result carries the id of the saved task.
			setResult(Activity.RESULT_OK, new Intent().putExtra(TASK_ID_ALT_EXTRA, task == null ? "" : task.getId()));
			task = null;
			finishEditing();
			overridePendingTransition(R.anim.slidein_left, R.anim.slideout_left);
		}		
	}

	/**
	 * Removes the same key list as the else branch of saveDraft; widget launches never touch
	 * drafts.
	 */
	private void clearDraftPrefs() {
		if (widgetMode == true) return ;

		try {
			SharedPreferences prefs = AppSettings.getPreferences(this);
			SharedPreferences.Editor edit = prefs.edit();
			edit.remove(DRAFT_TASK_KEY); 
			edit.remove(DRAFT_PARENT_ID_KEY); 
			edit.remove(DRAFT_CALENDAR_ID_KEY); 
			edit.remove(DRAFT_PROPERTIES_VISIBLE_KEY); 
			edit.remove(DRAFT_ALARMS_KEY);
			edit.remove(DRAFT_SCROLL_KEY);
			edit.remove(DRAFT_EXTRA_PROPS_KEY);
			edit.remove(DRAFT_PHOTO_KEY);
			edit.remove(DRAFT_BACK_PHOTO_KEY);
			edit.commit();		
		} catch (Exception e) { 
		}
	}

	/**
	 * Returns true when there is nothing to save or saving succeeded, and false only when no
	 * calendar id can be found. A parent task sets the calendar, and a checklist parent also sets
	 * the dates and strips recurrence. The pending drawing is read before addTask, but it is
	 * attached afterwards because it needs the new id; the photo and alarms are handled the same
	 * way, and their failures are only logged.
	 */
	final boolean saveTaskToDb() {
		if (task == null) return true;
		
		byte[] savedDroid = A2DOApplication.getDatabase().getPendingDrawingData();
		Bitmap savedBitmap = A2DOApplication.getDatabase().getPendingDrawingBitmap();
		
		if (parentTask != null) {
			task.setCalendarId(parentTask.getCalendarId());
			if (parentTask.getTaskType() == TaskType.CHECKLIST) {
				task.removeRepeatingInfo(false);
				task.setDueDate(parentTask.getDueDate(),false);
				task.setStartDate(parentTask.getStartDate());
			}
		} 
		
		task.setDispOrder(2000);
		
		try {
			// Compressed at quality 70; any failure here is ignored, so a missing drawing does not
			// stop the save.
			task.setNoteDrawings(ImageUtils.compressBitmapToJpeg(savedBitmap, 70));
			
		} catch (Exception e) { 
			
		}
		if (TextUtils.isEmpty(task.getCalendarId())) {
			try {
				task.setCalendarId(getDefaultCalendar().getId());
			} catch (Exception e) {
				Log.error("ERROR", "Unable to find user created list: " + e.getMessage());
			}
		}
		// A second check after the default fallback. If the id is still empty, it logs every list
		// to help diagnose the problem and aborts the save.
		if (TextUtils.isEmpty(task.getCalendarId())) {
			// Try to fish out the error.
			try {
				Log.error("ERROR", "NO LIST FOUND, current list of lists: ");
				Collection<Calendar> calendars = A2DOApplication.getDatabase().getCalendars(true);
				for (Calendar cal : calendars) {
					Log.error("ERROR", "     List: " + cal.toString());
				}
			} catch (Exception e) {
				
			}
			AppTools.showToast(this, "No list was found to add to, aborting. Please create at least one list first and verify the app was installed properly. Report problem if persists.", true);
			return false;
		} else {
			// addTask returns the stored instance, and its id is used for every attachment below.
			task = A2DOApplication.getDatabase().addTask(task, true);
			try {
				if (backPhotoFile != null)
					A2DOApplication.getDatabase().addTaskPhoto(task.getId(), backPhotoFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (savedDroid != null) {				
				try {
					A2DOApplication.getDatabase().addTaskDrawing(task.getId(),savedDroid,savedBitmap);
				} catch (Exception e) { 
					e.printStackTrace();
				}
				// Clears the pending drawing, because the next save reads it again and would
				// otherwise attach it to that task too.
				A2DOApplication.getDatabase().setPendingDrawing(null,null);
			}
			
			try {
				if (alarms != null) {
					try {
						for (Object alarmObj : alarms) {
							A2DOApplication.getDatabase().addAlarm(task.getId(), (Alarm) alarmObj);
						}   
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}			 		
			return true;
		}		
	}

	/**
	 * Called once in onCreate, which flips the constructor's true to false, so a fresh screen
	 * opens collapsed.
	 */
	private void toggleProperties() {
		propertiesVisible = !propertiesVisible;
		updatePropertyVisibility();
	}
	
	/**
	 * Only touches editors whose property is marked not visible; editors that are always visible
	 * keep the state that earlier passes gave them. The parent rules match applyVisibilityRules,
	 * and the button label switches between hide and more.
	 */
	private void updatePropertyVisibility() {
		visibilityToggle.setText(propertiesVisible ? R.string.neol_hide_properties : R.string.neol_more_properties);
		for (int i = 0; i < propertiesContainer.getChildCount(); i++) {
			View v = propertiesContainer.getChildAt(i);						
			if ((v instanceof TaskPropertyEditor) ) {
				TaskPropertyEditor editor = (TaskPropertyEditor) v;
				TaskProperty property = (TaskProperty) editor.getView().getTag();
				if (!property.isVisible()) {
					if (parentTask != null) {
						if (property.getPropertyType() == TaskPropertyType.TYPE)
							v.setVisibility(View.GONE);
						else if (property.getPropertyType() == TaskPropertyType.CALENDAR && !showHiddenProperties)
							v.setVisibility(View.GONE);
						else if (parentTask.getTaskType() == TaskType.CHECKLIST) {
							if (property.getPropertyType() == TaskPropertyType.START ||
								property.getPropertyType() == TaskPropertyType.DUE ||
								property.getPropertyType() == TaskPropertyType.TIME ||
								property.getPropertyType() == TaskPropertyType.REPEAT)
							v.setVisibility(View.GONE);
							else v.setVisibility(propertiesVisible ? View.VISIBLE : View.GONE);
						} else
							v.setVisibility(propertiesVisible ? View.VISIBLE : View.GONE);
					} else
						v.setVisibility(propertiesVisible ? View.VISIBLE : View.GONE);
				}
			}
		}
	}

	/**
	 * Hands the current task to every editor child. This matters after task is replaced or changed
	 * by a result. A failing editor does not stop the others.
	 */
	final void refreshPropertyEditors() {
		if (propertiesContainer == null) return;
		
		for (int i = 0; i < propertiesContainer.getChildCount(); i++) {
			View v = propertiesContainer.getChildAt(i);
			if (v == null || !(v instanceof TaskPropertyEditor)) continue;
			TaskPropertyEditor editor = (TaskPropertyEditor) v;			
			try {
				editor.setTask(task);
			} catch (Exception e) {}
		}
		
	}

	/**
	 * On Honeycomb and later the camera is the only route, with a toast when no camera exists.
	 * Older versions pick from the gallery when there is no camera, and otherwise offer a choice
	 * between the gallery and a capture.
	 */
	private void onPictureClicked() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (!AppTools.hasCamera(NewTaskActivity.this)) {
				AppTools.showToast(NewTaskActivity.this, getString(R.string.neot_photos_no_cam), false);
			} else {
				capturePhoto();
			}
		} else {
			// Old API, check for camera, otherwise pick from gallery
			if (!AppTools.hasCamera(NewTaskActivity.this)) {
				pickImageFromGallery();
			} else {
				final String[] options = { getString(R.string.neot_photos_pick), getString(R.string.neot_photos_capture) };

				hideKeyboard(titleEdit);
				AlertDialog.Builder builder = new AlertDialog.Builder(NewTaskActivity.this);
				builder.setTitle(getString(R.string.dli_title));
				builder.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();
						switch (item) {
						case 0:
							pickImageFromGallery();
							break;
						case 1:
							capturePhoto();
							break;
						}
					}					
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	}

	/**
	 * The gallery reply comes back as request 922 and is resolved in applyGalleryPhoto.
	 */
	final void pickImageFromGallery() {
		photoFile = null;
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, getString(R.string.neot_photos_pick)), 922);
	}

	/**
	 * Creates an empty, uniquely named jpg in the app's photos folder and asks the camera to write
	 * into it through EXTRA_OUTPUT; the reply is request 921. The 36-character UUID with its 4
	 * dashes removed gives a 32-character name.
	 */
	final void capturePhoto() {
		photoFile = null;
		if (ExternalStorageUtils.isExternalStorageMounted()) {
			String dir = ExternalStorageUtils.getAppStorageSubdirectory(this, "photos");
			if (dir != null) {
				photoFile = new File(dir + "/" + UUID.randomUUID().toString().replaceAll("-", "") + ".jpg");
				try {
					photoFile.createNewFile();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					startActivityForResult(intent, 921);
				} catch (IOException e) {
					e.printStackTrace();
					AppTools.showToast(this, e.getMessage(), false);
				}
			} else
				AppTools.showMessage(this, getString(R.string.app_storage_dir_missing));
		} else
			AppTools.showMessage(this, getString(R.string.app_storage_dir_missing));
	}

	private void openTagsEditor() {
		Intent iTagsActivity = new Intent(NewTaskActivity.this, TagsEditorActivity.class);
		iTagsActivity.putExtra("tge.TITLE", TextUtils.isEmpty(this.titleEdit.getText().toString()) ? this.titleEdit.getHint() : this.titleEdit.getText().toString());
		iTagsActivity.putExtra("tge.TYPE", this.task.getTaskType());
		iTagsActivity.putExtra("tge.TGRAW", this.task.getTags());
		startActivityForResult(iTagsActivity, 907);
	}

	private void openLocationsEditor() {
		Intent iLocationsActivity = new Intent(NewTaskActivity.this, LocationsEditorActivity.class);
		iLocationsActivity.putExtra("loe.TITLE", TextUtils.isEmpty(this.titleEdit.getText().toString()) ? this.titleEdit.getHint() : this.titleEdit.getText().toString());
		iLocationsActivity.putExtra("loe.TYPE", this.task.getTaskType());
		iLocationsActivity.putExtra("loe.TGRAW", this.task.getLocations());
		startActivityForResult(iLocationsActivity, 909);
	}

	/**
	 * The popup edited task directly, so only the popup and the dim overlay need closing here.
	 */
	@Override
	public void onTaskChanged(Task task) {
		if (priorityPopup != null) {
			priorityPopup.dismiss();
			priorityPopup = null;
		}

		overlayLayout.setVisibility(View.GONE);
	}

	/**
	 * Tries in order: the prepared photoFile, the media DATA path of the result URI, the raw URI
	 * path, and finally an inline bitmap saved as a JPEG at quality 75 in the app's files folder.
	 * The bitmap branch runs only when the intent carries no data URI. Returns an empty string
	 * when nothing applies.
	 */
	public String getPhotoPath(Intent intent) {
		if (photoFile != null) return photoFile.getPath(); 		
		else if (intent != null && intent.getData() != null) {
			String uriPath = intent.getData().getPath();			
			String path = getPathFromUri(intent.getData());
			if (path != null) return path;
			if (uriPath != null) return uriPath;
		} else if (intent != null && intent.hasExtra("data") && intent.getBooleanExtra("bitmap-data", false)) {
			try {
				Bitmap cameraPhoto = (Bitmap) intent.getExtras().get("data");
				File photoFile = new File(getFilesDir(), UUID.randomUUID().toString().replaceAll("-", "") + ".jpg");

				FileOutputStream out = new FileOutputStream(photoFile);
				cameraPhoto.compress(Bitmap.CompressFormat.JPEG, 75, out);
				out.close();
				return photoFile.getAbsolutePath();
			} catch (Throwable e) {
				e.printStackTrace();
				return "";
			}
		}
		photoFile = null;
		photoFile = null;
		return "";
	}

	/**
	 * Returns null instead of throwing when the query fails or has no DATA column, so getPhotoPath
	 * can fall back to the raw URI path.
	 */
	public String getPathFromUri(Uri uri) {
		try {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				return cursor.getString(columnIndex);
			}
		} catch (Exception e) {
		}
		return null;
	}	
	
	@Override
	public void onTodoServiceConnected(TodoService todoService) {
		Log.debug("METHOD","todoServiceConnected NewTaskActivity");
	}
	
	/**
	 * Called by an editor through the lifecycle listener set in initFromIntent. It routes by
	 * property type to a sub-activity, a dialog or the calendar overlay.
	 */
	@Override
	public void onEditorAttached(TaskPropertyEditor editor) {
		switch (editor.getPropertyType()) {
		case ALARM:
			openAlarmsEditor();
			break;
		case DUE:
			openDueDateEditor();
			break;
		case TIME:
			openDueTimeEditor();
			break;		
		case START:
			openStartDateEditor();
			break;
		case URL:
			openUrlEditor();
			break;
		case NOTE:
			openNoteEditor();
			break;
		case ACTION:
			// When an action is already set, it first asks whether to replace the action or clear
			// it.
			if (task.getActionType() != ActionType.NONE) {
				AlertDialog.Builder builder = new AlertDialog.Builder(NewTaskActivity.this);
				builder.setTitle(getString(R.string.dli_title));
				List<String> options = new ArrayList<String>();
				options.add(getString(R.string.nct_action));
				options.add(getString(R.string.nct_clear_action));

				builder.setSingleChoiceItems(options.toArray(new String[2]), -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();
						switch (item) {
						case 0:
							showActionPicker();
							break;
						case 1:
							clearAction();
							break;
						}
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			} else
				showActionPicker();

			break;
		case CALENDAR:
			selectCalendar();
			break;
		case TAGS:
			openTagsEditor();
			break;
		case LOCATIONS:
			openLocationsEditor();
			break;
		case REPEAT:
			openRepeatEditor();
			break;
		case PICTURE:
			onPictureClicked();
			break;

		}
	}


	@Override
	public void onMessageReceived(String extra, Intent data) {

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Resyncs every editor and the header from task once an editor detaches.
	 */
	@Override
	public void onEditorDetached(TaskPropertyEditor editor) {
		refreshPropertyEditors();
		refreshViews();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
 
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		onTextUpdated();
	}

	@Override
	public void onDetailsTapped() {
		hideKeyboard(null);
	}

	/**
	 * Only records the result. onResume applies it after initFromIntent has rebuilt the editors
	 * where needed, so the result lands on the current task and its editors.
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		this.requestCode = arg0;
		this.resultCode = arg1;
		this.resultIntent = arg2;
		this.hasResult = true;
	}

	/**
	 * Back closes the calendar overlay first, then the priority popup, and only then saves a draft
	 * and leaves. If checklist entries were saved, it returns RESULT_OK with the last saved id so
	 * the caller can refresh.
	 */
	@Override
	public void onBackPressed() {
		if (calendarOverlay != null && calendarOverlay.isShowing()) {
			calendarOverlay.hide();
			calendarOverlay = null;
			titleEdit.setEnabled(true);
		} else if (priorityPopup != null) {
			priorityPopup.dismiss();
			priorityPopup = null;
		} else {
			try {
				saveDraft();
			} catch (Exception e) {}
			if (parentTask != null && parentTask.getTaskType() == TaskType.CHECKLIST && checklistParentId != null)
				setResult(Activity.RESULT_OK, new Intent().putExtra(TASK_ID_ALT_EXTRA, checklistParentId));
			else
				setResult(Activity.RESULT_CANCELED);
			showHiddenProperties = false;
			finishEditing();
			overridePendingTransition(R.anim.slidein_left, R.anim.slideout_left);
		}
	}

	/**
	 * A tap on the dim overlay closes the priority popup. The toggle and priority icon are checked
	 * separately, since both share this listener.
	 */
	@Override
	public void onClick(View v) {
		if (overlayLayout == v) {
			if (priorityPopup != null) {
				priorityPopup.dismiss();
				priorityPopup = null;
			}

			overlayLayout.setVisibility(View.GONE);
		} else {
			if (visibilityToggle == v)
				toggleProperties();

			if (priorityIcon == v)
				showPriorityPopup(v);

		}
	}

	/**
	 * Hides the title cursor while the hardware keyboard is hidden, and reapplies the action bar
	 * styling on orientation changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
			titleEdit.setCursorVisible(false);
		} else {
			titleEdit.setCursorVisible(true);
		}
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
				|| newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			AppTools.applyActionBarBackground(this);
			if (getSupportActionBar() != null) {
				getSupportActionBar().show();
			}
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Order matters here. Views are bound before any field is used, and the task is filled from
	 * share extras, a widget flag or a draft. Then initFromIntent builds the editors,
	 * toggleProperties collapses the extra properties, and the editors receive the task. Each step
	 * has its own try, so one failure does not stop the rest.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.debug("METHOD", "onCreate Add Screen");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_task_layout);
		AppTools.applyActionBarBackground(this);
		// The result stays canceled until a save or a checklist exit sets OK.
		setResult(RESULT_CANCELED);
		setTitle(R.string.neol_task_title);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("");
		}
		scrollPosition = 0;
		try {
			bindViews();
		} catch (Exception exception) {
			
		}

		initialized = true;		
		widgetMode = false;
		
		try {
			// For shared content, a title or subject paired with text becomes the title and the
			// notes. A lone text of 40 characters or more goes to the notes and a shorter one to
			// the title, so a 12-character text becomes the title.
			if (getIntent() != null &&
					(getIntent().hasExtra(Intent.EXTRA_TEXT) ||
							getIntent().hasExtra(Intent.EXTRA_SUBJECT) || 
							getIntent().hasExtra(Intent.EXTRA_TITLE))) {
				// Launches with shared content hide the up button.
				if (getSupportActionBar() != null) {
					getSupportActionBar().setDisplayHomeAsUpEnabled(false);				
				}
				if (getIntent().hasExtra(Intent.EXTRA_TITLE) && getIntent().hasExtra(Intent.EXTRA_TEXT)) {
					task.setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
					task.setNotes(getIntent().getStringExtra(Intent.EXTRA_TEXT));
				}  else if (getIntent().hasExtra(Intent.EXTRA_SUBJECT) && getIntent().hasExtra(Intent.EXTRA_TEXT)) {
					task.setTitle(getIntent().getStringExtra(Intent.EXTRA_SUBJECT));
					task.setNotes(getIntent().getStringExtra(Intent.EXTRA_TEXT));
				} else if (getIntent().hasExtra(Intent.EXTRA_TEXT))  {
					String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
					if (text != null) {
						if (text.length() >= 40)
							task.setNotes(text);
						else
							task.setTitle(text);
					}
				} else if (getIntent().hasExtra(Intent.EXTRA_TITLE)) {
					task.setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
				} else if (getIntent().hasExtra(Intent.EXTRA_SUBJECT)) {
					task.setTitle(getIntent().getStringExtra(Intent.EXTRA_SUBJECT));
				}
			} else if (getIntent() != null && 
				getIntent().hasExtra("WIDGET_ADD_ICON")) {
				Log.debug("DEBUG","Coming from Widget");
				widgetMode = true;
			} else {
				// A draft is restored only on a plain launch, so it never overwrites shared
				// content or a widget launch.
				restoreDraft();
			}
		} catch (Exception e) {
		}
		
		try { 
			initFromIntent();
		} catch (Exception e) {
			
		}
		
		try {
			toggleProperties();
		} catch (Exception e) {
			
		}
		
		try {
			invalidateOptionsMenu();
		} catch (Exception e) {
			
		}
		
		refreshPropertyEditors();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.new_task_menu, menu);
		return true;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	/**
	 * Enter in the title closes the keyboard and is consumed, so the key never adds a line break.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (v == titleEdit && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			hideKeyboard(titleEdit);
			return true;
		}
		return false;
	}

	/**
	 * The framework does not call onBackPressed below API level 5, so the back key is routed to it
	 * by hand.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (Build.VERSION.SDK_INT < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Only updates the widget flag from the new intent. The onResume that follows rebuilds from
	 * that intent, because initialized is false by then.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		Log.debug("METHOD","onNewInit");
		super.onNewIntent(intent);
		widgetMode = false;
		setIntent(intent);
		if (getIntent() != null && 
				getIntent().hasExtra("WIDGET_ADD_ICON")) {
				Log.debug("DEBUG","Coming from Widget");
				widgetMode = true;
			}

	}

	
	/**
	 * Up behaves like back but does not save a draft. Clear-draft starts a new task. The save item
	 * runs onSaveClicked, leaving the keyboard up under a checklist for the next entry.
	 * Save-and-exit returns the last checklist id, or an empty string, without saving the current
	 * task.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (parentTask != null && parentTask.getTaskType() == TaskType.CHECKLIST && checklistParentId != null)
				setResult(Activity.RESULT_OK, new Intent().putExtra(TASK_ID_ALT_EXTRA, checklistParentId));
			else
				setResult(Activity.RESULT_CANCELED);
			showHiddenProperties = false;
			finishEditing();
			overridePendingTransition(R.anim.slidein_left, R.anim.slideout_left);
			break;			
		case R.id.new_clear_draft_menu:
			clearDraftPrefs();
			task = new Task();
			initFromIntent();
			refreshPropertyEditors();
			invalidateOptionsMenu();
			break;
		case R.id.new_edit_draft_menu:
			if ((parentTask == null || parentTask.getTaskType() != TaskType.CHECKLIST) && titleEdit != null)
				hideKeyboard(titleEdit);
			onSaveClicked();
			break;
		case R.id.new_save_exit_menu:
			if (checklistParentId == null) checklistParentId = "";
			setResult(Activity.RESULT_OK, new Intent().putExtra(TASK_ID_ALT_EXTRA, checklistParentId));
			showHiddenProperties = false;
			finishEditing();
			overridePendingTransition(R.anim.slidein_left, R.anim.slideout_left);
			break;
		}
		return true;
	}

	@Override
	public void onPause() {
		Log.debug("DEBUG","OnPause New Task");
		super.onPause();
	}

	/**
	 * Depends on item positions in new_task_menu: index 1 shows only when a draft exists, and
	 * index 0 only under a checklist parent.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.getItem(1).setVisible(false);
		if (hasSavedDraft()) menu.getItem(1).setVisible(true);
		if (parentTask != null && parentTask.getTaskType() == TaskType.CHECKLIST) menu.getItem(0).setVisible(true);
			else menu.getItem(0).setVisible(false);
		return true;
	}

	/**
	 * Restores the bundle written by onSaveInstanceState and sets initialized to false, so
	 * onResume rebuilds the editors for the restored task. Here task is read as a Serializable,
	 * not as the Gson JSON used for drafts.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.debug("METHOD","onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.containsKey(DRAFT_TASK_KEY)) {
			initialized = false;
			task = (Task) savedInstanceState.getSerializable(DRAFT_TASK_KEY);
			if (savedInstanceState.containsKey(DRAFT_PARENT_ID_KEY)) parentTask = A2DOApplication.getDatabase().getTask(savedInstanceState.getString(DRAFT_PARENT_ID_KEY));
			calendar = A2DOApplication.getDatabase().getCalendar(savedInstanceState.getString(DRAFT_CALENDAR_ID_KEY));
			propertiesVisible = savedInstanceState.getBoolean(DRAFT_PROPERTIES_VISIBLE_KEY, false);
			alarms = (ArrayList) savedInstanceState.getSerializable(DRAFT_ALARMS_KEY);
			photoFile = (File) savedInstanceState.getSerializable(DRAFT_PHOTO_KEY);
			scrollPosition = savedInstanceState.getInt(DRAFT_SCROLL_KEY,0);
			showHiddenProperties = savedInstanceState.getBoolean(DRAFT_EXTRA_PROPS_KEY, false);
		}		
	}

	/**
	 * Rebuilds only when the state was replaced or this is not the first resume. It then restores
	 * the scroll offset and title height after layout, and finally applies any stored activity
	 * result.
	 */
	@Override
	protected void onResume() {
		Log.debug("METHOD","OnResume Add Screen, can skip init? " + initialized);
		super.onResume();
		if (initialized == false) {
			initFromIntent();
			updatePropertyVisibility();
			invalidateOptionsMenu();
		}
		initialized = false;		
		if (scrollPosition > 0) {
			// post defers the scroll until the view has been laid out, so the offset is not
			// clamped against an empty layout.
			scrollView.post(new Runnable() {
				
				@Override
				public void run() {
				    scrollView.scrollTo(0, scrollPosition);					
				}
			});
		}
		if (titleEdit != null) {
			titleEdit.post(new Runnable() {
				
				@Override
				public void run() {
					adjustTitleHeight();					
				}
			});
		}
		if (hasResult == true) {
			try {
				handleActivityResult();
			} catch (Exception re) {}
		}

	}

	/**
	 * Saves the same state as a draft, but into the bundle and without the blank check. The back
	 * photo is not included.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.debug("METHOD","onSaveInstanceState Add Screen");
		if (task != null) {
			outState.putSerializable(DRAFT_TASK_KEY, task);
			if (parentTask != null) outState.putString(DRAFT_PARENT_ID_KEY, parentTask.getId());
			if (calendar != null) outState.putString(DRAFT_CALENDAR_ID_KEY, calendar.getId());
			outState.putBoolean(DRAFT_PROPERTIES_VISIBLE_KEY, propertiesVisible);
			outState.putSerializable(DRAFT_ALARMS_KEY, alarms);
			if (scrollView != null) outState.putInt(DRAFT_SCROLL_KEY, scrollView.getScrollY());
			outState.putBoolean(DRAFT_EXTRA_PROPS_KEY, showHiddenProperties);
			outState.putSerializable(DRAFT_PHOTO_KEY, photoFile);
		}
		super.onSaveInstanceState(outState);
	}

}
