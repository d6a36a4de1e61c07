/*
 * Builds SQLite text fragments for task lists. queryStringForColumn turns a dynamic column name
 * into a computed select expression, aliased to that same name. The two where-clause builders then
 * compare those aliases against millisecond bounds. Every fragment assumes the tasks table is
 * aliased m, and the display-order column also needs a table aliased b, so a where clause only
 * works in a query whose select list already holds the matching COLUMN_DYNAMIC_* expressions. Time
 * bounds are computed in Java and concatenated as literals, so each string is fixed to the moment
 * it was built.
 */
package com.quadalix.seltania.model.entity;

import android.content.Context;
import com.quadalix.SORM.CustomInflatable;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.converter.TaskParcelConverter;
import com.quadalix.seltania.v2.utils.TimeUtils;
import java.io.Serializable;
import org.parceler.Parcel;

/**
 * Entity mapped by SORM to the TASKS table and parcelled through TaskParcelConverter. The static
 * builders below need no instance and read application state only through A2DOApplication.M() and
 * TimeUtils.
 */
@Entity(
        requiresIncrementalSaveOnly = true,
        table = "TASKS",
        inheritance = true, fulltextSupport = true)
@Parcel(converter = TaskParcelConverter.class)
public class Task extends AbstractSyncableObject implements Serializable, CustomInflatable {

