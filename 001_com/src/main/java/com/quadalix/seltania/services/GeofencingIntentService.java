/*
 * Turns Play Services geofence events into one nearby-tasks notification. onHandleIntent reads the
 * event and retries through GeofenceSchedulingJobService when geofencing is unavailable. On a
 * dwell transition, or an enter in debuggable builds, it passes the triggering request ids to
 * notifyNearbyTasks unless the trial has expired. notifyNearbyTasks maps each id to a Location,
 * picks the open tasks there that are undated, due, overdue or starting, and posts or replaces
 * notification -109. The ids of each posted alert are saved in settings so that an identical
 * repeat is shown silently.
 */
package com.quadalix.seltania.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.alarm.AlertNotificationsHandler;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.v2.screens.MainAppActivity;
import com.quadalix.seltania.v2.utils.AppSettings;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.AuthManager;
import com.quadalix.seltania.v2.utils.ImageUtils;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * IntentService runs onHandleIntent on its own worker thread, one intent at a time, so the
 * database lookups and bitmap decoding below stay off the main thread.
 */
public class GeofencingIntentService extends IntentService {
    public GeofencingIntentService() {
        super("NearbyGeofenceService");
    }

    /**
     * Keeps the request ids in the order the event listed the geofences; that order decides which
     * location's tasks are collected first and so the order of the saved alert ids.
     */
    private List<String> extractRequestIds(List<Geofence> geofences) {
        List<String> extractedRids = new ArrayList<String>();

        for (Geofence f : geofences)
            extractedRids.add(f.getRequestId());

        return extractedRids;
    }

