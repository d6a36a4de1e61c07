/*
 * Lets the user edit one stored task on a single screen and saves each change through the
 * application's data manager as soon as it is made. loadTask reads the task id from the hosting
 * activity's intent and builds a column of property editors. A tap on an editor reaches
 * onEditorAttached, which either opens an inline dialog (action, type, calendar, priority) or
 * starts a sub-activity for a result. onActivityResult only stores that result; onResume reloads
 * the task first and then handleActivityResult sends the result to a handler, chosen by request
 * code, that updates the task and reloads it. The flags taskDidUpdate and titleDirty build up
 * across these steps and decide, in finishWithResult and onPause, what result the activity returns
 * and whether the title is written back.
 */
package com.quadalix.seltania.view.tasks.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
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
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.AppTools.BackgroundUIOPeration;
import com.quadalix.seltania.util.AppTools.InputDialogResult;
import com.quadalix.seltania.util.ContactUtils;
import com.quadalix.seltania.util.ContactUtils.PhoneContact;
import com.quadalix.seltania.util.ExternalStorageUtils;
import com.quadalix.seltania.util.ImageUtils;
import com.quadalix.seltania.util.Log;
import com.quadalix.seltania.util.ShareTools;
import com.quadalix.seltania.util.TimeUtils;
import com.quadalix.seltania.util.WidgetTools;
import com.quadalix.seltania.view.Abstract2DoFragment;
import com.quadalix.seltania.view.tasks.AlarmsEditorActivity;
import com.quadalix.seltania.view.tasks.DueDateEditorActivity;
import com.quadalix.seltania.view.tasks.DueTimeEditorActivity;
import com.quadalix.seltania.view.tasks.LocationsEditorActivity;
import com.quadalix.seltania.view.tasks.NoteEditorActivity;
import com.quadalix.seltania.view.tasks.RepeatEditorActivity;
import com.quadalix.seltania.view.tasks.StartDateEditorActivity;
import com.quadalix.seltania.view.tasks.TagsEditorActivity;
import com.quadalix.seltania.view.tasks.URLEditorActivity;
import com.quadalix.seltania.view.tasks.editors.EmptyPropertyEditor;
import com.quadalix.seltania.view.tasks.editors.TaskPropertiesFactory;
import com.quadalix.seltania.view.tasks.editors.TaskPropertyEditor;
import com.quadalix.seltania.view.tasks.editors.TaskPropertyEditorLifecycleListener;
import com.quadalix.seltania.view.tasks.editors.TaskPropertyEditorMode;
import com.quadalix.seltania.widgets.calendar.CalendarSelectionOverlay;
import com.quadalix.seltania.widgets.calendar.CalendarSelectionOverlay.CalendarSelectionListener;
import com.quadalix.seltania.widgets.task.TaskPriorityPopup;
import com.quadalix.seltania.widgets.task.TaskPriorityPopup.TaskChangedViaPopupEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The fragment is its own listener for clicks, keys, focus, editor taps and priority-popup
 * changes, so every user interaction on the screen comes back into the methods of this class.
 * Because the field task is replaced by the object returned from each data-manager call, no code
 * here may keep an older Task reference across an update.
 */
