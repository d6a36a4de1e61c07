/*
 * Lets the user pick the calendar a task belongs to. In create mode, up to three buttons show the
 * first three user calendars, next to a "more" button. Edit mode shows the title of the chosen
 * calendar. setupCreateMode fills the buttons and calendarsById from the datasource, skipping
 * system, smart and hidden calendars. It must run before refreshView, which marks the button whose
 * tag matches the task's calendar id and falls back to the first calendar when none matches.
 * Calendar taps write the id into the task and call notifyUpdated(); "more" and the edit button
 * call notifyReady().
 */
package com.quadalix.seltania.view.tasks.editors;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.util.AppSettings;
import com.quadalix.seltania.util.Log;
import com.quadalix.seltania.util.SystemCalendarUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarPropertyEditor extends AbstractPropertyEditor implements View.OnClickListener {

    private View firstCalendarButton;
    private View secondCalendarButton;
    private View thirdCalendarButton;
    private View moreButton;

    private TextView calendarNameText;
    private View editButton;

    /**
     * Holds every calendar that passed the filter in setupCreateMode, keyed by id, including those
     * without a button, so refreshView can relabel the third button for them.
     */
    private Map calendarsById = new HashMap();

    public CalendarPropertyEditor(Context context) {
        super(context);
    }

    @Override
    public void refreshView() {
        if (getPropertyMode() == TaskPropertyEditorMode.CREATE) {
            String firstCalId = null;
            String secondCalId = null;
            String thirdCalId = null;

            // A hidden button keeps a null id here, so the checks below can never select it.
            if (firstCalendarButton.getVisibility() == View.VISIBLE)
                firstCalId = (String) firstCalendarButton.getTag();
            if (secondCalendarButton.getVisibility() == View.VISIBLE)
                secondCalId = (String) secondCalendarButton.getTag();
            if (thirdCalendarButton.getVisibility() == View.VISIBLE)
                thirdCalId = (String) thirdCalendarButton.getTag();

            // Matching ignores case, and any exception while reading the task's calendar id leaves
            // that button unselected instead of failing the refresh.
            try {
                firstCalendarButton.setSelected(firstCalId != null && firstCalId.equalsIgnoreCase(getTask().getCalendarId()));
            }
            catch (Exception ex) {
                firstCalendarButton.setSelected(false);
            }

            try {
                secondCalendarButton.setSelected(secondCalId != null && secondCalId.equalsIgnoreCase(getTask().getCalendarId()));
            }
            catch (Exception ex) {
                secondCalendarButton.setSelected(false);
            }

            try {
                thirdCalendarButton.setSelected(thirdCalId != null && thirdCalId.equalsIgnoreCase(getTask().getCalendarId()));
            }
            catch (Exception ex) {
                thirdCalendarButton.setSelected(false);
            }

            // First fallback, for when nothing matched and the third button is hidden. The task is
            // moved to the first calendar and notifyUpdated() reports the change. Example: only A
            // and B are shown and the task points elsewhere, so the task gets A's id and A is
            // highlighted.
            if (!firstCalendarButton.isSelected() && !secondCalendarButton.isSelected() && !thirdCalendarButton.isSelected() && firstCalendarButton.getVisibility() == View.VISIBLE && thirdCalendarButton.getVisibility() != View.VISIBLE) {
                try {
                    getTask().setCalendarId((String) firstCalendarButton.getTag());
                } catch (Exception ex) {
                }
                firstCalendarButton.setSelected(true);
                notifyUpdated();
            }
            else if (!firstCalendarButton.isSelected() && !secondCalendarButton.isSelected() && !thirdCalendarButton.isSelected() && thirdCalendarButton.getVisibility() == View.VISIBLE) {
                Calendar calendar = null;
                try {
                    calendar = (Calendar) calendarsById.get(getTask().getCalendarId());
                } catch (Exception ex) {
                }
                // Relabeling sends no notifyUpdated() because the task's calendar id does not
                // change here.
                if (calendar != null) {
                    ((Button) thirdCalendarButton).setText(calendar.getTitle());
                    thirdCalendarButton.setTag(calendar.getId());
                    firstCalendarButton.setSelected(false);
                    secondCalendarButton.setSelected(false);
                    thirdCalendarButton.setSelected(true);
                } else {
                    try {
                        getTask().setCalendarId((String) firstCalendarButton.getTag());
                    } catch (Exception ex) {
                    }
                    firstCalendarButton.setSelected(true);
                    secondCalendarButton.setSelected(false);
                    thirdCalendarButton.setSelected(false);
                    notifyUpdated();
                }
            }
        }
        else {
            // A lookup that fails or returns no calendar lands in the catch and blanks the name.
            try {
                Calendar calendar = getDatasource().getCalendarById(getTask().getCalendarId());
                calendarNameText.setText(calendar.getTitle());
            }
            catch (Exception ex) {
                calendarNameText.setText("");
            }
        }
    }

    @Override
    protected void setupEditMode() {
        inflateLayout(R.layout.layout_edit_calendar_edit_mode);
        calendarNameText = (TextView) findViewById(R.id.detailAsEditColumn1);
        editButton = findViewById(R.id.detailActionButton);
        editButton.setOnClickListener(this);
        setOnClickListener(this);
    }

    @Override
    protected void setupCreateMode() {
        Log.debug("DEBUG", "initCreateModeView");
        inflateLayout(R.layout.layout_edit_calendar_create_mode);

        firstCalendarButton = findViewById(R.id.calendar1Button);
        secondCalendarButton = findViewById(R.id.calendar2Button);
        thirdCalendarButton = findViewById(R.id.calendar3Button);
        moreButton = findViewById(R.id.caledarMoreButton);

        firstCalendarButton.setOnClickListener(this);
        secondCalendarButton.setOnClickListener(this);
        thirdCalendarButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        int idx = 0;

        // idx counts only calendars that pass the filter, so the first three survivors fill the
        // buttons in list order. Later survivors are still stored in calendarsById.
        List<Calendar> calendars = getDatasource().getCalendars(false);
        for (Calendar calendar : calendars) {
            if (SystemCalendarUtils.isSystemCalendar(calendar) || calendar.isSmartCalendar() || calendar.isHidden())
                continue;

            calendarsById.put(calendar.getId(), calendar);
            idx++;
            switch (idx) {
                case 1:
                    firstCalendarButton.setVisibility(View.VISIBLE);
                    ((Button) firstCalendarButton).setText(calendar.getTitle());
                    firstCalendarButton.setTag(calendar.getId());
                    // The first calendar starts out highlighted; refreshView later corrects this
                    // against the task.
                    firstCalendarButton.setSelected(true);
                    break;

                case 2:
                    secondCalendarButton.setVisibility(View.VISIBLE);
                    ((Button) secondCalendarButton).setText(calendar.getTitle());
                    secondCalendarButton.setTag(calendar.getId());
                    thirdCalendarButton.setSelected(false);
                    break;

                case 3:
                    thirdCalendarButton.setVisibility(View.VISIBLE);
                    ((Button) thirdCalendarButton).setText(calendar.getTitle());
                    thirdCalendarButton.setTag(calendar.getId());
                    thirdCalendarButton.setSelected(false);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A calendar tap copies the button's tag into the task and into AppSettings.setAccountId.
        // It does not change the highlight itself; that happens when refreshView runs.
        if (v == firstCalendarButton || v == secondCalendarButton || v == thirdCalendarButton) {
            getTask().setCalendarId((String) v.getTag());
            AppSettings.setAccountId(getContext(), (String) v.getTag());
            notifyUpdated();
        }
        // This is a separate check, but no view can match both groups.
        if (v == moreButton || v == editButton)
            notifyReady();
    }


}
