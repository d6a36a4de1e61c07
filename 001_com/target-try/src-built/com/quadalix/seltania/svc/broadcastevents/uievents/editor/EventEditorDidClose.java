package com.quadalix.seltania.svc.broadcastevents.uievents.editor;

/**
 * Holds only the id of the task whose editor closed; a null id is stored without any check.
 */
public class EventEditorDidClose {

    private String taskId;

    public EventEditorDidClose(String taskId) {

        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
