/*
 * Wraps an Alarm for Android Parcel transport using Parceler's identity scheme. The first time an
 * alarm is written it gets an identity number followed by all its fields; later references to the
 * same object write only that number, so read returns the same instance for each of them. read
 * must consume fields in exactly the order and types write emits them. CREATOR starts a fresh
 * IdentityCollection for each top-level read.
 */
package com.quadalix.seltania.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Alarm$$Parcelable implements Parcelable, ParcelWrapper<Alarm> {

  private Alarm alarm;

  public Alarm$$Parcelable(Alarm alarm) {
    this.alarm = alarm;
  }

  @SuppressWarnings("UnusedDeclaration")
  public static final Parcelable.Creator<Alarm$$Parcelable> CREATOR = new Parcelable.Creator<Alarm$$Parcelable>() {
    @Override
    public Alarm$$Parcelable createFromParcel(Parcel parcel) {
      return new Alarm$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Alarm$$Parcelable[] newArray(int size) {
      return new Alarm$$Parcelable[size];
    }
  };

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel parcel, int flags) {
    write(alarm, parcel, flags, new IdentityCollection());
  }

  /**
   * A reserved identity means the object is still being built higher up the stack. It is reported
   * as a loop instead of being returned half-filled.
   */
  public static Alarm read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable"
            + " and deseralization cannot continue.  This error is most likely due to using"
            + " @ParcelConstructor or @ParcelFactory.");
      }
      return (Alarm) identityMap.get(identity);
    }
    // The slot is reserved before the fields are read, so a nested reference to this identity is
    // detected as a loop.
    int key = identityMap.reserve();
    Alarm newAlarm;
    newAlarm = new Alarm();
    identityMap.put(key, newAlarm);
    // Setters run in the order write emits. Until setInitializing, initializing is still false, so
    // these setters mark the new alarm dirty. Later setters depend on the parceled initializing
    // value. dirty itself is not carried across.
    newAlarm.setBirthday(parcel.readInt() == 1);
    newAlarm.setToodledoId(parcel.readString());
    newAlarm.setTemporary(parcel.readInt() == 1);
    newAlarm.setAuto(parcel.readInt() == 1);
    newAlarm.setNextAlarmTime(parcel.readLong());
    newAlarm.setDateToUseFromTask(parcel.readLong());
    newAlarm.setSound(parcel.readString());
    newAlarm.setInitializing(parcel.readInt() == 1);
    newAlarm.setOutlookId(parcel.readString());
    newAlarm.setUrl(parcel.readString());
    newAlarm.setRelativeToDueTime(parcel.readInt() == 1);
    newAlarm.setAlarmType(parcel.readInt());
    newAlarm.setDeleted(parcel.readInt() == 1);
    newAlarm.setSnooze(parcel.readInt() == 1);
    newAlarm.setLastModified(parcel.readLong());
    newAlarm.setPk(parcel.readLong());
    newAlarm.setId(parcel.readString());
    newAlarm.setTimeToUseFromTask(parcel.readInt());
    newAlarm.setEmail(parcel.readString());
    newAlarm.setAnniversary(parcel.readInt() == 1);
    newAlarm.setTaskId(parcel.readString());
    Alarm entity = newAlarm;
    identityMap.put(identity, entity);
    return entity;
  }

  /**
   * getKey returns -1 for an alarm not yet written in this pass; any other value is a
   * back-reference.
   */
  public static void write(Alarm entity, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(entity);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(entity));

      // Field order here must stay identical to read. The getters turn null strings into "", so a
      // null taskId arrives as "".
      parcel.writeInt(entity.isBirthday() ? 1 : 0);
      parcel.writeString(entity.getToodledoId());
      parcel.writeInt(entity.isTemporary() ? 1 : 0);
      parcel.writeInt(entity.isAuto() ? 1 : 0);
      parcel.writeLong(entity.getNextAlarmTime());
      parcel.writeLong(entity.getDateToUseFromTask());
      parcel.writeString(entity.getSound());
      parcel.writeInt(entity.isInitializing() ? 1 : 0);
      parcel.writeString(entity.getOutlookId());
      parcel.writeString(entity.getUrl());
      parcel.writeInt(entity.isRelativeToDueTime() ? 1 : 0);
      parcel.writeInt(entity.getAlarmType());
      parcel.writeInt(entity.isDeleted() ? 1 : 0);
      parcel.writeInt(entity.isSnooze() ? 1 : 0);
      parcel.writeLong(entity.getLastModified());
      parcel.writeLong(entity.getPk());
      parcel.writeString(entity.getId());
      parcel.writeInt(entity.getTimeToUseFromTask());
      parcel.writeString(entity.getEmail());
      parcel.writeInt(entity.isAnniversary() ? 1 : 0);
      parcel.writeString(entity.getTaskId());
    }
  }

  /**
   * Returns the wrapped alarm as given to the constructor or produced by CREATOR.
   */
  @Override public Alarm getParcel() {
    return alarm;
  }
}
