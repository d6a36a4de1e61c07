/*
 * Checks task alerts end to end through the AlarmManager and NotificationManager shadows. A task
 * with an alert is saved and AlertsManager.registerAlarms sets the alarm. The test then fires the
 * alarm and idles the main looper so the receivers run, and inspects the single notification or
 * the next alarm. Notification buttons are pressed by sending their PendingIntents, and both
 * snoozes and nags appear as alarms aimed at NaggingAlarmFireReceiver. taskWithAlert is public and
 * static because AlertRulesTest builds its tasks with it too.
 */
package com.quadalix.seltania.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.receivers.NaggingAlarmFireReceiver;
import com.quadalix.seltania.services.JobRunner;
import com.quadalix.seltania.services.TaskAlarmSchedulingJobService;
import com.quadalix.seltania.v2.utils.AuthManager;
import com.quadalix.seltania.v2.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

/**
 * The alert jobs as the system runs them: AlarmManager fires a task's alert, the notification's
 * Done and Snooze buttons are pressed, a nagging alert fires again, a boot schedules the alerts again.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertJobsTest {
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
        list.setId("home");
        list.setTitle("Home");
        list = dao.saveTaskList(list, false);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Gives the task a due date of tomorrow's start and one alert whose id is "alert-" plus the
     * title, a form findAlarmById("alert-Laundry") depends on; the save passes true, where the
     * other helpers pass false.
     */
    public static Task taskWithAlert(TodoDAO dao, TaskList list, String title, long alertAt) {
        Task task = dao.createNewTask(list, null, false, false);
        task.setTitle(title);
        task.setDueDate(TimeUtils.tomorrowStartMillis());
        Alarm alarm = new Alarm();
        alarm.setId("alert-" + title);
        alarm.setTaskId(task.getId());
        alarm.setNextAlarmTime(alertAt);
        task.addAlarm(alarm);
        return dao.saveTask(task, true);
    }

    private static long inOneHour() {
        // Truncated to the whole minute, so the value the test stores is the same one it later
        // compares with the alarm's trigger.
        return TimeUtils.truncateToMinute(System.currentTimeMillis() + TimeUtils.MILLIS_PER_HOUR);
    }

    /** Lets AlarmManager fire the first alarm that is due. */
    private void fireNextAlarm() {
        // peekNextScheduledAlarm returns the earliest alarm without removing it; fireAlarm sends
        // its PendingIntent, and the idle lets the broadcast receiver run.
        ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertNotNull("an alarm is set", next);
        alarms.fireAlarm(next);
        ShadowLooper.idleMainLooper();
    }

    private Notification onlyNotification() {
        // Fails unless exactly one notification is posted, so a duplicate or a missing alert is
        // caught here.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent targets NaggingAlarmFireReceiver, or
     * null when there is none.
     */
    private ScheduledAlarm nagAlarm() {
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent().getClassName().equals(NaggingAlarmFireReceiver.class.getName()))
                return a;
        }
        return null;
    }

    private static void press(Notification.Action action) throws PendingIntent.CanceledException {
        // Sending the action's PendingIntent stands in for the tap; idling runs the receiver so
        // the task and notifications are updated before the asserts.
        action.actionIntent.send();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void alertFiresAtItsTimeAndShowsANotification() {
        long alertAt = inOneHour();
        taskWithAlert(dao, list, "Water the plants", alertAt);

        // registerAlarms returns how many alerts it set, here the single one, due exactly at
        // alertAt.
        assertEquals(1, AlertsManager.registerAlarms());
        assertEquals(alertAt, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        fireNextAlarm();

        Notification shown = onlyNotification();
        assertEquals("Water the plants", shown.extras.getString(Notification.EXTRA_TITLE));
        // Done must come first and Snooze second, which the tests below index as actions[0] and
        // actions[1].
        assertEquals(app.getString(R.string.done), shown.actions[0].title.toString());
        assertEquals(app.getString(R.string.snooze), shown.actions[1].title.toString());
    }

    @Test
    public void doneFromTheNotificationCompletesTheTask() throws Exception {
        Task task = taskWithAlert(dao, list, "Pay rent", inOneHour());
        AlertsManager.registerAlarms();
        fireNextAlarm();

        press(onlyNotification().actions[0]);

        // Done must complete the task and clear its notification.
        assertTrue(dao.getTaskById(task.getId()).isCompleted());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void snoozeMovesTheAlertFiveMinutesOn() throws Exception {
        A2DOApplication.getSettings().setSnoozeType("0");
        taskWithAlert(dao, list, "Call mum", inOneHour());
        AlertsManager.registerAlarms();
        fireNextAlarm();

        // The trigger must lie five minutes after the press, so it is bounded by the clock read
        // just before and just after it; with pressedFrom = 1,000,000 and pressedTo = 1,000,050 it
        // must fall between 1,300,000 and 1,300,050.
        long pressedFrom = System.currentTimeMillis();
        press(onlyNotification().actions[1]);
        long pressedTo = System.currentTimeMillis();

        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        ScheduledAlarm snoozed = nagAlarm();
        assertNotNull(snoozed);
        assertTrue(snoozed.getTriggerAtMs() >= pressedFrom + 5 * TimeUtils.MILLIS_PER_MINUTE);
        assertTrue(snoozed.getTriggerAtMs() <= pressedTo + 5 * TimeUtils.MILLIS_PER_MINUTE);

        // Firing the snooze alarm must show the same task's notification again.
        alarms.fireAlarm(snoozed);
        ShadowLooper.idleMainLooper();
        assertEquals("Call mum", onlyNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void naggingAlertRepeatsWithItsCounter() {
        A2DOApplication.getSettings().setNagmeAlerts("1");
        taskWithAlert(dao, list, "Take pills", inOneHour());
        AlertsManager.registerAlarms();
        fireNextAlarm();

        ScheduledAlarm nag = nagAlarm();
        assertNotNull("the first nag is set", nag);
        // The first nag carries ALARM_NAG_COUNTER 1; once it fires, the notification shows the nag
        // subtext and the next nag is set with counter 2.
        assertEquals(1, shadowOf(nag.operation).getSavedIntent().getIntExtra("ALARM_NAG_COUNTER", 0));

        alarms.fireAlarm(nag);
        ShadowLooper.idleMainLooper();

        Notification again = onlyNotification();
        assertEquals(app.getString(R.string.nag_alert), again.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals(2, shadowOf(nagAlarm().operation).getSavedIntent().getIntExtra("ALARM_NAG_COUNTER", 0));
    }

    @Test
    public void naggingAlertWhileTheAppIsLockedHidesTheTask() {
        A2DOApplication.getSettings().setNagmeAlerts("1");
        // A PIN with biometric unlock and a reset session leave the app locked, so the nag must
        // show the private-task title and no big title.
        A2DOApplication.getSettings().setPin("2468");
        A2DOApplication.getSettings().setBiometricUnlockEnabled(true);
        AuthManager.INSTANCE.resetSession();
        taskWithAlert(dao, list, "See the doctor", inOneHour());
        AlertsManager.registerAlarms();
        fireNextAlarm();

        alarms.fireAlarm(nagAlarm());
        ShadowLooper.idleMainLooper();

        Notification nag = onlyNotification();
        assertEquals(app.getString(R.string.private_task), nag.extras.getString(Notification.EXTRA_TITLE));
        assertNull(nag.extras.getCharSequence(Notification.EXTRA_TITLE_BIG));
    }

    @Test
    public void eachAlertOfATaskWithTwoAlertsIsScheduledOnce() {
        Task task = taskWithAlert(dao, list, "Feed the cat", inOneHour());
        Alarm second = new Alarm();
        second.setId("alert-Feed the cat-2");
        second.setTaskId(task.getId());
        second.setNextAlarmTime(inOneHour() + TimeUtils.MILLIS_PER_HOUR);
        task.addAlarm(second);
        // The second alert is an hour after the first and is saved with the task, so
        // registerAlarms must count 2, one per alert.
        dao.saveTask(task, true);

        assertEquals(2, AlertsManager.registerAlarms());
    }

    @Test
    public void afterBootAndTheHelpersBootThePendingAlertsAreScheduledAgain() {
        long alertAt = inOneHour();
        taskWithAlert(dao, list, "Renew passport", alertAt);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        for (String boot : new String[]{Intent.ACTION_BOOT_COMPLETED, "com.quadalix.alarmhelper.BOOT"}) {
            // Each boot action starts from cleared alarms and jobs, so the asserts see only what
            // this broadcast causes.
            ShadowAlarmManager.reset();
            jobs.cancelAll();

            app.sendBroadcast(new Intent(boot));
            ShadowLooper.idleMainLooper();

            // The broadcast only schedules job 11; running that job through JobRunner is what sets
            // the alarm back at alertAt.
            assertNotNull(boot + " schedules the alert job", jobs.getPendingJob(11));
            JobRunner.run(TaskAlarmSchedulingJobService.class, 11);

            ScheduledAlarm alert = null;
            for (ScheduledAlarm a : alarms.getScheduledAlarms())
                if (a.getTriggerAtMs() == alertAt)
                    alert = a;
            assertNotNull(boot + " sets the alert again", alert);
        }
    }
}
