/*
 * Holds int constants named REQUEST_CODE_ plus a number, each valued at that number, covering 900
 * through 924 except 910. Every value is distinct, so code comparing an int against them matches
 * at most one.
 */
package com.quadalix.seltania.util;

public class LaunchTools {

    public static final int REQUEST_CODE_901 = 901;
    public static final int REQUEST_CODE_902 = 902;
    public static final int REQUEST_CODE_903 = 903;
    public static final int REQUEST_CODE_904 = 904;
    public static final int REQUEST_CODE_905 = 905;
    public static final int REQUEST_CODE_906 = 906;
    public static final int REQUEST_CODE_907 = 907;
    public static final int REQUEST_CODE_908 = 908;
    public static final int REQUEST_CODE_909 = 909;
    public static final int REQUEST_CODE_911 = 911;
    public static final int REQUEST_CODE_912 = 912;
    public static final int REQUEST_CODE_913 = 913;
    public static final int REQUEST_CODE_914 = 914;
    public static final int REQUEST_CODE_915 = 915;
    public static final int REQUEST_CODE_916 = 916;
    public static final int REQUEST_CODE_917 = 917;
    public static final int REQUEST_CODE_918 = 918;
    public static final int REQUEST_CODE_919 = 919;
    public static final int REQUEST_CODE_920 = 920;
    public static final int REQUEST_CODE_921 = 921;
    public static final int REQUEST_CODE_922 = 922;
    public static final int REQUEST_CODE_923 = 923;
    public static final int REQUEST_CODE_924 = 924;
    /**
     * Declared last although its value is the lowest; declaration order here carries no meaning
     * for the values.
     */
    public static final int REQUEST_CODE_900 = 900;

}
