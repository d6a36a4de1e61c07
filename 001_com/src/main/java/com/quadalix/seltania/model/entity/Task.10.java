/*
 * Defines the task entity stored in the TASKS table, along with transient state used only for
 * display. Setters for mapped columns compare the old and new value and call
 * markDBColumnAsModified with a column key only when the value changes, so assigning the same
 * value marks nothing. The string setters for CalDAV fields and locations skip that comparison
 * while isInitializing() is true. setFromCalDAVMetaData and setMetaFromString fill many fields
 * from sync data, adopt a server UID for non-zero task types, and resolve the parent task through
 * the DAO. setListID and the parent handling in setMetaFromString can save other Task rows right
 * away.
 */
package com.quadalix.seltania.model.entity;

import android.text.TextUtils;
import com.quadalix.PLISTParser.type.NSMutableDictionary;
import com.quadalix.SORM.CustomInflatable;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.converter.TaskParcelConverter;
import com.quadalix.seltania.svc.AlertsManager;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.sync.caldav.kit.DavTask;
import com.quadalix.seltania.sync.toodledo.v2.util.ToodledoTimeUtils;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.LocationsUtil;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.TimeUtils;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * The entity allows inheritance and full-text support and requests incremental saves only, so
 * column setters must mark what they change for it to be written. The custom parcel converter
 * decides what crosses a Parcel.
 */
@Entity(table="TASKS", inheritance=true, fulltextSupport=true,requiresIncrementalSaveOnly=true)
@Parcel(converter= TaskParcelConverter.class)
public class Task extends AbstractSyncableObject implements Serializable, CustomInflatable {

    // Task Fields.

    @Column(name="TASK_ID",isUnique=true, isNullable=false)
    @Index(unique=true, name="IDX_TASK_ID")
    public String id = "";

    /**
     * Compared null-aware in setListID, so this field may hold null even though it starts as an
     * empty string.
     */
    @Column(name="TASK_CALENDAR_ID")
    @Index(name="IDX_TASK_CAL_ID")
    public String taskListID = "";

    /**
     * An empty value means the task has no parent. The importers clear it back to an empty string
     * when the referenced parent cannot be found locally.
     */
    @Column(name="TASK_PARENT")
    @Index(name="IDX_TASK_PARENT")
    public String parentTaskID = "";

    /**
     * Starts at the same sentinel value this class assigns to start, due and recurrence-end dates
     * when they are cleared.
     */
    @Column(name="TASK_CREATION_DATE")
    public long creationDate = 6406192800000L;

    /**
     * Starts at 999999, the same value setMetaFromString writes when it resets the due time under
     * a parent of type 1.
     */
    @Column(name="TASK_DUE_TIME")
    public int dueTime = 999999;

    @Column(name="TASK_DONE")
    @Index(name="IDX_TASK_DONE")
    public boolean completed = false;

    @Column(name="TASK_DONE_DATE")
    public long completionDate = 0;

    @Column(name="TASK_DELETED")
    @Index(name="IDX_TASK_DELETED")
    public boolean deleted = false;

    @Column(name="TASK_CAN_BE_RESTOTRED")
    public boolean canBeRestored = false;

    @Column(name="TASK_DISPORDER",defaultValue = "0")
    public int displayOrder = 0;

    @Column(name="TASK_TYPE_INT",defaultValue = "0")
    @Index(name="IDX_TASK_TYPE_INT")
    public int taskType = 0;

    @Column(name="TASK_HAS_IMAGE", defaultValue = "0")
    public boolean imageAttached = false;

    @Column(name = "TASK_BIRTHDAY", defaultValue = "0")
    public boolean birthday = false;

    @Column(name="TASK_LAST_UID")
    public String lastUID = "";

    @Column(name="TASK_CALDAV_ID")
    public String caldavId = "";

    @Column(name="TASK_CALDAV_ETAG")
    public String caldavETag = "";

