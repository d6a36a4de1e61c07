/*
 * Schedules and cancels the system alarms for task reminders, snoozes, repeated nags and a daily
 * UI refresh, as AlarmManager broadcasts to AlarmFireReceiver, NaggingAlarmFireReceiver and
 * BootReceiver. registerAlarms queries tasks with active alarms near today and cancels everything
 * registered before. It then computes each alarm's fire time and registers it under a request code
 * from a fixed block. The "taskId:requestCode" pairs it registers are stored as a JSON list in
 * preferences, so cancelTaskAlarms can cancel one task's reminders without a new query. Snooze and
 * nag alarms for a task share one request code built from its integer primary key, so each
 * replaces the other and cancelNaggingAlarm removes either. All timing goes through
 * setAlarmCompat, which picks the scheduling call by platform level and the precise-alerts
 * setting.
 */
package com.quadalix.seltania.svc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvoto.android.commontools.app.settings.RTPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadalix.SORM.EntityManager;
import com.quadalix.SORM.core.query.RawQuery;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.alarm.AlertNotificationsHandler;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.receivers.AlarmFireReceiver;
import com.quadalix.seltania.receivers.BootReceiver;
import com.quadalix.seltania.receivers.NaggingAlarmFireReceiver;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.TimeUtils;

import hugo.weaving.DebugLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.joda.time.LocalTime;

public class AlertsManager {

    /**
     * Caps how many reminder alarms registerAlarms registers in one pass;
     * cancelAllRegisteredAlarms probes request codes from the offset up to the offset plus this
     * value, so the two must stay in step.
     */
    private static final int MAX_ALARM_NOTIFICATION_IDS         = 200;
    /**
     * Highest nag counter scheduleNag accepts; counting from 0, a task is nagged at most five
     * times before further calls are refused.
     */
    private static final int MAX_NAG_ATTEMPTS                   = 5;
    /**
     * Base request code for reminder alarms: registerAlarms hands out 500, 501 and so on in
     * registration order, so a code alone does not identify its task without the stored pending
     * list.
     */
    private static final int UNIQUE_ALARM_ID_OFFSET             = 500;
    /**
     * Base for snooze and nag request codes, added to the task's integer primary key; a task with
     * key 7 uses code 1007 for both.
     */
    private static final int UNIQUE_NAGGING_ALARM_ID_OFFSET     = 1000;
    /**
     * Request code used only by scheduleAppUiUpdate; reusing it on every call lets the new refresh
     * alarm replace the previous one.
     */
    private static final int UNIQUE_APP_ID_OFFSET               = -111;

    /**
     * Persists the list of "taskId:requestCode" pairs as JSON in preferences; a null list, or a
     * serialisation failure, stores null, which loadPendingAlertIds reads back as no list.
     */
    @DebugLog
    private static void savePendingAlertIds(@Nullable ArrayList<String> pendingIds) {
        String json = null;

        if (pendingIds != null) {
            Gson gson = new Gson();
            // The TypeToken captures the generic ArrayList<String> type so Gson writes and reads
            // it as a list of strings.
            Type type = new TypeToken<ArrayList<String>>() {
                  }.getType();
            try {
                json = gson.toJson(pendingIds, type);
            } catch (Exception e) {
                Log.warn("ALARMS", "Could not save to JSON: " + e.toString());
            }
        }

        if (AppTools.isAppDebuggable())
            Log.debug("ALARMS", "Saving notifications to preferences: " + json);

        RTPrefs.getInstance(A2DOApplication.getInstance()).putString(R.string.prefs_pending_alert_ids, json);
    }

    /**
     * Reads back the pairs saved by savePendingAlertIds; returns null when nothing is stored or
     * when parsing fails, because the parse exception is swallowed, so callers must handle null.
     */
    @DebugLog
    private static ArrayList<String> loadPendingAlertIds() {
        String json = RTPrefs.getInstance(A2DOApplication.getInstance()).getString(R.string.prefs_pending_alert_ids, null);

        ArrayList<String> ids = null;

        if (json != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {
                  }.getType();
            try {
                ids = gson.fromJson(json, type);
            } catch (Exception e) {
            }
        }

        if (AppTools.isAppDebuggable())
            Log.debug("ALARMS", "Got notifications from preferences: " + ids);

        return ids;
    }

