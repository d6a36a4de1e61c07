package com.quadalix.seltania.svc.broadcastevents.uievents.tasks;

/**
 * Holds no state, so it does not say which way the toggle went.
 */
public class EventTaskListFooterHeldToggled {
    public EventTaskListFooterHeldToggled() {
        super();
    }
}
