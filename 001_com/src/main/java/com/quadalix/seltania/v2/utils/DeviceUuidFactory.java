/*
 * Provides a UUID that stays the same across launches and is shared by every instance through a
 * static field. The constructor fills it once, using double-checked locking on the class. A value
 * already saved in the device_id.xml preferences is reused; otherwise one is derived from
 * ANDROID_ID or generated at random and then saved. getDeviceUuid returns null only until some
 * constructor has run.
 */
package com.quadalix.seltania.v2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUuidFactory {
    protected static final String PREFS_FILE_NAME     = "device_id.xml";
    protected static final String PREF_KEY_DEVICE_ID  = "device_id";
    /**
     * volatile so the unlocked null check sees a UUID that another thread has fully published.
     */
    protected static volatile UUID deviceUuid;

    public DeviceUuidFactory(Context context) {
        if (deviceUuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (deviceUuid == null) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME,
                                                                           Context.MODE_PRIVATE);
                    final String id = prefs.getString(PREF_KEY_DEVICE_ID, null);

                    if (id != null) {
                        // Use the ids previously computed and stored in the prefs file
                        deviceUuid = UUID.fromString(id);
                    }
                    else {
                        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        try {
                            // This particular ANDROID_ID value is not used; a random UUID is generated instead
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                                // nameUUIDFromBytes yields a name-based (version 3) UUID, so the
                                // same ANDROID_ID always maps to the same UUID.
                                deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            }
                            else {
                                deviceUuid = UUID.randomUUID();
                            }
                        } catch (UnsupportedEncodingException e) {
                            // UTF-8 is always supported, so this only wraps a checked exception.
                            throw new RuntimeException(e);
                        }

                        // Write the value out to the prefs file
                        prefs.edit().putString(PREF_KEY_DEVICE_ID, deviceUuid.toString()).apply();

                    }
                }
            }
        }
    }

    public UUID getDeviceUuid() {
        return deviceUuid;
    }
}
