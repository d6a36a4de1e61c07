/*
 * A popup window of task commands with a main panel and a detail panel. The constructor inflates
 * the layout, binds and styles ten PopupButtons, and sets their titles from the task and the
 * current date. It also derives the popup width from the screen width, capped by a dimension
 * resource. A tap on the parent button slides from the main panel to the detail panel, and a tap
 * on the repeat button flips a local repeating flag and refreshes the titles. Every other tap goes
 * to the TaskActionRequested listener, followed by onActionFinished. computeX, computeY and
 * showAsDropDown place the popup relative to an anchor view.
 */
package com.quadalix.seltania.widgets.task;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskType;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.TimeUtils;

public class TaskActionsPopup extends PopupWindow implements PopupButton.PopupButtonEventListener {

    /**
     * onActionFinished is called after each command this popup dispatches, once the specific
     * callback has run.
     */
    public interface TaskActionRequested {
        void onActionFinished();
        void onReschedule(Task task, long startDate, boolean repeating);
        void onToggleComplete(Task task);
        void onMove(Task task);
        void onDuplicate(Task task);
        void onDelete(Task task);
    }

    private PopupButton completeButton;
    private PopupButton parentButton;
    private PopupButton moveButton;
    private PopupButton duplicateButton;
    private PopupButton deleteButton;

    private PopupButton todayButton;
    private PopupButton tomorrowButton;
    private PopupButton nextWeekButton;
    private PopupButton somedayButton;
    private PopupButton repeatButton;

    private View mainPanel;
    private View detailPanel;

    private TaskActionRequested requestListener;

    private Task task;

    /**
     * Passed with every reschedule request; it starts false and each tap on the repeat button
     * flips it.
     */
    private boolean repeating = false;
    private Context context;

    /**
     * Both in pixels; popupWidth is the screen width capped at popup_max_width and is used by
     * showAsDropDown.
     */
    private int screenWidth = 0;
    private int popupWidth = 0;

    public TaskActionsPopup(Activity activity, Task task) {
        // The content view is inflated without a parent and handed to PopupWindow, so
        // getContentView() is valid for the binding calls that follow.
        super(activity.getLayoutInflater().inflate(R.layout.task_actions_popup, null));
        this.task = task;
        this.context = activity;
        bindButtons();
        // updateButtonTitles reads the task at once, so the task passed in must be non-null and
        // must have a non-null parent string.
        updateButtonTitles();

        // Example: a 1080-pixel-wide screen with popup_max_width at 600 pixels gives popupWidth
        // 600, while a 480-pixel screen keeps 480.
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        popupWidth = screenWidth;

        int maxWidth = (int) getContentView().getResources().getDimension(R.dimen.popup_max_width);
        if ((screenWidth > maxWidth))
            popupWidth = maxWidth;
    }

