/*
 * Background operation that builds shareable text from the given tasks and hands it to ShareTools.
 * doInBackground reloads each task by id and appends its toString form followed by a separator
 * block, then returns the StringBuffer. onSuccess casts that result back and shares it, and
 * onError only shows the message.
 */
package com.quadalix.seltania.view.tasks.fragments;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.AppTools$BackgroundUIOPeration;
import com.quadalix.seltania.util.ShareTools;

import java.util.Iterator;
import java.util.List;

class TaskListFragment$22 implements AppTools$BackgroundUIOPeration {

    final List tasks;
    final TaskListFragment fragment;
    TaskListFragment$22(TaskListFragment tasklistfragment, List list) {
        fragment = tasklistfragment;
        tasks = list;
    }

    public String getTitle()
    {
        return fragment.getString(2131492879);
    }

    public void onSuccess(Object result)
    {
        ShareTools.shareText(fragment.getSherlockActivity(), "", ((StringBuffer) result).toString());
    }

    public void onError(Throwable t)
    {
        AppTools.showError(fragment.getSherlockActivity(), t.getMessage());
    }

    public String getMessage()
    {
        return fragment.getString(2131493015);
    }

    public Object doInBackground()
    {
        StringBuffer text = new StringBuffer();
        Task nextTask;
        // Each task is fetched again from the data manager instead of using the list's copy. Every
        // entry, the last included, is followed by the separator, and an empty list yields empty
        // text.
        for(Iterator iterator = tasks.iterator(); iterator.hasNext(); text.append(A2DOApplication.getDataManager().getTask(nextTask.getId()).toString()).append("\n\n=====================================\n\n"))
        {
            nextTask = (Task)iterator.next();
        }
        
        return text;
    }
}
