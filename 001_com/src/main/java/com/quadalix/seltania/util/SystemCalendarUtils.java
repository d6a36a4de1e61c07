/*
 * Defines fixed ids for the app's built-in task lists, seeds them through the DAO, and tells
 * built-in lists apart from user ones. createSystemCalendars writes the lists inside one DAO
 * transaction, the is* checks compare a calendar's id against these constants ignoring case, and
 * getCalendarTitle uses those checks to pick a localized label. A calendar counts as built-in
 * either by its system flag or by one of the five fixed ids.
 */
package com.quadalix.seltania.util;

import android.content.Context;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.model.entity.SortBy;
import com.quadalix.seltania.model.entity.SortingOrder;
import com.quadalix.seltania.model.entity.TaskPropertyType;
import com.quadalix.seltania.svc.TodoDAO;

public class SystemCalendarUtils {
    /**
     * Ids of the five lists saved with the system flag; isSystemCalendarId and the is* checks
     * recognise only these five.
     */
    public static final String allCalendarId = "com.quadalix.a2do.cal.all";
    public static final String todayCalendarId = "com.quadalix.a2do.cal.today";
    public static final String doneCalendarId = "com.quadalix.a2do.cal.done";
    public static final String starredCalendarId = "com.quadalix.a2do.cal.starred";
    public static final String scheduledCalendarId = "com.quadalix.a2do.cal.scheduled";
    public static final String smartCalendarId = "com.quadalix.a2do.cal.issmart";
    public static final String anyCalendarId = "com.quadalix.a2do.cal.anycal";

    /**
     * Built-in lists with a known id get a label from resources, so context must not be null for
     * them; a system-flagged calendar with another id keeps its stored title, and a null calendar
     * gives an empty string.
     */
    public static String getCalendarTitle(Context context, Calendar calendar) {
        if (calendar != null) {
            if (isBuiltInCalendar(calendar)) {
                if (isAllCalendar(calendar)) {
                    return context.getString(R.string.lbl_cal_all);
                } else if (isDoneCalendar(calendar)) {
                    return context.getString(R.string.lbl_cal_done);
                } else if (isScheduledCalendar(calendar)) {
                    return context.getString(R.string.lbl_cal_schedule);
                } else if (isStarredCalendar(calendar)) {
                    return context.getString(R.string.lbl_cal_starred);
                } else if (isTodayCalendar(calendar)) {
                    return context.getString(R.string.lbl_cal_today);
                } else {
                    return calendar.getTitle();
                }
            } else {
                return (calendar.getTitle() + "");
            }
        } else
            return "";
    }


