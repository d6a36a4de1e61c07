/*
 * Android service that runs task synchronisation on a worker thread and acts as its feedback
 * receiver. It turns each start, progress, error and end callback into an app message through
 * Abstract2DoActivity.sendMessage. A partial wake lock is taken in onSyncStart and released in
 * onSyncError, or after onSyncEnd once the widget refresh finishes. Started intents select alarm
 * display, alarm rescheduling at boot or a widget refresh, with the work done on new threads.
 * In-process clients bind through LocalBinder to call startSync, isSyncing and shouldAutoSync,
 * which share the syncing flag with the sync callbacks.
 */
package com.quadalix.seltania.svc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.alarm.AlarmVisualizer;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.sync.SyncFactory;
import com.quadalix.seltania.sync.SyncFeedbackReceiver;
import com.quadalix.seltania.sync.SyncHelper;
import com.quadalix.seltania.util.AppSettings;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.Log;
import com.quadalix.seltania.util.TimeUtils;
import com.quadalix.seltania.util.WidgetTools;
import com.quadalix.seltania.view.Abstract2DoActivity;

public class TodoService extends Service implements SyncFeedbackReceiver {
    private final IBinder binder = new LocalBinder();
    /**
     * Last sync worker. While it is alive startSync refuses another run, which covers the gap
     * before the helper calls onSyncStart.
     */
    private Thread syncThread;
    /**
     * Sync wake lock. Each onSyncStart replaces it with a newly acquired lock, and onSyncError or
     * refreshWidgetsInBackground releases it.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * True from onSyncStart until onSyncError or onSyncEnd. While true, startSync and
     * shouldAutoSync both refuse.
     */
    private boolean syncing;

    /**
     * Shows the alarm whose id is the fragment of the intent's data URI, then updates it with
     * false. For example, a URI ending in "#42" selects alarm "42". Missing data, an empty
     * fragment or an unknown id do nothing, and any exception is swallowed.
     */
    private void handleAlarmIntent(Intent intent) {
        if (intent == null)
            return;

        if (intent.getData() != null) {
            try {
                String alarmID = intent.getData().getFragment();
                if (alarmID != null &&
                        !TextUtils.isEmpty(alarmID)) {
                    Alarm alarm = A2DOApplication.getInstance().getAlarm(alarmID);
                    if (alarm != null) {
                        AlarmVisualizer.showAlarm(A2DOApplication.getInstance(), alarm);
                        A2DOApplication.getInstance().updateAlarm(alarm, false);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Invalidates the cache first so widgets read current data. It then redraws them on a new
     * thread under a local wake lock, separate from the sync field. The finally block releases
     * that lock and calls stopSelf, so a boot or REFRESHWIDGETS start ends with the service
     * stopping even if the update throws.
     */
    final void refreshWidgets() {
        A2DOApplication.getInstance().invalidateCache();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.debug("DEBUG", "Updating all widgets now...");
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wakeLock = null;
                if (pm != null) {
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "2DoSync");
                    if (wakeLock != null) {
                        try {
                            wakeLock.acquire();
                        }
                        catch (Exception e) {
                        }
                    }
                }
                try {
                    WidgetTools.updateAllWidgets(TodoService.this);
                } catch (Exception e) {
                } finally {
                    if (wakeLock != null)
                        wakeLock.release();
                    stopSelf();
                }
            }
        }).start();
    }

    /**
     * Returns true only when an active network exists and reports CONNECTED. Otherwise it asks for
     * the Wi-Fi feature and returns false without waiting, discarding the second lookup. Any
     * exception also yields false.
     */
    private boolean isNetworkConnected() {
        boolean usingVPN = false;
        try {
            ConnectivityManager connectManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo info = connectManager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                // Ask the system to bring up a connection; the result is not awaited
                connectManager.startUsingNetworkFeature(ConnectivityManager.TYPE_WIFI,
                        "enableSUPL");
                connectManager.getActiveNetworkInfo();

                usingVPN = false;
            } else {
                usingVPN = (info.getState() == NetworkInfo.State.CONNECTED);
            }
        } catch (Exception e) {
        }
        return usingVPN;
    }

