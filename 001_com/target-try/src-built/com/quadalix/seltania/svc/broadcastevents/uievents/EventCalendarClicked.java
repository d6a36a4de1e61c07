package com.quadalix.seltania.svc.broadcastevents.uievents;

/**
 * Has no fields; an instance carries nothing beyond its type.
 */
public class EventCalendarClicked {

}
