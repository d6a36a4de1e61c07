package com.quadalix.seltania.svc.broadcastevents.sync;

/**
 * Progress of a running sync (SYNC_UPDATE); kept apart from the status events so that watchers of
 * sync start and end are not woken by every step.
 */
public final class EventSyncProgress extends EventSyncType {
    public EventSyncProgress(String eventType) {
        super(eventType);
    }
}
