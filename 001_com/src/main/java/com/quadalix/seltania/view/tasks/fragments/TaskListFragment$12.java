/*
 * Yes/no dialog callback that removes the one task item captured at construction when the user
 * confirms; declining does nothing.
 */
package com.quadalix.seltania.view.tasks.fragments;

import com.quadalix.seltania.util.AppTools$YesNoMessageDialogResult;
import com.quadalix.seltania.widgets.task.TaskListItem;

class TaskListFragment$12 implements AppTools$YesNoMessageDialogResult {

    final TaskListFragment fragment;
    final TaskListItem item;
    TaskListFragment$12(TaskListFragment taskListFragment, TaskListItem taskListitem) {
        fragment = taskListFragment;
        item = taskListitem;
    }

    public void onConfirm()
    {
        // The item held since construction is passed, not the list's current selection.
        TaskListFragment.removeTaskItem(fragment, this.item);
    }

    public void onDecline()
    {
    }
}
