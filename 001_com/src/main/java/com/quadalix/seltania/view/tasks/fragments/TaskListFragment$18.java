/*
 * Yes/no callback that, on confirm, deletes every task selected in the list at the moment the
 * button is pressed; declining does nothing.
 */
package com.quadalix.seltania.view.tasks.fragments;

import com.quadalix.seltania.util.AppTools$YesNoMessageDialogResult;

class TaskListFragment$18 implements AppTools$YesNoMessageDialogResult {

    final TaskListFragment fragment;
    TaskListFragment$18(TaskListFragment taskListFragment) {
        fragment = taskListFragment;
    }

    public void onConfirm()
    {
        TaskListFragment.deleteTasks(fragment, fragment.taskListView.getSelectedTasks());
    }

    public void onDecline()
    {
    }
}
