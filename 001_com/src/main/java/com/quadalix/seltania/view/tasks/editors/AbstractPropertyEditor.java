/*
 * Base view for task property editors: a FrameLayout that holds the task, property type, mode and
 * lifecycle listener, and builds its child views lazily. Callers run initialize to fix the type
 * and mode, then call setTask. The first setTask runs setupCreateMode or setupEditMode once,
 * according to the mode, and every setTask then calls refreshView. Subclasses inflate their layout
 * into this view through inflateLayout and report clicks through notifyReady, which forwards to
 * the listener's onEditorAttached.
 */
package com.quadalix.seltania.view.tasks.editors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskPropertyType;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.svc.TodoService;

public abstract class AbstractPropertyEditor extends FrameLayout implements TaskPropertyEditor {

    public abstract void refreshView();
    protected abstract void setupEditMode();
    protected abstract void setupCreateMode();

    private Task                                task;
    private TaskPropertyType                    propertyType;
    /**
     * Defaults to CREATE, so an editor whose initialize is never called builds its create-mode
     * layout.
     */
    private TaskPropertyEditorMode              propertyMode = TaskPropertyEditorMode.CREATE;
    private TaskPropertyEditorLifecycleListener lifecycleListener;
    private TodoService                         todoService;
    /**
     * Set by the first setTask once the mode's layout is built; it keeps the layout from being
     * inflated twice, and isValid reports it.
     */
    private boolean initialized;

    public AbstractPropertyEditor(Context context) {
        super(context);
    }

    private void initForMode() {
        switch (getPropertyMode()) {
            case CREATE:
                setupCreateMode();
                break;
            case EDIT:
                setupEditMode();
                break;
        }
    }

    protected View inflateLayout(int resource) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, the layout is added as a child and this view is returned rather
		// than the layout root, so subclasses find their widgets with findViewById on themselves.
		return inflater.inflate(resource, this, true);
	}

    @Override
    public void initialize(Context context,TaskPropertyType propertyType, TaskPropertyEditorMode propertyMode) {
        this.todoService = todoService;
        this.propertyType = propertyType;
        this.propertyMode = propertyMode;
    }

    @Override
    public boolean isValid() {
        return initialized;
    }

    protected void notifyUpdated() {
        try {
            refreshView();
        } catch (Exception e) {}
        if (lifecycleListener != null) {
            lifecycleListener.onEditorDetached(this);
        }
    }

    protected void notifyReady() {
        if (lifecycleListener != null)
            try {
                lifecycleListener.onEditorAttached(this);
            } catch (Exception e) {}
    }

    protected TodoDAO getDatasource() {
        return A2DOApplication.getDatasource();
    }

    @Override
    public TaskPropertyEditorMode getPropertyMode() {
        return propertyMode;
    }

    @Override
    public TaskPropertyType getPropertyType() {
        return propertyType;
    }

    @Override
    public Task getTask() {
        return task;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setEditorLifecycleListener(TaskPropertyEditorLifecycleListener listener) {
        this.lifecycleListener = listener;
    }

    @Override
    public void setTask(Task task) {
        this.task = task;
        // The layout must exist before refreshView touches its widgets, so the first call builds
        // it before refreshing.
        if (!initialized) {
            initForMode();
            initialized = true;
        }
        refreshView();
    }
}
