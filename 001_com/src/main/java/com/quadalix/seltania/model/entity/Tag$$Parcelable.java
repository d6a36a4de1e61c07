/*
 * Lets a Tag travel through an Android Parcel by wrapping it, while TagParcelConverter encodes the
 * fields. Each top-level write or read uses a fresh IdentityCollection. The writer puts an integer
 * key before the converter's data, and the reader uses that key to return an instance already
 * decoded in the same pass. A key that is present but reserved makes read throw, which is how an
 * instance loop is reported.
 */
package com.quadalix.seltania.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadalix.seltania.model.converter.TagParcelConverter;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Tag$$Parcelable implements Parcelable, ParcelWrapper<Tag> {

	private Tag tag;

	public Tag$$Parcelable(Tag tag) {
		this.tag = tag;
	}

	@Override public Tag getParcel() {
		return tag;
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel parcel, int flags) {
		Tag$$Parcelable.write(tag, parcel, flags, new IdentityCollection());
	}

	public static void write(Tag object, Parcel parcel, int flags, IdentityCollection identityMap) {
		int identity = identityMap.getKey(object);
		// An object already seen in this pass writes only its key and no converter data, so the
		// reader must meet the keys in the same order.
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			parcel.writeInt(identityMap.put(object));
			new TagParcelConverter().toParcel(object, parcel);
		}
	}

	public static final Creator<Tag$$Parcelable> CREATOR = new Creator<Tag$$Parcelable>() {
		@Override public Tag$$Parcelable createFromParcel(Parcel parcel) {
			return new Tag$$Parcelable(Tag$$Parcelable.read(parcel, new IdentityCollection()));
		}

		@Override public Tag$$Parcelable[] newArray(int size) {
			return new Tag$$Parcelable[size];
		}
	};

	public static Tag read(Parcel parcel, IdentityCollection identityMap) {
		int identity = parcel.readInt();
		if (identityMap.containsKey(identity)) {
			if (identityMap.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (Tag) identityMap.get(identity);
		}
		Tag object = new TagParcelConverter().fromParcel(parcel);
		// Registering after decoding lets a later read of the same key return this object.
		identityMap.put(identity, object);
		return object;
	}
}
