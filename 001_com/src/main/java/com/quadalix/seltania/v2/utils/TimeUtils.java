/*
 * Handles dates and times for tasks: it tests whether an instant falls today or within some days
 * of today, finds the start or end of a day with Joda-Time while stepping past DST gaps, converts
 * between packed hours*100+minutes integers, durations and LocalTime, and builds localized labels
 * for times, durations, time zones and task recurrences. Many methods have an overload without a
 * TimeZone that passes getUserTimeZone(), which reads the zone from the app settings and keeps the
 * last resolved zone in a static field. Missing dates are marked by 0 or by any value at or above
 * NO_DATE_MILLIS (see isUnset), and many conversions return such values unchanged or map them to a
 * neutral result. Formatting goes through formatDate, which reuses SimpleDateFormat objects from a
 * static map keyed by pattern.
 */
package com.quadalix.seltania.v2.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Instant;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.MutableDateTime;

public class TimeUtils {
    /**
     * Sentinel for a missing date. isUnset treats this value, anything larger, and 0 as unset,
     * while combineDateAndTime treats only this exact value as "no time".
     */
    public static final long NO_DATE_MILLIS = 6406192800000L;
    public static final long TWO_YEARS_MILLIS = 63072000000L;
    /**
     * Sentinel for "no time of day" in the packed hours*100+minutes form. parseTimeString returns
     * it for empty input, toTimeIntOrNone returns it for midnight, and formatTimeString turns it
     * into an empty string.
     */
    public static final int NO_TIME_VALUE = 999999;

    public static final long MILLIS_PER_SECOND = 1000L;
    public static final long MILLIS_PER_MINUTE = 60000L;
    public static final long MILLIS_PER_HOUR = 3600000L;
    public static final long MILLIS_PER_DAY = 86400000L;
    public static final long MILLIS_PER_WEEK = 604800000L;

    /**
     * Settings value that means "follow the device's default zone". When it is set,
     * getUserTimeZone re-reads TimeZone.getDefault() instead of looking the value up as a zone ID.
     */
    public static final String TIMEZONE_DEFAULT_KEY = "TIMEZONE_USE_DEFAULT";

    /**
     * Last zone resolved by getUserTimeZone. It is replaced only when the stored ID changes or, in
     * follow-device mode, when the device zone's ID changes.
     */
    private static TimeZone cachedTimeZone = null;

    /**
     * Formatters shared across calls, keyed by pattern string only, so each pattern holds one
     * formatter for the zone it was last used with. formatDate replaces an entry whenever the
     * cached zone is not the same TimeZone instance as the requested one.
     */
    private static HashMap<String, SimpleDateFormat> FORMAT_CACHE = new HashMap<>();

    // ---------------------------------------------------- Checks -------------------------------------------------------------------------------------------------
    public static boolean isFuture(long timeMillis) {
        // Compares against the current instant with no zone involved, so the answer does not
        // depend on any time zone.
        return timeMillis > nowMillis();
    }

    public static boolean isPast(long timeMillis) {
        return timeMillis < nowMillis();
    }

    /**
     * A window of zero days, so this covers the start to the end of today as measured in the
     * user's zone.
     */
    public static boolean isToday(long timeMillis, TimeZone tz) {
        return isWithinDays(timeMillis, 0, tz);
    }

    public static boolean isTodayInUserZone(long timeMillis) {
        return isToday(timeMillis, getUserTimeZone());
    }

    /**
     * Tests whether timeMillis lies in a window of whole days around today. Today is always
     * measured in the user's zone, because todayStartMillis() and dayOffsetMillis(days...) are the
     * user-zone overloads; tz only affects how the input is read. Examples: days 2 covers today's
     * start up to the end of the day after tomorrow, and days -1 covers yesterday only.
     */
    public static boolean isWithinDays(long timeMillis, int days, TimeZone tz) {
        boolean userTimeZone = isUserTimeZone(tz);

        // Handles a value that sits exactly at the start of a day in a different zone. It is moved
        // to the start of the same calendar date in the user's zone, so a date-only value stored
        // in another zone still matches its date here. Values that carry a time of day are
        // compared as-is.
        if (!userTimeZone && isStartOfDay(timeMillis, tz)) {
            timeMillis = dateToMillis(new LocalDate(timeMillis, DateTimeZone.forTimeZone(tz)));
        }

        boolean result = false;

        // Future or zero window: a closed range from today's start to the end of the day that is
        // days ahead. For example, days 1 covers all of today and tomorrow.
        if (days >= 0) {
            result = ((timeMillis >= todayStartMillis()) && (timeMillis <= dayOffsetMillis(days, true)));
        } else {
            // Past window: from the start of the day |days| back up to one millisecond before
            // today's start, so today itself is excluded. For example, days -3 covers the three
            // previous days.
            result = ((timeMillis >= dayOffsetMillis(days)) && (timeMillis <= todayStartMillis() - 1));
        }

        return result;
    }

    public static boolean isWithinDaysInUserZone(long timeMillis, int days) {
        return isWithinDays(timeMillis, days, getUserTimeZone());
    }

    public static boolean isWithinPastDays(long timeMillis, int days, TimeZone tz) {
        // The count is negated, so a positive days value looks backward; days 1 means yesterday
        // only.
        return isWithinDays(timeMillis, - days, tz);
    }

    public static boolean isWithinPastDaysInUserZone(long timeMillis, int days) {
        return isWithinPastDays(timeMillis, days, getUserTimeZone());
    }

    public static boolean isSameYear(long timeMillis, TimeZone tz) {
        // The current year is taken in the user's zone and the value's year in tz, so near New
        // Year the two zones can read different years.
        return yearOf(nowMillis()) == yearOf(timeMillis, tz);
    }
    // ---------------------------------------------------- Checks -------------------------------------------------------------------------------------------------
    // ---------------------------------------------------- JodaTime -----------------------------------------------------------------------------------------------

    public static long nowMillis() {
        // Epoch milliseconds of the current instant, with no zone involved. The day-offset,
        // days-ago and past/future helpers start from this value.
        return Instant.now().getMillis();
    }

    public static DateTime nowDateTime() {
        return nowDateTime(getUserTimeZone());
    }

    public static DateTime nowDateTime(TimeZone tz) {
        return new DateTime(Instant.now(), DateTimeZone.forTimeZone(tz));
    }

    public static int getCurrentDayOfWeek() {
        return getCurrentDayOfWeek(getUserTimeZone());
    }

    public static int getCurrentDayOfWeek(TimeZone tz) {
        // Joda numbering, where 1 is Monday and 7 is Sunday, unlike java.util.Calendar where
        // Sunday is 1.
        return nowDateTime(tz).getDayOfWeek();
    }

    public static int getDayOfWeek(long timeMillis) { return getDayOfWeek(timeMillis, getUserTimeZone());  }

    public static int getDayOfWeek(long timeMillis, TimeZone tz) {
        // Gives the weekday of the calendar date in tz, from 1 Monday to 7 Sunday. An unset value
        // is not moved to a day start, so its weekday comes from the raw sentinel instant.
        DateTime dateTime = dayStartDateTime(timeMillis, false, tz);
        return dateTime.getDayOfWeek();
    }

    /**
     * Places timeOfDay on the calendar date of dateStartMillis as read in tz. An unset date falls
     * back to today's start in tz, and a null time falls back to midnight. Seconds and
     * milliseconds of the result are always zero.
     */
    public static DateTime withTime(long dateStartMillis, LocalTime timeOfDay, TimeZone tz) {
        if (isUnset(dateStartMillis))
            dateStartMillis = todayStartMillis(tz);

        if (timeOfDay == null)
            timeOfDay = new LocalTime(0, 0);

        DateTimeZone dtZone = DateTimeZone.forTimeZone(tz);
        MutableDateTime input = new MutableDateTime(dateStartMillis, dtZone);

        LocalDateTime requested = new LocalDateTime(
                input.getYear(),
                input.getMonthOfYear(),
                input.getDayOfMonth(),
                timeOfDay.getHourOfDay(),
                timeOfDay.getMinuteOfHour()
        );
        // Run forward in time from the requested time until we hit an allowed time
        while (dtZone.isLocalDateTimeGap(requested)) {
            requested = requested.plusHours(1);
        }

        // This accounts for any DST conflicts
        input.setHourOfDay(requested.getHourOfDay());
        input.setMinuteOfHour(requested.getMinuteOfHour());
        input.setSecondOfMinute(0);
        input.setMillisOfSecond(0);

        return input.toDateTime();
    }

