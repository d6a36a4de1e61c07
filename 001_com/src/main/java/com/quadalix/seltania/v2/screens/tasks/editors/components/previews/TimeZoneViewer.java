/*
 * Shows a task's time zone on a property-viewer row, only when it differs from the user's own. The
 * primary label holds the zone's display name, and the secondary label holds a name formatted by
 * TimeUtils. It re-evaluates on full EMPTY updates and on time-zone, start, time or due changes.
 * Clearing hands the DAO the user's zone id, with !task.isTemporary() as the final flag, and then
 * notifies the listener.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.previews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.screens.tasks.editors.mvc.ITaskEditorDataViewer;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class TimeZoneViewer extends AbstractPropertyViewer implements ITaskEditorDataViewer {

    public TimeZoneViewer(@NonNull Context context) {
        this(context, null);
    }

    public TimeZoneViewer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeZoneViewer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getPropertyViewerType() {
        return TaskPropertyType.TIME_ZONE;
    }

    @Override
    public int getPropertyIcon() {
        return R.drawable.vector_taskaddedittimezonesmall;
    }

    @Override
    public void onTaskChanged(Task task) {
    }

    /**
     * Hides the row and blanks both labels, so no earlier zone text is kept.
     */
    private void clearAndHide() {
        setVisibility(GONE);
        primaryLabel.setText("");
        secondaryLabel.setText("");
    }

    @Override
    public void onTaskUpdated(@Nullable Task theTask, @NonNull List<Integer> modifiedTypes, AbstractEventTaskType.EventTaskUpdateScope scope) {
        super.onTaskUpdated(theTask, modifiedTypes, scope);

        // The colour is reapplied on every call, before the type filter.
        primaryLabel.setTextColor(getResources().getColor(R.color.v2_tasklist_task_startdate));

        if (modifiedTypes.contains(TaskPropertyType.EMPTY)
                ||
                modifiedTypes.contains(TaskPropertyType.TIME_ZONE)
                ||
                modifiedTypes.contains(TaskPropertyType.START)
                ||
                modifiedTypes.contains(TaskPropertyType.TIME)
                ||
                modifiedTypes.contains(TaskPropertyType.DUE))  {

            // The row is hidden when the zone id is empty or equals the user's zone id.
            if ((theTask != null) && (!TextUtils.isEmpty(theTask.getTimeZoneId())) && (!(theTask.getTimeZoneId().equals(TimeUtils.getUserTimeZoneId())))) {

                // TimeZone.getTimeZone returns GMT for an id it doesn't recognise. That zone is
                // then compared and shown like any other.
                TimeZone tz = TimeZone.getTimeZone(theTask.getTimeZoneId());
                // A different id with the same display name as the user's zone, such as another
                // city in the same zone, is hidden too.
                if (tz.getDisplayName().equals(TimeUtils.getUserTimeZone().getDisplayName()))
                    clearAndHide();
                else {
                    setVisibility(VISIBLE);
                    primaryLabel.setText(tz.getDisplayName());
                    secondaryLabel.setText(TimeUtils.timeZoneDisplayName(tz));
                }
            } else
                clearAndHide();
        }
    }

    @Override
    public void onEditorContainerClicked() {
        super.onEditorContainerClicked();
    }

    public void refreshIfShown() {
        // Re-renders as if only TIME_ZONE changed, with scope UPDATED_FROM_OTHER. It does nothing
        // while hidden or before a task is held.
        if (getVisibility() == VISIBLE && task != null)
            onTaskUpdated(task, Collections.singletonList(TaskPropertyType.TIME_ZONE), AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_OTHER);
    }

    @Override
    public void onDeleteActionClicked() {
        super.onDeleteActionClicked();
        if (task != null) {
            // Clearing means resetting to the user's own zone, which the update above then treats
            // as nothing to show.
            A2DOApplication.getTodoDAO().setTimeZone(task, TimeUtils.getUserTimeZoneId(), AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR, !task.isTemporary());
        }

        // The listener is notified even when no task is held.
        if (clickListener != null)
            // Call the listener & let it know we have cleared.
            clickListener.onPropertyCleared(getPropertyViewerType());
    }
}
