/*
 * Lets the user choose whether a task is a to-do, project or checklist. In CREATE mode, three
 * option views are highlighted to match the task's type. Tapping one of them changes the task
 * directly and then calls notifyUpdated. In EDIT mode, a single label names the type and a tap
 * only calls notifyReady. refreshView reads only the views cached by the setup method for its
 * mode.
 */
package com.quadalix.seltania.view.tasks.editors;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.SortBy;
import com.quadalix.seltania.model.entity.SortingOrder;
import com.quadalix.seltania.model.entity.TaskType;

public class TypePropertyEditor extends AbstractPropertyEditor implements View.OnClickListener {

    private View rowView;
    private TextView typeLabel;
    private View todoOption;
    private View projectOption;
    private View checklistOption;

    public TypePropertyEditor(Context context) {
        super(context);
    }

    @Override
    public void refreshView() {
        if (getPropertyMode() == TaskPropertyEditorMode.CREATE) {
            // For one of the three known types exactly one option is selected; for any other
            // value, null included, none is.
            todoOption.setSelected(getTask().getTaskType() == TaskType.TODO);
            projectOption.setSelected(getTask().getTaskType() == TaskType.PROJECT);
            checklistOption.setSelected(getTask().getTaskType() == TaskType.CHECKLIST);
        } else {
            switch (getTask().getTaskType()) {
                case TODO:
                    typeLabel.setText(getResources().getString(R.string.show_as_todo));
                    break;
                case PROJECT:
                    typeLabel.setText(getResources().getString(R.string.show_as_project));
                    break;
                case CHECKLIST:
                    typeLabel.setText(getResources().getString(R.string.show_as_checklist));
                    break;
                default:
                    // Any type outside the three cases leaves the label blank.
                    typeLabel.setText("");
            }
        }
    }

    @Override
    protected void setupEditMode() {
        inflateLayout(R.layout.view_task_detail_edit_type);

        typeLabel = (TextView) findViewById(2131165481);
        rowView = findViewById(2131165248);
        rowView.setOnClickListener(this);
        // Both the row and the editor itself route clicks to onClick.
        setOnClickListener(this);
    }

    @Override
    protected void setupCreateMode() {
        inflateLayout(R.layout.view_task_detail_create_type);

        todoOption = findViewById(R.id.ib_taskDetailCreateType_TodoOption);
        projectOption = findViewById(R.id.ib_taskDetailCreateType_ProjectOption);
        checklistOption = findViewById(R.id.ib_taskDetailCreateType_ChecklistOption);

        // In CREATE mode only the three options get this listener, so the identity checks in
        // onClick see one of them.
        checklistOption.setOnClickListener(this);
        projectOption.setOnClickListener(this);
        todoOption.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // EDIT mode only signals notifyReady and leaves the task untouched.
        if (getPropertyMode() == TaskPropertyEditorMode.EDIT) {
            notifyReady();
        } else {
            if (v == checklistOption) {
                // A checklist sorts its items by status in ascending order.
                getTask().setSortField(SortBy.STATUS);
                getTask().setSortOrder(SortingOrder.ASC);
                getTask().setTaskType(TaskType.CHECKLIST);
                // Each branch calls notifyUpdated only after the task has been changed.
                notifyUpdated();
            }

            if (v == projectOption) {
                // A project sorts its items by due date in ascending order.
                getTask().setSortField(SortBy.DUE);
                getTask().setSortOrder(SortingOrder.ASC);
                getTask().setTaskType(TaskType.PROJECT);
                notifyUpdated();
            }

            if (v == todoOption) {
                // A to-do keeps whatever sort field and order the task already had.
                getTask().setTaskType(TaskType.TODO);
                notifyUpdated();
            }
        }
    }
}
