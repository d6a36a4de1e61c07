/*
 * Wraps a TaskList so it can travel in an Android Parcel, handing its contents to
 * ListParcelConverter instead of writing fields itself. write() puts an identity number and then
 * the converter's output the first time a list is seen in the IdentityCollection, and only the
 * number afterwards. read() returns the cached list for a known number, or rebuilds the list
 * through the converter and caches it. Unlike the other wrappers, read() reserves no slot before
 * converting. The list is registered only after the converter returns.
 */
package com.quadalix.seltania.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadalix.seltania.model.converter.ListParcelConverter;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TaskList$$Parcelable
    implements Parcelable, ParcelWrapper<TaskList>
{

    private TaskList taskList$$0;
    public static final android.os.Parcelable.Creator<TaskList$$Parcelable> CREATOR = new Creator<TaskList$$Parcelable>() {


                public TaskList$$Parcelable createFromParcel(Parcel parcel) {
                    // Each top-level unparcel starts with an empty identity map.
                    return new TaskList$$Parcelable(read(parcel, new IdentityCollection()));
                }

                public TaskList$$Parcelable[] newArray(int size) {
                    return new TaskList$$Parcelable[size] ;
                }

            } ;

    public TaskList$$Parcelable(TaskList list) {
        taskList$$0 = list;
    }

    public static TaskList read(android.os.Parcel parcel, IdentityCollection identityCollection) {
        TaskList tasklist;
        int identity = parcel.readInt();
        if (identityCollection.containsKey(identity)) {
            // A reserved identity belongs to an object still being built, so deserialization stops
            // rather than returning a half-built list.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (TaskList) identityCollection.get(identity);
            }
        }
        // The converter reads exactly what its toParcel wrote after the identity; both sides must
        // use the same converter layout.
        tasklist = new ListParcelConverter().fromParcel(parcel);
        identityCollection.put(identity, tasklist);
        return tasklist;
    }

    public static void write(TaskList tasklist, android.os.Parcel parcel, int flags, IdentityCollection identityCollection) {
        int identity;
        identity = identityCollection.getKey(tasklist);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // The new identity is written before the converter's output so read() can key the rebuilt
        // list by it.
        parcel.writeInt(identityCollection.put(tasklist));
        (new ListParcelConverter()).toParcel(tasklist, parcel);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(android.os.Parcel parcel, int flags) {
        // A new collection per top-level write matches the one createFromParcel starts with.
        write(taskList$$0, parcel, flags, new IdentityCollection());
    }

    public TaskList getParcel() {
        return taskList$$0;
    }

}
