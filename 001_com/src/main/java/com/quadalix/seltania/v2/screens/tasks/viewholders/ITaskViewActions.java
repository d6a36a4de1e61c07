package com.quadalix.seltania.v2.screens.tasks.viewholders;

import com.quadalix.seltania.model.entity.Task;

/**
 * Callbacks for the actions of a task row's long-tap menu, each passing the task and its row
 * position.
 */
public interface ITaskViewActions {
    void onTaskSchedule(Task task, int position);
    void onTaskCopy(Task task, int position);
    void onTaskConvert(Task task, int position);
    void onTaskMove(Task task, int position);
    void onTaskBatchEdit(Task task, int position);
    void onTaskShare(Task task, int position);
    void onTaskDelete(Task task, int position);
}
