/*
 * Background operation that sets one locations string on every selected task. Each task is fetched
 * again by id, updated with a LOCATIONS change, and saved individually. Success broadcasts
 * TASKS_UPDATED naming LOCATIONS, and failure shows the error text and reloads the list.
 */
package com.quadalix.seltania.view.tasks.fragments;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskPropertyType;
import com.quadalix.seltania.svc.MessageParameter;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.AppTools$BackgroundUIOPeration;

import java.util.Iterator;

class TaskListFragment$5 implements AppTools$BackgroundUIOPeration {
    final TaskListFragment fragment;
    final String locations;

    TaskListFragment$5(TaskListFragment fragment, String locations) {
        this.fragment = fragment;
        this.locations = locations;
    }

    @Override
    public Object runInBackground() {
        Iterator iterator = this.fragment.selectedTasks.iterator();

        while (iterator.hasNext()) {
            Task t = (Task) iterator.next();
            // Only the id of the selected task is used. The copy that gets changed and saved is
            // the one currently in the data store.
            Task t2 = A2DOApplication.getDataStore().getTask(t.getId());
            // The new string replaces the task's locations as a whole.
            t2.setLocations(this.locations);
            // Saved one task at a time with true as the last flag, so an error partway leaves
            // earlier tasks already changed.
            A2DOApplication.getDataStore().updateTask(t2, TaskPropertyType.LOCATIONS, true);
        }

        return true;
    }

    @Override
    public void onSuccess(Object result) {
        // No task id is included, only the LOCATIONS property name, since any number of selected
        // tasks may have changed.
        this.fragment.sendMessage("TASKS_UPDATED", new MessageParameter[]{new MessageParameter("TASK_PROPERTY_UPDATED", TaskPropertyType.LOCATIONS.name())});
    }

    @Override
    public void onFailure(Throwable error) {
        // Here the message is shown before the list reloads to reflect whatever was already saved.
        AppTools.showMessage(this.fragment, error.getMessage());
        this.fragment.taskListView.reload();
    }

    @Override
    public String getTitle() {
        return this.fragment.getString(2131492879);
    }

    @Override
    public String getMessage() {
        return this.fragment.getString(2131492955);
    }
}
