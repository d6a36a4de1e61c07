/*
 * Holds the app's preferences as one in-memory field per key, layered on the RTPrefs store. Most
 * getters read their key from storage on the first call, using a default chosen per key, and
 * record the key in loadedKeys so later calls return the cached field. Most setters update the
 * field, write the value through to storage and mark the key loaded. removeLoadedKey drops a mark
 * so that key's next getter reads storage again. Some accessors do more: pro status depends on the
 * forced-trial and backdoor flags, several date getters store the current time when they find 0,
 * the display-mode setter posts a change event on RxBus, and the PIN is stored only as an MD5 hex
 * digest.
 */
package com.quadalix.seltania.v2.preferences;

import android.content.Context;
import android.text.TextUtils;

import com.jalvoto.android.commontools.app.settings.RTPrefs;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventTasksListDisplayModeChanged;
import com.quadalix.seltania.v2.components.slidingpanels.util.SliderState;
import com.quadalix.seltania.v2.screens.tasks.displaymode.TasksListDisplayMode;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.CryptoTools;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * RTPrefs supplies the typed get and put calls keyed by string resource ids, plus the context
 * field that getSliderState reads.
 */
public class AppSettings extends RTPrefs {

    private String nagmeAlerts;
    private String dropboxAccessToken;
    private String dropboxTokenKey;
    private String dropboxTokenSecret;
    /**
     * This empty start value is replaced on the first getLastSelectedList call, whose stored
     * fallback is "all". Only a setLastSelectedList call made before any read skips that fallback.
     */
    private String lastSelectedList = "";
    private String lastSelectedProject;
    private String syncMethod = "";
    private long lastAutoSyncTime;
    private String dropboxServerUrl;
    private String toodledoServerUrl;
    private String caldavServerType = "";
    private String syncAutomaticallyInterval;
    private String alertRingtoneUrl;
    private String appBadge;
    private String defaultListId;
    private String listCounts;
    private String defaultDueDate;
    private long defaultDueTime;
    private long defaultStartTime;
    private boolean showInRed;
    private boolean hasShownWalkthrough;
    private boolean useTestData;
    private boolean projInFocus;
    private boolean includeStarredIntoToday;
    private boolean showOverdueInToday;
    private boolean showDueDatesInToday;
    private boolean friendlyDates;
    private boolean forcedTrial;
    private long trialDate;
    private boolean backdoorSet;
    private boolean pro;
    private String timezone;
    private boolean sounds;
    private int startOfWeek;
    private boolean vibrateNotify;
    private boolean ledNotify;
    /**
     * Normal here is only the starting value. getDisplayMode replaces it from storage the first
     * time it runs, so setDisplayMode compares against the stored mode and not against this
     * initial value.
     */
    private TasksListDisplayMode displayMode = TasksListDisplayMode.Normal;
    private boolean autoSendLogsWithCrashes;
    private boolean alwaysUseDefaultList;
    private boolean listSubtasksSeparately;
    private boolean passwordProtectApp;
    private String autoLock;
    private boolean backupBeforeSync;
    private boolean markdownEditor;
    private String autoAlertForDueDate;
    private int lastTasksListPosition;
    private boolean useDefaultStartTime;
    private int lastTasksListOffset;
    private long lastSyncTime;
    private String nextSyncAction;
    private boolean useFloatingTimezone;
    private boolean groupedDates;
    private boolean overrideMute;
    private long duetimeShortcut1;
    private long duetimeShortcut2;
    private long duetimeShortcut3;
    private long duetimeShortcut4;
    private int showDoneInTodosInterval;
    private String snoozeType;
    private long lastVacuumDate;
    private String autoAlertForDueTime;
    private int lastListsListPosition;
    private int lastListsListOffset;
    private boolean markdownRender;
    private String lastEditedTaskId;
    private long lastDataModTime;
    private int autoBackupsInterval;
    private String lastUsedListUid;
    private long lastCheckpointDate;
    private long lastDateRefreshedAlarms;
    private int totalLlvm;
    private long lastLlvmTime;
    private boolean syncedOnce;
    private long lastSyncFailedTime;
    private long lastDiscountShownDate;
    private boolean useSoundexSearch;
    private long autoBackupsUpdateDate;
    private int autodeleteDoneAfter;
    private boolean autoSyncedAfterSetup;
    private int backupsMaxCount;
    /**
     * Holds the MD5 hex digest written by setPin, or an empty string when no PIN is set. The plain
     * PIN is not kept here or in storage.
     */
    private String pinHash;
    private boolean useDefaultDueDate;
    private boolean useDefaultDueTime;
    private boolean dueTimeCanOverdue;
    private boolean defaultDueDateInQuickAdd;
    private boolean alwaysUseInQuickAdd;
    private boolean installedFirstTimeI;
    private boolean smartListCounts;
    /**
     * Stays null until getSliderState or setSliderState runs. Read it through the getter, which
     * also chooses a device-based fallback when the stored name is unusable.
     */
    private SliderState sliderState;
    private float geofencingRadius;
    private boolean listCountsUndoneInclusive;
    private long installedDate;
    private boolean usePreciseAlerts;
    private boolean canRedeemGiftCode;
    private boolean canCheckForOptimizations;
    private boolean tappedLocationOnce;
    private boolean locationsMapVisible;
    private boolean locationsShowInUseOnly;
    private boolean canCreateAutoAlertForDueDate;
    private boolean canCreateAutoAlertForDueTime;
    private boolean searchScopeThisListOnly;
    private boolean tagsUsingAlphaSort;
    private boolean showStillWorkingOn;
    private int notificationChannelsVersion;
    private boolean inheritSearchInProj;
    private boolean applyShowCompletedRuleOnSubtasks;
    private long caldavTrialDate;
    private boolean caldavPurchased;
    private boolean reservedFlag;
    private boolean starredAboveHiprio;
    private boolean checkedStatus;
    private boolean syncVerboseLogging;
    private boolean delayAutodeleteSubtasks;
    private boolean ongoingSecret;
    private boolean tagsShowInUseOnly;
    private boolean tagsDefaultGroupCollapsed;
    private boolean tappedTagOnce;
    private boolean shouldShowScheduledTasks;
    private boolean shouldShowPausedTasks;
    private boolean biometricUnlockEnabled;

    // keys of preferences that have already been read into their cached fields
    private HashMap<String, Boolean> loadedKeys = new HashMap<>();

    /**
     * Nothing is read from storage here. Every field keeps its Java default until its getter runs,
     * so code inside the class must go through the getters rather than read fields directly.
     */
    public AppSettings(Context applicationContext) {
        super(applicationContext);
    }

    /**
     * Falls back to "0" when the key was never stored. After the first call the cached value is
     * returned even if storage changes elsewhere, until removeLoadedKey clears the mark.
     */
    public String getSnoozeType() {
        if (loadedKeys.get("v2_prefs_snooze_type") == null) {
            snoozeType = getString(R.string.v2_prefs_snooze_type, "0");
            loadedKeys.put("v2_prefs_snooze_type", true);
        }

        return snoozeType;
    }

    /**
     * The order is field, then storage, then loaded mark. Because the key is marked, a later
     * getSnoozeType returns this value without reading storage again.
     */
    public void setSnoozeType(String newSnoozeType) {
        snoozeType = newSnoozeType;
        putString(R.string.v2_prefs_snooze_type, snoozeType);
        loadedKeys.put("v2_prefs_snooze_type", true);
    }

    /**
     * Defaults to false. The loaded mark is set even when the key is absent from storage, so the
     * default itself is cached and storage is not queried again.
     */
    public boolean isShouldShowPausedTasks() {
        if (loadedKeys.get("v2_prefs_should_show_paused_tasks") == null) {
            shouldShowPausedTasks = getBoolean(R.string.v2_prefs_should_show_paused_tasks, false);
            loadedKeys.put("v2_prefs_should_show_paused_tasks", true);
        }

        return shouldShowPausedTasks;
    }

    /**
     * The value is stored at once, so a new AppSettings instance built later reads this choice
     * back from storage.
     */
    public void setShouldShowPausedTasks(boolean newShouldShowPausedTasks) {
        shouldShowPausedTasks = newShouldShowPausedTasks;
        putBoolean(R.string.v2_prefs_should_show_paused_tasks, shouldShowPausedTasks);
        loadedKeys.put("v2_prefs_should_show_paused_tasks", true);
    }

    /**
     * Defaults to false when never stored. It is read only on the first call.
     */
    public boolean isShouldShowScheduledTasks() {
        if (loadedKeys.get("v2_prefs_should_show_scheduled_tasks") == null) {
            shouldShowScheduledTasks = getBoolean(R.string.v2_prefs_should_show_scheduled_tasks, false);
            loadedKeys.put("v2_prefs_should_show_scheduled_tasks", true);
        }

        return shouldShowScheduledTasks;
    }

    public void setShouldShowScheduledTasks(boolean newShouldShowScheduledTasks) {
        shouldShowScheduledTasks = newShouldShowScheduledTasks;
        putBoolean(R.string.v2_prefs_should_show_scheduled_tasks, shouldShowScheduledTasks);
        loadedKeys.put("v2_prefs_should_show_scheduled_tasks", true);
    }

    /**
     * False until setTappedTagOnce stores true. The first read is cached like the other flags.
     */
    public boolean isTappedTagOnce() {
        if (loadedKeys.get("v2_prefs_tapped_tag_once") == null) {
            tappedTagOnce = getBoolean(R.string.v2_prefs_tapped_tag_once, false);
            loadedKeys.put("v2_prefs_tapped_tag_once", true);
        }

        return tappedTagOnce;
    }

    public void setTappedTagOnce(boolean newTappedTagOnce) {
        tappedTagOnce = newTappedTagOnce;
        putBoolean(R.string.v2_prefs_tapped_tag_once, tappedTagOnce);
        loadedKeys.put("v2_prefs_tapped_tag_once", true);
    }

    /**
     * Defaults to false, so the group shows expanded unless a stored true says otherwise.
     */
    public boolean isTagsDefaultGroupCollapsed() {
        if (loadedKeys.get("v2_prefs_tags_default_group_collapsed") == null) {
            tagsDefaultGroupCollapsed = getBoolean(R.string.v2_prefs_tags_default_group_collapsed, false);
            loadedKeys.put("v2_prefs_tags_default_group_collapsed", true);
        }

        return tagsDefaultGroupCollapsed;
    }

    public void setTagsDefaultGroupCollapsed(boolean newTagsDefaultGroupCollapsed) {
        tagsDefaultGroupCollapsed = newTagsDefaultGroupCollapsed;
        putBoolean(R.string.v2_prefs_tags_default_group_collapsed, tagsDefaultGroupCollapsed);
        loadedKeys.put("v2_prefs_tags_default_group_collapsed", true);
    }

    /**
     * Defaults to false when absent. The cache mark keeps later calls from touching storage.
     */
    public boolean isTagsShowInUseOnly() {
        if (loadedKeys.get("v2_prefs_tags_show_in_use_only") == null) {
            tagsShowInUseOnly = getBoolean(R.string.v2_prefs_tags_show_in_use_only, false);
            loadedKeys.put("v2_prefs_tags_show_in_use_only", true);
        }

        return tagsShowInUseOnly;
    }

    public void setTagsShowInUseOnly(boolean newTagsShowInUseOnly) {
        tagsShowInUseOnly = newTagsShowInUseOnly;
        putBoolean(R.string.v2_prefs_tags_show_in_use_only, tagsShowInUseOnly);
        loadedKeys.put("v2_prefs_tags_show_in_use_only", true);
    }

    /**
     * The storage key has the "prefs_" prefix without "v2_". Any removeLoadedKey call for this
     * flag must pass the same "prefs_ongoing_is_secret" string used here.
     */
    public boolean isOngoingSecret() {
        if (loadedKeys.get("prefs_ongoing_is_secret") == null) {
            ongoingSecret = getBoolean(R.string.prefs_ongoing_is_secret, false);
            loadedKeys.put("prefs_ongoing_is_secret", true);
        }

        return ongoingSecret;
    }

    public void setOngoingSecret(boolean newOngoingSecret) {
        ongoingSecret = newOngoingSecret;
        putBoolean(R.string.prefs_ongoing_is_secret, ongoingSecret);
        loadedKeys.put("prefs_ongoing_is_secret", true);
    }

    /**
     * This flag defaults to true when nothing is stored, unlike most flags in this class, which
     * default to false.
     */
    public boolean isDelayAutodeleteSubtasks() {
        if (loadedKeys.get("v2_prefs_delay_autodelete_subtasks") == null) {
            delayAutodeleteSubtasks = getBoolean(R.string.v2_prefs_delay_autodelete_subtasks, true);
            loadedKeys.put("v2_prefs_delay_autodelete_subtasks", true);
        }

        return delayAutodeleteSubtasks;
    }

