/*
 * Task is a database-mapped task record: its annotated fields are table columns, and its transient
 * fields hold derived counts and caches that are copied between instances but not stored as
 * columns. Alarm handling is the core shared state. addAlarm, deleteAlarm, deleteAllAlarms and
 * createAutomaticAlertForDate all change the alarm list reached through getAlarmsAsArray, then
 * recompute the two alarm counters and call markDBColumnAsModified("1"). Recurrence questions are
 * answered by repeatedly feeding a date back into TaskUtils.nextRecurrenceTime. The remaining
 * methods query properties, match tags and locations by substring, compare tasks by key, and parse
 * the action value.
 */
package com.quadalix.seltania.model.entity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.quadalix.SORM.CustomInflatable;
import com.quadalix.SORM.EntityManager;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.converter.TaskParcelConverter;
import com.quadalix.seltania.v2.preferences.AppSettings;
import com.quadalix.seltania.v2.utils.StringUtils;
import com.quadalix.seltania.v2.utils.TaskUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;
import org.parceler.Parcel;

/**
 * Maps the class to the TASKS table; only the title and notes fields carry the FulltextIndexed
 * marker.
 */
@com.quadalix.SORM.annotations.Entity(table = "TASKS", inheritance = true, fulltextSupport = true,
                                        requiresIncrementalSaveOnly = true)
@Parcel(converter = TaskParcelConverter.class)
public class Task extends AbstractSyncableObject implements Serializable, CustomInflatable
{
    /**
     * The transient fields are skipped by Java serialization and carry no Column annotation.
     * doesHaveNotes is raised by copyValuesFrom when either the notes preview or the notes are
     * non-empty, and nothing shown here lowers it again.
     */
    private transient boolean doesHaveNotes;
    /**
     * Kept in step with the alarm list by every alarm-changing method; it counts only alarms that
     * countActiveAlarms(false) accepts.
     */
    private transient int dynActiveAlarmCount;
    /**
     * Set to the alarm list size after each add or delete.
     */
    private transient int dynAlarmCount;
    private transient String dynCaldavParentTaskId;
    private transient int dynChildDoneTaskCount;
    private transient long dynChildEarliestDueDate;
    private transient long dynChildEarliestDuration;
    private transient long dynChildEarliestStartDate;
    private transient int dynChildOverdueTaskCount;
    private transient int dynChildPausedTaskCount;
    private transient int dynChildScheduledTaskCount;
    private transient int dynChildTaskCount;
    private transient boolean dynDidCheckForMarkdownOnce;
    private transient boolean dynHasAtleastOneHeldTag;
    private transient CharSequence dynNotesPreview;
    private transient boolean dynParentHasAtleastOneHeldTag;
    private transient String dynParentTitle;
    private transient int dynParentType;
    private transient boolean isTextRTL;
    /**
     * Starts at the same constant used as the default for every date column below.
     */
    private transient long dynParentStartDate = 6406192800000L;
    /**
     * Transient fields get their default value, null, after Java deserialization, which is why
     * clearFormattedDatesCache checks for null before clearing.
     */
    private transient HashMap<String, String> hashMapFormattedDates = new HashMap<>();

    /**
     * equals compares this key only when neither task is temporary.
     */
    @com.quadalix.SORM.annotations.Id
    @com.quadalix.SORM.annotations.Column(name = "PK")
    public long pk;

    /**
     * Unique and non-null; equals falls back to it when either task is temporary.
     */
    @com.quadalix.SORM.annotations.Column(name = "TASK_ID", isUnique = true, isNullable = false)
    @com.quadalix.SORM.annotations.Index(name = "IDX_TASK_ID", unique = true)
    public String id = "";

    @com.quadalix.SORM.annotations.Column(name = "TASK_CALENDAR_ID")
    @com.quadalix.SORM.annotations.Index(name = "IDX_TASK_CAL_ID")
    public String taskListID = "";

    @com.quadalix.SORM.annotations.Column(name = "TASK_PARENT")
    @com.quadalix.SORM.annotations.Index(name = "IDX_TASK_PARENT")    
    public String parentTaskID = "";

	@com.quadalix.SORM.annotations.Column(name = "TASK_TITLE")
	@com.quadalix.SORM.annotations.FulltextIndexed
	public String title = "";

    /**
     * Loaded lazily, so doesHaveValueForProperty also treats a non-empty dynNotesPreview as having
     * notes.
     */
    @com.quadalix.SORM.annotations.Column(name = "TASK_NOTES", loadLazily = true)
    @com.quadalix.SORM.annotations.FulltextIndexed
    public String notes = "";

