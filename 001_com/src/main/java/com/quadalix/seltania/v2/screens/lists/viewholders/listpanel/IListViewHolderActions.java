package com.quadalix.seltania.v2.screens.lists.viewholders.listpanel;

import com.quadalix.seltania.model.entity.TaskList;

/**
 * Row actions raised from the list panel; each callback receives the list and the position it was
 * raised for.
 */
public interface IListViewHolderActions {
    void onAction1(TaskList taskList, int position);
    void onAction2(TaskList taskList, int position);
    void onAction3(TaskList taskList, int position);
    void onAction4(TaskList taskList, int position);
    void onAction5(TaskList taskList, int position);
    void onAction6(TaskList taskList, int position);
    void onAction7(TaskList taskList, int position);
    void onMove(TaskList fromTaskList, TaskList toTaskList, int fromPosition, int toPosition, boolean direction);
}