    @Column(name="TASK_CALDAV_STARRED_CHANGED")
    public boolean caldavStarredChanged = false;

    @Column(name="TASK_IS_EXPANDED", defaultValue = "0")
    public boolean expanded;

    @Column(name="TASK_LOCATIONS_ALERT_TYPE", defaultValue = "0")
    public int locationAlertType;

    @Column(name="TASK_LOCATIONS")
    public String locations;

    /**
     * Written through setLocationsCount, which assigns without marking. setLocations recomputes it
     * whenever the locations text changes outside initialization.
     */
    @Column(name="TASK_LOCATIONS_COUNT")
    public int locationsCount;

    /**
     * The list's color components, kept per task for display. Being transient, they are not part
     * of Java serialization.
     */
    private transient int listColorR, listColorG, listColorB;

    public void setBatchSelected(boolean batchSelected) {
        this.batchSelected = batchSelected;
    }

    public void setBirthday(boolean birthday) {
        // As in the other boolean setters, the column is marked only on an actual change. For
        // example, setting false when the field is already false is a no-op.
        if (this.birthday!=birthday) {
            this.birthday = birthday;
            markDBColumnAsModified("25");
        }
    }

    public void setCaldavETag(String caldavETag) {
        // Outside initialization, two empty values or two non-empty values equal ignoring case
        // count as unchanged and return early. During initialization, the value is always assigned
        // and marked.
        if (!isInitializing())
            if ((TextUtils.isEmpty(caldavETag) && TextUtils.isEmpty(this.caldavETag)) ||
                    (!TextUtils.isEmpty(caldavETag) && !TextUtils.isEmpty(this.caldavETag) && caldavETag.equalsIgnoreCase(this.caldavETag)))
                return;

        this.caldavETag = caldavETag;
        markDBColumnAsModified("21");
    }

    public void setCaldavId(String caldavId) {
        if (!isInitializing())
            if ((TextUtils.isEmpty(caldavId) && TextUtils.isEmpty(this.caldavId)) ||
                    (!TextUtils.isEmpty(caldavId) && !TextUtils.isEmpty(this.caldavId) && caldavId.equalsIgnoreCase(this.caldavId)))
                return;

        this.caldavId = caldavId;
        markDBColumnAsModified("20");
    }

    public void setCaldavParentTaskId(String dynCaldavParentTaskId) {
        this.dynCaldavParentTaskId = dynCaldavParentTaskId;
    }

    public void setCaldavStarredChanged(boolean caldavStarredChanged) {
        if (this.caldavStarredChanged!=caldavStarredChanged) {
            this.caldavStarredChanged = caldavStarredChanged;
            markDBColumnAsModified("45");
        }
    }

    public void setCanBeRestored(boolean canBeRestored) {
        if (this.canBeRestored!=canBeRestored) {
            this.canBeRestored = canBeRestored;
            markDBColumnAsModified("44");
        }
    }

    /**
     * Uses the same column key as setCompletionDate.
     */
    public void setCompleted(boolean completed) {
        if (this.completed != completed) {
            this.completed = completed;
            markDBColumnAsModified("12");
        }
    }

    public void setCompletionDate(long completionDate) {
        if ((this.completionDate != completionDate)) {
            this.completionDate = completionDate;
            // Clears the cached formatted-date strings so that stale text is not shown after the
            // date changes.
            hashMapFormattedDates.clear();
            markDBColumnAsModified("12");
        }
    }

    public void setCreationDate(long creationDate) {
        if (this.creationDate != creationDate) {
            this.creationDate = creationDate;
            markDBColumnAsModified("47");
        }
    }

    public void setDeleted(boolean deleted) {
        if (this.deleted!=deleted) {
            this.deleted = deleted;
            markDBColumnAsModified("48");
        }
    }

    public void setDictUnsavedAttachmentUIDs(HashMap<String, String> dictUnsavedAttachmentUIDs) {
        this.dictUnsavedAttachmentUIDs = dictUnsavedAttachmentUIDs;
    }

