package com.quadalix.seltania.svc.broadcastevents.uievents;

/**
 * Holds the query as given, null included; it has no setter.
 */
public class EventSummarySearch {

    private String query;

    public EventSummarySearch(String query) {
        this.query = query;
    }

    public String getQuery() {
        return this.query;
    }
}
