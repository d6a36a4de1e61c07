package com.quadalix.seltania.svc.broadcastevents.uievents.tasks;

/**
 * Carries no price value, only the event type.
 */
public class EventCaldavPriceObtained {
    public EventCaldavPriceObtained( ) {
        super(  );
    }
}
