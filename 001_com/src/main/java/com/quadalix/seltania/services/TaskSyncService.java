/*
 * Runs a task sync inside an Android foreground service. onStartCommand checks canSync and a short
 * recent-sync window, then startSync sets the application-wide syncing flags and starts a worker
 * thread. That thread can back up the database, then calls the configured SyncHelper with this
 * service as its SyncFeedbackReceiver. The helper reports through onSyncStarted, onSyncProgress,
 * onSyncFinished and onSyncError, and each of these posts an event on RxBus. Error handling and
 * the final cleanup are posted to the service's Handler; the cleanup clears the syncing flag,
 * reschedules auto sync, undoes prepareForSync and stops the service. A nested monitor thread
 * polls settings and starts this service with AUTO_SYNC_ACTION when data has changed.
 */
package com.quadalix.seltania.services;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.alarm.AlertNotificationsHandler;
import com.quadalix.seltania.svc.broadcastevents.sync.EventSyncProgress;
import com.quadalix.seltania.svc.broadcastevents.sync.EventSyncType;
import com.quadalix.seltania.sync.SyncErrorType;
import com.quadalix.seltania.sync.SyncException;
import com.quadalix.seltania.sync.SyncFactory;
import com.quadalix.seltania.sync.SyncFeedbackReceiver;
import com.quadalix.seltania.sync.SyncHelper;
import com.quadalix.seltania.sync.SyncResult;
import com.quadalix.seltania.sync.toodledo.v2.net.ToodledoException;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.BackupUtils;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.TimeUtils;

import hugo.weaving.DebugLog;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Foreground service that runs a sync on a background thread and reports its
 * progress, results and errors over the RxBus.
 *
 * Only one sync is allowed at a time; requests made while a sync is running are ignored.
 */
public class TaskSyncService extends Service implements SyncFeedbackReceiver {

  /**
   * onStartCommand compares the intent action with this value to treat a start as an auto sync,
   * and triggerSyncIfNeeded sets it on the intents it sends.
   */
  public static final String AUTO_SYNC_ACTION = "IS_AUTO_SYNC";


  /**
   * Built with the no-argument constructor, so it posts to the looper of the thread that created
   * the service; the worker thread posts error handling and cleanup through it instead of running
   * them on the sync thread.
   */
  private Handler handler = new Handler();


  private Thread syncThread;

  private boolean autoSync;
  /**
   * Set when the pre-sync option is not "0", so that the cleanup calls restoreAfterSync exactly
   * once after prepareForSync.
   */
  boolean restoreAfterSync = false;

  /**
   * Backup taken just before syncing when the setting asks for it. onSyncFinished deletes it when
   * the result had no changes, and both onSyncFinished and onSyncError drop the reference
   * afterwards.
   */
  private File backupFile;

  /**
   * Tests the guards in order and returns false at the first one that fails, logging which one.
   * The final test needs a configured helper, more than 10 000 ms since the last sync and more
   * than 1 000 ms since the last auto sync. For example, a sync that finished 8 s ago gives false
   * even when every other guard passes.
   */
  public static boolean canSync() {
    if (!A2DOApplication.getInstance().isFullVersion() && A2DOApplication.getInstance().isTrialExpired()) {
      Log.info("SYNC-SERVICE", "::::: Trial is over... ignoring request :::::");
      return false;
    }

    if (A2DOApplication.getInstance().isUsingDemo()) {
      Log.info("SYNC-SERVICE", "::::: Is using demo db... ignoring request :::::");
      return false;
    }

    if (A2DOApplication.getInstance().isUpgradingDatabase()) {
      Log.info("SYNC-SERVICE", "::::: Upgrading database... ignoring request :::::");
      return false;
    }

    if (A2DOApplication.getInstance().isBackingUpDatabase()) {
      Log.info("SYNC-SERVICE", "::::: Backing up database... ignoring request :::::");
      return false;
    }

    if (A2DOApplication.getInstance().isSyncing()) {
      Log.info("SYNC-SERVICE", "::::: Already syncing... ignoring request :::::");
      return false;
    }

    if (!AppTools.isNetworkAvailable(A2DOApplication.getInstance())) {
      Log.info("SYNC-SERVICE", "::::: Internet not available... ignoring request :::::");
      return false;
    }

    SyncHelper syncHelper = SyncFactory.getHelperByClassName(A2DOApplication.getSettings().getSyncMethod());

    long lastAutoSyncTime = A2DOApplication.getSettings().getLastAutoSyncTime();
    long lastSyncTime = A2DOApplication.getSettings().getLastSyncTime();

    if (syncHelper != null &&
            System.currentTimeMillis() - lastSyncTime > 10000 &&
            System.currentTimeMillis() - lastAutoSyncTime > 1000) {
      return true;
    }
    else {
      Log.info("SYNC-SERVICE", "::::: Conditions failed... ignoring request :::::");
      return false;
    }

  }

