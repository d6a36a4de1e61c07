/*
 * Represents a persisted, syncable to-do item mapped to the TASKS table, with extra fields held
 * only in memory. Most setters compare the new value with the stored one and call
 * markDBColumnAsModified with a column key, so only changed columns are marked; several keys, such
 * as "28" for every recurrence field, are shared by more than one field. While isInitializing() is
 * true, the equality guards are skipped and some derived state is not rebuilt. The dyn* fields
 * cache values taken from the parent task, the list and the time zone, and hashMapFormattedDates
 * caches formatted date text that is cleared when a date it depends on changes. toString builds a
 * plain-text summary that pulls subtasks from the application DAO, and the alarm methods edit the
 * cached alarm list and save alarms unless the task is temporary.
 */
package com.quadalix.seltania.model.entity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.quadalix.SORM.CustomInflatable;
import com.quadalix.SORM.EntityManager;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.FulltextIndexed;
import com.quadalix.SORM.annotations.Id;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.converter.TaskParcelConverter;
import com.quadalix.seltania.model.types.DateFormatType;
import com.quadalix.seltania.model.types.DateType;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileContents;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.StringUtils;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.quadalix.seltania.v2.utils.TimeUtils;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import org.joda.time.LocalTime;
import org.parceler.Parcel;

/**
 * Parceling goes through TaskParcelConverter instead of the Parceler library's default
 * field-by-field handling, so any new field that must survive parceling has to be handled there.
 */
@Entity(fulltextSupport = true, inheritance = true, requiresIncrementalSaveOnly = true, table = "TASKS")
@Parcel(converter = TaskParcelConverter.class)
public class Task extends AbstractSyncableObject implements Serializable, CustomInflatable {
    @Id
    @Column(name = "PK")
    public long pk;

    /**
     * Must be non-null and unique; it seeds recurrenceUid, is compared against parent IDs to stop
     * self-parenting, and forms the toURL fragment.
     */
    @Index(name = "IDX_TASK_ID", unique = true)
    @Column(name = "TASK_ID", isNullable = false, isUnique = true)
    public String id = "";

    /**
     * An empty string means "no parent"; both parent setters store "" rather than null when the
     * parent is cleared.
     */
    @Index(name = "IDX_TASK_PARENT")
    @Column(name = "TASK_PARENT")
    public String parentTaskID = "";

    @FulltextIndexed
    @Column(name = "TASK_TITLE")
    public String title = "";

    /**
     * setTags sets this to null on every tag change, so any lowercase copy built from older tags
     * is thrown away.
     */
    private transient String tagsLower;

    @Column(name = "TASK_TAGS")
    public String tags;

    /**
     * setTags recomputes this with TagsUtil.countTags, except while initializing, when the loaded
     * column value is kept as it is.
     */
    @Column(name = "TASK_TAGS_COUNT")
    public int tagsCount;

    /**
     * setNotes keeps doesHaveNotes in step with whether this is empty; turnIntoStub clears it
     * without going through setNotes.
     */
    @FulltextIndexed
    @Column(name = "TASK_NOTES", loadLazily = true)
    public String notes = "";

    @Index(name = "IDX_TASK_PRIO_INT")
    @Column(name = "TASK_PRIORITY_INT", defaultValue = "0")
    public int priority = 0;

    @Index(name = "IDX_TASK_STARRED")
    @Column(name = "TASK_STARRED")
    public boolean starred = false;

    @Column(name = "TASK_WAS_SENT")
    public boolean sent = false;

    @Column(name = "TASK_WAS_RECEIVED")
    public boolean received = false;

    @Column(name = "TASK_WEBDAV_REV")
    public String webDavRev = "";

    @Column(name = "TASK_RECURRENCE_UID")
    public String recurrenceUid = "";

    @Column(name = "TASK_RECURRENCE")
    public int recurrence = 0;

    @Column(name = "TASK_REPEAT_ENDS_TYPE")
    public int recurrenceEnds = 0;

    @Column(name = "TASK_REPEAT_END")
    public long recurrenceEndDate;

    @Column(name = "TASK_REPEAT_COUNT")
    public int recurrenceRepetitions = 0;

    @Column(name = "TASK_REPEAT_COUNT_ORIG")
    public int recurrenceRepetitionsOrig = 0;

