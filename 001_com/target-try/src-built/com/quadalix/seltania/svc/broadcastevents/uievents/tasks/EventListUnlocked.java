package com.quadalix.seltania.svc.broadcastevents.uievents.tasks;

public class EventListUnlocked {

    /**
     * Package-private, and the id is stored without any null check.
     */
    String listId;

    public EventListUnlocked(String listId) {
        this.listId = listId;
    }

    public String getListId() {
        return listId;
    }
}
