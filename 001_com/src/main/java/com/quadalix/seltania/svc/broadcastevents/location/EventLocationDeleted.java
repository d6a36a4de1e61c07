/*
 * Announces a deleted location, typed MESSAGE_LOCATION_REMOVED, for the given id.
 */
package com.quadalix.seltania.svc.broadcastevents.location;

public final class EventLocationDeleted extends AbstractEventLocationType {
    public EventLocationDeleted(String locationId) {
        super(locationId, "MESSAGE_LOCATION_REMOVED");
    }
}
