package com.quadalix.seltania.svc.broadcastevents.uievents.tasks;

public class EventTaskListDidReload {

    private int count;

    /**
     * The count is stored as given, and negative values are not rejected.
     */
    public EventTaskListDidReload(int count) {

        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