    @Column(name = "TASK_REPEAT_VALUE")
    public int recurrenceValue;

    @Column(name = "TASK_REPEAT_TYPE")
    public int recurrenceFrom = 1;

    @Column(name = "TASK_START_DELAY")
    public int startdaydelay = 0;

    @Column(name = "TASK_SORT_BY_INT", defaultValue = "4")
    public int sortBy = 4;

    @Column(name = "TASK_SORT_ORDER_INT", defaultValue = "0")
    public int sortOrder = 0;

    @Column(name = "TASK_OUTLOOK_ID")
    public String outlookId = "";

    @Column(name = "TASK_TOODLEDO_ID")
    public String toodledoId = "";

    @Column(name = "TASK_PARENT_ID")
    public String toodledoParentId = "";

    @Column(name = "TASK_TOODLEDO_LOC_ID")
    public String toodledoLocationId = "";

    @FulltextIndexed
    @Column(name = "TASK_URL")
    public String url = "";

    @Column(name = "TASK_TIME_ZONE_ID")
    public String timeZoneId = "";

    @Column(name = "TASK_DURATION", defaultValue = "0")
    public int taskDuration;


    //===========================================================
    // TRANSIENT VALUES
    //===========================================================
    private transient String dynParentTitle;
    private transient int dynParentType;
    /**
     * setParentTask and setParentTaskID restore this same constant when the parent is cleared, so
     * compare against it rather than against zero.
     */
    private transient long dynParentStartDate = 6406192800000L;
    /**
     * Stays true until setTaskList copies the list's editability and sets dynCheckedEditable to
     * record that it has done so.
     */
    private transient boolean dynIsTaskEditable = true;
    private transient long origRecurringDueDate;
    private transient boolean dynCheckedEditable;
    private transient boolean doesHaveNotes;
    private transient TimeZone dynTimeZone;

    // due date with the task duration included
    private transient long dynDueDateWithDuration = 6406192800000L;

    // did the task duration already start?
    private transient boolean didTaskDurationStart;

    private transient boolean shouldIgnoreSettingLastModified;
    /**
     * Created eagerly because setRecurrenceEndDate and setTaskDuration call clear() on it without
     * a null check.
     */
    private transient HashMap<String, String> hashMapFormattedDates = new HashMap<>();
    /**
     * setTags rebuilds this only when it already exists, so a list that was never requested stays
     * null.
     */
    private transient List<Tag> arrTagsAsArray;

    private transient boolean isTextRTL;

    /**
     * volatile makes writes visible across threads, because neither this flag nor isStub is
     * guarded by the synchronized alarm methods.
     */
    private transient volatile boolean shouldHighlight;

    private transient volatile boolean isStub;

    /**
     * Unlike most setters there is no equality check, so column "4" is marked on every call. The
     * preview is refreshed except while initializing with non-empty notes; empty notes always
     * reset it.
     */
    public void setNotes(String notes) {
        this.notes = notes;
        doesHaveNotes = !TextUtils.isEmpty(notes);

        if (!isInitializing() || !doesHaveNotes) {
            setDynNotesPreview(notes);
        }

        markDBColumnAsModified("4");
    }

    public void setOrigRecurringDueDate(long origRecurringDueDate) {
        this.origRecurringDueDate = origRecurringDueDate;
    }

    /**
     * Same guard pattern as the other string setters: outside initialization, an empty-to-empty
     * change or a case-insensitive match returns early. For example, a current "ABC" and a new
     * "abc" leave the field and column "17" untouched. During initialization the value is always
     * stored and marked.
     */
    public void setOutlookId(String outlookId) {
        if (!isInitializing()) {
            if (TextUtils.isEmpty(outlookId) && TextUtils.isEmpty(this.outlookId)) {
                return;
            } else {
                if (!TextUtils.isEmpty(outlookId)) {
                    if (!TextUtils.isEmpty(this.outlookId)) {
                        if (outlookId.equalsIgnoreCase(this.outlookId)) {
                            return;
                        }
                    }
                }
            }
        }
        this.outlookId = outlookId;
        markDBColumnAsModified("17");
    }

