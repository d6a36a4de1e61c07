/*
 * Describes one mapped field and copies its value between the entity, ContentValues for writes and
 * a Cursor for reads. The constructor reads the field's annotations once. getSqlType and
 * getSqlDefinition build the column's SQL. putValue and setValue convert values by the field's
 * type. Both store booleans as 0/1 and enums by name, so the two must change together.
 */
package com.quadalix.SORM.core.meta;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.quadalix.SORM.SORMException;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.FulltextIndexed;
import com.quadalix.SORM.annotations.Id;
import com.quadalix.SORM.annotations.Index;

import java.lang.reflect.Field;

/**
 * One mapped field: its column, SQL type and index, and the copying of its value between the
 * entity, ContentValues and a cursor. Booleans are stored as 0/1, enums by name.
 */
public class EntityColumnMetadata {

	private final Field field;
	private final String columnName;
	private final Column column;
	private final Index index;
	private final boolean primaryKey;
	private final boolean fulltextIndexed;

	public EntityColumnMetadata(Field field) {
		this.field = field;
		// Lets getValue and setValue reach private fields; without it field.get and field.set
		// throw IllegalAccessException.
		field.setAccessible(true);
		column = field.getAnnotation(Column.class);
		index = field.getAnnotation(Index.class);
		primaryKey = field.isAnnotationPresent(Id.class);
		fulltextIndexed = field.isAnnotationPresent(FulltextIndexed.class);
		// An empty or absent @Column name falls back to the field name, so a field title with
		// @Column(name = "") maps to the column title.
		columnName = column == null || TextUtils.isEmpty(column.name()) ? field.getName() : column.name();
	}

	public Field getField() {
		return field;
	}

	public String getColumnName() {
		return columnName;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public boolean isLoadLazily() {
		return column != null && column.loadLazily();
	}

	public boolean isFulltextIndexed() {
		return fulltextIndexed;
	}

	/** The index on this column, or null. */
	public Index getIndex() {
		return index;
	}

	public String getIndexName() {
		// Dereferences index, so it may only be called when getIndex() is non-null. For example,
		// an unnamed index on the column dueDate gives dueDate_IDX.
		return TextUtils.isEmpty(index.name()) ? columnName + "_IDX" : index.name();
	}

	public String getSqlType() {
		Class<?> t = field.getType();
		// Enums are TEXT because putValue stores their name(); every type not listed here, such as
		// long, int or boolean, becomes INTEGER.
		if (t == String.class || t.isEnum()) return "TEXT";
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
		if (t == byte[].class) return "BLOB";
		return "INTEGER";
	}

	/**
	 * The column definition; full constraints only for CREATE TABLE, since ALTER TABLE ADD COLUMN
	 * allows neither UNIQUE nor NOT NULL without a default.
	 */
	public String getSqlDefinition(boolean forCreateTable) {
		StringBuilder b = new StringBuilder(columnName).append(' ').append(getSqlType());
		// The early return means NOT NULL, UNIQUE and DEFAULT are never added to the key column.
		if (primaryKey) return b.append(" PRIMARY KEY AUTOINCREMENT").toString();
		if (forCreateTable && column != null && !column.isNullable()) b.append(" NOT NULL");
		if (forCreateTable && column != null && column.isUnique()) b.append(" UNIQUE");
		// Doubling single quotes keeps the default a valid SQL string literal: it's becomes
		// DEFAULT 'it''s'.
		if (column != null && !TextUtils.isEmpty(column.defaultValue()))
			b.append(" DEFAULT '").append(column.defaultValue().replace("'", "''")).append('\'');
		return b.toString();
	}

	public Object getValue(Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new SORMException("Cannot read field " + field.getName(), e);
		}
	}

	public void putValue(ContentValues values, Object entity) {
		// Double and Float are checked before the general Number case, so 2.5f is stored as 2.5
		// and not cut to 2 by longValue.
		Object v = getValue(entity);
		if (v == null) values.putNull(columnName);
		else if (v instanceof String) values.put(columnName, (String) v);
		else if (v instanceof Boolean) values.put(columnName, (Boolean) v ? 1 : 0);
		else if (v instanceof Enum<?>) values.put(columnName, ((Enum<?>) v).name());
		else if (v instanceof Double || v instanceof Float) values.put(columnName, ((Number) v).doubleValue());
		else if (v instanceof Number) values.put(columnName, ((Number) v).longValue());
		else if (v instanceof byte[]) values.put(columnName, (byte[]) v);
		else throw new SORMException("Unsupported type of field " + field.getName());
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public void setValue(Object entity, Cursor c, int i) {
		Class<?> t = field.getType();
		try {
			// A null cell becomes null only for object types, since a primitive field cannot hold
			// null; primitives go on to their typed getter.
			if (c.isNull(i) && !t.isPrimitive()) field.set(entity, null);
			else if (t == String.class) field.set(entity, c.getString(i));
			else if (t == long.class || t == Long.class) field.set(entity, c.getLong(i));
			else if (t == int.class || t == Integer.class) field.set(entity, c.getInt(i));
			else if (t == short.class || t == Short.class) field.set(entity, c.getShort(i));
			else if (t == byte.class || t == Byte.class) field.set(entity, (byte) c.getInt(i));
			else if (t == boolean.class || t == Boolean.class) field.set(entity, c.getInt(i) != 0);
			else if (t == double.class || t == Double.class) field.set(entity, c.getDouble(i));
			else if (t == float.class || t == Float.class) field.set(entity, c.getFloat(i));
			else if (t == byte[].class) field.set(entity, c.getBlob(i));
			else if (t.isEnum()) field.set(entity, Enum.valueOf((Class<Enum>) t, c.getString(i)));
			else throw new SORMException("Unsupported type of field " + field.getName());
		} catch (IllegalAccessException e) {
			throw new SORMException("Cannot write field " + field.getName(), e);
		}
	}
}
