/*
 * Fixes Joda's clock in the user's time zone and builds tasks due relative to the start of that
 * day. The tests check repeat, overdue and due-today rules, the parcel round trip of unsaved
 * edits, and the round trip of alarms and task properties through the maps sent between devices.
 * tearDown restores the system clock and turns the due-time-overdue setting back on, so tests that
 * flip it leave no trace.
 */
package com.quadalix.seltania.model.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.v2.utils.TaskUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The task rules the list, editor and sync jobs rest on: how a repeating task moves on and when it
 * stops, when a task counts as due today or overdue, and that a task and a list keep their unsaved
 * edits through the parcels the screens hand them on with. "Now" is fixed at noon.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {
    /**
     * One day in milliseconds, as TimeUtils defines it.
     */
    private static final long DAY = TimeUtils.MILLIS_PER_DAY;
    private long today;

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication();
        DateTimeZone zone = DateTimeZone.forTimeZone(TimeUtils.getUserTimeZone());
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 3, 13, 12, 0, zone).getMillis());
        // The start of the fixed day in the user's zone; every due date below is built from it.
        today = TimeUtils.todayStartMillis();
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        // Restored because one test switches this setting off and others read it.
        A2DOApplication.getSettings().setDueTimeCanOverdue(true);
    }

    /**
     * NO_TIME_VALUE as the due time gives a date-only task.
     */
    private static Task taskDue(long dueDate, int dueTime) {
        Task task = new Task();
        task.setTimeZoneId(TimeUtils.getUserTimeZoneId());
        task.setDueDate(dueDate);
        task.setDueTime(dueTime);
        return task;
    }

    @Test
    public void repeatingTaskMovesOnUntilItsEndIsReached() {
        Task counted = taskDue(today, TimeUtils.NO_TIME_VALUE);
        counted.setRecurrenceType(0x7F); // every day
        counted.setRecurrenceEnds(2);    // ends after a number of repetitions
        counted.setRecurrenceRepetitions(2);
        // Two repetitions are left, so the task may repeat.
        assertTrue(counted.checkCanRepeat(true));

        // Moving on uses one repetition. The due date goes from today to today plus one day, the
        // repetition count goes from 2 to 1, and with one left checkCanRepeat turns false.
        counted.updateForNextDueDate(counted.getDueDate(), false);
        assertEquals(TimeUtils.addDays(1, today), counted.getDueDate());
        assertEquals(1, counted.getRecurrenceRepetitions());
        assertFalse(counted.checkCanRepeat(true));

        Task untilDate = taskDue(today, TimeUtils.NO_TIME_VALUE);
        untilDate.setRecurrenceType(0x7F);
        untilDate.setRecurrenceEnds(1);  // ends on a date
        untilDate.setRecurrenceEndDate(TimeUtils.addDays(1, today));
        // An end date at exactly the start of tomorrow still allows the next occurrence. One
        // millisecond earlier does not.
        assertTrue(untilDate.checkCanRepeat(true));
        untilDate.setRecurrenceEndDate(TimeUtils.addDays(1, today) - 1);
        assertFalse(untilDate.checkCanRepeat(true));

        // a repeating sub task keeps the distance of its end date when its parent moves it on
        untilDate.setRecurrenceEndDate(TimeUtils.addDays(10, today));
        // With the end ten days out, moving the child on one day shifts its end by the same day,
        // to eleven days out.
        untilDate.updateForNextDueDateForChild(false);
        assertEquals(TimeUtils.addDays(1, today), untilDate.getDueDate());
        assertEquals(TimeUtils.addDays(11, today), untilDate.getRecurrenceEndDate());
    }

    @Test
    public void aRepeatOnTheFifthWeekdayMovesOnToAFifthWeekday() {
        Task fifth = taskDue(today, TimeUtils.NO_TIME_VALUE);
        fifth.setRecurrenceType(0x104); // a weekday of the month
        fifth.setRecurrenceValue(0x05); // its fifth occurrence
        // The result is checked only as a fifth weekday: four weeks earlier still falls in the
        // same month, and the date lies after today's start.
        fifth.updateForNextDueDate(fifth.getDueDate(), false);

        DateTime next = new DateTime(fifth.getDueDate(), DateTimeZone.forTimeZone(TimeUtils.getUserTimeZone()));
        assertEquals(next.getMonthOfYear(), next.minusWeeks(4).getMonthOfYear());
        assertTrue(next.getMillis() > today);
    }

    @Test
    public void expandingTheCurrentOccurrencesKeepsTwoTasksDueAtTheSameTime() {
        Task water = taskDue(today, TimeUtils.NO_TIME_VALUE);
        water.setId("water");
        Task feed = taskDue(today, TimeUtils.NO_TIME_VALUE);
        feed.setId("feed");

        // Two different tasks due today at the same time expand into two entries, not one.
        assertEquals(2, TaskUtils.expandRecurrences(Arrays.asList(water, feed), 5, true, today).size());
    }

    @Test
    public void dateOnlyTaskIsOverdueAfterItsDayAndATimedOneAfterItsTime() {
        // A date-only task due yesterday is overdue. One due today is due today but not overdue,
        // and one due tomorrow is not due today.
        assertTrue(taskDue(today - DAY, TimeUtils.NO_TIME_VALUE).isDynTaskOverdue(false));
        Task dueToday = taskDue(today, TimeUtils.NO_TIME_VALUE);
        assertFalse(dueToday.isDynTaskOverdue(false));
        assertTrue(dueToday.isDynTaskDueToday(false));
        assertFalse(taskDue(today + DAY, TimeUtils.NO_TIME_VALUE).isDynTaskDueToday(false));

        Task thisMorning = taskDue(today, 900);
        // A timed task due earlier today counts as overdue only while this setting is on. The
        // later time 1500 is not overdue even with it on.
        A2DOApplication.getSettings().setDueTimeCanOverdue(false);
        assertFalse(thisMorning.isDynTaskOverdue(false));
        A2DOApplication.getSettings().setDueTimeCanOverdue(true);
        assertTrue(thisMorning.isDynTaskOverdue(false));
        assertFalse(taskDue(today, 1500).isDynTaskOverdue(false));
    }

    @Test
    public void taskAndListKeepTheirUnsavedEditsThroughAParcel() {
        Task task = taskDue(today + DAY, 1430);
        task.setId("rent");
        task.setTitle("Pay rent");
        task.setPriority(3);
        task.setTemporary(true);
        Parcel parcel = Parcel.obtain();
        // The task is written through its generated Parcelable wrapper. setDataPosition(0) rewinds
        // the parcel, so reading starts at the written data.
        new Task$$Parcelable(task).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Task taskBack = Task$$Parcelable.CREATOR.createFromParcel(parcel).getParcel();
        assertEquals("Pay rent", taskBack.getTitle());
        assertEquals(today + DAY, taskBack.getDueDate());
        assertEquals(1430, taskBack.getDueTime());
        assertEquals(3, taskBack.getPriority());
        // The temporary flag, the dirty state and the list of modified columns all survive the
        // parcel. A save after the hand-off would therefore write the same columns.
        assertTrue(taskBack.isTemporary() && taskBack.isDirty());
        assertEquals(task.getArrModifiedColumns(), taskBack.getArrModifiedColumns());

        TaskList list = new TaskList();
        list.setTitle("Home");
        list.setSecured(true);
        parcel = Parcel.obtain();
        new TaskList$$Parcelable(list).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TaskList listBack = TaskList$$Parcelable.CREATOR.createFromParcel(parcel).getParcel();
        assertEquals("Home", listBack.getTitle());
        assertTrue(listBack.isSecured() && listBack.isDirty());
        assertEquals(list.getArrModifiedColumns(), listBack.getArrModifiedColumns());
    }

    @Test
    public void alarmsAndLastModifiedComeBackAsSentToAnotherDevice() {
        Alarm alarm = new Alarm();
        alarm.setAlarmType(2);
        alarm.setNextAlarmTime(-900000L); // 15 minutes before due
        Alarm received = new Alarm();
        // getSharingMap builds the map sent to another device. A new alarm filled from it gets
        // back the type and the relative time.
        received.fillDetailsFrom(alarm.getSharingMap(today));
        assertEquals(2, received.getAlarmType());
        assertEquals(-900000L, received.getNextAlarmTime());

        Task task = taskDue(today + DAY, 1430);
        task.setId("synced");
        task.setLastModified(today + 5000L);
        Task synced = new Task();
        // The task's syncable properties are applied to an empty task, and the last-modified time
        // comes through unchanged.
        synced.setFromSyncableProperties(task.getSyncableProperties(), false, A2DOApplication.getTodoDAO());
        assertEquals(today + 5000L, synced.getLastModified());
    }
}
