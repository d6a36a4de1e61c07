/*
 * Runnable run after the task list has loaded data. It clears the highlight on the first visible
 * row, restores a pending multi-selection, opens a panel request that was queued earlier, and
 * scrolls back to the saved position.
 */
package com.quadalix.seltania.view.tasks.fragments;

import android.view.View;

import com.quadalix.seltania.util.Log;
import com.quadalix.seltania.widgets.task.TaskListItem;

class TaskListFragment$11 implements Runnable {

    final TaskListFragment fragment;

    public void run()
    {
        View firstChild = fragment.taskListView.getListView().getChildAt(0);
        // Only the first visible child is touched; a child that is not a TaskListItem throws, and
        // the exception is ignored.
        if(firstChild != null) {
            try {
                ((TaskListItem)firstChild).setHighlighted(false);
                ((TaskListItem)firstChild).refresh();
            } catch (Exception e) {            }
        }
        if(fragment.reselectTasks)
        {
            fragment.taskListView.setSelectedTasks(fragment.selectedTasks);
            fragment.onTaskItemSelected(((TaskListItem) (null)), false);
        }
        if(fragment.pendingPanelOpen && !fragment.taskPanel.isOpen())
        {
            fragment.taskPanel.open(fragment.pendingPanelItem, fragment.pendingPanelOption, fragment.pendingPanelFlag);
            // The flag is cleared only after opening, so while the panel is already open the
            // request stays pending for a later run.
            fragment.pendingPanelOpen = false;
        }
        Log.debug("STATE", (new StringBuilder()).append("[taskListUpdatedAftedLoadingData] Setting UI task position to: ").append(fragment.listPosition).append("   top: ").append(fragment.listTop).toString());
        fragment.taskListView.getListView().setSelectionFromTop(fragment.listPosition, fragment.listTop);
    }

    TaskListFragment$11(TaskListFragment taskList) {
        fragment = taskList;
    }
}
