/*
 * Announces an added tag, typed MESSAGE_TAG_ADDED, for the given id.
 */
package com.quadalix.seltania.svc.broadcastevents.tag;

public final class EventTagAdded extends AbstractEventTagType {
    public EventTagAdded(String tagId) {
        super(tagId, "MESSAGE_TAG_ADDED");
    }
}
