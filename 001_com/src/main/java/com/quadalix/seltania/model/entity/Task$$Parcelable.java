/*
 * Wraps a Task for Android parcelling through TaskParcelConverter. Both write and read keep one
 * IdentityCollection per pass. Each object is written as its int key, and its converted body is
 * added only the first time it appears. When a parcel is read, a key seen again resolves to the
 * Task already built.
 */
package com.quadalix.seltania.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadalix.seltania.model.converter.TaskParcelConverter;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Task$$Parcelable
    implements Parcelable, ParcelWrapper<Task>
{

    private Task task;
    /**
     * createFromParcel always starts from an empty identity map, so each parcel decodes on its
     * own.
     */
    public final static Parcelable.Creator<Task$$Parcelable> CREATOR = new Creator<Task$$Parcelable>() {


        public Task$$Parcelable createFromParcel(Parcel parcel) {
            return new Task$$Parcelable(Task$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Task$$Parcelable[] newArray(int size) {
            return new Task$$Parcelable[size] ;
        }

    }
    ;

    public Task$$Parcelable(Task wrappedTask) {
        task = wrappedTask;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(task, parcel, flags, new IdentityCollection());
    }

    public static void write(Task task, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A result of -1 means the task has not been written yet in this pass. Any other key is
        // written alone, for example a second occurrence of the same Task.
        int identity = identityMap.getKey(task);
        if (identity != -1) {
            parcel.writeInt(identity);
        }
         else {
            // The key from put precedes the body. Reversing this order would break read, which
            // takes the int first.
            parcel.writeInt(identityMap.put(task));

            Object converter = new TaskParcelConverter();
            ((TaskParcelConverter)converter).toParcel(task, parcel);
        }
    }

    public static Task read(Parcel parcel, IdentityCollection identityMap) {
        int identity = 0;
        identity = parcel.readInt();
        // A reserved key is an instance still under construction, which is reported as an instance
        // loop.
        if ((identityMap.containsKey(identity))) {
            if ((identityMap.isReserved(identity))) {
                Object message = "An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.";
                throw new ParcelerRuntimeException(((String) message));
            }
             else {
                return (Task)(identityMap.get(identity));
            }
        }
         else {
            // A new key is stored with its freshly decoded Task so that later references return
            // the same object.
            Task task = new TaskParcelConverter().fromParcel(parcel);
            identityMap.put(identity, task);
            return task;
        }
    }

    public Task getParcel() {
        return task;
    }

}
