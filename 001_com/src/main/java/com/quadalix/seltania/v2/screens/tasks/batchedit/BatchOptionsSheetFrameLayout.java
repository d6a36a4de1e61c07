/*
 * Provides the bottom sheet of batch actions for a set of selected tasks. It is a size-bounded
 * FrameLayout that inflates its buttons, enables them from the selection, and turns each click
 * into a dialog or picker whose result is written to the editable selected tasks. The host passes
 * the selection by reference through setSelectedTasks and supplies a BatchOptionSheetListener for
 * the activity, the location stream and the update or dismiss callbacks. Deletion, completion,
 * priority and date changes run in RTAsyncTask work behind a progress dialog, while tag, location
 * and move edits save on the UI thread, and the saving paths end by broadcasting through
 * BroadcastManager or RxBus. show and hide slide the sheet in and out, and a SwipeHidingListener
 * exists only between the end of the slide-in and hiding.
 */
package com.quadalix.seltania.v2.screens.tasks.batchedit;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.seltania.vcalendar.SwipeHidingListener;
import com.jalvoto.android.commontools.animation.RTAnimator;
import com.jalvoto.android.commontools.animation.technique.Technique;
import com.jalvoto.android.commontools.os.RTAsyncTask;
import com.jalvoto.android.commontools.ui.RTListenersHelper;
import com.quadalix.SORM.EntityManager;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType.EventTaskUpdateScope;
import com.quadalix.seltania.svc.broadcastevents.task.EventTasksUpdated;
import com.quadalix.seltania.v2.components.BottomOverlappingSheetInterface;
import com.quadalix.seltania.v2.screens.lists.editors.lists.MoveToListPickerFragment;
import com.quadalix.seltania.v2.screens.sidepanel.tags.editors.picker.TagPickerFragment;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.dates.DatesPageRelativeLayout;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.dates.IDatesPageListener;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.location.LocationPageRelativeLayout;
import com.quadalix.seltania.v2.utils.LocationsUtil;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.quadalix.seltania.v2.utils.TimeUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the single click listener for every action button, and onClick picks the action from the
 * clicked view's id.
 */
