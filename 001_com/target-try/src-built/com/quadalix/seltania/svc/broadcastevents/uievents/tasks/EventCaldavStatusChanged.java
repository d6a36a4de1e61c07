package com.quadalix.seltania.svc.broadcastevents.uievents.tasks;

public class EventCaldavStatusChanged {

    /**
     * Public and mutable; it holds whatever value the constructor was given.
     */
    public boolean connected;

    public EventCaldavStatusChanged(boolean connected) {
        this.connected = connected;
    }
}