  /**
   * stopForeground(true) removes the notification that onStartCommand showed with startForeground,
   * then the service stops itself.
   */
  private void stopServiceSafely() {
    stopForeground(true);
    stopSelf();
  }

  /**
   * Synchronized on the service instance. In demo mode it stops the service and returns. With an
   * expired trial it schedules auto sync with -1 and returns only when shouldStopServiceWhenDone
   * is true; otherwise the sync goes ahead.
   */
  @DebugLog
  public synchronized void startSync(final boolean shouldStopServiceWhenDone, final boolean isAutoSync) {

    if (A2DOApplication.getInstance().isUsingDemo()) {
      stopServiceSafely();
      return;
    }

    if (A2DOApplication.getInstance().isTrialExpired()) {
      Log.info("SYNC-SERVICE", "::::: Trial is over, will not perform sync... stopping service :::::");
      AutoSyncSchedulingJobService.scheduleAutoSync(-1);
      if (shouldStopServiceWhenDone) {
        stopServiceSafely();
        return;
      }
    }

    // onStartCommand calls this only after it has checked that the helper for the same setting is
    // not null.
    final SyncHelper syncHelper = SyncFactory.getHelperByClassName(A2DOApplication.getSettings().getSyncMethod());

    // The flags are set before the thread starts, so canSync and onStartCommand reject another
    // start while this one is still getting going.
    A2DOApplication.getInstance().setSyncing(true);
    A2DOApplication.getInstance().setAutoSyncing(isAutoSync);
    this.autoSync = isAutoSync;
    // Recording the auto sync time up front is what onStartCommand's 3 s window and canSync's 1 s
    // window measure from.
    if (isAutoSync)
      A2DOApplication.getSettings().setLastAutoSyncTime(System.currentTimeMillis());

    this.restoreAfterSync = false;

    // Any pre-sync option other than "0" calls prepareForSync here and pairs it with
    // restoreAfterSync in the posted cleanup.
    if (!A2DOApplication.getSettings().getPreSyncOption().equals("0")) {
      restoreAfterSync = true;
      A2DOApplication.getInstance().prepareForSync();
    }

    syncThread = new Thread(() -> {
            Log.info("SYNC-SERVICE", "Starting sync... Is auto? " + isAutoSync);
            // Stays true unless the network check passes outside tests or a throwable is caught.
            // So when the network is down, or tests are running, the cleanup logs "no internet"
            // and stops the service whatever shouldStopServiceWhenDone says.
            boolean noInternetConnection = true;
            // a failed sync schedules a retry, a finished or skipped one doesn't
            boolean syncFailed = false;
            try {
              if (AppTools.isNetworkAvailable(A2DOApplication.getInstance())) {
                if (!AppTools.isRunningTests()) {
                  if (A2DOApplication.getSettings().isBackupBeforeSync()) {
                    // The backup runs before the helper, so a backup that throws skips the sync
                    // and goes straight to the catch.
                    backupFile = BackupUtils.performBackup(false, false);
                  }
                  noInternetConnection = false;
                  syncHelper.sync(TaskSyncService.this, A2DOApplication.getTodoDAO());
                }
              }
            }
            catch (final Throwable e) {
              noInternetConnection = false;
              syncFailed = true;
              e.printStackTrace();
              // The catch block runs before finally and both post to the same Handler, so
              // onSyncError is queued ahead of the cleanup and runs first.
              TaskSyncService.this.handler.post(() -> {
                if (Log.debugEnabled) {
                  Log.error("SYNC-SERVICE", "SYNC ERROR: " + e);
                }

                onSyncError(e);
              });
            } finally {
              // Copies into final locals because the posted lambda can only capture effectively
              // final variables.
              final boolean finalNoInternet = noInternetConnection;
              final boolean finalSyncFailed = syncFailed;
              TaskSyncService.this.handler.post(() -> {

                if (finalNoInternet) {
                  Log.info("SYNC-SERVICE", "Will not sync, no internet connection found");
                }
                else {
                  Log.info("SYNC-SERVICE", "Finished sync, releasing locks... "  + shouldStopServiceWhenDone);
                }

                A2DOApplication.getInstance().setSyncing(false);
                // After a failure the next auto sync is scheduled 600 000 ms (10 minutes) ahead; a
                // finished or skipped sync passes -1.
                AutoSyncSchedulingJobService.scheduleAutoSync(finalSyncFailed ? 600000 : -1);
                syncThread.setName("");

                if (restoreAfterSync) {
                  A2DOApplication.getInstance().restoreAfterSync();
                  restoreAfterSync = false;
                }

                // The service is also stopped when no sync ran, even if the caller asked to keep
                // it alive.
                if (shouldStopServiceWhenDone || finalNoInternet) {
                  stopServiceSafely();
                }
              });
            }
          });
    syncThread.setName("SyncThread");
    syncThread.start();
  }

