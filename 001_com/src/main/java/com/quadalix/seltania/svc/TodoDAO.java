/*
 * Keeps the app's SQLite task data consistent and tells the screens when it changes. Reads go
 * through loadTasks, which builds one SELECT of m.* plus computed columns and the owning list's
 * columns, with a where clause pieced together from listWhere, searchWhere and filter fragments
 * while a parallel args list collects the bound values in placeholder order. Writes either save an
 * entity or run a raw UPDATE or DELETE. Deletions of tasks, lists, list groups, tags and locations
 * mark the row deleted while a sync method is set, unless the call asks for a permanent delete.
 * The constructor registers the SQL functions that the computed columns call, so it must run on
 * the shared EntityManager before any task query.
 */
package com.quadalix.seltania.svc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.EditText;

import org.joda.time.LocalTime;

import com.quadalix.SORM.EntityManager;
import com.quadalix.SORM.core.query.OrderDirection;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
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
import com.quadalix.seltania.model.loading.FetchedResultList;
import com.quadalix.seltania.model.types.AutoDeleteDoneTasks;
import com.quadalix.seltania.model.types.BadgeType;
import com.quadalix.seltania.model.types.ListType;
import com.quadalix.seltania.model.types.SortBy;
import com.quadalix.seltania.model.types.SyncType;
import com.quadalix.seltania.svc.broadcastevents.list.EventListAdded;
import com.quadalix.seltania.svc.broadcastevents.list.EventListUpdated;
import com.quadalix.seltania.svc.broadcastevents.listgroup.EventListGroupAdded;
import com.quadalix.seltania.svc.broadcastevents.listgroup.EventListGroupDeleted;
import com.quadalix.seltania.svc.broadcastevents.listgroup.EventListGroupUpdated;
import com.quadalix.seltania.svc.broadcastevents.location.EventLocationDeleted;
import com.quadalix.seltania.svc.broadcastevents.location.EventLocationUpdated;
import com.quadalix.seltania.svc.broadcastevents.tag.EventTagDeleted;
import com.quadalix.seltania.svc.broadcastevents.tag.EventTagUpdated;
import com.quadalix.seltania.svc.broadcastevents.taggroup.EventTagGroupDeleted;
import com.quadalix.seltania.svc.broadcastevents.taggroup.EventTagGroupUpdated;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType.EventTaskUpdateScope;
import com.quadalix.seltania.svc.broadcastevents.task.EventTasksAdded;
import com.quadalix.seltania.svc.broadcastevents.task.EventTasksDeleted;
import com.quadalix.seltania.svc.broadcastevents.task.EventTasksDone;
import com.quadalix.seltania.svc.broadcastevents.task.EventTasksUndone;
import com.quadalix.seltania.svc.broadcastevents.task.EventTasksUpdated;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.StringUtils;
import com.quadalix.seltania.v2.utils.TaskUtils;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Data access over the SORM EntityManager: tasks, lists and list groups, tags and tag groups,
 * locations, counts, search, sync state and maintenance. Entities save themselves through
 * save(EntityManager); this class finds them, keeps related rows consistent and posts the change
 * events on RxBus. SQL written here binds its values as parameters.
 */
public class TodoDAO {

    /**
     * The stored value for "no date". Queries bind it as a string and compare with != or = so that
     * unset dates drop out of date ranges; fixNullStartAndDueDates turns NULL and 0 dates into it.
     */
    private static final long NO_DATE = TimeUtils.NO_DATE_MILLIS;
    /**
     * Spliced straight after "AND" with no AND of its own; its leading and trailing spaces keep
     * the joined SQL valid, e.g. "m.TASK_ID = ? AND" + NOT_DELETED gives "m.TASK_ID = ? AND
     * m.TASK_DELETED != 1 ". Under SQL rules a NULL TASK_DELETED does not satisfy != 1.
     */
    private static final String NOT_DELETED = " m.TASK_DELETED != 1 ";
    /**
     * A task counts as top level when it has no parent or its parent value is at most six
     * characters long, so an empty string (what moveTask sets for "no parent") qualifies.
     */
    private static final String TOP_LEVEL = " (m.TASK_PARENT IS NULL OR length(m.TASK_PARENT) <= 6) ";
    /** Dynamic columns loaded with every task: plain SQL from Task.queryStringForColumn. */
    private static final String[] TASK_DYNAMIC_COLUMNS = {Task.COLUMN_DYNAMIC_CHILD_NOT_DONE_COUNT,
            Task.COLUMN_DYNAMIC_CHILD_DONE_COUNT, Task.COLUMN_DYNAMIC_PARENT_TITLE, Task.COLUMN_DYNAMIC_PARENT_TASK_TYPE,
            Task.COLUMN_DYNAMIC_TASK_ALARMS_COUNT, Task.COLUMN_DYNAMIC_TASK_ACTIVE_ALARMS_COUNT,
            Task.COLUMN_DYNAMIC_IS_TASK_HELD, Task.COLUMN_DYNAMIC_IS_PARENT_HELD};
    /** The owning list's columns Task reads with every task (CALENDARS b joined on the task's list id). */
    private static final String LIST_COLUMNS = ", b.CAL_TITLE, b.CAL_COLOR_R, b.CAL_COLOR_G, b.CAL_COLOR_B, ifnull(b.CAL_EDITABLE, 1) AS CAL_EDITABLE";
    /** Dynamic columns that the given where-clause helpers may name; selected only when named. */
    private static final String[] TASK_FILTER_COLUMNS = {Task.COLUMN_DYNAMIC_DUE_DATE_TIME, Task.COLUMN_DYNAMIC_CHILD_DUEDATE,
            Task.COLUMN_DYNAMIC_CHILD_STARTDATE, Task.COLUMN_DYNAMIC_CHILD_DUETIME, Task.COLUMN_DYNAMIC_DURATION_DATE,
            Task.COLUMN_DYNAMIC_CHILD_HELD_COUNT,
            Task.COLUMN_DYNAMIC_PARENT_TASK_START_DATE, Task.COLUMN_DYNAMIC_CHILD_OVERDUE_COUNT,
            Task.COLUMN_DYNAMIC_CHILD_SCHEDULED_COUNT, Task.COLUMN_DYNAMIC_PARENT_TASK_OR_THIS_TASK_ID,
            Task.COLUMN_DYNAMIC_EARLIEST_CHILD_DURATION};

    /**
     * Shared by every query and save here; db() reaches the writable database through it, and the
     * SQL functions are registered on it.
     */
    private final EntityManager entityManager;
    /**
     * True only while a migrateSchema method runs its statement; isUpdatingDatabase reports it.
     */
    private boolean updatingDatabase;

    /**
     * The SQL functions live on the EntityManager passed in, so only queries run through that same
     * EntityManager can call them. Their arguments arrive as strings and pass through toLong;
     * boolean answers go back as 1L or 0L.
     */
    public TodoDAO(EntityManager entityManager) {
        this.entityManager = entityManager;
        // The application-defined functions the dynamic columns of Task.queryStringForColumn call.
        entityManager.addFunction("sqliteGetDueDateWithTimeAndDuration", a -> dueDateWithTimeAndDuration(
                toLong(a[0]), toLong(a[1]), toLong(a[2]), toLong(a[3]) == 1, a[4]));
        // Takes the comma-joined held tag titles and the task's serialized tags, in that order.
        entityManager.addFunction("sqliteCheckAtleastOneHeldTagExistsInTaskTags", a -> hasHeldTag(a[0], a[1]) ? 1L : 0L);
        // Argument mapping: a[0] next alarm time, a[1] the relative-to-due-time flag (true only
        // for 1), a[2] due date, a[3] due time, and the time zone id read from a[5].
        entityManager.addFunction("sqliteCheckAlarmIsActive", a -> isAlarmActive(toLong(a[0]), toLong(a[1]) == 1,
                toLong(a[2]), toLong(a[3]), a[5]) ? 1L : 0L);
    }

    /**
     * A NULL argument becomes 0. Parsing through Double accepts text such as "12.0" and truncates
     * toward zero, e.g. "3.9" gives 3. Non-numeric text makes parseDouble throw
     * NumberFormatException inside the SQL call.
     */
    private static long toLong(String value) {
        return value == null ? 0 : (long) Double.parseDouble(value);
    }

    /**
     * An empty or null id yields null, which the TimeUtils calls receive as their zone. An id that
     * java.util.TimeZone does not know gives GMT.
     */
    private static TimeZone zone(String timeZoneId) {
        return TextUtils.isEmpty(timeZoneId) ? null : TimeZone.getTimeZone(timeZoneId);
    }

    /**
     * The task's due moment as Task.getDueDateWithDueTime computes it (the far-future date when it has
     * no due date); without dueOnly the duration (seconds) is taken off, as Task.getDueDateWithDuration does.
     */
    static long dueDateWithTimeAndDuration(long dueDate, long dueTime, long duration, boolean dueOnly, String timeZoneId) {
        // With no due date, NO_DATE comes back as is, and the duration is not taken off.
        if (TimeUtils.isUnset(dueDate))
            return NO_DATE;
        TimeZone tz = zone(timeZoneId);
        // Starts from the start of the due day in the task's zone, so any time of day inside
        // dueDate is dropped before the due time is applied.
        long due = TimeUtils.startOfDayMillis(dueDate, tz);
        // Without a due time the moment stays at the start of the due day.
        if (!TimeUtils.isNoTimeValue(dueTime))
            due = TimeUtils.withTimeMillis(due, TimeUtils.intToLocalTime((int) dueTime), tz);
        // The duration is in seconds, e.g. duration 3600 moves the result 3,600,000 ms (one hour)
        // earlier. With dueOnly the duration is ignored.
        return dueOnly ? due : due - duration * 1000L;
    }

    /** Whether one of the task's tags is among the comma-joined titles of the held tags. */
    static boolean hasHeldTag(String heldTitles, String taskTags) {
        // Either side empty means no match, without parsing anything.
        if (TextUtils.isEmpty(heldTitles) || TextUtils.isEmpty(taskTags))
            return false;
        // Held titles are split on commas and compared exactly, so case matters and spaces are
        // kept: in "Work, Home" the second title is " Home".
        List<String> held = Arrays.asList(heldTitles.split(","));
        // The task's tags are parsed by TagsUtil, and the first tag whose title is held ends the
        // loop with true.
        for (Tag tag : TagsUtil.parseTags(taskTags))
            if (held.contains(tag.getTitle()))
                return true;
        return false;
    }

