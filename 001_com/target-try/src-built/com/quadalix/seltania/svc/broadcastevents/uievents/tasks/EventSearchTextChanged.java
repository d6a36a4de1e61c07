package com.quadalix.seltania.svc.broadcastevents.uievents.tasks;

/**
 * No fields, so the new search text does not travel with it.
 */
public class EventSearchTextChanged {
    public EventSearchTextChanged() {
        super();
    }
}
