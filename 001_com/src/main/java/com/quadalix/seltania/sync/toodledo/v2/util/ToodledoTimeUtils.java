/*
 * Converts between millisecond and second timestamps.
 */
package com.quadalix.seltania.sync.toodledo.v2.util;

public class ToodledoTimeUtils {
    public static int toSeconds(long millis) {
        // Truncates toward zero, so 1999 ms gives 1; the int cast wraps once the seconds exceed
        // Integer.MAX_VALUE.
        return (int) (millis/1000);
    }

    public static long toMillis(int secs) {
        // Widens to long before multiplying, so large second values don't overflow int.
        return ((long)secs * 1000);
    }
}
