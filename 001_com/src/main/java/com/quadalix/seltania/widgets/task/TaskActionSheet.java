/*
 * A frame layout that holds four action buttons for one task and reports each tap, with the task
 * currently bound, to a single listener. Each constructor inflates the same layout into itself and
 * wires the buttons, so the buttons exist before setTask restyles them. setTask stores the task
 * and switches the alarm and note backgrounds between on and off states, based on the task's alarm
 * count and notes.
 */
package com.quadalix.seltania.widgets.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;

public class TaskActionSheet extends FrameLayout implements
        View.OnClickListener {

    /**
     * Receives the bound task, which is null if setTask was never called or was given null,
     * together with the chosen action.
     */
    public interface ActionCommandListener {
        public void onActionRequested(Task task, TaskAction action);
    }

    public enum TaskAction {
        NOTE,
        PICTURE,
        SOUND,
        ALARM
    }

    private Button noteButton;
    private Button soundButton;
    private Button alarmButton;
    private Button pictureButton;
    private ActionCommandListener commandListener;
    private Task task;

    public TaskActionSheet(Context context) {
        super(context);
        initViews();
    }

    public TaskActionSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TaskActionSheet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true puts the inflated views under this frame, so the findViewById calls
        // below can reach them.
        inflater.inflate(R.layout.task_action_view, this, true);
        noteButton = (Button) findViewById(R.id.noteButton);
        alarmButton = (Button) findViewById(R.id.alarmButton);
        pictureButton = (Button) findViewById(R.id.pictureButton);
        // The SOUND action is tied to the view with id recordButton.
        soundButton = (Button) findViewById(R.id.recordButton);
        noteButton.setOnClickListener(this);
        alarmButton.setOnClickListener(this);
        pictureButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
    }

    /**
     * Without a listener the tap is dropped; nothing is queued for a listener set later.
     */
    private void dispatchAction(TaskAction action) {
        if (commandListener != null) {
            this.commandListener.onActionRequested(task, action);
        }
    }

    public Task getTask() {
        return task;
    }

    @Override
    public void onClick(View view) {
        if (noteButton == view) {
            dispatchAction(TaskAction.NOTE);
        }

        if (alarmButton == view) {
            dispatchAction(TaskAction.ALARM);
        }

        if (soundButton == view) {
            dispatchAction(TaskAction.SOUND);
        }

        if (pictureButton == view) {
            dispatchAction(TaskAction.PICTURE);
        }
    }

    /**
     * Holds one listener; a later call replaces the earlier one, and null stops dispatch.
     */
    public void setOnBatchCommandRequestedListener(ActionCommandListener listener) {
        this.commandListener = listener;
    }

    public void setTask(Task task) {
        this.task = task;
        // Example: a task whose getAlarmCount() is 2 shows action_alarm_on; a null task or a count
        // of 0 shows action_alarm_off. Notes that are null or empty also give the off icon for
        // notes, through TextUtils.isEmpty. The picture and sound backgrounds are not changed
        // here.
        alarmButton.setBackgroundResource((task != null && task.getAlarmCount() > 0) ? R.drawable.action_alarm_on : R.drawable.action_alarm_off);
        noteButton.setBackgroundResource((task != null && !TextUtils.isEmpty(task.getNotes()) ?
                R.drawable.action_note_on : R.drawable.action_note_off));
    }
}
