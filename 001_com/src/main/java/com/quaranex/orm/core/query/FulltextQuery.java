package com.quaranex.orm.core.query;

import android.database.Cursor;

import com.quaranex.orm.EntityManager;
import com.quaranex.orm.MojormException;
import com.quaranex.orm.core.log.LoggingUtils;
import com.quaranex.orm.core.meta.EntityColumnMetadata;
import com.quaranex.orm.core.meta.EntityMetadata;
import com.quaranex.orm.core.meta.ViewMetadata;
import com.quaranex.orm.core.sqlite.SQLiteUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 
 * Provides a way to make fulltext queries on the FTS tables.
 * Usage is similar to that of classical Query(). Results are returned
 * as Entity(ies) object(s), or as view objects when a view is given.
 *
 */
public class FulltextQuery {

	/** The entity manager. */
	private EntityManager entityManager;
	
	/** The view. */
	private ViewMetadata view;
	
	/** The entity. */
	private EntityMetadata entity;
	
	/** The fulltext terms. */
	private List<FulltextTerm> terms = new ArrayList<>();
	
	/**
	 * Instantiates a new fulltext query.
	 *
	 * @param pEntityManager the entity manager
	 * @param pEntity the entity
	 * @param pView the view
	 */
	public FulltextQuery(EntityManager pEntityManager, EntityMetadata pEntity, ViewMetadata pView) {
		entityManager = pEntityManager;
		view = pView;
		entity = pEntity;
	}
	
	/**
	 * Generate fulltext search query logical part.
	 *
	 * @return the string
	 */
	private synchronized String generateFulltextSearchQueryLogicalPart() {
		// Builds the shared "FROM FTS_<table> WHERE ..." tail used by both load() and loadCount().
		// Terms are emitted in insertion order, and each term's comparison joins it to the next
		// term, not to the previous one.
		StringBuilder sbd = SQLiteUtils.getStaticStringBuilder();
		sbd.append("FROM ")
			.append("FTS_")
			.append(entity.getTableName())
			.append(" WHERE ");
		
		for(FulltextTerm term : terms) {
			sbd.append(term.getFullTextColumn())
				.append(" MATCH '")
				.append(term.getTerm().replaceAll("'", "''"))
				.append("' ");
			
			// The last term's comparison is never written, so a query never ends with a dangling
			// AND or OR. indexOf returns the first equal element, so this relies on each
			// FulltextTerm being a distinct object, which holds because terms never overrides
			// equals.
			if(terms.indexOf(term) != terms.size() - 1)
				sbd.append(term.getComparison().name()).append(" ");
		}
		
		return sbd.toString();
	}
	
	/**
	 * Adds the term and will be looked up in the "abstract" fulltext column.
	 *
	 * @param pTerm the term
	 * @return the fulltext query
	 */
	protected FulltextQuery addTerm(String pTerm) {
		return addTerm("abstract", pTerm);
	}	
	
	/**
	 * Adds the term also specifying in which fulltext indexed field.
	 * 
	 * @param pTextColumn
	 *            the text column
	 * 
	 * @param pTerm
	 *            the term
	 * @return the fulltext query
	 */
	protected FulltextQuery addTerm(final String pTextColumn, String pTerm) {
		// Terms are lowercased before they are stored, so every MATCH literal is built in lower
		// case.
		pTerm = pTerm.toLowerCase();
	
		// we verify that it is parts of annotations/metadata
		for(EntityColumnMetadata column : (Collection<EntityColumnMetadata>) entity.getFulltextIndexedColumns().values()) {
			// Only columns that are flagged as fulltext indexed are accepted, even if they appear
			// in getFulltextIndexedColumns().
			if(!column.isFulltextIndexed())
				continue;
			
			String fullTextIndexFieldName = column.getFulltextIndexFieldName();
			// The column name is matched without regard to case, but the stored term keeps the
			// metadata spelling, so the generated SQL always uses the declared name.
			if(pTextColumn.equalsIgnoreCase(fullTextIndexFieldName)) {
				terms.add(new FulltextTerm(fullTextIndexFieldName, pTerm, FulltextComparison.AND));
				return this;
			}
		}		
	
		// Reached only when no indexed column matches the name. Nothing is added to the term list
		// in that case.
		throw new MojormException(String.format("Field %s does not appear in fulltext index. Did you define it in @FulltextIndexed annotation ?", pTextColumn));
	}

	/**
	 * And will be looked up in the "abstract" fulltext column.
	 *
	 * @param pTerm the term
	 * @return the fulltext query
	 */
	public FulltextQuery and(String pTerm) {
		return and("abstract", pTerm);
	}
	
