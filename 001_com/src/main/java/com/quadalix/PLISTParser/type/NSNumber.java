/*
 * Holds a Long, Double or Boolean chosen by which valueOf overload made it, and answers every
 * numeric view from that value rather than from text as NSObject does.
 */
package com.quadalix.PLISTParser.type;

/** An integer, real or boolean value. */
public class NSNumber extends NSObject {

    /** A Long, Double or Boolean. */
    private final Object value;

    private NSNumber(Object value) {
        this.value = value;
    }

    public static NSNumber valueOf(long value) {
        return new NSNumber(value);
    }

    public static NSNumber valueOf(double value) {
        return new NSNumber(value);
    }

    public static NSNumber valueOf(boolean value) {
        return new NSNumber(value);
    }

    @Override
    public Object getValue() {
        return value;
    }

    public boolean isBoolean() {
        return value instanceof Boolean;
    }

    public boolean isInteger() {
        return value instanceof Long;
    }

    @Override
    public boolean boolValue() {
        // A number is true when nonzero, so 0.0 and -0.0 are both false.
        return isBoolean() ? (Boolean) value : doubleValue() != 0;
    }

    @Override
    public long longValue() {
        // Booleans count as 1 or 0; a Double is truncated toward zero, e.g. 2.9 gives 2.
        return isBoolean() ? ((Boolean) value ? 1 : 0) : ((Number) value).longValue();
    }

    @Override
    public double doubleValue() {
        return isBoolean() ? longValue() : ((Number) value).doubleValue();
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
