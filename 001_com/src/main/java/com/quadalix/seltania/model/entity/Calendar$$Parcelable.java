/*
 * Carries a Calendar through an Android Parcel and hands the actual content to
 * ListParcelConverter. Writing and reading each use one IdentityCollection per top-level
 * operation. An instance is written in full once under a new key, and any repeat of the same
 * instance writes only that key, so shared references come back as one object. read must consume
 * the parcel in the same order that write produced it.
 */
package com.quadalix.seltania.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadalix.seltania.model.converter.ListParcelConverter;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Calendar$$Parcelable implements Parcelable, ParcelWrapper<Calendar> {

    private Calendar calendar;

    public Calendar$$Parcelable(Calendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(calendar, parcel, flags, new IdentityCollection());
    }

    public static void write(Calendar calendar, Parcel parcel, int flags, IdentityCollection identityMap) {
        int key = identityMap.getKey(calendar);
        // A key other than -1 means this instance was already written in this pass, so only its
        // key goes out and the body is skipped.
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            // The newly assigned key is written before the body so read can register the rebuilt
            // instance under the same key.
            parcel.writeInt(identityMap.put(calendar));

            new ListParcelConverter().toParcel(calendar, parcel);

        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Calendar getParcel() {
        return calendar;
    }

    public static final Parcelable.Creator<Calendar$$Parcelable> CREATOR = new Parcelable.Creator<Calendar$$Parcelable>() {
        @Override
        public Calendar$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level unparcel starts with an empty identity map, matching the fresh one
            // used in writeToParcel.
            return new Calendar$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Calendar$$Parcelable[] newArray(int size) {
            return new Calendar$$Parcelable[size];
        }

    };

    public static Calendar read(Parcel parcel, IdentityCollection identityMap) {
        int key = parcel.readInt();
        Calendar calendar;

        // A known key is a back-reference: no body follows it in the parcel, so the cached
        // instance is reused.
        if (identityMap.containsKey(key)) {
            if (identityMap.isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            calendar = (Calendar) identityMap.get(key);

        } else {

            calendar = new ListParcelConverter().fromParcel(parcel);

            // Registered under the key read from the parcel, so later back-references to that key
            // resolve to this same object.
            identityMap.put(key, calendar);

        }
        return calendar;

    }
}
