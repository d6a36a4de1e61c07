/*
 * A popup row of five buttons that sets a task's priority to one of P0 to P3 or toggles its
 * starred flag. The constructor picks one of two layouts by arrowUp, registers the popup as every
 * button's listener, marks the buttons that match the task and caps the width with a dimension
 * resource. A click changes the shared Task in place, redraws the selection, then hands that same
 * Task to the registered listener. showAsDropDown first shows the popup under the anchor, then
 * moves and resizes it.
 */
package com.quadalix.seltania.widgets.task;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Priority;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.util.AppTools;

public class TaskPriorityPopup extends PopupWindow implements PopupButton.PopupButtonEventListener {

    public enum PriorityPopupAnchorStyle {
        TOP,
        MIDDLE
    }

    /**
     * Receives the very Task instance held by the popup, already changed, after each button click.
     */
    public interface TaskChangedViaPopupEvent {
        public void onTaskChanged(Task updatedTask);
    }

    private com.quadalix.seltania.widgets.task.TaskPriorityPopup.TaskChangedViaPopupEvent listener;
    /**
     * Only read by the empty switch in updateSelection, so it has no effect on layout.
     */
    private PriorityPopupAnchorStyle                                                          anchorStyle    = PriorityPopupAnchorStyle.MIDDLE;
    private int                                                                               screenWidth    = 0;
    /**
     * Final width passed to update(): the display width, or the dimension resource if that is
     * smaller, e.g. display 1080 and resource 600 gives 600, display 480 gives 480.
     */
    private int                                                                               popupWidth     = 0;
    private Task                                                                              task;
    private Context                                                                           context;
    private PopupButton                                                                       buttonP0;
    private PopupButton                                                                       buttonP1;
    private PopupButton                                                                       buttonP2;
    private PopupButton                                                                       buttonP3;
    private PopupButton                                                                       buttonStar;
    /**
     * Chooses the inflated layout, the star button's arrow style and whether showAsDropDown pulls
     * the popup back down near the anchor.
     */
    private boolean                                                                           arrowUp;

    public TaskPriorityPopup(Activity activity, Task task, boolean arrowUp) {
        super(activity.getLayoutInflater().inflate(arrowUp ? R.layout.popup_task_priority_middle_arrowup : R.layout.popup_task_priority_middle, null));
        this.task = task;
        context = activity;
        this.arrowUp = arrowUp;
        // initButtons must run first, because updateSelection reads the button fields it fills in.
        initButtons();
        updateSelection();
        // Width in pixels of the default display of the activity's window manager.
        screenWidth = popupWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        int w = (int) getContentView().getResources().getDimension(R.dimen.edit_task_middle_popup_w);
        if (screenWidth > w)
            popupWidth = w;
    }

    private void initButtons() {
        View popupView = getContentView();

        buttonP0 = (PopupButton) popupView.findViewById(R.id.editTaskPopupPriorityP0);
        buttonP1 = (PopupButton) popupView.findViewById(R.id.editTaskPopupPriorityP1);
        buttonP2 = (PopupButton) popupView.findViewById(R.id.editTaskPopupPriorityP2);
        buttonP3 = (PopupButton) popupView.findViewById(R.id.editTaskPopupPriorityP3);
        buttonStar = (PopupButton) popupView.findViewById(R.id.editTaskPopupPriorityStar);

        buttonP0.setButtonIcon(R.drawable.star_none);
        buttonP1.setButtonIcon(R.drawable.star_one);
        buttonP2.setButtonIcon(R.drawable.star_two);
        buttonP3.setButtonIcon(R.drawable.star_three);
        buttonStar.setButtonIcon(R.drawable.star_black);

        buttonP0.setButtonStyle(PopupButton.ButtonDisplayStyle.LEFT);
        buttonP1.setButtonStyle(PopupButton.ButtonDisplayStyle.MIDDLE);
        buttonP2.setButtonStyle(PopupButton.ButtonDisplayStyle.MIDDLE);
        buttonP3.setButtonStyle(PopupButton.ButtonDisplayStyle.MIDDLE);

        // The star button is the right end of the row and carries the arrow, which points up or
        // down to match the layout.
        if (arrowUp)
            buttonStar.setButtonStyle(PopupButton.ButtonDisplayStyle.RIGHT_ARROW_UP);
        else
            buttonStar.setButtonStyle(PopupButton.ButtonDisplayStyle.RIGHT_ARROW);

        buttonP0.setButtonSubTitle(R.string.popup_title_priority_none);
        buttonP1.setButtonSubTitle(R.string.popup_title_priority_p1);
        buttonP2.setButtonSubTitle(R.string.popup_title_priority_p2);
        buttonP3.setButtonSubTitle(R.string.popup_title_priority_p3);
        buttonStar.setButtonSubTitle(R.string.popup_title_favorite);

        buttonP0.setPopupButtonEventListener(this);
        buttonP1.setPopupButtonEventListener(this);
        buttonP2.setPopupButtonEventListener(this);
        buttonP3.setPopupButtonEventListener(this);
        buttonStar.setPopupButtonEventListener(this);

        setBackgroundDrawable(getContentView().getResources().getDrawable(R.drawable.bg_popup2do_middle));
        setOutsideTouchable(false);
    }