    /** Alarm.isAlarmActive for a relative alarm's row: its moment from the due date (and due time) not yet past. */
    static boolean isAlarmActive(long nextAlarmTime, boolean relativeToDueTime, long dueDate, long dueTime, String timeZoneId) {
        // Values above TWO_YEARS_MILLIS are taken as absolute moments rather than offsets.
        // Comparing with now minus one second keeps an alarm that fired within the last second
        // active.
        if (nextAlarmTime > TimeUtils.TWO_YEARS_MILLIS)
            return nextAlarmTime >= TimeUtils.nowMillis() - 1000;
        // A relative alarm on a task without a due date has no anchor, so it counts as inactive.
        if (TimeUtils.isUnset(dueDate))
            return false;
        // The anchor time is the due time only when the alarm is relative to it and a due time is
        // set. Otherwise it is midnight of the due date.
        LocalTime time = relativeToDueTime && !TimeUtils.isUnset(dueTime) ? TimeUtils.intToLocalTime((int) dueTime) : new LocalTime(0, 0);
        // The offset is added to the anchored moment. For a due date at 09:00, an offset of 900000
        // gives 09:15 and a negative offset gives an earlier moment. The alarm is active while
        // that moment is no earlier than now minus one second.
        return TimeUtils.withTimeMillis(dueDate, time, zone(timeZoneId)) + nextAlarmTime >= TimeUtils.nowMillis() - 1000;
    }

    /**
     * Lets static code such as showNewGroupDialog save entities through the same manager.
     */
    public EntityManager getEntityManager() {
        return entityManager;
    }

    /** True while a sync pass runs: entities then keep the sync status the sync sets. */
    public static boolean isSyncing() {
        // False when there is no application instance, so nothing is treated as syncing then.
        return A2DOApplication.getInstance() != null && A2DOApplication.getInstance().isSyncing();
    }

    /** Deltas are tracked for the sync (status and modification GUID checks) while it runs. */
    public static boolean isChangeTrackingEnabled() {
        // Gives the same answer as isSyncing at every call.
        return isSyncing();
    }

    // region SQL helpers

    private io.requery.android.database.sqlite.SQLiteDatabase db() {
        // Each helper asks the entity manager again rather than holding the database object.
        return entityManager.getWritableDatabase();
    }

