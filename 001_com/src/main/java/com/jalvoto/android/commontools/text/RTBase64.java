package com.jalvoto.android.commontools.text;

import android.util.Base64;

/**
 * Base64 for RTPrefs' byte values; the flags are those of android.util.Base64 (2 = NO_WRAP).
 */
public class RTBase64 {

    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }

    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }
}
