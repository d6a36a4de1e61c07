package com.quaranex.orm.core.query;

/**
 * A single MATCH clause: the FTS column, the term, and the operator that joins it to the next
 * term. The comparison defaults to AND, but the constructor always overwrites it.
 */
public class FulltextTerm {
	
	/** The term. */
	private String term;
	
	/** The comparison. */
	private FulltextComparison comparison = FulltextComparison.AND;
	
	/** The full text column. */
	private String fullTextColumn;
	
	/**
	 * Instantiates a new fulltext term.
	 * 
	 * @param pFullTextColumn the full text column
	 * @param pTerm the term
	 * @param pComparison the comparison
	 */
	public FulltextTerm(String pFullTextColumn, String pTerm, FulltextComparison pComparison) {
		fullTextColumn = pFullTextColumn;
		term = pTerm;
		comparison = pComparison;
	}
	
	/**
	 * Gets the comparison.
	 * 
	 * @return the comparison
	 */
	public FulltextComparison getComparison() {
		return comparison;
	}
	
	/**
	 * Gets the full text column.
	 * 
	 * @return the full text column
	 */
	public String getFullTextColumn() {
		return fullTextColumn;
	}

	/**
	 * Gets the term.
	 * 
	 * @return the term
	 */
	public String getTerm() {
		return term;
	}
	
	/**
	 * Sets the comparison.
	 * 
	 * @param pComparison the new comparison
	 */
	public void setComparison(FulltextComparison pComparison) {
		// FulltextQuery changes this on the most recent term when the next term is added with or()
		// or and().
		comparison = pComparison;
	}
	
	/**
	 * Sets the full text column.
	 * 
	 * @param pFullTextColumn the new full text column
	 */
	public void setFullTextColumn(String pFullTextColumn) {
		fullTextColumn = pFullTextColumn;
	}
	
	/**
	 * Sets the term.
	 * 
	 * @param pTerm the new term
	 */
	public void setTerm(String pTerm) {
		term = pTerm;
	}	
}
