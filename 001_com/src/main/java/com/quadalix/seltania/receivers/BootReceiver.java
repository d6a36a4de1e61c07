package com.quadalix.seltania.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadalix.seltania.svc.AlertsManager;
import com.quadalix.seltania.svc.broadcastevents.EventUpdateAppUI;
import com.quadalix.seltania.services.TaskAlarmSchedulingJobService;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.TimeUtils;

/**
 * Receives the device boot (also relayed by the alarm helper app as
 * com.quadalix.alarmhelper.BOOT), the app update, the time zone changes and the app UI refresh
 * alarm that AlertsManager.scheduleAppUiUpdate sets.
 */
public class BootReceiver extends BroadcastReceiver {
    public static final String ACTION_UPDATE_APP_UI = "com.quadalix.seltania.ACTION_UPDATE_APP_UI";
    public static final String ACTION_APP_TIMEZONE_CHANGED = "com.quadalix.seltania.ACTION_APP_TIMEZONE_CHANGED";
    public static final String ACTION_HELPER_BOOT = "com.quadalix.alarmhelper.BOOT";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;

        Log.info("BOOT", "Broadcast Received: " + action);

        if (action == null)
            return;

        if (ACTION_UPDATE_APP_UI.equals(action)) {
            // The day changed or a task's start time came: the dates on screen are redrawn and
            // the next refresh is set.
            TimeUtils.clearFormatCache();
            RxBus.instance.post(new EventUpdateAppUI());
            AlertsManager.scheduleAppUiUpdate();
        } else if (ACTION_APP_TIMEZONE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)) {
            // Alert times are computed in the task's or the app's zone, so they are registered
            // again.
            TimeUtils.clearFormatCache();
            TaskAlarmSchedulingJobService.scheduleAlarmSchedulingJob(1000);
            RxBus.instance.post(new EventUpdateAppUI());
            AlertsManager.scheduleAppUiUpdate();
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action) || ACTION_HELPER_BOOT.equals(action)) {
            // Alarms set with the AlarmManager do not survive a reboot or an update.
            TaskAlarmSchedulingJobService.scheduleAlarmSchedulingJob(1000);
            AlertsManager.scheduleAppUiUpdate();
        }
    }
}
