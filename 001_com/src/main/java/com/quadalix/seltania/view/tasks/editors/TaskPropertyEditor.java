/*
 * Contract for task property editors: configured by the factory, placed through getView, bound to
 * one task, and observed through a lifecycle listener.
 */
package com.quadalix.seltania.view.tasks.editors;

import android.content.Context;
import android.view.View;

import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskPropertyType;

public interface TaskPropertyEditor {

    /**
     * TaskPropertiesFactory calls this before setTask, passing the property type and mode.
     */
    void initialize(Context context,
                    TaskPropertyType propertyType,
                    TaskPropertyEditorMode propertyMode);
    View getView();

    TaskPropertyEditorMode getPropertyMode();

    TaskPropertyType getPropertyType();

    Task getTask();

    void setTask(Task task);

    void setEditorLifecycleListener(TaskPropertyEditorLifecycleListener listener);

    boolean isValid();

}