    public void setDelayAutodeleteSubtasks(boolean newDelayAutodeleteSubtasks) {
        delayAutodeleteSubtasks = newDelayAutodeleteSubtasks;
        putBoolean(R.string.v2_prefs_delay_autodelete_subtasks, delayAutodeleteSubtasks);
        loadedKeys.put("v2_prefs_delay_autodelete_subtasks", true);
    }

    /**
     * Defaults to false. It is independent of the stored date string that getDefaultDueDate
     * returns.
     */
    public boolean isUseDefaultDueDate() {
        if (loadedKeys.get("v2_prefs_use_default_duedate") == null) {
            useDefaultDueDate = getBoolean(R.string.v2_prefs_use_default_duedate, false);
            loadedKeys.put("v2_prefs_use_default_duedate", true);
        }

        return useDefaultDueDate;
    }

    public void setUseDefaultDueDate(boolean newUseDefaultDueDate) {
        useDefaultDueDate = newUseDefaultDueDate;
        putBoolean(R.string.v2_prefs_use_default_duedate, useDefaultDueDate);
        loadedKeys.put("v2_prefs_use_default_duedate", true);
    }

    /**
     * Defaults to false and is independent of the value returned by getDefaultDueTime.
     */
    public boolean isUseDefaultDueTime() {
        if (loadedKeys.get("v2_prefs_use_default_duetime") == null) {
            useDefaultDueTime = getBoolean(R.string.v2_prefs_use_default_duetime, false);
            loadedKeys.put("v2_prefs_use_default_duetime", true);
        }

        return useDefaultDueTime;
    }

    public void setUseDefaultDueTime(boolean newUseDefaultDueTime) {
        useDefaultDueTime = newUseDefaultDueTime;
        putBoolean(R.string.v2_prefs_use_default_duetime, useDefaultDueTime);
        loadedKeys.put("v2_prefs_use_default_duetime", true);
    }

    /**
     * Defaults to false. The start time itself comes from getDefaultStartTime, which parses its
     * own stored string.
     */
    public boolean isUseDefaultStartTime() {
        if (loadedKeys.get("v2_prefs_use_default_starttime") == null) {
            useDefaultStartTime = getBoolean(R.string.v2_prefs_use_default_starttime, false);
            loadedKeys.put("v2_prefs_use_default_starttime", true);
        }

        return useDefaultStartTime;
    }

    public void setUseDefaultStartTime(boolean newUseDefaultStartTime) {
        useDefaultStartTime = newUseDefaultStartTime;
        putBoolean(R.string.v2_prefs_use_default_starttime, useDefaultStartTime);
        loadedKeys.put("v2_prefs_use_default_starttime", true);
    }

    /**
     * Defaults to true when never stored.
     */
    public boolean isDefaultDueDateInQuickAdd() {
        if (loadedKeys.get("v2_prefs_default_duedate_in_quick_add") == null) {
            defaultDueDateInQuickAdd = getBoolean(R.string.v2_prefs_default_duedate_in_quick_add, true);
            loadedKeys.put("v2_prefs_default_duedate_in_quick_add", true);
        }

        return defaultDueDateInQuickAdd;
    }

    public void setDefaultDueDateInQuickAdd(boolean newDefaultDueDateInQuickAdd) {
        defaultDueDateInQuickAdd = newDefaultDueDateInQuickAdd;
        putBoolean(R.string.v2_prefs_default_duedate_in_quick_add, defaultDueDateInQuickAdd);
        loadedKeys.put("v2_prefs_default_duedate_in_quick_add", true);
    }

    /**
     * An int key that defaults to 0 when absent. Because it is cached after the first read, a
     * caller that bumps it must use the setter so that the field and storage stay equal.
     */
    public int getNotificationChannelsVersion() {
        if (loadedKeys.get("v2_prefs_notification_channels_version") == null) {
            notificationChannelsVersion = getInt(R.string.v2_prefs_notification_channels_version, 0);
            loadedKeys.put("v2_prefs_notification_channels_version", true);
        }

        return notificationChannelsVersion;
    }

    /**
     * Stored with putInt, so getNotificationChannelsVersion reads it back with getInt. Both sides
     * must keep using the int form.
     */
    public void setNotificationChannelsVersion(int newNotificationChannelsVersion) {
        notificationChannelsVersion = newNotificationChannelsVersion;
        putInt(R.string.v2_prefs_notification_channels_version, notificationChannelsVersion);
        loadedKeys.put("v2_prefs_notification_channels_version", true);
    }

    /**
     * Defaults to true when never stored.
     */
    public boolean isShowStillWorkingOn() {
        if (loadedKeys.get("v2_prefs_show_still_working_on") == null) {
            showStillWorkingOn = getBoolean(R.string.v2_prefs_show_still_working_on, true);
            loadedKeys.put("v2_prefs_show_still_working_on", true);
        }

        return showStillWorkingOn;
    }

    public void setShowStillWorkingOn(boolean newShowStillWorkingOn) {
        showStillWorkingOn = newShowStillWorkingOn;
        putBoolean(R.string.v2_prefs_show_still_working_on, showStillWorkingOn);
        loadedKeys.put("v2_prefs_show_still_working_on", true);
    }

    /**
     * Defaults to false when no value is stored.
     */
    public boolean isTagsUsingAlphaSort() {
        if (loadedKeys.get("v2_prefs_tags_using_alpha_sort") == null) {
            tagsUsingAlphaSort = getBoolean(R.string.v2_prefs_tags_using_alpha_sort, false);
            loadedKeys.put("v2_prefs_tags_using_alpha_sort", true);
        }

        return tagsUsingAlphaSort;
    }

    public void setTagsUsingAlphaSort(boolean newTagsUsingAlphaSort) {
        tagsUsingAlphaSort = newTagsUsingAlphaSort;
        putBoolean(R.string.v2_prefs_tags_using_alpha_sort, tagsUsingAlphaSort);
        loadedKeys.put("v2_prefs_tags_using_alpha_sort", true);
    }

    /**
     * Defaults to true, so search starts out limited to the current list until the user stores
     * false.
     */
    public boolean isSearchScopeThisListOnly() {
        if (loadedKeys.get("v2_prefs_search_scope_this_list_only") == null) {
            searchScopeThisListOnly = getBoolean(R.string.v2_prefs_search_scope_this_list_only, true);
            loadedKeys.put("v2_prefs_search_scope_this_list_only", true);
        }

        return searchScopeThisListOnly;
    }

    public void setSearchScopeThisListOnly(boolean newSearchScopeThisListOnly) {
        searchScopeThisListOnly = newSearchScopeThisListOnly;
        putBoolean(R.string.v2_prefs_search_scope_this_list_only, searchScopeThisListOnly);
        loadedKeys.put("v2_prefs_search_scope_this_list_only", true);
    }

    /**
     * Defaults to false. It is cached separately from the alert choice that getAutoAlertForDueTime
     * returns.
     */
    public boolean isCanCreateAutoAlertForDueTime() {
        if (loadedKeys.get("v2_prefs_can_create_auto_alert_for_due_time") == null) {
            canCreateAutoAlertForDueTime = getBoolean(R.string.v2_prefs_can_create_auto_alert_for_due_time, false);
            loadedKeys.put("v2_prefs_can_create_auto_alert_for_due_time", true);
        }

        return canCreateAutoAlertForDueTime;
    }

    public void setCanCreateAutoAlertForDueTime(boolean newCanCreateAutoAlertForDueTime) {
        canCreateAutoAlertForDueTime = newCanCreateAutoAlertForDueTime;
        putBoolean(R.string.v2_prefs_can_create_auto_alert_for_due_time, canCreateAutoAlertForDueTime);
        loadedKeys.put("v2_prefs_can_create_auto_alert_for_due_time", true);
    }

    /**
     * Defaults to false. It is cached separately from the alert choice that getAutoAlertForDueDate
     * returns.
     */
    public boolean isCanCreateAutoAlertForDueDate() {
        if (loadedKeys.get("v2_prefs_can_create_auto_alert_for_due_date") == null) {
            canCreateAutoAlertForDueDate = getBoolean(R.string.v2_prefs_can_create_auto_alert_for_due_date, false);
            loadedKeys.put("v2_prefs_can_create_auto_alert_for_due_date", true);
        }

        return canCreateAutoAlertForDueDate;
    }

    public void setCanCreateAutoAlertForDueDate(boolean newCanCreateAutoAlertForDueDate) {
        canCreateAutoAlertForDueDate = newCanCreateAutoAlertForDueDate;
        putBoolean(R.string.v2_prefs_can_create_auto_alert_for_due_date, canCreateAutoAlertForDueDate);
        loadedKeys.put("v2_prefs_can_create_auto_alert_for_due_date", true);
    }

    /**
     * Defaults to false when never stored.
     */
    public boolean isLocationsShowInUseOnly() {
        if (loadedKeys.get("v2_prefs_locations_show_in_use_only") == null) {
            locationsShowInUseOnly = getBoolean(R.string.v2_prefs_locations_show_in_use_only, false);
            loadedKeys.put("v2_prefs_locations_show_in_use_only", true);
        }

        return locationsShowInUseOnly;
    }

    public void setLocationsShowInUseOnly(boolean newLocationsShowInUseOnly) {
        locationsShowInUseOnly = newLocationsShowInUseOnly;
        putBoolean(R.string.v2_prefs_locations_show_in_use_only, locationsShowInUseOnly);
        loadedKeys.put("v2_prefs_locations_show_in_use_only", true);
    }

    /**
     * Defaults to false. The cached field answers every later call.
     */
    public boolean isLocationsMapVisible() {
        if (loadedKeys.get("v2_prefs_locations_map_is_visible") == null) {
            locationsMapVisible = getBoolean(R.string.v2_prefs_locations_map_is_visible, false);
            loadedKeys.put("v2_prefs_locations_map_is_visible", true);
        }

        return locationsMapVisible;
    }

    public void setLocationsMapVisible(boolean newLocationsMapVisible) {
        locationsMapVisible = newLocationsMapVisible;
        putBoolean(R.string.v2_prefs_locations_map_is_visible, locationsMapVisible);
        loadedKeys.put("v2_prefs_locations_map_is_visible", true);
    }

    /**
     * False until setTappedLocationOnce stores true.
     */
    public boolean isTappedLocationOnce() {
        if (loadedKeys.get("v2_prefs_tapped_location_once") == null) {
            tappedLocationOnce = getBoolean(R.string.v2_prefs_tapped_location_once, false);
            loadedKeys.put("v2_prefs_tapped_location_once", true);
        }

        return tappedLocationOnce;
    }

    public void setTappedLocationOnce(boolean newTappedLocationOnce) {
        tappedLocationOnce = newTappedLocationOnce;
        putBoolean(R.string.v2_prefs_tapped_location_once, tappedLocationOnce);
        loadedKeys.put("v2_prefs_tapped_location_once", true);
    }

    /**
     * Defaults to true when absent from storage.
     */
    public boolean isCanCheckForOptimizations() {
        if (loadedKeys.get("v2_prefs_can_check_for_optimizations") == null) {
            canCheckForOptimizations = getBoolean(R.string.v2_prefs_can_check_for_optimizations, true);
            loadedKeys.put("v2_prefs_can_check_for_optimizations", true);
        }

        return canCheckForOptimizations;
    }

    public void setCanCheckForOptimizations(boolean newCanCheckForOptimizations) {
        canCheckForOptimizations = newCanCheckForOptimizations;
        putBoolean(R.string.v2_prefs_can_check_for_optimizations, canCheckForOptimizations);
        loadedKeys.put("v2_prefs_can_check_for_optimizations", true);
    }

    /**
     * Never reads storage. The first call fixes the field at false, and only setCanRedeemGiftCode
     * changes it afterwards.
     */
    public boolean isCanRedeemGiftCode() {
        if (loadedKeys.get("prefs_can_redeem_gift_code") == null) {
            canRedeemGiftCode = false;
            loadedKeys.put("prefs_can_redeem_gift_code", true);
        }

        return canRedeemGiftCode;
    }

    /**
     * Unlike the other setters, nothing is written to storage. The value lasts only for this
     * instance, and a new instance starts at false again.
     */
    public void setCanRedeemGiftCode(boolean newCanRedeemGiftCode) {
        canRedeemGiftCode = newCanRedeemGiftCode;
        loadedKeys.put("prefs_can_redeem_gift_code", true);
    }

    /**
     * Defaults to false when never stored.
     */
    public boolean isUsePreciseAlerts() {
        if (loadedKeys.get("prefs_use_precise_alerts") == null) {
            usePreciseAlerts = getBoolean(R.string.prefs_use_precise_alerts, false);
            loadedKeys.put("prefs_use_precise_alerts", true);
        }

        return usePreciseAlerts;
    }