    /**
     * Returns early only when both are null or the IDs match; because parentTaskID normally holds
     * "" rather than null, passing null still clears and marks column "16". A non-null parent's
     * type, title and start date are copied into the dyn fields at the moment of assignment.
     */
    public void setParentTask(Task parentTask) {
        if ((parentTaskID == null && parentTask == null) ||
                (parentTask != null) && (parentTaskID != null) && parentTaskID.equals(parentTask.getId())) {
            return;
        }

        if (parentTask == null) {
            parentTaskID = "";
            dynParentType = 0;
            dynParentTitle = "";
            dynParentStartDate = 6406192800000L;
        } else {
            parentTaskID = parentTask.getId();
            dynParentType = parentTask.getTaskType();
            dynParentTitle = parentTask.getTitle();
            dynParentStartDate = parentTask.getStartDate();
        }
        markDBColumnAsModified("16");
    }

    /**
     * Refuses to make the task its own parent and only logs a warning. A non-null ID is stored on
     * its own and the cached parent fields keep their old values; only null resets them, along
     * with storing "".
     */
    public void setParentTaskID(String parentTaskID) {
        if ((this.parentTaskID == null && parentTaskID == null) ||
                (parentTaskID != null) && (this.parentTaskID != null) && this.parentTaskID.equals(parentTaskID)) {
            return;
        }

        if ((!TextUtils.isEmpty(parentTaskID)) && getId().equals(parentTaskID)) {
            Log.e("WARN", "Attempting to assign parent [" + parentTaskID + "] to self [" + getId() + "]! What are you thinking?");
            return;
        }

        this.parentTaskID = parentTaskID;
        if (parentTaskID == null) {
            this.parentTaskID = "";
            dynParentType = 0;
            dynParentTitle = "";
            dynParentStartDate = 6406192800000L;
        }

        markDBColumnAsModified("16");
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    /**
     * toString shows values 1, 2 and 3 as "(!)", "(!!)" and "(!!!)"; any other value gets no
     * marker.
     */
    public void setPriority(int priority) {
        if (this.priority != priority) {
            this.priority = priority;
            markDBColumnAsModified("10");
        }
    }

    public void setReceived(boolean received) {
        if (this.received != received) {
            this.received = received;
            markDBColumnAsModified("33");
        }
    }

    /**
     * The formatted-date cache is cleared because it may hold text built from the old end date.
     */
    public void setRecurrenceEndDate(long recurrenceEnd) {
        if (recurrenceEndDate != recurrenceEnd) {
            recurrenceEndDate = recurrenceEnd;
            hashMapFormattedDates.clear();
            markDBColumnAsModified("28");
        }
    }

    /**
     * Every recurrence setter marks the shared key "28", so a change to any one of them flags the
     * same column group.
     */
    public void setRecurrenceEnds(int recurrenceEnds) {
        if (this.recurrenceEnds != recurrenceEnds) {
            this.recurrenceEnds = recurrenceEnds;
            markDBColumnAsModified("28");
        }
    }

    public void setRecurrenceFrom(int repeatFrom) {
        if (recurrenceFrom != repeatFrom) {
            recurrenceFrom = repeatFrom;
            markDBColumnAsModified("28");
        }
    }

    public void setRecurrenceRepetitions(int repetitions) {
        if (recurrenceRepetitions != repetitions) {
            recurrenceRepetitions = repetitions;
            markDBColumnAsModified("28");
        }
    }

    public void setRecurrenceRepetitionsOrig(int repetitions) {
        if (recurrenceRepetitionsOrig != repetitions) {
            recurrenceRepetitionsOrig = repetitions;
            markDBColumnAsModified("28");
        }
    }

    /**
     * When the type changes to non-zero and recurrenceUid is null or empty, the task's own id
     * becomes the uid; an existing uid is kept, and switching back to 0 does not clear it.
     */
    public void setRecurrenceType(int recurrence) {
        if (this.recurrence != recurrence) {
            this.recurrence = recurrence;

            if (recurrence != 0) {
                if ((recurrenceUid == null) || (recurrenceUid.length() == 0)) {
                    recurrenceUid = id;
                }
            }

            markDBColumnAsModified("28");
        }
    }

    /**
     * Marks column "28" even when the value is unchanged, because there is no comparison here.
     */
    public void setRecurrenceUid(String recurrenceUid) {
        this.recurrenceUid = recurrenceUid;
        markDBColumnAsModified("28");
    }

    public void setRecurrenceValue(int recurrenceValue) {
        if (this.recurrenceValue != recurrenceValue) {
            this.recurrenceValue = recurrenceValue;
            markDBColumnAsModified("28");
        }
    }

    public void setSent(boolean sent) {
        if (this.sent != sent) {
            this.sent = sent;
            markDBColumnAsModified("32");
        }
    }

    public void setShouldHighlight(boolean shouldHighlight) {
        this.shouldHighlight = shouldHighlight;
    }

    public void setShouldIgnoreSettingLastModified(boolean shouldIgnoreSettingLastModified) {
        this.shouldIgnoreSettingLastModified = shouldIgnoreSettingLastModified;
    }

    public void setSortBy(int sortBy) {
        if (this.sortBy != sortBy) {
            this.sortBy = sortBy;
            markDBColumnAsModified("34");
        }
    }

    public void setSortOrder(int sort) {
        if (this.sortOrder != sort) {
            this.sortOrder = sort;
            markDBColumnAsModified("35");
        }
    }

    public void setStarred(boolean starred) {
        if (this.starred != starred) {
            this.starred = starred;
            markDBColumnAsModified("11");
        }
    }

    public void setStartDate(long startDate) {
        setStartDate(startDate, false);
    }

    public void setStartdaydelay(int startDelay) {
        if (startdaydelay != startDelay) {
            startdaydelay = startDelay;
            markDBColumnAsModified("23");
        }
    }

    /**
     * Only sets the flag; turnIntoStub additionally drops the notes.
     */
    public void setStub(boolean stub) {
        isStub = stub;
    }

    /**
     * Uses the same case-insensitive guard as setOutlookId, so "Work" and "work" count as
     * unchanged. The tag count and the cached tag list are refreshed only outside initialization.
     */
    public void setTags(String tags) {
        if ((!isInitializing())) {
            if (TextUtils.isEmpty(tags) && TextUtils.isEmpty(this.tags)) {
                return;
            } else if (((!TextUtils.isEmpty(tags)) && (!TextUtils.isEmpty(this.tags)))) {
                if (tags.equalsIgnoreCase(this.tags)) {
                    return;
                }
            }
        }

        this.tags = tags;
        tagsLower = null;

        // the tag count and cached tags are not refreshed while initializing
        if (!isInitializing()) {
            setTagsCount(TagsUtil.countTags(this.tags));

            if (arrTagsAsArray != null) {
                // Called only when the array was already built, so a task whose tags were never
                // read as objects does no extra work here.
                getDyncTagsAsArray(true);
            }
        }

        markDBColumnAsModified("6");
    }

    /**
     * Marks no column itself; setTags marks key "6" after calling this.
     */
    public void setTagsCount(int tagsCount) {
        this.tagsCount = tagsCount;
    }

    /**
     * Resets all state derived from the duration: the start flag, the due date with duration (back
     * to its initial constant) and the formatted-date cache, so each is recomputed from the new
     * duration.
     */
    public void setTaskDuration(int taskDuration) {
        if (this.taskDuration != taskDuration) {
            this.taskDuration = taskDuration;
            didTaskDurationStart = false;
            dynDueDateWithDuration = 6406192800000L;
            hashMapFormattedDates.clear();
            markDBColumnAsModified("39");
        }
    }

    /**
     * Copies the list's display attributes into the task; a list type of 6 sets the inbox flag.
     * Passes true to setListID, whereas setTaskListID passes false for a bare ID.
     */
    public void setTaskList(@NonNull TaskList mTaskList) {
        setDynListTitle(mTaskList.getTitle());
        setDynListIsPasswordProtected(mTaskList.isSecured());
        setDynListIsInbox(mTaskList.getListType() == 6);
        setListColorR(mTaskList.getRedColor());
        setListColorG(mTaskList.getGreenColor());
        setListColorB(mTaskList.getBlueColor());
        setListID(mTaskList.getId(), true);

        dynIsTaskEditable = mTaskList.isEditable();
        dynCheckedEditable = true;
    }

    public void setTaskListID(String taskListId) {
        setListID(taskListId, false);
    }

    public void setTaskType(int taskType) {
        setTaskType(taskType, false);
    }

    public void setTextRTL(boolean textRTL) {
        this.isTextRTL = textRTL;
    }

    /**
     * After a change, dynTimeZone is rebuilt from the ID; TimeZone.getTimeZone returns GMT for an
     * empty or unknown ID. On the early-return paths the cached zone is left as it was.
     */
    public void setTimeZoneId(String timeZoneId) {
        if ((!isInitializing())) {
            if (TextUtils.isEmpty(timeZoneId) && TextUtils.isEmpty(this.timeZoneId)) {
                return;
            } else if (((!TextUtils.isEmpty(timeZoneId)) && (!TextUtils.isEmpty(this.timeZoneId)))) {
                if (timeZoneId.equalsIgnoreCase(this.timeZoneId)) {
                    return;
                }
            }
        }
        this.timeZoneId = timeZoneId;
        dynTimeZone = TimeZone.getTimeZone(this.timeZoneId);
        markDBColumnAsModified("49");
    }

    /**
     * Returns true only when the title was stored. Outside initialization, "Buy milk" replaced by
     * "buy milk" returns false and keeps the old casing. isTextRTL is recomputed on every stored
     * title.
     */
    public boolean setTitle(String title) {
        if ((!isInitializing())) {
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(this.title)) {
                return false;
            } else if (((!TextUtils.isEmpty(title)) && (!TextUtils.isEmpty(this.title)))) {
                if (title.equalsIgnoreCase(this.title)) {
                    return false;
                }
            }
        }
        this.title = title;
        isTextRTL = StringUtils.isRightToLeft(this.title);
        markDBColumnAsModified("14");
        return true;
    }