    private long count(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            // Closed in finally, so the cursor is released even when reading the value throws.
            c.close();
        }
    }

    /**
     * Values go through execSQL's bind arguments. Only table and column names, as in
     * resetSyncData, are joined into the SQL text, because those cannot be bound.
     */
    private void exec(String sql, Object... args) {
        db().execSQL(sql, args);
    }

    /**
     * Every TASK_DYNAMIC_COLUMNS entry is always selected. A TASK_FILTER_COLUMNS entry is added
     * only when its name occurs as text in the clause (the where plus the order), so a filter
     * fragment that names one finds it in the result set.
     */
    private static String dynamicColumns(String clause) {
        StringBuilder sb = new StringBuilder();
        // One timestamp for the whole load, so every computed column of one query is based on the
        // same moment.
        long now = System.currentTimeMillis();
        Context context = A2DOApplication.getContext();
        for (String column : TASK_DYNAMIC_COLUMNS)
            sb.append(", ").append(Task.queryStringForColumn(column, now, context));
        for (String column : TASK_FILTER_COLUMNS)
            if (clause.contains(column))
                sb.append(", ").append(Task.queryStringForColumn(column, now, context));
        return sb.toString();
    }

    /** Loads tasks (alias m) with their dynamic columns. */
    private List<Task> loadTasks(String where, String orderAndLimit, String... args) {
        // Produces "SELECT m.*, <computed columns>, b.CAL_TITLE, ... FROM TASKS m LEFT JOIN
        // CALENDARS b ... WHERE <where> <order and limit>". The LEFT JOIN keeps tasks whose list
        // row is missing; their b columns are NULL, and CAL_EDITABLE then falls back to 1 through
        // ifnull.
        String sql = "SELECT m.*" + dynamicColumns(where + orderAndLimit) + LIST_COLUMNS
                + " FROM TASKS m LEFT JOIN CALENDARS b ON b.CAL_ID = m.TASK_CALENDAR_ID WHERE " + where + " " + orderAndLimit;
        // The args must match the ? placeholders of the where and order text, one for one and in
        // order.
        return entityManager.executeRawQuery(Task.class, sql, args);
    }

    private Task loadTask(String where, String... args) {
        // No ORDER BY is given, so when several rows match, the row returned is whichever SQLite
        // reads first.
        List<Task> tasks = loadTasks(where, "LIMIT 1", args);
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    // endregion

    // region Tasks

    public Task getTaskById(String id) {
        // A null or empty id returns null without running a query.
        if (TextUtils.isEmpty(id))
            return null;
        // Tasks marked deleted are not found by id.
        return loadTask("m.TASK_ID = ? AND" + NOT_DELETED, id);
    }

    public Task findTaskByToodledoId(String toodledoId) {
        // Tasks marked deleted are left out here as well.
        return loadTask("m.TASK_TOODLEDO_ID = ? AND" + NOT_DELETED, toodledoId);
    }

    /** The notes of a task, which loads that skip the lazy columns leave out. */
    public String loadNotes(String taskId) {
        // Reads the column straight from TASKS without the NOT_DELETED filter. Returns null when
        // no row has this id.
        Cursor c = db().rawQuery("SELECT TASK_NOTES FROM TASKS WHERE TASK_ID = ?", new String[]{taskId});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public List<Task> getSubTasks(Task parent) {
        // The parent must not be null, since its id is read at once.
        return getSubTasks(parent.getId());
    }

    public List<Task> getSubTasks(String parentId) {
        // Only direct children match. Within equal display orders, the primary key keeps rows in
        // insertion order.
        return loadTasks("m.TASK_PARENT = ? AND" + NOT_DELETED, "ORDER BY m.TASK_DISPORDER, m.PK", parentId);
    }

    /** Sub tasks of a project or checklist that carry one of the parent's tags. */
    public List<Task> getSubTasksUsingTags(Task parent) {
        // Children keep the order of getSubTasks.
        List<Task> ret = new ArrayList<>();
        for (Task child : getSubTasks(parent))
            for (Tag tag : parent.getDyncTagsAsArray(false))
                if (child.doesUseTag(tag)) {
                    ret.add(child);
                    // Stops at the first shared tag, so each child is added at most once.
                    break;
                }
        return ret;
    }

    public List<Task> getSubTasksUsingLocations(Task parent) {
        // Same scheme as getSubTasksUsingTags, matching on the parent's locations instead of its
        // tags.
        List<Task> ret = new ArrayList<>();
        for (Task child : getSubTasks(parent))
            for (Location location : parent.getDynLocationsAsArray(false))
                if (child.doesUseLocation(location)) {
                    ret.add(child);
                    // Stops at the first shared location, so each child is added at most once.
                    break;
                }
        return ret;
    }

    /**
     * A new, unsaved (temporary) task in the list the settings and the arguments pick, as a sub
     * task of a project or checklist when one is given, due when the settings give new tasks a
     * default due date.
     */
    public Task createNewTask(TaskList list, Task parent, boolean useDefaultList, boolean useParentList) {
        // The true flag makes the task temporary; saveTask then treats it as new and saveAndNotify
        // skips saving it.
        Task task = new Task(true);
        // The setup below runs between setInitializing(true) and the setInitializing(false) at the
        // end.
        task.setInitializing(true);
        // The id is assigned now, before any save, so callers can refer to the task at once.
        task.setId(StringUtils.randomId());
        task.setCreationDate(System.currentTimeMillis());
        // Either flag asks getListForNewTask for the default list. When a parent has a list id,
        // that list wins anyway.
        TaskList target = getListForNewTask(list, parent, useDefaultList || useParentList);
        // With no list found, the task keeps whatever list its constructor gave it.
        if (target != null)
            task.setTaskList(target);
        // A parent whose task type is 0 does not become the parent, though its list still decides
        // the task's list above.
        if (parent != null && parent.getTaskType() != 0)
            task.setParentTaskID(parent.getId());
        // the default due date (and due time) the settings give a new task
        long dueDate = TaskUtils.getDefaultDueDate(true);
        // An unset default due date leaves both the due date and the due time untouched.
        if (!TimeUtils.isUnset(dueDate)) {
            task.setDueDate(dueDate);
            // The default due time applies only when its setting is on and the stored value is
            // non-zero. It is kept in milliseconds and converted to the task's int time format.
            if (A2DOApplication.getSettings().isUseDefaultDueTime() && A2DOApplication.getSettings().getDefaultDueTime() != 0)
                task.setDueTime(TimeUtils.millisToTimeInt(A2DOApplication.getSettings().getDefaultDueTime()));
        }
        task.setInitializing(false);
        return task;
    }

    public Task saveTask(Task task, boolean broadcast) {
        // Checked before the save, so the event reflects whether the task was stored before this
        // call.
        boolean isNew = task.isTemporary() || task.getPk() <= 0;
        // From here on the instance returned by save is used and returned.
        task = task.save(entityManager);
        if (broadcast)
            RxBus.instance.postAsync(isNew ? new EventTasksAdded(task.getId()) : new EventTasksUpdated(task.getId()));
        return task;
    }

    /**
     * Removes a task with its sub tasks and alarms. While a sync method is set and the deletion is
     * not final, the rows are only marked deleted so that the sync can pass the deletion on.
     */
    public void deleteTask(Task task, boolean permanently, boolean broadcast) {
        // A copy, so adding the parent does not touch the list getSubTasks returned. Only direct
        // children are loaded, not their own sub tasks.
        List<Task> tasks = new ArrayList<>(getSubTasks(task));
        // The parent is handled last, after its children.
        tasks.add(task);
        // A non-empty sync method in the settings means marking rather than removing, unless the
        // caller asks for a permanent delete.
        boolean mark = !permanently && !TextUtils.isEmpty(A2DOApplication.getSettings().getSyncMethod());
        for (Task t : tasks) {
            if (mark) {
                t.setDeleted(true);
                t.save(entityManager);
            } else {
                // The task's alarms go before the task row itself.
                entityManager.createQuery(Alarm.class).where("taskId").isEqualTo(t.getId()).delete();
                entityManager.delete(t);
            }
        }
        // The event names only the task that was passed in, not its children.
        if (broadcast)
            RxBus.instance.postAsync(new EventTasksDeleted(Collections.singletonList(task.getId())));
    }

    /**
     * Marks a task done or not done. A repeating task that is completed and can repeat moves on to
     * its next date instead and stays open.
     */
    public void setTaskCompleted(Task task, boolean completed, EventTaskUpdateScope scope, boolean save) {
        // Completing a repeating task that can still repeat moves its dates on and leaves it open;
        // any other call sets the done flag directly.
        if (completed && task.getRecurrenceType() != 0 && task.checkCanRepeat(true)) {
            // Without a due date the start date is the anchor, so the next occurrence is computed
            // from the start date instead.
            boolean byStart = task.getDueDate() == NO_DATE;
            long oldDate = byStart ? task.getStartDate() : task.getDueDate();
            task.updateForNextDueDate(oldDate, byStart);
            // The old date was read before updateForNextDueDate, and the new one is read after it,
            // so alarms shift by exactly the step the dates moved.
            task.updateAlarmsForRepeatingTask(oldDate, byStart ? task.getStartDate() : task.getDueDate());
            task.moveChildRecurringTasksForward();
        } else {
            task.setCompleted(completed);
            // Reopening clears the completion date to 0.
            task.setCompletionDate(completed ? System.currentTimeMillis() : 0);
        }
        // Temporary tasks are never saved here, whatever save asks.
        if (save && !task.isTemporary())
            task.save(entityManager);
        // The event goes out even when nothing was saved, and a repeating task that moved on still
        // raises EventTasksDone.
        AbstractEventTaskType event = completed ? new EventTasksDone(task.getId(), scope) : new EventTasksUndone(task.getId(), scope);
        // Listeners get the task instance itself along with its id.
        event.setTasks(new ArrayList<>(Collections.singletonList(task)));
        RxBus.instance.postAsync(event);
    }

    public void toggleTaskCompleted(String taskId, boolean inBackground, boolean save) {
        // Reloads the task by id, so an unknown or deleted id does nothing.
        Task task = getTaskById(taskId);
        if (task != null)
            setTaskCompleted(task, !task.isCompleted(), EventTaskUpdateScope.UPDATED_FROM_OTHER, save);
    }

    public void markAllTasks(boolean completed, TaskList list, boolean broadcast) {
        List<String> args = new ArrayList<>();
        // listWhere fills args first, and the done value is appended after it, matching the
        // placeholder order.
        String where = listWhere(list, args) + " AND m.TASK_DONE = ?";
        // Picks the tasks in the opposite state: marking as completed selects the ones with
        // TASK_DONE 0.
        args.add(completed ? "0" : "1");
        for (Task task : loadTasks(where, "", args.toArray(new String[0])))
            setTaskCompleted(task, completed, EventTaskUpdateScope.UPDATED_FROM_TASK_LIST, true);
        // The list is read for its id here, so a broadcast needs a non-null list even though
        // listWhere accepts null.
        if (broadcast)
            RxBus.instance.postAsync(new EventListUpdated(list.getId()));
    }

    /** Sets the start (isStartDate) or due date of a task; a project moves its sub tasks along. */
    public void updateTaskDate(Task task, long date, boolean isStartDate, boolean updateChildren, boolean keepTime,
                               boolean broadcast, EventTaskUpdateScope scope, boolean save) {
        // updateChildren decides whether a project's sub tasks move with the new date.
        if (isStartDate)
            task.setStartDate(date, updateChildren);
        else
            task.setDueDate(date, updateChildren);
        // Clearing the due date also clears the due time, unless keepTime is set.
        if (!keepTime && !isStartDate && date == NO_DATE)
            task.setDueTime(TimeUtils.NO_TIME_VALUE);
        // The property constant names which field changed; saveAndNotify turns it into an int for
        // the event.
        saveAndNotify(task, isStartDate ? Task.kTaskEntityStartDate : Task.kTaskEntityDueDate, scope, save, broadcast);
    }

    public void setTaskPriority(Task task, int priority, EventTaskUpdateScope scope, boolean save) {
        task.setPriority(priority);
        saveAndNotify(task, Task.kTaskEntityPriority, scope, save, true);
    }

    public void setTaskStarred(Task task, boolean starred, EventTaskUpdateScope scope, boolean save) {
        task.setStarred(starred);
        saveAndNotify(task, Task.kTaskEntityIsStarred, scope, save, true);
    }

    public void setTimeZone(Task task, String timeZoneId, EventTaskUpdateScope scope, boolean save) {
        task.setTimeZoneId(timeZoneId);
        saveAndNotify(task, Task.kTaskEntityTimeZoneId, scope, save, true);
    }

    private void saveAndNotify(Task task, String property, EventTaskUpdateScope scope, boolean save, boolean broadcast) {
        // Temporary tasks are not saved, but the event is still posted when asked.
        if (save && !task.isTemporary())
            task.save(entityManager);
        // The property must be an integer string, or Integer.parseInt throws
        // NumberFormatException.
        if (broadcast)
            RxBus.instance.postAsync(new EventTasksUpdated(task.getId(), Integer.parseInt(property), scope));
    }

    /** Moves a task (with its sub tasks) to another list and/or under another parent. */
    public Task moveTask(Task task, TaskList list, Task parent, EventTaskUpdateScope scope, boolean broadcast) {
        // A null list keeps the task's current list.
        if (list != null)
            task.setTaskList(list);
        // A null parent stores an empty string, which TOP_LEVEL counts as top level.
        task.setParentTaskID(parent != null ? parent.getId() : "");
        // A parent's list overrides the list argument, e.g. moving to list A under a parent in
        // list B leaves the task in B.
        if (parent != null)
            task.setListID(parent.getTaskListID(), true);
        // Saved before the children, so they copy the task's final list id.
        task.save(entityManager);
        // Only direct children follow the task to its list.
        for (Task child : getSubTasks(task)) {
            child.setListID(task.getTaskListID(), false);
            child.save(entityManager);
        }
        // broadcast is passed on as listsToo, and it is true whenever this line runs, so the list
        // event goes out too when a list was given.
        if (broadcast)
            broadcastTaskUpdated(task, list, parent, scope, broadcast);
        return task;
    }

    public void moveTasks(TaskList from, TaskList to) {
        // A single UPDATE: tasks are neither loaded nor saved one by one, and no event is posted.
        exec("UPDATE TASKS SET TASK_CALENDAR_ID = ? WHERE TASK_CALENDAR_ID = ?", to.getId(), from.getId());
    }

    public void broadcastTaskUpdated(Task task, TaskList list, Task parent, EventTaskUpdateScope scope, boolean listsToo) {
        // A mutable list, so the parent's id can be added after the task's.
        List<String> ids = new ArrayList<>(Collections.singletonList(task.getId()));
        if (parent != null)
            ids.add(parent.getId());
        RxBus.instance.postAsync(new EventTasksUpdated(ids, scope));
        // The list event is posted only when listsToo is set and a list is given.
        if (listsToo && list != null)
            RxBus.instance.postAsync(new EventListUpdated(list.getId()));
    }

    /** Loads the columns a list load leaves out (lazy ones such as the notes). */
    public void inflateTask(Task task, boolean withNotes) {
        // Reloads by id; when the task is deleted or missing, the instance stays as it is.
        Task full = getTaskById(task.getId());
        if (full != null) {
            // The copy runs with initializing on and switches it off again afterwards.
            task.setInitializing(true);
            task.copyValuesFrom(full);
            task.setInitializing(false);
        }
    }

    /** After a task got a new id: its sub tasks and alarms follow it. */
    public void updateTaskIdReferences(Task task, String oldId) {
        // Run after the task's id changed: its direct children and its alarms point at the new id
        // again. No event is posted.
        exec("UPDATE TASKS SET TASK_PARENT = ? WHERE TASK_PARENT = ?", task.getId(), oldId);
        exec("UPDATE ALARMS SET AL_TASK_ID = ? WHERE AL_TASK_ID = ?", task.getId(), oldId);
    }

    public List<Task> getTasks(TaskList list, boolean includeCompleted) {
        // The list must not be null here, since its id is read directly.
        return getTasks(list.getId(), includeCompleted);
    }

    /** Tasks of a list (all lists for a null id), completed ones only when asked. */
    public List<Task> getTasks(String listId, boolean includeCompleted) {
        // NOT_DELETED brings its own leading space, so "m.TASK_CALENDAR_ID = ? AND" joins onto it
        // cleanly.
        String where = NOT_DELETED + (includeCompleted ? "" : " AND m.TASK_DONE != 1");
        // A null id returns the tasks of every list.
        if (listId == null)
            return loadTasks(where, "");
        return loadTasks("m.TASK_CALENDAR_ID = ? AND" + where, "", listId);
    }

    /**
     * A list's tasks as a sync sees them, completed and deleted ones too (the tasks of every list for
     * a null list); with onlyChanged only those not in step with the server (sync status other than 2).
     */
    public List<Task> getTasksForList(TaskList list, boolean onlyChanged) {
        // " 1 = 1 " keeps the following "AND" valid when no filter is needed. NOT_DELETED is not
        // used, so deleted tasks are included.
        String where = onlyChanged ? " m.SYNCABLE_SYNC_STATUS_INT != 2 " : " 1 = 1 ";
        if (list == null)
            return loadTasks(where, "");
        return loadTasks("m.TASK_CALENDAR_ID = ? AND" + where, "", list.getId());
    }

    public List<Task> getTasksForLocation(String locationTitle) {
        List<Task> ret = new ArrayList<>();
        // The LIKE is a coarse substring filter (SQLite's LIKE ignores ASCII case, and % or _ in a
        // title act as wildcards). The loop below keeps only tasks with a location whose title is
        // equal ignoring case, so "Home" found inside "Home Office" alone is dropped.
        for (Task task : loadTasks("m.TASK_LOCATIONS LIKE ? AND m.TASK_DONE != 1 AND" + NOT_DELETED, "",
                "%" + locationTitle + "%"))
            for (Location location : task.getDynLocationsAsArray(true))
                if (locationTitle.equalsIgnoreCase(location.getTitle())) {
                    ret.add(task);
                    // Each task is added at most once.
                    break;
                }
        return ret;
    }

    public Task getFirstTaskDueToday() {
        // Open, not deleted, and due in the half-open range [start of today, start of tomorrow).
        return loadTask("m.TASK_DONE != 1 AND" + NOT_DELETED + "AND m.TASK_DUE_DATE >= ? AND m.TASK_DUE_DATE < ?",
                String.valueOf(TimeUtils.todayStartMillis()), String.valueOf(TimeUtils.tomorrowStartMillis()));
    }

    public List<Task> getTasksWithDueDate() {
        // Any task whose due date is set, completed ones included.
        return loadTasks("m.TASK_DUE_DATE != ? AND" + NOT_DELETED, "", String.valueOf(NO_DATE));
    }

    /** Tasks whose serialized tags contain the given text. */
    public List<Task> findTasksByTagQuery(String text) {
        // A plain substring match on the serialized tags.
        return loadTasks("m.TASK_TAGS LIKE ? AND" + NOT_DELETED, "", "%" + text + "%");
    }

    // endregion

    // region Fetching (lists, search)

    /**
     * The where clause (alias m) of the tasks a list shows: a focus list by its rule, a smart list
     * by its search (within the list it was saved from, if any), any other list by its id. Deleted
     * tasks never show.
     */
    private String listWhere(TaskList list, List<String> args) {
        // Starts with NOT_DELETED, and each case appends "AND ..." after its trailing space.
        // Values are added to args in placeholder order, so the caller must append its own values
        // after this call.
        StringBuilder where = new StringBuilder(NOT_DELETED);
        // A null list means tasks of any list that are not deleted.
        if (list == null)
            return where.toString();
        // The start of tomorrow, so "before todayEnd" covers today and everything overdue.
        long todayEnd = TimeUtils.tomorrowStartMillis();
        switch (list.getListType()) {
            case ListType.ALL_FOCUS_LIST:
                where.append("AND m.TASK_DONE != 1 AND m.TASK_CALENDAR_ID IN (SELECT CAL_ID FROM CALENDARS WHERE CAL_SHOW_IN_ALL = 1)");
                break;
            case ListType.TODAY_FOCUS_LIST:
                where.append("AND m.TASK_DONE != 1 AND ((m.TASK_DUE_DATE != ? AND m.TASK_DUE_DATE < ?) OR (m.TASK_START_DATE != ? AND m.TASK_START_DATE < ?))"
                        + " AND m.TASK_CALENDAR_ID IN (SELECT CAL_ID FROM CALENDARS WHERE CAL_SHOW_IN_TODAY = 1)");
                // Four values for the two date pairs: NO_DATE and todayEnd for the due date, then
                // again for the start date.
                args.addAll(Arrays.asList(String.valueOf(NO_DATE), String.valueOf(todayEnd), String.valueOf(NO_DATE), String.valueOf(todayEnd)));
                break;
            case ListType.STARRED_FOCUS_LIST:
                where.append("AND m.TASK_DONE != 1 AND m.TASK_STARRED = 1");
                break;
            case ListType.SCHEDULED_FOCUS_LIST:
                where.append("AND m.TASK_DONE != 1 AND m.TASK_START_DATE != ? AND m.TASK_START_DATE >= ?");
                // Scheduled means a start date set and falling on tomorrow or later.
                args.addAll(Arrays.asList(String.valueOf(NO_DATE), String.valueOf(todayEnd)));
                break;
            case ListType.DONE_FOCUS_LIST:
                where.append("AND m.TASK_DONE = 1 AND m.TASK_CALENDAR_ID IN (SELECT CAL_ID FROM CALENDARS WHERE CAL_SHOW_IN_DONE = 1)");
                break;
            default:
                if (list.isSmartList()) {
                    // An empty search adds nothing, so a smart list without one shows every task
                    // not deleted, narrowed only by its source list.
                    String search = searchWhere(list.getSmartSearch(), list, true);
                    if (search.length() > 0)
                        where.append("AND ").append(search);
                    // saved from a "this list only" search: the source list's own condition
                    String scope = list.getSmartSearchCalUID();
                    // The three names map to system lists, and any other value is looked up as a
                    // list id. An empty or unknown value yields null and adds no condition.
                    TaskList source = scope.equals("STARREDCAL") ? getTaskListByType(ListType.STARRED_FOCUS_LIST)
                            : scope.equals("DONECAL") ? getTaskListByType(ListType.DONE_FOCUS_LIST)
                            : scope.equals("SCHEDULEDCAL") ? getTaskListByType(ListType.SCHEDULED_FOCUS_LIST) : getTaskListById(scope);
                    if (source != null)
                        where.append(" AND").append(listWhere(source, args));
                } else {
                    where.append("AND m.TASK_CALENDAR_ID = ?");
                    // An ordinary list matches on its id.
                    args.add(list.getId());
                }
        }
        return where.toString();
    }

    /**
     * The clause for a search string, built by TaskList's given search helpers: the words the user
     * typed match titles and notes, and "type:" presets add their own conditions.
     */
    private static String searchWhere(String search, TaskList list, boolean showCompleted) {
        // Returns "" for an empty search; callers test the length before adding "AND".
        if (TextUtils.isEmpty(search))
            return "";
        List<String> parts = new ArrayList<>();
        // Only the words the user typed are pulled out of the search string and turned into the
        // title and notes clause.
        String words = TaskList.queryStringWhereClauseForUserSearchinStringFromString(
                TaskList.extractUserEnteredSearchQueryFromString(search), showCompleted);
        if (!TextUtils.isEmpty(words))
            parts.add(words);
        // the tags and locations the side panel (or the user) put into the search
        for (String kind : new String[]{"tags", "locations"}) {
            // Fresh for each kind, filled by the extract call with the items after "tags:" or
            // "locations:".
            ArrayList<String> items = new ArrayList<>();
            TaskList.extractSearchQueryForTagOrLocation(kind + ":", search, null, items);
            String clause = TaskList.queryStringWhereClauseForSearchingTagsOrLocations(kind, items);
            if (!TextUtils.isEmpty(clause))
                parts.add(clause);
        }
        // The "type:" test ignores case; presets are parsed only when it is present.
        if (search.toLowerCase().contains("type:")) {
            ArrayList<String> components = new ArrayList<>();
            TaskList.extractTypeSearchQuery(search, components, new ArrayList<Boolean>());
            String presets = TaskList.queryStringWhereClauseForSearchingPresetsFromTypeSearchString(components,
                    new ArrayList<String>(), new ArrayList<Boolean>(), list);
            if (!TextUtils.isEmpty(presets))
                parts.add(presets);
        }
        // Joins the parts with AND; one part gives no AND, and none gives "".
        return TextUtils.join(" AND ", parts);
    }

    private static String orderBy(int sortBy, int sortOrder) {
        // A sortOrder of 0 sorts ascending, and any other value descending.
        String direction = sortOrder == 0 ? OrderDirection.Ascending : OrderDirection.Descending;
        String column;
        switch (sortBy) {
            // The due date carries the direction inside the column text, and the due time gets it
            // appended below, so both sort the same way.
            case SortBy.DUE: column = "m.TASK_DUE_DATE " + direction + ", m.TASK_DUE_TIME"; break;
            case SortBy.START: column = "m.TASK_START_DATE"; break;
            // Priority is inverted: sortOrder 0 sorts descending, so the highest priority comes
            // first.
            case SortBy.PRIORITY: column = "m.TASK_PRIORITY_INT"; direction = sortOrder == 0 ? OrderDirection.Descending : OrderDirection.Ascending; break;
            case SortBy.TITLE: column = "m.TASK_TITLE COLLATE NOCASE"; break;
            case SortBy.DONEDATE: column = "m.TASK_DONE_DATE"; break;
            case SortBy.CREATION: column = "m.TASK_CREATION_DATE"; break;
            case SortBy.LIST: column = "m.TASK_CALENDAR_ID"; break;
            case SortBy.MANUAL: column = "m.TASK_DISPORDER"; break;
            // Unknown sort values sort by done state first, then by due date, both in the chosen
            // direction.
            default: column = "m.TASK_DONE " + direction + ", m.TASK_DUE_DATE";
        }
        // The primary key is the final tie-breaker, in SQLite's default ascending order. For
        // SortBy.DUE this gives "ORDER BY m.TASK_DUE_DATE <dir>, m.TASK_DUE_TIME <dir>, m.PK".
        return "ORDER BY " + column + " " + direction + ", m.PK";
    }

    /**
     * The tasks a list shows: the list's tasks (or a project's sub tasks when a parent is given),
     * narrowed by a search string and a due/start date range, sorted, at most limit of them.
     */
    public FetchedResultList<Task> fetchTasks(TaskList list, Task parent, int sortBy, int sortOrder, boolean focusMode,
                                              boolean includeSubTasks, boolean showCompleted, String search, long from,
                                              long to, boolean rangeExcludesScheduled, boolean showPaused,
                                              boolean onlyTopLevel, int limit) {
        // The flag is inverted here: showCompleted becomes queryTasks' hideCompleted.
        return new FetchedResultList<>(queryTasks(list, parent, sortBy, sortOrder, focusMode, includeSubTasks,
                !showCompleted, search, from, to, rangeExcludesScheduled, showPaused, onlyTopLevel, limit, false));
    }

    public FetchedResultList<Task> fetchTasks(TaskList list, Task parent, int sortBy, int sortOrder, boolean focusMode,
                                              boolean includeSubTasks, boolean showCompleted, String search, long from,
                                              long to, boolean rangeExcludesScheduled, boolean showPaused,
                                              boolean onlyTopLevel, int limit, boolean forWidget) {
        // Same as the overload above, passing forWidget through.
        return new FetchedResultList<>(queryTasks(list, parent, sortBy, sortOrder, focusMode, includeSubTasks,
                !showCompleted, search, from, to, rangeExcludesScheduled, showPaused, onlyTopLevel, limit, forWidget));
    }

    public List<Task> queryTasks(TaskList list, Task parent, int sortBy, int sortOrder, boolean focusMode,
                                 boolean includeSubTasks, boolean hideCompleted, String search, long from, long to,
                                 boolean rangeExcludesScheduled, boolean showPaused, boolean onlyTopLevel, int limit,
                                 boolean forWidget) {
        // Values are added in the same order as the clause pieces that use them.
        List<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        // With a parent, the list argument does not shape the where clause, and includeSubTasks
        // has no effect.
        if (parent != null) {
            where.append(NOT_DELETED).append("AND m.TASK_PARENT = ?");
            args.add(parent.getId());
        } else {
            where.append(listWhere(list, args));
            // The top-level filter applies only to list queries.
            if (!includeSubTasks)
                where.append(" AND").append(TOP_LEVEL);
        }
        // Never applied to the done list, which would otherwise always come back empty.
        if (hideCompleted && (list == null || list.getListType() != ListType.DONE_FOCUS_LIST))
            where.append(" AND m.TASK_DONE != 1");
        // Focus mode hides tasks that start after today, unless paused tasks are to be shown.
        if (focusMode && !showPaused) {
            where.append(" AND (m.TASK_START_DATE = ? OR m.TASK_START_DATE < ?)");
            args.add(String.valueOf(NO_DATE));
            args.add(String.valueOf(TimeUtils.tomorrowStartMillis()));
        }
        // The list, which may be null here, is passed through to the preset helpers.
        String searchClause = searchWhere(search, list, !hideCompleted);
        if (searchClause.length() > 0)
            where.append(" AND ").append(searchClause);
        // The range applies only when both ends are positive; BETWEEN includes both ends.
        if (from > 0 && to > 0) {
            where.append(rangeExcludesScheduled ? " AND (m.TASK_DUE_DATE BETWEEN ? AND ?)"
                    : " AND ((m.TASK_DUE_DATE BETWEEN ? AND ?) OR (m.TASK_START_DATE BETWEEN ? AND ?))");
            args.addAll(Arrays.asList(String.valueOf(from), String.valueOf(to)));
            // The second pair of values is needed only when start dates count too, matching the
            // four placeholders.
            if (!rangeExcludesScheduled)
                args.addAll(Arrays.asList(String.valueOf(from), String.valueOf(to)));
        }
        // The limit is at least 1, e.g. a limit of 0 yields "LIMIT 1".
        return loadTasks(where.toString(), orderBy(sortBy, sortOrder) + " LIMIT " + Math.max(limit, 1),
                args.toArray(new String[0]));
    }

    // endregion

    // region Counts

    private int countList(TaskList list, boolean filtered, String condition, String... conditionArgs) {
        // The condition's values go after listWhere's and before the focus-mode pair, matching the
        // placeholder order.
        List<String> args = new ArrayList<>();
        String where = listWhere(list, args) + " AND m.TASK_DONE != 1" + condition;
        args.addAll(Arrays.asList(conditionArgs));
        // Filtered uses the same focus rule as queryTasks: no start date, or a start before
        // tomorrow.
        if (filtered) {
            where += " AND (m.TASK_START_DATE = ? OR m.TASK_START_DATE < ?)";
            args.add(String.valueOf(NO_DATE));
            args.add(String.valueOf(TimeUtils.tomorrowStartMillis()));
        }
        // No join here, so the condition may name only plain TASKS columns, not the computed ones.
        return (int) count("SELECT count(*) FROM TASKS m WHERE " + where, args.toArray(new String[0]));
    }

    /** Open tasks of a list; filtered (focus mode) leaves out the ones scheduled to start later. */
    public int countUndone(TaskList list, boolean filtered) {
        return countList(list, filtered, "");
    }

    public int countOverdue(TaskList list, boolean filtered) {
        // Overdue means a due date set and before the start of today.
        return countList(list, filtered, " AND m.TASK_DUE_DATE != ? AND m.TASK_DUE_DATE < ?",
                String.valueOf(NO_DATE), String.valueOf(TimeUtils.todayStartMillis()));
    }

    public int countDueToday(TaskList list, boolean filtered) {
        return countList(list, filtered, " AND m.TASK_DUE_DATE >= ? AND m.TASK_DUE_DATE < ?",
                String.valueOf(TimeUtils.todayStartMillis()), String.valueOf(TimeUtils.tomorrowStartMillis()));
    }

    /** The app badge number of one BadgeType over all open tasks. */
    public int getBadgeCount(int badgeType) {
        // Badges count over all lists, without any list's own filters.
        String sql = "SELECT count(*) FROM TASKS m WHERE" + NOT_DELETED + "AND m.TASK_DONE != 1";
        long today = TimeUtils.todayStartMillis();
        switch (badgeType) {
            case BadgeType.ALL: return (int) count(sql);
            // Due before the start of today.
            case BadgeType.OVERDUE: return (int) count(sql + " AND m.TASK_DUE_DATE < ?", String.valueOf(today));
            // Today is one day from the start of today; TOMORROW below is one day from the start
            // of tomorrow.
            case BadgeType.TODAY: return dueWithin(sql, today, 1);
            case BadgeType.TOMORROW: return dueWithin(sql, TimeUtils.tomorrowStartMillis(), 1);
            case BadgeType.HI_PRIO: return (int) count(sql + " AND m.TASK_PRIORITY_INT = 3");
            case BadgeType.STARRED: return (int) count(sql + " AND m.TASK_STARRED = 1");
            case BadgeType.NEXT_3_DAYS: return dueWithin(sql, today, 3);
            case BadgeType.NEXT_WEEK: return dueWithin(sql, today, 7);
            case BadgeType.NEXT_MONTH: return dueWithin(sql, today, 30);
            case BadgeType.NEXT_6_MONTHS: return dueWithin(sql, today, 182);
            // Any other badge type counts tasks due within the next 365 days.
            default: return dueWithin(sql, today, 365);
        }
    }

    private int dueWithin(String sql, long start, int days) {
        // A half-open range [start, start + days days), e.g. days 3 covers today, tomorrow and the
        // day after.
        return (int) count(sql + " AND m.TASK_DUE_DATE >= ? AND m.TASK_DUE_DATE < ?", String.valueOf(start),
                String.valueOf(start + days * TimeUtils.MILLIS_PER_DAY));
    }

    public long getTaskCount() {
        // Completed tasks are included; only deleted ones are left out.
        return count("SELECT count(*) FROM TASKS m WHERE" + NOT_DELETED);
    }

    /** All tasks a list holds, completed ones included. */
    public long getTaskCount(TaskList list) {
        List<String> args = new ArrayList<>();
        // A null list counts every task that is not deleted.
        return count("SELECT count(*) FROM TASKS m WHERE " + listWhere(list, args), args.toArray(new String[0]));
    }

    /** Deletes the completed tasks older than the auto-delete setting allows; returns how many. */
    public int autoDeleteCompletedTasks() {
        // Indexed by the auto-delete setting, e.g. setting 4 gives 14 days, so tasks completed
        // before now minus 14 days go. Index 0 gives 0 days, which deletes every task completed
        // before now.
        int[] days = {0, 1, 3, 7, 14, 30, 91, 182, 273, 365};
        int interval = A2DOApplication.getSettings().getAutodeleteDoneAfter();
        // NEVER, or an index past the table, deletes nothing.
        if (interval == AutoDeleteDoneTasks.NEVER || interval >= days.length)
            return 0;
        // At most 2000 tasks per call, with no order among them.
        List<Task> tasks = loadTasks("m.TASK_DONE = 1 AND m.TASK_DONE_DATE < ? AND" + NOT_DELETED, "LIMIT 2000",
                String.valueOf(System.currentTimeMillis() - days[interval] * TimeUtils.MILLIS_PER_DAY));
        for (Task task : tasks)
            deleteTask(task, false, false);
        // The count covers the tasks selected here, not the sub tasks deleteTask takes with them.
        return tasks.size();
    }

    // endregion

    // region Lists

    public TaskList getTaskListById(String id) {
        // An empty id returns null. Lists marked deleted are still found by id.
        if (TextUtils.isEmpty(id))
            return null;
        return entityManager.createQuery(TaskList.class).where("id").isEqualTo(id).loadSingle();
    }

    /** The system list of a ListType (1 all, 2 today, 3 starred, 4 scheduled, 5 done, 6 inbox). */
    public TaskList getTaskListByType(int listType) {
        // Only lists that are not deleted.
        return entityManager.createQuery(TaskList.class).where("listType").isEqualTo(listType)
                .and("deleted").isEqualTo(false).loadSingle();
    }

    public TaskList getTaskListByTitle(String title, boolean includeDeleted) {
        // Loads every list and compares in Java, ignoring case; the first match in load order
        // wins.
        for (TaskList list : entityManager.createQuery(TaskList.class).loadAllColumns())
            if (list.getTitle() != null && list.getTitle().equalsIgnoreCase(title) && (includeDeleted || !list.isDeleted()))
                return list;
        return null;
    }

    public List<TaskList> getTaskLists(boolean includeSystemLists) {
        return getTaskLists(includeSystemLists, false, false, false, null);
    }

    public List<TaskList> getTaskLists(boolean includeSystemLists, boolean includeSmartLists, boolean includeDeleted) {
        return getTaskLists(includeSystemLists, includeSmartLists, includeDeleted, false, null);
    }

    /** Lists by display order; groupId narrows them to one group unless it names "any list". */
    public List<TaskList> getTaskLists(boolean includeSystemLists, boolean includeSmartLists, boolean includeDeleted,
                                       boolean includeArchived, String groupId) {
        List<TaskList> ret = new ArrayList<>();
        // Lists come in display order, and each test below drops a list that the arguments
        // exclude.
        for (TaskList list : entityManager.createQuery(TaskList.class).orderBy("displayOrder", OrderDirection.Ascending).loadAllColumns()) {
            if (!includeDeleted && list.isDeleted()) continue;
            // System lists are every type other than NORMAL_LIST and INBOX_LIST.
            if (!includeSystemLists && list.getListType() != ListType.NORMAL_LIST && list.getListType() != ListType.INBOX_LIST) continue;
            // Smart lists are NORMAL_LIST rows flagged as smart.
            if (!includeSmartLists && list.getListType() == ListType.NORMAL_LIST && list.isSmartList()) continue;
            if (!includeArchived && list.isArchived()) continue;
            // A null groupId or the "any list" group applies no group filter.
            if (groupId != null && !groupId.equals(SystemListUtils.anyListGroupId) && !groupId.equals(list.getTaskListGroupID())) continue;
            ret.add(list);
        }
        return ret;
    }

    /**
     * The lists of a group. A list whose group is none of the given groups (the default lists have
     * none) belongs to the built-in group of its kind: focus, smart, or the lists group.
     */
    public List<TaskList> getListsInGroup(String groupId, List<TaskListGroup> groups) {
        // The ids of the groups given; a list whose group is not among them falls back below.
        Set<String> known = new HashSet<>();
        for (TaskListGroup group : groups)
            known.add(group.getId());
        List<TaskList> ret = new ArrayList<>();
        // System and smart lists are included; deleted and archived ones are not.
        for (TaskList list : getTaskLists(true, true, false, false, null)) {
            String own = list.getTaskListGroupID();
            // HashSet.contains(null) is false, so a list with no group falls back too, e.g. a
            // smart list in an unknown group lands in the smart group.
            if (!known.contains(own))
                own = list.isFocusList() ? SystemListUtils.focusGroupId
                        : list.isSmartList() ? SystemListUtils.smartGroupId : SystemListUtils.listsGroupId;
            if (own.equals(groupId))
                ret.add(list);
        }
        return ret;
    }

    /** The list a new task goes to: the given one, the parent's, or the default (or first) list. */
    public TaskList getListForNewTask(TaskList list, Task parent, boolean useDefaultList) {
        // The parent's list wins whenever the parent has a list id.
        if (parent != null && !TextUtils.isEmpty(parent.getTaskListID()))
            return getTaskListById(parent.getTaskListID());
        // The given list is used directly only when no default is asked for and it is an ordinary
        // or inbox list, not a smart one.
        if (list != null && !useDefaultList && !list.isSmartList()
                && (list.getListType() == ListType.NORMAL_LIST || list.getListType() == ListType.INBOX_LIST))
            return list;
        // An unknown or empty default id yields null.
        TaskList target = getTaskListById(A2DOApplication.getSettings().getDefaultListId());
        // Next comes the given list, when it is an ordinary list that is not smart, even when
        // useDefaultList was set.
        if (target == null && list != null && list.getListType() == ListType.NORMAL_LIST && !list.isSmartList())
            target = list;
        if (target == null) {
            // Last resort: the first non-system list by display order, or null when there is none.
            List<TaskList> lists = getTaskLists(false);
            target = lists.isEmpty() ? null : lists.get(0);
        }
        return target;
    }

    public TaskList saveTaskList(TaskList list, boolean broadcast) {
        // Checked before the save, so the event tells a new list from an updated one.
        boolean isNew = list.getPk() <= 0;
        list = list.save(entityManager);
        if (broadcast)
            RxBus.instance.postAsync(isNew ? new EventListAdded(list.getId()) : new EventListUpdated(list.getId()));
        return list;
    }

    /** Deletes a list and its tasks; marked deleted while a sync method is set unless final. */
    public void deleteTaskList(TaskList list, boolean deleteTasks, boolean permanently) {
        // Only top-level tasks are deleted here, and deleteTask takes their direct children. Tasks
        // already marked deleted are selected again.
        if (deleteTasks)
            for (Task task : loadTasks("m.TASK_CALENDAR_ID = ? AND" + TOP_LEVEL, "", list.getId()))
                deleteTask(task, permanently, false);
        // Same rule as for tasks: marked while a sync method is set, unless the delete is
        // permanent.
        if (!permanently && !TextUtils.isEmpty(A2DOApplication.getSettings().getSyncMethod())) {
            list.setDeleted(true);
            list.save(entityManager);
        } else {
            entityManager.delete(list);
        }
        // Posts a list-updated event, never a deleted one, and does so in every case.
        RxBus.instance.postAsync(new EventListUpdated(list.getId()));
    }

    /** Asks, then deletes the list with its tasks and runs onDone. */
    public void deleteList(Activity activity, TaskList list, Runnable onDone) {
        // Cancel closes the dialog without changes. OK deletes the tasks too and is not permanent.
        new AlertDialog.Builder(activity).setTitle(list.getTitle()).setMessage(R.string.delete_confirmation)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    deleteTaskList(list, true, false);
                    if (onDone != null) onDone.run();
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Archives an active list, brings back an archived one, and runs onDone. */
    public void archiveList(Activity activity, TaskList list, Runnable onDone) {
        // Toggles the archived state, then saves the list and broadcasts.
        list.setArchived(!list.isArchived());
        saveTaskList(list, true);
        if (onDone != null) onDone.run();
    }

    public void performListAction(Context context, TaskList list, Runnable onDone) {
        // The context must be an Activity, or the cast throws ClassCastException.
        deleteList((Activity) context, list, onDone);
    }

    public void performSecondaryListAction(Context context, TaskList list, Runnable onDone) {
        archiveList((Activity) context, list, onDone);
    }

    /** A copy of a (smart) list under a unique title, placed after the original. */
    public void duplicateList(TaskList list, boolean broadcast) {
        // The copy constructor duplicates the list's fields.
        TaskList copy = new TaskList(list);
        // Resetting the primary key to 0 makes saveTaskList insert a new row and post
        // EventListAdded.
        copy.setPk(0);
        copy.setId(StringUtils.randomId());
        // E.g. copying "Work" gives "Work 2" when "Work" is taken.
        copy.setTitle(getSimilarListTitle(list.getTitle(), null));
        // Placed one display position after the original.
        copy.setDisplayOrder(list.getDisplayOrder() + 1);
        saveTaskList(copy, broadcast);
    }

    public boolean listTitleExists(String title, TaskList except) {
        // Archived lists count and deleted ones do not. Titles are compared ignoring case, and the
        // except list is skipped by id.
        for (TaskList list : getTaskLists(true, true, false, true, null))
            if (list.getTitle() != null && list.getTitle().equalsIgnoreCase(title) && (except == null || !list.getId().equals(except.getId())))
                return true;
        return false;
    }

    /** The title itself when free, else "title 2", "title 3" ... */
    public String getSimilarListTitle(String title, TaskList except) {
        return getUniqueListTitle(getTaskLists(true, true, false, true, null), title, except);
    }

    /**
     * Deleted lists are not in the set getSimilarListTitle passes, so their titles can be reused.
     */
    public String getUniqueListTitle(Collection<TaskList> lists, String title, TaskList except) {
        String candidate = title;
        // Retries with n = 2, 3, ... until no list holds the candidate, e.g. with "Work" and "Work
        // 2" taken it returns "Work 3". A null title is never matched and comes back at once.
        for (int n = 2; ; n++) {
            boolean taken = false;
            for (TaskList list : lists)
                if (list.getTitle() != null && list.getTitle().equalsIgnoreCase(candidate) && (except == null || !list.getId().equals(except.getId())))
                    taken = true;
            if (!taken)
                return candidate;
            // The number is added to the original title, never to the previous candidate.
            candidate = title + " " + n;
        }
    }

    public int getNextListDisplayOrder(String groupId) {
        // One more than the highest display order in the group, or 1 for an empty group. count()
        // reads this first column.
        return (int) count("SELECT ifnull(max(CAL_VINDEX), 0) + 1 FROM CALENDARS WHERE CAL_PARENT_LIST_GROUP_UID = ?", groupId);
    }

    public boolean hasInboxList() {
        return getTaskListByType(ListType.INBOX_LIST) != null;
    }

    public void createInboxList(boolean makeDefault, boolean broadcast) {
        // Creates nothing when a non-deleted inbox already exists.
        if (hasInboxList())
            return;
        TaskList inbox = new TaskList();
        inbox.setInitializing(true);
        // The inbox always gets the fixed system id.
        inbox.setId(SystemListUtils.inboxCalListId);
        inbox.setTitle(A2DOApplication.getInstance().getString(R.string.inbox_list_title));
        inbox.setListType(ListType.INBOX_LIST);
        inbox.setTaskListGroupID(SystemListUtils.focusGroupId);
        inbox.setInitializing(false);
        saveTaskList(inbox, broadcast);
        // The default list is set after the save, so it names a stored list.
        if (makeDefault)
            A2DOApplication.getSettings().setDefaultListId(inbox.getId());
    }

    /** Removes the inbox; its tasks move to the first list. */
    public void deleteInboxList() {
        TaskList inbox = getTaskListByType(ListType.INBOX_LIST);
        if (inbox == null)
            return;
        // Non-system lists, from which the inbox is then removed.
        List<TaskList> lists = getTaskLists(false);
        lists.remove(inbox);
        // Its tasks move with one UPDATE to the first remaining list. With no other list they keep
        // the inbox id.
        if (!lists.isEmpty())
            moveTasks(inbox, lists.get(0));
        // When the inbox was the default list, the first remaining list becomes the default, or ""
        // when there is none.
        if (inbox.getId().equals(A2DOApplication.getSettings().getDefaultListId()))
            A2DOApplication.getSettings().setDefaultListId(lists.isEmpty() ? "" : lists.get(0).getId());
        // Permanent and without deleting tasks, since they have already moved.
        deleteTaskList(inbox, false, true);
    }

    /** Drops a list's cached counters and tells the screens. */
    public void refreshList(TaskList list, boolean resetCounters, boolean broadcast) {
        // Resets the in-memory counters only; nothing is saved.
        if (resetCounters)
            list.resetCounters();
        if (broadcast)
            RxBus.instance.postAsync(new EventListUpdated(list.getId()));
    }

    public void refreshLists() {
        // A single event with an empty id for all lists.
        RxBus.instance.postAsync(new EventListUpdated(""));
    }

    public void updateTaskListId(TaskList list, String oldId) {
        // Changes the list row's own id. updateTaskListReferences re-points the tasks; neither
        // posts an event.
        exec("UPDATE CALENDARS SET CAL_ID = ? WHERE CAL_ID = ?", list.getId(), oldId);
    }

    public void updateTaskListReferences(TaskList list, String oldId) {
        exec("UPDATE TASKS SET TASK_CALENDAR_ID = ? WHERE TASK_CALENDAR_ID = ?", list.getId(), oldId);
    }

    /** Lists left out of sync. */
    public List<TaskList> getExcludedLists() {
        List<TaskList> ret = new ArrayList<>();
        // Non-system and non-smart lists, archived ones included.
        for (TaskList list : getTaskLists(false, false, false, true, null))
            if (list.isSkipFromSync())
                ret.add(list);
        return ret;
    }

    // endregion

    // region List groups

    public TaskListGroup getTaskListGroupById(String id) {
        // Groups marked deleted are found as well.
        return entityManager.createQuery(TaskListGroup.class).where("id").isEqualTo(id).loadSingle();
    }

    public List<TaskListGroup> getTaskListGroups(boolean includeSystemGroups, boolean includeDeleted) {
        // Groups come in display order; system groups are recognized by SystemListUtils.
        List<TaskListGroup> ret = new ArrayList<>();
        for (TaskListGroup group : entityManager.createQuery(TaskListGroup.class).orderBy("displayOrder", OrderDirection.Ascending).loadAllColumns())
            if ((includeDeleted || !group.isDeleted()) && (includeSystemGroups || !SystemListUtils.isSystemGroup(group)))
                ret.add(group);
        return ret;
    }

    /** Deletes a group; its lists move to the lists group (or are deleted with their tasks). */
    public void deleteListGroup(TaskListGroup group, boolean moveLists, boolean deleteLists, boolean permanently) {
        // Every list of the group, deleted, archived and system ones included.
        for (TaskList list : getTaskLists(true, true, true, true, group.getId())) {
            // deleteLists takes precedence over moveLists. With neither set, the lists keep
            // pointing at the removed group.
            if (deleteLists)
                deleteTaskList(list, true, permanently);
            else if (moveLists) {
                list.setTaskListGroupID(SystemListUtils.listsGroupId);
                list.save(entityManager);
            }
        }
        if (!permanently && !TextUtils.isEmpty(A2DOApplication.getSettings().getSyncMethod())) {
            group.setDeleted(true);
            group.save(entityManager);
        } else {
            entityManager.delete(group);
        }
        // The group-deleted event goes out in every case.
        RxBus.instance.postAsync(new EventListGroupDeleted(group.getId()));
    }

    public void updateListGroupId(TaskListGroup group, String oldId) {
        // The group row and the lists that refer to it change together; no event is posted.
        exec("UPDATE CALENDARGROUPS SET CALGRP_ID = ? WHERE CALGRP_ID = ?", group.getId(), oldId);
        exec("UPDATE CALENDARS SET CAL_PARENT_LIST_GROUP_UID = ? WHERE CAL_PARENT_LIST_GROUP_UID = ?", group.getId(), oldId);
    }

    /**
     * Asks for a group name, saves the new group (moving the list into it) and runs onDone. With a
     * group given, the name starts as its title and is saved on that group instead.
     */
    public static void showNewGroupDialog(Activity activity, TaskListGroup renamed, TaskList list, Runnable onDone) {
        // A fresh text field for each dialog; when renaming, it starts with the current title.
        EditText name = new EditText(activity);
        if (renamed != null)
            name.setText(renamed.getTitle());
        new AlertDialog.Builder(activity).setTitle(renamed != null ? R.string.rename : R.string.new_group).setView(name)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // A blank name, after trimming, closes the dialog without saving anything or
                    // running onDone.
                    if (name.getText().toString().trim().length() == 0)
                        return;
                    TodoDAO dao = A2DOApplication.getTodoDAO();
                    // Renaming saves the existing group, posts an update and stops there.
                    if (renamed != null) {
                        renamed.setTitle(name.getText().toString().trim());
                        renamed.save(dao.getEntityManager());
                        RxBus.instance.postAsync(new EventListGroupUpdated(renamed.getId()));
                        if (onDone != null) onDone.run();
                        return;
                    }
                    TaskListGroup group = new TaskListGroup();
                    group.setId(StringUtils.randomId());
                    group.setTitle(name.getText().toString().trim());
                    // Display order is the number of groups that are not deleted, system ones
                    // included, plus one.
                    group.setDisplayOrder(dao.getTaskListGroups(true, false).size() + 1);
                    group.save(dao.getEntityManager());
                    // A stored list is saved into the new group. A temporary list only gets the
                    // group id in memory and stays unsaved.
                    if (list != null && !list.isTemporary()) {
                        list.setTaskListGroupID(group.getId());
                        list.save(dao.getEntityManager());
                    } else if (list != null)
                        list.setTaskListGroupID(group.getId());
                    RxBus.instance.postAsync(new EventListGroupAdded(group.getId()));
                    if (onDone != null) onDone.run();
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    // endregion

    // region Tags and tag groups

    /** Tags by display order, of one group when groupId is given. */
    public List<Tag> getAllTags(boolean includeDeleted, String groupId) {
        List<Tag> ret = new ArrayList<>();
        // A null groupId returns tags of every group.
        for (Tag tag : entityManager.createQuery(Tag.class).orderBy("displayOrder", OrderDirection.Ascending).loadAllColumns())
            if ((includeDeleted || !tag.isDeleted()) && (groupId == null || groupId.equals(tag.getTagGroupID())))
                ret.add(tag);
        return ret;
    }

    public Tag findTagByTitle(String title) {
        // Only tags that are not deleted; the first title equal ignoring case wins.
        for (Tag tag : getAllTags(false, null))
            if (tag.getTitle() != null && tag.getTitle().equalsIgnoreCase(title))
                return tag;
        return null;
    }

    /**
     * Stores the tags that are not there yet (matched by title) and returns the stored tags in the
     * given order.
     */
    public List<Tag> addMissingTags(List<Tag> tags, boolean broadcast, boolean setDisplayOrder) {
        List<Tag> ret = new ArrayList<>();
        // New tags get order+1, e.g. with 5 stored tags (deleted ones counted) two new tags get 6
        // and 7.
        int order = getAllTags(true, null).size();
        for (Tag tag : tags) {
            // Looked up in the database on every pass, so a title given twice is saved once and
            // the second copy finds the first.
            Tag stored = findTagByTitle(tag.getTitle());
            if (stored == null) {
                if (TextUtils.isEmpty(tag.getId()))
                    tag.setId(StringUtils.randomId());
                if (setDisplayOrder)
                    tag.setDisplayOrder(++order);
                // The instance that save returns is the one added.
                stored = tag.save(entityManager);
            }
            ret.add(stored);
        }
        // One update event for the whole batch, whether or not anything was added.
        if (broadcast)
            RxBus.instance.postAsync(new EventTagUpdated());
        return ret;
    }

    /** A tag got a new title: the tasks that carry it get it too. */
    public void onTagRenamed(String oldTitle, String newTitle) {
        // The tag stored under the new title; when there is none, tasks keep the old tag.
        Tag renamed = findTagByTitle(newTitle);
        // The title plus the field separator narrows the LIKE; the loop then compares tag titles
        // exactly, ignoring case.
        for (Task task : findTasksByTagQuery(oldTitle + TagsUtil.fieldSeparator)) {
            List<Tag> tags = new ArrayList<>();
            for (Tag tag : task.getDyncTagsAsArray(true))
                tags.add(tag.getTitle() != null && tag.getTitle().equalsIgnoreCase(oldTitle) && renamed != null ? renamed : tag);
            // The task's tags are written back in their old order, with the old tag replaced.
            task.setTags(TagsUtil.serializeTags(tags));
            task.save(entityManager);
        }
        RxBus.instance.postAsync(new EventTagUpdated());
    }

    public void removeTagFromTasks(Tag tag, boolean broadcast) {
        // Same narrowing as onTagRenamed; the loop below drops tags equal to the removed title,
        // ignoring case.
        for (Task task : findTasksByTagQuery(tag.getTitle() + TagsUtil.fieldSeparator)) {
            List<Tag> tags = new ArrayList<>();
            for (Tag t : task.getDyncTagsAsArray(true))
                if (t.getTitle() == null || !t.getTitle().equalsIgnoreCase(tag.getTitle()))
                    tags.add(t);
            task.setTags(TagsUtil.serializeTags(tags));
            task.save(entityManager);
        }
        // An update event without task ids.
        if (broadcast)
            RxBus.instance.postAsync(new EventTasksUpdated());
    }

    public void deleteTag(Tag tag, boolean removeFromTasks, boolean permanently, boolean broadcast) {
        // Tags are removed from tasks before the tag goes, since tasks are found by its title.
        if (removeFromTasks)
            removeTagFromTasks(tag, false);
        if (!permanently && !TextUtils.isEmpty(A2DOApplication.getSettings().getSyncMethod())) {
            tag.setDeleted(true);
            tag.save(entityManager);
        } else {
            entityManager.delete(tag);
        }
        if (broadcast)
            RxBus.instance.postAsync(new EventTagDeleted(tag.getId()));
    }

    public List<TagGroup> getTagGroups(boolean includeDeleted) {
        List<TagGroup> ret = new ArrayList<>();
        for (TagGroup group : entityManager.createQuery(TagGroup.class).orderBy("displayOrder", OrderDirection.Ascending).loadAllColumns())
            if (includeDeleted || !group.isDeleted())
                ret.add(group);
        return ret;
    }

    public TagGroup findTagGroupById(String id) {
        return entityManager.createQuery(TagGroup.class).where("id").isEqualTo(id).loadSingle();
    }

    public TagGroup findTagGroupByTitle(String title) {
        for (TagGroup group : getTagGroups(false))
            if (group.getTitle() != null && group.getTitle().equalsIgnoreCase(title))
                return group;
        return null;
    }

    public void saveTagGroup(TagGroup group, boolean broadcast) {
        group.save(entityManager);
        // Tags keep their group's title in a column of their own, refreshed here in one statement.
        exec("UPDATE TAGZ SET TAG_PARENT_NAME = ? WHERE TAG_PARENT_ID = ?", group.getTitle(), group.getId());
        if (broadcast)
            RxBus.instance.postAsync(new EventTagGroupUpdated(group.getId()));
    }

    /** Deletes a tag group; its tags are deleted with it or left without a group. */
    public void deleteTagGroup(TagGroup group, boolean deleteTags, boolean broadcast) {
        // Every tag of the group, deleted ones included.
        for (Tag tag : getAllTags(true, group.getId())) {
            if (deleteTags)
                deleteTag(tag, true, false, false);
            else {
                tag.setTagGroupID("");
                tag.setTagGroupName("");
                tag.save(entityManager);
            }
        }
        // There is no permanent option: with a sync method set the group is always only marked
        // deleted.
        if (!TextUtils.isEmpty(A2DOApplication.getSettings().getSyncMethod())) {
            group.setDeleted(true);
            group.save(entityManager);
        } else {
            entityManager.delete(group);
        }
        if (broadcast)
            RxBus.instance.postAsync(new EventTagGroupDeleted(group.getId()));
    }

    public void updateTagGroupId(TagGroup group, String oldId) {
        exec("UPDATE TAGGROUP SET TAGG_ID = ? WHERE TAGG_ID = ?", group.getId(), oldId);
        exec("UPDATE TAGZ SET TAG_PARENT_ID = ? WHERE TAG_PARENT_ID = ?", group.getId(), oldId);
    }

    // endregion

    // region Locations

    public List<Location> getLocations(boolean includeDeleted) {
        List<Location> ret = new ArrayList<>();
        // In display order; deleted locations only on request.
        for (Location location : entityManager.createQuery(Location.class).orderBy("displayOrder", OrderDirection.Ascending).loadAllColumns())
            if (includeDeleted || !location.isDeleted())
                ret.add(location);
        return ret;
    }

    public Location getLocationByTitle(String title, boolean includeDeleted) {
        // The first title equal ignoring case wins.
        for (Location location : getLocations(includeDeleted))
            if (location.getTitle() != null && location.getTitle().equalsIgnoreCase(title))
                return location;
        return null;
    }

    /** Geofences are registered under the location id. */
    public Location getLocationForGeofenceId(String geofenceId) {
        // Locations marked deleted are found as well.
        return entityManager.createQuery(Location.class).where("id").isEqualTo(geofenceId).loadSingle();
    }

    public List<Location> addMissingLocations(List<Location> locations, boolean broadcast, boolean setDisplayOrder) {
        List<Location> ret = new ArrayList<>();
        // Numbering starts after every stored location, deleted ones included, as for tags.
        int order = getLocations(true).size();
        for (Location location : locations) {
            Location stored = getLocationByTitle(location.getTitle(), false);
            if (stored == null) {
                if (TextUtils.isEmpty(location.getId()))
                    location.setId(StringUtils.randomId());
                if (setDisplayOrder)
                    location.setDisplayOrder(++order);
                // Unlike addMissingTags, the given instance is kept rather than what save returns.
                location.save(entityManager);
                stored = location;
            }
            ret.add(stored);
        }
        if (broadcast)
            RxBus.instance.postAsync(new EventLocationUpdated());
        return ret;
    }

    public void removeLocationFromTasks(Location location, boolean broadcast) {
        // Only open, non-deleted tasks whose location title matches exactly, ignoring case.
        for (Task task : getTasksForLocation(location.getTitle())) {
            task.removeLocation(location);
            task.save(entityManager);
        }
        if (broadcast)
            RxBus.instance.postAsync(new EventTasksUpdated());
    }

    /** A location got a new title: the tasks that use it follow. */
    public void renameLocationInTasks(String oldTitle, String newTitle) {
        for (Task task : getTasksForLocation(oldTitle)) {
            // Replaces every occurrence of the old title text in the serialized field. No event is
            // posted.
            task.setLocations(task.getLocations().replace(oldTitle, newTitle));
            task.save(entityManager);
        }
    }

    public void deleteLocation(Location location, boolean removeFromTasks, boolean permanently, boolean broadcast) {
        // Locations are removed from tasks before the location goes, since tasks are found by its
        // title.
        if (removeFromTasks)
            removeLocationFromTasks(location, false);
        if (!permanently && !TextUtils.isEmpty(A2DOApplication.getSettings().getSyncMethod())) {
            location.setDeleted(true);
            location.save(entityManager);
        } else {
            entityManager.delete(location);
        }
        if (broadcast)
            RxBus.instance.postAsync(new EventLocationDeleted(location.getId()));
    }

    // endregion

    // region Sync state

    /** The stored state of one sync type, or a new one for it. */
    public LastSyncStateData getLastSyncState(SyncType type) {
        // Missing state gives a new, unsaved object; saveLastSyncState stores it.
        LastSyncStateData data = entityManager.createQuery(LastSyncStateData.class).where("syncType").isEqualTo(type).loadSingle();
        if (data == null) {
            data = new LastSyncStateData();
            data.setSyncType(type);
        }
        return data;
    }

    public void saveLastSyncState(LastSyncStateData data) {
        entityManager.save(data);
    }

    /** The state of the sync method set in the settings, null when none is set. */
    public LastSyncStateData getSyncProfile() {
        String method = A2DOApplication.getSettings().getSyncMethod();
        if (TextUtils.isEmpty(method))
            return null;
        // The setting holds an index into SyncType.values(); non-numeric text throws
        // NumberFormatException.
        int index = Integer.parseInt(method);
        return index < SyncType.values().length ? getLastSyncState(SyncType.values()[index]) : null;
    }

    /**
     * Forgets what was synced: all rows count as new again (status 1) and, when asked, the stored
     * states of the sync types go.
     */
    public void resetSyncData(boolean resetStatuses, boolean purgeDeleted, boolean resetStates) {
        // The two arrays pair up by index and must stay aligned.
        String[] tables = {"TASKS", "CALENDARS", "CALENDARGROUPS", "TAGZ", "TAGGROUP", "LOCATIONS"};
        String[] deletedColumns = {"TASK_DELETED", "CAL_DELETED", "CALGRP_DELETED", "TAG_DELETED", "TAGGROUP_DELETED", "LOC_DELETED"};
        for (int i = 0; i < tables.length; i++) {
            // Purging runs before the reset, so purged rows are not reset first.
            if (purgeDeleted)
                exec("DELETE FROM " + tables[i] + " WHERE " + deletedColumns[i] + " = 1");
            if (resetStatuses)
                exec("UPDATE " + tables[i] + " SET SYNCABLE_SYNC_STATUS_INT = 1, CHANGED_PROPERTIES = NULL");
        }
        if (resetStates)
            entityManager.createQuery(LastSyncStateData.class).delete();
    }

    public void resetCalDAVData() {
        // The ids are set to empty strings rather than NULL.
        exec("UPDATE TASKS SET TASK_CALDAV_ID = '', TASK_CALDAV_ETAG = ''");
        exec("UPDATE CALENDARS SET CAL_CALDAV_ID = '', CAL_CALDAV_ETAG = ''");
    }

    private boolean hasRowsWithStatus(String table, String deletedColumn, int status, boolean deleted, String extra, String... args) {
        // Bound in order: status, the deleted flag as "1" or "0", then the values of the extra
        // condition.
        List<String> all = new ArrayList<>(Arrays.asList(String.valueOf(status), deleted ? "1" : "0"));
        all.addAll(Arrays.asList(args));
        return count("SELECT count(*) FROM " + table + " WHERE SYNCABLE_SYNC_STATUS_INT = ? AND " + deletedColumn + " = ?" + extra,
                all.toArray(new String[0])) > 0;
    }

    /** Are there tasks (of one list when listId is given) with this sync status, deleted or not. */
    public boolean hasTasksWithSyncStatus(int status, boolean deleted, String listId) {
        // A null listId checks tasks of every list.
        return listId == null ? hasRowsWithStatus("TASKS", "TASK_DELETED", status, deleted, "")
                : hasRowsWithStatus("TASKS", "TASK_DELETED", status, deleted, " AND TASK_CALENDAR_ID = ?", listId);
    }

    public boolean hasListsWithStatus(int status, boolean deleted) {
        return hasRowsWithStatus("CALENDARS", "CAL_DELETED", status, deleted, "");
    }

    public boolean hasListGroupChanges(int status, boolean deleted) {
        return hasRowsWithStatus("CALENDARGROUPS", "CALGRP_DELETED", status, deleted, "");
    }

    public boolean hasTagChanges(int status, boolean deleted) {
        return hasRowsWithStatus("TAGZ", "TAG_DELETED", status, deleted, "");
    }

    public boolean hasTagGroupChanges(int status, boolean deleted) {
        return hasRowsWithStatus("TAGGROUP", "TAGGROUP_DELETED", status, deleted, "");
    }

    public boolean hasLocationChanges(int status, boolean deleted) {
        return hasRowsWithStatus("LOCATIONS", "LOC_DELETED", status, deleted, "");
    }

    /** Empties tables before a full download from a sync server. */
    public void deleteAllTasks(boolean... flags) {
        // Tasks and alarms are emptied together.
        exec("DELETE FROM TASKS");
        exec("DELETE FROM ALARMS");
    }

    public void deleteAllTaskLists(boolean... flags) {
        // Removes NORMAL_LIST rows only, which covers smart lists as well; system and inbox lists
        // stay.
        exec("DELETE FROM CALENDARS WHERE CAL_LIST_TYPE_INT = ?", ListType.NORMAL_LIST);
    }

    public void deleteAllSmartLists(boolean... flags) {
        // Deleted and archived smart lists go too.
        for (TaskList list : getTaskLists(false, true, true, true, null))
            if (list.isSmartList())
                entityManager.delete(list);
    }

    public void deleteAllListGroups(boolean... flags) {
        // Only groups that are not system groups, deleted ones included.
        for (TaskListGroup group : getTaskListGroups(false, true))
            entityManager.delete(group);
    }

    public void deleteAllTags(boolean... flags) {
        entityManager.createQuery(Tag.class).delete();
    }

    public void deleteAllTagGroups(boolean... flags) {
        entityManager.createQuery(TagGroup.class).delete();
    }

    public void deleteAllLocations(boolean... flags) {
        entityManager.createQuery(Location.class).delete();
    }

    public void deleteAllAlarms(boolean broadcast) {
        entityManager.createQuery(Alarm.class).delete();
    }

    public void deleteAllAttachments(boolean... flags) {
        entityManager.createQuery(TaskPicture.class).delete();
        entityManager.createQuery(TaskAudioNote.class).delete();
        entityManager.createQuery(TaskAttachment.class).delete();
    }

    /** Before a sync: rows without ids get one, so every row can be named on the server. */
    public void prepareData() {
        // Lists first, then tags.
        fixListUids();
        fixTagUids();
    }

    // endregion

    // region Maintenance and upgrades

    public boolean isUpdatingDatabase() {
        return updatingDatabase;
    }

    public void vacuum() {
        // Rewrites the whole database file.
        exec("VACUUM");
    }

    public void performWalCheckpoint() {
        count("PRAGMA wal_checkpoint(TRUNCATE)");
    }

    /** Drops what a normal run leaves behind: alarms of tasks that are gone, empty tags. */
    public void runMaintenance() {
        // Drops alarms whose task row is gone; the next statement empties parent values longer
        // than six characters that name no existing task.
        exec("DELETE FROM ALARMS WHERE AL_TASK_ID NOT IN (SELECT TASK_ID FROM TASKS)");
        exec("UPDATE TASKS SET TASK_PARENT = '' WHERE length(TASK_PARENT) > 6 AND TASK_PARENT NOT IN (SELECT TASK_ID FROM TASKS)");
    }

    /** Drops the counters cached on the lists (and the other caches named) after a restore. */
    public void clearCaches(boolean lists, boolean tags, boolean locations) {
        // Resets every non-deleted list, archived and system ones included, without one event per
        // list; refreshLists then posts a single event.
        if (lists)
            for (TaskList list : getTaskLists(true, true, false, true, null))
                refreshList(list, true, false);
        refreshLists();
    }

    public void migrateSchema15() {
        // The flag is set only around the migration statement.
        updatingDatabase = true;
        exec("UPDATE TASKS SET TASK_TIME_ZONE_ID = '' WHERE TASK_TIME_ZONE_ID IS NULL");
        updatingDatabase = false;
    }

    public void migrateSchema19() {
        updatingDatabase = true;
        // Lists without a group move to the lists group.
        exec("UPDATE CALENDARS SET CAL_PARENT_LIST_GROUP_UID = ? WHERE CAL_PARENT_LIST_GROUP_UID IS NULL OR CAL_PARENT_LIST_GROUP_UID = ''", SystemListUtils.listsGroupId);
        updatingDatabase = false;
    }

    public void fixListUids() {
        // Deleted and archived lists included; an empty id gets a random one, saved through
        // EntityManager.save.
        for (TaskList list : getTaskLists(true, true, true, true, null))
            if (TextUtils.isEmpty(list.getId())) {
                list.setId(StringUtils.randomId());
                entityManager.save(list);
            }
    }

    public void fixTagUids() {
        // Deleted tags included, as for lists.
        for (Tag tag : getAllTags(true, null))
            if (TextUtils.isEmpty(tag.getId())) {
                tag.setId(StringUtils.randomId());
                entityManager.save(tag);
            }
    }

    public void fixNullStartAndDueDates() {
        // NULL or 0 dates become NO_DATE, so the != NO_DATE tests treat them as unset.
        exec("UPDATE TASKS SET TASK_START_DATE = ? WHERE TASK_START_DATE IS NULL OR TASK_START_DATE = 0", NO_DATE);
        exec("UPDATE TASKS SET TASK_DUE_DATE = ? WHERE TASK_DUE_DATE IS NULL OR TASK_DUE_DATE = 0", NO_DATE);
    }

    /** Rows stored before sync statuses existed count as new. */
    public void fixSyncStatuses() {
        // Covers tasks, lists and tags; fixSyncStatusesV2 does the same for the two group tables.
        for (String table : new String[]{"TASKS", "CALENDARS", "TAGZ"})
            exec("UPDATE " + table + " SET SYNCABLE_SYNC_STATUS_INT = 1 WHERE SYNCABLE_SYNC_STATUS_INT IS NULL OR SYNCABLE_SYNC_STATUS_INT = 0");
    }

    public void fixSyncStatusesV2() {
        for (String table : new String[]{"CALENDARGROUPS", "TAGGROUP"})
            exec("UPDATE " + table + " SET SYNCABLE_SYNC_STATUS_INT = 1 WHERE SYNCABLE_SYNC_STATUS_INT IS NULL OR SYNCABLE_SYNC_STATUS_INT = 0");
    }

    /** The system lists carry their fixed ids. */
    public void fixSystemUids() {
        // Indexed by list type. Index 0 is never read because the loop starts at ALL_FOCUS_LIST,
        // e.g. type 3 gets starredListId. The loop expects the focus types to run consecutively up
        // to DONE_FOCUS_LIST.
        String[] ids = {null, SystemListUtils.allListId, SystemListUtils.todayListId, SystemListUtils.starredListId,
                SystemListUtils.scheduledListId, SystemListUtils.doneListId};
        for (int type = ListType.ALL_FOCUS_LIST; type <= ListType.DONE_FOCUS_LIST; type++)
            exec("UPDATE CALENDARS SET CAL_ID = ? WHERE CAL_LIST_TYPE_INT = ?", ids[type], type);
    }

    public void fixTimeZoneIds() {
        // The same statement as migrateSchema15, without setting updatingDatabase.
        exec("UPDATE TASKS SET TASK_TIME_ZONE_ID = '' WHERE TASK_TIME_ZONE_ID IS NULL");
    }

    public void fixTimeZoneIdsForTasks() {
        // Tasks stored with the default time zone key get an empty id instead.
        exec("UPDATE TASKS SET TASK_TIME_ZONE_ID = '' WHERE TASK_TIME_ZONE_ID = ?", TimeUtils.TIMEZONE_DEFAULT_KEY);
    }

    // endregion
}
