/*
 * Shows a task's recurrence rule and when it ends. A recurrence of 0 means no repeat: create mode
 * shows the no-recurrence label, edit mode blanks the rule text, and both hide the end label.
 * Otherwise the rule label comes from TimeUtils.taskRecurrenceLabel. The end label appears only
 * when getRecurrenceEnds() is nonzero. Any tap calls notifyReady().
 */
package com.quadalix.seltania.view.tasks.editors;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.util.TimeUtils;

public class RepeatPropertyEditor extends AbstractPropertyEditor implements View.OnClickListener {

    private TextView noRepeatText;
    private TextView repeatEndsText;
    private TextView repeatRuleText;
    /**
     * Edit mode's end label; create mode uses repeatEndsText instead.
     */
    private TextView repeatEndsViewText;

    private View editButton;

    public RepeatPropertyEditor(Context context) {
        super(context);
    }

    @Override
    public void refreshView() {
        if (getPropertyMode() == TaskPropertyEditorMode.CREATE) {
            if (getTask().getRecurrence() == 0) {
                noRepeatText.setVisibility(View.VISIBLE);
                noRepeatText.setText(R.string.detail_no_recurrence);
                repeatEndsText.setVisibility(View.GONE);
            } else {
                // In create mode noRepeatText also carries the rule label, so it is visible in
                // both branches.
                noRepeatText.setVisibility(View.VISIBLE);
                noRepeatText.setText(TimeUtils.taskRecurrenceLabel(getContext(), getTask()));
                if (getTask().getRecurrenceEnds() != 0)
                    repeatEndsText.setVisibility(View.VISIBLE);
                else
                    repeatEndsText.setVisibility(View.GONE);
                // The end label is filled even while hidden; only its visibility follows
                // getRecurrenceEnds().
                repeatEndsText.setText(TimeUtils.recurrenceEndsLabel(getContext(), getTask()));
            }
        }
        else {
            // With no recurrence, the rule text is blanked but its view stays shown.
            if (getTask().getRecurrence() == 0) {
                repeatRuleText.setText("");
                repeatEndsViewText.setVisibility(View.GONE);
            } else {
                if (getTask().getRecurrenceEnds() != 0)
                    repeatEndsViewText.setVisibility(View.VISIBLE);
                else
                    repeatEndsViewText.setVisibility(View.GONE);
                repeatRuleText.setText(TimeUtils.taskRecurrenceLabel(getContext(), getTask()));
                // As in create mode, the end text is set whether or not it is currently visible.
                repeatEndsViewText.setText(TimeUtils.recurrenceEndsLabel(getContext(), getTask()));
            }
        }
    }

    @Override
    protected void setupEditMode() {
        inflateLayout(R.layout.layout_edit_repeat_edit_mode);
        repeatRuleText = (TextView) findViewById(R.id.recurrenceText);
        repeatEndsViewText = (TextView) findViewById(R.id.recurrenceEndsText);
        editButton = findViewById(R.id.detailActionButton);
        editButton.setOnClickListener(this);
        setOnClickListener(this);
    }

    @Override
    protected void setupCreateMode() {
        inflateLayout(R.layout.layout_edit_repeat_create_mode);
        noRepeatText = (TextView) findViewById(R.id.detailAsEditColumn0);
        repeatEndsText = (TextView) findViewById(R.id.detailAsEditColumn2);
        editButton = findViewById(R.id.detailActionButton);
        editButton.setOnClickListener(this);
        setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        notifyReady();
    }

}
