/*
 * Runs a two-way sync between the local to-do database and Dropbox storage, reached through a
 * WebDAV-style connection. sync() checks the link and picks a mode from the stored next-sync
 * action. It then calls the stages in a fixed order: syncLists (which takes the lock, may wipe
 * remote folders or local data, and runs syncListGroups first), syncTagGroups, syncTags,
 * syncLocations and syncTasks. It stops at the first stage that returns false with lastError set.
 * Each stage pulls the server delta for its folder, then pushes local rows whose sync status marks
 * them as changed. The stages share cached collections, mode flags, progress and result;
 * markSynced saves the new cursor on success, and cleanupSyncData clears the caches in a finally
 * block.
 */
package com.quadalix.seltania.sync.dropbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.quadalix.PLISTParser.type.NSData;
import com.quadalix.PLISTParser.type.NSObject;
import com.quadalix.PLISTParser.type.NSString;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.LastSyncStateData;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.TagGroup;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskAudioNote;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.entity.TaskListGroup;
import com.quadalix.seltania.model.entity.TaskPicture;
import com.quadalix.seltania.model.types.SyncType;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.sync.NextSyncAction;
import com.quadalix.seltania.sync.SyncErrorType;
import com.quadalix.seltania.sync.SyncException;
import com.quadalix.seltania.sync.SyncFeedbackReceiver;
import com.quadalix.seltania.sync.SyncHelper;
import com.quadalix.seltania.sync.SyncResult;
import com.quadalix.seltania.sync.dropbox.WebDAVConnect.WebDAVConnectDropbox;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVException;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileContents;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileMetaData;
import com.quadalix.seltania.v2.preferences.AppSettings;
import com.quadalix.seltania.v2.preferences.sync.SyncPreferencesActivity;
import com.quadalix.seltania.v2.utils.LocationsUtil;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.StringUtils;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.quadalix.seltania.v2.utils.TimeUtils;
import com.quadalix.seltania.v2.utils.storage.AttachmentsFileManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements SyncHelper for Dropbox. One instance keeps its connection between runs, while the
 * per-run fields below are set by sync() and the stages and cleared by cleanupSyncData. No method
 * is synchronized and every stage reads and writes the same fields, so two overlapping sync()
 * calls on one instance would share and overwrite that state.
 */
public class DropboxSyncHelper implements SyncHelper {

    /**
     * Created on demand by throwIfSyncNotPossible and dropped by reset(). Every delta fetch,
     * download, upload, delete and lock call in the stages goes through it, and isLinked treats a
     * connection whose rest client is non-null as linked.
     */
    private WebDAVConnectDropbox connection = null;

    /**
     * The error that stopped the run. Stages set it and return false. downloadContents and
     * uploadAttachments set it without any return flag, so their callers test it right after the
     * call. sync() clears it at the start and finally turns it into the error passed to the
     * feedback receiver and stored by recordSyncError.
     */
    private Exception lastError;
    /**
     * Counters for the current run, created fresh in sync() and handed to onSyncFinished. Some
     * fields are added to (tagsChanged, locationsChanged, listsMoved, calendarMoved) and some are
     * assigned outright (the list, task and calendar add/update/delete counts). syncLists reads
     * the list counts to decide whether to refresh lists.
     */
    private SyncResult result;
    private Context context;
    private TodoDAO dao;
    /**
     * Stored Dropbox sync state from the dao. Its saved delta cursor is passed to every
     * getDeltaFileList call, so each folder's delta is measured from the cursor stored by the last
     * successful run. It is reloaded after a replace wipe and in the error paths.
     */
    private LastSyncStateData syncState;

    /**
     * Per-stage caches loaded from the dao only when a stage has local or remote work, and set
     * back to null when that stage ends. The find helpers scan them and would throw on null, so
     * lookups happen only inside branches guarded by the same conditions as the loading.
     */
    private Collection<TaskListGroup> listGroups;
    /**
     * Loaded at most once per run by loadTaskLists, without the inbox and all-tasks lists, and
     * kept across syncLists and syncTasks until cleanupSyncData. syncTasks relies on it through
     * findListById when deciding whether a pulled task's list still exists.
     */
    private Collection<TaskList> taskLists;
    private Collection<TagGroup> tagGroups;
    private Collection<Tag> tags;
    private Collection<Location> locations;
    private Collection<Location> pendingLocations;

    /**
     * All tasks from dao.getTasksForList(null, false), loaded by syncTasks only when there is
     * work. During the pull, new tasks are appended and removed ones dropped, so later files in
     * the same delta and the push loop see the current set.
     */
    private Collection<Task> tasks;

    /**
     * Set to 1 in sync() for the incremental path and 2 when a merge or replace action was chosen.
     * Mode 1 sends null progress messages and switches off uploads when there are no local
     * inserts. In mode 2, once a stage's upload flag is on, any non-deleted row not at status 2
     * takes the upload branch, and newly pulled tasks are turned into stubs.
     */
    private int syncMode;
    /**
     * True when the stored next action is "2". syncLists first deletes all local data. Each stage
     * then forces its local change flags false, skips server deletions and title matching, and
     * runs no push phase, so the server copy becomes the local data.
     */
    private boolean replaceLocal;
    private boolean capturedFromEmail;
    /**
     * True when the stored next action is "1". syncLists takes a sync lock, resets sync data,
     * deletes the six remote folders and sets merging, so every stage then uploads its local rows
     * afresh.
     */
    private boolean mergeFromServer;
    /**
     * Makes dao.prepareData run only on the first syncLists call of this instance; nothing in the
     * class resets it.
     */
    private boolean dataPrepared;
    /**
     * Reset by syncLists on every run and set there only when mergeFromServer holds. While it is
     * true, stages fetch no delta except the list-group cursor read, skip the pull loop and local
     * deletions, and upload every non-deleted cached row whatever its status. unlockDirectory
     * reads it to refresh the cursor after a merge.
     */
    private boolean merging;
    /**
     * Overall percentage shown to the feedback receiver, cast to int. sync() sets fixed values
     * between stages, and updateProgress recomputes it inside them from each stage's own band.
     */
    private float progress;

    /**
     * Lock returned by connection.lockDirectory when mergeFromServer holds; unlockDirectory
     * deletes the file at its path at the end of the run.
     */
    private WebDAVFileMetaData lockFile;

    /**
     * Cursor read from the connection right after the list-group delta fetch. markSynced stores it
     * as the start of the next run's deltas, and unlockDirectory may replace it after a successful
     * merge.
     */
    private String dropboxCursor = null;

    /**
     * Delta entries for the tasks, lists and list-groups folders. Each stage fills its own list,
     * walks a copy of it, and nulls it when done.
     */
    private List<WebDAVFileMetaData> taskDelta;
    private List<WebDAVFileMetaData> listDelta;
    private List<WebDAVFileMetaData> listGroupDelta;

    /**
     * Delta entries for the locations, tags and tag-groups folders, handled the same way as the
     * lists above.
     */
    private List<WebDAVFileMetaData> locationDelta;
    private List<WebDAVFileMetaData> tagDelta;
    private List<WebDAVFileMetaData> tagGroupDelta;

    /**
     * Counts successful downloadContents calls across runs of this instance; every 1000th call
     * resets it to zero and requests garbage collection.
     */
    private int fetchCount;

    /**
     * Blanks either the current access token or, with legacyKeys true, the older key and secret
     * pair by writing empty strings to settings. setLinked calls it both ways so that both
     * credential kinds are cleared.
     */
    public static void removeStoredKeys(Context context, boolean legacyKeys) {
        Log.info("SYNC", "removing stored Dropbox keys");
        if (!legacyKeys)
            A2DOApplication.getSettings().setDropboxAccessToken("");
        else {
            A2DOApplication.getSettings().setDropboxTokenKey("");
            A2DOApplication.getSettings().setDropboxTokenSecret("");
        }
    }

    /**
     * Records whether this device is linked to a Dropbox account: the sync state's account is valid
     * while linked; unlinking also drops the stored keys and token.
     */
    public static void setLinked(Context context, boolean linked) {
        // Unlinking clears both credential kinds, so neither the token nor the key/secret pair
        // that throwIfSyncNotPossible reads is left behind.
        if (!linked) {
            removeStoredKeys(context, false);
            removeStoredKeys(context, true);
        }
        // The account-valid flag is set on the stored Dropbox sync state and persisted by
        // update(), whether linking or unlinking.
        A2DOApplication.getTodoDAO().getLastSyncState(SyncType.DROPBOX).setAccountValid(linked).update();
    }

    /**
     * Key half of the legacy pair; throwIfSyncNotPossible passes it to initWithLoginAndPassword.
     * It is empty after unlinking.
     */
    public static String getStoredKey(Context context)  {
        return A2DOApplication.getSettings().getDropboxTokenKey();
    }

    /**
     * Secret half of the same pair, read from settings the same way and empty after unlinking.
     */
    public static String getStoredSecret(Context context) {
        return A2DOApplication.getSettings().getDropboxTokenSecret();
    }

    private void flushCaches() {
    }

    /**
     * Reconciles tags with the "cat" folder. It first applies the server delta to local tags, then
     * uploads, updates or deletes local tags marked as changed. It returns false with lastError
     * set on any remote failure that must stop the run, and true otherwise. In sync() it runs
     * after syncTagGroups and before syncLocations.
     */
    private boolean syncTags(SyncFeedbackReceiver feedbackReceiver) {
        if (Log.debugEnabled)
            Log.debug("SYNC", "STARTED Syncing Tags");
        // Mode 1 passes a null message, so incremental runs move the bar without showing text; the
        // same rule is used for every message in the stages.
        feedbackReceiver.onSyncProgress((int) progress, syncMode == 1 ? null : "Syncing tags...");
        boolean replaceLocal = this.replaceLocal;

        // Non-deleted rows at status 1 count as inserts, status 3 as updates, and status 3 with
        // the deleted flag as deletions. Replacing local data forces all three false, so nothing
        // local is pushed after a wipe.
        boolean localInserts = !replaceLocal && dao.hasTagChanges(1, false);
        boolean localUpdates = !replaceLocal && dao.hasTagChanges(3, false);
        boolean localDeletes = !replaceLocal && dao.hasTagChanges(3, true);
        // Merging uploads every row, whether or not there are local inserts.
        boolean upload = (localInserts || merging);

        if (!merging) {
            if ((syncMode == 1) && (!localInserts)) {
                if (Log.debugEnabled)
                    Log.debug("SYNC", "Skipping adding tags to WebDAV, no new list to add");
                upload = false;
            }
        }

        if (Log.debugEnabled)
            Log.debug("SYNC", "Local Tag Stats: Added [" + localInserts + "] Modified [" + localUpdates + "] Deleted [" + localDeletes + "]");

        // Starts empty so that, when merging, the size checks below see no server changes and the
        // pull loop is skipped.
        tagDelta = new ArrayList<WebDAVFileMetaData>();
        if (!merging) {
            try {
                // Fetches tag changes since the stored cursor. A 409 is replaced by a readable
                // retry message, and any WebDAVException stops the run.
                tagDelta = connection.getDeltaFileList("cat", syncState.getDropboxDelta(), "cat", true, false);
                if (tagDelta != null) {
                    if (Log.debugEnabled)
                        Log.debug("SYNC", "Downloaded Delta, Count: " + tagDelta.size());
                }
            } catch (WebDAVException e) {
                e.printStackTrace();
                Log.error("SYNC", "Could not get delta for path: cat");
                lastError = e;
                if (e.statusCode == 409) {
                    lastError = new Exception("Dropbox is currently not reachable, please try again later");
                }
                return false;
            }
        }

        this.tags = null;
        // Skips the dao load when there is nothing to pull or push. The opposite of this condition
        // gates both loops below, so tags is always loaded when either loop runs.
        if ((!upload) && (!localUpdates) && (!localDeletes || merging) && tagDelta.size() <= 0
                && (!merging)) {
            if (Log.debugEnabled)
                Log.info("SYNC", "Will ignore getting local tags as nothing changed locally or remotely");
        } else
            tags = dao.getAllTags(true, null);

        if (upload || localUpdates || (localDeletes && (!merging)) || tagDelta.size() > 0
                || merging || tagDelta.size() > 0 || merging)
            flushCaches();

        // Counts local writes across both phases. Every 500 it resets, and garbage collection is
        // requested only when replacing local data.
        int curBatch = 0;

        if ((!merging) && (tagDelta.size() > 0)) {
            if (Log.debugEnabled)
                Log.debug("SYNC", "[Dropbox > 2Do] Pulling Tag changes");

            // Uids already applied or found up to date in this pass. A later deletion entry for
            // such a uid is ignored; for example, an update to uid X followed by a deletion of X
            // in the same delta keeps X.
            List<String> deletedLists = new ArrayList<String>();

            int parentTaskInserts = 0;
            int parentTaskUpdates = 0;
            int parentTaskDeletes = 0;

            List<WebDAVFileMetaData> tmpDelta = new ArrayList<WebDAVFileMetaData>(tagDelta);
            double curFile = 1;
            for (WebDAVFileMetaData webDAVFile : tmpDelta) {
                if (Log.debugEnabled)
                    Log.debug("SYNC", "  checking webdav file: " + webDAVFile.fileName.toString() + ", modified: " + webDAVFile.modifiedDate + ", was deleted: " + webDAVFile.deleted);

                // Per-file percentage for segment 1 of this band. With 4 files the 2nd gives 50,
                // and updateProgress(5, 2, 50, 1, 15) yields ceil((0 + 50 × 0.5) × 5 / 100 + 15) =
                // ceil(16.25) = 17.
                double progress = (curFile * 100) / tmpDelta.size();
                updateProgress(5, 2, progress, 1, 15);

                // Only whole percentages divisible by 4 post a message. With 25 files each file
                // adds 4 percent, so every file reports. With 3 files the values 33, 66 and 100
                // give only the last a message.
                int filePercent = (int) ((curFile * 100) / tagDelta.size());
                if ((filePercent % 4) == 0)
                    feedbackReceiver.onSyncProgress((int) this.progress, syncMode == 1 ? null : String.format(Locale.getDefault(), "%s: %d%%", "Syncing Tags: Dropbox > 2Do", filePercent));

                // Server deletions are ignored when replacing local data, since syncLists already
                // deleted every local tag.
                if ((webDAVFile.deleted) && (!replaceLocal)) {
                    Tag tag = findTagById(webDAVFile.uid.toString());
                    if (deletedLists.contains(webDAVFile.uid.toString())) {
                        Log.info("SYNC", "Ignoring deletion request from older devices: " + webDAVFile.uid.toString());
                        continue;
                    }

                    if (tag == null) {
                        Log.info("SYNC", "Dropbox requested we remove tag [" + webDAVFile.uid.toString() + "], no such list found locally, ignoring as this is a cached request.");
                        continue;
                    }

                    // Detaches the tag from tasks before deleting it, then drops it from the cache
                    // so later entries in this delta no longer find it.
                    dao.removeTagFromTasks(tag, false);
                    dao.deleteTag(tag, false, true, false);
                    tags.remove(tag);
                    parentTaskDeletes++;
                    curBatch++;
                    if (curBatch >= 500) {
                        if ((this.replaceLocal) || (replaceLocal))
                            System.gc();
                        curBatch = 0;
                    }
                } else if ((!webDAVFile.deleted) && (webDAVFile.opType.toString().equals("a") || webDAVFile.opType.toString().equals("u"))) {
                    Tag tag = findTagById(webDAVFile.uid.toString());
                    WebDAVFileContents fc = null;
                    boolean revisionMatch = false;
                    // An unknown uid downloads the file first, because the name needed for
                    // matching is only inside its contents.
                    if (tag == null) {
                        fc = downloadContents(webDAVFile, "cat");
                        // A null result with lastError set aborts the run. A null result without
                        // an error only skips this file.
                        if (fc == null)
                            if (lastError != null) {
                                Log.error("SYNC", String.format("could not load details for tag: %s", lastError.toString()));
                                return false;
                            }

                        if (fc == null) {
                            Log.error("SYNC", String.format("Error, could NOT load details for tag: %s", webDAVFile.path));
                            continue;
                        }

                        Tag otherTag = null;

                        // Unless replacing local data, a local tag with the same name (ignoring
                        // case) is adopted instead of creating a second one. Its revision is then
                        // compared below like that of any other existing tag.
                        if (!replaceLocal) {
                            otherTag = findTagByTitle(fc.data.objectForKey("name").toString());
                            if (Log.debugEnabled)
                                Log.debug("SYNC", "[webDAVTag.OpType: " + webDAVFile.opType + "] does 2Do Contain a tag with the same name? " + (otherTag != null));
                        }

                        if (otherTag != null) {
                            Log.info("SYNC", "  Warning! We're trying to add a tag that clashes with one we already have, we'll be repacing our local list with the one we just retrieved: [Title: " + otherTag.getTitle() + "], [UID: " + otherTag.getId() + "] [Sync Status: " + otherTag.getSyncStatus() + "] [WebDAV Rev: " + otherTag.getWebDavRev() + "]");
                            tag = otherTag;
                        } else {
                            // New tags go to the end of the display order and are filled while
                            // flagged initializing. They are saved with status 2, so the push
                            // phase below doesn't upload them back.
                            Tag tempTag = new Tag();
                            tempTag.setInitializing(true);
                            tempTag.setDisplayOrder(tags.size());
                            tempTag.setValuesFromSyncableProperties(fc, dao);
                            tempTag.setSyncStatus(2);
                            tempTag.setInitializing(false);
                            tempTag.save(dao.getEntityManager());
                            tags.add(tempTag);
                            parentTaskInserts++;
                            curBatch++;
                            if (curBatch >= 500) {
                                if ((this.replaceLocal) || (replaceLocal))
                                    System.gc();
                                curBatch = 0;
                            }

                            if (Log.debugEnabled)
                                Log.debug("SYNC", " Added new 2Do tag: "
                                        + tempTag.getTitle() + " (uid: "
                                        + tempTag.getId() + ", rev: "
                                        + tempTag.getWebDavRev() + ")");
                        }
                    }

                    // An empty local revision always counts as a mismatch, so such tags are
                    // refreshed from the server file.
                    if ((tag != null) && (!tag.isDeleted())) {
                        if (!(TextUtils.isEmpty(tag.getWebDavRev())))
                            revisionMatch = tag.getWebDavRev().equals(webDAVFile.revision.toString());
                        else
                            revisionMatch = false;

                        if (revisionMatch) {
                            if (Log.debugEnabled)
                                Log.debug("SYNC", "REVISIONS MATCHED, ignoring: " + tag.getTitle());
                            // Recording the uid here makes a later deletion entry for it in this
                            // delta be ignored.
                            deletedLists.add(webDAVFile.uid.toString());
                        } else {
                            if (Log.debugEnabled)
                                Log.debug("SYNC", "Will update 2Do tag [" + tag.getTitle() + "] as revisions don't match [Local: " + tag.getWebDavRev() + ", Remote: " + webDAVFile.revision + "]");

                            // Downloads only when the name-match path above hasn't already fetched
                            // the file; a tag found by id arrives here without contents.
                            if (fc == null) {
                                fc = downloadContents(webDAVFile, "cat");
                                if (fc == null)
                                    if (lastError != null) {
                                        Log.error("SYNC", String.format("could not loadAllColumns details for tag: %s", lastError.toString()));
                                        return false;
                                    }

                                if (fc == null) {
                                    Log.error("SYNC", String.format("Error, could NOT loadAllColumns details for tag: %s", webDAVFile.path));
                                    continue;
                                }
                            }
                            deletedLists.add(webDAVFile.uid.toString());
                            tag.getId();
                            // Overwrites the local tag from the server file and marks it synced at
                            // status 2, so the push phase skips it.
                            tag.setValuesFromSyncableProperties(fc, dao);
                            tag.setSyncStatus(2);
                            tag.save(dao.getEntityManager());
                            parentTaskUpdates++;
                            curBatch++;
                            if (curBatch >= 500) {
                                if ((this.replaceLocal) || (replaceLocal))
                                    System.gc();
                                curBatch = 0;
                            }
                        }
                    }
                }
                curFile++;
            }

            // Adds pull counts to tagsChanged; the push phase adds its own counts later, and
            // syncTagGroups adds to the same counter.
            result.tagsChanged += parentTaskInserts + parentTaskUpdates + parentTaskDeletes;

            updateProgress(5, 2, 100, 1, 15);
            Log.info("SYNC", "[Dropbox > 2Do] Added Tags: " + parentTaskInserts + ", Updated: " + parentTaskUpdates + ", Deleted: " + parentTaskDeletes);
        } else {
            updateProgress(5, 2, 100, 1, 15);
        }

        // Push phase. It is skipped entirely when replacing local data, or when nothing local
        // changed and no merge is running.
        if ((!replaceLocal) && (upload || localUpdates || (localDeletes && (!merging)) || merging)) {
            if (Log.debugEnabled)
                Log.debug("SYNC", "[2Do > Dropbox] Uploading Tag modifications...");
            feedbackReceiver.onSyncProgress((int) this.progress, syncMode == 1 ? null : "Syncing Tags: 2Do > Dropbox");

            double currentTag = 1;
            int parentTaskUpdates = 0;
            int parentTaskDeletes = 0;
            int parentTaskInserts = 0;

            // Rows already at status 2 are skipped unless merging, in which case every cached row
            // is visited.
            for (Tag sTag : tags) {
                if ((sTag.getSyncStatus() == 2) && (!merging))
                    continue;

                // Same band as the pull, now segment 2. At 100 percent, updateProgress(5, 2, 100,
                // 2, 15) gives ceil((2.5 + 50) × 0.05 + 15) = ceil(17.625) = 18.
                double progress = (currentTag * 100) / tags.size();
                updateProgress(5, 2, progress, 2, 15);

                int tagPercent = (int) ((currentTag * 100) / tags.size());
                if ((tagPercent % 4) == 0)
                    feedbackReceiver.onSyncProgress((int) this.progress, syncMode == 1 ? null : String.format(Locale.getDefault(), "%s: %d%%", "Syncing Tags: 2Do > Dropbox", tagPercent));

                // New rows at status 1, any unsynced row in mode 2, or any row while merging are
                // uploaded, provided upload is on and the row isn't deleted.
                if ((upload) && (!sTag.isDeleted())
                        && ((syncMode == 2)
                        || (sTag.getSyncStatus() == 1) || merging)) {
                    // Every upload is sent with operation "u". The revision the server returns is
                    // stored, so a later pull entry with that revision matches and is ignored.
                    WebDAVFileContents props = sTag.getSyncablePropertiesForWebDAVWithOP("u", dao);
                    WebDAVFileMetaData webDAVFile = null;

                    try {
                        // 409 and 507 get readable messages, other failures a SyncException
                        // wrapping the original; any WebDAVException stops the whole run here.
                        webDAVFile = connection.uploadFileWithObject(props, "cat", null);
                    } catch (WebDAVException e) {
                        e.printStackTrace();
                        Log.error("SYNC", "Could not add tag to remote server: " + e.toString());
                        lastError = new SyncException("Could not add tag to Dropbox: " + e.toString(), e);
                        if (e.statusCode == 409) {
                            lastError = new Exception("Dropbox is currently not reachable, please try again later");
                            return false;
                        } else if (e.statusCode == 507) {
                            lastError = new Exception("Your Dropbox account has run out of space. Please free up some space on www.dropbox.com to continue sync.");
                        }
                        return false;
                    }
                    parentTaskInserts++;

                    Log.debug("SYNC", " [2Do > Dropbox] Successfully uploaded local Tag '" + sTag.getTitle() + "' with UID: " + sTag.getId() + ", Rev: " + webDAVFile.revision);

                    sTag.setWebDavRev(webDAVFile.revision.toString());
                    sTag.setSyncStatus(2);
                    sTag.save(dao.getEntityManager());
                    curBatch++;
                    if (curBatch >= 500) {
                        if ((this.replaceLocal) || (replaceLocal))
                            System.gc();
                        curBatch = 0;
                    }
                    webDAVFile = null;
                    props = null;
                } else if ((localUpdates) && (sTag.getSyncStatus() == 3)
                        && (!sTag.isDeleted())) {
                    WebDAVFileContents propsList = sTag.getSyncablePropertiesForWebDAVWithOP("u", dao);

                    if (Log.debugEnabled)
                        Log.debug("SYNC", "   Local tag changed: " + sTag.getTitle() + ", will update server");

                    WebDAVFileMetaData webDAVFile = null;
                    try {
                        webDAVFile = connection.uploadFileWithObject(propsList, "cat", null);
                    } catch (WebDAVException e) {
                        e.printStackTrace();
                        Log.error("SYNC", "Could not update tag to remote server: " + e.toString());
                        lastError = new SyncException("Could not add tag to Dropbox: " + e.toString(), e);
                        if (e.statusCode == 409) {
                            lastError = new Exception("Dropbox is currently not reachable, please try again later");
                            return false;
                        } else if (e.statusCode == 507) {
                            lastError = new Exception("Your Dropbox account has run out of space. Please free up some space on www.dropbox.com to continue sync.");
                        }
                        return false;
                    }
                    parentTaskUpdates++;

                    Log.debug("SYNC", " [2Do > Dropbox] Successfully updated server tag '" + sTag.getTitle() + "' with UID: " + sTag.getId() + ", Rev: " + webDAVFile.revision.toString());
                    sTag.setWebDavRev(webDAVFile.revision.toString());
                    sTag.setSyncStatus(2);
                    sTag.save(dao.getEntityManager());
                    curBatch++;
                    if (curBatch >= 500) {
                        if ((this.replaceLocal) || (replaceLocal))
                            System.gc();
                        curBatch = 0;
                    }
                    webDAVFile = null;
                    propsList = null;
                } else if ((localDeletes) && (sTag.isDeleted()) && (!merging)) {
                    try {
                        // The remote file name is rebuilt from the tag id with buildFileKey, so no
                        // stored path is needed for the deletion.
                        connection.deleteArbitraryFile(WebDAVFileMetaData.buildFileKey("u", null, null, sTag.getId(), "cat"), "cat");
                    } catch (WebDAVException e) {
                        e.printStackTrace();
                        Log.error("SYNC", e.toString());
                        lastError = new SyncException("Could not delete files from Dropbox: " + e.toString(), e);
                        if (e.statusCode == 409) {
                            lastError = new Exception("Dropbox is currently not reachable, please try again later");
                            return false;
                        }

                        return false;
                    }

                    dao.deleteTag(sTag, false, true, false);

                    parentTaskDeletes++;
                    curBatch++;
                    if (curBatch >= 500) {
                        if ((this.replaceLocal) || (replaceLocal))
                            System.gc();

                        curBatch = 0;
                    }
                }
                currentTag++;
            }
            result.tagsChanged += parentTaskInserts + parentTaskUpdates + parentTaskDeletes;

            updateProgress(5, 2, 100, 2, 15);
            Log.info("SYNC", "[2Do > Dropbox] Added Tags [" + parentTaskInserts + "], Updated Tags [" + parentTaskUpdates + "], Deleted Tags [" + parentTaskDeletes + "]");
        } else {
            updateProgress(5, 2, 100, 2, 15);
        }

        // Releases the cache and the delta; the next stage loads its own.
        this.tags = null;
        tagDelta = null;

        if (Log.debugEnabled)
            Log.debug("SYNC", "ENDED Syncing Tags");
        return true;
    }

