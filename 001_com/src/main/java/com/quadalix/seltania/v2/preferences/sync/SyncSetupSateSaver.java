package com.quadalix.seltania.v2.preferences.sync;

/**
 * Process-wide singleton holding two pending flags for sync setup; reset() clears both.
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

    public void setPendingCaldav(boolean caldav) {
        this.pendingCaldav = caldav;
    }
}
