/*
 * Int codes 0, 1 and 2 for the three kinds of recurrence end; as plain ints, nothing checks their
 * range.
 */
package com.quadalix.seltania.model.entity;

public class RecurrenceEnd {
    public static final int RecurrenceEndTypeNever = 0;
    public static final int RecurrenceEndTypeOnDate = 1;
    public static final int RecurrenceEndTypeAfter = 2;
}