    @com.quadalix.SORM.annotations.Column(name = "TASK_CREATION_DATE")
    public long creationDate = 6406192800000L;

    /**
     * Defaults to the shared date constant; alarm and recurrence code tests dates with
     * TimeUtils.isNoDate rather than comparing against the constant.
     */
    @com.quadalix.SORM.annotations.Column(name = "TASK_DUE_DATE")
    @com.quadalix.SORM.annotations.Index(name = "IDX_TASK_DUE_DATE")
    public long dueDate = 6406192800000L;

    /**
     * Defaults to 999999; code that needs to know whether a due time is set tests it with
     * TimeUtils.isNoDueTime.
     */
    @com.quadalix.SORM.annotations.Column(name = "TASK_DUE_TIME")
    public int dueTime = 999999;

    @com.quadalix.SORM.annotations.Column(name = "TASK_PRIORITY_INT", defaultValue = "0")
    @com.quadalix.SORM.annotations.Index(name = "IDX_TASK_PRIO_INT")
    public int priority = 0;

    @com.quadalix.SORM.annotations.Column(name = "TASK_DONE")
    @com.quadalix.SORM.annotations.Index(name = "IDX_TASK_DONE")
    public boolean completed = false;

    @com.quadalix.SORM.annotations.Column(name = "TASK_STARRED")
    @com.quadalix.SORM.annotations.Index(name = "IDX_TASK_STARRED")
    public boolean starred = false;

    @com.quadalix.SORM.annotations.Column(name = "TASK_DONE_DATE")
    public long completionDate = 0;

    @com.quadalix.SORM.annotations.Column(name = "TASK_DELETED")
    @com.quadalix.SORM.annotations.Index(name = "IDX_TASK_DELETED")
    public boolean deleted = false;

    @com.quadalix.SORM.annotations.Column(name = "TASK_CAN_BE_RESTOTRED")
    public boolean canBeRestored = false;

    @com.quadalix.SORM.annotations.Column(name = "TASK_WAS_SENT")
    public boolean sent = false;

    @com.quadalix.SORM.annotations.Column(name = "TASK_WAS_RECEIVED")
    public boolean received = false;

	@com.quadalix.SORM.annotations.Column(name = "TASK_ACTION_VALUE")
	public String actionValue = "";

	/**
	 * doesHaveValueForProperty treats -1 as meaning that no action is set.
	 */
	@com.quadalix.SORM.annotations.Column(name = "TASK_ACTION_TYPE_INT", defaultValue = "-1")
	public int actionType = -1;

	@com.quadalix.SORM.annotations.Column(name = "TASK_DISPORDER", defaultValue = "0")
	public int displayOrder = 0;

    @com.quadalix.SORM.annotations.Column(name = "TASK_WEBDAV_REV")
    public String webDavRev = "";

	@com.quadalix.SORM.annotations.Column(name = "TASK_RECURRENCE_UID")
	public String recurrenceUid = "";    
    
	/**
	 * Read through getRecurrenceType(); when it is 0, checkCanRepeat and checkCanRepeatBetween
	 * both return false.
	 */
	@com.quadalix.SORM.annotations.Column(name = "TASK_RECURRENCE")
	public int recurrence = 0;    

	@com.quadalix.SORM.annotations.Column(name = "TASK_REPEAT_VALUE")
	public int recurrenceValue;      

	@com.quadalix.SORM.annotations.Column(name = "TASK_REPEAT_END")
	public long recurrenceEndDate;    

	/**
	 * Selects how recurrence is bounded: 1 bounds it by recurrenceEndDate, 2 by
	 * recurrenceRepetitions, and any other value leaves it unbounded.
	 */
	@com.quadalix.SORM.annotations.Column(name = "TASK_REPEAT_ENDS_TYPE")
	public int recurrenceEnds = 0;              

	/**
	 * With recurrenceEnds 2, checkCanRepeat needs more than 1 remaining; checkCanRepeatBetween
	 * caps its scan at this many occurrences.
	 */
	@com.quadalix.SORM.annotations.Column(name = "TASK_REPEAT_COUNT")
	public int recurrenceRepetitions = 0;

	@com.quadalix.SORM.annotations.Column(name = "TASK_REPEAT_COUNT_ORIG")
	public int recurrenceRepetitionsOrig = 0;

	/**
	 * A value of 2 makes checkCanRepeatBetween return false without scanning.
	 */
	@com.quadalix.SORM.annotations.Column(name = "TASK_REPEAT_TYPE")
	public int recurrenceFrom = 1;


