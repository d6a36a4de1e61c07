/*
 * Presents a fired alarm: depending on the alarm's action it posts a status-bar notification,
 * optionally with the chosen alarm sound. Sounds come from one shared SoundPool, which loadSound
 * creates lazily and fills one sound at a time. A sound plays once its load completes, or at once
 * if it was loaded earlier. All state is static and shared by every caller; showAlarm and
 * loadSound are synchronized on the class, and one Notification object is reused for every alarm.
 */
package com.quadalix.seltania.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.text.TextUtils;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.util.AppSettings;
import com.quadalix.seltania.util.Log;
import com.quadalix.seltania.view.main.MainActivityFragments;

import java.util.ArrayList;
import java.util.HashMap;

public class AlarmVisualizer {

    public static final int DEFAULT_VALUE = 1;

    private static int reservedInt1;
    private static int reservedInt2;
    private static int reservedInt3;
    private static int reservedInt4;
    private static int reservedInt5;
    private static int reservedInt6;

    /**
     * Created on first use and reused for every alarm; only its ticker and event info change per
     * task.
     */
    private static Notification alarmNotification;

    private static SoundPool soundPool = null;
    /**
     * Maps the sound setting values a1 to a6 to SoundPool ids; each id stays 0 until its load
     * completes.
     */
    static HashMap soundIds = new HashMap();
    /**
     * Setting values whose sound has finished loading.
     */
    static ArrayList loadedSounds = new ArrayList();

    public static synchronized void loadSound() {
        // The setting is read on each call, so a changed sound takes effect at the next alarm.
        final String soundName = AppSettings.getStringSetting(A2DOApplication.getContext(), R.string.pref_alarm_sound, "a1");

        if (soundPool == null) {
            // Allows up to 6 streams at once on the alarm audio stream, so the alarm volume
            // applies.
            soundPool = new SoundPool (6, AudioManager.STREAM_ALARM, 0);
            soundIds.put("a1", new Integer(0));
            soundIds.put("a2", new Integer(0));
            soundIds.put("a3", new Integer(0));
            soundIds.put("a4", new Integer(0));
            soundIds.put("a5", new Integer(0));
            soundIds.put("a6", new Integer(0));
        }

        // Each setting value maps to one raw sound resource; a value outside a1 to a6 loads
        // nothing.
        if (!loadedSounds.contains(soundName)) {
            if ("a1".equals(soundName)) {
                try {
                    soundPool.load(A2DOApplication.getContext(), R.raw.shake, 1);
                } catch (Exception e) {}
            } else if ("a2".equals(soundName)) {
                try {
                    soundPool.load(A2DOApplication.getContext(), R.raw.eggtimer, 1);
                } catch (Exception e) {}
            } else if ("a3".equals(soundName)) {
                try {
                    soundPool.load(A2DOApplication.getContext(), R.raw.spring, 1);
                } catch (Exception e) {}
            } else if ("a4".equals(soundName)) {
                try {
                    soundPool.load(A2DOApplication.getContext(), R.raw.doll, 1);
                } catch (Exception e) {}
            } else if ("a5".equals(soundName)) {
                try {
                    soundPool.load(A2DOApplication.getContext(), R.raw.cuckoo, 1);
                } catch (Exception e) {}
            } else if ("a6".equals(soundName)) {
                try {
                    soundPool.load(A2DOApplication.getContext(), R.raw.growl, 1);
                } catch (Exception e) {}
            }

            // SoundPool keeps a single listener, so each call replaces the previous one. Loading
            // runs asynchronously, and the callback stores the id and then plays the sound.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool sample, int id, int status) {
                    loadedSounds.add(soundName);
                    soundIds.put(soundName, new Integer(id));

                    playSound();
                }
            });
        } else
            playSound();
    }

    public static synchronized void showAlarm(TodoDAO todoDao, Alarm alarm) {
        if (alarm != null) {
            // SOUND plays only when the ringer is not silent, MESSAGE never plays, and SMS goes to
            // the empty handler.
            switch (alarm.getAction()) {
                case SOUND:
                    if (isSilentMode())
                        showNotification(todoDao, alarm, false);
                    else {
                        showNotification(todoDao, alarm, true);
                    }
                    break;
                case MESSAGE:
                    showNotification(todoDao, alarm, false);
                    break;
                case SMS:
                    showSmsAlarm(todoDao, alarm);
                    break;
            }
        }
    }

    private static void showNotification(final TodoDAO todoDao, final Alarm alarm, boolean withSound) {
        final NotificationManager notMan = (NotificationManager) A2DOApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (alarm == null)
            return;

        // An alarm whose task no longer exists shows nothing.
        final Task task = todoDao.getTask(alarm.getTaskId());
        if (task == null)
            return;
        else
            Log.d("DEBUG","Display Alarm for: " + task.getTitle() + "  id: " + task.getId());

        // The sound starts before the notification is built.
        if (withSound) loadSound();

        String text = "2Do: " + task.getTitle();
        String subText = task.getTitle();

        // The expanded text shows the notes when there are any, and otherwise repeats the title.
        if (!TextUtils.isEmpty(task.getNotes()))
            subText = task.getNotes();

        if (alarmNotification == null) {

            // The icon depends on the platform level: API 10 and below use bell, later levels use
            // bellico.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
                alarmNotification = new Notification(R.drawable.bell, text, System.currentTimeMillis());
            else
                alarmNotification = new Notification(R.drawable.bellico, text, System.currentTimeMillis());

            // Set only when the notification is first created. The flags make the light show and
            // the notification clear on tap, and the defaults add vibration and lights.
            alarmNotification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
            alarmNotification.defaults |= Notification.DEFAULT_VIBRATE;
            alarmNotification.defaults |= Notification.DEFAULT_LIGHTS;
        }

        Intent intent = new Intent(A2DOApplication.getContext(), MainActivityFragments.class).putExtra("ALARM_TASK_ID", alarm.getTaskId());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // PendingIntents with the same request code match on action but not on extras. A unique
        // timestamp action therefore keeps FLAG_UPDATE_CURRENT from overwriting another alarm's
        // task id.
        intent.setAction(Long.toString(System.currentTimeMillis()));

        final PendingIntent pi = android.app.PendingIntent.getActivity(A2DOApplication.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmNotification.tickerText = task.getTitle();
        alarmNotification.setLatestEventInfo(A2DOApplication.getContext(), text, subText, pi);

        // The task's primary key cast to int is the notification id, giving one notification per
        // task; cancel followed by notify replaces and re-posts it.
        final int pk = (int) task.getPk();
        notMan.cancel(pk);
        notMan.notify(pk, alarmNotification);
    }

    // SMS alarms are not handled.
    private static void showSmsAlarm(TodoDAO todoDao, Alarm alarm) {
    }


    static void playSound() {
        final String soundName = AppSettings.getStringSetting(A2DOApplication.getContext(), R.string.pref_alarm_sound, "a1");
        // Plays at volume 1 on both channels, priority 5, no loop and normal rate, using the id
        // stored for the current setting.
        soundPool.play((Integer) soundIds.get(soundName), 1, 1, 5, 0, 1f);
    }

    private static boolean isSilentMode() {
        AudioManager audio = (AudioManager) A2DOApplication.getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        // Only RINGER_MODE_SILENT counts as silent: vibrate mode still plays the sound, and a
        // missing AudioManager counts as not silent.
        return audio != null && audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT;

    }
}
