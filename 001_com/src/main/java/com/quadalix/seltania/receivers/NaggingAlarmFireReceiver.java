/*
 * Routes alarm-fired broadcasts through AlarmFireReceiver's shared handler, giving nag alarms a
 * separate receiver; other actions are only logged.
 */
package com.quadalix.seltania.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadalix.seltania.v2.utils.Log;

public class NaggingAlarmFireReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.info("ALARM - Nag receiver","Broadcast Received: " + (intent != null ? intent.getAction() : "None"));
		if (intent == null)
			return;

		if (AlarmFireReceiver.ALARM_FIRED_ACTION.equals(intent.getAction())) {
			AlarmFireReceiver.handleAlarmFired(intent);
		}
	}
}