    public void setUsePreciseAlerts(boolean newUsePreciseAlerts) {
        usePreciseAlerts = newUsePreciseAlerts;
        putBoolean(R.string.prefs_use_precise_alerts, usePreciseAlerts);
        loadedKeys.put("prefs_use_precise_alerts", true);
    }

    /**
     * The date is kept as a decimal string of epoch milliseconds and parsed with Long.parseLong. A
     * stored value that is not numeric throws NumberFormatException up to the caller.
     */
    public Date getInstalledDate() {
        if (loadedKeys.get("v2_installed_date") == null) {
            installedDate = Long.parseLong(getString(R.string.v2_installed_date, "0"));
            loadedKeys.put("v2_installed_date", true);
        }

        // The first read on a fresh install finds "0", so the current time is written as the
        // install date. The getter therefore has a side effect, and every later call returns that
        // same moment.
        if (installedDate == 0) {
            setInstalledDate(System.currentTimeMillis());
        }

        return new Date(installedDate);
    }

    /**
     * Stored as a string, for example 1000L becomes "1000", because getInstalledDate reads it back
     * with getString and parseLong. Both sides must keep the string form.
     */
    public void setInstalledDate(long newInstalledDate) {
        installedDate = newInstalledDate;
        putString(R.string.v2_installed_date, String.valueOf(installedDate));
        loadedKeys.put("v2_installed_date", true);
    }

    /**
     * Checks run in a fixed order: a forced trial returns false, even when the backdoor is set. A
     * backdoor then returns true without reading the stored pro flag. For example, forced trial
     * true and backdoor true give false, while forced trial false and backdoor true give true.
     */
    public boolean isProUser() {
        // The forced-trial flag is read through the application-wide settings object returned by
        // A2DOApplication.getSettings(), not through this instance's own cache.
        if (A2DOApplication.getSettings().isForcedTrial())
            return false;

        if (isBackdoorSet()) {
            return true;
        }

        // Reached only when neither override applies. The stored flag defaults to false.
        if (loadedKeys.get("v2_prefs_is_pro") == null) {
            pro = getBoolean(R.string.v2_prefs_is_pro, false);
            loadedKeys.put("v2_prefs_is_pro", true);
        }

        return pro;
    }

    /**
     * Sets only the stored pro flag. isProUser can still return false because of a forced trial,
     * or true because of the backdoor, whatever is stored here.
     */
    public void setPro(boolean isPro) {
        pro = isPro;
        putBoolean(R.string.v2_prefs_is_pro, pro);
        loadedKeys.put("v2_prefs_is_pro", true);
    }

    /**
     * Stored as a numeric string and parsed with Long.parseLong. Unlike getTrialDate, a 0 here is
     * returned as it is, and no current time is written.
     */
    public long getCaldavTrialDate() {
        if (loadedKeys.get("v2_caldav_trial_date") == null) {
            caldavTrialDate = Long.parseLong(getString(R.string.v2_caldav_trial_date, "0"));
            loadedKeys.put("v2_caldav_trial_date", true);
        }

        return caldavTrialDate;
    }

    /**
     * Written as a string so the getter's parseLong can read it back. For example, 0L becomes "0".
     */
    public void setCaldavTrialDate(long newCaldavTrialDate) {
        caldavTrialDate = newCaldavTrialDate;
        putString(R.string.v2_caldav_trial_date, String.valueOf(caldavTrialDate));
        loadedKeys.put("v2_caldav_trial_date", true);
    }

    /**
     * Defaults to false when never stored.
     */
    public boolean isCaldavPurchased() {
        if (loadedKeys.get("v2_prefs_is_caldav_purchased") == null) {
            caldavPurchased = getBoolean(R.string.v2_prefs_is_caldav_purchased, false);
            loadedKeys.put("v2_prefs_is_caldav_purchased", true);
        }

        return caldavPurchased;
    }

    public void setCaldavPurchased(boolean newCaldavPurchased) {
        caldavPurchased = newCaldavPurchased;
        putBoolean(R.string.v2_prefs_is_caldav_purchased, caldavPurchased);
        loadedKeys.put("v2_prefs_is_caldav_purchased", true);
    }

    /**
     * Falls back to an empty string when absent. The field's initial "" is overwritten by this
     * read.
     */
    public String getCaldavServerType() {
        if (loadedKeys.get("pref_caldav_server_type") == null) {
            caldavServerType = getString(R.string.pref_caldav_server_type, "");
            loadedKeys.put("pref_caldav_server_type", true);
        }

        return caldavServerType;
    }

    public void setCaldavServerType(String newCaldavServerType) {
        caldavServerType = newCaldavServerType;
        putString(R.string.pref_caldav_server_type, caldavServerType);
        loadedKeys.put("pref_caldav_server_type", true);
    }

    /**
     * Defaults to false. It is read by isProUser, where a stored true makes the pro check pass
     * unless a forced trial is on.
     */
    public boolean isBackdoorSet() {
        if (loadedKeys.get("v2_prefs_backdoor_set") == null) {
            backdoorSet = getBoolean(R.string.v2_prefs_backdoor_set, false);
            loadedKeys.put("v2_prefs_backdoor_set", true);
        }
        return backdoorSet;
    }

    /**
     * Enabling the flag first restarts the trial date at the current time, and only then stores
     * the flag. Disabling it leaves the trial date unchanged.
     */
    public void setBackdoorSet(boolean isBackdoorSet) {
        backdoorSet = isBackdoorSet;
        if (isBackdoorSet) {
            setTrialDate(System.currentTimeMillis());
        }
        putBoolean(R.string.v2_prefs_backdoor_set, backdoorSet);
        loadedKeys.put("v2_prefs_backdoor_set", true);
    }

    /**
     * Defaults to false. A true value makes isProUser return false before any other check runs.
     */
    public boolean isForcedTrial() {
        if (loadedKeys.get("v2_prefs_forced_trial") == null) {
            forcedTrial = getBoolean(R.string.v2_prefs_forced_trial, false);
            loadedKeys.put("v2_prefs_forced_trial", true);
        }

        return forcedTrial;
    }

    /**
     * Turning the forced trial on resets the trial start to now. Turning it off keeps the existing
     * trial date.
     */
    public void setForcedTrial(boolean newForcedTrial) {
        forcedTrial = newForcedTrial;
        if (newForcedTrial) {
            setTrialDate(System.currentTimeMillis());
        }
        putBoolean(R.string.v2_prefs_forced_trial, forcedTrial);
        loadedKeys.put("v2_prefs_forced_trial", true);
    }

    /**
     * Stored as a numeric string. A missing or zero value is replaced by the current time through
     * setTrialDate, so the first read starts the trial clock and returns that moment.
     */
    public Date getTrialDate() {
        if (loadedKeys.get("v2_trial_date") == null) {
            trialDate = Long.parseLong(getString(R.string.v2_trial_date, "0"));
            loadedKeys.put("v2_trial_date", true);
        }

        if (trialDate == 0) {
            setTrialDate(System.currentTimeMillis());
        }
        return new Date(trialDate);
    }

    /**
     * Called from setBackdoorSet, setForcedTrial and getTrialDate as well as by outside callers.
     * Each call overwrites the stored string, so the last caller decides the trial start.
     */
    public void setTrialDate(long newTrialDate) {
        trialDate = newTrialDate;
        putString(R.string.v2_trial_date, String.valueOf(trialDate));
        loadedKeys.put("v2_trial_date", true);
    }

    /**
     * Defaults to false when never stored.
     */
    public boolean isFriendlyDates() {
        if (loadedKeys.get("v2_prefs_friendly_dates") == null) {
            friendlyDates = getBoolean(R.string.v2_prefs_friendly_dates, false);
            loadedKeys.put("v2_prefs_friendly_dates", true);
        }

        return friendlyDates;
    }

    public void setFriendlyDates(boolean newFriendlyDates) {
        friendlyDates = newFriendlyDates;
        putBoolean(R.string.v2_prefs_friendly_dates, friendlyDates);
        loadedKeys.put("v2_prefs_friendly_dates", true);
    }

    /**
     * Defaults to false when absent from storage.
     */
    public boolean isIncludeStarredIntoToday() {
        if (loadedKeys.get("prefs_include_starred_into_today") == null) {
            includeStarredIntoToday = getBoolean(R.string.prefs_include_starred_into_today, false);
            loadedKeys.put("prefs_include_starred_into_today", true);
        }

        return includeStarredIntoToday;
    }

    public void setIncludeStarredIntoToday(boolean newIncludeStarredIntoToday) {
        includeStarredIntoToday = newIncludeStarredIntoToday;
        putBoolean(R.string.prefs_include_starred_into_today, includeStarredIntoToday);
        loadedKeys.put("prefs_include_starred_into_today", true);
    }

    /**
     * Defaults to true, so overdue items are shown in Today unless false was stored.
     */
    public boolean isShowOverdueInToday() {
        if (loadedKeys.get("prefs_show_overdue_in_today") == null) {
            showOverdueInToday = getBoolean(R.string.prefs_show_overdue_in_today, true);
            loadedKeys.put("prefs_show_overdue_in_today", true);
        }

        return showOverdueInToday;
    }

    public void setShowOverdueInToday(boolean newShowOverdueInToday) {
        showOverdueInToday = newShowOverdueInToday;
        putBoolean(R.string.prefs_show_overdue_in_today, showOverdueInToday);
        loadedKeys.put("prefs_show_overdue_in_today", true);
    }

    /**
     * Defaults to false.
     */
    public boolean isShowDueDatesInToday() {
        if (loadedKeys.get("prefs_show_due_dates_in_today") == null) {
            showDueDatesInToday = getBoolean(R.string.prefs_show_due_dates_in_today, false);
            loadedKeys.put("prefs_show_due_dates_in_today", true);
        }

        return showDueDatesInToday;
    }

    /**
     * Defaults to false when never stored.
     */
    public boolean isProjInFocus() {
        if (loadedKeys.get("v2_prefs_proj_in_focus") == null) {
            projInFocus = getBoolean(R.string.v2_prefs_proj_in_focus, false);
            loadedKeys.put("v2_prefs_proj_in_focus", true);
        }

        return projInFocus;
    }

    public void setProjInFocus(boolean newProjInFocus) {
        projInFocus = newProjInFocus;
        putBoolean(R.string.v2_prefs_proj_in_focus, projInFocus);
        loadedKeys.put("v2_prefs_proj_in_focus", true);
    }

    /**
     * Storage is read only in a debuggable build. Otherwise the field keeps its Java default of
     * false, or the false written by the setter, so the result is false whatever is stored.
     */
    public boolean isUseTestData() {
        if (AppTools.isAppDebuggable() && loadedKeys.get("v2_prefs_use_test_data") == null) {
            useTestData = getBoolean(R.string.v2_prefs_use_test_data, false);
            loadedKeys.put("v2_prefs_use_test_data", true);
        }

        return useTestData;
    }

    /**
     * The field is forced to false outside debuggable builds, while storage still receives the
     * requested value. For example, in a release build setUseTestData(true) stores true but leaves
     * the field false, and because the key is marked loaded the getter keeps returning false.
     */
    public void setUseTestData(boolean newUseTestData) {
        useTestData = AppTools.isAppDebuggable() ? newUseTestData : false;
        putBoolean(R.string.v2_prefs_use_test_data, newUseTestData);
        loadedKeys.put("v2_prefs_use_test_data", true);
    }

    /**
     * Defaults to true when never stored.
     */
    public boolean isShowInRed() {
        if (loadedKeys.get("prefs_show_in_red") == null) {
            showInRed = getBoolean(R.string.prefs_show_in_red, true);
            loadedKeys.put("prefs_show_in_red", true);
        }

        return showInRed;
    }

    public void setShowInRed(boolean newShowInRed) {
        showInRed = newShowInRed;
        putBoolean(R.string.prefs_show_in_red, showInRed);
        loadedKeys.put("prefs_show_in_red", true);
    }

    /**
     * Defaults to true, so sounds are on until the user stores false.
     */
    public boolean isSounds() {
        if (loadedKeys.get("v2_prefs_sounds") == null) {
            sounds = getBoolean(R.string.v2_prefs_sounds, true);
            loadedKeys.put("v2_prefs_sounds", true);
        }

        return sounds;
    }

    public void setSounds(boolean newSounds) {
        sounds = newSounds;
        putBoolean(R.string.v2_prefs_sounds, sounds);
        loadedKeys.put("v2_prefs_sounds", true);
    }


    /**
     * Defaults to false when absent.
     */
    public boolean isVibrateNotify() {
        if (loadedKeys.get("v2_prefs_vibrate_notify") == null) {
            vibrateNotify = getBoolean(R.string.v2_prefs_vibrate_notify, false);
            loadedKeys.put("v2_prefs_vibrate_notify", true);
        }

        return vibrateNotify;
    }

