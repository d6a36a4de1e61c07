/*
 * Turns alarm broadcasts and notification button presses into task and alarm actions. For an
 * alarm-fired intent, the stored alarm and task are checked first. A missing alarm is rebuilt from
 * the intent's extras by parseAlarm, and stale nags are cancelled. Otherwise a notification is
 * shown and the next nag is scheduled. Done and snooze update the task or alarm and then dismiss
 * the notification by its request id. The optimize actions reschedule or switch off optimization
 * checks and cancel that prompt.
 */
package com.quadalix.seltania.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.alarm.AlertNotificationsHandler;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.services.OptimizerSchedulingJobService;
import com.quadalix.seltania.svc.AlertsManager;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.TimeUtils;

public class AlarmFireReceiver extends BroadcastReceiver {
	public static final String ALARM_FIRED_ACTION = "com.quadalix.seltania.intents.ALARM_FIRED";
	public static final String DONE_ALARM_ACTION_NAME = "com.quadalix.seltania.intents.DONE_ALARM_ACTION";
	public static final String SNOOZE_ALARM_ACTION_NAME = "com.quadalix.seltania.intents.SNOOZE_ALARM_ACTION";
	public static final String OPTIMIZE_LATER_ACTION_NAME = "com.quadalix.seltania.intents.OPTIMIZE_LATER_ALARM_ACTION";
	public static final String OPTIMIZE_NEVER_ACTION_NAME = "com.quadalix.seltania.intents.OPTIMIZE_NEVER_ALARM_ACTION";

	/**
	 * Builds an Alarm only from the intent's extras. Each optional extra is read in its own try
	 * block, so a bad value leaves only that field at its default (0, false or an empty id).
	 */
	public static Alarm parseAlarm(Intent intent) {
		String taskId = intent.getExtras().getString("TASK_ID");
		long nag_nexttime =0;
		String alarmId;
		long pk = 0;
		try {
			nag_nexttime = intent.getExtras().getLong("ALARM_NAG_NEXTTIME");
		} catch (Exception ignored) {
		}
		try {
			pk = intent.getExtras().getLong("ALARM_PK");
		} catch (Exception ignored) {
		}

		boolean isRelative=false;
		try {
			isRelative = intent.getExtras().getBoolean("ALARM_IS_RELATIVE");
		} catch (Exception ignored) {
		}

		boolean alarmSoundSelected=false;
		try {
			alarmSoundSelected = intent.getExtras().getBoolean("ALERT_ALARM_SOUND");
		} catch (Exception ignored) {
		}


		try {
			alarmId = intent.getExtras().getString("ALARM_ID");
		} catch (Exception ignored) {
			alarmId = "";
		}

		Alarm alarm = new Alarm();
		alarm.setPk(pk);
		alarm.setId(alarmId);
		alarm.setTaskId(taskId);
		alarm.setNextAlarmTime(nag_nexttime);
		alarm.setRelativeToDueTime(isRelative);
		// 0 plays the alarm sound, 1 is silent
		alarm.setAlarmType(alarmSoundSelected ? 0 : 1);
		return alarm;
	}

