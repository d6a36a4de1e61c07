package com.quadalix.seltania.v2.screens.tasks.viewholders;

import com.quadalix.seltania.model.entity.Task;

/**
 * Callbacks for actions on a single task, each passing the task and its row position.
 */
public interface ITaskViewActions {
    void onTaskOpen(Task task, int position);
    void onTaskEdit(Task task, int position);
    void onTaskComplete(Task task, int position);
    void onTaskDelete(Task task, int position);
    void onTaskStar(Task task, int position);
    void onTaskSchedule(Task task, int position);
    void onTaskShare(Task task, int position);
}
