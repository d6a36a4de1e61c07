/*
 * Maps the priority codes -1 to 3 to five constants and back. Code -1 is NEGATIVE, so getCode can
 * return a negative number.
 */
package com.quadalix.seltania.sync.toodledo.v2.model;

public enum ToodledoTaskPriority {

  NEGATIVE,
  LOW,
  MEDIUM,
  HIGH,
  TOP;

  public static ToodledoTaskPriority fromCode(int code) {
    switch (code) {
      case -1:
        return NEGATIVE;
      case 0:
        return LOW;
      case 1:
        return MEDIUM;
      case 2:
        return HIGH;
      case 3:
        return TOP;
    }

    // Codes outside -1 to 3, such as 4 or -2, throw IllegalArgumentException.
    throw new IllegalArgumentException(
        "Priority code must be within range -1...3 but was " + code);
  }

  public int getCode() {
    switch (this) {
      case NEGATIVE:
        return -1;
      case LOW:
        return 0;
      case MEDIUM:
        return 1;
      case HIGH:
        return 2;
      case TOP:
        return 3;
    }

    return 0;
  }
}
