package com.quadalix.SORM.core.query;

import androidx.annotation.NonNull;

import com.quadalix.SORM.EntityManager;
import com.quadalix.SORM.core.db.SQLiteUtils;
import com.quadalix.SORM.core.meta.EntityColumnMetadata;
import com.quadalix.SORM.core.meta.EntityMetadata;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.List;

/**
 * A hand-written SQL statement bound to an entity class: a SELECT whose rows become entities, or
 * a statement that writes. In a SELECT, {SkipLazyColumns} stands for the entity's columns that are
 * not loaded lazily, each prefixed with the outer shortcut (the alias of the entity's table) when
 * one is set.
 */
public final class RawQuery <T> {

  private static final String SKIP_LAZY_COLUMNS = "{SkipLazyColumns}";

  private final EntityManager mEntityManager;
  private final EntityMetadata entity;
  private String mQuery;
  private String mOuterShortcut;

  public RawQuery(EntityManager manager, EntityMetadata entity, String query) {
    mEntityManager = manager;
    this.entity = entity;
    mQuery = query;
  }

  /**
   * The SQL literal of a value: text quoted with its single quotes doubled, booleans as 1 or 0,
   * enums by name, dates as epoch milliseconds, null as NULL, numbers as they print.
   */
  @NonNull
  public static String getSqlResolvedValueFrom(Object value) {
    if (value == null) return "NULL";
    if (value instanceof String) return "'" + ((String) value).replace("'", "''") + "'";
    if (value instanceof Boolean) return (Boolean) value ? "1" : "0";
    if (value instanceof Enum<?>) return "'" + ((Enum<?>) value).name() + "'";
    if (value instanceof Date) return String.valueOf(((Date) value).getTime());
    return value.toString();
  }

  public void replaceQuery(String query) {
    mQuery = query;
  }

  public void setOuterShortcut(String shortcut) {
    mOuterShortcut = shortcut;
  }

  private String getResolvedQuery() {
    if (!mQuery.contains(SKIP_LAZY_COLUMNS)) return mQuery;
    StringBuilder b = SQLiteUtils.getStaticStringBuilder();
    for (EntityColumnMetadata col : entity.getColumns().values()) {
      if (col.isLoadLazily()) continue;
      if (b.length() > 0) b.append(", ");
      if (mOuterShortcut != null) b.append(mOuterShortcut).append('.');
      b.append(col.getColumnName());
    }
    return mQuery.replace(SKIP_LAZY_COLUMNS, b.toString());
  }

  /**
   * Runs the SELECT and turns each row into an entity.
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public List<T> executeReadonly(boolean ignoreLazyLoads) {
    return (List<T>) mEntityManager.executeRawQuery(entity.getEntityClass(), getResolvedQuery(), true, ignoreLazyLoads);
  }

  /**
   * Runs a writing statement, in a transaction of its own when asked.
   */
  public void executeReadWrite(boolean inTransaction) {
    SQLiteDatabase db = mEntityManager.getWritableDatabase();
    if (!inTransaction) {
      db.execSQL(getResolvedQuery());
      return;
    }
    db.beginTransaction();
    try {
      db.execSQL(getResolvedQuery());
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
