/*
 * Builds and runs a SQLite query for one entity table by appending SQL text to separate clause
 * fields, with each builder method returning this for chaining. A condition is written in two
 * steps: where, and, or and whereLength add the connective and a column, then a comparison method
 * adds the operator and its operand, inlined as a literal. The load methods join the fields in
 * clause order and pass the text to EntityManager.executeRawQuery, while delete reuses only the
 * WHERE text. The instance is mutable, and most methods lock on it while they change or read the
 * fields.
 */
package com.quadalix.SORM.core.query;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadalix.SORM.EntityManager;
import com.quadalix.SORM.core.db.SQLiteUtils;
import com.quadalix.SORM.core.meta.EntityColumnMetadata;
import com.quadalix.SORM.core.meta.EntityMetadata;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.List;

public final class Query <T> {

  /**
   * Each clause field holds a ready SQL fragment with its own keyword and spacing, or stays empty
   * when the clause is unused.
   */
  private String mSelect = "";
  private String mLimit = "";
  private String mFrom = "";
  private String mJoin = "";
  private String mWhere = "";
  private String mOrderBy = "";
  private String mGroupBy = "";

  /**
   * Supplies the writable database for delete and runs the built SELECT for the load methods.
   */
  private EntityManager mEntityManager;
  /**
   * Gives the table name and maps the property keys passed to where, or, groupBy and orderBy to
   * column names through getColumn.
   */
  private EntityMetadata entity;

  public Query(EntityManager manager, EntityMetadata entity) {
    mEntityManager = manager;
    this.entity = entity;
    // Selects every column by default; getQueryStringSkipLazilyLoadedColumns may swap in a
    // narrower list for a single call.
    mSelect = "SELECT * ";
    mFrom = String.format("FROM %s ", entity.getTableName());
  }

