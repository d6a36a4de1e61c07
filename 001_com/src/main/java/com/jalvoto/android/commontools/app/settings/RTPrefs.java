/*
 * Wraps a SharedPreferences store with typed getters and putters keyed either by a string or by a
 * string resource ID that the Context resolves to the key text. Arrays are stored as '|'-joined
 * strings, bytes as Base64, doubles as text and objects as Gson JSON, so a value must be read back
 * with the getter that matches the putter that wrote it. Writes normally save at once. After
 * beginBatch, every put, remove and clear goes into one shared editor until flushEdits applies it.
 * A lazily created shared instance wraps the default store.
 */
package com.jalvoto.android.commontools.app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.jalvoto.android.commontools.text.RTBase64;
import com.google.gson.Gson;

import java.util.StringTokenizer;

public class RTPrefs {

    protected Context context;

    protected SharedPreferences preferences;
    /**
     * Non-null only between beginBatch and flushEdits; each writer compares its editor with this
     * field to decide whether to save immediately.
     */
    SharedPreferences.Editor editor;

    protected Gson gson = new Gson();

    /* Creates an instance backed by the default shared preferences */
    public RTPrefs(Context context) {
        this(context, null, false);
    }

    private static RTPrefs instance;

    /**
     * The instance is built with the Context from the first call; later calls ignore their
     * argument and return that same wrapper around the default store, because a null file name
     * selects it.
     */
    public static synchronized RTPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new RTPrefs(context, null);
        }
        return instance;
    }

    private SharedPreferences.Editor getEditor() {
        // Outside a batch this returns a fresh editor on each call, and writers recognise it by
        // its not being the editor field.
        return editor != null ? editor : preferences.edit();
    }

    /***
     * Applies all queued edits and ends the batch
     */
    public boolean flushEdits() {
        // Returns false when no batch is open, so a second flush in a row does nothing.
        if (editor == null) {
            return false;
        }

        editor.apply();
        // Clearing the field ends the batch: later writes get fresh editors and save themselves.
        editor = null;

        return true;
    }

    public long[] getLongArray(int resId) {
        return parseLongArray(getString(resId, ""));
    }

    /**
     * When this is called, subsequent calls to put*() will be queued in a pending edit object.
     * These changes are not written to the underlying storage until flushEdits() is called
     *
     * @return The editor object holding the queued edits
     */
    public SharedPreferences.Editor beginBatch() {
        // Calling this again while a batch is open returns the same editor instead of starting a
        // new one, so nested batches share one flush.
        return editor != null ? editor : (editor = preferences.edit());
    }

    protected int[] parseIntArray(String serializedIntArray) {
        int[] array = null;
        // Tokens are split on '|', delimiters are dropped and empty tokens are skipped, so "3||5"
        // gives {3, 5}. An empty string gives null rather than an empty array, and a non-numeric
        // token throws NumberFormatException.
        StringTokenizer tokenizer = new StringTokenizer(serializedIntArray, "|", false);

        if (tokenizer.countTokens() > 0) {
            array = new int[tokenizer.countTokens()];

            int i = 0;

            while (tokenizer.hasMoreTokens()) {
                array[i] = Integer.parseInt(tokenizer.nextToken());
                i++;
            }
        }

        return array;
    }

    protected long[] parseLongArray(String serializedLongArray) {
        long[] array = null;
        // Same rules as parseIntArray: "" gives null and "10|20" gives {10L, 20L}.
        StringTokenizer tokenizer = new StringTokenizer(serializedLongArray, "|", false);

        if (tokenizer.countTokens() > 0) {
            array = new long[tokenizer.countTokens()];

            int i = 0;

            while (tokenizer.hasMoreTokens()) {
                array[i] = Long.parseLong(tokenizer.nextToken());
                i++;
            }
        }

        return array;
    }

    protected String[] parseStringArray(String serializedStringArray) {
        String[] array = null;

        // Because '|' is the separator and empty tokens are skipped, empty strings and strings
        // that contain '|' do not come back as stored: {"a", "", "b|c"} is read back as {"a", "b",
        // "c"}.
        StringTokenizer tokenizer = new StringTokenizer(serializedStringArray, "|", false);

        if (tokenizer.countTokens() > 0) {
            array = new String[tokenizer.countTokens()];

            int i = 0;

            while (tokenizer.hasMoreTokens()) {
                array[i] = tokenizer.nextToken();
                i++;
            }
        }

        return array;
    }

    public long[] getLongArray(String key) {
        return parseLongArray(getString(key, ""));
    }

    public RTPrefs(Context context, String prefFile) {
        this(context, prefFile, false);
    }

    public RTPrefs(Context context, String prefFile, boolean hiddenFrom3PartyApps) {
        this.context = context;

        // A null or empty file name selects the default preference store, and then
        // hiddenFrom3PartyApps has no effect.
        preferences = TextUtils.isEmpty(prefFile) ? PreferenceManager.getDefaultSharedPreferences(context) : context.getSharedPreferences(prefFile, getPrefsMode(hiddenFrom3PartyApps));
    }

    /* Returns the underlying store (for bespoke usage) */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    public String[] getStringArray(int resId) {
        return parseStringArray(getString(resId, ""));
    }

    /***
     * Removes the key/value pair specified by resId, if it exists
     *
     * @param resId The ID of the string resource holding the key
     */
    public void removeKey(int resId) {
        // Every resId overload in this class resolves the key text through the Context and then
        // delegates to the string-keyed version.
        removeKey(context.getString(resId));
    }

    /***
     * Returns the string value stored by resId, or defaultValue if nothing is stored there
     *
     * @param resId The ID of the string resource holding the key
     * @return The value stored at the key
     */
    public String getString(int resId, String defaultValue) {
        return getString(context.getString(resId), defaultValue);
    }

    /***
     * Stores value into the preference specified by resId, overwriting existing value (if any)
     * @param resId The ID of the string resource holding the key
     */
    public void putString(int resId, String value) {
        putString(context.getString(resId), value);
    }

    public String[] getStringArray(String key) {
        return parseStringArray(getString(key, ""));
    }

    /*
     * Removes the key-value pair indicated by key from the preferences
     */
    public void removeKey(String key) {
        SharedPreferences.Editor prefsEditor = getEditor();

        prefsEditor.remove(key);

        /* Unless we're queueing multiple edits, save to prefs */
        if (prefsEditor != editor) {
            prefsEditor.apply();
        }

    }

    /***
     * Retrieves the string value stored at the key key, or returns defaultValue otherwise
     */
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /***
     * Stores the string value specified by value in the location specified by key, overwriting the previous value stored if one exists
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor prefsEditor = getEditor();

        prefsEditor.putString(key, value);

        /* Unless we're queueing multiple edits, save to prefs immediately */
        if (prefsEditor != editor) {
            prefsEditor.apply();
        }
    }

    public int getInt(int resId, int defaultValue) {
        return getInt(context.getString(resId), defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(int resId, long defaultValue) {
        return getLong(context.getString(resId), defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        long result = 0;

        try {
            // If the key holds a value of another type, the call throws and the error is caught;
            // on any failure the result stays 0, not defaultValue.
            result = preferences.getLong(key, defaultValue);
        } catch (Throwable error) {
            error.printStackTrace();
        }

        return result;
    }

    public void putInt(int resId, int value) {
        putInt(context.getString(resId), value);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor prefsEditor = getEditor();

        prefsEditor.putInt(key, value);

        if (prefsEditor != editor) {
            prefsEditor.apply();
        }
    }

    public double getDouble(int resId, double defaultValue) {
        return getDouble(context.getString(resId), defaultValue);
    }

    public double getDouble(String key, double defaultValue) {
        double result = defaultValue;

        try {

            // Doubles are stored as text (putDouble(k, 2.5) stores "2.5"), so the default is
            // passed in string form and parsed back; unparsable text or a non-string value under
            // the key is swallowed and defaultValue is returned.
            String value = getString(key, "" + defaultValue);

            result = Double.parseDouble(value);

        } catch (Throwable error) {
        }

        return result;
    }

    public boolean getBoolean(int resId, boolean defaultValue) {
        return getBoolean(context.getString(resId), defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putLong(int resId, long value) {
        putLong(context.getString(resId), value);
    }

    public void putStringArray(int resId, String[] strings) {
        putString(resId, serializeStrings(strings));
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor prefsEditor = getEditor();

        prefsEditor.putLong(key, value);

        if (prefsEditor != editor) {
            prefsEditor.apply();
        }
    }

    public void putIntArray(int resId, int[] array) {
        putString(resId, serializeInts(array));
    }

    public void putIntArray(String key, int[] array) {
        putString(key, serializeInts(array));
    }

    public void putLongArray(int resId, long[] array) {
        putString(resId, serializeLongs(array));
    }

    public void putLongArray(String key, long[] array) {
        putString(key, serializeLongs(array));
    }

    public void putDouble(int resId, double value) {
        putDouble(context.getString(resId), value);
    }

    public void putBytes(int resId, byte[] bytes) {
        // The same flag value 2 is passed to RTBase64 here and in getBytes, so getBytes reads back
        // what putBytes wrote.
        putString(resId, RTBase64.encodeToString(bytes, 2));
    }

    public void putDouble(String key, double value) {
        putString(key, "" + value);
    }

    public void putBytes(String key, byte[] bytes) {
        putString(key, RTBase64.encodeToString(bytes, 2));
    }

    public void putBoolean(int resId, boolean value) {
        putBoolean(context.getString(resId), value);
    }

    public byte[] getBytes(int resId) {
        return RTBase64.decode(getString(resId, ""), 2);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor prefsEditor = getEditor();

        prefsEditor.putBoolean(key, value);

        /* Unless we're queueing multiple edits, save to prefs immediately */
        if (prefsEditor != editor) {
            // Unlike the other writers, this uses commit, which writes to storage synchronously on
            // the calling thread before returning.
            prefsEditor.commit();
        }
    }

    public byte[] getBytes(String key) {
        return RTBase64.decode(getString(key, ""), 2);
    }

    public <T> T getObject(Class<T> t, int resId, T defaultValue) {
        return getObject(t, context.getString(resId), defaultValue);
    }

    public <T> T getObject(Class<T> t, String key, T defaultValue) {
        // A missing key, an empty string, or JSON that Gson cannot turn into t all give
        // defaultValue, because the exception is swallowed.
        T result = defaultValue;

        try {

            String value = getString(key, "");

            if (!TextUtils.isEmpty(value)) {
                result = gson.fromJson(value, t);
            }

        } catch (Throwable error) {
        }

        return result;
    }

    /* Stores the given object at the specified resource location */
    public void putObject(int resId, Object objectToSerialize) {
        putObject(context.getString(resId), objectToSerialize);
    }

    public void putIntArray2(String key, int[] array) {
        putString(key, serializeInts(array));
    }

    public void putObject(String key, Object value) {
        try {

            // A null object removes the key instead of storing JSON, so getObject then returns its
            // defaultValue.
            if (value != null) {
                putString(key, gson.toJson(value));
            } else {
                removeKey(key);
            }

        } catch (Throwable e) {
            throw new IllegalArgumentException("Cannot convert to JSON: " + value.toString(), e);
        }
    }

    public int[] getIntArray(int resId) {
        return parseIntArray(getString(resId, ""));
    }

    public int[] getIntArray(String key) {
        return parseIntArray(getString(key, ""));
    }

    /* Clear all stored preferences */
    public void clear() {
        SharedPreferences.Editor prefsEditor = getEditor();

        // Inside a batch the clear is queued on the shared editor; SharedPreferences applies a
        // clear before that editor's queued puts whatever the call order, so puts from the same
        // batch survive it.
        prefsEditor.clear();

        if (prefsEditor != editor) {
            prefsEditor.apply();
        }
    }

    protected static int getPrefsMode(boolean hiddenFrom3PartyApps) {
        // false selects MODE_MULTI_PROCESS on Honeycomb and later; true, or an older platform,
        // selects MODE_PRIVATE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !hiddenFrom3PartyApps) {
            return Context.MODE_MULTI_PROCESS;
        } else {
            return Context.MODE_PRIVATE;
        }
    }

    protected String serializeInts(int[] array) {
        StringBuffer result = new StringBuffer();

        // A '|' goes before every element but the first, so {3, 5} becomes "3|5" and an empty
        // array becomes "", which parseIntArray reads back as null; a null array throws
        // NullPointerException.
        for (int i : array) {
            if (result.length() > 0) {
                result.append("|");
            }

            result.append("" + i);
        }

        return result.toString();
    }

    protected String serializeStrings(String[] array) {
        StringBuffer result = new StringBuffer();

        for (String i : array) {
            if (result.length() > 0) {
                result.append("|");
            }

            // A null element is written as the text "null", which reads back as that string.
            result.append("" + i);
        }

        return result.toString();
    }

    protected String serializeLongs(long[] array) {
        StringBuffer result = new StringBuffer();

        // Same layout as serializeInts: {10L, 20L} becomes "10|20".
        for (long i : array) {
            if (result.length() > 0) {
                result.append("|");
            }

            result.append("" + i);
        }

        return result.toString();
    }
}
