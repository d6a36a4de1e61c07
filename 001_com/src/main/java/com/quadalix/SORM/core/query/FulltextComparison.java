/*
 * Enumerates the two logical joins, AND and OR, as constants.
 */
package com.quadalix.SORM.core.query;

public enum FulltextComparison {
  AND,
  OR
}