    @com.quadalix.SORM.annotations.Column(name = "TASK_TYPE_INT", defaultValue = "0")
    @com.quadalix.SORM.annotations.Index(name = "IDX_TASK_TYPE_INT")
    public int taskType = 0;


    /**
     * Has no initializer and may be null; doesUseTag checks tagsCount first so it never reads the
     * string when the count is 0.
     */
    @com.quadalix.SORM.annotations.Column(name = "TASK_TAGS")
    public String tags;

    @com.quadalix.SORM.annotations.Column(name = "TASK_LOCATIONS")
    public String locations;

    /**
     * Guards doesUseTag.
     */
    @com.quadalix.SORM.annotations.Column(name = "TASK_TAGS_COUNT")
    public int tagsCount;

    /**
     * Guards doesUseLocation in the same way as tagsCount guards doesUseTag.
     */
    @com.quadalix.SORM.annotations.Column(name = "TASK_LOCATIONS_COUNT")
    public int locationsCount;

    @com.quadalix.SORM.annotations.Column(name = "TASK_IS_EXPANDED", defaultValue = "0")
    public boolean expanded;

    @com.quadalix.SORM.annotations.Column(name = "TASK_LOCATIONS_ALERT_TYPE", defaultValue = "0")
    public int locationAlertType;

    @com.quadalix.SORM.annotations.Column(name = "TASK_DURATION", defaultValue = "0")
    public int taskDuration;

    /**
     * Returns false when the app settings object is not yet available.
     */
    private boolean shouldUseFloatingTime() {
        AppSettings settings = A2DOApplication.getAppSettings();

        return (settings != null && settings.isUseFloatingTimezone());
    }

    /**
     * Synchronized on the task so the list update and the two counters change together. Duplicates
     * are detected with the list's contains, that is, Alarm.equals. On a duplicate it returns
     * false and changes nothing.
     */
    public synchronized boolean addAlarm(@NonNull Alarm alarm) {
        if (!getAlarmsAsArray().contains(alarm)) {
            getAlarmsAsArray().add(alarm);
            setDynAlarmCount(getAlarmsAsArray().size());
            // The active count is recomputed in full because the new alarm may be inactive, for
            // example when its task is completed.
            setActiveDynAlarmCount(countActiveAlarms(false));
            markDBColumnAsModified("1");
            return true;
        }

        return false;
    }

    /**
     * Trace: with recurrenceEnds 2, a remaining count of 1 gives false and 3 gives true. With
     * recurrenceEnds 1, it returns true only if the next occurrence exists and falls on or before
     * recurrenceEndDate. Any other ends value with a recurrence set gives true.
     */
    public boolean checkCanRepeat(boolean localTime) {
        if ((getRecurrenceType() != 0) ) {
            if (getRecurrenceEnds() == 2) {
                return (getRecurrenceRepetitions() > 1);
            } else if (getRecurrenceEnds() == 1) {

                // Seeded with the same default-date constant that checkCanRepeatBetween starts
                // from.
                long dateOfNextRepetition = TaskUtils.nextRecurrenceTime(this, 6406192800000L);
                if (TimeUtils.isNoDate(dateOfNextRepetition))
                    return false;

                if (localTime) {
                    return (dateOfNextRepetition - getRecurrenceEndDate()) <= 0;
                } else {
                    return (dateOfNextRepetition - getRecurrenceEndDate()) <= 0;
                }
            }

            return true;
        }
        return false;
    }

