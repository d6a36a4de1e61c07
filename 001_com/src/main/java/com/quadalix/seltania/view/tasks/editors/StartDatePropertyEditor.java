/*
 * Shows a task's start date. In create mode, an unset date shows the empty label and any other
 * date shows a date-time string. In edit mode, an unset date blanks the text. A date exactly at
 * the start of its day shows as weekday, day, month and year, and other dates as a date-time.
 * Date-times follow the device's 24-hour setting: TimeUtils.formatDateTime when it is on, a
 * 12-hour pattern with AM/PM when it is off. Taps call notifyReady().
 */
package com.quadalix.seltania.view.tasks.editors;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.util.TimeUtils;

public class StartDatePropertyEditor extends AbstractPropertyEditor implements View.OnClickListener {

    /**
     * Kept for DateFormat.is24HourFormat, which is checked on every refresh.
     */
    private Context context;
    private TextView noStartDateText;
    private TextView startDateText;
    private TextView viewStartDateText;
    private View editButton;

    public StartDatePropertyEditor(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void refreshView() {
        if (getPropertyMode() == TaskPropertyEditorMode.CREATE) {
            if (TimeUtils.isUnset(getTask().getStartDate())) {
                noStartDateText.setVisibility(View.VISIBLE);
                startDateText.setVisibility(View.GONE);
            }
            else {
                noStartDateText.setVisibility(View.GONE);
                startDateText.setVisibility(View.VISIBLE);
                // Whatever is set here is replaced right below by one of the two 24-hour branches.
                startDateText.setText(TimeUtils.formatDateTime(getTask().getStartDate()));
                if (DateFormat.is24HourFormat(context)) {
                    startDateText.setText(TimeUtils.formatDateTime(getTask().getStartDate()));
                }
                else {
                    // hh is the 12-hour clock and a appends the AM/PM marker.
                    startDateText.setText(TimeUtils.formatMillis(getTask().getStartDate(), "EEE dd MMM, hh:mm a"));
                }
            }
        }
        else {
            if (TimeUtils.isUnset(getTask().getStartDate())) {
                viewStartDateText.setText("");
            }
            else {
                // When TimeUtils.startOfDayNow maps the start date to itself, the date is shown
                // without a clock time, with the year instead.
                if (TimeUtils.startOfDayNow(getTask().getStartDate()) == getTask().getStartDate()) {
                    viewStartDateText.setText(TimeUtils.formatMillis(getTask().getStartDate(), "EEE dd MMM, yyyy"));
                }
                else {
                    if (DateFormat.is24HourFormat(context)) {
                        viewStartDateText.setText(TimeUtils.formatDateTime(getTask().getStartDate()));
                    }
                    else {
                        viewStartDateText.setText(TimeUtils.formatMillis(getTask().getStartDate(), "EEE dd MMM, hh:mm a"));
                    }
                }
            }
        }
    }

    @Override
    protected void setupEditMode() {
        inflateLayout(R.layout.layout_edit_start_date_edit_mode);
        viewStartDateText = (TextView) findViewById(R.id.detailAsEditColumn1);
        editButton = findViewById(R.id.detailActionButton);
        editButton.setOnClickListener(this);
        setOnClickListener(this);
    }

    @Override
    protected void setupCreateMode() {
        inflateLayout(R.layout.layout_edit_start_date_create_mode);
        noStartDateText = (TextView) findViewById(R.id.detailAsEditColumn0);
        startDateText = (TextView) findViewById(R.id.detailAsEditColumn2);
        editButton = findViewById(R.id.detailActionButton);
        editButton.setOnClickListener(this);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        notifyReady();
    }

}
