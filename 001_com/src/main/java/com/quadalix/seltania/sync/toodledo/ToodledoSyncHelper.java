/*
 * Keeps the local task database and a Toodledo account in step, in one run driven by sync. The run
 * first gets a session, either cached or newly created, and reads the account's last-edit and
 * last-delete marks. syncFolders then matches local lists to Toodledo folders or contexts, and
 * syncTasks exchanges tasks in both directions. Both phases share instance fields holding the
 * fetched server lists and tasks, the local lists and tasks, and the IDs deleted on either side;
 * they are filled during a run and cleared in sync's finally block, so one instance serves one run
 * at a time. Uploads, edits and deletes go through batchProcess, and paired helpers translate
 * recurrence, priority, dates and parent links between the two models.
 */
package com.quadalix.seltania.sync.toodledo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.LastSyncStateData;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.types.SyncType;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.sync.NextSyncAction;
import com.quadalix.seltania.sync.SyncErrorType;
import com.quadalix.seltania.sync.SyncException;
import com.quadalix.seltania.sync.SyncFeedbackReceiver;
import com.quadalix.seltania.sync.SyncHelper;
import com.quadalix.seltania.sync.SyncResult;
import com.quadalix.seltania.sync.toodledo.v2.Toodledo2Api;
import com.quadalix.seltania.sync.toodledo.v2.action.task.GetTasksResponse;
import com.quadalix.seltania.sync.toodledo.v2.impl.ToodledoApiImpl;
import com.quadalix.seltania.sync.toodledo.v2.model.AbstractToodledoList;
import com.quadalix.seltania.sync.toodledo.v2.model.RepeatModifier;
import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoAccountInfo;
import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoContext;
import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoFolder;
import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoTask;
import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoTaskPriority;
import com.quadalix.seltania.sync.toodledo.v2.net.Session;
import com.quadalix.seltania.sync.toodledo.v2.net.ToodledoException;
import com.quadalix.seltania.v2.preferences.sync.SyncPreferencesActivity;
import com.quadalix.seltania.v2.utils.AppSettings;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the SyncHelper contract for Toodledo. All per-run data lives in fields, so a run's
 * methods depend on the field values the earlier steps of that same run left behind.
 */
public class ToodledoSyncHelper implements SyncHelper {
    /**
     * Application credentials sent with every session creation in loadOrCreateSession and with
     * every account lookup in resolveUserId and lookupUserId.
     */
    private static final String clientId = "YOUR_TOODLEDO_APP_ID";
    private static final String apiKey = "YOUR_TOODLEDO_APP_TOKEN";
    /**
     * Operation codes given to batchProcess. Adds and updates make two passes over the input, so
     * that tasks of a non-zero local type are sent before the plain ones; deletes make a single
     * pass.
     */
    private static final int opAdd = 0;
    private static final int opUpdate = 1;
    private static final int opDelete = 2;
    /**
     * Remote API client that carries every server call of a run. reset() swaps in a new instance.
     * syncTasks reads its call counter, and loadOrCreateSession resets that counter whenever it
     * creates a new session.
     */
    private Toodledo2Api api = new ToodledoApiImpl();
    /**
     * Folders or contexts fetched in syncFolders; useFolders decides which kind. Folders added on
     * the server during the run are appended, so later lookups by ID in syncTasks and
     * populateToodledoTask find them.
     */
    private List<AbstractToodledoList> toodledoLists;
    /**
     * Local lists the run works on. syncFolders fills it without smart, skipped and system lists.
     * syncTasks replaces it with every list the DAO returns, and findListById and
     * findListByToodledoId search whichever set is current.
     */
    private List<TaskList> taskLists;
    /**
     * Local list IDs treated as deleted on the server. The upload step skips tasks of these lists,
     * and isLocalTaskDeleted counts their tasks as deleted so the remote delete step removes them
     * from Toodledo.
     */
    private List<String> toodledoDeletedListIds;
    /**
     * IDs of local lists marked deleted, collected while syncFolders loads the lists. The upload
     * step in syncTasks deletes any task still live in one of these lists instead of sending it.
     */
    private List<String> localDeletedListIds;
    /**
     * Server tasks fetched by syncTasks, with parents before children. Tasks uploaded during the
     * run are appended by batchProcess, and removeTaskFromSyncArray moves entries out of it into
     * deletedToodledoTasks.
     */
    private List<ToodledoTask> toodledoTasks;
    /**
     * Tasks Toodledo reports as deleted since the last stored delete mark, plus server duplicates
     * removed during a merge. isDeletedOnServer searches this list, so anything in it is neither
     * uploaded again nor pushed as an update.
     */
    private List<ToodledoTask> deletedToodledoTasks;
    /**
     * Local tasks of the synced lists, built in syncTasks. findLocalTaskByToodledoId searches only
     * this list while it is set and falls back to the DAO while it is null, as it is before task
     * sync starts.
     */
    private List<Task> localTasks;
    private List<String> removedTaskIds;

    /**
     * DAO of the current run, set by sync before anything else. loadOrCreateSession uses the
     * application's DAO when this is still null, so session handling also works when it is called
     * outside a sync.
     */
    private TodoDAO todoDao;
    private Context context;
    /**
     * Local list linked to Toodledo ID "0" that receives every task with no folder, an unknown
     * folder or an invalid folder. syncFolders finds or creates it, and syncTasks looks it up
     * again after reloading the lists.
     */
    private TaskList specialFolder;

    /**
     * Account data read at the start of sync. Its edit and delete marks decide which server data
     * each phase fetches, and its subtask setting changes how parent links are read and written.
     * postSuccessfulSync reads it again.
     */
    private ToodledoAccountInfo accountInfo;
    /**
     * True maps local lists to Toodledo folders, false maps them to contexts. It is read from a
     * preference at the start of each sync and passed to every list and task call.
     */
    private boolean useFolders;

    /**
     * Error recorded by a phase or step that returns false. sync logs it, saves its message in the
     * stored sync state and hands it to the receiver, or rethrows it for error code 2.
     */
    private Exception lastError;
    private boolean folderSyncStarted;

    /**
     * Overall progress from 0 to 100 sent to the receiver. The list phase writes values up to 30
     * through updateProgress; after it, sync sets 30, and the task phase covers 30 to 100.
     */
    private float progress;
    private boolean outlookSync;
    // 1 = sync, 2 = merge
    private int syncMode;
    /**
     * Counters for lists and tasks added, updated and deleted on both sides. Each sync creates it
     * fresh and passes it to onSyncFinished; the list counters also decide whether the lists are
     * refreshed.
     */
    private SyncResult syncResult;
    /**
     * Cached session. getSession refreshes it when it is missing or expiring; postSuccessfulSync
     * and the handling of error code 2 clear it, and the latter also wipes the stored copy.
     */
    private Session session;

    @Override
    public String getDisplayName(Context context) {
        return context.getString(R.string.toodledo);
    }

    @Override
    public void reset() {
        api = new ToodledoApiImpl();
    }

    @Override
    public void throwIfSyncNotPossible(Context context) throws Exception {
        // Called only for its side effect: it loads or creates the session and throws when account
        // data is missing, the login is rejected or the rate limit is hit.
        getSession(context);

        LastSyncStateData data = todoDao.getLastSyncState(SyncType.TOODLEDO);

        // Ask the user how to sync if no merge has been done yet
        if ((!data.hasSyncedOnce() || !A2DOApplication.getSettings().isSyncedOnce()) &&
                A2DOApplication.getSettings().getNextSyncAction().equals("0")) {
            // Reached when either the stored sync state or the app settings report no finished
            // sync while the next action is still "0". Example: the settings flag is false but the
            // stored state says synced once, so the user is still asked to choose.
            SyncException e = new SyncException("How would you like to sync?");
            e.setErrorType(SyncErrorType.NEED_TO_MERGE_ASK_USER);
            throw e;
        }
    }

    /**
     * Returns the first task with this Toodledo ID, and null for an empty ID. While localTasks is
     * null it asks the DAO; once set, only the in-memory list is searched, so a stored task
     * missing from that list is not found.
     */
    private Task findLocalTaskByToodledoId(String toodledoID) {
        if (TextUtils.isEmpty(toodledoID))
            return null;

        if (localTasks == null)
            return todoDao.findTaskByToodledoId(toodledoID);

        for (Task task : localTasks) {
            if (!TextUtils.isEmpty(task.getToodledoId()) && task.getToodledoId().equals(toodledoID))
                return task;
        }

        return null;
    }

    /**
     * Linear search of taskLists by Toodledo ID, returning the first match. The special list is
     * not skipped, so the ID "0" finds it.
     */
    private TaskList findListByToodledoId(String toodledoID) {
        if (TextUtils.isEmpty(toodledoID))
            return null;

        for (TaskList taskList : taskLists) {
            if (!TextUtils.isEmpty(taskList.getToodledoId()) && taskList.getToodledoId().equals(toodledoID))
                return taskList;
        }

        return null;
    }

    /**
     * Case-insensitive title search that skips the special list and lists excluded from sync.
     * ignoreDeleted also skips deleted lists, and ignoreWithToodledoUIDs skips lists already
     * linked, so a server folder is only tied to a list that is still free.
     */
    private TaskList findListByTitle(String title, boolean ignoreWithToodledoUIDs, boolean ignoreDeleted) {
        for (TaskList taskList : taskLists) {
            if (ignoreDeleted && taskList.isDeleted())
                continue;

            if (taskList.isSpecialFolder())
                continue;

            if (taskList.isSkipFromSync())
                continue;

            if (taskList.getTitle().equalsIgnoreCase(title)) {
                if (ignoreWithToodledoUIDs) {
                    if (!TextUtils.isEmpty(taskList.getToodledoId()))
                        continue;
                }

                return taskList;
            }
        }

        return null;
    }

    /**
     * Case-insensitive name search over the fetched server lists. With falseIfHasInTaskLists, a
     * folder already linked to a local list is passed over, so two local lists with the same title
     * do not both link to one folder.
     */
    private AbstractToodledoList findFolderByName(String name, boolean falseIfHasInTaskLists) {
        for (AbstractToodledoList folder : toodledoLists) {
            if (folder.getName().equalsIgnoreCase(name)) {
                String folderToodledoId = "" + folder.getId();
                if (falseIfHasInTaskLists && hasListWithToodledoId(folderToodledoId))
                    continue;

                return folder;
            }
        }

        return null;
    }

    /**
     * Turns Toodledo's repeat text into the local recurrence fields. The value holds the interval
     * or the week of the month. The type holds 256-259 for day, week, month and year intervals,
     * 260-266 for a weekday of the month, or a weekday bit mask below 128.
     */
    private void applyRecurrenceToTask(Task task, ToodledoTask toodledoTask) {
        if (toodledoTask == null)
            return;

        if (task == null)
            return;

        // Reset recurrence information
        if (task.isStub())
            todoDao.inflateTask(task, true);

        // Defaults are recurrence from the due date (1), no interval and no type. They remain when
        // the repeat text is empty or matches none of the formats below, which leaves the task
        // non-recurring.
        task.setRecurrenceFrom(1);
        task.setRecurrenceValue(0);
        task.setRecurrenceType(0);

        String toodledoRepeat = toodledoTask.getRepeat();
        if (TextUtils.isEmpty(toodledoRepeat)) return;
        if (!TextUtils.isEmpty(toodledoRepeat)) {
            // Lower-casing makes every match below case-insensitive. That is how the capitalised
            // rules written by applyRecurrenceToToodledo, such as "Every 2 Weeks" or "The first
            // Mon of each month", are read back.
            toodledoRepeat = toodledoRepeat.toLowerCase();

            // The repeat base maps to 2 only for the completion-date modifier; any other modifier
            // gives 1, matching the reverse mapping in applyRecurrenceToToodledo.
            if (toodledoTask.getRepeatFrom() == RepeatModifier.FROM_COMPLETION_DATE)
                task.setRecurrenceFrom(2);
            else
                task.setRecurrenceFrom(1);


            // Split on single spaces; each branch below reads fixed positions in this array, so
            // the word count of the rule decides which indexes exist.
            String[] repeatArr = toodledoRepeat.split(" ");
            // Format 1 needs exactly three words and a unit word, e.g. "every 2 weeks" gives
            // ["every","2","weeks"], value 2 and type 257. Ordinal suffixes are removed first, so
            // "every 3rd month" gives 3 and 258.
            if (toodledoRepeat.startsWith("every") && repeatArr.length == 3 && repeatArr[1].charAt(0) != '\0'
                    && (toodledoRepeat.contains("day") || toodledoRepeat.contains("month") || toodledoRepeat.contains("week") || toodledoRepeat.contains("year"))) {
                Log.debug("SYNC", "FORMAT 1: " + toodledoRepeat);
                int recValue = 0;

                // Suffixes are removed by plain substring replacement. If what remains is not a
                // number, parseInt throws and the catch falls back to an interval of 1 rather than
                // leaving 0.
                String recValueStr = repeatArr[1].replaceAll("st", "").replaceAll("rd", "").replaceAll("nd", "").replaceAll("th", "");

                try {
                    recValue = Integer.parseInt(recValueStr);
                    task.setRecurrenceValue(recValue);
                } catch (Exception e) {
                    Log.error("SYNC", "Trying to set recurrence value: " + recValueStr);
                    e.printStackTrace();
                    recValue = 1;
                    task.setRecurrenceValue(recValue);
                }

                // The unit word sets the type: day 256, week 257, month 258, year 259. These are
                // the same codes applyRecurrenceToToodledo turns back into "Daily", "Weekly",
                // "Every N Months" and so on.
                if (repeatArr[2].contains("day")) {
                    task.setRecurrenceType(256);
                } else if (repeatArr[2].contains("week")) {
                    task.setRecurrenceType(257);
                } else if (repeatArr[2].contains("month")) {
                    task.setRecurrenceType(258);
                } else if (repeatArr[2].contains("year")) {
                    task.setRecurrenceType(259);
                }
            } else if (toodledoRepeat.equals("daily") || toodledoRepeat.equals("weekly") || toodledoRepeat.equals("monthly") || toodledoRepeat.equals("yearly") || toodledoRepeat.equals("quarterly")) {
                // Single-word rules become an interval of 1 in the matching unit. The exception is
                // quarterly, which becomes every 3 months (value 3, type 258).
                if (toodledoRepeat.equals("daily")) {
                    task.setRecurrenceValue(1);
                    task.setRecurrenceType(256);
                } else if (toodledoRepeat.equals("weekly")) {
                    task.setRecurrenceValue(1);
                    task.setRecurrenceType(257);
                } else if (toodledoRepeat.equals("monthly")) {
                    task.setRecurrenceValue(1);
                    task.setRecurrenceType(258);
                } else if (toodledoRepeat.equals("quarterly")) {
                    task.setRecurrenceValue(3);
                    task.setRecurrenceType(258);
                } else if (toodledoRepeat.equals("yearly")) {
                    task.setRecurrenceValue(1);
                    task.setRecurrenceType(259);
                }
            } else if (toodledoRepeat.startsWith("on the") || toodledoRepeat.startsWith("the")) {
                // Format 2 is a weekday of the month. "the last fri of each month" gives
                // ["the","last","fri",...], so value 6 and type 264. In "on the 2nd tue ..." the
                // ordinal is the third word, giving 2, and the weekday then gives 261.
                Log.debug("SYNC", "FORMAT 2: " + toodledoRepeat);
                String repeatNumber = repeatArr[2];

                if (toodledoRepeat.startsWith("the"))
                    repeatNumber = repeatArr[1];

                // The unstripped word is kept because stripping suffixes damages spelled-out
                // ordinals: "first" would become "fir" and "second" would become "seco", so
                // neither would match.
                String repeatNumberStr = new String(repeatNumber);
                repeatNumber = repeatNumber.replaceAll("st", "").replaceAll("rd", "").replaceAll("nd", "").replaceAll("th", "");

                // Values 1 to 5 are the week of the month and 6 stands for "last", the same
                // numbers applyRecurrenceToToodledo writes. Any other ordinal leaves the value at
                // 0.
                if (repeatNumberStr.equals("first") || repeatNumber.equals("1")) {
                    task.setRecurrenceValue(1);
                } else if (repeatNumberStr.equals("second") || repeatNumber.equals("2")) {
                    task.setRecurrenceValue(2);
                } else if (repeatNumberStr.equals("third") || repeatNumber.equals("3")) {
                    task.setRecurrenceValue(3);
                } else if (repeatNumberStr.equals("fourth") || repeatNumber.equals("4")) {
                    task.setRecurrenceValue(4);
                } else if (repeatNumberStr.equals("fifth") || repeatNumber.equals("5")) {
                    task.setRecurrenceValue(5);
                } else if (repeatNumberStr.equals("last")) {
                    task.setRecurrenceValue(6);
                }

                // Weekday types run from 260 for Monday up to 265 for Saturday, and 266 is Sunday.
                // The order matches the strings written back in applyRecurrenceToToodledo. This
                // branch reads the third word, so for a rule starting with "on the" the fourth
                // word is moved into that position first.
                if (toodledoRepeat.startsWith("on the") && repeatArr.length > 3)
                    repeatArr[2] = repeatArr[3];
                // Checked in this order, stopping at the first weekday fragment found. A word that
                // names no weekday keeps type 0, so the rule ends up non-recurring.
                if (repeatArr[2].contains("sun") || repeatArr[2].contains("sunday")) {
                    task.setRecurrenceType(266);
                } else if (repeatArr[2].contains("mon") || repeatArr[2].contains("monday")) {
                    task.setRecurrenceType(260);
                } else if (repeatArr[2].contains("tue") || repeatArr[2].contains("tuesday")) {
                    task.setRecurrenceType(261);
                } else if (repeatArr[2].contains("wed") || repeatArr[2].contains("wednesday")) {
                    task.setRecurrenceType(262);
                } else if (repeatArr[2].contains("thu") || repeatArr[2].contains("thursday")) {
                    task.setRecurrenceType(263);
                } else if (repeatArr[2].contains("fri") || repeatArr[2].contains("friday")) {
                    task.setRecurrenceType(264);
                } else if (repeatArr[2].contains("sat") || repeatArr[2].contains("saturday")) {
                    task.setRecurrenceType(265);
                }
            } else if (toodledoRepeat.startsWith("every")) {
                // Format 3 is a list of weekdays. The words "every" and "and" and all spaces are
                // removed, e.g. "every mon, wed" becomes "mon,wed", which sets 0x40 | 0x10 = 0x50.
                Log.debug("SYNC", "FORMAT 3: " + toodledoRepeat);
                String repeatRule = toodledoRepeat.replaceAll("and", ",").replaceAll("every", "").replaceAll(" ", "");

                // Bits match applyRecurrenceToToodledo: Sun 1, Sat 2, Fri 4, Thu 8, Wed 0x10, Tue
                // 0x20, Mon 0x40. "weekday" sets Mon to Fri (0x7C) and "weekend" sets Sat and Sun
                // (3).
                if (repeatRule.contains("weekday")) {
                    task.setRecurrenceType(task.getRecurrenceType() | 0x40);
                    task.setRecurrenceType(task.getRecurrenceType() | 0x20);
                    task.setRecurrenceType(task.getRecurrenceType() | 0x10);
                    task.setRecurrenceType(task.getRecurrenceType() | 8);
                    task.setRecurrenceType(task.getRecurrenceType() | 4);
                }

                if (repeatRule.contains("weekend")) {
                    task.setRecurrenceType(task.getRecurrenceType() | 2);
                    task.setRecurrenceType(task.getRecurrenceType() | 1);
                }

                if (repeatRule.contains("sun") || repeatRule.contains("sunday"))
                    task.setRecurrenceType(task.getRecurrenceType() | 1);

                // "mon" is also part of "month", so a rule mentioning a month only sets the Monday
                // bit when the full word "monday" appears.
                if ((repeatRule.contains("mon") && !repeatRule.contains("month")) || repeatRule.contains("monday"))
                    task.setRecurrenceType(task.getRecurrenceType() | 0x40);

                if (repeatRule.contains("tue") || repeatRule.contains("tuesday"))
                    task.setRecurrenceType(task.getRecurrenceType() | 0x20);

                if (repeatRule.contains("wed") || repeatRule.contains("wednesday"))
                    task.setRecurrenceType(task.getRecurrenceType() | 0x10);

                if (repeatRule.contains("thu") || repeatRule.contains("thursday"))
                    task.setRecurrenceType(task.getRecurrenceType() | 8);

                if (repeatRule.contains("fri") || repeatRule.contains("friday"))
                    task.setRecurrenceType(4 | task.getRecurrenceType());

                if (repeatRule.contains("sat") || repeatRule.contains("saturday"))
                    task.setRecurrenceType(task.getRecurrenceType() | 2);
            } else if (toodledoRepeat.equals("Daily")) {
                task.setRecurrenceValue(1);
                task.setRecurrenceType(256);
            } else if (toodledoRepeat.equals("Weekly")) {
                task.setRecurrenceValue(1);
                task.setRecurrenceType(257);
            } else if (toodledoRepeat.equals("Biweekly")) {
                task.setRecurrenceValue(2);
                task.setRecurrenceType(257);
            } else if (toodledoRepeat.equals("Quarterly")) {
                task.setRecurrenceValue(3);
                task.setRecurrenceType(258);
            } else if (toodledoRepeat.equals("Semiannually")) {
                task.setRecurrenceValue(6);
                task.setRecurrenceType(258);
            } else if (toodledoRepeat.equals("Yearly")) {
                task.setRecurrenceValue(1);
                task.setRecurrenceType(259);
            } else if (toodledoRepeat.equals("With Parent")) {
                task.setRecurrenceValue(0);
                task.setRecurrenceType(0);
            }
        }
    }

