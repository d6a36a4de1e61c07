package com.quadalix.seltania;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import com.quadalix.SORM.EntityManager;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.model.entity.LastSyncStateData;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.TagGroup;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskAttachment;
import com.quadalix.seltania.model.entity.TaskAudioNote;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.entity.TaskListGroup;
import com.quadalix.seltania.model.entity.TaskPicture;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.v2.preferences.AppSettings;

import java.util.HashSet;
import java.util.Set;

/**
 * The process-wide application object: it opens the database (one EntityManager and the TodoDAO over
 * it), holds the settings, the app state flags (sync, backup, upgrade, blocking operations) and the
 * licence state. The trial runs from the first start; only a purchase recorded in the settings ends
 * it.
 */
public class A2DOApplication extends Application {

    public static final String DATABASE_NAME = "todo.db";
    /** The database used while the (debug-only) test data setting is on. */
    public static final String DEMO_DATABASE_NAME = "todo-demodb.db";
    public static final int TRIAL_DAYS = 14;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static A2DOApplication instance;

    private AppSettings settings;
    private EntityManager entityManager;
    private TodoDAO todoDAO;

    private volatile boolean syncing;
    private volatile boolean autoSyncing;
    private volatile boolean syncPending;
    private volatile boolean backupInProgress;
    private volatile boolean upgradeInProgress;
    private volatile boolean optimizing;
    // names of the running operations during which no sync may start
    private final Set<String> blockingOperations = new HashSet<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        settings = new AppSettings(this);
        entityManager = new EntityManager(this, isUsingDemo() ? DEMO_DATABASE_NAME : DATABASE_NAME, getVersionCode(),
                Task.class, TaskList.class, TaskListGroup.class, Tag.class, TagGroup.class, Alarm.class,
                TaskAttachment.class, TaskAudioNote.class, TaskPicture.class, Location.class,
                LastSyncStateData.class);
        todoDAO = new TodoDAO(entityManager);
        // later issues hook in here: EventWatcherService start, notification channels, job
        // scheduling, the billing client
    }

    /**
     * The database version: the app's version code, so each update runs the entities' upgrade hooks.
     */
    private int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    public static A2DOApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static TodoDAO getTodoDAO() {
        return instance.todoDAO;
    }

    /**
     * A DAO over the given EntityManager, for the schema upgrade hooks that run while the shared one
     * is being opened.
     */
    public static TodoDAO getTodoDAO(EntityManager entityManager) {
        return new TodoDAO(entityManager);
    }

    public static AppSettings getSettings() {
        return instance.settings;
    }

    public static boolean is24HourFormat() {
        return DateFormat.is24HourFormat(getContext());
    }

    public EntityManager getEntityManager() {
        return entityManager;
    }

    public boolean isUsingDemo() {
        return settings.isUseTestData();
    }

    // ---- licence ----

    /**
     * The first start's time; the settings record it on the first read.
     */
    public long getInstallTime() {
        return settings.getInstalledDate().getTime();
    }

    /**
     * Whole days left of the trial: TRIAL_DAYS on the first day, 1 on its last day, then 0 or less.
     * The trial date is recorded on the first start, as the install time is.
     */
    public int getTrialDaysRemaining() {
        return TRIAL_DAYS - (int) ((System.currentTimeMillis() - settings.getTrialDate().getTime()) / DAY_MILLIS);
    }

    public boolean isFullVersion() {
        return settings.isProUser();
    }

    public boolean isTrialExpired() {
        return !isFullVersion() && getTrialDaysRemaining() < 1;
    }

    public boolean isCalDAVPurchased() {
        return settings.isCaldavPurchased();
    }

    // ---- app state ----

    public boolean isSyncing() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public boolean isSyncingInBackground() {
        return autoSyncing;
    }

    public void setAutoSyncing(boolean autoSyncing) {
        this.autoSyncing = autoSyncing;
    }

    public boolean isSyncPending() {
        return syncPending;
    }

    public void setSyncPending(boolean syncPending) {
        this.syncPending = syncPending;
    }

    public boolean isBackingUpDatabase() {
        return backupInProgress;
    }

    public void setBackupInProgress(boolean backupInProgress) {
        this.backupInProgress = backupInProgress;
    }

    public boolean isUpgradingDatabase() {
        return upgradeInProgress;
    }

    public void setUpgradeInProgress(boolean upgradeInProgress) {
        this.upgradeInProgress = upgradeInProgress;
    }

    public boolean isOptimizing() {
        return optimizing;
    }

    public void setOptimizing(boolean optimizing) {
        this.optimizing = optimizing;
    }

    public void beginOperation(String name) {
        synchronized (blockingOperations) {
            blockingOperations.add(name);
        }
    }

    public void endOperation(String name) {
        synchronized (blockingOperations) {
            blockingOperations.remove(name);
        }
    }

    public boolean isSyncBlockingOperationRunning() {
        synchronized (blockingOperations) {
            return !blockingOperations.isEmpty();
        }
    }
}
