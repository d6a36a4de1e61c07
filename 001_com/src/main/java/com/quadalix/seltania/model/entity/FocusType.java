/*
 * Focus filter ids held as the numeric strings "0" to "11". Because they are strings, they must be
 * compared with equals.
 */
package com.quadalix.seltania.model.entity;

public class FocusType {

    public static String Today = "0";
    public static String HighPriority = "1";
    public static String Tomorrow = "2";
    public static String Next3Days = "3";
    public static String NextWeek = "4";
    public static String NextMonth = "5";
    public static String Next6Months = "6";
    public static String NextYear = "7";
    public static String NoDueDate = "8";
    public static String Starred = "9";
    public static String Overdue = "10";
    public static String AllUndone = "11";
}