    public void setToodledoId(String toodledoId) {
        if ((!isInitializing())) {
            if (TextUtils.isEmpty(toodledoId) && TextUtils.isEmpty(this.toodledoId)) {
                return;
            } else if (((!TextUtils.isEmpty(toodledoId)) && (!TextUtils.isEmpty(this.toodledoId)))) {
                if (toodledoId.equalsIgnoreCase(this.toodledoId)) {
                    return;
                }
            }
        }
        this.toodledoId = toodledoId;
        markDBColumnAsModified("18");
    }

    public void setToodledoLocationId(String toodledoLocationId) {
        if ((!isInitializing())) {
            if (TextUtils.isEmpty(toodledoLocationId) && TextUtils.isEmpty(this.toodledoLocationId)) {
                return;
            } else if (((!TextUtils.isEmpty(toodledoLocationId)) && (!TextUtils.isEmpty(this.toodledoLocationId)))) {
                if (toodledoLocationId.equalsIgnoreCase(this.toodledoLocationId)) {
                    return;
                }
            }
        }
        this.toodledoLocationId = toodledoLocationId;
        markDBColumnAsModified("19");
    }

    public void setToodledoParentId(String toodledoParentId) {
        if ((!isInitializing())) {
            if (TextUtils.isEmpty(toodledoParentId) && TextUtils.isEmpty(this.toodledoParentId)) {
                return;
            } else if (((!TextUtils.isEmpty(toodledoParentId)) && (!TextUtils.isEmpty(this.toodledoParentId)))) {
                if (toodledoParentId.equalsIgnoreCase(this.toodledoParentId)) {
                    return;
                }
            }
        }
        this.toodledoParentId = toodledoParentId;
        markDBColumnAsModified("22");
    }

