/*
 * Three sync states as plain constants; no numeric codes are defined for them.
 */
package com.quadalix.seltania.model.entity;

public enum SyncStatus {
    ADDED,
    SYNCED,
    MODIFIED;
}
