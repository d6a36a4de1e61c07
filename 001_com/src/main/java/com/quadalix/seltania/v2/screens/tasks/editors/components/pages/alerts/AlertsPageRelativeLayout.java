/*
 * Hosts the alerts page of the task editor. It shows the task's alarms in AlertsRecyclerView, a
 * no-alerts hint and a trial label, and hands adds, taps, deletions and clear-all to an
 * IAlertsPageListener that makes the actual changes. bindTask and bindTaskChanges store the task
 * and call refreshUi when the change list holds a relevant code; refreshUi redraws the label, the
 * hint, the list and the clear menu item. shouldAddAlert can post an automatic onAddAlert for a
 * task with no live alarms, and suppressAutoAdd blocks that right after the user deletes or clears
 * alerts until the next relevant refresh.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.preferences.upgrade.UpgradeActivity;
import com.quadalix.seltania.v2.screens.tasks.editors.components.TaskPropertiesViewPager;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.AbstractTaskPropertyPageRelativeLayout;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

public class AlertsPageRelativeLayout extends AbstractTaskPropertyPageRelativeLayout implements AlertsRecyclerView.Callback, MenuItem.OnMenuItemClickListener {

    @BindView(R.id.alertsList)
    AlertsRecyclerView alertsRecyclerView;

    @BindView(R.id.newAlertTxt)
    TextView newAlertTxt;

    @BindView(R.id.noAlertsHint)
    TextView noAlertsHint;

    @BindView(R.id.lblTrial)
    TextView lblTrial;

    private Task task;

    private IAlertsPageListener listener;
    /**
     * Set after a delete or clear and reset by bindTaskChanges after a refresh, so the page does
     * not add a fresh alert straight after the user removed one.
     */
    private boolean suppressAutoAdd;

    public AlertsPageRelativeLayout(Context context) {
        this(context, null);
    }

    public AlertsPageRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlertsPageRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getContentView() {
        return R.layout.v2_view_task_propertypage_alerts;
    }

    @Override
    public boolean bindTask(Task taskToBind) {
        // Passing code 22 makes the refresh test below always match, so a full bind always
        // redraws; the recycler callback is registered only after that.
        bindTaskChanges(taskToBind,
                Arrays.asList(TaskPropertyType.EMPTY),
                AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR);

        alertsRecyclerView.setCallback(this);

        return true;
    }

    @Override
    protected void initViews() {
        Log.debug("DEBUG", "ALERTS PAGE CREATED");
        ButterKnife.bind(this);

        // Tapping the trial label opens UpgradeActivity.
        lblTrial.setOnClickListener(v -> getContext().startActivity(new Intent(getContext(), UpgradeActivity.class)));

        // Forces the clear menu item to be looked up on first creation; this does nothing while no
        // listener is set.
        updateMenuItem(true);
    }

    public void loadAlerts() {
        // Rereads the task by id from the database so the page shows the stored state; with no
        // task bound yet, or a new task not stored yet, nothing happens.
        Task stored = this.task != null ? A2DOApplication.getTodoDAO().getTaskById(this.task.getId()) : null;
        if (stored != null) bindTask(stored);
    }

    @Override
    public boolean bindTaskChanges(Task taskToBind, List<Integer> taskChangeType, AbstractEventTaskType.EventTaskUpdateScope updateScope) {
        // The task is stored even when the change list has no relevant code and no refresh
        // happens.
        this.task = taskToBind;

        // Only changes that affect the alerts refresh the page
        if ((taskChangeType.contains(TaskPropertyType.EMPTY)) ||
                (taskChangeType.contains(TaskPropertyType.ALARM)) ||
                (taskChangeType.contains(TaskPropertyType.DUE)) ||
                (taskChangeType.contains(TaskPropertyType.TIME)) ||
                (taskChangeType.contains(TaskPropertyType.START)) ||
                (taskChangeType.contains(TaskPropertyType.TIME_ZONE)) ||
                (taskChangeType.contains(TaskPropertyType.STATUS)) ||
                (taskChangeType.contains(TaskPropertyType.DURATION)) ||
                (taskChangeType.contains(TaskPropertyType.TIME_ZONE))) {
            refreshUi();
            suppressAutoAdd = false;
        }

        // Always returns false.
        return false;
    }

    public IAlertsPageListener getAlertsPageListener() {
        return listener;
    }

    /**
     * Returns true only when an automatic add was actually posted.
     */
    public boolean shouldAddAlert() {
        if (this.task != null) {
            boolean shouldAddAlert = true;

            // Any alarm not flagged deleted stops the automatic add, so a task whose alarms are
            // all deleted counts as having none.
            if (task.getAlarmsAsArray().size() > 0) {
                for (Alarm alarm : task.getAlarmsAsArray()) {
                    if (!alarm.isDeleted()) {
                        shouldAddAlert = false;
                        break;
                    }
                }
            }

            if (shouldAddAlert) {
                // The add is skipped when the app is not purchased, the trial has expired and more
                // than one trial day is reported left; in every other case it goes ahead.
                if (!A2DOApplication.getInstance().isFullVersion() && A2DOApplication.getInstance().isTrialExpired() && A2DOApplication.getInstance().getTrialDaysRemaining() > 1) {
                    shouldAddAlert = false;
                } else {
                    shouldAddAlert = true;
                }
            }

            if (suppressAutoAdd) shouldAddAlert = false;

            if (shouldAddAlert) {
                // After the 200 ms delay onAddAlert checks the task and window attachment again,
                // so nothing is added if the page was detached meanwhile.
                AlertsPageRelativeLayout.this.postDelayed(() -> AlertsPageRelativeLayout.this.onAddAlert(), 200);
                return true;
            }
        }

        return false;
    }

    public void refreshUi() {
        if (A2DOApplication.getInstance().isFullVersion()) {
            lblTrial.setVisibility(GONE);
        } else {
            lblTrial.setVisibility(VISIBLE);

            if (A2DOApplication.getInstance().isTrialExpired()) {
                lblTrial.setText(R.string.v2_alerts_pro_feature);
            } else if (A2DOApplication.getInstance().getTrialDaysRemaining() == 1) {
                lblTrial.setText(R.string.v2_trial_ends_today);
            } else if (A2DOApplication.getInstance().getTrialDaysRemaining() < 1) {
                lblTrial.setText(R.string.v2_alerts_pro_feature);
            }
            else {
                lblTrial.setText(getResources().getQuantityString(R.plurals.v2_trial_alert_ends, A2DOApplication.getInstance().getTrialDaysRemaining(), A2DOApplication.getInstance().getTrialDaysRemaining()));
            }
        }

        // Counts every entry of the alarms array, including ones flagged deleted, so the hint
        // shows only when the array is empty or no task is bound.
        if (task != null && task.getAlarmsAsArray().size() != 0) {
            noAlertsHint.setVisibility(GONE);
        } else {
            noAlertsHint.setVisibility(VISIBLE);
        }

        if (task != null) {
            alertsRecyclerView.setAlarms(task, task.getAlarmsAsArray());
        }

        updateMenuItem(false);
    }

    @OnClick(R.id.newAlertTxt)
    public void onAddAlert() {
        // The attachment check matters for the delayed call posted by shouldAddAlert.
        if (task != null && isAttachedToWindow()) {
            Alarm alarm = new Alarm();
            // The new alarm is flagged temporary and only handed to the listener; this class does
            // not keep it.
            alarm.setTemporary(true);
            alarm.setTaskId(task.getId());

            long taskDueDate = task.getDueDate();
            int taskDueTime = task.getDueTime();
            TimeZone tz = task.getDynTimeZone();

            // Without a due date, the start date is used instead
            if (TimeUtils.isUnset(taskDueDate) && !TimeUtils.isUnset(task.getStartDate())) {
                taskDueDate = TimeUtils.startOfDayMillis(task.getStartDate(), tz);
                taskDueTime = TimeUtils.timeToInt(TimeUtils.timeOfDay(task.getStartDate(), tz));
            }

            // Same base as the list rows: the task date or the current time, and the task time or
            // 0.
            alarm.setDateToUseFromTask(TimeUtils.isUnset(taskDueDate) ? System.currentTimeMillis() : taskDueDate);
            alarm.setTimeToUseFromTask(TimeUtils.isNoTimeValue(taskDueTime) ? 0 : taskDueTime);

            if (listener != null) {
                listener.onAlarmAdded(alarm);
            }
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onAlertTapped(Alarm alarm) {
        // Reads task without a null check; taps only arrive after bindTask has stored a task and
        // registered this callback.
        long taskDueDate = task.getDueDate();
        int taskDueTime = task.getDueTime();
        TimeZone tz = task.getDynTimeZone();

        if (TimeUtils.isUnset(taskDueDate) && !TimeUtils.isUnset(task.getStartDate())) {
            taskDueDate = TimeUtils.startOfDayMillis(task.getStartDate(), tz);
            taskDueTime = TimeUtils.timeToInt(TimeUtils.timeOfDay(task.getStartDate(), tz));
        }

        alarm.setDateToUseFromTask(TimeUtils.isUnset(taskDueDate) ? System.currentTimeMillis() : taskDueDate);
        alarm.setTimeToUseFromTask(TimeUtils.isNoTimeValue(taskDueTime) ? 0 : taskDueTime);

        if (listener != null) {
            // A tapped existing alarm is also passed through onAlarmAdded, after its date and time
            // base are refreshed from the task.
            listener.onAlarmAdded(alarm);
        }
    }

    @Override
    public void onAlertRemoved(Alarm alarm) {
        if (listener != null) {
            // Auto-add is suppressed only when a listener exists to carry out the deletion.
            suppressAutoAdd = true;
            listener.onAlarmDeleted(alarm);
        }
    }

    /**
     * The clear item is enabled only for an editable task that has an alarm; when disabled its
     * icon alpha drops to 64 of 255 and its click handler is removed.
     */
    private void updateMenuItem(boolean forceInitialize) {
        if (listener != null) {
            MenuItem item = listener.getClearMenuItem(forceInitialize);
            if (item != null) {
                boolean isEditable = (task != null && task.isEditable());
                boolean shouldEnable = (task != null &&  task.hasAlarm());

                shouldEnable = shouldEnable && isEditable;

                item.setEnabled(shouldEnable);
                item.getIcon().setAlpha(shouldEnable ? 255 : 64);
                item.setOnMenuItemClickListener(shouldEnable ? this : null);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Shows a confirmation dialog; alarms are cleared only when the positive action is chosen
        // and a listener is set.
        new MaterialDialog.Builder(getContext())
                .content(R.string.v2_clear_alarms)
                .positiveText(R.string.remove)
                .negativeText(R.string.cancel)
                .onAny((dialog, which) -> {
                    if (which == DialogAction.POSITIVE) {
                        if (listener != null) {
                            suppressAutoAdd = true;
                            listener.onClearAlarms();
                        }
                    }
                })
                .show();
        return true;
    }

    /**
     * Clearing the listener first removes this page as the click handler of the old listener's
     * clear item; a new listener's item gets this page as its handler.
     */
    public void setAlertsPageListener(IAlertsPageListener listener) {
        if (listener == null) {
            if (this.listener != null) {
                MenuItem item = this.listener.getClearMenuItem(true);
                if (item != null) {
                    item.setOnMenuItemClickListener(null);
                }
            }
        }

        this.listener = listener;

        if (listener != null) {
            MenuItem item = listener.getClearMenuItem(true);
            if (item != null) {
                item.setOnMenuItemClickListener(AlertsPageRelativeLayout.this);
            }
        }
    }

    public interface IAlertsPageListener extends TaskPropertiesViewPager.ITaskEditorClearMenuItemProvider {
        void onClearAlarms();
        void onAlarmAdded(@Nullable Alarm alarm);
        void onAlarmDeleted(@NonNull Alarm alarm);
    }
}
