package com.quadalix.seltania.svc.broadcastevents.uievents.lists;

/**
 * No fields; the type itself is the signal.
 */
public class EventListCountersShouldRefresh {

    public EventListCountersShouldRefresh( ) {
        super(  );
    }
}
