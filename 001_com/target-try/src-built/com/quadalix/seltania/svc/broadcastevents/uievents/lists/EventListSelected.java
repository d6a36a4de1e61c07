package com.quadalix.seltania.svc.broadcastevents.uievents.lists;

import com.quadalix.seltania.model.entity.TaskList;

public final class EventListSelected {

    private TaskList list;
    private TaskList previousList;
    private boolean selected;

    /**
     * The previous list comes first and the current list second, which is not the field order.
     */
    public EventListSelected(TaskList previous, TaskList list, boolean selected) {

        this.list = list;
        this.previousList = previous;
        this.selected = selected;
    }

    /**
     * Only the flag can change after construction; both lists stay fixed.
     */
    public void setSelected(boolean selected) {

        this.selected = selected;
    }

    public TaskList getPreviousList() {

        return this.previousList;
    }

    public boolean isSelected() {

        return this.selected;
    }

    public TaskList getList() {

        return this.list;
    }
}
