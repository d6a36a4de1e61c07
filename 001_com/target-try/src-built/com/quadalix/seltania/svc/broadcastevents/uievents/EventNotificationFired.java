package com.quadalix.seltania.svc.broadcastevents.uievents;

import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;

import java.util.Arrays;

/**
 * Reuses the task event shape for one task id, typed TASKS_ALERTED with field 22.
 */
public class EventNotificationFired extends AbstractEventTaskType {

    public EventNotificationFired(String uniqueId) {
        super(Arrays.asList(uniqueId), "TASKS_ALERTED", Arrays.asList(22), EventTaskUpdateScope.UPDATED_FROM_OTHER);
    }
}