    public void setVibrateNotify(boolean newVibrateNotify) {
        vibrateNotify = newVibrateNotify;
        putBoolean(R.string.v2_prefs_vibrate_notify, vibrateNotify);
        loadedKeys.put("v2_prefs_vibrate_notify", true);
    }

    /**
     * Defaults to false when never stored.
     */
    public boolean isLedNotify() {
        if (loadedKeys.get("v2_prefs_led_notify") == null) {
            ledNotify = getBoolean(R.string.v2_prefs_led_notify, false);
            loadedKeys.put("v2_prefs_led_notify", true);
        }

        return ledNotify;
    }

    public void setLedNotify(boolean newLedNotify) {
        ledNotify = newLedNotify;
        putBoolean(R.string.v2_prefs_led_notify, ledNotify);
        loadedKeys.put("v2_prefs_led_notify", true);
    }

    /**
     * Defaults to false, so a fresh install reports that the walkthrough has not been shown yet.
     */
    public boolean isHasShownWalkthrough() {
        if (loadedKeys.get("v2_prefs_has_shown_walkthrough") == null) {
            hasShownWalkthrough = getBoolean(R.string.v2_prefs_has_shown_walkthrough, false);
            loadedKeys.put("v2_prefs_has_shown_walkthrough", true);
        }

        return hasShownWalkthrough;
    }

    public void setHasShownWalkthrough(boolean newShowWalkthrough) {
        hasShownWalkthrough = newShowWalkthrough;
        putBoolean(R.string.v2_prefs_has_shown_walkthrough, hasShownWalkthrough);
        loadedKeys.put("v2_prefs_has_shown_walkthrough", true);
    }

    /**
     * Falls back to the string "2" when never stored. The value is kept and returned as a string,
     * not an int.
     */
    public String getListCounts() {
        if (loadedKeys.get("v2_prefs_list_counts") == null) {
            listCounts = getString(R.string.v2_prefs_list_counts, "2");
            loadedKeys.put("v2_prefs_list_counts", true);
        }

        return listCounts;
    }

    public void setListCounts(String newListCounts) {
        listCounts = newListCounts;
        putString(R.string.v2_prefs_list_counts, listCounts);
        loadedKeys.put("v2_prefs_list_counts", true);
    }

    /**
     * Defaults to false.
     */
    public boolean isSmartListCounts() {
        if (loadedKeys.get("v2_prefs_smart_list_counts") == null) {
            smartListCounts = getBoolean(R.string.v2_prefs_smart_list_counts, false);
            loadedKeys.put("v2_prefs_smart_list_counts", true);
        }

        return smartListCounts;
    }

    public void setSmartListCounts(boolean newSmartListCounts) {
        smartListCounts = newSmartListCounts;
        putBoolean(R.string.v2_prefs_smart_list_counts, smartListCounts);
        loadedKeys.put("v2_prefs_smart_list_counts", true);
    }

    /**
     * Defaults to false when never stored.
     */
    public boolean isListCountsUndoneInclusive() {
        if (loadedKeys.get("v2_prefs_list_counts_undone_inclusive") == null) {
            listCountsUndoneInclusive = getBoolean(R.string.v2_prefs_list_counts_undone_inclusive, false);
            loadedKeys.put("v2_prefs_list_counts_undone_inclusive", true);
        }

        return listCountsUndoneInclusive;
    }

    public void setListCountsUndoneInclusive(boolean newListCountsUndoneInclusive) {
        listCountsUndoneInclusive = newListCountsUndoneInclusive;
        putBoolean(R.string.v2_prefs_list_counts_undone_inclusive, listCountsUndoneInclusive);
        loadedKeys.put("v2_prefs_list_counts_undone_inclusive", true);
    }

    /**
     * Defaults to true when absent from storage.
     */
    public boolean isApplyShowCompletedRuleOnSubtasks() {
        if (loadedKeys.get("v2_prefs_apply_show_completed_rule_on_subtasks") == null) {
            applyShowCompletedRuleOnSubtasks = getBoolean(R.string.v2_prefs_apply_show_completed_rule_on_subtasks, true);
            loadedKeys.put("v2_prefs_apply_show_completed_rule_on_subtasks", true);
        }

        return applyShowCompletedRuleOnSubtasks;
    }

    public void setApplyShowCompletedRuleOnSubtasks(boolean newApplyShowCompletedRuleOnSubtasks) {
        applyShowCompletedRuleOnSubtasks = newApplyShowCompletedRuleOnSubtasks;
        putBoolean(R.string.v2_prefs_apply_show_completed_rule_on_subtasks, applyShowCompletedRuleOnSubtasks);
        loadedKeys.put("v2_prefs_apply_show_completed_rule_on_subtasks", true);
    }

    /**
     * Defaults to true.
     */
    public boolean isInheritSearchInProj() {
        if (loadedKeys.get("v2_prefs_inherit_search_in_proj") == null) {
            inheritSearchInProj = getBoolean(R.string.v2_prefs_inherit_search_in_proj, true);
            loadedKeys.put("v2_prefs_inherit_search_in_proj", true);
        }

        return inheritSearchInProj;
    }

    public void setInheritSearchInProj(boolean newInheritSearchInProj) {
        inheritSearchInProj = newInheritSearchInProj;
        putBoolean(R.string.v2_prefs_inherit_search_in_proj, inheritSearchInProj);
        loadedKeys.put("v2_prefs_inherit_search_in_proj", true);
    }

    /**
     * The stored enum name is turned back into a constant with valueOf. A name that matches no
     * constant throws IllegalArgumentException to the caller, because nothing here catches it,
     * unlike getSliderState.
     */
    public TasksListDisplayMode getDisplayMode() {
        if (loadedKeys.get("v2_prefs_display_mode") == null) {
            displayMode = TasksListDisplayMode.valueOf(getString(R.string.v2_prefs_display_mode,
                    TasksListDisplayMode.Normal.name()));
            loadedKeys.put("v2_prefs_display_mode", true);
        }

        return displayMode;
    }

    public void setDisplayMode(TasksListDisplayMode newDisplayMode) {
        // getDisplayMode is called first so that the stored mode is loaded before the comparison.
        // The write and the event happen only when the mode really changes, so setting the same
        // mode twice posts one event.
        if (getDisplayMode() != newDisplayMode) {
            displayMode = newDisplayMode;
            // A null mode stores Normal's name. The field and the posted event still carry null
            // until the key is re-read from storage.
            putString(R.string.v2_prefs_display_mode,
                    newDisplayMode != null ? newDisplayMode.name() : TasksListDisplayMode.Normal.name());
            loadedKeys.put("v2_prefs_display_mode", true);
            // The event is posted after the field and storage are updated, so a subscriber that
            // calls getDisplayMode sees the new mode.
            RxBus.instance.post(new EventTasksListDisplayModeChanged(newDisplayMode));
        }
    }

    /**
     * The setter stores an index as a numeric string. Older stored names are mapped to that index:
     * for example "WEEKS1" gives 3 and "MONTHS3" gives 6.
     */
    public int getAutodeleteDoneAfter() {
        if (loadedKeys.get("prefs_autodelete_done_after") == null) {
            try {
                String doneAfter = getString(R.string.prefs_autodelete_done_after, "0");
                if (doneAfter != null) {
                    // Each named case returns at once, before the loaded mark is set, so a stored
                    // name is read from storage again on every call until a numeric string
                    // replaces it.
                    switch (doneAfter) {
                        case "NEVER":
                            return 0;
                        case "DAYS1":
                            return 1;
                        case "DAYS3":
                            return 2;
                        case "WEEKS1":
                            return 3;
                        case "WEEKS2":
                            return 4;
                        case "MONTHS1":
                            return 5;
                        case "MONTHS3":
                            return 6;
                        case "MONTHS6":
                            return 7;
                        case "MONTHS9":
                            return 8;
                        case "YEARS1":
                            return 9;
                        default:
                            break;
                    }
                }
                // A numeric string such as "4" parses to 4 and is cached. Any other unmatched
                // text, or null, makes parseInt throw, and the catch below takes over.
                autodeleteDoneAfter = Integer.parseInt(doneAfter);
            } catch (Exception e) {
                // The fallback index is 6, so an unreadable stored value such as "abc" caches 6,
                // which is also the index the MONTHS3 name maps to.
                autodeleteDoneAfter = 6;
            }
            loadedKeys.put("prefs_autodelete_done_after", true);
        }

        return autodeleteDoneAfter;
    }

    /**
     * Stored as a decimal string, for example 5 becomes "5", so that getAutodeleteDoneAfter parses
     * it back through its numeric path.
     */
    public void setAutodeleteDoneAfter(int newAutodeleteDoneAfter) {
        autodeleteDoneAfter = newAutodeleteDoneAfter;
        putString(R.string.prefs_autodelete_done_after, "" + autodeleteDoneAfter);
        loadedKeys.put("prefs_autodelete_done_after", true);
    }

    /**
     * Defaults to true when never stored.
     */
    public boolean isListSubtasksSeparately() {
        if (loadedKeys.get("v2_prefs_list_subtasks_separately") == null) {
            listSubtasksSeparately = getBoolean(R.string.v2_prefs_list_subtasks_separately, true);
            loadedKeys.put("v2_prefs_list_subtasks_separately", true);
        }

        return listSubtasksSeparately;
    }

    public void setListSubtasksSeparately(boolean newListSubtasksSeparately) {
        listSubtasksSeparately = newListSubtasksSeparately;
        putBoolean(R.string.v2_prefs_list_subtasks_separately, listSubtasksSeparately);
        loadedKeys.put("v2_prefs_list_subtasks_separately", true);
    }

    /**
     * Falls back to the string "3" when absent. Like getListCounts, the value stays a string.
     */
    public String getAppBadge() {
        if (loadedKeys.get("v2_prefs_app_badge") == null) {
            appBadge = getString(R.string.v2_prefs_app_badge, "3");
            loadedKeys.put("v2_prefs_app_badge", true);
        }

        return appBadge;
    }

    /**
     * A null badge is stored as an empty string, so both the field and storage hold "" and never
     * null.
     */
    public void setAppBadge(String newAppBadge) {
        appBadge = newAppBadge == null ? "" : newAppBadge;
        putString(R.string.v2_prefs_app_badge, appBadge == null ? "" : appBadge);
        loadedKeys.put("v2_prefs_app_badge", true);
    }

    /**
     * Defaults to the string "0" when never stored.
     */
    public String getAutoAlertForDueDate() {
        if (loadedKeys.get("v2_prefs_auto_alert_for_due_date") == null) {
            autoAlertForDueDate = getString(R.string.v2_prefs_auto_alert_for_due_date, "0");
            loadedKeys.put("v2_prefs_auto_alert_for_due_date", true);
        }

        return autoAlertForDueDate;
    }

    public void setAutoAlertForDueDate(String newAutoAlertForDueDate) {
        autoAlertForDueDate = newAutoAlertForDueDate;
        putString(R.string.v2_prefs_auto_alert_for_due_date, autoAlertForDueDate);
        loadedKeys.put("v2_prefs_auto_alert_for_due_date", true);
    }

    /**
     * Defaults to the string "0", and is cached separately from the due-date alert value.
     */
    public String getAutoAlertForDueTime() {
        if (loadedKeys.get("v2_prefs_auto_alert_for_due_time") == null) {
            autoAlertForDueTime = getString(R.string.v2_prefs_auto_alert_for_due_time, "0");
            loadedKeys.put("v2_prefs_auto_alert_for_due_time", true);
        }

        return autoAlertForDueTime;
    }

    public void setAutoAlertForDueTime(String newAutoAlertForDueTime) {
        autoAlertForDueTime = newAutoAlertForDueTime;
        putString(R.string.v2_prefs_auto_alert_for_due_time, autoAlertForDueTime);
        loadedKeys.put("v2_prefs_auto_alert_for_due_time", true);
    }

    /**
     * The time is kept as a numeric string and parsed on the first read. A non-numeric stored
     * value throws NumberFormatException up to the caller.
     */
    public long getDefaultStartTime() {
        if (loadedKeys.get("v2_prefs_default_starttime") == null) {
            defaultStartTime = Long.parseLong(getString(R.string.v2_prefs_default_starttime, "0"));
            loadedKeys.put("v2_prefs_default_starttime", true);
        }

        return defaultStartTime;
    }

    /**
     * The argument is parsed before anything is stored, so a non-numeric string throws and leaves
     * both the field and storage unchanged. For example, "3600000" is cached as 3600000L and
     * stored as the same text.
     */
    public void setDefaultStartTime(String newDefaultStartTime) {
        defaultStartTime = Long.parseLong(newDefaultStartTime);
        putString(R.string.v2_prefs_default_starttime, newDefaultStartTime);
        loadedKeys.put("v2_prefs_default_starttime", true);
    }

