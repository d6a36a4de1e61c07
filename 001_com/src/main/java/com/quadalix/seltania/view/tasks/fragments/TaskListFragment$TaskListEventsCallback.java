/*
 * Callback a list host implements to hear which task the user selected.
 */
package com.quadalix.seltania.view.tasks.fragments;

import com.quadalix.seltania.model.entity.Task;

public interface TaskListFragment$TaskListEventsCallback {
    public void	onTaskSelected(final Task task);
}
