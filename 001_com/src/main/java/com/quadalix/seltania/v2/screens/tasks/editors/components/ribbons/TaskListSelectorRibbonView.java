/*
 * Shows which list a task belongs to, as a ribbon colored with the list's RGB color, and for
 * subtasks appends the parent task's name. The text color is white or dark grey depending on
 * whether the list color is dark. When the task has no cached list or parent title, the title is
 * looked up through the application-wide DAO and written back onto the task, so later refreshes
 * skip the lookup. loadFromTask feeds into onTaskUpdated with EMPTY, so the first load and later
 * updates share one path.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.ribbons;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.screens.tasks.editors.mvc.ITaskEditorDataViewer;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import java.util.Arrays;
import java.util.List;

public class TaskListSelectorRibbonView extends LinearLayout implements ITaskEditorDataViewer {
    public TaskListSelectorRibbonView(Context context) {
        this(context, null);
    }

    public TaskListSelectorRibbonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskListSelectorRibbonView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Every constructor ends in the four-arg one, the only place initViews runs.
        this(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public TaskListSelectorRibbonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * The tail image is tinted to the list color so it continues the text's background.
     */
    ImageView ribbonTailImage;
    TextView ribbonTextView;

    @Override
    public void resetData() {

    }

    @Override
    public void onViewerDestroyed() {

    }

    @Override
    public boolean onCloseRequested(boolean allowDuplicate) {
        return false;
    }

    @Override
    public void saveToTask(Task task) {

    }

    @Override
    public void loadFromTask(Task task, boolean forNewTask) {
        onTaskUpdated(task, Arrays.asList(TaskPropertyType.EMPTY), AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR);
    }

    @Override
    public void onTaskUpdated(Task task, List<Integer> changes, AbstractEventTaskType.EventTaskUpdateScope updateScope) {
        // Unlike the action ribbon, a null task leaves visibility and contents as they were.
        if (task == null)
            return;

        if (changes.contains(TaskPropertyType.EMPTY) || changes.contains(TaskPropertyType.LIST)) {
            // The enabled state follows task.isEditable, but it is refreshed only on EMPTY or LIST
            // changes.
            setEnabled(task.isEditable());

            // The same color serves as the tail tint and the text background, so the two pieces
            // read as one ribbon.
            int rgbColor = TaskList.buildRgbColor(task.getListColorR(), task.getListColorG(), task.getListColorB());

            ribbonTailImage.setImageTintList(ViewUtils.getColorStateList(rgbColor));
            ribbonTextView.setBackgroundColor(rgbColor);
            // Dark list colors get white text; others get an opaque dark grey (80, 80, 80).
            ribbonTextView.setTextColor(TaskList.isColorDark(task.getListColorR(), task.getListColorG(), task.getListColorB(), false) ? Color.WHITE : Color.argb(255, 80, 80, 80));

            // The fallback label stays only if there is no cached title and the lookup below finds
            // no list.
            String listName = !TextUtils.isEmpty(task.getDynListTitle()) ? task.getDynListTitle() : "Unknown Calendar";

            // title not cached on the task: look the list up by its ID
            if (TextUtils.isEmpty(task.getDynListTitle()) && !TextUtils.isEmpty(task.getTaskListID())) {
                // The found title is stored in the task's dynamic title field, so the next refresh
                // takes the first branch and skips this lookup.
                TaskList list = A2DOApplication.getTodoDAO().getTaskListById(task.getTaskListID());

                if (list != null) {
                    listName = list.getTitle();

                    task.setDynListTitle(list.getTitle());
                }
            }

            // Subtasks show the list and parent names joined by a spaced angle mark, e.g. list
            // "Home" and parent "Garden" give "Home  ›  Garden".
            if (task.isSubTask()) {
                // append parent name if any
                String parentName = !TextUtils.isEmpty(task.getDynParentTitle()) ? task.getDynParentTitle() : "Unknown Project";

                // Same cache-then-lookup pattern as the list title; without a parent ID the
                // fallback name is kept.
                if (TextUtils.isEmpty(task.getDynParentTitle()) && !TextUtils.isEmpty(task.getParentTaskID())) {
                    Task parentTask = A2DOApplication.getTodoDAO().getTaskById(task.getParentTaskID());
                    if (parentTask != null) {
                        parentName = parentTask.getTitle();
                        task.setDynParentTitle(parentName);
                    }
                }

                listName = listName + "  \u203a  " + parentName;
            }

            ribbonTextView.setText(listName);
        }
    }

	/**
	 * Attaching to root lets findViewById on this view find the tail image and the text.
	 */
	private void initViews()  {
		LayoutInflater.from(getContext()).inflate(R.layout.v2_view_task_properties_editor_listribbon, this, true);

        ribbonTailImage = (ImageView) findViewById(R.id.ribbonRightTail);
        ribbonTextView = findViewById(R.id.ribbonText);
	}
}
