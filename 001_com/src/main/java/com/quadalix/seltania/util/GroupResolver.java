/*
 * Maps an item to the TaskPartition GroupedCollection groups it under.
 */
package com.quadalix.seltania.util;

import com.quadalix.seltania.widgets.task.TasksListAdapter;

public interface GroupResolver {
    public TasksListAdapter.TaskPartition resolvePartition(Object item);
}
