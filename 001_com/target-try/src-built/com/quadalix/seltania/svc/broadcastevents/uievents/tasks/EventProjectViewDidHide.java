package com.quadalix.seltania.svc.broadcastevents.uievents.tasks;

public class EventProjectViewDidHide extends AbstractEventProjectView {

    public EventProjectViewDidHide() {
        // Fixed message string shared by every instance of this event.
        super("MESSAGE_PROJECT_VIEW_DID_HIDE");
    }
}
