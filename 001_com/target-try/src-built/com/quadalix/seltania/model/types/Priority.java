package com.quadalix.seltania.model.types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Ordered ascending, so a larger value means a higher priority.
 */
@IntDef({Priority.NONE, Priority.LOW, Priority.MEDIUM, Priority.HIGH})
@Retention(RetentionPolicy.SOURCE)
public @interface Priority {
    int NONE = 0;
    int LOW = 1;
    int MEDIUM = 2;
    int HIGH = 3;
}
