/*
 * Task is a persisted to-do entry that also keeps per-instance caches and values computed outside
 * the table. Fields marked with Column are stored in the TASKS table. Transient fields hold
 * derived data: parsed tag and location lists, counts of child tasks, the resolved time zone and a
 * rendered notes preview. Getters build most of these on first use and reuse them afterwards; the
 * tag and location lists are rebuilt when a caller passes refresh. The task's time zone from
 * getDynTimeZone feeds the due-date arithmetic and the date values written into the CalDAV
 * metadata block.
 */
package com.quadalix.seltania.model.entity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.quadalix.SORM.CustomInflatable;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.FulltextIndexed;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.converter.TaskParcelConverter;
import com.quadalix.seltania.sync.caldav.kit.DavTask;
import com.quadalix.seltania.sync.caldav.kit.DavUtils;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.notes.MarkdownManager;
import com.quadalix.seltania.v2.utils.LocationsUtil;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.quadalix.seltania.v2.utils.TimeUtils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;
import org.parceler.Parcel;

/**
 * Parcel conversion goes through TaskParcelConverter instead of field-by-field reflection.
 */
@Entity(table = "TASKS", fulltextSupport = true, requiresIncrementalSaveOnly = true, inheritance = true)
@Parcel(converter = TaskParcelConverter.class)
public class Task extends AbstractSyncableObject implements Serializable, CustomInflatable {
	/**
	 * Marked for lazy loading and fulltext indexing, so note text is searchable without being read
	 * with every row.
	 */
	@Column(name = "TASK_NOTES", loadLazily = true)
	@FulltextIndexed
	public String notes = "";

	@Column(name = "TASK_CREATION_DATE")
	public long creationDate = 6406192800000L;

	@Column(name = "TASK_DUE_DATE")
	@Index(name = "IDX_TASK_DUE_DATE")
	public long dueDate = 6406192800000L;

	@Column(name = "TASK_DUE_TIME")
	public int dueTime = 999999;

	@Column(name = "TASK_DONE_DATE")
	public long completionDate = 0;

	@Column(name = "TASK_ACTION_VALUE")
	public String actionValue = "";

	@Column(name = "TASK_ACTION_TYPE_INT", defaultValue = "-1")
	public int actionType = -1;

	@Column(name = "TASK_DISPORDER", defaultValue = "0")
	public int displayOrder = 0;

	@Column(name = "TASK_CALDAV_ID")
	public String caldavId = "";

	@Column(name = "TASK_CALDAV_ETAG")
	public String caldavETag = "";

	/**
	 * These transient fields are skipped by Java serialization and are not table columns.
	 */
	private transient boolean dynCalIsInbox;
	private transient boolean dynCalIsPasswordProtected;
	private transient String dynListTitle;

	private transient int dynParentType;
	private transient String dynParentTitle;

	private transient boolean dynHasAtleastOneHeldTag;
	private transient boolean dynParentHasAtleastOneHeldTag;

	private transient int dynAlarmCount;
	private transient int dynActiveAlarmCount;

	private transient CharSequence dynNotesPreview;

	/**
	 * Makes the markdown check in getDynNotesPreview run at most once per instance, once a manager
	 * has been supplied.
	 */
	private transient boolean dynDidCheckForMarkdownOnce;
	
	private transient int dynChildTaskCount;
	private transient int dynChildDoneTaskCount;
	private transient int dynChildScheduledTaskCount;
	private transient int dynChildOverdueTaskCount;
	private transient int dynChildPausedTaskCount;
	private transient long dynChildEarliestDueDate;
	private transient int dynChildEarliestDueTime = 999999;
	private transient long dynChildEarliestStartDate;
	private transient String dynCaldavParentTaskId;

