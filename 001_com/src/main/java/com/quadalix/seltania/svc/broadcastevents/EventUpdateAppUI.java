package com.quadalix.seltania.svc.broadcastevents;

/**
 * Asks the main screen to redraw after a change that affects how everything is shown (time zone,
 * date format, appearance).
 */
public final class EventUpdateAppUI {
}
