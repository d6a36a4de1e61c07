/*
 * Background operation that deletes one calendar through the data manager. Success does nothing
 * further; on failure the task list is reloaded and the error message is shown.
 */
package com.quadalix.seltania.view.tasks.fragments;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.AppTools$BackgroundUIOPeration;

class TaskListFragment$29 implements AppTools$BackgroundUIOPeration {

    final TaskListFragment fragment;
    final Calendar calendar;
    TaskListFragment$29(TaskListFragment taskListFragment, Calendar calendar) {
        fragment = taskListFragment;
        this.calendar = calendar;
    }

    public String getTitle()
    {
        return fragment.getString(2131492879);
    }

    public void onSuccess(Object result)
    {
    }

    public void onError(Throwable t)
    {
        fragment.taskListView.reloadTasks();
        AppTools.showError(fragment.getSherlockActivity(), t.getMessage());
    }

    public String getMessage()
    {
        // Uses the same message resource as the task deletion operation.
        return fragment.getString(2131493014);
    }

    public Object doInBackground()
    {
        // A single call with no transaction; any exception from deleteCalendar propagates out of
        // doInBackground.
        A2DOApplication.getDataManager().deleteCalendar(this.calendar);
        return Boolean.valueOf(true);
    }
}
