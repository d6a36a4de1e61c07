package com.quadalix.seltania.svc.broadcastevents.uievents;

/**
 * Holds no members; only the type itself carries meaning.
 */
public class EventDateChanged
{
}
