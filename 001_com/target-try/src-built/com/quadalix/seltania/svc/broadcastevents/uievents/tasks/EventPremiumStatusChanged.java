package com.quadalix.seltania.svc.broadcastevents.uievents.tasks;

public class EventPremiumStatusChanged {
    /**
     * A public non-final field, so any holder of the event can change it.
     */
    public boolean premium;

    public EventPremiumStatusChanged(boolean premium) {

        this.premium = premium;
    }
}
