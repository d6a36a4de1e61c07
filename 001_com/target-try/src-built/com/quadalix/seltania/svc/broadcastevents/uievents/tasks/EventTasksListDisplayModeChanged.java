package com.quadalix.seltania.svc.broadcastevents.uievents.tasks;

import com.quadalix.seltania.v2.screens.tasks.displaymode.TasksListDisplayMode;

public final class EventTasksListDisplayModeChanged {

    /**
     * Final and set once, so the reported mode never changes after construction.
     */
    private final TasksListDisplayMode displayMode;

    public EventTasksListDisplayModeChanged(final TasksListDisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    public TasksListDisplayMode getDisplayMode() {
        return displayMode;
    }
}
