/*
 * Announces an added list group, typed MESSAGE_CALENDAR_GROUP_ADDED, for the given group id.
 */
package com.quadalix.seltania.svc.broadcastevents.listgroup;

public final class EventListGroupAdded extends AbstractEventListGroupType {
    public EventListGroupAdded(String listGroupId) {
        super(listGroupId, "MESSAGE_CALENDAR_GROUP_ADDED");
    }
}
