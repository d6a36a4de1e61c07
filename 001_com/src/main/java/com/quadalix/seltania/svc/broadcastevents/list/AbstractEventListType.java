package com.quadalix.seltania.svc.broadcastevents.list;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for list events: the list id (empty for "all lists"), the event type (CALS_ADDED,
 * CALS_UPDATED) and the keys of the changed list properties.
 */
public abstract class AbstractEventListType {
    private final String listId;
    private final String eventType;
    private final List<String> changedProperties;

    protected AbstractEventListType(String listId, String eventType, List<String> changedProperties) {
        this.listId = listId;
        this.eventType = eventType;
        this.changedProperties = changedProperties != null ? changedProperties : new ArrayList<String>();
    }

    public String getListId() {
        return listId;
    }

    public String getEventType() {
        return eventType;
    }

    public List<String> getChangedProperties() {
        return changedProperties;
    }
}
