/*
 * Binds one field of a view class to a column of the entity behind that view. The constructor
 * makes the field reflectively accessible and at once resolves the field's @MappedField name
 * against the parent view's entity metadata. That lookup means the parent view must already hold
 * its entity before this object is built. A missing annotation, an empty name or an unknown column
 * each stops construction with a RuntimeException.
 */
package com.quadalix.SORM.core.meta;

import android.text.TextUtils;

import com.quadalix.SORM.EntityManager;
import com.quadalix.SORM.annotations.MappedField;

import java.lang.reflect.Field;

public class ViewColumnMetadata {
    private ViewMetadata view;

    public ViewMetadata getView() {
        return view;
    }

    public void setView(ViewMetadata view) {
        this.view = view;
    }

    private Field field;

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public EntityColumnMetadata getMappedColumn() {
        return mappedColumn;
    }

    public void setMappedColumn(EntityColumnMetadata mappedColumn) {
        this.mappedColumn = mappedColumn;
    }

    private EntityColumnMetadata mappedColumn;


    /**
     * parentView must already have its entity set, because loadViewColumns reads view.getEntity()
     * during construction.
     */
    public ViewColumnMetadata(ViewMetadata parentView, Field field) {
        view = parentView;
        this.field = field;
        // Lets later reflective reads and writes reach the field even when it is private.
        this.field.setAccessible(true);
        loadViewColumns();
    }


    private synchronized void loadViewColumns() {
        MappedField mappedFieldAnnotation = field.getAnnotation(MappedField.class);

        if (mappedFieldAnnotation == null)
            throw new RuntimeException(String.format("Field %s of view %s has no @MappedField annotation",
                    field.getName(), EntityManager.getCachedCanonicalName(view.getViewClass())));

        // Checked apart from the missing annotation so the message names the empty "name"
        // attribute as the cause.
        if (TextUtils.isEmpty(mappedFieldAnnotation.name()))
            throw new RuntimeException(String.format("Field %s of view %s must have @MappedField annotation with properly filled \"name\" attribute.",
                    field.getName(), EntityManager.getCachedCanonicalName(view.getViewClass())));

        // Resolve the view field to the column of the underlying entity
        mappedColumn = view.getEntity().getColumn(mappedFieldAnnotation.name());

        // A null result means the entity has no column under the annotated name, so the mapping
        // fails here at build time instead of at first use.
        if (mappedColumn == null)
            throw new RuntimeException(String.format("Error in view %s : mapped entity has no field %s for view's virtual field %s",
                    EntityManager.getCachedCanonicalName(view.getViewClass()), mappedFieldAnnotation.name(), field.getName()));
    }

}
