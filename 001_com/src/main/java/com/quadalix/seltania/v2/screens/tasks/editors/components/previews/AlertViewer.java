/*
 * A row for the task's alarms that shows how many alarms are active and describes the next one.
 * The icon is tinted when at least one alarm is active. The whole row hides when there is no task,
 * the alarm property has no value, the task has no alarm or the pro feature is locked. A refresh
 * happens only for a fixed set of property types. Delete removes all alarms, saves and broadcasts
 * unless the task is temporary, and then tells the listener.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.previews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.screens.tasks.editors.mvc.ITaskEditorDataViewer;

import java.util.Collections;
import java.util.List;

public class AlertViewer extends AbstractPropertyViewer
  implements ITaskEditorDataViewer {

  /**
   * getPropertyIconColor reads this flag. It must be set before applyPropertyIcon runs so that the
   * tint matches the active count.
   */
  private boolean hasActiveAlarms = false;

  public AlertViewer(Context context) {
    this(context, null);
  }

  public AlertViewer(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AlertViewer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void onTaskChanged(Task task) {

  }

  @Override
  public @DrawableRes
  int getPropertyIcon() {
    return R.drawable.vector_taskaddeditalarmiconsmall;
  }

  @Override
  public int getPropertyViewerType() {
    return TaskPropertyType.ALARM;
  }

  private void updateAlertDisplay() {
    if ((task == null)
      || (!task.doesHaveValueForProperty(getPropertyViewerType()))) {
      setVisibility(View.GONE);
      return;
    }

    setVisibility(View.VISIBLE);

    int primaryColor = getResources().getColor(R.color.v2_editor_primary_text_color);
    int secondaryColor = getResources().getColor(R.color.v2_editor_secondary_text_color);

    // Count examples: 1 shows one_active_alert, 2 shows two_active_alerts, and 5 shows
    // x_active_alerts formatted with "5". A count of 0 shows no_active_alerts, with both labels in
    // the hint color.
    if ((task.hasAlarm()) && (!A2DOApplication.getInstance().isProFeatureLocked())) {
      int activeAlarms     = task.countActiveAlarms(false);
      hasActiveAlarms = activeAlarms >= 1;

      String primaryLabelText = "";
      if (activeAlarms == 1)
        primaryLabelText = A2DOApplication.getInstance().getResources().getString(R.string.one_active_alert);
      else if (activeAlarms == 2)
        primaryLabelText = A2DOApplication.getInstance().getResources().getString(R.string.two_active_alerts);
      else if (activeAlarms > 2)
        primaryLabelText = String.format(A2DOApplication.getInstance().getResources().getString(R.string.x_active_alerts), String.valueOf(activeAlarms));
      else {
        primaryColor = getResources().getColor(R.color.v2_editor_hint_color);
        secondaryColor = primaryColor;
        primaryLabelText = A2DOApplication.getInstance().getResources().getString(R.string.no_active_alerts);
      }

      primaryLabel.setTextColor(primaryColor);
      primaryLabel.setText(primaryLabelText);

      String secondaryLabelText = task.getNextAlarmDescription(true);

      // An empty description clears the text and hides the secondary label, so no stale text is
      // left from an earlier update.
      if (!TextUtils.isEmpty(secondaryLabelText)) {
        secondaryLabel.setTextColor(secondaryColor);
        secondaryLabel.setText(secondaryLabelText);
        secondaryLabel.setVisibility(View.VISIBLE);
      } else {
        secondaryLabel.setText("");
        secondaryLabel.setVisibility(View.GONE);
      }

      // The icon is re-applied here because hasActiveAlarms has only just been updated.
      applyPropertyIcon();
    } else {
      setVisibility(View.GONE);
    }
  }

  @Override
  public void onTaskUpdated(Task task, List<Integer> updatedProperties, AbstractEventTaskType.EventTaskUpdateScope scope) {
    // The base class runs first, so this.task and the base layout states are in place before the
    // alert display is rebuilt.
    super.onTaskUpdated(task, updatedProperties, scope);

    // Only updates that name one of these types, or EMPTY as sent by setTask, rebuild the display.
    // Any other update leaves the row as the base class set it.
    if (updatedProperties.contains(TaskPropertyType.EMPTY) ||
      updatedProperties.contains(TaskPropertyType.ALARM) ||
      updatedProperties.contains(TaskPropertyType.DUE) ||
      updatedProperties.contains(TaskPropertyType.TIME) ||
      updatedProperties.contains(TaskPropertyType.START) ||
      updatedProperties.contains(TaskPropertyType.TIME_ZONE) ||
      updatedProperties.contains(TaskPropertyType.STATUS) ||
      updatedProperties.contains(TaskPropertyType.DURATION) ||
      updatedProperties.contains(TaskPropertyType.TIME_ZONE)) {
      // The flag is reset here, so if updateAlertDisplay returns early the icon color falls back
      // to the inactive one.
      hasActiveAlarms = false;
      updateAlertDisplay();
    }
  }


  @ColorRes
  @Override
  public int getPropertyIconColor() {
    return (hasActiveAlarms ? R.color.v2_editorbar_pages_alerts_alertslistitemicon_active : R.color.v2_editor_icon_color);
  }

  @Override
  public void onDeleteActionClicked() {
    super.onDeleteActionClicked();

    // On a temporary task, alarms are removed only in memory, with no save or broadcast. The
    // listener is told even when the task is null.
    if (task != null) {
      task.removeAllAlarms();
      if (!task.isTemporary()) {
        task.save(A2DOApplication.getTodoDAO().getEntityManager());
        BroadcastManager.notifyTaskUpdated(task, getPropertyViewerType(), AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR);
      }
    }

    if (clickListener != null)
      clickListener.onPropertyCleared(getPropertyViewerType());
  }

  /**
   * A refresh happens only while the row is visible, so a hidden row stays hidden until another
   * update arrives. The update carries the UPDATED_FROM_OTHER scope.
   */
  public void refreshAlerts() {
    if (getVisibility() == View.VISIBLE) {
      if (task != null)
        onTaskUpdated(task, Collections.singletonList(TaskPropertyType.ALARM), AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_OTHER);
    }
  }

}
