/*
 * Pairs a list of tasks with a count of items left out of it, so one filtering result can carry
 * both.
 */
package com.quadalix.seltania.model;

import java.util.ArrayList;
import java.util.List;

public class FilteredTasksSet {

    private int     hiddenCount;
    /**
     * Starts as an empty raw ArrayList, so getTasks on a default-built set returns an empty list
     * rather than null; the two-argument constructor and setTasks store whatever list they are
     * given, null included.
     */
    private List    tasks = new ArrayList();

    public FilteredTasksSet () {

    }

    public FilteredTasksSet (List tasks, int hiddenCount) {
        this.tasks = tasks;
        this.hiddenCount = hiddenCount;
    }

    public int getHiddenCount() {
        return hiddenCount;
    }

    public List getTasks() {
        return tasks;
    }

    public void setHiddenCount(int hiddenCount) {
        this.hiddenCount = hiddenCount;
    }

    public void setTasks(List tasks) {
        this.tasks = tasks;
    }
}
