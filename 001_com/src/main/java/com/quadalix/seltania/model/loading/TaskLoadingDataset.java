/*
 * Holds the inputs for one task list load: a refresh reason code, whether to show all tasks, and a
 * label that only toString reads.
 */
package com.quadalix.seltania.model.loading;

import com.quadalix.seltania.model.types.TaskListRefreshReason;

public class TaskLoadingDataset {

    public int reason;
    public boolean showAllTasks;
    private final String debugReason;

    /**
     * The reason int is checked against TaskListRefreshReason by lint at compile time only; the
     * constructor accepts any int and stores it unchanged.
     */
    public TaskLoadingDataset(@TaskListRefreshReason int reason, boolean showAllTasks, String debugReason) {
        this.reason = reason;
        this.showAllTasks = showAllTasks;
        this.debugReason = debugReason;
    }

    @Override
    public String toString() {
        return "Task Loading [reason: " + reason + " (" + debugReason + "), showAllTasks: "+showAllTasks+"]";
    }
}
