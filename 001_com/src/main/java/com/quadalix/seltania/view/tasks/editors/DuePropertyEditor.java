/*
 * Edits a task's due date. In create mode, four buttons offer no due date, today, tomorrow and a
 * custom date. refreshView works out the highlighted button from the task's due date and shows the
 * date in long form. The no-due, today and tomorrow buttons write a value into the task and call
 * notifyUpdated(). The custom button, and the edit button in edit mode, call notifyReady().
 */
package com.quadalix.seltania.view.tasks.editors;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.util.TimeUtils;

public class DuePropertyEditor extends AbstractPropertyEditor implements View.OnClickListener {

    private View noDueButton;
    private View todayButton;
    private View tomorrowButton;
    private View noDateButton;

    private TextView dueDateText;
    private View editButton;

    public DuePropertyEditor(Context context) {
        super(context);
    }

    @Override
    public void refreshView() {
        if (getPropertyMode() == TaskPropertyEditorMode.CREATE) {
            // The three tests come from TimeUtils. noDateButton lights only when none of them
            // holds, so any other date selects it. Example: a due date three days ahead highlights
            // noDateButton and shows that date's long form.
            noDueButton.setSelected(TimeUtils.isUnset(getTask().getDueDate()));
            todayButton.setSelected(TimeUtils.isToday(getTask().getDueDate()));
            tomorrowButton.setSelected(TimeUtils.isInTomorrowNow(getTask().getDueDate()));
            noDateButton.setSelected(!noDueButton.isSelected() && !todayButton.isSelected() && !tomorrowButton.isSelected());

            // An unset date is never formatted; the text is emptied and then hidden.
            dueDateText.setText(noDueButton.isSelected() ? "" : TimeUtils.formatLongDate(getTask().getDueDate()));
            if (noDueButton.isSelected())
                dueDateText.setVisibility(View.GONE);
            else
                dueDateText.setVisibility(View.VISIBLE);
        }
        else {
            dueDateText.setText(TimeUtils.formatLongDate(getTask().getDueDate()));
        }
    }

    @Override
    protected void setupEditMode() {
        inflateLayout(R.layout.layout_edit_due_edit_mode);
        dueDateText = (TextView) this.findViewById(R.id.detailAsEditColumn1);
        editButton = this.findViewById(R.id.detailActionButton);
        // In edit mode only the button gets this listener, not the whole row.
        editButton.setOnClickListener(this);
    }

    @Override
    protected void setupCreateMode() {
        inflateLayout(R.layout.layout_edit_due_create_mode);

        noDueButton = findViewById(R.id.noDueDateButton);
        todayButton = findViewById(R.id.todayButton);
        tomorrowButton = findViewById(R.id.tomorrowButton);
        noDateButton = findViewById(R.id.noDateButton);


        dueDateText = (TextView) this.findViewById(R.id.dueDateText);


        noDueButton.setOnClickListener(this);
        todayButton.setOnClickListener(this);
        tomorrowButton.setOnClickListener(this);
        noDateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == noDateButton)
            notifyReady();
        if (v == noDueButton) {
            // sentinel date meaning "no due date"
            getTask().setDueDate(6406192800000L);
            notifyUpdated();
        }
        if (v == todayButton) {
            // Today and tomorrow store day-start times from TimeUtils rather than the current
            // time.
            getTask().setDueDate(TimeUtils.todayStartMillis());
            notifyUpdated();
        }
        if (v == tomorrowButton) {
            getTask().setDueDate(TimeUtils.startOfTomorrow());
            notifyUpdated();
        }
        if (v == editButton)
            notifyReady();
    }

}