    public void setUrl(String url) {
        if ((!isInitializing())) {
            if (TextUtils.isEmpty(url) && TextUtils.isEmpty(this.url)) {
                return;
            } else if (((!TextUtils.isEmpty(url)) && (!TextUtils.isEmpty(this.url)))) {
                if (url.equalsIgnoreCase(this.url)) {
                    return;
                }
            }
        }
        this.url = url;
        markDBColumnAsModified("5");
    }

    /**
     * Returns quietly when the metadata or its data is null. The revision is stored before the
     * other properties are applied from the data.
     */
    @Override
    public void setValuesFromSyncableProperties(WebDAVFileContents metaData, TodoDAO todoDAO) {
        if ((metaData == null) || (metaData.data == null)) return;
        setWebDavRev(metaData.metaData.revision.toString());
        setFromSyncableProperties(metaData.data, todoDAO);
    }

    public void setWebDavRev(String webDavRev) {
        if ((!isInitializing())) {
            if (TextUtils.isEmpty(webDavRev) && TextUtils.isEmpty(this.webDavRev)) {
                return;
            } else if (((!TextUtils.isEmpty(webDavRev)) && (!TextUtils.isEmpty(this.webDavRev)))) {
                if (webDavRev.equalsIgnoreCase(this.webDavRev)) {
                    return;
                }
            }
        }
        this.webDavRev = webDavRev;
        markDBColumnAsModified("40");
    }

