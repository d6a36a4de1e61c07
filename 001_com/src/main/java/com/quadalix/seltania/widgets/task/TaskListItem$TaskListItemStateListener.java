/*
 * Callbacks a TaskListItem row raises to its owner: highlight and selection changes, taps on the
 * priority, completion, notes and image controls, long press and plain item click.
 */
package com.quadalix.seltania.widgets.task;

public interface TaskListItem$TaskListItemStateListener {

  void onHighlightChanged(TaskListItem taskItem);

  void onSelectionChanged(TaskListItem taskItem, boolean selected);

  void onPriorityClicked(TaskListItem taskItem);

  void onCompletionToggled(TaskListItem taskItem, boolean completed);

  void onNotesClicked(TaskListItem taskItem);

  void onImageClicked(TaskListItem taskItem);

  void onLongPress(TaskListItem taskItem);

  void onItemClicked(TaskListItem taskItem);
}