    /**
     * Checks if the given task has a recurrence that would create at least one
     * instance between two given dates - inclusive.<br/>
     * <ul>
     * <li>If a repeat date occurs within the time frame, TRUE is returned.</li>
     * <li>If no repeat dates occur within the time frame, FALSE is returned.</li>
     * <li>If task has no recurrence set, FALSE is returned.</li>
     * </ul>
     * @param minDate - The lowest date to use
     * @param maxDate - The highest date to use
     * @return TRUE if the task has at least one recurrence between the two given dates, otherwise FALSE.
     */
    public boolean checkCanRepeatBetween(long minDate, long maxDate) {
        // With no recurrence or recurrenceFrom 2 no scan is made; otherwise each branch walks
        // occurrences from the default-date seed and returns true on the first one inside the
        // inclusive window.
        if ((getRecurrenceType() == 0) || (getRecurrenceFrom() == 2)) return false;  // Nothing to check.
        if (TimeUtils.isNoDate(minDate) || TimeUtils.isNoDate(maxDate)) return false; // Both dates must be set.

        // Ok, we know we have a recurrence.
        // Let's iterate over the recurrences and compare them.
        long startDate = 6406192800000L;
        if (this.getRecurrenceEnds() == 1) {
            // The end date is moved to the start of its day in the task's time zone before being
            // compared with minDate; if that is earlier than minDate, no occurrence can fall in
            // the window.
            long repeatEnd = TimeUtils.getStartOfDay(getRecurrenceEndDate(), getDynTimeZone());
            long timeDiff = repeatEnd - minDate;
            if (timeDiff < 0) return false; // This tasks ended before the minDate was hit.
            // Window [100, 200] with occurrences 50, 150 returns true at 150. With occurrences 50,
            // 250, the loop stops at 250 because it is not below maxDate, and the method returns
            // false.
            do {
                startDate = TaskUtils.nextRecurrenceTime(this, startDate);
                if (TimeUtils.isNoDate(startDate)) return false; // Done repeating. No further recurrence happening.

                // Is this recurrence between the given dates?
                if (startDate - minDate >= 0 && startDate - maxDate <= 0) return true;

            } while (TimeUtils.isNoDate(startDate) || startDate - maxDate < 0);

        } else if (this.getRecurrenceEnds() == 2) {
            // Trace with a count of 2 and window [200, 300], occurrences 50, 150, 250: 50 misses
            // and repetitions becomes 2; 150 misses and repetitions becomes 3, which exceeds 2, so
            // the loop ends. 250 is never reached.
            if (this.getRecurrenceRepetitions() <= 0) return false; // don't proceed if empty.
            int repetitions = 1;
            do {
                startDate = TaskUtils.nextRecurrenceTime(this, startDate);
                if (TimeUtils.isNoDate(startDate)) return false; // Done repeating. No further recurrence happening.

                // Is this recurrence between the given dates?
                if (startDate - minDate >= 0 && startDate - maxDate <= 0) return true;

                // Increase repetitions
                repetitions ++;

            } while ((repetitions <= this.getRecurrenceRepetitions())
                    && (TimeUtils.isNoDate(startDate) || startDate - maxDate < 0));

        } else {
            // An unbounded recurrence stops only when an occurrence reaches maxDate or
            // nextRecurrenceTime reports no further date.
            do {
                startDate = TaskUtils.nextRecurrenceTime(this, startDate);
                if (TimeUtils.isNoDate(startDate)) return false; // Done repeating. No further recurrence happening.

                if (startDate - minDate >= 0 && startDate - maxDate <= 0) return true;

            } while (TimeUtils.isNoDate(startDate) || (startDate - maxDate < 0));
        }

        return false;
    }

    /**
     * Cached formatted strings are tied to the current field values, so callers clear them after
     * changing dates.
     */
    public void clearFormattedDatesCache() {
        if ((hashMapFormattedDates != null) && (!hashMapFormattedDates.isEmpty()))
            hashMapFormattedDates.clear();
    }

