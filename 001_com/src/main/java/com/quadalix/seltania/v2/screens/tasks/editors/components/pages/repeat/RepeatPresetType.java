/*
 * Lists the choices on the repeat presets page and converts each one to and from the integer
 * recurrence type and interval stored on a task, and to a localized label.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.repeat;

import android.content.Context;

import com.quadalix.seltania.R;

public enum RepeatPresetType {
    Never,
    Daily,
    Weekly,
    Every2Weeks,
    Monthly,
    Yearly,
    Custom;

    /**
     * Weekly and Every2Weeks share one recurrence type and differ only in getInterval; Never and
     * Custom both fall to 0.
     */
    public int getRecurrenceType() {
        switch (this) {
            case Yearly:
                return 259;
            case Monthly:
                return 258;
            case Weekly:
            case Every2Weeks:
                return 257;
            case Daily:
                return 256;
            default:
                return 0;
        }
    }

    /**
     * Together with getRecurrenceType, Every2Weeks yields (257, 2) and Daily yields (256, 1);
     * Never and Custom yield (0, 0).
     */
    public int getInterval() {
        switch (this) {
            case Yearly:
            case Monthly:
            case Daily:
            case Weekly:
                return 1;
            case Every2Weeks:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Custom has no case of its own and reaches the default label.
     */
    public String getLabel(Context context) {
        switch (this) {
            case Never:
                return context.getString(R.string.v2_repeat_preset_never);
            case Yearly:
                return context.getString(R.string.v2_repeat_preset_yearly);
            case Monthly:
                return context.getString(R.string.v2_repeat_preset_monthly);
            case Daily:
                return context.getString(R.string.v2_repeat_preset_daily);
            case Weekly:
                return context.getString(R.string.v2_repeat_preset_weekly);
            case Every2Weeks:
                return context.getString(R.string.v2_repeat_preset_every2weeks);
            default:
                return context.getString(R.string.v2_repeat_preset_custom);
        }
    }

    /**
     * Reverses the two getters: (257, 2) gives Every2Weeks, while (257, 3) or (256, 2) match no
     * pair and give Custom. A type of 0 gives Never whatever the value, so Custom's own pair (0,
     * 0) comes back as Never.
     */
    public static RepeatPresetType fromRecurrence(int recurrenceType, int recurrenceValue) {
        if (recurrenceType == 0) return Never;
        if ((recurrenceType == 256) && (recurrenceValue == 1)) return Daily;
        if ((recurrenceType == 257) && (recurrenceValue == 1)) return Weekly;
        if ((recurrenceType == 257) && (recurrenceValue == 2)) return Every2Weeks;
        if ((recurrenceType == 258) && (recurrenceValue == 1)) return Monthly;
        if ((recurrenceType == 259) && (recurrenceValue == 1)) return Yearly;
        return Custom;
    }

}
