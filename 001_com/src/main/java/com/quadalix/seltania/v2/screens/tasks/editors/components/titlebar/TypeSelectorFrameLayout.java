/*
 * Three buttons for task, checklist and project. Clicks map each button to a type code and report
 * it through setTaskType to one registered listener. setTaskType reports only when notifyListener
 * is true; the pager passes false when seeding or loading. The taskType field keeps its initial 0,
 * and refresh has an empty body.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.quadalix.seltania.R;

public class TypeSelectorFrameLayout extends FrameLayout implements View.OnClickListener {
	public TypeSelectorFrameLayout(Context context) {
		this(context, null);
	}

	public TypeSelectorFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TypeSelectorFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private AppCompatImageView taskButton;
	private AppCompatImageView projectButton;
	private AppCompatImageView checklistButton;

	private int taskType = 0;

	private void initViews()  {
		LayoutInflater.from(getContext()).inflate(R.layout.v2_view_task_propertypage_mini_tasktype, this, true);

		taskButton = findViewById(R.id.taskeditorBtnTypeTask);
		projectButton = findViewById(R.id.taskeditorBtnTypeProject);
		checklistButton = findViewById(R.id.taskeditorBtnTypeChecklist);

		taskButton.setOnClickListener(this);
		projectButton.setOnClickListener(this);
		checklistButton.setOnClickListener(this);
	}

	private void refresh() {
	}

	private TaskTypeMiniPageListener taskTypeListener;

	public interface TaskTypeMiniPageListener {
		void onTaskTypeChanged(int newTaskType);
	}

	public TaskTypeMiniPageListener getTaskTypeMiniPageListener() {
		return taskTypeListener;
	}

	@Override
	public void onClick(View v) {
		// The codes follow this switch, not the order the buttons are declared in: task 0,
		// checklist 1, project 2.
		switch (v.getId()) {
			case R.id.taskeditorBtnTypeTask:
				setTaskType(0, true);
				break;

			case R.id.taskeditorBtnTypeChecklist:
				setTaskType(1, true);
				break;

			case R.id.taskeditorBtnTypeProject:
				setTaskType(2, true);
				break;

			default:
				break;
		}
	}

	/**
	 * Only one listener is held; while it is null, clicks are not reported.
	 */
	public void setTaskTypeMiniPageListener(TaskTypeMiniPageListener taskTypeListener) {
		this.taskTypeListener = taskTypeListener;
	}

	/**
	 * Passes newTaskType straight to the listener without storing it; with notifyListener false,
	 * only the empty refresh runs.
	 */
	public void setTaskType(int newTaskType, boolean notifyListener) {
		refresh();

		if ((notifyListener) && (taskTypeListener != null)) {
			taskTypeListener.onTaskTypeChanged(newTaskType);
		}
	}
}