public class EditTaskFragment extends Abstract2DoFragment implements
        TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener,
        TaskPropertyEditorLifecycleListener, TaskChangedViaPopupEvent {

    /**
     * Both contact request codes lead to handleContactResult, so a picked contact and a newly
     * created one are stored the same way.
     */
    private static final int REQUEST_PICK_CONTACT = 23331;
    private static final int REQUEST_INSERT_CONTACT = 23332;

    /**
     * Key for the edited task's id: loadTask reads it from the activity intent,
     * onSaveInstanceState writes it, and every result intent sent back carries it.
     */
    public static final String EXTRA_TASK_ID = "task.ID";
    /**
     * Holds the name of a TaskPropertyType in the result: TITLE when the title was edited,
     * otherwise CALENDAR for any other change.
     */
    public static final String EXTRA_PROP_CHANGED = "task.PropChanged";

    /**
     * Carries TASKS_REMOVED, TASKS_DONE or TASKS_UNDONE from the options menu, as a separate key
     * from EXTRA_PROP_CHANGED.
     */
    public static final String EXTRA_CHANGE      = "task.Change";

    /**
     * The keys from here down to EXTRA_PHOTO_PATH are used only in the saved-instance bundle,
     * written in onSaveInstanceState and read back in onActivityCreated.
     */
    public static final String EXTRA_PROPERTIES_EXPANDED = "task.PLE";

    public static final String EXTRA_SCROLL_POSITION = "task.SP";

    public static final String EXTRA_TASK_UPDATED = "task.UPDATE";

    public static final String EXTRA_TITLE_UPDATED = "task.TITLEUP";

    public static final String EXTRA_PHOTO_PATH = "task.PHOTOPATH";

    public static final int REQUEST_CODE_DEFAULT = 902;

    /**
     * Set only from the intent in loadTask; reloadTask always fetches by this id, so every reload
     * depends on the intent having carried it.
     */
    private String         taskId;

    /**
     * Working copy of the task. It is reassigned from each updateTask, moveTask or getTask call,
     * and editors are pointed at the new object by reloadTask.
     */
    Task                   task              = new Task();

    private View           rootView;

    /**
     * Starts true, but onViewCreated toggles it once, so a freshly opened screen shows only the
     * properties that are visible or have a value.
     */
    private boolean        propertiesExpanded = true;

    private ImageView      typeIcon;
    private ImageView      priorityIcon;
    private ImageView      starIcon;
    private TextView       calendarLabel;
    /**
     * Disabled while the calendar overlay is showing and enabled again when the overlay is
     * cancelled, picks a value, or is closed with back.
     */
    EditText               titleEdit;
    private FrameLayout    headerContainer;
    private Button         toggleButton;

    private LinearLayout   propertiesContainer;
    private LinearLayout   titleContainer;

    /**
     * Always added as the last child of propertiesContainer; refreshPropertyVisibility skips it
     * when hiding and showing editors.
     */
    private EmptyPropertyEditor emptyPropertyEditor;

    /**
     * Shown together with the priority popup so that a tap outside the popup lands on it; onClick
     * and onTaskChanged hide it again.
     */
    private FrameLayout      priorityOverlay;
    private TaskPriorityPopup priorityPopup;

    private CalendarSelectionOverlay calendarOverlay;

    /**
     * Action type being built by the current dialog chain. A sub-dialog sets it, the typed-entry
     * option narrows it to an ENTERED_ variant, the contact, location and input handlers read it,
     * and completion or cancel sets it to null.
     */
    ActionType pendingActionType;
    /**
     * The background loop in requestCurrentLocation keeps polling only while this is true; the
     * location listener sets it to false.
     */
    boolean     actionInProgress;
    /**
     * Target file for the camera; it is kept in the saved-state bundle so getPhotoPath can still
     * find it after the activity is recreated.
     */
    private File photoFile;

    /**
     * Calendar and parent of the task, used for the header label and for the rules that hide
     * editors for subtasks.
     */
    private Calendar calendar;
    private Task parentTask;

    /**
     * True only while code itself sets the title text, so afterTextChanged does not count that as
     * a user edit.
     */
    boolean suppressTextWatcher;

    ScrollView scrollView;

    /**
     * Set by user typing; onPause then writes the title, and finishWithResult reports TITLE as the
     * changed property.
     */
    boolean titleDirty = false;

    /**
     * Set by every saved change; finishWithResult returns RESULT_OK only when it is true, and
     * onPause refreshes widgets only when it is true.
     */
    boolean taskDidUpdate = false;

    /**
     * Applied in a posted runnable from onResume, after the rebuilt editors have been laid out.
     */
    int scrollPosition = 0;

    /**
     * True between starting a sub-editor and the next onResume, so onPause does not refresh
     * widgets while the user is only moving to an editor screen.
     */
    private boolean launchingActivity = false;

    /**
     * When true, the next onResume does not reload; set after onViewCreated has already loaded and
     * before sharing, and cleared at the end of each onResume.
     */
    private boolean skipInit;
    /**
     * Alarms of the task, refreshed from the store before being sent to the alarms editor and
     * replaced by the list the editor sends back.
     */
    private ArrayList<Alarm> alarms = new ArrayList<Alarm>();

    /**
     * Latest sub-activity result, held from onActivityResult until onResume handles it; a second
     * result before that would overwrite the first.
     */
    private boolean hasPendingResult;

    private int resultRequestCode;

    private int resultCode;

    private Intent resultData;

    /**
     * Builds the overlay once and reuses it; handleBack sets it to null, so the next opening
     * builds a fresh one with a new listener.
     */
    private void ensureCalendarOverlay() {
        if (calendarOverlay == null) {
            calendarOverlay = new CalendarSelectionOverlay(getSherlockActivity(), A2DOApplication.getDataManager());
            calendarOverlay.setSelectionListener(new CalendarSelectionListener() {

                @Override
                public void onCancel() {
                    // Both paths enable the title again because openCalendarPicker disabled it
                    // before showing the overlay.
                    titleEdit.setEnabled(true);
                }

                @Override
                public void onSelected(Calendar selectedCalendar, Task selectedTask) {
                    titleEdit.setEnabled(true);
                    applyCalendarSelection(selectedCalendar, selectedTask);
                }
            });
        }
    }

    /**
     * Sends the alarms editor the current alarms read fresh from the store, the due and start
     * dates without their time part, and request code 916, which handleActivityResult passes to
     * handleAlarmsResult.
     */
    private void openAlarmsEditor() {
        launchingActivity = true;
        alarms.clear();
        alarms.addAll(A2DOApplication.getDataManager().getAlarms(task.getId()));
        Intent modifyIntent = new Intent(getSherlockActivity(), AlarmsEditorActivity.class);
        modifyIntent.putExtra("alr.DUE_DATE", TimeUtils.dateWithoutTime(task.getDueDate()));
        modifyIntent.putExtra("alr.START_DATE", TimeUtils.dateWithoutTime(task.getStartDate()));
        modifyIntent.putExtra("alr.TYPE", task.getTaskType());
        modifyIntent.putExtra("alr.ALARMS", alarms);
        modifyIntent.putExtra("alr.TASKID", task.getId());
        // When the title field is empty the hint is sent instead; refreshUI chooses that hint by
        // task type, so the editor always has some heading.
        modifyIntent.putExtra("alr.TITLE", TextUtils.isEmpty(titleEdit.getText().toString()) ? titleEdit.getHint() : titleEdit.getText().toString());
        startActivityForResult(modifyIntent, 916);
    }

    /**
     * Uses request code 911, routed to handleDueDateResult; the due-date, due-time and start-date
     * editors share the same sde. extra keys.
     */
    private void openDueDateEditor() {
        launchingActivity = true;
        Intent modifyIntent = new Intent(getSherlockActivity(), DueDateEditorActivity.class);
        modifyIntent.putExtra("sde.TIME", task.getDueDate());
        modifyIntent.putExtra("sde.TYPE", task.getTaskType());
        modifyIntent.putExtra("sde.TITLE", TextUtils.isEmpty(titleEdit.getText().toString()) ? titleEdit.getHint() : titleEdit.getText().toString());
        startActivityForResult(modifyIntent, 911);
    }

    /**
     * The URL travels under the key urle.TIME both ways, and handleUrlResult reads it back under
     * that same key for request code 920.
     */
    private void openUrlEditor() {
        launchingActivity = true;
        Intent modifyIntent = new Intent(getSherlockActivity(), URLEditorActivity.class);
        modifyIntent.putExtra("urle.TIME", task.getUrl());
        modifyIntent.putExtra("urle.TYPE", task.getTaskType());
        modifyIntent.putExtra("urle.TITLE", TextUtils.isEmpty(titleEdit.getText().toString()) ? titleEdit.getHint() : titleEdit.getText().toString());
        startActivityForResult(modifyIntent, 920);
    }

    /**
     * Sends the full due date; the editor returns only a time, which handleDueTimeResult merges
     * back into the date (request code 915).
     */
    private void openDueTimeEditor() {
        launchingActivity = true;
        Intent modifyIntent = new Intent(getSherlockActivity(), DueTimeEditorActivity.class);
        modifyIntent.putExtra("sde.TIME", task.getDueDate());
        modifyIntent.putExtra("sde.TYPE", task.getTaskType());
        modifyIntent.putExtra("sde.TITLE", TextUtils.isEmpty(titleEdit.getText().toString()) ? titleEdit.getHint() : titleEdit.getText().toString());
        startActivityForResult(modifyIntent, 915);
    }

    /**
     * Request code 913 leads to handleStartDateResult.
     */
    private void openStartDateEditor() {
        launchingActivity = true;
        Intent modifyIntent = new Intent(getSherlockActivity(), StartDateEditorActivity.class);
        modifyIntent.putExtra("sde.TIME", task.getStartDate());
        modifyIntent.putExtra("sde.TYPE", task.getTaskType());
        modifyIntent.putExtra("sde.TITLE", TextUtils.isEmpty(titleEdit.getText().toString()) ? titleEdit.getHint() : titleEdit.getText().toString());
        startActivityForResult(modifyIntent, 913);
    }

    /**
     * Sends the task id along with the current notes; request code 903 leads to handleNoteResult.
     */
    private void openNoteEditor() {
        launchingActivity = true;
        Intent modifyIntent = new Intent(getSherlockActivity(), NoteEditorActivity.class);
        modifyIntent.putExtra("note.TEXT", task.getNotes());
        modifyIntent.putExtra("note.ID", task.getId());
        modifyIntent.putExtra("note.TYPE", task.getTaskType());
        modifyIntent.putExtra("note.TITLE", TextUtils.isEmpty(titleEdit.getText().toString()) ? titleEdit.getHint() : titleEdit.getText().toString());
        startActivityForResult(modifyIntent, 903);
    }

    /**
     * Top-level action chooser. The order of the option array must match the switch cases below:
     * index 0 is call, 1 is SMS, up to 5 for the search option.
     */
    private void showActionTypeDialog() {
        String optionString[] = { getString(R.string.action_call),
                                  getString(R.string.action_sms),
                                  getString(R.string.action_email),
                                  getString(R.string.action_www),
                                  getString(R.string.venue),
                                  getString(R.string.action_google) };
        hideKeyboard(titleEdit);
        AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
        builder.setTitle(getString(R.string.action));
        // Passing -1 preselects nothing, and every choice dismisses the dialog before opening the
        // next one, so only one dialog is shown at a time.
        builder.setSingleChoiceItems(optionString, -1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                // Call and SMS are offered but refused with a toast on devices
                                // without telephony; the venue option is likewise gated by the
                                // location feature.
                                if (!AppTools.hasTelephony(getSherlockActivity())) {
                                    AppTools.showToast(getSherlockActivity(), getString(R.string.no_telephony_feature), false);
                                } else {
                                    showCallActionDialog();
                                }
                                break;
                            case 1:
                                if (!AppTools.hasTelephony(getSherlockActivity())) {
                                    AppTools.showToast(getSherlockActivity(), getString(R.string.no_telephony_feature), false);
                                } else {
                                    showSmsActionDialog();
                                }
                                break;
                            case 2:
                                showEmailActionDialog();
                                break;
                            case 3:
                                showWwwActionDialog();
                                break;
                            case 4:
                                if (!AppTools.hasLocationFeature(getSherlockActivity())) {
                                    AppTools.showToast(getSherlockActivity(), getString(R.string.no_location_feature), false);
                                } else {
                                    showVisitActionDialog();
                                }
                                break;
                            case 5:
                                showGoogleActionInput();
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Sets CALL before showing the dialog so pickContact restricts the picker to phone numbers.
     * Choosing an item dismisses rather than cancels the dialog, so the pending type survives into
     * the next step; only a real cancel clears it.
     */
    final void showCallActionDialog() {
        pendingActionType = ActionType.CALL;
        String optionString[] = { getString(R.string.pick_contact), getString(R.string.create_new_contact), getString(R.string.phone_number), getString(R.string.empty) };
        hideKeyboard(titleEdit);
        AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
        builder.setTitle(getString(R.string.action_call));
        builder.setSingleChoiceItems(optionString, -1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                pickContact();
                                break;
                            case 1:
                                createContact();
                                break;
                            case 2:
                                // Typed numbers are stored as ENTERED_CALL, which keeps them apart
                                // from contact-based CALL actions; showInputDialog reads this
                                // value when the text arrives.
                                pendingActionType = ActionType.ENTERED_CALL;
                                showInputDialog(R.string.phone_number);
                                break;
                            case 3:
                                setEmptyAction();
                                break;
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                pendingActionType = null;
            }
        });
        dialog.show();
    }

    /**
     * Same flow as the call dialog, with EMAIL making pickContact request the email content type
     * and typed addresses stored as ENTERED_MAIL.
     */
    final void showEmailActionDialog() {
        pendingActionType = ActionType.EMAIL;
        String optionString[] = { getString(R.string.pick_contact), getString(R.string.create_new_contact), getString(R.string.email_address), getString(R.string.empty) };
        hideKeyboard(titleEdit);
        AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
        builder.setTitle(getString(R.string.action_email));
        builder.setSingleChoiceItems(optionString, -1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                pickContact();
                                break;
                            case 1:
                                createContact();
                                break;
                            case 2:
                                pendingActionType = ActionType.ENTERED_MAIL;
                                showInputDialog(R.string.email_address);
                                break;
                            case 3:
                                setEmptyAction();
                                break;
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                pendingActionType = null;
            }
        });
        dialog.show();
    }

    /**
     * The search terms become both the title and the value of the action; unlike the other chains,
     * the type is set directly to GOOGLE rather than read from pendingActionType.
     */
    final void showGoogleActionInput() {
        pendingActionType = ActionType.GOOGLE;
        AppTools.showInputDialog(getSherlockActivity(), R.string.search_terms, R.string.search_google, "",
                new InputDialogResult() {

                    @Override
                    public void onInput(String text) {
                        task.setActionType(ActionType.GOOGLE);
                        task.setActionTitle(text);
                        task.setActionValue(text);
                        taskDidUpdate = true;
                        // The update result replaces task before reloadTask fetches it again by
                        // id, and refreshUI then redraws the header.
                        task = A2DOApplication.getDataManager().updateTask(task, TaskPropertyType.ACTION, false);
                        pendingActionType = null;
                        reloadTask();
                        refreshUI();
                    }

                    @Override
                    public void onCancel() {
                    }
                });

    }

    /**
     * Mirrors the call dialog with SMS and ENTERED_SMS; pickContact treats SMS like CALL and asks
     * for phone-number rows.
     */
    final void showSmsActionDialog() {
        pendingActionType = ActionType.SMS;
        String optionString[] = { getString(R.string.pick_contact), getString(R.string.create_new_contact), getString(R.string.phone_number), getString(R.string.empty) };
        hideKeyboard(titleEdit);
        AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
        builder.setTitle(getString(R.string.action_sms));
        builder.setSingleChoiceItems(optionString, -1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                pickContact();
                                break;
                            case 1:
                                createContact();
                                break;
                            case 2:
                                pendingActionType = ActionType.ENTERED_SMS;
                                showInputDialog(R.string.phone_number);
                                break;
                            case 3:
                                setEmptyAction();
                                break;
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                pendingActionType = null;
            }
        });
        dialog.show();
    }

    /**
     * Venue offers five options, so its switch runs to index 4; the current-location choice keeps
     * VISIT as the pending type for the location listener.
     */
    final void showVisitActionDialog() {
        pendingActionType = ActionType.VISIT;
        String optionString[] = { getString(R.string.pick_contact),
                                  getString(R.string.create_new_contact),
                                  getString(R.string.use_current_location),
                                  getString(R.string.enter_address),
                                  getString(R.string.empty) };
        hideKeyboard(titleEdit);
        AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
        builder.setTitle(getString(R.string.venue));
        builder.setSingleChoiceItems(optionString, -1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                pickContact();
                                break;
                            case 1:
                                createContact();
                                break;
                            case 2:
                                requestCurrentLocation();
                                break;
                            case 3:
                                pendingActionType = ActionType.ENTERED_VISIT;
                                showInputDialog(R.string.enter_address);
                                break;
                            case 4:
                                setEmptyAction();
                                break;

                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                pendingActionType = null;
            }
        });
        dialog.show();
    }

    /**
     * pickContact leaves the picker unfiltered for WWW, so any contact can be chosen; typed
     * addresses are stored as ENTERED_WWW.
     */
    final void showWwwActionDialog() {
        pendingActionType = ActionType.WWW;
        String optionString[] = { getString(R.string.pick_contact), getString(R.string.create_new_contact), getString(R.string.web_url), getString(R.string.empty) };
        hideKeyboard(titleEdit);
        AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
        builder.setTitle(getString(R.string.action_www));
        builder.setSingleChoiceItems(optionString, -1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                pickContact();
                                break;
                            case 1:
                                createContact();
                                break;
                            case 2:
                                pendingActionType = ActionType.ENTERED_WWW;
                                showInputDialog(R.string.web_url);
                                break;
                            case 3:
                                setEmptyAction();
                                break;
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                pendingActionType = null;
            }
        });
        dialog.show();
    }

    /**
     * Registers a network-provider listener with zero minimum time and distance, and at the same
     * time runs a progress operation whose background loop waits on actionInProgress. The first
     * non-null location saves the action.
     */
    final void requestCurrentLocation() {
        final LocationManager mgr = (LocationManager) getSherlockActivity().getSystemService(Context.LOCATION_SERVICE);
        final long requestTime = System.currentTimeMillis();
        actionInProgress = true;
        mgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                mgr.removeUpdates(this);
                // Tries to turn the position into one address; any geocoder failure leaves
                // addresses null and falls through to the generic current-location title.
                if (location != null) {
                    Geocoder geDecoder = new Geocoder(getSherlockActivity(), Locale.getDefault());
                    List<Address> addresses = null;
                    try {
                        addresses = geDecoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    } catch (Exception ex) {

                    }

                    // The value is a geo: URI with latitude and longitude formatted by %f, which
                    // always prints six decimal places.
                    task.setActionValue(String.format("geo:%f,%f", location.getLatitude(), location.getLongitude()));
                    if ((addresses != null) && (addresses.size() > 0)) {
                        try {
                            // Title is the first address line plus the locality; if building it
                            // throws, the generic current-location title is used instead.
                            task.setActionTitle(addresses.get(0).getAddressLine(0) + ", " + addresses.get(0).getLocality());
                        } catch (Exception exxx) {
                            task.setActionTitle(getString(R.string.current_location));
                        }
                    } else {
                        task.setActionTitle(getString(R.string.current_location));
                    }
                    // If pendingActionType was already cleared, the type falls back to VISIT.
                    task.setActionType(pendingActionType != null ? pendingActionType : ActionType.VISIT);
                    pendingActionType = null;
                    actionInProgress = false;
                    taskDidUpdate = true;
                    task = A2DOApplication.getDataManager().updateTask(task, TaskPropertyType.ACTION, false);
                    reloadTask();
                    refreshUI();
                }
                // Runs for null locations as well, so the flags are cleared whether or not
                // anything was saved.
                pendingActionType = null;
                actionInProgress = false;
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        });

        // The progress dialog stays up while runInBackground loops; a normal return marks the task
        // as updated.
        AppTools.runWithProgress(getSherlockActivity(), new BackgroundUIOPeration() {

            @Override
            public void onOperationSuccess(Object result) {
                taskDidUpdate = true;
            }

            @Override
            public String getLoadingMessage() {
                return getString(R.string.retrieving_current_positions_message);
            }

            @Override
            public void onOperationError(Throwable error) {
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.failed_to_get_current_position);
            }

            @Override
            public Object runInBackground() throws InterruptedException {
                // wait up to a minute while a location request is marked as running
                while (actionInProgress && ((System.currentTimeMillis() - requestTime) < (60 * 1000))) {
                    Thread.sleep(1000);
                }
                return false;
            }
        });
    }

    /**
     * Opens the system contact picker. CALL and SMS ask for phone rows and EMAIL for email rows,
     * so the returned URI names that data row; every other type uses the plain contacts list.
     */
    final void pickContact() {
        launchingActivity = true;
        try {
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            if ((pendingActionType == ActionType.CALL) || (pendingActionType == ActionType.SMS))
                contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            else if (pendingActionType == ActionType.EMAIL)
                contactPickerIntent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
            else if (pendingActionType == ActionType.WWW) {

            }
            // If building or starting the filtered intent throws, the catch starts an unfiltered
            // picker with the same request code.
            startActivityForResult(contactPickerIntent, REQUEST_PICK_CONTACT);
        } catch (Exception ex) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_PICK_CONTACT);
        }
    }

    /**
     * Asks the contacts app to insert a new contact; the result comes back under
     * REQUEST_INSERT_CONTACT and is handled like a picked contact.
     */
    final void createContact() {
        try {
            launchingActivity = true;
            startActivityForResult(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI), REQUEST_INSERT_CONTACT);
        } catch (Exception ex) {
            // When no app can handle the insert, launchingActivity is reset so the next onPause
            // behaves as if no editor was opened.
            launchingActivity = false;
            AppTools.showToast(getSherlockActivity(), "Could not find a suitable app for creating a new contact entry", false);
        }
    }

    /**
     * Keeps the chosen action type but with an empty value and title, so the task shows an action
     * of that type with no target, which differs from clearActionValue's NONE.
     */
    final void setEmptyAction() {
        task.setActionType(pendingActionType);
        task.setActionValue("");
        task.setActionTitle("");
        pendingActionType = null;
        taskDidUpdate = true;
        task = A2DOApplication.getDataManager().updateTask(task, TaskPropertyType.ACTION, false);
        reloadTask();
        refreshUI();
    }

    /**
     * Sets the activity result and closes it. For example, a changed alarm with no title edit
     * gives RESULT_OK with EXTRA_PROP_CHANGED set to CALENDAR; with no change at all the result is
     * RESULT_CANCELED.
     */
    private void finishWithResult() {
        Log.debug("DEBUG", "Task Did Update: " + taskDidUpdate + "  titleIsDirty: " + titleDirty);
        if (taskDidUpdate) {
            // taskDidUpdate is reset here, but titleDirty is not, so onPause, which follows
            // finish, still writes an edited title.
            taskDidUpdate = false;
            if (titleDirty) {
                getSherlockActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_TASK_ID, task.getId()).putExtra(EXTRA_PROP_CHANGED, TaskPropertyType.TITLE.name()));
            } else {
                getSherlockActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_TASK_ID, task.getId()).putExtra(EXTRA_PROP_CHANGED, TaskPropertyType.CALENDAR.name()));
            }
            getSherlockActivity().finish();
        } else {
            getSherlockActivity().setResult(Activity.RESULT_CANCELED);
            getSherlockActivity().finish();
        }
        // Both branches close with the same transition, applied after finish.
        getSherlockActivity().overridePendingTransition(R.anim.hold, R.anim.delayed_close_activity_animation);
    }

    /**
     * Generic text entry for typed actions; the caller must already have set pendingActionType to
     * the matching ENTERED_ type, since it becomes the saved action type.
     */
    private void showInputDialog(int titleResId) {
        AppTools.showInputDialog(getSherlockActivity(), titleResId, 0, "", new InputDialogResult() {

            @Override
            public void onInput(String text) {
                task.setActionType(pendingActionType);
                // The typed text serves as both the title and the value of the action.
                task.setActionTitle(text);
                task.setActionValue(text);
                pendingActionType = null;
                taskDidUpdate = true;
                task = A2DOApplication.getDataManager().updateTask(task, TaskPropertyType.ACTION, false);
                reloadTask();
                refreshUI();
            }

            @Override
            public void onCancel() {
                // On cancel the pending type is dropped and the task reloaded; nothing is saved.
                pendingActionType = null;
                reloadTask();
            }
        });

    }

    /**
     * Applies a calendar and optional parent chosen in the overlay. A missing parent is stored as
     * an empty string, and refreshUI then shows the calendar title alone.
     */
    private void applyCalendarSelection(Calendar selectedCalendar, Task selectedTask) {
        calendar = selectedCalendar;
        parentTask = selectedTask;
        task.setCalendarId(selectedCalendar.getId());
        task.setParent(parentTask == null ? "" : parentTask.getId());
        if (task.getTaskType() != TaskType.TODO)
            task = A2DOApplication.getDataManager().moveTask(task, selectedCalendar, false);
        else
            task = A2DOApplication.getDataManager().updateTask(task, TaskPropertyType.CALENDAR, false);

        taskDidUpdate = true;

        reloadTask();
        refreshUI();
    }

    /**
     * Starts a conversion whenever the requested type differs from the current one; a null type
     * also passes the test.
     */
    private void changeTaskType(TaskType type) {
        if ((type == null) || (task == null) || (type != task.getTaskType())) {
            if ((task.getTaskType() != TaskType.TODO) && (type == TaskType.TODO)) {
                changeTaskTypeInBackground(type);
            } else  {
                changeTaskTypeInBackground(type);
            }
        }
    }

    /**
     * Saves a camera photo: the task gets a JPEG of a thumbnail at quality 100, and the full file
     * is stored through saveTaskImage. Both happen in runInBackground, and the UI reloads only on
     * success.
     */
    private void finalizeCameraImage(Intent data) {
        Log.debug("METHOD", "doFinalzieImageSelectionFromCamera");
        // The path comes from getPhotoPath, which prefers photoFile, so the file created in
        // captureCameraPhoto is the one read here.
        final File file = new File(getPhotoPath(data));
        taskDidUpdate = true;
        AppTools.runWithProgress(getSherlockActivity(), new BackgroundUIOPeration() {
            @Override
            public void onOperationSuccess(Object result) {
                taskDidUpdate = true;
                reloadTask();
                refreshUI();
            }

            @Override
            public String getLoadingMessage() {
                return getString(R.string.saving_image_message);
            }

            @Override
            public void onOperationError(final Throwable error) {
                Log.debug("METHOD", "doFinalzieImageSelectionFromCamera FAILED: " + error.toString());
                error.printStackTrace();
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.failed_to_save_image_message);
            }

            @Override
            public Object runInBackground() {

                byte[] resultImage = ImageUtils.compressBitmapToJpeg(ImageUtils.createThumbnailFromFile(file.getAbsolutePath()), 100);
                task.setImage(resultImage);
                task = A2DOApplication.getDataManager().updateTask(task, TaskPropertyType.PICTURE, false);
                A2DOApplication.getDataManager().saveTaskImage(task.getId(), file);
                return true;
            }
        });
    }

    /**
     * Conversion runs by task id in the background; on success the task is fetched again by id
     * because the in-memory object does not reflect the conversion.
     */
    private void changeTaskTypeInBackground(final TaskType type) {
        AppTools.runWithProgress(getSherlockActivity(), new BackgroundUIOPeration() {
            @Override
            public void onOperationSuccess(Object result) {
                taskDidUpdate = true;
                task = A2DOApplication.getDataManager().getTask(task.getId());
                reloadTask();
                refreshUI();
            }

            @Override
            public String getLoadingMessage() {
                return getString(R.string.converting_task_message);
            }

            @Override
            public void onOperationError(final Throwable error) {
                // A failed conversion shows the exception's own message.
                AppTools.showMessage(getSherlockActivity(), error.getMessage());
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.failed_to_convert_task_message);
            }

            @Override
            public Object runInBackground() {
                A2DOApplication.getDataManager().convertTask(task.getId(), type);
                return true;
            }
        });
    }


    /**
     * Saves an image picked from the gallery. photoFile is cleared first so an earlier camera file
     * is not mixed up with this pick, and the file path is resolved through MediaStore.
     */
    private void finalizeGalleryImage(final Intent data) {
        Log.debug("METHOD", "doFinalzieImageSelectionFromGallery");
        photoFile = null;
        // getPathFromUri returns null when the query yields no cursor or no row, and new File(null)
        // throws, so this step needs a resolvable content URI.
        final File file = new File(getPathFromUri(data.getData()));

        taskDidUpdate = true;
        AppTools.runWithProgress(getSherlockActivity(), new BackgroundUIOPeration() {
            @Override
            public void onOperationSuccess(Object result) {
                reloadTask();
                refreshUI();
            }

            @Override
            public String getLoadingMessage() {
                return getString(R.string.saving_image_message);
            }

            @Override
            public void onOperationError(final Throwable error) {
                error.printStackTrace();
                Log.debug("ERROR", "saving image, ERROR: " + error.toString());
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.failed_to_save_image_message);
            }

            @Override
            public Object runInBackground() {

                byte[] resultImage = ImageUtils.compressBitmapToJpeg(ImageUtils.createThumbnailFromFile(file.getAbsolutePath()), 100);
                task.setImage(resultImage);
                task = A2DOApplication.getDataManager().updateTask(task, TaskPropertyType.PICTURE, false);
                A2DOApplication.getDataManager().saveTaskImage(task.getId(), file);
                return true;
            }
        });
    }

    /**
     * Only one popup exists at a time: an open one is dismissed first, and the overlay is shown
     * beneath the new popup to catch outside taps.
     */
    private void showPriorityPopup(View anchor) {
        if (priorityPopup != null) {
            priorityPopup.dismiss();
            priorityPopup = null;

        }
        priorityOverlay.setVisibility(View.VISIBLE);

        priorityPopup = new TaskPriorityPopup(getSherlockActivity(), task, true);
        priorityPopup.setTaskChangedListener(this);
        // Animation style 0 shows and hides the popup without animation.
        priorityPopup.setAnimationStyle(0);
        priorityPopup.showAsDropDown(anchor);
        // Every dismissal, including the one in onTaskChanged, redraws the header through
        // refreshUI.
        priorityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                refreshUI();
            }
        });
    }

    /**
     * Copies each recurrence field back from the repeat editor, using defaults for missing extras.
     * A repeating task must have a due date: if it has none, setTaskDate gives it today before the
     * REPEAT update is saved.
     */
    private void handleRepeatResult(Intent intent) {
        if ((intent != null) && (task != null)) {
            task.setRecurrence(intent.getIntExtra("rpt.REC", 0));
            task.setRecurrenceFrom(intent.getIntExtra("rpt.REC_FROM", 1));
            task.setRecurrenceEnds(intent.getIntExtra("rpt.REC_ENDS", 0));
            task.setRecurrenceEndDate(intent.getLongExtra("rpt.REC_END_DATE", 6406192800000L));
            task.setRecurrenceRepetitions(intent.getIntExtra("rpt.REC_RPT_CURR", 0));
            task.setRecurrenceRepetitionsOrig(intent.getIntExtra("rpt.REC_RPT_ORIG", 0));
            task.setRecurrenceValue(intent.getIntExtra("rpt.REC_VALUE", 0));
            if (TimeUtils.isNoDate(task.getDueDate()))
                A2DOApplication.getDataManager().setTaskDate(task, TimeUtils.today(), true, false, true, true);
            taskDidUpdate = true;
            task = A2DOApplication.getDataManager().updateTask(task, TaskPropertyType.REPEAT, false);
        }
        // Reload runs even for a null intent, so the editors always come back in step with the
        // store.
        reloadTask();
    }

    /**
     * Tags come back as one raw string under tge.TGRAW, the same key openTagsEditor used to send
     * them.
     */
    private void handleTagsResult(Intent intent) {
        if ((intent != null) && (task != null)) {
            task.setTags(intent.getStringExtra("tge.TGRAW"));
            taskDidUpdate = true;
            task = A2DOApplication.getDataManager().updateTask(task, TaskPropertyType.TAGS, false);
        }
        reloadTask();
    }

    /**
     * Clears the pending flag first, then passes only RESULT_OK results to the handler registered
     * for the request code. A cancelled editor changes nothing, and unknown codes are ignored.
     */
    private void handleActivityResult() {
        Log.debug("METHOD", "handleResultFromActivity");
        hasPendingResult = false;
        if (this.resultCode == Activity.RESULT_OK) {
            // Each code here matches one startActivityForResult call, for example 918 from
            // openRepeatEditor and 921 from captureCameraPhoto.
            switch (this.resultRequestCode) {
                case 916: handleAlarmsResult(this.resultData); break;
                case 911: handleDueDateResult(this.resultData); break;
                case 913: handleStartDateResult(this.resultData); break;
                case 915: handleDueTimeResult(this.resultData); break;
                case 920: handleUrlResult(this.resultData); break;
                case 903: handleNoteResult(this.resultData); break;
                case 918: handleRepeatResult(this.resultData); break;
                case 909: handleLocationsResult(this.resultData); break;
                case 907: handleTagsResult(this.resultData); break;
                case REQUEST_PICK_CONTACT: handleContactResult(this.resultData); break;
                case REQUEST_INSERT_CONTACT: handleContactResult(this.resultData); break;
                case 922: finalizeGalleryImage(this.resultData); break;
                case 921: finalizeCameraImage(this.resultData); break;
            }
        }
    }

    /**
     * Locations use the same raw-string scheme as tags, under loe.TGRAW.
     */
    private void handleLocationsResult(Intent intent) {
        if ((intent != null) && (task != null)) {
            task.setLocations(intent.getStringExtra("loe.TGRAW"));
            taskDidUpdate = true;
            task = A2DOApplication.getDataManager().updateTask(task, TaskPropertyType.LOCATIONS, false);
        }
        reloadTask();
    }

    /**
     * Loads the task named by the intent and rebuilds the editor list. If no task can be found,
     * the activity finishes with RESULT_CANCELED and nothing else in this method runs.
     */
    private void loadTask() {
        if ((task == null) && (getSherlockActivity().getIntent() != null) && !getSherlockActivity().getIntent().hasExtra(EXTRA_TASK_ID)) {
            taskDidUpdate = false;
            getSherlockActivity().setResult(Activity.RESULT_CANCELED);
            getSherlockActivity().finish();
            getSherlockActivity().overridePendingTransition(R.anim.hold, R.anim.delayed_close_activity_animation);
            return;
        }
        if ((getSherlockActivity().getIntent() != null) && (getSherlockActivity().getIntent().hasExtra(EXTRA_TASK_ID))) {
            taskId = getSherlockActivity().getIntent().getStringExtra(EXTRA_TASK_ID);
            Task result = A2DOApplication.getDataManager().getTask(taskId);
            // A failed lookup keeps the current task object rather than setting it to null.
            if (result != null)
                task = result;
        }
        if (task == null) {
            Log.error("ERROR", "No task found to edit!");
            taskDidUpdate = false;
            getSherlockActivity().setResult(Activity.RESULT_CANCELED);
            getSherlockActivity().finish();
            getSherlockActivity().overridePendingTransition(R.anim.hold, R.anim.delayed_close_activity_animation);
            return;
        }

        calendar = A2DOApplication.getDataManager().getCalendar(task.getCalendarId());
        if (!TextUtils.isEmpty(task.getParent()))
            parentTask = A2DOApplication.getDataManager().findTask(task.getParent());

        // The title is set with the watcher suppressed so loading does not mark it dirty.
        suppressTextWatcher = true;
        if ((task != null) && (task.getTitle() != null))
            titleEdit.setText(task.getTitle());
        else
            titleEdit.setText("");
        suppressTextWatcher = false;
        // The container is cleared so that repeated loads from onResume do not stack duplicate
        // editors; the toggle button and empty editor are added back at the end.
        if (propertiesContainer != null)
            propertiesContainer.removeAllViews();
        List<TaskProperty> propList = A2DOApplication.getDataManager().getTaskProperties(false);

        // tasks with an action show the action editor first
        if ((task.getActionType() != null) && (task.getActionType() != ActionType.NONE)) {
            for (TaskProperty tp : propList) {
                if (tp.getPropertyType() == TaskPropertyType.ACTION) {
                    // The action editor is moved to the front; the loop breaks right after the
                    // move, so iteration does not go on over the changed list.
                    propList.remove(tp);
                    propList.add(0, tp);
                    break;
                }
            }
        }
        // Visibility rules for each editor: a subtask never gets a TYPE editor, and it is skipped
        // before addView; under a checklist parent the START, DUE, TIME and REPEAT editors stay
        // hidden. Otherwise an editor shows when its property is marked visible or the task has a
        // value for it.
        for (TaskProperty property : propList) {
            try {
                TaskPropertyEditor editor = TaskPropertiesFactory.create(getSherlockActivity(), A2DOApplication.getDataManager(), this.task, property.getPropertyType(), TaskPropertyEditorMode.EDIT);
                if (editor != null) {
                    if (parentTask != null) {
                        if (editor.getPropertyType() == TaskPropertyType.TYPE) {
                            editor.getView().setVisibility(View.GONE);
                            continue;
                        } else {
                            if (parentTask.getTaskType() == TaskType.CHECKLIST) {
                                if ((editor.getPropertyType() == TaskPropertyType.START) || (editor.getPropertyType() == TaskPropertyType.DUE) || (editor.getPropertyType() == TaskPropertyType.TIME) || (editor.getPropertyType() == TaskPropertyType.REPEAT))
                                    editor.getView().setVisibility(View.GONE);
                                else
                                    editor.getView().setVisibility((property.isVisible() || task.doesHaveValueForProperty(property.getPropertyType())) ? View.VISIBLE : View.GONE);
                            } else
                                editor.getView().setVisibility((property.isVisible() || task.doesHaveValueForProperty(property.getPropertyType())) ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        editor.getView().setVisibility((property.isVisible() || task.doesHaveValueForProperty(property.getPropertyType())) ? View.VISIBLE : View.GONE);
                    }
                    // The property is stored as the view tag so refreshPropertyVisibility can find
                    // it later without asking the factory again.
                    editor.getView().setTag(property);
                    editor.setEditorLifecycleListener(this);
                    propertiesContainer.addView(editor.getView());
                }
            } catch (Exception ex) {
            }
        }
        List<Alarm> fetchedAlarms = A2DOApplication.getDataManager().getAlarms(task.getId());

        if (alarms == null)
            alarms = new ArrayList<Alarm>();
        alarms.clear();
        if (fetchedAlarms != null)
            for (Alarm alarm : fetchedAlarms) {
                // Removing before adding keeps one copy of each alarm as judged by Alarm.equals;
                // two equal fetched alarms end up as a single entry.
                alarms.remove(alarm);
                alarms.add(alarm);
            }
        propertiesContainer.addView(toggleButton);
        propertiesContainer.addView(emptyPropertyEditor);

        hideKeyboard(titleEdit);
        hideKeyboard((View) null);
        refreshUI();
        // Posted because the title's line count is known only after the new text has been laid
        // out.
        titleEdit.post(new Runnable() {
            @Override
            public void run() {
                adjustTitleHeight();
            }
        });
        // Any exception from refreshing the options menu is ignored.
        try {
            getSherlockActivity().invalidateOptionsMenu();
        } catch (Exception ex) {

        }
    }

    /**
     * Replaces the stored alarms wholesale: all alarms of the task are deleted, then each alarm in
     * the returned list is added, then the task is saved with ALARM.
     */
    private void handleAlarmsResult(Intent data) {
        if ((data != null) && (task != null)) {
            @SuppressWarnings("unchecked")
            ArrayList<Alarm> intentAlarms = (ArrayList<Alarm>) data.getSerializableExtra("alr.ALARMS");
            alarms = intentAlarms;
            A2DOApplication.getDataManager().deleteAlarms(task.getId());

            for (Alarm alr : alarms) {
                A2DOApplication.getDataManager().addAlarm(task.getId(), alr);
            }
            Log.debug("DEBUG", "Save Alarms");
            taskDidUpdate = true;
            task = A2DOApplication.getDataManager().updateTask(task, TaskPropertyType.ALARM, false);
        }
        reloadTask();
    }

    /**
     * Redraws the header from task, calendar and parentTask. It does nothing when the fragment is
     * detached or the views are not yet built, so it can be called safely from late callbacks.
     */
    final void refreshUI() {
        if (!isAdded() || (titleEdit == null))
            return;
        try {
            onEmptyUpdate();
        } catch (Exception ex) {}

        suppressTextWatcher = true;
        // A null or empty title becomes an empty field so the type-specific hint set below shows
        // through.
        titleEdit.setText((task != null) && (task.getTitle() != null) && !TextUtils.isEmpty(task.getTitle()) ? task.getTitle() : "");
        suppressTextWatcher = false;

        if (task != null) {
            switch (task.getTaskType()) {
                case CHECKLIST:
                    titleEdit.setHint(R.string.new_checklist_hint);
                    typeIcon.setImageResource(R.drawable.ic_checklist);
                    break;
                case TODO:
                    titleEdit.setHint(R.string.new_action_item_hint);
                    typeIcon.setImageResource(R.drawable.ic_todo);
                    break;
                case PROJECT:
                    titleEdit.setHint(R.string.new_project_hint);
                    typeIcon.setImageResource(R.drawable.ic_project);
                    break;
            }
            // The separate star appears only for a starred task above P0. For example, starred
            // with P2 shows the P2 icon plus the star, while starred with P0 shows the large star
            // in the priority icon and hides the separate one.
            if (task.isStarred() && (task.getPriority() != Priority.P0))
                starIcon.setVisibility(View.VISIBLE);
            else
                starIcon.setVisibility(View.GONE);
            switch (task.getPriority()) {
                case P0:
                    if (task.isStarred())
                        priorityIcon.setImageResource(R.drawable.ico_star_large_on);
                    else
                        priorityIcon.setImageResource(R.drawable.ico_priority_low1);
                    break;
                case P1:
                    priorityIcon.setImageResource(R.drawable.ico_pri_p1);
                    break;
                case P2:
                    priorityIcon.setImageResource(R.drawable.ico_pri_p2);
                    break;
                case P3:
                    priorityIcon.setImageResource(R.drawable.ico_pri_p3);
                    break;
            }
            if (calendarLabel != null && calendar != null) {
                // With a parent the label reads calendar title, colon, parent title; without one,
                // or when the task's parent field is empty, only the calendar title is shown.
                if ((parentTask == null) || TextUtils.isEmpty(task.getParent()))
                    calendarLabel.setText(calendar.getTitle());
                else
                    if ((parentTask != null))
                        calendarLabel.setText(String.format("%s : %s", calendar.getTitle(), parentTask.getTitle() ));
            }
        }
    }

    private void handleUrlResult(Intent intent) {
        if ((intent != null) && (task != null)) {
            task.setUrl(intent.getStringExtra("urle.TIME"));
            taskDidUpdate = true;
            task = A2DOApplication.getDataManager().updateTask(task, TaskPropertyType.URL, false);
        }
        reloadTask();
    }

    /**
     * Empty hook, called from refreshUI and onTextChanged.
     */
    private void onEmptyUpdate() {

    }

    /**
     * The returned start date, or the default constant when the extra is missing, is handed to
     * setTaskDate, which saves it.
     */
    private void handleStartDateResult(Intent data) {
        if ((data != null) && (task != null)) {
            long startDate = data.getLongExtra("sde.TIME", 6406192800000L);
            taskDidUpdate = true;
            A2DOApplication.getDataManager().setTaskDate(task, startDate == 6406192800000L ? 6406192800000L : startDate, true, true, true, false);
        }
        reloadTask();
    }

    /**
     * Looks up every view once, wires the click, key and focus listeners, and attaches the title
     * watcher. It must run before loadTask, which uses titleEdit and propertiesContainer.
     */
    private void initViews() {
        Log.debug("METHOD", "initUI Edit Task");
        if (rootView != null) {

            emptyPropertyEditor = new EmptyPropertyEditor(getSherlockActivity());
            titleEdit = (EditText) rootView.findViewById(R.id.task_title);
            calendarLabel = (TextView) rootView.findViewById(R.id.calendar_label);
            toggleButton = (Button) rootView.findViewById(R.id.properties_toggle);
            priorityIcon = (ImageView) rootView.findViewById(R.id.priority_icon);
            titleContainer = (LinearLayout) rootView.findViewById(R.id.header);
            starIcon = (ImageView) rootView.findViewById(R.id.star);
            typeIcon = (ImageView) rootView.findViewById(R.id.type);
            propertiesContainer = (LinearLayout) rootView.findViewById(R.id.properties_list);
            priorityOverlay = (FrameLayout) rootView.findViewById(R.id.priority_overlay);
            scrollView = (ScrollView) rootView.findViewById(R.id.properties_scroller);
            headerContainer = (FrameLayout) rootView.findViewById(R.id.header_container);

            priorityOverlay.setOnClickListener(this);
            priorityIcon.setOnClickListener(this);
            toggleButton.setOnClickListener(this);
            titleContainer.setOnClickListener(this);
            titleEdit.setOnKeyListener(this);
            titleEdit.setOnClickListener(this);
            titleEdit.setOnFocusChangeListener(this);
            titleEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    adjustTitleHeight();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only edits made while not suppressed count as user changes, and they set
                    // both flags.
                    if (!suppressTextWatcher) {
                        titleDirty = true;
                        taskDidUpdate = true;
                    }
                    if (titleEdit.getText() != null) {
                        try {
                            // The trimmed text is copied into the task on every change, suppressed
                            // or not, so task always matches what the field shows.
                            task.setTitle(titleEdit.getText().toString().trim());
                        } catch (Exception ignore) {
                        }
                    }
                }
            });
            // The title starts unfocused with no cursor; onClick shows the cursor and keyboard
            // when the title area is tapped.
            if (titleEdit != null) {
                this.hideKeyboard(titleEdit);
                titleEdit.clearFocus();
                titleEdit.setCursorVisible(false);
            }
        }
    }

    /**
     * A returned time is merged into the existing due date; when the default constant comes back,
     * the due date keeps its day and loses its time part.
     */
    private void handleDueTimeResult(Intent data) {
        if ((data != null) && (task != null)) {
            long dueTime = data.getLongExtra("sde.TIME", 6406192800000L);
            taskDidUpdate = true;
            A2DOApplication.getDataManager().setTaskDate(task, dueTime != 6406192800000L ? TimeUtils.combineDateAndTime(task.getDueDate(), dueTime) : TimeUtils.dateWithoutTime(task.getDueDate()), false, false, true, false);
        }
        reloadTask();
    }

    /**
     * Sets the title container's height and the header's top margin together. At three or more
     * lines both use the double header height; otherwise both use the single one.
     */
    final void adjustTitleHeight() {
        try {
            if (isAdded()) {
                if (titleEdit != null) {
                    if (titleEdit.getLineCount() >= 3) {
                        LinearLayout.LayoutParams titleParams = (android.widget.LinearLayout.LayoutParams) titleContainer.getLayoutParams();
                        titleParams.height = (int) getResources().getDimension(R.dimen.double_header_height);
                        FrameLayout.LayoutParams headerParams = (android.widget.FrameLayout.LayoutParams) headerContainer.getLayoutParams();
                        headerParams.topMargin = (int) getResources().getDimension(R.dimen.double_header_height);
                    } else {
                        if (titleEdit != null) {
                            LinearLayout.LayoutParams titleParams = (android.widget.LinearLayout.LayoutParams) titleContainer.getLayoutParams();
                            titleParams.height = (int) getResources().getDimension(R.dimen.single_header_height);
                            FrameLayout.LayoutParams headerParams = (android.widget.FrameLayout.LayoutParams) headerContainer.getLayoutParams();
                            headerParams.topMargin = (int) getResources().getDimension(R.dimen.single_header_height);
                        }
                    }
                }
            }
        } catch (Exception ex) {}
    }

    /**
     * Same handling as the start date, but with the flag set that setTaskDate receives for the due
     * date.
     */
    private void handleDueDateResult(Intent data) {
        if ((data != null) && (task != null)) {
            long dueDate = data.getLongExtra("sde.TIME", 6406192800000L);
            taskDidUpdate = true;
            A2DOApplication.getDataManager().setTaskDate(task, dueDate == 6406192800000L ? 6406192800000L : dueDate, true, false, true, false);
        }
        reloadTask();
    }

    /**
     * Flips the flag and applies it at once to the editors already in the container.
     */
    private void togglePropertiesVisibility() {
        propertiesExpanded = !propertiesExpanded;
        refreshPropertyVisibility();
    }

    /**
     * The task is fetched again from the store before the returned notes are set, so the note is
     * applied to the stored copy rather than to the in-memory one.
     */
    private void handleNoteResult(Intent intent) {
        if ((intent != null) && (task != null)) {
            task = A2DOApplication.getDataManager().getTask(task.getId());
            task.setNotes(intent.getStringExtra("note.TEXT"));
            taskDidUpdate = true;
            task = A2DOApplication.getDataManager().updateTask(task, TaskPropertyType.NOTE, false);
        }
        reloadTask();
    }

    /**
     * Expanding or collapsing affects only editors whose property is not marked visible; visible
     * ones stay as loadTask set them. For example, with the list collapsed a hidden tags editor is
     * gone when the task has no tags and shown when it has some.
     */
    private void refreshPropertyVisibility() {
        try {
            toggleButton.setText(propertiesExpanded ? R.string.hide_details_label : R.string.show_details_label);
            if (propertiesContainer != null)
                for (int x = 0; x < propertiesContainer.getChildCount(); x++) {
                    View v = propertiesContainer.getChildAt(x);
                    // Children are the editor views themselves, so the instanceof check picks out
                    // editors and skips the toggle button and the empty editor.
                    if ((v != null) && (v instanceof TaskPropertyEditor) && !(v instanceof EmptyPropertyEditor)) {
                        TaskProperty prop = (TaskProperty) ((TaskPropertyEditor) v).getView().getTag();
                        if ((prop != null) && !prop.isVisible()) {
                            if (parentTask != null) {
                                if (prop.getPropertyType() == TaskPropertyType.TYPE) {
                                    v.setVisibility(View.GONE);
                                } else {
                                    if (parentTask.getTaskType() == TaskType.CHECKLIST) {
                                        if ((prop.getPropertyType() == TaskPropertyType.START) || (prop.getPropertyType() == TaskPropertyType.DUE) || (prop.getPropertyType() == TaskPropertyType.TIME) || (prop.getPropertyType() == TaskPropertyType.REPEAT))
                                            v.setVisibility(View.GONE);
                                        else
                                            v.setVisibility((propertiesExpanded || task.doesHaveValueForProperty(prop.getPropertyType())) ? View.VISIBLE : View.GONE);
                                    } else
                                        v.setVisibility((propertiesExpanded || task.doesHaveValueForProperty(prop.getPropertyType())) ? View.VISIBLE : View.GONE);
                                }
                            } else {
                                v.setVisibility((propertiesExpanded || task.doesHaveValueForProperty(prop.getPropertyType())) ? View.VISIBLE : View.GONE);
                            }
                        }
                    }
                }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.error("ERROR", "Error refreshing properties list");
        }
    }

    /**
     * Handles both picked and newly created contacts: the contact's display name becomes the
     * action title and its URI the value, under whatever type is pending. If no contact can be
     * read, the action is saved empty and a toast is shown.
     */
    private void handleContactResult(Intent data) {
        PhoneContact result = ContactUtils.getContactFromUri(getSherlockActivity(), data.getData());
        task.setActionType(pendingActionType);
        if (result != null) {
            task.setActionTitle(result.getDisplayName());
            task.setActionValue(result.getUri());
        } else {
            task.setActionTitle("");
            task.setActionValue("");
            AppTools.showToast(getSherlockActivity(), getString(R.string.unable_to_create_contact), false);
        }
        taskDidUpdate = true;
        task = A2DOApplication.getDataManager().updateTask(task, TaskPropertyType.ACTION, false);
        reloadTask();
        // The pending type is cleared only after the update, because it was needed above as the
        // action type.
        pendingActionType = null;
        refreshUI();
    }

    /**
     * Fetches the task again by taskId and hands it to every editor child so they show the stored
     * state. If the lookup returns null, task becomes null and the editors keep their previous
     * task.
     */
    final void reloadTask() {
        try {
            task = A2DOApplication.getDataManager().getTask(taskId);
        } catch (Exception ignore) {}
        if ((task != null) && (propertiesContainer != null)) {
            for (int x = 0; x < propertiesContainer.getChildCount(); x++) {
                View v = propertiesContainer.getChildAt(x);
                if ((v != null) && (v instanceof TaskPropertyEditor)) {
                    try {
                        ((TaskPropertyEditor) v).setTask(task);
                    } catch (Exception ignore) {
                    }
                }
            }
        }
    }

    /**
     * On Honeycomb and later only the camera is offered, with a toast when there is none. Before
     * that, a device without a camera goes straight to the gallery, and one with a camera gets a
     * choice between the two.
     */
    private void pickPhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (!AppTools.hasCamera(getSherlockActivity()))
                AppTools.showToast(getSherlockActivity(), getString(R.string.no_camera), false);
            else
                captureCameraPhoto();
        } else if (!AppTools.hasCamera(getSherlockActivity())) {
            pickPhotoFromGallery();
        } else {
            String optionString[] = { getString(R.string.pick_from_gallery),
                                      getString(R.string.pick_from_camera) };
            hideKeyboard(titleEdit);
            AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
            builder.setTitle(getString(R.string.action));
            builder.setSingleChoiceItems(optionString, -1,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            switch (which) {
                                case 0:
                                    pickPhotoFromGallery();
                                    break;
                                case 1:
                                    captureCameraPhoto();
                                    break;
                            }
                        }
                    });
            builder.create().show();
        }
    }

    final void pickPhotoFromGallery() {
        launchingActivity = true;
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
        galleryIntent.setType("image/*");
        // Wrapped in a chooser so the user picks the app; the result returns under 922 to
        // finalizeGalleryImage.
        startActivityForResult(Intent.createChooser(galleryIntent, getString(R.string.pick_from_gallery)), 922);
    }

    /**
     * Creates an empty file named by a UUID without dashes (32 characters) in the app's photos
     * directory and tells the camera to write there. Request code 921 then leads to
     * finalizeCameraImage.
     */
    final void captureCameraPhoto() {
        photoFile = null;
        if (ExternalStorageUtils.isExternalStorageMounted()) {
            String path = ExternalStorageUtils.getAppStorageSubdirectory(getSherlockActivity(), "photos");
            if (path != null) {
                photoFile = new File(path + "/" + UUID.randomUUID().toString().replaceAll("-", "") + ".jpg");
                try {
                    photoFile.createNewFile();
                    launchingActivity = true;
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    startActivityForResult(cameraIntent, 921);
                } catch (IOException e) {
                    e.printStackTrace();
                    AppTools.showToast(getSherlockActivity(), e.getMessage(), false);
                }
                // The return means the storage message appears only when storage is not mounted or
                // no photos directory is available; file errors show their own toast.
                return;
            }
        }
        AppTools.showMessage(getSherlockActivity(), getString(R.string.sdcard_not_found));
    }

    /**
     * Builds the options for an existing action. Open in contacts is added only when the value
     * contains a content: URI, which shifts the indices of the other two options.
     */
    private void showActionOptions() {
        final List<String> options = new ArrayList<String>();
        if ((task.getActionValue() != null) && task.getActionValue().contains("content:")) {
            options.add(getString(R.string.open_in_contacts));
        }
        options.add(getString(R.string.choose_action));
        options.add(getString(R.string.clear_action));
        AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
        builder.setTitle(getString(R.string.action));
        builder.setSingleChoiceItems(options.toArray(new String[options.size()]), -1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A list of two options means the contact entry is absent, so index 0 is
                        // choose and 1 is clear; with three, index 0 opens the contact.
                        if (options.size() == 2) {
                            switch (which) {
                                case 0:
                                    chooseAction();
                                    break;
                                case 1:
                                    clearActionValue();

                            }
                        } else {
                            switch (which) {
                                case 0:
                                    openContact();
                                    break;
                                case 1:
                                    chooseAction();
                                    break;
                                case 2:
                                    clearActionValue();
                                    break;
                            }
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Tries to open the stored value as a URI. If that throws, it resolves the contact and opens
     * it by its lookup key instead; if the contact can't be resolved, nothing happens.
     */
    final void openContact() {
        try {
            ContactUtils.openUri(getSherlockActivity(), task.getActionValue());
        } catch (Throwable ex) {
            PhoneContact contact = ContactUtils.getContactFromUri(getSherlockActivity(), Uri.parse(task.getActionValue()));
            if (contact != null) {
                Uri u = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, contact.getLookupKey());
                ContactUtils.openUri(getSherlockActivity(), u.toString());
            }
        }
    }

    final void chooseAction() {
        showActionTypeDialog();
    }

    /**
     * Resets the action to NONE with null value and title, unlike setEmptyAction, which keeps the
     * chosen type.
     */
    final void clearActionValue() {
        task.setActionType(ActionType.NONE);
        task.setActionValue(null);
        task.setActionTitle(null);
        taskDidUpdate = true;
        task = A2DOApplication.getDataManager().updateTask(task, TaskPropertyType.ACTION, false);
        reloadTask();
        refreshUI();
    }

    private void showTypeDialog() {
        List<String> typeNames = new ArrayList<String>();
        final List<TaskType> types = new ArrayList<TaskType>();
        if (task.getTaskType() != TaskType.TODO) {
            typeNames.add(getString(R.string.convert_to_action_item));
            types.add(TaskType.TODO);
        }
        if (task.getTaskType() != TaskType.PROJECT && (parentTask == null)) {
            typeNames.add(getString(R.string.convert_to_project));
            types.add(TaskType.PROJECT);
        }
        if (task.getTaskType() != TaskType.CHECKLIST && (parentTask == null)) {
            typeNames.add(getString(R.string.convert_to_checklist));
            types.add(TaskType.CHECKLIST);
        }
        if (types.size() == 0) {
            AppTools.showAlert(getSherlockActivity(), "Cannot Change Type", "Cannot change type when task belongs to a parent task");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
            builder.setTitle(getString(R.string.convert_task_to_title));
            builder.setSingleChoiceItems(typeNames.toArray(new String[typeNames.size()]), -1,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // typeNames and types are filled in the same order, so the chosen
                            // index maps straight to its type.
                            final TaskType type = types.get(which);
                            changeTaskType(type);

                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Sends every recurrence field; handleRepeatResult reads the same rpt. keys back for request
     * code 918.
     */
    private void openRepeatEditor() {
        launchingActivity = true;
        Intent modifyIntent = new Intent(getSherlockActivity(), RepeatEditorActivity.class);
        modifyIntent.putExtra("rpt.TITLE", TextUtils.isEmpty(titleEdit.getText().toString()) ? titleEdit.getHint() : titleEdit.getText().toString());
        modifyIntent.putExtra("rpt.TYPE", task.getTaskType());
        modifyIntent.putExtra("rpt.REC", task.getRecurrence());
        modifyIntent.putExtra("rpt.REC_END_DATE", task.getRecurrenceEndDate());
        modifyIntent.putExtra("rpt.REC_ENDS", task.getRecurrenceEnds());
        modifyIntent.putExtra("rpt.REC_FROM", task.getRecurrenceFrom());
        modifyIntent.putExtra("rpt.REC_VALUE", task.getRecurrenceValue());
        modifyIntent.putExtra("rpt.REC_RPT_CURR", task.getRecurrenceRepetitions());
        modifyIntent.putExtra("rpt.REC_RPT_ORIG", task.getRecurrenceRepetitionsOrig());
        startActivityForResult(modifyIntent, 918);
    }

    /**
     * Request code 907 leads to handleTagsResult.
     */
    private void openTagsEditor() {
        launchingActivity = true;
        Intent modifyIntent = new Intent(getSherlockActivity(), TagsEditorActivity.class);
        modifyIntent.putExtra("tge.TITLE", TextUtils.isEmpty(titleEdit.getText().toString()) ? titleEdit.getHint() : titleEdit.getText().toString());
        modifyIntent.putExtra("tge.TYPE", task.getTaskType());
        modifyIntent.putExtra("tge.TGRAW", task.getTags());
        startActivityForResult(modifyIntent, 907);
    }

    /**
     * Request code 909 leads to handleLocationsResult.
     */
    private void openLocationsEditor() {
        launchingActivity = true;
        Intent modifyIntent = new Intent(getSherlockActivity(), LocationsEditorActivity.class);
        modifyIntent.putExtra("loe.TITLE", TextUtils.isEmpty(titleEdit.getText().toString()) ? titleEdit.getHint() : titleEdit.getText().toString());
        modifyIntent.putExtra("loe.TYPE", task.getTaskType());
        modifyIntent.putExtra("loe.TGRAW", task.getLocations());
        startActivityForResult(modifyIntent, 909);
    }

    private void openCalendarPicker() {
        hideKeyboard(titleEdit);
        calendar = A2DOApplication.getDataManager().getCalendar(task.getCalendarId());
        parentTask = TextUtils.isEmpty(task.getParent()) ? null : A2DOApplication.getDataManager().getTask(task.getParent());
        titleEdit.setEnabled(false);
        ensureCalendarOverlay();
        calendarOverlay.show(calendar, parentTask, task.getTaskType() == TaskType.TODO);
    }

    /**
     * Finds the image file in order: the camera's photoFile; else the result URI resolved through
     * MediaStore, falling back to the URI's raw path; else a bitmap extra written to a private
     * JPEG at quality 70. With none of these it returns an empty string.
     */
    public String getPhotoPath(Intent data) {
        String imagePath = "";
        String uriPath = null;
        if (photoFile != null)
            imagePath = photoFile.getPath();
        else if ((data != null) && (data.getData() != null)) {
            uriPath = data.getData().getPath();

            String result = this.getPathFromUri(data.getData());
            if (result != null)
                imagePath = result;
            else if (uriPath != null) {
                imagePath = uriPath;
            }
        } else if ((data != null) && (data.hasExtra("data")) && data.getBooleanExtra("bitmap-data", false)) {
            try {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                File f = new File(getSherlockActivity().getFilesDir(), UUID.randomUUID().toString().replaceAll("-", "") + ".jpg");
                FileOutputStream fos = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                fos.close();
                imagePath = f.getAbsolutePath();
            } catch (Throwable e) {
                Log.debug("ERROR", "get photo path ERROR: " + e.toString());
                e.printStackTrace();
            }
        } else
            photoFile = null;
        return imagePath;
    }

    /**
     * Reads the MediaStore DATA column of the first row; the result is null when the query
     * returns no cursor or no row.
     */
    public String getPathFromUri(Uri uri) {
        String path = null;
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getSherlockActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst())
                path = cursor.getString(column_index);
            cursor.close();
        }
        return path;
    }

    @Override
    public void refreshUi() {

    }

    /**
     * Called by the priority popup with the changed task, which is saved under PRIORITY. Removing
     * the popup triggers its dismiss listener, which redraws the header.
     */
    @Override
    public void onTaskChanged(Task task) {
        if (priorityPopup != null) {
            priorityPopup.dismiss();
            priorityPopup = null;
        }
        taskDidUpdate = true;
        this.task = A2DOApplication.getDataManager().updateTask(task, TaskPropertyType.PRIORITY, false);
        priorityOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onTodoServiceConnected(TodoService todoService) {
        Log.debug("METHOD", "Todo Service Connected: Edit View");
    }

    /**
     * Routes a tap on an editor to its editing flow. An existing action opens the options menu,
     * while a task with no action goes straight to the type chooser.
     */
    @Override
    public void onEditorAttached(TaskPropertyEditor editor) {
        switch (editor.getPropertyType()) {
            case ACTION:
                if ((task.getActionType() != null) && (task.getActionType() != ActionType.NONE))
                    showActionOptions();
                else
                    showActionTypeDialog();
                break;
            case NOTE:
                openNoteEditor();
                break;
            case START:
                openStartDateEditor();
                break;
            case TIME:
                openDueTimeEditor();
                break;
            case URL:
                openUrlEditor();
                break;
            case DUE:
                openDueDateEditor();
                break;
            case ALARM:
                openAlarmsEditor();
                break;
            case CALENDAR:
                openCalendarPicker();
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
            case TYPE:
                showTypeDialog();
                break;
            case PICTURE:
                pickPhoto();
                break;
        }

    }

    @Override
    public void onMessageReceived(String action, Intent data) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * When an editor lets go of the task, the task is fetched again and the header redrawn.
     */
    @Override
    public void onEditorDetached(TaskPropertyEditor editor) {
        reloadTask();
        refreshUI();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Back closes one layer at a time: first the calendar overlay, then the priority popup, then
     * the screen itself. It returns true only when the screen is finishing.
     */
    public boolean handleBack() {
        boolean result = false;
        if ((calendarOverlay != null) && calendarOverlay.isShowing()) {
            calendarOverlay.hide();
            calendarOverlay = null;
            titleEdit.setEnabled(true);
        } else if (priorityPopup != null) {
            priorityPopup.dismiss();
            priorityPopup = null;
        } else {
            if (titleEdit.isFocused())
                titleEdit.setCursorVisible(false);
            finishWithResult();
            result = true;
        }
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.debug("METHOD", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // State is restored only when the bundle holds a task id. This runs after onCreateView, so
        // the restored flags overwrite the resets made there.
        if ((savedInstanceState != null) && (savedInstanceState.containsKey(EXTRA_TASK_ID))) {
            skipInit = false;
            task = A2DOApplication.getDataManager().getTask(savedInstanceState.getString(EXTRA_TASK_ID));
            if (task != null) {
                alarms.addAll(A2DOApplication.getDataManager().getAlarms(task.getId()));
                // A missing expanded flag restores as false, which means collapsed.
                this.propertiesExpanded = savedInstanceState.getBoolean(EXTRA_PROPERTIES_EXPANDED, false);
            }
            this.scrollPosition = savedInstanceState.getInt(EXTRA_SCROLL_POSITION, 0);
            taskDidUpdate = savedInstanceState.getBoolean(EXTRA_TASK_UPDATED, false);
            titleDirty = savedInstanceState.getBoolean(EXTRA_TITLE_UPDATED, false);
            // The camera target path is restored so that a camera result arriving after recreation
            // still finds its file.
            photoFile = (File) savedInstanceState.getSerializable(EXTRA_PHOTO_PATH);
            Log.debug("DEBUG", "Restored, titleIsDirty: " + titleDirty + "  taskDidUpdate: " + taskDidUpdate);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.debug("METHOD", "onActivityResult EditView");
        // handled in onResume, once the task has been reloaded
        this.resultRequestCode = requestCode;
        this.resultCode = resultCode;
        this.resultData = data;
        this.hasPendingResult = true;
    }

    /**
     * Tapping the title area focuses the title and shows the keyboard. A tap on the overlay only
     * closes the popup, and the toggle button and priority icon are handled only when the overlay
     * was not the view tapped.
     */
    @Override
    public void onClick(View view) {
        if ((view == titleContainer) || (view == titleEdit)) {
            titleEdit.requestFocus();
            titleEdit.setCursorVisible(true);
            showKeyboard(titleEdit);
        }

        if (priorityOverlay == view) {
            if (priorityPopup != null) {
                priorityPopup.dismiss();
                priorityPopup = null;
            }
            priorityOverlay.setVisibility(View.GONE);
        } else {
            if (toggleButton == view)
                togglePropertiesVisibility();
            if (priorityIcon == view)
                showPriorityPopup(view);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The cursor follows the hardware keyboard state, and on a rotation the action bar is
        // styled and shown again.
        if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES)
            titleEdit.setCursorVisible(false);
        else
            titleEdit.setCursorVisible(true);
        if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) || (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            AppTools.applyActionBarBackground(this);
            getSherlockActivity().getSupportActionBar().show();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit, menu);
    }

    /**
     * Resets the scroll position and both change flags for a new view; a restore in
     * onActivityCreated, which runs later, can set them again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_task_edit, container, false);
        Log.debug("METHOD", "onCreateView EditView");
        AppTools.applyActionBarBackground(this);
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSherlockActivity().getSupportActionBar().setTitle("");
        scrollPosition = 0;
        taskDidUpdate = false;
        titleDirty = false;
        return rootView;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view == titleEdit) {
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean result = false;
        if (view == titleEdit) {
            // Enter on key-down is consumed: the keyboard hides and the cursor disappears, so the
            // title gets no line break from this key.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                hideKeyboard(titleEdit);
                titleEdit.setCursorVisible(false);
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithResult();
                break;
            // Delete, done and undone each clear both flags, act directly on the store, and finish
            // with RESULT_OK and the matching EXTRA_CHANGE string instead of going through
            // finishWithResult.
            case R.id.action_delete_task:
                taskDidUpdate = false;
                titleDirty = false;
                A2DOApplication.getDataManager().deleteTask(task, false, true, false);
                getSherlockActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_TASK_ID, task.getId()).putExtra(EXTRA_CHANGE, "TASKS_REMOVED"));
                getSherlockActivity().finish();
                getSherlockActivity().overridePendingTransition(R.anim.hold, R.anim.delayed_close_activity_animation);
                break;
            case R.id.action_mark_as_done:
                taskDidUpdate = false;
                titleDirty = false;
                if (task.isCompleted()) {
                    A2DOApplication.getDataManager().markTaskUndone(task.getId(), true, true);
                    getSherlockActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_TASK_ID, task.getId()).putExtra(EXTRA_CHANGE, "TASKS_UNDONE"));
                    getSherlockActivity().finish();
                    getSherlockActivity().overridePendingTransition(R.anim.hold, R.anim.delayed_close_activity_animation);
                } else {
                    A2DOApplication.getDataManager().markTaskDone(task.getId(), true, true);
                    getSherlockActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_TASK_ID, task.getId()).putExtra(EXTRA_CHANGE, "TASKS_DONE"));
                    getSherlockActivity().finish();
                    getSherlockActivity().overridePendingTransition(R.anim.hold, R.anim.delayed_close_activity_animation);
                }
                break;
            case R.id.action_send_via:
                // Sharing sets skipInit and remembers the scroll offset, so returning from the
                // share target does not rebuild the editors and the list reopens where it was.
                skipInit = true;
                scrollPosition = scrollView.getScrollY();
                ShareTools.shareText(getSherlockActivity(), task.getTitle(), task.toString());
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        Log.debug("METHOD", "OnPause Edit, is title dirty: " + titleDirty + "  Updated: " + taskDidUpdate );

        // An edited title is written here with its last flag set to true. An all-blank title is
        // replaced by the new-item hint text, so a saved task never has an empty title.
        if (titleDirty) {
            if (task.getTitle().trim().length() == 0)
                task.setTitle(getString(R.string.new_action_item_hint));
            A2DOApplication.getDataManager().updateTask(task, TaskPropertyType.TITLE, true);
        }
        // Cleared after the write so the title is written once per edit, not on every pause.
        titleDirty = false;
        if (taskDidUpdate && !launchingActivity)
            WidgetTools.updateWidgetsInBackground(getSherlockActivity());
        super.onPause();
    }

    /**
     * Item 0 of the menu is treated as the done toggle; its icon and title show the task's
     * completion state.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (task != null) {
            if (task.isCompleted()) {
                menu.getItem(0).setIcon(R.drawable.ico_done_on);
                menu.getItem(0).setTitle(R.string.action_mark_as_undone);
            } else {
                menu.getItem(0).setIcon(R.drawable.ico_done_off);
                menu.getItem(0).setTitle(R.string.action_mark_as_done);
            }
        }
    }

    /**
     * Reloads the task unless skipInit is set, restores the scroll position once layout is done,
     * and then handles any pending result. The result is handled last so it works on the freshly
     * loaded task and editors.
     */
    @Override
    public void onResume() {
        Log.debug("METHOD", "OnResume Edit Screen, can skip init? " + skipInit);
        super.onResume();
        // On the first start onViewCreated has already loaded and set skipInit, so this reload
        // runs only on later resumes, such as returning from an editor.
        if (!skipInit) {
            loadTask();
            refreshPropertyVisibility();
        }
        skipInit = false;
        // Coming back to this screen ends any sub-editor launch, so onPause may refresh widgets
        // again.
        launchingActivity = false;
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollPosition);
            }
        });
        if (hasPendingResult) {
            handleActivityResult();
        }
    }

    /**
     * Saves what onActivityCreated restores: the task id, the expanded state, the scroll offset,
     * both change flags and the camera file.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (task != null)
            outState.putString(EXTRA_TASK_ID, task.getId());
        outState.putBoolean(EXTRA_PROPERTIES_EXPANDED, propertiesExpanded);
        if (scrollView != null)
            outState.putInt(EXTRA_SCROLL_POSITION, scrollView.getScrollY());
        outState.putBoolean(EXTRA_TASK_UPDATED, taskDidUpdate);
        outState.putBoolean(EXTRA_TITLE_UPDATED, titleDirty);
        outState.putSerializable(EXTRA_PHOTO_PATH, photoFile);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onEmptyUpdate();
    }

    /**
     * Builds the views and loads the task, then toggles once, which turns the initial expanded
     * state into collapsed and applies it. It sets skipInit so the first onResume does not load a
     * second time.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.debug("DEBUG", "onViewCreated EditTask");
        initViews();
        loadTask();
        togglePropertiesVisibility();
        skipInit = true;

    }
}
