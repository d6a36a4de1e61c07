package com.quadalix.seltania.svc.broadcastevents.db;

/**
 * Posted when a database backup begins.
 */
public final class EventDatabaseBackupStarted {
}