    public static long withTimeMillis(long dateStartMillis, LocalTime timeOfDay) {
        return withTimeMillis(dateStartMillis, timeOfDay, getUserTimeZone());
    }

    public static long withTimeMillis(long dateStartMillis, LocalTime timeOfDay, TimeZone tz) {
        DateTime out = withTime(dateStartMillis, timeOfDay, tz);
        return out.getMillis();
    }

    /**
     * Returns the time of day that {@link #withTime} yields for the given date and time,
     * as hours * 100 + minutes.
     */
    public static int getTimeAsInt(long dateStartMillis, LocalTime timeOfDay, TimeZone tz) {
        DateTime dt = withTime(dateStartMillis, timeOfDay, tz);
        // For example, 14:05 gives 1405. Because withTime applies the gap shift, a requested 02:30
        // inside a skipped hour yields 330.
        return (dt.getHourOfDay() * 100) + dt.getMinuteOfHour();
    }

    /**
     * Returns the start of the day of {@code dueDateMillis} in the user's time zone.
     */
    public static long startOfDayMillis(long dueDateMillis) {
        return dayStartMillis(dueDateMillis, false);
    }

    public static long dayStartMillis(long dueDateMillis, boolean atNoon) {
        return dayStartMillis(dueDateMillis, atNoon, getUserTimeZone());
    }

    public static long startOfDayMillis(long dueDateMillis, TimeZone tz) {
        return dayStartMillis(dueDateMillis, false, tz);
    }

    public static long dayStartMillis(long dueDateMillis, boolean atNoon, TimeZone tz) {
        // Unset values come back unchanged rather than as a day start; see dayStartDateTime.
        DateTime out = dayStartDateTime(dueDateMillis, atNoon, tz);
        return out.getMillis();
    }

    public static DateTime startOfDay(long dueDateMillis, TimeZone tz) {
        return dayStartDateTime(dueDateMillis, false, tz);
    }

    /**
     * Returns midnight (or noon) on the day of {@code dueDateMillis} in the given time zone,
     * moved forward by whole hours when that time falls into a DST gap.
     * Unset values are returned unchanged.
     *
     * @param dueDateMillis  - the time whose day is used
     * @param useNoonInstead - whether to return noon instead of midnight
     * @param tz             - the time zone the day is taken in
     */
    public static DateTime dayStartDateTime(long dueDateMillis, boolean useNoonInstead, TimeZone tz) {
        // Joda zone equivalent of tz, used both to read the input date and to check for DST gaps.
        DateTimeZone taskTimeZone = DateTimeZone.forTimeZone(tz);

        if (isUnset(dueDateMillis)) {
            // The sentinel is wrapped without change, so callers that test isUnset on the result
            // still see it.
            return new DateTime(dueDateMillis, taskTimeZone);
        }

        MutableDateTime input = new MutableDateTime(dueDateMillis, taskTimeZone);

        // Builds the target wall time on the same calendar date: 00:00, or 12:00 when
        // useNoonInstead is set.
        LocalDateTime requested = new LocalDateTime(
                input.getYear(),
                input.getMonthOfYear(),
                input.getDayOfMonth(),
                useNoonInstead ? 12 : 0, 0);

        // Run forward in time from 12:00 am (or noon) until we hit an allowed time
        while (taskTimeZone.isLocalDateTimeGap(requested)) {
            // In a zone that skips midnight at a DST change, 00:00 does not exist on that day, so
            // the first valid hour, such as 01:00, is used instead.
            requested = requested.plusHours(1);
        }
        // This accounts for any DST conflicts
        input.setHourOfDay(requested.getHourOfDay());
        // Minutes are set to zero rather than copied, because the requested time always has zero
        // minutes.
        input.setMinuteOfHour(0);
        input.setSecondOfMinute(0);
        input.setMillisOfSecond(0);

        return input.toDateTime();
    }

    public static long endOfDayMillis(long dueDateMillis) {
        return endOfDayMillis(dueDateMillis, getUserTimeZone());
    }

    /**
     * Returns the millisecond value for the end of the specified day
     * (i.e. 23:59:59.999), in the specified time zone.
     * Example: given a {@code dueDateMillis} in UTC timezone which maps to
     * 10/18/2016 08:25:00 GMT -08:00, /America/Los_Angeles,
     * the result is the millis corresponding to
     * 10/18/2016 23:59:59.999 GMT -08:00
     */
    public static long endOfDayMillis(long dueDateMillis, TimeZone tz) {
        return endOfDay(dueDateMillis, tz).getMillis();
    }

    public static DateTime endOfDay(long dueDateMillis, TimeZone tz) {
        // Unset values come back unchanged, in tz.
        if (isUnset(dueDateMillis))
            return new DateTime(dueDateMillis, DateTimeZone.forTimeZone(tz));

        MutableDateTime input = (new DateTime(dueDateMillis, DateTimeZone.forTimeZone(tz))).toMutableDateTime();

        // Sets the clock fields to the last millisecond, 23:59:59.999, on the calendar date the
        // input has in tz.
        input.setHourOfDay(23);
        input.setMinuteOfHour(59);
        input.setSecondOfMinute(59);
        input.setMillisOfSecond(999);

        return input.toDateTime();
    }

    /**
     * Returns the start of today in the user's time zone.
     *
     * @return - milliseconds since the epoch
     */
    public static long todayStartMillis() {
        return todayStartMillis(false, getUserTimeZone());
    }

    public static long todayStartMillis(boolean atEndOfDay) {
        return todayStartMillis(atEndOfDay, getUserTimeZone());
    }

    public static long todayStartMillis(TimeZone tz) {
        return todayStartMillis(false, tz);
    }

    public static long todayStartMillis(boolean atEndOfDay, TimeZone tz) {
        // Today's start or end, computed as a zero-day offset from the current instant.
        return dayOffsetMillis(0, atEndOfDay, tz);
    }

    public static long tomorrowStartMillis(TimeZone tz) {
        return tomorrowStartMillis(false, tz);
    }

    public static long tomorrowStartMillis() {
        return tomorrowStartMillis(false);
    }

    public static long tomorrowStartMillis(boolean atEndOfDay) {
        return tomorrowStartMillis(atEndOfDay, getUserTimeZone());
    }

    public static long tomorrowStartMillis(boolean atEndOfDay, TimeZone tz) {
        // Tomorrow is an offset of one day from now, and atEndOfDay selects 23:59:59.999 instead
        // of the day's start.
        return dayOffsetMillis(1, atEndOfDay, tz);
    }

    public static long dayOffsetMillis(int dayOffset) {
        // Reads the current instant in the user's zone and returns the start of the day dayOffset
        // days away; isWithinDays relies on this overload.
        return dayOffsetMillis(nowMillis(), dayOffset, false, getUserTimeZone());
    }

    public static long dayOffsetMillis(int dayOffset, boolean atEndOfDay) {
        return dayOffsetMillis(dayOffset, atEndOfDay, getUserTimeZone());
    }

    public static long dayOffsetMillis(int dayOffset, TimeZone tz) {
        return dayOffsetMillis(dayOffset, false, tz);
    }

    public static long dayOffsetMillis(int dayOffset, boolean atEndOfDay, TimeZone tz) {
        return dayOffsetMillis(nowMillis(), dayOffset, atEndOfDay, tz);
    }

    /**
     * Moves startTimeMillis by dayOffset calendar days in tz and returns the start or end of the
     * resulting day, in epoch milliseconds.
     */
    public static long dayOffsetMillis(long startTimeMillis, int dayOffset, boolean atEndOfDay, TimeZone tz) {
        DateTime out = dayOffsetDateTime(startTimeMillis, dayOffset, atEndOfDay, tz);
        return out.getMillis();
    }

