/*
 * Yes/no callback holding one calendar: confirming calls the fragment's removeCalendar with it,
 * and declining does nothing.
 */
package com.quadalix.seltania.view.tasks.fragments;

import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.util.AppTools$YesNoMessageDialogResult;

class TaskListFragment$28 implements AppTools$YesNoMessageDialogResult {

    final TaskListFragment fragment;
    /**
     * Captured at construction, so a later tab change does not alter which calendar is removed.
     */
    final Calendar calendar;
    TaskListFragment$28(TaskListFragment taskListFragment, Calendar calendar) {
        fragment = taskListFragment;
        this.calendar = calendar;
    }

    public void onConfirm()
    {
        fragment.removeCalendar(this.calendar);
    }

    public void onDecline()
    {
    }
}
