package com.quadalix.seltania.model;

/**
 * Holds the last notes text the notes editor saved for the task being edited.
 */
public final class TaskStateSaver {

    public static final TaskStateSaver INSTANCE = new TaskStateSaver();

    private String notes;

    private TaskStateSaver() {
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
