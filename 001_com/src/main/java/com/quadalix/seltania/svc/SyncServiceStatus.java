/*
 * Lists the states a sync status can take, from idle to failed.
 */
package com.quadalix.seltania.svc;

public enum SyncServiceStatus {
    IDLE,
    SETUP_REQUIRED,
    AUTHENTICATION_FAILED,
    NO_NETWORK,
    CONNECTING,
    RUNNING,
    FAILED
}