    /**
     * Plain-text summary of the task, followed by its subtasks if it has any.
     */
    @Override
    public String toString() {
        // Example: an open, starred task with priority 2 titled "Call", with both dates, renders
        // as "- ✮ (!!) Call (start: S, due: D)". A completed task shows "✓" instead of the star,
        // then its list title and its completion date instead of the start and due dates.
        StringBuilder sb = new StringBuilder();

        sb.append("- ");
        if (isCompleted()) {
            sb.append("✓ ");
        } else {
            if (isStarred()) {
                sb.append("✮ ");
            }
        }

        switch (getPriority()) {
            case 1:
                sb.append("(!) ");
                break;

            case 2:
                sb.append("(!!) ");
                break;

            case 3:
                sb.append("(!!!) ");
                break;
        }

        sb.append(getTitle());
        if (isCompleted()) {
            sb.append(" - " + getDynListTitle());
        }

        if (isCompleted() && (!TimeUtils.isEmptyDate(getCompletionDate()))) {
            sb.append(" (completed: " + getFormattedStringToDisplay(DateType.COMPLETION_DATE, DateFormatType.LONG_EXACT_DATE, 0) + ")");
        } else {
            // The parentheses are built in pieces: the start date opens them and either closes
            // them alone or adds ", " for the due date; the due part opens them itself only when
            // there is no start date.
            if (!TimeUtils.isEmptyDate(getStartDate())) {
                sb.append(" (start: " + getFormattedStringToDisplay(DateType.START_DATE,
                        DateFormatType.LONG_EXACT_DATE, 0));
                if (TimeUtils.isEmptyDate(getDueDate())) {
                    sb.append(")");
                } else {
                    sb.append(", ");
                }
            }

            if (!TimeUtils.isEmptyDate(getDueDate())) {
                if (TimeUtils.isEmptyDate(getStartDate())) {
                    sb.append(" (");
                }
                sb.append("due: " + getFormattedStringToDisplay(DateType.DUE_DATE, DateFormatType.LONG_EXACT_DATE, 0) + ")");
            }
        }
        sb.append("\n");

        // The action line appears only when the action type is not -1 and its display text is
        // non-empty.
        if ((getActionType() != -1) && (!TextUtils.isEmpty(getActionDisplayText()))) {
            sb.append(getActionDisplayText() + "\n");
        }

        if (!TextUtils.isEmpty(getNotes())) {
            sb.append(notes);
            sb.append("\n");
        }

        // Subtasks are listed only for a non-zero task type and when the DAO is available,
        // numbered from 1 under a "------" divider.
        if (getTaskType() != 0) {
            if (A2DOApplication.getDAO() != null) {
                Collection<Task> children = A2DOApplication.getDAO().getSubTasks(getId());
                if (children != null) {
                    sb.append("------\n");
                }

                int index = 1;
                for (Task subTask : children) {
                    String taskPrio = "";
                    switch (subTask.getPriority()) {
                        case 1:
                            taskPrio = "(!) ";
                            break;
                        case 2:
                            taskPrio = "(!!) ";
                            break;
                        case 3:
                            taskPrio = "(!!!) ";
                            break;
                    }

                    // A completed subtask shows "✓", plus "✮" if starred, with its completion
                    // date. An open subtask with a due date shows "✮" if starred, plus the due
                    // date. An open subtask without a due date shows only its number, priority and
                    // title, with no star.
                    if (subTask.isCompleted()) {
                        if (subTask.isStarred()) {
                            sb.append(" " + index + ". " + "✓ ✮ " + taskPrio + subTask.getTitle() + " (completed: " + subTask.getFormattedStringToDisplay(DateType.COMPLETION_DATE, DateFormatType.LONG_EXACT_DATE, 0) + ")\n");
                        } else {
                            sb.append(" " + index + ". " + "✓ " + taskPrio + subTask.getTitle() + " (completed: " + subTask.getFormattedStringToDisplay(DateType.COMPLETION_DATE, DateFormatType.LONG_EXACT_DATE, 0) + ")\n");
                        }
                    } else {
                        if (!TimeUtils.isEmptyDate(subTask.getDueDate())) {
                            if (subTask.isStarred()) {
                                sb.append(" " + index + ". " + "✮ " + taskPrio + subTask.getTitle() + " (due: " + subTask.getFormattedStringToDisplay(DateType.DUE_DATE, DateFormatType.LONG_EXACT_DATE, 0) + ")\n");
                            } else {
                                sb.append(" " + index + ". " + taskPrio + subTask.getTitle() + " (due: " + subTask.getFormattedStringToDisplay(DateType.DUE_DATE, DateFormatType.LONG_EXACT_DATE, 0) + ")\n");
                            }
                        } else {
                            sb.append(" " + index + ". " + taskPrio + subTask.getTitle() + "\n");
                        }
                    }
                    index++;
                }
            }
        }

        return sb.toString();
    }

