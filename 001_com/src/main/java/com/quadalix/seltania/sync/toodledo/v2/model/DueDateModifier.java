/*
 * Maps the integer due-date modifier codes 0 to 3 to the enum constants and back.
 */
package com.quadalix.seltania.sync.toodledo.v2.model;

public enum DueDateModifier {

  DUE_BY,
  DUE_ON,
  DUE_AFTER,
  OPTIONALLY;

  public static DueDateModifier fromCode(int code) {
    switch (code) {
      case 0:
        return DUE_BY;
      case 1:
        return DUE_ON;
      case 2:
        return DUE_AFTER;
      case 3:
        return OPTIONALLY;
    }

    // Any code outside 0 to 3, such as 4 or -1, ends here with IllegalArgumentException.
    throw new IllegalArgumentException(
        "Due date modifier must be within range 0...3 but was "
            + code);
  }

  public int getCode() {
    switch (this) {
      case DUE_BY:
        return 0;
      case DUE_ON:
        return 1;
      case DUE_AFTER:
        return 2;
      case OPTIONALLY:
        return 3;
    }

    // Never reached for the four constants; Java needs a return after a switch over an enum.
    return 3;
  }

}
