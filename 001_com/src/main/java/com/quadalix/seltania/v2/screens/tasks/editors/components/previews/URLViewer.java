/*
 * Shows a task's URL as a preview row in the task editor, hides the row when the task has no URL,
 * and clears the URL when the delete action is pressed. onTaskUpdated refreshes the row only when
 * the URL or the EMPTY marker is among the changed properties. Deleting writes the cleared value
 * to the task, broadcasts the change for non-temporary tasks and tells the click listener which
 * property was cleared.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.previews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.screens.tasks.editors.mvc.ITaskEditorDataViewer;

import java.util.List;

public class URLViewer extends AbstractPropertyViewer implements ITaskEditorDataViewer {

    public URLViewer(Context context) {
        this(context, null);
    }

    public URLViewer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public URLViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This type id drives the visibility check, the broadcast and the listener callback below.
     */
    @Override
    public int getPropertyViewerType() {
        return TaskPropertyType.URL;
    }

    /**
     * Returns true, so this viewer reports itself as editable even when the task is locked.
     */
    @Override
    public boolean isEditableWhenLocked() {
        return true;
    }

    @Override
    public int getPropertyIcon() {
        return R.drawable.vector_taskaddediturlsmall;
    }

    @Override
    public void onTaskUpdated(Task task, List<Integer> changedProperties, AbstractEventTaskType.EventTaskUpdateScope updateScope) {
        super.onTaskUpdated(task, changedProperties, updateScope);

        // An EMPTY entry is treated like a URL change, so a general refresh also redraws this row;
        // changes to other properties leave it untouched.
        if (changedProperties.contains(TaskPropertyType.EMPTY) || changedProperties.contains(TaskPropertyType.URL)) {
            // Visibility follows the task's own value check for the URL type, not the label text.
            if (task.doesHaveValueForProperty(getPropertyViewerType())) {
                this.setVisibility(View.VISIBLE);
            } else {
                this.setVisibility(View.GONE);
            }

            // A null URL and an empty URL both give an empty label.
            primaryLabel.setText(TextUtils.isEmpty(task.getUrl()) ? "" : task.getUrl());
            primaryLabel.setTextColor(getResources().getColor(R.color.v2_tasklist_task_url));
            // The secondary line is always hidden because this row shows only the URL.
            secondaryLabel.setVisibility(View.GONE);

        }
    }


    @Override
    public void onDeleteActionClicked() {
        super.onDeleteActionClicked();

        // With no bound task nothing is cleared, but the listener below is still told.
        if (task != null) {
            task.setUrl("");
            // A temporary task is changed only in memory; only a non-temporary task is saved
            // through the entity manager and announced with the editor update scope.
            if (!task.isTemporary()) {
                task.save(A2DOApplication.getTodoDAO().getEntityManager());
                BroadcastManager.notifyTaskUpdated(task, getPropertyViewerType(), AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR);
            }
        }

        if (clickListener != null) {
            clickListener.onPropertyCleared(getPropertyViewerType());
        }
    }

}
