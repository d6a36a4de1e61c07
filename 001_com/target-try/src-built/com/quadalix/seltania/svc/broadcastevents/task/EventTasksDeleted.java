package com.quadalix.seltania.svc.broadcastevents.task;

import java.util.Arrays;
import java.util.List;

/**
 * Every constructor reports changed field 22. Scope defaults to UPDATED_FROM_OTHER.
 */
public final class EventTasksDeleted extends AbstractEventTaskType {

    public EventTasksDeleted() {
        super(null, "TASKS_REMOVED", Arrays.asList(22), EventTaskUpdateScope.UPDATED_FROM_OTHER);
    }

    public EventTasksDeleted(String unique) {
        super(Arrays.asList(unique), "TASKS_REMOVED", Arrays.asList(22), EventTaskUpdateScope.UPDATED_FROM_OTHER);
    }

    public EventTasksDeleted(List<String> taskIds) {
        super(taskIds, "TASKS_REMOVED", Arrays.asList(22), EventTaskUpdateScope.UPDATED_FROM_OTHER);
    }

    public EventTasksDeleted(List<String> taskIds, EventTaskUpdateScope updateScope) {
        super(taskIds, "TASKS_REMOVED", Arrays.asList(22), updateScope);
    }
}