  /**
   * Appends a two-operand comparison such as BETWEEN: the operator and first operand, then AND and
   * the second operand. For example, between(5, 10) after a column call adds ' BETWEEN 5 AND 10 '.
   * Strings are quoted with each ' doubled, enums are written by name, dates as getTime
   * milliseconds and other values by toString.
   */
  private synchronized Query<T> addComparison(String comparison, Object firstObj, Object secondObj) {
    if (firstObj instanceof String) {
      mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s '%s' ", comparison, ((String) firstObj).replace("'", "''"))).toString();
    } else
      if (firstObj instanceof Enum<?>) {
        mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s '%s' ", comparison, ((Enum<?>)firstObj).name())).toString();
      } else
        if ((firstObj instanceof Date) || (firstObj instanceof java.sql.Date)) {
          mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s %s ", comparison,"" + ((Date)firstObj).getTime())).toString();
        } else {
          mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s %s ", comparison, firstObj)).toString();
        }

    // The AND prefix gives the SQL form x BETWEEN a AND b.
    if (secondObj instanceof String) {
      mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("AND '%s' ", ((String) secondObj).replace("'", "''"))).toString();
    } else
      if (secondObj instanceof Enum<?>) {
        mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("AND '%s' ", ((Enum<?>)secondObj).name())).toString();
      } else
        if ((secondObj instanceof Date) || (secondObj instanceof java.sql.Date)){
          mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("AND %s ", ""+((Date)secondObj).getTime())).toString();
        } else {
          mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("AND %s ", secondObj)).toString();
        }

    return this;
  }

  /**
   * Joins the fragments in SQL clause order: select, from, join, where, group by, order by, limit.
   * With ignoreLazyLoads true, the SELECT list becomes the comma-joined names of the columns not
   * marked for lazy loading.
   */
  private synchronized String getQueryStringSkipLazilyLoadedColumns(boolean ignoreLazyLoads) {
    String origSelect = mSelect;
    if (ignoreLazyLoads) {
      StringBuffer b = new StringBuffer();
      for (EntityColumnMetadata col : entity.getColumns().values()) {
        if (col.isLoadLazily()) continue;
        if (b.length() > 0) b.append(", ");
        b.append(col.getColumnName());
      }
      mSelect = "SELECT " + b.toString() + " ";
    }
    String queryString =  String.format("%s %s %s %s %s %s %s ",mSelect,mFrom,mJoin,mWhere,mGroupBy,mOrderBy,mLimit);
    // Restores the saved SELECT, so the narrowed column list lasts for this call only.
    mSelect = origSelect;
    return queryString;
  }

  /*
   * Public Methods
   */

  public synchronized Query<T> and(String key) {
    // Same as where, which itself picks AND or WHERE depending on whether a condition already
    // exists.
    return where(key);
  }

  public synchronized Query<T> andLength(String key) {
    return whereLength(key);
  }

  public synchronized Query<T> between(Object lowerBound, Object upperBound) {
    return addComparison(Comparison.Between, lowerBound, upperBound);
  }

  /**
   * Deletes the rows matching the current WHERE text inside a write transaction. The leading WHERE
   * keyword is stripped because SQLiteDatabase.delete takes only the bare condition; the join,
   * order and limit fragments play no part.
   */
  public synchronized int delete() {
    SQLiteDatabase db = mEntityManager.getWritableDatabase();
    int deleted = 0;
    try {
      db.beginTransaction();
      deleted = db.delete(entity.getTableName(),mWhere.replaceFirst("^\\s*WHERE",""),null);
      // Marks the transaction as successful; without this, endTransaction in the finally block
      // rolls the delete back.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    // Callers get the number of rows the delete removed.
    return deleted;
  }

  public synchronized Query<T> distinct() {
    // The contains check stops repeated calls from inserting DISTINCT twice.
    if (!mSelect.contains("DISTINCT")) {
      mSelect = mSelect.replace("SELECT ", "SELECT DISTINCT ");
    }
    return this;
  }

  /**
   * The first call writes ' GROUP BY col ' and later calls append ', col'. A null key is looked up
   * as the empty string.
   */
  public synchronized Query<T> groupBy(String column) {
    if (column == null) column = "";
    if (mGroupBy.contains("GROUP BY")) {
      mGroupBy = SQLiteUtils.getStaticStringBuilder().append(mGroupBy).append(String.format(", %s", entity.getColumn(column).getColumnName())).toString();
    } else {
      mGroupBy = String.format(" GROUP BY %s ",entity.getColumn(column).getColumnName());
    }
    return this;
  }

  public synchronized Query<T> in(Object[] values) {
    // Uses the array overload, which writes IN (a, b, ...), or IN NULL for a null array.
    return addComparison(Comparison.In, values);
  }

  public synchronized Query<T> isEqualTo(Object obj) {
    return addComparison(Comparison.IsEqualTo, obj);

  }

  public synchronized Query<T> isGreaterThan(Object obj) {
    return addComparison(Comparison.IsGreaterThan,obj);
  }

  public synchronized Query<T> isGreaterThanOrEqualTo(Object obj) {
    return addComparison(Comparison.IsGreaterThanOrEqualTo,obj);
  }

  public synchronized Query<T> isLessThan(Object obj) {
    return addComparison(Comparison.IsLessThan,obj);
  }

  public synchronized Query<T> isLessThanOrEqualTo(Object obj) {
    return addComparison(Comparison.IsLessThanOrEqualTo,obj);
  }

  public synchronized Query<T> isNotEqualTo(Object obj) {
    // A null operand switches to IS NOT, because != NULL never matches in SQL.
    String action = obj == null ? Comparison.IsNot : Comparison.IsNotEqualTo;
    return addComparison(action,obj);
  }

  public synchronized Query<T> isNotNull() {
    // A null literal resolves to the Object[] overload, since Object[] is more specific than
    // Object; its null branch writes ' IS NOT NULL '.
    return addComparison(Comparison.IsNot, null);
  }

  public synchronized Query<T> isNull() {
    // As with isNotNull, the null literal selects the Object[] overload, which writes ' IS NULL '.
    return addComparison(Comparison.Is, null);
  }

  public synchronized Query<T> like(Object obj) {
    // toString turns any value into a quoted string, so like(5) writes LIKE '5'; a null argument
    // throws NullPointerException.
    return addComparison(Comparison.Like, obj.toString());
  }

  public synchronized Query<T> limit(int limit) {
    // Replaces any earlier limit rather than combining with it.
    mLimit = " LIMIT " + limit + " ";
    return this;
  }

  public synchronized Query<T> limit(int offset, int noOfRows) {
    // SQLite reads LIMIT a, b as offset a and count b, so limit(20, 10) skips 20 rows and returns
    // up to 10.
    mLimit = String.format(" LIMIT %s, %s ",offset,noOfRows);
    return this;
  }

  @NonNull
  public List<T> loadAllColumns() {
    return loadSkippingLazilyLoadedColumns(false);
  }

  /** For cases where you are expecting just 1 result.
   * Temporarily adds LIMIT 1 to the current query, then restores the previous limit.
   * @return the first result of the query, or null if there is none.
   */

  @Nullable
  public synchronized T loadSingle() {
    String currentLimit = mLimit;
    limit(1);
    List<T> tempList = loadAllColumns();
    // The old limit is restored before the result is checked, so later loads on this query keep
    // the caller's limit.
    mLimit = currentLimit;
    if (tempList.size() > 0) return tempList.get(0);
    return null;
  }

  @NonNull
  public List<T> loadSkippingLazilyLoadedColumns(boolean ignoreLazyLoads) {
    // Builds the SQL text first, then runs it through EntityManager.executeRawQuery with the
    // entity's class.
    return mEntityManager.executeRawQuery(entity.getEntityClass(), getQueryStringSkipLazilyLoadedColumns(ignoreLazyLoads),true, ignoreLazyLoads);
  }

  public synchronized Query<T> notBetween(Object lowerBound, Object upperBound) {
    return addComparison(Comparison.NotBetween, lowerBound, upperBound);
  }

  /**
   * Varargs overload: notIn() with no values passes an empty array rather than null, which writes
   * ' NOT IN () '.
   */
  public synchronized Query<T> notIn(Object... objects) {
    return addComparison(Comparison.NotIn, objects);
  }

  public synchronized Query<T> notLike(Object obj) {
    // Unlike like, this passes the value unchanged, so only strings and enums are quoted and a
    // null value writes ' NOT LIKE NULL '.
    return addComparison(Comparison.NotLike, obj);
  }

  public synchronized Query<T> or(String key) {
    // Starts a new condition with OR, or with WHERE if none exists yet. For example,
    // where("a").isEqualTo(1).or("b").isEqualTo(2), with keys mapping to columns a and b, gives '
    // WHERE  a  = 1  OR  b  = 2 '.
    String operand = mWhere.contains("WHERE") ? " OR " : " WHERE ";
    mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("%s %s ", operand, entity.getColumn(key).getColumnName())).toString();
    return this;
  }

  /**
   * The first call writes ' ORDER BY col dir ' and later calls append ', col dir'. sortType is
   * inserted as given, for example OrderDirection.Descending.
   */
  public synchronized Query<T> orderBy(String column, String sortType) {
    if (column == null) column = "";
    if (mOrderBy.contains("ORDER BY")) {
      mOrderBy = SQLiteUtils.getStaticStringBuilder().append(mOrderBy).append(String.format(", %s %s ", entity.getColumn(column).getColumnName(), sortType)).toString();
    } else {
      mOrderBy = String.format(" ORDER BY %s %s ",entity.getColumn(column).getColumnName(), sortType);
    }
    return this;
  }

  public synchronized Query<T> where(String key) {
    // The presence of WHERE decides the connective, so the first condition opens the clause and
    // later ones are joined with AND.
    String operand = mWhere.contains("WHERE") ? " AND " : " WHERE ";
    mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("%s %s ", operand, entity.getColumn(key).getColumnName()))
        .toString();
    return this;
  }

  public synchronized Query<T> whereLength(String key) {
    String operand = mWhere.contains("WHERE") ? " AND " : " WHERE ";
    // The closing parenthesis is appended after the column text, giving ' WHERE  length(name )'; a
    // following isGreaterThan(3) then adds ' > 3 '.
    mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("%s %s ", operand, "length(" + entity.getColumn(key).getColumnName())).toString() + ")";
    return this;
  }

  public synchronized Query<T> notIn(List<Object> objects) {
    // Converts the list to an array for the array overload; a null list throws
    // NullPointerException at toArray.
    return addComparison(Comparison.NotIn, objects.toArray());
  }

  /*
   * Private Methods
   */

  private synchronized Query<T> addComparison(String comparison, Object[] values) {
    // A null array writes the operator followed by NULL; otherwise each value is formatted as in
    // the single-operand overload inside parentheses. For example, in(new Object[]{1, "a"}) adds '
    // IN (1, 'a') '.
    if (values == null) {
      mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s NULL ", comparison)).toString();
      return this;
    }
    mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s (", comparison)).toString();
    for (Object value : values) {
      if (value instanceof String) {
        mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("'%s', ", ((String) value).replace("'", "''"))).toString();
      } else
        if ((value instanceof Date) || (value instanceof java.sql.Date)) {
          mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("%s, ", ""+((Date)value).getTime())).toString();
        } else
          if (value instanceof Enum<?>) {
            mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("'%s', ", ((Enum<?>)value).name())).toString();
          } else {
            mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("%s, ", value)).toString();
          }
    }
    // drop the trailing ", " of the last value
    if (values.length > 0) mWhere = mWhere.substring(0, mWhere.length() - 2);
    // For an empty array nothing is trimmed, so the text ends as ' IN () '.
    mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(") ").toString();
    return this;
  }

  /**
   * Appends the operator and one operand: null as NULL (used by IS and IS NOT), strings quoted
   * with ' doubled, booleans as 1 or 0, enums by name, dates as getTime milliseconds and other
   * values by toString. For example, isEqualTo(true) adds ' = 1 '.
   */
  private synchronized Query<T> addComparison(String comparison, Object first) {
    if (first == null) {
      mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s NULL ", comparison)).toString();
    } else
      if (first instanceof String) {
        mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s '%s' ", comparison, ((String) first).replace("'", "''"))).toString();
      } else
        if (first instanceof Boolean) {
          mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s %s ", comparison, ((Boolean) first).booleanValue() ? 1 : 0)).toString();
        } else
          if (first instanceof Enum<?>) {
            mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s '%s' ", comparison, ((Enum<?>)first).name())).toString();
          } else
            if ((first instanceof Date) || (first instanceof java.sql.Date)) {
              mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s %s ", comparison, "" + ((Date)first).getTime())).toString();
            } else {
              mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s %s ", comparison, first)).toString();
            }
    return this;
  }
}
