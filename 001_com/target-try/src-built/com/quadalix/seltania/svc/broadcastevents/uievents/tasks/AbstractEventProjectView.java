package com.quadalix.seltania.svc.broadcastevents.uievents.tasks;

public abstract class AbstractEventProjectView {

    /**
     * Final, so the message a subclass chooses never changes afterwards.
     */
    private final String message;

    public AbstractEventProjectView(String message) {

        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
