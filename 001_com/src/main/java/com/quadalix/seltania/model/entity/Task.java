/*
 * Defines the persisted task record: one public field per column of the TASKS table, plus
 * transient working state that is never stored. Three groups of string constants come first: short
 * numeric codes, one per task attribute; names for computed result columns; and lowercase keys for
 * each attribute in sync data. The two static helpers turn an older encoded tag string into a list
 * of Tag objects. The outer method splits the string into entries, and the inner one splits each
 * entry into fields. Both lock on the class, and the outer one holds that lock while it calls the
 * inner one.
 */
package com.quadalix.seltania.model.entity;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseIntArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.quadalix.PLISTParser.type.NSMutableArray;
import com.quadalix.PLISTParser.type.NSMutableDictionary;
import com.quadalix.PLISTParser.type.NSObject;
import com.quadalix.PLISTParser.type.NSString;
import com.quadalix.SORM.CustomInflatable;
import com.quadalix.SORM.EntityManager;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.FulltextIndexed;
import com.quadalix.SORM.annotations.Id;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.SORM.annotations.PostCreate;
import com.quadalix.SORM.annotations.PostLoad;
import com.quadalix.SORM.annotations.PostSave;
import com.quadalix.SORM.annotations.PreCreate;
import com.quadalix.SORM.annotations.PreDelete;
import com.quadalix.SORM.annotations.PreLoad;
import com.quadalix.SORM.annotations.PreSave;
import com.quadalix.SORM.core.meta.EntityMetadata;
import com.quadalix.SORM.core.query.RawQuery;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.converter.TaskParcelConverter;
import com.quadalix.seltania.model.types.ActionType;
import com.quadalix.seltania.model.types.DateFormatType;
import com.quadalix.seltania.model.types.DateType;
import com.quadalix.seltania.model.types.RecurrenceEnd;
import com.quadalix.seltania.model.types.RecurrenceFrom;
import com.quadalix.seltania.model.types.RecurrenceType;
import com.quadalix.seltania.model.types.SyncStatus;
import com.quadalix.seltania.model.types.TaskType;
import com.quadalix.seltania.svc.AlertsManager;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.sync.caldav.kit.DavTask;
import com.quadalix.seltania.sync.caldav.kit.DavUtils;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileContents;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileMetaData;
import com.quadalix.seltania.sync.toodledo.v2.util.ToodledoTimeUtils;
import com.quadalix.seltania.v2.preferences.AppSettings;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.notes.MarkdownManager;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.LocationsUtil;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.PriorityUtils;
import com.quadalix.seltania.v2.utils.StringUtils;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.quadalix.seltania.v2.utils.TaskUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;
import com.quadalix.seltania.v2.utils.storage.AttachmentsFileManager;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcel;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;


@Entity(table = "TASKS",
        fulltextSupport = true,
		inheritance = true,
		requiresIncrementalSaveOnly = true
)
@Parcel(converter = TaskParcelConverter.class)
public class Task extends AbstractSyncableObject implements Serializable, CustomInflatable {
	private static final transient long serialVersionUID = 1L;
	/**
	 * Attribute codes, one per task property. Together with kTaskEntityAny they use every value
	 * from "0" to "49" exactly once. A new code must take an unused number, or two attributes will
	 * share one code.
	 */
	public static final transient String kTaskEntityTitle = "14";
	public static final transient String kTaskEntityLocations = "7";
	public static final transient String kTaskEntityTags = "6";
	public static final transient String kTaskEntityURL = "5";
	public static final transient String kTaskEntityDueTime = "26";
	public static final transient String kTaskEntityRecurrence = "28";
	public static final transient String kTaskEntityNotes = "4";
	public static final transient String kTaskEntityIsExpanded = "37";
	public static final transient String kTaskEntityList = "2";
	public static final transient String kTaskEntityParent = "16";
	public static final transient String kTaskEntityPriority = "10";
	public static final transient String kTaskEntityAction = "13";
	public static final transient String kTaskEntityAudioNote = "29";
	public static final transient String kTaskEntityTaskType = "27";
	public static final transient String kTaskEntityImage = "30";
	public static final transient String kTaskEntityDueDate = "8";
	public static final transient String kTaskEntityStartDate = "9";
	public static final transient String kTaskEntityAlarm = "1";
	public static final transient String kTaskEntityUID = "15";
	public static final transient String kTaskEntityDisplayOrder = "31";
	public static final transient String kTaskEntityLastUID = "3";
	public static final transient String kTaskEntityWasReceived = "33";
	public static final transient String kTaskEntityIsStarred = "11";
	public static final transient String kTaskEntityIsDone = "12";
	public static final transient String kTaskEntitySortField = "34";
	public static final transient String kTaskEntitySortOrder = "35";
	public static final transient String kTaskEntityWasSent = "32";
	public static final transient String kTaskEntityCreationDate = "47";
	public static final transient String kTaskEntityModDateStamp = "41";
	public static final transient String kTaskEntityIsArchived = "42";
	public static final transient String kTaskEntityUndo = "43";
	public static final transient String kTaskEntityCanBeRestored = "44";
	public static final transient String kTaskEntityIsDeleted = "48";
	public static final transient String kTaskEntityLocationAlertType = "36";
	public static final transient String kTaskEntityNeedsToSaveAttachment = "46";
	public static final transient String kTaskEntityOutlookUID = "17";
	public static final transient String kTaskEntityToodledoUID = "18";
	public static final transient String kTaskEntityToodledoLocationUID = "19";
	public static final transient String kTaskEntityToodledoParentUID = "22";
	public static final transient String kTaskEntityCalDAVUID = "20";
	public static final transient String kTaskEntityCalDAVETag = "21";
	public static final transient String kTaskEntityCalDAVStarredChanged = "45";
	public static final transient String kTaskEntityStartDayDelay = "23";
	public static final transient String kTaskEntityIsBirthday = "25";
	public static final transient String kTaskEntityIsAnniversary = "24";
	public static final transient String kTaskEntityTimeZoneId = "49";
	public static final transient String kTaskEntityRecurrenceUID = "38";
	public static final transient String kTaskEntityWebDAVUID = "40";
	public static final transient String kTaskEntityTaskDuration = "39";
	/**
	 * The catch-all code "0" sits outside the 1 to 49 range used by the per-attribute codes above.
	 */
	public static final transient String kTaskEntityAny = "0";


	public static final transient String COLUMN_DYNAMIC_DUE_DATE_TIME = "COLUMN_DYNAMIC_DUE_DATE_TIME";
	public static final transient String COLUMN_DYNAMIC_IS_PARENT_HELD = "COLUMN_DYNAMIC_IS_PARENT_HELD";
	public static final transient String COLUMN_DYNAMIC_IS_TASK_HELD = "COLUMN_DYNAMIC_IS_TASK_HELD";
	public static final transient String COLUMN_DYNAMIC_CHILD_STARTDATE = "COLUMN_DYNAMIC_CHILD_STARTDATE";
	public static final transient String COLUMN_DYNAMIC_CHILD_DUEDATE = "COLUMN_DYNAMIC_CHILD_DUEDATE";
	public static final transient String COLUMN_DYNAMIC_CHILD_DUETIME = "COLUMN_DYNAMIC_CHILD_DUETIME";
	public static final transient String COLUMN_DYNAMIC_PARENT_TASK_START_DATE = "COLUMN_DYNAMIC_PARENT_TASK_START_DATE";
	public static final transient String COLUMN_DYNAMIC_CHILD_DONE_COUNT = "COLUMN_DYNAMIC_CHILD_DONE_COUNT";
	public static final transient String COLUMN_DYNAMIC_CHILD_NOT_DONE_COUNT = "COLUMN_DYNAMIC_CHILD_NOT_DONE_COUNT";
	public static final transient String COLUMN_DYNAMIC_TASK_NOTES_SUBSET = "COLUMN_DYNAMIC_TASK_NOTES_SUBSET";
	public static final transient String COLUMN_DYNAMIC_DISPLAY_ORDER_OR_PRIORITY = "COLUMN_DYNAMIC_DISPLAY_ORDER_OR_PRIORITY";
	public static final transient String COLUMN_DYNAMIC_PARENT_TITLE = "COLUMN_DYNAMIC_PARENT_TITLE";
	public static final transient String COLUMN_DYNAMIC_PARENT_TASK_TYPE = "COLUMN_DYNAMIC_PARENT_TASK_TYPE";
	public static final transient String COLUMN_DYNAMIC_PARENT_TASK_OR_THIS_TASK_ID = "COLUMN_DYNAMIC_PARENT_TASK_OR_THIS_TASK_ID";
	public static final transient String COLUMN_DYNAMIC_TASK_ALARMS_COUNT = "COLUMN_DYNAMIC_TASK_ALARMS_COUNT";
	public static final transient String COLUMN_DYNAMIC_TASK_ACTIVE_ALARMS_COUNT = "COLUMN_DYNAMIC_TASK_ACTIVE_ALARMS_COUNT";
	public static final transient String COLUMN_DYNAMIC_DURATION_DATE = "COLUMN_DYNAMIC_DURATION_DATE";
	public static final transient String COLUMN_DYNAMIC_DURATION_DATE_AS_CHILD_DUEDATE = "COLUMN_DYNAMIC_DURATION_DATE_AS_CHILD_DUEDATE";
	public static final transient String COLUMN_DYNAMIC_CHILD_SCHEDULED_COUNT = "COLUMN_DYNAMIC_CHILD_SCHEDULED_COUNT";
	public static final transient String COLUMN_DYNAMIC_CHILD_OVERDUE_COUNT = "COLUMN_DYNAMIC_CHILD_OVERDUE_COUNT";
	public static final transient String COLUMN_DYNAMIC_CHILD_HELD_COUNT = "COLUMN_DYNAMIC_CHILD_HELD_COUNT";
	public static final transient String COLUMN_DYNAMIC_EARLIEST_CHILD_DURATION = "COLUMN_DYNAMIC_EARLIEST_CHILD_DURATION";

	/**
	 * kCalSyncableOutlookUID and kTaskSyncableOutlookUID hold the same key, "outlookuid". Reading
	 * or writing through either one touches the same entry.
	 */
	public static final transient String kCalSyncableOutlookUID = "outlookuid";
	/**
	 * Several attributes come in pairs of keys, one plain and one with a "utc" suffix, for example
	 * startdatetime and startdatetimeutc. Code writing sync data must fill both keys of a pair
	 * consistently.
	 */
	public static final transient String kTaskSyncableStartDate = "startdatetime";
	public static final transient String kTaskSyncableStartDateUTC = "startdatetimeutc";
	public static final transient String kTaskSyncableStartDayDelay = "startdaydelay";
	public static final transient String kTaskSyncableTimeZoneId = "timezoneid";
	public static final transient String kTaskSyncableIsBirthday = "isbirth";
	public static final transient String kTaskSyncableIsAnniversary = "isanniversary";
	public static final transient String kTaskSyncableTaskDuration = "taskduration";
	public static final transient String kTaskSyncableDueDate = "due";
	public static final transient String kTaskSyncableDueDateAbsolute = "duedateabs";
	public static final transient String kTaskSyncableDueDateAndTimeUTC = "duedatetimeutc";
	public static final transient String kTaskSyncableModifiedDate = "datestamp";
	public static final transient String kTaskSyncableDisplayOrder = "displayorder";
	public static final transient String kTaskSyncableDueTime = "duetime";
	public static final transient String kTaskSyncableWasSent = "wassent";
	public static final transient String kTaskSyncableWasReceived = "wasreceived";
	public static final transient String kTaskSyncableSortField = "sortfield";
	public static final transient String kTaskSyncableSortOrder = "sortorder";
	public static final transient String kTaskSyncableIsCompleted = "iscomp";
	public static final transient String kTaskSyncableCompletionDate = "compdate";
	public static final transient String kTaskSyncableCompletionDateTime = "compdatetime";
	public static final transient String kTaskSyncableCompletionDateTimeUTC = "compdatetimeutc";
	public static final transient String kTaskSyncableIsStarred = "starred";
	public static final transient String kTaskSyncableIsDeleted = "deleted";
	public static final transient String kTaskSyncablePriority = "priority";
	public static final transient String kTaskSyncableTitle = "title";
	public static final transient String kTaskSyncableNotes = "notes";
	public static final transient String kTaskSyncableURL = "url";
	public static final transient String kTaskSyncableTags = "tags";
	public static final transient String kTaskSyncableLocations = "locations";
	public static final transient String kTaskSyncableTaskType = "tasktype";
	public static final transient String kTaskSyncableCreationDate = "createdate";
	public static final transient String kTaskSyncableCreationDateUTC = "createtimeutc";
	public static final transient String kTaskSyncableModifiedDateUTC = "datestampnorm";
	public static final transient String kTaskSyncableAlarms = "alarms";
	public static final transient String kTaskSyncableLastUID = "lastuid";
	public static final transient String kTaskSyncableUID = "uid";
	public static final transient String kTaskSyncableLocationAlertType = "locationalerttype";
	public static final transient String kTaskSyncableOutlookUID = "outlookuid";
	public static final transient String kTaskSyncableToodledoUID = "toodledouid";
	public static final transient String kTaskSyncableToodledoParentUID = "toodledoparentuid";
	public static final transient String kTaskSyncableToodledoLocationUID = "toodledolocation";
	/**
	 * These two keys look unrelated to their constant names, which refer to CalDAV. Match them by
	 * the constant names and do not rename the stored key strings.
	 */
	public static final transient String kTaskSyncableCalDAVUID = "mobilemeuid";
	public static final transient String kTaskSyncableCalDAVETag = "mobilemeetag";
	public static final transient String kTaskSyncableImageUUID = "imageuuid";
	public static final transient String kTaskSyncableAudioUUID = "audiouuid";
	public static final transient String kTaskSyncableListUID = "caluid";
	public static final transient String kTaskSyncableParentUID = "parent";
	public static final transient String kTaskSyncableRecurrenceEndType = "recurrenceendtype";
	public static final transient String kTaskSyncableRecurrenceType = "repeattype";
	public static final transient String kTaskSyncableRecurrenceValue = "repeatval";
	public static final transient String kTaskSyncableRecurrenceEndDate = "recurrenceenddate";
	public static final transient String kTaskSyncableRecurrenceEndDateUTC = "recurrenceendutc";
	public static final transient String kTaskSyncableRecurrenceEndRepetitions = "recurrenceendrepeats";
	public static final transient String kTaskSyncableRecurrenceEndRepetitionsOrig = "recurrenceendrepeatsorig";
	public static final transient String kTaskSyncableRecurrenceUID = "ruid";
	public static final transient String kTaskSyncableRecurrenceFrom = "recurrence";
	public static final transient String kTaskSyncableIsExpanded = "expanded";
	public static final transient String kTaskSyncableSyncStatus = "status";

	/**
	 * Attachment keys only mark whether audio or an image is present, plus the audio duration. The
	 * attachment IDs travel under kTaskSyncableImageUUID and kTaskSyncableAudioUUID.
	 */
	public static final transient String kTaskSyncableHasAudioNote = "hasaudio";
	public static final transient String kTaskSyncableAudioDuration = "audiodur";
	public static final transient String kTaskSyncableHasImage = "hasimage";


	public static final transient String kTaskSyncableActionValue = "actvalue";
	public static final transient String kTaskSyncableActionType = "acttype";
	/**
	 * This key sits beside the action keys but is separate from them; its name matches the numeric
	 * kTaskEntity codes above.
	 */
	public static final transient String kTaskSyncableEntitiesChanged = "entitieschanged";


// Fields

	/**
	 * equals compares this key only when neither task is temporary.
	 * Row primary key, distinct from the string id used for sync; getPkInteger folds it into an
	 * int.
	 * Database primary key, written back by inflatePrimaryKeyAfterCreation after an insert;
	 * resetId sets it to 0.
	 */
	//<editor-fold desc="Fields">
	@Column(name = "PK")
	@Id
	public long pk;

	/**
	 * The column is non-null and unique, with a unique index, but the in-memory default is an
	 * empty string. Two new tasks saved before each gets its own id would clash on this
	 * constraint.
	 * Unique and non-null; equals falls back to it when either task is temporary.
	 * Unique and non-null in the table; getId fills it with a random id the first time a temporary
	 * task is asked for it while empty.
	 * The id must be present and unique. hashCode is derived from it alone, so changing the id of
	 * a task already held in a hashed collection would leave the task under the wrong bucket.
	 * The column is non-null and unique, and it also has a unique index. The empty default is a
	 * single value, so under the unique constraint only one stored row can hold it.
	 * Unique text key; onPreCreate fills in a random one when it is empty, and resetId replaces
	 * it.
	 * Must be non-null and unique; it seeds recurrenceUid, is compared against parent IDs to stop
	 * self-parenting, and forms the toURL fragment.
	 */
	// Task Fields.
	@Column(isNullable = false, isUnique = true, name = "TASK_ID")
	@Index(name = "IDX_TASK_ID", unique = true)
	public String id = "";

	/**
	 * Both the list and parent references start as empty strings, not null, and both columns are
	 * indexed so lookups by list or by parent stay fast.
	 * The Java name and the column name differ. inflateEntity reads this field from
	 * TASK_CALENDAR_ID, so any rename must change both places.
	 * Compared null-aware in setListID, so this field may hold null even though it starts as an
	 * empty string.
	 */
	@Column(name = "TASK_CALENDAR_ID")
	@Index(name = "IDX_TASK_CAL_ID")
	public String taskListID = "";

	/**
	 * An empty string means the task has no parent; getSynableNotesMeta writes it as "up" only
	 * when it is non-empty and the task type is 0.
	 * When reading this column throws, inflateEntity sets it back to the empty string rather than
	 * leaving the earlier value.
	 * An empty value means the task has no parent. The importers clear it back to an empty string
	 * when the referenced parent cannot be found locally.
	 * An empty string means "no parent"; both parent setters store "" rather than null when the
	 * parent is cleared.
	 */
	@Column(name = "TASK_PARENT")
	@Index(name = "IDX_TASK_PARENT")
	public String parentTaskID = "";

	/**
	 * Title, notes and url are the full-text indexed columns, so changing what they hold changes
	 * what search matches.
	 */
	@Column(name = "TASK_TITLE")
	@FulltextIndexed
	public String title = "";

	/**
	 * Notes are loaded lazily, so a freshly queried task may not hold its stored notes until they
	 * are fetched.
	 * Loaded lazily, so doesHaveValueForProperty also treats a non-empty dynNotesPreview as having
	 * notes.
	 * Marked for lazy loading and fulltext indexing, so note text is searchable without being read
	 * with every row.
	 * The column loads lazily. inflateEntity skips it when excludeLazyColumns is true, and in that
	 * case doesHaveNotes can come only from the notes-preview column.
	 * setNotes keeps doesHaveNotes in step with whether this is empty; turnIntoStub clears it
	 * without going through setNotes.
	 * Notes are loaded lazily and full-text indexed, so an empty value here may only mean they
	 * have not been fetched yet; getNotes(true) fills this field on demand.
	 */
	@Column(name = "TASK_NOTES", loadLazily = true)
	@FulltextIndexed
	public String notes = "";

	/**
	 * creationDate, dueDate and startDate, plus dynParentStartDate and dynDueDateWithDuration
	 * below, all start from this same constant. Any code that compares against the default must
	 * use exactly this value.
	 * The same constant is the default for dueDate and is also the fallback for dynParentStartDate
	 * in inflateEntity. A change to one should be matched in the others.
	 * Starts at the same sentinel value this class assigns to start, due and recurrence-end dates
	 * when they are cleared.
	 */
	@Column(name = "TASK_CREATION_DATE")
	public long creationDate = TimeUtils.NO_DATE_MILLIS;

	/**
	 * Defaults to the shared date constant; alarm and recurrence code tests dates with
	 * TimeUtils.isNoDate rather than comparing against the constant.
	 * Starts at the same constant that preSave writes when it normalises an empty due date, and
	 * that onPreCreate compares timestamps against.
	 * Starts at the same "no date" value the setters store, so a new task has no due date.
	 */
	@Column(name = "TASK_DUE_DATE")
	@Index(name = "IDX_TASK_DUE_DATE")
	public long dueDate = TimeUtils.NO_DATE_MILLIS;

	/**
	 * dynChildEarliestDueTime below starts from the same 999999 default as this field.
	 * Defaults to 999999; code that needs to know whether a due time is set tests it with
	 * TimeUtils.isNoDueTime.
	 * The same value is assigned to dynChildEarliestDueTime before that column is read, so both
	 * due times share one default.
	 * Starts at 999999, the same value setMetaFromString writes when it resets the due time under
	 * a parent of type 1.
	 */
	@Column(name = "TASK_DUE_TIME")
	public int dueTime = TimeUtils.NO_TIME_VALUE;

	/**
	 * Here the in-memory default and the schema defaultValue agree, so new objects and rows that
	 * omit the column both get 0.
	 * The schema default "0" matches the initializer and the value inflateEntity falls back to
	 * when reading fails.
	 */
	@Column(name = "TASK_PRIORITY_INT", defaultValue = "0")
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

	/**
	 * completionDate defaults to 0, which differs from the shared default used by the other date
	 * fields.
	 */
	@Column(name = "TASK_DONE_DATE")
	public long completionDate = 0L;

	@Column(name = "TASK_DELETED")
	@Index(name = "IDX_TASK_DELETED")
	public boolean deleted = false;

	/**
	 * This string is the stored column name and must be kept exactly as written, or existing rows
	 * will no longer map to the field.
	 * The column name must stay spelled exactly as written, because inflateEntity looks it up with
	 * the same string.
	 */
	@Column(name = "TASK_CAN_BE_RESTOTRED")
	public boolean canBeRestored = false;

	@Column(name = "TASK_WAS_SENT")
	public boolean sent = false;

	@Column(name = "TASK_WAS_RECEIVED")
	public boolean received = false;

	@Column(name = "TASK_ACTION_VALUE")
	public String actionValue = "";

	/**
	 * The -1 default appears both in the initializer and in the schema defaultValue, so new
	 * objects and rows missing the column agree.
	 * doesHaveValueForProperty treats -1 as meaning that no action is set.
	 * The value -1 appears three times: as the schema default, the initializer and the fallback in
	 * inflateEntity's catch. Keep all three the same.
	 * Kept paired with actionValue: preSave resets both to -1 and empty when either one is
	 * missing.
	 */
	@Column(name = "TASK_ACTION_TYPE_INT", defaultValue = "-1")
	public int actionType = ActionType.NONE;

	@Column(name = "TASK_DISPORDER", defaultValue = "0")
	public int displayOrder = 0;

	@Column(name = "TASK_WEBDAV_REV")
	public String webDavRev = "";

	@Column(name = "TASK_RECURRENCE_UID")
	public String recurrenceUid = "";

	/**
	 * Read through getRecurrenceType(); when it is 0, checkCanRepeat and checkCanRepeatBetween
	 * both return false.
	 */
	@Column(name = "TASK_RECURRENCE")
	public int recurrence = 0;

	/**
	 * recurrenceEndDate and recurrenceValue have no initializer and no defaultValue, so they start
	 * at 0. recurrenceFrom, by contrast, starts at 1 in memory only.
	 * There is no initializer, so this stays 0 until a cursor row provides it.
	 */
	@Column(name = "TASK_REPEAT_END")
	public long recurrenceEndDate;

	/**
	 * Selects how recurrence is bounded: 1 bounds it by recurrenceEndDate, 2 by
	 * recurrenceRepetitions, and any other value leaves it unbounded.
	 */
	@Column(name = "TASK_REPEAT_ENDS_TYPE")
	public int recurrenceEnds = 0;

	/**
	 * With recurrenceEnds 2, checkCanRepeat needs more than 1 remaining; checkCanRepeatBetween
	 * caps its scan at this many occurrences.
	 */
	@Column(name = "TASK_REPEAT_COUNT")
	public int recurrenceRepetitions = 0;

	@Column(name = "TASK_REPEAT_COUNT_ORIG")
	public int recurrenceRepetitionsOrig = 0;

	/**
	 * A value of 2 makes checkCanRepeatBetween return false without scanning.
	 * Defaults to 1, unlike the other recurrence fields; getSyncableProperties sends it under the
	 * "recurrence" key, while the recurrence field above goes out as "repeattype".
	 * inflateEntity forces this back to 1 whenever recurrence is 0, so a stored value only
	 * survives on a task that repeats.
	 */
	@Column(name = "TASK_REPEAT_TYPE")
	public int recurrenceFrom = 1;

