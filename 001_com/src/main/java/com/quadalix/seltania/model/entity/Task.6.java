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
package com.quadalix.seltania.model.entity;

import android.text.TextUtils;
import android.util.SparseIntArray;
import androidx.annotation.Nullable;
import com.quadalix.PLISTParser.type.NSMutableDictionary;
import com.quadalix.SORM.CustomInflatable;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.Id;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.converter.TaskParcelConverter;
import com.quadalix.seltania.model.types.DateFormatType;
import com.quadalix.seltania.model.types.DateType;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.PriorityUtils;
import com.quadalix.seltania.v2.utils.StringUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;
import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Table mapping, full-text support and inheritance come from the SORM annotation, while Parcel
 * serialization goes through TaskParcelConverter instead of field-by-field reflection.
 */
@Entity(table = "TASKS", fulltextSupport = true, requiresIncrementalSaveOnly = true, inheritance = true)
@Parcel(converter = TaskParcelConverter.class)
public class Task extends AbstractSyncableObject implements Serializable, CustomInflatable {

	/**
	 * Unique and non-null in the table; getId fills it with a random id the first time a temporary
	 * task is asked for it while empty.
	 */
	@Column(isNullable = false, isUnique = true, name = "TASK_ID")
	@Index(name = "IDX_TASK_ID", unique = true)
    public String id = "";

	/**
	 * An empty string means the task has no parent; getSynableNotesMeta writes it as "up" only
	 * when it is non-empty and the task type is 0.
	 */
	@Column(name = "TASK_PARENT")
	@Index(name = "IDX_TASK_PARENT")
	public String parentTaskID = "";

	@Column(defaultValue = "0", name = "TASK_PRIORITY_INT")
	@Index(name = "IDX_TASK_PRIO_INT")
	public int priority = 0;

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

	/**
	 * Defaults to 1, unlike the other recurrence fields; getSyncableProperties sends it under the
	 * "recurrence" key, while the recurrence field above goes out as "repeattype".
	 */
	@Column(name = "TASK_REPEAT_TYPE")
	public int recurrenceFrom = 1;

	/**
	 * getSyncableProperties compares the start date against this exact literal to decide whether
	 * to send start dates, so the default and that check must stay identical.
	 */
	@Column(name = "TASK_START_DATE")
	@Index(name = "IDX_TASK_START_DATE")
	public long startDate = 6406192800000L;

	@Column(name = "TASK_START_DELAY")
	public int startdaydelay = 0;

	@Column(name = "TASK_LAST_UID")
	public String lastUID = "";

	@Column(name = "TASK_SORT_BY_INT", defaultValue = "4")
	public int sortBy = 4;

	@Column(name = "TASK_SORT_ORDER_INT", defaultValue = "0")
	public int sortOrder = 0;

	@Column(name = "TASK_REPEAT_VALUE")
	public int recurrenceValue;

	@Column(name = "TASK_REPEAT_END")
	public long recurrenceEndDate;

	@Column(name = "TASK_OUTLOOK_ID")
	public String outlookId = "";

	@Column(name = "TASK_LOCATIONS_ALERT_TYPE", defaultValue = "0")
	public int locationAlertType;

	@Column(name = "TASK_LOCATIONS")
	public String locations;

	@Column(name = "TASK_LOCATIONS_COUNT")
	public int locationsCount;

	/**
	 * Row primary key, distinct from the string id used for sync; getPkInteger folds it into an
	 * int.
	 */
	@Id
	@Column(name = "PK")
	public long pk;

