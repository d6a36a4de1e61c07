package com.quadalix.seltania.svc.broadcastevents.uievents.locations;

/**
 * No payload, unlike EventCreateNewTag, which names a target group.
 */
public class EventCreateNewLocation {
    public EventCreateNewLocation() {
        super();
    }
}
