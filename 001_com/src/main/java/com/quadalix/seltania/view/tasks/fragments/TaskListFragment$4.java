/*
 * Background operation that applies one tag string to every task in the fragment's selection. Each
 * selected task is re-read from the data store, its tags are replaced, and it is saved with a TAGS
 * update. Afterwards listeners get a TASKS_UPDATED message, and on error the list view reloads and
 * the error text is shown.
 */
package com.quadalix.seltania.view.tasks.fragments;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskPropertyType;
import com.quadalix.seltania.svc.MessageParameter;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.AppTools$BackgroundUIOPeration;

import java.util.Iterator;

class TaskListFragment$4 implements AppTools$BackgroundUIOPeration {
    final TaskListFragment fragment;
    final String tags;

    TaskListFragment$4(TaskListFragment fragment, String tags) {
        this.fragment = fragment;
        this.tags = tags;
    }

    @Override
    public Object runInBackground() {
        // The selected tasks are used only for their ids. The values saved come from fresh copies
        // read from the data store.
        Iterator iterator = this.fragment.selectedTasks.iterator();

        while (iterator.hasNext()) {
            Task t = (Task) iterator.next();
            Task t2 = A2DOApplication.getDataStore().getTask(t.getId());
            // Replaces the whole tag string instead of adding to the task's existing tags.
            t2.setTags(this.tags);
            // Each task is saved on its own with true as the last flag, so tasks handled before an
            // error keep their new tags.
            A2DOApplication.getDataStore().updateTask(t2, TaskPropertyType.TAGS, true);
        }

        return true;
    }

    @Override
    public void onSuccess(Object result) {
        // Sent without a task id, because the change covers the whole selection. Only the TAGS
        // property name tells receivers what changed.
        this.fragment.sendMessage("TASKS_UPDATED", new MessageParameter[]{new MessageParameter("TASK_PROPERTY_UPDATED", TaskPropertyType.TAGS.name())});
    }

    @Override
    public void onFailure(Throwable error) {
        // Reloads the list first, so it shows what was saved before the error, then shows the
        // error's message.
        this.fragment.taskListView.reload();
        AppTools.showMessage(this.fragment, error.getMessage());
    }

    @Override
    public String getTitle() {
        return this.fragment.getString(2131492879);
    }

    @Override
    public String getMessage() {
        return this.fragment.getString(2131492954);
    }
}
