package com.quadalix.seltania.svc.broadcastevents.uievents.tags;

import com.quadalix.seltania.model.entity.Tag;

public class EventTagSelection {

    private Tag tag;
    private boolean selected;

    /**
     * The tag and the flag are set once here, and the class offers no setters.
     */
    public EventTagSelection(Tag tag, boolean selected) {

        this.tag = tag;
        this.selected = selected;
    }

    public Tag getTag() {
        return tag;
    }

    public boolean isSelected() {
        return selected;
    }
}
