package com.quadalix.seltania.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.Log;

/**
 * Forwards boot and package replaced broadcasts to the TodoService.
 */
public class AlarmBootReceiver extends BroadcastReceiver {
    public static final String ACTION_ALARM_BOOT = "com.quadalix.seltania.intents.ALARM_BOOT";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("INFO", "2Do Alarm Boot Received received Broadcast: " + (intent != null ? intent.getAction() : null));
        // After the app was replaced only the widgets are refreshed:
        Intent i = intent != null && Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction()) ?
                new Intent(context, TodoService.class)
                        .setAction(AlarmFireReceiver.ACTION_REFRESH_WIDGETS)
                        .setData(intent.getData()) :
                new Intent(context, TodoService.class)
                        .setAction(ACTION_ALARM_BOOT)
                        .setData(intent.getData());
        // The service receives the chosen action and does the work; this receiver only forwards
        // it.
        context.startService(i);
    }
}