    private void bindButtons() {
        View v = getContentView();

        completeButton = (PopupButton) v.findViewById(R.id.completeButton);
        parentButton = (PopupButton) v.findViewById(R.id.toParentButton);
        moveButton = (PopupButton) v.findViewById(R.id.moveButton);
        duplicateButton = (PopupButton) v.findViewById(R.id.duplicateButton);
        deleteButton = (PopupButton) v.findViewById(R.id.deleteButton);

        todayButton = (PopupButton) v.findViewById(R.id.todayButton);
        tomorrowButton = (PopupButton) v.findViewById(R.id.tomorrowButton);
        nextWeekButton = (PopupButton) v.findViewById(R.id.nextWeekButton);
        somedayButton = (PopupButton) v.findViewById(R.id.somedayButton);
        repeatButton = (PopupButton) v.findViewById(R.id.repeatButton);

        mainPanel = v.findViewById(R.id.mainPanel);
        detailPanel = v.findViewById(R.id.detailPanel);

        completeButton.setButtonIcon(R.drawable.ubtn_completed);
        parentButton.setButtonIcon(R.drawable.ubtn_project);
        moveButton.setButtonIcon(R.drawable.ubtn_move);
        duplicateButton.setButtonIcon(R.drawable.ubtn_duplicate);
        deleteButton.setButtonIcon(R.drawable.ubtn_delete);

        // Both rows of five use the same style order, LEFT, MIDDLE, MIDDLE_ARROW, MIDDLE, RIGHT,
        // so the third button of each row carries the arrow style.
        completeButton.setButtonStyle(PopupButton.ButtonDisplayStyle.LEFT);
        parentButton.setButtonStyle(PopupButton.ButtonDisplayStyle.MIDDLE);
        moveButton.setButtonStyle(PopupButton.ButtonDisplayStyle.MIDDLE_ARROW);
        duplicateButton.setButtonStyle(PopupButton.ButtonDisplayStyle.MIDDLE);
        deleteButton.setButtonStyle(PopupButton.ButtonDisplayStyle.RIGHT);

        todayButton.setButtonStyle(PopupButton.ButtonDisplayStyle.LEFT);
        tomorrowButton.setButtonStyle(PopupButton.ButtonDisplayStyle.MIDDLE);
        nextWeekButton.setButtonStyle(PopupButton.ButtonDisplayStyle.MIDDLE_ARROW);
        somedayButton.setButtonStyle(PopupButton.ButtonDisplayStyle.MIDDLE);
        repeatButton.setButtonStyle(PopupButton.ButtonDisplayStyle.RIGHT);

        // The complete subtitle, the repeat labels and the today, tomorrow and next-week titles
        // are set in updateButtonTitles instead, because they depend on the task, the repeating
        // flag and the current date.
        moveButton.setButtonSubTitle(R.string.move);
        parentButton.setButtonSubTitle(R.string.add_subtask);
        deleteButton.setButtonSubTitle(R.string.delete);
        duplicateButton.setButtonSubTitle(R.string.duplicate);
        todayButton.setButtonSubTitle(R.string.today);
        tomorrowButton.setButtonSubTitle(R.string.tomorrow);
        somedayButton.setButtonSubTitle(R.string.someday);
        somedayButton.setButtonTitle(R.string.many_days);

        completeButton.setPopupButtonEventListener(this);
        completeButton.setPopupButtonEventListener(this);
        moveButton.setPopupButtonEventListener(this);
        parentButton.setPopupButtonEventListener(this);
        deleteButton.setPopupButtonEventListener(this);

        duplicateButton.setPopupButtonEventListener(this);
        todayButton.setPopupButtonEventListener(this);
        tomorrowButton.setPopupButtonEventListener(this);
        nextWeekButton.setPopupButtonEventListener(this);
        somedayButton.setPopupButtonEventListener(this);
        repeatButton.setPopupButtonEventListener(this);

        setBackgroundDrawable(getContentView().getResources().getDrawable(R.drawable.popup_bg));
        // With outside touch turned off, touches outside the popup are not delivered to it.
        setOutsideTouchable(false);
    }

    /**
     * Runs at construction and after each repeat toggle.
     */
    private void updateButtonTitles() {
        if (task.isCompleted())
            completeButton.setButtonSubTitle(R.string.mark_incomplete);
        else
            completeButton.setButtonSubTitle(R.string.mark_complete);

        // Disables add-subtask when the task already has a checklist parent; getParent() must not
        // return null here.
        if ((task.getParent().length() > 0) && (task.getParentType() != null) && (task.getParentType() == TaskType.CHECKLIST))
            parentButton.setEnabled(false);
        else
            parentButton.setEnabled(true);

        // The title shows the current mode and the subtitle shows the mode a tap switches to: when
        // repeating, the title is repeat and the subtitle one-time, and otherwise the reverse.
        if (repeating) {
            repeatButton.setButtonSubTitle(R.string.one_time);
            repeatButton.setButtonTitle(R.string.repeat);
        } else {
            repeatButton.setButtonSubTitle(R.string.repeat);
            repeatButton.setButtonTitle(R.string.one_time);

        }

        // The date buttons show the same TimeUtils dates that a click later sends, relative day 1
        // for tomorrow and relative day 2 for the next-week button. Today's title is formatted
        // from the raw current time, while the click sends its normalized form.
        long now = System.currentTimeMillis();
        long tomorrow = TimeUtils.getRelativeDate(1);
        long nextWeek = TimeUtils.getRelativeDate(2);

        todayButton.setButtonTitle(TimeUtils.formatDateTitle(now));
        tomorrowButton.setButtonTitle(TimeUtils.formatDateTitle(tomorrow));
        nextWeekButton.setButtonTitle(TimeUtils.formatDateHeading(nextWeek));
        nextWeekButton.setButtonSubTitle(TimeUtils.formatDateTitle(nextWeek));
    }

    public Task getTask() {
        return task;
    }

