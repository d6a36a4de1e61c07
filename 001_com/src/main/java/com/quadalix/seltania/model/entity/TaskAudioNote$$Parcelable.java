/*
 * Wraps a TaskAudioNote so it can travel in an Android Parcel, writing and reading its fields in
 * one matching order. write() puts a new identity number and the full field list the first time an
 * instance is seen in its IdentityCollection, and only the number afterwards; read() returns the
 * cached object for a known number or rebuilds one from the fields. The draft flag and draft path
 * are carried here even though the entity marks them transient, so a note keeps its draft state
 * across a parcel. Each top-level CREATOR read or writeToParcel call uses its own new
 * IdentityCollection.
 */
package com.quadalix.seltania.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TaskAudioNote$$Parcelable
    implements Parcelable, ParcelWrapper<TaskAudioNote>
{

    /**
     * The wrapped note, written by writeToParcel and returned by getParcel.
     */
    private TaskAudioNote taskAudioNote$$0;
    public static final android.os.Parcelable.Creator<TaskAudioNote$$Parcelable> CREATOR = new Creator<TaskAudioNote$$Parcelable>() {


                public TaskAudioNote$$Parcelable createFromParcel(Parcel parcel) {
                    // Each top-level unparcel starts with an empty identity map.
                    return new TaskAudioNote$$Parcelable(read(parcel, new IdentityCollection()));
                }

                public TaskAudioNote$$Parcelable[] newArray(int size) {
                    return new TaskAudioNote$$Parcelable[size] ;
                }

            } ;

    public TaskAudioNote$$Parcelable(TaskAudioNote note) {
        taskAudioNote$$0 = note;
    }

    /**
     * Reads an identity int, then either resolves it to a note already rebuilt in this parcel or
     * reads the fields that follow it.
     */
    public static TaskAudioNote read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        TaskAudioNote note;
        if (identityCollection.containsKey(identity)) {
            // A reserved identity marks a note still under construction, so meeting it again means
            // a self-reference that cannot be resolved.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (TaskAudioNote) identityCollection.get(identity);
            }
        }
        // The note is registered under a reserved slot before its fields are read, and under the
        // parcel identity after the last one.
        int reservation = identityCollection.reserve();
        note = new TaskAudioNote();
        identityCollection.put(reservation, note);
        // Fields are read in exactly the order write() emits them; a change on one side only
        // shifts every later value into the wrong setter.
        note.setDuration(parcel.readLong());
        note.setDraftPath(parcel.readString());
        note.setFileSize(parcel.readLong());
        // Only an int of 1 reads back as true.
        note.setDraft((parcel.readInt() == 1));
        note.setCaldavManagedId(parcel.readString());
        note.setId(parcel.readString());
        note.setPk(parcel.readLong());
        note.setTaskId(parcel.readString());
        note.setDirty((parcel.readInt() == 1));
        note.setTemporary((parcel.readInt() == 1));
        note.setInitializing((parcel.readInt() == 1));
        note.setLastModified(parcel.readLong());
        note.setModificationGUID(parcel.readString());
        note.setSkipTrackingDeltaChanges((parcel.readInt() == 1));
        note.setSyncStatus(parcel.readInt());
        // Later occurrences of this identity in the same parcel return this same note.
        identityCollection.put(identity, note);
        return note;
    }

    /**
     * Emits the note's identity and, the first time it is seen, all of its fields; flags is not
     * used.
     */
    public static void write(TaskAudioNote taskaudionote, Parcel parcel, int flags, IdentityCollection identityCollection) {
        int identity;
        identity = identityCollection.getKey(taskaudionote);
        // -1 from getKey means this note has not been written in this collection yet.
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // The new identity goes first so read() can key the rebuilt note by it.
        parcel.writeInt(identityCollection.put(taskaudionote));
        parcel.writeLong(taskaudionote.getDuration());
        // getDraftPath returns the raw field, so a null draft path survives the round trip as
        // null.
        parcel.writeString(taskaudionote.getDraftPath());
        parcel.writeLong(taskaudionote.getFileSize());
        int value;
        long longValue;
        if (taskaudionote.isDraft()) {
            value = 1;
        } else {
            value = 0;
        }
        parcel.writeInt(value);
        // getCaldavManagedId, getId and getTaskId turn null into "", so those come back as ""
        // rather than null.
        parcel.writeString(taskaudionote.getCaldavManagedId());
        parcel.writeString(taskaudionote.getId());
        longValue = taskaudionote.getPk();
        parcel.writeLong(longValue);
        parcel.writeString(taskaudionote.getTaskId());
        if (taskaudionote.isDirty()) {
            value = 1;
        } else {
            value = 0;
        }
        parcel.writeInt(value);
        if (taskaudionote.isTemporary()) {
            value = 1;
        } else {
            value = 0;
        }
        parcel.writeInt(value);
        if (taskaudionote.isInitializing()) {
            value = 1;
        } else {
            value = 0;
        }
        parcel.writeInt(value);
        longValue = taskaudionote.getLastModified();
        parcel.writeLong(longValue);
        parcel.writeString(taskaudionote.getModificationGUID());
        if (taskaudionote.isSkipTrackingDeltaChanges()) {
            value = 1;
        } else {
            value = 0;
        }
        parcel.writeInt(value);
        // Sync status is written last and must stay the last value read.
        value = taskaudionote.getSyncStatus();
        parcel.writeInt(value);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // A new collection per top-level write matches the one createFromParcel starts with.
        write(taskAudioNote$$0, parcel, flags, new IdentityCollection());
    }

    public TaskAudioNote getParcel() {
        return taskAudioNote$$0;
    }

}
