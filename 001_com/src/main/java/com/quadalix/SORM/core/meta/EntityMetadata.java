package com.quadalix.SORM.core.meta;

import com.quadalix.SORM.SORMException;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.Id;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The mapping of one @Entity class: its table, its columns keyed by Java field name (fields of
 * the superclasses too when inheritance is set), and its lifecycle methods.
 */
public class EntityMetadata {

	private final Class<?> entityClass;
	private final String canonicalName;
	private final Entity entity;
	private final Map<String, EntityColumnMetadata> columns = new LinkedHashMap<>();
	private final Map<String, EntityColumnMetadata> columnsByName = new HashMap<>();
	private final List<EntityColumnMetadata> fulltextIndexedColumns = new ArrayList<>();
	private final Map<Class<? extends Annotation>, Method> methods = new HashMap<>();
	private EntityColumnMetadata primaryKey;

	public EntityMetadata(Class<?> entityClass, String canonicalName) {
		this.entityClass = entityClass;
		this.canonicalName = canonicalName;
		entity = entityClass.getAnnotation(Entity.class);
		if (entity == null)
			throw new SORMException(String.format("Class %s is not mapped by @Entity annotation.", canonicalName));

		for (Class<?> c = entityClass; c != null && c != Object.class; c = entity.inheritance() ? c.getSuperclass() : null) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || columns.containsKey(f.getName())
						|| !(f.isAnnotationPresent(Column.class) || f.isAnnotationPresent(Id.class)))
					continue;
				EntityColumnMetadata col = new EntityColumnMetadata(f);
				columns.put(f.getName(), col);
				columnsByName.put(col.getColumnName().toUpperCase(Locale.ROOT), col);
				if (col.isPrimaryKey()) primaryKey = col;
				if (col.isFulltextIndexed()) fulltextIndexedColumns.add(col);
			}
		}
		if (primaryKey == null)
			throw new SORMException(String.format("Entity %s has no @Id field.", canonicalName));

		for (Method m : entityClass.getMethods())
			for (Annotation a : m.getAnnotations())
				if (a.annotationType().getPackage().getName().equals(Entity.class.getPackage().getName()))
					methods.put(a.annotationType(), m);
	}

	@SuppressWarnings("rawtypes")
	public Class getEntityClass() {
		return entityClass;
	}

	public String getCanonicalName() {
		return canonicalName;
	}

	public String getTableName() {
		return entity.table();
	}

	public boolean isFulltextSupport() {
		return entity.fulltextSupport();
	}

	public String getFulltextTableName() {
		return "FTS_" + entity.table();
	}

	public Map<String, EntityColumnMetadata> getColumns() {
		return columns;
	}

	/** The column of a Java field name. */
	public EntityColumnMetadata getColumn(String fieldName) {
		return columns.get(fieldName);
	}

	/** The column of an SQL column name, in any case. */
	public EntityColumnMetadata getColumnByName(String columnName) {
		return columnsByName.get(columnName.toUpperCase(Locale.ROOT));
	}

	public EntityColumnMetadata getPrimaryKey() {
		return primaryKey;
	}

	public List<EntityColumnMetadata> getFulltextIndexedColumns() {
		return fulltextIndexedColumns;
	}

	/** The public method carrying the given SORM annotation, or null. */
	public Method getMethod(Class<? extends Annotation> annotation) {
		return methods.get(annotation);
	}

	/**
	 * Calls the lifecycle method marked by the annotation on the entity with the argument (or with
	 * none if it takes none). Returns its result, or null when there is no such method.
	 */
	public Object invoke(Class<? extends Annotation> annotation, Object target, Object argument) {
		Method m = methods.get(annotation);
		if (m == null) return null;
		try {
			return m.getParameterTypes().length == 0 ? m.invoke(target) : m.invoke(target, argument);
		} catch (InvocationTargetException e) {
			throw new SORMException(String.format("@%s of %s failed", annotation.getSimpleName(), canonicalName), e.getCause());
		} catch (IllegalAccessException e) {
			throw new SORMException(String.format("@%s of %s is not accessible", annotation.getSimpleName(), canonicalName), e);
		}
	}
}
