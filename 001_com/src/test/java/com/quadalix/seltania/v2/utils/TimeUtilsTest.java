/*
 * Checks TimeUtils conversions between clock strings and HHMM integers (hours times 100 plus
 * minutes). It also checks its day and period arithmetic in Europe/Berlin, with the expected
 * instants built independently through Joda-Time DateTime values.
 */
package com.quadalix.seltania.v2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

import java.util.TimeZone;

public class TimeUtilsTest {

    /**
     * Both constants name the same region: TimeUtils is given the java.util TimeZone, while the
     * Joda DateTimeZone builds the expected instants.
     */
    private static final TimeZone BERLIN = TimeZone.getTimeZone("Europe/Berlin");
    private static final DateTimeZone BERLIN_Z = DateTimeZone.forID("Europe/Berlin");

    @Test
    public void timeStringsParseTwelveAndTwentyFourHourForms() {
        assertEquals(1430, TimeUtils.parseTimeString("2:30 pm", false));
        assertEquals(1215, TimeUtils.parseTimeString("12:15 pm", false));
        // an am/pm suffix wins over the 24-hour flag
        assertEquals(905, TimeUtils.parseTimeString("9:05 a.m.", true));
        // 24:00 wraps to 0 rather than 2400, and an empty string gives the NO_TIME_VALUE sentinel
        // instead of a time.
        assertEquals(0, TimeUtils.parseTimeString("24:00", true));
        assertEquals(TimeUtils.NO_TIME_VALUE, TimeUtils.parseTimeString("", true));
        // A string with no colon parses to 0 here, not to 1430.
        assertEquals(0, TimeUtils.parseTimeString("1430", true));

        // Hour 0 prints as 12 in the 12-hour form, so 5, meaning 00:05, gives "12:05 am".
        assertEquals("12:05 am", TimeUtils.formatTimeString(5, false));
        assertEquals("2:30 pm", TimeUtils.formatTimeString(1430, false));
        assertEquals("14:30", TimeUtils.formatTimeString(1430, true));
        assertEquals("", TimeUtils.formatTimeString(TimeUtils.NO_TIME_VALUE, true));
    }

    @Test
    public void twelveAmIsMidnightAndMinutesKeepTheirDigits() {
        assertEquals(15, TimeUtils.parseTimeString("12:15 am", false));
        assertEquals(1430, TimeUtils.parseTimeString("2:30pm", false));
        assertEquals("14:05", TimeUtils.formatTimeString(1405, true));
    }

    @Test
    public void dayOffsetsMoveByCalendarDaysAcrossDaylightSaving() {
        // 28 March 2026 is the Saturday before the last Sunday of March, when Berlin clocks jump
        // from 02:00 to 03:00.
        long saturdayNoon = new DateTime(2026, 3, 28, 12, 0, BERLIN_Z).getMillis();
        long sundayStart = TimeUtils.dayOffsetMillis(saturdayNoon, 1, false, BERLIN);
        long mondayStart = TimeUtils.dayOffsetMillis(saturdayNoon, 2, false, BERLIN);

        assertEquals(new DateTime(2026, 3, 29, 0, 0, BERLIN_Z).getMillis(), sundayStart);
        // the day of the clock change is 23 hours long
        assertEquals(23 * TimeUtils.MILLIS_PER_HOUR, mondayStart - sundayStart);
        // With the third argument true, the offset gives the last millisecond of the target day
        // instead of its start.
        assertEquals(new DateTime(2026, 3, 29, 23, 59, 59, 999, BERLIN_Z).getMillis(),
                TimeUtils.dayOffsetMillis(saturdayNoon, 1, true, BERLIN));
    }

    @Test
    public void periodsClampToMonthEndBeforeAddingDays() {
        long jan31 = new DateTime(2026, 1, 31, 15, 0, BERLIN_Z).getMillis();

        // February 2026 has no 31st, so 31 January plus one month clamps to 28 February and the
        // 15:00 time drops to midnight. In the next line the first argument of 1 moves the result
        // one day further, to 1 March.
        assertEquals(new DateTime(2026, 2, 28, 0, 0, BERLIN_Z).getMillis(), TimeUtils.addPeriod(0, 0, 1, 0, jan31, BERLIN));
        assertEquals(new DateTime(2026, 3, 1, 0, 0, BERLIN_Z).getMillis(), TimeUtils.addPeriod(1, 0, 1, 0, jan31, BERLIN));
    }

    @Test
    public void zeroAndTheNoDateValueCountAsUnset() {
        assertTrue(TimeUtils.isUnset(0));
        assertTrue(TimeUtils.isUnset(TimeUtils.NO_DATE_MILLIS));
        assertFalse(TimeUtils.isUnset(new DateTime(2026, 1, 1, 0, 0, BERLIN_Z).getMillis()));
    }
}
