package com.quadalix.seltania.svc.broadcastevents.uievents.tasks;

public class EventInstallDateChanged {

    /**
     * A raw long with no unit conversion, stored exactly as passed.
     */
    public long installDate;

    public EventInstallDateChanged(long installDate) {
        this.installDate = installDate;
    }
}
