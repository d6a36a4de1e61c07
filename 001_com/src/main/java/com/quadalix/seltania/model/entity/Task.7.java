/*
 * Represents a task row in the TASKS table, with full-text indexing on title and url. Most string
 * getters turn a stored null into an empty string, so callers never receive null from them. For
 * sync, getSyncablePropertiesForWebDAVWithOP wraps the inherited syncable property dictionary
 * together with identifying metadata, and adds the task's live alarms. The audio and picture
 * getters take one of two paths: a temporary task reads file paths from its unsaved-attachment
 * map, while a saved task runs a raw SQL lookup by task id.
 */
package com.quadalix.seltania.model.entity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.quadalix.PLISTParser.type.NSMutableArray;
import com.quadalix.PLISTParser.type.NSMutableDictionary;
import com.quadalix.PLISTParser.type.NSString;
import com.quadalix.SORM.CustomInflatable;
import com.quadalix.SORM.EntityManager;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.FulltextIndexed;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.SORM.core.query.RawQuery;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.converter.TaskParcelConverter;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileContents;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileMetaData;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.parceler.Parcel;

@Entity(table = "TASKS", inheritance = true, fulltextSupport = true, requiresIncrementalSaveOnly = true)
@Parcel(converter = TaskParcelConverter.class)
public class Task extends AbstractSyncableObject implements Serializable, CustomInflatable {

    /**
     * The id must be present and unique. hashCode is derived from it alone, so changing the id of
     * a task already held in a hashed collection would leave the task under the wrong bucket.
     */
    @Column(name = "TASK_ID", isNullable = false, isUnique = true)
    @Index(name = "IDX_TASK_ID", unique = true)
    public String           id = "";

    @Column(name = "TASK_CALENDAR_ID")
    @Index(name = "IDX_TASK_CAL_ID")
    public String           taskListID = "";

    @Column(name = "TASK_TAGS")
    public String           tags;

    @Column(name = "TASK_TAGS_COUNT")
    public int              tagsCount;

    @Column(name = "TASK_TITLE")
    @FulltextIndexed
    public String           title = "";

    @Column(name = "TASK_WEBDAV_REV")
    public String           webDavRev = "";

    @Column(name = "TASK_TYPE_INT", defaultValue = "0")
    @Index(name = "IDX_TASK_TYPE_INT")
    public int              taskType = 0;

    @Column(name = "TASK_TOODLEDO_ID")
    public String           toodledoId = "";

    @Column(name = "TASK_PARENT_ID")
    public String           toodledoParentId = "";

    @Column(name = "TASK_TOODLEDO_LOC_ID")
    public String           toodledoLocationId = "";

    @Column(name = "TASK_URL")
    @FulltextIndexed
    public String           url = "";

    @Column(name = "TASK_TIME_ZONE_ID")
    public String           timeZoneId = "";

    @Column(name = "TASK_DURATION", defaultValue = "0")
    public int              taskDuration;

    /**
     * This flag is only read through ignoreSettingLastModified. Being transient, it is left out of
     * Java serialization.
     */
    private transient boolean shouldIgnoreSettingLastModified;

    /* Transients */

    private transient       String      tagsLower;

    /**
     * Builds the WebDAV payload for this task. The metadata carries list, parent, object and
     * operation ids plus a fixed object type, and the data holds the syncable properties, with
     * alarms added when there are any.
     */
    @Override
    public WebDAVFileContents getSyncablePropertiesForWebDAVWithOP(String opID, TodoDAO dao) {
        WebDAVFileContents fileContents = new WebDAVFileContents();
        WebDAVFileMetaData fileMetaData = new WebDAVFileMetaData();

        fileMetaData.listId = new NSString(getTaskListID());

        // Both the parent and object ids are converted with toString before being wrapped as
        // NSString values.
        fileMetaData.parentId = new NSString(getParentTaskID().toString());
        fileMetaData.objectId = new NSString(getId().toString());

        fileMetaData.operationId = new NSString(opID);
        fileMetaData.objectType = new NSString("tod");

        NSMutableDictionary dict = getSyncableProperties();

        // The "alarms" key is written only when the dynamic alarm count is positive. With a count
        // of 2 where both alarms are deleted, the key is still written, but its array is empty.
        if (getDynAlarmCount() > 0) {
            if (Log.LOGCAT_ENABLED) {
                Log.logVerbose("SYNC", "Will grab " +getDynAlarmCount() + " Alarms for this task");
            }
            NSMutableArray array = new NSMutableArray();

            ArrayList<Alarm> alarms = getAlarmsAsArray();

            for(Alarm a : alarms) {
                if (!a.isDeleted()) {
                    // Each alarm is serialized relative to the task's due time. An alarm that
                    // yields a null dictionary is left out of the array.
                    NSMutableDictionary dict1 = a.getSyncablePropertiesWithTaskDueTime(getDueTime());

                    if (dict1 != null)
                        array.add(dict1);
                }
            }

            dict.put("alarms", array);
        }
        else {
            if (Log.LOGCAT_ENABLED) {
                Log.logVerbose("SYNC", "No alarms for this task to sync");
            }
        }

        fileContents.data = dict;
        fileContents.metaData = fileMetaData;
        return fileContents;
    }

