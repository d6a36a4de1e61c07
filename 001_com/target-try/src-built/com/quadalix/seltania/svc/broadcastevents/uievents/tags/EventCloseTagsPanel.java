package com.quadalix.seltania.svc.broadcastevents.uievents.tags;

/**
 * No fields, so the class type alone tells this event apart.
 */
public final class EventCloseTagsPanel {

    public EventCloseTagsPanel() {
        super();
    }
}
