/*
 * Plain int codes 0 to 7 that pick which count a badge shows. Because they are ints and not an
 * enum, any int is accepted wherever one of these is expected.
 */
package com.quadalix.seltania.model.entity;

public class BadgeType {

    public static final int ALL = 0;
    public static final int OVERDUE = 1;
    public static final int TODAY = 2;
    public static final int TOMORROW = 3;
    public static final int HI_PRIO = 4;
    public static final int STARRED = 5;
    public static final int NEXT_3_DAYS = 6;
    public static final int NEXT_WEEK = 7;
}
