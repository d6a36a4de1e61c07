/*
 * Checks individual AlertsManager rules against the Robolectric alarm and notification shadows. It
 * covers the trigger time of a relative alert with and without the floating zone, the alerts
 * registerAlarms skips, and what cancelTaskAlarms removes. It also covers the nag counter limit
 * and fired alarms that must post nothing. Tasks come from AlertJobsTest.taskWithAlert in the
 * "errands" list made in setUp, with times from inHours, which truncates to the minute like the
 * alert helper does.
 */
package com.quadalix.seltania.svc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType.EventTaskUpdateScope;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.quadalix.seltania.v2.utils.TimeUtils;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.TimeZone;

/**
 * The rules the alert jobs rest on: when an alert is due, which tasks get none, which alerts a
 * task's cancel removes, when nagging stops and when a fired alert shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertRulesTest {
    private A2DOApplication app;
    private TodoDAO dao;
    private TaskList list;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = (A2DOApplication) RuntimeEnvironment.getApplication();
        dao = A2DOApplication.getTodoDAO();
        list = new TaskList();
        list.setId("errands");
        list.setTitle("Errands");
        list = dao.saveTaskList(list, false);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void theDefaultAlertSoundNamesARawSound() {
        Uri sound = Uri.parse(A2DOApplication.getSettings().getAlertRingtoneUrl());
        // The last path segment of the default ringtone URI must parse as a resource id whose type
        // is raw.
        assertEquals("raw", app.getResources().getResourceTypeName(Integer.parseInt(sound.getLastPathSegment())));
    }

    private long inHours(int hours) {
        // Offsets now by whole hours and truncates to the minute; negative hours give a time in
        // the past.
        return TimeUtils.truncateToMinute(System.currentTimeMillis() + hours * TimeUtils.MILLIS_PER_HOUR);
    }

    @Test
    public void relativeAlertIsDueBeforeTheDueTimeInTheTasksZoneOrOnTheFloatingClock() {
        TimeZone newYork = TimeZone.getTimeZone("America/New_York");
        long dueDay = TimeUtils.dayOffsetMillis(1, newYork);
        Task task = dao.createNewTask(list, null, false, false);
        task.setTitle("Dentist");
        task.setTimeZoneId(newYork.getID());
        task.setDueDate(dueDay);
        // A due time of 1430 with a relative alert of −15 minutes must give 14:15 on the due day
        // in New York.
        task.setDueTime(1430);
        Alarm alarm = new Alarm();
        alarm.setId("dentist-15");
        alarm.setTaskId(task.getId());
        alarm.setRelativeToDueTime(true);
        alarm.setNextAlarmTime(-15 * TimeUtils.MILLIS_PER_MINUTE);
        task.addAlarm(alarm);
        dao.saveTask(task, true);
        long quarterPastTwoInNewYork = TimeUtils.withTimeMillis(dueDay, new LocalTime(14, 15), newYork);

        // With the floating zone off, the trigger is the absolute instant of 14:15 in New York.
        A2DOApplication.getSettings().setUseFloatingTimezone(false);
        assertEquals(1, AlertsManager.registerAlarms());
        assertEquals(quarterPastTwoInNewYork, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // floating: 14:15 on the user's own clock, wherever the task was entered
        A2DOApplication.getSettings().setUseFloatingTimezone(true);
        assertEquals(1, AlertsManager.registerAlarms());
        // Floating keeps the wall-clock 14:15 but reads it in the user's zone: if that zone is six
        // hours ahead of New York, the trigger comes six hours earlier as an absolute instant.
        long floating = new LocalDateTime(quarterPastTwoInNewYork, DateTimeZone.forTimeZone(newYork))
                .toDateTime(DateTimeZone.forTimeZone(TimeUtils.getUserTimeZone())).getMillis();
        assertEquals(floating, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void pastAlertsAndAlertsOfDoneOrHeldTasksAreNotSet() {
        // registerAlarms must skip each of three tasks: one with an alert an hour in the past, a
        // completed one, and one tagged with a held tag.
        AlertJobsTest.taskWithAlert(dao, list, "Missed", inHours(-1));
        Task done = AlertJobsTest.taskWithAlert(dao, list, "Finished", inHours(2));
        dao.setTaskCompleted(done, true, EventTaskUpdateScope.UPDATED_FROM_OTHER, true);
        Tag someday = new Tag();
        someday.setTitle("someday");
        someday.setHeld(true);
        Task held = AlertJobsTest.taskWithAlert(dao, list, "On hold", inHours(3));
        // The held tag is stored with addMissingTags, and its serialized form is set on the task
        // before the task is saved again.
        held.setTags(TagsUtil.serializeTags(dao.addMissingTags(Collections.singletonList(someday), false, true)));
        dao.saveTask(held, true);

        assertEquals(0, AlertsManager.registerAlarms());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void cancellingATasksAlertsLeavesTheOthers() {
        Task first = AlertJobsTest.taskWithAlert(dao, list, "First", inHours(1));
        AlertJobsTest.taskWithAlert(dao, list, "Second", inHours(2));
        assertEquals(2, AlertsManager.registerAlarms());

        // Only the first task's alarm may go; the second task's alarm, two hours out, stays.
        AlertsManager.cancelTaskAlarms(first);

        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(inHours(2), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void naggingStopsAfterFiveRepeats() {
        A2DOApplication.getSettings().setNagmeAlerts("1");
        Task task = AlertJobsTest.taskWithAlert(dao, list, "Stretch", inHours(1));
        Alarm alarm = task.getAlarmsAsArray().get(0);

        // The third argument is the nag counter: with 5 no nag is set, and with 4 one is.
        AlertsManager.scheduleNag(alarm, task, 5);
        assertEquals(0, alarms.getScheduledAlarms().size());

        AlertsManager.scheduleNag(alarm, task, 4);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void aNagForAnAlertThatWasMovedShowsNothingAndStops() {
        A2DOApplication.getSettings().setNagmeAlerts("1");
        Task task = AlertJobsTest.taskWithAlert(dao, list, "Laundry", inHours(1));
        Alarm alarm = AlertsManager.findAlarmById("alert-Laundry");
        // A nag is set for the alert due in one hour; the alert is then moved to five hours and
        // saved straight through the entity manager, so the nag no longer matches the alert's
        // time.
        AlertsManager.scheduleNag(alarm, task, 1);
        ScheduledAlarm staleNag = alarms.peekNextScheduledAlarm();

        alarm.setNextAlarmTime(inHours(5));
        dao.getEntityManager().save(alarm);
        // The stale nag must post nothing and leave no alarm behind, not even a further nag.
        alarms.fireAlarm(staleNag);
        ShadowLooper.idleMainLooper();

        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void afterTheTrialNoAlertIsShown() {
        // The trial date is set 30 days back; the alert is still registered and fired, but firing
        // it must post no notification.
        A2DOApplication.getSettings().setTrialDate(System.currentTimeMillis() - 30 * TimeUtils.MILLIS_PER_DAY);
        AlertJobsTest.taskWithAlert(dao, list, "Buy stamps", inHours(1));
        AlertsManager.registerAlarms();

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();

        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
