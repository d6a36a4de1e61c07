package com.quadalix.seltania.svc.broadcastevents.db;

/**
 * Posted when a database backup has ended, successfully or not.
 */
public final class EventDatabaseBackupStopped {
}
