/*
 * Holds unlock state for an app PIN lock and for secured calendars in static fields that every
 * caller shares. markUnlocked sets the app-level flag, authenticate and storeAuthentication record
 * calendar ids, and clearUnlocked resets both. canAccessCalendar combines that state with the
 * stored PIN and the lock preference.
 */
package com.quadalix.seltania.util;

import android.content.Context;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Calendar;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AuthManager {

    /**
     * Used as a set: each calendar id is stored as both key and value, so repeated ids collapse to
     * one entry.
     */
    private static Map unlockedCalendarIds = new HashMap();
    private static boolean authenticated = false;

    public static void clearUnlocked() {
        if (unlockedCalendarIds != null) {
            unlockedCalendarIds.clear();
        }
        authenticated = false;
    }

    public static void authenticate(Context context, Calendar calendar, String pin) {
        storeAuthentication(context, calendar.getId(), pin);
    }

    public static void storeAuthentication(Context context, String calendarId, String pin) {
        AppSettings.checkPin(context, pin);
        unlockedCalendarIds.put(calendarId, calendarId);
    }

    public static boolean isUnlocked(Context context) {
        // True when no PIN is stored, when the app-lock preference is off, or when markUnlocked
        // has run since the last clearUnlocked.
        return !AppSettings.hasPin(context) || !AppSettings.getBooleanSetting(context, R.string.pref_app_lock, false) || authenticated;
    }

    public static boolean canAccessCalendar(Context context, Calendar calendar) {
        // With a PIN stored, a null calendar is never accessible, and a secured calendar also
        // needs its id in the unlocked map.
        return isUnlocked(context) &&
                (!AppSettings.hasPin(context) ||
                            (calendar != null && !calendar.isSecured())  ||
                            ((calendar != null && calendar.isSecured() && unlockedCalendarIds.containsKey(calendar.getId())))
                );
    }

    public static boolean canAccessCalendarById(Context context, String calendarId) {
        Calendar cal = A2DOApplication.getDataManager().getCalendarById(calendarId);
        return canAccessCalendar(context, cal);
    }

    public static Collection getUnlockedCalendarIds() {
        // Returns the map's live key view, so later clears or additions show through it.
        return unlockedCalendarIds.keySet();
    }

    public static void markUnlocked(Context context, String pin) {
        AppSettings.checkPin(context, pin);
        authenticated = true;
    }

    public static boolean isLockEnabled(Context context) {
        return AppSettings.hasPin(context) && AppSettings.getBooleanSetting(context, R.string.pref_app_lock, false);
    }
}
