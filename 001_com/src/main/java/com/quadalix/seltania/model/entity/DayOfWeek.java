/*
 * Maps each weekday to a single-bit flag, MON as 64 down to SUN as 1, the same values as the
 * weekday constants in RecurrenceType. Days can therefore be OR-ed into one mask: MON|FRI = 64+4 =
 * 68.
 */
package com.quadalix.seltania.model.entity;

public enum DayOfWeek {
    MON,
    TUE,
    WED,
    THU,
    FRI,
    SAT,
    SUN;

    public int toIntegerValue() {
        switch (this) {
            case MON: return 64;
            case TUE: return 32;
            case WED: return 16;
            case THU: return 8;
            case FRI: return 4;
            case SAT: return 2;
            case SUN: return 1;
        }
        // Never reached, since every constant returns inside the switch; Java still requires a
        // return after a switch over an enum.
        return 64;
    }
}
