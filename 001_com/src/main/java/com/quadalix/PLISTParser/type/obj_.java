package com.quadalix.PLISTParser.type;

/** A mutable holder, for passing a value in and out of a call. */
public class obj_<T> {

    private T value;

    public obj_(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
