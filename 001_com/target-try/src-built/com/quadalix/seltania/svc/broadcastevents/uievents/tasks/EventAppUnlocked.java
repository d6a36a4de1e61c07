package com.quadalix.seltania.svc.broadcastevents.uievents.tasks;

/**
 * Fieldless, so no data about the unlock travels with it.
 */
public class EventAppUnlocked {
    public EventAppUnlocked() {
        super();
    }
}
