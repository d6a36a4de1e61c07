package com.quadalix.seltania.svc.broadcastevents.uievents.tags;

import com.quadalix.seltania.model.entity.TagGroup;

public class EventCreateNewTag {

    /**
     * Package-private and not final, so code in the same package can reassign it.
     */
    TagGroup tagGroup;

    public EventCreateNewTag(TagGroup group) {
        this.tagGroup = group;
    }

    public TagGroup getTagGroup() {
        return tagGroup;
    }
}
