/*
 * A tag update that always carries a null tag id.
 */
package com.quadalix.seltania.svc.broadcastevents.tag;

public final class EventTagUpdated extends AbstractEventTagType {
    public EventTagUpdated() {
        super(null, "MESSAGE_TAG_UPDATED");
    }
}