    /**
     * Interprets {@code startTimeMillis} in the time zone {@code tz}, moves it
     * {@code dayOffset} days and returns the start (or the end) of the resulting day.
     *
     * @param startTimeMillis - the time to start from
     * @param dayOffset       - the number of days to move, may be negative
     * @param atEndOfDay      - whether to return the end of the resulting day instead of its start
     * @param tz              - timezone to interpret the given {@code startTimeMillis} time in
     */
    public static DateTime dayOffsetDateTime(long startTimeMillis, int dayOffset, boolean atEndOfDay, TimeZone tz) {
        DateTimeZone taskTimeZone = DateTimeZone.forTimeZone(tz);

        MutableDateTime simpleDate = new MutableDateTime(startTimeMillis, taskTimeZone);
        // Adds calendar days in tz rather than 24-hour blocks, so the result still lands on the
        // intended date across a DST change. For example, an offset of -3 from any time on the
        // 10th gives 00:00 on the 7th, or 23:59:59.999 with atEndOfDay.
        simpleDate.addDays(dayOffset);

        return atEndOfDay ? endOfDay(simpleDate.getMillis(), tz) : startOfDay(simpleDate.getMillis(), tz);
    }

    public static long daysAgoMillis(int daysAgo) {
        return daysAgoMillis(daysAgo, getUserTimeZone());
    }

    public static long daysAgoMillis(int daysAgo, boolean atEndOfDay) {
        return daysAgoMillis(daysAgo, atEndOfDay, getUserTimeZone());
    }

    public static long daysAgoMillis(int daysAgo, TimeZone tz) {
        return daysAgoMillis(daysAgo, false, tz);
    }

    public static long daysAgoMillis(int daysAgo, boolean atEndOfDay, TimeZone tz) {
        return negativeDayOffsetMillis(nowMillis(), daysAgo, atEndOfDay, tz);
    }

    public static long negativeDayOffsetMillis(long startTimeMillis, int negativeDayOffset, boolean atEndOfDay, TimeZone tz) {
        // The offset is negated here, so negativeDayOffset 2 means two days before
        // startTimeMillis.
        return dayOffsetDateTime(startTimeMillis, -negativeDayOffset, atEndOfDay, tz).getMillis();
    }

    public static int toTimeIntOrNone(LocalTime time) {
        // Midnight counts as "no time" and comes back as NO_TIME_VALUE. Any other time is packed
        // as hours*100+minutes, so 07:30 gives 730.
        if (((time.getHourOfDay() == 0) && (time.getMinuteOfHour() == 0)))
            return NO_TIME_VALUE;

        return time.getHourOfDay() * 100 + time.getMinuteOfHour();
    }

