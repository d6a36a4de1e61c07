package com.quadalix.seltania.svc.broadcastevents.task;

import com.quadalix.seltania.model.entity.Task;

import java.util.Arrays;
import java.util.List;

public final class EventTasksAdded extends AbstractEventTaskType {

    public EventTasksAdded() {
        // No ids and no changed fields; both lists stay empty.
        super(null, "TASKS_ADDED", null, EventTaskUpdateScope.UPDATED_FROM_OTHER);
    }

    public EventTasksAdded(String unique) {
        super(Arrays.asList(unique), "TASKS_ADDED", Arrays.asList(22), EventTaskUpdateScope.UPDATED_FROM_OTHER);
    }

    /**
     * setTasks reads task.getId(), so a null task throws. setTaskIds then swaps in a fresh list
     * holding the same single id.
     */
    public EventTasksAdded(Task task) {
        super();
        setTasks(Arrays.asList(task));
        setTaskIds(Arrays.asList(task.getId()));
        setEventType("TASKS_ADDED");
        setChangedFields(Arrays.asList(22));
        setUpdateScope(EventTaskUpdateScope.UPDATED_FROM_OTHER);
    }

    public EventTasksAdded(List<String> taskIds, EventTaskUpdateScope updateScope) {
        // Always reports changed field 22; only the ids and scope vary.
        super(taskIds, "TASKS_ADDED", Arrays.asList(22), updateScope);
    }
}
