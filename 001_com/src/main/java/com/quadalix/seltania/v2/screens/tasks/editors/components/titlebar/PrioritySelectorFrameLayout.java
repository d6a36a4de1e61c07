/*
 * Mini page of priority buttons (none, low, medium, high) plus a star toggle. Clicks pass through
 * onClick into setPriority or setStarred, which store the value and redraw the buttons. If asked
 * to, they then report the current priority and star flag together to one listener. Programmatic
 * callers pass false for notifyListeners to sync the buttons without reporting a change back.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.quadalix.seltania.R;

public class PrioritySelectorFrameLayout extends FrameLayout implements View.OnClickListener {
	public PrioritySelectorFrameLayout(Context context) {
		this(context, null);
	}

	public PrioritySelectorFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The one- and two-arg constructors chain here, so the buttons are inflated and wired once.
	 */
	public PrioritySelectorFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	AppCompatImageView noneButton;
	AppCompatImageView lowButton;
	AppCompatImageView medButton;
	AppCompatImageView highButton;
	AppCompatImageView starredButton;

	// 0 none, 1 low, 2 medium, 3 high
	int priority = 0;
	/**
	 * Independent of priority: toggling the star keeps the current priority and vice versa.
	 */
	boolean starred = false;

	private void initViews()  {
		LayoutInflater.from(getContext()).inflate(R.layout.v2_view_task_propertypage_mini_taskpriority, this, true);

		noneButton = findViewById(R.id.taskeditorBtnPrioNone);
		lowButton = findViewById(R.id.taskeditorBtnPrioLow);
		medButton = findViewById(R.id.taskeditorBtnPrioMed);
		highButton = findViewById(R.id.taskeditorBtnPrioHigh);
		starredButton = findViewById(R.id.taskeditorBtnPrioStarred);

		noneButton.setOnClickListener(this);
		lowButton.setOnClickListener(this);
		medButton.setOnClickListener(this);
		highButton.setOnClickListener(this);
		starredButton.setOnClickListener(this);
	}

	/**
	 * Each button shows its selected image only when the stored value matches. The none button's
	 * image never changes, so priority 0, or an unmatched value like 5, leaves all three bars
	 * normal.
	 */
	private void updateButtonImages() {
		lowButton.setImageResource(priority == 1 ? R.drawable.vector_prioritybarlowprio_selected : R.drawable.vector_prioritybarlowprio_normal);
		medButton.setImageResource(priority == 2 ? R.drawable.vector_prioritybarmedprio_selected : R.drawable.vector_prioritybarmedprio_normal);
		highButton.setImageResource(priority == 3 ? R.drawable.vector_prioritybarhighprio_selected : R.drawable.vector_prioritybarhighprio_normal);
		starredButton.setImageResource(starred ? R.drawable.vector_prioritybarstarred_selected : R.drawable.vector_prioritybarstarred_normal);
	}

	public TaskPriorityListener getTaskPriorityListener() {
		return taskPriorityListener;
	}

	/**
	 * Only one listener is held; the setter replaces it, and while it is null changes go
	 * unreported.
	 */
	TaskPriorityListener taskPriorityListener;

    @Override
    public void onClick(View v) {
        // The none button sets priority 0. The star button flips the current flag on each click
        // rather than setting it.
        switch (v.getId()) {
            case R.id.taskeditorBtnPrioNone:
                setPriority(0, true);
                break;

            case R.id.taskeditorBtnPrioLow:
                setPriority(1, true);
                break;

            case R.id.taskeditorBtnPrioMed:
                setPriority(2, true);
                break;

            case R.id.taskeditorBtnPrioHigh:
                setPriority(3, true);
                break;

            case R.id.taskeditorBtnPrioStarred:
                setStarred(!starred, true);
                break;

            default:
                break;
        }
    }

    public interface TaskPriorityListener {
        void onPriorityChanged(int newPriority, boolean starred);
    };

	public void setTaskPriorityListener(TaskPriorityListener taskPriorityListener) {
        this.taskPriorityListener = taskPriorityListener;
    }

    /**
     * Accepts any int without a range check; the listener receives the stored priority along with
     * the current star flag.
     */
    public void setPriority(int newPriority, boolean notifyListeners) {
        priority = newPriority;
		updateButtonImages();

        if ((notifyListeners) && (taskPriorityListener != null)) {
            taskPriorityListener.onPriorityChanged(priority, starred);
        }
    }

    /**
     * Reports through the same callback as priority changes, so the listener always gets both
     * values together.
     */
    public void setStarred(boolean starred, boolean notifyListeners) {
        this.starred = starred;

        updateButtonImages();

        if ((notifyListeners) && (taskPriorityListener != null)) {
            taskPriorityListener.onPriorityChanged(priority, this.starred);
        }
    }
}
