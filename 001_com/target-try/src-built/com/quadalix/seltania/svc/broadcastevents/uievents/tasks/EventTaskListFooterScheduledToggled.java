package com.quadalix.seltania.svc.broadcastevents.uievents.tasks;

/**
 * Like the held toggle, it carries no new on or off state.
 */
public class EventTaskListFooterScheduledToggled {
    public EventTaskListFooterScheduledToggled( ) {
        super(  );
    }
}
