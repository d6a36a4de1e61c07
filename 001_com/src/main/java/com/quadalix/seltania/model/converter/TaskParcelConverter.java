/*
 * Converts a Task to and from an Android Parcel for Parceler. It writes a null marker, the flags,
 * the modified-column list, a long fixed run of scalar fields, the alarms, the notes and the map
 * of unsaved attachments. fromParcel reads the same run in the same order and with the same Parcel
 * types, so any field added, removed or moved on one side must be mirrored on the other, or every
 * later read is shifted. Writing briefly forces the initializing flag on; reading fills a new Task
 * in initializing mode with delta tracking skipped and applies the dirty state last.
 */
package com.quadalix.seltania.model.converter;

import android.os.Parcel;

import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.model.entity.Task;

import java.util.ArrayList;
import java.util.HashMap;

import org.parceler.ParcelConverter;
import org.parceler.Parcels;

public class TaskParcelConverter implements ParcelConverter<Task> {

    @Override
	public void toParcel(Task task, Parcel dest) {
		boolean inited = task != null && task.isInitializing();
		if (task != null) {
			task.setInitializing(true);
		}
		// A null task is written as the single int -1; fromParcel answers -1 with null, while 1
		// means the full field run follows.
		if (task == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(1);

			dest.writeInt(task.isTemporary() ? 1 : 0);

			dest.writeInt(task.isDirty() ? 1 : 0);

			dest.writeStringList(task.getArrModifiedColumns());

			// Unlike the tag converters, pk comes straight after the modified-column list, and the
			// modification GUID is written much later, right after sync status; the reader keeps
			// this same order.
			dest.writeLong(task.getPk());

			dest.writeString(task.getId());
			dest.writeString(task.getUrl());
			dest.writeString(task.getTitle());

			// Dates are written as longs, and times, counts and type codes as ints; each must be
			// read back with the matching readLong or readInt, or the following values are
			// misread.
			dest.writeLong(task.getCreationDate());

			dest.writeLong(task.getDueDate());
			dest.writeInt(task.getDueTime());

			dest.writeInt(task.getPriority());

			dest.writeInt(task.isCompleted() ? 1 : 0);

			dest.writeLong(task.getCompletionDate());

			dest.writeInt(task.isStarred() ? 1 : 0);

			dest.writeInt(task.isTextRTL() ? 1 : 0);
			// The read side restores this value through setShouldIgnoreSettingLastModified, the
			// counterpart of ignoreSettingLastModified.
			dest.writeInt(task.ignoreSettingLastModified() ? 1 : 0);

			dest.writeString(task.getTaskListID());

			// The list colour travels as three separate ints in R, G, B order.
			dest.writeInt(task.getListColorR());
			dest.writeInt(task.getListColorG());
			dest.writeInt(task.getListColorB());

			dest.writeInt(task.getRecurrenceFrom());

			dest.writeInt(task.isReceived() ? 1 : 0);

			dest.writeLong(task.getDynChildEarliestStartDate());

			dest.writeLong(task.getRecurrenceEndDate());

			dest.writeInt(task.getRecurrenceType());

			dest.writeInt(task.isCanBeRestored() ? 1 : 0);

			dest.writeString(task.getDynListTitle());
			dest.writeInt(task.isSent() ? 1 : 0);

			dest.writeInt(task.getSortBy());
			dest.writeInt(task.getLocationAlertType());
			dest.writeInt(task.getDisplayOrder());
			dest.writeInt(task.getDynChildTaskCount());
			dest.writeInt(task.getSortOrder());
			dest.writeString(task.getCaldavId());
			dest.writeString(task.getToodledoParentId());
			dest.writeString(task.getParentTaskID());
			dest.writeInt(task.getActionType());
			dest.writeInt(task.isDeleted() ? 1 : 0);
			dest.writeInt(task.getTaskDuration());

			dest.writeInt(task.getRecurrenceRepetitions());

			dest.writeString(task.getToodledoId());
			dest.writeString(task.getActionValue());
			dest.writeInt(task.isDynExtendedPriorityBarOpen() ? 1 : 0);
			dest.writeInt(task.isCaldavStarredChanged() ? 1 : 0);
			dest.writeInt(task.getTagsCount());
			dest.writeString(task.getToodledoLocationId());
			dest.writeInt(task.getLocationsCount());
			dest.writeLong(task.getStartDate());
			dest.writeInt(task.isBirthday() ? 1 : 0);
			dest.writeInt(task.getRecurrenceValue());
			dest.writeInt(task.getTaskType());
			dest.writeInt(task.getDynChildEarliestDueTime());
			dest.writeInt(task.isBatchSelected() ? 1 : 0);
			dest.writeString(task.getLocations());
			dest.writeInt(task.getRecurrenceRepetitionsOrig());
			dest.writeString(task.getWebDavRev());
			dest.writeString(task.getTags());
			dest.writeInt(task.isAnniversary() ? 1 : 0);
			dest.writeInt(task.isStub() ? 1 : 0);
			dest.writeLong(task.getDynChildEarliestDueDate());
			dest.writeString(task.getCaldavETag());
			dest.writeString(task.getOutlookId());
			dest.writeString(task.getLastUID());
			dest.writeInt(task.getRecurrenceEnds());
			dest.writeString(task.getRecurrenceUid());
			dest.writeLong(task.getOrigRecurringDueDate());
			dest.writeInt(task.getDynAlarmCount());
			dest.writeInt(task.getStartdaydelay());
			dest.writeLong(task.getLastModified());
			dest.writeInt(task.getSyncStatus());
			dest.writeString(task.getModificationGUID());
			// Alarms are wrapped with Parcels.wrap and written as one Parcelable. fromParcel
			// unwraps it and casts the result to ArrayList<Alarm>, so the collection written here
			// must unwrap to that type.
			dest.writeParcelable(Parcels.wrap(task.getAlarmsAsArray()), 0);
			dest.writeString(task.getDynParentTitle());
			dest.writeInt(task.getDynParentType());
			// The notes preview is requested with a null argument and flattened with toString, so
			// it is carried as a plain String; a null preview would throw here.
			dest.writeString(task.getDynNotesPreview(null).toString());
			dest.writeString(task.getNotes());
			dest.writeString(task.getTimeZoneId());
			dest.writeInt(task.getDynChildDoneTaskCount());
			dest.writeInt(task.getDynChildScheduledTaskCount());
			dest.writeInt(task.getDynChildOverdueTaskCount());
			dest.writeInt(task.getDynChildPausedTaskCount());
			dest.writeLong(task.getDynChildEarliestDuration());
			dest.writeInt(task.getDynHasAtleastOneHeldTag() ? 1 : 0);
			dest.writeInt(task.getDynParentHasAtleastOneHeldTag() ? 1 : 0);
			dest.writeInt(task.doesHaveNotes() ? 1 : 0);
			dest.writeInt(task.isAudioNoteAttached() ? 1 : 0);
			dest.writeInt(task.isImageAttached() ? 1 : 0);
			dest.writeInt(task.getDynListIsInbox() ? 1 : 0);
			dest.writeInt(task.getDynListIsPasswordProtected() ? 1 : 0);
			// The unsaved-attachment map is the last value in the parcel; fromParcel reads it into
			// the map the new task already holds.
			dest.writeMap(task.getDictUnsavedAttachmentUIDs());
		}
		if (task != null) {
			task.setInitializing(inited);
		}
	}