    /**
     * Reverse of applyRecurrenceToTask. It sets the repeat base and builds Toodledo's repeat text
     * from the local type and value. A type outside 0, 1-127, 256-259 and 260-266 leaves the
     * repeat text as it was.
     */
    private void applyRecurrenceToToodledo(Task task, ToodledoTask toodledoTask) {
        if (toodledoTask == null)
            return;

        // The repeat base defaults to the due date and becomes the completion date only for
        // recurrenceFrom 2.
        toodledoTask.setRepeatFrom(RepeatModifier.FROM_DUE_DATE);

        if (task.getRecurrenceFrom() == 2)
            toodledoTask.setRepeatFrom(RepeatModifier.FROM_COMPLETION_DATE);

        // Type 0 means the task has no recurrence of its own. A subtask on an account whose
        // subtask setting is non-zero sends "With Parent" when its stored parent recurs; every
        // other case clears the rule.
        if (task.getRecurrenceType() == 0) {
            if (!TextUtils.isEmpty(task.getParentTaskID()) && accountInfo.getSubtaskSetting() != 0) {
                Task parentTask = todoDao.getTaskById(task.getParentTaskID());
                if (parentTask != null) {
                    if (parentTask.getRecurrenceType() == 0)
                        toodledoTask.setRepeat("");
                    else
                        toodledoTask.setRepeat("With Parent");
                } else {
                    toodledoTask.setRepeat("");
                }
            } else {
                toodledoTask.setRepeat("");
            }
        } else if (task.getRecurrenceType() <= 127) {
            // All seven day bits set (127) is every day of the week and is sent as "Daily".
            if (task.getRecurrenceType() == 127) {
                toodledoTask.setRepeat("Daily");
            } else {
                // Days are appended Sun first, then Mon to Sat, comma separated. Mask 0x41 gives
                // "Every Sun, Mon" and 0x14 gives "Every Wed, Fri"; format 3 of
                // applyRecurrenceToTask reads both back to the same masks.
                StringBuilder repeatType = new StringBuilder();

                repeatType.append("Every ");

                boolean hasAppended = false;
                if ((task.getRecurrenceType() & 1) != 0) {
                    repeatType.append("Sun");
                    hasAppended = true;
                }

                if ((task.getRecurrenceType() & 0x40) != 0) {
                    if (hasAppended)
                        repeatType.append(", ");
                    repeatType.append("Mon");
                    hasAppended = true;
                }

                if ((task.getRecurrenceType() & 0x20) != 0) {
                    if (hasAppended)
                        repeatType.append(", ");
                    repeatType.append("Tue");
                    hasAppended = true;
                }

                if ((task.getRecurrenceType() & 0x10) != 0) {
                    if (hasAppended)
                        repeatType.append(", ");
                    repeatType.append("Wed");
                    hasAppended = true;
                }

                if ((task.getRecurrenceType() & 8) != 0) {
                    if (hasAppended)
                        repeatType.append(", ");
                    repeatType.append("Thu");
                    hasAppended = true;
                }

                if ((task.getRecurrenceType() & 4) != 0) {
                    if (hasAppended)
                        repeatType.append(", ");
                    repeatType.append("Fri");
                    hasAppended = true;
                }

                if ((task.getRecurrenceType() & 2) != 0) {
                    if (hasAppended)
                        repeatType.append(", ");
                    repeatType.append("Sat");
                }

                Log.debug("SYNC", "Setting Repeat Rule on '" + task.getTitle() + "': " + repeatType.toString());
                toodledoTask.setRepeat(repeatType.toString());
            }
        } else if (task.getRecurrenceType() >= 260 && task.getRecurrenceType() <= 266) {
            // Weekday of the month: the value 1 to 6 picks the ordinal and the type 260 to 266
            // picks the day. Value 2 with type 261 becomes "The second Tue of each month".
            StringBuilder repeatType = new StringBuilder();
            repeatType.append("The ");

            if (task.getRecurrenceValue() == 1)
                repeatType.append("first");
            else if (task.getRecurrenceValue() == 2)
                repeatType.append("second");
            else if (task.getRecurrenceValue() == 3)
                repeatType.append("third");
            else if (task.getRecurrenceValue() == 4)
                repeatType.append("fourth");
            else if (task.getRecurrenceValue() == 5)
                repeatType.append("fifth");
            else if (task.getRecurrenceValue() == 6)
                repeatType.append("last");

            if (task.getRecurrenceType() == 266)
                repeatType.append(" Sun of each month");
            else if (task.getRecurrenceType() == 260)
                repeatType.append(" Mon of each month");
            else if (task.getRecurrenceType() == 261)
                repeatType.append(" Tue of each month");
            else if (task.getRecurrenceType() == 262)
                repeatType.append(" Wed of each month");
            else if (task.getRecurrenceType() == 263)
                repeatType.append(" Thu of each month");
            else if (task.getRecurrenceType() == 264)
                repeatType.append(" Fri of each month");
            else if (task.getRecurrenceType() == 265)
                repeatType.append(" Sat of each month");

            Log.debug("SYNC", "Setting Repeat 'Given Day Every Month' for task: '" + task.getTitle() + "': " + repeatType.toString());
            toodledoTask.setRepeat(repeatType.toString());
        } else if (task.getRecurrenceType() >= 256 && task.getRecurrenceType() <= 259) {
            // Interval rules: value 1 uses Toodledo's single words, a few common intervals use
            // fixed phrases, and everything else is spelled out. Value 4 with type 257 becomes
            // "Every 4 Weeks", which format 1 reads back as 4 and 257.
            if (task.getRecurrenceValue() == 1) {
                if (task.getRecurrenceType() == 256)
                    toodledoTask.setRepeat("Daily");
                else if (task.getRecurrenceType() == 257)
                    toodledoTask.setRepeat("Weekly");
                else if (task.getRecurrenceType() == 258)
                    toodledoTask.setRepeat("Monthly");
                else if (task.getRecurrenceType() == 259)
                    toodledoTask.setRepeat("Yearly");
            } else if (task.getRecurrenceValue() == 3 && task.getRecurrenceType() == 258) {
                toodledoTask.setRepeat("Every 3 Months");
            } else if (task.getRecurrenceValue() == 2 && task.getRecurrenceType() == 257) {
                toodledoTask.setRepeat("Every 2 Weeks");
            } else if (task.getRecurrenceValue() == 2 && task.getRecurrenceType() == 258) {
                toodledoTask.setRepeat("Every 2 Months");
            } else if (task.getRecurrenceValue() == 6 && task.getRecurrenceType() == 258) {
                toodledoTask.setRepeat("Every 6 Months");
            } else {
                StringBuilder repeatType = new StringBuilder();
                String interval = "Days";
                // Type 256 keeps the default "Days"; the other three unit types replace it.
                if (task.getRecurrenceType() != 256) {
                    if (task.getRecurrenceType() == 257)
                        interval = "Weeks";
                    else if (task.getRecurrenceType() == 258)
                        interval = "Months";
                    else if (task.getRecurrenceType() == 259)
                        interval = "Years";
                }

                repeatType.append("Every " + task.getRecurrenceValue() + " " + interval);
                Log.debug("SYNC", "Setting Repeat 'Advanced' for task: '" + task.getTitle() + "': " + repeatType.toString());
                toodledoTask.setRepeat(repeatType.toString());
            }
        }
    }