    /**
     * Unlike the due and start times, this date is kept and returned as a raw string, with "0"
     * when never stored.
     */
    public String getDefaultDueDate() {
        if (loadedKeys.get("v2_prefs_default_duedate") == null) {
            defaultDueDate = getString(R.string.v2_prefs_default_duedate, "0");
            loadedKeys.put("v2_prefs_default_duedate", true);
        }

        return defaultDueDate;
    }

    public void setDefaultDueDate(String newDefaultDueDate) {
        defaultDueDate = newDefaultDueDate;
        putString(R.string.v2_prefs_default_duedate, defaultDueDate);
        loadedKeys.put("v2_prefs_default_duedate", true);
    }

    /**
     * Returns the cached long boxed as a Long, so the result is never null. A stored string that
     * is not numeric throws on the first read.
     */
    public Long getDefaultDueTime() {
        if (loadedKeys.get("v2_prefs_default_duetime") == null) {
            defaultDueTime = Long.parseLong(getString(R.string.v2_prefs_default_duetime, "0"));
            loadedKeys.put("v2_prefs_default_duetime", true);
        }

        return defaultDueTime;
    }

    /**
     * The string is parsed before the write, so invalid input throws before storage changes.
     */
    public void setDefaultDueTime(String newDefaultDueTime) {
        defaultDueTime = Long.parseLong(newDefaultDueTime);
        putString(R.string.v2_prefs_default_duetime, newDefaultDueTime);
        loadedKeys.put("v2_prefs_default_duetime", true);
    }

    /**
     * Falls back to an empty string when no default list was stored.
     */
    public String getDefaultListId() {
        if (loadedKeys.get("v2_default_list_id") == null) {
            defaultListId = getString(R.string.v2_default_list_id, "");
            loadedKeys.put("v2_default_list_id", true);
        }
        return defaultListId;
    }

    /**
     * A null id is stored as an empty string, so the field and storage agree and the getter never
     * returns null after this call.
     */
    public void setDefaultListId(String newDefaultListId) {
        defaultListId = newDefaultListId == null ? "" : newDefaultListId;
        putString(R.string.v2_default_list_id, defaultListId == null ? "" : defaultListId);
        loadedKeys.put("v2_default_list_id", true);
    }

    /**
     * Defaults to false when absent.
     */
    public boolean isAutoSendLogsWithCrashes() {
        if (loadedKeys.get("v2_prefs_auto_send_logs_with_crashes") == null) {
            autoSendLogsWithCrashes = getBoolean(R.string.v2_prefs_auto_send_logs_with_crashes, false);
            loadedKeys.put("v2_prefs_auto_send_logs_with_crashes", true);
        }

        return autoSendLogsWithCrashes;
    }

    public void setAutoSendLogsWithCrashes(boolean newAutoSendLogsWithCrashes) {
        autoSendLogsWithCrashes = newAutoSendLogsWithCrashes;
        putBoolean(R.string.v2_prefs_auto_send_logs_with_crashes, autoSendLogsWithCrashes);
        loadedKeys.put("v2_prefs_auto_send_logs_with_crashes", true);
    }

    /**
     * Defaults to false when never stored.
     */
    public boolean isAlwaysUseDefaultList() {
        if (loadedKeys.get("v2_always_use_default_list") == null) {
            alwaysUseDefaultList = getBoolean(R.string.v2_always_use_default_list, false);
            loadedKeys.put("v2_always_use_default_list", true);
        }

        return alwaysUseDefaultList;
    }

    public void setAlwaysUseDefaultList(boolean newAlwaysUseDefaultList) {
        alwaysUseDefaultList = newAlwaysUseDefaultList;
        putBoolean(R.string.v2_always_use_default_list, alwaysUseDefaultList);
        loadedKeys.put("v2_always_use_default_list", true);
    }

    /**
     * Defaults to false, so biometric unlock stays off until it is stored as true.
     */
    public boolean isBiometricUnlockEnabled() {
        if (loadedKeys.get("v2_prefs_biometric_unlock") == null) {
            biometricUnlockEnabled = getBoolean(R.string.v2_prefs_biometric_unlock, false);
            loadedKeys.put("v2_prefs_biometric_unlock", true);
        }
        return biometricUnlockEnabled;
    }

    public void setBiometricUnlockEnabled(boolean newBiometricUnlockEnabled) {
        biometricUnlockEnabled = newBiometricUnlockEnabled;
        putBoolean(R.string.v2_prefs_biometric_unlock, biometricUnlockEnabled);
        loadedKeys.put("v2_prefs_biometric_unlock", true);
    }

    /**
     * Defaults to false. This flag is stored separately from the PIN, which hasPin checks on its
     * own.
     */
    public boolean isPasswordProtectApp() {
        if (loadedKeys.get("pref_password_protect_app") == null) {
            passwordProtectApp = getBoolean(R.string.pref_password_protect_app, false);
            loadedKeys.put("pref_password_protect_app", true);
        }
        return passwordProtectApp;
    }

    public void setPasswordProtectApp(boolean newPasswordProtectApp) {
        passwordProtectApp = newPasswordProtectApp;
        putBoolean(R.string.pref_password_protect_app, passwordProtectApp);
        loadedKeys.put("pref_password_protect_app", true);
    }

    /**
     * Falls back to the string "0" when never stored.
     */
    public String getAutoLock() {
        if (loadedKeys.get("prefs_auto_lock") == null) {
            autoLock = getString(R.string.prefs_auto_lock, "0");
            loadedKeys.put("prefs_auto_lock", true);
        }

        return autoLock;
    }

    /**
     * A null value is stored as an empty string, not "0", so after setAutoLock(null) the getter
     * returns "" rather than its first-read default.
     */
    public void setAutoLock(String newAutoLock) {
        autoLock = newAutoLock == null ? "" : newAutoLock;
        putString(R.string.prefs_auto_lock, autoLock == null ? "" : autoLock);
        loadedKeys.put("prefs_auto_lock", true);
    }

    /**
     * Defaults to false when absent.
     */
    public boolean isBackupBeforeSync() {
        if (loadedKeys.get("v2_prefs_backup_before_sync") == null) {
            backupBeforeSync = getBoolean(R.string.v2_prefs_backup_before_sync, false);
            loadedKeys.put("v2_prefs_backup_before_sync", true);
        }

        return backupBeforeSync;
    }

    public void setBackupBeforeSync(boolean newBackupBeforeSync) {
        backupBeforeSync = newBackupBeforeSync;
        putBoolean(R.string.v2_prefs_backup_before_sync, backupBeforeSync);
        loadedKeys.put("v2_prefs_backup_before_sync", true);
    }

    /**
     * Defaults to true. isMarkdownRender depends on this flag.
     */
    public boolean isMarkdownEditor() {
        if (loadedKeys.get("v2_prefs_markdown_editor") == null) {
            markdownEditor = getBoolean(R.string.v2_prefs_markdown_editor, true);
            loadedKeys.put("v2_prefs_markdown_editor", true);
        }

        return markdownEditor;
    }

    public void setMarkdownEditor(boolean newMarkdownEditor) {
        markdownEditor = newMarkdownEditor;
        putBoolean(R.string.v2_prefs_markdown_editor, markdownEditor);
        loadedKeys.put("v2_prefs_markdown_editor", true);
    }

    /**
     * When the editor flag is off this returns false without reading the render flag, so a stored
     * true only takes effect again once the editor is re-enabled.
     */
    public boolean isMarkdownRender() {
        if (!isMarkdownEditor())
            return false;

        if (loadedKeys.get("v2_prefs_markdown_render") == null) {
            markdownRender = getBoolean(R.string.v2_prefs_markdown_render, true);
            loadedKeys.put("v2_prefs_markdown_render", true);
        }

        return markdownRender;
    }

    /**
     * The flag is stored even while the editor is off, but isMarkdownRender ignores it until
     * isMarkdownEditor returns true.
     */
    public void setMarkdownRender(boolean newMarkdownRender) {
        markdownRender = newMarkdownRender;
        putBoolean(R.string.v2_prefs_markdown_render, markdownRender);
        loadedKeys.put("v2_prefs_markdown_render", true);
    }

    /**
     * Falls back to -1 when never stored, a value no list index takes, so a caller can tell that
     * no position was saved.
     */
    public int getLastTasksListPosition() {
        if (loadedKeys.get("v2_prefs_last_taskslist_position") == null) {
            lastTasksListPosition = getInt(R.string.v2_prefs_last_taskslist_position, -1);
            loadedKeys.put("v2_prefs_last_taskslist_position", true);
        }

        return lastTasksListPosition;
    }

    public void setLastTasksListPosition(int newLastTasksListPosition) {
        lastTasksListPosition = newLastTasksListPosition;
        putInt(R.string.v2_prefs_last_taskslist_position, lastTasksListPosition);
        loadedKeys.put("v2_prefs_last_taskslist_position", true);
    }

    /**
     * The offset defaults to 0 and is stored alongside the position as a separate int key.
     */
    public int getLastTasksListOffset() {
        if (loadedKeys.get("v2_prefs_last_taskslist_offset") == null) {
            lastTasksListOffset = getInt(R.string.v2_prefs_last_taskslist_offset, 0);
            loadedKeys.put("v2_prefs_last_taskslist_offset", true);
        }

        return lastTasksListOffset;
    }

    public void setLastTasksListOffset(int newLastTasksListOffset) {
        lastTasksListOffset = newLastTasksListOffset;
        putInt(R.string.v2_prefs_last_taskslist_offset, lastTasksListOffset);
        loadedKeys.put("v2_prefs_last_taskslist_offset", true);
    }

    /**
     * Falls back to -1 when nothing is stored, like the tasks list position.
     */
    public int getLastListsListPosition() {
        if (loadedKeys.get("v2_prefs_last_listslist_position") == null) {
            lastListsListPosition = getInt(R.string.v2_prefs_last_listslist_position, -1);
            loadedKeys.put("v2_prefs_last_listslist_position", true);
        }

        return lastListsListPosition;
    }

    public void setLastListsListPosition(int newLastListsListPosition) {
        lastListsListPosition = newLastListsListPosition;
        putInt(R.string.v2_prefs_last_listslist_position, lastListsListPosition);
        loadedKeys.put("v2_prefs_last_listslist_position", true);
    }

    /**
     * Defaults to 0 when never stored.
     */
    public int getLastListsListOffset() {
        if (loadedKeys.get("v2_prefs_last_listslist_offset") == null) {
            lastListsListOffset = getInt(R.string.v2_prefs_last_listslist_offset, 0);
            loadedKeys.put("v2_prefs_last_listslist_offset", true);
        }

        return lastListsListOffset;
    }

    public void setLastListsListOffset(int newLastListsListOffset) {
        lastListsListOffset = newLastListsListOffset;
        putInt(R.string.v2_prefs_last_listslist_offset, lastListsListOffset);
        loadedKeys.put("v2_prefs_last_listslist_offset", true);
    }

    /**
     * The key is spelled "prefs_grouped_datesl" in both the resource name and the map key, so any
     * removeLoadedKey call must use that exact string. It defaults to true.
     */
    public boolean isGroupedDates() {
        if (loadedKeys.get("prefs_grouped_datesl") == null) {
            groupedDates = getBoolean(R.string.prefs_grouped_datesl, true);
            loadedKeys.put("prefs_grouped_datesl", true);
        }

        return groupedDates;
    }

    public void setGroupedDates(boolean newGroupedDates) {
        groupedDates = newGroupedDates;
        putBoolean(R.string.prefs_grouped_datesl, groupedDates);
        loadedKeys.put("prefs_grouped_datesl", true);
    }

    /**
     * Defaults to the string "0" when never stored.
     */
    public String getNextSyncAction() {
        if (loadedKeys.get("prefs_next_sync_action") == null) {
            nextSyncAction = getString(R.string.prefs_next_sync_action, "0");
            loadedKeys.put("prefs_next_sync_action", true);
        }

        return nextSyncAction;
    }

    public void setNextSyncAction(String newNextSyncAction) {
        nextSyncAction = newNextSyncAction;
        putString(R.string.prefs_next_sync_action, newNextSyncAction);
        loadedKeys.put("prefs_next_sync_action", true);
    }

    /**
     * Uses getLong and putLong, unlike the trial and install dates, which are kept as strings. A
     * change of storage type here must be made on both the getter and the setter.
     */
    public long getLastSyncTime() {
        if (loadedKeys.get("prefs_last_sync_time") == null) {
            lastSyncTime = getLong(R.string.prefs_last_sync_time, 0L);
            loadedKeys.put("prefs_last_sync_time", true);
        }

        return lastSyncTime;
    }

    public void setLastSyncTime(long newLastSyncTime) {
        lastSyncTime = newLastSyncTime;
        putLong(R.string.prefs_last_sync_time, newLastSyncTime);
        loadedKeys.put("prefs_last_sync_time", true);
    }

