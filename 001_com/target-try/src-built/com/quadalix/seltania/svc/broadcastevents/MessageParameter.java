package com.quadalix.seltania.svc.broadcastevents;

import android.content.Intent;

import java.io.Serializable;

public class MessageParameter {
    private String key;
    private Serializable value;

    public MessageParameter(String key, Integer value) {
        this.key = key;
        this.value = value;
    }

    public MessageParameter(String key, Long value) {
        this.key = key;
        this.value = value;
    }

    public MessageParameter(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public MessageParameter(String key, Boolean value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Overloads with boxed types keep those values on their typed putExtra path in addToIntent.
     */
    public MessageParameter(String key, Serializable value) {
        this.key = key;
        this.value = value;
    }

    public MessageParameter(String key, int[] value) {
        this.key = key;
        this.value = value;
    }


    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Picks the putExtra overload by runtime type; anything else, including int[], goes through
     * the Serializable overload, so a reader must fetch it with getSerializableExtra.
     */
    public void addToIntent(Intent intent) {
        if (value instanceof String) {
            intent.putExtra(key, (String)value);
        } else if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (value instanceof Long) {
            intent.putExtra(key, (Long) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (Boolean) value);
        } else {
            intent.putExtra(key, (Serializable) value);
        }
    }
}
