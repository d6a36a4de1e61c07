/*
 * Receives the editor when it is attached or detached.
 */
package com.quadalix.seltania.view.tasks.editors;

public interface TaskPropertyEditorLifecycleListener {
    public void onEditorAttached(TaskPropertyEditor editor);
    public void onEditorDetached(TaskPropertyEditor editor);
}
