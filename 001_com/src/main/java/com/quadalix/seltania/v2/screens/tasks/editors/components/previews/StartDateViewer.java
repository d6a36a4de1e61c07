/*
 * Shows a task's start date on a property-viewer row in two forms: an exact long date on the
 * primary label and a descriptive phrase on the secondary label. It re-renders on full EMPTY
 * updates and on duration, due, time, alarm, start or time-zone changes. It hides and blanks both
 * labels when the task has no start value. Clearing goes through the DAO's updateTaskDate with a
 * fixed timestamp constant and a set of flags. After that, the listener is told START was cleared.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.previews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.types.DateFormatType;
import com.quadalix.seltania.model.types.DateType;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.screens.tasks.editors.mvc.ITaskEditorDataViewer;

import java.util.Collections;
import java.util.List;

public class StartDateViewer extends AbstractPropertyViewer implements ITaskEditorDataViewer {

    public StartDateViewer(@NonNull Context context) {
        this(context, null);
    }

    public StartDateViewer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StartDateViewer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getPropertyViewerType() {
        return TaskPropertyType.START;
    }

    @Override
    public int getPropertyIcon() {
        return R.drawable.vector_taskaddeditstarticonsmall;
    }

    @Override
    public void onTaskChanged(Task task) {
    }

    @Override
    public void onTaskUpdated(@Nullable Task theTask, @NonNull List<Integer> modifiedTypes, AbstractEventTaskType.EventTaskUpdateScope scope) {
        super.onTaskUpdated(theTask, modifiedTypes, scope);

        // The colour is set on every call, before the type filter, so it is applied even when the
        // rest of the update is skipped.
        primaryLabel.setTextColor(getResources().getColor(R.color.v2_tasklist_task_startdate));

        // Any one listed type triggers a re-render; for other types the labels keep their current
        // text.
        if (modifiedTypes.contains(TaskPropertyType.EMPTY)
                ||
                modifiedTypes.contains(TaskPropertyType.DURATION)
                ||
                modifiedTypes.contains(TaskPropertyType.DUE)
                ||
                modifiedTypes.contains(TaskPropertyType.TIME)
                ||
                modifiedTypes.contains(TaskPropertyType.ALARM)
                ||
                modifiedTypes.contains(TaskPropertyType.START)
                ||
                modifiedTypes.contains(TaskPropertyType.TIME_ZONE)) {
            if ((theTask != null) && (theTask.doesHaveValueForProperty(getPropertyViewerType()))) {
                setVisibility(VISIBLE);
                // Both labels format START_DATE through the task; the descriptive form passes an
                // extra false flag.
                primaryLabel.setText(theTask.getFormattedStringToDisplay(DateType.START_DATE, DateFormatType.LONG_EXACT_DATE, 0L));
                secondaryLabel.setText(theTask.getFormattedStringToDisplay(DateType.START_DATE, DateFormatType.DESCRIPTIVE, 0L, false));
            } else {
                // The labels are blanked as well as hidden, so an earlier task's date isn't kept
                // on the row.
                setVisibility(GONE);
                primaryLabel.setText("");
                secondaryLabel.setText("");
            }
        }
    }

    @Override
    public void onEditorContainerClicked() {
        // Only delegates to the base class; kept as an override point.
        super.onEditorContainerClicked();
    }

    public void refreshIfShown() {
        // Re-renders as if only START changed, with scope UPDATED_FROM_OTHER. It does nothing
        // while hidden or before a task is held.
        if (getVisibility() == VISIBLE && task != null)
            onTaskUpdated(task, Collections.singletonList(TaskPropertyType.START), AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_OTHER);
    }

    @Override
    public void onDeleteActionClicked() {
        super.onDeleteActionClicked();
        if (task != null) {
            // Unlike RepeatViewer, this view sets no task fields itself; the whole clear is one
            // DAO call with the arguments as given.
            A2DOApplication.getTodoDAO().updateTaskDate(task, 6406192800000L, true, false, true, false, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR, true);
        }

        // The listener is notified even when no task is held.
        if (clickListener != null)
            // Call the listener & let it know we have cleared.
            clickListener.onPropertyCleared(getPropertyViewerType());
    }
}
