/*
 * Four priority levels whose codes 0 to 3 equal their ordinals, with both directions written out
 * as switches. Here fromIntegerValue is static, unlike in ActionType, and any value outside 0 to
 * 3, such as 5 or -1, yields P0.
 */
package com.quadalix.seltania.model.entity;

public enum Priority {
    P0,
    P1,
    P2,
    P3;

    public static Priority fromIntegerValue(int intPriority) {
        Priority priority = P0;
        switch (intPriority) {
            case 0: priority = P0; break;
            case 1: priority = P1; break;
            case 2: priority = P2; break;
            case 3: priority = P3; break;
        }
        return priority;
    }

    public int toIntegerValue() {
        int priority = 0;
        switch (this) {
            case P0: priority = 0; break;
            case P1: priority = 1; break;
            case P2: priority = 2; break;
            case P3: priority = 3; break;
        }
        return priority;
    }
}
