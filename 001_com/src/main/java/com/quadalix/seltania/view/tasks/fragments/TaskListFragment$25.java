/*
 * Background operation that reorders tasks through the fragment's taskSorter, then rebuilds the
 * fragment around the new order. onSuccess refreshes the views and reloads the calendar tabs. It
 * then settles which calendar is selected, updates an open task detail, and loads the list and
 * task panel with the tab it read.
 */
package com.quadalix.seltania.view.tasks.fragments;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.util.AppTools$BackgroundUIOPeration;
import com.quadalix.seltania.util.Log;

class TaskListFragment$25 implements AppTools$BackgroundUIOPeration {

    final TaskListFragment fragment;
    TaskListFragment$25(TaskListFragment tasklistfragment) {
        fragment = tasklistfragment;
    }

    public String getTitle()
    {
        return fragment.getString(2131492879);
    }

    public void onSuccess(Object result)
    {
        fragment.refreshViews(true, false);
        fragment.calendarTabs.reloadTabs();
        Calendar selectedTab = fragment.calendarTabs.getSelectedTab();
        // A selected tab that differs from lastCalendarId is selected again. If no tab is
        // selected, the calendar fetched by a fixed id is selected; when lastCalendarId is null or
        // equal, nothing changes.
        if(selectedTab != null && fragment.lastCalendarId != null && !selectedTab.getId().equals(fragment.lastCalendarId))
            fragment.calendarTabs.setSelectedCalendar(selectedTab);
        else
            if(selectedTab == null)
                fragment.calendarTabs.setSelectedCalendar(A2DOApplication.getDataManager().getCalendar("com.quadalix.a2do.cal.all"));
        if(fragment.taskDetail != null)
            TaskListFragment.updateTaskDetail(fragment, true);
        // The list, the panel and the reload all use the tab value read above.
        fragment.taskListView.loadCalendar(selectedTab);
        fragment.taskPanel.setCalendar(selectedTab);
        fragment.taskListView.reloadTasks();
    }

    public void onError(Throwable t)
    {
        // A failure is only logged; nothing is shown and the views are not refreshed.
        Log.error("ERROR", (new StringBuilder()).append("Reorder Operation Failed: ").append(t.toString()).toString());
    }

    public String getMessage()
    {
        return fragment.getString(2131492953);
    }

    public Object doInBackground()
    {
        // The result of reorder is not checked, so true is returned whenever it does not throw.
        fragment.taskSorter.reorder();
        return Boolean.valueOf(true);
    }
}
