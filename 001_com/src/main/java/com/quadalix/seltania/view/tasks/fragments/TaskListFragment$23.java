/*
 * Background operation that deletes a list of tasks inside one data-manager transaction. On
 * success it posts TASKS_REMOVED to the fragment; on failure it reloads the list and then shows
 * the error message.
 */
package com.quadalix.seltania.view.tasks.fragments;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.svc.MessageParameter;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.AppTools$BackgroundUIOPeration;

import java.util.Iterator;
import java.util.List;

class TaskListFragment$23 implements AppTools$BackgroundUIOPeration {

    /**
     * Raw list whose elements are cast to Task one at a time.
     */
    final List tasks;
    final TaskListFragment fragment;
    TaskListFragment$23(TaskListFragment tasklistfragment, List list) {
        fragment = tasklistfragment;
        tasks = list;
    }

    public String getTitle()
    {
        return fragment.getString(2131492879);
    }

    public void onSuccess(Object result)
    {
        fragment.postMessage("TASKS_REMOVED", new MessageParameter[0]);
    }

    public void onError(Throwable t)
    {
        // Reloading rebuilds the list view from stored data after the rollback.
        fragment.taskListView.reloadTasks();
        AppTools.showError(fragment.getSherlockActivity(), t.getMessage());
    }

    public String getMessage()
    {
        return fragment.getString(2131493014);
    }

    public Object doInBackground()
    {
        A2DOApplication.getDataManager().beginTransaction();
        try
        {
            Task task;
            // deleteTask runs in the for-update clause, once per task after the cast, with all
            // three flags false.
            for(Iterator iterator = tasks.iterator(); iterator.hasNext(); A2DOApplication.getDataManager().deleteTask(task, false, false, false))
            {
                task = (Task)iterator.next();
            }

            // One commit for the whole batch, so a failure partway through leaves none of the
            // deletions saved.
            A2DOApplication.getDataManager().commitTransaction();
        }
        catch(Exception e)
        {
            // On failure everything is rolled back with no log. The failure is passed on so
            // that onError reports it.
            A2DOApplication.getDataManager().rollbackTransaction();
            throw new RuntimeException(e.getMessage(), e);
        }
        // onSuccess does not use the returned value.
        return Boolean.valueOf(true);
    }
}
