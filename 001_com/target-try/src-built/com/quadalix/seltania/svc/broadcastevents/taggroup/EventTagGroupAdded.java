package com.quadalix.seltania.svc.broadcastevents.taggroup;

/**
 * Passes the tag group id and the MESSAGE_TAG_GROUP_ADDED type string to the base class.
 */
public final class EventTagGroupAdded extends AbstractEventTagGroupType {

    public EventTagGroupAdded(String taggroupId) {
        super(taggroupId, "MESSAGE_TAG_GROUP_ADDED");
    }
}
