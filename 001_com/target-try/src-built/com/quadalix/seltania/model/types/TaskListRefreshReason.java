package com.quadalix.seltania.model.types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stored in TaskLoadingDataset.reason to say why a task list reload happened.
 */
@IntDef({TaskListRefreshReason.NEW_LIST_SELECTION, TaskListRefreshReason.DATA_CHANGED, TaskListRefreshReason.SEARCH_PERFORMED, TaskListRefreshReason.RETURN_FROM_PROJECT_VIEW, TaskListRefreshReason.PRIVACY})
@Retention(RetentionPolicy.SOURCE)
public @interface TaskListRefreshReason {
    int NEW_LIST_SELECTION = 0;
    int DATA_CHANGED = 1;
    int SEARCH_PERFORMED = 2;
    int RETURN_FROM_PROJECT_VIEW = 3;
    int PRIVACY = 4;
}
