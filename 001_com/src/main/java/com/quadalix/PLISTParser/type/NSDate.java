/*
 * Wraps a java.util.Date; getDate and getValue return the same instance, and toString gives "null"
 * for a null date.
 */
package com.quadalix.PLISTParser.type;

import java.util.Date;

/** A point in time. */
public class NSDate extends NSObject {

    private final Date date;

    public NSDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public Date getValue() {
        return date;
    }

    @Override
    public String toString() {
        return String.valueOf(date);
    }
}
