package com.quadalix.seltania.svc.broadcastevents.taggroup;

/**
 * Passes the tag group id and the MESSAGE_TAG_GROUP_REMOVED type string to the base class.
 */
public final class EventTagGroupDeleted extends AbstractEventTagGroupType {

    public EventTagGroupDeleted(String taggroupId) {
        super(taggroupId, "MESSAGE_TAG_GROUP_REMOVED");
    }
}
