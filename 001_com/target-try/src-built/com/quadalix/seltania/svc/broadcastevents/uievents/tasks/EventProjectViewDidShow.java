package com.quadalix.seltania.svc.broadcastevents.uievents.tasks;

public class EventProjectViewDidShow extends AbstractEventProjectView {

    public EventProjectViewDidShow() {
        // Each subclass passes its own distinct constant message to the base.
        super("MESSAGE_PROJECT_VIEW_DID_SHOW");
    }
}
