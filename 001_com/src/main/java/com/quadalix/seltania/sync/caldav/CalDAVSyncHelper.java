/*
 * Synchronizes local task lists and tasks with a CalDAV server. Lists map to calendars keyed by
 * href, and tasks map to remote task resources keyed by their CalDAV id. sync() reads the stored
 * next-sync action to choose between a fast sync and a full or replacing sync, and logs in through
 * throwIfSyncNotPossible and login. It then runs syncLists, which walks the calendars in fixed
 * phases and calls syncTasksForCalendar for each calendar whose tasks need work.
 * syncTasksForCalendar fetches changes by sync token or a full listing, applies server changes
 * through toLocalTask and syncAttachments, and pushes local changes built by fillRemoteTask. The
 * per-run maps, lists and counters live in instance fields that resetSyncState clears after a
 * successful run, so calls on one instance must not overlap.
 */
package com.quadalix.seltania.sync.caldav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import at.bitfire.dav4android.Constants;
import at.bitfire.dav4android.DavAlarm;
import at.bitfire.dav4android.DavAttachment;
import at.bitfire.dav4android.DavCalendar;
import at.bitfire.dav4android.DavResource;
import at.bitfire.dav4android.exception.ForbiddenException;
import at.bitfire.dav4android.exception.InvalidDavResponseException;
import at.bitfire.dav4android.exception.PreconditionFailedException;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.model.entity.LastSyncStateData;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskAudioNote;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.entity.TaskPicture;
import com.quadalix.seltania.model.types.SyncType;
import com.quadalix.seltania.svc.AlertsManager;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.sync.NextSyncAction;
import com.quadalix.seltania.sync.SyncErrorType;
import com.quadalix.seltania.sync.SyncException;
import com.quadalix.seltania.sync.SyncFeedbackReceiver;
import com.quadalix.seltania.sync.SyncHelper;
import com.quadalix.seltania.sync.SyncResult;
import com.quadalix.seltania.sync.caldav.kit.CalDAVApi;
import com.quadalix.seltania.sync.caldav.kit.DavTask;
import com.quadalix.seltania.v2.preferences.sync.SyncPreferencesActivity;
import com.quadalix.seltania.v2.utils.AppSettings;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.LocationsUtil;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.StringUtils;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.quadalix.seltania.v2.utils.TimeUtils;
import com.quadalix.seltania.v2.utils.storage.AttachmentsFileManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;

import net.fortuna.ical4j.model.property.Action;

import okhttp3.HttpUrl;

import org.joda.time.LocalTime;

public class CalDAVSyncHelper implements SyncHelper {
    private static final String LOG_TAG = "CalDAVSyncHelper";
    /**
     * Assigned false in the static block and never changed, so every "!syncTokenDisabled &&
     * doesSupportSyncCollection()" test depends only on whether the calendar supports
     * sync-collection reports. The same expression is also stored in each list through
     * setCalDAVUsesSyncToken.
     */
    private static final boolean syncTokenDisabled;
    /**
     * Server client shared by every phase. getApi creates it lazily, setApi replaces it, and reset
     * drops it so the next sync builds a new one. syncLists and syncTasksForCalendar use the field
     * directly and rely on sync having filled it.
     */
    private CalDAVApi calDavApi;
    /**
     * Local store, set by sync or setApi. The list and task phases read and delete through it, and
     * entity saves pass its entity manager.
     */
    private TodoDAO todoDao;

    /**
     * Every local list loaded at the start of syncLists. renameClashingLists scans it for title
     * clashes, so lists created or purged during the run are mirrored into it to keep those checks
     * current.
     */
    private Collection<TaskList> allTaskLists;
    /**
     * Lists that take part in the run; smart and focus lists are filtered out. Later phases
     * iterate it, and lists imported from new calendars are appended so the final push phase also
     * visits them.
     */
    private Collection<TaskList> activeTaskLists;
    private Collection<TaskList> pendingLists;
    /**
     * Local lists keyed by their stored CalDAV id, which holds the calendar href. Lists without an
     * id are left out, so a miss in the classification loop means the calendar is new to this
     * device.
     */
    private Map<String, TaskList> taskListsByCaldavId;
    /**
     * Server calendars from the current listing keyed by href. Entries are removed when a calendar
     * is deleted and added when one is created, so during the push phase a missing key means the
     * server lacks that calendar.
     */
    private Map<String, DavResource> remoteCalendarsByHref;
    /**
     * Rebuilt for each calendar in syncTasksForCalendar from localTasks. It is keyed by the task's
     * CalDAV id, which is compared with DavTask.getId() and not with the href.
     */
    private Map<String, Task> localTasksByCaldavId;
    /**
     * Remote tasks of the calendar being synced, keyed by DavTask id. It first holds the change
     * list or full listing, and is later refilled from the multiget results that carry the full
     * task data used for updates and imports.
     */
    private Map<String, DavTask> remoteTasksById;
    /**
     * Tasks of the list being synced: all of them, or only locally changed ones when nothing
     * changed remotely. findTaskByOutlookId, findRecurringTask and the child re-parenting in
     * toLocalTask search only this collection.
     */
    private Collection<Task> localTasks;
    /**
     * Set by sync when the next action is "1". It makes syncLists delete server calendars first
     * and mark every local list as new, so all lists are pushed again.
     */
    private boolean replaceServer;
    /**
     * Set by sync when the next action is "2". It makes syncLists delete local lists, tasks, tags,
     * locations, alarms and attachments before importing from the server.
     */
    private boolean replaceLocal;

    /**
     * Calendar created at the start of a server replacement. resetSyncState removes it through
     * deleteDummyCalendar after a successful run.
     */
    private DavCalendar dummyCalendar;
    /**
     * Fast sync is 1; first, merging or replacing syncs are 2. Mode 2 skips both local-deletion
     * passes, and mode 1 suppresses the progress texts and is the only mode that searches for
     * duplicate repeating tasks.
     */
    private int syncMode;

    /**
     * Most recent failure. Many steps clear it before a server call and set it on error, and sync
     * passes it to onSyncError when syncLists returns false. An error that a later step clears is
     * therefore not reported.
     */
    private Exception lastException;
    /**
     * Overall percentage written by updateProgress; the receiver gets it truncated to an int.
     */
    private float progress;
    private HttpUrl homesetUrl;
    /**
     * Counters for the current run, created fresh in sync. syncTasksForCalendar adds the task
     * counters for each calendar it handles, and syncLists sets the list counters only when all
     * its phases succeed.
     */
    private SyncResult syncResult;

    /**
     * Last server type returned by getServerType. It starts as the custom-server key and follows
     * the saved setting whenever the two differ.
     */
    private static String cachedServerType = "CUSTOM_CALDAV_SERVER";

    static {
        // The return value is discarded, so syncTokenDisabled is false in every build.
        AppTools.isAppDebuggable();
        syncTokenDisabled = false;
    }

    /**
     * Drops all per-run collections so the next run rebuilds them from scratch. The dummy calendar
     * is deleted before anything else because the test reads replaceServer, which this method
     * clears at the end.
     */
    private void resetSyncState() {
        if (replaceServer)
            deleteDummyCalendar();
        allTaskLists = null;
        activeTaskLists = null;
        pendingLists = null;
        taskListsByCaldavId = null;
        remoteCalendarsByHref = null;
        localTasks = null;
        remoteTasksById = null;
        localTasksByCaldavId = null;
        replaceServer = false;
        replaceLocal = false;
    }

    /**
     * Replaces any earlier dummy calendar with a new one from createSyncListCalendar, adds it on
     * the server and then writes its properties. Failures only reach lastException and the log.
     * syncLists clears lastException after its delete loop, so a failed dummy calendar never stops
     * a replacement.
     */
    private void createDummyCalendar() {
        deleteDummyCalendar();
        lastException = null;
        dummyCalendar = calDavApi.createSyncListCalendar();
        if (dummyCalendar != null) {
            try {
                calDavApi.addCalendar(dummyCalendar);

                // The property update runs only after a successful add, because it sits inside the
                // add's try block.
                try {
                    calDavApi.updateCalendar(dummyCalendar);
                } catch (Exception e) {
                    lastException = e;
                    Log.error(LOG_TAG, "[SYNC] ...Error updating dummy CalDAV calendar: " + lastException.getMessage());
                }

            } catch (Exception e) {
                lastException = e;
                Log.error(LOG_TAG, "[SYNC] ...Error adding dummy calendar to CalDAV: " + lastException.getMessage());
            }
        }
    }

    /**
     * Errors are logged and recorded but not rethrown, so resetSyncState still clears the rest of
     * the state when the server refuses the delete.
     */
    private void deleteDummyCalendar() {
        if (dummyCalendar != null) {
            Log.info(LOG_TAG, "... Deleting Dummy CalDAV calendar: " + dummyCalendar.toString());

            try {
                calDavApi.deleteResource(dummyCalendar);
            } catch (Exception e) {
                lastException = e;
                Log.error(LOG_TAG, "[SYNC] ...Error deleted CalDAV dummy calendar: " + lastException.getMessage());
            }
        }
    }

    /**
     * Builds the client on first use with the application instance. reset() sets the field back to
     * null, so a later call makes a new client.
     */
    private CalDAVApi getApi() {
        if (calDavApi == null)
            calDavApi = new CalDAVApi(A2DOApplication.getInstance());
        return calDavApi;
    }

    /**
     * Reads the home-set URL saved in the CalDAV sync state. login treats an empty or null value
     * as the signal to run discovery.
     */
    public static String getHomeset() {
        return getSyncState().getCaldavHomeset();
    }


    /**
     * Every static accessor goes through this call, so each one reads the CalDAV sync-state row
     * afresh, and the setters update that row immediately.
     */
    private static LastSyncStateData getSyncState() {
        return A2DOApplication.getTodoDAO().getLastSyncState(SyncType.CALDAV);
    }

    /**
     * Raw principal path from settings; buildServerUrl trims it and strips one leading slash.
     */
    public static String getPrincipalPath() {
        return AppSettings.getStringSetting(A2DOApplication.getInstance(), R.string.CALDAV_PRINCIPAL_PATH);
    }

    /**
     * Returns 0 when the stored text is missing or not a number, and buildServerUrl treats 0 as
     * "no explicit port". For example, "8443" gives 8443 and "abc" gives 0.
     */
    public static int getServerPort() {
        try {
            return Integer.valueOf(AppSettings.getStringSetting(A2DOApplication.getInstance(), R.string.CALDAV_SERVER_PORT));
        } catch (Exception e) {
            Log.warn("CALDAV", "getCalDAVServerPort - wrong saved port, not integer");
            return 0;
        }
    }

    /**
     * Raw host or URL text for the custom server type; buildServerUrl trims it before parsing.
     */
    public static String getServerUrl() {
        return AppSettings.getStringSetting(A2DOApplication.getInstance(), R.string.CALDAV_SERVER_URL);
    }

    /**
     * Defaults to true, so a custom host without a scheme is contacted over https unless the user
     * turned SSL off.
     */
    public static boolean isUseSsl() {
        return AppSettings.getBooleanSettingOrDefault(A2DOApplication.getInstance(), R.string.CALDAV_SERVER_USE_SSL, true);
    }

    /**
     * Stored by login after discovery. fillRemoteTask, toLocalTask and syncAttachments use it to
     * choose between attachment URLs and image or audio bytes embedded in the task.
     */
    public static boolean supportsManagedAttachments() {
        return getSyncState().getCaldavSupportManagedAttachments();
    }

    /**
     * Checks licensing, logs in and decides whether the user must pick a sync action first; it
     * reports problems by throwing rather than returning a status. The purchase checks come first,
     * so no network call is made without them. Login failures that are not already SyncExceptions
     * are wrapped with CALDAV_LOGIN_ERROR. A successful login that returns a non-empty home set
     * stores it.
     */
    @Override
    public void throwIfSyncNotPossible(Context context) throws SyncException {
        Log.info(LOG_TAG, "throwIfSyncNotPossible");

        if (!A2DOApplication.getInstance().isFullVersion() && A2DOApplication.getInstance().isTrialExpired())
            throw new SyncException("Sync is a Pro feature. Consider upgrading before signing in");

        if (!A2DOApplication.getInstance().isCalDAVPurchased())
            throw new SyncException(SyncErrorType.CALDAV_NOT_PURCHASED);

        SyncException possibleException = null;

        LastSyncStateData syncState = getSyncState();

        // True only when the next action is "1": the middle clause always holds then, because "1"
        // differs from "0". The value is passed to login as its update flag.
        boolean replaceOnServer = syncState != null
                && A2DOApplication.getSettings() != null
                && (!syncState.hasSyncedOnce()
                || !A2DOApplication.getSettings().isSyncedOnce()
                || !A2DOApplication.getSettings().getNextSyncAction().equals("0"))
                && A2DOApplication.getSettings().getNextSyncAction().equals("1");

        try {
            String finalHomeset = login(replaceOnServer);
            if (!TextUtils.isEmpty(finalHomeset))
                setHomeset(finalHomeset);
        } catch (Exception e) {
            if (e instanceof SyncException)
                possibleException = (SyncException) e;
            else {
                possibleException = new SyncException(e.getMessage());
                possibleException.setErrorType(SyncErrorType.CALDAV_LOGIN_ERROR);
            }
        }

        if (possibleException == null
                && syncState != null
                && A2DOApplication.getSettings() != null) {
            // A first sync with the default action "0" cannot proceed without a choice. Both
            // synced-once flags are cleared and NEED_TO_MERGE_ASK_USER is thrown so the caller can
            // ask. Once the user picks "1" or "2", this branch no longer fires.
            if ((!syncState.hasSyncedOnce() || !A2DOApplication.getSettings().isSyncedOnce())
                    && A2DOApplication.getSettings().getNextSyncAction().equals("0")) {
                A2DOApplication.getSettings().setSyncedOnce(false);
                syncState.setHasSyncedOnce(false).update();

                possibleException = new SyncException("How would you like to sync?");
                possibleException.setErrorType(SyncErrorType.NEED_TO_MERGE_ASK_USER);
            }
        }

        if (possibleException != null)
            throw (possibleException);
    }

    /**
     * Maps the saved server type to a label. The preset types get the provider's string resource
     * plus the CalDAV suffix, while the custom key and any unknown value fall through to the
     * custom-server label. A null context returns a fixed text without touching resources.
     */
    @Override
    public String getDisplayName(Context ctx) {
        if (ctx == null) return "CalDAV";

        switch (getServerType()) {
            case "https://caldav.icloud.com":
                return String.format("%s(%s)", ctx.getString(R.string.reminders), ctx.getString(R.string.caldav));
            case "https://dav.fruux.com:443":
                return String.format("%s(%s)", ctx.getString(R.string.fruux), ctx.getString(R.string.caldav));
            case "https://yahoo.com":
                return String.format("%s(%s)", ctx.getString(R.string.yahoo_calendar), ctx.getString(R.string.caldav));
            case "https://caldav.fastmail.com":
                return String.format("%s(%s)", ctx.getString(R.string.fastmail), ctx.getString(R.string.caldav));
            case "CUSTOM_CALDAV_SERVER":
            default:
                return ctx.getString(R.string.custom_caldav_server);
        }
    }

    /**
     * Labels in the same order as getSyncActionKeys, so index i of one list matches index i of the
     * other.
     */
    @Override
    public Collection<String> getNextSyncActions(Context ctx) {
        List<String> actions = new ArrayList<>();
        actions.add(NextSyncAction.getLabel(ctx, "0"));
        actions.add(NextSyncAction.getLabel(ctx, "1"));
        actions.add(NextSyncAction.getLabel(ctx, "2"));
        return actions;
    }

    /**
     * Null and empty both become the empty string before the state row is updated.
     */
    public static void setPassword(String newPassword) {
        LastSyncStateData syncState = getSyncState();
        syncState.setPassword(TextUtils.isEmpty(newPassword) ? "" : newPassword);
        if (Log.verboseEnabled)
            Log.verbose("SYNC", "SYNC STATE UPDATING with password");
        syncState.update();
    }