    /**
     * Used to build query strings for ListViews based on column names
     * (in most cases returns the SQL expression for a named dynamic column).
     * An empty string is returned when a column name is not recognized.
     *
     * @param columnName    The name of the column
     * @param time          The reference time in milliseconds
     * @param context       Current Context
     *
     * @return the SQL expression, or an empty string
     */
    public static String queryStringForColumn(String columnName, long time, Context context) {
        // Each branch compares the exact, case-sensitive name, so the first match returns and a
        // null columnName throws NullPointerException. The held test is 1 when the task has
        // non-empty tags and the application-defined function
        // sqliteCheckAtleastOneHeldTagExistsInTaskTags matches them against the comma-joined
        // titles of all TAGZ rows with TAG_ISHELD = 1.
        if (columnName.equals("COLUMN_DYNAMIC_IS_TASK_HELD"))
            return "(CASE WHEN m.TASK_TAGS IS NOT NULL AND length(m.TASK_TAGS) > 0 AND sqliteCheckAtleastOneHeldTagExistsInTaskTags((SELECT group_concat(TAG_TITLE) FROM TAGZ WHERE TAG_ISHELD = 1), m.TASK_TAGS) = 1 THEN 1 ELSE 0 END) as COLUMN_DYNAMIC_IS_TASK_HELD";

        // Applies the same held test to the parent's tags. The parent is looked up only when
        // TASK_PARENT is longer than six characters, and only a parent that is neither deleted nor
        // done supplies tags.
        if (columnName.equals("COLUMN_DYNAMIC_IS_PARENT_HELD"))
            return "(CASE WHEN m.TASK_PARENT IS NOT NULL AND length(m.TASK_PARENT) > 6 AND sqliteCheckAtleastOneHeldTagExistsInTaskTags((SELECT group_concat(TAG_TITLE) FROM TAGZ WHERE TAG_ISHELD = 1), (SELECT parenttask.TASK_TAGS FROM TASKS as parenttask WHERE parenttask.TASK_ID = m.TASK_PARENT AND parenttask.TASK_DELETED != 1 AND parenttask.TASK_DONE != 1)) = 1 THEN 1 ELSE 0 END) as COLUMN_DYNAMIC_IS_PARENT_HELD";

        // Counts open, non-deleted children that themselves pass the held test. Tasks with
        // TASK_TYPE_INT 0 get 0 without running the subquery.
        if (columnName.equals("COLUMN_DYNAMIC_CHILD_HELD_COUNT"))
            return "(CASE WHEN m.TASK_TYPE_INT != 0 THEN (SELECT count(childtasks.TASK_NOTES) FROM TASKS as childtasks WHERE childtasks.TASK_PARENT IS NOT NULL AND childtasks.TASK_PARENT = m.TASK_ID AND m.TASK_TYPE_INT != 1 AND childtasks.TASK_DONE != 1 AND childtasks.TASK_DELETED != 1 AND (CASE WHEN childtasks.TASK_TAGS IS NOT NULL AND length(childtasks.TASK_TAGS) > 0 AND sqliteCheckAtleastOneHeldTagExistsInTaskTags((SELECT group_concat(TAG_TITLE) FROM TAGZ WHERE TAG_ISHELD = 1), childtasks.TASK_TAGS) = 1 THEN 1 ELSE 0 END) = 1) ELSE 0 END) as COLUMN_DYNAMIC_CHILD_HELD_COUNT";

        // For TASK_TYPE_INT 2, the value is the smaller of the earliest open child's computed due
        // moment and the task's own, with ifnull supplying 6406192800000 when no child row exists.
        // For example, child 5000 and own 8000 give 5000, while no children and own 8000 give
        // 8000. Other types get their own value.
        if (columnName.equals("COLUMN_DYNAMIC_CHILD_DUEDATE"))
            return "(CASE WHEN m.TASK_TYPE_INT = 2 THEN min(ifnull((SELECT sqliteGetDueDateWithTimeAndDuration(child.TASK_DUE_DATE, child.TASK_DUE_TIME, child.TASK_DURATION, 1, child.TASK_TIME_ZONE_ID) as childDueDateDuration FROM TASKS as child WHERE child.TASK_PARENT = m.TASK_ID AND child.TASK_DELETED != 1 AND child.TASK_DONE != 1 ORDER BY childDueDateDuration ASC LIMIT 1), 6406192800000), sqliteGetDueDateWithTimeAndDuration(m.TASK_DUE_DATE, m.TASK_DUE_TIME, m.TASK_DURATION, 1, m.TASK_TIME_ZONE_ID)) ELSE sqliteGetDueDateWithTimeAndDuration(m.TASK_DUE_DATE, m.TASK_DUE_TIME, m.TASK_DURATION, 1, m.TASK_TIME_ZONE_ID) END) as COLUMN_DYNAMIC_CHILD_DUEDATE";

        // Type 2 tasks report a duration of 0, and all others their stored TASK_DURATION.
        if (columnName.equals("COLUMN_DYNAMIC_EARLIEST_CHILD_DURATION"))
            return "(CASE WHEN m.TASK_TYPE_INT= 2 THEN 0 ELSE m.TASK_DURATION END) as COLUMN_DYNAMIC_EARLIEST_CHILD_DURATION";

        // For type 2, picks the earliest start among open type-0 children whose start is not after
        // the task's own start, else the task's own start. The result is therefore never later
        // than TASK_START_DATE.
        if (columnName.equals("COLUMN_DYNAMIC_CHILD_STARTDATE"))
            return "(CASE WHEN m.TASK_TYPE_INT = 2 THEN coalesce((SELECT child.TASK_START_DATE FROM TASKS as child WHERE child.TASK_PARENT = m.TASK_ID AND child.TASK_TYPE_INT = 0 AND child.TASK_PARENT IS NOT NULL AND child.TASK_DELETED != 1 AND child.TASK_DONE != 1 AND child.TASK_START_DATE <= m.TASK_START_DATE ORDER BY child.TASK_START_DATE ASC LIMIT 1), m.TASK_START_DATE) ELSE m.TASK_START_DATE END) as COLUMN_DYNAMIC_CHILD_STARTDATE";

        // Preview length comes from the note_preview_size integer resource, read on every call;
        // this is the only use of context.
        if (columnName.equals("COLUMN_DYNAMIC_TASK_NOTES_SUBSET"))
            return "substr(trim(m.TASK_NOTES), 0, " + context.getResources().getInteger(R.integer.note_preview_size) + ") as COLUMN_DYNAMIC_TASK_NOTES_SUBSET";

        // Passes 0 as the duration with flag 1, whereas COLUMN_DYNAMIC_DURATION_DATE below passes
        // TASK_DURATION with flag 0.
        if (columnName.equals("COLUMN_DYNAMIC_DUE_DATE_TIME"))
            return "sqliteGetDueDateWithTimeAndDuration(m.TASK_DUE_DATE, m.TASK_DUE_TIME, 0, 1, m.TASK_TIME_ZONE_ID) as COLUMN_DYNAMIC_DUE_DATE_TIME";

        if (columnName.equals("COLUMN_DYNAMIC_DURATION_DATE"))
            return "sqliteGetDueDateWithTimeAndDuration(m.TASK_DUE_DATE, m.TASK_DUE_TIME, m.TASK_DURATION, 0, m.TASK_TIME_ZONE_ID) as COLUMN_DYNAMIC_DURATION_DATE";

        // Computes only the task's own value but aliases it as COLUMN_DYNAMIC_CHILD_DUEDATE, so it
        // can satisfy where clauses that reference that alias without running the child subquery.
        if (columnName.equals("COLUMN_DYNAMIC_DURATION_DATE_AS_CHILD_DUEDATE"))
            return "sqliteGetDueDateWithTimeAndDuration(m.TASK_DUE_DATE, m.TASK_DUE_TIME, m.TASK_DURATION, 1, m.TASK_TIME_ZONE_ID) as COLUMN_DYNAMIC_CHILD_DUEDATE";

        // Type 2 tasks take the due time of the earliest open type-0 child whose due date and due
        // time are both not after the task's own; otherwise the task's own due time is used.
        if (columnName.equals("COLUMN_DYNAMIC_CHILD_DUETIME"))
            return "(CASE WHEN m.TASK_TYPE_INT = 2 THEN coalesce((SELECT child.TASK_DUE_TIME FROM TASKS as child WHERE child.TASK_PARENT = m.TASK_ID AND child.TASK_TYPE_INT = 0 AND child.TASK_PARENT IS NOT NULL AND child.TASK_DELETED != 1 AND child.TASK_DONE != 1 AND child.TASK_DUE_DATE <= m.TASK_DUE_DATE AND child.TASK_DUE_TIME <= m.TASK_DUE_TIME ORDER BY child.TASK_DUE_DATE ASC, child.TASK_DUE_TIME ASC LIMIT 1), m.TASK_DUE_TIME) ELSE m.TASK_DUE_TIME END) as COLUMN_DYNAMIC_CHILD_DUETIME";

        // Yields the parent's TASK_TYPE_INT, or 0 when there is no parent or the parent is
        // deleted. The where builders drop rows where this equals 1.
        if (columnName.equals("COLUMN_DYNAMIC_PARENT_TASK_TYPE"))
            return "(CASE WHEN length(m.TASK_PARENT) > 6 THEN coalesce((SELECT parent.TASK_TYPE_INT FROM TASKS as parent WHERE parent.TASK_ID = m.TASK_PARENT AND parent.TASK_DELETED != 1), 0) ELSE 0 END) as COLUMN_DYNAMIC_PARENT_TASK_TYPE";

        // Falls back to 6406192800000 both when there is no parent and when the parent is deleted.
        if (columnName.equals("COLUMN_DYNAMIC_PARENT_TASK_START_DATE"))
            return "(CASE WHEN length(m.TASK_PARENT) > 6 THEN coalesce((SELECT parent.TASK_START_DATE FROM TASKS as parent WHERE parent.TASK_ID = m.TASK_PARENT AND parent.TASK_DELETED != 1), 6406192800000) ELSE 6406192800000 END) as COLUMN_DYNAMIC_PARENT_TASK_START_DATE";

        // Gives NULL for tasks without a parent longer than six characters, because the subquery
        // then finds no row.
        if (columnName.equals("COLUMN_DYNAMIC_PARENT_TITLE"))
            return "(SELECT p.TASK_TITLE FROM TASKS as p WHERE p.TASK_ID = m.TASK_PARENT AND length(m.TASK_PARENT) > 6) as COLUMN_DYNAMIC_PARENT_TITLE";

        // Groups a row under its parent ID, or under its own ID when it has no parent and a
        // nonzero type. Type-0 tasks without a parent get NULL.
        if (columnName.equals("COLUMN_DYNAMIC_PARENT_TASK_OR_THIS_TASK_ID"))
            return "(CASE WHEN length(m.TASK_PARENT) > 6 THEN m.TASK_PARENT ELSE (CASE WHEN m.TASK_TYPE_INT != 0 THEN m.TASK_ID ELSE NULL END) END) as COLUMN_DYNAMIC_PARENT_TASK_OR_THIS_TASK_ID";

        // Requires an outer table aliased b with CAL_SORT_BY_INT. TASK_DISPORDER is used when that
        // column, or the effective sort (the parent's TASK_SORT_BY_INT for children, the task's
        // own otherwise), equals 7; otherwise a priority value is used.
        if (columnName.equals("COLUMN_DYNAMIC_DISPLAY_ORDER_OR_PRIORITY")) {
            // When A2DOApplication.M().W0() is true, starred tasks report 4 instead of
            // TASK_PRIORITY_INT; otherwise starring does not affect the value.
            if (A2DOApplication.M().W0())
                return
                        "(CASE WHEN (b.CAL_SORT_BY_INT = 7 OR (CASE WHEN length(m.TASK_PARENT) > 6 THEN (SELECT p.TASK_SORT_BY_INT FROM TASKS as p WHERE p.TASK_ID = m.TASK_PARENT) ELSE m.TASK_SORT_BY_INT END) = 7)" +
                                " THEN m.TASK_DISPORDER" +
                                " ELSE (CASE WHEN m.TASK_STARRED = 1 THEN " + 4 + " ELSE m.TASK_PRIORITY_INT END)" +
                                " END) as COLUMN_DYNAMIC_DISPLAY_ORDER_OR_PRIORITY";
            else
                return
                        "(CASE WHEN (b.CAL_SORT_BY_INT = 7 OR (CASE WHEN length(m.TASK_PARENT) > 6 THEN (SELECT p.TASK_SORT_BY_INT FROM TASKS as p WHERE p.TASK_ID = m.TASK_PARENT) ELSE m.TASK_SORT_BY_INT END) = 7)" +
                                " THEN m.TASK_DISPORDER" +
                                " ELSE m.TASK_PRIORITY_INT" +
                                " END) as COLUMN_DYNAMIC_DISPLAY_ORDER_OR_PRIORITY";
        }

        // Counts open children of nonzero-type tasks. The done count further below differs only in
        // requiring TASK_DONE = 1.
        if (columnName.equals("COLUMN_DYNAMIC_CHILD_NOT_DONE_COUNT"))
            return "(CASE WHEN m.TASK_TYPE_INT != 0 THEN (SELECT count(childtasks.TASK_NOTES) FROM TASKS as childtasks WHERE childtasks.TASK_PARENT IS NOT NULL AND childtasks.TASK_PARENT = m.TASK_ID AND childtasks.TASK_DONE != 1 AND childtasks.TASK_DELETED != 1) ELSE 0 END) as COLUMN_DYNAMIC_CHILD_NOT_DONE_COUNT";

        // Counts every non-deleted alarm of the task, whatever the task's own done or deleted
        // state.
        if (columnName.equals("COLUMN_DYNAMIC_TASK_ALARMS_COUNT"))
            return "(SELECT count(AL_ID) FROM ALARMS WHERE ALARMS.AL_TASK_ID = m.TASK_ID AND alarms.AL_DELETED != 1) as COLUMN_DYNAMIC_TASK_ALARMS_COUNT";

        // An alarm counts when its next time exceeds both 63072000000 and TimeUtils.f(), or when
        // sqliteCheckAlarmIsActive returns 1; done or deleted tasks always get 0. TimeUtils.f() is
        // written into the text as a literal, so a reused string keeps comparing against the time
        // it was built.
        if (columnName.equals("COLUMN_DYNAMIC_TASK_ACTIVE_ALARMS_COUNT"))
            return "(CASE WHEN m.TASK_DONE != 1 AND m.TASK_DELETED != 1 THEN (SELECT count(al.AL_ID) FROM ALARMS al WHERE al.AL_TASK_ID = m.TASK_ID AND al.AL_DELETED != 1 AND ((al.AL_NEXT_ALARM_TIME > 63072000000 AND al.AL_NEXT_ALARM_TIME > "
                    + TimeUtils.f()
                    + ") OR sqliteCheckAlarmIsActive(al.AL_NEXT_ALARM_TIME, al.AL_IS_RELATIVE_DUE_TIME, m.TASK_DUE_DATE, m.TASK_DUE_TIME, m.TASK_START_DATE, m.TASK_TIME_ZONE_ID) = 1)) ELSE 0 END) as COLUMN_DYNAMIC_TASK_ACTIVE_ALARMS_COUNT";

        if (columnName.equals("COLUMN_DYNAMIC_CHILD_DONE_COUNT"))
            return "(CASE WHEN m.TASK_TYPE_INT != 0 THEN (SELECT count(childtasks.TASK_NOTES) FROM TASKS as childtasks WHERE childtasks.TASK_PARENT IS NOT NULL AND childtasks.TASK_PARENT = m.TASK_ID AND childtasks.TASK_DONE = 1 AND childtasks.TASK_DELETED != 1) ELSE 0 END) as COLUMN_DYNAMIC_CHILD_DONE_COUNT";

        // The lower start bound is time + 1000, embedded as a literal, and children whose start
        // equals 6406192800000 are excluded.
        if (columnName.equals("COLUMN_DYNAMIC_CHILD_SCHEDULED_COUNT"))
            return "(CASE WHEN m.TASK_TYPE_INT = 2 THEN (SELECT count(childtasks3.TASK_NOTES) FROM tasks as childtasks3 WHERE childtasks3.TASK_PARENT IS NOT NULL AND childtasks3.TASK_PARENT = m.TASK_ID AND m.TASK_TYPE_INT != 2 AND childtasks3.TASK_DONE != 1 AND childtasks3.TASK_DELETED != 1 AND childtasks3.TASK_START_DATE >= "
                    + (time + 1000)
                    + " AND childtasks3.TASK_START_DATE != 6406192800000) ELSE 0 END) as COLUMN_DYNAMIC_CHILD_SCHEDULED_COUNT";

        // Counts open children of type-2 tasks whose computed due moment lies between 120 and the
        // bound computed just below.
        if (columnName.equals("COLUMN_DYNAMIC_CHILD_OVERDUE_COUNT")) {
            // Without E(), the bound is one second before TimeUtils.g(time).
            long currentDateAtMidnight = TimeUtils.g(time);
            long whereStatementValue = currentDateAtMidnight - 1000;

            // With A2DOApplication.M().E() true, the bound reduces to time + 1000 whatever g
            // returns. For example, time 90000000 and g 86400000 give 86400000 + 3601000 =
            // 90001000.
            if (A2DOApplication.M().E()) {
                long diffInMillis = (time - currentDateAtMidnight) + 1000;
                whereStatementValue = currentDateAtMidnight + diffInMillis;
            }

            return "(CASE WHEN (m.TASK_TYPE_INT = 2) THEN (SELECT count(childtasks.TASK_NOTES) FROM TASKS as childtasks WHERE childtasks.TASK_PARENT IS NOT NULL AND childtasks.TASK_PARENT = m.TASK_ID AND childtasks.TASK_DONE != 1 AND childtasks.TASK_DELETED != 1 AND sqliteGetDueDateWithTimeAndDuration(childtasks.TASK_DUE_DATE, childtasks.TASK_DUE_TIME, childtasks.TASK_DURATION, 1, childtasks.TASK_TIME_ZONE_ID) BETWEEN 120 AND "
                    + whereStatementValue
                    + ") ELSE 0 END) as COLUMN_DYNAMIC_CHILD_OVERDUE_COUNT";
        }

        return "";
    }