    /**
     * Parses "h:mm" text, with an optional am/pm suffix in any case and with dots removed, into
     * hours*100+minutes. A suffix overrides is24Hours. Null or empty input gives NO_TIME_VALUE,
     * and text that does not split into exactly two parts at colons gives 0. A field that fails to
     * parse is logged and stays 0.
     */
    public static int parseTimeString(String timeString, boolean is24Hours) {
        if ((timeString == null) || (timeString.length() == 0))
            return NO_TIME_VALUE;

        String meridiem = timeString.toLowerCase().replace(".", "");
        if (is24Hours) {
            if (meridiem.endsWith("am") || meridiem.endsWith("pm"))
                is24Hours = false;
        }
        // Set from the suffix. In 24-hour mode it is set again below from the hour value.
        boolean am = meridiem.endsWith("am");

        // Splits the original string, not the cleaned copy, so the minutes token may still carry "
        // pm" or "p.m."; the cleaning below removes that text.
        StringTokenizer tokenizer = new StringTokenizer(timeString, ":");

        int result = 0;
        if (tokenizer.countTokens() == 2) {
            int hours = 0;
            int mins = 0;

            try {
                String sh = tokenizer.nextToken();
                hours = Integer.parseInt(sh);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String sm = tokenizer.nextToken().trim();
                // Cuts at the first space, then drops everything from the first non-digit, so both
                // "45 pm" and "45pm" give "45".
                if (sm.contains(" "))
                    sm = sm.substring(0, sm.indexOf(" "));
                sm = sm.replaceAll("\\D.*$", "");
                mins = Integer.parseInt(sm);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (is24Hours) {
                // In 24-hour mode, hours 0 to 11 count as am. Larger hours are kept as they are,
                // because the pm adjustment below only runs in 12-hour mode.
                if (hours <= 11)
                    am = true;
            }

            // Trace: "3:45 pm" gives hours 3, which becomes 15, so the result is 1545. "12:30 pm"
            // gives 24, which the check for hours above 23 below turns back into 12, so the result
            // is 1230.
            if (!am && !is24Hours)
                hours = 12 + hours;
            // "24:00" in 24-hour mode becomes 0.
            if (is24Hours && hours == 24)
                hours = 0;
            // "12:xx am" is the hour after midnight, so "12:15 am" gives 15.
            if (am && !is24Hours && hours == 12)
                hours = 0;
            // Handles 12 pm (12 + 12 = 24) and any hour beyond 23 by mapping it to 12.
            if (hours > 23)
                hours = 12;

            result = hours * 100 + mins;

        }

        return result;
    }

    /**
     * Reverses the packed form, so 1545 splits into 15 hours and 45 minutes. NO_TIME_VALUE gives
     * an empty string.
     */
    public static String formatTimeString(int time, boolean is24Hours) {
        if (time == NO_TIME_VALUE)
            return "";

        String result;

        int mins = time % 100;
        int hours = (time - mins) / 100;
        boolean am = true;

        if (is24Hours) {
            // Hours outside 0 to 24 give an empty string. The value 24 itself passes and prints as
            // "24:mm".
            if ((hours > 24) || (hours < 0))
                return "";

            // Minutes are zero-padded, so 14:05 comes out as "14:05".
            result = String.format(Locale.getDefault(), "%d:%02d", hours, mins);
        } else {
            // 12-hour traces: 1545 becomes pm and hour 3, giving "3:45 pm". 0 becomes hour 12 am,
            // giving "12:00 am". 1230 keeps hour 12 as pm, giving "12:30 pm". The am/pm words are
            // fixed English text, not resource strings.
            if (hours < 12) {
                am = true;
            } else
                am = false;

            if (hours > 12)
                hours = hours - 12;

            if (hours == 0) {
                hours = 12;
                am = true;
            }

            if ((hours > 24) || (hours < 0))
                return "";

            result = String.format(Locale.getDefault(), "%d:%02d %s", hours, mins, am ? "am" : "pm");
            result = result.trim();
        }

        return result;
    }

    /**
     * Moves a due date onto its date in tz at the user's default due time, when settings enable
     * one with a nonzero value. Otherwise it moves the date to the start of that day. Unset values
     * pass through unchanged.
     */
    public static long adjustForUserOffset(long dueDateMillis, TimeZone tz) {
        long newDate = dueDateMillis;

        if (isUnset(newDate))
            return newDate;

        if (A2DOApplication.getSettings().isUseDefaultDueTime()) {
            if (A2DOApplication.getSettings().getDefaultDueTime() != 0) {
                // The default due time is stored as a duration in milliseconds from midnight and
                // turned into a LocalTime here; for example, 30,600,000 gives 08:30.
                LocalTime lt = durationToLocalTime(A2DOApplication.getSettings().getDefaultDueTime());
                newDate = withTimeMillis(dueDateMillis, lt, tz);
            } else
                newDate = startOfDayMillis(dueDateMillis, tz);
        } else
            newDate = startOfDayMillis(dueDateMillis, tz);

        return newDate;
    }

    /**
     * Treats millis as a duration from midnight and drops the seconds. For example, 5,400,000 ms
     * is 5400 s, which gives 1 hour and 90 - 60 = 30 minutes, so the result is 130. Durations of a
     * day or more give hours above 23.
     */
    public static int millisToTimeInt(long millis) {
        int seconds = (int) (millis / MILLIS_PER_SECOND);

        int hours = (int) Math.floor(seconds / 3600);
        int minutes = (seconds / 60) - (hours * 60);

        return (hours * 100) + minutes;
    }

    /**
     * Uses the same split as millisToTimeInt but returns a LocalTime. A duration of 24 hours or
     * more gives an hour that LocalTime rejects with an exception.
     */
    public static LocalTime durationToLocalTime(long millis) {
        int seconds = (int) (millis / MILLIS_PER_SECOND);

        int hours = (int) Math.floor(seconds / 3600);
        int minutes = (seconds / 60) - (hours * 60);

        return new LocalTime(hours, minutes);
    }

    public static int timeToInt(LocalTime time) {
        // Unlike toTimeIntOrNone, midnight gives 0 here.
        return (time.getHourOfDay() * 100) + time.getMinuteOfHour();
    }

    public static LocalTime intToLocalTime(int time) {
        // NO_TIME_VALUE, -1 and 0 all map to midnight. Other values split as hours*100+minutes, so
        // 905 gives 09:05. Parts out of range, such as minutes above 59, make LocalTime throw.
        if ((time == NO_TIME_VALUE) ||
                (time == -1) ||
                (time == 0))
            return new LocalTime(0, 0);

        int mins = time % 100;
        int hours = (time - mins) / 100;

        return new LocalTime(hours, mins);
    }

    /**
     * Units are 0 for minutes, 1 for hours, 2 for days and 3 for weeks, so value 3 with units 2
     * gives 259,200. Non-positive values return 0 before the units are checked, so an invalid unit
     * only throws for a positive value. The result is an int, so about 3551 weeks or more
     * overflow.
     */
    public static int durationToSeconds(int value, int units) {
        if (value <= 0) return 0;

        switch (units) {
            case 0:
                return value * 60;
            case 1:
                return value * 60 * 60;
            case 2:
                return value * 24 * 60 * 60;
            case 3:
                return value * 7 * 24 * 60 * 60;
            default:
                throw new IllegalArgumentException("Invalid duration units - must be within the range 0...3 but you specified: " + units);
        }
    }

    /**
     * Returns the count in the largest unit (minute, hour, day or week) that divides the seconds
     * evenly, limited by the size of the value. secondsToUnitCode returns the matching unit.
     * Exactly 60, 3600, 86400 and 604800 give 1 directly. For example, 5400 is under a day but not
     * whole hours, so the result is 90 minutes.
     */
    public static int secondsToUnitCount(int seconds) {
        if (seconds <= 0) return 0;
        float secondsF = (float) seconds;
        int result = 0;

        if (secondsF == 60.0f)
            result = 1;   //1 min
        else if (secondsF == 3600f)
            result = 1;  // = 1 hour
        else if (secondsF == (3600f * 24f))
            result = 1;  // = 1 day
        else if (secondsF == (7 * (3600f * 24f)))
            result = 1;  // = 1 week
        else if (secondsF < 3600f) {
            // Under an hour, the result is whole minutes with leftover seconds truncated, so 90 s
            // gives 1.
            result = (int) (secondsF / 60f);
        } else if (secondsF < 3600f * 24f) {
            if ((seconds % 3600) == 0)
                result = (int) (secondsF / 3600f);
            else
                result = (int) (secondsF / 60f);
        } else if (secondsF < 7 * (3600f * 24f)) {
            // Under a week, days are tried first, then hours, then minutes. For example, 172,800
            // gives 2 days and 97,200 gives 27 hours.
            if ((seconds % (int) (3600f * 24f)) == 0) {
                result = (int) (secondsF / (3600f * 24f));
            } else if ((seconds % 3600) == 0) {
                result = (int) (secondsF / 3600f);
            } else
                result = (int) (secondsF / 60f);
        } else if (secondsF > 7 * (3600f * 24f)) {
            // Over a week, weeks are tried first, then days, hours and minutes. For example,
            // 1,209,600 gives 2 weeks and 691,200 gives 8 days.
            if ((seconds % (int) (7 * (3600f * 24f)))== 0) {
                result = (int) (secondsF / (7 * (3600f * 24f)));
            }
            else
            if ((seconds % (int) (1 * (3600f * 24f)))== 0) {
                result = (int) (secondsF / (1 * (3600f * 24f)));
            }
            else
            if ((seconds % 3600) == 0)
                result = (int) (secondsF / 3600f);
            else
            if ((seconds % 60) == 0)
                result = (int) (secondsF / 60f);
        }

        return result;
    }

    /**
     * Unit codes are 1 for minutes, 2 for hours, 3 for days and 4 for weeks, with 0 for
     * non-positive input. These run one higher than the units that durationToSeconds takes, so
     * code 3 here matches units 2 there. For example, 5400 gives 1 and 172,800 gives 3.
     */
    public static int secondsToUnitCode(int seconds) {
        if (seconds <= 0) return 0;
        float secondsF = (float) seconds;
        int result = 0;

        if (secondsF == 60.0f)
            result = 1;   //1 min
        else if (secondsF == 3600f)
            result = 2;  // = 1 hour
        else if (secondsF == (3600f * 24f))
            result = 3;  // = 1 day
        else if (secondsF == (7 * (3600f * 24f)))
            result = 4;  // = 1 week
        else if (secondsF < 3600f) {
            result = 1;
        } else if (secondsF < 3600f * 24f) {
            if ((seconds % 3600) == 0)
                result = 2;
            else
                result = 1;
        } else if (secondsF < 7 * (3600f * 24f)) {
            if ((seconds % (int) (3600f * 24f)) == 0)
                result = 3;
            else if ((seconds % 3600) == 0)
                result = 2;
            else
                result = 1;
        } else if (secondsF > 7 * (3600f * 24f)) {
            if ((seconds % (int) (7 * (3600f * 24f)))== 0) {
                result = 4;
            }
            else
            if ((seconds % (int) (1 * (3600f * 24f)))== 0) {
                result = 3;
            }
            else
            if ((seconds % 3600)== 0) {
                result = 2;
            }
            else
            if ((seconds % 60)== 0) {
                result = 1;
            }

        }

        return result;
    }

    /**
     * Formats seconds as "<count> <unit>" using the same unit choice as secondsToUnitCount, with
     * unit words taken from resources. Non-positive input gives the "none" string. Below a week,
     * the long form picks singular or plural text by count. For example, 5400 in long form gives
     * "90" followed by the plural minutes word, and 7200 in short form gives "2" with the short
     * hour word.
     */
    public static String formatDuration(Context context, int secondsToFormat, boolean shortForm) {
        if (secondsToFormat <= 0)
            return context.getString(R.string.none);

        String desc = "";
        int value = 0;
        float secondsF = (float) secondsToFormat;

        if (secondsF == 60.0f) {
            value = 1;
            desc = shortForm ? context.getString(R.string.short_min) : context.getString(R.string.long_min);
        } else if (secondsF == 3600f) {
            value = 1;
            desc = shortForm ? context.getString(R.string.short_hour) : context.getString(R.string.long_hour);
        } else if (secondsF == (3600f * 24f)) {
            value = 1;
            desc = shortForm ? context.getString(R.string.short_day) : context.getString(R.string.long_day);
        } else if (secondsF == (7 * (3600f * 24f))) {
            value = 1;
            desc = shortForm ? context.getString(R.string.short_week) : context.getString(R.string.long_week);
        } else if (secondsF < 3600f) {
            value = (int) (secondsF / 60f);
            desc = shortForm ? context.getString(R.string.short_min) : (value == 1) ? context.getString(R.string.long_min) : context.getString(R.string.long_mins);
        } else if (secondsF < 3600f * 24f) {
            if ((secondsToFormat % 3600) == 0) {
                value = (int) (secondsF / 3600f);
                desc = shortForm ? context.getString(R.string.short_hour) : (value == 1) ? context.getString(R.string.long_hour) : context.getString(R.string.long_hours);
            }
            else {
                value = (int) (secondsF / 60f);
                desc = shortForm ? context.getString(R.string.short_min) : (value == 1) ? context.getString(R.string.long_min) : context.getString(R.string.long_mins);
            }
        }
        else if (secondsF < 7 * (3600f * 24f)) {
            if ((secondsToFormat % (int) (3600f * 24f)) == 0) {
                value = (int) (secondsF / (3600f * 24f));
                desc = shortForm ? context.getString(R.string.short_day) : (value == 1) ? context.getString(R.string.long_day) : context.getString(R.string.long_days);
            }
            else
            if ((secondsToFormat % 3600) == 0) {
                value = (int) (secondsF / 3600f);
                desc = shortForm ? context.getString(R.string.short_hour) : (value == 1) ? context.getString(R.string.long_hour) : context.getString(R.string.long_hours);
            }
            else {
                value = (int) (secondsF / 60f);
                desc = shortForm ? context.getString(R.string.short_min) : (value == 1) ? context.getString(R.string.long_min) : context.getString(R.string.long_mins);
            }
        }
        else if (secondsF > (7 * (3600f * 24f))) {
            // Above a week, the long form always uses the plural words, since the count here is at
            // least 1 week, 8 days, 169 hours or 10,081 minutes.
            if ((secondsToFormat % (int) (7 * (3600f * 24f)))== 0) {
                value = (int) (secondsF / (7 * (3600f * 24f)));
                desc = shortForm ? context.getString(R.string.short_week) : context.getString(R.string.long_weeks);
            }
            else
            if ((secondsToFormat % (int) (3600f * 24f))== 0) {
                value = (int) (secondsF / (3600f * 24f));
                desc = shortForm ? context.getString(R.string.short_day) : context.getString(R.string.long_days);
            }
            else
            if ((secondsToFormat % 3600) == 0) {
                value = (int) (secondsF / 3600f);
                desc = shortForm ? context.getString(R.string.short_hour) : context.getString(R.string.long_hours);
            }
            else
            if ((secondsToFormat % 60) == 0) {
                value = (int) (secondsF / 60f);
                desc = shortForm ? context.getString(R.string.short_min) : context.getString(R.string.long_mins);
            }
        }

        return value + " " + desc;
    }

    /**
     * offset is in milliseconds, as TimeZone.getOffset returns it, and is written as GMT±hh:mm
     * with hours wrapped modulo 24. For example, -28,800,000 gives "GMT-08:00", 19,800,000 gives 5
     * h 30 min, or "GMT+05:30", and 0 gives "GMT+00:00".
     */
    public static String formatGmtOffset(int offset) {
        boolean add = (offset >= 0);
        String offsetStr = "GMT" + (add ? "+" : "-");

        int hours = (int) (Math.abs(offset) / MILLIS_PER_HOUR) % 24;
        int mins = (int) (Math.abs(offset) / MILLIS_PER_MINUTE) % 60;
        offsetStr += String.format(Locale.getDefault(), "%s:%s", (hours < 10) ? "0" + hours : hours, (mins < 10) ? "0" + mins : mins);

        return offsetStr;
    }

    public static String gmtOffsetNow(TimeZone tz) {
        // The offset is taken at the current instant, so any DST shift in effect now is included.
        return formatGmtOffset(tz.getOffset(TimeUtils.nowMillis()));
    }

    public static String timeZoneDisplayName() {
        return timeZoneDisplayName(getUserTimeZone());
    }

    public static String timeZoneDisplayName(TimeZone tz) {
        // A null zone is rejected with a localized message instead of failing on getDisplayName.
        if (tz == null)
            throw new IllegalArgumentException(A2DOApplication.getContext().getString(R.string.timezone_not_found));

        return tz.getDisplayName() + ", " + formatGmtOffset(tz.getOffset(TimeUtils.nowMillis()));
    }

    public static String formatDate(TimeZone tz, long dueDateMillis, String format) {
        // Reuses the cached formatter for the pattern only when its zone is the identical TimeZone
        // object. A different instance, even with the same ID, creates a new formatter, which then
        // replaces the cache entry. A formatter keeps the default locale it was built with until
        // it is replaced or clearFormatCache empties the map.
        SimpleDateFormat sdf = FORMAT_CACHE.get(format);
        if ((sdf == null) || (sdf.getTimeZone() != tz)) {
            sdf = new SimpleDateFormat(format, Locale.getDefault());
            sdf.setTimeZone(tz);
        }

        FORMAT_CACHE.put(format, sdf);

        return sdf.format(dueDateMillis);
    }

    public static String formatDate(long dueDateMillis, String format) {
        return formatDate(TimeUtils.getUserTimeZone(), dueDateMillis, format);
    }

    public static String relativeDayLabel(Context context, long dueDateMillis, TimeZone tz) {
        if (isUnset(dueDateMillis))
            return context.getString(R.string.none);

        // Reduces the value to its day start in tz before the checks below.
        long dueDayStart = startOfDayMillis(dueDateMillis, tz);

        // Today is tested first because the tomorrow window of isWithinDays(..., 1) also covers
        // today, so this order decides the label. Dates further out use the locale's best pattern
        // for weekday, day and month.
        if (isToday(dueDayStart, tz)) {
            return context.getString(R.string.today);
        } else if (isWithinDays(dueDayStart, 1, tz)) {
            return context.getString(R.string.tomorrow);
        } else if (isWithinPastDays(dueDayStart, 1, tz)) {
            return context.getString(R.string.yesterday);
        } else {
            return formatDate(tz, dueDayStart, DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEE dd MMM"));
        }
    }

    public static String describeRecurrence(Context context, Task task) {
        if (task == null)
            return "";

        return describeRecurrence(context, task.getRecurrenceType(), task.getRecurrenceValue());
    }

    /**
     * Decodes recurrenceType. 0 means never, and any value up to 127, negatives included, is a
     * weekday bitmask. 256 to 259 mean every recurrenceValue days, weeks, months or years. 260 to
     * 266 mean a weekday, Monday to Sunday, with recurrenceValue as its ordinal in the month. Any
     * other value gives "".
     */
    public static String describeRecurrence(Context context, int recurrenceType, int recurrenceValue) {
        if (recurrenceType == 0)
            return context.getString(R.string.never);
        if (recurrenceType <= 127) {
            if (recurrenceType == 127)
                return context.getString(R.string.every_day);

            boolean firstSet = false;
            List<Integer> selectedDaysNumericList = new ArrayList<Integer>();
            StringBuilder recurrentDaysString = new StringBuilder();

            // Weekday bits, from Monday (0x40) to Sunday (0x01)
            if ((recurrenceType & 0x40) != 0) {
                selectedDaysNumericList.add(1);
            }
            if ((recurrenceType & 0x20) != 0) {
                selectedDaysNumericList.add(2);
            }
            if ((recurrenceType & 0x10) != 0) {
                selectedDaysNumericList.add(3);
            }
            if ((recurrenceType & 8) != 0) {
                selectedDaysNumericList.add(4);
            }
            if ((recurrenceType & 4) != 0) {
                selectedDaysNumericList.add(5);
            }
            if ((recurrenceType & 2) != 0) {
                selectedDaysNumericList.add(6);
            }
            if ((recurrenceType & 1) != 0) {
                selectedDaysNumericList.add(7);
            }

            recurrentDaysString.append(context.getString(R.string.every)).append(" ");

            for (Integer day : selectedDaysNumericList) {
                // firstSet makes the separator appear only between names, never before the first.
                if (firstSet) {
                    recurrentDaysString.append(", ");
                }

                recurrentDaysString.append(context.getString(TimeUtils.weekdayResId(day, true)));
                firstSet = true;
            }

            selectedDaysNumericList.clear();

            return (recurrentDaysString.toString());
        } else if ((recurrenceType >= 260) &&
                (recurrenceType <= 266)) {
            // Maps 260 to 1 (Monday) up through 266 to 7 (Sunday), which is recurrenceType - 259.
            int day = 1;
            switch (recurrenceType) {
                case 260:
                    day = 1;
                    break;
                case 261:
                    day = 2;
                    break;
                case 262:
                    day = 3;
                    break;
                case 263:
                    day = 4;
                    break;
                case 264:
                    day = 5;
                    break;
                case 265:
                    day = 6;
                    break;
                case 266:
                    day = 7;
                    break;
            }

            // For example, type 262 with value 2 reads as the second Wednesday of each month.
            // Values 6 and above, and values below 1, read as "last".
            return (context.getString(R.string.on_a_day_of_each_month_info, TimeUtils.ordinalName(context, recurrenceValue), context.getString(TimeUtils.weekdayResId(day, true))));  //every <ordinal> <weekday> of the month
        } else if ((recurrenceType >= 256) && (recurrenceType <= 259)) {
            switch (recurrenceType) {
                case 256:                  //every <m> days
                    // A value of 1 uses the singular text. For example, type 257 with value 1
                    // gives every_week, while value 3 gives every_weeks filled with "3".
                    if (recurrenceValue == 1)
                        return (context.getString(R.string.every_day));
                    else
                        return (context.getString(R.string.every_days, Integer.toString(recurrenceValue)));
                case 257:                 //every <m> weeks
                    if (recurrenceValue == 1)
                        return (context.getString(R.string.every_week));
                    else
                        return (context.getString(R.string.every_weeks, Integer.toString(recurrenceValue)));
                case 258:                //every <m> months
                    if (recurrenceValue == 1)
                        return (context.getString(R.string.every_month));
                    else
                        return (context.getString(R.string.every_months, Integer.toString(recurrenceValue)));
                case 259:                  //every <m> years
                    if (recurrenceValue == 1)
                        return (context.getString(R.string.every_year));
                    else
                        return (context.getString(R.string.every_years, Integer.toString(recurrenceValue)));
                default:
                    if (recurrenceValue == 1)
                        return (context.getString(R.string.every_day));
                    else
                        return (context.getString(R.string.every_days, Integer.toString(recurrenceValue)));
            }

        }

        return ("");
    }

    /**
     * Describes how a task's recurrence ends: mode 0 means never, 1 means on an end date, and 2
     * means after a number of repetitions. Any other mode gives "". The task must not be null.
     */
    public static String describeRecurrenceEnd(Context context, Task task) {
        String result = "";

        switch (task.getRecurrenceEnds()) {
            case 0:
                result = context.getString(R.string.never);
                break;
            case 1: {
                if (!task.checkCanRepeat(true)) {
                    // When task.checkCanRepeat(true) is false, the end date and now are compared
                    // by their day starts in the task's own zone. Equal day starts read as "ended
                    // today"; otherwise the text is "ends on" with the formatted date.
                    if (startOfDayMillis(task.getRecurrenceEndDate(), task.getDynTimeZone()) - startOfDayMillis(nowMillis(), task.getDynTimeZone()) == 0) {
                        result = context.getString(R.string.ended_today);
                    } else
                        result = context.getString(R.string.ends_on_date, formatDate(task.getDynTimeZone(), task.getRecurrenceEndDate(), "EEE, d MMM, yyyy"));
                } else {
                    result = context.getString(R.string.on_x, formatDate(task.getDynTimeZone(), task.getRecurrenceEndDate(), "EEE, d MMM, yyyy"));
                }
                break;
            }
            case 2: {
                // Counts of 0 or less read as ended, 1 as the last repetition, and larger counts
                // as "ends after n".
                if (task.getRecurrenceRepetitions() <= 0)
                    result = context.getString(R.string.repetitions_have_ended);
                else if (task.getRecurrenceRepetitions() == 1)
                    result = context.getString(R.string.ends_after_last_repetition);
                else
                    result = context.getString(R.string.ends_after_n_repetitions, Integer.toString(task.getRecurrenceRepetitions()));
                break;
            }
        }

        return result;
    }

    public static String formatDateShort(long dateIs) {
        // Unset dates give "". Otherwise the locale's best arrangement of weekday, day, month and
        // two-digit year is used, in the user's zone.
        return isUnset(dateIs) ? "" : formatDate(dateIs, DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEE, dd MMM 'yy"));
    }

    public static String formatDateTime(long dateIs) {
        // The 12/24-hour choice follows the device setting through the application context, while
        // the zone is the user's setting.
        return formatDate(dateIs, DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEE dd MMM, " + (DateFormat.is24HourFormat(A2DOApplication.getContext()) ? "HH:mm" : "hh:mm a")));
    }

    public static String weekdayName(long dateIs, boolean fullForm) {
        return weekdayName(dateIs, fullForm, getUserTimeZone());
    }

    public static String weekdayName(long dateIs, boolean fullForm, TimeZone tz) {
        return formatDate(tz, dateIs, DateFormat.getBestDateTimePattern(Locale.getDefault(), fullForm ? "EEEE" : "EEE"));
    }

    public static String formatTime(long timeIs, TimeZone tz) {
        return formatDate(tz, timeIs, DateFormat.getBestDateTimePattern(Locale.getDefault(), (DateFormat.is24HourFormat(A2DOApplication.getContext()) ? "HH:mm" : "hh:mm a")));
    }

    public static String formatTime(long timeIs) {
        return formatDate(timeIs, DateFormat.getBestDateTimePattern(Locale.getDefault(), (DateFormat.is24HourFormat(A2DOApplication.getContext()) ? "HH:mm" : "hh:mm a")));
    }

    public static String formatTimeOrNone(Context context, long timeIs, TimeZone tz) {
        // Both 0 and unset values read as "none".
        return (timeIs == 0 || isUnset(timeIs)) ? context.getString(R.string.none) : formatTime(timeIs, tz);
    }

    public static void clearFormatCache() {
        // The next formatDate call for each pattern builds a new formatter with the default locale
        // in effect at that time.
        FORMAT_CACHE.clear();
    }

    /**
     * Returns the day of {@code dateMillis} at the time of day taken from {@code timeMillis},
     * both read in {@code tz}. Without a time, the start of that day is returned.
     */
    public static long combineDateAndTime(long timeMillis, long dateMillis, TimeZone tz) {
        // Only exactly NO_DATE_MILLIS means "no time". 0 and other unset values go through
        // timeOfDay, which returns midnight, so the date comes back at 00:00 through
        // withTimeMillis.
        LocalTime lt = timeMillis == NO_DATE_MILLIS ? null : timeOfDay(timeMillis, tz);
        return lt == null ? startOfDayMillis(dateMillis, tz) : withTimeMillis(dateMillis, lt, tz);
    }

    /**
     * Same as {@link #combineDateAndTime(long, long, TimeZone)} in the user's time zone.
     */
    public static long combineDateAndTime(long timeMillis, long dateMillis) {
        return combineDateAndTime(timeMillis, dateMillis, getUserTimeZone());
    }

    /**
     * Returns the day of {@code dateMillis} at the time of day taken from {@code timeMillis},
     * both read in {@code tz}. Without a time, the start of that day is returned.
     */
    public static long combineTimeAndDate(long dateMillis, long timeMillis, TimeZone tz) {
        // Same logic as combineDateAndTime but with the date and time parameters in the opposite
        // order, so callers must pass the two arguments in the order this signature declares.
        LocalTime lt = timeMillis == NO_DATE_MILLIS ? null : timeOfDay(timeMillis, tz);
        return lt == null ? startOfDayMillis(dateMillis, tz) : withTimeMillis(dateMillis, lt, tz);
    }

    /**
     * Reads {@code millis} as a wall-clock time in UTC and returns the same wall-clock time
     * in the time zone {@code tz}, one hour later when it falls into a DST gap there.
     *
     * @param tz        - the target time zone, the user's time zone when null
     * @param millis    - the time (in seconds or milliseconds, depending on the {@code isSeconds} parameter)
     * @param isSeconds - whether {@code millis} is in seconds
     * @return milliseconds, or 0 for an unset value
     */
    public static long utcToZoneMillis(TimeZone tz, long millis, boolean isSeconds) {
        // Unset input is checked before the seconds conversion and gives 0, not the sentinel.
        if (isUnset(millis))
            return 0;

        if (tz == null)
            tz = TimeUtils.getUserTimeZone();

        long utcMillis = isSeconds ? millis * 1000 : millis;
        DateTimeZone utc = DateTimeZone.UTC;
        // Reads the wall-clock fields in UTC. A value showing 09:00 in UTC becomes the instant
        // when tz shows 09:00; for a zone eight hours behind UTC, that is 17:00 UTC.
        LocalDateTime input = new LocalDateTime(utcMillis, utc);
        DateTimeZone localTz = DateTimeZone.forTimeZone(tz);

        if (localTz.isLocalDateTimeGap(input)) {
            // A wall time that does not exist in tz is moved one hour later. This is a single
            // step, unlike the loops in withTime and dayStartDateTime.
            input = new LocalDateTime(utcMillis + TimeUtils.MILLIS_PER_HOUR, utc);
        }

        DateTime userTzValue = input.toDateTime(localTz);

        return userTzValue.getMillis();
    }

    public static long utcToZoneMillis(TimeZone tz, long millis) {
        return utcToZoneMillis(tz, millis, false);
    }

    /**
     * The inverse of utcToZoneMillis: it reads millis as a wall time in tz and returns the instant
     * when UTC shows the same wall time. The input is always milliseconds, and isSeconds only
     * divides the result by 1000. Unset input gives 0, and a null tz means the user's zone.
     */
    public static long zoneToUtcMillis(TimeZone tz, long millis, boolean isSeconds) {
        if (isUnset(millis))
            return 0;

        if (tz == null)
            tz = getUserTimeZone();

        LocalDateTime input = new LocalDateTime(millis, DateTimeZone.forTimeZone(tz));
        DateTime utcValue = input.toDateTime(DateTimeZone.UTC);

        long result = utcValue.getMillis();

        return isSeconds ? result / 1000 : result;
    }

    public static long zoneToUtcMillis(TimeZone tz, long millis) {
        return zoneToUtcMillis(tz, millis, false);
    }

    public static long dateToMillis(LocalDate date, TimeZone tz, boolean endOfDay) {
        DateTimeZone taskTimeZone = DateTimeZone.forTimeZone(tz);
        // combineLocal moves a missing wall time forward by whole hours, so the DateTime
        // constructor below receives a local time that exists in the zone. With endOfDay,
        // 23:59:59.999 is used instead of 00:00.
        LocalDateTime ldt = combineLocal(date, endOfDay ? new LocalTime(23, 59, 59, 999) : new LocalTime(0, 0, 0, 0), taskTimeZone);
        DateTime dateTime = new DateTime(ldt.getYear(), ldt.getMonthOfYear(), ldt.getDayOfMonth(), ldt.getHourOfDay(), ldt.getMinuteOfHour(), ldt.getSecondOfMinute(), ldt.getMillisOfSecond(), taskTimeZone);
        return dateTime.getMillis();
    }

    public static long dateToMillis(LocalDate date) {
        return dateToMillis(date, getUserTimeZone());
    }

    public static long dateToMillis(LocalDate date, boolean endOfDay) {
        return dateToMillis(date, getUserTimeZone(), endOfDay);
    }

    public static long dateToMillis(LocalDate date, TimeZone tz) {
        return dateToMillis(date, tz, false);
    }

    /**
     * A Calendar set to now in the user's time zone.
     */
    public static Calendar newCalendar() {
        return Calendar.getInstance(getUserTimeZone());
    }

    /**
     * The seven weekday names of the locale, Monday or Sunday first, short ("Mon") or full.
     */
    public static String[] getWeekdayNames(boolean startOnMonday, Locale locale, boolean shortNames) {
        // DateFormatSymbols arrays are indexed by Calendar constants 1 to 7 with Sunday first, and
        // index 0 is unused. With startOnMonday, i=0 gives (2-1+0)%7+1 = 2 (Monday) and i=6 gives
        // 7%7+1 = 1 (Sunday). Otherwise i%7+1 runs from Sunday (1) to Saturday (7).
        java.text.DateFormatSymbols symbols = new java.text.DateFormatSymbols(locale);
        String[] names = shortNames ? symbols.getShortWeekdays() : symbols.getWeekdays();
        String[] result = new String[7];
        for (int i = 0; i < 7; i++)
            result[i] = names[(startOnMonday ? Calendar.MONDAY - 1 + i : i) % 7 + 1];
        return result;
    }

    public static TimeZone getUserTimeZone() {
        String zId = A2DOApplication.getSettings().getTimezone();
        // An empty setting resolves to the device default, and that zone's ID is written back to
        // settings. Later calls then treat it as a fixed ID and no longer follow device changes.
        if (TextUtils.isEmpty(zId)) {
            cachedTimeZone = TimeZone.getDefault();
            A2DOApplication.getSettings().setTimezone(cachedTimeZone.getID());
        } else {
            TimeZone tz = TimeZone.getDefault();
            // In follow-device mode, the cache is refreshed only when the device zone's ID differs
            // from the cached one; when they match, the cached zone is returned below.
            if ((zId.equals(TIMEZONE_DEFAULT_KEY)) &&
                    (cachedTimeZone == null || !cachedTimeZone.getID().equals(tz.getID()))) {
                cachedTimeZone = TimeZone.getDefault();
                return cachedTimeZone;
            }

            // An explicit ID is looked up again only when it differs from the cached zone's ID.
            // TimeZone.getTimeZone returns GMT for IDs it does not recognise.
            if ((!zId.equals(TIMEZONE_DEFAULT_KEY)) &&
                    (cachedTimeZone == null || !cachedTimeZone.getID().equals(zId))) {
                cachedTimeZone = TimeZone.getTimeZone(zId);
            }
        }

        return cachedTimeZone;
    }


    public static String getUserTimeZoneId() {
        return getUserTimeZone().getID();
    }

    public static boolean isUserTimeZone(TimeZone tz) {
        // Compares by ID, so two different TimeZone instances for the same zone match.
        return tz.getID().equals(getUserTimeZoneId());
    }

    public static int getWeekStartIndex() {
        return getWeekStartIndex(getUserTimeZone());
    }

    public static int getWeekStartIndex(TimeZone tz) {
        // java.util.Calendar values:
        // MONDAY = 2
        // TUESDAY = 3
        // WEDNESDAY = 4
        // THURSDAY = 5
        // FRIDAY = 6
        // SATURDAY = 7
        // SUNDAY = 1 - beware - this is 1, not 8
        // This has to map to:
        // MONDAY = 1..
        // SUNDAY = 7

        int dayOfWeek = Calendar.getInstance(tz == null ? getUserTimeZone() : tz).getFirstDayOfWeek();
        // A nonzero setting replaces the first weekday of the Calendar instance; it is read as a
        // Calendar weekday constant.
        int firstDayOfWeekSetting = A2DOApplication.getSettings().getStartOfWeek();
        if (firstDayOfWeekSetting != 0) {
            dayOfWeek = firstDayOfWeekSetting;
        }

        // Maps Calendar constants to 1 (Monday) through 7 (Sunday). Calendar.SUNDAY and any value
        // not listed give 7.
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                return 1;
            case Calendar.TUESDAY:
                return 2;
            case Calendar.WEDNESDAY:
                return 3;
            case Calendar.THURSDAY:
                return 4;
            case Calendar.FRIDAY:
                return 5;
            case Calendar.SATURDAY:
                return 6;
            default:
                return 7;

        }

    }

    public static int getWeekStartCalendarValue() {
        return getWeekStartCalendarValue(getUserTimeZone());
    }

    public static int getWeekStartCalendarValue(TimeZone tz) {
        // The inverse of getWeekStartIndex. Index 7, and any other value not listed, gives
        // Calendar.SUNDAY.
        switch (getWeekStartIndex(tz)) {
            case 1:
                //monday
                return Calendar.MONDAY;
            case 2:
                //tuesday
                return Calendar.TUESDAY;
            case 3:
                //wednesday
                return Calendar.WEDNESDAY;
            case 4:
                //thursday
                return Calendar.THURSDAY;
            case 5:
                //friday
                return Calendar.FRIDAY;
            case 6:
                //saturday
                return Calendar.SATURDAY;
            default:
                //sunday
                return Calendar.SUNDAY;
        }
    }

    public static int yearOf(long now) {
        return yearOf(now, getUserTimeZone());
    }

    public static int yearOf(long now, TimeZone tz) {
        // The calendar year of the instant as read in tz.
        return new LocalDate(now, DateTimeZone.forTimeZone(tz)).getYear();
    }

    /**
     * Moves to the first day of the following month in tz, keeping the time of day. When weekday
     * is 0 or more, it then moves forward to the first day with that Joda weekday (1 Monday to 7
     * Sunday). A negative weekday leaves the result on the first of the month.
     */
    public static long nextMonthWeekday(long date, int weekday, TimeZone tz) {
        long output = date;
        MutableDateTime input = (new DateTime(date, DateTimeZone.forTimeZone(tz))).toMutableDateTime();
        input.setMillis(date);
        // Setting day 1 before adding a month keeps the month length from clamping the date; from
        // the 31st, adding one month first could land on the 30th or 28th.
        input.setDayOfMonth(1); // Start at beginning of month

        // Move the month forward
        input.addMonths(1);
        long firstDay = input.getMillis();

        if (weekday >= 0) {
            // Start at beginning of month
            input.setMillis(firstDay);
            // Move to correct week
            int currentDayOfWeek = input.getDayOfWeek();
            // For example, if the first of the month is a Wednesday (3) and weekday is 5,
            // (7-3+5)%7 = 2, giving Friday the 3rd. Weekday 0 and weekday 7 both give Sunday.
            int daysForward = (7 - currentDayOfWeek + weekday) % 7;
            input.addDays(daysForward);
        }
        output = input.getMillis();

        return output;
    }

    public static LocalTime timeOfDay(long time, TimeZone tz) {
        // An unset value gives midnight. Seconds and milliseconds are dropped from the result.
        if (isUnset(time))
            return new LocalTime(0, 0);

        DateTime dt = new DateTime(time, DateTimeZone.forTimeZone(tz));

        return new LocalTime(dt.getHourOfDay(), dt.getMinuteOfHour());
    }

    public static LocalTime timeOfDay(long time) {
        return timeOfDay(time, getUserTimeZone());
    }

    private static String ordinalName(Context context, int value) {
        // 1 to 5 give first through fifth, and 6 and any other value give "last".
        switch (value) {
            case 1:
                return context.getString(R.string.first);
            case 2:
                return context.getString(R.string.second);
            case 3:
                return context.getString(R.string.third);
            case 4:
                return context.getString(R.string.forth);
            case 5:
                return context.getString(R.string.fifth);
            case 6:
                return context.getString(R.string.last);
            default:
                return context.getString(R.string.last);

        }
    }

    public static int daysBetween(long fromMillis, long toMillis) {
        return daysBetween(fromMillis, toMillis, getUserTimeZone());
    }

    public static int daysBetween(long fromMillis, long toMillis, TimeZone tz) {
        if (tz == null)
            tz = getUserTimeZone();
        // Swapping the arguments makes the order irrelevant, so the result is never negative.
        if (fromMillis > toMillis) {
            long swapped = fromMillis;
            fromMillis = toMillis;
            toMillis = swapped;
        }
        DateTime dtFrom = dayStartDateTime(fromMillis, false, tz);
        DateTime dtTo = dayStartDateTime(toMillis, false, tz);

        // Compares calendar dates in tz, not elapsed time. For example, 23:00 one day to 01:00 the
        // next counts as 1 day even though only two hours pass.
        Days dd = Days.daysBetween(dtFrom.toLocalDate(), dtTo.toLocalDate());

        return dd.getDays();
    }

    public static long daysFromNowMillis(int nDays) {
        return addPeriod(nDays, 0, 0, 0, nowMillis(), getUserTimeZone());
    }

    public static long addDays(int nDays, long baseMillis) {
        return addPeriod(nDays, 0, 0, 0, baseMillis, getUserTimeZone());
    }

    public static long addDays(int nDays, long baseMillis, TimeZone tz) {
        return addPeriod(nDays, 0, 0, 0, baseMillis, tz);
    }

    public static long addPeriod(int days, int weeks, int months, int years, long baseMillis) {
        return addPeriod(days, weeks, months, years, baseMillis, getUserTimeZone());
    }

    /**
     * Adds years, then months, weeks and days on the calendar in tz, and returns the start of the
     * resulting day, which drops the time of day. The order matters at month ends: January 31 plus
     * one month lands on the last day of February, and any days are added from there.
     */
    public static long addPeriod(int days, int weeks, int months, int years, long baseMillis, TimeZone tz) {
        DateTimeZone taskTimeZone = DateTimeZone.forTimeZone(tz);
        MutableDateTime cal = new MutableDateTime(baseMillis, taskTimeZone);
        cal.addYears(years);
        cal.addMonths(months);
        cal.addWeeks(weeks);
        cal.addDays(days);

        return startOfDayMillis(cal.getMillis(), tz);
    }

    public static long truncateToMinute(long dateMillis) {
        return truncateToMinute(dateMillis, null);
    }

    public static long truncateToMinute(long dateMillis, TimeZone tz) {
        // Unset values are returned unchanged, and a null tz means the user's zone.
        if (isUnset(dateMillis))
            return dateMillis;

        if (tz == null)
            tz = getUserTimeZone();

        MutableDateTime input = new MutableDateTime(dateMillis, DateTimeZone.forTimeZone(tz));
        // Clears seconds and milliseconds, so 10:15:42.300 becomes 10:15:00.000 in tz.
        input.setSecondOfMinute(0);
        input.setMillisOfSecond(0);

        return input.getMillis();
    }

    public static boolean isStartOfDay(long dueDateMillis, TimeZone tz) {
        // True only when the value equals its own computed day start. On a day whose first valid
        // hour is 01:00, that is the value compared against. Unset values come back unchanged from
        // dayStartDateTime, so they also count as a start of day.
        return (dueDateMillis == startOfDayMillis(dueDateMillis, tz));
    }

    /**
     * Keeps the wall-clock reading of time in tz and returns the instant showing the same reading
     * in the user's zone. Unset values, and zones whose ID equals the user's, are returned
     * unchanged.
     */
    public static long toUserTimeZone(long time, TimeZone tz) {
        if (isUnset(time))
            return time;

        if (tz == null)
            tz = getUserTimeZone();

        if (tz.getID().equals(getUserTimeZoneId()))
            return time;

        LocalDateTime input = new LocalDateTime(time, DateTimeZone.forTimeZone(tz));
        DateTime output = input.toDateTime(DateTimeZone.forTimeZone(getUserTimeZone()));

        return output.getMillis();
    }


    /**
     * Joins a date and a time into one wall time, then moves it forward an hour at a time until
     * the zone accepts it, so DST gaps never produce a missing local time.
     */
    private static LocalDateTime combineLocal(LocalDate date, LocalTime time, DateTimeZone zone) {
        LocalDateTime requested = new LocalDateTime(
                date.getYear(),
                date.getMonthOfYear(),
                date.getDayOfMonth(),
                time.getHourOfDay(),
                time.getMinuteOfHour(),
                time.getSecondOfMinute(),
                time.getMillisOfSecond());
        // Run forward in time from the requested time until we hit an allowed time
        while (zone.isLocalDateTimeGap(requested)) {
            requested = requested.plusHours(1);
        }
        return requested;
    }

    // ---------------------------------------------------- JodaTime -----------------------------------------------------------------------------------------------

    public static boolean isUnset(long dateMillis) {
        // Both 0 and any value from NO_DATE_MILLIS upward mean "no date". Negative values count as
        // set.
        return ((dateMillis >= NO_DATE_MILLIS) || (dateMillis == 0));
    }

    public static boolean isNoTimeValue(long timeValue) {
        // True for either packed "no time" sentinel, NO_TIME_VALUE or -1.
        return ((timeValue == NO_TIME_VALUE) || (timeValue == -1));
    }

    public static int weekdayResId(int forDayNumeric, boolean shortVersion) {

        // Day numbers run from 1 (Monday) to 7 (Sunday), matching Joda's getDayOfWeek. Any other
        // number falls back to the Monday string.
        switch (forDayNumeric) {
            case 1:
                return (shortVersion ? R.string.mon_small : R.string.mon);
            case 2:
                return (shortVersion ? R.string.tue_small : R.string.tue);
            case 3:
                return (shortVersion ? R.string.wed_small : R.string.wed);
            case 4:
                return (shortVersion ? R.string.thu_small : R.string.thu);
            case 5:
                return (shortVersion ? R.string.fri_small : R.string.fri);
            case 6:
                return (shortVersion ? R.string.sat_small : R.string.sat);
            case 7:
                return (shortVersion ? R.string.sun_small : R.string.sun);
            default:
                return (shortVersion ? R.string.mon_small : R.string.mon);
        }
    }
}
