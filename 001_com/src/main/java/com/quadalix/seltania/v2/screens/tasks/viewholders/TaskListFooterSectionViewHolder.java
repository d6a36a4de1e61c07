/*
 * Holds a footer-section row for the draggable task list; it binds no data and sets no listeners,
 * and the parent-taking constructor inflates the row without attaching it.
 */
package com.quadalix.seltania.v2.screens.tasks.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadalix.seltania.R;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

public class TaskListFooterSectionViewHolder extends AbstractDraggableItemViewHolder {
  public TaskListFooterSectionViewHolder(ViewGroup parent) {
    this(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_task_list_footer_section,
            parent,
            false));
  }

  public TaskListFooterSectionViewHolder(View itemView) {
    super(itemView);
  }

}
