package com.quadalix.seltania.svc.broadcastevents.location;

/**
 * The "nearby" distance setting changed, so geofences are registered anew.
 */
public final class EventLocationNearbyRangeChanged {
}