    /**
     * Defaults to true when no value is stored.
     */
    public boolean isUseFloatingTimezone() {
        if (loadedKeys.get("v2_prefs_use_floating_timezone") == null) {
            useFloatingTimezone = getBoolean(R.string.v2_prefs_use_floating_timezone, true);
            loadedKeys.put("v2_prefs_use_floating_timezone", true);
        }
        return useFloatingTimezone;
    }

    public void setUseFloatingTimezone(boolean newUseFloatingTimezone) {
        useFloatingTimezone = newUseFloatingTimezone;
        putBoolean(R.string.v2_prefs_use_floating_timezone, useFloatingTimezone);
        loadedKeys.put("v2_prefs_use_floating_timezone", true);
    }

    /**
     * Defaults to true when absent.
     */
    public boolean isStarredAboveHiprio() {
        if (loadedKeys.get("prefs_starred_above_hiprio") == null) {
            starredAboveHiprio = getBoolean(R.string.prefs_starred_above_hiprio, true);
            loadedKeys.put("prefs_starred_above_hiprio", true);
        }

        return starredAboveHiprio;
    }

    public void setStarredAboveHiprio(boolean newStarredAboveHiprio) {
        starredAboveHiprio = newStarredAboveHiprio;
        putBoolean(R.string.prefs_starred_above_hiprio, starredAboveHiprio);
        loadedKeys.put("prefs_starred_above_hiprio", true);
    }

    /**
     * Defaults to false when never stored.
     */
    public boolean isOverrideMute() {
        if (loadedKeys.get("v2_prefs_override_mute") == null) {
            overrideMute = getBoolean(R.string.v2_prefs_override_mute, false);
            loadedKeys.put("v2_prefs_override_mute", true);
        }

        return overrideMute;
    }

    public void setOverrideMute(boolean newOverrideMute) {
        overrideMute = newOverrideMute;
        putBoolean(R.string.v2_prefs_override_mute, overrideMute);
        loadedKeys.put("v2_prefs_override_mute", true);
    }

    /**
     * The key picks which of four cached values to return. Any key other than the first three,
     * including a mistyped one, falls to the default branch and returns shortcut 4. A null key
     * throws NullPointerException, as a switch on a null String does.
     */
    public Long getDuetimeShortcut(String key) {
        switch (key) {
            case "v2_pref_duetime_shortcut_1":
                if (loadedKeys.get("v2_pref_duetime_shortcut_1") == null) {
                    // Each shortcut has its own numeric default string, parsed with Long.parseLong
                    // on first read. A stored non-numeric value throws to the caller.
                    duetimeShortcut1 = Long.parseLong(getString(R.string.v2_pref_duetime_shortcut_1, "32400000"));
                    loadedKeys.put("v2_pref_duetime_shortcut_1", true);
                }

                return duetimeShortcut1;
            case "v2_pref_duetime_shortcut_2":
                if (loadedKeys.get("v2_pref_duetime_shortcut_2") == null) {
                    duetimeShortcut2 = Long.parseLong(getString(R.string.v2_pref_duetime_shortcut_2, "43200000"));
                    loadedKeys.put("v2_pref_duetime_shortcut_2", true);
                }

                return duetimeShortcut2;
            case "v2_pref_duetime_shortcut_3":
                if (loadedKeys.get("v2_pref_duetime_shortcut_3") == null) {
                    duetimeShortcut3 = Long.parseLong(getString(R.string.v2_pref_duetime_shortcut_3, "54000000"));
                    loadedKeys.put("v2_pref_duetime_shortcut_3", true);
                }

                return duetimeShortcut3;
            default:
                if (loadedKeys.get("v2_pref_duetime_shortcut_4") == null) {
                    duetimeShortcut4 = Long.parseLong(getString(R.string.v2_pref_duetime_shortcut_4, "64800000"));
                    loadedKeys.put("v2_pref_duetime_shortcut_4", true);
                }

                return duetimeShortcut4;
        }
    }

    /**
     * Keys are matched the same way as in getDuetimeShortcut, so an unknown key overwrites
     * shortcut 4. Each branch parses the value before storing it, so a non-numeric string throws
     * and nothing is written.
     */
    public void setDuetimeShortcut(String key, String value) {
        switch (key) {
            case "v2_pref_duetime_shortcut_1":
                duetimeShortcut1 = Long.parseLong(value);
                putString(R.string.v2_pref_duetime_shortcut_1, value);
                loadedKeys.put("v2_pref_duetime_shortcut_1", true);
                break;
            case "v2_pref_duetime_shortcut_2":
                duetimeShortcut2 = Long.parseLong(value);
                putString(R.string.v2_pref_duetime_shortcut_2, value);
                loadedKeys.put("v2_pref_duetime_shortcut_2", true);
                break;
            case "v2_pref_duetime_shortcut_3":
                duetimeShortcut3 = Long.parseLong(value);
                putString(R.string.v2_pref_duetime_shortcut_3, value);
                loadedKeys.put("v2_pref_duetime_shortcut_3", true);
                break;
            default:
                duetimeShortcut4 = Long.parseLong(value);
                putString(R.string.v2_pref_duetime_shortcut_4, value);
                loadedKeys.put("v2_pref_duetime_shortcut_4", true);
                break;
        }
    }

    /**
     * Same scheme as getAutodeleteDoneAfter, with a different table. For example, the stored name
     * "HOURS6" returns 7 and "SECONDS5" returns 14, a numeric string such as "12" parses to 12,
     * and unreadable text falls to 7.
     */
    public int getShowDoneInTodosInterval() {
        if (loadedKeys.get("prefs_show_done_in_todos_interval") == null) {
            try {
                String showVal = getString(R.string.prefs_show_done_in_todos_interval, "7");
                if (showVal != null) {
                    // A named value returns before the key is marked, so a stored name is read
                    // from storage again on every call.
                    switch (showVal) {
                        case "NEVER":
                            return 0;
                        case "ALWAYS":
                            return 1;
                        case "MINS1":
                            return 2;
                        case "MINS5":
                            return 3;
                        case "MINS15":
                            return 4;
                        case "MINS30":
                            return 5;
                        case "HOURS1":
                            return 6;
                        case "HOURS6":
                            return 7;
                        case "DAYS1":
                            return 8;
                        case "DAYS2":
                            return 9;
                        case "DAYS3":
                            return 10;
                        case "WEEKS1":
                            return 11;
                        case "WEEKS2":
                            return 12;
                        case "MONTHS1":
                            return 13;
                        case "SECONDS5":
                            return 14;
                        default:
                            break;
                    }
                }
                showDoneInTodosInterval = Integer.parseInt(showVal);
            } catch (Exception e) {
                // The fallback index 7 matches the stored default string "7", so a missing key and
                // a corrupt one give the same result.
                showDoneInTodosInterval = 7;
            }
            loadedKeys.put("prefs_show_done_in_todos_interval", true);
        }

        return showDoneInTodosInterval;
    }

    /**
     * Written as a decimal string, for example 3 becomes "3", so the getter's parseInt path reads
     * it back.
     */
    public void setShowDoneInTodosInterval(int newShowDoneInTodosInterval) {
        showDoneInTodosInterval = newShowDoneInTodosInterval;
        putString(R.string.prefs_show_done_in_todos_interval, showDoneInTodosInterval + "");
        loadedKeys.put("prefs_show_done_in_todos_interval", true);
    }

    /**
     * Uses getLong with a default of 0.
     */
    public long getLastVacuumDate() {
        if (loadedKeys.get("prefs_last_vacuum_date") == null) {
            lastVacuumDate = getLong(R.string.prefs_last_vacuum_date, 0L);
            loadedKeys.put("prefs_last_vacuum_date", true);
        }

        return lastVacuumDate;
    }

    public void setLastVacuumDate(long newLastVacuumDate) {
        lastVacuumDate = newLastVacuumDate;
        putLong(R.string.prefs_last_vacuum_date, newLastVacuumDate);
        loadedKeys.put("prefs_last_vacuum_date", true);
    }

    /**
     * A debuggable build always reports true and skips storage, so the stored flag matters only in
     * other builds.
     */
    public boolean isSyncVerboseLogging() {
        if (AppTools.isAppDebuggable()) {
            return true;
        }

        if (loadedKeys.get("pref_sync_verbose_logging") == null) {
            syncVerboseLogging = getBoolean(R.string.pref_sync_verbose_logging, false);
            loadedKeys.put("pref_sync_verbose_logging", true);
        }

        return syncVerboseLogging;
    }

    /**
     * The value is stored in every build, but in a debuggable build the getter ignores it.
     */
    public void setSyncVerboseLogging(boolean newSyncVerboseLogging) {
        syncVerboseLogging = newSyncVerboseLogging;
        putBoolean(R.string.pref_sync_verbose_logging, syncVerboseLogging);
        loadedKeys.put("pref_sync_verbose_logging", true);
    }

    /**
     * Defaults to false when never stored.
     */
    public boolean isCheckedStatus() {
        if (loadedKeys.get("v2_prefs_checked_status") == null) {
            checkedStatus = getBoolean(R.string.v2_prefs_checked_status, false);
            loadedKeys.put("v2_prefs_checked_status", true);
        }

        return checkedStatus;
    }

    public void setCheckedStatus(boolean newCheckedStatus) {
        checkedStatus = newCheckedStatus;
        putBoolean(R.string.v2_prefs_checked_status, checkedStatus);
        loadedKeys.put("v2_prefs_checked_status", true);
    }

    /**
     * Stored as a long with a default of 0 when absent.
     */
    public long getLastDateRefreshedAlarms() {
        if (loadedKeys.get("prefs_last_date_refreshed_alarms") == null) {
            lastDateRefreshedAlarms = getLong(R.string.prefs_last_date_refreshed_alarms, 0L);
            loadedKeys.put("prefs_last_date_refreshed_alarms", true);
        }

        return lastDateRefreshedAlarms;
    }

    public void setLastDateRefreshedAlarms(long newLastDateRefreshedAlarms) {
        lastDateRefreshedAlarms = newLastDateRefreshedAlarms;
        putLong(R.string.prefs_last_date_refreshed_alarms, newLastDateRefreshedAlarms);
        loadedKeys.put("prefs_last_date_refreshed_alarms", true);
    }

    /**
     * Falls back to an empty string when no timezone was stored.
     */
    public String getTimezone() {
        if (loadedKeys.get("v2_prefs_timezone") == null) {
            timezone = getString(R.string.v2_prefs_timezone, "");
            loadedKeys.put("v2_prefs_timezone", true);
        }

        return timezone;
    }

    /**
     * A null timezone is stored as an empty string.
     */
    public void setTimezone(String newTimezone) {
        timezone = newTimezone == null ? "" : newTimezone;
        putString(R.string.v2_prefs_timezone, timezone == null ? "" : timezone);
        loadedKeys.put("v2_prefs_timezone", true);
    }

    /**
     * Defaults to an empty string when no token was stored.
     */
    public String getDropboxAccessToken() {
        if (loadedKeys.get("dropbox_oauth2_access_token") == null) {
            dropboxAccessToken = getString(R.string.dropbox_oauth2_access_token, "");
            loadedKeys.put("dropbox_oauth2_access_token", true);
        }
        return dropboxAccessToken;
    }

    /**
     * Storing a new access token, even an empty one, also clears the token key and token secret
     * through their setters, so none of the older pair survives beside it.
     */
    public void setDropboxAccessToken(String newAccessToken) {
        dropboxAccessToken = newAccessToken == null ? "" : newAccessToken;
        putString(R.string.dropbox_oauth2_access_token, newAccessToken == null ? "" : newAccessToken);
        loadedKeys.put("dropbox_oauth2_access_token", true);
        setDropboxTokenKey("");
        setDropboxTokenSecret("");
    }

    /**
     * Defaults to an empty string. It is cleared to "" whenever setDropboxAccessToken runs.
     */
    public String getDropboxTokenKey() {
        if (loadedKeys.get("prefs_dropbox_token_key") == null) {
            dropboxTokenKey = getString(R.string.prefs_dropbox_token_key, "");
            loadedKeys.put("prefs_dropbox_token_key", true);
        }
        return dropboxTokenKey;
    }

    /**
     * A null key is stored as an empty string.
     */
    public void setDropboxTokenKey(String newTokenKey) {
        dropboxTokenKey = newTokenKey == null ? "" : newTokenKey;
        putString(R.string.prefs_dropbox_token_key, newTokenKey == null ? "" : newTokenKey);
        loadedKeys.put("prefs_dropbox_token_key", true);
    }

    /**
     * Defaults to an empty string and is also cleared by setDropboxAccessToken.
     */
    public String getDropboxTokenSecret() {
        if (loadedKeys.get("prefs_dropbox_token_secret") == null) {
            dropboxTokenSecret = getString(R.string.prefs_dropbox_token_secret, "");
            loadedKeys.put("prefs_dropbox_token_secret", true);
        }
        return dropboxTokenSecret;
    }

