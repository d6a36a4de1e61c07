/*
 * Listener for the calendar selection overlay. Choosing a calendar, with an optional project task,
 * logs the target and moves the list's currently selected tasks there; cancelling does nothing.
 */
package com.quadalix.seltania.view.tasks.fragments;

import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.util.Log;
import com.quadalix.seltania.widgets.calendar.CalendarSelectionOverlay$CalendarSelectionListener;

class TaskListFragment$20 implements CalendarSelectionOverlay$CalendarSelectionListener {

    final TaskListFragment fragment;
    TaskListFragment$20(TaskListFragment taskListFragment) {
        fragment = taskListFragment;
    }

    public void onCancel()
    {
    }

    public void onSelected(Calendar selectedCalendar, Task selectedTask)
    {
        StringBuilder msg = new StringBuilder().append("Moving to Cal: ").append(selectedCalendar.getTitle()).append("  Proj: ");
        String taskName = null;
        // A null task is allowed and is logged as "null". The calendar's title is read without a
        // check, so a null selectedCalendar would throw here.
        if (selectedTask!=null) taskName = selectedTask.getTitle();
        Log.debug("DEBUG", msg.append(taskName).toString());
        TaskListFragment.moveTasks(fragment, fragment.taskListView.getSelectedTasks(), selectedCalendar, selectedTask);
    }
}