    /**
     * A transient map from String to String, supplied by callers through
     * setDictUnsavedAttachmentUIDs and never read in this file.
     */
    private transient HashMap<String, String> dictUnsavedAttachmentUIDs;

    public void setDisplayOrder(int displayOrder) {
        if (this.displayOrder != displayOrder) {
            this.displayOrder = displayOrder;
            markDBColumnAsModified("31");
        }
    }

    public void setDoesHaveNotes(boolean doesHaveNotes) {
        this.doesHaveNotes = doesHaveNotes;
    }

    public void setDueDate(long dueDate) {
        // Delegates with false as the second argument. That overload is defined outside this file.
        setDueDate(dueDate, false);
    }

    public void setDueTime(int dueTime) {
        if (this.dueTime != dueTime) {
            this.dueTime = dueTime;
            // Due-time changes also clear the cached formatted dates, because the displayed text
            // depends on the time.
            hashMapFormattedDates.clear();
            markDBColumnAsModified("26");
        }
    }
    public void setDynActiveAlarmCount(int dynActiveAlarmCount) {
        this.dynActiveAlarmCount = dynActiveAlarmCount;
    }

    public void setDynAlarmCount(int dynAlarmCount) {
        this.dynAlarmCount = dynAlarmCount;
    }

    public void setDynChildDoneTaskCount(int dynChildDoneTaskCount) {
        this.dynChildDoneTaskCount = dynChildDoneTaskCount;
    }

    public void setDynChildEarliestDueDate(long dynChildEarliestDueDate) {
        this.dynChildEarliestDueDate = dynChildEarliestDueDate;
    }

    public void setDynChildEarliestDueTime(int dynChildEarliestDueTime) {
        this.dynChildEarliestDueTime = dynChildEarliestDueTime;
    }

    public void setDynChildEarliestDuration(long dynChildEarliestDuration) {
        this.dynChildEarliestDuration = dynChildEarliestDuration;
    }

    public void setDynChildEarliestStartDate(long dynChildEarliestStartDate) {
        this.dynChildEarliestStartDate = dynChildEarliestStartDate;
    }

    public void setDynChildOverdueTaskCount(int dynChildOverdueTaskCount) {
        this.dynChildOverdueTaskCount = dynChildOverdueTaskCount;
    }

    public void setDynChildPausedTaskCount(int dynChildPausedTaskCount) {
        this.dynChildPausedTaskCount = dynChildPausedTaskCount;
    }

    public void setDynChildScheduledTaskCount(int dynChildScheduledTaskCount) {
        this.dynChildScheduledTaskCount = dynChildScheduledTaskCount;
    }

    public void setDynChildTaskCount(int dynChildTaskCount) {
        this.dynChildTaskCount = dynChildTaskCount;
    }

    public void setDynExtendedPriorityBarOpen(boolean dynExtendedPriorityBarOpen) {
        this.dynExtendedPriorityBarOpen = dynExtendedPriorityBarOpen;
    }

    public void setDynHasAtleastOneHeldTag(boolean dynHasAtleastOneHeldTag) {
        this.dynHasAtleastOneHeldTag = dynHasAtleastOneHeldTag;
    }

    public void setDynListIsInbox(boolean dynCalIsInbox) {
        this.dynCalIsInbox = dynCalIsInbox;
    }

    public void setDynListIsPasswordProtected(boolean dynCalIsPasswordProtected) {
        this.dynCalIsPasswordProtected = dynCalIsPasswordProtected;
    }

    public void setDynListTitle(String dynListTitle) {
        this.dynListTitle = dynListTitle;
        // Normalizes null to an empty string, so readers of dynListTitle never see null.
        if (dynListTitle==null)
            this.dynListTitle = "";
    }

