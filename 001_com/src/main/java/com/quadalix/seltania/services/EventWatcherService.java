/*
 * Runs as a started Android service that listens on the app's RxBus event stream and turns domain
 * events into background jobs for alarm scheduling, geofence scheduling and widget refresh.
 * onCreate registers a HomeWatcher and builds one filtered Flowable, then subscribes eight
 * category pipelines to it, each debounced by 500 ms and routed to its own handler. Handlers
 * choose which jobs to schedule from the event type, the changed-property sets or the sync result,
 * and some defer the widget refresh by setting the static widgetResetPending flag.
 * notifyAppClosed, reached on a home press, clears that flag and runs the deferred refresh, while
 * onDestroy disposes the subscriptions and unregisters the watcher.
 */
package com.quadalix.seltania.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.receivers.HomeWatcher;
import com.quadalix.seltania.svc.AlertsManager;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.svc.broadcastevents.EventAppClosed;
import com.quadalix.seltania.svc.broadcastevents.EventPermissionsRequestResult;
import com.quadalix.seltania.svc.broadcastevents.list.AbstractEventListType;
import com.quadalix.seltania.svc.broadcastevents.listgroup.AbstractEventListGroupType;
import com.quadalix.seltania.svc.broadcastevents.location.AbstractEventLocationType;
import com.quadalix.seltania.svc.broadcastevents.location.EventLocationNearbyRangeChanged;
import com.quadalix.seltania.svc.broadcastevents.sync.EventSyncProgress;
import com.quadalix.seltania.svc.broadcastevents.sync.EventSyncType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.svc.broadcastevents.uievents.EventDatabaseRestored;
import com.quadalix.seltania.svc.broadcastevents.uievents.EventDatabaseUpgraded;
import com.quadalix.seltania.svc.broadcastevents.uievents.EventNotificationFired;
import com.quadalix.seltania.sync.SyncErrorType;
import com.quadalix.seltania.sync.SyncResult;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.StringUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;