public class BatchOptionsSheetFrameLayout extends FrameLayout implements BottomOverlappingSheetInterface,
        View.OnClickListener {
    // Views
    private TextView selectionIndicator;
    private TextView datesButton;
    private TextView tagButton;
    private TextView priorityButton;
    private TextView shareButton;
    private TextView moveButton;
    private TextView deleteButton;
    /**
     * The inflated layout may have no location button, so every use of this field is null-checked.
     */
    @Nullable
    private TextView locationButton;

    /**
     * Held by reference, not copied. show(), a successful delete and a saved date change clear
     * this list, which empties the caller's list as well. Each background job iterates over its
     * own copy, so clearing it during a run cannot disturb that loop.
     */
    private List<Task> selectedTasks;
    /**
     * Must be set before the move or tag buttons are used, because those pickers are shown through
     * its activity's fragment manager.
     */
    private BatchOptionSheetListener sheetListener;

    /**
     * Created when the slide-in animation ends and cleared on hide. While it is non-null, it sees
     * every touch before normal dispatch.
     */
    private SwipeHidingListener swipeHidingListener;
    /**
     * Upper bounds in pixels read from the BoundedView attributes. A value of 0, which is what
     * remains when attrs is null or the attribute is absent, means no bound in onMeasure.
     */
    private int maxWidth;
    private int maxHeight;

    public BatchOptionsSheetFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public BatchOptionsSheetFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatchOptionsSheetFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * TargetApi(21) marks the use of the four-argument FrameLayout constructor, which the platform
     * added in API 21. The three shorter constructors all chain here, so initViews runs once per
     * instance.
     */
    @TargetApi(21)
    public BatchOptionsSheetFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // The TypedArray is read for the two bounds and then recycled, as the platform
            // requires.
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.BoundedView);
            maxWidth = attributes.getDimensionPixelSize(R.styleable.BoundedView_bounded_width, 0);
            maxHeight = attributes.getDimensionPixelSize(R.styleable.BoundedView_bounded_height, 0);
            attributes.recycle();
        }

        // Inflating with this view as root attaches the layout's children directly to the sheet,
        // so the findViewById calls below find the buttons inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.v2_view_batcheditsheet, this);

        selectionIndicator = findViewById(R.id.batchTasksSelectionStateIndicator);
        datesButton = findViewById(R.id.batchTasksSheetBtnDates);
        tagButton = findViewById(R.id.batchTasksSheetBtnTag);
        locationButton = findViewById(R.id.batchTasksSheetBtnLocation);
        priorityButton = findViewById(R.id.batchTasksSheetBtnPriority);
        shareButton = findViewById(R.id.batchTasksSheetBtnShare);
        moveButton = findViewById(R.id.batchTasksSheetBtnMove);
        deleteButton = findViewById(R.id.batchTasksSheetBtnDelete);

        // The location button is registered separately because the layout may not contain it.
        RTListenersHelper.setOnClickListener(this, datesButton, tagButton,
                priorityButton, moveButton, shareButton, deleteButton);

        if (locationButton != null)
            locationButton.setOnClickListener(this);

        // The selection is still null at this point, so the indicator shows the no-selection text
        // and the buttons start disabled.
        updateButtonStates();
    }

    public void setBatchSheetListener(BatchOptionSheetListener sheetListener) {
        this.sheetListener = sheetListener;
    }

    /**
     * Stores the given list itself, then refreshes the indicator text and the enabled states from
     * it.
     */
    public void setSelectedTasks(@NonNull List<Task> selectedTasks) {
        this.selectedTasks = selectedTasks;
        updateButtonStates();
    }

    // Button Click Listeners

    private void showDeferDialog() {
        // Item positions choose the date field to edit: 0 is due, 1 is start and 2 is duration,
        // each opening showDatePicker with the matching TaskPropertyType. Cancel does nothing.
        new MaterialDialog.Builder(getContext())
                .items(R.array.v2_batchedit_defer_options)
                .negativeText(R.string.cancel)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View v, int which, CharSequence csText) {
                        switch (which) {
                            case 0:
                                showDatePicker(TaskPropertyType.DUE);
                                break;
                            case 1:
                                showDatePicker(TaskPropertyType.START);
                                break;
                            case 2:
                                showDatePicker(TaskPropertyType.DURATION);
                        }
                    }
                })
                .theme(Theme.LIGHT).show();
    }

    private void showDeleteDialog() {
        // No dialog is shown for an empty selection.
        if (selectedTasks.size() == 0)
            return;

        // One task selects the singular confirmation text and two or more select the plural. Only
        // the positive button leads on to deleteTasks.
        new MaterialDialog.Builder(getContext())
                .theme(Theme.LIGHT)
                .content(selectedTasks.size() == 1 ? R.string.batch_delete_task_confirmation : R.string.batch_delete_tasks_confirmation)
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteTasks();
                    }
                })
                .show();
    }

    private void showMoveToList() {
        final MoveToListPickerFragment fragment = MoveToListPickerFragment.newInstance(null, "", "");
        // The picking mode is set before the fragment is shown, and the listener below receives
        // either a TaskList or a Task.
        fragment.listPickingMode = 1;
        fragment.setListener(new MoveToListPickerFragment.IListPickerListener() {
            @Override
            public void onListPicked(Object listOrSmartListTask) {
                // A null pick leaves the picker open. Any other pick dismisses it at the end, even
                // when no list could be resolved from it.
                if (listOrSmartListTask != null) {
                    TaskList theList = null;
                    Task theTask = null;

                    if (listOrSmartListTask instanceof TaskList) {
                        theList = (TaskList) listOrSmartListTask;
                    } else if (listOrSmartListTask instanceof Task) {
                        theTask = (Task) listOrSmartListTask;
                        theList = A2DOApplication.getTodoDAO().getTaskListById(theTask.getTaskListID());
                    }

                    if (theList != null) {
                        // Only ordinary lists get their last-used time stamped and saved; system
                        // lists and smart lists are left untouched.
                        if (!SystemListUtils.isSystemList(theList) && !theList.isSmartList()) {
                            theList.setLastUsedDate(TimeUtils.nowMillis());
                            theList.save(A2DOApplication.getTodoDAO().getEntityManager());
                        }

                        List<Task> copyOfTasks = new ArrayList<>(selectedTasks);

                        // Maps each moved task's old id to the id of the task that moveTask
                        // returns. Tasks that aren't editable, or for which moveTask returns null,
                        // are skipped. For example, moving A and B where only A yields a returned
                        // task gives {A's id → that task's id}.
                        Map<String, String> uuidMap = new HashMap<String, String>();
                        for (Task t : copyOfTasks) {
                            if (t.isEditable()) {
                                Task cloneTask = A2DOApplication.getTodoDAO().moveTask(t, theList, theTask, EventTaskUpdateScope.UPDATED_FROM_TASK_LIST, false);
                                if (cloneTask != null)
                                    uuidMap.put(t.getId(), cloneTask.getId());
                            }
                        }

                        // The listed property codes and the task-list scope are passed with the
                        // event, and the id map is attached as its extras so that subscribers can
                        // follow the moved tasks.
                        AbstractEventTaskType eventTaskUpdated = new EventTasksUpdated(
                                Arrays.asList(3, 5, 17, 18), EventTaskUpdateScope.UPDATED_FROM_TASK_LIST, 0);

                        eventTaskUpdated.setExtras(uuidMap);

                        RxBus.instance.post(eventTaskUpdated);
                        BroadcastManager.recordChangeTime();
                    }

                    // The keyboard is hidden before the picker goes away. dismissAllowingStateLoss
                    // lets the dismissal proceed even after the activity has saved its state.
                    fragment.hideKeyboard();
                    fragment.dismissAllowingStateLoss();
                }
            }

            @Override
            public void onPickerCancelled() {
            }
        });
        // Needs sheetListener to be set. Its activity's fragment manager hosts the picker under
        // the tag "MoveToList".
        fragment.show(sheetListener.getActivity().getSupportFragmentManager(), "MoveToList");
    }

    private void showLocationDialog() {

        // Position 0 merges the picked locations into each task's existing ones, and position 1
        // replaces them.
        new MaterialDialog.Builder(getContext())
                .items(R.array.v2_batchedit_location_options)
                .negativeText(R.string.cancel)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View v, int which, CharSequence csText) {
                        switch (which) {
                            case 0:
                                showLocationPicker(false);
                                break;
                            case 1:
                                showLocationPicker(true);
                        }
                    }
                })
                .theme(Theme.LIGHT).show();
    }

    private void showPriorityDialog() {
        // Positions 0 and 1 mark the tasks completed or not completed. Positions 2 through 5 set
        // priorities 3 down to 0, so position 4, for example, sets priority 1.
        new MaterialDialog.Builder(getContext())
                .items(R.array.v2_batchedit_priority_options)
                .negativeText(R.string.cancel)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View v, int which, CharSequence csText) {
                        switch (which) {
                            case 0:
                                setTasksCompleted(true);
                                break;
                            case 1:
                                setTasksCompleted(false);
                                break;
                            case 2:
                                setTasksPriority(3);
                                break;
                            case 3:
                                setTasksPriority(2);
                                break;
                            case 4:
                                setTasksPriority(1);
                                break;
                            case 5:
                                setTasksPriority(0);
                                break;
                        }
                    }
                })
                .theme(Theme.LIGHT).show();
    }

    private void showTagDialog() {
        // Position 0 adds the picked tags to each task's tags, and position 1 replaces them.
        new MaterialDialog.Builder(getContext())
                .items(R.array.v2_batchedit_tag_options)
                .negativeText(R.string.cancel)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View v, int which, CharSequence csText) {
                        switch (which) {
                            case 0:
                                showTagPicker(false);
                                break;
                            case 1:
                                showTagPicker(true);
                        }
                    }
                })
                .theme(Theme.LIGHT).show();
    }

    private void requestDismiss() {
        if (sheetListener != null)
            sheetListener.onDismissRequested();
    }

    private void shareTasks() {
        Context ctx = getContext();

        // Casts the context, so this view must live in an AppCompatActivity. The type starts as
        // plain text and switches to image/png as soon as any task has a picture.
        ShareCompat
                .IntentBuilder ib = ShareCompat.IntentBuilder.from((AppCompatActivity) ctx)
                .setType("text/plain")
                .setChooserTitle(R.string.share_chooser_title);

        StringBuilder sb = new StringBuilder();
        // Builds one line per task from Task.toString, joined by newlines; for example, three
        // tasks give "a\nb\nc". Non-editable tasks are shared too.
        for (Task t : selectedTasks) {
            if (sb.length() > 0)
                sb.append("\n");

            sb.append(t.toString());

            if (t.getTaskPicture() != null) {
                File imageFile = t.getTaskPicture().getPictureFile();
                Uri uri;
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", imageFile);
                } else {
                    uri = Uri.fromFile(imageFile);
                }
                // Each picture is added as its own stream, so several pictures make a multi-item
                // share.
                ib.addStream(uri);
                ib.setType("image/png");
            }
        }

        ib.setText(sb.toString());
        ib.createChooserIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The read-URI grant lets the chosen app open the content URIs added above.
        ctx.startActivity(ib.createChooserIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    // Other Private

    private void updateButtonStates() {
        // All selected tasks are counted for the indicator and the share button, and editable ones
        // for the editing buttons. A null selection counts as zero.
        int tasksCount = 0;

        if (selectedTasks != null)
            tasksCount = selectedTasks.size();

        int editableTasksCount = 0;
        if (selectedTasks != null) {
            for (Task t : selectedTasks) {
                if (t.isEditable())
                    editableTasksCount++;
            }
        }

        // Only the first task is examined. If it is a subtask whose dyn parent type is 1, the
        // whole selection is treated that way and the dates button stays disabled.
        boolean isSubTaskSelection = selectedTasks != null
                && selectedTasks.size() > 0
                && selectedTasks.get(0).isSubTask()
                && selectedTasks.get(0).getDynParentType() == 1;

        if (selectionIndicator != null) {
            if (tasksCount == 0) {
                selectionIndicator.setText(R.string.no_tasks_selected);
            } else {
                // The count is passed as a format argument, with the singular string used for
                // exactly one task.
                selectionIndicator.setText(getContext().getString(tasksCount == 1 ? R.string.single_task_selected : R.string.several_tasks_selected, tasksCount));
            }
        }

        // The dates button's presence stands for the inflated layout; the other buttons, except
        // location, are used without their own null checks.
        if (datesButton != null) {
            datesButton.setEnabled(editableTasksCount > 0 && !isSubTaskSelection);
            tagButton.setEnabled(editableTasksCount > 0);
            if (locationButton != null)
                locationButton.setEnabled(editableTasksCount > 0);

            priorityButton.setEnabled(editableTasksCount > 0);
            moveButton.setEnabled(editableTasksCount > 0);
            // Share only needs some task selected, editable or not. Every other action needs at
            // least one editable task, and dates also needs a selection that isn't of that subtask
            // kind.
            shareButton.setEnabled(tasksCount > 0);
            deleteButton.setEnabled(editableTasksCount > 0);
        }
    }

    private void deleteTasks() {
        // Built here but not shown until onPreExecute. cancelable(false) stops the user from
        // dismissing it while the deletion runs.
        MaterialDialog progressDialog = new MaterialDialog.Builder(getContext())
                .theme(Theme.LIGHT)
                .title(R.string.please_wait_dots)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .cancelable(false).build();

        // Snapshot of the selection, because onSuccess clears the shared list on the UI thread.
        final List<Task> taskList = new ArrayList<>(selectedTasks);
        new RTAsyncTask() {
            @Override
            protected void onError(Throwable e) {
                // On failure the progress dialog is dismissed and the buttons are refreshed, but
                // the selection is kept.
                try {
                    progressDialog.dismiss();
                } catch (Exception e1) {
                }
                updateButtonStates();
            }

            @Override
            protected void doInBackground() throws Throwable {
                try {
                    // Non-editable tasks are skipped. After the loop, the deletion notice is sent
                    // with the whole snapshot.
                    for (Task task : taskList) {
                        if (task.isEditable())
                            A2DOApplication.getTodoDAO().deleteTask(task, false, false);
                    }
                    BroadcastManager.notifyTasksDeleted(taskList, EventTaskUpdateScope.UPDATED_FROM_OTHER);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rethrown after logging, so the failure is not swallowed here.
                    throw e;
                }

            }

            @Override
            protected void onSuccess() {
                // Any exception from dismiss is swallowed, so a dialog whose window is already
                // gone does not break the success path.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }

                // Clearing here also empties the caller's list, since it is held by reference. The
                // host is then told to refresh.
                if (selectedTasks != null)
                    selectedTasks.clear();

                if (sheetListener != null)
                    sheetListener.onTasksUpdated();

                updateButtonStates();
            }

            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }
        }.execute();
    }

    private void setTasksCompleted(final boolean completed) {
        // Unlike deletion, a completion change neither clears the selection nor calls the listener
        // when it is done; only the progress dialog is dismissed.
        MaterialDialog progressDialog = new MaterialDialog.Builder(getContext())
                .title(R.string.please_wait_dots)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .cancelable(false).build();


        final List<Task> taskList = new ArrayList<>(selectedTasks);

        new RTAsyncTask() {
            @Override
            protected void onError(Throwable e) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e1) {
                }
            }

            @Override
            protected void doInBackground() throws Throwable {
                try {
                    for (Task task : taskList) {
                        if (task.isEditable())
                            A2DOApplication.getTodoDAO().setTaskCompleted(task, completed, EventTaskUpdateScope.UPDATED_FROM_OTHER, true);
                    }

                    BroadcastManager.notifyTasksUpdated(taskList, 17, EventTaskUpdateScope.UPDATED_FROM_OTHER);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }

            @Override
            protected void onSuccess() {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
            }

            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }
        }.execute();
    }

    /**
     * Follows the same flow as setTasksCompleted, writing the chosen priority to each editable
     * task and broadcasting a PRIORITY update for the whole snapshot.
     */
    private void setTasksPriority(final int priority) {
        MaterialDialog progressDialog = new MaterialDialog.Builder(getContext())
                .title(R.string.please_wait_dots)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .cancelable(false).build();

        final List<Task> taskList = new ArrayList<>(selectedTasks);

        new RTAsyncTask() {

            @Override
            protected void doInBackground() throws Throwable {
                try {
                    for (Task task : taskList) {
                        if (task.isEditable())
                            A2DOApplication.getTodoDAO().setTaskPriority(task, priority, EventTaskUpdateScope.UPDATED_FROM_OTHER, true);
                    }
                    BroadcastManager.notifyTasksUpdated(taskList, TaskPropertyType.PRIORITY, EventTaskUpdateScope.UPDATED_FROM_OTHER);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }


            }

            @Override
            protected void onError(Throwable e) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e1) {
                }
            }

            @Override
            protected void onSuccess() {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
            }

            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }
        }.execute();
    }

    // fieldType: 5 = due date, 4 = start date, 8 = duration
    private void showDatePicker(int fieldType) {

        // A fresh page is built for each dialog and put in batch mode for the requested field. Its
        // values are read back only when Save is pressed.
        final DatesPageRelativeLayout datesPageRelativeLayout = new DatesPageRelativeLayout(getContext());
        // Every change callback is ignored because the values are read from the page on save. Both
        // activity getters cast this view's context.
        IDatesPageListener listener = new IDatesPageListener() {
            @Override
            public void onDueDateChanged(long value) {

            }

            @Override
            public void onStartDateChanged(long value) {

            }

            @Override
            public MenuItem getClearMenuItem(boolean isClearOrCancelButton) {
                return null;
            }

            @Override
            public void onDurationChanged(int newValue) {

            }

            @Override
            public void onDueTimeChanged(int newValue) {

            }

            @Override
            public AppCompatActivity getActivity() {
                return (AppCompatActivity) BatchOptionsSheetFrameLayout.this.getContext();
            }

            @NonNull
            @Override
            public AppCompatActivity getHostActivity() {
                return (AppCompatActivity) BatchOptionsSheetFrameLayout.this.getContext();
            }
        };
        datesPageRelativeLayout.setDatesPageListener(listener);
        // Any field other than DUE or START falls through to the duration page.
        if (fieldType == TaskPropertyType.DUE) {
            datesPageRelativeLayout.setBatchEditMode(DatesPageRelativeLayout.PAGE_DUE);
        } else if (fieldType == TaskPropertyType.START) {
            datesPageRelativeLayout.setBatchEditMode(DatesPageRelativeLayout.PAGE_START);
        } else {
            datesPageRelativeLayout.setBatchEditMode(DatesPageRelativeLayout.PAGE_DURATION);
        }

        // Only a single-task selection binds that task to the page so it shows the task's current
        // values; with more tasks nothing is bound.
        if (selectedTasks.size() == 1)
            datesPageRelativeLayout.bindTask(selectedTasks.get(0));


        // autoDismiss(false) hands dismissal to onAny, which dismisses after either button and
        // starts the save only for the positive one.
        new MaterialDialog.Builder(getContext())
                .customView(datesPageRelativeLayout, false)
                .autoDismiss(false)
                .cancelable(true)
                .positiveText(R.string.save)
                .negativeText(R.string.cancel)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            MaterialDialog progressDialog = new MaterialDialog.Builder(BatchOptionsSheetFrameLayout.this.getContext())
                                    .title(R.string.please_wait_dots)
                                    .progress(true, 0)
                                    .progressIndeterminateStyle(true)
                                    .cancelable(false).build();

                            // The snapshot is taken when Save is pressed, so later changes to the
                            // shared selection do not affect this save.
                            final List<Task> taskList = new ArrayList<>(selectedTasks);

                            new RTAsyncTask() {
                                @Override
                                protected void onError(Throwable e) {
                                    try {
                                        progressDialog.dismiss();
                                    } catch (Exception e1) {
                                    }
                                    updateButtonStates();
                                }

                                @Override
                                protected void doInBackground() throws Throwable {
                                    try {
                                        // Update Task Data
                                        EntityManager em = A2DOApplication.getTodoDAO().getEntityManager();

                                        for (Task t : taskList) {
                                            if (t.isEditable()) {
                                                // The due date is written only when it differs from
                                                // the task's, and the time only when the page
                                                // reports a time change. Either change on a task
                                                // that isn't completed tries to create an automatic
                                                // alert.
                                                if (fieldType == TaskPropertyType.DUE) {
                                                    boolean isAlertUpdateRequired = false;
                                                    if (t.getDueDate() != datesPageRelativeLayout.getDueDate()) {
                                                        A2DOApplication.getTodoDAO().updateTaskDate(t, datesPageRelativeLayout.getDueDate(), false, true, false, true, EventTaskUpdateScope.UPDATED_FROM_TASK_LIST, false);
                                                        isAlertUpdateRequired = true;
                                                    }
                                                    if (datesPageRelativeLayout.isTimeChanged()) {
                                                        t.setDueTime(datesPageRelativeLayout.getDueTime());
                                                        isAlertUpdateRequired = true;
                                                    }

                                                    if (!t.isCompleted() && isAlertUpdateRequired)
                                                        t.createAutomaticAlertIfPossible();
                                                } else if (fieldType == TaskPropertyType.START) {
                                                    long startDate = datesPageRelativeLayout.getStartDate();
                                                    // When no new time was picked, a set start date
                                                    // keeps the task's existing time of day in the
                                                    // task's own time zone: a task starting at 09:30
                                                    // that is moved to another day still starts at 09:30
                                                    // there. An unset new date or an unset old start
                                                    // date skips this step.
                                                    if (!datesPageRelativeLayout.isTimeChanged() && startDate != TimeUtils.NO_DATE_MILLIS &&
                                                            !TimeUtils.isUnset(t.getStartDate())) {
                                                        startDate = TimeUtils.withTimeMillis(startDate,
                                                                TimeUtils.timeOfDay(t.getStartDate(), t.getDynTimeZone()),
                                                                t.getDynTimeZone());
                                                    }
                                                    A2DOApplication.getTodoDAO().updateTaskDate(t, startDate, true, true, false, true, EventTaskUpdateScope.UPDATED_FROM_TASK_LIST, false);
                                                } else if (fieldType == TaskPropertyType.DURATION) {
                                                    // The duration is written to every editable task,
                                                    // whether or not it differs.
                                                    t.setTaskDuration(datesPageRelativeLayout.getDuration());
                                                }

                                                // Each editable task is saved, whichever field
                                                // changed.
                                                t.save(em);
                                            }
                                        }

                                        // The broadcast uses the field type as the changed
                                        // property, with the same task-list scope as the updates
                                        // above.
                                        BroadcastManager.notifyTasksUpdated(taskList, fieldType, EventTaskUpdateScope.UPDATED_FROM_TASK_LIST);

                                        Thread.sleep(2000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        throw e;
                                    }
                                }

                                @Override
                                protected void onSuccess() {
                                    try {
                                        progressDialog.dismiss();
                                    } catch (Exception e) {
                                    }
                                    // The selection is cleared and the listener told on the UI
                                    // thread once the save has finished.
                                    if (selectedTasks != null)
                                        selectedTasks.clear();

                                    if (sheetListener != null)
                                        sheetListener.onTasksUpdated();

                                    updateButtonStates();
                                }

                                @Override
                                protected void onPreExecute() {
                                    progressDialog.show();
                                }
                            }.execute();
                        }
                        // Runs after either button. Exceptions from dismiss are swallowed.
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                }).build().show();
    }

    private void showLocationPicker(final boolean replace) {
        // Collects the location-stream subscriptions made while this dialog is open. They are
        // disposed when the dialog is cancelled and when either button is pressed.
        final CompositeDisposable disposables = new CompositeDisposable();

        final LocationPageRelativeLayout locationPageRelativeLayout = new LocationPageRelativeLayout(getContext());
        locationPageRelativeLayout.setLocationsPageListener(new LocationPageRelativeLayout.ILocationPageListener() {

            @Override
            public MenuItem getClearMenuItem(boolean isClearAll) {
                return null;
            }

            @Override
            public void onAddLocationRequested() {
                if (BatchOptionsSheetFrameLayout.this.sheetListener != null) {
                    // Each add request subscribes the page to the host's location stream, so
                    // locations the host emits reach the page. The host is then told that a picker
                    // has opened.
                    disposables.add(sheetListener.getLocationStream().subscribe(locationPageRelativeLayout::onLocationUpdated));
                    sheetListener.onPickerOpened();
                }
            }

            @Override
            public void onLocationChanged(Location location) { // Ignore
            }

            @Override
            public void onLocationsChanged(String locations) {
                // Ignore
            }

            @Override
            public AppCompatActivity getActivity() {
                return (AppCompatActivity) BatchOptionsSheetFrameLayout.this.getContext();
            }
        });

        // Locations are loaded before the dialog is shown.
        locationPageRelativeLayout.loadAllLocations();

        new MaterialDialog.Builder(getContext())
                .customView(locationPageRelativeLayout, false)
                .autoDismiss(false)
                .cancelable(true)
                .positiveText(R.string.save)
                .negativeText(R.string.cancel)
                .cancelListener(dialogInterface -> disposables.dispose())
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            List<Location> locations = locationPageRelativeLayout.getBatchLocations();
                            // A null pick becomes an empty string, so replace with nothing chosen
                            // overwrites each editable task's locations with it.
                            String locationString = locations == null? "": LocationsUtil.formatLocations(locations);
                            // Merging needs a non-null pick, while replace always proceeds, so
                            // merging with nothing chosen changes no task.
                            if ((locations != null) || replace) {
                                // We can save locations if any
                                final List<Task> taskList = new ArrayList<>(selectedTasks);

                                // Tasks that aren't editable are skipped. This loop saves on the
                                // UI thread.
                                for(Task t: taskList) {
                                    if (!t.isEditable())
                                        continue;
                                    if (!replace) {
                                        // Merging parses the task's stored string, appends the
                                        // picked locations after the existing ones, and formats
                                        // the result back. For example, existing [X] plus picked
                                        // [Y, Z] gives [X, Y, Z].
                                        List<Location> existingLocations = LocationsUtil.parseLocations(t.getLocations());
                                        existingLocations.addAll(locations);
                                        t.setLocations(LocationsUtil.formatLocations(existingLocations));
                                    } else {
                                        t.setLocations(locationString);
                                    }
                                    t.save(A2DOApplication.getTodoDAO().getEntityManager());
                                }

                                // Sent once with the whole snapshot after the loop ends.
                                BroadcastManager.notifyTasksUpdated(taskList, TaskPropertyType.LOCATIONS, EventTaskUpdateScope.UPDATED_FROM_OTHER);
                            }
                        }
                        try {
                            dialog.dismiss();
                            disposables.dispose();
                        } catch (Exception e1) {
                        }
                    }
                }).build().show();
    }

    private void showTagPicker(final boolean replace) {
        // The picker opens with an empty tag string. sheetListener must be set, because it
        // supplies the fragment manager.
        TagPickerFragment fragment = TagPickerFragment.newInstance("");
        fragment.setListener(new TagPickerFragment.ITagPickerListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSave(String serializedTags, boolean tagsChanged) {
                // Nothing is saved or broadcast unless the picker reports that the tags changed.
                if (tagsChanged) {
                    final List<Task> taskList = new ArrayList<>(selectedTasks);

                    List<Tag> newTags = TagsUtil.parseTags(serializedTags);

                    for (Task task : taskList) {
                        if (!task.isEditable())
                            continue;
                        if (!replace) {
                            // Merging appends the picked tags to the task's parsed tags and
                            // serializes them again. Replacing stores the picker's string as it
                            // is.
                            List<Tag> existingTags = TagsUtil.parseTags(task.getTags());
                            existingTags.addAll(newTags);
                            task.setTags(TagsUtil.serializeTags(existingTags));
                        } else {
                            task.setTags(serializedTags);
                        }
                        task.save(A2DOApplication.getTodoDAO().getEntityManager());
                    }

                    BroadcastManager.notifyTasksUpdated(taskList, TaskPropertyType.TAGS, EventTaskUpdateScope.UPDATED_FROM_OTHER);
                }
            }
        });

        fragment.show(sheetListener.getActivity().getSupportFragmentManager(), "TagPicker");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The swipe listener sees each touch first, and normal dispatch then runs regardless of
        // what the listener did.
        if (swipeHidingListener != null) swipeHidingListener.handleTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here are ignored. The dates button opens the defer menu first rather than
        // a date picker.
        switch (view.getId()) {
            case R.id.batchTasksSheetBtnDates:
                showDeferDialog();
                break;
            case R.id.batchTasksSheetBtnDelete:
                showDeleteDialog();
                break;
            case R.id.batchTasksSheetBtnLocation:
                showLocationDialog();
                break;
            case R.id.batchTasksSheetBtnMove:
                showMoveToList();
                break;
            case R.id.batchTasksSheetBtnPriority:
                showPriorityDialog();
                break;
            case R.id.batchTasksSheetBtnShare:
                shareTasks();
                break;
            case R.id.batchTasksSheetBtnTag:
                showTagDialog();
                break;
        }
    }

    // Limits the measured size to the bounded width/height given in the attributes
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, maxWidth 400 with an AT_MOST 600 spec becomes AT_MOST 400, keeping the
        // mode. A spec already at or below the bound, or a bound of 0, passes through unchanged.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (maxWidth > 0 && maxWidth < widthSize) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, widthMode);
        }
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The height is clamped against maxHeight in the same way.
        if (maxHeight > 0 && maxHeight < heightSize) {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, heightMode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Each show starts from an empty selection, which also clears the caller's list, and updates
     * the buttons before animating.
     */
    public void show() {
        if (selectedTasks != null)
            selectedTasks.clear();
        updateButtonStates();

        // The view turns VISIBLE when the 300 ms slide-in starts. The swipe listener is created
        // only when the slide-in ends, and its callback asks the host to dismiss.
        RTAnimator.create(Technique.SlideInUp).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                swipeHidingListener = new SwipeHidingListener(BatchOptionsSheetFrameLayout.this,
                        () -> {
                            if (sheetListener != null)
                                sheetListener.onDismissRequested();
                        });
            }

            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).playOn(this);
    }

    public void hide() {
        // A sheet already translated down by its full height is off screen, so it goes GONE at
        // once without animating; otherwise it slides out over 300 ms and goes GONE at the end.
        // Both paths drop the swipe listener.
        if (getTranslationY() == getHeight()) {
            swipeHidingListener = null;
            setVisibility(GONE);
        } else
            RTAnimator.create(Technique.SlideOutDown).setDuration(300).setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    swipeHidingListener = null;
                    setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            }).playOn(this);
    }

    public boolean isShowing() {
        // True from the start of the slide-in until a slide-out finishes, since only those points
        // change the visibility.
        return getVisibility() == VISIBLE;
    }

    /**
     * Host callbacks: the activity whose fragment manager shows the pickers, a refresh notice
     * after a delete or a date save, dismissal requests from swipes, the location stream used by
     * the location page, and a notice that a location picker opened.
     */
    public interface BatchOptionSheetListener {
        AppCompatActivity getActivity();

        void onTasksUpdated();

        void onDismissRequested();

        Observable<Location> getLocationStream();

        void onPickerOpened();
    }
}