	/**
	 * And the field should be a fulltext indexed field, which is
	 * defined in the metadata through the @FulltextIndexedAnnotation.
	 *
	 * @param pTermTextColumn the term text column
	 * @param pTerm the term
	 * @return the fulltext query
	 */
	public FulltextQuery and(String pTermTextColumn, String pTerm) {
		// The previous term's comparison is set here, before the new term is added, because a
		// term's comparison links it to the term that follows it.
		if(terms.size() > 0) 
			terms.get(terms.size() - 1).setComparison(FulltextComparison.AND);
	
		addTerm(pTermTextColumn, pTerm);
	
		return this;
	}
	
	/**
	 * Execute the fulltext query and return some full Entity(ies) objects.
	 *
	 * @param pSelectEager the select eager
	 * @return the list
	 */
	public synchronized List load(boolean pSelectEager) {
		// The outer query filters by primary key against the FTS docid values. This assumes the
		// FTS row's docid equals the entity's primary key.
		String logicalPart = generateFulltextSearchQueryLogicalPart();
		StringBuilder sbd = SQLiteUtils.getStaticStringBuilder();
		
		// Sometimes we may need to query against FTS indexes and we don't return
		// full EntityBase-descendant objects as a result, but rather a joined view
		// version of this object.
		
		if(view == null)
			sbd.append("SELECT * ");
		else 
			sbd.append("SELECT ").append(SQLiteUtils.buildSqlFieldsListFromView(view)).append(" ");
			
		sbd.append("FROM ")
			.append(entity.getTableName())
			.append(" WHERE ");
		
		sbd.append(entity.getPrimaryKey().getColumnName()).append(" IN (");
		sbd.append(" SELECT ").append("docid").append(" ");
		sbd.append(logicalPart);
		sbd.append(");");
				
		LoggingUtils.i(sbd.toString());
		
		// The result type is the view class when a view was given, and the entity class otherwise.
		// It must match the columns chosen in the SELECT above.
		return entityManager.executeRawQuery((view == null ? entity.getEntityClass() : view.getViewClass()), sbd.toString(), pSelectEager);
	}
	
	/**
	 * Execute the fulltext query but only return the count of results.
	 *
	 * @return the count of results for the full text search
	 */
	public synchronized long loadCount() {
		// Counts rows in the FTS table directly, with no join to the entity table. The result is
		// the same even when a view is set.
		String logicalPart = generateFulltextSearchQueryLogicalPart();
		StringBuilder sbd = SQLiteUtils.getStaticStringBuilder();
		
		// Only select count(*) has we are only interested in getting the result count.
		sbd.append("SELECT COUNT(*) ");								  				
		sbd.append(logicalPart);
		sbd.append(";");

		LoggingUtils.i(sbd.toString());
		
		Cursor cursor = entityManager.getDatabase().rawQuery(sbd.toString(), null);
		
		long res = 0;
		// Returns 0 when the cursor has no rows.
		if (cursor.moveToFirst()) 
			res = cursor.getLong(0);
		
		cursor.close();	
		
		return res;
	}	
		
	/**
	 * Or will be looked up in the "abstract" fulltext column.
	 *
	 * @param pTerm the term
	 * @return the fulltext query
	 */
	public FulltextQuery or(String pTerm) {
		return or("abstract", pTerm);
	}
	
	/**
	 * Or the field should be a fulltext indexed field, which is
	 * defined in the metadata through the @FulltextIndexedAnnotation.
	 *
	 * @param pTermTextColumn the term text column
	 * @param pTerm the term
	 * @return the fulltext query
	 */
	public FulltextQuery or(String pTermTextColumn, String pTerm) {
		// This mirrors and(String, String): the previous term is switched to OR so that it joins
		// to the term being added now.
		if(terms.size() > 0) 
			terms.get(terms.size() - 1).setComparison(FulltextComparison.OR);
	
		addTerm(pTermTextColumn, pTerm);
	
		return this;
	}
	
	/**
	 * Simple shortcut alias to and(String).
	 *
	 * @param pTerm the term
	 * @return the fulltext query
	 */
	public FulltextQuery where(String pTerm) {
		return where("abstract", pTerm);
	}
	
	/**
	 * Simple shortcut alias to and(String, String).
	 *
	 * @param pTermTextColumn the term text column
	 * @param pTerm the term
	 * @return the fulltext query
	 */
	public FulltextQuery where(final String pTermTextColumn, String pTerm) {
		return and(pTermTextColumn, pTerm);
	}	
}
