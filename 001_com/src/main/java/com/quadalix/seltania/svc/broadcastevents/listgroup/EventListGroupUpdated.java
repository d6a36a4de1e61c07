/*
 * Announces a changed list group, typed MESSAGE_CALENDAR_GROUP_UPDATED, for the given group id.
 */
package com.quadalix.seltania.svc.broadcastevents.listgroup;

public final class EventListGroupUpdated extends AbstractEventListGroupType {
    public EventListGroupUpdated(String listGroupId) {
        super(listGroupId, "MESSAGE_CALENDAR_GROUP_UPDATED");
    }
}