    /**
     * Copies every column and the derived transient values from anotherTask. The initializing and
     * skip-delta flags stay raised for the whole copy. At the end the skip flag takes the source's
     * value and initializing is lowered. The alarm list itself is not copied here, only its two
     * counters.
     */
    public void copyValuesFrom(Task anotherTask) {
        setInitializing(true);
        setSkipTrackingDeltaChanges(true);
        this.pk = anotherTask.getPk();
        this.id = anotherTask.getId();
        this.url = anotherTask.getUrl();
        this.title = anotherTask.getTitle();
        // Recomputed from the copied title rather than copied from the source.
        this.isTextRTL = StringUtils.isRightToLeft(title);
        this.setTemporary(anotherTask.isTemporary());
        this.notes = anotherTask.getNotes();
        this.audioNoteAttached = anotherTask.isAudioNoteAttached();
        this.imageAttached = anotherTask.isImageAttached();
        this.outlookId = anotherTask.getOutlookId();
        this.toodledoId = anotherTask.getToodledoId();
        this.toodledoParentId = anotherTask.getToodledoParentId();
        this.tags = anotherTask.getTags();
        this.locations = anotherTask.getLocations();
        this.webDavRev = anotherTask.getWebDavRev();
        this.caldavId = anotherTask.getCaldavId();
        this.caldavETag = anotherTask.getCaldavETag();
        this.dynCaldavParentTaskId = anotherTask.getCaldavParentTaskId();
        this.setLastModified(anotherTask.getLastModified());

        this.dueDate = anotherTask.getDueDate();               
        this.dueTime = anotherTask.getDueTime();
        this.creationDate = anotherTask.getCreationDate();
        this.priority = anotherTask.getPriority();            
        this.completed = anotherTask.isCompleted();
        this.starred = anotherTask.isStarred();
        this.completionDate = anotherTask.getCompletionDate();
        this.deleted = anotherTask.isDeleted();
        this.canBeRestored = anotherTask.isCanBeRestored();
        this.sent = anotherTask.isSent();
        this.received = anotherTask.isReceived();
        this.syncStatus = anotherTask.getSyncStatus();
        this.actionValue = anotherTask.getActionValue();
        this.actionType = anotherTask.getActionType();
        this.displayOrder = anotherTask.getDisplayOrder();
        this.recurrence = anotherTask.getRecurrenceType();
        this.recurrenceUid = anotherTask.getRecurrenceUid();
        this.recurrenceValue = anotherTask.getRecurrenceValue();        
        this.recurrenceEndDate = anotherTask.getRecurrenceEndDate();
        this.recurrenceFrom = anotherTask.getRecurrenceFrom();
        this.recurrenceEnds = anotherTask.getRecurrenceEnds();
        this.recurrenceRepetitions = anotherTask.getRecurrenceRepetitions();
        this.recurrenceRepetitionsOrig = anotherTask.getRecurrenceRepetitionsOrig();
        this.parentTaskID = anotherTask.getParentTaskID();
        this.taskType = anotherTask.getTaskType();
        this.tagsCount = anotherTask.getTagsCount();
        this.locationsCount = anotherTask.getLocationsCount();

        this.startDate = anotherTask.getStartDate();
        this.birthday = anotherTask.isBirthday();
        this.anniversary = anotherTask.isAnniversary();

        this.lastUID = anotherTask.getLastUID();
        this.sortBy = anotherTask.getSortBy();
        this.sortOrder = anotherTask.getSortOrder();
        this.taskListID = anotherTask.getTaskListID();
        this.timeZoneId = anotherTask.getTimeZoneId();

        this.dynChildTaskCount = anotherTask.getDynChildTaskCount();
        this.dynChildDoneTaskCount = anotherTask.getDynChildDoneTaskCount();
        this.dynChildScheduledTaskCount = anotherTask.getDynChildScheduledTaskCount();
        this.dynChildOverdueTaskCount = anotherTask.getDynChildOverdueTaskCount();
        this.dynChildPausedTaskCount = anotherTask.getDynChildPausedTaskCount();

        this.dynParentTitle = anotherTask.getDynParentTitle();
        this.dynParentType = anotherTask.getDynParentType();
        this.dynParentStartDate = anotherTask.getDynParentStartDate();

        this.dynAlarmCount = anotherTask.getDynAlarmCount();
        this.dynActiveAlarmCount = anotherTask.getDynActiveAlarmCount();
        this.dynNotesPreview = anotherTask.getDynNotesPreview(null);
        this.dynChildEarliestDueDate = anotherTask.getDynChildEarliestDueDate();
        this.dynChildEarliestStartDate = anotherTask.getDynChildEarliestStartDate();
        this.dynChildEarliestDuration = anotherTask.getDynChildEarliestDuration();
        this.dynHasAtleastOneHeldTag = anotherTask.getDynHasAtleastOneHeldTag();
        this.dynParentHasAtleastOneHeldTag = anotherTask.getDynParentHasAtleastOneHeldTag();

        this.locationAlertType = anotherTask.getLocationAlertType();
        this.taskDuration = anotherTask.getTaskDuration();
        this.expanded = anotherTask.isExpanded();
        this.setModificationGUID(anotherTask.getModificationGUID());
        // The flag is only ever raised here, so a target that already had it set keeps it even if
        // the source has no notes.
        if (!TextUtils.isEmpty(dynNotesPreview) || (!TextUtils.isEmpty(notes))) {
            this.doesHaveNotes = true;
        }

        // The dirty state follows the source instead of being set by the field assignments above.
        if (anotherTask.isDirty())
            setDirty();
        else
            setNotDirty();

        setStub(false);

        // Cleared so that the markdown check counts as not yet done for the newly copied values.
        this.dynDidCheckForMarkdownOnce = false;

        this.setSkipTrackingDeltaChanges(anotherTask.isSkipTrackingDeltaChanges());
        this.setInitializing(false);
    }

