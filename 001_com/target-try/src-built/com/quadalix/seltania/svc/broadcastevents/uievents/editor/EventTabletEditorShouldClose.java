package com.quadalix.seltania.svc.broadcastevents.uievents.editor;

/**
 * Has no fields, so every instance is interchangeable and only the type matters.
 */
public class EventTabletEditorShouldClose {

    public EventTabletEditorShouldClose() {
        super();
    }
}
