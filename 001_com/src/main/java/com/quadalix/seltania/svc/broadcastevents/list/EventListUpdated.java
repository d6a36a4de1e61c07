package com.quadalix.seltania.svc.broadcastevents.list;

import java.util.List;

/**
 * A list (or, for an empty id, any list) changed; the property keys say what changed.
 */
public final class EventListUpdated extends AbstractEventListType {

    public EventListUpdated(String listId) {
        super(listId, "CALS_UPDATED", null);
    }

    public EventListUpdated(String listId, List<String> changedProperties) {
        super(listId, "CALS_UPDATED", changedProperties);
    }
}
