package com.quadalix.seltania.svc.broadcastevents.uievents.locations;

/**
 * Fieldless event, so any instance means the same thing.
 */
public final class EventCloseLocationsPanel {

    public EventCloseLocationsPanel() {
        super();
    }
}
