/*
 * Announces an added location, typed MESSAGE_LOCATION_ADDED, for the given id.
 */
package com.quadalix.seltania.svc.broadcastevents.location;

public final class EventLocationAdded extends AbstractEventLocationType {
    public EventLocationAdded(String locationId) {
        super(locationId, "MESSAGE_LOCATION_ADDED");
    }
}