	@Column(name = "TASK_REPEAT_VALUE")
	public int recurrenceValue;

	/**
	 * The default 0 matches the schema default and the value inflateEntity uses when reading
	 * fails.
	 * Only types 0, 1 and 2 are compared in this class: type 1 has its subtasks' dates cleared by
	 * the date setters, and switching to 0 drops the child bookkeeping.
	 */
	@Column(name = "TASK_TYPE_INT", defaultValue = "0")
	@Index(name = "IDX_TASK_TYPE_INT")
	public int taskType = TaskType.TODO;

	@Column(name = "TASK_HAS_AUDIO", defaultValue = "0")
	public boolean audioNoteAttached = false;

	@Column(name = "TASK_HAS_IMAGE", defaultValue = "0")
	public boolean imageAttached = false;

	/**
	 * startDate is indexed like dueDate, so queries can filter on start dates as well as due
	 * dates.
	 * getSyncableProperties compares the start date against this exact literal to decide whether
	 * to send start dates, so the default and that check must stay identical.
	 */
	@Column(name = "TASK_START_DATE")
	@Index(name = "IDX_TASK_START_DATE")
	public long startDate = TimeUtils.NO_DATE_MILLIS;

	@Column(name = "TASK_START_DELAY")
	public int startdaydelay = 0;

	@Column(name = "TASK_BIRTHDAY", defaultValue = "0")
	public boolean birthday = false;

	@Column(name = "TASK_ANNIVERSARY", defaultValue = "0")
	public boolean anniversary = false;

	@Column(name = "TASK_LAST_UID")
	public String lastUID = "";

	/**
	 * This schema default of 4 holds for rows only. The constructor below overwrites the field
	 * with 1 for every new object.
	 */
	@Column(name = "TASK_SORT_BY_INT", defaultValue = "4")
	public int sortBy = 4;

	@Column(name = "TASK_SORT_ORDER_INT", defaultValue = "0")
	public int sortOrder = 0;

	/* Outlook ID */
	@Column(name = "TASK_OUTLOOK_ID")
	public String outlookId = "";

	/* Toodledo ID */
	@Column(name = "TASK_TOODLEDO_ID")
	public String toodledoId = "";

	/* Toodledo ID of the parent task */
	@Column(name = "TASK_PARENT_ID")
	public String toodledoParentId = "";

	/* Toodledo Location ID */
	@Column(name = "TASK_TOODLEDO_LOC_ID")
	public String toodledoLocationId = "";

	/* CALDAV ID */
	@Column(name = "TASK_CALDAV_ID")
	public String caldavId = "";

	/* CALDAV ETag */
	@Column(name = "TASK_CALDAV_ETAG")
	public String caldavETag = "";

	/* CALDAV Starred Changed */
	@Column(name = "TASK_CALDAV_STARRED_CHANGED")
	public boolean caldavStarredChanged = false;

	/**
	 * url is the third full-text indexed column, alongside title and notes.
	 */
	@Column(name = "TASK_URL")
	@FulltextIndexed
	public String url = "";

	@Column(name = "TASK_TIME_ZONE_ID")
	public String timeZoneId = "";

	/**
	 * The count and the encoded string are stored in separate columns, and nothing here keeps them
	 * in step. locations has no initializer, so it starts as null.
	 * Guards doesUseLocation in the same way as tagsCount guards doesUseTag.
	 * This field and tagsCount have no initializer and start at 0. They are only overwritten when
	 * their columns are present.
	 * Written through setLocationsCount, which assigns without marking. setLocations recomputes it
	 * whenever the locations text changes outside initialization.
	 */
	@Column(name = "TASK_LOCATIONS_COUNT")
	public int locationsCount;

	/**
	 * Like tags, this field is null until set, so readers must handle null. oldRawStringToTags,
	 * for example, returns an empty list for null input.
	 */
	@Column(name = "TASK_LOCATIONS")
	public String locations;

	@Column(name = "TASK_LOCATIONS_ALERT_TYPE", defaultValue = "0")
	public int locationAlertType;

	/**
	 * tagsCount is a separate column from tags, so the count and the stored string can drift apart
	 * unless both are updated together.
	 * Guards doesUseTag.
	 * setTags recomputes this with TagsUtil.countTags, except while initializing, when the loaded
	 * column value is kept as it is.
	 */
	@Column(name = "TASK_TAGS_COUNT")
	public int tagsCount;

	@Column(name = "TASK_DURATION", defaultValue = "0")
	public int taskDuration;

	/**
	 * tags has no initializer and starts as null, unlike most string fields here, which start
	 * empty.
	 * Has no initializer and may be null; doesUseTag checks tagsCount first so it never reads the
	 * string when the count is 0.
	 * This field and locations have no initializer, so they are null until a cursor supplies them.
	 * Their counts are stored in their own columns, tagsCount and locationsCount.
	 */
	@Column(name = "TASK_TAGS")
	public String tags;

	/**
	 * Stored as an int. inflateEntity sets it true only for 1.
	 */
	@Column(name = "TASK_IS_EXPANDED", defaultValue = "0")
	public boolean expanded;



	/**
	 * Field initializers run before this body, so a new Task ends with sortBy 1, not the 4 its
	 * initializer and schema default give.
	 */
	public Task() {
		sortBy = 1;
		sortOrder = 0;
	}

	// Fields (Non - Persistent Fields)
	/**
	 * Created on first access by its getter, so callers always get a map they can add to.
	 * A transient map from String to String, supplied by callers through
	 * setDictUnsavedAttachmentUIDs and never read in this file.
	 */
	private transient HashMap<String, String> dictUnsavedAttachmentUIDs;

	/**
	 * A transient field is skipped by Java serialization and is not a persisted column. After
	 * deserialization these fields take Java defaults (null, 0, false) and not their initializers,
	 * so arrAlarms and hashMapFormattedDates become null and dynIsTaskEditable becomes false.
	 * Transients
	 * setTags sets this to null on every tag change, so any lowercase copy built from older tags
	 * is thrown away.
	 */
	private transient String tagsLower;
	private transient boolean tagsHaveBeenSorted;

	/**
	 * arrAlarms starts as an empty list on a normal construction, so it is non-null for a new
	 * object but not after deserialization.
	 * Cache filled by getAlarmsAsArray; after deserialization a transient field may be null, which
	 * that method's null check covers.
	 */
	private transient ArrayList<Alarm> arrAlarms = new ArrayList<Alarm>();

	/**
	 * The dyn fields hold derived per-task values such as parent title, child counts, alarm counts
	 * and the earliest child dates. They are kept in memory only and never written to a column.
	 */
	//===========================================================
	// TRANSIENT VALUES
	//===========================================================
	private transient String dynParentTitle;
	private transient int dynParentType;
	/**
	 * Filled from COLUMN_DYNAMIC_CHILD_NOT_DONE_COUNT, so it counts children that are not done,
	 * not all children.
	 */
	private transient int dynChildTaskCount;
	/**
	 * Set to the alarm list size after each add or delete.
	 */
	private transient int dynAlarmCount;
	/**
	 * Kept in step with the alarm list by every alarm-changing method; it counts only alarms that
	 * countActiveAlarms(false) accepts.
	 */
	private transient int dynActiveAlarmCount;
	private transient int dynChildDoneTaskCount;
	private transient int dynChildScheduledTaskCount;
	private transient int dynChildOverdueTaskCount;
	/**
	 * Filled from COLUMN_DYNAMIC_CHILD_HELD_COUNT.
	 */
	private transient int dynChildPausedTaskCount;
	/**
	 * This flag and the parent flag below are set true only when their dynamic column holds 1.
	 */
	private transient boolean dynHasAtleastOneHeldTag;
	private transient boolean dynParentHasAtleastOneHeldTag;
	private transient long dynChildEarliestStartDate;
	private transient long dynChildEarliestDueDate;
	/**
	 * This starts at the same 999999 as the persisted dueTime, while the other dynChildEarliest
	 * fields start at 0.
	 * Starts at 999999, the same value that dueTime starts with.
	 */
	private transient int dynChildEarliestDueTime = TimeUtils.NO_TIME_VALUE;
	private transient long dynChildEarliestDuration;
	/**
	 * These two share the persisted date default, while dynChildEarliestStartDate and
	 * dynChildEarliestDueDate start at 0.
	 * Starts at the same constant used as the default for every date column below.
	 * Starts at the unset sentinel, and the importers reset it to that value when a parent link is
	 * dropped.
	 * setParentTask and setParentTaskID restore this same constant when the parent is cleared, so
	 * compare against it rather than against zero.
	 */
	private transient long dynParentStartDate = TimeUtils.NO_DATE_MILLIS;
	/**
	 * Stays at its default until getDueDateWithDuration computes it; the computation runs only
	 * while this value is still empty.
	 * The initializer copies dueDate's default because dueDate is declared first; setDueDate
	 * resets this to the "no date" value on every change.
	 */
	// due date with the task duration included
	private transient long dynDueDateWithDuration = TimeUtils.NO_DATE_MILLIS;
	private transient String dynListTitle;
	/**
	 * Cached TimeZone, replaced whenever the stored time zone id changes.
	 */
	private transient TimeZone dynTimeZone;
	/**
	 * These transient fields are skipped by Java serialization and are not table columns.
	 */
	private transient boolean dynCalIsInbox;
	private transient boolean dynCalIsPasswordProtected;

	/**
	 * Set only while getDueDateWithDuration computes the cached value.
	 */
	// did the task duration already start?
	private transient boolean didTaskDurationStart;

	/**
	 * The formatted-date map is created once per object and starts empty.
	 * Transient fields get their default value, null, after Java deserialization, which is why
	 * clearFormattedDatesCache checks for null before clearing.
	 * Formatted strings cached per instance, keyed by date type, format type and zone ID. The
	 * field is transient, so Java serialization skips it, and a deserialized Task has it null
	 * because field initializers do not run then. For that reason both the cache lookup and the
	 * cache store check for null, and caching simply turns off for that instance.
	 * Cache of formatted date strings, cleared whenever the completion date or due time changes.
	 * Created eagerly because setRecurrenceEndDate and setTaskDuration call clear() on it without
	 * a null check.
	 * Cache of formatted date text, cleared on any due or start date change so no stale dates are
	 * shown.
	 */
	private transient HashMap<String, String> hashMapFormattedDates = new HashMap<String, String>();

	/**
	 * The volatile flags here make each single read and write visible across threads. Reads of two
	 * flags together, such as scheduledTask and didCheckScheduledState, are still not atomic.
	 * Transient fields are neither stored by SORM nor Java-serialized; isStub is volatile so a
	 * flag set on one thread is seen by others, and getSyncableProperties refuses to run while it
	 * is set.
	 */
	private transient volatile boolean isStub;

	//</editor-fold>
	//<editor-fold desc="Meta Fields">
	/**
	 * Holds the truncated preview written by setDynNotesPreview.
	 */
	private transient CharSequence dynNotesPreview;
	/**
	 * The transient fields are skipped by Java serialization and carry no Column annotation.
	 * doesHaveNotes is raised by copyValuesFrom when either the notes preview or the notes are
	 * non-empty, and nothing shown here lowers it again.
	 * Derived in inflateEntity: true when lazy notes were loaded and are non-empty, or when the
	 * notes preview is non-empty.
	 * Transient, so neither this flag nor the alarm cache below is written by Java serialization.
	 */
	private transient boolean doesHaveNotes;

	/**
	 * origRecurringDueDate is transient like its neighbours, so it is neither stored nor carried
	 * through serialization.
	 */
	private transient long origRecurringDueDate;

	//</editor-fold>
	//<editor-fold desc="List Meta Fields">
	private transient int listColorR;

	private transient int listColorG;

	/**
	 * The list's color components, kept per task for display. Being transient, they are not part
	 * of Java serialization.
	 */
	private transient int listColorB;

	/**
	 * Built lazily. setLocations rebuilds it only if it was already built.
	 */
	private transient List<Location> arrLocationsAsArray;

	/**
	 * Parsed form of the tags string; it is reused until a caller asks for a refresh.
	 * setTags rebuilds this only when it already exists, so a list that was never requested stays
	 * null.
	 */
	private transient List<Tag> arrTagsAsArray;

	private transient String dynCaldavParentTaskId;

	private transient boolean dynExtendedPriorityBarOpen;

	/**
	 * dynIsTaskEditable starts true on construction but becomes false after deserialization, since
	 * transient fields skip their initializers then.
	 * Cached result of isEditable; dynCheckedEditable records that the task list lookup was
	 * already done.
	 * Stays true until setTaskList copies the list's editability and sets dynCheckedEditable to
	 * record that it has done so.
	 */
	private transient boolean dynIsTaskEditable = true;

	/**
	 * Set true only when the CAL_EDITABLE column is present. It records that dynIsTaskEditable
	 * came from the cursor and is not the inherited default.
	 * Cleared together with the flag below on every list change, which forces editability to be
	 * re-evaluated.
	 */
	private transient boolean dynCheckedEditable;

	/**
	 * Recomputed from title only when the title column is present. Otherwise it keeps the value
	 * from an earlier inflation.
	 */
	private transient boolean isTextRTL;

	/**
	 * volatile makes writes visible across threads, because neither this flag nor isStub is
	 * guarded by the synchronized alarm methods.
	 */
	private transient volatile boolean shouldHighlight;

	/**
	 * scheduledTask and didCheckScheduledState are separate volatile flags. Code that reads both
	 * must tolerate seeing one updated before the other.
	 */
	private transient volatile boolean scheduledTask;

	/**
	 * Guards the computation in isScheduledTask.
	 * Reset together with scheduledTask whenever the start date changes, so an earlier
	 * scheduled-state answer is not reused.
	 */
	private transient volatile boolean didCheckScheduledState;

	/**
	 * This flag is only read through ignoreSettingLastModified. Being transient, it is left out of
	 * Java serialization.
	 * When true, the next preSave skips stamping lastModified; preSave clears it afterwards, so it
	 * affects exactly one save.
	 */
	private transient boolean shouldIgnoreSettingLastModified;

	private transient List<Task> arrSubTasksThatUseLocations;

	/**
	 * Filled from the data store on the first child-count query and kept for later calls.
	 * Dropped to null when the task becomes type 0.
	 */
	private transient List<Task> arrSubTasksThatUseTags;

	/**
	 * Volatile, so a value written by setBatchSelected on one thread is visible to reads on
	 * others.
	 */
	private transient volatile boolean batchSelected;

	/**
	 * Makes the markdown check in getDynNotesPreview run at most once per instance, once a manager
	 * has been supplied.
	 * Reset to false each time a new notes preview is set.
	 */
	private transient boolean dynDidCheckForMarkdownOnce;


	/**
	 * Static and synchronized, so every call serializes on the Task class lock. The nested call to
	 * oldRawStringToTag re-enters that same lock.
	 */
	public static synchronized List<Tag> oldRawStringToTags(String strCoded) {
		List<Tag> lstTags = new ArrayList<Tag>();

		// A null string gives an empty, non-null list, so callers can iterate the result without a
		// null check.
		if (strCoded == null)
			return lstTags;

		// The full separator string is passed to splitTokens, and each resulting token is one
		// encoded tag.
		String arrDecoded[] = StringUtils.splitTokens(strCoded, "_+$$|$$+_");

		// If the split returns null, the empty list is returned unchanged.
		if (arrDecoded != null) {

			for (String strRaw : arrDecoded) {
				// Each token becomes a fresh Tag, even a malformed one, so the list always has one
				// element per token.
				lstTags.add(oldRawStringToTag(new Tag(), strRaw));
			}
		}

		return lstTags;
	}

	/**
	 * Fills and returns the Tag passed in, not a copy. Fields are taken by position from the split
	 * tokens: 0 is the title, 2 is the meta value and 4 is the id. For a split such as [title,
	 * type, meta, x, id], all three are set. With only three tokens, no id is set.
	 */
	public static synchronized Tag oldRawStringToTag(Tag tag, String strCoded) {
		// A null tag or string returns the tag untouched, so null in gives null out when tag is
		// null.
		if (tag == null || strCoded == null)
			return tag;

		try {
			// The entry-level separator differs from the list-level one used in
			// oldRawStringToTags, so one entry cannot be split across two tags.
			String tsk[] = StringUtils.splitTokens(strCoded, "_~|$$@$$|~_");

			// Fewer than three tokens leaves the tag entirely unchanged.
			if ((tsk != null) && (tsk.length > 2)) {
				tag.setTitle(tsk[0]);

				// The title is already set before this line. A non-numeric second token throws
				// here, and the catch then leaves meta and id unset.
				int tagType = Integer.parseInt(tsk[1]);

				if (tsk.length > 2) {
					tag.setMeta(tsk[2]);
				}

				// The id comes from the fifth token, and the fourth token is skipped.
				if (tsk.length > 4) {
					tag.setId(tsk[4]);
				}
			}
		} catch (Exception e) {
			// malformed entries leave the tag as filled so far
		}

		// On any failure the partly filled tag is still returned, never null, as long as a
		// non-null tag was passed in.
		return tag;
	}

	/*
	 * Builds SQLite text fragments for task lists. queryStringForColumn turns a dynamic column name
	 * into a computed select expression, aliased to that same name. The two where-clause builders then
	 * compare those aliases against millisecond bounds. Every fragment assumes the tasks table is
	 * aliased m, and the display-order column also needs a table aliased b, so a where clause only
	 * works in a query whose select list already holds the matching COLUMN_DYNAMIC_* expressions. Time
	 * bounds are computed in Java and concatenated as literals, so each string is fixed to the moment
	 * it was built.
	 */
	/*
	 * Entity mapped by SORM to the TASKS table and parcelled through TaskParcelConverter. The static
	 * builders below need no instance and read application state only through A2DOApplication.getSettings() and
	 * TimeUtils.
	 */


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
            // When A2DOApplication.getSettings().isStarredAboveHiprio() is true, starred tasks report 4 instead of
            // TASK_PRIORITY_INT; otherwise starring does not affect the value.
            if (A2DOApplication.getSettings().isStarredAboveHiprio())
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

        // An alarm counts when its next time exceeds both 63072000000 and TimeUtils.nowMillis(), or when
        // sqliteCheckAlarmIsActive returns 1; done or deleted tasks always get 0. TimeUtils.nowMillis() is
        // written into the text as a literal, so a reused string keeps comparing against the time
        // it was built.
        if (columnName.equals("COLUMN_DYNAMIC_TASK_ACTIVE_ALARMS_COUNT"))
            return "(CASE WHEN m.TASK_DONE != 1 AND m.TASK_DELETED != 1 THEN (SELECT count(al.AL_ID) FROM ALARMS al WHERE al.AL_TASK_ID = m.TASK_ID AND al.AL_DELETED != 1 AND ((al.AL_NEXT_ALARM_TIME > 63072000000 AND al.AL_NEXT_ALARM_TIME > "
                    + TimeUtils.nowMillis()
                    + ") OR sqliteCheckAlarmIsActive(al.AL_NEXT_ALARM_TIME, al.AL_IS_RELATIVE_DUE_TIME, m.TASK_DUE_DATE, m.TASK_DUE_TIME, m.TASK_START_DATE, m.TASK_TIME_ZONE_ID) = 1)) ELSE 0 END) as COLUMN_DYNAMIC_TASK_ACTIVE_ALARMS_COUNT";

        if (columnName.equals("COLUMN_DYNAMIC_CHILD_DONE_COUNT"))
            return "(CASE WHEN m.TASK_TYPE_INT != 0 THEN (SELECT count(childtasks.TASK_NOTES) FROM TASKS as childtasks WHERE childtasks.TASK_PARENT IS NOT NULL AND childtasks.TASK_PARENT = m.TASK_ID AND childtasks.TASK_DONE = 1 AND childtasks.TASK_DELETED != 1) ELSE 0 END) as COLUMN_DYNAMIC_CHILD_DONE_COUNT";

        // The lower start bound is time + 1000, embedded as a literal, and children whose start
        // equals 6406192800000 are excluded.
        if (columnName.equals("COLUMN_DYNAMIC_CHILD_SCHEDULED_COUNT"))
            return "(CASE WHEN m.TASK_TYPE_INT = 2 THEN (SELECT count(childtasks3.TASK_NOTES) FROM tasks as childtasks3 WHERE childtasks3.TASK_PARENT IS NOT NULL AND childtasks3.TASK_PARENT = m.TASK_ID AND m.TASK_TYPE_INT = 2 AND childtasks3.TASK_DONE != 1 AND childtasks3.TASK_DELETED != 1 AND childtasks3.TASK_START_DATE >= "
                    + (time + 1000)
                    + " AND childtasks3.TASK_START_DATE != 6406192800000) ELSE 0 END) as COLUMN_DYNAMIC_CHILD_SCHEDULED_COUNT";

