/*
 * Dialog click handler for two choices on the selected tasks: index 0 applies them with true and
 * index 1 with false. Any other index only dismisses the dialog.
 */
package com.quadalix.seltania.view.tasks.fragments;

import android.content.DialogInterface;

class TaskListFragment$17 implements android.content.DialogInterface.OnClickListener {

    final TaskListFragment fragment;

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        switch(which)
        {
        case 0:
            // The selection is read when the item is clicked, not when the dialog was built.
            TaskListFragment.applyToTasks(fragment, fragment.taskListView.getSelectedTasks(), true);
            break;

        case 1:
            TaskListFragment.applyToTasks(fragment, fragment.taskListView.getSelectedTasks(), false);
            break;
        }
    }

    TaskListFragment$17(TaskListFragment taskList) {
        fragment = taskList;
    }
}