    /**
     * Reconciles tag groups with the "cag" folder in the same pull-then-push pattern as syncTags.
     * It accepts only update ("u") entries from the server, uses the "name" key for matching, and
     * reports progress on a band that starts at 0.
     */
    private boolean syncTagGroups(SyncFeedbackReceiver feedbackReceiver) {
        if (Log.debugEnabled)
            Log.info("SYNC", "STARTED Syncing Tag Groups");

        boolean replaceLocal = this.replaceLocal;

        // Same status meanings as syncTags: status 1 for inserts, status 3 for updates, and status
        // 3 with the deleted flag for deletions, all forced false when replacing local data.
        boolean localInserts = (dao.hasTagGroupChanges(1, false)) && (!replaceLocal);
        boolean localUpdates = (dao.hasTagGroupChanges(3, false)) && (!replaceLocal);
        boolean localDeletes = (dao.hasTagGroupChanges(3, true)) && (!replaceLocal);
        boolean upload = (localInserts || merging);

        if (!merging)
            if ((syncMode == 1) && (!localInserts))
                upload = false;

        if (Log.debugEnabled)
            Log.debug("SYNC", "Local Tag Groups Stats: Added [" + localInserts + "] Modified [" + localUpdates + "] Deleted [" + localDeletes + "]");

        tagGroupDelta = new ArrayList<WebDAVFileMetaData>();

        feedbackReceiver.onSyncProgress((int) this.progress, syncMode == 1 ? null : "Gathering meta data... please wait");

        if (!merging)
            try {
                // Fetched only when not merging; a 409 becomes a readable message and any failure
                // stops the run.
                tagGroupDelta = connection.getDeltaFileList("cag", syncState.getDropboxDelta(), "cag", true, false);
            } catch (WebDAVException e) {
                e.printStackTrace();
                Log.error("SYNC", "Could not get delta for path: cag");
                this.lastError = e;
                if (e.statusCode == 409) {
                    this.lastError = new Exception("Dropbox is currently not reachable, please try again later");
                }
                return false;
            }

        if (Log.debugEnabled)
            Log.debug("SYNC", "Downloaded Delta, Count: " + tagGroupDelta.size());

        if (Log.debugEnabled) {
            for (WebDAVFileMetaData file : tagGroupDelta)
                Log.debug("SYNC", "    DEBUG: Modified WebDAV list file: " + file.path + " (" + file.fileName + "), Rev: " + file.revision);

        }

        Log.info("SYNC", "Total changes on server for tag groups: " + tagGroupDelta.size());

        this.tagGroups = null;
        // Loads the groups only when one of the loops below will run; both loops and both finders
        // depend on this cache.
        if ((!upload) && (!localUpdates) && (!localDeletes || merging) && tagGroupDelta.size() <= 0
                && (!merging)) {
            if (Log.debugEnabled)
                Log.debug("SYNC", "Will ignore getting local tag groups as nothing changed locally or remotely");
        } else
            tagGroups = dao.getTagGroups(true);

        if ((upload) || (localUpdates) || (localDeletes && (!merging)) || tagGroupDelta.size() > 0
                || (merging))
            flushCaches();

        // Replacing local data spends one extra stage first: updateProgress(5, 2, 100, 1, 0) gives
        // ceil(50 × 0.05) = 3, and the pull then reports as stage 2.
        double progressStage = 1;
        if (replaceLocal) {
            updateProgress(5, 2, 100, progressStage, 0);
            progressStage++;
        }

        if ((!merging) && (tagGroupDelta.size() > 0)) {
            if (Log.debugEnabled)
                Log.debug("SYNC", "[Dropbox > 2Do] Pulling Tag Group changes");

            // Uids applied or found up to date in this pass; later deletion entries for them are
            // skipped.
            List<String> deletedGroups = new ArrayList<String>();
            int parentTaskInserts = 0;
            int parentTaskUpdates = 0;
            int parentTaskDeletes = 0;

            List<WebDAVFileMetaData> tmpDelta = new ArrayList<WebDAVFileMetaData>(tagGroupDelta);
            double curFile = 1;
            for (WebDAVFileMetaData webDAVFile : tmpDelta) {

                if (Log.debugEnabled)
                    Log.debug("SYNC", "  checking webdav file: " + webDAVFile.fileName + ", modified: " + webDAVFile.modifiedDate + ", was deleted: " + webDAVFile.deleted);

                double progress = (curFile * 100) / tmpDelta.size();
                updateProgress(5, 2, progress, progressStage, 0);

                int filePercent = (int) ((curFile * 100) / tagGroupDelta.size());
                if ((filePercent % 4) == 0)
                    feedbackReceiver.onSyncProgress((int) this.progress, syncMode == 1 ? null : String.format(Locale.getDefault(), "%s: %d%%", "Syncing Tag Groups: Dropbox > 2Do", filePercent));

                if ((webDAVFile.deleted) && (!replaceLocal)) {

                    TagGroup group = findTagGroupById(webDAVFile.uid.toString());

                    if (deletedGroups.contains(webDAVFile.uid.toString())) {
                        Log.info("SYNC", "Ignoring deletion request from older devices: " + webDAVFile.uid.toString());
                        continue;
                    }

                    if (group == null)
                        continue;

                    // The deleted flag is set before dao.deleteTagGroup, and the group leaves the
                    // cache so later lookups miss it.
                    group.setDeleted(true);
                    dao.deleteTagGroup(group, true, true);
                    tagGroups.remove(group);
                    parentTaskDeletes++;
                } else {
                    // Only update entries are applied; add entries ("a"), which syncTags accepts,
                    // have no effect here.
                    if ((!webDAVFile.deleted) && (webDAVFile.opType.toString().equals("u"))) {

                        TagGroup group = findTagGroupById(webDAVFile.uid.toString());
                        WebDAVFileContents fc = null;

                        // Unknown uid: the file is downloaded to read its name, then a same-named
                        // local group is adopted (ignoring case) or a new one is created.
                        if (group == null) {
                            fc = downloadContents(webDAVFile, "cag");
                            if ((fc == null) && (lastError != null)) {
                                Log.error("SYNC", "could not loadAllColumns details for list group: " + lastError.toString());
                                return false;
                            }

                            if (fc == null) {
                                Log.error("SYNC", "Error, could NOT loadAllColumns details for list group: " + webDAVFile.path.toString());
                                continue;
                            }

                            TagGroup otherGroup = null;

                            if (!replaceLocal) {
                                otherGroup = findTagGroupByTitle(fc.data.objectForKey("name").toString());

                                if (Log.debugEnabled)
                                    Log.debug("SYNC", "[webDAVTagGroup.OpType: " + webDAVFile.opType.toString() + "] does 2Do Contain a Tag Group with the same name? " + (otherGroup != null));
                            }

                            if (otherGroup != null) {
                                Log.info("SYNC", "  Warning! We're trying to add a list group that clashes with one we already have, we'll be repacing our local list with the one we just retrieved: [Title: " + otherGroup.getTitle() + "], [UID: " + otherGroup.getId() + "] [Sync Status: " + otherGroup.getSyncStatus() + "] [WebDAV Rev: " + otherGroup.getWebDavRev() + "]");
                                group = otherGroup;
                            } else {
                                // New groups are appended at the end of the display order and
                                // saved at status 2, so the push phase skips them.
                                TagGroup sGroup = new TagGroup(true);
                                sGroup.setInitializing(true);
                                sGroup.setDisplayOrder(tagGroups.size());
                                sGroup.setValuesFromSyncableProperties(fc, dao);
                                sGroup.setSyncStatus(2);
                                sGroup.setInitializing(false);
                                sGroup.save(dao.getEntityManager());
                                tagGroups.add(sGroup);
                                parentTaskInserts++;

                                if (Log.debugEnabled)
                                    Log.debug("SYNC", " Added new 2Do Tag Group: " + sGroup.getTitle() + " (uid: " + sGroup.getId() + ", rev: " + sGroup.getWebDavRev() + ")");
                            }
                        }

                        if ((group != null) && (!group.isDeleted())) {
                            // An empty local revision counts as a mismatch, so such groups are
                            // refreshed.
                            boolean revisionMatch = (!TextUtils.isEmpty(group.getWebDavRev())) ? group.getWebDavRev().equals(webDAVFile.revision.toString()) : false;

                            if (revisionMatch) {
                                if (Log.debugEnabled)
                                    Log.debug("SYNC", "REVISIONS MATCHED, ignoring: " + group.getTitle());
                                deletedGroups.add(webDAVFile.uid.toString());
                            } else {
                                if (Log.debugEnabled)
                                    Log.debug("SYNC", "Will update 2Do Tag Group [" + group.getTitle() + "] as revisions don't match [Local: " + group.getWebDavRev() + ", Remote: " + webDAVFile.revision.toString() + "]");

                                if (fc == null) {
                                    fc = downloadContents(webDAVFile, "cag");
                                    if ((fc == null) && (lastError != null)) {
                                        Log.error("SYNC", "could not loadAllColumns details for list group: " + lastError.toString());
                                        return false;
                                    }

                                    if (fc == null) {
                                        Log.error("SYNC", "Error, could NOT loadAllColumns details for list group: " + webDAVFile.path.toString());
                                        continue;
                                    }
                                }

                                deletedGroups.add(webDAVFile.uid.toString());

                                // Applying the server file can change the group's id;
                                // dao.updateTagGroupId is then called with the old id.
                                String originalUID = group.getId();
                                group.setValuesFromSyncableProperties(fc, dao);
                                if (!originalUID.equals(group.getId()))
                                    dao.updateTagGroupId(group, originalUID);

                                group.setSyncStatus(2);
                                // Saved through dao.saveTagGroup here, while inserts and pushes
                                // save through the entity manager.
                                dao.saveTagGroup(group, false);

                                parentTaskUpdates++;
                            }
                        }
                    }
                }
                curFile++;
            }
            // Tag-group counts are added to tagsChanged, the same counter syncTags uses.
            result.tagsChanged += parentTaskInserts + parentTaskUpdates + parentTaskDeletes;

            updateProgress(5, 2, 100, progressStage, 0);
            progressStage++;
            if (Log.debugEnabled)
                Log.debug("SYNC", "[Dropbox > 2Do] Added Tag Groups: " + parentTaskInserts + ", Updated: " + parentTaskUpdates + ", Deleted: " + parentTaskDeletes);
        } else {
            updateProgress(5, 2, 100, progressStage, 0);
            progressStage++;
        }

        // Push phase under the same conditions as in syncTags, with groups at status 2 skipped
        // unless merging.
        if ((!replaceLocal) && (upload || localUpdates || (localDeletes && (!merging)) || merging)) {
            if (Log.debugEnabled)
                Log.debug("SYNC", "[2Do > Dropbox] Uploading Tag Group modifications...");
            feedbackReceiver.onSyncProgress((int) this.progress, syncMode == 1 ? null : "Syncing Tag Groups: 2Do > Dropbox");

            int parentTaskUpdates = 0;
            int parentTaskDeletes = 0;
            int parentTaskInserts = 0;

            double currentGroup = 1;
            for (TagGroup sGroup : tagGroups) {
                if ((sGroup.getSyncStatus() == 2) && (!merging))
                    continue;

                double progress = (currentGroup * 100) / tagGroups.size();
                updateProgress(5, 2, progress, progressStage, 0);

                int groupPercent = (int) ((currentGroup * 100) / tagGroups.size());
                if ((groupPercent % 4) == 0)
                    feedbackReceiver.onSyncProgress((int) this.progress, syncMode == 1 ? null : String.format(Locale.getDefault(), "%s: %d%%", "Syncing Tag Groups: 2Do > Dropbox", groupPercent));

                // Same upload rule as the other stages: new rows, any unsynced row in mode 2, or
                // everything while merging.
                if ((upload) && (!sGroup.isDeleted())
                        && ((syncMode == 2)
                        || (sGroup.getSyncStatus() == 1) || merging)) {
                    WebDAVFileContents props = sGroup.getSyncablePropertiesForWebDAVWithOP("u", dao);

                    WebDAVFileMetaData webDAVFile = null;
                    try {
                        // 409 and 507 are mapped to readable messages; any other failure becomes a
                        // SyncException wrapping the original.
                        webDAVFile = connection.uploadFileWithObject(props, "cag", null);
                    } catch (WebDAVException e) {
                        e.printStackTrace();
                        Log.error("SYNC", "Could not add tag group to remote server: " + e.toString());
                        if (e.statusCode == 409) {
                            lastError = new Exception("Dropbox is currently not reachable, please try again later");
                            return false;
                        } else if (e.statusCode == 507) {
                            lastError = new Exception("Your Dropbox account has run out of space. Please free up some space on www.dropbox.com to continue sync.");
                            return false;
                        }

                        lastError = new SyncException("Could not add list group to Dropbox: " + e.toString(), e);
                        return false;
                    }

                    parentTaskInserts++;

                    if (Log.debugEnabled)
                        Log.debug("SYNC", " [2Do > Dropbox] Successfully uploaded Local Tag Group '" + sGroup.getTitle() + "' with UID: " + sGroup.getId() + ", Rev: " + webDAVFile.revision.toString());

                    // Stores the server revision and marks the group synced and dirty before
                    // saving.
                    sGroup.setWebDavRev(webDAVFile.revision.toString());
                    sGroup.setSyncStatus(2);
                    sGroup.setDirty();
                    sGroup.save(dao.getEntityManager());

                    webDAVFile = null;
                    props = null;
                } else if ((localUpdates) && (sGroup.getSyncStatus() == 3) && (!sGroup.isDeleted())) {
                    // Changed groups at status 3 are re-uploaded with the same operation and
                    // bookkeeping as inserts.
                    WebDAVFileContents propsList = sGroup.getSyncablePropertiesForWebDAVWithOP("u",
                            dao);

                    if (Log.debugEnabled)
                        Log.debug("SYNC", "   Local Tag group changed: " + sGroup.getTitle() + ", will update server");
                    WebDAVFileMetaData webDAVFile = null;
                    try {
                        webDAVFile = connection.uploadFileWithObject(propsList, "cag", null);
                    } catch (WebDAVException e) {
                        e.printStackTrace();
                        Log.error("SYNC", "Could not update list group to remote server: " + e.toString());
                        if (e.statusCode == 409) {
                            lastError = new Exception("Dropbox is currently not reachable, please try again later");
                            return false;
                        } else if (e.statusCode == 507) {
                            lastError = new Exception("Your Dropbox account has run out of space. Please free up some space on www.dropbox.com to continue sync.");
                            return false;
                        }

                        lastError = new SyncException("Could not update list group to Dropbox: " + e.toString(), e);
                        return false;
                    }

                    parentTaskUpdates++;

                    if (Log.debugEnabled)
                        Log.debug("SYNC", " [2Do > Dropbox] Successfully updated server list group '" + sGroup.getTitle() + "' with UID: " + sGroup.getId() + ", Rev: " + webDAVFile.revision.toString());
                    sGroup.setWebDavRev(webDAVFile.revision.toString());
                    sGroup.setSyncStatus(2);
                    sGroup.setDirty();
                    sGroup.save(dao.getEntityManager());
                    webDAVFile = null;
                    propsList = null;
                } else if ((localDeletes) && (sGroup.isDeleted()) && (!merging)) {
                    try {
                        connection.deleteArbitraryFile(WebDAVFileMetaData.buildFileKey("u", null, null, sGroup.getId(), "cag"), "cag");
                    } catch (WebDAVException e) {
                        e.printStackTrace();
                        Log.error("SYNC", e.toString());
                        lastError = new SyncException("Could not delete files from Dropbox: " + e.toString(), e);
                        if (e.statusCode == 409) {
                            lastError = new Exception("Dropbox is currently not reachable, please try again later");
                        }
                        return false;
                    }

                    dao.deleteTagGroup(sGroup, true, true);

                    parentTaskDeletes++;
                }
                currentGroup++;
            }
            result.tagsChanged += parentTaskInserts + parentTaskUpdates + parentTaskDeletes;

            updateProgress(5, 2, 100, progressStage, 0);
            progressStage++;
            if (Log.debugEnabled)
                Log.debug("SYNC", "[2Do > Dropbox] Added Tag Groups [" + parentTaskInserts + "], Updated Tag Groups [" + parentTaskUpdates + "], Deleted Tag Groups [" + parentTaskDeletes + "]");
        } else {
            updateProgress(5, 2, 100, progressStage, 0);
            progressStage++;
        }

        // Releases the cache and the delta for this stage.
        this.tagGroups = null;
        tagGroupDelta = null;

        if (Log.debugEnabled)
            Log.debug("SYNC", "ENDED Syncing Tag Groups");
        return true;
    }

