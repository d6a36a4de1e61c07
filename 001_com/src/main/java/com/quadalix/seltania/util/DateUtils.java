/*
 * Maps a DayOfWeek value to the string resource id of its full or abbreviated day name.
 */
package com.quadalix.seltania.util;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.DayOfWeek;

public class DateUtils {

    public static int getDayResourceId(DayOfWeek p, boolean abbreviated) {
        // Monday's short name is the starting value, and the default branch also picks Monday, so
        // any constant not listed below maps to Monday in the requested form.
        int result = R.string.title_calendar_monday_short;

        // Switching on a null p throws NullPointerException, so callers must pass a value.
        switch(p) {
            case MON:
                // For example, getDayResourceId(MON, true) returns title_calendar_monday_short,
                // and passing false returns title_calendar_monday.
                result = abbreviated ? R.string.title_calendar_monday_short : R.string.title_calendar_monday;
                break;
            case TUE:
                result = abbreviated ? R.string.title_calendar_tuesday_short : R.string.title_calendar_tuesday;
                break;
            case WED:
                result = abbreviated ? R.string.title_calendar_wednesday_short : R.string.title_calendar_wednesday;
                break;
            case THU:
                result = abbreviated ? R.string.title_calendar_thursday_short : R.string.title_calendar_thursday;
                break;
            case FRI:
                result = abbreviated ? R.string.title_calendar_friday_short : R.string.title_calendar_friday;
                break;
            case SAT:
                result = abbreviated ? R.string.title_calendar_saturday_short : R.string.title_calendar_saturday;
                break;
            case SUN:
                result = abbreviated ? R.string.title_calendar_sunday_short : R.string.title_calendar_sunday;
                break;
            default:
                result = abbreviated ? R.string.title_calendar_monday_short : R.string.title_calendar_monday;
        }

        return result;
    }

}
