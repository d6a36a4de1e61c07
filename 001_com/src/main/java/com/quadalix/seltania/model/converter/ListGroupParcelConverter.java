/*
 * Parcels a TaskListGroup by handing it to ListParcelConverter's shared writer and reader, so
 * groups and lists use one parcel layout.
 */
package com.quadalix.seltania.model.converter;

import android.os.Parcel;

import com.quadalix.seltania.model.entity.TaskListGroup;

import org.parceler.ParcelConverter;

/**
 * Parceler converter for TaskListGroup, in the same format as ListParcelConverter.
 */
public class ListGroupParcelConverter implements ParcelConverter<TaskListGroup> {

    @Override
    public void toParcel(TaskListGroup group, Parcel dest) {
        ListParcelConverter.writeEntity(group, dest);
    }

    @Override
    public TaskListGroup fromParcel(Parcel in) {
        // A fresh group receives the parcelled values; when the writer recorded null, null is
        // returned instead.
        return ListParcelConverter.readEntity(new TaskListGroup(), in);
    }
}
