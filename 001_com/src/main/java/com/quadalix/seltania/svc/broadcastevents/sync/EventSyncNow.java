package com.quadalix.seltania.svc.broadcastevents.sync;

/**
 * Asks the main screen to start a sync now.
 */
public final class EventSyncNow {
}