    public static void createSystemCalendars(TodoDAO dao) {
        // When the stored property-type count differs from the number of TaskPropertyType values,
        // the types are reset before any calendar is written.
        if (dao.getTaskPropertyTypes(false).size() != TaskPropertyType.values().length) {
            dao.resetTaskPropertyTypes();
        }
        // All six saves run between beginTransaction and endTransaction.
        dao.beginTransaction();
        
        Calendar cal = new Calendar();
        cal.setTitle("All");
        cal.setId(allCalendarId);
        cal.setSystem(true);
        cal.setRedColor(108);
        cal.setGreenColor(137);
        cal.setBlueColor(165);
        // Consecutive indices from -100 to -95 fix the relative order of the seeded lists.
        cal.setVerticalIndex(-100);
        cal.setSortBy(SortBy.DUE);
        cal.setSortOrder(SortingOrder.ASC);
        dao.saveCalendar(cal, true);

        cal = new Calendar();
        cal.setTitle("Today");
        cal.setId(todayCalendarId);
        cal.setSystem(true);
        cal.setRedColor(108);
        cal.setGreenColor(137);
        cal.setBlueColor(165);
        cal.setVerticalIndex(-99);
        cal.setSortBy(SortBy.DUE);
        cal.setSortOrder(SortingOrder.ASC);
        dao.saveCalendar(cal, true);

        cal = new Calendar();
        cal.setTitle("Done");
        cal.setId(doneCalendarId);
        cal.setSystem(true);
        cal.setRedColor(118);
        cal.setGreenColor(158);
        cal.setBlueColor(114);
        cal.setVerticalIndex(-98);
        // Done is the only seeded list sorted by completion date, newest first.
        cal.setSortBy(SortBy.DONEDATE);
        cal.setSortOrder(SortingOrder.DESC);
        dao.saveCalendar(cal, true);

        cal = new Calendar();
        cal.setTitle("Starred");
        cal.setId(starredCalendarId);
        cal.setSystem(true);
        cal.setRedColor(214);
        cal.setGreenColor(177);
        cal.setBlueColor(29);
        cal.setVerticalIndex(-97);
        cal.setSortBy(SortBy.DUE);
        cal.setSortOrder(SortingOrder.ASC);
        dao.saveCalendar(cal, true);

        cal = new Calendar();
        cal.setTitle("Scheduled");
        cal.setId(scheduledCalendarId);
        cal.setSystem(true);
        cal.setRedColor(197);
        cal.setGreenColor(131);
        cal.setBlueColor(26);
        cal.setVerticalIndex(-96);
        // Scheduled sorts by start rather than due date.
        cal.setSortBy(SortBy.START);
        cal.setSortOrder(SortingOrder.ASC);
        dao.saveCalendar(cal, true);

        // This Week is saved as a smart list, with no fixed id and no system flag set here.
        cal = new Calendar();
        cal.setTitle("This Week");
        cal.setRedColor(153);
        cal.setGreenColor(110);
        cal.setBlueColor(156);
        cal.setVerticalIndex(-95);
        cal.setSmartSearchCalUID("");
        cal.setSmartSearch("*");
        cal.setSmartRangeFrom(6l);
        cal.setSmartRangeTo(1l);
        cal.setSmartSearchSoundex(0);
        cal.setSortBy(SortBy.DUE);
        cal.setSortOrder(SortingOrder.ASC);
        dao.saveCalendar(cal, true);
        dao.endTransaction();
    }

    /**
     * Each is* check returns false for a null calendar.
     */
    public static boolean isAllCalendar(Calendar calendar) {
        return (calendar != null && allCalendarId.equalsIgnoreCase(calendar.getId()));
    }

    /**
     * Case-insensitive match against the five system ids only; the smart and any-calendar ids are
     * not included, and null gives false.
     */
    public static boolean isSystemCalendarId(String calId) {
        return (calId != null &&
                (
                        calId.equalsIgnoreCase(allCalendarId) ||
                        calId.equalsIgnoreCase(todayCalendarId) ||
                        calId.equalsIgnoreCase(doneCalendarId) ||
                        calId.equalsIgnoreCase(starredCalendarId) ||
                        calId.equalsIgnoreCase(scheduledCalendarId)
                )

        );
    }

    public static boolean isTodayCalendar(Calendar calendar) {
        return (calendar != null && todayCalendarId.equalsIgnoreCase(calendar.getId()));
    }

    public static boolean isDoneCalendar(Calendar calendar) {
        return (calendar != null && SystemCalendarUtils.doneCalendarId.equalsIgnoreCase(calendar.getId()));
    }

    public static boolean isStarredCalendar(Calendar calendar) {
        return (calendar != null && SystemCalendarUtils.starredCalendarId.equalsIgnoreCase(calendar.getId()));
    }

    public static boolean isScheduledCalendar(Calendar calendar) {
        return (calendar != null && SystemCalendarUtils.scheduledCalendarId.equalsIgnoreCase(calendar.getId()));
    }

    /**
     * True when the system flag is set or the id is one of the five fixed ones, so an unflagged
     * calendar with a fixed id still counts.
     */
    public static boolean isBuiltInCalendar(Calendar calendar) {
        return (calendar != null && (calendar.isSystem() ||
                isScheduledCalendar(calendar) ||
                isAllCalendar(calendar) ||
                isDoneCalendar(calendar) ||
                isStarredCalendar(calendar) ||
                isTodayCalendar(calendar)));
    }
}
