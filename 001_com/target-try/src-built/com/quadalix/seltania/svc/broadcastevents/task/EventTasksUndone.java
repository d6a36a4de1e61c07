package com.quadalix.seltania.svc.broadcastevents.task;

import java.util.Arrays;
import java.util.List;

/**
 * Same shape as EventTasksDone, field 18, but with the TASKS_UNDONE type.
 */
public class EventTasksUndone extends AbstractEventTaskType {

    public EventTasksUndone() {
        super(null, "TASKS_UNDONE", Arrays.asList(18), EventTaskUpdateScope.UPDATED_FROM_OTHER);
    }

    public EventTasksUndone(String unique, EventTaskUpdateScope updateScope) {
        super(Arrays.asList(unique), "TASKS_UNDONE", Arrays.asList(18), updateScope);
    }

    public EventTasksUndone(List<String> taskIds, EventTaskUpdateScope updateScope) {
        super(taskIds, "TASKS_UNDONE", Arrays.asList(18), updateScope);
    }
}