  /**
   * startForeground is called before any check, because a service started with
   * startForegroundService on Android O and later must call it promptly. Every path after that
   * either starts the sync or stops the service. The method returns START_REDELIVER_INTENT.
   */
  @Override
  @DebugLog
  public int onStartCommand(Intent intent, int flags, int startId) {

    Log.info("SYNC-SERVICE", "::::: Service started :::::");

    final SyncHelper syncHelper = SyncFactory.getHelperByClassName(A2DOApplication.getSettings().getSyncMethod());

    boolean stopService = true;
    // A null intent or null action counts as a manual request.
    boolean isAutoSyncIntent = intent != null && intent.getAction() != null && intent.getAction().equals(AUTO_SYNC_ACTION);

    // Only auto sync intents are dropped by this window. For example, an auto intent arriving 2
    // 000 ms after the last auto sync time is ignored, while a manual one is not.
    boolean justSyncedRecently = isAutoSyncIntent && (System.currentTimeMillis() - A2DOApplication.getSettings().getLastAutoSyncTime()) <= 3000;

    startForeground(-110, AlertNotificationsHandler.createSyncNotification(TaskSyncService.this));

    boolean readyToSync = canSync();

    if (readyToSync && syncHelper != null && !A2DOApplication.getInstance().isSyncing() && !justSyncedRecently) {
      startSync(true, isAutoSyncIntent);
      stopService = false;
    }
    else {
      if (justSyncedRecently) {
        Log.info("SYNC-SERVICE", "::::: Synced seconds ago, will ignore... stopping service :::::");
      }
      else if (!readyToSync) {
        Log.info("SYNC-SERVICE", "::::: Pre-conditions not met for sync... stopping service :::::");
      }
      else if (!A2DOApplication.getInstance().isSyncing()) {
        Log.info("SYNC-SERVICE", "::::: No internet, cannot sync this time... stopping service :::::");
      }
    }

    // The pending flag is cleared whether or not a sync was started.
    A2DOApplication.getInstance().setSyncPending(false);

    if (stopService) {
      stopServiceSafely();
    }

    return START_REDELIVER_INTENT;
  }

  @Override
  @DebugLog
  public IBinder onBind(Intent intent) {
    return null;
  }

  public boolean isSyncing() {
    return A2DOApplication.getInstance().isSyncing();
  }

