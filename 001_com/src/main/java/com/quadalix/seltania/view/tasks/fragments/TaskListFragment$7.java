/*
 * Listens for tasks dragged over the calendar list. For each event it reads the dragged task,
 * shows its icon in the drag image and builds an animation helper, then acts on the event's action
 * code. It resets the drop target on start, looks up the calendar row under the pointer while
 * moving and dropping, and clears the target when the drag ends. The start point is kept so a drag
 * that ends without an accepted drop can animate the image back there.
 */
package com.quadalix.seltania.view.tasks.fragments;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.quadalix.seltania.drag.GWDragEvent;
import com.quadalix.seltania.drag.GWOnDragListener;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.util.TaskUtils;

class TaskListFragment$7 implements GWOnDragListener {
    /**
     * Pointer position recorded on action 1, used as the target of the return animation.
     */
    int downX;
    int downY;
    final TaskListFragment fragment;

    TaskListFragment$7(TaskListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDrag(View view, GWDragEvent event) {
        Task task = (Task) event.getData().getSerializable("todo");
        ImageView draggedImage = (ImageView) this.fragment.dragContainer.findViewById(2131165399);
        draggedImage.setImageResource(TaskUtils.getTaskIconResource(this.fragment.getSherlockActivity(), task));
        // A new helper is built for every event, so its offsets come from this event's
        // coordinates.
        TaskListFragment$AnimationHelper helper = new TaskListFragment$AnimationHelper(this.fragment, this.fragment.getSherlockActivity(), draggedImage, event);
        switch (event.getAction()) {
            // Action 1 clears dropAccepted, passes -1 to a fragment method, sets
            // dropTargetPosition to -1, records the start point and then calls onDragStarted.
            case 1:
                this.fragment.dropAccepted = false;
                TaskListFragment.access$3500(this.fragment, -1);
                this.fragment.dropTargetPosition = -1;
                this.downX = event.getX();
                this.downY = event.getY();
                this.fragment.onDragStarted();
                break;
            case 2:
                // Action 2 resolves the calendar row under the pointer and passes that same
                // position to two fragment methods.
                int position = this.fragment.calendarListView.pointToPosition(event.getX(), event.getY());
                TaskListFragment.access$3600(this.fragment, position, task, false, draggedImage, helper, false, false);
                TaskListFragment.access$5300(this.fragment, position);
                break;
            case 3:
                // Action 3 is the only case that passes true as the fourth argument. It also
                // passes true as the last.
                TaskListFragment.access$3600(this.fragment, this.fragment.calendarListView.pointToPosition(event.getX(), event.getY()), task, true, draggedImage, helper, false, true);
                break;
            case 4:
                TaskListFragment.access$3500(this.fragment, -1);
                this.fragment.dropTargetPosition = -1;
                TaskListFragment.access$3600(this.fragment, -1, task, false, draggedImage, helper, true, true);
                // A zero x or y skips the return animation. Otherwise, if no drop was accepted,
                // the image slides from its drag offset back toward the point recorded on action
                // 1.
                if (event.getX() != 0 && event.getY() != 0 && !this.fragment.dropAccepted) {
                    Animation animation = helper.getAnimationTo(this.downX, this.downY);
                    draggedImage.startAnimation(animation);
                }

                this.fragment.onDragEnded();
                break;
            case 5:
                // Action 5 resolves the row like action 2 but calls only the first of the two
                // methods.
                TaskListFragment.access$3600(this.fragment, this.fragment.calendarListView.pointToPosition(event.getX(), event.getY()), task, false, draggedImage, helper, false, false);
                break;
            case 6:
                // Action 6 clears the target like action 4 but has no return animation. Instead of
                // calling onDragEnded, it notifies dropListener when one is set.
                TaskListFragment.access$3500(this.fragment, -1);
                this.fragment.dropTargetPosition = -1;
                TaskListFragment.access$3600(this.fragment, -1, task, false, draggedImage, helper, true, false);
                if (this.fragment.dropListener != null) {
                    this.fragment.dropListener.onDragFinished();
                }
        }

    }
}
