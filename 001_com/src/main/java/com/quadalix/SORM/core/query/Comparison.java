/*
 * Holds SQL comparison operators as string constants. Query passes them to its addComparison
 * overloads, which write each one after a column name and before its formatted operand in the
 * WHERE text.
 */
package com.quadalix.SORM.core.query;

public final class Comparison {

  public static String Between = "BETWEEN";
  public static String In = "IN";
  public static String Is = "IS";
  public static String IsEqualTo = "=";
  public static String IsGreaterThan = ">";
  public static String IsGreaterThanOrEqualTo = ">=";
  public static String IsLessThan = "<";
  public static String IsLessThanOrEqualTo = "<=";
  public static String IsNot = "IS NOT";
  public static String IsNotEqualTo = "!=";
  public static String Like = "LIKE";
  public static String NotBetween = "NOT BETWEEN";
  public static String NotIn = "NOT IN";
  public static String NotLike = "NOT LIKE";

}
