package com.quadalix.seltania.model.types;

/**
 * Starts at 1, so 0 is not a valid anchor.
 */
public class RecurrenceFrom {
    public static final int RepeatFromDueDate = 1;
    public static final int RepeatFromCompletedDate = 2;
}
