package com.quadalix.seltania.svc.broadcastevents.uievents.tasks;

/**
 * Takes no arguments, and the type alone carries the request.
 */
public class EventSearchTextShouldClear {
    public EventSearchTextShouldClear( ) {
        super(  );
    }
}
