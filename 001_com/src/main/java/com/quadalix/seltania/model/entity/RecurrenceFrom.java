/*
 * Int codes for repeating from the due date (1) or from the completed date (2); 0 is not defined.
 */
package com.quadalix.seltania.model.entity;

public class RecurrenceFrom {
    public static final int RepeatFromDueDate = 1;
    public static final int RepeatFromCompletedDate = 2;
}
