/*
 * Int codes for recurrence kinds, in two ranges. Codes 1 to 64 are single bits, one per weekday,
 * matching DayOfWeek.toIntegerValue, so several days combine by OR: Monday|Wednesday|Friday =
 * 64+16+4 = 84. Every code from 256 up is larger than any such mask, which is at most 127, so it
 * cannot be mistaken for a weekday set.
 */
package com.quadalix.seltania.model.entity;

public class RecurrenceType {
    public static final int RecurrenceNone = 0;

    public static final int RecurrenceWeekSunday = 1;
    public static final int RecurrenceWeekSaturday = 2;
    public static final int RecurrenceWeekFriday = 4;
    public static final int RecurrenceWeekThursday = 8;
    public static final int RecurrenceWeekWednesday = 16;
    public static final int RecurrenceWeekTuesday = 32;
    public static final int RecurrenceWeekMonday = 64;

    /**
     * RecurrenceDays is 256 and RecurrenceWeeks is 257, so the numeric order differs from the
     * order these lines are written in.
     */
    public static final int RecurrenceWeeks = 257;
    public static final int RecurrenceDays = 256;
    public static final int RecurrenceMonths = 258;
    public static final int RecurrenceYears = 259;

    /**
     * These codes run from Monday at 260 to Sunday at 266, the reverse of the bit values above,
     * where Monday is the largest.
     */
    public static final int RecurrenceEveryMonday = 260;
    public static final int RecurrenceEveryTuesday = 261;
    public static final int RecurrenceEveryWednesday = 262;
    public static final int RecurrenceEveryThursday = 263;
    public static final int RecurrenceEveryFriday = 264;
    public static final int RecurrenceEverySaturday = 265;
    public static final int RecurrenceEverySunday = 266;
}
