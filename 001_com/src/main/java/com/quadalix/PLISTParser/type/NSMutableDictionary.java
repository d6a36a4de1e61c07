package com.quadalix.PLISTParser.type;

import java.util.LinkedHashMap;
import java.util.Map;

/** String keys mapped to values, kept in the order they were first put. */
public class NSMutableDictionary extends NSObject {

    private final Map<String, NSObject> entries = new LinkedHashMap<>();

    /** Stores the value under the key; a null value removes the key. */
    public void put(String key, NSObject value) {
        if (value == null)
            entries.remove(key);
        else
            entries.put(key, value);
    }

    /** Stores the text as an NSString; null removes the key. */
    public void put(String key, String value) {
        put(key, value != null ? new NSString(value) : null);
    }

    /** Stores the flag as the string "1" or "0", the form archives carry and boolValue reads. */
    public void put(String key, boolean value) {
        put(key, value ? "1" : "0");
    }

    public NSObject objectForKey(String key) {
        return entries.get(key);
    }

    public boolean containsKey(String key) {
        return entries.containsKey(key);
    }

    public int count() {
        return entries.size();
    }

    public String[] allKeys() {
        return entries.keySet().toArray(new String[0]);
    }

    @Override
    public Map<String, NSObject> getValue() {
        return entries;
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
