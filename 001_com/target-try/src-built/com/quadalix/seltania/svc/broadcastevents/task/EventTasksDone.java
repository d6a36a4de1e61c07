package com.quadalix.seltania.svc.broadcastevents.task;

import java.util.Arrays;
import java.util.List;

/**
 * Reports changed field 18 rather than 22. A null id list leaves the ids empty.
 */
public final class EventTasksDone extends AbstractEventTaskType {

    public EventTasksDone() {
        super(null, "TASKS_DONE", Arrays.asList(18), EventTaskUpdateScope.UPDATED_FROM_OTHER);
    }

    public EventTasksDone(String unique, EventTaskUpdateScope updateScope) {
        super(Arrays.asList(unique), "TASKS_DONE", Arrays.asList(18), updateScope);
    }

    public EventTasksDone(List<String> taskIds, EventTaskUpdateScope updateScope) {
        super(taskIds, "TASKS_DONE", Arrays.asList(18), updateScope);
    }
}