    public String getTags() {
        return tags == null ? "" : tags;
    }

    public int getTagsCount() {
        return tagsCount;
    }

    /**
     * The lowercase form is computed on the first call and kept in the transient field, so later
     * calls return the cached value.
     */
    public String getTagsLower() {
        if (tagsLower == null) {
            tagsLower = getTags().toLowerCase();
        }

        return tagsLower;
    }

    @Nullable
    public TaskAudioNote getTaskAudio() {
        // A temporary task has no saved attachment rows, so its audio file is taken from the
        // unsaved-attachment path stored under the "audio" key.
        if (isTemporary()) {
            if (getDictUnsavedAttachmentUIDs().containsKey("audio"))
                return new TaskAudioNote(this, new File(getDictUnsavedAttachmentUIDs().get("audio")));
            else
                return null;
        }
        else {
            EntityManager em = A2DOApplication.getInstance().getEntityManager();


            // LOWER is applied to both the column and the id, which makes the match
            // case-insensitive, and the id is passed through getSqlResolvedValueFrom before it is
            // concatenated. LIMIT 1 means that only the first matching note is ever returned.
            String sql = "SELECT PK, AUDIO_ID, TASK_ID, CALDAV_MANAGED_ID, AUDIO_DURATION, AUDIO_FILE_SIZE, SYNCABLE_SYNC_STATUS_INT, SYNCABLE_LAST_MODIFIED" +
                         " FROM TASK_AUDIO_NOTES" +
                         " WHERE LOWER(TASK_ID) = ".concat(RawQuery.getSqlResolvedValueFrom(getId().toLowerCase())) +
                         " LIMIT 1";

            RawQuery query = em.createSQLQuery(TaskAudioNote.class, sql);

            // A null query, or an empty or null result, falls through to the final return of null.
            if (query != null) {
                List<TaskAudioNote> taskAudios = (List<TaskAudioNote>) query.executeReadonly(false);
                if ((taskAudios != null) && (taskAudios.size() > 0)) {
                    return taskAudios.get(0);
                }
            }
        }

        return null;
    }

    public int getTaskDuration() {
        return taskDuration;
    }

    public String getTaskListID() {
        return taskListID == null? "" : taskListID;
    }

    @Nullable
    public TaskPicture getTaskPicture() {
        // This follows the same two paths as getTaskAudio, using the "picture" key and the
        // TASK_PICTURES table.
        if (isTemporary()) {
            if (getDictUnsavedAttachmentUIDs().containsKey("picture"))
                return new TaskPicture(this, new File(getDictUnsavedAttachmentUIDs().get("picture")));
            else
                return null;
        } else {
            EntityManager em = A2DOApplication.getInstance().getEntityManager();

            String sql = "SELECT PK, PICTURE_ID, TASK_ID, CALDAV_MANAGED_ID, SYNCABLE_SYNC_STATUS_INT, SYNCABLE_LAST_MODIFIED" +
                    " FROM TASK_PICTURES" +
                    " WHERE LOWER(TASK_ID) = ".concat(RawQuery.getSqlResolvedValueFrom(getId().toLowerCase())) +
                    " LIMIT 1";

            RawQuery query = em.createSQLQuery(TaskPicture.class, sql);

            if (query != null) {
                List<TaskPicture> pictures = (List<TaskPicture>) query.executeReadonly(false);
                if (pictures.size() > 0) {
                    return pictures.get(0);
                }
            }
        }
        return null;
    }

    public int getTaskType() {
        return taskType;
    }

    public String getTimeZoneId() {
        // Falls back to the default time zone when none is stored
        if (TextUtils.isEmpty(timeZoneId)) {
            // The default is written back through the setter, so this getter changes the task's
            // state, and later calls return the stored id.
            setTimeZoneId(TimeUtils.getDefaultTimeZoneId());
        }

        return timeZoneId;
    }

    @NonNull
    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getToodledoId() {
        return toodledoId == null ? "" : toodledoId;
    }

    public String getToodledoLocationId() {
        return toodledoLocationId == null ? "" : toodledoLocationId;
    }

    public String getToodledoParentId() {
        return toodledoParentId == null ? "" : toodledoParentId;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    public String getWebDavRev() {
        return webDavRev == null ? "" : webDavRev;
    }

    public boolean hasAlarm() {
        // This checks the alarm list itself, not the dynamic alarm count used during sync, and it
        // builds the list twice.
        return ((getAlarmsAsArray() != null) && (getAlarmsAsArray().size() > 0));
    }

    public boolean hasDueTime() {
        // A due time counts as present only when both the due date and the due time are set.
        return !TimeUtils.isDateUnset(getDueDate()) && !TimeUtils.isTimeUnset(getDueTime()) ;
    }

    public boolean hasStartTime() {
        // A start time counts as present only when the start date is set and is not at the start
        // of the day in the task's dynamic time zone. A start at midnight therefore returns false.
        return !TimeUtils.isDateUnset(getStartDate()) && !TimeUtils.isStartOfDay(getStartDate(), getDynTimeZone());
    }

    @Override
    public int hashCode() {
        // This matches tasks by id only, and it throws if the id field has been set to null.
        return id.hashCode();
    }

    public boolean ignoreSettingLastModified() {
        return shouldIgnoreSettingLastModified;
    }

}