    /**
     * Reconciles tasks with the "tod" folder, including their separate image and audio files. It
     * uses taskLists to check each pulled task's list, registers tags and locations named in
     * pulled tasks, and resolves conflicts by comparing server timestamps with local modification
     * times. The result counts are assigned here, not added.
     */
    private boolean syncTasks(SyncFeedbackReceiver feedbackReceiver) {
        if (Log.debugEnabled)
            Log.info("SYNC", "\n\n\nSTARTED Syncing Tasks");

        boolean replaceLocal = this.replaceLocal;

        // Same status meanings as the other stages (1 inserts, 3 updates, 3 with deleted for
        // deletions), queried across all lists with a null filter.
        boolean localInserts = (!replaceLocal) && dao.hasTasksWithSyncStatus(1, false, null);
        boolean localUpdates = (!replaceLocal) && dao.hasTasksWithSyncStatus(3, false, null);
        boolean localDeletes = (!replaceLocal) && dao.hasTasksWithSyncStatus(3, true, null);
        boolean upload = (localInserts || merging);

        if (Log.debugEnabled)
            Log.debug("SYNC", "Local Task Stats: Added [" + localInserts + "] Modified [" + localUpdates + "] Deleted [" + localDeletes + "], Replaced local data [" + replaceLocal + "]");

        if (!merging)
            if ((syncMode == 1) && (!localInserts)) {
                Log.debug("SYNC", "Skipping adding Tasks to WebDAV, no new list to add");
                upload = false;
            }

        taskDelta = new ArrayList<WebDAVFileMetaData>();
        if (!merging) {
            List<WebDAVFileMetaData> tmpDelta = null;
            try {
                // Unlike the other stages, a delta failure here keeps the WebDAVException itself
                // as lastError, without the 409 message.
                tmpDelta = connection.getDeltaFileList("tod", syncState.getDropboxDelta(), "tod", true, false);
            } catch (WebDAVException e) {
                e.printStackTrace();
                Log.error("SYNC", "Could not get delta for path: tod");
                lastError = e;
                return false;
            }

            // Rebuilds the delta in three passes over the fetched list; the capacity given is only
            // a size hint.
            taskDelta = new ArrayList<WebDAVFileMetaData>(tmpDelta.size() + 1);

            // Sub-task files come first, then the other changes, then deletions
            for (WebDAVFileMetaData wdfmd : tmpDelta)
                if (!wdfmd.deleted)
                    if (wdfmd.fileName.toString().contains("_p__"))
                        taskDelta.add(wdfmd);

            // Deletions are placed after all changes. An update and a deletion for the same uid in
            // one delta therefore apply the update and record the uid in processedTasks, which
            // then makes the deletion be skipped.
            for (WebDAVFileMetaData wdfmd : tmpDelta)
                if (!wdfmd.deleted)
                    if (!wdfmd.fileName.toString().contains("_p__"))
                        taskDelta.add(wdfmd);

            for (WebDAVFileMetaData wdfmd : tmpDelta)
                if (wdfmd.deleted)
                    taskDelta.add(wdfmd);

            tmpDelta = null;

        }

        // Cleared so the loops only use a fresh load; the tasks are loaded below whenever either
        // loop will run.
        tasks = null;

        if ((!upload) && (!localUpdates) && (!localDeletes || merging) && taskDelta.size() <= 0
                && !merging) {
            Log.debug("SYNC", "Will ignore getting local Tasks as nothing changed locally or remotely");
        } else {
            // Lists are needed here because findListById decides whether each pulled task's list
            // exists or is excluded from sync.
            loadTaskLists();

            Log.info("SYNC", "Gathering locally modified tasks...");
            tasks = dao.getTasksForList(null, false);
        }

        if (upload || localUpdates || (localDeletes && (!merging)) || taskDelta.size() > 0
                || merging || taskDelta.size() > 0 || merging) {
            flushCaches();
        }

        // With replaceLocal an extra stage is spent first: updateProgress(75, 2, 100, 1, 25) gives
        // ceil(50 × 0.75 + 25) = ceil(62.5) = 63.
        double progressStage = 1;
        if (replaceLocal) {
            updateProgress(75, 2, 100, progressStage, 25);
            progressStage++;
        }

        if ((!merging) && (taskDelta.size() > 0)) {
            Log.debug("SYNC", "[Dropbox > 2Do] Pulling Tasks changes");

            // List ids found to be missing; later tasks of the same list are skipped without
            // another lookup or download.
            List<String> unavailableParents = new ArrayList<String>();
            // Uids whose server copy was taken up in this pass; a later deletion entry for them is
            // ignored.
            List<String> processedTasks = new ArrayList<String>();

            int curBatch = 0;
            int parentTaskInserts = 0;
            int parentTaskUpdates = 0;
            int parentTaskDeletes = 0;

            List<WebDAVFileMetaData> tmpDelta = new ArrayList<WebDAVFileMetaData>(taskDelta);
            double curFile = 1;
            for (WebDAVFileMetaData webDAVFile : tmpDelta) {

                if (Log.debugEnabled)
                    Log.debug("SYNC", "  checking webdav file: " + webDAVFile.fileName.toString() + ", modified: " + webDAVFile.modifiedDate + ", was deleted: " + webDAVFile.deleted);

                double progress = (curFile * 100) / tmpDelta.size();
                // Segment 1 of 75 points starting at 25. At 50 percent, ceil((0 + 25) × 0.75 + 25)
                // = ceil(43.75) = 44.
                updateProgress(75, 2, progress, progressStage, 25);

                int filePercent = (int) ((curFile * 100) / taskDelta.size());
                if ((filePercent % 4) == 0)
                    feedbackReceiver.onSyncProgress((int) this.progress, syncMode == 1 ? null : String.format(Locale.getDefault(), "%s: %d%%", "Syncing Tasks: Dropbox > 2Do", filePercent));

                if ((webDAVFile.deleted) && (!replaceLocal)) {

                    // Looks in the cache first, then asks the dao, so a task missing from the
                    // cache is still deleted.
                    Task task = findTaskById(webDAVFile.uid.toString());
                    if (task == null) {
                        task = dao.getTaskById(webDAVFile.uid.toString());
                        if (task == null) {
                            if (Log.debugEnabled)
                                Log.debug("SYNC", "Will ignore deleting a task that has already been deleted locally");
                            continue;
                        } else
                            Log.error("SYNC", "Weird, task was not found in sync list but found on disk: " + task.getTitle());
                    }

                    // Tasks in lists marked skip-from-sync are never deleted by the server.
                    TaskList list = findListById(task.getTaskListID());
                    if ((list != null) && (list.isSkipFromSync())) {
                        Log.info("SYNC", "Will ignore deleting a task whose list has been marked not to sync: " + list.getTitle());
                        continue;
                    }

                    if (processedTasks.contains(webDAVFile.uid.toString())) {
                        Log.info("SYNC", "Ignoring deletion request from older devices: " + webDAVFile.uid.toString());
                        continue;
                    }

                    // Status 1 is the value counted as a local insert, so in mode 1 such a task
                    // survives a server deletion.
                    if ((syncMode == 1) && (task != null) && (task.getSyncStatus() == 1)) {
                        // Don't delete resurrected tasks.
                        Log.info("SYNC", "Ignoring deletion of resurrected task: " + task.getTitle());
                        continue;
                    }

                    if (task == null) {
                        Log.info("SYNC", "Dropbox requested we remove Task [" + webDAVFile.uid.toString() + "], no such list found locally, ignoring as this is a cached request.");
                        continue;
                    }

                    Log.debug("SYNC", "Permanently deleting task: " + task.getTitle() + ", as deleted from Dropbox");
                    // The task's list is recorded in result as changed, then the task is deleted
                    // in the dao and dropped from the cache.
                    result.addChangedList(task.getTaskListID());
                    dao.deleteTask(task, true, false);
                    tasks.remove(task);

                    // For a task with a non-zero type, cached tasks whose parent id is longer than
                    // 3 characters and equals this task's id are removed from the cache only, so
                    // later entries and the push loop don't see them.
                    List<Task> objsToRemove = task.getTaskType() != 0 ? new ArrayList<Task>() : null;
                    if (objsToRemove != null)
                        for (Task t : tasks)
                            if ((t.getParentTaskID() != null) && (t.getParentTaskID().length() > 3) && (t.getParentTaskID().equals(task.getId())))
                                objsToRemove.add(t);

                    if (objsToRemove != null) {
                        tasks.removeAll(objsToRemove);
                        Log.debug("SYNC", "Removed " + (objsToRemove.size()) + " subtasks when deleting: " + task.getTitle());
                    }

                    parentTaskDeletes++;

                    curBatch++;
                    if (curBatch >= 500) {
                        if ((this.replaceLocal) || (replaceLocal))
                            System.gc();
                        curBatch = 0;
                    }

                } else if ((!webDAVFile.deleted) && (webDAVFile.opType.toString().equals("u"))) {
                    // insert marks a brand-new local task. duplicateFound marks one matched
                    // through the external id whose status isn't 2; its sub-tasks are replaced
                    // after saving.
                    boolean insert = false;
                    boolean duplicateFound = false;
                    TaskList list = null;
                    WebDAVFileContents fc = null;

                    Task task = findTaskById(webDAVFile.uid.toString());

                    // Dates read from the file are converted with the existing task's time zone,
                    // or with the user's zone for a new task.
                    TimeZone timeZone = (task != null) ? task.getDynTimeZone() : TimeUtils.getUserTimeZone();

                    if (task == null) {
                        if (Log.debugEnabled)
                            Log.debug("SYNC", "Task does not exist locally, will add");

                        // A list already known to be missing skips the task without downloading
                        // it.
                        if (unavailableParents.contains(webDAVFile.listId.toString())) {
                            Log.info("SYNC", "Dropbox tried updating task with UID: " + webDAVFile.uid + " but the parent list (" + webDAVFile.listId + ") no longer exists, ignoring");
                            continue;
                        }

                        // A missing list is remembered in unavailableParents, so the rest of its
                        // tasks are skipped quickly.
                        list = findListById(webDAVFile.listId.toString());
                        if (list == null) {
                            if (!unavailableParents.contains(webDAVFile.listId.toString()))
                                unavailableParents.add(webDAVFile.listId.toString());

                            Log.info("SYNC", "Dropbox tried updating task with UID: " + webDAVFile.uid + " but the parent list (" + webDAVFile.listId + ") no longer exists, ignoring");
                            continue;
                        }

                        if ((list != null) && (list.isSkipFromSync())) {
                            Log.debug("SYNC", "Will ignore adding a task whose list has been marked not to sync: " + list.getTitle());
                            continue;
                        }

                        // New tasks are downloaded before matching. A failure with lastError set
                        // aborts the run; otherwise only this file is skipped.
                        fc = downloadContents(webDAVFile, "tod");
                        if (fc == null)
                            if (lastError != null) {
                                Log.error("SYNC", String.format("could not loadAllColumns details for task: %s", lastError.toString()));
                                return false;
                            }

                        if (fc == null) {
                            Log.error("SYNC", String.format("Error, could NOT loadAllColumns details for task: %s", webDAVFile.path));
                            continue;
                        }

                        // In mode 1 a recurring task with a non-empty ruid is matched against
                        // local status-1 tasks that have the same ruid on the same day. The due
                        // date is used, or the start date when the due date yields 0, converted to
                        // UTC millis in the chosen zone.
                        if (syncMode == 1) {
                            NSObject rUID = fc.data.objectForKey("ruid");
                            String ruid = (rUID != null ? rUID.toString() : null);
                            long recurStamp = 0;
                            boolean useStart = false;
                            if ((ruid != null) && (ruid.length() > 0)) {
                                NSString nsDate = (NSString) fc.data.objectForKey("duedateabs");
                                if (nsDate != null)
                                    recurStamp = TimeUtils.zoneToUtcMillis(timeZone, nsDate.longValue(), true);

                                if (recurStamp == 0) {
                                    nsDate = (NSString) fc.data.objectForKey("startdatetime");
                                    if (nsDate != null) {
                                        recurStamp = TimeUtils.zoneToUtcMillis(timeZone, nsDate.longValue(), true);
                                        useStart = true;
                                    }
                                }
                            }

                            // A match replaces the new-task path, so the server data is applied to
                            // the existing local occurrence instead of creating another.
                            if ((ruid != null) && (recurStamp != 0)) {
                                Task existingTask = findRecurringTask(ruid, recurStamp, useStart);
                                if (existingTask != null) {
                                    Log.info("SYNC", "Adding task from Dropbox however we've found a duplicate repeating task. We'll update our records: " + existingTask.getTitle() + ", RUID: " + existingTask.getRecurrenceUid());
                                    task = existingTask;
                                }
                            }
                        }

                        // When capturedFromEmail is set and nothing has matched yet, a cached task
                        // with the same external id as the file is reused; duplicateFound is set
                        // only if that task isn't at status 2.
                        if (capturedFromEmail && (task == null)) {
                            NSObject outlook = fc.data.objectForKey("outlookuid");
                            if (outlook != null) {
                                task = findTaskByOutlookId(fc.data.objectForKey("outlookuid").toString());
                                if ((task != null) && (task.getSyncStatus() != 2)) {
                                    Log.debug("SYNC", "Retrieved from a previous email capture, will overwrite local data: " + task.getTitle());
                                    duplicateFound = true;
                                }
                            }
                        }


                        // Still unmatched: a new task is created and added to the cache at once,
                        // so later entries in this delta can find it by id.
                        if (task == null) {
                            insert = true;
                            task = new Task(true);
                            task.setInitializing(true);
                            tasks.add(task);

                            parentTaskInserts++;
                            curBatch++;
                            if (curBatch >= 500) {
                                if ((this.replaceLocal) || (replaceLocal))
                                    System.gc();
                                curBatch = 0;
                            }
                        }

                    } else {
                        Log.debug("SYNC", "Existing task found, will try and update: " + task.getTitle());
                    }

                    if ((task != null) && (!task.isDeleted())) {
                        // The server copy is applied for new tasks, for tasks without a stored
                        // revision, or for tasks whose revision differs; an equal revision means
                        // it is already applied.
                        if (insert || (TextUtils.isEmpty(task.getWebDavRev()) || (!task.getWebDavRev().equals(webDAVFile.revision.toString())))) {

                            if (list == null)
                                list = findListById(webDAVFile.listId.toString());
                            if ((list != null) && (list.isSkipFromSync())) {
                                Log.debug("SYNC", "Will ignore updating a task whose list has been marked not to sync: " + list.getTitle());
                                continue;
                            }

                            // Checked again for tasks found by id, whose list was never looked up
                            // on the insert path. A missing list is also added to
                            // unavailableParents.
                            if (unavailableParents.contains(webDAVFile.listId.toString()) || (findListById(webDAVFile.listId.toString()) == null)) {
                                if (!unavailableParents.contains(webDAVFile.listId.toString()))
                                    unavailableParents.add(webDAVFile.listId.toString());

                                Log.info("SYNC", "Dropbox tried updating task with UID: " + webDAVFile.uid + " but the parent list (" + webDAVFile.listId.toString() + ") no longer exists, ignoring");
                                continue;
                            }

                            // Existing tasks are downloaded only now. Unlike the insert path, a
                            // null result here always aborts the run with a SyncException when no
                            // error was recorded.
                            if (fc == null) {
                                fc = downloadContents(webDAVFile, "tod");
                                if (fc == null)
                                    if (lastError != null) {
                                        Log.error("SYNC", String.format("could not loadAllColumns details for task: %s", lastError.toString()));
                                        return false;
                                    }

                                if (fc == null) {
                                    Log.error("SYNC", String.format("Error, could NOT loadFileContents details for task: %s", webDAVFile.path));
                                    lastError = new SyncException("Could NOT loadFileContents details for task: " + webDAVFile.path);
                                    return false;
                                }
                            }

                            // Recorded before the conflict check below, so even a server copy that
                            // is skipped blocks a later deletion entry for this uid.
                            processedTasks.add(webDAVFile.uid.toString());

                            // Local edits win when newer. The server timestamp is in seconds and
                            // lastModified in millis: timestamp 1000 against lastModified
                            // 1,200,000 (1200 s) skips the server copy and leaves status 3, so the
                            // push phase uploads the local version.
                            if (!insert && task.getSyncStatus() == 3) {
                                if (fc.metaData.timestamp < (task.getLastModified() / 1000)) {
                                    Log.debug("SYNC", "NOTE: Will ignore update from Dropbox for task: " + task.getTitle() + ", this was more recently modified locally and we'll be using that copy instead");
                                    continue;
                                }
                            }

                            // The id is kept before the server data is applied, because applying
                            // it can change the id.
                            String originalUID = task.getId();
                            // Stub tasks are inflated first, so the server data is applied to a
                            // fully loaded task.
                            if ((!insert) && (task.isStub()))
                                dao.inflateTask(task, true);

                            // Initializing stays set while fields are overwritten and attachments
                            // handled, and is cleared just before saving.
                            task.setInitializing(true);
                            task.setValuesFromSyncableProperties(fc, dao);
                            // Fills in the list title from the cached list when the file didn't
                            // provide one.
                            if ((list != null) && (TextUtils.isEmpty(task.getDynListTitle())))
                                task.setDynListTitle(list.getTitle());

                            // Tags named on the task are added to the local tag table when
                            // missing; the count of new ones goes to tagsChanged.
                            if ((task.getTagsCount() != 0) || (!TextUtils.isEmpty(task.getTags()))) {
                                List<Tag> tagList = TagsUtil.parseTags(task.getTags());
                                countAddedTags(tagList);
                            }

                            // Locations named on the task are added the same way and counted in
                            // locationsChanged.
                            if ((task.getLocationsCount() != 0) || (!TextUtils.isEmpty(task.getLocations()))) {
                                List<Location> locList = LocationsUtil.parseLocations(task.getLocations());
                                addLocations(locList);
                            }

                            if (Log.debugEnabled)
                                Log.debug("SYNC", "[SYNC Server->2Do] Updating 2Do Task: " + task.getTitle() + " (Parent: " + task.getParentTaskID() + ", New? " + insert + ", Rev: " + task.getWebDavRev() + ")");

                            boolean hadImage = false;
                            NSData imgData = null;

                            // The server marks an attached image. It is downloaded unless the
                            // local picture already has the same uuid, compared ignoring case.
                            if ((fc.data.objectForKey("hasimage") != null) && (fc.data.objectForKey("hasimage").boolValue())) {
                                String imgUUID = (fc.data.objectForKey("imageuuid") != null ? fc.data.objectForKey("imageuuid").toString() : "");

                                boolean mustDownload = true;

                                TaskPicture localPicture = task.getTaskPicture();

                                if ((imgUUID != null) && (imgUUID.length() > 0) && (localPicture != null) && (localPicture.getId() != null) && (localPicture.getId().toLowerCase().equals(imgUUID.toLowerCase()))) {
                                    Log.debug("SYNC", "Will ignore download image for task as it's already available: " + task.getTitle());
                                    mustDownload = false;
                                }

                                if (mustDownload) {
                                    try {
                                        // Image bytes live in a separate "<task id>.tmg" file in
                                        // the tod folder. A failed download is only logged, so the
                                        // task is still saved without a new image.
                                        imgData = connection.downloadArbitraryFile(String.format("%s.%s", task.getId(), "tmg"), "tod");
                                        if (imgData != null)
                                            hadImage = true;
                                        else
                                            Log.error("SYNC", String.format("Cannot download attached image for task %s", task.getId()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.error("SYNC", String.format("Cannot download attached image for task %s, error: %s", task.getId(), e.toString()));
                                    }
                                }


                            } else if ((!insert) && ((fc.data.objectForKey("hasimage") == null) || (!fc.data.objectForKey("hasimage").boolValue()))) {
                                if (task.isImageAttached()) {
                                    task.saveTaskPicture(null, false, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_SYNC);
                                    try {
                                        connection.deleteArbitraryFile(String.format("%s.%s", task.getId(), "tmg"), "tod");
                                    } catch (WebDAVException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            NSData audData = null;
                            boolean hadAudio = false;

                            // Audio follows the same rules, using the audiouuid key and a "<task
                            // id>.tvn" file.
                            if (fc.data.objectForKey("hasaudio") != null) {
                                if (fc.data.objectForKey("hasaudio").boolValue()) {
                                    String audioUUID = (fc.data.objectForKey("audiouuid") != null ? fc.data.objectForKey("audiouuid").toString() : "");

                                    boolean mustDownload = true;

                                    TaskAudioNote taskAudioNote = task.getTaskAudio();

                                    if ((audioUUID != null) && (audioUUID.length() > 0) && (taskAudioNote != null) && (!TextUtils.isEmpty(taskAudioNote.getId())) && (taskAudioNote.getId().toLowerCase().equals(audioUUID.toLowerCase()))) {
                                        Log.debug("SYNC", "Will ignore download audio for task as it's already available: " + task.getTitle());
                                        mustDownload = false;
                                    }

                                    if (mustDownload) {
                                        try {
                                            audData = connection.downloadArbitraryFile(String.format("%s.%s", task.getId(), "tvn"), "tod");
                                            if (audData != null)
                                                hadAudio = true;
                                            else
                                                Log.error("SYNC", String.format("Cannot download attached audio for task %s", task.getId()));

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Log.error("SYNC", String.format("Cannot download attached audio for task %s, error: %s", task.getId(), e.toString()));
                                        }
                                    }
                                }
                            } else if ((!insert) && ((fc.data.objectForKey("hasaudio") == null) || (!fc.data.objectForKey("hasaudio").boolValue()))) {
                                if (task.isAudioNoteAttached()) {
                                    task.saveTaskAudio(null, false, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_SYNC);
                                    try {
                                        connection.deleteArbitraryFile(String.format("%s.%s", task.getId(), "tvn"), "tod");
                                    } catch (WebDAVException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Marked synced before saving, so the push phase skips this task.
                            task.setSyncStatus(2);
                            task.setInitializing(false);

                            // New tasks are saved directly. Existing ones may first need their id
                            // change spread to references and sub-tasks.
                            if (insert)
                                task.save(dao.getEntityManager());
                            else {
                                // Applying the server file changed the id:
                                // dao.updateTaskIdReferences is called with the old id, with
                                // initializing set around the call.
                                if (!originalUID.equals(task.getId())) {
                                    Log.warn("SYNC", "Update existing task (" + task.getTitle() + ", UID: " + task.getId() + ") to use the new identifier (" + originalUID + ") from Dropbox...");
                                    task.setInitializing(true);
                                    dao.updateTaskIdReferences(task, originalUID);
                                    task.setInitializing(false);
                                }

                                // For tasks with a non-zero type, cached sub-tasks whose parent id
                                // is the old id are re-pointed to the new one.
                                if (task.getTaskType() != 0) {
                                    for (Task t : tasks) {
                                        if (t.isSubTask()) {
                                            if (t.getParentTaskID().equals(originalUID)) {
                                                t.setParentTaskID(task.getId());
                                            }
                                        }
                                    }
                                }

                                task.setSyncStatus(2);
                                task.save(dao.getEntityManager());
                                // A task reused through the external id that has a non-zero type
                                // loses its local sub-tasks; they are deleted in the dao and
                                // dropped from the cache after the parent is saved.
                                if (duplicateFound && (task.getTaskType() != 0)) {
                                    Log.debug("SYNC", "Duplicate checklist / project found, will overwrite sub-tasks from server copy");
                                    List<Task> tasksToDelete = new ArrayList<Task>();
                                    for (Task t : tasks)
                                        if (t.isSubTask() && t.getParentTaskID().equals(task.getId())) {
                                            dao.deleteTask(t, false, false);
                                            tasksToDelete.add(t);
                                        }

                                    tasks.removeAll(tasksToDelete);
                                }
                            }


                            // Only a non-empty download is stored. The bytes are decoded to a
                            // bitmap and written at quality 100 to the picture's file. The picture
                            // is attached with the file's uuid (or a random id when missing) at
                            // status 2. That file is then deleted and the bitmap recycled.
                            if ((hadImage) && (imgData != null) && (imgData.getBytes().length > 0)) {
                                String imgUUID = (fc.data.objectForKey("imageuuid") != null ? fc.data.objectForKey("imageuuid").toString() : "");

                                byte[] imageData = imgData.getBytes();
                                Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                                TaskPicture picture = new TaskPicture(task);
                                if (TextUtils.isEmpty(imgUUID))
                                    imgUUID = StringUtils.randomId();
                                picture.setId(imgUUID);
                                picture.setDraft(false);
                                picture.setSyncStatus(2);
                                AttachmentsFileManager.compressBitmapToFile(bitmap, 100, picture.getPictureFile());
                                task.saveTaskPicture(picture, false, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_SYNC);
                                picture.getPictureFile().delete();
                                if (bitmap != null)
                                    bitmap.recycle();
                                bitmap = null;
                                imageData = null;
                                picture = null;
                                System.gc();
                            } else {
                                // Image writes request garbage collection each time; other tasks
                                // count toward the batch of 500.
                                curBatch++;
                                if (curBatch >= 500) {
                                    if ((this.replaceLocal) || (replaceLocal))
                                        System.gc();
                                    curBatch = 0;
                                }
                            }

                            // Audio bytes are written unchanged to the note's file. A write
                            // failure is only logged and the note is still attached, after which
                            // that file is deleted.
                            if ((hadAudio) && (audData != null) && (audData.getBytes().length > 0)) {
                                String audUUID = (fc.data.objectForKey("audiouuid") != null ? fc.data.objectForKey("audiouuid").toString() : "");
                                TaskAudioNote taskAudioNote = new TaskAudioNote(task);
                                if (TextUtils.isEmpty(audUUID))
                                    audUUID = StringUtils.randomId();
                                taskAudioNote.setId(audUUID);
                                taskAudioNote.setDraft(false);
                                taskAudioNote.setSyncStatus(2);
                                try {
                                    AttachmentsFileManager.writeFileBytes(audData.getBytes(), taskAudioNote.getAudioFile());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Log.error("SYNC", String.format("Cannot save audio file for task with error: %s", ex.toString()));
                                }
                                task.saveTaskAudio(taskAudioNote, false, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_SYNC);
                                taskAudioNote.getAudioFile().delete();
                                taskAudioNote = null;
                                audData = null;
                                System.gc();
                            }

                            // Both new and updated tasks mark their list as changed; only updates
                            // are counted here, since inserts were counted when created.
                            if (!insert) {
                                result.addChangedList(task.getTaskListID());
                                parentTaskUpdates++;
                            } else
                                result.addChangedList(task.getTaskListID());

                        }

                        // In mode 2, newly added tasks are turned into stubs right after being
                        // saved.
                        if ((insert) && (syncMode == 2))
                            task.turnIntoStub();
                    }
                }
                curFile++;
            }

            // These counts replace, rather than add to, the result fields.
            result.localAdded = parentTaskInserts;
            result.localUpdated = parentTaskUpdates;
            result.localDeleted = parentTaskDeletes;

            updateProgress(75, 2, 100, progressStage, 25);
            progressStage++;
            Log.info("SYNC", "[Dropbox > 2Do] Added Tasks: " + parentTaskInserts + ", Updated: " + parentTaskUpdates + ", Deleted: " + parentTaskDeletes);
        } else {
            updateProgress(75, 2, 100, progressStage, 25);
            progressStage++;
        }

        // Push phase under the same conditions as the other stages.
        if ((!replaceLocal) && (upload || localUpdates || (localDeletes && (!merging)) || merging)) {
            Log.debug("SYNC", "[2Do > Dropbox] Uploading Tasks modifications...");
            feedbackReceiver.onSyncProgress((int) this.progress, syncMode == 1 ? null : "Syncing Tasks: 2Do > Dropbox");

            double currentTask = 1;
            int parentTaskUpdates = 0;
            int parentTaskDeletes = 0;
            int parentTaskInserts = 0;

            // Deletions are collected and only applied locally after the loop. An early return
            // leaves them undeleted locally even when their remote files are gone.
            List<Task> toDelete = new ArrayList<Task>();

            for (Task sTask : tasks) {

                if ((sTask.getSyncStatus() == 2) && (!merging))
                    continue;

                double progress = (currentTask * 100) / tasks.size();
                // Segment 2 of the task band. At 100 percent, ceil((37.5 + 50) × 0.75 + 25) =
                // ceil(90.625) = 91.
                updateProgress(75, 2, progress, progressStage, 25);

                int taskPercent = (int) ((currentTask * 100) / tasks.size());
                if ((taskPercent % 4) == 0)
                    feedbackReceiver.onSyncProgress((int) this.progress, syncMode == 1 ? null : String.format(Locale.getDefault(), "%s: %d%%", "Syncing Tasks: 2Do > Dropbox", taskPercent));

                if ((upload) && (!sTask.isDeleted())
                        && ((syncMode == 2)
                        || (sTask.getSyncStatus() == 1) || merging)) {

                    // Stubs are inflated so the uploaded properties are built from a fully loaded
                    // task.
                    if (sTask.isStub())
                        dao.inflateTask(sTask, true);

                    WebDAVFileContents props = sTask.getSyncablePropertiesForWebDAVWithOP("u", dao);

                    WebDAVFileMetaData webDAVFile = null;
                    try {
                        // 409, 507 and 406 each become a readable message; any other failure is
                        // wrapped in a SyncException.
                        webDAVFile = connection.uploadFileWithObject(props, "tod", null);
                    } catch (WebDAVException e) {
                        e.printStackTrace();

                        Log.error("SYNC", "Could not add task to remote server: " + e.toString());
                        if (e.statusCode == 409) {
                            lastError = new Exception("Dropbox is currently not reachable, please try again later");
                            return false;
                        } else if (e.statusCode == 507) {
                            lastError = new Exception("Your Dropbox account has run out of space. Please free up some space on www.dropbox.com to continue sync.");
                            return false;
                        } else if (e.statusCode == 406) {
                            lastError = new Exception("There are currently too many files stored in Dropbox for 2Do to be able to delete automatically before it proceeds. Please launch Dropbox.com in a browser, navigate to the 2Do folder under 'Apps', and manually delete all the files and folders you find there.");
                            return false;
                        }

                        lastError = new SyncException("Could not add task to Dropbox: " + e.toString(), e);
                        return false;
                    }

                    parentTaskInserts++;

                    if (Log.debugEnabled)
                        Log.debug("SYNC", " [2Do > Dropbox] Successfully uploaded local Task '" + sTask.getTitle() + "' with UID: " + sTask.getId() + ", Rev: " + webDAVFile.revision + ", Path: " + webDAVFile.path);

                    sTask.setWebDavRev(webDAVFile.revision.toString());
                    sTask.setSyncStatus(2);
                    sTask.save(dao.getEntityManager());

                    // Image and audio go up after the task file. The update path passes true, so
                    // attachments already at status 2 are not sent again.
                    uploadAttachments(props, sTask, false);

                    // uploadAttachments reports failure only through lastError, so the run is
                    // stopped here when it is set.
                    if (lastError != null)
                        return false;

                    webDAVFile = null;
                    props = null;
                } else if ((localUpdates) && (sTask.getSyncStatus() == 3) && (!sTask.isDeleted())) {

                    if (sTask.isStub())
                        dao.inflateTask(sTask, true);

                    WebDAVFileContents propsList = sTask.getSyncablePropertiesForWebDAVWithOP("u", dao);

                    if (Log.debugEnabled)
                        Log.debug("SYNC", "   Local task changed: " + sTask.getTitle() + ", will update server");
                    WebDAVFileMetaData webDAVFile = null;
                    try {
                        webDAVFile = connection.uploadFileWithObject(propsList, "tod", null);
                    } catch (WebDAVException e) {
                        e.printStackTrace();

                        Log.error("SYNC", "Could not update task to remote server: " + e.toString());
                        if (e.statusCode == 409) {
                            lastError = new Exception("Dropbox is currently not reachable, please try again later");
                            return false;
                        } else if (e.statusCode == 507) {
                            lastError = new Exception("Your Dropbox account has run out of space. Please free up some space on www.dropbox.com to continue sync.");
                            return false;
                        } else if (e.statusCode == 406) {
                            lastError = new Exception("There are currently too many files stored in Dropbox for 2Do to be able to delete automatically before it proceeds. Please launch Dropbox.com in a browser, navigate to the 2Do folder under 'Apps', and manually delete all the files and folders you find there.");
                            return false;
                        }

                        lastError = new SyncException("Failed to upload file to Dropbox: " + e.toString(), e);
                        return false;
                    }
                    parentTaskUpdates++;

                    if (Log.debugEnabled)
                        Log.debug("SYNC", " [2Do > Dropbox] Successfully updated server task '" + sTask.getTitle() + "' with UID: " + sTask.getId() + ", Rev: " + webDAVFile.revision);
                    sTask.setWebDavRev(webDAVFile.revision.toString());
                    sTask.setSyncStatus(2);
                    sTask.save(dao.getEntityManager());

                    uploadAttachments(propsList, sTask, true);

                    if (lastError != null)
                        return false;

                    webDAVFile = null;
                    propsList = null;
                } else if ((localDeletes) && (sTask.isDeleted()) && (!merging)) {
                    try {
                        // The task's remote key is rebuilt from its list id, parent id and own id.
                        // A 404 means the file is already gone, and the deletion continues.
                        connection.deleteArbitraryFile(WebDAVFileMetaData.buildFileKey("u", sTask.getTaskListID(), sTask.getParentTaskID(), sTask.getId(), "tod"), "tod");
                    } catch (WebDAVException e) {
                        e.printStackTrace();
                        Log.error("SYNC", "Trying to delete files at path matching " + String.format("_i_%s", sTask.getId()) + ", got error: " + e.toString());

                        if (e.statusCode != 404) {
                            lastError = e;
                            return false;
                        }
                    }

                    // Attachment files are deleted on a best-effort basis; their errors are only
                    // printed.
                    if (sTask.isImageAttached()) {
                        try {
                            connection.deleteArbitraryFile(String.format("%s.%s", sTask.getId(), "tmg"), "tod");
                        } catch (WebDAVException e) {
                            e.printStackTrace();
                        }
                    }

                    if (sTask.isAudioNoteAttached()) {
                        try {
                            connection.deleteArbitraryFile(String.format("%s.%s", sTask.getId(), "tvn"), "tod");
                        } catch (WebDAVException e) {
                            e.printStackTrace();
                        }
                    }

                    toDelete.add(sTask);
                    parentTaskDeletes++;
                }
                currentTask++;
            }

            // Local deletions happen here, after the loop over the task cache has finished.
            for (Task task : toDelete)
                dao.deleteTask(task, true, false);

            // Remote counts are assigned, not added.
            result.remoteAdded = parentTaskInserts;
            result.remoteUpdated = parentTaskUpdates;
            result.remoteDeleted = parentTaskDeletes;

            updateProgress(75, 2, 100, progressStage, 25);
            Log.info("SYNC", "[2Do > Dropbox] Added Tasks [" + parentTaskInserts + "], Updated Tasks [" + parentTaskUpdates + "], Deleted Tasks [" + parentTaskDeletes + "]");
        } else {
            updateProgress(75, 2, 100, progressStage, 25);
        }

        // Releases the task cache; taskLists stays until cleanupSyncData.
        this.tasks = null;

        taskDelta = null;

        Log.debug("SYNC", "ENDED Syncing Tasks");
        return true;
    }

    /**
     * Reconciles locations with the "loc" folder in the same pull-then-push pattern as syncTags.
     * It matches names through the locationname key and accepts only update entries from the
     * server. It also uses the same progress band as syncTags.
     */
    private boolean syncLocations(SyncFeedbackReceiver feedbackReceiver) {

        if (Log.debugEnabled)
            Log.debug("SYNC", "STARTED Syncing Locations");

        feedbackReceiver.onSyncProgress((int) this.progress, syncMode == 1 ? null : "Syncing locations...");

        boolean replaceLocal = this.replaceLocal;

        // Same status meanings as the other stages, all forced false when replacing local data.
        boolean localInserts = !replaceLocal && dao.hasLocationChanges(1, false);
        boolean localUpdates = !replaceLocal && dao.hasLocationChanges(3, false);
        boolean localDeletes = !replaceLocal && dao.hasLocationChanges(3, true);
        boolean upload = (localInserts || merging);

        if (!merging)
            if ((syncMode == 1) && (!localInserts)) {
                if (Log.debugEnabled)
                    Log.debug("SYNC", "Skipping adding locations to WebDAV, no new list to add");
                upload = false;
            }

        if (Log.debugEnabled)
            Log.debug("SYNC", "Local Location Stats: Added [" + localInserts + "] Modified [" + localUpdates + "] Deleted [" + localDeletes + "]");

        locationDelta = new ArrayList<WebDAVFileMetaData>();
        if (!merging) {
            try {
                // Fetched only when not merging; a 409 becomes a readable message and any failure
                // stops the run.
                locationDelta = connection.getDeltaFileList("loc", syncState.getDropboxDelta(), "loc", true, false);
                if (locationDelta != null) {
                    if (Log.debugEnabled)
                        Log.debug("SYNC", "Downloaded Delta, Count: " + locationDelta.size());
                }
            } catch (WebDAVException e) {
                e.printStackTrace();
                Log.error("SYNC", "Could not get delta for path: loc");
                lastError = e;
                if (e.statusCode == 409) {
                    lastError = new Exception("Dropbox is currently not reachable, please try again later");
                }
                return false;
            }
        }

        locations = null;
        // Loads the locations only when one of the loops below will run; both loops need this
        // cache.
        if ((!upload) && (!localUpdates) && (!localDeletes || merging) && locationDelta.size() <= 0
                && !merging) {
            if (Log.debugEnabled)
                Log.info("SYNC", "Will ignore getting local locations as nothing changed locally or remotely");
        } else {
            locations = dao.getLocations(true);
            if (Log.debugEnabled) {
                for (Location location : locations)
                    Log.debug("SYNC", "     local location: " + location.getTitle() + "   [sync: " + location.getSyncStatus() + ",  deleted: " + location.isDeleted() + "]");
            }
        }

        if (upload || localUpdates || (localDeletes && (!merging)) || locationDelta.size() > 0
                || merging || locationDelta.size() > 0 || merging)
            flushCaches();

        int curBatch = 0;

        if ((!merging) && (locationDelta.size() > 0)) {
            if (Log.debugEnabled)
                Log.debug("SYNC", "[Dropbox > 2Do] Pulling Location changes");

            List<String> deletedLists = new ArrayList<String>();

            int parentTaskInserts = 0;
            int parentTaskUpdates = 0;
            int parentTaskDeletes = 0;

            List<WebDAVFileMetaData> tmpDelta = new ArrayList<WebDAVFileMetaData>(locationDelta);
            double curFile = 1;
            for (WebDAVFileMetaData webDAVFile : tmpDelta) {
                if (Log.debugEnabled)
                    Log.debug("SYNC", "  checking webdav file: " + webDAVFile.fileName.toString() + ", modified: " + webDAVFile.modifiedDate + ", was deleted: " + webDAVFile.deleted);

                double progress = (curFile * 100) / tmpDelta.size();
                // Shares the tags band of 5 points from 15, so this stage's bar moves over the
                // same range as syncTags.
                updateProgress(5, 2, progress, 1, 15);

                int filePercent = (int) ((curFile * 100) / locationDelta.size());
                if ((filePercent % 4) == 0)
                    feedbackReceiver.onSyncProgress((int) this.progress, syncMode == 1 ? null : String.format(Locale.getDefault(), "%s: %d%%", "Syncing Locations: Dropbox > 2Do", filePercent));

                if ((webDAVFile.deleted) && (!replaceLocal)) {
                    Location location = findLocationById(webDAVFile.uid.toString());
                    if (deletedLists.contains(webDAVFile.uid.toString())) {
                        Log.info("SYNC", "Ignoring deletion request from older devices: " + webDAVFile.uid.toString());
                        continue;
                    }

                    if (location == null) {
                        Log.info("SYNC", "Dropbox requested we remove location [" + webDAVFile.uid.toString() + "], no such list found locally, ignoring as this is a cached request.");
                        continue;
                    }

                    // Locations are detached from tasks before deletion, then dropped from the
                    // cache.
                    dao.removeLocationFromTasks(location, false);
                    dao.deleteLocation(location, false, true, true);
                    locations.remove(location);
                    parentTaskDeletes++;
                    curBatch++;
                    if (curBatch >= 500) {
                        if ((this.replaceLocal) || (replaceLocal))
                            System.gc();
                        curBatch = 0;
                    }
                } else if ((!webDAVFile.deleted) && (webDAVFile.opType.toString().equals("u"))) {
                    Location location = findLocationById(webDAVFile.uid.toString());
                    WebDAVFileContents fc = null;
                    boolean revisionMatch = false;
                    // Unknown uid: download first to read the name, then adopt a same-named
                    // location or create a new one.
                    if (location == null) {
                        fc = downloadContents(webDAVFile, "loc");
                        if (fc == null)
                            if (lastError != null) {
                                Log.error("SYNC", String.format("could not loadAllColumns details for location: %s", lastError.toString()));
                                return false;
                            }

                        if (fc == null) {
                            Log.error("SYNC", String.format("Error, could NOT loadAllColumns details for location: %s", webDAVFile.path));
                            continue;
                        }

                        Location otherLocation = null;

                        if (!replaceLocal) {
                            // Matches by the locationname key, ignoring case, unless replacing
                            // local data.
                            otherLocation = findLocationByTitle(fc.data.objectForKey("locationname").toString());
                            if (Log.debugEnabled)
                                Log.debug("SYNC", "[webDAVLocation.OpType: " + webDAVFile.opType + "] does 2Do Contain a location with the same name? " + (otherLocation != null));
                        }

                        if (otherLocation != null) {
                            Log.info("SYNC", "  Warning! We're trying to add a location that clashes with one we already have, we'll be repacing our local list with the one we just retrieved: [Name: " + otherLocation.getTitle() + "], [UID: " + otherLocation.getId() + "] [Sync Status: " + otherLocation.getSyncStatus() + "] [WebDAV Rev: " + otherLocation.getWebDavRev() + "]");
                            location = otherLocation;
                        } else {
                            // New locations go to the end of the display order and are saved at
                            // status 2, so the push phase skips them.
                            Location tempLocation = new Location(true);
                            tempLocation.setInitializing(true);
                            tempLocation.setDisplayOrder(locations.size());
                            tempLocation.setValuesFromSyncableProperties(fc, dao);
                            tempLocation.setSyncStatus(2);
                            tempLocation.setInitializing(false);
                            tempLocation.save(dao.getEntityManager());
                            locations.add(tempLocation);
                            parentTaskInserts++;

                            curBatch++;
                            if (curBatch >= 500) {
                                if ((this.replaceLocal) || (replaceLocal))
                                    System.gc();
                                curBatch = 0;
                            }

                            if (Log.debugEnabled)
                                Log.debug("SYNC", " Added new 2Do location: " + tempLocation.getTitle() + " (uid: " + tempLocation.getId() + ", rev: " + tempLocation.getWebDavRev() + ")");
                        }
                    }

                    if ((location != null) && (!location.isDeleted())) {
                        // An empty local revision counts as a mismatch, so such locations are
                        // refreshed.
                        if (!(TextUtils.isEmpty(location.getWebDavRev())))
                            revisionMatch = location.getWebDavRev().equals(webDAVFile.revision.toString());
                        else
                            revisionMatch = false;

                        if (revisionMatch) {
                            if (Log.debugEnabled)
                                Log.debug("SYNC", "REVISIONS MATCHED, ignoring: " + location.getTitle());
                            deletedLists.add(webDAVFile.uid.toString());
                        } else {
                            if (Log.debugEnabled)
                                Log.debug("SYNC", "Will update 2Do location [" + location.getTitle() + "] as revisions don't match [Local: " + location.getWebDavRev() + ", Remote: " + webDAVFile.revision + "]");

                            if (fc == null) {
                                fc = downloadContents(webDAVFile, "loc");
                                if (fc == null)
                                    if (lastError != null) {
                                        Log.error("SYNC", String.format("could not loadAllColumns details for location: %s", lastError.toString()));
                                        return false;
                                    }

                                if (fc == null) {
                                    Log.error("SYNC", String.format("Error, could NOT loadAllColumns details for location: %s", webDAVFile.path));
                                    continue;
                                }
                            }
                            deletedLists.add(webDAVFile.uid.toString());
                            location.getId();
                            location.setValuesFromSyncableProperties(fc, dao);
                            location.setSyncStatus(2);
                            location.save(dao.getEntityManager());

                            parentTaskUpdates++;
                            curBatch++;
                            if (curBatch >= 500) {
                                if ((this.replaceLocal) || (replaceLocal))
                                    System.gc();
                                curBatch = 0;
                            }
                        }
                    }
                }
                curFile++;
            }

            result.locationsChanged += parentTaskInserts + parentTaskUpdates + parentTaskDeletes;

            updateProgress(5, 2, 100, 1, 15);
            Log.info("SYNC", "[Dropbox > 2Do] Added Locations: " + parentTaskInserts + ", Updated: " + parentTaskUpdates + ", Deleted: " + parentTaskDeletes);
        } else {
            updateProgress(5, 2, 100, 1, 15);
        }

        if ((!replaceLocal) && (upload || localUpdates || (localDeletes && (!merging)) || merging)) {
            if (Log.debugEnabled)
                Log.debug("SYNC", "[2Do > Dropbox] Uploading Location modifications...");
            feedbackReceiver.onSyncProgress((int) this.progress, syncMode == 1 ? null : "Syncing Locations: 2Do > Dropbox");

            double currentList = 1;
            int parentTaskUpdates = 0;
            int parentTaskDeletes = 0;
            int parentTaskInserts = 0;

            for (Location location : locations) {

                if ((location.getSyncStatus() == 2) && (!merging))
                    continue;

                double progress = (currentList * 100) / locations.size();
                updateProgress(5, 2, progress, 2, 15);

                int listPercent = (int) ((currentList * 100) / locations.size());
                if ((listPercent % 4) == 0)
                    feedbackReceiver.onSyncProgress((int) this.progress, syncMode == 1 ? null : String.format(Locale.getDefault(), "%s: %d%%", "Syncing Locations: 2Do > Dropbox", listPercent));

                // Same upload rule as the other stages: new rows, any unsynced row in mode 2, or
                // everything while merging.
                if ((upload) && (!location.isDeleted())
                        && ((syncMode == 2)
                        || (location.getSyncStatus() == 1) || merging)) {
                    WebDAVFileContents propsList = location.getSyncablePropertiesForWebDAVWithOP("u", dao);

                    WebDAVFileMetaData webDAVFile;
                    try {
                        // 409, 507 and 406 become readable messages; any other failure becomes a
                        // SyncException.
                        webDAVFile = connection.uploadFileWithObject(propsList, "loc", null);
                    } catch (WebDAVException e) {
                        e.printStackTrace();
                        Log.error("SYNC", "Could not add location to remote server: " + e.toString());
                        if (e.statusCode == 409) {
                            lastError = new Exception("Dropbox is currently not reachable, please try again later");
                            return false;
                        } else if (e.statusCode == 507) {
                            lastError = new Exception("Your Dropbox account has run out of space. Please free up some space on www.dropbox.com to continue sync.");
                            return false;
                        } else if (e.statusCode == 406) {
                            lastError = new Exception("There are currently too many files stored in Dropbox for 2Do to be able to delete automatically before it proceeds. Please launch Dropbox.com in a browser, navigate to the 2Do folder under 'Apps', and manually delete all the files and folders you find there.");
                            return false;
                        }


                        lastError = new SyncException("Could not add location to Dropbox: " + e.toString(), e);
                        return false;
                    }
                    parentTaskInserts++;

                    Log.debug("SYNC", " [2Do > Dropbox] Successfully uploaded local Location '" + location.getTitle() + "' with UID: " + location.getId() + ", Rev: " + webDAVFile.revision);

                    location.setWebDavRev(webDAVFile.revision.toString());
                    location.setSyncStatus(2);
                    location.save(dao.getEntityManager());
                    curBatch++;
                    if (curBatch >= 500) {
                        if ((this.replaceLocal) || (replaceLocal))
                            System.gc();
                        curBatch = 0;
                    }
                } else if ((localUpdates) && (location.getSyncStatus() == 3) && (!location.isDeleted())) {
                    WebDAVFileContents propsList = location.getSyncablePropertiesForWebDAVWithOP("u", dao);

                    if (Log.debugEnabled)
                        Log.debug("SYNC", "   Local location changed: " + location.getTitle() + ", will update server");
                    WebDAVFileMetaData webDAVFile;
                    try {
                        webDAVFile = connection.uploadFileWithObject(propsList, "loc", null);
                    } catch (WebDAVException e) {
                        e.printStackTrace();
                        Log.error("SYNC", "Could not update location to remote server: " + e.toString());
                        if (e.statusCode == 409) {
                            lastError = new Exception("Dropbox is currently not reachable, please try again later");
                            return false;
                        } else if (e.statusCode == 507) {
                            lastError = new Exception("Your Dropbox account has run out of space. Please free up some space on www.dropbox.com to continue sync.");
                            return false;
                        } else if (e.statusCode == 406) {
                            lastError = new Exception("There are currently too many files stored in Dropbox for 2Do to be able to delete automatically before it proceeds. Please launch Dropbox.com in a browser, navigate to the 2Do folder under 'Apps', and manually delete all the files and folders you find there.");
                            return false;
                        }

                        lastError = new SyncException("Could not add location to Dropbox: " + e.toString(), e);
                        return false;
                    }
                    parentTaskUpdates++;

                    Log.debug("SYNC", " [2Do > Dropbox] Successfully updated server location '" + location.getTitle() + "' with UID: " + location.getId() + ", Rev: " + webDAVFile.revision.toString());
                    location.setWebDavRev(webDAVFile.revision.toString());
                    location.setSyncStatus(2);
                    location.save(dao.getEntityManager());
                    curBatch++;
                    if (curBatch >= 500) {
                        if ((this.replaceLocal) || (replaceLocal))
                            System.gc();
                        curBatch = 0;
                    }
                } else if ((localDeletes) && (location.isDeleted()) && (!merging)) {
                    // Sent using buildFileKey with the location id. 409 and 406 get messages and
                    // anything else aborts as a SyncException, in every case before the local row
                    // is removed.
                    try {
                        connection.deleteArbitraryFile(WebDAVFileMetaData.buildFileKey("u", null, null, location.getId(), "loc"), "loc");
                    } catch (WebDAVException e) {
                        e.printStackTrace();
                        Log.error("SYNC", e.toString());
                        if (e.statusCode == 409) {
                            lastError = new Exception("Dropbox is currently not reachable, please try again later");
                            return false;
                        } else if (e.statusCode == 406) {
                            lastError = new Exception("There are currently too many files stored in Dropbox for 2Do to be able to delete automatically before it proceeds. Please launch Dropbox.com in a browser, navigate to the 2Do folder under 'Apps', and manually delete all the files and folders you find there.");
                            return false;
                        }

                        lastError = new SyncException("Could not delete files from Dropbox: " + e.toString(), e);
                        return false;
                    }

                    // Removed locally only after the server deletion succeeded.
                    dao.deleteLocation(location, true, true, false);

                    parentTaskDeletes++;
                    curBatch++;
                    if (curBatch >= 500) {
                        if ((this.replaceLocal) || (replaceLocal))
                            System.gc();
                        curBatch = 0;
                    }
                }
                currentList++;
            }
            result.locationsChanged += parentTaskInserts + parentTaskUpdates + parentTaskDeletes;

            updateProgress(5, 2, 100, 2, 15);
            Log.info("SYNC", "[2Do > Dropbox] Added Locations [" + parentTaskInserts + "], Updated Locations [" + parentTaskUpdates + "], Deleted Locations [" + parentTaskDeletes + "]");
        } else {
            updateProgress(5, 2, 100, 2, 15);
        }

        locations = null;
        locationDelta = null;

        if (Log.debugEnabled)
            Log.debug("SYNC", "ENDED Syncing Locations");
        return true;
    }

    /**
     * First stage of every run. It prepares dao data, checks and possibly takes the sync lock,
     * applies the merge or replace choice, and runs syncListGroups. It then reconciles lists with
     * the "col" folder, mapping server files with special-list flags onto local system lists.
     * System lists are never deleted from the server.
     */
    private boolean syncLists(SyncFeedbackReceiver feedbackReceiver) {
        if (Log.debugEnabled)
            Log.info("SYNC", "STARTED Syncing Lists");

        // Runs dao.prepareData only on this instance's first sync.
        if (!dataPrepared) {
            dao.prepareData();
            dataPrepared = true;
        }
        feedbackReceiver.onSyncProgress((int) this.progress, syncMode == 1 ? null : "Syncing devices...");

        if (Log.debugEnabled)
            Log.debug("SYNC", "Get current lock file...");
        WebDAVFileMetaData currentLock = null;

        try {
            // Reads the current lock file before anything changes. 401 means the account isn't
            // linked, 409 means unreachable, and any other failure stops with a retry message.
            currentLock = connection.getCurrentLockFile();
        } catch (WebDAVException e) {
            Log.error("SYNC", "Could not get current lock file: " + e.toString());
            e.printStackTrace();
            if (e.statusCode == 401) {
                lastError = new Exception("Dropbox account is not linked, please re-link from Sync Preferences");
                return false;
            } else if (e.statusCode == 409) {
                lastError = new Exception("Dropbox is currently not reachable, please try again later");
                return false;
            }

            lastError = new Exception("Could not obtain sync lock, please try again in a little while: " + e.toString());
            return false;
        }

        if (currentLock != null)
            Log.info("SYNC", "Found Current Lock File: " + currentLock.fileName + "  UID: " + currentLock.uid + "  Current Device: NO_UID_FOUND");
        else
            Log.info("SYNC", "No lock file currently found");

        Date now = new Date();
        // Another device holds the lock when its uid isn't NO_UID_FOUND and it is more than 0 and
        // less than 240 seconds old. With now at 10,000 s and a lock stamped 9,900 s the age is
        // 100, so the run stops with ANOTHER_DEVICE_SYNCING; any other age is ignored.
        if ((currentLock != null)
                && (!currentLock.uid.toString().equals("NO_UID_FOUND"))
                && ((now.getTime() / 1000) - currentLock.timestamp < 240)
                && ((now.getTime() / 1000) - currentLock.timestamp > 0)) {
            Log.error("SYNC", "Another device is perfoming sync: " + ((now.getTime() / 1000) - currentLock.timestamp));
            lastError = new SyncException("Please try again later, another device is currently performing sync");
            ((SyncException) lastError).setErrorType(SyncErrorType.ANOTHER_DEVICE_SYNCING);
            return false;
        }

        // A lock with uid NO_UID_FOUND is treated as one left behind by this device and deleted; a
        // failed deletion is only logged.
        if ((currentLock != null) && (currentLock.uid.toString().equals("NO_UID_FOUND"))) {
            Log.info("SYNC", "Found previous sync lock for this device, sync possibly did not complete, replacing: " + currentLock.path);
            try {
                connection.deleteArbitraryFile(currentLock.path.toString(), null);
            } catch (WebDAVException e) {
                Log.error("SYNC", "Count not unlock directory: " + e.toString());
                e.printStackTrace();
            }
        }

        feedbackReceiver.onSyncProgress((int) this.progress, syncMode == 1 ? null : "Checking sync state...");

        // Only the merge path takes a lock, written with NO_UID_FOUND, and unlockDirectory removes
        // it. 409, 507 and 406 get messages; other errors end as COULD_NOT_OBTAIN_SYNC_LOCK.
        if (mergeFromServer) {
            try {
                if (Log.debugEnabled)
                    Log.debug("SYNC", "Locking directory for sync...");
                lockFile = connection.lockDirectory("NO_UID_FOUND");
            } catch (WebDAVException e) {
                Log.error("SYNC", "Count not lock directory: " + e.toString());
                e.printStackTrace();
                if (e.statusCode == 409) {
                    lastError = new Exception("Dropbox is currently not reachable, please try again later");
                    return false;
                } else if (e.statusCode == 507) {
                    lastError = new Exception("Your Dropbox account has run out of space. Please free up some space on www.dropbox.com to continue sync.");
                    return false;
                } else if (e.statusCode == 406) {
                    lastError = new Exception("There are currently too many files stored in Dropbox for 2Do to be able to delete automatically before it proceeds. Please launch Dropbox.com in a browser, navigate to the 2Do folder under 'Apps', and manually delete all the files and folders you find there.");
                    return false;
                }

                lastError = new SyncException("Could not obtain a sync lock, please try again later: " + e.toString(), e);
                ((SyncException) lastError).setErrorType(SyncErrorType.COULD_NOT_OBTAIN_SYNC_LOCK);
                return false;
            }

            if (Log.debugEnabled)
                Log.info("SYNC", "New Lock file: " + (lockFile == null ? "NO LOCK FILE CREATED" : lockFile.path));

            if (Log.debugEnabled)
                Log.debug("SYNC", "dropboxAPI.getDeviceUUID(): NO_UID_FOUND");
        }

        // Reset every run; only the merge path below sets it again.
        merging = false;

        double segments;
        double curFile;
        // Merge: progress uses 3 segments, the result is marked as a full sync, and local sync
        // data is reset. The six remote folders are then deleted, so every stage uploads all local
        // rows.
        if (mergeFromServer) {
            segments = 3;

            feedbackReceiver.onSyncProgress((int) this.progress, syncMode == 1 ? null : "Preparing to merge...");

            result.fullSync = true;
            merging = true;

            dao.resetSyncData(true, false, true);

            List<String> folderList = new ArrayList<String>();
            folderList.add("cal");
            folderList.add("col");
            folderList.add("cag");
            folderList.add("cat");
            folderList.add("loc");
            folderList.add("tod");

            curFile = 1;
            for (String folder : folderList) {
                // One progress step per folder. The third of six gives 50 percent, and
                // updateProgress(5, 3, 50, 1, 5) = ceil(50/3 × 0.05 + 5) = ceil(5.83) = 6.
                updateProgress(5, 3, (curFile * 100) / folderList.size(), 1, 5);

                try {
                    // A folder is deleted only if it exists. Any error stops the run, with
                    // readable messages for 409, 507 and 406.
                    if (connection.folderExists(folder)) {
                        Log.info("SYNC", "Deleting '" + folder + "'");
                        connection.deleteFolder(folder);
                    }
                } catch (WebDAVException e) {
                    e.printStackTrace();
                    Log.error("SYNC", "Trying to delete folder: " + e.toString());
                    lastError = e;
                    if (e.statusCode == 409) {
                        lastError = new Exception("Dropbox is currently not reachable, please try again later");
                        return false;
                    } else if (e.statusCode == 507) {
                        lastError = new Exception("Your Dropbox account has run out of space. Please free up some space on www.dropbox.com to continue sync.");
                        return false;
                    } else if (e.statusCode == 406) {
                        lastError = new Exception("There are currently too many files stored in Dropbox for 2Do to be able to delete automatically before it proceeds. Please launch Dropbox.com in a browser, navigate to the 2Do folder under 'Apps', and manually delete all the files and folders you find there.");
                    }
                    return false;
                }
                curFile++;
            }

        } else {
            // Replace: every local list group, list, task, tag, tag group and location is deleted
            // and sync data reset before pulling. syncState is reloaded after the reset so later
            // stages read the current record.
            if (replaceLocal) {
                result.fullSync = true;

                dao.deleteAllListGroups(true, false);
                dao.deleteAllTaskLists(true, false, false);
                dao.deleteAllTasks(true, false);
                dao.deleteAllTags(false);
                dao.deleteAllTagGroups(false);
                dao.deleteAllLocations(true, false);
                dao.resetSyncData(true, false, true);

                syncState = A2DOApplication.getTodoDAO().getLastSyncState(SyncType.DROPBOX);
            }
            // Incremental and replace runs use 2 progress segments, and curFile starts at 1 for
            // the list loop.
            segments = 2;
            curFile = 1;
        }

        // When a merge or replace step already ran, that work counts as the first stage. With 2
        // segments, updateProgress(5, 2, 100, 2, 5) gives ceil((2.5 + 50) × 0.05 + 5) =
        // ceil(7.625) = 8, and the list pull reports as stage 2.
        double progressStage;
        if (!mergeFromServer && !replaceLocal)
            progressStage = 1;
        else {
            progressStage = 2;
            updateProgress(5, segments, 100, 2, 5);
        }

        // List groups are reconciled first. That call also reads the cursor saved at the end and
        // detects server resets, so a failure there stops the run before any list work.
        if (!syncListGroups(feedbackReceiver))
            return false;

        boolean replaceLocal = this.replaceLocal;

        // Same status meanings as the other stages, queried on lists and forced false when
        // replacing local data.
        boolean localInserts = (!replaceLocal) && dao.hasListsWithStatus(1, false);
        boolean localUpdates = (!replaceLocal) && dao.hasListsWithStatus(3, false);
        boolean localDeletes = (!replaceLocal) && dao.hasListsWithStatus(3, true);
        boolean upload = (localInserts || merging);

        if ((syncMode == 1) && (!localInserts) && (!merging)) {
            if (Log.debugEnabled)
                Log.debug("SYNC", "Skipping adding lists to WebDAV, no new list to add");
            upload = false;
        }

        Log.info("SYNC", "Local Stats: Added [" + localInserts + "] Modified [" + localUpdates + "] Deleted [" + localDeletes + "], Is Replacing Local Data: [" + replaceLocal + "]");

        feedbackReceiver.onSyncProgress((int) this.progress, syncMode == 1 ? null : "Gathering meta data... please wait");

        if (!merging) {
            try {
                // Fetched only when not merging; a 409 is replaced by a readable message and any
                // failure stops the run.
                listDelta = connection.getDeltaFileList("col", syncState.getDropboxDelta(), "col", true, false);

            } catch (WebDAVException e) {
                e.printStackTrace();
                Log.error("SYNC", "Could not get delta for path: col");
                lastError = e;
                if (e.statusCode == 409) {
                    lastError = new Exception("Dropbox is currently not reachable, please try again later");
                }
                return false;
            }

            if (Log.debugEnabled)
                Log.debug("SYNC", "Downloaded Delta, Count: " + listDelta.size());
        }

        // A null delta or a merge leaves an empty list, so the pull loop doesn't run.
        if ((listDelta == null) || (merging))
            listDelta = new ArrayList<WebDAVFileMetaData>();

        if (Log.debugEnabled)
            for (WebDAVFileMetaData file : listDelta)
                Log.debug("SYNC", "    DEBUG: Modified WebDAV list file: " + file.path + " (" + file.fileName + "), Rev: " + file.revision);

        Log.info("SYNC", "Total changes on server for lists: " + listDelta.size());

        // Loads taskLists only when one of the loops below will run; the cache is then reused by
        // syncTasks.
        if ((!upload) && (!localUpdates) && (!localDeletes || merging) && listDelta.size() <= 0
                && (!merging)) {
            Log.info("SYNC", "Will ignore getting local list as nothing changed locally or remotely");
        } else
            loadTaskLists();

        if (upload || localUpdates || (localDeletes && (!merging)) || listDelta.size() > 0
                || merging || listDelta.size() > 0 || merging)
            flushCaches();

        int curBatch = 0;
        double uploadStage;

        if (!merging && (listDelta.size() > 0)) {

            Log.info("SYNC", "[Dropbox > 2Do] Pulling List changes");

            // List ids applied or found up to date in this pass; later deletion entries for them
            // are skipped.
            List<String> deletedLists = new ArrayList<String>();

            // Lowercased titles of local lists already matched to a server file in this pass, used
            // to spot a second file resolving to the same list.
            List<String> processedLists = new ArrayList<String>();

            int parentTaskInserts = 0;
            int parentTaskUpdates = 0;
            int parentTaskDeletes = 0;

            List<WebDAVFileMetaData> tmpDelta = new ArrayList<WebDAVFileMetaData>(listDelta);
            for (WebDAVFileMetaData webDAVFile : tmpDelta) {
                Log.debug("SYNC", "  checking webdav file: " + webDAVFile.fileName + ", modified: " + webDAVFile.modifiedDate + ", was deleted: " + webDAVFile.deleted);

                // With 8 files the 4th gives 50 percent, and updateProgress(5, 2, 50, 1, 5) =
                // ceil(25 × 0.05 + 5) = ceil(6.25) = 7.
                double progress = (curFile * 100) / tmpDelta.size();
                updateProgress(5, segments, progress, progressStage, 5);

                int filePercent = (int) ((curFile * 100) / tmpDelta.size());

                if ((filePercent % 4) == 0)
                    feedbackReceiver.onSyncProgress((int) this.progress, syncMode == 1 ? null : String.format(Locale.getDefault(), "%s: %d%%", "Syncing Lists: Dropbox > 2Do", filePercent));

                if ((webDAVFile.deleted) && (!replaceLocal)) {
                    // List entries are keyed by listId, not uid, both here and in the update
                    // branch.
                    TaskList list = findListById(webDAVFile.listId.toString());
                    if ((list != null) && (list.isSkipFromSync())) {
                        Log.info("SYNC", "Will ignore deleting a list which has been marked not to sync: " + list.getTitle());
                        continue;
                    }

                    if (deletedLists.contains(webDAVFile.listId.toString())) {
                        Log.info("SYNC", "Ignoring deletion request from older devices: " + webDAVFile.listId.toString());
                        continue;
                    }

                    if (list == null) {
                        Log.info("SYNC", "Dropbox requested we remove list [" + webDAVFile.listId.toString() + "], no such list found locally, ignoring as this is a cached request.");
                        continue;
                    }

                    Log.info("SYNC", "Deleting list from 2Do: " + list.getTitle() + " (uid: " + list.getId() + "), as it deleted from Dropbox");
                    // System lists are never deleted by the server, even after the log line above.
                    if (SystemListUtils.isSystemList(list))
                        continue;

                    list.setDeleted(true);
                    dao.deleteTaskList(list, true, true);
                    taskLists.remove(list);

                    parentTaskDeletes++;
                    curBatch++;
                    if (curBatch >= 500) {
                        if ((this.replaceLocal) || (replaceLocal))
                            System.gc();
                        curBatch = 0;
                    }

                } else if ((!webDAVFile.deleted) && (webDAVFile.opType.toString().equals("u"))) {
                    TaskList list = findListById(webDAVFile.listId.toString());
                    WebDAVFileContents fc = null;
                    boolean revisionMatch = false;
                    boolean clashFound = false;

                    // Unknown list id: the file is downloaded so it can be matched by title or by
                    // its special-list flags.
                    if (list == null) {
                        fc = downloadContents(webDAVFile, "col");
                        if (fc == null)
                            if (lastError != null) {
                                Log.error("SYNC", String.format("could not load details for list: %s", lastError.toString()));
                                return false;
                            }

                        if (fc == null) {
                            Log.error("SYNC", String.format("Error, could NOT loadAllColumns details for list: %s", webDAVFile.path));
                            continue;
                        }

                        TaskList otherList = null;

                        // Title matching compares lowercased titles and is skipped when replacing
                        // local data.
                        if (!replaceLocal)
                            otherList = findListByTitle(fc.data.objectForKey("title").toString());

                        // Each special-list flag defaults to false. A missing key, or a value that
                        // can't be read as a boolean, throws, and the exception is dropped.
                        boolean isTFOrSFCal = false;
                        try {
                            isTFOrSFCal = fc.data.objectForKey("starred").boolValue();
                        } catch (Exception ignored) {
                        }

                        boolean isDoneCal = false;
                        try {
                            isDoneCal = fc.data.objectForKey("donecal").boolValue();
                        } catch (Exception ignored) {
                        }

                        boolean isSFCal = false;
                        try {
                            isSFCal = fc.data.objectForKey("isscheduled").boolValue();
                        } catch (Exception ignored) {
                        }

                        boolean isTFCal = false;
                        try {
                            isTFCal = fc.data.objectForKey("istodaycal").boolValue();
                        } catch (Exception ignored) {
                        }

                        boolean isAllCal = false;
                        try {
                            isAllCal = fc.data.objectForKey("isallcal").boolValue();
                        } catch (Exception ignored) {
                        }

                        boolean isUnfiledCal = false;
                        try {
                            isUnfiledCal = fc.data.objectForKey("isinboxcal").boolValue();
                        } catch (Exception ignored) {
                        }

                        boolean isFocusList = false;

                        // The first true flag in the order tested replaces any title match with a
                        // local system list found by one of the finders below, and marks the file
                        // as a focus list.
                        if (isTFOrSFCal) {
                            isFocusList = true;
                            otherList = findTodayList();
                        } else if (isDoneCal) {
                            isFocusList = true;
                            otherList = findInboxList();
                        } else if (isSFCal) {
                            isFocusList = true;
                            otherList = findScheduledList();
                        } else if (isTFCal) {
                            isFocusList = true;
                            otherList = findAllTasksList();
                        } else if (isAllCal) {
                            isFocusList = true;
                            otherList = findUnfiledList();
                        } else if (isUnfiledCal) {
                            isFocusList = true;
                            otherList = findFlaggedList();
                        }

                        if (Log.debugEnabled)
                            Log.debug("SYNC", "[webDAVList.OpType: " + webDAVFile.opType.toString() + "] does 2Do Contain a list with the same name? " + (otherList != null) + " name: " + otherList);

                        // A second server file resolving to the same local list (same lowercased
                        // title) is treated as a duplicate, and its files are deleted remotely. A
                        // delete error is only logged, and the file is still applied to that list
                        // below.
                        if (otherList != null && processedLists.contains(otherList.getTitle().toLowerCase())) {
                            Log.info("SYNC", "The dropbox record for this list has already been processed. Appears to be a duplicate from another device using the old format. We have no choice but to delete this file for the list: " + otherList.getTitle());
                            try {
                                connection.deleteFilesMatching(webDAVFile.fileName.toString(), "col");
                            } catch (WebDAVException e) {
                                e.printStackTrace();
                                Log.error("SYNC", "Trying to delete files at path matching " + webDAVFile.fileName.toString() + ", got error: " + e.toString());
                            }
                        } else if (otherList != null)
                            processedLists.add(otherList.getTitle().toLowerCase());

                        // A match is updated in place; clashFound later lets the list's stored id
                        // be changed to the server's.
                        if (otherList != null) {
                            Log.info("SYNC", "  Warning! We're trying to add a list that clashes with one we already have, we'll be replacing our local list with the one we just retrieved: [Title: " + otherList.getTitle() + "], [UID: " + otherList.getId() + "] [Sync Status: " + otherList.getSyncStatus() + "] [WebDAV Rev: " + otherList.getWebDavRev() + "] [Is Focus: " + isFocusList + "]");
                            list = otherList;
                            clashFound = true;
                        } else {
                            // A new list gets a random colour, then the server values. A system
                            // list built this way is dropped rather than saved.
                            TaskList tempList = new TaskList(true);
                            tempList.setInitializing(true);
                            tempList.setRandomNewColor(context);
                            tempList.setValuesFromSyncableProperties(fc, dao);

                            if (SystemListUtils.isSystemList(tempList)) {
                                Log.error("SYNC", "Got a focus List from the Server, will ignore");
                                continue;
                            }

                            if (TextUtils.isEmpty(tempList.getWebDavRev()))
                                Log.error("SYNC", "Did NOT get Dropbox Revision for: " + tempList.getTitle());

                            tempList.setSyncStatus(2);
                            tempList.setInitializing(false);
                            tempList.save(dao.getEntityManager());
                            taskLists.add(tempList);
                            parentTaskInserts++;

                            curBatch++;
                            if (curBatch >= 500) {
                                if ((this.replaceLocal) || (replaceLocal))
                                    System.gc();

                                curBatch = 0;
                            }

                            Log.debug("SYNC", " Added new 2Do List: " + tempList.getTitle() + " (uid: " + tempList.getId() + ", rev: " + tempList.getWebDavRev() + ")");
                            // Cleared so the revision block below skips the list just inserted.
                            list = null;
                        }
                    }

                    if ((list != null) && (!list.isDeleted())) {
                        if (!(TextUtils.isEmpty(list.getWebDavRev())))
                            revisionMatch = list.getWebDavRev().equals(webDAVFile.revision.toString());
                        else
                            revisionMatch = false;

                        // On a revision mismatch the server file is applied, id changes are passed
                        // to the dao, and the loop continues at once. It increments curFile
                        // itself, because the continue skips the increment at the bottom.
                        if (!revisionMatch) {
                            if (Log.debugEnabled)
                                Log.debug("SYNC", "Will update 2Do list [" + list.getTitle() + "] as revisions don't match [Local: " + list.getWebDavRev() + ", Remote: " + webDAVFile.revision + "]");

                            if (fc == null) {
                                fc = downloadContents(webDAVFile, "col");
                                if (fc == null)
                                    if (lastError != null) {
                                        Log.error("SYNC", String.format("could not loadAllColumns details for List: %s", lastError.toString()));
                                        return false;
                                    }

                                if (fc == null) {
                                    Log.error("SYNC", String.format("Error, could NOT loadAllColumns details for list: %s", webDAVFile.path));
                                    continue;
                                }
                            }

                            deletedLists.add(webDAVFile.listId.toString());
                            String originalUID = list.getId();
                            list.setValuesFromSyncableProperties(fc, dao);
                            if (TextUtils.isEmpty(list.getWebDavRev()))
                                Log.error("SYNC", "Did NOT get Dropbox Revision for: " + list.getTitle());

                            if (Log.debugEnabled)
                                Log.debug("SYNC", "OLD list UID: " + originalUID + ", NEW UID: " + list.getId() + ", Rev: " + list.getWebDavRev());

                            // A title or flag match whose id differs from the server's has its
                            // stored id replaced first.
                            if (clashFound)
                                if (!originalUID.equals(list.getId()))
                                    dao.updateTaskListId(list, originalUID);

                            // Any id change, except on system lists, also re-points references
                            // from the old id.
                            if ((!originalUID.equals(list.getId())) && (!SystemListUtils.isSystemList(list)))
                                dao.updateTaskListReferences(list, originalUID);

                            list.setSyncStatus(2);
                            list.save(dao.getEntityManager());

                            parentTaskUpdates++;
                            curBatch++;
                            if (curBatch >= 500) {
                                if ((this.replaceLocal) || (replaceLocal))
                                    System.gc();
                                curBatch = 0;
                            }
                            curFile++;
                            continue;
                        }
                    }

                    // Matching revisions need no download; the id is recorded so later deletion
                    // entries are skipped.
                    if (revisionMatch) {
                        if (Log.debugEnabled)
                            Log.debug("SYNC", "REVISIONS MATCHED, ignoring: " + list.getTitle() + ", UID: " + webDAVFile.listId.toString());
                        deletedLists.add(webDAVFile.listId.toString());
                    } else if ((list != null) && (list.isDeleted()) && Log.debugEnabled) {
                        Log.debug("SYNC", "Local List Deleted, ignoring update: " + list.getTitle());
                    }
                }
                curFile++;
            }

            // List pull counts are assigned to the result; syncListGroups has already added its
            // counts to listsMoved.
            result.listsAdded = parentTaskInserts;
            result.listsUpdated = parentTaskUpdates;
            result.listsDeleted = parentTaskDeletes;

            updateProgress(5, segments, 100, progressStage, 5);
            // Upload progress is reported one stage after the pull.
            uploadStage = progressStage + 1;
            Log.info("SYNC", "[Dropbox > 2Do] Added Lists: " + parentTaskInserts + ", Updated: " + parentTaskUpdates + ", Deleted: " + parentTaskDeletes);
        } else {
            updateProgress(5, segments, 100, progressStage, 5);
            uploadStage = progressStage + 1;
        }

        if ((!replaceLocal) && (upload || localUpdates || (localDeletes && (!merging)) || merging)) {
            if (Log.debugEnabled)
                Log.debug("SYNC", "[2Do > Dropbox] Uploading List modifications...");
            feedbackReceiver.onSyncProgress((int) this.progress, syncMode == 1 ? null : "Syncing Lists: 2Do > Dropbox");

            double currentList = 1;
            int parentTaskUpdates = 0;
            int parentTaskDeletes = 0;
            int parentTaskInserts = 0;

            List<TaskList> deletedLists = new ArrayList<TaskList>();

            // Inbox and all-tasks lists, lists marked skip-from-sync, and synced lists (unless
            // merging) are never sent.
            for (TaskList list : taskLists) {
                if (SystemListUtils.isInboxList(list))
                    continue;

                if (SystemListUtils.isAllList(list))
                    continue;

                if (SystemListUtils.isInboxList(list))
                    continue;

                if (list.isSkipFromSync())
                    continue;

                if ((list.getSyncStatus() == 2) && (!merging))
                    continue;

                double progress = (currentList * 100) / taskLists.size();
                updateProgress(5, segments, progress, uploadStage, 5);

                int listPercent = (int) ((currentList * 100) / taskLists.size());
                if ((listPercent % 4) == 0)
                    feedbackReceiver.onSyncProgress((int) this.progress, syncMode == 1 ? null : String.format(Locale.getDefault(), "%s: %d%%", "Syncing Lists: 2Do > Dropbox", listPercent));

                if ((upload) && (!list.isDeleted())
                        && ((syncMode == 2)
                        || (list.getSyncStatus() == 1) || merging)) {
                    // Same upload rule as the other stages; the list is also marked dirty before
                    // saving its new revision.
                    WebDAVFileContents propsList = list.getSyncablePropertiesForWebDAVWithOP("u", dao);

                    WebDAVFileMetaData webDAVFile = null;
                    try {
                        webDAVFile = connection.uploadFileWithObject(propsList, "col", null);
                    } catch (WebDAVException e) {
                        e.printStackTrace();

                        Log.error("SYNC", "Could not add list to remote server: " + e.toString());

                        lastError = new SyncException("Could not add list to Dropbox: " + e.toString(), e);
                        if (e.statusCode == 409) {
                            lastError = new Exception("Dropbox is currently not reachable, please try again later");
                            return false;
                        } else if (e.statusCode == 507) {
                            lastError = new Exception("Your Dropbox account has run out of space. Please free up some space on www.dropbox.com to continue sync.");
                            return false;
                        }

                        return false;
                    }
                    parentTaskInserts++;

                    if (Log.debugEnabled)
                        Log.debug("SYNC", " [2Do > Dropbox] Successfully uploaded Local list '" + list.getTitle() + "' with UID: " + list.getId() + ", Rev: " + webDAVFile.revision);

                    list.setWebDavRev(webDAVFile.revision.toString());
                    list.setSyncStatus(2);
                    list.setDirty();
                    list.save(dao.getEntityManager());
                    curBatch++;
                    if (curBatch >= 500) {
                        if ((this.replaceLocal) || (replaceLocal))
                            System.gc();
                        curBatch = 0;
                    }
                    webDAVFile = null;
                    propsList = null;
                } else if ((localUpdates) && (list.getSyncStatus() == 3) && (!list.isDeleted()) && (!list.isSpecialFolder())) {
                    WebDAVFileContents propsList = list.getSyncablePropertiesForWebDAVWithOP("u", dao);

                    if (Log.debugEnabled)
                        Log.debug("SYNC", "   Local list changed: " + list.getTitle() + ", will update server");
                    WebDAVFileMetaData webDAVFile = null;
                    try {
                        webDAVFile = connection.uploadFileWithObject(propsList, "col", null);
                    } catch (WebDAVException e) {
                        e.printStackTrace();

                        Log.error("SYNC", "Could not update list to remote server: " + e.toString());

                        lastError = new SyncException("Could not update list to Dropbox: " + e.toString(), e);
                        if (e.statusCode == 409) {
                            lastError = new Exception("Dropbox is currently not reachable, please try again later");
                            return false;
                        } else if (e.statusCode == 507) {
                            lastError = new Exception("Your Dropbox account has run out of space. Please free up some space on www.dropbox.com to continue sync.");
                            return false;
                        }
                        return false;
                    }
                    parentTaskUpdates++;

                    if (Log.debugEnabled)
                        Log.debug("SYNC", " [2Do > Dropbox] Successfully updated server list '" + list.getTitle() + "' with UID: " + list.getId() + ", Rev: " + webDAVFile.revision);
                    list.setWebDavRev(webDAVFile.revision.toString());
                    list.setSyncStatus(2);
                    list.setDirty();
                    list.save(dao.getEntityManager());
                    curBatch++;
                    if (curBatch >= 500) {
                        if ((this.replaceLocal) || (replaceLocal))
                            System.gc();
                        curBatch = 0;
                    }
                    webDAVFile = null;
                    propsList = null;
                } else if ((localDeletes) && (list.isDeleted()) && (!SystemListUtils.isSystemList(list)) && (!merging)) {
                    Log.info("SYNC", "Deleting list: " + list.getTitle());
                    try {
                        if (!connection.deleteArbitraryFile(WebDAVFileMetaData.buildFileKey("u", list.getId(), null, null, "col"), "col"))
                            Log.error("SYNC", "Trying to delete list at path but not found:" + WebDAVFileMetaData.buildFileKey("u", list.getId(), null, null, "col"));
                    } catch (WebDAVException e) {
                        e.printStackTrace();
                        Log.error("SYNC", "Trying to delete files at path matching " + String.format("_k_%s_p__i_", list.getId()) + ", got error: " + e.toString());

                        if (e.statusCode != 404) {
                            lastError = e;
                            return false;
                        } else if (e.statusCode == 409) {
                            lastError = new Exception("Dropbox is currently not reachable, please try again later");
                            return false;
                        }

                    }

                    // The local list is deleted and queued for removal from taskLists after the
                    // loop, since removing from the ArrayList being iterated would throw
                    // ConcurrentModificationException.
                    list.setDeleted(true);
                    dao.deleteTaskList(list, true, true);
                    deletedLists.add(list);

                    try {
                        // The list's task files in the tod folder are then deleted by a name
                        // pattern built from the list id. 409 and 507 abort; other errors are only
                        // logged.
                        connection.deleteFilesMatching(String.format("_k_%s_p_", list.getId()), "tod");
                    } catch (WebDAVException e) {
                        e.printStackTrace();
                        Log.error("SYNC", "Trying to delete files at path matching " + String.format("_k_%s_p_", list.getId()) + ", got error: " + e.toString());
                        if (e.statusCode == 409) {
                            lastError = new Exception("Dropbox is currently not reachable, please try again later");
                            return false;
                        } else if (e.statusCode == 507) {
                            lastError = new Exception("Your Dropbox account has run out of space. Please free up some space on www.dropbox.com to continue sync.");
                            return false;
                        }
                    }

                    curBatch++;
                    if (curBatch >= 500) {
                        if ((this.replaceLocal) || (replaceLocal))
                            System.gc();
                        curBatch = 0;
                    }
                    parentTaskDeletes++;
                }
                currentList++;
            }

            taskLists.removeAll(deletedLists);

            // Push counts go into the calendar fields of the result.
            result.calendarAdded = parentTaskInserts;
            result.calendarUpdated = parentTaskUpdates;
            result.calendarDeleted = parentTaskDeletes;

            updateProgress(5, segments, 100, uploadStage, 5);

            Log.debug("SYNC", "[2Do > Dropbox] Added Lists [" + parentTaskInserts + "], Updated Lists [" + parentTaskUpdates + "], Deleted Lists [" + parentTaskDeletes + "]");
        } else {
            updateProgress(5, segments, 100, uploadStage, 5);
        }

        // Lists are refreshed in the dao after a replace, or when the pull changed any list group
        // or list.
        if (replaceLocal || result.listsMoved > 0 || result.listsMoved > 0 || result.listsAdded > 0 || result.listsUpdated > 0 || result.listsDeleted > 0)
            dao.refreshLists();

        Log.debug("SYNC", "ENDED Syncing lists");
        return true;
    }

    /**
     * Adds any of the given tags missing from the local table and counts the ones added in
     * tagsChanged; a null list is treated as empty.
     */
    private void countAddedTags(List<Tag> tagList) {

        if (tagList == null)
            tagList = new ArrayList<Tag>();

        List<Tag> newTags = dao.addMissingTags(tagList, false, false);
        if ((newTags != null) && (newTags.size() > 0))
            result.tagsChanged += newTags.size();
    }

    /**
     * Loads lists at most once per run; a non-null cache is reused until cleanupSyncData clears
     * it. Inbox and all-tasks lists are left out of the cache.
     */
    private void loadTaskLists() {
        if (taskLists != null)
            return;

        List<TaskList> tmpTaskLists = dao.getTaskLists(true, true, true);

        taskLists = new ArrayList<TaskList>();

        for (TaskList list : tmpTaskLists) {
            if (SystemListUtils.isInboxList(list) || SystemListUtils.isAllList(list) || SystemListUtils.isInboxList(list))
                continue;

            Log.debug("SYNC", "   Loaded 2Do list: " + list.getTitle() + ", " + list.getId() + ", status: " + list.getSyncStatus());

            taskLists.add(list);
        }
    }

    /**
     * Maps a stage's own 0–100 percentage into the overall bar. Completed segments are placed with
     * (segment − 1) × total/segments, then percentage/segments is added; the sum is capped at 100,
     * scaled by total/100, offset by startingAt and rounded up. For example, (75, 2, 40, 1, 25): 0
     * + 20 = 20, × 0.75 = 15, + 25 = 40.
     */
    @Override
    public void updateProgress(double total, double segments, double percentage, double segment, double startingAt) {
        progress = (float) Math.ceil((float) Math.min((float) ((segment - 1.0) * (float) (total / segments))
                + Math.min(percentage, 100.0) * (1.0 / segments), 100.0) * total / 100.0 + startingAt);
    }

    /**
     * Linked means a connection exists with a non-null rest client; the server is not queried.
     */
    public boolean isLinked() {
        if (connection != null)
            if (connection.getRestClient() != null)
                return true;

        return false;
    }

    /**
     * Downloads one file's contents. A failure returns null and sets lastError. Every 1000th
     * successful download resets the counter and requests garbage collection.
     */
    private WebDAVFileContents downloadContents(WebDAVFileMetaData fileMetaData, String pathHint) {
        try {
            WebDAVFileContents bfc = connection.getFileContents(fileMetaData, pathHint);
            fetchCount = fetchCount + 1;
            if (fetchCount >= 1000) {
                fetchCount = 0;
                System.gc();
            }
            return bfc;
        } catch (WebDAVException e) {
            lastError = e;
            return null;
        }
    }

    /**
     * Adds missing locations to the local table and counts the new ones in locationsChanged.
     */
    private void addLocations(List<Location> locations) {
        List<Location> newLocations = dao.addMissingLocations(locations, false, false);

        if ((newLocations != null) && (newLocations.size() > 0)) {
            pendingLocations = null;
            result.locationsChanged += newLocations.size();
        }
    }

    /**
     * Uploads a task's image and audio files after its task file. Only attachments flagged in the
     * uploaded properties are sent, and on updates attachments already at status 2 are skipped.
     * Failures are reported through lastError rather than a return value.
     */
    private void uploadAttachments(
            WebDAVFileContents props, Task task, boolean updating) {
        if (props == null || props.data == null || task == null)
            return;

        // A missing hasimage key counts as no image.
        boolean imgAttached = props.data.objectForKey("hasimage") != null ? props.data.objectForKey("hasimage").boolValue() : false;

        if (imgAttached) {
            boolean addImage = true;
            TaskPicture tPict = task.getTaskPicture();

            if ((updating) && (tPict != null) && (tPict.getSyncStatus() == 2)) {
                // no need to update image, we're updating a pre-synced task
                Log.debug("SYNC", "Will ignoring uploading image, already synced: " + task.getTitle());
                addImage = false;
            }

            if (addImage)
                if (tPict != null && tPict.pictureFileExists())
                    try {
                        byte[] imgData = AttachmentsFileManager.readFileBytes(tPict.getPictureFile());
                        if (imgData != null && imgData.length > 0) {
                            // Uploaded as "<lowercased task id>.tmg" in the tod folder. A false
                            // result is only logged, and the picture is still marked status 2.
                            boolean success = connection.uploadArbitraryFile(String.format("%s.%s", task.getId().toLowerCase(), "tmg"), new NSData(imgData),
                                    "tod");
                            if (!success)
                                Log.error("SYNC", "COULD NOT SAVE IMAGE TO REMOTE FOLDER during add: " + task.getTitle());
                        }

                        // Marked synced even when the file was empty or the upload returned false.
                        tPict.setSyncStatus(2);
                        dao.getEntityManager().save(tPict);
                        imgData = null;
                        tPict = null;
                        System.gc();
                    } catch (Exception e) {


                        e.printStackTrace();

                        Log.error("SYNC", "Could not add task image to remote server: " + e.toString());

                        // An image exception returns here, so audio isn't tried; the caller sees
                        // lastError and aborts.
                        this.lastError = e;
                        return;
                    }
        }

        // Audio follows the same rules with the hasaudio key and a .tvn file; an exception sets
        // lastError without an early return.
        boolean audioAttached = props.data.objectForKey("hasaudio") != null ? props.data.objectForKey("hasaudio").boolValue() : false;

        if (audioAttached) {
            boolean addAudio = true;
            TaskAudioNote tAudio = task.getTaskAudio();

            if ((updating) && (tAudio != null) && (tAudio.getSyncStatus() == 2)) {
                // no need to update audio, we're updating a pre-synced task
                Log.debug("SYNC", "Will ignoring uploading audio, already synced: " + task.getTitle());
                addAudio = false;
            }

            if (addAudio)
                if (tAudio != null && tAudio.audioFileExists())
                    try {
                        byte[] audioData = AttachmentsFileManager.readFileBytes(tAudio.getAudioFile());
                        if (audioData != null && audioData.length > 0) {
                            boolean success = connection.uploadArbitraryFile(
                                    String.format("%s.%s", task.getId().toLowerCase(),
                                            "tvn"),
                                    new NSData(audioData), "tod");
                            if (!success)
                                Log.error("SYNC", "COULD NOT SAVE AUDIO TO REMOTE FOLDER during add: " + task.getTitle());
                        }
                        tAudio.setSyncStatus(2);
                        dao.getEntityManager().save(tAudio);

                        audioData = null;
                        tAudio = null;
                        System.gc();
                    } catch (Exception e) {
                        e.printStackTrace();

                        Log.error("SYNC", "Could not add task audio to remote server: " + e.toString());

                        this.lastError = e;
                    }
        }

    }

    /**
     * Case-insensitive linear scan of the task cache; an empty uid returns null. The cache must be
     * loaded.
     */
    private Task findTaskById(String uid) {
        if (TextUtils.isEmpty(uid))
            return null;

        Task task = null;
        String lowerUID = uid.toLowerCase();

        for (Task t : tasks)
            if ((t.getId() != null) && (t.getId().toLowerCase().equals(lowerUID))) {
                task = t;
                break;
            }

        return task;
    }

    /**
     * Same scan, on the external id field.
     */
    private Task findTaskByOutlookId(String uid) {
        if (TextUtils.isEmpty(uid))
            return null;

        Task task = null;
        String lowerUID = uid.toLowerCase();

        for (Task t : tasks)
            if ((t.getOutlookId() != null) && (t.getOutlookId().toLowerCase().equals(lowerUID))) {
                task = t;
                break;
            }

        return task;
    }

    /**
     * Finds a local status-1 task with the same recurrence uid on the same day. daystamp is
     * reduced to the start of its day. It is compared with the start of day of the task's start
     * date when start is true, or of its due date otherwise; unset dates never match.
     */
    private Task findRecurringTask(String ruid, long daystamp, boolean start) {
        if (TextUtils.isEmpty(ruid))
            return null;

        daystamp = TimeUtils.startOfDayMillis(daystamp);
        for (Task task : tasks) {
            if (task.getSyncStatus() != 1)
                continue;

            if ((task.getRecurrenceUid() != null)
                    && (task.getRecurrenceUid().length() > 0)
                    && (task.getRecurrenceUid().equals(ruid))) {
                if ((start)
                        && (!TimeUtils.isUnset(task.getStartDate()))
                        && (TimeUtils.startOfDayMillis(task.getStartDate()) == daystamp))
                    return task;
                else if ((!start)
                        && (!TimeUtils.isUnset(task.getDueDate()))
                        && (TimeUtils.startOfDayMillis(task.getDueDate()) == daystamp))
                    return task;
            }
        }

        return null;
    }

    /**
     * Falls back to a fixed name when no context is given.
     */
    @Override
    public String getDisplayName(Context context) {
        if (context == null)
            return "Dropbox";

        return context.getString(R.string.dropbox);
    }

    /**
     * Case-insensitive id lookup in the tag-group cache; an empty uid returns null.
     */
    private TagGroup findTagGroupById(String uid) {
        if (TextUtils.isEmpty(uid))
            return null;

        TagGroup group = null;
        String lowerUID = uid.toLowerCase();

        for (TagGroup g : tagGroups)
            if ((g.getId() != null) && (g.getId().toLowerCase().equals(lowerUID))) {
                group = g;
                break;
            }

        return group;
    }

    /**
     * Case-insensitive title lookup; name must not be null.
     */
    private TagGroup findTagGroupByTitle(String name) {
        String lowerTitle = name.toLowerCase();

        for (TagGroup g : tagGroups)
            if ((g.getTitle() != null) && (g.getTitle().toLowerCase().equalsIgnoreCase(lowerTitle)))
                return g;

        return null;
    }

    /**
     * Case-insensitive title lookup in the tag cache; name must not be null.
     */
    private Tag findTagByTitle(String name) {
        String lowerTitle = name.toLowerCase();

        for (Tag t : tags)
            if ((t.getTitle() != null) && (t.getTitle().toLowerCase().equals(lowerTitle)))
                return t;

        return null;
    }

    /**
     * Case-insensitive id lookup. Unlike the task and group finders it has no empty check, so uid
     * must be non-null.
     */
    private Tag findTagById(String uid) {
        String lowerUID = uid.toLowerCase();

        for (Tag t : tags)
            if ((t.getId() != null) && (t.getId().toLowerCase().equals(lowerUID)))
                return t;

        return null;
    }

    /**
     * Case-insensitive title lookup in the location cache.
     */
    private Location findLocationByTitle(String name) {
        String lowerName = name.toLowerCase();

        for (Location l : locations)
            if ((l.getTitle() != null) && (l.getTitle().toLowerCase().equals(lowerName)))
                return l;

        return null;
    }

    /**
     * Case-insensitive id lookup in the location cache; uid must be non-null.
     */
    private Location findLocationById(String uid) {
        String lowerUID = uid.toLowerCase();

        for (Location l : locations)
            if ((l.getId() != null) && (l.getId().toLowerCase().equals(lowerUID)))
                return l;

        return null;
    }

    /**
     * Blanks the thread name set by sync() and nulls every per-run cache and delta. This includes
     * taskLists, so the next run reloads it. It then requests garbage collection.
     */
    private void cleanupSyncData() {
        try {
            Thread.currentThread().setName("");
        } catch (Exception ignored) {
        }

        listGroups = null;
        taskLists = null;
        tagGroups = null;
        tags = null;
        locations = null;
        tasks = null;
        listGroupDelta = null;
        listDelta = null;
        tagGroupDelta = null;
        tagDelta = null;
        locationDelta = null;
        taskDelta = null;

        Log.debug("SYNC", "cleanupSyncData Done");
        System.gc();
    }

    /**
     * Stores lastError's text on the Dropbox sync state. Any failure while saving is logged and
     * swallowed, so the original sync error is still the one reported.
     */
    private void recordSyncError() {
        try {
            if (lastError != null) {
                LastSyncStateData dbox = dao.getLastSyncState(SyncType.DROPBOX);
                dbox.setLastSyncError(lastError.toString());
                dao.saveLastSyncState(dbox);
            }
        } catch (Exception e) {
            Log.error("SYNC", "Sync Cleanup failed");
            e.printStackTrace();
        }
    }

    /**
     * Prepares the connection and throws a SyncException when sync can't start. DEVICE_NOT_LINKED
     * is used when no rest client results. NEED_TO_MERGE_ASK_USER is used when either record says
     * the device never synced and the next action is still "0", so the user must pick an action
     * first.
     */
    @Override
    public void throwIfSyncNotPossible(Context context) throws Exception {
        if (Log.debugEnabled)
            Log.debug("SYNC", "throwIfSyncNotPossible");

        if (connection == null)
            connection = new WebDAVConnectDropbox();

        // Initialised with the legacy key and secret on every call; the stored access token is
        // only checked for a log line.
        connection.initWithLoginAndPassword(context, getStoredKey(context), getStoredSecret(context));
        if ((connection != null) && (connection.getRestClient() != null)) {
            String accessToken = A2DOApplication.getSettings().getDropboxAccessToken();
            if (!accessToken.isEmpty())
                if (Log.debugEnabled)
                    Log.debug("DROPBOX", "Found access token");
        }

        if (!isLinked()) {
            SyncException exception = new SyncException("Please link with your Dropbox account in order to sync");
            exception.setErrorType(SyncErrorType.DEVICE_NOT_LINKED);
            throw exception;
        }

        syncState = A2DOApplication.getTodoDAO().getLastSyncState(SyncType.DROPBOX);

        // Either flag being false triggers the check, and both are reset to false before throwing
        // so the next attempt asks again.
        if ((!syncState.hasSyncedOnce())
                || (!A2DOApplication.getSettings().isSyncedOnce())) {
            if (A2DOApplication.getSettings().getNextSyncAction().equals("0")) {
                Log.info("SYNC", "Ned to ask how to proceed. Synced once? "
                        + syncState.hasSyncedOnce() + " ("
                        + A2DOApplication.getSettings().isSyncedOnce()
                        + "), Next Action: "
                        + A2DOApplication.getSettings().getNextSyncAction());

                A2DOApplication.getSettings().setSyncedOnce(false);
                syncState.setHasSyncedOnce(false).update();

                SyncException exception = new SyncException("How would you like to sync?");
                exception.setErrorType(SyncErrorType.NEED_TO_MERGE_ASK_USER);
                throw exception;
            }
        }
    }

    /**
     * Drops the connection; the next throwIfSyncNotPossible creates and initialises a new one.
     */
    @Override
    public void reset() {
        connection = null;
    }

    /**
     * Posts a final progress message and always returns true.
     */
    private boolean updateSyncMetadata(SyncFeedbackReceiver syncFeedbackReceiver) {
        syncFeedbackReceiver.onSyncProgress((int) progress, syncMode == 1 ? null : "Updating sync metadata...");
        return true;
    }

    /**
     * Reconciles list groups with the "cal" folder. Its delta fetch supplies the cursor that
     * markSynced saves, and in mode 1 it is where server resets are detected. Otherwise it follows
     * the pull-then-push pattern of the other stages, with progress on a band starting at 0.
     */
    private boolean syncListGroups(SyncFeedbackReceiver feedbackReceiver) {
        if (Log.debugEnabled)
            Log.info("SYNC", "STARTED Syncing List Groups");

        boolean replaceLocal = this.replaceLocal;

        boolean localInserts = (dao.hasListGroupChanges(1, false)) && (!replaceLocal) ? true
                : false;
        boolean localUpdates = (dao.hasListGroupChanges(3, false)) && (!replaceLocal) ? true
                : false;
        boolean localDeletes = (dao.hasListGroupChanges(3, true)) && (!replaceLocal) ? true
                : false;
        boolean upload = (localInserts || merging);

        if (!merging) if ((syncMode == 1) && (!localInserts))
            upload = false;

        if (Log.debugEnabled)
            Log.debug("SYNC", "Local List Groups Stats: Added [" + localInserts + "] Modified [" + localUpdates + "] Deleted [" + localDeletes + "]");

        if ((listGroupDelta == null) || (merging))
            listGroupDelta = new ArrayList<WebDAVFileMetaData>();

        // Cleared first, so a failed fetch leaves no stale cursor to save.
        dropboxCursor = null;

        feedbackReceiver.onSyncProgress((int) this.progress, syncMode == 1 ? null : "Gathering meta data... please wait");

        try {
            // Unlike the other folders, this fetch is made even while merging, so the cursor is
            // read in every run.
            listGroupDelta = connection.getDeltaFileList("cal", syncState.getDropboxDelta(), "cal", false, false);

        } catch (WebDAVException e) {
            e.printStackTrace();
            Log.error("SYNC", e.getMessage());
            Log.error("SYNC", "Could not get delta for path: cal");
            // A 400 whose message says the cursor belongs to another user, outside mode 1, clears
            // and saves the stored cursor and resets sync data. It then fetches again from the
            // empty cursor.
            if (e.statusCode == 400 && e.getMessage().contains("this cursor is for a different user") && (syncMode != 1)) {
                lastError = new Exception("Linked Dropbox account does not match stored credentials. Please double check and re-link with Dropbox.");
                syncState = dao.getLastSyncState(SyncType.DROPBOX);
                Log.error("SYNC", "Resetting curser delta");
                syncState.setDropboxDelta("");
                syncState.setSyncType(SyncType.DROPBOX);
                dao.saveLastSyncState(syncState);
                dao.resetSyncData(true, false, true);
                try {
                    listGroupDelta = connection.getDeltaFileList("cal", syncState.getDropboxDelta(), "cal", false, false);
                } catch (WebDAVException e1) {
                    e1.printStackTrace();
                    Log.error("SYNC", "Could not get delta for path: cal");
                    lastError = e1;
                    return false;
                }
            }
            lastError = e;
            return false;
        }

        if (Log.debugEnabled)
            Log.debug("SYNC", "Downloaded Delta, Count: " + listGroupDelta.size());


        // The connection's cursor after this fetch becomes the one markSynced stores, so the next
        // run's deltas start here.
        dropboxCursor = connection.getCursor();
        if (Log.debugEnabled)
            Log.debug("SYNC", "Delta to be saved at the end: " + dropboxCursor);

        // When merging, the fetched entries are discarded so no server change is pulled.
        if (listGroupDelta == null || merging)
            listGroupDelta = new ArrayList<WebDAVFileMetaData>();

        // In mode 1, a connection that reports a reset stops the run for a user choice.
        // DROPBOX_DATA_RESET is used when a cursor was stored, DROPBOX_UPGRADE_REQUIRED when none
        // was.
        if (syncMode == 1 && syncState.getDropboxDelta() != null && syncState.getDropboxDelta().length() > 0 && connection.wasReset()) {
            Log.info("SYNC", "Dropbox data got reset, need to merge");
            lastError = new SyncException("Dropbox data seems to have recently reset and it is required that your existing data be replaced with that on Dropbox. How would you like to proceed?");
            ((SyncException) lastError).setErrorType(SyncErrorType.DROPBOX_DATA_RESET);
            return false;
        } else if (syncMode == 1 && TextUtils.isEmpty(syncState.getDropboxDelta()) && connection.wasReset()) {
            Log.info("SYNC", "Dropbox data upgrade required, previous fast syncing but no delta found");
            lastError = new SyncException("Dropbox sync is now faster and better than ever.\n\nIn order implement these new improvements, your data needs to be rebuilt just this once. You can either replace existing data in Dropbox with that stored in 2Do or do it the other way round. How would you like to proceed?");
            ((SyncException) lastError).setErrorType(SyncErrorType.DROPBOX_UPGRADE_REQUIRED);
            return false;
        }

        if (Log.debugEnabled)
            for (WebDAVFileMetaData file : listGroupDelta)
                Log.debug("SYNC", "    DEBUG: Modified WebDAV list file: " + file.path + " (" + file.fileName + "), Rev: " + file.revision + " Deleted? " + file.deleted);

        Log.info("SYNC", "Total changes on server for lists: " + listGroupDelta.size());

        listGroups = null;
        // Loads the groups only when one of the loops below will run.
        if ((!upload) && (!localUpdates) && (!localDeletes || merging) && listGroupDelta.size() <= 0
                && (!merging)) {
            if (Log.debugEnabled)
                Log.debug("SYNC", "Will ignore getting local list groups as nothing changed locally or remotely");
        } else
            listGroups = dao.getTaskListGroups(true, true);

        if ((upload) || (localUpdates) || (localDeletes && (!merging)) || listGroupDelta.size() > 0
                || (merging)) ;

        // Replacing local data spends an extra stage, as in syncTagGroups.
        double progressStage = 1;
        if (replaceLocal) {
            updateProgress(5, 2, 100, progressStage, 0);
            progressStage++;
        }

        if ((!merging) && (listGroupDelta.size() > 0)) {
            if (Log.debugEnabled)
                Log.debug("SYNC", "[Dropbox > 2Do] Pulling List Group changes, is replacing local? " + replaceLocal + ", server? " + (mergeFromServer));

            List<String> deletedGroups = new ArrayList<String>();
            int parentTaskInserts = 0;
            int parentTaskUpdates = 0;
            int parentTaskDeletes = 0;

            List<WebDAVFileMetaData> tmpDelta = new ArrayList<WebDAVFileMetaData>(listGroupDelta);
            double curFile = 1;
            for (WebDAVFileMetaData webDAVFile : tmpDelta) {

                if (Log.debugEnabled)
                    Log.debug("SYNC", "  checking webdav file: " + webDAVFile.fileName + ", modified: " + webDAVFile.modifiedDate + ", was deleted: " + webDAVFile.deleted);

                double progress = (curFile * 100) / tmpDelta.size();
                updateProgress(5, 2, progress, progressStage, 0);

                int filePercent = (int) ((curFile * 100) / listGroupDelta.size());
                if ((filePercent % 4) == 0)
                    feedbackReceiver.onSyncProgress((int) this.progress, syncMode == 1 ? null : String.format(Locale.getDefault(), "%s: %d%%", "Syncing List Groups: Dropbox > 2Do", filePercent));

                if ((webDAVFile.deleted) && (!replaceLocal)) {
                    TaskListGroup group = findListGroupById(webDAVFile.uid.toString());

                    // Uids applied or up to date earlier in this pass block later deletion
                    // entries.
                    if (deletedGroups.contains(webDAVFile.uid.toString())) {
                        Log.info("SYNC", "Ignoring deletion request from older devices: " + webDAVFile.uid.toString());
                        continue;
                    }

                    if (group == null)
                        continue;

                    // The deleted flag is set before the dao deletion, and the group leaves the
                    // cache.
                    group.setDeleted(true);
                    dao.deleteListGroup(group, true, false, true);
                    listGroups.remove(group);
                    parentTaskDeletes++;
                } else {
                    if ((!webDAVFile.deleted) && (webDAVFile.opType.toString().equals("u"))) {
                        TaskListGroup group = findListGroupById(webDAVFile.uid.toString());
                        WebDAVFileContents fc = null;

                        // Unknown uid: download the file to read its name, then adopt a same-named
                        // group or create a new one at status 2.
                        if (group == null) {
                            fc = downloadContents(webDAVFile, "cal");
                            if ((fc == null) && (lastError != null)) {
                                Log.error("SYNC", "could not load file contents for list group with error: " + lastError.toString());
                                return false;
                            }

                            if (fc == null) {
                                Log.error("SYNC", "Error, could NOT load file contents list group: " + webDAVFile.path.toString());
                                continue;
                            }

                            TaskListGroup otherGroup = null;

                            if (!replaceLocal) {
                                // Matches by the name key, ignoring case, unless replacing local
                                // data.
                                otherGroup = findListGroupByTitle(fc.data.objectForKey("name").toString());

                                if (Log.debugEnabled)
                                    Log.debug("SYNC", "[webDAVListGroup.OpType: " + webDAVFile.opType.toString() + "] does 2Do Contain a List Group with the same name? " + (otherGroup != null));
                            }

                            if (otherGroup != null) {
                                Log.info("SYNC", "  Warning! We're trying to add a list group that clashes with one we already have, we'll be repacing our local list with the one we just retrieved: [Title: " + otherGroup.getTitle() + "], [UID: " + otherGroup.getId() + "] [Sync Status: " + otherGroup.getSyncStatus() + "] [WebDAV Rev: " + otherGroup.getWebDavRev() + "]");
                                group = otherGroup;
                            } else {
                                TaskListGroup sGroup = new TaskListGroup(true);
                                sGroup.setInitializing(true);
                                sGroup.setDisplayOrder(listGroups.size());
                                sGroup.setValuesFromSyncableProperties(fc, dao);
                                sGroup.setSyncStatus(2);
                                sGroup.setInitializing(false);
                                sGroup.save(dao.getEntityManager());
                                listGroups.add(sGroup);
                                parentTaskInserts++;

                                if (Log.debugEnabled)
                                    Log.debug("SYNC", " Added new 2Do List Group: " + sGroup.getTitle() + " (uid: " + sGroup.getId() + ", rev: " + sGroup.getWebDavRev() + ")");
                            }
                        }

                        if ((group != null) && (!group.isDeleted())) {
                            // An empty local revision counts as a mismatch, so such groups are
                            // refreshed.
                            boolean revisionMatch = (!TextUtils.isEmpty(group.getWebDavRev())) ? group.getWebDavRev().equals(webDAVFile.revision.toString()) : false;

                            if (revisionMatch) {
                                if (Log.debugEnabled)
                                    Log.debug("SYNC", "REVISIONS MATCHED, ignoring: " + group.getTitle());
                                deletedGroups.add(webDAVFile.uid.toString());
                            } else {
                                if (Log.debugEnabled)
                                    Log.debug("SYNC", "Will update 2Do list Group [" + group.getTitle() + "] as revisions don't match [Local: " + group.getWebDavRev() + ", Remote: " + webDAVFile.revision.toString() + "]");

                                if (fc == null) {
                                    fc = downloadContents(webDAVFile, "cal");
                                    if ((fc == null) && (lastError != null)) {
                                        Log.error("SYNC", "could not load details for list group with error: " + lastError.toString());
                                        return false;
                                    }

                                    if (fc == null) {
                                        Log.error("SYNC", "Error, could NOT load details for list group: " + webDAVFile.path.toString());
                                        continue;
                                    }
                                }

                                deletedGroups.add(webDAVFile.uid.toString());

                                String originalUID = group.getId();
                                group.setValuesFromSyncableProperties(fc, dao);
                                // Id changes are passed to the dao with the old id, except for
                                // system groups.
                                if (!originalUID.equals(group.getId()) && !SystemListUtils.isSystemGroup(group))
                                    dao.updateListGroupId(group, originalUID);

                                group.setSyncStatus(2);
                                group.save(dao.getEntityManager());

                                parentTaskUpdates++;
                            }
                        }
                    }
                }
                curFile++;
            }
            // Pull counts go into listsMoved, which syncLists checks before refreshing lists.
            result.listsMoved += parentTaskInserts + parentTaskUpdates + parentTaskDeletes;

            updateProgress(5, 2, 100, progressStage, 0);
            progressStage++;
            if (Log.debugEnabled)
                Log.debug("SYNC", "[Dropbox > 2Do] Added List Groups: " + parentTaskInserts + ", Updated: " + parentTaskUpdates + ", Deleted: " + parentTaskDeletes);
        } else {
            updateProgress(5, 2, 100, progressStage, 0);
            progressStage++;
        }

        if ((!replaceLocal) && (upload || localUpdates || (localDeletes && (!merging)) || merging)) {
            if (Log.debugEnabled)
                Log.debug("SYNC", "[2Do > Dropbox] Uploading List Group modifications...");
            feedbackReceiver.onSyncProgress((int) this.progress, syncMode == 1 ? null : "Syncing List Groups: 2Do > Dropbox");

            int parentTaskUpdates = 0;
            int parentTaskDeletes = 0;
            int parentTaskInserts = 0;

            double currentGroup = 1;
            // Groups at status 2 are skipped unless merging.
            for (TaskListGroup sGroup : listGroups) {
                if ((sGroup.getSyncStatus() == 2) && (!merging))
                    continue;

                double progress = (currentGroup * 100) / listGroups.size();
                updateProgress(5, 2, progress, progressStage, 0);

                int groupPercent = (int) ((currentGroup * 100) / listGroups.size());
                if ((groupPercent % 4) == 0)
                    feedbackReceiver.onSyncProgress((int) this.progress, syncMode == 1 ? null : String.format(Locale.getDefault(), "%s: %d%%", "Syncing List Groups: 2Do > Dropbox", groupPercent));

                // Same upload rule as the other stages; the group is marked dirty before its new
                // revision is saved.
                if ((upload) && (!sGroup.isDeleted())
                        && ((syncMode == 2)
                        || (sGroup.getSyncStatus() == 1) || merging)) {
                    WebDAVFileContents props = sGroup.getSyncablePropertiesForWebDAVWithOP("u", dao);

                    WebDAVFileMetaData webDAVFile = null;
                    try {
                        webDAVFile = connection.uploadFileWithObject(props, "cal", null);
                    } catch (WebDAVException e) {
                        e.printStackTrace();
                        Log.error("SYNC", "Could not add list group to remote server: " + e.toString());
                        if (e.statusCode == 409) {
                            lastError = new Exception("Dropbox is currently not reachable, please try again later");
                            return false;
                        } else if (e.statusCode == 507) {
                            lastError = new Exception("Your Dropbox account has run out of space. Please free up some space on www.dropbox.com to continue sync.");
                            return false;
                        }

                        lastError = new SyncException("Could not add list group to Dropbox: " + e.toString(), e);
                        return false;
                    }
                    parentTaskInserts++;

                    if (Log.debugEnabled)
                        Log.debug("SYNC", " [2Do > Dropbox] Successfully uploaded Local List Group '" + sGroup.getTitle() + "' with UID: " + sGroup.getId() + ", Rev: " + webDAVFile.revision.toString());

                    sGroup.setWebDavRev(webDAVFile.revision.toString());
                    sGroup.setSyncStatus(2);
                    sGroup.setDirty();
                    sGroup.save(dao.getEntityManager());

                    webDAVFile = null;
                    props = null;
                } else if ((localUpdates) && (sGroup.getSyncStatus() == 3) && (!sGroup.isDeleted())) {
                    WebDAVFileContents propsList = sGroup.getSyncablePropertiesForWebDAVWithOP("u",
                            dao);

                    if (Log.debugEnabled)
                        Log.debug("SYNC", "   Local list group changed: " + sGroup.getTitle() + ", will update server");
                    WebDAVFileMetaData webDAVFile = null;
                    try {
                        webDAVFile = connection.uploadFileWithObject(propsList, "cal", null);
                    } catch (WebDAVException e) {
                        e.printStackTrace();
                        Log.error("SYNC", "Could not update list group to remote server: " + e.toString());
                        if (e.statusCode == 409) {
                            lastError = new Exception("Dropbox is currently not reachable, please try again later");
                            return false;
                        } else if (e.statusCode == 507) {
                            lastError = new Exception("Your Dropbox account has run out of space. Please free up some space on www.dropbox.com to continue sync.");
                            return false;
                        }

                        lastError = new SyncException("Could not update list group to Dropbox: " + e.toString(), e);
                        return false;
                    }
                    parentTaskUpdates++;

                    if (Log.debugEnabled)
                        Log.debug("SYNC", " [2Do > Dropbox] Successfully updated server list group '" + sGroup.getTitle() + "' with UID: " + sGroup.getId() + ", Rev: " + webDAVFile.revision.toString());
                    sGroup.setWebDavRev(webDAVFile.revision.toString());
                    sGroup.setSyncStatus(2);
                    sGroup.setDirty();
                    sGroup.save(dao.getEntityManager());
                    webDAVFile = null;
                    propsList = null;
                } else if ((localDeletes) && (sGroup.isDeleted()) && (!merging)) {
                    try {
                        // A false result means the file wasn't found and is only logged; the local
                        // group is still deleted. Exceptions abort before the local deletion.
                        if (!connection.deleteArbitraryFile(WebDAVFileMetaData.buildFileKey("u", null, null, sGroup.getId(), "cal"), "cal"))
                            if (Log.debugEnabled)
                                Log.debug("SYNC", " [2Do > Dropbox] Could not delete list group on server... file not found");
                    } catch (WebDAVException e) {
                        e.printStackTrace();
                        Log.error("SYNC", e.getMessage());
                        if (e.statusCode == 409) {
                            lastError = new Exception("Dropbox is currently not reachable, please try again later");
                            return false;
                        }

                        lastError = new SyncException("Could not delete files from Dropbox: " + e.toString(), e);
                        return false;
                    }

                    dao.deleteListGroup(sGroup, true, false, false);

                    parentTaskDeletes++;
                }
                currentGroup++;
            }
            // Push counts are added to calendarMoved.
            result.calendarMoved += parentTaskInserts + parentTaskUpdates + parentTaskDeletes;

            updateProgress(5, 2, 100, progressStage, 0);
            progressStage++;
            if (Log.debugEnabled)
                Log.debug("SYNC", "[2Do > Dropbox] Added List Groups [" + parentTaskInserts + "], Updated List Groups [" + parentTaskUpdates + "], Deleted List Groups [" + parentTaskDeletes + "]");
        } else {
            updateProgress(5, 2, 100, progressStage, 0);
            progressStage++;
        }

        listGroups = null;


        listGroupDelta = null;

        if (Log.debugEnabled)
            Log.debug("SYNC", "ENDED Syncing List Groups");
        return true;
    }

    /**
     * Labels for the three actions, in the same order as getSyncActionKeys. sync() reads "0" as
     * the incremental path, "1" as the merge that clears the server folders, and "2" as the
     * replacement of local data.
     */
    @Override
    public Collection<String> getNextSyncActions(Context context) {
        Collection<String> result = new ArrayList<String>();
        result.add(NextSyncAction.getLabel(context, "0"));
        result.add(NextSyncAction.getLabel(context, "1"));
        result.add(NextSyncAction.getLabel(context, "2"));
        return result;
    }

    @Override
    public Collection<String> getSyncActionKeys() {
        Collection<String> result = new ArrayList<String>();
        result.add("0");
        result.add("1");
        result.add("2");
        return result;
    }

    @Override
    public void authenticate(Activity context) {
        context.startActivity(new Intent(context,
                SyncPreferencesActivity.class));
    }

    @Override
    public SyncType getSyncType() {
        return SyncType.DROPBOX;
    }

    /**
     * Entry point for one run. It reports the start, runs the stages in order, unlocks, and then
     * reports either finish or error to the receiver. Apart from exceptions from
     * throwIfSyncNotPossible, only a WebDAVException with status 100 is rethrown; other errors go
     * to onSyncError.
     */
    @Override
    public void sync(SyncFeedbackReceiver feedbackReceiver, TodoDAO dao) throws Exception {

        // Also refreshes the connection and syncState, and throws when the device isn't linked or
        // the user must choose an action.
        throwIfSyncNotPossible(A2DOApplication.getContext());

        if (!isLinked())
            return;

        boolean successful = false;
        try {
            try {
                // Names the current thread; cleanupSyncData blanks the name again.
                Thread.currentThread().setName("SyncThread");
            } catch (Exception ignored) {
            }
            result = new SyncResult();
            context = A2DOApplication.getContext();

            this.dao = dao;
            syncState = dao.getLastSyncState(SyncType.DROPBOX);

            // Incremental mode 1 needs both synced-once flags and next action "0". Anything else
            // becomes mode 2, with replace or merge chosen by action "2" or "1".
            syncMode = 1;
            replaceLocal = false;
            mergeFromServer = false;
            if ((syncState.hasSyncedOnce())
                    && A2DOApplication.getSettings().getNextSyncAction().equals("0")
                    && (A2DOApplication.getSettings().isSyncedOnce())) {

                Log.info("SYNC", "Fast Syncing...");

                if (Log.debugEnabled)
                    Log.debug("SYNC", "Synced Once? " + syncState.hasSyncedOnce());
            } else {
                Log.info("SYNC", "Marking MERGE SYNC, Has Synced Once? "
                        + syncState.hasSyncedOnce() + "   Sync Type: "
                        + A2DOApplication.getSettings().getNextSyncAction());

                syncMode = 2;
                replaceLocal = (A2DOApplication.getSettings().getNextSyncAction()
                        .equals("2"));
                mergeFromServer = (A2DOApplication.getSettings().getNextSyncAction()
                        .equals("1"));

                // Both synced-once flags are cleared, and the stored edit stamps and error reset,
                // before the run; markSynced sets the flags again only on success.
                A2DOApplication.getSettings().setSyncedOnce(false);

                syncState.setHasSyncedOnce(false).setLastContextEdit(0L)
                        .setLastFolderEdit(0L).setLastLocationEdit(0L)
                        .setLastSyncError("").setLastTaskDelete(0L)
                        .setLastTaskEdit(0L)
                        .setSyncType(SyncType.DROPBOX).update();
            }

            // true tells the receiver this is a mode-2 run.
            feedbackReceiver.onSyncStarted(syncMode == 2);

            lastError = null;
            progress = 0;

            // Each stage runs only if the previous one succeeded. progress is set to a fixed value
            // before each, and the stage then recomputes it within its band.
            if (syncLists(feedbackReceiver))
                successful = true;

            if (successful) {
                progress = 10;
                successful = syncTagGroups(feedbackReceiver);
            }

            if (successful) {
                progress = 15;
                successful = syncTags(feedbackReceiver);
            }

            if (successful) {
                progress = 20;
                successful = syncLocations(feedbackReceiver);
            }

            if (successful) {
                progress = 25;
                successful = syncTasks(feedbackReceiver);
            }

            if (successful) {
                progress = 100;
                successful = updateSyncMetadata(feedbackReceiver);
            }

            // Called on success and on failure whenever no exception escaped the stages. It
            // refreshes the cursor after a successful merge and deletes any lock file.
            unlockDirectory(successful);

            if (successful) {
                // Saves the cursor and synced flags before the receiver is told the run finished.
                markSynced(feedbackReceiver);
                feedbackReceiver.onSyncFinished(result);
            } else {
                if (lastError != null) {
                    Log.error("SYNC", "Sync ERROR: " + lastError.toString());
                    // Host-resolution failures are reported as the unreachable message.
                    if (lastError.getMessage() != null && lastError.getMessage().contains("Unable to resolve host"))
                        lastError = new Exception("Dropbox is currently not reachable, please try again later");
                }
                syncState = this.dao
                        .getLastSyncState(SyncType.DROPBOX);
                // The error text is stored here and again by recordSyncError in the finally block.
                if ((lastError != null) && (lastError.toString() != null))
                    syncState.setLastSyncError(lastError.toString()).update();

                // A WebDAVException with status 100 is thrown to the caller instead of being
                // reported; the catch below rethrows it unchanged.
                if ((lastError != null) && (lastError instanceof WebDAVException) && (((WebDAVException) lastError).statusCode == 100))
                    throw lastError;

                feedbackReceiver.onSyncError(lastError);

            }
        } catch (Exception e) {
            // Only that same object passes through; every other exception is logged and reported.
            if ((e == lastError) && (e instanceof WebDAVException) && (((WebDAVException) e).statusCode == 100))
                throw e;
            e.printStackTrace();
            lastError = e;
            Log.error("SYNC", "ERROR during sync: " + e.toString() + "  Sync Exception: " + lastError);

            if ((lastError != null) && (lastError instanceof WebDAVException)) {
                Log.error("SYNC", "sync error [1]: " + ((WebDAVException) lastError).statusCode);
                // Status 1901 and 7 get specific wait messages; 1001 and other codes keep the
                // exception as it is.
                if (((WebDAVException) lastError).statusCode != 1001) {
                    if (((WebDAVException) lastError).statusCode == 1901) {
                        lastError = new Exception("Dropbox refused to perform sync at this time. You may have hit the hourly sync limit. Please kindly wait for an hour before trying again.");
                    } else if (((WebDAVException) lastError).statusCode == 7) {
                        lastError = new Exception("Too many connection attempts to Dropbox have been made in a short period of time. Please kindly wait and try again in a little while.");
                    }
                }
            } else if ((lastError != null) && (lastError instanceof SyncException))
                Log.error("SYNC", "sync error [2]: " + ((SyncException) lastError).getErrorType());
            else
                Log.error("SYNC", "sync error [3]: " + lastError);

            feedbackReceiver.onSyncError(lastError);
        } finally {

            // On failure the error text is saved; the caches are cleared either way.
            if (!successful)
                recordSyncError();

            cleanupSyncData();
        }
    }

    /**
     * Records success: the next action goes back to "0", the last sync time and synced-once flags
     * are set, and this run's cursor is stored with a blank error. An empty cursor is logged as an
     * error but still stored.
     */
    private void markSynced(SyncFeedbackReceiver syncFeedbackReceiver) {
        Log.info("SYNC", "[postSuccessfulSync] Marking synced...");

        AppSettings settings = A2DOApplication.getSettings();

        if (settings != null) {
            settings.setNextSyncAction("0");
            settings.setLastSyncTime(System.currentTimeMillis());
            settings.setSyncedOnce(true);
        }

        LastSyncStateData syncState = dao
                .getLastSyncState(SyncType.DROPBOX);

        if (syncState != null) {
            if (TextUtils.isEmpty(dropboxCursor)) {
                Log.error("SYNC", "Updating to latest dropbox cursor, but found empty: " + dropboxCursor);
            } else {
                Log.info("SYNC", "Updating to latest dropbox cursor: " + dropboxCursor);
            }

            syncState.setDropboxDelta(dropboxCursor).setHasSyncedOnce(true).setLastSyncError("").update();
        }
    }

    /**
     * After a successful merge, fetches the col delta with its last flag true, then takes the
     * connection's cursor. It falls back to the stored cursor when dropboxCursor is still empty.
     * Because sync() calls markSynced after this, that cursor is the one saved. Then any lock file
     * is deleted; errors are only logged or printed.
     */
    public void unlockDirectory(boolean successful) {


        try {
            if (merging) {
                if (successful) {
                    try {
                        connection.getDeltaFileList("col", syncState.getDropboxDelta(), "col", false, true);
                        System.gc();
                    } catch (WebDAVException e) {
                        e.printStackTrace();
                        Log.error("SYNC", "Could not retrieve changes from Dropbox after having replaced contents in 2Do. We'll have to rely on a intelligent merge sync the next time: col");
                    }

                    if (!TextUtils.isEmpty(connection.getCursor()))
                        dropboxCursor = connection.getCursor();

                    if (TextUtils.isEmpty(dropboxCursor)) {
                        dropboxCursor = syncState.getDropboxDelta();
                    }
                }
            }
        } catch (Exception ie) {
            Log.error("SYNC", "Could not unlock dropbox directory: " + ie.toString());
        }

        if ((lockFile != null) && (lockFile.path != null)) {
            try {
                connection.deleteArbitraryFile(lockFile.path.toString(), null);
            } catch (Exception ie) {
                ie.printStackTrace();
            }
        }

    }

    /**
     * Case-insensitive id lookup in the list-group cache; an empty uid returns null.
     */
    private TaskListGroup findListGroupById(String uid) {
        if (TextUtils.isEmpty(uid))
            return null;

        TaskListGroup group = null;
        String lowerUID = uid.toLowerCase();

        for (TaskListGroup g : listGroups)
            if ((g.getId() != null) && (g.getId().toLowerCase().equals(lowerUID))) {
                group = g;
                break;
            }

        return group;
    }

    /**
     * Case-insensitive title lookup in the list-group cache; name must not be null.
     */
    private TaskListGroup findListGroupByTitle(String name) {
        String lowerTitle = name.toLowerCase();

        for (TaskListGroup g : listGroups)
            if ((g.getTitle() != null) && (g.getTitle().toLowerCase().equalsIgnoreCase(lowerTitle)))
                return g;

        return null;
    }

    /**
     * Case-insensitive id lookup in taskLists, skipping lists without an id; an empty uid returns
     * null.
     */
    private TaskList findListById(String uid) {
        if (TextUtils.isEmpty(uid))
            return null;

        TaskList list = null;
        String lowerUID = uid.toLowerCase();

        for (TaskList l : taskLists)
            if ((!TextUtils.isEmpty(l.getId())) && (l.getId().toLowerCase().equals(lowerUID))) {
                list = l;
                break;
            }

        return list;
    }

    /**
     * Lowercased title comparison; every cached list must have a non-null title.
     */
    private TaskList findListByTitle(String name) {
        String lowerTitle = name.toLowerCase();

        for (TaskList l : taskLists)
            if (l.getTitle().toLowerCase().equals(lowerTitle))
                return l;

        return null;
    }

    /**
     * Returns the first cached list that SystemListUtils reports as the inbox, or null.
     */
    private TaskList findInboxList() {
        for (TaskList l : taskLists)
            if (SystemListUtils.isInboxList(l))
                return l;

        return null;
    }

    private TaskList findUnfiledList() {
        for (TaskList l : taskLists)
            if (SystemListUtils.isInboxList(l))
                return l;

        return null;
    }

    /**
     * Returns the first cached starred list, or null.
     */
    private TaskList findFlaggedList() {
        for (TaskList l : taskLists)
            if (SystemListUtils.isStarredList(l))
                return l;

        return null;
    }

    /**
     * Returns the first cached scheduled list, or null.
     */
    private TaskList findScheduledList() {
        for (TaskList l : taskLists)
            if (SystemListUtils.isScheduledList(l))
                return l;

        return null;
    }

    /**
     * Returns the first cached today list, or null.
     */
    private TaskList findTodayList() {
        for (TaskList l : taskLists)
            if (SystemListUtils.isTodayList(l))
                return l;

        return null;
    }

    /**
     * Returns the first cached all-tasks list, or null.
     */
    private TaskList findAllTasksList() {
        for (TaskList l : taskLists)
            if (SystemListUtils.isAllList(l))
                return l;

        return null;
    }
}