    /**
     * Used to build where clause query strings to only find overdue tasks
     * (excluding done tasks, including tasks with overdue subtasks)
     *
     * @param time The current time in milliseconds
     *
     * @return the where clause fragment
     */
    public static String queryStringForOverdueBeforeDateAndTime(long time) {
        // Both bounds start one second before TimeUtils.g(time). With E() true,
        // whereStatementValue becomes time + 1000 and whereStatementValueNMD becomes exactly time
        // (g − 1000 + (time − g) + 1000), so a task's own due moment must be at or before time
        // while a child-derived due may run one second past it.
        long currentDateAtMidnight = TimeUtils.g(time);
        long whereStatementValue = currentDateAtMidnight - 1000;
        long whereStatementValueNMD = currentDateAtMidnight - 1000;
        if (A2DOApplication.M().E()) {
            long diffInMillis = (time - currentDateAtMidnight) + 1000;
            whereStatementValueNMD += diffInMillis;
            whereStatementValue = currentDateAtMidnight + diffInMillis;
        }
        // A row matches when its own COLUMN_DYNAMIC_DUE_DATE_TIME lies between 120 and
        // whereStatementValueNMD. It also matches when it has a nonzero type, its
        // COLUMN_DYNAMIC_CHILD_DUEDATE lies between 120 and whereStatementValue, and its own due
        // moment is 6406192800000 or after that bound. Done tasks and children of type-1 parents
        // are dropped.
        return " (((((COLUMN_DYNAMIC_CHILD_DUEDATE >= 120 AND COLUMN_DYNAMIC_CHILD_DUEDATE <= " + whereStatementValue
                + " AND m.TASK_TYPE_INT != 0) AND (COLUMN_DYNAMIC_DUE_DATE_TIME = 6406192800000 OR COLUMN_DYNAMIC_DUE_DATE_TIME > "
                + whereStatementValue + ")) OR (COLUMN_DYNAMIC_DUE_DATE_TIME >= 120 AND COLUMN_DYNAMIC_DUE_DATE_TIME <= " + whereStatementValueNMD
                + "))) AND m.TASK_DONE != 1 AND (COLUMN_DYNAMIC_PARENT_TASK_TYPE != 1)) ";
    }

