/*
 * Shows a task's duration in the editor as a single label and lets the user clear it.
 * onTaskUpdated hides the secondary line every time. It then rebuilds the label only when a
 * duration-relevant property changed, and hides the whole viewer when there is no duration.
 * Clearing sets the duration to zero, saves and broadcasts only for non-temporary tasks, and
 * always informs the click listener.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.previews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.types.DateFormatType;
import com.quadalix.seltania.model.types.DateType;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.screens.tasks.editors.mvc.ITaskEditorDataViewer;

import java.util.List;

public class DurationViewer extends AbstractPropertyViewer implements ITaskEditorDataViewer {
    public DurationViewer(Context context) {
        this(context, null);
    }

    public DurationViewer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DurationViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Does nothing; rendering happens in onTaskUpdated.
     */
    @Override
    public void onTaskChanged(Task task) {
        // Do Nothing
    }

    @Override
    public void onTaskUpdated(Task task, List<Integer> changedProperties, AbstractEventTaskType.EventTaskUpdateScope updateScope) {
        super.onTaskUpdated(task, changedProperties, updateScope);

        // Runs before the filter below, so the secondary line stays hidden even for unrelated
        // updates.
        secondaryLabel.setVisibility(View.GONE);

        // Only these property types cause a redraw; any other change leaves the label as it was.
        // changedProperties must not be null.
        if ((changedProperties.contains(TaskPropertyType.EMPTY))||
                (changedProperties.contains(TaskPropertyType.DURATION))||
                (changedProperties.contains(TaskPropertyType.DUE))||
                (changedProperties.contains(TaskPropertyType.START))||
                (changedProperties.contains(TaskPropertyType.TIME_ZONE))) {

            // When the task has a duration, the viewer is shown with the LONG duration format;
            // otherwise it is hidden with an empty label.
            if ((task != null) && (task.doesHaveValueForProperty(getPropertyViewerType()))) {
                setVisibility(VISIBLE);
                primaryLabel.setTextColor(getResources().getColor(R.color.v2_tasklist_task_duration));
                primaryLabel.setText(task.getFormattedStringToDisplay(
                        DateType.DURATION,
                        DateFormatType.LONG,
                        0
                ));
            } else {
                setVisibility(GONE);
                primaryLabel.setText("");
            }
        }
    }

    @Override
    public int getPropertyViewerType() {
        return TaskPropertyType.DURATION;
    }

    @Override
    public int getPropertyIcon() {
        return R.drawable.vector_dateeditor_durationsmall;
    }


    @Override
    public void onDeleteActionClicked() {
        super.onDeleteActionClicked();
        // Temporary tasks are changed only in memory; other tasks are written through the entity
        // manager and then broadcast with UPDATED_FROM_EDITOR.
        if (task != null) {
            task.setTaskDuration(0);
            if (!task.isTemporary()) {
                task.save(A2DOApplication.getTodoDAO().getEntityManager());
                BroadcastManager.notifyTaskUpdated(task, getPropertyViewerType(), AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR);
            }
        }
        // Notified even when task is null.
        if (clickListener != null)
            clickListener.onPropertyCleared(getPropertyViewerType());
    }

}
