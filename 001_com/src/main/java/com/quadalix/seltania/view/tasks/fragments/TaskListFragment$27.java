/*
 * Background operation that calls updateCalendarTasks for one calendar, passing a boolean flag
 * chosen by the caller. Success does nothing further; on failure the list is reloaded and the
 * error message is shown.
 */
package com.quadalix.seltania.view.tasks.fragments;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.AppTools$BackgroundUIOPeration;

class TaskListFragment$27 implements AppTools$BackgroundUIOPeration {

    final boolean flag;
    final Calendar calendar;
    final TaskListFragment fragment;
    TaskListFragment$27(TaskListFragment tasklistfragment, boolean flag, Calendar calendar) {
        fragment = tasklistfragment;
        this.flag = flag;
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
        return fragment.getString(2131493006);
    }

    public Object doInBackground()
    {
        // This call runs without beginTransaction, unlike the batch task operations.
        A2DOApplication.getDataManager().updateCalendarTasks(flag, calendar);
        return Boolean.valueOf(true);
    }
}
