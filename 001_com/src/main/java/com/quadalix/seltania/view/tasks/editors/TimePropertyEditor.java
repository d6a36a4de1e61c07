/*
 * Shows the time-of-day part of a task's due date. Depending on mode, setupCreateMode or
 * setupEditMode inflates a layout and caches its labels. refreshView then fills only the labels
 * cached for that same mode. A click on the row or the editor just calls notifyReady; this class
 * never changes the time itself.
 */
package com.quadalix.seltania.view.tasks.editors;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.util.TimeUtils;

public class TimePropertyEditor extends AbstractPropertyEditor implements View.OnClickListener {

    private TextView timeValueLabel;
    private View rowView;
    private TextView timeLabel;
    private TextView emptyTimeLabel;
    /**
     * Kept so refreshView can read the device's 24-hour clock setting.
     */
    private Context context;


    public TimePropertyEditor(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void refreshView() {
        // CREATE mode switches visibility between a placeholder label and a label holding the
        // formatted time.
        if (getPropertyMode() == TaskPropertyEditorMode.CREATE) {
            if (TimeUtils.isUnset(getTask().getDueDate())) {
                emptyTimeLabel.setVisibility(View.VISIBLE);
                timeLabel.setVisibility(View.GONE);
            } else {
                // A set due date whose millisSinceStartOfDayNow is 0 counts as having no time, and
                // shows the placeholder just like an unset date.
                if (TimeUtils.millisSinceStartOfDayNow(getTask().getDueDate()) != 0) {
                    emptyTimeLabel.setVisibility(View.GONE);
                    timeLabel.setVisibility(View.VISIBLE);

                    // 24-hour devices use formatTimeOfDay; other devices use the pattern hh:mm a,
                    // so 21:30 shows as 09:30 PM.
                    if (DateFormat.is24HourFormat(context))
                        timeLabel.setText(TimeUtils.formatTimeOfDay(getTask().getDueDate()));
                    else
                        timeLabel.setText(TimeUtils.formatMillis(getTask().getDueDate(), "hh:mm a"));
                } else {
                    emptyTimeLabel.setVisibility(View.VISIBLE);
                    timeLabel.setVisibility(View.GONE);
                }
            }
        }
        else {
            // EDIT mode has only the value label. It is cleared when the time part is zero, and
            // also when the date is unset.
            if (TimeUtils.millisSinceStartOfDayNow(getTask().getDueDate()) != 0) {
                if (DateFormat.is24HourFormat(context))
                    timeValueLabel.setText(TimeUtils.isUnset(getTask().getDueDate()) ?
                            "" : TimeUtils.formatTimeOfDay(getTask().getDueDate()));
                else
                    timeValueLabel.setText(TimeUtils.isUnset(getTask().getDueDate()) ?
                            "" : TimeUtils.formatMillis(getTask().getDueDate(), "hh:mm a"));
            }
            else {
                timeValueLabel.setText("");
            }
        }
    }

    @Override
    protected void setupEditMode() {
        inflateLayout(R.layout.view_task_detail_edit_time);

        // Only the value label is cached here, which is why refreshView touches it only in EDIT
        // mode.
        timeValueLabel = (TextView) findViewById(2131165481);
        rowView = findViewById(2131165248);
        rowView.setOnClickListener(this);
        // Both the row and the editor itself route clicks to onClick.
        setOnClickListener(this);
    }

    @Override
    protected void setupCreateMode() {
        inflateLayout(R.layout.view_task_detail_create_time);

        // CREATE mode caches the placeholder and time labels instead of the value label.
        emptyTimeLabel = (TextView) findViewById(2131165476);
        timeLabel = (TextView) findViewById(2131165477);
        rowView = findViewById(2131165248);
        rowView.setOnClickListener(this);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        notifyReady();
    }

}
