/*
 * Shows a task's repeat rule in a property-viewer row. The primary label holds the rule
 * description, and the secondary label holds either the recurrence end or the next occurrence. The
 * base class does its part of each update first; this class only sets visibility and the repeat
 * text. Updates react to repeat, due, start, time-zone and full EMPTY changes. Deleting resets the
 * recurrence fields, saves and broadcasts non-temporary tasks, then tells the listener that REPEAT
 * was cleared.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.previews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.screens.tasks.editors.mvc.ITaskEditorDataViewer;
import com.quadalix.seltania.v2.utils.TaskUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.util.Collections;
import java.util.List;

public class RepeatViewer extends AbstractPropertyViewer implements ITaskEditorDataViewer {

    public RepeatViewer(@NonNull Context context) {
        this(context, null);
    }

    public RepeatViewer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RepeatViewer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getPropertyViewerType() {
        // This type key drives the has-value check, the broadcast and the cleared callback below.
        return TaskPropertyType.REPEAT;
    }

    @Override
    public int getPropertyIcon() {
        return R.drawable.vector_taskaddeditrepeaticonsmall;
    }

    @Override
    public void onTaskChanged(Task task) {
    }

    @Override
    public void onTaskUpdated(@Nullable Task theTask, @NonNull List<Integer> modifiedTypes, AbstractEventTaskType.EventTaskUpdateScope scope) {
        // The base update runs before the type filter, so it happens even for updates this class
        // otherwise ignores.
        super.onTaskUpdated(theTask, modifiedTypes, scope);
        if (modifiedTypes.contains(TaskPropertyType.EMPTY)
                ||
                modifiedTypes.contains(TaskPropertyType.REPEAT)
                ||
                modifiedTypes.contains(TaskPropertyType.DUE)
                ||
                modifiedTypes.contains(TaskPropertyType.START)
                ||
                modifiedTypes.contains(TaskPropertyType.TIME_ZONE)) {
            // Completed tasks hide the row even when they still carry a repeat rule.
            if ((theTask != null) && (theTask.doesHaveValueForProperty(getPropertyViewerType())) && !(theTask.isCompleted())) {
                setVisibility(VISIBLE);
                String interval = TimeUtils.describeRecurrence(getContext(), theTask);
                task.checkCanRepeat(true);
                primaryLabel.setText(interval);

                // With a non-zero recurrence type, a non-zero ends value shows "Ends: …", and zero
                // shows "Next: …" formatted in the task's time zone. When the type is 0, neither
                // branch runs and the secondary label is left as it was.
                if ((theTask.getRecurrenceType() != 0) && !theTask.isCompleted() && (theTask.getRecurrenceEnds() != 0))
                    secondaryLabel.setText(getContext().getText(R.string.ends) + ": " + TimeUtils.describeRecurrenceEnd(getContext(), theTask));
                else if ((theTask.getRecurrenceType() != 0) && !theTask.isCompleted() && (theTask.getRecurrenceEnds() == 0))
                    secondaryLabel.setText(getContext().getText(R.string.next) + ": " + TimeUtils.formatDate(task.getDynTimeZone(), TaskUtils.nextRecurrenceTime(theTask, 6406192800000L), "EEE, d MMM yyyy"));
            } else setVisibility(GONE);

        }
    }

    /**
     * Re-renders from the stored task as if only REPEAT changed, with scope UPDATED_FROM_OTHER. It
     * does nothing while the row is hidden or no task is held.
     */
    public void refreshIfShown() {
        if (getVisibility() == VISIBLE && task != null)
            onTaskUpdated(task, Collections.singletonList(TaskPropertyType.REPEAT), AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_OTHER);
    }

    @Override
    public void onDeleteActionClicked() {
        super.onDeleteActionClicked();
        // Type, ends, end date and both repetition counts go to 0, and recurrence-from goes to 1.
        if (task != null) {
            task.setRecurrenceType(0);
            task.setRecurrenceFrom(1);
            task.setRecurrenceEnds(0);
            task.setRecurrenceEndDate(0);
            task.setRecurrenceRepetitions(0);
            task.setRecurrenceRepetitionsOrig(0);

            // Temporary tasks are changed only in memory. Other tasks are saved through the DAO's
            // entity manager and announced as a REPEAT update.
            if (!task.isTemporary()) {
                task.save(A2DOApplication.getTodoDAO().getEntityManager());
                BroadcastManager.notifyTaskUpdated(task, getPropertyViewerType(), AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR);
            }
        }

        // This runs even when no task is held, so the listener hears of the clear in every case.
        if (clickListener != null)
            // Call the listener & let it know we have cleared.
            clickListener.onPropertyCleared(getPropertyViewerType());
    }
}