    /**
     * The parent and repeat buttons are handled here and never reach the listener. Every other
     * button needs a listener; without one the tap does nothing at all, not even onActionFinished.
     */
    @Override
    public void onPopupButtonClick(View button) {
        if (parentButton == button) {
            // Swaps to the detail panel with a slide; no code in this class makes the main panel
            // visible again.
            Animation in = AnimationUtils.loadAnimation(getContentView().getContext(), R.anim.cycle_2_push_left_in);
            Animation out = AnimationUtils.loadAnimation(getContentView().getContext(), R.anim.cycle_2_push_right_out);
            mainPanel.setVisibility(View.GONE);
            detailPanel.setVisibility(View.VISIBLE);
            mainPanel.startAnimation(out);
            detailPanel.startAnimation(in);
        } else if (repeatButton == button) {
            // Only the flag and the labels change; the next date tap passes the new value on.
            repeating = !repeating;
            updateButtonTitles();
        } else {
            if (requestListener != null) {
                if (completeButton == button) {
                    requestListener.onToggleComplete(task);
                }

                if (todayButton == button) {
                    // Today is sent as TimeUtils.normalizeDate of the current time, while tomorrow
                    // and next week come straight from getRelativeDate.
                    requestListener.onReschedule(task, TimeUtils.normalizeDate(System.currentTimeMillis()),repeating);
                }

                if (tomorrowButton == button) {
                    requestListener.onReschedule(task, TimeUtils.getRelativeDate(1),repeating);
                }

                if (nextWeekButton == button) {
                    requestListener.onReschedule(task, TimeUtils.getRelativeDate(2),repeating);
                }

                if (somedayButton == button) {
                    // fixed far-future date stands for "someday"
                    requestListener.onReschedule(task, 6406192800000L,repeating);
                }

                if (moveButton == button) {
                    requestListener.onMove(task);
                }

                if (duplicateButton == button) {
                    requestListener.onDuplicate(task);
                }

                if (deleteButton == button) {
                    requestListener.onDelete(task);
                }

                // Reached after any button in this branch, including one that matched none of the
                // checks above.
                requestListener.onActionFinished();
            }
        }
    }

    /**
     * Replaces the task used in later callbacks, but the titles and the enabled state of the
     * add-subtask button keep reflecting the earlier task until the next repeat toggle.
     */
    public void setTask(Task task) {
        this.task = task;
    }

    public void setTaskActionRequestedListener(TaskActionRequested listener) {
        this.requestListener = listener;
    }

    /**
     * Window x coordinate that centres a popup_max_width-wide popup over v: v's left edge plus
     * half the difference in widths. Example: v at x 100 and 400 pixels wide, with a 600-pixel
     * maximum, gives 100 + (400 - 600) / 2 = 0.
     */
    public int computeX(View v) {
        int[] windowCoords = new int[2];
        v.getLocationInWindow(windowCoords);
        int xCenter = (v.getWidth() - (int) getContentView().getResources().getDimension(R.dimen.popup_max_width)) / 2;
        return windowCoords[0] + xCenter;
    }

    /**
     * Puts the popup popup_max_height above v's top, lowered by 8 dp.
     */
    public int computeY(View v) {
        int[] windowCoords = new int[2];
        v.getLocationInWindow(windowCoords);
        int yTopPadding = (int) getContentView().getResources().getDimension(R.dimen.popup_max_height);
        int yPos = windowCoords[1] - yTopPadding + AppTools.dpToPx(context, 8);

        // pull the popup back down when it would reach past the top of the window
        if (yPos < 0) {
            // Adds half the distance from yPos up to yTopPadding. Example: v's top at 100, a
            // height of 300 and 8 dp at 16 pixels give yPos -184; the step adds (300 + 184) / 2 =
            // 242, giving 58.
            yPos = yPos + ((yTopPadding - yPos) / 2);
        }
        return yPos;
    }

    /**
     * Shows the popup at the default drop-down spot, then update moves and resizes it: popupWidth
     * wide, popup_height tall, shifted left by half its width and up by popup_height less 25 dp.
     * Example: popupWidth 600 and popup_height 300 pixels, with 25 dp at 50 pixels, give offsets x
     * -300 and y -250.
     */
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);

        int topPadding = (int) getContentView().getResources().getDimension(R.dimen.popup_height);

        int yT = -(topPadding - AppTools.dpToPx(context, 25));
        int xT = (0 - popupWidth / 2);
        update(anchor, xT, yT, popupWidth, topPadding);
    }
}