	@Override
	public Task fromParcel(Parcel in) {
		// Only the marker int is consumed when it is -1, since nothing else was written for a null
		// task.
		if (in.readInt() == -1) {
			return null;
		}

		Task task = new Task();
		// Both modes are switched on before any setter runs and stay on until the dirty state has
		// been applied.
		task.setInitializing(true);
		task.setSkipTrackingDeltaChanges(true);

		boolean isDirty;

		task.setTemporary(in.readInt() == 1);
		// The dirty flag is held in a local and applied only after every field setter has run, so
		// no setter in this method overrides it. For example, a dirty task reads 1 here, all
		// setters run, and then setDirty is called.
		isDirty = in.readInt() == 1;

		// readStringList fills the list the new task already owns, so getArrModifiedColumns must
		// return a non-null list on a fresh Task.
		in.readStringList(task.getArrModifiedColumns());

		task.setPk(in.readLong());
		task.setId(in.readString());
		task.setUrl(in.readString());
		task.setTitle(in.readString());
		task.setCreationDate(in.readLong());
		task.setDueDate(in.readLong());
		task.setDueTime(in.readInt());
		task.setPriority(in.readInt());
		task.setCompleted(in.readInt() == 1);
		task.setCompletionDate(in.readLong());
		task.setStarred(in.readInt() == 1);
		task.setTextRTL(in.readInt() == 1);
		task.setShouldIgnoreSettingLastModified(in.readInt() == 1);
		task.setTaskListID(in.readString());
        task.setListColorR(in.readInt());
        task.setListColorG(in.readInt());
        task.setListColorB(in.readInt());
		task.setRecurrenceFrom(in.readInt());
		task.setReceived(in.readInt() == 1);
		task.setDynChildEarliestStartDate(in.readLong());
		task.setRecurrenceEndDate(in.readLong());
		task.setRecurrenceType(in.readInt());
		task.setCanBeRestored(in.readInt() == 1);
		task.setDynListTitle(in.readString());
		task.setSent(in.readInt() == 1);
		task.setSortBy(in.readInt());
		task.setLocationAlertType(in.readInt());
		task.setDisplayOrder(in.readInt());
		task.setDynChildTaskCount(in.readInt());
		task.setSortOrder(in.readInt());
		task.setCaldavId(in.readString());
		task.setToodledoParentId(in.readString());
		task.setParentTaskID(in.readString());
		task.setActionType(in.readInt());
		task.setDeleted(in.readInt() == 1);
		task.setTaskDuration(in.readInt());
		task.setRecurrenceRepetitions(in.readInt());
		task.setToodledoId(in.readString());
		task.setActionValue(in.readString());
		task.setDynExtendedPriorityBarOpen(in.readInt() == 1);
		task.setCaldavStarredChanged(in.readInt() == 1);
		task.setTagsCount(in.readInt());
		task.setToodledoLocationId(in.readString());
		task.setLocationsCount(in.readInt());
		task.setStartDate(in.readLong());
		task.setBirthday(in.readInt() == 1);
		task.setRecurrenceValue(in.readInt());
		task.setTaskType(in.readInt());
		task.setDynChildEarliestDueTime(in.readInt());
		task.setBatchSelected(in.readInt() == 1);
		task.setLocations(in.readString());
		task.setRecurrenceRepetitionsOrig(in.readInt());
		task.setWebDavRev(in.readString());
		task.setTags(in.readString());
		task.setAnniversary(in.readInt() == 1);
		task.setStub(in.readInt() == 1);
		task.setDynChildEarliestDueDate(in.readLong());
		task.setCaldavETag(in.readString());
		task.setOutlookId(in.readString());
		task.setLastUID(in.readString());
		task.setRecurrenceEnds(in.readInt());
		task.setRecurrenceUid(in.readString());
		task.setOrigRecurringDueDate(in.readLong());
		task.setDynAlarmCount(in.readInt());
		task.setStartdaydelay(in.readInt());
		task.setLastModified(in.readLong());
		task.setSyncStatus(in.readInt());
		task.setModificationGUID(in.readString());
		// Alarm's class loader is passed so the Parceler wrapper can be resolved; the unwrapped
		// collection is then cast to ArrayList<Alarm>.
		task.setArrAlarms((ArrayList<Alarm>) Parcels.unwrap(in.readParcelable(Alarm.class.getClassLoader())));
		task.setDynParentTitle(in.readString());
		task.setDynParentType(in.readInt());
		// The preview is set from the plain string written earlier, not rebuilt from the notes.
		task.setDynNotesPreview(in.readString());
		task.setNotes(in.readString());
		task.setTimeZoneId(in.readString());
		task.setDynChildDoneTaskCount(in.readInt());
		task.setDynChildScheduledTaskCount(in.readInt());
		task.setDynChildOverdueTaskCount(in.readInt());
		task.setDynChildPausedTaskCount(in.readInt());
		task.setDynChildEarliestDuration(in.readLong());
		task.setDynHasAtleastOneHeldTag(in.readInt() == 1);
		task.setDynParentHasAtleastOneHeldTag(in.readInt() == 1);
		task.setDoesHaveNotes(in.readInt() == 1);
		task.setAudioNoteAttached(in.readInt() == 1);
		task.setImageAttached(in.readInt() == 1);
		task.setDynListIsInbox(in.readInt() == 1);
		task.setDynListIsPasswordProtected(in.readInt() == 1);
		// readMap adds entries into the task's existing map, using HashMap's class loader for the
		// values; the map must already exist on a new Task.
		in.readMap(task.getDictUnsavedAttachmentUIDs(), HashMap.class.getClassLoader());
		if (isDirty) {
			task.setDirty();
		} else {
			task.setNotDirty();
		}
		// Both modes are cleared only after the dirty state is set, so the task returns to normal
		// behaviour with that state in place.
		task.setInitializing(false);
		task.setSkipTrackingDeltaChanges(false);

		return task;
	}
}
