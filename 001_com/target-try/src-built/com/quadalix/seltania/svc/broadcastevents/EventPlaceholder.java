package com.quadalix.seltania.svc.broadcastevents;

/**
 * Holds no members.
 */
public final class EventPlaceholder
{
}
