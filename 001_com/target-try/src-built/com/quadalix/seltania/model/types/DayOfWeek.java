package com.quadalix.seltania.model.types;

/**
 * Monday-first day numbering, 0 to 6, which differs from the bit values in RecurrenceType.
 */
public class DayOfWeek {

    public static final int MON = 0;
    public static final int TUE = 1;
    public static final int WED = 2;
    public static final int THU = 3;
    public static final int FRI = 4;
    public static final int SAT = 5;
    public static final int SUN = 6;


}
