package com.quadalix.seltania.svc.broadcastevents.listgroup;

/**
 * Base for list group events: the group id and the event type (MESSAGE_CALENDAR_GROUP_ADDED,
 * _UPDATED, _REMOVED).
 */
public abstract class AbstractEventListGroupType {
    private final String listGroupId;
    private final String eventType;

    protected AbstractEventListGroupType(String listGroupId, String eventType) {
        this.listGroupId = listGroupId;
        this.eventType = eventType;
    }

    public String getListGroupId() {
        return listGroupId;
    }

    public String getEventType() {
        return eventType;
    }
}
