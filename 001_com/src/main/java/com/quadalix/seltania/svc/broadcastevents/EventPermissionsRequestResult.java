package com.quadalix.seltania.svc.broadcastevents;

import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

/**
 * The answer to a runtime permission request, as an activity's onRequestPermissionsResult got it.
 */
public final class EventPermissionsRequestResult {
    private final List<String> permissions;
    private final int[] grantResults;

    public EventPermissionsRequestResult(String[] permissions, int[] grantResults) {
        this.permissions = Arrays.asList(permissions);
        this.grantResults = grantResults;
    }

    /** True when the request asked for every one of these permissions. */
    public boolean isForPermissions(String[] wanted) {
        return permissions.containsAll(Arrays.asList(wanted));
    }

    /** True when every one of these permissions was asked for and granted. */
    public boolean arePermissionsGranted(String... wanted) {
        for (String permission : wanted) {
            int index = permissions.indexOf(permission);
            if (index < 0 || index >= grantResults.length || grantResults[index] != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
}