    /**
     * Runs the list-level sync in phases and returns false on any fatal error, leaving the cause
     * in lastException. The order is fixed: optional replacement, loading local lists, classifying
     * server calendars, removing local lists the server no longer has, applying changed calendars,
     * importing new ones, then pushing local lists. Task sync runs inside the update, import and
     * push phases through syncTasksForCalendar. The list counters reach syncResult only when every
     * phase succeeds.
     */
    private boolean syncLists(SyncFeedbackReceiver receiver) {
        // throwIfSyncNotPossible logs in before this point. A client that reports no login ends
        // the run before any server call.
        if (!calDavApi.getLoggedIn()) {
            lastException = new SyncException("CalDAV is not connected");
            Log.error(LOG_TAG, "[SYNC] ... CalDAV is not connected");
            return false;
        }

        // 7 phases, or 8 when replacing data
        int totalPhases = 7;
        if (replaceLocal || replaceServer)
            totalPhases++;


        Log.info(LOG_TAG, "[SYNC] Started syncing lists");
        // The home set is read again here because the calendar paths created in the push phase are
        // built under it.
        homesetUrl = calDavApi.getHomeSetUrl();
        Set<DavCalendar> remoteCalendars = null;

        try {
            // A failed listing is fatal: without it, no phase can tell which calendars exist.
            remoteCalendars = calDavApi.fetchHomeSetCalendars(false);
        } catch (Exception exception) {
            lastException = exception;
            Log.error(LOG_TAG, String.format("Error trying to get remote calendars: %s", exception));
            return false;
        }

        Log.info(LOG_TAG, "CalDAV Calendars found: [" + remoteCalendars.size() + "]");

        for (DavCalendar davCalendar : remoteCalendars)
            Log.info(LOG_TAG, ".... " + davCalendar.getDisplayName() + " (href: " + davCalendar.getHref() + ", Token: " + davCalendar.getSyncToken() + ", CTag: " + davCalendar.getCTag() + ", Color: " + davCalendar.getColor() + ", Order: " + davCalendar.getOrder() + ")");

        // finalProgress of 100 means the phases share the whole 0–100 range. With 7 phases, the
        // first report is ceil(100 / 7) = 15.
        int currentPhase = 1;
        float finalProgress = 100f;
        updateProgress(finalProgress, totalPhases, 100, currentPhase++, 0);

        int deletedLocalCounter = 0;
        int deletedRemoteCounter = 0;
        int addedLocalCounter = 0;
        int addedRemoteCounter = 0;
        int updatedLocalCounter = 0;
        int updatedRemoteCounter = 0;

        // A server replacement deletes every calendar that is writable, not family shared and
        // holds only tasks, and then lists the server again so the later phases see what survived.
        // Read-only, family-shared and mixed-content calendars stay and are synced normally
        // afterwards.
        if (replaceServer) {
            syncResult.fullSync = true;

            Log.info(LOG_TAG, "[SYNC] DELETING ALL CalDAV DATA AS REQUESTED");

            createDummyCalendar();

            int remoteCounter = 1;
            for (DavCalendar remoteCal : remoteCalendars) {
                if (remoteCal.isReadOnly()) {
                    Log.info(LOG_TAG, "Ignoring replacement of '" + remoteCal.getDisplayName() + "' as it's read-only");
                    continue;
                }

                if (remoteCal.isFamilyShared()) {
                    Log.info(LOG_TAG, "Ignoring replacement of '" + remoteCal.getDisplayName() + "' as it's family shared, and cannot (should not) be replaced");
                    continue;
                }

                if (remoteCal.supportsNonVTODOEntities()) {
                    Log.info(LOG_TAG, "Ignoring replacement of '" + remoteCal.getDisplayName() + "' as it supports non-todo entities");
                    continue;
                }

                // Percent of calendars handled so far; the receiver hears only even percentages.
                // With 4 calendars the counters give 25, 50, 75 and 100, so the receiver is called
                // at 50 and 100.
                updateProgress(
                        finalProgress,
                        totalPhases,
                        (remoteCounter * 100) / (remoteCalendars.size() == 0 ? 1 : remoteCalendars.size()),
                        currentPhase,
                        0);

                if ((remoteCounter * 100 / (remoteCalendars.size() == 0 ? 1 : remoteCalendars.size())) % 2 == 0)
                    receiver.onSyncProgress(
                            (int) progress,
                            syncMode == 1 ? null : String.format(Locale.getDefault(), "%s: %d%%", "Syncing Lists: CalDAV > 2Do", (remoteCounter * 100 / (remoteCalendars.size() == 0 ? 1 : remoteCalendars.size()))));

                try {
                    Log.debug(LOG_TAG, "Deleting '" + remoteCal.getDisplayName() + "' ...");
                    // When the calendar itself cannot be deleted, its tasks are deleted instead.
                    // Errors on either path are logged and do not stop the loop.
                    calDavApi.deleteResource(remoteCal);
                } catch (Exception exception) {
                    lastException = exception;
                    Log.error(LOG_TAG, String.format("[SYNC] WARNING, CalDAV Calendar did could NOT be deleted: %s, will delete included tasks...", remoteCal.getDisplayName()));
                    try {
                        calDavApi.deleteCalendarTasks(remoteCal);
                        Log.info(LOG_TAG, "Finished deleting contained tasks");
                    } catch (Exception taskDeleteException) {
                        lastException = taskDeleteException;
                        Log.error(LOG_TAG, String.format("[SYNC] WARNING, CalDAV Calendar tasks did could NOT be deleted: %s, will delete included tasks...", remoteCal.getDisplayName()));
                    }
                }

                remoteCounter++;
            }

            // Deletion errors are forgiven here; only the second listing below can abort the
            // replacement.
            lastException = null;

            try {
                remoteCalendars = calDavApi.fetchHomeSetCalendars(false);
            } catch (Exception exception) {
                lastException = exception;
                Log.error(LOG_TAG, String.format("Error trying to get remote calendars a second time: %s", exception.getMessage()));

                return false;
            }

            // Clears the CalDAV data kept in the local store. The loop over local lists further
            // down also blanks each list's CalDAV fields and sets status 1, so the push phase
            // recreates every list on the server.
            todoDao.resetCalDAVData();

            Log.debug(LOG_TAG, "Resetting local sync history...");

            // The account's sync state was reset when this full sync began; dropping it here would
            // lose the account itself.
            todoDao.resetSyncData(true, false, false);
        } else if (replaceLocal) {
            syncResult.fullSync = true;

            Log.info(LOG_TAG, "[SYNC] Replacing local data, will delete all 2Do data as requested");

            todoDao.deleteAllTaskLists(true, false);

            todoDao.deleteAllTasks(true, true, false);

            todoDao.deleteAllTags(true, false);

            todoDao.deleteAllLocations(false);
            todoDao.deleteAllAlarms(false);
            todoDao.deleteAllAttachments(true, false);

            todoDao.resetSyncData(true, false, false);
        }


        // A replacement costs one extra phase, which totalPhases already counted.
        if (replaceServer || replaceLocal) {
            updateProgress(finalProgress, totalPhases, 100, ++currentPhase, 0);
        }

        lastException = null;
        pendingLists = new ArrayList<>();
        activeTaskLists = new ArrayList<>();
        taskListsByCaldavId = new HashMap<>();
        remoteCalendarsByHref = new HashMap<>();

        Log.info(LOG_TAG, "Grabbing all local lists...");
        // The flags and the group name are passed to the store unchanged; smart and focus lists in
        // the result are filtered out below.
        allTaskLists = todoDao.getTaskLists(
                true,
                true,
                false,
                true,
                "2DoCalGroupAnyList"
        );

        Log.info(LOG_TAG, "CalDAV Calendars found: [" + remoteCalendars.size() + "]");

        int localListsCounter = 1;

        for (TaskList syncList : allTaskLists) {
            if (syncList.isSmartList() || syncList.isFocusList())
                continue;

            updateProgress(
                    finalProgress,
                    totalPhases,
                    (localListsCounter * 100) / (allTaskLists.size() == 0 ? 1 : allTaskLists.size()),
                    currentPhase,
                    0);

            if ((localListsCounter * 100 / (remoteCalendars.size() == 0 ? 1 : remoteCalendars.size())) % 2 == 0)
                receiver.onSyncProgress((int) progress,
                        syncMode == 1 ? null : String.format(Locale.getDefault(), "%s: %d%%", "Delete Lists: CalDAV, 2Do", (localListsCounter * 100 / (remoteCalendars.size() == 0 ? 1 : remoteCalendars.size()))));

            // During a replacement every list loses its CalDAV identity and gets sync status 1,
            // which sends it down the create-calendar path in the push phase. The setters are
            // bracketed by setInitializing(true) and setInitializing(false), as with the other
            // bulk field writes here.
            if (replaceLocal || replaceServer) {
                syncList.setInitializing(true);
                syncList.setCaldavId(null);
                syncList.setCaldavETag(null);
                syncList.setCalDAVETagAfterSync(null);
                syncList.setCalDAVSyncToken(null);
                syncList.setCaldavPublishedURL(null);
                syncList.setCaldavIsShared(false);
                syncList.setCaldavSupportsOtherThanTodos(false);
                syncList.setCaldavIsSharedOwner(false);
                syncList.setCaldavOwnerEmail(null);
                syncList.setCaldavIsFamilyShared(false);
                syncList.setEditable(true);
                syncList.setSyncStatus(1);
                syncList.setInitializing(false);
            }

            Log.info(LOG_TAG, String.format(Locale.getDefault(), "....  %s (id: %s), (CalDAV: %s), (Deleted: %s), Sync Status: %s, Modified: %s, Readonly: %s, Shared: %s, Owner: %s, ETags: %s (skip from sync: %s)",
                    syncList.getTitle(),
                    syncList.getId(),
                    syncList.getCaldavId(),
                    syncList.isDeleted(),
                    syncList.getSyncStatus(),
                    syncList.getLastModified(),
                    !syncList.isEditable(),
                    syncList.isCaldavIsShared(),
                    syncList.getCaldavOwnerEmail(),
                    syncList.getCaldavETag(),
                    syncList.isSkipFromSync()
            ));

            // Lists without a CalDAV id are active but not indexed, so they can only be created on
            // the server in the push phase.
            activeTaskLists.add(syncList);

            if (!TextUtils.isEmpty(syncList.getCaldavId()))
                taskListsByCaldavId.put(syncList.getCaldavId(), syncList);

            localListsCounter++;
        }

        updateProgress(finalProgress, totalPhases, 100, currentPhase++, 0);

        List<DavCalendar> calendarsToAdd = new ArrayList<DavCalendar>();
        List<DavCalendar> calendarsToUpdate = new ArrayList<DavCalendar>();

        Log.info(LOG_TAG, "2Do -> Delete Lists -> CalDAV");

        int caldavListCounter = 1;
        // Each server calendar with an href is indexed and then sorted into one of three outcomes.
        // If its local list is marked deleted, the calendar is deleted. If it differs from the
        // stored state, it goes to calendarsToUpdate. If no local list knows it, it goes to
        // calendarsToAdd. Calendars with an empty href are ignored entirely.
        for (DavCalendar davCalendar : remoteCalendars) {
            updateProgress(
                    finalProgress,
                    totalPhases,
                    (caldavListCounter * 100) / (remoteCalendars.size() == 0 ? 1 : remoteCalendars.size()),
                    currentPhase,
                    0);

            if ((caldavListCounter * 100 / (remoteCalendars.size() == 0 ? 1 : remoteCalendars.size())) % 2 == 0)
                receiver.onSyncProgress((int) progress,
                        syncMode == 1 ? null : String.format(Locale.getDefault(), "%s: %d%%", "Delete Lists: 2Do > CalDAV", (caldavListCounter * 100 / (remoteCalendars.size() == 0 ? 1 : remoteCalendars.size()))));

            if (!TextUtils.isEmpty(davCalendar.getHref())) {
                remoteCalendarsByHref.put(davCalendar.getHref(), davCalendar);

                TaskList taskList = taskListsByCaldavId.get(davCalendar.getHref());
                if (taskList != null) {
                    // A list excluded from sync still leaves its calendar in
                    // remoteCalendarsByHref, so the deletion pass below sees the calendar as
                    // present and keeps the list.
                    if (taskList.isSkipFromSync())
                        continue;

                    boolean isLocalReadOnly = !taskList.isEditable();

                    if (taskList.isDeleted()) {
                        boolean deletedRemote = false;
                        lastException = null;

                        Log.info(LOG_TAG, String.format("... Deleting CalDAV calendar: %s as local cal deleted: %s",
                                davCalendar.getDisplayName(),
                                taskList.isDeleted())
                        );

                        try {
                            // The boolean from deleteResource decides the local side. Only a
                            // confirmed server delete removes the list permanently; a false result
                            // or an exception leaves the deleted flag set, so the deletion is
                            // tried again on the next sync.
                            deletedRemote = calDavApi.deleteResource(davCalendar);
                        } catch (Exception exception) {
                            lastException = exception;

                            Log.error(LOG_TAG, String.format("[SYNC] Could NOT delete remote calendar: %s (%s), Error: %s",
                                    davCalendar.getDisplayName(),
                                    davCalendar.getHref(),
                                    exception.getMessage())
                            );
                        }

                        if (deletedRemote) {
                            Log.info(LOG_TAG, "... Premanently deleting from local store as well");

                            // The purged list is removed from every collection and both maps, so
                            // no later phase in this run pushes it or syncs its tasks.
                            taskList.setDeleted(true);
                            todoDao.deleteTaskList(taskList, true, true);
                            activeTaskLists.remove(taskList);
                            allTaskLists.remove(taskList);
                            remoteCalendarsByHref.remove(davCalendar.getHref());
                            taskListsByCaldavId.remove(taskList.getCaldavId());

                            deletedRemoteCounter++;
                        } else {
                            Log.info(LOG_TAG, "... List was NOT deleted on the server");
                        }
                    } else {
                        // A calendar counts as changed when any of these holds: no stored CTag
                        // yet; the CTag differs; both sides have sync tokens and they differ; or,
                        // once a CTag is known, any share, owner, read-only or title flag differs.
                        // A null owner email on either side is compared safely.
                        boolean hasRemoteChanged = TextUtils.isEmpty(taskList.getCaldavETag())
                                || !TextUtils.isEmpty(davCalendar.getCTag()) && !davCalendar.getCTag().equals(taskList.getCaldavETag())
                                || !TextUtils.isEmpty(taskList.getCalDAVSyncToken()) && !TextUtils.isEmpty(davCalendar.getSyncToken()) && !davCalendar.getSyncToken().equals(taskList.getCalDAVSyncToken())
                                || (!TextUtils.isEmpty(taskList.getCaldavETag())
                                && (taskList.isCaldavIsShared() != davCalendar.isShared()
                                || taskList.isCaldavIsSharedOwner() != davCalendar.isSharedOwner()
                                || isLocalReadOnly != davCalendar.isReadOnly()
                                || taskList.isCaldavIsFamilyShared() != davCalendar.isFamilyShared()
                                || !taskList.getTitle().equals(davCalendar.getDisplayName())
                                || !TextUtils.equals(taskList.getCaldavOwnerEmail(), davCalendar.getOwnerEmail())));

                        // For example, a stored CTag "a" against a server CTag "b" marks the
                        // calendar changed even when title and flags match. Equal CTags with
                        // different display names also count, once a CTag has been stored.
                        if (hasRemoteChanged) {
                            Log.info(LOG_TAG, String.format("... [MODIFIED] Calendar: %s (local: %s (token: %s), remote: %s (token: %s))", davCalendar.getDisplayName(), taskList.getCaldavETag(), taskList.getCalDAVSyncToken(), davCalendar.getCTag(), davCalendar.getSyncToken()));

                            calendarsToUpdate.add(davCalendar);
                        }
                    }
                } else {
                    Log.info(LOG_TAG, String.format("... [ADDED] Calendar Remotely: %s, for remote href: %s (href: %s), ctag: %s", davCalendar.getDisplayName(), davCalendar.getLocation(), davCalendar.getHref(), davCalendar.getCTag()));
                    calendarsToAdd.add(davCalendar);
                }
            }

            caldavListCounter++;
        }

        updateProgress(finalProgress, totalPhases, 100, currentPhase++, 0);

        Log.info(LOG_TAG, "CalDAV -> Delete Calendars -> 2Do");

        List<TaskList> lstRemovedLists = new ArrayList<>();

        // Skipped in mode 2, so a first or replacing sync never removes local lists just because
        // the server lacks them. A list is dropped when it is marked deleted, or when it was
        // synced before (it has a CalDAV id and a status other than 1) but its href is no longer
        // on the server.
        if (syncMode != 2) {
            localListsCounter = 1;
            for (TaskList taskList : activeTaskLists) {
                updateProgress(
                        finalProgress,
                        totalPhases,
                        (localListsCounter * 100) / (activeTaskLists.size() == 0 ? 1 : activeTaskLists.size()),
                        currentPhase,
                        0);

                if ((localListsCounter * 100 / (remoteCalendars.size() == 0 ? 1 : remoteCalendars.size())) % 2 == 0)
                    receiver.onSyncProgress((int) progress,
                            syncMode == 1 ? null : String.format(Locale.getDefault(), "%s: %d%%", "Delete Lists: CalDAV > 2Do", (localListsCounter * 100 / (remoteCalendars.size() == 0 ? 1 : remoteCalendars.size()))));

                if (taskList.isSkipFromSync())
                    continue;

                if (taskList.isDeleted()
                        || (!(TextUtils.isEmpty(taskList.getCaldavId())) && !taskList.isDeleted() && taskList.getSyncStatus() != 1)) {

                    // A list without a CalDAV id looks up null, because only non-empty hrefs are
                    // used as keys. A deleted list that was never pushed is therefore always
                    // purged here.
                    boolean stillExists = remoteCalendarsByHref.get(taskList.getCaldavId()) != null;

                    if (!stillExists) {
                        Log.info(LOG_TAG, String.format("Local list got deleted, will delete all tasks as well for: %s, isDeleted: %s, Sync Status: %s, CalDavUID: %s, CalDAV ETag: %s, After Sync Tag: %s",
                                taskList.getTitle(),
                                taskList.isDeleted(),
                                taskList.getSyncStatus(),
                                taskList.getCaldavId(),
                                taskList.getCaldavETag(),
                                taskList.getCalDAVETagAfterSync()));

                        // deletedLocalCounter counts only lists removed because the server lost
                        // them, not lists the user had already deleted.
                        boolean oldValue = taskList.isDeleted();
                        taskList.setDeleted(true);
                        todoDao.deleteTaskList(taskList, true, true);
                        lstRemovedLists.add(taskList);
                        taskListsByCaldavId.remove(taskList.getCaldavId());

                        if (!oldValue) deletedLocalCounter++;
                    }
                }
                localListsCounter++;
            }

            // Removal waits until after the loop because the loop iterates activeTaskLists.
            activeTaskLists.removeAll(lstRemovedLists);
            allTaskLists.removeAll(lstRemovedLists);
        }
        updateProgress(finalProgress, totalPhases, 100, currentPhase++, 0);

        Log.info(LOG_TAG, "CalDAV -> Update calendars -> 2Do");

        // Ids of lists that renameClashingLists renamed during this phase. Such a list takes the
        // server title even if it has local edits (status 3), because its own title was just
        // changed to clear a clash.
        List<String> updateTitles = new ArrayList<String>();

        caldavListCounter = 1;
        for (DavCalendar davCalendar : calendarsToUpdate) {
            updateProgress(
                    finalProgress,
                    totalPhases,
                    (caldavListCounter * 100) / (calendarsToUpdate.size() == 0 ? 1 : calendarsToUpdate.size()),
                    currentPhase,
                    0);

            if ((caldavListCounter * 100 / (remoteCalendars.size() == 0 ? 1 : remoteCalendars.size())) % 2 == 0)
                receiver.onSyncProgress((int) progress,
                        syncMode == 1 ? null : String.format(Locale.getDefault(), "%s: %d%%", "Update Lists: CalDAV > 2Do", (caldavListCounter * 100 / (remoteCalendars.size() == 0 ? 1 : remoteCalendars.size()))));

            // The lookup key is the calendar location as a string, while the classification loop
            // used getHref(); both must give the same text for the list to be found.
            TaskList taskList = taskListsByCaldavId.get(davCalendar.getLocation().toString());
            if (taskList != null) {
                if (taskList.isSkipFromSync())
                    continue;

                boolean hasChanged = false;

                // A list with local edits (status 3) keeps its title unless it appears in
                // updateTitles.
                if (taskList.getSyncStatus() != 3 || updateTitles.contains(taskList.getId())) {
                    if (!davCalendar.getDisplayName().equals(taskList.getTitle())) {
                        hasChanged = true;
                        updateTitles.remove(taskList.getId());
                        // Before the list takes the server title, other local lists with the same
                        // name (case ignored) are renamed so titles stay unique. Their ids are
                        // collected so they can still take their own server titles later in this
                        // loop.
                        List<String> lstClashing = renameClashingLists(davCalendar.getDisplayName(), false);
                        if (lstClashing != null)
                            updateTitles.addAll(lstClashing);
                        taskList.setTitle(davCalendar.getDisplayName());
                    }
                }

                // A server color of 0 leaves the local color unchanged. For example, a server
                // color of red 255, green 0, blue 0 replaces a blue local list unless the list has
                // local edits.
                int color = davCalendar.getColor();
                if (taskList.getSyncStatus() != 3) {
                    if (color != 0 && color != Color.rgb(taskList.getRedColor(), taskList.getGreenColor(), taskList.getBlueColor())) {
                        taskList.setRedColor(Color.red(color));
                        taskList.setGreenColor(Color.green(color));
                        taskList.setBlueColor(Color.blue(color));
                        hasChanged = true;
                    }
                }

                // The server's read-only flag always wins, even over local edits, since a
                // read-only calendar cannot take changes.
                boolean localReadOnlyChanged = !taskList.isEditable() != davCalendar.isReadOnly();
                if (localReadOnlyChanged) {
                    taskList.setEditable(!davCalendar.isReadOnly());
                    hasChanged = true;
                }

                if (taskList.isCaldavIsShared() != davCalendar.isShared()) {
                    taskList.setCaldavIsShared(davCalendar.isShared());
                    hasChanged = true;
                }

                if (taskList.doesCaldavSupportsOtherThanTodos() != davCalendar.supportsNonVTODOEntities()) {
                    taskList.setCaldavSupportsOtherThanTodos(davCalendar.supportsNonVTODOEntities());
                    hasChanged = true;
                }

                if (taskList.isCaldavIsSharedOwner() != davCalendar.isSharedOwner()) {
                    taskList.setCaldavIsSharedOwner(davCalendar.isSharedOwner());
                    hasChanged = true;
                }

                if (taskList.isCaldavIsFamilyShared() != davCalendar.isFamilyShared()) {
                    taskList.setCaldavIsFamilyShared(davCalendar.isFamilyShared());
                    hasChanged = true;
                }

                if (!TextUtils.equals(taskList.getCaldavOwnerEmail(), davCalendar.getOwnerEmail())) {
                    taskList.setCaldavOwnerEmail(davCalendar.getOwnerEmail());
                    hasChanged = true;
                }

                // Calendar order is copied only when the order setting is on and the list has no
                // local edits.
                if (taskList.getSyncStatus() != 3
                        && AppSettings.getBooleanSetting(A2DOApplication.getInstance(), R.string.CALDAV_SYNC_CAL_ORDER)
                        && davCalendar.getOrder() != taskList.getDisplayOrder()) {
                    taskList.setDisplayOrder(davCalendar.getOrder());
                    hasChanged = true;
                }

                lastException = null;

                boolean usedSynToken = true;

                // A PreconditionFailedException, either thrown directly or as the cause of the
                // soft-abort SyncException from syncTasksForCalendar, lets the run continue but
                // keeps the old sync token so the next run fetches the same changes again. Any
                // other failure aborts syncLists.
                try {
                    syncTasksForCalendar(receiver, taskList, davCalendar);
                } catch (Exception exception) {
                    lastException = exception;
                    usedSynToken = false;
                    if (!(exception instanceof PreconditionFailedException)
                            && !(exception.getCause() instanceof PreconditionFailedException)) {
                        Log.error(LOG_TAG, String.format("[SYNC] ...Error syncing tasks for calendar: %s", exception.getMessage()));
                        return false;
                    }
                }

                // The CTag and token are written only after the task sync. A failure that aborts
                // the phase therefore leaves the old CTag stored, and the calendar counts as
                // changed again on the next run.
                taskList.setCalDAVUsesSyncToken(!syncTokenDisabled && davCalendar.doesSupportSyncCollection());
                taskList.setCaldavETag(davCalendar.getCTag());
                taskList.setCalDAVETagAfterSync(davCalendar.getCTag());

                if (usedSynToken)
                    taskList.setCalDAVSyncToken(davCalendar.getSyncToken());

                taskList.save(null, hasChanged, todoDao.getEntityManager());

                if (hasChanged)
                    updatedLocalCounter++;
            } else
                Log.error(LOG_TAG, String.format("[SYNC] Local calendar NOT found for a remotely updated calendar, should not be possible!: %s", davCalendar.getDisplayName()));

            caldavListCounter++;
        }
        updateProgress(finalProgress, totalPhases, 100, currentPhase++, 0);

        Log.info(LOG_TAG, "CalDAV -> Add calendars -> 2Do");

        caldavListCounter = 1;
        // Each calendar unknown locally becomes a list. During a server replacement it may instead
        // re-bind to a surviving local list whose id matches the calendar path. Its tasks are then
        // imported through syncTasksForCalendar, and any SyncException there, including the soft
        // abort, ends syncLists with false.
        for (DavCalendar davCalendar : calendarsToAdd) {

            if (davCalendar.getDisplayName().equals("_ReplaceSync_"))
                continue;

            updateProgress(
                    finalProgress,
                    totalPhases,
                    (caldavListCounter * 100) / (calendarsToAdd.size() == 0 ? 1 : calendarsToAdd.size()),
                    currentPhase,
                    0);

            if ((caldavListCounter * 100 / (remoteCalendars.size() == 0 ? 1 : remoteCalendars.size())) % 2 == 0)
                receiver.onSyncProgress((int) progress,
                        syncMode == 1 ? null : String.format(Locale.getDefault(), "%s: %d%%", "Add Lists: CalDAV > 2Do", (caldavListCounter * 100 / (remoteCalendars.size() == 0 ? 1 : remoteCalendars.size()))));

            boolean foundLocalSyncList = false;
            TaskList taskList = null;

            // When replacing the server data, look for a local list that matches the calendar location
            if (replaceServer) {
                for (TaskList activeList : activeTaskLists) {
                    // For a home set ending in "/calendars/me/" and list id "abc", the expected
                    // location ends in "/calendars/me/abc/".
                    if (String.format("%s%s/", calDavApi.getHomeSetUrl(), activeList.getId()).equals(davCalendar.getLocation().toString())) {
                        Log.info(LOG_TAG, String.format("...Found an existing local list that matches server UID, will update local copy: %s", activeList.getTitle()));
                        foundLocalSyncList = true;
                        taskList = activeList;
                        break;
                    }
                }
            }

            if (!foundLocalSyncList) {
                taskList = new TaskList(true);

                // Existing lists with the same title are renamed before the new list takes it, so
                // the new list keeps the server's name.
                renameClashingLists(davCalendar.getDisplayName(), true);
            }

            taskList.setInitializing(true);
            taskList.setTitle(davCalendar.getDisplayName());

            // With the order setting off, the new list goes after all current active lists.
            if (AppSettings.getBooleanSetting(A2DOApplication.getInstance(), R.string.CALDAV_SYNC_CAL_ORDER)) {
                taskList.setDisplayOrder(davCalendar.getOrder());
            } else {
                taskList.setDisplayOrder(activeTaskLists.size());
            }

            taskList.setEditable(!davCalendar.isReadOnly());
            taskList.setCaldavIsShared(davCalendar.isShared());
            taskList.setCaldavSupportsOtherThanTodos(davCalendar.supportsNonVTODOEntities());
            taskList.setCaldavIsSharedOwner(davCalendar.isSharedOwner());
            taskList.setCaldavIsFamilyShared(davCalendar.isFamilyShared());
            taskList.setCaldavOwnerEmail(davCalendar.getOwnerEmail());

            taskList.setCaldavId(davCalendar.getHref());
            taskList.setCaldavETag(davCalendar.getCTag());
            taskList.setCalDAVETagAfterSync(davCalendar.getCTag());
            taskList.setCalDAVUsesSyncToken(!syncTokenDisabled && davCalendar.doesSupportSyncCollection());

            // A server color of 0 gets a random color, because a list needs one.
            int color = davCalendar.getColor();
            if (color != 0) {
                taskList.setRedColor(Color.red(color));
                taskList.setGreenColor(Color.green(color));
                taskList.setBlueColor(Color.blue(color));
            } else
                taskList.setRandomNewColor(A2DOApplication.getInstance());

            taskList.setInitializing(false);

            // A brand-new list is saved once before the second save below. A re-bound list already
            // exists, so only the second save runs.
            if (!foundLocalSyncList)
                taskList.save(todoDao.getEntityManager());

            taskList.save(null, true, todoDao.getEntityManager());

            if (!foundLocalSyncList) // Only add if we haven't already added
            {
                activeTaskLists.add(taskList);
                allTaskLists.add(taskList);
            }

            // Indexing the new list lets the push phase and later lookups find it by href.
            if (!TextUtils.isEmpty(taskList.getCaldavId()))
                taskListsByCaldavId.put(taskList.getCaldavId(), taskList);

            lastException = null;
            try {
                syncTasksForCalendar(receiver, taskList, davCalendar);
            } catch (SyncException exception) {
                Log.error(LOG_TAG, String.format("[SYNC] ...Error syncing tasks for local calendar: %s", exception.getMessage()));
                return false;
            }

            // The sync token is stored only after the tasks imported without error.
            taskList.setCalDAVSyncToken(davCalendar.getSyncToken());
            taskList.save(null, true, todoDao.getEntityManager());

            if (foundLocalSyncList)
                updatedLocalCounter++;
            else
                addedLocalCounter++;

            caldavListCounter++;
        }

        updateProgress(finalProgress, totalPhases, 100, currentPhase++, 0);

        Log.info(LOG_TAG, "2Do -> Add or Update Calendars -> CalDAV");


        localListsCounter = 1;
        // Runs over every active list, including the ones just imported. Lists without a server
        // calendar are created there, lists with local edits (status 3) push their title, color
        // and order, and any list with added, modified or deleted tasks gets a task sync. At the
        // end, the calendar's current sync token is stored.
        for (TaskList taskList : activeTaskLists) {
            updateProgress(
                    finalProgress,
                    totalPhases,
                    (localListsCounter * 100) / (activeTaskLists.size() == 0 ? 1 : activeTaskLists.size()),
                    currentPhase,
                    0);

            if ((100 / (remoteCalendars.size() == 0 ? 1 : remoteCalendars.size())) % 2 == 0)
                receiver.onSyncProgress((int) progress,
                        syncMode == 1 ? null : String.format(Locale.getDefault(), "%s: %d%%", "Add & Update Lists: 2Do > CalDAV", (100 / (remoteCalendars.size() == 0 ? 1 : remoteCalendars.size()))));

            if (taskList.isSkipFromSync())
                continue;

            DavCalendar calendar = null;
            boolean remoteUpdateRequired = false;


            // A missing id becomes the empty string, which never matches a key in
            // remoteCalendarsByHref.
            String calendarHref = TextUtils.isEmpty(taskList.getCaldavId()) ? "" : taskList.getCaldavId();

            // Creation applies to a live list that is new (status 1), has no CalDAV id, or whose
            // stored href has vanished from the server. In the last case the old href is kept, so
            // the calendar is recreated at its former path; otherwise a random id becomes the new
            // path segment.
            if (!taskList.isDeleted() && !taskList.isSkipFromSync() && (taskList.getSyncStatus() == 1 || TextUtils.isEmpty(calendarHref) || (!TextUtils.isEmpty(calendarHref)) && remoteCalendarsByHref.get(calendarHref) == null)) {
                String newHref = StringUtils.randomId();
                if (!TextUtils.isEmpty(calendarHref) && remoteCalendarsByHref.get(calendarHref) == null)
                    Log.error(LOG_TAG, String.format("[SYNC] Weird, we're adding a new calendar to CalDAV but it's already got a CalDAV href!: %s", calendarHref));
                else
                    calendarHref = newHref;

                Log.info(LOG_TAG, String.format("Adding a new calendar to CalDAV: %s", taskList.getTitle()));

                // addPathSegment("") adds a trailing slash, so the home set plus segment "xyz"
                // gives a path ending in "/xyz/".
                HttpUrl calendarLocation = calDavApi.getHomeSetUrl().newBuilder().addPathSegment(calendarHref).addPathSegment("").build();

                calendar = calDavApi.newCalendar(calendarLocation);
                calendar.setDisplayName(taskList.getTitle());
                calendar.setColor(Color.rgb(taskList.getRedColor(), taskList.getGreenColor(), taskList.getBlueColor()));

                if (calendar.getColor() == 0) {
                    Log.error(LOG_TAG, "[SYNC] Color for calendar to be added to server could not be set, setting a random color!");
                    calendar.setColor(Color.parseColor("#00000000"));
                }

                if (AppSettings.getBooleanSetting(A2DOApplication.getInstance(), R.string.CALDAV_SYNC_CAL_ORDER)) {
                    calendar.setOrder(taskList.getDisplayOrder());
                }

                // If the listing already has a calendar at that href, which can happen when the
                // old href is reused, the server copy is adopted and its title is taken locally
                // instead of creating a second calendar.
                boolean calendarAlreadyAdded = false;
                for (DavCalendar cal : remoteCalendars) {
                    if (cal.getHref().equals(calendar.getHref())) {
                        Log.info(LOG_TAG, String.format("...Found an existing calendar on the server, will update local copy: %s", cal.getDisplayName()));
                        calendarAlreadyAdded = true;
                        calendar = cal;
                        break;
                    }
                }

                lastException = null;

                // Creation and the property update are separate calls. If either fails, syncLists
                // aborts with lastException set.
                if (!calendarAlreadyAdded) {
                    try {
                        calDavApi.addCalendar(calendar);
                    } catch (Exception e) {
                        lastException = e;
                        Log.error(LOG_TAG, String.format("[SYNC] ...Error adding calendar to CalDAV: %s", lastException.getMessage()));
                        return false;
                    }
                }

                if (!calendarAlreadyAdded) {
                    try {
                        calDavApi.updateCalendar(calendar);
                    } catch (Exception e) {
                        lastException = e;
                        Log.error(LOG_TAG, String.format("[SYNC] ...Error updating calendar to CalDAV: %s", lastException.getMessage()));
                        return false;
                    }
                }

                if (!calendarAlreadyAdded)
                    remoteCalendarsByHref.put(calendar.getHref(), calendar);
                else
                    taskList.setTitle(calendar.getDisplayName());

                taskList.setCalDAVUsesSyncToken(!syncTokenDisabled && calendar.doesSupportSyncCollection());
                taskList.setCaldavId(calendar.getHref());
                taskList.setCaldavETag(calendar.getCTag());
                taskList.setCalDAVETagAfterSync(calendar.getCTag());

                taskList.save(null, true, todoDao.getEntityManager());

                if (calendarAlreadyAdded)
                    updatedLocalCounter++;
                else
                    addedRemoteCounter++;
            } else if (!taskList.isDeleted() && !taskList.isSkipFromSync() && (taskList.getSyncStatus() == 3 && remoteCalendarsByHref.get(taskList.getCaldavId()) != null)) {
                // A list with local edits whose calendar still exists pushes title, color and,
                // with the order setting on, the display order.
                calendar = (DavCalendar) remoteCalendarsByHref.get(taskList.getCaldavId());

                Log.info(LOG_TAG, String.format("Updating CalDAV calendar: %s (CalDav: %s)", taskList.getTitle(), calendar.getDisplayName()));

                if (!calendar.getDisplayName().equals(taskList.getTitle())) {
                    remoteUpdateRequired = true;
                    calendar.setDisplayName(taskList.getTitle());
                }

                int taskListColor = Color.rgb(taskList.getRedColor(), taskList.getGreenColor(), taskList.getBlueColor());
                if (calendar.getColor() != taskListColor) {
                    remoteUpdateRequired = true;
                    calendar.setColor(taskListColor);
                }

                if (AppSettings.getBooleanSetting(A2DOApplication.getInstance(), R.string.CALDAV_SYNC_CAL_ORDER)) {
                    if (calendar.getOrder() != taskList.getDisplayOrder()) {
                        remoteUpdateRequired = true;
                        calendar.setOrder(taskList.getDisplayOrder());
                    }
                }

                // Only a real difference triggers the server update, and only then are the CTag
                // and the counter refreshed; the list is saved either way.
                if (remoteUpdateRequired) {
                    lastException = null;
                    try {
                        calDavApi.updateCalendar(calendar);
                    } catch (Exception e) {
                        lastException = e;
                        Log.error(LOG_TAG, String.format("[SYNC] ...Error updating CalDAV calendar: %s", lastException.getMessage()));
                        return false;
                    }

                    taskList.setCalDAVUsesSyncToken(!syncTokenDisabled && calendar.doesSupportSyncCollection());
                    taskList.setCaldavId(calendar.getHref());
                    taskList.setCaldavETag(calendar.getCTag());
                    taskList.setCalDAVETagAfterSync(calendar.getCTag());

                    updatedRemoteCounter++;
                }

                taskList.save(null, true, todoDao.getEntityManager());
            }

            // Reports a list that uses sync tokens but has none stored while the server calendar
            // offers none either; the lookup result is only logged.
            if (TextUtils.isEmpty(taskList.getCalDAVSyncToken()) && taskList.isCalDAVUsesSyncToken()) {
                calendar = (DavCalendar) remoteCalendarsByHref.get(taskList.getCaldavId());

                if (calendar == null || TextUtils.isEmpty(calendar.getSyncToken()))
                    Log.error(LOG_TAG, "[SYNC] How is this possible? CalDAV synctoken is null!");

            }

            // hasTasksWithSyncStatus(status, deleted, listId) is asked three times: status 1 for
            // new tasks, status 3 for modified ones, and status 3 with the deleted flag for
            // deletions. Only if one of them is true does this phase run a task sync, so an
            // unchanged list costs no further request here.
            boolean addedTasks = todoDao.hasTasksWithSyncStatus(1, false, taskList.getId());
            boolean modifiedTasks = todoDao.hasTasksWithSyncStatus(3, false, taskList.getId());
            boolean deletedTasks = todoDao.hasTasksWithSyncStatus(3, true, taskList.getId());

            boolean updateSyncToken = true;

            if (!addedTasks && !modifiedTasks && !deletedTasks) {
                Log.debug(LOG_TAG, "Task modified / added / deleted tasks found for list: " + taskList.getTitle());
            } else {
                Log.debug(LOG_TAG, "Local Stats for task for List '" + taskList.getTitle() + "': Added [" + addedTasks + "] Modified [" + modifiedTasks + "] Deleted [" + deletedTasks + "]");

                // calendar is still null for a list that needed neither creation nor an update, so
                // it is looked up by href.
                if (calendar == null) {
                    calendar = (DavCalendar) remoteCalendarsByHref.get(taskList.getCaldavId());
                }

                lastException = null;

                if (calendar != null) {
                    try {
                        syncTasksForCalendar(receiver, taskList, calendar);
                        updateSyncToken = true;
                    } catch (Exception exception) {
                        lastException = exception;
                        updateSyncToken = false;
                        if (!(exception instanceof PreconditionFailedException)
                                && !(exception.getCause() instanceof PreconditionFailedException)) {
                            Log.error(LOG_TAG, String.format("[SYNC] ...Error syncing tasks for calendar: %s", exception.getMessage()));
                            return false;
                        }
                    }
                } else
                    Log.error(LOG_TAG, "[SYNC] How is this possible? CalDAV calendar is null!");
            }

            // The token is stored only when a calendar was resolved in this iteration and its task
            // sync did not end in a precondition failure. Lists that needed no work keep their
            // stored token.
            if (calendar != null && updateSyncToken) {
                taskList.setCalDAVSyncToken(calendar.getSyncToken());
                taskList.save(null, true, todoDao.getEntityManager());
            }
        }

        updateProgress(finalProgress, totalPhases, 100, currentPhase, 0);


        // The "Remote" counters count calendar changes made on the server and go to calendar*; the
        // "Local" ones count local list changes and go to lists*.
        syncResult.calendarAdded = addedRemoteCounter;
        syncResult.calendarUpdated = updatedRemoteCounter;
        syncResult.calendarDeleted = deletedRemoteCounter;
        syncResult.listsAdded = addedLocalCounter;
        syncResult.listsUpdated = updatedLocalCounter;
        syncResult.listsDeleted = deletedLocalCounter;

        // The list cache is refreshed only when something visible changed, including task counts
        // already added by syncTasksForCalendar.
        if (replaceLocal
                || syncResult.localAdded != 0
                || syncResult.localDeleted != 0
                || syncResult.listsAdded != 0
                || syncResult.listsUpdated != 0
                || syncResult.listsDeleted != 0)
            todoDao.refreshLists();

        receiver.onSyncProgress((int) progress, syncMode == 1 ? null : "Syncing Lists: 2Do > CalDav");
        Log.debug(LOG_TAG, String.format(Locale.getDefault(), "[SYNC] ENDED Syncing Lists. CalDAV Calendars: %d", remoteCalendarsByHref.size()));

        return true;
    }

