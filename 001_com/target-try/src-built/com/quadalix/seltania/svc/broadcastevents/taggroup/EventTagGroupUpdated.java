package com.quadalix.seltania.svc.broadcastevents.taggroup;

/**
 * Passes the tag group id and the MESSAGE_TAG_GROUP_UPDATED type string to the base class.
 */
public final class EventTagGroupUpdated extends AbstractEventTagGroupType {

    public EventTagGroupUpdated(String taggroupId) {
        super(taggroupId, "MESSAGE_TAG_GROUP_UPDATED");
    }
}
