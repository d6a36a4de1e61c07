package com.quadalix.seltania.svc.broadcastevents.uievents.tasks;

/**
 * Fieldless, so nothing about how many more to show travels with it.
 */
public class EventTaskListFooterShowMorePressed {
    public EventTaskListFooterShowMorePressed( ) {
        super(  );
    }
}
