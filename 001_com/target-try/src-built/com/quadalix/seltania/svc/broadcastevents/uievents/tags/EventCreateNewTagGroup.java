package com.quadalix.seltania.svc.broadcastevents.uievents.tags;

/**
 * Takes no arguments and holds no state, so every instance is identical.
 */
public class EventCreateNewTagGroup {
    public EventCreateNewTagGroup() {
        super();
    }
}