  /**
   * Sets the same flags that startSync already set, then posts SYNC_START tagged with this run's
   * autoSync value.
   */
  @Override
  public void onSyncStarted(boolean fullSync) {
    A2DOApplication.getInstance().setSyncing(true);
    A2DOApplication.getInstance().setAutoSyncing(autoSync);

    EventSyncType startedEvent = new EventSyncType("SYNC_START");
    startedEvent.setAutoSync(this.autoSync);

    RxBus.instance.post(startedEvent);
  }

  /**
   * A null result keeps the backup; otherwise the backup is kept only when the result has changes.
   * A kept backup triggers pruneOldBackups instead of being deleted.
   */
  @Override
  public void onSyncFinished(SyncResult result) {
    A2DOApplication.getInstance().setSyncing(false);
    A2DOApplication.getInstance().setAutoSyncing(false);

    autoSync = false;
    boolean keepBackup = true;
    if (result != null) {
      keepBackup = result.hasAnyChanges();
    }

    if (backupFile != null) {
      if (keepBackup) {
        BackupUtils.pruneOldBackups();
      } else {
        // Delete it
        backupFile.delete();
      }
      backupFile = null;
    }

    EventSyncType endEvent = new EventSyncType("SYNC_END");
    endEvent.setAutoSync(autoSync);
    endEvent.setSyncResult(result);

    RxBus.instance.post(endEvent);

  }

  /**
   * Records the failure time and posts SYNC_ERROR with UNKNOWN_ERROR as the default type. A
   * SyncException supplies its own message and type. A ToodledoException with a non-empty
   * description maps code 12 to AUTHENTICATION_FAILED, and any other code to that code and
   * description. Every other error, including a Toodledo error with no description, gets its
   * message and full stack trace. Unlike onSyncFinished, the backup file is always kept here.
   */
  @Override
  public void onSyncError(Throwable error) {

    A2DOApplication.getSettings().setLastSyncFailedTime(System.currentTimeMillis());

    EventSyncType eventSyncError = new EventSyncType("SYNC_ERROR");
    eventSyncError.setAutoSync(autoSync);
    eventSyncError.setErrorType(SyncErrorType.UNKNOWN_ERROR);


    A2DOApplication.getInstance().setSyncing(false);
    A2DOApplication.getInstance().setAutoSyncing(false);

    autoSync = false;

    boolean foundError = false;

    if (error instanceof SyncException) {
      SyncException se = (SyncException)error;
      eventSyncError.setErrorMessage(se.getMessage());
      eventSyncError.setErrorType(se.getErrorType());
      foundError = true;
    } else if (error instanceof ToodledoException) {
      ToodledoException te = (ToodledoException)error;
      if ((te.getErrorDesc() != null) && (te.getErrorDesc().length() > 0)) {
        if (te.getErrorCode() == 12) {
          eventSyncError.setErrorType(SyncErrorType.AUTHENTICATION_FAILED);
        }
        else {
          eventSyncError.setErrorCode(te.getErrorCode());
          eventSyncError.setErrorMessage(te.getErrorDesc());
        }
        foundError = true;
      }
    }

    if (!foundError) {
      // Starts as toString() so the trace still has content if printing the stack trace throws.
      String traceData = (error == null ? "No Trace" : error.toString());
      if (error != null) {
        try {
          StringWriter writer = new StringWriter();
          PrintWriter printWriter = new PrintWriter(writer);
          error.printStackTrace(printWriter);
          traceData = writer.toString();
        }
        catch (Exception e) {
        }

        String exceptionMessage = error == null ? "null" : error.toString();
        Log.error("SYNC-SERVICE", "Sync Failed with error: " + error + ", Message: " + exceptionMessage + "  Trace: " + traceData);
      }

      eventSyncError.setErrorMessage(error == null ? "Unknown Sync Error" : error.getMessage());
      eventSyncError.setErrorTrace(traceData);
    }
    if (backupFile != null) {
      BackupUtils.pruneOldBackups();
      backupFile = null;
    }

    RxBus.instance.post(eventSyncError);

  }