        // Counts open children of type-2 tasks whose computed due moment lies between 120 and the
        // bound computed just below.
        if (columnName.equals("COLUMN_DYNAMIC_CHILD_OVERDUE_COUNT")) {
            // Without isDueTimeCanOverdue(), the bound is one second before TimeUtils.startOfDayMillis(time).
            long currentDateAtMidnight = TimeUtils.startOfDayMillis(time);
            long whereStatementValue = currentDateAtMidnight - 1000;

            // With A2DOApplication.getSettings().isDueTimeCanOverdue() true, the bound reduces to time + 1000 whatever g
            // returns. For example, time 90000000 and g 86400000 give 86400000 + 3601000 =
            // 90001000.
            if (A2DOApplication.getSettings().isDueTimeCanOverdue()) {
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
        // Both bounds start one second before TimeUtils.startOfDayMillis(time). With isDueTimeCanOverdue() true,
        // whereStatementValue becomes time + 1000 and whereStatementValueNMD becomes exactly time
        // (g − 1000 + (time − g) + 1000), so a task's own due moment must be at or before time
        // while a child-derived due may run one second past it.
        long currentDateAtMidnight = TimeUtils.startOfDayMillis(time);
        long whereStatementValue = currentDateAtMidnight - 1000;
        long whereStatementValueNMD = currentDateAtMidnight - 1000;
        if (A2DOApplication.getSettings().isDueTimeCanOverdue()) {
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
        long fromTime = fromAbsoluteBeginning ? minStartDate : TimeUtils.startOfDayMillis(time);
        // The upper bound sits one second below TimeUtils.endOfDayMillis(referenceTime), so a value equal to
        // that result is excluded. For example, f returning 172800000 gives toTime 172799000.
        long toTime = TimeUtils.endOfDayMillis(referenceTime) - 1000;

        long minEventSD = minStartDate;

        // Start-date tests begin at 120 when scheduled events are included, otherwise at
        // TimeUtils.startOfDayMillis(time).
        if (!includeScheduledEvents)
            minEventSD = TimeUtils.startOfDayMillis(time);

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
                // TimeUtils.startOfDayMillis(time) instead of minEventSD, so includeScheduledEvents has no effect
                // on this path.
                long currentDateAtMidnight = TimeUtils.startOfDayMillis(time);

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
	/*
	 * Maps the class to the TASKS table; only the title and notes fields carry the FulltextIndexed
	 * marker.
	 */

    /**
     * Returns false when the app settings object is not yet available.
     */
    private boolean shouldUseFloatingTime() {
        AppSettings settings = A2DOApplication.getSettings();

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
        if ((getRecurrenceType() != RecurrenceType.RecurrenceNone) ) {
            if (getRecurrenceEnds() == RecurrenceEnd.RecurrenceEndTypeAfter) {
                return (getRecurrenceRepetitions() > 1);
            } else if (getRecurrenceEnds() == RecurrenceEnd.RecurrenceEndTypeOnDate) {

                // Seeded with the same default-date constant that checkCanRepeatBetween starts
                // from.
                long dateOfNextRepetition = TaskUtils.nextRecurrenceTime(this, TimeUtils.NO_DATE_MILLIS);
                if (TimeUtils.isUnset(dateOfNextRepetition))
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
        if ((getRecurrenceType() == RecurrenceType.RecurrenceNone) || (getRecurrenceFrom() == RecurrenceFrom.RepeatFromCompletedDate)) return false;  // Nothing to check.
        if (TimeUtils.isUnset(minDate) || TimeUtils.isUnset(maxDate)) return false; // Both dates must be set.

        // Ok, we know we have a recurrence.
        // Let's iterate over the recurrences and compare them.
        long startDate = TimeUtils.NO_DATE_MILLIS;
        if (this.getRecurrenceEnds() == RecurrenceEnd.RecurrenceEndTypeOnDate) {
            // The end date is moved to the start of its day in the task's time zone before being
            // compared with minDate; if that is earlier than minDate, no occurrence can fall in
            // the window.
            long repeatEnd = TimeUtils.startOfDayMillis(getRecurrenceEndDate(), getDynTimeZone());
            long timeDiff = repeatEnd - minDate;
            if (timeDiff < 0) return false; // This tasks ended before the minDate was hit.
            // Window [100, 200] with occurrences 50, 150 returns true at 150. With occurrences 50,
            // 250, the loop stops at 250 because it is not below maxDate, and the method returns
            // false.
            do {
                startDate = TaskUtils.nextRecurrenceTime(this, startDate);
                if (TimeUtils.isUnset(startDate)) return false; // Done repeating. No further recurrence happening.

                // Is this recurrence between the given dates?
                if (startDate - minDate >= 0 && startDate - maxDate <= 0) return true;

            } while (TimeUtils.isUnset(startDate) || startDate - maxDate < 0);

        } else if (this.getRecurrenceEnds() == RecurrenceEnd.RecurrenceEndTypeAfter) {
            // Trace with a count of 2 and window [200, 300], occurrences 50, 150, 250: 50 misses
            // and repetitions becomes 2; 150 misses and repetitions becomes 3, which exceeds 2, so
            // the loop ends. 250 is never reached.
            if (this.getRecurrenceRepetitions() <= 0) return false; // don't proceed if empty.
            int repetitions = 1;
            do {
                startDate = TaskUtils.nextRecurrenceTime(this, startDate);
                if (TimeUtils.isUnset(startDate)) return false; // Done repeating. No further recurrence happening.

                // Is this recurrence between the given dates?
                if (startDate - minDate >= 0 && startDate - maxDate <= 0) return true;

                // Increase repetitions
                repetitions ++;

            } while ((repetitions <= this.getRecurrenceRepetitions())
                    && (TimeUtils.isUnset(startDate) || startDate - maxDate < 0));

        } else {
            // An unbounded recurrence stops only when an occurrence reaches maxDate or
            // nextRecurrenceTime reports no further date.
            do {
                startDate = TaskUtils.nextRecurrenceTime(this, startDate);
                if (TimeUtils.isUnset(startDate)) return false; // Done repeating. No further recurrence happening.

                if (startDate - minDate >= 0 && startDate - maxDate <= 0) return true;

            } while (TimeUtils.isUnset(startDate) || (startDate - maxDate < 0));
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

        if (TimeUtils.isUnset(dueDate) && (!TimeUtils.isUnset(getStartDate()))) {
            dueDate = getStartDate();
            // The start date's time of day, taken in the task's time zone, is converted to the
            // same form that dueTime uses.
            dueTime = TimeUtils.toTimeIntOrNone(TimeUtils.timeOfDay(getStartDate(), getDynTimeZone()));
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

        if ((TimeUtils.isUnset(dueDate))) return;

        if (!TimeUtils.isNoTimeValue(dueTime) && A2DOApplication.getSettings().isCanCreateAutoAlertForDueTime()){
            autoAlarm = new Alarm();
            int autoAlertInterval = Integer.valueOf(A2DOApplication.getSettings().getAutoAlertForDueTime()).intValue();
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

        } else if (A2DOApplication.getSettings().isCanCreateAutoAlertForDueDate()) {
            autoAlarm = new Alarm();
            int autoAlertInterval = Integer.valueOf(A2DOApplication.getSettings().getAutoAlertForDueDate()).intValue();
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
        if (TimeUtils.isUnset(dueDate) && (!TimeUtils.isUnset(getStartDate()))) {
            dueDate = TimeUtils.startOfDayMillis(getStartDate(), getDynTimeZone());
            dueTime = TimeUtils.toTimeIntOrNone(TimeUtils.timeOfDay(getStartDate(), getDynTimeZone()));
        }

        // An alert time that is already past, or that has no real date, creates nothing.
        long alarmDate = autoAlarm.getAlarmDateWithDueDateAndDueTime(dueDate, dueTime);
        if (alarmDate < TimeUtils.nowMillis())
            return;

        if (TimeUtils.isUnset(alarmDate)) return; // Don't create alerts without a real date.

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
            A2DOApplication.getTodoDAO().getEntityManager().save(autoAlarm);
    }

    /**
     * Both branches make the same call and differ only in which setting enables them. The first
     * also requires a due date, and for a subtask a parent type other than 1. Without a due date,
     * createAutomaticAlertForDate returns early anyway.
     */
    public void createAutomaticAlertIfPossible() {
        if (!TimeUtils.isUnset(getDueDate()) && ((!isSubTask()) || (getDynParentType() != TaskType.CHECKLIST)) &&
            (A2DOApplication.getSettings().isCanCreateAutoAlertForDueTime())) {

            createAutomaticAlertForDate(getDueDate(), getDueTime());

        } else if (A2DOApplication.getSettings().isCanCreateAutoAlertForDueDate()) {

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
        if (TimeUtils.isUnset(getDueDateWithDuration())) return false;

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
                yes = this.actionType != ActionType.NONE;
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
                yes = !TimeUtils.isUnset(this.startDate) && (!this.isSubTask() || this.getDynParentType() != TaskType.CHECKLIST);
                break;
            case 5:
                yes = (!TimeUtils.isUnset(this.dueDate)) && (!this.isSubTask() || this.getDynParentType() != TaskType.CHECKLIST);
                break;
            case 6:
                yes = (!TimeUtils.isNoTimeValue(this.dueTime)) && (!this.isSubTask() || this.getDynParentType() != TaskType.CHECKLIST);
                break;
            case 7:
                yes = !TextUtils.isEmpty(this.getTimeZoneId());
                break;
            case 8:
                yes = (this.getTaskDuration() != 0) && (!this.isSubTask() || this.getDynParentType() != TaskType.CHECKLIST);
                break;
            case 9:
                yes = this.hasAlarm();
                break;
            case 10:
                yes = (this.recurrence != RecurrenceType.RecurrenceNone) && (!this.isSubTask() || this.getDynParentType() != TaskType.CHECKLIST);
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

	/*
	 * Task is a persisted to-do entry that also keeps per-instance caches and values computed outside
	 * the table. Fields marked with Column are stored in the TASKS table. Transient fields hold
	 * derived data: parsed tag and location lists, counts of child tasks, the resolved time zone and a
	 * rendered notes preview. Getters build most of these on first use and reuse them afterwards; the
	 * tag and location lists are rebuilt when a caller passes refresh. The task's time zone from
	 * getDynTimeZone feeds the due-date arithmetic and the date values written into the CalDAV
	 * metadata block.
	 */
	/*
	 * Parcel conversion goes through TaskParcelConverter instead of field-by-field reflection.
	 */

	/**
	 * Picks display text by action type. A value of -1, "-" or an empty value gives "". Types 0–4
	 * show the contact name when the value holds the "{-;-}" marker. Types 3 and 8 show the part
	 * after "{-:-}". Types 5 and 6 are formatted as national phone numbers. Any type not handled
	 * gives "".
	 */
	public String getActionDisplayText() {
		if (getActionType() == ActionType.NONE)
			return "";
		else if (getActionValue().equals("-") || getActionValue().length() == 0)
			return "";
		else if (getActionType() == ActionType.CALL) {
			if (getActionValue().contains("{-;-}")) {
				return getActionContactName();
			} else
				return getActionValue();
		} else if (getActionType() == ActionType.SMS) {
			if (getActionValue().contains("{-;-}")) {
				return getActionContactName();
			} else
				return getActionValue();
		} else if (getActionType() == ActionType.EMAIL) {
			if (getActionValue().contains("{-;-}")) {
				return getActionContactName();
			} else
				return getActionValue();
		} else if (getActionType() == ActionType.VISIT) {
			if (getActionValue().contains("{-;-}")) {
				return getActionContactName();
			} else if (getActionValue().contains("{-:-}")) {
				// Pattern.quote is needed because TextUtils.split treats the separator as a regex;
				// for example "x{-:-}Label" splits into ["x", "Label"] and "Label" is returned.
				String[] arr = TextUtils.split(getActionValue(), Pattern.quote("{-:-}"));
				if (arr != null && arr.length >= 2) {
					if (arr.length == 2) {
						return arr[1];
					} else {
						return arr[1];
					}
				}
				// Reached when the split yields fewer than two parts, so the raw value is shown.
				return getActionValue();
			} else
				return getActionValue();
		} else if (getActionType() == ActionType.WWW) {
			if (getActionValue().contains("{-;-}")) {
				return getActionContactName();
			} else
				return getActionValue();
		} else if (getActionType() == ActionType.ENTERED_CALL) {
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			try {
				Phonenumber.PhoneNumber numberProto;
				// Numbers without a country prefix are read using the device locale's country;
				// numbers with a "+" prefix carry their own country.
				numberProto = phoneUtil.parse(getActionValue(), Locale.getDefault().getCountry());

				return phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
			} catch (NumberParseException ignored) {
				return getActionValue();
			} catch (IllegalStateException ignored) {
				return getActionValue();
			}
		} else if (getActionType() == ActionType.ENTERED_SMS) {
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			try {
				Phonenumber.PhoneNumber numberProto = phoneUtil.parse(getActionValue(), Locale.getDefault().getCountry());

				return phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
			} catch (NumberParseException e) {
				return getActionValue();
			}
		} else if (getActionType() == ActionType.ENTERED_MAIL) {
			return getActionValue();
		} else if (getActionType() == ActionType.ENTERED_VISIT) {
			if (getActionValue().contains("{-:-}")) {
				String[] arr = TextUtils.split(getActionValue(), Pattern.quote("{-:-}"));
				if (arr != null && arr.length >= 2) {
					if (arr.length == 2) {
						return arr[1];
					} else {
						return arr[1];
					}
				}
				return getActionValue();
			} else
				return getActionValue();
		} else if (getActionType() == ActionType.ENTERED_WWW) {
			return getActionValue();
		} else if (getActionType() == ActionType.GOOGLE) {
			return getActionValue();
		}
		return "";
	}

	/**
	 * @return the actionType
	 */
	public int getActionType() {
		return actionType;
	}

	/**
	 * @return the actionValue
	 */
	public String getActionValue() {
		// Mapping null to "" lets getActionDisplayText call equals and contains without null
		// checks.
		if (this.actionValue == null)
			return "";
		return actionValue;
	}

	public ArrayList<Alarm> getAlarmsAsArray() {
		return getAlarmsAsArray(false);
	}

	/**
	 * Fills an XPropMetaData from the task's fields, serializes it to JSON with Gson, encodes it
	 * with DavUtils and wraps the result in "<2Do Meta>" tags. Id, outlook id and recurrence uid
	 * are set only when non-empty. Start and recurrence end dates are set only when not empty.
	 */
	public String getCalDAVMetaData() {
		DavTask.XPropMetaData metaData = new DavTask.XPropMetaData();
		if (!TextUtils.isEmpty(getId()))
			metaData.setUid(getId());
		if (isSubTask())
			metaData.setParentuid(getParentTaskID());
		metaData.setTaskType(getTaskType());
		if (!TextUtils.isEmpty(getOutlookId()))
			metaData.setOutlookId(getOutlookId());
		metaData.setStarred(isStarred() ? 1 : 0);
		metaData.setExpandedToShowChildProjects(isExpanded() ? 1 : 0);
		metaData.setDisplayOrder(getDisplayOrder());

		if (!TimeUtils.isUnset(getStartDate())) {
			// Each date is stored twice, as a date value in the task's time zone and as whole
			// seconds; integer division drops the milliseconds, so 1700000000999 ms becomes
			// 1700000000.
			metaData.setStartDate(TimeUtils.zoneToUtcMillis(getDynTimeZone(), getStartDate(), true));
			metaData.setStartDateLocal(getStartDate() / 1000);
		}

		metaData.setActionType(getActionType());
		metaData.setActionValue(getActionValue());
		metaData.setDueTime(getDueTime());
		metaData.setTaskDuration(getTaskDuration());
		metaData.setTags(getTags());
		metaData.setLocations(getLocations());

		if (!TextUtils.isEmpty(getRecurrenceUid()))
			metaData.setRUID(getRecurrenceUid());
		metaData.setRecurrenceType(getRecurrenceType());
		metaData.setRecurrenceValue(getRecurrenceValue());
		metaData.setRecurrenceFrom(getRecurrenceFrom());
		metaData.setRecurrenceEndType(getRecurrenceEnds());
		metaData.setRecurrenceEndRepetitions(getRecurrenceRepetitions());
		metaData.setRecurrenceEndRepetitionsOrig(getRecurrenceRepetitionsOrig());
		metaData.setStartDayDelay(getStartdaydelay());
		if (!TimeUtils.isUnset(getRecurrenceEndDate())) {
			metaData.setRecurrenceEndDate(TimeUtils.zoneToUtcMillis(getDynTimeZone(), getRecurrenceEndDate(), true));
			metaData.setRecurrenceEndDateLocal(getRecurrenceEndDate() / 1000); // Millisecs to Secs.
		}

		// The order matters: the JSON is encoded before wrapping, so the tag markers stay outside
		// the encoded text.
		String json = new Gson().toJson(metaData);
		String encoded = DavUtils.encodeUrlComponent(json);
		String wrapped = "<2Do Meta>" + encoded;
		wrapped = wrapped + "</2Do Meta>";

		return wrapped;
	}

	/**
	 * @return the caldavETag
	 */
	public String getCaldavETag() {
		if (this.caldavETag == null)
			return "";
		return caldavETag;
	}

	/**
	 * @return the caldavId
	 */
	public String getCaldavId() {
		if (this.caldavId == null)
			return "";
		return caldavId;
	}

	public String getCaldavParentTaskId() {
		if (this.dynCaldavParentTaskId == null)
			return "";
		return dynCaldavParentTaskId;
	}
	
	/**
	 * @return the completionDate
	 */
	public long getCompletionDate() {
		return completionDate;
	}

	public long getCreationDate() {
		return this.creationDate;
	}

	/**
	 * @return the dictUnsavedAttachmentUIDs
	 */
	public HashMap<String, String> getDictUnsavedAttachmentUIDs() {
		if (dictUnsavedAttachmentUIDs == null)
			dictUnsavedAttachmentUIDs = new HashMap<>();
		return dictUnsavedAttachmentUIDs;
	}

	/**
	 * @return the displayOrder
	 */
	public int getDisplayOrder() {
		return displayOrder;
	}

	/**
	 * @return the dueDate
	 */
	public long getDueDate() {
		return dueDate;
	}

	/**
	 * Get the complete Due Date with Time if it exists. If only Due Date is specified, and no time, then this will just return unchanged
	 */
	public long getDueDateWithDueTime() {

		if (TimeUtils.isUnset(getDueDate()))
			return TimeUtils.NO_DATE_MILLIS;

		// The date is first moved into the task's time zone, so the time of day is applied in that
		// zone rather than the device's.
		long dueDateWithTime = TimeUtils.startOfDayMillis(getDueDate(), getDynTimeZone());
		boolean time = !TimeUtils.isNoTimeValue(getDueTime());
		if (time)
			dueDateWithTime = TimeUtils.withTimeMillis(dueDateWithTime, TimeUtils.intToLocalTime(getDueTime()), getDynTimeZone());

		return dueDateWithTime;
	}

	/**
	 * Get the Due Date with Time minus the task duration. Computed once and cached.
	 */
	public long getDueDateWithDuration() {
		// The duration is in seconds and is multiplied by 1000L, keeping the arithmetic in long.
		// Example: a due time of 10:00 and a duration of 3600 give 09:00. Later edits to the due
		// date or duration do not update the cached value.
		if (!TimeUtils.isUnset(getDueDate()) && getTaskDuration() != 0 && TimeUtils.isUnset(this.dynDueDateWithDuration)) {
			long dueDateWithTime = getDueDateWithDueTime();
			didTaskDurationStart = false;
			this.dynDueDateWithDuration = dueDateWithTime - (getTaskDuration() * 1000L);
			long now = TimeUtils.nowMillis();
			// Both bounds are strict, so a current time exactly at the start or the due time does
			// not count as in progress.
			if (dynDueDateWithDuration < now && now < dueDateWithTime) {
				// Task is in progress.
				didTaskDurationStart = true;
			}
		}

		return this.dynDueDateWithDuration;
	}

	/**
	 * @return the dueTime
	 */
	public int getDueTime() {
		return dueTime;
	}

	/**
	 * @return the dynActiveAlarmCount
	 */
	public int getDynActiveAlarmCount() {
		return dynActiveAlarmCount;
	}

	/**
	 * @return the dynAlarmCount
	 */
	public int getDynAlarmCount() {
		return dynAlarmCount;
	}

	public int getDynChildDoneTaskCount() {
		return dynChildDoneTaskCount;
	}

	public long getDynChildEarliestDueDate() {
		return dynChildEarliestDueDate;
	}

	public int getDynChildEarliestDueTime() {
		return dynChildEarliestDueTime;
	}

	public long getDynChildEarliestDuration() {
		return dynChildEarliestDuration;
	}

	public long getDynChildEarliestStartDate() {
		return dynChildEarliestStartDate;
	}

	public int getDynChildOverdueTaskCount() {
		return dynChildOverdueTaskCount;
	}

	public int getDynChildPausedTaskCount() {
		return dynChildPausedTaskCount;
	}

	public int getDynChildScheduledTaskCount() {
		return dynChildScheduledTaskCount;
	}

	public int getDynChildTaskCount() {
		return dynChildTaskCount;
	}

	public boolean getDynHasAtleastOneHeldTag() {
		return dynHasAtleastOneHeldTag;
	}

	public boolean getDynListIsInbox() {
		return dynCalIsInbox;
	}

	public boolean getDynListIsPasswordProtected() {
		return dynCalIsPasswordProtected;
	}

	/**
	 * @return the dynListTitle
	 */
	public String getDynListTitle() {
		if (this.dynListTitle == null)
			return "";
		return dynListTitle;
	}

	@NonNull
	public List<Location> getDynLocationsAsArray(boolean refresh) {
		// The list is re-parsed from the locations string only when the task has locations and
		// there is no cache or a refresh is requested.
		if (getLocationsCount() > 0) {
			if (arrLocationsAsArray == null || refresh) {
				arrLocationsAsArray = LocationsUtil.parseLocations(getLocations());
			}
		}
		// An empty list is made only when nothing is cached, so the method returns a list rather
		// than null when there are no locations.
		if (getLocationsCount() == 0 && arrLocationsAsArray == null)
			arrLocationsAsArray = new ArrayList<>();
		return arrLocationsAsArray;
	}

	public int getDynLocationsCountOfChildTasksUsingLocation(Location location) {
		// Task type 0, and tasks with no counted children, answer 0 without querying the data
		// store.
		if (getTaskType() == TaskType.TODO || getDynChildTaskCount() <= 0)
			return 0;
		if (arrSubTasksThatUseLocations == null) {
			arrSubTasksThatUseLocations = A2DOApplication.getTodoDAO().getSubTasksUsingLocations(this);
		}
		if (arrSubTasksThatUseLocations != null && arrSubTasksThatUseLocations.size() > 0) {
			int subTasksUsingTagCount = 0;
			for (Task aTask : arrSubTasksThatUseLocations) {
				// A subtask counts when its lowercased locations string starts with the location's
				// start search string or contains its middle search string. Each matching subtask
				// adds one.
				if (aTask.getLocations().toLowerCase()
						 .startsWith(location.getRawStringStartOfSearch()) || aTask.getLocations().toLowerCase()
						 .contains(location.getRawStringMiddleOfSearch())) {
					subTasksUsingTagCount++;
				}
			}
			return subTasksUsingTagCount;
		} else {
			return 0;
		}
	}

	/**
	 * @return the notesPreview
	 */
	public CharSequence getDynNotesPreview(MarkdownManager manager) {
		// Built from the notes the first time. Empty notes return "" and leave the preview unset,
		// so a later call checks again.
		if (TextUtils.isEmpty(dynNotesPreview)) {
			if (TextUtils.isEmpty(notes))
				return "";
			else
				setDynNotesPreview(notes);
		}

		// A call without a manager leaves the flag unset, so a later call that passes a manager
		// can still render the markdown.
		if (!TextUtils.isEmpty(dynNotesPreview) && !dynDidCheckForMarkdownOnce && manager != null) {
			dynDidCheckForMarkdownOnce = true;
			String stringValue = dynNotesPreview.toString();
			if (manager.containsMarkdown(stringValue))
				dynNotesPreview = manager.renderMarkdownWithImages(stringValue, false);
		}

		return dynNotesPreview;
	}

	public boolean getDynParentHasAtleastOneHeldTag() {
		return dynParentHasAtleastOneHeldTag;
	}

	public long getDynParentStartDate() {
		return dynParentStartDate;
	}

	/**
	 * @return the dynParentTitle
	 */
	public String getDynParentTitle() {
		if (this.dynParentTitle == null)
			return "";
		return dynParentTitle;
	}

	public int getDynParentType() {
		return dynParentType;
	}

	public int getDynTagsCountOfChildTasksUsingTag(Tag tag) {
		// Mirrors the location count above but matches against getTagsLower and caches a separate
		// subtask list.
		if (getTaskType() == TaskType.TODO || getDynChildTaskCount() <= 0)
			return 0;
		if (arrSubTasksThatUseTags == null) {
			arrSubTasksThatUseTags = A2DOApplication.getTodoDAO().getSubTasksUsingTags(this);
		}
		if (arrSubTasksThatUseTags != null && arrSubTasksThatUseTags.size() > 0) {

			int subTasksUsingTagCount = 0;
			for (Task aTask : arrSubTasksThatUseTags) {
				if (aTask.getTagsLower()
						 .startsWith(tag.getRawStringStartOfSearch()) || aTask.getTagsLower()
						 .contains(tag.getRawStringMiddleOfSearch())) {
					subTasksUsingTagCount++;
				}
			}
			return subTasksUsingTagCount;
		} else {
			return 0;
		}
	}

	public TimeZone getDynTimeZone() {
		// With an empty id nothing is looked up and the cached zone, if any, is returned. The zone
		// is rebuilt only when the id differs from the cached zone's id.
		if (!TextUtils.isEmpty(getTimeZoneId())) {
			// Set Timezone
			if (dynTimeZone == null || !dynTimeZone.getID().equals(getTimeZoneId())) {
				dynTimeZone = TimeZone.getTimeZone(getTimeZoneId());
			}
		}

		return dynTimeZone;
	}

	@NonNull
	public List<Tag> getDyncTagsAsArray(boolean refresh) {
		if (getTagsCount() > 0) {
			if (arrTagsAsArray == null || refresh) {
				// Parsing and sorting happen together, so a refresh also re-sorts the list.
				// Sorting is case-insensitive by title and runs only when the alphabetical tag
				// setting is on.
				arrTagsAsArray = TagsUtil.parseTags(getTags());
				// Do this only the first time.
				if (!tagsHaveBeenSorted || refresh) {
					if (arrTagsAsArray != null && arrTagsAsArray.size() > 0) {
						if (A2DOApplication.getSettings().isTagsUsingAlphaSort()) {
							Collections.sort(arrTagsAsArray, new Comparator<Tag>() {
								@Override
								public int compare(Tag tag1, Tag tag2) {
									return tag1.getTitle()
											 .compareToIgnoreCase(tag2.getTitle());
								}
							});
						}
					}
				}
			}
		}

		// An empty list is made only when nothing is cached, so the method returns a list rather
		// than null when there are no tags.
		if (getTagsCount() == 0 && arrTagsAsArray == null)
			arrTagsAsArray = new ArrayList<>();
		return arrTagsAsArray;
	}

	public long getEarliestDueDateForProjectOrItsSubTask() {
		// Applies only to task type 2. Example: an own due date of 5000 and a child earliest due
		// date of 3000 return 3000. An empty own due date returns the child value even when that
		// value is also empty.
		if (getTaskType() == TaskType.PROJECT &&
				 (TimeUtils.isUnset(getDueDate()) ||
						  (!TimeUtils.isUnset(getDynChildEarliestDueDate()) && getDynChildEarliestDueDate() < getDueDate())))
			return getDynChildEarliestDueDate();
		else
			return getDueDate();
	}

	/*
	 * Task is a persisted, syncable entity, and this class section turns one of its dates, or its
	 * duration, into display text. The formatting method first picks a time zone and builds a cache
	 * key from the date type, the format type and that zone's ID. On a cache miss it reads the
	 * timestamp that matches the date type and, for floating-time tasks, re-bases it into another
	 * zone. It then branches on the format type to build relative, countdown or calendar text, and may
	 * append a time of day. Non-null results are stored in the per-instance map; countdown text and
	 * the empty fallback are never stored.
	 */
	/*
	 * The entity annotation maps the class to the TASKS table, and the Parcel annotation routes
	 * Android parcelling through TaskParcelConverter rather than field-by-field copying.
	 */

    /**
     * The method never returns null: a missing result becomes an empty string at the end.
     * dateAsTimestamp is read only for CUSTOM and CUSTOM_WITH_TIME. ignoreFloatingTZ only affects
     * fixedWithFloating, which chooses between the zone from TimeUtils.getUserTimeZone() and the task's dynamic
     * zone.
     */
    public String getFormattedStringToDisplay(DateType dateType, DateFormatType dateFormatType, long dateAsTimestamp, boolean ignoreFloatingTZ) {
        boolean useFloatingTime = shouldUseFloatingTime();
        boolean hasTZ = true;
        long dtInMillis = 0;
        // dueTime stays at Joda's 00:00 unless hasTZ is true, in which case it is read from the
        // timestamp. Only the countdown path uses it.
        LocalTime dueTime = new LocalTime(0, 0);
        String strOut = null;
        boolean isStartDate = false;

        // fixedWithFloating is true only when the task does not use floating time and the caller
        // did not ask to ignore it. For example, useFloatingTime false with ignoreFloatingTZ false
        // gives true, and so the zone from TimeUtils.getUserTimeZone().
        boolean fixedWithFloating = !useFloatingTime && !ignoreFloatingTZ;
        TimeZone tzToUse = fixedWithFloating ? TimeUtils.getUserTimeZone() : getDynTimeZone();

        // The key is a plain concatenation, for example DUE_DATE followed by DESCRIPTIVE followed
        // by the zone ID. It is built before the zone can change for date-only due and start
        // dates, so the key keeps the first zone choice.
        String neededDate = dateType.name() +
                dateFormatType.name() +
                tzToUse.getID() +
                (((dateType == DateType.CUSTOM) || (dateType == DateType.CUSTOM_WITH_TIME)) ? String.valueOf(dateAsTimestamp) : "");

        boolean formattedDateAvailable = hashMapFormattedDates != null && hashMapFormattedDates.containsKey(neededDate);
        if (formattedDateAvailable)
            return hashMapFormattedDates.get(neededDate);

        // DURATION skips all timestamp work and falls through to the else branch near the end,
        // which formats getTaskDuration() instead.
        if (dateType != DateType.DURATION) {
            if ((dateType == DateType.CUSTOM) || (dateType == DateType.CUSTOM_WITH_TIME)) {
                dtInMillis = dateAsTimestamp;
                // CUSTOM carries a date only; CUSTOM_WITH_TIME keeps hasTZ true, so a time of day
                // can be read and appended.
                hasTZ = dateType == DateType.CUSTOM_WITH_TIME;
            } else if (dateType == DateType.DUE_DATE) {
                // A due date counts as timed only when the task has a due time. The timestamp
                // comes from the combined due date and time accessor.
                hasTZ = hasDueTime();
                dtInMillis = getDueDateWithDueTime();
            } else if (dateType == DateType.START_DATE) {
                hasTZ = hasStartTime();
                dtInMillis = getStartDate();
                // isStartDate only selects the no-start-date text over the no-due-date text when
                // the timestamp is rejected by TimeUtils.isUnset.
                isStartDate = true;
            } else if (dateType == DateType.DUE_DATE_WITH_DURATION) {
                dtInMillis = getDueDateWithDuration();
            } else if (dateType == DateType.PROJECT_DUE_DATE) {
                // A project due date is the earliest due date among the project and its subtasks,
                // always treated as date-only.
                dtInMillis = getEarliestDueDateForProjectOrItsSubTask();
                hasTZ = false;
            } else if (dateType == DateType.PROJECT_START_DATE) {
                // Unlike the project due date, the project start date leaves hasTZ at its default
                // of true, so its time can be shown.
                dtInMillis = getStartDateForProjectTask();
                isStartDate = true;
            } else if (dateType == DateType.COMPLETION_DATE) {
                // Completion, creation and last-modified dates keep hasTZ true and are formatted
                // with their time where the format allows it.
                dtInMillis = getCompletionDate();
            } else if (dateType == DateType.CREATION_DATE) {
                dtInMillis = getCreationDate();
            } else if (dateType == DateType.LAST_MODIFIED_DATE) {
                dtInMillis = getLastModified();
            } else if (dateType == DateType.RECURRENCE_END_DATE) {
                // Recurrence end dates are date-only, so no time is appended.
                dtInMillis = getRecurrenceEndDate();
                hasTZ = false;
            } else {
                // Any other date type gets this fixed constant timestamp and no time.
                dtInMillis = TimeUtils.NO_DATE_MILLIS;
                hasTZ = false;
            }

            if (hasTZ) {
                // The zone expression repeats the one used to build the key, so for timed dates
                // dueTime is read in the same zone the key names.
                dueTime = TimeUtils.timeOfDay(dtInMillis, fixedWithFloating ? TimeUtils.getUserTimeZone() : getDynTimeZone());
            } else if (dateType == DateType.DUE_DATE || dateType == DateType.START_DATE) {
                tzToUse = getDynTimeZone();
            }

            // This re-basing runs whether or not the date has a time. It reads from tzToUse as it
            // stands after the switch above, and afterwards every later step formats in the zone
            // from TimeUtils.getUserTimeZone().
            if (useFloatingTime) {
                // This timestamp is not absolute, we need to re-generate it from it's floating version
                // i.e. Generate the date in its floating timezone, then go back to reality

                TimeZone defaultTimezone = TimeUtils.getUserTimeZone();
                LocalDateTime floatingDateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(dtInMillis), ZoneId.of(tzToUse.getID())).toLocalDateTime();
                // The value returned by toEpochSecond() is multiplied by 1000 to give the new dtInMillis.
                dtInMillis = floatingDateTime.atZone(ZoneId.of(defaultTimezone.getID())).toEpochSecond() * 1000L;
                tzToUse = defaultTimezone;
            }

            // When TimeUtils.isUnset accepts the timestamp, descriptive formats show a no-start-date or
            // no-due-date text and all other formats show an empty string. That empty string is
            // non-null, so it is cached.
            if (TimeUtils.isUnset(dtInMillis)) {
                if ((dateFormatType == DateFormatType.DESCRIPTIVE || dateFormatType == DateFormatType.DESCRIPTIVE_COUNTDOWN)) {
                    String noDateString = isStartDate ? A2DOApplication.getInstance().getResources().getString(R.string.no_start_date) : A2DOApplication.getInstance().getResources().getString(R.string.no_due_date);
                    strOut = noDateString;
                } else {
                    strOut = "";
                }
            } else if (dateType == DateType.COMPLETION_DATE) {
                if (dateFormatType == DateFormatType.SHORT || dateFormatType == DateFormatType.SHORT_NO_TIME) {
                    // The two-digit year, written with a literal apostrophe in front (''yy in the
                    // pattern), is added only when TimeUtils.isSameYear returns false for this timestamp
                    // and zone.
                    if (!TimeUtils.isSameYear(dtInMillis, tzToUse)) {
                        strOut = TimeUtils.formatDate(tzToUse, dtInMillis, "dd MMM ''yy");
                    } else {
                        strOut = TimeUtils.formatDate(tzToUse, dtInMillis, "dd MMM");
                    }
                } else {
                    if (!TimeUtils.isSameYear(dtInMillis, tzToUse)) {
                        strOut = TimeUtils.formatDate(tzToUse, dtInMillis, "dd MMM ''yy " + (A2DOApplication.is24HourFormat() ? "HH:mm" : "h:mm a"));
                    } else {
                        strOut = TimeUtils.formatDate(tzToUse, dtInMillis, "dd MMM " + (A2DOApplication.is24HourFormat() ? "HH:mm" : "h:mm a"));
                    }
                }
            } else {
                long midnightDateTimeOfTimeStampToDisplay = TimeUtils.endOfDayMillis(dtInMillis, tzToUse);
                long midnightDateTimeOfNow = TimeUtils.todayStartMillis(tzToUse);

                long diffInDays = TimeUtils.daysBetween(midnightDateTimeOfTimeStampToDisplay, midnightDateTimeOfNow,
                        tzToUse);

                // isPastDate compares the two day values directly, apart from diffInDays. The
                // yesterday, overdue and days-ago branches below rely on it for direction, while
                // diffInDays supplies the count.
                boolean isPastDate = midnightDateTimeOfTimeStampToDisplay < midnightDateTimeOfNow;
                // addTime starts from hasTZ. Descriptive formats and past FRIENDLY or DESCRIPTIVE
                // texts turn it off, so date-only values never get a time suffix.
                boolean addTime = hasTZ;

                if ((dateFormatType == DateFormatType.DESCRIPTIVE ||
                        dateFormatType == DateFormatType.DESCRIPTIVE_COUNTDOWN))
                    addTime = false;

                // The countdown path builds its own text and returns early, so nothing after it,
                // including caching and the time suffix, applies to it.
                if (dateFormatType == DateFormatType.DESCRIPTIVE_COUNTDOWN) {
                    this.isDynTaskOverdue(false);
                    boolean isOverdue = true;
                    // A negative difference means the moment has not been reached yet, so the item
                    // is not overdue. The sign is dropped below so all later arithmetic works on a
                    // magnitude.
                    long absoluteDiffInMillis = TimeUtils.nowMillis() - TimeUtils.withTimeMillis(midnightDateTimeOfTimeStampToDisplay, dueTime, tzToUse);

                    boolean hasTimeOfDay = dueTime.getHourOfDay() != 0 || dueTime.getMinuteOfHour() != 0;
                    // This case covers a day difference of zero with neither dueTime field set,
                    // which includes every date-only value, since dueTime keeps its 00:00 default
                    // then.
                    boolean isDueTodayAndNoDueTime = diffInDays == 0 && !hasTimeOfDay;

                    if (absoluteDiffInMillis < 0 || isDueTodayAndNoDueTime) {
                        isOverdue = false;

                        if (isDueTodayAndNoDueTime) {
                            // Example: a difference of 30,000,000 becomes 86,400,000 − 30,000,000
                            // = 56,400,000. Because hasTimeOfDay is false, the day-based branch
                            // below is still taken, finalDiff becomes 0, and the text ends up as
                            // today or due today.
                            absoluteDiffInMillis = (1000L * 60 * 60 * 24) - absoluteDiffInMillis;
                        } else {
                            absoluteDiffInMillis = -1 * absoluteDiffInMillis;
                        }
                    }

                    int finalDiff = 0;
                    float absoluteDiffInHours = 0;

                    boolean isAbsoluteDiffInHours = false;
                    boolean isAbsoluteDiffInMin = false;
                    // Countdown shown as hours and minutes together
                    boolean isDiffInHoursAndMins = false;
                    // Countdown shown as the name of the weekday
                    boolean isDiffOnWeekday = false;

                    // Whole days are used when a full day or more remains, or when there is no
                    // time of day. Otherwise the gap is shown in hours and minutes.
                    if (absoluteDiffInMillis >= (1000L * 60 * 60 * 24) || !hasTimeOfDay) {
                        finalDiff = (int) diffInDays;

                        // Only a future date less than seven days away is named by its weekday.
                        // Later code replaces that name for finalDiff 0 and 1 with today and
                        // tomorrow, while overdue items keep the bare number.
                        if (diffInDays < 7 && !isOverdue) {
                            isDiffOnWeekday = true;
                            strOut = TimeUtils.formatDate(tzToUse, dtInMillis, "EEEE");
                        } else {
                            strOut = finalDiff + "";
                        }
                    } else {
                        isAbsoluteDiffInHours = true;
                        // finalDiff truncates to whole hours, while absoluteDiffInHours keeps the
                        // fraction so the code can tell whether minutes remain.
                        finalDiff = (int) (absoluteDiffInMillis / (1000L * 60 * 60));

                        absoluteDiffInHours = (float) absoluteDiffInMillis / (1000L * 60 * 60);
                        // Under one hour, finalDiff is recomputed in minutes. For example,
                        // 1,500,000 ms gives 0 hours and then 25 minutes, and the text is "25".
                        isAbsoluteDiffInMin = finalDiff == 0;

                        if (isAbsoluteDiffInMin) {
                            finalDiff = (int) (absoluteDiffInMillis / (1000L * 60));
                            isAbsoluteDiffInHours = false;
                        }

                        // This float comparison detects leftover minutes. For example, 9,000,000
                        // ms gives finalDiff 2 and 2.5 hours, so full info is shown.
                        boolean showFullInfo = absoluteDiffInHours != finalDiff && !isAbsoluteDiffInMin;

                        if (showFullInfo) {
                            // Continuing the example, 150 minutes minus 2 × 60 gives 30, so the
                            // text is "2h 30m". For 2h 0m 30s the result is 0, and only "2" is
                            // kept.
                            int minsToShow = (int) (absoluteDiffInMillis / (1000L * 60)) - (finalDiff * 60);

                            if (minsToShow != 0) {
                                strOut = String.format(Locale.getDefault(), "%dh %dm", finalDiff, minsToShow);
                                isDiffInHoursAndMins = true;
                            } else {
                                strOut = finalDiff + "";
                            }
                        } else {
                            strOut = finalDiff + "";
                        }
                    }


                    // Overdue texts come in three units. CUSTOM_WITH_TIME uses the "ago" wording
                    // and every other type uses the "overdue by" wording.
                    if (isOverdue) {
                        if (isAbsoluteDiffInHours) {
                            // An exact single hour, where the truncated and fractional hours are
                            // both 1, uses the plural resource with quantity 1. A mixed value such
                            // as 1h 20m goes to the combined-text branch instead.
                            if (finalDiff == 1 && absoluteDiffInHours == 1.0F) {
                                strOut = A2DOApplication.getInstance().getResources().getQuantityString(dateType == DateType.CUSTOM_WITH_TIME ? R.plurals.v2_x_hour_ago : R.plurals.v2_overdue_by_x_hour, 1, 1);
                            } else if (isDiffInHoursAndMins) {
                                strOut = A2DOApplication.getInstance().getResources().getString(dateType == DateType.CUSTOM_WITH_TIME ? R.string.x_ago : R.string.overdue_by_x, strOut);
                            } else {
                                strOut = A2DOApplication.getInstance().getResources().getString(dateType == DateType.CUSTOM_WITH_TIME ? R.string.x_hours_ago : R.string.overdue_by_x_hours, strOut);
                            }
                        } else if (isAbsoluteDiffInMin) {
                            if (finalDiff == 1) {
                                strOut = A2DOApplication.getInstance().getResources().getQuantityString(dateType == DateType.CUSTOM_WITH_TIME ? R.plurals.v2_x_min_ago : R.plurals.v2_overdue_by_x_min, 1, 1);
                            } else if (finalDiff == 0) {
                                // Overdue by under a minute, for example 40,000 ms giving 0 hours
                                // and then 0 minutes, shows the just-now text whatever the date
                                // type.
                                strOut = A2DOApplication.getInstance().getResources().getString(R.string.just_now);
                            } else {
                                strOut = A2DOApplication.getInstance().getResources().getString(dateType == DateType.CUSTOM_WITH_TIME ? R.string.x_min_ago : R.string.overdue_by_x_mins, strOut);
                            }
                        } else {
                            if (finalDiff == 1) {
                                strOut = A2DOApplication.getInstance().getResources().getQuantityString(dateType == DateType.CUSTOM_WITH_TIME ? R.plurals.v2_x_day_ago : R.plurals.v2_overdue_by_x_day, 1, 1);
                            } else {
                                strOut = A2DOApplication.getInstance().getResources().getString(dateType == DateType.CUSTOM_WITH_TIME ? R.string.x_days_ago : R.string.overdue_by_x_days, strOut);
                            }
                        }
                    } else if (dateType == DateType.COMPLETION_DATE) {
                        if (isAbsoluteDiffInHours) {
                            if (finalDiff == 1 && absoluteDiffInHours == 1.0F) {
                                strOut = A2DOApplication.getInstance().getResources().getQuantityString(R.plurals.v2_completed_x_hours_ago, 1, finalDiff);
                            } else {
                                if (isDiffInHoursAndMins) {
                                    strOut = A2DOApplication.getInstance().getResources().getString(R.string.v2_completed_x_ago, strOut);
                                } else {
                                    strOut = A2DOApplication.getInstance().getResources().getQuantityString(R.plurals.v2_completed_x_hours_ago, finalDiff, finalDiff);
                                }
                            }
                        } else if (isAbsoluteDiffInMin) {
                            if (finalDiff == 1) {
                                strOut = A2DOApplication.getInstance().getResources().getQuantityString(R.plurals.v2_completed_x_min_ago, 1, finalDiff);
                            } else {
                                strOut = A2DOApplication.getInstance().getResources().getQuantityString(R.plurals.v2_completed_x_min_ago, finalDiff, finalDiff);
                            }
                        } else {
                            if (finalDiff == 1) {
                                strOut = A2DOApplication.getInstance().getResources().getQuantityString(R.plurals.v2_completed_x_days_ago, 1, finalDiff);
                            } else {
                                strOut = A2DOApplication.getInstance().getResources().getQuantityString(R.plurals.v2_completed_x_days_ago, finalDiff, finalDiff);
                            }
                        }
                    } else {
                        // Upcoming texts: CUSTOM_WITH_TIME uses the "in …" wording and every other
                        // type uses the "due in …" wording.
                        if (isAbsoluteDiffInHours) {
                            if (finalDiff == 1 && absoluteDiffInHours == 1.0F) {
                                strOut = A2DOApplication.getInstance().getResources().getQuantityString(dateType == DateType.CUSTOM_WITH_TIME ? R.plurals.v2_in_x_hours : R.plurals.v2_due_in_x_hours, 1, 1);
                            } else {
                                if (isDiffInHoursAndMins) {
                                    strOut = A2DOApplication.getInstance().getResources().getString(dateType == DateType.CUSTOM_WITH_TIME ? R.string.in_x : R.string.v2_due_in_x, strOut);
                                } else {
                                    strOut = A2DOApplication.getInstance().getResources().getQuantityString(dateType == DateType.CUSTOM_WITH_TIME ? R.plurals.v2_in_x_hours : R.plurals.v2_due_in_x_hours, finalDiff, finalDiff);
                                }
                            }
                        } else if (isAbsoluteDiffInMin) {
                            // A zero-minute upcoming gap is not special-cased here; it goes to the
                            // plural resource with quantity 0.
                            if (finalDiff == 1) {
                                strOut = A2DOApplication.getInstance().getResources().getQuantityString(dateType == DateType.CUSTOM_WITH_TIME ? R.plurals.v2_in_x_mins : R.plurals.v2_due_in_x_mins, 1, 1);
                            } else {
                                strOut = A2DOApplication.getInstance().getResources().getQuantityString(dateType == DateType.CUSTOM_WITH_TIME ? R.plurals.v2_in_x_mins : R.plurals.v2_due_in_x_mins, finalDiff, finalDiff);
                            }
                        } else {
                            if (finalDiff == 1) {
                                // A finalDiff of 1 or 0 replaces the weekday name set earlier.
                                // From 2 to 6 the weekday is kept, and from 7 on the plural day
                                // count is used.
                                strOut = A2DOApplication.getInstance().getResources().getString(dateType == DateType.CUSTOM_WITH_TIME ? R.string.tomorrow : R.string.due_tomorrow);
                            } else if (finalDiff == 0) {
                                strOut = A2DOApplication.getInstance().getResources().getString(dateType == DateType.CUSTOM_WITH_TIME ? R.string.today : R.string.due_today);
                            } else {
                                if (isDiffOnWeekday) {
                                    strOut = A2DOApplication.getInstance().getResources().getString(dateType == DateType.CUSTOM_WITH_TIME ? R.string.on_weekday : R.string.v2_due_on_x, strOut);
                                } else {
                                    strOut = A2DOApplication.getInstance().getResources().getQuantityString(dateType == DateType.CUSTOM_WITH_TIME ? R.plurals.v2_in_x_days : R.plurals.v2_due_in_x_days, finalDiff, finalDiff);
                                }
                            }
                        }
                    }

                    // Countdown strings depend on the current time, so they are not cached
                    return strOut;
                } else if ((diffInDays == 0) && (dateFormatType != DateFormatType.LONG_EXACT_DATE)) {
                    // PROJECT_DUE_DATE gets the due-today wording here, but the tomorrow branch
                    // below does not list it, so it gets the plain tomorrow text there.
                    if ((dateType == DateType.DUE_DATE || dateType == DateType.DUE_DATE_WITH_DURATION || dateType == DateType.PROJECT_DUE_DATE) && dateFormatType == DateFormatType.DESCRIPTIVE) {
                        strOut = A2DOApplication.getInstance().getResources().getString(R.string.due_today);
                    } else if ((dateType == DateType.START_DATE || dateType == DateType.PROJECT_START_DATE) && dateFormatType == DateFormatType.DESCRIPTIVE) {
                        strOut = A2DOApplication.getInstance().getResources().getString(R.string.starts_today);
                    } else {
                        strOut = A2DOApplication.getInstance().getResources().getString(R.string.today);
                    }
                } else if (!isPastDate && (diffInDays == 1) && (dateFormatType != DateFormatType.LONG_EXACT_DATE)) {
                    if ((dateType == DateType.DUE_DATE || dateType == DateType.DUE_DATE_WITH_DURATION) && dateFormatType == DateFormatType.DESCRIPTIVE) {
                        strOut = A2DOApplication.getInstance().getResources().getString(R.string.due_tomorrow);
                    } else if ((dateType == DateType.START_DATE || dateType == DateType.PROJECT_START_DATE) && dateFormatType == DateFormatType.DESCRIPTIVE) {
                        strOut = A2DOApplication.getInstance().getResources().getString(R.string.starts_tomorrow);
                    } else {
                        strOut = A2DOApplication.getInstance().getResources().getString(R.string.tomorrow);
                    }
                } else if (isPastDate && (diffInDays == 1) && (dateFormatType != DateFormatType.LONG_EXACT_DATE)) {
                    // Yesterday has one wording for every date type and format except
                    // LONG_EXACT_DATE. addTime stays as it was, so a timed value still gets its
                    // time appended.
                    strOut = A2DOApplication.getInstance().getResources().getString(R.string.yesterday);
                } else {
                    // Every date type other than the three due-date kinds, including CUSTOM and
                    // the start dates, gets the start wording. diffInDays is passed as a string
                    // into the resource's format pattern.
                    if (dateFormatType == DateFormatType.DESCRIPTIVE) {
                        if (!isPastDate) {
                            if ((dateType == DateType.DUE_DATE || dateType == DateType.DUE_DATE_WITH_DURATION || dateType == DateType.PROJECT_DUE_DATE))
                                strOut = String.format(A2DOApplication.getInstance().getResources().getString(R.string.due_in_x_days), String.valueOf(diffInDays));
                            else
                                strOut = String.format(A2DOApplication.getInstance().getResources().getString(R.string.starts_in_x_days), String.valueOf(diffInDays));
                        } else {

                            if ((dateType == DateType.DUE_DATE || dateType == DateType.DUE_DATE_WITH_DURATION || dateType == DateType.PROJECT_DUE_DATE))
                                strOut = String.format(A2DOApplication.getInstance().getResources().getString(R.string.overdue_by_x_days), String.valueOf(diffInDays));
                            else
                                strOut = String.format(A2DOApplication.getInstance().getResources().getString(R.string.started_x_days_ago), String.valueOf(diffInDays));

                            addTime = false;
                        }
                    } else if (dateFormatType == DateFormatType.FRIENDLY) {
                        // For FRIENDLY, 0 to 6 days ahead shows the weekday, more than 30 shows a
                        // calendar date, and 7 to 30 inclusive shows the "in x days" text. Past
                        // dates use "x days ago" without a time.
                        if (!isPastDate) {
                            if (diffInDays < 7) {
                                strOut = TimeUtils.formatDate(tzToUse, dtInMillis, "EEEE");
                            } else if (diffInDays > 30) {
                                if (!TimeUtils.isSameYear(dtInMillis, tzToUse)) {
                                    strOut = TimeUtils.formatDate(tzToUse, dtInMillis, "EEE dd MMM ''yy");
                                } else {
                                    strOut = TimeUtils.formatDate(tzToUse, dtInMillis, "EEE dd MMM");
                                }
                            } else {
                                strOut = String.format(A2DOApplication.getInstance().getResources().getString(R.string.in_x_days), String.valueOf(diffInDays));
                            }
                        } else {
                            strOut = String.format(A2DOApplication.getInstance().getResources().getString(R.string.x_days_ago), String.valueOf(diffInDays));
                            addTime = false;
                        }
                    } else if (dateFormatType == DateFormatType.LONG) {
                        if (!TimeUtils.isSameYear(dtInMillis, tzToUse)) {
                            strOut = TimeUtils.formatDate(tzToUse, dtInMillis, "EEE dd MMM ''yy");
                        } else {
                            strOut = TimeUtils.formatDate(tzToUse, dtInMillis, "EEE dd MMM");
                        }
                    } else if (dateFormatType == DateFormatType.LONG_WITH_TIME || dateFormatType == DateFormatType.LONG_EXACT_DATE) {
                        if (!TimeUtils.isSameYear(dtInMillis, tzToUse)) {
                            strOut = TimeUtils.formatDate(tzToUse, dtInMillis, "EEE, dd MMM ''yy");
                        } else {
                            strOut = TimeUtils.formatDate(tzToUse, dtInMillis, "EEE, dd MMM");
                        }
                    } else if (dateFormatType == DateFormatType.SHORT || dateFormatType == DateFormatType.SHORT_NO_TIME) {
                        // A format type matched by none of these branches leaves strOut null; it
                        // then becomes an empty string and is not cached.
                        if (!TimeUtils.isSameYear(dtInMillis, tzToUse)) {
                            strOut = TimeUtils.formatDate(tzToUse, dtInMillis, "dd MMM ''yy");
                        } else {
                            strOut = TimeUtils.formatDate(tzToUse, dtInMillis, "dd MMM");
                        }
                    }
                }

                // SHORT_NO_TIME never gets a time even when addTime is true. The time is read
                // again here because tzToUse and dtInMillis may have changed after dueTime was
                // taken.
                if (addTime && (dateFormatType != DateFormatType.SHORT_NO_TIME)) {
                    LocalTime secondTime = TimeUtils.timeOfDay(dtInMillis, tzToUse);

                    // Since && binds tighter than ||, the time is added when either field of
                    // secondTime is non-zero, or when fixedWithFloating holds and TimeUtils.isUserTimeZone
                    // accepts the dynamic zone.
                    if (fixedWithFloating && TimeUtils.isUserTimeZone(getDynTimeZone()) ||
                            secondTime.getHourOfDay() != 0 || secondTime.getMinuteOfHour() != 0) {
                        if (dateFormatType == DateFormatType.LONG_WITH_TIME || dateFormatType == DateFormatType.LONG_EXACT_DATE) {
                            strOut += " at " + TimeUtils.formatDate(tzToUse, dtInMillis, A2DOApplication.is24HourFormat() ? "HH:mm" : "h:mm a");
                        } else {
                            strOut += ", " + TimeUtils.formatDate(tzToUse, dtInMillis, A2DOApplication.is24HourFormat() ? "HH:mm" : "h:mm a");
                        }
                    }
                }
            }
        } else {
            // Duration
            dtInMillis = TimeUtils.NO_DATE_MILLIS;
            strOut = null;

            // Durations are compared in seconds, as the 60, 3600 and 86400 steps show. Zero or
            // negative values give the none text, which is cached.
            if (getTaskDuration() <= 0) {
                strOut = A2DOApplication.getInstance().getResources().getString(R.string.none);
            } else {
                String unit = "";
                int duration = 0;

                // Exactly one minute, hour, day or week gets the singular long unit. SHORT uses
                // the abbreviated unit in every case.
                if (getTaskDuration() == 1 * 60) {
                    // 1 minute
                    if (dateFormatType == DateFormatType.SHORT) {
                        unit = A2DOApplication.getInstance().getResources().getString(R.string.short_min);
                    } else {
                        unit = A2DOApplication.getInstance().getResources().getString(R.string.long_min);
                    }
                    duration = 1;
                } else if (getTaskDuration() == 1 * 60 * 60) {
                    // 1 hour
                    if (dateFormatType == DateFormatType.SHORT) {
                        unit = A2DOApplication.getInstance().getResources().getString(R.string.short_hour);
                    } else {
                        unit = A2DOApplication.getInstance().getResources().getString(R.string.long_hour);
                    }
                    duration = 1;
                } else if (getTaskDuration() == 1 * 60 * 60 * 24) {
                    // 1 day
                    if (dateFormatType == DateFormatType.SHORT) {
                        unit = A2DOApplication.getInstance().getResources().getString(R.string.short_day);
                    } else {
                        unit = A2DOApplication.getInstance().getResources().getString(R.string.long_day);
                    }
                    duration = 1;
                } else if (getTaskDuration() == 1 * 60 * 60 * 24 * 7) {
                    // 1 week
                    if (dateFormatType == DateFormatType.SHORT) {
                        unit = A2DOApplication.getInstance().getResources().getString(R.string.short_week);
                    } else {
                        unit = A2DOApplication.getInstance().getResources().getString(R.string.long_week);
                    }
                    duration = 1;
                } else {
                    if (getTaskDuration() < 1 * 60 * 60) {
                        // In minutes
                        if (dateFormatType == DateFormatType.SHORT) {
                            unit = A2DOApplication.getInstance().getResources().getString(R.string.short_min);
                        } else {
                            unit = A2DOApplication.getInstance().getResources().getString(getTaskDuration() / 60 == 1 ? R.string.long_min : R.string.long_mins);
                        }
                        // Under an hour, integer division drops the seconds. For example, 150
                        // seconds gives "2" plus the minutes unit, and 1 minute the singular unit.
                        duration = (int) (getTaskDuration() / 60);
                    } else if (getTaskDuration() < (1 * 60 * 60 * 24)) {
                        // Under a day, whole hours are preferred and anything else is shown in
                        // minutes. For example, 7200 gives 2 hours, while 5400 gives 90 minutes.
                        if (getTaskDuration() % 3600 == 0) {
                            // In hours
                            duration = (int) (getTaskDuration() / (60 * 60));
                            if (dateFormatType == DateFormatType.SHORT) {
                                unit = A2DOApplication.getInstance().getResources().getString(R.string.short_hour);
                            } else {
                                if (duration == 1) {
                                    unit = A2DOApplication.getInstance().getResources().getString(R.string.long_hour);
                                } else {
                                    unit = A2DOApplication.getInstance().getResources().getString(R.string.long_hours);
                                }
                            }
                        } else {
                            // In mins
                            duration = (int) (getTaskDuration() / (60));
                            if (dateFormatType == DateFormatType.SHORT) {
                                unit = A2DOApplication.getInstance().getResources().getString(R.string.short_min);
                            } else {
                                if (duration == 1) {
                                    unit = A2DOApplication.getInstance().getResources().getString(R.string.long_min);
                                } else {
                                    unit = A2DOApplication.getInstance().getResources().getString(R.string.long_mins);
                                }
                            }
                        }
                    } else if (getTaskDuration() < (1 * 60 * 60 * 24 * 7)) {
                        // Under a week the units are tried in the order days, hours, then minutes.
                        // For example, 172800 gives 2 days, and 90000 gives 25 hours because it is
                        // not a whole number of days.
                        if (getTaskDuration() % (60 * 60 * 24) == 0) {
                            // In days
                            duration = (int) (getTaskDuration() / (60 * 60 * 24));
                            if (dateFormatType == DateFormatType.SHORT) {
                                unit = A2DOApplication.getInstance().getResources().getString(R.string.short_day);
                            } else {
                                if (duration == 1) {
                                    unit = A2DOApplication.getInstance().getResources().getString(R.string.long_day);
                                } else {
                                    unit = A2DOApplication.getInstance().getResources().getString(R.string.long_days);
                                }
                            }
                        } else if (getTaskDuration() % (3600) == 0) {
                            // In hours
                            duration = (int) (getTaskDuration() / (60 * 60));
                            if (dateFormatType == DateFormatType.SHORT) {
                                unit = A2DOApplication.getInstance().getResources().getString(R.string.short_hour);
                            } else {
                                if (duration == 1) {
                                    unit = A2DOApplication.getInstance().getResources().getString(R.string.long_hour);
                                } else {
                                    unit = A2DOApplication.getInstance().getResources().getString(R.string.long_hours);
                                }
                            }
                        } else {
                            // In mins
                            duration = (int) (getTaskDuration() / (60));
                            if (dateFormatType == DateFormatType.SHORT) {
                                unit = A2DOApplication.getInstance().getResources().getString(R.string.short_min);
                            } else {
                                if (duration == 1) {
                                    unit = A2DOApplication.getInstance().getResources().getString(R.string.long_min);
                                } else {
                                    unit = A2DOApplication.getInstance().getResources().getString(R.string.long_mins);
                                }
                            }
                        }
                    } else if (getTaskDuration() > (1 * 60 * 60 * 24 * 7)) {
                        if (getTaskDuration() % (60 * 60 * 24 * 7) == 0) {
                            // In weeks
                            duration = (int) (getTaskDuration() / (60 * 60 * 24 * 7));
                            if (dateFormatType == DateFormatType.SHORT) {
                                unit = A2DOApplication.getInstance().getResources().getString(R.string.short_week);
                            } else {
                                unit = A2DOApplication.getInstance().getResources().getString(R.string.long_weeks);
                            }
                        } else if (getTaskDuration() % (60 * 60 * 24) == 0) {
                            // In days
                            duration = (int) (getTaskDuration() / (60 * 60 * 24));
                            if (dateFormatType == DateFormatType.SHORT) {
                                unit = A2DOApplication.getInstance().getResources().getString(R.string.short_day);
                            } else {
                                unit = A2DOApplication.getInstance().getResources().getString(R.string.long_days);
                            }
                        } else if (getTaskDuration() % (3600) == 0) {
                            // In hours
                            duration = (int) (getTaskDuration() / (60 * 60));
                            if (dateFormatType == DateFormatType.SHORT) {
                                unit = A2DOApplication.getInstance().getResources().getString(R.string.short_hour);
                            } else {
                                unit = A2DOApplication.getInstance().getResources().getString(R.string.long_hours);
                            }
                        } else if (getTaskDuration() % (60) == 0) {
                            // In minutes
                            duration = (int) (getTaskDuration() / (60));
                            if (dateFormatType == DateFormatType.SHORT) {
                                unit = A2DOApplication.getInstance().getResources().getString(R.string.short_min);
                            } else {
                                unit = A2DOApplication.getInstance().getResources().getString(R.string.long_mins);
                            }
                        }
                    }
                }

                // An empty unit makes the result null, so the caller gets an empty string and
                // nothing is cached.
                if (TextUtils.isEmpty(unit)) {
                    strOut = null;
                } else {
                    strOut = duration + " " + unit;
                }
            }
        }

        // Only non-null results are stored, and only while the map exists. Null results, whether
        // from an empty duration unit or an unmatched format, become an empty string that is
        // recomputed on every call.
        if (strOut != null) {
            if (hashMapFormattedDates != null)
                hashMapFormattedDates.put(neededDate, strOut);
        } else {
            strOut = "";
        }

        return strOut;
    }

	/*
	 * Maps one task row of the TASKS table onto public fields through SORM column and index
	 * annotations, and exposes them through getters that turn null strings into empty ones. On top of
	 * the stored fields it derives alarm information: the earliest active alarm, and a localized "next
	 * alert" or "last alert" sentence, both falling back to the start date when there is no due date.
	 * For sync it serializes the task two ways: a full NSMutableDictionary of string-valued
	 * properties, and a compact JSON meta string capped at 255 characters that is omitted entirely for
	 * a plain task. The alarm and sync methods are synchronized on the instance and read inherited
	 * state such as due date, time zone and alarms.
	 */
	/*
	 * Table mapping, full-text support and inheritance come from the SORM annotation, while Parcel
	 * serialization goes through TaskParcelConverter instead of field-by-field reflection.
	 */

	public String getId() {
		if (isTemporary()) {
			// Once generated the id is kept through setId, so repeated calls on the same temporary
			// task return the same value.
			if (id == null || id.length() == 0)
				setId(StringUtils.randomId());
		}

		return id == null ? "" : id;
	}

	public String getParentTaskID() {
		return parentTaskID == null ? "" : parentTaskID;
	}

	public int getPriority() {
		return priority;
	}

	public String getRecurrenceUid() {
		return recurrenceUid == null ? "" : recurrenceUid;
	}

	public int getRecurrenceType() {
		return recurrence;
	}

	public int getRecurrenceEnds() {
		return recurrenceEnds;
	}

	public int getRecurrenceRepetitions() {
		return recurrenceRepetitions;
	}

	public int getRecurrenceRepetitionsOrig() {
		return recurrenceRepetitionsOrig;
	}

	public int getRecurrenceFrom() {
		return recurrenceFrom;
	}

	public long getStartDate() {
		return startDate;
	}

	/**
	 * For task type 2 this returns the earlier of the task's own start date and the earliest child
	 * start date, treating a null date as absent: own 100 and child 50 gives 50, own 100 and child
	 * null gives 100, own null gives the child value even if that is also null.
	 */
	public long getStartDateForProjectTask() {
		if (getTaskType() == TaskType.PROJECT) {
			if (TimeUtils.isUnset(getStartDate())) {
				return getDynChildEarliestStartDate();
			} else if (! TimeUtils.isUnset(getDynChildEarliestStartDate())) {
				if (getDynChildEarliestStartDate() < getStartDate())
					return getDynChildEarliestStartDate();
			}
		}

		return getStartDate();
	}

	public int getStartdaydelay() {
		return startdaydelay;
	}

	public int getSortBy() {
		return sortBy;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public String getLastUID() {
		return lastUID == null ? "" : lastUID;
	}

	public int getListColorB() {
		return listColorB;
	}

	public int getListColorG() {
		return listColorG;
	}

	public int getListColorR() {
		return listColorR;
	}

	/**
	 * Values at or above Integer.MAX_VALUE are truncated to int and then reduced by
	 * Integer.MAX_VALUE; for example pk 2147483647 yields 2147483647 - 2147483647 = 0.
	 */
	public int getPkInteger() {
		if (pk >= Integer.MAX_VALUE) {
		    return (int) pk - Integer.MAX_VALUE;
        } else
	        return (int) pk;
	}

	/**
	 * Picks, among alarms that pass isAlarmActive, the one with the smallest next alarm time;
	 * deleted or completed tasks, or tasks without alarms, give null.
	 */
	public synchronized Alarm getNextActiveAlarm(boolean doStartDateInsteadIfNoDueDate) {
		long nonRecurrenceDueDate = getDueDate();

        int dueTime = getDueTime();
		TimeZone tz = getDynTimeZone();

		// If Due Date is Null and StartDate is set, use start date instead.
		if (TimeUtils.isUnset(nonRecurrenceDueDate) && ! TimeUtils.isUnset(getStartDate())) {
			nonRecurrenceDueDate = getStartDate();
			// The start date's time of day in the task's time zone stands in for the due time, so
			// alarms relative to the due time are measured from the start moment.
			dueTime = TimeUtils.toTimeIntOrNone(TimeUtils.timeOfDay(getStartDate(), tz));
		}

		Alarm referenceAlarm = null;

		boolean hasAlarmActive = false;
		if (!isDeleted() && !isCompleted() && hasAlarm()) {
			for (Alarm alarm : getAlarmsAsArray()) {
				if (isAlarmActive(alarm, nonRecurrenceDueDate, dueTime)) {
					hasAlarmActive = true;

					// If this is the first alarm, or if this time is before the reference alarm, set reference alarm to current alarm.
					if (referenceAlarm == null || alarm.getNextAlarmTime() < referenceAlarm.getNextAlarmTime()) {
						referenceAlarm = alarm;
					}
				}
			}

			// If no active alarm found yet, and there are alarms for this task, fall back to the first in the array.
			if (referenceAlarm == null && getAlarmsAsArray().size() > 0)
				referenceAlarm = getAlarmsAsArray().get(0);
		}

		// An alarm is returned only when at least one alarm passed isAlarmActive.
		if (hasAlarmActive && referenceAlarm != null)
			return referenceAlarm;
		else
			return null;
	}

	/**
	 * Unlike getNextActiveAlarm, completed tasks still get a description; it returns an empty
	 * string when no alarm applies or the chosen alarm date is null.
	 */
	public synchronized String getNextAlarmDescription(boolean showLastAlarmAsWellIfNoNextAlarm) {
		long nonRecurrenceDueDate = getDueDate();

        int dueTime = getDueTime();
		TimeZone tz = getDynTimeZone();

		// If no Due Date and StartDate is set, use start date instead.
		if (TimeUtils.isUnset(nonRecurrenceDueDate) && ! TimeUtils.isUnset(getStartDate())) {
			nonRecurrenceDueDate = getStartDate();
			dueTime = TimeUtils.toTimeIntOrNone(TimeUtils.timeOfDay(getStartDate(), tz));
		}

		String s = "";

		Alarm referenceAlarm = null;
		boolean hasNextAlarm = false;

		if (!isDeleted() && hasAlarm()) {
			for (Alarm alarm : getAlarmsAsArray()) {
				if (isAlarmActive(alarm, nonRecurrenceDueDate, dueTime)) {
					hasNextAlarm = true;

					if (referenceAlarm == null || alarm.getNextAlarmTime() < referenceAlarm.getNextAlarmTime()) {
						referenceAlarm = alarm;
					}
				}
			}

			// Here the fallback matters: with showLastAlarmAsWellIfNoNextAlarm set, the first
			// alarm is described as the last alert even when none is active.
			if (referenceAlarm == null && getAlarmsAsArray().size() > 0)
				referenceAlarm = getAlarmsAsArray().get(0);
		}

		if ((hasNextAlarm || showLastAlarmAsWellIfNoNextAlarm) && referenceAlarm != null) {
			// The alarm date is computed from the reference date and time chosen above, which may
			// be the start date rather than the due date.
			long alarmDate = referenceAlarm.getAlarmDateWithDueDateAndDueTime(nonRecurrenceDueDate, dueTime);

			// The pattern follows the device's 24-hour setting, and the year is added only when
			// the alarm falls outside the current year in the task's time zone.
			String strDateFormat = "EEE d MMM, HH:mm";
			if (!A2DOApplication.is24HourFormat())
				strDateFormat = "EEE d MMM 'at' h:mm a";

			if (!TimeUtils.isUnset(alarmDate) && !TimeUtils.isSameYear(alarmDate, tz)) {
				strDateFormat = "EEE d MMM ''yy, HH:mm";
				if (!A2DOApplication.is24HourFormat())
					strDateFormat = "EEE d MMM ''yy 'at' h:mm a";
			}

			if (hasNextAlarm) {
				// Alarms up to 12 hours ahead (43,200,000 ms) are shown as a countdown, later ones
				// as an absolute date; an alarm 3 hours away gives the countdown form.
				if (alarmDate <= System.currentTimeMillis() + 12 * 60 * 60 * 1000)
					return A2DOApplication.getInstance().getResources().getString(R.string.next_alert_at,
							getFormattedStringToDisplay(DateType.CUSTOM_WITH_TIME, DateFormatType.DESCRIPTIVE_COUNTDOWN, alarmDate));
				else
					return A2DOApplication.getInstance().getResources().getString(R.string.next_alert_on) + ": " + TimeUtils.formatDate(tz, alarmDate, strDateFormat);

			} else {
				// For a past alarm, one from today or from the last 6 hours (21,600,000 ms) keeps
				// the countdown with time; anything older is shown as a friendly date without
				// time.
				if (! TimeUtils.isUnset(alarmDate)) {
					boolean tooFarAgo = true;

					if (TimeUtils.isToday(alarmDate, tz))
						tooFarAgo = false;
					else {
						if (alarmDate >= System.currentTimeMillis() - 1000 * 60 * 60 * 6)
							tooFarAgo = false;
					}

					if (tooFarAgo)
						return A2DOApplication.getInstance().getResources().getString(R.string.last_alert_was_x_ago,
								getFormattedStringToDisplay(DateType.CUSTOM, DateFormatType.FRIENDLY, alarmDate));
					else
						return A2DOApplication.getInstance().getResources().getString(R.string.last_alert_was_x_ago,
								getFormattedStringToDisplay(DateType.CUSTOM_WITH_TIME, DateFormatType.DESCRIPTIVE_COUNTDOWN, alarmDate));
				}
			}
		}

		return s;
	}

	public String getNotes() {
		return getNotes(true);
	}

	/**
	 * Column positions are keyed by the column name's hashCode, and -1 is returned when the map
	 * has no entry for that name.
	 */
	public int getOptimizedColumnIndex(SparseIntArray colMap, String columnName) {
		return colMap.get(columnName.hashCode(), -1);
	}

	public long getOrigRecurringDueDate() {
		return origRecurringDueDate;
	}

	public String getOutlookId() {
		return outlookId == null ? "" : outlookId;
	}

	public long getPk() {
		return pk;
	}

	public long getRecurrenceEndDate() {
		return recurrenceEndDate;
	}

	public int getRecurrenceValue() {
		return recurrenceValue;
	}

	public int getLocationAlertType() {
		return locationAlertType;
	}

	public String getLocations() {
		return locations == null ? "" : locations;
	}

	public int getLocationsCount() {
		return locationsCount;
	}

	/**
	 * Returns null for a plain task with nothing extra to carry, otherwise a compact JSON object
	 * with short keys; any result longer than 255 characters is also replaced by null.
	 */
	@Nullable
	public String getSynableNotesMeta(TodoDAO dao) {
		// An outlook id of six characters or fewer counts as absent here, as do empty parent,
		// locations and tags.
		if (getTaskType() == TaskType.TODO &&
				 getActionType() == ActionType.NONE && (getOutlookId() == null || getOutlookId().length() <= 6) && (getParentTaskID() == null || getParentTaskID().length() <= 0) &&
				 (getLocations() == null || getLocations().length() == 0) && (getTags() == null || getTags().length() == 0) && getDynAlarmCount() == 0 && getRecurrenceEnds() == RecurrenceEnd.RecurrenceEndTypeNever && getRecurrenceType() == RecurrenceType.RecurrenceNone)
			return null;

		JSONObject obj = new JSONObject();

		try {
			int currentSize = 0;

			// Type and uid are written only for tasks whose type is not 0.
			if (getTaskType() != TaskType.TODO) {
				obj.put("tt", "" + getTaskType());
				obj.put("u", getId());
			}

			if (getActionType() != ActionType.NONE) {
				obj.put("at", "" + getActionType());
				if (getActionValue() != null && getActionValue().length() > 0)
					obj.put("av", getActionValue());
			}

			if (isAnniversary())
				obj.put("an", "1");

			if (isBirthday())
				obj.put("b", "1");

			if (getRecurrenceType() != RecurrenceType.RecurrenceNone) {
				// The real repetition counts are sent only when the recurrence end type is 2;
				// every other end type sends "0" for both.
				if (getRecurrenceEnds() == RecurrenceEnd.RecurrenceEndTypeAfter) {
					obj.put("rr", "" + getRecurrenceRepetitions());
					obj.put("ro", "" + getRecurrenceRepetitionsOrig());
				} else {
					obj.put("rr", "0");
					obj.put("ro", "0");
				}

				if (! TimeUtils.isUnset(getRecurrenceEndDate()))
					obj.put("rd", "" + TimeUtils.zoneToUtcMillis(getDynTimeZone(), getRecurrenceEndDate(), true));

				obj.put("rt", "" + getRecurrenceEnds());
			}

			if (getParentTaskID() != null && getParentTaskID().length() > 0 && getTaskType() == TaskType.TODO)
				obj.put("up", getParentTaskID());

			// Deleted alarms are skipped, and each alarm is described relative to the due date, or
			// to the start date when the due date is null.
			JSONArray alarms = new JSONArray();
			if (getDynAlarmCount() > 0) {
				for (Alarm alarm : getAlarmsAsArray()) {
					if (alarm.isDeleted())
						continue;
					JSONObject alarmJSON = alarm.getSharingMap(TimeUtils.isUnset(getDueDate()) ? getStartDate() : getDueDate());
					if (alarmJSON != null)
						alarms.put(alarmJSON);
				}
			}

			// The size is taken before alarms are added, so alarms can be kept or dropped as one
			// block.
			currentSize = obj.toString().length();

			int alarmSize = 0;
			// A failure while measuring the alarms leaves them out of the size check.
			try {
				if (alarms.length() > 0 && getDynAlarmCount() > 0) {
					alarmSize = alarms.toString().length();
				}
			} catch (Exception ignored) {
			}

			// Alarms are kept only if they fit with the rest in 255 characters, and "sa" records
			// the outcome: a 200-character object with 80 characters of alarms totals 280, so the
			// alarms are dropped and "sa" becomes "1".
			if ((currentSize + alarmSize) <= 255) {
				if (alarmSize > 0) {
					obj.put("a", alarms);
				}

				obj.put("sa", "0");

				// currentSize grows only when the alarms were actually kept, so the URL check
				// below measures against the text that will really be sent.
				currentSize = currentSize + alarmSize;
			} else {
				obj.put("sa", "1");
			}

			// The URL is added only within a 245-character budget; the keys and the "sa" entry are
			// not counted here, so the final length check below can still reject the result.
			if (getUrl() != null && getUrl().length() > 0) {
				if (getUrl().length() + currentSize <= 245)
					obj.put("ur", getUrl());
			}

		} catch (Exception ex) {
			// On an exception the partly built object is still serialized and returned if it fits.
			ex.printStackTrace();
		}

		String result = obj.toString();
		// Over-long meta is logged and dropped rather than truncated, which would produce invalid
		// JSON.
		if (result == null || result.length() > 255) {
			Log.error("SYNC", " WILL SKIP UPDATING META, TOO LONG: " + result.length() + ", " + result);
			result = null;
		}

		return result;
	}

	@Override
	public synchronized NSMutableDictionary getSyncableProperties() {
		NSMutableDictionary newDict = new NSMutableDictionary();

		if (isStub()) {
			Log.error("SYNC", "TASK IS A STUB AND GET SYNCABLE PROPERTIES CALLED!");
			// A stub task must not be serialized, so this throws instead of sending incomplete
			// properties.
			throw new IllegalStateException("TASK IS A STUB AND GET SYNCABLE PROPERTIES CALLED!");
		}

		newDict.put("entity", "task");
		newDict.put("uid", getId());

		if (getLastUID() != null && getLastUID().length() > 0)
			newDict.put("lastuid", getLastUID());

		TimeZone tz = getDynTimeZone();

		newDict.put("parent", getParentTaskID());
		newDict.put("tasktype", String.format(Locale.ENGLISH, "%d", getTaskType()));
		newDict.put("status", String.format(Locale.ENGLISH, "%d", getSyncStatus()));
		newDict.put("deleted", String.format(Locale.ENGLISH, "%d", isDeleted() ? 1 : 0));
		newDict.put("caluid", getTaskListID());
		newDict.put("datestamp", String.format(Locale.ENGLISH, "%d", TimeUtils.zoneToUtcMillis(tz, getLastModified(), true)));
		// "datestamp" is the time-zone-based sync timestamp, while "datestampnorm" is the raw
		// modification time in whole seconds (milliseconds divided by 1000).
		newDict.put("datestampnorm", String.format(Locale.ENGLISH, "%d", getLastModified() / 1000));

		if (! TimeUtils.isUnset(getCreationDate())) {
			newDict.put("createdate", String.format(Locale.ENGLISH, "%d", TimeUtils.zoneToUtcMillis(tz, getCreationDate(), true)));
			newDict.put("createtimeutc", String.format(Locale.ENGLISH, "%d", getCreationDate()));
		}

		newDict.put("title", getTitle());

		newDict.put("acttype", String.format(Locale.ENGLISH, "%d", getActionType()));
		if (getActionValue() != null)
			newDict.put("actvalue", getActionValue());

		newDict.put("sortfield", String.format(Locale.ENGLISH, "%d", getSortBy()));
		newDict.put("sortorder", String.format(Locale.ENGLISH, "%d", getSortOrder()));
		newDict.put("displayorder", String.format(Locale.ENGLISH, "%d", getDisplayOrder()));
		newDict.put("taskduration", String.format(Locale.ENGLISH, "%d", getTaskDuration()));

		newDict.put("isbirth", String.format(Locale.ENGLISH, "%d", isBirthday() ? 1 : 0));
		newDict.put("starred", String.format(Locale.ENGLISH, "%d", isStarred() ? 1 : 0));
		newDict.put("expanded", String.format(Locale.ENGLISH, "%d", isExpanded() ? 1 : 0));
		newDict.put("isanniversary", String.format(Locale.ENGLISH, "%d", isAnniversary() ? 1 : 0));

		newDict.put("ruid", getRecurrenceUid());
		newDict.put("recurrence", String.format(Locale.ENGLISH, "%d", getRecurrenceFrom()));
		newDict.put("repeatval", String.format(Locale.ENGLISH, "%d", getRecurrenceValue()));
		newDict.put("repeattype", String.format(Locale.ENGLISH, "%d", getRecurrenceType()));

		newDict.put("recurrenceendrepeats", String.format(Locale.ENGLISH, "%d", getRecurrenceRepetitions()));
		newDict.put("recurrenceendrepeatsorig", String.format(Locale.ENGLISH, "%d", getRecurrenceRepetitionsOrig()));

		if (! TimeUtils.isUnset(getRecurrenceEndDate())) {
			newDict.put("recurrenceenddate", String.format(Locale.ENGLISH, "%d", TimeUtils.zoneToUtcMillis(tz, getRecurrenceEndDate(), true)));
			newDict.put("recurrenceendutc", String.format(Locale.ENGLISH, "%d", getRecurrenceEndDate()));
		}
		newDict.put("recurrenceendtype", String.format(Locale.ENGLISH, "%d", getRecurrenceEnds()));

		newDict.put("iscomp", String.format(Locale.ENGLISH, "%d", isCompleted() ? 1 : 0));
		if (! TimeUtils.isUnset(getCompletionDate())) {
			newDict.put("compdatetime", String.format(Locale.ENGLISH, "%d", TimeUtils.zoneToUtcMillis(tz, getCompletionDate(), true)));
			newDict.put("compdatetimeutc", String.format(Locale.ENGLISH, "%d", getCompletionDate()));
		}

		if (! TimeUtils.isUnset(getDueDate())) {
			// The due date is first converted to an absolute date in the task's time zone before
			// the sync timestamp is taken; the raw value goes in "duedatetimeutc".
			newDict.put("duedateabs", String.format(Locale.ENGLISH, "%d", TimeUtils.zoneToUtcMillis(tz, TimeUtils.startOfDayMillis(getDueDate(), tz), true)));
			newDict.put("duedatetimeutc", String.format(Locale.ENGLISH, "%d", getDueDate()));
		}

		// The due time is sent as a float string, so 0 becomes "0.000000".
		newDict.put("duetime", String.format(Locale.ENGLISH, "%f", (float)getDueTime()));

		if (getStartDate() != TimeUtils.NO_DATE_MILLIS) {
			newDict.put("startdatetime", String.format(Locale.ENGLISH, "%d", TimeUtils.zoneToUtcMillis(tz, getStartDate(), true)));
			newDict.put("startdatetimeutc", String.format(Locale.ENGLISH, "%d", getStartDate()));
		}

		// The stored priority is translated by PriorityUtils before sending rather than sent as
		// the raw column value.
		newDict.put("priority", String.format(Locale.ENGLISH, "%d", PriorityUtils.toSyncPriority(getPriority())));

		// These two flags are put as booleans, unlike the "0" or "1" strings used for the other
		// flags.
		newDict.put("hasimage", isImageAttached());
		newDict.put("hasaudio", isAudioNoteAttached());

		if (isImageAttached()) {
			TaskPicture picture = getTaskPicture();
			if (picture != null && !TextUtils.isEmpty(picture.getId())) {
				newDict.put("imageuuid", picture.getId());
			}
		}

		if (isAudioNoteAttached()) {
			TaskAudioNote audioNote = getTaskAudio();
			if (audioNote != null && !TextUtils.isEmpty(audioNote.getId())) {
				newDict.put("audiouuid", audioNote.getId());
			}
		}

		if (getOutlookId() != null && getOutlookId().length() > 0)
			newDict.put("outlookuid", getOutlookId());

		if (getToodledoId() != null && getToodledoId().length() > 0)
			newDict.put("toodledouid", getToodledoId());
		if (getToodledoParentId() != null && getToodledoParentId().length() > 0)
			newDict.put("toodledoparentuid", getToodledoParentId());
		if (getToodledoLocationId() != null && getToodledoLocationId().length() > 0)
			newDict.put("toodledolocation", getToodledoLocationId());

		if (getCaldavId() != null && getCaldavId().length() > 0)
			newDict.put("mobilemeuid", getCaldavId());
		if (getCaldavETag() != null && getCaldavETag().length() > 0)
			newDict.put("mobilemeetag", getCaldavETag());

		// Notes and URL are always sent, even when empty, whereas tags, locations and the time
		// zone id are sent only when present.
		newDict.put("notes", getNotes());
		newDict.put("url", getUrl());

		if (getTags() != null && getTagsCount() > 0) {
			newDict.put("tags", getTags());
		}

		if (getLocations() != null && getLocationsCount() > 0) {
			newDict.put("locations", getLocations());
		}

		if (!TextUtils.isEmpty(getTimeZoneId())) {
			newDict.put("timezoneid", getTimeZoneId());
		}

		if (Log.LOGCAT_ENABLED)
			Log.verbose("SYNC", String.format(Locale.ENGLISH, "   Getting Syncable Properties, has tags: %s, count: %d, alarms: %d (%s)", getTags(), getTagsCount(), getDynAlarmCount(), newDict));

		return newDict;
	}

	/*
	 * Represents a task row in the TASKS table, with full-text indexing on title and url. Most string
	 * getters turn a stored null into an empty string, so callers never receive null from them. For
	 * sync, getSyncablePropertiesForWebDAVWithOP wraps the inherited syncable property dictionary
	 * together with identifying metadata, and adds the task's live alarms. The audio and picture
	 * getters take one of two paths: a temporary task reads file paths from its unsaved-attachment
	 * map, while a saved task runs a raw SQL lookup by task id.
	 */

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
        fileMetaData.uid = new NSString(getId().toString());

        fileMetaData.opType = new NSString(opID);
        fileMetaData.fileType = new NSString("tod");

        NSMutableDictionary dict = getSyncableProperties();

        // The "alarms" key is written only when the dynamic alarm count is positive. With a count
        // of 2 where both alarms are deleted, the key is still written, but its array is empty.
        if (getDynAlarmCount() > 0) {
            if (Log.LOGCAT_ENABLED) {
                Log.verbose("SYNC", "Will grab " +getDynAlarmCount() + " Alarms for this task");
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
                Log.verbose("SYNC", "No alarms for this task to sync");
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
            setTimeZoneId(TimeUtils.getUserTimeZoneId());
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
        return !TimeUtils.isUnset(getDueDate()) && !TimeUtils.isNoTimeValue(getDueTime()) ;
    }

    public boolean hasStartTime() {
        // A start time counts as present only when the start date is set and is not at the start
        // of the day in the task's dynamic time zone. A start at midnight therefore returns false.
        return !TimeUtils.isUnset(getStartDate()) && !TimeUtils.isStartOfDay(getStartDate(), getDynTimeZone());
    }

    @Override
    public int hashCode() {
        // This matches tasks by id only, and it throws if the id field has been set to null.
        return id.hashCode();
    }

    public boolean ignoreSettingLastModified() {
        return shouldIgnoreSettingLastModified;
    }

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
	/*
	 * Full-text support covers only the fields marked FulltextIndexed below, which are title and
	 * notes.
	 */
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
                Log.error("ERROR", "Inflating task error: " + e.toString());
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
                syncStatus = SyncStatus.ADDED;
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
                actionType = ActionType.NONE;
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
                Log.error("ERROR", e.toString());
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
            if (recurrence == RecurrenceType.RecurrenceNone) {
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
                taskType = TaskType.TODO;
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
                dynParentStartDate = TimeUtils.NO_DATE_MILLIS;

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
            dynChildEarliestDueTime = TimeUtils.NO_TIME_VALUE;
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
            Log.error(Task.class.getSimpleName(), "ERROR INFLATING TASK =========================== >>>>>>>>>>>>>>>>>>>>>>>>>");
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        // Reached only when every read has finished, so true means the whole row was applied.
        return true;
    }

    //</editor-fold>

	/*
	 * Persisted task entity mapped by the SORM annotations to the TASKS table, with lifecycle hooks
	 * the entity manager calls around create, load, save and delete. Setters compare against the
	 * current value and call markDBColumnAsModified with a column marker only on a real change, so
	 * incremental saves write just the touched columns. preSave normalises empty dates, action fields
	 * and null strings, stamps a fresh modification GUID and last-modified time, and reports
	 * dirtiness; postSave then clears tracking state and persists dirty alarms and any staged
	 * attachments. Transient fields have no @Column and only cache UI or derived state in memory.
	 * Picture and audio attachments are staged in a map while the task is temporary, and are otherwise
	 * written as separate rows plus copied files.
	 */

	@Override
	public boolean inflatePrimaryKeyAfterCreation(long pk) {
		this.pk = pk;
		return true;
	}

	/**
	 * Shares this object's monitor with save. When nowMillis is an empty date, an alarm whose next
	 * time is at or below the threshold is reported inactive without asking the alarm; in every
	 * other case the alarm decides itself.
	 */
	public synchronized boolean isAlarmActive(Alarm a, long nowMillis, int timeroffset) {
		// alarm times at or below this threshold are relative, not absolute
		if (TimeUtils.isUnset(nowMillis)) {
			if (a.getNextAlarmTime() <= TimeUtils.TWO_YEARS_MILLIS) {
				return false;
			}
		}

		return a.isAlarmActive(nowMillis, timeroffset);
	}

	public boolean isAnniversary() {
		return anniversary;
	}

	public boolean isAudioNoteAttached() {
		return audioNoteAttached;
	}

	public boolean isBatchSelected() {
		return batchSelected;
	}

	public boolean isBirthday() {
		return birthday;
	}

	public boolean isCaldavStarredChanged() {
		return caldavStarredChanged;
	}

	public boolean isCanBeRestored() {
		return canBeRestored;
	}

	public boolean isCompleted() {
		return completed;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isDynExtendedPriorityBarOpen() {
		return dynExtendedPriorityBarOpen;
	}

	/**
	 * With parentDue set and task type 2, the earliest due date across this task and its subtasks
	 * is tested first; otherwise only the task's own due date counts, checked against today in its
	 * dyn time zone, and an empty due date gives false.
	 */
	public boolean isDynTaskDueToday(boolean parentDue) {

        if (parentDue) {
			if (getTaskType() == TaskType.PROJECT) {
				if (TimeUtils.isToday(getEarliestDueDateForProjectOrItsSubTask(), getDynTimeZone())) {
					return true;
				}
			}
		}

		if (TimeUtils.isUnset(getDueDate())) {
			return false;
		}

		return TimeUtils.isToday(getDueDate(), getDynTimeZone());
	}

	/**
	 * Picks one reference instant dd and reports overdue when it lies before now. For type 2 with
	 * parentDue, a child due date earlier than the task's own wins; otherwise the start of the
	 * task's own due day is used.
	 */
	public boolean isDynTaskOverdue(boolean parentDue) {

		long dd;

        if (parentDue && getTaskType() == TaskType.PROJECT) {
			if (!TimeUtils.isUnset(getDynChildEarliestDueDate()) && getDynChildEarliestDueDate() < getDueDate()) {
				dd = getDynChildEarliestDueDate();
			}
			else if (!TimeUtils.isUnset(getDueDate())) {
				dd = TimeUtils.startOfDayMillis(getDueDate());
			}
			else {
				dd = TimeUtils.NO_DATE_MILLIS;
			}
		}
		else if (A2DOApplication.getSettings().isDueTimeCanOverdue() && !TimeUtils.isNoTimeValue(getDueTime())) {
			dd = getDueDateWithDueTime();
		}
		else if (getDynTimeZone() != null)
			dd = TimeUtils.dateToMillis(new LocalDate(getDueDate(),
					DateTimeZone.forTimeZone(getDynTimeZone())), true);
		else
			dd = TimeUtils.startOfDayMillis(getDueDate());


		return TimeUtils.isUnset(dd) ? false
				: dd < TimeUtils.nowMillis();

	}

	/**
	 * Looks up the task list at most once and caches the answer: only a list found and reporting
	 * not editable makes the task read-only. A missing list keeps it editable, and with an empty
	 * list id no lookup happens.
	 */
	public boolean isEditable() {
		if (!dynCheckedEditable && !TextUtils.isEmpty(getTaskListID())) {
			dynCheckedEditable = true;
			dynIsTaskEditable = true;
			TaskList tl = A2DOApplication.getTodoDAO().getTaskListById(getTaskListID());
			if (tl != null && !tl.isEditable())
				dynIsTaskEditable = false;
		}

		return dynIsTaskEditable;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public boolean isImageAttached() {
		return imageAttached;
	}

	public boolean isReceived() {
		return received;
	}

	/**
	 * True when the start date is set and still in the future. A subtask whose parent type is 1 is
	 * never marked scheduled by this check.
	 */
	public boolean isScheduledTask() {
		if (!didCheckScheduledState) {
			if (!isSubTask() || (getDynParentType() != TaskType.CHECKLIST)) {
				if (!TimeUtils.isUnset(getStartDate())) {
					if (getStartDate() > TimeUtils.nowMillis())
						scheduledTask = true;
				}
			}
		}

		return scheduledTask;
	}

	public boolean isSent() {
		return sent;
	}

	public boolean isShouldHighlight() {
		return shouldHighlight;
	}

	public boolean isStarred() {
		return starred;
	}

	public boolean isStub() {
		return isStub;
	}

	/**
	 * A task counts as a subtask exactly when its parent task id is non-empty.
	 */
	public boolean isSubTask() {
		return !TextUtils.isEmpty(getParentTaskID());
	}

	public boolean isTextRTL() {
		return isTextRTL;
	}

	/**
	 * Foinds all child/subtasks of this task, and moves their alarms "forward"
	 * to match this task's due date or start dates
	 * 
	 * @param now
	 */
	public void moveChecklistChildTasksAbsoluteAlarmsForward(long now) {
		// Only type 1 tasks are handled. Each child is reloaded by id before its alarms are moved,
		// and the parent's due date is preferred over its start date as the new reference.
		if (getTaskType() == TaskType.CHECKLIST) {
			for (Task subTask : A2DOApplication.getTodoDAO().getSubTasks(this)) {
				Task foundTask = A2DOApplication.getTodoDAO().getTaskById(subTask.getId());

				if (foundTask.hasAlarm()) {
					if (!TimeUtils.isUnset(getDueDate()))
						foundTask
								.updateAlarmsForRepeatingTask(now, getDueDate());
					else if (!TimeUtils.isUnset(getStartDate()))
						foundTask.updateAlarmsForRepeatingTask(now,
								getStartDate());
				} 
			}
		}
	}

	/**
	 * For any task type other than 0, each recurring child is advanced and saved. Its alarms are
	 * shifted from the child's old date to the parent's date, and alarms follow the start date
	 * only when the child has no due date, so they are not moved twice.
	 */
	public void moveChildRecurringTasksForward() {
		if (getTaskType() != TaskType.TODO) {
			for (Task subTask : A2DOApplication.getTodoDAO().getSubTasks(this)) {
				if (subTask.getRecurrenceType() != RecurrenceType.RecurrenceNone && subTask.getRecurrenceType() != RecurrenceType.RecurrenceNone) {
					if (!TimeUtils.isUnset(getDueDate())) {
						// Captured before updateForNextDueDateForChild changes the due date,
						// because the alarm shift needs the old value as its origin.
						long origDueDate = subTask.getDueDate();
						subTask.updateForNextDueDateForChild(false);
						subTask.updateAlarmsForRepeatingTask(origDueDate, getDueDate());
					}

					if (!TimeUtils.isUnset(subTask.getStartDate())) {
						long origStartDate = subTask.getStartDate();
						subTask.updateForNextDueDateForChild(true);
						if (TimeUtils.isUnset(subTask.getDueDate()))
							subTask.updateAlarmsForRepeatingTask(origStartDate,
									getStartDate());
					}

					subTask.save(A2DOApplication.getTodoDAO().getEntityManager());
				}
			}
		}
	}

	@PreCreate
	public void onPreCreate(Task task) {
		task.setInitializing(true);
		task.setSkipTrackingDeltaChanges(true);

		if (TextUtils.isEmpty(task.getId()))
			task.setId(StringUtils.randomId());

		task.setModificationGUID(StringUtils.randomId());

		if (task.getCreationDate() == TimeUtils.NO_DATE_MILLIS)
			task.setCreationDate(TimeUtils.nowMillis());

		if (task.getLastModified() == TimeUtils.NO_DATE_MILLIS)
			task.setLastModified(TimeUtils.nowMillis());

		if (TextUtils.isEmpty(task.getTimeZoneId()))
			task.setTimeZoneId(TimeUtils.getUserTimeZoneId());

		task.setTagsCount(TagsUtil.countTags(task.getTags()));
		task.setLocationsCount(LocationsUtil.countLocations(task.getLocations()));

		task.setInitializing(false);
		task.setSkipTrackingDeltaChanges(false);
	};

	@PostCreate
	public void postCreate(Task task) {
		postSave(task);
	}

	@PostLoad
	public void postLoad(Task task) {
        task.setInitializing(false);
		task.setSkipTrackingDeltaChanges(false);
		task.setNotDirty();
	};

	@PostSave
	public void postSave(Task task) {
		// When the task is still temporary, staged attachments are gathered before
		// setTemporary(false) below. The saveTaskPicture and saveTaskAudio calls at the end then
		// see a non-temporary task and write rows and files instead of restaging.
		List<AbstractSyncableObject> arr = null;

		if (isTemporary()) {
			arr = new ArrayList<>();
			TaskPicture tp = getTaskPicture();
			if (tp != null) {
				arr.add(tp);
			}

			TaskAudioNote tan = getTaskAudio();
			if (tan != null) {
				arr.add(tan);
			}

		}

		task.resetModifiedColumns();
		task.setSkipTrackingDeltaChanges(false);
		task.setNotDirty();
		task.setTemporary(false);

		// Only alarms that are not deleted and are either new (temporary) or dirty are written.
		for (Alarm currentAlarm : getAlarmsAsArray()) {
			if (!currentAlarm.isDeleted() && (currentAlarm.isTemporary() || currentAlarm.dirty)) {
				A2DOApplication.getTodoDAO().getEntityManager().save(currentAlarm);
			}
		}

		if (arr != null && arr.size() > 0) {
			for (AbstractSyncableObject obj : arr) {
				if (obj instanceof TaskPicture) {
					saveTaskPicture((TaskPicture) obj, false, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_OTHER);
				}
				else if (obj instanceof TaskAudioNote) {
					saveTaskAudio((TaskAudioNote) obj, false, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_OTHER);
				}
			}
		}
	}

	@PreDelete
	public void preDelete(Task task) {
		if (Log.LOGCAT_ENABLED)
			Log.verbose(
			"DEBUG",
			"PRE DELETE TASK Called by: "
					+ new Throwable().fillInStackTrace().getStackTrace()[1]
							.getMethodName() + "  Class: "
					+ new Throwable().fillInStackTrace().getStackTrace()[1]
							.getClassName());
	}

	@PreLoad
	public void preLoad(Task task) {
		task.setInitializing(true);
		task.setSkipTrackingDeltaChanges(true);
	}

	@PreSave
	public boolean preSave(List<String> fieldsToSave) throws Throwable {

		if (Log.LOGCAT_ENABLED)
			Log.verbose("TASK SAVE", "PRESAVE '" + getTitle() + "'  EmptyDue: " + TimeUtils.isUnset(getDueDate()) + "  EmptyStart: " + TimeUtils.isUnset(getStartDate()) + "  DueTime: " + getDueTime());

		setInitializing(true);
		setSkipTrackingDeltaChanges(true);

		setTagsCount(TagsUtil.countTags(getTags()));
		setLocationsCount(LocationsUtil.countLocations(getLocations()));

		// The modification GUID is renewed only while no sync is running.
		if (!TodoDAO.isSyncing()) {
			setModificationGUID(StringUtils.randomId());

			if (fieldsToSave != null && !fieldsToSave.contains("modificationGUID"))
				fieldsToSave.add("modificationGUID");
		}

		// normalize empty dates to the single stored empty-date value
		if (TimeUtils.isUnset(getDueDate())) {
			if (getDueDate() != TimeUtils.NO_DATE_MILLIS) {

				if (Log.LOGCAT_ENABLED)
					Log.verbose("TASK SAVE", "............ setting due date");
				setDueDate(TimeUtils.NO_DATE_MILLIS);

				if (fieldsToSave != null && !fieldsToSave.contains("dueDate"))
					fieldsToSave.add("dueDate");
			}
		}

		if (TimeUtils.isUnset(getStartDate())) {
			if (getStartDate() != TimeUtils.NO_DATE_MILLIS) {
				if (Log.LOGCAT_ENABLED)
					Log.verbose("TASK SAVE", "............ setting start date");

				setStartDate(TimeUtils.NO_DATE_MILLIS);

				if (fieldsToSave != null && !fieldsToSave.contains("startDate"))
					fieldsToSave.add("startDate");
			}
		}

		// If either part of the action is missing, both are reset. Only "actionValue" is added,
		// and only when neither name is listed yet; setDirty marks the task dirty even if the
		// values were already at their defaults.
		if (actionType == ActionType.NONE || TextUtils.isEmpty(actionValue)) {
			actionType = ActionType.NONE;
			actionValue = "";

			if (fieldsToSave != null && !fieldsToSave.contains("actionType")
					&& !fieldsToSave.contains("actionValue"))
				fieldsToSave.add("actionValue");

			setDirty();
		}

		if (webDavRev == null) {
			webDavRev = "";
			if (fieldsToSave != null && !fieldsToSave.contains("webDavRev")) {
				fieldsToSave.add("webDavRev");
			}
		}

		if (recurrenceUid == null) {
			recurrenceUid = "";
			if (fieldsToSave != null && !fieldsToSave.contains("recurrenceUid")) {
				fieldsToSave.add("recurrenceUid");
			}
		}

		// lastModified is stamped only for a dirty task, unless the one-shot suppression flag is
		// set.
		if (isDirty() && !shouldIgnoreSettingLastModified) {
			setLastModified(TimeUtils.nowMillis());
			if (fieldsToSave != null && !fieldsToSave.contains("lastModified")) {
				fieldsToSave.add("lastModified");
			}
		}

		shouldIgnoreSettingLastModified = false;

		if (Log.LOGCAT_ENABLED)
			Log.verbose("TASK SAVE", "............ PreSave returning isdirty: " + isDirty() + "  Is Stub: " + isStub() + "  Title: "  + getTitle());

		setSkipTrackingDeltaChanges(false);
		setInitializing(false);

		setTemporary(false);

		return isDirty();
	}

	public void removeAllAlarms() {
		// Iterates over a copy so that deleteAlarm can alter the task's alarm list without
		// disturbing the loop.
		ArrayList<Alarm> reqAlarms = new ArrayList<Alarm>(getAlarmsAsArray());
		for (Alarm currentAlarm : reqAlarms) {
			deleteAlarm(currentAlarm, A2DOApplication.getTodoDAO().getEntityManager());
		}
	}
	
	/**
	 * Collects the non-deleted automatic alarms first and then deletes them, so nothing is removed
	 * from the list being iterated.
	 */
	public void removeAutomaticAlarms() {
		if (getAlarmsAsArray().size() > 0) {
			List<Alarm> reqAlarms = new ArrayList<Alarm>();
			for (Alarm a : getAlarmsAsArray()) {
				if (!a.isDeleted() && a.isAuto()) {
					reqAlarms.add(a);
				}
			}
			for (Alarm currentAlarm : reqAlarms) {
				deleteAlarm(currentAlarm, A2DOApplication.getTodoDAO().getEntityManager());
			}
		}
	}

	public void removeLocation(Location loc) {
		List<Location> arrLoc = getDynLocationsAsArray(true);
		arrLoc.remove(loc);
		setLocations(LocationsUtil.formatLocations(getDynLocationsAsArray(false)));
	}

	/**
	 * Uses the same threshold as isAlarmActive, so only alarms whose next time is at or below it
	 * are deleted.
	 */
	public void removeRelativeAlarms() {
		List<Alarm> reqAlarms = new ArrayList<Alarm>();
		for (Alarm a : getAlarmsAsArray()) {
			if (!a.isDeleted()) {
				if (a.getNextAlarmTime() <= TimeUtils.TWO_YEARS_MILLIS)
					reqAlarms.add(a);
			}
		}
		for (Alarm currentAlarm : reqAlarms) {
			deleteAlarm(currentAlarm, A2DOApplication.getTodoDAO().getEntityManager());
		}
	}

	public void removeRepeatingInfo() {
		removeRepeatingInfo(false);
	}

	/**
	 * Gives the object a new random id and clears its primary key and the external sync ids, so it
	 * no longer carries its stored identity; the sync status is set to 1.
	 */
	public void resetId() {
		// Reset ID
		pk = 0L;
		id = (StringUtils.randomId());

		// Reset sync info
		toodledoId = ("");
		toodledoParentId = ("");
		outlookId = ("");
		webDavRev = ("");

		syncStatus = (1);
	}

	/**
	 * Synchronized on the same monitor as isAlarmActive, and delegates with a null column list and
	 * false.
	 */
	public synchronized Task save(EntityManager em) {
		return save(null, false, em);
	}

	/**
	 * While the task is temporary, only the flag and the staged file path under "audio" change.
	 * Otherwise any existing note file and rows are removed, and a non-null note is copied into a
	 * new row with a fresh id before the task is saved. When notify is set, the update is
	 * broadcast with event code 13.
	 */
	public void saveTaskAudio(@Nullable TaskAudioNote audioNote, boolean notify, AbstractEventTaskType.EventTaskUpdateScope scope) {

		if (isTemporary()) {
			if (audioNote == null) {
				setAudioNoteAttached(false);
				getDictUnsavedAttachmentUIDs().remove("audio");
			} else {
				setAudioNoteAttached(true);
				getDictUnsavedAttachmentUIDs().put("audio", audioNote.getAudioFile().getAbsolutePath());
			}
		} else {

			if (audioNote == null) {
				setAudioNoteAttached(false);
				save(A2DOApplication.getTodoDAO().getEntityManager());

				TaskAudioNote tan = getTaskAudio();
				if (tan != null && tan.audioFileExists())
					tan.getAudioFile().delete();
				
				A2DOApplication.getTodoDAO().getEntityManager().createQuery(TaskAudioNote.class)
				.where("taskId").isEqualTo(getId()).delete();

			} else {
				TaskAudioNote tan = getTaskAudio();
				if (tan != null && tan.audioFileExists())
					tan.getAudioFile().delete();

				A2DOApplication.getTodoDAO().getEntityManager().createQuery(TaskAudioNote.class)
				.where("taskId").isEqualTo(getId()).delete();

				// If the flag is already true, the setter would not mark the column, so marker
				// "29" (the one setAudioNoteAttached uses) is set explicitly to force the column
				// to be written.
				if (!isAudioNoteAttached()) {
					setAudioNoteAttached(true);
				} else
					markDBColumnAsModified("29");

				TaskAudioNote image = new TaskAudioNote(this);

				image.setId(StringUtils.randomId());
				image.setFileSize(audioNote.getFileSize());
				image.setDuration(audioNote.getDuration());

				if (!TextUtils.isEmpty(audioNote.getCaldavManagedId()))
					image.setCaldavManagedId(audioNote.getCaldavManagedId());

				try {
					AttachmentsFileManager.copyFile(audioNote.getAudioFile(), image.getAudioFile());
					A2DOApplication.getTodoDAO().getEntityManager().save(image);
				} catch (Exception e) {
					setAudioNoteAttached(false);
					e.printStackTrace();
					Log.error(
							"ERROR",
							"Could not copy source file: "
									+ audioNote.getAudioFile()
									+ " to: "
									+ image.getAudioFile() + " = " + e.toString());
				}

				save(A2DOApplication.getTodoDAO().getEntityManager());
			}

			if (notify) {
				BroadcastManager.notifyTaskUpdated(this, 13, scope);
			}
		}
	}

	/**
	 * Mirrors saveTaskAudio for pictures: staging goes under the "picture" key, the column marker
	 * is "30" and the broadcast event code is 14.
	 */
	public void saveTaskPicture(@Nullable TaskPicture newpic, boolean notify, AbstractEventTaskType.EventTaskUpdateScope scope) {

		if (isTemporary()) {
			if (newpic == null) {
				setImageAttached(false);
				getDictUnsavedAttachmentUIDs().remove("picture");
			} else {
				setImageAttached(true);
				getDictUnsavedAttachmentUIDs().put("picture", newpic.getPictureFile().getAbsolutePath());
			}
		} else {

			if (newpic == null) {
				setImageAttached(false);
				save(A2DOApplication.getTodoDAO().getEntityManager());

				TaskPicture tp = getTaskPicture();
				if (tp != null && tp.pictureFileExists())
					tp.getPictureFile().delete();

				A2DOApplication.getTodoDAO().getEntityManager().createQuery(TaskPicture.class)
				.where("taskId").isEqualTo(getId())
				.delete();
			} else {
				TaskPicture tp = getTaskPicture();
				if (tp != null
						&& tp.pictureFileExists())
					tp.getPictureFile().delete();

				A2DOApplication.getTodoDAO().getEntityManager().createQuery(TaskPicture.class)
				.where("taskId").isEqualTo(getId())
				.delete();

				if (!isImageAttached()) {
					setImageAttached(true);
				} else
					markDBColumnAsModified("30");

				TaskPicture image = new TaskPicture(this);

				image.setId(StringUtils.randomId());

				if (!TextUtils.isEmpty(newpic.getCaldavManagedId()))
					image.setCaldavManagedId(newpic.getCaldavManagedId());

				try {
					AttachmentsFileManager.copyFile(newpic.getPictureFile(), image.getPictureFile());
					A2DOApplication.getTodoDAO().getEntityManager().save(image);
				} catch (Exception e) {
					setImageAttached(false);
					e.printStackTrace();
					Log.error(
							"ERROR",
							"Could not copy source file: "
									+ newpic.getPictureFile()
									+ " to: "
									+ image.getPictureFile() + " = " + e.toString());
				}

				save(A2DOApplication.getTodoDAO().getEntityManager());
			}

			if (notify)
				BroadcastManager.notifyTaskUpdated(this, 14, scope);
		}
	}

	/**
	 * Like the other setters, it marks the column only when the value actually changes.
	 */
	public void setActionType(int actionType) {
		if (this.actionType != actionType) {
			this.actionType = actionType;
			markDBColumnAsModified("13");
		}
	}

	/**
	 * Outside initialization it ignores the call when both the old and new values are empty or
	 * equal ignoring case; during initialization it always assigns. It shares marker "13" with
	 * setActionType.
	 */
	public void setActionValue(String actionValue) {

		if (!isInitializing()) {
			if (TextUtils.isEmpty(actionValue) && TextUtils.isEmpty(this.actionValue))
				return;

			if (!TextUtils.isEmpty(actionValue) && !TextUtils.isEmpty(this.actionValue))
				if (actionValue.equalsIgnoreCase(this.actionValue))
					return;
		}

		this.actionValue = actionValue;
		markDBColumnAsModified("13");
	}

	public void setActiveDynAlarmCount(int count) {
		this.dynActiveAlarmCount = count;
	}

	public void setAnniversary(boolean anniversary) {
		if (this.anniversary != anniversary) {
			this.anniversary = anniversary;
			markDBColumnAsModified("24");
		}
	}

	/**
	 * Replaces the list reference only; it marks no column.
	 */
	public void setArrAlarms(ArrayList<Alarm> arrAlarms) {
		this.arrAlarms = arrAlarms;
	}

	public void setAudioNoteAttached(boolean audioNoteAttached) {
		if (this.audioNoteAttached != audioNoteAttached) {
			this.audioNoteAttached = audioNoteAttached;
			markDBColumnAsModified("29");
		}
	}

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
	/*
	 * The entity allows inheritance and full-text support and requests incremental saves only, so
	 * column setters must mark what they change for it to be written. The custom parcel converter
	 * decides what crosses a Parcel.
	 */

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
        if (notes.length()>A2DOApplication.getContext().getResources().getInteger(R.integer.note_preview_size))
            this.dynNotesPreview = notes.substring(0, A2DOApplication.getContext().getResources().getInteger(R.integer.note_preview_size));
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
        if (taskType != TaskType.TODO) {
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
                        if (syncStatus != SyncStatus.ADDED)
                            Log.info("SYNC", " WARNING - TASK '" + getTitle() + "' (Type: " + getTaskType() + ") UID WILL CHANGE FROM '" + id + "' TO '" + newUID + "'");

                    setId(newUID);
                }
            }
        }

        // An empty or missing Outlook UID clears the stored value instead of keeping the old one.
        if (!TextUtils.isEmpty(metaData.getOutlookId()))
            setOutlookId(metaData.getOutlookId());
        else
            setOutlookId("");

        // Prefers the local start value, given in seconds and scaled by 1000 to milliseconds, then
        // the zoned value converted with the task's time zone, and otherwise falls back to the
        // unset sentinel. For example, a local value of 1700000000 becomes 1700000000000.
        if (!TimeUtils.isUnset(metaData.getStartDateLocal()))
            setStartDate(metaData.getStartDateLocal() * 1000L);
        else if (!TimeUtils.isUnset(metaData.getStartDate()))
            setStartDate(TimeUtils.utcToZoneMillis(getDynTimeZone(), metaData.getStartDate(), true));
        else
            setStartDate(TimeUtils.NO_DATE_MILLIS);

        setDisplayOrder(metaData.getDisplayOrder());
        setTaskDuration(metaData.getTaskDuration());
        setDueTime(metaData.getDueTime());
        setActionType(metaData.getActionType());
        setActionValue(metaData.getActionValue());
        setTags(metaData.getTags());
        setLocations(metaData.getLocations());
        setExpanded(metaData.isExpandedToShowChildProjects()!=0);
        setStarred(metaData.isStarred()!=0);

        if (!TextUtils.isEmpty(metaData.getRUID()))
            setRecurrenceUid(metaData.getRUID());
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
            setRecurrenceEndDate(TimeUtils.utcToZoneMillis(getDynTimeZone(), metaData.getRecurrenceEndDate(), true));
        else
            setRecurrenceEndDate(TimeUtils.NO_DATE_MILLIS);

        String parentUID = metaData.getParentuid();

        // A parent is applied only to type-0 tasks. For other types, parentTaskID is left as it
        // was.
        if (!TextUtils.isEmpty(parentUID) && (getTaskType() == TaskType.TODO)) {
            // Parent UID is available locally?
            setParentTaskID(parentUID);

            // isSubTask is evaluated after setParentTaskID, so it reflects the newly assigned
            // parent.
            if (isSubTask()) {
                // The parent must already exist locally. Otherwise the link is dropped, and the
                // cached parent start date and type are reset to their defaults.
                Task parentTask = A2DOApplication.getTodoDAO().getTaskById(getParentTaskID());
                if (parentTask == null) {
                    if (AppTools.isAppDebuggable())
                        Log.warn("CalDAVSyncHelper", "Parent UID was supplied for '"+ getTitle() +"' but NOT found locally, nilling out: "+getParentTaskID());

                    setParentTaskID("");
                    setDynParentStartDate(TimeUtils.NO_DATE_MILLIS);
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
                    t.save(A2DOApplication.getTodoDAO().getEntityManager());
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
                setTaskType(TaskType.TODO);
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
                    recurDate = TimeUtils.utcToZoneMillis(getDynTimeZone(), ToodledoTimeUtils.toMillis(jsonMeta.getInt("rd")));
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
            if (this.taskType != TaskType.TODO) {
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
                            if (syncStatus != SyncStatus.ADDED)
                                Log.info("SYNC", " WARNING - TASK '"+getTitle() +"' (Type: " + getTaskType() + ") UID WILL CHANGE FROM '" + this.id + "' TO '" + id + "'");

                        setId(id);
                    }
                }
            }

            String parentUID = null;
            Task parentTask;
            // The action type defaults to -1 when the key is missing or unreadable.
            int actionType = ActionType.NONE;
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
            if ((parentUID != null)&&(this.taskType == TaskType.TODO)) {
                setParentTaskID(parentUID);

                if ((this.parentTaskID!=null)&&(this.parentTaskID.length()>0)) {
                    parentTask = dao.getTaskById(this.parentTaskID);
                    // A missing parent clears the link and resets the transient parent type, title
                    // and start date.
                    if (parentTask == null) {
                        setParentTaskID("");
                        setDynParentType(0);
                        setDynParentTitle("");
                        setDynParentStartDate(TimeUtils.NO_DATE_MILLIS);
                    } else {
                        // Under a parent of type 1, the child's due date, due time and start date
                        // are all reset to their unset values.
                        if (parentTask.getTaskType() == TaskType.CHECKLIST) {
                            // Reset the Due Date.
                            setDueDate(TimeUtils.NO_DATE_MILLIS);
                            setDueTime(TimeUtils.NO_TIME_VALUE);
                            setStartDate(TimeUtils.NO_DATE_MILLIS);
                        } else if (parentTask.getTaskType() == TaskType.TODO) {
                            // A type-0 parent gains a child here, so it is promoted to type 2 and
                            // saved at once. The dyn fields below then read type 2.
                            parentTask.setTaskType(TaskType.PROJECT);
                            parentTask.save(A2DOApplication.getTodoDAO().getEntityManager());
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
                    setDynParentStartDate(TimeUtils.NO_DATE_MILLIS);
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
                                        Log.error("SYNC", "Trying to get alarm object: " + e.toString());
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
	/*
	 * Parceling goes through TaskParcelConverter instead of the Parceler library's default
	 * field-by-field handling, so any new field that must survive parceling has to be handled there.
	 */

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
            dynParentStartDate = TimeUtils.NO_DATE_MILLIS;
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
            Log.error("WARN", "Attempting to assign parent [" + parentTaskID + "] to self [" + getId() + "]! What are you thinking?");
            return;
        }

        this.parentTaskID = parentTaskID;
        if (parentTaskID == null) {
            this.parentTaskID = "";
            dynParentType = 0;
            dynParentTitle = "";
            dynParentStartDate = TimeUtils.NO_DATE_MILLIS;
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

            if (recurrence != RecurrenceType.RecurrenceNone) {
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
            dynDueDateWithDuration = TimeUtils.NO_DATE_MILLIS;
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
    public void setValuesFromSyncableProperties(WebDAVFileContents contents, TodoDAO todoDAO) {
        if ((contents == null) || (contents.data == null)) return;
        setWebDavRev(contents.metaData.revision.toString());
        setFromSyncableProperties(contents.data, todoDAO);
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

        if (isCompleted() && (!TimeUtils.isUnset(getCompletionDate()))) {
            sb.append(" (completed: " + getFormattedStringToDisplay(DateType.COMPLETION_DATE, DateFormatType.LONG_EXACT_DATE, 0) + ")");
        } else {
            // The parentheses are built in pieces: the start date opens them and either closes
            // them alone or adds ", " for the due date; the due part opens them itself only when
            // there is no start date.
            if (!TimeUtils.isUnset(getStartDate())) {
                sb.append(" (start: " + getFormattedStringToDisplay(DateType.START_DATE,
                        DateFormatType.LONG_EXACT_DATE, 0));
                if (TimeUtils.isUnset(getDueDate())) {
                    sb.append(")");
                } else {
                    sb.append(", ");
                }
            }

            if (!TimeUtils.isUnset(getDueDate())) {
                if (TimeUtils.isUnset(getStartDate())) {
                    sb.append(" (");
                }
                sb.append("due: " + getFormattedStringToDisplay(DateType.DUE_DATE, DateFormatType.LONG_EXACT_DATE, 0) + ")");
            }
        }
        sb.append("\n");

        // The action line appears only when the action type is not -1 and its display text is
        // non-empty.
        if ((getActionType() != ActionType.NONE) && (!TextUtils.isEmpty(getActionDisplayText()))) {
            sb.append(getActionDisplayText() + "\n");
        }

        if (!TextUtils.isEmpty(getNotes())) {
            sb.append(notes);
            sb.append("\n");
        }

        // Subtasks are listed only for a non-zero task type and when the DAO is available,
        // numbered from 1 under a "------" divider.
        if (getTaskType() != TaskType.TODO) {
            if (A2DOApplication.getTodoDAO() != null) {
                Collection<Task> children = A2DOApplication.getTodoDAO().getSubTasks(getId());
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
                        if (!TimeUtils.isUnset(subTask.getDueDate())) {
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
        if (TimeUtils.isUnset(newDueDate)) return;

        if (getAlarmsAsArray().size() == 0) return;

        int dayInterval = TimeUtils.daysBetween(oldDueDate, newDueDate);

        for (Alarm a : getAlarmsAsArray()) {
            // skip deleted alarms and alarms without a real alarm time
            if (a.isDeleted() || (a.getNextAlarmTime() <= TimeUtils.TWO_YEARS_MILLIS)) continue;

            LocalTime al = TimeUtils.timeOfDay(a.getNextAlarmTime(), getDynTimeZone());
            long al2Date = TimeUtils.addDays(dayInterval, a.getNextAlarmTime(), getDynTimeZone());
            al2Date = TimeUtils.withTimeMillis(al2Date, al, getDynTimeZone());

            a.setNextAlarmTime(al2Date);
            // Each shifted alarm is saved through the application DAO's entity manager unless the
            // task is temporary, in which case it is changed in memory only.
            if (!isTemporary())
                A2DOApplication.getTodoDAO().getEntityManager().save(a);
        }
    }

	/*
	 * Models a task row in the TASKS table and handles its recurrence steps, lazily loaded alarms and
	 * notes, clearing of repeat settings, and incremental saving. Recurrence methods move the start or
	 * due date forward through TaskUtils and adjust the end date or repetition counters, and the save
	 * that follows writes those changes. save() turns the modified column codes kept by the base class
	 * into property names. It then turns those names into SET clauses of one UPDATE statement, whose
	 * sync-status and changed-properties parts depend on whether sync is enabled and on the
	 * modification GUID. Rows without a primary key go through the entity manager's full save instead.
	 */

    /**
     * Does nothing when the recurrence type is 0. Otherwise it computes the next occurrence from
     * the given date, not from the task's stored date, and writes it to either the start or the
     * due date.
     */
    public void updateForNextDueDate(long previousDate, boolean forStartDate) {
        if (getRecurrenceType() != RecurrenceType.RecurrenceNone) {
            long next = TaskUtils.nextRecurrenceTime(this, previousDate);
            if (forStartDate)
                setStartDate(next, true);
            else
                setDueDate(next, true);

            // When recurrenceEnds is 2, the mode that uses the repetition counter, one repetition
            // is used up, so 3 becomes 2. The >= 1 guard stops the count from going below 0.
            if (getRecurrenceEnds() == RecurrenceEnd.RecurrenceEndTypeAfter && getRecurrenceRepetitions() >= 1)
                setRecurrenceRepetitions(getRecurrenceRepetitions() - 1);
        }
    }

    /**
     * The child variant bases the next date on the task's own start or due date. It moves the end
     * date with it and, in counter mode, restores the counter instead of decrementing it.
     */
    public void updateForNextDueDateForChild(boolean forStartDate) {
        if (getRecurrenceType() != RecurrenceType.RecurrenceNone) {
            // Captured before any change so the end-date shift below can measure how far the date
            // moved.
            long previousDate = forStartDate ? getStartDate() : getDueDate();

            // When recurrenceFrom is 2, the base is first moved to the current time via TimeUtils
            // before the next occurrence is computed.
            if (getRecurrenceFrom() == RecurrenceFrom.RepeatFromCompletedDate) {
                if (forStartDate) setStartDate(TimeUtils.combineDateAndTime(TimeUtils.nowMillis(), getStartDate()));
                else setDueDate(TimeUtils.nowMillis());
            }

            long next = TaskUtils.nextRecurrenceTime(this, forStartDate ? getStartDate() : getDueDate());

            if (forStartDate) setStartDate(next);
            else setDueDate(next);

            // Keeps the distance between the date and the recurrence end. If the end lay 10 days
            // after the start of the previous date's day and the new date is 7 days later, the end
            // moves about 7 days forward and is snapped to the start of its day.
            if (getRecurrenceEnds() == RecurrenceEnd.RecurrenceEndTypeOnDate) {
                setRecurrenceEndDate(TimeUtils.startOfDayMillis(getRecurrenceEndDate() - TimeUtils.startOfDayMillis(previousDate)
                        + (forStartDate ? getStartDate() : getDueDate())));
            } else if (getRecurrenceEnds() == RecurrenceEnd.RecurrenceEndTypeAfter) {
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
                    notes = A2DOApplication.getTodoDAO().loadNotes(getId());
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
            if (checkForSubtasks && getTaskType() != TaskType.TODO) {
                // Also clear the repeating info of the child tasks
                List<Task> tasks = A2DOApplication.getTodoDAO().getSubTasks(this);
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
            setSyncStatus(SyncStatus.SYNCED);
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
            syncStatus = SyncStatus.SYNCED;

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

        if (TodoDAO.isChangeTrackingEnabled()) {
            // An existing task whose in-memory status is not 2 keeps both the stored status and
            // the stored changed-properties.
            if ((syncStatus != SyncStatus.SYNCED) && (isNew == false)) {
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
                if (AppTools.isAppDebuggable()) Log.error("TASK SAVE", "Modified column unhandled when saving task? " + column);
            }
        }

        // Both sides are lowercased, so the id matches regardless of case.
        updateQuery.append(" WHERE LOWER(TASK_ID) = " + RawQuery.getSqlResolvedValueFrom(taskID.toLowerCase()));
        if (AppTools.isAppDebuggable()) Log.debug("TASK SAVE", updateQuery.toString());
        q.replaceQuery(updateQuery.toString());
        // postSave runs only after the UPDATE has been executed, and the task itself is returned.
        q.executeReadWrite(false);
        postSave(this);

        return this;
    }

	/*
	 * Stores a to-do item as a database row and keeps its cached, non-persisted state in step when its
	 * dates or type change. The date setters turn any null date into one "no date" value, clear cached
	 * formatted strings, and drop repeat info once neither date is set. For type 1 they also push the
	 * change down to subtasks loaded through the DAO, saving each one. setFromSyncableProperties
	 * rebuilds the whole task from a sync property dictionary inside an initializing window, which
	 * holds back the side effects the setters otherwise run. Each changed column is flagged through
	 * markDBColumnAsModified.
	 */
	/*
	 * Mapped to the TASKS table; the transient fields below are runtime caches and flags that Java
	 * serialization leaves out.
	 */

	/**
	 * With updateChildren set and type 1, every subtask that has a due date has it cleared and is
	 * saved at once.
	 */
	public void setDueDate(long newDueDate, boolean updateChildren) {
		if (TimeUtils.isUnset(newDueDate)) { // store any null date as the "no date" value
			newDueDate = TimeUtils.NO_DATE_MILLIS;
		}

		// Setting the same value again is a no-op: no cache is cleared, no column is flagged and
		// no children are touched.
		if (dueDate != newDueDate) {
			dueDate = newDueDate;
			// The duration-start flag and the due-with-duration cache depend on the due date, so
			// both are reset.
			didTaskDurationStart = false;
			dynDueDateWithDuration = TimeUtils.NO_DATE_MILLIS;
			hashMapFormattedDates.clear();

			// Skipped while initializing because sync loading sets the due date before the start
			// date, so a missing start date at that point does not mean the task has no dates.
			if (!isInitializing()) {
				if (TimeUtils.isUnset(getStartDate()) && TimeUtils.isUnset(newDueDate))
					removeRepeatingInfo(false);
			}

			if (updateChildren && getTaskType() == TaskType.CHECKLIST) {
				List<Task> arrChildren = A2DOApplication.getTodoDAO().getSubTasks(this);
				for (Task theChild : arrChildren) {
					if (!TimeUtils.isUnset(theChild.getDueDate())) {
						theChild.setDueDate(TimeUtils.NO_DATE_MILLIS);
						theChild.save(A2DOApplication.getTodoDAO().getEntityManager());
					}
				}
			}

			// getDueDate() already returns the new value here; when that is the "no date" value,
			// relative alarms are removed.
			if (!isInitializing() && TimeUtils.isUnset(getDueDate()) && !TimeUtils.isUnset(newDueDate)) {
				updateAlarmsForRepeatingTask(getDueDate(), newDueDate);
			} else if (TimeUtils.isUnset(getDueDate()))
				removeRelativeAlarms();

			markDBColumnAsModified("8");

		}
	}

	/**
	 * Needs both a dictionary and a DAO, or it only logs and returns. Most missing keys reset the
	 * field (empty title, false flags, null external ids). Others keep the current value: uid,
	 * lastuid, caluid, tasktype, deleted, the sort and display fields, taskduration and priority.
	 */
	public void setFromSyncableProperties(NSMutableDictionary dicProps, boolean isStub, TodoDAO dao) {
		if (dicProps != null && dao != null) {
			// Stays set until the end so setters called below skip their repeat-info and alarm
			// side effects.
			setInitializing(true);

			// isStub() reads the transient field; the isStub parameter only appears in the log
			// message.
			if (isStub()) {
				Log.error("SYNC", "TASK IS A STUB AND setFromSyncableProperties CALLED!");
				throw new IllegalStateException("TASK IS A STUB AND setFromSyncableProperties CALLED!");
			}

			Date tLastRemoteMod = null;
			// The datestamp is in seconds and is cut to a whole number before scaling, so
			// 1500000000.7 becomes 1500000000000 ms; it feeds only the log line.
			if (dicProps.objectForKey("datestamp") != null) {
				NSObject tDateStamp = dicProps.objectForKey("datestamp");
				tLastRemoteMod = new Date(((long) tDateStamp.doubleValue()) * 1000);
			}

			if (Log.LOGCAT_ENABLED)
				Log.verbose("SYNC", String.format("   Setting from Syncable Properties [Stub: " + isStub() + "] (%s), Last Remote Mod Time: %s, merge: %b", dicProps, tLastRemoteMod,
						Boolean.valueOf(isStub)));

			// The time zone is resolved first because every local-to-UTC conversion below uses it.
			NSString tValue = (NSString) dicProps.objectForKey("timezoneid");
			if (tValue != null)
				setTimeZoneId(tValue.toString());
			else if (TextUtils.isEmpty(getTimeZoneId())) {
				// make sure a time zone is set before dates are converted below
				setTimeZoneId(TimeUtils.getUserTimeZoneId());
			}

			// Fetched only after the time zone id is settled above.
			TimeZone tz = getDynTimeZone();

			tValue = (NSString) dicProps.objectForKey("uid");
			if (tValue != null)
				setId(tValue.toString());

			tValue = (NSString) dicProps.objectForKey("lastuid");
			if (tValue != null)
				setLastUID(tValue.toString());

			tValue = (NSString) dicProps.objectForKey("parent");
			// Parent ids of six or fewer characters count as no parent, so an empty string clears
			// the link.
			if (tValue != null && tValue.length() > 6)
				setParentTaskID(tValue.toString());
			else
				setParentTaskID(null);

			NSObject tIntValue = (NSString) dicProps.objectForKey("tasktype");
			if (tIntValue != null)
				setTaskType(tIntValue.intValue());

			NSObject tBoolValue = (NSString) dicProps.objectForKey("deleted");
			if (tBoolValue != null)
				setDeleted(tBoolValue.boolValue());

			tValue = (NSString) dicProps.objectForKey("caluid");
			if (tValue != null)
				setTaskListID(tValue.toString());

			// The UTC key wins; otherwise the local value is converted with tz. Creation,
			// recurrence end, completion, due and start dates follow the same pattern.
			tValue = (NSString) dicProps.objectForKey("datestampnorm");
			if (tValue != null)
				setLastModified(tValue.longValue() * 1000L);
			else {
				tValue = (NSString) dicProps.objectForKey("datestamp");
				if (tValue != null)
					setLastModified(TimeUtils.zoneToUtcMillis(tz, tValue.longValue(), true));
			}

			tValue = (NSString) dicProps.objectForKey("createtimeutc");
			if (tValue != null)
				setCreationDate(tValue.longValue());
			else {
				tValue = (NSString) dicProps.objectForKey("createdate");
				if (tValue != null) {
					setCreationDate(TimeUtils.zoneToUtcMillis(tz, tValue.longValue(), true));
				}
			}

			tValue = (NSString) dicProps.objectForKey("title");
			if (tValue != null)
				setTitle(tValue.toString());
			else
				setTitle("");

			tIntValue = (NSString) dicProps.objectForKey("acttype");
			if (tIntValue != null)
				setActionType(tIntValue.intValue());
			else
				setActionType(-1);

			tValue = (NSString) dicProps.objectForKey("actvalue");
			if (tValue != null)
				setActionValue(tValue.toString());
			else
				setActionValue(null);

			tBoolValue = (NSString) dicProps.objectForKey("wassent");
			if (tBoolValue != null)
				setSent(tBoolValue.boolValue());
			else
				setSent(false);

			tBoolValue = (NSString) dicProps.objectForKey("wasreceived");
			if (tBoolValue != null)
				setReceived(tBoolValue.boolValue());
			else
				setReceived(false);

			tIntValue = (NSString) dicProps.objectForKey("sortfield");
			if (tIntValue != null)
				setSortBy(tIntValue.intValue());

			tIntValue = (NSString) dicProps.objectForKey("sortorder");
			if (tIntValue != null)
				setSortOrder(tIntValue.intValue());

			tIntValue = (NSString) dicProps.objectForKey("displayorder");
			if (tIntValue != null)
				setDisplayOrder(tIntValue.intValue());

			tIntValue = (NSString) dicProps.objectForKey("taskduration");
			if (tIntValue != null)
				setTaskDuration(tIntValue.intValue());

			tBoolValue = (NSString) dicProps.objectForKey("starred");
			if (tBoolValue != null)
				setStarred(tBoolValue.boolValue());
			else
				setStarred(false);

			tBoolValue = (NSString) dicProps.objectForKey("expanded");
			if (tBoolValue != null)
				setExpanded(tBoolValue.boolValue());
			else
				setExpanded(false);

			tBoolValue = (NSString) dicProps.objectForKey("isbirth");
			if (tBoolValue != null)
				setBirthday(tBoolValue.boolValue());
			else
				setBirthday(false);

			tBoolValue = (NSString) dicProps.objectForKey("isanniversary");
			if (tBoolValue != null)
				setAnniversary(tBoolValue.boolValue());
			else
				setAnniversary(false);

			// Recurrence settings

			tValue = (NSString) dicProps.objectForKey("ruid");
			if (tValue != null)
				setRecurrenceUid(tValue.toString());

			tIntValue = (NSString) dicProps.objectForKey("recurrence");
			if (tIntValue != null)
				setRecurrenceFrom(tIntValue.intValue());
			else
				setRecurrenceFrom(0);

			tIntValue = (NSString) dicProps.objectForKey("repeatval");
			if (tIntValue != null)
				setRecurrenceValue(tIntValue.intValue());
			else
				setRecurrenceValue(0);

			tIntValue = (NSString) dicProps.objectForKey("repeattype");
			if (tIntValue != null) {
				setRecurrenceType(tIntValue.intValue());
				// a repeat type without a repeat base falls back to base 1
				if (getRecurrenceFrom() == 0)
					setRecurrenceFrom(1);
			} else
				setRecurrenceType(0);

			tIntValue = (NSString) dicProps.objectForKey("recurrenceendrepeats");
			if (tIntValue != null)
				setRecurrenceRepetitions(tIntValue.intValue());
			else
				setRecurrenceRepetitions(0);

			tIntValue = (NSString) dicProps.objectForKey("recurrenceendrepeatsorig");
			if (tIntValue != null)
				setRecurrenceRepetitionsOrig(tIntValue.intValue());
			else
				setRecurrenceRepetitionsOrig(0);

			tValue = (NSString) dicProps.objectForKey("recurrenceendutc");
			if (tValue != null)
				setRecurrenceEndDate(tValue.longValue());
			else {
				tValue = (NSString) dicProps.objectForKey("recurrenceenddate");
				if (tValue != null)
					setRecurrenceEndDate(TimeUtils.zoneToUtcMillis(tz, tValue.longValue(), true));
				else
					setRecurrenceEndDate(0L);
			}

			tIntValue = (NSString) dicProps.objectForKey("recurrenceendtype");
			if (tIntValue != null)
				setRecurrenceEnds(tIntValue.intValue());
			else
				setRecurrenceEnds(0);

			// Recurrence End

			tBoolValue = (NSString) dicProps.objectForKey("iscomp");
			if (tBoolValue != null)
				setCompleted(tBoolValue.boolValue());
			else
				setCompleted(false);

			tValue = (NSString) dicProps.objectForKey("compdatetimeutc");
			if (tValue != null)
				setCompletionDate(tValue.longValue());
			else {
				tValue = (NSString) dicProps.objectForKey("compdatetime");
				if (tValue != null)
					setCompletionDate(TimeUtils.zoneToUtcMillis(tz, tValue.longValue(), true));
				else
					setCompletionDate(0L);
			}

			// Loaded before the start date; the initializing flag keeps setDueDate from removing
			// repeat info in between.
			tValue = (NSString) dicProps.objectForKey("duedatetimeutc");
			if (tValue != null)
				setDueDate(tValue.longValue());
			else {
				tValue = (NSString) dicProps.objectForKey("duedateabs");
				if (tValue != null) {
					setDueDate(TimeUtils.zoneToUtcMillis(tz, tValue.longValue(), true));
				} else
					setDueDate(0L);
			}

			tValue = (NSString) dicProps.objectForKey("duetime");
			// Parsed as a double and cut to int; a missing value and 999999 both store 999999.
			if (tValue != null && (int) tValue.doubleValue() != TimeUtils.NO_TIME_VALUE) {
				setDueTime((int) tValue.doubleValue());
			} else {
				setDueTime(TimeUtils.NO_TIME_VALUE);
			}

			tValue = (NSString) dicProps.objectForKey("startdatetimeutc");
			if (tValue != null) {
				setStartDate(tValue.longValue());
			} else {
				tValue = (NSString) dicProps.objectForKey("startdatetime");
				if (tValue != null)
					setStartDate(TimeUtils.zoneToUtcMillis(tz, tValue.longValue(), true));
				else
					setStartDate(0L);
			}

			tIntValue = (NSString) dicProps.objectForKey("priority");
			if (tIntValue != null) {
				// Sync priority values are mapped through PriorityUtils; a missing key keeps the
				// current priority.
				setPriority(PriorityUtils.fromSyncValue(tIntValue.intValue()));
			}

			tValue = (NSString) dicProps.objectForKey("outlookuid");
			if (tValue != null)
				setOutlookId(tValue.toString());
			else
				setOutlookId(null);

			tValue = (NSString) dicProps.objectForKey("toodledouid");
			if (tValue != null)
				setToodledoId(tValue.toString());
			else
				setToodledoId(null);

			tValue = (NSString) dicProps.objectForKey("toodledoparentuid");
			if (tValue != null)
				setToodledoParentId(tValue.toString());
			else
				setToodledoParentId(null);

			tValue = (NSString) dicProps.objectForKey("toodledolocation");
			if (tValue != null)
				setToodledoLocationId(tValue.toString());
			else
				setToodledoLocationId(null);

			tValue = (NSString) dicProps.objectForKey("mobilemeuid");
			if (tValue != null)
				setCaldavId(tValue.toString());
			else
				setCaldavId(null);

			tValue = (NSString) dicProps.objectForKey("mobilemeetag");
			if (tValue != null)
				setCaldavETag(tValue.toString());
			else
				setCaldavETag(null);

			tValue = (NSString) dicProps.objectForKey("notes");
			if (tValue != null)
				setNotes(tValue.toString());
			else
				setNotes("");

			tValue = (NSString) dicProps.objectForKey("url");
			if (tValue != null)
				setUrl(tValue.toString());
			else
				setUrl("");

			tValue = (NSString) dicProps.objectForKey("tags");
			if (tValue != null)
				setTags(tValue.toString());
			else
				setTags(null);

			tValue = (NSString) dicProps.objectForKey("locations");
			if (tValue != null)
				setLocations(tValue.toString());
			else
				setLocations(null);

			// Recorded before the old alarms are deleted: true only when there was exactly one
			// alarm and it was auto.
			boolean hadAutoAlarms = false;

			if (getDynAlarmCount() > 0) {
				if (getDynAlarmCount() == 1) {
					List<Alarm> arr = getAlarmsAsArray();
					for (Alarm alarm : arr) {
						if (alarm.isAuto())
							hadAutoAlarms = true;
					}
				}
				// Existing alarms go before incoming ones are added, so a repeated sync does not
				// duplicate them; with no "alarms" key the task ends up with none.
				AlertsManager.deleteAllAlarmsForTask(this, true, false);
				dynAlarmCount = 0;
				dynActiveAlarmCount = 0;
			}

			NSMutableArray arrAlarms = (NSMutableArray) dicProps.objectForKey("alarms");

			if (arrAlarms != null) {
				NSObject[] tAlarms;
				// Any failure is logged and swallowed; alarms added before it stay, and loading
				// carries on.
				try {
					removeAllAlarms();
					tAlarms = arrAlarms.getArray();
					for (NSObject obj : tAlarms) {
						NSMutableDictionary alarmProp = (NSMutableDictionary) obj;
						Alarm alarm = new Alarm();
						// Each incoming alarm gets a fresh id and this task's id, which was set
						// from "uid" above.
						alarm.setId(StringUtils.randomId());
						alarm.setTaskId(getId());
						alarm.setFromSyncableProperties(alarmProp);
						// A single auto alarm replaced by a single synced alarm keeps its auto
						// flag, unless the task is temporary or its sync status is 1.
						if (!isTemporary() && getSyncStatus() != SyncStatus.ADDED && arrAlarms.count() == 1 && hadAutoAlarms) {
							alarm.setAuto(true);
						}
						addAlarm(alarm);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.error("ERROR", "Error adding alarms from WebDAV: " + e.toString());
				}
			}

			// Counts are computed from the final tags and locations strings, after any reset to
			// null.
			setTagsCount(TagsUtil.countTags(getTags()));
			setLocationsCount(LocationsUtil.countLocations(getLocations()));
			// Marks the task for saving; initializing is cleared only after every field is in
			// place.
			setDirty();
			setInitializing(false);

		} else {
			Log.error("SYNC", "TASK Syncable dictionary is NULL or Dao is Null (" + (dao == null) + ")!");
			return;
		}
	}

	/**
	 * Follows setDueDate: a null date becomes the "no date" value, an equal value is a no-op, and
	 * a change also resets the scheduled-state flags.
	 */
	public void setStartDate(long newStartDate, boolean updateChildren) {
		if (TimeUtils.isUnset(newStartDate)) { // store any null date as the "no date" value
			newStartDate = TimeUtils.NO_DATE_MILLIS;
		}
		
	    if (this.startDate != newStartDate) {
	        this.startDate = newStartDate;
					scheduledTask = false;
					didCheckScheduledState = false;

					hashMapFormattedDates.clear();

	        // Skipped while initializing, for the same reason as in setDueDate.
	        if (!isInitializing()) {
	            if (TimeUtils.isUnset(this.startDate) && TimeUtils.isUnset(this.dueDate))
	                removeRepeatingInfo(false);
	        }

	        // For type 1, subtasks with a start date have it cleared and are saved at once.
	        if (updateChildren && getTaskType() == TaskType.CHECKLIST) {
	            List<Task> arrChildren = A2DOApplication.getTodoDAO().getSubTasks(this);
	            for (Task theTask : arrChildren) {
	               	if (!TimeUtils.isUnset(theTask.getStartDate())) {
											theTask.setStartDate(TimeUtils.NO_DATE_MILLIS);
											theTask.save(A2DOApplication.getTodoDAO().getEntityManager());
										}
	            }
	        }

					// Alarm updates run only outside initialization, since during sync the alarms
					// are rebuilt from the dictionary.
					if (!isInitializing()) {
						if (TimeUtils.isUnset(getDueDate()) && !TimeUtils.isUnset(newStartDate)) {
							updateAlarmsForRepeatingTask(getDueDate(), newStartDate);
						}
					}

	        markDBColumnAsModified("9");
	    }
	}
	
    /**
     * Both decisions are made from the old type: children are detached when a non-zero type
     * becomes 0, and connected when type 2 becomes 1. Both need updateChildren and no
     * initialization.
     */
    public void setTaskType(int theTaskType, boolean updateChildren) {
        if (taskType != theTaskType) {
        	boolean shouldDetachChildren = (!isInitializing() && taskType != TaskType.TODO
						&& theTaskType == TaskType.TODO
						&& updateChildren);
			boolean shouldConnectChildren = (!isInitializing() &&
			taskType == TaskType.PROJECT &&
			theTaskType == TaskType.CHECKLIST &&
			updateChildren);

			// A type 0 subtask moving to another type is cut from its parent, and the cached
			// parent type and start date are reset.
			if (!isInitializing()  && taskType == TaskType.TODO && isSubTask() && theTaskType != TaskType.TODO) {
				setParentTaskID(null);
				setDynParentType(0);
				setDynParentStartDate(TimeUtils.NO_DATE_MILLIS);
			}

			// A task losing its children is collapsed.
			if (shouldDetachChildren) {
		        if (isExpanded())
		        	setExpanded(false);
			}

			if (shouldDetachChildren || shouldConnectChildren) {
		        // The child count is refreshed from the DAO before the children are changed.
		        final List<Task> arrSubtasks = A2DOApplication.getTodoDAO().getSubTasks(this);
		        this.dynChildTaskCount = arrSubtasks.size();
		        TaskList tlist = A2DOApplication.getTodoDAO().getTaskListById(this.getTaskListID());

		        Task parentTask = null;
		        // The parent is looked up only to pass to the update broadcast for detached
		        // children.
		        if (isSubTask() && getDynParentType() != TaskType.TODO && theTaskType == TaskType.TODO)
		        	parentTask = A2DOApplication.getTodoDAO().getTaskById(getParentTaskID());

                for (final Task anItem : arrSubtasks) {
                	final Task theItem = anItem;

                	if (shouldConnectChildren) {
						// taskType still holds the old value 2 here, so the comparison is false
						// and each child copies this task's due and start dates.
						theItem.setDueDate(this.getTaskType() == TaskType.CHECKLIST ? TimeUtils.NO_DATE_MILLIS : this.getDueDate());
						theItem.setStartDate(this.getTaskType() == TaskType.CHECKLIST ? TimeUtils.NO_DATE_MILLIS : this.getStartDate());
                	}

                	if (shouldDetachChildren) {
	                	if (shouldConnectChildren)
	                		theItem.save(A2DOApplication.getTodoDAO().getEntityManager());

                		// Each detached child becomes type 0 and an update is broadcast for it.
                		theItem.setTaskType(TaskType.TODO);

	                	A2DOApplication.getTodoDAO().broadcastTaskUpdated(theItem, tlist, parentTask, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_OTHER, false);
                	}

                	// Children are saved only if something above changed them.
                	if (theItem.isDirty())
                		theItem.save(A2DOApplication.getTodoDAO().getEntityManager());
                }
			}
			
			// Assigned after the child loop, so the loop and getTaskType() still see the old type.
			this.taskType = theTaskType;

			// A type 0 task keeps no child count or tag-sharing subtask list.
			if (taskType == TaskType.TODO) {
				this.dynChildTaskCount = 0;
				arrSubTasksThatUseTags = null;
			}
			
        	markDBColumnAsModified("27");
		}
	}

	/**
	 * The temporary flag is checked later, for example when deciding whether synced alarms keep
	 * their auto flag.
	 */
	public Task(boolean isTemporary) {
		setTemporary(isTemporary);
	}

	/**
	 * Shorthand that calls the four-argument overload with true as the last argument.
	 */
	public String getFormattedStringToDisplay(DateType theType, DateFormatType theDateFormat, long theDate) {
		return getFormattedStringToDisplay(theType, theDateFormat, theDate, true);
	}


}
