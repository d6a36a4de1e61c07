package com.quadalix.seltania.svc.broadcastevents.uievents.tasks;

/**
 * No fields, so no price detail is part of this event.
 */
public class EventPremiumPriceObtained {
    public EventPremiumPriceObtained( ) {
        super(  );
    }
}
