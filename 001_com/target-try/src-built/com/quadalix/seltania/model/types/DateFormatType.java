package com.quadalix.seltania.model.types;

public enum DateFormatType {
    FRIENDLY,
    DESCRIPTIVE,
    DESCRIPTIVE_COUNTDOWN,
    LONG,
    LONG_EXACT_DATE,
    LONG_WITH_TIME,
    SHORT,
    SHORT_NO_TIME,
    TASK_LIST;

    /**
     * Explicit codes that match the declaration order; the final return 0 only satisfies the
     * compiler, because every constant is handled.
     */
    public int toInteger() {
        switch (this) {
            case FRIENDLY:
                return 0;
            case DESCRIPTIVE:
                return 1;
            case DESCRIPTIVE_COUNTDOWN:
                return 2;
            case LONG:
                return 3;
            case LONG_EXACT_DATE:
                return 4;
            case LONG_WITH_TIME:
                return 5;
            case SHORT:
                return 6;
            case SHORT_NO_TIME:
                return 7;
            case TASK_LIST:
                return 8;
        }
        return 0;
    }
}
