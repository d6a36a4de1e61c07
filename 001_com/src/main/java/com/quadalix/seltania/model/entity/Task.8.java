/*
 * Maps a task row of the TASKS table onto a persisted entity and fills it from a query cursor. The
 * annotated public fields are the stored columns; the transient fields have no column and hold
 * per-query values such as child counts, parent data and list title and colour, read from extra
 * columns that only some queries supply. The persistence layer calls inflateEntity with a cursor
 * and a column-index map. The method turns change tracking off, copies every column that appears
 * in the map into its field, derives a few values such as the notes flag and text direction, then
 * turns tracking back on. Conversion to a Parcel goes through TaskParcelConverter rather than
 * generated code.
 */
package com.quadalix.seltania.model.entity;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseIntArray;
import com.quadalix.SORM.CustomInflatable;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.FulltextIndexed;
import com.quadalix.SORM.annotations.Id;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.SORM.core.meta.EntityMetadata;
import com.quadalix.seltania.model.converter.TaskParcelConverter;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.StringUtils;
import java.io.Serializable;
import org.parceler.Parcel;

/**
 * Full-text support covers only the fields marked FulltextIndexed below, which are title and
 * notes.
 */
@Entity(
        inheritance = true,
        table = "TASKS",
        fulltextSupport = true,
        requiresIncrementalSaveOnly = true
)
@Parcel(converter = TaskParcelConverter.class)
public class Task extends AbstractSyncableObject implements Serializable, CustomInflatable {
    //<editor-fold desc="Fields">
    @Id
    @Column(name = "PK")
    public long pk;
    /**
     * The column is non-null and unique, and it also has a unique index. The empty default is a
     * single value, so under the unique constraint only one stored row can hold it.
     */
    @Column(name = "TASK_ID", isNullable = false, isUnique = true)
    @Index(name = "IDX_TASK_ID", unique = true)
    public String id = "";
    /**
     * The Java name and the column name differ. inflateEntity reads this field from
     * TASK_CALENDAR_ID, so any rename must change both places.
     */
    @Column(
            name = "TASK_CALENDAR_ID"
    )
    @Index(name = "IDX_TASK_CAL_ID")
    public String taskListID = "";
    /**
     * When reading this column throws, inflateEntity sets it back to the empty string rather than
     * leaving the earlier value.
     */
    @Column(name = "TASK_PARENT")
    @Index(name = "IDX_TASK_PARENT")
    public String parentTaskID = "";
    @Column(
            name = "TASK_TITLE"
    )
    @FulltextIndexed
    public String title = "";
    /**
     * The column loads lazily. inflateEntity skips it when excludeLazyColumns is true, and in that
     * case doesHaveNotes can come only from the notes-preview column.
     */
    @Column(
            name = "TASK_NOTES", loadLazily = true
    )
    @FulltextIndexed
    public String notes = "";
    /**
     * This field and locations have no initializer, so they are null until a cursor supplies them.
     * Their counts are stored in their own columns, tagsCount and locationsCount.
     */
    @Column(
            name = "TASK_TAGS"
    )
    public String tags;
    @Column(
            name = "TASK_LOCATIONS"
    )
    public String locations;
    /**
     * The same constant is the default for dueDate and is also the fallback for dynParentStartDate
     * in inflateEntity. A change to one should be matched in the others.
     */
    @Column(
            name = "TASK_CREATION_DATE"
    )
    public long creationDate = 6406192800000L;
    @Column(
            name = "TASK_DUE_DATE")
    @Index(name = "IDX_TASK_DUE_DATE")
    public long dueDate = 6406192800000L;
    /**
     * The same value is assigned to dynChildEarliestDueTime before that column is read, so both
     * due times share one default.
     */
    @Column(name = "TASK_DUE_TIME")
    public int dueTime = 999999;
    /**
     * The schema default "0" matches the initializer and the value inflateEntity falls back to
     * when reading fails.
     */
    @Column(
            name = "TASK_PRIORITY_INT",
            defaultValue = "0")
    @Index(name = "IDX_TASK_PRIO_INT")
    public int priority = 0;
    /**
     * inflateEntity, like for the other boolean columns, stores this as an int and treats only 1
     * as true.
     */
    @Column(name = "TASK_DONE")
    @Index(name = "IDX_TASK_DONE")
    public boolean completed = false;
    @Column(name = "TASK_STARRED")
    @Index(name = "IDX_TASK_STARRED")
    public boolean starred = false;
    @Column(
            name = "TASK_DONE_DATE")
    public long completionDate = 0;
    @Column(name = "TASK_WEBDAV_REV")
    public String webDavRev = "";
    @Column(name = "TASK_DELETED")
    @Index(name = "IDX_TASK_DELETED")
    public boolean deleted = false;
    /**
     * The column name must stay spelled exactly as written, because inflateEntity looks it up with
     * the same string.
     */
    @Column(
            name = "TASK_CAN_BE_RESTOTRED"
    )
    public boolean canBeRestored = false;
    @Column(
            name = "TASK_WAS_SENT"
    )
    public boolean sent = false;
    @Column(
            name = "TASK_WAS_RECEIVED"
    )
    public boolean received = false;
    @Column(
            name = "TASK_ACTION_VALUE"
    )
    public String actionValue = "";
    /**
     * The value -1 appears three times: as the schema default, the initializer and the fallback in
     * inflateEntity's catch. Keep all three the same.
     */
    @Column(
            name = "TASK_ACTION_TYPE_INT",
            defaultValue = "-1"
    )
    public int actionType = -1;
    @Column(name = "TASK_DISPORDER", defaultValue = "0")
    public int displayOrder = 0;
    @Column(name = "TASK_RECURRENCE_UID")
    public String recurrenceUid = "";
    @Column(name = "TASK_RECURRENCE")
    public int recurrence = 0;
    @Column(name = "TASK_REPEAT_ENDS_TYPE")
    public int recurrenceEnds = 0;
    @Column(name = "TASK_REPEAT_COUNT")
    public int recurrenceRepetitions = 0;
    @Column(name = "TASK_REPEAT_COUNT_ORIG")
    public int recurrenceRepetitionsOrig = 0;
    @Column(name = "TASK_REPEAT_VALUE")
    public int recurrenceValue = 0;
    /**
     * There is no initializer, so this stays 0 until a cursor row provides it.
     */
    @Column(name = "TASK_REPEAT_END")
    public long recurrenceEndDate;
    /**
     * inflateEntity forces this back to 1 whenever recurrence is 0, so a stored value only
     * survives on a task that repeats.
     */
    @Column(name = "TASK_REPEAT_TYPE")
    public int recurrenceFrom = 1;
    /**
     * The default 0 matches the schema default and the value inflateEntity uses when reading
     * fails.
     */
    @Column(name = "TASK_TYPE_INT", defaultValue = "0")
    @Index(name = "IDX_TASK_TYPE_INT")
    public int taskType = 0;
    @Column(name = "TASK_START_DELAY")
    public int startdaydelay = 0;
    /**
     * This field and tagsCount have no initializer and start at 0. They are only overwritten when
     * their columns are present.
     */
    @Column(name = "TASK_LOCATIONS_COUNT")
    public int locationsCount;
    @Column(name = "TASK_TAGS_COUNT")
    public int tagsCount;

