package com.quadalix.seltania.svc.broadcastevents.uievents.lists;

/**
 * Carries no state, and creating one needs no arguments.
 */
public final class EventListsSetupFirstTime {

    public EventListsSetupFirstTime() {
        super();
    }
}
