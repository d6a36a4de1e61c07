/*
 * Renders one alarm as a list row and forwards taps on it. bind stores the alarm and two reference
 * times, then calls updateViews. updateViews picks an action icon and fills the date and time
 * texts from the time that TimeUtils.calculateAlarmTime derives from those three values. Taps on
 * the row body go straight to the registered AlarmItemEventListener, while taps on the delete area
 * go through a yes/no dialog first. getAlarm returns whatever bind last stored, or null before the
 * first bind.
 */
package com.quadalix.seltania.widgets.task;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.AppTools.YesNoMessageDialogResult;
import com.quadalix.seltania.util.TimeUtils;

public class AlarmListItem extends FrameLayout implements
    View.OnClickListener
{
  private View                     contentView;
  private FrameLayout              deleteArea;

  private TextView                 dateView, timeView;
  private ImageView                actionIcon, statusIcon;
  private Alarm                    alarm;
  /**
   * Reference time passed to bind. It is used for the day count unless TimeUtils.isEmptyDate
   * reports it empty, in which case secondaryTime is used instead.
   */
  private long                     primaryTime;
  private long                     secondaryTime;
  private Context                  context;
  /**
   * Package-visible and may be null; each callback site checks for null before calling it.
   */
  AlarmListItem.AlarmItemEventListener listener;

  public AlarmListItem(Context context)
  {
    super(context);
    this.context = context;
    initViews();
  }

  public AlarmListItem(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    this.context = context;
    initViews();
  }

  public AlarmListItem(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    initViews();
  }

  /**
   * Inflates the row layout into this view itself (attachToRoot true), so the findViewById calls
   * below search the inflated children. Each constructor calls this once.
   */
  private void initViews()
  {
    LayoutInflater inflater = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.view_alarm_list_item, this, true);
    contentView = findViewById(R.id.alarmRow);
    actionIcon = (ImageView) findViewById(R.id.action_image);
    statusIcon = (ImageView) findViewById(R.id.status_image);
    deleteArea = (FrameLayout) findViewById(R.id.delete_area);
    dateView = (TextView) findViewById(R.id.alarmDate);
    timeView = (TextView) findViewById(R.id.alarmTime);

    deleteArea.setOnClickListener(this);
    contentView.setOnClickListener(this);
  }

  private void updateViews()
  {
    // Only the MESSAGE, SMS and SOUND actions set an icon; any other action value leaves the
    // icon's visibility and image as they were.
    switch (alarm.getAction())
    {
    case MESSAGE:
      actionIcon.setVisibility(View.VISIBLE);
      actionIcon.setImageResource(2130838070);
      break;
    case SMS:
      actionIcon.setVisibility(View.VISIBLE);
      actionIcon.setImageResource(2130838069);
      break;
    case SOUND:
      actionIcon.setVisibility(View.VISIBLE);
      actionIcon.setImageResource(2130838071);
      break;    
    }

    long nextAlarmTime = TimeUtils.calculateAlarmTime(alarm, primaryTime, secondaryTime);

    // An empty next time shows a dash and clears the time text instead of formatting a date.
    if (TimeUtils.isEmptyDate(nextAlarmTime))
    {
      dateView.setText("-");
      timeView.setText("");
    } else
    {
      // The relative form is chosen by the alarm's own stored next-alarm value, not by
      // nextAlarmTime: below 50000000 the row shows a day count, otherwise an absolute date.
      boolean showRelativeTime = (alarm.getNextAlarmTime() < 50000000 ? true
          : false);

      if (showRelativeTime)
      {
        long daysLeft;

        // if for some reason primary time is invalid
        // use secondary for these calcs.

        if (TimeUtils.isEmptyDate(primaryTime))
        {
          daysLeft = TimeUtils.daysBetween(secondaryTime, nextAlarmTime);
        } else
        {
          daysLeft = TimeUtils.daysBetween(primaryTime, nextAlarmTime);
        }

        String bottomText;

        // A positive stored value selects the after strings, and zero or below selects the before
        // strings. A daysLeft above 1 picks the days_ string, so for daysLeft 1, 0 or less the
        // short word is used.
        if (alarm.getNextAlarmTime() > 0)
        {
          if (daysLeft > 1)
            bottomText = getContext().getString(R.string.days_after);
          else
            bottomText = getContext().getString(R.string.after_word);
        } else
        {
          if (daysLeft > 1)
            bottomText = getContext().getString(R.string.days_before);
          else
            bottomText = getContext().getString(R.string.before_word);
        }

        // For example, daysLeft 3 with a positive stored value gives "3 " followed by the
        // days_after string.
        dateView.setText(String.format("%s %s", daysLeft, bottomText));

        // The time format follows the device's 12/24-hour setting at each update; the 12-hour
        // branch uses the pattern hh:mm a.
        if (DateFormat.is24HourFormat(context))
        {
          timeView.setText(TimeUtils.formatTime24Hour(nextAlarmTime));
        } else
        {
          timeView.setText(TimeUtils.formatDate(nextAlarmTime, "hh:mm a"));
        }
      } else
      {
        dateView.setText(TimeUtils.formatDateText(nextAlarmTime));

        if (DateFormat.is24HourFormat(context))
        {
          timeView.setText(TimeUtils.formatTime24Hour(nextAlarmTime));
        } else
        {
          timeView.setText(TimeUtils.formatDate(nextAlarmTime, "hh:mm a"));
        }
      }
    }
  }

  public void bind(Alarm alarm, long primaryTime, long secondaryTime
      )
  {
    this.alarm = alarm;
    this.primaryTime = primaryTime;
    this.secondaryTime = secondaryTime;

    updateViews();
  }

  public Alarm getAlarm()
  {
    return alarm;
  }

  @Override
  public void onClick(View view)
  {
    // The delete area and the content view are separate children, so a click matches at most one
    // branch.
    if (deleteArea == view)
    {
      AppTools.showYesNoDialog(getContext(), R.string.delete_alarm_title,
          R.string.delete_alarm_message, new YesNoMessageDialogResult()
          {
            @Override
            public void onYes()
            {
              // The listener is read when the user answers yes, so whichever listener is set at
              // that moment receives the delete.
              if (listener != null)
                listener.onItemDelete(AlarmListItem.this);
            }

            @Override
            public void onNo()
            {

            }
          });
    }

    if ((contentView == view) && (this.listener != null))
    {
      listener.onItemClick(this);
    }

  }

  public void setAlarmItemEventListener(
      AlarmListItem.AlarmItemEventListener handler)
  {
    this.listener = handler;
  }

  public interface AlarmItemEventListener
  {
    public void onItemClick(AlarmListItem view);

    public void onItemDelete(AlarmListItem view);
  }

}
