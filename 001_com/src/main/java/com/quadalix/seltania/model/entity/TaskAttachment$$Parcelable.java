/*
 * Wraps a TaskAttachment so it can travel in an Android Parcel, writing and reading its fields in
 * one fixed order. write() and read() share an IdentityCollection. The first time an instance is
 * seen, write() puts a new identity number and then every field; any later sight of the same
 * instance puts only that number. read() mirrors this: it returns the cached object for a known
 * number and otherwise builds a new one from the fields that follow. CREATOR and writeToParcel
 * each start a new IdentityCollection, so this sharing only spans one top-level write or read.
 */
package com.quadalix.seltania.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TaskAttachment$$Parcelable
    implements Parcelable, ParcelWrapper<TaskAttachment>
{

    /**
     * The wrapped attachment: writeToParcel serializes it, and getParcel hands it back after
     * createFromParcel has rebuilt it.
     */
    private TaskAttachment taskAttachment$$0;
    public static final android.os.Parcelable.Creator<TaskAttachment$$Parcelable> CREATOR = new Creator<TaskAttachment$$Parcelable>() {


                public TaskAttachment$$Parcelable createFromParcel(Parcel parcel) {
                    // Each top-level unparcel starts with an empty identity map, so identity
                    // numbers only mean something within this one parcel.
                    return new TaskAttachment$$Parcelable(read(parcel, new IdentityCollection()));
                }

                public TaskAttachment$$Parcelable[] newArray(int size) {
                    return new TaskAttachment$$Parcelable[size] ;
                }

            } ;

    public TaskAttachment$$Parcelable(TaskAttachment attachment) {
        taskAttachment$$0 = attachment;
    }

    /**
     * Reads one identity int, then either resolves it to an object already rebuilt in this parcel
     * or reads the full field list that write() put after a new identity.
     */
    public static TaskAttachment read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        TaskAttachment attachment;
        if (identityCollection.containsKey(identity)) {
            // A reserved identity belongs to an object that is still being built, so meeting it
            // again means the object refers to itself before construction ends.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (TaskAttachment) identityCollection.get(identity);
            }
        }
        // The new object is registered under a reserved slot before any field is read, and then
        // under the parcel's own identity once every field is set.
        int reservation = identityCollection.reserve();
        attachment = new TaskAttachment();
        identityCollection.put(reservation, attachment);
        // Fields are read in exactly the order write() puts them; adding, removing or reordering a
        // field on only one side shifts every later value into the wrong setter.
        attachment.setFileName(parcel.readString());
        attachment.setSourceType(parcel.readInt());
        attachment.setAttachmentType(parcel.readInt());
        attachment.setFileSize(parcel.readLong());
        attachment.setFileURL(parcel.readString());
        attachment.setAttachmentDataUID(parcel.readString());
        attachment.setPk(parcel.readLong());
        attachment.setId(parcel.readString());
        attachment.setAudioDuration(parcel.readLong());
        attachment.setCreationDate(parcel.readLong());
        attachment.setAttachmentPreviewUID(parcel.readString());
        attachment.setTaskId(parcel.readString());
        // Booleans travel as ints, and only 1 reads back as true, so any other value becomes
        // false.
        attachment.setDirty((parcel.readInt() == 1));
        attachment.setTemporary((parcel.readInt() == 1));
        attachment.setInitializing((parcel.readInt() == 1));
        attachment.setLastModified(parcel.readLong());
        attachment.setModificationGUID(parcel.readString());
        attachment.setSkipTrackingDeltaChanges((parcel.readInt() == 1));
        attachment.setSyncStatus(parcel.readInt());
        // From here on, any later occurrence of this identity in the same parcel returns this same
        // object.
        identityCollection.put(identity, attachment);
        return attachment;
    }

    /**
     * Puts the attachment's identity and, the first time it is seen in this collection, all of its
     * fields; flags is accepted but not used.
     */
    public static void write(TaskAttachment taskattachment, Parcel parcel, int flags, IdentityCollection identityCollection) {
        int identity;
        identity = identityCollection.getKey(taskattachment);
        // getKey returns -1 for an object not yet written; any other value means only its number
        // is needed.
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // put registers the object and returns its new identity, which goes first so read() can
        // key the rebuilt object.
        parcel.writeInt(identityCollection.put(taskattachment));
        // getFileName, getFileURL, getId and getTaskId turn null into "", so a null file name
        // comes back as "" after a round trip; the data and preview UIDs keep null.
        parcel.writeString(taskattachment.getFileName());
        parcel.writeInt(taskattachment.getSourceType());
        parcel.writeInt(taskattachment.getAttachmentType());
        parcel.writeLong(taskattachment.getFileSize());
        parcel.writeString(taskattachment.getFileURL());
        parcel.writeString(taskattachment.getAttachmentDataUID());
        parcel.writeLong(taskattachment.getPk());
        parcel.writeString(taskattachment.getId());
        parcel.writeLong(taskattachment.getAudioDuration());
        parcel.writeLong(taskattachment.getCreationDate());
        parcel.writeString(taskattachment.getAttachmentPreviewUID());
        parcel.writeString(taskattachment.getTaskId());
        int value; int skipFlag; long lastModified;
        // Each boolean is written as 1 or 0, which read() turns back with == 1.
        if (taskattachment.isDirty()) {
            value = 1;
        } else {
            value = 0;
        }
        parcel.writeInt(value);
        if (taskattachment.isTemporary()) {
            value = 1;
        } else {
            value = 0;
        }
        parcel.writeInt(value);
        if (taskattachment.isInitializing()) {
            value = 1;
        } else {
            value = 0;
        }
        parcel.writeInt(value);
        lastModified = taskattachment.getLastModified();
        parcel.writeLong(lastModified);
        parcel.writeString(taskattachment.getModificationGUID());
        if (taskattachment.isSkipTrackingDeltaChanges()) {
            skipFlag = 1;
        } else {
            skipFlag = 0;
        }
        parcel.writeInt(skipFlag);
        // Sync status is the last value written and must stay the last one read.
        value = taskattachment.getSyncStatus();
        parcel.writeInt(value);

    }

    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // A new IdentityCollection per top-level write matches the new one that createFromParcel
        // uses on the reading side.
        write(taskAttachment$$0, parcel, flags, new IdentityCollection());
    }

    public TaskAttachment getParcel() {
        return taskAttachment$$0;
    }

}
