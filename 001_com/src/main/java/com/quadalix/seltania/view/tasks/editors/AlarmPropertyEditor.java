/*
 * Shows a task's alarms as a task property editor, and any click only notifies the listener. In
 * create mode it shows either a no-alarm label or a count text, using a singular string for one
 * alarm and a plural string otherwise. In edit mode, a task with a single stored alarm shows when
 * that alarm fires. This is either an offset (a day count plus a time, measured from the due date,
 * or from the start date when no due date is set) or an absolute date and time. Tasks with several
 * alarms show the count text instead.
 */
package com.quadalix.seltania.view.tasks.editors;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.util.TimeUtils;

import java.util.List;

public class AlarmPropertyEditor extends AbstractPropertyEditor implements View.OnClickListener {

    private TextView noAlarmLabel;
    private TextView alarmLabel;
    private TextView alarmSummary;
    private View     clickArea;

    /**
     * Kept for the 24-hour format check; it is the same context passed to the superclass.
     */
    private Context context;

    public AlarmPropertyEditor(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void refreshView() {
        if (getPropertyMode() == TaskPropertyEditorMode.CREATE) {
            // CREATE MODE.
            if (getTask() != null && getTask().getAlarmCount() <= 0) {
                noAlarmLabel.setVisibility(VISIBLE);
                alarmLabel.setVisibility(GONE);
            } else {
                noAlarmLabel.setVisibility(GONE);
                alarmLabel.setVisibility(VISIBLE);
                // A count of 1 picks the singular string and any other positive count the plural
                // one; both receive the count as a format argument.
                if (getTask().getAlarmCount() == 1)
                    alarmLabel.setText(getContext().getString(2131493277, getTask().getAlarmCount()));
                else
                    alarmLabel.setText(getContext().getString(2131493276, getTask().getAlarmCount()));
            }
        } else {
            // EDIT MODE.
            if (getTask() != null && getTask().getAlarmCount() <= 0) {
                alarmSummary.setVisibility(INVISIBLE);
            } else {
                alarmSummary.setVisibility(VISIBLE);
                if (getTask().getAlarmCount() == 1) {
                    // A task counting one alarm but with no stored alarm, or with several, falls
                    // back to the singular count text.
                    List<Alarm> alarms = A2DOApplication.getDatasource().getAlarmsForTask(getTask().getId());
                    if (alarms != null && alarms.size() == 1) {
                        Alarm alarm = alarms.get(0);
                        // Values under 50000000 are treated as an offset relative to the task's
                        // dates; larger ones are formatted directly as a date and time.
                        if (alarm.getNextAlarmTime() < 50000000) {
                            // compute the alarm time from the task's due and start dates
                            long nextAlarm = TimeUtils.nextAlarmMillis(alarm, TimeUtils.startOfDayNow(getTask().getDueDate()), TimeUtils.startOfDayNow(getTask().getStartDate()));
                            // Days are counted up to the computed alarm time, starting from the
                            // due date's start of day, or from the start date's when the due date
                            // is unset.
                            long daysUntil = TimeUtils.daysBetween(TimeUtils.isUnset(getTask().getDueDate()) ? TimeUtils.startOfDayNow(getTask().getStartDate()) : TimeUtils.startOfDayNow(getTask().getDueDate()), nextAlarm);
                            String timeUnit = "";
                            // A positive offset and a zero or negative one pick different unit
                            // strings. Each has one form for a day count above one and another for
                            // one day or less.
                            if (alarm.getNextAlarmTime() > 0) {
                                if (daysUntil > 1)
                                    timeUnit = getContext().getString(2131493284);
                                else
                                    timeUnit = getContext().getString(2131493506);
                            } else {
                                if (daysUntil > 1)
                                    timeUnit = getContext().getString(2131493283);
                                else
                                    timeUnit = getContext().getString(2131493507);
                            }

                            // The time suffix follows the device's 24-hour setting; the 12-hour
                            // pattern hh:mm a renders 19:30 as 07:30 PM.
                            if (android.text.format.DateFormat.is24HourFormat(context))
                                alarmSummary.setText(String.format("%s %s", daysUntil, timeUnit) + " @ " +
                                        TimeUtils.formatTimeOfDay(nextAlarm));
                            else
                                alarmSummary.setText(String.format("%s %s", daysUntil, timeUnit) + " @ " +
                                        TimeUtils.formatMillis(nextAlarm, "hh:mm a"));
                        } else {
                            // absolute alarm time
                            if (android.text.format.DateFormat.is24HourFormat(context))
                                alarmSummary.setText(TimeUtils.formatMillis(alarm.getNextAlarmTime(), "EEE dd MMM @ HH:mm"));
                            else
                                alarmSummary.setText(TimeUtils.formatMillis(alarm.getNextAlarmTime(), "EEE dd MMM @ hh:mm a"));
                        }
                    } else {
                        alarmSummary.setText(getContext().getString(2131493277, getTask().getAlarmCount()));
                    }
                } else
                    alarmSummary.setText(getContext().getString(2131493276, getTask().getAlarmCount()));
            }
        }
    }

    @Override
    protected void setupEditMode() {
        inflateLayout(2130903114);
        alarmSummary = (TextView) findViewById(R.id.lbl_title);

        clickArea = findViewById(R.id.action);

        clickArea.setOnClickListener(this);
        AlarmPropertyEditor.this.setOnClickListener(this);
    }

    @Override
    protected void setupCreateMode() {
        inflateLayout(2130903113);
        noAlarmLabel = (TextView) findViewById(R.id.lbl_no_action);
        alarmLabel = (TextView) findViewById(R.id.lbl_actions);

        clickArea = findViewById(R.id.action);

        clickArea.setOnClickListener(this);
        AlarmPropertyEditor.this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click, whether on the click area or elsewhere in the editor, only notifies the
        // listener.
        notifyReady();
    }
}