    /**
     * Builds at most one notification for all triggered locations; when no task qualifies nothing
     * is posted and the saved alert ids stay as they were. Three lists are filled together:
     * nearbyTasks for the message, taskAlertIds as "taskId:requestId" for repeat detection, and
     * alertedLocations with only the locations that produced an alerted task, which is why
     * alertedLocations.get(0) below exists whenever nearbyTasks is non-empty.
     */
    private void notifyNearbyTasks(List<String> requestIds) {
        List<String> taskAlertIds = new ArrayList<>();
        List<Task> nearbyTasks = new ArrayList<>();
        List<Location> alertedLocations = new ArrayList<>();

        for (String s : requestIds) {
            // Request ids with no matching Location are skipped without logging.
            Location locationForGeofenceId = A2DOApplication.getTodoDAO().getLocationForGeofenceId(s);
            if (locationForGeofenceId != null) {
                List<String> taskTitles = new ArrayList<>();

                // Tasks are looked up by the location's title, not by an id.
                List<Task> tasksAtLocation = A2DOApplication.getTodoDAO().getTasksForLocation(locationForGeofenceId.getTitle());

                for (Task task : tasksAtLocation) {
                    // Completed or deleted tasks, and tasks held by their own or their parent's
                    // tag, never alert.
                    if (!(task.isCompleted() ||
                            task.isDeleted() ||
                            task.getDynHasAtleastOneHeldTag() ||
                            task.getDynParentHasAtleastOneHeldTag())) {
                        // A task already taken for an earlier geofence in this event, as judged by
                        // Task.equals, is skipped, so a task at two triggered places is listed
                        // once under the first place's request id.
                        if (nearbyTasks.contains(task)) continue;

                        // Each rule below can only clear ignoreTask, and every later rule is
                        // guarded by it, so the first rule that matches decides.
                        boolean ignoreTask = true;

                        // A task with neither a due date nor a start date alerts whenever the user
                        // is near.
                        if (TimeUtils.isUnset(task.getDueDate()) &&
                                TimeUtils.isUnset(task.getStartDate())) {
                            ignoreTask = false;
                            if (Log.LOGCAT_ENABLED)
                                Log.debug("LOCATION", "[Location Alert] Alerting for Task '" + task.title + "' as it's got no due date or start date");
                        }

                        if (ignoreTask && task.didTaskDurationStart()) {
                            Log.info("LOCATION", "[Location Alert] Alerting for Task '" + task.title + "' as Duration started");
                            ignoreTask = false;
                        }

                        long fiveMinutes = 1000L * 60 * 5;
                        // Alerts when due within five minutes or already overdue, since a negative
                        // difference also passes the <= test; with a non-zero duration,
                        // getDueDateWithDuration is tested the same way as well. Example: due 3
                        // minutes from now gives 180000 <= 300000 and alerts; due 20 minutes from
                        // now with no duration gives 1200000 and does not.
                        if (ignoreTask && !TimeUtils.isUnset(task.getDueDate())) {
                            if ((task.getTaskDuration() != 0 &&
                                    (task.getDueDateWithDuration() - System.currentTimeMillis() <= fiveMinutes ||
                                            System.currentTimeMillis() - task.getDueDateWithDuration() >= 0)) ||
                                    task.getDueDate() - System.currentTimeMillis() <= fiveMinutes ||
                                    System.currentTimeMillis() - task.getDueDate() >= 0) {
                                Log.info("LOCATION", "[Location Alert] Alerting for Task '" + task.title + "' as due in 5 minutes or overdue");
                                ignoreTask = false;
                            }
                        }

                        long tenMinutes = 1000L * 60 * 10;
                        // Same pattern with a ten-minute window on the start date: starting within
                        // 600000 ms, or already started.
                        if (ignoreTask && !TimeUtils.isUnset(task.getStartDate())) {
                            if (task.getStartDate() - System.currentTimeMillis() <= tenMinutes ||
                                    System.currentTimeMillis() - task.getStartDate() >= 0) {
                                Log.info("LOCATION", "[Location Alert] Alerting for Task '" + task.title + "' as start date starts in 10 minutes");
                                ignoreTask = false;
                            }
                        }

                        if (ignoreTask) {
                            Log.info("LOCATION", "[Location Alert] Ignoring task '" + task.title + "' as conditions not met");
                        } else {
                            if (!nearbyTasks.contains(task)) {
                                taskTitles.add(task.getTitle());
                                nearbyTasks.add(task);
                                // The request id is part of the key, so the same task alerted
                                // through a different geofence is a different alert for repeat
                                // detection.
                                taskAlertIds.add(task.getId() + ":" + s);
                            }
                            if (!alertedLocations.contains(locationForGeofenceId))
                                alertedLocations.add(locationForGeofenceId);
                        }

                    } else {
                        if (Log.LOGCAT_ENABLED)
                            Log.debug("LOCATION", "Will not alert for nearby task: " + task.getTitle()); //$NON-NLS-1$
                    }
                }
            }
        }

        // Read before anything is posted and compared with this run's ids to decide whether this
        // alert is a repeat.
        List<String> previousNearbyTasks = A2DOApplication.getSettings().getPrevNearbyTasks();

        if (nearbyTasks.size() > 0) {
            // The title names only the first alerted location, even when several locations
            // produced tasks.
            String notificationTitle = getString(R.string.nearby_notification_title, alertedLocations.get(0).getTitle());
            String notificationMessage = null;

            Bitmap notificationIcon = BitmapFactory.decodeResource(A2DOApplication.getInstance().getResources(), R.drawable.app_icon_splash);

            if (nearbyTasks.size() == 1) {
                Task alertedTask = nearbyTasks.get(0);
                // The task's title is hidden when the widget-access setting is off and AuthManager
                // says the task's list needs unlocking; the task picture is not used as the icon
                // in that case either.
                boolean secureAccess = (!AppSettings.getBooleanSetting(A2DOApplication.getInstance(), R.string.pref_widget_access)) &&
                        AuthManager.INSTANCE.requiresUnlock(A2DOApplication.getTodoDAO().getTaskListById(alertedTask.getTaskListID()));

                if (secureAccess) {
                    notificationMessage = getString(R.string.nearby_notification_private_message);
                } else {
                    if (alertedTask.getTaskPicture() != null)
                        notificationIcon = ImageUtils.generateNotificationIcon(alertedTask.getTaskPicture().getPictureFile().getAbsolutePath());

                    notificationMessage = getString(R.string.nearby_notification_message, alertedTask.getTitle());
                }
            } else {
                // With several tasks only their count is shown, never their titles.
                notificationMessage = getString(R.string.nearby_notification_more_message, nearbyTasks.size());
            }

            Intent toLaunch = new Intent(getApplicationContext(), MainAppActivity.class);

            if (nearbyTasks.size() == 1) {
                // A single task is opened directly through the TASK_ID extra.
                toLaunch.putExtra("TASK_ID", nearbyTasks.get(0).getId()).setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                StringBuilder builder = new StringBuilder();
                boolean first = true;

                // Joins the alerted location titles with ", ", for example "Home, Office", into
                // the LOCATION_ID extra.
                for (Location l : alertedLocations) {
                    if (!first) builder.append(", ");
                    builder.append(l.getTitle());
                    first = false;
                }

                toLaunch.putExtra("LOCATION_ID", builder.toString()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            // List.equals is order-sensitive, so the same alerts collected in a different order do
            // not count as a repeat.
            boolean dismissing = taskAlertIds.equals(previousNearbyTasks);

            // FLAG_NO_CREATE returns null when no matching PendingIntent exists. In that case the
            // alert is never treated as a repeat. Either way the PendingIntent then carries this
            // alert's extras.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(A2DOApplication.getInstance(), -109, toLaunch, PendingIntent.FLAG_NO_CREATE);

            if (resultPendingIntent == null) {
                dismissing = false;
            }
            resultPendingIntent = android.app.PendingIntent.getActivity(A2DOApplication.getInstance(), -109, toLaunch, android.app.PendingIntent.FLAG_UPDATE_CURRENT);

            int notificationColor = getResources().getColor(R.color.v2_locationslist_nearby_bg);
            // A repeat goes to the silent low channel and a new alert to the geofencing channel;
            // the priority set below follows the same split for Android versions without channels.
            NotificationCompat.Builder notIntentBuilder = new NotificationCompat.Builder(this, AlertNotificationsHandler.appendSettingsSuffix(dismissing ? "NOTIFICATION_CHANNEL_SILENCE_LOW" : "NOTIFICATION_CHANNEL_GEOFENCING"));
            notIntentBuilder.setLargeIcon(notificationIcon);
            notIntentBuilder.setSmallIcon(R.drawable.alert_2do_nearby);
            notIntentBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
            notIntentBuilder.setContentTitle(notificationTitle);
            notIntentBuilder.setContentText(notificationMessage);
            notIntentBuilder.setColor(notificationColor);
            notIntentBuilder.setContentIntent(resultPendingIntent);
            notIntentBuilder.setWhen(System.currentTimeMillis());
            notIntentBuilder.setShowWhen(true);
            notIntentBuilder.setAutoCancel(true);
            notIntentBuilder.setPriority(dismissing ? Notification.PRIORITY_LOW : Notification.PRIORITY_HIGH);
            notIntentBuilder.setGroup("2DO_NEARBY");

            // Sound, vibration, lights and the alarm category are set only for a new alert on a
            // device that is not silent.
            if (!AlertNotificationsHandler.isDeviceSilent() && !dismissing) {
                Uri alarmUri = Uri.parse("android.resource://" + A2DOApplication.getInstance().getPackageName() + "/" + R.raw.arpeggio);
                notIntentBuilder.setSound(alarmUri);
                if (A2DOApplication.getSettings().isVibrateNotify()) {
                    notIntentBuilder.setVibrate(AlertNotificationsHandler.vibrationPattern);
                }
                if (A2DOApplication.getSettings().isLedNotify()) {
                    notIntentBuilder.setLights(notificationColor, 1000, 1000);
                }
                if (A2DOApplication.getSettings().isOverrideMute()) {
                    // The string "alarm" is the value of Notification.CATEGORY_ALARM.
                    notIntentBuilder.setCategory("alarm");
                }
            }

            Notification nearbyNotification = notIntentBuilder.build();

            // A new alert cancels the old -109 notification before posting, so it appears afresh
            // and alerts again; a repeat just updates it in place.
            if (!dismissing)
                NotificationManagerCompat.from(A2DOApplication.getInstance()).cancel(-109);

            NotificationManagerCompat.from(A2DOApplication.getInstance()).notify(-109, nearbyNotification);
            // Saved only when a notification was posted, so a run with no qualifying task keeps
            // the last alert list.
            A2DOApplication.getSettings().setPrevNearbyTasks(taskAlertIds);

            try {
                // The analytics event is sent only from non-debuggable builds, and any failure
                // there is swallowed.
                if (!AppTools.isAppDebuggable()) {
                    Answers.getInstance().logCustom(new CustomEvent("Geofence Alerted"));
                }
            } catch (Exception e) {
                // Analytics failures are ignored
            }
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // A null event is ignored.
        if (geofencingEvent != null) {
            if (geofencingEvent.hasError()) {
                String errorMessage = geofenceErrorMessage(geofencingEvent.getErrorCode());
                Log.error("GEOFENCE_SERVICE", errorMessage);
                // Only GEOFENCE_NOT_AVAILABLE schedules a retry, after 60000 ms; the other errors
                // are only logged.
                if (geofencingEvent.getErrorCode() == GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE)
                    GeofenceSchedulingJobService.scheduleGeofenceJob(60000);
                return;
            }

            int geofenceTransition = geofencingEvent.getGeofenceTransition();

            // Dwell alerts in every build; enter alerts only in debuggable builds, while release
            // builds just log it in the branch below.
            if ((AppTools.isAppDebuggable() && (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER)) ||
                    (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL)) {
                Log.info("GEOFENCE_SERVICE", "Geofence is now dwelling..");

                List<Geofence> triggeredGeofences = geofencingEvent.getTriggeringGeofences();
                List<String> triggeredIds = extractRequestIds(triggeredGeofences);

                // Next step, figure out which Locations have been triggered.
                // We will need to look for overdue or due-soon Tasks specific to these locations.

                if (A2DOApplication.getInstance().isTrialExpired()) {
                    Log.info("GEOFENCE_SERVICE", "Trial is over, will not alert");
                } else {
                    notifyNearbyTasks(triggeredIds);
                }

            } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                Log.info("GEOFENCE_SERVICE", "Geofence entered.. waiting to dwell");
            } else {
                Log.error("GEOFENCE_SERVICE", "Geofence transition invalid type: " + geofenceTransition);  //$NON-NLS-1$
            }
        }
    }

    /**
     * Maps the three known status codes to log text; any other code gives a generic message.
     */
    private String geofenceErrorMessage(int errorCode) {
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return "Geofence not available";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return "Too many geofences";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "Too many pending intents";
            default:
                return "Unknown geofence error";
        }
    }
}
