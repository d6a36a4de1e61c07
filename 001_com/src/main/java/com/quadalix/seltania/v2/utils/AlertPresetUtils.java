/*
 * Turns an alert offset in minutes into localized text: negative means before the event, positive
 * after, zero "on time". Preset lists the negative minute values offered as choices.
 */
package com.quadalix.seltania.v2.utils;

import android.content.Context;

import com.quadalix.seltania.R;

public class AlertPresetUtils {

  public static String formatAlertPreset(Context context, int preset) {
    boolean before = preset < 0;
    int baseValue = Math.abs(preset);

    if (baseValue == Preset.ON_TIME) {
      return context.getString(R.string.v2_alert_preset_ontime);
    }

    String timePart;

    // The unit follows the magnitude and the count is truncated: -90 gives 90, which is at least
    // 60, so 90/60 = 1 hour before; 1500 gives 1500/1440 = 1 day after.
    if (baseValue < 60) {
      timePart = context.getResources().getQuantityString(R.plurals.v2_time_minute, baseValue, baseValue);
    } else if (baseValue >= 60 && baseValue < 1440) {
      int durationInHours = baseValue / 60;
      timePart = context.getResources().getQuantityString(R.plurals.v2_time_hour, durationInHours, durationInHours);
    } else {
      int durationInDays = baseValue / 1440;
      timePart = context.getResources().getQuantityString(R.plurals.v2_time_day, durationInDays, durationInDays);
    }

    // The sign alone picks the before or after template; timePart is passed as its format
    // argument.
    return context.getString(before ? R.string.v2_alert_preset_before : R.string.v2_alert_preset_after, timePart);
  }

  public static class Preset {
    public static final int ON_TIME = 0;
    public static final int BEFORE_5_MINUTES = -5;
    public static final int BEFORE_10_MINUTES = -10;
    public static final int BEFORE_15_MINUTES = -15;
    public static final int BEFORE_30_MINUTES = -30;
    public static final int BEFORE_1_HOUR = -60;
    public static final int BEFORE_2_HOURS = -120;
    public static final int BEFORE_6_HOURS = -360;
    public static final int BEFORE_12_HOURS = -720;
    public static final int BEFORE_1_DAY = -1440;
    public static final int BEFORE_2_DAYS = -2880;
  }
}
