/*
 * Builds metadata for a class marked with @View. It reads the annotation, loads the entity class
 * named there by its fully qualified name and builds that entity's EntityMetadata. It then wraps
 * each @MappedField field in a ViewColumnMetadata, keyed by field name. The constructor does all
 * of this eagerly, and the order matters because each column resolves itself through getEntity().
 * A missing annotation, an entity class that cannot be loaded or a view without mapped fields
 * makes construction throw.
 */
package com.quadalix.SORM.core.meta;

import com.quadalix.SORM.EntityManager;
import com.quadalix.SORM.SORMException;
import com.quadalix.SORM.annotations.MappedField;
import com.quadalix.SORM.annotations.View;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ViewMetadata {
    private EntityMetadata entity;
    /**
     * Keyed by the view class's Java field name, not the entity column name; getColumns returns
     * this same map, so callers share it.
     */
    Map<String, ViewColumnMetadata> columns = new HashMap<>();
    private Class viewClass;

    public ViewMetadata(Class viewClass) {
        this.viewClass = viewClass;
        loadClassMetadata();
    }

    private synchronized void loadClassMetadata() {
        View viewAnnotation = (View) viewClass.getAnnotation(View.class);

        if (viewAnnotation == null)
            throw new RuntimeException(String.format("View class %s is not mapped by @View annotation.", EntityManager.getCachedCanonicalName(viewClass)));

        Class entityClass;
        try {
            // entity() holds a class name as a string; any Throwable from loading it, linkage
            // errors included, is rethrown as a SORMException.
            entityClass = Class.forName(viewAnnotation.entity());
        } catch (Throwable t) {
            throw new SORMException(String.format("Cannot find mapped entity %s for view %s",
                    viewAnnotation.entity() + "", EntityManager.getCachedCanonicalName(viewClass)));
        }

        // Must be assigned before loadClassColumns, since each ViewColumnMetadata looks up its
        // column through this entity.
        entity = new EntityMetadata(entityClass, EntityManager.getCachedCanonicalName(entityClass));

        loadClassColumns();
    }

    private synchronized void loadClassColumns() {
        columns.clear();
        // getDeclaredFields returns only fields declared on the view class itself, so mapped
        // fields of a superclass are not picked up.
        Field[] viewFields = viewClass.getDeclaredFields();

        for (Field viewField : viewFields) {
            MappedField mappedField = viewField.getAnnotation(MappedField.class);
            if (mappedField != null) {
                ViewColumnMetadata cmd = new ViewColumnMetadata(this, viewField);
                columns.put(viewField.getName(), cmd);
            }
        }

        if (columns.isEmpty())
            throw new RuntimeException(String.format("View %s has no declated mapped fields.", viewClass.getSimpleName()));
    }

    public EntityMetadata getEntity() {
        return entity;
    }

    public Class getViewClass() {
        return viewClass;
    }

    public Map<String, ViewColumnMetadata> getColumns() {
        return columns;
    }

    /**
     * Takes a view field name; returns null when no mapped field of that name exists.
     */
    public ViewColumnMetadata getMappedColumn(String viewColumn) {
        return columns.get(viewColumn);
    }

    public ViewColumnMetadata getMappedColumn(Field field) {
        return getMappedColumn(field.getName());
    }

}
