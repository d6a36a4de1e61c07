package com.quadalix.seltania.svc.broadcastevents.uievents.tasks;

public class EventTaskListShouldRefresh {

    /**
     * Public mutable fields; listId is stored unchecked and may be null.
     */
    public boolean animated;
    public String listId;

    public EventTaskListShouldRefresh(boolean animated, String listId) {

        this.animated = animated;
        this.listId = listId;
    }
}
