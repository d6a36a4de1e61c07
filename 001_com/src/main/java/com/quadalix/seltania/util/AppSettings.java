/*
 * Reads and writes the app's settings in the default SharedPreferences, keyed by the text of
 * string resources rather than by their ids. Each put or remove runs in its own editor and commits
 * at once. On top of these primitives it stores comma-joined string lists and a PIN kept as an MD5
 * hex hash. It also creates the app's storage and backup directories and builds backup file names
 * stamped with the current time.
 */
package com.quadalix.seltania.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class AppSettings {
    /**
     * This pattern gives timestamps to the second, and both backup name generators below share
     * this one instance.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss");

    /**
     * Every getter and setter here goes through this default preferences file for the context.
     */
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    /**
     * The stored key is the text that getString(resId) returns, not the numeric id, so changing
     * that resource's text points the setting at a different stored value.
     */
    public static String getStringSetting(Context context, int resId, String def) {
        return getPreferences(context).getString(getResourceString(context, resId), def);
    }

    public static String getStringOrEmpty(Context context, int resId) {
        return getPreferences(context).getString(getResourceString(context, resId), "");
    }

    /**
     * commit writes synchronously; its boolean success result is ignored here and in every put
     * method below.
     */
    public static void removeSetting(Context context, int resId) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.remove(getResourceString(context, resId));
        editor.commit();
    }

    public static int getIntSetting(Context context, int resId, int def) {
        return getPreferences(context).getInt(getResourceString(context, resId), def);
    }

    public static int getIntOrZero(Context context, int resId) {
        return getPreferences(context).getInt(getResourceString(context, resId), 0);
    }

    public static long getLongSetting(Context context, int resId, long def) {
        return getPreferences(context).getLong(getResourceString(context, resId), def);
    }

    public static long getLongOrZero(Context context, int resId) {
        return getPreferences(context).getLong(getResourceString(context, resId), 0);
    }

    public static float getFloatSetting(Context context, int resId, float def) {
        return getPreferences(context).getFloat(getResourceString(context, resId), def);
    }

    public static boolean getFlag(Context context, int resId) {
        return getPreferences(context).getBoolean(getResourceString(context, resId), false);
    }

    public static void putStringSetting(Context context, int resId, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(getResourceString(context, resId), value);
        editor.commit();
    }

    public static void putIntSetting(Context context, int resId, int value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(getResourceString(context, resId), value);
        editor.commit();
    }

    public static void putLongSetting(Context context, int resId, long value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong(getResourceString(context, resId), value);
        editor.commit();
    }

    public static void putFloatSetting(Context context, int resId, float value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putFloat(getResourceString(context, resId), value);
        editor.commit();
    }

    public static void putBooleanSetting(Context context, int resId, boolean value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(getResourceString(context, resId), value);
        editor.commit();
    }

    /**
     * getBoolean throws ClassCastException when the key holds a value of another type. This method
     * then returns def, whereas getFlag and the other getters let the exception propagate.
     */
    public static boolean getBooleanSetting(Context context, int resId, boolean def) {
        try {
            return getPreferences(context).getBoolean(getResourceString(context, resId), def);
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean hasSetting(Context context, int resId) {
        return getPreferences(context).contains(getResourceString(context, resId));
    }

    public static void setAccountId(Context context, String accountId) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(getResourceString(context, 2131492925), accountId);
        editor.commit();
    }

    public static String getAccountId(Context context) {
        // Returns null when no account id has been stored.
        return getPreferences(context).getString(getResourceString(context, 2131492925), null);
    }

    public static List<String> getStringList(Context context, int resId) {
        String stringList = getStringSetting(context, resId, "");
        // StringTokenizer skips empty tokens, so "a,,b" yields [a, b] and a missing or empty
        // setting yields an empty list.
        StringTokenizer st = new StringTokenizer(stringList, ",", false);
        List<String> result = new ArrayList<String>();
        while (st.hasMoreTokens())
            result.add(st.nextToken());
        return result;
    }

    /**
     * Elements are joined with commas, so ["a","b"] is stored as "a,b". A null list stores "",
     * which reads back as an empty list. An element that contains a comma comes back as several
     * elements, and an empty element is dropped.
     */
    public static void setStringList(Context context, int resId, List<String> list) {
        StringBuffer buffer = new StringBuffer("");
        if (list != null) {
            boolean first = true;
            for (String str : list) {
                if (!first)
                    buffer.append(",");
                buffer.append(str);
                first = false;
            }
        }
        putStringSetting(context, resId, buffer.toString());
    }

    protected static String getResourceString(Context context, int resId) {
        return context.getString(resId);
    }

    public static void checkPin(Context c, String oldPin) {
        // The hash is compared only when a PIN is stored. With no PIN set, any oldPin passes.
        if (hasPin(c)) {
            // The MD5 hex of the entered PIN is compared with the stored hash, and a mismatch
            // throws IllegalArgumentException.
            if ((!CryptoTools.md5Hex(oldPin).equals(getStringSetting(c, 2131492932, ""))))
                throw new IllegalArgumentException("Incorrect PIN");
        }
    }

    public static boolean hasPin(Context c) {
        // A missing or empty stored value both count as having no PIN.
        return (!TextUtils.isEmpty(AppSettings.getStringSetting(c, 2131492932, "")));
    }

    public static void changePin(Context c, String oldPin, String newPin) {
        // The old PIN is verified before anything is written, so a wrong old PIN leaves the stored
        // hash unchanged.
        checkPin(c, oldPin);
        // A null newPin passes null to putString, which acts as remove, so hasPin returns false
        // afterwards.
        AppSettings.putStringSetting(c, 2131492932, newPin == null ? null : CryptoTools.md5Hex(newPin));
    }


    public static boolean isExternalStorageMounted() {
        boolean mounted = false;
        String externalStorageMounted = Environment.getExternalStorageState();
        // Only the fully writable mounted state returns true.
        if (Environment.MEDIA_MOUNTED.equals(externalStorageMounted)) {
            mounted = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageMounted)) {
            // read-only storage is not counted as mounted
        }
        return mounted;
    }

    public static File getBackupsDirectory(Context context) {
        // Any missing parent directories are created. The mkdirs result is ignored, so the
        // returned File may not exist if creation failed.
        File f = new File(ExternalStorageUtils.getAppStorageSubdirectory(context, "backups"));
        if (f != null)
            f.mkdirs();
        return f;
    }

    public static File getStorageDirectory(Context context) {
        File f = new File(ExternalStorageUtils.getAppStorageDirectory(context));
        // As with backups, the directory is created if needed and a failed mkdirs is not reported.
        f.mkdirs();
        return f;
    }

    public static File generateBackupFileName(Context context) {
        File result = null;
        try {
            // This produces names of the form backup-dd-MM-yyyy-HH-mm-ss.2dobackup. Two calls
            // within the same second give the same name, and so the same file.
            result = new File(getBackupsDirectory(context), String.format("backup-%s.2dobackup", dateFormat.format(System.currentTimeMillis())));
        } catch (Exception e) {
            // If an exception is thrown, it is logged and the method returns null, so callers must
            // handle a null File.
            Log.error("ERROR", "generateBackupFileName: " + e.toString());
        }
        return result;
    }

    public static File generateAutobackupFileName(Context context) {
        File result = null;
        try {
            // The autobackup- prefix separates automatic backups from manual ones in the same
            // backups directory, with the same timestamp format and the same one-second collision.
            result = new File(getBackupsDirectory(context), String.format("autobackup-%s.2dobackup", dateFormat.format(System.currentTimeMillis())));
        } catch (Exception e) {
            // As above, a failure is logged and the method returns null.
            Log.error("ERROR", "generateAutobackupFileName: " + e.toString());
        }
        return result;
    }
}
