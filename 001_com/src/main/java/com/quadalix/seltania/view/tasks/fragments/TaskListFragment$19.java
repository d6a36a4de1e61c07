/*
 * Dialog click handler that dismisses the dialog and closes the fragment's overlays for every
 * index. It then runs the first option for index 0 or the second for index 1; any other index
 * stops after the overlays close.
 */
package com.quadalix.seltania.view.tasks.fragments;

import android.content.DialogInterface;

class TaskListFragment$19 implements android.content.DialogInterface.OnClickListener {

    final TaskListFragment fragment;

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        fragment.closeOverlays();
        switch(which)
        {
        case 0:
            fragment.applyFirstOption();
            break;

        case 1:
            fragment.applySecondOption();
            break;
        }
    }

    TaskListFragment$19(TaskListFragment taskList) {
        fragment = taskList;
    }
}