    /**
     * When the task has no due date but has a start date, the start date and its time of day stand
     * in as the due date and time. Deleted, completed or alarm-less tasks give 0. Example: with
     * three alarms, two active, it returns 2, or 1 when returnAsSoonAsOneFound is set.
     */
    public synchronized int countActiveAlarms(boolean returnAsSoonAsOneFound) {
        int active = 0;

        // If we don't have a due date, but have a start date, use that as the
        // due date for counting alarms.
        long dueDate = getDueDate();
        int dueTime = getDueTime();

        if (TimeUtils.isNoDate(dueDate) && (!TimeUtils.isNoDate(getStartDate()))) {
            dueDate = getStartDate();
            // The start date's time of day, taken in the task's time zone, is converted to the
            // same form that dueTime uses.
            dueTime = TimeUtils.toDueTime(TimeUtils.getTimeOfDay(getStartDate(), getDynTimeZone()));
        }

        if (isDeleted())
            return 0;

        if (isCompleted())
            return 0;

        if (!hasAlarm())
            return 0;

        for (Alarm alarm : getAlarmsAsArray()) {
            if (isAlarmActive(alarm, dueDate, dueTime)) {
                if (returnAsSoonAsOneFound) return 1;
                active++;
            }
        }

        return active;
    }

    /**
     * Automatic alarms are removed first, so repeated calls replace the automatic alert instead of
     * stacking new ones. The due-time setting is used when a due time is set and that option is
     * enabled; otherwise the due-date setting is used. Each setting code maps to fixed arguments
     * for setRelativeAlertMinutes.
     */
    public synchronized void createAutomaticAlertForDate(long dueDate, int dueTime) {
        removeAutomaticAlarms();

        Alarm autoAlarm = null;

        if ((TimeUtils.isNoDate(dueDate))) return;

        if (!TimeUtils.isNoDueTime(dueTime) && A2DOApplication.getAppSettings().isCanCreateAutoAlertForDueTime()){
            autoAlarm = new Alarm();
            int autoAlertInterval = Integer.valueOf(A2DOApplication.getAppSettings().getAutoAlertForDueTime()).intValue();
            if (autoAlertInterval == 0) {
                autoAlarm.setRelativeAlertMinutes(0, 0, 0, true);
            } else if (autoAlertInterval == 2) {
                autoAlarm.setRelativeAlertMinutes(5, 0, 0, true);
            } else if (autoAlertInterval == 3) {
                autoAlarm.setRelativeAlertMinutes(10, 0, 0, true);
            } else if (autoAlertInterval == 4) {
                autoAlarm.setRelativeAlertMinutes(15, 0, 0, true);
            } else if (autoAlertInterval == 5) {
                autoAlarm.setRelativeAlertMinutes(30, 0, 0, true);
            } else if (autoAlertInterval == 7) {
                autoAlarm.setRelativeAlertMinutes(0, 1, 0, true);
            } else if (autoAlertInterval == 8) {
                autoAlarm.setRelativeAlertMinutes(0, 2, 0, true);
            } else if (autoAlertInterval == 9) {
                autoAlarm.setRelativeAlertMinutes(0, 6, 0, true);
            } else if (autoAlertInterval == 10) {
                autoAlarm.setRelativeAlertMinutes(0, 12, 0, true);
            } else if (autoAlertInterval == 12) {
                autoAlarm.setRelativeAlertMinutes(0, 0, 1, true);
            } else if (autoAlertInterval == 13) {
                autoAlarm.setRelativeAlertMinutes(0, 0, 2, true);
            }

        } else if (A2DOApplication.getAppSettings().isCanCreateAutoAlertForDueDate()) {
            autoAlarm = new Alarm();
            int autoAlertInterval = Integer.valueOf(A2DOApplication.getAppSettings().getAutoAlertForDueDate()).intValue();
            if (autoAlertInterval == 0) {
                autoAlarm.setRelativeAlertMinutes(0, 0, 0, true);
            } else if (autoAlertInterval == 2) {
                autoAlarm.setRelativeAlertMinutes(5, 0, 0, true);
            } else if (autoAlertInterval == 3) {
                autoAlarm.setRelativeAlertMinutes(10, 0, 0, true);
            } else if (autoAlertInterval == 4) {
                autoAlarm.setRelativeAlertMinutes(15, 0, 0, true);
            } else if (autoAlertInterval == 5) {
                autoAlarm.setRelativeAlertMinutes(30, 0, 0, true);
            } else if (autoAlertInterval == 7) {
                autoAlarm.setRelativeAlertMinutes(0, 1, 0, true);
            } else if (autoAlertInterval == 8) {
                autoAlarm.setRelativeAlertMinutes(0, 2, 0, true);
            } else if (autoAlertInterval == 9) {
                autoAlarm.setRelativeAlertMinutes(0, 6, 0, true);
            } else if (autoAlertInterval == 10) {
                autoAlarm.setRelativeAlertMinutes(0, 12, 0, true);
            } else if (autoAlertInterval == 12) {
                autoAlarm.setRelativeAlertMinutes(0, 0, 1, true);
            } else if (autoAlertInterval == 13) {
                autoAlarm.setRelativeAlertMinutes(0, 0, 2, true);
            } else if (autoAlertInterval >= 100) {
                autoAlarm.setNextAlarmTime(autoAlertInterval);
            }
        }

        // Reached with null when neither automatic-alert option is enabled.
        if (autoAlarm == null) return;

        autoAlarm.setAuto(true);
        autoAlarm.setTaskId(this.getId());
        autoAlarm.setAlarmType(0);

        // Ensure we have a due date
        if (TimeUtils.isNoDate(dueDate) && (!TimeUtils.isNoDate(getStartDate()))) {
            dueDate = TimeUtils.getStartOfDay(getStartDate(), getDynTimeZone());
            dueTime = TimeUtils.toDueTime(TimeUtils.getTimeOfDay(getStartDate(), getDynTimeZone()));
        }

        // An alert time that is already past, or that has no real date, creates nothing.
        long alarmDate = autoAlarm.getAlarmDateWithDueDateAndDueTime(dueDate, dueTime);
        if (alarmDate < TimeUtils.now())
            return;

        if (TimeUtils.isNoDate(alarmDate)) return; // Don't create alerts without a real date.

        // Check if we have a similar alarm already.
        for (Alarm existingAlarm : getAlarmsAsArray()) {
            if (existingAlarm.getAlarmDateWithDueDateAndDueTime(dueDate, dueTime) == alarmDate) {
                return;
            } else if (existingAlarm.isEqualToAlarm(autoAlarm))
                return;
        }

        // addAlarm updates the counters. Temporary tasks keep the alarm in memory only; others
        // also persist it through the entity manager.
        addAlarm(autoAlarm);
        if (!isTemporary())
            A2DOApplication.getDatabase().getEntityManager().save(autoAlarm);
    }