    /**
     * A null secret is stored as an empty string.
     */
    public void setDropboxTokenSecret(String newTokenSecret) {
        dropboxTokenSecret = newTokenSecret == null ? "" : newTokenSecret;
        putString(R.string.prefs_dropbox_token_secret, newTokenSecret == null ? "" : newTokenSecret);
        loadedKeys.put("prefs_dropbox_token_secret", true);
    }

    /**
     * The list must be non-null, because getId is called on it directly. Only its id is stored.
     */
    public void setLastSelectedList(TaskList list) {
        lastSelectedList = list.getId();
        putString(R.string.v2_prefs_last_selected_list, lastSelectedList);
        loadedKeys.put("v2_prefs_last_selected_list", true);
    }

    /**
     * Falls back to "all" when no list has been selected yet.
     */
    public String getLastSelectedList() {
        if (loadedKeys.get("v2_prefs_last_selected_list") == null) {
            lastSelectedList = getString(R.string.v2_prefs_last_selected_list, "all");
            loadedKeys.put("v2_prefs_last_selected_list", true);
        }

        return lastSelectedList;
    }

    /**
     * A null project is stored as an empty string, so clearing the selection and a first read with
     * nothing stored both give "".
     */
    public void setLastSelectedProject(Task project) {
        String projectId;
        if (project == null) {
            projectId = "";
        } else {
            projectId = project.getId();
        }
        lastSelectedProject = projectId;
        putString(R.string.v2_prefs_last_selected_project, projectId);
        loadedKeys.put("v2_prefs_last_selected_project", true);
    }

    /**
     * Falls back to an empty string when nothing has been stored.
     */
    public String getLastSelectedProject() {
        if (loadedKeys.get("v2_prefs_last_selected_project") == null) {
            lastSelectedProject = getString(R.string.v2_prefs_last_selected_project, "");
            loadedKeys.put("v2_prefs_last_selected_project", true);
        }

        return lastSelectedProject;
    }

    /**
     * A null interval is stored as an empty string. That is different from the getter's first-read
     * default of "2".
     */
    public void setSyncAutomaticallyInterval(String anInterval) {
        this.syncAutomaticallyInterval = anInterval == null ? "" : anInterval;
        putString(R.string.pref_sync_automatically_interval, anInterval == null ? "" : anInterval);
        loadedKeys.put("pref_sync_automatically_interval", true);
    }

    /**
     * Defaults to the string "2" when never stored.
     */
    public String getSyncAutomaticallyInterval() {
        if (loadedKeys.get("pref_sync_automatically_interval") == null) {
            syncAutomaticallyInterval = getString(R.string.pref_sync_automatically_interval, "2");
            loadedKeys.put("pref_sync_automatically_interval", true);
        }

        return syncAutomaticallyInterval;
    }

    /**
     * Defaults to an empty string when no sync method has been chosen.
     */
    public String getSyncMethod() {
        if (loadedKeys.get("pref_sync_method") == null) {
            syncMethod = getString(R.string.pref_sync_method, "");
            loadedKeys.put("pref_sync_method", true);
        }

        return syncMethod;
    }

    /**
     * Stored as given, so a null passed here reaches putString.
     */
    public void setSyncMethod(String newSyncMethod) {
        syncMethod = newSyncMethod;
        putString(R.string.pref_sync_method, newSyncMethod);
        loadedKeys.put("pref_sync_method", true);
    }

    /**
     * The flag is stored immediately, so a new instance built later reads the same value.
     */
    public void setAutoSyncedAfterSetup(boolean isSynced) {
        autoSyncedAfterSetup = isSynced;
        putBoolean(R.string.v2_auto_synced_after_setup, autoSyncedAfterSetup);
        loadedKeys.put("v2_auto_synced_after_setup", true);
    }

    /**
     * Defaults to false when never stored.
     */
    public boolean isAutoSyncedAfterSetup() {
        if (loadedKeys.get("v2_auto_synced_after_setup") == null) {
            autoSyncedAfterSetup = getBoolean(R.string.v2_auto_synced_after_setup, false);
            loadedKeys.put("v2_auto_synced_after_setup", true);
        }

        return autoSyncedAfterSetup;
    }

    /**
     * When no PIN is set, every candidate matches. hasPin runs first and loads pinHash from
     * storage, so the comparison works on a fresh instance too. Otherwise the candidate's MD5 hex
     * must equal the stored digest.
     */
    public boolean isPinMatch(String aCandidatePin) {
        if (!hasPin())
            return true;

        return CryptoTools.md5Hex(aCandidatePin).equals(pinHash);
    }

    /**
     * A null or empty PIN stores an empty string, which removes the PIN. For any other value only
     * its MD5 hex digest is written.
     */
    public void setPin(String newPin) {
        String targetPin = "";
        if ((newPin != null) && (newPin.length() != 0)) {
            targetPin = CryptoTools.md5Hex(newPin);
        }

        pinHash = targetPin;
        putString(R.string.pref_pin, targetPin);
        loadedKeys.put("pref_pin", true);
    }

    /**
     * Loads the stored digest on the first call and reports whether it is non-empty. isPinMatch
     * depends on this call to fill pinHash before comparing.
     */
    public boolean hasPin() {
        if (loadedKeys.get("pref_pin") == null) {
            pinHash = getString(R.string.pref_pin, "");
            loadedKeys.put("pref_pin", true);
        }

        return !TextUtils.isEmpty(pinHash);
    }

    /**
     * Stored as a decimal string, for example 1 becomes "1", because getStartOfWeek parses it with
     * Integer.parseInt.
     */
    public void setStartOfWeek(int newStartOfWeek) {
        startOfWeek = newStartOfWeek;
        putString(R.string.v2_prefs_start_of_week, startOfWeek + "");
        loadedKeys.put("v2_prefs_start_of_week", true);
    }

    /**
     * Defaults to "0". A stored value that is not an integer throws NumberFormatException up to
     * the caller.
     */
    public int getStartOfWeek() {
        if (loadedKeys.get("v2_prefs_start_of_week") == null) {
            startOfWeek = Integer.parseInt(getString(R.string.v2_prefs_start_of_week, "0"));
            loadedKeys.put("v2_prefs_start_of_week", true);
        }

        return startOfWeek;
    }

    /**
     * Kept as a string and parsed with Float.parseFloat, falling back to "800" when absent. An
     * unparsable stored value throws to the caller.
     */
    public float getGeofencingRadius() {
        if (loadedKeys.get("v2_prefs_locations_geofencing_radius") == null) {
            geofencingRadius = Float.parseFloat(getString(R.string.v2_prefs_locations_geofencing_radius, "800"));
            loadedKeys.put("v2_prefs_locations_geofencing_radius", true);
        }

        return geofencingRadius;
    }

    /**
     * String.valueOf on a float gives, for example, "800.0", which Float.parseFloat in the getter
     * reads back as the same value.
     */
    public void setGeofencingRadius(float newGeofencingRadius) {
        geofencingRadius = newGeofencingRadius;
        putString(R.string.v2_prefs_locations_geofencing_radius, String.valueOf(geofencingRadius));
        loadedKeys.put("v2_prefs_locations_geofencing_radius", true);
    }

    /**
     * Read on every call, with no cache. A stored array comes back as an Arrays.asList view, which
     * is fixed-size, so callers cannot add or remove items from it. The empty fallback, however,
     * is a modifiable ArrayList.
     */
    public @Nonnull List<String> getPrevNearbyTasks() {
        String[] tasks = getStringArray(R.string.pref_prev_nearby_tasks);
        if (tasks != null)
            return Arrays.asList(tasks);

        return new ArrayList<>();
    }

    /**
     * The list is copied into a String array sized to its contents before storing. No loaded mark
     * is used, because the getter does not cache.
     */
    public void setPrevNearbyTasks(@Nullable List<String> tasks) {
        putStringArray(R.string.pref_prev_nearby_tasks, tasks == null ? null : tasks.toArray(new String[]{}));
    }

    /**
     * The stored enum name falls back to PHONE_SHOWING_START. If valueOf throws, for example on an
     * unknown or null name, the catch picks a state from the device instead.
     */
    public SliderState getSliderState() {
        if (loadedKeys.get("v2_prefs_last_slider_position") == null) {
            try {
                sliderState = SliderState.valueOf(getString(R.string.v2_prefs_last_slider_position, SliderState.PHONE_SHOWING_START.name()));
            } catch (Throwable e) {
                // On a device whose resources flag a tablet, the choice is landscape or portrait
                // start by current orientation. Any other device gets the phone start state.
                sliderState = (context.getResources().getBoolean(R.bool.isTabletVersion)) ? ViewUtils.isLandscape(context) ? SliderState.TABLET_LANDSCAPE_SHOWING_START : SliderState.TABLET_PORTRAIT_SHOWING_START : SliderState.PHONE_SHOWING_START;
            }

            loadedKeys.put("v2_prefs_last_slider_position", true);
        }

        return sliderState;
    }

    /**
     * Stores the state's name, so the getter's valueOf can restore it. A null state throws
     * NullPointerException on the name() call, after the field has already been set.
     */
    public void setSliderState(SliderState newSliderState) {
        sliderState = newSliderState;
        putString(R.string.v2_prefs_last_slider_position, newSliderState.name());
        loadedKeys.put("v2_prefs_last_slider_position", true);
    }

    /**
     * Defaults to true, so a fresh install reports a first-time state until false is stored.
     */
    public boolean isInstalledFirstTime() {
        if (loadedKeys.get("pref_installed_first_time") == null) {
            installedFirstTimeI = getBoolean(R.string.pref_installed_first_time, true);
            loadedKeys.put("pref_installed_first_time", true);
        }

        return this.installedFirstTimeI;
    }

    /**
     * Written to storage at once, so the first-time state survives a restart.
     */
    public void setInstalledFirstTime(boolean installedFirstTime) {
        this.installedFirstTimeI = installedFirstTime;
        putBoolean(R.string.pref_installed_first_time, this.installedFirstTimeI);
        loadedKeys.put("pref_installed_first_time", true);
    }

    /**
     * Defaults to false until a sync sets it.
     */
    public boolean isSyncedOnce() {
        if (loadedKeys.get("pref_synced_once") == null) {
            syncedOnce = getBoolean(R.string.pref_synced_once, false);
            loadedKeys.put("pref_synced_once", true);
        }

        return syncedOnce;
    }

    public void setSyncedOnce(boolean newSyncedOnce) {
        syncedOnce = newSyncedOnce;
        putBoolean(R.string.pref_synced_once, syncedOnce);
        loadedKeys.put("pref_synced_once", true);
    }

    /**
     * Defaults to true when never stored.
     */
    public boolean isAlwaysUseInQuickAdd() {
        if (loadedKeys.get("v2_always_use_in_quick_add") == null) {
            alwaysUseInQuickAdd = getBoolean(R.string.v2_always_use_in_quick_add, true);
            loadedKeys.put("v2_always_use_in_quick_add", true);
        }

        return alwaysUseInQuickAdd;
    }

    /**
     * Falls back to an empty string when no list uid was stored.
     */
    public String getLastUsedListUid() {
        if (loadedKeys.get("v2_last_used_list_uid") == null) {
            lastUsedListUid = getString(R.string.v2_last_used_list_uid, "");
            loadedKeys.put("v2_last_used_list_uid", true);
        }

        return lastUsedListUid;
    }

    /**
     * A null uid is stored as an empty string.
     */
    public void setLastUsedListUid(String newLastUsedListUid) {
        lastUsedListUid = newLastUsedListUid == null ? "" : newLastUsedListUid;
        putString(R.string.v2_last_used_list_uid, lastUsedListUid == null ? "" : lastUsedListUid);
        loadedKeys.put("v2_last_used_list_uid", true);
    }

    /**
     * A null id is written to storage as "", but the field keeps null. This instance then returns
     * null, while a new instance reads back "".
     */
    public void setLastEditedTaskId(String lastEditedTaskIdValue) {
        lastEditedTaskId = lastEditedTaskIdValue;
        putString(R.string.v2_prefs_last_edited_taskid, lastEditedTaskId == null ? "" : lastEditedTaskId);
        loadedKeys.put("v2_prefs_last_edited_taskid", true);
    }

    /**
     * Falls back to an empty string when nothing is stored.
     */
    public String getLastEditedTaskId() {
        if (loadedKeys.get("v2_prefs_last_edited_taskid") == null) {
            lastEditedTaskId = getString(R.string.v2_prefs_last_edited_taskid, "");
            loadedKeys.put("v2_prefs_last_edited_taskid", true);
        }

        return lastEditedTaskId;
    }

