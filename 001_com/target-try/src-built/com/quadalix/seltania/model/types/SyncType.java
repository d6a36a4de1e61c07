package com.quadalix.seltania.model.types;

import java.io.Serializable;

/**
 * Sync service kinds; marked Serializable so they can be passed in bundles.
 */
public enum SyncType implements Serializable {
    TOODLEDO, DROPBOX, CALDAV
}
