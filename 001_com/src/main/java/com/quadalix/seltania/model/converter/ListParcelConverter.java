/*
 * Flattens a task list, or any syncable entity, into a Parcel and rebuilds it by reflecting over
 * its mapped columns, so a new @Column field is carried with no change here. writeEntity and
 * readEntity must walk the same fields in the same order, and columnFields gives both that order
 * by sorting.
 */
package com.quadalix.seltania.model.converter;

import android.os.Parcel;

import com.quadalix.SORM.annotations.Column;
import com.quadalix.seltania.model.entity.AbstractSyncableObject;
import com.quadalix.seltania.model.entity.TaskList;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.parceler.ParcelConverter;

/**
 * Parceler converter for TaskList. Writes a -1/1 null marker, the temporary and dirty flags, the
 * modified-column keys and then every mapped column (the @Column fields of the class and its
 * superclasses, in name order). Fields are read back directly, so no setter records them as edits.
 */
public class ListParcelConverter implements ParcelConverter<TaskList> {

    @Override
    public void toParcel(TaskList list, Parcel dest) {
        writeEntity(list, dest);
    }

    @Override
    public TaskList fromParcel(Parcel in) {
        return readEntity(new TaskList(), in);
    }

    /**
     * Shared with ListGroupParcelConverter; the order of writes here is the order readEntity
     * reads, so the two methods must change together.
     */
    static void writeEntity(AbstractSyncableObject entity, Parcel dest) {
        if (entity == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(1);
        dest.writeInt(entity.isTemporary() ? 1 : 0);
        dest.writeInt(entity.isDirty() ? 1 : 0);
        // Written before the columns so the reader restores which keys were still pending a save.
        dest.writeStringList(entity.getArrModifiedColumns());
        try {
            // Each value goes through writeValue, so every mapped field must hold a type that
            // Parcel.writeValue accepts.
            for (Field field : columnFields(entity.getClass()))
                dest.writeValue(field.get(entity));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T extends AbstractSyncableObject> T readEntity(T entity, Parcel in) {
        // The caller's new instance is discarded when the writer recorded null.
        if (in.readInt() == -1)
            return null;
        entity.setTemporary(in.readInt() == 1);
        entity.setDirty(in.readInt() == 1);
        // Filled into the entity's own list, which getArrModifiedColumns creates when it is
        // absent.
        in.readStringList(entity.getArrModifiedColumns());
        try {
            for (Field field : columnFields(entity.getClass()))
                field.set(entity, in.readValue(ListParcelConverter.class.getClassLoader()));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return entity;
    }

    private static List<Field> columnFields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        // getDeclaredFields has no fixed order, so fields are sorted by declaring class name plus
        // field name; for example every field of
        // com.quadalix.seltania.model.entity.AbstractSyncableObject sorts before those of a class
        // named TaskList, since "A" comes before "T".
        fields.sort(Comparator.comparing(field -> field.getDeclaringClass().getName() + "." + field.getName()));
        return fields;
    }
}
