package com.quadalix.seltania.model.types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Coarse reason for refreshing the lists, not the same set as TaskListRefreshReason.
 */
@IntDef({ListRefreshReason.DATA_CHANGED, ListRefreshReason.REQUIRES_FULL_RELOAD})
@Retention(RetentionPolicy.SOURCE)
public @interface ListRefreshReason {
    int DATA_CHANGED = 0;
    int REQUIRES_FULL_RELOAD = 1;
}