  /**
   * Forwards each helper progress report as a SYNC_UPDATE event tagged with the current autoSync
   * value.
   */
  @Override
  public void onSyncProgress(int progress, String message) {
    EventSyncProgress eventSyncProgress = new EventSyncProgress("SYNC_UPDATE");
    eventSyncProgress.setAutoSync(autoSync);
    eventSyncProgress.setProgress(progress);
    eventSyncProgress.setProgressMessage(message);

    RxBus.instance.post(eventSyncProgress);
  }

  public boolean isAutoSync() {
    return autoSync;
  }

  /**
   * Single polling thread kept in the static instance. delayMillis controls each pass: -1 waits
   * until something reschedules it, 0 checks on every pass, and a positive value waits until that
   * many ms after lastWakeTime, always sleeping in 1.5 s naps. Failed checks back off by 5, 10 and
   * 15 s. On the fourth due check it snoozes 18 s and resets the count, so the cycle repeats.
   */
  public static class ReadyToSyncChangedDataMonitorThread extends Thread {
    private static ReadyToSyncChangedDataMonitorThread instance;
    /**
     * Becomes true after the first call that does not launch a sync. From then on, the one-minute
     * clause no longer applies, and only data changed after the last auto sync can meet that
     * condition.
     */
    private static boolean monitorSkipped = false;
    protected long delayMillis;
    private int failedAttempts = 0;
    private volatile boolean running = true;
    private long lastWakeTime;

    private final int intervalMillis;

    public ReadyToSyncChangedDataMonitorThread(int intervalSeconds) {
      intervalMillis = intervalSeconds * 1000;
    }

    /**
     * When the auto sync interval setting is non-zero, it creates and starts the singleton or
     * snoozes the existing one. When the setting is zero, it stops any running monitor and returns
     * null.
     */
    @DebugLog
    public static synchronized ReadyToSyncChangedDataMonitorThread startMonitor(int intervalSeconds) {
      if (Integer.valueOf(A2DOApplication.getSettings().getSyncAutomaticallyInterval()) != 0) {
        if (instance == null) {
          instance = new ReadyToSyncChangedDataMonitorThread(intervalSeconds);
          // A new instance starts with delayMillis 0, so its first pass checks right away;
          // intervalSeconds only snoozes an instance that already exists.
          instance.start();
        } else {
          instance.snoozeSeconds(intervalSeconds);
        }
        return instance;
      }

      if (instance != null) {
        stopMonitor();
      }
      return null;
    }

    @DebugLog
    public static synchronized void wakeMonitor(int delayAfterWake) {
      if (instance != null) {
        Log.info("SYNC MONITOR", "Waking up...");
        instance.snoozeSeconds(delayAfterWake);
      }
    }

    @DebugLog
    public void scheduleNextCheck(long delayMillis) {
      this.delayMillis = delayMillis;
      lastWakeTime = System.currentTimeMillis();
    }

    @Override
    public void run() {
      Log.info("SYNC MONITOR", "Monitoring...");
      setName("Auto Sync Monitor");
      while (running) {
        // Sleeps when the monitor is parked at -1, or when a positive delay has not yet run out
        // since lastWakeTime; otherwise it falls through to a check.
        if ((delayMillis == -1) || ((delayMillis != 0) && (System.currentTimeMillis() - lastWakeTime < delayMillis))) {
          try {
            Thread.sleep(1500);
          } catch (Exception e) {
          }
          Log.verbose("SYNC MONITOR", "Sleeping for: 1.5s");
        }
        else {
          if (failedAttempts >= 3) {
            Log.verbose("SYNC MONITOR", "Auto sync monitor will sleep for longer... nothing to sync past three tries, sleeping for: " + failedAttempts * 6 + "s");
            snoozeSeconds(failedAttempts * 6);
            continue;
          }

          if (!triggerSyncIfNeeded(false)) {
            Log.verbose("SYNC MONITOR", "Auto sync not needed, monitor will continue sleeping for: " + failedAttempts * 5 + "s");
            scheduleNextCheck((++failedAttempts) * 5 * 1000);
          } else {
            snoozeSeconds(3);
          }
        }
      }
      Log.info("SYNC MONITOR", "Stopped...");
    }

