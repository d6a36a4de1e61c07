package com.quadalix.seltania.svc.broadcastevents.tag;

/**
 * The tags side panel was opened.
 */
public final class EventTagsPanelOpened {
}
