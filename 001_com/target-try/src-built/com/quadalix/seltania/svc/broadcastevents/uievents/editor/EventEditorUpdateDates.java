package com.quadalix.seltania.svc.broadcastevents.uievents.editor;

/**
 * Carries no fields, so the type itself is the whole message.
 */
public class EventEditorUpdateDates {
    public EventEditorUpdateDates() {
        super(  );
    }
}
