/*
 * Drives the app's background work under Robolectric and checks what it leaves behind: rows
 * removed from the DAO, jobs pending in JobScheduler, services started, notifications posted and
 * alarms set. Each test saves its tasks into the "garden" list made in setUp. It then starts the
 * work through JobRunner, an IntentService, a service built by Robolectric or a broadcast, and
 * idles the looper that work was queued on before it asserts. Tests that swap RxJava schedulers
 * rely on tearDown to reset the plugins, because those hooks are global.
 */
package com.quadalix.seltania.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.alarm.AlertNotificationsHandler;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.types.AutoDeleteDoneTasks;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.svc.broadcastevents.EventAppClosed;
import com.quadalix.seltania.svc.broadcastevents.EventUpdateAppUI;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType.EventTaskUpdateScope;
import com.quadalix.seltania.v2.utils.LocationsUtil;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The background jobs as JobScheduler, AlarmManager and Play services start them: the optimizer,
 * the automatic backup check, a geofence event, the event watcher and the daily UI refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private A2DOApplication app;
    private TodoDAO dao;
    private TaskList list;
    private JobScheduler jobs;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = (A2DOApplication) RuntimeEnvironment.getApplication();
        dao = A2DOApplication.getTodoDAO();
        list = new TaskList();
        list.setId("garden");
        list.setTitle("Garden");
        // Keeps the instance saveTaskList returns, and newTask creates every task in it.
        list = dao.saveTaskList(list, false);
        jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // the jobs the Application scheduled at its start
        jobs.cancelAll();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        // RxJavaPlugins handlers are static, so a TestScheduler installed by one test would
        // otherwise stay in force for every test that runs after it.
        RxJavaPlugins.reset();
    }

    /**
     * Creates a titled task in the shared list, saves it and returns the saved instance, so its id
     * is the one the DAO lookups use.
     */
    private Task newTask(String title) {
        Task task = dao.createNewTask(list, null, false, false);
        task.setTitle(title);
        return dao.saveTask(task, false);
    }

    /**
     * Marks the task done at the given time, which the optimizer tests set in the past so that it
     * falls on either side of the auto-delete age.
     */
    private Task doneTask(String title, long doneAt) {
        Task task = newTask(title);
        task.setCompleted(true);
        task.setCompletionDate(doneAt);
        return dao.saveTask(task, false);
    }

    @Test
    public void optimizerDeletesDoneTasksAsTheAutoDeleteSettingSaysAndComesBackLater() {
        A2DOApplication.getSettings().setAutodeleteDoneAfter(AutoDeleteDoneTasks.DAYS3);
        // With DAYS3, a task done 5 days ago is past the three-day limit and must be deleted,
        // while the one done a day ago must stay; the open task is never eligible.
        Task old = doneTask("Rake leaves", System.currentTimeMillis() - 5 * TimeUtils.MILLIS_PER_DAY);
        Task recent = doneTask("Mow lawn", System.currentTimeMillis() - TimeUtils.MILLIS_PER_DAY);
        Task open = newTask("Plant tulips");

        // 14 is both the id the job runs under and the id read back below to find the rescheduled
        // job.
        JobRunner.run(OptimizerSchedulingJobService.class, 14);

        assertNull(dao.getTaskById(old.getId()));
        assertNotNull(dao.getTaskById(recent.getId()));
        assertNotNull(dao.getTaskById(open.getId()));
        // After running, the optimizer must have scheduled itself again 16 hours out (57,600,000
        // ms) and only while the device is idle.
        JobInfo next = jobs.getPendingJob(14);
        assertEquals(16 * TimeUtils.MILLIS_PER_HOUR, next.getMinLatencyMillis());
        assertTrue(next.isRequireDeviceIdle());
    }

    @Test
    public void optimizingServiceDeletesDoneTasksAsTheAutoDeleteSettingSays() {
        A2DOApplication.getSettings().setAutodeleteDoneAfter(AutoDeleteDoneTasks.DAYS3);
        Task old = doneTask("Rake leaves", System.currentTimeMillis() - 5 * TimeUtils.MILLIS_PER_DAY);
        Task recent = doneTask("Mow lawn", System.currentTimeMillis() - TimeUtils.MILLIS_PER_DAY);

        // onHandleIntent is called directly on the created service, so the deletion runs
        // synchronously on the test thread with no looper to idle.
        Robolectric.setupIntentService(OptimizingIntentService.class).onHandleIntent(new Intent());

        assertNull(dao.getTaskById(old.getId()));
        assertNotNull(dao.getTaskById(recent.getId()));
    }

    @Test
    public void optimizerKeepsDoneTasksWhenAutoDeleteIsOff() {
        A2DOApplication.getSettings().setAutodeleteDoneAfter(AutoDeleteDoneTasks.NEVER);
        Task old = doneTask("Prune roses", System.currentTimeMillis() - 400 * TimeUtils.MILLIS_PER_DAY);

        // NEVER must keep even a task done 400 days ago.
        JobRunner.run(OptimizerSchedulingJobService.class, 14);

        assertNotNull(dao.getTaskById(old.getId()));
    }

    @Test
    public void autoBackupIsDueAfterItsDaysAndStartsTheBackupWhenNothingElseRuns() {
        A2DOApplication.getSettings().setAutoBackupsInterval(3);
        // With an interval of 3, the pending job 21 waits 3 × 86,400,000 = 259,200,000 ms.
        AutoBackupSchedulingJobService.scheduleAutoBackupJob(-1, false);
        JobInfo backup = jobs.getPendingJob(21);
        assertEquals(3 * TimeUtils.MILLIS_PER_DAY, backup.getMinLatencyMillis());
        assertTrue(backup.isRequireDeviceIdle());

        // while a sync runs the backup waits and is tried again in three minutes
        app.setSyncing(true);
        JobRunner.run(AutoBackupSchedulingJobService.class, 21);
        assertNull(startedBackup());
        // The retry is pending under its own id, 22, not under the original 21.
        assertEquals(180000L, jobs.getPendingJob(22).getMinLatencyMillis());

        app.setSyncing(false);
        // The retry is run under id 22; once syncing is off it starts TaskBackupService with the
        // IS_AUTO_BACKUP action.
        JobRunner.run(AutoBackupSchedulingJobService.class, 22);
        assertEquals("IS_AUTO_BACKUP", startedBackup().getAction());
    }

    /** The last start of the backup service, if any. */
    private Intent startedBackup() {
        // getNextStartedService removes each intent it returns, so the loop drains the queue and
        // keeps the last backup intent; a later call sees only services started since, and null
        // means none.
        Intent backup = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
            if (started.getComponent().getClassName().equals(TaskBackupService.class.getName()))
                backup = started;
        return backup;
    }

    @Test
    public void autoBackupOffSchedulesNothing() {
        A2DOApplication.getSettings().setAutoBackupsInterval(0);
        AutoBackupSchedulingJobService.scheduleAutoBackupJob(-1, false);
        // An interval of 0 must leave no job 21 pending.
        assertNull(jobs.getPendingJob(21));
    }

    /** The intent Play services hands the geofence service when the device dwells in a geofence. */
    private static Intent geofenceEvent(String geofenceId) {
        // The fence's request id is the stored Location id, and its centre matches the coordinates
        // the tests give their locations.
        Geofence fence = new Geofence.Builder().setRequestId(geofenceId).setCircularRegion(48.2, 16.37, 100)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setLoiteringDelay(60000)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_DWELL).build();
        // The fence is written to a Parcel and flattened to bytes; the parcel is recycled only
        // after marshall has returned the array.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) fence).writeToParcel(parcel, 0);
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(parcel.marshall());
        parcel.recycle();
        // Targets GeofencingIntentService directly, with the dwell transition and the one
        // marshalled fence under the extra keys Play services uses for geofence intents.
        return new Intent(RuntimeEnvironment.getApplication(), GeofencingIntentService.class)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_DWELL)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences);
    }

    @Test
    public void dwellingAtATasksLocationShowsTheNearbyAlert() {
        Location shop = new Location();
        shop.setTitle("Garden centre");
        shop.setLat(48.2);
        shop.setLon(16.37);
        // addMissingLocations returns the stored locations, and the geofence event carries the
        // stored location's id.
        shop = dao.addMissingLocations(Collections.singletonList(shop), false, true).get(0);
        Task task = newTask("Buy compost");
        // The task is linked to the location through the formatted locations string and saved
        // again with that link.
        task.setLocations(LocationsUtil.formatLocations(Collections.singletonList(shop)));
        dao.saveTask(task, false);

        Intent event = geofenceEvent(shop.getId());
        // startCommand only queues the intent on the IntentService's worker looper; idling
        // mServiceLooper runs onHandleIntent before the notification checks.
        GeofencingIntentService service = Robolectric.buildService(GeofencingIntentService.class, event).create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();

        // The nearby alert is read under notification id -109; its title must name the location
        // and its text the task.
        Notification nearby = shadowOf(notifications).getNotification(-109);
        assertNotNull(nearby);
        assertEquals(app.getString(R.string.nearby_notification_title, "Garden centre"), nearby.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.nearby_notification_message, "Buy compost"), nearby.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aLaterNearbyAlertOpensItsOwnTask() {
        Task task = null;
        // Both places share the same coordinates, so the passes differ only in title, location id
        // and task; after the loop, task holds the second task.
        for (String title : new String[]{"Garden centre", "Bakery"}) {
            Location place = new Location();
            place.setTitle(title);
            place.setLat(48.2);
            place.setLon(16.37);
            place = dao.addMissingLocations(Collections.singletonList(place), false, true).get(0);
            task = newTask("Shop at " + title);
            task.setLocations(LocationsUtil.formatLocations(Collections.singletonList(place)));
            dao.saveTask(task, false);

            GeofencingIntentService service = Robolectric.buildService(GeofencingIntentService.class, geofenceEvent(place.getId())).create().startCommand(0, 1).get();
            shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        }

        // the first alert is still showing when the second comes; a tap opens the second task
        Notification nearby = shadowOf(notifications).getNotification(-109);
        // Both alerts use id -109, so the second replaces the first, and its content intent must
        // carry the second task's TASK_ID.
        assertEquals(task.getId(), shadowOf(nearby.contentIntent).getSavedIntent().getStringExtra("TASK_ID"));
    }

    @Test
    public void eventWatcherSchedulesTheAlertJobForAChangedTaskAndRefreshesWidgetsWhenTheAppIsLeft() {
        // The TestScheduler stands in for the computation scheduler, so timed work the watcher
        // starts there runs only when advanceTimeBy moves the virtual clock.
        TestScheduler time = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        // The watcher is started before the save below so that its subscriptions exist when the
        // change is posted.
        Robolectric.buildService(EventWatcherService.class).create().startCommand(0, 1);
        List<Object> posted = new ArrayList<>();
        // Records every RxBus event so the test can look for EventAppClosed afterwards.
        Disposable watching = RxBus.instance.asObservable().subscribe(posted::add);

        Task task = dao.createNewTask(list, null, false, false);
        task.setTitle("Water the lawn");
        task.setDueDate(TimeUtils.tomorrowStartMillis());
        dao.saveTask(task, true);
        // RxBus delivers on its handler's looper; idling that looper passes the save's events to
        // the watcher, and the one-second advance then releases its timed work.
        shadowOf(((Handler) ReflectionHelpers.getField(RxBus.instance, "handler")).getLooper()).idle();
        time.advanceTimeBy(1, TimeUnit.SECONDS);

        // Job 11 pending means the watcher scheduled the alert job for the task due tomorrow.
        assertNotNull(jobs.getPendingJob(11));

        // Sends the system's close-dialogs broadcast with reason "homekey", as on a Home press;
        // idling the main looper runs the receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        assertTrue(posted.stream().anyMatch(e -> e instanceof EventAppClosed));
        assertNotNull(jobs.getPendingJob(WidgetRefreshingJobService.JOB_ID_EVENT));
        watching.dispose();
    }

    @Test
    public void eventWatcherHandlesATaskAddedAndChangedAtOnce() {
        TestScheduler time = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        Robolectric.buildService(EventWatcherService.class).create().startCommand(0, 1);

        Task task = dao.createNewTask(list, null, false, false);
        task.setTitle("Sow carrots");
        // The add and the priority change are both posted before the bus looper is idled, so the
        // watcher receives them together.
        task = dao.saveTask(task, true);
        dao.setTaskPriority(task, 3, EventTaskUpdateScope.UPDATED_FROM_TASK_LIST, true);
        shadowOf(((Handler) ReflectionHelpers.getField(RxBus.instance, "handler")).getLooper()).idle();
        time.advanceTimeBy(1, TimeUnit.SECONDS);

        // the added task's geofences are registered again; the change alone would not do it
        assertNotNull(jobs.getPendingJob(18));
    }

    @Test
    public void uiRefreshJobSetsTheMidnightAlarmThatRedrawsTheDates() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<Object> posted = new ArrayList<>();
        Disposable watching = RxBus.instance.asObservable().subscribe(posted::add);

        // Job 20 must leave an alarm set two seconds after tomorrow's start, tomorrowStartMillis()
        // + 2000.
        JobRunner.run(RefreshAppUISchedulingJobService.class, 20);

        ScheduledAlarm midnight = alarms.peekNextScheduledAlarm();
        assertEquals(TimeUtils.tomorrowStartMillis() + 2000, midnight.getTriggerAtMs());
        // Firing that alarm and idling the main looper must post EventUpdateAppUI, and afterwards
        // exactly one alarm must be scheduled.
        alarms.fireAlarm(midnight);
        ShadowLooper.idleMainLooper();

        assertTrue(posted.stream().anyMatch(e -> e instanceof EventUpdateAppUI));
        assertEquals(1, alarms.getScheduledAlarms().size());
        watching.dispose();
    }

    @Test
    public void ongoingNotificationShowsTodaysTasksAndGoesWhenTurnedOff() {
        // The default groups and system lists are created before the task due today is saved.
        SystemListUtils.ensureDefaultGroups(dao);
        SystemListUtils.createSystemLists(dao);
        Task task = newTask("Feed the birds");
        task.setDueDate(TimeUtils.todayStartMillis());
        dao.saveTask(task, false);

        // the notification settings screen refreshes only the ongoing notification (191919)
        WidgetRefreshingJobService.scheduleWidgetRefreshJob(191919);

        Notification today = shadowOf(notifications).getNotification(AlertNotificationsHandler.ongoingNotificationId);
        assertNotNull(today);
        // The expected text uses the one-task string with the count passed as the string "1"; the
        // ongoing flag is checked bitwise in the notification's flags.
        assertEquals(app.getString(R.string.one_task_due_today, "1"), today.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((today.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // With the setting off, the same refresh must remove the notification.
        com.quadalix.seltania.v2.utils.AppSettings.setBooleanSetting(app, R.string.prefs_show_ongoing_notification, false);
        WidgetRefreshingJobService.scheduleWidgetRefreshJob(191919);
        assertNull(shadowOf(notifications).getNotification(AlertNotificationsHandler.ongoingNotificationId));
    }
}
