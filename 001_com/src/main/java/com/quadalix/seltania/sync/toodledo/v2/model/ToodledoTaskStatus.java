/*
 * Maps the task status codes 0 to 10 to eleven constants in declaration order and back again. Each
 * code therefore equals the constant's position; for example, SOMEDAY is 8.
 */
package com.quadalix.seltania.sync.toodledo.v2.model;

public enum ToodledoTaskStatus {

  NONE,
  NEXT_ACTION,
  ACTIVE,
  PLANNING,
  DELEGATED,
  WAITING,
  HOLD,
  POSTPONED,
  SOMEDAY,
  CANCELLED,
  REFERENCE;

  /**
   * Any code outside 0 to 10, such as 11 or -1, throws IllegalArgumentException, which
   * ToodledoTask's JSON constructor passes on.
   */
  public static ToodledoTaskStatus fromCode(int code) {
    switch (code) {
      case 0:
        return NONE;
      case 1:
        return NEXT_ACTION;
      case 2:
        return ACTIVE;
      case 3:
        return PLANNING;
      case 4:
        return DELEGATED;
      case 5:
        return WAITING;
      case 6:
        return HOLD;
      case 7:
        return POSTPONED;
      case 8:
        return SOMEDAY;
      case 9:
        return CANCELLED;
      case 10:
        return REFERENCE;
    }

    throw new IllegalArgumentException(
        "Task status code must be within range 0...10 but was " + code);
  }

  /**
   * The codes are spelled out case by case rather than taken from ordinal(), so reordering the
   * constants would not change them.
   */
  public int getCode() {
    switch (this) {
      case NONE:
        return 0;
      case NEXT_ACTION:
        return 1;
      case ACTIVE:
        return 2;
      case PLANNING:
        return 3;
      case DELEGATED:
        return 4;
      case WAITING:
        return 5;
      case HOLD:
        return 6;
      case POSTPONED:
        return 7;
      case SOMEDAY:
        return 8;
      case CANCELLED:
        return 9;
      case REFERENCE:
        return 10;
    }

    // Fallback the compiler requires; each constant returns above.
    return 0;
  }
}