    /**
     * Null and empty become the empty string; login reads the value back through getUsername.
     */
    public static void setUsername(String newEmail) {
        LastSyncStateData syncState = getSyncState();
        syncState.setUsername(TextUtils.isEmpty(newEmail) ? "" : newEmail);
        Log.debug("SYNC", "SYNC STATE UPDATING with email: " + newEmail);
        syncState.update();
    }

    /**
     * Stored as text; getServerPort parses it and falls back to 0.
     */
    public static void setServerPort(String newPort) {
        AppSettings.setStringSetting(A2DOApplication.getInstance(), R.string.CALDAV_SERVER_PORT, newPort);
    }

    /**
     * Null and empty become the empty string, which makes buildServerUrl build without a host and
     * return null.
     */
    public static void setServerUrl(String newUrl) {
        AppSettings.setStringSetting(A2DOApplication.getInstance(), R.string.CALDAV_SERVER_URL,
                TextUtils.isEmpty(newUrl) ? "" : newUrl);
    }


    @Override
    public SyncType getSyncType() {
        return SyncType.CALDAV;
    }

    /**
     * Opens the sync preferences screen, where the account fields are entered; no login happens
     * here.
     */
    @Override
    public void authenticate(Activity act) {
        Intent settingsIntent = new Intent(act, SyncPreferencesActivity.class);
        act.startActivity(settingsIntent);
    }


