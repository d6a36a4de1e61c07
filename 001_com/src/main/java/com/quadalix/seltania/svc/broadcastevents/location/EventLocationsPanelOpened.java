package com.quadalix.seltania.svc.broadcastevents.location;

/**
 * The locations side panel was opened.
 */
public final class EventLocationsPanelOpened {
}
