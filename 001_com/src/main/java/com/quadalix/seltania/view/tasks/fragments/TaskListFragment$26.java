/*
 * Dialog click handler bound to one calendar: index 0 runs the calendar update with true and index
 * 1 with false. Any other index only dismisses the dialog.
 */
package com.quadalix.seltania.view.tasks.fragments;

import android.content.DialogInterface;

import com.quadalix.seltania.model.entity.Calendar;

class TaskListFragment$26 implements android.content.DialogInterface.OnClickListener {

    final TaskListFragment fragment;
    final Calendar calendar;
    TaskListFragment$26(TaskListFragment tasklistfragment, Calendar calendar) {
        fragment = tasklistfragment;
        this.calendar = calendar;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // The dialog is dismissed before the update starts, whichever item was chosen.
        dialog.dismiss();
        switch(which)
        {
        case 0:
            TaskListFragment.runCalendarUpdate(fragment, calendar, true);
            break;

        case 1:
            TaskListFragment.runCalendarUpdate(fragment, calendar, false);
            break;
        }
    }
}
