/*
 * Wraps a CalendarGroup so it can travel in an Android Parcel, handing the field content to
 * ListGroupParcelConverter and adding an identity layer on top. The identity layer stores an
 * object that is written twice into one parcel only once, and reads it back as the same instance.
 * writeToParcel and CREATOR each start a fresh IdentityCollection. write and read must consume the
 * same sequence: an int key, then converter data, but only the first time that key appears.
 */
package com.quadalix.seltania.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadalix.seltania.model.converter.ListGroupParcelConverter;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CalendarGroup$$Parcelable implements Parcelable, ParcelWrapper<CalendarGroup> {

    private CalendarGroup calendarGroup$$0;

    public static final Creator<CalendarGroup$$Parcelable> CREATOR = new Creator<CalendarGroup$$Parcelable>() {

        @Override
        public CalendarGroup$$Parcelable createFromParcel(Parcel parcel$$0) {
            return new CalendarGroup$$Parcelable(CalendarGroup$$Parcelable.read(parcel$$0, new IdentityCollection()));
        }

        @Override
        public CalendarGroup$$Parcelable[] newArray(int size) {
            return new CalendarGroup$$Parcelable[size];
        }
    };

    public CalendarGroup$$Parcelable(CalendarGroup calendarGroup$$2) {
        calendarGroup$$0 = calendarGroup$$2;
    }

    public void writeToParcel(Parcel parcel$$1, int flags) {
        write(calendarGroup$$0, parcel$$1, flags, new IdentityCollection());
    }

    /**
     * A known object writes only its existing key. A new object is registered by put, which
     * returns the new key, and that key is written before the converter writes the content. The
     * reader relies on this order.
     */
    public static void write(CalendarGroup calendarGroup$$1, Parcel parcel$$2, int flags, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0.getKey(calendarGroup$$1);
        if (identity$$0 != -1) {
            parcel$$2.writeInt(identity$$0);
        } else {
            parcel$$2.writeInt(identityMap$$0.put(calendarGroup$$1));
            new ListGroupParcelConverter().toParcel(calendarGroup$$1, parcel$$2);
        }
    }

    public int describeContents() {
        return 0;
    }

    public CalendarGroup getParcel() {
        return calendarGroup$$0;
    }

    public static CalendarGroup read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
        CalendarGroup calendarGroup$$0;
        int identity$$1 = parcel$$3.readInt();
        // A key seen before resolves to the stored instance instead of reading converter data
        // again.
        if (identityMap$$1.containsKey(identity$$1)) {
            // A key that is still reserved refers to an object that is itself still being built.
            // Reading stops with an exception here instead of looping.
            if (identityMap$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            calendarGroup$$0 = (CalendarGroup) identityMap$$1.get(identity$$1);
        } else {
            calendarGroup$$0 = (CalendarGroup) new ListGroupParcelConverter().fromParcel(parcel$$3);
            // Registering the freshly read group lets any later occurrence of this key return this
            // same instance.
            identityMap$$1.put(identity$$1, calendarGroup$$0);
        }
        return (CalendarGroup) calendarGroup$$0;
    }
}
