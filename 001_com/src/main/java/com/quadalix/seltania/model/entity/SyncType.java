/*
 * Names the three sync services as constants; it is serializable, so it can be stored inside
 * serialized objects.
 */
package com.quadalix.seltania.model.entity;

import java.io.Serializable;

public enum SyncType implements Serializable {

    TOODLEDO,
    DROPBOX,
    CALDAV
}
