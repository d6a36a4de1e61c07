package com.quadalix.seltania.svc.broadcastevents.uievents.tasks;

public final class EventOpenTask {

    private String taskId;
    private boolean editing;

    /**
     * Both values are fixed here, because the class has no setters.
     */
    public EventOpenTask(String taskId, boolean editing) {

        this.taskId = taskId;
        this.editing = editing;
    }

    public String getTaskId() {
        return taskId;
    }

    public boolean isEditing() {
        return editing;
    }

}
