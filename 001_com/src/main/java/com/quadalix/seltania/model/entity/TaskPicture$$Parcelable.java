/*
 * Converts a TaskPicture to and from an Android Parcel, field by field, and wraps one picture so
 * it can be passed where a Parcelable is expected. writeToParcel and CREATOR each start a fresh
 * IdentityCollection and hand it to the static write and read methods, which put an identity
 * number before each picture. A picture already seen in that collection is written as its number
 * alone and read back as the same instance. read must consume fields in exactly the order write
 * emits them, since a Parcel holds no field names.
 */
package com.quadalix.seltania.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TaskPicture$$Parcelable implements Parcelable, ParcelWrapper<TaskPicture>
{
	/**
	 * The wrapped picture; getParcel hands back this same reference.
	 */
	private TaskPicture taskPicture;

	public TaskPicture$$Parcelable(TaskPicture wrappedPicture)
	{
		taskPicture = wrappedPicture;
	}

	@Override
	public int describeContents()
	{
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		write(taskPicture, parcel, flags, new IdentityCollection());
	}

	@Override
	public TaskPicture getParcel()
	{
		return taskPicture;
	}

	public static final Parcelable.Creator<TaskPicture$$Parcelable> CREATOR = new Parcelable.Creator<TaskPicture$$Parcelable>()
	{
		@Override
		public TaskPicture$$Parcelable createFromParcel(Parcel sourceParcel)
		{
			return new TaskPicture$$Parcelable(read(sourceParcel, new IdentityCollection()));
		}

		@Override
		public TaskPicture$$Parcelable[] newArray(int size)
		{
			return new TaskPicture$$Parcelable[size];
		}
	};

	public static TaskPicture read(Parcel parcel, IdentityCollection identityMap)
	{
		int identity = parcel.readInt();
		// A known identity points to a picture already read from this parcel, so the stored
		// instance is returned and no fields are read again.
		if (identityMap.containsKey(identity))
		{
			// A reserved key marks a picture whose fields are still being read; meeting it again
			// means the picture refers back to itself before it exists, and reading cannot go on.
			if (identityMap.isReserved(identity))
			{
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return ((TaskPicture) identityMap.get(identity));
		}
		// The empty picture is stored under a reserved key before any field is read, so the
		// collection knows of it while its fields are filled in.
		int reservedKey = identityMap.reserve();
		TaskPicture picture = new TaskPicture();
		identityMap.put(reservedKey, picture);
		// The draft path and draft flag are transient for Java serialization but still travel in
		// the parcel.
		picture.setDraftPath(parcel.readString());
		// Booleans travel as ints, and only 1 reads as true; any other value reads as false.
		picture.setDraft(parcel.readInt() == 1);
		picture.setCaldavManagedId(parcel.readString());
		picture.setPk(parcel.readLong());
		picture.setId(parcel.readString());
		picture.setTaskId(parcel.readString());
		picture.setDirty(parcel.readInt() == 1);
		picture.setTemporary(parcel.readInt() == 1);
		picture.setInitializing(parcel.readInt() == 1);
		picture.setLastModified(parcel.readLong());
		picture.setModificationGUID(parcel.readString());
		picture.setSkipTrackingDeltaChanges(parcel.readInt() == 1);
		picture.setSyncStatus(parcel.readInt());
		// Once all fields are read, the picture is also stored under the identity from the stream,
		// so later references to that number resolve to this instance.
		identityMap.put(identity, picture);
		return picture;
	}

	public static void write(TaskPicture picture, Parcel parcel, int flags, IdentityCollection identityMap)
	{
		// getKey gives -1 for a picture not yet written through this collection.
		int identity = identityMap.getKey(picture);
		if (identity != -1)
		{
			parcel.writeInt(identity);
		}
		else
		{
			// put registers the picture and returns its new identity, which is written ahead of
			// its fields.
			parcel.writeInt(identityMap.put(picture));
			parcel.writeString(picture.getDraftPath());
			parcel.writeInt(picture.isDraft() ? 1 : 0);
			parcel.writeString(picture.getCaldavManagedId());
			parcel.writeLong(picture.getPk());
			parcel.writeString(picture.getId());
			parcel.writeString(picture.getTaskId());
			parcel.writeInt(picture.isDirty() ? 1 : 0);
			parcel.writeInt(picture.isTemporary() ? 1 : 0);
			parcel.writeInt(picture.isInitializing() ? 1 : 0);
			parcel.writeLong(picture.getLastModified());
			parcel.writeString(picture.getModificationGUID());
			parcel.writeInt(picture.isSkipTrackingDeltaChanges() ? 1 : 0);
			parcel.writeInt(picture.getSyncStatus());
		}
	}
}
