package com.quadalix.seltania.svc.broadcastevents.uievents.lists;

import com.quadalix.seltania.model.entity.TaskListGroup;

import java.util.List;

public final class EventGroupSelected {

    List<TaskListGroup> groups;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show here.
     */
    public EventGroupSelected(List<TaskListGroup> group) {
        this.groups = group;
    }

    public List<TaskListGroup> getGroups() {
        return groups;
    }
}
