/*
 * Builds and posts the app's Android notifications: task reminders with Done and Snooze actions, a
 * persistent summary of the today list, an optimize prompt, and a sync or backup notice. It also
 * creates the notification channels. When alert settings change or a channel goes missing, it
 * bumps a stored channel version, so appendSettingsSuffix yields fresh channel ids that carry the
 * new sound, vibration and light settings. Each reminder is posted under its alarm's integer key
 * plus alarmRequestOffset, and cancelAlarmNotification and dismissNotification rely on that same
 * number. Sound playback through a lazily built SoundPool, the loaded-sample cache and the last
 * alert time are static state shared across calls.
 */
package com.quadalix.seltania.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.jalvoto.android.commontools.app.settings.RTPrefs;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.appwidget.configuration.OutsideAppActivity;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.loading.FetchedResultList;
import com.quadalix.seltania.model.types.DateFormatType;
import com.quadalix.seltania.model.types.DateType;
import com.quadalix.seltania.receivers.AlarmFireReceiver;
import com.quadalix.seltania.svc.AlertsManager;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.svc.broadcastevents.uievents.EventNotificationFired;
import com.quadalix.seltania.v2.preferences.appearance.AppearancePreferencesActivity;
import com.quadalix.seltania.v2.screens.MainAppActivity;
import com.quadalix.seltania.v2.utils.AppSettings;
import com.quadalix.seltania.v2.utils.AuthManager;
import com.quadalix.seltania.v2.utils.ImageUtils;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Holds only static members, and most methods reach the application context, settings and DAO
 * through A2DOApplication rather than taking them as parameters.
 */
public class AlertNotificationsHandler {

    /**
     * Negative values are ids and request codes for fixed notifications and PendingIntents.
     * Reminder notifications instead use the alarm's integer key plus alarmRequestOffset, so alarm
     * key 42 gives id and request code 5042.
     */
    public static final int shortDelayMillis = 500;
    public static final int lightPatternMillis = 1000;
    public static final int alarmRequestOffset = 5000;
    public static final int ongoingNotificationId = -100;
    public static final int openAppRequestCode = -101;
    public static final int newTaskRequestCode = -102;
    public static final int reservedRequestCode103 = -103;
    /**
     * The Done and Snooze offsets are never used alone: showAlarmNotification adds each to the
     * current epoch seconds and a random int to form that action's request code.
     */
    public static final int doneActionOffset = -104;
    public static final int snoozeActionOffset = -105;
    public static final int optimizeNotificationId = -106;
    public static final int optimizeLaterRequestCode = -107;
    public static final int optimizeNeverRequestCode = -108;
    public static final int reservedRequestCode109 = -109;
    public static final int reservedRequestCode110 = -110;
    public static final int reservedRequestCode111 = -111;
    public static final int reservedRequestCode112 = -112;
    public static final int ringtoneRequestCode = 30;
    public static final int defaultRepeatCount = 5;
    public static final int maxFetchedItems = 200;

    public static final String NOTIFICATION_CHANNEL_SYNC = "NOTIFICATION_CHANNEL_SYNC";
    public static final String NOTIFICATION_CHANNEL_ONGOING1 = "NOTIFICATION_CHANNEL_ONGOING1";
    public static final String NOTIFICATION_CHANNEL_ONGOING_NO_BADGE = "NOTIFICATION_CHANNEL_ONGOING_NO_BADGE";
    public static final String NOTIFICATION_CHANNEL_OPTIMIZE = "NOTIFICATION_CHANNEL_OPTIMIZE";
    public static final String NOTIFICATION_CHANNEL_SILENCE2 = "NOTIFICATION_CHANNEL_SILENCE2";
    public static final String NOTIFICATION_CHANNEL_SILENCE_LOW = "NOTIFICATION_CHANNEL_SILENCE_LOW";
    public static final String NOTIFICATION_CHANNEL_ALERTS = "NOTIFICATION_CHANNEL_ALERTS";
    public static final String NOTIFICATION_CHANNEL_NOSOUND = "NOTIFICATION_CHANNEL_NOSOUND";
    public static final String NOTIFICATION_CHANNEL_GEOFENCING = "NOTIFICATION_CHANNEL_GEOFENCING";

    /**
     * Vibration timing in milliseconds: wait 0, then vibrate 500 once. It is used both on the
     * alert channels and on the builder for releases without channels.
     */
    public static final long[] vibrationPattern = new long[]{0, 500};

    /**
     * Marker returned by getAlarmSoundResId for a user-picked ringtone ("mm"). It is not a
     * resource id, so callers compare against it before building an android.resource URI.
     */
    public static final int customSoundId = -100;

    /**
     * Created on first use in loadAndPlayAlarmSound and kept for the rest of the process.
     */
    private static SoundPool soundPool = null;
    /**
     * Maps each sound preference key to its SoundPool sample id. A key holds 0 until its load
     * completes, and then holds the real id.
     */
    private static HashMap<String, Integer> soundIds = new HashMap<>();

    /**
     * Keys whose samples finished loading; a key found here is played at once instead of being
     * loaded again.
     */
    private static ArrayList<String> loadedSounds = new ArrayList<>();

    /**
     * Time of the last posted reminder. It starts at 0, so the first alert of a process is never
     * treated as recent.
     */
    private static long lastAlertTime;

    /**
     * Turns a base channel id into the id currently in use. The sync, silence, ongoing and
     * optimize ids are fixed and come back unchanged. Any other id gets "_" plus the stored
     * channels version, so with version 3 the alerts channel becomes
     * NOTIFICATION_CHANNEL_ALERTS_3. Without settings the base id is returned.
     * NOTIFICATION_CHANNEL_SILENCE_LOW is not in the fixed list, so it would be suffixed if passed
     * here.
     */
    public static String appendSettingsSuffix(String notificationChannel) {
        if (notificationChannel.equals(NOTIFICATION_CHANNEL_SYNC) ||
            notificationChannel.equals(NOTIFICATION_CHANNEL_SILENCE2) ||
            notificationChannel.equals(NOTIFICATION_CHANNEL_ONGOING1) ||
            notificationChannel.equals(NOTIFICATION_CHANNEL_ONGOING_NO_BADGE) ||
            notificationChannel.equals(NOTIFICATION_CHANNEL_OPTIMIZE))
                return notificationChannel;

        com.quadalix.seltania.v2.preferences.AppSettings settings = A2DOApplication.getSettings();

        if (settings != null)
            return notificationChannel + "_"+settings.getNotificationChannelsVersion();

        return notificationChannel;
    }


    /**
     * Reads the show-ongoing-notification preference, which counts as on when it was never set.
     */
    public static boolean isOngoingNotificationEnabled() {
        return RTPrefs.getInstance(A2DOApplication.getInstance()).getBoolean(R.string.prefs_show_ongoing_notification, true);
    }