    /**
     * With a null task no button is selected and the star keeps its "favorite" subtitle; with a
     * starred task it switches to "unfavorite".
     */
    private void updateSelection() {
        buttonP0.setSelected(task != null ? task.getPriority() == Priority.P0 : false);
        buttonP1.setSelected(task != null ? task.getPriority() == Priority.P1 : false);
        buttonP2.setSelected(task != null ? task.getPriority() == Priority.P2 : false);
        buttonP3.setSelected(task != null ? task.getPriority() == Priority.P3 : false);
        buttonStar.setSelected(task != null ? task.isStarred() : false);
        buttonStar.setButtonSubTitle(task != null && task.isStarred() ? R.string.popup_title_unfavorite : R.string.popup_title_favorite);

        switch (anchorStyle) {
            case MIDDLE:
                break;

            case TOP:
                break;
        }
    }

    public Task getTask() {
        return task;
    }

    /**
     * Buttons are matched by identity. The star toggle leaves the priority alone, and each
     * priority button sets exactly one value. A view matching no button still redraws and
     * notifies.
     */
    @Override
    public void onPopupButtonClick(View v) {
        if (buttonStar == v)
            task.setStarred(!task.isStarred());
        if (buttonP0 == v)
            task.setPriority(Priority.P0);
        if (buttonP1 == v)
            task.setPriority(Priority.P1);
        if (buttonP2 == v)
            task.setPriority(Priority.P2);
        if (buttonP3 == v)
            task.setPriority(Priority.P3);

        updateSelection();

        if (listener != null)
            listener.onTaskChanged(task);
    }

    /**
     * Only swaps the reference; the buttons keep the old task's selection until the next click
     * calls updateSelection.
     */
    public void setTask(Task task) {
        this.task = task;
    }

    public void setTaskChangedListener(TaskChangedViaPopupEvent listener) {
        this.listener = listener;
    }

    @Override
    public void showAsDropDown(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        super.showAsDropDown(v);

        // Height comes from a dimension resource, not from measuring the content.
        int popupHeight = (int) getContentView().getResources().getDimension(R.dimen.edit_task_middle_popup_h);
        // Lifts the popup above the anchor, e.g. height 200 with AppTools.dpToPx(context, 30.0F)
        // giving 60 yields -260. With arrowUp, adding 200 plus dpToPx(15) of 30 brings it to -30.
        int yOff = -(popupHeight + AppTools.dpToPx(context, 30.0F));

        if (arrowUp) {
            if (!this.arrowUp)
                buttonStar.setButtonStyle(PopupButton.ButtonDisplayStyle.RIGHT);
            else
                yOff += popupHeight + AppTools.dpToPx(context, 15.0F);
        }

        // Shifts the popup left by its full width minus AppTools.dpToPx(context, 40.0F), so its
        // right edge overhangs the anchor's left edge by that amount, e.g. width 600 and 80 yields
        // -520.
        update(v, 0 - popupWidth + AppTools.dpToPx(context, 40.0F), yOff, popupWidth, popupHeight);
    }

}
