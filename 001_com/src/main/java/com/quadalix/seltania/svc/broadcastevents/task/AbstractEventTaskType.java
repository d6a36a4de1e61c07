/*
 * Holds the shared payload of a task event: the affected task ids, optionally the task entities, a
 * type string, changed-field codes, an update scope and string extras. Subclasses fix the type
 * string and default field codes through the four-argument constructor, and callers can then
 * adjust them with the chaining setters. setTasks keeps taskIds in step with the entity list,
 * while setTaskIds alone leaves the entities untouched. Unique ids form a separate list, kept free
 * of duplicates by addUniqueId.
 */
package com.quadalix.seltania.svc.broadcastevents.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public abstract class AbstractEventTaskType {

    /**
     * UPDATED_FROM_OTHER is the field's default, but only the no-argument constructor keeps it;
     * the four-argument one stores whatever it is given, even null.
     */
    public enum EventTaskUpdateScope {
        UPDATED_FROM_EDITOR,
        UPDATED_FROM_SYNC,
        UPDATED_FROM_TASK_LIST,
        UPDATED_FROM_OTHER
    }

    private ArrayList<String> taskIds = new ArrayList<>();
    private List<String> uniqueIds = new ArrayList<>();
    private List<com.quadalix.seltania.model.entity.Task> tasks = new ArrayList<>();
    private Map<String, String> extras = new HashMap<>();
    private String eventType = "";
    private List<Integer> changedFields = new ArrayList<>();
    private EventTaskUpdateScope updateScope = EventTaskUpdateScope.UPDATED_FROM_OTHER;

    public AbstractEventTaskType() {

    }

    public AbstractEventTaskType(List<String> taskIds, String eventType, List<Integer> changedFields, EventTaskUpdateScope updateScope) {
        if (taskIds != null) {
            // Copying means later changes to the caller's list do not reach this event; a null
            // list leaves the empty default in place.
            this.taskIds = new ArrayList<>(taskIds);
        }

        this.eventType = eventType;
        // changedFields is stored by reference rather than copied, so the caller's list, often a
        // fixed-size Arrays.asList, is shared with this event.
        if (changedFields != null)
            this.changedFields = changedFields;
        this.updateScope = updateScope;
    }

    public List<String> getUniqueIds() {
        return this.uniqueIds;
    }

    public AbstractEventTaskType setTaskIds(List<String> taskIds) {
        if (taskIds != null) this.taskIds = new ArrayList<>(taskIds);
        else this.taskIds = new ArrayList<>();
        return this;
    }

    public void setTasks(List<com.quadalix.seltania.model.entity.Task> tasks) {
        if (tasks != null) {
            this.tasks = tasks;
            // Rebuilds taskIds from the entities, so both lists name the same tasks in the same
            // order; a null argument changes nothing.
            this.taskIds.clear();
            for (com.quadalix.seltania.model.entity.Task task : tasks) this.taskIds.add(task.getId());
        }
    }

    public List<Integer> getChangedFields() {
        return this.changedFields;
    }

    public List<String> getTaskIds() {
        return this.taskIds;
    }

    public List<com.quadalix.seltania.model.entity.Task> getTasks() {
        if (this.tasks == null) this.tasks = new ArrayList<>();
        return this.tasks;
    }

    /**
     * The ids of the lists the event's tasks belong to, each once.
     */
    public List<String> getListIds() {
        List<String> listIds = new ArrayList<>();
        for (com.quadalix.seltania.model.entity.Task task : getTasks())
            if (!listIds.contains(task.getTaskListID())) listIds.add(task.getTaskListID());
        return listIds;
    }

    public EventTaskUpdateScope getUpdateScope() {
        return this.updateScope;
    }

    public void addUniqueId(String uniqueId) {
        // The contains check keeps each id once, so adding the same id twice leaves a single
        // entry.
        if (!this.uniqueIds.contains(uniqueId)) this.uniqueIds.add(uniqueId);
    }

    public String getEventType() {
        return this.eventType;
    }

    public AbstractEventTaskType setChangedFields(List<Integer> changedFields) {
        this.changedFields = changedFields;
        return this;
    }

    public AbstractEventTaskType setEventType(String eventType) {
        this.eventType = eventType;
        return this;
    }

    public AbstractEventTaskType setUpdateScope(EventTaskUpdateScope updateScope) {
        this.updateScope = updateScope;
        return this;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }
}
