package com.quadalix.seltania.svc.broadcastevents.list;

/**
 * A list was added; shouldSelect asks the lists panel to select it, fromSearch marks a list made
 * from the search bar.
 */
public final class EventListAdded extends AbstractEventListType {
    public boolean shouldSelect;
    public boolean fromSearch;

    public EventListAdded(String listId) {
        super(listId, "CALS_ADDED", null);
    }
}