    /**
     * Both branches make the same call and differ only in which setting enables them. The first
     * also requires a due date, and for a subtask a parent type other than 1. Without a due date,
     * createAutomaticAlertForDate returns early anyway.
     */
    public void createAutomaticAlertIfPossible() {
        if (!TimeUtils.isNoDate(getDueDate()) && ((!isSubTask()) || (getDynParentType() != 1)) &&
            (A2DOApplication.getAppSettings().isCanCreateAutoAlertForDueTime())) {

            createAutomaticAlertForDate(getDueDate(), getDueTime());

        } else if (A2DOApplication.getAppSettings().isCanCreateAutoAlertForDueDate()) {

            createAutomaticAlertForDate(getDueDate(), getDueTime());

        }
    }

    /**
     * Returns false, touching nothing, when the alarm belongs to another task id. Otherwise it
     * returns true even if the alarm was not in the list, and it still deletes the stored row
     * unless the task is temporary.
     */
    public synchronized boolean deleteAlarm(@NonNull Alarm alarmToDelete, @NonNull EntityManager entityManager) {
        if (!alarmToDelete.getTaskId().equals(getId())) return false;

        if (getAlarmsAsArray().contains(alarmToDelete)) {
            arrAlarms.remove(alarmToDelete);
        }

        if (!isTemporary())
            entityManager.delete(alarmToDelete);

        // The size falls back to 0 when the list was never created.
        setDynAlarmCount(arrAlarms != null ? arrAlarms.size() : 0);
        setActiveDynAlarmCount(countActiveAlarms(false));

        markDBColumnAsModified("1");
        return true;
    }

    /**
     * Returns false when there are no alarms. It iterates over a snapshot because deleteAlarm
     * removes entries from arrAlarms during the loop.
     */
    public synchronized boolean deleteAllAlarms(@NonNull EntityManager entityManager) {
        if (hasAlarm()) {
            List<Alarm> allAlarms =new ArrayList<>(getAlarmsAsArray());
            for (Alarm alarToDelete:allAlarms) {
                deleteAlarm(alarToDelete, entityManager);
            }
        } else
            return false;

        // The list is cleared even of alarms that deleteAlarm refused for a mismatched task id;
        // those stay in the database.
        arrAlarms.clear();
        setDynAlarmCount(arrAlarms.size());
        setActiveDynAlarmCount(0);

        markDBColumnAsModified("1");
        return true;
    }