	/**
	 * Decides whether a fired alarm should still notify. It returns silently on a null intent or a
	 * missing id, and any later exception is caught and logged so the receiver never crashes.
	 * NaggingAlarmFireReceiver also routes intents here.
	 */
	public static void handleAlarmFired(Intent intent) {
		if (intent == null)
			return;

		try {
			String alarmId = intent.getExtras().getString("ALARM_ID");
			String taskId = intent.getExtras().getString("TASK_ID");
			long nag_nexttime =0;

			try {
				nag_nexttime = intent.getExtras().getLong("ALARM_NAG_NEXTTIME");
			} catch (Exception ignored) {
			}

			long forDate = 0;
			try {
				forDate = intent.getExtras().getLong("ALERT_TASK_DATE");
			} catch (Exception ignored) {
			}

			boolean isNag = false;
			try {
				isNag = intent.getExtras().getBoolean("ALERT_IS_NAG");
			} catch (Exception ignored) {
			}


			int nagCount = 0;
			try {
				nagCount = intent.getExtras().getInt("ALARM_NAG_COUNTER");
			} catch (Exception ignored) {
			}

			Log.debug("ALARMS", "Got alarm fire intent for alarm id: " + alarmId + " Task: " + taskId + "  Alert Next Time: " + nag_nexttime + " Nag counter: " + nagCount + " is nag? "+isNag);

			if ((TextUtils.isEmpty(alarmId)) || (TextUtils.isEmpty(taskId))) {
				Log.debug("ALARMS", ".... ignored");
				return;
			}

			// A lookup miss is not fatal: the reminder can still be shown from the data carried in
			// the intent.
			Alarm alarm = AlertsManager.findAlarmById(alarmId);
			if (alarm == null) {
				alarm = parseAlarm(intent);
				Log.debug("ALARMS", ".... this alarm was not found for id: " + alarmId + ", will re-create");
			}
			if (alarm == null) {
				Log.debug("ALARMS", ".... ignored, alarm not found");
				return;
			}
			Task task = A2DOApplication.getTodoDAO().getTaskById(taskId);
			boolean showNotification = true;
			// A repeat nag carries the next time that was current when it was scheduled. If the
			// intent says 1000 but the stored alarm holds 2000, this nag is outdated, so the
			// task's nagging is cancelled and nothing is shown.
			if ((nagCount>0) && (nag_nexttime != alarm.getNextAlarmTime())) {
				Log.debug("ALARMS", "Got a nagging alert but the next alert times don't match, will cancel: " + nag_nexttime + " != " + alarm.getNextAlarmTime());
				AlertsManager.cancelNaggingAlarm(task);
				showNotification = false;
			}

			// Stops on a missing, deleted or completed task, a deleted alarm, or a nag rejected
			// above.
			if ((task == null) || (task.isDeleted()) || (alarm == null) || (alarm.isDeleted()) || (task.isCompleted()) || (!showNotification)) {
				Log.warn("ALARMS", "Fired alarm but task found deleted / completed! Task Deleted? " + (task != null ? task.isDeleted() : "null") + ", Completed? " + (task != null ? task.isCompleted() : "null") + "  Alarm Deleted? " + (alarm != null ? alarm.isDeleted() : "null"));
				return;
			}

			// The nag's day must still be the task's day: the due date's start of day, or the
			// start date's when no due date is set. If the task has moved to another day, the
			// values differ and the notification is dropped.
			if (isNag) {
				long taskDay = TimeUtils.startOfDayMillis(task.getDueDate());
				if ((TimeUtils.isUnset(taskDay)) && (!TimeUtils.isUnset(task.getStartDate()))) {
					taskDay = TimeUtils.startOfDayMillis(task.getStartDate());
				}

				if (taskDay != forDate) {
					Log.debug("ALARMS", "Got a nagging alert but the task's date's don't match, possibly got modified, will cancel: " + taskDay + " != " + forDate);
					showNotification = false;
				}
			}
			if (showNotification) {
				// After the trial expires, alarms are swallowed and no further nag is scheduled.
				if (A2DOApplication.getInstance().isTrialExpired()) {
					// Trial Over, ignore
					Log.debug("ALARMS", "Notification fired, but ignored as Trial is over");
				} else {

					Log.debug("ALARMS", "Will show alert notification");
					// The flag marks a repeat nag. scheduleNag then gets the current counter to
					// plan the next one.
					AlertNotificationsHandler.showAlarmNotification(A2DOApplication.getTodoDAO(), task, alarm, nagCount > 0);
					AlertsManager.scheduleNag(alarm, task, nagCount);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

			Log.error("ALARMS", e.toString());
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.info("ALARMS","Broadcast Received: " + (intent != null ? intent.getAction() : "None"));
		if (intent == null)
			return;

		if (ALARM_FIRED_ACTION.equals(intent.getAction())) {
			handleAlarmFired(intent);
		} else if (DONE_ALARM_ACTION_NAME.equals(intent.getAction())) {
			Log.debug("ALARMS", "Task to be marked done from notification");
			// Only a task that still exists and is open gets completed. The notification is
			// dismissed in every case, using request id 0 when the extra is absent.
			String taskId = intent.getExtras().getString("TASK_ID");
			if (taskId != null) {
				Task task = A2DOApplication.getTodoDAO().getTaskById(taskId);
				if (task != null && !task.isDeleted() && !task.isCompleted()) {
					A2DOApplication.getTodoDAO().setTaskCompleted(task, true, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_OTHER, true);
				}
			}

			AlertNotificationsHandler.dismissNotification(intent.getIntExtra("ALARM_REQUEST_ID", 0));
		} else if (SNOOZE_ALARM_ACTION_NAME.equals(intent.getAction())) {
			Log.debug("ALARMS", "Task to be snoozed from notification");
			String alarmId = intent.getExtras().getString("ALARM_ID");
			String taskId = intent.getExtras().getString("TASK_ID");
			if (taskId != null) {
				Task task = A2DOApplication.getTodoDAO().getTaskById(taskId);
				if (task != null && !task.isDeleted() && !task.isCompleted()) {
					// Unlike the fired path, an alarm missing from storage is not rebuilt, so
					// snooze then does nothing.
					Alarm alarm = AlertsManager.findAlarmById(alarmId);
					if (alarm != null && !alarm.isDeleted()) {
						AlertsManager.snoozeAlarm(alarm, task);
					}
				}
			}

			AlertNotificationsHandler.dismissNotification(intent.getIntExtra("ALARM_REQUEST_ID", 0));
		} else if (OPTIMIZE_LATER_ACTION_NAME.equals(intent.getAction())) {
			OptimizerSchedulingJobService.scheduleOptimizer(-1);
			NotificationManagerCompat.from(A2DOApplication.getInstance()).cancel(AlertNotificationsHandler.optimizeNotificationId);
		} else if (OPTIMIZE_NEVER_ACTION_NAME.equals(intent.getAction())) {
			// In debuggable builds the setting stays on, and only the notification is removed.
			if (!AppTools.isAppDebuggable())
				A2DOApplication.getSettings().setCanCheckForOptimizations(false);
			NotificationManagerCompat.from(A2DOApplication.getInstance()).cancel(AlertNotificationsHandler.optimizeNotificationId);
		}
	}
}
