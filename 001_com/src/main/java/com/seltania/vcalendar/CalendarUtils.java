/*
 * Static Joda-Time helpers for the month views: the length of a month, the first and last
 * millisecond of the day that contains an instant, and a same-day check that tolerates null. Each
 * method that takes a zone goes through zone(), so a null TimeZone means Joda's default zone.
 */
package com.seltania.vcalendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

import java.util.TimeZone;

/**
 * Day and month arithmetic of the month views (months 1..12).
 */
public class CalendarUtils {

    public static int getDaysInMonth(int month, int year) {
        return new LocalDate(year, month, 1).dayOfMonth().getMaximumValue();
    }

    public static DateTime getStartOfDay(long millis, TimeZone timeZone) {
        return new DateTime(millis, zone(timeZone)).withTimeAtStartOfDay();
    }

    public static DateTime getEndOfDay(long millis, TimeZone timeZone) {
        // The start of the next day minus one millisecond, so the end is inclusive, e.g.
        // 23:59:59.999 on a day that has no DST shift.
        return new DateTime(millis, zone(timeZone)).withTimeAtStartOfDay().plusDays(1).minusMillis(1);
    }

    public static boolean isSameDay(LocalDate first, LocalDate second) {
        // False when first is null, and also when only second is null, because equals(null) is
        // false.
        return first != null && first.equals(second);
    }

    private static DateTimeZone zone(TimeZone timeZone) {
        return timeZone == null ? DateTimeZone.getDefault() : DateTimeZone.forTimeZone(timeZone);
    }
}
