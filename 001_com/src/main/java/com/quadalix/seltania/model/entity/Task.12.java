/*
 * Models a task row in the TASKS table and handles its recurrence steps, lazily loaded alarms and
 * notes, clearing of repeat settings, and incremental saving. Recurrence methods move the start or
 * due date forward through TaskUtils and adjust the end date or repetition counters, and the save
 * that follows writes those changes. save() turns the modified column codes kept by the base class
 * into property names. It then turns those names into SET clauses of one UPDATE statement, whose
 * sync-status and changed-properties parts depend on whether sync is enabled and on the
 * modification GUID. Rows without a primary key go through the entity manager's full save instead.
 */
package com.quadalix.seltania.model.entity;
import android.text.TextUtils;
import com.quadalix.SORM.CustomInflatable;
import com.quadalix.SORM.EntityManager;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.FulltextIndexed;
import com.quadalix.SORM.core.query.RawQuery;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.converter.TaskParcelConverter;
import com.quadalix.seltania.svc.AlertsManager;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.TaskUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.parceler.Parcel;

@Entity(table = "TASKS", inheritance = true, fulltextSupport = true, requiresIncrementalSaveOnly = true)
@Parcel(converter = TaskParcelConverter.class)
public class Task extends AbstractSyncableObject implements Serializable, CustomInflatable {

    /**
     * Notes are loaded lazily and full-text indexed, so an empty value here may only mean they
     * have not been fetched yet; getNotes(true) fills this field on demand.
     */
    @Column(name = "TASK_NOTES", loadLazily = true)
    @FulltextIndexed
    public String notes = "";

    /**
     * Transient, so neither this flag nor the alarm cache below is written by Java serialization.
     */
    private transient boolean doesHaveNotes;
    /**
     * Cache filled by getAlarmsAsArray; after deserialization a transient field may be null, which
     * that method's null check covers.
     */
    private transient ArrayList<Alarm> arrAlarms = new ArrayList<>();

    /**
     * Does nothing when the recurrence type is 0. Otherwise it computes the next occurrence from
     * the given date, not from the task's stored date, and writes it to either the start or the
     * due date.
     */
    public void updateForNextDueDate(long previousDate, boolean forStartDate) {
        if (getRecurrenceType() != 0) {
            long next = TaskUtils.nextRecurrenceTime(this, previousDate);
            if (forStartDate)
                setStartDate(next, true);
            else
                setDueDate(next, true);

            // When recurrenceEnds is 2, the mode that uses the repetition counter, one repetition
            // is used up, so 3 becomes 2. The >= 1 guard stops the count from going below 0.
            if (getRecurrenceEnds() == 2 && getRecurrenceRepetitions() >= 1)
                setRecurrenceRepetitions(getRecurrenceRepetitions() - 1);
        }
    }

    /**
     * The child variant bases the next date on the task's own start or due date. It moves the end
     * date with it and, in counter mode, restores the counter instead of decrementing it.
     */
    public void updateForNextDueDateForChild(boolean forStartDate) {
        if (getRecurrenceType() != 0) {
            // Captured before any change so the end-date shift below can measure how far the date
            // moved.
            long previousDate = forStartDate ? getStartDate() : getDueDate();

            // When recurrenceFrom is 2, the base is first moved to the current time via TimeUtils
            // before the next occurrence is computed.
            if (getRecurrenceFrom() == 2) {
                if (forStartDate) setStartDate(TimeUtils.withTimeOf(getStartDate(), TimeUtils.currentTime()));
                else setDueDate(TimeUtils.currentTime());
            }

            long next = TaskUtils.nextRecurrenceTime(this, forStartDate ? getStartDate() : getDueDate());

            if (forStartDate) setStartDate(next);
            else setDueDate(next);

            // Keeps the distance between the date and the recurrence end. If the end lay 10 days
            // after the start of the previous date's day and the new date is 7 days later, the end
            // moves about 7 days forward and is snapped to the start of its day.
            if (getRecurrenceEnds() == 1) {
                setRecurrenceEndDate(TimeUtils.startOfDay(getRecurrenceEndDate() - TimeUtils.startOfDay(previousDate)
                        + (forStartDate ? getStartDate() : getDueDate())));
            } else if (getRecurrenceEnds() == 2) {
                // Counter mode resets the remaining repetitions to the original count rather than
                // decrementing it.
                setRecurrenceRepetitions(getRecurrenceRepetitionsOrig());
            }
        }
    }

