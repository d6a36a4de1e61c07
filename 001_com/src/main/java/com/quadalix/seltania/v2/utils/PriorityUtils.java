package com.quadalix.seltania.v2.utils;

import com.quadalix.seltania.model.types.Priority;

/**
 * Priorities as the synced task dictionaries carry them: the levels NONE to HIGH as 0 to 3; a value
 * out of that range is read as no priority.
 */
public class PriorityUtils {

    public static int toSyncPriority(@Priority int priority) {
        return fromSyncValue(priority);
    }

    @Priority
    public static int fromSyncValue(int syncValue) {
        return (syncValue >= Priority.NONE && syncValue <= Priority.HIGH) ? syncValue : Priority.NONE;
    }
}
