/*
 * Stores a to-do item as a database row and keeps its cached, non-persisted state in step when its
 * dates or type change. The date setters turn any null date into one "no date" value, clear cached
 * formatted strings, and drop repeat info once neither date is set. For type 1 they also push the
 * change down to subtasks loaded through the DAO, saving each one. setFromSyncableProperties
 * rebuilds the whole task from a sync property dictionary inside an initializing window, which
 * holds back the side effects the setters otherwise run. Each changed column is flagged through
 * markDBColumnAsModified.
 */
package com.quadalix.seltania.model.entity;
import android.text.TextUtils;
import com.quadalix.PLISTParser.type.NSMutableArray;
import com.quadalix.PLISTParser.type.NSMutableDictionary;
import com.quadalix.PLISTParser.type.NSObject;
import com.quadalix.PLISTParser.type.NSString;
import com.quadalix.SORM.CustomInflatable;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.converter.TaskParcelConverter;
import com.quadalix.seltania.model.types.DateFormatType;
import com.quadalix.seltania.model.types.DateType;
import com.quadalix.seltania.svc.AlertsManager;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.utils.LocationsUtil;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.PriorityUtils;
import com.quadalix.seltania.v2.utils.StringUtils;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.quadalix.seltania.v2.utils.TimeUtils;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import org.parceler.Parcel;

/**
 * Mapped to the TASKS table; the transient fields below are runtime caches and flags that Java
 * serialization leaves out.
 */
@Entity(table = "TASKS", inheritance = true, fulltextSupport = true, requiresIncrementalSaveOnly = true)
@Parcel(converter = TaskParcelConverter.class)
public class Task extends AbstractSyncableObject implements Serializable, CustomInflatable {

	/**
	 * Starts at the same "no date" value the setters store, so a new task has no due date.
	 */
	@Index(name = "IDX_TASK_DUE_DATE")
	@Column(name = "TASK_DUE_DATE")
	public long dueDate = 6406192800000L;
	
	/**
	 * Only types 0, 1 and 2 are compared in this class: type 1 has its subtasks' dates cleared by
	 * the date setters, and switching to 0 drops the child bookkeeping.
	 */
	@Index(name = "IDX_TASK_TYPE_INT")
	@Column(name = "TASK_TYPE_INT", defaultValue = "0")
	public int taskType = 0;

	@Index(name = "IDX_TASK_START_DATE")
	@Column(name = "TASK_START_DATE")
	public long startDate = 6406192800000L;
	
	/**
	 * Reset together with scheduledTask whenever the start date changes, so an earlier
	 * scheduled-state answer is not reused.
	 */
	private transient volatile boolean didCheckScheduledState;

	private transient volatile boolean isStub;
	private transient volatile boolean scheduledTask;
	private transient boolean didTaskDurationStart;

	private transient TimeZone dynTimeZone;
	/**
	 * The initializer copies dueDate's default because dueDate is declared first; setDueDate
	 * resets this to the "no date" value on every change.
	 */
	private transient long dynDueDateWithDuration = dueDate;
	private transient int dynAlarmCount;
	private transient int dynActiveAlarmCount;
	private transient int dynChildTaskCount;

	/**
	 * Cache of formatted date text, cleared on any due or start date change so no stale dates are
	 * shown.
	 */
	private transient HashMap<String, String> hashMapFormattedDates = new HashMap<>();

	/**
	 * Dropped to null when the task becomes type 0.
	 */
	private transient List<Task> arrSubTasksThatUseTags;

