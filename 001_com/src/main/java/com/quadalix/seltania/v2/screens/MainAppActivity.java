/*
 * Runs the main task screen. It wires a lists panel, a task list fragment and a second task list
 * fragment used as the project view into a sliding layout, and routes app-wide bus events to them.
 * onCreate binds views, finds the fragments, builds the slider, toolbar, search and bus streams,
 * prepares the database and restores the last list, project and edited task. onResume then applies
 * launch intents from widgets, shortcuts, alarms and locations, runs auth, walkthrough and sync
 * checks, and after the next real layout opens pending tasks or searches. Most handlers act on
 * getActiveTaskFragment(), which returns the project fragment while projectViewShown is set, so
 * currentTaskList, currentTask and projectViewShown are the state that search, calendar and
 * editing steps all read.
 */
package com.quadalix.seltania.v2.screens;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.StackingBehavior;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.jalvoto.android.commontools.app.design.RTMaterialDesignHelper;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.fastaccess.permission.base.PermissionHelper;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.UpdateReactionListener;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.github.jinatonic.confetti.CommonConfetti;
import com.github.jinatonic.confetti.ConfettiManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.iapp.iAppItem;
import com.quadalix.seltania.model.IRestorableState;
import com.quadalix.seltania.model.entity.LastSyncStateData;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.model.entity.SearchMetaData;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.entity.TaskListGroup;
import com.quadalix.seltania.model.loading.FetchedResultList;
import com.quadalix.seltania.model.loading.TaskLoadingDataset;
import com.quadalix.seltania.model.types.ListRefreshReason;
import com.quadalix.seltania.model.types.SyncType;
import com.quadalix.seltania.services.TaskSyncService;
import com.quadalix.seltania.svc.AlertsManager;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.svc.broadcastevents.EventAppClosed;
import com.quadalix.seltania.svc.broadcastevents.EventUpdateAppUI;
import com.quadalix.seltania.svc.broadcastevents.db.EventDatabaseBackupStarted;
import com.quadalix.seltania.svc.broadcastevents.db.EventDatabaseBackupStopped;
import com.quadalix.seltania.svc.broadcastevents.list.AbstractEventListType;
import com.quadalix.seltania.svc.broadcastevents.list.EventListAdded;
import com.quadalix.seltania.svc.broadcastevents.sync.EventSyncNow;
import com.quadalix.seltania.svc.broadcastevents.sync.EventSyncType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.svc.broadcastevents.uievents.EventCalendarClicked;
import com.quadalix.seltania.svc.broadcastevents.uievents.EventDatabaseRestored;
import com.quadalix.seltania.svc.broadcastevents.uievents.EventSettingsNeeded;
import com.quadalix.seltania.svc.broadcastevents.uievents.EventSummarySearch;
import com.quadalix.seltania.svc.broadcastevents.uievents.editor.EventEditorUpdateDates;
import com.quadalix.seltania.svc.broadcastevents.uievents.editor.EventEditorWillOpen;
import com.quadalix.seltania.svc.broadcastevents.uievents.lists.EventCreateNewList;
import com.quadalix.seltania.svc.broadcastevents.uievents.lists.EventListCountersShouldRefresh;
import com.quadalix.seltania.svc.broadcastevents.uievents.lists.EventListSelected;
import com.quadalix.seltania.svc.broadcastevents.uievents.lists.EventListsSetupFirstTime;
import com.quadalix.seltania.svc.broadcastevents.uievents.locations.EventLocationSelection;
import com.quadalix.seltania.svc.broadcastevents.uievents.tags.EventCloseTagsPanel;
import com.quadalix.seltania.svc.broadcastevents.uievents.tags.EventTagSelection;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventAppUnlocked;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventOpenTask;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventPremiumPriceObtained;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventProjectViewDidHide;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventProjectViewDidShow;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventSearchTextShouldClear;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventTaskListShouldRefresh;
import com.quadalix.seltania.sync.SyncErrorType;
import com.quadalix.seltania.sync.SyncFactory;
import com.quadalix.seltania.sync.SyncHelper;
import com.quadalix.seltania.sync.SyncResult;
import com.quadalix.seltania.v2.base.activity.AbstractBase2DoAppCompatActivity;
import com.quadalix.seltania.v2.components.SyncOverlay;
import com.quadalix.seltania.v2.components.layout.GWPinchToZoomCoordinatorLayout;
import com.quadalix.seltania.v2.components.slidingpanels.MainSliderFrameLayout;
import com.quadalix.seltania.v2.components.slidingpanels.toolbars.SlidingPanelToolbar;
import com.quadalix.seltania.v2.components.slidingpanels.util.SliderPanel;
import com.quadalix.seltania.v2.components.slidingpanels.util.SliderState;
import com.quadalix.seltania.v2.preferences.backups.BackupPreferencesActivity;
import com.quadalix.seltania.v2.preferences.upgrade.UpgradeActivity;
import com.quadalix.seltania.v2.preferences.walkthrough.WalkthroughActivity;
import com.quadalix.seltania.v2.screens.lists.ListsPanelFragment;
import com.quadalix.seltania.v2.screens.privacy.PasswordManipulationPhase;
import com.quadalix.seltania.v2.screens.rightpanel.RightPanelFrameLayout;
import com.quadalix.seltania.v2.screens.sidepanel.SidePanelFragment;
import com.quadalix.seltania.v2.screens.sidepanel.locations.editors.LocationAddEditActivity;
import com.quadalix.seltania.v2.screens.tasks.TasksListFragment;
import com.quadalix.seltania.v2.screens.tasks.adapters.ITaskResultProvider;
import com.quadalix.seltania.v2.screens.tasks.batchedit.BatchOptionsSheetFrameLayout;
import com.quadalix.seltania.v2.screens.tasks.calendar.CalendarSheetFrameLayout;
import com.quadalix.seltania.v2.screens.tasks.calendar.DragSelectionCalendarListener;
import com.quadalix.seltania.v2.screens.tasks.displaymode.TasksListDisplayModeHUDFrameLayout;
import com.quadalix.seltania.v2.screens.tasks.search.presets.SearchPresetsDialogFragment;
import com.quadalix.seltania.v2.screens.tasks.search.range.SearchDateRangeFrameLayout;
import com.quadalix.seltania.v2.utils.AppSettings;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.AuthManager;
import com.quadalix.seltania.v2.utils.BackupUtils;
import com.quadalix.seltania.v2.utils.DefaultsGenerator;
import com.quadalix.seltania.v2.utils.LocaleUtils;
import com.quadalix.seltania.v2.utils.LocationsUtil;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.StringUtils;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;
import com.quadalix.seltania.v2.utils.animations.SupportAnimator;
import com.quadalix.seltania.v2.utils.animations.ViewAnimationUtils;
import com.quadalix.seltania.v2.utils.view.ViewUtils;
import com.jakewharton.rxbinding3.appcompat.RxSearchView;

import hugo.weaving.DebugLog;

import in.workarounds.bundler.Bundler;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.joda.time.LocalDate;

public class MainAppActivity extends AbstractBase2DoAppCompatActivity implements BatchOptionsSheetFrameLayout.BatchOptionSheetListener, DragSelectionCalendarListener, TasksListDisplayModeHUDFrameLayout.DisplayHUDListener, IRestorableState, ITaskResultProvider, TasksListFragment.TaskListListener  {
    // notification / alarms stuff
    public static final String alarmPkExtra = "ALARM_PK";
    /**
     * Intent extra keys. In this class handleLaunchIntent reads launchToShowListExtra,
     * newTaskFromWidgetExtra and widgetBadgeSearchTypeExtra, handleAlarmIntent reads taskIdExtra
     * and alarmIdExtra, and handleLocationIntent reads locationIdExtra.
     */
    public static final String alarmIdExtra = "ALARM_ID";
    public static final String alarmIsRelativeExtra = "ALARM_IS_RELATIVE";
    public static final String alertAlarmSoundExtra = "ALERT_ALARM_SOUND";
    public static final String taskIdExtra = "TASK_ID";
    public static final String locationIdExtra = "LOCATION_ID";
    public static final String alarmNagCounterExtra = "ALARM_NAG_COUNTER";
    public static final String alarmNagNextTimeExtra = "ALARM_NAG_NEXTTIME";
    public static final String alertTaskDateExtra = "ALERT_TASK_DATE";
    public static final String alarmRequestIdExtra = "ALARM_REQUEST_ID";
    public static final String alertIsNagExtra = "ALERT_IS_NAG";
    public static final String launchToShowListExtra = "EXTRA_LAUNCH_TO_SHOW_LIST";
    public static final String newTaskFromWidgetExtra = "EXTRA_NEW_TASK_FROM_WIDGET";
    public static final String widgetBadgeSearchTypeExtra = "WIDGET_BADGE_SEARCH_TYPE";
    /**
     * Bundle key under which getRestorableState stores whether the active fragment was batch
     * editing; restoreRestorableState restarts batch edit when it reads true.
     */
    private static final String batchEditingExtra = "IS_BATCH_EDITING";
    /**
     * Request codes matched in onActivityResult; the passcode, create-location and
     * permission-chooser codes each have their own case there.
     */
    private static final int REQUEST_CODE_ANDROID_WALKTHROUGH = 0;
    private static final int REQUEST_CODE_PASSCODE_VALIDATE = 1;
    private static final int REQUEST_CODE_CREATE_LOCATION = 2;
    private static final int REQUEST_CODE_PERMISSION_CHOOSER = 3;
    /**
     * Static, so the value outlives a single activity instance; handleLaunchIntent overwrites it
     * only when an intent is present, otherwise the previous action is kept.
     */
    private static String launchAction;
    /**
     * Id of a list to open on the next onResume, set from widget, shortcut, badge and location
     * intents; cleared when an alarm task is found and again by the post-layout listener in
     * onResume.
     */
    private String launchListId;
    /**
     * Task id from an alarm or task intent; onResume loads that task and opens it, and the
     * post-layout listener clears the id.
     */
    private String pendingTaskId;
    /**
     * Location id from a location intent; used once to put a 'locations:' query into the search
     * view, then cleared whether or not search ran.
     */
    private String pendingLocationId;
    /**
     * With lastBackPressTime, implements the double-back exit in onBackPressed: a counted press
     * records the time, and a second counted press within 10000 ms exits.
     */
    private int backPressCount;
    private long lastBackPressTime;
    /**
     * Last snackbar shown by this screen, kept so onPause can dismiss it when it is still visible.
     */
    private Snackbar snackbar;
    /**
     * Id of the task last opened in the editor; getRestorableState saves it and onResume on first
     * launch reopens that task if it still exists.
     */
    private String editedTaskId;
    /**
     * Set when hideProjectView is asked while the activity is not visible; onResume then closes
     * the project view with animation.
     */
    private boolean pendingHideProject;
    /**
     * True between onResume and onPause; gates the backup prompt, backup spinner and discount
     * check, and decides whether an open-task event shows the project now or only stores it.
     */
    boolean activityVisible;
    /**
     * Guards animateSearchBarIn against running twice; only animateSearchBarOut resets it.
     */
    private boolean searchBarShown;
    /**
     * Whether the discount bar is currently shown; showPremiumDiscountIfNeeded compares it with
     * shouldShow to pick show, hide or replay.
     */
    private boolean discountShown;
    /**
     * Images and the analytics event for the discount bar are set only the first time it is shown
     * in this instance.
     */
    private boolean discountImagesSet;
    /**
     * Whether expandSearchView has opened the search; collapseSearchView and resetSearchState
     * consult it before collapsing or iconifying.
     */
    private boolean searchExpanded;
    /**
     * Reentrancy guard so resetSearchState does not run again while it is already running.
     */
    private boolean collapsingSearch;
    /**
     * The two steps of the sync conflict prompt; while either is non-null showSyncConflictDialog
     * does nothing, and the dismiss, cancel and button paths set them back to null.
     */
    private MaterialDialog syncDialog;
    private MaterialDialog syncConfirmDialog;
    /**
     * True for right-to-left layouts; flips the sign of slider offsets, the add button shift and
     * the project view slide directions.
     */
    private boolean mirroredSlider;
    /**
     * Set at the end of setupToolbar; until then query changes from the SearchView stream are
     * ignored.
     */
    private boolean searchReady;
    private float density;
    /**
     * Created by checkForAppUpdate and stopped and dropped in onPause so no update dialog outlives
     * the visible screen.
     */
    private AppUpdater appUpdater;
    /**
     * Holds the bus, search-text and calendar subscriptions; created in initSlider and disposed in
     * onDestroy.
     */
    private CompositeDisposable disposables;
    private Disposable searchDisposable;
    /**
     * The confetti stream now running; dismissConfetti terminates it before a new one starts and
     * when the bar hides.
     */
    private ConfettiManager confettiManager;
    @BindView(R.id.v2_action_new_task)
    FloatingActionButton btnAddNewTask;
    @BindView(R.id.searchScopeAddUpdate)
    AppCompatImageView btnSearchScopeAddUpdate;
    @BindView(R.id.searchScopeDyanmicDate)
    AppCompatImageView btnSearchScopeDynamicDate;
    @BindView(R.id.searchScopePresets)
    AppCompatImageView btnSearchScopePresets;
    @BindView(R.id.searchScopeScope)
    AppCompatImageView btnSearchScopeScope;
    /**
     * Zero until confetti first runs; the needle animation plays only while it is zero, and a
     * replay from showPremiumDiscountIfNeeded needs at least 5000 ms since this time.
     */
    private long lastConfettiTime;
    @BindView(R.id.v2_calendar_sheet)
    CalendarSheetFrameLayout calendarSheetFrameLayout;
    /**
     * Lets showCalDavTrialDialog appear at most once in any 5000 ms window.
     */
    private long lastCalDavTrialTime;
    @BindView(R.id.discountConfetti)
    FrameLayout discountConfetti;
    @BindView(R.id.discountContainer)
    ViewGroup discountContainer;
    @BindView(R.id.discountPercentage)
    TextView discountPercentage;
    @BindView(R.id.discountRemove)
    AppCompatImageView discountRemove;
    @BindView(R.id.discountVoucher)
    SlidingPanelToolbar discountVoucher;
    /**
     * Shared flag so the backup prompt, the trial dialog and the sync error dialog do not stack;
     * each clears it from its button handlers.
     */
    private boolean dialogShowing;
    Animation fadeInAnimation;
    /**
     * Carries calendar-marker refresh requests; subscribeToEvents lets them through only while the
     * phone sheet is open or on tablets, debounces 100 ms and calls refreshCalendarData on the
     * main thread.
     */
    private PublishSubject<Boolean> calendarRefreshSubject;
    Animation fadeOutAnimation;
    /**
     * Modal spinner shown while a database backup runs; null whenever no spinner is showing.
     */
    private ProgressDialog backupProgressDialog;
    TasksListDisplayModeHUDFrameLayout displayModeHud;
    @BindView(R.id.proDial)
    ImageView imgDial;
    @BindView(R.id.proNeedle)
    ImageView imgNeedle;
    /**
     * Found by id in onCreate. projectViewFragment is a second TasksListFragment switched into
     * project mode and laid over taskListFragment when a project opens; onDestroy nulls all four.
     */
    ListsPanelFragment listsPanel;
    TasksListFragment taskListFragment;
    TasksListFragment projectViewFragment;
    SidePanelFragment sidePanelFragment;
    @BindView(R.id.v2_main_slider)
    MainSliderFrameLayout mainSlider;
    /**
     * Right-hand panel looked up by id; every use checks it for null first.
     */
    RightPanelFrameLayout rightPanel;
    /**
     * Search menu item and its SearchView action view, looked up in setupSearchView.
     */
    MenuItem searchMenuItem;
    SearchView searchView;
    @BindView(R.id.pinchZoomCoordinatorLayout)
    GWPinchToZoomCoordinatorLayout pinchZooomCoordinateLayout;
    /**
     * Created on first use by getSyncOverlay.
     */
    private SyncOverlay syncOverlay;
    /**
     * Whether the phone calendar sheet is open; it also decides whether calendar refresh requests
     * pass the subject's filter.
     */
    private boolean calendarSheetShown;
    @BindView(R.id.ribbonImage)
    AppCompatImageView ribbonImage;
    @BindView(R.id.ribbonWave)
    AppCompatImageView ribbonWave;
    /**
     * Read from a boolean resource in onCreate and onConfigurationChanged; selects the right-panel
     * path for tablets and the calendar-sheet path for phones.
     */
    private boolean isTablet;
    @BindView(R.id.searchScopeBar)
    SlidingPanelToolbar searchScopeBar;
    @BindView(R.id.searchScopeBarContent)
    View searchScopeBarContent;
    @BindView(R.id.syncProgressBar)
    RoundCornerProgressBar syncProgressBar;
    private Unbinder unbinder;
    @BindView(R.id.taskBatchEditSheet)
    BatchOptionsSheetFrameLayout taskBatchOptionsSheetFrameLayout;
    @BindView(R.id.sliderPanelCenter)
    View taskListContainer;
    @BindView(R.id.v2_main_toolbar)
    Toolbar tasksTopBar;
    @BindView(R.id.toolbarTextSwitcher)
    TextSwitcher toolbarTextSwitcher;
    @BindView(R.id.v2_main_top_nav_container)
    SlidingPanelToolbar topNavContainerPanel;
    /**
     * projectViewShown switches getActiveTaskFragment to the project fragment;
     * projectViewAnimating makes showProjectView and hideProjectView refuse while a slide runs.
     */
    private boolean projectViewShown;
    private boolean projectViewAnimating;
    /**
     * Main-looper handler used to defer UI work and to return to the main thread from the
     * io-thread bus handlers.
     */
    Handler mainHandler;
    /**
     * The list on screen and, while the project view is open or about to be restored, the project
     * task shown in it.
     */
    private TaskList currentTaskList;
    private Task currentTask;
    /**
     * Refilled from the default display in onConfigurationChanged.
     */
    DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Bundle taken from the saved instance state in onCreate or captured in onDestroy;
     * onSaveInstanceState prefers it over a fresh snapshot.
     */
    private Bundle savedRestorableState = null;
    /**
     * Launch flags set from intents and consumed once by the post-layout listener in onResume,
     * which resets them all.
     */
    private boolean openNewTaskFromWidget = false;
    private boolean searchRequested = false;
    private boolean firstLaunch = true;
    /**
     * Search taken from a widget badge, copied into the active search metadata one second after
     * layout.
     */
    private SearchMetaData pendingSearchMetaData = null;
    /**
     * Emits each location created through the location editor; getLocationStream exposes it and
     * onActivityResult pushes new ones.
     */
    private PublishSubject<Location> locationSelectionSubject = PublishSubject.create();


    /**
     * Always returns true, so every isSearchCollapsible check in this class passes.
     */
    private boolean isSearchCollapsible() {
        return true;
    }