    /**
     * An empty cache counts as not loaded, so every call reloads unless alarms exist. A reload is
     * skipped only for temporary tasks or when the dynamic alarm count is 0, and in those cases an
     * empty list is returned.
     */
    public ArrayList<Alarm> getAlarmsAsArray(boolean forceReload) {
        if (arrAlarms == null || arrAlarms.size() == 0 || forceReload) {
            arrAlarms = new ArrayList<>();
            if (!isTemporary()) {
                if (getDynAlarmCount() > 0)
                    arrAlarms.addAll(AlertsManager.getAlarmsForTask(getId()));
            }
        }
        return arrAlarms;
    }

    /**
     * Fetches notes only when the field is empty, the task reports having notes, loading is
     * requested and the task is not temporary. The loaded text is stored in the field, so later
     * calls skip the load.
     */
    public String getNotes(boolean loadLazies) {
        if (TextUtils.isEmpty(notes)) {
            if (doesHaveNotes() && loadLazies) {
                if (!isTemporary())
                    notes = A2DOApplication.getInstance().loadNotes(getId());
            }
        }
        // A null result from the loader is reported as an empty string, never null.
        return notes != null ? notes : "";
    }

    /**
     * Resets every recurrence field to 0, except recurrenceFrom, which goes back to 1.
     */
    public void removeRepeatingInfo(boolean checkForSubtasks) {
        setRecurrenceType(0);
        setRecurrenceEndDate(0L);
        setRecurrenceEnds(0);
        setRecurrenceRepetitions(0);
        setRecurrenceRepetitionsOrig(0);
        setRecurrenceValue(0);
        setRecurrenceFrom(1);

        // Skipped while the task is initializing, so loading a task never triggers subtask lookups
        // or saves.
        if (!isInitializing()) {
            if (checkForSubtasks && getTaskType() != 0) {
                // Also clear the repeating info of the child tasks
                List<Task> tasks = A2DOApplication.getInstance().findSubtasks(this);
                for (Task t : tasks) {
                    // Each child is cleared through the no-argument overload and saved right away
                    // with the application's entity manager.
                    t.removeRepeatingInfo();
                    t.save(A2DOApplication.getInstance().getEntityManager());
                }
            }
        }
    }

