/*
 * Shows a task as a one-line title row with a type icon and a short date label, and reports row
 * taps to a TitleEventsListener. setTask stores the task and immediately redraws through
 * updateViews. The listener is used only from onClick, for taps on the linkRow child. The date
 * label prefers the due date, falls back to the start date, and hides itself when both are empty.
 */
package com.quadalix.seltania.widgets.task;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskType;
import com.quadalix.seltania.util.TaskUtils;
import com.quadalix.seltania.util.TimeUtils;

import java.util.Calendar;

public class CheckProjectSubTitle extends FrameLayout implements
    View.OnClickListener
{
  private ImageView            typeIcon;
  private TextView             titleView, dateView;
  private View                 rowView;
  private Task                 task;
  private TitleEventsListener  listener;

  public CheckProjectSubTitle(Context context)
  {
    super(context);
    initViews();
  }

  public CheckProjectSubTitle(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    initViews();
  }

  public CheckProjectSubTitle(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);

    initViews();

  }

  private void initViews()
  {
    LayoutInflater inflater = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.view_check_project_sub_title, this, true);
    rowView = findViewById(R.id.linkRow);
    typeIcon = (ImageView) findViewById(R.id.title_image);
    titleView = (TextView) findViewById(R.id.title);
    dateView = (TextView) findViewById(R.id.date);

    rowView.setOnClickListener(this);
  }

  private void updateViews()
  {
    // A null task leaves every view as it was, so setting null does not blank the row.
    if (task != null)
    {
      TaskUtils.setTaskTypeIcon(typeIcon, task.getTaskType());

      // Requires a non-null title; surrounding whitespace is trimmed before display.
      titleView.setText(task.getTitle().trim());

      // Right alignment for right-to-left text and left alignment otherwise, both vertically
      // centred.
      if (task.isTextRTL())
      {
        titleView.setGravity(Gravity.RIGHT
            | Gravity.CENTER_VERTICAL);
      } else
      {
        titleView.setGravity(Gravity.LEFT
            | Gravity.CENTER_VERTICAL);
      }

      if (TimeUtils.isEmptyDate(task.getDueDate())
          && TimeUtils.isEmptyDate(task.getStartDate()))
      {
        dateView.setVisibility(View.GONE);
      } else
      {
        long checkDate = task.getDueDate();

        if (TimeUtils.isEmptyDate(checkDate))
        {
          checkDate = task.getStartDate();
        }

        // One Calendar snapshot is shared by the day checks below, so they all compare against the
        // same moment.
        Calendar today = Calendar.getInstance();

        // Branch order matters because each later check runs only when the earlier ones failed. A
        // date that is yesterday shows the yesterday word even though it is also within the past
        // two days, and a date that is tomorrow shows the tomorrow word even though it is also
        // within the next seven days.
        if (TimeUtils.isToday(checkDate))
        {
          dateView.setText(getResources().getString(R.string.today_word));
        } else if (TimeUtils.isTomorrow(checkDate, today))
        {
          dateView
              .setText(getResources().getString(R.string.tomorrow_word));
        } else if (TimeUtils.isYesterday(checkDate, today))
        {
          dateView
              .setText(getResources().getString(R.string.yesterday_word));
        } else if (TimeUtils.isWithinPastDays(checkDate, 2, today))
        {
          dateView.setText(TimeUtils.formatDate(checkDate, "dd MMM"));
        } else if (TimeUtils.isWithinNextDays(checkDate, 7, today))
        {
          // Dates in the coming week also get the weekday name ("EEE dd MMM"). Anything further
          // away in either direction falls through to the plain "dd MMM" form.
          dateView.setText(TimeUtils.formatDate(checkDate, "EEE dd MMM"));
        } else
        {
          dateView.setText(TimeUtils.formatDate(checkDate, "dd MMM"));
        }

        // Made visible again here because an earlier task with no dates may have hidden it.
        dateView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * @return the task
   */
  public Task getTask()
  {
    return task;
  }

  @Override
  public void onClick(View view)
  {
    if ((rowView == view) && (listener != null))
    {
      listener.onTitleClick(this);
    }
  }

  /**
   * @param task
   *          the task to set
   */
  public void setTask(Task task)
  {
    this.task = task;
    this.updateViews();
  }

  public void setTaskEventsListener(TitleEventsListener handler)
  {
    this.listener = handler;
  }

  public interface TitleEventsListener
  {
    public void onTitleOpened(CheckProjectSubTitle view);

    public void onTitleClick(CheckProjectSubTitle view);
  }

}
