/*
 * A frame layout offering six batch commands that forwards the chosen BatchAction to one listener.
 * The callback carries only the action and no task. Each constructor builds the views through
 * initViews, which inflates the layout and wires every button to the shared onClick. setEnabled
 * switches all six buttons together without touching the sheet itself.
 */
package com.quadalix.seltania.widgets.task;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quadalix.seltania.R;

public class TaskBatchCommandSheet extends FrameLayout implements
        View.OnClickListener {

    public enum BatchAction {
        DELETE,
        MOVE,
        DEFER,
        DONE,
        TAG,
        EMAIL
    }

    /**
     * Gets only the action; which tasks it applies to is left to the receiver.
     */
    public interface BatchCommandListener {
        public void onBatchAction(BatchAction action);
    }

    private Button deleteButton;
    private Button moveButton;
    private Button deferButton;
    private Button doneButton;
    private Button tagButton;
    private Button emailButton;
    private BatchCommandListener commandListener;

    public TaskBatchCommandSheet(Context context) {
        super(context);
        initViews();
    }

    public TaskBatchCommandSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TaskBatchCommandSheet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void dispatchAction(BatchAction action) {
        if (this.commandListener != null) {
            this.commandListener.onBatchAction(action);
        }
    }

    /**
     * Public, and it begins by detaching all child views. Calling it again therefore drops the
     * earlier children before inflating fresh buttons, while the listener field survives.
     */
    public void initViews() {
        this.detachAllViewsFromParent();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.task_batch_command_view, this, true);
        deleteButton = (Button) findViewById(R.id.deleteTaskButton);
        moveButton = (Button) findViewById(R.id.moveTaskButton);
        deferButton = (Button) findViewById(R.id.deferButton);
        doneButton = (Button) findViewById(R.id.doneButton);
        tagButton = (Button) findViewById(R.id.tagButton);
        emailButton = (Button) findViewById(R.id.sendEmailButton);
        deferButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        tagButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
    }

    /**
     * Each button field matches one branch, so a tap dispatches at most one action, and a view
     * that is not one of the six dispatches none.
     */
    @Override
    public void onClick(View view) {
        if (deferButton == view) {
            dispatchAction(BatchAction.DEFER);
        }

        if (deleteButton == view) {
            dispatchAction(BatchAction.DELETE);
        }

        if (moveButton == view) {
            dispatchAction(BatchAction.MOVE);
        }

        if (doneButton == view) {
            dispatchAction(BatchAction.DONE);
        }

        if (emailButton == view) {
            dispatchAction(BatchAction.EMAIL);
        }

        if (tagButton == view) {
            dispatchAction(BatchAction.TAG);
        }
    }

    /**
     * Does not call super, so only the six buttons change state and the sheet's own enabled flag
     * stays as it was.
     */
    @Override
    public void setEnabled(boolean enabled) {
        deferButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
        doneButton.setEnabled(enabled);
        emailButton.setEnabled(enabled);
        moveButton.setEnabled(enabled);
        tagButton.setEnabled(enabled);
    }

    /**
     * Holds one listener; a later call replaces it, and null stops dispatch.
     */
    public void setOnBatchCommandRequestedListener(BatchCommandListener listener) {
        this.commandListener = listener;
    }
}
