package com.quadalix.seltania.svc.broadcastevents.task;

import java.util.Arrays;
import java.util.List;

/**
 * Changed fields default to 22 unless a field or list is given.
 */
public final class EventTasksUpdated extends AbstractEventTaskType {

    public EventTasksUpdated() {
        super(null, "TASKS_UPDATED", Arrays.asList(22), EventTaskUpdateScope.UPDATED_FROM_OTHER);
    }

    public EventTasksUpdated(EventTaskUpdateScope updateScope) {
        super(null, "TASKS_UPDATED", Arrays.asList(22), updateScope);
    }

    public EventTasksUpdated(String unique) {
        super(Arrays.asList(unique), "TASKS_UPDATED", Arrays.asList(22), EventTaskUpdateScope.UPDATED_FROM_OTHER);
    }

    public EventTasksUpdated(List<String> taskIds) {
        super(taskIds, "TASKS_UPDATED", Arrays.asList(22), EventTaskUpdateScope.UPDATED_FROM_OTHER);
    }

    public EventTasksUpdated(String unique, int changedField) {
        super(Arrays.asList(unique), "TASKS_UPDATED", Arrays.asList(changedField), EventTaskUpdateScope.UPDATED_FROM_OTHER);
    }

    public EventTasksUpdated(List<String> taskIds, EventTaskUpdateScope updateScope) {
        super(taskIds, "TASKS_UPDATED", Arrays.asList(22), updateScope);
    }

    public EventTasksUpdated(String unique, int changedField, EventTaskUpdateScope updateScope) {
        super(Arrays.asList(unique), "TASKS_UPDATED", Arrays.asList(changedField), updateScope);
    }

    public EventTasksUpdated(List<String> taskIds, int changedField, EventTaskUpdateScope updateScope) {
        super(taskIds, "TASKS_UPDATED", Arrays.asList(changedField), updateScope);
    }

    /**
     * A null changedFields leaves the base default empty list, not 22.
     */
    public EventTasksUpdated(List<String> taskIds, List<Integer> changedFields, EventTaskUpdateScope updateScope) {
        super(taskIds, "TASKS_UPDATED", changedFields, updateScope);
    }

    /**
     * The int keeps this overload distinct: List<Integer> and List<String> erase to the same type.
     * Its value is never read.
     */
    public EventTasksUpdated(List<Integer> changedFields, EventTaskUpdateScope updateScope, int x) {
        super(null, "TASKS_UPDATED", changedFields, updateScope);
    }
}