    /**
     * The map key is "prefs_last_data_mod_time", while the resource key is
     * prefs_last_date_mod_time. A removeLoadedKey call for this value must pass the map key.
     */
    public long getLastDataModTime() {
        if (loadedKeys.get("prefs_last_data_mod_time") == null) {
            lastDataModTime = getLong(R.string.prefs_last_date_mod_time, 0L);
            loadedKeys.put("prefs_last_data_mod_time", true);
        }

        return lastDataModTime;
    }

    /**
     * Uses the same map key as the getter, so the two share one cache mark.
     */
    public void setLastDataModTime(long newLastDataModTime) {
        lastDataModTime = newLastDataModTime;
        putLong(R.string.prefs_last_date_mod_time, newLastDataModTime);
        loadedKeys.put("prefs_last_data_mod_time", true);
    }

    /**
     * An int that defaults to 0 when never stored.
     */
    public int getAutoBackupsInterval() {
        if (loadedKeys.get("v2_prefs_auto_backups_interval") == null) {
            autoBackupsInterval = getInt(R.string.v2_prefs_auto_backups_interval, 0);
            loadedKeys.put("v2_prefs_auto_backups_interval", true);
        }

        return autoBackupsInterval;
    }

    public void setAutoBackupsInterval(int newAutoBackupsInterval) {
        autoBackupsInterval = newAutoBackupsInterval;
        putInt(R.string.v2_prefs_auto_backups_interval, autoBackupsInterval);
        loadedKeys.put("v2_prefs_auto_backups_interval", true);
    }

    /**
     * Kept as a numeric string. When the value is 0, as on first use, the current time is stored
     * through the setter and returned, so the getter can write to storage.
     */
    public long getAutoBackupsUpdateDate() {
        if (loadedKeys.get("v2_auto_backups_update_date") == null) {
            autoBackupsUpdateDate = Long.parseLong(getString(R.string.v2_auto_backups_update_date, "0"));
            loadedKeys.put("v2_auto_backups_update_date", true);
        }

        if (autoBackupsUpdateDate == 0) {
            setAutoBackupsUpdateDate(System.currentTimeMillis());
        }

        return autoBackupsUpdateDate;
    }

    /**
     * Stored as a string, for example 5000L becomes "5000", so that the getter's Long.parseLong
     * can read it back.
     */
    public void setAutoBackupsUpdateDate(long newAutoBackupsUpdateDate) {
        autoBackupsUpdateDate = newAutoBackupsUpdateDate;
        putString(R.string.v2_auto_backups_update_date, String.valueOf(autoBackupsUpdateDate));
        loadedKeys.put("v2_auto_backups_update_date", true);
    }

    /**
     * Defaults to 30 when never stored.
     */
    public int getBackupsMaxCount() {
        if (loadedKeys.get("v2_prefs_backups_max_count") == null) {
            backupsMaxCount = getInt(R.string.v2_prefs_backups_max_count, 30);
            loadedKeys.put("v2_prefs_backups_max_count", true);
        }

        return backupsMaxCount;
    }

    public void setBackupsMaxCount(int newBackupsMaxCount) {
        backupsMaxCount = newBackupsMaxCount;
        putInt(R.string.v2_prefs_backups_max_count, backupsMaxCount);
        loadedKeys.put("v2_prefs_backups_max_count", true);
    }

    /**
     * An int count that defaults to 0.
     */
    public int getTotalLlvm() {
        if (loadedKeys.get("prefs_total_llvm") == null) {
            totalLlvm = getInt(R.string.prefs_total_llvm, 0);
            loadedKeys.put("prefs_total_llvm", true);
        }

        return totalLlvm;
    }

    public void setTotalLlvm(int newTotalLlvm) {
        totalLlvm = newTotalLlvm;
        putInt(R.string.prefs_total_llvm, totalLlvm);
        loadedKeys.put("prefs_total_llvm", true);
    }

    /**
     * Stored as a long, with 0 when it was never set.
     */
    public long getLastLlvmTime() {
        if (loadedKeys.get("prefs_last_llvm_time") == null) {
            lastLlvmTime = getLong(R.string.prefs_last_llvm_time, 0L);
            loadedKeys.put("prefs_last_llvm_time", true);
        }

        return lastLlvmTime;
    }

    public void setLastLlvmTime(long newLastLlvmTime) {
        lastLlvmTime = newLastLlvmTime;
        putLong(R.string.prefs_last_llvm_time, newLastLlvmTime);
        loadedKeys.put("prefs_last_llvm_time", true);
    }

    /**
     * Stored as a long that defaults to 0 when absent.
     */
    public long getLastCheckpointDate() {
        if (loadedKeys.get("prefs_last_checkpoint_date") == null) {
            lastCheckpointDate = getLong(R.string.prefs_last_checkpoint_date, 0L);
            loadedKeys.put("prefs_last_checkpoint_date", true);
        }

        return lastCheckpointDate;
    }

    public void setLastCheckpointDate(long newLastCheckpointDate) {
        lastCheckpointDate = newLastCheckpointDate;
        putLong(R.string.prefs_last_checkpoint_date, newLastCheckpointDate);
        loadedKeys.put("prefs_last_checkpoint_date", true);
    }

    /**
     * The storage key and map key are both spelled "prefs_last_sync_failued_time", so a
     * removeLoadedKey call must use that spelling.
     */
    public long getLastSyncFailedTime() {
        if (loadedKeys.get("prefs_last_sync_failued_time") == null) {
            lastSyncFailedTime = getLong(R.string.prefs_last_sync_failued_time, 0L);
            loadedKeys.put("prefs_last_sync_failued_time", true);
        }

        return lastSyncFailedTime;
    }

    /**
     * Written with putLong, matching the getter's getLong.
     */
    public void setLastSyncFailedTime(long time) {
        this.lastSyncFailedTime = time;
        putLong(R.string.prefs_last_sync_failued_time, this.lastSyncFailedTime);
        loadedKeys.put("prefs_last_sync_failued_time", true);
    }

    /**
     * Stored as a long with a default of 0.
     */
    public long getLastDiscountShownDate() {
        if (loadedKeys.get("prefs_last_discount_shown_date") == null) {
            lastDiscountShownDate = getLong(R.string.prefs_last_discount_shown_date, 0L);
            loadedKeys.put("prefs_last_discount_shown_date", true);
        }

        return lastDiscountShownDate;
    }

    public void setLastDiscountShownDate(long date) {
        lastDiscountShownDate = date;
        putLong(R.string.prefs_last_discount_shown_date, lastDiscountShownDate);
        loadedKeys.put("prefs_last_discount_shown_date", true);
    }

    /**
     * Defaults to false when never stored.
     */
    public boolean isUseSoundexSearch() {
        if (loadedKeys.get("v2_prefs_use_soundex_search") == null) {
            useSoundexSearch = getBoolean(R.string.v2_prefs_use_soundex_search, false);
            loadedKeys.put("v2_prefs_use_soundex_search", true);
        }

        return useSoundexSearch;
    }

    public void setUseSoundexSearch(boolean newUseSoundexSearch) {
        useSoundexSearch = newUseSoundexSearch;
        putBoolean(R.string.v2_prefs_use_soundex_search, useSoundexSearch);
        loadedKeys.put("v2_prefs_use_soundex_search", true);
    }

    /**
     * A null value is stored as an empty string, while the getter's first-read default is "0".
     */
    public void setNagmeAlerts(String newNagmeAlerts) {
        nagmeAlerts = newNagmeAlerts == null ? "" : newNagmeAlerts;
        putString(R.string.v2_prefs_nagme_alerts, nagmeAlerts == null ? "" : nagmeAlerts);
        loadedKeys.put("v2_prefs_nagme_alerts", true);
    }

    /**
     * Falls back to the string "0" when never stored.
     */
    public String getNagmeAlerts() {
        if (loadedKeys.get("v2_prefs_nagme_alerts") == null) {
            nagmeAlerts = getString(R.string.v2_prefs_nagme_alerts, "0");
            loadedKeys.put("v2_prefs_nagme_alerts", true);
        }

        return nagmeAlerts;
    }

    /**
     * Stored as given, so a null value reaches putString unchanged.
     */
    public void setAlertRingtoneUrl(String newAlertRingtoneUrl) {
        alertRingtoneUrl = newAlertRingtoneUrl;
        putString(R.string.v2_alert_ringtone_url, alertRingtoneUrl);
        loadedKeys.put("v2_alert_ringtone_url", true);
    }

    public String getAlertRingtoneUrl() {
        if (loadedKeys.get("v2_alert_ringtone_url") == null) {
            // The default URL is built from the package name of the context returned by
            // A2DOApplication.getContext(), so it changes with the package that runs the app.
            alertRingtoneUrl = getString(R.string.v2_alert_ringtone_url, "android.resource://" + A2DOApplication.getContext().getPackageName() + "/2131755013");
            loadedKeys.put("v2_alert_ringtone_url", true);
        }

        return alertRingtoneUrl;
    }

    /**
     * Drops the cache mark so that the key's next getter reads storage again. The key must be the
     * map key string that getter uses, which is not always the same as its resource name. A null
     * or unknown key does nothing.
     */
    public void removeLoadedKey(String key) {
        if (key != null) {
            if (loadedKeys.get(key) != null) {
                loadedKeys.remove(key);
            }
        }
    }

    /**
     * Written immediately, so the setting survives a restart.
     */
    public void setDueTimeCanOverdue(boolean canDueTimeOverdue) {
        this.dueTimeCanOverdue = canDueTimeOverdue;
        putBoolean(R.string.v2_prefs_due_time_can_overdue, this.dueTimeCanOverdue);
        loadedKeys.put("v2_prefs_due_time_can_overdue", true);
    }

    /**
     * Defaults to true when absent from storage.
     */
    public boolean isDueTimeCanOverdue() {
        if (loadedKeys.get("v2_prefs_due_time_can_overdue") == null) {
            this.dueTimeCanOverdue = getBoolean(R.string.v2_prefs_due_time_can_overdue, true);
            loadedKeys.put("v2_prefs_due_time_can_overdue", true);
        }

        return this.dueTimeCanOverdue;
    }

    // ---- sync ----

    /**
     * When the last automatic sync was launched; 0 before the first one.
     */
    public long getLastAutoSyncTime() {
        // Stored as a long and cached after the first read.
        if (loadedKeys.get("prefs_last_auto_sync_time") == null) {
            lastAutoSyncTime = getLong(R.string.prefs_last_auto_sync_time, 0L);
            loadedKeys.put("prefs_last_auto_sync_time", true);
        }

        return lastAutoSyncTime;
    }

    /**
     * Written through with putLong, so the getter's getLong reads the same value in a new
     * instance.
     */
    public void setLastAutoSyncTime(long newLastAutoSyncTime) {
        lastAutoSyncTime = newLastAutoSyncTime;
        putLong(R.string.prefs_last_auto_sync_time, newLastAutoSyncTime);
        loadedKeys.put("prefs_last_auto_sync_time", true);
    }

    /**
     * What to do around a sync: "0" (the default) is nothing more than the sync itself.
     */
    public String getPreSyncOption() {
        // Not cached. Every call reads storage, so no loaded mark or removeLoadedKey call applies
        // to this option.
        return getString(R.string.prefs_pre_sync_option, "0");
    }

    /**
     * The Dropbox server the sync talks to (e.g. "http://127.0.0.1:8080"); empty for Dropbox itself.
     */
    public String getDropboxServerUrl() {
        // Falls back to an empty string when no server URL was stored.
        if (loadedKeys.get("prefs_dropbox_server_url") == null) {
            dropboxServerUrl = getString(R.string.prefs_dropbox_server_url, "");
            loadedKeys.put("prefs_dropbox_server_url", true);
        }

        return dropboxServerUrl;
    }

    /**
     * Stored as given. Unlike the Dropbox token setters, there is no null-to-empty step.
     */
    public void setDropboxServerUrl(String newDropboxServerUrl) {
        dropboxServerUrl = newDropboxServerUrl;
        putString(R.string.prefs_dropbox_server_url, newDropboxServerUrl);
        loadedKeys.put("prefs_dropbox_server_url", true);
    }

    /**
     * The Toodledo server the sync talks to (e.g. "http://127.0.0.1:8081"); empty for Toodledo itself.
     */
    public String getToodledoServerUrl() {
        // Falls back to an empty string when nothing is stored.
        if (loadedKeys.get("prefs_toodledo_server_url") == null) {
            toodledoServerUrl = getString(R.string.prefs_toodledo_server_url, "");
            loadedKeys.put("prefs_toodledo_server_url", true);
        }

        return toodledoServerUrl;
    }

    /**
     * Stored as given, with no null-to-empty step, and marked loaded so the getter returns it from
     * the cache.
     */
    public void setToodledoServerUrl(String newToodledoServerUrl) {
        toodledoServerUrl = newToodledoServerUrl;
        putString(R.string.prefs_toodledo_server_url, newToodledoServerUrl);
        loadedKeys.put("prefs_toodledo_server_url", true);
    }
}
