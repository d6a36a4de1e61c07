package com.quadalix.seltania.svc.broadcastevents.uievents.lists;

public final class EventListLongTap {

    /**
     * Package-private, so code in this package can skip the getter.
     */
    String listId;

    public EventListLongTap(String listId) {
        this.listId = listId;
    }

    public String getListId() {
        return listId;
    }
}
