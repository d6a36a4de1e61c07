/*
 * Mutable carrier for one sync status change. Only the event type is fixed at construction; the
 * sender fills in the rest through setters before posting, and watchers read it back. Fields that
 * are never set keep Java defaults: zero progress and error code, and null message, result, error
 * type, error message and trace.
 */
package com.quadalix.seltania.svc.broadcastevents.sync;

import com.quadalix.seltania.sync.SyncErrorType;
import com.quadalix.seltania.sync.SyncResult;

/**
 * A sync status change: the event type (SYNC_START, SYNC_UPDATE, SYNC_END, SYNC_ERROR), whether
 * the sync runs on its own (auto sync) or for the user, its progress, and its result or error.
 */
public class EventSyncType {
    private final String eventType;
    /**
     * Defaults to false, so an event stays user-initiated unless setAutoSync(true) is called.
     */
    private boolean autoSync;
    private int progress;
    private String progressMessage;
    private SyncResult syncResult;
    private SyncErrorType errorType;
    private String errorMessage;
    private String errorTrace;
    private int errorCode;

    public EventSyncType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    /**
     * Returns the inverse of the stored flag, so callers ask "did the user start this?" rather
     * than "was it automatic?".
     */
    public boolean isUserInitiated() {
        return !autoSync;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getProgressMessage() {
        return progressMessage;
    }

    public void setProgressMessage(String progressMessage) {
        this.progressMessage = progressMessage;
    }

    public SyncResult getSyncResult() {
        return syncResult;
    }

    public void setSyncResult(SyncResult syncResult) {
        this.syncResult = syncResult;
    }

    public SyncErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(SyncErrorType errorType) {
        this.errorType = errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorTrace() {
        return errorTrace;
    }

    public void setErrorTrace(String errorTrace) {
        this.errorTrace = errorTrace;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