	/**
	 * With updateChildren set and type 1, every subtask that has a due date has it cleared and is
	 * saved at once.
	 */
	public void setDueDate(long newDueDate, boolean updateChildren) {
		if (TimeUtils.isNullDate(newDueDate)) { // store any null date as the "no date" value
			newDueDate = 6406192800000L;
		}

		// Setting the same value again is a no-op: no cache is cleared, no column is flagged and
		// no children are touched.
		if (dueDate != newDueDate) {
			dueDate = newDueDate;
			// The duration-start flag and the due-with-duration cache depend on the due date, so
			// both are reset.
			didTaskDurationStart = false;
			dynDueDateWithDuration = 6406192800000L;
			hashMapFormattedDates.clear();

			// Skipped while initializing because sync loading sets the due date before the start
			// date, so a missing start date at that point does not mean the task has no dates.
			if (!isInitializing()) {
				if (TimeUtils.isNullDate(getStartDate()) && TimeUtils.isNullDate(newDueDate))
					removeRepeatingInfo(false);
			}

			if (updateChildren && getTaskType() == 1) {
				List<Task> arrChildren = A2DOApplication.getDAO().getSubTasks(this);
				for (Task theChild : arrChildren) {
					if (!TimeUtils.isNullDate(theChild.getDueDate())) {
						theChild.setDueDate(6406192800000L);
						theChild.save(A2DOApplication.getDAO().getEntityManager());
					}
				}
			}

			// getDueDate() already returns the new value here; when that is the "no date" value,
			// relative alarms are removed.
			if (!isInitializing() && TimeUtils.isNullDate(getDueDate()) && !TimeUtils.isNullDate(newDueDate)) {
				updateAlarmsForRepeatingTask(getDueDate(), newDueDate);
			} else if (TimeUtils.isNullDate(getDueDate()))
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
				Log.logError("SYNC", "TASK IS A STUB AND setFromSyncableProperties CALLED!");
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
				Log.logVerbose("SYNC", String.format("   Setting from Syncable Properties [Stub: " + isStub() + "] (%s), Last Remote Mod Time: %s, merge: %b", dicProps, tLastRemoteMod,
						Boolean.valueOf(isStub)));

			// The time zone is resolved first because every local-to-UTC conversion below uses it.
			NSString tValue = (NSString) dicProps.objectForKey("timezoneid");
			if (tValue != null)
				setTimeZoneId(tValue.toString());
			else if (TextUtils.isEmpty(getTimeZoneId())) {
				// make sure a time zone is set before dates are converted below
				setTimeZoneId(TimeUtils.getDefaultTimeZoneId());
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
				setLastModified(tValue.longValue());
			else {
				tValue = (NSString) dicProps.objectForKey("datestamp");
				if (tValue != null)
					setLastModified(TimeUtils.convertToUTC(tz, tValue.longValue(), true));
			}

			tValue = (NSString) dicProps.objectForKey("createtimeutc");
			if (tValue != null)
				setCreationDate(tValue.longValue());
			else {
				tValue = (NSString) dicProps.objectForKey("createdate");
				if (tValue != null) {
					setCreationDate(TimeUtils.convertToUTC(tz, tValue.longValue(), true));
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
					setRecurrenceEndDate(TimeUtils.convertToUTC(tz, tValue.longValue(), true));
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
					setCompletionDate(TimeUtils.convertToUTC(tz, tValue.longValue(), true));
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
					setDueDate(TimeUtils.convertToUTC(tz, tValue.longValue(), true));
				} else
					setDueDate(0L);
			}

			tValue = (NSString) dicProps.objectForKey("duetime");
			// Parsed as a double and cut to int; a missing value and 999999 both store 999999.
			if (tValue != null && (int) tValue.doubleValue() != 999999) {
				setDueTime((int) tValue.doubleValue());
			} else {
				setDueTime(999999);
			}

			tValue = (NSString) dicProps.objectForKey("startdatetimeutc");
			if (tValue != null) {
				setStartDate(tValue.longValue());
			} else {
				tValue = (NSString) dicProps.objectForKey("startdatetime");
				if (tValue != null)
					setStartDate(TimeUtils.convertToUTC(tz, tValue.longValue(), true));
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
						alarm.setId(StringUtils.generateUniqueId());
						alarm.setTaskId(getId());
						alarm.setFromSyncableProperties(alarmProp);
						// A single auto alarm replaced by a single synced alarm keeps its auto
						// flag, unless the task is temporary or its sync status is 1.
						if (!isTemporary() && getSyncStatus() != 1 && arrAlarms.count() == 1 && hadAutoAlarms) {
							alarm.setAuto(true);
						}
						addAlarm(alarm);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.logError("ERROR", "Error adding alarms from WebDAV: " + e.toString());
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
			Log.logError("SYNC", "TASK Syncable dictionary is NULL or Dao is Null (" + (dao == null) + ")!");
			return;
		}
	}

	/**
	 * Follows setDueDate: a null date becomes the "no date" value, an equal value is a no-op, and
	 * a change also resets the scheduled-state flags.
	 */
	public void setStartDate(long newStartDate, boolean updateChildren) {
		if (TimeUtils.isNullDate(newStartDate)) { // store any null date as the "no date" value
			newStartDate = 6406192800000L;
		}
		
	    if (this.startDate != newStartDate) {
	        this.startDate = newStartDate;
					scheduledTask = false;
					didCheckScheduledState = false;

					hashMapFormattedDates.clear();

	        // Skipped while initializing, for the same reason as in setDueDate.
	        if (!isInitializing()) {
	            if (TimeUtils.isNullDate(this.startDate) && TimeUtils.isNullDate(this.dueDate))
	                removeRepeatingInfo(false);
	        }

	        // For type 1, subtasks with a start date have it cleared and are saved at once.
	        if (updateChildren && getTaskType() == 1) {
	            List<Task> arrChildren = A2DOApplication.getDAO().getSubTasks(this);
	            for (Task theTask : arrChildren) {
	               	if (!TimeUtils.isNullDate(theTask.getStartDate())) {
											theTask.setStartDate(6406192800000L);
											theTask.save(A2DOApplication.getDAO().getEntityManager());
										}
	            }
	        }

					// Alarm updates run only outside initialization, since during sync the alarms
					// are rebuilt from the dictionary.
					if (!isInitializing()) {
						if (TimeUtils.isNullDate(getDueDate()) && !TimeUtils.isNullDate(newStartDate)) {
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
        	boolean shouldDetachChildren = (!isInitializing() && taskType != 0
						&& theTaskType == 0
						&& updateChildren);
			boolean shouldConnectChildren = (!isInitializing() &&
			taskType == 2 &&
			theTaskType == 1 &&
			updateChildren);

			// A type 0 subtask moving to another type is cut from its parent, and the cached
			// parent type and start date are reset.
			if (!isInitializing()  && taskType == 0 && isSubTask() && theTaskType != 0) {
				setParentTaskID(null);
				setDynParentType(0);
				setDynParentStartDate(6406192800000L);
			}

			// A task losing its children is collapsed.
			if (shouldDetachChildren) {
		        if (isExpanded())
		        	setExpanded(false);
			}

			if (shouldDetachChildren || shouldConnectChildren) {
		        // The child count is refreshed from the DAO before the children are changed.
		        final List<Task> arrSubtasks = A2DOApplication.getDAO().getSubTasks(this);
		        this.dynChildTaskCount = arrSubtasks.size();
		        TaskList tlist = A2DOApplication.getDAO().getTaskList(this.getTaskListID());

		        Task parentTask = null;
		        // The parent is looked up only to pass to the update broadcast for detached
		        // children.
		        if (isSubTask() && getDynParentType() != 0 && theTaskType == 0)
		        	parentTask = A2DOApplication.getDAO().getTask(getParentTaskID());

                for (final Task anItem : arrSubtasks) {
                	final Task theItem = anItem;

                	if (shouldConnectChildren) {
						// taskType still holds the old value 2 here, so the comparison is false
						// and each child copies this task's due and start dates.
						theItem.setDueDate((this.getTaskType() == 1) == true ? 6406192800000L : this.getDueDate());
						theItem.setStartDate((this.getTaskType() == 1) == true ? 6406192800000L : this.getStartDate());
                	}

                	if (shouldDetachChildren) {
	                	if (shouldConnectChildren)
	                		theItem.save(A2DOApplication.getDAO().getEntityManager());

                		// Each detached child becomes type 0 and an update is broadcast for it.
                		theItem.setTaskType(0);

	                	A2DOApplication.getDAO().broadcastTaskUpdated(theItem, tlist, parentTask, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_OTHER, false);
                	}

                	// Children are saved only if something above changed them.
                	if (theItem.isDirty())
                		theItem.save(A2DOApplication.getDAO().getEntityManager());
                }
			}
			
			// Assigned after the child loop, so the loop and getTaskType() still see the old type.
			this.taskType = theTaskType;

			// A type 0 task keeps no child count or tag-sharing subtask list.
			if (taskType == 0) {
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
