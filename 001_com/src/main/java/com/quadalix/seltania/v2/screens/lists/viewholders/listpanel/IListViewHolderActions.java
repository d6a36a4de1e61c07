package com.quadalix.seltania.v2.screens.lists.viewholders.listpanel;

import com.quadalix.seltania.model.entity.TaskList;

/**
 * Row actions raised from the list panel; each callback receives the list and the position it was
 * raised for.
 */
public interface IListViewHolderActions {
    /** Context menu "edit". */
    void onEditListRequested(TaskList taskList, int position);
    /** Context menu "change statuses" (mark all done or undone). */
    void onChangeStatusesRequested(TaskList taskList, int position);
    /** Context menu "manage lists". */
    void onOpenScreen(TaskList taskList, int position);
    /** Context menu "duplicate" (smart lists). */
    void onDuplicateSmartListRequested(TaskList taskList, int position);
    /** Context menu "archive". */
    void onPerformSecondaryListAction(TaskList taskList, int position);
    /** Context menu "delete". */
    void onPerformListAction(TaskList taskList, int position);
    /** The selection reveal of a row finished. */
    void onUnhandledAction(TaskList taskList, int position);
    void onMove(TaskList fromTaskList, TaskList toTaskList, int fromPosition, int toPosition, boolean listChanged);
}
