/*
 * Lets a TaskListGroup travel through an Android Parcel, with ListGroupParcelConverter deciding
 * how its fields are written and read. Every write first records an int identity from an
 * IdentityCollection. An object already seen in the same pass is written as that int alone, so
 * shared references come back as one instance. read mirrors this: a known identity returns the
 * stored instance, and an unknown one reads the converter payload and registers it under that
 * identity. createFromParcel and writeToParcel each start a fresh IdentityCollection for their
 * top-level call.
 */
package com.quadalix.seltania.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadalix.seltania.model.converter.ListGroupParcelConverter;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class TaskListGroup$$Parcelable
    implements Parcelable, ParcelWrapper<TaskListGroup>
{

  private TaskListGroup taskListGroup;
  public final static Parcelable.Creator<TaskListGroup$$Parcelable> CREATOR = new Creator<TaskListGroup$$Parcelable>() {


    @Override
    public TaskListGroup$$Parcelable createFromParcel(Parcel parcel) {
      return new TaskListGroup$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public TaskListGroup$$Parcelable[] newArray(int size) {
      return new TaskListGroup$$Parcelable[size] ;
    }

  }
  ;

  public TaskListGroup$$Parcelable(TaskListGroup taskListGroup) {
    this.taskListGroup = taskListGroup;
  }

  @Override
  public int describeContents() {
    return  0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(taskListGroup, parcel, flags, new IdentityCollection());
  }

  public static void write(TaskListGroup taskListGroup, Parcel parcel, int flags, IdentityCollection identityMap) {
    // getKey gives -1 for an object not yet recorded. In that case put assigns a new identity,
    // which is written before the converter's fields so that read can register the instance under
    // the same number.
    int identity = identityMap .getKey(taskListGroup);
    if (identity != -1) {
      parcel .writeInt(identity);
    } else {
      parcel .writeInt(identityMap .put(taskListGroup));
      new ListGroupParcelConverter().toParcel(taskListGroup, parcel);
    }
  }

  public static TaskListGroup read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel .readInt();
    if (identityMap .containsKey(identity)) {
      // A reserved identity belongs to an instance that is still being built when it is referenced
      // again, so no finished object can be returned.
      if (identityMap .isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((TaskListGroup) identityMap .get(identity));
    } else {
      // The identity is registered only after fromParcel returns. Any reference to this same
      // identity that appears inside the payload therefore reads as unknown.
      TaskListGroup taskListGroup = new ListGroupParcelConverter().fromParcel(parcel);
      identityMap .put(identity, taskListGroup);
      return taskListGroup;
    }
  }

  @Override
  public TaskListGroup getParcel() {
    return taskListGroup;
  }


}
