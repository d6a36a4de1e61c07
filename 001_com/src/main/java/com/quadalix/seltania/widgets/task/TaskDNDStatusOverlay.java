/*
 * Shows an overlay, hidden at first, that describes a selected task against a target calendar
 * through two titles, an indicator drawable and, for some calendars, a message shown instead of
 * the titles. Like the tap-for-details overlay, it attaches either to the window content or to a
 * fragment's root view. Both constructors then call updateStatus(null, null) to reset the views.
 * setStatus is the public way into updateStatus, and show and hide slide the overlay in and out,
 * doing nothing if it is already in that state.
 */
package com.quadalix.seltania.widgets.task;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.util.SystemCalendarUtils;

public class TaskDNDStatusOverlay {
    private Activity activity;
    private View overlayView;
    private View statusIndicator;
    private TextView taskTitleView;
    private TextView calendarTitleView;
    private TextView statusMessageView;

    public TaskDNDStatusOverlay(Activity activity) {
        this.activity = activity;
        overlayView = this.activity.getLayoutInflater().inflate(R.layout.dnd_status_overlay_view, null);
        this.activity.getWindow().addContentView(overlayView,
                new ViewGroup.LayoutParams(
                        this.activity.getWindow().getAttributes()));
        overlayView.setVisibility(View.GONE);
        bindViews();
        updateStatus(null, null);
    }

    public TaskDNDStatusOverlay(SherlockFragment fragment) {
        this.activity = fragment.getSherlockActivity();
        overlayView = this.activity.getLayoutInflater().inflate(R.layout.dnd_status_overlay_view, null);
        ((ViewGroup) fragment.getView()).addView(overlayView,
                new ViewGroup.LayoutParams(
                        fragment.getSherlockActivity().getWindow().getAttributes()));
        overlayView.setVisibility(View.GONE);
        bindViews();
        updateStatus(null, null);
    }

    /**
     * Resets the message first, so each call starts with the message hidden and empty. Only the
     * read-only, smart and same-calendar branches show it again.
     */
    private void updateStatus(Task selectedTask, Calendar targetCalendar) {
        statusMessageView.setVisibility(View.INVISIBLE);
        statusMessageView.setText("");

        if (selectedTask == null) {
            taskTitleView.setVisibility(View.INVISIBLE);
            // Only a null task resets the indicator. A task with a null calendar keeps the
            // previous indicator, because the method returns below before choosing one.
            statusIndicator.setBackgroundResource(R.drawable.unknown_handle);
        } else {
            taskTitleView.setVisibility(View.VISIBLE);
            taskTitleView.setText(selectedTask.getTitle());
        }

        if (targetCalendar == null) {
            calendarTitleView.setVisibility(View.INVISIBLE);
        } else {
            calendarTitleView.setVisibility(View.VISIBLE);
            calendarTitleView.setText(targetCalendar.getTitle());
        }

        // Past this point both arguments are non-null; the checks run in a fixed order and the
        // first match wins.
        if ((selectedTask == null) || (targetCalendar == null)) return;

        // Today, all-tasks and starred calendars are judged only on completion, so they never take
        // the read-only, smart or same-calendar branches, even when those checks would also match.
        if (SystemCalendarUtils.isTodayCalendar(targetCalendar) || SystemCalendarUtils.isAllTasksCalendar(targetCalendar)
                || SystemCalendarUtils.isStarredCalendar(targetCalendar)) {
            if (selectedTask.isCompleted())
                statusIndicator.setBackgroundResource(R.drawable.dnd_complete_handle);
            else
                statusIndicator.setBackgroundResource(R.drawable.unknown_handle);
        } else if (SystemCalendarUtils.isReadOnlyCalendar(targetCalendar)) {
            // For a read-only calendar both titles are hidden and the error indicator and
            // copy_disabled_message take their place.
            taskTitleView.setVisibility(View.INVISIBLE);
            calendarTitleView.setVisibility(View.INVISIBLE);
            statusIndicator.setBackgroundResource(R.drawable.dnd_error_handle);
            statusMessageView.setText(R.string.copy_disabled_message);
            statusMessageView.setVisibility(View.VISIBLE);
        } else if (targetCalendar.isSmartCalendar()) {
            taskTitleView.setVisibility(View.INVISIBLE);
            calendarTitleView.setVisibility(View.INVISIBLE);
            statusIndicator.setBackgroundResource(R.drawable.dnd_warning_handle);
            statusMessageView.setText(R.string.copy_smart_calendar_message);
            statusMessageView.setVisibility(View.VISIBLE);
        } else if (selectedTask.getCalendarId().equals(targetCalendar.getId()) || SystemCalendarUtils.isDefaultDropCalendar(targetCalendar)) {
            taskTitleView.setVisibility(View.INVISIBLE);
            calendarTitleView.setVisibility(View.INVISIBLE);
            statusIndicator.setBackgroundResource(R.drawable.dnd_ok_handle);
            statusMessageView.setText(R.string.copy_same_calendar_message);
            statusMessageView.setVisibility(View.VISIBLE);
        } else if (selectedTask.isCompleted()) {
            // Any other calendar keeps both titles visible, and the indicator reflects completion
            // only.
            statusIndicator.setBackgroundResource(R.drawable.dnd_complete_handle);
        } else {
            statusIndicator.setBackgroundResource(R.drawable.unknown_handle);
        }
    }

    private void bindViews() {
        statusIndicator = overlayView.findViewById(R.id.dndStatusIndicator);
        calendarTitleView = (TextView) overlayView.findViewById(R.id.dndCalendarTitle);
        taskTitleView = (TextView) overlayView.findViewById(R.id.dndTaskTitle);
        statusMessageView = (TextView) overlayView.findViewById(R.id.dndStatusMsg);
    }

    public void show() {
        if (overlayView.getVisibility() != View.VISIBLE) {
            overlayView.setVisibility(View.VISIBLE);
            Animation showAnimation = AnimationUtils.loadAnimation(activity, R.anim
                    .cycle_2_push_left_in);
            overlayView.startAnimation(showAnimation);
        }
    }

    public void setStatus(Task selectedTask, Calendar targetCalendar) {
        updateStatus(selectedTask, targetCalendar);
    }

    public void hide() {
        // The slide-out starts and the visibility becomes GONE in the same call, so isShowing
        // reports false as soon as this returns.
        if (overlayView.getVisibility() == View.VISIBLE) {
            Animation hideAnimation = AnimationUtils.loadAnimation(activity, R.anim
                    .cycle_2_push_left_out);
            overlayView.startAnimation(hideAnimation);
            overlayView.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return overlayView.getVisibility() == View.VISIBLE;
    }

}
