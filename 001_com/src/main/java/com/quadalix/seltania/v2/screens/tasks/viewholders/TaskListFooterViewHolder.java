/*
 * Builds and binds the task list's footer row, which holds a show-more button, a scheduled toggle
 * label and a paused toggle label. The constructor finds the views and forwards their taps to an
 * optional TaskListFooterViewListener. bind() sets each control's visibility from its arguments
 * and sets the label text from the application's settings for showing scheduled and paused tasks.
 * The separator appears only when both labels are visible.
 */
package com.quadalix.seltania.v2.screens.tasks.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

public class TaskListFooterViewHolder extends AbstractDraggableItemViewHolder {
  /**
   * Tap callbacks for the footer; each tap checks for null first, so nothing happens until
   * setViewListener is called.
   */
  public interface  TaskListFooterViewListener {
    void onShowMoreClick();
    void onScheduledClick();
    void onPausedClick();
  }

  View footerRoot;
  AppCompatButton showMoreButton;
  TextView pausedText;
  TextView scheduledText;
  View separator;

  private boolean scheduledVisible;
  private int totalTaskCount;
  private boolean pausedVisible;
  private int pausedTaskCount;
  private boolean moreVisible;

  Context context;
  private TaskListFooterViewListener viewListener;

  /**
   * Inflates the row without attaching it to the parent, as RecyclerView requires.
   */
  public TaskListFooterViewHolder(ViewGroup parent) {
    this(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_task_list_footer,
                                                          parent,
                                                          false));
  }

  public void setViewListener(TaskListFooterViewListener viewListener) {
    this.viewListener = viewListener;
  }

  public TaskListFooterViewHolder(View itemView) {
    super(itemView);
    this.context = itemView.getContext();
    footerRoot = itemView.findViewById(R.id.footerRoot);
    showMoreButton = itemView.findViewById(R.id.btnShowMore);
    pausedText = itemView.findViewById(R.id.txtPaused);
    scheduledText = itemView.findViewById(R.id.txtScheduled);
    separator = itemView.findViewById(R.id.separator);

    scheduledText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (viewListener != null)
          viewListener.onScheduledClick();
      }
    });

    pausedText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (viewListener != null)
          viewListener.onPausedClick();
      }
    });

    showMoreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (viewListener != null)
          viewListener.onShowMoreClick();
      }
    });
  }

  /**
   * Stores the arguments and then applies them. The label text comes from the global settings
   * rather than from the arguments, so it follows the settings' current values each time the row
   * is bound.
   */
  public void bind (boolean scheduledVisible, int totalTasks, boolean pausedVisible, int totalPausedTasks, boolean moreVisible) {
    this.scheduledVisible = scheduledVisible;
    this.totalTaskCount = totalTasks;
    this.pausedVisible = pausedVisible;
    this.pausedTaskCount = totalPausedTasks;
    this.moreVisible = moreVisible;

    pausedText.setVisibility(this.pausedVisible ? View.VISIBLE : View.GONE);
    scheduledText.setVisibility(this.scheduledVisible ? View.VISIBLE : View.GONE);
    showMoreButton.setVisibility(this.moreVisible ? View.VISIBLE : View.GONE);

    // A separator is needed only when both labels are visible; with one or none it is removed from
    // layout.
    if (this.pausedVisible && this.scheduledVisible)
      separator.setVisibility(View.VISIBLE);
    else
      separator.setVisibility(View.GONE);

    // The label names the opposite of the current setting: hide when scheduled tasks are shown,
    // show when they are hidden.
    if (A2DOApplication.getSettings().isShouldShowScheduledTasks())
      scheduledText.setText(R.string.hide_scheduled);
    else
      scheduledText.setText(R.string.show_scheduled);

    // While paused tasks are hidden, a count above 1 uses the formatted plural (for example 3
    // gives the tasks-paused string with 3), and any count of 1 or less uses the single-task
    // string. While they are shown, the label offers to hide them.
    if (!A2DOApplication.getSettings().isShouldShowPausedTasks())
      if (pausedTaskCount > 1)
        pausedText.setText(context.getString(R.string.tasks_paused, pausedTaskCount));
      else
        pausedText.setText(R.string.one_task_paused);
    else
      pausedText.setText(R.string.hide_paused_tasks);
  }

}
