package com.quadalix.seltania.svc.broadcastevents;

/**
 * Posted when the main screen closes, so services can stop their per-session work.
 */
public final class EventAppClosed {
}
