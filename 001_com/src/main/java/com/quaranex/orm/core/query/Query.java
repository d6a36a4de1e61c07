/*
 * Builds SQL for one entity's table by storing clause fragments (select, from, join, where, group
 * by, order by, limit) in string fields that chained calls append to or replace. A field call
 * (where, and, or) appends a mapped column name to the where fragment, and the comparison call
 * after it (isEqualTo, between, in and so on) appends the operator and a literal, so the two must
 * come in that order. Values are written inline as SQL literals, never as bound arguments.
 * getQueryString joins the fragments; load, loadCount and loadSingle swap the select or limit for
 * one call and then restore it, while delete and update use only the where fragment inside a
 * transaction.
 */
package com.quaranex.orm.core.query;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quaranex.orm.EntityManager;
import com.quaranex.orm.MojormException;
import com.quaranex.orm.core.meta.EntityColumnMetadata;
import com.quaranex.orm.core.meta.EntityMetadata;
import com.quaranex.orm.core.meta.ViewMetadata;
import com.quaranex.orm.core.sqlite.SQLiteUtils;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class Query {
	private EntityManager mEntityManager; 
	private String mSelect = "";
	private String mLimit = "";
	private String mFrom = "";
	private String mJoin = "";
	private String mWhere = "";
	private String mOrderBy = "";
	private String mGroupBy = "";
	private EntityMetadata entity;
	private ViewMetadata view;
	
	/**
	 * With a view, the select lists the view's fields, but FROM still names the entity's table, so
	 * the view's fields must be columns of that table.
	 */
	public Query(EntityManager pEntityManager, EntityMetadata pEntity, ViewMetadata pView) {
		mEntityManager = pEntityManager;
		entity = pEntity;
		view = pView;
		
		if(view != null) {
			mSelect = String.format("SELECT %s ", SQLiteUtils.buildSqlFieldsListFromView(view));
			mFrom = String.format("FROM %s ", entity.getTableName());
		} else {
			mSelect = "SELECT * ";
			mFrom = String.format("FROM %s ", entity.getTableName());
		}	
	}
	
	/**
	 * Leaves view null, so load returns entity objects and eager loading can expand the column
	 * list.
	 */
	public Query(EntityManager pEntityManager, EntityMetadata pEntity) {
		mEntityManager = pEntityManager;
		entity = pEntity;
		
		mSelect = "SELECT * ";
		mFrom = String.format("FROM %s ", entity.getTableName());	
	}	
	
	
	/**
	 * Appends " operator literal " to the where fragment. Strings get single quotes, with any
	 * inner quote doubled, so isEqualTo("O'Neil") writes 'O''Neil'. Booleans become 0 or 1, enums
	 * their quoted name, and dates their epoch milliseconds. Any other value goes through %s, so
	 * 42 writes 42 and null writes the bare text null.
	 */
	private synchronized Query addComparison(String pComparison, Object pValue)
	{
		if(pValue instanceof String)
			mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s '%s' ", pComparison, ((String)pValue).replace("'", "''"))).toString();
		else if(pValue instanceof Boolean)
			mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s %s ", pComparison, (((Boolean)pValue).booleanValue() == false ? 0 : 1))).toString();
		else if(pValue instanceof Enum)
			mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s '%s' ", pComparison, ((Enum)pValue).name())).toString();
		else if(pValue instanceof Date || pValue instanceof java.sql.Date)
			mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s %s ", pComparison, ((long)((Date)pValue).getTime()))).toString();
		else 
			mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s %s ", pComparison, pValue)).toString();
		
		return this;
	}
	
	/**
	 * Used by between and notBetween. It writes the operator and the first literal, then "AND" and
	 * the second literal, formatting each value by the same type rules as the single-value form.
	 */
	private synchronized Query addComparison(String pComparison, Object pValue0, Object pValue1) {
		if(pValue0 instanceof String)
			mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s '%s' ", pComparison, ((String)pValue0).replace("'", "''"))).toString();
		else if(pValue0 instanceof Enum)
			mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s '%s' ", pComparison, ((Enum)pValue0).name())).toString();
		else if(pValue0 instanceof Date || pValue0 instanceof java.sql.Date)
			mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s %s ", pComparison, ((long)((Date)pValue0).getTime()))).toString();
		else 
			mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s %s ", pComparison, pValue0)).toString();
		
		
		if(pValue1 instanceof String)
			mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("AND '%s' ", ((String)pValue1).replace("'", "''"))).toString();
		else if(pValue1 instanceof Enum)
			mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("AND '%s' ", ((Enum)pValue1).name())).toString();
		else if(pValue1 instanceof Date || pValue1 instanceof java.sql.Date)
			mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("AND %s ", ((long)((Date)pValue1).getTime()))).toString();
		else 
			mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("AND %s ", pValue1)).toString();
		return this;
	}
	
	/**
	 * Writes "operator (" followed by each value and ", ". The trailing separator is then cut off,
	 * so values {1, "a"} give "operator (1, 'a') ". An empty array gives "operator () ".
	 */
	private synchronized Query addComparison(String pComparison, Object[] pValues) {
		mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format(" %s (", pComparison)).toString();
		
		for (Object obj : pValues) {
			if(obj instanceof String)
				mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("'%s', ", ((String)obj).replace("'", "''"))).toString();
			else if(obj instanceof Date || obj instanceof java.sql.Date)
				mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("%s, ", ((long)((Date)obj).getTime()))).toString();
			else if(obj instanceof Enum)
				mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("'%s', ", ((Enum)obj).name())).toString();
			else			
				mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("%s, ", obj)).toString();
		}
		
		// drop the trailing ", " before closing the list
		if (pValues.length > 0) mWhere = mWhere.substring(0, mWhere.length() - 2);
		mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(") ").toString();
		return this;
	}
	
	/**
	 * Joins the fragments with single spaces in a fixed order: select, from, join, where, group
	 * by, order by, limit. Empty fragments leave only extra spaces.
	 */
	private synchronized String getQueryString(boolean pSelectEager)
	{
		String origSelect = mSelect;
		String query = null;
		
		// For an eager load of an entity, the select becomes a comma-separated list of the
		// non-lazy columns, e.g. "SELECT id, title ".
		if(pSelectEager && view == null)
		{
			// Transform the light select into a full and not lazy Select
			StringBuffer buff = new StringBuffer();
			
			for(EntityColumnMetadata cmd : (Collection<EntityColumnMetadata>) entity.getColumns().values())
			{
				if(!cmd.isLazy())
				{
					if(buff.length() > 0)
						buff.append(", ");
					
					buff.append(cmd.getColumnName());
				}
			}
			
			mSelect = "SELECT " + buff.toString() + " ";
		}
		
		query = String.format("%s %s %s %s %s %s %s ", mSelect, mFrom, mJoin, mWhere, mGroupBy, mOrderBy, mLimit);
		
		// The stored select is restored so that the eager column list affects only this one query
		// string.
		mSelect = origSelect;
		
		return query;
	}	

	/**
	 * Behaves the same as where, so it adds AND only when a WHERE is already present.
	 */
	public synchronized Query and(String pFieldName)
	{	
		return where(pFieldName);
	}
	
	public synchronized Query between(Object pValue0, Object pValue1) {
		return addComparison(Comparison.Between, pValue0, pValue1);
	}	
	
	/**
	 * Delete from the table corresponding the metadata the current matching objects.
	 *
	 * @return the number of deleted rows
	 */
	public synchronized int delete() {
		// The clause comes from where/comparison calls alone; with none, the clause passed on is
		// empty and SQLiteDatabase.delete removes every row.
		SQLiteDatabase db = mEntityManager.getDatabase();
		int res;
		
		try 
		{
			db.beginTransaction();
			// SQLiteDatabase.delete takes the clause without its keyword, so the leading spaces
			// and WHERE are stripped.
			res = db.delete(entity.getTableName(), mWhere.replaceFirst("^\\s*WHERE", ""), null);
			db.setTransactionSuccessful();
		} 
		finally 
		{
			// If delete throws, endTransaction runs without setTransactionSuccessful, so the
			// transaction is rolled back.
			db.endTransaction();
		}	
		
		return res;
	}
	
	/**
	 * The check stops DISTINCT from being inserted twice; the replace relies on the select
	 * starting with "SELECT ".
	 */
	public synchronized Query distinct() {
		if(!mSelect.contains("DISTINCT"))
			mSelect = mSelect.replace("SELECT ", "SELECT DISTINCT ");
		
		return this;
	}
	
	/**
	 * The first call writes " GROUP BY col "; later calls append ", col". A null name is looked up
	 * as an empty string.
	 */
	public synchronized Query groupBy(String pFieldName) {
		pFieldName = (pFieldName == null ? "" : pFieldName);
		
		if(mGroupBy.contains("GROUP BY"))
			mGroupBy = SQLiteUtils.getStaticStringBuilder().append(mGroupBy).append(String.format(", %s", entity.getColumn(pFieldName).getColumnName())).toString();
		else
			mGroupBy = String.format(" GROUP BY %s ", entity.getColumn(pFieldName).getColumnName());
		
		return this;
	}
	
	public synchronized Query in(Object[] pValues) {
		return addComparison(Comparison.In, pValues);
	}
	
	public synchronized Query isEqualTo(Object pValue) {
		return addComparison(Comparison.IsEqualTo, pValue);
	}	
	
	public synchronized Query isGreaterThan(Object pValue) {
		return addComparison(Comparison.IsGreaterThan, pValue);
	}	
	
	public synchronized Query isGreaterThanOrEqualTo(Object pValue) {
		return addComparison(Comparison.IsGreaterThanOrEqualTo, pValue);
	}	
	
	public synchronized Query isLessThan(Object pValue) {
		return addComparison(Comparison.IsLessThan, pValue);
	}	
	
	public synchronized Query isLessThanOrEqualTo(Object pValue) {
		return addComparison(Comparison.IsLessThanOrEqualTo, pValue);
	}	
	
	public synchronized Query isNotEqualTo(Object pValue) {
		return addComparison(Comparison.IsNotEqualTo, pValue);
	}	
	
	/**
	 * The value is turned into a String first, so it is always quoted; like(5) writes '5'.
	 */
	public synchronized Query like(Object pValue)
	{
		return addComparison(Comparison.Like, pValue.toString());
	}
	
	public synchronized Query limit(final int pLimit) {
		mLimit = " LIMIT " + pLimit + " ";
		return this;
	}

	/**
	 * Writes "LIMIT a, b", which SQLite reads as offset a and count b. Like the one-argument form,
	 * it replaces any earlier limit.
	 */
	public synchronized Query limit(final int pLimitFrom, final int pLimitTo) {
		mLimit = " LIMIT " + pLimitFrom + ", " + pLimitTo + " ";
		return this;
	}	
	
	public List load() {
		return load(false);
	}

	/**
	 * Rows are mapped to the view class when a view was given, otherwise to the entity class.
	 */
	public List load(boolean pSelectEager) {
		return mEntityManager.executeRawQuery((view == null ? entity.getEntityClass() : view.getViewClass()), getQueryString(pSelectEager), pSelectEager);
	}
	
	/**
	 * The select is swapped for COUNT(*) only while the statement is compiled. It is restored
	 * before execution, and simpleQueryForLong reads the single count value.
	 */
	public synchronized long loadCount() {
		SQLiteDatabase db = mEntityManager.getDatabase();
		
		String origSelect = mSelect;
		mSelect = "SELECT COUNT(*) ";								  
		
		SQLiteStatement statement = db.compileStatement(getQueryString(false));
		mSelect = origSelect;
		long result = statement.simpleQueryForLong();
		statement.close();
		
		return result;
	}
	
	/**
	 * Forces LIMIT 1 for this call and then restores the earlier limit. Returns null when no row
	 * matches.
	 */
	public synchronized Object loadSingle() {
		String origLimit = mLimit; 
		
		limit(1);
		List list = load();
		
		mLimit = origLimit;
		
		return list.size() > 0 ? list.get(0) : null;
	}
	
	public synchronized Query notBetween(Object pValue0, Object pValue1) {
		return addComparison(Comparison.NotBetween, pValue0, pValue1);
	}
	
	public synchronized Query notIn(List pValues) {
		return addComparison(Comparison.NotIn, pValues.toArray());
	}		
	
	public synchronized Query notIn(Object... pValues) {
		return addComparison(Comparison.NotIn, pValues);
	}
	
	public synchronized Query notLike(Object pValue) {
		return addComparison(Comparison.NotLike, pValue);
	}	
	
	/**
	 * Starts the clause with WHERE if none has been written yet; otherwise it joins with OR.
	 */
	public synchronized Query or(String pFieldName) {
		String op = mWhere.contains("WHERE") ? " OR " : " WHERE ";
		mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("%s %s ", op, entity.getColumn(pFieldName).getColumnName())).toString();
		return this;
	}	

	/**
	 * Blank or null input gives "", which leaves the sort direction to SQLite. Input is trimmed
	 * and upper-cased, so " desc " becomes DESC; any other word throws.
	 */
	private static String toSortDirection(String pOrder) {
		if(pOrder == null || pOrder.trim().length() == 0)
			return "";
		
		String order = pOrder.trim().toUpperCase(Locale.US);
		if(order.equals("ASC") || order.equals("DESC"))
			return order;
		
		throw new MojormException(String.format("Sort order %s is not supported. Use ASC or DESC.", pOrder));
	}

	/**
	 * The first call writes " ORDER BY col DIR "; later calls append ", col DIR". Field names go
	 * through entity metadata.
	 */
	public synchronized Query orderBy(String pFieldName, String pOrder) {
		pFieldName = (pFieldName == null ? "" : pFieldName);
		pOrder = toSortDirection(pOrder);
		
		if(mOrderBy.contains("ORDER BY"))
			mOrderBy = SQLiteUtils.getStaticStringBuilder().append(mOrderBy).append(String.format(", %s %s ", entity.getColumn(pFieldName).getColumnName(), pOrder)).toString();
		else
			mOrderBy = String.format(" ORDER BY %s %s ", entity.getColumn(pFieldName).getColumnName(), pOrder);
		
		return this;	
	}

	/**
	 * pValues holds pairs of column name and value, e.g. update("title", "x", "count", 3) sets two
	 * columns. With an odd count, reading the last value runs past the array and throws before the
	 * database is touched.
	 */
	public synchronized int update(Object... pValues) {
		if(entity == null)
			throw new MojormException("Query.update() is not supported for views. Please use for entities only.");
		
		SQLiteDatabase db = mEntityManager.getDatabase();
		ContentValues newValues = new ContentValues();
		
		// pValues holds alternating field name / value pairs
		int i = 0;
		while(i < pValues.length)
		{
			String key = "" + pValues[i];
			i+=1;
			Object value = pValues[i];
			
			SQLiteUtils.putColumnDataToContentValues(newValues , entity.getColumn(key), value);
			
			i+=1;
		}	

		try 
		{
			db.beginTransaction();
			// Uses the same WHERE stripping as delete, so with no conditions every row is updated.
			int res = db.update(entity.getTableName(), newValues, mWhere.replaceFirst("^\\s*WHERE", ""), null);
			db.setTransactionSuccessful();
			return res;
		} 
		finally 
		{
			db.endTransaction();
		}	
		
	}

	/**
	 * Adds WHERE on the first condition and AND after it.
	 */
	public synchronized Query where(String pFieldName) {
		String op = mWhere.contains("WHERE") ? " AND " : " WHERE ";
		mWhere = SQLiteUtils.getStaticStringBuilder().append(mWhere).append(String.format("%s %s ", op, (entity.getColumn(pFieldName)).getColumnName())).toString();
		return this;
	}	
}