    /**
     * Also resets the back-off counter, so a wake or a successful launch restarts the 5/10/15 s
     * sequence.
     */
    public void snoozeSeconds(int delay) {
      scheduleNextCheck(delay * 1000);
      failedAttempts = 0;
    }

    /**
     * running is volatile, but the loop reads it once per pass, so the stop may be seen a pass late.
     * The longest wait is one 1.5 s nap.
     */
    public void requestStop() {
      delayMillis = 0;
      running = false;
    }

    /**
     * @param force if true, will launch the sync without checking few seconds appropriate delays
     * @return true if sync launched, false if at that time, conditions not appropriate for sync
     */
    @DebugLog
    public static boolean triggerSyncIfNeeded(boolean force) {
      if (A2DOApplication.getInstance().isUpgradingDatabase()) {
        Log.info("SYNC MONITOR", "Upgrading database... will skip sync till it's done");
        return false;
      }

      if (A2DOApplication.getInstance().isUsingDemo()) {
        Log.verbose("SYNC MONITOR", "Using Test DB... will skip sync");
        return false;
      }
      
      if (force) {
        Log.info("SYNC MONITOR", "Will try and sync by force if we can...");
      }

      SyncHelper syncHelper = SyncFactory.getHelperByClassName(A2DOApplication.getSettings().getSyncMethod());

      long lastChange = A2DOApplication.getSettings().getLastDataModTime();
      long lastAutoSyncTime = A2DOApplication.getSettings().getLastAutoSyncTime();
      long lastSyncTime = A2DOApplication.getSettings().getLastSyncTime();
      int syncMode = Integer.valueOf(A2DOApplication.getSettings().getSyncAutomaticallyInterval());

      if (!A2DOApplication.getInstance().isTrialExpired() &&
              syncHelper != null &&
              syncMode != 0 &&
              !A2DOApplication.getInstance().isSyncing() &&
              ((force) || (System.currentTimeMillis() - lastSyncTime) > 10000) &&
              ((force) || (!A2DOApplication.getInstance().isSyncBlockingOperationRunning())) &&
              (!A2DOApplication.getSettings().getSyncAutomaticallyInterval().equals("0")) &&
              ((lastChange > lastAutoSyncTime) || (!monitorSkipped && ((System.currentTimeMillis() - lastAutoSyncTime) >= TimeUtils.MILLIS_PER_MINUTE))) &&
              AppTools.isNetworkAvailable(A2DOApplication.getInstance()) &&
              ((System.currentTimeMillis() - lastChange) >= 5000 || force)) {
          Log.info("SYNC MONITOR", "Monitor detected data recently changed, auto launching sync...");
          A2DOApplication.getInstance().logEvent("Launching Sync Service");
          Intent syncIntent = new Intent(A2DOApplication.getInstance(), TaskSyncService.class).setAction(AUTO_SYNC_ACTION);

          // From Android O, background starts need startForegroundService, and onStartCommand then
          // satisfies it with startForeground.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            A2DOApplication.getInstance().startForegroundService(syncIntent);
          } else {
            A2DOApplication.getInstance().startService(syncIntent);
          }
          return true;
      } else {
        if (Log.verboseEnabled) {
          if (syncMode != 0) {
            if (A2DOApplication.getInstance().isSyncBlockingOperationRunning()) {
              Log.verbose("SYNC MONITOR", "Sync blocking operation under way.. skipping check");
            }
          }
        }
      }
      monitorSkipped = true;

      return false;
    }

    /**
     * Clearing instance lets the next startMonitor create a fresh thread; the old one leaves its
     * loop after its current pass.
     */
    @DebugLog
    public static synchronized void stopMonitor() {
      if (instance != null) {
        Log.info("SYNC MONITOR", "Stopping...");
        instance.requestStop();
        instance = null;
      }
    }
  }
}
