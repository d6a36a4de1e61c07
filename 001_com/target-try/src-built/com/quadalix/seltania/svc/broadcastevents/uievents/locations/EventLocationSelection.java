package com.quadalix.seltania.svc.broadcastevents.uievents.locations;

import com.quadalix.seltania.model.entity.Location;

public class EventLocationSelection {

    private Location location;
    private boolean selected;

    /**
     * Both values are fixed at construction, and there is no setter, unlike EventListSelected.
     */
    public EventLocationSelection(Location tag, boolean selected) {

        this.location = tag;
        this.selected = selected;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isSelected() {
        return selected;
    }
}
