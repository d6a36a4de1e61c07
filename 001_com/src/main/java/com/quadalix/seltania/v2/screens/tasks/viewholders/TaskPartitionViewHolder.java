/*
 * Binds a section header row in the task list, showing the section title and a task counter, and
 * reports header taps by adapter position to an optional listener. The adapter calls bind for the
 * data and can call setEnabledState separately to make the row clickable again.
 */
package com.quadalix.seltania.v2.screens.tasks.viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.loading.TaskListSection;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

public class TaskPartitionViewHolder extends AbstractDraggableItemViewHolder {
  public interface TaskPartitionViewListener {
    /**
     * Receives the adapter position at tap time, which can be RecyclerView.NO_POSITION if the row
     * is no longer bound.
     */
    void onPartitionClick(int position);
  }

  private Context context;
  private TextView titleText;
  private TextView counterText;
  private TaskPartitionViewListener viewListener;

  public TaskPartitionViewHolder(ViewGroup parent) {
    super(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_task_list_partition,
                                                           parent,
                                                           false));
    context = parent.getContext();
    titleText = itemView.findViewById(R.id.taskPartitionTitle);
    counterText = itemView.findViewById(R.id.taskPartitionTaskCounter);
    // The position is read when the tap happens rather than stored at bind time, so moves in the
    // list are reflected.
    itemView.setOnClickListener(v -> {
      if (viewListener != null)
        viewListener.onPartitionClick(getAdapterPosition());
    });
  }

  public void setViewListener(TaskPartitionViewListener viewListener) {
    this.viewListener = viewListener;
  }

  public void setEnabledState(boolean enabled) {
    itemView.setEnabled(enabled);
  }

  public void bind(TaskListSection taskListSection, int totalCount, boolean isCurrentListSection) {
    // Each bind disables the row; it stays disabled until setEnabledState(true) is called.
    itemView.setEnabled(false);
    // A null section shows an empty title and leaves the counter text and the title color as they
    // were.
    if (taskListSection == null) {
      titleText.setText("");
    } else {
      // Overdue sections get the overdue color only when the show-in-red setting is on; every
      // other case resets the section color, because recycled rows may still carry the red.
      if (taskListSection.getListSectiontype() == TaskListSection.ListSectiontype.ListSectionTypeIsOverdue &&
          A2DOApplication.getSettings().isShowInRed())
        titleText.setTextColor(context.getResources().getColor(R.color.v2_taskslist_task_overdue));
      else
        titleText.setTextColor(context.getResources().getColor(R.color.v2_taskslist_section_text));
      titleText.setText(TextUtils.isEmpty(taskListSection.getSectionTitle()) ? "" : taskListSection.getSectionTitle());
      // The counter appears only for two or more tasks: 5 shows "5", while 1 or 0 shows an empty
      // string.
      counterText.setText(taskListSection.getTotalTasks() >= 2 ? String.valueOf(taskListSection.getTotalTasks()) : "");
    }
  }
}
