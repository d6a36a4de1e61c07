package com.quadalix.seltania.svc.broadcastevents.taggroup;

/**
 * Base for tag group events: the group id and the event type (MESSAGE_TAG_GROUP_ADDED, _UPDATED,
 * _REMOVED).
 */
public abstract class AbstractEventTagGroupType {
    private final String tagGroupId;
    private final String eventType;

    protected AbstractEventTagGroupType(String tagGroupId, String eventType) {
        this.tagGroupId = tagGroupId;
        this.eventType = eventType;
    }

    public String getTagGroupId() {
        return tagGroupId;
    }

    public String getEventType() {
        return eventType;
    }
}