    /**
     * Returns true when a backup prompt was scheduled, which makes onResume skip
     * checkForAppUpdate. The dialog is posted 3000 ms later and appears only if the activity is
     * then still visible and focused; the shown flag is stored only when it really appears.
     */
    private boolean maybeShowBackupPrompt() {

        // Once the prompt was shown it is not offered again, except in debuggable builds, which
        // re-check every time.
        if (AppSettings.getBooleanSetting(MainAppActivity.this, R.string.v2_prefs_backup_prompt_showed)) {
            if (!AppTools.isAppDebuggable())
                return false;
        }

        // lastBackup holds the install time, so the 72-hour test measures from install; 259200000
        // ms is 72 × 3600000.
        long lastBackup = A2DOApplication.getInstance().getInstallTime();
        boolean isTrialOver = A2DOApplication.getInstance().isTrialExpired();
        boolean hasNoBackups = BackupUtils.listBackups().isEmpty();
        boolean notBackupInLast72Hours = (TimeUtils.nowMillis() - lastBackup) > 259200000L;
        // Debuggable builds always pass this time test.
        boolean currentTimeIsAfterInstall = AppTools.isAppDebuggable() || (TimeUtils.nowMillis() - 0L > 43200000L);
        boolean notSyncing = !A2DOApplication.getInstance().isSyncPending();

        // Every condition must hold, and automatic backups must not already be on: an interval
        // above zero blocks the prompt.
        if (!dialogShowing && !isTrialOver && hasNoBackups && notBackupInLast72Hours
            && currentTimeIsAfterInstall && notSyncing &&
                !(A2DOApplication.getSettings().getAutoBackupsInterval() > 0) ) {

            // Counts tasks in the list of type 1; the prompt needs more than 10, so a database
            // with 10 or fewer tasks is never prompted.
            TaskList allTasksList = A2DOApplication.getTodoDAO().getTaskListByType(1);

            long taskCount = A2DOApplication.getTodoDAO().getTaskCount(allTasksList);

            if (taskCount > 10L) {
                // If by the time this runs the activity is hidden or another window has focus,
                // nothing shows and the flag stays unset, so a later resume can try again.
                mainHandler.postDelayed(() -> {
                    if (activityVisible && hasWindowFocus()) {
                        dialogShowing = true;

                        new MaterialStyledDialog(this)
                                .setTitle(R.string.automatic_backups)
                                .setIcon(R.drawable.vector_dialog_storage)
                                .setHeaderColor(R.color.autobackup_color)
                                .withDialogAnimation(true, Duration.DEFAULT)
                                .withDivider(true)
                                .withDarkerOverlay(false)
                                .setDescription(R.string.automatic_backups_prompt)
                                .setPositiveButton(getString(R.string.setup_now), (dialog, which) -> {
                                    // Analytics events are sent only from non-debuggable builds,
                                    // here and in the other dialogs.
                                    if (!AppTools.isAppDebuggable())
                                        Answers.getInstance().logCustom(new CustomEvent("Automatic Backup Prompt").putCustomAttribute("Selection", "Setup Now"));
                                    dialogShowing = false;
                                    startActivity(new Intent(MainAppActivity.this, BackupPreferencesActivity.class));
                                })
                                .setNegativeButton(getString(R.string.later), ((dialog, which) -> {
                                    if (!AppTools.isAppDebuggable())
                                        Answers.getInstance().logCustom(new CustomEvent("Automatic Backup Prompt").putCustomAttribute("Selection", "Later"));
                                    dialogShowing = false;
                                }))
                                .setCancelable(true)
                                .show();

                        AppSettings.setBooleanSetting(MainAppActivity.this, R.string.v2_prefs_backup_prompt_showed, true);
                    }
                }, 3000L);

                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether onResume should start a first sync on its own. It refuses while the backup
     * spinner was just shown, when settings are missing, the trial has expired, the network is
     * down, an auto sync already ran or no sync method is chosen; beyond that the chosen sync type
     * must have credentials.
     */
    private boolean canAutoSyncAfterSetup() {
        Log.info("Sync After Setup", "Check can Auto Sync after setup");
        // updateBackupProgressDialog may show the backup spinner as a side effect and returns true
        // only then, in which case the sync waits for a later resume.
        if (updateBackupProgressDialog())
            return false;
        if (A2DOApplication.getSettings() == null) {
            Log.info("Sync After Setup", "Can't auto-sync: Can't find app settings");
            return false;
        }
        if (A2DOApplication.getInstance().isTrialExpired()) {
            Log.info("Sync After Setup", "Can't auto-sync: Trial is over");
            return false;
        }
        if (!AppTools.isNetworkAvailable(A2DOApplication.getInstance())) {
            Log.info("Sync After Setup", "Can't auto-sync: No internet connection");
            return false;
        }
        if (A2DOApplication.getSettings().isAutoSyncedAfterSetup()) {
            Log.info("Sync After Setup", "Can't auto-sync: Already synced");
            return false;
        }
        String selectedSyncAccount = A2DOApplication.getSettings().getSyncMethod();
        if (TextUtils.isEmpty(selectedSyncAccount)) {
            Log.info("Sync After Setup", "Can't auto-sync: Sync isn't setup");
            return false;
        }
        // The stored sync method is a class name that SyncFactory maps to a SyncType; an unknown
        // name gives null.
        SyncType syncType = SyncFactory.getSyncTypeByClassName(selectedSyncAccount);
        if (syncType == null) {
            Log.info("Sync After Setup", "Can't auto-sync: SyncType is null");
            return false;
        }
        // Both the settings flag and the stored per-type sync state must report no earlier sync;
        // either one alone blocks the auto sync.
        if (!A2DOApplication.getSettings().isSyncedOnce() && !A2DOApplication.getTodoDAO().getLastSyncState(syncType).hasSyncedOnce()) {
            boolean canSync = false;
            // DROPBOX needs a stored access token; TOODLEDO and CALDAV need a stored state whose
            // account is valid; any other type stays false.
            switch (syncType) {
                case DROPBOX:
                    canSync = !TextUtils.isEmpty(A2DOApplication.getSettings().getDropboxAccessToken());
                    break;
                case TOODLEDO:
                case CALDAV:
                    LastSyncStateData stateData = A2DOApplication.getTodoDAO().getLastSyncState(syncType);
                    if (stateData != null && stateData.isAccountValid())
                        canSync = true;
                    break;
                default:
                    break;
            }

            Log.info("Sync After Setup", (canSync ? "Can auto-sync: SyncType - " + syncType.toString() : "Can't auto-sync: Sync credentials setup"));
            return canSync;
        } else {
            Log.info("Sync After Setup", "Can't auto-sync: Already synced once");
            return false;
        }
    }

    /**
     * Shows, hides or replays the discount bar for users without the full version. The wait
     * between showings is 3 days, 0 in debuggable builds, and 14 when the promoted item has a
     * nonzero discount type; e.g. type 0 and 2 days since last shown gives shouldShow false.
     * Within 12 hours (43200000 ms) of a known install time, non-debuggable builds never show it.
     */
    @DebugLog
    private void showPremiumDiscountIfNeeded() {
        if (!A2DOApplication.getInstance().isFullVersion()) {
            // Check if need to show discount
            iAppItem promotedSKU = A2DOApplication.getInstance().getPromotedItem();
            if (promotedSKU != null) {
                // Minimum days since the bar was last shown before it may appear again.
                int daysSinceLastShown = AppTools.isAppDebuggable() ? 0 : 3;

                if (promotedSKU.getDiscountType() != 0)
                    daysSinceLastShown = 14;

                Log.debug("PREMIUM", "Should show suitable SKU: " + promotedSKU.getProduct().getSku() + ", days since last displayed: " + A2DOApplication.getInstance().getDaysSinceDiscountShown() + " checking against: " + daysSinceLastShown + ", already showing? " + discountShown);

                boolean shouldShow = promotedSKU.isDiscountActive() && (A2DOApplication.getInstance().getDaysSinceDiscountShown() >= daysSinceLastShown);

                if (!AppTools.isAppDebuggable() && A2DOApplication.getInstance().getInstallTime() != 0L && ((System.currentTimeMillis() - A2DOApplication.getInstance().getInstallTime()) <= 43200000L)) {
                    // Show only after 12 hours of first install
                    Log.debug("PREMIUM", "Freshly installed.. won't show");
                    shouldShow = false;
                }

                // Show when hidden and wanted, hide when shown and no longer wanted, replay
                // confetti when shown and still wanted; nothing happens when hidden and not
                // wanted.
                if (!discountShown && shouldShow) {
                    // Show
                    showDiscountBar(true);
                } else if (discountShown && !shouldShow) {
                    hideDiscountBar(true);
                } else if (discountShown && shouldShow) {
                    // Replay confetti at most every 5 seconds
                    if (lastConfettiTime != 0L && (System.currentTimeMillis() - lastConfettiTime) >= 5000L)
                        showConfettiAnimation(1500L);
                }

            }
        } else if (discountShown) {
            // A full-version user never keeps a bar that is still up.
            hideDiscountBar(true);
        }
    }

    /**
     * Turns the current intent into pending launch state (launchListId, pendingTaskId,
     * pendingLocationId and the search and new-task flags) that onResume and its post-layout
     * listener act on. It runs from onCreate, onNewIntent and onResume, so it ends by dropping the
     * extras: a later run on the same intent finds no extras and leaves that state alone, while
     * the action checks still run again.
     */
    private void handleLaunchIntent() {
        if (getIntent() != null) {
            try {
                // Any failure reading the action leaves launchAction null, which skips the
                // launcher check.
                launchAction = getIntent().getAction();
            } catch (Exception e) {
                launchAction = null;
            }
        }

        // A launcher start (MAIN with LAUNCHER category) sets firstLaunch, which lets onResume
        // reopen the last edited task, and removes the category so it counts once.
        if (launchAction != null && launchAction.equals(Intent.ACTION_MAIN)) {
            if (getIntent() != null && getIntent().getCategories() != null) {
                for (String category : getIntent().getCategories()) {
                    if (category != null && category.equals(Intent.CATEGORY_LAUNCHER)) {
                        firstLaunch = true;
                        getIntent().removeCategory(category);
                    }
                }

            }
        }

        // An explicit list id sent with the intent.
        if (getIntent() != null && getIntent().hasExtra(launchToShowListExtra))
            launchListId = getIntent().getExtras().getString(launchToShowListExtra);

        // A widget new-task request overrides any list id with the list of type 2; the post-layout
        // listener in onResume then creates the task.
        if (getIntent() != null && getIntent().hasExtra(newTaskFromWidgetExtra)) {
            launchListId = A2DOApplication.getTodoDAO().getTaskListByType(2).getId();
            openNewTaskFromWidget = true;
        }

        // App shortcut actions report their use on API 25 and up, where ShortcutManager exists,
        // and target the list of type 2, 3 or 1; the search shortcut also requests search.
        if (getIntent() != null && getIntent().getAction() != null && "com.quadalix.seltania.appshortcuts.SHOW_TODAY".equals(getIntent().getAction())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                getSystemService(ShortcutManager.class).reportShortcutUsed("today");
            }
            TaskList cal = A2DOApplication.getTodoDAO().getTaskListByType(2);
            if (cal != null)
                launchListId = cal.getId();

        } else if (getIntent() != null && getIntent().getAction() != null && "com.quadalix.seltania.appshortcuts.SHOW_STARRED".equals(getIntent().getAction())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                getSystemService(ShortcutManager.class).reportShortcutUsed("starred");
            }
            TaskList cal = A2DOApplication.getTodoDAO().getTaskListByType(3);
            if (cal != null)
                launchListId = cal.getId();
        } else if (getIntent() != null && getIntent().getAction() != null && "com.quadalix.seltania.appshortcuts.SEARCH".equals(getIntent().getAction())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                getSystemService(ShortcutManager.class).reportShortcutUsed("search");
            }
            TaskList cal = A2DOApplication.getTodoDAO().getTaskListByType(1);
            searchRequested = true;
            if (cal != null)
                launchListId = cal.getId();
        }

        // Alarm and location extras are checked on every intent; a location extra overrides
        // launchListId with the list of type 1.
        handleAlarmIntent();
        handleLocationIntent();

        // The badge search type arrives as a string extra and is parsed with Integer.parseInt.
        if (getIntent() != null && getIntent().hasExtra(widgetBadgeSearchTypeExtra)) {
            int searchType = Integer.parseInt(getIntent().getExtras().getString(widgetBadgeSearchTypeExtra));

            TaskList cal = A2DOApplication.getTodoDAO().getTaskListByType(1);
            pendingSearchMetaData = new SearchMetaData();
            searchRequested = true;
            // Types 0 and 8 to 10 turn search off; type 2 opens list type 2 without search; 1, 3,
            // 4 and 5 set a type query; 6 and 7 set a '*' query with date bounds; any other value
            // keeps search on with an empty query.
            switch (searchType) {
                case 0:
                case 8:
                case 9:
                case 10:
                    searchRequested = false;// do nothing
                    break;
                case 1://overdue
                    pendingSearchMetaData.setSearchString("type: overdue");
                    break;
                case 2://today
                    searchRequested = false;
                    cal = A2DOApplication.getTodoDAO().getTaskListByType(2);
                    break;
                case 3:
                    pendingSearchMetaData.setSearchString("type: anytoday OR anytomorrow");
                    break;
                case 4://hiprio
                    pendingSearchMetaData.setSearchString("type: hiprio");
                    break;
                case 5://starred
                    pendingSearchMetaData.setSearchString("type: starred");
                    break;
                case 6:
                    pendingSearchMetaData.setSearchString("*");
                    pendingSearchMetaData.setDateFrom(3L);
                    pendingSearchMetaData.setDateTo(1L);
                    break;
                case 7:
                    pendingSearchMetaData.setSearchString("*");
                    pendingSearchMetaData.setDateFrom(1L);
                    pendingSearchMetaData.setDateTo(2L);
                    break;
                default:
                    break;
            }

            // Every badge type ends on the list of type 1 except type 2.
            if (cal != null)
                launchListId = cal.getId();
        }

        // Extras are dropped so the same intent is not handled twice when onResume calls this
        // again after onCreate or onNewIntent.
        if (getIntent() != null) {
            getIntent().replaceExtras((Bundle) null);
        }
    }

    /**
     * Stores the task id of an alarm or task intent in pendingTaskId for onResume to open; when an
     * alarm id is also present the task's nagging alarm is cancelled first. Returns whether a task
     * id was found; handleLaunchIntent does not use the result.
     */
    private boolean handleAlarmIntent() {
        if (getIntent() != null && getIntent().hasExtra(taskIdExtra)) {
            String taskID = getIntent().getExtras().getString(taskIdExtra);

            if (getIntent().hasExtra(alarmIdExtra)) {
                Task forClearingAlarm = A2DOApplication.getTodoDAO().getTaskById(taskID);
                if (forClearingAlarm != null) {
                    AlertsManager.cancelNaggingAlarm(forClearingAlarm);
                }
            }

            // Logging is wrapped so a failure in it cannot stop pendingTaskId from being set.
            try {
                Log.info("Alarm Viewer", "Got alarm for task ID: " + taskID + "(" + getIntent().getStringExtra(alarmIdExtra) + ")");
            } catch (Exception e) {
                e.printStackTrace();
            }

            pendingTaskId = taskID;

            return true;
        }
        return false;
    }

    /**
     * A location intent opens the list of type 1 and requests search; the post-layout listener in
     * onResume turns pendingLocationId into a 'locations: <id>' query.
     */
    private boolean handleLocationIntent() {
        if (getIntent() != null && getIntent().hasExtra(locationIdExtra)) {
            TaskList cal = A2DOApplication.getTodoDAO().getTaskListByType(1);
            if (cal != null)
                launchListId = cal.getId();

            pendingLocationId = getIntent().getExtras().getString(locationIdExtra);
            searchRequested = true;
            return true;
        }
        return false;
    }

