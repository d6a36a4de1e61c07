/*
 * Announces a deleted list group, typed MESSAGE_CALENDAR_GROUP_REMOVED, for the given group id.
 */
package com.quadalix.seltania.svc.broadcastevents.listgroup;

public final class EventListGroupDeleted extends AbstractEventListGroupType {
    public EventListGroupDeleted(String listGroupId) {
        super(listGroupId, "MESSAGE_CALENDAR_GROUP_REMOVED");
    }
}
