/*
 * A location update that always carries a null location id.
 */
package com.quadalix.seltania.svc.broadcastevents.location;

public final class EventLocationUpdated extends AbstractEventLocationType {
    public EventLocationUpdated() {
        super(null, "MESSAGE_LOCATION_UPDATED");
    }
}
