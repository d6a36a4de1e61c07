/*
 * Handles the answer to a yes/no prompt about a calendar. Confirming deletes the captured calendar
 * through the application data store, and declining does nothing.
 */
package com.quadalix.seltania.view.tasks.fragments;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.util.AppTools$YesNoMessageDialogResult;

class TaskListFragment$30 implements AppTools$YesNoMessageDialogResult {
    final TaskListFragment fragment;
    final Calendar calendar;

    TaskListFragment$30(TaskListFragment fragment, Calendar calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public void onConfirm() {
        // Deletes the calendar at once. Nothing else on the fragment is touched here.
        A2DOApplication.getDataStore().deleteCalendar(this.calendar, false);
    }

    @Override
    public void onDecline() {
    }
}
