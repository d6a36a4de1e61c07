/*
 * Shows the alert editor form in a MaterialDialog and reports the result as a created or updated
 * alarm. Whether the alarm is new depends only on whether one was passed in. With null, the dialog
 * uses the new-alarm title and calls onAlarmCreated; otherwise it uses the edit title and
 * onAlarmUpdated. autoDismiss is off and touching outside does not cancel, so the button handlers
 * close the dialog by calling dismiss themselves.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors;

import android.content.Context;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.types.TaskType;

public class AlertEditorDialog {

    MaterialDialog dialog;
    AlertEditorFrameLayout alertEditorLayout;
    private Callback callback;
    Alarm alarm;
    Task task;

    public AlertEditorDialog(final Context context, final Task task, final Alarm alarm) {
        this.alarm = alarm;
        this.task = task;

        alertEditorLayout = new AlertEditorFrameLayout(context);

        dialog = new MaterialDialog.Builder(context)
                .title(alarm != null ? R.string.v2_edit_alarm : R.string.v2_new_alarm)
                .autoDismiss(false)
                .customView(alertEditorLayout, false)
                .positiveText(R.string.save)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull final DialogAction which) {
                        onSave();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull final DialogAction which) {
                        onCancel();
                    }
                })
                .canceledOnTouchOutside(false)
                .build();
    }

    /**
     * The alarm is read from the form at save time. The dialog is dismissed even when no callback
     * was set.
     */
    private void onSave() {
        if (callback != null) {
            if (alarm == null) {
                callback.onAlarmCreated(alertEditorLayout.getAlert());
            } else
                callback.onAlarmUpdated(alertEditorLayout.getAlert());
        }

        dialog.dismiss();
    }

    private void onCancel() {
        dialog.dismiss();
    }

    public void show(final Callback callback) {
        this.callback = callback;
        // Sets up the form on each show, always with isNew false. The checklist flag is true when
        // the task has a parent of type CHECKLIST, so task must not be null.
        this.alertEditorLayout.setup(alarm, false, task.hasParent() && task.getDynParentType() == TaskType.CHECKLIST);
        dialog.show();
    }

    public interface Callback {
        void onAlarmCreated(Alarm alarm);

        void onAlarmUpdated(Alarm alarm);
    }
}
