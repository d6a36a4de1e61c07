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
package com.quadalix.seltania.model.entity;
import android.text.TextUtils;
import androidx.annotation.Nullable;
import com.quadalix.SORM.CustomInflatable;
import com.quadalix.SORM.EntityManager;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.Id;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.SORM.annotations.PostCreate;
import com.quadalix.SORM.annotations.PostLoad;
import com.quadalix.SORM.annotations.PostSave;
import com.quadalix.SORM.annotations.PreCreate;
import com.quadalix.SORM.annotations.PreDelete;
import com.quadalix.SORM.annotations.PreLoad;
import com.quadalix.SORM.annotations.PreSave;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.converter.TaskParcelConverter;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.utils.LocationsUtil;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.StringUtils;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.quadalix.seltania.v2.utils.TimeUtils;
import com.quadalix.seltania.v2.utils.storage.AttachmentsFileManager;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.parceler.Parcel;

@Entity(table = "TASKS", inheritance = true, fulltextSupport = true, requiresIncrementalSaveOnly = true)
@Parcel(converter = TaskParcelConverter.class)
public class Task extends AbstractSyncableObject implements Serializable, CustomInflatable {

    /**
     * Unique text key; onPreCreate fills in a random one when it is empty, and resetId replaces
     * it.
     */
    @Column(name = "TASK_ID", isUnique = true, isNullable = false)
	@Index(name = "IDX_TASK_ID", unique = true)
	public String id = "";

	/**
	 * Database primary key, written back by inflatePrimaryKeyAfterCreation after an insert;
	 * resetId sets it to 0.
	 */
	@Column(name = "PK")
	@Id
	public long pk;

	/**
	 * Starts at the same constant that preSave writes when it normalises an empty due date, and
	 * that onPreCreate compares timestamps against.
	 */
	@Column(name = "TASK_DUE_DATE")
	@Index(name = "IDX_TASK_DUE_DATE")
	public long dueDate = 6406192800000L;

	@Column(name = "TASK_DONE")
	@Index(name = "IDX_TASK_DONE")
	public boolean completed = false;

	@Column(name = "TASK_STARRED")
	@Index(name = "IDX_TASK_STARRED")
	public boolean starred = false;

	@Column(name = "TASK_DELETED")
	@Index(name = "IDX_TASK_DELETED")
	public boolean deleted = false;

	@Column(name = "TASK_CAN_BE_RESTOTRED")
	public boolean canBeRestored = false;

	@Column(name = "TASK_WAS_SENT")
	public boolean sent = false;

	@Column(name = "TASK_WAS_RECEIVED")
	public boolean received = false;

	@Column(name = "TASK_ACTION_VALUE")
	public String actionValue = "";

	/**
	 * Kept paired with actionValue: preSave resets both to -1 and empty when either one is
	 * missing.
	 */
	@Column(name = "TASK_ACTION_TYPE_INT", defaultValue = "-1")
	public int actionType = -1;

	@Column(name = "TASK_WEBDAV_REV")
	public String webDavRev = "";

	@Column(name = "TASK_RECURRENCE_UID")
	public String recurrenceUid = "";

	@Column(name = "TASK_HAS_AUDIO", defaultValue = "0")
	public boolean audioNoteAttached = false;

	@Column(name = "TASK_HAS_IMAGE", defaultValue = "0")
	public boolean imageAttached = false;

	@Column(name = "TASK_START_DATE")
	@Index(name = "IDX_TASK_START_DATE")
	public long startDate = 6406192800000L;

	@Column(name = "TASK_BIRTHDAY", defaultValue = "0")
	public boolean birthday = false;

	@Column(name = "TASK_ANNIVERSARY", defaultValue = "0")
	public boolean anniversary = false;

	@Column(name = "TASK_OUTLOOK_ID")
	public String outlookId = "";

	@Column(name = "TASK_TOODLEDO_ID")
	public String toodledoId = "";

	@Column(name = "TASK_PARENT_ID")
	public String toodledoParentId = "";

	@Column(name = "TASK_IS_EXPANDED", defaultValue = "0")
	public boolean expanded;

	@Column(name = "TASK_CALDAV_STARRED_CHANGED")
	public boolean caldavStarredChanged = false;

	private transient ArrayList<Alarm> arrAlarms = new ArrayList<Alarm>();

