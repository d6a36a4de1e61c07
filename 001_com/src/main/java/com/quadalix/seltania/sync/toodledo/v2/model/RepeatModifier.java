/*
 * Converts the repeat-from codes 0 and 1 to the two constants and back; any other code makes
 * fromCode throw IllegalArgumentException.
 */
package com.quadalix.seltania.sync.toodledo.v2.model;

public enum RepeatModifier {

  FROM_DUE_DATE,
  FROM_COMPLETION_DATE;

  public static RepeatModifier fromCode(int code) {
    switch (code) {
      case 0:
        return FROM_DUE_DATE;
      case 1:
        return FROM_COMPLETION_DATE;
    }

    throw new IllegalArgumentException(
        "repeat modifier code must be either 0 or 1 but was " + code);
  }

  public int getCode() {
    switch (this) {
      case FROM_DUE_DATE:
        return 0;
      case FROM_COMPLETION_DATE:
        return 1;
    }

    // Needed for compilation; both constants return inside the switch.
    return 0;
  }
}
