package com.quadalix.seltania.v2.preferences.sync;

/**
 * Process-wide singleton holding the state of a sync setup: a pending account link (pendingSync),
 * a pending CalDAV purchase, and whether the setup screen was opened in this session; reset()
 * clears the pending flags.
 */
public class SyncSetupSateSaver {
    public final static SyncSetupSateSaver instance = new SyncSetupSateSaver();

    private boolean pendingSync;
    private SyncSetupSateSaver() {
    }

    public void setPendingSync(boolean pendingSync) {
        this.pendingSync = pendingSync;
    }

    public boolean getPendingSync() {
        return pendingSync;
    }

    private boolean            pendingCaldav;
    public boolean             getPendingCaldav() {
        return pendingCaldav;
    }

    public void reset() {
        pendingSync = false;
        pendingCaldav = false;
    }

    private boolean setupOpened;

    public boolean isSetupOpened() {
        return setupOpened;
    }

    public void setSetupOpened(boolean setupOpened) {
        this.setupOpened = setupOpened;
    }

    public void setPendingCaldav(boolean caldav) {
        this.pendingCaldav = caldav;
    }
}
