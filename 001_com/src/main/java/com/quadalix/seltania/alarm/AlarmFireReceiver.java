package com.quadalix.seltania.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadalix.seltania.svc.TodoService;

public class AlarmFireReceiver extends BroadcastReceiver {

    public static final String ACTION_ALARM = "com.quadalix.seltania.intents.ALARM";
    public static final String ACTION_SNOOZE = "com.quadalix.seltania.intents.SNOOZE";
    public static final String ACTION_AUTOSYNC = "com.quadalix.seltania.intents.AUTOSYNC";
    public static final String ACTION_REFRESH_WIDGETS = "com.quadalix.seltania.intents.REFRESHWIDGETS";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarm and snooze pass on the broadcast's data URI, while autosync and widget refresh
        // send the bare action. Any other action is ignored.
        if (ACTION_ALARM.equals(intent.getAction())) {
            Intent i = new Intent(context, TodoService.class).setAction(ACTION_ALARM).setData(intent.getData());
            context.startService(i);
        } else if (ACTION_SNOOZE.equals(intent.getAction())) {
           Intent i = new Intent(context, TodoService.class).setAction(ACTION_SNOOZE).setData(intent.getData());
           context.startService(i);
        } else if (ACTION_AUTOSYNC.equals(intent.getAction())) {
            Intent i = new Intent(context, TodoService.class).setAction(ACTION_AUTOSYNC);
            context.startService(i);
        } else if (ACTION_REFRESH_WIDGETS.equals(intent.getAction())) {
            context.startService(new Intent(context, TodoService.class)
                    .setAction(ACTION_REFRESH_WIDGETS));
        }
    }
}