    /**
     * Builds the where clause for tasks due or scheduled between the given time
     * and the end of the reference day.
     */
    public static String queryWhereClauseForDueOrStartFromDate(long time, long referenceTime, boolean fromAbsoluteBeginning,
                                                               boolean includeRecurring, boolean includeScheduledTasks, boolean scheduledOnly,
                                                               boolean includeScheduledEvents,
                                                               boolean dueAndScheduled, boolean includeStarred, boolean includeSubtasks) {
        // Values below 120 never match; 120 is the floor when fromAbsoluteBeginning is set and
        // always for recurring tasks.
        long minStartDate = 120;
        long fromTime = fromAbsoluteBeginning ? minStartDate : TimeUtils.g(time);
        // The upper bound sits one second below TimeUtils.f(referenceTime), so a value equal to
        // that result is excluded. For example, f returning 172800000 gives toTime 172799000.
        long toTime = TimeUtils.f(referenceTime) - 1000;

        long minEventSD = minStartDate;

        // Start-date tests begin at 120 when scheduled events are included, otherwise at
        // TimeUtils.g(time).
        if (!includeScheduledEvents)
            minEventSD = TimeUtils.g(time);

        String starredTasksQueryString = "";

        // Starred is ORed outside the outermost grouped condition, so starred tasks match
        // regardless of dates, done state or the subtask filter.
        if (includeStarred)
            starredTasksQueryString = " OR m.TASK_STARRED = 1 ";

        String noSubTaskstWhereClause = "";
        // Drops rows whose parent has type 1, which requires COLUMN_DYNAMIC_PARENT_TASK_TYPE in
        // the select list.
        if (!includeSubtasks) {
            noSubTaskstWhereClause = "AND COLUMN_DYNAMIC_PARENT_TASK_TYPE != 1";
        }
        // Flags are checked in a fixed order: includeScheduledTasks, then includeRecurring, then
        // scheduledOnly, then dueAndScheduled. The first path that applies returns, so
        // scheduledOnly overrides dueAndScheduled, and without scheduled tasks only
        // includeRecurring picks between the last two returns.
        if (includeScheduledTasks) {
            // Recurring rows (TASK_RECURRENCE != 0) skip the done filter and use 120 instead of
            // fromTime or minEventSD as the lower bound, so any earlier date up to toTime still
            // matches.
            if (includeRecurring) {
                // Non-recurring rows are matched on start dates only, while recurring rows still
                // match on COLUMN_DYNAMIC_CHILD_DUEDATE.
                if (scheduledOnly)
                    return " ((((((COLUMN_DYNAMIC_CHILD_STARTDATE >= " + minEventSD + " AND COLUMN_DYNAMIC_CHILD_STARTDATE <= "
                            + toTime + " AND m.TASK_START_DATE <= " + minEventSD + " AND m.TASK_START_DATE >= " + toTime
                            + ") OR (m.TASK_START_DATE >= " + minEventSD + " AND m.TASK_START_DATE <= " + toTime
                            + ")) AND m.TASK_DONE != 1 AND m.TASK_RECURRENCE = 0) OR (m.TASK_RECURRENCE != 0 AND ((COLUMN_DYNAMIC_CHILD_DUEDATE >= " + minStartDate + " AND COLUMN_DYNAMIC_CHILD_DUEDATE <= "
                            + toTime + ")))) " + noSubTaskstWhereClause + ") " + starredTasksQueryString + ")";
                // Non-recurring open tasks match on due dates in [fromTime, toTime] or on start
                // dates from minEventSD up to toTime.
                return " (((((((COLUMN_DYNAMIC_CHILD_DUEDATE >= " + fromTime + " AND COLUMN_DYNAMIC_CHILD_DUEDATE <= " + toTime
                        + ") OR (m.TASK_DUE_DATE >= " + fromTime + " AND m.TASK_DUE_DATE <= " + toTime
                        + ")) OR (COLUMN_DYNAMIC_CHILD_STARTDATE >= " + minEventSD + " AND COLUMN_DYNAMIC_CHILD_STARTDATE <= "
                        + toTime + " AND m.TASK_START_DATE <= " + minEventSD + " AND m.TASK_START_DATE >= " + toTime
                        + ") OR (m.TASK_START_DATE >= " + minEventSD + " AND m.TASK_START_DATE <= " + toTime
                        + ")) AND m.TASK_DONE != 1 AND m.TASK_RECURRENCE = 0) OR (m.TASK_RECURRENCE != 0 AND ((COLUMN_DYNAMIC_CHILD_DUEDATE >= " + minStartDate + " AND COLUMN_DYNAMIC_CHILD_DUEDATE <= "
                        + toTime + ") OR (m.TASK_DUE_DATE >= " + minStartDate + " AND m.TASK_DUE_DATE <= " + toTime + ")))) " + noSubTaskstWhereClause + ") " + starredTasksQueryString
                        + ")";
            } else {
                // Matches on start dates only for open tasks, with no recurrence distinction.
                if (scheduledOnly)
                    return " (((((COLUMN_DYNAMIC_CHILD_STARTDATE >= " + minEventSD + " AND COLUMN_DYNAMIC_CHILD_STARTDATE <= " + toTime
                            + " AND m.TASK_START_DATE <= " + minEventSD + " AND m.TASK_START_DATE >= " + toTime
                            + ") OR (m.TASK_START_DATE >= " + minEventSD + " AND m.TASK_START_DATE <= " + toTime
                            + ")) AND m.TASK_DONE != 1) " + noSubTaskstWhereClause + ") " + starredTasksQueryString + ")";

                // Returns the same text as the dueAndScheduled branch below;
                // includeScheduledEvents acts here only through minEventSD, which was set earlier.
                if (includeScheduledEvents && dueAndScheduled)
                    return " ((((((COLUMN_DYNAMIC_CHILD_DUEDATE >= " + fromTime + " AND COLUMN_DYNAMIC_CHILD_DUEDATE <= " + toTime
                            + ") OR (m.TASK_DUE_DATE >= " + fromTime + " AND m.TASK_DUE_DATE <= " + toTime
                            + ")) OR (COLUMN_DYNAMIC_CHILD_STARTDATE >= " + minEventSD + " AND COLUMN_DYNAMIC_CHILD_STARTDATE <= "
                            + toTime + " AND m.TASK_START_DATE <= " + minEventSD + " AND m.TASK_START_DATE >= " + toTime
                            + ") OR (m.TASK_START_DATE >= " + minEventSD + " AND m.TASK_START_DATE <= " + toTime
                            + ")) AND m.TASK_DONE != 1) " + noSubTaskstWhereClause + ") " + starredTasksQueryString + ")";

                if (dueAndScheduled)
                    return " ((((((COLUMN_DYNAMIC_CHILD_DUEDATE >= " + fromTime + " AND COLUMN_DYNAMIC_CHILD_DUEDATE <= " + toTime
                            + ") OR (m.TASK_DUE_DATE >= " + fromTime + " AND m.TASK_DUE_DATE <= " + toTime
                            + ")) OR (COLUMN_DYNAMIC_CHILD_STARTDATE >= " + minEventSD + " AND COLUMN_DYNAMIC_CHILD_STARTDATE <= "
                            + toTime + " AND m.TASK_START_DATE <= " + minEventSD + " AND m.TASK_START_DATE >= " + toTime
                            + ") OR (m.TASK_START_DATE >= " + minEventSD + " AND m.TASK_START_DATE <= " + toTime
                            + ")) AND m.TASK_DONE != 1) " + noSubTaskstWhereClause + ") " + starredTasksQueryString + ")";


                // Reached only when dueAndScheduled is false. Start-date tests here always use
                // TimeUtils.g(time) instead of minEventSD, so includeScheduledEvents has no effect
                // on this path.
                long currentDateAtMidnight = TimeUtils.g(time);

                return " ((((((COLUMN_DYNAMIC_CHILD_DUEDATE >= " + fromTime + " AND COLUMN_DYNAMIC_CHILD_DUEDATE <= " + toTime
                        + ") OR (m.TASK_DUE_DATE >= " + fromTime + " AND m.TASK_DUE_DATE <= " + toTime
                        + ")) OR (COLUMN_DYNAMIC_CHILD_STARTDATE >= " + currentDateAtMidnight + " AND COLUMN_DYNAMIC_CHILD_STARTDATE <= " + toTime
                        + " AND m.TASK_START_DATE <= " + currentDateAtMidnight + " AND m.TASK_START_DATE >= " + toTime
                        + ") OR (m.TASK_START_DATE >= " + currentDateAtMidnight + " AND m.TASK_START_DATE <= " + toTime
                        + ")) AND m.TASK_DONE != 1) " + noSubTaskstWhereClause + ") " + starredTasksQueryString + ")";
            }
        } else if (includeRecurring)
            return " ((((((COLUMN_DYNAMIC_CHILD_DUEDATE >= " + fromTime + " AND COLUMN_DYNAMIC_CHILD_DUEDATE <= " + toTime
                    + ") OR (m.TASK_DUE_DATE >= " + fromTime + " AND m.TASK_DUE_DATE <= " + toTime
                    + ")) AND m.TASK_DONE != 1 AND m.TASK_RECURRENCE = 0) OR (m.TASK_RECURRENCE != 0 AND ((COLUMN_DYNAMIC_CHILD_DUEDATE >= " + minStartDate + " AND COLUMN_DYNAMIC_CHILD_DUEDATE <= "
                    + toTime + ") OR (m.TASK_DUE_DATE >= " + minStartDate + " AND m.TASK_DUE_DATE <= " + toTime + ")))) " + noSubTaskstWhereClause + ") " + starredTasksQueryString + ")";

        // Default when neither scheduled nor recurring tasks are included: a due-date range on
        // open tasks only, with start dates not consulted.
        return " (((((COLUMN_DYNAMIC_CHILD_DUEDATE >= " + fromTime + " AND COLUMN_DYNAMIC_CHILD_DUEDATE <= " + toTime
                + ") OR (m.TASK_DUE_DATE >= " + fromTime + " AND m.TASK_DUE_DATE <= " + toTime + ")) AND m.TASK_DONE != 1) " + noSubTaskstWhereClause
                + ") " + starredTasksQueryString + ")";
    }
}