    /**
     * Matches local lists with Toodledo folders or contexts in three progress steps: server lists
     * into local ones, local removal of lists gone from the server, then local additions, renames
     * and deletions sent to the server. It also makes sure the special list exists, which task
     * sync needs. A failing server call returns false with lastError set, which stops the whole
     * sync.
     */
    private boolean syncFolders(SyncFeedbackReceiver receiver) {
        if (!folderSyncStarted) {
            folderSyncStarted = true;
        }

        Log.info("SYNC", "Syncing Folders...");

        // Next action "2" means replacing: all local data is wiped below and rebuilt from the
        // server.
        boolean replaceLocal = A2DOApplication.getSettings().getNextSyncAction().equals("2");

        // local list changes
        boolean addedLocal = syncMode == 2 || (!replaceLocal && todoDao.hasListsWithStatus(1, false));
        // In merge mode (2) all six flags are forced true, so every step below runs. Otherwise
        // they follow the local sync statuses, and replacing forces them false because the local
        // data is about to be deleted.
        boolean modifiedLocal = syncMode == 2 || (!replaceLocal && todoDao.hasListsWithStatus(3, false));
        boolean deletedLocal = syncMode == 2 || (!replaceLocal && todoDao.hasListsWithStatus(3, true));

        // local task changes
        boolean addedTasksLocal = syncMode == 2 || (!replaceLocal && todoDao.hasTasksWithSyncStatus(1, false, null));
        boolean modifiedTasksLocal = syncMode == 2 || (!replaceLocal && todoDao.hasTasksWithSyncStatus(3, false, null));
        boolean deletedTasksLocal = syncMode == 2 || (!replaceLocal && todoDao.hasTasksWithSyncStatus(3, true, null));

        LastSyncStateData data = todoDao.getLastSyncState(SyncType.TOODLEDO);

        // has someone else changed the folders/contexts in Toodledo?
        long serverLastEdit = useFolders ? accountInfo.getLastEditFolder() : accountInfo.getLastEditContext();

        // Toodledo keeps separate edit marks for folders and contexts, so the mark matching
        // useFolders is compared with the one stored from the last sync.
        long localLastEdit = useFolders ? data.getLastFolderEdit() : data.getLastContextEdit();

        // False only in a normal sync that does not replace local data and finds the stored mark
        // equal to the server's. A merge or replace always treats the server as changed.
        boolean changedOnServer = !replaceLocal && syncMode == 1 && localLastEdit == serverLastEdit ? false : true;

        // Same rule for tasks, except that both the task edit mark and the task delete mark must
        // match.
        boolean changedTasksOnServer = !replaceLocal && syncMode == 1 && data.getLastTaskEdit() == accountInfo.getLastEditTask() && data.getLastTaskDelete() == accountInfo.getLastDeleteTask() ? false : true;

        if (replaceLocal) {
            Log.info("SYNC", "Replacing 2Do Data... deleting all local data...");

            // Replace mode marks a full sync and deletes the local tasks, lists, tags, locations,
            // alarms, smart lists and attachments before the server copy is pulled in.
            syncResult.fullSync = true;

            todoDao.deleteAllTasks(true, false);
            todoDao.deleteAllTaskLists(true, true, false);
            todoDao.deleteAllTags(true, false);
            todoDao.deleteAllLocations(false);
            todoDao.deleteAllAlarms(false);
            todoDao.deleteAllSmartLists(true, false);
            todoDao.deleteAllAttachments(true, false, true);

            A2DOApplication.getTodoDAO().getLastSyncState(SyncType.TOODLEDO);
        } else {
            Log.info("SYNC", "Local Stats: Added [" + addedLocal + "] Modified [" + modifiedLocal + "] Deleted [" + deletedLocal + "] Server Added / Edited [" + changedOnServer + "]");
        }

        // Progress text is only sent in merge mode; in a normal sync the receiver gets null and
        // only the number.
        receiver.onSyncProgress((int) progress, syncMode == 1 ? null : "Gathering meta data... please wait");
        localDeletedListIds = new ArrayList<String>();
        toodledoDeletedListIds = new ArrayList<String>();

        taskLists = new ArrayList<TaskList>();
        List<TaskList> tempLists = todoDao.getTaskLists(true, true, true);
        // Smart, skipped and system lists never take part in list sync. Deleted lists are kept, so
        // the push step can remove their folders from the server.
        for (TaskList taskList : tempLists) {
            if (taskList.isSmartList())
                continue;

            if (taskList.isSkipFromSync())
                continue;

            if (SystemListUtils.isSystemList(taskList))
                continue;

            if (taskList.isDeleted() && !TextUtils.isEmpty(taskList.getId()))    // List deleted locally
                localDeletedListIds.add(taskList.getId());

            taskLists.add(taskList);
        }

        // Stays null when nothing changed on either side, and the server lists are then never
        // fetched. Every later use of it sits behind one of the same change flags.
        toodledoLists = null;

        if (addedTasksLocal || modifiedTasksLocal || deletedTasksLocal || addedLocal || modifiedLocal || deletedLocal || changedOnServer || changedTasksOnServer) {
            if (useFolders)
                Log.debug("SYNC", "Getting Toodledo Folders");
            else
                Log.debug("SYNC", "Getting Toodledo Contexts");

            try {
                // The result is copied into a new ArrayList, so folders appended during the push
                // step do not touch the collection the API returned.
                toodledoLists = new ArrayList<AbstractToodledoList>(api.getLists(getSession(context), useFolders));
            } catch (Exception e) {
                Log.error("SYNC", "Getting Toodledo Folders: " + e.toString());
                e.printStackTrace();
                lastError = e;
                return false;
            }

            // A null result becomes an empty list so the loops below can run; an empty result is
            // only logged here.
            if (toodledoLists == null) {
                Log.info("SYNC", "Toodledo returned NULL folders");
                toodledoLists = new ArrayList<AbstractToodledoList>();
            } else if (toodledoLists.size() == 0) {
                Log.info("SYNC", "Toodledo returned empty folders");
            }

            // An empty result during a normal sync most likely means something went wrong
            if (syncMode == 1 && (toodledoLists == null || toodledoLists.size() == 0)) {
                // The message travels back through lastError and reaches the receiver as the sync
                // error. A merge skips this check and accepts an empty server.
                if (useFolders)
                    lastError = new ToodledoException(1001, "It looks like no Folders were retrieved from Toodledo. If you are deliberately trying to sync against a recently reset Toodledo account, please manually select 'Merge Sync' from Sync Settings. If not, please try syncing later again in case this was a temporary network problem.");
                else
                    lastError = new ToodledoException(1001, "It looks like no Contexts were retrieved from Toodledo. If you are deliberately trying to sync against a recently reset Toodledo account, please manually select 'Merge Sync' from Sync Settings. If not, please try syncing later again in case this was a temporary network problem. If you wish to sync against Folders instead, turn the setting off under Settings > Sync");

                return false;
            }

            if (syncMode == 2 && (toodledoLists == null || toodledoLists.size() == 0) && taskLists.size() == 0) {
                // There are no lists in 2Do or in Toodledo, create a default Home list
                Log.info("SYNC", "No folder to sync, will create a default Home folder now");

                // With no lists on either side, a default list titled from the app's home string
                // is created with status 1, so the push step uploads it as a new folder.
                TaskList tempList = new TaskList(true);
                tempList.setInitializing(true);
                tempList.setTitle(context.getString(R.string.home));
                tempList.setInitializing(false);
                tempList.setRandomNewColor(context);
                tempList.setSyncStatus(1);
                tempList.save(todoDao.getEntityManager());
                taskLists.add(tempList);
            }
        }

        // Looks for the special list. It is linked to Toodledo ID "0", which
        // findFolderByToodledoId never matches, so no server folder is ever tied to it.
        specialFolder = null;
        boolean foundSpecialFolder = false;
        for (TaskList taskList : taskLists) {
            if (taskList.isSpecialFolder()) {
                specialFolder = taskList;
                foundSpecialFolder = true;
                break;
            }
        }

        if (!foundSpecialFolder) {
            Log.info("SYNC", "  Special Toodledo List NOT found. Creating one now!");

            TaskList specialTaskList = specialFolder;

            if (specialTaskList == null) {
                specialTaskList = new TaskList(true);
            }

            // The new list gets ID "0" and the special flag and is saved with status 2. The push
            // step only keeps it at "0" and status 2 and never uploads it as a folder.
            specialTaskList.setToodledoId("0");
            specialTaskList.setSpecialFolder(true);

            if (specialFolder == null) {
                specialTaskList.setInitializing(true);
                specialTaskList.setTitle("Toodledo");
                specialTaskList.setDisplayOrder(taskLists.size());
                specialTaskList.setInitializing(false);
                specialTaskList.setRandomNewColor(context);
                specialTaskList.save(todoDao.getEntityManager());

                specialFolder = specialTaskList;
                taskLists.add(specialTaskList);

                // Counted as an added list, which also makes the refreshLists call at the end of
                // this method run.
                syncResult.listsAdded++;
            }

            specialTaskList.setSyncStatus(2);
            specialTaskList.save(todoDao.getEntityManager());

            Log.debug("SYNC", "  Done Adding Special Calendar");
        }

        receiver.onSyncProgress((int) progress, syncMode == 1 ? null : "Syncing Lists: Toodledo > 2Do");

        // The counter carries over between the list phases
        int idx = 1;

        // First Phase: add lists from Toodledo to 2Do
        if (changedOnServer) {
            // Step 1: each server list is matched to a local one by Toodledo ID, otherwise by
            // title among unlinked, undeleted lists, otherwise a new local list is created.
            idx = 1;
            for (AbstractToodledoList folder : toodledoLists) {
                updateProgress(30, 6, idx * 100.0 / toodledoLists.size(), 1, 0);
                // Integer percentage of the lists done. Messages go out only when it is a multiple
                // of 4; with 10 lists that is at 20, 40, 60, 80 and 100 percent.
                int percent = idx * 100 / toodledoLists.size();
                if (percent % 4 == 0)
                    receiver.onSyncProgress((int) progress, syncMode == 1 ? null : String.format("%s: %d%%", "Syncing Lists: Toodledo > 2Do", percent));

                // Check if the folder exists in 2Do
                TaskList existingTaskList = findListByToodledoId("" + folder.getId());
                if (existingTaskList == null) {
                    // Title matching ignores case, so a server folder "Work" links to a local list
                    // "work" and gives it the folder's ID instead of creating a second list.
                    TaskList taskListWithTitle = findListByTitle(folder.getName(), true, true);

                    if (taskListWithTitle != null && !taskListWithTitle.isDeleted()) {
                        if (taskListWithTitle.isSkipFromSync())
                            continue;

                        taskListWithTitle.setToodledoId("" + folder.getId());
                        taskListWithTitle.setSyncStatus(2);
                        taskListWithTitle.save(todoDao.getEntityManager());

                        Log.debug("SYNC", "  Updating Existing 2Do Calendar with Toodledo UID: " + taskListWithTitle.getToodledoId());
                        syncResult.listsUpdated++;
                    } else {
                        // no lists found, add a new Toodledo list
                        TaskList newTaskList = new TaskList(true);
                        newTaskList.setInitializing(true);
                        newTaskList.setTitle(folder.getName());
                        newTaskList.setRandomNewColor(context);
                        newTaskList.setInitializing(false);
                        newTaskList.setToodledoId("" + folder.getId());
                        newTaskList.setSyncStatus(2);
                        newTaskList.save(todoDao.getEntityManager());

                        taskLists.add(newTaskList);

                        syncResult.listsAdded++;
                        Log.debug("SYNC", " Added new 2Do Calendar: " + newTaskList.getToodledoId());
                    }
                } else if (!existingTaskList.isDeleted() && !TextUtils.isEmpty(existingTaskList.getToodledoId()) && existingTaskList.getSyncStatus() == 2 && !folder.getName().equals(existingTaskList.getTitle())) {
                    // An already linked list with status 2 takes the server name when the folder
                    // was renamed. A list with pending local changes keeps its own title, which
                    // the push step sends to the server.
                    Log.debug("SYNC", "  Updating 2Do Cal: " + existingTaskList.getId() + ", Toodledo UID: " + existingTaskList.getToodledoId());

                    existingTaskList.setTitle(folder.getName());
                    existingTaskList.setSyncStatus(2);
                    existingTaskList.save(todoDao.getEntityManager());

                    syncResult.listsUpdated++;
                }

                idx++;
            }

            updateProgress(30, 6, 100, 1, 0);
        } else {
            updateProgress(30, 6, 100, 1, 0);
        }

        /************ DELETE CALENDARS FROM 2DO ************/
        double phaseIterator = 3;
        // Step 2 removes local lists whose server folder is gone. A merge never deletes locally,
        // and without server changes the step is skipped and the push step is numbered 2 instead
        // of 3.
        if (syncMode == 2) {
            Log.info("SYNC", "[Toodledo > 2Do] Skipped deleting calendars from 2Do during Merge");
            updateProgress(30, 6, 100, 2, 0);
        } else if (!changedOnServer) {
            phaseIterator = 2;
        } else {
            if (changedOnServer) {
                // Toodledo has deleted calendars, delete from 2Do as well
                Log.info("SYNC", "[Toodledo > 2Do] Deleting Calendars From 2Do [" + taskLists.size() + "]");

                receiver.onSyncProgress((int) progress, syncMode == 1 ? null : "Syncing deleted lists...");

                idx = 1;
                List<TaskList> deletedLists = new ArrayList<TaskList>();
                for (TaskList taskList : taskLists) {
                    updateProgress(30, 6, idx * 100.0 / taskLists.size(), 2, 0);

                    int percent = idx * 100 / taskLists.size();
                    if (percent % 4 == 0)
                        receiver.onSyncProgress((int) progress, syncMode == 1 ? null : String.format("%s: %d%%", "Syncing deleted lists: Toodledo > 2Do", percent));

                    // A linked, live list with no matching server folder is taken as deleted on
                    // the server. Its tasks move to the special list first, so they survive the
                    // list's deletion.
                    if (!taskList.isSpecialFolder() && !taskList.isDeleted() && !TextUtils.isEmpty(taskList.getToodledoId())
                            && findFolderByToodledoId(taskList.getToodledoId()) == null) {
                        Log.debug("SYNC", " Deleting 2Do Calendar as Toodledo does not contain it: " + taskList.getTitle() + " (" + taskList.getToodledoId() + ")");

                        // Move the list's contents to the special list before deleting it
                        todoDao.moveTasks(taskList, specialFolder);

                        taskList.setDeleted(true);

                        if (syncMode != 2)
                            todoDao.deleteTaskList(taskList, true, true);
                        else
                            todoDao.deleteTaskList(taskList, true, false);

                        deletedLists.add(taskList);

                        syncResult.listsDeleted++;
                    }

                    idx++;
                }

                // Deleted lists leave taskLists only after the loop, because removing them inside
                // the for-each would break the iteration with a ConcurrentModificationException.
                taskLists.removeAll(deletedLists);
                updateProgress(30, 6, 100, 2, 0);
            }
        }

        /************ FIND and ADD calendar from 2DO to Toodledo ************/
        if (addedLocal || modifiedLocal || deletedLocal) {
            Log.info("SYNC", "[2Do > Toodledo] Adding and updating Lists in Toodledo");

            receiver.onSyncProgress((int) progress, syncMode == 1 ? null : "Syncing Lists: 2Do > Toodledo");

            // Push step: for each list it adds, renames or deletes the server folder. The special
            // list only has its ID set to "0" and its status to 2 and is never sent.
            for (TaskList taskList : taskLists) {
                updateProgress(30, 6, idx * 100.0 / taskLists.size(), phaseIterator, 0);

                int percent = idx * 100 / taskLists.size();
                if (percent % 4 == 0)
                    receiver.onSyncProgress((int) progress, syncMode == 1 ? null : String.format("%s: %d%%", "Syncing Lists: 2Do > Toodledo", percent));

                if (taskList.isSpecialFolder()) {
                    if (TextUtils.isEmpty(taskList.getToodledoId())) {
                        Log.info("SYNC", "Found Special Tasks List in 2Do with NO UID, Fixing");
                        taskList.setToodledoId("0");
                        taskList.setSyncStatus(3);
                    }

                    if (taskList.getSyncStatus() != 2) {
                        taskList.setSyncStatus(2);
                        taskList.save(todoDao.getEntityManager());
                    }
                    continue;
                }

                AbstractToodledoList folder = findFolderByToodledoId(taskList.getToodledoId());

                // A list needs adding when it is new (status 1), was never linked, or is linked to
                // an ID that no longer exists among the fetched server lists.
                if (!taskList.isDeleted() && !taskList.isSkipFromSync() && (taskList.getSyncStatus() == 1
                        || TextUtils.isEmpty(taskList.getToodledoId())
                        || !TextUtils.isEmpty(taskList.getToodledoId()) && folder == null)) {
                    // Candidates are tried in order: the linked ID, a same-named folder not yet
                    // linked to another list (normal sync only), then any same-named folder. A new
                    // folder is created only when all of them fail.
                    if (folder == null && taskList.getSyncStatus() == 1 && !TextUtils.isEmpty(taskList.getToodledoId()))
                        folder = findFolderByToodledoId(taskList.getToodledoId());

                    // Check if this list already exists in Toodledo by title
                    if (folder == null)
                        folder = findFolderByName(taskList.getTitle(), syncMode == 1);

                    if (folder == null)
                        folder = findFolderByName(taskList.getTitle(), false);

                    if (folder != null) {
                        Log.info("SYNC", " Skipped Adding List, Found duplicate in Toodledo: " + taskList.getTitle() + " [" + folder.getId() + "]");
                    } else {
                        Log.debug("SYNC", " [2Do > Toodledo] Adding List: " + taskList.getTitle());

                        // Toodledo needs a name, so an empty title is replaced with "No Name", and
                        // the local list carries the new title as well.
                        if (TextUtils.isEmpty(taskList.getTitle()))
                            taskList.setTitle("No Name");

                        folder = useFolders ? new ToodledoFolder() : new ToodledoContext();

                        folder.setName(taskList.getTitle());
                        if (useFolders)
                            ((ToodledoFolder) folder).setOrder(taskList.getDisplayOrder());

                        try {
                            // The returned folder carries the server-assigned ID. It is appended
                            // to toodledoLists, so later lookups by ID in this run succeed.
                            folder = api.addList(getSession(context), folder, useFolders);
                            toodledoLists.add(folder);
                            syncResult.calendarAdded++;

                            Log.debug("SYNC", " [2Do > Toodledo] ADDED folder to todo successfully: " + folder.getName() + "  ID: " + folder.getId());
                        } catch (Exception e) {
                            Log.error("SYNC", " Error adding folder: " + e.toString());
                            e.printStackTrace();
                            boolean ignoreError = false;
                            // Error 5 on add is taken as a name clash: the existing folder is
                            // looked up by name and linked instead of failing the sync.
                            if (e instanceof ToodledoException && ((ToodledoException) e).getErrorCode() == 5) {
                                // A list with this name already exists, sync against it
                                folder = findFolderByName(taskList.getTitle(), false);

                                Log.debug("SYNC", "..... ignoring error");
                                ignoreError = true;
                            }

                            if (!ignoreError) {
                                lastError = e;
                                return false;
                            }
                        }
                    }

                    // Linking stores the server ID and status 2, so the list is not uploaded again
                    // on the next run.
                    if (folder != null) {
                        Log.debug("SYNC", " [2Do > Toodledo] Updating Local List '" + taskList.getTitle() + "' (" + taskList.getId() + ") with UID: " + folder.getId());
                        taskList.setToodledoId("" + folder.getId());
                        taskList.setSyncStatus(2);
                        taskList.save(todoDao.getEntityManager());
                    }
                } else if (!TextUtils.isEmpty(taskList.getToodledoId()) && taskList.getSyncStatus() == 3
                        && !taskList.isDeleted() && !taskList.isSkipFromSync() && folder != null) {
                    // List already exists in Toodledo
                    if (!folder.getName().equals(taskList.getTitle())) {
                        // Only a name change triggers a server edit. The display order is sent
                        // along for folders but does not cause an edit on its own.
                        Log.debug("SYNC", "  Updating Toodledo Folder: " + folder.getId() + "  Sync Status: " + taskList.getSyncStatus());

                        folder.setName(taskList.getTitle());
                        if (useFolders)
                            ((ToodledoFolder) folder).setOrder(taskList.getDisplayOrder());

                        try {
                            api.editList(getSession(context), folder, useFolders);
                        } catch (Exception e) {
                            boolean ignoreError = false;
                            Log.error("SYNC", "Editing Toodledo List, Error: " + e.toString());
                            e.printStackTrace();
                            if (e instanceof ToodledoException) {
                                ToodledoException te = (ToodledoException) e;
                                // Edit errors 4 and 5 are tolerated and the list still counts as
                                // updated; any other error stops the sync.
                                if (te.getErrorCode() == 4 || te.getErrorCode() == 5) {
                                    ignoreError = true;

                                    Log.debug("SYNC", "..... ignoring error");
                                }
                            }

                            if (!ignoreError) {
                                lastError = e;
                                return false;
                            }
                        }

                        taskList.setSyncStatus(2);
                        taskList.save(todoDao.getEntityManager());

                        syncResult.listsUpdated++;
                    } else {
                        // Same name on both sides: nothing is sent and the list is only marked as
                        // in sync.
                        taskList.setSyncStatus(2);
                        taskList.save(todoDao.getEntityManager());
                    }
                } else if (taskList.isDeleted() && !taskList.isSkipFromSync() && folder != null) {
                    // Delete all tasks of the folder / context from Toodledo
                    try {
                        // Before the folder itself is deleted, all its tasks are deleted on the
                        // server. The -1 arguments switch off progress reporting in batchProcess,
                        // and a failure from either call fails the sync.
                        batchProcess(buildDeletionList(taskList), opDelete, -1, -1, -1, -1, -1, receiver);
                    } catch (Exception e) {
                        Log.error("SYNC", "Adding tasks to Toodledo Error: " + e.toString());
                        e.printStackTrace();
                        lastError = e;
                        return false;
                    }

                    // Deleting the Folder in Toodledo
                    Log.debug("SYNC", " Deleting Toodledo List: " + folder.getName());
                    boolean listDeleted;

                    try {
                        // Error 8 on delete counts as already deleted. Any other error keeps the
                        // local list and only logs a warning, so the deletion is tried again next
                        // sync.
                        api.deleteLists(getSession(context), useFolders, new int[]{folder.getId()});
                        listDeleted = true;
                    } catch (Exception e) {
                        e.printStackTrace();

                        if (e instanceof ToodledoException && ((ToodledoException) e).getErrorCode() == 8) {
                            Log.debug("SYNC", "..... ignoring error");
                            listDeleted = true;
                        } else {
                            listDeleted = false;
                        }
                    }

                    if (!listDeleted)
                        Log.error("SYNC", " WARNING, Toodledo Calendar did NOT get deleted: " + folder.getName());

                    if (listDeleted) {
                        todoDao.deleteTaskList(taskList, true, false);

                        syncResult.listsDeleted++;
                    }
                }

                idx++;
            }
            updateProgress(30, 6, 100, phaseIterator, 0);
        } else {
            updateProgress(30, 6, 100, phaseIterator, 0);
        }

        // Count lists that take part in the next stage
        int numListsNeedSyncing = 0;
        // Counts the live, regular lists for the closing log line only.
        for (TaskList tl : taskLists) {
            if (tl.isSkipFromSync() || tl.isDeleted() || tl.isSpecialFolder())
                continue;

            numListsNeedSyncing++;
        }

        Log.info("SYNC", "ENDED Syncing Folders. Toodledo folders: " + (toodledoLists != null ? toodledoLists.size() : 0) + ", 2Do Calendars: " + numListsNeedSyncing);

        // Reloads the lists in the DAO whenever a list was added, renamed or deleted, or local
        // data was replaced.
        if (replaceLocal || syncResult.listsUpdated > 0 || syncResult.listsUpdated > 0 || syncResult.listsAdded > 0 || syncResult.listsDeleted > 0)
            A2DOApplication.getTodoDAO().refreshLists();

        return true;
    }

    private boolean syncLocations(SyncFeedbackReceiver receiver) {
        Log.info("SYNC", "Syncing Locations...");

        return true;
    }

    @Override
    public Collection<String> getNextSyncActions(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(NextSyncAction.getLabel(context, "0"));
        list.add(NextSyncAction.getLabel(context, "2"));
        list.add(NextSyncAction.getLabel(context, "3"));
        return list;
    }

