/*
 * Background operation that sets one date on every selected task, as either the start date or the
 * due date. doInBackground reads the selection, fetches each task again by id and calls
 * setTaskDate inside one transaction. onSuccess posts TASKS_UPDATED tagged with the property that
 * changed. onError shows the message through the fragment and then reloads the list.
 */
package com.quadalix.seltania.view.tasks.fragments;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskPropertyType;
import com.quadalix.seltania.svc.MessageParameter;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.AppTools$BackgroundUIOPeration;

import java.util.Iterator;
import java.util.List;

class TaskListFragment$3 implements AppTools$BackgroundUIOPeration {

    final long date;
    /**
     * true selects the start date and false the due date, both for the write and for the property
     * named in the message.
     */
    final boolean startDate;
    final TaskListFragment fragment;
    TaskListFragment$3(TaskListFragment tasklistfragment, long date, boolean flag) {
        fragment = tasklistfragment;
        this.date = date;
        startDate = flag;
    }

    public String getTitle()
    {
        return fragment.getString(2131492879);
    }

    public void onSuccess(Object result)
    {
        // For example, startDate true sends TASK_PROPERTY_UPDATED with START, and false sends DUE.
        TaskPropertyType payload = null;
        if(startDate)
            payload = TaskPropertyType.START;
        else
            payload = TaskPropertyType.DUE;
        fragment.postMessage("TASKS_UPDATED", new MessageParameter[] {
            new MessageParameter("TASK_PROPERTY_UPDATED", payload.name())
        });
    }

    public void onError(Throwable t)
    {
        // The error is shown through the fragment-based helper, unlike the activity-based one the
        // other operations use.
        AppTools.showFragmentError(fragment, t.getMessage());
        fragment.taskListView.reloadTasks();
    }

    public String getMessage()
    {
        return fragment.getString(2131492996);
    }

    public Object doInBackground()
    {
        A2DOApplication.getDataManager().beginTransaction();
        try
        {
            // The selection is read when doInBackground runs, not when the operation was built.
            List tasks = fragment.taskListView.getSelectedTasks();
            Task nextTask;
            // setTaskDate sits in the for-update clause, so it receives the freshly fetched task
            // rather than the list element.
            for(Iterator iterator = tasks.iterator(); iterator.hasNext(); A2DOApplication.getDataManager().setTaskDate(nextTask, date != 6406192800000L ? date : 6406192800000L, true, startDate, false, true))
            {
                nextTask = (Task)iterator.next();
                // The list's copy is replaced with the stored task before the date is written.
                nextTask = A2DOApplication.getDataManager().getTask(nextTask.getId());
            }

            A2DOApplication.getDataManager().commitTransaction();
        }
        catch(Exception e)
        {
            // Any failure rolls back all the date changes and is rethrown, so onError reports it.
            A2DOApplication.getDataManager().rollbackTransaction();
            throw new RuntimeException(e.getMessage(), e);
        }
        return Boolean.valueOf(true);
    }
}
