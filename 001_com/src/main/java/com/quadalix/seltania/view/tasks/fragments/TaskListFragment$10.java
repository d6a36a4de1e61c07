/*
 * Handles the PIN pad for a calendar. verifyPin checks a PIN through AuthManager. When the pad
 * closes with a true result, the fragment rebuilds its menu, resets the task panel, refreshes its
 * views and reloads the selected calendar tab, then queues a task reload.
 */
package com.quadalix.seltania.view.tasks.fragments;

import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.util.AuthManager;
import com.quadalix.seltania.widgets.main.PinPadOverlay$PinPadResultsListener;

class TaskListFragment$10 implements PinPadOverlay$PinPadResultsListener {

    final TaskListFragment fragment;
    final Calendar calendar;
    TaskListFragment$10(TaskListFragment taskListFragment, Calendar calendar) {
        fragment = taskListFragment;
        this.calendar = calendar;
    }

    public void onPinDialogClosed(boolean result)
    {
        // A false result leaves the fragment untouched.
        if(result)
        {
            fragment.getSherlockActivity().invalidateOptionsMenu();
            fragment.taskPanel.reset();
            fragment.refreshViews(false, false);
            try {
                // A failure to reload the selected tab is only printed, so the rest of the refresh
                // still runs.
                fragment.calendarTabs.reloadTab(fragment.calendarTabs.getSelectedTab().getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The reload is posted rather than called, so it runs after the work already queued on
            // the view's thread.
            fragment.taskListView.post(new TaskListFragment$10$1(this));
        }

    }


    @Override
    public boolean verifyPin(String pin) {
        // Any Throwable from authenticate, Errors included, counts as a wrong PIN and gives false;
        // a normal return gives true.
        boolean verified = false;
        try {
            AuthManager.authenticate(fragment.getSherlockActivity(), calendar, pin);
            verified = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return verified;
    }


}