    /**
     * Builds the broadcast intent that a reminder, snooze or nag fires with; the receiver class is
     * chosen by nagging, while the action string is the same for both, and a nag intent also gets
     * ALERT_IS_NAG.
     */
    @NonNull
    @DebugLog
    private static Intent createAlarmIntent(@NonNull Alarm alarm, @NonNull Task task, boolean nagging) {
        // The task date sent to the receiver is the start of the due day, falling back to the
        // start of the start-date day when no due date is set; if both are unset, the unset value
        // is passed on.
        long startDateTime   = TimeUtils.startOfDayMillis(task.getDueDate());

        if ( (TimeUtils.isUnset(startDateTime)) && (! TimeUtils.isUnset(task.getStartDate()))) {
            startDateTime = TimeUtils.startOfDayMillis(task.getStartDate());
        }

        Intent i = new Intent(A2DOApplication.getInstance(), nagging ? NaggingAlarmFireReceiver.class : AlarmFireReceiver.class).
                setAction("com.quadalix.seltania.intents.ALARM_FIRED");
        i.putExtra("ALARM_PK", alarm.getPk());
        i.putExtra("ALARM_ID", alarm.getId());
        i.putExtra("ALARM_IS_RELATIVE", alarm.isRelativeToDueTime());
        // Alarm type 0 is flagged as the sound variant; every other type sends false.
        i.putExtra("ALERT_ALARM_SOUND", alarm.getAlarmType() == 0);
        i.putExtra("TASK_ID", task.getId());
        i.putExtra("ALERT_TASK_DATE", startDateTime);
        i.putExtra("ALARM_NAG_NEXTTIME", alarm.getNextAlarmTime());

        if (nagging)
            i.putExtra("ALERT_IS_NAG", true);

        return i;
    }