    /**
     * Synchronized on the task so that concurrent saves of one instance do not build updates from
     * the same modified-column list at the same time.
     */
    public synchronized Task save(String taskCalendarID, boolean isNew, EntityManager em) {

        // For new tasks the starred-change flag is cleared and the sync status is set to 2. The
        // status is set again after preSave.
        if (isNew) {
            setCaldavStarredChanged(false);
            setSyncStatus(2);
        }

        // A task without a primary key has no row to update, so the entity manager's full save
        // handles it, and its result is returned instead of this.
        if (getPk() <= 0)
            return em.save(this);

        // Nothing changed, so no SQL is run and the task is returned as is.
        if (!isDirty())
            return this;

        if (getArrModifiedColumns().size() <= 0) {
            return this;
        }

        // Translate the modified column indices into property names
        List<String> realColumns = new ArrayList<>();
        // Removes duplicate codes, so a code recorded twice produces its property names only once.
        // Codes not listed below add nothing.
        List<String> temp = new ArrayList<>();
        for (String column : getArrModifiedColumns()) {
            if (temp.contains(column))
                continue;
            temp.add(column);
            if (column.equals("2"))
                realColumns.add("taskListID");
            else if (column.equals("3"))
                realColumns.add("lastUID");
            else if (column.equals("4"))
                realColumns.add("notes");
            else if (column.equals("5"))
                realColumns.add("url");
            else if (column.equals("6")) {
                // Some codes stand for columns written together, so one code yields several
                // property names.
                realColumns.add("tags");
                realColumns.add("tagsCount");
            } else if (column.equals("7")) {
                realColumns.add("locations");
                realColumns.add("locationsCount");
            } else if (column.equals("8"))
                realColumns.add("dueDate");
            else if (column.equals("9"))
                realColumns.add("startDate");
            else if (column.equals("10"))
                realColumns.add("priority");
            else if (column.equals("11"))
                realColumns.add("starred");
            else if (column.equals("45"))
                realColumns.add("caldavStarredChanged");
            else if (column.equals("12")) {
                realColumns.add("completed");
                realColumns.add("completionDate");
            } else if (column.equals("13"))
                realColumns.add("actionValue");
            else if (column.equals("14"))
                realColumns.add("title");
            else if (column.equals("15"))
                realColumns.add("id");
            else if (column.equals("16"))
                realColumns.add("parentTaskID");
            else if (column.equals("17"))
                realColumns.add("outlookId");
            else if (column.equals("18"))
                realColumns.add("toodledoId");
            else if (column.equals("19"))
                realColumns.add("toodledoLocationId");
            else if (column.equals("20"))
                realColumns.add("caldavId");
            else if (column.equals("21"))
                realColumns.add("caldavETag");
            else if (column.equals("22"))
                realColumns.add("toodledoParentId");
            else if (column.equals("23"))
                realColumns.add("startdaydelay");
            else if (column.equals("24"))
                realColumns.add("anniversary");
            else if (column.equals("25"))
                realColumns.add("birthday");
            else if (column.equals("26"))
                realColumns.add("dueTime");
            else if (column.equals("27"))
                realColumns.add("taskType");
            else if (column.equals("28")) {
                // All recurrence properties come from one code. In the second loop, the
                // recurrenceUid branch writes all eight repeat columns at once.
                realColumns.add("recurrenceUid");
                realColumns.add("recurrence");
                realColumns.add("recurrenceValue");
                realColumns.add("recurrenceFrom");
                realColumns.add("recurrenceEnds");
                realColumns.add("recurrenceRepetitionsOrig");
                realColumns.add("recurrenceEndDate");
                realColumns.add("recurrenceRepetitions");
            } else if (column.equals("31"))
                realColumns.add("displayOrder");
            else if (column.equals("32"))
                realColumns.add("sent");
            else if (column.equals("33"))
                realColumns.add("received");
            else if (column.equals("34"))
                realColumns.add("sortBy");
            else if (column.equals("35"))
                realColumns.add("sortOrder");
            else if (column.equals("36"))
                realColumns.add("locationAlertType");
            else if (column.equals("37"))
                realColumns.add("expanded");
            else if (column.equals("39"))
                realColumns.add("taskDuration");
            else if (column.equals("40"))
                realColumns.add("webDavRev");
            else if (column.equals("47"))
                realColumns.add("creationDate");
            else if (column.equals("44"))
                realColumns.add("canBeRestored");
            else if (column.equals("48"))
                realColumns.add("deleted");
            else if (column.equals("600"))
                realColumns.add("lastModified");
            else if (column.equals("29"))
                realColumns.add("audioNoteAttached");
            else if (column.equals("30"))
                realColumns.add("imageAttached");
            else if (column.equals("49"))
                realColumns.add("timeZoneId");
        }

        // preSave sees the property names about to be written. Anything it throws is swallowed, so
        // the update always goes ahead.
        try {
            preSave(realColumns);
        } catch (Throwable t) {
        }

        // Reapplied after preSave so the sync checks below treat a new task as status 2.
        if (isNew)
            syncStatus = 2;

        // A non-empty taskCalendarID replaces the task's own id as the row key in the WHERE
        // clause. A null or empty value falls back to getId().
        String taskID = taskCalendarID;

        if (taskID == null || taskID.length() == 0)
            taskID = getId();

        // The tracking value is concatenated straight into SQL, so it must already be a valid SQL
        // expression. Without sync, the defaults turn a stored status 2 into 3, keep other
        // statuses, and overwrite CHANGED_PROPERTIES.
        String modifiedColumnsForTracking = getModifiedColumnsForTracking();
        String changedPropertiesAssignment = "CHANGED_PROPERTIES = " + modifiedColumnsForTracking;
        String statusAssignment = "SYNCABLE_SYNC_STATUS_INT = (CASE WHEN SYNCABLE_SYNC_STATUS_INT = 2 THEN 3 ELSE SYNCABLE_SYNC_STATUS_INT END)";

        if (TodoDAO.isSyncEnabled()) {
            // An existing task whose in-memory status is not 2 keeps both the stored status and
            // the stored changed-properties.
            if ((syncStatus != 2) && (isNew == false)) {
                // Leave the sync status and the tracked properties as they are
                statusAssignment = "SYNCABLE_SYNC_STATUS_INT = SYNCABLE_SYNC_STATUS_INT";
                changedPropertiesAssignment = "CHANGED_PROPERTIES = CHANGED_PROPERTIES";
            } else if ((getModificationGUID() != null) && (getModificationGUID().length() > 0)) {
                statusAssignment = "SYNCABLE_SYNC_STATUS_INT = (CASE WHEN SYNCABLE_SYNC_MODGUID = " + RawQuery.getSqlResolvedValueFrom(getModificationGUID()) + " THEN 2 ELSE 3 END)";
                changedPropertiesAssignment = "CHANGED_PROPERTIES = (CASE WHEN SYNCABLE_SYNC_MODGUID = " + RawQuery.getSqlResolvedValueFrom(getModificationGUID()) + " THEN '' ELSE " + modifiedColumnsForTracking + " END)";
            } else {
                // Without a local GUID, an empty or NULL stored GUID gives status 2 and clears
                // tracking; any stored GUID gives status 3.
                statusAssignment = "SYNCABLE_SYNC_STATUS_INT = (CASE WHEN (SYNCABLE_SYNC_MODGUID IS NULL OR LENGTH(SYNCABLE_SYNC_MODGUID) = 0) THEN 2 ELSE 3 END)";
                changedPropertiesAssignment = "CHANGED_PROPERTIES = (CASE WHEN (SYNCABLE_SYNC_MODGUID IS NULL OR LENGTH(SYNCABLE_SYNC_MODGUID) = 0) THEN '' ELSE " + modifiedColumnsForTracking + " END)";
            }
        }

        // Created with placeholder SQL, which replaceQuery swaps for the finished UPDATE before it
        // runs.
        final RawQuery q = em.createSQLQuery(Task.class, "-- TO BE REPLACED --");

        // The two assignments always come first, so every clause appended later can start with a
        // comma.
        StringBuilder updateQuery = new StringBuilder("UPDATE TASKS SET " + statusAssignment + ", " + changedPropertiesAssignment);

        // The same list is reused to skip property names that were already written.
        temp.clear();
        // String values go through getSqlResolvedValueFrom, numbers are appended as they are, and
        // booleans are written as 1 or 0.
        for (String column : realColumns) {
            if (temp.contains(column))
                continue;
            temp.add(column);
            if (column.equals("taskListID"))
                updateQuery.append(", TASK_CALENDAR_ID = " + RawQuery.getSqlResolvedValueFrom(getTaskListID()));
            else if (column.equals("lastUID"))
                updateQuery.append(", TASK_LAST_UID = " + RawQuery.getSqlResolvedValueFrom(getLastUID()));
            else if (column.equals("notes"))
                updateQuery.append(", TASK_NOTES = " + RawQuery.getSqlResolvedValueFrom(getNotes()));
            else if (column.equals("url"))
                updateQuery.append(", TASK_URL = " + RawQuery.getSqlResolvedValueFrom(getUrl()));
            else if (column.equals("tags"))
                updateQuery.append(", TASK_TAGS = " + RawQuery.getSqlResolvedValueFrom(getTags()) + ", TASK_TAGS_COUNT = " + getTagsCount());
            else if (column.equals("locations"))
                updateQuery.append(", TASK_LOCATIONS = " + RawQuery.getSqlResolvedValueFrom(getLocations()) + ", TASK_LOCATIONS_COUNT = " + getLocationsCount());
            else if (column.equals("dueDate"))
                updateQuery.append(", TASK_DUE_DATE = " + getDueDate());
            else if (column.equals("startDate"))
                updateQuery.append(", TASK_START_DATE = " + getStartDate());
            else if (column.equals("priority"))
                updateQuery.append(", TASK_PRIORITY_INT = " + getPriority());
            else if (column.equals("starred"))
                updateQuery.append(", TASK_STARRED = " + (isStarred() ? 1 : 0));
            else if (column.equals("caldavStarredChanged"))
                updateQuery.append(", TASK_CALDAV_STARRED_CHANGED = " + (isCaldavStarredChanged() ? 1 : 0));
            else if (column.equals("completed"))
                updateQuery.append(", TASK_DONE = " + (isCompleted() ? 1 : 0) + ", TASK_DONE_DATE = " + getCompletionDate());
            else if (column.equals("actionValue"))
                updateQuery.append(", TASK_ACTION_VALUE = " + RawQuery.getSqlResolvedValueFrom(getActionValue()) + ", TASK_ACTION_TYPE_INT = " + getActionType());
            else if (column.equals("title"))
                updateQuery.append(", TASK_TITLE = " + RawQuery.getSqlResolvedValueFrom(getTitle()));
            else if (column.equals("id"))
                updateQuery.append(", TASK_ID = " + RawQuery.getSqlResolvedValueFrom(getId()));
            else if (column.equals("parentTaskID"))
                updateQuery.append(", TASK_PARENT = " + RawQuery.getSqlResolvedValueFrom(getParentTaskID()));
            else if (column.equals("outlookId"))
                updateQuery.append(", TASK_OUTLOOK_ID = " + RawQuery.getSqlResolvedValueFrom(getOutlookId()));
            else if (column.equals("toodledoId"))
                updateQuery.append(", TASK_TOODLEDO_ID = " + RawQuery.getSqlResolvedValueFrom(getToodledoId()));
            else if (column.equals("toodledoLocationId"))
                updateQuery.append(", TASK_TOODLEDO_LOC_ID = " + RawQuery.getSqlResolvedValueFrom(getToodledoLocationId()));
            else if (column.equals("caldavId"))
                updateQuery.append(", TASK_CALDAV_ID = " + RawQuery.getSqlResolvedValueFrom(getCaldavId()));
            else if (column.equals("caldavETag"))
                updateQuery.append(", TASK_CALDAV_ETAG = " + RawQuery.getSqlResolvedValueFrom(getCaldavETag()));
            else if (column.equals("toodledoParentId"))
                updateQuery.append(", TASK_PARENT_ID = " + RawQuery.getSqlResolvedValueFrom(getToodledoParentId()));
            else if (column.equals("startdaydelay"))
                updateQuery.append(", TASK_START_DELAY = " + RawQuery.getSqlResolvedValueFrom(getStartdaydelay()));
            else if (column.equals("anniversary"))
                updateQuery.append(", TASK_ANNIVERSARY = " + (isAnniversary() ? 1 : 0));
            else if (column.equals("birthday"))
                updateQuery.append(", TASK_BIRTHDAY = " + (isBirthday() ? 1 : 0));
            else if (column.equals("dueTime"))
                updateQuery.append(", TASK_DUE_TIME = " + getDueTime());
            else if (column.equals("taskType"))
                updateQuery.append(", TASK_TYPE_INT = " + getTaskType());
            else if (column.equals("recurrenceUid"))
                updateQuery.append(", TASK_RECURRENCE_UID = " + RawQuery.getSqlResolvedValueFrom(getRecurrenceUid())
                        + ", TASK_RECURRENCE = " + RawQuery.getSqlResolvedValueFrom(getRecurrenceType())
                        + ", TASK_REPEAT_VALUE = " + RawQuery.getSqlResolvedValueFrom(getRecurrenceValue())
                        + ", TASK_REPEAT_TYPE = " + RawQuery.getSqlResolvedValueFrom(getRecurrenceFrom())
                        + ", TASK_REPEAT_ENDS_TYPE = " + RawQuery.getSqlResolvedValueFrom(getRecurrenceEnds())
                        + ", TASK_REPEAT_COUNT_ORIG = " + RawQuery.getSqlResolvedValueFrom(getRecurrenceRepetitionsOrig())
                        + ", TASK_REPEAT_END = " + RawQuery.getSqlResolvedValueFrom(getRecurrenceEndDate())
                        + ", TASK_REPEAT_COUNT = " + RawQuery.getSqlResolvedValueFrom(getRecurrenceRepetitions()));
            else if (column.equals("displayOrder"))
                updateQuery.append(", TASK_DISPORDER = " + getDisplayOrder());
            else if (column.equals("sent"))
                updateQuery.append(", TASK_WAS_SENT = " + (isSent() ? 1 : 0));
            else if (column.equals("received"))
                updateQuery.append(", TASK_WAS_RECEIVED = " + (isReceived() ? 1 : 0));
            else if (column.equals("sortBy"))
                updateQuery.append(", TASK_SORT_BY_INT = " + getSortBy());
            else if (column.equals("sortOrder"))
                updateQuery.append(", TASK_SORT_ORDER_INT = " + getSortOrder());
            else if (column.equals("locationAlertType"))
                updateQuery.append(", TASK_LOCATIONS_ALERT_TYPE = " + getLocationAlertType());
            else if (column.equals("expanded"))
                updateQuery.append(", TASK_IS_EXPANDED = " + (isExpanded() ? 1 : 0));
            else if (column.equals("taskDuration"))
                updateQuery.append(", TASK_DURATION = " + getTaskDuration());
            else if (column.equals("webDavRev"))
                updateQuery.append(", TASK_WEBDAV_REV = " + RawQuery.getSqlResolvedValueFrom(getWebDavRev()));
            else if (column.equals("creationDate"))
                updateQuery.append(", TASK_CREATION_DATE = " + getCreationDate());
            else if (column.equals("canBeRestored"))
                updateQuery.append(", TASK_CAN_BE_RESTOTRED = " + (isCanBeRestored() ? 1 : 0));
            else if (column.equals("deleted"))
                updateQuery.append(", TASK_DELETED = " + (isDeleted() ? 1 : 0));
            else if (column.equals("lastModified"))
                updateQuery.append(", SYNCABLE_LAST_MODIFIED = " + getLastModified());
            else if (column.equals("modificationGUID"))
                updateQuery.append(", SYNCABLE_SYNC_MODGUID = " + RawQuery.getSqlResolvedValueFrom(getModificationGUID()));
            else if (column.equals("audioNoteAttached"))
                updateQuery.append(", TASK_HAS_AUDIO = " + (isAudioNoteAttached() ? 1 : 0));
            else if (column.equals("imageAttached"))
                updateQuery.append(", TASK_HAS_IMAGE = " + (isImageAttached() ? 1 : 0));
            else if (column.equals("timeZoneId"))
                updateQuery.append(", TASK_TIME_ZONE_ID = " + RawQuery.getSqlResolvedValueFrom(getTimeZoneId()));
            else {
                // A name with no branch writes nothing and is only logged in debug mode.
                if (AppTools.isDebugMode()) Log.e("TASK SAVE", "Modified column unhandled when saving task? " + column);
            }
        }

        // Both sides are lowercased, so the id matches regardless of case.
        updateQuery.append(" WHERE LOWER(TASK_ID) = " + RawQuery.getSqlResolvedValueFrom(taskID.toLowerCase()));
        if (AppTools.isDebugMode()) Log.d("TASK SAVE", updateQuery.toString());
        q.replaceQuery(updateQuery.toString());
        // postSave runs only after the UPDATE has been executed, and the task itself is returned.
        q.executeReadWrite(false);
        postSave(this);

        return this;
    }

}
