/*
 * Turns a Location into a Parcel and back, one stored field after another. read must take the
 * fields in exactly the order write puts them. writeToParcel and CREATOR each start a new
 * IdentityCollection. The static write and read methods share that map, so a Location that appears
 * twice in one parcel is written in full once and after that only as its key.
 */
package com.quadalix.seltania.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for Location (the form Parceler generates): its stored fields, in a fixed
 * order. The location editor's Bundler arguments carry a Location through it.
 */
public class Location$$Parcelable implements Parcelable, ParcelWrapper<Location> {

	private Location location;

	public Location$$Parcelable(Location location) {
		this.location = location;
	}

	@Override public Location getParcel() {
		return location;
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel parcel, int flags) {
		Location$$Parcelable.write(location, parcel, flags, new IdentityCollection());
	}

	public static void write(Location object, Parcel parcel, int flags, IdentityCollection identityMap) {
		// getKey gives -1 for an object not yet written. A known object is written as its key
		// alone, and read then returns the instance it already built.
		int identity = identityMap.getKey(object);
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			// put gives the new key, which is written before the fields so that read can register
			// the object under it.
			parcel.writeInt(identityMap.put(object));
			parcel.writeLong(object.pk);
			parcel.writeString(object.id);
			parcel.writeString(object.title);
			parcel.writeString(object.address);
			parcel.writeDouble(object.lat);
			parcel.writeDouble(object.lon);
			parcel.writeInt(object.displayOrder);
			// Booleans are stored as ints. read counts only 1 as true.
			parcel.writeInt(object.deleted ? 1 : 0);
			parcel.writeInt(object.hasForwardGeo ? 1 : 0);
			parcel.writeInt(object.hasReverseGeo ? 1 : 0);
			parcel.writeString(object.webDavRev);
			// The sync columns from AbstractSyncableObject come last. A new field needs its write
			// and its read at the same position.
			parcel.writeInt(object.syncStatus);
			parcel.writeString(object.modificationGUID);
			parcel.writeLong(object.lastModified);
			parcel.writeString(object.changedProperties);
		}
	}

	public static final Creator<Location$$Parcelable> CREATOR = new Creator<Location$$Parcelable>() {
		@Override public Location$$Parcelable createFromParcel(Parcel parcel) {
			return new Location$$Parcelable(Location$$Parcelable.read(parcel, new IdentityCollection()));
		}

		@Override public Location$$Parcelable[] newArray(int size) {
			return new Location$$Parcelable[size];
		}
	};

	public static Location read(Parcel parcel, IdentityCollection identityMap) {
		int identity = parcel.readInt();
		if (identityMap.containsKey(identity)) {
			// A key that is reserved but has no finished object counts as a loop, so reading
			// stops.
			if (identityMap.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.");
			}
			return (Location) identityMap.get(identity);
		}
		Location object = new Location();
		object.pk = parcel.readLong();
		object.id = parcel.readString();
		object.title = parcel.readString();
		object.address = parcel.readString();
		object.lat = parcel.readDouble();
		object.lon = parcel.readDouble();
		object.displayOrder = parcel.readInt();
		object.deleted = parcel.readInt() == 1;
		object.hasForwardGeo = parcel.readInt() == 1;
		object.hasReverseGeo = parcel.readInt() == 1;
		object.webDavRev = parcel.readString();
		object.syncStatus = parcel.readInt();
		object.modificationGUID = parcel.readString();
		object.lastModified = parcel.readLong();
		object.changedProperties = parcel.readString();
		// The object is registered only after all its fields are read, so a later use of the same
		// key returns this instance.
		identityMap.put(identity, object);
		return object;
	}
}
