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
import com.quadalix.SORM.CustomInflatable;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.FulltextIndexed;
import com.quadalix.SORM.annotations.Id;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.seltania.model.converter.TaskParcelConverter;
import com.quadalix.seltania.v2.utils.StringUtils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import org.parceler.Parcel;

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

	@Column(name = "PK")
	@Id
	public long pk;

	/**
	 * The column is non-null and unique, with a unique index, but the in-memory default is an
	 * empty string. Two new tasks saved before each gets its own id would clash on this
	 * constraint.
	 */
	@Column(isNullable = false, isUnique = true, name = "TASK_ID")
	@Index(name = "IDX_TASK_ID", unique = true)
	public String id = "";

	/**
	 * Both the list and parent references start as empty strings, not null, and both columns are
	 * indexed so lookups by list or by parent stay fast.
	 */
	@Column(name = "TASK_CALENDAR_ID")
	@Index(name = "IDX_TASK_CAL_ID")
	public String taskListID = "";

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
	 */
	@Column(name = "TASK_NOTES", loadLazily = true)
	@FulltextIndexed
	public String notes = "";

	/**
	 * creationDate, dueDate and startDate, plus dynParentStartDate and dynDueDateWithDuration
	 * below, all start from this same constant. Any code that compares against the default must
	 * use exactly this value.
	 */
	@Column(name = "TASK_CREATION_DATE")
	public long creationDate = 6406192800000L;

	@Column(name = "TASK_DUE_DATE")
	@Index(name = "IDX_TASK_DUE_DATE")
	public long dueDate = 6406192800000L;

	/**
	 * dynChildEarliestDueTime below starts from the same 999999 default as this field.
	 */
	@Column(name = "TASK_DUE_TIME")
	public int dueTime = 999999;

	/**
	 * Here the in-memory default and the schema defaultValue agree, so new objects and rows that
	 * omit the column both get 0.
	 */
	@Column(name = "TASK_PRIORITY_INT", defaultValue = "0")
	@Index(name = "IDX_TASK_PRIO_INT")
	public int priority = 0;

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
	 */
	@Column(name = "TASK_ACTION_TYPE_INT", defaultValue = "-1")
	public int actionType = -1;

	@Column(name = "TASK_DISPORDER", defaultValue = "0")
	public int displayOrder = 0;

	@Column(name = "TASK_WEBDAV_REV")
	public String webDavRev = "";

	@Column(name = "TASK_RECURRENCE_UID")
	public String recurrenceUid = "";

	@Column(name = "TASK_RECURRENCE")
	public int recurrence = 0;

	/**
	 * recurrenceEndDate and recurrenceValue have no initializer and no defaultValue, so they start
	 * at 0. recurrenceFrom, by contrast, starts at 1 in memory only.
	 */
	@Column(name = "TASK_REPEAT_END")
	public long recurrenceEndDate;

	@Column(name = "TASK_REPEAT_ENDS_TYPE")
	public int recurrenceEnds = 0;

	@Column(name = "TASK_REPEAT_COUNT")
	public int recurrenceRepetitions = 0;

	@Column(name = "TASK_REPEAT_COUNT_ORIG")
	public int recurrenceRepetitionsOrig = 0;

	@Column(name = "TASK_REPEAT_TYPE")
	public int recurrenceFrom = 1;

	@Column(name = "TASK_REPEAT_VALUE")
	public int recurrenceValue;

	@Column(name = "TASK_TYPE_INT", defaultValue = "0")
	@Index(name = "IDX_TASK_TYPE_INT")
	public int taskType = 0;

	@Column(name = "TASK_HAS_AUDIO", defaultValue = "0")
	public boolean audioNoteAttached = false;

	@Column(name = "TASK_HAS_IMAGE", defaultValue = "0")
	public boolean imageAttached = false;

	/**
	 * startDate is indexed like dueDate, so queries can filter on start dates as well as due
	 * dates.
	 */
	@Column(name = "TASK_START_DATE")
	@Index(name = "IDX_TASK_START_DATE")
	public long startDate = 6406192800000L;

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
	 */
	@Column(name = "TASK_TAGS_COUNT")
	public int tagsCount;

	@Column(name = "TASK_DURATION", defaultValue = "0")
	public int taskDuration;

	/**
	 * tags has no initializer and starts as null, unlike most string fields here, which start
	 * empty.
	 */
	@Column(name = "TASK_TAGS")
	public String tags;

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
	private transient HashMap<String, String> dictUnsavedAttachmentUIDs;

	/**
	 * A transient field is skipped by Java serialization and is not a persisted column. After
	 * deserialization these fields take Java defaults (null, 0, false) and not their initializers,
	 * so arrAlarms and hashMapFormattedDates become null and dynIsTaskEditable becomes false.
	 */
	private transient String tagsLower;
	private transient boolean tagsHaveBeenSorted;

	/**
	 * arrAlarms starts as an empty list on a normal construction, so it is non-null for a new
	 * object but not after deserialization.
	 */
	private transient ArrayList<Alarm> arrAlarms = new ArrayList<Alarm>();

	/**
	 * The dyn fields hold derived per-task values such as parent title, child counts, alarm counts
	 * and the earliest child dates. They are kept in memory only and never written to a column.
	 */
	private transient String dynParentTitle;
	private transient int dynParentType;
	private transient int dynChildTaskCount;
	private transient int dynAlarmCount;
	private transient int dynActiveAlarmCount;
	private transient int dynChildDoneTaskCount;
	private transient int dynChildScheduledTaskCount;
	private transient int dynChildOverdueTaskCount;
	private transient int dynChildPausedTaskCount;
	private transient boolean dynHasAtleastOneHeldTag;
	private transient boolean dynParentHasAtleastOneHeldTag;
	private transient long dynChildEarliestStartDate;
	private transient long dynChildEarliestDueDate;
	/**
	 * This starts at the same 999999 as the persisted dueTime, while the other dynChildEarliest
	 * fields start at 0.
	 */
	private transient int dynChildEarliestDueTime = 999999;
	private transient long dynChildEarliestDuration;
	/**
	 * These two share the persisted date default, while dynChildEarliestStartDate and
	 * dynChildEarliestDueDate start at 0.
	 */
	private transient long dynParentStartDate = 6406192800000L;
	private transient long dynDueDateWithDuration = 6406192800000L;
	private transient String dynListTitle;
	private transient TimeZone dynTimeZone;
	private transient boolean dynCalIsInbox;
	private transient boolean dynCalIsPasswordProtected;

	private transient boolean didTaskDurationStart;

	/**
	 * The formatted-date map is created once per object and starts empty.
	 */
	private transient HashMap<String, String> hashMapFormattedDates = new HashMap<String, String>();

	/**
	 * The volatile flags here make each single read and write visible across threads. Reads of two
	 * flags together, such as scheduledTask and didCheckScheduledState, are still not atomic.
	 */
	private transient volatile boolean isStub;

	private transient CharSequence dynNotesPreview;
	private transient boolean doesHaveNotes;

	/**
	 * origRecurringDueDate is transient like its neighbours, so it is neither stored nor carried
	 * through serialization.
	 */
	private transient long origRecurringDueDate;

	private transient int listColorR;

	private transient int listColorG;

	private transient int listColorB;

	private transient List<Location> arrLocationsAsArray;

	private transient List<Tag> arrTagsAsArray;

	private transient String dynCaldavParentTaskId;

	private transient boolean dynExtendedPriorityBarOpen;

	/**
	 * dynIsTaskEditable starts true on construction but becomes false after deserialization, since
	 * transient fields skip their initializers then.
	 */
	private transient boolean dynIsTaskEditable = true;

	private transient boolean dynCheckedEditable;

	private transient boolean isTextRTL;

	private transient volatile boolean shouldHighlight;

	/**
	 * scheduledTask and didCheckScheduledState are separate volatile flags. Code that reads both
	 * must tolerate seeing one updated before the other.
	 */
	private transient volatile boolean scheduledTask;

	private transient volatile boolean didCheckScheduledState;

	private transient boolean shouldIgnoreSettingLastModified;

	private transient List<Task> arrSubTasksThatUseLocations;

	private transient List<Task> arrSubTasksThatUseTags;

	private transient volatile boolean batchSelected;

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


}
