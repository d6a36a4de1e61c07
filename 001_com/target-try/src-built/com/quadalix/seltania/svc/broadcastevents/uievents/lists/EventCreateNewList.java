package com.quadalix.seltania.svc.broadcastevents.uievents.lists;

import com.quadalix.seltania.model.entity.TaskListGroup;

public final class EventCreateNewList {

    /**
     * Package-private, so classes in this package can read or change it directly.
     */
    TaskListGroup group;

    public EventCreateNewList(TaskListGroup group) {
        this.group = group;
    }

    public TaskListGroup getGroup() {
        return group;
    }
}
