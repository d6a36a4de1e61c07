package com.quadalix.seltania;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.quadalix.SORM.EntityManager;
import com.quadalix.seltania.alarm.AlertNotificationsHandler;
import com.quadalix.seltania.iapp.BillingClientWrapper;
import com.quadalix.seltania.iapp.iAppItem;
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
import com.quadalix.seltania.services.AutoBackupSchedulingJobService;
import com.quadalix.seltania.services.EventWatcherService;
import com.quadalix.seltania.services.GeofenceSchedulingJobService;
import com.quadalix.seltania.services.OptimizerSchedulingJobService;
import com.quadalix.seltania.services.RefreshAppUISchedulingJobService;
import com.quadalix.seltania.services.TaskAlarmSchedulingJobService;
import com.quadalix.seltania.services.WidgetRefreshingJobService;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventCaldavPriceObtained;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventCaldavStatusChanged;
import com.quadalix.seltania.v2.preferences.AppSettings;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.RxBus;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
    // the main screen's state: closed while the app is in the background or left with back
    private volatile boolean appClosed = true;
    // a task editor is showing (set by the editor screen)
    private volatile boolean editorOpen;
    // names of the running operations during which no sync may start
    private final Set<String> blockingOperations = new HashSet<>();

    private BillingClientWrapper billingClient;
    // the products the store listed, by product id
    private final Map<String, iAppItem> storeItems = new LinkedHashMap<>();
    private boolean storeQueried;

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
        // alarms: notification channels, the event watcher and the background jobs
        AlertNotificationsHandler.updateNotificationChannels(this, false);
        try {
            startService(new Intent(this, EventWatcherService.class));
        } catch (IllegalStateException e) {
            // started in the background (boot, a job): the watcher starts with the next foreground start
        }
        TaskAlarmSchedulingJobService.scheduleAlarmSchedulingJob(2000);
        GeofenceSchedulingJobService.scheduleGeofenceJob(5000);
        WidgetRefreshingJobService.scheduleWidgetRefreshJob(0);
        OptimizerSchedulingJobService.scheduleOptimizer(-1);
        AutoBackupSchedulingJobService.scheduleAutoBackupJob(-1, false);
        RefreshAppUISchedulingJobService.scheduleRefresh(0);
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

    /** True when every one of the permissions is granted to the app. */
    public static boolean hasPermissions(String... permissions) {
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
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

    /** Pro features (markdown, backups, protected lists ...) lock once the trial is over without a purchase. */
    public boolean isProFeatureLocked() {
        return isTrialExpired();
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

    // ---- main screen ----

    public void onMainScreenCreated() {
        appClosed = false;
    }

    public void onMainScreenResumed() {
        appClosed = false;
    }

    public void onMainScreenExit() {
        appClosed = true;
    }

    public void setAppClosed(boolean closed) {
        appClosed = closed;
    }

    public boolean isAppClosed() {
        return appClosed;
    }

    public boolean isEditorOpen() {
        return editorOpen;
    }

    public void setEditorOpen(boolean open) {
        editorOpen = open;
    }

    // ---- sync ----

    /**
     * Runs the coming sync as a blocking operation (backups and optimizing wait for it); paired
     * with restoreAfterSync once the sync has ended.
     */
    public void prepareForSync() {
        beginOperation("Sync");
    }

    public void restoreAfterSync() {
        endOperation("Sync");
    }

    /**
     * Records a usage event with the analytics service (Answers).
     */
    public void logEvent(String name) {
        Answers.getInstance().logCustom(new CustomEvent(name));
    }

    // ---- purchases (the store answers through the billing client; a purchase it reports is recorded in the settings) ----

    public synchronized BillingClientWrapper getBillingClient() {
        if (billingClient == null) {
            billingClient = new BillingClientWrapper(this);
            billingClient.setListener(new BillingClientWrapper.OnPurchaseListener() {
                @Override
                public void onPurchaseUpdated(Purchase purchase, boolean previouslyAcknowledged) {
                    if (purchase != null)
                        recordPurchase(purchase.getSkus());
                }

                @Override
                public void onError(BillingClientWrapper.Error error) {
                    Log.warn("PURCHASE", "Purchase failed: " + error.getResponseCode() + " " + error.getDebugMessage());
                }
            });
        }
        return billingClient;
    }

    /**
     * Records what the store reports as bought: a premium product unlocks the full version, a
     * product with CalDAV also CalDAV sync.
     */
    private void recordPurchase(List<String> skus) {
        for (String sku : skus) {
            iAppItem item = storeItems.get(sku);
            if (item != null)
                item.setPurchased(true);
            if (sku.startsWith("2do_premium"))
                settings.setPro(true);
            if (sku.endsWith("_caldav"))
                settings.setCaldavPurchased(true);
        }
        RxBus.instance.postAsync(new EventCaldavStatusChanged(true));
    }

    /**
     * Asks the store for its products and the active purchases; once a session, or again when
     * forced.
     */
    public void refreshCaldavStatus(boolean force, int unused) {
        if (storeQueried && !force)
            return;
        storeQueried = true;
        getBillingClient().refreshActivePurchases(new BillingClientWrapper.OnQueryActivePurchasesListener() {
            @Override
            public void onActivePurchasesLoaded(List<BillingClientWrapper.PurchasedSKU> activePurchases, List<? extends SkuDetails> allSkuDetails) {
                synchronized (storeItems) {
                    for (SkuDetails details : allSkuDetails)
                        storeItems.put(details.getSku(), new iAppItem(details));
                }
                for (BillingClientWrapper.PurchasedSKU purchased : activePurchases)
                    recordPurchase(purchased.getPurchase().getSkus());
                RxBus.instance.postAsync(new EventCaldavPriceObtained());
            }

            @Override
            public void onError(BillingClientWrapper.Error error) {
                Log.warn("PURCHASE", "Store not available: " + error.getResponseCode() + " " + error.getDebugMessage());
            }
        });
    }

    /** The product the store listed under this id, null while it listed none. */
    public iAppItem getiAppItem(String sku) {
        synchronized (storeItems) {
            return storeItems.get(sku);
        }
    }

    /** All products the store listed, in its order. */
    public List<iAppItem> getStoreItems() {
        synchronized (storeItems) {
            return new java.util.ArrayList<>(storeItems.values());
        }
    }

    /** The premium product with the largest discount the store lists, null without one. */
    public iAppItem getPromotedItem() {
        iAppItem promoted = null;
        for (iAppItem item : getStoreItems()) {
            if (!item.isCaldav() && item.isDiscountActive()
                    && (promoted == null || item.getDiscountType() > promoted.getDiscountType()))
                promoted = item;
        }
        return promoted;
    }

    public int getDaysSinceDiscountShown() {
        return (int) ((System.currentTimeMillis() - settings.getLastDiscountShownDate()) / DAY_MILLIS);
    }

    public void purchasePremium(Activity activity) {
        iAppItem promoted = getPromotedItem();
        purchase(activity, promoted != null ? promoted : getiAppItem("2do_premium"));
    }

    public void purchaseCaldav(Activity activity) {
        purchase(activity, getiAppItem("2do_premium_caldav"));
    }

    private void purchase(Activity activity, iAppItem item) {
        if (item == null) {
            // the store listed nothing to buy: ask it again for the next try
            Log.warn("PURCHASE", "The store lists no such product");
            refreshCaldavStatus(true, 0);
            return;
        }
        getBillingClient().purchase(activity, item.getProduct());
    }

    /**
     * Billing 4 reports purchases to the purchase listener, not through activity results: nothing
     * is handled here.
     */
    public boolean handleBillingResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public long getCaldavLastChecked() {
        return settings.getCaldavTrialDate();
    }

    /** Days left of the CalDAV trial, counted like the app's trial from the day it was started. */
    public int getCaldavStatus() {
        long start = settings.getCaldavTrialDate();
        if (start == 0)
            return 0;
        return TRIAL_DAYS - (int) ((System.currentTimeMillis() - start) / DAY_MILLIS);
    }

    public boolean isCaldavTrialActive() {
        return !isCalDAVPurchased() && settings.getCaldavTrialDate() != 0 && getCaldavStatus() > 0;
    }

    public boolean hasCaldavAccess() {
        return isCalDAVPurchased() || isCaldavTrialActive();
    }

    /**
     * The gift code to pass on. Codes come from the maker's promo server, which is not here: there is
     * none to give.
     */
    public String getPromoCode() {
        return "";
    }
}
