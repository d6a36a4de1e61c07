/*
 * Declares a single query that reports whether scrolling is in progress.
 */
package com.quadalix.seltania.v2.screens.lists.adapters;

public interface IRecyclerScrollEventsProvider {
    boolean isScrolling();
}