    /**
     * Re-arms an alarm after a snooze as a nag-class broadcast under the task's nag request code,
     * so it replaces any nag pending for the task; deleted alarms and completed or deleted tasks
     * are ignored.
     */
    @DebugLog
    public static void snoozeAlarm(@NonNull Alarm alarm, @NonNull Task task) {
        if (alarm.isDeleted() || task.isCompleted() || task.isDeleted())
            return;

        String snoozeDuration = A2DOApplication.getSettings().getSnoozeType();
        // The setting is a numeric string indexing the cases below; for example "3" gives 30 * 60
        // * 1000 = 1,800,000 ms. A number outside 0..8 leaves the delay at 0, so the alarm is set
        // for the current time.
        int interval = Integer.valueOf(snoozeDuration);
        long delayMillis = 0;

        switch (interval) {
            case 0:    // 5 minutes
                delayMillis = 5 * 60 * 1000;
                break;
            case 1:    // 10 minutes
                delayMillis = 10 * 60 * 1000;
                break;
            case 2:    // 15 minutes
                delayMillis = 15 * 60 * 1000;
                break;
            case 3:    // 30 minutes
                delayMillis = 30 * 60 * 1000;
                break;
            case 4:    // 60 minutes
                delayMillis = 60 * 60 * 1000;
                break;
            case 5:    // 2 hours
                delayMillis = 2 * 60 * 60 * 1000;
                break;
            case 6:    // 6 hours
                delayMillis = 6 * 60 * 60 * 1000;
                break;
            case 7:    // 12 hours
                delayMillis = 12 * 60 * 60 * 1000;
                break;
            case 8:    // 24 hours
                delayMillis = 24 * 60 * 60 * 1000;
                break;
        }

        AlarmManager alarmManager = (AlarmManager) A2DOApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        int uniqueId = UNIQUE_NAGGING_ALARM_ID_OFFSET + task.getPkInteger();

        Intent i = createAlarmIntent(alarm, task, true);

        // FLAG_UPDATE_CURRENT keeps one PendingIntent per task code and replaces its extras, so
        // this intent, which carries no ALARM_NAG_COUNTER, overwrites the extras of a nag
        // scheduled earlier.
        PendingIntent pi = PendingIntent.getBroadcast(A2DOApplication.getInstance(), uniqueId, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // Snoozes are always wake-up alarms; the precise-alerts setting decides whether the
        // alarm-clock call is used.
        setAlarmCompat(alarmManager, pi, TimeUtils.nowMillis() + delayMillis, true, A2DOApplication.getSettings().isUsePreciseAlerts());

        Log.info("ALARMS", "Snoozing " + task.getTitle() + " for " + delayMillis/1000 + " seconds, Request Code: " + uniqueId);
    }

    /**
     * Schedules a repeat of an alarm after the configured nag delay and records currentNagCounter
     * + 1 in the intent; nothing is scheduled when nagging is off or the counter has reached
     * MAX_NAG_ATTEMPTS.
     */
    @DebugLog
    public static void scheduleNag(@NonNull Alarm alarm, @NonNull Task task, int currentNagCounter) {
        // The nag setting: 0 disables nagging and values 1..5 map to the delays below, any other
        // value giving a zero delay.
        int nagAlertType = Integer.valueOf(A2DOApplication.getSettings().getNagmeAlerts());

        // Example: with the setting at 2 and a counter of 4, a nag is set 15 minutes out carrying
        // counter 5; a later call with 5 is refused and logged, while a setting of 0 refuses
        // silently.
        if ((nagAlertType == 0) || (currentNagCounter >= MAX_NAG_ATTEMPTS)) {
            if (nagAlertType != 0) {
                Log.info("ALARMS", "NAG REFUSED for " + task.getTitle() + "  currentNagCounter: " + currentNagCounter + "  nagAlertType: " + nagAlertType);
            }
            return;
        }

        long delayMillis = 0;

        switch (nagAlertType) {
            case 1:    // 5 minutes
                delayMillis = 5 * 60 * 1000;
                break;
            case 2:    // 15 minutes
                delayMillis = 15 * 60 * 1000;
                break;
            case 3:    // 30 minutes
                delayMillis = 30 * 60 * 1000;
                break;
            case 4:    // 60 minutes
                delayMillis = 60 * 60 * 1000;
                break;
            case 5:    // 1440 = 24 hours
                delayMillis = 24 * 60 * 60 * 1000;
                break;
        }

        AlarmManager alarmManager = (AlarmManager) A2DOApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        // Same request code and receiver as snoozeAlarm, so a new nag replaces a pending snooze
        // for the task, and the reverse.
        int uniqueId = UNIQUE_NAGGING_ALARM_ID_OFFSET + task.getPkInteger();

        Intent i = createAlarmIntent(alarm, task, true);
        i.putExtra("ALARM_NAG_COUNTER", currentNagCounter + 1);

        PendingIntent pi = PendingIntent.getBroadcast(A2DOApplication.getInstance(), uniqueId, i, PendingIntent.FLAG_UPDATE_CURRENT);

        setAlarmCompat(alarmManager, pi, TimeUtils.nowMillis() + delayMillis, true, A2DOApplication.getSettings().isUsePreciseAlerts());

        Log.info("ALARMS", ".. [NotificationID: " + uniqueId + "] Will nag for '" + task.getTitle() + "' after " + delayMillis/1000/60 + " minutes, nag counter: " + currentNagCounter);
    }

    /**
     * Cancels the pending snooze or nag for a task; the lookup intent has no extras yet still
     * matches, because PendingIntent identity ignores extras and compares component, action and
     * request code.
     */
    @DebugLog
    public static void cancelNaggingAlarm(Task task) {

        if (task == null) {
            Log.error("ALARMS", "Cancel nagging alarm, but null alarm supplied");
            return;
        }

        Context context = A2DOApplication.getInstance();
        int uniqueId = UNIQUE_NAGGING_ALARM_ID_OFFSET + task.getPkInteger();

        Log.info("ALARMS", "Cancel nagging alarm for: " + uniqueId);

        Intent i = new Intent(A2DOApplication.getInstance(), NaggingAlarmFireReceiver.class).
                setAction("com.quadalix.seltania.intents.ALARM_FIRED");

        // FLAG_NO_CREATE returns null instead of creating a PendingIntent when none exists, so the
        // lookup registers nothing.
        PendingIntent pi = PendingIntent.getBroadcast(A2DOApplication.getInstance(), uniqueId, i, PendingIntent.FLAG_NO_CREATE);

        if (pi != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pi);
            // Cancelling the PendingIntent itself, not only the alarm, is what makes a later
            // FLAG_NO_CREATE lookup, as in hasNaggingAlarm, return null.
            pi.cancel();

            Log.info("ALARMS", "... nag alarm found and cancelled");
        }
        else
            Log.info("ALARMS", "... nag alarm not found");
    }

    /**
     * Reports whether a snooze or nag PendingIntent exists under the task's nag request code;
     * FLAG_NO_CREATE makes this a pure lookup.
     */
    @DebugLog
    public static boolean hasNaggingAlarm(Task workingTask) {
        int uniqueId = UNIQUE_NAGGING_ALARM_ID_OFFSET + workingTask.getPkInteger();
        Intent i = new Intent(A2DOApplication.getInstance(), NaggingAlarmFireReceiver.class).
                setAction("com.quadalix.seltania.intents.ALARM_FIRED");

        PendingIntent pi = PendingIntent.getBroadcast(A2DOApplication.getInstance(), uniqueId, i, PendingIntent.FLAG_NO_CREATE);

        return (pi != null);
    }

