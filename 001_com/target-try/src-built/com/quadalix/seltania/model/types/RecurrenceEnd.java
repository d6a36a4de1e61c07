package com.quadalix.seltania.model.types;

/**
 * How a recurrence stops: never, on a date, or after a count.
 */
public class RecurrenceEnd {
    public static final int RecurrenceEndTypeNever = 0;
    public static final int RecurrenceEndTypeOnDate = 1;
    public static final int RecurrenceEndTypeAfter = 2;
}
