package com.quadalix.seltania.svc.broadcastevents.uievents.editor;

/**
 * Keeps the task id exactly as passed, null included; nothing validates it.
 */
public class EventEditorWillOpen {
    private String taskId;

    public EventEditorWillOpen(String taskId) {
        super();

        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