    @Column(defaultValue = "0", name = "TASK_LOCATIONS_ALERT_TYPE")
    public int locationAlertType;

    /**
     * Stored as an int. inflateEntity sets it true only for 1.
     */
    @Column(name = "TASK_IS_EXPANDED", defaultValue = "0")
    public boolean expanded;

    @Column(name = "TASK_DURATION", defaultValue = "0")
    public int taskDuration;
    /**
     * Set true only when the CAL_EDITABLE column is present. It records that dynIsTaskEditable
     * came from the cursor and is not the inherited default.
     */
    private transient boolean dynCheckedEditable;
    //</editor-fold>
    //<editor-fold desc="Meta Fields">
    private transient CharSequence dynNotesPreview;
    private transient long dynChildEarliestStartDate;
    private transient long dynChildEarliestDueDate;
    private transient long dynChildEarliestDuration;
    private transient int dynParentType;
    private transient String dynListTitle;
    /**
     * Derived in inflateEntity: true when lazy notes were loaded and are non-empty, or when the
     * notes preview is non-empty.
     */
    private transient boolean doesHaveNotes;
    /**
     * Recomputed from title only when the title column is present. Otherwise it keeps the value
     * from an earlier inflation.
     */
    private transient boolean isTextRTL;
    private transient int dynChildDoneTaskCount;
    /**
     * Filled from COLUMN_DYNAMIC_CHILD_HELD_COUNT.
     */
    private transient int dynChildPausedTaskCount;
    private transient int dynChildOverdueTaskCount;
    private transient int dynChildScheduledTaskCount;
    /**
     * Filled from COLUMN_DYNAMIC_CHILD_NOT_DONE_COUNT, so it counts children that are not done,
     * not all children.
     */
    private transient int dynChildTaskCount;
    private transient String dynParentTitle;
    private transient int dynAlarmCount;
    private transient int dynActiveAlarmCount;
    /**
     * This flag and the parent flag below are set true only when their dynamic column holds 1.
     */
    private transient boolean dynHasAtleastOneHeldTag;
    private transient boolean dynParentHasAtleastOneHeldTag;
    //</editor-fold>

