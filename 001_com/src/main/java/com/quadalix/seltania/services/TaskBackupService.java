/*
 * Runs a backup on a background thread inside a foreground service and reports back through a
 * main-thread Handler. onStartCommand enters the foreground state and decides from the intent
 * action whether the run is automatic. It starts the backup only when canPerformBackup passes and
 * otherwise stops the service. runBackup wraps the work in a beginOperation/endOperation pair on
 * the application. When the run finishes, a Handler callback reschedules the next automatic
 * backup, ends the operation and, if requested, stops the service.
 */
package com.quadalix.seltania.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.alarm.AlertNotificationsHandler;
import com.quadalix.seltania.v2.utils.BackupUtils;
import com.quadalix.seltania.v2.utils.Log;

import hugo.weaving.DebugLog;

//
// A Service to perform backup in a background thread
// and post back when backup is done.
//
public class TaskBackupService extends Service {
    private static final String LOG_TAG = "BACKUP-SERVICE";

    private Thread backupThread;
    /**
     * Created as the service is constructed, which Android does on the main thread, so posted
     * callbacks run there.
     */
    private Handler handler = new Handler();

    public static final String AUTO_BACKUP_ACTION = "IS_AUTO_BACKUP";

    @DebugLog
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Checks the application states in order and refuses at the first blocking one: trial expired,
     * demo database, database upgrade, sync in progress, or a sync-blocking operation.
     */
    public static boolean canPerformBackup() {
        if (A2DOApplication.getInstance().isTrialExpired()) {
            Log.info(LOG_TAG, "::::: Trial is over... ignoring request :::::");
            return false;
        }

        if (A2DOApplication.getInstance().isUsingDemo()) {
            Log.info(LOG_TAG, "::::: Is using demo db... ignoring request :::::");
            return false;
        }

        if (A2DOApplication.getInstance().isUpgradingDatabase()) {
            Log.info(LOG_TAG, "::::: Upgrading database... ignoring request :::::");
            return false;
        }

        if (A2DOApplication.getInstance().isSyncing()) {
            Log.info(LOG_TAG,"::::: App is syncing... ignoring request:::::");
            return false;
        }

        if (A2DOApplication.getInstance().isSyncBlockingOperationRunning()) {
            Log.info(LOG_TAG,"::::: App is blocking sync... ignoring request:::::");
            return false;
        }

        Log.info(LOG_TAG,"::::: Can perform backup - true :::::");
        return true;
    }

    @Override
    @DebugLog
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.info(LOG_TAG, "::::: Service started :::::");

        // Enters the foreground before any checks, so shutDownService must later call
        // stopForeground to remove the notification.
        startForeground(-112, AlertNotificationsHandler.buildSyncNotification(this, true));

        boolean stopService = true;

        // Only an intent whose action exactly equals AUTO_BACKUP_ACTION counts as an automatic
        // backup; a null intent or action counts as manual.
        boolean isAutoBackup = ((intent != null) && (intent.getAction() != null) && (intent.getAction().equals(AUTO_BACKUP_ACTION)));

        if (canPerformBackup()) {
            runBackup(true, isAutoBackup);
            stopService = false;
        } else
            Log.info(LOG_TAG, "::::: Pre-conditions not met for backup... stopping service :::::");

        // If a thread from an earlier start is still running, the service stays up, and that
        // thread's completion callback stops it.
        if (stopService && (backupThread == null || !backupThread.isAlive()))
            shutDownService();
        // If the process is killed, the system restarts the service with the last intent, so the
        // automatic or manual choice is kept.
        return Service.START_REDELIVER_INTENT;
    }

    private void shutDownService() {
        stopForeground(true);
        stopSelf();
    }

    /**
     * Runs the backup in a background thread.
     */
    @DebugLog
    public synchronized void runBackup(boolean stopWhenDone, final boolean isAutoBackup) {
        if (A2DOApplication.getInstance().isUsingDemo()) {
            shutDownService();
            return;
        }
        // With stopWhenDone false, an expired trial only schedules the next auto backup and the
        // backup still runs below.
        if (A2DOApplication.getInstance().isTrialExpired()) {
            Log.info(LOG_TAG, "::::: Trial is over, will not perform backup... stopping service :::::");
            AutoBackupSchedulingJobService.scheduleAutoBackup(-1L);
            if (stopWhenDone) {
                shutDownService();
                return;
            }
        }

        // Paired with the endOperation call in the finally callback, so every started thread
        // releases the operation, whether it succeeds or fails.
        A2DOApplication.getInstance().beginOperation("Backup Task");

        backupThread = new Thread(() -> {
            Log.info(LOG_TAG,"Starting backup... Is auto? " + isAutoBackup);
            boolean backupFailed = false;
            try {
                BackupUtils.performBackup(isAutoBackup, false);
                A2DOApplication.getSettings().setAutoBackupsUpdateDate(System.currentTimeMillis());
            } catch (Throwable e) {
                backupFailed = true;
                e.printStackTrace();
                // The error is logged on the main thread, and only when file logging is enabled.
                handler.post(() -> {
                    if (Log.FILE_LOGGING_ENABLED) {
                        Log.error(LOG_TAG, "BACKUP ERROR: " + e);
                    }
                });
            } finally {
                // Retry in ten minutes if the backup failed, otherwise don't reschedule
                final long nextBackupDelay = backupFailed ? 600000L : -1L;
                // Posting to the handler runs rescheduling, operation release and shutdown on the
                // main thread, in that order, after the thread body ends.
                handler.post(() -> {
                    Log.info(LOG_TAG,"Finished backup, releasing locks... " + stopWhenDone);
                    AutoBackupSchedulingJobService.scheduleAutoBackup(nextBackupDelay);
                    backupThread.setName("");
                    A2DOApplication.getInstance().endOperation("Backup Task");
                    if (stopWhenDone)
                        shutDownService();
                });
            }
        });
        backupThread.setName("BackupThread");
        backupThread.start();
    }
}
