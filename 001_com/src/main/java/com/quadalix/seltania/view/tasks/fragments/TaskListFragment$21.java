/*
 * Background operation that moves a list of tasks into a calendar, under a project task, inside
 * one data-manager transaction. When doInBackground returns normally, onSuccess posts
 * TASKS_UPDATED and asks the fragment to update calendars for one package name. When it throws,
 * onError logs the failure, shows the message and reloads the list.
 */
package com.quadalix.seltania.view.tasks.fragments;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.svc.MessageParameter;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.AppTools$BackgroundUIOPeration;
import com.quadalix.seltania.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class TaskListFragment$21 implements AppTools$BackgroundUIOPeration {

    final Calendar calendar;
    /**
     * Raw list whose elements are each cast to Task while moving.
     */
    final List tasks;
    final Task project;
    final TaskListFragment fragment;
    TaskListFragment$21(TaskListFragment tasklistfragment, List list, Calendar calendar, Task task) {
        fragment = tasklistfragment;
        tasks = list;
        this.calendar = calendar;
        project = task;
    }

    public String getTitle()
    {
        return fragment.getString(2131492879);
    }

    public void onSuccess(Object result)
    {
        fragment.postMessage("TASKS_UPDATED", new MessageParameter[0]);
        ArrayList packages = new ArrayList();
        // updateCalendars receives a one-element list that holds this fixed package name.
        packages.add("com.quadalix.a2do.cal.anycal");
        fragment.updateCalendars(packages);
    }

    public void onError(Throwable t)
    {
        Log.error("ERROR", (new StringBuilder()).append("Moving Task Op Failed: ").append(t.toString()).toString());
        AppTools.showError(fragment.getSherlockActivity(), t.getMessage());
        // The reload brings the list back in line with stored data after the rolled-back move.
        fragment.taskListView.reloadTasks();
    }

    public String getMessage()
    {
        return fragment.getString(2131492995);
    }

    public Object doInBackground()
    {
        A2DOApplication.getDataManager().beginTransaction();
        try
        {
            Task task;
            // The move call sits in the for-update clause, so it runs after each task is fetched
            // and logged, with the flags true and false for every task.
            for(Iterator iterator = tasks.iterator(); iterator.hasNext(); A2DOApplication.getDataManager().moveTask(task, calendar, project, true, false))
            {
                task = (Task)iterator.next();
                Log.debug("DEBUG", (new StringBuilder()).append("Moving task  =>  ").append(task.getTitle()).toString());
            }

            // A single commit after all moves, so the batch is kept or discarded as a whole.
            A2DOApplication.getDataManager().commitTransaction();
        }
        catch(Exception e)
        {
            // A failed move rolls back every task and is passed on, so onError runs instead of
            // onSuccess.
            e.printStackTrace();
            A2DOApplication.getDataManager().rollbackTransaction();
            if(e instanceof RuntimeException)
                throw (RuntimeException)e;
            throw new RuntimeException(e.getMessage(), e);
        }
        // onSuccess does not read the Boolean result.
        return Boolean.valueOf(true);
    }
}
