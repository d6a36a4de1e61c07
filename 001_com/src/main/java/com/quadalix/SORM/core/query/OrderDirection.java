/*
 * Sort keywords passed verbatim as the sortType argument of Query.orderBy.
 */
package com.quadalix.SORM.core.query;

public final class OrderDirection {

  public static String Ascending = "ASC";
  public static String Descending = "DESC";
  public static String Random = "RANDOM()";

}
