package com.quadalix.seltania.svc.broadcastevents.uievents.tasks;

/**
 * Carries no sort settings, so only the type has meaning.
 */
public class EventSortingChanged {
    public EventSortingChanged( ) {
        super(  );
    }
}
