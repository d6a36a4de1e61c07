/*
 * Looks up the active sync helper and its type by the class name stored as the sync method
 * setting; either is null when no registered helper matches.
 */
package com.quadalix.seltania.sync;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.types.SyncType;

public class SyncUtils {

    public static SyncHelper getCurrentSyncHelper() {
        return SyncFactory.getHelperByClassName(A2DOApplication.getSettings().getSyncMethod());
    }


    public static SyncType getCurrentSyncType() {
        return SyncFactory.getSyncTypeByClassName(A2DOApplication.getSettings().getSyncMethod());
    }
}