    @Override
    public Collection<String> getSyncActionKeys() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("0");
        list.add("2");
        list.add("3");
        return list;
    }

    @Override
    public void authenticate(Activity activity) {
        Intent prefIntent = new Intent(activity, SyncPreferencesActivity.class);
        activity.startActivity(prefIntent);
    }

    @Override
    public void sync(SyncFeedbackReceiver receiver, TodoDAO todoDao) throws Exception {
        // The check already reads the sync state, so it reads it from the data given for this run.
        this.todoDao = todoDao;
        // Throws before any other state is set when the user still has to pick a sync method.
        throwIfSyncNotPossible(A2DOApplication.getContext());

        progress = 0;
        boolean success = false;
        try {
            try {
                // Renaming the thread only affects logs and debugging, so a failure is ignored.
                Thread.currentThread().setName("SyncThread");
            } catch (Exception e) {
            }

            try {
                this.syncResult = new SyncResult();
                this.context = A2DOApplication.getContext();
                this.todoDao = todoDao;

                LastSyncStateData data = todoDao.getLastSyncState(SyncType.TOODLEDO);
                syncMode = 1;
                // The preference says whether lists sync as contexts, so useFolders is its
                // negation.
                useFolders = !AppSettings.getBooleanSettingOrDefault(context, R.string.pref_sync_folder_as_context, false);

                // Normal mode needs a finished sync recorded in both the stored state and the
                // settings, plus next action "0". Otherwise the run is a merge and the stored
                // marks are zeroed, so every comparison treats the server as changed.
                if (data.hasSyncedOnce() && A2DOApplication.getSettings().getNextSyncAction().equals("0") && A2DOApplication.getSettings().isSyncedOnce()) {
                    Log.info("SYNC", "Fast Syncing...");
                } else {
                    Log.info("SYNC", "Marking MERGE, Has Synced Once? " + data.hasSyncedOnce() + "   Merge Sync? " + !(A2DOApplication.getSettings().getNextSyncAction().equals("0")));
                    syncMode = 2;
                    A2DOApplication.getSettings().setSyncedOnce(false);
                    // A merge that fails leaves hasSyncedOnce false, so the following run is a
                    // merge again, or asks the user first when the next action is "0".
                    data.setHasSyncedOnce(false).setLastContextEdit(0L).setLastFolderEdit(0L).setLastLocationEdit(0L).setLastSyncError("").setLastTaskDelete(0L).setLastTaskEdit(0L).setSyncType(SyncType.TOODLEDO).update();
                }

                progress = 0;

                receiver.onSyncStarted(syncMode == 2);

                Log.info("SYNC", "Getting toodledo account into...");
                // get account info first to make sure the credentials are OK
                accountInfo = api.getAccountInfo(getSession(context));
                api.setEnabled(true);

                lastError = null;
                // Null account info is reported as a plain error, and no phase runs.
                if (accountInfo != null) {
                    success = syncFolders(receiver);

                    // The list phase stops well below 30 on its own, so progress is set to 30 here
                    // before the task phase starts from that point.
                    progress = 30;

                    if (success)
                        success = syncLocations(receiver);

                    if (success)
                        success = syncTasks(receiver);

                    progress = 100;
                } else {
                    lastError = new Exception("Toodledo account information could not be retrieved");
                }

                if (success) {
                    // The server marks are stored only after every phase has succeeded. A failed
                    // run keeps the old marks, so the next run fetches the same changes again.
                    postSuccessfulSync(receiver);
                    receiver.onSyncFinished(syncResult);
                } else {
                    if (lastError != null)
                        Log.error("SYNC", "Sync ERROR: " + lastError.toString());

                    LastSyncStateData lastState = this.todoDao.getLastSyncState(SyncType.TOODLEDO);
                    if (lastError != null && lastError.getMessage() != null) {
                        lastState.setLastSyncError(lastError.getMessage());
                        this.todoDao.saveLastSyncState(lastState);
                    }

                    // Error 2 is rethrown instead of reported here. The catch below then clears
                    // the stored session and replaces the message with a readable one.
                    if (lastError != null && lastError instanceof ToodledoException && ((ToodledoException) lastError).getErrorCode() == 2)
                        throw lastError;

                    receiver.onSyncError(lastError);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.error("SYNC", "ERROR during sync: " + e.toString());
                lastError = e;
                // Known Toodledo codes get readable messages. Code 2 also forces a new login by
                // clearing the stored and cached session, 7 and 500 only replace the text, and
                // 1001 keeps its own message.
                if (e != null && e instanceof ToodledoException) {
                    switch (((ToodledoException) e).getErrorCode()) {
                        case 1001:
                            break;
                        case 2:
                            Log.info("SYNC", "Resetting cached session in order to force it to re-authenticate");
                            AppSettings.setStringSetting(context, R.string.TOODLEDO_LAST_SESSION, "");
                            session = null;
                            lastError = new Exception("Toodledo refused to perform sync at this time. You may have hit the hourly sync limit. Please kindly wait for an hour before trying again.\n\nIn case the problem persists, please try setting up your Toodledo account again.");
                            break;
                        case 7:
                            lastError = new Exception("Too many connection attempts to Toodledo have been made in a short period of time. Please kindly wait and try again in a little while.");
                            break;
                        case 500:
                            lastError = new Exception("Toodledo's server is offline for maintenance");
                            break;
                    }
                } else if (lastError != null && e instanceof SyncException) {
                }
                receiver.onSyncError(lastError);
            }
        } finally {
            // On failure the error message is written to the stored sync state again here, so a
            // failure from any path ends up in it.
            if (!success) {
                reportCleanupError();
            }
            cleanupSyncData();
        }

    }

    /**
     * Drops the per-run lists so their memory can be freed; the next sync builds them again from
     * scratch.
     */
    private void cleanupSyncData() {
        Log.debug("SYNC", "Cleanup Sync");
        this.taskLists = null;
        this.toodledoLists = null;
        this.toodledoDeletedListIds = null;
        this.localTasks = null;
        this.deletedToodledoTasks = null;
        this.removedTaskIds = null;

        Log.debug("SYNC", "cleanupSyncData Done");

        System.gc();
    }

    /**
     * Saves lastError's message into the stored sync state. Its own failures are logged and
     * swallowed, so sync's finally block always goes on to cleanup.
     */
    private void reportCleanupError() {
        try {
            if (lastError != null) {
                LastSyncStateData lastState = todoDao.getLastSyncState(SyncType.TOODLEDO);
                lastState.setLastSyncError(lastError.getMessage());
                todoDao.saveLastSyncState(lastState);
            }
        } catch (Exception e) {
            Log.error("SYNC", "Sync Cleanup failed");
            e.printStackTrace();
        }
    }

    /**
     * Maps a position within one step onto the overall bar. Each of totalNumberOfPhases steps gets
     * an equal share of totalPercentagePhase, offset by startPercentage. Example (30, 6, 50, 2,
     * 0): 16.67 + 50/6 = 25, times 0.30 = 7.5, rounded up to 8. Example (70, 6, 100, 5, 30): 83.33
     * times 0.70 plus 30 = 88.33, giving 89.
     */
    @Override
    public void updateProgress(double totalPercentagePhase,
                               double totalNumberOfPhases,
                               double currentPhasePercentage,
                               double currentPhaseIterator,
                               double startPercentage) {
        // currentPhasePercentage is capped at 100 and the step sum at 100 before scaling, so a
        // step cannot report more than its own share of the range.
        progress = (float) Math.ceil((float) Math.min((float) ((currentPhaseIterator - 1.0) * (float) (100.0 / totalNumberOfPhases))
                + Math.min(currentPhasePercentage, 100.0) * (1.0 / totalNumberOfPhases), 100.0) * totalPercentagePhase / 100.0 + startPercentage);
    }

    /**
     * Normal path into loadOrCreateSession: no signup check and no forced refresh.
     */
    protected Session obtainSession(Context context) throws SyncException {
        return loadOrCreateSession(context, false, false);
    }

    /**
     * Returns the cached session unless it is missing or expiring, in which case a new one is
     * obtained. A SyncException from that lookup reaches the caller.
     */
    protected Session getSession(Context context) {
        if (session == null)
            session = obtainSession(context);
        else if (session.isExpiring())
            session = obtainSession(context);

        return session;
    }

    /**
     * Prefers the session stored in app settings, dropping it when it is expiring or when
     * overrideRememberPassword is set. For a signup the cached session is also checked with the
     * server. Otherwise a new session is created from the stored user ID, password and username
     * and saved for later runs.
     */
    protected Session loadOrCreateSession(Context context, boolean forSignup, boolean overrideRememberPassword) throws SyncException {
        if (todoDao == null) todoDao = A2DOApplication.getTodoDAO();

        Session session = loadCachedSession(context);

        if (session != null) {
            Log.debug("SYNC", "Found cached Session, expired? " + session.isExpiring());

            if (session.isExpiring() || overrideRememberPassword) {
                Log.info("SYNC", "Session has expired? " + session.isExpiring() + ", Force refresh? " + overrideRememberPassword);
                session = null;
            }

            if (session != null) {
                if (forSignup) {
                    if (overrideRememberPassword || !api.isSessionValid(session))
                        session = null;
                }
            }
        }

        if (session == null) {
            Log.info("SYNC", "Getting a new session...");
            String toodledoUserID = getToodledoUserId(context);
            String password = getPassword(context, todoDao);
            String username = getUsername(context, todoDao);

            // The account counts as missing only when both password and username are empty; either
            // one alone is enough to try a login.
            if ((password == null || password.length() == 0)
                    && (username == null || username.length() == 0)) {
                Log.info("SYNC", "Incomplete account information found...");
                throw new SyncException(SyncErrorType.NO_ACCOUNT_DATA);
            }

            // The numeric user ID is looked up from the username and password once, then kept in
            // settings for later logins.
            toodledoUserID = resolveUserId(context, toodledoUserID, password, username);

            String appVersion = AppTools.getVersionName();

            if (Log.verboseEnabled)
                Log.verbose("SYNC", "Getting token for User ID: " + toodledoUserID);

            try {
                // The device model and SDK level are sent along with the app version and the
                // application credentials.
                session = api.createSessionFull(toodledoUserID, password, clientId, apiKey, appVersion, Build.MODEL, "" + Build.VERSION.SDK_INT);
            } catch (Exception e) {
                e.printStackTrace();
                Log.error("ERROR", e.toString());

                // Error 7 on login means rate limiting and maps to its own error type. Other
                // failures are passed on with their cause.
                if (e instanceof ToodledoException) {
                    if (((ToodledoException) e).getErrorCode() == 7)
                        throw new SyncException(SyncErrorType.RATE_LIMITING);
                    else
                        throw new SyncException(e);
                }
                throw new SyncException(e);
            }

            if (session == null)
                throw new SyncException(SyncErrorType.AUTHENTICATION_FAILED);
            else {
                // A new session resets the API call counter that syncTasks compares against 400
                // when deciding whether to look up missing parents on the server.
                api.resetCallCount();
                saveSession(context, session);
            }
        }

        return session;
    }

    /**
     * Keeps a user ID that is already known. An empty one is looked up with the credentials and
     * saved; a lookup that returns nothing is saved as an empty string.
     */
    public String resolveUserId(Context context, String toodledoUserID, String password, String username) {
        if (TextUtils.isEmpty(toodledoUserID)) {
            toodledoUserID = api.lookupAccount(clientId, apiKey, "" + username, "" + password);
            saveToodledoUserId(context, toodledoUserID);
        }
        return toodledoUserID;
    }

    /**
     * Lookup that never throws: any Throwable is logged and null is returned to the caller.
     */
    public String lookupUserId(String username, String password) {
        try {
            return api.lookupAccount(clientId, apiKey, username, password);
        } catch (Throwable e) {
            Log.error("SYNC", "Looking up toodledo user account");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Null when nothing is stored; otherwise the result of Session.parse on the stored text.
     */
    private static Session loadCachedSession(Context context) {
        String loadedCachedSession = AppSettings.getStringSettingOrDefault(context, R.string.TOODLEDO_LAST_SESSION, "");

        if (TextUtils.isEmpty(loadedCachedSession))
            return null;

        return Session.parse(loadedCachedSession);
    }

    /**
     * A null session is stored as an empty string, which loadCachedSession reads as no session.
     */
    private static void saveSession(Context context, Session session) {
        if (session == null)
            Log.error("SYNC", "Trying to save a null session!");
        else
            Log.debug("SYNC", "Session being saved");

        AppSettings.setStringSetting(context, R.string.TOODLEDO_LAST_SESSION, session == null ? "" : session.serialize());
    }

    /**
     * Null when no user ID has been stored yet, which makes resolveUserId look it up.
     */
    public static String getToodledoUserId(Context context) {
        return AppSettings.getStringSettingOrDefault(context, R.string.TOODLEDO_USER_ID, null);
    }

    public static void saveToodledoUserId(Context context, String toodledoUserId) {
        AppSettings.setStringSetting(context, R.string.TOODLEDO_USER_ID, TextUtils.isEmpty(toodledoUserId) ? "" : toodledoUserId);
    }

    /**
     * Username and password are kept in the stored Toodledo sync state, not in app settings.
     */
    public static String getUsername(Context context, TodoDAO todoDao) {
        LastSyncStateData data = todoDao.getLastSyncState(SyncType.TOODLEDO);
        return data.getUsername();
    }

    /**
     * Null or empty input is stored as an empty string.
     */
    public static void saveUsername(Context context, String username, TodoDAO todoDao) {
        LastSyncStateData data = todoDao.getLastSyncState(SyncType.TOODLEDO);
        data.setUsername(TextUtils.isEmpty(username) ? "" : username);
        Log.debug("SYNC", "SYNC STATE UPDATING with email: " + username);
        todoDao.saveLastSyncState(data);
    }

    public static String getPassword(Context context, TodoDAO todoDao) {
        LastSyncStateData data = todoDao.getLastSyncState(SyncType.TOODLEDO);
        return data.getPassword();
    }

    public static void savePassword(Context context, String password, TodoDAO todoDao) {
        LastSyncStateData data = todoDao.getLastSyncState(SyncType.TOODLEDO);
        data.setPassword(TextUtils.isEmpty(password) ? "" : password);
        Log.debug("SYNC", "SYNC STATE UPDATING with password");
        todoDao.saveLastSyncState(data);
    }

    /**
     * Sends tasks to Toodledo in batches for one operation, then applies each result to its local
     * task. It records server and parent IDs, repairs some errors and retries those tasks one at a
     * time, and throws on codes that stop the sync. It returns the local tasks it handled so the
     * caller can drop them from localTasks. Progress is reported only when totalPercentagePhase is
     * not -1.
     */
    private List<Task> batchProcess(List<ToodledoTask> toodledoTasks, int operation, double totalPercentagePhase, double totalNumberOfPhases, double currentPhasePercentage, double currentPhaseIterator, double startPercentage, SyncFeedbackReceiver updateReceiver) throws Exception {
        if (operation == opAdd)
            Log.debug("SYNC", "BATCHING add operation");
        else if (operation == opUpdate)
            Log.debug("SYNC", "BATCHING update operation");
        else if (operation == opDelete)
            Log.debug("SYNC", "BATCHING delete operation");

        List<Task> tasksToRemove = new ArrayList<Task>();

        // adds and updates run in two passes, deletes in one
        int numberOfLoops = operation != opDelete ? 2 : 1;

        // Starts at 1 and grows by each batch size; it drives the progress percentage relative to
        // the whole input list.
        int currentProgressIterator = 1;

        for (int i = 0; i < numberOfLoops; i++) {
            List<ToodledoTask> batchedTasks = new ArrayList<ToodledoTask>();
            List<ToodledoTask> addUpdateTasks;

            if (operation == opDelete) {
                addUpdateTasks = new ArrayList<ToodledoTask>(toodledoTasks);
            } else {
                // First pass takes the tasks with a local task type, second pass the rest
                addUpdateTasks = new ArrayList<ToodledoTask>();
                for (ToodledoTask temp : toodledoTasks) {
                    // Pass 0 keeps tasks of a non-zero local type and pass 1 the type-0 tasks. The
                    // non-zero types therefore get server IDs before the plain subtasks, which
                    // look those IDs up just below.
                    if (i == 0 ? temp.getLocalTaskType() == 0 : i == 1 && temp.getLocalTaskType() != 0)
                        continue;

                    addUpdateTasks.add(temp);
                }
            }

            int total = addUpdateTasks.size();
            for (ToodledoTask task : addUpdateTasks) {
                // For an added child, the parent is read again from the DAO; if it has a server ID
                // by now, for example from the first pass, that ID becomes the parent sent to
                // Toodledo.
                if (operation == opAdd && task.isLocalChild() && findLocalTaskByToodledoId(task.getLocalParentId()) == null) {
                    Task existingParent = todoDao.getTaskById(task.getLocalParentId());

                    if (existingParent != null && !TextUtils.isEmpty(existingParent.getToodledoId())) {
                        task.setParent(Integer.parseInt(existingParent.getToodledoId()));
                    }
                }

                batchedTasks.add(task);
                // A batch goes out when it holds 40 tasks or everything that remains, and total
                // shrinks by each sent batch. Example with 95 tasks: 40 sent (55 left), 40 sent
                // (15 left), then the last 15.
                if (batchedTasks.size() >= 40 || batchedTasks.size() == total) {
                    Log.debug("SYNC", "Batch processing " + batchedTasks.size() + " tasks... [OP: " + operation + "]");
                    List<ToodledoTask> batchResult;
                    try {
                        if (operation == opAdd)
                            batchResult = api.addTasks(getSession(context), batchedTasks, useFolders);
                        else if (operation == opUpdate)
                            batchResult = api.editTasks(getSession(context), batchedTasks, useFolders);
                        else if (operation == opDelete)
                            batchResult = api.deleteTasks(getSession(context), batchedTasks);
                        else
                            batchResult = null;
                    } catch (Exception e) {
                        Log.error("SYNC", "Error batch processing tasks for Toodledo: " + e.toString());
                        e.printStackTrace();
                        throw e;
                    }

                    currentProgressIterator += batchedTasks.size();

                    // Progress uses the full input size as denominator, so the two add or update
                    // passes together fill the step once.
                    if (totalPercentagePhase != -1) {
                        updateProgress(totalPercentagePhase, totalNumberOfPhases, currentProgressIterator * 100.0 / toodledoTasks.size(), currentPhaseIterator, startPercentage);

                        int percent = currentProgressIterator * 100 / toodledoTasks.size();
                        if (percent % 4 == 0) {
                            if (operation == opAdd)
                                updateReceiver.onSyncProgress((int) progress, syncMode == 1 ? null : String.format("%s: %d%%", "Adding Tasks: Toodledo > 2Do", percent));
                            else if (operation == opUpdate)
                                updateReceiver.onSyncProgress((int) progress, syncMode == 1 ? null : String.format("%s: %d%%", "Updating Tasks: Toodledo > 2Do", percent));
                            else
                                updateReceiver.onSyncProgress((int) progress, syncMode == 1 ? null : String.format("%s: %d%%", "Deleting Tasks: Toodledo > 2Do", percent));
                        }
                    }

                    // A null batch result aborts the whole operation, because no task could be
                    // matched to an outcome.
                    if (batchResult == null) {
                        Log.error("SYNC", "No result returned from Toodledo when trying to batch process tasks");
                        throw new Exception("Unable to process tasks for Toodledo. Received no response from Server.");
                    }

                    // Process result one by one
                    int batchProcessedIndex = 0;
                    for (ToodledoTask batchedTask : batchResult) {
                        ToodledoTask inputTaskFromSourceList;

                        // Results are matched to the prepared task by ref, the local task ID, when
                        // Toodledo returns it, and by Toodledo ID otherwise.
                        if (operation != opDelete) {
                            if (TextUtils.isEmpty(batchedTask.getRef()))
                                inputTaskFromSourceList = findToodledoTaskById(batchedTask.getIdText(), addUpdateTasks);
                            else
                                inputTaskFromSourceList = findToodledoTaskByRef(batchedTask.getRef(), addUpdateTasks);

                            Log.debug("SYNC", "    ADD / UPDATE RESULT" + " [error: " + batchedTask.getErrorCode() + "  desc: " + batchedTask.getErrorDescription() + "]" + ", [UID: " + batchedTask.getId() + "]" + ", [TITLE: " + batchedTask.getTitle() + "], [REF: " + batchedTask.getRef() + "]" + ", [FOLDER: " + (inputTaskFromSourceList == null ? "NULL" : inputTaskFromSourceList.getFolderOrContextId(useFolders)) + "]");

                            if (inputTaskFromSourceList == null)
                                try {
                                    Log.error("SYNC", "  Added / Updated TOODLEDO TASK NOT FOUND FOR 2Do UID: " + batchedTask.getRef());
                                } catch (Exception e) {
                                }
                        } else {
                            Log.debug("SYNC", "    DELETE RESULT" + " [error: " + batchedTask.getErrorCode() + "  desc: " + batchedTask.getErrorDescription() + "]" + ", [UID: " + batchedTask.getId() + "]");
                            inputTaskFromSourceList = null;
                        }

                        // Fetch the local task this result belongs to
                        Task localTask;
                        // The local task is looked up by ref, then by the source task's Toodledo
                        // ID, and finally by its position in the batch.
                        if (operation != opDelete) {
                            if (!TextUtils.isEmpty(batchedTask.getRef()))
                                localTask = findLocalTaskById(batchedTask.getRef());
                            else
                                localTask = null;

                            if (localTask == null && inputTaskFromSourceList != null)
                                localTask = findLocalTaskByToodledoId(inputTaskFromSourceList.getIdText());

                            if (localTask == null) {
                                Log.error("SYNC", "  Fatal error from Toodledo, toodledo did NOT return REF for added task and order not correct, cannot do anything about this");
                            }
                        } else {
                            localTask = null;
                        }

                        // Deletes can only be matched by position, so this relies on results
                        // coming back in request order. A result with no local task is skipped.
                        if (localTask == null && batchProcessedIndex < batchedTasks.size())
                            localTask = findLocalTaskByToodledoId(batchedTasks.get(batchProcessedIndex).getIdText());

                        if (localTask == null) {
                            Log.error("SYNC", "  Fatal error from Toodledo, 2Do task could not be obtained for index: " + batchProcessedIndex);
                            continue;
                        }

                        // pending: the result has not been applied yet; shouldRetry: send the task again
                        boolean pending = true;
                        boolean shouldRetry;
                        // Error codes: 2 and 6 abort, 5 replaces the title, 7 deletes the local
                        // copy, 8 and 9 move the task out of its folder, 11 drops its location, 13
                        // detaches or deletes a child, 4 and 12 count as done, and any other code
                        // is only logged.
                        if (batchedTask.getErrorCode() > 0) {
                            try {
                                Log.error("SYNC", "There was an error trying to batch process  task '" + batchedTask.getTitle() + "' (local ID: " + batchedTask.getRef() + "), checking error: " + batchedTask.getErrorCode() + ": " + batchedTask.getErrorDescription());
                            } catch (Exception e) {
                            }

                            if (batchedTask.getErrorCode() == 2) {
                                throw new Exception("Unable to update Toodledo tasks, too many updates in a short period of time. Please try sync after a little while");
                            }

                            // Code 5 goes to the else branch below: the title becomes "No Title"
                            // on both sides and the task is retried on its own.
                            if (batchedTask.getErrorCode() != 5) {
                                if (batchedTask.getErrorCode() == 6) {
                                    throw new Exception("The maximum number of tasks allowed per account (20000) has been reached in Toodledo. Please delete some tasks in order to add more.");
                                }

                                if (batchedTask.getErrorCode() == 7) {
                                    Log.error("SYNC", "Toodledo reported that UID (" + (localTask != null ? localTask.getToodledoId() : "--") + ") does not exist. Local copy will be deleted.");

                                    if (localTask != null)
                                        todoDao.deleteTask(localTask, true, false);

                                    // Add and update results stay pending without a retry, so
                                    // nothing below records an ID for the task that was just
                                    // deleted.
                                    pending = operation != opDelete;
                                    syncResult.addChangedList(localTask.getTaskListID());
                                    syncResult.localDeleted++;
                                    shouldRetry = false;
                                } else if (batchedTask.getErrorCode() == 8 || batchedTask.getErrorCode() == 9) {
                                    // Invalid folder: move the task to the special list and retry
                                    Log.debug("SYNC", "Invalid Folder found.. retrying");

                                    // For a delete, the local task is simply removed. For an add
                                    // or update it moves to the special list and the retry sends
                                    // folder 0.
                                    if (operation == opDelete) {
                                        todoDao.deleteTask(localTask, true, false);
                                        pending = false;
                                    } else {
                                        localTask.setTaskListID(specialFolder.getId());
                                        pending = true;
                                    }

                                    if (inputTaskFromSourceList != null) {
                                        inputTaskFromSourceList.setFolderOrContext(0, useFolders);
                                    }
                                    syncResult.localUpdated++;
                                    shouldRetry = true;
                                } else if (batchedTask.getErrorCode() == 11) {
                                    // Location does not exist, unset it and retry
                                    Log.error("SYNC", "Error adding Toodledo task, location does not exist, fixing");

                                    localTask.setLocations("");

                                    if (inputTaskFromSourceList != null) {
                                        inputTaskFromSourceList.setLocation(0);
                                    }

                                    syncResult.localUpdated++;
                                    shouldRetry = true;
                                } else if (batchedTask.getErrorCode() != 12 && batchedTask.getErrorCode() != 4) {
                                    // Code 13: an added child becomes parentless, while for
                                    // updates and deletes the local child is deleted. Either way
                                    // the task is returned as handled.
                                    if (batchedTask.getErrorCode() == 13) {
                                        // Parent task does not exist
                                        if (operation == opAdd) {
                                            Log.error("SYNC", "Error adding Toodledo task, Parent Task does NOT exist, will make 2Do task parentless");

                                            if (localTask != null) {
                                                localTask.setParentTaskID("");
                                                localTask.setDynParentType(0);
                                                localTask.setToodledoParentId("");
                                            }

                                            syncResult.localUpdated++;
                                        } else {
                                            Log.error("SYNC", "Error adding Toodledo task, Parent Task does NOT exist, deleting 2Do child task");
                                            todoDao.deleteTask(localTask, false, false);
                                        }

                                        if (localTask != null)
                                            tasksToRemove.add(localTask);
                                    } else {
                                        Log.error("SYNC", "Unknown error");
                                    }
                                    shouldRetry = false;
                                } else if (operation == opDelete) {
                                    todoDao.deleteTask(localTask, true, false);
                                    syncResult.localDeleted++;
                                    shouldRetry = false;
                                    pending = false;
                                } else {
                                    // Codes 4 and 12 on add or update mark the local task as in
                                    // sync without storing a new server ID.
                                    localTask.setSyncStatus(2);
                                    localTask.save(todoDao.getEntityManager());

                                    if (operation == opAdd)
                                        syncResult.remoteAdded++;
                                    else
                                        syncResult.remoteUpdated++;
                                    shouldRetry = false;
                                }
                            } else {
                                // Invalid Title
                                Log.error("SYNC", "Error adding Toodledo task, blank title found, fixing");

                                localTask.setTitle("No Title");

                                if (inputTaskFromSourceList != null)
                                    inputTaskFromSourceList.setTitle("No Title");
                                shouldRetry = true;
                            }
                        } else {
                            shouldRetry = false;
                            pending = false;
                        }

                        // Retry the failed task on its own
                        if (pending && shouldRetry && inputTaskFromSourceList != null && operation != opDelete) {
                            // Single retry with the repaired source task. A returned ID above 0
                            // clears pending, so the result is recorded below as if the batch had
                            // succeeded; a thrown error aborts the operation.
                            if (operation == opAdd) {
                                try {
                                    ToodledoTask newTask = api.addTask(getSession(context), inputTaskFromSourceList, useFolders);
                                    if (newTask != null && newTask.getId() > 0) {
                                        batchedTask.setId(newTask.getId());
                                        pending = false;
                                    }
                                } catch (Exception e) {
                                    Log.error("SYNC", "Retry add failed: " + e.toString());
                                    e.printStackTrace();
                                    throw new Exception("Unable to add task: '" + localTask.getTitle() + "'. Check and try again later. Got error: " + e.toString());
                                }
                            } else if (operation == opUpdate) {
                                try {
                                    ToodledoTask newTask = api.editTask(getSession(context), inputTaskFromSourceList, useFolders);
                                    if (newTask != null && newTask.getId() > 0) {
                                        batchedTask.setId(newTask.getId());
                                        pending = false;
                                    }
                                } catch (Exception e) {
                                    Log.error("SYNC", "Retry add failed: " + e.toString());
                                    e.printStackTrace();
                                    throw new Exception("Unable to add task: '" + localTask.getTitle() + "'. Check and try again later. Got error: " + e.toString());
                                }
                            }
                        }

                        // Handled result: a delete removes the local task only when the error code
                        // is 0. An add or update copies the server ID and parent onto both the
                        // source task and the local task.
                        if (!pending) {
                            if (operation != opAdd && operation != opUpdate) {
                                if (operation == opDelete && batchedTask.getErrorCode() == 0)
                                    todoDao.deleteTask(localTask, true, false);
                            } else {
                                if (inputTaskFromSourceList == null)
                                    inputTaskFromSourceList = findToodledoTaskByRef(batchedTask.getRef(), addUpdateTasks);

                                // The last lookup uses the whole input list, because the task may
                                // not belong to the subset handled in this pass.
                                if (inputTaskFromSourceList == null)
                                    inputTaskFromSourceList = findToodledoTaskById(batchedTask.getIdText(), toodledoTasks);

                                if (inputTaskFromSourceList != null) {
                                    inputTaskFromSourceList.setId(batchedTask.getId());
                                    inputTaskFromSourceList.setParent(batchedTask.getParent());
                                }

                                // Set Toodledo ID to task
                                if (batchedTask.getId() != 0)
                                    localTask.setToodledoId(batchedTask.getIdText());

                                if (batchedTask.getParent() > 0) {
                                    if (findLocalTaskByToodledoId(batchedTask.getParentText()) == null) {
                                        try {
                                            Log.error("SYNC", "   TASK's PARENT ID FOUND BUT 2DO DOES NOT HAVE THIS TASK!!! " + batchedTask.getParent());
                                        } catch (Exception e) {
                                        }
                                    }

                                    // The server parent is stored, then compared with the local
                                    // parent. When they differ, the local parent's server ID wins
                                    // and is also set on the source task.
                                    localTask.setToodledoParentId(batchedTask.getParentText());

                                    // Make sure the Toodledo parent ID matches the local parent task
                                    if (!TextUtils.isEmpty(localTask.getParentTaskID()) && localTask.isSubTask()) {
                                        Task actualParentTask = findLocalTaskById(localTask.getParentTaskID());

                                        if (TextUtils.isEmpty(localTask.getToodledoParentId()) || !localTask.getToodledoParentId().equals(actualParentTask.getToodledoId())) {
                                            localTask.setToodledoParentId(actualParentTask.getToodledoId());
                                            try {
                                                inputTaskFromSourceList.setParent(Integer.parseInt(actualParentTask.getToodledoId()));
                                            } catch (Exception e) {
                                                Log.error("SYNC", "Setting Parent ID: " + e.toString());
                                                e.printStackTrace();
                                                if (inputTaskFromSourceList != null) {
                                                    inputTaskFromSourceList.setParent(0);
                                                }
                                            }
                                        }
                                    }

                                    localTask.setShouldIgnoreSettingLastModified(true);
                                    localTask.setLastModified(System.currentTimeMillis() + 2000L);
                                    localTask.setSyncStatus(2);
                                    localTask.save(todoDao.getEntityManager());
                                }

                                if (operation == opUpdate) {
                                    syncResult.remoteUpdated++;
                                } else if (operation == opAdd) {
                                    syncResult.remoteAdded++;

                                    // Added tasks go into the field, not the parameter of the same
                                    // name, so the later delete and update steps find them without
                                    // asking the server.
                                    if (inputTaskFromSourceList != null)
                                        this.toodledoTasks.add(inputTaskFromSourceList);
                                }

                                // Catches tasks not saved in the parent branch above, such as
                                // results without a parent, and saves them with status 2.
                                if (localTask.isDirty() || localTask.getSyncStatus() != 2) {
                                    localTask.setShouldIgnoreSettingLastModified(true);
                                    localTask.setLastModified(System.currentTimeMillis() + 2000L);
                                    localTask.setSyncStatus(2);
                                    localTask.save(todoDao.getEntityManager());
                                }

                                syncResult.addChangedList(localTask.getTaskListID());
                            }

                            if (localTask != null)
                                tasksToRemove.add(localTask);
                        }

                        batchProcessedIndex++;
                    }

                    total -= batchedTasks.size();
                    batchedTasks.clear();
                }
            }
        }

        return tasksToRemove;
    }

    /**
     * Exchanges tasks in five progress steps spread over 30 to 100: server tasks into local ones,
     * server deletions applied locally, new local tasks uploaded, local deletions sent, and local
     * edits sent. A normal sync fetches only what the stored marks say changed; a merge fetches
     * everything. A failing server call returns false with lastError set.
     */
    private boolean syncTasks(SyncFeedbackReceiver receiver) {
        Log.info("SYNC", "Syncing Tasks...");

        boolean replaceLocal = A2DOApplication.getSettings().getNextSyncAction().equals("2");
        boolean addedTasksLocal = syncMode == 2 || (!replaceLocal && todoDao.hasTasksWithSyncStatus(1, false, null));
        boolean modifiedTasksLocal = syncMode == 2 || (!replaceLocal && todoDao.hasTasksWithSyncStatus(3, false, null));
        boolean deletedTasksLocal = syncMode == 2 || (!replaceLocal && todoDao.hasTasksWithSyncStatus(3, true, null));

        if (Log.debugEnabled)
            Log.debug("SYNC", "Local Task Stats: Added [" + addedTasksLocal + "] Modified [" + modifiedTasksLocal + "] Deleted [" + deletedTasksLocal + "], Replaced local data [" + replaceLocal + "]");

        LastSyncStateData data = todoDao.getLastSyncState(SyncType.TOODLEDO);
        // As in syncFolders, changed and deleted are false only in a normal, non-replacing sync
        // whose stored task marks equal the server's.
        boolean changed = !replaceLocal && syncMode == 1 && data.getLastTaskEdit() == accountInfo.getLastEditTask() ? false : true;
        boolean deleted = !replaceLocal && syncMode == 1 && data.getLastTaskDelete() == accountInfo.getLastDeleteTask() ? false : true;

        specialFolder = null;

        if (addedTasksLocal || modifiedTasksLocal || deletedTasksLocal || changed || deleted) {
            localTasks = new ArrayList<Task>();
            // Reloaded with all lists, replacing the filtered set from syncFolders. Only the task
            // gathering below skips smart, skipped and system lists.
            taskLists = todoDao.getTaskLists(true);
            for (TaskList taskList : taskLists) {
                if (taskList.isSpecialFolder() && specialFolder == null) {
                    specialFolder = taskList;
                    Log.info("SYNC", "   Found special calendar: " + taskList.getTitle() + " (" + taskList.getId() + ", Toodledo: " + taskList.getToodledoId() + ")");
                }

                if (taskList.isSmartList())
                    continue;

                if (taskList.isSkipFromSync())
                    continue;

                if (SystemListUtils.isSystemList(taskList))
                    continue;

                Log.debug("SYNC", "   Getting Tasks For List: " + taskList.getTitle() + " (" + taskList.getId() + ", Toodledo: " + taskList.getToodledoId() + ")");
                List<Task> possibleTasks = todoDao.getTasksForList(taskList, false);
                for (Task task : possibleTasks) {
                    Log.debug("SYNC", "      got Task from 2Do '" + task.getTitle() + "' [modified date: " + TimeUtils.formatDate(task.getLastModified(), "dd mmm yyyy HH:mm:ss") + " (GMT: " + TimeUtils.formatDate(TimeUtils.zoneToUtcMillis(task.getDynTimeZone(), task.getLastModified()), "dd mmm yyyy HH:mm:ss") + ")], Sync Status: " + task.getSyncStatus() + ", Deleted: " + task.isDeleted() + ", Has Parent: " + task.isSubTask() + ", Toodledo UID: " + task.getToodledoId() + "   toodledo parent ID: " + task.getToodledoParentId());
                    localTasks.add(task);
                }
            }

            // Tasks without a folder need the special list, which syncFolders creates; without it
            // the task phase stops.
            if (specialFolder == null) {
                Log.error("SYNC", "ERROR: SPECIAL TASKS FOLDER NOT FOUND!!!! CANNOT CONTINUE");
                lastError = new Exception("Toodledo Calendar not found in 2Do, please try performing sync at a later time");
                return false;
            }

            receiver.onSyncProgress((int) progress, syncMode == 1 ? null : "Gathering data from Toodledo...");

            long lastEdit = data.getLastTaskEdit();
            Long after;
            Boolean completed;

            // A normal sync with a stored mark that differs from the server's fetches only tasks
            // edited after that mark. Otherwise all tasks are fetched, with completed set to false
            // when the completed-task preference is off.
            if (syncMode == 1 && lastEdit != 0 && (accountInfo.getLastEditTask() == 0 || (accountInfo.getLastEditTask() != 0 && lastEdit != accountInfo.getLastEditTask()))) {
                // Only get tasks edited since last sync time
                after = lastEdit;
                Log.info("SYNC", " [STEP] Getting Added/Edited Toodledo Tasks AFTER: " + lastEdit);
                completed = null;
            } else if (!AppSettings.getBooleanSettingOrDefault(context, R.string.prefs_toodled_sync_completed, false)) {
                completed = false;
                after = null;
            } else {
                after = null;
                completed = null;
            }

            Log.info("SYNC", " LAST known Edit Date TOODLEDO server: " + accountInfo.getLastEditTask() + ", Last known to us: " + lastEdit);

            // The download is skipped only when a normal sync finds equal, non-zero marks on both
            // sides.
            if (syncMode != 1 || lastEdit == 0 || accountInfo.getLastEditTask() == 0 || lastEdit != accountInfo.getLastEditTask()) {
                // Get Toodledo Tasks stored on their servers, page by page
                toodledoTasks = new ArrayList<ToodledoTask>();
                List<ToodledoTask> possibleTasks = new ArrayList<ToodledoTask>();
                // Pages hold 1000 tasks starting at offset 0. A reported total of 2300 takes three
                // calls at offsets 0, 1000 and 2000. A null response or a page reporting 0 ends
                // the loop.
                Integer start = 0;
                Integer batchSize = 1000;
                int total = 0;
                int iteration = 0;

                while (true) {
                    GetTasksResponse response;
                    List<ToodledoTask> values;
                    try {
                        // Asks for the optional fields used here; ref carries the local task ID
                        // set by populateToodledoTask, and meta the data read back by
                        // setMetaFromString.
                        response = api.query(getSession(context), null, after, completed, start, batchSize,
                                new String[]{"folder", "context", "tag", "startdate", "starttime", "duedate",
                                        "duetime", "repeat", "star", "priority", "added", "note", "parent", "children",
                                        "order", "location", "meta", "ref"});
                        values = response.getTasks();
                    } catch (Exception e) {
                        Log.error("SYNC", "Getting Tasks from Toodledo: " + e.toString());
                        e.printStackTrace();
                        lastError = e;
                        return false;
                    }

                    if (values == null || response == null)
                        break;

                    possibleTasks.addAll(values);
                    int count = response.getNum();
                    int reportedTotal = response.getTotal();
                    if (count == 0 || reportedTotal == 0) {
                        try {
                            Log.error("SYNC", "Got 0 tasks from last GetTasks call!! " + count + ", " + reportedTotal + "  iteration: " + iteration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }

                    total += count;

                    if (total >= reportedTotal || count <= 0) {
                        Log.info("SYNC", "Got all tasks, ending collection now: " + reportedTotal);
                        break;
                    }

                    start = total;
                    iteration++;
                }

                // Parent tasks first, then child tasks
                for (ToodledoTask tempTask : possibleTasks) {
                    // A task counts as a parent when the account uses subtasks and it has no
                    // server parent, when it has no meta, or when its meta has an empty or no "up"
                    // entry. The second loop adds the rest, so each task appears once with parents
                    // first.
                    if (accountInfo.getSubtaskSetting() != 0 && tempTask.getParent() <= 0 || TextUtils.isEmpty(tempTask.getMeta()) || !TextUtils.isEmpty(tempTask.getMeta())
                            && (tempTask.getMeta().contains("\"up\":\"\"") || !tempTask.getMeta().contains("\"up\":\""))) {
                        if (Log.debugEnabled)
                            Log.verbose("SYNC", "     Got PARENT Task from Toodledo: " + tempTask.getTitle() + " (uid: " + tempTask.getId() + ", parentUID: " + tempTask.getParent() + ")");

                        toodledoTasks.add(tempTask);
                    }
                }

                for (ToodledoTask tempTask : possibleTasks) {
                    if ((accountInfo.getSubtaskSetting() != 0 && tempTask.getParent() > 0
                            || !TextUtils.isEmpty(tempTask.getMeta()) && tempTask.getMeta().contains("\"up\":\"")
                            || TextUtils.isEmpty(tempTask.getMeta())) && !toodledoTasks.contains(tempTask)) {
                        if (Log.debugEnabled)
                            Log.verbose("SYNC", "         Got CHILD Task from Toodledo: " + tempTask.getTitle() + " (uid: " + tempTask.getId() + ", parentUID: " + tempTask.getParent() + ")");
                        toodledoTasks.add(tempTask);
                    }
                }
            } else {
                Log.info("SYNC", " No data from toodledo required, no change found");
                toodledoTasks = new ArrayList<ToodledoTask>();
            }

            long lastTaskDelete = data.getLastTaskDelete();
            // Deletions are fetched only in a normal sync whose stored delete mark is set and
            // differs from the server's. A merge never applies server deletions.
            if (syncMode == 1 && lastTaskDelete != 0 && (accountInfo.getLastDeleteTask() == 0 || (accountInfo.getLastDeleteTask() != 0 && lastTaskDelete != accountInfo.getLastDeleteTask()))) {
                Log.info("SYNC", " [STEP] Getting Deleted Toodledo Tasks AFTER: " + lastTaskDelete);

                List<ToodledoTask> deletedTasksOnServer = api.getDeletedTasks(getSession(context), lastTaskDelete);

                if (deletedTasksOnServer != null) {
                    deletedToodledoTasks = new ArrayList<ToodledoTask>(deletedTasksOnServer);
                } else {
                    deletedToodledoTasks = new ArrayList<ToodledoTask>();
                }
            } else {
                Log.info("SYNC", " No deletion data from toodledo required, all deletions up to date [local: " + lastTaskDelete + ", server: " + accountInfo.getLastDeleteTask() + "]");
                deletedToodledoTasks = new ArrayList<ToodledoTask>();
            }

            Log.info("SYNC", "Deleted Toodledo Tasks Found: " + deletedToodledoTasks.size());

            // First sync step: add and update tasks from Toodledo in 2Do
            Log.info("SYNC", "[Toodledo > 2Do] Adding and updating Tasks from Toodledo");

            removedTaskIds = new ArrayList<String>();
            List<String> duplicatesUpdateInDB = new ArrayList<String>();
            List<String> failedUpdateIds = new ArrayList<String>();

            syncResult.localAdded = 0;
            syncResult.localUpdated = 0;

            receiver.onSyncProgress((int) progress, syncMode == 1 ? null : "Syncing Tasks: Toodledo > 2Do");

            if (changed) {
                int index = 1;
                for (ToodledoTask toodledoTask : toodledoTasks) {
                    Log.debug("SYNC", "    Checking Toodledo Task: " + toodledoTask.getTitle() + " (uid: " + toodledoTask.getId() + ", has parent: " + toodledoTask.getParent() + ")");

                    updateProgress(70, 6, index * 100.0 / toodledoTasks.size(), 1, 30);
                    int percent = index * 100 / toodledoTasks.size();
                    if (percent % 4 == 0)
                        receiver.onSyncProgress((int) progress, syncMode == 1 ? null : String.format("%s: %d%%", "Adding Tasks: Toodledo > 2Do", percent));

                    String toodledoTaskId = toodledoTask.getIdText();
                    String toodledoParentId = toodledoTask.getParentText();

                    if (toodledoTask.getParent() > 0) {
                        // Only while fewer than 400 API calls have been made is a missing parent
                        // looked up on the server and cleared there. Later the parent is left as is.
                        boolean withinCallBudget = api.getCallCount() < 400;
                        // The parent is searched among fetched tasks first, and on the server only
                        // while fewer than 400 calls have been made in the current session.
                        ToodledoTask parentTaskInToodledo = findToodledoTaskByIdOrServer(toodledoParentId, withinCallBudget);

                        if (parentTaskInToodledo != null) {
                            // Child tasks must be in the same folder / context as their parent
                            if (parentTaskInToodledo.getFolderOrContextId(useFolders) != toodledoTask.getFolderOrContextId(useFolders)) {
                                Log.info("SYNC", "  FIXING Toodledo Task Folder to match that of Parent: " + toodledoTask.getTitle() + " (From " + toodledoTask.getFolderOrContextId(useFolders) + " to " + parentTaskInToodledo.getFolderOrContextId(useFolders) + ")");

                                // The child takes its parent's folder, and the change is written
                                // to the server at once; a failed edit aborts the sync.
                                toodledoTask.setFolderOrContext(parentTaskInToodledo.getFolderOrContextId(useFolders), useFolders);

                                try {
                                    api.editTask(getSession(context), toodledoTask, useFolders);
                                } catch (Exception e) {
                                    Log.error("SYNC", "Edit fixing folder associate failed: " + e.toString());
                                    e.printStackTrace();
                                    lastError = new Exception("Unable to update task: '" + toodledoTask.getTitle() + "'. Check and try again later. Got error: " + e.toString());
                                    return false;
                                }
                            }
                        } else if (withinCallBudget) {
                            try {
                                Log.error("SYNC", "  Cannot Find Parent Task for: " + toodledoTask.getId() + ", parentID: " + toodledoTask.getParent() + " - will add to main list");
                            } catch (Exception e) {
                            }

                            // Parent not found in Toodledo, make this task parentless
                            toodledoTask.setParent(0);

                            boolean editedCleanly;

                            try {
                                api.editTask(getSession(context), toodledoTask, useFolders);
                                editedCleanly = true;
                            } catch (Exception e) {
                                Log.error("SYNC", "Unable to update parent: " + e.toString());
                                e.printStackTrace();
                                editedCleanly = false;
                            }

                            // A failed edit is only logged; locally the task goes on with parent
                            // 0.
                            if (!editedCleanly)
                                Log.error("SYNC", " Could not reset Toodledo's Parent ID: " + toodledoTask.getTitle() + ", " + toodledoTask.getId());
                        }
                    }

                    TaskList taskList;
                    // Folder 0, or a folder with no linked local list, sends the task to the
                    // special list.
                    if (toodledoTask.getFolderOrContextId(useFolders) == 0) {
                        // Belongs to no folder
                        taskList = specialFolder;
                    } else {
                        taskList = findListByToodledoId("" + toodledoTask.getFolderOrContextId(useFolders));

                        if (taskList == null) {
                            taskList = specialFolder;

                            try {
                                Log.error("SYNC", "     2DO Calendar NOT found for Toodledo Folder: " + toodledoTask.getFolderOrContextId(useFolders) + ", will add to default Calendar");
                            } catch (Exception e) {
                            }
                        }
                    }

                    // Tasks whose list is excluded from sync are left alone entirely.
                    if (taskList != null && !taskList.isSkipFromSync()) {
                        Task localTask = findLocalTaskByToodledoId(toodledoTaskId);

                        // During a merge, look for a matching task without a Toodledo ID
                        if (localTask == null && syncMode != 1 && !replaceLocal) {
                            // In a merge, an unlinked local task with the same title, completion,
                            // priority, list and due day is taken to be the same task.
                            localTask = findMatchingLocalTask(toodledoTask);

                            if (localTask != null) {
                                Log.info("SYNC", "[SYNC Toodledo->2Do] DUPLICATE in 2Do found for Toodledo task '" + toodledoTask.getTitle() + "', will copy new ID");
                                localTask.setToodledoId(toodledoTask.getIdText());
                            }

                            // Each local task may absorb only one server task. A second server
                            // match is deleted on the server and taken out of the sync array after
                            // the loop.
                            boolean alreadyMatched;
                            if (localTask != null)
                                alreadyMatched = duplicatesUpdateInDB.contains(localTask.getId());
                            else
                                alreadyMatched = false;

                            if (localTask != null && !alreadyMatched) {
                                duplicatesUpdateInDB.add(localTask.getId());

                                Log.info("SYNC", "[SYNC Toodledo->2Do] DUPLICATE in 2Do found for Toodledo task '" + toodledoTask.getTitle() + "', will copy new ID");
                                localTask.setToodledoId(toodledoTask.getIdText());

                                if (localTask.isStub())
                                    todoDao.inflateTask(localTask, true);

                                updateLocalTask(toodledoTask, localTask);

                                localTask.setSyncStatus(2);
                                localTask.save(todoDao.getEntityManager());

                                syncResult.addChangedList(localTask.getTaskListID());
                                syncResult.localUpdated++;
                                continue;
                            }

                            if (localTask != null && alreadyMatched) {
                                Log.info("SYNC", "[SYNC Toodledo->2Do] DUPLICATE in 2Do found for Toodledo task '" + toodledoTask.getTitle() + "', but this task has already been added to 2Do. Removing duplicate from Toodledo!");

                                try {
                                    List<ToodledoTask> tasksToDelete = new ArrayList<ToodledoTask>();
                                    tasksToDelete.add(toodledoTask);

                                    api.deleteTasks(getSession(context), tasksToDelete);
                                } catch (Exception e) {
                                    Log.error("SYNC", "Deleting task Error: " + e.toString());
                                    e.printStackTrace();
                                }

                                // Removal from toodledoTasks waits until the loop ends, because
                                // removing inside the for-each over that list would break the
                                // iteration.
                                failedUpdateIds.add(toodledoTask.getIdText());
                                continue;
                            }
                        }

                        if (localTask == null) {
                            // Not in 2Do yet, add it
                            Log.debug("SYNC", "           Adding new Task, does NOT exist in 2Do. Checking Task: " + toodledoTask.getTitle() + " (" + toodledoTask.getId() + ")");

                            // A brand-new local task: filled from the server copy, given the
                            // server's modification time when there is one, saved with status 2
                            // and added to localTasks so later lookups in this run find it.
                            localTask = new Task();

                            updateLocalTask(toodledoTask, localTask);

                            Log.debug("SYNC", "           [SYNC Toodledo->2Do] Insert new 2Do Task: " + localTask.getTitle() + " (Parent: " + localTask.getParentTaskID() + ", Toodledo: " + localTask.getToodledoId() + ", Toodledo Parent: " + localTask.getToodledoParentId() + ", Calendar: " + localTask.getTaskListID());

                            if (outlookSync)
                                localTask.getOutlookId().length();

                            if (toodledoTask.getModified() != 0) {
                                localTask.setShouldIgnoreSettingLastModified(true);
                                localTask.setLastModified(toodledoTask.getModified());
                                localTask.setDirty();
                            }
                            localTask.setSyncStatus(2);

                            localTask.save(todoDao.getEntityManager());

                            Log.debug("SYNC", "           [SYNC Toodledo->2Do] Inserted task");
                            localTasks.add(localTask);

                            syncResult.addChangedList(localTask.getTaskListID());
                            syncResult.localAdded++;
                        } else {
                            String toodledoListId = "" + toodledoTask.getFolderOrContextId(useFolders);

                            // Grace period in seconds for tasks changed locally
                            int freeGraceSeconds = localTask.getSyncStatus() == 3 ? 30 : 0;

                            // The server copy wins when it is newer by at least the grace, when
                            // its folder has no linked local list, when the star differs and no
                            // local edit is pending, or when an in-sync task has no server time.
                            // Example: a local edit (status 3) at 10:00:00 and a server edit at
                            // 10:00:20 differ by 20 s, below the 30 s grace, so the local edit
                            // stays for the update step.
                            if ((toodledoTask.getModified() != 0 && toodledoTask.getModified() - localTask.getLastModified() >= freeGraceSeconds * 1000L) ||
                                    (taskList != null && !taskList.getToodledoId().equals(toodledoListId)) || (localTask.isStarred() != toodledoTask.isStarred() && localTask.getSyncStatus() != 3) ||
                                    (localTask.getSyncStatus() == 2 && toodledoTask.getModified() == 0)) {
                                Log.debug("SYNC", "    [Toodledo > 2Do] Will update task in 2Do: " + localTask.getTitle() + " [Server Mod: " + toodledoTask.getModified() + ", Local Mod: " + localTask.getLastUID() + "]");

                                // updateLocalTask returns true when it moved the child into its
                                // parent's list, and that move is sent back so both sides agree.
                                if (updateLocalTask(toodledoTask, localTask)) {
                                    // The task was moved to another list, send this back to Toodledo
                                    populateToodledoTask(localTask, toodledoTask);

                                    try {
                                        api.editTask(getSession(context), toodledoTask, useFolders);
                                    } catch (Exception e) {
                                        Log.error("SYNC", "Edit fixing folder associate failed: " + e.toString());
                                        e.printStackTrace();
                                        lastError = new Exception("Unable to update task: '" + toodledoTask.getTitle() + "'. Check and try again later. Got error: " + e.toString());
                                        return false;
                                    }
                                }

                                // The server's time becomes the local modification time, so both
                                // copies carry the same time after the update.
                                if (toodledoTask.getModified() != 0) {
                                    localTask.setShouldIgnoreSettingLastModified(true);
                                    localTask.setLastModified(toodledoTask.getModified());
                                    localTask.setDirty();
                                }

                                localTask.setSyncStatus(2);
                                localTask.save(todoDao.getEntityManager());

                                localTask.setShouldIgnoreSettingLastModified(false);
                                syncResult.addChangedList(localTask.getTaskListID());
                                syncResult.localUpdated++;
                            }
                        }
                    } else {
                        Log.error("SYNC", "Could NOT find a 2Do calendar for an Toodledo Task. This should have been added to 2Do in previous Phase! Task: " + toodledoTask.getTitle() + ", Toodledo ID: " + toodledoTask.getId() + ", Toodledo List: " + toodledoTask.getFolderOrContextId(useFolders));
                    }

                    index++;
                }

                for (String failedId : failedUpdateIds)
                    removeTaskFromSyncArray(failedId);

                updateProgress(70, 6, 100, 1, 30);
            } else {
                updateProgress(70, 6, 100, 1, 30);
            }

            Log.info("SYNC", "[Toodledo > 2Do] Added to 2Do: " + syncResult.localAdded + ", Updated in 2Do: " + syncResult.localUpdated);

            // Toodledo has deleted tasks, delete from 2Do as well
            if (syncMode == 2) {
                // Merges never delete local tasks because of the server; this step only advances
                // the progress.
                Log.info("SYNC", "[Toodledo > 2Do] Skipped deleting tasks from 2Do during Merge");
                updateProgress(70, 6, 100, 2, 30);
            } else if (!deleted) {
                updateProgress(70, 6, 100, 2, 30);
            } else {
                Log.info("SYNC", "[Toodledo > 2Do] Delete Tasks In 2Do");

                syncResult.localDeleted = 0;

                receiver.onSyncProgress((int) progress, syncMode == 1 ? null : "Syncing Deleted Tasks");

                List<Task> tasksDeletedOnToodledo = new ArrayList<Task>();
                for (Task task : localTasks) {
                    // A linked, live local task that is not new and appears among the server
                    // deletions is deleted locally, unless its list is excluded from sync.
                    if (!task.isDeleted() && task.getSyncStatus() != 1 && !TextUtils.isEmpty(task.getToodledoId())
                            && (isDeletedOnServer(task.getToodledoId()) || (syncMode == 2 && findToodledoTaskByIdOrServer(task.getToodledoId(), false) == null))) {
                        Log.debug("SYNC", "[SYNC Toodledo->2Do] Deleting 2Do Task as Toodledo does not contain it or was deleted: " + task.getTitle() + ", " + task.getToodledoId());

                        if (findListById(task.getTaskListID()).isSkipFromSync())
                            continue;

                        todoDao.deleteTask(task, true, false);

                        syncResult.addChangedList(task.getTaskListID());
                        syncResult.localDeleted++;
                        tasksDeletedOnToodledo.add(task);
                    }
                }

                // Second pass over the server's deletion list. It catches tasks the first pass
                // left in place and logs them as errors for diagnosis.
                for (ToodledoTask deletedTask : deletedToodledoTasks) {
                    Task localTaskToDelete = findLocalTaskByToodledoId(deletedTask.getIdText());

                    if (localTaskToDelete == null || localTaskToDelete.getSyncStatus() == 1 || localTaskToDelete.isDeleted())
                        continue;

                    try {
                        Log.error("SYNC", " ERROR! [SYNC Toodledo->2Do] Deleting 2Do Tasks as Toodled deleted it as well. Strangely this didn't show up in previous lookup: " + localTaskToDelete.getTitle() + ", " + localTaskToDelete.getToodledoId());
                    } catch (Exception e) {
                    }

                    todoDao.deleteTask(localTaskToDelete, true, false);

                    syncResult.addChangedList(localTaskToDelete.getTaskListID());
                    syncResult.localDeleted++;
                    tasksDeletedOnToodledo.add(localTaskToDelete);
                }

                // Deleted tasks leave localTasks, so the upload and update steps ignore them.
                localTasks.removeAll(tasksDeletedOnToodledo);
                updateProgress(70, 6, 100, 2, 30);
            }

            Log.info("SYNC", "[Toodledo > 2Do] Deleted From 2Do: " + syncResult.localDeleted);

            // Second sync step: add 2Do tasks to Toodledo
            if (addedTasksLocal) {
                receiver.onSyncProgress((int) progress, syncMode == 1 ? null : "Syncing Tasks: 2Do > Toodledo");

                Log.info("SYNC", "[2Do > Toodledo] Adding Tasks from 2Do to Toodledo [" + (localTasks != null ? localTasks.size() : "0") + "]");

                List<ToodledoTask> tasksToAdd = new ArrayList<ToodledoTask>();
                for (Task task : localTasks) {
                    TaskList taskList = findListById(task.getTaskListID());

                    // Task belongs to a folder that was deleted in Toodledo
                    if (toodledoDeletedListIds.contains(task.getTaskListID())) {
                        Log.info("SYNC", "       SKIPPING Adding Task as Calendar (" + task.getTaskListID() + ") was deleted in Toodledo. This task will automatically be moved to the Default Toodledo Calendar in a later sync stage: " + task.getTitle());
                        continue;
                    }

                    // A task in a soft-deleted list is deleted when the list was deleted locally.
                    // In a merge, or when the task itself is deleted, it is skipped. Otherwise it
                    // moves to the special list before upload.
                    if (taskList != null && taskList.isDeleted()) {
                        if (syncMode != 1 || task.isDeleted() || localDeletedListIds.contains(task.getTaskListID())) {
                            if (localDeletedListIds.contains(task.getTaskListID()) && !task.isDeleted()) {
                                Log.debug("SYNC", "       Task will be deleted as calendar was deleted locally but task did not get deleted");
                                todoDao.deleteTask(task, true, false);
                                syncResult.localDeleted++;
                                continue;
                            }

                            Log.debug("SYNC", "       SKIPPING Adding Task as task's calendar has already been deleted from 2Do (possibly a previously unsuccsessful sync soft deleted the calendar but did not later permanently delete it)");
                            continue;
                        }

                        Log.debug("SYNC", "       NOTE: Task's (" + task.getTitle() + ", TooldedoID: " + task.getToodledoId() + ", Is Deleted: " + task.isDeleted() + ", Sync Status: " + task.getSyncStatus() + ") calendar was soft deleted but the task itself is not, we won't be skipping this task and will possibly move it to the main toodledo folder in a later stage)");

                        if (task.isStub())
                            todoDao.inflateTask(task, true);

                        task.setTaskListID(specialFolder.getId());
                        task.save(todoDao.getEntityManager());

                        syncResult.localUpdated++;
                    }

                    if (taskList == null) {
                        try {
                            Log.error("SYNC", "[ERROR] Adding 2Do Tasks '" + task.getTitle() + "' to Toodledo. Found task without Calendar with UID: " + task.getTaskListID() + ", Skipping...");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    if (!task.isDeleted() && (task.getSyncStatus() == 1 || TextUtils.isEmpty(task.getToodledoId()) ||
                            (syncMode != 1 && !TextUtils.isEmpty(task.getToodledoId()) && findToodledoTaskByIdOrServer(task.getToodledoId(), false) == null))) {
                        // Upload candidates are live tasks that are new, unlinked or, in a merge,
                        // linked to an ID the fetch did not return. A task already deleted on the
                        // server is not added again.
                        if (!TextUtils.isEmpty(task.getToodledoId()) && isDeletedOnServer(task.getToodledoId())) {
                            Log.debug("SYNC", " Task '" + task.getTitle() + "' (" + task.getToodledoId() + ") has been deleted in Toodledo, will also delete from 2Do (Marked for Deletion)");
                            continue;
                        }

                        TaskList currentTaskList = findListById(task.getTaskListID());

                        // A task whose linked list has lost its server folder is skipped. The
                        // special list is exempt, because its "0" never matches a folder.
                        if (currentTaskList != null && !TextUtils.isEmpty(currentTaskList.getToodledoId())) {
                            if (findFolderByToodledoId(currentTaskList.getToodledoId()) == null && !currentTaskList.isSpecialFolder()) {
                                if (currentTaskList != null) {
                                    try {
                                        Log.error("SYNC", " Could NOT find Toodledo Calendar with UID: " + currentTaskList.getTitle() + ", " + currentTaskList.getId() + ", " + currentTaskList.getToodledoId() + ", Skipping...");
                                    } catch (Exception ex) {
                                    }
                                }
                                continue;
                            }

                            ToodledoTask duplicateInToodledo;
                            // Before adding, a merge looks for a matching completed server task,
                            // while a normal sync with a known ID asks the server for it. A match
                            // is adopted instead of uploading a duplicate.
                            if (syncMode != 1) {
                                duplicateInToodledo = findMatchingToodledoTask(task);
                                if (duplicateInToodledo == null)
                                    Log.debug("SYNC", " [2Do > Toodledo] Task never seen in Toodledo with this ID. We will be adding it in: " + task.getTitle() + ", " + (TextUtils.isEmpty(task.getToodledoId()) ? "'NO Toodledo UID'" : task.getToodledoId()) + ", " + task.getId());
                                else
                                    Log.info("SYNC", " Duplicate task found in Toodledo, will be updating 2Do with: " + duplicateInToodledo.getTitle() + " (" + task.getTitle() + "), " + duplicateInToodledo.getId() + " (" + (TextUtils.isEmpty(task.getToodledoId()) ? "'NO Toodledo UID'" : task.getToodledoId()) + ")");
                            } else if (syncMode == 1 && !TextUtils.isEmpty(task.getToodledoId())) {
                                duplicateInToodledo = findToodledoTaskByIdOrServer(task.getToodledoId(), true);
                            } else {
                                duplicateInToodledo = null;
                            }

                            if (duplicateInToodledo == null) {
                                Log.debug("SYNC", " [2Do > Toodledo] Adding Task: " + task.getTitle() + ", " + (TextUtils.isEmpty(task.getToodledoId()) ? "'NO Toodledo UID'" : task.getToodledoId()));

                                ToodledoTask newTask = new ToodledoTask();
                                if (task.isStub())
                                    todoDao.inflateTask(task, true);

                                // populateToodledoTask sets ref to the local ID, which
                                // batchProcess uses to tie each result back to this task.
                                populateToodledoTask(task, newTask);

                                tasksToAdd.add(newTask);
                                continue;
                            }

                            Log.info("SYNC", " [2Do > Toodledo] Found Duplicate Toodledo Task, updating 2Do Info for task: " + task.getTitle());

                            if (task.isStub())
                                todoDao.inflateTask(task, true);

                            updateLocalTask(duplicateInToodledo, task);

                            task.setToodledoId(duplicateInToodledo.getIdText());
                            task.setSyncStatus(2);
                            task.save(todoDao.getEntityManager());

                            syncResult.localUpdated++;
                            continue;
                        }

                        try {
                            Log.error("SYNC", " Could NOT find task Calendar with Cal UID: " + task.getTaskListID() + ", Task: " + (task.getToodledoId().length() != 0 ? task.getToodledoId() : "'NO Toodledo UID'") + ", " + task.getId() + ", Calendar: " + currentTaskList.getId() + ", " + currentTaskList.getToodledoId() + " Skipping...");
                        } catch (Exception e) {
                        }
                    }
                }

                List<Task> processedTasks;
                try {
                    // Step 3 of the task phase. Handled tasks leave localTasks, so the delete and
                    // update steps skip them.
                    processedTasks = batchProcess(tasksToAdd, opAdd, 70, 6, 0, 3, 30, receiver);
                } catch (Exception e) {
                    Log.error("SYNC", "Adding tasks to Toodledo Error: " + e.toString());
                    e.printStackTrace();
                    lastError = e;
                    return false;
                }

                if (processedTasks != null)
                    localTasks.removeAll(processedTasks);

                updateProgress(70, 6, 100, 3, 30);
            } else {
                updateProgress(70, 6, 100, 3, 30);
            }

            Log.debug("SYNC", "[2Do > Toodledo] Added Tasks to Toodledo: " + syncResult.remoteAdded);

            // Third sync step: delete 2Do tasks in Toodledo
            if (deletedTasksLocal) {
                Log.debug("SYNC", "[2Do > Toodledo] Deleting Tasks In Toodledo");

                List<ToodledoTask> tasksToDelete = new ArrayList<ToodledoTask>();
                List<Task> taskToRemoveFromLocals = new ArrayList<Task>();

                // A fetched server task is deleted when its local copy is marked deleted or sits
                // in a list treated as deleted on the server.
                for (ToodledoTask toodledoTask : toodledoTasks) {
                    if (isLocalTaskDeleted(toodledoTask.getIdText())) {
                        Log.debug("SYNC", "    Deleting Toodledo Task: " + toodledoTask.getTitle() + ", " + toodledoTask.getId());

                        tasksToDelete.add(toodledoTask);
                    }
                }

                // Now find tasks flagged as deleted locally and queue them for deletion
                Log.info("SYNC", "         checking local db...");
                for (Task deletedLocalTask : localTasks) {
                    // Deleted local tasks the fetch did not return, as happens when a normal sync
                    // fetches only recent edits, are still deleted on the server by ID alone.
                    if (deletedLocalTask.isDeleted() && !TextUtils.isEmpty(deletedLocalTask.getToodledoId()) && !isDeletedOnServer(deletedLocalTask.getToodledoId())
                            && findToodledoTaskById(deletedLocalTask.getToodledoId(), toodledoTasks) == null) {
                        Log.debug("SYNC", "[SYNC Toodledo->2Do] Deleting Toodledo task as was deleted from 2Do: " + deletedLocalTask.getTitle() + ", " + deletedLocalTask.getToodledoId());

                        ToodledoTask newToodledoTask = new ToodledoTask();
                        try {
                            newToodledoTask.setId(Integer.parseInt(deletedLocalTask.getToodledoId()));
                        } catch (Exception e) {
                            Log.error("SYNC", "Setting Parent ID: " + e.toString());
                            e.printStackTrace();
                            newToodledoTask.setParent(0);
                        }

                        tasksToDelete.add(newToodledoTask);
                        taskToRemoveFromLocals.add(deletedLocalTask);
                    }
                }

                List<Task> processedTasks;
                try {
                    processedTasks = batchProcess(tasksToDelete, opDelete, 70, 6, 0, 4, 30, receiver);
                } catch (Exception e) {
                    Log.error("SYNC", "Deleting tasks from Toodledo Error: " + e.toString());
                    e.printStackTrace();
                    lastError = e;
                    return false;
                }

                if (processedTasks != null)
                    localTasks.removeAll(processedTasks);

                updateProgress(70, 6, 100, 4, 30);
            } else {
                updateProgress(70, 6, 100, 4, 30);
            }

            Log.debug("SYNC", "[2Do > Toodledo] Deleted Tasks In Toodledo: " + syncResult.remoteDeleted);

            // Fourth sync step: update 2Do tasks in Toodledo
            if (modifiedTasksLocal) {
                Log.debug("SYNC", "[2Do > Toodledo] Updating Tasks to Toodledo");

                List<ToodledoTask> tasksToUpdate = new ArrayList<ToodledoTask>();
                for (Task task : localTasks) {
                    Log.debug("SYNC", "   [SYNC 2Do->Toodledo] checking task: " + task.getTitle() + " [moddate: " + TimeUtils.formatDate(task.getLastModified(), "dd MMM, HH:mm:ss") + ", toodledouid: " + task.getToodledoId() + ", deleted: " + task.isDeleted() + ", syncstatus: " + task.getSyncStatus() + ", completed: " + task.isCompleted() + ", has toodledo deleted: " + isDeletedOnServer(task.getToodledoId()) + "]");

                    // Update candidates are linked tasks with status 3 that are live locally and
                    // not deleted on the server.
                    if (!TextUtils.isEmpty(task.getToodledoId()) && task.getSyncStatus() == 3 && !task.isDeleted() && !isDeletedOnServer(task.getToodledoId())) {
                        ToodledoTask toodledoTask = findToodledoTaskByIdOrServer(task.getToodledoId(), true);
                        if (toodledoTask == null) {
                            // Server task not found: a merge adds it again on its own and stores
                            // the new ID, while a normal sync queues it as an update under its own
                            // ID.
                            if (syncMode != 1) {
                                // Not in Toodledo during a merge, add it
                                ToodledoTask newToodledoTask = new ToodledoTask();
                                newToodledoTask.setId(Integer.parseInt(task.getToodledoId()));
                                populateToodledoTask(task, newToodledoTask);

                                try {
                                    ToodledoTask newTodledoTaskFromAdd = api.addTask(getSession(context), newToodledoTask, useFolders);

                                    int newUID = newTodledoTaskFromAdd.getId();

                                    toodledoTasks.add(newTodledoTaskFromAdd);

                                    task.setToodledoId(newUID + "");

                                    task.setShouldIgnoreSettingLastModified(true);
                                    task.setLastModified(System.currentTimeMillis() + 2000L);
                                    task.setSyncStatus(2);
                                    task.save(todoDao.getEntityManager());
                                    task.setShouldIgnoreSettingLastModified(false);
                                } catch (Exception e) {
                                    // A failed add is only logged; the task keeps its local status
                                    // and remains a candidate for the next sync.
                                    Log.error("SYNC", "Adding task failed: " + e.toString());
                                    e.printStackTrace();
                                }
                                continue;
                            }

                            ToodledoTask newToodledoTask = new ToodledoTask();
                            newToodledoTask.setId(Integer.parseInt(task.getToodledoId()));
                            populateToodledoTask(task, newToodledoTask);
                            Log.debug("SYNC", "       updating TOODLEDO with: " + newToodledoTask.getTitle() + " [is complete: " + newToodledoTask.getCompleted() + "]");
                            tasksToUpdate.add(newToodledoTask);
                            syncResult.remoteAdded++;
                            continue;
                        }

                        Log.debug("SYNC", "       Checking which task was modified earlier, 2Do: " + task.getTitle() + " (" + TimeUtils.formatDate(task.getLastModified(), "dd MMM, HH:mm:ss") + "  (" + task.getLastModified() + ")) [is complete: " + task.isCompleted() + "], Toodledo: " + toodledoTask.getTitle() + " (" + TimeUtils.formatDate(toodledoTask.getModified(), "dd MMM, HH:mm:ss") + "  (" + toodledoTask.getModified() + ")) [is complete: " + (toodledoTask.getCompleted() != 0) + ", " + toodledoTask.getCompleted() + "], seconds since toodledo updated: " + (task.getLastModified() - toodledoTask.getModified()));

                        // The server copy is kept when it is newer, agrees on the star and its
                        // list is not deleted there. The exception is a server task with no folder
                        // while the local task sits in a regular list; then the local list is
                        // pushed.
                        if (task.getLastModified() < toodledoTask.getModified() && toodledoTask.getModified() != 0 && task.isStarred() == toodledoTask.isStarred()
                                && !toodledoDeletedListIds.contains(task.getTaskListID()) && (task.getTaskListID().equals(specialFolder.getId())
                                || !("" + toodledoTask.getFolderOrContextId(useFolders)).equals(specialFolder.getToodledoId()))) {
                            Log.debug("SYNC", "       Updating Toodledo Tasks. Skipping Updating Toodledo Task as Modified Earlier OR deleted '" + toodledoTask.getTitle() + " (Deleted: " + isDeletedOnServer(toodledoTask.getIdText()) + ")' (toodledo mod: " + TimeUtils.formatDate(toodledoTask.getModified(), "dd MMM, HH:mm:ss") + ") with title: " + task.getTitle() + " (datestamp: " + TimeUtils.formatDate(task.getLastModified(), "dd MMM, HH:mm:ss") + "  (GMT: " + TimeUtils.formatDate(TimeUtils.zoneToUtcMillis(task.getDynTimeZone(), task.getLastModified()), "dd MMM, HH:mm:ss") + ")), toodledouid: " + task.getToodledoId());
                            continue;
                        }

                        // The fetched server object is overwritten in place, so toodledoTasks now
                        // holds the values being uploaded.
                        populateToodledoTask(task, toodledoTask);

                        Log.debug("SYNC", "will update Toodledo, updated with details from 2Do Task: Completed: " + task.isCompleted() + ", Due: " + task.getDueDate() + ", Priority: " + task.getPriority() + ", Starred: " + task.isStarred() + ", Title: " + task.getTitle() + ".     Toodledo Task will be: Completed: " + (toodledoTask.getCompleted() != 0) + ", Due: " + toodledoTask.getDueDate() + ", Priority: " + toodledoTask.getPriority() + ", Starred: " + toodledoTask.isStarred() + ", Title: " + toodledoTask.getTitle());

                        tasksToUpdate.add(toodledoTask);
                        continue;
                    }

                    if (TextUtils.isEmpty(task.getToodledoId())) {
                        Log.warn("SYNC", "       ERROR: Updating Toodledo Tasks. Found 2Do Task WITHOUT Toodledo ID; all Tasks should have Toodledo IDs: " + task.getTitle() + ", " + task.getId());
                        continue;
                    }

                    if (isDeletedOnServer(task.getToodledoId()) && !task.isDeleted()) {
                        Log.warn("SYNC", "       ERROR: Updating Toodledo Tasks. 2Do Task updated but has been deleted in Toodledo, ignoring: " + task.getTitle() + ", " + task.getToodledoId() + ", Status: " + task.getSyncStatus());
                    }
                }

                List<Task> processedTasks;
                try {
                    processedTasks = batchProcess(tasksToUpdate, opUpdate, 70, 6, 0, 5, 30, receiver);
                } catch (Exception e) {
                    Log.error("SYNC", "Adding tasks to Toodledo Error: " + e.toString());
                    e.printStackTrace();
                    lastError = e;
                    return false;
                }

                if (processedTasks != null)
                    localTasks.removeAll(processedTasks);

                updateProgress(70, 6, 100, 5, 30);
            } else {
                updateProgress(70, 6, 100, 5, 30);
            }

            Log.debug("SYNC", "[2Do > Toodledo] Updated Toodledo Tasks: " + syncResult.remoteUpdated);

            // Cleared at the end of a successful task phase; cleanupSyncData clears them as well.
            localTasks = null;
            removedTaskIds = null;
            deletedToodledoTasks = null;

            return true;
        } else {
            // Nothing to sync: progress jumps to the end of the task phase, 100.
            updateProgress(70, 6, 100, 6, 30);

            Log.debug("SYNC", "ENDED Syncing Tasks: Skipping, nothing to sync");
            return true;
        }
    }

    private boolean hasLocalTaskWithToodledoId(String toodledoId) {
        if (TextUtils.isEmpty(toodledoId))
            return false;

        if (localTasks == null)
            return false;

        for (Task task : localTasks) {
            if (!TextUtils.isEmpty(task.getToodledoId()) && task.getToodledoId().equals(toodledoId))
                return true;
        }

        return false;
    }

    // A task counts as deleted if it is deleted locally or its list was deleted in Toodledo
    private boolean isLocalTaskDeleted(String toodledoId) {
        // Only localTasks is searched, so a task that was already dropped from it counts as not
        // deleted.
        if (TextUtils.isEmpty(toodledoId))
            return false;

        for (Task task : localTasks) {
            if (TextUtils.isEmpty(task.getToodledoId()) || !task.getToodledoId().equals(toodledoId))
                continue;

            if (!task.isDeleted() && (toodledoDeletedListIds == null || !toodledoDeletedListIds.contains(task.getTaskListID())))
                continue;

            return true;
        }

        return false;
    }

    private boolean isListDeletedInToodledo(String toodledoId) {
        if (TextUtils.isEmpty(toodledoId))
            return false;

        for (TaskList taskList : taskLists) {
            if (taskList.isSpecialFolder())
                continue;

            if (taskList.isSkipFromSync())
                continue;

            if (TextUtils.isEmpty(taskList.getToodledoId()) || !taskList.getToodledoId().equals(toodledoId))
                continue;

            if (taskList.isDeleted())
                return true;
        }

        return false;
    }

    /**
     * Linear search of taskLists by local ID; an empty ID gives null.
     */
    private TaskList findListById(String id) {
        if (TextUtils.isEmpty(id))
            return null;

        for (TaskList taskList : taskLists) {
            if (TextUtils.isEmpty(taskList.getId()) || !taskList.getId().equals(id))
                continue;

            return taskList;
        }

        return null;
    }

    /**
     * ID "0" marks the special list and never matches a server folder.
     */
    private AbstractToodledoList findFolderByToodledoId(String toodledoId) {
        if (TextUtils.isEmpty(toodledoId) || toodledoId.equals("0")) {
            return null;
        }

        for (AbstractToodledoList folder : toodledoLists) {
            if (("" + folder.getId()).equals(toodledoId))
                return folder;
        }

        return null;
    }

    /**
     * Used by findFolderByName; lists excluded from sync do not count as linked.
     */
    private boolean hasListWithToodledoId(String toodledoId) {
        if (TextUtils.isEmpty(toodledoId))
            return false;

        for (TaskList taskList : taskLists) {
            if (taskList.isSkipFromSync())
                continue;

            if (TextUtils.isEmpty(taskList.getToodledoId()) || !taskList.getToodledoId().equals(toodledoId))
                continue;

            return true;
        }

        return false;
    }

    /**
     * Compares the numeric IDs of the deletion list as text; an empty ID is never counted as
     * deleted.
     */
    private boolean isDeletedOnServer(String toodledoID) {
        if (TextUtils.isEmpty(toodledoID))
            return false;

        for (ToodledoTask task : deletedToodledoTasks) {
            if (("" + task.getId()).equals(toodledoID))
                return true;
        }

        return false;
    }

    private void removeFolderById(String folderId) {
        int folderIdx = -1;
        Iterator<AbstractToodledoList> it = toodledoLists.iterator();
        int idx = 0;
        while (it.hasNext()) {
            AbstractToodledoList folder = it.next();
            if (("" + folder.getId()).equals(folderId)) {
                folderIdx = idx;
                break;
            }

            idx++;
        }

        if (folderIdx != -1 && folderIdx < toodledoLists.size()) {
            toodledoLists.remove(folderIdx);
        }
    }

    /**
     * Moves the first server task with this ID from toodledoTasks to deletedToodledoTasks, so
     * isDeletedOnServer reports it and later steps do not upload or push it again.
     */
    private void removeTaskFromSyncArray(String toodledoID) {
        int idx = -1;
        Iterator<ToodledoTask> toodledoTasksIt = toodledoTasks.iterator();
        int pos = 0;
        while (toodledoTasksIt.hasNext()) {
            ToodledoTask temp = toodledoTasksIt.next();
            if (temp.getIdText().equals(toodledoID)) {
                idx = pos;
                break;
            }

            pos++;
        }

        if (idx != -1 && idx < toodledoTasks.size() && toodledoTasks.get(idx) != null) {
            Log.debug("SYNC", "   DELETING toodledo task from sync array: " + toodledoID);
            try {
                deletedToodledoTasks.add(toodledoTasks.get(idx));
                toodledoTasks.remove(idx);
            } catch (Exception e) {
                Log.error("SYNC", "Trying to remove index from Deleted tasks: " + idx);
                e.printStackTrace();
            }
        }
    }

    /**
     * Searches the fetched tasks first. Only when searchServer is set and the run is not a merge
     * does it ask the server, with the same field list as the bulk query. Any error, including a
     * non-numeric ID, gives null.
     */
    private ToodledoTask findToodledoTaskByIdOrServer(String toodledoTaskId, boolean searchServer) {
        if (TextUtils.isEmpty(toodledoTaskId)) return null;

        for (ToodledoTask temp : toodledoTasks) {
            if (temp.getIdText().equals(toodledoTaskId))
                return temp;
        }

        ToodledoTask newToodledoTask = null;

        // Not in the sync array, look it up on the server
        if (searchServer && syncMode != 2) {
            Log.debug("SYNC", "NOTICE: Did not find Task in Sync Array - Looking up task on server: " + toodledoTaskId);

            try {
                newToodledoTask = api.getTask(getSession(context), Integer.parseInt(toodledoTaskId),
                        new String[]{"folder", "context", "tag", "startdate", "starttime", "duedate", "duetime",
                                "repeat", "star", "priority", "added", "note", "parent", "children", "order", "location",
                                "meta", "ref"});
            } catch (Exception e) {
                Log.error("SYNC", "ERROR RETRIEVING TASK WITH ID: " + toodledoTaskId + " - " + e.toString());
                e.printStackTrace();
            }
        }

        return newToodledoTask;
    }

    /**
     * Builds server tasks holding only an ID for each linked task of the list, since a delete
     * needs nothing else. A non-numeric Toodledo ID makes parseInt throw to the caller.
     */
    private List<ToodledoTask> buildDeletionList(TaskList taskList) {
        List<ToodledoTask> deleteTasks = new ArrayList<ToodledoTask>();

        List<Task> listTasks = todoDao.getTasksForList(taskList, false);

        for (Task task : listTasks) {
            if (TextUtils.isEmpty(task.getToodledoId()))
                continue;

            if (!task.getTaskListID().equals(taskList.getId()))
                continue;

            ToodledoTask newTask = new ToodledoTask();
            newTask.setId(Integer.parseInt(task.getToodledoId()));

            deleteTasks.add(newTask);
        }

        return deleteTasks;
    }

    /**
     * Matches on ref, the local task ID written by populateToodledoTask.
     */
    private ToodledoTask findToodledoTaskByRef(String localTaskId, List<ToodledoTask> toodledoTasks) {
        if (TextUtils.isEmpty(localTaskId)) return null;

        for (ToodledoTask temp : toodledoTasks) {
            if (!TextUtils.isEmpty(temp.getRef()) && temp.getRef().equals(localTaskId))
                return temp;
        }

        return null;
    }

    /**
     * Adds unknown tags to the DAO and adds the number it reports as added to the tag counter;
     * null means no tags.
     */
    private void countNewTags(List<Tag> tags) {
        if (tags == null) tags = new ArrayList<Tag>();

        List<Tag> result = todoDao.addMissingTags(tags, false, false);
        if (result != null && result.size() > 0) {
            syncResult.tagsChanged += result.size();
        }
    }

    /**
     * Copies a server task onto a local one: title, ID, list, parent, priority, star, tags,
     * completion, dates, notes, meta and recurrence. It returns true when the task was moved into
     * its parent's list, which the caller sends back to the server.
     */
    private boolean updateLocalTask(ToodledoTask toodledoTask, Task task) {
        if (task.isStub())
            todoDao.inflateTask(task, true);

        task.setInitializing(true);

        task.setTitle(toodledoTask.getTitle());

        task.setToodledoId(toodledoTask.getIdText());

        // An unknown folder falls back to the special list.
        TaskList taskList = findListByToodledoId("" + toodledoTask.getFolderOrContextId(useFolders));
        if (taskList == null)
            taskList = specialFolder;

        if (taskList != null)
            task.setTaskList(taskList);

        boolean dirtyTask;
        if (toodledoTask.getParent() > 0) {
            task.setToodledoParentId(toodledoTask.getParentText());

            // The task has a parent, check if the parent task exists in 2Do
            Task parent = findLocalTaskByToodledoId(task.getToodledoParentId());
            if (parent != null) {
                if (parent.isStub())
                    todoDao.inflateTask(parent, true);

                Log.debug("SYNC", "  Will Update 2Do Parent Task: " + parent.getTitle() + ", " + parent.getId() + ", " + parent.getToodledoId() + ", Type: " + parent.getTaskType());

                // A parent whose type is neither 1 nor 2 is set to type 2 and saved below, and its
                // type is copied into the child's parent type.
                if (!task.isSubTask() && (parent.getTaskType() != 1 && parent.getTaskType() != 2)) {
                    Log.debug("SYNC", "    [1] Fixing 2Do Parent Task Type (current: " + parent.getTaskType() + ")");
                    parent.setTaskType(2);
                }

                task.setParentTaskID(parent.getId());

                if (parent.getTaskType() != 1 && parent.getTaskType() != 2) {
                    Log.debug("SYNC", "    [2] Fixing 2Do Parent Task Type");
                    parent.setTaskType(2);
                }

                task.setDynParentType(parent.getTaskType());

                if (!task.getTaskListID().equals(parent.getTaskListID())) {
                    // Child tasks must be in the same list as their parent
                    Log.info("SYNC", "  FIXING: Child Task Calendar " + task.getTaskListID() + " is NOT the same as Parent Calendar: " + parent.getTaskListID());

                    TaskList parentTaskList = findListById(parent.getTaskListID());
                    if (task.getTaskType() != 0)
                        task.setInitializing(false);

                    task.setTaskList(parentTaskList);

                    if (task.getTaskType() != 0)
                        task.setInitializing(true);

                    dirtyTask = true;
                } else {
                    dirtyTask = false;
                }

                parent.save(todoDao.getEntityManager());
            } else {
                Log.debug("SYNC", "ERROR - 2Do Parent Task NOT found for ToodledoUID: " + task.getToodledoParentId());
                dirtyTask = false;
            }
        } else {
            task.setParentTaskID("");
            task.setDynParentType(0);
            task.setToodledoParentId("");

            // A top-level server task with children turns a plain local task (type 0) into type 2.
            if (toodledoTask.getChildren() > 0 && task.getTaskType() == 0)
                task.setTaskType(2);

            dirtyTask = false;
        }

        task.setPriority(toLocalPriority(toodledoTask.getPriority()));
        task.setStarred(toodledoTask.isStarred());

        List<Tag> tagsForTask = TagsUtil.tagsFromTitles(toodledoTask.getTag());
        countNewTags(tagsForTask);
        task.setTags(TagsUtil.serializeTags(tagsForTask));

        task.setCompleted(toodledoTask.getCompleted() != 0);
        // The completion time is converted from UTC to the task's zone; a server value of 0 means
        // not completed.
        task.setCompletionDate(TimeUtils.utcToZoneMillis(task.getDynTimeZone(), toodledoTask.getCompleted()));

        // Due date and time: both set gives both; a time without a date puts it on today; a date
        // alone gets no time; neither clears both fields.
        if (toodledoTask.getDueTime() != 0 && toodledoTask.getDueDate() != 0) {
            task.setDueDate(TimeUtils.startOfDayMillis(toodledoTask.getDueDate()));

            if (toodledoTask.getDueTime() == 0) {
                task.setDueTime(TimeUtils.NO_TIME_VALUE);
            } else {
                task.setDueTime(TimeUtils.timeToInt(TimeUtils.timeOfDay(toodledoTask.getDueTime())));
            }
        } else if (toodledoTask.getDueTime() != 0 && toodledoTask.getDueDate() == 0) {
            task.setDueDate(TimeUtils.startOfDayMillis(TimeUtils.nowMillis()));

            if (toodledoTask.getDueTime() == 0) {
                task.setDueTime(TimeUtils.NO_TIME_VALUE);
            } else {
                task.setDueTime(TimeUtils.timeToInt(TimeUtils.timeOfDay(toodledoTask.getDueTime())));
            }
        } else if (toodledoTask.getDueTime() == 0 && toodledoTask.getDueDate() != 0) {
            task.setDueDate(TimeUtils.startOfDayMillis(toodledoTask.getDueDate()));

            if (toodledoTask.getDueTime() == 0) {
                task.setDueTime(TimeUtils.NO_TIME_VALUE);
            } else {
                task.setDueTime(0);
            }
        } else {
            // no due date
            task.setDueDate(TimeUtils.NO_DATE_MILLIS);
            task.setDueTime(TimeUtils.NO_TIME_VALUE);
        }

        // Start date: the start time when both are set, start time plus now when only a time is
        // set, start of day for a date alone, and unset otherwise.
        if (toodledoTask.getStartTime() != 0 && toodledoTask.getStartDate() != 0) {
            task.setStartDate(toodledoTask.getStartTime());
        } else if (toodledoTask.getStartTime() != 0 && toodledoTask.getStartDate() == 0) {
            task.setStartDate(toodledoTask.getStartTime() + System.currentTimeMillis());
        } else if (toodledoTask.getStartTime() == 0 && toodledoTask.getStartDate() != 0) {
            task.setStartDate(TimeUtils.startOfDayMillis(toodledoTask.getStartDate()));
        } else {
            // no start date
            task.setStartDate(TimeUtils.NO_DATE_MILLIS);
        }

        task.setNotes(toodledoTask.getNote());

        // The local ID is copied before meta is applied, since setMetaFromString may change it;
        // the comparison further down then updates the references.
        String LastUIDBefore = new String(task.getId());

        Log.verbose("SYNC", "   META DATA FOR TASK: " + toodledoTask.getMeta());

        if (!TextUtils.isEmpty(toodledoTask.getMeta())) {
            task.setMetaFromString(toodledoTask.getMeta(), todoDao);
        } else {
            task.setActionType(-1);
            task.setActionValue("");
            // Without meta, a stored parent that no longer exists in the DAO is cleared.
            if (!TextUtils.isEmpty(task.getParentTaskID()) && todoDao.getTaskById(task.getParentTaskID()) == null) {
                task.setParentTaskID("");
            }
        }

        // Second parent pass, after meta. A server parent links the local parent when it is found.
        // Parent 0 clears the local parent only when the account uses subtasks. Parent -1 keeps
        // the local parent but moves the task into that parent's list, and clears it when the
        // parent is gone.
        if (toodledoTask.getParent() > 0) {
            String parentToodledoUID = toodledoTask.getParentText();
            Task parentTask = findLocalTaskByToodledoId(parentToodledoUID);
            if (TextUtils.isEmpty(task.getParentTaskID()) || (parentTask != null && !task.getParentTaskID().equals(parentTask.getId()))) {
                task.setToodledoParentId(parentToodledoUID);

                if (parentTask != null) {
                    task.setParentTaskID(parentTask.getId());
                    task.setDynParentType(parentTask.getTaskType());
                }
            }
        } else if (toodledoTask.getParent() == 0 && !TextUtils.isEmpty(task.getParentTaskID())) {
            if (accountInfo.getSubtaskSetting() != 0) {
                task.setParentTaskID("");
                task.setDynParentType(0);
                task.setToodledoParentId("");
            }
        } else if (toodledoTask.getParent() == -1 && task.isSubTask() && accountInfo.getSubtaskSetting() != 1) {
            Task parent = findLocalTaskById(task.getParentTaskID());
            if (parent == null) {
                task.setParentTaskID("");
                task.setDynParentType(0);
            } else if (!task.getTaskListID().equals(parent.getTaskListID())) {
                task.setTaskListID(parent.getTaskListID());
                dirtyTask = true;
            }
        }

        // The task ID changed, update all references to it
        if (!LastUIDBefore.equals(task.getId()) && task.getPk() != 0) {
            if (task.getSyncStatus() != 1)
                Log.info("SYNC", "   Task UID changed from " + LastUIDBefore + " to " + task.getId() + ", will update all references for this task AND inside child tasks");

            // Stored references and children in localTasks move to the new ID; a task with pk 0 is
            // skipped.
            todoDao.updateTaskIdReferences(task, LastUIDBefore);

            for (Task tempTask : localTasks) {
                if (!tempTask.isSubTask() || !tempTask.getParentTaskID().equals(LastUIDBefore))
                    continue;

                tempTask.setParentTaskID(task.getId());

                tempTask.save(A2DOApplication.getTodoDAO().getEntityManager());
            }
        }

        applyRecurrenceToTask(task, toodledoTask);

        task.setInitializing(false);
        return dirtyTask;
    }

    /**
     * Searches the list it is given, not the field, so callers can pass a batch subset.
     */
    private ToodledoTask findToodledoTaskById(String toodledoTaskId, List<ToodledoTask> toodledoTasks) {
        if (TextUtils.isEmpty(toodledoTaskId))
            return null;

        for (ToodledoTask temp : toodledoTasks) {
            if (!TextUtils.isEmpty(temp.getIdText()) && temp.getIdText().equals(toodledoTaskId))
                return temp;
        }

        return null;
    }

    /**
     * Merge matching from server to local: the first local task equal in title (ignoring case),
     * completion, priority, list and due day is returned.
     */
    private Task findMatchingLocalTask(ToodledoTask tempTask) {
        for (Task myTask : localTasks) {
            // skip tasks that already exist in Toodledo, then check the title
            if (!TextUtils.isEmpty(myTask.getToodledoId()) && findToodledoTaskByIdOrServer(myTask.getToodledoId(), false) != null
                    || !tempTask.getTitle().equalsIgnoreCase(myTask.getTitle()))
                continue;

            int priority = toLocalPriority(tempTask.getPriority());

            boolean isCompleted = tempTask.getCompleted() != 0;

            // check if the folder matches
            AbstractToodledoList existsInFolder = null;
            if (tempTask.getFolderOrContextId(useFolders) != 0)
                existsInFolder = findFolderByToodledoId("" + tempTask.getFolderOrContextId(useFolders));

            boolean matchesOnFolderOrContext;
            if (existsInFolder != null) {
                TaskList myFolder = findListById(myTask.getTaskListID());

                // Folders are compared by name with the local list title, because the local list
                // may not be linked yet.
                matchesOnFolderOrContext = existsInFolder.getName().equals(myFolder.getTitle());
            } else {
                matchesOnFolderOrContext = specialFolder != null && myTask.getTaskListID().equals(specialFolder.getId());
            }

            // check due date
            boolean matchesOnDueDate = TimeUtils.startOfDayMillis(tempTask.getDueDate()) == TimeUtils.startOfDayMillis(myTask.getDueDate()) || (tempTask.getDueDate() == 0 && TimeUtils.isUnset(myTask.getDueDate()));

            if (isCompleted == myTask.isCompleted() && priority == myTask.getPriority() && matchesOnFolderOrContext && matchesOnDueDate)
                return myTask;
        }

        return null;
    }

    private Task findLocalTaskById(String taskId) {
        if (TextUtils.isEmpty(taskId))
            return null;

        for (Task task : localTasks) {
            if (TextUtils.isEmpty(task.getId()) || !task.getId().equals(taskId))
                continue;

            return task;
        }

        return null;
    }

    /**
     * Reverse of findMatchingLocalTask, used by the upload step. It makes the same comparisons,
     * and in addition both tasks must be completed.
     */
    private ToodledoTask findMatchingToodledoTask(Task task) {
        if (task == null)
            return null;

        Calendar.getInstance(TimeUtils.getUserTimeZone());
        for (ToodledoTask tempTask : toodledoTasks) {
            int priority = toLocalPriority(tempTask.getPriority());

            boolean isCompleted = tempTask.getCompleted() > 0;

            // check if the folder matches
            AbstractToodledoList existsInFolder = null;
            if (tempTask.getFolderOrContextId(useFolders) != 0)
                existsInFolder = findFolderByToodledoId("" + tempTask.getFolderOrContextId(useFolders));

            boolean matchesOnFolderOrContext;
            // When the server task has no known folder, it only matches a local task in the
            // special list.
            if (existsInFolder == null && task.getTaskListID().equals(specialFolder.getId())) {
                matchesOnFolderOrContext = true;
            } else if (existsInFolder != null) {
                TaskList myFolder = findListById(task.getTaskListID());

                matchesOnFolderOrContext = existsInFolder.getName().equals(myFolder.getTitle());
            } else {
                matchesOnFolderOrContext = false;
            }

            // check due date
            boolean matchesOnDueDate = TimeUtils.startOfDayMillis(tempTask.getDueDate()) == TimeUtils.startOfDayMillis(task.getDueDate()) || (tempTask.getDueDate() == 0 && TimeUtils.isUnset(task.getDueDate()));

            // only completed tasks are matched
            if (tempTask.getTitle().equalsIgnoreCase(task.getTitle()) && isCompleted && task.isCompleted() && priority == task.getPriority()
                    && matchesOnFolderOrContext && matchesOnDueDate)
                return tempTask;
        }

        return null;
    }

    /**
     * Fills a server task from a local one. The same method serves new objects and fetched ones,
     * because it overwrites every field it touches.
     */
    private void populateToodledoTask(Task task, ToodledoTask newToodledoTask) {
        if (task.isStub())
            todoDao.inflateTask(task, true);

        // ref carries the local ID so batch results can be matched back to the local task.
        newToodledoTask.setRef(task.getId());

        newToodledoTask.setLocalTaskType(task.getTaskType());
        // Plain subtasks (type 0 with a parent) are flagged, so batchProcess sends them in its
        // second pass and fills in the parent's server ID.
        newToodledoTask.setLocalChild(task.isSubTask() && task.getTaskType() == 0);

        newToodledoTask.setLocalParentId(task.getParentTaskID());
        newToodledoTask.setParent(0);

        // Look up the Toodledo ID of the parent task
        if (task.isSubTask()) {
            Log.debug("SYNC", "   Found 2Do task '" + task.getTitle() + "' with parent task, getting 2Do parent task: " + task.getParentTaskID());

            Task parentTask = todoDao.getTaskById(task.getParentTaskID());
            if (parentTask == null) {
                try {
                    Log.error("SYNC", " FATAL: Parent Task NOT found for 2Do ID: " + task.getParentTaskID());
                } catch (Exception e) {
                }
            }

            // A missing parent or a non-numeric server ID sends parent 0.
            try {
                if (parentTask != null)
                    newToodledoTask.setParent(Integer.parseInt(parentTask.getToodledoId()));
                else
                    newToodledoTask.setParent(0);
            } catch (Exception e) {
                newToodledoTask.setParent(0);
            }

            if (parentTask != null)
                Log.debug("SYNC", "      assigned toodledo parent ID " + parentTask.getToodledoId() + " to toodledo task '" + task.getTitle() + "'");
        }

        // Titles are cut to 255 characters: a 300-character title sends its first 255.
        if (task.getTitle().length() <= 255)
            newToodledoTask.setTitle(task.getTitle());
        else
            newToodledoTask.setTitle(task.getTitle().substring(0, 255));

        // The special list sends folder 0, and so does a list whose linked folder is not on the
        // server.
        if (task.getTaskListID().equals(specialFolder.getId())) {
            newToodledoTask.setFolderOrContext(0, useFolders);
        } else {
            TaskList taskList = findListById(task.getTaskListID());

            if (findFolderByToodledoId(taskList.getToodledoId()) == null)
                newToodledoTask.setFolderOrContext(0, useFolders);
            else
                newToodledoTask.setFolderOrContext(findFolderByToodledoId(taskList.getToodledoId()).getId(), useFolders);
        }

        newToodledoTask.setTag(TagsUtil.toCommaList(task.getTags()));
        newToodledoTask.setCompleted(TimeUtils.zoneToUtcMillis(task.getDynTimeZone(), task.getCompletionDate()));

        // Completed without a date sends the current time; not completed always sends 0, whatever
        // completion date is stored.
        if (task.isCompleted() && newToodledoTask.getCompleted() == 0L)
            newToodledoTask.setCompleted(TimeUtils.zoneToUtcMillis(task.getDynTimeZone(), TimeUtils.nowMillis()));
        else if (!task.isCompleted())
            newToodledoTask.setCompleted(0L);

        // The due date goes as the start of its day converted to UTC; the time is sent only when
        // the task has one.
        if (!TimeUtils.isUnset(task.getDueDate())) {
            newToodledoTask.setDueDate(TimeUtils.zoneToUtcMillis(task.getDynTimeZone(), TimeUtils.dayStartMillis(task.getDueDate(), true)));
            if (task.getDueTime() != TimeUtils.NO_TIME_VALUE) {
                newToodledoTask.setDueTime(TimeUtils.zoneToUtcMillis(task.getDynTimeZone(),
                        TimeUtils.withTimeMillis(task.getDueDate(), TimeUtils.intToLocalTime(task.getDueTime()), task.getDynTimeZone())));
            } else {
                newToodledoTask.setDueTime(0L);
            }
        } else {
            newToodledoTask.setDueDate(0L);
            newToodledoTask.setDueTime(0L);
        }

        if (!TimeUtils.isUnset(task.getStartDate())) {
            newToodledoTask.setStartDate(TimeUtils.zoneToUtcMillis(task.getDynTimeZone(), TimeUtils.dayStartMillis(task.getStartDate(), true)));

            // only send a start time if the start date has a time of day
            if (task.getStartDate() - TimeUtils.startOfDayMillis(task.getStartDate()) > 0L)
                newToodledoTask.setStartTime(TimeUtils.zoneToUtcMillis(task.getDynTimeZone(), task.getStartDate()));
            else
                newToodledoTask.setStartTime(0L);
        } else {
            newToodledoTask.setStartDate(0L);
            newToodledoTask.setStartTime(0L);
        }

        newToodledoTask.setPriority(toToodledoPriority(task.getPriority()));
        newToodledoTask.setStarred(task.isStarred());

        newToodledoTask.setNote(task.getNotes());

        // Local-only data goes into meta, which updateLocalTask reads back with setMetaFromString.
        String metaNotes = task.getSynableNotesMeta(todoDao);
        if (!TextUtils.isEmpty(metaNotes))
            newToodledoTask.setMeta(metaNotes);

        applyRecurrenceToToodledo(task, newToodledoTask);
    }

    /**
     * Local 0 to 3 map to LOW, MEDIUM, HIGH and TOP; any other value becomes NEGATIVE.
     */
    private ToodledoTaskPriority toToodledoPriority(int localPriority) {
        ToodledoTaskPriority calculatedPriority = ToodledoTaskPriority.NEGATIVE;

        if (localPriority == 0)
            calculatedPriority = ToodledoTaskPriority.LOW;
        else if (localPriority == 3)
            calculatedPriority = ToodledoTaskPriority.TOP;
        else if (localPriority == 2)
            calculatedPriority = ToodledoTaskPriority.HIGH;
        else if (localPriority == 1)
            calculatedPriority = ToodledoTaskPriority.MEDIUM;

        return calculatedPriority;
    }

    /**
     * Codes 1 to 3 keep their number; 0, negative and any other code give local 0.
     */
    private int toLocalPriority(ToodledoTaskPriority tdoPrio) {
        int calculatedPriority = 0;

        if (tdoPrio.getCode() > 0) {
            if (tdoPrio.getCode() == 1)
                calculatedPriority = 1;
            else if (tdoPrio.getCode() == 2)
                calculatedPriority = 2;
            else if (tdoPrio.getCode() == 3)
                calculatedPriority = 3;
        }

        return calculatedPriority;
    }

    /**
     * Marks the account as synced, resets the next action to normal sync and stores the server
     * marks. The marks read at the start are stored first, then replaced by a fresh account read,
     * so changes this run made on the server are not fetched again. If that read fails, the
     * earlier marks remain.
     */
    private void postSuccessfulSync(SyncFeedbackReceiver receiver) {
        // Update the sync preferences
        com.quadalix.seltania.v2.preferences.AppSettings settings = A2DOApplication.getSettings();
        if (settings != null) {
            settings.setNextSyncAction("0");
            settings.setLastSyncTime(System.currentTimeMillis());
            settings.setSyncedOnce(true);
        }

        LastSyncStateData data = todoDao.getLastSyncState(SyncType.TOODLEDO);
        if (data != null) {
            data.setHasSyncedOnce(true).
                    setLastContextEdit(accountInfo.getLastEditContext()).
                    setLastFolderEdit(accountInfo.getLastEditFolder()).setLastLocationEdit(accountInfo.getLastEditLocation()).setLastSyncError("").
                    setLastTaskDelete(accountInfo.getLastDeleteTask()).
                    setLastTaskEdit(accountInfo.getLastEditTask()).setSyncType(SyncType.TOODLEDO);

            try {
                accountInfo = api.getAccountInfo(getSession(context));
                data.setLastContextEdit(accountInfo.getLastEditContext()).
                        setLastFolderEdit(accountInfo.getLastEditFolder()).setLastLocationEdit(accountInfo.getLastEditLocation()).setLastSyncError("").
                        setLastTaskDelete(accountInfo.getLastDeleteTask()).
                        setLastTaskEdit(accountInfo.getLastEditTask());
            } catch (Exception e) {
                Log.error("SYNC", "Post successful sync threw error");
                e.printStackTrace();
            }

            data.update();
        }

        // Clearing the session makes the next run go through getSession again, which reloads the
        // stored session or logs in anew.
        session = null;

        Log.info("SYNC", "PostSuccessfulSync Done");
    }

    @Override
    public SyncType getSyncType() {
        return SyncType.TOODLEDO;
    }
}
