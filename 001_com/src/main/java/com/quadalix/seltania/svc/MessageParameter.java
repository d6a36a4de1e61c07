/*
 * Pairs an extra name with a value and writes it into an Intent. The typed constructors take the
 * common boxed types and int[], but all of them store into one Serializable field. putInto then
 * recovers the type with instanceof checks, so each value goes through the matching putExtra
 * overload.
 */
package com.quadalix.seltania.svc;

import android.content.Intent;

import java.io.Serializable;

public class MessageParameter {

    private String name;
    private Serializable value;

    public MessageParameter(String name, Serializable value) {
        this.name = name;
        this.value = value;
    }

    public MessageParameter(String name, Boolean value) {
        this.name = name;
        this.value = value;
    }

    public MessageParameter(String name, Integer value) {
        this.name = name;
        this.value = value;
    }

    public MessageParameter(String name, Long value) {
        this.name = name;
        this.value = value;
    }

    public MessageParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public MessageParameter(String name, int[] value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    /**
     * An int[], or any other value including null, matches no check and goes through the
     * Serializable overload. A Boolean, Integer, Long or String keeps its own type.
     */
    public void putInto(Intent i) {
        if (value instanceof String) {
            i.putExtra(name, (String)value);
        } else if (value instanceof Integer) {
            i.putExtra(name, (Integer)value);
        } else if (value instanceof Long) {
            i.putExtra(name, (Long)value);
        } else if (value instanceof Boolean) {
            i.putExtra(name, (Boolean)value);
        } else
            i.putExtra(name, value);
    }

    public Object getValue() {
        return value;
    }
}