    /**
     * Builds one single-line, start-aligned title view; onCreate adds two, since a TextSwitcher
     * animates between a pair of children.
     */
    @NonNull
    private TextView createToolbarTitleView() {
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.START);
        textView.setMaxLines(1);
        textView.setTextAppearance(this, R.style.ToolbarTitleTextApperance);
        return textView;
    }

    /**
     * Opens the batch options sheet for the active fragment's selected tasks. An open calendar
     * sheet is hidden first and the batch sheet waits 280 ms for it; with no delay the work is
     * still posted, so it runs after the current message.
     */
    @UiThread
    private void startBatchEdit() {
        boolean needsDelay = false;
        if (calendarSheetShown) {
            hideCalendarSheet();
            needsDelay = true;
        }

        mainHandler.postDelayed(() -> {
            if (taskBatchOptionsSheetFrameLayout != null) {
                taskBatchOptionsSheetFrameLayout.setBatchSheetListener(this);
                getActiveTaskFragment().getSelectedTasks(selectedTasks -> taskBatchOptionsSheetFrameLayout.setSelectedTasks(selectedTasks));
                taskBatchOptionsSheetFrameLayout.show();
                toolbarTextSwitcher.setText(getString(R.string.batch_edit_title));
            }
        }, needsDelay ? 280L : 0L);
    }

    /**
     * Ends batch edit in the fragment, restores the toolbar title to the current list's title and
     * hides the sheet; currentTaskList must be non-null here.
     */
    private void exitBatchEdit() {
        getActiveTaskFragment().endBatchEdit();
        toolbarTextSwitcher.setText(currentTaskList.getTitle());
        taskBatchOptionsSheetFrameLayout.hide();
    }

    /**
     * Opens the search action view once, keeping its text: the query is read before expanding and
     * set again with submit afterwards, so the active fragment searches on it.
     */
    private void expandSearchView() {

        if (!searchExpanded) {
            searchExpanded = true;
            String currentTextInSearchView = searchView.getQuery().toString();
            searchView.setIconified(false);
            // The hint shows the current list's title.
            searchView.setQueryHint(getCurrentTaskList().getTitle());

            if (!MenuItemCompat.isActionViewExpanded(searchMenuItem))
                MenuItemCompat.expandActionView(searchMenuItem);

            searchView.setQuery(currentTextInSearchView, true);
        }
    }

    /**
     * Creates the overlay on first use and returns the same one after.
     */
    private SyncOverlay getSyncOverlay() {
        if (syncOverlay == null)
            syncOverlay = new SyncOverlay(this);

        return syncOverlay;
    }

    /**
     * Closes the calendar sheet and shows the toolbar actions again; the sheet gets a null
     * listener in place of this activity together with the active search.
     */
    @UiThread
    private void hideCalendarSheet() {
        if (calendarSheetFrameLayout != null && calendarSheetShown) {
            calendarSheetShown = false;
            ViewUtils.setToolbarActionsVisible(tasksTopBar, true);
            calendarSheetFrameLayout.setup(null, getActiveTaskFragment().getActiveSearchMetaData());
            calendarSheetFrameLayout.hide();
        }
    }

    /**
     * Collapses the action view only when it is expanded and searchExpanded is set, then clears
     * focus and re-submits the current text, so the fragment re-runs the query after the collapse.
     */
    private void collapseSearchView() {
        String currentTextInSearchView = searchView.getQuery().toString();

        if (searchMenuItem != null && MenuItemCompat.isActionViewExpanded(searchMenuItem) && searchExpanded)
            MenuItemCompat.collapseActionView(searchMenuItem);

        searchView.setFocusable(true);
        searchView.clearFocus();
        searchView.setQuery(currentTextInSearchView, true);
    }

    private boolean isProjectViewShown() {
        return projectViewShown;
    }

    /**
     * Marks the window secure while the current list needs unlocking and clears the mark
     * otherwise; with no current list the flag stays as it was.
     */
    private void updateAuthLocks() {
        if (currentTaskList != null && AuthManager.INSTANCE.requiresUnlock(currentTaskList))
            AuthManager.setSecureWindow(this, true);
        else if (currentTaskList != null)
            AuthManager.setSecureWindow(this, false);
    }

    /**
     * Called for backup start and stop events so the spinner appears or is dismissed.
     */
    private void onBackupStateChanged() {
        updateBackupProgressDialog();
    }

    /**
     * Runs when the search action view collapses: un-expands the view, puts the fragment back in
     * filter mode, clears focus and slides the scope bar out. It always returns false, so the
     * collapse listener goes on to update navigation and lets the collapse proceed.
     */
    private boolean resetSearchState() {
        if (!collapsingSearch) {
            collapsingSearch = true;

            if (searchExpanded) {
                searchExpanded = false;
                searchView.setIconified(true);
            }

            // setTaskFilterMode also copies the fragment's search string back into the view and
            // may request a calendar refresh.
            setTaskFilterMode(true);

            searchView.setFocusable(true);
            searchView.clearFocus();
            animateSearchBarOut(true);

            collapsingSearch = false;
        }
        return false;
    }

    /**
     * Slides the scope bar in, then waits for the SearchView's first real layout to run a 250 ms
     * circular reveal from the search menu item.
     */
    private void animateSearchViewIn() {
        animateSearchBarIn(true);

        searchView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A zero rectangle means the view has no size yet, so the listener keeps waiting.
                if (left == 0 && top == 0 && right == 0 && bottom == 0)
                    return;

                // One-shot listener: removed before animating so later layouts do not replay the
                // reveal.
                searchView.removeOnLayoutChangeListener(this);

                // Any failure building the reveal just skips the animation.
                try {
                    SupportAnimator animator = ViewAnimationUtils.createCircularRevealFromMenuItem(searchView, R.id.v2_action_tasks_search, MainAppActivity.this);
                    animator.setDuration(250);
                    animator.start();

                } catch (Exception e) {
                    // No animation for you
                }
            }
        });
    }

    /**
     * Called once from onCreate. The calendar subject and the disposable container are created
     * first, because setupToolbar and subscribeToEvents add to them. Slider moves reach the lists
     * panel and active fragment only while the offset points into the start panel, and on phones
     * the add button follows the center panel.
     */
    private void initSlider() {
        calendarRefreshSubject = PublishSubject.create();
        disposables = new CompositeDisposable();
        //Setup the all important toolbar
        setupToolbar();

        applyPanelElevations();

        subscribeToEvents();

        mirroredSlider = ViewUtils.isRtl(mainSlider);

        density = getResources().getDisplayMetrics().density;

        if (mainSlider != null) {

            // LATEST backpressure keeps only the newest slider position when the consumer lags,
            // dropping older ones.
            mainSlider.getSliderObservable()
                    .toFlowable(BackpressureStrategy.LATEST)
                    .subscribe((mainSliderUpdateData) -> {
                        int dx = mainSliderUpdateData.leftPosition;
                        int maxDx = mainSlider.getStartPanelWidth();
                        View slidingView = mainSliderUpdateData.view;

                        // && binds tighter than ||, so this reads (not mirrored and dx >= 0) or
                        // (mirrored and dx <= 0), the start-panel side in each direction.
                        if (!mirroredSlider && (dx >= 0) || (mirroredSlider && (dx <= 0))) {
                            if (listsPanel != null) {
                                listsPanel.onSliderMoved(slidingView, dx, maxDx);
                            }

                            if (getActiveTaskFragment() != null)
                                getActiveTaskFragment().onSliderMoved(slidingView, dx, maxDx);
                        }

                        // On phones the add button moves only when the center panel slides toward
                        // the end side; e.g. left-to-right, dx = -120 shifts it by -120 while dx =
                        // 40 keeps it at 0.
                        if (!isTablet)
                            if (mirroredSlider) {
                                if (dx <= 0)
                                    btnAddNewTask.setTranslationX(0.0F);
                                else
                                    btnAddNewTask.setTranslationX(dx);
                            } else {
                                // Slide Add New Task button smoothly along with panel (left side)
                                if (dx >= 0) {
                                    btnAddNewTask.setTranslationX(0.0F);
                                } else {
                                    btnAddNewTask.setTranslationX(dx);
                                }
                            }
                    }, (e) -> Log.error("BUS", "Slider error: " + e));

            // Only the end panel's visibility is passed on, to the side panel fragment.
            mainSlider.setSliderPanelVisibilityCallback((panel, visible) -> {
                if (panel == SliderPanel.PANEL_END && sidePanelFragment != null)
                    sidePanelFragment.setPanelVisible(visible);
            });

            mainSlider.setSliderStateCallback(new MainSliderFrameLayout.SliderStateCallback() {
                @Override
                @DebugLog
                public void onSliderStateChanged(SliderState sliderState) {
                    // The task list accepts touches unless the end panel is showing, on a phone or
                    // in tablet portrait.
                    getActiveTaskFragment().setInteractive(sliderState != SliderState.PHONE_SHOWING_END && sliderState != SliderState.TABLET_PORTRAIT_SHOWING_END);
                }

                @Override
                public void onSliderOpened() {
                    // While the slider is open the task list is not interactive; onSliderClosed
                    // restores both flags.
                    if (listsPanel != null)
                        listsPanel.setSliderOpen(true);

                    if (sidePanelFragment != null)
                        sidePanelFragment.onSliderExpandedChanged(true);

                    if (getActiveTaskFragment() != null) {
                        getActiveTaskFragment().setSliderOpen(true);
                        getActiveTaskFragment().setInteractive(false);
                    }
                }

                @Override
                public void onSliderClosed() {
                    if (listsPanel != null)
                        listsPanel.setSliderOpen(false);

                    if (sidePanelFragment != null)
                        sidePanelFragment.onSliderExpandedChanged(false);

                    if (getActiveTaskFragment() != null) {
                        getActiveTaskFragment().setSliderOpen(false);
                        getActiveTaskFragment().setInteractive(true);
                    }
                }
            });

            getWindow().setBackgroundDrawable(null);
        }
    }

    /**
     * Refreshes the three scope buttons. Add/update shows the update icon only for a smart list
     * outside the project view; the date icon shows selected only when both date bounds are
     * nonzero; the scope button is dimmed to alpha 100 of 255 when disabled in the project view or
     * when search is limited to this list.
     */
    private void updateSearchScopeIcons() {
        // Setup 'Search Scope' icons: Create New List
        if (currentTaskList != null && currentTaskList.isSmartList() && !isProjectViewShown()) {
            btnSearchScopeAddUpdate.setImageResource(R.drawable.vector_searchscopeupdatesmartlist_normal);
        } else
            btnSearchScopeAddUpdate.setImageResource(R.drawable.vector_searchscopenewsmartlist_normal);

        // Setup 'Search Scope' icons: Select Date Filter
        if ((getActiveTaskFragment().getActiveSearchMetaData() != null) && (getActiveTaskFragment().getActiveSearchMetaData().getDateFrom() != 0L) && (getActiveTaskFragment().getActiveSearchMetaData().getDateTo() != 0L))
            btnSearchScopeDynamicDate.setImageResource(R.drawable.vector_searchscopedatefilter_selected);
        else
            btnSearchScopeDynamicDate.setImageResource(R.drawable.vector_searchscopedatefilter_normal);

        if (projectViewShown) {
            btnSearchScopeScope.setEnabled(false);
            btnSearchScopeScope.setImageAlpha(100);
        } else {
            btnSearchScopeScope.setEnabled(true);
            if (A2DOApplication.getSettings().isSearchScopeThisListOnly())
                btnSearchScopeScope.setImageAlpha(100);
            else
                btnSearchScopeScope.setImageAlpha(255);
        }
    }

    /**
     * In the project view the toolbar shows a tinted back arrow and its actions; elsewhere both
     * are hidden. The arrow's tap reaches handleToolbarMenuItem as id 0.
     */
    private void updateToolbarNavigation() {
        if (isProjectViewShown()) {
            ViewUtils.setToolbarActionsVisible(tasksTopBar, true);
            RTMaterialDesignHelper.setTintedNavigationIcon(tasksTopBar, R.drawable.vector_arrow_back, R.color.v2_appbar_editor_main_actionstint);
        } else {
            ViewUtils.setToolbarActionsVisible(tasksTopBar, false);
            tasksTopBar.setNavigationIcon(null);
        }
    }

    /**
     * Makes sure the database has its system groups and lists before anything reads them. A
     * missing list of type 1 marks a fresh database: default preferences are written, system and
     * demo lists created and the first setup announced. Every run upgrades the settings schema and
     * runs maintenance.
     */
    private void setupDatabase() {
        Log.infoToFile(true, "DEBUG", "Setup 2Do Database");

        // Setup all defaults
        TodoDAO dao = A2DOApplication.getTodoDAO();

        boolean show = false;

        // make sure all the system lists exist
        try {
            // ensureDefaultGroups reports whether groups were created; a true result posts the
            // first-time event at the end.
            show = SystemListUtils.ensureDefaultGroups(dao);
        } catch (Exception e) {
            // An SQLite error ends the app after a toast, by finishing all its activities and
            // exiting the process; any other exception is rethrown.
            if (e.toString().contains("SQLITE_ERROR"))
            {
                Toast.makeText(this, "Database seems to be corrupt or missing. Please re-install 2Do", Toast.LENGTH_LONG).show();
                finishAffinity();
                System.exit(0);
            } else
                throw e;
        }

        // set up defaults, typically only when app starts for the first time or when a database is freshly installed.
        if (dao.getTaskListByType(1) == null) {
            Log.infoToFile(true, "DEBUG", "SETTING UP DEFAULTS");

            // Setup some default preferences
            AppSettings.setBooleanSetting(this, R.string.prefs_grouped_datesl, true);
            AppSettings.setBooleanSetting(this, R.string.prefs_show_overdue_in_today, true);
            AppSettings.setBooleanSetting(this, R.string.prefs_starred_above_hiprio, true);
            AppSettings.setBooleanSetting(this, R.string.prefs_show_overdue_in_today, true);
            AppSettings.setBooleanSetting(this, R.string.prefs_show_in_red, true);
            AppSettings.setBooleanSetting(this, R.string.prefs_show_ongoing_notification, true);
            AppSettings.setStringSetting(this, R.string.prefs_focus_filter, "0");
            AppSettings.setStringSetting(this, R.string.prefs_alarm_sound, "a5");
            AppSettings.setStringSetting(this, R.string.prefs_autodelete_done_after, "0");
            AppSettings.setStringSetting(this, R.string.prefs_show_done_in_todos_interval, "7");

            //Friendly dates by default
            AppSettings.setBooleanSetting(this, R.string.v2_prefs_friendly_dates, true);
            //Searching only in current list by default
            AppSettings.setBooleanSetting(this, R.string.v2_prefs_search_scope_this_list_only, true);

            // Runs after the defaults are written so the upgrade sees them.
            DefaultsGenerator.upgradeSettingsSchema(this);

            //create system lists
            SystemListUtils.createSystemLists(dao);

            //create demo stuff
            DefaultsGenerator.generateDefaultLists(dao);
            RxBus.instance.post(new EventListsSetupFirstTime());
        } else {
            DefaultsGenerator.upgradeSettingsSchema(this);
        }

        // Runs on every launch, after defaults exist.
        A2DOApplication.getTodoDAO().runMaintenance();

        if (show) {
            RxBus.instance.post(new EventListsSetupFirstTime());
        }
    }

    /**
     * Finds the search item's SearchView and wires its expand, collapse, click, focus and text
     * listeners. Submitted text and focus gain search the active fragment at once, while typing
     * goes through an Rx chain; the scope bar starts hidden with no animation.
     */
    private void setupSearchView() {
        searchMenuItem = tasksTopBar.getMenu().findItem(R.id.v2_action_tasks_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setIconifiedByDefault(true);

        searchExpanded = false;
        animateSearchBarOut(false);

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            @DebugLog
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // resetSearchState always returns false, so the collapse is allowed and toolbar
                // navigation is refreshed.
                if (resetSearchState())
                    return false;
                else {
                    updateToolbarNavigation();
                    return true;
                }
            }

            @Override
            @DebugLog
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Expanding hides the navigation icon; collapsing brings it back through
                // updateToolbarNavigation.
                animateSearchViewIn();
                tasksTopBar.setNavigationIcon(null);
                return true;
            }
        });

        searchMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            @DebugLog
            public boolean onMenuItemClick(MenuItem item) {
                // Tapping the item opens search with focus and the keyboard.
                showSearch(true);
                return true;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            @DebugLog
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus with an empty query collapses search; gaining focus re-runs the
                // current query at once.
                if (!hasFocus) {
                    if (v == searchView && TextUtils.isEmpty(String.valueOf(searchView.getQuery()))) {
                        if (isSearchCollapsible())
                            collapseSearchView();
                    }
                } else
                    getActiveTaskFragment().search(String.valueOf(searchView.getQuery()), true);
            }
        });

        //handle key boards search button presses
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                getActiveTaskFragment().search(query, true);
                searchView.clearFocus();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returns true so the view does no default handling; typed text is handled by the
                // RxSearchView chain below.
                return true;
            }
        });

        // skip(1) drops the value RxSearchView emits on subscribe; throttleLast and debounce, both
        // 100 ms, cut a burst of keystrokes down to one search shortly after typing stops.
        disposables.add(RxSearchView.queryTextChanges(searchView)
                .skip(1L)
                .throttleLast(100L, TimeUnit.MILLISECONDS)
                .toFlowable(BackpressureStrategy.LATEST)
                .debounce(100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(CharSequence::toString)
                .subscribe((query) -> {
                    // Ignored until setupToolbar finishes; the flag passed is true when the view
                    // has focus, or when search is collapsed on a smart list.
                    if (searchReady)
                        getActiveTaskFragment().search(query, searchView.hasFocus() || (!searchExpanded && getCurrentTaskList().isSmartList()));
                }, (e) -> Log.error("SEARCH", "When trying to search: " + e)));
    }

    /**
     * Subscribes to the app bus in several streams. Most UI events are handled on the main thread
     * in one dispatcher; open-task and app-closed events have their own main-thread streams;
     * list-counter and task-change events run on an io thread. Calendar refresh requests are
     * filtered and debounced separately, and each stream goes into disposables, which onDestroy
     * disposes.
     */
    @DebugLog
    private void subscribeToEvents() {
        disposables.add(RxBus.instance.asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((o) -> {
                    try {
                    // The first matching instanceof wins, so a subtype must be tested before any
                    // supertype below it.
                    if (o instanceof EventCreateNewList) {
                        onEventCreateNewList((EventCreateNewList) o);
                    } else if (o instanceof EventDatabaseRestored) {
                        onEventDatabaseRestored((EventDatabaseRestored) o);
                    } else if (o instanceof EventListSelected) {
                        onEventListSelected((EventListSelected) o);
                    } else if (o instanceof EventSettingsNeeded) {
                        onEventSettingsNeeded((EventSettingsNeeded) o);
                    } else if (o instanceof EventTaskListShouldRefresh) {
                        onEventTaskListShouldRefresh((EventTaskListShouldRefresh) o);
                    } else if (o instanceof AbstractEventListType) {
                        onEventListType((AbstractEventListType) o);
                    } else if (o instanceof EventCloseTagsPanel) {
                        onEventCloseTagsPanel((EventCloseTagsPanel) o);
                    } else if (o instanceof EventSearchTextShouldClear) {
                        onEventSearchTextShouldClear((EventSearchTextShouldClear) o);
                    } else if (o instanceof EventTagSelection) {
                        onEventTagSelection((EventTagSelection) o);
                    } else if (o instanceof EventLocationSelection) {
                        onEventLocationSelection((EventLocationSelection) o);
                    } else if (o instanceof EventSyncType) {
                        onEventSyncType((EventSyncType) o);
                    } else if (o instanceof EventSyncNow) {
                        onEventSyncNow((EventSyncNow) o);
                    } else if (o instanceof EventPremiumPriceObtained) {
                        onPremiumPriceObtained((EventPremiumPriceObtained) o);
                    } else if (o instanceof EventCalendarClicked) {
                        onEventCalendarClicked((EventCalendarClicked) o);
                    } else if (o instanceof EventSummarySearch) {
                        onEventSummarySearch((EventSummarySearch) o);
                    } else if (o instanceof EventUpdateAppUI) {
                        onAppUiUpdated((EventUpdateAppUI) o);
                    } else if (o instanceof EventDatabaseBackupStarted) {
                        onBackupStateChanged();
                    } else if (o instanceof EventDatabaseBackupStopped) {
                        onBackupStateChanged();
                    }
                    } catch (Exception ex) {
                        // Handler exceptions are caught and logged here so the stream stays alive;
                        // an error reaching onError would end the subscription.
                        Log.error("BUS", "Main App Error: " + ex);
                    }
                }, (e) -> Log.error("BUS", "Main App Error: " + e)));

        disposables.add(RxBus.instance.asObservable()
                .filter(o -> o instanceof EventOpenTask)
                .map(o -> (EventOpenTask) o)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((eventOpenTask) -> onEventOpenTask(eventOpenTask), (e) -> Log.error("LOADING", "Error opening task: " + e)));

        // This stream runs on io, so its handlers post view work to mainHandler, as
        // onEventTaskType does.
        disposables.add(RxBus.instance.asObservable()
                .observeOn(Schedulers.io())
                .subscribe((o) -> {
                    if (o instanceof EventListCountersShouldRefresh)
                        onEventListCountsShouldRefresh((EventListCountersShouldRefresh) o);
                    else if (o instanceof AbstractEventTaskType)
                        onEventTaskType((AbstractEventTaskType) o);
                }, (e) -> Log.error("BUS", "Main App Error: " + e)));

        // Requests pass only while the phone sheet is open or on tablets; the 100 ms debounce
        // merges bursts, e.g. five requests within 50 ms give one refresh.
        disposables.add(calendarRefreshSubject
                .filter(refresh -> {
                    return (calendarSheetShown || isTablet);
                })
                .debounce(100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((refresh) -> refreshCalendarData(refresh), (e) -> Log.error("CALENDAR", "Calendar View Error: " + e)));


        disposables.add(RxBus.instance.asObservable()
                .filter(o -> o instanceof EventAppClosed)
                .map(o -> (EventAppClosed) o)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((eventAppClosed) -> onEventAppClosed(eventAppClosed), (e) -> Log.error("LOADING", "Error watching events: " + e)));
    }

    /**
     * Called by initSlider. The menu is inflated before setupSearchView, which looks the search
     * item up in it. The discount bar is placed hidden without animation, menu clicks and the back
     * arrow go through handleToolbarMenuItem, and the add button and sync bar are reset.
     */
    private void setupToolbar() {
        tasksTopBar.inflateMenu(R.menu.v2_phone_main_appbar);

        setupSearchView();

        updateToolbarNavigation();

        //Do this to set up the initial state of the discount bar
        hideDiscountBar(false);

        tasksTopBar.setOnMenuItemClickListener(item -> {
            return handleToolbarMenuItem(item.getItemId());
        });

        // Item id 0 stands for the navigation (back) button
        tasksTopBar.setNavigationOnClickListener(view -> {
            // The arrow only acts while the project view is open.
            if (isProjectViewShown())
                handleToolbarMenuItem(0);
        });

        btnAddNewTask.setBackgroundTintList(new ColorStateList(
                new int[][]{new int[]{0}},
                new int[]{getResources().getColor(R.color.v2_color_theme_bluegrey_primary)}
        ));

        syncProgressBar.setProgress(0.0F);
        syncProgressBar.setAlpha(1.0F);

        // Only now may query changes reach the fragment.
        searchReady = true;
    }

    /**
     * Snackbar on the slider when it exists, else a toast; stored so onPause can dismiss it.
     */
    private void showBackupInProgressMessage() {
        if (mainSlider != null) {
            snackbar = Snackbar.make(mainSlider, "Performing automatic backup. Please try again in a moment.", Snackbar.LENGTH_LONG);
            snackbar.show();
        } else {
            Toast.makeText(this, "Performing automatic backup. Please try again in a moment.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the calendar sheet once. Batch edit ends first and the sheet then waits 150 ms.
     * calendarSheetShown is set before the refresh request so that the subject's filter lets it
     * through.
     */
    @UiThread
    private void showCalendarSheet() {
        if (!calendarSheetShown) {
            calendarSheetShown = true;

            ViewUtils.setToolbarActionsVisible(tasksTopBar, false);

            boolean needsDelay = false;

            if (getActiveTaskFragment().isBatchEditing()) {
                exitBatchEdit();
                needsDelay = true;
            }

            calendarRefreshSubject.onNext(true);

            mainHandler.postDelayed(() -> {
                if (calendarSheetFrameLayout != null) {
                    calendarSheetFrameLayout.setup(this, getActiveTaskFragment().getActiveSearchMetaData());
                    calendarSheetFrameLayout.show();
                }
            }, needsDelay ? 150L : 0L);
        }
    }

    /**
     * Keeps the spinner in step with the backup and returns true only when it just created and
     * showed one. With no backup running any dialog is dismissed and the field cleared; with a
     * backup running a dialog is made only when the activity is visible and none exists, so
     * repeated calls never stack spinners.
     */
    @DebugLog
    private boolean updateBackupProgressDialog() {
        if (!A2DOApplication.getInstance().isBackingUpDatabase()) {
            // Auto-backup isn't running: get rid of the dialog
            if (backupProgressDialog != null && backupProgressDialog.isShowing()) {
                Log.debug("BACKUP", "Not performing any auto backup, dismissing");
                backupProgressDialog.dismiss();
            } else {
                Log.debug("BACKUP", "Not performing any auto backup, nothing to do, showing dialog? " + (backupProgressDialog != null));

            }

            backupProgressDialog = null;
            return false;
        }

        if (activityVisible && A2DOApplication.getInstance().isBackingUpDatabase() && backupProgressDialog == null) {
            backupProgressDialog = new ProgressDialog(this);
            backupProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            backupProgressDialog.setProgress(0);
            backupProgressDialog.setTitle(R.string.app_name);
            backupProgressDialog.setMessage(getString(R.string.performing_automatic_backup));
            backupProgressDialog.setCancelable(false);
            backupProgressDialog.show();
            return true;
        } else {
            Log.debug("BACKUP", "Won't show modal dialog " + (
                    "[activityIsVisible: "
                    + activityVisible
                    + ", backingUp: "
                    + A2DOApplication.getInstance().isBackingUpDatabase()
                    + ", showingAlert: "
                    + (backupProgressDialog != null)
                    + "]"));
            return false;
        }
    }

    /**
     * Snackbar on the slider when present, else a toast; stored so onPause can dismiss it.
     */
    private void showNoInternetMessage() {
        if (mainSlider != null) {
            snackbar = Snackbar.make(mainSlider, "You are not connected to the internet. Please try again later.", Snackbar.LENGTH_LONG);
            snackbar.show();
        } else {
            Toast.makeText(this, "You are not connected to the internet. Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offers a purchase when the CALDAV sync type is refused. Skipped while another dialog is up
     * or within 5000 ms of the last showing; e.g. two error events 2 s apart give one dialog.
     */
    private void showCalDavTrialDialog() {
        if (!dialogShowing && ((System.currentTimeMillis() - lastCalDavTrialTime) >= 5000L)) {
            lastCalDavTrialTime = System.currentTimeMillis();
            dialogShowing = true;

            new MaterialStyledDialog(this)
                    .setTitle(R.string.caldav_trial)
                    .setIcon(R.drawable.vector_dialog_storage)
                    .setHeaderColor(R.color.color_action_google)
                    .withDialogAnimation(true, Duration.DEFAULT)
                    .withDivider(true)
                    .withDarkerOverlay(false)
                    .setDescription(R.string.caldav_is_not_available_error_message)
                    .setPositiveButton(getString(R.string.buy_now), (dialog, which) -> {
                        dialogShowing = false;
                        if (!AppTools.isAppDebuggable())
                            Answers.getInstance().logCustom(new CustomEvent("CalDAV Trial Over").putCustomAttribute("Selection", "Purchase Now"));
                        A2DOApplication.getInstance().purchasePremium(this);
                    })
                    .setNegativeButton(getString(R.string.later), ((dialog, which) -> {
                        dialogShowing = false;
                        if (!AppTools.isAppDebuggable())
                            Answers.getInstance().logCustom(new CustomEvent("CalDAV Trial Over").putCustomAttribute("Selection", "Later"));
                    }))
                    .setCancelable(true)
                    .show();
        }
    }

    /**
     * Starts the sync service unless a backup is running or the network is down; each of those
     * shows a message instead.
     */
    private void startSyncNow() {
        Log.info("SYNC", "Start Sync Now");
        if (A2DOApplication.getInstance().isBackingUpDatabase()) {
            showBackupInProgressMessage();
        } else {
            if (AppTools.isNetworkAvailable(A2DOApplication.getInstance())) {
                A2DOApplication.getInstance().logEvent("Launching Sync Service");
                startService(new Intent(this, TaskSyncService.class));
            } else
                showNoInternetMessage();
        }
    }

    /**
     * Stops and drops any running confetti; does nothing when none runs.
     */
    private void dismissConfetti() {
        if (confettiManager != null) {
            confettiManager.terminate();
            confettiManager = null;
        }
    }

    /**
     * Posted from the calendar-clicked event; synchronized on the activity like the batch toggle
     * and the project view methods.
     */
    private synchronized void toggleCalendarSheet() {
        if (!calendarSheetShown) {
            showCalendarSheet();
        } else
            hideCalendarSheet();
    }

    /**
     * Starts or ends batch edit depending on the active fragment's state.
     */
    private synchronized void toggleBatchEdit() {
        if (!getActiveTaskFragment().isBatchEditing())
            startBatchEdit();
        else
            exitBatchEdit();
    }

    /**
     * Runs on create and on each configuration change: sets panel elevations and gives the lists
     * panel its partial and full widths. The widths are passed now and once more after the
     * coordinator's next layout by a one-shot listener, and a layout is requested to trigger it.
     */
    private void applyPanelElevations() {
        if (mainSlider != null) {
            taskListContainer.setElevation(getResources().getDimension(R.dimen.v2_mainlist_tasklist_elevation));

            if (rightPanel != null)
                rightPanel.setElevation(getResources().getDimension(R.dimen.v2_mainlist_rightpanel_elevation));

            discountVoucher.setElevation(getResources().getDimension(R.dimen.v2_mainlist_nav_elevation));
            searchScopeBar.setElevation(getResources().getDimension(R.dimen.v2_mainlist_nav_elevation));
            tasksTopBar.setElevation(getResources().getDimension(R.dimen.v2_mainlist_nav_elevation));
            topNavContainerPanel.setElevation(getResources().getDimension(R.dimen.v2_mainlist_nav_elevation));

            listsPanel.setPanelWidths(mainSlider.getStartPanelPartialWidth(), mainSlider.getStartPanelWidth());

            pinchZooomCoordinateLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    pinchZooomCoordinateLayout.removeOnLayoutChangeListener(this);
                    listsPanel.setPanelWidths(mainSlider.getStartPanelPartialWidth(), mainSlider.getStartPanelWidth());
                }
            });

            mainSlider.requestLayout();
        }
    }

    /**
     * Returns an empty result when no fragment is active, as after onDestroy clears the fragment
     * fields.
     */
    @Override
    public FetchedResultList<Task> getTaskResults() {
        if (getActiveTaskFragment() == null)
            return new FetchedResultList<>();
        return getActiveTaskFragment().getTaskResults();
    }

    /**
     * Checks, after a sync, whether the open project must close: its task is gone, now a normal
     * task (type 0), deleted, or newly completed. Completion is compared with the in-memory copy,
     * so a project already completed before the sync stays open.
     */
    public boolean shouldCloseProjectView() {
        Task projectTaskPreUpdate = isProjectViewShown() ? currentTask : null;

        if (isProjectViewShown() && (projectTaskPreUpdate != null)) {
            boolean originalState = projectTaskPreUpdate.isCompleted();

            Task projectTask = A2DOApplication.getTodoDAO().getTaskById(projectTaskPreUpdate.getId());

            return (projectTask == null || projectTask.getTaskType() == 0 || projectTask.isDeleted() || (projectTask.isCompleted() && !originalState));
        }

        return false;
    }


    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Builds the bundle restoreRestorableState reads: slider state, list, project and edited-task
     * ids, the child fragments' own bundles, the slider's instance state and the batch-edit flag.
     * With commitPrefs the same values also go to settings inside one beginBatch and flushEdits
     * pair, so restoreRestorableState(null) finds them on a cold start.
     */
    @Override
    @DebugLog
    public Bundle getRestorableState(boolean commitPrefs) {
        Log.info("DEBUG", "Saving app state...");
        Bundle bundle = new Bundle();

        if (commitPrefs)
            A2DOApplication.getSettings().beginBatch();

        if (mainSlider != null) {
            // Stored twice: as an int in the bundle and, with commitPrefs, as a slider state in
            // settings.
            bundle.putInt("MAIN_PHONE_SLIDER_POSITION", mainSlider.getCurrentSliderState().toValue());

            if (commitPrefs)
                A2DOApplication.getSettings().setSliderState(mainSlider.getCurrentSliderState());
        }

        if (getCurrentTaskList() != null) {
            bundle.putString("MAIN_PHONE_LAST_LIST_SELECTED", getCurrentTaskList().getId());

            if (commitPrefs) {
                A2DOApplication.getSettings().setLastSelectedList(getCurrentTaskList());
                Log.info("DEBUG", ".... list: " + getCurrentTaskList().getId());
            }
        }

        if (getCurrentTask() != null) {
            bundle.putString("MAIN_PHONE_LAST_PROJECT_SELECTED", getCurrentTask().getId());

            if (commitPrefs) {
                A2DOApplication.getSettings().setLastSelectedProject(getCurrentTask());
                Log.info("DEBUG", ".... project: " + getCurrentTask().getId());
            }
        } else {
            // With commitPrefs, no project is written as null, clearing any older saved project.
            if (commitPrefs)
                A2DOApplication.getSettings().setLastSelectedProject(null);
        }

        if (!TextUtils.isEmpty(editedTaskId)) {
            bundle.putString("MAIN_PHONE_LAST_TASK_EDITED", editedTaskId);

            if (commitPrefs) {
                A2DOApplication.getSettings().setLastEditedTaskId(editedTaskId);
                Log.info("DEBUG", ".... task edited: " + editedTaskId);
            }
        } else {
            // An empty id clears the saved edited task.
            if (commitPrefs)
                A2DOApplication.getSettings().setLastEditedTaskId("");
        }

        if (commitPrefs)
            A2DOApplication.getSettings().flushEdits();

        if (listsPanel != null)
            bundle.putBundle("MAIN_PHONE_LEFT_PANEL", listsPanel.getRestorableState(commitPrefs));

        if (getActiveTaskFragment() != null)
            bundle.putBundle("MAIN_PHONE_TASK_PANEL", getActiveTaskFragment().getRestorableState(commitPrefs));

        if (sidePanelFragment != null)
            bundle.putBundle("MAIN_PHONE_TAGS_PANEL", sidePanelFragment.getRestorableState(commitPrefs));

        if (mainSlider != null)
            bundle.putParcelable("MAIN_PHONE_SLIDER_PANEL", mainSlider.onSaveInstanceState());

        // getActiveTaskFragment must be non-null here; onDestroy calls this before it nulls the
        // fragment fields.
        bundle.putBoolean(batchEditingExtra, getActiveTaskFragment().isBatchEditing());

        return bundle;
    }

    @Override
    public Observable<Location> getLocationStream() {
        return locationSelectionSubject;
    }

    /**
     * Billing results (code 10002) go to the application first and reach super only when it does
     * not handle them. Other codes act only on RESULT_OK; any other result code, for any request,
     * is dropped without reaching super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //CASE FOR BILLING
        if (requestCode == 10002) {
            if (!A2DOApplication.getInstance().handleBillingResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PASSCODE_VALIDATE:
                    // After a passing PIN: with biometric lock every secured list is unlocked;
                    // otherwise only the current list, and only if it still needs unlocking.
                    AuthManager.INSTANCE.recordUnlockTime();
                    // Check if we're really done or not
                    if (AuthManager.isBiometricLockEnabled()) {
                        for (TaskList taskList : A2DOApplication.getTodoDAO().getTaskLists(false)) {
                            if (taskList.isSecured())
                                AuthManager.INSTANCE.unlockList(taskList.getId());
                        }
                    } else {
                        if (currentTaskList != null && currentTaskList.isSecured() && AuthManager.isLockEnabled() && AuthManager.INSTANCE.requiresUnlock(currentTaskList))
                            AuthManager.INSTANCE.unlockList(currentTaskList.getId());
                    }

                    // The window stops being secure and the unlock is announced on the bus.
                    AuthManager.setSecureWindow(this, false);
                    RxBus.instance.post(new EventAppUnlocked());
                    break;
                case REQUEST_CODE_CREATE_LOCATION:
                    // The location editor returns the new location as JSON; empty data means
                    // nothing was created.
                    String newLocationJSON = LocationAddEditActivity.getDataExtra(data);

                    if (!TextUtils.isEmpty(newLocationJSON)) {
                        Location newLocation = LocationsUtil.fillLocation(new Location(), newLocationJSON);
                        locationSelectionSubject.onNext(newLocation);
                    }
                    break;
                case REQUEST_CODE_PERMISSION_CHOOSER:
                    // After the permission screen returns, the picker flow runs again: it opens
                    // the location editor when permission is no longer declined, else asks again.
                    onPickerOpened();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The RTL flag is read again once the window is attached.
        mirroredSlider = ViewUtils.isRtl(mainSlider);
    }

    /**
     * Back goes through a priority chain, each step consuming the press: tablet slider, batch
     * edit, calendar sheet, the fragment, the phone end panel, the side panel, the search view,
     * the project view. Only when none applies is the press counted; a second counted press within
     * 10000 ms exits, e.g. presses at 0 s and 4 s exit, while at 0 s and 12 s the count restarts.
     */
    @Override
    @DebugLog
    public void onBackPressed() {
        if (isTablet && mainSlider.handleBackPressed())
            return;

        if (getActiveTaskFragment().isBatchEditing())
        {
            backPressCount = 0;
            exitBatchEdit();
            return;
        }

        if (calendarSheetShown) {
            hideCalendarSheet();
            return;
        }

        if (getActiveTaskFragment().handleBackPressed()) {
            backPressCount = 0;
            return;
        }

        // With the end panel showing on a phone, back closes it through the bus and is not counted
        // toward exit.
        if (mainSlider.getCurrentSliderState() == SliderState.PHONE_SHOWING_END) {
            RxBus.instance.post(new EventCloseTagsPanel());
        } else {
            if (sidePanelFragment.handleBackPressed()) {
                backPressCount = 0;
                return;
            }

            if (isSearchCollapsible()) {
                if (searchMenuItem != null && MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
                    backPressCount = 0;
                    collapseSearchView();
                    return;
                }
            }

            if (closeProjectView(true)) {
                backPressCount = 0;
                return;
            }

            // More than 10 s since the last counted press starts the count over.
            if (System.currentTimeMillis() - lastBackPressTime >= 10000L)
                backPressCount = 0;

            // Exit only on the second press within 10 seconds
            if (backPressCount + 1 >= 2) {
                backPressCount = 0;
                A2DOApplication.getInstance().onMainScreenExit();
                super.onBackPressed();
            }

            // Recorded after every counted press, including one that exits.
            lastBackPressTime = System.currentTimeMillis();
            backPressCount++;
        }
    }

    /**
     * Runs for configuration changes the activity handles itself: refreshes display metrics, RTL
     * and tablet flags, then re-applies elevations and panel widths.
     */
    @Override
    @DebugLog
    public void onConfigurationChanged(Configuration newConfig) {
        getResources().getConfiguration();
        super.onConfigurationChanged(newConfig);

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        mirroredSlider = ViewUtils.isRtl(mainSlider);

        isTablet = getResources().getBoolean(R.bool.isTabletVersion);

        applyPanelElevations();
    }

    /**
     * Order matters: views are bound before fragments are found, the slider gets its panel
     * providers before initSlider subscribes to it, and initSlider builds toolbar, search and bus
     * streams before setupDatabase may post events. The launch intent is read before state is
     * restored, and restore uses the saved bundle or, with none, the settings.
     */
    @Override
    @DebugLog
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHandler = new Handler(Looper.getMainLooper());
        isTablet = getResources().getBoolean(R.bool.isTabletVersion);

        Log.init();
        setContentView(R.layout.v2_main_app_activity);
        unbinder = ButterKnife.bind(this);

        listsPanel = (ListsPanelFragment) getSupportFragmentManager().findFragmentById(R.id.sliderPanelStart);
        taskListFragment = (TasksListFragment) getSupportFragmentManager().findFragmentById(R.id.taskListFragment);
        taskListFragment.setTaskListListener(this);
        projectViewFragment = (TasksListFragment) getSupportFragmentManager().findFragmentById(R.id.projectViewFragment);
        // The project fragment starts hidden, inactive and in project mode; showProjectView turns
        // it on.
        projectViewFragment.getContentView().setVisibility(View.GONE);
        projectViewFragment.deactivate();
        projectViewFragment.setProjectMode(true);
        sidePanelFragment = (SidePanelFragment) getSupportFragmentManager().findFragmentById(R.id.sliderPanelEnd);

        if (mainSlider != null) {
            mainSlider.setStartPanelProvider(listsPanel);
            mainSlider.setCenterPanelProvider(taskListFragment);
            mainSlider.setEndPanelProvider(sidePanelFragment);
        }

        rightPanel = (RightPanelFrameLayout) findViewById(R.id.sliderPanelRight);

        displayModeHud = (TasksListDisplayModeHUDFrameLayout) findViewById(R.id.v2_hud);
        displayModeHud.setPincher((GWPinchToZoomCoordinatorLayout) findViewById(R.id.pinchZoomCoordinatorLayout));
        displayModeHud.setDisplayHUDListener(this);

        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        toolbarTextSwitcher.addView(createToolbarTitleView());
        toolbarTextSwitcher.addView(createToolbarTitleView());

        // Taken from the system bundle only when no bundle is held yet.
        if (savedInstanceState != null && savedRestorableState == null)
            savedRestorableState = savedInstanceState.getBundle("MAIN_PHONE_FRAGMENT_BUNDLE");

        initSlider();

        firstLaunch = true;

        setupDatabase();
        A2DOApplication.getInstance().onMainScreenCreated();

        handleLaunchIntent();
        // A null bundle makes restoreRestorableState read the settings instead; the field is
        // cleared once used.
        restoreRestorableState(savedRestorableState);
        savedRestorableState = null;

        // Starts the change monitor; onDestroy and onEventAppClosed stop it.
        TaskSyncService.ReadyToSyncChangedDataMonitorThread.startMonitor(2);

        LocaleUtils.applySavedLocale(this);
    }

    /**
     * Creates a task in the current list, under the project when the project view is open, and
     * opens it in the editor. With the end panel open on a phone the tap only closes that panel;
     * read-only lists get a toast. The button stays disabled until onResume re-enables it,
     * blocking a second tap, and is re-enabled at once when creation fails.
     */
    @OnClick(R.id.v2_action_new_task)
    public void onCreateNewTask(FloatingActionButton view) {
        if (mainSlider != null && mainSlider.getCurrentSliderState() == SliderState.PHONE_SHOWING_END) {
            RxBus.instance.post(new EventCloseTagsPanel());
            return;
        } else if (!getCurrentTaskList().isEditable()) {
            Log.info("DEBUG", "Cannot add a new task, list is read-only: " + getCurrentTaskList().getTitle());
            Toast.makeText(this, getString(R.string.cannot_add_to_readonly_list), Toast.LENGTH_SHORT).show();
            return;
        }

        view.setEnabled(false);
        Task newTask = null;
        try {
            newTask = A2DOApplication.getTodoDAO().createNewTask(getCurrentTaskList(), isProjectViewShown() ? currentTask : null, false, false);
        } catch (Exception e) {
            Toast.makeText(MainAppActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        if (newTask != null) {
            startActivity(Bundler.taskEditorActivity().setTask(newTask).buildIntent(MainAppActivity.this));
        } else {
            Log.warn("DEBUG", "User list was NOT found!");
            view.setEnabled(true);
        }
    }

    /**
     * Disposes the bus subscriptions first, then captures state with settings written into
     * savedRestorableState while the fragment fields still exist, since getRestorableState reads
     * them. After that the slider's providers, drag helper, subject and callback are released and
     * the views unbound.
     */
    @Override
    @DebugLog
    protected void onDestroy() {
        super.onDestroy();

        Log.debug("DEBUG", "onDestroy MainAppActivity");

        disposables.dispose();

        savedRestorableState = getRestorableState(true);
        listsPanel = null;
        taskListFragment = null;
        sidePanelFragment = null;
        projectViewFragment = null;

        if (mainSlider != null) {
            mainSlider.setStartPanelProvider(null);
            mainSlider.setCenterPanelProvider(taskListFragment);
            mainSlider.setEndPanelProvider(sidePanelFragment);
            mainSlider.releaseDragHelper();
            mainSlider.releaseSubject();
            mainSlider.setSliderStateCallback(null);
        }

        try {
            // Unbinding errors are ignored.
            unbinder.unbind();
        } catch (Exception ignored) {

        }

        TaskSyncService.ReadyToSyncChangedDataMonitorThread.stopMonitor();
    }

    /**
     * Stops confetti, logs the tap outside debuggable builds and opens the upgrade screen.
     */
    @OnClick(R.id.discountContainer)
    public void onDiscountBarPressed(ViewGroup container) {
        dismissConfetti();
        if (!AppTools.isAppDebuggable())
            Answers.getInstance().logCustom(new CustomEvent("Discount Tapped"));

        startActivity(new Intent(MainAppActivity.this, UpgradeActivity.class));
    }

    /**
     * Stores now as the last discount shown date, then hides the bar with animation.
     */
    @OnClick(R.id.discountRemove)
    public void onDiscountBarRemovePressed(ImageView discountRemove) {
        if (!AppTools.isAppDebuggable())
            Answers.getInstance().logCustom(new CustomEvent("Discount Dismissed"));

        A2DOApplication.getSettings().setLastDiscountShownDate(System.currentTimeMillis());
        hideDiscountBar(true);
    }

    /**
     * On app close: resets the auth session, tells the list fragment and lists panel, marks the
     * app closed, stops the change monitor, requests a lock, marks auth done, resets the session
     * again and updates the secure-window flag for the current list.
     */
    @DebugLog
    public void onEventAppClosed(EventAppClosed appClosed) {
        AppTools.assertMainThread();
        AuthManager.INSTANCE.resetSession();

        if (taskListFragment != null)
            taskListFragment.onAppClosed();

        if (listsPanel != null)
            listsPanel.onAppClosed();

        A2DOApplication.getInstance().setAppClosed(true);

        TaskSyncService.ReadyToSyncChangedDataMonitorThread.stopMonitor();

        AuthManager.INSTANCE.requestLock();
        AuthManager.INSTANCE.setAuthDone(true);
        AuthManager.INSTANCE.resetSession();
        updateAuthLocks();
    }

    public void onEventCloseTagsPanel(EventCloseTagsPanel closeTagsPanel) {
        AppTools.assertMainThread();

        // Returns the slider to the center panel.
        if (mainSlider != null)
            mainSlider.setSliderState(SliderState.PHONE_SHOWING_CENTER, false);
    }

    public void onEventDatabaseRestored(EventDatabaseRestored dbRestored) {
        AppTools.assertMainThread();

        // After a restore the lists reload fully, then the list of type 1 is shown.
        listsPanel.reloadLists(ListRefreshReason.REQUIRES_FULL_RELOAD, () -> listsPanel.showListAdded(A2DOApplication.getTodoDAO().getTaskListByType(1)), true);
    }

    /**
     * Called on the io thread; posts a counter refresh tagged 'anycal' to the main thread 1500 ms
     * later.
     */
    @DebugLog
    public void onEventListCountsShouldRefresh(EventListCountersShouldRefresh refreshListCounters) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listsPanel != null)
                    listsPanel.filterByTags(Arrays.asList(new String[]{"anycal"}));
            }
        }, 1500L);
    }

    /**
     * Switches to the selected list as an update from elsewhere, not from sync, so an open project
     * may close.
     */
    @DebugLog
    public void onEventListSelected(EventListSelected selectCalEvent) {
        AppTools.assertMainThread();

        switchTaskList(
                selectCalEvent.getPreviousList(),
                selectCalEvent.getList(),
                selectCalEvent.isSelected(),
                AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_OTHER);
    }

    /**
     * Clears the typed search only while searching. On a smart list the other search settings and
     * the open search stay; on a normal list all metadata is cleared and search collapses. The
     * fragment then re-applies its search.
     */
    public void onEventSearchTextShouldClear(EventSearchTextShouldClear clearSearchText) {
        AppTools.assertMainThread();

        if (getActiveTaskFragment().isSearching()) {
            SearchMetaData searchMetaData = getActiveTaskFragment().getActiveSearchMetaData();

            if (searchMetaData != null)
                searchMetaData.setSearchString("");

            searchView.setQuery("", false);

            if (!getCurrentTaskList().isSmartList()) {
                getActiveTaskFragment().getActiveSearchMetaData().clearAll();
                collapseSearchView();
            }

            getActiveTaskFragment().applySearch();
        }
    }

    public void onEventSettingsNeeded(EventSettingsNeeded settings) {
        AppTools.assertMainThread();

        // CLEAR_TOP reuses a preferences screen already in the task stack instead of stacking a
        // new one.
        startActivity(Bundler.mainPreferencesActivity().intent(this).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Shows the list of type 1 and runs the summary's query there. Focus is blocked while the
     * query is set and search expands, then released and cleared, so search opens without the
     * keyboard.
     */
    public void onEventSummarySearch(EventSummarySearch searchFor) {
        AppTools.assertMainThread();

        listsPanel.showListAdded(A2DOApplication.getTodoDAO().getTaskListByType(1));
        searchView.setFocusable(false);

        if (!TextUtils.isEmpty(searchFor.getQuery())) {
            getSearchMetaData().setSearchString(searchFor.getQuery());
            searchView.setQuery(searchFor.getQuery(), false);
            expandSearchView();
            searchView.setFocusable(true);
            searchView.clearFocus();
            updateSearchScopeIcons();
            getActiveTaskFragment().applySearch();
        } else {
            searchView.setFocusable(true);
        }
    }

    public void onEventSyncNow(EventSyncNow syncNow) {
        startSyncNow();
    }

    public void onEventTaskListShouldRefresh(EventTaskListShouldRefresh taskListShouldRefresh) {
        AppTools.assertMainThread();
        // Only an empty list id or the display-mode preference key updates the HUD.
        if (TextUtils.isEmpty(taskListShouldRefresh.listId) || taskListShouldRefresh.listId.equals(getString(R.string.v2_prefs_display_mode))) {
            displayModeHud.setList(currentTaskList);
        }
    }

    @Override
    @DebugLog
    public void onNewIntent(Intent intent) {
        // A new intent replaces the old one and is parsed at once; the onResume that follows
        // parses it again, but its extras are already gone.
        super.onNewIntent(intent);

        if (Log.debugEnabled)
            Log.verbose("DEBUG", "onNewIntent MainAppActivity");

        AuthManager.INSTANCE.setAuthDone(true);
        setIntent(intent);
        handleLaunchIntent();
    }

    /**
     * Stops any update check, marks the activity hidden and dismisses a visible snackbar.
     */
    @Override
    @DebugLog
    public void onPause() {
        super.onPause();

        if (appUpdater != null) {
            appUpdater.stop();
            appUpdater = null;
        }

        activityVisible = false;

        Log.debug("DEBUG", "onPause MainAppActivity");

        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    /**
     * Long press opens quick add. The target list comes from getListForNewTask, given the current
     * list unless the 'always use' setting makes it choose alone. The parent is the current
     * project, except that with the setting on it is dropped when the chosen list differs from the
     * project's own list.
     */
    @OnLongClick(R.id.v2_action_new_task)
    @DebugLog
    public boolean onQuickAddNewTask(FloatingActionButton view) {
        TaskList calPassed = null;
        TaskList calToUse;
        String calendarID = "";
        String parentID = "";

        // Find out what the current calendar is
        calPassed = getCurrentTaskList();

        calToUse = getCurrentTaskList();

        Task lastTaskSelected = getCurrentTask();

        if (calToUse != null)
            calendarID = calToUse.getId();

        // calPassed becomes the project's own list when a project is current.
        if (lastTaskSelected != null)
            calPassed = A2DOApplication.getTodoDAO().getTaskListById(lastTaskSelected.getTaskListID());

        TaskList cal = null;

        if (A2DOApplication.getSettings().isAlwaysUseInQuickAdd()) {
            cal = A2DOApplication.getTodoDAO().getListForNewTask(null, lastTaskSelected, false);

            if (cal != null && calPassed != null && !cal.equals(calPassed))
                parentID = "";
            else
                // Use current selected parent
                if (lastTaskSelected != null) {
                    parentID = lastTaskSelected.getId();
                }
        } else {
            cal = A2DOApplication.getTodoDAO().getListForNewTask(calToUse, lastTaskSelected, false);

            // Use current selected parent
            if (lastTaskSelected != null) {
                parentID = lastTaskSelected.getId();
            }
        }

        // Missing values are sent as empty strings; the visible list id is passed apart from the
        // target list.
        startActivity(Bundler.quickAddActivity()
                .setList((cal != null) ? cal.getId() : "")
                .setProject(parentID)
                .setVisibleList(calendarID != null ? calendarID : "")
                .createIntent(MainAppActivity.this));

        return true;
    }

    @Override
    @DebugLog
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Does most launch work: re-enables the add button, re-reads the intent, ends a duplicate
     * launcher instance, shows sync progress or starts a first auto sync, then resolves pending
     * task and list ids. It restores a project view or closes one whose hide was deferred, reopens
     * an edited task, and runs PIN or walkthrough. Widget new-task and search requests wait for
     * the slider's next real layout, and that listener clears every launch flag.
     */
    @Override
    @DebugLog
    public void onResume() {
        super.onResume();

        Log.debug("DEBUG", "onResume MainAppActivity");

        btnAddNewTask.setEnabled(true);
        activityVisible = true;
        handleLaunchIntent();

        if (AppTools.hasLauncherIssue()) {
            if (AppTools.isDuplicateInstance()) {
                finishAffinity();
                System.exit(0);
            }
        }

        // A running sync gets the overlay; otherwise a first sync may start, with its flag stored
        // before starting so it happens once.
        if (A2DOApplication.getInstance().isSyncing() && !getSyncOverlay().isInProgress()) {
            getSyncOverlay().showProgress();
        } else if (canAutoSyncAfterSetup()) {
            // Set auto sync after setup ON
            A2DOApplication.getSettings().setAutoSyncedAfterSetup(true);
            startSyncNow();
        }

        Task restoredTask = null;

        if (pendingTaskId != null) {
            getIntent().removeExtra(taskIdExtra);

            restoredTask = A2DOApplication.getTodoDAO().getTaskById(pendingTaskId);

            // A found alarm task wins over any launch list; a task that is not a normal task (type
            // not 0) also becomes the project to show.
            if (restoredTask != null) {
                // Clear this!
                launchListId = null;

                if (restoredTask.getTaskType() != 0)
                    currentTask = restoredTask;
            }
        }

        // Check if we have been asked to launch to a specific calendar, typically set if the App was opened from a widget
        if (launchListId != null) {
            Log.debug("DEBUG", "Has Launch Cal");

            // Lookup errors are ignored and the restored list stays current.
            try {
                TaskList cal = A2DOApplication.getTodoDAO().getTaskListById(launchListId);

                if (cal != null)
                {
                    listsPanel.showListAdded(cal);
                    currentTaskList = cal;
                    firstLaunch = false;
                }
            } catch (Exception ignored) {
            }
        }

        // A project set by restore or alarm is shown over a freshly loaded list.
        if (currentTask != null && !isProjectViewShown()) {
            Log.debug("PROJECT", "A restored project task found, will restore: " + currentTask.getTitle());
            taskListFragment.loadList(getCurrentTaskList(), null, false);
            showProjectView(currentTask, true);
        } else if (isProjectViewShown() && pendingHideProject)
            closeProjectView(true);

        // Check if we have a last loaded task we were editing, if so re-open that
        if (firstLaunch || (restoredTask != null)) {
            // With no alarm task, the task saved as edited is reopened unless it was deleted.
            if (restoredTask == null) {
                if (!TextUtils.isEmpty(editedTaskId))
                    restoredTask = A2DOApplication.getTodoDAO().getTaskById(editedTaskId);
            }

            if (restoredTask != null && !restoredTask.isDeleted()) {
                Log.verbose("DEBUG", "A restored task being edited found, will restore: " + restoredTask.getTitle());
                RxBus.instance.post(new EventOpenTask(restoredTask.getId(), false));
            }
        }

        updateAuthLocks();
        boolean launchedAuthOrWalkthrough = false;

        // Biometric lock asks for the PIN on each resume without an unlocked session; the result
        // arrives in onActivityResult.
        if (AuthManager.isBiometricLockEnabled() && !AuthManager.INSTANCE.isSessionUnlocked())
        {
            startActivityForResult(
                    Bundler.pinLockActivity(PasswordManipulationPhase.AUTHENTICATION_FINISH_ON_BACK)
                            .setMarkListUnlocked(currentTaskList != null ? currentTaskList.getId() : "")
                            .toIntent(this), REQUEST_CODE_PASSCODE_VALIDATE);
            launchedAuthOrWalkthrough = true;
        } else {
            // With the normal lock, a secured list that still needs unlocking, the inbox and smart
            // lists reload their tasks.
            if (AuthManager.isLockEnabled() && (currentTaskList != null)) {
                boolean localPasscodeCheck = (currentTaskList.isSecured() && AuthManager.INSTANCE.requiresUnlock(currentTaskList)) ||
                        SystemListUtils.isInboxList(currentTaskList) ||
                        currentTaskList.isSmartList() ;

                if (localPasscodeCheck)
                    getActiveTaskFragment().loadTasks(new TaskLoadingDataset(4, false, "Privacy in onResume"), true);
            } else if (!A2DOApplication.getSettings().isHasShownWalkthrough()) {
                // Check if time to show user initial walkthrough to get familiarized with the App
                A2DOApplication.getSettings().setHasShownWalkthrough(true);
                startActivity(new Intent(this, WalkthroughActivity.class));
                launchedAuthOrWalkthrough = true;
            }
        }

        // Copied into a final local for use inside the listener.
        final boolean authOrWalkthroughStarted = launchedAuthOrWalkthrough;
        mainSlider.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Layouts with no size are skipped; the listener removes itself on the first real
                // one.
                if (left == 0 && top == 0 && right == 0 && bottom == 0)
                    return;

                mainSlider.removeOnLayoutChangeListener(this);

                // if user is coming from launching a widget... open a new task

                if (openNewTaskFromWidget) {
                    // A widget new task closes any project view first, then follows the same
                    // read-only check and creation as the add button.
                    closeProjectView(true);
                    if (!getCurrentTaskList().isEditable()) {
                        Log.info("DEBUG", "Cannot add a new task, list is read-only: " + getCurrentTaskList().getTitle());
                        Toast.makeText(MainAppActivity.this, getString(R.string.cannot_add_to_readonly_list), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Task newTask = null;
                    try {
                        newTask = A2DOApplication.getTodoDAO().createNewTask(getCurrentTaskList(), isProjectViewShown() ? currentTask : null, false, false);
                    } catch (Exception e) {
                        Toast.makeText(MainAppActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    if (newTask != null) {
                        startActivity(Bundler.taskEditorActivity().setTask(newTask).buildIntent(MainAppActivity.this));
                    } else {
                        Log.warn("DEBUG", "User list was NOT found!");
                    }
                }

                // Set up searching if requested
                if (searchRequested) {
                    // Enable searching
                    showSearch(!authOrWalkthroughStarted);

                    // After 1000 ms, and only if no PIN or walkthrough screen started, the view
                    // gets focus and the keyboard, a pending location becomes a 'locations:'
                    // query, and pending badge metadata is copied in and applied.
                    mainHandler.postDelayed(() -> {
                        if (getActiveTaskFragment() != null && searchView != null) {
                            if (!authOrWalkthroughStarted) {
                                searchView.requestFocus();
                                ViewUtils.showSoftKeyboard(MainAppActivity.this, searchView);

                                if (pendingLocationId != null && !TextUtils.isEmpty(pendingLocationId))
                                    searchView.setQuery("locations: " + pendingLocationId.trim(), true);

                                pendingLocationId = null;

                                SearchMetaData searchMetaData = null;

                                searchMetaData = getActiveTaskFragment().getActiveSearchMetaData();

                                if ((pendingSearchMetaData != null) && (searchMetaData != null)) {
                                    searchMetaData.copyValuesFrom(pendingSearchMetaData);
                                    searchView.setQuery(searchMetaData.getSearchString(), false);
                                    searchView.requestFocus();
                                    updateSearchScopeIcons();
                                    getActiveTaskFragment().applySearch();
                                }
                            }
                        }

                        // Cleared even when auth started, so a badge search is not tried again
                        // later.
                        pendingSearchMetaData = null;
                    }, 1000L);
                } else
                {
                    pendingLocationId = null;
                }

                // Launch state is consumed here once, whatever ran above.
                pendingTaskId = null;
                launchListId = null;
                firstLaunch = false;
                searchRequested = false;
                openNewTaskFromWidget = false;
                editedTaskId = null;
            }
        });

        mainSlider.requestLayout();

        // Tablets refresh and show the right panel's calendars; phones restore a calendar sheet
        // left open.
        if (isTablet) {
            calendarRefreshSubject.onNext(true);

            if (rightPanel != null) {
                rightPanel.setCalendarListener(this, getActiveTaskFragment().getActiveSearchMetaData());
                rightPanel.show();
            }
        } else {
            if (calendarSheetShown)
                calendarSheetFrameLayout.restore();
        }

        // The discount check runs 1000 ms after resume.
        mainHandler.postDelayed(() -> showPremiumDiscountIfNeeded(), 1000L);

        // The update check runs only when no backup prompt was scheduled, so the two never
        // compete.
        if (!maybeShowBackupPrompt())
            checkForAppUpdate();

        A2DOApplication.getInstance().onMainScreenResumed();
    }

    /**
     * Reuses a state captured in onDestroy; otherwise takes a fresh snapshot, which also writes
     * settings.
     */
    @Override
    @DebugLog
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBundle("MAIN_PHONE_FRAGMENT_BUNDLE", (savedRestorableState != null) ? savedRestorableState : getRestorableState(true));
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSearchRequested() {
        // Opens search with focus; returns true so no default search UI starts.
        showSearch(true);

        return true;
    }

    /**
     * Saves the current search as a smart list. Outside the project view a current smart list is
     * updated; otherwise a new list is built, tied to the current list when search is limited to
     * it. The title is an existing similar title or the raw query, looked up after the query is
     * turned into a readable label.
     */
    @OnClick(R.id.searchScopeAddUpdate)
    public void onSearchScopeAddOrUpdatePressed(ImageView view) {
        SearchMetaData searchMetaData = getActiveTaskFragment().getActiveSearchMetaData();

        if (searchMetaData != null) {

            // A blank query is stored as '*'.
            if (searchMetaData.getSearchString().trim().length() == 0)
                searchMetaData.setSearchString("*");

            TaskList cal = null;
            if (currentTaskList.isSmartList() && !isProjectViewShown()) {
                if (Log.debugEnabled)
                    Log.verbose("SEARCH", "Update existing smart list: " + searchMetaData.getSearchString());
                cal = currentTaskList;
            } else {
                if (Log.debugEnabled)
                    Log.verbose("SEARCH", "Creating new smart list: " + searchMetaData.getSearchString());
                // The new list stays marked initializing while its colors, sort and scope are set.
                cal = new TaskList(true);
                cal.setInitializing(true);
                cal.setRedColor(0x99);
                cal.setGreenColor(0x6e);
                cal.setBlueColor(0x9c);
                cal.setSortBy(1);
                // Default to ASC
                cal.setSortOrder(0);

                // Scope is set only for a visible, non-system, non-Today current list with search
                // limited to this list; starred, done and scheduled lists get fixed ids, any other
                // the list's own id.
                if (!currentTaskList.isHidden() && !SystemListUtils.isSystemList(currentTaskList) && A2DOApplication.getSettings().isSearchScopeThisListOnly() && !SystemListUtils.isTodayList(currentTaskList)) {
                    if (SystemListUtils.isStarredList(currentTaskList)) {
                        cal.setSmartSearchCalUID("STARREDCAL");
                    } else if (SystemListUtils.isDoneList(currentTaskList)) {
                        cal.setSmartSearchCalUID("DONECAL");
                    } else if (SystemListUtils.isScheduledList(currentTaskList)) {
                        cal.setSmartSearchCalUID("SCHEDULEDCAL");
                    } else {
                        cal.setSmartSearchCalUID(currentTaskList.getId());
                    }
                }

                cal.setInitializing(false);
            }

            if (cal != null) {
                cal.setSmartRangeFrom(searchMetaData.getDateFrom());
                cal.setSmartRangeTo(searchMetaData.getDateTo());
                cal.setSmartSearchSoundex((searchMetaData.isSoundexON()) ? 1 : 0);
                cal.setSmartRangeExcludesScheduled(searchMetaData.isExcludeScheduledTasks());

                // searchQuery only feeds the title lookup; the stored smart search keeps the full
                // query. 'notes:' is dropped, and a space-free copy matches the tags and locations
                // shorthands.
                String searchQuery = searchMetaData.getSearchString().replace("notes:", "");
                String searchQuerySoundex = searchQuery.replace(" ", "");


                // A 'type:' query with exactly one 'type:' becomes a label by prefix, first match
                // wins; e.g. 'type: hiprio' gives 'High Priority', and an unmatched term keeps the
                // query unchanged.
                if ((searchQuery.toLowerCase().startsWith("type:"))) {
                    String[] parts = searchQuery.toLowerCase().split(Pattern.quote("type:"));

                    if (parts.length == 2) {
                        String term = parts[1].trim().toLowerCase();

                        if (term.startsWith("proj"))
                            searchQuery = "Projects";
                        else if (term.startsWith("chck"))
                            searchQuery = "Checklists";
                        else if (term.startsWith("call"))
                            searchQuery = "With Call Action";
                        else if (term.startsWith("sms"))
                            searchQuery = "With Message Action";
                        else if (term.startsWith("email"))
                            searchQuery = "With Email Action";
                        else if (term.startsWith("browse"))
                            searchQuery = "With URL Action";
                        else if (term.startsWith("visit"))
                            searchQuery = "With Visit Action";
                        else if (term.startsWith("google"))
                            searchQuery = "With Google Action";
                        else if (term.startsWith("action"))
                            searchQuery = "With Action Action";
                        else if (term.startsWith("audio"))
                            searchQuery = "With Audio";
                        else if (term.startsWith("pict"))
                            searchQuery = "With Pictures";
                        else if (term.startsWith("repeat"))
                            searchQuery = "Repeating";
                        else if (term.startsWith("overdue"))
                            searchQuery = "Overdue";
                        else if (term.startsWith("tomorrow"))
                            searchQuery = "Due Tomorrow";
                        else if (term.startsWith("hiprio"))
                            searchQuery = "High Priority";
                        else if (term.startsWith("medprio"))
                            searchQuery = "Medium Priority";
                        else if (term.startsWith("lowprio"))
                            searchQuery = "Low Priority";
                        else if (term.startsWith("task"))
                            searchQuery = "Normal Tasks";
                        else if (term.startsWith("today"))
                            searchQuery = "Due Today";
                        else if (term.startsWith("donetoday"))
                            searchQuery = "Completed Today";
                        else if (term.startsWith("note"))
                            searchQuery = "With Notes";
                        else if (term.startsWith("prio"))
                            searchQuery = "Any Priority";
                        else if (term.startsWith("noprio"))
                            searchQuery = "No Priority";
                        else if (term.startsWith("due"))
                            searchQuery = "Any Due Date";
                        else if (term.startsWith("subtasks"))
                            searchQuery = "Sub-Tasks";
                        else if (term.startsWith("alltasks"))
                            searchQuery = "All Tasks";
                        else if (term.startsWith("starred"))
                            searchQuery = "Starred";
                        else if (term.startsWith("alarms"))
                            searchQuery = "With Alarms";
                        else if (term.startsWith("nodue"))
                            searchQuery = "No Due Date";
                        else if (term.startsWith("thisweek"))
                            searchQuery = "Due This Week";
                    }
                } else {
                    // '?' gives the 'With' label and '~' the 'Without' label, matched without
                    // spaces, so 'tags: ?' also matches; other queries just lose their 'tags:' and
                    // 'locations:' prefixes in any letter case.
                    if (searchQuerySoundex.equals("tags:?")) {
                        searchQuery = "With Tags";
                    } else if (searchQuerySoundex.equals("tags:~")) {
                        searchQuery = "Without Tags";
                    } else if (searchQuerySoundex.equals("locations:?")) {
                        searchQuery = "With Locations";
                    } else if (searchQuerySoundex.equals("locations:~")) {
                        searchQuery = "Without Locations";
                    } else {
                        searchQuery = searchQuery.replaceAll("(?i)" + Pattern.quote("tags:"), "").trim();
                        searchQuery = searchQuery.replaceAll("(?i)" + Pattern.quote("locations:"), "").trim();
                    }
                }

                // Finds a list title like the label, leaving out this list when it is already
                // saved.
                String similarCalname = A2DOApplication.getTodoDAO().getSimilarListTitle(searchQuery, (!cal.isTemporary()) ? cal : null);

                // The title is set only for a new list or one whose title still equals its old
                // smart search; e.g. a list titled 'work' with search 'work' is renamed, one
                // titled 'Work items' keeps its title.
                if (cal.isTemporary() || (!TextUtils.isEmpty(cal.getSmartSearch()) && !TextUtils.isEmpty(cal.getTitle()) && cal.getSmartSearch().equals(cal.getTitle()))) {
                    cal.setTitle((similarCalname.length() == 0) ? searchMetaData.getSearchString() : similarCalname);
                }

                cal.setSmartSearch(searchMetaData.getSearchString());

                // New lists are announced as added from search; existing ones send a property
                // update for '45'.
                if (cal.isTemporary()) {
                    cal.save(A2DOApplication.getTodoDAO().getEntityManager());
                    EventListAdded addedList = new EventListAdded(cal.getId());
                    addedList.fromSearch = true;
                    RxBus.instance.post(addedList);
                    Toast.makeText(this, R.string.smart_list_created, Toast.LENGTH_SHORT).show();
                } else {
                    cal.save(A2DOApplication.getTodoDAO().getEntityManager());
                    BroadcastManager.notifyListPropertiesUpdated(cal, Arrays.asList(new String[]{"45"}));
                    Toast.makeText(this, R.string.smart_list_updated, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Shows the date range editor in a dialog that stays open until Done or Cancel; Clear only
     * resets the range inside it. Done copies the range into the active search, uses '*' when
     * there is no text, and applies it. Every button also requests a calendar refresh.
     */
    @OnClick(R.id.searchScopeDyanmicDate)
    public void onSearchScopeDynamicDatePressed(ImageView view) {
        SearchDateRangeFrameLayout searchDateRangeFrameLayout = new SearchDateRangeFrameLayout(this);
        searchDateRangeFrameLayout.setSearchMetaData(getActiveTaskFragment().getActiveSearchMetaData());
        searchDateRangeFrameLayout.setSearchDateRangeListener(() -> MainAppActivity.this);

        new MaterialDialog.Builder(this)
                .customView(searchDateRangeFrameLayout, false)
                .autoDismiss(false)
                .cancelable(true)
                .positiveText(R.string.done)
                .negativeText(R.string.cancel)
                .neutralText(R.string.clear)
                .onAny((dialog, action) -> {
                    if (action == DialogAction.POSITIVE) {
                        getActiveTaskFragment().getActiveSearchMetaData().copyValuesFrom(searchDateRangeFrameLayout.getSearchMetadata());
                        if (TextUtils.isEmpty(getActiveTaskFragment().getActiveSearchMetaData().getSearchString())) {
                            getActiveTaskFragment().getActiveSearchMetaData().setSearchString("*");
                            searchView.setQuery("*", false);
                        }
                        searchView.requestFocus();
                        updateSearchScopeIcons();
                        getActiveTaskFragment().applySearch();
                        dialog.dismiss();
                    } else if (action == DialogAction.NEUTRAL) {
                        searchDateRangeFrameLayout.resetDateRange();
                    } else {
                        dialog.dismiss();
                    }
                    calendarRefreshSubject.onNext(true);
                })
                .build()
                .show();
    }

    /**
     * The chosen preset replaces the preset part of the search, keeping typed text, tags,
     * locations and groups. A lone '*' typed by the user is dropped once any other part exists;
     * e.g. '*' plus a preset builds from the preset alone.
     */
    @OnClick(R.id.searchScopePresets)
    public void onSearchScopePresetsPressed(ImageView view) {
        SearchPresetsDialogFragment searchPresetsDialogFragment = SearchPresetsDialogFragment.newInstance(getSearchMetaData());
        searchPresetsDialogFragment.setListener((newPresetSearchST) -> {
            SearchMetaData searchMetaData = getActiveTaskFragment().getActiveSearchMetaData();
            // With no active metadata a new object is used, and its query still goes to the view.
            if (searchMetaData == null)
                searchMetaData = new SearchMetaData();

            String usualSearchST = searchMetaData.getUserEnteredSearchPortion();
            String tagsST = searchMetaData.getTagsSearchPortion();
            String locationsST = searchMetaData.getLocationsSearchPortion();
            String groupsST = searchMetaData.getGroupsSearchPortion();

            if (usualSearchST.equals("*") && ((newPresetSearchST.length() > 0) || (tagsST.length() > 0) || (locationsST.length() > 0) || (groupsST.length() > 0)))
                usualSearchST = "";
            searchMetaData.buildSearchStringFromUserEntered(usualSearchST, newPresetSearchST, tagsST, locationsST, groupsST);

            searchView.setQuery(searchMetaData.getSearchString(), false);

            getActiveTaskFragment().applySearch();
        });

        searchPresetsDialogFragment.show(getSupportFragmentManager(), "SearchPresets");
    }

    /**
     * Toggles search between this list and all lists, reports the scope read back from settings
     * and refreshes the icons.
     */
    @OnClick(R.id.searchScopeScope)
    public void onSearchScopeScopePressed(ImageView view) {
        getActiveTaskFragment().toggleSearchScope();

        if (A2DOApplication.getSettings().isSearchScopeThisListOnly())
            Toast.makeText(this, R.string.search_scope_this_list, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this, R.string.search_scope_all_lists, Toast.LENGTH_SHORT).show();

        updateSearchScopeIcons();
    }

    @Override
    @DebugLog
    protected void onStart() {
        super.onStart();
        // The secure-window flag is set before the screen shows.
        updateAuthLocks();
    }

    @Override
    @DebugLog
    protected void onStop() {
        super.onStop();
        Log.debug("DEBUG", "onStop MainAppActivity");
        // Confetti stops whenever the screen is no longer visible.
        dismissConfetti();
    }

    /**
     * Picks the list, project and edited task from the bundle, or from settings when the bundle is
     * null. A missing list falls back to the list of type 1 and drops the project. A project is
     * kept only if it exists, is not deleted, is not a normal task, and belongs to the list,
     * unless the list is a focus, smart, hidden or archived list.
     */
    @Override
    @DebugLog
    public void restoreRestorableState(Bundle bundle) {
        TaskList targetTaskList = null;
        String targetTaskListID = null;
        String targetTaskID = null;
        editedTaskId = null;

        if (bundle != null) {
            targetTaskListID = bundle.getString("MAIN_PHONE_LAST_LIST_SELECTED", null);
            targetTaskID = bundle.getString("MAIN_PHONE_LAST_PROJECT_SELECTED", null);
            // editedTaskId was just set to null, so a missing key gives null.
            editedTaskId = bundle.getString("MAIN_PHONE_LAST_TASK_EDITED", editedTaskId);
        } else {
            targetTaskListID = A2DOApplication.getSettings().getLastSelectedList();
            targetTaskID = A2DOApplication.getSettings().getLastSelectedProject();
            editedTaskId = A2DOApplication.getSettings().getLastEditedTaskId();
        }

        if (!TextUtils.isEmpty(targetTaskListID))
            targetTaskList = A2DOApplication.getTodoDAO().getTaskListById(targetTaskListID);

        if (targetTaskList == null) {
            targetTaskList = A2DOApplication.getTodoDAO().getTaskListByType(1);
            // Set to null as cannot restore project task if no list
            targetTaskID = null;
        } else {
            Log.debug("DEBUG", "launching app, restored list: " + targetTaskList.getId());
        }

        if (targetTaskList != null) {
            currentTaskList = targetTaskList;
            listsPanel.showListAdded(targetTaskList);
        }

        if (targetTaskID != null && targetTaskList != null) {
            Task projectTask = A2DOApplication.getTodoDAO().getTaskById(targetTaskID);
            if (projectTask != null && !projectTask.isDeleted()) {
                if ((targetTaskList.isFocusList() || targetTaskList.isSmartList() || targetTaskList.isHidden() || targetTaskList.isArchived() || targetTaskList.getId().equals(projectTask.getTaskListID())) && projectTask.getTaskType() != 0) {
                    Log.debug("DEBUG", "launching app, restored project view: " + projectTask.getId());
                    currentTask = projectTask;
                }
            }
        }

        // With a bundle the slider and child fragments restore their own saved state; without one
        // the slider takes the saved slider state.
        if (bundle != null) {
            if (mainSlider != null) {
                mainSlider.onRestoreInstanceState(bundle.getParcelable("MAIN_PHONE_SLIDER_PANEL"));
                listsPanel.restoreRestorableState(bundle.getBundle("MAIN_PHONE_LEFT_PANEL"));
                getActiveTaskFragment().restoreRestorableState(bundle.getBundle("MAIN_PHONE_TASK_PANEL"));
                sidePanelFragment.restoreRestorableState(bundle.getBundle("MAIN_PHONE_TAGS_PANEL"));
            }

            // Batch edit resumes when it was on.
            boolean isEditing = bundle.getBoolean(batchEditingExtra, false);

            if (isEditing)
                startBatchEdit();
        } else {
            // No bundle, check what phone was left previously
            SliderState sliderState = A2DOApplication.getSettings().getSliderState();
            if (mainSlider != null)
                mainSlider.setInitialSliderState(sliderState);
        }
    }

    /**
     * Checks the store for updates at most once per 6 hours (21600000 ms). The time is stored
     * before the check, so a failed check also waits. The updater is kept so onPause can stop it.
     */
    public void checkForAppUpdate() {
        long lastUpdateCheck = AppSettings.getLongSetting(this, R.string.prefs_last_update_check_updates, 0L);
        if (System.currentTimeMillis() - lastUpdateCheck <= 21600000L)
            return;

        AppSettings.setLongSetting(this, R.string.prefs_last_update_check_updates, System.currentTimeMillis());

        appUpdater = new AppUpdater(this);
        appUpdater.setIcon(R.drawable.app_icon_splash);
        appUpdater.setUpdateFrom(UpdateFrom.GOOGLE_PLAY);
        appUpdater.setDisplay(Display.DIALOG)
                .setTitleOnUpdateAvailable("")
                .setContentOnUpdateAvailable(R.string.new_update)
                .setButtonUpdate(R.string.update_now)
                .setButtonDismiss(R.string.later)
                .setUpdateReactionListener(new UpdateReactionListener() {
                    @Override
                    public void onDismiss() {
                        Log.debug("UPDATE", "Dismissed: " + AppTools.getVersionName());
                        if (!AppTools.isAppDebuggable())
                            Answers.getInstance().logCustom(new CustomEvent("App Update").putCustomAttribute(AppTools.getVersionName(), String.valueOf(false)));
                    }

                    @Override
                    public void onUpdate() {
                        Log.debug("UPDATE", "Update Clicked: " + AppTools.getVersionName());
                        if (!AppTools.isAppDebuggable())
                            Answers.getInstance().logCustom(new CustomEvent("App Update").putCustomAttribute(AppTools.getVersionName(), String.valueOf(true)));
                    }
                })
                .start();
    }

    public TaskList getCurrentTaskList() {
        return currentTaskList;
    }

    public Task getCurrentTask() {
        return currentTask;
    }

    /**
     * The project fragment while the project view shows, else the task list fragment; null after
     * onDestroy.
     */
    public TasksListFragment getActiveTaskFragment() {
        return selectTaskFragment(false);
    }

    /**
     * The active fragment's search metadata, or null with no fragment.
     */
    @Override
    public SearchMetaData getSearchMetaData() {
        if (getActiveTaskFragment() == null)
            return null;

        return getActiveTaskFragment().getSearchMetaData();
    }

    /**
     * Fills the view with the active fragment's query and expands it. true also requests focus and
     * the keyboard; false blocks focus while expanding and then clears it, so no keyboard appears.
     */
    private void showSearch(boolean requestFocus) {
        if (!requestFocus)
            searchView.setFocusable(false);

        searchView.setQuery((getActiveTaskFragment().getActiveSearchMetaData() != null) ? getActiveTaskFragment().getActiveSearchMetaData().getSearchString() : "", false);
        expandSearchView();
        if (requestFocus) {
            searchView.requestFocus();
            ViewUtils.showSoftKeyboard(this, searchView);
        } else {
            searchView.setFocusable(true);
            searchView.clearFocus();
        }
    }

    /**
     * Slides the scope bar from its current offset to 0, in 300 ms or at once; each frame re-lays
     * out the slider so the content moves with the bar. searchBarShown blocks a second run until
     * animateSearchBarOut resets it.
     */
    private void animateSearchBarIn(boolean visible) {
        if (searchBarShown)
            return;

        searchBarShown = true;

        updateSearchScopeIcons();

        final ValueAnimator valueAnimator = ValueAnimator.ofFloat((searchScopeBar).getTopOffsetY(), 0.0F);
        valueAnimator.setDuration(visible ? 300L : 0L);
        valueAnimator.setInterpolator(new DecelerateInterpolator());

        valueAnimator.addUpdateListener(animation -> {
            float offset = (Float) animation.getAnimatedValue();
            if (searchScopeBar != null) {
                searchScopeBar.setTopOffsetY(offset);

                if (mainSlider != null)
                    mainSlider.requestLayout();
            }
        });

        valueAnimator.start();
    }

    /**
     * With location permission declined, the permission screen opens and its result returns here
     * through onActivityResult; otherwise the location editor opens for a result.
     */
    @Override
    public void onPickerOpened() {
        if (PermissionHelper.isPermissionDeclined(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ArrayList<String> required = new ArrayList<>();
            required.add(Manifest.permission.ACCESS_FINE_LOCATION);

            HashMap<String, Object> params = new HashMap<>();
            params.put("Context", "onShowNewLocationChooser");

            startActivityForResult(
                    Bundler.permissionObtainerActivity(required)
                            .setExtraMetaData(params)
                            .createIntent(this), REQUEST_CODE_PERMISSION_CHOOSER);
        } else
            startActivityForResult(
                    Bundler.locationAddEditActivity()
                            .toIntent(this), REQUEST_CODE_CREATE_LOCATION);
    }

    @Override
    public void onDismissRequested() {
        // The batch sheet's dismiss request ends batch edit.
        exitBatchEdit();
    }

    @Override
    public void onEmptyPlaceholderTapped() {
        // A locked list's placeholder asks to unlock it: the PIN result unlocks the current list
        if (currentTaskList != null && AuthManager.INSTANCE.requiresUnlock(currentTaskList)) {
            startActivityForResult(Bundler.pinLockActivity(PasswordManipulationPhase.AUTHENTICATION_ANIMATE)
                    .setMarkListUnlocked(currentTaskList.getId()).toIntent(this), REQUEST_CODE_PASSCODE_VALIDATE);
            return;
        }
        Log.debug("DEBUG", "Empty place holder tapped for new task creation");
        // Create a new task when tapped on 'No Tasks'
        onCreateNewTask(btnAddNewTask);
    }

    /**
     * Marks days with due or start dates on the tablet's two calendars or on the phone sheet.
     * Fetching runs in an AsyncTask's background thread and only the result touches views. Each
     * task marks its due date, or its start date when no due date is set, converted to the user's
     * time zone and cut to start of day; a day is listed once.
     */
    @DebugLog
    private void refreshCalendarData(boolean refresh_search) {
        // When asked, the active search is pushed to the calendars first.
        if (refresh_search)
        {
            SearchMetaData metaData = getActiveTaskFragment().getActiveSearchMetaData();

            if (isTablet) {
                if (rightPanel != null)
                    rightPanel.applySearchMetaData(metaData);
            } else {
                if (calendarSheetFrameLayout != null) {
                    calendarSheetFrameLayout.updateSearchMetaData(metaData);
                }
            }
        }

        if (isTablet) {
            if (rightPanel != null) {
                final long firstDayCal1 = rightPanel.getFirstDayOfMonthFirstCal();
                final long lastDayCal1 = rightPanel.getLastDayOfMonthFirstCal();

                final long firstDayCal2 = rightPanel.getFirstDayOfMonthSecondCal();
                final long lastDayCal2 = rightPanel.getLastDayOfMonthSecondCal();

                Log.verbose("tabletsRefreshCalendars", "First Calendar - From: " + firstDayCal1 + ", To: " + lastDayCal1 + "; Second Calendar - From: " + firstDayCal2 + ", To: " + lastDayCal2);
                new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        List<Long> daysToMark = new ArrayList<>();
                        List<Task> cal1List;
                        List<Task> cal2List;

                        // Each fetch range is widened by a period of 14 before the first shown day
                        // and after the last.
                        long rangeStart1 = TimeUtils.addPeriod(-14, 0, 0, 0, firstDayCal1);
                        long rangeEnd1 = TimeUtils.addPeriod(14, 0, 0, 0, lastDayCal1);

                        // Both calendars fetch with the same current list, project, sort and the
                        // 'type: due OR start' query.
                        cal1List = A2DOApplication.getTodoDAO().fetchTasks(currentTaskList, currentTask, currentTaskList.getSortBy(), currentTaskList.getSortOrder(), currentTaskList.isInFocusMode(), false, true, "type: due OR start", rangeStart1, rangeEnd1, false, false, false, 250, false).getAllFetchedItems();

                        long rangeStart2 = TimeUtils.addPeriod(-14, 0, 0, 0, firstDayCal2);
                        long rangeEnd2 = TimeUtils.addPeriod(14, 0, 0, 0, lastDayCal2);

                        cal2List = A2DOApplication.getTodoDAO().fetchTasks(currentTaskList, currentTask, currentTaskList.getSortBy(), currentTaskList.getSortOrder(), currentTaskList.isInFocusMode(), false, true, "type: due OR start", rangeStart2, rangeEnd2, false, false, false, 250, false).getAllFetchedItems();

                        cal1List.addAll(cal2List);

                        for (Task task : cal1List) {
                            long dateToMark = task.getDueDateWithDueTime();
                            if (TimeUtils.isUnset(dateToMark) && !TimeUtils.isUnset(task.getStartDate()))
                                dateToMark = task.getStartDate();

                            dateToMark = TimeUtils.toUserTimeZone(dateToMark, task.getDynTimeZone());

                            if (!TimeUtils.isUnset(dateToMark)) {
                                dateToMark = TimeUtils.startOfDayMillis(dateToMark);

                                // List.contains keeps one entry per day; its cost grows with days
                                // times tasks.
                                if (!daysToMark.contains(dateToMark))
                                    daysToMark.add(dateToMark);
                            }
                        }

                        return daysToMark;
                    }

                    @Override
                    protected void onPostExecute(Object markedDays) {
                        // Views are touched only here, on the main thread, and only while the
                        // panel still exists.
                        if (rightPanel != null)
                            rightPanel.setBusyDays((ArrayList<Long>) markedDays);
                    }
                }.execute();
            }
        } else {
            final long firstDay = calendarSheetFrameLayout.getFirstDayOfMonth();
            final long lastDay = calendarSheetFrameLayout.getLastDayOfMonth();
            Log.verbose("refreshCalendarView", "From: " + firstDay + ", To: " + lastDay);
            new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object[] params) {
                    List<Long> daysToMark = new ArrayList<>();

                    long start = TimeUtils.addPeriod(-14, 0, 0, 0, firstDay);
                    long end = TimeUtils.addPeriod(14, 0, 0, 0, lastDay);

                    List<Task> projectTasks = A2DOApplication.getTodoDAO().fetchTasks(currentTaskList, currentTask, currentTaskList.getSortBy(), currentTaskList.getSortOrder(), currentTaskList.isInFocusMode(), false, true, "type: due OR start", start, end, false, false, false, 25, false).getAllFetchedItems();

                    for (Task task : projectTasks) {
                        long dateToMark = task.getDueDateWithDueTime();
                        if (TimeUtils.isUnset(dateToMark) && !TimeUtils.isUnset(task.getStartDate()))
                            dateToMark = task.getStartDate();

                        dateToMark = TimeUtils.toUserTimeZone(dateToMark, task.getDynTimeZone());

                        if (!TimeUtils.isUnset(dateToMark)) {
                            dateToMark = TimeUtils.startOfDayMillis(dateToMark);

                            if (!daysToMark.contains(dateToMark))
                                daysToMark.add(dateToMark);
                        }
                    }

                    return daysToMark;
                }

                @Override
                protected void onPostExecute(Object markedDays) {
                    if (calendarSheetFrameLayout != null)
                        calendarSheetFrameLayout.setMarkedDays((ArrayList<Long>) markedDays);
                }
            }.execute();
        }
    }

    /**
     * Switches the fragment's filter mode, copies its search string into the view without
     * submitting, and requests a calendar refresh when one is visible.
     */
    private void setTaskFilterMode(boolean filteringInSearchMode) {
        if (getActiveTaskFragment() != null) {
            getActiveTaskFragment().setSearchFilterMode(filteringInSearchMode);
            searchView.setQuery((getActiveTaskFragment().getActiveSearchMetaData() != null) ? getActiveTaskFragment().getActiveSearchMetaData().getSearchString() : "", false);

            if (calendarSheetShown || isTablet)
                calendarRefreshSubject.onNext(true);
        }
    }

    /**
     * Slides the bar to minus its height minus 0.5 px so it ends fully above the top edge; e.g. a
     * 48 px bar ends at -48.5. false runs in 0 ms.
     */
    private void animateSearchBarOut(boolean visible) {
        searchBarShown = false;
        if (searchScopeBar != null) {
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(searchScopeBar.getTopOffsetY(), getResources().getDimension(R.dimen.v2_search_scope_bar_height) * -1.0f - 0.5f);
            valueAnimator.setDuration(visible ? 300L : 0L);
            valueAnimator.setInterpolator(new AccelerateInterpolator(1.0f));

            valueAnimator.addUpdateListener(animation -> {
                float offset = (Float) animation.getAnimatedValue();
                if (searchScopeBar != null) {
                    searchScopeBar.setTopOffsetY(offset);

                    if (mainSlider != null)
                        mainSlider.requestLayout();
                }
            });

            valueAnimator.start();
        }
    }

    @Override
    public void onCalendarSheetClosed() {
        // Hides after 50 ms, once the sheet's own callback has returned.
        mainHandler.postDelayed(() -> hideCalendarSheet(), 50L);
    }

    /**
     * Restores the separator toolbar background and slides the voucher up past its height, ending
     * confetti when the slide ends. setupToolbar calls it with false to place the bar hidden at
     * start.
     */
    private void hideDiscountBar(boolean visible) {
        discountShown = false;
        tasksTopBar.setBackground(getResources().getDrawable(R.drawable.v2_appbar_primary_bg));
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(discountVoucher.getTopOffsetY(), getResources().getDimension(R.dimen.v2_discount_voucher_height) * -1.0f - 0.5f);
        valueAnimator.setDuration(visible ? 300L : 0L);
        valueAnimator.setInterpolator(new AccelerateInterpolator(1.0f));

        valueAnimator.addUpdateListener(animation -> {
            float offset = (Float) animation.getAnimatedValue();
            if (discountVoucher != null) {
                discountVoucher.setTopOffsetY(offset);
                if (mainSlider != null)
                    mainSlider.requestLayout();
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                dismissConfetti();
            }
        });

        valueAnimator.start();
    }

    @Override
    public void onTasksUpdated() {
        // Passes task updates on to the active fragment.
        getActiveTaskFragment().notifyTasksUpdated();
    }

    /**
     * Shows the voucher only when the promoted item has discount text; '%' is stripped, e.g. '30%'
     * shows '30'. Images and the analytics event are set once. Confetti starts 350 ms after the
     * slide ends, unless the slide was cancelled.
     */
    private void showDiscountBar(boolean show) {
        iAppItem promotedSKU = A2DOApplication.getInstance().getPromotedItem();

        if (promotedSKU != null && !TextUtils.isEmpty(promotedSKU.getDiscountText()) && discountPercentage != null) {
            Log.debug("PREMIUM", "Showing discount voucher for: " + promotedSKU.getProduct().getSku());
            discountShown = true;
            discountPercentage.setText(promotedSKU.getDiscountText().replace("%", ""));

            if (!discountImagesSet) {
                discountImagesSet = true;
                imgDial.setImageResource(R.drawable.go_pro);
                imgNeedle.setImageResource(R.drawable.go_pro_needle);

                ribbonWave.setImageResource(R.drawable.vector_discount_wave);
                ribbonImage.setImageResource(R.drawable.vector_discount_ribbon);

                if (!AppTools.isAppDebuggable()) {
                    Answers.getInstance().logCustom(new CustomEvent("Discount Bar: " + promotedSKU.getProduct().getSku()));
                }
            }

            tasksTopBar.setBackground(getResources().getDrawable(R.drawable.v2_appbar_primary_bg_nosep));
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(discountVoucher.getTopOffsetY(), 0.0F);
            valueAnimator.setDuration(show ? 300L : 0L);
            valueAnimator.setInterpolator(new DecelerateInterpolator());

            valueAnimator.addUpdateListener(animation -> {
                float offset = (Float) animation.getAnimatedValue();
                if (discountVoucher != null) {
                    discountVoucher.setTopOffsetY(offset);
                    if (mainSlider != null)
                        mainSlider.requestLayout();
                }
            });

            valueAnimator.addListener(new AnimatorListenerAdapter() {
                boolean cancelled = false;

                @Override
                public void onAnimationCancel(Animator animator) {
                    super.onAnimationCancel(animator);
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    if (!cancelled) {
                        mainHandler.postDelayed(() -> {
                            showConfettiAnimation(3500L);
                        }, 350L);
                    }
                }
            });

            valueAnimator.start();
        }
    }

    /**
     * A non-forced hide, refused while either fragment is still loading.
     */
    public synchronized boolean closeProjectView(boolean animated) {
        return hideProjectView(animated, false);
    }

    /**
     * Id 0 is the back arrow and closes the project view; the batch-edit item toggles batch edit;
     * other ids return false. Both actions are posted to run after the click returns.
     */
    boolean handleToolbarMenuItem(int itemId) {
        if (itemId != 0) {
            if (itemId != R.id.v2_action_tasks_batchedit)
                return false;

            mainHandler.post(() -> toggleBatchEdit());
            return true;
        }
        mainHandler.post(() -> closeProjectView(true));
        return true;
    }

    @Override
    public void onBatchEditFromContext() {
        Log.debug("DEBUG", "Batch edit from task context menu");
        // Context-menu batch edit opens the same sheet as the toolbar item.
        startBatchEdit();
    }

    /**
     * Clears cached date formats, then refreshes dates in the sheet, lists, task list, open
     * project and right panel; on phones the editor is told through the bus.
     */
    @DebugLog
    private void onAppUiUpdated(EventUpdateAppUI updateAppUI) {
        if (mainHandler != null)
            mainHandler.post(() -> {
                TimeUtils.clearFormatCache();

                calendarSheetFrameLayout.refreshDates();

                listsPanel.refreshDates();

                taskListFragment.refreshDates();

                if (isProjectViewShown() && projectViewFragment != null)
                    projectViewFragment.refreshDates();

                if (isTablet) {
                    if (rightPanel != null)
                        rightPanel.refreshAll();
                } else {
                    RxBus.instance.post(new EventEditorUpdateDates());
                }
            });
    }

    /**
     * Adjusts the search view after a list or mode change, reading projectViewShown as already
     * updated. First match wins: same list into the project view inherits the list tab's search
     * when the setting allows and it has text or a full date range, else clears; back from the
     * project on the same normal list while searching reopens search; normal to smart sets the
     * smart query; smart or none to normal clears; normal to normal keeps; smart to smart applies
     * the new query.
     */
    public void setupSearchForList(@Nullable TaskList fromList, @NonNull TaskList toList, int countDueToday, int countScheduledTomorrow, boolean updateToday, AbstractEventTaskType.EventTaskUpdateScope updateScope) {
        if (getActiveTaskFragment() != null) {
            Log.verbose("SEARCH", "Setup search meta data");
            SearchMetaData currentMetaData = getActiveTaskFragment().getActiveSearchMetaData();
            String currentSearchTerm = currentMetaData != null ? currentMetaData.getSearchString() : "";
            long currentDueDateSel = currentMetaData != null ? currentMetaData.getDateFrom() : 0;
            long currentDueDateSel2 = currentMetaData != null ? currentMetaData.getDateTo() : 0;

            // selectTaskFragment(true) always returns the list fragment, whose metadata stands for
            // the list tab's search.
            SearchMetaData anytimeModeMetaData = selectTaskFragment(true).getActiveSearchMetaData();

            getActiveTaskFragment().prepareListChange(fromList, toList, countDueToday, countScheduledTomorrow, anytimeModeMetaData);

            if ((fromList != null) && fromList.equals(toList) && isProjectViewShown()) { // Coming from normal list into project mode
                Log.verbose("SEARCH", "Normal / Smart > Project View");

                if (A2DOApplication.getSettings().isInheritSearchInProj() && anytimeModeMetaData != null && (anytimeModeMetaData.getSearchString().length() != 0 || ((anytimeModeMetaData.getDateFrom() != 0L) && (anytimeModeMetaData.getDateTo() != 0L)))) {
                    // Have search metadata from other tab, inherit into this tab
                    Log.verbose("SEARCH", ".... inheriting search");
                    showSearch(false);
                } else {
                    Log.verbose("SEARCH", ".... clearing search");
                    searchView.setQuery("", true);
                }
            } else if ((fromList != null) && !fromList.isSmartList() && !toList.isSmartList() && fromList.equals(toList) && !isProjectViewShown() && getActiveTaskFragment().isSearching()) {
                // Going from a project view back to the parent normal list
                // which had search turned on for it.
                Log.verbose("SEARCH", "Project View > Back to List");
                showSearch(false);
            } else if (((fromList != null) && fromList.equals(toList)) && isProjectViewShown()) {
                // Coming from normal list into project view
                Log.verbose("SEARCH", "Normal / Smart > Project View: Remove search");
                collapseSearchView();
            } else if (((fromList == null) || !fromList.isSmartList()) && toList.isSmartList()) {
                // Coming from normal to a smart list...so apply its search
                Log.verbose("SEARCH", "Normal > Smart: Set smart search query");
                searchView.setQuery(toList.getSmartSearch(), true);
            } else if (((fromList == null) || fromList.isSmartList()) && !toList.isSmartList()) {
                Log.verbose("SEARCH", "Smart > Normal: Clear search");
                // Coming from smart to a normal list...clear search
                searchView.setQuery("", true);
            } else if ((fromList == null) || !fromList.isSmartList() || !toList.isSmartList() || isProjectViewShown()) {
                if (((fromList == null) || !fromList.isSmartList()) && !toList.isSmartList())
                    Log.verbose("SEARCH", "Normal > Normal: Retain search");
            } else {
                Log.verbose("SEARCH", "Smart > Smart : Apply Search");

                // The same smart list refreshed by sync while the view has focus re-runs the typed
                // term before the list's query is set.
                if ((fromList != null) && (searchView.hasFocus() == true) && fromList.getId().equals(toList.getId()) && updateScope == AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_SYNC) {
                    // Re-submit the search to ensure query is updated
                    getActiveTaskFragment().search(currentSearchTerm, true);
                }

                // Apply the search of the smart list
                searchView.setQuery(toList.getSmartSearch(), true);
            }

            // After any case, the hint, the scope icons and the calendar are refreshed.
            searchView.setQueryHint(getCurrentTaskList().getTitle());

            if (searchBarShown)
                updateSearchScopeIcons();

            if (calendarSheetShown || isTablet)
                calendarRefreshSubject.onNext(true);
        }
    }

    @Override
    public void onCalendarChanged() {
        calendarRefreshSubject.onNext(true);
    }

    /**
     * true forces the list fragment; false gives the project fragment while the project view
     * shows.
     */
    public TasksListFragment selectTaskFragment(boolean listFragment) {
        if (listFragment || !isProjectViewShown())
            return taskListFragment;

        return projectViewFragment;
    }

    /**
     * Takes a date range from the calendar into the active search. When both ends are set, empty
     * text becomes '*' and search opens without focus; icons refresh and the search re-runs either
     * way.
     */
    @Override
    public void applySearchMetaData(SearchMetaData searchMetaData) {
        getSearchMetaData().setDateFrom(searchMetaData.getDateFrom());
        getSearchMetaData().setDateTo(searchMetaData.getDateTo());

        if (!TimeUtils.isUnset(searchMetaData.getDateFrom())  && !TimeUtils.isUnset(searchMetaData.getDateTo())) {
            searchView.setFocusable(false);

            if (TextUtils.isEmpty(getActiveTaskFragment().getActiveSearchMetaData().getSearchString())) {
                getActiveTaskFragment().getActiveSearchMetaData().setSearchString("*");
                searchView.setQuery("*", false);
            }

            expandSearchView();
            searchView.setFocusable(true);
            searchView.clearFocus();
        }
        updateSearchScopeIcons();
        getActiveTaskFragment().applySearch();
    }

    /**
     * Creates a task due on the picked date, under the project when one is open, and opens the
     * editor; read-only lists get a toast instead.
     */
    @Override
    public void onDueDatePicked(LocalDate pickedDate) {
        if (!getCurrentTaskList().isEditable()) {
            Log.info("DEBUG", "Cannot add a new task, list is read-only: " + getCurrentTaskList().getTitle());
            Toast.makeText(MainAppActivity.this, getString(R.string.cannot_add_to_readonly_list), Toast.LENGTH_SHORT).show();
            return;
        }

        Task newTask = null;
        try {
            Task task = A2DOApplication.getTodoDAO().createNewTask(getCurrentTaskList(), isProjectViewShown() ? currentTask : null, false, false);
            task.setDueDate(TimeUtils.dateToMillis(pickedDate));
            newTask = task;
        } catch (Exception e) {
            Toast.makeText(MainAppActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        if (newTask != null) {
            startActivity(Bundler.taskEditorActivity().setTask(newTask).buildIntent(MainAppActivity.this));
        } else {
            Log.warn("DEBUG", "User list was NOT found!");
        }
    }

    /**
     * Rains gold confetti over the voucher. The needle swings to 70 degrees only on the first
     * call, while lastConfettiTime is still 0; any earlier stream is ended so only one runs.
     */
    private void showConfettiAnimation(long delay) {
        if (discountConfetti != null) {
            Resources res = getResources();
            final int[] colors = new int[]{
                    res.getColor(R.color.gold_dark),
                    res.getColor(R.color.gold_med),
                    res.getColor(R.color.gold),
                    res.getColor(R.color.gold_light)};

            if (lastConfettiTime == 0L) {
                imgNeedle.animate().withLayer().setStartDelay(250L).rotation(70.0f).setDuration(1500L).setInterpolator(new OvershootInterpolator(1.0f));
            }

            lastConfettiTime = System.currentTimeMillis();

            dismissConfetti();

            // The stream runs for 3500 ms.
            confettiManager =
                    CommonConfetti.rainingConfetti(discountConfetti, colors)
                            .stream(3500L);
        }
    }

    /**
     * Opens a project task in the second fragment, sliding it in from the end side over 300 ms
     * while the list fades to 0.6 and shifts 50 dp toward the start. Refused while either view
     * animates, for null tasks and for normal tasks (type 0). currentTask, projectViewShown and
     * the slider's center provider are set first, so getActiveTaskFragment already returns the
     * project fragment; finishing steps run when the slide ends uncancelled.
     */
    public synchronized void showProjectView(Task targetTaskView, boolean animated) {
        Log.debug("PROJECT", "Showing project view, animated: " + animated);
        if (taskListFragment.getContentView().getAnimation() != null && taskListFragment.getContentView().getAnimation().hasStarted() || projectViewAnimating) {
            Log.debug("PROJECT", "... already animating, skipping");
            return;
        }

        if (targetTaskView == null) {
            Log.warn("PROJECT", "... cannot show project view for a null task, ignoring");
            return;
        }

        if (targetTaskView.getTaskType() == 0) {
            Log.warn("PROJECT", "... cannot show project view for a normal task! Invalid state, ignoring");
            return;
        }

        if (!projectViewShown) {
            projectViewFragment.setTaskListListener(this);
            currentTask = targetTaskView;
            taskListFragment.setBehindProjectView(true);
            projectViewFragment.loadList(getCurrentTaskList(), currentTask, true);
            projectViewFragment.activate();
            projectViewFragment.refresh();

            Log.debug("PROJECT", "... transitioning now");
            projectViewAnimating = true;
            projectViewShown = true;

            if (mainSlider != null)
                mainSlider.setCenterPanelProvider(projectViewFragment);

            Runnable finishShow = () -> {
                Log.debug("PROJECT", "... finished showing");

                if (projectViewFragment != null)
                    projectViewFragment.onShown();

                projectViewAnimating = false;
                RxBus.instance.post(new EventProjectViewDidShow());

                if (currentTaskList != null)
                    setupSearchForList(currentTaskList, currentTaskList, -1, -1, true, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_TASK_LIST);
            };

            projectViewFragment.getContentView().setVisibility(View.VISIBLE);
            if (animated) {
                projectViewAnimating = true;
                // Starts a full width off toward the end side: plus the width in left-to-right,
                // minus it when mirrored.
                projectViewFragment.getContentView().setTranslationX(mirroredSlider ? -taskListFragment.getContentView().getWidth() : taskListFragment.getContentView().getWidth());
                projectViewFragment.getContentView().animate()
                        .withLayer()
                        .translationX(0.0F)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setDuration(300L).setListener(new AnimatorListenerAdapter() {
                    boolean cancelled = false;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (!cancelled) {
                            projectViewAnimating = false;
                            if (finishShow != null)
                                finishShow.run();
                        }
                    }
                });
            } else {
                projectViewFragment.getContentView().setTranslationX(0.0F);
                projectViewAnimating = false;
            }

            taskListFragment.setCoveredByProjectView(true, animated);

            if (!animated) {
                taskListFragment.getContentView().setAlpha(0.6f);
                // 50 dp toward the start: negative x in left-to-right, positive when mirrored.
                taskListFragment.getContentView().setTranslationX(ViewUtils.dpToPixels(this, 50.0F) * (mirroredSlider ? 1 : -1));
            } else {
                taskListFragment.getContentView().animate().alpha(0.6f).setDuration(350L).withLayer().start();
                taskListFragment.getContentView().animate().translationX(ViewUtils.dpToPixels(this, 50.0F) * (mirroredSlider ? 1 : -1)).setDuration(400L).withLayer().start();
            }

            updateToolbarNavigation();
        } else {
            Log.debug("PROJECT", "... ignoring as we're possibly already in project view? " + isProjectViewShown());
        }
    }

    /**
     * Closes the project view and returns whether it did. While hidden it only sets
     * pendingHideProject for onResume; it refuses while animating or, unless forced, while a
     * fragment loads. It ends batch edit, slides the project out and, when the slide ends, empties
     * and hides it, while the list fades back.
     */
    public synchronized boolean hideProjectView(boolean animated, boolean forced) {
        if (projectViewFragment == null || !isProjectViewShown())
            return false;

        Log.debug("PROJECT", "Hide project view, animated? " + animated + " forced? " + forced);

        Log.debug("PROJECT", "Will try and hide...");

        if (!activityVisible) {
            Log.debug("PROJECT", "... main activity not visible, will hide project when it resumes");
            pendingHideProject = true;
            return false;
        }

        if (taskListFragment.getContentView().getAnimation() != null && taskListFragment.getContentView().getAnimation().hasStarted() || projectViewAnimating) {
            Log.debug("PROJECT", "... already animating, skipping");
            return false;
        }

        if (!forced && (taskListFragment.isLoading() || projectViewFragment.isLoading())) {
            Log.debug("PROJECT", "... lists haven't yet finished loading, skipping");
            return false;
        }

        if (getActiveTaskFragment().isBatchEditing())
            exitBatchEdit();

        if (calendarSheetShown || isTablet)
            calendarRefreshSubject.onNext(true);

        projectViewFragment.deactivate();
        taskListFragment.setBehindProjectView(false);

        mainSlider.setCenterPanelProvider(taskListFragment);
        projectViewAnimating = true;
        taskListFragment.setCoveredByProjectView(false, animated);
        if (animated) {
            projectViewAnimating = true;
            projectViewFragment.getContentView().animate()
                    .withLayer()
                    .translationX(mirroredSlider ? -taskListFragment.getContentView().getWidth() : taskListFragment.getContentView().getWidth())
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(300L).setListener(new AnimatorListenerAdapter() {
                boolean cancelled = false;

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!cancelled) {
                        projectViewAnimating = false;
                        if (projectViewFragment != null) {
                            projectViewFragment.loadList(null, null, true);
                            projectViewFragment.getContentView().setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else {
            projectViewFragment.getContentView().setTranslationX(taskListFragment.getContentView().getWidth());
        }

        projectViewShown = false;
        currentTask = null;
        pendingHideProject = false;

        if (!animated) {
            taskListFragment.getContentView().setAlpha(1.0f);
            taskListFragment.getContentView().setTranslationX(0.0F);
        } else {
            taskListFragment.getContentView().animate().alpha(1.0f).setDuration(350L).withLayer().start();
            taskListFragment.getContentView().animate().translationX(0.0F).setDuration(400L).withLayer().start();
        }

        updateToolbarNavigation();

        // Posted so the hidden event and the flag reset come after this call returns.
        mainHandler.post(() -> {
            Log.debug("PROJECT", "... finished hiding");
            projectViewAnimating = false;
            RxBus.instance.post(new EventProjectViewDidHide());
        });

        // projectViewShown is false by now, so setupSearchForList takes its back-to-list path.
        setupSearchForList(currentTaskList, currentTaskList, -1, -1, true, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_TASK_LIST);

        return true;
    }

    /**
     * Makes toList current, updates the HUD and title and loads the list. An open project closes
     * for a non-sync change that has updateToday or a new list id. The list reloads unless
     * fromList already equals it outside sync; e.g. selecting the list already shown only re-sets
     * the search.
     */
    public void switchTaskList(TaskList fromList, TaskList toList, boolean updateToday, AbstractEventTaskType.EventTaskUpdateScope updateScope) {
        TaskList oldCalendar = currentTaskList;
        currentTaskList = toList;
        displayModeHud.setList(currentTaskList);
        boolean prevProjectViewShown = isProjectViewShown();
        if ((updateScope != AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_SYNC) &&
                (updateToday || (currentTaskList == null) || (oldCalendar == null) || !currentTaskList.getId().equals(oldCalendar.getId()))) {
            if (closeProjectView(true))
                currentTask = null;
        }

        // True here when fromList differs from the new list; the title then cross-fades, otherwise
        // it changes without animation.
        boolean modeSameAsPrev = ((fromList != null) && (currentTaskList != null) && !fromList.equals(currentTaskList));
        if (!modeSameAsPrev) {
            toolbarTextSwitcher.setInAnimation(null);
            toolbarTextSwitcher.setOutAnimation(null);
        } else {
            toolbarTextSwitcher.setInAnimation(fadeInAnimation);
            toolbarTextSwitcher.setOutAnimation(fadeOutAnimation);
        }

        toolbarTextSwitcher.setText(currentTaskList.getTitle());

        modeSameAsPrev = fromList != null && fromList.equals(currentTaskList);

        if (modeSameAsPrev && (updateScope != AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_SYNC))
            updateToday = false;
        else
            updateToday = true;

        // Search is set up against the list that was current before this call, not fromList.
        setupSearchForList(oldCalendar, currentTaskList, -1, -1, !updateToday, updateScope);

        if (!updateToday)
            return;

        getActiveTaskFragment().loadList(getCurrentTaskList(), isProjectViewShown() ? currentTask : null, false);
    }

    /**
     * Prices may arrive late, so the discount check runs again when visible.
     */
    private void onPremiumPriceObtained(EventPremiumPriceObtained premiumPriceAvailable) {
        AppTools.assertMainThread();
        Log.debug("PREMIUM", "Prices obtained, is premium? " + A2DOApplication.getInstance().isFullVersion());
        if (activityVisible)
            showPremiumDiscountIfNeeded();
    }

    /**
     * Reacts to list update, removal and add events. An update of the current list refreshes the
     * title and, when property '16' changed and its sort is 7, starts batch edit. Changed
     * properties decide whether the calendar refreshes and whether an open project in that list
     * closes; a removed list also closes a project inside it. View changes are posted.
     */
    private void onEventListType(AbstractEventListType eventListType) {
        AppTools.assertMainThread();

        boolean currentCalendarOptionsChanged = false;
        boolean closeProject = false;
        boolean refreshCalendar = false;

        if (StringUtils.containsIgnoreCase(eventListType.getEventType(), new String[]{"CALS_UPDATED"})) {
            boolean sortedByList = false;

            if (eventListType.getListId().equals(getCurrentTaskList().getId())) {
                TaskList cal = A2DOApplication.getTodoDAO().getTaskListById(eventListType.getListId());
                if (cal != null && !cal.isDeleted()) {
                    if (!getActiveTaskFragment().isBatchEditing() && (eventListType.getChangedProperties() != null) && (eventListType.getChangedProperties().contains("16")) && (cal.getSortBy() == 7)) {
                        sortedByList = true;
                    }

                    if (toolbarTextSwitcher != null)
                        toolbarTextSwitcher.setText(cal.getTitle());
                }
            }

            currentCalendarOptionsChanged = sortedByList;

            // Only the first matching property acts, in this order: '14', '17', '21', then '51',
            // '55' or '12'.
            if (eventListType.getChangedProperties().contains("14")) {
                // Nothing else to refresh
            } else if (eventListType.getChangedProperties().contains("17")) {
                refreshCalendar = true;
            } else if (eventListType.getChangedProperties().contains("21")) {
                // '21' refreshes the calendar only for an event with an empty list id.
                if (eventListType.getListId().length() == 0)
                    refreshCalendar = true;
            } else if (eventListType.getChangedProperties().contains("51")
                    || eventListType.getChangedProperties().contains("55")
                    || eventListType.getChangedProperties().contains("12")) {
                Task currentTaskEdited = isProjectViewShown() ? currentTask : null;

                if (isProjectViewShown() && (currentTaskEdited != null) && currentTaskEdited.getTaskListID().equals(eventListType.getListId()))
                    closeProject = true;

                refreshCalendar = true;
            }
        } else if (StringUtils.containsIgnoreCase(eventListType.getEventType(), new String[]{"CALS_REMOVED"})) {
            // If the list of the shown project was deleted, close the project view
            Task currentTaskEdited = isProjectViewShown() ? currentTask : null;

            if (isProjectViewShown() && (currentTaskEdited != null) && currentTaskEdited.getTaskListID().equals(eventListType.getListId()))
                closeProject = true;

            refreshCalendar = true;
        } else if (StringUtils.containsIgnoreCase(eventListType.getEventType(), new String[]{"CALS_ADDED"})) {
            // Nothing to refresh for added lists
        }

        if (currentCalendarOptionsChanged) {
            mainHandler.post(() -> startBatchEdit());
        }

        if (closeProject) {
            mainHandler.post(() -> closeProjectView(true));
        }

        // Tablets always request a refresh, matching the subject's filter.
        if (refreshCalendar || isTablet)
            calendarRefreshSubject.onNext(true);
    }

    /**
     * Runs on an io thread. It builds the list ids and tags whose counters refresh, and decides
     * whether the calendar refreshes and the project view closes. Added, done, undone and removed
     * tasks mark 'all', 'issmart' and each task's list plus date tags; updates mark the event's
     * lists and choose tags by changed field numbers. Results go to the main handler.
     */
    @DebugLog
    private void onEventTaskType(AbstractEventTaskType taskTaskType) {
        boolean refreshCalendar;
        boolean closeProject;

        List<String> calUIDsToUpdate = new ArrayList<>();


        if (StringUtils.containsIgnoreCase(taskTaskType.getEventType(),
                "TASKS_ADDED",
                "TASKS_DONE",
                "TASKS_UNDONE",
                "TASKS_REMOVED")) {

            calUIDsToUpdate.add("all");
            calUIDsToUpdate.add("issmart");

            if (StringUtils.containsIgnoreCase(taskTaskType.getEventType(), new String[]{"TASKS_UNDONE"})) {
                calUIDsToUpdate.add("today");
                calUIDsToUpdate.add("starred");
                calUIDsToUpdate.add("scheduled");
            }

            StringUtils.containsIgnoreCase(taskTaskType.getEventType(), new String[]{"TASKS_REMOVED"});

            Task currentTaskEdited = isProjectViewShown() ? currentTask : null;

            if ((taskTaskType.getTasks() != null) && (taskTaskType.getTasks().size() > 0)) {
                closeProject = false;
                refreshCalendar = false;

                // Each task adds its list once and may add date, starred and scheduled tags.
                for (Task task : taskTaskType.getTasks()) {

                    if (isProjectViewShown() && (currentTaskEdited != null) && currentTaskEdited.getId().equals(task.getId())
                            && StringUtils.containsIgnoreCase(taskTaskType.getEventType(), new String[]{"TASKS_DONE", "TASKS_REMOVED"})) {
                        // The shown project task was completed or removed
                        closeProject = true;
                    }

                    if (!calUIDsToUpdate.contains(task.getTaskListID()))
                        calUIDsToUpdate.add(task.getTaskListID());

                    // A dated task, or one that is not a normal task, adds 'today' and 'starred'
                    // once and refreshes the calendar; 'today' doubles as the marker that this
                    // ran.
                    if ((!TimeUtils.isUnset(task.getDueDate()) || !TimeUtils.isUnset(task.getStartDate()) || task.getTaskType() != 0)
                            && !calUIDsToUpdate.contains("today")) {
                        calUIDsToUpdate.add("today");
                        calUIDsToUpdate.add("starred");
                        refreshCalendar = true;
                    }

                    if (task.isStarred() && !calUIDsToUpdate.contains("starred"))
                        calUIDsToUpdate.add("starred");

                    if (!TimeUtils.isUnset(task.getStartDate()) && !calUIDsToUpdate.contains("scheduled"))
                        calUIDsToUpdate.add("scheduled");

                    task.countActiveAlarms(true);
                }
            }

            else {
                // No tasks in the event: all counters are refreshed with 'anycal'.
                calUIDsToUpdate.add("anycal");
                // check if the current project task needs completion/removal
                if (isProjectViewShown() && (currentTask != null) && StringUtils.containsIgnoreCase(taskTaskType.getEventType(), new String[]{"TASKS_DONE", "TASKS_REMOVED"})) {
                    Task theTask = A2DOApplication.getTodoDAO().getTaskById(currentTask.getId());
                    // currentTask is changed on the main thread, where the rest of the code reads
                    // it.
                    mainHandler.post(() -> currentTask = theTask);
                    closeProject = (theTask == null) || theTask.isCompleted() || theTask.isDeleted() || (theTask.getTaskType() == 0);
                } else {
                    closeProject = false;
                }
                refreshCalendar = false;
            }
        } else if (StringUtils.containsIgnoreCase(taskTaskType.getEventType(), new String[]{"TASKS_UPDATED"})) {
            // Lists named by the event are marked first, then 'all'.
            calUIDsToUpdate.addAll(taskTaskType.getListIds());

            calUIDsToUpdate.add("all");

            // An empty changed-field set is handled as if every field changed, so each test below
            // also matches size 0.
            if (taskTaskType.getChangedFields().contains(5)
                    || taskTaskType.getChangedFields().contains(7)
                    || taskTaskType.getChangedFields().contains(8)
                    || taskTaskType.getChangedFields().contains(4)
                    || taskTaskType.getChangedFields().contains(22)
                    || taskTaskType.getChangedFields().size() == 0) {
                calUIDsToUpdate.add("today");
                calUIDsToUpdate.add("starred");
                refreshCalendar = true;
            } else {
                refreshCalendar = false;
            }

            if (taskTaskType.getChangedFields().contains(17)
                    || taskTaskType.getChangedFields().contains(22)
                    || taskTaskType.getChangedFields().size() == 0) {
                if (!calUIDsToUpdate.contains("starred"))
                    calUIDsToUpdate.add("starred");
                if (A2DOApplication.getSettings().isIncludeStarredIntoToday() && !calUIDsToUpdate.contains("today"))
                    calUIDsToUpdate.add("today");

                refreshCalendar = true;
            }


            if (taskTaskType.getChangedFields().contains(4)
                    || taskTaskType.getChangedFields().contains(22)
                    || taskTaskType.getChangedFields().size() == 0)
                calUIDsToUpdate.add("scheduled");

            if (!taskTaskType.getChangedFields().contains(16)
                    && !taskTaskType.getChangedFields().contains(17))
                calUIDsToUpdate.add("issmart");


            if (taskTaskType.getChangedFields().contains(5)
                    || taskTaskType.getChangedFields().contains(7)
                    || taskTaskType.getChangedFields().contains(6)
                    || taskTaskType.getChangedFields().contains(8)
                    || taskTaskType.getChangedFields().contains(4)
                    || taskTaskType.getChangedFields().contains(9)
                    || taskTaskType.getChangedFields().contains(20)
                    || taskTaskType.getChangedFields().contains(3)
                    || taskTaskType.getChangedFields().contains(10)
                    || taskTaskType.getChangedFields().contains(22)
                    || (taskTaskType.getChangedFields().size() == 0)) {
                refreshCalendar = true;
            }

            if (!taskTaskType.getChangedFields().contains(5)
                    && !taskTaskType.getChangedFields().contains(7)
                    && !taskTaskType.getChangedFields().contains(8)
                    && !taskTaskType.getChangedFields().contains(4)
                    && !taskTaskType.getChangedFields().contains(6)
                    && !taskTaskType.getChangedFields().contains(9)
                    && !taskTaskType.getChangedFields().contains(3)
                    && !taskTaskType.getChangedFields().contains(22)) {
                taskTaskType.getChangedFields().size();
            }

            // Field 2 re-reads the project; a missing, completed, deleted or normal project
            // closes.
            if (taskTaskType.getChangedFields().contains(2) && isProjectViewShown() && (currentTask != null)) {
                Task theTask = A2DOApplication.getTodoDAO().getTaskById(currentTask.getId());
                currentTask = theTask;
                closeProject = (theTask == null) || theTask.isCompleted() || currentTask.isDeleted() || (currentTask.getTaskType() == 0);
            } else {
                closeProject = false;
            }

            if (taskTaskType.getTasks().size() > 0) {
                for (Task task : taskTaskType.getTasks()) {
                    if (!calUIDsToUpdate.contains(task.getTaskListID()))
                        calUIDsToUpdate.add(task.getTaskListID());

                    // The project is re-read per task until one read says to close.
                    if (!closeProject && isProjectViewShown() && (currentTask != null)) {
                        Task theTask = A2DOApplication.getTodoDAO().getTaskById(currentTask.getId());
                        currentTask = theTask;
                        if ((theTask == null) || theTask.isCompleted() || currentTask.isDeleted() || (currentTask.getTaskType() == 0))
                            closeProject = true;
                    }
                    task.countActiveAlarms(true);
                }
            } else {
                if (!calUIDsToUpdate.contains("anycal"))
                    calUIDsToUpdate.add("anycal");
            }
        } else {
            refreshCalendar = false;
            closeProject = false;
        }

        List<String> finalCalUIDsToUpdate = calUIDsToUpdate;

        // The counter refresh runs on the main thread.
        mainHandler.post(() -> {
            if (listsPanel != null)
                listsPanel.filterByTags(finalCalUIDsToUpdate);
        });

        if (closeProject) {
            // A forced hide, so fragments still loading do not block it.
            mainHandler.post(() -> hideProjectView(true, true));
        }

        if (refreshCalendar || isTablet) {
            calendarRefreshSubject.onNext(true);
        }
    }

    /**
     * An editing event opens the task as a project: at once when visible, else stored in
     * currentTask for onResume. Any other event with an id opens the task in the editor, the right
     * panel on tablets or a new screen on phones, where an editor already open blocks it.
     * editedTaskId is set first so saved state can reopen the task.
     */
    private void onEventOpenTask(EventOpenTask eventOpenTask) {
        AppTools.assertMainThread();

        if (eventOpenTask.isEditing()) {
            if (!activityVisible)
                currentTask = A2DOApplication.getTodoDAO().getTaskById(eventOpenTask.getTaskId());
            else
                showProjectView(A2DOApplication.getTodoDAO().getTaskById(eventOpenTask.getTaskId()), true);
        } else if (!TextUtils.isEmpty(eventOpenTask.getTaskId())) {
            if (!isTablet && A2DOApplication.getInstance().isEditorOpen())
                return; // Don't open another task, already one open in editor

            editedTaskId = eventOpenTask.getTaskId();
            Task taskToOpen = A2DOApplication.getTodoDAO().getTaskById(eventOpenTask.getTaskId());
            RxBus.instance.post(new EventEditorWillOpen(eventOpenTask.getTaskId()));
            if (isTablet)
                mainSlider.showOrCloseRightPanelTask(taskToOpen, true);
            else
                startActivity(Bundler.taskEditorActivity().setTaskToEditId(eventOpenTask.getTaskId()).buildIntent(this));
        }
    }

    private void onEventCreateNewList(EventCreateNewList createCalEvent) {
        AppTools.assertMainThread();

        // Find out what the current task group is
        TaskListGroup taskCal = createCalEvent.getGroup();

        // No group, the inbox group or the focus group (the group of Done and the other focus
        // lists) falls back to the current list's group. A system group, or the inbox, falls back
        // to the default lists group.
        if ((taskCal == null) || (SystemListUtils.isInboxGroup(taskCal)) || (SystemListUtils.isFocusGroup(taskCal))) {
            // Need to find what's the most suitable task group
            if (!SystemListUtils.isInboxList(getCurrentTaskList())) {
                taskCal = A2DOApplication.getTodoDAO().getTaskListGroupById(getCurrentTaskList().getTaskListGroupID());

                // A system group falls back to the default lists group
                if (SystemListUtils.isSystemGroup(taskCal))
                    taskCal = A2DOApplication.getTodoDAO().getTaskListGroupById("2DoCalGroupLists");
            } else
                taskCal = A2DOApplication.getTodoDAO().getTaskListGroupById("2DoCalGroupLists");
        }

        // Opens the list editor for the chosen group with the custom open and close animations.
        startActivity(Bundler.listAddEditActivity().setGroupUid((taskCal != null) ? taskCal.getId() : null).setGroupName((taskCal != null) ? taskCal.getTitle() : null).toIntent(this), ActivityOptionsCompat.makeCustomAnimation(this, R.anim.activity_open_enter, R.anim.activity_close_exit).toBundle());
    }

    private void onEventCalendarClicked(EventCalendarClicked eventCalendarClicked) {
        // Posted so the toggle runs after the bus handler returns.
        mainHandler.post(() -> toggleCalendarSheet());
    }

    /**
     * Adds or removes a tag in the 'tags:' part of the active search and re-applies it. On a smart
     * list the metadata is reset from the list first, keeping the search text. A new tag joins
     * with 'OR', e.g. [a] plus b gives [a, OR, b]; a tag matched lower-case is removed when
     * deselected. Search opens when a tag is selected or text remains, and collapses when emptied.
     */
    private void onEventTagSelection(EventTagSelection addTagToFilters) {
        AppTools.assertMainThread();

            Tag tag = addTagToFilters.getTag();

            SearchMetaData searchMetaData = getActiveTaskFragment().getActiveSearchMetaData();
            // Read before copyValuesFromList can overwrite it.
            String priorSelectedCalSearch = (getActiveTaskFragment().isSearching() && searchMetaData != null) ? searchMetaData.getSearchString() : null;
            if (currentTaskList.isSmartList())
                searchMetaData.copyValuesFromList(currentTaskList);

            if (priorSelectedCalSearch != null)
                searchMetaData.setSearchString(priorSelectedCalSearch);

            boolean tagExists = false;
            String matchedTag = null;
            ArrayList<String> tags = new ArrayList<>();
            // Fills tags with the current tag terms and returns the existing tag filter text.
            String existingFilters = TaskList.extractSearchQueryForTagOrLocation("tags:", searchMetaData.getSearchString(), null, tags);

            if ((existingFilters.length() > 0) && (tags.size() > 0))
            {
                ArrayList<String> filteredTags = new ArrayList<>();

                for (String tagFilter : tags)
                {
                    if (tagFilter.trim().toLowerCase().compareTo(tag.getTitleLower()) == 0)
                    {
                        tagExists = true;
                        matchedTag = tagFilter;
                        break;
                    }
                }

                if (!tagExists && addTagToFilters.isSelected())
                {
                    tags.add("OR");
                    tags.add(tag.getTitle());
                } else if (tagExists && !addTagToFilters.isSelected())
                    tags.remove(matchedTag);

                // The tag list is rebuilt into a query, then the tag part is extracted again in
                // the form buildSearchStringFromUserEntered takes.
                String tagsST = TaskList.extractSearchQueryForTagOrLocation("tags:",
                        TaskList.constructTagOrLocationSearchString("tags:", tags), null, null);

                searchMetaData.buildSearchStringFromUserEntered(
                        searchMetaData.getUserEnteredSearchPortion(),
                        searchMetaData.getPresetSearchPortion(),
                        tagsST,
                        searchMetaData.getLocationsSearchPortion(),
                        searchMetaData.getGroupsSearchPortion());
            } else if (addTagToFilters.isSelected())
            {
                // No tag filter yet: a selected tag starts one.
                searchMetaData.buildSearchStringFromUserEntered(
                        searchMetaData.getUserEnteredSearchPortion(),
                        searchMetaData.getPresetSearchPortion(),
                        "tags: " + tag.getTitle(),
                        searchMetaData.getLocationsSearchPortion(),
                        searchMetaData.getGroupsSearchPortion());
            }

            if (addTagToFilters.isSelected() || (searchMetaData.getSearchString().length() > 0))
                showSearch(false);
            else if (MenuItemCompat.isActionViewExpanded(searchMenuItem))
            {
                if (searchMetaData.getSearchString().length() == 0)
                    if (isSearchCollapsible()) {
                        searchView.setQuery("", false);
                        collapseSearchView();
                    }
            }

            getActiveTaskFragment().applySearch();
    }

    /**
     * Same flow as onEventTagSelection for the 'locations:' part. Deselecting removes the
     * location's own title from the list, so only an entry with exactly that text is removed.
     */
    private void onEventLocationSelection(EventLocationSelection eventLocationSelection) {
        AppTools.assertMainThread();

        Location location = eventLocationSelection.getLocation();

        SearchMetaData searchMetaData = getActiveTaskFragment().getActiveSearchMetaData();
        String priorSelectedCalSearch = (getActiveTaskFragment().isSearching() && searchMetaData != null) ? searchMetaData.getSearchString() : null;
        if (currentTaskList.isSmartList())
            searchMetaData.copyValuesFromList(currentTaskList);

        if (priorSelectedCalSearch != null)
            searchMetaData.setSearchString(priorSelectedCalSearch);

        boolean locationExists = false;
        ArrayList<String> locations = new ArrayList<>();
        String existingFilters = TaskList.extractSearchQueryForTagOrLocation("locations:", searchMetaData.getSearchString(), null, locations);

        if ((existingFilters.length() > 0) && (locations.size() > 0))
        {
            ArrayList<String> filteredLocations = new ArrayList<>();

            for (String locationFilter : locations)
            {
                if (locationFilter.trim().toLowerCase().compareTo(location.getTitleLower()) == 0)
                {
                    locationExists = true;
                    break;
                }
            }

            if (!locationExists && eventLocationSelection.isSelected())
            {
                locations.add("OR");
                locations.add(location.getTitle());
            } else if (locationExists && !eventLocationSelection.isSelected())
                locations.remove(location.getTitle());

            String locationsST = TaskList.extractSearchQueryForTagOrLocation("locations:",
                    TaskList.constructTagOrLocationSearchString("locations:", locations), null, null);

            searchMetaData.buildSearchStringFromUserEntered(
                    searchMetaData.getUserEnteredSearchPortion(),
                    searchMetaData.getPresetSearchPortion(),
                    searchMetaData.getTagsSearchPortion(),
                    locationsST,
                    searchMetaData.getGroupsSearchPortion());
        } else if (eventLocationSelection.isSelected())
        {
            searchMetaData.buildSearchStringFromUserEntered(
                    searchMetaData.getUserEnteredSearchPortion(),
                    searchMetaData.getPresetSearchPortion(),
                    searchMetaData.getTagsSearchPortion(),
                    "locations: " + location.getTitle(),
                    searchMetaData.getGroupsSearchPortion());
        }

        if (eventLocationSelection.isSelected() || (searchMetaData.getSearchString().length() > 0))
            showSearch(false);
        else if (MenuItemCompat.isActionViewExpanded(searchMenuItem))
        {
            if (searchMetaData.getSearchString().length() == 0)
                if (isSearchCollapsible())
                    collapseSearchView();
        }

        getActiveTaskFragment().applySearch();
    }

    /**
     * Handles sync start, progress, end and error events. Start resets the bar and shows the
     * overlay for user-started syncs; progress goes to the overlay or the bar. End fades the bar,
     * then decides from the result which lists reload, whether tasks reload and whether the
     * project closes; errors fade the bar and show a dialog picked by error type. After an end,
     * counters refresh unless the lists panel reloaded.
     */
    private void onEventSyncType(EventSyncType syncEventType) {
        AppTools.assertMainThread();
        List<String> calUIDsToRefresh = new ArrayList<>();

        boolean listsReloaded = false;
        boolean refreshCalendar = false;
        boolean closeProject = false;

        if (StringUtils.containsIgnoreCase(syncEventType.getEventType(), new String[]{"SYNC_START"})) {
            syncProgressBar.setProgress(0.0F);
            syncProgressBar.setAlpha(1.0F);
            if (syncEventType.isUserInitiated())
                getSyncOverlay().showProgress();
        } else if (StringUtils.containsIgnoreCase(syncEventType.getEventType(), new String[]{"SYNC_END"})) {
            syncProgressBar.setProgress(100.0F);

            syncProgressBar.animate().alpha(0.0F).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (syncProgressBar != null)
                        syncProgressBar.setProgress(0.0F);
                }
            });

            if (syncOverlay != null)
                getSyncOverlay().hideProgress();

            SyncResult syncResult = syncEventType.getSyncResult();
            // Lists need reloading for a full sync or any list, tag or location change; tasks need
            // it for a full sync or local task changes.
            boolean hasNewCalendars = syncResult.fullSync || syncResult.listsAdded > 0 || syncResult.tagsChanged > 0 || syncResult.locationsChanged > 0 || syncResult.localRenamed > 0 || syncResult.listsDeleted > 0 || syncResult.listsUpdated > 0 || syncResult.tagsChanged > 0 || syncResult.locationsChanged > 0 || syncResult.listsMoved > 0;
            boolean updatedCalendars = syncResult.fullSync || syncResult.listsAdded > 0 || syncResult.localRenamed > 0 || syncResult.listsDeleted > 0 || syncResult.listsUpdated > 0 || syncResult.listsMoved > 0;
            boolean updatedTasks = syncResult.fullSync || syncResult.localAdded > 0 || syncResult.localDeleted > 0 || syncResult.localUpdated > 0;
            refreshCalendar = syncResult.fullSync || syncResult.localUpdated > 0 || syncResult.localAdded > 0 || syncResult.localDeleted > 0 || syncResult.listsMoved > 0 || syncResult.localRenamed > 0 || syncResult.localUpdated > 0 || syncResult.remoteMoved > 0 || syncResult.listsDeleted > 0;

            // shouldCloseProjectView runs only when something changed.
            if ((syncResult.fullSync || syncResult.hasAnyChanges())) {
                closeProject = shouldCloseProjectView();

                if (closeProject)
                    Log.debug("SYNC", "Project view should close as project task changed");
            }

            // For a partial sync with task changes or list moves, known changed list ids plus the
            // fixed tags refresh; with none known, 'anycal' is used.
            if ((syncResult.fullSync || syncResult.localUpdated > 0 || syncResult.localAdded > 0 || syncResult.localDeleted > 0 || syncResult.listsMoved > 0) && (syncResult.fullSync == false)) {
                // We can only refresh the calendars for which we know about, else we have to do a
                // full calendar refresh
                if (syncResult.getChangedListIds().size() > 0) {
                    calUIDsToRefresh.add("all");
                    calUIDsToRefresh.add("today");
                    calUIDsToRefresh.add("starred");
                    calUIDsToRefresh.add("scheduled");
                    calUIDsToRefresh.add("issmart");
                    calUIDsToRefresh.addAll(syncResult.getChangedListIds());
                } else
                    calUIDsToRefresh.add("anycal");
            }

            final boolean projectWillClose = closeProject;

            if (hasNewCalendars) {
                // A full sync needs a full reload, a partial one a data change. The current list is
                // switched again after the reload, in case it changed or was renamed.
                listsPanel.reloadLists(syncResult.fullSync ? ListRefreshReason.REQUIRES_FULL_RELOAD : ListRefreshReason.DATA_CHANGED, () -> {
                    try {
                        // Re-read so a renamed list shows its new title; a deleted one is left in
                        // place.
                        TaskList cal = A2DOApplication.getTodoDAO().getTaskListById(currentTaskList.getId());
                        if (cal != null && !cal.isDeleted())
                            switchTaskList(currentTaskList, cal, false, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_SYNC);

                        // Tasks reload unless the project will close, which reloads them itself.
                        if (!projectWillClose)
                            getActiveTaskFragment().loadTasks(new TaskLoadingDataset(1, false, "Project closed, sync ended"), true);
                    } catch (Exception ignored) {
                    }

                    if (calUIDsToRefresh.size() > 0) {
                        listsPanel.filterByTags(calUIDsToRefresh);
                    }
                }, updatedCalendars);
                listsReloaded = true;
            } else if (!syncResult.fullSync) {
                // No list changes: tasks reload only when tasks changed and the project stays.
                if (updatedTasks && !closeProject)
                    getActiveTaskFragment().loadTasks(new TaskLoadingDataset(1, false, "After sync"), false);
            } else {
                try {
                    TaskList cal = A2DOApplication.getTodoDAO().getTaskListById(currentTaskList.getId());
                    if (cal != null && !cal.isDeleted())
                        switchTaskList(currentTaskList, cal, false, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_SYNC);
                    selectTaskFragment(!closeProject).loadTasks(new TaskLoadingDataset(0, true, "Finished sync"), false);
                } catch (Exception ignored) {
                }
            }
        } else if (StringUtils.containsIgnoreCase(syncEventType.getEventType(), new String[]{"SYNC_ERROR"})) {
            syncProgressBar.setProgress(100.0F);

            syncProgressBar.animate().alpha(0.0F).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (syncProgressBar != null)
                        syncProgressBar.setProgress(0.0F);
                }
            });

            if (syncOverlay != null && getSyncOverlay().isInProgress())
                getSyncOverlay().hideProgress();

            // An unknown error reloads lists fully and then the active fragment's tasks.
            if (syncEventType.getErrorType() == SyncErrorType.UNKNOWN_ERROR)
                listsPanel.reloadLists(ListRefreshReason.REQUIRES_FULL_RELOAD, () -> {
                    if (getActiveTaskFragment() != null) {
                        getActiveTaskFragment().loadTasks(new TaskLoadingDataset(1, false, "Sync Error"), true);
                    }
                }, true);

            String errorMessage = syncEventType.getErrorMessage();
            String stackTraceString = syncEventType.getErrorTrace();
            Log.error("SYNC", "Sync Failed with ERROR: " + errorMessage + ", Trace: " + stackTraceString);

            // The error type picks one message; background syncs skip the trial and no-account
            // prompts and the generic report.
            if (syncEventType.getErrorType() == SyncErrorType.DEVICE_NOT_LINKED) {
                showSyncErrorDialog(R.string.dropbox_not_linked, R.string.dropbox_would_you_like_to_link, R.string.link_now);
            } else if (syncEventType.getErrorType() == SyncErrorType.CALDAV_LOGIN_ERROR) {
                showSyncErrorDialog(R.string.account_not_setup, R.string.account_would_you_like_to_setup, R.string.setup_now);
            } else if (syncEventType.getErrorType() == SyncErrorType.CALDAV_NOT_PURCHASED && !A2DOApplication.getInstance().isSyncingInBackground()) {
                showCalDavTrialDialog();
            } else if (syncEventType.getErrorType() == SyncErrorType.NEED_TO_MERGE_ASK_USER) {
                SyncHelper syncHelper = SyncFactory.getHelperByClassName(A2DOApplication.getSettings().getSyncMethod());

                if (syncHelper != null && syncHelper.getSyncType() == SyncType.TOODLEDO) {
                    showSyncConflictDialog(R.string.how_would_you_like_to_syc, R.string.toodledo_first_time_sync);
                } else
                    showSyncConflictDialog(R.string.how_would_you_like_to_syc, R.string.this_is_first_time_sync);
            } else if (syncEventType.getErrorType() == SyncErrorType.DROPBOX_DATA_RESET) {
                showSyncConflictDialog(R.string.dropbox_reset_required, R.string.dropbox_reset_description);
            } else if (syncEventType.getErrorType() == SyncErrorType.DROPBOX_UPGRADE_REQUIRED) {
                showSyncConflictDialog(R.string.dropbox_upgrade_required, R.string.dropbox_upgrade_description);
            } else if (syncEventType.getErrorType() == SyncErrorType.DEVICE_UNREGISTERED) {
                showSyncConflictDialog(R.string.unregistered_sync_mode, R.string.dropbox_device_got_unregistered);
            } else if (syncEventType.getErrorType() == SyncErrorType.NO_ACCOUNT_DATA && !A2DOApplication.getInstance().isSyncingInBackground()) {
                showSyncErrorDialog(R.string.error, R.string.no_account_data, R.string.setup);
            } else if (syncEventType.getErrorType() == SyncErrorType.AUTHENTICATION_FAILED) {
                AppTools.showAlert(this, getString(R.string.error), getString(R.string.toodledo_auth_failed));
            } else if (syncEventType.getErrorType() == SyncErrorType.RATE_LIMITING) {
                AppTools.showAlert(this, getString(R.string.error), getString(R.string.rate_limiting));
            } else if (syncEventType.getErrorType() == SyncErrorType.DEVICE_NOT_LINKED) {
                // Another device is synching, so try again later
                AppTools.showAlert(this, getString(R.string.try_again_later), getString(R.string.another_device_syncing));
            } else if ((errorMessage != null) && (errorMessage.contains("Offline for maintenance"))) {
                // Sync server not available
                AppTools.showAlert(this, getString(R.string.try_again_later), getString(R.string.service_offline));
            } else {
                // A foreground generic error offers to email the log; with no network a plain
                // message shows instead.
                if (!A2DOApplication.getInstance().isSyncingInBackground()) {
                    if (!AppTools.isNetworkAvailable(A2DOApplication.getInstance()))
                        showNoInternetMessage();
                    else {
                        // Give opportunity to send log file to developers
                        System.gc();
                        AppTools.showSyncErrorReport(MainAppActivity.this, getString(R.string.sync_failed_title), errorMessage, (dialogInterface, i) -> {
                            // If positive button was clicked
                            if (i == DialogInterface.BUTTON_POSITIVE) {
                                File logFile = Log.getLogFile();

                                // An unreadable or missing log is not attached.
                                if (logFile == null || !logFile.exists() || !logFile.canRead())
                                    logFile = null;

                                Log.dumpLog();

                                // Send the log file to the developers...
                                String applicationVersion = "";

                                try {
                                    applicationVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                                } catch (PackageManager.NameNotFoundException e1) {
                                    e1.printStackTrace();
                                }

                                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                emailIntent.setType("text/plain");
                                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"logs@support.example"});
                                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Android Sync Error: " + applicationVersion);
                                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "The following error was received during sync: " + errorMessage + ", Stack: " + stackTraceString);

                                // The log is shared through the app's FileProvider, with read
                                // permission granted to the receiving app.
                                if (logFile != null)
                                    emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
                                            FileProvider.getUriForFile(this, "com.quadalix.seltania.fileprovider", Log.getLogFile()));

                                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    // With no email app a toast explains it.
                                    startActivity(Intent.createChooser(emailIntent, "Email developers..."));
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            }
        } else if (StringUtils.containsIgnoreCase(syncEventType.getEventType(), new String[]{"SYNC_UPDATE"})) {

            // User-started syncs show progress in the overlay, others in the thin bar.
            if (syncEventType.isUserInitiated()) {
                getSyncOverlay().updateProgress(syncEventType.getProgress(), syncEventType.getProgressMessage());
            } else
                syncProgressBar.setProgress(syncEventType.getProgress());
        }

        if (StringUtils.containsIgnoreCase(syncEventType.getEventType(), new String[]{"SYNC_END"})) {
            // A forced hide on the main thread, then the active fragment reloads its tasks.
            if (closeProject) {
                Log.debug("SYNC", "Project view will now be closed...");
                mainHandler.post(() -> {
                    hideProjectView(true, true);
                    getActiveTaskFragment().loadTasks(new TaskLoadingDataset(1, false, "Sync Ended"), false);
                });
            }

            boolean finalListsReloaded = listsReloaded;
            // Counters refresh here unless reloadLists already does it in its callback.
            mainHandler.post(() -> {
                if (!finalListsReloaded && listsPanel != null)
                    listsPanel.filterByTags(calUIDsToRefresh);
            });

        }

        if (refreshCalendar || isTablet) {
            calendarRefreshSubject.onNext(true);
        }
    }

    /**
     * Two-step prompt for resolving a sync conflict. The first dialog offers replace local, and
     * merge for the TOODLEDO type or replace server otherwise; the second confirms, and Proceed
     * stores the option ('1', '2' or '3'), zeroes the last sync time and syncs. A new prompt is
     * refused while either dialog is open.
     */
    public void showSyncConflictDialog(int title, int description) {
        if ((syncDialog == null) && (syncConfirmDialog == null)) {
            final SyncHelper syncHelper = SyncFactory.getHelperByClassName(A2DOApplication.getSettings().getSyncMethod());

            if (syncHelper != null)
                syncDialog = new MaterialDialog.Builder(this)
                        .title(title)
                        .content(description)
                        .negativeText(R.string.replace_local_data)
                        .positiveText(syncHelper.getSyncType() == SyncType.TOODLEDO ? R.string.merge_data : R.string.replace_server_data)
                        .btnStackedGravity(GravityEnum.END)
                        .stackingBehavior(StackingBehavior.ALWAYS)
                        .dismissListener(di -> syncDialog = null)
                        .cancelListener(di -> syncDialog = null)
                        .onAny((dialog, which) -> {
                            String promptTitle = getString(R.string.confirm);
                            String promptDetails = "";
                            // Starts from the stored action, which is kept when neither button
                            // matched.
                            String confirmedMergeOption = A2DOApplication.getSettings().getNextSyncAction();

                            if (which == DialogAction.POSITIVE) {
                                if (syncHelper.getSyncType() == SyncType.TOODLEDO) {
                                    promptTitle = getString(R.string.merge_data);
                                    promptDetails = getString(R.string.confirm_merge);
                                    confirmedMergeOption = "3";
                                } else {
                                    promptTitle = getString(R.string.replace_server_data);
                                    promptDetails = getString(R.string.confirm_replace_server_data);
                                    confirmedMergeOption = "1";
                                }
                            } else if (which == DialogAction.NEGATIVE) {
                                promptTitle = getString(R.string.replace_local_data);
                                promptDetails = getString(R.string.confirm_replace_2do_data);
                                confirmedMergeOption = "2";
                            }

                            final String finalConfirmedMergeOption = confirmedMergeOption;
                            syncConfirmDialog = new MaterialDialog.Builder(this)
                                    .title(promptTitle)
                                    .content(promptDetails)
                                    .positiveText(R.string.proceed)
                                    .negativeText(R.string.cancel)
                                    .dismissListener(di -> {
                                        syncDialog = null;
                                        syncConfirmDialog = null;
                                    })
                                    .cancelListener(di -> {
                                        syncDialog = null;
                                        syncConfirmDialog = null;
                                    })
                                    .onAny((dialog1, which1) -> {
                                        if (which1 == DialogAction.POSITIVE) {
                                            A2DOApplication.getSettings().beginBatch();
                                            A2DOApplication.getSettings().setNextSyncAction(finalConfirmedMergeOption);
                                            // A zeroed sync time makes the next sync start from
                                            // scratch with the chosen option.
                                            A2DOApplication.getSettings().setLastSyncTime(0L);
                                            A2DOApplication.getSettings().flushEdits();
                                            startSyncNow();
                                        }
                                        syncDialog = null;
                                        syncConfirmDialog = null;
                                    })
                                    .show();
                        })
                        .show();
        } else
            Log.debug("SYNC", "Already showing merge dialog... skipping");

    }

    /**
     * Offers to set up the sync account; the positive button starts authentication through the
     * chosen sync helper. Skipped while another dialog is up.
     */
    private void showSyncErrorDialog(int title, int description, int button) {
        if (!dialogShowing) {
            dialogShowing = true;
            new MaterialDialog.Builder(this)
                    .title(title)
                    .content(description)
                    .positiveText(button)
                    .negativeText(R.string.cancel)
                    .onAny((dialog, which) -> {
                        dialogShowing = false;
                        if (which == DialogAction.POSITIVE) {
                            // Setup sync now
                            SyncHelper syncHelper = SyncFactory.getHelperByClassName(A2DOApplication.getSettings().getSyncMethod());
                            if (syncHelper != null)
                                syncHelper.authenticate(this);
                        }

                    })
                    .show();
        }
    }

    /**
     * Returns true, consuming the tap, whenever the slider exists and the phone end panel is not
     * showing; false otherwise.
     */
    @Override
    public boolean onHudTapped(TasksListDisplayModeHUDFrameLayout hud) {
        if (mainSlider != null && (mainSlider.getCurrentSliderState() != SliderState.PHONE_SHOWING_END)) {
            return true;
        }

        return false;
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }
}
