package com.quadalix.seltania.svc.broadcastevents.location;

/**
 * Base for location events: the location id (null when several changed) and the event type
 * (MESSAGE_LOCATION_ADDED, _UPDATED, _REMOVED).
 */
public abstract class AbstractEventLocationType {
    private final String locationId;
    private final String eventType;

    protected AbstractEventLocationType(String locationId, String eventType) {
        this.locationId = locationId;
        this.eventType = eventType;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getEventType() {
        return eventType;
    }
}