    /**
     * Entry point for a run. Outside tests it binds the client and store and calls
     * throwIfSyncNotPossible, whose exceptions leave this method before the error handling below.
     * Under tests both fields must already be set, for example by setApi. The stored next action
     * and synced-once flags pick fast mode (1) or full mode (2) with a replacement flag. Success
     * goes through markSyncSuccessful and onSyncFinished; failure goes through onSyncError, with
     * the message stored in the sync state.
     */
    @Override
    public void sync(SyncFeedbackReceiver receiver, TodoDAO todoDao) throws Exception {
        if (!AppTools.isRunningTests()) {
            calDavApi = getApi();
            this.todoDao = todoDao;
            // The receiver must also be a Context, since it is cast for this check.
            throwIfSyncNotPossible((Context) receiver);
        }

        progress = 0.0f;

        // The rename only labels the thread; a failure is ignored.
        try {
            Thread.currentThread().setName("SyncThread");
        } catch (Exception ex) {

        }

        try {
            // Removing the handler before adding it keeps repeated syncs from attaching it twice,
            // which would duplicate every line the library logs.
            Constants.log.removeHandler(Log.getLogHandler());
            Constants.log.addHandler(Log.getLogHandler());

            if (AppTools.isAppDebuggable() || Log.debugEnabled)
                Constants.log.setLevel(Level.FINEST);

            syncResult = new SyncResult();

            LastSyncStateData syncState = getSyncState();

            syncMode = 1;
            replaceLocal = false;
            replaceServer = false;

            // A fast sync needs both synced-once flags and action "0". Anything else is a full
            // sync where "2" replaces local data and "1" replaces server data. The synced-once
            // setting and the sync state are reset before any work, so a run that fails part-way
            // leaves both flags cleared and the next run is full again.
            if (syncState != null && A2DOApplication.getSettings() != null) {
                if (syncState.hasSyncedOnce() && A2DOApplication.getSettings().isSyncedOnce()
                        && A2DOApplication.getSettings().getNextSyncAction().equals("0")) {
                    Log.info("SYNC", "Fast Syncing...");

                    if (Log.debugEnabled) {
                        Log.debug("SYNC", "Synced Once? " + syncState.hasSyncedOnce());
                    }
                } else {
                    syncMode = 2;

                    replaceLocal = A2DOApplication.getSettings().getNextSyncAction().equals("2");

                    replaceServer = A2DOApplication.getSettings().getNextSyncAction().equals("1");

                    A2DOApplication.getSettings().setSyncedOnce(false);

                    syncState.reset(false).setSyncType(SyncType.CALDAV).update();

                    if (replaceServer)
                        Log.info("SYNC", "Replacing SERVER data...");
                    else if (replaceLocal)
                        Log.info("SYNC", "Replacing LOCAL data...");
                }
            }

            progress = 0.0f;
            // The receiver is told whether this is a full sync before any server work starts.
            receiver.onSyncStarted(syncMode == 2);

            boolean listsSynced = false;
            // If homeset isn't set we cannot continue
            homesetUrl = calDavApi.getHomeSetUrl();

            // Without a home set, syncLists is never called and the run ends through onSyncError
            // with the message set below.
            if (homesetUrl != null) {
                listsSynced = syncLists(receiver);
                progress = 100f;
            } else
                lastException = new Exception("CalDAV principal or homeset url could not be retrieved");


            if (listsSynced) {
                markSyncSuccessful(receiver);

                receiver.onSyncFinished(this.syncResult);
            } else {
                // The receiver gets lastException as it stands, which is null if the failing step
                // did not record one; only a non-null message is written to the sync state.
                if (lastException != null)
                    Log.error("SYNC", "Sync ERROR: " + lastException.toString());
                LastSyncStateData lastSyncState = getSyncState();

                if (lastException != null
                        && lastException.getMessage() != null)
                    lastSyncState.setLastSyncError(lastException.getMessage()).update();
                receiver.onSyncError(lastException);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.error(LOG_TAG, "ERROR during sync: " + exception.toString());
            LastSyncStateData errorSyncState = getSyncState();
            if (errorSyncState != null && exception.getMessage() != null)
                errorSyncState.setLastSyncError(exception.getMessage()).update();
            receiver.onSyncError(exception);
        }
    }

    /**
     * "0" is the normal sync, "1" replaces server data and "2" replaces local data, as read by
     * sync and throwIfSyncNotPossible.
     */
    @Override
    public Collection<String> getSyncActionKeys() {
        List<String> actionKeys = new ArrayList<>();
        actionKeys.add("0");
        actionKeys.add("1");
        actionKeys.add("2");

        return actionKeys;
    }


    /**
     * Preset server types return their fixed root URL. The custom type is assembled from the saved
     * host, SSL flag, principal path and port. Null is returned for an unknown type or when
     * assembly throws, and login turns that into its "setup your sync account" error.
     */
    public static String buildServerUrl() {
        String urlWithPort = null;

        switch (getServerType()) {
            case "https://caldav.icloud.com":
                urlWithPort = "https://caldav.icloud.com";
                break;
            case "https://dav.fruux.com:443":
                urlWithPort = "https://dav.fruux.com:443";
                break;
            case "https://caldav.fastmail.com":
                urlWithPort = "https://caldav.fastmail.com";
                break;
            case "https://yahoo.com":
                urlWithPort = "https://yahoo.com";
                break;
            case "CUSTOM_CALDAV_SERVER":
                try {
                    String host = getServerUrl();
                    host = host.trim();

                    // With an empty host the builder has no scheme or host, so build() throws and
                    // the catch below leaves the result null.
                    HttpUrl.Builder urlbuilder = new HttpUrl.Builder();
                    if (!TextUtils.isEmpty(host)) {
                        // A full URL keeps its own scheme, except that http is raised to https
                        // when SSL is on. A bare host name, which HttpUrl.parse rejects because it
                        // lacks a scheme, gets the scheme chosen by the SSL flag.
                        HttpUrl hostUrl = HttpUrl.parse(host);

                        if (hostUrl != null) {
                            urlbuilder = hostUrl.newBuilder();

                            if (!hostUrl.isHttps() && isUseSsl()) {
                                urlbuilder.scheme("https");
                            }

                        } else {
                            urlbuilder.scheme(isUseSsl() ? "https" : "http");
                            urlbuilder.host(host);
                        }
                    }
                    String principalPath = getPrincipalPath().trim();
                    if (!TextUtils.isEmpty(principalPath)) {
                        // One leading slash is dropped before the path is split into segments, so
                        // "/dav/principals" is added as the segments "dav" and "principals".
                        if (principalPath.startsWith("/")) {
                            principalPath = principalPath.substring(1);
                        }

                        if (!TextUtils.isEmpty(principalPath)) {
                            urlbuilder.addPathSegments(principalPath);
                        }
                    }

                    int port = getServerPort();
                    // Port 0 means none was saved or it did not parse, so the scheme's default
                    // port applies.
                    if (port != 0) {
                        urlbuilder.port(port);
                    }
                    urlWithPort = urlbuilder.build().toString();
                    Log.info("CALDAV", "Using URL to connect: " + urlWithPort);
                } catch (Exception ex) {
                    Log.error("CALDAV", "Falied to build custom CalDAV url - " + ex.getMessage());
                }
                break;
            default:
                Log.error("CALDAV", "UNKNOWN CalDAV Server Type");
                urlWithPort = null;
        }

        return urlWithPort;
    }

    /**
     * The cache is overwritten whenever it differs from the saved setting, so the result always
     * equals the saved value.
     */
    public static String getServerType() {
        String ret = cachedServerType;

        String savedProvider = A2DOApplication.getSettings().getCaldavServerType();

        if (cachedServerType == null || !cachedServerType.equals(savedProvider)) {
            cachedServerType = savedProvider;
            ret = cachedServerType;
        }

        return ret;
    }

    /**
     * Account name from the CalDAV sync state; login sends it with every connection attempt.
     */
    public static String getUsername() {
        return getSyncState().getUsername();
    }

    public static String getPassword() {
        return getSyncState().getPassword();
    }

    /**
     * Written by login after discovery and read by supportsManagedAttachments on every task
     * conversion.
     */
    public static void setManagedAttachmentsSupport(boolean value) {
        LastSyncStateData syncState = getSyncState();
        syncState.setCaldavSupportManagedAttachments(value);
        Log.debug("SYNC", "SYNC STATE UPDATING with support managed attachments: " + value);
        syncState.update();
    }

    /**
     * Null and empty become the empty string, which buildServerUrl skips when adding path
     * segments.
     */
    public static void setPrincipalPath(String path) {
        AppSettings.setStringSetting(A2DOApplication.getInstance(), R.string.CALDAV_PRINCIPAL_PATH,
                TextUtils.isEmpty(path) ? "" : path);
    }

    /**
     * Called only after syncLists returns true. resetSyncState runs first, which also removes a
     * replacement's dummy calendar. The next action returns to "0" so later runs are fast syncs,
     * and the stored error text is cleared.
     */
    private void markSyncSuccessful(SyncFeedbackReceiver receiver) {
        Log.info("SYNC", "[postSuccessfulSync] Marking synced...");

        resetSyncState();

        A2DOApplication.getSettings().setNextSyncAction("0");
        A2DOApplication.getSettings().setLastSyncTime(System.currentTimeMillis());
        A2DOApplication.getSettings().setSyncedOnce(true);

        LastSyncStateData syncState = getSyncState();
        if (syncState != null)
            syncState.setHasSyncedOnce(true).setLastSyncError("").update();
    }

    @Override
    public void reset() {
        calDavApi = null;
    }

    /**
     * Sets an update based on amount, total, itemsPerTotal & ignore items
     *
     * @param finalLimit    total that consists of the amount we wish to show
     * @param totalAmount   total amount of items
     * @param amount        amount of items processed
     * @param itemsPerTotal items per total epected (tasks, lists, etc)
     * @param ignoreItems   items to ignore if any
     */
    @Override
    public void updateProgress(double finalLimit, double totalAmount, double amount,
                            double itemsPerTotal, double ignoreItems) {

        // For phase p of n phases with item percentage a (capped at 100), the result is (p − 1) ·
        // 100 / n + a / n, capped at 100, scaled by finalLimit / 100, rounded up, plus
        // ignoreItems. With n = 7, phase 3 and a = 50 (and finalLimit 100): 28.57 + 7.14 = 35.71,
        // reported as 36.
        double iperp = (1.0 / totalAmount);
        double pperi = finalLimit / totalAmount;
        float processingProgress = (float) Math.min(
                (float) ((itemsPerTotal - 1) * (float) pperi) + Math.min(amount, 100) * iperp, 100);
        progress = (float) Math.ceil((processingProgress * finalLimit / 100) + ignoreItems);
    }

    /**
     * Syncs one calendar's tasks with one local list in a fixed order. It fetches remote changes,
     * indexes local tasks, classifies remote entries as new, deleted or modified, handles local
     * deletions, fetches full data in batches, applies remote updates, imports new tasks, and then
     * uploads local additions and edits. Counters are added to syncResult at the end. Fetch and
     * upload failures throw SyncException, while a remote ETag conflict on update is deferred and
     * thrown last as a soft abort, after everything else was processed.
     */
    private void syncTasksForCalendar(SyncFeedbackReceiver receiver, TaskList taskList, DavCalendar davCalendar) throws SyncException {
        List<DavTask> modTasks = null;
        boolean needsFullFetch = true;

        Log.info(LOG_TAG, "[SYNC TASKS] For List '" + davCalendar.getDisplayName() + "', Supports Sync Collection? " + (!syncTokenDisabled && davCalendar.doesSupportSyncCollection()));

        try {

            // Attempt to get further changes from the server using a recent SyncToken
            if (!syncTokenDisabled && davCalendar.doesSupportSyncCollection()) {
                Log.info(LOG_TAG, "Obtaining sync changes using sync token: " + taskList.getCalDAVSyncToken());

                Pair<List<DavTask>, String> changedData = null;
                try {
                    // A token the server no longer accepts shows up as ForbiddenException or
                    // InvalidDavResponseException. Both leave changedData null, so the code falls
                    // through to the full listing.
                    changedData = calDavApi.getSyncChanges(davCalendar, taskList.getCalDAVSyncToken());
                } catch (ForbiddenException e) {
                    Log.info(LOG_TAG, "Sync token possibly stale, re-trying full fetch: " + e.getMessage());
                } catch (InvalidDavResponseException e) {
                    Log.warn(LOG_TAG, "Sync token possibly stale, re-trying full fetch: " + e.getMessage());
                }

                if (changedData != null) {
                    modTasks = changedData.first;
                    String newSyncToken = changedData.second;

                    if (modTasks.size() > 0) {
                        if (AppTools.isAppDebuggable())
                            Log.info(LOG_TAG, String.format(Locale.getDefault(), "... Got %d changes: %s", modTasks.size(), modTasks));
                        else
                            Log.info(LOG_TAG, "... Got " + modTasks.size() + " changes");
                    } else
                        Log.info(LOG_TAG, "... No changes in remote server");

                    // The new token is put on the calendar object only. syncLists copies it into
                    // the list after this method returns, so it is stored only when the whole
                    // calendar succeeds.
                    davCalendar.setSyncToken(newSyncToken);
                    needsFullFetch = false;
                }
            }

            // Get all tasks if we were not able to retrieve sync changes
            if (needsFullFetch) {
                Log.info(LOG_TAG, "Get all tasks for calendar (no token)...");

                modTasks = calDavApi.listTasks(davCalendar);

                if (modTasks.size() > 0)
                    Log.info(LOG_TAG, "... Got " + modTasks.size() + " tasks from the remote list");
                else {
                    Log.info(LOG_TAG, "... Remote list contains no tasks");
                }

            }
        } catch (Exception exception) {
            // Any other fetch error, including one from the full listing, becomes a SyncException,
            // which syncLists treats as fatal.
            lastException = exception;
            Log.error(LOG_TAG, String.format(Locale.getDefault(), "[SYNC] Error trying to get ETags for calendar: %s, error: %s",
                    davCalendar.getDisplayName(), exception));
            throw new SyncException("Error trying to fetch Calendars " + exception.getMessage());
        }

        remoteTasksById = new HashMap<>(modTasks.size());

        // With a token and no remote changes, only locally changed tasks are loaded, since nothing
        // remote needs matching. A server replacement always loads every task.
        if (!syncTokenDisabled
                && davCalendar.doesSupportSyncCollection()
                && modTasks.size() == 0
                && !replaceServer) {
            Log.info(LOG_TAG, ".. No data changed remotely, only fetching local changes");
            localTasks = todoDao.getTasksForList(taskList, true);
        } else {
            Log.info(LOG_TAG, ".. Fetching all local tasks");
            localTasks = todoDao.getTasksForList(taskList, false);
        }


        localTasksByCaldavId = new HashMap<>(localTasks.size());

        // Tasks without a CalDAV id were never uploaded. They stay in localTasks for the upload
        // step but cannot match a remote entry.
        for (Task t : localTasks) {
            if (TextUtils.isEmpty(t.getCaldavId()))
                continue;

            if (AppTools.isAppDebuggable())
                Log.verbose(
                        LOG_TAG,
                        ".... "
                                + t.getTitle()
                                + " (id: "
                                + t.getId()
                                + ", CalDAVID: "
                                + t.getCaldavId()
                                + ", ETag: "
                                + t.getCaldavETag()
                                + ", SyncStatus: "
                                + t.getSyncStatus()
                                + ", Deleted: " + t.isDeleted() + ")");
            localTasksByCaldavId.put(t.getCaldavId(), t);
        }

        List<DavTask> localParsedCalendarCollection = new ArrayList<>();
        List<DavTask> modifiedCalendarMembers = new ArrayList<>();
        List<HttpUrl> allUpdatedTaskHrefs = new ArrayList<HttpUrl>();
        List<DavTask> deletedCalendarCollection = new ArrayList<>();
        int deletedLocallyCounter = 0;
        int deletedRemotelyCounter = 0;
        // Fill remote task
        for (DavTask davTask : modTasks) {
            if (TextUtils.isEmpty(davTask.getHref()))
                continue;

            remoteTasksById.put(davTask.getId(), davTask);

            // Check if we already have the task with the same CalDAV UID
            Task existingTask = localTasksByCaldavId.get(davTask.getId());
            if (existingTask == null) {
                if (davTask.getFlagged()) {
                    if (AppTools.isAppDebuggable())
                        Log.verbose(LOG_TAG, ".... Found DELETED on CalDAV but also NOT found locally: " + davTask.getSummary() + " (id: " + davTask.getId() + ", CalDAVID: " + davTask.getHref() + ", ETag: " + davTask.getEtag() + ")");
                } else {
                    localParsedCalendarCollection.add(davTask);
                    // No existing task with this identifier. Lets load it from CalDAV...
                    allUpdatedTaskHrefs.add(davTask.getLocation());

                    if (AppTools.isAppDebuggable())
                        Log.verbose(LOG_TAG, ".... Found ADDED on CalDAV: " + davTask.getSummary() + " (id: " + davTask.getId() + ", CalDAVID: " + davTask.getHref() + ", ETag: " + davTask.getEtag() + ")");
                }
            } else {

                if (existingTask.isDeleted() || davTask.getFlagged()) {
                    // Deleted on one side: delete it on the server if needed, then locally
                    boolean hasDeletedOnServer = true;
                    lastException = null;
                    try {
                        if (!davTask.getFlagged() && !davCalendar.isReadOnly())
                            hasDeletedOnServer = calDavApi.deleteResource(davTask);

                        if (hasDeletedOnServer) {
                            Log.info(LOG_TAG, String.format(Locale.getDefault(), "[SYNC] Deleted local task: %s was deleted from CalDAV? %s", taskList.getTitle(), davTask.getFlagged()));
                            existingTask.setInitializing(false);
                            todoDao.deleteTask(existingTask, true, false);
                            remoteTasksById.remove(davTask.getId());
                            localTasksByCaldavId.remove(davTask.getId());
                            localTasks.remove(existingTask);
                            deletedCalendarCollection.add(davTask);
                            // A deletion reported by the server counts toward localDeleted and
                            // marks the list changed; a deletion made locally counts toward
                            // remoteDeleted.
                            if (davTask.getFlagged()) {
                                syncResult.addChangedList(existingTask.getTaskListID());
                                deletedRemotelyCounter++;
                            } else
                                deletedLocallyCounter++;
                        }
                    } catch (Exception e) {
                        Log.error(LOG_TAG, String.format(Locale.getDefault(), "[SYNC] Could NOT delete remote task: %s (%s), Error: %s", taskList.getTitle(), davTask.getHref(), e.getMessage()));
                    }
                } else {
                    // Local task exists, and has modifications remotely.
                    // Fetch the remote version and update it
                    if (!TextUtils.isEmpty(existingTask.getCaldavETag()) && davTask.getEtag().equals(existingTask.getCaldavETag()))
                        continue;

                    modifiedCalendarMembers.add(davTask);
                    allUpdatedTaskHrefs.add(davTask.getLocation());

                    if (AppTools.isAppDebuggable())
                        Log.verbose(LOG_TAG, ".... Found UPDATED on CalDAV: " + davTask.getSummary() + " (id: " + davTask.getId() + ", CalDAVID: " + davTask.getHref() + ", ETag: " + davTask.getEtag() + ")");
                }
            }
        }

        List<Task> removedTasks = new ArrayList<>();
        // Only in a fast sync. After a full listing, a previously synced task missing from the
        // listing, or a deleted one, is removed locally. With a token, a locally deleted task is
        // deleted on the server at the calendar location plus its CalDAV id and ".ics", and then
        // removed locally.
        if (syncMode != 2) {
            // Fill local tasks
            for (Task task : localTasks) {
                if ((needsFullFetch
                        || !davCalendar.doesSupportSyncCollection()
                        || syncTokenDisabled)
                        && (task.isDeleted()
                        || (!(TextUtils.isEmpty(task.getCaldavId()))
                        && !task.isDeleted() && task.getSyncStatus() != 1))
                        && (remoteTasksById.get(task.getCaldavId()) == null)) {
                    Log.info(LOG_TAG, String.format(Locale.getDefault(), "Collection does NOT support sync token, local task was not found on server, deleting: %s (CalDAV: %s)", task.getTitle(), task.getCaldavId()));
                    task.setInitializing(false);
                    todoDao.deleteTask(task, true, false);
                    remoteTasksById.remove(task.getCaldavId());
                    localTasksByCaldavId.remove(task.getCaldavId());
                    removedTasks.add(task);
                    if (remoteTasksById.get(task.getCaldavId()) != null)
                        modTasks.remove(remoteTasksById.get(task.getCaldavId()));

                    remoteTasksById.remove(task.getCaldavId());

                    syncResult.addChangedList(task.getTaskListID());
                    deletedRemotelyCounter++;
                } else if (!syncTokenDisabled
                        && davCalendar.doesSupportSyncCollection()
                        && task.isDeleted()) {
                    lastException = null;
                    HttpUrl taskHref = davCalendar.getLocation().newBuilder().addPathSegment(task.getCaldavId() + ".ics").build();
                    DavResource deleteTask = calDavApi.newResource(taskHref);
                    // A task without a CalDAV id was never uploaded, so it counts as deleted on
                    // the server without a request.
                    boolean hasDeletedOnServer = TextUtils.isEmpty(task.getCaldavId());
                    try {
                        if (!hasDeletedOnServer)
                            hasDeletedOnServer = calDavApi.deleteResource(deleteTask);
                    } catch (Exception e) {
                        lastException = e;
                        Log.error(LOG_TAG, String.format(
                                Locale.getDefault(),
                                "[SYNC] Could NOT delete remote task: %s, caldavid: (%s), caldavetag: (%s), Error: %s",
                                task.getTitle(),
                                task.getCaldavId(),
                                task.getCaldavETag(),
                                e.getMessage()));
                    }

                    if (hasDeletedOnServer) {
                        Log.info(LOG_TAG, String.format(Locale.getDefault(), "Deleted locally, has deleted from CalDAV: %s (CalDAV: %s)", task.getTitle(), task.getCaldavId()));
                        task.setInitializing(false);
                        todoDao.deleteTask(task, true, false);
                        remoteTasksById.remove(task.getCaldavId());
                        localTasksByCaldavId.remove(task.getCaldavId());
                        removedTasks.add(task);

                        if (remoteTasksById.get(task.getCaldavId()) != null)
                            modTasks.remove(remoteTasksById.get(task.getCaldavId()));

                        remoteTasksById.remove(task.getCaldavId());
                        deletedLocallyCounter++;
                    }
                }
            }

            // Removal waits until after the loop because the loop iterates localTasks.
            localTasks.removeAll(removedTasks);
        }

        // Fetch any tasks that are changed locally but not updated yet!
        for (Task t : localTasks) {
            // Fetching locally modified tasks puts a current server copy, with its ETag, into
            // remoteTasksById. The upload step updates a modified task only when such a copy
            // exists.
            if (t.isDeleted()
                    || t.getSyncStatus() != 3
                    || TextUtils.isEmpty(t.getCaldavId()))
                continue;

            HttpUrl taskHref = davCalendar.getLocation().newBuilder().addPathSegment(t.getCaldavId() + ".ics").build();
            // HttpUrl equality compares the full URL, so a task that is also modified remotely is
            // fetched only once.
            if (!allUpdatedTaskHrefs.contains(taskHref))
                allUpdatedTaskHrefs.add(taskHref);

        }

        Log.info(LOG_TAG, String.format(Locale.getDefault(), "[SYNC] Fetching tasks for calendar (%s, %s, read: %s, shared: %s, family: %s, owner: %s, total %d)",
                davCalendar.getDisplayName(),
                davCalendar.getHref(),
                davCalendar.isReadOnly(),
                davCalendar.isShared(),
                davCalendar.isFamilyShared(),
                davCalendar.getOwnerEmail(),
                allUpdatedTaskHrefs.size()));
        int oldTotal = allUpdatedTaskHrefs.size();
        List<DavTask> updatedTasks = new ArrayList<>();
        // Hrefs are fetched with multiget in batches of at most 100, so 250 hrefs take three
        // requests of 100, 100 and 50. With no hrefs, the loop runs once and sends nothing. One
        // failed batch aborts the whole calendar.
        do {
            List<HttpUrl> subLimitTasks = new ArrayList<HttpUrl>();
            for (int i = 0; i < 100; i++) {
                if (i >= allUpdatedTaskHrefs.size())
                    break;

                subLimitTasks.add(allUpdatedTaskHrefs.get(i));
            }
            allUpdatedTaskHrefs.removeAll(subLimitTasks);

            lastException = null;

            try {
                if (subLimitTasks.size() > 0) {
                    List<DavTask> davSubTasks = calDavApi.multigetTasks(davCalendar, subLimitTasks);
                    Log.info(LOG_TAG, String.format(Locale.getDefault(),
                            "[SYNC] Got %d tasks, remaining: %d",
                            davSubTasks.size(),
                            allUpdatedTaskHrefs.size()));

                    updatedTasks.addAll(davSubTasks);
                }
            } catch (Exception exception) {
                lastException = exception;
                Log.error(LOG_TAG, String.format(Locale.getDefault(), "[SYNC]ERROR, could NOT get task data from the server (%s, %s, read: %s, shared: %s, family: %s, owner: %s), aborting: %s (total: %d)",
                        davCalendar.getDisplayName(),
                        davCalendar.getHref(),
                        davCalendar.isReadOnly(),
                        davCalendar.isShared(),
                        davCalendar.isFamilyShared(),
                        davCalendar.getOwnerEmail(),
                        exception.getMessage(),
                        oldTotal
                ));
                throw new SyncException("Error trying to get task data " + exception.getMessage());
            }
        } while (allUpdatedTaskHrefs.size() > 0);

        // With sync-collection support, the map is rebuilt from the multiget results alone, so it
        // holds only fully fetched tasks. Without it, fetched tasks replace listing entries by id
        // and listing-only entries stay. This matters to the upload step, which re-creates a task
        // with an absent CalDAV id only on calendars without sync-collection support.
        if (!syncTokenDisabled
                && davCalendar.doesSupportSyncCollection()) {
            remoteTasksById = new HashMap<>();
        }

        for (DavTask task : updatedTasks) {
            if (!TextUtils.isEmpty(task.getHref()))
                remoteTasksById.put(task.getId(), task);
        }


        // Now sync all updated tasks
        int updatedLocalCounter = 0;
        // Remote data wins unless the local task has unsent edits (status 3) that are newer. For
        // example, a local time of 1,700 against a remote 1,500 keeps the local version, which the
        // upload step then sends; equal or older local times take the server copy.
        for (DavTask davTask : modifiedCalendarMembers) {
            DavTask remoteTask = remoteTasksById.get(davTask.getId());
            Task localTask = localTasksByCaldavId.get(davTask.getId());

            if (localTask != null && remoteTask != null) {
                remoteTask.parseFromCalendar(AppSettings.getBooleanSettingOrDefault(A2DOApplication.getInstance(), R.string.CALDAV_SYNC_DUE_TIMES, true));

                long modifiedRemote = remoteTask.getModifiedTime();
                long modifiedLocal = localTask.getLastModified();

                if (localTask.getSyncStatus() == 3
                        && modifiedLocal > modifiedRemote) {

                    Log.info(LOG_TAG, String.format(
                            Locale.getDefault(),
                            "...Skipping updating 2Do Task as it was modified more recently locally ('%s' modified at %s, compared to CalDAV: %s)",
                            localTask.getTitle(),
                            TimeUtils.formatDateTime(localTask.getLastModified()),
                            TimeUtils.formatDateTime(remoteTask.getModifiedTime())));
                } else {
                    Log.info(LOG_TAG, String.format(
                            Locale.getDefault(),
                            "...Updating 2Do Task from CalDAV modified recently ('%s' modified at %s, compared to CalDAV: %s)",
                            localTask.getTitle(),
                            TimeUtils.formatDateTime(localTask.getLastModified()),
                            TimeUtils.formatDateTime(remoteTask.getModifiedTime())));

                    // The task is reloaded from the store, so the overwrite starts from the stored
                    // row rather than the entry held in localTasks.
                    localTask = todoDao.getTaskById(localTask.getId());

                    toLocalTask(remoteTask, localTask);
                    // The task is saved before syncAttachments, which attaches media to the saved
                    // task. Attachment changes that mark the task dirty cost a second save.
                    localTask.save(null, true, todoDao.getEntityManager());

                    syncAttachments(remoteTask, localTask);

                    if (localTask.isDirty()) {
                        localTask.save(null, true, todoDao.getEntityManager());
                    }

                    syncResult.addChangedList(localTask.getTaskListID());
                    updatedLocalCounter++;
                }
            } else
                Log.error(LOG_TAG, "[SYNC] Local task NOT found for a remotely updated task, should not be possible!: " + (remoteTask != null ? remoteTask.getHref() : "null"));
        }


        // On calendars that also hold other entry types, new entries whose parse sets getParsing()
        // are removed from both the import list and the map, so they are never imported as tasks.
        if (davCalendar.supportsNonVTODOEntities()) {
            // Remove all non-task items
            List<DavTask> toBeRemoved = new ArrayList<>();
            for (DavTask davTask : localParsedCalendarCollection) {
                DavTask remoteTask = remoteTasksById.get(davTask.getId());

                if (remoteTask != null) {
                    remoteTask.parseFromCalendar(AppSettings.getBooleanSettingOrDefault(A2DOApplication.getInstance(), R.string.CALDAV_SYNC_DUE_TIMES, true));

                    if (remoteTask.getParsing()) {
                        remoteTasksById.remove(davTask.getId());
                        toBeRemoved.add(davTask);
                    }
                }
            }
            localParsedCalendarCollection.removeAll(toBeRemoved);
        }

        // Sort new remote tasks based on the task type
        Comparator<DavTask> sortByTaskType = (lhs, rhs) -> {
            DavTask lhsTask = remoteTasksById.get(lhs.getId());
            lhsTask.parseFromCalendar(AppSettings.getBooleanSettingOrDefault(A2DOApplication.getInstance(), R.string.CALDAV_SYNC_DUE_TIMES, true));
            DavTask rhsTask = remoteTasksById.get(rhs.getId());
            rhsTask.parseFromCalendar(AppSettings.getBooleanSettingOrDefault(A2DOApplication.getInstance(), R.string.CALDAV_SYNC_DUE_TIMES, true));

            DavTask.XPropMetaData lhsMeta = lhsTask.getMetaData();
            DavTask.XPropMetaData rhsMeta = rhsTask.getMetaData();

            int lhsType = 0;
            int rhsType = 0;

            if (lhsMeta != null) {
                Integer lhsTaskType = lhsMeta.getTaskType();
                if (lhsTaskType != null) {
                    lhsType = lhsTaskType;
                    // Types above 2 count as 2, so types 0, 3 and 1 sort as 0, 2 and 1.
                    if (lhsType > 2) lhsType = 2;
                }
            }
            if (rhsMeta != null) {
                Integer rhsTaskType = rhsMeta.getTaskType();
                if (rhsTaskType != null) {
                    rhsType = rhsTaskType;
                    if (rhsType > 2)
                        rhsType = 2;
                }
            }


            return Integer.compare(lhsType, rhsType);
        };


        // Sort the lists to add the tasks based on their types, highest type first
        Collections.sort(localParsedCalendarCollection, sortByTaskType);
        // After the reverse, type-2 items come first, then 1, then 0. Items of a higher type are
        // therefore stored before lower ones, so a child's parent lookup by id in toLocalTask can
        // find a parent saved earlier in this loop.
        Collections.reverse(localParsedCalendarCollection);

        int addedRemoteCounter = 0;
        if (localParsedCalendarCollection.size() > 0) {
            // Each new server task becomes a new local task unless a matching local task already
            // exists. That can be an earlier occurrence of the same repeating task found by
            // toLocalTask, or a task whose outlook id matches and whose status is not 2. A match
            // is updated instead and counted as an update.
            for (DavTask davTask : localParsedCalendarCollection) {
                DavTask remoteTask = remoteTasksById.get(davTask.getId());

                if (remoteTask != null) {

                    remoteTask.parseFromCalendar(AppSettings.getBooleanSettingOrDefault(A2DOApplication.getInstance(), R.string.CALDAV_SYNC_DUE_TIMES, true));

                    Log.info(LOG_TAG, "...Adding 2Do Task from CalDAV: " + remoteTask.getSummary() + " (id: " + remoteTask.getId() + ")");

                    Task localTask = new Task(true);
                    localTask.setInitializing(true);
                    localTask.setTaskList(taskList);
                    Task duplicateTask = toLocalTask(remoteTask, localTask, true);

                    if (duplicateTask == null) {
                        DavTask.XPropMetaData metaData = remoteTask.getMetaData();
                        if (metaData != null
                                && !TextUtils.isEmpty(metaData.getOutlookId())) {
                            duplicateTask = findTaskByOutlookId(metaData.getOutlookId());
                            boolean taskCompatible =
                                    duplicateTask != null
                                            && duplicateTask.getSyncStatus() != 2;

                            if (taskCompatible) {
                                // Perform a save on the fetched task, and overwrite it.
                                String oldId = duplicateTask.getId();
                                Log.info(LOG_TAG, "[SYNC] Retrieved from a previous email capture, will overwrite local data: " + duplicateTask.title);

                                // Copy new Identifier to the old task
                                if (!oldId.equals(localTask.getId())) {
                                    Log.info(LOG_TAG, String.format("[SYNC] Update existing task (%s, UID: %s) to use the new identifier (%s) from CalDAV...", duplicateTask.getTitle(), localTask.getId(), oldId));
                                    duplicateTask.setInitializing(true);
                                    duplicateTask.setId(localTask.getId());
                                    duplicateTask.save(oldId, false, todoDao.getEntityManager());
                                    duplicateTask.setInitializing(false);
                                    if (duplicateTask.getTaskType() != 0) {
                                        List<Task> subTasksToRemove = new ArrayList<Task>();
                                        for (Task subTask : localTasks) {
                                            if (TextUtils.isEmpty(subTask.getParentTaskID())) continue;

                                            if (subTask.getParentTaskID().equals(oldId)) {
                                                todoDao.deleteTask(subTask, false, false);
                                                subTasksToRemove.add(subTask);
                                            }
                                        }

                                        localTasks.removeAll(subTasksToRemove);
                                    }
                                }
                            }
                        }
                    }

                    // A matched task is saved together with its picture and audio note, then
                    // handed to syncAttachments like a new one.
                    if (duplicateTask != null) {

                        Log.verbose(LOG_TAG, "Saving existing repeating task locally");

                        duplicateTask.save(null, true, todoDao.getEntityManager());
                        duplicateTask.saveTaskPicture(null, false, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_SYNC);
                        duplicateTask.saveTaskAudio(null, false, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_SYNC);

                        updatedLocalCounter++;
                        localTask = duplicateTask;
                    } else {
                        Log.verbose(LOG_TAG, "Saving new task locally");

                        localTask.save(null, true, todoDao.getEntityManager());

                        // Adding the new task to localTasks lets later lookups in this loop, and
                        // the upload loop below, see it.
                        localTasks.add(localTask);
                        addedRemoteCounter++;
                    }

                    syncAttachments(remoteTask, localTask);

                    if (localTask.isDirty()) {
                        localTask.save(null, true, todoDao.getEntityManager());
                    }

                    if (!TextUtils.isEmpty(localTask.getCaldavId()))
                        localTasksByCaldavId.put(localTask.getCaldavId(), localTask);

                    syncResult.addChangedList(localTask.getTaskListID());
                }
            }
        }

        boolean isSoftAbort = false;
        SyncException softAbortException = null;
        int addedLocalCounter = 0;
        int updatedRemoteCounter = 0;

        // This list has writing enabled, let's check for locally added and modified content
        if (!davCalendar.isReadOnly()) {
            for (Task localTask : localTasks) {
                String calDavId = localTask.getCaldavId();

                // Creation covers a live task that is new (status 1), has no CalDAV id, or, on
                // calendars without sync-collection support, whose id is absent from the server
                // set. The resource is named after the local task id plus ".ics", and the server's
                // id and ETag are stored back on the task.
                if (!localTask.isDeleted() &&
                        (localTask.getSyncStatus() == 1
                                || TextUtils.isEmpty(calDavId)
                                || (!davCalendar.doesSupportSyncCollection()
                                || syncTokenDisabled)
                                && !TextUtils.isEmpty(calDavId)
                                && remoteTasksById.get(calDavId) == null)) {

                    if (!TextUtils.isEmpty(calDavId)
                            && remoteTasksById.get(calDavId) == null) {
                        Log.error(LOG_TAG, "Weird, we're adding a new task to CalDAV but it's already got a CalDAV href!: " + calDavId);
                    }

                    // Reloaded from the store so the upload uses the current row rather than the
                    // entry in localTasks.
                    localTask = todoDao.getTaskById(localTask.getId());

                    HttpUrl taskHref = davCalendar.getLocation().newBuilder().addPathSegment(localTask.getId() + ".ics").build();
                    DavTask davTask = fillRemoteTask(localTask, calDavApi.newTask(taskHref));
                    Log.info(LOG_TAG, "...Adding to CalDAV from 2Do: " + localTask.getTitle());

                    lastException = null;
                    try {
                        calDavApi.createTask(davTask);
                    } catch (Exception exception) {
                        // A ForbiddenException for a task carrying audio or an image is retried
                        // once with all media removed. A failed retry, or any other error, aborts
                        // the calendar with a SyncException.
                        if (exception instanceof ForbiddenException && (davTask.getHasAudio() || davTask.getHasImage())) {
                            davTask.setHasAudio(false);
                            davTask.setHasImage(false);
                            davTask.setAudioData(null);
                            davTask.setImageData(null);

                            lastException = null;
                            try {
                                calDavApi.createTask(davTask);
                            } catch (Exception ex2) {
                                lastException = ex2;
                                Log.error(LOG_TAG, "[SYNC] ...Unable to add the following task to the server: " + exception.getMessage());
                                throw new SyncException("...Unable to add CalDAV Task: "
                                        + exception.getMessage());
                            }
                        } else {
                            lastException = exception;
                            Log.error(LOG_TAG, "[SYNC] ...Error adding CalDAV Task: " + exception.getMessage());
                            throw new SyncException("...Error adding CalDAV Task: "
                                    + exception.getMessage());
                        }
                    }

                    // syncPending and dirty are set by fillRemoteTask in managed-attachment mode
                    // when the image or the audio must be uploaded. The picture goes up first, its
                    // flag is cleared, and then the audio follows.
                    TaskPicture taskPicture = localTask.getTaskPicture();
                    if (davTask.getSyncPending()
                            && localTask.isImageAttached()
                            && taskPicture != null) {
                        // Upload image as well
                        lastException = null;
                        try {
                            byte[] bytes = AttachmentsFileManager.readFileBytes(taskPicture.getPictureFile());
                            // The attachment name joins the picture id with a fixed suffix.
                            // fillRemoteTask and syncAttachments look for the same name to
                            // recognize the image on later syncs.
                            calDavApi.attachFile(davTask, bytes, String.format("%s2doimage.jpg", taskPicture.getId()), "image/jpeg");
                            // Status 2 marks the picture as uploaded.
                            taskPicture.setSyncStatus(2);
                            todoDao.getEntityManager().save(taskPicture);
                            System.gc();
                        } catch (Exception exception) {
                            Log.error(LOG_TAG, "[SYNC] ...Failure in trying to upload Image: " + exception.getMessage());
                            throw new SyncException("...Failure in trying to upload Image: "
                                    + exception.getMessage());
                        }
                    }

                    davTask.setSyncPending(false);

                    TaskAudioNote audioNote = localTask.getTaskAudio();
                    if (davTask.isDirty()
                            && localTask.isAudioNoteAttached()
                            && audioNote != null) {
                        lastException = null;
                        try {
                            byte[] bytes = AttachmentsFileManager.readFileBytes(audioNote.getAudioFile());
                            calDavApi.attachFile(davTask, bytes, String.format("%s2doaudio.m4a", audioNote.getId()), "audio/mp4a-latm");
                            audioNote.setSyncStatus(2);
                            todoDao.getEntityManager().save(audioNote);

                            System.gc();
                        } catch (Exception exception) {
                            Log.error(LOG_TAG, "[SYNC] ...Failure in trying to upload Audio: " + exception.getMessage());
                            throw new SyncException("...Failure in trying to upload Audio: "
                                    + exception.getMessage());
                        }
                    }

                    davTask.setDirty(false);

                    if (!TextUtils.isEmpty(davTask.getId()))
                        remoteTasksById.put(davTask.getId(), davTask);

                    localTask.setCaldavId(davTask.getId());
                    localTask.setCaldavETag(davTask.getEtag());

                    localTask.save(null, true, todoDao.getEntityManager());

                    addedLocalCounter++;
                } else if (!localTask.isDeleted()
                        && localTask.getSyncStatus() == 3) {
                    // Task modified and the remote version still exists
                    DavTask davTask = !TextUtils.isEmpty(localTask.getCaldavId()) ? remoteTasksById.get(localTask.getCaldavId()) : null;

                    if (davTask != null) {
                        localTask = todoDao.getTaskById(localTask.getId());
                        davTask = fillRemoteTask(localTask, davTask);

                        Log.info(LOG_TAG, "...Updating to CalDAV from 2Do: " + localTask.getTitle());

                        boolean ignoreTask = false;

                        lastException = null;
                        try {
                            calDavApi.updateTask(davTask);
                        } catch (Exception exception) {
                            // A PreconditionFailedException is treated as a changed server ETag.
                            // The task stays unsent, the remaining tasks continue, and the
                            // SyncException thrown at the end carries this failure as its cause,
                            // so syncLists goes on without storing the sync token.
                            if (exception instanceof PreconditionFailedException) {
                                Log.error(LOG_TAG, String.format("[SYNC] ...Skipping the update as remote ETag changed for task: %s, error: %s", localTask.getTitle(), exception.getMessage()));

                                isSoftAbort = true;
                                softAbortException = new SyncException("Remote task changed during sync, will make another attempt at syncing next time");
                                softAbortException.initCause(exception);
                                ignoreTask = true;
                            } else if (exception instanceof ForbiddenException && (davTask.getHasAudio() || davTask.getHasImage())) {
                                davTask.setHasAudio(false);
                                davTask.setHasImage(false);
                                davTask.setAudioData(null);
                                davTask.setImageData(null);

                                lastException = null;
                                try {
                                    calDavApi.updateTask(davTask);
                                } catch (Exception ex2) {
                                    lastException = ex2;
                                    Log.error(LOG_TAG, "[SYNC] ...Unable to update the following task to the server: " + exception.getMessage());
                                    throw new SyncException("...Error updating CalDAV Task: " + exception.getMessage());
                                }
                            } else {
                                lastException = exception;
                                Log.error(LOG_TAG, "[SYNC] ...Unable to update the following task to the server: " + exception.getMessage());
                                throw new SyncException("...Error updating CalDAV Task: " + exception.getMessage());
                            }
                        }

                        if (!ignoreTask) {
                            TaskPicture taskPicture = localTask.getTaskPicture();
                            if (davTask.getSyncPending()
                                    && localTask.isImageAttached()
                                    && taskPicture != null) {
                                // Upload image as well
                                lastException = null;
                                try {
                                    byte[] bytes = AttachmentsFileManager.readFileBytes(taskPicture.getPictureFile());
                                    calDavApi.attachFile(davTask, bytes, String.format("%s2doimage.jpg", taskPicture.getId()), "image/jpeg");
                                    taskPicture.setSyncStatus(2);
                                    todoDao.getEntityManager().save(taskPicture);
                                    System.gc();
                                } catch (Exception exception) {
                                    Log.error(LOG_TAG, "[SYNC] ...Failure in trying to upload Image: " + exception.getMessage());
                                    throw new SyncException("...Failure in trying to upload Image: "
                                            + exception.getMessage());
                                }
                            }

                            davTask.setSyncPending(false);

                            TaskAudioNote audioNote = localTask.getTaskAudio();
                            if (davTask.isDirty()
                                    && localTask.isAudioNoteAttached()
                                    && audioNote != null) {
                                lastException = null;
                                try {
                                    byte[] bytes = AttachmentsFileManager.readFileBytes(audioNote.getAudioFile());
                                    calDavApi.attachFile(davTask, bytes, String.format("%s2doaudio.m4a", audioNote.getId()), "audio/mp4a-latm");
                                    audioNote.setSyncStatus(2);
                                    todoDao.getEntityManager().save(audioNote);

                                    System.gc();
                                } catch (Exception exception) {
                                    Log.error(LOG_TAG, "[SYNC] ...Failure in trying to upload Audio: " + exception.getMessage());
                                    throw new SyncException("...Failure in trying to upload Audio: "
                                            + exception.getMessage());
                                }
                            }

                            davTask.setDirty(false);

                            localTask.setCaldavETag(davTask.getEtag());
                            localTask.save(null, true, todoDao.getEntityManager());

                            updatedRemoteCounter++;
                        }
                    }
                }
            }
        }

        // The "Local" counters here count changes sent to the server, hence remote*, and the
        // reverse holds for the others. They add up across calendars within one run.
        syncResult.remoteAdded += addedLocalCounter;
        syncResult.remoteUpdated += updatedRemoteCounter;
        syncResult.remoteDeleted += deletedLocallyCounter;

        syncResult.localAdded += addedRemoteCounter;
        syncResult.localUpdated += updatedLocalCounter;
        syncResult.localDeleted += deletedRemotelyCounter;

        // Thrown only after the counters are recorded, so the work done before the conflict is
        // still reported.
        if (softAbortException != null && isSoftAbort) {
            Log.error(LOG_TAG, "[SYNC] ...Soft Abort: " + softAbortException.getMessage());
            throw softAbortException;
        }
    }

    /**
     * Convenience form that never searches for a duplicate repeating task, so the given localTask
     * is always the one filled.
     */
    public Task toLocalTask(DavTask remoteTask, Task localTask) {
        return toLocalTask(remoteTask, localTask, false);
    }

    /**
     * Bulk saves the given tags that are not already saved
     *
     * @param savedTags
     */
    private void saveTags(List<Tag> savedTags) {
        // A null list becomes empty. The size of the list that addMissingTags returns is added to
        // tagsChanged.
        if (savedTags == null)
            savedTags = new ArrayList<Tag>();

        List<Tag> syncTags = todoDao.addMissingTags(savedTags, true, false);
        if (syncResult != null && syncTags != null && syncTags.size() > 0)
            syncResult.tagsChanged += syncTags.size();

    }

    /**
     * @param homeset
     */
    public static void setHomeset(String homeset) {
        // Null and empty become the empty string; login treats an empty home set as "run
        // discovery".
        LastSyncStateData syncState = getSyncState();
        syncState.setCaldavHomeset(TextUtils.isEmpty(homeset) ? "" : homeset);
        Log.debug("SYNC", "SYNC STATE UPDATING with home set: " + homeset);
        syncState.update();
    }

    /**
     * Read by isUseSsl, which buildServerUrl consults for custom servers.
     */
    public static void setUseSsl(boolean value) {
        AppSettings.setBooleanSetting(A2DOApplication.getInstance(), R.string.CALDAV_SERVER_USE_SSL, value);
    }

    /**
     * Writes a local task into a DavTask for upload and returns the same object. Fields are
     * overwritten in a fixed order: text and status, due date and time, recurrence, metadata,
     * media, then alarms. In managed-attachment mode it only decides, through the syncPending and
     * dirty flags, which uploads are needed; otherwise it embeds the image and audio bytes. Alarms
     * are rebuilt from scratch on every call.
     */
    public DavTask fillRemoteTask(Task task, DavTask remoteTask) {
        // Attachment handling is set before parsing, matching toLocalTask, so both directions read
        // the remote data the same way.
        remoteTask.setIncludeAttachments(!supportsManagedAttachments());
        remoteTask.parseFromCalendar(AppSettings.getBooleanSettingOrDefault(A2DOApplication.getInstance(), R.string.CALDAV_SYNC_DUE_TIMES, true));

        remoteTask.setTimezoneId(task.getTimeZoneId());
        remoteTask.setSummary(task.getTitle());
        remoteTask.setDescription(task.getNotes());

        // Set parent ID
        remoteTask.setVTodoList(task.getParentTaskID());

        remoteTask.setCategoriesAll(TagsUtil.toCommaList(task.getTags()));
        remoteTask.setPriority(task.getPriority());
        remoteTask.setUrl(task.getUrl());
        remoteTask.setCompleted(task.isCompleted());
        remoteTask.setCompletedTime(task.getCompletionDate());

        // A completed task without a completion time gets the current time.
        if (task.isCompleted() && TimeUtils.isUnset(remoteTask.getCompletedTime()))
            remoteTask.setCompletedTime(TimeUtils.nowMillis());

        // The due date and time of day travel separately: the date in dueTime and the time of day
        // in the duration field, where -1 marks a date-only due. toLocalTask reads them back the
        // same way.
        remoteTask.setDueTime(TimeUtils.NO_DATE_MILLIS);

        if (!TimeUtils.isUnset(task.getDueDate())) {
            long dueDateLong = task.getDueDate();
            if (TimeUtils.isNoTimeValue(task.getDueTime())
                    || !AppSettings.getBooleanSettingOrDefault(A2DOApplication.getInstance(), R.string.CALDAV_SYNC_DUE_TIMES, true)) {
                dueDateLong = task.getDueDate();
                remoteTask.setDuration(-1);
            } else {
                remoteTask.setDuration(task.getDueTime());
            }

            remoteTask.setDueTime(dueDateLong);
        }

        // The start time sent is the task's creation date, and the modified time is the moment of
        // this conversion.
        remoteTask.setStartTime(task.getCreationDate());
        remoteTask.setModifiedTime(TimeUtils.nowMillis());

        // Remove any repeating info as a precaution -- We then rewrite this
        // data below accordingly
        remoteTask.setRecurrenceRule("");
        remoteTask.setRecurInterval(0);
        remoteTask.setRecurCount(0);
        remoteTask.setRecurEndTime(0);

        // Only dated tasks repeat. recurrenceType encodes the pattern: 1–127 are weekday bit sets,
        // 256–259 are daily, weekly, monthly and yearly rules with recurrenceValue as the count,
        // and 260–266 are monthly nth-weekday rules.
        if (!TimeUtils.isNoTimeValue(task.getDueDate()) && task.getRecurrenceType() != 0) {
            if (task.getRecurrenceType() <= 127) {
                // All seven day bits set means every day.
                if (task.getRecurrenceType() == 127) {
                    remoteTask.setRecurrenceRule("DAILY");
                } else {
                    remoteTask.setRecurrenceRule("WEEKLY");

                    boolean firstWritten = false;
                    String byDay = "";
                    // The bits are SU 1, SA 2, FR 4, TH 8, WE 0x10, TU 0x20 and MO 0x40, written
                    // in Sunday-to-Saturday order. For example, type 84 (0x40 + 0x10 + 4) gives
                    // "MO,WE,FR".
                    if ((task.getRecurrenceType() & 1) != 0) {
                        byDay += "SU";
                        firstWritten = true;
                    }
                    if ((task.getRecurrenceType() & 0x40) != 0) {
                        if (firstWritten)
                            byDay += ",";
                        byDay += "MO";
                        firstWritten = true;
                    }
                    if ((task.getRecurrenceType() & 0x20) != 0) {
                        if (firstWritten)
                            byDay += ",";
                        byDay += "TU";
                        firstWritten = true;
                    }
                    if ((task.getRecurrenceType() & 0x10) != 0) {
                        if (firstWritten)
                            byDay += ",";
                        byDay += "WE";
                        firstWritten = true;
                    }
                    if ((task.getRecurrenceType() & 8) != 0) {
                        if (firstWritten)
                            byDay += ",";
                        byDay += "TH";
                        firstWritten = true;
                    }
                    if ((task.getRecurrenceType() & 4) != 0) {
                        if (firstWritten)
                            byDay += ",";
                        byDay += "FR";
                        firstWritten = true;
                    }
                    if ((task.getRecurrenceType() & 2) != 0) {
                        if (firstWritten)
                            byDay += ",";
                        byDay += "SA";
                    }

                    remoteTask.setByDay(byDay);
                }
            } else if (task.getRecurrenceType() >= 260 && task.getRecurrenceType() <= 266) {
                remoteTask.setRecurrenceRule("MONTHLY");

                // recurrenceValue 1–5 picks the nth week and any other value means the last week
                // (-1). For example, type 262 with value 2 gives "2WE", and type 264 with value 9
                // gives "-1FR".
                String byDay = "";
                switch (task.recurrenceValue) {
                    case 1:
                        byDay = "1";
                        break;
                    case 2:
                        byDay = "2";
                        break;
                    case 3:
                        byDay = "3";
                        break;
                    case 4:
                        byDay = "4";
                        break;
                    case 5:
                        byDay = "5";
                        break;
                    default:
                        byDay = "-1";
                        break;
                }
                switch (task.getRecurrenceType()) {
                    case 260:
                        byDay += "MO";
                        break;
                    case 261:
                        byDay += "TU";
                        break;
                    case 262:
                        byDay += "WE";
                        break;
                    case 263:
                        byDay += "TH";
                        break;
                    case 264:
                        byDay += "FR";
                        break;
                    case 265:
                        byDay += "SA";
                        break;
                    case 266:
                        byDay += "SU";
                        break;
                }
                remoteTask.setByDay(byDay);
            } else if (task.getRecurrenceType() >= 256 && task.getRecurrenceType() <= 259) {
                // recurrenceValue becomes the recur count, with the rule picked by the type. For
                // example, type 258 with value 3 yields MONTHLY with count 3, and type 257 with
                // value 1 yields WEEKLY with count 1.
                if (task.getRecurrenceValue() == 1) {
                    remoteTask.setRecurCount(1);

                    switch (task.getRecurrenceType()) {
                        case 256:
                            remoteTask.setRecurrenceRule("DAILY");
                            break;
                        case 257:
                            remoteTask.setRecurrenceRule("WEEKLY");
                            break;
                        case 258:
                            remoteTask.setRecurrenceRule("MONTHLY");
                            break;
                        case 259:
                            remoteTask.setRecurrenceRule("YEARLY");
                            break;
                    }
                } else if (task.getRecurrenceValue() == 3 && task.getRecurrenceType() == 258) {
                    remoteTask.setRecurCount(3);
                    remoteTask.setRecurrenceRule("MONTHLY");
                } else if (task.getRecurrenceValue() == 2 && task.getRecurrenceType() == 257) {
                    remoteTask.setRecurCount(2);
                    remoteTask.setRecurrenceRule("WEEKLY");
                } else if (task.getRecurrenceValue() == 2 && task.getRecurrenceType() == 258) {
                    remoteTask.setRecurCount(2);
                    remoteTask.setRecurrenceRule("MONTHLY");
                } else if (task.getRecurrenceValue() == 6 && task.getRecurrenceType() == 258) {
                    remoteTask.setRecurCount(6);
                    remoteTask.setRecurrenceRule("MONTHLY");
                } else {
                    remoteTask.setRecurrenceRule("DAILY");

                    switch (task.getRecurrenceType()) {
                        case 256:
                            remoteTask.setRecurrenceRule("DAILY");
                            break;
                        case 257:
                            remoteTask.setRecurrenceRule("WEEKLY");
                            break;
                        case 258:
                            remoteTask.setRecurrenceRule("MONTHLY");
                            break;
                        case 259:
                            remoteTask.setRecurrenceRule("YEARLY");
                            break;
                    }

                    remoteTask.setRecurCount(task.getRecurrenceValue());
                }
            }

            // Ending 1 sends the end date and ending 2 sends the number of repetitions in
            // recurInterval; toLocalTask maps them back the same way.
            if (task.getRecurrenceEnds() != 0) {
                if (task.getRecurrenceEnds() == 1) {
                    remoteTask.setRecurEndTime(task.getRecurrenceEndDate());
                } else if (task.getRecurrenceEnds() == 2) {
                    remoteTask.setRecurInterval(task.getRecurrenceRepetitions());
                }
            } else {
                remoteTask.setRecurEndTime(0);
                remoteTask.setRecurInterval(0);
            }
        } else { // Remove repeat
            remoteTask.setRecurrenceRule("");
            remoteTask.setRecurEndTime(0);
            remoteTask.setRecurCount(0);
            remoteTask.setRecurInterval(0);
            remoteTask.setByDay("");
        }

        // The task's CalDAV metadata goes along as JSON, which toLocalTask reads back through
        // getMetaData.
        remoteTask.setMetaJson(task.getCalDAVMetaData());

        remoteTask.setSyncPending(false);
        remoteTask.setSyncPending(false);

        Alarm siriAlarm = null;

        // requiresPicture and requiresAudio start as "the task has one" and are cleared when an
        // existing attachment matches by expected name or managed id. They are forced true when
        // the server holds another image or audio while the task has none. A true flag with the
        // matching setting marks the task (syncPending for the image, dirty for audio) and strips
        // the old attachments of that kind. The upload after createTask or updateTask then sends
        // the local file, if there is one.
        if (supportsManagedAttachments()) {
            remoteTask.setHasAudio(AppSettings.getBooleanSetting(A2DOApplication.getInstance(), R.string.CALDAV_SYNC_AUDIO_NOTES));
            remoteTask.setHasImage(AppSettings.getBooleanSetting(A2DOApplication.getInstance(), R.string.CALDAV_SYNC_PICTURES));
            remoteTask.setAudioData(null);
            remoteTask.setImageData(null);

            TaskPicture taskPicture = task.getTaskPicture();
            TaskAudioNote audioNote = task.getTaskAudio();

            boolean requiresPicture = task.isImageAttached();
            boolean requiresAudio = task.isAudioNoteAttached();

            // Without a picture or picture id, the expected name is only the fixed suffix.
            String expectedImageName = String.format("%s2doimage.jpg", taskPicture != null ? (TextUtils.isEmpty(taskPicture.getId()) ? "" : taskPicture.getId()) : "");
            String expectedAudioName = String.format("%s2doaudio.m4a", audioNote != null ? (TextUtils.isEmpty(audioNote.getId()) ? "" : audioNote.getId()) : "");

            String imageManagedId = taskPicture != null ? (TextUtils.isEmpty(taskPicture.getCaldavManagedId()) ? "" : taskPicture.getCaldavManagedId()) : "";
            String audioManagedId = audioNote != null ? (TextUtils.isEmpty(audioNote.getCaldavManagedId()) ? "" : audioNote.getCaldavManagedId()) : "";

            for (DavAttachment davAttachment : remoteTask.getAttachments()) {
                if (task.isImageAttached()
                        && task.getTaskPicture() != null
                        && (davAttachment.getLocation().toString().contains(expectedImageName)
                        || davAttachment.getFileName().contains(expectedImageName)
                        || davAttachment.getManagedId().equals(imageManagedId))) {
                    requiresPicture = false;
                } else if (davAttachment.getFmtType().startsWith("image/")
                        || davAttachment.getLocation().toString().contains(".jpg")
                        || davAttachment.getLocation().toString().contains(".png")) {
                    if (!task.isImageAttached())
                        requiresPicture = true;
                }

                if (task.isAudioNoteAttached()
                        && task.getTaskAudio() != null
                        && (davAttachment.getLocation().toString().contains(expectedAudioName)
                        || davAttachment.getFileName().contains(expectedAudioName)
                        || davAttachment.getManagedId().equals(audioManagedId))) {
                    requiresAudio = false;
                } else if (davAttachment.getLocation().toString().endsWith("2doaudio.m4a")
                        || davAttachment.getFileName().endsWith("2doaudio.m4a")) {
                    if (!task.isAudioNoteAttached())
                        requiresAudio = true;
                }
            }

            if (requiresPicture) {
                if (remoteTask.getHasImage()) {
                    remoteTask.setSyncPending(true);
                    List<DavAttachment> toRemove = new ArrayList<>();
                    for (DavAttachment davAttachment : remoteTask.getAttachments()) {
                        if (davAttachment.getFmtType().startsWith("image/")
                                || davAttachment.getLocation().toString().contains(".jpg")
                                || davAttachment.getLocation().toString().contains(".png")) {
                            toRemove.add(davAttachment);
                        }
                    }

                    remoteTask.getAttachments().removeAll(toRemove);
                }
            }

            if (requiresAudio) {
                if (remoteTask.getHasAudio()) {
                    remoteTask.setDirty(true);

                    List<DavAttachment> toRemove = new ArrayList<>();
                    for (DavAttachment davAttachment : remoteTask.getAttachments()) {
                        if (davAttachment.getLocation().toString().endsWith("2doaudio.m4a")
                                || davAttachment.getFileName().endsWith("2doaudio.m4a")) {
                            toRemove.add(davAttachment);
                        }
                    }

                    remoteTask.getAttachments().removeAll(toRemove);
                }
            }
        } else {
            // Without managed attachments, the media bytes are embedded in the task itself,
            // subject to the two sync settings.
            boolean taskAudioEnabled = AppSettings.getBooleanSetting(A2DOApplication.getInstance(), R.string.CALDAV_SYNC_AUDIO_NOTES);
            remoteTask.setHasAudio(taskAudioEnabled);

            boolean taskImageEnabled = AppSettings.getBooleanSetting(A2DOApplication.getInstance(), R.string.CALDAV_SYNC_PICTURES);
            remoteTask.setHasImage(taskImageEnabled);

            TaskPicture taskPicture = task.getTaskPicture();

            // Bytes are embedded only when the setting is on, the task has the image and the file
            // exists. A read error sends the task without image data instead of failing it.
            if (taskImageEnabled && task.isImageAttached() && taskPicture != null && taskPicture.pictureFileExists()) {
                try {
                    File f = taskPicture.getPictureFile();
                    // A file larger than Integer.MAX_VALUE would overflow this cast. The streams
                    // are closed after reading.
                    byte[] bArray = new byte[(int) f.length()];
                    try (FileInputStream fis = new FileInputStream(f)) {
                        BufferedInputStream bis = new BufferedInputStream(fis);
                        DataInputStream dis = new DataInputStream(bis);
                        dis.readFully(bArray);
                    }
                    remoteTask.setImageData(bArray);
                } catch (Exception e) {
                    remoteTask.setImageData(null);
                    Log.error(LOG_TAG, "Failed to read Image bytes for task :" + task.toString());
                }
            } else
                remoteTask.setImageData(null);

            TaskAudioNote taskAudioNote = task.getTaskAudio();

            // Audio follows the same rule as the image and also sends the note's duration.
            if (taskAudioEnabled && task.isAudioNoteAttached() && taskAudioNote != null && taskAudioNote.audioFileExists()) {
                try {
                    File f = taskAudioNote.getAudioFile();
                    byte[] bArray = new byte[(int) f.length()];
                    try (FileInputStream fis = new FileInputStream(f)) {
                        BufferedInputStream bis = new BufferedInputStream(fis);
                        DataInputStream dis = new DataInputStream(bis);
                        dis.readFully(bArray);
                    }
                    remoteTask.setAudioData(bArray);
                    remoteTask.setAudioDuration(taskAudioNote.getDuration());
                } catch (Exception e) {
                    remoteTask.setAudioData(null);
                    Log.error(LOG_TAG, "Failed to read Audio bytes for task :" + task.toString());
                }
            } else
                remoteTask.setAudioData(null);
        }

        // Alarms are always rebuilt from the local task, so alarms removed locally disappear from
        // the server copy.
        if (remoteTask.getAlarms().size() > 0) {
            remoteTask.getAlarms().clear();
        }

        // iCloud: a task with locations but no alarm gets a temporary notification alarm to carry the location
        if (getServerType().equals("https://caldav.icloud.com") &&
                task.getLocationsCount() > 0 &&
                !task.hasAlarm()) {
            siriAlarm = new Alarm();
            siriAlarm.setTaskId(task.getId());
            siriAlarm.setAlarmType(1);
            siriAlarm.setNextAlarmTime(0L);
            // The temporary alarm is removed again after the loop, so the local task's alarm list
            // ends as it started.
            task.getAlarmsAsArray().add(siriAlarm);
        }

        // does task have alarm?
        if (task.hasAlarm()) {
            // taskDueTime is the time of day used to convert alarm offsets: the due time, else the
            // start date's time of day, else NO_TIME_VALUE, which the loop treats as midnight.
            int taskDueTime = TimeUtils.NO_TIME_VALUE;
            if (!TimeUtils.isUnset(task.getDueDate())) {
                TimeUtils.toUserTimeZone(task.getDueDate(),
                        task.getDynTimeZone());
                taskDueTime = task.getDueTime();
            } else if (!TimeUtils.isUnset(task.getStartDate())) {
                taskDueTime = TimeUtils.timeToInt(TimeUtils.timeOfDay(task.getStartDate(), task.getDynTimeZone()));
            }

            boolean processedAutoAlarm = false;

            for (com.quadalix.seltania.model.entity.Alarm androidAlarm : task
                    .getAlarmsAsArray()) {

                // Type 4 alarms are never sent.
                if (androidAlarm.getAlarmType() == 4) continue;

                DavAlarm davAlarm = new DavAlarm(remoteTask);
                if (androidAlarm.getAlarmType() == 1) {
                    davAlarm.setAction(Action.DISPLAY.getValue());
                } else if (androidAlarm.getAlarmType() == 0) {
                    davAlarm.setAction(Action.AUDIO.getValue());
                } else if (androidAlarm.getAlarmType() == 3) {
                    davAlarm.setAction(Action.EMAIL.getValue());

                    if (!TextUtils.isEmpty(androidAlarm.getEmail())) {
                        davAlarm.getAttendees().add(androidAlarm.getEmail());
                    } else {
                        davAlarm.getAttendees().add("notset@notset.com");
                    }
                    davAlarm.setSummary(remoteTask.getSummary());
                    davAlarm.setAlarmDescription(remoteTask.getSummary());
                } else if (androidAlarm.getAlarmType() == 4) {
                    davAlarm.setAction(Action.PROCEDURE.getValue());
                }

                // Values above TWO_YEARS_MILLIS are absolute timestamps and go out as trigger
                // times; smaller values are offsets. Non-relative offsets count from midnight and
                // become offsets from the due time when due times are synced. For example,
                // 34,200,000 with a 9:00 due time (32,400,000 ms) gives a trigger duration of
                // 1,800,000.
                if (androidAlarm.getNextAlarmTime() > TimeUtils.TWO_YEARS_MILLIS) {
                    davAlarm.setTriggerTime(androidAlarm.getNextAlarmTime());
                } else {
                    LocalTime dueTime = new LocalTime(0, 0);
                    if (!TimeUtils.isNoTimeValue(taskDueTime))
                        dueTime = TimeUtils.intToLocalTime(taskDueTime);

                    // Relative offsets already count from the due time, and get the due time's
                    // millisecond-of-day added when due times are not synced. The x-prop lets
                    // toLocalTask restore the relative flag.
                    if (androidAlarm.isRelativeToDueTime()) {
                        davAlarm.getXprops().put("X-2DOAPP-RELDUETIME", "1");

                        if (!AppSettings.getBooleanSettingOrDefault(A2DOApplication.getInstance(), R.string.CALDAV_SYNC_DUE_TIMES, true))
                            davAlarm.setTriggerDuration((int) (androidAlarm.getNextAlarmTime() + dueTime.getMillisOfDay()));
                        else
                            davAlarm.setTriggerDuration((int) androidAlarm.getNextAlarmTime());
                    } else {
                        davAlarm.getXprops().put("X-2DOAPP-RELDUETIME", "0");

                        if (AppSettings.getBooleanSettingOrDefault(A2DOApplication.getInstance(), R.string.CALDAV_SYNC_DUE_TIMES, true))
                            davAlarm.setTriggerDuration((int) (androidAlarm.getNextAlarmTime() - dueTime.getMillisOfDay()));
                        else
                            davAlarm.setTriggerDuration((int) androidAlarm.getNextAlarmTime());
                    }
                }

                // Audio alarms without a sound get a default sound name, so the receiving side
                // always has one.
                if (!TextUtils.isEmpty(androidAlarm.getSound())) {
                    davAlarm.getXprops().put("X-2DOAPP-SOUND", androidAlarm.getSound());
                } else if (androidAlarm.getAlarmType() == 0) {
                    davAlarm.getXprops().put("X-2DOAPP-SOUND", "Basso");
                }

                if (!TextUtils.isEmpty(androidAlarm.getEmail())) {
                    davAlarm.getXprops().put("X-2DOAPP-EMAIL", androidAlarm.getEmail());
                }

                if (!TextUtils.isEmpty(androidAlarm.getUrl())) {
                    davAlarm.getXprops().put("X-2DOAPP-URL", androidAlarm.getUrl());
                }

                if (androidAlarm.isAnniversary()) {
                    davAlarm.getXprops().put("X-2DOAPP-ISBIRTH", "1");
                }

                if (androidAlarm.isSnooze()) {
                    davAlarm.getXprops().put("X-2DOAPP-ISSNOOZE", "1");
                }

                if (androidAlarm.isAuto()) {
                    davAlarm.getXprops().put("X-2DOAPP-ISAUTO", "1");
                }

                // Only the first alarm carries the task location
                if (!processedAutoAlarm && task.getLocationsCount() > 0) {
                    processedAutoAlarm = true;
                    List<com.quadalix.seltania.model.entity.Location> syncLocations =
                            task.getDynLocationsAsArray(false);
                    if (syncLocations.size() > 0) {
                        com.quadalix.seltania.model.entity.Location syncLocation =
                                syncLocations.get(0);

                        // The location travels as structured-location x-props on the alarm: a
                        // title, the address with newlines flattened to ", ", a "geo:lat,lon"
                        // value, ARRIVE or DEPART from locationAlertType 0 or any other value, and
                        // the geofencing radius. toLocalTask parses the same keys back.
                        HashMap<String, Object> locationProps = new HashMap<>();
                        locationProps.put("LOCATION-X-APPLE-ABUID",
                                !TextUtils.isEmpty(syncLocation.getTitle()) ? syncLocation.getTitle() : "Custom Location");

                        locationProps.put("LOCATION-X-TITLE",
                                !TextUtils.isEmpty(syncLocation.getAddress()) ? syncLocation.getAddress().replaceAll("\\n", ", ") : "");

                        locationProps.put("X-APPLE-STRUCTURED-LOCATION", String.format(Locale.getDefault(), "geo:%s,%s", syncLocation.getLat(), syncLocation.getLon()));
                        locationProps.put("X-APPLE-PROXIMITY", (task.getLocationAlertType() == 0) ? "ARRIVE" : "DEPART");
                        locationProps.put("X-APPLE-RADIUS", String.valueOf(A2DOApplication.getSettings().getGeofencingRadius()));
                        davAlarm.getXprops().put("X-APPLE-STRUCTURED-LOCATION", locationProps);

                    }
                }

                remoteTask.getAlarms().add(davAlarm);
            }

            if (siriAlarm != null) {
                task.getAlarmsAsArray().remove(siriAlarm);
            }
        }

        return remoteTask;
    }

    /**
     * Copies a remote task into a local one and returns an earlier local occurrence of the same
     * repeating task, or null. When an occurrence is found, it is filled instead of localTask, so
     * the caller must use the returned task. Metadata may change the task id; references and
     * children found in localTasks then move to the new id. Existing alarms are deleted and
     * rebuilt, and location alarms become task locations.
     */
    public Task toLocalTask(DavTask davTask, Task localTask, boolean sync) {
        // Attachment handling is set before parsing, in the same way as in fillRemoteTask.
        davTask.setIncludeAttachments(!supportsManagedAttachments());
        davTask.parseFromCalendar(AppSettings.getBooleanSettingOrDefault(A2DOApplication.getInstance(), R.string.CALDAV_SYNC_DUE_TIMES, true));

        Task duplicateTask = null;

        DavTask.XPropMetaData metaData = davTask.getMetaData();

        // The remote time zone wins; without one, the local task's zone is kept and written back.
        TimeZone timeZone = !TextUtils.isEmpty(davTask.getTimezoneId()) ? TimeZone.getTimeZone(davTask.getTimezoneId()) : localTask.getDynTimeZone();
        localTask.setTimeZoneId(timeZone.getID());

        Task returnDuplicateTask;

        // When adding during a fast sync, look for an existing occurrence of the same repeating task
        if (sync
                && syncMode == 1
                && metaData != null
                && metaData.getRUID() != null) {
            String rUid = metaData.getRUID();

            if (!TextUtils.isEmpty(rUid)) {
                // The match date is the due date, or failing that the local start date from
                // metadata, or else the UTC start date converted into the task's zone. isStartDate
                // tells findRecurringTask which local date to compare.
                long dueTime = davTask.getDueTime();
                boolean isStartDate = false;
                if (TimeUtils.isUnset(dueTime)) {
                    long startDate = metaData.getStartDateLocal();
                    if (TimeUtils.isUnset(startDate)) {
                        startDate = TimeUtils.utcToZoneMillis(timeZone, metaData.getStartDate());
                    }

                    if (!TimeUtils.isUnset(startDate)) {
                        dueTime = startDate;
                        isStartDate = true;
                    }
                }

                returnDuplicateTask = findRecurringTask(rUid, dueTime, isStartDate);

                if (returnDuplicateTask != null) {
                    Log.info(LOG_TAG, String.format("[SYNC] Adding task from CalDAV however we've found a duplicate repeating task. We'll update our records and skip: %s, RUID: %s", returnDuplicateTask.getTitle(), returnDuplicateTask.getRecurrenceUid()));
                    duplicateTask = returnDuplicateTask;
                } else
                    returnDuplicateTask = localTask;
            } else
                returnDuplicateTask = localTask;
        } else
            returnDuplicateTask = localTask;

        returnDuplicateTask.setInitializing(true);
        returnDuplicateTask.setTitle(davTask.getSummary());

        returnDuplicateTask.setCaldavId(davTask.getId());
        returnDuplicateTask.setCaldavETag(davTask.getEtag());

        // Set parent
        returnDuplicateTask.setCaldavParentTaskId(davTask.getVTodoList());

        // Set priority
        returnDuplicateTask.setPriority(davTask.getPriority());

        // Set tags
        List<Tag> davTags = TagsUtil.tagsFromTitles(davTask.getCategoriesAll());

        if (davTags.size() > 0) {
            // Set tags on task
            saveTags(davTags);

            returnDuplicateTask.setTags(TagsUtil.serializeTags(davTags));
        } else
            returnDuplicateTask.setTags("");

        List<Location> davLocations = new ArrayList<Location>();

        if (metaData != null) {
            String oldId = returnDuplicateTask.getId();

            // setFromCalDAVMetaData may assign a different id, which is why the old id is read
            // first.
            returnDuplicateTask.setFromCalDAVMetaData(metaData);

            // Only a non-temporary task whose id changed has its references updated. Children
            // found in localTasks are re-pointed to the new id and saved.
            if (!returnDuplicateTask.isTemporary()
                    && !oldId.equals(returnDuplicateTask.getId())) {

                Log.debug(LOG_TAG, String.format(
                        Locale.getDefault(),
                        "   Task UID changed from %s to %s, will update all references for this task AND inside child tasks",
                        oldId,
                        returnDuplicateTask.getId()));

                // Id Changed overall, we should update all our references!
                todoDao.updateTaskIdReferences(returnDuplicateTask, oldId);

                for (Task subTask : localTasks) {
                    if (!subTask.isSubTask()
                            || !subTask.getParentTaskID().equals(oldId)) {
                        continue;
                    }

                    subTask.setParentTaskID(returnDuplicateTask.getId());
                    subTask.save(A2DOApplication.getTodoDAO().getEntityManager());
                }
            }

            // Set tags
            if (returnDuplicateTask.getTagsCount() > 0
                    || !TextUtils.isEmpty(returnDuplicateTask.getTags())) {
                Log.info(LOG_TAG, "Found Tags: "
                        + TagsUtil.parseTags(returnDuplicateTask.getTags()));
                davTags.addAll(TagsUtil.parseTags(returnDuplicateTask
                        .getTags()));
                saveTags(davTags);
            } else {
                Log.info(LOG_TAG, "NO TAGS IN TASK");
            }

            if (davTags.size() > 0)
                returnDuplicateTask.setTags(TagsUtil.serializeTags(davTags));
            else
                returnDuplicateTask.setTags("");

            // Set locations
            if (returnDuplicateTask.getLocationsCount() > 0
                    || !TextUtils.isEmpty(returnDuplicateTask.getLocations())) {
                Log.info(LOG_TAG, "Found Locations: "
                        + "+"
                        + LocationsUtil.parseLocations(returnDuplicateTask
                        .getLocations()));
                davLocations.addAll(LocationsUtil.parseLocations(returnDuplicateTask
                        .getLocations()));

                saveLocations(davLocations);
            } else {
                Log.info(LOG_TAG, "NO LOCATIONS IN TASK");
            }
        }

        // Without metadata locations, the task's locations are cleared; a location alarm below may
        // still set one.
        if (davLocations.size() > 0) {
            returnDuplicateTask.setLocations(LocationsUtil.formatLocations(davLocations));
        } else
            returnDuplicateTask.setLocations("");

        returnDuplicateTask.setCompleted(davTask.getCompleted());

        returnDuplicateTask.setCompletionDate(davTask.getCompletedTime());

        returnDuplicateTask.setDueDate(davTask.getDueTime());

        // The time of day comes from the duration field, as written by fillRemoteTask; a no-time
        // value leaves the due time unchanged.
        if (!TimeUtils.isUnset(davTask.getDueTime()))
            if (!TimeUtils.isNoTimeValue(davTask.getDuration()))
                returnDuplicateTask.setDueTime(davTask.getDuration());

        returnDuplicateTask.setNotes(davTask.getDescription());
        returnDuplicateTask.setUrl(davTask.getUrl());

        boolean hasAutoAlarm = false;

        // Existing alarms are deleted before the server's are added. If the task had exactly one
        // alarm and it was automatic, a single incoming alarm is marked automatic as well.
        if (returnDuplicateTask.hasAlarm()) {
            if (returnDuplicateTask.getDynAlarmCount() == 1) {
                for (Alarm alarm : returnDuplicateTask.getAlarmsAsArray()) {
                    if (alarm.isAuto()) {
                        hasAutoAlarm = true;
                    }
                }
            }

            // Delete alarms
            AlertsManager.deleteAllAlarmsForTask(returnDuplicateTask, true, false);
            returnDuplicateTask.setDynAlarmCount(0);
            returnDuplicateTask.setDynActiveAlarmCount(0);
        }

        if (davTask.getAlarms().size() > 0) {
            // Set alert
            long taskDate = TimeUtils.NO_DATE_MILLIS;
            int taskDueTime = TimeUtils.NO_TIME_VALUE;

            // taskDate and taskDueTime feed the age check at the end of the loop, in the same way
            // as in fillRemoteTask.
            if (!TimeUtils.isUnset(returnDuplicateTask.getDueDate())) {
                taskDate = TimeUtils.toUserTimeZone(returnDuplicateTask.getDueDate(), returnDuplicateTask.getDynTimeZone());
                taskDueTime = returnDuplicateTask.getDueTime();
            } else if (!TimeUtils.isUnset(returnDuplicateTask.getStartDate())) {
                taskDate = returnDuplicateTask.getStartDate();
                taskDueTime = TimeUtils.timeToInt(TimeUtils.timeOfDay(taskDate, returnDuplicateTask.getDynTimeZone()));
            }

            for (DavAlarm davAlarm : davTask.getAlarms()) {
                // Procedure alarms are ignored in both directions.
                if (davAlarm.getAction().equals(Action.PROCEDURE.getValue())) {
                    continue;
                }

                HashMap<String, Object> xprops = davAlarm.getXprops();
                // A value of "geo:52.5,13.4" (quotes removed) yields lat 52.5 and lon 13.4;
                // anything that does not split into exactly two parts leaves both at 0, and the
                // location is ignored. A title containing "://" keeps only the part after it, and
                // an empty title takes the address.
                if (davAlarm.getXprops().get("X-APPLE-STRUCTURED-LOCATION") != null) {
                    String wLocation = davAlarm.getXprops().get("X-APPLE-STRUCTURED-LOCATION") != null ? davAlarm.getXprops().get("X-APPLE-STRUCTURED-LOCATION").toString() : "";
                    String wTitle = davAlarm.getXprops().get("LOCATION-X-APPLE-ABUID") != null ? davAlarm.getXprops().get("LOCATION-X-APPLE-ABUID").toString() : "";
                    String wAddress = davAlarm.getXprops().get("LOCATION-X-TITLE") != null ? davAlarm.getXprops().get("LOCATION-X-TITLE").toString() : "";

                    wLocation = wLocation.replaceAll("\"", "");
                    wLocation = wLocation.replaceAll("geo:", "");

                    double lat = 0;
                    double lon = 0;

                    String[] splits = wLocation.split(",");
                    if (splits.length == 2) {
                        lat = Double.valueOf(splits[0]);
                        lon = Double.valueOf(splits[1]);
                    }
                    splits = wTitle.split("://");

                    if (splits.length > 1) wTitle = splits[1];

                    wAddress = wAddress.replaceAll("\\n", ", ");

                    // Set a title
                    if (TextUtils.isEmpty(wTitle)) {
                        wTitle = wAddress;
                    }

                    // A latitude or longitude of exactly 0 also skips the location. An existing
                    // location with the same title is reused; otherwise a new one is stored with
                    // status 2. The alert type is arrive (0) unless the proximity value is
                    // something other than arrive.
                    if (lat != 0 && lon != 0 && !TextUtils.isEmpty(wTitle)) {
                        Location location = todoDao.getLocationByTitle(wTitle, false);
                        if (location != null) {
                            Log.info(LOG_TAG, "Found location in alarm from iCloud: " + location.getTitle());
                            returnDuplicateTask.setLocations(LocationsUtil.formatLocations(Collections.singletonList(location)));
                        } else {
                            Log.info(LOG_TAG, "   Did NOT find location locally, will need to create it: " + wTitle);
                            // Create the location and refresh
                            location = new Location(true);
                            location.setInitializing(true);
                            location.setSelected(true);
                            location.setTitle(wTitle);
                            location.setAddress(wAddress);
                            location.setId(StringUtils.randomId());
                            location.setLat(lat);
                            location.setLon(lon);
                            location.setHasForwardGeo(true);
                            location.setHasReverseGeo(true);
                            location.setSyncStatus(2);
                            location.setInitializing(false);
                            location.save(todoDao.getEntityManager());
                            returnDuplicateTask.setLocations(LocationsUtil.formatLocations(Collections.singletonList(location)));
                            saveLocations(LocationsUtil.parseLocations(returnDuplicateTask.getLocations()));
                        }
                        returnDuplicateTask.setLocationAlertType(0);
                        if (davAlarm.getXprops().get("X-APPLE-PROXIMITY") != null) {
                            if (!davAlarm.getXprops().get("X-APPLE-PROXIMITY").toString().toLowerCase().equals("arrive")) {
                                returnDuplicateTask.setLocationAlertType(1);
                            }
                        }
                    }
                } else {
                    // Parse alarm
                    Alarm alarm = new Alarm();
                    alarm.setInitializing(true);
                    alarm.setId(StringUtils.randomId());
                    alarm.setTaskId(returnDuplicateTask.getId());

                    if (davAlarm.getAction().equals(Action.DISPLAY.getValue())) {
                        alarm.setAlarmType(1);
                    } else if (davAlarm.getAction().equals(Action.AUDIO.getValue())) {
                        alarm.setAlarmType(0);
                    } else if (davAlarm.getAction().equals(Action.EMAIL.getValue())) {
                        alarm.setAlarmType(3);
                    } else if (davAlarm.getAction().equals(Action.PROCEDURE.getValue())) {
                        alarm.setAlarmType(4);
                    }

                    if (davTask.getAlarms().size() == 1 && hasAutoAlarm) {
                        alarm.setAuto(true);
                    }

                    // A non-zero trigger time is absolute; otherwise the trigger duration is an
                    // offset and the alarm is relative to the due time.
                    if (davAlarm.getTriggerTime() != 0L) {
                        alarm.setNextAlarmTime(davAlarm.getTriggerTime());
                    } else {
                        alarm.setNextAlarmTime(davAlarm.getTriggerDuration());
                        alarm.setRelativeToDueTime(true);
                    }

                    Object soundObject = xprops.get("X-2DOAPP-SOUND");

                    if (soundObject != null) {
                        alarm.setSound(soundObject.toString());
                    }

                    Object emailObject = xprops.get("X-2DOAPP-EMAIL");

                    if (emailObject != null) {
                        alarm.setEmail(emailObject.toString());
                    } else if (davAlarm.getAttendees().size() > 0) {
                        // Without the email x-prop, the first attendee is used with its mailto:
                        // prefix stripped.
                        alarm.setEmail(((String) davAlarm.getAttendees().get(0)).replace("mailto:", ""));
                    }

                    Object urlObject = xprops.get("X-2DOAPP-URL");

                    if (urlObject != null) {
                        alarm.setUrl(urlObject.toString());
                    }

                    Object isBirth = xprops.get("X-2DOAPP-ISBIRTH");
                    if (isBirth != null && isBirth.toString().equals("1")) {
                        alarm.setAnniversary(true);
                    }

                    Object snoozeObject = xprops.get("X-2DOAPP-ISSNOOZE");
                    if (snoozeObject != null && snoozeObject.toString().equals("1")) {
                        alarm.setSnooze(true);
                    }

                    Object isAutoObject = xprops.get("X-2DOAPP-ISAUTO");
                    if (isAutoObject != null && isAutoObject.toString().equals("1")) {
                        alarm.setAuto(true);
                    }

                    Object relDueTimeObject = xprops.get("X-2DOAPP-RELDUETIME");
                    if (relDueTimeObject != null && relDueTimeObject.toString().equals("1")) {
                        alarm.setRelativeToDueTime(true);
                    }

                    // Skip alarms lying more than five years in the past
                    long alarmTimeStamp = alarm.getAlarmDateWithDueDateAndDueTime(taskDate, taskDueTime);
                    // 157,680,000,000 ms is 5 × 365 × 86,400,000.
                    if ((TimeUtils.nowMillis() - alarmTimeStamp) >= 157680000000L)
                        continue;

                    // Alarms of temporary tasks are not stored here; they are only attached to the
                    // task object.
                    if (!returnDuplicateTask.isTemporary())
                        A2DOApplication.getTodoDAO().getEntityManager().save(alarm);
                    alarm.setInitializing(false);

                    returnDuplicateTask.addAlarm(alarm);
                }
            }
        }

        // Rule names map to types 256–259, with recurCount as the value. A BYDAY value with an
        // ordinal prefix turns this into 260–266, with the ordinal as the value (-1 stored as 6),
        // and a plain day list into the weekday bit set. For example, "2WE" gives type 262 with
        // value 2, "-1FR" gives type 264 with value 6, and "MO,WE,FR" gives type 84.
        if (!TimeUtils.isUnset(returnDuplicateTask.getDueDate())
                && !davTask.getRecurrenceRule().equals("")) {

            switch (davTask.getRecurrenceRule()) {
                case "DAILY":
                    returnDuplicateTask.setRecurrenceType(256);
                    break;
                case "WEEKLY":
                    returnDuplicateTask.setRecurrenceType(257);
                    break;
                case "MONTHLY":
                    returnDuplicateTask.setRecurrenceType(258);
                    break;
                case "YEARLY":
                    returnDuplicateTask.setRecurrenceType(259);
                    break;
            }

            returnDuplicateTask.setRecurrenceValue(davTask.getRecurCount());

            if (!TextUtils.isEmpty(davTask.getByDay())) {
                String dayOfMonth = "";
                String extraString = "";

                if (davTask.getByDay().startsWith("1")) {
                    dayOfMonth = davTask.getByDay().replaceAll("1", "").trim();
                    extraString = "1";
                } else if (davTask.getByDay().startsWith("2")) {
                    dayOfMonth = davTask.getByDay().replaceAll("2", "").trim();
                    extraString = "2";
                } else if (davTask.getByDay().startsWith("3")) {
                    dayOfMonth = davTask.getByDay().replaceAll("3", "").trim();
                    extraString = "3";
                } else if (davTask.getByDay().startsWith("4")) {
                    dayOfMonth = davTask.getByDay().replaceAll("4", "").trim();
                    extraString = "4";
                } else if (davTask.getByDay().startsWith("5")) {
                    dayOfMonth = davTask.getByDay().replaceAll("5", "").trim();
                    extraString = "5";
                } else if (davTask.getByDay().startsWith("-1")) {
                    dayOfMonth = davTask.getByDay().replaceAll("-1", "").trim();
                    // The last week is stored as 6
                    extraString = "6";
                }

                if (!TextUtils.isEmpty(extraString)
                        && !TextUtils.isEmpty(dayOfMonth)) {
                    switch (dayOfMonth) {
                        case "SU":
                            returnDuplicateTask.setRecurrenceValue(Integer.valueOf(extraString));
                            returnDuplicateTask.setRecurrenceType(266);
                            break;
                        case "MO":
                            returnDuplicateTask.setRecurrenceValue(Integer.valueOf(extraString));
                            returnDuplicateTask.setRecurrenceType(260);
                            break;
                        case "TU":
                            returnDuplicateTask.setRecurrenceValue(Integer.valueOf(extraString));
                            returnDuplicateTask.setRecurrenceType(261);
                            break;
                        case "WE":
                            returnDuplicateTask.setRecurrenceValue(Integer.valueOf(extraString));
                            returnDuplicateTask.setRecurrenceType(262);
                            break;
                        case "TH":
                            returnDuplicateTask.setRecurrenceValue(Integer.valueOf(extraString));
                            returnDuplicateTask.setRecurrenceType(263);
                            break;
                        case "FR":
                            returnDuplicateTask.setRecurrenceValue(Integer.valueOf(extraString));
                            returnDuplicateTask.setRecurrenceType(264);
                            break;
                        case "SA":
                            returnDuplicateTask.setRecurrenceValue(Integer.valueOf(extraString));
                            returnDuplicateTask.setRecurrenceType(265);
                            break;
                    }
                } else {
                    // The bit set replaces the rule-based type, while the value stays at the recur
                    // count set above.
                    String[] days = davTask.getByDay().split(",");
                    if (days.length > 0) {
                        returnDuplicateTask.setRecurrenceType(0);

                        for (String day : days) {
                            switch (day) {
                                case "SU":
                                    returnDuplicateTask.setRecurrenceType(returnDuplicateTask.getRecurrenceType() | 1);
                                    break;
                                case "MO":
                                    returnDuplicateTask.setRecurrenceType(returnDuplicateTask.getRecurrenceType() | 0x40);
                                    break;
                                case "TU":
                                    returnDuplicateTask.setRecurrenceType(returnDuplicateTask.getRecurrenceType() | 0x20);
                                    break;
                                case "WE":
                                    returnDuplicateTask.setRecurrenceType(returnDuplicateTask.getRecurrenceType() | 0x10);
                                    break;
                                case "TH":
                                    returnDuplicateTask.setRecurrenceType(returnDuplicateTask.getRecurrenceType() | 8);
                                    break;
                                case "FR":
                                    returnDuplicateTask.setRecurrenceType(returnDuplicateTask.getRecurrenceType() | 4);
                                    break;
                                case "SA":
                                    returnDuplicateTask.setRecurrenceType(returnDuplicateTask.getRecurrenceType() | 2);
                                    break;
                            }
                        }
                    }
                }
            }

            // A repetition count takes priority over an end date; without either, the repeat never
            // ends.
            if (davTask.getRecurInterval() != 0) {
                returnDuplicateTask.setRecurrenceEnds(2);
                returnDuplicateTask.setRecurrenceRepetitions(davTask.getRecurInterval());
            } else if (!TimeUtils.isUnset(davTask.getRecurEndTime())) {
                returnDuplicateTask.setRecurrenceEnds(1);
                returnDuplicateTask.setRecurrenceEndDate(davTask.getRecurEndTime());
            } else {
                returnDuplicateTask.setRecurrenceEnds(0);
            }
        } else {
            returnDuplicateTask.removeRepeatingInfo();
        }

        // Only for temporary tasks with a CalDAV parent id and no parent yet (or task type 0). The
        // parent is looked up by that id in the store and linked when it exists and is not
        // deleted. This lookup is why syncTasksForCalendar imports higher task types first.
        if (returnDuplicateTask.isTemporary()
                && !TextUtils.isEmpty(returnDuplicateTask
                .getCaldavParentTaskId())
                && (TextUtils.isEmpty(returnDuplicateTask.getParentTaskID()) || returnDuplicateTask.getTaskType() == 0)) {

            Task parentTask = todoDao.getTaskById(returnDuplicateTask.getCaldavParentTaskId());

            if (parentTask != null
                    && !parentTask.isDeleted()) {
                returnDuplicateTask.setParentTaskID(parentTask.getId());
                returnDuplicateTask.setDynParentType(parentTask.getTaskType());
                returnDuplicateTask.setDynParentStartDate(parentTask.getStartDate());
            }
        }

        // A matched occurrence has been filled from the server, so it is no longer marked as a
        // stub.
        if (duplicateTask != null)
            duplicateTask.setStub(false);

        return duplicateTask;
    }

    /**
     * Brings the local task's picture and audio note in line with the remote task. In
     * managed-attachment mode it scans the attachments: one that matches the local media by
     * expected name or managed id needs nothing, while any other image or audio attachment is
     * downloaded and stored. When no attachment carried the media, bytes embedded in the remote
     * task are used, and the local media is cleared in the cases described below.
     */
    public void syncAttachments(
            @NonNull DavTask davTask,
            @NonNull Task localTask) {

        String attachmentImageId = "";
        HttpUrl attachmentImageUrl = null;
        HttpUrl attachmentAudioUrl = null;

        boolean syncAudio = AppSettings.getBooleanSettingOrDefault(A2DOApplication.getInstance(), R.string.CALDAV_SYNC_AUDIO_NOTES, true);
        boolean syncPictures = AppSettings.getBooleanSettingOrDefault(A2DOApplication.getInstance(), R.string.CALDAV_SYNC_PICTURES, true);

        boolean requiresRemotePicture = false;
        boolean requiresRemoteAudio = false;

        boolean hasURLPicture = false;
        boolean hasURLAudio = false;

        // The attachment scan runs only in managed mode with at least one of the two settings on.
        if (supportsManagedAttachments() && (syncAudio || syncPictures)) {
            TaskPicture taskPicture = localTask.getTaskPicture();
            TaskAudioNote taskAudio = localTask.getTaskAudio();
            // A local picture or audio note starts as needing attention until a matching
            // attachment clears the flag.
            requiresRemotePicture = taskPicture != null;
            requiresRemoteAudio = taskAudio != null;

            String likeImageName = "";
            String likeAudioName = "";
            String managedImageId = "";
            String managedAudioId = "";

            if (taskPicture != null
                    && !TextUtils.isEmpty(taskPicture.getId())) {
                likeImageName = String.format("%s2doimage.jpg", taskPicture.getId());
            }

            if (taskAudio != null
                    && !TextUtils.isEmpty(taskAudio.getId())) {
                likeAudioName = String.format("%s2doaudio.m4a", taskAudio.getId());
            }

            // Without a stored managed id, the picture's own id is matched against attachment
            // managed ids.
            if (taskPicture != null) {
                if (!TextUtils.isEmpty(taskPicture.getCaldavManagedId())) {
                    managedImageId = taskPicture.getCaldavManagedId();
                } else {
                    managedImageId = taskPicture.getId();
                }
            }

            if (taskAudio != null) {
                if (!TextUtils.isEmpty(taskAudio.getCaldavManagedId())) {
                    managedAudioId = taskAudio.getCaldavManagedId();
                } else {
                    managedAudioId = taskAudio.getId();
                }
            }

            if (davTask.getAttachments().size() > 0) {
                Log.info(LOG_TAG, String.format(Locale.getDefault(), "Found attachments for task: %s: %d", davTask.getSummary(), davTask.getAttachments().size()));
            }

            for (DavAttachment davAttachment : davTask.getAttachments()) {
                if (localTask.isImageAttached()
                        && taskPicture != null
                        && !TextUtils.isEmpty(managedImageId)
                        && (davAttachment.getLocation().toString().contains(likeImageName)
                        || davAttachment.getFileName().contains(likeImageName)
                        || davAttachment.getManagedId().equals(managedImageId))) {
                    // We've got the image attachment
                    requiresRemotePicture = false;
                    hasURLPicture = true;
                } else if ((davAttachment.getFmtType().startsWith("image/"))
                        || (davAttachment.getLocation().toString().contains(".jpg"))
                        || (davAttachment.getLocation().toString().contains(".png"))) {
                    attachmentImageUrl = davAttachment.getLocation();
                    attachmentImageId = davAttachment.getManagedId();
                    requiresRemotePicture = true;
                    hasURLPicture = true;
                }

                // An attachment that is neither the local audio nor an .m4a file skips to the next
                // one before hasURLAudio is set. hasURLAudio therefore means some attachment was
                // matched or looked like audio.
                if (localTask.isAudioNoteAttached()
                        && taskAudio != null
                        && !TextUtils.isEmpty(managedAudioId)
                        && (davAttachment.getLocation().toString().contains(likeAudioName)
                        || davAttachment.getFileName().contains(likeAudioName)
                        || davAttachment.getManagedId().equals(managedAudioId))) {
                    // We've got the audio note
                    requiresRemoteAudio = false;
                } else {
                    if (!davAttachment
                            .getLocation()
                            .toString()
                            .contains(".m4a")
                            && !davAttachment
                            .getFileName()
                            .contains(".m4a"))
                        continue;

                    // The file has the audio type
                    attachmentAudioUrl = davAttachment.getLocation();

                    davAttachment.getManagedId();
                    requiresRemoteAudio = true;
                }
                hasURLAudio = true;
            }

            // image is there in CalDAV, let's fetch it and apply locally
            if (requiresRemotePicture
                    && syncPictures) {

                // Without a downloadable image URL, the flag means the local picture has no
                // counterpart on the server, so it is cleared unless the remote task has a sync
                // attachment.
                if (attachmentImageUrl == null) {
                    if (!davTask.getHasSyncAttachment()) {
                        localTask.saveTaskPicture(null, false, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_SYNC);
                    }
                } else {
                    try {
                        Log.info(LOG_TAG, "[SYNC] Trying to get Image Attachment from path - " + attachmentImageUrl);
                        // The download is decoded and re-encoded at quality 100 into the picture
                        // file under a new random id, then saved through saveTaskPicture, and the
                        // file written for it is deleted afterwards. An empty download only logs.
                        byte[] attachmentData = calDavApi.downloadAttachment(attachmentImageUrl);

                        if (attachmentData != null && attachmentData.length != 0) {
                            TaskPicture syncedPicture = localTask.getTaskPicture();

                            if (syncedPicture == null)
                                syncedPicture = new TaskPicture(localTask);

                            Bitmap bitmap = BitmapFactory.decodeByteArray(
                                    attachmentData,
                                    0,
                                    attachmentData.length);

                            syncedPicture.setId(StringUtils.randomId());
                            syncedPicture.setCaldavManagedId(attachmentImageId);
                            syncedPicture.setDraft(false);
                            syncedPicture.setSyncStatus(2);
                            AttachmentsFileManager.compressBitmapToFile(bitmap, 100, syncedPicture.getPictureFile());
                            localTask.saveTaskPicture(syncedPicture, false, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_SYNC);
                            syncedPicture.getPictureFile().delete();

                            if (bitmap != null) {
                                bitmap.recycle();
                            }

                            System.gc();
                        } else {
                            Log.error(LOG_TAG, "[SYNC] Error trying to get remote image: file is empty");
                        }
                    } catch (Exception e) {
                        Log.error(LOG_TAG, "[SYNC] Error trying to get remote image: " + e.getMessage());
                    }
                }
            }

            // Audio is there in CalDAV, let's fetch it and apply locally
            if (requiresRemoteAudio
                    && syncAudio) {
                if (attachmentAudioUrl == null) {
                    if (!davTask.getHasSyncAttachment()) {
                        localTask.saveTaskAudio(null, false, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_SYNC);
                    }
                } else {
                    try {
                        Log.info(LOG_TAG, "[SYNC] Trying to get Audio Attachment from path - " + attachmentAudioUrl);
                        byte[] attachmentData = calDavApi.downloadAttachment(attachmentAudioUrl);

                        if (attachmentData != null && attachmentData.length != 0) {
                            // The duration comes from the audio-duration x-prop first, and the
                            // task's own audio duration replaces it when non-zero.
                            TaskAudioNote taskAudioNote = new TaskAudioNote(localTask);
                            taskAudioNote.setId(StringUtils.randomId());
                            taskAudioNote.setDraft(false);
                            taskAudioNote.setSyncStatus(2);
                            AttachmentsFileManager.writeFileBytes(attachmentData, taskAudioNote.getAudioFile());
                            taskAudioNote.setFileSize(attachmentData.length);

                            Object audioDuration = davTask.getXprops().get("X-2DOAPP-AUDIO-DURATION");
                            if (audioDuration != null) {
                                taskAudioNote.setDuration(Long.valueOf(audioDuration.toString()));
                            }

                            if (davTask.getAudioDuration() != 0L) {
                                taskAudioNote.setDuration(davTask.getAudioDuration());
                            }

                            localTask.saveTaskAudio(taskAudioNote, false, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_SYNC);

                            // DELETE Temporary file
                            taskAudioNote.getAudioFile().delete();

                            System.gc();
                        } else {
                            Log.error(LOG_TAG, "[SYNC] Error trying to get remote audio: file is empty");
                        }
                    } catch (Exception e) {
                        Log.error(LOG_TAG, "[SYNC] Error trying to get remote audio: " + e.getMessage());
                    }
                }
            }
        }

        // Fall back to the image data embedded in the remote task when no attachment provided it
        if (syncPictures
                && !hasURLPicture
                && davTask.getHasImage()) {
            if (davTask.getImageData() != null
                    && davTask.getImageData().length > 0) {
                try {
                    TaskPicture syncedPicture = new TaskPicture(localTask);
                    syncedPicture.setDraft(false);
                    syncedPicture.setSyncStatus(2);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(
                            davTask.getImageData(),
                            0,
                            davTask.getImageData().length);
                    AttachmentsFileManager.compressBitmapToFile(bitmap, 100, syncedPicture.getPictureFile());
                    localTask.saveTaskPicture(syncedPicture, false, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_SYNC);
                    syncedPicture.getPictureFile().delete();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    System.gc();

                    // From here on, requiresRemotePicture means the local picture should be
                    // cleared. After decoding it is true only if no picture got saved; without
                    // embedded data it is true unless the remote task has a sync attachment.
                    requiresRemotePicture = localTask.getTaskPicture() == null;
                } catch (Exception exception) {
                    requiresRemotePicture = true;
                }
            } else {
                requiresRemotePicture = !davTask.getHasSyncAttachment();
            }
        } else {
            requiresRemotePicture = false;
        }

        // The remote task has no image for this task, remove the local one
        if (requiresRemotePicture
                && localTask.isImageAttached())
            localTask.saveTaskPicture(null, false, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_SYNC);

        // Fall back to the audio data embedded in the remote task when no attachment provided it
        if (syncAudio
                && !hasURLAudio
                && davTask.getHasAudio()) {
            if (davTask.getAudioData() != null
                    && davTask.getAudioData().length > 0) {
                try {
                    TaskAudioNote taskAudioNote = new TaskAudioNote(localTask);
                    taskAudioNote.setDraft(false);
                    taskAudioNote.setSyncStatus(2);
                    AttachmentsFileManager.writeFileBytes(davTask.getAudioData(), taskAudioNote.getAudioFile());
                    taskAudioNote.setFileSize(davTask.getAudioData().length);
                    if (davTask.getAudioDuration() != 0L) {
                        taskAudioNote.setDuration(davTask.getAudioDuration());
                    }
                    localTask.saveTaskAudio(taskAudioNote, false, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_SYNC);

                    // DELETE Temporary file
                    taskAudioNote.getAudioFile().delete();
                    System.gc();

                    // As with the picture, requiresRemoteAudio now means the local audio note
                    // should be cleared.
                    requiresRemoteAudio = localTask.getTaskAudio() == null;
                } catch (Exception exception) {
                    requiresRemoteAudio = !davTask.getHasSyncAttachment();
                }
            } else {
                requiresRemoteAudio = !davTask.getHasSyncAttachment();
            }
        } else {
            requiresRemoteAudio = false;
        }

        // The remote task has no audio for this task, remove the local one
        if (requiresRemoteAudio
                && localTask.isAudioNoteAttached())
            localTask.saveTaskAudio(null, false, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_SYNC);
    }

    /**
     * Bulk saves the given locations that are not already saved
     *
     * @param locations
     */
    private void saveLocations(List<Location> locations) {

        // The size of the list that addMissingLocations returns is added to locationsChanged.
        List<Location> syncLocations = todoDao
                .addMissingLocations(locations, true, false);
        if (syncResult != null && syncLocations != null
                && syncLocations.size() > 0)
            syncResult.locationsChanged += syncLocations.size();

    }

    /**
     * Finds a task for a given outlook ID
     *
     * @param outlookId
     * @return NULL if non existent
     */
    private Task findTaskByOutlookId(String outlookId) {
        // The comparison ignores case, and tasks without an outlook id are skipped. Only
        // localTasks of the current list is searched.
        if (TextUtils.isEmpty(outlookId))
            return null;

        String outlookIdLC = outlookId.toLowerCase();

        for (Task task : localTasks) {
            if (task.getOutlookId() == null) continue;

            if (task.getOutlookId().toLowerCase().equals(outlookIdLC))
                return task;
        }

        return null;
    }

    /**
     * Looks among localTasks in status 1 for a task with the same recurrence uid whose start or
     * due date, chosen by isStart, falls on the same day as computed by startOfDayMillis. For
     * example, a remote due time of 18:00 matches a local occurrence due at 09:00 on that day.
     */
    private Task findRecurringTask(String rUID, long date, boolean isStart) {
        if (TextUtils.isEmpty(rUID))
            return null;

        long toDays = TimeUtils.startOfDayMillis(date);

        for (Task task : localTasks) {
            if (task.getSyncStatus() != 1)
                continue;

            // Lets skip the checks if the uid is empty
            if (task.getRecurrenceUid() == null || task.getRecurrenceUid().length() <= 0)
                continue;

            if (task.getRecurrenceUid().equals(rUID)) {

                if (isStart && !TimeUtils.isUnset(task.getStartDate())) {
                    if (TimeUtils.startOfDayMillis(task.getStartDate()) == toDays) {
                        return task;
                    }
                } else if (!isStart && !TimeUtils.isUnset(task.getDueDate())) {
                    if (TimeUtils.startOfDayMillis(task.getDueDate()) == toDays) {
                        return task;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Renames every non-deleted list in allTaskLists whose title equals the given title (case
     * ignored), using getUniqueListTitle, and returns the ids of the renamed lists. The caller
     * then gives the title to another list. The renamed lists are not saved here.
     */
    private List<String> renameClashingLists(String title, boolean check) {
        TodoDAO dao = A2DOApplication.getTodoDAO();

        List<String> updatedTitles = new ArrayList<>();

        title = title.toLowerCase();
        for (TaskList list : allTaskLists) {
            if (list.isDeleted())
                continue;

            if (list.getTitle().toLowerCase().equals(title)) {
                String newTitle = dao.getUniqueListTitle(allTaskLists, list.getTitle(), null);
                Log.info(LOG_TAG, String.format("[SYNC] Found an existing list that clashes with the title '%s', will rename to: '%s'", list.getTitle(), newTitle));

                list.setTitle(newTitle);
                list.setInitializing(true);

                if (list.getSyncStatus() == 3)
                    list.setSyncStatus(3);

                list.setInitializing(false);
                updatedTitles.add(list.getId());
            }
        }

        return updatedTitles;
    }

    /**
     * Tries the saved home set first, then discovery from buildServerUrl. If the saved home set
     * fails after an earlier successful sync, the error is swallowed and null is returned, so the
     * caller keeps the stored home set; before any successful sync, discovery runs instead.
     * Discovery also records whether the server supports managed attachments. update is passed to
     * the client unchanged.
     */
    public String login(boolean update) throws Exception {
        String userName = getUsername();
        String password = getPassword();
        String homeSet = getHomeset();
        if (homeSet == null) homeSet = "";


        LastSyncStateData data = getSyncState();
        boolean hasSyncedOnce = false;
        if (data != null
                && (data.hasSyncedOnce()
                || A2DOApplication.getSettings().isSyncedOnce()))
            hasSyncedOnce = true;

        boolean isEmptyHomeset = TextUtils.isEmpty(homeSet);
        // Only the password's length is logged, never its text.
        Log.debug(LOG_TAG, "Logging in with '" + userName + "', pass set? " + (password != null ? password.length() : " - ") + ", homeset: '" + homeSet + "' (discovered? " + !isEmptyHomeset + ", first sync? " + !hasSyncedOnce + ")");

        if (!isEmptyHomeset) {
            Log.info(LOG_TAG, "Connecting to previously resolved URL: '" + homeSet + "'");

            try {
                return getApi().login(userName, password, homeSet, true, update);
            } catch (Exception ex) {
                Log.warn(LOG_TAG, "Failed to connect to home-set URL: " + ex.toString());
                isEmptyHomeset = !hasSyncedOnce;
            }
        }

        if (isEmptyHomeset) {
            String rootUrl = buildServerUrl();
            // A null URL from buildServerUrl becomes empty, so an unknown or unbuildable server
            // type ends in the IllegalStateException below.
            if (rootUrl == null) rootUrl = "";
            Log.info(LOG_TAG, "Discovering homeset using: '" + rootUrl + "'");
            if (TextUtils.isEmpty(rootUrl))
                throw new IllegalStateException("Connection details not found, please setup your sync account");

            String discoveredHomeset = getApi().login(userName, password, rootUrl, false, update);

            setManagedAttachmentsSupport(getApi().getManagedAttachmentsSupported());

            return discoveredHomeset;
        } else
            return null;
    }

    /**
     * Injects a client and takes the application's store. sync relies on both being set this way
     * when running under tests.
     */
    public void setApi(CalDAVApi api) {
        this.calDavApi = api;
        this.todoDao = A2DOApplication.getTodoDAO();
    }
}