    /**
     * Cancels one reminder alarm by the request code recorded in the pending list; a missing
     * PendingIntent is logged as an error and otherwise ignored.
     */
    public static void cancelAlarmByRequestCode(int requestCode) {
        Context context = A2DOApplication.getInstance();

        Intent i = new Intent(A2DOApplication.getInstance(), AlarmFireReceiver.class).
                setAction("com.quadalix.seltania.intents.ALARM_FIRED");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
             PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_NO_CREATE);

             if (pi != null) {
                 alarmManager.cancel(pi);
                 Log.info("ALARMS", "... cancelled registered alarm: " + requestCode);
             }
            else {
                 Log.error("ALARMS", "... could NOT cancel registered alarm, not found: " + requestCode);
             }
        }
    }

    /**
     * Cancels every reminder registered for the task by scanning the stored pairs, then removes
     * the matching pairs and saves the list back; when no list is stored, only the task's snooze
     * or nag is cancelled.
     */
    public static void cancelTaskAlarms(@NonNull Task task) {
        Log.info("ALARMS", "Cancelling alarm for task ID " + task.getId());

        ArrayList<String> pendingIds = loadPendingAlertIds();

        int alarmsCancelled = 0;

        if (pendingIds != null) {
            ArrayList<String> removableItems = new ArrayList<>();

            for (String item : pendingIds) {
                // TextUtils.split takes a regular expression, so the colon is quoted; entries that
                // do not split into exactly two parts are kept in the list untouched.
                String[] splitItems = TextUtils.split(item, Pattern.quote(":"));

                if ((splitItems != null) && (splitItems.length == 2)) {
                    String taskIdToCheck = splitItems[0];
                    int alarmId          = Integer.valueOf(splitItems[1]);

                    if (taskIdToCheck.equals(task.getId())) {
                        ++alarmsCancelled;
                        cancelAlarmByRequestCode(alarmId);
                        // Rebuilds the entry's own text so removeAll can drop it by equality;
                        // removeAll also drops every duplicate of it.
                        removableItems.add(taskIdToCheck + ":" + alarmId);
                    }
                }
            }

            // Remove the removable items from the list of IDs we have determined.
            pendingIds.removeAll(removableItems);

            // Save the updated list.
            savePendingAlertIds(pendingIds);
        }

        // Cancel also the potential snooze.
        cancelNaggingAlarm(task);

        Log.info("ALARMS", "Cancelled " + alarmsCancelled + " registered alarms");
    }

    /**
     * Probes each request code from 500 through 700 instead of reading the stored list, cancels
     * every alarm found, and then clears that list.
     */
    public static void cancelAllRegisteredAlarms() {
        Intent i = new Intent(A2DOApplication.getInstance(), AlarmFireReceiver.class).
                setAction("com.quadalix.seltania.intents.ALARM_FIRED");

        AlarmManager alarmManager = (AlarmManager) A2DOApplication.getInstance().getSystemService(Context.ALARM_SERVICE);

        int alarmsCancelled = 0;

        if (alarmManager != null) {
            for (int uniqueId = 0; uniqueId <= MAX_ALARM_NOTIFICATION_IDS; uniqueId++) {
                PendingIntent pi = PendingIntent.getBroadcast(A2DOApplication.getInstance(), UNIQUE_ALARM_ID_OFFSET + uniqueId, i, PendingIntent.FLAG_NO_CREATE);

                if (pi != null) {
                    alarmManager.cancel(pi);
                    ++alarmsCancelled;
                }
            }
        }

        savePendingAlertIds(null);

        Log.info("ALARMS", "Cancelled " + alarmsCancelled + " registered alarms");
    }


    /**
     * Rebuilds every reminder from the database: it cancels all existing ones, walks each active
     * task's alarms, computes absolute fire times, registers the future ones and saves the pairs.
     * Returns how many were registered, at most MAX_ALARM_NOTIFICATION_IDS.
     */
    @DebugLog
    public static int registerAlarms() {
        AlarmManager alarmManager = (AlarmManager) A2DOApplication.getInstance().getSystemService(Context.ALARM_SERVICE);

        List<Task> activeTasks = queryActiveAlarmTasks();

        if ((activeTasks != null) && (activeTasks.size() > 0)) {
            Log.info("ALARMS", "Registering alarms. Found " + activeTasks.size() + " tasks that have active alerts");
        } else {
            Log.info("ALARMS", "No active alarms found, doing nothing");
        }

        // Clearing first lets request codes be reused from 500 upwards without old alarms
        // surviving under codes this pass does not reach.
        cancelAllRegisteredAlarms();

        ArrayList<String> pendingNotificationIds = new ArrayList<>();

        // alarmId advances only when an alarm is actually registered, so request codes stay
        // contiguous even when alarms are skipped.
        int alarmId = 0;
        int taskCount = (activeTasks == null) ? 0 : activeTasks.size();
        boolean workingWithFloatingTimezone = (A2DOApplication.getSettings() != null) && (A2DOApplication.getSettings().isUseFloatingTimezone());

        for (int i = 0; i < taskCount; i++) {
            Task task = activeTasks.get(i);

            // Tasks that carry a held tag, directly or through a parent, get no reminders.
            boolean isBlockedTask = (task.getDynHasAtleastOneHeldTag() || task.getDynParentHasAtleastOneHeldTag());

            if ( (isBlockedTask) || (task.isDeleted()) || (task.isCompleted())) {
                if (Log.verboseEnabled)
                    Log.debug("ALARMS", "Task '" + task.getTitle() + "' is held, ignoring");

                continue;
            }

            TimeZone taskTz = task.getDynTimeZone();

            // Fire date and time come from the due date and due time in the task's time zone;
            // without a due date, the start date supplies both, with its time of day converted to
            // the time-int form.
            long fireDate            = TimeUtils.startOfDayMillis(task.getDueDate(), taskTz);
            int fireTime             = task.getDueTime();

            if ( (TimeUtils.isUnset(fireDate))  && ( ! TimeUtils.isUnset(task.getStartDate()))) {
                fireDate = TimeUtils.startOfDayMillis(task.getStartDate(), taskTz);
                fireTime = TimeUtils.toTimeIntOrNone(TimeUtils.timeOfDay(task.getStartDate(), taskTz));
            }

            // Reset for each task, so the duplicate check below compares only against the previous
            // alarm registered for the same task.
            long lastFireTime = 0;

            List<Alarm> taskAlarms = task.getAlarmsAsArray();

            int taskAlarmCount = taskAlarms.size();

            for (int j = 0; j < taskAlarmCount; j++) {
                Alarm alarm = taskAlarms.get(j);

                if (! alarm.isDeleted()) {

                    // A relative alarm on a task without a date, or an inactive alarm, is skipped
                    if ( ( (TimeUtils.isUnset(fireDate)) && (alarm.getNextAlarmTime() <= TimeUtils.TWO_YEARS_MILLIS) ) || (! alarm.isAlarmActive(fireDate, fireTime))) {
                        if (Log.debugEnabled) Log.debug("ALARMS", ".... ignoring inactive alarm");
                        continue;
                    }

                    int currentId = (UNIQUE_ALARM_ID_OFFSET + alarmId);

                    Intent intent = createAlarmIntent(alarm, task, false);

                    PendingIntent pendingIntent = PendingIntent.getBroadcast(A2DOApplication.getInstance(), currentId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    long finalFireTime = alarm.getNextAlarmTime();

                    boolean isRelative = false;

                    // Values below TWO_YEARS_MILLIS are offsets; anything else is an absolute
                    // time. The offset is added to midnight of the fire date, or to the task's
                    // time when the alarm is relative to due time; example: due 09:00 with 600,000
                    // ms fires at 09:10, and with no due time at 00:10.
                    if (alarm.getNextAlarmTime() < TimeUtils.TWO_YEARS_MILLIS) {
                        LocalTime alarmTime = new LocalTime(0, 0);
                        // Both NO_TIME_VALUE and -1 mean the task has no time of day, which leaves
                        // the midnight base.
                        if ((alarm.isRelativeToDueTime()) && (fireTime != TimeUtils.NO_TIME_VALUE) && (fireTime != -1))
                            alarmTime = TimeUtils.intToLocalTime(fireTime);

                        long dateTimestamp        = TimeUtils.withTimeMillis(fireDate, alarmTime, taskTz);

                        finalFireTime = dateTimestamp + alarm.getNextAlarmTime();

                        isRelative = true;
                    }

                    // Skip alarms whose fire time could not be determined or lies in the past.
                    if ( (TimeUtils.isUnset(finalFireTime)) || (finalFireTime <= TimeUtils.nowMillis()) ) {
                        continue;
                    }

                    // We have scheduled already an alarm at exactly this time.
                    if ((workingWithFloatingTimezone ? TimeUtils.toUserTimeZone(finalFireTime, taskTz) : finalFireTime) == lastFireTime) {
                        continue;
                    }

                    if (Log.debugEnabled)
                        Log.info("ALARMS", " ..... [Notification ID: " + currentId + "] " + task.getTitle() + ":  final fire time: " + finalFireTime + ", alarm pk: " + alarm.getPk() + " (" + TimeUtils.formatDate(taskTz, finalFireTime, "EEE, dd MMM yyyy 'at' " + (DateFormat.is24HourFormat(A2DOApplication.getInstance()) ? "HH:mm" : "hh:mm a")) + "  valid? " + (!TimeUtils.isUnset(finalFireTime)) + ", next: " + alarm.getNextAlarmTime() +  ")  Is relative? " + isRelative + "  Date: " + fireDate + "  Start Of Day: " + TimeUtils.startOfDayMillis(fireDate, taskTz) + "  Time: " + fireTime);

                    // The ID is recorded before the time zone conversion, which affects only the
                    // time handed to AlarmManager.
                    pendingNotificationIds.add(task.getId() + ":" + currentId);

                    if (workingWithFloatingTimezone)
                        finalFireTime = TimeUtils.toUserTimeZone(finalFireTime, taskTz);

                    lastFireTime = finalFireTime;

                    // Reminders are always wake-up alarms.
                    setAlarmCompat(alarmManager, pendingIntent, finalFireTime, true, A2DOApplication.getSettings().isUsePreciseAlerts());

                    alarmId++;
                }

                // Stopping at 200 registrations keeps codes at or below 699, inside the range
                // cancelAllRegisteredAlarms probes; the outer check ends the task loop as well.
                if (alarmId >= MAX_ALARM_NOTIFICATION_IDS) {
                    break;
                }
            }

            if (alarmId >= MAX_ALARM_NOTIFICATION_IDS) {
                break;
            }
        }


        // Replaces the list cleared by cancelAllRegisteredAlarms; an empty list is saved as "[]"
        // rather than null.
        savePendingAlertIds(pendingNotificationIds);

        A2DOApplication.getSettings().setLastDateRefreshedAlarms(System.currentTimeMillis());

        if (alarmId > 0) {
            Log.info("ALARMS", "Total Alarms registered: " + alarmId);
        }

        return alarmId;
    }

    /**
     * Schedules operation at triggerAtTime in wall-clock time. exact only chooses RTC_WAKEUP over
     * RTC and has no effect on the alarm-clock path, which precise selects and which reuses
     * operation as the show intent.
     */
    public static void setAlarmCompat(AlarmManager am, PendingIntent operation, long triggerAtTime, boolean exact, boolean precise) {

        int version = Build.VERSION.SDK_INT;

        if (version >= Build.VERSION_CODES.M) {
            if (precise) {
                // From Marshmallow on, non-precise alarms use setExactAndAllowWhileIdle so they
                // can still fire while the device is idle.
                am.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAtTime, operation), operation);
            }
            else
                am.setExactAndAllowWhileIdle(exact ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, triggerAtTime, operation);
        } else if (version >= Build.VERSION_CODES.KITKAT) {
            // From KitKat, set() is inexact, so setExact keeps the trigger time up to Marshmallow
            // whenever the alarm-clock path is not taken.
            if ( (precise) && (version >= Build.VERSION_CODES.LOLLIPOP) )
                am.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAtTime, operation), operation);
            else
                am.setExact(exact ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, triggerAtTime, operation);
        } else {
            am.set(exact ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, triggerAtTime, operation);
        }
    }

    /**
     * Loads at most 60 open tasks, one row per task through GROUP BY, in a visible unarchived
     * calendar with an active alarm. A task qualifies when its due or start date lies in the
     * window and an alarm's next time is below the fixed bound, or when an alarm's next time lies
     * in the window.
     */
    public static List<Task> queryActiveAlarmTasks() {
        List<Task> alarms  = new ArrayList<>();

        // The window runs from two days back to the end of the day two days ahead, so each
        // registerAlarms pass sees only alarms near today.
        long startOfDay = TimeUtils.daysAgoMillis(2);
        long endOfDay   = TimeUtils.dayOffsetMillis(2);

        endOfDay   = TimeUtils.endOfDayMillis(endOfDay);

        EntityManager em = A2DOApplication.getTodoDAO().getEntityManager();

        A2DOApplication c = A2DOApplication.getInstance();

            String sql =  "SELECT {SkipLazyColumns}, " +
                          Task.queryStringForColumn("COLUMN_DYNAMIC_PARENT_TASK_OR_THIS_TASK_ID", TimeUtils.nowMillis(), c) + ", " +
                          Task.queryStringForColumn("COLUMN_DYNAMIC_IS_TASK_HELD", TimeUtils.nowMillis(), c) + ", " +
                          Task.queryStringForColumn("COLUMN_DYNAMIC_IS_PARENT_HELD", TimeUtils.nowMillis(), c) + ", " +
                          Task.queryStringForColumn("COLUMN_DYNAMIC_CHILD_DUEDATE", TimeUtils.nowMillis(), c) + ", " +
                          Task.queryStringForColumn("COLUMN_DYNAMIC_CHILD_DUETIME", TimeUtils.nowMillis(), c) + ", " +
                          Task.queryStringForColumn("COLUMN_DYNAMIC_CHILD_STARTDATE", TimeUtils.nowMillis(), c) + ", " +
                          Task.queryStringForColumn("COLUMN_DYNAMIC_DUE_DATE_TIME", TimeUtils.nowMillis(), c) + ", " +
                          Task.queryStringForColumn("COLUMN_DYNAMIC_DURATION_DATE", TimeUtils.nowMillis(), c) + ", " +
                          Task.queryStringForColumn("COLUMN_DYNAMIC_TASK_ALARMS_COUNT", TimeUtils.nowMillis(), c) + ", " +
                          Task.queryStringForColumn("COLUMN_DYNAMIC_TASK_ACTIVE_ALARMS_COUNT", TimeUtils.nowMillis(), c) + ", " +
                          "b.CAL_TITLE, b.CAL_COLOR_R, b.CAL_COLOR_G, b.CAL_COLOR_B, b.CAL_EDITABLE from " +
                          "TASKS m, CALENDARS b, ALARMS c" +
                          " WHERE m.TASK_CALENDAR_ID = b.CAL_ID" +
                          " AND m.TASK_ID = c.AL_TASK_ID" +
                          " AND m.TASK_DONE < 1" +
                          " AND m.TASK_DELETED < 1" +
                          " AND c.AL_DELETED < 1" +
                          " AND b.CAL_DELETED < 1" +
                          " AND b.CAL_IS_ARCHIVED < 1" +
                          " AND b.CAL_HIDDEN < 1 " +
                          " AND ((((m.TASK_DUE_DATE BETWEEN " + startOfDay + " AND " + endOfDay + ")" +
                          " OR (m.TASK_START_DATE BETWEEN " + startOfDay + " AND " + endOfDay + "))" +
                          " AND c.AL_NEXT_ALARM_TIME < 63072000000)" +
                          " OR (c.AL_NEXT_ALARM_TIME BETWEEN " + startOfDay + " AND " + endOfDay + "))" +
                          " AND COLUMN_DYNAMIC_TASK_ACTIVE_ALARMS_COUNT > 0" +
                          " GROUP BY m.TASK_ID" +
                          " LIMIT 60";

            RawQuery query = em.createSQLQuery(Task.class, sql);
            query.setOuterShortcut("m");
            alarms = query.executeReadonly(false);


        return alarms;
    }

    /**
     * Returns at most 10 non-deleted alarms for the task; queryAlarmsForTask with a limit of 0
     * returns all of them.
     */
    @NonNull

    public static List<Alarm> getAlarmsForTask(@NonNull String taskId) {
        return queryAlarmsForTask(taskId, 10);
    }

    /**
     * Loads one alarm by its ID string, leaving out rows marked deleted.
     */
    public static Alarm findAlarmById(String alarmId) {
        EntityManager entityManager = A2DOApplication.getTodoDAO().getEntityManager();

        return entityManager.
                createQuery(Alarm.class).
                where("id").
                isEqualTo(alarmId).
                and("deleted").isNotEqualTo(true).loadSingle();
    }

    /**
     * Removes the alarm from the task through the entity manager; with cancelAlarm it also calls
     * cancelAlarmNotification for the alarm and cancels the task's snooze or nag.
     */
    public static void deleteAlarm(Task task, Alarm alarm, boolean cancelAlarm) {
        task.deleteAlarm(alarm, A2DOApplication.getTodoDAO().getEntityManager());
        if (cancelAlarm) {
            AlertNotificationsHandler.cancelAlarmNotification(alarm);
            cancelNaggingAlarm(task);
        }
    }

    /**
     * Selects the task's alarms whose AL_DELETED is not 1; a limit of 0 or less omits the LIMIT
     * clause, and the task ID passes through RawQuery.getSqlResolvedValueFrom before it is placed
     * in the SQL.
     */
    @NonNull
    public static List<Alarm> queryAlarmsForTask(@NonNull String taskId, int limit) {
        EntityManager entityManager = A2DOApplication.getTodoDAO().getEntityManager();

        String where = "WHERE AL_TASK_ID = " + RawQuery.getSqlResolvedValueFrom(taskId) + " AND AL_DELETED != 1 " + (limit > 0 ? " LIMIT " + limit  : "");

        String sql   = "SELECT DISTINCT PK, AL_ID, AL_TYPE_INT, AL_DELETED, AL_IS_AUTO, AL_SNOOZE, AL_LAST_MODIFIED, AL_IS_RELATIVE_DUE_TIME, AL_NEXT_ALARM_TIME, AL_TASK_ID FROM ALARMS " + where;

        return entityManager.createSQLQuery(Alarm.class, sql).executeReadonly(false);
    }

    /**
     * Returns the first ALARMS row for the task, or null when the query returns none.
     */
    @Nullable
    public static Alarm getFirstAlarmForTask(@NonNull String taskId) {
        EntityManager entityManager = A2DOApplication.getTodoDAO().getEntityManager();

        String value = RawQuery.getSqlResolvedValueFrom(taskId);

        String sql = "SELECT * FROM ALARMS WHERE AL_TASK_ID = " + value + " LIMIT 1";

        List<Alarm> alarms = entityManager.createSQLQuery(Alarm.class, sql).executeReadonly(false);

        if (alarms.size() > 0)
            return alarms.get(0);

        return null;
    }

    /**
     * Passes each non-deleted alarm of the task to deleteAlarm, optionally deletes all of the
     * task's ALARMS rows in bulk, and resets the task's cached alarm count. Any exception ends the
     * method silently, so every step after the failure is skipped.
     */
    public static void deleteAllAlarmsForTask(@NonNull Task task, boolean deleteFromDB, boolean cancelAlarms) {
        try {
            EntityManager entityManager = A2DOApplication.getTodoDAO().getEntityManager();

            Collection<Alarm> alarms = queryAlarmsForTask(task.getId(), 0);

            if ( (alarms != null) && (alarms.size() > 0)) {
                for (Alarm alarm : alarms) {
                    deleteAlarm(task, alarm, cancelAlarms);
                }
            }

            if (deleteFromDB) {
                entityManager.createQuery(Alarm.class).where("taskId").isEqualTo(task.getId()).delete();
            }

            if (task != null)
                task.setDynAlarmCount(0);
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Sets a non-waking alarm that broadcasts ACTION_UPDATE_APP_UI to BootReceiver 2 seconds after
     * the start of tomorrow, or earlier when a task in the type-4 list starts sooner.
     */
    public static void scheduleAppUiUpdate() {
        AlarmManager alarmManager = (AlarmManager) A2DOApplication.getInstance().getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            Intent i = new Intent(A2DOApplication.getInstance(), BootReceiver.class);
            i.setAction("com.quadalix.seltania.ACTION_UPDATE_APP_UI");

            // The fixed request code with FLAG_UPDATE_CURRENT means each call replaces the
            // previous refresh alarm.
            PendingIntent pi = PendingIntent.getBroadcast(A2DOApplication.getInstance(), UNIQUE_APP_ID_OFFSET, i, PendingIntent.FLAG_UPDATE_CURRENT);

            long nextUpdate = TimeUtils.startOfDayMillis(TimeUtils.tomorrowStartMillis()) + 2000;

            // Check if we have an UI that would need an update more frequently.
            TaskList smartList = A2DOApplication.getTodoDAO().getTaskListByType(4);

            if (smartList != null) {
                List<Task> tasks = A2DOApplication.getTodoDAO().queryTasks(smartList, null, 11, 0, false, true, true, "", 0L, 0L, false, A2DOApplication.getSettings().isShouldShowPausedTasks(), false, 1, false);

                for (Task t : tasks) {
                    // Only start times strictly in the future and earlier than the current choice
                    // count; example: at 14:00, a task starting at 16:30 moves the refresh to
                    // 16:30, while one that started at 13:00 is ignored.
                    if ((!TimeUtils.isUnset(t.getStartDate())) && (t.getStartDate() > TimeUtils.nowMillis()) && (t.getStartDate() < nextUpdate))
                        nextUpdate = t.getStartDate();
                }
            }

            // Passing exact as false gives RTC, so the refresh does not wake the device, and
            // precise as false keeps it off the alarm-clock path.
            setAlarmCompat(alarmManager, pi, nextUpdate, false, false);
        }
    }
}