    public String toURL() {
        return String.format("2do://task#%s", getId());
    }

    /**
     * Writes the field directly rather than calling setNotes, so no column is marked and
     * doesHaveNotes and the preview keep their old values.
     */
    public void turnIntoStub() {
        isStub = true;
        notes = "";
    }

    /**
     * Applies only when the alarm belongs to this task and an equal alarm is in the cached list.
     * Its fields are copied onto that cached instance, which is flagged dirty. Saving is skipped
     * for temporary tasks, both alarm counts are recomputed, and column "1" is marked.
     */
    public synchronized void updateAlarm(@NonNull Alarm alarm, @NonNull EntityManager entityManager) {
        if ((alarm.getTaskId().equals(getId())) && (getAlarmsAsArray().contains(alarm))) {
            Alarm existingAlm = getAlarmsAsArray().get(getAlarmsAsArray().indexOf(alarm));
            existingAlm.setNextAlarmTime(alarm.getNextAlarmTime());
            existingAlm.setRelativeToDueTime(alarm.isRelativeToDueTime());
            existingAlm.setAuto(alarm.isAuto());
            existingAlm.setAlarmType(alarm.getAlarmType());
            existingAlm.setSnooze(alarm.isSnooze());
            existingAlm.dirty = true;

            if (!isTemporary())
                entityManager.save(alarm);

            setDynAlarmCount(getAlarmsAsArray().size());
            setActiveDynAlarmCount(countActiveAlarms(false));
            markDBColumnAsModified("1");
        }
    }

    /**
     * Moves each alarm by the whole-day difference between the old and new due dates while keeping
     * its local wall-clock time in the task's zone. Example: an old due date of Monday and a new
     * one of Thursday give dayInterval 3, so a Tuesday 09:00 alarm becomes Friday 09:00.
     * Reapplying the LocalTime keeps 09:00 even across a daylight-saving change.
     */
    public synchronized void updateAlarmsForRepeatingTask(long oldDueDate, long newDueDate) {
        // A repeat with no due date, or a task with no alarms, leaves every alarm unchanged.
        if (TimeUtils.isEmptyDate(newDueDate)) return;

        if (getAlarmsAsArray().size() == 0) return;

        int dayInterval = TimeUtils.daysBetween(oldDueDate, newDueDate);

        for (Alarm a : getAlarmsAsArray()) {
            // skip deleted alarms and alarms without a real alarm time
            if (a.isDeleted() || (a.getNextAlarmTime() <= 63072000000L)) continue;

            LocalTime al = TimeUtils.getLocalTime(a.getNextAlarmTime(), getDynTimeZone());
            long al2Date = TimeUtils.addDays(dayInterval, a.getNextAlarmTime(), getDynTimeZone());
            al2Date = TimeUtils.withTime(al2Date, al, getDynTimeZone());

            a.setNextAlarmTime(al2Date);
            // Each shifted alarm is saved through the application DAO's entity manager unless the
            // task is temporary, in which case it is changed in memory only.
            if (!isTemporary())
                A2DOApplication.getDAO().getEntityManager().save(a);
        }
    }
}
