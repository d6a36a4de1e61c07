/*
 * Background operation that marks a list of tasks as done in one transaction. Unlike the move and
 * delete operations, doInBackground does not throw on failure. It returns the exception as its
 * result, and onSuccess checks the result type, so each run ends in either TASKS_DONE or the error
 * path.
 */
package com.quadalix.seltania.view.tasks.fragments;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.svc.MessageParameter;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.AppTools$BackgroundUIOPeration;

import java.util.Iterator;
import java.util.List;

class TaskListFragment$24 implements AppTools$BackgroundUIOPeration {

    final List tasks;
    final TaskListFragment fragment;
    TaskListFragment$24(TaskListFragment tasklistfragment, List list) {
        fragment = tasklistfragment;
        tasks = list;
    }

    public String getTitle()
    {
        return fragment.getString(2131492879);
    }

    public void onSuccess(Object result)
    {
        // This check is needed because a failed batch arrives as a return value; without it, a
        // rollback would still post TASKS_DONE.
        if(result instanceof Throwable)
        {
            onError((Throwable)result);
            return;
        }
        fragment.postMessage("TASKS_DONE", new MessageParameter[0]);
    }

    public void onError(Throwable t)
    {
        // The list is reloaded from storage before the error is shown.
        fragment.taskListView.reloadTasks();
        AppTools.showError(fragment.getSherlockActivity(), t.getMessage());
    }

    public String getMessage()
    {
        return fragment.getString(2131493005);
    }

    public Object doInBackground()
    {
        A2DOApplication.getDataManager().beginTransaction();
        try
        {
            Task task;
            // Each task is marked done by id with flags true and false; the loop body only fetches
            // the next element.
            for(Iterator iterator = tasks.iterator(); iterator.hasNext(); A2DOApplication.getDataManager().setTaskDone(task.getId(), true, false))
            {
                task = (Task)iterator.next();
            }

            A2DOApplication.getDataManager().commitTransaction();
        }
        catch(Exception e)
        {
            // A rollback returns the exception so it is reported as an error instead of TASKS_DONE.
            A2DOApplication.getDataManager().rollbackTransaction();
            return e;
        }
        // Any result that is not a Throwable, such as this true, leads onSuccess to post
        // TASKS_DONE.
        return Boolean.valueOf(true);
    }
}
