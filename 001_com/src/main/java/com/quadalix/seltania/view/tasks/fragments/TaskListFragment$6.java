/*
 * Refreshes the screen after a change. When the selected calendar tab is a scheduled calendar, the
 * tasks and the list are reloaded. In every case, the today and scheduled calendars are then
 * refreshed by id, followed by all views.
 */
package com.quadalix.seltania.view.tasks.fragments;

import com.quadalix.seltania.util.SystemCalendarUtils;

import java.util.ArrayList;

class TaskListFragment$6 implements Runnable {
    final TaskListFragment fragment;

    TaskListFragment$6(TaskListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (SystemCalendarUtils.isScheduledCalendar(this.fragment.calendarListView.getSelectedTab())) {
            this.fragment.reloadTasks(false, false);
            this.fragment.taskListView.reload();
        }

        // Only these two calendar ids are passed for refreshing.
        ArrayList ids = new ArrayList();
        ids.add("com.quadalix.a2do.cal.today");
        ids.add("com.quadalix.a2do.cal.scheduled");
        this.fragment.refreshCalendars(ids);
        this.fragment.refreshViews();
    }
}