    /**
     * Sound preference key, "a5" when unset. The keys handled in this class are a1 to a6, "mm" for
     * a picked ringtone and "no" for the silence clip.
     */
    public static String getAlarmSoundPref() {
        return AppSettings.getStringSettingOrDefault(A2DOApplication.getInstance(), R.string.prefs_alarm_sound, "a5");
    }

    /**
     * Sets the launcher badge and reports what the ongoing notification should show. The app badge
     * setting "1" to "11" selects getBadgeCount(0) to getBadgeCount(10), and any other value
     * leaves the count at 0. The result is 0 for nothing to count, -1 when ShortcutBadger applied
     * a positive count, or the positive count itself when applying failed, so
     * refreshOngoingNotification can put that number on the notification instead.
     */
    private static int updateAppBadge() {
        int count = 0;

        Context context = A2DOApplication.getInstance();
        String appBadgePref = A2DOApplication.getSettings().getAppBadge();
        switch (appBadgePref) {
            case "1": count = A2DOApplication.getTodoDAO().getBadgeCount(0); break;
            case "2": count = A2DOApplication.getTodoDAO().getBadgeCount(1); break;
            case "3": count = A2DOApplication.getTodoDAO().getBadgeCount(2); break;
            case "4": count = A2DOApplication.getTodoDAO().getBadgeCount(3); break;
            case "5": count = A2DOApplication.getTodoDAO().getBadgeCount(4); break;
            case "6": count = A2DOApplication.getTodoDAO().getBadgeCount(5); break;
            case "7": count = A2DOApplication.getTodoDAO().getBadgeCount(6); break;
            case "8": count = A2DOApplication.getTodoDAO().getBadgeCount(7); break;
            case "9": count = A2DOApplication.getTodoDAO().getBadgeCount(8); break;
            case "10": count = A2DOApplication.getTodoDAO().getBadgeCount(9); break;
            case "11": count = A2DOApplication.getTodoDAO().getBadgeCount(10); break;
        }

        // A count of 0 is passed on too, so the launcher is told when nothing should be counted.
        boolean success = ShortcutBadger.applyCount(context, count);

        // When the launcher badge was applied, the notification itself shows no number
        if (success && count > 0) count = -1;

        Log.debug("APP BADGE", "Set count=" + count + ", success=" + success);

        return count;
    }

    /**
     * Maps the sound preference to a raw resource: a1 to a6 to their own clips, "no" to the
     * silence clip, and "mm" to customSoundId. Any other value gives -1, which callers treat as
     * setting no sound at all. Synchronized on the class, like loadAndPlayAlarmSound.
     */
    public static synchronized int getAlarmSoundResId() {
        String alarmSound = getAlarmSoundPref();

        if ("a1".equals(alarmSound)) {
            return R.raw.a1;
        } else if ("a2".equals(alarmSound)) {
            return R.raw.a2;
        } else if ("a3".equals(alarmSound)) {
            return R.raw.a3;
        } else if ("a4".equals(alarmSound)) {
            return R.raw.a4;
        } else if ("a5".equals(alarmSound)) {
            return R.raw.a5;
        } else if ("a6".equals(alarmSound)) {
            return R.raw.a6;
        } else if ("mm".equals(alarmSound)) {
            return customSoundId;
        } else if ("no".equals(alarmSound)) {
            return R.raw.silence;
        }

        return -1;
    }

    /**
     * Decides whether a reminder should be posted quietly. With no settings, or with override-mute
     * on, it answers false at once so alerts keep sounding. Otherwise the device counts as silent
     * when the notification stream is muted (API 23 and up) or at volume 0, or when the ringer
     * mode is silent or vibrate. A missing AudioManager lets both checks pass, and the answer is
     * false.
     */
    public static boolean isDeviceSilent() {
        AudioManager audioManager = (AudioManager) A2DOApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);

        if (A2DOApplication.getSettings() == null || A2DOApplication.getSettings().isOverrideMute())
            return false;


