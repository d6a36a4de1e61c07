/*
 * Handles the PIN pad. verifyPin reports whether the PIN check passes, and closing the pad
 * restores the task screen.
 */
package com.quadalix.seltania.view.tasks.fragments;

import com.quadalix.seltania.util.AuthManager;
import com.quadalix.seltania.widgets.main.PinPadOverlay$PinPadResultsListener;

class TaskListFragment$8 implements PinPadOverlay$PinPadResultsListener {
    final TaskListFragment fragment;

    TaskListFragment$8(TaskListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPinDialogClosed(boolean success) {
        // Runs the same way whether or not the PIN succeeded: it hides the pad, rebuilds the
        // options menu, reloads tasks and reselects the current tab.
        this.fragment.pinPadOverlay.hide();
        this.fragment.getSherlockActivity().invalidateOptionsMenu();
        this.fragment.reloadTasks(false, false);

        try {
            // Reselects the current tab by its own id. Any exception here, such as from a missing
            // selected tab, is printed and skipped.
            this.fragment.calendarListView.selectTab(this.fragment.calendarListView.getSelectedTab().getId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The list reload is posted to the view, so it runs after the steps above rather than
        // inside this call.
        this.fragment.taskListView.post(new TaskListFragment$8$1(this));
    }

    @Override
    public boolean verifyPin(String pin) {
        // Any Throwable from checkPin, not only an Exception, counts as a failed PIN. A normal
        // return means the PIN is accepted.
        boolean verified = true;

        try {
            AuthManager.checkPin(this.fragment.getSherlockActivity(), pin);
        } catch (Throwable e) {
            e.printStackTrace();
            verified = false;
        }

        return verified;
    }
}
