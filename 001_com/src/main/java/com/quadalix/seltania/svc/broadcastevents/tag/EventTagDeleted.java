/*
 * Announces a deleted tag, typed MESSAGE_TAG_REMOVED, for the given id.
 */
package com.quadalix.seltania.svc.broadcastevents.tag;

public final class EventTagDeleted extends AbstractEventTagType {
    public EventTagDeleted(String tagId) {
        super(tagId, "MESSAGE_TAG_REMOVED");
    }
}