    /**
     * Reports the inherited flag only when a due date with duration can be computed.
     */
    public boolean didTaskDurationStart() {
        if (TimeUtils.isNoDate(getDueDateWithDuration())) return false;

        return didTaskDurationStart;
    }

    public boolean doesHaveNotes() {
        return doesHaveNotes;
    }

    /**
     * Codes 2, 3, 16, 17, 18 and 20 are always true. Dates, due time, duration and recurrence are
     * treated as absent for a subtask whose parent type is 1. Example: code 19, or any other
     * unlisted code, throws RuntimeException.
     */
    public boolean doesHaveValueForProperty(int propertyCode) {
        boolean yes = false;
        switch (propertyCode) {
            case 0:
                yes = this.actionType != -1;
                break;
            case 1:
                yes = !TextUtils.isEmpty(dynNotesPreview) || !TextUtils.isEmpty(notes);
                break;
            case 2:
            case 3:
            case 16:
            case 17:
            case 18:
            case 20:
                yes = true;
                break;
            case 4:
                yes = !TimeUtils.isNoDate(this.startDate) && (!this.isSubTask() || this.getDynParentType() != 1);
                break;
            case 5:
                yes = (!TimeUtils.isNoDate(this.dueDate)) && (!this.isSubTask() || this.getDynParentType() != 1);
                break;
            case 6:
                yes = (TimeUtils.isNoDueTime(this.dueTime)) && (!this.isSubTask() || this.getDynParentType() != 1);
                break;
            case 7:
                yes = !TextUtils.isEmpty(this.getTimeZoneId());
                break;
            case 8:
                yes = (this.getTaskDuration() != 0) && (!this.isSubTask() || this.getDynParentType() != 1);
                break;
            case 9:
                yes = this.hasAlarm();
                break;
            case 10:
                yes = (this.recurrence != 0) && (!this.isSubTask() || this.getDynParentType() != 1);
                break;
            case 11:
                yes = this.getTagsCount() > 0;
                break;
            case 12:
                yes = this.getLocationsCount() > 0;
                break;
            case 13:
                yes = this.isAudioNoteAttached();
                break;
            case 14:
                yes = this.isImageAttached();
                break;
            case 15:
                yes = !TextUtils.isEmpty(this.getUrl());
                break;
            default:
                throw new RuntimeException("UNKNOWN TASK PROPERTY: " + propertyCode);
        }

        return yes;
    }

    /**
     * The search strings come from the Location and are matched against the lowercased locations
     * text, first as a prefix and then anywhere within it.
     */
    public boolean doesUseLocation(Location location) {
        if (getLocationsCount() <= 0) return false;
        return getLocations().toLowerCase().startsWith(
                location.getRawStringStartOfSearch())
                || getLocations().toLowerCase().contains(
                location.getRawStringMiddleOfSearch());
    }

    /**
     * The same prefix-or-contains test as doesUseLocation, using the Tag's search strings against
     * getTagsLower().
     */
    public boolean doesUseTag(Tag tag) {
        if (getTagsCount() <= 0) return false;
        return getTagsLower().startsWith(tag.getRawStringStartOfSearch())
                || getTagsLower().contains(tag.getRawStringMiddleOfSearch());
    }

    /**
     * Two saved tasks with the same pk are equal. If either is temporary, or the pks differ, the
     * id strings decide, so a temporary copy equals its stored original when the ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so instances of a subclass never equal a Task.
        if (o == null || Task.class != o.getClass()) return false;

        Task task = (Task) o;

        if (!isTemporary() && !task.isTemporary())
            if (getPk() == task.getPk())
                return true;

        return id.equals(task.id);
    }

    /**
     * TextUtils.split takes a regular expression, so the separator is quoted to match it
     * literally. Example: "X{-;-}Y" returns "Y". A value without the separator, the value "-", or
     * an empty value all return "".
     */
    public String getActionContactName() {
        if (!TextUtils.isEmpty(getActionValue())) {
            String contactParts[] = null;
            if (!getActionValue().equals("-") && (getActionValue().length() > 0) && (getActionValue().contains("{-;-}"))) {
                contactParts = TextUtils.split(getActionValue(), Pattern.quote("{-;-}"));
                if (contactParts == null) return "";
                if (contactParts.length < 2) return "";
                return contactParts[1];

            } else {
                return "";
            }
        }

        return "";
    }

}