    /**
     * When true, the next preSave skips stamping lastModified; preSave clears it afterwards, so it
     * affects exactly one save.
     */
    private transient boolean shouldIgnoreSettingLastModified;

    private transient int dynActiveAlarmCount;

	/**
	 * Cached result of isEditable; dynCheckedEditable records that the task list lookup was
	 * already done.
	 */
	private transient boolean dynIsTaskEditable = true;
	private transient boolean dynCheckedEditable = false;

	private transient volatile boolean isStub = false;

	private transient boolean isTextRTL = false;

    private transient volatile boolean shouldHighlight = false;

	private transient boolean dynExtendedPriorityBarOpen = false;

	private transient volatile boolean scheduledTask = false;

	private transient volatile boolean batchSelected = false;

	/**
	 * Guards the computation in isScheduledTask.
	 */
	private transient volatile boolean didCheckScheduledState = false;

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
		if (TimeUtils.isEmptyDate(nowMillis)) {
			if (a.getNextAlarmTime() <= 63072000000L) {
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
			if (getTaskType() == 2) {
				if (TimeUtils.isToday(getEarliestDueDateForProjectOrItsSubTask(), getDynTimeZone())) {
					return true;
				}
			}
		}

		if (TimeUtils.isEmptyDate(getDueDate())) {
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

        if (parentDue && getTaskType() == 2) {
			if (!TimeUtils.isEmptyDate(getDynChildEarliestDueDate()) && getDynChildEarliestDueDate() < getDueDate()) {
				dd = getDynChildEarliestDueDate();
			}
			else if (!TimeUtils.isEmptyDate(getDueDate())) {
				dd = TimeUtils.startOfDay(getDueDate());
			}
			else {
				dd = 6406192800000L;
			}
		}
		else if (A2DOApplication.getSettings().isDueTimeEnabled() && !TimeUtils.isEmptyTime(getDueTime())) {
			dd = getDueDateWithDueTime();
		}
		else if (!TimeUtils.isUtc(getDynTimeZone()))
			dd = TimeUtils.toMillis(new LocalDate(getDueDate(),
					DateTimeZone.forID(getDynTimeZone())), true);
		else
			dd = TimeUtils.startOfDay(getDueDate());


		return TimeUtils.isEmptyDate(dd) ? false
				: dd < TimeUtils.now();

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
			TaskList tl = A2DOApplication.getDataService().getTaskListById(getTaskListID());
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
			if (!isSubTask() || (getDynParentType() != 1)) {
				if (!TimeUtils.isEmptyDate(getStartDate())) {
					if (getStartDate() > TimeUtils.now())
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
		if (getTaskType() == 1) {
			for (Task subTask : A2DOApplication.getDataService().getChildTasks(this)) {
				Task foundTask = A2DOApplication.getDataService().getTaskById(subTask.getId());

				if (foundTask.hasAlarm()) {
					if (!TimeUtils.isEmptyDate(getDueDate()))
						foundTask
								.updateAlarmsForRepeatingTask(now, getDueDate());
					else if (!TimeUtils.isEmptyDate(getStartDate()))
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
		if (getTaskType() != 0) {
			for (Task subTask : A2DOApplication.getDataService().getChildTasks(this)) {
				if (subTask.getRecurrenceType() != 0 && subTask.getRecurrenceType() != 0) {
					if (!TimeUtils.isEmptyDate(getDueDate())) {
						// Captured before updateForNextDueDateForChild changes the due date,
						// because the alarm shift needs the old value as its origin.
						long origDueDate = subTask.getDueDate();
						subTask.updateForNextDueDateForChild(false);
						subTask.updateAlarmsForRepeatingTask(origDueDate, getDueDate());
					}

					if (!TimeUtils.isEmptyDate(subTask.getStartDate())) {
						long origStartDate = subTask.getStartDate();
						subTask.updateForNextDueDateForChild(true);
						if (TimeUtils.isEmptyDate(subTask.getDueDate()))
							subTask.updateAlarmsForRepeatingTask(origStartDate,
									getStartDate());
					}

					subTask.save(A2DOApplication.getDataService().getEntityManager());
				}
			}
		}
	}

	@PreCreate
	public void onPreCreate(Task arg) {
		arg.setInitializing(true);
		arg.setSkipTrackingDeltaChanges(true);

		if (TextUtils.isEmpty(arg.getId()))
			arg.setId(StringUtils.randomId());

		arg.setModificationGUID(StringUtils.randomId());

		if (arg.getCreationDate() == 6406192800000L)
			arg.setCreationDate(TimeUtils.now());

		if (arg.getLastModified() == 6406192800000L)
			arg.setLastModified(TimeUtils.now());

		if (TextUtils.isEmpty(arg.getTimeZoneId()))
			arg.setTimeZoneId(TimeUtils.defaultZoneId());

		arg.setTagsCount(TagsUtil.countTags(arg.getTags()));
		arg.setLocationsCount(LocationsUtil.countLocations(arg.getLocations()));

		arg.setInitializing(false);
		arg.setSkipTrackingDeltaChanges(false);
	};

	@PostCreate
	public void postCreate(Task arg) {
		postSave(arg);
	}

	@PostLoad
	public void postLoad(Task arg) {
        arg.setInitializing(false);
		arg.setSkipTrackingDeltaChanges(false);
		arg.setNotDirty();
	};

	@PostSave
	public void postSave(Task arg) {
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

		arg.resetModifiedColumns();
		arg.setSkipTrackingDeltaChanges(false);
		arg.setNotDirty();
		arg.setTemporary(false);

		// Only alarms that are not deleted and are either new (temporary) or dirty are written.
		for (Alarm currentAlarm : getAlarmsAsArray()) {
			if (!currentAlarm.isDeleted() && (currentAlarm.isTemporary() || currentAlarm.dirty)) {
				A2DOApplication.getDataService().getEntityManager().save(currentAlarm);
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
	public void preDelete(Task arg) {
		if (Log.LOGCAT_ENABLED)
			Log.logVerbose(
			"DEBUG",
			"PRE DELETE TASK Called by: "
					+ new Throwable().fillInStackTrace().getStackTrace()[1]
							.getMethodName() + "  Class: "
					+ new Throwable().fillInStackTrace().getStackTrace()[1]
							.getClassName());
	}

	@PreLoad
	public void preLoad(Task arg) {
		arg.setInitializing(true);
		arg.setSkipTrackingDeltaChanges(true);
	}

	@PreSave
	public boolean preSave(List<String> arg2) throws Throwable {

		if (Log.LOGCAT_ENABLED)
			Log.logVerbose("TASK SAVE", "PRESAVE '" + getTitle() + "'  EmptyDue: " + TimeUtils.isEmptyDate(getDueDate()) + "  EmptyStart: " + TimeUtils.isEmptyDate(getStartDate()) + "  DueTime: " + getDueTime());

		setInitializing(true);
		setSkipTrackingDeltaChanges(true);

		setTagsCount(TagsUtil.countTags(getTags()));
		setLocationsCount(LocationsUtil.countLocations(getLocations()));

		// The modification GUID is renewed only while no sync is running.
		if (!TodoDAO.isSyncRunning()) {
			setModificationGUID(StringUtils.randomId());

			if (arg2 != null && !arg2.contains("modificationGUID"))
				arg2.add("modificationGUID");
		}

		// normalize empty dates to the single stored empty-date value
		if (TimeUtils.isEmptyDate(getDueDate())) {
			if (getDueDate() != 6406192800000L) {

				if (Log.LOGCAT_ENABLED)
					Log.logVerbose("TASK SAVE", "............ setting due date");
				setDueDate(6406192800000L);

				if (arg2 != null && !arg2.contains("dueDate"))
					arg2.add("dueDate");
			}
		}

		if (TimeUtils.isEmptyDate(getStartDate())) {
			if (getStartDate() != 6406192800000L) {
				if (Log.LOGCAT_ENABLED)
					Log.logVerbose("TASK SAVE", "............ setting start date");

				setStartDate(6406192800000L);

				if (arg2 != null && !arg2.contains("startDate"))
					arg2.add("startDate");
			}
		}

		// If either part of the action is missing, both are reset. Only "actionValue" is added,
		// and only when neither name is listed yet; setDirty marks the task dirty even if the
		// values were already at their defaults.
		if (actionType == -1 || TextUtils.isEmpty(actionValue)) {
			actionType = -1;
			actionValue = "";

			if (arg2 != null && !arg2.contains("actionType")
					&& !arg2.contains("actionValue"))
				arg2.add("actionValue");

			setDirty();
		}

		if (webDavRev == null) {
			webDavRev = "";
			if (arg2 != null && !arg2.contains("webDavRev")) {
				arg2.add("webDavRev");
			}
		}

		if (recurrenceUid == null) {
			recurrenceUid = "";
			if (arg2 != null && !arg2.contains("recurrenceUid")) {
				arg2.add("recurrenceUid");
			}
		}

		// lastModified is stamped only for a dirty task, unless the one-shot suppression flag is
		// set.
		if (isDirty() && !shouldIgnoreSettingLastModified) {
			setLastModified(TimeUtils.now());
			if (arg2 != null && !arg2.contains("lastModified")) {
				arg2.add("lastModified");
			}
		}

		shouldIgnoreSettingLastModified = false;

		if (Log.LOGCAT_ENABLED)
			Log.logVerbose("TASK SAVE", "............ PreSave returning isdirty: " + isDirty() + "  Is Stub: " + isStub() + "  Title: "  + getTitle());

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
			deleteAlarm(currentAlarm, A2DOApplication.getDataService().getEntityManager());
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
				deleteAlarm(currentAlarm, A2DOApplication.getDataService().getEntityManager());
			}
		}
	}

	public void removeLocation(Location loc) {
		ArrayList<Location> arrLoc = getDynLocationsAsArray(true);
		arrLoc.remove(loc);
		setLocations(LocationsUtil.joinLocations(getDynLocationsAsArray(false)));
	}

	/**
	 * Uses the same threshold as isAlarmActive, so only alarms whose next time is at or below it
	 * are deleted.
	 */
	public void removeRelativeAlarms() {
		List<Alarm> reqAlarms = new ArrayList<Alarm>();
		for (Alarm a : getAlarmsAsArray()) {
			if (!a.isDeleted()) {
				if (a.getNextAlarmTime() <= 63072000000L)
					reqAlarms.add(a);
			}
		}
		for (Alarm currentAlarm : reqAlarms) {
			deleteAlarm(currentAlarm, A2DOApplication.getDataService().getEntityManager());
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
				save(A2DOApplication.getDataService().getEntityManager());

				TaskAudioNote tan = getTaskAudio();
				if (tan != null && tan.audioFileExists())
					tan.getAudioFile().delete();
				
				A2DOApplication.getDataService().getEntityManager().createQuery(TaskAudioNote.class)
				.where("taskId").isEqualTo(getId()).delete();

			} else {
				TaskAudioNote tan = getTaskAudio();
				if (tan != null && tan.audioFileExists())
					tan.getAudioFile().delete();

				A2DOApplication.getDataService().getEntityManager().createQuery(TaskAudioNote.class)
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
					A2DOApplication.getDataService().getEntityManager().save(image);
				} catch (Exception e) {
					setAudioNoteAttached(false);
					e.printStackTrace();
					Log.logError(
							"ERROR",
							"Could not copy source file: "
									+ audioNote.getAudioFile()
									+ " to: "
									+ image.getAudioFile() + " = " + e.toString());
				}

				save(A2DOApplication.getDataService().getEntityManager());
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
				save(A2DOApplication.getDataService().getEntityManager());

				TaskPicture tp = getTaskPicture();
				if (tp != null && tp.pictureFileExists())
					tp.getPictureFile().delete();

				A2DOApplication.getDataService().getEntityManager().createQuery(TaskPicture.class)
				.where("taskId").isEqualTo(getId())
				.delete();
			} else {
				TaskPicture tp = getTaskPicture();
				if (tp != null
						&& tp.pictureFileExists())
					tp.getPictureFile().delete();

				A2DOApplication.getDataService().getEntityManager().createQuery(TaskPicture.class)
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
					A2DOApplication.getDataService().getEntityManager().save(image);
				} catch (Exception e) {
					setImageAttached(false);
					e.printStackTrace();
					Log.logError(
							"ERROR",
							"Could not copy source file: "
									+ newpic.getPictureFile()
									+ " to: "
									+ image.getPictureFile() + " = " + e.toString());
				}

				save(A2DOApplication.getDataService().getEntityManager());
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
}