	/**
	 * Transient fields are neither stored by SORM nor Java-serialized; isStub is volatile so a
	 * flag set on one thread is seen by others, and getSyncableProperties refuses to run while it
	 * is set.
	 */
	private transient volatile boolean isStub;
	private transient long origRecurringDueDate;
	private transient int listColorR;
	private transient int listColorG;
	private transient int listColorB;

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
		if (getTaskType() == 2) {
			if (TimeUtils.isNullDate(getStartDate())) {
				return getDynChildEarliestStartDate();
			} else if (! TimeUtils.isNullDate(getDynChildEarliestStartDate())) {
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
		if (TimeUtils.isNullDate(nonRecurrenceDueDate) && ! TimeUtils.isNullDate(getStartDate())) {
			nonRecurrenceDueDate = getStartDate();
			// The start date's time of day in the task's time zone stands in for the due time, so
			// alarms relative to the due time are measured from the start moment.
			dueTime = TimeUtils.getTimeOfDay(TimeUtils.inTimeZone(getStartDate(), tz));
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
		if (TimeUtils.isNullDate(nonRecurrenceDueDate) && ! TimeUtils.isNullDate(getStartDate())) {
			nonRecurrenceDueDate = getStartDate();
			dueTime = TimeUtils.toDueTime(TimeUtils.inTimeZone(getStartDate(), tz));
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

			if (!TimeUtils.isNullDate(alarmDate) && !TimeUtils.isThisYear(alarmDate, tz)) {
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
				if (! TimeUtils.isNullDate(alarmDate)) {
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
		if (getTaskType() == 0 &&
				 getActionType() == -1 && (getOutlookId() == null || getOutlookId().length() <= 6) && (getParentTaskID() == null || getParentTaskID().length() <= 0) &&
				 (getLocations() == null || getLocations().length() == 0) && (getTags() == null || getTags().length() == 0) && getDynAlarmCount() == 0 && getRecurrenceEnds() == 0 && getRecurrenceType() == 0)
			return null;

		JSONObject obj = new JSONObject();

		try {
			int currentSize = 0;

			// Type and uid are written only for tasks whose type is not 0.
			if (getTaskType() != 0) {
				obj.put("tt", "" + getTaskType());
				obj.put("u", getId());
			}

			if (getActionType() != -1) {
				obj.put("at", "" + getActionType());
				if (getActionValue() != null && getActionValue().length() > 0)
					obj.put("av", getActionValue());
			}

			if (isAnniversary())
				obj.put("an", "1");

			if (isBirthday())
				obj.put("b", "1");

			if (getRecurrenceType() != 0) {
				// The real repetition counts are sent only when the recurrence end type is 2;
				// every other end type sends "0" for both.
				if (getRecurrenceEnds() == 2) {
					obj.put("rr", "" + getRecurrenceRepetitions());
					obj.put("ro", "" + getRecurrenceRepetitionsOrig());
				} else {
					obj.put("rr", "0");
					obj.put("ro", "0");
				}

				if (! TimeUtils.isNullDate(getRecurrenceEndDate()))
					obj.put("rd", "" + TimeUtils.toSyncTimestamp(getDynTimeZone(), getRecurrenceEndDate(), true));

				obj.put("rt", "" + getRecurrenceEnds());
			}

			if (getParentTaskID() != null && getParentTaskID().length() > 0 && getTaskType() == 0)
				obj.put("up", getParentTaskID());

			// Deleted alarms are skipped, and each alarm is described relative to the due date, or
			// to the start date when the due date is null.
			JSONArray alarms = new JSONArray();
			if (getDynAlarmCount() > 0) {
				for (Alarm alarm : getAlarmsAsArray()) {
					if (alarm.isDeleted())
						continue;
					JSONObject alarmJSON = alarm.getSharingMap(TimeUtils.isNullDate(getDueDate()) ? getStartDate() : getDueDate());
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
			Log.logError("SYNC", " WILL SKIP UPDATING META, TOO LONG: " + result.length() + ", " + result);
			result = null;
		}

		return result;
	}

	@Override
	public synchronized NSMutableDictionary getSyncableProperties() {
		NSMutableDictionary newDict = new NSMutableDictionary();

		if (isStub()) {
			Log.logError("SYNC", "TASK IS A STUB AND GET SYNCABLE PROPERTIES CALLED!");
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
		newDict.put("datestamp", String.format(Locale.ENGLISH, "%d", TimeUtils.toSyncTimestamp(tz, getLastModified(), true)));
		// "datestamp" is the time-zone-based sync timestamp, while "datestampnorm" is the raw
		// modification time in whole seconds (milliseconds divided by 1000).
		newDict.put("datestampnorm", String.format(Locale.ENGLISH, "%d", getLastModified() / 1000));

		if (! TimeUtils.isNullDate(getCreationDate())) {
			newDict.put("createdate", String.format(Locale.ENGLISH, "%d", TimeUtils.toSyncTimestamp(tz, getCreationDate(), true)));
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

		if (! TimeUtils.isNullDate(getRecurrenceEndDate())) {
			newDict.put("recurrenceenddate", String.format(Locale.ENGLISH, "%d", TimeUtils.toSyncTimestamp(tz, getRecurrenceEndDate(), true)));
			newDict.put("recurrenceendutc", String.format(Locale.ENGLISH, "%d", getRecurrenceEndDate()));
		}
		newDict.put("recurrenceendtype", String.format(Locale.ENGLISH, "%d", getRecurrenceEnds()));

		newDict.put("iscomp", String.format(Locale.ENGLISH, "%d", isCompleted() ? 1 : 0));
		if (! TimeUtils.isNullDate(getCompletionDate())) {
			newDict.put("compdatetime", String.format(Locale.ENGLISH, "%d", TimeUtils.toSyncTimestamp(tz, getCompletionDate(), true)));
			newDict.put("compdatetimeutc", String.format(Locale.ENGLISH, "%d", getCompletionDate()));
		}

		if (! TimeUtils.isNullDate(getDueDate())) {
			// The due date is first converted to an absolute date in the task's time zone before
			// the sync timestamp is taken; the raw value goes in "duedatetimeutc".
			newDict.put("duedateabs", String.format(Locale.ENGLISH, "%d", TimeUtils.toSyncTimestamp(tz, TimeUtils.toAbsoluteDate(getDueDate(), tz), true)));
			newDict.put("duedatetimeutc", String.format(Locale.ENGLISH, "%d", getDueDate()));
		}

		// The due time is sent as a float string, so 0 becomes "0.000000".
		newDict.put("duetime", String.format(Locale.ENGLISH, "%f", (float)getDueTime()));

		if (getStartDate() != 6406192800000L) {
			newDict.put("startdatetime", String.format(Locale.ENGLISH, "%d", TimeUtils.toSyncTimestamp(tz, getStartDate(), true)));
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
			Log.logVerbose("SYNC", String.format(Locale.ENGLISH, "   Getting Syncable Properties, has tags: %s, count: %d, alarms: %d (%s)", getTags(), getTagsCount(), getDynAlarmCount(), newDict));

		return newDict;
	}
}