    public void setDynNotesPreview(String notes) {
        if (notes==null)
            notes = "";

        // Truncates to the resource-defined preview size. For example, with a size of 100, a
        // 250-character note keeps its first 100 characters and a 60-character note is stored
        // whole.
        if (notes.length()>A2DOApplication.getAppContext().getResources().getInteger(R.integer.note_preview_size))
            this.dynNotesPreview = notes.substring(0, A2DOApplication.getAppContext().getResources().getInteger(R.integer.note_preview_size));
        else
            this.dynNotesPreview = notes;

        // Any new preview resets the markdown check flag, so the markdown check runs again on the
        // new text.
        this.dynDidCheckForMarkdownOnce = false;
    }

    public void setDynParentHasAtleastOneHeldTag(boolean dynParentHasAtleastOneHeldTag) {
        this.dynParentHasAtleastOneHeldTag = dynParentHasAtleastOneHeldTag;
    }

    public void setDynParentStartDate(long dynParentStartDate) {
        this.dynParentStartDate = dynParentStartDate;
    }

    public void setDynParentTitle(String parentTitle) {
        // Stores an empty string for null, matching setDynListTitle.
        this.dynParentTitle = parentTitle != null ? parentTitle : "" ;
    }

    public void setDynParentType(int dynParentType) {
        this.dynParentType = dynParentType;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setFromCalDAVMetaData(DavTask.XPropMetaData metaData) {
        // Set everything possible...
        setTaskType(metaData.getTaskType());
        // Only tasks with a non-zero type take their id from the server UID. Tasks of type 0 keep
        // their local id.
        if (taskType != 0) {
            String newUID = null;
            try {
                // Any exception while reading the UID is swallowed, which leaves newUID null so
                // the id stays unchanged.
                if (!TextUtils.isEmpty(metaData.getUid()))
                    newUID = metaData.getUid();
            } catch (Exception e) {
            }

            if (newUID != null) {
                if (!id.equals(newUID)) {
                    // The warning is logged only when syncStatus is not 1. The id is replaced in
                    // either case.
                    if (!id.equals(newUID))
                        if (syncStatus != 1)
                            Log.logInfo("SYNC", " WARNING - TASK '" + getTitle() + "' (Type: " + getTaskType() + ") UID WILL CHANGE FROM '" + id + "' TO '" + newUID + "'");

                    setId(newUID);
                }
            }
        }

        // An empty or missing Outlook UID clears the stored value instead of keeping the old one.
        if (!TextUtils.isEmpty(metaData.getOutlookUid()))
            setOutlookId(metaData.getOutlookUid());
        else
            setOutlookId("");

        // Prefers the local start value, given in seconds and scaled by 1000 to milliseconds, then
        // the zoned value converted with the task's time zone, and otherwise falls back to the
        // unset sentinel. For example, a local value of 1700000000 becomes 1700000000000.
        if (!TimeUtils.isUnset(metaData.getStartDateLocal()))
            setStartDate(metaData.getStartDateLocal() * 1000L);
        else if (!TimeUtils.isUnset(metaData.getStartDate()))
            setStartDate(TimeUtils.toDateTime(getDynTimeZone(), metaData.getStartDate(), true));
        else
            setStartDate(6406192800000L);

        setDisplayOrder(metaData.getDisplayOrder());
        setTaskDuration(metaData.getTaskDuration());
        setDueTime(metaData.getDueTime());
        setActionType(metaData.getActionType());
        setActionValue(metaData.getActionValue());
        setTags(metaData.getTags());
        setLocations(metaData.getLocations());
        setExpanded(metaData.getExpandedToShowChildProjects()!=0);
        setStarred(metaData.getStarred()!=0);

        if (!TextUtils.isEmpty(metaData.getRuid()))
            setRecurrenceUid(metaData.getRuid());
        else
            setRecurrenceUid("");

        setRecurrenceType(metaData.getRecurrenceType());
        setRecurrenceValue(metaData.getRecurrenceValue());
        setRecurrenceFrom(metaData.getRecurrenceFrom());
        setRecurrenceEnds(metaData.getRecurrenceEndType());
        setRecurrenceRepetitions(metaData.getRecurrenceEndRepetitions());
        setRecurrenceRepetitionsOrig(metaData.getRecurrenceEndRepetitionsOrig());
        setStartdaydelay(metaData.getStartDayDelay());

        // Resolves the recurrence end date with the same three-way precedence as the start date
        // above.
        if (!TimeUtils.isUnset(metaData.getRecurrenceEndDateLocal()))
            setRecurrenceEndDate(metaData.getRecurrenceEndDateLocal() * 1000L);
        else if (!TimeUtils.isUnset(metaData.getRecurrenceEndDate()))
            setRecurrenceEndDate(TimeUtils.toDateTime(getDynTimeZone(), metaData.getRecurrenceEndDate(), true));
        else
            setRecurrenceEndDate(6406192800000L);

        String parentUID = metaData.getParentUid();

        // A parent is applied only to type-0 tasks. For other types, parentTaskID is left as it
        // was.
        if (!TextUtils.isEmpty(parentUID) && (getTaskType() == 0)) {
            // Parent UID is available locally?
            setParentTaskID(parentUID);

            // isSubTask is evaluated after setParentTaskID, so it reflects the newly assigned
            // parent.
            if (isSubTask()) {
                // The parent must already exist locally. Otherwise the link is dropped, and the
                // cached parent start date and type are reset to their defaults.
                Task parentTask = A2DOApplication.getTodoDAO().getTask(getParentTaskID(), false, false);
                if (parentTask == null) {
                    if (AppTools.isAppDebuggable())
                        Log.logWarning("CalDAVSyncHelper", "Parent UID was supplied for '"+ getTitle() +"' but NOT found locally, nilling out: "+getParentTaskID());

                    setParentTaskID("");
                    setDynParentStartDate(6406192800000L);
                    setDynParentType(0);
                } else {
                    // Copies the parent's start date and type into the transient dyn fields for
                    // use while the task is displayed.
                    setDynParentStartDate(parentTask.getStartDate());
                    setDynParentType(parentTask.getTaskType());
                }
            }
        }
    }

    @Override
    public void setFromSyncableProperties(NSMutableDictionary dict, TodoDAO dao) {
        setFromSyncableProperties(dict, false, dao);
    }

    public void setId(String id) {
        // Unlike most setters, this always marks the column, even when the id is unchanged.
        this.id = id;
        markDBColumnAsModified("15");
    }

    public void setImageAttached(boolean imageAttached) {
        if (this.imageAttached!=imageAttached) {
            this.imageAttached = imageAttached;
            markDBColumnAsModified("30");
        }
    }

    public void setLastUID(String lastUID) {
        this.lastUID = lastUID;
    }

    public void setListColorB(int listColorB) {
        this.listColorB = listColorB;
    }

    public void setListColorG(int listColorG) {
        this.listColorG = listColorG;
    }

    public void setListColorR(int listColorR) {
        this.listColorR = listColorR;
    }

    public void setListID(String listID, boolean updateChildren) {
        // Detects a change while treating null as a distinct value. For example, going from null
        // to "A", from "A" to null, or from "A" to "B" all count as changes, while null to null
        // does not.
        if (((this.taskListID == null) && (listID != null)) ||
                ((this.taskListID!=null)&&(listID==null)) ||
                ((this.taskListID!=null) && (listID!=null) && (!this.taskListID.equals(listID)))) {
            // A list change invalidates the cached editability result and makes the task editable
            // again until it is re-checked.
            this.dynCheckedEditable = false;
            this.dynIsTaskEditable = true;

            // Keep the previous list to decide whether the children move along.
            String prevList = this.taskListID;
            this.taskListID = listID;
            // Children move with the task only when asked to, when both the old and new list ids
            // are non-empty, and when the task is not temporary. Moving from or to an empty list
            // leaves the subtasks where they are.
            if (updateChildren && !TextUtils.isEmpty(listID) && !TextUtils.isEmpty(prevList) && !isTemporary()) {
                for (Task t : A2DOApplication.getTodoDAO().getSubTasks(this)) {
                    t.setTaskListID(taskListID);
                    // Each subtask is saved immediately to the DAO's database, independently of
                    // when this task itself is saved.
                    t.save(A2DOApplication.getTodoDAO().getDatabase());
                }
            }
            // Marked after the children are handled, so the list column is flagged once per actual
            // change.
            markDBColumnAsModified("2");
        }
    }

    public void setLocationAlertType(int locationAlertType) {
        if (locationAlertType!=this.locationAlertType) {
            this.locationAlertType = locationAlertType;
            markDBColumnAsModified("36");
        }
    }

    public void setLocations(String locations) {
        // Uses the same empty-or-case-insensitive-equal early return as the CalDAV setters, and
        // this check is also skipped during initialization.
        if (!isInitializing())
            if ((TextUtils.isEmpty(locations) && TextUtils.isEmpty(this.locations)) ||
                    (!TextUtils.isEmpty(locations) && !TextUtils.isEmpty(this.locations) && locations.equalsIgnoreCase(this.locations)))
                return;

        this.locations = locations;

        if (!isInitializing()) {
            // The count is derived from the new text and the cached Location list is rebuilt only
            // if it already exists. Neither happens during initialization.
            setLocationsCount(LocationsUtil.countLocations(this.locations));

            if (this.arrLocationsAsArray!=null)
                getDynLocationsAsArray(true);
        }


        markDBColumnAsModified("7");
    }

    public void setLocationsCount(int locationsCount) {
        this.locationsCount = locationsCount;
    }

    public void setMetaFromString(String metaString, TodoDAO dao) {
        // Null or empty input is ignored and changes nothing.
        if (metaString==null || metaString.length()==0)
            return;

        JSONObject jsonMeta;
        try {
            // Text that does not parse as a JSON object is treated as not being metadata, and the
            // method returns without touching the task.
            jsonMeta = new JSONObject(metaString);
        } catch (Exception e) {
            // if can't create from string, then it's not meta data.
            return;
        }
        if (jsonMeta.length()>0) {
            // An empty object such as {} changes nothing. Any non-empty object marks the task
            // dirty before its fields are applied.
            setDirty();

            // Each key is read in its own try block, so one malformed value does not stop the
            // rest. Missing keys reset most fields to 0.
            try {
                // The task type is applied before the "u" and "up" handling below, both of which
                // branch on this.taskType.
                setTaskType(jsonMeta.has("tt") ? jsonMeta.getInt("tt"):0);
            } catch (Exception e) {
                e.printStackTrace();
                setTaskType(0);
            }

            try {
                setRecurrenceRepetitions(jsonMeta.has("rr")? jsonMeta.getInt("rr"):0);
            } catch (Exception e) {
                e.printStackTrace();
                setRecurrenceRepetitions(0);
            }

            try {
                setRecurrenceRepetitionsOrig(jsonMeta.has("ro")? jsonMeta.getInt("ro"):0);
            } catch (Exception e) {
                e.printStackTrace();
                setRecurrenceRepetitionsOrig(0);
            }

            try {
                long recurDate = 0;
                if (jsonMeta.has("rd")) {
                    // The "rd" value is turned into milliseconds by ToodledoTimeUtils.toMillis and
                    // then converted with the task's time zone. A missing key stores 0, not the
                    // unset sentinel that the CalDAV path uses.
                    recurDate = TimeUtils.toDateTime(getDynTimeZone(), ToodledoTimeUtils.toMillis(jsonMeta.getInt("rd")));
                }
                setRecurrenceEndDate(recurDate);
            } catch (Exception e) {
                e.printStackTrace();
                setRecurrenceEndDate(0);
            }

            try {
                setRecurrenceEnds(jsonMeta.has("rt")? jsonMeta.getInt("rt"):0);
            } catch (Exception e) {
                e.printStackTrace();
                setRecurrenceEnds(0);
            }


            try {
                // On a parse failure, the display order keeps its previous value, because the
                // catch block does not reset it.
                setDisplayOrder(jsonMeta.has("m") ? jsonMeta.getInt("m") : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                setTaskDuration(jsonMeta.has("du") ? jsonMeta.getInt("du") : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String id = null;
            if (this.taskType != 0) {
                try {
                    id = jsonMeta.has("u")?jsonMeta.getString("u"):null;
                } catch (Exception e) {
                    id = null;
                }

                // The same UID adoption as in the CalDAV path: it applies only to non-zero types
                // and logs a warning unless syncStatus is 1.
                if (id != null) {
                    if (!this.id.equals(id)) {
                        if (!this.id.equals(id))
                            if (syncStatus != 1)
                                Log.logInfo("SYNC", " WARNING - TASK '"+getTitle() +"' (Type: " + getTaskType() + ") UID WILL CHANGE FROM '" + this.id + "' TO '" + id + "'");

                        setId(id);
                    }
                }
            }

            String parentUID = null;
            Task parentTask;
            // The action type defaults to -1 when the key is missing or unreadable.
            int actionType = -1;
            try {
                actionType = jsonMeta.has("at")?jsonMeta.getInt("at"):-1;
            } catch (Exception e) {
                e.printStackTrace();
            }

            setActionType(actionType);


            try {
                // A missing "av" key passes null to setActionValue, while a read error passes an
                // empty string.
                setActionValue(jsonMeta.has("av")? jsonMeta.getString("av"):null);
            } catch (Exception e) {
                e.printStackTrace();
                setActionValue("");
            }

            String ourl = null;
            try {
                ourl = jsonMeta.has("ur")?jsonMeta.getString("ur"):null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The URL is only ever set, never cleared: an absent "ur" key keeps the current URL.
            if (ourl!=null)
                setUrl(ourl);

            try {
                parentUID = jsonMeta.has("up")?jsonMeta.getString("up"):null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With a parent UID and a type-0 task, the parent link is replaced. Without a parent
            // UID, the existing link is only checked to confirm the parent still exists.
            if ((parentUID != null)&&(this.taskType == 0)) {
                setParentTaskID(parentUID);

                if ((this.parentTaskID!=null)&&(this.parentTaskID.length()>0)) {
                    parentTask = dao.getTaskById(this.parentTaskID);
                    // A missing parent clears the link and resets the transient parent type, title
                    // and start date.
                    if (parentTask == null) {
                        setParentTaskID("");
                        setDynParentType(0);
                        setDynParentTitle("");
                        setDynParentStartDate(6406192800000L);
                    } else {
                        // Under a parent of type 1, the child's due date, due time and start date
                        // are all reset to their unset values.
                        if (parentTask.getTaskType() == 1) {
                            // Reset the Due Date.
                            setDueDate(6406192800000L);
                            setDueTime(999999);
                            setStartDate(6406192800000L);
                        } else if (parentTask.getTaskType() == 0) {
                            // A type-0 parent gains a child here, so it is promoted to type 2 and
                            // saved at once. The dyn fields below then read type 2.
                            parentTask.setTaskType(2);
                            parentTask.save(A2DOApplication.getTodoDAO().getDatabase());
                        }

                        this.dynParentType = parentTask.getTaskType();
                        this.dynParentStartDate = parentTask.getStartDate();
                    }
                }
            } else if (((this.parentTaskID!=null)&&(this.parentTaskID.length()>0))) {
                parentTask = dao.getTaskById(this.parentTaskID);

                // Only removes a link whose parent is gone. A parent that is still present is left
                // as it is.
                if (parentTask == null) {
                    setParentTaskID("");
                    setDynParentType(0);
                    setDynParentTitle("");
                    setDynParentStartDate(6406192800000L);
                }
            }

            try {
                int skipAlarms;
                if (jsonMeta.has("sa")) {
                    try {
                        skipAlarms = jsonMeta.getInt("sa");
                    } catch (Exception e) {
                        skipAlarms = 0;
                    }
                } else
                    skipAlarms = 0;
                // A non-zero "sa", including one that cannot be read as an int and falls back to
                // 0, controls this: any non-zero value leaves the alarms untouched.
                if (skipAlarms == 0) {
                    if (jsonMeta.has("a")) {
                        try {
                            JSONArray taskAlarms = jsonMeta.getJSONArray("a");
                            if ((taskAlarms != null) && (taskAlarms.length() > 0)) {
                                // Existing alarms are deleted only when the incoming array is
                                // non-empty, so a missing or empty "a" key keeps the current
                                // alarms.
                                AlertsManager.deleteAllAlarmsForTask(this, true, false);

                                // Each alarm entry is rebuilt in its own try block, so a bad entry
                                // is logged and skipped. For example, with three entries where the
                                // second fails, the first and third are still added.
                                for (int a = 0; a < taskAlarms.length(); a++) {
                                    try {
                                        JSONObject jsonAlarmMeta = taskAlarms.getJSONObject(a);
                                        if (jsonAlarmMeta != null && jsonAlarmMeta.length() > 0) {
                                            Alarm alarm = new Alarm();
                                            alarm.fillDetailsFrom(jsonAlarmMeta);
                                            // Uses getId() after any UID adoption above, so the
                                            // new alarms attach to the id the task now has.
                                            alarm.setTaskId(this.getId());
                                            addAlarm(alarm);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.logError("SYNC", "Trying to get alarm object: " + e.toString());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Volatile, so a value written by setBatchSelected on one thread is visible to reads on
     * others.
     */
    private transient volatile boolean batchSelected;

    /**
     * Cleared together with the flag below on every list change, which forces editability to be
     * re-evaluated.
     */
    private transient boolean dynCheckedEditable;
    private transient boolean dynIsTaskEditable = true;

    /**
     * Holds the truncated preview written by setDynNotesPreview.
     */
    private transient CharSequence dynNotesPreview;

    transient private String dynListTitle;
    transient private boolean dynCalIsInbox;
    transient private boolean dynCalIsPasswordProtected;
    transient private int dynActiveAlarmCount = 0;
    transient private int dynAlarmCount = 0;
    transient private int dynChildDoneTaskCount = 0;
    transient private int dynChildOverdueTaskCount = 0;
    transient private int dynChildPausedTaskCount = 0;
    transient private int dynChildScheduledTaskCount = 0;
    transient private int dynChildTaskCount = 0;
    transient private long dynChildEarliestDueDate = 0;
    /**
     * Starts at 999999, the same value that dueTime starts with.
     */
    transient private int dynChildEarliestDueTime = 999999;
    transient private long dynChildEarliestStartDate = 0;
    transient private long dynChildEarliestDuration = 0;
    transient private boolean dynExtendedPriorityBarOpen;
    transient private boolean dynHasAtleastOneHeldTag;
    transient private boolean dynParentHasAtleastOneHeldTag;
    transient private String dynParentTitle;
    transient private int dynParentType;
    /**
     * Starts at the unset sentinel, and the importers reset it to that value when a parent link is
     * dropped.
     */
    transient private long dynParentStartDate = 6406192800000L;
    private transient String dynCaldavParentTaskId;

    private transient boolean doesHaveNotes;

    /**
     * Reset to false each time a new notes preview is set.
     */
    transient private boolean dynDidCheckForMarkdownOnce = false;

    /**
     * Built lazily. setLocations rebuilds it only if it was already built.
     */
    transient private List<Location> arrLocationsAsArray;

    /**
     * Cache of formatted date strings, cleared whenever the completion date or due time changes.
     */
    transient private HashMap<String, String> hashMapFormattedDates = new HashMap<>();
}