    //<editor-fold desc="List Meta Fields">
    private transient int listColorR;
    private transient int listColorG;
    private transient int listColorB;
    //</editor-fold>

    //<editor-fold desc="CustomInflatable Interface">
    @Override
    public boolean inflateEntity(Cursor cursor, SparseIntArray columns, EntityMetadata metadata, boolean excludeLazyColumns) {
        // Both flags are set before any field is assigned, so the assignments below are not
        // recorded as user changes.
        setInitializing(true);
        setSkipTrackingDeltaChanges(true);
        try {
            try {
                // The primary key is read inside its own try. If that fails, the method logs the
                // error and returns false before reading any other column.
                int iPK = getOptimizedColumnIndex(columns, "PK");
                if (iPK >= 0)
                    pk = cursor.getLong(iPK);
            } catch (Exception e) {
                e.printStackTrace();
                Log.logError("ERROR", "Inflating task error: " + e.toString());
                return false;
            }

            // This read has no local try, so a failure goes to the outer catch and becomes a
            // RuntimeException.
            int iID = getOptimizedColumnIndex(columns, "TASK_ID");
            if (iID >= 0)
                id = cursor.getString(iID);

            try {
                // url is not declared in this class. If reading it fails, the failure is ignored
                // and the earlier value stays.
                int iURL = getOptimizedColumnIndex(columns, "TASK_URL");
                if (iURL >= 0)
                    url = cursor.getString(iURL);
            } catch (Exception e) {
            }

            int iTitle = getOptimizedColumnIndex(columns, "TASK_TITLE");
            if (iTitle >= 0) {
                title = cursor.getString(iTitle);
                // Text direction is worked out from the freshly read title, so it always matches
                // the title that was just loaded.
                isTextRTL = StringUtils.isRightToLeft(title);
            }

            // When lazy columns are excluded, notes keeps whatever it held before this call.
            if (!excludeLazyColumns) {
                int iNotes = getOptimizedColumnIndex(columns, "TASK_NOTES");
                if (iNotes >= 0)
                    notes = cursor.getString(iNotes);
            }

            int iTags = getOptimizedColumnIndex(columns, "TASK_TAGS");
            if (iTags >= 0)
                tags = cursor.getString(iTags);

            int iLocations = getOptimizedColumnIndex(columns, "TASK_LOCATIONS");
            if (iLocations >= 0)
                locations = cursor.getString(iLocations);

            // This read and the next two external-id reads have no try, so any failure ends the
            // whole inflation through the outer catch.
            int iOutlookID = getOptimizedColumnIndex(columns, "TASK_OUTLOOK_ID");
            if (iOutlookID >= 0)
                outlookId = cursor.getString(iOutlookID);

            int iToodledoID = getOptimizedColumnIndex(columns, "TASK_TOODLEDO_ID");
            if (iToodledoID >= 0)
                toodledoId = cursor.getString(iToodledoID);

            int iToodledoParentID = getOptimizedColumnIndex(columns, "TASK_PARENT_ID");
            if (iToodledoParentID >= 0)
                toodledoParentId = cursor.getString(iToodledoParentID);

            // Unlike most guarded reads, a failure here resets the field to the empty string
            // instead of keeping the earlier value.
            try {
                int iWebdavRev = getOptimizedColumnIndex(columns, "TASK_WEBDAV_REV");
                if (iWebdavRev >= 0)
                    webDavRev = cursor.getString(iWebdavRev);
            } catch (Exception ignore) {
                webDavRev = "";
            }

            int iCaldavID = getOptimizedColumnIndex(columns, "TASK_CALDAV_ID");
            if (iCaldavID >= 0)
                caldavId = cursor.getString(iCaldavID);

            int iCaldavETag = getOptimizedColumnIndex(columns, "TASK_CALDAV_ETAG");
            if (iCaldavETag >= 0)
                caldavETag = cursor.getString(iCaldavETag);

            try {
                int iToodledoLocID = getOptimizedColumnIndex(columns, "TASK_TOODLEDO_LOC_ID");
                if (iToodledoLocID >= 0)
                    toodledoLocationId = cursor.getString(iToodledoLocID);
            } catch (Exception e) {
                toodledoLocationId = "";
            }

            try {
                // The value goes through the setter, not straight into a field. A failed read
                // clears it with null.
                int iSyncableModifiedGuid = getOptimizedColumnIndex(columns, "SYNCABLE_SYNC_MODGUID");
                if (iSyncableModifiedGuid >= 0)
                    setModificationGUID(cursor.getString(iSyncableModifiedGuid));
            } catch (Exception e) {
                setModificationGUID(null);
            }

            try {
                int iStartDayDelay = getOptimizedColumnIndex(columns, "TASK_START_DELAY");
                if (iStartDayDelay >= 0)
                    startdaydelay = cursor.getInt(iStartDayDelay);
            } catch (Exception e) {
                startdaydelay = 0;
            }

            try {
                int iCaldavStarredChanged = getOptimizedColumnIndex(columns, "TASK_CALDAV_STARRED_CHANGED");
                if (iCaldavStarredChanged >= 0)
                    caldavStarredChanged = (cursor.getInt(iCaldavStarredChanged) == 1);
            } catch (Exception e) {
                caldavStarredChanged = false;
            }

            int iLastModified = getOptimizedColumnIndex(columns, "SYNCABLE_LAST_MODIFIED");
            if (iLastModified >= 0)
                setLastModified(cursor.getLong(iLastModified));

            int iDueDate = getOptimizedColumnIndex(columns, "TASK_DUE_DATE");
            if (iDueDate >= 0)
                dueDate = cursor.getLong(iDueDate);

            int iDueTime = getOptimizedColumnIndex(columns, "TASK_DUE_TIME");
            if (iDueTime >= 0)
                dueTime = cursor.getInt(iDueTime);

            int iCreationDate = getOptimizedColumnIndex(columns, "TASK_CREATION_DATE");
            if (iCreationDate >= 0)
                creationDate = cursor.getLong(iCreationDate);

            // This catch takes any Throwable and resets priority to 0, the same as the schema
            // default.
            try {
                int iPriority = getOptimizedColumnIndex(columns, "TASK_PRIORITY_INT");
                if (iPriority >= 0)
                    priority = cursor.getInt(iPriority);
            } catch (Throwable e) {
                priority = 0;
            }

            // This flag and the image flag below are true only for 1. They are read without a
            // local try.
            int iHasAudio = getOptimizedColumnIndex(columns, "TASK_HAS_AUDIO");
            if (iHasAudio >= 0)
                audioNoteAttached = cursor.getInt(iHasAudio) == 1;

            int iHasImage = getOptimizedColumnIndex(columns, "TASK_HAS_IMAGE");
            if (iHasImage >= 0)
                imageAttached = cursor.getInt(iHasImage) == 1;

            int iCompleted = getOptimizedColumnIndex(columns, "TASK_DONE");
            if (iCompleted >= 0)
                completed = cursor.getInt(iCompleted) == 1;

            int iStarred = getOptimizedColumnIndex(columns, "TASK_STARRED");
            if (iStarred >= 0)
                starred = cursor.getInt(iStarred) == 1;

            int iCompletionDate = getOptimizedColumnIndex(columns, "TASK_DONE_DATE");
            if (iCompletionDate >= 0)
                completionDate = cursor.getLong(iCompletionDate);

            int iDeleted = getOptimizedColumnIndex(columns, "TASK_DELETED");
            if (iDeleted >= 0)
                deleted = cursor.getInt(iDeleted) == 1;

            int iCanBeRestored = getOptimizedColumnIndex(columns, "TASK_CAN_BE_RESTOTRED");
            if (iCanBeRestored >= 0)
                canBeRestored = cursor.getInt(iCanBeRestored) == 1;

            int iSent = getOptimizedColumnIndex(columns, "TASK_WAS_SENT");
            if (iSent >= 0)
                sent = cursor.getInt(iSent) == 1;

            int iReceived = getOptimizedColumnIndex(columns, "TASK_WAS_RECEIVED");
            if (iReceived >= 0)
                received = cursor.getInt(iReceived) == 1;

            // The fallback 1 applies only when reading throws. When the column is simply absent,
            // syncStatus keeps its earlier value.
            try {
                int iSync = getOptimizedColumnIndex(columns, "SYNCABLE_SYNC_STATUS_INT");
                if (iSync >= 0)
                    syncStatus = cursor.getInt(iSync);
            } catch (Throwable e) {
                syncStatus = 1;
            }

            try {
                int iActionValue = getOptimizedColumnIndex(columns, "TASK_ACTION_VALUE");
                if (iActionValue >= 0)
                    actionValue = cursor.getString(iActionValue);
            } catch (Exception e) {
            }

            // A failed read restores -1, which matches the field's schema default.
            try {
                int iActionType = getOptimizedColumnIndex(columns, "TASK_ACTION_TYPE_INT");
                if (iActionType >= 0)
                    actionType = cursor.getInt(iActionType);
            } catch (Throwable e) {
                actionType = -1;
            }

            int iDisplayOrder = getOptimizedColumnIndex(columns, "TASK_DISPORDER");
            if (iDisplayOrder >= 0)
                displayOrder = cursor.getInt(iDisplayOrder);

            // A failed read here is ignored, so recurrence keeps its earlier value. The reset of
            // recurrenceFrom further down depends on that value.
            try {
                int iRecurrenceType = getOptimizedColumnIndex(columns, "TASK_RECURRENCE");
                if (iRecurrenceType >= 0)
                    recurrence = cursor.getInt(iRecurrenceType);
            } catch (Exception e) {
            }

            // This is the only recurrence read that logs its failure, and it resets the id to the
            // empty string.
            try {
                int iRecurrenceUID = getOptimizedColumnIndex(columns, "TASK_RECURRENCE_UID");
                if (iRecurrenceUID >= 0)
                    recurrenceUid = cursor.getString(iRecurrenceUID);
            } catch (Exception e) {
                e.printStackTrace();
                Log.logError("ERROR", e.toString());
                recurrenceUid = "";
            }

            try {
                int iRecurrenceValue = getOptimizedColumnIndex(columns, "TASK_REPEAT_VALUE");
                if (iRecurrenceValue >= 0)
                    recurrenceValue = cursor.getInt(iRecurrenceValue);
            } catch (Exception e) {
            }

            try {
                int iRecurrenceEnd = getOptimizedColumnIndex(columns, "TASK_REPEAT_END");
                if (iRecurrenceEnd >= 0)
                    recurrenceEndDate = cursor.getLong(iRecurrenceEnd);
            } catch (Exception e) {
            }

            try {
                int iRecurrenceFrom = getOptimizedColumnIndex(columns, "TASK_REPEAT_TYPE");
                if (iRecurrenceFrom >= 0)
                    recurrenceFrom = cursor.getInt(iRecurrenceFrom);
            } catch (Exception e) {
            }

            try {
                int iRecurrenceEnds = getOptimizedColumnIndex(columns, "TASK_REPEAT_ENDS_TYPE");
                if (iRecurrenceEnds >= 0)
                    recurrenceEnds = cursor.getInt(iRecurrenceEnds);
            } catch (Exception e) {
            }

            try {
                int iRecurrenceRepetitions = getOptimizedColumnIndex(columns, "TASK_REPEAT_COUNT");
                if (iRecurrenceRepetitions >= 0)
                    recurrenceRepetitions = cursor.getInt(iRecurrenceRepetitions);
            } catch (Exception e) {
            }

            try {
                int iRecurrenceRepetitionsOrig = getOptimizedColumnIndex(columns, "TASK_REPEAT_COUNT_ORIG");
                if (iRecurrenceRepetitionsOrig >= 0)
                    recurrenceRepetitionsOrig = cursor.getInt(iRecurrenceRepetitionsOrig);
            } catch (Exception e) {
            }

            // A task without recurrence always falls back to the default recurrence source.
            if (recurrence == 0) {
                // This runs after every recurrence column has been read, so it overrides whatever
                // TASK_REPEAT_TYPE held. For example, with recurrence 0 and a stored
                // recurrenceFrom of 2, the task ends up with recurrenceFrom 1.
                recurrenceFrom = 1;
            }

            // A failure of any kind resets the parent reference to the empty string.
            try {
                int iParentTask = getOptimizedColumnIndex(columns, "TASK_PARENT");
                if (iParentTask >= 0)
                    parentTaskID = cursor.getString(iParentTask);
            } catch (Throwable e) {
                parentTaskID = "";
            }

            try {
                int iTaskType = getOptimizedColumnIndex(columns, "TASK_TYPE_INT");
                if (iTaskType >= 0)
                    taskType = cursor.getInt(iTaskType);
            } catch (Throwable e) {
                taskType = 0;
            }

            try {
                int iTagsCount = getOptimizedColumnIndex(columns, "TASK_TAGS_COUNT");
                if (iTagsCount >= 0)
                    tagsCount = cursor.getInt(iTagsCount);
            } catch (Exception e) {
            }

            try {
                int iLocationsCount = getOptimizedColumnIndex(columns, "TASK_LOCATIONS_COUNT");
                if (iLocationsCount >= 0)
                    locationsCount = cursor.getInt(iLocationsCount);
            } catch (Exception e) {
            }

            // startDate, birthday, anniversary and lastUID are not declared here. Each failed read
            // is ignored and keeps the earlier value.
            try {
                int iStartDate = getOptimizedColumnIndex(columns, "TASK_START_DATE");
                if (iStartDate >= 0)
                    startDate = cursor.getLong(iStartDate);
            } catch (Exception e) {
            }

            try {
                int iBirthday = getOptimizedColumnIndex(columns, "TASK_BIRTHDAY");
                if (iBirthday >= 0)
                    birthday = cursor.getInt(iBirthday) == 1;
            } catch (Exception e) {
            }

            try {
                int iAnniversary = getOptimizedColumnIndex(columns, "TASK_ANNIVERSARY");
                if (iAnniversary >= 0)
                    anniversary = cursor.getInt(iAnniversary) == 1;
            } catch (Exception e) {
            }


            try {
                int iLastUID = getOptimizedColumnIndex(columns, "TASK_LAST_UID");
                if (iLastUID >= 0)
                    lastUID = cursor.getString(iLastUID);
            } catch (Exception e) {
            }

            try {
                // Unlike most fields, an absent column also sets a value here: sortBy becomes 1.
                // Inflating from a narrower projection therefore overwrites an earlier sort
                // setting.
                int iSortBy = getOptimizedColumnIndex(columns, "TASK_SORT_BY_INT");
                if (iSortBy >= 0)
                    sortBy = cursor.getInt(iSortBy);
                else sortBy = 1;
            } catch (Throwable e) {
                sortBy = 1;
            }

            try {
                // As with sortBy, an absent column and a failed read both give 0.
                int iSortOrder = getOptimizedColumnIndex(columns, "TASK_SORT_ORDER_INT");
                if (iSortOrder >= 0)
                    sortOrder = cursor.getInt(iSortOrder);
                else sortOrder = 0;
            } catch (Throwable e) {
                sortOrder = 0;
            }

            try {
                // taskListID is read from the column named TASK_CALENDAR_ID. A failure is ignored.
                int iTaskListD = getOptimizedColumnIndex(columns, "TASK_CALENDAR_ID");
                if (iTaskListD >= 0)
                    taskListID = cursor.getString(iTaskListD);
            } catch (Exception e) {
            }

            try {
                int iTaskLocAlertType = getOptimizedColumnIndex(columns, "TASK_LOCATIONS_ALERT_TYPE");
                if (iTaskLocAlertType >= 0)
                    locationAlertType = cursor.getInt(iTaskLocAlertType);
            } catch (Exception e) {
            }

            try {
                int iTaskExpanded = getOptimizedColumnIndex(columns, "TASK_IS_EXPANDED");
                if (iTaskExpanded >= 0)
                    expanded = cursor.getInt(iTaskExpanded) == 1;
            } catch (Exception e) {
            }

            try {
                int iTaskDuration = getOptimizedColumnIndex(columns, "TASK_DURATION");
                if (iTaskDuration >= 0)
                    taskDuration = cursor.getInt(iTaskDuration);
            } catch (Exception e) {
            }

            // timeZoneId is not declared here. It is only replaced when the column exists and
            // reads without error.
            try {
                int iTimeZoneID = getOptimizedColumnIndex(columns, "TASK_TIME_ZONE_ID");
                if (iTimeZoneID >= 0)
                    timeZoneId = cursor.getString(iTimeZoneID);
            } catch (Exception e) {
            }

            //region Dynamic Columns.
            int iChiNdotDoneTCount = getOptimizedColumnIndex(columns, "COLUMN_DYNAMIC_CHILD_NOT_DONE_COUNT");
            // The not-done child count goes into dynChildTaskCount, not into a field whose name
            // says not-done.
            if (iChiNdotDoneTCount >= 0) {
                dynChildTaskCount = cursor.getInt(iChiNdotDoneTCount);
            }

            int iChiDoneTCount = getOptimizedColumnIndex(columns, "COLUMN_DYNAMIC_CHILD_DONE_COUNT");
            if (iChiDoneTCount >= 0) {
                dynChildDoneTaskCount = cursor.getInt(iChiDoneTCount);
            }

            int iChiScheduledTCount = getOptimizedColumnIndex(columns, "COLUMN_DYNAMIC_CHILD_SCHEDULED_COUNT");
            if (iChiScheduledTCount >= 0) {
                dynChildScheduledTaskCount = cursor.getInt(iChiScheduledTCount);
            }

            int iChiOverdueTCount = getOptimizedColumnIndex(columns, "COLUMN_DYNAMIC_CHILD_OVERDUE_COUNT");
            if (iChiOverdueTCount >= 0) {
                dynChildOverdueTaskCount = cursor.getInt(iChiOverdueTCount);
            }

            int iChiHeldTCount = getOptimizedColumnIndex(columns, "COLUMN_DYNAMIC_CHILD_HELD_COUNT");
            if (iChiHeldTCount >= 0) {
                // The held count is stored as the paused count.
                dynChildPausedTaskCount = cursor.getInt(iChiHeldTCount);
            }

            int iParentTitle = getOptimizedColumnIndex(columns, "COLUMN_DYNAMIC_PARENT_TITLE");
            if (iParentTitle >= 0)
                dynParentTitle = cursor.getString(iParentTitle);

            int iParenType = getOptimizedColumnIndex(columns, "COLUMN_DYNAMIC_PARENT_TASK_TYPE");
            // Only this dynamic read has its own try. A bad value becomes 0 instead of failing the
            // whole inflation.
            if (iParenType >= 0) {
                try {
                    dynParentType = cursor.getInt(iParenType);
                } catch (Throwable e) {
                    dynParentType = 0;
                }
            }

            int iParenStartDate = getOptimizedColumnIndex(columns, "COLUMN_DYNAMIC_PARENT_TASK_START_DATE");
            // This field is always assigned. When the column is absent it gets the same constant
            // used as the default for dueDate and creationDate, so an earlier value never carries
            // over.
            if (iParenStartDate >= 0)
                dynParentStartDate = cursor.getLong(iParenStartDate);
            else
                dynParentStartDate = 6406192800000L;

            // This read and the colour and editable reads below use list-level CAL_ columns.
            // Queries that don't select them leave these fields at their earlier values.
            int iListTitle = getOptimizedColumnIndex(columns, "CAL_TITLE");
            if (iListTitle >= 0)
                dynListTitle = cursor.getString(iListTitle);

            int iListColorR = getOptimizedColumnIndex(columns, "CAL_COLOR_R");
            if (iListColorR >= 0)
                listColorR = cursor.getInt(iListColorR);

            int iListColorG = getOptimizedColumnIndex(columns, "CAL_COLOR_G");
            if (iListColorG >= 0)
                listColorG = cursor.getInt(iListColorG);

            int iListColorB = getOptimizedColumnIndex(columns, "CAL_COLOR_B");
            if (iListColorB >= 0)
                listColorB = cursor.getInt(iListColorB);

            int iListEditable = getOptimizedColumnIndex(columns, "CAL_EDITABLE");
            if (iListEditable >= 0) {
                // Both values are set together, so dynCheckedEditable is true only when
                // dynIsTaskEditable was really read from this row.
                dynIsTaskEditable = cursor.getInt(iListEditable) == 1;
                dynCheckedEditable = true;
            }

            int iAlarmNotCount = getOptimizedColumnIndex(columns, "COLUMN_DYNAMIC_TASK_ALARMS_COUNT");
            if (iAlarmNotCount >= 0)
                dynAlarmCount = cursor.getInt(iAlarmNotCount);

            int iActiveAlarmCount = getOptimizedColumnIndex(columns, "COLUMN_DYNAMIC_TASK_ACTIVE_ALARMS_COUNT");
            if (iActiveAlarmCount >= 0)
                dynActiveAlarmCount = cursor.getInt(iActiveAlarmCount);

            // With lazy columns excluded, this starts false even if notes still holds earlier
            // text. Only the preview below can then make it true.
            doesHaveNotes = !excludeLazyColumns && !TextUtils.isEmpty(notes);

            int iNotes = getOptimizedColumnIndex(columns, "COLUMN_DYNAMIC_TASK_NOTES_SUBSET");
            if (iNotes >= 0) {
                // The emptiness check reads the field after the setter has run, so the result
                // depends on what setDynNotesPreview stores. For example, a preview of "abc" makes
                // doesHaveNotes true, while an empty preview leaves it as set above.
                setDynNotesPreview(cursor.getString(iNotes));
                if (!TextUtils.isEmpty(dynNotesPreview)) {
                    doesHaveNotes = true;
                }
            }

            int iDynChDueDate = getOptimizedColumnIndex(columns, "COLUMN_DYNAMIC_CHILD_DUEDATE");
            if (iDynChDueDate >= 0)
                dynChildEarliestDueDate = cursor.getLong(iDynChDueDate);


            // This is reset before the lookup, so an absent column gives the default and not a
            // stale time. The due date, start date and duration above and below are not reset in
            // the same way.
            dynChildEarliestDueTime = 999999;
            int iDynChDueTime = getOptimizedColumnIndex(columns, "COLUMN_DYNAMIC_CHILD_DUETIME");
            if (iDynChDueTime >= 0)
                dynChildEarliestDueTime = cursor.getInt(iDynChDueTime);

            int iDynChStartDate = getOptimizedColumnIndex(columns, "COLUMN_DYNAMIC_CHILD_STARTDATE");
            if (iDynChStartDate >= 0)
                dynChildEarliestStartDate = cursor.getLong(iDynChStartDate);

            int iDynChildDuration = getOptimizedColumnIndex(columns, "COLUMN_DYNAMIC_EARLIEST_CHILD_DURATION");
            // The duration is read as a long, which matches the long field even though
            // taskDuration is an int.
            if (iDynChildDuration >= 0)
                dynChildEarliestDuration = cursor.getLong(iDynChildDuration);

            int iDynIsTaskHeld = getOptimizedColumnIndex(columns, "COLUMN_DYNAMIC_IS_TASK_HELD");
            // The task-held and parent-held flags are true only when their columns hold 1.
            if (iDynIsTaskHeld >= 0)
                dynHasAtleastOneHeldTag = cursor.getInt(iDynIsTaskHeld) == 1;

            int iDynIsParentTaskHeld = getOptimizedColumnIndex(columns, "COLUMN_DYNAMIC_IS_PARENT_HELD");
            if (iDynIsParentTaskHeld >= 0)
                dynParentHasAtleastOneHeldTag = cursor.getInt(iDynIsParentTaskHeld) == 1;
            //endregion

            setSkipTrackingDeltaChanges(false);
            // Tracking is turned back on only after every read has succeeded, and in the reverse
            // order of setup. Assignments made after this are tracked again.
            setInitializing(false);
        } catch (Throwable e) {
            // Any Throwable that is not caught by a local try is logged and rethrown as a
            // RuntimeException. A failed primary-key read is the only failure that gives a false
            // return.
            Log.logError(Task.class.getSimpleName(), "ERROR INFLATING TASK =========================== >>>>>>>>>>>>>>>>>>>>>>>>>");
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        // Reached only when every read has finished, so true means the whole row was applied.
        return true;
    }

    //</editor-fold>
}
