package com.quadalix.seltania.svc.broadcastevents.tag;

/**
 * Base for tag events: the tag id (null when several changed) and the event type
 * (MESSAGE_TAG_ADDED, _UPDATED, _REMOVED).
 */
public abstract class AbstractEventTagType {
    private final String tagId;
    private final String eventType;

    protected AbstractEventTagType(String tagId, String eventType) {
        this.tagId = tagId;
        this.eventType = eventType;
    }

    public String getTagId() {
        return tagId;
    }

    public String getEventType() {
        return eventType;
    }
}