import hugo.weaving.DebugLog;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class EventWatcherService extends Service implements HomeWatcher.OnHomePressedListener
{
    /**
     * A widget refresh deferred until the app is left. Handlers set it and notifyAppClosed clears
     * it. It is a volatile static field written from the computation scheduler and read from the
     * home-press callback, so each thread sees the latest write.
     */
    public static volatile boolean widgetResetPending = false;

    /**
     * Created and registered in onCreate, with this service as its listener, so home presses
     * arrive at onHomePressed; onDestroy unregisters it and sets it back to null.
     */
    private HomeWatcher       homeWatcher;
    /**
     * Holds the disposables of the eight pipelines built in onCreate. onDestroy calls clear on it
     * and relies on onCreate having assigned it first.
     */
    private CompositeDisposable subscriptions;

    @DebugLog
    @Override
    public void onCreate()
    {
        super.onCreate();

        // The watcher is created and registered at most once per service instance, and only while
        // the field is null.
        if (homeWatcher == null)
        {
            homeWatcher = new HomeWatcher(this);
            homeWatcher.setOnHomePressedListener(this);
            homeWatcher.register();
        }

        // Each subscribe below runs its own copy of this chain. The zero delay on the computation
        // scheduler moves delivery off the thread that posted to the bus. retry resubscribes to
        // the bus after an upstream error, so the shared part keeps running, and errors raised
        // below it reach the category's error handler instead.
        Flowable<Object> eventStream =
            RxBus.instance
                .asObservable()
                .toFlowable(BackpressureStrategy.LATEST)
                .filter(EventWatcherService::isRelevantEvent)
                .filter(EventWatcherService::isNotSyncProgress)
                .onBackpressureLatest()
                .delay(0, TimeUnit.MILLISECONDS, Schedulers.computation())
                .rebatchRequests(1)
                .retry();

        // A fresh container per onCreate, so disposables from one service instance are never mixed
        // with another's.
        subscriptions = new CompositeDisposable();

        // Every category is debounced by 500 ms. For most categories a burst of events collapses to
        // its last one, so each such handler must be valid when it sees only the final event of a
        // burst. List and task bursts are delivered whole, event by event, once the burst ends.
        subscriptions.add(
            eventStream
                .filter(EventWatcherService::isListGroupEvent)
                .map(EventWatcherService::asListGroupEvent)
                .debounce(500, TimeUnit.MILLISECONDS)
                .subscribe(
                    this::onEventListGroupChanged,
                    EventWatcherService::onListGroupWatchError
                )
        );

        // An upgrade burst collapses to a single call, so the three jobs are scheduled once per
        // burst rather than once per event.
        subscriptions.add(
            eventStream
                .filter(EventWatcherService::isDatabaseUpgradedEvent)
                .map(EventWatcherService::asDatabaseUpgradedEvent)
                .debounce(500, TimeUnit.MILLISECONDS)
                .subscribe(
                    this::onEventDatabaseUpgraded,
                    EventWatcherService::onDatabaseUpgradedWatchError
                )
        );

        // Same pattern as the upgrade pipeline: a burst of restore events ends in one call to
        // onEventDatabaseRestored.
        subscriptions.add(
            eventStream
                .filter(EventWatcherService::isDatabaseRestoredEvent)
                .map(EventWatcherService::asDatabaseRestoredEvent)
                .debounce(500, TimeUnit.MILLISECONDS)
                .subscribe(
                    this::onEventDatabaseRestored,
                    EventWatcherService::onDatabaseRestoredWatchError
                )
        );

        // publish shares one upstream subscription between buffer and its debounce boundary, so
        // both see the same events. Each debounce emission closes the current list. Example:
        // events at 0, 200 and 400 ms followed by silence give one list of three at about 900 ms,
        // and the lists are flattened back into single calls, in order.
        subscriptions.add(
            eventStream
                .filter(EventWatcherService::isListEvent)
                .map(EventWatcherService::asListEvent)
                .publish(s -> s.buffer(s.debounce(500, TimeUnit.MILLISECONDS)))
                .flatMapIterable(batch -> batch)
                .subscribe(
                    this::onEventListChanged,
                    EventWatcherService::onListWatchError
                )
        );

        // Only the last notification of a burst is handled, which is enough because the handler
        // ignores the event's contents.
        subscriptions.add(
            eventStream
                .filter(EventWatcherService::isNotificationFiredEvent)
                .map(EventWatcherService::asNotificationFiredEvent)
                .debounce(500, TimeUnit.MILLISECONDS)
                .subscribe(
                    this::onEventTaskAlerted,
                    EventWatcherService::onNotificationWatchError
                )
        );

        // Same buffering as the list pipeline, so each task event in a burst reaches
        // onEventTaskChanged, which matters because each one can set different flags.
        subscriptions.add(
            eventStream
                .filter(EventWatcherService::isTaskEvent)
                .map(EventWatcherService::asTaskEvent)
                .publish(s -> s.buffer(s.debounce(500, TimeUnit.MILLISECONDS)))
                .flatMapIterable(batch -> batch)
                .subscribe(this::onEventTaskChanged,
                    EventWatcherService::onTaskWatchError
                )
        );

        // No map step: three different event kinds share one debounce. A permission result
        // followed within 500 ms by a range change therefore yields a single geofence reset.
        subscriptions.add(
            eventStream
                .filter(EventWatcherService::isLocationEvent)
                .debounce(500, TimeUnit.MILLISECONDS)
                .subscribe(this::onLocationEventReceived,
                    EventWatcherService::onLocationWatchError
                )
        );

        // Only the last sync status in a 500 ms window is handled, so a SYNC_START quickly
        // followed by SYNC_END is seen as SYNC_END alone.
        subscriptions.add(
            eventStream
                .filter(EventWatcherService::isSyncStatusEvent)
                .map(EventWatcherService::asSyncStatusEvent)
                .debounce(500, TimeUnit.MILLISECONDS)
                .subscribe(this::onEventSyncStatusChanged,
                    EventWatcherService::onSyncStatusWatchError
                )
        );
    }

    /**
     * First-stage filter on the shared stream: only event kinds that some pipeline or the
     * app-closed path cares about pass, and sync events pass unless they are progress updates.
     */
    static final boolean isRelevantEvent(Object event) throws Exception {
        return
            event instanceof AbstractEventListGroupType ||
            event instanceof EventDatabaseUpgraded ||
            event instanceof EventDatabaseRestored ||
            event instanceof AbstractEventListType ||
            event instanceof EventNotificationFired ||
            event instanceof AbstractEventTaskType ||
            event instanceof AbstractEventLocationType ||
            event instanceof EventPermissionsRequestResult ||
            event instanceof EventLocationNearbyRangeChanged ||
            event instanceof EventAppClosed ||
            (event instanceof EventSyncType && !(event instanceof EventSyncProgress));
    }

    /**
     * Drops sync progress events, which are excluded from every pipeline.
     */
    static final boolean isNotSyncProgress(Object event) throws Exception {
        return !(event instanceof EventSyncProgress);
    }

    static final boolean isListGroupEvent(Object o) throws Exception {
        return o instanceof AbstractEventListGroupType;
    }

    static final AbstractEventListGroupType asListGroupEvent(Object event) throws Exception {
        return (AbstractEventListGroupType) event;
    }

    /**
     * Called when a pipeline terminates with an error. In RxJava 2 an exception thrown by the
     * subscriber's onNext consumer cancels that subscription and arrives here, so after logging,
     * that category receives no more events until the service is created again.
     */
    static final void onListGroupWatchError(Throwable throwable) throws Exception {
        Log.error("LOADING", "Error watching events: "+throwable);
    }

    static final boolean isDatabaseUpgradedEvent(Object o) throws Exception {
        return o instanceof EventDatabaseUpgraded;
    }

    static final EventDatabaseUpgraded asDatabaseUpgradedEvent(Object event) throws Exception {
        return (EventDatabaseUpgraded) event;
    }

    /**
     * Same logging as the other error handlers; once it runs, this pipeline has ended.
     */
    static final void onDatabaseUpgradedWatchError(Throwable throwable) throws Exception {
        Log.error("LOADING", "Error watching events: "+throwable);
    }

    static final boolean isDatabaseRestoredEvent(Object o) throws Exception {
        return o instanceof EventDatabaseRestored;
    }

    static final EventDatabaseRestored asDatabaseRestoredEvent(Object event) throws Exception {
        return (EventDatabaseRestored) event;
    }

    static final void onDatabaseRestoredWatchError(Throwable throwable) throws Exception {
        Log.error("LOADING", "Error watching events: "+throwable);
    }

    static final boolean isListEvent(Object o) throws Exception {
        return o instanceof AbstractEventListType;
    }

    static final AbstractEventListType asListEvent(Object event) throws Exception {
        return (AbstractEventListType) event;
    }

    static final void onListWatchError(Throwable throwable) throws Exception {
        Log.error("LOADING", "Error watching events: "+throwable);
    }

    static final boolean isNotificationFiredEvent(Object o) throws Exception {
        return o instanceof EventNotificationFired;
    }

    static final EventNotificationFired asNotificationFiredEvent(Object event) throws Exception {
        return (EventNotificationFired) event;
    }

    static final void onNotificationWatchError(Throwable throwable) throws Exception {
        Log.error("LOADING", "Error watching events: "+throwable);
    }

    static final boolean isTaskEvent(Object o) throws Exception {
        return o instanceof AbstractEventTaskType;
    }

    static final AbstractEventTaskType asTaskEvent(Object event) throws Exception {
        return (AbstractEventTaskType) event;
    }

    static final void onTaskWatchError(Throwable throwable) throws Exception {
        Log.error("LOADING", "Error watching events: "+throwable);
    }

    /**
     * Groups location events, permission request results and nearby-range changes, because all
     * three are handled the same way.
     */
    static final boolean isLocationEvent(Object o) throws Exception {
        return
            o instanceof AbstractEventLocationType ||
            o instanceof EventPermissionsRequestResult ||
            o instanceof EventLocationNearbyRangeChanged;
    }

    /**
     * The event itself is ignored: any of the three kinds leads to the same geofence reset.
     */
    final void onLocationEventReceived(Object event) throws Exception {
        resetGeofenceAlarms();
    }

    static final void onLocationWatchError(Throwable throwable) throws Exception {
        Log.error("LOADING", "Error watching events: "+throwable);
    }

    static final boolean isSyncStatusEvent(Object o) throws Exception {
        // Repeats the sync clause of isRelevantEvent so that this pipeline keeps only status
        // events such as start, end and error.
        return o instanceof EventSyncType && !(o instanceof EventSyncProgress);
    }

    static final EventSyncType asSyncStatusEvent(Object event) throws Exception {
        return (EventSyncType) event;
    }

    static final void onSyncStatusWatchError(Throwable throwable) throws Exception {
        Log.error("LOADING", "Error watching events: "+throwable);
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed for memory;
     * onStartCommand returns this value for each start.
     */
    private int startMode = Service.START_STICKY;

    @Override
    @DebugLog
    public int onStartCommand(Intent intent, int flags, int startId) {
        return startMode;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable; it runs only as a started service.
        return null;
    }

    @DebugLog
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Explicit intent for this same class, limited to this package, used to start the service
        // again.
        Intent restartServiceIntent = new Intent(getApplicationContext(),this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        // Request code 1 with FLAG_ONE_SHOT, so the pending intent can be used only once.
        PendingIntent restartServicePendingIntent =
            PendingIntent.getService(getApplicationContext(), 1,
                restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);

        // The trigger time is the wall-clock time plus 1000 ms, so the service is started again
        // about one second after the app's task is removed.
        AlertsManager.setAlarmCompat((AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE),
                restartServicePendingIntent,
                System.currentTimeMillis() + 1000,
                false, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // clear disposes every pipeline so no handler runs after destruction; the container could
        // still be reused.
        subscriptions.clear();

        if (homeWatcher != null)
        {
            // Unregisters only when the watcher reports it is registered.
            if (homeWatcher.isRegistered())
                homeWatcher.unregister();

            homeWatcher = null;
        }
    }

    @DebugLog
    public void onEventDatabaseUpgraded(EventDatabaseUpgraded e) {
        // After a database upgrade all three jobs are rescheduled, each with its own argument.
        TaskAlarmSchedulingJobService.scheduleAlarmSchedulingJob(2000);
        WidgetRefreshingJobService.scheduleWidgetRefreshJob(5000);
        GeofenceSchedulingJobService.scheduleGeofenceJob(3000);
    }

    @DebugLog
    public void onEventDatabaseRestored(EventDatabaseRestored e) {
        // A restore reschedules the same three jobs with larger arguments than an upgrade.
        TaskAlarmSchedulingJobService.scheduleAlarmSchedulingJob(4000);
        WidgetRefreshingJobService.scheduleWidgetRefreshJob(8000);
        GeofenceSchedulingJobService.scheduleGeofenceJob(10000);
    }

    public void onEventListGroupChanged(AbstractEventListGroupType e) {
        // List-group changes only record the change time and schedule no jobs.
        BroadcastManager.recordChangeTime();
    }

    public void onEventListChanged(AbstractEventListType e) {
        // Collected across the branches below and acted on once at the end, so each job is
        // scheduled at most once per event.
        boolean resetAlarms = false;
        boolean resetGeofence = false;

        // The changed-property checks form an else-if chain, so the first match wins. Example:
        // properties {"14", "51"} only set widgetResetPending; the alarm, geofence and change-time
        // branch for "51" is not reached.
        if (StringUtils.equalsAny(e.getEventType(), new String[] {"CALS_UPDATED"})) {
            // The change time is recorded for any update whose properties lack "14", including
            // updates that match no branch below.
            if (!e.getChangedProperties().contains("14"))
                BroadcastManager.recordChangeTime();

            if (e.getChangedProperties().contains("14")) {
                widgetResetPending = true;
            } else
                if (e.getChangedProperties().contains("17")) {
                    widgetResetPending = true;
                } else
                    if (e.getChangedProperties().contains("21")) {
                        // For "21" the widget refresh is deferred only when the list id is empty.
                        if (e.getListId().length() == 0)
                            widgetResetPending = true;
                    } else
                        if (e.getChangedProperties().contains("51") ||
                                e.getChangedProperties().contains("55") ||
                                e.getChangedProperties().contains("12")
                                ) {
                            // This branch records the change time a second time, after the record
                            // made above for properties without "14".
                            BroadcastManager.recordChangeTime();
                            resetAlarms = true;
                            widgetResetPending = true;
                            resetGeofence = true;
                        }
        } else if (StringUtils.equalsAny(e.getEventType(), new String[] {"CALS_REMOVED"})) {
            // Removing lists resets everything: change time, alarms, deferred widgets and
            // geofences, after the DAO reloads its lists.
            BroadcastManager.recordChangeTime();
            resetAlarms = true;
            widgetResetPending = true;

            A2DOApplication.getTodoDAO().refreshLists();
            resetGeofence = true;
        } else if (StringUtils.equalsAny(e.getEventType(), new String[] {"CALS_ADDED"})) {
            // Adding lists reloads them and records the change time but schedules no alarm,
            // geofence or widget job.
            BroadcastManager.recordChangeTime();
            A2DOApplication.getTodoDAO().refreshLists();
        }

        // Event types other than the three list kinds reach this point with both flags false and
        // schedule nothing.
        if (resetAlarms)
            TaskAlarmSchedulingJobService.scheduleAlarmSchedulingJob(1000);

        if (resetGeofence)
            GeofenceSchedulingJobService.scheduleGeofenceJob(3000);
    }

    @DebugLog
    public void onEventTaskAlerted(EventNotificationFired e) {
        // Any fired notification schedules a widget refresh; the event's contents are not read.
        WidgetRefreshingJobService.scheduleWidgetRefreshJob(2000);
    }

    @DebugLog
    public void onEventTaskChanged(AbstractEventTaskType e) {
        // resetWidgets triggers an immediate refresh job, while widgetResetPending only defers one
        // until notifyAppClosed.
        boolean resetAlarms = false;
        boolean resetWidgets = false;
        boolean resetGeofence = false;

        if (StringUtils.equalsAny(e.getEventType(), "TASKS_ADDED",
                "TASKS_DONE",
                "TASKS_UNDONE",
                "TASKS_REMOVED")) {
            BroadcastManager.recordChangeTime();
            widgetResetPending = true;
            // TASKS_REMOVED is excluded here, so a removal only defers the widget refresh and
            // schedules no immediate one.
            if (StringUtils.equalsAny(e.getEventType(), "TASKS_ADDED",
                    "TASKS_UNDONE",
                    "TASKS_DONE"))
                resetWidgets = true;

            // Each task can raise flags: a due date, a start date or a non-zero task type needs
            // alarms, a non-empty location needs geofences, and active alarms need alarms. Flags
            // are only set, never cleared, so one matching task is enough.
            if ((e.getTasks() != null) && (e.getTasks().size() > 0)) {
                for (Task task : e.getTasks()) {

                    if (!TimeUtils.isUnset(task.getDueDate()) ||
                            !TimeUtils.isUnset(task.getStartDate()) ||
                            (task.getTaskType() != 0))
                        resetAlarms = true;

                    if (!TextUtils.isEmpty(task.getLocations()))
                        resetGeofence = true;

                    if (task.countActiveAlarms(true) > 0)
                        resetAlarms = true;
                }
            } else {
                // With no task details both alarms and geofences are reset, since the event cannot
                // show what changed.
                resetAlarms = true;
                resetGeofence = true;
            }
        } else if (StringUtils.equalsAny(e.getEventType(), new String[]{"TASKS_UPDATED"})) {
            // Changed fields are numeric ids; several checks below overlap, and since each one
            // only sets flags to true, the outcome is their combined result.
            BroadcastManager.recordChangeTime();

            // An empty property set is treated as "anything may have changed"
            if (e.getChangedFields().contains(5) ||
                e.getChangedFields().contains(7) ||
                e.getChangedFields().contains(4) ||
                e.getChangedFields().contains(21) ||
                e.getChangedFields().size() == 0) {
                widgetResetPending = true;
                resetAlarms = true;
            }

            if (e.getChangedFields().contains(16) ||
                e.getChangedFields().contains(21) ||
                e.getChangedFields().size() == 0) {
                widgetResetPending = true;
                resetAlarms = true;
            }

            if (e.getChangedFields().contains(5) ||
                e.getChangedFields().contains(6) ||
                e.getChangedFields().contains(7) ||
                e.getChangedFields().contains(4) ||
                e.getChangedFields().contains(8) ||
                e.getChangedFields().contains(19) ||
                e.getChangedFields().contains(3) ||
                e.getChangedFields().contains(9) ||
                e.getChangedFields().contains(21) ||
                e.getChangedFields().size() == 0)
                resetAlarms= true;

            if (e.getChangedFields().contains(5) ||
                e.getChangedFields().contains(6) ||
                e.getChangedFields().contains(7) ||
                e.getChangedFields().contains(4) ||
                e.getChangedFields().contains(6) ||
                e.getChangedFields().contains(8) ||
                e.getChangedFields().contains(3) ||
                e.getChangedFields().contains(21) ||
                e.getChangedFields().size() == 0)
                resetAlarms= true;

            // Field 11 is the only field that resets geofences on an update.
            if (e.getChangedFields().contains(11))
                resetGeofence = true;
            // These fields only defer the widget refresh; an empty field set is not tested here,
            // but the earlier checks have already set the flag for it.
            if (e.getChangedFields().contains(2) ||
                e.getChangedFields().contains(19) ||
                e.getChangedFields().contains(3) ||
                e.getChangedFields().contains(0) ||
                e.getChangedFields().contains(17) ||
                e.getChangedFields().contains(15) ||
                e.getChangedFields().contains(1) ||
                e.getChangedFields().contains(10) ||
                e.getChangedFields().contains(11) ||
                e.getChangedFields().contains(20) ||
                e.getChangedFields().contains(18) ||
                e.getChangedFields().contains(9))
                widgetResetPending = true;

            // Example: changed fields {11} with one task that has no active alarms give a geofence
            // reset and a deferred widget refresh but no alarm reset; with no task list, alarms
            // are reset as well.
            if ((e.getTasks() != null) && (e.getTasks().size() > 0)) {
                for (Task task : e.getTasks()) {
                    if (task.countActiveAlarms(true) > 0)
                        resetAlarms = true;
                }
            } else {
                resetAlarms = true;
            }
        }

        // TASKS_UPDATED never sets resetWidgets, so updates rely on the deferred refresh alone.
        if (resetAlarms)
            TaskAlarmSchedulingJobService.scheduleAlarmSchedulingJob(1000);

        if (resetGeofence)
            GeofenceSchedulingJobService.scheduleGeofenceJob(2000);

        if (resetWidgets)
            WidgetRefreshingJobService.scheduleWidgetRefreshJob(1000);

        // The "Reset Widgets" value logged is the shared static flag, which may have been set by
        // an earlier event, not the local resetWidgets.
        Log.info("EventWatcher", "[Reset Alarms: "+resetAlarms+", Reset Widgets: "+widgetResetPending+", Reset Geo: "+resetGeofence+"]");
    }

    private void resetGeofenceAlarms() {
        // Called from the location pipeline for any location, permission or range event.
        GeofenceSchedulingJobService.scheduleGeofenceJob(5000);
        Log.info("EventWatcher", "[Reset Geofence]");
    }

    @DebugLog
    public void onEventSyncStatusChanged(EventSyncType e) {
        boolean scheduleAlarms = false;
        boolean scheduleGeofence = false;
        boolean scheduleWidgets = false;

        // A start event is matched so it does not fall through to the error branch, and it
        // schedules nothing.
        if (StringUtils.equalsAny(e.getEventType(), "SYNC_START")) {
            // Nothing to do on sync start.
        } else if (StringUtils.equalsAny(e.getEventType(), "SYNC_END")) {
            SyncResult result = e.getSyncResult();

            // A full sync or any positive count sets all three job flags and defers a widget
            // refresh as well.
            if (result.fullSync ||
                result.localAdded > 0 ||
                result.localUpdated > 0 ||
                result.localDeleted > 0 ||
                result.listsAdded > 0 ||
                result.listsUpdated > 0 ||
                result.listsDeleted > 0 ||
                result.tagsChanged > 0) {
                widgetResetPending = true;
                scheduleAlarms = true;
                scheduleGeofence = true;
                scheduleWidgets = true;
            }

            if (!result.fullSync && result.hasAnyChanges()) {
            }

            if (!result.fullSync &&
                (result.localAdded > 0 ||
                 result.localUpdated > 0 ||
                 result.localDeleted > 0 ||
                 result.listsAdded > 0 ||
                 result.listsUpdated > 0
                )
            )
            {
            }

            // The alarm job also runs when hasAnyChanges() is true and nothing counted above was
            // positive, so alarms can be rescheduled without a widget or geofence reset.
            if (result.fullSync || result.hasAnyChanges() || scheduleAlarms)
                TaskAlarmSchedulingJobService.scheduleAlarmSchedulingJob(2000);

            if (scheduleGeofence)
                GeofenceSchedulingJobService.scheduleGeofenceJob(2000);

            if (scheduleWidgets)
                WidgetRefreshingJobService.scheduleWidgetRefreshJob(5000);
        } else if (StringUtils.equalsAny(e.getEventType(), "SYNC_ERROR")) {

            // Only an unknown error reschedules all three jobs; any other error type skips this
            // step.
            if (e.getErrorType() == SyncErrorType.UNKNOWN_ERROR) {
                TaskAlarmSchedulingJobService.scheduleAlarmSchedulingJob(2000);
                WidgetRefreshingJobService.scheduleWidgetRefreshJob(15000);
                GeofenceSchedulingJobService.scheduleGeofenceJob(5000);
            }

            String errorMessage = e.getErrorMessage();

            Log.error("SYNC", "Sync Failed with ERROR: " + errorMessage+", Trace: "+e.getErrorTrace());

            // After any error the widget is refreshed unless the type is in the excluded set, or
            // the type is NO_ACCOUNT_DATA and the sync method is empty, or the message contains
            // "Offline for maintenance". Example: UNKNOWN_ERROR with a null message schedules the
            // widget job twice, with 15000 and then 2000.
            if ((e.getErrorType() != SyncErrorType.DEVICE_NOT_LINKED) &&
                (e.getErrorType() != SyncErrorType.NEED_TO_MERGE_ASK_USER) &&
                (e.getErrorType() != SyncErrorType.DROPBOX_DATA_RESET) &&
                (e.getErrorType() != SyncErrorType.DROPBOX_UPGRADE_REQUIRED) &&
                (e.getErrorType() != SyncErrorType.DEVICE_UNREGISTERED) &&
                (
                    (e.getErrorType() != SyncErrorType.NO_ACCOUNT_DATA) ||
                    (!TextUtils.isEmpty(A2DOApplication.getSettings().getSyncMethod()))
                ) &&
                (e.getErrorType() != SyncErrorType.AUTHENTICATION_FAILED) &&
                (e.getErrorType() != SyncErrorType.RATE_LIMITING) &&
                (e.getErrorType() != SyncErrorType.DEVICE_NOT_LINKED) &&
                ((errorMessage == null) || ( (!errorMessage.contains("Offline for maintenance")))))
            {
                // A null error message does not block this refresh; only a non-null message is
                // tested for the maintenance text.
                WidgetRefreshingJobService.scheduleWidgetRefreshJob(2000);
            }
        }
    }

    @Override
    public void onHomePressed() {
        // A home press counts as leaving the app and runs the deferred work.
        notifyAppClosed();
    }

    /**
     * Static so that it can be called without a service instance; it reads and writes only the
     * shared flag and the bus.
     */
    public static void notifyAppClosed() {
        // Posted before the flag check, so the app-closed event goes out whether or not a refresh
        // is pending.
        RxBus.instance.post(new EventAppClosed());
        // The flag is cleared before scheduling, so a second call schedules nothing unless a
        // handler sets the flag again in between.
        if (widgetResetPending) {
            widgetResetPending = false;
            WidgetRefreshingJobService.scheduleWidgetRefreshJob(1000);
        }
    }
}