        if (audioManager != null) {
            Log.debug("ALARMS", "Getting STREAM_MUSIC volume...");
            int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            Log.debug("ALARMS", "Got volume: " + streamVolume);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (audioManager.isStreamMute(AudioManager.STREAM_NOTIFICATION) || streamVolume == 0) {
                    Log.debug("ALARMS", "Steram is Mute");
                    return true;
                }
            } else {
                if (streamVolume == 0) {
                    Log.debug("ALARMS", "Volume is ZERO");
                    return true;
                }
            }
        }

        // RINGER_MODE_SILENT is 0 and RINGER_MODE_VIBRATE is 1, so this test catches both, while
        // normal mode (2) falls through to false.
        if (audioManager != null && audioManager.getRingerMode() <= AudioManager.RINGER_MODE_VIBRATE) {
            Log.debug("ALARMS", "Vibrate mode ON");
            return true;
        }

        return false;
    }

    /**
     * Plays the sample stored for the current preference at full left and right volume, priority
     * 5, no loop and normal rate. It reads the preference again, so it plays whatever is set at
     * that moment. It does nothing for "mm", whose sound comes from a ringtone URI instead.
     * soundPool must already exist when this runs.
     */
    private static void playLoadedSound() {

        String alarmSound = getAlarmSoundPref();

        if (!alarmSound.equals("mm")) {
            soundPool.play(soundIds.get(alarmSound), 1, 1, 5, 0, 1f);
        }

    }

    /**
     * Plays the chosen alarm sound through the shared SoundPool with alarm audio attributes,
     * loading the sample first when needed. The first call builds the pool with room for six
     * streams at once. A key not yet in loadedSounds is loaded asynchronously and played from the
     * load-complete listener, while a loaded key plays right away. For "mm" nothing is loaded and
     * nothing plays.
     */
    public static synchronized void loadAndPlayAlarmSound() {
        final String alarmSound = getAlarmSoundPref();

        if (soundPool == null) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            soundPool = new SoundPool.Builder().setAudioAttributes(audioAttributes).setMaxStreams(6).build();

            // Only these seven keys are seeded; no entry is made for "mm", which playLoadedSound
            // never looks up.
            soundIds.put("a1", 0);
            soundIds.put("a2", 0);
            soundIds.put("a3", 0);
            soundIds.put("a4", 0);
            soundIds.put("a5", 0);
            soundIds.put("a6", 0);

            soundIds.put("no", 0);

        }

        if (!loadedSounds.contains(alarmSound)) {
            if ("a1".equals(alarmSound)) {
                // A load that throws is ignored. Its key then never reaches loadedSounds, so a
                // later call tries to load it again.
                try {
                    soundPool.load(A2DOApplication.getInstance(), R.raw.a1, 0);
                } catch (Exception e) {
                }
            } else if ("a2".equals(alarmSound)) {
                try {
                    soundPool.load(A2DOApplication.getInstance(), R.raw.a2, 0);
                } catch (Exception e) {
                }
            } else if ("a3".equals(alarmSound)) {
                try {
                    soundPool.load(A2DOApplication.getInstance(), R.raw.a3, 0);
                } catch (Exception e) {
                }
            } else if ("a4".equals(alarmSound)) {
                try {
                    soundPool.load(A2DOApplication.getInstance(), R.raw.a4, 0);
                } catch (Exception e) {
                }
            } else if ("a5".equals(alarmSound)) {
                try {
                    soundPool.load(A2DOApplication.getInstance(), R.raw.a5, 0);
                } catch (Exception e) {
                }
            } else if ("a6".equals(alarmSound)) {
                try {
                    soundPool.load(A2DOApplication.getInstance(), R.raw.a6, 0);
                } catch (Exception e) {
                }
            } else if ("no".equals(alarmSound)) {
                try {
                    soundPool.load(A2DOApplication.getInstance(), R.raw.silence, 0);
                } catch (Exception e) {
                }
            }

            // Each new load installs a listener that replaces the earlier one. It marks the
            // captured key as loaded, stores the real sample id, and then plays the sound.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    loadedSounds.add(alarmSound);

                    soundIds.put(alarmSound, sampleId);

                    playLoadedSound();
                }
            });
        } else {
            playLoadedSound();
        }

    }

    /**
     * Plays the user's chosen alert ringtone once through RingtoneManager. Missing settings, a bad
     * URI or a null Ringtone all end in the catch, which only prints the stack trace.
     */
    public static void playDefaultRingtone() {
        try {
            Uri ringtoneUri = Uri.parse(A2DOApplication.getSettings().getAlertRingtoneUrl());
            Ringtone ringtone = RingtoneManager.getRingtone(A2DOApplication.getInstance(), ringtoneUri);
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds or removes the persistent today summary. When the ongoing preference is on and the
     * type 2 list exists, it fetches that list's tasks with the list's own sort, focus and
     * smart-search settings and posts notification ongoingNotificationId; otherwise it cancels
     * that id. Posting again under the same id replaces the earlier summary, and setOnlyAlertOnce
     * stops repeated refreshes from alerting again.
     */
    public static void refreshOngoingNotification() {

        // updateAppBadge runs even when the notification is off, so the launcher badge stays
        // current either way.
        int appBadge = updateAppBadge();
        boolean shouldShow = isOngoingNotificationEnabled();

        Log.debug("Widget Ongoing", "refreshOngoingStatusbarNotification: " + shouldShow);

        if (shouldShow) {
            TaskList todayList = A2DOApplication.getTodoDAO().getTaskListByType(2);

            Log.debug("Widget Ongoing", "...... [refresh] got today? " + (todayList != null));

            if (todayList != null) {

                FetchedResultList<Task> fetchedIems = A2DOApplication
                        .getTodoDAO()
                        .fetchTasks(
                                todayList,
                                null,
                                todayList.getSortBy(),
                                todayList.getSortOrder(),
                                todayList.isInFocusMode(),
                                true,
                                false,
                                todayList.getSmartSearch(),
                                todayList.getSmartRangeFrom(),
                                todayList.getSmartRangeTo(),
                                todayList.isSmartRangeExcludesScheduled(),
                                A2DOApplication.getSettings().isShouldShowPausedTasks() || todayList.isSmartList() || !TextUtils.isEmpty(todayList.getSmartSearch()),
                                true,
                                100,
                                AppSettings.getBooleanSetting(A2DOApplication.getInstance(), R.string.pref_widget_access));


                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

                // The inbox holds at most the items at indices 0 to 5. A null item leaves its
                // position empty instead of pulling a later item up.
                for (int i = 0; i < fetchedIems.getAllFetchedItems().size(); i++) {
                    if (fetchedIems.getAllFetchedItems().get(i) != null) {
                        if (i < 6)
                            inboxStyle.addLine(fetchedIems.getAllFetchedItems().get(i).getTitle());
                        else if (i >= 6)
                            break;
                    }
                }

                int undoneCount = 0;

                if (todayList != null)
                    undoneCount = todayList.getDynNotDoneTaskCount(A2DOApplication.getTodoDAO(), false);

                // itemsCount also counts null entries, so seven or more fetched entries add the
                // show-more subtext.
                int itemsCount = fetchedIems.getAllFetchedItems().size();

                if (Log.debugEnabled) Log.debug("Widget Ongoing", "...... [refresh] creating remote view, undone: " + undoneCount);

                Context context = A2DOApplication.getInstance();

                String contentText;
                String expandedText = "";
                String showMoreMsg = "";

                if (itemsCount > 6)
                    showMoreMsg = A2DOApplication.getInstance().getString(R.string.show_more);

                // With one undone task, the singular string is used only when getFirstTaskDueToday
                // finds a task; otherwise the count string is used. With none undone, the
                // nothing-to-do string becomes the content text.
                if (undoneCount > 0) {
                    if (undoneCount == 1) {
                        if (Log.debugEnabled) Log.debug("Widget Ongoing", "...... [refresh] grabbing first due task today");

                        if (A2DOApplication.getTodoDAO().getFirstTaskDueToday() != null)
                            contentText = A2DOApplication.getInstance().getString(R.string.one_task_due_today, String.valueOf(undoneCount));
                        else
                            contentText = A2DOApplication.getInstance().getString(R.string.number_of_task_due_today, String.valueOf(undoneCount));
                    } else {
                        if (Log.debugEnabled) Log.debug("Widget Ongoing", "...... [refresh] setting undone 1");
                        contentText = A2DOApplication.getInstance().getString(R.string.number_of_task_due_today, String.valueOf(undoneCount));
                    }
                } else {
                    if (Log.debugEnabled) Log.debug("Widget Ongoing", "...... [refresh] nothing to do");
                    expandedText = A2DOApplication.getInstance().getString(R.string.nothing_to_do);
                    contentText = expandedText;
                }

                if (Log.debugEnabled) Log.debug("Widget Ongoing", "...... [refresh] notify");

                // Using the current time as the action makes this Intent differ from earlier ones
                // under Intent.filterEquals, which extras alone would not do, so each refresh gets
                // a new PendingIntent rather than a reused one.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context,
                        openAppRequestCode,
                        new Intent(context, MainAppActivity.class)
                                .putExtra("EXTRA_LAUNCH_TO_SHOW_LIST", todayList != null ? todayList.getId() : "")
                                .setAction(Long.toString(System.currentTimeMillis()))
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // The new-task action opens OutsideAppActivity for the today list's id. Its fixed
                // action and request code mean that FLAG_UPDATE_CURRENT updates the same
                // PendingIntent in place on each refresh.
                PendingIntent newTaskIntent = PendingIntent.getActivity(
                        A2DOApplication.getInstance(),
                        newTaskRequestCode,
                        new Intent(context, OutsideAppActivity.class)
                                .putExtra("EXTRA_CALENDAR_ID", todayList != null ? todayList.getId() : "")
                                .putExtra("EXTRA_NEW_TASK", true)
                                .setAction("com.quadalix.seltania.appwidget.ACTION_NEW_TASK")
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // The channel follows the badge result: 0 uses the channel created with
                // setShowBadge(false), and -1 or a positive count uses the badge-showing one. For
                // example, a failed launcher badge with 4 tasks gives appBadge 4, the badge
                // channel, and setNumber(4) below.
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(A2DOApplication.getInstance(), appBadge == 0 ? NOTIFICATION_CHANNEL_ONGOING_NO_BADGE : NOTIFICATION_CHANNEL_ONGOING1);

                notificationBuilder.setSmallIcon(undoneCount == 0 ? R.drawable.alert_2do_ongoing_notasks : R.drawable.alert_2do_ongoing_hastasks);

                notificationBuilder.setColor(A2DOApplication.getInstance().getResources().getColor(R.color.v2_color_on_going));
                notificationBuilder.setAutoCancel(false);
                notificationBuilder.setOngoing(true);
                notificationBuilder.setOnlyAlertOnce(true);
                notificationBuilder.setWhen(Long.MIN_VALUE);
                notificationBuilder.setShowWhen(false);

                // Secret mode hides the summary from the lock screen and gives it minimum
                // priority. Otherwise minimum priority applies only when nothing is undone and the
                // launcher already shows the badge (appBadge -1); every other case gets low
                // priority.
                if (A2DOApplication.getSettings().isOngoingSecret()) {
                    notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
                    notificationBuilder.setPriority(Notification.PRIORITY_MIN);
                } else {

                    if (undoneCount < 1 && appBadge < 0)
                        notificationBuilder.setPriority(Notification.PRIORITY_MIN);
                    else
                        notificationBuilder.setPriority(Notification.PRIORITY_LOW);
                }

                // todayList is non-null in this branch, so its focus mode safely picks the title
                // string.
                notificationBuilder.setContentTitle(A2DOApplication.getInstance().getString(todayList.isInFocusMode() ? R.string.today_in_focus : R.string.today));
                notificationBuilder.setContentText(contentText);

                if (!TextUtils.isEmpty(showMoreMsg))
                    notificationBuilder.setSubText(showMoreMsg);

                if (appBadge > 0)
                    notificationBuilder.setNumber(appBadge);

                notificationBuilder.setStyle(inboxStyle);
                notificationBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);
                notificationBuilder.setContentIntent(pendingIntent);

                notificationBuilder.addAction(
                        R.drawable.ic_add_white_24dp,
                        A2DOApplication.getInstance().getString(R.string.new_task),
                        newTaskIntent);

                // Its group differs from the reminders' group, so the summary and the reminders
                // are not bundled together.
                notificationBuilder.setGroup("2DO_ONGOING_NOTIFICATION");

                if (Log.debugEnabled) Log.debug("Widget Ongoing", "...... [refresh] send notification");

                // A failure to post is logged and dropped, leaving any summary shown before in
                // place.
                try {
                    NotificationManagerCompat.from(A2DOApplication.getInstance()).notify(ongoingNotificationId, notificationBuilder.build());
                } catch (Exception e) {
                    Log.error("Widget Ongoing", "Error notifying: " + e.toString());
                }

            } else {
                // Without the list there is nothing to summarize, so any summary already shown is
                // removed.
                Log.debug("Widget Ongoing", "...... [refresh] disabling, Today list not found");
                NotificationManagerCompat.from(A2DOApplication.getInstance()).cancel(ongoingNotificationId);
            }

        } else if (!shouldShow) {
            if (Log.debugEnabled) Log.debug("Widget Ongoing", "...... [refresh] Not enabled, disabling");
            NotificationManagerCompat.from(A2DOApplication.getInstance()).cancel(ongoingNotificationId);
        }
    }

    /**
     * Creates missing channels on Android 8.0 and later and does nothing on earlier releases. The
     * app cannot change a channel's sound, vibration or lights once the channel exists, so new
     * settings are applied by moving the versioned alert channels to new ids. forceUpdate rebuilds
     * them unconditionally; without it, they are rebuilt only when any of the three is missing.
     */
    public static void updateNotificationChannels(final Context context, final boolean forceUpdate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Log.info("NOTIFICATION", "Updating notification channels");


            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            com.quadalix.seltania.v2.preferences.AppSettings appSettings = A2DOApplication.getSettings();

            if (notificationManager != null && appSettings != null) {

                // Fixed a5 resource URI, used only as the sound of the locations channel.
                Uri sound = Uri.parse("android.resource://" + A2DOApplication.getInstance().getPackageName() + "/" + R.raw.a5);

                // Sound for the alerts channel: the picked ringtone URI for "mm", an
                // android.resource URI for a raw clip, or null for -1, which leaves the channel's
                // sound unset.
                int customSound = AlertNotificationsHandler.getAlarmSoundResId();
                Uri customSoundUri = null;
                if (customSound != -1) {
                    if (customSound == AlertNotificationsHandler.customSoundId) {
                        customSoundUri = Uri.parse(appSettings.getAlertRingtoneUrl());
                    } else {
                        customSoundUri = Uri.parse("android.resource://" + A2DOApplication.getInstance().getPackageName() + "/" + customSound);
                    }
                }

                // Alarm usage plays the channel sound on the alarm stream rather than the
                // notification stream.
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();

                boolean vibrateEnabled = appSettings.isVibrateNotify();
                boolean ledEnabled = appSettings.isLedNotify();


                // Setup optimize notification channel

                if (notificationManager.getNotificationChannel(AlertNotificationsHandler.NOTIFICATION_CHANNEL_OPTIMIZE) == null) {
                    Log.info("NOTIFICATION", "Creating notification channel. Id: " + AlertNotificationsHandler.NOTIFICATION_CHANNEL_OPTIMIZE);

                    NotificationChannel channel = new NotificationChannel(
                            AlertNotificationsHandler.NOTIFICATION_CHANNEL_OPTIMIZE,
                            context.getString(R.string.notification_channel_optimize),
                            NotificationManager.IMPORTANCE_LOW);

                    channel.setDescription(context.getString(R.string.notification_channel_optimize));
                    channel.setShowBadge(true);

                    notificationManager.createNotificationChannel(channel);
                }

                // Remove the legacy ongoing channel
                if (notificationManager.getNotificationChannel("NOTIFICATION_CHANNEL_ONGOING") != null) {
                    notificationManager.deleteNotificationChannel("NOTIFICATION_CHANNEL_ONGOING");
                }

                // Channels with fixed ids are created only when absent, so later runs leave their
                // settings alone.
                if (notificationManager.getNotificationChannel(AlertNotificationsHandler.NOTIFICATION_CHANNEL_ONGOING1) == null) {
                    Log.info("NOTIFICATION", "Creating notification channel. Id: " + AlertNotificationsHandler.NOTIFICATION_CHANNEL_ONGOING1);

                    NotificationChannel channel = new NotificationChannel(
                            AlertNotificationsHandler.NOTIFICATION_CHANNEL_ONGOING1,
                            context.getString(R.string.notification_channel_ongoing),
                            NotificationManager.IMPORTANCE_MIN);

                    channel.setDescription(context.getString(R.string.notification_channel_ongoing));
                    channel.setShowBadge(true);

                    notificationManager.createNotificationChannel(channel);
                }

                if (notificationManager.getNotificationChannel(AlertNotificationsHandler.NOTIFICATION_CHANNEL_ONGOING_NO_BADGE) == null) {
                    Log.info("NOTIFICATION", "Creating notification channel. Id: " + AlertNotificationsHandler.NOTIFICATION_CHANNEL_ONGOING_NO_BADGE);

                    NotificationChannel channel = new NotificationChannel(
                            AlertNotificationsHandler.NOTIFICATION_CHANNEL_ONGOING_NO_BADGE,
                            context.getString(R.string.notification_channel_ongoing_no_badge),
                            NotificationManager.IMPORTANCE_MIN);

                    channel.setDescription(context.getString(R.string.notification_channel_ongoing_no_badge));
                    channel.setShowBadge(false);

                    notificationManager.createNotificationChannel(channel);
                }

                if (notificationManager.getNotificationChannel(AlertNotificationsHandler.NOTIFICATION_CHANNEL_SYNC) == null) {
                    Log.info("NOTIFICATION", "Creating notification channel. Id: " + AlertNotificationsHandler.NOTIFICATION_CHANNEL_SYNC);

                    NotificationChannel channel = new NotificationChannel(
                            AlertNotificationsHandler.NOTIFICATION_CHANNEL_SYNC,
                            context.getString(R.string.notification_channel_sync),
                            NotificationManager.IMPORTANCE_MIN);

                    channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                    channel.setDescription(context.getString(R.string.notification_channel_sync));
                    channel.setShowBadge(false);

                    notificationManager.createNotificationChannel(channel);
                }

                // The suffixed form of the old silence id is deleted whenever present; silent
                // reminders use the fixed NOTIFICATION_CHANNEL_SILENCE2 instead.
                String silenceChannelId = appendSettingsSuffix("NOTIFICATION_CHANNEL_SILENCE");

                if (notificationManager.getNotificationChannel(silenceChannelId) != null) {
                    notificationManager.deleteNotificationChannel(silenceChannelId);
                }

                // Both silence channels set a null sound, so posts to them make no noise. They
                // show red lights and differ only in importance, high versus low.
                if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_SILENCE2) == null) {
                    Log.info("NOTIFICATION", "Creating notification channel. Id: " + AlertNotificationsHandler.NOTIFICATION_CHANNEL_SILENCE2);

                    NotificationChannel channel = new NotificationChannel(
                            AlertNotificationsHandler.NOTIFICATION_CHANNEL_SILENCE2,
                            context.getString(R.string.notification_channel_silence),
                            NotificationManager.IMPORTANCE_HIGH);

                    channel.enableLights(true);
                    channel.setLightColor(Color.RED);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    channel.setDescription(context.getString(R.string.notification_channel_silence));
                    channel.setShowBadge(true);
                    channel.setSound(null, null);

                    notificationManager.createNotificationChannel(channel);
                }

                if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_SILENCE_LOW) == null) {
                    Log.info("NOTIFICATION", "Creating notification channel. Id: " + AlertNotificationsHandler.NOTIFICATION_CHANNEL_SILENCE_LOW);

                    NotificationChannel channel = new NotificationChannel(
                            AlertNotificationsHandler.NOTIFICATION_CHANNEL_SILENCE_LOW,
                            context.getString(R.string.notification_channel_silence_low),
                            NotificationManager.IMPORTANCE_LOW);

                    channel.enableLights(true);
                    channel.setLightColor(Color.RED);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    channel.setDescription(context.getString(R.string.notification_channel_silence_low));
                    channel.setShowBadge(true);
                    channel.setSound(null, null);

                    notificationManager.createNotificationChannel(channel);
                }

                // A rebuild is needed when forced, or when any of the three versioned ids for the
                // current version is missing. Example: at version 3 with
                // NOTIFICATION_CHANNEL_GEOFENCING_3 deleted, the version becomes 4, the remaining
                // _3 channels are deleted, and all three _4 channels are created.
                boolean mustFixNotifications = forceUpdate;

                if (!mustFixNotifications) {
                    if (null == notificationManager.getNotificationChannel(appendSettingsSuffix(NOTIFICATION_CHANNEL_ALERTS)))
                        mustFixNotifications = true;

                    if (null == notificationManager.getNotificationChannel(appendSettingsSuffix(NOTIFICATION_CHANNEL_NOSOUND)))
                        mustFixNotifications = true;

                    if (null == notificationManager.getNotificationChannel(appendSettingsSuffix(NOTIFICATION_CHANNEL_GEOFENCING)))
                        mustFixNotifications = true;
                }

                if (mustFixNotifications) {
                    int notificationsVersion = appSettings.getNotificationChannelsVersion();
                    notificationsVersion++;

                    // Active notifications are captured before the old channels are deleted, so
                    // the reminders still showing can be reposted afterwards.
                    StatusBarNotification[] notificationsActive = notificationManager.getActiveNotifications();

                    List<StatusBarNotification> notificationsToMigrate = new ArrayList<>();
                    notificationsToMigrate.addAll(Arrays.asList(notificationsActive));

                    // The old ids must be computed and deleted before the new version is stored,
                    // because appendSettingsSuffix reads the stored version. After
                    // setNotificationChannelsVersion, the same call yields the new ids.
                    String v1Channel = appendSettingsSuffix(NOTIFICATION_CHANNEL_ALERTS);
                    if (notificationManager.getNotificationChannel(v1Channel) != null) {
                        notificationManager.deleteNotificationChannel(v1Channel);
                    }

                    String v1NoSoundChannel = appendSettingsSuffix(NOTIFICATION_CHANNEL_NOSOUND);
                    if (notificationManager.getNotificationChannel(v1NoSoundChannel) != null) {
                        notificationManager.deleteNotificationChannel(v1NoSoundChannel);
                    }

                    String v1LocationsChannel = appendSettingsSuffix(NOTIFICATION_CHANNEL_GEOFENCING);
                    if (notificationManager.getNotificationChannel(v1LocationsChannel) != null) {
                        notificationManager.deleteNotificationChannel(v1LocationsChannel);
                    }

                    appSettings.setNotificationChannelsVersion(notificationsVersion);

                    String channelID = appendSettingsSuffix(NOTIFICATION_CHANNEL_ALERTS);

                    Log.info("NOTIFICATION", "Creating notification channel. Id: " + channelID);

                    // Only this channel gets the chosen sound. The no-sound channel below calls no
                    // setSound, and the locations channel always uses the a5 clip and its own
                    // light color. In all three, vibration and lights follow the current settings,
                    // and enableLights(false) is set explicitly when LED is off.
                    NotificationChannel channel = new NotificationChannel(
                            channelID,
                            context.getString(R.string.notification_channel_alerts),
                            NotificationManager.IMPORTANCE_HIGH);

                    channel.setDescription(context.getString(R.string.notification_channel_alerts));
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    channel.setShowBadge(true);

                    if (customSoundUri != null)
                        channel.setSound(customSoundUri, audioAttributes);

                    if (vibrateEnabled)
                        channel.setVibrationPattern(AlertNotificationsHandler.vibrationPattern);

                    channel.enableLights(ledEnabled);

                    if (ledEnabled)
                        channel.setLightColor(Color.RED);

                    notificationManager.createNotificationChannel(channel);


                    String noSoundChannelId = appendSettingsSuffix(NOTIFICATION_CHANNEL_NOSOUND);

                    Log.info("NOTIFICATION", "Creating notification channel. Id: " + noSoundChannelId);

                    channel = new NotificationChannel(
                            noSoundChannelId,
                            context.getString(R.string.notification_channel_no_sound_alerts),
                            NotificationManager.IMPORTANCE_HIGH);

                    channel.setDescription(context.getString(R.string.notification_channel_alerts));
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    channel.setShowBadge(true);

                    if (vibrateEnabled)
                        channel.setVibrationPattern(AlertNotificationsHandler.vibrationPattern);

                    channel.enableLights(ledEnabled);

                    if (ledEnabled)
                        channel.setLightColor(Color.RED);

                    notificationManager.createNotificationChannel(channel);


                    String locationsChannelId = appendSettingsSuffix(NOTIFICATION_CHANNEL_GEOFENCING);

                    Log.info("NOTIFICATION", "Creating notification channel. Id: " + locationsChannelId);

                    channel = new NotificationChannel(
                            locationsChannelId,
                            context.getString(R.string.notification_channel_locations),
                            NotificationManager.IMPORTANCE_HIGH);

                    channel.setDescription(context.getString(R.string.notification_channel_locations));
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    channel.setShowBadge(true);

                    if (sound != null)
                        channel.setSound(sound, audioAttributes);

                    if (vibrateEnabled)
                        channel.setVibrationPattern(AlertNotificationsHandler.vibrationPattern);

                    channel.enableLights(ledEnabled);

                    if (ledEnabled)
                        channel.setLightColor(context.getColor(R.color.v2_locationslist_nearby_bg));

                    notificationManager.createNotificationChannel(channel);

                    // Migrate old notifications
                    for (StatusBarNotification n : notificationsToMigrate) {
                        Notification notification = n.getNotification();

                        String oldChannelID = notification.getChannelId();

                        // contains() matches any version suffix, so a reminder on
                        // NOTIFICATION_CHANNEL_ALERTS_3 qualifies. Each match is rebuilt from its
                        // own Notification and reposted under its own id on the silent
                        // high-importance channel, so it stays visible without sounding again.
                        if (oldChannelID.contains(NOTIFICATION_CHANNEL_ALERTS) || oldChannelID.contains(NOTIFICATION_CHANNEL_NOSOUND) ||
                                oldChannelID.contains(NOTIFICATION_CHANNEL_GEOFENCING)) {

                            notificationManager.notify(
                                    n.getId(),
                                    Notification.Builder.recoverBuilder(context, n.getNotification())
                                            .setChannelId(NOTIFICATION_CHANNEL_SILENCE2)
                                            .build());
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts the reminder for one alarm of a task, with an extra subtext and big style when isNag
     * is set. It returns early when the trial is over, when alarm or task is null, or when the
     * task is deleted, completed or has a held tag. The notification id is the alarm key plus
     * alarmRequestOffset, so posting the same alarm again replaces its notification. Afterwards it
     * records lastAlertTime and posts EventNotificationFired with the task id on RxBus.
     */
    public static void showAlarmNotification(final TodoDAO dao, final Task task, final Alarm alarm, boolean isNag) {

        if (A2DOApplication.getInstance().isTrialExpired()) {
            Log.debug("ALARMS", "Ignoring alert, trial period is over");
            return;
        }

        if (alarm == null || task == null || task.isDeleted() || task.isCompleted() || task.getDynHasAtleastOneHeldTag()) {
            Log.debug("ALARMS", "Ignoring alert, task completed, deleted or is held...");
            return;
        }

        String taskTitle = task.getTitle();

        if (TextUtils.isEmpty(taskTitle))
            taskTitle = "No title";

        // The start date is shown only when the due date, taken to the start of its day, is unset
        // and a start date exists; otherwise the due date is shown. If formatting yields nothing,
        // the list title is used instead.
        String alertDate = task.getFormattedStringToDisplay(TimeUtils.isUnset(TimeUtils.startOfDayMillis(task.getDueDate())) && !TimeUtils.isUnset(task.getStartDate()) ? DateType.START_DATE : DateType.DUE_DATE, DateFormatType.LONG, 0, false);

        if (TextUtils.isEmpty(alertDate)) {
            alertDate = task.getDynListTitle();
        }

        String notes = "";

        if (task.doesHaveNotes()) {
            notes = task.getNotes().trim();
        }

        Bitmap alertImage = null;
        // The app icon is the default large icon, replaced by the task picture when one is
        // attached.
        alertImage = BitmapFactory.decodeResource(A2DOApplication.getInstance().getResources(), R.drawable.app_icon_splash);

        if (task.getTaskPicture() != null) {
            alertImage = ImageUtils.loadBitmap(task.getTaskPicture().getPictureFile().getAbsolutePath());
        }

        Random random = new Random();
        // Example: alarm key 42 gives 5042, which is both this content PendingIntent's request
        // code and the notification id used at the end.
        int alarmRequestCode = alarm.getPkInteger() + alarmRequestOffset;

        if (Log.debugEnabled)
            Log.debug("ALARMS", "Displaying Alarm for: " + task.getTitle() + "  id: " + task.getId() + ", ALERT DISPLAY REQUEST CODE: " + alarmRequestCode + " (" + alarm.getPkInteger() + " / " + alarm.getPk() +")");

        Intent notificationIntent = new Intent(A2DOApplication.getInstance(), MainAppActivity.class);
        notificationIntent.putExtra("TASK_ID", task.getId());
        notificationIntent.putExtra("ALARM_ID", alarm.getId());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Because the request code is per alarm, FLAG_UPDATE_CURRENT refreshes the TASK_ID and
        // ALARM_ID extras on an earlier PendingIntent for the same alarm.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        A2DOApplication.getInstance(),
                        alarmRequestCode,
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        // Alerts fired within five seconds of the previous one stay silent
        boolean recentlyAlerted = TimeUtils.nowMillis() - lastAlertTime <= 5000;

        // Quiet reminders go to NOTIFICATION_CHANNEL_SILENCE2; reminders that alert use the
        // versioned no-sound channel for alarm type 1 and the alerts channel otherwise. Example: a
        // reminder 3000 ms after the last one is posted quietly, while one 6000 ms after can
        // sound.
        boolean shouldAlert = !isDeviceSilent() && !recentlyAlerted;

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                A2DOApplication.getInstance(),
                shouldAlert ? appendSettingsSuffix(alarm.getAlarmType() == 1 ? NOTIFICATION_CHANNEL_NOSOUND : NOTIFICATION_CHANNEL_ALERTS) : NOTIFICATION_CHANNEL_SILENCE2);

        // Content is hidden only when pref_widget_access is off and AuthManager says the task's
        // list needs unlocking. In that case the title becomes the private-task string, no date is
        // shown, and the big text below is skipped.
        boolean hideContent = AppSettings.getBooleanSetting(A2DOApplication.getInstance(), R.string.pref_widget_access) ? false : AuthManager.INSTANCE.requiresUnlock(dao.getTaskListById(task.getTaskListID()));

        notificationBuilder.setLargeIcon(alertImage);
        notificationBuilder.setSmallIcon(R.drawable.alert_status_icon);
        notificationBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        notificationBuilder.setContentTitle(hideContent ? A2DOApplication.getInstance().getString(R.string.private_task) : taskTitle);

        if (!hideContent)
            notificationBuilder.setContentText(alertDate);

        // Tapping the reminder opens the task in MainAppActivity and removes the reminder.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setShowWhen(true);
        notificationBuilder.setContentIntent(resultPendingIntent);
        notificationBuilder.setGroup("2DO_NOTIFICATIONS");
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_REMINDER);

        if (isNag) {
            notificationBuilder.setSubText(A2DOApplication.getInstance().getString(R.string.nag_alert));
        }

        // These builder settings control sound, vibration and lights on releases without channels;
        // from Android 8.0 on, the channel's own settings apply instead. Type 1 alarms get no
        // sound from the builder.
        if (shouldAlert) {

            int customAlarmSound = getAlarmSoundResId();
            if (alarm.getAlarmType() != 1 && customAlarmSound != -1) {
                if (customAlarmSound == AlertNotificationsHandler.customSoundId)
                    notificationBuilder.setSound(Uri.parse(A2DOApplication.getSettings().getAlertRingtoneUrl()));
                else
                    notificationBuilder.setSound(Uri.parse("android.resource://" + A2DOApplication.getInstance().getPackageName() + "/" + customAlarmSound));
            }

            if (A2DOApplication.getSettings().isVibrateNotify())
                notificationBuilder.setVibrate(AlertNotificationsHandler.vibrationPattern);

            if (A2DOApplication.getSettings().isLedNotify())
                notificationBuilder.setLights(Color.RED, AlertNotificationsHandler.lightPatternMillis, AlertNotificationsHandler.lightPatternMillis);

            // With override-mute on, the reminder is tagged with the alarm category instead of the
            // reminder category.
            if (A2DOApplication.getSettings().isOverrideMute()) {
                notificationBuilder.setCategory(NotificationCompat.CATEGORY_ALARM);
            }
        }

        // Done Intent
        int doneRequestCode = (int) (System.currentTimeMillis() / 1000) + AlertNotificationsHandler.doneActionOffset + random.nextInt();

        // The Done and Snooze request codes combine the epoch seconds, a fixed offset and a random
        // int; int addition wraps on overflow, and any int is a valid code. Distinct codes keep
        // each notification's actions apart, because PendingIntents sharing an action and request
        // code would be one PendingIntent, and FLAG_UPDATE_CURRENT would overwrite its TASK_ID and
        // ALARM_ID extras.
        Intent doneIntent = new Intent(A2DOApplication.getInstance(), AlarmFireReceiver.class)
                .putExtra("TASK_ID", task.getId())
                .putExtra("ALARM_ID", alarm.getId())
                .putExtra("ALARM_REQUEST_ID", alarmRequestCode)
                .setAction("com.quadalix.seltania.intents.DONE_ALARM_ACTION");

        PendingIntent donePendingIntent = PendingIntent.getBroadcast(
                A2DOApplication.getInstance(),
                doneRequestCode,
                doneIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.addAction(R.drawable.ic_done_white_24dp, A2DOApplication.getInstance().getString(R.string.done), donePendingIntent);

        // Snooze Intent

        int snoozeRequestCode = (int) (System.currentTimeMillis() / 1000) + AlertNotificationsHandler.snoozeActionOffset + random.nextInt();

        // ALARM_REQUEST_ID passes the notification id to AlarmFireReceiver along with the task and
        // alarm ids.
        Intent snoozeIntent = new Intent(A2DOApplication.getInstance(), AlarmFireReceiver.class)
                .putExtra("TASK_ID", task.getId())
                .putExtra("ALARM_ID", alarm.getId())
                .putExtra("ALARM_REQUEST_ID", alarmRequestCode)
                .setAction("com.quadalix.seltania.intents.SNOOZE_ALARM_ACTION");

        PendingIntent snoozePendingIntent = PendingIntent.getBroadcast(
                A2DOApplication.getInstance(),
                snoozeRequestCode,
                snoozeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.addAction(R.drawable.ic_snooze_white_24dp, A2DOApplication.getInstance().getString(R.string.snooze), snoozePendingIntent);

        // Nag alerts and tasks with notes get the big style, but only when content is not
        // hidden.
        if (!hideContent && (notes.length() > 0 || isNag)) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

            // For a nag reminder with no notes the big text is empty, so only the big title shows.
            bigTextStyle.bigText(notes).setBigContentTitle(taskTitle);

            notificationBuilder.setStyle(bigTextStyle);
        }

        // Posting under alarmRequestCode replaces any earlier notification for the same alarm.
        NotificationManagerCompat.from(A2DOApplication.getInstance()).notify(alarmRequestCode, notificationBuilder.build());

        // lastAlertTime is set only here, after notify, so an early return leaves the quiet window
        // unchanged.
        lastAlertTime = TimeUtils.nowMillis();

        RxBus.instance.post(new EventNotificationFired(task.getId()));
    }

    /**
     * Removes every posted reminder of the task, then cancels its scheduled alarms through
     * AlertsManager. A null task, or one with no alarms, is left untouched, including its
     * schedule.
     */
    public static void cancelTaskAlarms(Task task) {
        if ((task != null) && (task.getAlarmsAsArray() != null) && (task.getAlarmsAsArray().size() > 0)) {

            for (Alarm alarm : task.getAlarmsAsArray()) {
                cancelAlarmNotification(alarm);
            }

            // Cancel scheduled alerts
            AlertsManager.cancelTaskAlarms(task);
        }
    }

    /**
     * Dismisses using the same key-plus-offset number that showAlarmNotification posted under. A
     * null alarm does nothing, despite the annotation.
     */
    public static void cancelAlarmNotification(@NonNull Alarm alarm) {
        if (alarm != null)
            dismissNotification(alarm.getPkInteger() + alarmRequestOffset);
    }

    /**
     * Cancels notification requestCode only while the content PendingIntent posted with it still
     * exists. FLAG_NO_CREATE returns an existing match or null, and matching ignores extras and
     * flags, so this bare MainAppActivity Intent finds the one built in showAlarmNotification with
     * the same code.
     */
    public static void dismissNotification(int requestCode) {
        if (Log.debugEnabled)
            Log.debug("ALARMS", "Dismissing notification with code: " + requestCode);

        Intent notificationIntent = new Intent(A2DOApplication.getInstance(), MainAppActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        A2DOApplication.getInstance(),
                        requestCode,
                        notificationIntent,
                        PendingIntent.FLAG_NO_CREATE
                );

        if (resultPendingIntent != null) {
            NotificationManagerCompat.from(A2DOApplication.getInstance()).cancel(requestCode);
        }
    }

    /**
     * Posts the prompt to clean up itemsToOptimize items, with digit grouping, so 1234567 reads as
     * 1,234,567 in an English locale. Tapping it opens the appearance preferences with
     * ConfigureAutoDel set. Never and Later send broadcasts to AlarmFireReceiver, each with its
     * own action and fixed request code.
     */
    public static void showOptimizeNotification(long itemsToOptimize) {
        if (Log.debugEnabled)
            Log.debug("ALARMS", "Display alert to optimize...");


        DecimalFormat df = new DecimalFormat("#,###,###");

        String title = A2DOApplication.getInstance().getResources().getString(R.string.optimize_2do_now);
        String text = A2DOApplication.getInstance().getResources().getString(R.string.optimize_explain_alert, df.format(itemsToOptimize));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(A2DOApplication.getInstance(), NOTIFICATION_CHANNEL_OPTIMIZE);
        builder.setSmallIcon(R.drawable.alert_2do_optimize);
        builder.setContentTitle(title);
        builder.setContentText(text);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(text).setBigContentTitle(title);
        builder.setStyle(bigTextStyle);

        Intent intent = new Intent(A2DOApplication.getInstance(), AppearancePreferencesActivity.class)
                .putExtra("ConfigureAutoDel", "1")
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(
                A2DOApplication.getInstance(),
                AlertNotificationsHandler.optimizeNotificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        builder.setLargeIcon(BitmapFactory.decodeResource(A2DOApplication.getInstance().getResources(), R.drawable.app_icon_splash));
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_LOW);
        builder.setWhen(System.currentTimeMillis());
        builder.setCategory(NotificationCompat.CATEGORY_RECOMMENDATION);


        Intent neverIntent = new Intent(A2DOApplication.getInstance(), AlarmFireReceiver.class);
        neverIntent.setAction("com.quadalix.seltania.intents.OPTIMIZE_NEVER_ALARM_ACTION");

        PendingIntent neverPendingIntent = PendingIntent.getBroadcast(
                A2DOApplication.getInstance(),
                AlertNotificationsHandler.optimizeNeverRequestCode,
                neverIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        builder.addAction(R.drawable.ic_close_white_24dp, A2DOApplication.getInstance().getString(R.string.never), neverPendingIntent);

        Intent laterIntent = new Intent(A2DOApplication.getInstance(), AlarmFireReceiver.class);
        laterIntent.setAction("com.quadalix.seltania.intents.OPTIMIZE_LATER_ALARM_ACTION");

        PendingIntent laterPendingIntent = PendingIntent.getBroadcast(
                A2DOApplication.getInstance(),
                AlertNotificationsHandler.optimizeLaterRequestCode,
                laterIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        builder.addAction(R.drawable.ic_schedule_white_24dp, A2DOApplication.getInstance().getString(R.string.later), laterPendingIntent);

        Notification notification = builder.build();

        // The earlier prompt is removed before the new one is posted under the same id.
        NotificationManagerCompat.from(A2DOApplication.getInstance()).cancel(optimizeNotificationId);
        NotificationManagerCompat.from(A2DOApplication.getInstance()).notify(optimizeNotificationId, notification);
    }

    /**
     * Opens the system ringtone picker for notification sounds with the current alert ringtone
     * preselected. If reading or parsing that setting throws, the picker opens with nothing
     * preselected. The choice comes back to the activity's result handler under request code 30.
     */
    public static void pickAlarmSound(FragmentActivity activity) {
        Uri alertRingtoneUri = null;

        try {
            alertRingtoneUri = Uri.parse(A2DOApplication.getSettings().getAlertRingtoneUrl());
        } catch (Exception e) {
        }

        activity.startActivityForResult(
                new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                        .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
                        .putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, activity.getString(R.string.alarm_sound))
                        .putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, alertRingtoneUri),
                AlertNotificationsHandler.ringtoneRequestCode
        );
    }

    /**
     * Sync form of buildSyncNotification, with the syncing text and icon.
     */
    public static Notification createSyncNotification(Context context) {
        return buildSyncNotification(context, false);
    }

    /**
     * Builds the low-priority, lock-screen-hidden notice for sync, or for backup when isBackup is
     * true.
     */
    public static Notification buildSyncNotification(Context context, boolean isBackup) {

        // Tapping returns to the main screen and clears any activities above it.
        Intent notificationIntent = new Intent(context, MainAppActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        String message = "Syncing...";

        if (isBackup)
            message = "Performing automatic backup...";

        // Uses the sync channel, stays hidden from the lock screen and has minimum priority. This
        // method only builds the Notification and does not post it.
        return new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_SYNC)
                .setContentTitle("2Do")
                .setContentText(message)
                .setSmallIcon(isBackup ? R.drawable.alert_2do_backup : R.drawable.alert_2do_sync)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .setPriority(Notification.PRIORITY_MIN)
                .setContentIntent(contentIntent)
                .build();
    }
}