	/**
	 * Parsed form of the tags string; it is reused until a caller asks for a refresh.
	 */
	private transient List<Tag> arrTagsAsArray;
	private transient boolean tagsHaveBeenSorted;
	private transient List<Location> arrLocationsAsArray;
	/**
	 * Filled from the data store on the first child-count query and kept for later calls.
	 */
	private transient List<Task> arrSubTasksThatUseTags;
	private transient List<Task> arrSubTasksThatUseLocations;

	/**
	 * Created on first access by its getter, so callers always get a map they can add to.
	 */
	private transient HashMap<String, String> dictUnsavedAttachmentUIDs;

	private transient long dynParentStartDate = 6406192800000L;
	/**
	 * Stays at its default until getDueDateWithDuration computes it; the computation runs only
	 * while this value is still empty.
	 */
	private transient long dynDueDateWithDuration = 6406192800000L;
	/**
	 * Set only while getDueDateWithDuration computes the cached value.
	 */
	private transient boolean didTaskDurationStart;
	private transient long dynChildEarliestDuration;

	/**
	 * Cached TimeZone, replaced whenever the stored time zone id changes.
	 */
	private transient TimeZone dynTimeZone;

	/**
	 * Picks display text by action type. A value of -1, "-" or an empty value gives "". Types 0–4
	 * show the contact name when the value holds the "{-;-}" marker. Types 3 and 8 show the part
	 * after "{-:-}". Types 5 and 6 are formatted as national phone numbers. Any type not handled
	 * gives "".
	 */
	public String getActionDisplayText() {
		if (getActionType() == -1)
			return "";
		else if (getActionValue().equals("-") || getActionValue().length() == 0)
			return "";
		else if (getActionType() == 0) {
			if (getActionValue().contains("{-;-}")) {
				return getActionContactName();
			} else
				return getActionValue();
		} else if (getActionType() == 1) {
			if (getActionValue().contains("{-;-}")) {
				return getActionContactName();
			} else
				return getActionValue();
		} else if (getActionType() == 2) {
			if (getActionValue().contains("{-;-}")) {
				return getActionContactName();
			} else
				return getActionValue();
		} else if (getActionType() == 3) {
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
		} else if (getActionType() == 4) {
			if (getActionValue().contains("{-;-}")) {
				return getActionContactName();
			} else
				return getActionValue();
		} else if (getActionType() == 5) {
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
		} else if (getActionType() == 6) {
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			try {
				Phonenumber.PhoneNumber numberProto = phoneUtil.parse(getActionValue(), Locale.getDefault().getCountry());

				return phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
			} catch (NumberParseException e) {
				return getActionValue();
			}
		} else if (getActionType() == 7) {
			return getActionValue();
		} else if (getActionType() == 8) {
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
		} else if (getActionType() == 9) {
			return getActionValue();
		} else if (getActionType() == 10) {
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
			metaData.setTaskId(getId());
		if (isSubTask())
			metaData.setParentTaskId(getParentTaskID());
		metaData.setTaskType(getTaskType());
		if (!TextUtils.isEmpty(getOutlookId()))
			metaData.setOutlookId(getOutlookId());
		metaData.setStarred(isStarred() ? 1 : 0);
		metaData.setExpanded(isExpanded() ? 1 : 0);
		metaData.setDisplayOrder(getDisplayOrder());

		if (!TimeUtils.isDateEmpty(getStartDate())) {
			// Each date is stored twice, as a date value in the task's time zone and as whole
			// seconds; integer division drops the milliseconds, so 1700000000999 ms becomes
			// 1700000000.
			metaData.setStartDateValue(TimeUtils.toDateValue(getDynTimeZone(), getStartDate(), true));
			metaData.setStartDateSeconds(getStartDate() / 1000);
		}

		metaData.setActionType(getActionType());
		metaData.setActionValue(getActionValue());
		metaData.setDueTime(getDueTime());
		metaData.setTaskDuration(getTaskDuration());
		metaData.setTags(getTags());
		metaData.setLocations(getLocations());

		if (!TextUtils.isEmpty(getRecurrenceUid()))
			metaData.setRecurrenceUid(getRecurrenceUid());
		metaData.setRecurrenceType(getRecurrenceType());
		metaData.setRecurrenceValue(getRecurrenceValue());
		metaData.setRecurrenceFrom(getRecurrenceFrom());
		metaData.setRecurrenceEnds(getRecurrenceEnds());
		metaData.setRecurrenceRepetitions(getRecurrenceRepetitions());
		metaData.setRecurrenceRepetitionsOrig(getRecurrenceRepetitionsOrig());
		metaData.setStartDayDelay(getStartdaydelay());
		if (!TimeUtils.isDateEmpty(getRecurrenceEndDate())) {
			metaData.setRecurrenceEndDateValue(TimeUtils.toDateValue(getDynTimeZone(), getRecurrenceEndDate(), true));
			metaData.setRecurrenceEndDateSeconds(getRecurrenceEndDate() / 1000); // Millisecs to Secs.
		}

		// The order matters: the JSON is encoded before wrapping, so the tag markers stay outside
		// the encoded text.
		String json = new Gson().toJson(metaData);
		String encoded = DavUtils.encodeString(json);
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

		if (TimeUtils.isDateEmpty(getDueDate()))
			return 6406192800000L;

		// The date is first moved into the task's time zone, so the time of day is applied in that
		// zone rather than the device's.
		long dueDateWithTime = TimeUtils.dateInTimeZone(getDueDate(), getDynTimeZone());
		boolean time = !TimeUtils.isTimeEmpty(getDueTime());
		if (time)
			dueDateWithTime = TimeUtils.applyTime(dueDateWithTime, TimeUtils.timeFromDueTime(getDueTime()), getDynTimeZone());

		return dueDateWithTime;
	}

	/**
	 * Get the Due Date with Time minus the task duration. Computed once and cached.
	 */
	public long getDueDateWithDuration() {
		// The duration is in seconds and is multiplied by 1000L, keeping the arithmetic in long.
		// Example: a due time of 10:00 and a duration of 3600 give 09:00. Later edits to the due
		// date or duration do not update the cached value.
		if (!TimeUtils.isDateEmpty(getDueDate()) && getTaskDuration() != 0 && TimeUtils.isDateEmpty(this.dynDueDateWithDuration)) {
			long dueDateWithTime = getDueDateWithDueTime();
			didTaskDurationStart = false;
			this.dynDueDateWithDuration = dueDateWithTime - (getTaskDuration() * 1000L);
			long now = TimeUtils.currentTimeMillis();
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
				arrLocationsAsArray = LocationsUtil.locationsFromString(getLocations());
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
		if (getTaskType() == 0 || getDynChildTaskCount() <= 0)
			return 0;
		if (arrSubTasksThatUseLocations == null) {
			arrSubTasksThatUseLocations = A2DOApplication.getDataStore().getSubTasksUsingLocations(this);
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
				dynNotesPreview = manager.render(stringValue, false);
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
		if (getTaskType() == 0 || getDynChildTaskCount() <= 0)
			return 0;
		if (arrSubTasksThatUseTags == null) {
			arrSubTasksThatUseTags = A2DOApplication.getDataStore().getSubTasksUsingTags(this);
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
				arrTagsAsArray = TagsUtil.tagsFromString(getTags());
				// Do this only the first time.
				if (!tagsHaveBeenSorted || refresh) {
					if (arrTagsAsArray != null && arrTagsAsArray.size() > 0) {
						if (A2DOApplication.getSettings().isSortTagsAlphabetically()) {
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
		if (getTaskType() == 2 &&
				 (TimeUtils.isDateEmpty(getDueDate()) ||
						  (!TimeUtils.isDateEmpty(getDynChildEarliestDueDate()) && getDynChildEarliestDueDate() < getDueDate())))
			return getDynChildEarliestDueDate();
		else
			return getDueDate();
	}

}