    /**
     * Does the same cache invalidation and widget update as refreshWidgets, but without stopSelf.
     * Its finally block releases the field wake lock from onSyncStart, so the sync hold lasts
     * until the widgets are redrawn.
     */
    private void refreshWidgetsInBackground() {
        A2DOApplication.getInstance().invalidateCache();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.debug("DEBUG", "Updating all widgets now...");
                try {
                    WidgetTools.updateAllWidgets(TodoService.this);
                } catch (Exception e) {
                } finally {
                    try {
                        if (wakeLock != null)
                            wakeLock.release();
                    } catch (Exception e) {

                    }
                }
            }
        }).start();
    }

    private boolean destroyed = false;

    @Override
    public void onSyncStart() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "2DoSync");
            try {
                if (wakeLock != null)
                    wakeLock.acquire();
            } catch (Exception e) {

            }
        }
        syncing = true;
        Abstract2DoActivity.sendMessage(this, "SYNC_START");
    }

    @Override
    public void onSyncUpdate(int progress, String info) {
        Abstract2DoActivity.sendMessage(this, "SYNC_UPDATE",
                new MessageParameter("WHATSGOING_INFO", info),
                new MessageParameter("SYNC_PROGRESS", progress));
    }

    /**
     * Releases the sync wake lock and clears the flag so startSync accepts a new run. The error's
     * message, possibly null, goes out as SYNC_ERR.
     */
    @Override
    public void onSyncError(Throwable error) {
        try {
            if (wakeLock != null)
                wakeLock.release();
        } catch (Exception e) {

        }
        syncing = false;
        Abstract2DoActivity.sendMessage(this, "SYNC_ERROR",
                new MessageParameter("SYNC_ERR", error.getMessage()));
    }

    /**
     * The interval setting maps 30 to mode 1 and 60 to mode 2. A value of 0, an unparsable setting
     * or a running sync gives false. Mode 1 is allowed only on app resume and mode 2 only when not
     * resuming. A helper must then exist for the configured service, and the last sync must be
     * unset or more than 200000 ms ago. Example: setting "30", appResume true and a last sync
     * 300000 ms ago gives true; the same with appResume false gives false.
     */
    public boolean shouldAutoSync(boolean appResume) {
        int autosyncMins = 0;
        try {
            autosyncMins = Integer.parseInt(AppSettings.getStringSetting(this,
                    R.string.settings_autosync_interval, "0"));
        } catch (Exception e) {
        }
        // Values other than 0, 30 and 60 are used as they are
        int hours = autosyncMins;
        if (autosyncMins == 0)
            hours = 0;
        else if (autosyncMins == 30)
            hours = 1;
        else if (autosyncMins == 60)
            hours = 2;

        if (hours == 0 || syncing)
            return false;

        if (appResume && hours == 2)
            return false;

        if (!appResume && hours == 1)
            return false;

        SyncHelper helper = SyncFactory.getSyncHelper(AppSettings.getStringSetting(
                this, R.string.settings_sync_service, ""));

        if (helper != null) {
            long lastSync = AppSettings.getLongSetting(this, R.string.settings_lastsync, 0);
            if (!TimeUtils.isUnset(lastSync)) {
                long now = System.currentTimeMillis();
                long delta = now - lastSync;
                // at least 200 seconds since the last sync
                if (delta > 200000) {
                    Log.info("SYNC", "Will Auto Sync");
                    return true;
                } else {
                    return false;
                }
            } else {
                Log.info("SYNC", "Will Auto Sync");
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Clears the flag before SYNC_END. The wake lock is released later, by the background widget
     * refresh.
     */
    @Override
    public void onSyncEnd() {
        syncing = false;
        Abstract2DoActivity.sendMessage(this, "SYNC_END");
        refreshWidgetsInBackground();
    }

    public boolean isSyncing() {
        return syncing;
    }

    /**
     * Synchronized so that two callers cannot both pass the busy check and start two workers. A
     * missing network only triggers a connection request, and the sync still proceeds. With no
     * helper for the configured service, a toast asks for account setup. Otherwise a new worker
     * runs helper.sync with this service as receiver, and any Throwable goes to onSyncError.
     */
    public synchronized void startSync() {
        if (syncing || (syncThread != null && syncThread.isAlive())) {
            AppTools.showToast(this, R.string.alreadySyncing);
        } else {
            if (!AppTools.isNetworkAvailable(this)) {
                try {
                    isNetworkConnected();
                } catch (Exception e) {
                }
            }

            final SyncHelper helper = SyncFactory.getSyncHelper(AppSettings.getStringSetting(
                        this, R.string.settings_sync_service, ""));

            if (helper == null) {
                AppTools.showToast(this, R.string.needAccountSetting);
            } else {
                syncThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            helper.sync((SyncFeedbackReceiver) TodoService.this);
                        } catch (Throwable t) {
                            t.printStackTrace();
                            TodoService.this.onSyncError(t);
                        }
                    }
                });
                syncThread.start();
            }
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        destroyed = false;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        // Wakes any thread waiting on this service's monitor so it can see destroyed set.
        synchronized (this) {
            notifyAll();
        }
        super.onDestroy();
    }

    /**
     * Actions compare case-insensitively and the four strings differ, so at most one branch runs.
     * ALARM stops the service after handling, ALARM_BOOT and REFRESHWIDGETS stop it through
     * refreshWidgets, and AUTOSYNC or a null intent stops it at once. An unknown action leaves it
     * running.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            Log.debug("DEBUG", "Service started with action: " + intent.getAction());
            if ("com.quadalix.seltania.intents.ALARM".equalsIgnoreCase(intent.getAction())) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handleAlarmIntent(intent);
                        stopSelf();
                    }
                }).start();
            }
            if ("com.quadalix.seltania.intents.ALARM_BOOT".equalsIgnoreCase(intent.getAction())) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        A2DOApplication.getInstance().rescheduleAlarms();
                        refreshWidgets();
                    }
                }).start();
            }
            if ("com.quadalix.seltania.intents.AUTOSYNC".equalsIgnoreCase(intent.getAction())) {
                stopSelf();
            }
            if ("com.quadalix.seltania.intents.REFRESHWIDGETS".equalsIgnoreCase(intent.getAction())) {
                refreshWidgets();
            }
        } else {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /**
     * Returned from onBind so clients in the same process get this service object directly.
     */
    public class LocalBinder extends Binder {

        public TodoService getService() {
            return TodoService.this;
        }
    }
}
