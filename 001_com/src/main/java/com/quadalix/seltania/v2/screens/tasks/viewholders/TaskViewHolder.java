/*
 * Wraps a task row whose root view may be a TaskViewContent, and hands that content the selection
 * listener and the indent-line flag when the holder is built. TaskViewSelectionListener is how the
 * row asks whether selection mode is on and reports selection changes, taps and long taps.
 */
package com.quadalix.seltania.v2.screens.tasks.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

public class TaskViewHolder extends AbstractDraggableItemViewHolder {

  public static interface TaskViewSelectionListener {
    boolean isSelectionMode();
    void onSelectionChanged(Task task, boolean selected, int position);
    void onTaskClick(Task task);
    void onTaskLongClick(Task task);
  }

  /**
   * Returns null when the row's root view is not a TaskViewContent, so callers must check before
   * using it.
   */
  public TaskViewContent getContent() {
    if (itemView instanceof TaskViewContent)
      return (TaskViewContent) itemView;
    return null;
  }

  public TaskViewHolder(ViewGroup parent, TaskViewSelectionListener selectionModeListener) {
    // Rows inflated here always start with indent lines turned off.
    this(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_task_list_row, parent, false), selectionModeListener, false);
  }

  public TaskViewHolder(View itemView, TaskViewSelectionListener selectionModeListener, boolean showIndentLines) {
    super(itemView);

    // Initialization is skipped when the root view is not a TaskViewContent.
    if (getContent() != null)
      getContent().initialize(selectionModeListener, showIndentLines);
  }

}
