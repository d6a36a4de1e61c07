package com.quadalix.seltania.v2.components.search;

import android.graphics.drawable.Drawable;

/**
 * Individual result to be shown in a search results list
 */
public class SearchResult {
    /**
     * Stays 0 unless the (type, title) constructor is used.
     */
    public int type = 0;
    public String title;
    public Drawable icon;

    public Object tag;

    /**
     * Initializes a new SearchResult
     * @param title The title for the result
     * @param icon An optional icon associated with the result
     */
    public SearchResult(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    /** Associates a tag value with this result. This value is opaque. */
    public SearchResult withTag(Object tag)
    {
        // Returns this so the call can be chained after a constructor.
        this.tag = tag;

        return this;
    }

    /** @return The title of the search result */
    @Override
    public String toString() {
        // Gives the title, so it is null when the title is null.
        return title;
    }

    /**
     * Initializes a new SearchResult
     * @param title The title for the result
     */
    public SearchResult(String title) {
        this.title = title;
    }

    /**
     * Initializes a new SearchResult
     * @param type The type of the search results
     * @param title The title for the results
     */
    public SearchResult(int type, String title) {
        this.type = type;
        this.title = title;
    }
}
