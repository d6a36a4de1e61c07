/*
 * Maps alarm action names to two integer types, 0 for sound and 1 for display, and maps the
 * integers back to names.
 */
package com.quadalix.seltania.v2.utils;

public class AlarmTypeUtils {
  public static int parseAlarmActionType(String actionType) {
    // Unknown names fall through to 1 (display); a null name throws NullPointerException because
    // equals is called on it.
    int type = 1;
    if (actionType.equals("CalAlarmActionSound"))
      type = 0;
    else if (actionType.equals("CalAlarmActionDisplay"))
      type = 1;
    else if (actionType.equals("CalAlarmActionEmail"))
      type = 0; // email alarms are treated as sound alarms
    else if (actionType.equals("CalAlarmActionProcedure"))
      type = 0; // procedure alarms are treated as sound alarms

    return type;
  }

  public static String formatAlarmActionType(int alarmType) {
    // Any value other than 1 yields the sound name, so email and procedure alarms come back as
    // sound after a round trip.
    String type = "CalAlarmActionSound";
    if (alarmType == 0)
      type = "CalAlarmActionSound";
    else if (alarmType == 1)
      type = "CalAlarmActionDisplay";

    return type;
  }
}
