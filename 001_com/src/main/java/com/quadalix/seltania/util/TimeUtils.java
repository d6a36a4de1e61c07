/*
 * Turns epoch-millisecond timestamps into day boundaries, day offsets, zone-shifted values and
 * display labels for tasks, alarms and recurrences, always in the device's default time zone. Most
 * public methods are thin wrappers that either create a fresh Calendar or take one from the
 * caller, then pass it on to boundaryAfterUnitsFrom, startOfDayOrMidday or zoneOffsetForMillis.
 * Methods that take a Calendar overwrite its time, so afterwards the caller's Calendar holds the
 * last instant computed. Values equal to zero, or at or above noDateThresholdMillis, count as "no
 * date" through isUnset, and many methods return early on them. Formatting goes through shared
 * static SimpleDateFormat instances and a cache keyed by pattern.
 */
package com.quadalix.seltania.util;

import android.content.Context;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.model.entity.DayOfWeek;
import com.quadalix.seltania.model.entity.Task;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
	/**
	 * Returned by nextAlarmMillis when no date anchors a relative alarm; it lies above
	 * noDateThresholdMillis, so isUnset also treats it as no date.
	 */
	public static final long farFutureMillis = 6406192800000L;
	/**
	 * isUnset treats any value at or above this as no date.
	 */
	public static final long noDateThresholdMillis = 6306192800000L;
	/**
	 * nextAlarmMillis treats alarm times above this as absolute epoch millis, and times at or
	 * below it as seconds after the start of a reference day.
	 */
	public static final long absoluteTimeThreshold = 50000000L;

	public static final long oneMinuteMillis = 60 * 1000;
	public static final long oneHourMillis = 60 * 60 * 1000;
	/**
	 * One 24-hour day; daysBetween divides by it.
	 */
	protected static final long oneDayMillis = 86400000L;
	/**
	 * These formatters are shared by every caller and keep the default locale that was current
	 * when the class loaded.
	 */
	private static SimpleDateFormat shortWeekdayFormat = new SimpleDateFormat("EEE");
	private static SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat("d");

	private static SimpleDateFormat longDateFormat = new SimpleDateFormat("EEEE dd MMM, yyyy");

	private static SimpleDateFormat shortDateFormat = new SimpleDateFormat("EEE dd MMM");

	private static SimpleDateFormat longDateTimeFormat = new SimpleDateFormat("EEEE dd MMM @ HH:mm");

	private static SimpleDateFormat timeOfDayFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Maps a pattern string to its SimpleDateFormat; formatMillis fills it lazily and never
	 * removes entries.
	 */
	private static HashMap formatCache = new HashMap();

	//================================================================================
	// Getter
	//--------------------------------------------------------------------------------

	public static int getCalendarField(long date, int field) {
		// Fields come from the default zone, e.g. Calendar.DAY_OF_WEEK gives 1 (Sunday) through 7
		// (Saturday).
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date);

		return cal.get(field);
	}

	//================================================================================
	// Beginnings/Endings
	//--------------------------------------------------------------------------------

	public static long startOfTomorrow() {
		return tomorrowBoundary(false);
	}

	public static long startOfDayInDays(int dayOffset) {
		return dayBoundaryFromNow(dayOffset, false);
	}

	public static long boundaryAfterUnits(int offset, int units, boolean endOfDay, Calendar _cal) {
		// Same as boundaryAfterUnitsFrom, anchored at the current time.
		return boundaryAfterUnitsFrom(offset, System.currentTimeMillis(), units, endOfDay, _cal);
	}

	/**
	 * Moves the date by the given amount of calendar units and sets the time to the start or end of that day.
	 */
	public static long boundaryAfterUnitsFrom(int offset, long date, int units, boolean endOfDay, Calendar _cal) {
		// The unit is added before the time is clamped, so offset 1 with Calendar.MONTH from Jan
		// 31 14:00 lands on the last day of February, then moves to 00:00:00.000 or 23:59:59.999.
		_cal.setTimeInMillis(date);
		_cal.add(units, offset);
		_cal.set(Calendar.HOUR_OF_DAY, endOfDay ? 23 : 0);
		_cal.set(Calendar.MINUTE, endOfDay ? 59 : 0);
		_cal.set(Calendar.SECOND, endOfDay ? 59 : 0);
		_cal.set(Calendar.MILLISECOND, endOfDay ? 999 : 0);

		return _cal.getTimeInMillis();
	}

	public static long boundaryBeforeDaysFrom(int offset, long date, boolean endOfDay, Calendar _cal) {
		// The offset is negated, so offset 2 means two days earlier.
		return boundaryAfterUnitsFrom(-offset, date, Calendar.DATE, endOfDay, _cal);
	}

	public static long startOfDayOffsetIn(int dayOffset, Calendar _cal) {
		return dayBoundary(dayOffset, false, _cal);
	}

	public static long dayBoundaryFromNow(int dayOffset, boolean endOfDay) {
		return dayBoundary(dayOffset, endOfDay, Calendar.getInstance());
	}

	/**
	 * Counts forward from now: 0 is today, 1 is tomorrow, -1 is yesterday.
	 */
	public static long dayBoundary(int dayOffset, boolean endOfDay, Calendar cal) {
		return boundaryAfterUnits(dayOffset, Calendar.DATE, endOfDay, cal);
	}

	public static long zoneOffsetForMillis(long date) {
		// Starts at local midnight on 1970-01-01 and adds date, so the calendar's fields show
		// roughly the wall clock that date reads as in UTC; getOffset then gives the zone's raw
		// plus daylight offset for that local date and time.
		TimeZone timezone = TimeZone.getDefault();
		final Calendar calendar = Calendar.getInstance(timezone);
		calendar.set(1970, 0, 1, 0, 0, 0);

		// Calendar does only allow adding integers-- so if we are larger we have
		// to add iteratively.
		while (date > Integer.MAX_VALUE) {
			calendar.add(Calendar.MILLISECOND, Integer.MAX_VALUE);
			date -= Integer.MAX_VALUE;
		}

		// The loop leaves at most Integer.MAX_VALUE, so the cast cannot overflow; negative dates
		// skip the loop and are added directly.
		calendar.add(Calendar.MILLISECOND, (int) date);

		// TimeZone.getOffset wants the local time of day in milliseconds as its last argument.
		int millis = calendar.get(Calendar.MILLISECOND) + calendar.get(Calendar.SECOND) * 1000 + calendar.get(Calendar.MINUTE) * 60 * 1000 + calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;

		int offset = timezone.getOffset(calendar.get(Calendar.ERA), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
		                                calendar.get(Calendar.DAY_OF_WEEK), millis);

		return offset;
	}

	//================================================================================
	// Offsets
	//--------------------------------------------------------------------------------

	public static long nextWeekdayStart(long date, int dayNr, Calendar _cal) {
		// The day of month in date is ignored: the result is the first day of the following month
		// whose DAY_OF_WEEK equals dayNr (1 Sunday to 7 Saturday), keeping date's time of day.
		_cal.setTimeInMillis(date);
		_cal.set(Calendar.DATE, 1);
		_cal.add(Calendar.MONTH, 1);
		// Forces the calendar to recompute all fields, including DAY_OF_WEEK, before it is read.
		_cal.setTimeInMillis(_cal.getTimeInMillis());

		// For dayNr 1..7 the result after the modulo is 0..6; e.g. the 1st is a Wednesday (4) and
		// dayNr is Monday (2): 7-4+2 = 5, giving the 6th; if the 1st already matches, 7 % 7 = 0.
		int delta = 7 - _cal.get(Calendar.DAY_OF_WEEK) + dayNr;
		delta %= 7;

		_cal.add(Calendar.DATE, delta);

		return _cal.getTimeInMillis();
	}

	public static long copyHourAndMinute(long dst, long src) {
		return copyHourAndMinuteWith(dst, src, Calendar.getInstance(), Calendar.getInstance());
	}

	/**
	 * Keeps dst's calendar date, takes src's hour and minute, and sets seconds to zero.
	 */
	public static long copyHourAndMinuteWith(long dst, long src, Calendar dstCal, Calendar srcCal) {
		dstCal.setTimeInMillis(dst);
		srcCal.setTimeInMillis(src);

		dstCal.set(Calendar.HOUR_OF_DAY, srcCal.get(Calendar.HOUR_OF_DAY));
		dstCal.set(Calendar.MINUTE, srcCal.get(Calendar.MINUTE));
		dstCal.set(Calendar.SECOND, 0);

		return dstCal.getTimeInMillis();
	}

	//================================================================================
	// Start of day/millis
	//--------------------------------------------------------------------------------

	public static long startOfDay(long date, Calendar _cal) {
		return startOfDayOrMidday(date, _cal, false);
	}

	/**
	 * hours12 set gives 12:00 noon on the same day instead of midnight.
	 */
	public static long startOfDayOrMidday(long date, Calendar _cal, boolean hours12) {
		_cal.setTimeInMillis(date);
		_cal.set(Calendar.HOUR_OF_DAY, hours12 ? 12 : 0);
		_cal.set(Calendar.MINUTE, 0);
		_cal.set(Calendar.SECOND, 0);
		_cal.set(Calendar.MILLISECOND, 0);

		return _cal.getTimeInMillis();
	}

	public static long startOfDayOrMiddayNow(long date, boolean _12hrs) {
		return startOfDayOrMidday(date, Calendar.getInstance(), _12hrs);
	}

	//================================================================================
	// Alarms
	//--------------------------------------------------------------------------------

	public static long nextAlarmMillis(Alarm alarm, long refDate, long dueDate) {
		// Example: a relative value of 32400 with refDate unset and a set dueDate gives the start
		// of the due day plus 32,400,000 ms, i.e. 09:00 that day; with both dates unset the result
		// is farFutureMillis.
		return alarm.getNextAlarmTime() > absoluteTimeThreshold ? alarm.getNextAlarmTime() : /* Absolute alarm */
				(isUnset(refDate) ? (isUnset(dueDate) ? farFutureMillis : startOfDayNow(dueDate) + alarm.getNextAlarmTime() * 1000L) : startOfDayNow(refDate) + alarm.getNextAlarmTime() * 1000L);
	}

	public static long startOfTomorrowIn(Calendar cal) {
		return tomorrowBoundaryIn(false, cal);
	}

	public static long toUtcMillis(Calendar _cal, long millis) {
		// Unset inputs become 0; otherwise millis moves forward by the zone offset, e.g. by
		// 7,200,000 ms in a zone two hours ahead of UTC. fromUtcMillis undoes this.
		return isUnset(millis) ? 0 : (zoneOffsetForMillis(millis) + millis);
	}

	public static long tomorrowBoundary(boolean endOfDay) {
		return tomorrowBoundaryIn(endOfDay, Calendar.getInstance());
	}

	public static long tomorrowBoundaryIn(boolean endOfDay, Calendar cal) {
		return dayBoundary(1, endOfDay, cal);
	}

	//================================================================================
	// Formatting
	//--------------------------------------------------------------------------------

	public static String formatMillis(long millis, String format) {
		// A pattern that SimpleDateFormat rejects throws from its constructor, and nothing is
		// cached.
		SimpleDateFormat formatter = (SimpleDateFormat) formatCache.get(format);
		if (formatter == null) {
			formatter = new SimpleDateFormat(format);
			if (formatter != null) formatCache.put(format, formatter);
		}

		return formatter != null ? formatter.format(new Date(millis)) : "";
	}

	/**
	 * bit must be exactly one flag of the weekday mask recurrenceLabel uses (0x40 Monday down to
	 * 0x01 Sunday); combined or other values give an empty string.
	 */
	public static String dayOfWeekBitLabel(Context context, int bit) {
		String result = "";
		switch (bit) {
			case 0x40:
				result = context.getString(R.string.label_day_short_mon);
				break;
			case 0x20:
				result = context.getString(R.string.label_day_short_tue);
				break;

			case 0x10:
				result = context.getString(R.string.label_day_short_wed);
				break;
			case 0x08:
				result = context.getString(R.string.label_day_short_thu);
				break;

			case 0x04:
				result = context.getString(R.string.label_day_short_fri);
				break;
			case 0x02:
				result = context.getString(R.string.label_day_short_sat);
				break;

			case 0x01:
				result = context.getString(R.string.label_day_short_sun);
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Codes: 0 is no recurrence, up to 0x7F a weekday bitmask, 0x100..0x103 every N days, months,
	 * weeks or years, and 0x104..0x10A a weekday in week taskRecurrenceValue of the month;
	 * anything else stays "n/a".
	 */
	public static String recurrenceLabel(Context context, int taskRecurrence, int taskRecurrenceValue) {
		String result = "n/a";

		if (taskRecurrence == 0) {
			result = context.getString(R.string.label_recurrence_none);
		} else if (taskRecurrence <= 0x7F) {
			// Special Recurrence... (Mon, Wed, Fri)
			List<DayOfWeek> daysOfWeek = new ArrayList<DayOfWeek>();

			// Example: 0x54 = 0x40|0x10|0x04 gives Monday, Wednesday and Friday, in that order
			// after the "every" label.
			if ((taskRecurrence & 0x40) != 0) daysOfWeek.add(DayOfWeek.MON);
			if ((taskRecurrence & 0x20) != 0) daysOfWeek.add(DayOfWeek.TUE);
			if ((taskRecurrence & 0x10) != 0) daysOfWeek.add(DayOfWeek.WED);
			if ((taskRecurrence & 0x08) != 0) daysOfWeek.add(DayOfWeek.THU);
			if ((taskRecurrence & 0x04) != 0) daysOfWeek.add(DayOfWeek.FRI);
			if ((taskRecurrence & 0x02) != 0) daysOfWeek.add(DayOfWeek.SAT);
			if ((taskRecurrence & 0x01) != 0) daysOfWeek.add(DayOfWeek.SUN);

			StringBuilder daysOfWeekStr = new StringBuilder();
			daysOfWeekStr.append(context.getString(R.string.label_every)).append(" ");
			boolean comma = false;
			for (DayOfWeek dayOfWeek : daysOfWeek) {
				// A separator goes before every day except the first.
				if (comma)
					daysOfWeekStr.append(", ");

				daysOfWeekStr.append(context.getString(DateUtils.getDayResourceId(dayOfWeek, true)));
				comma = true;
			}
			daysOfWeek.clear();
			result = daysOfWeekStr.toString();
		} else if (taskRecurrence >= 0x104 && taskRecurrence <= 0x10A) {
			DayOfWeek dayOfWeek;
			// Special Recurrence... (First Monday, etc)
			switch (taskRecurrence) {
				case 0x104:
					dayOfWeek = DayOfWeek.MON;
					break;
				case 0x105:
					dayOfWeek = DayOfWeek.TUE;
					break;
				case 0x106:
					dayOfWeek = DayOfWeek.WED;
					break;
				case 0x107:
					dayOfWeek = DayOfWeek.THU;
					break;
				case 0x108:
					dayOfWeek = DayOfWeek.FRI;
					break;
				case 0x109:
					dayOfWeek = DayOfWeek.SAT;
					break;
				case 0x10A:
					dayOfWeek = DayOfWeek.SUN;
					break;
				default:
					dayOfWeek = DayOfWeek.MON;
					break;
			}

			// Example: 0x106 with value 2 passes the second-week label and the Wednesday name as
			// arguments to label_recurrence_first.
			result = context.getString(R.string.label_recurrence_first, weekOfMonthLabel(context, taskRecurrenceValue), context.getString(DateUtils.getDayResourceId(dayOfWeek, true)));
		} else if (taskRecurrence >= 0x100 && taskRecurrence <= 0x103) {
			switch (taskRecurrence) {
				case 0x100:
					// A value of 1 picks the singular string; any other value picks the plural one
					// formatted with the count, e.g. 0x102 with 3 gives the weeks string for 3.
					result =
							taskRecurrenceValue == 1 ? context.getString(R.string.label_recurrence_day) : context
									.getString(R.string.label_recurrence_days, Integer.valueOf(taskRecurrenceValue));
					break;
				case 0x101:
					result =
							taskRecurrenceValue == 1 ? context.getString(R.string.label_recurrence_month) : context
									.getString(R.string.label_recurrence_months, Integer.valueOf(taskRecurrenceValue));
					break;
				case 0x102:
					result =
							taskRecurrenceValue == 1 ? context.getString(R.string.label_recurrence_week) : context
									.getString(R.string.label_recurrence_weeks, Integer.valueOf(taskRecurrenceValue));
					break;
				case 0x103:
					result =
							taskRecurrenceValue == 1 ? context.getString(R.string.label_recurrence_year) : context.getString(R.string.label_recurrence_years,
							                                                                                                 Integer.valueOf(taskRecurrenceValue));
					break;
				default:
					result =
							taskRecurrenceValue == 1 ? context.getString(R.string.label_recurrence_day) : context
									.getString(R.string.label_recurrence_days, Integer.valueOf(taskRecurrenceValue));
					break;
			}
		}

		return result;
	}

	public static String taskRecurrenceLabel(Context context, Task task) {
		return recurrenceLabel(context, task.getRecurrence(), task.getRecurrenceValue());
	}

	/**
	 * DateFormatSymbols returns eight entries with index 0 empty and 1..7 for Sunday..Saturday, so
	 * dest has seven names; with monday set, index 8 wraps to 1, giving Monday..Saturday then
	 * Sunday.
	 */
	public static String[] weekdayNames(boolean monday, Locale loc, boolean shortVersion) {
		DateFormatSymbols dfs = new DateFormatSymbols(loc);
		final String[] src = shortVersion ? dfs.getShortWeekdays() : dfs.getWeekdays();
		String[] dest = null;

		// A null symbol array makes the method return null.
		if (src != null) {
			dest = new String[src.length - 1];
			for (int count = 1, i = 0; count < src.length; count++, i++) {
				int next = monday ? count + 1 : count;
				if (next > 7) next = 1;
				dest[i] = src[next];
			}
		}

		return dest;
	}

	public static long dayOffsetStart(int dayOffset) {
		return dayOffsetStartIn(dayOffset, Calendar.getInstance());
	}

	public static long dayOffsetStartIn(int dayOffset, Calendar cal) {
		return dayOffsetBoundaryIn(dayOffset, false, cal);
	}

	public static long dayOffsetBoundary(int dayOffset, boolean endOfDay) {
		return dayOffsetBoundaryIn(dayOffset, endOfDay, Calendar.getInstance());
	}

	public static long dayOffsetBoundaryIn(int dayOffset, boolean endOfDay, Calendar cal) {
		// Counts days backwards from now: dayOffset 1 is yesterday, unlike dayBoundary, where 1 is
		// tomorrow.
		return boundaryBeforeDaysFrom(dayOffset, System.currentTimeMillis(), endOfDay, cal);
	}

	public static long zoneAdjustedMillis(long millis) {
		return toUtcMillis(Calendar.getInstance(), millis);
	}

	public static long combineDateAndTime(long dateMillis, long timeMillis) {
		Calendar day = Calendar.getInstance();
		Calendar hrsmins = Calendar.getInstance();

		// An unset date falls back to midnight today; hour through millisecond then come from
		// timeMillis.
		day.setTime(new Date(isUnset(dateMillis) ? todayStartMillis() : dateMillis));
		hrsmins.setTime(new Date(timeMillis));

		day.set(Calendar.HOUR_OF_DAY, hrsmins.get(Calendar.HOUR_OF_DAY));
		day.set(Calendar.MINUTE, hrsmins.get(Calendar.MINUTE));
		day.set(Calendar.SECOND, hrsmins.get(Calendar.SECOND));
		day.set(Calendar.MILLISECOND, hrsmins.get(Calendar.MILLISECOND));

		return day.getTime().getTime();
	}

	public static long endOfDay(long date, Calendar _cal) {
		_cal.setTimeInMillis(date);
		_cal.set(Calendar.HOUR_OF_DAY, 23);
		_cal.set(Calendar.MINUTE, 59);
		_cal.set(Calendar.SECOND, 59);
		_cal.set(Calendar.MILLISECOND, 999);

		return _cal.getTimeInMillis();
	}

	public static long startOfTodayIn(Calendar _cal) {
		return startOfDayIn(false, _cal);
	}

	public static long fromUtcMillis(Calendar calendar, long millis) {
		if (isUnset(millis)) return 0;

		// The offset is computed from the shifted input itself, matching how toUtcMillis applied
		// it.
		calendar.setTimeInMillis(-zoneOffsetForMillis(millis) + millis);
		return calendar.getTimeInMillis();
	}

	public static long startOfToday(boolean thisday) {
		return startOfDayIn(thisday, Calendar.getInstance());
	}

	public static long startOfDayIn(boolean thisday, Calendar cal) {
		// thisday set gives 23:59:59.999 today; otherwise midnight today.
		return dayBoundary(0, thisday, cal);
	}

	/**
	 * 1..5 map to ordinal week labels; 6 and every other value, including 0 and negatives, map to
	 * the last-week label.
	 */
	private static String weekOfMonthLabel(Context context, int offset) {
		String result = "";

		switch (offset) {
			case 1:
				result = context.getString(R.string.label_first_week);
				break;
			case 2:
				result = context.getString(R.string.label_second_week);
				break;
			case 3:
				result = context.getString(R.string.label_third_week);
				break;
			case 4:
				result = context.getString(R.string.label_fourth_week);
				break;
			case 5:
				result = context.getString(R.string.label_fifth_week);
				break;
			case 6:
			default:
				result = context.getString(R.string.label_last_week);
				break;
		}

		return result;
	}

	public static String recurrenceEndsLabel(Context context, Task task) {
		String result = "n/a";

		// 0 never ends, 1 ends on a date, 2 ends after a number of repetitions; other codes leave
		// "n/a".
		switch (task.getRecurrenceEnds()) {
			case 0:
				result = context.getString(R.string.label_never);
				break;
			case 1:
				// Offset 0 makes this true for any end date before midnight today.
				if (isBeforeDayOffset(task.getRecurrenceEndDate(), 0)) {
					result = context.getString(R.string.label_on_past);
				} // Future
				else {
					if (isToday(task.getRecurrenceEndDate())) {
						result = context.getString(R.string.label_onday_today);
					} else if (isInTomorrowNow(task.getRecurrenceEndDate())) {
						result = context.getString(R.string.label_onday_tomorrow);
					} else {
						// The pattern is cached by formatMillis after first use.
						result = context.getString(R.string.label_onday_future, TimeUtils.formatMillis(task.getRecurrenceEndDate(), "EEE dd MMM, yyyy"));
					}
				}
				break;
			case 2:
				// Zero remaining repetitions shows the completed label.
				if (task.getRecurrenceRepetitions() == 0) {
					result = context.getString(R.string.label_repetitions_complete);
				} else if (task.getRecurrenceRepetitions() == 1) {
					result = context.getString(R.string.label_repetitions_one);
				} else {
					result = context.getString(R.string.label_repetitions_multi, Integer.valueOf(task.getRecurrenceRepetitions()));
				}
				break;
			default:
				break; // Nothing to show for now.
		}

		return result;
	}

	public static Calendar startOfTodayCalendar() {
		// A new Calendar on each call, set to midnight today in the default zone.
		Calendar result = Calendar.getInstance();
		result.set(Calendar.HOUR_OF_DAY, 0);
		result.set(Calendar.MINUTE, 0);
		result.set(Calendar.SECOND, 0);
		result.set(Calendar.MILLISECOND, 0);

		return result;
	}

	//================================================================================
	// Tests
	//--------------------------------------------------------------------------------

	public static boolean isWithinDayRange(long date, int dayOffset) {
		return isWithinDayRangeIn(date, dayOffset, Calendar.getInstance());
	}

	public static boolean isWithinDayRangeIn(long date, int dayOffset, Calendar cal) {
		// Both boundaries reuse cal; start is read into a local before the second call overwrites
		// it.
		long start = dayBoundary(dayOffset, false, cal);
		long end = dayBoundary(dayOffset, true, cal);

		return date >= start && date <= end;
	}

	public static long todayStartMillis() {
		return startOfToday(false);
	}

	public static long fromUtcMillisNow(long date) {
		return fromUtcMillis(Calendar.getInstance(), date);
	}

	public static long daysBetween(long date1, long date2) {
		Calendar one = Calendar.getInstance();
		Calendar two = Calendar.getInstance();

		// The earlier date always goes into one, so the result is never negative.
		one.setTimeInMillis(date1 > date2 ? date2 : date1);
		two.setTimeInMillis(date1 > date2 ? date1 : date2);

		one.set(Calendar.HOUR_OF_DAY, 0);
		one.set(Calendar.MINUTE, 0);
		one.set(Calendar.SECOND, 0);
		one.set(Calendar.MILLISECOND, 0);

		two.set(Calendar.HOUR_OF_DAY, 0);
		two.set(Calendar.MINUTE, 0);
		two.set(Calendar.SECOND, 0);
		two.set(Calendar.MILLISECOND, 0);

		// Adding each midnight's zone offset makes a 23- or 25-hour day count as 24 hours, e.g.
		// midnights 23 hours apart whose offsets differ by one hour give 24 hours, which is 1 day.
		long diff =
				(two.getTimeInMillis() + two.getTimeZone().getOffset(two.getTimeInMillis())) - (one.getTimeInMillis() + one.getTimeZone().getOffset(one.getTimeInMillis()));

		long result = diff / oneDayMillis;

		// If the division truncates to 0 while the day of year differs, the result is forced to 1.
		if (result == 0 && one.get(Calendar.DAY_OF_YEAR) != two.get(Calendar.DAY_OF_YEAR)) result = 1;

		return result;
	}

	public static boolean isWithinDayRangeNow(long date, int dayOffset) {
		return isWithinDayRangeIn(date, dayOffset, Calendar.getInstance());
	}

	//================================================================================
	// Utilities
	//--------------------------------------------------------------------------------

	public static boolean isUntilDayOffset(long date, int dayOffset, Calendar cal) {
		// Runs from midnight today through the end of the day dayOffset days ahead, e.g. offset 6
		// covers seven days.
		long start = startOfDayIn(false, cal);
		long end = dayBoundary(dayOffset, true, cal);

		return date >= start && date <= end;
	}

	public static boolean isInTomorrow(long date, Calendar cal) {
		long start = dayBoundary(1, false, cal);
		long end = dayBoundary(1, true, cal);

		return date >= start && date <= end;
	}

	public static long startOfDayNow(long date) {
		return startOfDayOrMidday(date, Calendar.getInstance(), false);
	}

	public static boolean isBeforeDayOffset(long date, int dayOffset) {
		return isBeforeDayOffsetIn(date, dayOffset, Calendar.getInstance());
	}

	public static boolean isBeforeDayOffsetIn(long date, int dayOffset, Calendar cal) {
		long start = dayOffsetBoundaryIn(dayOffset, false, cal);

		return date < start;
	}

	/**
	 * dayOffsetBoundaryIn counts backwards, so the range checked here is the whole previous
	 * calendar day.
	 */
	public static boolean isTomorrowIn(long date, Calendar cal) {
		long start = dayOffsetBoundaryIn(1, false, cal);
		long end = dayOffsetBoundaryIn(1, true, cal);

		return date >= start && date <= end;
	}

	public static long endOfDayNow(long date) {
		return endOfDay(date, Calendar.getInstance());
	}

	public static long millisSinceStartOfDay(long date, Calendar _cal) {
		// Example: 09:30 on a day with no DST change gives 34,200,000.
		return date - startOfDay(date, _cal);
	}

	public static boolean isInTomorrowNow(long date) {
		return isInTomorrow(date, Calendar.getInstance());
	}

	public static boolean isToday(long date) {
		// Uses Android's check against the current time in the default zone.
		return android.text.format.DateUtils.isToday(date);
	}

	public static String formatWeekday(long date) {
		return shortWeekdayFormat.format(new Date(date));
	}

	public static String formatDayOfMonth(long date) {
		return dayOfMonthFormat.format(new Date(date));
	}

	public static String formatLongDate(long date) {
		// Unset dates give an empty string rather than a formatted date.
		return isUnset(date) ? "" : longDateFormat.format(new Date(date));
	}

	public static String formatShortDate(long date) {
		return shortDateFormat.format(new Date(date));
	}

	public static String formatDateTime(long date) {
		return longDateTimeFormat.format(new Date(date));
	}

	public static String formatTimeOfDay(long date) {
		return timeOfDayFormat.format(new Date(date));
	}

	public static boolean isNextDayNow(long date) {
		return isTomorrowIn(date, Calendar.getInstance());
	}

	public static boolean isUnset(long date) {
		// Covers 0 and everything from the threshold up, including farFutureMillis.
		return date >= TimeUtils.noDateThresholdMillis || date == 0;
	}

	public static long millisSinceStartOfDayNow(long date) {
		return millisSinceStartOfDay(date, Calendar.getInstance());
	}
}
