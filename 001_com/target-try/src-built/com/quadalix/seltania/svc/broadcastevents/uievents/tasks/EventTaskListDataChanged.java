package com.quadalix.seltania.svc.broadcastevents.uievents.tasks;

import com.quadalix.seltania.model.loading.TaskLoadingDataset;

public class EventTaskListDataChanged {

    /**
     * Both fields are public and non-final, so receivers can modify them.
     */
    public TaskLoadingDataset dataset;
    public boolean forceReload;

    public EventTaskListDataChanged(TaskLoadingDataset dataset, boolean forceReload) {
        this.dataset = dataset;
        this.forceReload = forceReload;
    }
}
