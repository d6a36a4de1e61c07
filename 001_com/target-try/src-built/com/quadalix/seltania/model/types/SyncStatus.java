package com.quadalix.seltania.model.types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Per-record sync state; it starts at 1, so 0 is not a status.
 */
@IntDef({SyncStatus.ADDED, SyncStatus.SYNCED, SyncStatus.MODIFIED})
@Retention(RetentionPolicy.SOURCE)
public @interface SyncStatus {
    int ADDED = 1;
    int SYNCED = 2;
    int MODIFIED = 3;
}
